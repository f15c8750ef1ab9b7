/*
 * Shows the given strings as one radio button each in a RadioGroup and reports the chosen index to
 * the listener as soon as a button is checked.
 */
package com.lanlelia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanlelia.R;

import java.util.List;

/**
 * 单选列表对话框：点选一项后把它的位置交给监听
 */
public class RadioDialog extends Dialog {
    private final List<String> items;
    private OnRadioItemClickListener listener;

    public RadioDialog(Context context, List<String> items) {
        super(context);
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_radio);
        RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
        for (int i = 0; i < items.size(); i++) {
            RadioButton rb = new RadioButton(getContext());
            // Ids are index plus one, and the listener subtracts one again; for example, the third
            // item gets id 3 and reports position 2.
            rb.setId(i + 1);
            rb.setText(items.get(i));
            rg.addView(rb);
        }
        // The dialog does not close itself; the listener decides. Checking the already-checked
        // button fires nothing, so re-picking the current item is not reported.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (listener != null)
                    listener.onItemClick(checkedId - 1);
            }
        });
    }

    public void setOnRadioItemClickListener(OnRadioItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnRadioItemClickListener {
        void onItemClick(int position);
    }
}
