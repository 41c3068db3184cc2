/*
 * Renders one date group's notifications, each row with title, message, creation time and an image
 * loaded through Glide, and opens NotificationDetailActivity for the tapped row. A blank or
 * missing title or message falls back to "NA", while the time is shown as received. Tapping passes
 * the whole notification object to the detail screen under the "data" extra, so that object must
 * be a type Intent.putExtra accepts, such as Serializable or Parcelable.
 */
package com.valvotia.loyalty.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valvotia.loyalty.Activity.NotificationDetailActivity;
import com.valvotia.loyalty.Model.NotificationResponse;
import com.valvotia.loyalty.R;

import java.util.ArrayList;

public class NotificationSubListAdapter extends RecyclerView.Adapter<NotificationSubListAdapter.ImageInfoHolder> {

    ArrayList<NotificationResponse.NotificationData> notificationDataArrayList;
    Context mContext;


    public NotificationSubListAdapter(Context mContext,ArrayList<NotificationResponse.NotificationData> notificationDataArrayList) {
        this.mContext=mContext;
        this.notificationDataArrayList = notificationDataArrayList;
    }

    @NonNull
    @Override
    public ImageInfoHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_sub_list_item, parent, false);
        return new ImageInfoHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final ImageInfoHolder holder, final int position) {

        // Null and empty are treated alike: a message of "" shows "NA", just as null does.
        if (notificationDataArrayList.get(position).getMsg() != null && !notificationDataArrayList.get(position).getMsg().isEmpty()){

            holder.message.setText(notificationDataArrayList.get(position).getMsg());

        } else {

            holder.message.setText("NA");
        }


        if (notificationDataArrayList.get(position).getTitle() != null && !notificationDataArrayList.get(position).getTitle().isEmpty()){

            holder.title.setText(notificationDataArrayList.get(position).getTitle());

        } else {

            holder.title.setText("NA");
        }

        // No fallback here, unlike title and message, so the creation time is shown exactly as
        // received.
        holder.time.setText(notificationDataArrayList.get(position).getCreatedOn());

        // Glide loads the image into the row and shows R.drawable.no_image when the load fails;
        // the request is tied to mContext and follows that context's lifecycle.
        Glide.with(mContext)
                .load(notificationDataArrayList.get(position).getNotificationImage())
                .error(R.drawable.no_image).into(holder.img);

        // The listener is replaced on every bind, so a recycled row always opens the notification
        // for the position it was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, NotificationDetailActivity.class);
                // The detail screen must read the item back under the same "data" key.
                intent.putExtra("data",notificationDataArrayList.get(position));
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return notificationDataArrayList.size();
    }

    public class ImageInfoHolder extends RecyclerView.ViewHolder {

        TextView time,title;
        TextView message;
        ImageView img;

        public ImageInfoHolder(View itemView) {
            super(itemView);

            time=itemView.findViewById(R.id.txt_time);
            title=itemView.findViewById(R.id.title);
            message=itemView.findViewById(R.id.message);
            img=itemView.findViewById(R.id.notification_img);

        }
    }
}
