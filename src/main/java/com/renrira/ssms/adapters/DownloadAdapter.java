/*
 * Binds download entries in a paging RecyclerView whose footer and load-more behaviour come from
 * the base adapter. Each row shows a title and date plus exactly one of four action views, chosen
 * from the item's source: YouTube thumbnail, Vimeo player, open-link view or file icon. File rows
 * read the attachment JSON to decide between an "open" and a "download" icon. A tap on the icon
 * starts DownloadFileAsync with the same id, name, type and folder, so the icon state and the
 * written file stay in step. Every click handler resolves its item from the holder's current
 * adapter position when it is tapped.
 */
package com.renrira.ssms.adapters;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.DownloadDetailActivity;
import com.renrira.ssms.R;
import com.renrira.ssms.model.Download;
import com.renrira.ssms.player.ThumbnailListener;
import com.renrira.ssms.scroll.AbstractRecyclerViewFooterAdapter;
import com.renrira.ssms.scroll.OnLoadMoreListener;
import com.renrira.ssms.util.ContentProvider;
import com.renrira.ssms.util.DownloadFileAsync;
import com.renrira.ssms.util.FileFinder;
import com.renrira.ssms.util.Util;

import java.util.Calendar;
import java.util.List;

public class DownloadAdapter extends AbstractRecyclerViewFooterAdapter<Download> {


    private final Activity activity;
    /**
     * One listener is created with a null argument and shared by the thumbnail view of every
     * YouTube row.
     */
    private final ThumbnailListener thumbnailListener;

    public DownloadAdapter(Activity activity, RecyclerView recyclerView, List<Download> items, OnLoadMoreListener loadMoreListener) {
        super(activity, recyclerView, items, loadMoreListener);
        this.activity = activity;
        this.thumbnailListener = new ThumbnailListener(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int 	viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_download, parent, false);
        return new DownloadAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
       DownloadAdapter.MyViewHolder downloadHolder = (DownloadAdapter.MyViewHolder) holder;
        Download download = getItem(position);
        String source = download.getSource();
        if (source != null) {
            switch (source.toLowerCase()) {
                case "youtube":
                    updateYoutubeVideoView(downloadHolder, download);
                    break;
                case "vimeo":
                    updateVimeoVideoView(downloadHolder, download);
                    break;
                case "link":
                    updateLinkView(downloadHolder);
                    break;
                case "attachment":
                    updateDownloadFileView(downloadHolder, download);
                    break;
            }
        } else {
            // A missing source is treated as a file attachment.
            updateDownloadFileView(downloadHolder, download);
        }
        downloadHolder.titleView.setText(download.getTitle());
        // created_on is read as epoch milliseconds; zero or a negative value clears the date text,
        // which also wipes any date left over from a recycled holder.
        if(download.getCreated_on() > 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(download.getCreated_on());
            // 12-hour clock with its marker, so 14:05 shows as "02:05 PM".
            downloadHolder.dateView.setText(Util.formatDate(c.getTime(), "dd MMM yyyy hh:mm a"));
        }else{
            downloadHolder.dateView.setText("");
        }
    }

