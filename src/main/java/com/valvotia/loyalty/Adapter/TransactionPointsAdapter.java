/*
 * Shows one kind of points transaction history, chosen by the type string given at construction:
 * "earned_points", "redeem_points" or "transferred_points", matched ignoring case. The constructor
 * picks the backing list for that type and fixes the row count once; onBindViewHolder then runs
 * the matching branch, which sets labels, the badge color and which fields are visible. Earned
 * rows are filtered to status "1" and get a green badge, while redeemed and transferred rows get a
 * red one. Any other type string leaves the count at zero, so the list stays empty.
 */
package com.valvotia.loyalty.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvotia.loyalty.Model.GetEarnedPointsResponse;
import com.valvotia.loyalty.Model.GetRedeemPointResponse;
import com.valvotia.loyalty.R;

import java.util.ArrayList;

public class TransactionPointsAdapter extends RecyclerView.Adapter<TransactionPointsAdapter.ImageInfoHolder> {

    /**
     * Filtered copy of the earned entries; created in every case so it is never null, but filled
     * only for "earned_points".
     */
    ArrayList<GetEarnedPointsResponse.EarnedPoints.EarnPointsList> earnedPointsResponseArrayList;
    /**
     * Redeem entries are passed in directly and read only in the "redeem_points" case.
     */
    ArrayList<GetRedeemPointResponse.RedeemPoints> redeemPointsResponseArrayList;
    /**
     * Set only for "transferred_points", from the transfer section of earnedPointData.
     */
    ArrayList<GetEarnedPointsResponse.TransferPoints.TransferPointList> transferPointsResponseArrayList;
    /**
     * Unfiltered earned entries taken from earnedPointData, kept only as the source for the status
     * filter.
     */
    ArrayList<GetEarnedPointsResponse.EarnedPoints.EarnPointsList> earnedPoints;
    Context mContext;
    /**
     * Row count fixed in the constructor from the list for the chosen type; later changes to those
     * lists do not change it.
     */
    int count;
    String type;
    /**
     * Response holding both the earned and the transferred sections; which part is read depends on
     * type.
     */
    GetEarnedPointsResponse.EarnedPointData earnedPointData;

    public TransactionPointsAdapter(Context mContext, GetEarnedPointsResponse.EarnedPointData earnedPointData,
                                    String type, ArrayList<GetRedeemPointResponse.RedeemPoints> redeemPointsResponseArrayList) {
        this.mContext=mContext;
        this.earnedPointData=earnedPointData;
        this.redeemPointsResponseArrayList=redeemPointsResponseArrayList;
        this.type=type;
        earnedPointsResponseArrayList = new ArrayList<>();

        // The earned and transferred branches read earnedPointData, and the redeem branch reads
        // redeemPointsResponseArrayList; each branch ignores the other argument.
        if (type.equalsIgnoreCase("earned_points")) {

            // only entries with status "1" are listed
            earnedPoints = earnedPointData.getEarnedPoints().getEarnPointsListArrayList();
            // Example: entries with statuses "1", "0", "1" give two rows, the first and third, in
            // their original order.
            for (int i=0; i < earnedPoints.size(); i++) {
                if (earnedPoints.get(i).getStatus().equalsIgnoreCase("1")) {
                    earnedPointsResponseArrayList.add(earnedPoints.get(i));
                }
            }
            // count follows the filtered list, not the raw one, so positions index
            // earnedPointsResponseArrayList.
            count=earnedPointsResponseArrayList.size();

        } else if (type.equalsIgnoreCase("redeem_points")) {

            count=redeemPointsResponseArrayList.size();

        } else if (type.equalsIgnoreCase("transferred_points")) {
            transferPointsResponseArrayList = earnedPointData.getTransferPoints().
                    getTransferPointListArrayList();
            count=transferPointsResponseArrayList.size();
        }

    }

