/*
 * Binds the single tabCard child of the layout_pin_tab layout, whose root must be a
 * ConstraintLayout. Inflating leads to bind, which throws a NullPointerException naming tabCard
 * when that child is absent.
 */
package com.seltafen.fitness.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltafen.fitness.R;

public final class LayoutPinTabBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView tabCard;

  private LayoutPinTabBinding(@NonNull ConstraintLayout rootView, @NonNull CardView tabCard) {
    this.rootView = rootView;
    this.tabCard = tabCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPinTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPinTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached during inflation; attaching is done below, and it needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_pin_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPinTabBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tabCard;
      // With only one lookup, id can only be R.id.tabCard when the block is left early.
      CardView tabCard = ViewBindings.findChildViewById(rootView, id);
      if (tabCard == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root is some other view type, even when
      // tabCard is found.
      return new LayoutPinTabBinding((ConstraintLayout) rootView, tabCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
