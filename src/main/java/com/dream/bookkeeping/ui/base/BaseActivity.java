/*
 * Template for screens. onCreate reads the status bar height, asks StatusBarUtils to apply the
 * immersive mode and pads the content view, hands the intent to the subclass, inflates the layout
 * when getLayoutId is nonzero, wires an optional back view to finish, then calls initViews.
 * Subclasses supply the three abstract hooks and may override the full-screen and immersive flags.
 */
package com.dream.bookkeeping.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dream.bookkeeping.R;
import com.dream.bookkeeping.util.StatusBarUtils;

public abstract class BaseActivity extends FragmentActivity {

	private int statusBarHeight;

	private boolean immersiveApplied;

    protected void startActivityWithAnim(Class<?> cls, int enterAnim, int exitAnim) {
		startActivity(new Intent(this, cls));
		// Both zero means no animation was asked for, so the platform's default transition is left
		// in place.
		if (enterAnim != 0 || exitAnim != 0) {
			overridePendingTransition(enterAnim, exitAnim);
		}
	}

	protected void applyContentPadding(boolean fullScreen, boolean immersive) {
		// The assignment records the result; padding is changed only when StatusBarUtils reports
		// that the mode was applied.
		if (immersiveApplied = StatusBarUtils.applyActivityStatusBarMode(BaseActivity.this, immersive, 0)) {
			View content = findViewById(android.R.id.content);
			// The bottom padding is kept, left and right are reset to zero, and the top gets
			// either zero or statusBarHeight.
			int bottomPadding = content.getPaddingBottom();
			if (fullScreen) {
				// 全屏
				content.setPadding(0, 0, 0, bottomPadding);
			} else {
				// 非全屏，顶部留出状态栏高度
				content.setPadding(0, statusBarHeight, 0, bottomPadding);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before applyContentPadding, which uses it for the top padding in the
        // non-full-screen case.
        statusBarHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
		applyContentPadding(isContentFullScreen(), isImmersiveEnabled());
        // Runs before setContentView, so the layout's views do not exist yet; view lookups belong
        // in initViews.
        handleIntent(savedInstanceState, getIntent());

        if (0 != getLayoutId()) {
            setContentView(getLayoutId());
        }

        // Optional: layouts without a main_title_back view simply get no back handler.
        View backView = findViewById(R.id.main_title_back);
		if (null != backView) {
            backView.setOnClickListener(v -> BaseActivity.this.finish());
		}

        initViews();
	}

    protected boolean isContentFullScreen() {
        return false;
    }

    protected boolean isImmersiveEnabled() {
		return false;
	}

	protected abstract int getLayoutId();

    protected abstract void handleIntent(Bundle savedInstanceState, Intent intent);

    protected abstract void initViews();

    @Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
