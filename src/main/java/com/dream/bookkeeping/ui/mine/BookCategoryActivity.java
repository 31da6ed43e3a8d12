/*
 * Lists account books, income categories or expense categories, chosen by two boolean extras that
 * handleIntent reads before initViews runs. initViews loads the items, with books from
 * AccountBookStore and categories from CategoryDao, wraps them in a CategoryAdapter, and sets the
 * labels and colours to match. The edit button toggles a delete mode on the adapter. The add
 * button opens an input dialog that appends a new item to both the adapter list and storage. The
 * adapter calls updateEditButton back after deletions, and an interstitial ad is fetched during
 * setup and released in onDestroy.
 */
package com.dream.bookkeeping.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.bookkeeping.R;
import com.dream.bookkeeping.db.CategoryDao;
import com.dream.bookkeeping.model.CategoryInfo;
import com.dream.bookkeeping.ui.base.BaseActivity;
import com.dream.bookkeeping.util.AccountBookStore;
import com.dream.bookkeeping.util.DialogUtils;
import com.dream.sports.ad.loader.InterstitialAdLoader;

import java.util.ArrayList;
import java.util.List;

public class BookCategoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set from the "accountBook" extra. When true, it takes precedence over isIncomeCategory for
     * the title, colours and data source.
     */
    private boolean isAccountBook;
    private boolean isIncomeCategory;
    /**
     * Whether delete buttons are showing. The edit button flips it, and updateEditButton forces it
     * back to false.
     */
    private boolean isEditMode;

    /**
     * 编辑按钮
     */
    private TextView editButton;
    /**
     * 分类列表
     */
    private RecyclerView recyclerView;

    /**
     * 适配器
     */
    private CategoryAdapter adapter;

    /**
     * Created in loadInterstitialAd and released in onDestroy.
     */
    private InterstitialAdLoader adLoader;

    @Override
    protected void handleIntent(Bundle bundle, Intent intent) {
        // Both extras default to false, so an intent without them opens the expense category list.
        isAccountBook = intent.getBooleanExtra("accountBook", false);
        isIncomeCategory = intent.getBooleanExtra("incomeCategory", false);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.titleName)).setText(isAccountBook ? R.string.item_account_book : (isIncomeCategory ? R.string.item_income_category : R.string.item_expense_category));
        editButton = findViewById(R.id.editPage);
        editButton.setOnClickListener(this);
        TextView addButton = findViewById(R.id.addPage);
        addButton.setText(isAccountBook ? R.string.add_book : R.string.add_category);
        // Same three-way choice as the title: account book colour first, then income, otherwise
        // expense.
        int bgColor = isAccountBook ? R.color.panel_color_account_book : (isIncomeCategory ? R.color.panel_color_income : R.color.panel_color_expense);
        addButton.setBackgroundColor(getResources().getColor(bgColor));
        addButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.categoryListView);
        // With no item animator, inserts, removals and rebinds apply without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        final List<CategoryInfo> categories;
        if (isAccountBook) {
            List<String> books = AccountBookStore.loadAccountBooks(getApplicationContext());
            categories = new ArrayList<>();
            for (int i = 0; i < books.size(); i++) {
                CategoryInfo bookItem = new CategoryInfo(books.get(i));
                // The first stored book is marked as a system item, so its row never shows a
                // delete button.
                bookItem.itemSystem = i == 0;
                categories.add(bookItem);
            }
        } else {
            categories = CategoryDao.queryCategories(isIncomeCategory);
        }
        adapter = new CategoryAdapter(this, categories);
        adapter.setAccountBook(isAccountBook);
        recyclerView.setAdapter(adapter);
        // Sets the edit button's visibility for the loaded list before any user action.
        updateEditButton();
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        adLoader = new InterstitialAdLoader(this, "sd0hk7r", null);
        adLoader.fetchAd();
    }

    /**
     * Hides the edit button when the last item is a system item. For example, with a single
     * account book, index 0 is both first and last, so the button goes GONE. If edit mode was on
     * at that moment, it is switched off and the label is reset. An empty or null list leaves the
     * button unchanged.
     */
    public void updateEditButton() {
        if (adapter != null && adapter.getCategories() != null && adapter.getCategories().size() > 0) {
            boolean hideButton = adapter.getCategories().get(adapter.getCategories().size() - 1).itemSystem;
            editButton.setVisibility(hideButton ? View.GONE : View.VISIBLE);
            if (hideButton && isEditMode) {
                isEditMode = false;
                editButton.setText(R.string.edit_item);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editPage:
                // Flips the mode, then pushes it to every item through the adapter so the delete
                // buttons show or hide.
                isEditMode = !isEditMode;
                editButton.setText(isEditMode ? R.string.edit_done : R.string.edit_item);
                if (adapter != null) {
                    adapter.setEditEnabled(isEditMode);
                }
                break;
            case R.id.addPage:
                // The callback receives the typed title. A new item is added only if the title is
                // non-empty and matches no existing title.
                DialogUtils.showInputDialog(this, itemTitle -> {
                    if (adapter != null) {
                        List<CategoryInfo> categories = adapter.getCategories();
                        for (CategoryInfo item : categories) {
                            if (TextUtils.equals(item.itemTitle, itemTitle)) {
                                // A duplicate title is set to null so the isEmpty check below
                                // rejects it; entering an existing name leaves the list unchanged.
                                itemTitle = null;
                            }
                        }
                        if (!TextUtils.isEmpty(itemTitle)) {
                            CategoryInfo category = new CategoryInfo();
                            category.itemTitle = itemTitle;
                            category.itemIcon = "category_default_icon";
                            category.itemIncome = isIncomeCategory;
                            category.itemSystem = false;
                            // The item goes into the adapter list first, then into the matching
                            // store: the book list for account books, the category table
                            // otherwise.
                            adapter.addCategory(category);
                            if (isAccountBook) {
                                AccountBookStore.addAccountBook(getApplicationContext(), itemTitle);
                            } else {
                                CategoryDao.insert(category);
                            }
                        }
                    }
                    // Runs even when nothing was added, so the button's visibility always tracks
                    // the current last item.
                    updateEditButton();
                });
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_category;
    }
    
    @Override
    protected void onDestroy() {
        // Releases the ad loader before the activity is torn down.
        if (adLoader != null) {
            adLoader.onDestroy();
        }
        super.onDestroy();
    }
}
