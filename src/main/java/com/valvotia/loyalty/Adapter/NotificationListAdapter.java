/*
 * Shows notifications grouped by date as a list of sections, where each row prints a group's date
 * and hosts its own nested vertical list of that group's notifications. onBindViewHolder builds a
 * fresh NotificationSubListAdapter from the group at the bound position and attaches it to the
 * row's inner RecyclerView, whose layout manager the holder sets once at creation.
 */
package com.valvotia.loyalty.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvotia.loyalty.Model.NotificationDateResponse;
import com.valvotia.loyalty.R;

import java.util.ArrayList;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ImageInfoHolder> {

    /**
     * Date groups backing the outer list; the list is held by reference, so its size at each
     * getItemCount call sets the row count.
     */
    ArrayList<NotificationDateResponse> notificationDataArrayList;
    Context mContext;
    /**
     * Holds only the inner adapter created by the most recent bind; each row keeps its own through
     * setAdapter.
     */
    NotificationSubListAdapter notificationSubListAdapter;

    public NotificationListAdapter(Context mContext,ArrayList<NotificationDateResponse> notificationDataArrayList) {

        this.mContext=mContext;
        this.notificationDataArrayList=notificationDataArrayList;

    }

    @NonNull
    @Override
    public ImageInfoHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);
        return new ImageInfoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageInfoHolder holder, final int position) {

        holder.date.setText(notificationDataArrayList.get(position).getDate());
        // A new inner adapter on every bind replaces whatever a recycled row showed before, so a
        // row never lists another group's notifications.
        notificationSubListAdapter=new NotificationSubListAdapter(mContext,notificationDataArrayList.get(position).getNotificationDataArrayList());
        holder.notificationList.setAdapter(notificationSubListAdapter);

    }

    @Override
    public int getItemCount() {
        return notificationDataArrayList.size();
    }

    public class ImageInfoHolder extends RecyclerView.ViewHolder {

        RecyclerView notificationList;
        TextView date;

        public ImageInfoHolder(View itemView) {
            super(itemView);

            date=itemView.findViewById(R.id.date);
            notificationList=itemView.findViewById(R.id.notification_list);

            // Set once per holder rather than on every bind; a RecyclerView with an adapter but no
            // layout manager lays out no items.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            notificationList.setLayoutManager(linearLayoutManager);

        }
    }
}
