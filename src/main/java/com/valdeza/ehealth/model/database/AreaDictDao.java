/*
 * Reads and writes region rows and dictionary rows in the per-user database that DbManagerHolder
 * opens for the logged-in user. Regions form a two-level tree: top rows carry upCode "0" and each
 * child carries its parent's id as upCode. saveAreas writes that tree as flat rows on an IO
 * thread, and loadAreas rebuilds it with one query per top row. Dictionary rows are stamped with
 * the current tid when saved and filtered by it when loaded, so loadDicts returns only rows stored
 * under the same tid.
 */
package com.valdeza.ehealth.model.database;

import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.model.entity.Area;
import com.valdeza.ehealth.model.entity.Dict;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AreaDictDao {

    /**
     * Stays null if the constructor caught a DbException.
     */
    private DbManager dbManager;

    public AreaDictDao() {
        try {
            // false selects the per-user database file, named after the login user id at the time
            // of this call.
            this.dbManager = DbManagerHolder.getInstance(false).getDbManager();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static AreaDictDao newInstance() {
        return new AreaDictDao();
    }

    public void saveAreas(List<Area> areas) {
        if (areas != null && areas.size() > 0) {
            // Both subscribeOn and observeOn use the IO scheduler, so the method returns at once
            // and the writes happen off the caller's thread. A failure is only printed, and the
            // caller gets no signal.
            Observable.from(areas)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<Area>() {
                        @Override
                        public void call(Area area) {
                            saveArea(area);
                        }

                        // Writes the parent first, then each direct child; rows in a child's own
                        // childrenSet are not written. saveOrUpdate updates a row whose id already
                        // exists instead of inserting it again.
                        public void saveArea(Area area) {
                            try {
                                dbManager.saveOrUpdate(area);

                                List<Area> childList = area.childrenSet;
                                if (childList != null && childList.size() > 0) {
                                    for (Area child : childList) {
                                        dbManager.saveOrUpdate(child);
                                    }
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    //can not in ui thread
    public List<Area> loadAreas() {
        // Top-level regions are those with upCode "0". For each one, a second query fills
        // childrenSet with the rows whose upCode equals its id, so 5 top rows cost 6 queries.
        // Returns null both when nothing is stored and when a query fails, never an empty list.
        try {
            List<Area> areaList = dbManager
                    .selector(Area.class)
                    .where("upCode", "=", "0")
                    .findAll();
            if (areaList != null && areaList.size() > 0) {
                for (Area area : areaList) {
                    List<Area> childList = dbManager
                            .selector(Area.class)
                            .where("upCode", "=", area.getId())
                            .findAll();
                    area.childrenSet = childList;
                }
                return areaList;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    //can not in ui thread
    public ArrayList<Dict> loadDicts() {
        ArrayList<Dict> dictList = null;
        String tid = ISATApplication.getTid();
        List<Dict> findList = null;
        // Without a tid no query runs, and the result is null.
        if (!TextUtils.isEmpty(tid)) {
            try {
                findList = dbManager
                        .selector(Dict.class)
                        .where("tid", "=", tid)
                        .findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
        // An empty result is turned into null, so callers only need to test for null. The copy
        // into an ArrayList gives the declared return type.
        if (findList != null && findList.size() > 0) {
            dictList = new ArrayList<>();
            dictList.addAll(findList);
        }
        return dictList;
    }

    /**
     * Runs on the IO scheduler and returns at once. It clears the whole Dict table, not only rows
     * of the current tid, then stamps every item with the current tid before saving, so a later
     * loadDicts under that tid finds them. A null or empty list leaves the table untouched.
     */
    public void saveDicts(final ArrayList<Dict> dicts) {
        Observable.create(new Observable.OnSubscribe<List<Dict>>() {
            @Override
            public void call(Subscriber<? super List<Dict>> subscriber) {
                saveInBackground(subscriber);
            }

            public void saveInBackground(Subscriber<? super List<Dict>> subscriber) {
                if (dicts != null && dicts.size() > 0) {
                    try {
                        // The delete comes before the save so that the table holds only this list;
                        // if the save then fails, the table stays empty.
                        dbManager.delete(Dict.class);

                        for (Dict dict : dicts) {
                            dict.tid = ISATApplication.getTid();
                        }

                        dbManager.save(dicts);

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }


            }
        }).subscribeOn(Schedulers.io())
                .subscribe();
    }
}
