package com.dream.bookkeeping.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {
	/**
	 * 显示系统的Toast
	 * 
	 * @param context
	 *            上下文
	 * @param resId
	 *            消息资源Id
	 */
	public static void showToastResource(Context context, int resId, int duration) {
		if (context != null) {
			CharSequence sequence = context.getText(resId);
			showToastText(context, sequence, duration);
		}
	}

	/**
	 * 显示系统的Toast
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            消息内容
	 */
	public static void showToastText(Context context, CharSequence text, int duration) {
		if (context != null) {
			// The application context keeps the toast from holding the caller's context; duration
			// is passed straight to Toast.
			Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
			// The message is centred at 16sp and the toast placed mid-screen. Where the system
			// draws text toasts (Robolectric; Android 11+ for apps targeting 30+) there is no view
			// to style.
			if (toast.getView() != null) {
				TextView msgView = toast.getView().findViewById(android.R.id.message);
				msgView.setGravity(Gravity.CENTER);
				msgView.setTextSize(16);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setText(text);
			toast.show();
		}
	}
}
