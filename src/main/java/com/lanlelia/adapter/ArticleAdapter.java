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
 * Binds each of the specialist's own Articles to a row of adapter_article. The edit and delete
 * buttons are reported through OnArticleClickListener as "bj" and "sc".
 */
public class ArticleAdapter extends BaseAdapter {

    private Context context;
    private List<Article> list;

    public ArticleAdapter(Context context, List<Article> list) {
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
        Article article = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_article, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_bj = (TextView) convertView.findViewById(R.id.tv_bj);
            holder.tv_sc = (TextView) convertView.findViewById(R.id.tv_sc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Glide.with(context).load(article.img).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iv);
        holder.tv_title.setText(article.title);
        holder.tv_content.setText(article.content);
        holder.tv_bj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onArticleClickListener.onArticleClick(position, "bj");
            }
        });
        holder.tv_sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onArticleClickListener.onArticleClick(position, "sc");
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv;
        TextView tv_title, tv_content, tv_bj, tv_sc;
    }

    private OnArticleClickListener onArticleClickListener;

    public void setOnArticleClickListener(OnArticleClickListener onArticleClickListener) {
        this.onArticleClickListener = onArticleClickListener;
    }

    /**
     * ctype is "bj" (edit) or "sc" (delete).
     */
    public interface OnArticleClickListener {
        void onArticleClick(int position, String ctype);
    }
}
