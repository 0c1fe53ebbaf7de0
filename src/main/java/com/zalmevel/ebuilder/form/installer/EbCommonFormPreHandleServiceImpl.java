/*
 * Prepares the rows of an import, held as table name to row maps, before they are installed: it
 * rewrites references from old ids, UIDs and keys to the new ones recorded in idMap, which maps
 * each table name to an old-id-to-new-id map. preInstallHandle gives view-designer rows new page
 * ids, and preHandle works through a fixed sequence of table blocks that edit the live row maps in
 * place and sometimes add derived maps back into idMap. Two instance maps carry state from earlier
 * steps to later ones: UIDMap is filled from field options and read by the layout handlers and
 * doFieldCondition, and markSetTgIdMap is filled from markset rows and read by the workflow
 * mark-definition step. Condition trees are remapped recursively and then turned back into SQL
 * text by generateSql and getSql. Further methods remap filter trees, issue CREATE TABLE DDL from
 * a transfer map, and rewrite govern permission JSON.
 */
package com.zalmevel.ebuilder.form.installer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.installer.common.enmus.CustomSqlTypeEnum;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.CustomDdlSqlContext;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlIndexContext;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlTableContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPrePrimaryKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.client.service.govern.ComsDubboService;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.appsetting.GovernUnitPermission;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.message.service.MessagegroupService;
import com.zalmevel.ebuilder.form.remote.pojo.dto.EbCommonEBRestApiCfgDto;
import com.zalmevel.ebuilder.form.remote.util.restinterface.EbCommonEBRestApiUtils;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * EbCommonFormPreHandleServiceImpl
 * EbCommon表单相关预处理
 */
@Service("ebuilderform_EbCommonFormPreHandleServiceImpl")
public class EbCommonFormPreHandleServiceImpl implements EbCommonPreHandleService {

    private static final Logger logger = LoggerFactory.getLogger(EbCommonFormPreHandleServiceImpl.class);

    /**
     * Used here only for its null2String conversion of row values and JSON nodes.
     */
    @Autowired
    private EbCommonImportPermissionUtil ebCommonimportPermissionUtil;

    /**
     * Handles each ebdf_obj row and resolves old field ids to new ones through getNewFieldId for
     * the config blocks of preHandle and for doFieldCondition.
     */
    @Autowired
    private EbCommonHandleObjField ebCommonhandleObjField;

    /**
     * Rewrites the layoutDetail arrays of form_layout and form_layout_version rows, given idMap
     * and the UIDMap built from field options.
     */
    @Autowired
    private EbCommonHandleFormLayout ebCommonhandleFormLayout;

    /**
     * Rewrites the config JSON of ebdd_layout_component rows, given idMap and UIDMap.
     */
    @Autowired
    private EbCommonHandleNewFormLayout ebCommonhandleNewFormLayout;

    /**
     * Runs the CREATE_TABLE DDL contexts built in physicalTableRollBack.
     */
    @Autowired
    private InstallerExecuteSqlService executeSqlService;

    /**
     * Remote service reached through the RPC group "govern"; preHandleGovernPermission hands it
     * each parsed govern permission.
     */
    @RpcReference(group = "govern")
    private ComsDubboService comsDubboService;
    /**
     * Creates one system message group for each ebdf_app_messagegroup row so that the row can
     * point at the new group id.
     */
    @Autowired
    private MessagegroupService messagegroupService;

    /**
     * Reports which interface_pk values already exist for a tenant and issues fresh ones.
     */
    @Autowired
    private EbCommonEBRestApiUtils ebCommonrestApiUtils;

    /**
     * Holds the set of interface configs for a task under a key built from the task id.
     */
    @Autowired
    private EbCache ebCache;

    /**
     * Old field-option UID to new random UUID, filled while field_option rows are processed and
     * read by the layout handlers and doFieldCondition. It lives on the service instance and
     * nothing in this class clears it, so entries from earlier imports stay in it.
     */
    private Map<String,String> UIDMap = new HashMap<>();

    /**
     * Old markset target_id, held as a String, to its newly generated Long id. The markset step
     * writes it and the wfp markdef step reads it by workflowid. Nothing in this class clears it.
     */
    ConcurrentHashMap<String,Object> markSetTgIdMap=new ConcurrentHashMap<>();

    /**
     * For each view-designer row, skips the row when its view_id matches a list of view_type
     * NListHide, and otherwise gives it a new page_id. Each old-to-new pair is recorded in idMap
     * under "ebdf_view_designer_page". A single try wraps the whole loop, so an exception stops
     * the remaining rows, is logged, and leaves idMap without the updated map.
     */
    @Override
    public void preInstallHandle(Map<String, List<Map<String, Object>>> dataMap, Map<String, Map<Object, Object>> idMap, String importType, String tenantKey) {

        // A missing table becomes an empty list, so the loops below simply do nothing for it.
        List<Map<String, Object>> ebdfViewDesigners = Optional.ofNullable(dataMap.get("ebdf_view_designer")).orElse(new ArrayList<>());
        List<Map<String, Object>> ebdfLists = Optional.ofNullable(dataMap.get("ebdf_list")).orElse(new ArrayList<>());
        if (CollectionUtils.isNotEmpty(ebdfViewDesigners)) {
            try {
                // An existing map is reused, so earlier entries survive and the new pairs are
                // added to it before it is stored back at the end.
                Map<Object, Object> foreginKeyMap = idMap.get("ebdf_view_designer_page") == null ? new HashMap<>() : idMap.get("ebdf_view_designer_page");
                // Old list id to new list id. The list rows in dataMap already carry their new
                // ids, so it is searched in reverse below.
                Map<Object, Object> ebdfListMap = idMap.get("ebdf_list") == null ? new HashMap<>() : idMap.get("ebdf_list");
                for (Map<String, Object> ebdfViewDesigner : ebdfViewDesigners) {
                    Util.getLongValue(Util.null2String(ebdfViewDesigner.get("id")));
                    String oldViewId = Util.null2String(ebdfViewDesigner.get("view_id"));
                    String oldPageId = Util.null2String(ebdfViewDesigner.get("page_id"));
                    String viewType = Util.null2String(ebdfViewDesigner.get("view_type"));
                    Boolean isNListHide = false;
                    // Decides whether this designer belongs to a hidden list. For example, a list
                    // row with id 900 and ebdfListMap {100:900} gives old id "100"; a designer
                    // with view_id "100" and a list view_type of "NListHide" is then skipped.
                    for (Map<String, Object> list : ebdfLists) {
                        String listId = Util.null2String(list.get("id"));
                        String oldListId = "";
                        // Reverse lookup by string comparison of values; the last matching key
                        // wins. When no key maps to the list id, oldListId stays empty and can
                        // only equal an empty view_id.
                        for (Object listIdKey : ebdfListMap.keySet()) {
                            if (listId.equals(Util.null2String(ebdfListMap.get(listIdKey)))) {
                                oldListId = Util.null2String(listIdKey);
                            }

                        }
                        if (oldViewId.equals(oldListId)) {
                            String listViewType = Util.null2String(list.get("view_type"));
                            if ("NListHide".equals(listViewType)) {
                                isNListHide = true;
                            }
                        }
                    }
                    if (isNListHide) {
                        continue;
                    }
                    Map<Object, Object> ebdfPageLayout = idMap.get("ebdf_page_layout");
                    Map<Object, Object> ebdfViewDesignerId = idMap.get("ebdf_view_designer");
                    // Any view type other than pageLayout gets a generated page id. For nListView,
                    // an old page id that is also an old list id takes that list's new id instead.
                    // For example, oldPageId "100" with ebdfListMap {100:900} gives page_id "900"
                    // and records 100 -> 900.
                    if (!"pageLayout".equals(viewType)) {
                        String newPageId = Util.null2String(IdGenerator.generate());
                        // The lookup uses the Long form of the old page id, so it only hits when
                        // the map's keys are Longs.
                        if ("nListView".equals(viewType) && ebdfListMap.containsKey(Util.getLongValue(oldPageId))) {
                            newPageId = Util.null2String(ebdfListMap.get(Util.getLongValue(oldPageId)));
                        }
                        logger.info("handlerEbdf_view_designer oldPageId: " + oldPageId + " newPageId:" + newPageId);
                        ebdfViewDesigner.put("page_id", newPageId);
                        // In this branch the pair is recorded with Long keys and values.
                        foreginKeyMap.put(Util.getLongValue(oldPageId), Util.getLongValue(newPageId));
                    } else {
                        // pageLayout designers reuse the new id already assigned to the page
                        // layout. When ebdf_page_layout has no entry, the row keeps its old
                        // page_id and nothing is recorded.
                        String newPageId = Util.null2String(ebdfPageLayout.get(Util.getLongValue(oldPageId)));
                        logger.info("pageLayout_handlerEbdf_view_designer oldPageId: " + oldPageId + " newPageId:" + newPageId);
                        if (Util.isNotEmpty(newPageId)) {
                            ebdfViewDesigner.put("page_id", newPageId);
                            // Here the key is the String form of the old page id, while the other
                            // branch keys by Long, so a lookup must use the matching type.
                            foreginKeyMap.put(oldPageId, Util.getLongValue(newPageId));
                        }
                    }
                }
                idMap.put("ebdf_view_designer_page", foreginKeyMap);
            } catch (Exception e) {
                logger.error("handle ebdf_view_designer_page err:", e);
            }
        }
    }

    /**
     * 其他属性先替换表单id
     */
    @Override
    public void preHandle(Map<String, List<Map<String, Object>>> dataMap, Map<String, Map<Object, Object>> idMap, String importType, String tenantKey,Long employeeId,Long taskId) {
        // Delegates with isUpdate false, which means clashing interface_pk values are replaced in
        // the interface-config step.
        preHandle(dataMap,idMap,importType,tenantKey,employeeId,taskId,false);
    }

