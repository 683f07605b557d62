/*
 * Opens the app's SQLite file and keeps one helper for the whole process. onCreate builds both
 * tables and onUpgrade rebuilds them. close both closes the database and clears the shared
 * instance, so the shared helper lives from one getHelper call until close. A close by any caller
 * ends it for every holder.
 */
package com.zr.webview.sql.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.bean.SyncAppFileBean;

import java.sql.SQLException;

/**
 * One database holds m_app_file and m_app_file_sync. getHelper hands out one shared helper;
 * after close the next getHelper opens the database again.
 */
public class AppFileHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "app_file.db";
    private static AppFileHelper instance;

    private AppFileHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized AppFileHelper getHelper(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so a shared helper does
            // not hold on to an Activity.
            instance = new AppFileHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, AppFileBean.class);
            TableUtils.createTable(connectionSource, SyncAppFileBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Dropping with ignoreErrors true tolerates a missing table. Any version change
            // therefore deletes all stored rows of both tables before onCreate recreates them
            // empty.
            TableUtils.dropTable(connectionSource, AppFileBean.class, true);
            TableUtils.dropTable(connectionSource, SyncAppFileBean.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        onCreate(database, connectionSource);
    }

    @Override
    public void close() {
        super.close();
        // Uses the same class lock as the static synchronized getHelper, so a concurrent getHelper
        // cannot hand out the helper while it is being cleared.
        synchronized (AppFileHelper.class) {
            instance = null;
        }
    }
}
