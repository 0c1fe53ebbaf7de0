/*
 * Rewrites identifiers inside already-imported design data so that menus, quick navigation,
 * extended pages and component configuration point at the ids the import created instead of the
 * exported ones. convertConfig is the entry point. It receives maps keyed by table name, each
 * going from an old id to a new id. It first relinks extended pages, then re-saves page layouts
 * and layout components, remaps menus and navigation, and finally strips the master flag from
 * global components. Every query and update is built as a SQL string, Base64-encoded and sent
 * through DataSetService to a logical source named by a service constant. Quoting is chosen per
 * database from DatabaseUtil.getDatabaseId. handleFilterTree is a separate public helper that
 * remaps field and option ids in a filter tree.
 */
package com.zalmevel.ebuilder.common.installer.service.impl;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.common.installer.dao.InstallerLayoutComponentDao;
import com.zalmevel.ebuilder.common.installer.dao.QueryImportDatasMapper;
import com.zalmevel.ebuilder.common.installer.service.DesignerConvertService;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.common.installer.utils.Util;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 导入之后刷新菜单、导航、组件等配置中的ID。
 *
 */
@Deprecated
@Service("designerConvertAfterPost")
public class DesignerConvertAfterPost implements DesignerConvertService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DesignerConvertAfterPost.class);
    /**
     * Logical source name for the designer tables (layouts, components, master components,
     * extended pages), passed to DataSetService to route each statement.
     */
    private static final String designerServiceName = "weaver-ebuilder-designer-service";
    /**
     * Logical source name for the app tables, used for every menu and navigation read and write.
     */
    private static final String appServiceName = "weaver-ebuilder-app-service";
    @Value("${weaver.ebuilder.app.dataset-list-url}")
    private String dataSetListUrl;

    @Value("${weaver.installer.app}")
    private String ebuilderApp;

    @Value("${weaver.installer.page}")
    private String ebuilderPage;

    @Value("${weaver.installer.designer}")
    private String ebuilderDesigner;

    @Value("${spring.application.name}")
    private String applicationModuleName;

    @Autowired
    private InstallerLayoutComponentDao installerLayoutComponentDao;

    @Autowired
    private QueryImportDatasMapper queryImportDatasMapper;

    /**
     * querySql and executeSql send every statement through this service, so it is the only way
     * this class reaches the database.
     */
    @Autowired
    private DataSetService dataSetService;

    @Override
    public void convertAppIcon(Map<String,Object> app, Map<Object, Object> fileIdMap) {
        // 不做处理
    }

    /**
     * Each inner map goes from an exported id to the id the import wrote, and its values are the
     * new row ids queried here. Each step reads rows by those new ids, so the import must have
     * inserted them before this call. The steps run in a fixed order.
     */
    @Override
    public void convertConfig(Map<String, Map<Object, Object>> designerMap, Map<String, Map<Object, Object>> formMap, Map<String, Map<Object, Object>> reportMap, String eteamsId, String tenantKey,Map imgIdMap) {
        // 刷新扩展页面关联的页面ID
        convertFormViewConfig(formMap, designerMap, tenantKey);

        // params is handed to convertMasterConfig for each global component; groupTables starts
        // empty.
        Map<String, Object> params = new HashMap<>();
        Map<String, Set<String>> groupTables = new HashMap<>();
        params.put("formIdMap", formMap);
        params.put("appIdMap", designerMap);
        params.put("reportIdMap", reportMap);
        params.put("eteamsId", eteamsId);
        params.put("groupTables",groupTables);
        params.put("fileIdMap",imgIdMap);

        // A table absent from the maps yields an empty map, so the later size checks and lookups
        // see no entries instead of null.
        Map<Object, Object> formObjMap =  Optional.ofNullable(formMap.get("ebdf_obj")).orElse(new HashMap<>());
        Map<Object, Object> formFieldMap =  Optional.ofNullable(formMap.get("ebdf_field")).orElse(new HashMap<>());
        Map<Object, Object> componentIdMap =  Optional.ofNullable(designerMap.get("ebdd_layout_component")).orElse(new HashMap<>());
        Map<Object, Object> pageLayoutIdMap =  Optional.ofNullable(designerMap.get("ebdd_page_layout")).orElse(new HashMap<>());
        Map<Object, Object> masterIdMap =  Optional.ofNullable(designerMap.get("ebdd_master_component")).orElse(new HashMap<>());
        Map<Object, Object> appIdMap =  Optional.ofNullable(designerMap.get("ebda_app")).orElse(new HashMap<>());
        Map<Object, Object> appMenuMap =  Optional.ofNullable(designerMap.get("ebda_app_menu")).orElse(new HashMap<>());
        Map<Object, Object> appNavigationMap =  Optional.ofNullable(designerMap.get("ebda_app_navigation")).orElse(new HashMap<>());
        Map<Object, Object> pageMap = Optional.ofNullable(designerMap.get("ebdp_page")).orElse(new HashMap<>());
        Map<Object, Object> reportIdMap =  Optional.ofNullable(reportMap.get("edc_report_dev")).orElse(new HashMap<>());
        Map<Object, Object> formListMap =  Optional.ofNullable(formMap.get("ebdf_list")).orElse(new HashMap<>());
        // Read once and reused by the layout, component and master updates to choose Oracle CLOB
        // literals over plain quoted strings.
        String databaseId = DatabaseUtil.getDatabaseId();
        // 更新布局中的配置
        if(pageLayoutIdMap != null && pageLayoutIdMap.values().size() > 0){
            // New layout ids become a numeric IN list. The loop writes each row's config back as
            // it was read, so this step only rewrites it through the database-specific literal
            // form built in findUpdatePageLayoutSql.
            List<Long> layoutIds = pageLayoutIdMap.values().stream().map(item -> Util.getLongValue(item)).collect(Collectors.toList());
            String sql = findListLayoutByIdsSql(layoutIds);
            List<Map<String, Object>> layouts = querySql(sql, designerServiceName);
            for(Map<String, Object> layout: layouts){
                Long layoutId = Util.getLongValue(layout.get("id"));
                String config = Util.null2String(layout.get("config"));
                sql = findUpdatePageLayoutSql(layoutId, config, databaseId);
                executeSql(sql, designerServiceName);
            }
        }
        // 更新组件中的配置
        if(componentIdMap != null && componentIdMap.values().size() > 0){
            // findConfigByComIdsSql compares component ids as quoted strings, which is why they
            // are turned into strings here.
            List<String> componentIds = componentIdMap.values().stream().map(item -> String.valueOf(item)).collect(Collectors.toList());
            String sql = findConfigByComIdsSql(componentIds);
            List<Map<String, Object>> components = querySql(sql, designerServiceName);
            for(Map<String, Object> component: components) {
                String configValue = "";
                // If ImportUtils cannot turn a config into a string, the error is logged, that
                // component is skipped and the loop goes on.
                try{
                    configValue = ImportUtils.getStringValue(component.get("config"));
                } catch (Exception e) {
                    LOGGER.error(e.getMessage(),e);
                    continue;
                }
                String id = Util.null2String(component.get("id"));
                if(Util.isNotEmpty(configValue)){
                    try {
                        // Parsing and re-serializing with DisableCircularReferenceDetect writes
                        // repeated sub-objects out in full rather than as fastjson $ref
                        // references. The result then passes through ImportUtils.parseString
                        // before the update.
                        Map<String, Object> configMap = JSON.parseObject(configValue, Map.class);
                        String type = Util.null2String(configMap.get("type"));
                        configValue = JSON.toJSONString(configMap, SerializerFeature.DisableCircularReferenceDetect);
                        configValue = ImportUtils.parseString(configValue);
                        sql = findUpdateCompConfigSql(id, configValue, databaseId);
                        executeSql(sql, designerServiceName);
                    } catch (Exception e) {
                        // Parse or update failures are caught per component, so one bad config
                        // does not stop the remaining ones.
                        LOGGER.error("Exception", e);
                    }
                }
            }
        }
        // 更新应用菜单
        convertMenu(appMenuMap, appIdMap, formListMap, pageMap, reportIdMap, formFieldMap, formObjMap);
        // 更新快捷导航
        convertNavigation(appNavigationMap, formListMap, pageMap, reportIdMap, formObjMap);
        // 更新全局组件中的配置
        if(masterIdMap != null && masterIdMap.values().size() > 0) {
            // The PC and mobile configs of each master row are both run through
            // convertMasterConfig and written back in a single update.
            List<Long> masterIds = masterIdMap.values().stream().map(item -> Util.getLongValue(item)).collect(Collectors.toList());
            String sql = findConfigByMasterIdsSql(masterIds);
            List<Map<String, Object>> masters = querySql(sql, designerServiceName);
            for(Map<String, Object> master: masters) {
                Long id = Util.getLongValue(master.get("id"));
                // 删除master属性识别为全局组件的主要属性
                String configPC = convertMasterConfig(Util.null2String(master.get("config_pc")), params);
                String configMobile = convertMasterConfig(Util.null2String(master.get("config_mobile")), params);
                // convertMasterConfig returns null for an empty config; findUpdateMasterSql turns
                // that null into an empty string.
                sql = findUpdateMasterSql(id, configPC, configMobile, databaseId);
                executeSql(sql, designerServiceName);
            }
        }
    }

    /**
     * Parses config as a JSON list of component maps, removes the master key from each in place,
     * and serializes the list again without $ref references. Each element must carry a config map.
     * Empty input returns null. Example: [{"master":true,"config":{"type":"x"}}] becomes
     * [{"config":{"type":"x"}}].
     */
    private String convertMasterConfig(String config, Map<String, Object> params){
        if(Util.isNotEmpty(config)){
            List<Map> components = JSONUtil.parseToList(config, Map.class);
            for(Map component : components){
                // 删除master属性识别为全局组件的主要属性
                component.remove("master");
                Map<String, Object> configMap = (Map<String, Object>)component.get("config");
                String type = Util.null2String(configMap.get("type"));
            }
            return JSON.toJSONString(components, SerializerFeature.DisableCircularReferenceDetect);
        }
        return null;
    }

    /**
     * Relinks extended pages to the form view pages created by the import, and relinks menus that
     * still point at the old page ids. Any exception in this method is caught and logged, so
     * convertConfig goes on to the layout step either way.
     */
    private void convertFormViewConfig(Map<String, Map<Object, Object>> formMap, Map<String, Map<Object, Object>> designerMap, String tenantKey) {
        try {
            LOGGER.error("convertFormViewConfig goto ebdf_view_designer==tentantKey:{}", tenantKey);
            //扩展页面ID映射表【ebdd_page_extended】
            Map<Object,Object> designerPageExtendedMap = Optional.ofNullable(designerMap.get("ebdd_page_extended")).orElse(new HashMap<>());
            //页面ID映射表【ebdf_view_designer_page】
            Map<Object,Object> formViewDesignerPageMap = Optional.ofNullable(formMap.get("ebdf_view_designer_page")).orElse(new HashMap<>());
            // Both maps are needed. The first supplies the extended-page rows to fix, and the
            // second supplies the old-to-new page ids. With either one empty, nothing can be
            // remapped.
            if (CollectionUtils.isEmpty(designerPageExtendedMap) || CollectionUtils.isEmpty(formViewDesignerPageMap)){
                return;
            }

            List<String> pageExtendedIdList = designerPageExtendedMap.values().stream().map(item -> String.valueOf(item)).collect(Collectors.toList());
            String pageExtendedsSqlStr = findPageExtendedByPageIdsSql(tenantKey, pageExtendedIdList);
            // A null result from querySql is treated as no rows.
            List<Map<String, Object>> pageExtendeds = Optional.ofNullable(querySql(pageExtendedsSqlStr, designerServiceName)).orElse(new ArrayList<>());
            LOGGER.info("convertFormViewConfig getPageExtend:{}", JSONUtil.stringify(pageExtendeds));
            // Keys are made case-insensitive again, so get("page_id") matches whatever case the
            // database used for column labels.
            pageExtendeds = com.zalmevel.ebuilder.common.installer.utils.ImportUtils.getCaseInsensitiveMapList(pageExtendeds);

            for (Map<String, Object> pageExtended : pageExtendeds) {
                String newExtendId = Util.null2String(pageExtended.get("id"));
                String oldPageId = Util.null2String(pageExtended.get("page_id"));
                // The lookup uses the String page id, so formViewDesignerPageMap must be keyed by
                // strings for a match. Rows whose page has no new id are skipped.
                String newPageId = Util.null2String(formViewDesignerPageMap.get(oldPageId));

                LOGGER.info("convertFormViewConfig oldPageId:" + oldPageId + "newPageId:" + newPageId + "<<");
                if (StringUtils.isEmpty(newPageId)) {
                    continue;
                }

                //更新pageExtendedPageId
                String updatePageExtendedPageIdByIdSql = findUpdatePageExtendedPageIdByIdSql(newExtendId, newPageId, tenantKey);
                // Both updates go through executeSqlNoThr, so a failed statement is logged and the
                // loop moves on. The menu update matches the old page id across the whole tenant,
                // not only the menus from this import.
                executeSqlNoThr(updatePageExtendedPageIdByIdSql, designerServiceName);
                //更新menuPageId
                String updateMenuPageIdSql = findUpdateMenuPageIdSql(newPageId, oldPageId, tenantKey);
                executeSqlNoThr(updateMenuPageIdSql, appServiceName);
            }
        } catch (Exception e) {
            LOGGER.error("convertFormViewConfig Exception:", e);
        }
    }
    
    /**
     * Loads each imported menu by its new id and rebuilds its target. A remote app id is remapped,
     * or, when it is unknown, the menu link is cleared. Otherwise the page id is remapped by page
     * type, and form-field ids inside page_param are replaced. A row is written only when one of
     * these branches set needUpdate.
     */
    private void convertMenu(Map<Object, Object> appMenuMap, Map<Object, Object> appIdMap, Map<Object, Object> formListMap, Map<Object, Object> pageMap, Map<Object, Object> reportIdMap,
                             Map<Object, Object> formFieldMap, Map<Object, Object> formObjMap){
        if(appMenuMap != null && appMenuMap.values().size() > 0){
            // Menu ids are joined into an unquoted IN list.
            List<String> appMenuIds = appMenuMap.values().stream().map(item -> String.valueOf(item)).collect(Collectors.toList());
            String sql = findAppMenuByIdsSql(appMenuIds);
            List<Map<String, Object>> appMenus = querySql(sql, appServiceName);
            for(Map<String, Object> appMenu : appMenus){
                String id = Util.null2String(appMenu.get("id"));
                String pageParam = null;
                try {
                    // If page_param cannot be read as a string, pageParam stays null and the error
                    // is logged only at info level.
                    pageParam = ImportUtils.getStringValue(appMenu.get("pageParam"));
                }catch (Exception e){
                    LOGGER.info("PackingLog => Exception:{}", e);
                }

                String pageType = Util.null2String(appMenu.get("pageType"));
                // A missing remote app id defaults to 0, and 0 skips the remote-app remapping
                // below.
                Long remoteAppId = Util.getLongValue(appMenu.get("remoteAppId"), 0L);
                String pageId = Util.null2String(appMenu.get("pageId"));
                boolean resetLink = false;
                boolean needUpdate = false;
                // Example: remoteAppId 100 with appIdMap {100L→200} becomes 200 and keeps
                // resetLink false. With no entry for 100, the default -1 turns it into null and
                // sets resetLink. The page id is then left alone, and the update clears the link.
                if(remoteAppId != 0){
                    needUpdate = true;
                    remoteAppId = Util.getLongValue(appIdMap.get(remoteAppId), -1L);
                    if(remoteAppId == -1){
                        remoteAppId = null;
                        resetLink = true;
                    }
                }
                
                if(!resetLink){
                    // Each lookup uses a Long key built from the old page id, -1 when the id is
                    // not a number. A page id with no entry ends up as Util.null2String of null,
                    // and needUpdate is still set.
                    switch (pageType){
                        case "SEARCH":
                            needUpdate = true;
                            pageId = Util.null2String(formListMap.get(Util.getLongValue(pageId, -1L)));
                            break;
                        case "PAGE":
                            needUpdate = true;
                            pageId = Util.null2String(pageMap.get(Util.getLongValue(pageId, -1L)));
                            break;
                        case "REPORT":
                            needUpdate = true;
                            pageId = Util.null2String(reportIdMap.get(Util.getLongValue(pageId, -1L)));
                            break;
                        case "LAYOUT":
                            // LAYOUT ids are a type and an object id joined by _ or /, and _ is
                            // tried first. Example: card_123 splits into card and 123, and with
                            // formObjMap {123L→456} it becomes card_456. An id that splits into
                            // other than two parts with both separators is left as it is.
                            String separator = "_";
                            String[] pageIdArray = pageId.split(separator);
                            if(pageIdArray.length != 2){
                                separator = "/";
                                pageIdArray = pageId.split(separator);
                            }
                            if(pageIdArray.length == 2){
                                needUpdate = true;
                                String layoutType = pageIdArray[0];
                                String oldPageId = pageIdArray[1];
                                pageId = layoutType + separator + Util.null2String(formObjMap.get(Util.getLongValue(oldPageId, -1L)));
                            }
                            break;
                        default:
                            break;
                    }
                }

                // Only FORMFIELDS entries are touched: name.id is swapped for the new field id,
                // e.g. 77 becomes 9001 when formFieldMap maps 77L to 9001. The list is
                // re-serialized even when nothing changed, and a parse failure leaves pageParam as
                // it was read.
                if(Util.isNotEmpty(pageParam)){
                    try {
                        List<Map>pageParamList = JSONUtil.parseToList(pageParam, Map.class);
                        for(Map<String, Object> map: pageParamList){
                            String nameType = Util.null2String(map.get("nameType"));
                            if("FORMFIELDS".equals(nameType)){
                                Map<String, Object> name = (Map<String, Object>)map.get("name");
                                Long fieldId = Util.getLongValue(name.get("id"), -1L);
                                if(fieldId != -1){
                                    String newFieldId = Util.null2String(formFieldMap.get(fieldId));
                                    if(Util.isNotEmpty(newFieldId)){
                                        name.put("id", newFieldId);
                                        needUpdate = true;
                                    }
                                }
                            }
                        }
                        pageParam = JSONUtil.stringify(pageParamList);
                    }catch (Exception e){
                        LOGGER.error("Exception", e);
                    }
                }

                // With resetLink, the statement nulls page id, page type and remote app and sets
                // page_param to an empty list. Otherwise page_param, page_id and remote_app_id are
                // written, with remote_app_id quoted, e.g. '0' when the menu had no remote app.
                if(needUpdate){
                    sql = findUpdateAppMenuSql(id, pageId, pageParam, resetLink, remoteAppId);
                    executeSql(sql, appServiceName);
                }
            }
        }
    }
    
    /**
     * Remaps the home page of each imported quick-navigation entry, but only for entries whose
     * showType is -1 and that have a homepageId. Lookups mirror convertMenu, except that
     * getLongValue is called without a default and LAYOUT tries / before _.
     */
    private void convertNavigation(Map<Object, Object> appNavigationMap, Map<Object, Object> formListMap, Map<Object, Object> pageMap, Map<Object, Object> reportIdMap, Map<Object, Object> formObjMap){
        if(appNavigationMap != null && appNavigationMap.values().size() > 0){
            List<String> appNavigationIds = appNavigationMap.values().stream().map(item -> String.valueOf(item)).collect(Collectors.toList());
            String sql = findAppNavigationByIdsSql(appNavigationIds);
            List<Map<String, Object>> appNavigations = querySql(sql, appServiceName);
            for(Map<String, Object> appNavigation : appNavigations){
                String id = Util.null2String(appNavigation.get("id"));
                String showType = Util.null2String(appNavigation.get("showType"));
                String homepageType = Util.null2String(appNavigation.get("homepageType"));
                String homepageId = Util.null2String(appNavigation.get("homepageId"));
                boolean needUpdate = false;
                
                if("-1".equals(showType) && Util.isNotEmpty(homepageId)){
                    switch (homepageType){
                        case "SEARCH":
                            needUpdate = true;
                            homepageId = Util.null2String(formListMap.get(Util.getLongValue(homepageId)));
                            break;
                        case "PAGE":
                            needUpdate = true;
                            homepageId = Util.null2String(pageMap.get(Util.getLongValue(homepageId)));
                            break;
                        case "REPORT":
                            needUpdate = true;
                            homepageId = Util.null2String(reportIdMap.get(Util.getLongValue(homepageId)));
                            break;
                        case "LAYOUT":
                            // Example: form/88 with formObjMap {88L→501} becomes form/501. form_88
                            // does not split on /, so it is then split on _ instead.
                            String separator = "/";
                            String[] homepageIdArray = homepageId.split(separator);
                            if(homepageIdArray.length != 2){
                                separator = "_";
                                homepageIdArray = homepageId.split(separator);
                            }
                            if(homepageIdArray.length == 2){
                                needUpdate = true;
                                String layoutType = homepageIdArray[0];
                                String oldPageId = homepageIdArray[1];
                                homepageId = layoutType + separator + Util.null2String(formObjMap.get(Util.getLongValue(oldPageId, -1L)));
                            }
                            break;
                        default:
                            break;
                    }
                }
                // A new home page id that comes out empty leaves the row as it was instead of
                // blanking it.
                if(needUpdate && Util.isNotEmpty(homepageId)){
                    sql = findUpdateAppNavigationSql(id, homepageId);
                    executeSql(sql, appServiceName);
                }
            }
        }
    }


    /**
     * Same as the five-argument form but with no option-name map, so Select conditions get new
     * option ids but no text labels.
     */
    public Map<String, Object> handleFilterTree(Map<String, Object> filter,String objId, Map<Object, Object> formFieldMap, Map<Object, Object> fieldOptionMap) {
        return handleFilterTree(filter, objId, formFieldMap, fieldOptionMap, null);
    }
    /**
     * Walks a filter tree in place and returns the same root. A node with datas, or with isParent
     * "true", is a group whose children are handled recursively. Any other node with a numeric id
     * is a field condition: its id, fieldName and objId are set for the imported form, and Select
     * option ids and custom Employee values are adjusted. Null or empty input is returned
     * unchanged.
     */
    public Map<String, Object> handleFilterTree(Map<String, Object> filter,String objId, Map<Object, Object> formFieldMap, Map<Object, Object> fieldOptionMap, Map<Object, Object> fieldOptionIdToName) {
        if (filter == null || filter.isEmpty()) return filter;
        if(filter.containsKey("datas") || "true".equals(Util.null2String(filter.get("isParent")))){
            // A group flagged isParent but without a datas list gets an empty list written back.
            List<Map<String,Object>> datas = Optional.ofNullable((List<Map<String,Object>>)filter.get("datas")).orElse(new ArrayList<>(1));
            List<Map<String,Object>> nodeDatas = new ArrayList<>();
            for (Map<String,Object> data : datas) {
                nodeDatas.add(handleFilterTree(data, objId, formFieldMap, fieldOptionMap,fieldOptionIdToName));
            }
            filter.put("datas",nodeDatas);
        }
        else {
            Long oldFieldId = Util.getLongValue( filter.get("id"), -1L);
            // -1 marks a node without a usable field id, and that node is returned untouched.
            // objId is set even when the field id has no mapping.
            if(oldFieldId != -1){
                filter.put("objId", objId);
                String filterFieldId = Util.null2String(formFieldMap.get(oldFieldId));
                String fieldType = Util.null2String(filter.get("fieldType"));
                if(!StringUtils.isEmpty(filterFieldId)){
                    filter.put("id", filterFieldId);
                    filter.put("fieldName", filterFieldId);
                }

                // 转换选项id
                if ( "Select".equals(fieldType)){
                    // When conditions is missing, the edits below go to a new map that is never
                    // stored, so the node still has no conditions.
                    Map<String,Object> conditions = Optional.ofNullable((Map<String,Object>)filter.get("conditions")).orElse(new HashMap<>(1));
                    String value = Util.null2String(conditions.get("value"));
                    List<String> labels = new ArrayList<>();
                    // Example: value "11,12" with fieldOptionMap {11L→"901"} and names
                    // {"901"→"Red"} becomes "901,12", and text becomes "Red" only if it was empty.
                    // Ids without a mapping keep their old value.
                    String[] values = value.split(",");
                    for (int i = 0; i < values.length; i++) {
                        String optionId = Util.null2String(fieldOptionMap.get(Util.getLongValue(values[i],-1L)));
                        if (Util.isNotEmpty(optionId)){
                            values[i] = optionId;
                            if (fieldOptionIdToName != null && !fieldOptionIdToName.isEmpty()) {
                                labels.add(Util.null2String(fieldOptionIdToName.get(optionId)));
                            }
                        }
                    }
                    conditions.put("value",String.join(",", values));
                    if (Util.isEmpty(Util.null2String(conditions.get("text"))) && labels.size() > 0) {
                        conditions.put("text",String.join(",", labels));
                    }
                }
                // 转换人员字段
                if ( "Employee".equals(fieldType)){
                    Map<String,Object> conditions = Optional.ofNullable((Map<String,Object>)filter.get("conditions")).orElse(new HashMap<>(1));
                    if ("custom".equals(conditions.get("type"))) {
                        conditions.put("value",new ArrayList<>(1));
                        conditions.put("text",new ArrayList<>(1));
                    }
                }
            }
        }
        return filter;

    }


    /**
     * Ids are quoted and joined with ',' so ["a","b"] gives in ('a','b'). The caller's size check
     * guarantees a non-empty list.
     */
    private String findConfigByComIdsSql(List<String> compIds){
        String condition = compIds.stream().collect(Collectors.joining("','"));
        return "select id, config from ebdd_layout_component where id in ('" + condition + "')";
    }

    /**
     * On Oracle, config is written as TO_CLOB pieces from convertClobValue; other databases get a
     * single quoted literal.
     */
    private String findUpdateCompConfigSql(String id, String config, String databaseId){
        if("oracle".equalsIgnoreCase(databaseId)){
            return "update ebdd_layout_component set config = " + convertClobValue(config) + " where id= '" + escapeSql(id) + "'";
        }else{
            return "update ebdd_layout_component set config='" + config + "' where id= '" + escapeSql(id) + "'";
        }
    }

    /**
     * Builds an unquoted IN list by appending each id with a comma and then dropping the last
     * character, so [5, 7] gives 5,7. An empty list would make substring(0, -1) throw, which the
     * caller's size check prevents.
     */
    private String findConfigByMasterIdsSql(List<Long> masterIds){
        String condition = "";
        for(Long masterId: masterIds){
            condition += masterId + ",";
        }
        condition = condition.substring(0, condition.length() - 1);
        return "select id, config_pc, config_mobile from ebdd_master_component where id in (" + condition + ")";
    }

    /**
     * Null, or the literal text "null", becomes an empty string. This stores a missing config as
     * empty rather than as the word null, which escapeSql would produce through
     * String.valueOf(null).
     */
    private String findUpdateMasterSql(Long id, String configPC, String configMobile, String databaseId){
        if(configPC == null || "null".equals(configPC)){
            configPC = "";
        }
        if(configMobile == null || "null".equals(configMobile)){
            configMobile = "";
        }
        if("oracle".equalsIgnoreCase(databaseId)){
            return "update ebdd_master_component set config_pc = " + convertClobLiteral(configPC) + ", config_mobile = " + convertClobLiteral(configMobile) + " where id= " + id;
        }else {
            return "update ebdd_master_component set config_pc = '" + escapeSql(configPC) + "', config_mobile = '" + escapeSql(configMobile) + "' where id = " + id;
        }
    }

    /**
     * Uses the same comma joining as findConfigByMasterIdsSql and has the same non-empty
     * requirement.
     */
    private String findListLayoutByIdsSql(List<Long> ids){
        String condition = "";
        for(Long id: ids){
            condition += id + ",";
        }
        condition = condition.substring(0, condition.length() - 1);
        return "select id, config, tenant_key, creator, page_id from ebdd_page_layout where id in (" + condition + ")";
    }

    /**
     * Oracle gets escaped TO_CLOB pieces; other databases get one escaped literal.
     */
    private String findUpdatePageLayoutSql(Long layoutId, String config, String databaseId){
        if("oracle".equalsIgnoreCase(databaseId)){
            return  "update ebdd_page_layout set config = " + convertClobLiteral(config) + " where id= '" + layoutId + "'";
        }else {
            return  "update ebdd_page_layout set config = '" + escapeSql(config) + "' where id = " + layoutId;
        }
    }

    /**
     * Ids are joined without quotes, e.g. 1,2. The aliases give camelCase keys, which querySql's
     * case-insensitive maps still resolve.
     */
    private String findAppMenuByIdsSql(List<String> appMenuIds){
        String condition = appMenuIds.stream().collect(Collectors.joining(","));
        return "select id, page_type as pageType, page_id as pageId, remote_app_id as remoteAppId, page_param as pageParam from ebda_app_menu where id in (" + condition + ")";
    }

    private String findUpdateAppMenuSql(String id, String pageId, String pageParam, boolean resetLink, Long remoteAppId){
        if(resetLink){
            return "update ebda_app_menu set page_param = '[]', page_id = null, page_type = null, remote_app_id = null where id= " + id;
        }else {
            return "update ebda_app_menu set page_param = '" + escapeSql(pageParam) + "', page_id = '" + escapeSql(pageId) + "', remote_app_id = '" + remoteAppId + "' where id= " + id;
        }
    }

    /**
     * As with menus, the camelCase aliases are what convertNavigation reads back.
     */
    private String findAppNavigationByIdsSql(List<String> appNavigationIds){
        String condition = appNavigationIds.stream().collect(Collectors.joining(","));
        return "select id, show_type as showType, homepage_type as homepageType, homepage_id as homepageId from ebda_app_navigation where id in (" + condition + ")";
    }

    private String findUpdateAppNavigationSql(String id, String homepageId){
        return "update ebda_app_navigation set homepage_id = '" + escapeSql(homepageId) + "' where id='" + escapeSql(id) + "'";
    }

    /**
     * Builds one insert into ebdd_page_dataset from a row map. Ids and creator pass through
     * Util.getLongValue, and text columns pass through escapeSql. On Oracle, create_time is
     * wrapped in to_date with a yyyy-mm-dd hh24:mi:ss mask, so the value must be in that form;
     * elsewhere it stays a quoted string.
     */
    private String findInsertPageDatasetSql(Map<String, Object> pageDataset, String databaseId){
        String createTime =  "'" + escapeSql(Util.null2String(pageDataset.get("create_time"))) + "'";
        if("oracle".equalsIgnoreCase(databaseId)){
            createTime = "to_date(" + createTime + " , 'yyyy-mm-dd hh24:mi:ss')";
        }
        return "insert into ebdd_page_dataset (id, page_id, name, datasource, filter, remark, tenant_key, creator, create_time, fields) values ('"
                + Util.getLongValue(pageDataset.get("id")) + "', '"
                + Util.getLongValue(pageDataset.get("page_id")) + "', '"
                + escapeSql(Util.null2String(pageDataset.get("name"))) + "', '"
                + escapeSql(Util.null2String(pageDataset.get("datasource"))) + "', '"
                + escapeSql(Util.null2String(pageDataset.get("filter"))) + "', '"
                + escapeSql(Util.null2String(pageDataset.get("remark"))) + "', '"
                + escapeSql(Util.null2String(pageDataset.get("tenant_key"))) + "', '"
                + Util.getLongValue(pageDataset.get("creator")) + "', "
                + createTime + ", '"
                + escapeSql(Util.null2String(pageDataset.get("fields"))) + "')";
    }

    /**
     * The tenant key is escaped, and the extended-page ids are joined unquoted.
     */
    private String findPageExtendedByPageIdsSql(String tenantKey,List<String> pageExtendedIdList){
        return " select id, page_id from ebdd_page_extended where tenant_key = '" + escapeSql(tenantKey) + "' and id in ( " + String.join(",", pageExtendedIdList) + " ) ";
    }

    private String findUpdatePageExtendedPageIdByIdSql(String newExtendId, String newPageId, String tenantKey){
        return " update ebdd_page_extended set page_id = '" + escapeSql(newPageId) + "' where id = '" + escapeSql(newExtendId) + "' and tenant_key = '" + escapeSql(tenantKey) + "' ";
    }

    private String findUpdateMenuPageIdSql(String newPageId, String oldPageId, String tenantKey) {
        return " update ebda_app_menu set page_id =  '" + escapeSql(newPageId) + "' where page_id = '" + escapeSql(oldPageId) + "' and tenant_key = '" + escapeSql(tenantKey) + "' ";
    }

    /**
     * Doubles single quotes for every database. On MySQL it also doubles backslashes first,
     * because MySQL treats a backslash as an escape inside string literals. Example: O'Brien
     * becomes O''Brien. A null argument becomes the text null through String.valueOf.
     */
    private String escapeSql(String value) {
        String escaped = String.valueOf(value);
        if ("mysql".equalsIgnoreCase(DatabaseUtil.getDatabaseId())) {
            escaped = escaped.replace("\\", "\\\\");
        }
        return escaped.replace("'", "''");
    }

    /**
     * Splits the value into 3000-character pieces with StrUtil.split, escapes each piece and joins
     * them as TO_CLOB('…') || TO_CLOB('…'), which keeps each literal within Oracle's limit on
     * string literal length. Example: 7000 characters give pieces of 3000, 3000 and 1000. Empty
     * input gives ''.
     */
    private String convertClobLiteral(String value) {
        if(Util.isEmpty(value)){
            return "''";
        }
        StringBuilder formatValue = new StringBuilder();
        String[] split = StrUtil.split(value, 3000);
        for (int i = 0; i < split.length; i++) {
            formatValue.append("TO_CLOB('").append(escapeSql(split[i])).append("')");
            if (i != split.length - 1) {
                formatValue.append(" || ");
            }
        }
        return formatValue.toString();
    }

    /**
     * Wraps executeSql for steps that must continue after a failed statement; the exception is
     * logged, not rethrown.
     */
    private void executeSqlNoThr(String sql,String serviceName) {
        try {
            executeSql(sql, serviceName);
        } catch (Exception e) {
            LOGGER.error("DesignerConvertAfterPost execErr:", e);
        }
    }

    /**
     * execute sql to database.
     * @param sql. sql. The executed sql
     */
    private void executeSql(String sql, String serviceName) {
        // The SQL is logged in full and then sent Base64-encoded. A status of FAIL becomes a
        // RuntimeException carrying the service's message, which stops the calling step.
        LOGGER.info("DesignerConvertAfterPost => sql:{}", sql);
        String statement = Base64.encode(sql);
        Map<String, Object> map = dataSetService.executeForUpdate(SourceType.LOGIC, serviceName, statement);
        LOGGER.info("DesignerConvertAfterPost => sql执行结果:{}", map.get("status"));
        String status = String.valueOf(map.get("status"));
        if (StringUtils.equals("FAIL", status)) {
            throw new RuntimeException("数据源执行sql异常" + map.get("message"));
        }
    }

    private List<Map<String, Object>> querySql(String sql,
                                               String serviceName){
        // Records are wrapped as case-insensitive maps before the status is checked, and a FAIL
        // status throws instead of returning them.
        LOGGER.info("DesignerConvertAfterPost ====> sql:{}", sql);
        String statement = Base64.encode(sql);
        Map<String, Object> map = dataSetService.executeForQuery(SourceType.LOGIC, serviceName, statement);
        String status = String.valueOf(map.get("status"));
        List<Map<String, Object>> result = (List<Map<String, Object>>)map.get("records");
        // 转换为键名忽略大小写的map
        result = ImportUtils.buildCaseIgnoreMap(result);
        if (StringUtils.equals("FAIL", status)) {
            throw new RuntimeException("数据源执行sql异常" + map.get("message"));
        }
        return result;
    }

    /**
     * 对oracle CLOB类型的字段值按3000字符分段，用TO_CLOB拼接
     */
    private String convertClobValue(String value) {
        // Used for layout component configs on Oracle, and empty input gives ''. Example: a
        // 3500-character value gives TO_CLOB('first 3000') || TO_CLOB('last 500').
        if(Util.isEmpty(value)){
            return "''";
        }
        StringBuilder formatValue = new StringBuilder();
        String[] split = StrUtil.split(value, 3000);
        for (int i = 0; i < split.length; i++) {
            formatValue.append("TO_CLOB").append("(").append("'").append(split[i]).append("'").append(")");
            if (i != split.length - 1) {
                formatValue.append(" || ");
            }
        }
        return formatValue.toString();
    }
}
