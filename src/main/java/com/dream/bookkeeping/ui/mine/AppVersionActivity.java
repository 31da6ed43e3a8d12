/*
 * Shows the app version screen, with a title and a version line built from a format string
 * resource. It reads no intent extras.
 */
package com.dream.bookkeeping.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dream.bookkeeping.R;
import com.dream.bookkeeping.ui.base.BaseActivity;

public class AppVersionActivity extends BaseActivity {

    @Override
    protected void handleIntent(Bundle bundle, Intent intent) {
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.titleName)).setText(R.string.app_version);
        // The version put into the format string is the fixed literal "1.0.0", not a value read
        // from the installed package.
        String appVersion = getString(R.string.app_version_value, "1.0.0");
        ((TextView) findViewById(R.id.appVersionText)).setText(appVersion);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_version;
    }
}
