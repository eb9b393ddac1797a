/*
 * Binds the exercise details layout to typed fields: a ConstraintLayout root with six text views,
 * two image views and a card. Either inflate overload inflates the layout unattached, optionally
 * adds it to a parent, and passes the root to bind. bind searches below the root for each of the
 * nine children by id, in a fixed order. It either builds the binding through the private
 * constructor or throws a NullPointerException naming the first id it could not find.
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

import com.google.android.material.card.MaterialCardView;
import com.seltafen.fitness.R;

/**
 * Binding for layout_exercise_details: an exercise page's set, name, tracker, tempo and notes texts with the 1RM card.
 */
public final class LayoutExerciseDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView fdSetRM;

  @NonNull
  public final AppCompatImageView ivAltExs;

  @NonNull
  public final AppCompatImageView ivDropDown;

  @NonNull
  public final MaterialCardView mcvSetRm;

  @NonNull
  public final AppCompatTextView tvExerciseName;

  @NonNull
  public final AppCompatTextView tvNotes;

  @NonNull
  public final AppCompatTextView tvRepsWeight;

  @NonNull
  public final AppCompatTextView tvSetText;

  @NonNull
  public final AppCompatTextView tvTempo;

  /**
   * The ten arguments follow the order of the lookups in bind, with the root first.
   */
  private LayoutExerciseDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView fdSetRM,
      @NonNull AppCompatImageView ivAltExs,
      @NonNull AppCompatImageView ivDropDown,
      @NonNull MaterialCardView mcvSetRm,
      @NonNull AppCompatTextView tvExerciseName,
      @NonNull AppCompatTextView tvNotes,
      @NonNull AppCompatTextView tvRepsWeight,
      @NonNull AppCompatTextView tvSetText,
      @NonNull AppCompatTextView tvTempo) {
    this.rootView = rootView;
    this.fdSetRM = fdSetRM;
    this.ivAltExs = ivAltExs;
    this.ivDropDown = ivDropDown;
    this.mcvSetRm = mcvSetRm;
    this.tvExerciseName = tvExerciseName;
    this.tvNotes = tvNotes;
    this.tvRepsWeight = tvRepsWeight;
    this.tvSetText = tvSetText;
    this.tvTempo = tvTempo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent, so the root gets no LayoutParams from a parent and is not
   * attached.
   */
  @NonNull
  public static LayoutExerciseDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation itself never attaches; the root is added with addView afterwards only when
   * attachToParent is true. A null parent is acceptable only when attachToParent is false.
   */
  @NonNull
  public static LayoutExerciseDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_exercise_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutExerciseDetailsBinding bind(@NonNull View rootView) {
    // Records the id of the lookup in progress, so a break leaves it pointing at the missing view
    // for the message after the block.
    int id;
    missingId: {
      // ViewBindings.findChildViewById searches only the descendants of rootView, so the root
      // itself is never matched. The result is cast to the declared type by the assignment.
      id = R.id.fdSetRM;
      AppCompatTextView fdSetRM = ViewBindings.findChildViewById(rootView, id);
      if (fdSetRM == null) {
        break missingId;
      }

      id = R.id.ivAltExs;
      AppCompatImageView ivAltExs = ViewBindings.findChildViewById(rootView, id);
      if (ivAltExs == null) {
        break missingId;
      }

      id = R.id.ivDropDown;
      AppCompatImageView ivDropDown = ViewBindings.findChildViewById(rootView, id);
      if (ivDropDown == null) {
        break missingId;
      }

      id = R.id.mcvSetRm;
      MaterialCardView mcvSetRm = ViewBindings.findChildViewById(rootView, id);
      if (mcvSetRm == null) {
        break missingId;
      }

      id = R.id.tvExerciseName;
      AppCompatTextView tvExerciseName = ViewBindings.findChildViewById(rootView, id);
      if (tvExerciseName == null) {
        break missingId;
      }

      // Lookups stop at the first absence. If tvNotes is missing, the message names tvNotes even
      // when tvRepsWeight, tvSetText or tvTempo are also missing.
      id = R.id.tvNotes;
      AppCompatTextView tvNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvNotes == null) {
        break missingId;
      }

      id = R.id.tvRepsWeight;
      AppCompatTextView tvRepsWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvRepsWeight == null) {
        break missingId;
      }

      id = R.id.tvSetText;
      AppCompatTextView tvSetText = ViewBindings.findChildViewById(rootView, id);
      if (tvSetText == null) {
        break missingId;
      }

      id = R.id.tvTempo;
      AppCompatTextView tvTempo = ViewBindings.findChildViewById(rootView, id);
      if (tvTempo == null) {
        break missingId;
      }

      return new LayoutExerciseDetailsBinding((ConstraintLayout) rootView, fdSetRM, ivAltExs, ivDropDown, mcvSetRm, tvExerciseName, tvNotes, tvRepsWeight, tvSetText, tvTempo);
    }
    // Reached only through a break. The message is "Missing required view with ID: " followed by
    // the id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
