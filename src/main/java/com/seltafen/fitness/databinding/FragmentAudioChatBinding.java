/*
 * Binds fragment_audio_chat into a holder of twelve child views under a ConstraintLayout root.
 * inflate expands the layout and delegates to bind, which searches for each view by ID in field
 * order and builds the holder only after all twelve are found. A missing view ends the call with a
 * NullPointerException naming its ID, and later views are then not searched for. No method here
 * reads or changes view state; the holder only exposes references.
 */
package com.seltafen.fitness.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltafen.fitness.R;
import com.seltafen.fitness.views.FDButton;
import com.google.android.material.card.MaterialCardView;

/**
 * Every field is public and final, so callers reach the views directly and a binding never
 * switches to another root.
 */
public final class FragmentAudioChatBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bgView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final FDButton ivClose;

  @NonNull
  public final AppCompatImageView ivRecord;

  @NonNull
  public final FDButton ivSend;

  @NonNull
  public final MaterialCardView mcvRecord;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final AppCompatTextView tvAudioCurrentDuration;

  @NonNull
  public final AppCompatTextView tvAudioMaxDuration;

  @NonNull
  public final AppCompatTextView tvBottomText;

  @NonNull
  public final AppCompatTextView tvSpeed;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Reached only from bind, after each argument has passed its null check.
   */
  private FragmentAudioChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bgView,
      @NonNull CardView cardView,
      @NonNull FDButton ivClose,
      @NonNull AppCompatImageView ivRecord,
      @NonNull FDButton ivSend,
      @NonNull MaterialCardView mcvRecord,
      @NonNull AppCompatSeekBar seekBar,
      @NonNull AppCompatTextView tvAudioCurrentDuration,
      @NonNull AppCompatTextView tvAudioMaxDuration,
      @NonNull AppCompatTextView tvBottomText,
      @NonNull AppCompatTextView tvSpeed,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.bgView = bgView;
    this.cardView = cardView;
    this.ivClose = ivClose;
    this.ivRecord = ivRecord;
    this.ivSend = ivSend;
    this.mcvRecord = mcvRecord;
    this.seekBar = seekBar;
    this.tvAudioCurrentDuration = tvAudioCurrentDuration;
    this.tvAudioMaxDuration = tvAudioMaxDuration;
    this.tvBottomText = tvBottomText;
    this.tvSpeed = tvSpeed;
    this.tvTitle = tvTitle;
  }

  /**
   * Declared with the ConstraintLayout type, narrowing the interface's View return so callers need
   * no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed with attach false so the inflater can build the root's LayoutParams from
    // it. Adding happens below only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_audio_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioChatBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it holds the ID that was not found.
    int id;
    missingId: {
      id = R.id.bgView;
      View bgView = ViewBindings.findChildViewById(rootView, id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.ivClose;
      FDButton ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivRecord;
      AppCompatImageView ivRecord = ViewBindings.findChildViewById(rootView, id);
      if (ivRecord == null) {
        break missingId;
      }

      id = R.id.ivSend;
      FDButton ivSend = ViewBindings.findChildViewById(rootView, id);
      if (ivSend == null) {
        break missingId;
      }

      id = R.id.mcvRecord;
      // The generic lookup casts to MaterialCardView, so a view with this ID but another class
      // throws ClassCastException here instead of breaking to missingId.
      MaterialCardView mcvRecord = ViewBindings.findChildViewById(rootView, id);
      if (mcvRecord == null) {
        break missingId;
      }

      id = R.id.seekBar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tvAudioCurrentDuration;
      AppCompatTextView tvAudioCurrentDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioCurrentDuration == null) {
        break missingId;
      }

      id = R.id.tvAudioMaxDuration;
      AppCompatTextView tvAudioMaxDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioMaxDuration == null) {
        break missingId;
      }

      id = R.id.tvBottomText;
      AppCompatTextView tvBottomText = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomText == null) {
        break missingId;
      }

      id = R.id.tvSpeed;
      AppCompatTextView tvSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeed == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; another type throws ClassCastException after all twelve
      // lookups succeed.
      return new FragmentAudioChatBinding((ConstraintLayout) rootView, bgView, cardView, ivClose,
          ivRecord, ivSend, mcvRecord, seekBar, tvAudioCurrentDuration, tvAudioMaxDuration,
          tvBottomText, tvSpeed, tvTitle);
    }
    // For example, if the first nine views are found and tvBottomText is not, id is
    // R.id.tvBottomText and the message ends in package:id/tvBottomText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
