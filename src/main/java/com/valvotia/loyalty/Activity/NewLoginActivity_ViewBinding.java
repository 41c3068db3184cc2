/*
 * Binds the views of NewLoginActivity by id to its fields and later clears them. The one-argument
 * constructor searches the activity window's decor view, and the two-argument one looks up each id
 * under the given root and assigns it to the matching field with its expected type. unbind
 * releases every field once and refuses to run a second time.
 */
package com.valvotia.loyalty.Activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvotia.loyalty.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class NewLoginActivity_ViewBinding implements Unbinder {
  private NewLoginActivity target;

  /**
   * Searches the whole window of the activity, so its layout must already be set when this runs.
   */
  public NewLoginActivity_ViewBinding(NewLoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewLoginActivity_ViewBinding(NewLoginActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing view or one of the wrong type fails here with the quoted
    // field description instead of leaving the field null.
    target.enterDetail = Utils.findRequiredViewAsType(source, R.id.enterDetail, "field 'enterDetail'", TextView.class);
    target.phoneNumberLayout = Utils.findRequiredViewAsType(source, R.id.phoneNumberLayout, "field 'phoneNumberLayout'", TextInputLayout.class);
    target.phoneNumberText = Utils.findRequiredViewAsType(source, R.id.phoneNumberText, "field 'phoneNumberText'", TextInputEditText.class);
    target.otpLayout = Utils.findRequiredViewAsType(source, R.id.otpLayout, "field 'otpLayout'", TextInputLayout.class);
    target.otpText = Utils.findRequiredViewAsType(source, R.id.otpText, "field 'otpText'", TextInputEditText.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.loginButton, "field 'loginButton'", AppCompatButton.class);
    target.getOtp = Utils.findRequiredViewAsType(source, R.id.getOtp, "field 'getOtp'", AppCompatButton.class);
    target.resend = Utils.findRequiredViewAsType(source, R.id.resend, "field 'resend'", TextView.class);
    target.timer = Utils.findRequiredViewAsType(source, R.id.timer, "field 'timer'", TextView.class);
    target.phoneCounter = Utils.findRequiredViewAsType(source, R.id.phoneCounter, "field 'phoneCounter'", TextView.class);
    target.phoneLayout = Utils.findRequiredViewAsType(source, R.id.phoneLayout, "field 'phoneLayout'", ConstraintLayout.class);
    target.aadhaarLayout = Utils.findRequiredViewAsType(source, R.id.aadhaarLayout, "field 'aadhaarLayout'", ConstraintLayout.class);
    target.aadhaarNumberLayout = Utils.findRequiredViewAsType(source, R.id.aadhaarNumberLayout, "field 'aadhaarNumberLayout'", TextInputLayout.class);
    target.aadhaarNumberText = Utils.findRequiredViewAsType(source, R.id.aadhaarNumberText, "field 'aadhaarNumberText'", TextInputEditText.class);
    target.aadhaarCounter = Utils.findRequiredViewAsType(source, R.id.aadhaarCounter, "field 'aadhaarCounter'", TextView.class);
  }

  @Override
  public void unbind() {
    NewLoginActivity target = this.target;
    // Clearing target first makes a second unbind throw rather than repeat the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field stops the activity from keeping references to its views after unbinding.
    target.enterDetail = null;
    target.phoneNumberLayout = null;
    target.phoneNumberText = null;
    target.otpLayout = null;
    target.otpText = null;
    target.loginButton = null;
    target.getOtp = null;
    target.resend = null;
    target.timer = null;
    target.phoneCounter = null;
    target.phoneLayout = null;
    target.aadhaarLayout = null;
    target.aadhaarNumberLayout = null;
    target.aadhaarNumberText = null;
    target.aadhaarCounter = null;
  }
}
