/*
 * Turns an inflated dialog_exercise_log_history layout into typed view references. Both inflate
 * overloads expand the layout and hand its root to bind, so lookups and failure handling live in
 * one place. bind finds seven child views by ID in a fixed order and builds the holder only once
 * all of them are present. The first absent view ends the call with a NullPointerException naming
 * that ID. The fields are final, so a binding always points at the views of the one root it was
 * built from.
 */
package com.seltafen.fitness.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltafen.fitness.R;
import com.seltafen.fitness.views.FDButton;

/**
 * Binding for dialog_exercise_log_history: an exercise's last logged sets, their date and notes.
 */
public final class DialogExerciseLogHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FDButton ctaGraph;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final LinearLayout logsContainer;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView tvNotes;

  @NonNull
  public final TextView updatedOnTitle;

  @NonNull
  public final TextView updatedOnTv;

  /**
   * Private, so instances come only from bind, after each argument has been found.
   */
  private DialogExerciseLogHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull FDButton ctaGraph, @NonNull LinearLayout headerContainer,
      @NonNull LinearLayout logsContainer, @NonNull TextView titleTv, @NonNull TextView tvNotes,
      @NonNull TextView updatedOnTitle, @NonNull TextView updatedOnTv) {
    this.rootView = rootView;
    this.ctaGraph = ctaGraph;
    this.headerContainer = headerContainer;
    this.logsContainer = logsContainer;
    this.titleTv = titleTv;
    this.tvNotes = tvNotes;
    this.updatedOnTitle = updatedOnTitle;
    this.updatedOnTv = updatedOnTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no LayoutParams from its layout_ attributes and is left
   * detached.
   */
  @NonNull
  public static DialogExerciseLogHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExerciseLogHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build the root's LayoutParams from
    // parent without adding it. The add is done below only on request, and then parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.dialog_exercise_log_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExerciseLogHistoryBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the first missing view.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and falling through
    // to the exception.
    missingId: {
      id = R.id.ctaGraph;
      FDButton ctaGraph = ViewBindings.findChildViewById(rootView, id);
      if (ctaGraph == null) {
        break missingId;
      }

      id = R.id.headerContainer;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.logsContainer;
      LinearLayout logsContainer = ViewBindings.findChildViewById(rootView, id);
      if (logsContainer == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.tvNotes;
      TextView tvNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvNotes == null) {
        break missingId;
      }

      id = R.id.updatedOnTitle;
      TextView updatedOnTitle = ViewBindings.findChildViewById(rootView, id);
      if (updatedOnTitle == null) {
        break missingId;
      }

      id = R.id.updatedOnTv;
      TextView updatedOnTv = ViewBindings.findChildViewById(rootView, id);
      if (updatedOnTv == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; any other type throws ClassCastException here even
      // when every child was found.
      return new DialogExerciseLogHistoryBinding((LinearLayout) rootView, ctaGraph,
          headerContainer, logsContainer, titleTv, tvNotes, updatedOnTitle, updatedOnTv);
    }
    // If the first four lookups succeed and tvNotes is absent, id is R.id.tvNotes and the message
    // ends in the full resource name, of the form package:id/tvNotes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
