/*
 * Copies a per-list settings record onto a list's runtime definition, and fills out a merge-column
 * layout so that the displayed columns appear in it. runtimeListTpaSetting loads the record
 * through the injected service and copies display options only when one of its gating values is
 * nonzero; merge info is copied under a separate test. Both merge methods take a layout as a list
 * of maps and collect the fieldIds it already holds through getMergeColumnFields, which recurses
 * into each entry's subFieldList via getMergeMap. They then append the columns not yet covered,
 * changing the passed list in place and also returning it.
 */
package com.zalmevel.ebuilder.form.view.list.utils;

import com.alibaba.fastjson.JSONArray;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListTpaSettingPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListTpaSettingBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@SuppressWarnings({"rawtypes","unchecked"})
@Component
public class ListTpaSettingUtil {

    private static final Logger log = LoggerFactory.getLogger(ListTpaSettingUtil.class);
    // Injected by Spring and used only by runtimeListTpaSetting, so the static setter below needs
    // no instance.
    @Resource
    private ListTpaSettingBaseService listTpaSettingBaseService;

    // Writes seven display options onto the given record; needOtherCustom, hiddenFieldsForOther,
    // hasMerge and merge info are left as they were.
    public static void setListTpaSetting(ListTpaSettingPO listTpaSetting, Integer manualFIlter, String fixedCol, Integer fixedColCount, Integer searchRelationEnable, Integer noneOfSHow, Integer hideFilterField, String commonSearchType) {
        listTpaSetting.setManualFilter(manualFIlter);
        listTpaSetting.setFixedCol(fixedCol);
        listTpaSetting.setFixedColCount(fixedColCount);
        listTpaSetting.setSearchRelationEnable(searchRelationEnable);
        listTpaSetting.setNoneOfShow(noneOfSHow);
        listTpaSetting.setHideFilterField(hideFilterField);
        listTpaSetting.setCommonSearchType(commonSearchType);
    }

    public void runtimeListTpaSetting(List listInfo, SimpleEmployee user) {
        // The record is looked up by list id and user; a null result leaves listInfo unchanged.
        ListTpaSettingPO listTpaSetting = listTpaSettingBaseService.getByListId(listInfo.getId(), user);
        if (listTpaSetting != null) {
            // Each value is read with a default of 0, and fixedCol is a String read as an int
            // here. commonSearchType is not part of this test, so a record whose only nonzero
            // value is commonSearchType copies nothing.
            if (Util.getIntValue(listTpaSetting.getHideFilterField(),0) != 0 ||
                    Util.getIntValue(listTpaSetting.getNoneOfShow(),0) != 0 ||
                    Util.getIntValue(listTpaSetting.getFixedCol(),0) != 0 ||
                    Util.getIntValue(listTpaSetting.getFixedColCount(),0) != 0||
                    Util.getIntValue(listTpaSetting.getManualFilter(),0) != 0||
                    Util.getIntValue(listTpaSetting.getSearchRelationEnable(),0) != 0) {
                listInfo.setManualFilter(listTpaSetting.getManualFilter());
                listInfo.setFixedCol(listTpaSetting.getFixedCol());
                listInfo.setFixedColCount(listTpaSetting.getFixedColCount());
                listInfo.setSearchRelationEnable(listTpaSetting.getSearchRelationEnable());
                listInfo.setNoneOfShow(listTpaSetting.getNoneOfShow());
                listInfo.setHideFilterField(listTpaSetting.getHideFilterField());
                // commonSearchType is stored as a String and converted to an int with a default of
                // 0 before it is set.
                listInfo.setCommonSearch(Util.getIntValue(listTpaSetting.getCommonSearchType(),0));
                listInfo.setNeedOtherCustom(listTpaSetting.getNeedOtherCustom());
                listInfo.setHiddenFieldsForOther(listTpaSetting.getHiddenFieldsForOther());
            }
            // Merge info is checked apart from the display options: it is copied when hasMerge is
            // nonzero or mergeColumnInfo is non-null, even if every value tested above is 0.
            if (Util.getIntValue(listTpaSetting.getHasMerge())!=0 || listTpaSetting.getMergeColumnInfo()!=null){
                listInfo.setHasMerge(listTpaSetting.getHasMerge());
                listInfo.setMergeColumnInfo(listTpaSetting.getMergeColumnInfo());
            }
        }
    }


