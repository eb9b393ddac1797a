/*
 * Holds typed references to the views of the R.layout.fragment_live_workout layout, so callers
 * reach each widget through a field instead of looking it up by ID. Instances come only from bind.
 * It can be called directly on an already inflated view, or through the inflate overloads, which
 * inflate the layout and then pass its root to bind. bind looks up the child views by ID in a
 * fixed order and builds the binding only when every one is present. Otherwise it throws with the
 * resource name of the first ID it could not find. The root must be a ConstraintLayout, and the
 * binding keeps it for getRoot.
 */
package com.seltafen.fitness.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.seltafen.fitness.R;
import com.seltafen.fitness.chromecast.CastMediaRouteButton;
import com.seltafen.fitness.ui.views.realtimeblur.RealtimeBlurView;
import com.seltafen.fitness.views.FDButton;
import com.seltafen.fitness.views.FDProgressBar;

public final class FragmentLiveWorkoutBinding implements ViewBinding {
  /**
   * The inflated layout root, reachable only through getRoot; it is the same object that bind
   * stores in the public constraintLayout field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout advanceModeContainer;

  @NonNull
  public final ConstraintLayout amrapContainer;

  @NonNull
  public final AppCompatImageView blurImageBg;

  @NonNull
  public final RealtimeBlurView blurImageBgView;

  /**
   * A ConstraintLayout helper rather than a drawn widget, yet bind still requires it, so removing
   * it from the layout makes bind throw.
   */
  @NonNull
  public final Barrier bottomBarrier;

  @NonNull
  public final Chronometer chronometer;

