/*
 * Binds a list of PingJia reviews to list rows, each showing name, content, time, a circle-cropped
 * avatar and a five-star rating. A row can also hold a nested list built from returnList through
 * ReturnAdapter in a MyListView, and a zp section with its own time. Each of these parts is hidden
 * when its data is absent. Rows are reused through a ViewHolder stored as the view's tag, and
 * registStar redraws the stars on every bind.
 */
package com.lanlelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanlelia.R;
import com.lanlelia.model.PingJia;
import com.lanlelia.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class PingJiaAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied; changes by the caller appear after notifyDataSetChanged.
     */
    private List<PingJia> list;

    public PingJiaAdapter(Context context, List<PingJia> list) {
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
        PingJia pingJia = list.get(position);
        ViewHolder holder = null;
        // Views are looked up only when a fresh row is inflated; a recycled row brings its cached
        // holder back through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pingjia, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.ll_list = (LinearLayout) convertView.findViewById(R.id.ll_list);
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.iv_star1 = (ImageView) convertView.findViewById(R.id.iv_star1);
            holder.iv_star2 = (ImageView) convertView.findViewById(R.id.iv_star2);
            holder.iv_star3 = (ImageView) convertView.findViewById(R.id.iv_star3);
            holder.iv_star4 = (ImageView) convertView.findViewById(R.id.iv_star4);
            holder.iv_star5 = (ImageView) convertView.findViewById(R.id.iv_star5);
            holder.lv = (MyListView) convertView.findViewById(R.id.lv);
            holder.ll_zp = (LinearLayout) convertView.findViewById(R.id.ll_zp);
            holder.tv_zp = (TextView) convertView.findViewById(R.id.tv_zp);
            holder.tv_zptime = (TextView) convertView.findViewById(R.id.tv_zptime);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(pingJia.name);
        holder.tv_content.setText(pingJia.content);
        holder.tv_time.setText(pingJia.time);
        // The avatar is cropped to a circle before display, and Glide replaces any pending load
        // left on a recycled ImageView.
        Glide.with(context).load(pingJia.avatar)
                .bitmapTransform(new CropCircleTransformation(context))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iv_avatar);
        // A new ReturnAdapter is built on every bind and replaces the adapter the recycled row's
        // MyListView held; a null or empty returnList hides the whole ll_list block instead.
        if (pingJia.returnList != null && pingJia.returnList.size() > 0) {
            holder.ll_list.setVisibility(View.VISIBLE);
            ReturnAdapter returnAdapter = new ReturnAdapter(context, pingJia.returnList);
            holder.lv.setAdapter(returnAdapter);
        } else {
            holder.ll_list.setVisibility(View.GONE);
        }
        // registStar empties all five stars first, so a review with star 0 shows none filled.
        registStar(holder, pingJia);
        // zp must be non-null or equals throws; an empty zp hides the section, so a recycled row
        // does not keep an earlier review's text, and zptime is shown only together with zp.
        if (pingJia.zp.equals("")) {
            holder.ll_zp.setVisibility(View.GONE);
        } else {
            holder.ll_zp.setVisibility(View.VISIBLE);
            holder.tv_zp.setText(pingJia.zp);
            holder.tv_zptime.setText(pingJia.zptime);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_name, tv_content, tv_time, tv_zp, tv_zptime;
        LinearLayout ll_zp, ll_list;
        ImageView iv_avatar, iv_star1, iv_star2, iv_star3, iv_star4, iv_star5;
        MyListView lv;
    }

    /**
     * Draws star as filled stars out of five. star must be between 0 and 5, or get() throws. With
     * falf set, the last filled star becomes a half star. For example, star 3 with falf shows two
     * full stars, one half star and two empty ones.
     */
    private void registStar(ViewHolder holder, PingJia pingJia) {
        int star = pingJia.star;
        // Index i holds the (i+1)th star, so the loops below fill stars from the left.
        List<ImageView> iv_list = new ArrayList<>();
        iv_list.add(holder.iv_star1);
        iv_list.add(holder.iv_star2);
        iv_list.add(holder.iv_star3);
        iv_list.add(holder.iv_star4);
        iv_list.add(holder.iv_star5);
        //默认空心
        for (int i = 0; i < 5; i++) {
            iv_list.get(i).setImageResource(R.mipmap.unstar);
        }
        //实心个数
        for (int i = 0; i < star; i++) {
            iv_list.get(i).setImageResource(R.mipmap.star_select);
        }
        // The star > 0 check keeps get(star - 1) from reaching index -1; with star 0 and falf set,
        // all five stars stay empty.
        if (pingJia.falf && star > 0) {
            iv_list.get(star - 1).setImageResource(R.mipmap.halfstar);
        }
    }
}
