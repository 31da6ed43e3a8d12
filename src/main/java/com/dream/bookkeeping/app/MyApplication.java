/*
 * Sets up app-wide state at each process start: it records a default account book, seeds the
 * preset expense and income categories into SQLite on a background thread, and starts the ad SDK.
 * The DatabaseHelper singleton is created on the calling thread before the seeding thread starts,
 * because CategoryDao reads DatabaseHelper.instance directly. A flag kept by AppPrefs stops the
 * seeding from running again once it has committed.
 */
package com.dream.bookkeeping.app;

import android.app.Application;
import android.content.Context;

import com.dream.bookkeeping.prefs.AppPrefs;
import com.dream.bookkeeping.db.CategoryDao;
import com.dream.bookkeeping.db.DatabaseHelper;
import com.dream.bookkeeping.util.AccountBookStore;
import com.dream.bookkeeping.util.FileStorage;
import com.dream.bookkeeping.util.JsonUtils;
import com.dream.bookkeeping.model.CategoryInfo;
import com.dream.sports.ad.SportsMobAds;
import com.dream.sports.ad.SportsSdkConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        /**
         * 添加默认账本
         */
        AccountBookStore.addAccountBook(getApplicationContext(), "一本账");
        /**
         * 初始化预设的类目
         */
        initDefaultCategories(getApplicationContext());

        SportsSdkConfig config =  new SportsSdkConfig.Builder().adxId("YOUR_ADX_ID")
                                       .appId("YOUR_APP_ID") //开发者申请的用于标识应用程序的 id
                                       .isDebug(true)
                                       .build();
        SportsMobAds.init(getApplicationContext(), config);
    }

    /**
     * 默认类目数据
     * @param context context
     */
    private void initDefaultCategories(final Context context) {
        // Built here, before the thread starts, so DatabaseHelper.instance is already set when
        // CategoryDao.insertAll reads it.
        DatabaseHelper.getInstance(getApplicationContext());
        try {
            // The catch below covers only creating and starting the thread; anything thrown inside
            // the lambda, such as from reading an asset, is not caught here.
            new Thread(() -> {
                // The flag is written only after insertAll commits. A launch that ends before then
                // repeats the inserts next time.
                if (!AppPrefs.isDefaultCategoryAdded(context)) {
                    // Expense entries come first, then income, and all go through one insertAll
                    // call, so they commit in a single transaction or not at all.
                    List<CategoryInfo> list = new ArrayList<>();

                    String expend = FileStorage.readAsset(context, "expend_category.json");
                    list.addAll(Arrays.asList(JsonUtils.fromJson(expend, CategoryInfo[].class)));

                    String income = FileStorage.readAsset(context, "income_category.json");
                    list.addAll(Arrays.asList(JsonUtils.fromJson(income, CategoryInfo[].class)));

                    // A failed insert leaves the flag unset, so the next launch tries again.
                    if (CategoryDao.insertAll(list)) {
                        AppPrefs.setDefaultCategoryAdded(context, true);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
