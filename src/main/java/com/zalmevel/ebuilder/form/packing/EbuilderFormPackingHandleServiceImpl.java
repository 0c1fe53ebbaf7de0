/*
 * Export-packing hooks for the form service, each reading and writing only the context object
 * passed in; the class keeps no mutable state beyond its injected collaborators. preHandle adjusts
 * the export configuration list before packing. preTableHandle and tableCustomQueryHandle limit
 * the form data tables to the selected form objects, or block them when none are selected, and
 * tableCustomQueryHandle also supplies rows for external-database tables itself. postTableHandle
 * masks dataset connection credentials and decrypts form data rows. postHandle builds
 * cross-service link records to ESB applications, then runs the global-id and index export steps,
 * and crossServiceWhereRelationHandle adds object and list id conditions when the request comes
 * from the app service.
 */
package com.zalmevel.ebuilder.form.packing;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.common.ei.bean.IeLinkIdDetailDTO;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.form.install.extend.FormInstallDataHandleService;
import com.zalmevel.common.form.install.extend.FormInstallHandleApiService;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.common.installer.handle.enums.EbInstallerHandleServiceEnum;
import com.zalmevel.ebuilder.common.packing.common.annotation.HandlePackingBean;
import com.zalmevel.ebuilder.common.packing.handle.context.EbCrossServiceWhereRelationContext;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPostPackingServiceContext;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPostTablePackingServiceContext;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPrePackingServiceContext;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPreTablePackingServiceContext;
import com.zalmevel.ebuilder.common.packing.handle.context.EbTableCustomPackingServiceContext;
import com.zalmevel.ebuilder.common.packing.handle.parent.EbPackingHandleService;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.EBExportAndImportUtil;
import com.zalmevel.ebuilder.form.archivescopy.handle.ArchivesCopyHandle4Packing;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.encrypt.EbEncryptPackingService;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.sdk.form.EbFormSDKGetForm;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.zalmevel.ebuilder.form.common.utils.Util.emptyOr;
import static com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty;
import static com.zalmevel.ebuilder.form.common.utils.Util.null2String;
import static com.zalmevel.ebuilder.form.common.utils.Util.toMap;

/**
 * Registered under an explicit bean name and tagged with the service and module strings that
 * HandlePackingBean carries.
 */
@Service("ebuilderformPackingHandleService")
@HandlePackingBean(service = "weaver-ebuilder-form-service", module = "ebuilder,archives")
public class EbuilderFormPackingHandleServiceImpl implements EbPackingHandleService {
    private static Logger logger = LoggerFactory.getLogger(EbuilderFormPackingHandleServiceImpl.class);
    @Autowired
    private ObjUtil objUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private ArchivesCopyHandle4Packing archivesCopyHandle4Packing;
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    @Autowired
    private FormInstallHandleApiService formInstallHandleApiService;

    @Autowired
    private FormInstallDataHandleService formInstallDataHandleService;

    @Autowired
    private EbFormSDKGetForm ebFormSDKGetForm;

    @Autowired
    private EbuilderFormGlobalIdUtil ebuilderFormGlobalIdUtil;
    @Autowired
    private EBExportAndImportUtil ebExportAndImportUtil;

    /**
     * Round-trips the raw maps through fastjson text to get a typed List<Map<String, Object>>,
     * with no extra parser features; an empty input list comes back as an empty list.
     */
    private List<Map<String, Object>> convert2MapKV(List<Map> maps) {
        return JSON.parseObject(JSON.toJSONString(maps),
                new TypeReference<List<Map<String, Object>>>() {
                }, new Feature[0]);
    }

