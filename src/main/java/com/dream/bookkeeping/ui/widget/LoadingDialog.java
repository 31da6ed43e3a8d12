/*
 * A modal loading dialog with a transparent theme, created and shown in one call through
 * showLoading. The options are stored before show(), because onCreate runs during that first show
 * and reads them to set cancelability and to forward cancel events to the caller's listener.
 */
package com.dream.bookkeeping.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dream.bookkeeping.R;

public class LoadingDialog extends Dialog {

    private DialogInterface.OnCancelListener cancelListener;
    private boolean cancelable;

    private LoadingDialog(Context context) {
        this(context, R.style.full_transparent_dialog);
    }

    private LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Must run before show(), since onCreate reads these fields when it builds the dialog.
     */
    private void applyOptions(boolean cancelable, DialogInterface.OnCancelListener listener) {
        this.cancelable = cancelable;
        this.cancelListener = listener;
    }

    public static LoadingDialog showLoading(Activity activity, boolean cancelable, DialogInterface.OnCancelListener listener) {
        LoadingDialog d = new LoadingDialog(activity);
        d.applyOptions(cancelable, listener);
        d.show();
        return d;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.dialog_loading, null);
        setContentView(contentView);
        // Touches outside never dismiss the dialog, even when cancelable is true. In that case
        // only the back key or a cancel() call cancels it.
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The caller's listener may be null, in which case cancelling only closes the
                // dialog.
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
            }
        });
    }
}
