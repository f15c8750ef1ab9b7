/*
 * Fills one grid cell per image string in the list and reuses cells through a ViewHolder. Glide
 * loads each string, whether it is a URL or a local path, and caches it on disk.
 */
package com.lanlelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanlelia.R;

import java.util.List;

/**
 * Shows pictures by URL or local file path, one adapter_circleimage cell each.
 */
public class CircleImageAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public CircleImageAdapter(Context context, List<String> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so the cell's size comes from the grid and not from the
            // layout's root parameters.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_circleimage, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Loading into the same ImageView again makes Glide drop the previous request on a reused
        // cell, so an old picture does not land in a new position.
        Glide.with(context).load(list.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iv);
        return convertView;
    }

    class ViewHolder {
        ImageView iv;
    }
}
