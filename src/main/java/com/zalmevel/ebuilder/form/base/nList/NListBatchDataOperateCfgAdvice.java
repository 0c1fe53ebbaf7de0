/*
 * Normalises and enriches the batch add and batch edit field settings of a list component. On
 * save, each entry under batchAddFields and batchEditFields is reduced to a fixed set of keys with
 * defaults. On query, entries are matched by fieldId against the main table fields of the
 * component's objId. Entries without a match are dropped, and field metadata is written over the
 * saved values. Both paths edit the component's config map in place, and onQuery returns null.
 */
package com.zalmevel.ebuilder.form.base.nList;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.annotation.EbFunction;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.nList.dto.NListConfigDto;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.enums.EbFunctionEnum;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(Integer.MAX_VALUE)
@EbFunction(EbFunctionEnum.nListBatchDataOperation)
public class NListBatchDataOperateCfgAdvice implements INListConfigAdvice {
    private FieldPublicDao fieldPublicDao;

    @Autowired
    public void setFieldPublicDao(FieldPublicDao fieldPublicDao) {
        this.fieldPublicDao = fieldPublicDao;
    }

    private static final Logger logger = LoggerFactory.getLogger(NListBatchDataOperateCfgAdvice.class);

    @Override
    public void onSave(final NListConfigDto rawConfig) {
        // A null config, or one without entries, leaves the save untouched.
        if (Util.isEmpty(rawConfig) || Util.isEmpty(rawConfig.getConfig())) {
            return;
        }

        Map<String, Object> config = rawConfig.getConfig();
        Object batchAddFieldObj = config.get("batchAddFields");
        // A null result, for a value that is absent, empty or not a List, leaves the stored entry
        // as it was instead of clearing it.
        List<Map<String, Object>> batchAddFieldCfgs = preProcessOperateFieldCfgBeforeSave(batchAddFieldObj);
        if (Util.isNotEmpty(batchAddFieldCfgs)) {
            config.put("batchAddFields", batchAddFieldCfgs);
        }

        Object batchEditFieldObj = config.get("batchEditFields");
        List<Map<String, Object>> batchEditFieldCfgs = preProcessOperateFieldCfgBeforeSave(batchEditFieldObj);
        if (Util.isNotEmpty(batchEditFieldCfgs)) {
            config.put("batchEditFields", batchEditFieldCfgs);
        }
    }

    @Override
    public Map<String, Object> onQuery(final NListConfigDto rawConfig) {
        // Without a user the main fields cannot be looked up, so the method returns before
        // changing anything.
        if (Util.isEmpty(rawConfig) || Util.isEmpty(rawConfig.getConfig()) || Util.isEmpty(rawConfig.getUser())) {
            return null;
        }

        Map<String, Object> config = rawConfig.getConfig();
        SimpleEmployee user = rawConfig.getUser();

        // 主表objid,批量操作的目标是子表，但是子表的字段还是需要从主表中获取
        Long objId = Util.getLongValue(Util.null2String(config.get("objId")));
        // -1 is rejected as an invalid object id: the config is logged and left unchanged.
        if(Util.equals(objId, -1L)){
            logger.error("batchDataOperateCfgAdvice onQuery error, objId is error. objId:{}, rawConfig: {}", objId, JSONUtil.stringify(config));
            return null;
        }

        // A null or empty DAO result falls back to an empty list, so every saved entry is then
        // dropped as unknown.
        List<Field> mainFields = (List<Field>) Util.emptyOr(fieldPublicDao.getMainFieldsByObjId(objId, user), Collections.emptyList());
        // 主表所有字段
        Map<Long, Field> mainFieldMap = Util.toMap(mainFields, BaseEntity::getId, Function.identity());

        Object batchAddFieldObj = config.get("batchAddFields");
        List<Map<String, Object>> batchAddFieldCfgs = fillOperateFieldCfgOnQuery(batchAddFieldObj, mainFieldMap);
        // Unlike onSave, the key is always overwritten, so a missing or non-list value becomes an
        // empty list.
        config.put("batchAddFields", batchAddFieldCfgs);

        Object batchEditFieldObj = config.get("batchEditFields");
        List<Map<String, Object>> batchEditFieldCfgs = fillOperateFieldCfgOnQuery(batchEditFieldObj, mainFieldMap);
        config.put("batchEditFields", batchEditFieldCfgs);

        // Results travel through the mutated config, not the return value; returning null makes
        // the designer skip this advice when merging and caching contributions.
        return null;
    }

