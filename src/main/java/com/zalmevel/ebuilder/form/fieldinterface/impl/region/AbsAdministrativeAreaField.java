/*
 * Shared base for the region field services: it turns stored region ids into id/name items for
 * kanban display, rebuilds a comma-separated value from the last id of each selected path, and
 * builds the plugin search condition used to filter on a region. getPhysicalKanbanData reads the
 * stored ids and resolves their names for the user's tenant through the injected utility. It then
 * passes both to getListData, which subclasses may override to change how ids are grouped. The
 * static builders use no instance state.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl.region;

import com.zalmevel.common.component.search.item.WeaSearchConditionItem;
import com.zalmevel.common.component.search.item.WeaSearchConditionItemType;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntity;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListComponentBean;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.util.AdministrativeAreaUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 抽象的行政区字段。提取比较相似的设计器部分的行政区功能块
 */
public abstract class AbsAdministrativeAreaField extends CascaderFieldServiceImpl {


    private static final Logger log = LoggerFactory.getLogger(AbsAdministrativeAreaField.class);


    /**
     * Injected by Spring, so getPhysicalKanbanData works only on container-managed instances.
     */
    @Autowired
    protected AdministrativeAreaUtil administrativeAreaUtil;

    /**
     * Builds kanban items from the row's stored value, falling back to the raw multi-select data
     * when getListData yields nothing.
     */
    @Override
    public Object getPhysicalKanbanData(ListComponentBean bean) {
        List<Map<String, Object>> multiSelectValues = bean.getRawData();
        if (Util.isEmpty(multiSelectValues)) {
            multiSelectValues = new ArrayList<>();
        }

        User user = bean.getUser();
        String idStr = Util.null2String(bean.getOneData().get(bean.getFieldColumn()));
        // Flattens every ';'-separated path into its ','-separated ids so all of them are resolved
        // in one lookup, e.g. "1,2;1,3" gives [1, 2, 1, 3].
        List<String> idList = Arrays.stream(idStr.split(";")).flatMap(s -> Arrays.stream(s.split(","))).collect(Collectors.toList());

        //获取id与value的映射关系
        Map<String, String> idtoValueMap = administrativeAreaUtil.buildIdtoValueMap(idList, user.getTenantKey());
        List<SimpleItem> list = this.getListData(idtoValueMap, idStr);

        // With the base getListData this happens when the stored value is empty; each raw entry
        // then supplies its own "id" and "name".
        if (Util.isEmpty(list)) {
            for (Map<String, Object> multiSelectValue : multiSelectValues) {
                SimpleItem item = new SimpleItem();
                item.setId(Util.null2String(multiSelectValue.get("id")));
                item.setName(Util.null2String(multiSelectValue.get("name")));
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Appends to fieldValue (null treated as empty) the last-level id of each selected path,
     * separated by commas and placed directly after the existing text; e.g. "" with
     * [["1","2"],["3","4"]] gives "2,4".
     */
    @Override
    public String buildLastIdFieldValue(String fieldValue, List idDataValues) {
        if (fieldValue == null) {
            fieldValue = "";
        }
        if (Util.isEmpty(idDataValues)) {
            return fieldValue;
        }
        StringBuilder fieldValueBuilder = new StringBuilder(fieldValue);
        for (int idx = 0; idx < idDataValues.size(); idx++) {
            Object objItem = idDataValues.get(idx);
            String lastId = "";
            // Only list elements contribute. A path of maps uses the "value" of its last map;
            // otherwise its last element is cast to String. Any non-list element leaves lastId
            // empty and adds nothing.
            if (objItem instanceof List) {
                List<?> listObj = (List) objItem;
                if (Util.isEmpty(listObj)) {
                    continue;
                }
                if (listObj.get(0) instanceof Map) {
                    Map<?, ?> lastItem = (Map<?, ?>) listObj.get(listObj.size() - 1);
                    lastId = Util.null2String(lastItem.get("value"));
                } else {
                    lastId = (String) listObj.get(listObj.size() - 1);
                }
            }

            if (!Util.isEmpty(lastId)) {
                if (idx == idDataValues.size() - 1) {
                    fieldValueBuilder.append(lastId);
                } else {
                    fieldValueBuilder.append(lastId).append(",");
                }
            }
        }
        fieldValue = fieldValueBuilder.toString();
        return fieldValue;
    }


    /**
     * Builds one item per ';'-separated path, using the whole path as the id and joining each
     * level's name with '/'; e.g. "1,2;3" with 1→A, 2→B, 3→C gives ("1,2", "A/B") and ("3", "C").
     * An empty idStr gives an empty list.
     */
    protected List<SimpleItem> getListData(Map<String, String> idtoValueMap, String idStr) {
        List<SimpleItem> list = new ArrayList<>();
        if (Util.isNotEmpty(idStr)) {

            List<String> idStrList = Arrays.stream(idStr.split(";")).collect(Collectors.toList());
            for (String idItem : idStrList) {
                String name = Arrays.stream(idItem.split(",")).map(s -> idtoValueMap.get(s)).collect(Collectors.joining("/"));
                SimpleItem item = new SimpleItem();
                item.setId(idItem);
                item.setName(name);
                list.add(item);
            }
        }
        return list;
    }

    public static WeaSearchConditionItem buildWeaSearchConditionItem(boolean required, boolean isMobile, String componentKey, ListFilter listSearchCriteria) {
        return buildWeaSearchConditionItem(required, isMobile, componentKey, listSearchCriteria.getStartDefaultLabel(), listSearchCriteria.getStartValue(), listSearchCriteria.getDefaultType());
    }

    /**
     * The view-designer filter keeps its defaults in a default-sets object, and its default type
     * is converted to int with Util.getIntValue.
     */
    public static WeaSearchConditionItem buildWeaSearchConditionItem(boolean required, boolean isMobile, String componentKey, ListFilterEntity filter) {
        return buildWeaSearchConditionItem(required, isMobile, componentKey, filter.getListFilterDefaultSets().getStartDefaultLabel(),
                filter.getListFilterDefaultSets().getStartValue(), Util.getIntValue(filter.getListFilterDefaultSets().getDefaultType()));
    }

    /**
     * Creates a PLUGIN-type condition carrying the required flag, with multiple selection set on
     * both the item and its plugin parameters.
     */
    private static WeaSearchConditionItem buildWeaSearchConditionItem(boolean required, boolean isMobile, String componentKey, String defaultLabel, String startValue, int defaultType) {

        WeaSearchConditionItem weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.PLUGIN);
        weaSearchConditionItem.setRequired(required);


        // Tells the front end which plugin component to render, which field it serves and whether
        // it runs in mobile mode.
        Map<String, Object> pluginParams = new HashMap<>();
        pluginParams.put("packageName", "@weapp/ebdfpage");
        pluginParams.put("compName", "EBCityPicker");
        pluginParams.put("componentKey", componentKey);
        pluginParams.put("multiple", true);
        pluginParams.put("isMobile", isMobile);
        weaSearchConditionItem.setPluginParams(pluginParams);
        weaSearchConditionItem.setMultiple(true);

        return weaSearchConditionItem;

    }
}