    // Wraps the list in a map and reads it straight back. The result is the same list cast to
    // typed maps, or a new empty list when mapList is null.
    public java.util.List<Map<String, Object>> getMergeMap(java.util.List<Map> mapList) {
        Map<String, Object> mergeInfoMap = new HashMap<>();
        mergeInfoMap.put("mergeInfo", mapList);
        java.util.List<Map<String, Object>> mergeColumnInfoList = (java.util.List<Map<String, Object>>) Optional.ofNullable(mergeInfoMap.get("mergeInfo")).orElse(new ArrayList<>());
        return mergeColumnInfoList;
    }

    /* ******************  合并列信息补充 start *************  */

    /**
     * 格式化合并列信息
     * @param mapList
     * @param columns
     * @return 合并列信息
     */
    public java.util.List<Map<String, Object>> getTpaMergeColumnInfoForColumn(java.util.List<Map<String, Object>> mapList, java.util.List<ListColumn> columns) {
        // Any exception is logged and mapList is returned as it stands, possibly already partly
        // extended, since additions are made in place.
        try {
            // A null or empty layout means there is no merge configuration, so it is returned as
            // is and no columns are added.
            if (CollectionUtils.isEmpty(mapList)) {
                return mapList;
            }
            // The ids are collected once, before any column is appended, so entries added during
            // the loop are not counted as present.
            java.util.List<Long> mergeColumnFields = getMergeColumnFields(mapList);
            for (ListColumn column : columns) {
                if (CollectionUtils.isEmpty(column.getChildren())) {
                    // A column without children is appended at top level, as a bean converted to a
                    // map, only when its fieldId is absent from the layout.
                    if (!mergeColumnFields.contains(Util.getLongValue(column.getFieldId()))) {
                        Map<String, Object> operateColumnMap = JSONUtil.convertBeanToMap(column);
                        mapList.add(operateColumnMap);
                    }
                } else {
                    java.util.List<ListColumn> children = column.getChildren();
                    // For a grouped column only the children missing from the layout are kept; if
                    // every child is already present the column is skipped.
                    java.util.List<ListColumn> notExistInMerge = children.stream().filter(field -> !mergeColumnFields.contains(Util.getLongValue(field.getFieldId()))).collect(Collectors.toList());
                    if (CollectionUtils.isEmpty(notExistInMerge)) {
                        continue;
                    }
                    // The subform id comes from the first missing child, with -1 when it has none,
                    // and that id stands for all the missing children.
                    Long subFormId = Util.getLongValue(notExistInMerge.get(0).getSubFormId(), Long.valueOf(-1));
                    boolean subFormFirstLevel = false;
                    for (int i = 0; i < mapList.size(); i++) {
                        Map mergeMap = mapList.get(i);
                        // The first entry whose subFormId matches receives the missing children.
                        // Example: an entry with subFormId 7 holding fields 11 and 12, and
                        // children 11, 12 and 13, gets 13 appended to its subFieldList.
                        if (Util.equals(Util.getLongValue(mergeMap.get("subFormId")), subFormId)) {
                            subFormFirstLevel = true;
                            // subFieldList is round-tripped through JSON into a new list of maps,
                            // and that new list is then put back into the entry.
                            java.util.List<Map> subFieldList = JSONArray.parseArray(JSONUtil.stringify(mergeMap.get("subFieldList")), Map.class);
                            java.util.List<Map<String, Object>> notExistInMergeMap = notExistInMerge.stream().map(obj -> JSONUtil.convertBeanToMap(obj)).collect(Collectors.toList());
                            subFieldList.addAll(notExistInMergeMap);
                            mergeMap.put("subFieldList", subFieldList);
                            break;
                        }
                    }
                    if (!subFormFirstLevel) {
                        // 代表需要将操作列作为一个不存在的合并子表放进去
                        ListColumn newColumn = JSONUtil.parse(JSONUtil.stringify(column), ListColumn.class);
                        newColumn.setChildren(notExistInMerge);
                        mapList.add(JSONUtil.convertBeanToMap(newColumn));
                    }
                }
            }
        } catch (Exception e) {
            log.error("格式化合并列信息异常:", e);
            return mapList;
        }
        return mapList;
    }

