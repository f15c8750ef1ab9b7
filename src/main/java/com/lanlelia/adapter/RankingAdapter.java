/*
 * Binds Ranking entries to adapter_ranking rows, recycling rows through a ViewHolder tag and
 * rewriting both texts on every bind. The place is wrapped as 第N名, so rank 3 reads 第3名. The price
 * gets a ￥ prefix with Java's default double text, so 120 shows as ￥120.0.
 */
package com.lanlelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlelia.R;
import com.lanlelia.model.Ranking;

import java.util.List;

/**
 * Binds each Ranking to a row of adapter_ranking: the place and the price paid for it.
 */
public class RankingAdapter extends BaseAdapter {

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private Context context;
    private List<Ranking> list;

    public RankingAdapter(Context context, List<Ranking> list) {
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
        Ranking ranking = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_ranking, null);
            holder = new ViewHolder();
            holder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // rank is printed as stored and not derived from position, so row order and the shown
        // place need not agree.
        holder.tv_rank.setText("第" + ranking.rank + "名");
        holder.tv_money.setText("￥" + ranking.money);
        return convertView;
    }

    class ViewHolder {
        TextView tv_rank, tv_money;
    }
}