    @Override
    public boolean preHandle(EbPrePackingServiceContext ebPrePackingServiceContext) {
        //兼容流程引擎卡片安装，替换导出配置中涉及到流程引擎的表的serviceName
        logger.info("preHandle>>>start");
        // The user is built from the context's tenant key and employee id, not the logged-in user,
        // and is reused later for the business-field export config call.
        SimpleEmployee user = new SimpleEmployee();
        user.setTenantKey(ebPrePackingServiceContext.getTenantKey());
        user.setId(ebPrePackingServiceContext.getEmployeeId());
        boolean isFlowCard = ebuilderFlowForFormService.checkIsFlowCard(user);
        // An existing transfer map is kept and extended; when the context has none, a new map is
        // created, and setTransferMap below stores it so the workflowMode flag is not lost.
        Map<Object, Object> transferMap = Optional.ofNullable(ebPrePackingServiceContext.getTransferMap()).orElse(new HashMap<>());
        transferMap.put("workflowMode", isFlowCard);
        logger.info("preHandle>>>isFlowCard={},transferMap={}", isFlowCard, transferMap);
        ebPrePackingServiceContext.setTransferMap(transferMap);
        for (ExportConfig exportConfig : ebPrePackingServiceContext.getExportConfigs()) {
            String service = exportConfig.getServiceName();
            logger.info("prePrimaryKeyHandle>>>service={}", service);
            // The match is case-insensitive, and configs for every other service are left
            // unchanged; nothing is rewritten when the flow-card check returns false.
            if (isFlowCard && service.equalsIgnoreCase("weaver-wfsdk-ebuilder-service")) {
                exportConfig.setServiceName("weaver-workflow-pathdef-service");
            }
        }

        archivesCopyHandle4Packing.resetWhereConditon(ebPrePackingServiceContext);
        // 增加物理表
        List<String> ebdfObjId = EbCommonPackingUtils.getEbdfObjId(ebPrePackingServiceContext.getExConfig());
        // The object ids come from the export's extra config and are passed along with the
        // context, so the physical tables added match the objects chosen for export.
        EbCommonEbuilderFormPhysicalTableUtils.addPhysicalTable(ebPrePackingServiceContext.getExportConfigs(), ebPrePackingServiceContext.getAppId(), ebdfObjId, ebPrePackingServiceContext);

        // 安全配置的表
        EbCommonEbuilderFormPhysicalTableUtils.addEncryptFieldConfigTable(ebPrePackingServiceContext.getExportConfigs());


        List<String> ebdfObjIdAttach = EbCommonPackingUtils.getEbdfObjIdForAttach(ebPrePackingServiceContext.getExConfig());
        // Keeps only attachment object ids that are also exported objects; a null or empty list
        // becomes an empty list. Example: attach ids [1, 2, 3] and object ids [2, 3, 5] give [2,
        // 3].
        ebdfObjIdAttach = ebdfObjIdAttach != null && ebdfObjIdAttach.size() > 0 ? ebdfObjIdAttach.stream().filter(e -> ebdfObjId.contains(e)).collect(Collectors.toList()) : new ArrayList<>();
        // The business-field config handler runs only when at least one object id survives the
        // filter, after those ids are mapped to form ids as longs.
        if (ebdfObjIdAttach.size() > 0) {
            List<Long> formIds = ebFormSDKGetForm.convertObjIdsToFormIds(ebdfObjIdAttach.stream().map(e -> Util.getLongValue(e)).collect(Collectors.toList()));
            logger.info("导出处理业务字段的表id:" + JSONArray.toJSONString(formIds), ebPrePackingServiceContext.getTaskId());
            formInstallDataHandleService.handleExportFormDataExportConfigNew("ebuilderform", ebPrePackingServiceContext.getExportConfigs(), formIds, new HashMap<>(), user);
        }


        // Returns true on every path that completes.
        return true;
    }