    @Override
    public void replace(NListConfigDto rawConfig) {

    }

    /**
     * Serialising to JSON and parsing back turns whatever element type the list holds into plain
     * Maps; returns null for anything that is not a non-empty List.
     */
    private List<Map<String, Object>> preProcessOperateFieldCfgBeforeSave(Object batchOperateFieldObj) {
        if (Util.isEmpty(batchOperateFieldObj) || !(batchOperateFieldObj instanceof List)) {
            return null;
        }

        List<Map> batchOperateFields = JSON.parseArray(StringUtils.toJSONString(batchOperateFieldObj), Map.class);
        List<Map<String, Object>> batchOperateFieldCfgs = Lists.newArrayListWithCapacity(batchOperateFields.size());
        for (Map batchEditField : batchOperateFields) {
            // Only the seven keys below survive a save, and any other key on the incoming entry is
            // discarded; the second arguments are the fallbacks for a missing value, e.g. width
            // 150, index 0, widthUnit "px", isEditField 1.
            Map<String, Object> batchOperateFieldCfg = Maps.newHashMapWithExpectedSize(6);
            // 字段id
            batchOperateFieldCfg.put("fieldId", Util.null2String(batchEditField.get("fieldId")));
            // 是否选中该字段进行批量编辑
            batchOperateFieldCfg.put("selected", Util.getBooleanValue(Util.null2String(batchEditField.get("selected"))));
            // 批量编辑列宽
            batchOperateFieldCfg.put("width", Util.getIntValue(Util.null2String(batchEditField.get("width")), 150));
            // 子表id
            batchOperateFieldCfg.put("objId", Util.null2String(batchEditField.get("objId")));
            // 主子表编辑/添加字段index
            batchOperateFieldCfg.put("index", Util.getIntValue(Util.null2String(batchEditField.get("index")), 0));
            // 列宽单位
            batchOperateFieldCfg.put("widthUnit", Util.null2String(Util.null2String(batchEditField.get("widthUnit")), "px"));
            // 是否可编辑
            batchOperateFieldCfg.put("isEditField", Util.getIntValue(Util.null2String(batchEditField.get("isEditField")), 1));

            batchOperateFieldCfgs.add(batchOperateFieldCfg);
        }

        return batchOperateFieldCfgs;
    }

    /**
     * Returns a new empty list for an absent or non-list value, so the caller can always store a
     * list.
     */
    private List<Map<String, Object>> fillOperateFieldCfgOnQuery(Object batchOperateFieldObj, Map<Long, Field> mainFieldMap) {
        if (Util.isEmpty(batchOperateFieldObj) || !(batchOperateFieldObj instanceof List)) {
            return new ArrayList<>(1);
        }

        List<Map> batchOperateFields = JSON.parseArray(StringUtils.toJSONString(batchOperateFieldObj), Map.class);
        List<Map<String, Object>> batchOperateFieldCfgs = Lists.newArrayListWithCapacity(batchOperateFields.size());
        for (Map batchOperateField : batchOperateFields) {
            Map<String, Object> batchOperateFieldCfg = Maps.newHashMapWithExpectedSize(20);
            Long fieldId = Util.getLongValue(Util.null2String(batchOperateField.get("fieldId")));
            // Entries whose fieldId is not among the main table's fields are skipped, e.g. a field
            // deleted after the config was saved.
            Field field = mainFieldMap.get(fieldId);
            if (Util.isEmpty(field)) {
                // 该字段已不在主表字段中
                continue;
            }

            // 保留已保存的配置
            batchOperateFieldCfg.putAll(batchOperateField);

            // Field metadata is written after the saved values, so fieldName, nameSpan, fieldType
            // and the other keys below reflect the current field rather than what was saved;
            // fieldName and nameSpan both carry the show name.
            String fieldName = Util.null2String(field.getShowName());
            batchOperateFieldCfg.put("fieldName", fieldName);
            batchOperateFieldCfg.put("nameSpan", fieldName);
            batchOperateFieldCfg.put("otherProperties", field.getOtherProperties());
            batchOperateFieldCfg.put("complexId", field.getComplexId());
            batchOperateFieldCfg.put("fieldType", field.getType());
            batchOperateFieldCfg.put("componentKey", field.getComponentKey());
            batchOperateFieldCfg.put("multiSelect", field.getMultiSelect());

            batchOperateFieldCfgs.add(batchOperateFieldCfg);
        }

        return batchOperateFieldCfgs;
    }
}
