/*
 * Binds the two RecyclerView fields of AccomplishmentsActivity to views found by id and clears
 * them on unbind.
 */
package com.valvotia.loyalty.Activity;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvotia.loyalty.R;

public class AccomplishmentsActivity_ViewBinding implements Unbinder {
  private AccomplishmentsActivity target;

  @UiThread
  public AccomplishmentsActivity_ViewBinding(AccomplishmentsActivity target) {
    // Without a source view, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccomplishmentsActivity_ViewBinding(AccomplishmentsActivity target, View source) {
    this.target = target;

    // Fails naming the field if the id is missing or not a RecyclerView.
    target.achievedList = Utils.findRequiredViewAsType(source, R.id.accomplishmentsList, "field 'achievedList'", RecyclerView.class);
    target.upcomingList = Utils.findRequiredViewAsType(source, R.id.upcomingList, "field 'upcomingList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AccomplishmentsActivity target = this.target;
    // Unbinding works once; target is nulled, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.achievedList = null;
    target.upcomingList = null;
  }
}