    @Override
    public boolean preTableHandle(EbPreTablePackingServiceContext ebPreTablePackingServiceContext) {
        String tableName = Util.null2String(ebPreTablePackingServiceContext.getTableName());
        List<String> ebdfObjId = EbCommonPackingUtils.getEbdfObjId(ebPreTablePackingServiceContext.getExConfig());
        // When object ids are present, five form data tables get a where condition and every other
        // table is left as configured.
        if (CollectionUtils.isNotEmpty(ebdfObjId)) {
            if (tableName.equals("ebdf_data") || tableName.equals("ebdf_physical_data")) {
                // $formdata.id$ ties these rows to the formdata rows selected in the same export.
                // The flow part keeps non-flow rows (is_flow 0 or null) and flow rows whose
                // FLOW_STATUS is 3 or 4.
                ebPreTablePackingServiceContext.setWhereCondition(EbCommonPackingUtils.buildObjWhere(ebdfObjId) + " and form_data_id in $formdata.id$  and (is_flow =1 and FLOW_STATUS in (3,4) or is_flow =0 or is_flow is null ) ");
            }
            if (tableName.equals("formdata")) {
                ebPreTablePackingServiceContext.setWhereCondition(objUtil.buildFormPackingSqlwhere(ebdfObjId, ebPreTablePackingServiceContext.getTenantKey()));
            }
            // The redundancy tables are filtered through a subquery on form_field ids. When the
            // object condition comes back empty, the table's existing condition stays as it was.
            if (tableName.equals("form_table_data_redundancy") || tableName.equals("form_data_redundancy")) {
                String appendSqlWhere = objUtil.buildFormPackingSqlwhere(ebdfObjId, ebPreTablePackingServiceContext.getTenantKey());
                if (Util.isNotEmpty(appendSqlWhere)) {
                    ebPreTablePackingServiceContext.setWhereCondition(" field_id in (select id from form_field where " + appendSqlWhere + ")");
                }
            }
        } else if (CollectionUtils.isEmpty(ebdfObjId)
                && (tableName.equals("ebdf_data")
                || tableName.equals("ebdf_physical_data")
                || tableName.equals("formdata")
                || tableName.equals("form_table_data_redundancy")
                || tableName.equals("form_data_redundancy"))) {
            // With no selected objects, the always-false condition makes these five tables export
            // no rows.
            ebPreTablePackingServiceContext.setWhereCondition("1=2");
        }
        // Returns false on every path.
        return false;
    }

