/*
 * Shows one month of bills for one account book as a list grouped under day headers, with a pie
 * chart and a total for either expenses or income. The flow runs from loadBills, which queries the
 * month on a background thread, to updateBills, which inserts a header entry before each new
 * consume time and fills its day totals, and then to updateSummary, which sums by category for the
 * chart. The needsReload flag is set in onCreate and by Boolean EventBus events such as the one
 * MoneyInputFragment posts after saving, and it is acted on when the fragment becomes visible.
 * Deleting from the adapter writes to BillDao and then runs the same updateBills path again.
 */
package com.dream.bookkeeping.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.dream.bookkeeping.R;
import com.dream.bookkeeping.db.BillDao;
import com.dream.bookkeeping.model.AccountBillInfo;
import com.dream.bookkeeping.model.SectorDataInfo;
import com.dream.bookkeeping.ui.base.BaseFragment;
import com.dream.bookkeeping.ui.widget.LoadingDialog;
import com.dream.bookkeeping.ui.widget.SectorView;
import com.dream.bookkeeping.util.AccountBookStore;
import com.dream.bookkeeping.util.DateUtils;
import com.dream.bookkeeping.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BillListFragment extends BaseFragment implements View.OnClickListener {

    private TextView dateText, accountText, editButton;
    private SectorView pieChart;
    private TextView totalText, incomeToggleText, emptyView;
    private RecyclerView recyclerView;
    private BillAdapter adapter;

    /**
     * Start of the selected day in milliseconds. Only its month matters for the query, which spans
     * startOfMonth to endOfMonth of this value.
     */
    private long date;
    private String accountName;
    /**
     * When false, the chart and total cover expenses; when true, they cover income. It is compared
     * directly with each bill's category.itemIncome.
     */
    private boolean incomeOnly;
    private boolean isEditMode;
    /**
     * Starts true in onCreate, so the first time the fragment becomes visible it loads. After
     * that, only an EventBus Boolean sets it again.
     */
    private boolean needsReload;

    /**
     * Kept so the load callback can dismiss the dialog that loadBills opened.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.bill_list_layout;
    }

    @Override
    protected void initView(View view) {
        dateText = view.findViewById(R.id.bill_list_date_text);
        accountText = view.findViewById(R.id.bill_list_account_text);
        editButton = view.findViewById(R.id.bill_list_edit_button);
        // Formats the date with the year and month suffixes and splits on the dash to get the year
        // and month parts separately for the hint string.
        String[] parts = new SimpleDateFormat("yyyy年-MM月", Locale.getDefault()).format(new Date(date)).split("-");
        ViewUtils.setHtmlText(dateText, getString(R.string.bill_list_date_hint, parts[0], parts[1]));
        accountText.setText(accountName);
        dateText.setOnClickListener(this);
        accountText.setOnClickListener(this);
        editButton.setOnClickListener(this);

        pieChart = view.findViewById(R.id.bill_list_chart);
        totalText = view.findViewById(R.id.bill_list_income_text);
        incomeToggleText = view.findViewById(R.id.bill_list_income_toggle_text);
        view.findViewById(R.id.bill_list_income_toggle_button).setOnClickListener(this);

        emptyView = view.findViewById(R.id.bill_list_empty);

        recyclerView = view.findViewById(R.id.bill_list_recyclerview);
        // The animator is off because every change rebinds the whole list or whole ranges.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        adapter = new BillAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reloads only when the fragment is shown and something has flagged the data as stale. The
     * flag is cleared after the load starts, so a hidden fragment keeps the flag until it is next
     * shown.
     */
    @Override
    protected void onVisibleChanged(boolean visible) {
        if (visible && needsReload) {
            loadBills();
            needsReload = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bill_list_date_text:
                showDatePicker();
                break;
            case R.id.bill_list_account_text:
                showAccountPicker();
                break;
            case R.id.bill_list_edit_button:
                // Edit mode shows a delete icon on every row. The adapter does this by setting
                // isEnableEdit on each entry and rebinding.
                isEditMode = !isEditMode;
                editButton.setText(isEditMode ? R.string.bill_list_edit_confirm : R.string.bill_list_edit_hint);
                if (adapter != null) {
                    adapter.setEditable(isEditMode);
                }
                break;
            case R.id.bill_list_income_toggle_button:
                // Switching between income and expense only recomputes the chart from the list
                // already in the adapter. There is no new query, and the header entries are
                // skipped there because their category is null.
                incomeOnly = !incomeOnly;
                incomeToggleText.setText(incomeOnly ? R.string.bill_list_income_expend : R.string.bill_list_income_only);
                updateSummary(adapter.getBills());
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The initial date is today and the account is the first stored book, so the list opens on
        // the current month of that book.
        date = DateUtils.startOfDay(System.currentTimeMillis());
        accountName = AccountBookStore.loadAccountBooks(getContext()).get(0);

        needsReload = true;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any Boolean posted on the default bus lands here on the main thread. A true value marks the
     * list for reload the next time it becomes visible, while a false value cancels a pending
     * reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Boolean event) {
        needsReload = event;
    }

    /**
     * Resets the income toggle and edit mode before each load, because the new list comes without
     * edit flags and the chart returns to expenses.
     */
    @SuppressLint("CheckResult")
    private void loadBills() {
        incomeOnly = false;
        incomeToggleText.setText(R.string.bill_list_income_only);
        isEditMode = false;
        editButton.setText(R.string.bill_list_edit_hint);
        loadingDialog = LoadingDialog.showLoading(getActivity(),false, null);
        Observable.<List<AccountBillInfo>>create(emitter -> {
            List<AccountBillInfo> bills = BillDao.queryBills(accountName, DateUtils.startOfMonth(date), DateUtils.endOfMonth(date));
            // The worker thread waits 600 ms after the query before emitting, so the loading
            // dialog stays up at least that long.
            Thread.sleep(600);
            emitter.onNext(bills);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(bills -> {
            // A screen closed during the load took its dialog and views with it.
            if (!isAdded()) {
                return;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            updateBills(bills);
        });
    }

    private void showAccountPicker() {
        final List<String> books = AccountBookStore.loadAccountBooks(getContext());
        OptionsPickerBuilder pickerBuilder = new OptionsPickerBuilder(this.getContext(), new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View view) {
                // A reload happens only when a different book is picked. Choosing the current book
                // again does nothing.
                if (!TextUtils.equals(accountName, books.get(options1))) {
                    accountName = books.get(options1);
                    accountText.setText(accountName);
                    loadBills();
                }
            }
        });

        int color = getResources().getColor(R.color.color_pressed);
        pickerBuilder.setSubmitColor(color);
        pickerBuilder.setCancelColor(color);
        pickerBuilder.setSubmitColor(color);
        pickerBuilder.setTitleText(getString(R.string.defs_confirm));
        pickerBuilder.setTitleColor(color);
        pickerBuilder.isDialog(true);

        OptionsPickerView accountPicker = pickerBuilder.build();
        accountPicker.setPicker(books);
        accountPicker.show();
    }

    private void showDatePicker() {
        int color = getResources().getColor(R.color.color_pressed);
        // The lambda parameter date hides the field, so the field is reached as
        // BillListFragment.this.date. The picked time is normalised to the start of its day before
        // it is stored.
        TimePickerBuilder pickerBuilder = new TimePickerBuilder(getContext(), (date, v) -> {
            if (BillListFragment.this.date != (date.getTime())) {
                BillListFragment.this.date = DateUtils.startOfDay(date.getTime());
                String[] parts = new SimpleDateFormat("yyyy年-MM月", Locale.getDefault()).format(new Date(BillListFragment.this.date)).split("-");
                ViewUtils.setHtmlText(dateText, getString(R.string.bill_list_date_hint, parts[0], parts[1]));
                loadBills();
            }
        });

        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(new Date(BillListFragment.this.date));

        // Only the year and month wheels are shown, because the list always covers a whole month.
        pickerBuilder.setType(new boolean[]{true, true, false, false, false, false});
        pickerBuilder.setDate(selectedDate);
        pickerBuilder.setContentTextSize(18);
        pickerBuilder.setTitleSize(20);
        pickerBuilder.setTitleText(getString(R.string.defs_confirm_date));
        pickerBuilder.setOutSideCancelable(true);
        pickerBuilder.isCyclic(true);
        pickerBuilder.setTitleColor(color);
        pickerBuilder.setSubmitColor(color);
        pickerBuilder.setCancelColor(color);
        pickerBuilder.isCenterLabel(false);
        pickerBuilder.isDialog(true);
        pickerBuilder.build().show();
    }

    /**
     * Binds a day header entry: the day of month, the weekday, and that day's expense and income
     * totals.
     */
    private static class DateViewHolder extends RecyclerView.ViewHolder {
        /**
         * Index 0 is empty because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday,
         * so the value indexes this array directly.
         */
        private static final String[] weekdayNames = {
                "", " 周日", " 周一", " 周二", " 周三", " 周四", " 周五", " 周六"
        };

        private final TextView dateText;
        private final TextView summaryText;

        public DateViewHolder(View itemView)
        {
            super(itemView);
            dateText = itemView.findViewById(R.id.bill_item_date_text);
            summaryText = itemView.findViewById(R.id.bill_item_summary_text);
        }

        public void bind(AccountBillInfo bill) {
            String dateInfo = new String();
            Calendar consumeDate = Calendar.getInstance();
            consumeDate.setTime(new Date(bill.consumeTime));
            dateInfo += DateFormat.format("dd日", consumeDate).toString();
            int weekday = consumeDate.get(Calendar.DAY_OF_WEEK);
            if (weekday > 0 && weekday < weekdayNames.length) {
                dateInfo += weekdayNames[weekday];
            }
            dateText.setText(dateInfo);
            // Totals are stored in cents and shown divided by 100 as a float. For example, 1250 is
            // shown as "12.5".
            ViewUtils.setHtmlText(
                    summaryText,
                    itemView.getContext().getString(R.string.bill_list_card_summary,
                            String.valueOf((float) bill.totalExpendMoney / 100),
                            String.valueOf((float) bill.totalIncomeMoney / 100)));
        }
    }

    /**
     * Binds one bill row, and its edit icon deletes that bill through the adapter.
     */
    private static class BillViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AccountBillInfo bill;
        private BillAdapter adapter;
        private final ImageView iconImage, editImage;
        private final TextView titleText, describeText, amountText;

        public BillViewHolder(View itemView, BillAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            iconImage = itemView.findViewById(R.id.bill_item_icon);
            titleText = itemView.findViewById(R.id.bill_item_title);
            describeText = itemView.findViewById(R.id.bill_item_describe);
            amountText = itemView.findViewById(R.id.bill_item_amount);
            editImage = itemView.findViewById(R.id.bill_item_edit);

            iconImage.setSelected(true);
            editImage.setOnClickListener(this);
        }

        public void bind(AccountBillInfo bill) {
            this.bill = bill;
            iconImage.setImageResource(ViewUtils.getDrawableId(itemView.getContext(), bill.category.itemIcon));
            iconImage.setBackgroundResource(bill.category.itemIncome ? R.drawable.category_icon_income_background : R.drawable.category_icon_expend_background);
            titleText.setText(bill.categoryTitle);
            describeText.setText(bill.describe);
            describeText.setVisibility(TextUtils.isEmpty(bill.describe) ? View.GONE : View.VISIBLE);
            // The amount gets "+" for income and "-" for expense and is shown in cents divided by
            // 100. For example, an expense of 305 is shown as "-3.05".
            amountText.setText((bill.category.itemIncome ? "+" : "-") + (bill.money / 100.0F));
            amountText.setTextColor(itemView.getContext().getResources().getColor(bill.category.itemIncome ? R.color.color_money_income : R.color.color_money_expend));
            editImage.setVisibility(bill.isEnableEdit ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (adapter != null) {
                adapter.deleteBill(bill);
            }
        }
    }

    /**
     * Holds the mixed list of day header entries and bills that updateBills builds. The type of
     * each row is chosen from that entry's totals.
     */
    private static class BillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private Fragment fragment;
        private List<AccountBillInfo> bills;

        public BillAdapter(Fragment fragment){
            context = fragment.getActivity();
            this.fragment = fragment;
        }

        /**
         * Removes the bill from the list and the database. Then it rebuilds the list without
         * header entries, which are the ones with a null category, and hands it to updateBills,
         * which inserts fresh headers with recomputed day totals. A day whose last bill was
         * deleted therefore loses its header.
         */
        private void deleteBill(AccountBillInfo bill) {
            if (bills != null) {
                bills.remove(bill);
                BillDao.deleteBill(bill);
                List<AccountBillInfo> filtered = new ArrayList<>();
                for (AccountBillInfo b : bills) {
                    if (b.category != null) filtered.add(b);
                }
                if (fragment instanceof BillListFragment) {
                    ((BillListFragment) fragment).updateBills(filtered);
                }
            }
        }

        public void setBills(List<AccountBillInfo> bills) {
            this.bills = bills;
            notifyDataSetChanged();
        }

        /**
         * The flag is set on header entries as well. Only BillViewHolder reads it, though.
         */
        public void setEditable(boolean isEditable) {
            if (bills != null) {
                for (AccountBillInfo bill : bills) {
                    bill.isEnableEdit = isEditable;
                }
                notifyItemRangeChanged(0, bills.size());
            }
        }

        @Override
        public int getItemCount() {
            return bills != null ? bills.size() : 0;
        }

        /**
         * Type 1, a header, is any entry with a positive expense or income total, and only headers
         * get totals set. Every other entry is type 2, a bill row.
         */
        @Override
        public int getItemViewType(int position){
            if(bills.get(position).totalExpendMoney > 0 || bills.get(position).totalIncomeMoney > 0){
                return 1;
            }

            return 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof DateViewHolder) {
                ((DateViewHolder) viewHolder).bind(bills.get(position));
            } else {
                ((BillViewHolder) viewHolder).bind(bills.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new DateViewHolder(LayoutInflater.from(context).inflate(R.layout.bill_date_item, parent, false));
            } else {
                return new BillViewHolder(LayoutInflater.from(context).inflate(R.layout.bill_item, parent, false), this);
            }
        }

        /**
         * Empties the list the adapter holds. This is the same list object that updateBills
         * received.
         */
        public void clearBills() {
            if (bills != null) {
                int count = bills.size();
                bills.clear();
                notifyItemRangeRemoved(0, count);
            }
        }

        public List<AccountBillInfo> getBills() {
            return bills;
        }
    }

    /**
     * Changes the given list in place by inserting a header entry before each new consume time.
     * The header counts the bills that follow it until the next header. A null or empty list
     * clears the adapter and shows the empty view instead.
     */
    private void updateBills(List<AccountBillInfo> bills) {
        if (bills != null && bills.size() > 0) {
            // lastTime starts at the end of the month, so the first bill with an earlier time
            // opens the first header. Each later bill with a time earlier than the previous one
            // opens another, so bills that share a consume time share one header.
            long lastTime = DateUtils.endOfMonth(date);
            AccountBillInfo lastModel = null;
            int totalExpend = 0;
            int totalIncome = 0;

            // Insert a header entry before each new consume time and keep its running totals
            for (int i = 0; i < bills.size(); i++) {
                AccountBillInfo model = bills.get(i);

                if (model.consumeTime < lastTime) {
                    lastModel = new AccountBillInfo();
                    lastModel.consumeTime = model.consumeTime;
                    // Inserting at i shifts the current bill to i + 1. The i++ below keeps i on
                    // that bill, and the loop's own increment then moves on to the next one. For
                    // example, bills [A, B] become [H, A, B] with i going from 0 to 1, and then 2
                    // reads B.
                    bills.add(i, lastModel);
                    lastTime = model.consumeTime;
                    totalExpend = 0;
                    totalIncome = 0;
                    i++;
                }

                if (model.category.itemIncome) {
                    totalIncome += model.money;
                } else {
                    totalExpend += model.money;
                }

                // The totals are written to the current header after every bill, so when the group
                // ends the header holds the group's full sums. Money is in cents.
                if (lastModel != null) {
                    lastModel.totalExpendMoney = totalExpend;
                    lastModel.totalIncomeMoney = totalIncome;
                }
            }

            adapter.setBills(bills);
            emptyView.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        } else {
            adapter.clearBills();
            emptyView.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
        }
        // The summary is computed from the list as it is after the headers are inserted.
        // updateSummary skips header entries by their null category.
        updateSummary(bills);
    }

    /**
     * Groups bills of the selected kind by category title into chart slices and sums them in cents
     * for the total.
     */
    private void updateSummary(List<AccountBillInfo> bills) {
        List<SectorDataInfo> data = new ArrayList<>();
        int totalMoney = 0;
        if (bills != null && bills.size() > 0) {
            Map<String, Integer> map = new HashMap<>();
            for (AccountBillInfo bill : bills) {
                if (bill.category == null || bill.category.itemIncome != incomeOnly) {
                    continue;
                }
                int money = 0;
                if (map.containsKey(bill.categoryTitle)) {
                    money = map.get(bill.categoryTitle);
                }
                map.put(bill.categoryTitle, money + bill.money);
                totalMoney += bill.money;
            }
            for (String category : map.keySet()) {
                data.add(new SectorDataInfo(category, map.get(category)));
            }
        }

        // 10000 × 10000 cents is 1,000,000 in display units. From that amount upward, the total is
        // divided by 10000 and shown with the ten-thousands string. For example, 250,000,000 cents
        // becomes 25,000, which is shown as 250.0 ten-thousands.
        if (totalMoney >= 10000.00 * 10000) {
            totalMoney /= 10000;
            totalText.setText(getString(R.string.bill_list_wan_income_summary, String.valueOf((float) totalMoney / 100.00f)));
        } else {
            totalText.setText(getString(R.string.bill_list_income_summary, String.valueOf((float) totalMoney / 100.00f)));
        }

        // With no matching bills, the chart gets six equal placeholder slices of 300 each, so it
        // still has something to draw.
        if (data.isEmpty()) {
            String[] values = {"一", "二", "三", "四", "五", "六"};
            for (int i = 0; i < 6; i++) {
                data.add(new SectorDataInfo("示例" + values[i], 300));
            }
        }

        pieChart.setNumbersAndNames(data);
    }
}
