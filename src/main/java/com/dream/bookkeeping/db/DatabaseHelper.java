/*
 * Owns the one SQLiteOpenHelper for the app's database file and names every table and column the
 * DAOs use. getInstance builds the helper once, and the DAOs then reach it through the public
 * instance field. onCreate builds the schema when the file does not exist yet, with every column
 * typed TEXT.
 */
package com.dream.bookkeeping.db;

import android.content.Context;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * description: 数据库帮助类 单例类
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "account_book.db";
    /**
     * onCreate runs only for a new file; raising this number calls onUpgrade instead, which
     * changes nothing as written.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Set once by getInstance. The DAOs read this field directly, so getInstance must run before
     * any DAO call. Each DAO call takes its own reference (acquireReference) and releases it with
     * close(), so one thread never closes the database under another.
     */
    public static volatile DatabaseHelper instance;
    /**
     * 账单表
     * 账本名字 -> 类目系统类目 -> 金额 -> 描述 -> 消费时间 -> 创建时间
     */
    public static final String BILL_LIST_TABLE = "billList";
    public static final String BILL_BOOK = "billBook";
    public static final String CATEGORY_TITLE = "categoryTitle";
    public static final String BILL_CATEGORY = "billCategory";
    public static final String BILL_MONEY = "billMoney";
    public static final String BILL_DESCRIBE = "billDescribe";
    public static final String BILL_CONSUME_TIME = "billConsumeTime";
    public static final String BILL_CREATE_TIME = "billCreateTime";

    /**
     * 类目表
     * 类目名字 -> 类目图标资源路径 -> 是否为收入类目 -> 是否为系统自带类目
     */
    public static final String CATEGORY_LIST_TABLE = "categoryList";
    public static final String CATEGORY_ICON = "categoryIcon";
    public static final String CATEGORY_INCOME = "categoryIncome";
    public static final String CATEGORY_SYSTEM = "categorySystem";

    public static final String EXTRA_DATA = "extraData";

    /**
     * Private, so getInstance is the only way to build a helper.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, new DefaultDatabaseErrorHandler());
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * helper, and the lock stops two threads from each creating one. The context from the first
     * call is the one handed to SQLiteOpenHelper; later arguments are ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String billSql = "CREATE TABLE IF NOT EXISTS " +
                BILL_LIST_TABLE + "("
                + BILL_BOOK + " TEXT, "
                + CATEGORY_TITLE + " TEXT, "
                + BILL_CATEGORY + " TEXT, "
                + BILL_MONEY + " TEXT, "
                + BILL_DESCRIBE + " TEXT, "
                + BILL_CONSUME_TIME + " TEXT, "
                + BILL_CREATE_TIME + " TEXT, "
                + EXTRA_DATA + " TEXT" +
                ")";
        // IF NOT EXISTS makes each statement do nothing when the table is already there.
        db.execSQL(billSql);

        String categorySql = "CREATE TABLE IF NOT EXISTS" +
                " " + CATEGORY_LIST_TABLE + "("
                + CATEGORY_TITLE + " TEXT, "
                + CATEGORY_ICON + " TEXT, "
                + CATEGORY_INCOME + " TEXT, "
                + CATEGORY_SYSTEM + " TEXT, "
                + EXTRA_DATA + " TEXT" +
                ")";
        db.execSQL(categorySql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default, which throws when the file's version is
     * higher than DATABASE_VERSION; here such a file opens with its schema left as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
