/*
 * Holds typed references to the views of the R.layout.item_check_in_detail layout, so callers
 * reach each widget through a field instead of by ID lookup. The inflate overloads inflate that
 * layout and pass its root to bind. bind finds each field's view by ID in a fixed order and builds
 * the binding only when all of them are present; otherwise it throws with the resource name of the
 * first missing ID. The root must be a ConstraintLayout and is returned by getRoot.
 */
package com.seltafen.fitness.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltafen.fitness.R;
import com.seltafen.fitness.views.FDButton;
import com.google.android.material.card.MaterialCardView;

public final class ItemCheckInDetailBinding implements ViewBinding {
  /**
   * The layout root, not one of the looked-up views, exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final FDButton btnEditCheckin;

  @NonNull
  public final ConstraintLayout clCheckDetails;

  @NonNull
  public final ConstraintLayout clCheckInHeader;

  @NonNull
  public final View clickSurface;

  @NonNull
  public final MaterialCardView cvCheck;

  @NonNull
  public final AppCompatImageView ivDot;

  @NonNull
  public final RecyclerView rvImages;

  @NonNull
  public final RecyclerView rvValues;

  @NonNull
  public final AppCompatTextView tvCheckIn;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final AppCompatTextView tvDueIn;

  @NonNull
  public final AppCompatTextView tvOverdue;

  @NonNull
  public final AppCompatTextView tvWeek;

  @NonNull
  public final View viewEditCheckin;

  @NonNull
  public final View viewProgress;

  @NonNull
  public final View viewProgressBottom;

  @NonNull
  public final View viewProgressTop;

  /**
   * Private so that bind is the only way to build an instance, and bind passes a found view for
   * every parameter.
   */
  private ItemCheckInDetailBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull FDButton btnEditCheckin, @NonNull ConstraintLayout clCheckDetails,
      @NonNull ConstraintLayout clCheckInHeader, @NonNull View clickSurface,
      @NonNull MaterialCardView cvCheck, @NonNull AppCompatImageView ivDot,
      @NonNull RecyclerView rvImages, @NonNull RecyclerView rvValues,
      @NonNull AppCompatTextView tvCheckIn, @NonNull AppCompatTextView tvDate,
      @NonNull AppCompatTextView tvDueIn, @NonNull AppCompatTextView tvOverdue,
      @NonNull AppCompatTextView tvWeek, @NonNull View viewEditCheckin, @NonNull View viewProgress,
      @NonNull View viewProgressBottom, @NonNull View viewProgressTop) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.btnEditCheckin = btnEditCheckin;
    this.clCheckDetails = clCheckDetails;
    this.clCheckInHeader = clCheckInHeader;
    this.clickSurface = clickSurface;
    this.cvCheck = cvCheck;
    this.ivDot = ivDot;
    this.rvImages = rvImages;
    this.rvValues = rvValues;
    this.tvCheckIn = tvCheckIn;
    this.tvDate = tvDate;
    this.tvDueIn = tvDueIn;
    this.tvOverdue = tvOverdue;
    this.tvWeek = tvWeek;
    this.viewEditCheckin = viewEditCheckin;
    this.viewProgress = viewProgress;
    this.viewProgressBottom = viewProgressBottom;
    this.viewProgressTop = viewProgressTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCheckInDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it. The
   * inflater is told not to attach, so a given parent only supplies LayoutParams, and root stays
   * the layout's own root for bind.
   */
  @NonNull
  public static ItemCheckInDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_check_in_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The view must be a ConstraintLayout. No field here is filled by casting the root, so the cast
   * runs only in the final constructor call after all lookups succeed, and a wrong root type
   * throws ClassCastException there.
   */
  @NonNull
  public static ItemCheckInDetailBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view so its ID can be reported.
    int id;
    // A break leaves this block with id naming the view that was not found; falling through to the
    // return skips the throw below.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.btnEditCheckin;
      FDButton btnEditCheckin = ViewBindings.findChildViewById(rootView, id);
      if (btnEditCheckin == null) {
        break missingId;
      }

      // Resource IDs mix styles, such as cl_check_details for clCheckDetails beside camel-case IDs
      // like btnEditCheckin, so each lookup must use the ID exactly as the layout declares it.
      id = R.id.cl_check_details;
      ConstraintLayout clCheckDetails = ViewBindings.findChildViewById(rootView, id);
      if (clCheckDetails == null) {
        break missingId;
      }

      id = R.id.cl_check_in_header;
      ConstraintLayout clCheckInHeader = ViewBindings.findChildViewById(rootView, id);
      if (clCheckInHeader == null) {
        break missingId;
      }

      id = R.id.clickSurface;
      View clickSurface = ViewBindings.findChildViewById(rootView, id);
      if (clickSurface == null) {
        break missingId;
      }

      id = R.id.cvCheck;
      MaterialCardView cvCheck = ViewBindings.findChildViewById(rootView, id);
      if (cvCheck == null) {
        break missingId;
      }

      id = R.id.ivDot;
      AppCompatImageView ivDot = ViewBindings.findChildViewById(rootView, id);
      if (ivDot == null) {
        break missingId;
      }

      id = R.id.rvImages;
      // Both RecyclerViews are only located here; the binding sets no adapter or layout manager on
      // them.
      RecyclerView rvImages = ViewBindings.findChildViewById(rootView, id);
      if (rvImages == null) {
        break missingId;
      }

      id = R.id.rv_values;
      RecyclerView rvValues = ViewBindings.findChildViewById(rootView, id);
      if (rvValues == null) {
        break missingId;
      }

      id = R.id.tv_check_in;
      AppCompatTextView tvCheckIn = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckIn == null) {
        break missingId;
      }

      id = R.id.tv_date;
      AppCompatTextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_due_in;
      AppCompatTextView tvDueIn = ViewBindings.findChildViewById(rootView, id);
      if (tvDueIn == null) {
        break missingId;
      }

      id = R.id.tv_overdue;
      AppCompatTextView tvOverdue = ViewBindings.findChildViewById(rootView, id);
      if (tvOverdue == null) {
        break missingId;
      }

      id = R.id.tvWeek;
      AppCompatTextView tvWeek = ViewBindings.findChildViewById(rootView, id);
      if (tvWeek == null) {
        break missingId;
      }

      id = R.id.viewEditCheckin;
      View viewEditCheckin = ViewBindings.findChildViewById(rootView, id);
      if (viewEditCheckin == null) {
        break missingId;
      }

      id = R.id.viewProgress;
      View viewProgress = ViewBindings.findChildViewById(rootView, id);
      if (viewProgress == null) {
        break missingId;
      }

      id = R.id.viewProgressBottom;
      View viewProgressBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewProgressBottom == null) {
        break missingId;
      }

      id = R.id.viewProgressTop;
      View viewProgressTop = ViewBindings.findChildViewById(rootView, id);
      if (viewProgressTop == null) {
        break missingId;
      }

      // Reached only after every lookup succeeds. The arguments must keep the constructor's
      // parameter order, since many neighbours share a type, such as View, AppCompatTextView or
      // RecyclerView, and a swap would still compile.
      return new ItemCheckInDetailBinding((ConstraintLayout) rootView, barrier, btnEditCheckin,
          clCheckDetails, clCheckInHeader, clickSurface, cvCheck, ivDot, rvImages, rvValues,
          tvCheckIn, tvDate, tvDueIn, tvOverdue, tvWeek, viewEditCheckin, viewProgress,
          viewProgressBottom, viewProgressTop);
    }
    // Resolves the first missing ID to its full resource name for the message; throwing here means
    // a binding with a null field is never returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
