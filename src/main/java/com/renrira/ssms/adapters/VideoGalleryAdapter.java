/*
 * Lists video galleries in a RecyclerView by extending AbstractRecyclerViewFooterAdapter and
 * supplying only its two hooks for ordinary rows, onCreateBasicItemViewHolder and
 * onBindBasicItemView; the load-more listener is passed straight to the superclass. Each bound row
 * shows a YouTube thumbnail, the video count, title and formatted date. Tapping a row opens
 * VideoListActivity for the gallery at that row's current position. One ThumbnailListener is
 * shared by the thumbnail views of all rows.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.renrira.ssms.R;
import com.renrira.ssms.VideoListActivity;
import com.renrira.ssms.model.VideoGallery;
import com.renrira.ssms.player.ThumbnailListener;
import com.renrira.ssms.scroll.AbstractRecyclerViewFooterAdapter;
import com.renrira.ssms.scroll.OnLoadMoreListener;
import com.renrira.ssms.util.ContentProvider;
import com.renrira.ssms.util.Util;

import java.util.List;

public class VideoGalleryAdapter extends AbstractRecyclerViewFooterAdapter<VideoGallery> {

    /**
     * Built once in the constructor and reused for every bind rather than created per row.
     */
    private final ThumbnailListener thumbnailListener;

    public VideoGalleryAdapter(Context context, RecyclerView recyclerView, List<VideoGallery> dataSet, OnLoadMoreListener onLoadMoreListener) {
        super(context, recyclerView, dataSet, onLoadMoreListener);
        thumbnailListener = new ThumbnailListener(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_gallery_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        final VideoGallery videoGallery = getItem(position);
        // The gallery id is put on the thumbnail view as its tag before initialize is called, so
        // the tag is already in place when the shared listener is handed this view.
        myViewHolder.thumbnailView.setTag(videoGallery.getId());
        // For example, a gallery with a count of 12 shows "12 videos".
        myViewHolder.videoCountView.setText(String.format("%s videos", String.valueOf(videoGallery.getCount())));
        myViewHolder.titleView.setText(videoGallery.getTitle());
        myViewHolder.dateView.setText(Util.formatDate(videoGallery.getDate(), "dd MMM yyyy"));
        // initialize runs on every bind, including when a recycled holder is rebound to a
        // different gallery.
        myViewHolder.thumbnailView.initialize(ContentProvider.getYoutubeApiKey(context), thumbnailListener);
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final YouTubeThumbnailView thumbnailView;
        private final TextView videoCountView;
        private final TextView titleView;
        private final TextView dateView;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            thumbnailView = itemView.findViewById(R.id.thumbnail);
            titleView = itemView.findViewById(R.id.title);
            videoCountView = itemView.findViewById(R.id.video_count);
            dateView = itemView.findViewById(R.id.date);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, not captured at bind time, so it follows later
            // inserts and removals; NO_POSITION means the holder no longer has an adapter position
            // and the click is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            VideoGallery videoGallery = VideoGalleryAdapter.this.getItem(position);
            Intent intent = new Intent(VideoGalleryAdapter.this.context, VideoListActivity.class);
            // The pk is sent as a String under "gallery_pk", so the receiving activity must read
            // it as a string extra.
            intent.putExtra("gallery_pk", String.valueOf(videoGallery.getPk()));
            VideoGalleryAdapter.this.context.startActivity(intent);
        }
    }

}
