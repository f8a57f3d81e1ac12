/*
 * Looks up stored users in the shared database through one lazily created instance.
 */
package com.valdeza.ehealth.model.database;

import com.valdeza.ehealth.model.entity.user.UserInfo;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class UserDao {

    private DbManager dbManager;

    private static UserDao instance;

    public UserDao() {
        try {
            this.dbManager = DbManagerHolder.getInstance(true).getDbManager();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static UserDao getInstance() {
        if (instance == null) {
            instance = new UserDao();
        }
        return instance;
    }

    public UserInfo findUser(long uid) {
        UserInfo judgeGroup = null;
        try {
            // Tries again to get the manager when the constructor failed to. The result is null
            // when no row matches or the query fails.
            if (dbManager == null) {
                dbManager = DbManagerHolder.getInstance(true).getDbManager();
            }
            judgeGroup = dbManager.selector(UserInfo.class).where("userId", "=", uid).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return judgeGroup;
    }
}
