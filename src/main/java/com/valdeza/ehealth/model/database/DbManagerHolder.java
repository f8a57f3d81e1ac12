/*
 * Opens the app's xUtils databases: one shared file for global data and one file per logged-in
 * user. getInstance(true) keeps a single holder for the shared file. getInstance(false) looks up a
 * holder by login user id and builds a new one when none is found. Both files use the schema
 * version and upgrade step set in DbConfig.
 */
package com.valdeza.ehealth.model.database;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.model.entity.Dict;

import java.util.HashMap;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DbManagerHolder {

    private DbManager dbManager;

    public static final String TAG = "a";

    private static DbManagerHolder instance;

    /**
     * Holders for per-user databases, looked up by login user id.
     */
    private static Map<Long, DbManagerHolder> dbByUser = new HashMap<>();

    public DbManagerHolder(boolean isGlobal) {
        DbManager.DaoConfig daoConfig = new DbConfig(isGlobal);
        dbManager = x.getDb(daoConfig);
    }

    public static DbManagerHolder getInstance(boolean isGlobal) {
        if (isGlobal) {
            if (instance == null) {
                instance = new DbManagerHolder(isGlobal);
            }
            return instance;

        } else {
            // The login user id is read at call time, so after the user changes, the holder opens
            // that user's file.
            DbManagerHolder dbManagerHolder = dbByUser.get(ISATApplication.getLoginUserId());
            if (dbManagerHolder == null) {
                dbManagerHolder = new DbManagerHolder(isGlobal);
            }

            return dbManagerHolder;
        }
    }

    public DbManager getDbManager() throws DbException {
        return dbManager;
    }

    class DbConfig extends DbManager.DaoConfig {

        boolean isGlobal;

        public DbConfig(boolean isGlobal) {
            this.isGlobal = isGlobal;

            // The per-user file name is the login user id plus ".db", so each account gets its own
            // set of tables.
            if (isGlobal) {
                setDbName("ehealth.db");
            } else {
                setDbName(ISATApplication.getLoginUserId() + ".db");
            }

            // Raising this version makes xUtils call onUpgrade on existing files. Any file below
            // version 5 gets the sort column added to the Dict table, and a failure there is only
            // printed.
            setDbVersion(5);
            setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    if (oldVersion < 5) {
                        try {
                            db.addColumn(Dict.class, "sort");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).setDbOpenListener(new DbManager.DbOpenListener() {
                @Override
                public void onDbOpened(DbManager db) {
                    LogUtil.i("onDbOpened");
                }
            }).setTableCreateListener(new DbManager.TableCreateListener() {
                @Override
                public void onTableCreated(DbManager db, TableEntity<?> table) {
                    LogUtil.i("onTableCreated tablename:" + table.getName());
                }
            });

        }
    }
}
