/*
 * Binds fragment_as_exercise into a holder for one exercise page's views. inflate expands the
 * layout and passes its root to bind. bind resolves nine child views by ID, wraps the included
 * exerciseDetails view in its own LayoutExerciseDetailsBinding and uses the root itself as
 * clExercise. mediaIv, playerView, videoView and ytPlayerView are all required, so the layout must
 * contain every one of them. The first lookup that fails stops the call with a
 * NullPointerException naming that view's ID.
 */
package com.seltafen.fitness.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.seltafen.fitness.views.FDProgressBar;
import com.seltafen.fitness.R;

/**
 * Binding for fragment_as_exercise: one exercise page of the live workout, its media above its details.
 */
public final class FragmentAsExerciseBinding implements ViewBinding {
  /**
   * Same object as clExercise; getRoot returns this one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clExercise;

  @NonNull
  public final ConstraintLayout clExercisePlayer;

  /**
   * A nested binding rather than a View: its fields reach the views inside the included layout,
   * whose root is passed to its bind.
   */
  @NonNull
  public final LayoutExerciseDetailsBinding exerciseDetails;

  @NonNull
  public final View exerciseDetailsBg;

  @NonNull
  public final AppCompatImageView mediaIv;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final FDProgressBar progressBar;

  @NonNull
  public final AppCompatTextView tvNotes;

  @NonNull
  public final FrameLayout videoView;

  @NonNull
  public final YouTubePlayerView ytPlayerView;

  private FragmentAsExerciseBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clExercise,
      @NonNull ConstraintLayout clExercisePlayer,
      @NonNull LayoutExerciseDetailsBinding exerciseDetails,
      @NonNull View exerciseDetailsBg,
      @NonNull AppCompatImageView mediaIv,
      @NonNull PlayerView playerView,
      @NonNull FDProgressBar progressBar,
      @NonNull AppCompatTextView tvNotes,
      @NonNull FrameLayout videoView,
      @NonNull YouTubePlayerView ytPlayerView) {
    this.rootView = rootView;
    this.clExercise = clExercise;
    this.clExercisePlayer = clExercisePlayer;
    this.exerciseDetails = exerciseDetails;
    this.exerciseDetailsBg = exerciseDetailsBg;
    this.mediaIv = mediaIv;
    this.playerView = playerView;
    this.progressBar = progressBar;
    this.tvNotes = tvNotes;
    this.videoView = videoView;
    this.ytPlayerView = ytPlayerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAsExerciseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAsExerciseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets parent supply LayoutParams; with attachToParent true, the
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_as_exercise, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAsExerciseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken as the root instead of searched for, because findChildViewById only looks below the
      // root. If the root is not a ConstraintLayout, this throws ClassCastException before any
      // lookup.
      ConstraintLayout clExercise = (ConstraintLayout) rootView;

      id = R.id.clExercisePlayer;
      ConstraintLayout clExercisePlayer = ViewBindings.findChildViewById(rootView, id);
      if (clExercisePlayer == null) {
        break missingId;
      }

      id = R.id.exerciseDetails;
      // Fetched as a plain View first, so a missing include is reported through missingId like
      // every other view.
      View exerciseDetails = ViewBindings.findChildViewById(rootView, id);
      if (exerciseDetails == null) {
        break missingId;
      }
      // An exception from the nested bind leaves this method directly, skipping missingId and the
      // remaining lookups.
      LayoutExerciseDetailsBinding binding_exerciseDetails = LayoutExerciseDetailsBinding.bind(exerciseDetails);

      id = R.id.exerciseDetailsBg;
      View exerciseDetailsBg = ViewBindings.findChildViewById(rootView, id);
      if (exerciseDetailsBg == null) {
        break missingId;
      }

      id = R.id.mediaIv;
      AppCompatImageView mediaIv = ViewBindings.findChildViewById(rootView, id);
      if (mediaIv == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      FDProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvNotes;
      AppCompatTextView tvNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvNotes == null) {
        break missingId;
      }

      id = R.id.videoView;
      FrameLayout videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.ytPlayerView;
      // The generic lookup casts to the declared type, so a view with this ID but of another class
      // throws ClassCastException here rather than a missing-view error.
      YouTubePlayerView ytPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (ytPlayerView == null) {
        break missingId;
      }

      return new FragmentAsExerciseBinding((ConstraintLayout) rootView, clExercise, clExercisePlayer, binding_exerciseDetails, exerciseDetailsBg, mediaIv, playerView, progressBar, tvNotes, videoView, ytPlayerView);
    }
    // For example, if all lookups up to videoView succeed but ytPlayerView is absent, id is
    // R.id.ytPlayerView and the message ends in package:id/ytPlayerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
