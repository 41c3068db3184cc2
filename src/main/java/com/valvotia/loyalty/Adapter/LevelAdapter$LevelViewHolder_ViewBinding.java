/*
 * Attaches the seven view fields of a LevelViewHolder to views in its item layout: the row
 * container, location marker, user image, two dividers, path image and level text. unbind detaches
 * them again.
 */
package com.valvotia.loyalty.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvotia.loyalty.R;

public class LevelAdapter$LevelViewHolder_ViewBinding implements Unbinder {
  private LevelAdapter.LevelViewHolder target;

  @UiThread
  public LevelAdapter$LevelViewHolder_ViewBinding(LevelAdapter.LevelViewHolder target, View source) {
    this.target = target;

    target.rewardsPathItem = Utils.findRequiredViewAsType(source, R.id.rewardsPathItem, "field 'rewardsPathItem'", ConstraintLayout.class);
    // Field and id names differ here (gpsIcon from gps_icon, pathImage from path_image), so
    // renaming a layout id means changing this lookup too.
    target.gpsIcon = Utils.findRequiredViewAsType(source, R.id.gps_icon, "field 'gpsIcon'", ConstraintLayout.class);
    target.userImage = Utils.findRequiredViewAsType(source, R.id.userImage, "field 'userImage'", ImageView.class);
    // The dividers are plain Views, so findRequiredView needs no type; it still throws when the id
    // is missing.
    target.firstDivider = Utils.findRequiredView(source, R.id.firstDivider, "field 'firstDivider'");
    target.secondDivider = Utils.findRequiredView(source, R.id.secondDivider, "field 'secondDivider'");
    target.pathImage = Utils.findRequiredViewAsType(source, R.id.path_image, "field 'pathImage'", ImageView.class);
    target.levelsText = Utils.findRequiredViewAsType(source, R.id.levelText, "field 'levelsText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LevelAdapter.LevelViewHolder target = this.target;
    // The first unbind sets target to null, so a repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the holder's references to the row's views.
    target.rewardsPathItem = null;
    target.gpsIcon = null;
    target.userImage = null;
    target.firstDivider = null;
    target.secondDivider = null;
    target.pathImage = null;
    target.levelsText = null;
  }
}
