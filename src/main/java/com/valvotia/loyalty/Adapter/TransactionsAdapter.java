/*
 * Shows one of three transaction lists in a RecyclerView, chosen by the type string given to the
 * constructor: "earned_points", "redeem_points" or "transferred_points", compared ignoring case.
 * The constructor picks that type's source list, keeps only earned entries whose status is "1",
 * and caches the resulting size in count, which getItemCount returns. onBindViewHolder branches on
 * the same type to index the right list and relabel the shared row views. addItems appends more
 * filtered earned entries and refreshes. Any other type string leaves count at 0, so no rows
 * appear.
 */
package com.valvotia.loyalty.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvotia.loyalty.Model.GetEarnedPointsResponse;
import com.valvotia.loyalty.Model.GetRedeemPointResponse;
import com.valvotia.loyalty.R;

import java.util.ArrayList;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.TransactionsViewHolder> {

    /**
     * Used only to obtain a LayoutInflater for new rows.
     */
    private Context context;
    /**
     * Source of the earned and transfer lists; read only in the constructor.
     */
    private GetEarnedPointsResponse.EarnedPointData earnedPointData;
    /**
     * The filtered earned rows that onBindViewHolder indexes; created empty for every type so
     * addItems can append to it.
     */
    private ArrayList<GetEarnedPointsResponse.EarnedPoints.EarnPointsList> earnedPointsResponseArrayList;
    /**
     * Fixed at construction; a null value throws in the constructor's first comparison.
     */
    String type;
    /**
     * Cached row count; it must be recomputed whenever a backing list grows, because getItemCount
     * never reads a list.
     */
    int count;
    /**
     * Unfiltered earned list from the response, assigned only for the earned type.
     */
    private ArrayList<GetEarnedPointsResponse.EarnedPoints.EarnPointsList> earnedPoints;
    private ArrayList<GetRedeemPointResponse.RedeemPoints> redeemPointsResponseArrayList;
    /**
     * Assigned only for the transferred type, so it stays null for the other two.
     */
    private ArrayList<GetEarnedPointsResponse.TransferPoints.TransferPointList> transferPointsResponseArrayList;


    public TransactionsAdapter(Context context, GetEarnedPointsResponse.EarnedPointData earnedPointData, String type, ArrayList<GetRedeemPointResponse.RedeemPoints> redeemPointsResponseArrayList) {
        this.context = context;
        this.earnedPointData = earnedPointData;
        this.redeemPointsResponseArrayList = redeemPointsResponseArrayList;
        this.type = type;
        earnedPointsResponseArrayList = new ArrayList<GetEarnedPointsResponse.EarnedPoints.EarnPointsList>();
        if (type.equalsIgnoreCase("earned_points")) {
            earnedPoints= earnedPointData.getEarnedPoints().getEarnPointsListArrayList();
            for (int i=0;i<earnedPoints.size();i++)
            {
                // Status is compared as the string "1". For example, statuses "1", "0", "1" keep
                // two entries, giving count 2. Every entry needs a non-null status.
                if (earnedPoints.get(i).getStatus().equalsIgnoreCase("1"))
                {
                    earnedPointsResponseArrayList.add(earnedPoints.get(i));
                }
            }
            count = earnedPointsResponseArrayList.size();
        }
        else if (type.equalsIgnoreCase("redeem_points")) {
            // The redeem list is displayed as passed, with no filtering, and must be non-null for
            // this type.
            count = redeemPointsResponseArrayList.size();
        }
        else if (type.equalsIgnoreCase("transferred_points")) {
            // Transfers also come out of earnedPointData, so that object is needed for this type
            // as well.
            transferPointsResponseArrayList = earnedPointData.getTransferPoints().getTransferPointListArrayList();
            count=transferPointsResponseArrayList.size();
        }
    }

    @NonNull
    @Override
    public TransactionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.transaction_list_item, parent, false);
        return new TransactionsViewHolder(view);
    }

    /**
     * Appends rather than replaces, using the same status filter as the constructor. For example,
     * 2 kept rows plus a batch of 3 with one status "1" gives count 3.
     */
    public void addItems(ArrayList<GetEarnedPointsResponse.EarnedPoints.EarnPointsList> earnedPoints) {
        for (int i=0;i<earnedPoints.size();i++)
        {
            if (earnedPoints.get(i).getStatus().equalsIgnoreCase("1"))
            {
                earnedPointsResponseArrayList.add(earnedPoints.get(i));
            }
        }
        count = earnedPointsResponseArrayList.size();
        // Redraws every row, since the position of the appended items is not reported.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionsViewHolder holder, int position) {

        // One layout serves all three types, so each branch sets its own visibility, productCode
        // title and points-card color.
        if (type.equalsIgnoreCase("earned_points")) {
            holder.productName.setVisibility(View.VISIBLE);
            holder.productNameTitle.setVisibility(View.VISIBLE);
            holder.productCode.setVisibility(View.VISIBLE);
            holder.productCodeTitle.setVisibility(View.VISIBLE);
            // The productCode slot is reused: "Product Code" here, "Withdraw Type" for redeemed
            // points and "Receiver" for transfers.
            holder.productCodeTitle.setText("Product Code");
            // Green marks earned points; the other two types use red.
            holder.pointsCard.setBackgroundResource(R.color.moneygreen);
            holder.transactionDate.setText(earnedPointsResponseArrayList.get(position).getDate());
            holder.points.setText(earnedPointsResponseArrayList.get(position).getPoint());
            holder.status.setText(earnedPointsResponseArrayList.get(position).getNarration());
            // A null or empty SKU code shows "NA" instead of a blank field.
            if (earnedPointsResponseArrayList.get(position).getSkuCode() != null && !earnedPointsResponseArrayList.get(position).getSkuCode().isEmpty()) {
                holder.productCode.setText(earnedPointsResponseArrayList.get(position).getSkuCode());
            }
            else
            {
               holder.productCode.setText("NA");
            }
            if (earnedPointsResponseArrayList.get(position).getSkuName() != null && !earnedPointsResponseArrayList.get(position).getSkuName().isEmpty()) {
                holder.productName.setText(earnedPointsResponseArrayList.get(position).getSkuName());
            }
            else {
                holder.productName.setText("NA");
            }
        }
        else if (type.equalsIgnoreCase("redeem_points")) {
            // Redeemed rows have no product, so both name views are hidden.
            holder.productName.setVisibility(View.GONE);
            holder.productNameTitle.setVisibility(View.GONE);
            holder.productCode.setVisibility(View.VISIBLE);
            holder.productCodeTitle.setVisibility(View.VISIBLE);
            holder.productCodeTitle.setText("Withdraw Type");
            holder.pointsCard.setBackgroundResource(R.color.moneyred);
            holder.transactionDate.setText(redeemPointsResponseArrayList.get(position).getDate());
            holder.points.setText(redeemPointsResponseArrayList.get(position).getPoint());
            // Redeemed rows show the status text; the other types show the narration.
            holder.status.setText(redeemPointsResponseArrayList.get(position).getStatusText());
            // The withdraw type goes into the productCode slot with no "NA" fallback.
            holder.productCode.setText(redeemPointsResponseArrayList.get(position).getWithdrawType());
        }
        else if (type.equalsIgnoreCase("transferred_points")) {
            holder.productName.setVisibility(View.GONE);
            holder.productNameTitle.setVisibility(View.GONE);
            holder.productCodeTitle.setText("Receiver");
            holder.pointsCard.setBackgroundResource(R.color.moneyred);
            holder.transactionDate.setText(transferPointsResponseArrayList.get(position).getDate());
            holder.points.setText(transferPointsResponseArrayList.get(position).getPoint());
            holder.status.setText(transferPointsResponseArrayList.get(position).getNarration());
            // The receiver's user name fills the productCode slot, falling back to "NA" when it is
            // null or empty.
            if (transferPointsResponseArrayList.get(position).getReceiverUserName() != null && !transferPointsResponseArrayList.get(position).getReceiverUserName().isEmpty()) {
                holder.productCode.setText(transferPointsResponseArrayList.get(position).getReceiverUserName());
            }
            else {
                holder.productCode.setText("NA");
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns the cached count, so it is only as current as the last constructor or addItems
        // call.
        return count;
    }

    /**
     * The fields are package-visible so the matching view-binding class can assign them.
     */
    public class TransactionsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.transactionDate)
        TextView transactionDate;
        @BindView(R.id.transactionDateTitle)
        TextView transactionDateTitle;
        @BindView(R.id.productCode)
        TextView productCode;
        @BindView(R.id.productCodeTitle)
        TextView productCodeTitle;
        @BindView(R.id.status)
        TextView status;
        @BindView(R.id.statusTitle)
        TextView statusTitle;
        @BindView(R.id.productName)
        TextView productName;
        @BindView(R.id.productNameTitle)
        TextView productNameTitle;
        @BindView(R.id.pointsCard)
        RelativeLayout pointsCard;
        @BindView(R.id.points)
        TextView points;
        @BindView(R.id.pointsTitle)
        TextView pointsTitle;

        public TransactionsViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills every @BindView field from itemView; a missing id makes this constructor
            // throw.
            ButterKnife.bind(this, itemView);
        }
    }
}
