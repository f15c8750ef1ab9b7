/*
 * A bottom-sheet dialog whose four share entries are looked up through the ids array. An entry's
 * index in that array is the which value passed to the listener, so reordering ids changes what
 * each number means.
 */
package com.lanlelia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.lanlelia.R;

/**
 * 圈子转发对话框：which 0 微信好友，1 微信朋友圈，2 QQ空间，3 微博
 */
public class MyDialog extends Dialog implements View.OnClickListener {
    /**
     * Order matters: index 0 to 3 become which 0 to 3.
     */
    private static final int[] ids = {R.id.tv_wx, R.id.tv_pyq, R.id.tv_qzone, R.id.tv_weibo};
    private OnMyDialogClickListener listener;

    public MyDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forward);
        // Set after setContentView so the window spans the full width and sits at the bottom.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int id : ids)
            findViewById(id).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A share entry reports its index and returns, leaving the dialog open. Only tv_cancel,
        // the one other view wired to this method, reaches dismiss.
        for (int which = 0; which < ids.length; which++) {
            if (v.getId() == ids[which]) {
                if (listener != null)
                    listener.onMyDialogClick(which);
                return;
            }
        }
        dismiss();
    }

    public void setOnMyDialogClickListener(OnMyDialogClickListener listener) {
        this.listener = listener;
    }

    public interface OnMyDialogClickListener {
        void onMyDialogClick(int which);
    }
}