    @Override
    public boolean tableCustomQueryHandle(EbTableCustomPackingServiceContext ebTableCustomPackingServiceContext) {
        String tableName = Util.null2String(ebTableCustomPackingServiceContext.getTableName());
        List<String> ebdfObjId = EbCommonPackingUtils.getEbdfObjId(ebTableCustomPackingServiceContext.getExConfig());
        // External-database tables are answered here with rows this method builds; it returns true
        // and skips the where-condition handling below.
        if (EbCommonEbuilderFormPhysicalTableUtils.checkExternalDBTable(tableName)) {
            List<Map> maps = new ArrayList<>();
            // A failed bean lookup is logged and treated as no service, which leaves the row list
            // empty.
            EbEncryptPackingService encryptPackingService = null;
            try {
                encryptPackingService = I18nContextUtil.getBean(EbEncryptPackingService.class);
            } catch (Exception e) {
                logger.error("获取EbEncryptPackingService实例失败, error=" + e.getMessage(), e);
            }
            // Only ds_enc_field_config gets real rows; any other external table is set to an empty
            // data map.
            if (encryptPackingService != null && "ds_enc_field_config".equals(tableName)) {
                // The export id is used as the single app id whose objects are looked up.
                List<String> appIds = Arrays.asList(ebTableCustomPackingServiceContext.getExportId());
                String tenantKey = ebTableCustomPackingServiceContext.getTenantKey();
                logger.info("ds_enc_field_config, exportId=" + appIds + ",tenant_key=" + tenantKey);
                List<Obj> objList = objDao.getBaseInfoByAppIds(appIds, tenantKey);
                if (Util.isNotEmpty(objList)) {
                    // Object ids are turned into strings, with null ids dropped, before the
                    // encrypted field configs are fetched for them.
                    List<String> objIds = objList.stream()
                            .map(BaseEntity::getId)
                            .filter(Objects::nonNull)
                            .map(Util::null2String)
                            .collect(Collectors.toList());
                    logger.info("ds_enc_field_config, objIds=" + objIds);
                    maps = encryptPackingService.getEncryptFieldConfigs(objIds, ebTableCustomPackingServiceContext.getTenantKey());
                }
            }
            // The rows are converted to typed maps, wrapped as case-insensitive maps, then
            // converted back; an empty list gives an empty data map.
            List<Map<String, Object>> caseIgnoreMaps = EbCommonPackingUtils.convert2Map(EbCommonPackingUtils.buildCaseIgnoreMap(convert2MapKV(maps)));
            ebTableCustomPackingServiceContext.setDataMap(caseIgnoreMaps);
            return true;
        }

        // Unlike preTableHandle, this rewrites the condition on every matching config in the
        // export list, not only on the current table.
        if ((tableName.equals("ebdf_data") || tableName.equals("ebdf_physical_data")
                || tableName.equals("formdata") || tableName.equals("form_table_data_redundancy")
                || tableName.equals("form_data_redundancy")) && CollectionUtils.isNotEmpty(ebdfObjId)) {
            for (ExportConfig exportConfig : ebTableCustomPackingServiceContext.getExportConfigList()) {
                if (exportConfig.getTableName().equals("ebdf_data") || exportConfig.getTableName().equals("ebdf_physical_data")) {
                    // The same rows as in preTableHandle: non-flow rows, or flow rows with status
                    // 3 or 4.
                    exportConfig.setWhereCondition(EbCommonPackingUtils.buildObjWhere(ebdfObjId) + " and form_data_id in $formdata.id$ and (is_flow = 0 or is_flow is null or (is_flow  =1  and (flow_status =3 or flow_status =4)))  ");
                }
                if (exportConfig.getTableName().equals("formdata")) {
                    exportConfig.setWhereCondition(objUtil.buildFormPackingSqlwhere(ebdfObjId, ebTableCustomPackingServiceContext.getTenantKey()));
                }
                if (exportConfig.getTableName().equals("form_table_data_redundancy") || exportConfig.getTableName().equals("form_data_redundancy")) {
                    String appendSqlWhere = objUtil.buildFormPackingSqlwhere(ebdfObjId, ebTableCustomPackingServiceContext.getTenantKey());
                    if (Util.isNotEmpty(appendSqlWhere)) {
                        exportConfig.setWhereCondition(" field_id in (select id from form_field where " + appendSqlWhere + ")");
                    }
                }
            }
        } else if (tableName.equals("ebdf_data") || tableName.equals("ebdf_physical_data")
                || tableName.equals("formdata") || tableName.equals("form_table_data_redundancy")
                || tableName.equals("form_data_redundancy")
                && CollectionUtils.isEmpty(ebdfObjId)) {
            for (ExportConfig exportConfig : ebTableCustomPackingServiceContext.getExportConfigList()) {
                if ((exportConfig.getTableName().equals("ebdf_data") || exportConfig.getTableName().equals("ebdf_physical_data")
                        || exportConfig.getTableName().equals("formdata") || exportConfig.getTableName().equals("form_table_data_redundancy")
                        || exportConfig.getTableName().equals("form_data_redundancy"))) {
                    // Clears the where condition on all five tables in the config list;
                    // preTableHandle instead sets an always-false condition for the same case.
                    exportConfig.setWhereCondition(null);
                }
            }
        }
        // Returns false on every path.
        return false;
    }


