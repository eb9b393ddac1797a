/*
 * Exposes the pin-type icon and the title text of the layout_pin_message layout as typed fields on
 * a ConstraintLayout root. The inflate overloads create the view tree and pass it to bind, which
 * builds an instance only once both children are found.
 */
package com.seltafen.fitness.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltafen.fitness.R;

public final class LayoutPinMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivPinType;

  @NonNull
  public final AppCompatTextView tvTitle;

  private LayoutPinMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivPinType, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.ivPinType = ivPinType;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPinMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPinMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is this layout's root; the parent,
    // if given, only shapes the layout params, and it must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.layout_pin_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPinMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The icon is looked up first, so when both children are missing the exception names
      // ivPinType rather than tvTitle.
      id = R.id.ivPinType;
      AppCompatImageView ivPinType = ViewBindings.findChildViewById(rootView, id);
      if (ivPinType == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new LayoutPinMessageBinding((ConstraintLayout) rootView, ivPinType, tvTitle);
    }
    // Reached only by a break; id holds the failed lookup, and its resource name, of the form
    // com.seltafen.fitness:id/tvTitle, completes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
