/*
 * Drives a picture grid from a list of strings in which the exact entry "add" marks the add slot.
 * Every other entry is handed to Glide as something it can load. Each cell has two children and
 * shows only one: the "+" text for the add slot, the ImageView otherwise. Rows are recycled
 * through a ViewHolder in the view tag. The click listener is rebuilt on every bind, so a tap
 * always reports the cell's current position and entry.
 */
package com.lanlelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlelia.R;

import java.util.List;

/**
 * Shows the profile pictures (server URLs or local paths) in adapter_mineimages cells. The entry
 * "add" is the add slot and shows a "+". A tap on any cell is reported through
 * OnImagesClickListener with the position and the entry.
 */
public class MineImagesAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public MineImagesAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the click listener created below can capture it; equals is called on it, so
        // entries must not be null.
        final String value = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mineimages, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (value.equals("add")) {
            // Both visibilities are set in each branch because a recycled cell may last have shown
            // the other kind; otherwise a picture could appear behind the "+".
            holder.iv.setVisibility(View.GONE);
            holder.tv_add.setVisibility(View.VISIBLE);
        } else {
            holder.iv.setVisibility(View.VISIBLE);
            holder.tv_add.setVisibility(View.GONE);
            Glide.with(context).load(value).into(holder.iv);
        }
        // Set on every bind, not once at inflation, so the captured position and value belong to
        // the entry now shown in this cell.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImagesClickListener.onImagesClick(position, value);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv;
        TextView tv_add;
    }

    /**
     * onClick calls this without a null check, so it has to be registered before the grid can be
     * tapped.
     */
    private OnImagesClickListener onImagesClickListener;

    public void setOnImagesClickListener(OnImagesClickListener onImagesClickListener) {
        this.onImagesClickListener = onImagesClickListener;
    }

    /**
     * value is the tapped entry: "add" for the add slot, else the picture's URL or path.
     */
    public interface OnImagesClickListener {
        void onImagesClick(int position, String value);
    }
}
