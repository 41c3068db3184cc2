/*
 * Shows the user's redeemable point balance and lets them move points out through one of four
 * tabs: Paytm, bank, UPI, or another mobile number. Saved payout details come from the user JSON
 * in preferences and can be added or changed through a shared dialog, which posts them and
 * refreshes the cached user. A transfer takes two server steps: a proceed button opens the OTP
 * panel with a sixty-second resend countdown, then the verify button sends the amount and OTP for
 * the tab whose flag is set. Four boolean flags, one header map, the spinner and the alert dialog
 * are fields shared by every listener and network callback.
 */
package com.valvotia.loyalty.Fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.valvotia.loyalty.Activity.EditProfileActivity;
import com.valvotia.loyalty.Activity.HomeScreenActivity;
import com.valvotia.loyalty.Common.Constants;
import com.valvotia.loyalty.Common.NetworkConnectivity;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.DataService.GetDataService;
import com.valvotia.loyalty.DataService.RetrofitClientInstance;
import com.valvotia.loyalty.Model.ApiRequest;
import com.valvotia.loyalty.Model.ApiResponse;
import com.valvotia.loyalty.Model.BeneficiaryDetail;
import com.valvotia.loyalty.Model.PaytmDetails;
import com.valvotia.loyalty.Model.UserResponse;
import com.valvotia.loyalty.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Everything lives in fields so that listeners, the text watcher and the network callbacks
 * registered in onCreateView can read and change it later. Each tab click sets exactly one of the
 * four flags, and the verify, redeem, restore and refresh paths all branch on them in the same
 * order: Paytm, UPI, bank, mobile.
 */
public class RewardsFragment extends Fragment {
    View view;
    TextView currentPoints;
    TextView txtPaytm, txtMobile, txtTransferTitle, upiText, bankText;
    LinearLayout upi, bank;
    TextView addDetailsPaytm, addDetailBank, addDetailUpi;
    GetDataService service;
    /**
     * Read once from preferences in onCreateView. It goes into the "token" header for the transfer
     * and detail-saving calls only; the OTP request and the resend call send no header map.
     */
    String token;
    /**
     * Parsed from the cached "user_data" JSON when the view is created, and replaced by the
     * server's copy after a detail save succeeds. Tab handlers ask it whether Paytm, bank or UPI
     * details already exist.
     */
    UserResponse user;
    /**
     * The signed-in user's own number, sent to the OTP request and to resend. The recipient typed
     * on the mobile tab lives separately in txtMobileNumber.
     */
    String phoneNumber;
    ConstraintLayout paytmLayout, bankLayout, upiLayout;
    ConstraintLayout otpLayout;
    TextView paytmProceed, bankProceed, upiProceed;
    TextView otpProceed;
    EditText txtOtp;
    EditText txtAmountPaytm, txtAmountBank, txtAmountUpi;
    /**
     * Each network method creates a new spinner and overwrites this field. The callbacks, both
     * handleData overloads, handleRedeemData and onDestroy close whichever spinner is current.
     */
    ProgressDialog progressDialog;
    /**
     * The single message dialog. Both handleData overloads and handleRedeemData toggle it: if one
     * is already showing it is dismissed, otherwise a new one is built and shown.
     */
    AlertDialog alertDialog;
    TextView txtMobileNumber, txtBankName, txtAccountNumber, txtIfsc, txtUpiId, txtName, txtCharge;
    /**
     * One header map for every authenticated request. Each call clears it and puts the content
     * type and the token back in before enqueuing.
     */
    Map<String, String> map;
    /**
     * Taken from the amount fields when a proceed button is pressed, then read by the verify
     * calls. The request therefore carries the amount that was checked before the OTP panel
     * replaced the form.
     */
    String amountPaytm, amountBank, amountUpi;
    String otp;
    /**
     * Copied from the add-detail dialog fields when its button is pressed, then read by
     * callAddDetailApi to build the request body.
     */
    String addMobileNumber, addBankName, addAccountNumber, addIfscCode, addName, addUpiId;
    /**
     * The saved payout details shown on the tabs. They are filled at creation only for a user with
     * both verifications, and refreshed by updateData after a save.
     */
    String mobileNumber, bankName, accountNumber, ifscCode, upiId, name;
    PreferenceHelper preferenceHelper;
    TextView btnVerify;
    /**
     * Null until the first startTimer call; cancelTimer checks for null, and every startTimer call
     * replaces it with a new countdown.
     */
    CountDownTimer cTimer = null;
    TextView txtResend, txtTimer;
    /**
     * The selected tab: paytm, bank, upi, or transfer to another mobile. All four stay false when
     * a pending redeem request stops the screen in onCreateView.
     */
    boolean paytmFlag,bankFlag,upiFlag,mobileFlag;
    /**
     * Reused for the verification popup and for each add-details dialog. handleData(msg, true)
     * dismisses whichever dialog was assigned last.
     */
    Dialog mDialog;
    RelativeLayout chargeLayout,mobileLayout;
    TextView txtMobilePaytm;
    /**
     * The balance used by the amount watcher as its upper bound, parsed from the "total_points"
     * preference. It is separate from the text shown in currentPoints.
     */
    double totalPoints;
    /**
     * alpha is the faded look of a disabled proceed button; removeAlpha restores full opacity when
     * the watcher enables it.
     */
    float alpha = 0.5f, removeAlpha = 1f;

