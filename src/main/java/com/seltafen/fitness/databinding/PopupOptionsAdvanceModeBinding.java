/*
 * Binds the five text options of the popup_options_advance_mode layout, whose root is a
 * MaterialCardView rather than a ConstraintLayout. inflate creates the views and passes them to
 * bind. bind resolves the five options in field order and builds an instance only when all five
 * are present, so callers can attach listeners to every field without null checks.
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

import com.seltafen.fitness.R;
import com.google.android.material.card.MaterialCardView;

public final class PopupOptionsAdvanceModeBinding implements ViewBinding {
  /**
   * getRoot returns this card view, so a caller placing the popup hands this card to its
   * container.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatTextView tvAddLogs;

  @NonNull
  public final AppCompatTextView tvAlts;

  @NonNull
  public final AppCompatTextView tvMarkComplete;

  @NonNull
  public final AppCompatTextView tvPrevLogs;

  @NonNull
  public final AppCompatTextView tvViewDetails;

  private PopupOptionsAdvanceModeBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatTextView tvAddLogs, @NonNull AppCompatTextView tvAlts,
      @NonNull AppCompatTextView tvMarkComplete, @NonNull AppCompatTextView tvPrevLogs,
      @NonNull AppCompatTextView tvViewDetails) {
    this.rootView = rootView;
    this.tvAddLogs = tvAddLogs;
    this.tvAlts = tvAlts;
    this.tvMarkComplete = tvMarkComplete;
    this.tvPrevLogs = tvPrevLogs;
    this.tvViewDetails = tvViewDetails;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupOptionsAdvanceModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupOptionsAdvanceModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the card as the returned view; when attachToParent
    // is true the parent must be non-null for addView below.
    View root = inflater.inflate(R.layout.popup_options_advance_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupOptionsAdvanceModeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order of these lookups sets which ID is reported: if both tvAddLogs and tvViewDetails
      // are missing, only tvAddLogs appears in the message.
      id = R.id.tvAddLogs;
      AppCompatTextView tvAddLogs = ViewBindings.findChildViewById(rootView, id);
      if (tvAddLogs == null) {
        break missingId;
      }

      id = R.id.tvAlts;
      AppCompatTextView tvAlts = ViewBindings.findChildViewById(rootView, id);
      if (tvAlts == null) {
        break missingId;
      }

      id = R.id.tvMarkComplete;
      AppCompatTextView tvMarkComplete = ViewBindings.findChildViewById(rootView, id);
      if (tvMarkComplete == null) {
        break missingId;
      }

      id = R.id.tvPrevLogs;
      AppCompatTextView tvPrevLogs = ViewBindings.findChildViewById(rootView, id);
      if (tvPrevLogs == null) {
        break missingId;
      }

      id = R.id.tvViewDetails;
      AppCompatTextView tvViewDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvViewDetails == null) {
        break missingId;
      }

      // The root is cast to MaterialCardView only here, after every child lookup has succeeded, so
      // a root of the wrong type surfaces as a ClassCastException rather than a missing-ID error.
      return new PopupOptionsAdvanceModeBinding((MaterialCardView) rootView, tvAddLogs, tvAlts,
          tvMarkComplete, tvPrevLogs, tvViewDetails);
    }
    // Runs only after a break; getResourceName expands the held ID into a form like
    // com.seltafen.fitness:id/tvAlts for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
