/*
 * Rewrites configuration maps so that their old ids for datasets, objects/tables, fields, groups
 * and workflows point at new ids, using lookup maps from EbInstallerContext or from callers.
 * handleDataSet decides for each dataset whether it can be remapped or must be reset. For remote
 * groups it fetches the group's table list once and caches it in the context's groupTables. The
 * filter methods walk condition trees recursively, remapping leaves and rebuilding child lists.
 * Other methods remap single field entries, calculated fields and {objId.fieldId} placeholders in
 * text. All of them edit the passed maps in place.
 */
package com.zalmevel.ebuilder.coms.ei.util;

import com.zalmevel.ebuilder.common.util.RestTemplateUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.context.EbInstallerContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AnalysisUtil {
    private static final Logger logger = LoggerFactory.getLogger(AnalysisUtil.class);
    /**
     * Static so the static methods can read it; it is written by setDownloadUrl when Spring builds
     * the component and stays null before that.
     */
    private static String dataSetListUrl;

    /**
     * Spring calls this setter with the configured list URL; storing it in the static field shares
     * it with every static caller.
     */
    @Value("${weaver.ebuilder.coms.dw-dataset.list-url}")
    public void setDownloadUrl(String downloadUrl) {
        AnalysisUtil.dataSetListUrl = downloadUrl;
    }

    /**
     * 数据集获取方式处理
     *
     * @return 数据集处理是否失败：false:成功，true：失败
     */
    public static Boolean handleDataSet(Map<String, Object> dataset, EbInstallerContext ebInstallerContext) {
        Map<String, Map<Object, Object>> appIdMap = ebInstallerContext.getAppIdMap();
        Map<String, Map<Object, Object>> formIdMap = ebInstallerContext.getFormIdMap();
        // A missing lookup table falls back to an empty map, so lookups just miss instead of
        // failing.
        Map<Object, Object> formObjMap = Optional.ofNullable(formIdMap.get("ebdf_obj")).orElse(new HashMap<>());
        Map<Object, Object> appMap = Optional.ofNullable(appIdMap.get("ebda_app")).orElse(new HashMap<>());
        Map<Object, Object> datasetIdMap = Optional.ofNullable(appIdMap.get("dataset")).orElse(new HashMap<>());
        Map<Object, Object> wfpBaseMap = Optional.ofNullable(formIdMap.get("wfp_base")).orElse(new HashMap<>());
        Map<String, Set<String>> groupTables = ebInstallerContext.getGroupTables();
        String eteamsId = ebInstallerContext.getEteamsId();
        // Only the ETEAMS branch can set this; a true return tells the caller to reset the
        // dataset.
        boolean resetDataSet = false;//数据集置空
        String type = Util.null2String(dataset.get("type")),
            oldGroupId = Util.null2String(dataset.get("groupId")),
            datasetType = Util.null2String(dataset.get("datasetType"));
        // A dataset counts as a form when its type is FORM, or when it is LOGIC and its group is
        // the form service.
        final boolean datasetIsEbForm = "FORM".equalsIgnoreCase(type) || ("LOGIC".equalsIgnoreCase(type) && "weaver-ebuilder-form-service".equals(oldGroupId));
        if ("ETEAMS".equalsIgnoreCase(type)) {
            // For these sources the id is swapped through datasetIdMap; false is returned whether
            // or not a mapping exists, so an unmapped id is kept as is.
            if ("sql".equalsIgnoreCase(oldGroupId) || "sqlNew".equalsIgnoreCase(oldGroupId) || "sql".equalsIgnoreCase(datasetType) || "custom".equalsIgnoreCase(oldGroupId) || "ebuilderForm".equalsIgnoreCase(oldGroupId)) {
                //数据源类型是sql或者新建版sql或者自定义或者低代码表单数据源直接通过id更换即可
                String dateSetId = Util.null2String(dataset.get("id"));
                for (Object key : datasetIdMap.keySet()) {
                    // Keys are compared as strings, so a Long key 123 matches the id "123".
                    String keyStr = Util.null2String(key);
                    if (dateSetId.equals(keyStr)) {
                        dataset.put("id", Util.null2String(datasetIdMap.get(key)));
                        return false;
                    }
                }
                return false;
            }

            String id = Util.null2String(dataset.get("id"));
            // groupTables caches each group's id set on the shared context, so a group that was
            // already fetched is not requested again.
            Set<String> tableIds = groupTables.get(oldGroupId);
            if (tableIds == null) {
                tableIds = new HashSet<>();
                Map<String, Object> map = new HashMap<>();
                map.put("groupId", oldGroupId);
                map.put("name", "");
                String baseUrl = dataSetListUrl + "?ETEAMSID=" + eteamsId;

                // The response is read as {data:{result:[{id:...}]}}, and every id is stored as a
                // string.
                Map<String, Object> resMap = RestTemplateUtil.postForForm(baseUrl, Map.class, map);
                Map<String, Object> data = (Map<String, Object>) resMap.get("data");
                List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("result");
                for (Map<String, Object> filed : list) {
                    tableIds.add(Util.null2String(filed.get("id")));
                }
                groupTables.put(oldGroupId, tableIds);
            }
            // A dataset whose id is not among its group's current tables is marked for reset.
            if (!tableIds.contains(id)) {
                resetDataSet = true;
            }

        } else if (datasetIsEbForm) {
            Long datasetId = Util.getLongValue(dataset.get("id"));
            // An id of -1 marks a dataset table; only its groupId is remapped through appMap, and
            // the dataset is never reset.
            if (datasetId == -1) {
                //数据集表格特殊处理
                if (appMap.containsKey(Util.getLongValue(oldGroupId))) {
                    dataset.put("groupId", Util.null2String(appMap.get(Util.getLongValue(oldGroupId))));
                }
                return false;
            }

            // A form with no new object id cannot be remapped, so the dataset is reset.
            if (!formObjMap.containsKey(datasetId)) {
                //数据集页面设计器form表单类型，否则重置数据源
                return true;
            }

            // For FORM the groupId is an app id and is mapped through appMap; for a LOGIC
            // form-service dataset the group name is kept.
            String groupId = "FORM".equalsIgnoreCase(type) ? Util.null2String(appMap.get(Util.getLongValue(oldGroupId))) : oldGroupId;
            dataset.put("groupId", groupId);
            String newObjId = Util.null2String(formObjMap.get(datasetId));
            dataset.put("id", newObjId);
            Map<String, Object> ebuilderDataConfig = (Map<String, Object>) dataset.get("ebuilderDataConfig");
            if (Util.isNotEmpty(ebuilderDataConfig)) {
                Map<String, Object> dataApproval = (Map<String, Object>) ebuilderDataConfig.get("dataApproval");
                if (Util.isNotEmpty(dataApproval)) {
                    // Each approval workflow id is mapped through wfpBaseMap in place, keeping the
                    // list's order and length; this runs only when both the map and the list are
                    // non-empty.
                    List<String> approvalForm = (List<String>) dataApproval.get("approvalForm");
                    List<String> newApprovalForm = new ArrayList<>();
                    if (Util.isNotEmpty(wfpBaseMap) && Util.isNotEmpty(approvalForm)) {
                        for (String workflowid : approvalForm) {
                            String newWorkflowid = Util.null2String(wfpBaseMap.get(Util.getLongValue(workflowid)));
                            newApprovalForm.add(newWorkflowid);
                        }
                        dataApproval.put("approvalForm", newApprovalForm);
                        ebuilderDataConfig.put("dataApproval", dataApproval);
                        dataset.put("ebuilderDataConfig", ebuilderDataConfig);
                    }
                }
            }
        }
        return resetDataSet;
    }

    /**
     * Returns the filter unchanged; no ids are remapped here.
     */
    public static Map<String, Object> handleFilterTreeOfEteams(Map<String, Object> filter) {
        return filter;
    }

    /**
     * 数据集过滤处理
     *
     * @param filter     树形过滤设置
     * @param objId      模块/表ID
     * @param formFieldMap  模块/表字段MAP
     * @param fieldOptionMap 选择%字段MAP
     * @param fieldOptionIdToName 选择%字段名称转换
     */
    public static Map<String, Object> handleFilterTree(Map<String, Object> filter, String objId, Map<Object, Object> formFieldMap, Map<Object, Object> fieldOptionMap, Map<Object, Object> fieldOptionIdToName) {
        // A node is a leaf when it has no "datas" key and isParent is not "true"; any other node
        // is a group whose children are processed recursively.
        if (filter == null || filter.isEmpty()) {
            return filter;
        } else if (!filter.containsKey("datas") && !"true".equals(Util.null2String(filter.get("isParent")))) {
            // 如果是叶子节点
            Long oldFieldId = Util.getLongValue(filter.get("id"),-1L);
            String name = Util.null2String(filter.get("fieldName"));
            // With the -1L default, a leaf that has no id is left untouched.
            if (oldFieldId != -1) {
                //存在===>该字段设置过滤条件
                filter.put("objId", objId);
                String filterFieldId = Util.null2String(formFieldMap.get(oldFieldId));
                String fieldType = Util.null2String(filter.get("fieldType"));
                if (!StringUtils.isEmpty(filterFieldId)) {
                    filter.put("id", filterFieldId);
                    // With old id 101 mapped to 205, "field_101" becomes "field_205", "101"
                    // becomes "205", and a name that getLongValue turns into -1 is kept. Nothing
                    // changes when the id has no mapping.
                    if (name.startsWith("field_") && name.contains(Util.null2String(oldFieldId))) {
                        filter.put("fieldName", "field_" + filterFieldId);
                    } else if (Util.getLongValue(name) == -1) {
                        filter.put("fieldName", name);
                    } else {
                        filter.put("fieldName", filterFieldId);
                    }

                }
                // 人员字段的自定义条件值清空
                if ("Employee".equals(fieldType)) {
                    Map<String, Object> conditions = Optional.ofNullable((Map<String, Object>) filter.get("conditions"))
                            .orElse(new HashMap<>(1));
                    if ("custom".equals(conditions.get("type"))) {
                        conditions.put("value", new ArrayList<>(1));
                        conditions.put("text", new ArrayList<>(1));
                    }
                }
            }
        } else {
            // Missing children count as an empty list; the children are replaced by what the
            // recursive calls return.
            List<Map<String, Object>> datas = Optional.ofNullable((List<Map<String, Object>>) filter.get("datas"))
                    .orElse(new ArrayList<>(1));
            List<Map<String, Object>> nodeDatas = new ArrayList<>();
            for (Map<String, Object> data : datas) {
                nodeDatas.add(handleFilterTree(data, objId, formFieldMap, fieldOptionMap,fieldOptionIdToName));
            }
            filter.put("datas", nodeDatas);
        }

        return filter;
    }

    /**
     * 数据集过滤处理
     *
     * @param conditions     树形过滤设置
     * @param objIdMap      模块/表ID MAP
     * @param fieldMap      模块/表字段MAP
     * @param pageDatasetIdMap 页面数据集ID MAP
     */
    public static Map<String, Object> handleFilter(Map<String, Object> conditions, Map<Object, Object> objIdMap, Map<Object, Object> fieldMap, Map<Object, Object> pageDatasetIdMap) {
        // Unlike handleFilterTree, a leaf returns null when its datasetValId has no mapping, and
        // the parent then drops it, so unmappable conditions are pruned from the tree.
        if (conditions == null || conditions.isEmpty()) {
            return conditions;
        } else if (!conditions.containsKey("datas") && !"true".equals(Util.null2String(conditions.get("isParent")))) {
            // 如果是叶子节点
            String newDatasetId = "";
            // newDatasetId stays "" when the leaf has no datasetValId, and that "" is later
            // written into compareFormField.
            if (conditions.containsKey("datasetValId")) {
                Long datasetValId = Util.getLongValue(conditions.get("datasetValId"));
                if (!pageDatasetIdMap.containsKey(datasetValId)) {
                    return null;
                }
                newDatasetId = Util.null2String(pageDatasetIdMap.get(datasetValId));
                conditions.put("datasetValId", newDatasetId);
            }

            conditions.remove("formInfo");
            conditions.remove("conditionType");
            Long objId = Util.getLongValue(conditions.get("objId"));
            // An objId with no mapping keeps its old value.
            if (objIdMap.containsKey(objId)) {
                conditions.put("objId", Util.null2String(objIdMap.get(objId)));
            }
            //key:id
            handleFieldMapping(fieldMap, Util.getLongValue(conditions.get("id")), "id", conditions);
            // 如果有自定义字段，则为field_ID
            handleFieldMapping(fieldMap, Util.null2String(conditions.get("fieldName")), "fieldName", conditions);

            Map<String, Object> conditionValue = Optional.ofNullable((Map<String, Object>) conditions.get("conditions"))
                    .orElse(new HashMap<>(1));
            // A formField comparison expects value to hold a compareFormField map. That map gets
            // the leaf's dataset and object ids, and its own id and name are remapped.
            if ("formField".equals(conditionValue.get("type")) && conditionValue.get("value")instanceof Map) {
                Map<String, Object> value = (Map<String, Object>) conditionValue.get("value");
                Map<String, Object> compareFormField = (Map<String, Object>) value.get("compareFormField");
                compareFormField.remove("conditionType");
                compareFormField.remove("formInfo");
                // transfer key:datasetValId
                compareFormField.put("datasetValId", newDatasetId);
                // transfer key:objId
                compareFormField.put("objId", conditions.get("objId"));
                // transfer key:id
                handleFieldMapping(fieldMap, Util.getLongValue(compareFormField.get("id")), "id", compareFormField);
                // transfer key:name
                handleFieldMapping(fieldMap, Util.null2String(compareFormField.get("name")), "name", compareFormField);
            }
        } else {
            List<Map<String, Object>> datas = Optional.ofNullable((List<Map<String, Object>>) conditions.get("datas"))
                    .orElse(new ArrayList<>(1));
            List<Map<String, Object>> nodeDatas = new ArrayList<>();
            for (Map<String, Object> data : datas) {
                // Null results (unmapped datasetValId) and empty results are left out of the
                // rebuilt child list.
                Map<String, Object> item = handleFilter(data, objIdMap, fieldMap, pageDatasetIdMap);
                if (item != null && !item.isEmpty()) {
                    nodeDatas.add(item);
                }
            }
            conditions.put("datas", nodeDatas);
        }

        return conditions;
    }


    // 通用的字段映射处理
    private static void handleFieldMapping(Map<Object,Object> fieldMap, Object originalValue, String targetKey, Map<String,Object> targetMap) {
        // The target is written only when the key is present; otherwise it keeps its old value.
        if (fieldMap.containsKey(originalValue)) {
            String newValue = Util.null2String(fieldMap.get(originalValue));
            targetMap.put(targetKey, newValue);
        }
    }

    /**
     * 其他组件配置中，替换字段id和名称
     *
     * @param field 克隆的字段对象
     * @param objId 新模块/表ID
     * @param idMap fieldID替换MAP
     */
    public static void handleField(Map<String, Object> field, String objId, Map<Object, Object> idMap) {
        // With no formObjMap, content placeholders are not rewritten.
        handleField(field, objId, idMap, null);
    }
    /**
     * 其他组件配置中，替换字段id和名称
     *
     * @param field 克隆的字段对象
     * @param objId 新模块/表ID
     * @param idMap fieldID替换MAP
     * @param formObjMap 替换模块/表ID MAP
     */
    public static void handleField(Map<String, Object> field, String objId, Map<Object, Object> idMap, Map<Object, Object> formObjMap) {
        if (field == null) {
            return;
        }
        // -1L marks a missing id; objId is replaced only when the field already had one.
        Long oldFieldId = Util.getLongValue(field.get("id"), -1L);
        Long oldObjId = Util.getLongValue(field.get("objId"), -1L);
        String name = Util.null2String(field.get("name"));
        if (oldObjId != -1) {
            field.put("objId", objId);
        }
        if (oldFieldId != -1) {
            String fieldId = Util.null2String(idMap.get(oldFieldId));
            if (Util.isNotEmpty(fieldId)) {
                field.put("id", fieldId);
                // Same name rules as in handleFilterTree, but fieldName is set as well, and an
                // empty non-numeric name is not written back.
                if (name.startsWith("field_") && name.contains(Util.null2String(oldFieldId))) {
                    field.put("name", "field_" + fieldId);
                    field.put("fieldName", "field_" + fieldId);
                } else if (Util.getLongValue(name) == -1) {
                    if (Util.isNotEmpty(name)) {
                        field.put("name", name);
                        field.put("fieldName", name);
                    }
                } else {
                    field.put("name", fieldId);
                    field.put("fieldName", fieldId);
                }
            }
        }
        String content = Util.null2String(field.get("content"));
        // The content text is rewritten only when an object map is given and the content is
        // non-empty.
        if (formObjMap != null && !"".equals(content)) {
            content = replacePageDatasetObjIdAndFieldName(content, formObjMap, idMap);
            field.put("content", content);
        }
    }

    public static void handleAllField(Map<String, Object> field, String objId, Map<String, Map<Object, Object>> idMap) {
        if (field == null) {
            return;
        }

        // Unlike handleField, objId is always set, and there is no "field_" prefix handling.
        field.put("objId", objId);
        Long oldId = Util.getLongValue(field.get("id"), -1L);
        String name = Util.null2String(field.get("name"));
        if (oldId != -1) {
            // getNewFieldId returns the old id when no table maps it, so an unmapped id 55 is
            // written back as "55", and a numeric name becomes "55" too.
            String fieldId = Util.null2String(getNewFieldId(idMap, oldId));
            if (Util.isNotEmpty(fieldId)) {
                field.put("id", fieldId);
                if (Util.getLongValue(name) == -1) {
                    field.put("name", name);
                    field.put("fieldName", name);
                } else {
                    field.put("name", fieldId);
                    field.put("fieldName", fieldId);
                }
            }
        }
    }

    /**
     * The tables are searched in the order form_field, panel_field, complex_field; the first hit
     * wins, and the input id is returned when none has it.
     */
    public static Long getNewFieldId(Map<String, Map<Object, Object>> idMap, Long fieldId) {
        Map<Object, Object> fieldMap = idMap.get("form_field");
        if (fieldMap != null && fieldMap.containsKey(fieldId)) {
            return Util.getLongValue(fieldMap.get(fieldId));
        }
        fieldMap = idMap.get("panel_field");
        if (fieldMap != null && fieldMap.containsKey(fieldId)) {
            return Util.getLongValue(fieldMap.get(fieldId));
        }
        fieldMap = idMap.get("complex_field");
        if (fieldMap != null && fieldMap.containsKey(fieldId)) {
            return Util.getLongValue(fieldMap.get(fieldId));
        }
        return fieldId;
    }

    /**
     * 替换content中fieldID为新fieldID
     */
    public static String replacePageDatasetFieldName(String content, Map<Object, Object> fieldMap) {
        if (Util.isEmpty(content)) {
            return "";
        }
        //{objId.fieldId}---数据集字段占位符
        String reg = "\\{((\\w+)\\.(.*?))+\\}";
        Pattern pattern = Pattern.compile(reg);
        // The matcher scans the original string; each replace builds a new string, so later
        // matches are still found in the unmodified text.
        Matcher m = pattern.matcher(content);
        while (m.find()) {
            if (m.groupCount() >= 3) {
                String field = m.group(3);
                Long oldId = Util.getLongValue(field);
                if (oldId != -1 && fieldMap.containsKey(oldId)) {
                    // replace changes every occurrence of the digits anywhere in the content. With
                    // 34 mapped to 78, "{12.34} and 345" becomes "{12.78} and 785".
                    content = content.replace(Util.null2String(oldId), Util.null2String(fieldMap.get(oldId)));
                }
            }
        }
        return content;
    }

    /**
     * 替换content中objID和fieldID为新ID
     */
    public static String replacePageDatasetObjIdAndFieldName(String content, Map<Object, Object> objIdMap, Map<Object, Object> fieldMap) {
        if (Util.isEmpty(content)) {
            return "";
        }
        //{objId.fieldId}---数据集字段占位符
        String reg = "\\{((\\w+)\\.(.*?))+\\}";
        Pattern pattern = Pattern.compile(reg);
        Matcher m = pattern.matcher(content);
        while (m.find()) {
            if (m.groupCount() >= 3) {
                // The object id (group 2) is replaced first and the field id (group 3) second,
                // each across the whole content.
                Long oldObjId = Util.getLongValue(m.group(2));
                if (oldObjId != -1 && objIdMap.containsKey(oldObjId)) {
                    content = content.replace(Util.null2String(oldObjId), Util.null2String(objIdMap.get(oldObjId)));
                }


                Long oldFieldId = Util.getLongValue(m.group(3));
                if (oldFieldId != -1 && fieldMap.containsKey(oldFieldId)) {
                    content = content.replace(Util.null2String(oldFieldId), Util.null2String(fieldMap.get(oldFieldId)));
                }
            }
        }
        return content;
    }


    /**
     * 获取对象的string,数据库字段为clob
     */
    public static String getStringValue(Object obj) {
        // On a CLOB read error the error is logged and "" is returned.
        String strValue = "";
        if (obj instanceof java.sql.Clob) {
            java.sql.Clob rawClob = (java.sql.Clob) obj;
            try {
                strValue = clobToString(rawClob);
            } catch (SQLException throwables) {
                logger.error("error throwables", throwables);
            } catch (IOException e) {
                logger.error("error", e);
            }
        } else {
            strValue = Util.null2String(obj);
        }
        return strValue;
    }

    /**
     * Reads the CLOB's character stream line by line.
     */
    public static String clobToString(Clob clob) throws SQLException, IOException {
        String reString = "";
        Reader is = clob.getCharacterStream();// 得到流
        BufferedReader br = new BufferedReader(is);
        // readLine drops line terminators, so "a\nb" comes back as "ab".
        String s = br.readLine();
        StringBuffer sb = new StringBuffer();
        while (s != null) {// 执行循环将字符串全部取出付值给StringBuffer由StringBuffer转成STRING
            sb.append(s);
            s = br.readLine();
        }
        reString = sb.toString();
        return reString;
    }


    /**
     * 处理计算字段
     */
    public static void handleCalcFields(List<Map<String, Object>> calcFields, Map<Object, Object> objIdMap, Map<Object, Object> fieldIdMap) {
        // A null or empty list is a no-op.
        if (calcFields == null || calcFields.size() == 0) {
            return;
        }

        for (Map<String, Object> calcField : calcFields) {
            calcField.remove("config");
            calcField.remove("formInfo");
            Long objId = Util.getLongValue(calcField.get("objId"));
            // The name is parsed as a long id; mapped objId and name values are stored as the raw
            // map values, not converted to strings.
            Long name = Util.getLongValue(calcField.get("name"));
            if (objIdMap.containsKey(objId)) {
                //替换objId
                calcField.put("objId", objIdMap.get(objId));
            }
            if (fieldIdMap.containsKey(name)) {
                //替换name
                calcField.put("name", fieldIdMap.get(name));
            }
            if (calcField.get("filters") instanceof Map) {
                // The filter is processed with an empty dataset map, so any leaf holding a
                // datasetValId is pruned from its parent. The returned root is ignored because the
                // map is edited in place.
                handleFilter((Map<String, Object>) calcField.get("filters"), objIdMap, fieldIdMap, new HashMap<>(0));
            }
        }
    }
}
