// Stand-in for the PickerView library (com.bigkoo.pickerview), written for this project: only
// the members the app calls.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * One NumberPicker column over the items given to setPicker, each shown by its toString().
 * Confirming reports onOptionsSelect(index, 0, 0, confirmButton); with no items, nothing is
 * reported.
 */
public class OptionsPickerView<T> extends BasePickerView {

    private List<T> items = new ArrayList<>();
    private NumberPicker column;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> optionsItems) {
        items = optionsItems != null ? optionsItems : new ArrayList<T>();
    }

    @Override
    protected View createContentView(Context context) {
        column = new NumberPicker(context);
        styleColumn(column);
        if (!items.isEmpty()) {
            String[] labels = new String[items.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = String.valueOf(items.get(i));
            }
            column.setMinValue(0);
            column.setMaxValue(labels.length - 1);
            column.setDisplayedValues(labels);
        }
        column.setWrapSelectorWheel(false);
        return column;
    }

    @Override
    protected void onSubmit(View submitButton) {
        if (options.optionsSelectListener != null && !items.isEmpty()) {
            options.optionsSelectListener.onOptionsSelect(column.getValue(), 0, 0, submitButton);
        }
    }
}
