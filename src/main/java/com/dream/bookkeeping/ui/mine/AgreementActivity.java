/*
 * Shows the service agreement screen: the title comes from a string resource and the body text is
 * read from a bundled asset file when the views are set up. handleIntent does nothing because the
 * screen takes no extras.
 */
package com.dream.bookkeeping.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dream.bookkeeping.R;
import com.dream.bookkeeping.ui.base.BaseActivity;
import com.dream.bookkeeping.util.FileStorage;

public class AgreementActivity extends BaseActivity {

    @Override
    protected void handleIntent(Bundle bundle, Intent intent) {
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.titleName)).setText(R.string.item_agreement);
        String agreement = FileStorage.readAsset(this, "agreement.txt");
        ((TextView) findViewById(R.id.agreementContent)).setText(agreement);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }
}
