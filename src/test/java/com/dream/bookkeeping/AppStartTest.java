package com.dream.bookkeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;

import com.dream.bookkeeping.db.CategoryDao;
import com.dream.bookkeeping.prefs.AppPrefs;
import com.dream.bookkeeping.ui.splash.SplashActivity;
import com.dream.bookkeeping.util.AccountBookStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstLaunchStoresDefaultsAndShowsPrivacyDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (int i = 0; i < 100 && !AppPrefs.isDefaultCategoryAdded(app); i++) {
            Thread.sleep(50);
        }
        assertEquals(Collections.singletonList("一本账"), AccountBookStore.loadAccountBooks(app));
        assertEquals(6, CategoryDao.queryCategories(false).size());
        assertEquals(3, CategoryDao.queryCategories(true).size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.btn_ok).isShown());
    }
}
