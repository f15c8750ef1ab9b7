// Stand-in for the city picker (com.lljjcoder.city_20170724), which is not served here: a dialog with
// a province and a city NumberPicker filled from cities.json beside this class, pre-set to the
// Builder's province and city; "确定" reports the pair (the district is empty), closing it otherwise
// reports onCancel. The Builder's look-and-feel setters are accepted and not used.
package com.lljjcoder.city_20170724;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lljjcoder.city_20170724.bean.CityBean;
import com.lljjcoder.city_20170724.bean.DistrictBean;
import com.lljjcoder.city_20170724.bean.ProvinceBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class CityPickerView {

    public interface OnCityItemClickListener {
        void onSelected(ProvinceBean province, CityBean city, DistrictBean district);

        void onCancel();
    }

    private final Builder builder;
    private final String[] provinces;
    private final String[][] cities;
    private OnCityItemClickListener listener;
    private Dialog dialog;

    private CityPickerView(Builder builder) {
        this.builder = builder;
        try (InputStream in = CityPickerView.class.getResourceAsStream("cities.json")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            JSONArray array = new JSONArray(bos.toString("UTF-8"));
            provinces = new String[array.length()];
            cities = new String[array.length()][];
            for (int i = 0; i < array.length(); i++) {
                JSONObject p = array.getJSONObject(i);
                provinces[i] = p.getString("name");
                JSONArray c = p.getJSONArray("city");
                cities[i] = new String[c.length()];
                for (int j = 0; j < c.length(); j++) {
                    cities[i][j] = c.getString(j);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cities.json", e);
        }
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        Context context = builder.context;
        final NumberPicker provincePicker = new NumberPicker(context);
        final NumberPicker cityPicker = new NumberPicker(context);
        provincePicker.setMinValue(0);
        provincePicker.setMaxValue(provinces.length - 1);
        provincePicker.setDisplayedValues(provinces);
        provincePicker.setWrapSelectorWheel(builder.provinceCyclic);
        int p = Math.max(0, indexOf(provinces, builder.province));
        provincePicker.setValue(p);
        fillCities(cityPicker, p);
        cityPicker.setValue(Math.max(0, indexOf(cities[p], builder.city)));
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities(cityPicker, newVal);
            }
        });

        // A Dialog here; the library shows its picker in a PopupWindow.
        final Dialog d = new Dialog(context);
        d.setTitle("选择城市");
        LinearLayout pickers = new LinearLayout(context);
        pickers.addView(provincePicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        pickers.addView(cityPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button ok = new Button(context);
        ok.setText("确定");
        final boolean[] picked = {false};
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picked[0] = true;
                int pi = provincePicker.getValue();
                if (listener != null) {
                    listener.onSelected(new ProvinceBean(provinces[pi]), new CityBean(cities[pi][cityPicker.getValue()]),
                            new DistrictBean());
                }
                d.dismiss();
            }
        });
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                if (!picked[0] && listener != null) {
                    listener.onCancel();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pickers);
        layout.addView(ok);
        d.setContentView(layout);
        dialog = d;
        d.show();
    }

    private void fillCities(NumberPicker picker, int province) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(cities[province].length - 1);
        picker.setDisplayedValues(cities[province]);
        picker.setValue(0);
        picker.setWrapSelectorWheel(builder.cityCyclic);
    }

    /** Exact name first, else the first name starting with it ("兰州" finds "兰州市"). */
    private static int indexOf(String[] names, String name) {
        if (name == null || name.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].startsWith(name)) {
                return i;
            }
        }
        return -1;
    }

    public static class Builder {
        private final Context context;
        private String province;
        private String city;
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder textSize(int textSize) {
            return this;
        }

        public Builder titleTextColor(String color) {
            return this;
        }

        public Builder backgroundPop(int color) {
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder textColor(int color) {
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            return this;
        }

        public Builder visibleItemsCount(int count) {
            return this;
        }

        public Builder itemPadding(int padding) {
            return this;
        }

        public Builder onlyShowProvinceAndCity(boolean only) {
            return this;
        }

        public Builder confirTextColor(String color) {
            return this;
        }

        public CityPickerView build() {
            return new CityPickerView(this);
        }
    }
}
