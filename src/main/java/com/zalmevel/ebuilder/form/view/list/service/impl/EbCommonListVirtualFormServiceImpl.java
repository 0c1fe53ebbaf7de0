/*
 * Builds the field lists for a virtual form that joins two objects and returns them under the keys
 * obj1 and obj2. Database fields are loaded only for the joinField type. They are normalised, then
 * multi-select and encrypted fields are dropped, and the rest are split by the object that owns
 * them. Each list then gets fixed system entries whose fieldIds are small constants, with 100
 * added on the second object's side, so the two lists never share a fixed id.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldStaticUtils;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListVirtualFormService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ebuilderform_EbCommonListVirtualFormServiceImpl")
public class EbCommonListVirtualFormServiceImpl implements EbCommonListVirtualFormService {
    /**
     * Supplies the raw field rows for a comma-separated string of object ids.
     */
    @Autowired
    private EbCommonListDao ebCommonlistDao;
    /**
     * Used only to learn which of the loaded field ids are encrypted, so those fields can be
     * removed.
     */
    @Autowired
    private EbdfEncryptHelper encryptHelper;

    /**
     * Returns a new list that is empty when the DAO yields null or no rows; each row kept is the
     * same map, updated in place.
     */
    private List<Map<String, Object>> getMainFieldsByObjIdForVirtual(String objIds, String tenantKey) {
        List<Map<String, Object>> allFields = ebCommonlistDao.getMainFieldsByObjIdForVirtualNew(objIds, tenantKey);
        // Case-insensitive maps let the later get and put calls on objId and fieldId match
        // whatever column casing the database returned.
        allFields = EbuilderDBUtil.getCaseInsensitiveMapList(allFields);
        List<Map<String, Object>> result = new ArrayList<>();
        if (allFields != null && allFields.size() > 0) {
            for (Map<String, Object> field : allFields) {
                String objId = StringUtils.toString(field.get("objId"));
                // objId is stored back as a string so the later comparison with
                // StringUtils.toString(objId1) compares string to string.
                field.put("objId", objId);
                field.put("fieldId", Util.null2String(MapUtil.getObjectIgnoreCase(field, "fieldId")));
                String componentKey = Util.null2String(MapUtil.getObjectIgnoreCase(field, "componentKey"));
                // fieldType comes from componentKey, not from the row, and the same type also
                // feeds the multi-select check below.
                String type = ComponentKeyAndDesc.getType(componentKey);
                field.put("fieldType", type);
                //多选字段不能生成虚拟表单
                Boolean multiSelect = FieldStaticUtils.getEbdfMultiSelect(componentKey, type, Util.getBooleanValue(Util.null2String(field.get("single"))));
                // The row's single column, read as a boolean, is weighed together with
                // componentKey and type; a field judged multi-select never reaches the result.
                if (multiSelect) {
                    continue;
                }
                result.add(field);
            }
        }
        return result;
    }

    @Override
    public Map<String, Object> getVirtualFormMainFieldsByObjId(Long objId1, Long objId2, String type, SimpleEmployee user) {
        // Delegates with thirdPartyFlag set to 1.
        return getVirtualFormMainFieldsByObjId(objId1, objId2, type, user, 1);
    }

    @Override
    public Map<String, Object> getVirtualFormMainFieldsByObjId(Long objId1, Long objId2, String type, SimpleEmployee user, Integer thirdPartyFlag) {
        Map<String, Object> resultMap = new HashMap<>();
        List<Map<String, Object>> resultList1 = new ArrayList<>();
        List<Map<String, Object>> resultList2 = new ArrayList<>();
        List<Map<String, Object>> allFields = new ArrayList<>();
        //1.直接去获取表单或明细的字段
        if("joinField".equals(type)){
            // Both ids reach the DAO in one comma-joined string, e.g. 10 and 20 give "10,20"; user
            // must be non-null because its tenant key is read here.
            allFields = getMainFieldsByObjIdForVirtual(objId1 + "," + objId2, user.getTenantKey());

        }
        //2.去除加密字段
        if(Util.isNotEmpty(allFields)){
            // All field ids are collected first, so the encryption lookup is a single call for the
            // whole list.
            List<Long> allFieldIds = allFields.stream().map(n -> Util.getLongValue(Util.null2String(n.get("fieldId")))).collect(Collectors.toList());
            List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), allFieldIds);
            if(Util.isNotEmpty(encryptFieldIds)){
                // The list is filtered only when at least one id came back as encrypted; otherwise
                // it is kept as is.
                allFields = allFields.stream().filter(n -> !encryptFieldIds.contains(Util.getLongValue(Util.null2String(n.get("fieldId"))))).collect(Collectors.toList());
            }
        }
        //3.构造
        for (Map<String, Object> map : allFields) {
            String fieldObjId = StringUtils.toString(map.get("objId"));
            // Long.equals compares values; when both ids match, every field map is added to both
            // lists, so the two lists share the same map instances.
            if (objId1.equals(objId2)) {
                resultList1.add(map);
                resultList2.add(map);
            } else {
                //是对象1的字段
                if (fieldObjId.equals(StringUtils.toString(objId1))) {
                    resultList1.add(map);
                }
                //不是对象1的字段，是对象2
                else {
                    // Any field whose objId is not objId1 lands in obj2, including a field that
                    // belongs to neither id.
                    resultList2.add(map);
                }
            }
        }
        // Creator and last updater are added whatever the type is; obj1 uses ids 2 and 6, and obj2
        // uses 102 and 106.
        resultList1.add(MapUtil.constructMap("fieldId", "2", "objId", StringUtils.toString(objId1), "fieldName", SystemEnv.getHtmlLabelName(189982L, "创建者"), "fieldType", "employee",
                "componentKey",""));
        resultList1.add(MapUtil.constructMap("fieldId", "6", "objId", StringUtils.toString(objId1), "fieldName", SystemEnv.getHtmlLabelName(190246L, "最后更新人"), "fieldType", "employee",
                "componentKey",""));

        resultList2.add(MapUtil.constructMap("fieldId", "102", "objId", StringUtils.toString(objId2), "fieldName", SystemEnv.getHtmlLabelName(189982L, "创建者"), "fieldType", "employee",
                "componentKey",""));
        resultList2.add(MapUtil.constructMap("fieldId", "106", "objId", StringUtils.toString(objId2), "fieldName", SystemEnv.getHtmlLabelName(190246L, "最后更新人"), "fieldType", "employee",
                "componentKey",""));

        //列表中单独引入提供虚拟表单默认字段数据
        //单独的流程字段引入，则不需要将固定的数据ID和标题放入列表中
        if (!"flowField".equals(type)) {
            //数据ID
            resultList1.add(MapUtil.constructMap("fieldId", "5", "objId", StringUtils.toString(objId1), "fieldName", SystemEnv.getHtmlLabelName(189923L, "数据") + "ID", "fieldType", "string",
                    "componentKey",""));
            //标题
            resultList1.add(MapUtil.constructMap("fieldId", "1", "objId", StringUtils.toString(objId1), "fieldName", SystemEnv.getHtmlLabelName(189990L, "标题"), "fieldType", "string",
                    "componentKey",""));

            // For any type but flowField, obj1 also receives data ID 5, title 1, create time 3,
            // last update time 4 and data status 8, giving seven fixed entries in all; with
            // flowField it keeps only the two employee entries.
            resultList1.add(MapUtil.constructMap("fieldId", "3", "objId", StringUtils.toString(objId1), "fieldName", SystemEnv.getHtmlLabelName(189986L, "创建时间"), "fieldType", "date",
                    "componentKey",""));
            resultList1.add(MapUtil.constructMap("fieldId", "4", "objId", StringUtils.toString(objId1), "fieldName", SystemEnv.getHtmlLabelName(190249L, "最后更新时间"), "fieldType", "date",
                    "componentKey",""));
            resultList1.add(MapUtil.constructMap("fieldId", "8", "objId", StringUtils.toString(objId1), "fieldName", SystemEnv.getHtmlLabelName(189992L, "数据状态"), "fieldType", "select",
                    "componentKey",""));

            // obj2 repeats the same five entries with ids 105, 101, 103, 104 and 108, each
            // carrying objId2.
            resultList2.add(MapUtil.constructMap("fieldId", "105", "objId", StringUtils.toString(objId2), "fieldName", SystemEnv.getHtmlLabelName(189923L, "数据") + "ID", "fieldType", "string",
                    "componentKey",""));
            resultList2.add(MapUtil.constructMap("fieldId", "101", "objId", StringUtils.toString(objId2), "fieldName", SystemEnv.getHtmlLabelName(189990L, "标题"), "fieldType", "string",
                    "componentKey",""));

            resultList2.add(MapUtil.constructMap("fieldId", "103", "objId", StringUtils.toString(objId2), "fieldName", SystemEnv.getHtmlLabelName(189986L, "创建时间"), "fieldType", "date",
                    "componentKey",""));

            resultList2.add(MapUtil.constructMap("fieldId", "104", "objId", StringUtils.toString(objId2), "fieldName", SystemEnv.getHtmlLabelName(190249L, "最后更新时间"), "fieldType", "date",
                    "componentKey",""));

            resultList2.add(MapUtil.constructMap("fieldId", "108", "objId", StringUtils.toString(objId2), "fieldName", SystemEnv.getHtmlLabelName(189992L, "数据状态"), "fieldType", "select",
                    "componentKey",""));
        }

        // Fixed entries always follow the object's own fields in each list.
        resultMap.put("obj1", resultList1);
        resultMap.put("obj2", resultList2);

        return resultMap;
    }
}
