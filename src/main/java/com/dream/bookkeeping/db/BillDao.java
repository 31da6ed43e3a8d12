/*
 * Reads and writes the bill table through the shared DatabaseHelper.instance. Each method takes
 * its own reference on the database, runs writes inside a transaction and releases the reference
 * with close() in finally. Every column is stored as text: the category is serialized to JSON, and
 * numbers and times go through String.valueOf and are parsed back on read. Failures are only
 * printed, so callers get no signal: writes leave the table unchanged and the query returns what
 * it had collected.
 */
package com.dream.bookkeeping.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.dream.bookkeeping.util.JsonUtils;
import com.dream.bookkeeping.model.AccountBillInfo;
import com.dream.bookkeeping.model.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 账单表的操作
 */
public class BillDao {

    /**
     * 向表billList中插入一行数据
     *
     * @param info 一笔账单的信息
     */
    public static void insert(AccountBillInfo info) {
        if (info == null) {
            return;
        }

        SQLiteDatabase db = null;
        SQLiteStatement insertStmt;
        try {
            // DatabaseHelper.getInstance must have run first; otherwise instance is null, the
            // NullPointerException is caught below, and db is still null, so nothing is ended or
            // closed.
            db = DatabaseHelper.instance.getWritableDatabase();
            db.acquireReference();
            db.beginTransaction();

            // Only seven columns are listed, so extraData stays NULL in every row written here.
            insertStmt = db.compileStatement("INSERT INTO " + DatabaseHelper.BILL_LIST_TABLE + "("
                    + DatabaseHelper.BILL_BOOK + ","
                    + DatabaseHelper.CATEGORY_TITLE + ","
                    + DatabaseHelper.BILL_CATEGORY + ","
                    + DatabaseHelper.BILL_MONEY + ","
                    + DatabaseHelper.BILL_DESCRIBE + ","
                    + DatabaseHelper.BILL_CONSUME_TIME + ","
                    + DatabaseHelper.BILL_CREATE_TIME + ")"
                    + " VALUES" + "(?,?,?,?,?,?,?)");

            insertStmt.clearBindings();
            // bindString rejects null with IllegalArgumentException, so a null bookName,
            // categoryTitle or describe makes the whole insert fail and roll back.
            insertStmt.bindString(1, info.bookName);
            insertStmt.bindString(2, info.categoryTitle);
            insertStmt.bindString(3, JsonUtils.toJson(info.category));
            // Money is written as decimal text and read back by queryBills with Integer.valueOf.
            insertStmt.bindString(4, String.valueOf(info.money));
            insertStmt.bindString(5, info.describe);
            insertStmt.bindString(6, String.valueOf(info.consumeTime));
            insertStmt.bindString(7, String.valueOf(info.createTime));

            insertStmt.executeInsert();

            // An exception above skips this call, and endTransaction then rolls the insert back.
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

    /**
     * 根据条件查询出符合条件的所有账单, 并按时间倒序排序
     *
     * @param bookTitle 账本名字
     * @param timeStart 起始时间
     * @param timeEnd   终止时间
     * @return 账单列表
     */
    public static List<AccountBillInfo> queryBills(String bookTitle, long timeStart, long timeEnd) {
        // Returned even after an exception, so callers get an empty list, or the rows read before
        // the failure, and never null.
        List<AccountBillInfo> billInfoList = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DatabaseHelper.instance.getReadableDatabase();
            db.acquireReference();
            // Both time bounds are exclusive: a bill whose consumeTime equals timeStart or timeEnd
            // is left out. A null bookTitle cannot be bound as an argument, so the query throws
            // and an empty list is returned.
            cursor = db.query(DatabaseHelper.BILL_LIST_TABLE, null, DatabaseHelper.BILL_BOOK + " = ? and "
                            + DatabaseHelper.BILL_CONSUME_TIME + " > ? and "
                            + DatabaseHelper.BILL_CONSUME_TIME + " < ?",
                    new String[]{bookTitle, String.valueOf(timeStart), String.valueOf(timeEnd)}, null, null, DatabaseHelper.BILL_CONSUME_TIME + " DESC");

            while (cursor.moveToNext()) {
                AccountBillInfo info = new AccountBillInfo();
                info.bookName = cursor.getString(cursor.getColumnIndex(DatabaseHelper.BILL_BOOK));
                info.categoryTitle = cursor.getString(cursor.getColumnIndex(DatabaseHelper.CATEGORY_TITLE));
                // Rebuilds the category from the JSON that insert wrote with JsonUtils.toJson.
                info.category = JsonUtils.fromJson(cursor.getString(cursor.getColumnIndex(DatabaseHelper.BILL_CATEGORY)), CategoryInfo.class);
                // Integer.valueOf and Long.valueOf throw NumberFormatException on text that isn't
                // a number; the catch then ends the loop, and the list keeps the earlier rows.
                info.money = Integer.valueOf(cursor.getString(cursor.getColumnIndex(DatabaseHelper.BILL_MONEY)));
                info.describe = cursor.getString(cursor.getColumnIndex(DatabaseHelper.BILL_DESCRIBE));
                info.consumeTime = Long.valueOf(cursor.getString(cursor.getColumnIndex(DatabaseHelper.BILL_CONSUME_TIME)));
                info.createTime = Long.valueOf(cursor.getString(cursor.getColumnIndex(DatabaseHelper.BILL_CREATE_TIME)));

                billInfoList.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                // close() releases only the reference this call took, so the database stays open
                // for a call on another thread.
                db.close();
            }
        }

        return billInfoList;
    }

    /**
     * 删除一条账单数据
     */
    public static void deleteBill(AccountBillInfo info) {
        // Removes every bill with this createTime, so createTime serves as the bill's key; two
        // bills with equal createTime are deleted together.
        if (info == null) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.instance.getWritableDatabase();
            db.acquireReference();
            db.beginTransaction();
            db.delete(DatabaseHelper.BILL_LIST_TABLE,
                    DatabaseHelper.BILL_CREATE_TIME + " = ?",
                    new String[]{String.valueOf(info.createTime)});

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

    /**
     * 根据账本的名字, 删除所有这个账本下的账单
     *
     * @param bookTitle 账本的名字
     */
    public static void deleteBillsByBook(String bookTitle) {
        // Removes all bills of the book in one statement; a title no bill uses deletes nothing.
        if (TextUtils.isEmpty(bookTitle)) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.instance.getWritableDatabase();
            db.acquireReference();
            db.beginTransaction();
            db.delete(DatabaseHelper.BILL_LIST_TABLE,
                    DatabaseHelper.BILL_BOOK + " = ?",
                    new String[]{bookTitle});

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

    /**
     * 根据类目信息, 删除所有包括这个类目的账单
     *
     * @param info 类目
     */
    public static void deleteBillsByCategory(CategoryInfo info) {
        // For a category with itemIncome true, the LIKE pattern is %"itemIncome":true%, matched
        // against the stored billCategory JSON. A null itemTitle cannot be bound, so the delete
        // throws and nothing is removed.
        if (info == null) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.instance.getWritableDatabase();
            db.acquireReference();
            db.beginTransaction();
            // Matches on categoryTitle and on the kind in the stored category JSON, so an income
            // category with the same title as an expense one keeps its bills.
            db.delete(DatabaseHelper.BILL_LIST_TABLE,
                    DatabaseHelper.CATEGORY_TITLE + " = ? and " + DatabaseHelper.BILL_CATEGORY + " like ?",
                    new String[]{info.itemTitle, "%\"itemIncome\":" + info.itemIncome + "%"});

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
