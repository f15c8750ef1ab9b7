/*
 * Fills a list row for each Circle post and reuses rows through a ViewHolder kept in the view's
 * tag. All three count buttons go to one listener, with the row position and a short action
 * string, so the owning screen tells them apart by that string.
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
import com.lanlelia.model.Circle;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Binds each Circle post to a row of adapter_circle: avatar, name, sex, time, content, up to three
 * pictures and the like, forward and comment counts. Taps on the counts are reported through
 * OnItemButtonClickListener as "dz", "zf" and "pl"; the rest of the row is the list item.
 */
public class CircleAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so changes to it show up once the owner calls notifyDataSetChanged.
     */
    private List<Circle> list;

    public CircleAdapter(Context context, List<Circle> list) {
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
        Circle circle = list.get(position);
        // A new row is inflated and its views looked up once; a recycled row gets its holder back
        // from the tag and skips the lookups.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_circle, null);
            holder = new ViewHolder();
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.ll_img = (LinearLayout) convertView.findViewById(R.id.ll_img);
            // The order of iv_list (iv1, iv2, iv3) matches the picture index i in the binding loop
            // below.
            holder.iv_list.add((ImageView) convertView.findViewById(R.id.iv1));
            holder.iv_list.add((ImageView) convertView.findViewById(R.id.iv2));
            holder.iv_list.add((ImageView) convertView.findViewById(R.id.iv3));
            holder.ll_like = (LinearLayout) convertView.findViewById(R.id.ll_like);
            holder.ll_zf = (LinearLayout) convertView.findViewById(R.id.ll_zf);
            holder.ll_pl = (LinearLayout) convertView.findViewById(R.id.ll_pl);
            holder.tv_like = (TextView) convertView.findViewById(R.id.tv_like);
            holder.tv_zf = (TextView) convertView.findViewById(R.id.tv_zf);
            holder.tv_pl = (TextView) convertView.findViewById(R.id.tv_pl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Glide.with(context).load(circle.avatar)
                .bitmapTransform(new CropCircleTransformation(context))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iv_avatar);
        // Only the exact value "男" gets the male icon; any other value, even an empty one, gets
        // the female icon.
        if (circle.sex.equals("男"))
            holder.iv_sex.setImageResource(R.mipmap.qz_nan);
        else
            holder.iv_sex.setImageResource(R.mipmap.qz_nv);
        holder.tv_name.setText(circle.name);
        holder.tv_time.setText(circle.time);
        holder.tv_content.setText(circle.content);
        // The whole picture strip is hidden when a post has no pictures, so the row takes no space
        // for it.
        holder.ll_img.setVisibility(circle.imglist.size() > 0 ? View.VISIBLE : View.GONE);
        // Always three slots. With two pictures, iv1 and iv2 are loaded and iv3 is made INVISIBLE,
        // which keeps its space so the first two keep their size; a fourth picture or more is not
        // shown.
        for (int i = 0; i < 3; i++) {
            ImageView iv = holder.iv_list.get(i);
            if (i < circle.imglist.size()) {
                iv.setVisibility(View.VISIBLE);
                Glide.with(context).load(circle.imglist.get(i)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
            } else {
                iv.setVisibility(View.INVISIBLE);
            }
        }
        // Appending "" turns the int counts into text, so setText takes them as strings and not as
        // resource ids.
        holder.tv_like.setText(circle.like + "");
        holder.tv_zf.setText(circle.forward + "");
        holder.tv_pl.setText(circle.comment + "");
        // The three listeners are rebuilt on every bind so that each one captures the row's
        // current position after recycling.
        holder.ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemButtonClickListener.onButtonClick(position, "dz");
            }
        });
        holder.ll_zf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemButtonClickListener.onButtonClick(position, "zf");
            }
        });
        holder.ll_pl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemButtonClickListener.onButtonClick(position, "pl");
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv_avatar, iv_sex;
        TextView tv_name, tv_time, tv_content, tv_like, tv_zf, tv_pl;
        LinearLayout ll_img, ll_like, ll_zf, ll_pl;
        /**
         * Filled once, when the row is inflated; a recycled holder keeps the same three
         * ImageViews.
         */
        List<ImageView> iv_list = new ArrayList<>();
    }

    /**
     * Read at tap time, so it can be set after the adapter is attached.
     */
    private OnItemButtonClickListener onItemButtonClickListener;

    public void setOnItemButtonClickListener(OnItemButtonClickListener onItemButtonClickListener) {
        this.onItemButtonClickListener = onItemButtonClickListener;
    }

    /**
     * s is "dz" (like), "zf" (forward) or "pl" (comment).
     */
    public interface OnItemButtonClickListener {
        void onButtonClick(int position, String s);
    }
}
