/*
 * Lookups over a flat list of Dict entries linked into a tree by each entry's upId, where upId 0
 * marks a top-level entry and id 0 is named from the all_department resource. getChildDicts
 * collects one node's direct children as a filter list, optionally headed by a synthetic all
 * entry, and findTopLevelDict uses findDictById to step from an id to its parent.
 */
package com.valdeza.ehealth.util;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.Filter;

import java.util.ArrayList;
import java.util.List;

public class DictUtil {
    public static List<Filter> getChildDicts(List<Dict> dicts, long parentId, boolean containsAll) {
        // Null or empty input gives null, not an empty list.
        if (dicts == null || dicts.size() == 0) {
            return null;
        }
        List<Filter> childDicts = new ArrayList<>();
        for (Dict dict : dicts) {
            if (dict.upId == parentId) {
                childDicts.add(dict);
            }
        }
        // The synthetic entry takes parentId as its id, so choosing it selects the parent itself;
        // it is named from all_department at the root, 全部 below it, and goes first only when
        // containsAll is set.
        Dict allDictItem = new Dict();
        if (parentId == 0) {
            allDictItem.dictName = ISATApplication.getInstance().getString(R.string.all_department);
        } else {
            allDictItem.dictName = "全部";
        }
        allDictItem.dictId = parentId;

        if (containsAll) {
            childDicts.add(0, allDictItem);
        }
        return childDicts;
    }

    /**
     * Climbs at most one level: an entry with upId 0 is returned itself, otherwise its direct
     * parent; an unknown id or missing parent gives an empty new Dict.
     */
    public static Dict findTopLevelDict(List<Dict> dicts, long dictId) {
        Dict dict = new Dict();
        if (dictId == 0) {
            dict.dictName = ISATApplication.getInstance().getString(R.string.all_department);
            return dict;
        }

        Dict originalDict = findDictById(dicts, dictId);

        if (originalDict == null) {
            return dict;
        }
        if (originalDict.upId == 0) {
            return originalDict;
        } else {
            Dict parentDict = findDictById(dicts, originalDict.upId);
            if (parentDict != null) {
                return parentDict;
            }
            return dict;
        }
    }

    /**
     * Linear scan returning the first match; null for a missing id or a null or empty list.
     */
    public static Dict findDictById(List<Dict> dicts, long dictId) {
        if (dicts != null && dicts.size() > 0) {
            for (Dict dict : dicts) {
                if (dict.dictId == dictId) {
                    return dict;
                }
            }
        }
        return null;
    }

    public static boolean isSpecificDictId(long dictId) {
        if (dictId == 1033101L) {
            return true;
        }
        return false;
    }

}