    @NonNull
    @Override
    public ImageInfoHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_points_list_item, parent, false);
        return new ImageInfoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageInfoHolder holder, final int position) {

        // Branches on the same type as the constructor, so position always indexes the list whose
        // size became count.
        if (type.equalsIgnoreCase("earned_points")) {

            // Earned rows reuse the sender and scheme slots under the labels "Product Code" and
            // "Scheme Name", filled from the SKU code and scheme name.
            holder.txtProductName.setVisibility(View.VISIBLE);
            holder.productNameTitle.setVisibility(View.VISIBLE);
            holder.txtSender.setText("Product Code");
            holder.txtScheme.setText("Scheme Name");
            holder.points.setBackgroundResource(R.drawable.green_circle);
            holder.date.setText(earnedPointsResponseArrayList.get(position).getDate());
            holder.points.setText(earnedPointsResponseArrayList.get(position).getPoint());
            holder.status.setText(earnedPointsResponseArrayList.get(position).getNarration());

            // A null or empty SKU code shows "NA"; the same fallback applies to scheme name and
            // SKU name below.
            if (earnedPointsResponseArrayList.get(position).getSkuCode() != null &&
                    !earnedPointsResponseArrayList.get(position).getSkuCode().isEmpty()) {

                holder.senderName.setText(earnedPointsResponseArrayList.get(position).getSkuCode());

            } else {

                holder.senderName.setText("NA");
            }
            if (earnedPointsResponseArrayList.get(position).getSchemeName() != null &&
                    !earnedPointsResponseArrayList.get(position).getSchemeName().isEmpty()) {

                holder.schemeName.setText(earnedPointsResponseArrayList.get(position).getSchemeName());

            } else {
                holder.schemeName.setText("NA");
            }

            if (earnedPointsResponseArrayList.get(position).getSkuName() != null &&
                    !earnedPointsResponseArrayList.get(position).getSkuName().isEmpty()) {
                holder.txtProductName.setText(earnedPointsResponseArrayList.get(position).getSkuName());
            } else {
                holder.txtProductName.setText("NA");
            }

        } else if (type.equalsIgnoreCase("redeem_points")) {

            // Redeem rows hide the product and scheme fields, use the sender slot for the withdraw
            // type and show status text rather than narration.
            holder.txtProductName.setVisibility(View.GONE);
            holder.productNameTitle.setVisibility(View.GONE);
            holder.txtSender.setVisibility(View.VISIBLE);
            holder.senderName.setVisibility(View.VISIBLE);
            holder.txtScheme.setVisibility(View.GONE);
            holder.schemeName.setVisibility(View.GONE);
            holder.txtSender.setText("Withdraw Type");
            holder.points.setBackgroundResource(R.drawable.red_circle);
            holder.date.setText(redeemPointsResponseArrayList.get(position).getDate());
            holder.points.setText(redeemPointsResponseArrayList.get(position).getPoint());
            holder.status.setText(redeemPointsResponseArrayList.get(position).getStatusText());
            // The withdraw type is shown as received, with no "NA" fallback.
            holder.senderName.setText(redeemPointsResponseArrayList.get(position).getWithdrawType());

        } else if (type.equalsIgnoreCase("transferred_points")) {

            // Transfer rows hide the product and scheme fields and use the sender slot, labeled
            // "Receiver", for the receiver's user name.
            holder.txtProductName.setVisibility(View.GONE);
            holder.productNameTitle.setVisibility(View.GONE);
            holder.txtSender.setText("Receiver");
            holder.txtScheme.setVisibility(View.GONE);
            holder.schemeName.setVisibility(View.GONE);
            holder.points.setBackgroundResource(R.drawable.red_circle);
            holder.date.setText(transferPointsResponseArrayList.get(position).getDate());
            holder.points.setText(transferPointsResponseArrayList.get(position).getPoint());
            holder.status.setText(transferPointsResponseArrayList.get(position).getNarration());

            // A null or empty receiver name shows "NA".
            if (transferPointsResponseArrayList.get(position).getReceiverUserName() != null &&
                    !transferPointsResponseArrayList.get(position).getReceiverUserName().isEmpty()) {
                holder.senderName.setText(transferPointsResponseArrayList.get(position).getReceiverUserName());
            } else {
                holder.senderName.setText("NA");
            }

        }
    }



    @Override
    public int getItemCount() {
        // Computed once in the constructor; zero for an unrecognized type.
        return count;
    }

    public class ImageInfoHolder extends RecyclerView.ViewHolder {

        /**
         * productNameTitle, txtSender and txtScheme are labels; txtProductName, senderName and
         * schemeName hold the values beside them.
         */
        TextView date,points,status,txtProductName,senderName,schemeName,txtSender,txtScheme,productNameTitle;

        public ImageInfoHolder(View itemView) {
            super(itemView);

            date=itemView.findViewById(R.id.date);
            points=itemView.findViewById(R.id.points);
            status=itemView.findViewById(R.id.status);
            senderName=itemView.findViewById(R.id.sender_name);
            txtSender=itemView.findViewById(R.id.txt_sender_name);
            schemeName=itemView.findViewById(R.id.scheme);
            txtScheme=itemView.findViewById(R.id.txt_scheme);
            txtProductName=itemView.findViewById(R.id.product_name);
            productNameTitle=itemView.findViewById(R.id.txt_product_name);
        }
    }
}
