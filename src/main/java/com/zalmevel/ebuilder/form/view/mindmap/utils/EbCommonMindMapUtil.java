/*
 * Rewrites a mind map node's configuration so its field labels appear in the user's language.
 * handleNodeDetailInternationalized takes the dataFilter, dataSort and showFields entries, each
 * JSON text, and passes each to its handler. It then writes the result back into the node map. The
 * handlers parse the JSON, gather field ids, fetch labels in one batch through getI18nFieldValue,
 * and set label keys on each field entry in place, using SystemFieldEnum for system fields. Parse
 * or cast failures return the input text unchanged.
 */
package com.zalmevel.ebuilder.form.view.mindmap.utils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonMindMapUtil {

    private static final Logger log = LoggerFactory.getLogger(EbCommonMindMapUtil.class);

    @Autowired
    private FieldI18nUtils fieldI18nUtils;


    /**
     * 字段的id
     */
    private static final String ID = "id";

    /**
     * 字段的id
     */
    private static final String FIELDID = "fieldId";


    /**
     * 功能描述: 处理节点配置中字段的国际化
     *
     * @param nodeMap 节点配置
     */
    public void handleNodeDetailInternationalized(Map<String, Object> nodeMap , SimpleEmployee user) {
        // 处理过滤字段
        String dataFilter = handleDataFilterInternationalized(StringUtils.toString(nodeMap.get("dataFilter")), user);
        // The key is rewritten even when nothing was translated; on a parse failure the handler
        // hands back the same text.
        nodeMap.put("dataFilter", dataFilter);

        // 处理排序字段
        String dataSort = handleDataSortInternationalized(StringUtils.toString(nodeMap.get("dataSort")), user);

        nodeMap.put("dataSort", dataSort);
        // 处理显示字段
        Object showFieldsValue = nodeMap.get("showFields");
        // A node without showFields ends up with an empty string there. A Map value is serialized
        // to JSON first, so the same string handler covers both forms.
        String showFields = "";
        if (showFieldsValue != null) {
            if (showFieldsValue instanceof Map) {
                showFields = handleShowFieldsInternationalized(JSONObject.toJSONString(nodeMap.get("showFields")), user);
            } else {
                showFields = handleShowFieldsInternationalized(StringUtils.toString(nodeMap.get("showFields")), user);
            }
        }
        nodeMap.put("showFields", showFields);
    }

    /**
     * 功能描述:处理 dataFilter的国际化
     *
     * @param dataFilter 过滤配置的json
     * @return 处理后的json，解析出错时原样返回
     */
    public String handleDataFilterInternationalized(String dataFilter, SimpleEmployee user) {
        try {
            JSONObject daFilterJson = JSONObject.parseObject(dataFilter);
            // A null or empty parse result returns the input as is.
            if (!Util.isNotEmpty(daFilterJson)) {
                return dataFilter;
            }
            // The datas entries are changed inside the parsed object, so re-serializing it carries
            // the new text values.
            List<Map<String, Object>> datas = (List<Map<String, Object>>) daFilterJson.get("datas");
            if (Util.isNotEmpty(datas)) {
                handleFieldInternationalized(datas,user);
            }
            return daFilterJson.toString();
        } catch (ClassCastException | JSONException e) {
            log.error(" handleDataFilterInternationalized exception e: " , e);
        }
        return dataFilter;
    }

    /**
     * 功能描述:处理 dataSort的国际化
     *
     * @param dataSort 排序配置的json
     * @return 处理后的json，解析出错时原样返回
     */
    public String handleDataSortInternationalized(String dataSort , SimpleEmployee user) {
        try {
            // dataSort is a top-level JSON array of entries keyed by fieldId. A JSON object here
            // fails the cast, which is caught, and the input is returned unchanged.
            List<Map<String, Object>> fields = (List<Map<String, Object>>) JSONObject.parse(dataSort);
            if (!Util.isNotEmpty(fields)) {
                return dataSort;
            }

            Map<String, String> fieldIdToLabelValue = getI18nFieldValue(fields, FIELDID , user);

            for (Map<String, Object> data : fields) {
                String fieldId = Util.null2String(data.get(FIELDID));
                boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
                // System fields take their name from SystemFieldEnum and ignore the batch lookup.
                // Other fields are updated only when a label was found, so unknown ids keep their
                // old names.
                if (isSystemField) {
                    String value = SystemFieldEnum.getI18Name(fieldId,user.getEmployeeId(),user.getTenantKey());
                    data.put("fieldName", value);
                    data.put("fieldShowName", value);
                    continue;
                }

                if (fieldIdToLabelValue.containsKey(fieldId)) {
                    data.put("fieldName", fieldIdToLabelValue.get(fieldId));
                    data.put("fieldShowName", fieldIdToLabelValue.get(fieldId));
                }
            }

            return JSONObject.toJSONString(fields);

        } catch (ClassCastException | JSONException e) {
            log.error(" handleDataSortInternationalized exception e: " , e);
        }
        return dataSort;
    }

    /**
     * 功能描述:处理 showFields的国际化
     *
     * @param showFields 显示字段配置的json
     * @return 处理后的json，出错时原样返回
     */
    public String handleShowFieldsInternationalized(String showFields , SimpleEmployee user) {
        try {
            JSONObject dataSortJson = JSONObject.parseObject(showFields);

            if (!Util.isNotEmpty(dataSortJson)) {
                return showFields;
            }

            // showFields is an object whose field and tableField arrays are both translated by id
            // into text.
            List<Map<String, Object>> fields = (List<Map<String, Object>>) dataSortJson.get("field");

            if (Util.isNotEmpty(fields)) {
                handleFieldInternationalized(fields , user);
            }

            List<Map<String, Object>> tableFields = (List<Map<String, Object>>) dataSortJson.get("tableField");
            if (Util.isNotEmpty(tableFields)) {
                handleFieldInternationalized(tableFields,user);
            }

            return dataSortJson.toJSONString();
        } catch (ClassCastException e) {
            log.error(" handleDataSortInternationalized exception e: " , e);
        }
        catch (Exception e) {
            log.error(" handleDataSortInternationalized exception e: " , e);
        }
        return showFields;
    }

    /**
     * 功能描述: 翻译字段
     *
     * @param fields 字段列表，翻译结果写入各字段的text
     */
    public void handleFieldInternationalized(List<Map<String, Object>> fields , SimpleEmployee user) {
        try {
            // Exceptions are logged and swallowed here, so callers still re-serialize whatever
            // entries were already updated in place.
            Map<String, String> fieldIdToLabelValue = getI18nFieldValue(fields, ID , user);

            for (Map<String, Object> field : fields) {
                String fieldId = Util.null2String(field.get(ID));
                boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
                if (isSystemField) {
                    String value = SystemFieldEnum.getI18Name(fieldId,user.getEmployeeId(),user.getTenantKey());
                    field.put("text", value);
                    continue;
                }

                if (fieldIdToLabelValue.containsKey(fieldId)) {
                    field.put("text", fieldIdToLabelValue.get(fieldId));
                }
            }
        } catch (Exception e) {
            log.error(" handleFieldInternationalized exception e: " , e);
        }
    }

    /**
     * 功能描述: 获取国际化数据
     *
     * @param fields
     * @param fieldStr 对应fields的属性名，用来获取字段id
     * @return 字段id到国际化名称的映射
     */
    public Map<String, String> getI18nFieldValue(List<Map<String, Object>> fields, String fieldStr , SimpleEmployee user) {
        // Reads the id under fieldStr from each entry, drops empty ones and parses the rest as
        // Long; for example, ids "101" and "" give [101]. A non-empty, non-numeric id throws
        // NumberFormatException.
        List<Long> fieldIds = fields.stream().map(e -> Util.null2String(e.get(fieldStr))).collect(Collectors.toList())
                .stream().filter(e -> Util.isNotEmpty(e)).map(Long::valueOf).collect(Collectors.toList());

        // One lookup covers all ids; callers then look up each entry by the string form of its id.
        return fieldI18nUtils.getFieldId2LabelValue(fieldIds,user);
    }
}
