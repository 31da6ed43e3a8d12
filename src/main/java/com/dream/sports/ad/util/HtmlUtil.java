/*
 * Shows text with line breaks as HTML in a TextView by first turning each newline into <br/>.
 * Android 7 and later use the flagged fromHtml overload, and older releases the legacy one;
 * msgText must not be null.
 */
package com.dream.sports.ad.util;

import android.os.Build;
import android.text.Html;
import android.widget.TextView;

public class HtmlUtil {

    public static void setHtmlText(TextView msgLabel, String msgText) {
        int sdkVersion = Build.VERSION.SDK_INT;
        String msg = msgText.replace("\n", "<br/>");
        if (sdkVersion >= Build.VERSION_CODES.N) {
            msgLabel.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
        } else {
            msgLabel.setText(Html.fromHtml(msg));
        }
    }
}
