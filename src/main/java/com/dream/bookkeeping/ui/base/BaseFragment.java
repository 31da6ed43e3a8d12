/*
 * Lazy-loading base for fragments. onCreateView inflates getLayoutId, onViewCreated stores the
 * root and calls initView, and tryInitData runs initData once the view exists and the user-visible
 * hint is true. After that, visibility changes from setUserVisibleHint, onResume and onPause reach
 * onVisibleChanged, but only once data has been initialised, so subclasses never get that callback
 * before initData.
 */
package com.dream.bookkeeping.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    protected View rootView;
	private boolean dataInitialized = false;

    protected abstract int getLayoutId();

	/**
	 * 初始化本地管理的控件
	 *
	 * @param rootView
     *            结点
	 */
	protected abstract void initView(View rootView);

	/**
	 * 仅初始化一次，子类重写初始化数据操作
	 */
	protected abstract void initData();

	/**
	 * UI显示隐藏操作，lazy load时生效
	 *
	 * @param visible
	 */
	protected abstract void onVisibleChanged(boolean visible);

	private synchronized void tryInitData() {
        // setUserVisibleHint can arrive before onViewCreated, so the rootView check defers
        // initData until the view exists, and the flag keeps it to a single run; a fragment that
        // is never made visible never loads.
        if (rootView != null && !dataInitialized && getUserVisibleHint()) {
            initData();
            dataInitialized = true;
        }
    }

	private void dispatchVisibility(boolean isFragmentVisible) {
        // Visibility changes that arrive before initData has run are dropped rather than queued.
        if (dataInitialized) {
            onVisibleChanged(isFragmentVisible);
        }
    }

    protected void startActivityWithAnim(Class<?> cls, int enterAnim, int exitAnim) {
		startActivity(new Intent(getActivity(), cls));
		if (enterAnim != 0 || exitAnim != 0) {
			// getActivity() is dereferenced here, so the fragment must be attached when this is
			// called.
			getActivity().overridePendingTransition(enterAnim, exitAnim);
		}
	}

	protected void startActivityWithExtras(Class<?> cls, Bundle extras, int enterAnim, int exitAnim) {
		Intent intent = new Intent(getActivity(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		if (enterAnim != 0 || exitAnim != 0) {
			getActivity().overridePendingTransition(enterAnim, exitAnim);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutId = getLayoutId();
		// With layout id 0 the default Fragment view, null, is used; with no view onViewCreated is
		// not called, so initView and initData never run.
		if (0 != layoutId) {
			return inflater.inflate(getLayoutId(), container, false);
		} else {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		dispatchVisibility(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the current hint, so a fragment resumed while its tab is hidden is told it is
		// invisible.
		dispatchVisibility(getUserVisibleHint());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        rootView = view;
		initView(view);
		tryInitData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Order matters: on the first true hint after the view exists, initData runs and then the
		// same call delivers onVisibleChanged(true).
		tryInitData();
		dispatchVisibility(isVisibleToUser);
	}

}
