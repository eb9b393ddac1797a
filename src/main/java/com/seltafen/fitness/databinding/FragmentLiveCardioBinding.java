/*
 * Binds fragment_live_cardio into a holder of seventeen view fields: sixteen found by ID below the
 * root, plus constraintLayout, which is the root itself. inflate expands the layout and passes its
 * root to bind, which searches for each ID in field order and builds the holder only after every
 * search succeeds. The first missing view stops the call with a NullPointerException naming its
 * ID, so later views are never searched for. The holder has no behaviour: the chronometer, pager,
 * progress bar and buttons are only exposed, never started, filled or wired here.
 */
package com.seltafen.fitness.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.seltafen.fitness.ui.views.realtimeblur.RealtimeBlurView;
import com.seltafen.fitness.views.FDButton;
import com.seltafen.fitness.views.FDProgressBar;
import com.seltafen.fitness.R;

/**
 * Binding for fragment_live_cardio: the cardio pager between the timer bar and the next-segment bar, with an overlay container on top.
 */
public final class FragmentLiveCardioBinding implements ViewBinding {
  /**
   * Same object as constraintLayout; both refer to the bound root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView blurImageBg;

  @NonNull
  public final RealtimeBlurView blurImageBgView;

  /**
   * The platform Chronometer is bound as-is; this class neither sets its base nor starts it.
   */
  @NonNull
  public final Chronometer chronometer;

