/*
 * Adjusts imported install data in place. The data map goes from table name to rows. Each
 * physical-table form object that is not flagged as third party is checked: if none of its form
 * table fields is marked as a system field, every such field, every form_layout_multiple row and
 * every panel_field row of its form is marked as system. Rows are found through
 * EbCommonEbuilderFormPhysicalTableUtils lookups by object id and form id. Flag values keep their
 * type: an Integer becomes 1, a Boolean becomes true, and values of other types are left
 * unchanged.
 */
package com.zalmevel.ebuilder.form.installer.util;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.installer.EbCommonEbuilderFormPhysicalTableUtils;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ThirdPartyInstallerUtils {
    private static Logger logger = LoggerFactory.getLogger(ThirdPartyInstallerUtils.class);
    
    /**
     * 处理物理表表单的系统字段标识：
     * 1.只处理third_party_flag为空或0的物理表表单
     * 2.如果所有系统字段都为否或者为空，把表单字段、表单布局、面板字段里的系统标识改为是
     * @param dataMap 导入数据，表名到数据行
     * @param taskId 任务id，用于日志
     */
    public void handleSystemField(Map<String, List<Map<String, Object>>> dataMap, Long taskId) {
        //没有ebdf_obj数据则不处理
        if (dataMap == null || !dataMap.containsKey("ebdf_obj")) {
            return;
        }
        //每个表单都需要进行判断
        for (Map<String, Object> objMap : dataMap.get("ebdf_obj")) {
            // An object qualifies when table_type is "physical" and third_party_flag is empty or
            // "0" after Util.null2String; e.g. a flag of "1" skips the object.
            if("physical".equals(Util.null2String(objMap.get("table_type"))) && ("".equals(Util.null2String(objMap.get("third_party_flag"))) || "0".equals(Util.null2String(objMap.get("third_party_flag"))))) {
                //根据objId查询formId
                String objId = Util.null2String(objMap.get("id"));
                // The form is found by object id. Its id then drives the field, table field,
                // layout and panel lookups.
                Map<String, Object> formMap = EbCommonEbuilderFormPhysicalTableUtils.getFormFromDataMap(dataMap, objId);
                String formId = Util.null2String(formMap.get("id"));
                Map<String, Map<String, Object>> formFieldMap = EbCommonEbuilderFormPhysicalTableUtils.getAllFormFieldMapFromDataMap(dataMap,formId);
                List<Map<String, Object>> formTableFields = EbCommonEbuilderFormPhysicalTableUtils.getFormTableFieldFromDataMap(dataMap,formFieldMap.keySet());
                //如果系统字段都为否、空，才能继续执行系统字段相关处理逻辑
                Boolean isAllZero = true;
                // With no table fields, isAllZero stays true, so the layout and panel rows below
                // are still marked.
                if (formTableFields != null && formTableFields.size() > 0) {
                    for (Map<String, Object> map : formTableFields) {
                        String systemField = Util.null2String(map.get("system_field"));
                        // Both "true" and "1" count as set, which covers boolean and numeric
                        // storage; the first match ends the scan.
                        if("true".equals(systemField) || "1".equals(systemField)) {
                            //如果存在为“是”的情况，则把isAllZero标识改为false
                            isAllZero = false;
                            break;
                        }
                    }
                    logger.info("第三方应用相关处理,taskId:"+taskId+",isAllZero:"+isAllZero);
                    if(isAllZero) {
                        //把表单字段里的系统字段标识由否改为是
                        for (Map<String, Object> map : formTableFields) {
                            if (map.containsKey("system_field")) {
                                // Only Integer and Boolean values are rewritten; e.g. a String "0"
                                // stays as it is.
                                if (map.get("system_field") instanceof Integer) {
                                    map.put("system_field", 1);
                                } else if (map.get("system_field") instanceof Boolean) {
                                    map.put("system_field", true);
                                }
                            }
                        }
                    }
                }
                // This block sits outside the field check, so it also runs when no table fields
                // were found.
                if(isAllZero) {
                    // form_layout_multiple rows whose form_id matches get is_sys set, and
                    // panel_field rows get system_field set, with the same type rule as the
                    // fields.
                    List<Map<String, Object>> formLayoutMultiples = EbCommonEbuilderFormPhysicalTableUtils.getTableNameDataMaps(dataMap,formId,"form_layout_multiple", "form_id");
                    if (formLayoutMultiples != null && formLayoutMultiples.size() > 0) {
                        for (Map<String, Object> map : formLayoutMultiples) {
                            if(map.containsKey("is_sys")) {
                                if (map.get("is_sys") instanceof Integer) {
                                    map.put("is_sys", 1);
                                } else if (map.get("is_sys") instanceof Boolean) {
                                    map.put("is_sys", true);
                                }
                            }
                        }
                    }
                    List<Map<String, Object>> panelFields = EbCommonEbuilderFormPhysicalTableUtils.getTableNameDataMaps(dataMap,formId,"panel_field", "form_id");
                    if (panelFields != null && panelFields.size() > 0) {
                        for (Map<String, Object> map : panelFields) {
                            if(map.containsKey("system_field")) {
                                if (map.get("system_field") instanceof Integer) {
                                    map.put("system_field", 1);
                                } else if (map.get("system_field") instanceof Boolean) {
                                    map.put("system_field", true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
