/*
 * Binds a list of CategoryInfo items to a RecyclerView in one of two modes fixed by isSelectMode.
 * In select mode, tapping a row opens a money input dialog on a hosting BookkeepingActivity; in
 * edit mode, each row carries a delete button. Row state is kept on the items themselves
 * (isSelectItem, isEnableEdit), so the adapter flips those flags and then notifies the changed
 * positions so they rebind. Deleting removes the item from the list, from its store and along with
 * its bills, then posts an event and asks a hosting BookCategoryActivity to refresh its edit
 * button. The list passed in is held and changed in place.
 */
package com.dream.bookkeeping.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.bookkeeping.R;
import com.dream.bookkeeping.db.BillDao;
import com.dream.bookkeeping.db.CategoryDao;
import com.dream.bookkeeping.model.CategoryInfo;
import com.dream.bookkeeping.ui.main.BookkeepingActivity;
import com.dream.bookkeeping.ui.main.MoneyInputFragment;
import com.dream.bookkeeping.util.AccountBookStore;
import com.dream.bookkeeping.util.DialogUtils;
import com.dream.bookkeeping.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's own list, shared and changed in place. When it is null, add, delete, select and
     * edit toggling do nothing and the item count is zero.
     */
    private List<CategoryInfo> categories;

    private boolean isAccountBook;

    /**
     * Must be set before any holders are created, because onCreateViewHolder and onBindViewHolder
     * both branch on it and cast to the matching holder type.
     */
    private boolean isSelectMode;

    private Context context;

    /**
     * The item currently highlighted in select mode. It becomes null again once the money input
     * dialog is dismissed.
     */
    private CategoryInfo selectedItem;

    public CategoryAdapter(Context context, List<CategoryInfo> categories) {
        this.context = context;
        this.categories = categories;
    }

    /**
     * Highlights the tapped item, clears the previous highlight, and notifies both positions so
     * only those rows rebind. For example, tapping index 3 while index 1 was selected rebinds rows
     * 3 and 1. When hosted by BookkeepingActivity, it then opens the money input dialog for the
     * item.
     */
    private void selectItem(CategoryInfo item) {
        if (categories != null) {
            int selectIndex = categories.indexOf(item);
            item.isSelectItem = true;
            notifyItemChanged(selectIndex);
            if (selectedItem != null) {
                int preIndex = categories.indexOf(selectedItem);
                selectedItem.isSelectItem = false;
                notifyItemChanged(preIndex);
            }
            selectedItem = item;
            if (context instanceof BookkeepingActivity) {
                ((BookkeepingActivity) context).showMoneyInputDialog(item, new MoneyInputFragment.OnMoneyInputListener() {
                    @Override
                    public void onDismiss() {
                        int selectIndex = categories.indexOf(selectedItem);
                        selectedItem.isSelectItem = false;
                        notifyItemChanged(selectIndex);
                        selectedItem = null;
                    }

                    @Override
                    public void onSaved() {
                    }
                });
            }
        }
    }

    /**
     * Appends at the end and notifies only that position; with 5 items, the new one lands at index
     * 5.
     */
    public void addCategory(CategoryInfo category) {
        if (categories != null) {
            categories.add(category);
            notifyItemInserted(categories.size() - 1);
        }
    }

    public List<CategoryInfo> getCategories() {
        return categories;
    }

    /**
     * Returns this so setters can be chained. Must be called before holders exist, since
     * EditableHolder copies the flag when it is created.
     */
    public CategoryAdapter setAccountBook(boolean accountBook) {
        isAccountBook = accountBook;
        return this;
    }

    public CategoryAdapter setSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
        return this;
    }

    /**
     * Removes the row first, then the persisted data. An account book is removed from
     * AccountBookStore along with the bills filed under its title; a category is deleted through
     * CategoryDao along with its bills. A Boolean.TRUE event is then posted on the default
     * EventBus for any subscribers, and a hosting BookCategoryActivity re-checks its edit button.
     */
    public void deleteCategory(CategoryInfo category) {
        if (categories != null) {
            int deleteIndex = categories.indexOf(category);
            categories.remove(deleteIndex);
            notifyItemRemoved(deleteIndex);
            if (isAccountBook) {
                AccountBookStore.removeAccountBook(context, category.itemTitle);
                BillDao.deleteBillsByBook(category.itemTitle);
            } else {
                CategoryDao.deleteCategory(category);
                BillDao.deleteBillsByCategory(category);
            }
            EventBus.getDefault().post(Boolean.TRUE);
            if (context instanceof BookCategoryActivity) {
                ((BookCategoryActivity) context).updateEditButton();
            }
        }
    }

    /**
     * Writes the flag onto every item, then rebinds the whole range so each row's delete button
     * follows it.
     */
    public void setEditEnabled(boolean enabled) {
        if (categories != null) {
            for (CategoryInfo category : categories) {
                category.isEnableEdit = enabled;
            }
            notifyItemRangeChanged(0, categories.size());
        }
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast matches the holder type that onCreateViewHolder chose for the same mode.
        if (isSelectMode) {
            SelectableHolder selectableHolder = (SelectableHolder) holder;
            selectableHolder.bind(categories.get(position));
        } else {
            EditableHolder editableHolder = (EditableHolder) holder;
            editableHolder.bind(categories.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isSelectMode) {
            return new SelectableHolder(LayoutInflater.from(context).inflate(R.layout.item_select_category, parent, false), this);
        }
        return new EditableHolder(LayoutInflater.from(context).inflate(R.layout.item_edit_category, parent, false), this, isAccountBook);
    }

    /**
     * Row for select mode. Clicking anywhere on the row selects its item through the adapter.
     */
    private static class SelectableHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CategoryInfo category;

        private final ImageView iconView;
        private final TextView titleView;
        private CategoryAdapter adapter;

        public SelectableHolder(@NonNull View itemView, CategoryAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            iconView = itemView.findViewById(R.id.categoryItemIcon);
            titleView = itemView.findViewById(R.id.categoryItemTitle);
            itemView.setOnClickListener(this);
        }

        public void bind(CategoryInfo category) {
            this.category = category;
            // The icon is looked up by the item's icon name. Income items get a blue background
            // and title colours; expense items get red.
            iconView.setImageResource(ViewUtils.getDrawableId(itemView.getContext(), category.itemIcon));
            iconView.setBackgroundResource(category.itemIncome ? R.drawable.icon_background_blue : R.drawable.icon_background_red);
            titleView.setText(category.itemTitle);
            // A colour state list lets the title colour follow the row's selected state, which is
            // set just below.
            titleView.setTextColor(itemView.getContext().getResources().getColorStateList(category.itemIncome ? R.color.category_title_color_blue : R.color.category_title_color_red));
            // Mirrors the flag set in selectItem, so a rebound row keeps the right highlight.
            itemView.setSelected(category.isSelectItem);
        }

        @Override
        public void onClick(View v) {
            if (adapter != null){
                adapter.selectItem(category);
            }
        }
    }

    /**
     * Row for edit mode. Only the delete button is clickable, and it asks for confirmation first.
     */
    private static class EditableHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CategoryInfo category;

        private final ImageView iconView;
        private final TextView titleView;
        private final TextView deleteButton;
        private boolean isAccountBook;
        private CategoryAdapter adapter;

        public EditableHolder(@NonNull View itemView, CategoryAdapter adapter, boolean accountBook) {
            super(itemView);
            this.adapter = adapter;
            isAccountBook = accountBook;
            iconView = itemView.findViewById(R.id.categoryItemIcon);
            titleView = itemView.findViewById(R.id.categoryItemTitle);
            deleteButton = itemView.findViewById(R.id.deleteItemButton);
            // Keeps the icon in the selected state, so any state-based drawable on it shows its
            // selected look.
            iconView.setSelected(true);
            deleteButton.setOnClickListener(this);
        }

        public void bind(CategoryInfo category) {
            this.category = category;
            // Account books use one fixed icon on green. Categories use their own icon on blue or
            // red, depending on the income flag.
            iconView.setImageResource(isAccountBook ? R.drawable.icon_account_book : ViewUtils.getDrawableId(itemView.getContext(), category.itemIcon));
            iconView.setBackgroundResource(isAccountBook ? R.drawable.icon_background_green : (category.itemIncome ? R.drawable.icon_background_blue : R.drawable.icon_background_red));
            titleView.setText(category.itemTitle);
            // The delete button is shown only for non-system items while edit mode is on.
            deleteButton.setVisibility(category.itemSystem || !category.isEnableEdit ? View.GONE : View.VISIBLE);
            int bgColor = isAccountBook ? R.color.panel_color_account_book : (category.itemIncome ? R.color.panel_color_income : R.color.panel_color_expense);
            deleteButton.setBackgroundColor(itemView.getContext().getResources().getColor(bgColor));
        }

        @Override
        public void onClick(View v) {
            // Casts the item view's context to Activity to build the dialog, so the list must be
            // inflated with an Activity context.
            Activity activity = (Activity) itemView.getContext();
            String alertTitle = activity.getString(R.string.alert_prompt);
            String alertContent = activity.getString(isAccountBook ? R.string.alert_delete_account_book : R.string.alert_delete_category);
            DialogUtils.showConfirmDialog(activity, alertTitle, alertContent, (dialog, which) -> {
                // Only the positive button deletes; any other choice leaves the item in place.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    adapter.deleteCategory(category);
                }
            });
        }
    }
}
