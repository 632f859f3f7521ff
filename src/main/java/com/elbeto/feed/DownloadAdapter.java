/*
 * List adapter for downloaded or downloading videos: each row shows title, duration and author
 * from a map and asks the DownloadService for a task matching the row's video_id. With no task the
 * row shows the thumbnail and hides the progress bar; with a task it shows a placeholder picture
 * and the task's progress. The option button's DownloadFeedClickListener receives that task, so
 * the menu it builds and the pause or resume calls in DownloadFeedMenuListener reflect the task
 * state at the time the row was drawn.
 */
package com.elbeto.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elbeto.download.DownloadItem;
import com.elbeto.download.DownloadService;
import com.elbeto.download.TaskStatus;
import com.elbeto.musictube_free.R;
import com.elbeto.musictubedownloader.BaseActivity;

import java.util.List;
import java.util.Map;

public class DownloadAdapter extends BaseVideoAdapter {

    private boolean exporting = false;
    /**
     * Package-visible so DownloadFeedMenuListener can pause and resume tasks through it; getView
     * also queries it for every row.
     */
    DownloadService downloadService;

    public DownloadAdapter(Context context, List<Map<String, Object>> items, ImageLoader imageLoader,
                           DisplayImageOptions options, DownloadService service) {
        this.context = context;
        this.items = items;
        this.imageLoader = imageLoader;
        this.options = options;
        downloadService = service;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Export is not carried out here: when the context is a BaseActivity a toast is shown and the
     * pro page is opened; in any other context nothing happens.
     */
    final void onExportRequested(Map<String, Object> video) {
        if (context instanceof BaseActivity) {
            Toast.makeText(context, context.getString(R.string.export_not_iap), Toast.LENGTH_SHORT).show();
            ((BaseActivity) context).openProPage();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> video = items.get(position);
        DownloadViewHolder holder;
        if (convertView == null) {
            holder = new DownloadViewHolder(this);
            convertView = inflater.inflate(R.layout.download_video_cell_layout, null);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.video_layout);
            holder.picture = (ImageView) convertView.findViewById(R.id.video_pic);
            holder.duration = (TextView) convertView.findViewById(R.id.video_duration);
            holder.optionButton = (ImageView) convertView.findViewById(R.id.video_option);
            holder.title = (TextView) convertView.findViewById(R.id.video_title);
            holder.author = (TextView) convertView.findViewById(R.id.video_author);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.video_download_pb);
            convertView.setTag(holder);
        }
        else {
            holder = (DownloadViewHolder) convertView.getTag();
        }

        if (video.containsKey("video_title") && video.get("video_title") != null) {
            holder.title.setText(video.get("video_title").toString());
        }
        else {
            holder.title.setText("");
        }
        if (video.containsKey("video_duration") && video.get("video_duration") != null) {
            holder.duration.setText(video.get("video_duration").toString());
        }
        else {
            holder.duration.setText("0:00");
        }
        if (video.containsKey("video_author") && video.get("video_author") != null) {
            holder.author.setText(video.get("video_author").toString());
        } else {
            holder.author.setText("");
        }

        // DownloadFeedClickListener treats a null task the same as a completed one when choosing
        // its menu.
        DownloadItem task = downloadService.findTask(video.get("video_id").toString());
        if (task == null) {
            holder.progressBar.setVisibility(View.GONE);
            if (video.containsKey("video_pic") && video.get("video_pic") != null) {
                imageLoader.displayImage(video.get("video_pic").toString(), holder.picture, options);
            }
        } else {
            // While a task exists the thumbnail is replaced by the placeholder image.
            holder.picture.setImageResource(R.drawable.video_bg);
            holder.progressBar.setVisibility(View.VISIBLE);
            // Running or queued tasks show their progress as primary progress; any other status
            // clears the primary and moves the value to secondary progress. The cast narrows
            // getProgress to int.
            if (task.status == TaskStatus.Running || task.status == TaskStatus.Queued) {
                holder.progressBar.setProgress((int) task.getProgress());
                holder.progressBar.setSecondaryProgress(0);
            } else {
                holder.progressBar.setProgress(0);
                holder.progressBar.setSecondaryProgress((int) task.getProgress());
            }
        }

        // The task found above is captured with the row, so the menu reflects the state at draw
        // time until the list is redrawn.
        holder.optionButton.setOnClickListener(new DownloadFeedClickListener(this, task, position, video));

        return convertView;
    }

}
