/*
 * Connects SpinAndWinActivity's spinWheel and spin fields to the views with the ids spinWheel and
 * spin, and clears them again on unbind. The one-argument constructor searches the activity's
 * decor view, so it must run after setContentView has inflated the layout.
 */
package com.valvotia.loyalty.Activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvotia.loyalty.R;
import com.google.android.material.button.MaterialButton;
import com.yashdev.libspin.SpinWheel;

public class SpinAndWinActivity_ViewBinding implements Unbinder {
  private SpinAndWinActivity target;

  @UiThread
  public SpinAndWinActivity_ViewBinding(SpinAndWinActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SpinAndWinActivity_ViewBinding(SpinAndWinActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, quoting the field name, if the id is missing or the view has
    // another type.
    target.spinWheel = Utils.findRequiredViewAsType(source, R.id.spinWheel, "field 'spinWheel'", SpinWheel.class);
    target.spin = Utils.findRequiredViewAsType(source, R.id.spin, "field 'spin'", MaterialButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpinAndWinActivity target = this.target;
    // Because target is nulled below, a second unbind call throws here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinWheel = null;
    target.spin = null;
  }
}
