/*
 * Lists products, one adapter_product row each, showing the cover, title, price with a ￥ prefix,
 * score and sales count. Rows are recycled through a ViewHolder kept in the view tag. On each
 * bind, Glide loads the cover and both action buttons get fresh listeners that report the row
 * position to the single registered OnProductClickListener. Only the position is passed, so the
 * host has to look the Product up in the same list it gave this adapter.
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
import com.lanlelia.model.Product;

import java.util.List;

/**
 * Binds each Product to a row of adapter_product. The edit and delete buttons are reported through
 * OnProductClickListener as "bj" and "sc".
 */
public class ProductAdapter extends BaseAdapter {

    private Context context;
    private List<Product> list;

    public ProductAdapter(Context context, List<Product> list) {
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
        Product product = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_product, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tv_mark = (TextView) convertView.findViewById(R.id.tv_mark);
            holder.tv_sales = (TextView) convertView.findViewById(R.id.tv_sales);
            holder.tv_bj = (TextView) convertView.findViewById(R.id.tv_bj);
            holder.tv_sc = (TextView) convertView.findViewById(R.id.tv_sc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on disk,
        // so scrolling back to a row does not fetch the cover again.
        Glide.with(context).load(product.img).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iv);
        holder.tv_title.setText(product.title);
        // Concatenation uses Java's default double text, so a money of 88 shows as ￥88.0 and 88.5
        // as ￥88.5.
        holder.tv_money.setText("￥" + product.money);
        // mark is a double printed as is, so 4.5 shows as 评分: 4.5 and a whole 4 as 评分: 4.0.
        holder.tv_mark.setText("评分: " + product.mark);
        holder.tv_sales.setText("销量: " + product.sales);
        // New listeners on every bind because a recycled row's old listener would still report the
        // position it was first bound to.
        holder.tv_bj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProductClickListener.onProductClick(position, "bj");
            }
        });
        holder.tv_sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProductClickListener.onProductClick(position, "sc");
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv;
        TextView tv_title, tv_money, tv_mark, tv_sales, tv_bj, tv_sc;
    }

    /**
     * Both buttons call it unguarded, so it must be registered before the list is shown.
     */
    private OnProductClickListener onProductClickListener;

    public void setOnProductClickListener(OnProductClickListener onProductClickListener) {
        this.onProductClickListener = onProductClickListener;
    }

    /**
     * way is "bj" (edit) or "sc" (delete).
     */
    public interface OnProductClickListener {
        void onProductClick(int position, String way);
    }
}
