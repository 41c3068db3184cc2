/*
 * Binds the single scratchCardImage field of an
 * UpcomingScratchCardsAdapter.UpcomingScratchCardViewHolder by id and releases it again. unbind()
 * nulls that reference and throws if called a second time.
 */
package com.valvotia.loyalty.Adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvotia.loyalty.R;

public class UpcomingScratchCardsAdapter$UpcomingScratchCardViewHolder_ViewBinding implements Unbinder {
    private UpcomingScratchCardsAdapter.UpcomingScratchCardViewHolder target;

    public UpcomingScratchCardsAdapter$UpcomingScratchCardViewHolder_ViewBinding(UpcomingScratchCardsAdapter.UpcomingScratchCardViewHolder target, View source) {
        this.target = target;

        // Fails when the row has no scratchCardImage view or that view is not an ImageView.
        target.scratchCardImage = Utils.findRequiredViewAsType(source, R.id.scratchCardImage, "field 'scratchCardImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UpcomingScratchCardsAdapter.UpcomingScratchCardViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.scratchCardImage = null;
    }
}
