// Stand-in for TimeSelector (org.feezu.liuli.timeselector), which is not served here: a dialog with a
// DatePicker and a 24-hour TimePicker bounded by start and end ("yyyy-MM-dd HH:mm"); "确定" hands the
// picked time, kept within the bounds, to the handler as "yyyy-MM-dd HH:mm".
package org.feezu.liuli.timeselector;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeSelector {

    public interface ResultHandler {
        void handle(String time);
    }

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Context context;
    private final ResultHandler handler;
    private final Date start;
    private final Date end;

    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        this.start = parse(startDate);
        this.end = parse(endDate);
    }

    private Date parse(String text) {
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("选择时间");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(context);
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        Calendar c = Calendar.getInstance();
        if (start != null) {
            c.setTime(start);
            datePicker.setMinDate(start.getTime() - 1000);
        }
        if (end != null) {
            datePicker.setMaxDate(end.getTime());
        }
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = Calendar.getInstance();
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getHour(), timePicker.getMinute(), 0);
                Date time = picked.getTime();
                if (start != null && time.before(start)) {
                    time = start;
                }
                if (end != null && time.after(end)) {
                    time = end;
                }
                handler.handle(format.format(time));
                dialog.dismiss();
            }
        });
        layout.addView(datePicker);
        layout.addView(timePicker);
        layout.addView(ok);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(layout);
        dialog.setContentView(scroll);
        dialog.show();
    }
}
