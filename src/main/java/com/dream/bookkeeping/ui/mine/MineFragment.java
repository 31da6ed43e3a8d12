/*
 * Builds the settings tab, with entries for account books, expense and income categories, the
 * service agreement and the app version, each opening its own screen. The three list entries share
 * one branch that encodes the choice as two boolean extras, which BookCategoryActivity reads. A
 * native ad is reloaded into adContainer when the tab becomes visible, throttled by the time the
 * last ad was presented.
 */
package com.dream.bookkeeping.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dream.bookkeeping.R;
import com.dream.bookkeeping.ui.base.BaseFragment;
import com.dream.sports.ad.loader.NativeAdLoader;
import com.dream.sports.ad.view.nativef.NativeAdListener;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Time the last ad was presented, in epoch milliseconds. A value of 0 means the next
     * visibility reloads.
     */
    private long lastAdShownTime;
    private ViewGroup adContainer;
    private NativeAdLoader adLoader;
    
    @Override
    protected void initView(View fragmentView) {
        fragmentView.findViewById(R.id.accountBookList).setOnClickListener(this);
        fragmentView.findViewById(R.id.expenseList).setOnClickListener(this);
        fragmentView.findViewById(R.id.incomeList).setOnClickListener(this);
        fragmentView.findViewById(R.id.serviceAgreement).setOnClickListener(this);
        fragmentView.findViewById(R.id.appVersion).setOnClickListener(this);
        adContainer = fragmentView.findViewById(R.id.ad_container);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // Reloads only if more than 15000 ms have passed since an ad appeared. An ad shown 10 s
        // ago is kept; one shown 20 s ago is replaced. The initial 0 lets the first visibility
        // load.
        if (visible && System.currentTimeMillis() - lastAdShownTime > 15000) {
            // Old ad views are cleared and the previous loader released before a new loader is
            // created.
            adContainer.removeAllViews();
            if (adLoader != null) {
                adLoader.onDestroy();
            }
            adLoader = new NativeAdLoader(getActivity(), adContainer, "scucczu", new NativeAdListener() {
                @Override
                public void onAdClose() {
                    // Closing resets the timer so the next visibility fetches a new ad at once.
                    lastAdShownTime = 0;
                    adContainer.removeAllViews();
                }

                @Override
                public void onAdPresent() {
                    lastAdShownTime = System.currentTimeMillis();
                }
            });
            adLoader.fetchAd();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.accountBookList:
            case R.id.expenseList:
            case R.id.incomeList:
                Bundle bundle = new Bundle();
                // accountBookList sets accountBook to true, and incomeList sets incomeCategory to
                // true. expenseList leaves both false, which BookCategoryActivity treats as the
                // expense list.
                bundle.putBoolean("accountBook", view.getId() == R.id.accountBookList);
                bundle.putBoolean("incomeCategory", view.getId() == R.id.incomeList);
                startActivityWithExtras(BookCategoryActivity.class, bundle, 0, 0);
                break;
            case R.id.serviceAgreement:
                startActivityWithAnim(AgreementActivity.class, 0, 0);
                break;
            case R.id.appVersion:
                startActivityWithAnim(AppVersionActivity.class, 0, 0);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Earlier loaders were released as they were replaced; the current one goes here.
        if (adLoader != null) {
            adLoader.onDestroy();
        }
        super.onDestroy();
    }
}
