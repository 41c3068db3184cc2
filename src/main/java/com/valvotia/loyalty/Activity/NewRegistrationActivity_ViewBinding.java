/*
 * Connects the registration screen's layout to the fields of a NewRegistrationActivity. The
 * constructor looks up nineteen views by resource id, casts each to its widget type and stores it
 * in the matching activity field. unbind() later sets all of those fields back to null and
 * releases the activity. A binding can be released only once, and afterwards the activity holds no
 * references to these views.
 */
package com.valvotia.loyalty.Activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvotia.loyalty.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class NewRegistrationActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value here marks a binding that has
   * already been released, which is what the check in unbind relies on.
   */
  private NewRegistrationActivity target;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set. Otherwise the required lookups below find nothing and throw.
   */
  public NewRegistrationActivity_ViewBinding(NewRegistrationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewRegistrationActivity_ViewBinding(NewRegistrationActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, when the id is absent from the layout or the
    // view is not of the given class. A layout change that drops or retypes one of these widgets
    // therefore fails at bind time rather than later on first use.
    target.nameLayout = Utils.findRequiredViewAsType(source, R.id.nameLayout, "field 'nameLayout'", TextInputLayout.class);
    target.lastNameLayout = Utils.findRequiredViewAsType(source, R.id.lastNameLayout, "field 'lastNameLayout'", TextInputLayout.class);
    target.residentialAddressLayout = Utils.findRequiredViewAsType(source, R.id.residentialAddressLayout, "field 'residentialAddressLayout'", TextInputLayout.class);
    target.workingAddressLayout = Utils.findRequiredViewAsType(source, R.id.workingAddressLayout, "field 'workingAddressLayout'", TextInputLayout.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.nameText, "field 'nameText'", TextInputEditText.class);
    target.lastNameText = Utils.findRequiredViewAsType(source, R.id.lastNameText, "field 'lastNameText'", TextInputEditText.class);
    target.residentialAddressText = Utils.findRequiredViewAsType(source, R.id.residentialAddressText, "field 'residentialAddressText'", TextInputEditText.class);
    target.workingAddressText = Utils.findRequiredViewAsType(source, R.id.workingAddressText, "field 'workingAddressText'", TextInputEditText.class);
    target.stateSpinner = Utils.findRequiredViewAsType(source, R.id.stateSpinner, "field 'stateSpinner'", AppCompatSpinner.class);
    target.citySpinner = Utils.findRequiredViewAsType(source, R.id.citySpinner, "field 'citySpinner'", AppCompatSpinner.class);
    target.sameAsAbove = Utils.findRequiredViewAsType(source, R.id.sameAsAbove, "field 'sameAsAbove'", AppCompatCheckBox.class);
    target.aadhaarImage = Utils.findRequiredViewAsType(source, R.id.aadhaarImage, "field 'aadhaarImage'", ImageView.class);
    target.uploadText = Utils.findRequiredViewAsType(source, R.id.uploadText, "field 'uploadText'", TextView.class);
    target.termsAndConditions = Utils.findRequiredViewAsType(source, R.id.termsAndConditions, "field 'termsAndConditions'", AppCompatCheckBox.class);
    target.termsAndConditionsText = Utils.findRequiredViewAsType(source, R.id.termsAndConditionsText, "field 'termsAndConditionsText'", TextView.class);
    // This field reads the id spelled terms_conditions, which is a separate view from
    // termsAndConditionsText above. Renaming either id in the layout must be mirrored here.
    target.termsConditions = Utils.findRequiredViewAsType(source, R.id.terms_conditions, "field 'termsConditions'", TextView.class);
    target.proceed = Utils.findRequiredViewAsType(source, R.id.proceed, "field 'proceed'", AppCompatButton.class);
    target.referralCodeLayout = Utils.findRequiredViewAsType(source, R.id.referralCodeLayout, "field 'referralCodeLayout'", TextInputLayout.class);
    target.referralCodeText = Utils.findRequiredViewAsType(source, R.id.referralCodeText, "field 'referralCodeText'", TextInputEditText.class);
  }

  @Override
  public void unbind() {
    NewRegistrationActivity target = this.target;
    // A second call finds target already null and throws, so unbind may run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields makes any later call take the exception path above.
    this.target = null;

    // Dropping every field lets the views be garbage-collected while the activity object lives on.
    // Code in the activity must not read these fields after unbind.
    target.nameLayout = null;
    target.lastNameLayout = null;
    target.residentialAddressLayout = null;
    target.workingAddressLayout = null;
    target.nameText = null;
    target.lastNameText = null;
    target.residentialAddressText = null;
    target.workingAddressText = null;
    target.stateSpinner = null;
    target.citySpinner = null;
    target.sameAsAbove = null;
    target.aadhaarImage = null;
    target.uploadText = null;
    target.termsAndConditions = null;
    target.termsAndConditionsText = null;
    target.termsConditions = null;
    target.proceed = null;
    target.referralCodeLayout = null;
    target.referralCodeText = null;
  }
}
