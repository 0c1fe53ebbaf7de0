/*
 * Rewrites installer data and config for the "archives" import type in three hooks, each on its
 * own context; every hook returns at once for any other ietype. resetConfig drops the
 * app_id=$appid$ clause from the foreign keys of two export configs. handleArchivesBusiness stamps
 * third-party values on rows, gives each copied form a new name and table from GetNewItemUtil, and
 * records old-to-new table names in the context's dynamic table map. getObjIdMapping stores the
 * ebdf_obj id map inside the nested config string, which handleArchivesBusiness later parses in
 * the same two-level shape.
 */
package com.zalmevel.ebuilder.form.archivescopy.handle;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPrePrimaryKeyInstallerServiceContext;
import com.zalmevel.ebuilder.form.archivescopy.util.GetNewItemUtil;
import com.zalmevel.ebuilder.form.common.entity.copyform.ArchiveCopyItem;
import com.zalmevel.ebuilder.form.common.entity.copyform.ArchivesConfig;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyTableEnum;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @ClassName: ArchivesCopyHandle4Installer
 * @Description: 处理安装器相关的逻辑
 **/
@Component
public class ArchivesCopyHandle4Installer {
    private static final Logger log = LoggerFactory.getLogger(ArchivesCopyHandle4Installer.class);
    @Autowired
    private GetNewItemUtil getNewItemUtil;

    /**
     * Works in place on the context's row maps: nothing is returned, and every change is visible
     * to whoever reads dataMap afterwards.
     */
    public void handleArchivesBusiness(EbPrePrimaryKeyInstallerServiceContext primaryKeyInsallerServiceContext){
        if (!"archives".equals(primaryKeyInsallerServiceContext.getIetype())) {
            return;
        }
        String tenantKey = primaryKeyInsallerServiceContext.getTenantKey();

        Map<String, List<Map<String, Object>>> dataMap = primaryKeyInsallerServiceContext.getDataMap();


        log.info("archivescopy:installer:dataMap{}",JSONObject.toJSONString(dataMap));

        // 根据枚举，给所有数据写入第三方数据
        ThirdPartyTableEnum[] thirdPartyTableEnums = ThirdPartyTableEnum.values();
        // For each enum constant, every row of the table named after it gets the constant's column
        // set to its third-party value; a missing or empty table is skipped.
        for (ThirdPartyTableEnum thirdPartyTableEnum : thirdPartyTableEnums) {
            List<Map<String, Object>> list = dataMap.get(thirdPartyTableEnum.name());
            if (Util.isEmpty(list)) {
                continue;
            }
            for (Map<String, Object> map : list) {
                map.put(thirdPartyTableEnum.getColumn(),thirdPartyTableEnum.getThridPartyValue());
            }
        }
        List<Map<String, Object>> ebdfObjMap = dataMap.get("ebdf_obj");
        List<Map<String, Object>> formMap = dataMap.get("form");
        List<Map<String, Object>> formTableMap = dataMap.get("form_table");
        List<Map<String, Object>> ebdfList = dataMap.get("ebdf_list");
        List<Map<String, Object>> formLayoutMultiple = dataMap.get("form_layout_multiple");


        // 获取传过来的config
        String contentConfigStr = Util.null2String(primaryKeyInsallerServiceContext.getConfig());
        // The config is encoded twice: the outer JSON holds a "config" field whose value is itself
        // a JSON string, and that string is parsed again into ArchivesConfig.
        String configStr = Util.null2String(JSONObject.parseObject(contentConfigStr).get("config"));
        ArchivesConfig config = JSONObject.parseObject(configStr).toJavaObject(ArchivesConfig.class);
        log.info("archivescopy:installer:config:{}",primaryKeyInsallerServiceContext.getConfig());
        log.info("archivescopy:installer:ArchivesConfig:{}",config);

        // 调整表名
        Map dynamicTableMap = Optional.ofNullable(primaryKeyInsallerServiceContext.getDynamicTableMap()).orElse(new HashMap<>());
        // Writing the map back means a freshly created map is the one the context holds, so the
        // table renames added below are not lost.
        primaryKeyInsallerServiceContext.setDynamicTableMap(dynamicTableMap);

        List<ArchiveCopyItem> forms = config.getForms();
        // For each form to copy, the ebdf_obj rows are scanned and only the first row with a
        // matching id is rewritten, because of the break at the end of the match.
        for (ArchiveCopyItem form : forms) {
            for (Map<String,Object> objItem : ebdfObjMap) {
                // The id goes through a string so Long, Integer or String values compare alike: an
                // Integer 12 becomes "12" and then 12L, which equals a Long objId of 12, whereas
                // Long.equals(Integer) is false.
                Long rawObjId=Util.getLongValue(Util.null2String(objItem.get("id")));
                String rawObjName = Util.null2String(objItem.get("obj_name"));

                if (rawObjId.equals(form.getObjId())) {
                    // create newForm item
                    ArchiveCopyItem newItem = getNewItemUtil.createNewItem(form, tenantKey);
                    String newShowName= newItem.getShowName();
                    String newTableName= newItem.getNewTableName();

                    // The show, matter and object name columns all receive the same new show name.
                    objItem.put("show_name",newShowName);
                    objItem.put("matter_name",newShowName);
                    objItem.put("obj_name",newShowName);
                    objItem.put("table_name",newTableName);

                    log.info("archivescopy:installer:form:{} newForm:{}",form, newItem);

                    // The form id links this object to its rows in form_table, form and
                    // form_layout_multiple.
                    Long formId = Util.getLongValue(objItem.get("form_id"));

                    //修改表名
                    if (Util.isNotEmpty(formTableMap)) {
                        for (Map<String, Object> formtable : formTableMap) {
                            log.info("formtable_form_id class:{},formid class{}",formtable.get("form_id").getClass().toString(),formId.getClass().toString());
                            // Only the first form_table row for this form is renamed.
                            if (Util.getLongValue(formtable.get("form_id")).equals(formId)) {

                                log.info("archivescopy:installer:form_table:table_name:{},newTableName:{}",formtable.get("table_name"),newTableName);
                                // Keyed by the old table name, so later stages can map the
                                // exported name to the new one.
                                dynamicTableMap.put(formtable.get("table_name"),newTableName);
                                formtable.put("table_name", newTableName);
                                break;
                            }
                        }
                    }
                    //修改表单名称
                    if (Util.isNotEmpty(formMap)) {
                        for (Map<String, Object> formItem : formMap) {
                            if (Util.getLongValue(formItem.get("id")).equals(formId)) {
                                formItem.put("name", newShowName);
                                break;
                            }
                        }
                    }
                    // 替换列表名称中的相关内容
                    if (Util.isNotEmpty(ebdfList)) {
                        for (Map<String, Object> ebdfItem : ebdfList) {
                            // List rows are matched by object id, while the layout rows below are
                            // matched by form id.
                            if (rawObjId.equals(Util.getLongValue(ebdfItem.get("obj_id")))) {
                                String name = Util.null2String(ebdfItem.get("name"));
                                // String.replace swaps every occurrence of the old object name:
                                // with old name "Orders" and new "Orders copy", "Orders list"
                                // becomes "Orders copy list".
                                ebdfItem.put("name",name.replace(rawObjName,newShowName));
                            }
                        }
                    }
                    // 改表单多维标题
                    if (Util.isNotEmpty(formLayoutMultiple)) {
                        for (Map<String, Object> formLayoutItem : formLayoutMultiple) {
                            if (formId.equals(Util.getLongValue(formLayoutItem.get("form_id")))) {
                                String name = Util.null2String(formLayoutItem.get("name"));
                                formLayoutItem.put("name",name.replace(rawObjName,newShowName));
                            }
                        }
                    }


                    // Stops scanning ebdf_obj for this form once its row has been handled.
                    break;
                }


            }

        }
    }

