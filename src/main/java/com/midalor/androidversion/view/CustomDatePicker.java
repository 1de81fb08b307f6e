package com.midalor.androidversion.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间选择对话框：只能在构造时给定的起止时间（"yyyy-MM-dd HH:mm"）之间选择，
 * 确定后以"yyyy-MM-dd HH:mm"格式回调ResultHandler.handle。
 */
public class CustomDatePicker implements NumberPicker.OnValueChangeListener {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT_DATETIME = "yyyy-MM-dd HH:mm";
    private static final String FORMAT_DATE = "yyyy-MM-dd";

    private final ResultHandler handler;
    private final Calendar startCalendar = Calendar.getInstance();
    private final Calendar endCalendar = Calendar.getInstance();
    private final Dialog dialog;
    private final NumberPicker yearPicker, monthPicker, dayPicker, hourPicker, minutePicker;
    private final TextView hourText, minuteText;
    private boolean isLoop = true;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.handler = resultHandler;
        startCalendar.setTime(parse(startDate, new Date(0)));
        endCalendar.setTime(parse(endDate, new Date()));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        TextView title = new TextView(context);
        title.setText("选择日期");
        title.setTextColor(0xFF333333);
        title.setGravity(Gravity.CENTER);
        Button ok = new Button(context);
        ok.setText("确定");
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        root.addView(bar);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setGravity(Gravity.CENTER);
        yearPicker = addPicker(context, pickers, "年");
        monthPicker = addPicker(context, pickers, "月");
        dayPicker = addPicker(context, pickers, "日");
        hourPicker = addPicker(context, pickers, "时");
        hourText = (TextView) pickers.getChildAt(pickers.getChildCount() - 1);
        minutePicker = addPicker(context, pickers, "分");
        minuteText = (TextView) pickers.getChildAt(pickers.getChildCount() - 1);
        root.addView(pickers);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(root);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d",
                        yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue(),
                        hourPicker.getValue(), minutePicker.getValue());
                dialog.dismiss();
                if (handler != null) {
                    handler.handle(time);
                }
            }
        });
    }

    private NumberPicker addPicker(Context context, LinearLayout parent, String unit) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        parent.addView(picker);
        TextView tv = new TextView(context);
        tv.setText(unit);
        tv.setTextColor(0xFF333333);
        parent.addView(tv);
        return picker;
    }

    private static Date parse(String text, Date def) {
        if (text != null) {
            String[] formats = {FORMAT_DATETIME, FORMAT_DATE};
            for (String f : formats) {
                try {
                    return new SimpleDateFormat(f, Locale.US).parse(text.trim());
                } catch (ParseException e) {
                    // 换下一种格式
                }
            }
        }
        return def;
    }

    /** 是否显示时和分 */
    public void showSpecificTime(boolean show) {
        int v = show ? View.VISIBLE : View.GONE;
        hourPicker.setVisibility(v);
        hourText.setVisibility(v);
        minutePicker.setVisibility(v);
        minuteText.setVisibility(v);
    }

    /** 是否允许循环滚动 */
    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    /** 以time（"yyyy-MM-dd HH:mm"或"yyyy-MM-dd"）为初始值显示；超出范围的取最近的边界 */
    public void show(String time) {
        Calendar c = Calendar.getInstance();
        c.setTime(parse(time, endCalendar.getTime()));
        if (c.before(startCalendar)) {
            c.setTime(startCalendar.getTime());
        } else if (c.after(endCalendar)) {
            c.setTime(endCalendar.getTime());
        }
        setRange(yearPicker, startCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR), c.get(Calendar.YEAR));
        // 先放宽各列的范围，再按所选年月日收紧
        setRange(monthPicker, 1, 12, c.get(Calendar.MONTH) + 1);
        setRange(dayPicker, 1, 31, c.get(Calendar.DAY_OF_MONTH));
        setRange(hourPicker, 0, 23, c.get(Calendar.HOUR_OF_DAY));
        setRange(minutePicker, 0, 59, c.get(Calendar.MINUTE));
        updateRanges();
        dialog.show();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        updateRanges();
    }

    // 按起止时间重新计算月、日、时、分的可选范围
    private void updateRanges() {
        int y = yearPicker.getValue();
        boolean atStart = y == startCalendar.get(Calendar.YEAR);
        boolean atEnd = y == endCalendar.get(Calendar.YEAR);
        setRange(monthPicker, atStart ? startCalendar.get(Calendar.MONTH) + 1 : 1,
                atEnd ? endCalendar.get(Calendar.MONTH) + 1 : 12, monthPicker.getValue());

        int m = monthPicker.getValue();
        atStart = atStart && m == startCalendar.get(Calendar.MONTH) + 1;
        atEnd = atEnd && m == endCalendar.get(Calendar.MONTH) + 1;
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(y, m - 1, 1);
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(dayPicker, atStart ? startCalendar.get(Calendar.DAY_OF_MONTH) : 1,
                atEnd ? Math.min(days, endCalendar.get(Calendar.DAY_OF_MONTH)) : days, dayPicker.getValue());

        int d = dayPicker.getValue();
        atStart = atStart && d == startCalendar.get(Calendar.DAY_OF_MONTH);
        atEnd = atEnd && d == endCalendar.get(Calendar.DAY_OF_MONTH);
        setRange(hourPicker, atStart ? startCalendar.get(Calendar.HOUR_OF_DAY) : 0,
                atEnd ? endCalendar.get(Calendar.HOUR_OF_DAY) : 23, hourPicker.getValue());

        int h = hourPicker.getValue();
        atStart = atStart && h == startCalendar.get(Calendar.HOUR_OF_DAY);
        atEnd = atEnd && h == endCalendar.get(Calendar.HOUR_OF_DAY);
        setRange(minutePicker, atStart ? startCalendar.get(Calendar.MINUTE) : 0,
                atEnd ? endCalendar.get(Calendar.MINUTE) : 59, minutePicker.getValue());
    }

    private void setRange(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setWrapSelectorWheel(isLoop);
    }
}
