/*
 * Rewrites IDs inside rows that an installer has just imported, so that they point at the new IDs
 * given to related records during the same import. The context's server ID map is read as
 * application name, then table name, then a map whose keys are looked up as old IDs and whose
 * values are used as the new IDs. Each pass takes one of these inner maps, loads the affected rows
 * through mappers, DAOs or services, swaps the embedded IDs and writes the rows back. The passes
 * run in a fixed order and share only those maps, so a missing or empty map skips its pass.
 * postHandle runs the common pass and then logs the maps, and querySql runs a Base64-encoded
 * statement on a logical data source.
 */
package com.zalmevel.ebuilder.form.installer;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.map.CaseInsensitiveMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.handle.enums.EbInstallerHandleServiceEnum;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.client.entity.button.EsbScene;
import com.zalmevel.ebuilder.form.client.service.flow.EbuilderFlowStatusNotifierRpc;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.interfacecfg.po.InterfaceCfgPO;
import com.zalmevel.ebuilder.form.core.service.interfacecfg.InterfaceCfgBaseService;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.esb.dao.EsbDao;
import com.zalmevel.ebuilder.form.esb.dao.po.ButtonEsbListPO;
import com.zalmevel.ebuilder.form.esb.service.EbCommonEbuilderESBEventService;
import com.zalmevel.ebuilder.form.esb.service.EsbListService;
import com.zalmevel.ebuilder.common.installer.dao.EbuilderFormDataMapper;
import com.zalmevel.ebuilder.form.installer.util.EbPermissionInstallerUtil;
import com.zalmevel.ebuilder.form.remote.service.EBFormRestApiPostHandleService;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.publishkit.api.util.PublishKitRuntimeUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * The bean is registered under an explicit name, so callers and qualifiers have to use that name
 * rather than the default derived from the class name.
 */
@Service("ebuilderform_EbCommonFormPostHandleServiceImpl")
public class EbCommonFormPostHandleServiceImpl implements EbCommonPostHandleService {
    private static final Logger logger = LoggerFactory.getLogger(EbCommonFormPostHandleServiceImpl.class);
    /**
     * Mapper used for most of the raw reads and ID updates below: app-to-workflow links, outform
     * tables, view designers, encrypt details and data associations.
     */
    @Autowired
    private EbuilderFormDataMapper ebCommonebuilderFormDataMapper;
    @Autowired
    private EbCommonListPermissionUtil ebCommonlistPermissionUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private EsbDao esbDao;
    @Autowired
    private EsbListService esbListService;
    @Autowired
    private EbCommonListDao ebCommonlistDao;
    /**
     * The qualifier picks the bean registered under this name when more than one implementation of
     * the ESB event service exists.
     */
    @Qualifier("ebuilderform_EbCommonEbuilderESBEventServiceImpl")
    @Autowired
    private EbCommonEbuilderESBEventService ebCommonebuilderESBEventService;
    /**
     * Used only by querySql, which sends encoded SQL to a named logical service.
     */
    @Autowired
    private DataSetService dataSetService;
    @Autowired
    private InterfaceCfgBaseService interfaceCfgBaseService;
    @Autowired
    private EBFormRestApiPostHandleService ebFormRestApiPostHandleService;
    /**
     * Builds the RPC proxy for the flow status notifier in the workflow pass, using the group name
     * that ebRuntimeHelper returns.
     */
    @Autowired
    private PublishKitRuntimeUtil publishKitRuntimeUtil;
    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;
    @Autowired
    private EbPermissionInstallerUtil permissionInstallerUtil;

