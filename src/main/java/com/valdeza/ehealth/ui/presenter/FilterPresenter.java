/*
 * Loads the lists that filter screens choose from (dictionaries, departments, diseases and areas)
 * and turns them into Filter lists for a given parent. Dictionary and disease requests are built
 * here as Observables and handed to AccountService with this presenter as callback, while area and
 * department requests are sent straight through getApiClient(). Every reply lands in onSuccess,
 * which stores it in one of the public list fields and then passes the event to the EventCallback
 * given to the constructor, without calling the base class. The getter methods read those fields,
 * so they reflect whatever the most recent reply left there.
 */
package com.valdeza.ehealth.ui.presenter;

import android.support.v4.util.ArraySet;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.AreaEvent;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.OrgDepartListEvent;
import com.valdeza.ehealth.event.SickListEvent;
import com.valdeza.ehealth.model.database.AreaDictDao;
import com.valdeza.ehealth.model.entity.Area;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.Filter;
import com.valdeza.ehealth.model.entity.Sick;
import com.valdeza.ehealth.model.param.DictListRequest;
import com.valdeza.ehealth.model.param.OrgRequest;
import com.valdeza.ehealth.model.param.SickRequest;
import com.valdeza.ehealth.model.service.AccountService;
import com.valdeza.ehealth.network.api.EventApiFactory;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.util.DictUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscription;

public class FilterPresenter extends BasePresenter {
    AccountService dictRepo = new AccountService();
    AreaDictDao areaRepo = AreaDictDao.newInstance();
    public List<Dict> dictList;
    public List<Dict> deptList;
    public List<Area> areas;
    public List<Sick> sickList;
    /**
     * Receives every success and failure; may be null, in which case replies are only stored.
     */
    EventCallback callback;

