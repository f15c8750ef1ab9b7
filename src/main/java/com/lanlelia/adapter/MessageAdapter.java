/*
 * Feeds a ListView one row per Message, reading the list it was given on every call. getView
 * inflates a row only when the ListView has none to recycle. It caches the four TextViews in a
 * ViewHolder stored as the row's tag, then rebinds every field on each call, including the state
 * mark's text and color.
 */
package com.lanlelia.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlelia.R;
import com.lanlelia.model.Message;

import java.util.List;

/**
 * Binds each Message to a row of adapter_message: title, time, content and a "未读"/"已读" mark.
 */
public class MessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, not copied, so callers change this same list and then call
     * notifyDataSetChanged for the rows to follow.
     */
    private List<Message> list;

    public MessageAdapter(Context context, List<Message> list) {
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
        // The row index doubles as the id, so an id names a position rather than a message and
        // shifts when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message message = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(message.name);
        holder.tv_time.setText(message.time);
        holder.tv_content.setText(message.content);
        // Both branches set text and color because a recycled row may still carry the other
        // state's look; setting only the text would leave, for example, a read message colored as
        // unread.
        if (message.is_read) {
            holder.tv_state.setText("已读");
            holder.tv_state.setTextColor(ContextCompat.getColor(context, R.color.unselected));
        } else {
            holder.tv_state.setText("未读");
            holder.tv_state.setTextColor(ContextCompat.getColor(context, R.color.cheng));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_name, tv_time, tv_content, tv_state;
    }
}
