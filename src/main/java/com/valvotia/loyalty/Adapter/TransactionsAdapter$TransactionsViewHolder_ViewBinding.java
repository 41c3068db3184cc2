/*
 * Binds each view field of a TransactionsAdapter.TransactionsViewHolder to its view in the row
 * layout, then clears those fields again. The constructor looks up eleven views by id inside the
 * source view and assigns each to the matching package-visible holder field. It stops at the first
 * id that is absent or whose view is not of the requested class. unbind() nulls the same eleven
 * fields and may run only once per binding.
 */
package com.valvotia.loyalty.Adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvotia.loyalty.R;

public class TransactionsAdapter$TransactionsViewHolder_ViewBinding implements Unbinder {
    /**
     * Held until unbind(); null afterwards marks this binding as already cleared.
     */
    private TransactionsAdapter.TransactionsViewHolder target;

    public TransactionsAdapter$TransactionsViewHolder_ViewBinding(TransactionsAdapter.TransactionsViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing or the view has another class, and
        // the quoted field description names the culprit in that failure.
        target.transactionDate = Utils.findRequiredViewAsType(source, R.id.transactionDate, "field 'transactionDate'", TextView.class);
        target.transactionDateTitle = Utils.findRequiredViewAsType(source, R.id.transactionDateTitle, "field 'transactionDateTitle'", TextView.class);
        target.productCode = Utils.findRequiredViewAsType(source, R.id.productCode, "field 'productCode'", TextView.class);
        target.productCodeTitle = Utils.findRequiredViewAsType(source, R.id.productCodeTitle, "field 'productCodeTitle'", TextView.class);
        target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
        target.statusTitle = Utils.findRequiredViewAsType(source, R.id.statusTitle, "field 'statusTitle'", TextView.class);
        target.productName = Utils.findRequiredViewAsType(source, R.id.productName, "field 'productName'", TextView.class);
        target.productNameTitle = Utils.findRequiredViewAsType(source, R.id.productNameTitle, "field 'productNameTitle'", TextView.class);
        // pointsCard is the only field looked up as a RelativeLayout; every other field is a
        // TextView.
        target.pointsCard = Utils.findRequiredViewAsType(source, R.id.pointsCard, "field 'pointsCard'", RelativeLayout.class);
        target.points = Utils.findRequiredViewAsType(source, R.id.points, "field 'points'", TextView.class);
        target.pointsTitle = Utils.findRequiredViewAsType(source, R.id.pointsTitle, "field 'pointsTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TransactionsAdapter.TransactionsViewHolder target = this.target;
        // A second unbind() throws instead of quietly nulling fields a second time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so any later call hits the guard
        // above.
        this.target = null;

        target.transactionDate = null;
        target.transactionDateTitle = null;
        target.productCode = null;
        target.productCodeTitle = null;
        target.status = null;
        target.statusTitle = null;
        target.productName = null;
        target.productNameTitle = null;
        target.pointsCard = null;
        target.points = null;
        target.pointsTitle = null;
    }
}