    @Override
    public boolean postTableHandle(EbPostTablePackingServiceContext ebPostTablePackingServiceContext) {
        String tableName = Util.null2String(ebPostTablePackingServiceContext.getTableName());
        //数据集连接不导出host、账号、密码
        String lowTableName = tableName.toLowerCase();
        if (lowTableName.equals("dataset_conn")) {
            List<Map<String, Object>> dataMap = ebPostTablePackingServiceContext.getDataMap();
            for (Map<String, Object> data : dataMap) {
                // Each row is changed in place, replacing the three values with the literal
                // "default"; the same list is then stored back.
                data.put("db_host", "default");
                data.put("db_username", "default");
                data.put("db_password", "default");
            }
            logger.info("dataset_conn >>>>dataMap>>>>after:" + dataMap);
            ebPostTablePackingServiceContext.setDataMap(dataMap);
        }
        List<String> ebdfObjId = EbCommonPackingUtils.getEbdfObjId(ebPostTablePackingServiceContext.getExConfig());
        // With no selected objects it returns false before decryption, but dataset_conn rows have
        // already been masked.
        if (Util.isEmpty(ebdfObjId)) {
            return false;
        }

        //解密
        if (!(lowTableName.startsWith("uf_") || lowTableName.equals("ebdf_data") || lowTableName.equals("formdata_detail"))) {
            return true;
        }
        try {
            EbEncryptPackingService encryptPackingService = null;
            try {
                encryptPackingService = I18nContextUtil.getBean(EbEncryptPackingService.class);
            } catch (Exception e) {
                logger.error("获取EbEncryptPackingService实例失败, error=" + e.getMessage(), e);
            }
            // With no encryption service the rows pass through as they are, and the method returns
            // true.
            if (encryptPackingService == null) {
                logger.info("获取EbEncryptPackingService为空");
                return true;
            }

            // The rows are copied into a raw List<Map> to match the decrypt method signatures.
            List<Map> dataMap = new ArrayList<>();

            dataMap.addAll(ebPostTablePackingServiceContext.getDataMap());
            // An empty row list returns false without calling the decrypt service.
            if (dataMap.size() == 0) {
                return false;
            }
            List<Map> decryptDataMap;
            // 事项明细数据单独解密
            if ("formdata_detail".equals(tableName)) {
                decryptDataMap = encryptPackingService.decryptFormDataDetail(ebdfObjId, dataMap, ebPostTablePackingServiceContext.getTenantKey());
            } else {
                decryptDataMap = encryptPackingService.decryptDataList(ebdfObjId, dataMap, ebPostTablePackingServiceContext.getTenantKey());
            }
            // A null or empty decrypt result leaves the context rows as they were; otherwise the
            // raw maps are copied into a typed list and replace them.
            if (Util.isNotEmpty(decryptDataMap)) {
                List<Map<String, Object>> handledDataMap = new ArrayList<>();
                for (Map map : decryptDataMap) {
                    handledDataMap.add(map);
                }
                ebPostTablePackingServiceContext.setDataMap(handledDataMap);
            }
            return true;
        } catch (Exception e) {
            // Any failure in decryption is logged and the method still returns true, so the rows
            // are exported without decryption.
            logger.error("ebdf_data数据解密失败，error=" + e.getMessage(), e);
            return true;
        }
    }

