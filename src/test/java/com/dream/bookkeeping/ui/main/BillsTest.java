/*
 * Robolectric tests of recording bills and of the bill list. Recording goes through
 * BookkeepingActivity's category pages and the MoneyInputFragment keypad. The list, shown by
 * BillListFragment on MainActivity, is checked as it lists, totals, charts and deletes bills for a
 * chosen month and book. Before each test, the presets are seeded and a second book is added, so
 * the book picker has two entries. The helpers drive the real widgets. pick sets the pickers in
 * the latest AlertDialog, keypad taps an item on a tagged page, and type presses keys looked up by
 * resource name. bill saves fixtures straight through BillDao.
 */
package com.dream.bookkeeping.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dream.bookkeeping.R;
import com.dream.bookkeeping.TestSupport;
import com.dream.bookkeeping.db.BillDao;
import com.dream.bookkeeping.db.CategoryDao;
import com.dream.bookkeeping.model.AccountBillInfo;
import com.dream.bookkeeping.model.SectorDataInfo;
import com.dream.bookkeeping.prefs.AppPrefs;
import com.dream.bookkeeping.ui.widget.SectorView;
import com.dream.bookkeeping.util.AccountBookStore;
import com.dream.bookkeeping.util.DateUtils;
import com.dream.bookkeeping.util.ViewUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/** Recording a bill ("+", BookkeepingActivity, MoneyInputFragment) and the bill list (BillListFragment). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class BillsTest {

    /**
     * Kept as a controller so the record test can take the main screen back through restart, start
     * and resume.
     */
    private ActivityController<MainActivity> main;
    private BookkeepingActivity activity;

    @Before
    public void twoBooks() throws Exception {
        // Fails the test early if the presets never get seeded.
        assertTrue(TestSupport.waitUntil(() -> AppPrefs.isDefaultCategoryAdded(RuntimeEnvironment.getApplication())));
        // A second book, which the book picker offers as its second value.
        AccountBookStore.addAccountBook(RuntimeEnvironment.getApplication(), "旅行");
    }

    private static String texts(View root) {
        return String.join(" | ", TestSupport.texts(root));
    }

    /** Sets the top picker's columns (options: its one; time: year, month, day) and confirms. */
    private static void pick(int... values) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The custom view is either a single NumberPicker for books or a layout whose pickers are
        // tagged year, month and day.
        View content = ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        String[] columns = {"year", "month", "day"};
        // Values fill the columns in order, so pick(year, month) leaves any day column unchanged.
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) (content instanceof NumberPicker ? content : content.findViewWithTag(columns[i]))).setValue(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen, then the record screen through its "+" (ad server unreachable). */
    private void openBookkeeping() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the main screen's loading dialog to close before leaving it.
        assertTrue(TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        main.get().findViewById(R.id.to_add_bill).performClick();
        // Pause before the new activity is built and stop after it, the order the system uses when
        // one activity covers another.
        main.pause();
        activity = Robolectric.buildActivity(BookkeepingActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        main.stop();
    }

    private View page(int index) {
        // Pager fragments are tagged by pager id and position: 0 is the expense page, 1 the income
        // page.
        return activity.getSupportFragmentManager().findFragmentByTag(ViewUtils.makeSwitcherTag(R.id.current_page, index)).getView();
    }

    /** Taps a category and returns the keypad dialog it opens. */
    private View keypad(int page, int item) {
        // Idling lets the RecyclerView lay out its children before one is picked by index.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) page(page)).getChildAt(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("moneyInputFragment").getView();
    }

    /** Taps keys ('.' the dot, '<' delete) and returns the amount shown. */
    private String type(View keypad, String keys) {
        for (char c : keys.toCharArray()) {
            // '<' maps to the delete key; other characters resolve by name, such as keyboard_key_5
            // or keyboard_key_dot.
            keypad.findViewById(c == '<' ? R.id.money_input_keyboard_delete
                    : ViewUtils.getViewId(activity, "keyboard_key_" + (c == '.' ? "dot" : String.valueOf(c)))).performClick();
        }
        return ((TextView) keypad.findViewById(R.id.money_input_amount_text)).getText().toString();
    }

    private static List<AccountBillInfo> bills(String book) {
        return BillDao.queryBills(book, 0, Long.MAX_VALUE);
    }

    @Test
    public void recordsBillThatTheListShowsOnReturn() throws Exception {
        openBookkeeping();
        assertEquals("餐饮 | 交通 | 购物 | 娱乐 | 居住 | 医疗", texts(page(0)));
        assertEquals("工资 | 奖金 | 理财", texts(page(1)));
        ViewPager pager = activity.findViewById(R.id.current_page);
        TextView expense = activity.findViewById(R.id.bookkeeping_category_first);
        TextView income = activity.findViewById(R.id.bookkeeping_category_second);
        ViewGroup.MarginLayoutParams indicator = (ViewGroup.MarginLayoutParams) activity.findViewById(R.id.bookkeeping_category_indicator).getLayoutParams();
        // Margin of the tab indicator before the swipe.
        int start = indicator.leftMargin;
        long t = 0;
        // With t at 0, 40, 80 and 120, x runs 600, 400, 200 and 0, a 600-pixel drag to the left
        // that turns to the income page.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            pager.dispatchTouchEvent(MotionEvent.obtain(0, t, action, 600 - 5 * t, 300, 0));
            t += 40;
        }
        assertEquals(1, pager.getCurrentItem());
        // The selected tab is shown in bold.
        assertTrue(income.getTypeface().isBold() && !expense.getTypeface().isBold());
        // The indicator has moved right, under the income tab.
        assertTrue(indicator.leftMargin > start);
        expense.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(expense.getTypeface().isBold() && !income.getTypeface().isBold());

        View keypad = keypad(0, 0);
        assertEquals("餐饮", ((TextView) keypad.findViewById(R.id.money_input_category_title)).getText().toString());
        // The leading 0 is refused, so keys 0 1 2 . 5 give 12.5.
        assertEquals("12.5", type(keypad, "012.5"));
        ((TextView) keypad.findViewById(R.id.money_input_note_edit)).setText("午饭");
        Calendar day = Calendar.getInstance();
        keypad.findViewById(R.id.money_input_date).performClick();
        // Calendar months start at 0 and the picker's at 1, hence the + 1.
        pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, 3);
        keypad.findViewById(R.id.money_input_complete_button).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // A loading dialog covers the save until it has finished.
        assertTrue(loading.isShowing());
        assertTrue(TestSupport.waitUntil(() -> !loading.isShowing()));
        AccountBillInfo bill = bills("一本账").get(0);
        // Amounts are kept in hundredths: 12.5 becomes 1250.
        assertEquals("1250 餐饮 午饭", bill.money + " " + bill.categoryTitle + " " + bill.describe);
        day.set(Calendar.DAY_OF_MONTH, 3);
        // The chosen day is saved as the start of day 3 of this month.
        assertEquals(DateUtils.startOfDay(day.getTimeInMillis()), bill.consumeTime);

        activity.findViewById(R.id.main_title_back).performClick();
        // Back finishes the record screen; restarting main runs its restart, start and resume,
        // where the list reloads.
        main.restart().start().resume();
        View list = main.get().findViewById(R.id.bill_list_recyclerview);
        // The new row ends with its category, its note and the amount shown as a negative expense.
        assertTrue(TestSupport.waitUntil(() -> texts(list).endsWith("餐饮 | 午饭 | -12.5")));
    }

    @Test
    public void keypadLimitsBookPickerAndEmptyAmount() throws Exception {
        openBookkeeping();
        View keypad = keypad(1, 0);
        // A lone 0 is refused, so the amount stays empty.
        assertEquals("", type(keypad, "0"));
        // The integer part stops at six digits, so the seventh is ignored.
        assertEquals("123456", type(keypad, "1234567"));
        // The second dot is ignored and decimals stop at two, so the third 5 is dropped:
        // 123456.55.
        assertEquals("123456.55", type(keypad, "..555"));
        assertEquals("123456.5", type(keypad, "<"));
        keypad.findViewById(R.id.money_input_bill_book_text).performClick();
        // Value 1 chooses the second book.
        pick(1);
        keypad.findViewById(R.id.money_input_complete_button).performClick();
        // 123456.5 in hundredths is 12345650.
        assertEquals(12345650, bills("旅行").get(0).money);

        // Completing with no amount typed saves nothing.
        keypad(1, 1).findViewById(R.id.money_input_complete_button).performClick();
        // Still the single bill from before, across both books.
        assertEquals(1, bills("旅行").size() + bills("一本账").size());
        keypad = keypad(1, 2);
        assertEquals(".5", type(keypad, ".5"));
        keypad.findViewById(R.id.money_input_complete_button).performClick();
        // A new keypad is back on the default book, and ".5" is saved as 50.
        assertEquals(50, bills("一本账").get(0).money);
    }

    /** Saves a bill of book on day (0: the last) of the month monthOffset months from now. */
    private static void bill(String book, boolean income, int category, int money, int monthOffset, int day) {
        Calendar date = Calendar.getInstance();
        // Starting from day 1 keeps the month step exact; day 0 then takes the month's last day,
        // for example 30 for April.
        date.set(Calendar.DAY_OF_MONTH, 1);
        date.add(Calendar.MONTH, monthOffset);
        date.set(Calendar.DAY_OF_MONTH, day > 0 ? day : date.getActualMaximum(Calendar.DAY_OF_MONTH));
        AccountBillInfo info = new AccountBillInfo();
        info.bookName = book;
        // The index picks from the expense list or the income list, in their stored order.
        info.category = CategoryDao.queryCategories(income).get(category);
        info.categoryTitle = info.category.itemTitle;
        // createTime takes the amount too, so fixtures with different amounts get different
        // createTimes.
        info.createTime = info.money = money;
        info.describe = "";
        // Whole days, as the record screen saves them.
        info.consumeTime = DateUtils.startOfDay(date.getTimeInMillis());
        BillDao.insert(info);
    }

    /** Waits for the load, then gives the list's texts without the weekdays. */
    private static String shown(View list) throws Exception {
        assertTrue(TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // Drops each space, the character 周 and the one after it, so the expected strings do not
        // depend on weekdays.
        return texts(list).replaceAll(" 周.", "");
    }

    private static void delete(ViewGroup list, String amount) {
        // Idle first so the rows are laid out before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View icon = list.getChildAt(i).findViewById(R.id.bill_item_edit);
            // Rows without the edit icon, such as day headers, are skipped.
            if (icon != null && texts(list.getChildAt(i)).endsWith(amount)) {
                assertTrue(icon.isShown());
                icon.performClick();
            }
        }
    }

    /** The chart's slices, largest first. */
    private static String slices(View chart) throws Exception {
        // Reads the chart's private slice list by reflection, in the order the view stores it.
        Field sectors = SectorView.class.getDeclaredField("sectors");
        sectors.setAccessible(true);
        String names = "";
        for (Object slice : (List<?>) sectors.get(chart)) {
            names += ((SectorDataInfo) slice).name + " ";
        }
        return names.trim();
    }

    @Test
    public void showsChosenMonthAndBookWithDayHeadersTotalsAndDeletes() throws Exception {
        // This month's expenses are 12.50 on the 1st, 3.00 on the 5th and 9.99 on the last day,
        // with 5000.00 of income on the 5th.
        bill("一本账", false, 0, 1250, 0, 1);
        bill("一本账", false, 1, 300, 0, 5);
        bill("一本账", true, 0, 500000, 0, 5);
        bill("一本账", false, 2, 999, 0, 0);
        // Bills from last month, from next month and in the other book must stay out of this
        // month's view.
        bill("一本账", false, 2, 4444, -1, 0);
        bill("一本账", false, 1, 60000000, 1, 1);
        bill("一本账", false, 3, 60000100, 1, 2);
        bill("旅行", false, 3, 88800, 0, 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup list = main.findViewById(R.id.bill_list_recyclerview);
        TextView total = main.findViewById(R.id.bill_list_income_text);
        View chart = main.findViewById(R.id.bill_list_chart);
        // Header of the month's last day, always two digits, such as 30 for April.
        String last = String.format("%02d日", Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
        // Newest day first; each header holds that day's expense and income, and expense rows are
        // negative while income rows are positive.
        assertEquals(last + " | 支出：9.99　收入：0.0 | 购物 | -9.99 | 05日 | 支出：3.0　收入：5000.0 | 交通 | -3.0 | 工资 | +5000.0"
                + " | 01日 | 支出：12.5　收入：0.0 | 餐饮 | -12.5", shown(list));
        // Expense total: 12.5 + 3.0 + 9.99 = 25.49.
        assertEquals("合计：25.49 元", total.getText().toString());
        // Largest first: 12.5, then 9.99, then 3.0.
        assertEquals("餐饮 购物 交通", slices(chart));
        main.findViewById(R.id.bill_list_income_toggle_button).performClick();
        assertEquals("合计：5000.0 元", total.getText().toString());
        // Toggled to income, the total and the chart cover income only.
        assertEquals("工资", slices(chart));

        main.findViewById(R.id.bill_list_edit_button).performClick();
        delete(list, "-12.5");
        delete(list, "-3.0");
        // The 05 header's expense drops to 0.0, and day 01, now empty, disappears.
        assertEquals(last + " | 支出：9.99　收入：0.0 | 购物 | -9.99 | 05日 | 支出：0.0　收入：5000.0 | 工资 | +5000.0", shown(list));
        // Seven fixtures in this book minus the two deleted leaves 5.
        assertEquals(5, bills("一本账").size());

        Calendar next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        main.findViewById(R.id.bill_list_date_text).performClick();
        // Only year and month are set for the month picker.
        pick(next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1);
        assertEquals("02日 | 支出：600001.0　收入：0.0 | 娱乐 | -600001.0 | 01日 | 支出：600000.0　收入：0.0 | 交通 | -600000.0", shown(list));
        // 600000.0 + 600001.0 = 1200001.0, shown in units of ten thousand with one decimal as
        // 120.0.
        assertEquals("合计：120.0 万元", total.getText().toString());

        main.findViewById(R.id.bill_list_account_text).performClick();
        // Value 1 switches the list to the second book, which has no bills next month.
        pick(1);
        assertEquals("", shown(list));
        assertTrue(main.findViewById(R.id.bill_list_empty).isShown());
        // With no bills, the chart holds six fixed sample slices instead of being empty.
        assertEquals("示例一 示例二 示例三 示例四 示例五 示例六", slices(chart));
    }
}
