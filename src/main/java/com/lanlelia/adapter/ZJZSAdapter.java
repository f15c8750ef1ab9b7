/*
 * A second type name over SelectpicGridviewAdapter with no overrides, so it binds its path list
 * exactly as that class does.
 */
package com.lanlelia.adapter;

import android.content.Context;

import java.util.List;

/**
 * The certificate pictures of the verification form: local file paths in the same grid cells as
 * the circle post's picked pictures.
 */
public class ZJZSAdapter extends SelectpicGridviewAdapter {

    public ZJZSAdapter(Context context, List<String> list) {
        super(context, list);
    }
}
