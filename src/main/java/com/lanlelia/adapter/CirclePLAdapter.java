/*
 * Fills a row for each PingLun comment, with a round avatar, name, time and content, reusing rows
 * through a ViewHolder kept in the tag. The row's talk button passes its position to the owning
 * screen, which finds the comment in its own list.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanlelia.R;
import com.lanlelia.model.PingLun;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Binds each PingLun comment to a row of adapter_circlepl. The talk button is reported through
 * OnItemTalkClickListener with the row's position.
 */
public class CirclePLAdapter extends BaseAdapter {

    private Context context;
    private List<PingLun> list;

    public CirclePLAdapter(Context context, List<PingLun> list) {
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
        // Taken from the list on every bind, so a recycled row shows the comment for its new
        // position.
        PingLun pl = list.get(position);
        ViewHolder holder = null;
        // Views are looked up only when a row is first inflated; recycled rows get them back from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_circlepl, null);
            holder = new ViewHolder();
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_talk = (TextView) convertView.findViewById(R.id.tv_talk);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The avatar is cropped to a circle and cached on disk at every size Glide produces.
        Glide.with(context).load(pl.avatar)
                .bitmapTransform(new CropCircleTransformation(context))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iv_avatar);
        holder.tv_name.setText(pl.name);
        holder.tv_time.setText(pl.time);
        holder.tv_content.setText(pl.content);
        // Set again on every bind so that the click reports the row's current position and not one
        // from before it was recycled.
        holder.tv_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemTalkClickListener.onTalkClick(position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv_avatar;
        TextView tv_name, tv_time, tv_content, tv_talk;
    }

    /**
     * Read at tap time, so it may be set after the adapter is attached.
     */
    private OnItemTalkClickListener onItemTalkClickListener;

    public void setOnItemTalkClickListener(OnItemTalkClickListener onItemTalkClickListener) {
        this.onItemTalkClickListener = onItemTalkClickListener;
    }

    public interface OnItemTalkClickListener {
        void onTalkClick(int position);
    }
}
