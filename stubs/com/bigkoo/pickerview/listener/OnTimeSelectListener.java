// Stand-in for the PickerView library (com.bigkoo.pickerview), written for this project: only
// the members the app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Told which time the time picker confirmed.
 */
public interface OnTimeSelectListener {

    /**
     * @param date the picked time: the shown columns as picked, the others as set by setDate
     * @param v    the confirm button
     */
    void onTimeSelect(Date date, View v);
}