    public FilterPresenter(EventCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds the request Observable here but leaves subscribing to AccountService, passing the
     * dictionary type along with it.
     */
    public void loadDicts(long dictType) {
        DictListRequest request = new DictListRequest();
        request.dictType = dictType;
        Observable observable =
                getApiClient().fetch("dictList.mo", request, DictListEvent.class, false);
        dictRepo.loadDictList(observable, this, dictType);
    }

    /**
     * Uses a new client from EventApiFactory rather than getApiClient(), and sends an empty
     * SickRequest.
     */
    public void loadSicks() {
        Observable observable =
                EventApiFactory.create().fetch("diseaseList.mo", new SickRequest(), SickListEvent.class, false);
        dictRepo.loadSickList(observable, 0L, this);
    }

    /**
     * Reads areas from the local AreaDictDao first and asks the server only when that gives null
     * or nothing; the saved copy then serves later calls.
     */
    public void loadAreas() {
        areas = areaRepo.loadAreas();
        if (areas == null || areas.size() == 0) {
            Subscription subscription =
                    getApiClient().send("areaList.mo", null, AreaEvent.class, this);
            subscriptions.add(subscription);
        }
    }

    public void loadOrgDepts(long orgId) {
        Subscription subscription =
        getApiClient().send("orgDeptGet.mo", new OrgRequest(orgId), OrgDepartListEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent object) {
        // Area replies are rebuilt before storing: the list from Area.getUpList becomes areas,
        // Area.getChildList is given both lists, and the result is saved so loadAreas can skip the
        // network next time.
        if (object instanceof AreaEvent) {
            List<Area> areaList = ((AreaEvent) object).dataList;
            areas = Area.getUpList(areaList);
            Area.getChildList(areas, areaList);
            areaRepo.saveAreas(areas);
        } else if (object instanceof SickListEvent) {
            sickList = ((SickListEvent) object).dataList;
            buildDeptsFromSicks();
        } else if (object instanceof DictListEvent) {
            DictListEvent event = (DictListEvent) object;
            // A tabId of 1009 fills dictList; any other DictListEvent replaces the department
            // list.
            if (object.tabId == 1009) {
                dictList = event.dictList;
            } else {
                deptList = event.dictList;
            }
        } else if (object instanceof OrgDepartListEvent) {
            deptList = ((OrgDepartListEvent) object).dataList;
        }
        // Replies go to the callback only, not to the base class's onSuccess.
        if (callback != null) {
            callback.onSuccess(object);
        }
    }

    /**
     * Flattens the departments of all diseases into deptList, putting a synthetic category Dict
     * (id from upId, name from upName) before the first department seen in that category.
     * Categories with upId 0 are left out, and each dictId is kept once. For example, disease A
     * with department 5 under 2, and disease B with departments 6 under 2 and 5 under 2, give
     * [category 2, dept 5, dept 6]. A null or empty sickList leaves deptList as it was.
     */
    private void buildDeptsFromSicks() {
        if (sickList != null && sickList.size() > 0) {
            deptList = new ArrayList<>();
            Set<Long> categoryIds = new ArraySet<>();
            Set<Long> departmentIds = new ArraySet<>();
            for(Sick sick : sickList) {
                List<Dict> depts = sick.deptList;
                if (depts != null && depts.size() > 0) {
                    for (Dict dept : depts) {
                        if (dept != null) {
                            long categoryId = dept.upId;
                            if (!categoryIds.contains(categoryId) && categoryId != 0) {
                                categoryIds.add(categoryId);
                                Dict category = new Dict();
                                category.dictId = categoryId;
                                category.dictName = dept.upName;
                                deptList.add(category);
                            }
                            long deptId = dept.dictId;
                            if (!departmentIds.contains(deptId)) {
                                departmentIds.add(deptId);
                                deptList.add(dept);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(BaseEvent object) {
        if (callback != null) {
            callback.onFailure(object);
        }
    }

    public List<Filter> getDeptFilters(long categoryId) {
        return DictUtil.getChildDicts(deptList, categoryId, true);
    }

    /**
     * Also reads deptList; dictList is only used by getAllDictFilters and findDictIndex.
     */
    public List<Filter> getDictFilters(long parentId, boolean selfIncluded) {
        return DictUtil.getChildDicts(deptList, parentId, selfIncluded);
    }

    /**
     * Dict parents get department children; any other Filter is treated as an area.
     */
    public List<Filter> getFiltersFor(Filter parent, boolean selfIncluded) {
        return parent instanceof Dict?
                        getDictFilters(parent.getId(), selfIncluded):
                        getAreaFilters(parent.getId());
    }

    public List<Filter> getFilters(Filter parent) {
        return getFiltersFor(parent, true);
    }

    public List<Filter> getAreaFilters(long parentId) {
        return Area.getAreaList(areas, parentId);
    }

    /**
     * The first entry is a blank Dict named with the localized R.string.all text, so every
     * position here is one past the same item in dictList.
     */
    public List<Filter> getAllDictFilters() {
        List<Filter> dicts = new ArrayList<>();
        Dict allNode =  new Dict();
        allNode.dictName = ISATApplication.getInstance().getString(R.string.all);
        dicts.add(allNode);
        if (dictList != null) {
            dicts.addAll(dictList);
        }
        return dicts;
    }

    /**
     * Returns a position in the getAllDictFilters list: dictList ids [7, 9] give 2 for 9, and an
     * unknown id or an empty list gives 0, the all entry.
     */
    public int findDictIndex(long dictId) {
        if (dictList != null && dictList.size() > 0) {
            for (int i = 0; i < dictList.size(); i++) {
                Filter dict = dictList.get(i);
                if (dict.getId() == dictId) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * When both ids are 0, every disease is returned; otherwise a disease is added once for each
     * entry in its department list that matches both the category id and the department id.
     */
    public List<Filter> getSicksByDept(long parentId, long departmentId) {
        List<Filter> sicks = new ArrayList<>();
        if(sickList != null && sickList.size() > 0) {
            if(parentId == 0 && departmentId == 0) {
                sicks.addAll(sickList);
            } else {
                for (Sick sick : sickList) {
                    List<Dict> deptList = sick.deptList;
                    if(deptList != null && deptList.size() > 0) {
                        for (Dict dept : deptList) {
                            if (dept != null && parentId == dept.upId && departmentId == dept.dictId)
                                sicks.add(sick);
                        }
                    }
                }
            }
        }
        return sicks;
    }
}
