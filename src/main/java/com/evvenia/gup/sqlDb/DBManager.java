/*
 * SQLite store of the accounts that have logged in on this device, one row per uid, behind a
 * synchronized singleton helper. login_time is not a clock value but a counter: each save takes
 * the current maximum plus one. All queries sort by it in ascending order, so the last row of a
 * result is the most recently saved account. saveAccount inserts or updates and raises
 * login_count. The update helpers change one column of an existing row and leave its order
 * unchanged.
 */
package com.evvenia.gup.sqlDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvenia.gup.mvpBean.AccountBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts saved on this device (one row per uid), oldest login first.
 */
public class DBManager extends SQLiteOpenHelper {
    /**
     * Schema version 1; the table is created by onCreate on first open.
     */
    private static final String DB_NAME = "giant_account.db";
    private static final String TABLE = "account";
    private static DBManager instance;
    /**
     * Kept so that getInstance can tell when a different context is passed.
     */
    private final Context appContext;

    private DBManager(Context context) {
        super(context, DB_NAME, null, 1);
        appContext = context;
    }

    public static synchronized DBManager getInstance(Context context) {
        // Uses the given context when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the instance; the same one reuses it.
        if (instance == null || instance.appContext != app) {
            instance = new DBManager(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uid is the key, so saving the same uid again updates its row.
        db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT PRIMARY KEY, view_name TEXT, type INTEGER, auth_code TEXT, "
                + "account TEXT, login_count INTEGER, login_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Saves a login: a new row, or the row of that uid updated with its count raised by one. */
    public synchronized void saveAccount(AccountBean bean) {
        // Without a uid there is no row key, so the save is skipped.
        if (bean.getUid() == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("view_name", bean.getView_name());
        values.put("type", bean.getType());
        values.put("auth_code", bean.getAuthCode());
        values.put("account", bean.getAccount());
        // If the highest saved value is 7, this save gets 8, so it sorts after every earlier save.
        values.put("login_time", nextLoginTime(db));
        AccountBean old = queryByUid(bean.getUid());
        // An existing row with count 3 goes to 4; a new row starts at 1.
        values.put("login_count", old == null ? 1 : old.getLoginCount() + 1);
        if (old == null) {
            // uid is written only on insert; an update finds the row by uid.
            values.put("uid", bean.getUid());
            db.insert(TABLE, null, values);
        } else {
            // Every column from the bean overwrites the row, including null values.
            db.update(TABLE, values, "uid = ?", new String[]{bean.getUid()});
        }
    }

    private static long nextLoginTime(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT MAX(login_time) FROM " + TABLE, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) + 1 : 1;
        } finally {
            cursor.close();
        }
    }

    /**
     * A uid with no row leaves the table unchanged; login_time is not touched, so the order stays
     * the same.
     */
    public synchronized void updateAuthCode(String uid, String authCode) {
        ContentValues values = new ContentValues();
        values.put("auth_code", authCode);
        update(uid, values);
    }

    public synchronized void updateViewName(String uid, String viewName) {
        ContentValues values = new ContentValues();
        values.put("view_name", viewName);
        update(uid, values);
    }

    public synchronized void updateType(String uid, int type) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        update(uid, values);
    }

    private void update(String uid, ContentValues values) {
        getWritableDatabase().update(TABLE, values, "uid = ?", new String[]{uid});
    }

    public synchronized List<AccountBean> queryAll() {
        return query(null, null);
    }

    private synchronized AccountBean queryByUid(String uid) {
        // String.valueOf turns a null uid into the text "null", which is then searched as a uid.
        List<AccountBean> list = query("uid = ?", new String[]{String.valueOf(uid)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The auth code saved for uid; null when that uid is not saved. */
    public synchronized String queryAuthCode(String uid) {
        AccountBean bean = queryByUid(uid);
        return bean == null ? null : bean.getAuthCode();
    }

    public synchronized AccountBean queryAccountByAuth(String authCode) {
        List<AccountBean> list = query("auth_code = ?", new String[]{String.valueOf(authCode)});
        // If several rows share the auth code, the one with the oldest login comes first and is
        // returned.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The account name of the last saved account of that type ("0" = visitor); "" when none. */
    public synchronized String queryAccountByType(String type) {
        List<AccountBean> list = query("type = ?", new String[]{type});
        // Rows come oldest first, so the last one is the latest: visitor rows saved at 2 and 5
        // return the account saved at 5.
        return list.isEmpty() ? "" : list.get(list.size() - 1).getAccount();
    }

    public synchronized void deleteByUID(String uid) {
        getWritableDatabase().delete(TABLE, "uid = ?", new String[]{String.valueOf(uid)});
    }

    private List<AccountBean> query(String selection, String[] args) {
        List<AccountBean> list = new ArrayList<>();
        // Null columns select all; the ascending login_time order is what every caller relies on.
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, "login_time ASC");
        try {
            while (cursor.moveToNext()) {
                AccountBean bean = new AccountBean();
                // getColumnIndexOrThrow throws if the table lacks a column, rather than reading a
                // wrong index.
                bean.setUid(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
                bean.setView_name(cursor.getString(cursor.getColumnIndexOrThrow("view_name")));
                bean.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                bean.setAuthCode(cursor.getString(cursor.getColumnIndexOrThrow("auth_code")));
                bean.setAccount(cursor.getString(cursor.getColumnIndexOrThrow("account")));
                bean.setLoginCount(cursor.getInt(cursor.getColumnIndexOrThrow("login_count")));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