    /**
     * Each update method sets all four action views, showing one and hiding the other three,
     * because holders are reused across rows of different sources.
     */
    private void updateLinkView(MyViewHolder holder) {
        holder.youTubeThumbnailView.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.GONE);
        holder.vimeoPlayer.setVisibility(View.GONE);
        holder.openLinkView.setVisibility(View.VISIBLE);
    }

    private void updateYoutubeVideoView(MyViewHolder holder, Download download) {
        holder.youTubeThumbnailView.setVisibility(View.VISIBLE);
        holder.iconView.setVisibility(View.GONE);
        holder.openLinkView.setVisibility(View.GONE);
        holder.vimeoPlayer.setVisibility(View.GONE);
        holder.youTubeThumbnailView.setTag(download.getLink());
        // The link is stored as the view tag before initialization, and the YouTube API key is
        // taken from ContentProvider.
        holder.youTubeThumbnailView.initialize(ContentProvider.getYoutubeApiKey(context), thumbnailListener);
    }

    private void updateVimeoVideoView(MyViewHolder holder, Download download) {
        holder.youTubeThumbnailView.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.GONE);
        holder.openLinkView.setVisibility(View.GONE);
        holder.vimeoPlayer.setVisibility(View.VISIBLE);
        // The link must be a numeric Vimeo id; a non-numeric value makes parseInt throw while
        // binding.
        holder.vimeoPlayer.initialize(true, Integer.parseInt(download.getLink()));
    }

    private void updateDownloadFileView(MyViewHolder holder, Download download) {
        holder.youTubeThumbnailView.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.VISIBLE);
        holder.openLinkView.setVisibility(View.GONE);
        holder.vimeoPlayer.setVisibility(View.GONE);
        // A non-null file_pk string such as "42" gives id 42; otherwise the item's own pk is used.
        long downloadId = download.getFile_pk() == null ? download.getPk() : Long.parseLong(download.getFile_pk());
        JsonObject jsonElement = Util.convert(download.getAttachment(), JsonObject.class);
        // The attachment must parse to a JSON object that has original_file_name, while ctype may
        // be absent or JSON null, and both of those cases give a null type.
        String fileName = jsonElement.get("original_file_name").getAsString();
        JsonElement contentType = jsonElement.get("ctype");
        String ctype = contentType == null || contentType.isJsonNull() ? null : contentType.getAsString();

        // The open-folder icon shows when FileFinder reports the file already exists under
        // "Downloads"; otherwise the download icon shows.
        if (FileFinder.findFile(context, fileName, ctype, downloadId, "Downloads")) {
            holder.iconView.setText(R.string.ssms_icon_folder_open);
        } else {
            holder.iconView.setText(R.string.ssms_icon_download);
        }
    }

    /**
     * Holds the row views and wires their click handlers once, when the holder is created.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final TextView iconView;
        private final TextView titleView;
        private final TextView dateView;
        private final YouTubeThumbnailView youTubeThumbnailView;
        private final View openLinkView;
        private final VimeoPlayerView vimeoPlayer;
        private final View infoView;

        MyViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.download_file);
            titleView = view.findViewById(R.id.title);
            dateView = view.findViewById(R.id.date);
            youTubeThumbnailView = view.findViewById(R.id.youtube_thumbnail);
            openLinkView = view.findViewById(R.id.open_link_view);
            vimeoPlayer = view.findViewById(R.id.vimeoPlayer);
            infoView = view.findViewById(R.id.info_content);

            iconView.setOnClickListener(this);
            infoView.setOnClickListener(v -> {
                int itemPosition = getAdapterPosition();
                // NO_POSITION means the holder is not bound to an adapter position at that moment,
                // for example while it is being removed, so the tap is ignored.
                if (itemPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                Download download = getItem(itemPosition);
                Intent intent = new Intent(activity, DownloadDetailActivity.class);
                intent.putExtra("download", download);
                activity.startActivity(intent);
            });

            vimeoPlayer.setFullscreenVisibility(true);
            // The fullscreen button hands the inline player view to VimeoPlayerActivity and starts
            // it through the base adapter's context.
            vimeoPlayer.setFullscreenClickListener(v -> {
                int itemPosition = getAdapterPosition();
                if (itemPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                Download download = getItem(itemPosition);
                if (download.getLink() != null) {
                    Intent intent = VimeoPlayerActivity.createIntent(activity, "REQUEST_ORIENTATION_AUTO", vimeoPlayer);
                    context.startActivity(intent);
                } else {
                    Log.e("Vimeo Video", "Video Id not found to play");
                }
            });
            youTubeThumbnailView.setOnClickListener(v -> {
                int itemPosition = getAdapterPosition();
                if(itemPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                Download download = getItem(itemPosition);
                if (download.getLink() != null) {
                    // Launches the standalone YouTube player for the item's link, using the same
                    // API key as the thumbnail.
                    Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity, ContentProvider.getYoutubeApiKey(context), download.getLink());
                    context.startActivity(intent);
                } else {
                    Log.e("Youtube Video", "Video Id not found to play");
                }
            });
            openLinkView.setOnClickListener(v -> {
                int itemPosition = getAdapterPosition();
                if(itemPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                Download download = getItem(itemPosition);
                if (download.getLink() != null) {
                    Util.openLink(context, download.getLink());
                } else {
                    Log.e("Download Link", "Link not found to open");
                }
            });
        }

        @Override
        public void onClick(View view) {
            int itemPosition = getAdapterPosition();
            if(itemPosition == RecyclerView.NO_POSITION) {
                return;
            }
            Download download = getItem(itemPosition);
            // The id, name and type are derived exactly as in updateDownloadFileView, so the file
            // written here is the one FileFinder looks for on the next bind.
            long downloadId = download.getFile_pk() == null ? download.getPk() : Long.parseLong(download.getFile_pk());
            JsonObject jsonObject = Util.convert(download.getAttachment(), JsonObject.class);
            JsonElement element = jsonObject.get("ctype");
            String contentType = element == null || element.isJsonNull() ? null : element.getAsString();
            String fileName = jsonObject.get("original_file_name").getAsString();
            // The adapter position and title are passed along with the file details.
            new DownloadFileAsync(context, fileName, contentType,
                    itemPosition, downloadId, "Downloads", download.getTitle())
                    .execute(jsonObject.get("url").getAsString());
        }
    }

}
