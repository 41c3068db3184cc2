/*
 * Wires an AchievedViewHolder's trophy image and name fields to views in its item layout, and
 * clears them again on unbind.
 */
package com.valvotia.loyalty.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvotia.loyalty.R;

public class AchievedAdapter$AchievedViewHolder_ViewBinding implements Unbinder {
  private AchievedAdapter.AchievedViewHolder target;

  @UiThread
  public AchievedAdapter$AchievedViewHolder_ViewBinding(AchievedAdapter.AchievedViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if source lacks the id or holds a view of another type; the
    // quoted field name labels that error.
    target.trophyImage = Utils.findRequiredViewAsType(source, R.id.trophyImage, "field 'trophyImage'", ImageView.class);
    target.trophyName = Utils.findRequiredViewAsType(source, R.id.trophyName, "field 'trophyName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AchievedAdapter.AchievedViewHolder target = this.target;
    // target doubles as the bound flag: the first unbind nulls it, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.trophyImage = null;
    target.trophyName = null;
  }
}
