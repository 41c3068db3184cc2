/*
 * Connects an AchievedScratchCardViewHolder's card image and tint overlay to views found in its
 * row, and nulls both on unbind.
 */
package com.valvotia.loyalty.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvotia.loyalty.R;

public class AchievedScratchCardsAdapter$AchievedScratchCardViewHolder_ViewBinding implements Unbinder {
  private AchievedScratchCardsAdapter.AchievedScratchCardViewHolder target;

  @UiThread
  public AchievedScratchCardsAdapter$AchievedScratchCardViewHolder_ViewBinding(
      AchievedScratchCardsAdapter.AchievedScratchCardViewHolder target, View source) {
    this.target = target;

    // Throws if source lacks the id or holds a view of another type; the quoted field name labels
    // that error.
    target.scratchCardImage = Utils.findRequiredViewAsType(source, R.id.scratchCardImage, "field 'scratchCardImage'", ImageView.class);
    target.cardTint = Utils.findRequiredViewAsType(source, R.id.cardTint, "field 'cardTint'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AchievedScratchCardsAdapter.AchievedScratchCardViewHolder target = this.target;
    // A null target means unbind already ran, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scratchCardImage = null;
    target.cardTint = null;
  }
}