    @Override
    public boolean postHandle(EbPostPackingServiceContext ebPostPackingServiceContext) {
        // Missing tables default to empty collections, so each loop below simply does nothing when
        // its table was not exported.
        Map<String, List<Map<String, Object>>> dataMap = emptyOr(ebPostPackingServiceContext.getDataMap(), new HashMap<>());
        List<Map<String, Object>> ebdfButtonEsbLists = emptyOr(dataMap.get("ebdf_button_esb_list"), new ArrayList<>());
        List<Map<String, Object>> ebdfButtonEsbs = emptyOr(dataMap.get("ebdf_button_esb"), new ArrayList<>());
        List<IeLinkIdDTO> customLinkIds = new ArrayList<>();

        // Maps each ebdf_button_esb row id (the scene id) to its app_id, for the event-trigger
        // link below.
        Map<String, String> sceneIdToAppId = toMap(ebdfButtonEsbs, e -> null2String(e.get("id")), e -> null2String(e.get("app_id")));
        for (Map<String, Object> ebdfButtonEsbList : ebdfButtonEsbLists) {
            String applicationId = null2String(ebdfButtonEsbList.get("application_id"));
            String sceneId = null2String(ebdfButtonEsbList.get("scene_id"));
            String applicationType = null2String(ebdfButtonEsbList.get("application_type"));
            // Rows without an application_id are skipped and get no link record.
            if (isNotEmpty(applicationId)) {
                // The link states that this row's application_id refers to esb_application.id in
                // the ESB settings service.
                IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
                ieLinkIdDTO.setId(null2String(ebdfButtonEsbList.get("id")));
                ieLinkIdDTO.setServiceName("weaver-ebuilder-form-service");
                ieLinkIdDTO.setTableName("ebdf_button_esb_list");
                ieLinkIdDTO.setFieldName("application_id");
                List<IeLinkIdDetailDTO> ieLinkIdDetail = new ArrayList<>();
                IeLinkIdDetailDTO ieLinkIdDetailDTO = new IeLinkIdDetailDTO();
                ieLinkIdDetailDTO.setData(applicationId);
                ieLinkIdDetailDTO.setRootId(applicationId);
                ieLinkIdDetailDTO.setLinkField("id");
                ieLinkIdDetailDTO.setLinkServiceName("weaver-esb-setting-service");
                ieLinkIdDetailDTO.setLinkTableName("esb_application");
                // 事件触发器额外以按钮场景所属应用为根添加关联
                if ("EventTrigger".equals(applicationType)) {
                    IeLinkIdDetailDTO buttonIeLinkIdDetailDTO = new IeLinkIdDetailDTO();
                    buttonIeLinkIdDetailDTO.setData(applicationId);
                    // The root is the app of the row's button scene; it is null when that scene is
                    // not among the exported ebdf_button_esb rows.
                    buttonIeLinkIdDetailDTO.setRootId(sceneIdToAppId.get(sceneId));
                    buttonIeLinkIdDetailDTO.setLinkField("id");
                    buttonIeLinkIdDetailDTO.setLinkServiceName("weaver-esb-setting-service");
                    buttonIeLinkIdDetailDTO.setLinkTableName("esb_application");
                    // The trigger detail is added before the default one. Example: application_id
                    // A, scene S, with S mapped to app P, gives details [(data A, root P), (data
                    // A, root A)].
                    ieLinkIdDetail.add(buttonIeLinkIdDetailDTO);
                }
                ieLinkIdDetail.add(ieLinkIdDetailDTO);
                ieLinkIdDTO.setIeLinkIdDetail(ieLinkIdDetail);

                customLinkIds.add(ieLinkIdDTO);
            }
        }

        // 补充esb事件挂点
        List<Map<String, Object>> ebdfEsbEvents = emptyOr(dataMap.get("ebdf_esb_event"), new ArrayList<>());
        // Every event row gets a link, even when application_id is empty; the root is the row's
        // own app_id, not a scene's app.
        for (Map<String, Object> ebdfEsbEvent : ebdfEsbEvents) {
            String applicationId = null2String(ebdfEsbEvent.get("application_id"));
            String appId = null2String(ebdfEsbEvent.get("app_id"));
            IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
            ieLinkIdDTO.setId(null2String(ebdfEsbEvent.get("id")));
            ieLinkIdDTO.setServiceName("weaver-ebuilder-form-service");
            ieLinkIdDTO.setTableName("ebdf_esb_event");
            ieLinkIdDTO.setFieldName("application_id");
            List<IeLinkIdDetailDTO> ieLinkIdDetail = new ArrayList<>();
            IeLinkIdDetailDTO ieLinkIdDetailDTO = new IeLinkIdDetailDTO();
            ieLinkIdDetailDTO.setData(applicationId);
            ieLinkIdDetailDTO.setRootId(appId);
            ieLinkIdDetailDTO.setLinkField("id");
            ieLinkIdDetailDTO.setLinkServiceName("weaver-esb-setting-service");
            ieLinkIdDetailDTO.setLinkTableName("esb_application");
            ieLinkIdDetail.add(ieLinkIdDetailDTO);
            ieLinkIdDTO.setIeLinkIdDetail(ieLinkIdDetail);

            customLinkIds.add(ieLinkIdDTO);
        }

        try {
            // The form install service's own link records are appended; if that call throws, the
            // error is logged and the custom links built above are still used.
            List<IeLinkIdDTO> formIeLinkIdDTOS = formInstallHandleApiService.listIeLinkIdDto("weaver-ebuilder-form-service", ebPostPackingServiceContext, UserUtils.getCurrentEmp(), new HashMap<>());
            customLinkIds.addAll(formIeLinkIdDTOS);
        } catch (Exception e) {
            logger.error("EbuilderFormPackingHandleServiceImpl#postHandle>>>listIeLinkIdDto>>>>error:", e);
        }

        logger.error("EbuilderFormPackingHandleServiceImpl#postHandle>>>customLinkIds>>>{}", JSONArray.toJSONString(customLinkIds));

        // The full link list is stored on the context before the global-id step runs on that same
        // context.
        ebPostPackingServiceContext.setCustomLinkIds(customLinkIds);
        ebuilderFormGlobalIdUtil.handle(ebPostPackingServiceContext);
        // 导出索引
        SimpleEmployee employee = new SimpleEmployee();
        // The employee for the index export comes from the context's tenant and employee id.
        employee.setTenantKey(ebPostPackingServiceContext.getTenantKey());
        employee.setId(ebPostPackingServiceContext.getEmployeeId());
        formInstallHandleApiService.exportIndexInfo(ebPostPackingServiceContext, "ebuilderform", employee, new HashMap<>());
        // Returns true on every path that completes.
        return true;
    }

