/*
 * Shows a list of reply strings, one adapter_return row per string, with the text taken straight
 * from the list. A new row is inflated only when the ListView passes no convertView. Its TextView
 * is cached in a ViewHolder on the view's tag.
 */
package com.lanlelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlelia.R;

import java.util.List;

/**
 * Shows the replies to a review, one adapter_return row each.
 */
public class ReturnAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public ReturnAdapter(Context context, List<String> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_return, null);
            holder = new ViewHolder();
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, because a recycled row would otherwise keep showing the reply it held
        // before.
        holder.tv_content.setText(list.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView tv_content;
    }
}
