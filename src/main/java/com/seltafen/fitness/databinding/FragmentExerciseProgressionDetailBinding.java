/*
 * Binds fragment_exercise_progression_detail, whose root is a LinearLayout, into a holder of seven
 * child views. Both inflate overloads expand the layout and hand the root to bind, which looks the
 * views up in field order and fails on the first missing one. The holder only stores references;
 * filling tabLayout, graph and rvLogs with data is not done here.
 */
package com.seltafen.fitness.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.seltafen.fitness.ui.progress.progression.ProgressionGraphView;
import com.seltafen.fitness.R;

/**
 * Binding for fragment_exercise_progression_detail: title, log type tabs, header texts, graph and log rows.
 */
public final class FragmentExerciseProgressionDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final AppCompatTextView tvValue;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final AppCompatTextView tvChange;

  @NonNull
  public final ProgressionGraphView graph;

  @NonNull
  public final RecyclerView rvLogs;

  /**
   * Private: only bind creates instances, after every lookup succeeds.
   */
  private FragmentExerciseProgressionDetailBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView tvTitle, @NonNull TabLayout tabLayout, @NonNull AppCompatTextView tvValue, @NonNull AppCompatTextView tvDate, @NonNull AppCompatTextView tvChange, @NonNull ProgressionGraphView graph, @NonNull RecyclerView rvLogs) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tabLayout = tabLayout;
    this.tvValue = tvValue;
    this.tvDate = tvDate;
    this.tvChange = tvChange;
    this.graph = graph;
    this.rvLogs = rvLogs;
  }

  /**
   * Returns the LinearLayout type so callers can use it without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExerciseProgressionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExerciseProgressionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root LayoutParams from parent. addView below
    // attaches it only on request and throws if parent is null.
    View root = inflater.inflate(R.layout.fragment_exercise_progression_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExerciseProgressionDetailBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it holds the ID that was not found.
    int id;
    missingId: {
      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tvValue;
      AppCompatTextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      id = R.id.tvDate;
      AppCompatTextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvChange;
      AppCompatTextView tvChange = ViewBindings.findChildViewById(rootView, id);
      if (tvChange == null) {
        break missingId;
      }

      id = R.id.graph;
      // The generic lookup casts to ProgressionGraphView, so a view with this ID of another class
      // throws ClassCastException instead of a missing-view error.
      ProgressionGraphView graph = ViewBindings.findChildViewById(rootView, id);
      if (graph == null) {
        break missingId;
      }

      id = R.id.rvLogs;
      RecyclerView rvLogs = ViewBindings.findChildViewById(rootView, id);
      if (rvLogs == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, only after all seven
      // lookups pass.
      return new FragmentExerciseProgressionDetailBinding((LinearLayout) rootView, tvTitle, tabLayout, tvValue, tvDate, tvChange, graph, rvLogs);
    }
    // For example, with tvTitle and tabLayout found but tvValue absent, id is R.id.tvValue and the
    // message ends in package:id/tvValue.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