    /**
     * 获取导出时候对应的表单id和导入时候新生成的表单id的mapping
     */
    public void getObjIdMapping(EbPreMainInstallerServiceContext ebPreMainInstallerServiceContext){
        // Reads the ebdf_obj entry of the context's id map, which maps exported ids to the ids
        // created on import.
        if (!"archives".equals(ebPreMainInstallerServiceContext.getIetype())) {
            return;
        }
        Map<String, Map<Object, Object>> idMap = ebPreMainInstallerServiceContext.getIdMap();
        Map<Object, Object> ebdfObj = idMap.get("ebdf_obj");
        log.info("archivescopy:installer:obj idmap:{}",ebdfObj);
        // 把这个idMap作为参数传递到ei集成需要的config里面
        JSONObject configJson = JSONObject.parseObject(ebPreMainInstallerServiceContext.getConfig());
        String copyConfigStr = Util.null2String(configJson.get("config"));
        log.info("archivescopy:installer:copyConfigStr:{}",copyConfigStr);
        JSONObject copyConfigJson = JSONObject.parseObject(copyConfigStr);
        // The map goes into the inner config, and that config is serialized back to a string, so
        // the two-level shape that handleArchivesBusiness parses is kept.
        copyConfigJson.put("ebdfObjIdMap",ebdfObj);
        configJson.put("config",copyConfigJson.toJSONString());
        log.info("archivescopy:installer:configJson:{}",configJson.toJSONString());

        // configJson is a parsed copy, so the context only sees the change once the string is
        // written back.
        ebPreMainInstallerServiceContext.setConfig(configJson.toJSONString());

    }

    /**
     * 把原有的单独的作为外键的appid去除
     */
    public void resetConfig(EbPreInstallerServiceContext ebPreInstallerContext){
        // Only foreign keys of the ebdf_obj and ebdf_button_esb export configs are changed.
        if (!"archives".equals(ebPreInstallerContext.getIetype())) {
            return;
        }


        List<ExportConfig> exportConfigs = ebPreInstallerContext.getExportConfigs();
        log.info("resetConfig in ");
        for (ExportConfig exportConfig : exportConfigs) {
            if (!"ebdf_obj".equals(exportConfig.getEId()) && !"ebdf_button_esb".equals(exportConfig.getEId())) {
                continue;
            }
            String foreginKey = exportConfig.getForeignKey();
            // Splits on ';', drops clauses equal to app_id=$appid$ exactly, and rejoins them. For
            // example, "a=1;app_id=$appid$;b=2" becomes "a=1;b=2". A clause with extra spaces
            // would not match and is kept.
            String newForeginKey = Arrays.stream(foreginKey.split(";"))
                    .filter(s -> !s.equals("app_id=$appid$"))
                    .collect(Collectors.joining(";"));
            log.info("newForeginKey:{},eid:{}",newForeginKey,exportConfig.getEId());
            exportConfig.setForeignKey(newForeginKey);
        }
    }
}
