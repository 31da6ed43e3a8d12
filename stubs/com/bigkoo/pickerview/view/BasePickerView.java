// Stand-in for the PickerView library (com.bigkoo.pickerview), written for this project: the
// dialog both picker views share.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

/**
 * Shows the picker's columns in an AlertDialog: the title text on top, the confirm button
 * (BUTTON_POSITIVE, labelled with the submit text) and the cancel button (BUTTON_NEGATIVE)
 * below. Confirming hands the confirm button to onSubmit.
 */
public abstract class BasePickerView {

    protected final PickerOptions options;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
    }

    /** Builds the columns afresh for each show. */
    protected abstract View createContentView(Context context);

    /** Reads the columns and tells the listener. */
    protected abstract void onSubmit(View submitButton);

    public void show() {
        Context context = options.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (options.titleText != null) {
            TextView title = new TextView(context);
            title.setText(options.titleText);
            title.setGravity(Gravity.CENTER);
            int padding = dp(context, 12);
            title.setPadding(padding, padding, padding, padding);
            if (options.titleSize > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.titleSize);
            }
            if (options.titleColor != 0) {
                title.setTextColor(options.titleColor);
            }
            builder.setCustomTitle(title);
        }
        builder.setView(createContentView(context));
        builder.setNegativeButton(options.cancelText, null);
        builder.setPositiveButton(options.submitText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSubmit(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(options.outSideCancelable);
        if (!options.isDialog) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
            }
        }
        dialog.show();
        if (!options.isDialog && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        colorButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE), options.submitColor);
        colorButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), options.cancelColor);
    }

    /** Applies the content text size, when set, to a column. */
    protected void styleColumn(NumberPicker column) {
        column.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (options.contentTextSize > 0 && android.os.Build.VERSION.SDK_INT >= 29) {
            column.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    options.contentTextSize, column.getResources().getDisplayMetrics()));
        }
    }

    private static void colorButton(Button button, int color) {
        if (button != null && color != 0) {
            button.setTextColor(color);
        }
    }

    protected static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