    /**
     * 其他属性先替换表单id
     */
    @Override
    public void preHandle(Map<String, List<Map<String, Object>>> dataMap, Map<String, Map<Object, Object>> idMap, String importType, String tenantKey,Long employeeId,Long taskId,Boolean isUpdate) {
        // Runs the table blocks in a fixed order, and the order matters. Field options must fill
        // UIDMap before the form layouts, layout components and view relate conditions read it,
        // and markset rows must record their new target ids before the wfp markdef rows look them
        // up. Most blocks catch exceptions per row, so a bad row is logged and the others
        // continue. The field_option, wfr_conditionBase and relate-config blocks catch once for
        // the whole table, so one failure stops the rest of that table.
        List<Map<String, Object>> fieldPermissions = new ArrayList<>();
        List<Map<String, Object>> ebuilderFields = new ArrayList<>();
        List<Map<String, Object>> formLayouts = new ArrayList<>();
        List<Map<String, Object>> formLayoutVersions = new ArrayList<>();
        List<Map<String, Object>> ebddLayoutComponents = new ArrayList<>();
        List<Map<String, Object>> conditionDatas = new ArrayList<>();
        List<Map<String, Object>> fieldsInfo = new ArrayList<>();
        List<Map<String, Object>> ebdfDatas = new ArrayList<>();
        List<Map<String, Object>> ebdfPhysicalDatas = new ArrayList<>();
        List<Map<String, Object>> formTargetId = new ArrayList<>();
        List<Map<String, Object>> subForms = new ArrayList<>();
        List<Map<String, Object>> ebdfObjs = new ArrayList<>();
        List<Map<String, Object>> ebdaApps = new ArrayList<>();
        List<Map<String, Object>> ebdfButtonPermissions = new ArrayList<>();
        List<Map<String, Object>> ebdfButtons = new ArrayList<>();
        List<Map<String, Object>> formdataOption = new ArrayList<>();
        List<Map<String, Object>> formdataDetail = new ArrayList<>();
        List<Map<String, Object>> wftitleConfig = new ArrayList<>();
        List<Map<String, Object>> wfrExpressions = new ArrayList<>();
        List<Map<String, Object>> ebdfAssParams = new ArrayList<>();
        List<Map<String, Object>> listFilters = new ArrayList<>();
        List<Map<String, Object>> listGroupSet = new ArrayList<>();
        List<Map<String, Object>> listStatistics = new ArrayList<>();
        List<Map<String, Object>> associationPermissions = new ArrayList<>();
        List<Map<String, Object>> fieldOptions = new ArrayList<>();
        List<Map<String, Object>> ebdfButtonEsbs = new ArrayList<>();
        List<Map<String, Object>> ebdfListFieldAction = new ArrayList<>();
        List<Map<String, Object>> ebdfListLineAction = new ArrayList<>();
        List<Map<String, Object>> dsEncFieldConfigs = new ArrayList<>();
        List<Map<String, Object>> encryptExportDetails = new ArrayList<>();
        List<Map<String, Object>> encryptShareDetails = new ArrayList<>();
        List<Map<String, Object>> formViewRelateConfig = new ArrayList<>();
        List<Map<String, Object>> formDataRelateConfig = new ArrayList<>();
        List<Map<String, Object>> subFormConfig = new ArrayList<>();
        List<Map<String, Object>> formTables = new ArrayList<>();
        List<Map<String, Object>> ebdfAppRefWorkflow = new ArrayList<>();
        List<Map<String, Object>> ebdfMarkset = new ArrayList<>();
        List<Map<String, Object>> wfpMarkdef = new ArrayList<>();
        List<Map<String, Object>> viewTpa = new ArrayList<>();
        List<Map<String, Object>> messageGroup = new ArrayList<>();
        // Each list is the row list held in dataMap when the key is present, so edits to its maps
        // change the rows that are installed later.
        listStatistics = dataMap.getOrDefault("ebdf_list_statistics", new ArrayList<>());
        associationPermissions = dataMap.getOrDefault("ebdf_association_permission", new ArrayList<>());
        fieldPermissions = dataMap.getOrDefault("ebdf_permission", new ArrayList<>());
        listFilters = dataMap.getOrDefault("ebdf_list_filter", new ArrayList<>());
        listGroupSet = dataMap.getOrDefault("ebdf_list_group_set", new ArrayList<>());
        ebuilderFields = dataMap.getOrDefault("ebdf_field", new ArrayList<>());
        formLayouts = dataMap.getOrDefault("form_layout", new ArrayList<>());
        formLayoutVersions = dataMap.getOrDefault("form_layout_version", new ArrayList<>());
        ebddLayoutComponents = dataMap.getOrDefault("ebdd_layout_component", new ArrayList<>());
        conditionDatas = dataMap.getOrDefault("ebdf_condition_editor", new ArrayList<>());
        ebdfDatas = dataMap.getOrDefault("ebdf_data", new ArrayList<>());
        ebdfPhysicalDatas = dataMap.getOrDefault("ebdf_physical_data", new ArrayList<>());
        fieldsInfo = dataMap.getOrDefault("form_field", new ArrayList<>());
        formTargetId = dataMap.getOrDefault("form", new ArrayList<>());
        subForms = dataMap.getOrDefault("sub_form", new ArrayList<>());
        ebdfObjs = dataMap.getOrDefault("ebdf_obj", new ArrayList<>());
        ebdaApps = dataMap.getOrDefault("ebda_app", new ArrayList<>());
        ebdfButtons = dataMap.getOrDefault("ebdf_button", new ArrayList<>());
        ebdfButtonPermissions = dataMap.getOrDefault("ebdf_button_permission", new ArrayList<>());
        formdataOption = dataMap.getOrDefault("formdata_option", new ArrayList<>());
        formdataDetail = dataMap.getOrDefault("formdata_detail", new ArrayList<>());
        wftitleConfig = dataMap.getOrDefault("wfp_title_config", new ArrayList<>());
        wfrExpressions = dataMap.getOrDefault("wfr_expressions", new ArrayList<>());
        ebdfAssParams = dataMap.getOrDefault("ebdf_association_params", new ArrayList<>());
        fieldOptions = dataMap.getOrDefault("field_option", new ArrayList<>());
        ebdfButtonEsbs = dataMap.getOrDefault("ebdf_button_esb", new ArrayList<>());
        ebdfListFieldAction = dataMap.getOrDefault("ebdf_list_field_action", new ArrayList<>());
        ebdfListLineAction = dataMap.getOrDefault("ebdf_list_line_action", new ArrayList<>());
        // This one can be null; it is only read behind a not-empty check.
        List<Map<String, Object>> wfrConditionBase = dataMap.get("wfr_conditionBase");
        dsEncFieldConfigs = Optional.ofNullable(dataMap.get("ds_enc_field_config")).orElse(new ArrayList<>());
        encryptExportDetails = Optional.ofNullable(dataMap.get("ebdf_encrypt_export_detail")).orElse(new ArrayList<>());
        encryptShareDetails = Optional.ofNullable(dataMap.get("ebdf_encrypt_share_detail")).orElse(new ArrayList<>());
        formViewRelateConfig = Optional.ofNullable(dataMap.get("form_view_relate_config")).orElse(new ArrayList<>());
        formDataRelateConfig = Optional.ofNullable(dataMap.get("form_data_relate_config")).orElse(new ArrayList<>());
        subFormConfig = Optional.ofNullable(dataMap.get("sub_form_config")).orElse(new ArrayList<>());
        formTables = Optional.ofNullable(dataMap.get("form_table")).orElse(new ArrayList<>());
        ebdfAppRefWorkflow = Optional.ofNullable(dataMap.get("ebdf_app_ref_workflow")).orElse(new ArrayList<>());
        ebdfMarkset = Optional.ofNullable(dataMap.get("ebdf_markset")).orElse(new ArrayList<>());
        // Rows under ebuilder_form_wfp_markdef take priority; wfp_markdef is read only when that
        // key is missing or empty.
        wfpMarkdef = Optional.ofNullable(dataMap.get("ebuilder_form_wfp_markdef")).orElse(new ArrayList<>());
        if (Util.isEmpty(wfpMarkdef)) {
            wfpMarkdef = Optional.ofNullable(dataMap.get("wfp_markdef")).orElse(new ArrayList<>());
        }
        viewTpa = Optional.ofNullable(dataMap.get("ebdf_view_tpa_config")).orElse(new ArrayList<>());
        messageGroup = Optional.ofNullable(dataMap.get("ebdf_app_messagegroup")).orElse(new ArrayList<>());
        List<Map<String, Object>> ebdfInterfaceCfgs = Optional.ofNullable(dataMap.get("ebdf_interface_cfg")).orElse(new ArrayList<>());
        // Rewrites each comma-separated button_ids value from old to new button ids through the
        // ebdf_button map. For example, "11,12" with {11:91,12:92} becomes "91,92". String.replace
        // acts on the whole string, so every occurrence of an old id's text is replaced, not only
        // the matching list item.
        if (CollectionUtils.isNotEmpty(ebdfButtonEsbs)) {
            Map<Object, Object> ebdfButton = Util.null2Map(idMap.get("ebdf_button"));
            for (Map<String, Object> ebdfButtonEsb : ebdfButtonEsbs) {
                try {
                    String buttonIds = Util.null2String(ebdfButtonEsb.get("button_ids"));
                    if (Util.isNotEmpty(buttonIds)) {
                        String[] buttonIdArray = buttonIds.split(",");
                        for (int i = 0; i < buttonIdArray.length; i++) {
                            String oldValue = buttonIdArray[i];
                            String newValue = Util.null2String(ebdfButton.get(Util.getLongValue(oldValue)));
                            buttonIds = buttonIds.replace(oldValue, newValue);
                        }
                        ebdfButtonEsb.put("button_ids", buttonIds);
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        //兼容旧版本工作流关联数据
        if (CollectionUtils.isNotEmpty(ebdfAppRefWorkflow)) {
            // Rows with no flow_source_type get "back"; existing values are kept.
            for (Map<String, Object> map : ebdfAppRefWorkflow) {
                String flowSourceType = Util.null2String(map.get("flow_source_type"));
                String appId = Util.null2String(map.get("appid"));
                String workflowId = Util.null2String(map.get("workflowid"));
                logger.info("appId=" + appId + ",workflowId=" + workflowId + ",flowSourceType=" + flowSourceType);
                if (Util.isEmpty(flowSourceType)) {
                    map.put("flow_source_type", "back");
                }
            }
        }
        //兼容旧版本多维数据关联数据
        if (CollectionUtils.isNotEmpty(ebdfMarkset)) {
            // Every markset row gets a freshly generated target_id, and the old id is recorded as
            // a String key. For example, target_id 555 becomes a new id N and the map holds "555"
            // -> N. A missing mark_source_type defaults to "back".
            for (Map<String, Object> map : ebdfMarkset) {
                String markSourceType = Util.null2String(map.get("mark_source_type")).toLowerCase();
                String objId = Util.null2String(map.get("obj_id"));
                String id = Util.null2String(map.get("id"));
                Long targetId =  Util.getLongValue(map.get("target_id"));
                logger.info("id=" + id + ",objId=" + objId + ",markSourceType=" + markSourceType + ",targetId=" + targetId);
                if (Util.isEmpty(markSourceType)) {
                    map.put("mark_source_type", "back");
                }
                //重新生成target_id并记录新旧对应关系
                Long newTarGetId = IdGenerator.generate();
                map.put("target_id",newTarGetId );
                markSetTgIdMap.put(Util.null2String(targetId), newTarGetId);

                //多维排序号为空时设置默认值
                String show_order = Util.null2String(map.get("show_order")).toLowerCase();
                if (Util.isEmpty(show_order)) {
                    map.put("show_order", 0);
                }
            }
        }
        logger.info("markSetTgIdMap==>{}", JSONUtil.stringify(markSetTgIdMap));
        //wfpMarkdef中的workflowid替换为新的target_id
        if (CollectionUtils.isNotEmpty(wfpMarkdef)) {
            // A workflowid that equals an old markset target id is replaced by that target's new
            // id. For example, workflowid "555" with "555" -> N in the map becomes N as a Long.
            // Other workflowids are left unchanged.
            for (Map<String, Object> map : wfpMarkdef) {
                String workflowid = Util.null2String(map.get("workflowid"));
                logger.info("wfpMarkdef==workflowid=>{}", workflowid);
                if (markSetTgIdMap.containsKey(workflowid)){
                    Long newWorkflowid = Util.getLongValue(markSetTgIdMap.get(workflowid));
                    logger.info("wfpMarkdef==newWorkflowid=>{}", newWorkflowid);
                    map.put("workflowid",newWorkflowid );
                }
            }
        }
        //兼容消息群组 - 系统消息群组处理
        if (CollectionUtils.isNotEmpty(messageGroup)) {
            // Each row creates a new system message group from its name, is_msg and icon on behalf
            // of employeeId. is_msg goes through Util.getIntValue with 1 as the fallback argument.
            // group_id is replaced only when the service returns a non-null id; otherwise the row
            // keeps its old group_id.
            for (Map<String, Object> map : messageGroup) {
                String msgGroupname = Util.null2String(map.get("msg_groupname"));
                String isMsg = Util.null2String(map.get("is_msg"));
                String msgIcon = Util.null2String(map.get("msg_icon"));
                Long newGroupId = messagegroupService.addSysMsgGroup(null,msgGroupname,Util.getIntValue(isMsg, 1),msgIcon,employeeId);
                if (logger.isInfoEnabled()) {
                    logger.info("addSysMsgGroup newGroupId >>>{}", JSON.toJSONString(newGroupId));
                }
                if (newGroupId != null)  {
                    map.put("group_id",newGroupId );
                }
            }
        }
		// Only permissions whose org_type is "govern", ignoring case, are changed; their
		// govern_data_relation object value is remapped through the form_field id map.
		if (CollectionUtils.isNotEmpty(fieldPermissions)) {
			for (Map<String, Object> fieldPermission : fieldPermissions) {
				try {
					String orgType = ebCommonimportPermissionUtil.null2String(fieldPermission.get("org_type"));
					Map<Object, Object> fieldMap = Util.null2Map(idMap.get("form_field"));
					if (!StringUtils.isEmpty(orgType) && orgType.equalsIgnoreCase("govern")) {
						preMainHandleGovernPermission(fieldPermission,fieldMap);
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
        // For field options, this block builds an ID-to-NAME map with String keys, gives each row
        // that has a UID a new random UUID, copies the UID into extra's uid, and defaults
        // value_key to the option id. One try covers the whole loop, so a failing row stops the
        // rest and the ID-to-NAME map is not stored.
        if (CollectionUtils.isNotEmpty(fieldOptions)) {
            try {
                Map<Object, Object> fieldIdToName = new HashMap<>();
                for (Map<String, Object> fieldOption : fieldOptions) {
                    String id = Util.null2String(fieldOption.get("ID"));
                    String name = Util.null2String(fieldOption.get("NAME"));
                    fieldIdToName.put(id, name);

                    // The old-to-new pair goes into UIDMap so that layouts and condition values
                    // that still hold the old UID can be switched to the new one later.
                    if (fieldOption.containsKey("UID")) {
                        String UID = Util.null2String(fieldOption.get("UID"));
                        String newUID = UUID.randomUUID().toString();
                        fieldOption.put("UID",newUID);
                        UIDMap.put(UID,newUID);
                    }
                    //extra中的uid同步为新的UID
                    if (fieldOption.containsKey("extra") && !Util.isEmpty(Util.null2String(fieldOption.get("extra")))){
                        JSONObject extraJson = JSONObject.parseObject(Util.null2String(fieldOption.get("extra")));
                        if (extraJson.containsKey("uid")) {
                            extraJson.put("uid",fieldOption.get("UID"));
                        }
                        fieldOption.put("extra",extraJson.toJSONString());
                    }
                    String oldValueKey = Util.null2String(fieldOption.get("value_key"));
                    logger.info("FormPreHandleServiceImpl>>fieldOptions>>>>oldValueKey="+oldValueKey);
                    // value_key falls back to the option's own ID when it is empty.
                    if (Util.isEmpty(oldValueKey)){
                        fieldOption.put("value_key", Util.null2String(id));// key分组值
                    }
                }
                idMap.put("field_option_id_to_name", fieldIdToName);
            } catch (Exception e) {
                logger.error("field_option_id_to_name" + e, e);
            }
        }
        // LAYOUT_DETAIL must already be a JSONObject. If it is held as a String, the cast throws
        // and the row is logged and skipped. Its "layoutDetail" array is passed to the layout
        // handler together with idMap and UIDMap, and the array is then put back under the same
        // key.
        if (CollectionUtils.isNotEmpty(formLayouts)) {
            for (Map<String, Object> formLayout : formLayouts) {
                try {
                    Long formLayoutId = (Long) formLayout.get("ID");
                    logger.info("layoutDetail =" + ebCommonimportPermissionUtil.null2String(formLayout.get("LAYOUT_DETAIL")));
                    if (Util.isEmpty(formLayout.get("LAYOUT_DETAIL"))) {
                    } else {
                        JSONObject layoutDetail = (JSONObject) formLayout.get("LAYOUT_DETAIL");
                        logger.info("layoutDetail.toJSONString =" + layoutDetail.toJSONString());
                        JSONArray layoutDetails = layoutDetail.getJSONArray("layoutDetail");
                        ebCommonhandleFormLayout.handle(layoutDetails, idMap, UIDMap);
                        layoutDetail.put("layoutDetail", layoutDetails);
                        if (formLayoutId > 0) {
                        }
                    }
                } catch (Exception e) {
                    logger.error(e.toString(), e);
                }
            }
        }
        // Layout versions go through exactly the same steps as form_layout rows, using the same
        // handler and maps.
        if (CollectionUtils.isNotEmpty(formLayoutVersions)) {
            for (Map<String, Object> formLayout : formLayoutVersions) {
                try {
                    Long formLayoutId = (Long) formLayout.get("ID");
                    logger.info("layoutVersionDetail =" + ebCommonimportPermissionUtil.null2String(formLayout.get("LAYOUT_DETAIL")));
                    if (Util.isEmpty(formLayout.get("LAYOUT_DETAIL"))) {
                    } else {
                        JSONObject layoutDetail = (JSONObject) formLayout.get("LAYOUT_DETAIL");
                        logger.info("layoutVersionDetail.toJSONString =" + layoutDetail.toJSONString());
                        JSONArray layoutDetails = layoutDetail.getJSONArray("layoutDetail");
                        ebCommonhandleFormLayout.handle(layoutDetails, idMap, UIDMap);
                        layoutDetail.put("layoutDetail", layoutDetails);
                        if (formLayoutId > 0) {
                        }
                    }
                } catch (Exception e) {
                    logger.error(e.toString(), e);
                }
            }
        }
        /**布局组件配置**/
        if (CollectionUtils.isNotEmpty(ebddLayoutComponents)) {
            // config must already be a JSONObject; a row whose config cannot be cast is logged and
            // skipped.
            for (Map<String, Object> ebddLayoutComponent : ebddLayoutComponents) {
                try {
                    JSONObject config = (JSONObject) ebddLayoutComponent.get("config");
                    ebCommonhandleNewFormLayout.handle(config, idMap, UIDMap);
                    ebddLayoutComponent.put("config", config);
                } catch (Exception e) {
                    logger.error(e.toString(), e);
                }
            }
        }

        // Remaps ids embedded in submit_title. Numbers written as #n# or $n$ are collected, and
        // each one found in the wfp_context map is replaced by its mapped value. wfp_context is
        // accepted as a JSON string, which is parsed into a HashMap, or as a Map; any other value,
        // or an empty one, yields an empty map and leaves the title unchanged.
        if (CollectionUtils.isNotEmpty(wftitleConfig)) {
            for (Map<String, Object> titleconfigDate : wftitleConfig) {
                try {
                    String submintTitle = ebCommonimportPermissionUtil.null2String(titleconfigDate.get("submit_title"));
                    logger.info("==start==submintTitle==" + submintTitle);
                    Map<Object, Object> fieldMap = null;
                    Object wfpContext = idMap.get("wfp_context");
                    if (Util.isNotEmpty(wfpContext)) {
                        if (wfpContext instanceof String) {
                            // 处理JSON字符串：解析为Map
                            try {
                                fieldMap = JSONObject.parseObject((String) wfpContext, HashMap.class);
                            } catch (Exception e) {
                                logger.error("JSON解析失败: " + wfpContext, e);
                                fieldMap = new HashMap<>();
                            }
                        } else if (wfpContext instanceof Map) {
                            // 处理Map类型：直接使用
                            fieldMap = Util.null2Map((Map<Object,Object>) wfpContext);
                        } else {
                            // 类型不匹配处理
                            logger.info("wfp_context 类型不匹配: " + wfpContext.getClass().getName());
                            fieldMap = new HashMap<>();
                        }
                    } else {
                        // 空值处理
                        logger.info("wfp_context 为空");
                        fieldMap = new HashMap<>();
                    }
                    // Both patterns capture digits with optional leading minus signs, enclosed by
                    // # or by $ respectively.
                    String lableRegex = "#(-*[0-9]+)#";
                    String fieldRegex = "\\$(-*[0-9]+)\\$";
                    Pattern replacePattern = Pattern.compile(lableRegex);
                    Matcher replaceMatcher = replacePattern.matcher(submintTitle);
                    Pattern replacePattern2 = Pattern.compile(fieldRegex);
                    Matcher replaceMatcher2 = replacePattern2.matcher(submintTitle);
                    // A set, so an id that appears several times is replaced only once.
                    Set<Long> contextIdSet = new HashSet<>();
                    while (replaceMatcher.find()) {
                        contextIdSet.add(Util.getLongValue(replaceMatcher.group(1)));
                    }
                    while (replaceMatcher2.find()) {
                        contextIdSet.add(Util.getLongValue(replaceMatcher2.group(1)));
                    }
                    // The replacement is textual over the whole title. For example, "Apply #101#
                    // by $202$" with {101:901, 202:902} becomes "Apply #901# by $902$". Ids
                    // missing from the map, or mapped to an empty value, stay as they are.
                    for (Long contextId : contextIdSet) {
                        if (StringUtils.isNotEmpty(Util.null2String(fieldMap.get(contextId)))) {
                            submintTitle = submintTitle.replace(Util.null2String(contextId), Util.null2String(fieldMap.get(contextId)));
                        }
                    }
                    logger.info("==end==submintTitle==" + submintTitle);
                    titleconfigDate.put("submit_title", submintTitle);
                } catch (Exception e) {
                    logger.error(e.toString(), e);
                }
            }
        }
        // For each condition row, rootdata is parsed, its datas tree is remapped with
        // converConditionDatas, and conditionsql is rebuilt from the remapped tree so that the SQL
        // names the new ids. id is cast to Long, so a row whose id has another type throws and is
        // logged.
        if (CollectionUtils.isNotEmpty(conditionDatas)) {
            for (Map<String, Object> conditionData : conditionDatas) {
                try {
                    Long conditionId = (Long) conditionData.get("id");
                    logger.info("conditionId =" + ebCommonimportPermissionUtil.null2String(conditionData.get("id")));
                    JSONObject rootdata = JSONObject.parseObject(ebCommonimportPermissionUtil.null2String(conditionData.get("rootdata")));
                    logger.info("rootdata.toJSONString =" + rootdata.toJSONString());
                    JSONArray datas = rootdata.getJSONArray("datas");
                    JSONArray newDatas = new JSONArray();
                    newDatas = converConditionDatas(datas, idMap);

                    rootdata.put("datas", newDatas);
                    // When the id is not positive, the remapped tree is discarded, because neither
                    // rootdata nor conditionsql is written back.
                    if (conditionId > 0) {
                        conditionData.put("rootdata", rootdata.toJSONString());
                        conditionData.put("conditionsql", generateSql(rootdata));
                    }

                } catch (Exception e) {
                    logger.error("abc---import:" + e.toString(), e);
                }
            }
        }
        // A form_field row whose single value is missing or empty gets 0.
        if (CollectionUtils.isNotEmpty(fieldsInfo)) {
            Util.null2Map(idMap.get("ebdf_obj"));
            Util.null2Map(idMap.get("form"));
            Util.null2Map(idMap.get("sub_form"));
            for (Map<String, Object> fieldInfo : fieldsInfo) {
                try {
                    if ((fieldInfo.containsKey("single") && Util.isEmpty(fieldInfo.get("single"))) || !fieldInfo.containsKey("single")) {
                        fieldInfo.put("single", 0);
                    }
                } catch (Exception e) {
                    logger.error("xyz---import:" + e.toString(), e);
                }
            }
        }
        // Every physical data row loses its flow_id. Unless flow_status is "3" or "4", the row is
        // also marked as not in a flow and its status and step are cleared.
        if (CollectionUtils.isNotEmpty(ebdfPhysicalDatas)) {
            for (Map<String, Object> physicalData : ebdfPhysicalDatas) {
                physicalData.put("flow_id", null);
                String flowStatus = Util.null2String(physicalData.get("flow_status"));
                if (!Util.equals(flowStatus, "3") && !Util.equals(flowStatus, "4")) {
                    physicalData.put("is_flow", 0);
                    physicalData.put("flow_status", null);
                    physicalData.put("current_step", null);
                }
            }
        }
        // ebdf_data rows get the same flow reset. After that, each value that refers to another
        // record is remapped according to the component type of its field, using the main-form
        // fields of the form whose TARGET_ID equals the row's obj_id.
        if (CollectionUtils.isNotEmpty(ebdfDatas)) {
            for (Map<String, Object> ebdfData : ebdfDatas) {
                try {
                    ebdfData.put("flow_id", null);
                    String flowStatus = Util.null2String(ebdfData.get("flow_status"));
                    if (!Util.equals(flowStatus, "3") && !Util.equals(flowStatus, "4")) {
                        ebdfData.put("is_flow", 0);
                        ebdfData.put("flow_status", null);
                        ebdfData.put("current_step", null);
                    }
                    Long id = (Long) ebdfData.get("id");
                    String objId = ebCommonimportPermissionUtil.null2String(ebdfData.get("obj_id"));
                    Long formId = 0L;
                    Map<Object, Object> formDataTextMap = Util.null2Map(idMap.get("formdata_text"));
                    Util.null2Map(idMap.get("field_option"));
                    Map<Object, Object> ebdfDataMap = Util.null2Map(idMap.get("ebdf_data"));
                    Util.null2Map(idMap.get("form"));
                    Util.null2Map(idMap.get("form_field"));
                    Util.null2Map(idMap.get("sub_form"));
                    // The first form whose TARGET_ID equals obj_id supplies formId. With no match
                    // formId stays 0, so only fields whose FORM_ID reads "0" are considered.
                    for (Map<String, Object> formtarget : formTargetId) {
                        String targetId = ebCommonimportPermissionUtil.null2String(formtarget.get("TARGET_ID"));
                        if (objId.equals(targetId)) {
                            formId = (Long) formtarget.get("ID");
                            break;
                        }
                    }
                    String number = "";
                    String multiSelect = "";
                    String componentKey = "";
                    for (Map<String, Object> fieldinfo : fieldsInfo) {
                        // Sub-form fields are skipped; only main-form columns are remapped here.
                        if (!Util.null2String(fieldinfo.get("SUB_FORM_ID")).equals("")) {
                            continue;
                        } else {
                            boolean isContinue = false;
                            if (Util.null2String(fieldinfo.get("FORM_ID")).equals(Util.null2String(formId))) {
                                // The matching ebdf_field gives the column number, so the value
                                // sits in "field_" + number. isContinue is set only when the loop
                                // reaches the last field without a match, so an unmatched field is
                                // skipped. With an empty ebuilderFields the loop never runs and
                                // number stays empty.
                                for (int i = 0; i < ebuilderFields.size(); i++) {
                                    Map<String, Object> ebdfField = ebuilderFields.get(i);
                                    if (Util.null2String(ebdfField.get("id")).equals(Util.null2String(fieldinfo.get("ID")))) {
                                        number = Util.null2String(ebdfField.get("number"));
                                        multiSelect = Util.null2String(ebdfField.get("multi_select"));
                                        break;
                                    }
                                    if (i == ebuilderFields.size() - 1) {
                                        isContinue = true;
                                    }
                                }
                                if (!isContinue) {
                                    componentKey = Util.null2String(fieldinfo.get("COMPONENT_KEY"));
                                    String fieldName = "field_" + number;
                                    String value = Util.null2String(ebdfData.get(fieldName));
                                    // A TextArea value holds an old formdata_text id and is
                                    // replaced only when the map yields a positive id. A
                                    // non-numeric value makes parseLong throw, which ends this
                                    // row's processing in the catch below.
                                    if (componentKey.equals("TextArea")) {
                                        Long oldValue = (value != null && !"".equals(value)) ? Long.parseLong(value) : 0L;
                                        Long newValue = Util.getLongValue(formDataTextMap.get(oldValue));
                                        if (newValue != null && newValue > 0) {
                                            ebdfData.put(fieldName, newValue + "");
                                        }
                                    } else if (componentKey.equals("RadioBox") || componentKey.equals("Select") ||
                                            (componentKey.equals("Ebuilder") && ("1".equals(multiSelect)) || ("".equals(value)))) {
                                        //选项值与多选、空值保持不变
                                    } else if (componentKey.equals("Ebuilder") && (!"1".equals(multiSelect))) {
                                        // Reached for single-select Ebuilder fields with a
                                        // non-empty value. The previous condition groups as
                                        // RadioBox, Select, Ebuilder multi-select or empty value,
                                        // so an empty value is never changed. An old-style
                                        // "id1_id2" value has both parts remapped through
                                        // ebdf_data; for example, "11_12" with {11:91,12:92}
                                        // becomes "91_92". indexOf must be above 0, so a leading
                                        // underscore does not count, and only the first two parts
                                        // are used.
                                        if (value.indexOf("_") > 0) {//旧版老数据，形如 id1_id2
                                            String[] values = value.split("_");
                                            String id1 = Util.null2String(values[0]);
                                            String id2 = Util.null2String(values[1]);
                                            String newValue = Util.null2String(ebdfDataMap.get(Util.getLongValue(id1))) + "_" + Util.null2String(ebdfDataMap.get(Util.getLongValue(id2)));
                                            ebdfData.put(fieldName, newValue);
                                        } else {
                                            // The value is replaced by whatever the ebdf_data map
                                            // yields, with no fallback to the old value, unlike
                                            // the TextArea branch, which keeps the old value when
                                            // no positive id is found.
                                            String newValue = Util.null2String(ebdfDataMap.get(Util.getLongValue(value)));
                                            ebdfData.put(fieldName, newValue);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.error("xyz---import:" + e.toString(), e);
                }
            }
        }

        // Each object row goes to the object-field handler. The first ebda_app row, or an empty
        // map when there is none, is passed as the app context, along with the isUpdate flag.
        if (CollectionUtils.isNotEmpty(ebdfObjs)) {
            for (Map<String, Object> ebdfObj : ebdfObjs) {
                try {
                    String name = (String) ebdfObj.get("obj_name");
                    Map<String, Object> app = Util.isNotEmpty(ebdaApps) ? ebdaApps.get(0) : new HashMap<>();
                    ebCommonhandleObjField.handle(tenantKey, name, ebdfObj, app, idMap, importType,isUpdate);
                } catch (Exception e) {
                    logger.error("xyz---import:" + e.toString(), e);
                }
            }
        }
        // For each option row, this block finds the formdata_detail whose ID equals DATA_DETAILS,
        // takes its FIELD_ID, and finds that form field. For Ebuilder fields, OPTION_ID, which
        // refers to a record, is remapped through ebdf_data.
        if (CollectionUtils.isNotEmpty(formdataOption)) {
            for (Map<String, Object> formOption : formdataOption) {
                try {
                    String dataDetail = ebCommonimportPermissionUtil.null2String(formOption.get("DATA_DETAILS"));
                    String optionId = ebCommonimportPermissionUtil.null2String(formOption.get("OPTION_ID"));
                    Map<Object, Object> ebdfDataMap = Util.null2Map(idMap.get("ebdf_data"));
                    Map<Object, Object> fieldOptionMap = Util.null2Map(idMap.get("field_option"));
                    for (Map<String, Object> formDetail : formdataDetail) {
                        String id = ebCommonimportPermissionUtil.null2String(formDetail.get("ID"));
                        String fieldId = "";
                        if (id.equals(dataDetail)) {
                            fieldId = ebCommonimportPermissionUtil.null2String(formDetail.get("FIELD_ID"));
                            for (Map<String, Object> formField : fieldsInfo) {
                                String field_id = ebCommonimportPermissionUtil.null2String(formField.get("ID"));
                                String componentKey = ebCommonimportPermissionUtil.null2String(formField.get("COMPONENT_KEY"));
                                String complexId = ebCommonimportPermissionUtil.null2String(formField.get("COMPLEX_ID"));
                                if (field_id.equals(fieldId) && componentKey.equals("Ebuilder")) {
                                    // An old-style "id1_id2" option has both parts remapped; for
                                    // example, "11_12" with {11:91,12:92} becomes "91_92".
                                    if (optionId.indexOf("_") > 0) {//旧版老数据，形如 id1_id2
                                        String[] values = optionId.split("_");
                                        String id1 = Util.null2String(values[0]);
                                        String id2 = Util.null2String(values[1]);
                                        String newValue = Util.null2String(ebdfDataMap.get(Util.getLongValue(id1))) + "_" + Util.null2String(ebdfDataMap.get(Util.getLongValue(id2)));
                                        formOption.put("OPTION_ID", newValue);
                                    } else {
                                        // A single id is replaced only when the lookup yields a
                                        // positive id; otherwise the old OPTION_ID stays.
                                        Long newOptionId = Util.getLongValue(ebdfDataMap.get(Util.getLongValue(optionId)));
                                        if (newOptionId != null && newOptionId > 0) {
                                            formOption.put("OPTION_ID", newOptionId + "");
                                        }
                                    }
                                    break;
                                } else if (field_id.equals(fieldId) && (componentKey.equals("CheckBox") ||
                                        componentKey.equals("Select") || componentKey.equals("RadioBox"))) {
                                    Long newOptionId = Util.getLongValue(fieldOptionMap.get(Util.getLongValue(optionId)));
                                    if (newOptionId != null && newOptionId > 0) {
                                    }
                                    break;
                                } else if (field_id.equals(fieldId) && componentKey.equals("Select") && complexId != null) {
                                    Long newOptionId = Util.getLongValue(fieldOptionMap.get(Util.getLongValue(optionId)));
                                    if (newOptionId != null && newOptionId > 0) {
                                    }
                                    break;
                                }
                            }
                            // The search stops at the first detail whose ID matches DATA_DETAILS,
                            // whether or not a field matched.
                            break;
                        }

                    }
                } catch (Exception e) {
                    logger.error("xyz---import:" + e.toString(), e);
                }
            }
        }

        // Rewrites each rule's drl text. The old condition id after "rules_" is replaced by the
        // row's own id, and each $obj.getValue("n") argument is replaced by its new wfr_valuebase
        // id. For example, id 700 with drl containing rules_55 and $obj.getValue("88"), and
        // valuebase {88:988}, gives rules_700 and $obj.getValue("988").
        if (CollectionUtils.isNotEmpty(wfrConditionBase)) {
            try {
                String conditionIdRegex = "(rules_*[0-9]+)";
                String conditionValueRegex = "(\\$obj.getValue\\(\"[0-9]+\"\\))";
                Map<Object, Object> wfrValuebaseMap = Util.null2Map(idMap.get("wfr_valuebase"));
                for (Map<String, Object> condition : wfrConditionBase) {
                    String id = Util.null2String(condition.get("id"));
                    String oldDrl = Util.null2String(condition.get("drl"));
                    String newDrl = "";
                    Pattern idPattern = Pattern.compile(conditionIdRegex);
                    Matcher idMatcher = idPattern.matcher(oldDrl);
                    // Each match rebuilds newDrl from the original drl and overwrites the row's
                    // drl, so with several rules_ tokens the last match decides the stored text.
                    while (idMatcher.find()) {
                        String oldConditionIdTemp = Util.null2String(idMatcher.group(1));
                        logger.info("oldConditionIdTemp==" + oldConditionIdTemp);
                        String oldConditionId = oldConditionIdTemp.substring("rules_".length());
                        logger.info("oldConditionId==" + oldConditionId);
                        // The replacement is textual across the whole drl, so every occurrence of
                        // the old id's digits changes.
                        newDrl = oldDrl.replace(oldConditionId, id);
                        Pattern valuePattern = Pattern.compile(conditionValueRegex);
                        Matcher valueMatcher = valuePattern.matcher(newDrl);
                        while (valueMatcher.find()) {
                            String oldConditionValueTemp = Util.null2String(valueMatcher.group(1));
                            logger.info("oldConditionValueTemp==" + oldConditionValueTemp);
                            // Strips the leading $obj.getValue(" and the trailing ") to leave the
                            // quoted number.
                            String oldConditionValue = oldConditionValueTemp.substring("$obj.getValue(\"".length(), oldConditionValueTemp.length() - 2);
                            logger.info("oldConditionValue==" + oldConditionValue + "<<<new:" + wfrValuebaseMap.get(Util.getLongValue(oldConditionValue)) + "<<<");
                            String newConditionValue = Util.null2String(wfrValuebaseMap.get(Util.getLongValue(oldConditionValue)));
                            // A value id with no mapping is left as written.
                            if (Util.isNotEmpty(newConditionValue)) {
                                newDrl = newDrl.replace(oldConditionValue, newConditionValue);
                            }
                        }
                        condition.put("drl", newDrl);
                        logger.info("transFlowCondtion==newCondition:" + id + "<<oldConditionId:" + oldConditionId + "<<old_drl:" + oldDrl + "<<newDrl:" + newDrl + "<<<");
                    }
                }
            } catch (Exception e) {
                logger.error("transFlowCondtionsErr err:" + e.getMessage() + "<<msg:" + ExceptionUtils.getStackTrace(e), e);
            }
        }
        // When name_type or value_type is FORMFIELDS, the matching param holds a form field id. A
        // positive id is replaced by its mapped id from form_field; unmapped ids stay. Map values
        // are cast to Long.
        if (CollectionUtils.isNotEmpty(ebdfAssParams)) {
            Map<Object, Object> fieldMap = Util.null2Map(idMap.get("form_field"));
            for (Map<String, Object> ebdfAssParam : ebdfAssParams) {
                try {
                    String nameType = Util.null2String(ebdfAssParam.get("name_type"));
                    String valueType = Util.null2String(ebdfAssParam.get("value_type"));
                    String name = Util.null2String(ebdfAssParam.get("param_name"));
                    String value = Util.null2String(ebdfAssParam.get("param_value"));
                    if ("FORMFIELDS".equals(nameType)) {
                        Long tempName = Util.getLongValue(name, 0L);
                        if (tempName > 0) {
                            Long newName = (Long) fieldMap.get(tempName);
                            if (Util.isNotEmpty(newName)) {
                                ebdfAssParam.put("param_name", newName);
                            }
                        }
                    }
                    if ("FORMFIELDS".equals(valueType)) {
                        Long tempValue = Util.getLongValue(value, 0L);
                        if (tempValue > 0) {
                            Long newValue = (Long) fieldMap.get(tempValue);
                            if (Util.isNotEmpty(newValue)) {
                                ebdfAssParam.put("param_value", newValue);
                            }
                        }
                    }

                } catch (Exception e) {

                }
            }

        }
        // For list filters on Number fields, start_value is a comma list of filter-set ids, and
        // each entry is remapped through ebdf_list_filter_set. Unmapped entries are kept and empty
        // entries are dropped; for example, "5,,6" with {5:95} becomes "95,6". field_id "-1" and
        // fields not found in ebdf_field are left alone.
        if (CollectionUtils.isNotEmpty(listFilters)) {
            Util.null2Map(idMap.get("ebdf_data"));
            // Collectors.toMap throws on duplicate ids. This statement is outside the per-row try,
            // so such an exception leaves preHandle.
            Map<String, Map<String, Object>> fieldMap = ebuilderFields.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> e));
            Map<Object, Object> ebdfListFilterSetMap = Util.null2Map(idMap.get("ebdf_list_filter_set"));
            for (Map<String, Object> map : listFilters) {
                try {
                    Util.null2String(map.get("tileOptions"));
                    String startValue = Util.null2String(map.get("start_value"));
                    String fieldId = Util.null2String(map.get("field_id"));
                    boolean replaceDone = false;
                    if (Util.isNotEmpty(fieldId) && !"-1".equals(fieldId)) {
                        Map<String, Object> fieldInfo = fieldMap.get(fieldId);
                        if (Util.isNotEmpty(fieldInfo)) {
                            String type = Util.null2String(fieldInfo.get("type"));
                            if ("Number".equalsIgnoreCase(type)) {//数字
                                String[] startValues = startValue.split(",");
                                List<String> newOptions = new ArrayList<>();
                                for (String option : startValues) {
                                    if (Util.isNotEmpty(option)) {
                                        Long newOptionId = Util.getLongValue(ebdfListFilterSetMap.get(Util.getLongValue(option)));
                                        if (newOptionId != null && newOptionId > 0) {
                                            newOptions.add(newOptionId.toString());
                                            replaceDone = true;
                                        } else {
                                            newOptions.add(option);
                                        }
                                    }
                                }
                                map.put("start_value", String.join(",", newOptions));
                            }

                        }
                    }
                } catch (Exception e) {
                    logger.error("listFilters---import:", e);
                }
            }
        }
        // datatype holds an old field id. Any value other than -1, which is the fallback passed
        // for unreadable values, is replaced by the new id that the object-field handler resolves.
        if (CollectionUtils.isNotEmpty(dsEncFieldConfigs)) {
            try {
                for (Map<String, Object> map : dsEncFieldConfigs) {
                    Long oldFieldId = Util.getLongValue(map.get("datatype"), -1L);
                    if (oldFieldId != -1) {
                        map.put("datatype", Util.null2String(ebCommonhandleObjField.getNewFieldId(idMap, oldFieldId)));
                    }
                }
            } catch (Exception e) {
                logger.error("ds_enc_field_config error: " + e, e);
            }
        }
        // list_id is replaced by the Util.null2String form of its mapping in ebdf_list, unless it
        // reads as -1.
        if (CollectionUtils.isNotEmpty(encryptExportDetails)) {
            try {
                Util.null2Map(idMap.get("ebdf_obj"));
                Map<Object, Object> listMap = Util.null2Map(idMap.get("ebdf_list"));
                for (Map<String, Object> map : encryptExportDetails) {
                    Util.getLongValue(map.get("obj_id"));
                    Long listId = Util.getLongValue(map.get("list_id"));
                    if (listId != -1) {
                        map.put("list_id", Util.null2String(listMap.get(listId)));
                    }
                }
            } catch (Exception e) {
                logger.error("encryptExportDetails error: " + e, e);
            }
        }
        if (CollectionUtils.isNotEmpty(encryptShareDetails)) {
            try {
                Util.null2Map(idMap.get("ebdf_obj"));
                for (Map<String, Object> map : encryptShareDetails) {
                    Util.getLongValue(map.get("obj_id"));
                }
            } catch (Exception e) {
                logger.error("encryptShareDetails error: " + e, e);
            }
        }
        // Each of the three condition columns is parsed, and when it has a fields array it is
        // rewritten through doFieldCondition, which remaps field ids and option UIDs. Columns
        // without fields are left as stored.
        if (CollectionUtils.isNotEmpty(formViewRelateConfig)) {
            try {
                for (Map<String, Object> map : formViewRelateConfig) {
                    if (map.containsKey("DISPLAY_CONDITION") && Util.isNotEmpty(map.get("DISPLAY_CONDITION"))) {
                        JSONObject conditionObject = JSONObject.parseObject(Util.null2String(map.get("DISPLAY_CONDITION")));
                        if (conditionObject != null && conditionObject.containsKey("fields")) {
                            map.put("DISPLAY_CONDITION", doFieldCondition(conditionObject, idMap));
                        }
                    }
                    if (map.containsKey("READONLY_CONDITION") && Util.isNotEmpty(map.get("READONLY_CONDITION"))) {
                        JSONObject conditionObject = JSONObject.parseObject(Util.null2String(map.get("READONLY_CONDITION")));
                        if (conditionObject != null && conditionObject.containsKey("fields")) {
                            map.put("READONLY_CONDITION", doFieldCondition(conditionObject, idMap));
                        }
                    }
                    if (map.containsKey("REQUIRED_CONDITION") && Util.isNotEmpty(map.get("REQUIRED_CONDITION"))) {
                        JSONObject conditionObject = JSONObject.parseObject(Util.null2String(map.get("REQUIRED_CONDITION")));
                        if (conditionObject != null && conditionObject.containsKey("fields")) {
                            map.put("REQUIRED_CONDITION", doFieldCondition(conditionObject, idMap));
                        }
                    }
                }
            } catch (Exception e) {
                logger.error("formViewRelateConfig error: " + e, e);
            }
        }
        // Remaps every id inside the relate JSON: the RELATE_FIELD key and fieldId, the
        // RELATE_DATATABLE relateId and subFormId, each relateDetails sourceId and targetId, and
        // MONITOR_FIELDS entries of type "field". An id is replaced, as a String, only when the
        // new id is positive. One try covers the table, so a parse failure stops the remaining
        // rows.
        if (CollectionUtils.isNotEmpty(formDataRelateConfig)) {
            Map<Object, Object> subFormMap = Util.null2Map(idMap.get("sub_form"));
            try {
                for (Map<String, Object> map : formDataRelateConfig) {
                    if (map.containsKey("RELATE_FIELD") && Util.isNotEmpty(map.get("RELATE_FIELD"))) {
                        JSONObject relateFieldObject = JSONObject.parseObject(Util.null2String(map.get("RELATE_FIELD")));
                        if (relateFieldObject != null) {
                            //表里字段值
                            Long oldRelateKey = Util.getLongValue(relateFieldObject.get("key"));
                            if (oldRelateKey > 0) {
                                Long newRelateKey = ebCommonhandleObjField.getNewFieldId(idMap, oldRelateKey);
                                if (newRelateKey != null && newRelateKey > 0) {
                                    relateFieldObject.put("key", newRelateKey + "");
                                }
                            }
                            //对应字段id
                            Long oldRelateFieldId = relateFieldObject.getLong("fieldId") == null ? 0L : relateFieldObject.getLong("fieldId");
                            Long newRelateFieldId = ebCommonhandleObjField.getNewFieldId(idMap, oldRelateFieldId);
                            if (newRelateFieldId != null && newRelateFieldId > 0) {
                                relateFieldObject.put("fieldId", newRelateFieldId + "");
                            }
                            map.put("RELATE_FIELD", relateFieldObject.toJSONString());
                        }
                    }
                    if (map.containsKey("RELATE_DATATABLE") && Util.isNotEmpty(map.get("RELATE_DATATABLE"))) {
                        JSONObject relateDataTableObject = JSONObject.parseObject(Util.null2String(map.get("RELATE_DATATABLE")));
                        if (relateDataTableObject != null) {
                            //表单对象的字符串
                            Long oldRelateId = Util.getLongValue(relateDataTableObject.get("relateId"));
                            if (oldRelateId > 0) {
                                Long newRelateId = ebCommonhandleObjField.getNewFieldId(idMap, oldRelateId);
                                if (newRelateId != null && newRelateId > 0) {
                                    relateDataTableObject.put("relateId", newRelateId + "");
                                }
                            }
                            //从表ID
                            Long oldSubFormId = Util.getLongValue(relateDataTableObject.get("subFormId"));
                            if (oldSubFormId > 0) {
                                // subFormId is remapped through the sub_form map, while the field
                                // ids use the object-field handler.
                                Long newSubFormId = Util.getLongValue(subFormMap.get(oldSubFormId));
                                if (newSubFormId != null && newSubFormId > 0) {
                                    relateDataTableObject.put("subFormId", newSubFormId + "");
                                }
                            }
                            //对应字段关系集合
                            if (relateDataTableObject.containsKey("relateDetails")) {
                                JSONArray relateDetailsArr = relateDataTableObject.getJSONArray("relateDetails");
                                if (relateDetailsArr != null && relateDetailsArr.size() > 0) {
                                    for (int i = 0; i < relateDetailsArr.size(); i++) {
                                        JSONObject relateDetail = relateDetailsArr.getJSONObject(i);
                                        //对应字段的字段ID(数据来源)
                                        Long oldSourceId = Util.getLongValue(relateDetail.get("sourceId"));
                                        if (oldSourceId > 0) {
                                            Long newSourceId = ebCommonhandleObjField.getNewFieldId(idMap, oldSourceId);
                                            if (newSourceId != null && newSourceId > 0) {
                                                relateDetail.put("sourceId", newSourceId + "");
                                            }
                                        }
                                        //对应字段的字段ID(信息写入)
                                        Long oldTargetId = Util.getLongValue(relateDetail.get("targetId"));
                                        if (oldTargetId > 0) {
                                            Long newTargetId = ebCommonhandleObjField.getNewFieldId(idMap, oldTargetId);
                                            if (newTargetId != null && newTargetId > 0) {
                                                relateDetail.put("targetId", newTargetId + "");
                                            }
                                        }
                                    }
                                }
                            }
                            map.put("RELATE_DATATABLE", relateDataTableObject.toJSONString());
                        }
                    }
                    if (map.containsKey("MONITOR_FIELDS") && Util.isNotEmpty(map.get("MONITOR_FIELDS"))) {
                        // MONITOR_FIELDS is stored as a JSON array; it is written back even when
                        // no entry changed.
                        JSONArray monitorFieldsArray = JSONObject.parseArray(Util.null2String(map.get("MONITOR_FIELDS")));
                        if (monitorFieldsArray != null && monitorFieldsArray.size() > 0) {
                            for (int i = 0; i < monitorFieldsArray.size(); i++) {
                                JSONObject object = monitorFieldsArray.getJSONObject(i);
                                if (object.containsKey("type") && "field".equals(Util.null2String(object.get("type")))) {
                                    String fieldIdValue = Util.null2String(object.get("value"));
                                    Long newFieldId = ebCommonhandleObjField.getNewFieldId(idMap, Util.getLongValue(fieldIdValue));
                                    if (newFieldId != null && newFieldId > 0) {
                                        object.put("value", newFieldId + "");
                                    }
                                }
                            }
                            map.put("MONITOR_FIELDS", monitorFieldsArray.toJSONString());
                        }
                    }

                }
            } catch (Exception e) {
                logger.error("formDataRelateConfig error: " + e, e);
            }
        }
        // The totalLine array in other_properties lists field ids. Each positive id with a
        // positive mapping is replaced in place by its new id as a String, and the JSON is written
        // back.
        if (CollectionUtils.isNotEmpty(subFormConfig)) {
            try {
                for (Map<String, Object> map : subFormConfig) {
                    if (map.containsKey("other_properties") && Util.isNotEmpty(map.get("other_properties"))) {
                        JSONObject otherPropertiesObject = JSONObject.parseObject(Util.null2String(map.get("other_properties")));
                        if (otherPropertiesObject != null) {
                            if (otherPropertiesObject.containsKey("totalLine")) {
                                //合计行字段
                                JSONArray totalLineArr = otherPropertiesObject.getJSONArray("totalLine");
                                if (totalLineArr != null && totalLineArr.size() > 0) {
                                    for (int i = 0; i < totalLineArr.size(); i++) {
                                        Long oldFieldId = Util.getLongValue(Util.null2String(totalLineArr.get(i)));
                                        if (oldFieldId > 0) {
                                            Long newFieldId = ebCommonhandleObjField.getNewFieldId(idMap, oldFieldId);
                                            if (newFieldId != null && newFieldId > 0) {
                                                totalLineArr.set(i, Util.null2String(newFieldId));
                                            }
                                        }
                                    }
                                }
                            }
                            map.put("other_properties", otherPropertiesObject.toJSONString());
                        }
                    }
                }
            } catch (Exception e) {
                logger.error("sub_form_config error: " + e, e);
            }
        }
        Util.null2Map(idMap.get("field_option"));
        Util.null2Map(idMap.get("form_field"));
        Util.null2Map(idMap.get("ebdf_obj"));
        Util.null2Map(idMap.get("ebdf_data"));
        Util.null2Map(idMap.get("ebdf_physical_data"));
        // Unless isUpdate is set, interface_pk values that already exist for the tenant are
        // replaced by fresh ones. Afterwards the final pk and type pairs are cached for this task.
        // One try covers both steps, so a failure in the existence check also prevents the
        // caching.
        if (Util.isNotEmpty(ebdfInterfaceCfgs)) {
            logger.info("ebdf_interface_cfg pre:{}", JSONUtil.stringify(ebdfInterfaceCfgs));
            List<String> interfacePkList = Lists.newArrayListWithExpectedSize(ebdfInterfaceCfgs.size());
            try {
                // 接口标识是否已存在
                if(!isUpdate) {//更新模式不替换接口标识
                    for (Map<String, Object> ebdfInterfaceCfg : ebdfInterfaceCfgs) {
                        String interfacePk = Util.null2String(ebdfInterfaceCfg.get("interface_pk"));
                        if (Util.isNotEmpty(interfacePk)) {
                            interfacePkList.add(interfacePk);
                        }
                    }
                    if (Util.isNotEmpty(interfacePkList)) {
                        //去查询已存在的的接口标识
                        List<String> existPkList = ebCommonrestApiUtils.getExistPkList(interfacePkList, tenantKey);
                        //存在则替换为新的接口标识
                        for (Map<String, Object> ebdfInterfaceCfg : ebdfInterfaceCfgs) {
                            String interfacePk = Util.null2String(ebdfInterfaceCfg.get("interface_pk"));
                            if (existPkList.contains(interfacePk)) {
                                // A fresh pk is issued for each clashing row, so two rows with the
                                // same clashing pk end up with different new pks.
                                String interfacePKNew = ebCommonrestApiUtils.getInterfacePK(tenantKey);
                                logger.info("ebdf_interface_cfg replace pk old:{}, new:{}", interfacePk, interfacePKNew);
                                ebdfInterfaceCfg.put("interface_pk", interfacePKNew);
                            }
                        }
                    }
                }
                // 缓存接口标识与接口类型
                Set<EbCommonEBRestApiCfgDto> interfaceCfgSet = Sets.newHashSetWithExpectedSize(ebdfInterfaceCfgs.size());
                // Built after any replacement, so the cache holds the pks that will actually be
                // installed.
                for (Map<String, Object> ebdfInterfaceCfg : ebdfInterfaceCfgs) {
                    EbCommonEBRestApiCfgDto ebCommonEBRestApiCfgDto = new EbCommonEBRestApiCfgDto();
                    ebCommonEBRestApiCfgDto.setInterfacePk(Util.null2String(ebdfInterfaceCfg.get("interface_pk")));
                    ebCommonEBRestApiCfgDto.setInterfaceType(Util.null2String(ebdfInterfaceCfg.get("interface_type")));
                    interfaceCfgSet.add(ebCommonEBRestApiCfgDto);
                }
                if (Util.isNotEmpty(interfaceCfgSet)) {
                    // The key embeds the task id so that later steps of the same task can read it
                    // back; the duration argument is 24*60*60 = 86400.
                    ebCache.set("ebform_installer_" + taskId + "_ebdf_interface_cfg", interfaceCfgSet, 24 * 60 * 60);
                }
            } catch (Exception e) {
                logger.error("ebdf_interface_cfg error: ", e);
            }
        }
    }

    /**
     * For each entry in fields, a positive fieldId is replaced by the new id from the object-field
     * handler, as a String. Each entry of values that is an old field-option UID in UIDMap is
     * replaced by its new UID; for example, values ["a","x"] with UIDMap {a:b} become ["b","x"].
     * The object is edited in place and returned as a JSON string. Without a fields key the result
     * is an empty string.
     */
    private String doFieldCondition(JSONObject conditionObject, Map<String, Map<Object, Object>> idMap) {
        if (conditionObject != null && conditionObject.containsKey("fields")) {
            JSONArray fields = conditionObject.getJSONArray("fields");
            if (fields != null && fields.size() > 0) {
                for (int i = 0; i < fields.size(); i++) {
                    JSONObject field = fields.getJSONObject(i);
                    Long oldFieldId = field.containsKey("fieldId") ? Util.getLongValue(field.get("fieldId")) : 0;
                    if (oldFieldId > 0) {
                        field.put("fieldId", Util.null2String(ebCommonhandleObjField.getNewFieldId(idMap, oldFieldId)));
                    }
                    //字段下拉字段选择值也存uid， 遍历替换
                    if (field.containsKey("values") && field.getJSONArray("values").size() > 0) {
                        JSONArray values = field.getJSONArray("values");
                        for (int j = 0; j < values.size(); j++) {
                            String v = Util.null2String(values.get(j));
                            if (UIDMap.containsKey(v)) {
                                values.set(j, UIDMap.get(v));
                            }
                        }
                        field.put("values",values);
                    }
                }
            }
            return conditionObject.toJSONString();
        }
        return "";
    }


    /**
     * SQL is built only when the root has a non-empty "key"; otherwise the result is an empty
     * string, and that is what the caller stores as conditionsql.
     */
    public String generateSql(JSONObject rootDataJson){
        String sql = "";
        if(rootDataJson.containsKey("key") && !ebCommonimportPermissionUtil.null2String(rootDataJson.get("key")).equals("")){
            sql = getSql(rootDataJson, sql);
        }
        return sql;
    }

    /**
     * Recursive. A node with isParent true joins the SQL of its children with AND, or with OR when
     * relationship is "0", and each child starts from an empty string. The leading connector is
     * stripped once, and parentheses are added only when there is more than one child; for
     * example, children a and b under AND give "(a AND b)", while a single child gives "a". A
     * parent with no datas returns the incoming sql unchanged.
     */
    public String getSql(JSONObject dataJson,String sql) {
        boolean isParent = dataJson.containsKey("isParent")?dataJson.getBoolean("isParent"):false;
        if(isParent){
            JSONArray datas = dataJson.containsKey("datas")?dataJson.getJSONArray("datas"):new JSONArray();
            String relationship = dataJson.containsKey("relationship")?dataJson.getString("relationship"):"";
            String relation =" AND ";
            if ("0".equals(relationship)){
                relation = " OR ";
            }
            for (int i = 0 ;i<datas.size(); i++) {
                sql += relation + getSql(datas.getJSONObject(i), "");
                if (i==datas.size()-1){
                    // Runs on the last iteration only, so the connector placed before the first
                    // child is the one removed.
                    if (sql.startsWith(relation)){
                        sql = sql.substring(relation.length());
                    }
                    if (datas.size()>1) {
                        sql = "(" + sql + ")";
                    }
                }
            }
        }else{
            // A leaf node becomes one predicate on tableAlias.fieldName, with the alias defaulting
            // to ebdf_data. compareOpion codes 0 to 9 map to >, >=, <, <=, =, !=, like, not like,
            // in and not in. The negative codes 5, 7 and 9 set containNull so that null columns
            // also match. An unknown code leaves the operator empty.
            String fieldId = dataJson.containsKey("fieldId")?dataJson.getString("fieldId"):"";
            String fieldName = dataJson.containsKey("fieldName")?dataJson.getString("fieldName"):"";
            String tableAlias = dataJson.containsKey("tableAlias")?dataJson.getString("tableAlias"):"ebdf_data";
            fieldName = tableAlias+"."+fieldName;
            String componentKey = dataJson.containsKey("componentKey")?dataJson.getString("componentKey"):"";
            String fieldType= dataJson.containsKey("fieldType")?dataJson.getString("fieldType"):"";
            boolean multiSelect= dataJson.containsKey("multiSelect")?dataJson.getBoolean("multiSelect"):false;
            String fieldText= dataJson.containsKey("fieldText")?dataJson.getString("fieldText"):"";
            String fieldValue= dataJson.containsKey("fieldValue")?dataJson.getString("fieldValue"):"";
            String compareOpion= dataJson.containsKey("compareOpion")?dataJson.getString("compareOpion"):"";
            String compareoptionStr = "";
            boolean containNull = false;
            switch(compareOpion){
                case "0" : compareoptionStr = ">";break;
                case "1" : compareoptionStr = ">=";break;
                case "2" : compareoptionStr = "<";break;
                case "3" : compareoptionStr = "<=";break;
                case "4" : compareoptionStr = "=";break;
                case "5" : compareoptionStr = "!=";containNull=true;break;
                case "6" : compareoptionStr = " like ";break;
                case "7" : compareoptionStr = " not like ";containNull=true; break;
                case "8" : compareoptionStr = " in "; break;
                case "9" : compareoptionStr = " not in ";containNull=true; break;
            }
            // An empty value with = or != becomes an explicit null-or-blank test: "=" gives (f is
            // null or f='') and "!=" gives (f is not null and f!='').
            if("".equals(ebCommonimportPermissionUtil.null2String(fieldValue)) && ("4".equals(compareOpion)||"5".equals(compareOpion))){
                if("4".equals(compareOpion)){
                    sql += "("+fieldName+" is null or "+fieldName+compareoptionStr+"'')";
                }else if("5".equals(compareOpion)) {
                    sql += "("+fieldName+" is not null and "+fieldName+compareoptionStr+"'')";
                }
            }else if(isDoMultiSelect(componentKey)){
                if("6".equals(compareOpion)){
                    compareoptionStr = "=";
                }else if("7".equals(compareOpion)){
                    compareoptionStr="!=";
                }
                fieldValue=converString(fieldValue);
                // Multi-select values live in formdata_option rows. With several values the
                // predicate is a count subquery, >=1 for like and =0 otherwise; with one value it
                // is an exists or not exists subquery on the same tables.
                if(multiSelect){
                    if(fieldValue.contains(",")){
                        if("6".equals(compareOpion)){
                            sql+=" (select count(1) from formdata_option o left join formdata_detail d on d.id=o.data_details where d.form_data=form_data_id  and o.option_id in ("+fieldValue+") and d.field_id="+fieldId+")>=1";
                        }else{
                            sql+=" (select count(1) from formdata_option o left join formdata_detail d on d.id=o.data_details where d.form_data=form_data_id  and o.option_id in ("+fieldValue+") and d.field_id="+fieldId+")=0 ";
                        }
                    }else{
                        sql += ("6".equals(compareOpion)?"exists":"not exists")+"(select 1 from formdata_option o left join formdata_detail d on d.id=o.data_details where "+tableAlias+".form_data_id=d.form_data  and o.option_id="+fieldValue+"  and d.field_id="+fieldId+") ";
                    }
                }else{
                    // Single-select values are compared on the column itself. "in" and "not in"
                    // fall back to = and != for one value, and "not in" also lets null columns
                    // through.
                    if("8".equals(compareOpion)){
                        if(fieldValue.contains(",")){
                            sql+=fieldName+" in ("+fieldValue+")";
                        }else{
                            sql+=fieldName+" = "+fieldValue;
                        }
                    }else if("9".equals(compareOpion)){
                        if(fieldValue.contains(",")){
                            sql+=" ("+fieldName+" not in ("+fieldValue+") or "+fieldName+" is null) ";
                        }else{
                            sql+=" ("+fieldName+" != "+fieldValue+" or "+fieldName+" is null) ";//排除该值
                        }
                    }else if(containNull){
                        sql+=" ("+fieldName+" "+compareoptionStr+" "+fieldValue+" or "+fieldName+" is null) ";//排除该值
                    }else{
                        sql+=fieldName+" "+compareoptionStr+" "+fieldValue;
                    }
                }
            }else if("Number".equals(fieldType) || "Date".equals(fieldType)){
                String quotes="";
                if(!"Number".equals(fieldType) || fieldValue.indexOf("PARM(")>-1 && !"Number".equals(fieldType)){
                    quotes="'";
                }
                if(containNull) {
                    sql += "("+fieldName + " " + compareoptionStr + " " + quotes + fieldValue + quotes + " or "+fieldName+" is null) ";
                }else {
                    sql += fieldName + " " + compareoptionStr + " " + quotes + fieldValue + quotes ;
                }
            }else if("TimeComponent".equals(componentKey)){
                if(containNull){
                    sql +=" (STR_TO_DATE("+fieldName+", '%H:%i:%s')"+compareoptionStr+" STR_TO_DATE('"+fieldValue+"', '%H:%i:%s') or "+fieldName+" is null) ";
                } else {
                    sql +=" STR_TO_DATE(" + fieldName + ", '%H:%i:%s')" + compareoptionStr + " STR_TO_DATE('" + fieldValue + "', '%H:%i:%s')";
                }
            }else{
                String start = "'";
                String end = "'";
                if("6".equals(compareOpion)||"7".equals(compareOpion)){
                    start = "'%";
                    end = "%'";
                }
                sql +="ifnull("+fieldName+",'') "+compareoptionStr+" "+start+fieldValue+end;
            }
        }
        return sql;
    }
    /**
     * Returns true only for the listed component keys; getSql treats these as id-valued and builds
     * option-table or list predicates for them.
     */
    public boolean isDoMultiSelect(String componentKey){
        if("Employee".equals(componentKey) || "Department".equals(componentKey)
                || "Select".equals(componentKey) || "CheckBox".equals(componentKey)
                || "RadioBox".equals(componentKey)
                || "FileComponent".equals(componentKey)
                || "ImageComponent".equals(componentKey)
                || "Mainline".equals(componentKey)
                || "Task".equals(componentKey)
                || "Document".equals(componentKey)
                || "Workflow".equals(componentKey)
                || "AgendaComponent".equals(componentKey)
                || "FormComponent".equals(componentKey)
                || "CustomerComponent".equals(componentKey)
                || "ClueComponent".equals(componentKey)
                || "OrderComponent".equals(componentKey)
                || "ContactComponent".equals(componentKey)
                || "ChanceComponent".equals(componentKey)
                || "ProductionComponent".equals(componentKey)
                || "ContractComponent".equals(componentKey)
                || "ActivityComponent".equals(componentKey)
                || "WorkreportComponent".equals(componentKey)
                || "CompetitorComponent".equals(componentKey)
                || "KpiFlowComponent".equals(componentKey)
                || "QuoteComponent".equals(componentKey)
                || "AttendComponent".equals(componentKey)
                || "AbnormalAttend".equals(componentKey)
                || "DataSource".equals(componentKey)
                || "Ebuilder".equals(componentKey)
                ){
            return true;
        }
        return false;
    }
    /**
     * Splits the trimmed input on commas, drops blank parts, wraps each trimmed part in single
     * quotes and joins them with commas. For example, " 1, ,2 " becomes "'1','2'". Blank input, or
     * input with only blank parts, gives an empty string.
     */
    public String converString(String strs){
        if(StringUtils.isNotBlank(strs)){
            String[] idStrs = strs.trim().split(",");
            if(null != idStrs && idStrs.length > 0){
                StringBuffer sbf = new StringBuffer("");
                for(String str : idStrs){
                    if(StringUtils.isNotBlank(str)){
                        sbf.append("'").append(str.trim()).append("'").append(",");
                    }
                }
                if(sbf.length() > 0){
                    sbf = sbf.deleteCharAt(sbf.length()-1);
                    return sbf.toString();
                }
            }
        }
        return "";
    }

    /**
     * Walks the condition tree depth first: a node's children are converted before the node
     * itself. For each node, fieldId, also copied to tempId, is remapped through form_field; an
     * Ebuilder fieldValue through ebdf_data; formId through form; and config.sformId through
     * ebdf_obj. Unmapped ids are left as they are. The same node objects are edited in place and
     * collected into the returned array.
     */
    public JSONArray converConditionDatas(JSONArray datas, Map<String, Map<Object, Object>> idMap) {
        JSONArray newDatas = new JSONArray();
        for (int i = 0; i < datas.size(); i++) {
            JSONObject ld = datas.getJSONObject(i);
            JSONArray childDatas = ld.getJSONArray("datas");
            if (Util.isNotEmpty(childDatas)) {
                JSONArray newChildDatas = converConditionDatas(childDatas, idMap);
                ld.put("datas", newChildDatas);
            }

            // The maps are fetched again for every node; only their Long keys can match below.
            Map<Object, Object> fieldMap = Util.null2Map(idMap.get("form_field"));
            Map<Object, Object> objMap = Util.null2Map(idMap.get("ebdf_obj"));
            Map<Object, Object> formMap = Util.null2Map(idMap.get("form"));

            Long fieldId = ld.getLong("fieldId") == null ? 0L : ld.getLong("fieldId");
            String fieldValue = ebCommonimportPermissionUtil.null2String(ld.getString("fieldValue"));
            logger.info("fieldValue =" + fieldValue);
            String componentKey = ebCommonimportPermissionUtil.null2String(ld.getString("componentKey"));
            logger.info("componentKey =" + componentKey);
            Long newFieldId = 0L;
            for (Object key : fieldMap.keySet()) {
                // A linear scan that matches only Long keys equal to fieldId, so the id types must
                // agree for a node to be remapped.
                if (key instanceof Long && key.equals(fieldId)) {
                    newFieldId = (Long) fieldMap.get(key);
                }
            }
            if (newFieldId != null && newFieldId > 0) {
                ld.put("fieldId", newFieldId + "");
                ld.put("tempId", newFieldId + "");
                // The value is rewritten only when the field was remapped, the value is non-empty
                // and the component is Ebuilder.
                if (!fieldValue.equals("")) {

                    Map<Object, Object> fieldOptionMap = new HashMap<>();
                    boolean flag = false;
                    if ("Ebuilder".equals(componentKey)) {
                        fieldOptionMap = Util.null2Map(idMap.get("ebdf_data"));
                        flag = true;
                    }
                    if (flag) {
                        String[] fieldValues = fieldValue.split(",");
                        String newFieldValue = "";
                        // Each comma-separated record id is looked up among the Long keys of
                        // ebdf_data by its string form. For example, "11,12" with {11:91} becomes
                        // "91,12".
                        for (String value : fieldValues) {
                            for (Object key : fieldOptionMap.keySet()) {
                                if (key instanceof Long && ebCommonimportPermissionUtil.null2String(key).equals(value)) {
                                    value = ebCommonimportPermissionUtil.null2String(fieldOptionMap.get(key));
                                }
                            }
                            newFieldValue += value + ",";
                        }
                        if (newFieldValue.endsWith(",")) {
                            newFieldValue = newFieldValue.substring(0, newFieldValue.length() - 1);
                        }
                        ld.put("fieldValue", newFieldValue);
                    }
                }
            }
            Long formId = ld.getLong("formId") == null ? 0L : ld.getLong("formId");
            Long newFormId = 0L;
            for (Object key : formMap.keySet()) {
                if (key instanceof Long && key.equals(formId)) {
                    newFormId = (Long) formMap.get(key);
                }
            }
            if (newFormId != null && newFormId > 0) {
                ld.put("formId", newFormId + "");
            }

            // config may be held as text or as an object, because it is read through null2String
            // before parsing. It is stored back as a JSONObject only when it has a positive
            // sformId.
            JSONObject config = JSONObject.parseObject(ebCommonimportPermissionUtil.null2String(ld.get("config")));
            if (config != null) {
                Long sformId = config.getLong("sformId") == null ? 0L : config.getLong("sformId");
                if (sformId != null && sformId > 0) {
                    try {
                        Long newSFormId = 0L;
                        for (Object key : objMap.keySet()) {
                            if (key instanceof Long && key.equals(sformId)) {
                                newSFormId = (Long) objMap.get(key);
                            }
                        }
                        if (newSFormId != null && newSFormId > 0) {
                            config.put("sformId", newSFormId + "");
                        }
                        ld.put("config", config);
                    } catch (Exception e) {
                    }
                }
            }

            newDatas.add(ld);
        }
        return newDatas;
    }

    /**
     * An explicitly given objId takes priority; otherwise the old object id is looked up in
     * objMap.
     */
    public static String getFilterObjId(String objId,Long oldObjId, Map<Object, Object> objMap) {
        if (Util.isNotEmpty(objId)) {
            return objId;
        } else {
            return Util.null2String(objMap.get(oldObjId));
        }
    }

    /**
     * 导入时处理filter对象
     *
     * @param filter
     */
    public static Map<String,Object> handleFilterTree(Map<String,Object> filter, String objId, Map<Object, Object> formFieldMap
            , Map<Object, Object> fieldOptionMap, Map<Object, Object> fieldOptionIdToName, Map<Object, Object> ebdfDataMap
            , Map<Object, Object> physicalDataMap) {
        // Passes an empty objMap, so when objId is empty a leaf's objId is left unchanged.
        return handleFilterTree(filter,objId,new HashMap<>(),formFieldMap,fieldOptionMap,fieldOptionIdToName,ebdfDataMap,physicalDataMap);
    }

    /**
     * 导入时处理filter对象
     *
     * @param filter
     */
    public static Map<String,Object> handleFilterTree(Map<String,Object> filter, String objId, Map<Object, Object> objMap,Map<Object, Object> formFieldMap
            , Map<Object, Object> fieldOptionMap, Map<Object, Object> fieldOptionIdToName, Map<Object, Object> ebdfDataMap
            , Map<Object, Object> physicalDataMap) {
        // Recursive. A null or empty filter is returned as is. A group node, one that has datas or
        // has isParent "true", has each child converted and datas replaced with the resulting
        // list. A leaf with an id gets its objId, id and fieldName remapped, and for Ebuilder
        // fields its conditions.value list is remapped too. The filter map is edited in place and
        // returned.
        if (filter == null || filter.isEmpty()) {
            return filter;
        } else {
            if (filter.containsKey("datas") || "true".equals(Util.null2String(filter.get("isParent")))) {
                // A group without datas ends up with an empty datas list.
                List<Map<String, Object>> datas = Optional.ofNullable((List<Map<String, Object>>) filter.get("datas")).orElse(new ArrayList<>(1));
                List<Map<String, Object>> nodeDatas = new ArrayList<>();
                for (Map<String, Object> data : datas) {
                    nodeDatas.add(handleFilterTree(data, objId, objMap, formFieldMap, fieldOptionMap, fieldOptionIdToName, ebdfDataMap, physicalDataMap));
                }
                filter.put("datas", nodeDatas);
            } else {
                // -1 is the fallback passed for a missing or unreadable id, and such leaves are
                // returned untouched.
                Long oldFieldId = Util.getLongValue(filter.get("id"), -1L);
                Long oldObjId = Util.getLongValue(filter.get("objId"), -1L);
                if (oldFieldId != -1) {
                    String newObjId = getFilterObjId(objId, oldObjId, objMap);
                    if (Util.isNotEmpty(newObjId)) {
                        filter.put("objId", newObjId);
                    }
                    String filterFieldId = Util.null2String(formFieldMap.get(oldFieldId));
                    String fieldType = Util.null2String(filter.get("fieldType"));
                    String compType = Util.null2String(filter.get("compType"));
                    // id and fieldName both take the new field id; when the field id has no
                    // mapping, both keep their old values.
                    if (!StringUtils.isEmpty(filterFieldId)) {
                        filter.put("id",filterFieldId);
                        filter.put("fieldName",filterFieldId);
                    }
                    //控件值处理 fieldType compType
                    if ("Ebuilder".equalsIgnoreCase(fieldType) || "Ebuilder".equalsIgnoreCase(compType)) {
                        // When conditions is absent, the edits go to a new map that is not
                        // attached to the filter, so nothing changes.
                        Map<String, Object> conditions = Optional.ofNullable((Map<String, Object>) filter.get("conditions")).orElse(new HashMap<>(1));
                        String value = Util.null2String(conditions.get("value"));
                        String[] values = value.split(",");
                        for (int i = 0; i < values.length; i++) {
                            //ebuilder控件oldid替换
                            String newId = Util.null2String(ebdfDataMap.get(Util.getLongValue(values[i], -1L)));
                            if (Util.isEmpty(newId)) {//未找到时再从physicalDataMap中查找
                                newId = Util.null2String(physicalDataMap.get(Util.getLongValue(values[i], -1L)));
                            }
                            if (Util.isNotEmpty(newId)) {
                                values[i] = newId;
                            }
                        }
                        conditions.put("value", String.join(",", values));
                    }
                }
            }
            return filter;
        }
    }

    /**
     * Reads two maps from the context's transfer map: old table name to new table name, and new
     * table name to index list. For every non-empty new table name it builds a CREATE_TABLE DDL
     * context with that table's indexes and runs it. With no name mapping it returns without
     * issuing any DDL.
     */
    public void physicalTableRollBack(EbPrePrimaryKeyInstallerServiceContext primaryKeyInsallerServiceContext){
        Map<Object, Object> oldTableNameToNewTableNameMap = (Map<Object, Object>) primaryKeyInsallerServiceContext.getTransferMap().get("oldTableNameToNewTableNameMap");
        if (logger.isInfoEnabled()) {
            logger.info(primaryKeyInsallerServiceContext.getTaskId()+",addPhysicalTable oldTableNameToNewTableNameMap信息:" + JSONObject.toJSONString(oldTableNameToNewTableNameMap));
        }

        Map<String, List<Map<String,String>>> newTableNameToIndexMap = (Map<String, List<Map<String,String>>>) primaryKeyInsallerServiceContext.getTransferMap().get("newTableNameToIndexMap");
        if (logger.isInfoEnabled()) {
            logger.info(primaryKeyInsallerServiceContext.getTaskId()+",addPhysicalTable oldTableNameToNewTableNameMap信息:" + JSONObject.toJSONString(oldTableNameToNewTableNameMap));
        }

        if (oldTableNameToNewTableNameMap == null || oldTableNameToNewTableNameMap.size()<=0) {
            return;
        }

        List<String> tableNames = oldTableNameToNewTableNameMap.values().stream().map(e-> Util.null2String(e)).collect(Collectors.toList());
        if (tableNames == null || tableNames.size()<=0) {
            return;
        }

        for (String tableName:tableNames) {
            if (tableName == null || "".equals(tableName)) {
                continue;
            }
            CustomDdlSqlContext createTableOperation = new CustomDdlSqlContext();
            createTableOperation.setCustomSqlType(CustomSqlTypeEnum.CREATE_TABLE);
            createTableOperation.setInstallerContext(primaryKeyInsallerServiceContext.getInstallerContext());

            DdlTableContext ddlTableContext = new DdlTableContext();
            ddlTableContext.setTableName(tableName);
            List<DdlIndexContext> indexContexts = new ArrayList<>();
            // The index map is keyed by the new table name. Each map entry in the list gives an
            // index name and its comma-separated column list.
            List<Map<String,String>> indexs = newTableNameToIndexMap.get(tableName);
            if (indexs != null && indexs.size()>0) {
                for (Map<String,String> indexMap:indexs) {
                    for (String key:indexMap.keySet()) {
                        DdlIndexContext ddlIndexContext = new DdlIndexContext();
                        ddlIndexContext.setIndexName(key);
                        // For example, {"idx_a":"c1,c2"} yields index idx_a on columns c1 and c2.
                        // An empty column text yields an index with no columns set.
                        if (Util.isNotEmpty(indexMap.get(key))) {
                            ddlIndexContext.setColumns(Arrays.asList(indexMap.get(key).split(",")));
                        }
                        indexContexts.add(ddlIndexContext);
                    }

                }
            }

            if (logger.isInfoEnabled()) {
                logger.info("迁入迁出索引测试physicalTableRollBack：" + JSONObject.toJSONString(indexContexts)+",tableName:"+tableName+",taskid:"+primaryKeyInsallerServiceContext.getTaskId());
            }

            ddlTableContext.setIndexContexts(indexContexts);

            createTableOperation.setDdlTableContext(ddlTableContext);
            // One DDL call per table, issued in the iteration order of the name map's values;
            // failures are not caught here.
            executeSqlService.executeCustomDdlSql(createTableOperation);

        }

    }

	/**
	 * For each govern permission with a govern_data_relation, the JSON is parsed and the object is
	 * sent to the remote govern service together with belong_id as objId, the tenant, the employee
	 * and the govern_coms_info rows. The same object is then serialized back into the row. A
	 * failure in the remote call is logged and leaves the row's JSON as it was.
	 */
	public void preHandleGovernPermission(EbPreInstallerServiceContext ebPreInstallerContext) {
		String tenantKey = ebPreInstallerContext.getTenantKey();
		Long employeeId = ebPreInstallerContext.getEmployeeId();
		Map<String, List<Map<String, Object>>> dataMap = ebPreInstallerContext.getDataMap();
		List<Map<String, Object>> fieldPermissions = dataMap.getOrDefault("ebdf_permission", new ArrayList<>());
		List<Map<String, Object>> governComsInfo = dataMap.getOrDefault("govern_coms_info", new ArrayList<>());
		if (CollectionUtils.isNotEmpty(fieldPermissions)) {
			for (Map<String, Object> fieldPermission : fieldPermissions) {
				try {
					String orgType = ebCommonimportPermissionUtil.null2String(fieldPermission.get("org_type"));
					if (!StringUtils.isEmpty(orgType) && orgType.equalsIgnoreCase("govern")) {
						//添加预处理方法
						Long belongId = Util.getLongValue(fieldPermission.get("belong_id"));
						String governDataRelation = Util.null2String(fieldPermission.get("govern_data_relation"));
						if (StringUtils.isNotEmpty(governDataRelation)) {
							GovernUnitPermission governUnitPermission = JSON.parseObject(governDataRelation, GovernUnitPermission.class);
							if (governUnitPermission != null) {
								try {
									Map<String,Object> param = new HashMap<>();
									param.put("objId",Util.null2String(belongId));
									param.put("tenantKey",tenantKey);
									param.put("employeeId",Util.null2String(employeeId));
									param.put("governComsInfo",governComsInfo);
									comsDubboService.preHandleGovernPermission(governUnitPermission, param);
									fieldPermission.put("govern_data_relation",JSON.toJSONString(governUnitPermission));
								} catch (Exception e) {
									logger.error("preHandleGovernPermission>>> error  {}", e);
								}
							}
						}
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Only an objectType of "3" is handled: objectValue is read as a Long, matched against the
	 * Long keys of the form_field map, and replaced by the new id, and the JSON is written back.
	 * For example, objectValue "44" with {44:944} becomes "944". Other object types, or a value
	 * with no match, leave the row unchanged.
	 */
	public void preMainHandleGovernPermission(Map<String, Object> fieldPermission, Map<Object, Object> fieldMap) {
		String governDataRelation = Util.null2String(fieldPermission.get("govern_data_relation"));
		if (StringUtils.isNotEmpty(governDataRelation)) {
			GovernUnitPermission governUnitPermission = JSON.parseObject(governDataRelation, GovernUnitPermission.class);
			if (governUnitPermission != null) {
				try {
					if ("3".equals(governUnitPermission.getObjectType())) {
						Long oldObjectValue = Util.getLongValue(governUnitPermission.getObjectValue());
						Object newObjectValue = null;
						for (Object key : fieldMap.keySet()) {
							if (key instanceof Long && key.equals(oldObjectValue)) {
								newObjectValue = fieldMap.get(key);
								break;
							}
						}
						if (!Objects.isNull(newObjectValue)) {
							governUnitPermission.setObjectValue(Util.null2String(newObjectValue));
							fieldPermission.put("govern_data_relation",JSON.toJSONString(governUnitPermission));
						}
					} else {
						return;
					}
				} catch (Exception e) {
					logger.error("preMainHandleGovernPermission>>> error  {}", e);
				}
			}
		}
	}
}
