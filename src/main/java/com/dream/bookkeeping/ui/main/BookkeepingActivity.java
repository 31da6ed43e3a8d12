/*
 * Screen with two tabs over a ViewPager of CategoryFragment pages, page 0 built with false and
 * page 1 with true for the income flag. Tab clicks move the pager; scrolling slides the
 * indicator's left margin between two dimensions, and selecting a page bolds the matching tab.
 * initViews also loads a banner ad. showMoneyInputDialog opens MoneyInputFragment, and a save
 * there starts an InspireAdLoader behind a loading dialog; both loaders are released in onDestroy.
 */
package com.dream.bookkeeping.ui.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dream.bookkeeping.R;
import com.dream.bookkeeping.model.CategoryInfo;
import com.dream.bookkeeping.ui.base.BaseActivity;
import com.dream.bookkeeping.ui.widget.LoadingDialog;
import com.dream.bookkeeping.util.ViewUtils;
import com.dream.sports.ad.loader.BannerAdLoader;
import com.dream.sports.ad.loader.InspireAdLoader;
import com.dream.sports.ad.view.banner.BannerAdListener;
import com.dream.sports.ad.view.inspire.InspireAdListener;

public class BookkeepingActivity extends BaseActivity implements View.OnClickListener {

    private TextView firstTab;
    private TextView secondTab;

    private View indicator;

    private ViewPager viewPager;
    private BookkeepingPagerAdapter pagerAdapter;

    private int indicatorStartMargin;
    private int indicatorEndMargin;

	private ViewGroup adContainer;
	private BannerAdLoader bannerAdLoader;
	private InspireAdLoader inspireAdLoader;

	private LoadingDialog loadingDialog;

    private static class BookkeepingPagerAdapter extends FragmentPagerAdapter {

        private Fragment[] fragments;

        public BookkeepingPagerAdapter(FragmentManager fm, int viewPagerId) {
            super(fm);
            fragments = new Fragment[getCount()];
            // 复用已由FragmentManager恢复的页面
            for (int i = 0; i < fragments.length; i++) {
                // The tag combines the pager id with getItemId(i); a null result leaves the slot
                // for getItem to fill.
                fragments[i] = fm.findFragmentByTag(ViewUtils.makeSwitcherTag(viewPagerId, getItemId(i)));
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Known pages keep their index; any other object yields POSITION_NONE, which makes the
            // pager drop it when the adapter reports a change.
            for (int i = 0; i < fragments.length; i++) {
                if (object == fragments[i]) {
                    return i;
                }
            }
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments[position] == null) {
                // Created on first request only; page 1 gets true and page 0 gets false for the
                // income flag.
                fragments[position] = CategoryFragment.newInstance(position == 1);
            }
            return fragments[position];
        }

        @Override
        public int getCount() {
            // Fixed at two pages; the constructor sizes the array from this, and onClick and
            // onPageSelected assume indexes 0 and 1.
            return 2;
        }
    }

	private void loadBannerAd() {
		adContainer = findViewById(R.id.feed_ad_container);

		bannerAdLoader = new BannerAdLoader(this, adContainer, "YOUR_BANNER_AD_ID", new BannerAdListener() {

		});
		bannerAdLoader.fetchAd();
	}

	private void loadInspireAd() {
		// The dialog stays up until the ad either fails or is presented; both callbacks dismiss it
		// and clear the field, so it is dismissed once.
		loadingDialog = LoadingDialog.showLoading(BookkeepingActivity.this, false, null);

		inspireAdLoader = new InspireAdLoader(this, "YOUR_INSPIRE_AD_ID", new InspireAdListener() {

			@Override
			public void onAdFailed(String errorMsg) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}

			@Override
			public void onAdPresent() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		});
		inspireAdLoader.fetchAd();
	}

	/**
	 * Linear interpolation truncated to int: fraction 0.25 between 40 and 200 gives 40 + 0.25 ×
	 * 160 = 80.
	 */
	public Integer interpolate(float fraction, Number startValue, Number endValue) {
		float startFloat = startValue.floatValue();
		return (int) (startFloat + fraction * (endValue.floatValue() - startFloat));
	}

	public void showMoneyInputDialog(CategoryInfo categoryInfo, MoneyInputFragment.OnMoneyInputListener onMoneyInputListener) {
		// The caller's listener receives only onDismiss; a save here starts the inspire ad
		// instead.
		MoneyInputFragment.show(BookkeepingActivity.this, categoryInfo, new MoneyInputFragment.OnMoneyInputListener() {
			@Override
			public void onSaved() {
				loadInspireAd();
			}

			@Override
			public void onDismiss() {
				if (onMoneyInputListener != null) {
					onMoneyInputListener.onDismiss();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
        // Tab ids map to pages 0 and 1; changing the page then fires onPageSelected, which
        // restyles the tabs.
        switch (v.getId()) {
            case R.id.bookkeeping_category_first:
                viewPager.setCurrentItem(0);
                break;
            case R.id.bookkeeping_category_second:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

	@Override
	protected void onDestroy() {
		// The loaders exist only after their load methods have run, hence the null checks; they
		// are released before super.
		if (bannerAdLoader != null) {
			bannerAdLoader.onDestroy();
		}
		if (inspireAdLoader != null) {
			inspireAdLoader.onDestroy();
		}
		super.onDestroy();
	}
	
	@Override
    protected void initViews() {

        // Pixel margins of the indicator under the first and second tab, used as the two ends for
        // interpolate.
        indicatorStartMargin = getResources().getDimensionPixelSize(R.dimen.bookkeeping_indicator_start_margin);
        indicatorEndMargin = getResources().getDimensionPixelSize(R.dimen.bookkeeping_indicator_end_margin);

        TextView titleBar = findViewById(R.id.main_title_bar_text);
        titleBar.setText(R.string.bookkeeping_title_date);

        firstTab = findViewById(R.id.bookkeeping_category_first);
        firstTab.setOnClickListener(this);
        secondTab = findViewById(R.id.bookkeeping_category_second);
        secondTab.setOnClickListener(this);

        indicator = findViewById(R.id.bookkeeping_category_indicator);

        viewPager = findViewById(R.id.current_page);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            RelativeLayout.LayoutParams layoutParams;

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // With two pages, any scroll between them reports position 0 with an offset from 0
                // to 1, so the margin moves from the start value towards the end value; an offset
                // of 0 leaves the last margin in place.
                if (offset > 0) {
                    layoutParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
                    layoutParams.leftMargin = interpolate(
                            offset, indicatorStartMargin, indicatorEndMargin);
                    indicator.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab is bold and the other normal; any position other than 0 counts
                // as the second tab.
                if (position == 0) {
                    firstTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    secondTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                } else {
                    firstTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    secondTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The pager id is passed so the adapter can find fragments restored under that pager's
        // tags.
        pagerAdapter = new BookkeepingPagerAdapter(getSupportFragmentManager(), R.id.current_page);
        viewPager.setAdapter(pagerAdapter);

		loadBannerAd();
	}

	@Override
    protected int getLayoutId() {
        return R.layout.activity_bookkeeping;
    }

	@Override
    protected void handleIntent(Bundle savedInstanceState, Intent intent) {
		
	}

}