    public RewardsFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the cached user, chooses between filling saved details and showing a verification
     * popup, binds every view, and sets the UPI tab as the start state. It then wires the amount
     * watcher, the tab switches, the proceed and verify buttons, and the three add-detail dialogs.
     * The later flows all start from these listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_rewards, container, false);
        // The preference helper, the Retrofit service and the token must exist before any listener
        // below can fire a request.
        preferenceHelper = new PreferenceHelper(getContext());
        service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        token = preferenceHelper.getString("user_token");
        phoneNumber = preferenceHelper.getString("phone_number");
        currentPoints = view.findViewById(R.id.currentPoints);
        map = new HashMap<>();
        Gson gson = new Gson();
        String json = preferenceHelper.getString("user_data");
        // The anonymous TypeToken subclass captures UserResponse as a reflective Type for Gson to
        // deserialize the cached JSON into.
        Type type = new TypeToken<UserResponse>() {
        }.getType();
        user = gson.fromJson(json, type);
        // Only a user with both checks passed gets the saved Paytm mobile, beneficiary fields and
        // UPI id copied into fields. The other two branches leave those fields null and show a
        // popup, while the rest of the screen is still built beneath it.
        if(user.isCallverification() && user.isAadharVerified()){
            mobileNumber = user.getPaytmDetails().getMobile();
            bankName = user.getBeneficiaryDetail().getBankName();
            accountNumber = user.getBeneficiaryDetail().getAccountNumber();
            ifscCode = user.getBeneficiaryDetail().getIfscNumber();
            name = user.getBeneficiaryDetail().getName();
            upiId = user.getUpiId();
        }else if(Constants.isProfileCompleted(getContext(),user)){
            mDialog = new Dialog(getContext(), R.style.Theme_Transparent);
            mDialog.setContentView(R.layout.reward_popup);
            TextView txtLbl = mDialog.findViewById(R.id.txt_msg);
            txtLbl.setText(getContext().getString(R.string.need_verification));
            TextView ok = mDialog.findViewById(R.id.cancel);
            TextView edit = mDialog.findViewById(R.id.edit);
            // The shared popup layout has an edit button, which this branch hides and the next
            // branch keeps.
            edit.setVisibility(View.GONE);
            ok.setText("OK");
            // The animation style is written into the window attributes before show so that it
            // applies when the dialog opens.
            mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            mDialog.show();
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // Selecting the home item on the activity's bottom navigation moves the user
                    // off this screen, so an unverified user cannot stay on the rewards tab.
                    HomeScreenActivity.bottomNavigationView.setSelectedItemId(R.id.home);
                }
            });
        }else{
            // An incomplete profile gets the same popup with the edit button kept. Both buttons
            // leave this screen; edit also opens profile editing.
            mDialog = new Dialog(getContext(), R.style.Theme_Transparent);
            mDialog.setContentView(R.layout.reward_popup);
            TextView txtLbl = mDialog.findViewById(R.id.txt_msg);
            txtLbl.setText(getContext().getString(R.string.need_verification));
            TextView ok = mDialog.findViewById(R.id.cancel);
            TextView edit = mDialog.findViewById(R.id.edit);
            mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            mDialog.show();
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    HomeScreenActivity.bottomNavigationView.setSelectedItemId(R.id.home);
                }
            });
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    HomeScreenActivity.bottomNavigationView.setSelectedItemId(R.id.home);
                    // The "page" extra set to true is passed to the profile editor, which slides
                    // up over the home screen selected just before.
                    Intent intent = new Intent(getContext(), EditProfileActivity.class);
                    intent.putExtra("page",true);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                }
            });

        }
        // Parsed with Double so a fractional balance in the preference still works as a bound. For
        // example, "250.5" lets the Paytm field accept 250 but not 251.
        totalPoints = Double.parseDouble(preferenceHelper.getString("total_points"));
        // The number on screen comes from the user object, not from totalPoints. A missing value
        // shows "0" so the label never stays blank.
        if (user.getTotalReedemablePoint() != null) {
            currentPoints.setText(user.getTotalReedemablePoint());
        }else{
            currentPoints.setText("0");
        }
        txtPaytm = view.findViewById(R.id.paytm);
        bank = view.findViewById(R.id.bank);
        txtMobile = view.findViewById(R.id.mobile);
        txtTransferTitle = view.findViewById(R.id.txt_transfer_paytm);
        upi = view.findViewById(R.id.upi);
        addDetailsPaytm = view.findViewById(R.id.add_detail_paytm);
        addDetailBank = view.findViewById(R.id.add_detail_bank);
        addDetailUpi = view.findViewById(R.id.add_detail_upi);
        paytmLayout = view.findViewById(R.id.paytm_layout);
        bankLayout = view.findViewById(R.id.bank_layout);
        upiLayout = view.findViewById(R.id.upi_layout);
        otpLayout = view.findViewById(R.id.otp_layout);
        paytmProceed = view.findViewById(R.id.btn_proceed_paytm);
        bankProceed = view.findViewById(R.id.btn_proceed_bank);
        upiProceed = view.findViewById(R.id.btn_proceed_upi);
        otpProceed = view.findViewById(R.id.btn_verify);
        txtMobileNumber = view.findViewById(R.id.mobile_number);
        txtAmountPaytm = view.findViewById(R.id.amount);
        txtBankName = view.findViewById(R.id.bank_name);
        txtAccountNumber = view.findViewById(R.id.account_number);
        txtIfsc = view.findViewById(R.id.ifsc_code);
        txtName = view.findViewById(R.id.name);
        txtAmountBank = view.findViewById(R.id.amount_bank);
        txtUpiId = view.findViewById(R.id.upi_id);
        txtAmountUpi = view.findViewById(R.id.amount_upi);
        txtResend = view.findViewById(R.id.resend);
        txtTimer = view.findViewById(R.id.timer);
        txtOtp = view.findViewById(R.id.otp);
        upiText = view.findViewById(R.id.upiText);
        bankText = view.findViewById(R.id.bankText);
        txtCharge = view.findViewById(R.id.txt_charge);
        chargeLayout = view.findViewById(R.id.charge_layout);
        mobileLayout = view.findViewById(R.id.mobile_layout);
        txtMobilePaytm = view.findViewById(R.id.mobile_number_paytm);
        btnVerify = view.findViewById(R.id.btn_verify);

        // Start state: UPI is the selected tab, showing its form and its flat "Rs. 1" charge text,
        // with the bank and OTP panels hidden. All three proceed buttons start disabled and faded
        // until the watcher approves an amount.
        bankLayout.setVisibility(View.GONE);
        upiLayout.setVisibility(View.VISIBLE);
        otpLayout.setVisibility(View.GONE);
        chargeLayout.setVisibility(View.VISIBLE);
        paytmProceed.setEnabled(false);
        paytmProceed.setAlpha(alpha);
        bankProceed.setEnabled(false);
        bankProceed.setAlpha(alpha);
        upiProceed.setEnabled(false);
        upiProceed.setAlpha(alpha);
        // charge_text is a format string whose placeholder takes the tab's charge: "Rs. 1" for
        // UPI, "1.5%" for Paytm and "1%" for bank.
        txtCharge.setText(getContext().getString(R.string.charge_text, "Rs. 1"));
        // The selected tab takes the rounded_rect_otp background with gray text. The others get
        // reward_btn_bg with colorPrimaryDark, and every tab click repeats this swap.
        upi.setBackgroundResource(R.drawable.rounded_rect_otp);
        upiText.setTextColor(getContext().getColor(R.color.gray));

        // One watcher serves all three amount fields. It enables a proceed button only for a
        // non-empty amount that is within the balance, at least MINIMUM_TRANSFER_POINTS, and at
        // most MAXIMUM_TRANSFER_POINTS; any other amount disables and fades it.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The Editable passed in is matched against each field's current text by hash code
                // to find which of the three fields changed, and therefore which button to update.
                if (txtAmountPaytm.getText().hashCode() == editable.hashCode()) {
                    if(!txtAmountPaytm.getText().toString().isEmpty()){
                        // The Paytm amount (also used by the mobile tab) is parsed as a double.
                        // The bank and UPI amounts below are parsed as int.
                        double point = Double.parseDouble(txtAmountPaytm.getText().toString());
                        // Only going over the balance shows an alert; amounts outside the min and
                        // max limits just leave the button disabled. With totalPoints 500, typing
                        // 600 shows the insufficient balance message, while 300 passes to the
                        // limit checks.
                        if (point > totalPoints) {
                            handleData(getString(R.string.insufficient_balance));
                            paytmProceed.setEnabled(false);
                            paytmProceed.setAlpha(alpha);
                        } else {
                            if (point < Constants.MINIMUM_TRANSFER_POINTS) {
                                paytmProceed.setEnabled(false);
                                paytmProceed.setAlpha(alpha);
                            } else {
                                if (point > Constants.MAXIMUM_TRANSFER_POINTS) {
                                    paytmProceed.setEnabled(false);
                                    paytmProceed.setAlpha(alpha);
                                } else {
                                    paytmProceed.setEnabled(true);
                                    paytmProceed.setAlpha(removeAlpha);
                                }
                            }
                        }
                    }else{
                        // Clearing the field, including the setText("") done by tab switches,
                        // turns the button off again.
                        paytmProceed.setEnabled(false);
                        paytmProceed.setAlpha(alpha);
                    }


                } else if (txtAmountBank.getText().hashCode() == editable.hashCode()) {
                    if(!txtAmountBank.getText().toString().isEmpty()){
                        // Same three checks as the Paytm branch. The int is compared against the
                        // double balance by widening, so 250 against 250.5 passes.
                        int point = Integer.parseInt(txtAmountBank.getText().toString());
                        if (point > totalPoints) {
                            handleData(getString(R.string.insufficient_balance));
                            bankProceed.setEnabled(false);
                            bankProceed.setAlpha(alpha);
                        } else {
                            if (point < Constants.MINIMUM_TRANSFER_POINTS) {
                                bankProceed.setEnabled(false);
                                bankProceed.setAlpha(alpha);
                            } else {
                                if (point > Constants.MAXIMUM_TRANSFER_POINTS) {
                                    bankProceed.setEnabled(false);
                                    bankProceed.setAlpha(alpha);
                                } else {
                                    bankProceed.setEnabled(true);
                                    bankProceed.setAlpha(removeAlpha);
                                }
                            }
                        }
                    }else{
                        bankProceed.setEnabled(false);
                        bankProceed.setAlpha(alpha);
                    }


                } else if (txtAmountUpi.getText().hashCode() == editable.hashCode()) {
                    if(!txtAmountUpi.getText().toString().isEmpty()){
                        // Same three checks for the UPI amount field and its proceed button.
                        int point = Integer.parseInt(txtAmountUpi.getText().toString());
                        if (point > totalPoints) {
                            handleData(getString(R.string.insufficient_balance));
                            upiProceed.setEnabled(false);
                            upiProceed.setAlpha(alpha);
                        } else {
                            if (point < Constants.MINIMUM_TRANSFER_POINTS) {
                                upiProceed.setEnabled(false);
                                upiProceed.setAlpha(alpha);
                            } else {
                                if (point > Constants.MAXIMUM_TRANSFER_POINTS) {
                                    upiProceed.setEnabled(false);
                                    upiProceed.setAlpha(alpha);
                                } else {
                                    upiProceed.setEnabled(true);
                                    upiProceed.setAlpha(removeAlpha);
                                }
                            }
                        }
                    }else{
                        upiProceed.setEnabled(false);
                        upiProceed.setAlpha(alpha);
                    }


                }
            }
        };

        // All three fields share the same watcher instance, which tells them apart through the
        // hash code comparison above.
        txtAmountPaytm.addTextChangedListener(textWatcher);
        txtAmountBank.addTextChangedListener(textWatcher);
        txtAmountUpi.addTextChangedListener(textWatcher);

        // A pending redeem request blocks the screen with a non-cancelable alert whose OK sends
        // the user home. In this case the flags stay false and the UPI field is not filled.
        if (user.isPendingRedeemRequest()) {
            // If an alert is already showing, it is closed instead of stacking a second one, and
            // no pending message appears.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            } else {
                alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                        .setTitle(getString(R.string.app_name))
                        .setMessage(getContext().getString(R.string.pending_transaction))
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                HomeScreenActivity.bottomNavigationView.setSelectedItemId(R.id.home);
                            }
                        }).show();
            }
        } else {
            // Matches the start state above: UPI selected, and verify and restore paths will take
            // the UPI branch.
            paytmFlag = false;
            bankFlag = false;
            upiFlag = true;
            mobileFlag = false;
            // The check reads user.getUpiId, but the text comes from the upiId field, which was
            // filled only on the verified path. The field stays disabled either way, since the id
            // can only be changed through the add-details dialog.
            if(user.getUpiId() != null && !user.getUpiId().isEmpty()){
                txtUpiId.setText(upiId);
                addDetailUpi.setText(getContext().getString(R.string.edit_details));
                txtUpiId.setEnabled(false);
            }else{
                addDetailUpi.setText(getContext().getString(R.string.add_details));
                txtUpiId.setText("Not Available");
                txtUpiId.setEnabled(false);
            }

        }
        // Paytm tab: shows the shared paytm layout with its add-details link and the 1.5% charge,
        // and clears the amount so the watcher disables proceed.
        txtPaytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtPaytm.setBackgroundResource(R.drawable.rounded_rect_otp);
                txtPaytm.setTextColor(getContext().getColor(R.color.gray));
                upi.setBackgroundResource(R.drawable.reward_btn_bg);
                upiText.setTextColor(getContext().getColor(R.color.colorPrimaryDark));
                bank.setBackgroundResource(R.drawable.reward_btn_bg);
                bankText.setTextColor(getContext().getColor(R.color.colorPrimaryDark));
                txtMobile.setBackgroundResource(R.drawable.reward_btn_bg);
                txtMobile.setTextColor(getContext().getColor(R.color.colorPrimaryDark));
                paytmLayout.setVisibility(View.VISIBLE);
                bankLayout.setVisibility(View.GONE);
                upiLayout.setVisibility(View.GONE);
                otpLayout.setVisibility(View.GONE);
                addDetailsPaytm.setVisibility(View.VISIBLE);
                chargeLayout.setVisibility(View.VISIBLE);
                txtAmountPaytm.setText("");
                // The amount is cleared before the title and charge text change, so the watcher
                // has already disabled proceed by the time the tab looks ready.
                txtCharge.setText(getContext().getString(R.string.charge_text, "1.5%"));

                txtTransferTitle.setText(getContext().getString(R.string.transfer_to_paytm));

                paytmFlag = true;
                bankFlag = false;
                upiFlag = false;
                mobileFlag = false;
                // With a saved Paytm number, the read-only label shows it and the typing row is
                // hidden. proceed's non-empty check on txtMobileNumber then passes, because the
                // same number is copied in.
                if (user.isPaytmAdded()) {
                    txtMobilePaytm.setText(mobileNumber);
                    txtMobilePaytm.setVisibility(View.VISIBLE);
                    mobileLayout.setVisibility(View.GONE);
                    txtMobileNumber.setText(mobileNumber);
                    txtMobileNumber.setTextColor(getContext().getResources().getColor(R.color.gray));
                    addDetailsPaytm.setText(getContext().getString(R.string.edit_details));
                    txtMobileNumber.setEnabled(false);
                } else {
                    // Without a saved number, proceed sees an empty txtMobileNumber and asks the
                    // user to add details instead of requesting an OTP.
                    addDetailsPaytm.setText(getContext().getString(R.string.add_details));
                    txtMobileNumber.setTextColor(getContext().getResources().getColor(R.color.gray));
                    txtMobileNumber.setEnabled(false);
                    // A number typed on the mobile tab is not a saved Paytm number.
                    txtMobileNumber.setText("");
                    txtMobilePaytm.setText("Not Available");
                }

            }
        });

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is stopped before the request so its onFinish cannot re-enable
                // Resend while the transfer is in flight; a refused OTP enables it again.
                cancelTimer();
                chargeLayout.setVisibility(View.INVISIBLE);
                // The OTP is stored in a field because the redeem and transfer calls read it when
                // building their requests.
                otp = txtOtp.getText().toString();
                // An empty OTP never reaches the server. Calling onFinish on the countdown stopped
                // above hides the timer and turns Resend back on, so the user can ask for a new
                // code.
                if(otp.isEmpty()){
                    handleData(getContext().getString(R.string.valid_otp));
                    cTimer.onFinish();
                }else if (paytmFlag) {
                    callRedeemApi("Paytm");
                } else if (upiFlag) {
                    callRedeemApi("Upi");
                }  else if(bankFlag){
                    callRedeemApi("Bank");
                } else if(mobileFlag){
                    callTranferPointApi();
                }


            }
        });

        txtResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend has no local checks. The timer keeps it disabled until the countdown ends
                // or a path calls onFinish.
                callResendOtpApi();
            }
        });


        // Bank tab: shows the beneficiary form with the 1% charge and clears its amount. The four
        // read-only fields show either the saved details or "Not Available".
        bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtAmountBank.setText("");
                txtPaytm.setBackgroundResource(R.drawable.reward_btn_bg);
                txtPaytm.setTextColor(getContext().getColor(R.color.colorPrimaryDark));
                upi.setBackgroundResource(R.drawable.reward_btn_bg);
                upiText.setTextColor(getContext().getColor(R.color.colorPrimaryDark));
                bank.setBackgroundResource(R.drawable.rounded_rect_otp);
                bankText.setTextColor(getContext().getColor(R.color.gray));
                txtMobile.setBackgroundResource(R.drawable.reward_btn_bg);
                txtMobile.setTextColor(getContext().getColor(R.color.colorPrimaryDark));

                paytmLayout.setVisibility(View.GONE);
                bankLayout.setVisibility(View.VISIBLE);
                upiLayout.setVisibility(View.GONE);
                otpLayout.setVisibility(View.GONE);
                chargeLayout.setVisibility(View.VISIBLE);
                txtCharge.setText(getContext().getString(R.string.charge_text,"1%"));

                paytmFlag = false;
                bankFlag = true;
                upiFlag = false;
                mobileFlag = false;
                // The bank fields are filled from the bankName, name, accountNumber and ifscCode
                // fields set on the verified path or by updateData. The user flag only decides
                // whether they are shown.
                if (user.isBankDetailsAdded()) {
                    txtBankName.setText(bankName);
                    txtName.setText(name);
                    txtAccountNumber.setText(accountNumber);
                    txtIfsc.setText(ifscCode);
                    addDetailBank.setText(getContext().getString(R.string.edit_details));
                    txtBankName.setEnabled(false);
                    txtName.setEnabled(false);
                    txtAccountNumber.setEnabled(false);
                    txtIfsc.setEnabled(false);
                } else {
                    addDetailBank.setText(getContext().getString(R.string.add_details));
                    txtBankName.setText("Not Available");
                    txtName.setText("Not Available");
                    txtAccountNumber.setText("Not Available");
                    txtIfsc.setText("Not Available");
                    txtBankName.setEnabled(false);
                    txtName.setEnabled(false);
                    txtAccountNumber.setEnabled(false);
                    txtIfsc.setEnabled(false);
                }
            }
        });

        // Mobile tab: reuses the paytm layout and its amount field and proceed button, but hides
        // the add-details link and the charge row and makes the recipient number editable.
        txtMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtAmountPaytm.setText("");
                txtPaytm.setBackgroundResource(R.drawable.reward_btn_bg);
                txtPaytm.setTextColor(getContext().getColor(R.color.colorPrimaryDark));
                upi.setBackgroundResource(R.drawable.reward_btn_bg);
                upiText.setTextColor(getContext().getColor(R.color.colorPrimaryDark));
                bank.setBackgroundResource(R.drawable.reward_btn_bg);
                bankText.setTextColor(getContext().getColor(R.color.colorPrimaryDark));
                txtMobile.setBackgroundResource(R.drawable.rounded_rect_otp);
                txtMobile.setTextColor(getContext().getColor(R.color.gray));
                paytmLayout.setVisibility(View.VISIBLE);
                bankLayout.setVisibility(View.GONE);
                upiLayout.setVisibility(View.GONE);
                otpLayout.setVisibility(View.GONE);
                // Hiding the add-details link keeps the Paytm detail dialog out of reach while
                // this layout serves a plain point transfer.
                addDetailsPaytm.setVisibility(View.GONE);
                chargeLayout.setVisibility(View.GONE);

                txtTransferTitle.setText(getContext().getString(R.string.transfered_to_another_mobile));

                paytmFlag = false;
                bankFlag = false;
                upiFlag = false;
                mobileFlag = true;
                txtMobilePaytm.setVisibility(View.GONE);
                mobileLayout.setVisibility(View.VISIBLE);
                // The recipient and amount are cleared so a saved Paytm number or an old amount
                // cannot carry over into a transfer to someone else.
                txtMobileNumber.setText("");
                txtAmountPaytm.setText("");
                // The stored int is compared with the Configuration night-mode constants. Any
                // other value, such as no stored choice, leaves the flag false and uses the day
                // color.
                int nightMode = preferenceHelper.getInt("night_mode");
                boolean isNightModeEnabled = false;
                switch (nightMode){
                    case Configuration.UI_MODE_NIGHT_YES:
                        isNightModeEnabled = true;
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        isNightModeEnabled = false;
                        break;
                }

                if(isNightModeEnabled) {
                    txtMobileNumber.setTextColor(getContext().getResources().getColor(R.color.white));
                }else{
                    txtMobileNumber.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                }
                // This is the only tab that makes txtMobileNumber editable. Every other path that
                // touches it sets it disabled.
                txtMobileNumber.setEnabled(true);
            }
        });

        // UPI tab: restores the start state set in onCreateView, with the Rs. 1 charge and the UPI
        // id, or "Not Available" when none is saved.
        upi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtAmountUpi.setText("");
                txtPaytm.setBackgroundResource(R.drawable.reward_btn_bg);
                txtPaytm.setTextColor(getContext().getColor(R.color.colorPrimaryDark));
                upi.setBackgroundResource(R.drawable.rounded_rect_otp);
                upiText.setTextColor(getContext().getColor(R.color.gray));
                bank.setBackgroundResource(R.drawable.reward_btn_bg);
                bankText.setTextColor(getContext().getColor(R.color.colorPrimaryDark));
                txtMobile.setBackgroundResource(R.drawable.reward_btn_bg);
                txtMobile.setTextColor(getContext().getColor(R.color.colorPrimaryDark));
                paytmLayout.setVisibility(View.GONE);
                bankLayout.setVisibility(View.GONE);
                upiLayout.setVisibility(View.VISIBLE);
                otpLayout.setVisibility(View.GONE);
                chargeLayout.setVisibility(View.VISIBLE);
                txtCharge.setText(getContext().getString(R.string.charge_text, "Rs. 1"));

                paytmFlag = false;
                bankFlag = false;
                upiFlag = true;
                mobileFlag = false;
                if(user.getUpiId() != null && !user.getUpiId().isEmpty()){
                    txtUpiId.setText(upiId);
                    addDetailUpi.setText(getContext().getString(R.string.edit_details));
                    txtUpiId.setEnabled(false);
                }else{
                    addDetailUpi.setText(getContext().getString(R.string.add_details));
                    txtUpiId.setText("Not Available");
                    txtUpiId.setEnabled(false);
                }


            }
        });

        // Shared by the Paytm and mobile tabs, since both use this layout. It needs a non-empty
        // txtMobileNumber and amount, then asks the server for the OTP step through
        // callAddUserApi.
        paytmProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean flag = false;
                amountPaytm = txtAmountPaytm.getText().toString();
                // On the mobile tab this is the typed recipient. On the Paytm tab it is the saved
                // number copied in by the tab handler.
                if (txtMobileNumber.getText().toString() != null && !txtMobileNumber.getText().toString().isEmpty()) {
                    flag = true;
                } else {
                    handleData(getContext().getString(R.string.add_details));
                }
                // An empty amount cancels the request even when the number passed, and the error
                // is shown on the field itself. The watcher normally keeps proceed disabled in
                // that case anyway.
                if (amountPaytm == null || amountPaytm.isEmpty()) {
                    txtAmountPaytm.setError("Enter Amount");
                    flag = false;
                }
                if (flag) {
                    callAddUserApi();
                }
            }
        });

        // Checks the bank details and amount, then starts the OTP step for a bank redeem.
        bankProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean flag = false;
                amountBank = txtAmountBank.getText().toString();
                // The bank flow uses the bank name field as its proof that details are filled in.
                // The UPI flow uses the UPI id field. The "Not Available" placeholder shown without
                // saved details does not count.
                if (txtBankName.getText().toString() != null && !txtBankName.getText().toString().isEmpty()
                        && !txtBankName.getText().toString().equals("Not Available")) {
                    flag = true;
                } else {
                    handleData(getContext().getString(R.string.add_details));
                }
                // Same amount rule as the Paytm button: an empty amount blocks the request
                // whatever the detail check found.
                if (amountBank == null || amountBank.isEmpty()) {
                    txtAmountBank.setError("Enter Amount");
                    flag = false;
                }
                if (flag) {
                    callAddUserApi();
                }
            }
        });

        // The UPI id field must hold a real id rather than the placeholder, and the amount must be
        // present, before the OTP step starts.
        upiProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean flag = false;
                amountUpi = txtAmountUpi.getText().toString();
                if (txtUpiId.getText().toString() != null && !txtUpiId.getText().toString().isEmpty()
                        && !txtUpiId.getText().toString().equals("Not Available")) {
                    flag = true;
                } else {
                    handleData(getContext().getString(R.string.add_details));
                }
                if (amountUpi == null || amountUpi.isEmpty()) {
                    txtAmountUpi.setError("Enter Amount");
                    flag = false;
                }
                if (flag) {
                    callAddUserApi();
                }
            }
        });
        // Opens the shared beneficiary layout with only its Paytm form visible, prefilled with the
        // saved number when one exists. Unlike the bank and UPI dialogs, it is not set
        // non-cancelable.
        addDetailsPaytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog = new Dialog(getContext(), R.style.Theme_Transparent);
                mDialog.setContentView(R.layout.activity_add_beneficiary);
                TextView txtLbl = mDialog.findViewById(R.id.txt_title);
                txtLbl.setText(getContext().getString(R.string.add_paytm_details));
                EditText txtMob = mDialog.findViewById(R.id.mobile_no);
                if (user.isPaytmAdded()) {
                    txtMob.setText(user.getPaytmDetails().getMobile());
                }
                Button proceed = mDialog.findViewById(R.id.btn_paytm_details);
                proceed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean flag = false;
                        addMobileNumber = txtMob.getText().toString();
                        // Only emptiness is checked; the number's format is left to the server.
                        if (addMobileNumber == null || addMobileNumber.isEmpty()) {
                            txtMob.setError("Enter Mobile Number");
                        } else {
                            flag = true;
                        }

                        if (flag) {
                            // The dialog stays open during the request. handleData dismisses it
                            // only when the save succeeds and the user taps OK.
                            callAddDetailApi("paytm");
                        }
                    }
                });

                ImageView close = mDialog.findViewById(R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });
                // One layout holds three forms; each add-details dialog shows one form and hides
                // the other two.
                ConstraintLayout paytmForm = mDialog.findViewById(R.id.paytm_layout);
                ConstraintLayout beneficiaryForm = mDialog.findViewById(R.id.beneficiary_layout);
                ConstraintLayout upiForm = mDialog.findViewById(R.id.upi_layout);
                paytmForm.setVisibility(View.VISIBLE);
                beneficiaryForm.setVisibility(View.GONE);
                upiForm.setVisibility(View.GONE);
                mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                mDialog.show();
            }
        });

        // Opens the beneficiary form, prefilled from the cached user when bank details exist, and
        // blocks back-button dismissal so only close or a successful save ends it.
        addDetailBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog = new Dialog(getContext(), R.style.Theme_Transparent);
                mDialog.setContentView(R.layout.activity_add_beneficiary);
                mDialog.setCancelable(false);
                TextView txtLbl = mDialog.findViewById(R.id.txt_title);
                txtLbl.setText(getContext().getString(R.string.add_beneficiary_details));
                EditText bankNameNew = mDialog.findViewById(R.id.bank_name);
                EditText name = mDialog.findViewById(R.id.name);
                EditText accountNumberNew = mDialog.findViewById(R.id.account_number_bank_transfer);
                EditText ifscCode = mDialog.findViewById(R.id.ifsc_bank_transfer);

                if (user.isBankDetailsAdded()) {
                    bankNameNew.setText(user.getBeneficiaryDetail().getBankName());
                    name.setText(user.getBeneficiaryDetail().getName());
                    accountNumberNew.setText(user.getBeneficiaryDetail().getAccountNumber());
                    ifscCode.setText(user.getBeneficiaryDetail().getIfscNumber());
                }

                Button proceed = mDialog.findViewById(R.id.btn_bank_details);
                proceed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean flag = false;
                        addBankName = bankNameNew.getText().toString();
                        addName = name.getText().toString();
                        addAccountNumber = accountNumberNew.getText().toString();
                        addIfscCode = ifscCode.getText().toString();
                        // The flag starts true only for a filled bank name, and every later empty
                        // field sets it false again. Each check runs on its own, so all empty
                        // fields show their errors at once.
                        if (addBankName == null || addBankName.isEmpty()) {
                            bankNameNew.setError("Enter Bank Name");
                        } else {
                            flag = true;
                        }
                        if (addName == null || addName.isEmpty()) {
                            name.setError("Enter Name");
                            flag = false;
                        }
                        if (addAccountNumber == null || addAccountNumber.isEmpty()) {
                            accountNumberNew.setError("Enter Account Number");
                            flag = false;
                        }
                        if (addIfscCode == null || addIfscCode.isEmpty()) {
                            ifscCode.setError("Enter IFSC Code");
                            flag = false;
                        }

                        if (flag) {
                            // The request is sent only when all four fields are non-empty, using
                            // the values just stored in the add* fields.
                            callAddDetailApi("bank");
                        }
                    }
                });
                ImageView close = mDialog.findViewById(R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });
                ConstraintLayout paytmForm = mDialog.findViewById(R.id.paytm_layout);
                ConstraintLayout beneficiaryForm = mDialog.findViewById(R.id.beneficiary_layout);
                ConstraintLayout upiForm = mDialog.findViewById(R.id.upi_layout);
                paytmForm.setVisibility(View.GONE);
                beneficiaryForm.setVisibility(View.VISIBLE);
                upiForm.setVisibility(View.GONE);
                mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                mDialog.show();
            }
        });

        // UPI form of the shared dialog, prefilled with any saved id and non-cancelable like the
        // bank one.
        addDetailUpi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog = new Dialog(getContext(), R.style.Theme_Transparent);
                mDialog.setContentView(R.layout.activity_add_beneficiary);
                mDialog.setCancelable(false);
                TextView txtLbl = mDialog.findViewById(R.id.txt_title);
                txtLbl.setText(getContext().getString(R.string.add_upi_details));
                EditText txtUPI = mDialog.findViewById(R.id.upi_id);
                if (user.getUpiId()!=null && !user.getUpiId().isEmpty()) {
                    txtUPI.setText(user.getUpiId());
                }

                Button proceed = mDialog.findViewById(R.id.btn_upi_details);
                proceed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean flag = false;
                        // The id is stored in addUpiId, the field callAddDetailApi reads for the
                        // "upi" type.
                        addUpiId = txtUPI.getText().toString();
                        if (addUpiId == null || addUpiId.isEmpty()) {
                            txtUPI.setError("Enter UPI ID");
                        } else {
                            flag = true;
                        }

                        if (flag) {
                            callAddDetailApi("upi");
                        }
                    }
                });
                ImageView close = mDialog.findViewById(R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });
                ConstraintLayout paytmForm = mDialog.findViewById(R.id.paytm_layout);
                ConstraintLayout beneficiaryForm = mDialog.findViewById(R.id.beneficiary_layout);
                ConstraintLayout upiForm = mDialog.findViewById(R.id.upi_layout);
                paytmForm.setVisibility(View.GONE);
                beneficiaryForm.setVisibility(View.GONE);
                upiForm.setVisibility(View.VISIBLE);
                mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                mDialog.show();
            }
        });

        // Returned after all listeners are set, so every control above is live once the fragment
        // shows.
        return view;
    }

    /**
     * Mobile-tab transfer: sends the recipient from txtMobileNumber, the amount captured as
     * amountPaytm and the OTP, with the token header. Success and failure both end in
     * handleRedeemData, which leaves the screen or returns to the form.
     */
    private void callTranferPointApi() {
        if (NetworkConnectivity.isNetworkAvailable(getContext())) {
            // The spinner is shown before it gets its content view. If the window token is
            // invalid, the error is logged and the call still proceeds.
            progressDialog = new ProgressDialog(getContext());
            try {
                progressDialog.show();
            }catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty","Error progress dialog");
            }
            progressDialog.setCancelable(false);
            // The transparent background lets the progressbar_dialog layout appear without the
            // default dialog frame.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setMobileNumber(txtMobileNumber.getText().toString());
            // This flow sends the amount through setPoint, while callRedeemApi uses setPoints.
            apiRequest.setPoint(amountPaytm);
            apiRequest.setOtp(otp);

            // Clearing first stops headers from a previous request from carrying over.
            if (!map.isEmpty()) {
                map.clear();
            }
            map.put("Content-Type", "application/json");
            map.put("token", token);

            Call<ApiResponse> call = service.transferPoints(map, apiRequest);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Code 1 is success: handleRedeemData with true sends the user home.
                        if (response.body().getCode() == 1) {
                            handleRedeemData("Points Transferred successfully.", true);
                        } else if (response.body().getCode() == -2) {
                            handleData(response.body().getMessage(), false);
                            cTimer.onFinish();
                        } else {
                            handleRedeemData(response.body().getMessage(), false);
                        }

                    } else {
                        // For an HTTP error, a server message is shown when a body with a
                        // non-empty message is present; otherwise the generic API error is shown.
                        if(response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                            handleRedeemData(response.body().getMessage(), false);
                        }else {
                            handleRedeemData(getString(R.string.api_error), false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    handleRedeemData(getString(R.string.api_error), false);
                }
            });

        } else {
            // With no network, handleRedeemData with false still runs, so the current tab's form
            // comes back in place of the OTP panel.
            handleRedeemData(getString(R.string.internet_error), false);
        }
    }


    /**
     * True only when both READ_SMS and RECEIVE_SMS are granted; either one missing returns false.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_SMS);
        int result1 = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECEIVE_SMS);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Final message of a transfer attempt. With true, OK records "reward_flag" as true and goes
     * home. With false, OK hides the OTP panel and shows the current tab's form again with a
     * cleared amount and a disabled proceed button.
     */
    private void handleRedeemData(String msg, boolean flag) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The same toggle as handleData: an alert already showing is dismissed, and in that case
        // no result message is shown.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
            alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (flag) {
                                alertDialog.dismiss();
                                preferenceHelper.setBoolean("reward_flag",true);
                                HomeScreenActivity.bottomNavigationView.setSelectedItemId(R.id.home);
                            } else {
                                alertDialog.dismiss();
                                otpLayout.setVisibility(View.GONE);
                                // The Paytm branch shows the saved-number label again. The mobile
                                // branch below shows the typing row and also clears the recipient.
                                if(paytmFlag){
                                    paytmLayout.setVisibility(View.VISIBLE);
                                    txtMobilePaytm.setVisibility(View.VISIBLE);
                                    mobileLayout.setVisibility(View.GONE);
                                    txtAmountPaytm.setText("");
                                    paytmProceed.setEnabled(false);
                                    paytmProceed.setAlpha(alpha);
                                }else if(upiFlag){
                                    upiLayout.setVisibility(View.VISIBLE);
                                    txtAmountUpi.setText("");
                                    upiProceed.setEnabled(false);
                                    upiProceed.setAlpha(alpha);
                                }else if(bankFlag){
                                    bankLayout.setVisibility(View.VISIBLE);
                                    txtAmountBank.setText("");
                                    bankProceed.setEnabled(false);
                                    bankProceed.setAlpha(alpha);
                                }else if(mobileFlag){
                                    paytmLayout.setVisibility(View.VISIBLE);
                                    txtMobilePaytm.setVisibility(View.GONE);
                                    mobileLayout.setVisibility(View.VISIBLE);
                                    txtAmountPaytm.setText("");
                                    txtMobileNumber.setText("");
                                    paytmProceed.setEnabled(false);
                                    paytmProceed.setAlpha(alpha);
                                }

                            }
                        }
                    }).show();
        }
    }

    /**
     * Asks the server to send the OTP again to the user's own number. A code-1 reply restarts the
     * sixty-second countdown, which disables Resend again.
     */
    private void callResendOtpApi() {
        if (NetworkConnectivity.isNetworkAvailable(getContext())) {
            progressDialog = new ProgressDialog(getContext());
            try {
                progressDialog.show();
            }catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty","Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            ApiRequest apiRequest = new ApiRequest();
            // Only the phone number is sent; this call carries no token header.
            apiRequest.setPhoneNumber(phoneNumber);
            Call<ApiResponse> apiResponseCall = service.resendOtpResponse(apiRequest);
            apiResponseCall.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Any other code keeps Resend in its current state and only shows the
                        // server's message.
                        if (response.body().getCode() == 1) {
                            startTimer();
                        } else {
                            handleData(response.body().getMessage());
                        }

                    } else {
                        if(response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                            handleData(response.body().getMessage());
                        }else {
                            handleData(getString(R.string.api_error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    handleData(getString(R.string.api_error));
                }
            });

        } else {
            handleData(getString(R.string.internet_error));
        }
    }


    /**
     * Account redeem for Paytm, UPI or bank: transferType names the channel, the amount comes from
     * the matching captured field, and the OTP and token go with it. Results are handled like the
     * mobile transfer.
     */
    private void callRedeemApi(String transferType) {
        if (NetworkConnectivity.isNetworkAvailable(getContext())) {
            progressDialog = new ProgressDialog(getContext());
            try {
                progressDialog.show();
            }catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty","Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setTransfertype(transferType);
            // The amount is picked by flag, not by transferType, so the two must agree. Both come
            // from the same flag in the verify handler.
            if(paytmFlag) {
                apiRequest.setPoints(amountPaytm);
            }else if(upiFlag){
                apiRequest.setPoints(amountUpi);
            }else if(bankFlag){
                apiRequest.setPoints(amountBank);
            }
            apiRequest.setOtp(otp);

            if (!map.isEmpty()) {
                map.clear();
            }
            map.put("Content-Type", "application/json");
            map.put("token", token);

            // Same header map as the other token calls, sent to the account transfer endpoint
            // instead of the point transfer one.
            Call<ApiResponse> call = service.transferPointsToAccount(map, apiRequest);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Code 1 shows the transfer_point_msg string and, on OK, goes home through
                        // handleRedeemData.
                        if (response.body().getCode() == 1) {
                            handleRedeemData(getContext().getString(R.string.transfer_point_msg), true);
                        } else if (response.body().getCode() == -2) {
                            handleData(response.body().getMessage(), false);
                            cTimer.onFinish();
                        } else {
                            handleRedeemData(response.body().getMessage(), false);
                        }

                    } else {
                        // An HTTP error always shows the generic message here; unlike the mobile
                        // transfer, no body message is read.
                        handleRedeemData(getString(R.string.api_error), false);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    handleRedeemData(getString(R.string.api_error), false);
                }
            });

        } else {
            handleRedeemData(getString(R.string.internet_error), false);
        }
    }

    /**
     * Saves Paytm, bank or UPI details from the add* fields, picked by accountType without regard
     * to case. On success the returned user replaces both the cached JSON and the field, so later
     * tab clicks see the new details.
     */
    private void callAddDetailApi(String accountType) {
        if (NetworkConnectivity.isNetworkAvailable(getContext())) {
            // This spinner alone is built with the alert dialog style; it is set up the same way
            // as the others.
            progressDialog = new ProgressDialog(getContext(), R.style.AppCompatAlertDialogStyle);
            try {
                progressDialog.show();
            }catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty","Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);

            if (!map.isEmpty()) {
                map.clear();
            }
            map.put("Content-Type", "application/json");
            map.put("token", token);
            ApiRequest apiRequest = new ApiRequest();
            // Only the matching part of the body is set, so a save changes one kind of detail. An
            // unknown type would send just the user type.
            if (accountType.equalsIgnoreCase("paytm")) {
                apiRequest.setPaytmDetails(new PaytmDetails(addMobileNumber));
            } else if (accountType.equalsIgnoreCase("bank")) {
                apiRequest.setBeneficiaryDetail(new BeneficiaryDetail(addName, addAccountNumber, addIfscCode, addBankName));
            } else if (accountType.equalsIgnoreCase("upi")) {
                apiRequest.setUpiId(addUpiId);
            }
            // Every detail save and OTP request sends the fixed user type "electrician".
            apiRequest.setUserType("electrician");
            Call<ApiResponse> call = service.addRewardDetail(map, apiRequest);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The preference is written before the message shows, so the cached
                        // "user_data" already holds the new details even if the user never taps
                        // OK.
                        if (response.body().getCode() == 1) {
                            Gson gson = new Gson();
                            String json = gson.toJson(response.body().getUserData());
                            preferenceHelper.setString("user_data", json);
                            user = response.body().getUserData();
                            // Passing true makes OK close the detail dialog and call updateData;
                            // failures keep the dialog open for another try.
                            handleData(response.body().getMessage(), true);
                        } else {
                            handleData(response.body().getMessage(), false);
                        }
                    } else {
                        handleData(getString(R.string.api_error), false);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    handleData(getString(R.string.api_error), false);
                }
            });
        } else {
            handleData(getString(R.string.internet_error), false);
        }
    }

    /**
     * Message dialog whose OK, when flag is true, also closes mDialog and refreshes the visible
     * tab through updateData. It is used after detail saves, where mDialog is the add-details
     * dialog.
     */
    private void handleData(String msg, boolean flag) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // If an alert is already open, this call only closes it; the new message is not shown.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
            alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(getString(R.string.app_name))
                    .setCancelable(false)
                    .setMessage(msg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (flag) {
                                alertDialog.dismiss();
                                mDialog.dismiss();
                                updateData();
                            } else {
                                alertDialog.dismiss();
                            }
                        }
                    }).show();
        }
    }

    /**
     * Plain message with an OK that only closes it. Used for validation, OTP-request and resend
     * results, which change nothing else on screen.
     */
    private void handleData(String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
            alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            alertDialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Refreshes the selected tab from the user object a detail save just replaced. It copies the
     * new details into the display fields, clears the amount, and disables proceed until a new
     * amount is typed.
     */
    private void updateData() {
        // Only the tab whose flag is set is refreshed, so each tab shows the details saved while
        // it was selected.
        if (paytmFlag) {
            mobileNumber = user.getPaytmDetails().getMobile();
            txtMobilePaytm.setVisibility(View.VISIBLE);
            mobileLayout.setVisibility(View.GONE);
            txtMobilePaytm.setText(mobileNumber);
            txtMobileNumber.setText(mobileNumber);
            txtAmountPaytm.setText("");
            addDetailsPaytm.setText(getContext().getString(R.string.edit_details));
            paytmProceed.setEnabled(false);
            paytmProceed.setAlpha(alpha);
        } else if (upiFlag) {
            upiId = user.getUpiId();
            txtUpiId.setText(upiId);
            txtAmountUpi.setText("");
            addDetailUpi.setText(getContext().getString(R.string.edit_details));
            upiProceed.setEnabled(false);
            upiProceed.setAlpha(alpha);
        } else if (bankFlag) {
            bankName = user.getBeneficiaryDetail().getBankName();
            accountNumber = user.getBeneficiaryDetail().getAccountNumber();
            ifscCode = user.getBeneficiaryDetail().getIfscNumber();
            name = user.getBeneficiaryDetail().getName();
            txtBankName.setText(bankName);
            txtName.setText(name);
            txtAccountNumber.setText(accountNumber);
            txtIfsc.setText(ifscCode);
            addDetailBank.setText(getContext().getString(R.string.edit_details));
            txtAmountBank.setText("");
            bankProceed.setEnabled(false);
            bankProceed.setAlpha(alpha);
        }else if(mobileFlag){
            txtMobilePaytm.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.VISIBLE);
            txtMobileNumber.setText("");
            txtAmountPaytm.setText("");
            paytmProceed.setEnabled(false);
            paytmProceed.setAlpha(alpha);
        }
        // The returned user may now carry a pending redeem request. In that case an alert sends
        // the user home as onCreateView does, unless another alert is open, which is closed
        // instead.
        if (user.isPendingRedeemRequest()) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            } else {
                alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                        .setTitle(getString(R.string.app_name))
                        .setCancelable(false)
                        .setMessage(getContext().getString(R.string.pending_transaction))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                HomeScreenActivity.bottomNavigationView.setSelectedItemId(R.id.home);
                            }
                        }).show();
            }
        }
    }

    /**
     * First step of every transfer: posts the user's own number and user type. A code-1 reply
     * clears and focuses the OTP field, hides the current tab's form, shows the OTP panel and
     * starts the countdown.
     */
    private void callAddUserApi() {
        if (NetworkConnectivity.isNetworkAvailable(getContext())) {
            progressDialog = new ProgressDialog(getContext());
            try {
                progressDialog.show();
            }catch (WindowManager.BadTokenException e) {
                Log.e("GM Loyalty","Error progressdialog");
            }
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressbar_dialog);
            ApiRequest request = new ApiRequest();
            request.setPhoneNumber(phoneNumber);
            request.setUserType("electrician");

            Call<ApiResponse> call = service.getAddUserResponse(request);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // A fragment left before the answer has no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Other codes and HTTP errors leave the form in place and only show a
                        // message.
                        if (response.body().getCode() == 1) {
                            txtOtp.setText("");
                            txtOtp.requestFocus();
                            // The flags choose which form to hide; the mobile tab hides the paytm
                            // layout because it shares it.
                            if(paytmFlag) {
                                paytmLayout.setVisibility(View.GONE);
                                otpLayout.setVisibility(View.VISIBLE);
                            }else if(upiFlag){
                                upiLayout.setVisibility(View.GONE);
                                otpLayout.setVisibility(View.VISIBLE);
                            }else if(bankFlag){
                                bankLayout.setVisibility(View.GONE);
                                otpLayout.setVisibility(View.VISIBLE);
                            }else if (mobileFlag){
                                paytmLayout.setVisibility(View.GONE);
                                otpLayout.setVisibility(View.VISIBLE);
                            }
                            // The countdown starts only after the panel is shown, so Resend is
                            // disabled from the moment the OTP step appears.
                            startTimer();
                        } else {
                            handleData(response.body().getMessage());
                        }
                    } else {
                        handleData(getString(R.string.api_error));
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    handleData(getString(R.string.api_error));
                }
            });
        } else {
            handleData(getString(R.string.internet_error));
        }
    }

    /**
     * Shows the timer and disables Resend, drawn in gray, for sixty seconds. When the count ends,
     * onFinish hides the timer and enables Resend in red. Other paths call onFinish directly to
     * end the wait early.
     */
    void startTimer() {

        txtTimer.setVisibility(View.VISIBLE);
        txtResend.setEnabled(false);
        txtResend.setText(Html.fromHtml("If you don't receive a code! <font color='gray'>" + "Resend" + "</font>"));
        // Sixty thousand milliseconds with a one-second tick gives about sixty updates. A new
        // timer replaces the field without cancelling any earlier one.
        cTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Milliseconds are cut to whole seconds: 42,300 ms left gives 42 and shows
                // "00:42".
                int seconds = (int) (millisUntilFinished / 1000);
                txtTimer.setText("00:" + seconds);
            }

            // Restores Resend: hides the timer and enables the link in red, whether the countdown
            // ran out or a caller invoked it directly.
            public void onFinish() {
                txtTimer.setVisibility(View.INVISIBLE);
                txtResend.setEnabled(true);
                txtResend.setText(Html.fromHtml("If you don't receive a code! <font color='red'>" + "Resend" + "</font>"));
            }
        };
        cTimer.start();
    }

    /**
     * Safe to call before any timer exists, since cTimer starts null; it stops ticks and the
     * automatic onFinish.
     */
    void cancelTimer() {
        if (cTimer != null) {
            cTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // The timer is stopped here so ticks do not keep writing to the views of a destroyed
        // fragment, and a spinner still open for a pending request is closed.
        cancelTimer();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
