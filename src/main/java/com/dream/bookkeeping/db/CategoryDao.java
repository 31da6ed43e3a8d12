/*
 * Stores and reads the preset and user categories in the category table through
 * DatabaseHelper.instance, in the same pattern as BillDao: one reference taken per call, a
 * transaction for writes and close() in finally. Booleans are kept as the text "true" or "false",
 * which is why queries bind String.valueOf of a flag and reads turn the text back with
 * Boolean.valueOf. Only insertAll reports failure; the other methods print the exception and carry
 * on.
 */
package com.dream.bookkeeping.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dream.bookkeeping.model.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 类目表的操作
 */
public class CategoryDao {

    /**
     * Wraps the single category in a list so it goes through the same transaction code; the
     * boolean result of insertAll is dropped.
     */
    public static void insert(CategoryInfo info) {
        if (info == null) {
            return;
        }

        List<CategoryInfo> list = new ArrayList<>();
        list.add(info);
        insertAll(list);
    }

    /**
     * 插入多条类目数据
     *
     * @param infos 类目列表
     * @return whether the rows were committed
     */
    public static boolean insertAll(List<CategoryInfo> infos) {
        // An empty list still opens and commits an empty transaction and returns true.
        if (infos == null) {
            return false;
        }

        SQLiteDatabase db = null;
        SQLiteStatement insertStmt;
        try {
            db = DatabaseHelper.instance.getWritableDatabase();
            db.acquireReference();
            db.beginTransaction();
            insertStmt = db.compileStatement("INSERT INTO " + DatabaseHelper.CATEGORY_LIST_TABLE + "("
                    + DatabaseHelper.CATEGORY_TITLE + ","
                    + DatabaseHelper.CATEGORY_ICON + ","
                    + DatabaseHelper.CATEGORY_INCOME + ","
                    + DatabaseHelper.CATEGORY_SYSTEM + ")"
                    + " VALUES" + "(?,?,?,?)");

            // All rows share one compiled statement and one transaction; if any bind or insert
            // throws, setTransactionSuccessful is never reached and endTransaction rolls back
            // every row added so far. A null element, or a null itemTitle or itemIcon, leads to
            // exactly that.
            for (CategoryInfo info : infos) {
                insertStmt.clearBindings();
                insertStmt.bindString(1, info.itemTitle);
                insertStmt.bindString(2, info.itemIcon);
                insertStmt.bindString(3, String.valueOf(info.itemIncome));
                insertStmt.bindString(4, String.valueOf(info.itemSystem));
                insertStmt.executeInsert();
            }

            db.setTransactionSuccessful();
            // The finally block still runs after this return, ending the transaction, which
            // commits it, and releasing the reference.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 根据账本的收入标志, 查出所有对应的类目
     *
     * @param isIncome 是否是查询收入类目标志
     * @return 类目列表
     */
    public static List<CategoryInfo> queryCategories(boolean isIncome) {
        List<CategoryInfo> categoryInfoList = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DatabaseHelper.instance.getReadableDatabase();
            db.acquireReference();
            // Only rows whose categoryIncome text equals the bound string match, e.g. isIncome
            // true binds "true".
            cursor = db.query(DatabaseHelper.CATEGORY_LIST_TABLE, null, DatabaseHelper.CATEGORY_INCOME + " = ?",
                    new String[]{String.valueOf(isIncome)}, null, null, null);

            while (cursor.moveToNext()) {
                CategoryInfo info = new CategoryInfo();
                info.itemTitle = cursor.getString(cursor.getColumnIndex(DatabaseHelper.CATEGORY_TITLE));
                info.itemIcon = cursor.getString(cursor.getColumnIndex(DatabaseHelper.CATEGORY_ICON));
                // Boolean.valueOf yields true only for "true" in any letter case; any other text,
                // null included, reads as false.
                info.itemIncome = Boolean.valueOf(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CATEGORY_INCOME)));
                info.itemSystem = Boolean.valueOf(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CATEGORY_SYSTEM)));

                categoryInfoList.add(info);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return categoryInfoList;
    }

    /**
     * 删除某个类目数据
     * @param info 类目信息
     */
    public static void deleteCategory(CategoryInfo info) {
        if (info == null) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.instance.getWritableDatabase();
            db.acquireReference();
            db.beginTransaction();
            // Deletes by title within the category's own kind, so an income category with the
            // same title as an expense one stays. Bills are left for BillDao.deleteBillsByCategory.
            db.delete(DatabaseHelper.CATEGORY_LIST_TABLE,
                    DatabaseHelper.CATEGORY_TITLE + " = ? and " + DatabaseHelper.CATEGORY_INCOME + " = ?",
                    new String[]{info.itemTitle, String.valueOf(info.itemIncome)});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }
}
