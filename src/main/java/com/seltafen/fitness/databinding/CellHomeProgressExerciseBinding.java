/*
 * Binds the cell_home_progress_exercise layout, whose root is the exercise card itself, so
 * cvExercise and rootView are one object. bind looks up the add and bookmark FDButtons and the
 * title by id under that card. It throws with the first missing id's resource name.
 */
package com.seltafen.fitness.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.seltafen.fitness.R;
import com.seltafen.fitness.views.FDButton;

/**
 * Binding for cell_home_progress_exercise: an exercise card with its title, bookmark and add buttons.
 */
public final class CellHomeProgressExerciseBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView cvExercise;

  @NonNull
  public final FDButton ivAdd;

  @NonNull
  public final FDButton ivBookmark;

  @NonNull
  public final AppCompatTextView tvTitle;

  private CellHomeProgressExerciseBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cvExercise, @NonNull FDButton ivAdd, @NonNull FDButton ivBookmark,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.cvExercise = cvExercise;
    this.ivAdd = ivAdd;
    this.ivBookmark = ivBookmark;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CellHomeProgressExerciseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellHomeProgressExerciseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the card root; attachToParent true then adds it to parent,
    // which must be non-null.
    View root = inflater.inflate(R.layout.cell_home_progress_exercise, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellHomeProgressExerciseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The card needs no lookup: the root is cast directly, so a root of another type throws
      // ClassCastException before any id is checked.
      MaterialCardView cvExercise = (MaterialCardView) rootView;

      // From here each lookup first records its id, so a break names ivAdd, ivBookmark or tvTitle,
      // whichever is found missing first.
      id = R.id.ivAdd;
      FDButton ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }

      id = R.id.ivBookmark;
      FDButton ivBookmark = ViewBindings.findChildViewById(rootView, id);
      if (ivBookmark == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new CellHomeProgressExerciseBinding((MaterialCardView) rootView, cvExercise, ivAdd,
          ivBookmark, tvTitle);
    }
    // With ivAdd and ivBookmark found but no tvTitle, id is R.id.tvTitle and its resource name
    // ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
