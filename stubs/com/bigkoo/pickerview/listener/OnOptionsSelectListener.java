// Stand-in for the PickerView library (com.bigkoo.pickerview), written for this project: only
// the members the app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Told which row of the options picker was confirmed.
 */
public interface OnOptionsSelectListener {

    /**
     * @param options1 index of the confirmed row in the list given to setPicker
     * @param options2 always 0: this stand-in has one column
     * @param options3 always 0: this stand-in has one column
     * @param v        the confirm button
     */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
