// Stand-in for the PickerView library (com.bigkoo.pickerview), written for this project: the
// settings a builder collects and its picker view reads.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Plain holder of a picker's settings. A colour or size of 0 means "leave the platform's own".
 */
public class PickerOptions {

    public final Context context;

    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;

    public String titleText;
    public String submitText = "确定";
    public String cancelText = "取消";
    public int titleColor;
    public int submitColor;
    public int cancelColor;
    /** In sp. */
    public int titleSize;
    /** In sp. */
    public int contentTextSize;

    public boolean outSideCancelable = true;
    public boolean cyclic;
    public boolean centerLabel = true;
    public boolean isDialog;

    /** Which of year, month, day, hours, minutes, seconds the time picker shows. */
    public boolean[] type = {true, true, true, false, false, false};
    /** The time the time picker starts at; null means now. */
    public Calendar date;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
