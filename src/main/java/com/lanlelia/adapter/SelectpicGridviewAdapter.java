/*
 * Adds nothing to CircleImageAdapter except its own type name; all binding and recycling come from
 * that parent, given the context and path list.
 */
package com.lanlelia.adapter;

import android.content.Context;

import java.util.List;

/**
 * Shows picked pictures by their local file paths in the circle post's cells. A tap on a cell is
 * the grid's item click; the screen asks whether to remove it.
 */
public class SelectpicGridviewAdapter extends CircleImageAdapter {

    public SelectpicGridviewAdapter(Context context, List<String> list) {
        super(context, list);
    }
}
