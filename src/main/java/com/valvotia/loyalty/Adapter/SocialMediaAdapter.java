/*
 * Fills RecyclerView items from a list of drawable ids. Each bound item shows its id as the image.
 * On a tap, the same id is mapped through channelUrl to a string resource holding the page
 * address, and that address becomes an ACTION_VIEW intent. The drawable id is therefore both the
 * picture and the key for the channel.
 */
package com.valvotia.loyalty.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvotia.loyalty.R;

import java.util.ArrayList;

/**
 * One icon per social media channel, given as drawable ids. Tapping an icon opens that channel's
 * page through ACTION_VIEW, so its app or a browser handles it.
 */
public class SocialMediaAdapter extends RecyclerView.Adapter<SocialMediaAdapter.SocialMediaViewHolder> {

    Context context;
    ArrayList<Integer> socialMediaListIcons;

    /**
     * The ids must be drawable resources; the list is kept as given and read both at bind time and
     * again when an item is tapped.
     */
    public SocialMediaAdapter(Context context, ArrayList<Integer> socialMediaListIcons) {
        this.context = context;
        this.socialMediaListIcons = socialMediaListIcons;
    }

    @NonNull
    @Override
    public SocialMediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.social_media_item, parent, false);
        return new SocialMediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SocialMediaViewHolder holder, final int position) {
        holder.icon.setImageResource(socialMediaListIcons.get(position));
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The string is looked up only on a tap, so it is read in the locale current at
                // that moment. Example: an item holding R.drawable.youtube resolves to
                // R.string.social_youtube_url, and that text is parsed as the URI.
                intent.setData(Uri.parse(context.getString(channelUrl(socialMediaListIcons.get(position)))));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return socialMediaListIcons.size();
    }

    /**
     * The page of the channel an icon stands for. The website is the internet icon.
     */
    private int channelUrl(int icon) {
        // Seven drawables have their own page; any other id, including a drawable not listed here,
        // falls to the default and opens the internet URL.
        switch (icon) {
            case R.drawable.facebook:
                return R.string.social_facebook_url;
            case R.drawable.instagram:
                return R.string.social_instagram_url;
            case R.drawable.youtube:
                return R.string.social_youtube_url;
            case R.drawable.twitter:
                return R.string.social_twitter_url;
            case R.drawable.pinterest:
                return R.string.social_pinterest_url;
            case R.drawable.linkedin:
                return R.string.social_linkedin_url;
            case R.drawable.googleplus:
                return R.string.social_googleplus_url;
            default:
                return R.string.social_internet_url;
        }
    }

    public class SocialMediaViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        public SocialMediaViewHolder(View itemView) {
            // The cast below throws ClassCastException if social_media_item ever gets a root other
            // than an ImageView.
            super(itemView);
            // The item layout is the ImageView itself.
            icon = (ImageView) itemView;
        }
    }
}
