/*
 * Reuses LookArticleAdapter's row binding with the adapter_article layout, which adds edit and
 * delete buttons. Their taps are passed on, together with the row position, to a single listener
 * that the owning screen sets.
 */
package com.lanlelia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanlelia.R;
import com.lanlelia.model.Article;

import java.util.List;

/**
 * Binds each of the specialist's own Articles to a row of adapter_article, as LookArticleAdapter
 * does. The edit and delete buttons are reported through OnArticleClickListener as "bj" and "sc".
 */
public class ArticleAdapter extends LookArticleAdapter {

    public ArticleAdapter(Context context, List<Article> list) {
        super(context, list, R.layout.adapter_article);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and binds the cover, title and content; only
        // the two buttons are handled here.
        convertView = super.getView(position, convertView, parent);
        // The listeners are set again on every bind so that a recycled row reports its current
        // position rather than the one it had before.
        convertView.findViewById(R.id.tv_bj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onArticleClickListener.onArticleClick(position, "bj");
            }
        });
        convertView.findViewById(R.id.tv_sc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onArticleClickListener.onArticleClick(position, "sc");
            }
        });
        return convertView;
    }

    /**
     * Read at tap time rather than at bind time, so it may be set after the list is already
     * showing.
     */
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
