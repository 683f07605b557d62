/*
 * Gives one shared access point to table m_app_file through an ORMLite Dao obtained from
 * AppFileHelper. getInstance builds the instance once with double-checked locking, so the Context
 * passed first is the one kept. Each database call catches SQLException, prints it and returns a
 * default: null for lists and single rows, -1 for deleteAll and 0 for queryCount. The ordered
 * reads filter by media_type and sort by media_index.
 */
package com.zr.webview.sql.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.helper.AppFileHelper;
import com.zr.webview.sql.impl.AppFileImpl;

import java.sql.SQLException;
import java.util.ArrayList;

public class AppFileDao implements AppFileImpl {

    private Context mContext;
    private AppFileHelper mHelper;
    /**
     * Assigned once in the constructor; if getHelper or getDao throws, the exception is only
     * printed and this field is never set.
     */
    private Dao<AppFileBean, Integer> dao;

    protected AppFileDao(Context context) {
        mContext = context;
        try {
            mHelper = AppFileHelper.getHelper(mContext);
            dao = mHelper.getDao(AppFileBean.class);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * volatile lets the unlocked first check in getInstance see only a fully constructed instance.
     */
    private static volatile AppFileDao instance;

    /**
     * After the first call, the context argument is ignored and the same instance is returned.
     */
    public static AppFileDao getInstance(Context context) {
        if (instance == null) {
            synchronized (AppFileDao.class) { //同步代码块
                if (instance == null) {
                    instance = new AppFileDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Inserts the bean, or overwrites the row that already has its media_id.
     */
    @Override
    public void insert(AppFileBean myBean) {
        try {
            dao.createOrUpdate(myBean);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts every bean as a new row; a media_id that is already stored makes create throw, and
     * the exception is only printed.
     */
    @Override
    public void insert(ArrayList<AppFileBean> beanArrayList) {
        try {
            dao.create(beanArrayList);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(String name, String price) {
    }

    /**
     * No where clause is added, so every row receives the value; update2("rotation", "90") sets
     * rotation to 90 in all rows.
     */
    @Override
    public void update2(String columnName, String columnValue) {
        try {
            UpdateBuilder<AppFileBean, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue(columnName, columnValue);//更新语句
            updateBuilder.update();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, update3("media_id", "7", "title", "A") runs "update m_app_file set title= ?
     * where media_id= ?" with arguments "A" and "7", after printing that statement to standard
     * output.
     */
    @Override
    public void update3(String queryColumnName, String queryColumnValue, String setColumnName, String setColumnValue) {
        try {
            // values are bound as arguments, only column names go into the statement text
            String sql = "update m_app_file set " + setColumnName + "= ? " + "where " + queryColumnName + "= ?";
            System.out.println("AppFileDao.update3 sql=" + sql);
            dao.updateRaw(sql, setColumnValue, queryColumnValue);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each row whose media_id equals id; because media_id is the key, at most one row
     * matches, and an unknown id deletes nothing.
     */
    @Override
    public void delete(String id) {
        try {
            ArrayList<AppFileBean> myBeans = (ArrayList<AppFileBean>) dao.queryForEq("media_id", id);
            if (myBeans != null) {
                for (AppFileBean myBean : myBeans) {
                    dao.delete(myBean);
                }
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A delete builder without a where clause removes all rows and returns how many were removed;
     * -1 signals a failed delete.
     */
    @Override
    public int deleteAll() {
        int number = -1;
        try {
            number = dao.deleteBuilder().delete();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return number;
    }

    @Override
    public ArrayList<String> queryPrice(String name) {
        return null;
    }

    @Override
    public String queryAuthor(String name, String price) {
        return "";
    }

    /**
     * Yields 0 both for an empty table and when counting fails.
     */
    @Override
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
     * Returns null rather than an empty list when the id is absent; otherwise a one-element list.
     */
    @Override
    public ArrayList<AppFileBean> queryId(int id) {
        ArrayList<AppFileBean> idList = null;
        try {
            AppFileBean myBean = dao.queryForId(id);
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
     * All rows with no ordering applied; null on failure.
     */
    @Override
    public ArrayList<AppFileBean> queryAll() {
        ArrayList<AppFileBean> allList = null;
        try {
            allList = (ArrayList<AppFileBean>) dao.queryForAll();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return allList;
    }

    /**
     * Same lookup as queryId but returns the bean itself, or null when absent or on failure.
     */
    public AppFileBean querySingleDataById(int _id) {
        AppFileBean myBean = null;
        try {
            myBean = dao.queryForId(_id);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return myBean;
    }

    /**
     * Visual items only, meaning image, video or office rows in ascending media_index; voice and
     * text rows come from the methods further down.
     */
    @Override
    public ArrayList<AppFileBean> queryAllByIndex() {
        ArrayList<AppFileBean> allList = null;
        try {
            allList = (ArrayList<AppFileBean>) dao.queryBuilder().orderBy("media_index", true).
                    where().eq("media_type", "image").or().eq("media_type", "video").or().eq("media_type", "office").query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return allList;
    }

//media_type 类型查询

    public ArrayList<AppFileBean> queryAllByIndex1(String[] media_type) {
        // Handles arrays of one or two types only: two types are combined with OR, and one type is
        // matched alone. A null, empty or longer array returns null. For example,
        // {"image","video"} returns both kinds merged in media_index order.
        if (media_type == null)
            return null;
        ArrayList<AppFileBean> allList = null;
        try {
            if (media_type.length == 2)
                allList = (ArrayList<AppFileBean>) dao.queryBuilder().orderBy("media_index", true).
                        where().eq("media_type", media_type[0]).or().eq("media_type", media_type[1]).query();
            else if (media_type.length == 1)
                allList = (ArrayList<AppFileBean>) dao.queryBuilder().orderBy("media_index", true).
                        where().eq("media_type", media_type[0]).query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return allList;
    }

    /**
     * Audio items are stored with media_type "voice"; they are returned lowest media_index first.
     */
    public ArrayList<AppFileBean> queryAudioByIndex() {
        ArrayList<AppFileBean> allList = null;
        try {
            allList = (ArrayList<AppFileBean>) dao.queryBuilder().orderBy("media_index", true).
                    where().eq("media_type", "voice").query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return allList;
    }

    /**
     * Rows of type "text", lowest media_index first.
     */
    public ArrayList<AppFileBean> queryTextByIndex() {
        ArrayList<AppFileBean> allList = null;
        try {
            allList = (ArrayList<AppFileBean>) dao.queryBuilder().orderBy("media_index", true).
                    where().eq("media_type", "text").query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return allList;
    }

    public boolean delteTables(Context context, String DBname){
        return false;
    }

    //删除当前的数据库
    public boolean delteDatabases(Context context, String DBname){
        // Context.deleteDatabase returns true only when the named database was found and deleted.
        return context.deleteDatabase(DBname);
    }
}
