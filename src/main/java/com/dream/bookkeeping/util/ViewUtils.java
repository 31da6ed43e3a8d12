/*
 * Small view helpers: resource lookups by name, which return 0 when no resource matches, a pager
 * fragment tag builder, and HTML text setting.
 */
package com.dream.bookkeeping.util;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.widget.TextView;

public class ViewUtils {

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getViewId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	/**
	 * For a viewId of 5 and an id of 2, the tag is android:switcher:5:2.
	 */
	public static String makeSwitcherTag(int viewId, long id) {
		return "android:switcher:" + viewId + ":" + id;
	}

	public static void setHtmlText(TextView textView, String text) {
		// HTML collapses plain newlines, so they become <br/>.
		String html = text.replace("\n", "<br/>");
		// Below Android N, only the one-argument fromHtml exists.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			textView.setText(Html.fromHtml(html));
		} else {
			textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
		}
	}
}