    /**
     * Each pass is guarded by an emptiness check on its own ID map and works on its own rows. Most
     * per-row or per-pass failures are caught and logged, so a bad row usually does not stop the
     * later passes. The workflow, outform, view designer, list and object passes have no such
     * catch, however, and an exception in any of them ends the whole method.
     */
    @Override
    public void commonPostHandle(PostProcessContext context) {
        // Every lookup falls back to an empty HashMap, so a service or table with no imported rows
        // gives an empty map and the emptiness checks below skip that pass instead of failing on
        // null. Example: if the ESB application name is absent from the server ID map, both
        // esbIdMap and esbApplicationIdMap end up empty.
        Map<String, Map<Object, Object>> formIdMap = Optional.ofNullable((Map)context.getServerIdMap().get(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName())).orElse(new HashMap());
        Map<String, Map<Object, Object>> designerMap = Optional.ofNullable((Map)context.getServerIdMap().get(EbInstallerHandleServiceEnum.APP_HANDLE_SERVICE.getApplicationName())).orElse(new HashMap());
        // The page and layout component maps come from the app designer's section. The form's own
        // maps come from the form section, and the report and ESB maps from their own sections.
        Map<Object, Object> pageIdMap = Optional.ofNullable((Map) designerMap.get("ebdp_page")).orElse(new HashMap());
        Map<Object, Object> componentIdMap = Optional.ofNullable((Map)designerMap.get("ebdd_layout_component")).orElse(new HashMap());
        Map<Object, Object> ebdfViewDesignerMap = Optional.ofNullable((Map)formIdMap.get("ebdf_view_designer")).orElse(new HashMap());
        Map<Object, Object> ebdfListFieldActionMap = Optional.ofNullable((Map)formIdMap.get("ebdf_list_field_action")).orElse(new HashMap());
        Map<Object, Object> appIdMap = Optional.ofNullable((Map)designerMap.get("ebda_app")).orElse(new HashMap());
        Map<String, Map<Object, Object>> reportMap = Optional.ofNullable((Map)context.getServerIdMap().get(EbInstallerHandleServiceEnum.EDC_HANDLE_SERVICE.getApplicationName())).orElse(new HashMap());
        Map<Object, Object> reportIdMap = Optional.ofNullable((Map)reportMap.get("edc_report_dev")).orElse(new HashMap());
        Map<Object, Object> ebdfListLineActionMap = Optional.ofNullable((Map)formIdMap.get("ebdf_list_line_action")).orElse(new HashMap());
        Map<Object, Object> encryptExportDetailIdMap = Optional.ofNullable((Map)formIdMap.get("ebdf_encrypt_export_detail")).orElse(new HashMap());
        Map<Object, Object> encryptShareDetailIdMap = Optional.ofNullable((Map)formIdMap.get("ebdf_encrypt_share_detail")).orElse(new HashMap());
        Map<Object, Object> objIdMap = Optional.ofNullable((Map)formIdMap.get("ebdf_obj")).orElse(new HashMap());
        Map<Object, Object> listIdMap = Optional.ofNullable((Map)formIdMap.get("ebdf_list")).orElse(new HashMap());
        Map<Object, Object> formFieldIdMap = Optional.ofNullable((Map)formIdMap.get("form_field")).orElse(new HashMap());
        Map<String, Map<Object, Object>> esbIdMap = Optional.ofNullable((Map)context.getServerIdMap().get(EbInstallerHandleServiceEnum.ESB_HANDLE_SERVICE.getApplicationName())).orElse(new HashMap());
        Map<Object, Object> esbApplicationIdMap = Optional.ofNullable((Map)esbIdMap.get("esb_application")).orElse(new HashMap());
        Map<Object, Object> customSetformTableIdMap = Optional.ofNullable((Map)esbIdMap.get("custom_setform_table")).orElse(new HashMap());
        Map<Object, Object> ebdfButtonEsbListMap = Optional.ofNullable((Map)formIdMap.get("ebdf_button_esb_list")).orElse(new HashMap());

        Map<Object, Object> customOutformTableMap = Optional.ofNullable((Map)formIdMap.get("custom_outform_table")).orElse(new HashMap());
        Map<Object, Object> ebdfButtonEsbMap = Optional.ofNullable((Map)formIdMap.get("ebdf_button_esb")).orElse(new HashMap());
        Map<Object, Object> ebdfEsbEventMap = Optional.ofNullable((Map)formIdMap.get("ebdf_esb_event")).orElse(new HashMap());
        Map<Object, Object> ebdfDataAssociationMap = Optional.ofNullable((Map)formIdMap.get("ebdf_data_association")).orElse(new HashMap());
        // This is a separate page map used only for data associations whose page type is VIEWPORT,
        // while PAGE associations use pageIdMap.
        Map<Object, Object> ebdf_view_designer_page = Optional.ofNullable((Map)formIdMap.get("ebdf_view_designer_page")).orElse(new HashMap());
        Map<Object, Object> ebdfButtonActionIdMap = Optional.ofNullable((Map)formIdMap.get("ebdf_button_action")).orElse(new HashMap());
        Map<Object, Object> ebdfDataIdMap = Optional.ofNullable((Map)formIdMap.get("ebdf_data")).orElse(new HashMap());
        Map<Object, Object> ebdfPhysicalDataIdMap = Optional.ofNullable((Map)formIdMap.get("ebdf_physical_data")).orElse(new HashMap());
        Map<Object, Object> edcMultiPathIdMap = Optional.ofNullable((Map)reportMap.get("edc_multi_task_execution")).orElse(new HashMap());
        Map<Object, Object> edcMultiTaskIdMap = Optional.ofNullable((Map)reportMap.get("edc_multi_report_task")).orElse(new HashMap());
        Map<Object, Object> ebdfAppRefWorkflowDataIdMap = Optional.ofNullable((Map)formIdMap.get("ebdf_app_ref_workflow")).orElse(new HashMap());
        Map<Object, Object> ebdfInterfaceCfgMap = Optional.ofNullable((Map)formIdMap.get("ebdf_interface_cfg")).orElse(new HashMap());
        // Fills in the relate key on imported app-to-workflow link rows. The rows are loaded by
        // the new IDs in the map's values, and the key is then looked up from the relate-form
        // table for each workflow.
        if (Util.isNotEmpty(ebdfAppRefWorkflowDataIdMap)) {
            logger.info("ebdfAppRefWorkflowDataIdMap====ebdfAppRefWorkflowDataIdMap:" + JSON.toJSONString(ebdfAppRefWorkflowDataIdMap));
            Collection<Object> values = ebdfAppRefWorkflowDataIdMap.values();
            List<Object> ebdfAppRefWorkflowIds = new ArrayList(values);
            logger.info("ebdfAppRefWorkflowDataIdMap====ebdfAppRefWorkflowIds:" + JSON.toJSONString(ebdfAppRefWorkflowIds));
            List<CaseInsensitiveMap<String, Object>> ebdfAppRefWorkflowList = this.ebCommonebuilderFormDataMapper.getAppRefWorkflow(ebdfAppRefWorkflowIds);
            if (CollectionUtils.isNotEmpty(ebdfAppRefWorkflowList)) {
                // Stays false if the RPC below throws, so a failed check leads to the form service
                // being queried.
                Boolean isFlowCard = false;

                try {
                    // The RPC group is built for the workflow application without an app ID, and
                    // the notifier's answer is taken for the importing tenant and employee from
                    // the context.
                    String group = this.ebRuntimeHelper.buildRealGroupWithoutAppId("ebuilderworkflow");
                    EbuilderFlowStatusNotifierRpc flowStatusNotifierRpc = this.publishKitRuntimeUtil.buildRpcService(EbuilderFlowStatusNotifierRpc.class, group);
                    String tenantKey = context.getTenantKey();
                    Long employeeId = context.getEmployeeId();
                    SimpleEmployee simpleEmployee = new SimpleEmployee(tenantKey);
                    simpleEmployee.setId(employeeId);
                    isFlowCard = flowStatusNotifierRpc.StatusNotifier(simpleEmployee);
                } catch (Exception e) {
                    logger.error("判断流程服务部署方式失败:{}", e);
                }

                // Only rows that have a workflow ID and still lack a relate key are collected.
                // Rows that already carry a key are left untouched. Example: rows (workflowid 7,
                // relatekey empty) and (9, "44") give the list [7].
                List<Long> workflowIds = new ArrayList();
                Iterator workflowRowIterator = ebdfAppRefWorkflowList.iterator();

                while(workflowRowIterator.hasNext()) {
                    Map map = (Map)workflowRowIterator.next();
                    String workflowid = Util.null2String(map.get("workflowid"));
                    String relatekey = Util.null2String(map.get("relatekey"));
                    logger.info("ebdfAppRefWorkflowDataIdMap>>>workflowid={},relatekey={}", workflowid, relatekey);
                    if (!Util.isEmpty(workflowid) && Util.isEmpty(relatekey)) {
                        workflowIds.add(Util.getLongValue(workflowid));
                    }
                }

                logger.info("ebdfAppRefWorkflowDataIdMap>>>isFlowCard={},workflowIds.size()={}", isFlowCard, workflowIds.size());
                // The boolean result of the RPC chooses which of the two logical services the
                // relate-form query is sent to.
                String serviceName = isFlowCard ? "weaver-workflow-pathdef-service" : "weaver-ebuilder-form-service";
                if (Util.isNotEmpty(workflowIds)) {
                    // The IDs are Long values, joined with commas into the IN list. Example: [7,
                    // 12] gives "workflowid in (7,12)".
                    String ids = StringUtils.join(workflowIds, ",");
                    String sql = "select workflowid,relatekey from  wfp_relateform where workflowid in (" + ids + ")";
                    logger.info("ebdfAppRefWorkflowDataIdMap====sql:" + sql);
                    // querySql returns the records as case-insensitive maps, which is why the
                    // lowercase column names below match.
                    List<Map<String, Object>> maps = this.querySql(sql, serviceName);
                    Iterator relateFormIterator = maps.iterator();

                    while(relateFormIterator.hasNext()) {
                        Map<String, Object> map = (Map)relateFormIterator.next();
                        if (logger.isInfoEnabled()) {
                            logger.info("ebdfAppRefWorkflowDataIdMap====map:{}", JSONObject.toJSONString(map));
                        }

                        // For each returned row with a non-empty relate key, every link row for
                        // that workflow ID has the key written into it as a long. Rows with an
                        // empty key do nothing.
                        Long workflowid = Util.getLongValue(Util.null2String(map.get("workflowid")));
                        String relatekey = Util.null2String(map.get("relatekey"));
                        if (Util.isNotEmpty(relatekey)) {
                            this.ebCommonebuilderFormDataMapper.updateAppRefWorkflowByWorkflowId(Util.getLongValue(relatekey), workflowid);
                        }
                    }
                }

            }
        }

        // Permissions for the imported objects are handled whether or not link rows were found.
        this.permissionInstallerUtil.handlePermission(objIdMap);

        // Points imported custom outform tables at the new set-form table IDs taken from the ESB
        // section's map. The old set_form_id is parsed to a Long before lookup, so the map's keys
        // have to be Longs to match.
        if (Util.isNotEmpty(customOutformTableMap)) {
            logger.info("customOutformTableMap====customOutformTableMap:" + JSON.toJSONString(customOutformTableMap));
            Collection<Object> values = customOutformTableMap.values();
            List<Object> customOutformTableIds = new ArrayList(values);
            logger.info("customOutformTableMap====ebIds:" + JSON.toJSONString(customOutformTableIds));
            List<CaseInsensitiveMap<String, Object>> ebvdList = this.ebCommonebuilderFormDataMapper.getEsbcustomOutformTable(customOutformTableIds);
            if (CollectionUtils.isNotEmpty(ebvdList)) {
                Iterator outformIterator = ebvdList.iterator();

                while(outformIterator.hasNext()) {
                    Map map = (Map)outformIterator.next();
                    String setFormId = Util.null2String(map.get("set_form_id"));
                    Long newSetFormId = Util.getLongValue(Util.null2String(customSetformTableIdMap.get(Util.getLongValue(setFormId))));
                    if (Util.isNotEmpty(newSetFormId)) {
                        this.ebCommonebuilderFormDataMapper.updateEsbcustomOutformTableById(Util.getLongValue(Util.null2String(map.get("id"))), newSetFormId);
                    }
                }
            }
        }

        List ids;
        List buttonEsbLists;
        List buttonEsbListsToUpdate;
        if (MapUtils.isNotEmpty(ebdfButtonEsbListMap)) {
            Collection<Object> values = ebdfButtonEsbListMap.values();
            List<Object> ebdfButtonEsbListIds = new ArrayList(values);
            // Each new ID is turned into a Long, with -1 passed as the fallback for values that
            // can't be read, and the list is used to load the button ESB list rows.
            ids = (List)ebdfButtonEsbListIds.stream().map((e) -> {
                return Util.getLongValue(Util.null2String(e), -1L);
            }).collect(Collectors.toList());
            buttonEsbLists = this.esbListService.listByIds(ids);
            buttonEsbListsToUpdate = new ArrayList();
            if (Util.isNotEmpty(buttonEsbLists)) {
                Iterator buttonEsbListIterator = buttonEsbLists.iterator();

                while(buttonEsbListIterator.hasNext()) {
                    ButtonEsbListPO buttonEsbList = (ButtonEsbListPO)buttonEsbListIterator.next();

                    try {
                        Long applicationId = buttonEsbList.getApplicationId();
                        // Only rows whose application ID has an entry in the ESB application map
                        // are changed. The others keep their ID and are not written.
                        if (esbApplicationIdMap.containsKey(applicationId)) {
                            Long newApplicationId = Util.getLongValue(Util.null2String(esbApplicationIdMap.get(applicationId)));
                            logger.info("ebdfButtonEsbListMap>>>>applicationId:" + applicationId + ",newApplicationId:" + newApplicationId);
                            buttonEsbList.setApplicationId(newApplicationId);
                            buttonEsbListsToUpdate.add(buttonEsbList);
                        }
                    } catch (Exception e) {
                        // A failure on one row is logged with its stack trace, and the loop goes
                        // on to the next row.
                        logger.error("ebdfButtonEsbListMap err:" + e + "<<msg:" + ExceptionUtils.getStackTrace(e), e);
                    }
                }

                // All changed rows are written in one batch call, and the call is skipped when
                // nothing matched.
                if (buttonEsbListsToUpdate.size() > 0) {
                    this.esbListService.updateBatchById(buttonEsbListsToUpdate);
                }
            }
        }

        List esbSceneList;
        // Same application ID remap as the pass above, but for ESB scenes. The scenes are loaded
        // for the context's tenant and each changed scene is written at once rather than in a
        // batch.
        if (MapUtils.isNotEmpty(ebdfButtonEsbMap)) {
            Collection<Object> values = ebdfButtonEsbMap.values();
            List<Object> ebdfButtonEsbIds = new ArrayList(values);
            ids = (List)ebdfButtonEsbIds.stream().map((e) -> {
                return Util.getLongValue(Util.null2String(e), -1L);
            }).collect(Collectors.toList());
            esbSceneList = this.esbDao.getEsbSceneByIdList(ids, context.getTenantKey());
            if (Util.isNotEmpty(esbSceneList)) {
                Iterator esbSceneIterator = esbSceneList.iterator();

                while(esbSceneIterator.hasNext()) {
                    EsbScene esbScene = (EsbScene)esbSceneIterator.next();

                    try {
                        Long applicationId = esbScene.getApplicationId();
                        if (esbApplicationIdMap.containsKey(applicationId)) {
                            Long newApplicationId = Util.getLongValue(Util.null2String(esbApplicationIdMap.get(applicationId)));
                            logger.info("ebdfButtonEsbMap>>>>applicationId:" + applicationId + ",newApplicationId:" + newApplicationId);
                            esbScene.setApplicationId(newApplicationId);
                            this.esbDao.updateEsbSceneById(esbScene);
                        }
                    } catch (Exception e) {
                        logger.error("ebdfButtonEsbMap err:" + e + "<<msg:" + ExceptionUtils.getStackTrace(e), e);
                    }
                }
            }
        }

        // The imported interface configurations are handed as a whole to the REST API
        // post-handler, together with the task ID and an employee built from the tenant key and
        // employee ID. The whole pass sits in one try, so any failure skips it and is logged.
        if (Util.isNotEmpty(ebdfInterfaceCfgMap)) {
            Collection<Object> values = ebdfInterfaceCfgMap.values();
            logger.info("ebdfInterfaceCfg==" + JSON.toJSONString(ebdfInterfaceCfgMap));

            try {
                List<Long> ebdfInterfaceCfgIds = (List)values.stream().map((e) -> {
                    return Util.getLongValue(Util.null2String(e), -1L);
                }).collect(Collectors.toList());
                List<InterfaceCfgPO> interfaceCfgPOS = this.interfaceCfgBaseService.listByIds(ebdfInterfaceCfgIds);
                if (Util.isNotEmpty(interfaceCfgPOS)) {
                    String tenantKey = context.getTenantKey();
                    Long employeeId = context.getEmployeeId();
                    SimpleEmployee simpleEmployee = new SimpleEmployee(tenantKey);
                    simpleEmployee.setId(employeeId);
                    this.ebFormRestApiPostHandleService.batchCoverOpenApi(context.getTaskId(), interfaceCfgPOS, simpleEmployee);
                }
            } catch (Exception e) {
                logger.error("ebdfEsbEventMap err:", e);
            }
        }

        List<com.zalmevel.ebuilder.form.common.entity.list.List> lists;
        // Remaps the page ID and the PC and mobile layout component IDs held by each imported view
        // designer row.
        if (MapUtils.isNotEmpty(ebdfViewDesignerMap)) {
            logger.info("ebdfViewDesignerMap====ebdfViewDesignerMap:" + JSON.toJSONString(ebdfViewDesignerMap));
            Collection<Object> values = ebdfViewDesignerMap.values();
            List<Object> evdIds = new ArrayList(values);
            logger.info("ebdfViewDesignerMap====ebIds:" + JSON.toJSONString(evdIds));
            List<CaseInsensitiveMap<String, Object>> ebvdList = this.ebCommonebuilderFormDataMapper.getEbuilderViewDesignerByIds(evdIds);
            if (CollectionUtils.isNotEmpty(ebvdList)) {
                Iterator viewDesignerIterator = ebvdList.iterator();

                while(viewDesignerIterator.hasNext()) {
                    Map map = (Map)viewDesignerIterator.next();
                    Long oldPageId = Util.getLongValue(Util.null2String(map.get("page_id")), -1L);
                    // An unmapped page ID is kept as is, and the -1 fallback applies when page_id
                    // can't be read.
                    Long newPageId = pageIdMap.containsKey(oldPageId) ? Util.getLongValue(Util.null2String(pageIdMap.get(oldPageId))) : oldPageId;
                    String oldCompStr = Util.null2String(map.get("comp_str"));
                    // Rows with an empty comp_str are skipped completely, including the page ID
                    // update.
                    if (!Util.isEmpty(oldCompStr)) {
                        String newCompStr = oldCompStr;
                        Long id = Util.getLongValue(Util.null2String(map.get("id")), -1L);

                        try {
                            // comp_str is a JSON object whose "pc" and "mobile" values are looked
                            // up as strings in the component map, and each is kept when it has no
                            // entry. Example: {"pc":"11","mobile":"12"} with a component map of
                            // {"11":"91"} becomes {"pc":"91","mobile":"12"}.
                            Map<String, String> oldComs = JSONUtil.parse(oldCompStr, Map.class);
                            String newPc = componentIdMap.containsKey(Util.null2String(oldComs.get("pc"))) ? Util.null2String(componentIdMap.get(Util.null2String(oldComs.get("pc")))) : Util.null2String(oldComs.get("pc"));
                            String newMobile = componentIdMap.containsKey(Util.null2String(oldComs.get("mobile"))) ? Util.null2String(componentIdMap.get(Util.null2String(oldComs.get("mobile")))) : Util.null2String(oldComs.get("mobile"));
                            logger.info("ebdfViewDesignerMap====componentIdMap:" + JSON.toJSONString(componentIdMap));
                            logger.info("ebdfViewDesignerMap====newPc:" + newPc + ", newMobile:" + newMobile);
                            oldComs.put("pc", newPc);
                            oldComs.put("mobile", newMobile);
                            newCompStr = JSON.toJSONString(oldComs);
                        } catch (Exception e) {
                            logger.error("Exception", e);
                        }

                        this.ebCommonebuilderFormDataMapper.updateEbuilderViewDesigner(id, newPageId, newCompStr);
                    }
                }
            }
        }

        // The new list IDs are used twice. Only values that are Long instances get default list
        // permissions, while all values are passed to getListByIds.
        List newLists = new ArrayList(listIdMap.values());
        logger.info("newLists===newLists.size:" + newLists.size());
        List<Long> newLisIds = new ArrayList();
        if (CollectionUtils.isNotEmpty(newLists)) {
            newLists.forEach((listId) -> {
                if (listId instanceof Long) {
                    newLisIds.add(Util.getLongValue(listId));
                }

            });
        }

        if (CollectionUtils.isNotEmpty(newLisIds)) {
            this.ebCommonlistPermissionUtil.initListDefaultPermission(newLisIds);
        }

        if (CollectionUtils.isNotEmpty(newLists)) {
            lists = this.ebCommonlistDao.getListByIds(newLists, context.getTenantKey());
            Iterator listIterator = lists.iterator();

            while(listIterator.hasNext()) {
                com.zalmevel.ebuilder.form.common.entity.list.List list = (com.zalmevel.ebuilder.form.common.entity.list.List)listIterator.next();
                JSONArray fieldJsonArr;
                // gridShowColumn holds a "field" array. For each field with linkUrl.page.appid,
                // the app ID is remapped through the app map and written back as a string.
                // Example: appid 100 with an app map of {100: 200} becomes "200".
                if (Util.isNotEmpty(list.getGridShowColumn())) {
                    JSONObject columnJson = JSONObject.parseObject(list.getGridShowColumn());
                    if (columnJson.containsKey("field")) {
                        fieldJsonArr = columnJson.getJSONArray("field");
                        if (fieldJsonArr != null && fieldJsonArr.size() > 0) {
                            for(int i = 0; i < fieldJsonArr.size(); ++i) {
                                JSONObject fieldJson = fieldJsonArr.getJSONObject(i);
                                if (fieldJson.containsKey("linkUrl")) {
                                    JSONObject linkUrlJson = fieldJson.getJSONObject("linkUrl");
                                    if (linkUrlJson != null && linkUrlJson.containsKey("page")) {
                                        JSONObject page = linkUrlJson.getJSONObject("page");
                                        if (page != null && page.containsKey("appid")) {
                                            Long oldAppid = page.getLong("appid");
                                            Long newAppid = Util.getLongValue(appIdMap.get(oldAppid));
                                            // Only a positive new app ID counts as a mapping. The
                                            // list is saved again after each changed field, and
                                            // each save carries every change made to the JSON so
                                            // far.
                                            if (newAppid != null && newAppid > 0L) {
                                                page.put("appid", Util.null2String(newAppid));
                                                list.setGridShowColumn(columnJson.toJSONString());
                                                this.ebCommonlistDao.update(list);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The smart analysis JSON may carry appId and pageId, which are remapped
                // separately through the app and page maps. Only positive old IDs that have an
                // entry are replaced.
                if (Util.isNotEmpty(list.getSmartAnalyseJson())) {
                    JSONObject smartJson = JSONObject.parseObject(list.getSmartAnalyseJson());
                    if (smartJson.containsKey("pageId") || smartJson.containsKey("appId")) {
                        Long oldAppId = Util.getLongValue(smartJson.getString("appId"));
                        Long oldPageId = Util.getLongValue(smartJson.getString("pageId"));
                        String newAppId = null;
                        if (oldAppId > 0L && appIdMap.containsKey(oldAppId)) {
                            newAppId = Util.null2String(appIdMap.get(oldAppId));
                            smartJson.put("appId", newAppId);
                        }

                        String newPageId = null;
                        if (oldPageId > 0L && pageIdMap.containsKey(oldPageId)) {
                            newPageId = Util.null2String(pageIdMap.get(oldPageId));
                            smartJson.put("pageId", newPageId);
                        }

                        // The list is written only when at least one ID changed. Example: appId 5
                        // mapped and pageId 8 unmapped writes the JSON with the new appId and
                        // pageId still 8.
                        if (newAppId != null || newPageId != null) {
                            list.setSmartAnalyseJson(smartJson.toJSONString());
                            this.ebCommonlistDao.updateSmartAnalyse(list);
                        }
                    }
                }
            }
        }

        List newObjIds;
        // Null values are dropped before the new object IDs are turned into Longs.
        if (Util.isNotEmpty(objIdMap)) {
            newObjIds = (List)objIdMap.values().stream().filter(Objects::nonNull).map(Util::getLongValue).collect(Collectors.toList());
            if (Util.isNotEmpty(newObjIds)) {
                // The two encrypt detail updates run only when their own maps are non-empty, but
                // both are keyed by the new object IDs rather than by the detail IDs.
                if (Util.isNotEmpty(encryptExportDetailIdMap)) {
                    this.ebCommonebuilderFormDataMapper.batchUpdateEncryptExportDetail(newObjIds);
                }

                if (Util.isNotEmpty(encryptShareDetailIdMap)) {
                    this.ebCommonebuilderFormDataMapper.batchUpdateEncryptShareDetail(newObjIds);
                }

                this.objDao.updateFormIdByObjIds(newObjIds);
            }
        }

        // Data associations point at either a view designer page or an app page. The page_type
        // column picks which map is used, ignoring case. Rows of any other type, or whose page has
        // no entry, are left unchanged.
        if (MapUtils.isNotEmpty(ebdfDataAssociationMap)) {
            Collection<Object> values = ebdfDataAssociationMap.values();
            List<Object> associationids = new ArrayList(values);
            List<CaseInsensitiveMap<String, Object>> associationList = this.ebCommonebuilderFormDataMapper.getDataAssociationMap(associationids);
            if (CollectionUtils.isNotEmpty(associationList)) {
                try {
                    Set<Map.Entry<Object, Object>> entries = pageIdMap.entrySet();
                    Iterator<Map.Entry<Object, Object>> iterator = entries.iterator();

                    // This loop only logs each old-to-new page pair before the associations are
                    // processed.
                    while(iterator.hasNext()) {
                        Map.Entry<Object, Object> me = (Map.Entry)iterator.next();
                        String key = Util.null2String(me.getKey());
                        String value = Util.null2String(me.getValue());
                        logger.info("ebdfDataAssociation==144=start:key" + key + "===value:" + value);
                    }

                    Iterator associationIterator = associationList.iterator();

                    while(associationIterator.hasNext()) {
                        Map map = (Map)associationIterator.next();

                        // The inner try makes a failure on one association skip only that row. The
                        // outer try covers the rest of the pass.
                        try {
                            String assId = Util.null2String(map.get("id"));
                            String pageType = Util.null2String(map.get("page_type"));
                            logger.info("ebdfDataAssociation==141=start:id" + assId + "===pageType:" + pageType);
                            Long oldPageId;
                            String newPageId;
                            Long id;
                            if ("VIEWPORT".equalsIgnoreCase(pageType)) {
                                oldPageId = Util.getLongValue(Util.null2String(map.get("page_id")), -1L);
                                if (ebdf_view_designer_page.containsKey(oldPageId)) {
                                    newPageId = Util.null2String(ebdf_view_designer_page.get(oldPageId));
                                    id = Util.getLongValue(assId, -1L);
                                    logger.info("ebdfDataAssociation=146=oldPageId:" + oldPageId + "===newPageId:" + newPageId + "===id:" + id);
                                    this.ebCommonebuilderFormDataMapper.updateDataAssociationById(id, newPageId);
                                }
                            } else if ("PAGE".equalsIgnoreCase(pageType)) {
                                oldPageId = Util.getLongValue(Util.null2String(map.get("page_id")), -1L);
                                if (pageIdMap.containsKey(oldPageId)) {
                                    newPageId = Util.null2String(pageIdMap.get(oldPageId));
                                    id = Util.getLongValue(assId, -1L);
                                    logger.info("ebdfDataAssociation=152=oldPageId:" + oldPageId + "===newPageId:" + newPageId + "===id:" + id);
                                    this.ebCommonebuilderFormDataMapper.updateDataAssociationById(id, newPageId);
                                }
                            }
                        } catch (Exception e) {
                            logger.error("ebdfDataAssociation165 err:" + e.getMessage() + "<<msg:" + ExceptionUtils.getStackTrace(e), e);
                        }
                    }
                } catch (Exception e) {
                    logger.error("ebdfDataAssociation err:" + e.getMessage() + "<<msg:" + ExceptionUtils.getStackTrace(e), e);
                }
            }
        }

        List ebdfDataList;
        // Remaps the report multi-path and multi-task IDs stored on imported form data rows.
        if (MapUtils.isNotEmpty(ebdfDataIdMap)) {
            Collection<Object> values = ebdfDataIdMap.values();
            List<Long> ebdfDataIds = (List)values.stream().map((item) -> {
                return Util.getLongValue(Util.null2String(item));
            }).collect(Collectors.toList());
            ebdfDataList = this.dataDao.getDataListByIds(ebdfDataIds);
            if (CollectionUtils.isNotEmpty(ebdfDataList)) {
                // One try wraps the whole loop, so an exception on one row stops the remaining
                // rows of this pass, unlike the association pass.
                try {
                    Iterator ebdfDataIterator = ebdfDataList.iterator();

                    while(ebdfDataIterator.hasNext()) {
                        EbdfData ebdfData = (EbdfData)ebdfDataIterator.next();
                        Long oldMultiPathId = ebdfData.getMultiPathId();
                        Long oldMultiTaskId = ebdfData.getMultiTaskId();
                        // The multi-path and multi-task maps are keyed by Long. An unmapped or
                        // null old ID gives a value that is not positive. Example: path 5 mapped
                        // to 50 with the task unmapped gives an update of (50, old task ID) for
                        // that data ID.
                        Long newMultiPathId = Util.getLongValue(Util.null2String(edcMultiPathIdMap.get(oldMultiPathId)));
                        Long newMultiTaskId = Util.getLongValue(Util.null2String(edcMultiTaskIdMap.get(oldMultiTaskId)));
                        Long dataId = ebdfData.getId();
                        // The update writes both columns even when only one was remapped, so the
                        // side with no mapping keeps its old value.
                        if (newMultiPathId > 0L || newMultiTaskId > 0L) {
                            this.dataDao.updateMultiIdByDataId(newMultiPathId > 0L ? newMultiPathId : oldMultiPathId, newMultiTaskId > 0L ? newMultiTaskId : oldMultiTaskId, dataId);
                        }
                    }
                } catch (Exception e) {
                    logger.error("ebdfData err:" + e.getMessage() + "<<msg:" + ExceptionUtils.getStackTrace(e), e);
                }
            }
        }

        // The same path and task remap as the pass above, but for physical table rows. These are
        // read as column maps, so the old IDs come from multi_path_id and multi_task_id, and the
        // row is identified by form_table_id.
        if (MapUtils.isNotEmpty(ebdfPhysicalDataIdMap)) {
            Collection<Object> values = ebdfPhysicalDataIdMap.values();
            List<Long> ebdfPhysicalDataIds = (List)values.stream().map((item) -> {
                return Util.getLongValue(Util.null2String(item));
            }).collect(Collectors.toList());
            ebdfDataList = this.physicalTableDataDao.getPhysicalDatasByIds(ebdfPhysicalDataIds);
            if (CollectionUtils.isNotEmpty(ebdfDataList)) {
                try {
                    Iterator physicalDataIterator = ebdfDataList.iterator();

                    while(physicalDataIterator.hasNext()) {
                        Map<String, Object> physicalData = (Map)physicalDataIterator.next();
                        Long oldMultiPathId = Util.getLongValue(Util.null2String(physicalData.get("multi_path_id")));
                        Long oldMultiTaskId = Util.getLongValue(Util.null2String(physicalData.get("multi_task_id")));
                        Long newMultiPathId = Util.getLongValue(Util.null2String(edcMultiPathIdMap.get(oldMultiPathId)));
                        Long newMultiTaskId = Util.getLongValue(Util.null2String(edcMultiTaskIdMap.get(oldMultiTaskId)));
                        Long dataId = Util.getLongValue(Util.null2String(physicalData.get("form_table_id")));
                        // Both columns are written whenever either ID found a positive mapping,
                        // and the side with no mapping keeps its old value.
                        if (newMultiPathId > 0L || newMultiTaskId > 0L) {
                            this.physicalTableDataDao.updateMultiIdByDataId(newMultiPathId > 0L ? newMultiPathId : oldMultiPathId, newMultiTaskId > 0L ? newMultiTaskId : oldMultiTaskId, dataId);
                        }
                    }
                } catch (Exception e) {
                    logger.error("ebdfData err:" + e.getMessage() + "<<msg:" + ExceptionUtils.getStackTrace(e), e);
                }
            }
        }

    }

    @Override
    public void postHandle(PostProcessContext context) {
        // The common pass runs first, so every ID rewrite has already happened before the section
        // maps are read and logged.
        this.commonPostHandle(context);
        logger.info("FormPostHandleServiceImpl======context:" + context + ",context.getServerIdMap()" + context.getServerIdMap());
        // The section maps are read again from the context with the same empty-map fallback as in
        // commonPostHandle, so that logging never meets a null.
        Map<String, Map<Object, Object>> formIdMap = Optional.ofNullable((Map)context.getServerIdMap().get(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName())).orElse(new HashMap());
        logger.info("FormPostHandleServiceImpl======formIdMap:" + formIdMap);
        Map<String, Map<Object, Object>> designerMap = Optional.ofNullable((Map)context.getServerIdMap().get(EbInstallerHandleServiceEnum.APP_HANDLE_SERVICE.getApplicationName())).orElse(new HashMap());
        logger.info("FormPostHandleServiceImpl======designerMap:" + designerMap);
        Map<String, Map<Object, Object>> reportMap = Optional.ofNullable((Map)context.getServerIdMap().get(EbInstallerHandleServiceEnum.EDC_HANDLE_SERVICE.getApplicationName())).orElse(new HashMap());
        logger.info("FormPostHandleServiceImpl======reportMap:" + reportMap);
        Map<String, Map<Object, Object>> esbIdMap = Optional.ofNullable((Map)context.getServerIdMap().get(EbInstallerHandleServiceEnum.ESB_HANDLE_SERVICE.getApplicationName())).orElse(new HashMap());
        logger.info("FormPostHandleServiceImpl======esbIdMap:" + esbIdMap);
        Map<Object, Object> esbApplicationIdMap = Optional.ofNullable((Map)esbIdMap.get("esb_application")).orElse(new HashMap());
        Map<Object, Object> fieldOptionIdMap = Optional.ofNullable((Map)formIdMap.get("field_option")).orElse(new HashMap());
    }

    /**
     * Runs a read-only statement through the data set service against the given logical service
     * name. The SQL is Base64-encoded before it is sent.
     */
    private List<Map<String, Object>> querySql(String sql, String serviceName) {
        logger.info("FormPostHandleServiceImpl ====> sql:{}", sql);
        String statement = Base64.encode(sql);
        Map<String, Object> map = this.dataSetService.executeForQuery(SourceType.LOGIC, serviceName, statement);
        String status = String.valueOf(map.get("status"));
        // The records list is taken from the "records" entry and wrapped so that column names can
        // be read ignoring case.
        List<Map<String, Object>> result = (List)map.get("records");
        result = ImportUtils.buildCaseIgnoreMap(result);
        // A FAIL status is only logged with the returned message. The method still returns
        // whatever the records entry held, and it never throws because of the status.
        if (StringUtils.equals("FAIL", status)) {
            logger.error("数据源执行sql异常: {}", map.get("message"));
        }

        return result;
    }
}
