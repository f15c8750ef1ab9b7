/*
 * Fills a row for each Article, reusing rows through a ViewHolder kept in the view's tag. The row
 * layout is a field so that a subclass can add its own views, such as buttons, while this class
 * still binds the cover, title and content.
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
import com.lanlelia.model.Article;

import java.util.List;

/**
 * Binds each Article to a row of adapter_lookarticle: cover, title and the start of the content
 * (the layout cuts it to two lines).
 */
public class LookArticleAdapter extends BaseAdapter {

    private Context context;
    private List<Article> list;
    /**
     * The layout inflated for new rows; it must contain iv, tv_title and tv_content, or the
     * lookups in getView come back empty.
     */
    private int layout;

    public LookArticleAdapter(Context context, List<Article> list) {
        // The public constructor always uses adapter_lookarticle; only subclasses can pick another
        // layout.
        this(context, list, R.layout.adapter_lookarticle);
    }

    /** For a row layout that holds iv, tv_title and tv_content among other views. */
    protected LookArticleAdapter(Context context, List<Article> list, int layout) {
        this.context = context;
        this.list = list;
        this.layout = layout;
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
        Article article = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so the list decides the row's width and the layout's root
            // parameters are not used.
            convertView = LayoutInflater.from(context).inflate(layout, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cover is loaded again on every bind, which replaces whatever a recycled row showed,
        // and is cached on disk at all sizes.
        Glide.with(context).load(article.img).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iv);
        holder.tv_title.setText(article.title);
        holder.tv_content.setText(article.content);
        return convertView;
    }

    class ViewHolder {
        ImageView iv;
        TextView tv_title, tv_content;
    }
}
