/*
 * Shows the saved media files as rows of a RecyclerView, one cell per FileInfo, each with a
 * thumbnail, a play button and a delete button. An item whose name ends in "aac" is treated as
 * audio and gets a fixed music icon; any other item is treated as video, and its thumbnail is
 * loaded from the item's path. Play opens the matching playback screen with the item's name as the
 * file to open. Delete removes the files from storage, then drops the row through removeItem so
 * that the list and the view stay in step.
 */
package peldetix.com.gemidodowhatsapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import peldetix.com.gemidodowhatsapp.app.AudioPlaybackActivity;
import peldetix.com.gemidodowhatsapp.app.PlaybackActivity;
import peldetix.com.gemidodowhatsapp.media.AnalyticsLogger;
import peldetix.com.gemidodowhatsapp.media.FileUtils;
import peldetix.com.gemidodowhatsapp.model.FileInfo;
import peldetix.gemidomaker.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.clans.fab.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder>{

    /**
     * Backing list, shared with the caller; removeItem changes it in place. As GalleryActivity
     * fills it, name holds the full media file path and path holds the thumbnail path, which audio
     * entries do not get.
     */
    private ArrayList<FileInfo> items;
    private Context context;

    /**
     * Built from the activity argument, because context may be the application context, which is
     * what GalleryActivity passes.
     */
    private AnalyticsLogger analytics;

    public MediaAdapter(Context context, ArrayList<FileInfo> items, Activity activity) {
        this.items = items;
        this.context = context;
        this.analytics = new AnalyticsLogger(activity);
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * The cell is inflated with attachToRoot false, since the RecyclerView adds the view to the
     * parent itself.
     */
    public MediaViewHolder newViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_layout, parent, false);

        return new MediaViewHolder(v);
    }

    /**
     * Listeners are set again on every bind, replacing those left by the row's previous item,
     * because holders are recycled. Each listener keeps the position it was bound at.
     */
    public void bindItem(MediaViewHolder holder, final int position) {
        // Only the name suffix is checked, so a name such as ".../clip.aac" takes the audio branch
        // and the item's path is never read.
        if(this.items.get(position).getName().endsWith("aac")) {
            Glide
                    .with(this.context)
                    .load(R.mipmap.ic_music_video_black_36dp)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.thumbnail);

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    analytics.logEvent("open_audio", new Bundle());
                    Intent playActivity = new Intent(context, AudioPlaybackActivity.class);
                    playActivity.putExtra("audio_file", items.get(position).getName());
                    // context can be the application context, and starting an activity from a
                    // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                    playActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(playActivity);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    analytics.logEvent("delete_audio", new Bundle());
                    // An audio item has only its media file to delete.
                    FileUtils.deleteFile(items.get(position).getName());
                    removeItem(position);
                    Toast.makeText(context, R.string.delete_success_message, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Glide
                    .with(this.context)
                    .load(Uri.fromFile(new File(this.items.get(position).getPath())))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.thumbnail);

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    analytics.logEvent("open_video", new Bundle());
                    Intent playActivity = new Intent(context, PlaybackActivity.class);
                    playActivity.putExtra("video_path", items.get(position).getName());
                    playActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(playActivity);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    analytics.logEvent("delete_video", new Bundle());
                    // A video owns two files, the media file held in name and its thumbnail image
                    // held in path. Both are deleted before the row is removed.
                    FileUtils.deleteFile(items.get(position).getName());
                    FileUtils.deleteFile(items.get(position).getPath());
                    removeItem(position);
                    Toast.makeText(context, R.string.delete_success_message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    protected void removeItem(int position) {
        // The list is changed first, so that the counts passed to the notify calls match the new
        // size.
        items.remove(position);
        notifyItemRemoved(position);
        // Rebinds every row after the removed one so their listeners pick up the shifted
        // positions. For example, removing position 2 of 5 leaves 4 items and rebinds from
        // position 2 on.
        notifyItemRangeChanged(position, items.size());
    }

    /**
     * Holds the three views of one cell, looked up once when the cell is inflated.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private FloatingActionButton playButton;
        private FloatingActionButton deleteButton;

        public MediaViewHolder(View v) {
            super(v);

            thumbnail = v.findViewById(R.id.image);
            playButton = v.findViewById(R.id.go);
            deleteButton = v.findViewById(R.id.delete);
        }
    }

}
