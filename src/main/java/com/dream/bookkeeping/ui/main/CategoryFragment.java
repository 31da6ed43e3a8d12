/*
 * One grid page of categories for the bookkeeping pager. newInstance stores the income flag in the
 * arguments and onCreate reads it back, so the flag survives recreation. initView, which
 * BaseFragment calls after onCreate, queries CategoryDao with that flag and shows the result in a
 * five-column CategoryAdapter in select mode. initData and onVisibleChanged do nothing, so all
 * loading happens when the view is created.
 */
package com.dream.bookkeeping.ui.main;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.bookkeeping.R;
import com.dream.bookkeeping.db.CategoryDao;
import com.dream.bookkeeping.model.CategoryInfo;
import com.dream.bookkeeping.ui.base.BaseFragment;
import com.dream.bookkeeping.ui.mine.CategoryAdapter;

import java.util.List;

public class CategoryFragment extends BaseFragment {

    private boolean incomeCategory;

    private RecyclerView recyclerView;

    public static CategoryFragment newInstance(boolean incomeCategory) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("incomeCategory", incomeCategory);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void initView(View rootView) {
        // The layout's root must itself be a RecyclerView, or this cast throws.
        recyclerView = (RecyclerView) rootView;
        recyclerView.setItemAnimator(null);
        // Five columns, matching the one-fifth item width set in the decoration below.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5, RecyclerView.VERTICAL, false));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // 每项宽度为屏幕宽度的五分之一
                int width = getResources().getDisplayMetrics().widthPixels / 5;
                // Integer division: a 1080 px screen gives 216 px per item, and 1082 px also gives
                // 216, leaving 2 px unused.
                RecyclerView.LayoutParams params = ((RecyclerView.LayoutParams) view.getLayoutParams());
                params.width = width;
                view.setLayoutParams(params);
            }
        });

        // Runs during view creation with the flag that onCreate has already read from the
        // arguments.
        List<CategoryInfo> list = CategoryDao.queryCategories(incomeCategory);
        CategoryAdapter adapter = new CategoryAdapter(getActivity(), list);
        adapter.setSelectMode(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // A fragment created without newInstance has no arguments and keeps the default false.
        if (arguments != null) {
            incomeCategory = arguments.getBoolean("incomeCategory");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_category;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onVisibleChanged(boolean visible) {

    }
}
