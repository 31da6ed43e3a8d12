/*
 * Robolectric tests of the account-book and category pages opened from MainActivity's mine tab.
 * Names are added through the input dialog, and rows are deleted through the confirm dialog in
 * edit mode. Each change is checked both in the shown rows and in what AccountBookStore,
 * CategoryDao and BillDao hold afterwards. bill saves bills straight through BillDao, so deleting
 * a book or category can be checked for its effect on bills. rows and icons idle the main looper
 * before reading, so list updates are applied first.
 */
package com.dream.bookkeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.dream.bookkeeping.db.BillDao;
import com.dream.bookkeeping.db.CategoryDao;
import com.dream.bookkeeping.model.AccountBillInfo;
import com.dream.bookkeeping.model.CategoryInfo;
import com.dream.bookkeeping.prefs.AppPrefs;
import com.dream.bookkeeping.ui.main.MainActivity;
import com.dream.bookkeeping.util.AccountBookStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adserver.AdServerStub;

/** Account books and the expense and income categories, opened from the mine page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // tall enough to show every row
public class BookCategoryTest {

    /**
     * Application whose files AccountBookStore and AppPrefs use in these checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static List<String> rows(Activity page) {
        // Idling first applies adapter updates posted after a change, so rows reflect the latest
        // data.
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.texts(page.findViewById(R.id.categoryListView));
    }

    private static void add(Activity page, String name) {
        page.findViewById(R.id.addPage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog input = ShadowDialog.getLatestDialog();
        // A width above zero shows the field was measured and laid out, not only inflated.
        assertTrue(input.findViewById(R.id.edit_address).getWidth() > 0);
        ((EditText) input.findViewById(R.id.edit_address)).setText(name);
        input.findViewById(R.id.btn_pos).performClick();
    }

    /** Taps the delete button of the row and answers the confirm dialog with the button. */
    private static void delete(Activity page, int row, int answer) {
        ViewGroup list = page.findViewById(R.id.categoryListView);
        // row is a child index of the list view, counted from the top of the shown rows.
        list.getChildAt(row).findViewById(R.id.deleteItemButton).performClick();
        // answer is the id of the confirm dialog button to press, btn_pos or btn_neg.
        ShadowDialog.getLatestDialog().findViewById(answer).performClick();
    }

    private static void bill(String book, String category) {
        AccountBillInfo bill = new AccountBillInfo();
        bill.bookName = book;
        bill.categoryTitle = category;
        // The category is built from its title with the default icon name, as a user-added
        // category has.
        bill.category = new CategoryInfo(category);
        bill.category.itemIcon = "category_default_icon";
        bill.describe = "";
        bill.consumeTime = System.currentTimeMillis();
        bill.createTime = System.nanoTime();
        // Amounts are kept in hundredths, so 1234 stands for 12.34.
        bill.money = 1234;
        BillDao.insert(bill);
    }

    private static int bills(String book) {
        // The range 0 to Long.MAX_VALUE covers any consumeTime, so this counts every bill of the
        // book.
        return BillDao.queryBills(book, 0, Long.MAX_VALUE).size();
    }

    @Test
    public void accountBooks() throws Exception {
        // Started before the page opens so the interstitial request reaches this server.
        AdServerStub server = TestSupport.startAdServer();
        MainActivity main = TestSupport.mineTab();
        Activity page = TestSupport.tapAndStart(main, R.id.accountBookList);
        // The interstitial comes over the page once its picture is in; its close button takes it away.
        assertTrue(TestSupport.waitUntil(() -> server.events().toString().contains("ad=interstitial")));
        TestSupport.tap(page.findViewById(com.dream.sports.ad.R.id.interstitial_close));
        // Closing removes the ad's container from the hierarchy, not only hides it.
        assertNull(page.findViewById(com.dream.sports.ad.R.id.interstitial_parent));
        assertEquals(Arrays.asList("返回", "账本管理", "一本账", "添加账本"), TestSupport.texts(page.getWindow().getDecorView()));

        // Tries a new name, an empty name, a duplicate and the default book's name.
        for (String name : new String[]{"旅行", "", "旅行", "一本账"}) {
            add(page, name);
        }
        // Only the first new name was kept; empty and repeated names were refused.
        assertEquals(Arrays.asList("一本账", "旅行"), rows(page));
        // A freshly opened page reads from storage, so the addition persisted.
        page = TestSupport.tapAndStart(main, R.id.accountBookList);
        assertEquals(Arrays.asList("一本账", "旅行"), rows(page));

        // One bill in each book, to see which ones survive the delete.
        bill("一本账", "餐饮");
        bill("旅行", "餐饮");
        page.findViewById(R.id.editPage).performClick();
        // Edit mode adds a delete label to the deletable row.
        assertEquals(Arrays.asList("一本账", "旅行", "删除"), rows(page));
        // The negative answer leaves the book in place.
        delete(page, 1, R.id.btn_neg);
        assertEquals(Arrays.asList("一本账", "旅行", "删除"), rows(page));
        delete(page, 1, R.id.btn_pos);
        assertEquals(Collections.singletonList("一本账"), rows(page));
        // With only the default book left, the edit button is hidden.
        assertFalse(page.findViewById(R.id.editPage).isShown());
        assertEquals(Collections.singletonList("一本账"), AccountBookStore.loadAccountBooks(app));
        // Deleting the book also removed its bill, while the default book keeps its own.
        assertEquals(0, bills("旅行"));
        assertEquals(1, bills("一本账"));
        server.stop();
    }

    @Test
    public void categories() throws Exception {
        // The presets must be seeded before the pages list them.
        TestSupport.waitUntil(() -> AppPrefs.isDefaultCategoryAdded(app));
        MainActivity main = TestSupport.mineTab();
        Activity expense = TestSupport.tapAndStart(main, R.id.expenseList);
        assertEquals(Arrays.asList("餐饮", "交通", "购物", "娱乐", "居住", "医疗"), rows(expense));
        // With only presets listed, the edit button is hidden.
        assertFalse(expense.findViewById(R.id.editPage).isShown());
        add(expense, "宠物");
        // The added category gets the default icon, after the presets' own icons.
        assertEquals(Arrays.asList("category_food", "category_traffic", "category_shopping", "category_fun",
                "category_house", "category_medical", "category_default_icon"), icons(expense));
        // A user category makes the edit button visible.
        assertTrue(expense.findViewById(R.id.editPage).isShown());
        Activity income = TestSupport.tapAndStart(main, R.id.incomeList);
        add(income, "红包");
        assertEquals(Arrays.asList("工资", "奖金", "理财", "红包"), rows(income));
        assertEquals(Arrays.asList("category_salary", "category_bonus", "category_finance", "category_default_icon"), icons(income));
        // The record screen opened later lists both new categories.
        List<String> keypad = TestSupport.texts(TestSupport.tapAndStart(main, R.id.to_add_bill).getWindow().getDecorView());
        assertTrue(keypad.contains("宠物") && keypad.contains("红包"));

        bill("一本账", "宠物");
        bill("一本账", "餐饮");
        // A second MainActivity, built before the delete, whose bill list is checked again after
        // it.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        View billList = later.findViewById(R.id.content_container);
        assertTrue(TestSupport.waitUntil(() -> TestSupport.texts(billList).contains("宠物")));
        expense.findViewById(R.id.editPage).performClick();
        assertEquals(Arrays.asList("餐饮", "交通", "购物", "娱乐", "居住", "医疗", "宠物", "删除"), rows(expense));
        // Index 6 is the seventh row, the added category.
        delete(expense, 6, R.id.btn_pos);
        assertEquals(Arrays.asList("餐饮", "交通", "购物", "娱乐", "居住", "医疗"), rows(expense));
        assertFalse(expense.findViewById(R.id.editPage).isShown());
        // The table is back to the 6 presets.
        assertEquals(6, CategoryDao.queryCategories(false).size());
        // Deleting the category also removed its bill; only the preset category's bill remains.
        assertEquals(1, bills("一本账"));
        ((ViewGroup) later.findViewById(R.id.main_tab_container)).getChildAt(1).performClick();
        ((ViewGroup) later.findViewById(R.id.main_tab_container)).getChildAt(0).performClick();
        assertTrue(TestSupport.waitUntil(() -> !TestSupport.texts(billList).contains("宠物") && TestSupport.texts(billList).contains("餐饮")));
    }

    private static List<String> icons(Activity page) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = page.findViewById(R.id.categoryListView);
        List<String> icons = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView icon = list.getChildAt(i).findViewById(R.id.categoryItemIcon);
            // getCreatedFromResId gives the resource the drawable was loaded from, so each row's
            // icon is compared by resource entry name.
            icons.add(page.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
        }
        return icons;
    }
}
