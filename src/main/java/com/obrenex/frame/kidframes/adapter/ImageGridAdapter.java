/*
 * Feeds a grid from a list of ImageItem. Each cell, recycled when the grid offers one, gets an
 * image url built from the item's server, bucket and filename. That url goes to one shared
 * ImageLoader together with the cell's image and progress views.
 */
package com.obrenex.frame.kidframes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrenex.frame.kidframes.R;
import com.obrenex.frame.kidframes.c.ImageItem;
import com.obrenex.frame.kidframes.d.ImageLoader;

import java.util.List;

/**
 * One grid cell for each frame, showing the frame's image through ImageLoader, which lets a
 * reused cell ignore the late result of the frame it showed before.
 */
public class ImageGridAdapter extends BaseAdapter {
    /**
     * Held as given, not copied; getCount and getView read it on every call.
     */
    private List<ImageItem> items;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public ImageGridAdapter(Context context, List<ImageItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The position is the id, so ids follow the list order.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = inflater.inflate(R.layout.kidframes_item_grid, parent, false);
        }
        ImageItem item = items.get(position);
        // The same url that the grid's click handler returns for this frame.
        String url = "http://imagizer.imageshack.us/a/img" + item.server + "/" + item.bucket + "/" + item.filename;
        // For server 921, bucket 7350 and filename frame_red.png this gives a url ending in
        // img921/7350/frame_red.png.
        imageLoader.displayImage(url, cell.findViewById(R.id.img_item_frame),
                cell.findViewById(R.id.progress_item_frame));
        return cell;
    }
}
