/*
 * Binds the cell_form_edit layout. inflate hands the inflated root to bind, which finds the
 * divider, the FDEditText value field, and the key and notation texts among the root's children by
 * id. It then builds the binding around them and the ConstraintLayout root.
 */
package com.seltafen.fitness.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltafen.fitness.R;
import com.seltafen.fitness.ui.views.FDEditText;

/**
 * Binding for cell_form_edit: a key, its edit field and unit, and a divider under a ConstraintLayout root.
 */
public final class CellFormEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final FDEditText etValue;

  @NonNull
  public final AppCompatTextView tvKey;

  @NonNull
  public final AppCompatTextView tvNotation;

  private CellFormEditBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull FDEditText etValue, @NonNull AppCompatTextView tvKey,
      @NonNull AppCompatTextView tvNotation) {
    this.rootView = rootView;
    this.divider = divider;
    this.etValue = etValue;
    this.tvKey = tvKey;
    this.tvNotation = tvNotation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellFormEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellFormEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind sees the root; it is added to parent afterwards only when
    // asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.cell_form_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellFormEditBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break out of this block leaves id naming
    // the first view not found, checked in the order divider, etValue, tvKey, tvNotation.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.etValue;
      // The found view is cast to the declared type, so a view of another class under this id
      // throws ClassCastException.
      FDEditText etValue = ViewBindings.findChildViewById(rootView, id);
      if (etValue == null) {
        break missingId;
      }

      id = R.id.tvKey;
      AppCompatTextView tvKey = ViewBindings.findChildViewById(rootView, id);
      if (tvKey == null) {
        break missingId;
      }

      id = R.id.tvNotation;
      AppCompatTextView tvNotation = ViewBindings.findChildViewById(rootView, id);
      if (tvNotation == null) {
        break missingId;
      }

      return new CellFormEditBinding((ConstraintLayout) rootView, divider, etValue, tvKey, tvNotation);
    }
    // getResourceName gives the package:type/entry form, so a missing key text reports a name
    // ending in id/tvKey.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
