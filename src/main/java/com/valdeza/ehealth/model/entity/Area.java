/*
 * Builds a two-level region tree from flat Area rows and answers lookups against it. getUpList
 * picks the top-level rows (upCode 0). getChildList then attaches each child row to the parent
 * whose regCode equals its upCode by filling childrenSet. getUpArea and getAreaList read
 * childrenSet, so the tree must be built before they are called. Both lookups treat an id of 0 as
 * the whole country and answer it with a new Area named from the all_country string resource.
 */
package com.valdeza.ehealth.model.entity;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Area")
public class Area implements Filter {
    /**
     * regCode is the row key, and the database does not generate it, so each row must carry its
     * own code.
     */
    @Column(name = "id", isId = true, autoGen = false)
    public long regCode;
    @Column(name = "regName")
    public String regName;
    @Column(name = "upCode")
    public long upCode;
    /**
     * Not a column, so it is never loaded from the table. It stays null until getChildList
     * attaches a first child.
     */
    public List<Area> childrenSet;



    @Override
    public long getId() {
        return regCode;
    }

    @Override
    public String getName() {
        return regName;
    }

    /**
     * Only children are searched for a province that has children. With province 11 holding
     * district 1101, an id of 1101 returns province 11, but an id of 11 does not match. A miss
     * returns a new Area with regCode 0 and a null name.
     */
    public static Area getUpArea(List<Area> areas, long id){
        Area area = new Area();
        if (id == 0) {
            area.regName = ISATApplication.getInstance()
                    .getString(R.string.all_country);
        } else  if (areas != null && areas.size() > 0) {
            for (Area province : areas) {
                List<Area> children = province.childrenSet;
                if (children != null && children.size() > 0) {
                    for (Area district : children) {
                        if (district.getId() == id) {
                            return province;
                        }
                    }
                } else if (province.getId() == id) {
                    return province;
                }
            }
        }
        return area;
    }

    /**
     * With upId 0 the list starts with the all-country placeholder, followed by every given area.
     * Otherwise it holds the children of the first province whose id equals upId. It is empty when
     * no province matches or that province has no children.
     */
    public static List<Filter> getAreaList(List<Area> areas, long upId){
        List<Filter> list = new ArrayList<>();
        if (upId == 0) {
            Area area = new Area();
            area.regName = ISATApplication.getInstance()
                    .getString(R.string.all_country);
            list.add(area);
            if (areas != null) list.addAll(areas);
        } else  if (areas != null && areas.size() > 0) {
            for (Area province : areas) {
                if (province.getId() == upId) {
                    List<Area> cities = province.childrenSet;
                    if (cities != null) list.addAll(cities);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Keeps input order. A null or empty input gives an empty list, never null.
     */
    public static List<Area> getUpList(List<Area> areas){
        List<Area> list = new ArrayList<>();
        if (areas != null && areas.size() > 0) {
            for (Area area : areas) {
                if (area.upCode == 0) {
                    list.add(area);
                }
            }
        }
        return list;
    }

    /**
     * Compares every parent with every child and appends, never replaces, so calling it twice on
     * the same parents lists each child twice. upList must not be null.
     */
    public static void getChildList(List<Area> upList, List<Area> childList){
        for (Area area : upList) {
            if (childList != null && childList.size() > 0) {
                for (Area temp : childList) {
                    if (Long.valueOf(area.regCode).
                            equals(Long.valueOf(temp.upCode))) {
                        List<Area> list = area.childrenSet;
                        // The new list is stored back on the parent so that later matching
                        // children append to the same list.
                        if (list == null)list = new ArrayList<>();
                        area.childrenSet = list;
                        list.add(temp);
                    }
                }
            }
        }
    }
}
