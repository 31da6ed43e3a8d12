/*
 * Bottom dialog for entering a new bill for a given category: an amount typed on an on-screen
 * keypad, a note, a day, and an account book. show() passes the category in the arguments bundle
 * and sets the listener on the instance. onCreate defaults the date to today and the book to the
 * first stored one, and onViewCreated binds the views and keys. On completion the amount is
 * converted to cents and inserted through BillDao. The dialog then posts true on the default
 * EventBus, which tells BillListFragment to reload, and calls onSaved before dismissing; onDismiss
 * is reported on every close, whether or not anything was saved.
 */
package com.dream.bookkeeping.ui.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.dream.bookkeeping.R;
import com.dream.bookkeeping.db.BillDao;
import com.dream.bookkeeping.model.AccountBillInfo;
import com.dream.bookkeeping.model.CategoryInfo;
import com.dream.bookkeeping.util.AccountBookStore;
import com.dream.bookkeeping.util.DateUtils;
import com.dream.bookkeeping.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MoneyInputFragment extends DialogFragment implements View.OnClickListener {

    private TextView amountText, dateText, accountText;
    private EditText noteInput;
    private String amountInput, accountName;
    private long date;
    private CategoryInfo category;

    public interface OnMoneyInputListener {
        void onSaved();
        void onDismiss();
    }

    private OnMoneyInputListener listener;

    private void setListener(OnMoneyInputListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when the activity is null or finishing, because a fragment transaction on it
     * could not be shown.
     */
    public static void show(FragmentActivity activity, CategoryInfo category, OnMoneyInputListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        MoneyInputFragment fragment = new MoneyInputFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("categoryInfo", category);
        fragment.setArguments(bundle);
        fragment.setListener(listener);
        fragment.show(activity.getSupportFragmentManager(), "moneyInputFragment");
    }

    private void showAccountPicker() {
        final List<String> books = AccountBookStore.loadAccountBooks(getContext());
        OptionsPickerBuilder pickerBuilder = new OptionsPickerBuilder(this.getContext(), new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View view) {
                // Unlike the list screen, picking a book here only changes what the saved bill
                // records. Nothing is reloaded.
                accountName = books.get(options1);
                accountText.setText(accountName);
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
        // Day precision is kept here: the picked time is normalised to the start of its day and
        // shown as year-month-day. This value becomes the bill's consumeTime.
        TimePickerBuilder pickerBuilder = new TimePickerBuilder(getContext(), (date, v) -> {
           this.date = DateUtils.startOfDay(date.getTime());
           dateText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(this.date)));
        });

        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(new Date(MoneyInputFragment.this.date));

        // Year, month and day wheels are shown, because a bill is recorded against a single day.
        pickerBuilder.setType(new boolean[]{true, true, true, false, false, false});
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.full_screen_dialog);

        if (getArguments() != null) {
            category = (CategoryInfo) getArguments().getSerializable("categoryInfo");
        }

        amountInput = new String();
        date = DateUtils.startOfDay(System.currentTimeMillis());
        accountName = AccountBookStore.loadAccountBooks(getContext()).get(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs before the dialog is shown, so the animation set here applies when the
        // dialog opens.
        getDialog().getWindow().setWindowAnimations(R.style.DialogPlayDownAnimation);
        return inflater.inflate(R.layout.money_input_layout, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stretches the dialog to full width at the bottom of the screen. This is done in onStart
        // because the dialog window exists by then.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.money_input_close_button).setOnClickListener(this);
        ImageView imageView = view.findViewById(R.id.money_input_category_icon);
        // This reads the category from the arguments, so it depends on show() having set it.
        imageView.setImageResource(ViewUtils.getDrawableId(getContext(), category.itemIcon));
        imageView.setBackgroundResource(category.itemIncome ? R.drawable.category_icon_income_background : R.drawable.category_icon_expend_background);
        imageView.setSelected(true);
        TextView textView = view.findViewById(R.id.money_input_category_title);
        textView.setText(category.itemTitle);
        textView.setTextColor(getResources().getColorStateList(category.itemIncome ? R.color.category_text_selected_color : R.color.category_text_normal_color));
        textView.setSelected(true);
        amountText = view.findViewById(R.id.money_input_amount_text);
        noteInput = view.findViewById(R.id.money_input_note_edit);
        dateText = view.findViewById(R.id.money_input_date);
        accountText = view.findViewById(R.id.money_input_bill_book_text);
        dateText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(date)));
        accountText.setText(accountName);
        dateText.setOnClickListener(this);
        accountText.setOnClickListener(this);
        view.findViewById(R.id.keyboard_key_dot).setOnClickListener(this);
        view.findViewById(R.id.money_input_keyboard_delete).setOnClickListener(this);
        view.findViewById(R.id.money_input_complete_button).setOnClickListener(this);

        // The ten digit keys are found by their resource names keyboard_key_0 to keyboard_key_9,
        // and all of them share the default branch of onClick.
        for(int i = 0; i < 10; i++) {
            view.findViewById(ViewUtils.getViewId(getContext(), "keyboard_key_" + i)).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.money_input_close_button:
                dismiss();
                break;
            case R.id.money_input_date:
                showDatePicker();
                break;
            case R.id.money_input_bill_book_text:
                showAccountPicker();
                break;
            case R.id.money_input_complete_button:
                // Adding ".0" makes sure there is a fractional part. For example, "12" becomes
                // "12.0", giving {"12","0"}, and "12.5" becomes "12.5.0", giving {"12","5","0"}.
                // An amount that starts with the dot, such as ".5", has an empty integer part,
                // read as 0. An empty amount (".0" alone) saves nothing.
                String[] numbers = (amountInput += ".0").split("[.]");
                if (numbers != null && numbers.length >= 2 && amountInput.length() > 2) {
                    // A one-digit fraction is padded to hundredths: "5" becomes "50". An empty
                    // one, as in "12." giving {"12","","0"}, becomes "0".
                    numbers[1] = numbers[1].length() > 1 ? numbers[1] : numbers[1] + "0";
                    AccountBillInfo info = new AccountBillInfo();
                    info.bookName = accountName;
                    info.categoryTitle = category.itemTitle;
                    info.category = category;
                    // Cents equal the integer part times 100 plus the fraction. "12.5" gives 12 ×
                    // 100 + 50 = 1250. The "0" prefix turns an empty integer part into 0.
                    info.money = Integer.valueOf("0" + numbers[0]) * 100 + Integer.valueOf(numbers[1]);
                    info.describe = noteInput.getText().toString();
                    info.consumeTime = date;
                    info.createTime = System.currentTimeMillis();

                    BillDao.insert(info);
                    // The Boolean true marks the bill list for reload the next time it is shown.
                    EventBus.getDefault().post(true);
                    if (listener != null) {
                        listener.onSaved();
                    }
                }
                dismiss();
                break;
            default: {
                // The digit and dot keys fall into this branch because they have no case of their
                // own. A leading 0 is refused, so the amount never starts with a zero, although a
                // leading dot is still accepted.
                if (amountInput.isEmpty() && v.getId() == R.id.keyboard_key_0) {
                    break;
                }
                int dotIndex = amountInput.indexOf(".");
                // Refuses a second dot, a seventh integer digit, and a third decimal. With six
                // digits and no dot, the dot is still taken. This caps the amount at
                // 999999.99, which is 99,999,999 cents and fits an int.
                if ((dotIndex != -1 && v.getId() == R.id.keyboard_key_dot) ||
                        (dotIndex == -1 && amountInput.length() >= 6 && v.getId() != R.id.keyboard_key_dot) ||
                        (dotIndex != -1 && amountInput.length() - dotIndex > 2)) {
                    break;
                }
                // The key's own label is appended, so each key's text must be exactly the digit or
                // dot it stands for.
                amountInput += ((TextView) v).getText().toString();
                amountText.setText(amountInput);
                break; }
            case R.id.money_input_keyboard_delete:
                if (amountInput != null && amountInput.length() > 0) {
                    // Removes the last typed character. On an empty amount the key does nothing.
                    amountInput = amountInput.substring(0, amountInput.length() - 1);
                    amountText.setText(amountInput);
                }
                break;
        }
    }
}
