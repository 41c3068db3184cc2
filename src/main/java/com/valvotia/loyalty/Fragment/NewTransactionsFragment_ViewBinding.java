/*
 * Links NewTransactionsFragment's @BindView fields to views in an inflated layout and releases
 * them again. The constructor looks up each id in source with Utils.findRequiredViewAsType, which
 * throws if a view is missing or has another type. Each found view is assigned to its matching
 * field. unbind drops the stored target and sets the same eight fields back to null.
 */
package com.valvotia.loyalty.Fragment;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvotia.loyalty.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

public class NewTransactionsFragment_ViewBinding implements Unbinder {
  private NewTransactionsFragment target;

  public NewTransactionsFragment_ViewBinding(NewTransactionsFragment target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.tabsCard = Utils.findRequiredViewAsType(source, R.id.tabsCard, "field 'tabsCard'", MaterialCardView.class);
    target.totalEarnedPointsText = Utils.findRequiredViewAsType(source, R.id.totalEarnedPoints, "field 'totalEarnedPointsText'", TextView.class);
    target.totalRedeemedPointsText = Utils.findRequiredViewAsType(source, R.id.totalRedeemedPoints, "field 'totalRedeemedPointsText'", TextView.class);
    target.pointsList = Utils.findRequiredViewAsType(source, R.id.points_list, "field 'pointsList'", RecyclerView.class);
    target.notFound = Utils.findRequiredViewAsType(source, R.id.notFound, "field 'notFound'", VideoView.class);
    target.notFountText = Utils.findRequiredViewAsType(source, R.id.notFoundText, "field 'notFountText'", TextView.class);
    target.nestedScroll = Utils.findRequiredViewAsType(source, R.id.nestedScroll, "field 'nestedScroll'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    NewTransactionsFragment target = this.target;
    // A second unbind finds target already null and throws, so the bindings can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so this binding holds no reference to
    // the fragment afterwards.
    this.target = null;

    target.tabLayout = null;
    target.tabsCard = null;
    target.totalEarnedPointsText = null;
    target.totalRedeemedPointsText = null;
    target.pointsList = null;
    target.notFound = null;
    target.notFountText = null;
    target.nestedScroll = null;
  }
}
