/*
 * Wraps the item_explore_text_over_image layout in typed public fields, so callers can reach each
 * child view without looking it up themselves. Both inflate overloads build the view tree and pass
 * it to bind. bind looks up every required child by ID in a fixed order and calls the private
 * constructor only after all lookups succeed, so an instance never has an empty field. The root
 * must be a ConstraintLayout, and that one view backs both getRoot and layoutParent.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltafen.fitness.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemExploreTextOverImageBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; when built by bind it is the same object as
   * layoutParent.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final MaterialCardView cardLayoutBookmark;

  @NonNull
  public final MaterialCardView cardLayoutScheduleTag;

  @NonNull
  public final AppCompatImageView ivBookmark;

  @NonNull
  public final ShapeableImageView ivImage;

  @NonNull
  public final AppCompatImageView ivLock;

  @NonNull
  public final ShapeableImageView ivOverlay;

  /**
   * Not looked up by ID: bind sets it to the root view itself, so for any instance created here it
   * is identical to getRoot().
   */
  @NonNull
  public final ConstraintLayout layoutParent;

  @NonNull
  public final AppCompatTextView tvScheduleTag;

  @NonNull
  public final AppCompatTextView tvSubTitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  private ItemExploreTextOverImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier, @NonNull MaterialCardView cardLayoutBookmark,
      @NonNull MaterialCardView cardLayoutScheduleTag, @NonNull AppCompatImageView ivBookmark,
      @NonNull ShapeableImageView ivImage, @NonNull AppCompatImageView ivLock,
      @NonNull ShapeableImageView ivOverlay, @NonNull ConstraintLayout layoutParent,
      @NonNull AppCompatTextView tvScheduleTag, @NonNull AppCompatTextView tvSubTitle,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.cardLayoutBookmark = cardLayoutBookmark;
    this.cardLayoutScheduleTag = cardLayoutScheduleTag;
    this.ivBookmark = ivBookmark;
    this.ivImage = ivImage;
    this.ivLock = ivLock;
    this.ivOverlay = ivOverlay;
    this.layoutParent = layoutParent;
    this.tvScheduleTag = tvScheduleTag;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExploreTextOverImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the returned root belongs to no hierarchy until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExploreTextOverImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so that the inflater returns the item root rather
    // than the parent; a given parent only supplies layout params, and any attaching happens
    // explicitly below.
    View root = inflater.inflate(R.layout.item_explore_text_over_image, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; with a null parent this call
      // throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExploreTextOverImageBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block and skips the constructor; id still holds
    // the ID that failed, and the code after the block reports it.
    missingId: {
      // Lookups run in declaration order, so if several children are missing only the first one is
      // named; if barrier is absent it is reported even when tv_title is also gone.
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.cardLayoutBookmark;
      MaterialCardView cardLayoutBookmark = ViewBindings.findChildViewById(rootView, id);
      if (cardLayoutBookmark == null) {
        break missingId;
      }

      id = R.id.cardLayoutScheduleTag;
      MaterialCardView cardLayoutScheduleTag = ViewBindings.findChildViewById(rootView, id);
      if (cardLayoutScheduleTag == null) {
        break missingId;
      }

      id = R.id.iv_bookmark;
      AppCompatImageView ivBookmark = ViewBindings.findChildViewById(rootView, id);
      if (ivBookmark == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ShapeableImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.ivLock;
      AppCompatImageView ivLock = ViewBindings.findChildViewById(rootView, id);
      if (ivLock == null) {
        break missingId;
      }

      id = R.id.iv_overlay;
      ShapeableImageView ivOverlay = ViewBindings.findChildViewById(rootView, id);
      if (ivOverlay == null) {
        break missingId;
      }

      // The root serves directly as layoutParent; this cast, like the one passed to the
      // constructor, throws a ClassCastException if the inflated root is not a ConstraintLayout.
      ConstraintLayout layoutParent = (ConstraintLayout) rootView;

      id = R.id.tvScheduleTag;
      AppCompatTextView tvScheduleTag = ViewBindings.findChildViewById(rootView, id);
      if (tvScheduleTag == null) {
        break missingId;
      }

      id = R.id.tv_sub_title;
      AppCompatTextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemExploreTextOverImageBinding((ConstraintLayout) rootView, barrier,
          cardLayoutBookmark, cardLayoutScheduleTag, ivBookmark, ivImage, ivLock, ivOverlay,
          layoutParent, tvScheduleTag, tvSubTitle, tvTitle);
    }
    // Converts the numeric ID into its full resource name, so a missing tv_title produces a
    // message ending in com.seltafen.fitness:id/tv_title instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