  /**
   * Not looked up by ID; bind assigns the root here.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final FDButton ivEdit;

  @NonNull
  public final FDButton ivSpotify;

  @NonNull
  public final AppCompatTextView nextExercise;

  @NonNull
  public final FDButton nextExerciseBtn;

  @NonNull
  public final AppCompatTextView nextExerciseDuration;

  @NonNull
  public final ConstraintLayout nextExerciseView;

  @NonNull
  public final View nextExerciseViewLine;

  @NonNull
  public final FrameLayout overlayContainer;

  @NonNull
  public final FDButton pause;

  @NonNull
  public final FDButton prevExerciseBtn;

  @NonNull
  public final View prevExerciseBtnDivider;

  @NonNull
  public final FDProgressBar totalProgress;

  @NonNull
  public final ViewPager2 workoutPager;

  /**
   * Private: only bind creates instances, after all sixteen lookups pass.
   */
  private FragmentLiveCardioBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView blurImageBg,
      @NonNull RealtimeBlurView blurImageBgView,
      @NonNull Chronometer chronometer,
      @NonNull ConstraintLayout constraintLayout,
      @NonNull FDButton ivEdit,
      @NonNull FDButton ivSpotify,
      @NonNull AppCompatTextView nextExercise,
      @NonNull FDButton nextExerciseBtn,
      @NonNull AppCompatTextView nextExerciseDuration,
      @NonNull ConstraintLayout nextExerciseView,
      @NonNull View nextExerciseViewLine,
      @NonNull FrameLayout overlayContainer,
      @NonNull FDButton pause,
      @NonNull FDButton prevExerciseBtn,
      @NonNull View prevExerciseBtnDivider,
      @NonNull FDProgressBar totalProgress,
      @NonNull ViewPager2 workoutPager) {
    this.rootView = rootView;
    this.blurImageBg = blurImageBg;
    this.blurImageBgView = blurImageBgView;
    this.chronometer = chronometer;
    this.constraintLayout = constraintLayout;
    this.ivEdit = ivEdit;
    this.ivSpotify = ivSpotify;
    this.nextExercise = nextExercise;
    this.nextExerciseBtn = nextExerciseBtn;
    this.nextExerciseDuration = nextExerciseDuration;
    this.nextExerciseView = nextExerciseView;
    this.nextExerciseViewLine = nextExerciseViewLine;
    this.overlayContainer = overlayContainer;
    this.pause = pause;
    this.prevExerciseBtn = prevExerciseBtn;
    this.prevExerciseBtnDivider = prevExerciseBtnDivider;
    this.totalProgress = totalProgress;
    this.workoutPager = workoutPager;
  }

  /**
   * Narrowed to ConstraintLayout so callers skip a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLiveCardioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLiveCardioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root LayoutParams from parent without adding it.
    // addView below attaches it only when requested, and a null parent then throws.
    View root = inflater.inflate(R.layout.fragment_live_cardio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveCardioBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the ID that failed.
    int id;
    // Each null lookup breaks out of this block past the return and falls through to the exception
    // below.
    missingId: {
      id = R.id.blurImageBg;
      AppCompatImageView blurImageBg = ViewBindings.findChildViewById(rootView, id);
      if (blurImageBg == null) {
        break missingId;
      }

      id = R.id.blurImageBgView;
      RealtimeBlurView blurImageBgView = ViewBindings.findChildViewById(rootView, id);
      if (blurImageBgView == null) {
        break missingId;
      }

      id = R.id.chronometer;
      Chronometer chronometer = ViewBindings.findChildViewById(rootView, id);
      if (chronometer == null) {
        break missingId;
      }

      // The root is used directly because findChildViewById only looks below the root. The cast
      // runs after three lookups. A non-ConstraintLayout root with blurImageBg missing reports the
      // missing view. One with blurImageBg, blurImageBgView and chronometer present throws
      // ClassCastException here.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.ivEdit;
      FDButton ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.ivSpotify;
      FDButton ivSpotify = ViewBindings.findChildViewById(rootView, id);
      if (ivSpotify == null) {
        break missingId;
      }

      id = R.id.nextExercise;
      AppCompatTextView nextExercise = ViewBindings.findChildViewById(rootView, id);
      if (nextExercise == null) {
        break missingId;
      }

      id = R.id.nextExerciseBtn;
      FDButton nextExerciseBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextExerciseBtn == null) {
        break missingId;
      }

      id = R.id.nextExerciseDuration;
      AppCompatTextView nextExerciseDuration = ViewBindings.findChildViewById(rootView, id);
      if (nextExerciseDuration == null) {
        break missingId;
      }

      id = R.id.nextExerciseView;
      ConstraintLayout nextExerciseView = ViewBindings.findChildViewById(rootView, id);
      if (nextExerciseView == null) {
        break missingId;
      }

      id = R.id.nextExerciseViewLine;
      View nextExerciseViewLine = ViewBindings.findChildViewById(rootView, id);
      if (nextExerciseViewLine == null) {
        break missingId;
      }

      id = R.id.overlayContainer;
      FrameLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
      if (overlayContainer == null) {
        break missingId;
      }

      id = R.id.pause;
      // The generic lookup casts to FDButton, so a view with this ID of another class throws
      // ClassCastException rather than breaking to missingId.
      FDButton pause = ViewBindings.findChildViewById(rootView, id);
      if (pause == null) {
        break missingId;
      }

      id = R.id.prevExerciseBtn;
      FDButton prevExerciseBtn = ViewBindings.findChildViewById(rootView, id);
      if (prevExerciseBtn == null) {
        break missingId;
      }

      id = R.id.prevExerciseBtnDivider;
      View prevExerciseBtnDivider = ViewBindings.findChildViewById(rootView, id);
      if (prevExerciseBtnDivider == null) {
        break missingId;
      }

      id = R.id.totalProgress;
      FDProgressBar totalProgress = ViewBindings.findChildViewById(rootView, id);
      if (totalProgress == null) {
        break missingId;
      }

      id = R.id.workoutPager;
      // Only the pager itself must exist at bind time; pages an adapter adds to it later are not
      // part of this binding.
      ViewPager2 workoutPager = ViewBindings.findChildViewById(rootView, id);
      if (workoutPager == null) {
        break missingId;
      }

      // Both rootView and constraintLayout receive the same cast root.
      return new FragmentLiveCardioBinding((ConstraintLayout) rootView, blurImageBg, blurImageBgView, chronometer, constraintLayout, ivEdit, ivSpotify, nextExercise, nextExerciseBtn, nextExerciseDuration, nextExerciseView, nextExerciseViewLine, overlayContainer, pause, prevExerciseBtn, prevExerciseBtnDivider, totalProgress, workoutPager);
    }
    // For example, with every lookup through totalProgress found and workoutPager absent, id is
    // R.id.workoutPager and the message ends in package:id/workoutPager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