    // Follows the same steps as getTpaMergeColumnInfoForColumn, but for ListField, using
    // getSubFieldList and setSubFieldList in place of the children accessors.
    public java.util.List<Map<String, Object>> getTpaMergeForListField(java.util.List<Map<String, Object>> mapList, java.util.List<ListField> columns) {
        try {
            if (CollectionUtils.isEmpty(mapList)) {
                return mapList;
            }
            java.util.List<Long> mergeColumnFields = getMergeColumnFields(mapList);
            for (ListField column : columns) {
                if (CollectionUtils.isEmpty(column.getSubFieldList())) {
                    if (!mergeColumnFields.contains(Util.getLongValue(column.getFieldId()))) {
                        Map<String, Object> operateColumnMap = JSONUtil.convertBeanToMap(column);
                        mapList.add(operateColumnMap);
                    }
                } else {
                    java.util.List<ListField> children = column.getSubFieldList();
                    java.util.List<ListField> notExistInMerge = children.stream().filter(field -> !mergeColumnFields.contains(Util.getLongValue(field.getFieldId()))).collect(Collectors.toList());
                    if (CollectionUtils.isEmpty(notExistInMerge)) {
                        continue;
                    }
                    Long subFormId = Util.getLongValue(notExistInMerge.get(0).getSubFormId(), Long.valueOf(-1));
                    boolean subFormFirstLevel = false;
                    for (int i = 0; i < mapList.size(); i++) {
                        Map mergeMap = mapList.get(i);
                        if (Util.equals(Util.getLongValue(mergeMap.get("subFormId")), subFormId)) {
                            subFormFirstLevel = true;
                            java.util.List<Map> subFieldList = JSONArray.parseArray(JSONUtil.stringify(mergeMap.get("subFieldList")), Map.class);
                            java.util.List<Map<String, Object>> notExistInMergeMap = notExistInMerge.stream().map(obj -> JSONUtil.convertBeanToMap(obj)).collect(Collectors.toList());
                            subFieldList.addAll(notExistInMergeMap);
                            mergeMap.put("subFieldList", subFieldList);
                            break;
                        }
                    }
                    if (!subFormFirstLevel) {
                        // 代表需要将操作列作为一个不存在的合并子表放进去
                        if (!subFormFirstLevel) {
                            ListField newColumn = JSONUtil.parse(JSONUtil.stringify(column), ListField.class);
                            newColumn.setSubFieldList(notExistInMerge);
                            mapList.add(JSONUtil.convertBeanToMap(newColumn));
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("格式化合并列信息异常:", e);
            return mapList;
        }
        return mapList;
    }
    /**
     * 获取合并列的fieldId
     * @param mapList
     * @return
     */
    public java.util.List<Long> getMergeColumnFields(java.util.List<Map<String, Object>> mapList) {
        // A missing fieldId reads as -1 and is skipped. Nested subFieldLists are parsed to maps
        // and recursed into at any depth. Example: [{fieldId:5,
        // subFieldList:[{fieldId:6},{fieldId:7}]}] yields [5, 6, 7].
        java.util.List<Long> fieldIds = new ArrayList<>();
        for (Map mergeMap : mapList) {
            Long fieldId = Util.getLongValue(mergeMap.get("fieldId"), Long.valueOf(-1));
            if (fieldId != -1) {
                fieldIds.add(fieldId);
            }
            if (Util.isNotEmpty(mergeMap.get("subFieldList"))) {
                java.util.List<Map> subFieldList = JSONArray.parseArray(JSONUtil.stringify(mergeMap.get("subFieldList")), Map.class);
                fieldIds.addAll(getMergeColumnFields(getMergeMap(subFieldList)));
            }
        }
        return fieldIds;
    }
    /* ******************  合并列信息补充 end *************  */

    /**
     * 获取子表的子表
     * @param subFormIds
     * @param ebuilderTenantKey
     * @return
     */
    public java.util.List<Long> getFrontSubFromIds(java.util.List<Long> subFormIds,String ebuilderTenantKey){
       return new ArrayList<>();
    }

}
