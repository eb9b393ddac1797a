/*
 * Binds the intro programs list item: a LinearLayout root holding two text buttons and a
 * RecyclerView. inflate creates the views and calls bind. bind finds the three children by id in a
 * fixed order and builds the binding only when all three exist; otherwise it throws with the first
 * missing view's resource name.
 */
package com.seltafen.fitness.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltafen.fitness.views.FDTextButton;
import com.seltafen.fitness.R;

/**
 * Binding for item_intro_programs_list: the programs rail with its free-trial and purchase buttons.
 */
public final class ItemIntroProgramsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FDTextButton exploreFreeBtn;

  @NonNull
  public final FDTextButton purchaseBtn;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Takes the root and the children in the order bind looks them up.
   */
  private ItemIntroProgramsListBinding(@NonNull LinearLayout rootView, @NonNull FDTextButton exploreFreeBtn, @NonNull FDTextButton purchaseBtn, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.exploreFreeBtn = exploreFreeBtn;
    this.purchaseBtn = purchaseBtn;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIntroProgramsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true requires a non-null parent, since the root is added with addView
   * after inflating unattached.
   */
  @NonNull
  public static ItemIntroProgramsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_intro_programs_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIntroProgramsListBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run exploreFreeBtn, then purchaseBtn, then recyclerView. If both buttons are absent,
    // only exploreFreeBtn is named, since the first break skips the rest.
    missingId: {
      id = R.id.exploreFreeBtn;
      // The found view is cast to FDTextButton by the assignment, so a view of another class under
      // this id fails with ClassCastException.
      FDTextButton exploreFreeBtn = ViewBindings.findChildViewById(rootView, id);
      if (exploreFreeBtn == null) {
        break missingId;
      }

      id = R.id.purchaseBtn;
      FDTextButton purchaseBtn = ViewBindings.findChildViewById(rootView, id);
      if (purchaseBtn == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new ItemIntroProgramsListBinding((LinearLayout) rootView, exploreFreeBtn, purchaseBtn, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
