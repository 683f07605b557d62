/*
 * Works on table m_app_file_sync through the shared AppFileHelper, offering the same operations as
 * AppFileDao. A single instance is built lazily under double-checked locking. update3, when keyed
 * on media_id, and delete first confirm that the row exists and return quietly when it does not.
 * Both parse the id text as an int, so text that is not a number throws NumberFormatException,
 * which these methods do not catch. SQLException is printed and replaced by null, -1 or 0.
 */
package com.zr.webview.sql.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.zr.webview.sql.bean.SyncAppFileBean;
import com.zr.webview.sql.helper.AppFileHelper;

import java.sql.SQLException;
import java.util.ArrayList;

public class SyncAppFileDao {

    private Context mContext;
    private AppFileHelper mHelper;
    /**
     * Set only if the constructor's getHelper and getDao succeed; a SQLException there is just
     * printed.
     */
    private Dao<SyncAppFileBean, Integer> dao;

    protected SyncAppFileDao(Context context) {
        mContext = context;
        try {
            mHelper = AppFileHelper.getHelper(mContext);
            dao = mHelper.getDao(SyncAppFileBean.class);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * volatile makes the lock-free first check in getInstance safe against seeing a half-built
     * instance.
     */
    private static volatile SyncAppFileDao instance;

    /**
     * Keeps whichever Context arrives first; later arguments have no effect.
     */
    public static SyncAppFileDao getInstance(Context context) {
        if (instance == null) {
            synchronized (SyncAppFileDao.class) { //同步代码块
                if (instance == null) {
                    instance = new SyncAppFileDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Saves the bean as a new row, or replaces the row holding the same media_id.
     */
    public void insert(SyncAppFileBean myBean) {
        try {
            dao.createOrUpdate(myBean);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain inserts only; a media_id already in the table makes create throw, and the exception is
     * printed.
     */
    public void insert(ArrayList<SyncAppFileBean> beanArrayList) {
        try {
            dao.create(beanArrayList);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the column in every row of the table, since no where clause is added.
     */
    public void update2(String columnName, String columnValue) {
        try {
            UpdateBuilder<SyncAppFileBean, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue(columnName, columnValue);//更新语句
            updateBuilder.update();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * For update3("media_id", "3", "media_index", "10"), the code first checks that row 3 exists.
     * It then runs "update m_app_file_sync set media_index= ? where media_id= ?" with arguments
     * "10" and "3". Other key columns skip the existence check.
     */
    public void update3(String queryColumnName, String queryColumnValue, String setColumnName, String setColumnValue) {
        try {
            if (queryColumnName.equals("media_id")) {
                int id = Integer.parseInt(queryColumnValue);
                SyncAppFileBean fileBean = querySingleDataById(id);
                if (fileBean == null)
                    return;
            }
            // values are bound as arguments, only column names go into the statement text
            String sql = "update m_app_file_sync set " + setColumnName + "= ? " + "where " + queryColumnName + "= ?";
            System.out.println("SyncAppFileDao.update3 sql=" + sql);
            dao.updateRaw(sql, setColumnValue, queryColumnValue);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(String id) {
        // Parsed before any query, so an id such as "abc" throws NumberFormatException to the
        // caller.
        int id1 = Integer.parseInt(id);
        SyncAppFileBean fileBean = querySingleDataById(id1);
        if (fileBean == null)
            return;
        try {
            // After the existence check, every row matching the key is deleted; with media_id as
            // the primary key that is exactly one row.
            ArrayList<SyncAppFileBean> myBeans = (ArrayList<SyncAppFileBean>) dao.queryForEq("media_id", id);
            if (myBeans != null) {
                for (SyncAppFileBean myBean : myBeans) {
                    dao.delete(myBean);
                }
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the whole table and returns the number of rows removed, or -1 if the delete failed.
     */
    public int deleteAll() {
        int number = -1;
        try {
            number = dao.deleteBuilder().delete();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * An empty table and a failed count both report 0.
     */
    public long queryCount() {
        long number = 0;
        try {
            number = dao.queryBuilder().countOf();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * null when no row has the id, otherwise a list holding just that row.
     */
    public ArrayList<SyncAppFileBean> queryId(int id) {
        ArrayList<SyncAppFileBean> idList = null;
        try {
            SyncAppFileBean myBean = dao.queryForId(id);
            if (myBean != null) {
                idList = new ArrayList<>();
                idList.add(myBean);
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return idList;
    }

    /**
     * Every row, unsorted; null if the query fails.
     */
    public ArrayList<SyncAppFileBean> queryAll() {
        ArrayList<SyncAppFileBean> allList = null;
        try {
            allList = (ArrayList<SyncAppFileBean>) dao.queryForAll();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return allList;
    }

    /**
     * Direct key lookup, used by update3 and delete as their existence check; null when missing or
     * on failure.
     */
    public SyncAppFileBean querySingleDataById(int _id) {
        SyncAppFileBean myBean = null;
        try {
            myBean = dao.queryForId(_id);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return myBean;
    }

    /**
     * Returns image, video and office rows together, sorted by ascending media_index.
     */
    public ArrayList<SyncAppFileBean> queryAllByIndex() {
        ArrayList<SyncAppFileBean> allList = null;
        try {
            allList = (ArrayList<SyncAppFileBean>) dao.queryBuilder().orderBy("media_index", true).
                    where().eq("media_type", "image").or().eq("media_type", "video").or().eq("media_type", "office").query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return allList;
    }

//media_type 类型查询

    public ArrayList<SyncAppFileBean> queryAllByIndex1(String[] media_type) {
        // Only one- or two-element arrays run a query; null, empty or longer arrays give null. For
        // example, {"video"} returns the video rows in media_index order.
        if (media_type == null)
            return null;
        ArrayList<SyncAppFileBean> allList = null;
        try {
            if (media_type.length == 2)
                allList = (ArrayList<SyncAppFileBean>) dao.queryBuilder().orderBy("media_index", true).
                        where().eq("media_type", media_type[0]).or().eq("media_type", media_type[1]).query();
            else if (media_type.length == 1)
                allList = (ArrayList<SyncAppFileBean>) dao.queryBuilder().orderBy("media_index", true).
                        where().eq("media_type", media_type[0]).query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return allList;
    }

    /**
     * Rows of type "voice", lowest media_index first.
     */
    public ArrayList<SyncAppFileBean> queryAudioByIndex() {
        ArrayList<SyncAppFileBean> allList = null;
        try {
            allList = (ArrayList<SyncAppFileBean>) dao.queryBuilder().orderBy("media_index", true).
                    where().eq("media_type", "voice").query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return allList;
    }

    /**
     * Text entries sorted by ascending media_index.
     */
    public ArrayList<SyncAppFileBean> queryTextByIndex() {
        ArrayList<SyncAppFileBean> allList = null;
        try {
            allList = (ArrayList<SyncAppFileBean>) dao.queryBuilder().orderBy("media_index", true).
                    where().eq("media_type", "text").query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return allList;
    }

    //删除当前的数据库
    public boolean delteDatabases(Context context, String DBname){
        // Deletes the named database through the Context; true means the database existed and was
        // removed.
        return context.deleteDatabase(DBname);
    }
}
