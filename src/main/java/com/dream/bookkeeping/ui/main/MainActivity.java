/*
 * Home screen hosting two tab fragments in content_container, index 0 a BillListFragment and index
 * 1 a MineFragment, each added once under its tag and then switched by hide and show. switchTab
 * keeps the fragments array, the selected state of the tab views and each fragment's user-visible
 * hint in step. initViews reuses restored fragments, wires tab clicks by tag index and opens
 * BookkeepingActivity from the add button. Back must be pressed twice within two seconds to exit.
 */
package com.dream.bookkeeping.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dream.bookkeeping.R;
import com.dream.bookkeeping.ui.base.BaseActivity;
import com.dream.bookkeeping.ui.mine.MineFragment;
import com.dream.bookkeeping.util.ToastUtils;

public class MainActivity extends BaseActivity {

	/**
	 * Array order defines the tab index, and the same strings tag the fragments in the
	 * FragmentManager.
	 */
	private final String[] tabTags = { "fragment:home", "fragment:mine" };
	private int currentIndex = 0;

	private Fragment[] fragments;
	private FragmentManager fragmentManager;

	private long lastBackPressTime = 0;

	public ViewGroup tabContainer;

	private void switchTab(int index) {
		// Created on first use: index 0 gets a BillListFragment and any other index a
		// MineFragment.
		if (fragments[index] == null) {
			if (index != 0) {
				fragments[index] = new MineFragment();
			} else {
				fragments[index] = new BillListFragment();
			}
		}

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Both checks together keep a second fragment from being added under a tag the manager
		// already holds.
		if (!fragments[index].isAdded() && fragmentManager.findFragmentByTag(tabTags[index]) == null) {
			fragmentTransaction.add(R.id.content_container, fragments[index], tabTags[index]);
		}
		// The outgoing tab is hidden only on a real switch; on the first call index equals
		// currentIndex, so nothing is hidden.
		if (index != currentIndex && fragments[currentIndex] != null) {
			fragmentTransaction.hide(fragments[currentIndex]);
		}
		fragmentTransaction.show(fragments[index]);
		fragmentTransaction.commit();

		// Hints are set after the commit, outgoing false then incoming true; currentIndex changes
		// last because these steps read the old value.
		if (index != currentIndex && fragments[currentIndex] != null) {
			setTabSelected(currentIndex, false);
			fragments[currentIndex].setUserVisibleHint(false);
		}
		setTabSelected(index, true);
		fragments[index].setUserVisibleHint(true);

		currentIndex = index;
	}

	private void setTabSelected(int index, boolean selected) {
		// Each tab child is expected to be a ViewGroup whose direct children are marked selected;
		// any other view is left unchanged.
		View view = tabContainer.getChildAt(index);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				group.getChildAt(i).setSelected(selected);
			}
		}
	}

	private final View.OnClickListener tabClickListener = v -> {
        // The tag is the Integer index set in initViews; a click on the current tab does nothing.
        final int viewTag = (int) v.getTag();
        if (viewTag != currentIndex) {
            switchTab(viewTag);
        }
    };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only to the current tab's fragment.
		if (fragments[currentIndex] != null) {
			fragments[currentIndex].onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// 两次返回间隔小于2秒才退出
				if (System.currentTimeMillis() - lastBackPressTime < 2000) {
					return super.onKeyDown(keyCode, event);
				} else {
					ToastUtils.showToastResource(MainActivity.this, R.string.press_again_exit, Toast.LENGTH_SHORT);
					// The first press records its time: presses at 0 and 1500 ms exit on the
					// second, while presses at 0 and 2500 ms show the toast again and restart the
					// window.
					lastBackPressTime = System.currentTimeMillis();
					return false;
				}

			default:
				break;
		}

		return false;
	}

	@Override
	protected void initViews() {
		fragmentManager = getSupportFragmentManager();

		// One slot per tag; slots stay null until they are restored below or created by switchTab.
		fragments = new Fragment[tabTags.length];

		ImageView add = findViewById(R.id.to_add_bill);
		add.setColorFilter(getResources().getColor(R.color.main_menu_normal_text_color));
        add.setOnClickListener(v -> startActivityWithAnim(BookkeepingActivity.class, 0, 0));

		tabContainer = findViewById(R.id.main_tab_container);
		for (int i = 0; i < tabTags.length; i++) {
			View view = tabContainer.getChildAt(i);
			view.setOnClickListener(tabClickListener);
			view.setTag(i);
			// After a rotation or process restore the manager already holds the tabs' fragments;
			// they are used again, and all but the current tab are hidden.
			fragments[i] = fragmentManager.findFragmentByTag(tabTags[i]);
			if (fragments[i] != null && i != currentIndex) {
				fragmentManager.beginTransaction().hide(fragments[i]).commit();
				fragments[i].setUserVisibleHint(false);
			}
		}

		// currentIndex is still 0 here, so the first tab is shown and added if it was not
		// restored.
		switchTab(currentIndex);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void handleIntent(Bundle savedInstanceState, Intent intent) {
		
	}
}