  /**
   * Not looked up by ID: bind fills it by casting the root view, so it always refers to the same
   * object as rootView.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final View dividerLineView;

  @NonNull
  public final AppCompatTextView dotView;

  @NonNull
  public final FrameLayout exPickerContainer;

  @NonNull
  public final View headerView;

  @NonNull
  public final AppCompatImageView headerViewBg;

  @NonNull
  public final FDButton ivEdit;

  @NonNull
  public final AppCompatImageView ivInfo;

  @NonNull
  public final FDButton ivListMenu;

  @NonNull
  public final FDButton ivRemotePlayback;

  @NonNull
  public final FDButton ivSpotify;

  @NonNull
  public final View lineView;

  @NonNull
  public final FrameLayout loggingContainer;

  @NonNull
  public final CastMediaRouteButton mediaRouteButton;

  @NonNull
  public final AppCompatTextView nextExercise;

  @NonNull
  public final FDButton nextExerciseBtn;

  @NonNull
  public final AppCompatTextView nextExerciseRepsCount;

  @NonNull
  public final AppCompatTextView nextExerciseRepsText;

  @NonNull
  public final ConstraintLayout nextExerciseView;

  @NonNull
  public final AppCompatTextView nextFakeText;

  @NonNull
  public final AppCompatTextView nextRepCount;

  @NonNull
  public final AppCompatTextView nextRepText;

  @NonNull
  public final FrameLayout overlayContainer;

  @NonNull
  public final FDButton pause;

  @NonNull
  public final View pbInitView;

  @NonNull
  public final FDButton prevExerciseBtn;

  @NonNull
  public final AppCompatTextView primaryNextWt;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView secondaryNextWt;

  @NonNull
  public final AppCompatTextView tvAmrap;

  @NonNull
  public final AppCompatTextView tvAmrapTime;

  @NonNull
  public final AppCompatTextView tvCompleteText;

  @NonNull
  public final FDProgressBar videoProgress;

  @NonNull
  public final ViewPager2 workoutPager;

  private FragmentLiveWorkoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout advanceModeContainer, @NonNull ConstraintLayout amrapContainer,
      @NonNull AppCompatImageView blurImageBg, @NonNull RealtimeBlurView blurImageBgView,
      @NonNull Barrier bottomBarrier, @NonNull Chronometer chronometer,
      @NonNull ConstraintLayout constraintLayout, @NonNull View dividerLineView,
      @NonNull AppCompatTextView dotView, @NonNull FrameLayout exPickerContainer,
      @NonNull View headerView, @NonNull AppCompatImageView headerViewBg, @NonNull FDButton ivEdit,
      @NonNull AppCompatImageView ivInfo, @NonNull FDButton ivListMenu,
      @NonNull FDButton ivRemotePlayback, @NonNull FDButton ivSpotify, @NonNull View lineView,
      @NonNull FrameLayout loggingContainer, @NonNull CastMediaRouteButton mediaRouteButton,
      @NonNull AppCompatTextView nextExercise, @NonNull FDButton nextExerciseBtn,
      @NonNull AppCompatTextView nextExerciseRepsCount,
      @NonNull AppCompatTextView nextExerciseRepsText,
      @NonNull ConstraintLayout nextExerciseView, @NonNull AppCompatTextView nextFakeText,
      @NonNull AppCompatTextView nextRepCount, @NonNull AppCompatTextView nextRepText,
      @NonNull FrameLayout overlayContainer, @NonNull FDButton pause, @NonNull View pbInitView,
      @NonNull FDButton prevExerciseBtn, @NonNull AppCompatTextView primaryNextWt,
      @NonNull ProgressBar progressBar, @NonNull AppCompatTextView secondaryNextWt,
      @NonNull AppCompatTextView tvAmrap, @NonNull AppCompatTextView tvAmrapTime,
      @NonNull AppCompatTextView tvCompleteText, @NonNull FDProgressBar videoProgress,
      @NonNull ViewPager2 workoutPager) {
    // Plain assignment only: the binding holds references and does not change the visibility,
    // listeners or state of any view.
    this.rootView = rootView;
    this.advanceModeContainer = advanceModeContainer;
    this.amrapContainer = amrapContainer;
    this.blurImageBg = blurImageBg;
    this.blurImageBgView = blurImageBgView;
    this.bottomBarrier = bottomBarrier;
    this.chronometer = chronometer;
    this.constraintLayout = constraintLayout;
    this.dividerLineView = dividerLineView;
    this.dotView = dotView;
    this.exPickerContainer = exPickerContainer;
    this.headerView = headerView;
    this.headerViewBg = headerViewBg;
    this.ivEdit = ivEdit;
    this.ivInfo = ivInfo;
    this.ivListMenu = ivListMenu;
    this.ivRemotePlayback = ivRemotePlayback;
    this.ivSpotify = ivSpotify;
    this.lineView = lineView;
    this.loggingContainer = loggingContainer;
    this.mediaRouteButton = mediaRouteButton;
    this.nextExercise = nextExercise;
    this.nextExerciseBtn = nextExerciseBtn;
    this.nextExerciseRepsCount = nextExerciseRepsCount;
    this.nextExerciseRepsText = nextExerciseRepsText;
    this.nextExerciseView = nextExerciseView;
    this.nextFakeText = nextFakeText;
    this.nextRepCount = nextRepCount;
    this.nextRepText = nextRepText;
    this.overlayContainer = overlayContainer;
    this.pause = pause;
    this.pbInitView = pbInitView;
    this.prevExerciseBtn = prevExerciseBtn;
    this.primaryNextWt = primaryNextWt;
    this.progressBar = progressBar;
    this.secondaryNextWt = secondaryNextWt;
    this.tvAmrap = tvAmrap;
    this.tvAmrapTime = tvAmrapTime;
    this.tvCompleteText = tvCompleteText;
    this.videoProgress = videoProgress;
    this.workoutPager = workoutPager;
  }

  /**
   * Returns the view passed to bind, typed as ConstraintLayout; for bindings made by inflate this
   * is the freshly inflated layout root.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams derived from a parent and its own
   * layout_ attributes are not applied; the result is not attached anywhere.
   */
  @NonNull
  public static FragmentLiveWorkoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the inflated root is added to it
   * with addView.
   */
  @NonNull
  public static FragmentLiveWorkoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here: a non-null parent only supplies matching LayoutParams for
    // the root, and the inflater returns the layout root itself rather than the parent, which is
    // what bind needs.
    View root = inflater.inflate(R.layout.fragment_live_workout, parent, false);
    // Adding the root after inflation gives the same attached result as letting the inflater
    // attach, while keeping root pointing at the layout's own root view.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The view must be a ConstraintLayout, or the cast partway through the lookups throws
   * ClassCastException instead of returning a binding.
   */
  @NonNull
  public static FragmentLiveWorkoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view so its ID can be reported.
    int id;
    // A break leaves this labelled block with id still holding the ID just searched for, and the
    // code after the block turns it into the error message; reaching the return skips the throw
    // entirely.
    missingId: {
      // id is set before each lookup so that, at a break, it names the view that was missing.
      // Example: if advanceModeContainer and amrapContainer are found but blurImageBg is not, id
      // equals R.id.blurImageBg and the message names that resource.
      id = R.id.advanceModeContainer;
      // ViewBindings.findChildViewById searches the descendants of rootView, does not match
      // rootView itself, and returns null when no descendant has the ID.
      FrameLayout advanceModeContainer = ViewBindings.findChildViewById(rootView, id);
      if (advanceModeContainer == null) {
        break missingId;
      }

      id = R.id.amrapContainer;
      ConstraintLayout amrapContainer = ViewBindings.findChildViewById(rootView, id);
      if (amrapContainer == null) {
        break missingId;
      }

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

      id = R.id.bottomBarrier;
      Barrier bottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarrier == null) {
        break missingId;
      }

