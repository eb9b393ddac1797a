/*
 * Expands fragment_explore_program_list and collects nine of its child views into one holder.
 * inflate delegates to bind, which searches the root's descendants for each ID in field order. It
 * stops at the first one missing with a NullPointerException naming it. loader, rv and layoutError
 * are all required, so removing any of them from the layout makes every bind fail.
 */
package com.seltafen.fitness.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltafen.fitness.views.FDHeaderView;
import com.seltafen.fitness.views.FDTextButton;
import com.seltafen.fitness.R;

/**
 * Binding for fragment_explore_program_list: header, the explore grid, loader and the error layout with retry.
 */
public final class FragmentExploreProgramListBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind requires it to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FDTextButton btnRetry;

  @NonNull
  public final FDHeaderView fdHeader;

  @NonNull
  public final FrameLayout innerContainer;

  @NonNull
  public final AppCompatImageView ivError;

  @NonNull
  public final ConstraintLayout layoutError;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final AppCompatTextView tvSubtitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Private: instances come only from bind once all nine lookups have succeeded.
   */
  private FragmentExploreProgramListBinding(@NonNull ConstraintLayout rootView, @NonNull FDTextButton btnRetry, @NonNull FDHeaderView fdHeader, @NonNull FrameLayout innerContainer, @NonNull AppCompatImageView ivError, @NonNull ConstraintLayout layoutError, @NonNull ProgressBar loader, @NonNull RecyclerView rv, @NonNull AppCompatTextView tvSubtitle, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.fdHeader = fdHeader;
    this.innerContainer = innerContainer;
    this.ivError = ivError;
    this.layoutError = layoutError;
    this.loader = loader;
    this.rv = rv;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExploreProgramListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExploreProgramListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies LayoutParams only; attaching is explicit below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_explore_program_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExploreProgramListBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.btnRetry;
      FDTextButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.fdHeader;
      FDHeaderView fdHeader = ViewBindings.findChildViewById(rootView, id);
      if (fdHeader == null) {
        break missingId;
      }

      id = R.id.innerContainer;
      // Nesting does not matter for lookups: each child of the root searches its whole subtree, so
      // a view inside innerContainer or layoutError is found the same way.
      FrameLayout innerContainer = ViewBindings.findChildViewById(rootView, id);
      if (innerContainer == null) {
        break missingId;
      }

      id = R.id.ivError;
      AppCompatImageView ivError = ViewBindings.findChildViewById(rootView, id);
      if (ivError == null) {
        break missingId;
      }

      id = R.id.layoutError;
      ConstraintLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.loader;
      // A view with this ID that is not a ProgressBar throws ClassCastException from the generic
      // lookup instead of a missing-view error.
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      AppCompatTextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast runs last, so a non-ConstraintLayout root is only noticed after all nine
      // children are found.
      return new FragmentExploreProgramListBinding((ConstraintLayout) rootView, btnRetry, fdHeader, innerContainer, ivError, layoutError, loader, rv, tvSubtitle, tvTitle);
    }
    // For example, if everything through rv is found but tvSubtitle is absent, the message ends in
    // package:id/tvSubtitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