    @Override
    public boolean crossServiceWhereRelationHandle(EbCrossServiceWhereRelationContext relationContext) {
        logger.info(relationContext.getTaskId() + "crossServiceWhereRelationHandle：start:" + relationContext.getSourceServiceName());
        // Only requests whose source service matches the app handle service's application name
        // (ignoring case) get extra conditions; all others go straight to the default handling.
        if (EbInstallerHandleServiceEnum.APP_HANDLE_SERVICE.getApplicationName().equalsIgnoreCase(relationContext.getSourceServiceName())) {
            //获取applist的跨服务的条件
            ebExportAndImportUtil.setCrossWhereConditionFromComps(relationContext);
            logger.info(relationContext.getTaskId() + "ebExportAndImportUtil.setCrossWhereConditionFromComps:" + relationContext.getSourceServiceName() + "," + JSONObject.toJSONString(relationContext.getCrossWhereCondition()));
            String appId = relationContext.getExportId();
            logger.info(relationContext.getTaskId() + "crossServiceWhereRelationHandle：entry:" + relationContext.getSourceServiceName() + "," + appId);
            // appId 转为数字后再拼接，避免注入
            List<Map<String, Object>> result = objDao.executeSql("select a.id objid,b.id listid from ebdf_obj a left join ebdf_list b on a.id=b.obj_id " +
                    "where a.app_id=" + Util.getLongValue(appId) + " and a.status in (0,1) and (a.third_party_flag = 0 or a.third_party_flag is null) and b.delete_type=0 and (b.isdelete=0 or b.isdelete is null) and (b.third_party_flag is null or b.third_party_flag=0)");
            // Each object id and list id is kept once, in first-seen order. Example: rows (1,10),
            // (1,11), (2,10) give objIds [1, 2] and listIds [10, 11].
            List<String> objIds = new ArrayList<>();
            List<String> listIds = new ArrayList<>();
            // Conditions already set by setCrossWhereConditionFromComps are kept; when there are
            // none, a case-insensitive map is used.
            Map<String, List<String>> map = Optional.ofNullable(relationContext.getCrossWhereCondition()).orElse(new CaseInsensitiveMap());
            if (result != null && result.size() > 0) {
                for (Map<String, Object> m : result) {
                    String objid = Util.null2String(m.get("objid"));
                    String listid = Util.null2String(m.get("listid"));
                    if (!objIds.contains(objid)) {
                        objIds.add(objid);
                    }
                    if (!listIds.contains(listid)) {
                        listIds.add(listid);
                    }
                }
            }
            // These two keys are always written, overwriting earlier values; they hold empty lists
            // when the query returns no rows.
            map.put("ebdf_obj.id", objIds);
            map.put("ebdf_list.id", listIds);
            // The logging is wrapped so that a serialization error cannot stop the conditions from
            // being stored.
            try {
                logger.info(relationContext.getTaskId() + "crossServiceWhereRelationHandle：map:" + JSONObject.toJSONString(map));
            } catch (Exception e) {
                logger.error(relationContext.getTaskId() + "crossServiceWhereRelationHandle error", e);
            }

            relationContext.setCrossWhereCondition(map);
        }

        // Every path finishes by calling the interface's default implementation with the updated
        // context.
        return EbPackingHandleService.super.crossServiceWhereRelationHandle(relationContext);
    }
}