      id = R.id.chronometer;
      Chronometer chronometer = ViewBindings.findChildViewById(rootView, id);
      if (chronometer == null) {
        break missingId;
      }

      // The root is bound by cast rather than found by ID, because findChildViewById skips the
      // root; a root of another type throws ClassCastException here rather than the missing-view
      // error.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.dividerLineView;
      View dividerLineView = ViewBindings.findChildViewById(rootView, id);
      if (dividerLineView == null) {
        break missingId;
      }

      id = R.id.dotView;
      AppCompatTextView dotView = ViewBindings.findChildViewById(rootView, id);
      if (dotView == null) {
        break missingId;
      }

      id = R.id.exPickerContainer;
      FrameLayout exPickerContainer = ViewBindings.findChildViewById(rootView, id);
      if (exPickerContainer == null) {
        break missingId;
      }

      // Field names do not always match resource IDs: header_view feeds headerView here, as
      // logging_container feeds loggingContainer below, so a renamed ID must be changed in its
      // lookup.
      id = R.id.header_view;
      View headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.headerViewBg;
      AppCompatImageView headerViewBg = ViewBindings.findChildViewById(rootView, id);
      if (headerViewBg == null) {
        break missingId;
      }

      id = R.id.ivEdit;
      FDButton ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.ivInfo;
      AppCompatImageView ivInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivInfo == null) {
        break missingId;
      }

      id = R.id.ivListMenu;
      FDButton ivListMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivListMenu == null) {
        break missingId;
      }

      id = R.id.ivRemotePlayback;
      FDButton ivRemotePlayback = ViewBindings.findChildViewById(rootView, id);
      if (ivRemotePlayback == null) {
        break missingId;
      }

      id = R.id.ivSpotify;
      FDButton ivSpotify = ViewBindings.findChildViewById(rootView, id);
      if (ivSpotify == null) {
        break missingId;
      }

      id = R.id.lineView;
      View lineView = ViewBindings.findChildViewById(rootView, id);
      if (lineView == null) {
        break missingId;
      }

      id = R.id.logging_container;
      FrameLayout loggingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loggingContainer == null) {
        break missingId;
      }

      id = R.id.mediaRouteButton;
      // The generic lookup returns whatever view carries the ID, so a widget of another class
      // under this ID fails with ClassCastException at this assignment, not with the missing-view
      // error; the same holds for every typed lookup.
      CastMediaRouteButton mediaRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaRouteButton == null) {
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

      id = R.id.nextExerciseRepsCount;
      AppCompatTextView nextExerciseRepsCount = ViewBindings.findChildViewById(rootView, id);
      if (nextExerciseRepsCount == null) {
        break missingId;
      }

      id = R.id.nextExerciseRepsText;
      AppCompatTextView nextExerciseRepsText = ViewBindings.findChildViewById(rootView, id);
      if (nextExerciseRepsText == null) {
        break missingId;
      }

      id = R.id.nextExerciseView;
      ConstraintLayout nextExerciseView = ViewBindings.findChildViewById(rootView, id);
      if (nextExerciseView == null) {
        break missingId;
      }

      id = R.id.nextFakeText;
      AppCompatTextView nextFakeText = ViewBindings.findChildViewById(rootView, id);
      if (nextFakeText == null) {
        break missingId;
      }

      id = R.id.nextRepCount;
      AppCompatTextView nextRepCount = ViewBindings.findChildViewById(rootView, id);
      if (nextRepCount == null) {
        break missingId;
      }

      id = R.id.nextRepText;
      AppCompatTextView nextRepText = ViewBindings.findChildViewById(rootView, id);
      if (nextRepText == null) {
        break missingId;
      }

      id = R.id.overlayContainer;
      FrameLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
      if (overlayContainer == null) {
        break missingId;
      }

      id = R.id.pause;
      FDButton pause = ViewBindings.findChildViewById(rootView, id);
      if (pause == null) {
        break missingId;
      }

      id = R.id.pbInitView;
      View pbInitView = ViewBindings.findChildViewById(rootView, id);
      if (pbInitView == null) {
        break missingId;
      }

      id = R.id.prevExerciseBtn;
      FDButton prevExerciseBtn = ViewBindings.findChildViewById(rootView, id);
      if (prevExerciseBtn == null) {
        break missingId;
      }

      id = R.id.primaryNextWt;
      AppCompatTextView primaryNextWt = ViewBindings.findChildViewById(rootView, id);
      if (primaryNextWt == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.secondaryNextWt;
      AppCompatTextView secondaryNextWt = ViewBindings.findChildViewById(rootView, id);
      if (secondaryNextWt == null) {
        break missingId;
      }

      id = R.id.tvAmrap;
      AppCompatTextView tvAmrap = ViewBindings.findChildViewById(rootView, id);
      if (tvAmrap == null) {
        break missingId;
      }

      id = R.id.tvAmrapTime;
      AppCompatTextView tvAmrapTime = ViewBindings.findChildViewById(rootView, id);
      if (tvAmrapTime == null) {
        break missingId;
      }

      id = R.id.tvCompleteText;
      AppCompatTextView tvCompleteText = ViewBindings.findChildViewById(rootView, id);
      if (tvCompleteText == null) {
        break missingId;
      }

      id = R.id.videoProgress;
      FDProgressBar videoProgress = ViewBindings.findChildViewById(rootView, id);
      if (videoProgress == null) {
        break missingId;
      }

      // This is the last lookup; a view added to the layout with a required field also needs a
      // lookup in this chain and an argument in the matching constructor position.
      id = R.id.workoutPager;
      ViewPager2 workoutPager = ViewBindings.findChildViewById(rootView, id);
      if (workoutPager == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view. The arguments must stay in the
      // constructor's parameter order, because many neighbouring parameters share a type and a
      // swap would still compile.
      return new FragmentLiveWorkoutBinding((ConstraintLayout) rootView, advanceModeContainer,
          amrapContainer, blurImageBg, blurImageBgView, bottomBarrier, chronometer, constraintLayout,
          dividerLineView, dotView, exPickerContainer, headerView, headerViewBg, ivEdit, ivInfo,
          ivListMenu, ivRemotePlayback, ivSpotify, lineView, loggingContainer, mediaRouteButton,
          nextExercise, nextExerciseBtn, nextExerciseRepsCount, nextExerciseRepsText,
          nextExerciseView, nextFakeText, nextRepCount, nextRepText, overlayContainer, pause,
          pbInitView, prevExerciseBtn, primaryNextWt, progressBar, secondaryNextWt, tvAmrap,
          tvAmrapTime, tvCompleteText, videoProgress, workoutPager);
    }
    // getResourceName turns the first missing int ID into its full package:type/entry name, so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported by throwing rather than by returning a partly filled binding, so
    // no field of a constructed binding is ever null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
