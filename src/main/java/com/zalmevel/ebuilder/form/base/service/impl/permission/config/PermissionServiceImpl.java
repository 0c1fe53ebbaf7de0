/*
 * Stores, edits, deletes and copies the form permission rules of an object (belongId) through
 * PermissionDao and PermissionBaseService. It also decorates those rules with display names for
 * the configuration screens, translating org ids through HRM caches, the object's field map and
 * remote matrix lookups. The check methods decide whether a user may create, import, export, read
 * or edit. They cover the main identity and each extra (part-time) identity, combining stored
 * rules with the extension, creator-self and built-permission services. After changing rules, the
 * add, update, delete and sync paths clear per-object cache keys and send a full-text search
 * rights notification. A rule and its copies on other objects are linked by sourcePermissionId on
 * the copy and a comma-joined targetPermissionId on the source, and the sync methods keep both
 * sides consistent.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.authority.api.entity.AuthRole;
import com.zalmevel.common.authority.service.AuthorityCacheService;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.hrm.cache.HrmChannelComInfo;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.common.hrm.cache.HrmGradeComInfo;
import com.zalmevel.common.hrm.cache.HrmPositionComInfo;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixListParam;
import com.zalmevel.common.hrm.dto.matrix.result.HrmMatrixListResult;
import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeePlusService;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.cmd.filepermission.CheckFileRightCmd;
import com.zalmevel.ebuilder.form.base.cmd.monitorlist.CheckMonitorRightCmd;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.config.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.form.base.contants.PermissionScope;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.PermissionDao;
import com.zalmevel.ebuilder.form.base.dao.permission.ResetLogDao;
import com.zalmevel.ebuilder.form.base.dto.ExtraBaseInfoDto;
import com.zalmevel.ebuilder.form.base.entity.multilingual.EBFormBatchMultilingual;
import com.zalmevel.ebuilder.form.base.entity.permission.FileRight;
import com.zalmevel.ebuilder.form.base.entity.permission.OtherPermissionInfo;
import com.zalmevel.ebuilder.form.base.entity.permission.SyncPermissionEntity;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutDetail;
import com.zalmevel.ebuilder.form.base.request.permission.PermissionAndSyncList;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.MultipleLayoutService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.service.permission.config.RightSqlTempService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissionExtendService;
import com.zalmevel.ebuilder.form.base.service.plugin.condition.ConditionEditorService;
import com.zalmevel.ebuilder.form.base.thread.permission.PhysicalTableResetAllPermissionThread;
import com.zalmevel.ebuilder.form.base.thread.permission.ResetAllPermissionThread;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.CustomBrowserPermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderVirtualDimensionsUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionForDatasourceRelatedUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.SqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.bean.ebform.entity.obj.ObjParam;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.entity.permission.PermissionExtendResult;
import com.zalmevel.ebuilder.form.client.service.govern.ComsDubboService;
import com.zalmevel.ebuilder.form.client.service.permission.EBPermissionDTO;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.permission.Code;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.ListExportFieldRange;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.permission.ResetLog;
import com.zalmevel.ebuilder.form.common.entity.permission.SimplePermission;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfigType;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.LanguageUtil;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonPositionType;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPO;
import com.zalmevel.ebuilder.form.core.dao.permission.po.PermissionPO;
import com.zalmevel.ebuilder.form.core.domain.button.ButtonListEntity;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.core.service.button.ButtonBaseService;
import com.zalmevel.ebuilder.form.core.service.permission.PermissionBaseService;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.entity.CustomBrowserMoudle;
import com.zalmevel.ebuilder.form.esearch.async.SendESNotification;
import com.zalmevel.ebuilder.form.factory.OtherCardPermissionService;
import com.zalmevel.ebuilder.form.rpc.EBPermissionRPCService;
import com.zalmevel.ebuilder.form.rpc.HrmMatrixRemoteRPCService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppConfigService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.core.entity.IdGenerator;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Registered under an explicit bean name. Most collaborators are field-injected, and
 * comsDubboService is a remote reference resolved in the govern group.
 */
@Service("PermissionServiceImpl")
@AopClass
public class PermissionServiceImpl implements PermissionService {
    private static final Logger logger = LoggerFactory.getLogger(PermissionServiceImpl.class);
    @Autowired
    private PermissionDao permissionDao;
    @Autowired
    protected IdGenerator<Long> idGenerator;
    /**
     * Supplies the merged rule lists that the checks read: rules by code type, by role, the
     * extra-identity system rules and the general rules.
     */
    @Autowired
    protected PermissionMergeService permissionMergeService; //权限规则
    @Autowired
    protected ThirdPartyAppConfigService thirdPartyAppConfigService;

    @Autowired
    private FieldService fieldService;

    /**
     * Owns the built permission rows of each rule. It deletes them when a rule changes or is
     * removed, and answers hasPermissions and dynamic checks for single records.
     */
    @Qualifier("permissSpecificService")
    @Autowired
    protected PermissSpecificService permissSpecificService; //权限规则
    @Autowired
    private PermissionExtendService permissionExtendService;
    @Autowired
    private ConditionEditorService conditionEditorService;
    /**
     * Per-object cache. Its getWFSql, FILED_CONFIG and main-field entries are deleted after the
     * update, add, delete and sync paths change rules, so that later reads rebuild them from the
     * new rules.
     */
    @Autowired
    private EbCache baseCache;
    /**
     * Reads reset logs for the log screen and counts running resets, which allowResetV1 uses to
     * refuse a second single-rule reset.
     */
    @Autowired
    protected ResetLogDao resetLogDao; //重构
    @Autowired
    private AuthorityCacheService authorityCacheService;
    @Autowired
    private EbuilderLoggerTemplate ebuilderLoggerTemplate;

    @Value("${TENANTRESETREQUEST}")
    private int TENANTRESETREQUEST;
    @Value("${ALLRESETREQUEST}")
    private int ALLRESETREQUEST;

    /**
     * Its checkRightBase decides whether one ordinary rule grants a right to a user inside
     * isRight.
     */
    @Autowired
    private RightSqlUtil rightSqlUtil;
    @Autowired
    private MultipleLayoutService multipleLayoutService;

    @Qualifier("otherInfoPermissionService")
    @Autowired
    private OtherCardPermissionService otherInfoPermissionService;
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;
    @Autowired
    private HrmCommonExtraOrganizationService hrmCommonExtraOrganizationService;
    /**
     * Resolves the permission table key of an object, validates create rights, and reworks target
     * types after the old role rows are removed.
     */
    @Autowired
    private PermissionUtils permissionUtils;
    @Autowired
    private DataUtil dataUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private BaseRightUtil baseRightUtil;
    @Autowired
    private DataDao dataDao;

    @Autowired
    private HrmCommonEmployeePlusService hrmCommonEmployeePlusService;
    /**
     * All monitor checks below delegate to this command.
     */
    @Autowired
    private CheckMonitorRightCmd checkMonitorRightCmd;
    /**
     * Tells whether an object stores its records in its own physical table, which changes how
     * records and resets are read.
     */
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private SendESNotification sendESNotification;
    @Autowired
    private CheckFileRightCmd checkFileRightCmd;
    /**
     * Remote matrix lookup, used by transName to name matrix org ids one call at a time.
     */
    @Autowired
    private HrmMatrixRemoteRPCService hrmMatrixRemoteService;
    @Autowired
    private EbuilderVirtualDimensionsUtils ebuilderVirtualDimensionsUtils;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private CustomBrowserPermissionUtils customBrowserPermissionUtils;
    @Autowired
    private PermissionForDatasourceRelatedUtils permissionForDatasourceRelatedUtils;
    @Autowired
    private FieldsUtil fieldsUtil;
    @Autowired
    private MutilangSetUtil mutilangSetUtil;
    /**
     * Supplies the creator-self rules and the matrix checks for create and import/export.
     */
    @Autowired
    private DataSqlUtil dataSqlUtil;
    /**
     * Returns the default rules that an application adds to each new object; addDefaultAllRight
     * consumes them asynchronously.
     */
    @Autowired
    private EBPermissionRPCService eBPermissionRPCService;
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;
    @Autowired
    private ButtonBaseService buttonBaseService;
    @RpcReference(group = "govern")
    private ComsDubboService comsDubboService; // 治理中心rpc远程调用服务
    /**
     * Cache handed to the reset threads in resetRight. It is separate from baseCache, which holds
     * the per-object keys.
     */
    @Autowired
    private BaseCache sysBaseCache;
    /**
     * Maps custom SQL template ids (stored in orgId of custom_sql rules) to their names.
     */
    @Autowired
    private RightSqlTempService rightSqlTempService;
    /**
     * Bean-level rule access used for the sync features: batch reads by id, batch updates and
     * deletes.
     */
    @Autowired
    private PermissionBaseService permissionBaseService;
    @Autowired
    private ObjBaseService objBaseService;

    /**
     * 新增权限
     */
    @Override
    @Elog(
            module = "form",
            function = "permission",
            operateType = "1",
            operateTypeName = "219583",
            infoMethod = "getPermission",
            groupid = "Permission",
            groupName = "219584"
    )
    public List<Permission> addPermissions(SimpleEmployee employee, @ElogPrimaryKey Long belongId, Long roleId, List<Permission> permissions,
            Code code) {
        // Replaces rather than appends. When roleId is given, that role's rules (and their
        // third-party configs) are deleted first. When belongId is given, the object's rules
        // matching code are deleted, or all of them when code is null. Each incoming rule then
        // gets a fresh id, the role and object ids, the tenant and default layout values, and the
        // list is inserted in one batch. The same list objects are returned with their ids filled
        // in.
        String tenantKey = employee.getTenantKey();
        if (null != roleId) {
            deletePermissionByRoleId(employee, roleId); //角色权限
        }
        if (null != belongId) {
            if (null != code) {
                Permission per = new Permission();
                per.setCode(code);
                // A template rule carrying only the code narrows the delete, so the object's other
                // kinds of rules stay in place.
                permissionDao.deletePerByModel(belongId, per);
            } else {
                // Without a code, every rule of the object is removed before the new ones are
                // inserted.
                permissionDao.deletePermissionByBelongId(belongId);
            }
        }

        if (null != permissions && permissions.size() > 0) {
            for (Permission p : permissions) {
                p.setId(idGenerator.generate());
                if (null != roleId) {
                    p.setRoleId(roleId);
                }
                if (null != belongId) {
                    p.setBelongId(belongId);
                }
                p.setTenantKey(tenantKey);
                // These null defaults keep the layoutOrder and orgVirtualType columns filled.
                // handleAddPermission and handleUpdatePermission apply the same defaults.
                if (p.getLayoutOrder() == null) {
                    p.setLayoutOrder(0);
                }
                if (p.getOrgVirtualType() == null) {
                    p.setOrgVirtualType("");
                }
            }
            // A single batch insert. An empty or null list skips the insert, but the deletes above
            // have already happened.
            permissionDao.createPermissions(permissions);
        }

        // 触发全文检索数据更新
        if (sendESNotification.checkEnableFullSearchByObjId(StringUtils.toString(belongId), employee.getTenantKey())) {
            // The notification is sent even when no rules were inserted, because the deletes alone
            // may already have changed who can see the object's data.
            sendESNotification.sendRightNotification(StringUtils.toString(belongId), employee.getTenantKey(), 0);
        }

        return permissions;
    }

    @Override
    public Permission getPermissionById(@ElogPrimaryKey Long id) {
        Permission permissionById = permissionDao.getPermissionById(id);
        return permissionById;
    }

    @Override
    public Map<String, Object> getPermissionByBelongId(SimpleEmployee employee,
            @ElogPrimaryKey Long belongId,
            String type,
            Long objId,
            Long workflowId,
            TPSearchDto tpSearchDto) {

        // The scope follows workflowId. With an id, only rules of belong workflow for that
        // workflow are loaded; without one, rules of every belong are loaded.
        return getPermissionByBelongId(employee,
                belongId,
                type,
                objId,
                tpSearchDto,
                Util.isEmpty(workflowId) ? PermissionScope.ALL : PermissionScope.WORKFLOW,
                workflowId);
    }

    @Override
    public Map<String, Object> getPermissionByBelongId(SimpleEmployee employee,
            @ElogPrimaryKey Long belongId,
            String type,
            Long objId,
            TPSearchDto tpSearchDto) {

        // This overload never filters by workflow. It loads rules of every belong for the object.
        return getPermissionByBelongId(employee,
                belongId,
                type,
                objId,
                tpSearchDto,
                PermissionScope.ALL,
                null);
    }

    @Override
    public Map<String, Object> getPermissionByBelongId(SimpleEmployee employee,
            @ElogPrimaryKey Long belongId,
            String type,
            Long objId,
            TPSearchDto tpSearchDto,
            PermissionScope permissionScope,
            Long workflowId) {

        // Builds the data for the rule screen. It loads the object's rules, decorates each one
        // through handlePermission, and sorts them into create, data, import/export, workflow
        // archive, monitor and comment lists. It returns either the single list named by type or
        // all of them, and always adds a layout id to name map for objId. Lookups needed by every
        // rule (org fields, virtual dimensions, source objects, ebuilder-form names, SQL names)
        // are fetched once before the loop.
        Long employeeId = employee.getEmployeeId();
        int languageId = I18nLanguageUtil.getLangId(employeeId);
        String tenantKey = employee.getTenantKey();

        type = Util.null2String(type, "");
        //先获取对象的组织字段
        List<ModuleField> fieldList = fieldService.getOrgFields(employee, belongId);
        Map<String, ModuleField> moduleFieldMap = new HashMap<>(16);
        for (ModuleField moduleField : fieldList) {
            moduleFieldMap.put(moduleField.getFieldId(), moduleField);
        }

        Map<String, Object> datas = new HashMap<>(16);
        List<Permission> createRightList = new ArrayList<>();// 创建权限（不含导入导出）
        List<Permission> dataRightList = new ArrayList<>(); // 数据权限
        List<Permission> impRightList = new ArrayList<>(); // 导入导出权限
        List<Permission> workflowRightList = new ArrayList<>(); // 流程查看（归档）权限
        List<Permission> monitorRightList = new ArrayList<>(); // 监控权限
        List<Permission> commentPermissions = new ArrayList<>(); // 评论权限
        // The virtual org dimensions, including the default one, which handlePermission uses to
        // name the dimensions a rule refers to.
        List<Map<String, String>> orgVirtualInfo = ebuilderVirtualDimensionsUtils.getVirtualContainsDefaultInfoList(tenantKey, false);

        // WORKFLOW scope passes a single workflow belong to the query; every other scope passes
        // null.
        List<String> belongs = permissionScope.equals(PermissionScope.WORKFLOW) ? Arrays.asList("workflow") : null;
        // 获取对象权限配置
        List<Permission> list = permissionDao.getPermissionByBelongType(belongs, tenantKey, belongId, tpSearchDto);
        // The workflow filter runs in memory after the query. For example, workflowId 7 keeps a
        // rule with refId 7 and drops rules with refId 8 or null.
        if (Util.isNotEmpty(workflowId) && Util.isNotEmpty(list)) {
            list = list.stream().filter(e -> Util.equals(e.getRefId(), workflowId)).collect(Collectors.toList());
        }

        // The object row must exist, because its formId is needed to look up the names of its
        // detail forms.
        Obj obj = objDao.selectByPrimaryKey(belongId, employee.getTenantKey());
        Long formId = Util.getLongValue(obj.getFormId());
        Map<String, String> detailFormNameMap = fieldsUtil.getDetailFormNameMap(formId, employee.getTenantKey());
        // 处理明细字段配置
        for (ModuleField orgField : fieldList) {
            String content = orgField.getFieldName();
            if (orgField.getSubFormId() != null && orgField.getSubFormId() > 0) {
                content = content + "[" + detailFormNameMap.get(Util.null2String(orgField.getSubFormId())) + "]";
            }
            orgField.setFieldName(content);
        }

        //获取数据来源
        List<Long> sourcePermissionIds = list.stream().filter(p -> p.getSourcePermissionId() != null).map(Permission::getSourcePermissionId)
                                             .collect(Collectors.toList());
        // Rules copied from another object carry sourcePermissionId. Resolving those ids to the
        // source objects lets handlePermission show where each copy came from. The lookup is
        // skipped when no rule is a copy.
        Map<Long, ObjPO> sourcePermissionToObjName = new HashMap<>();
        if (!CollectionUtils.isEmpty(sourcePermissionIds)) {
            sourcePermissionToObjName(employee, sourcePermissionToObjName, sourcePermissionIds);
        }

        // Names for ebuilder_form org types, keyed by rule id, built in one pass for the whole
        // list and handed to transName through handlePermission.
        Map<Long, String> ebFormPermissionOrgNameMap = permissionForDatasourceRelatedUtils.buildOrgNameForEbuilderFormPermission(list, employee);

        //获取SQLID名称
        List<Long> sqlIdList = list.stream().filter(permission1 -> permission1.getCodeType() != null && permission1.getCodeType() == CodeType.custom_sql)
                                   .map(SimplePermission::getOrgId)
                                   .collect(Collectors.toList());
        // Rules whose code type is custom_sql store a SQL template id in orgId. All their names
        // are fetched in one batch instead of once per rule.
        Map<Long, String> sqlNameMap = new HashMap<>();
        if (!CollectionUtils.isEmpty(sqlIdList)) {
            sqlNameMap = rightSqlTempService.getSqlNameMap(sqlIdList, employee);
        }

        // 处理权限数据
        for (Permission permission : list) {
            String belong = permission.getBelong();
            CodeType codeType = permission.getCodeType();
            OrgType orgType = permission.getOrgType();
            String rightType = permission.getRightType();
            // Decoration runs before bucketing, so each list already holds display-ready rules.
            handlePermission(permission, languageId, sourcePermissionToObjName, ebFormPermissionOrgNameMap, employee, moduleFieldMap, orgVirtualInfo);
            // For org type custom_sql, the name comes from sqlNameMap and replaces what transName
            // produced. A template missing from the map leaves the name null.
            if (orgType == OrgType.custom_sql) {
                permission.setOrgName(sqlNameMap.get(Util.getLongValue(permission.getOrgId())));
            }
            // workflow 下的权限均归入流程归档权限
            if ("workflow".equals(belong)) {
                if (Util.isEmpty(permission.getFileRight())) { // 为空时补默认值
                    permission.setFileRight("501,502");
                }
                workflowRightList.add(permission);
                continue;
            } else if ("obj".equals(belong)) {
                // For belong obj, the code type picks the bucket. obj and obj_matrix are create
                // rights. isDataRight types are data rights and get default fileRight 401,402.
                // Import/export types default exportFieldRange to the list-shown fields.
                // data_monitor goes to the monitor list. An obj rule of any other code type lands
                // in no list.
                if (codeType == CodeType.obj || codeType == CodeType.obj_matrix) {
                    createRightList.add(permission);
                    continue;
                } else if (isDataRight(codeType)) {
                    if (Util.isEmpty(permission.getFileRight())) {
                        permission.setFileRight("401,402");
                    }
                    dataRightList.add(permission);
                    continue;
                } else if (codeType == CodeType.data_imp_exp || codeType == CodeType.data_imp_exp_matrix) {
                    if (Util.isEmpty(permission.getExportFieldRange())) {
                        permission.setExportFieldRange(ListExportFieldRange.listShowField);
                    }
                    impRightList.add(permission);
                    continue;
                } else if (codeType == CodeType.data_monitor) {
                    monitorRightList.add(permission);
                    continue;
                }
            } else if ("comment".equals(belong)) {
                // Comment rules are never sorted. They are returned only when type matches none of
                // the named lists.
                commentPermissions.add(permission);
            }
        }

        // Each list is sorted with Permission's natural ordering, after handlePermission has
        // filled sort_orgType and sort_codeType through setSortArgs.
        Collections.sort(createRightList);
        Collections.sort(dataRightList);
        Collections.sort(impRightList);
        Collections.sort(workflowRightList);
        Collections.sort(monitorRightList);

        // type was turned from null into "" above. An empty or unknown type returns all six lists,
        // and only that case includes the comment list.
        if ("createRight".equals(type)) {
            datas.put("createRightList", createRightList);
        } else if ("dataRight".equals(type)) {
            datas.put("dataRightList", dataRightList);
        } else if ("impRight".equals(type)) {
            datas.put("impRightList", impRightList);
        } else if ("workflowRight".equals(type)) {
            datas.put("workflowRightList", workflowRightList);
        } else if ("monitorRight".equals(type)) {
            datas.put("monitorRightList", monitorRightList);
        } else {
            datas.put("createRightList", createRightList);
            datas.put("dataRightList", dataRightList);
            datas.put("impRightList", impRightList);
            datas.put("workflowRightList", workflowRightList);
            datas.put("monitorRightList", monitorRightList);
            datas.put("commentRightList", commentPermissions);
        }
        // The layout map is added whatever the type, keyed by layout id as a string.
        Map<String, Object> layoutMap = getLayoutMap(employee, objId);
        datas.put("layoutMap", layoutMap);
        return datas;
    }

    /**
     * These code types all count as data-sharing rules on the screen: creator, admin and plain
     * data rules, plus matrix, ebuilder_form, govern and custom_sql rules.
     */
    private static boolean isDataRight(CodeType codeType) {
        return codeType == CodeType.obj_data_creator || codeType == CodeType.obj_data_admin || codeType == CodeType.obj_data
                || codeType == CodeType.matrix || codeType == CodeType.ebuilder_form || codeType == CodeType.govern
                || codeType == CodeType.custom_sql;
    }

    /**
     * Fills the given map from source rule id to the object that source rule belongs to, using two
     * batched reads: first the rules, then their objects. Source rules whose object is not found
     * are left out, so callers must null-check the lookups. When an object id repeats, the first
     * ObjPO is kept.
     */
    private void sourcePermissionToObjName(SimpleEmployee employee, Map<Long, ObjPO> sourcePermissionToObjName, List<Long> sourcePermissionIds) {
        List<Permission> sourcePermissionList = permissionBaseService.getPermissionBeanByIds(sourcePermissionIds, employee);

        List<Long> sourceObjIds = sourcePermissionList.stream().map(Permission::getBelongId).collect(Collectors.toList());
        ObjParam objParam = new ObjParam();
        objParam.setIds(sourceObjIds);
        objParam.setTenantKey(employee.getTenantKey());
        // The object query is skipped when none of the source rules could be loaded.
        List<ObjPO> objPOS = CollectionUtils.isEmpty(sourceObjIds) ? new ArrayList<>() : objBaseService.getByObjParam(objParam, employee);
        Map<Long, ObjPO> objPOMap = objPOS.stream().collect(Collectors.toMap(BaseEntity::getId, objPO -> objPO, (k1, k2) -> k1));

        for (Permission permission : sourcePermissionList) {
            ObjPO sourceObjPO = objPOMap.get(permission.getBelongId());
            if (sourceObjPO != null) {
                sourcePermissionToObjName.put(permission.getId(), sourceObjPO);
            }
        }
    }

    @Override
    @NotNull
    public Map<String, Object> getLayoutMap(SimpleEmployee employee, Long objId) {
        // Maps each layout id of objId, as a string, to its display name. The stored name is
        // replaced by the multilingual form_layout_version.name value when the lookup returns one.
        // The name is also written back onto the LayoutDetail objects, not only into the map.
        Map<String, Object> layoutMap = new HashMap<>();
        List<LayoutDetail> layoutDetailList = multipleLayoutService.getLayoutsByObjId(objId, employee);
        List<Long> layoutIds = layoutDetailList.stream().map(LayoutDetail::getId).collect(Collectors.toList());
        Map<Long, EBFormBatchMultilingual> layoutMulMap = mutilangSetUtil.getEBFormBatchMultilingualListMap(layoutIds, "form_layout_version.name",
                employee.getEmployeeId(), employee.getTenantKey());
        for (LayoutDetail layoutDetail : layoutDetailList) {
            EBFormBatchMultilingual ebFormBatchMultilingual = layoutMulMap.get(layoutDetail.getId());
            if (Util.isNotEmpty(ebFormBatchMultilingual)) {
                layoutDetail.setName(ebFormBatchMultilingual.getFieldValue());
            }
            layoutMap.put(layoutDetail.getId() + "", layoutDetail.getName());
        }
        return layoutMap;
    }

    @Override
    public List<Permission> getPermissionsByBelongId(String tenantKey, @ElogPrimaryKey Long belongId, String orgIds, String fieldIds) {
        return null;
    }

    @Override
    @Elog(
            module = "form",
            function = "permission",
            operateType = "3",
            operateTypeName = "删除权限",
            groupid = "Permission",
            groupName = "权限"
    )
    public void deletePermission(SimpleEmployee simpleEmployee, @ElogPrimaryKey Long id) {
        // Third-party app configs tied to the rule are removed before the rule row itself. Unlike
        // deletePermissionByIds, this path clears no caches or built rows and does not touch sync
        // links.
        thirdPartyAppConfigService.deleteByBelongIds(Collections.singletonList(id), ThirdPartyAppConfigType.FormPermission, simpleEmployee.getTenantKey());
        permissionDao.deletePermission(id);
    }

    @Override
    @Elog(
            module = "form",
            function = "permission",
            operateType = "2",
            operateTypeName = "更新权限",
            infoMethod = "getPermission",
            groupid = "Permission",
            groupName = "权限"
    )
    public Permission updatePermissionById(SimpleEmployee employee, @ElogPrimaryBean Permission permission) {
        // Normalises the rule first, then compares it with the stored row. If the old rule needed
        // rebuilds and the new one does not, resetRight deletes the rule's built rows after the
        // row update. For example, a data rule with a condition that becomes a role rule goes from
        // needing a rebuild to not needing one, so its built rows are dropped.
        this.handleUpdatePermission(permission);
        Permission oldPermission = permissionDao.getPermissionById(permission.getId());
        boolean deletePermission = false;
        if (oldPermission != null && !PermissionServiceImpl.notNeedShowRebuild(oldPermission)
                && PermissionServiceImpl.notNeedShowRebuild(permission)) {
            deletePermission = true;
        }
        permissionDao.updatePermissionById(permission);

        this.resetRight(permission, deletePermission, employee);

        // The rule is reloaded so the caller gets the stored values. belongId for cache clearing
        // comes from this stored row, not from the argument.
        Permission permissionById = this.getPermissionById(permission.getId());
        Long belongId = permissionById.getBelongId();
        baseCache.del("getWFSql:" + belongId);
        baseCache.del("FILED_CONFIG", belongId + "_" + employee.getId());
        baseCache.del(CacheKeyPrefixEnum.getMainFieldsByObjId.getKey(belongId));

        if (sendESNotification.checkEnableFullSearchByObjId(StringUtils.toString(belongId), employee.getTenantKey())) {
            sendESNotification.sendRightNotification(StringUtils.toString(belongId), employee.getTenantKey(), 0);
        }
        return permissionById;
    }

    /**
     * Normalises an edited rule in place before it is saved; synced copies go through it too. New
     * conditionData wins over a saved condition id. isShowRebuild becomes 2 when a rebuild is
     * needed and 0 otherwise. Post rules copy the id of the first job level entry into
     * jobLevelText. Null text columns become empty strings and a null layoutOrder becomes 0.
     */
    public static void handleUpdatePermission(Permission permission) {
        // 若修改了条件，则清除条件id
        if (Util.isNotEmpty(permission.getConditionData())) {
            permission.setConditionId(null);
        }
        if (!PermissionServiceImpl.notNeedShowRebuild(permission)) {
            permission.setIsShowRebuild(2);
        } else {
            permission.setIsShowRebuild(0);
        }
        if (permission.getOrgType() != null && (OrgType.post == permission.getOrgType() || OrgType.field_post == permission.getOrgType())) {
            String jobLevelData = permission.getJobLevelData();
            // Only the first array element is used. For example, [{"id":"55"},{"id":"66"}] sets
            // jobLevelText to 55. Missing data or an empty array leaves jobLevelText unchanged.
            JSONArray objects = JSON.parseArray(jobLevelData);
            if (null != jobLevelData && null != objects && objects.size() > 0) {
                Map<String, Object> o = (Map<String, Object>) objects.get(0);
                String tempId = Util.null2String(o.get("id"));
                permission.setJobLevelText(tempId);
            }
        }
        if (permission.getLayoutOrder() == null) {
            permission.setLayoutOrder(0);
        }
        if (permission.getOrgVirtualType() == null) {
            permission.setOrgVirtualType("");
        }
        if (permission.getMatrixValueRelation() == null) {
            permission.setMatrixValueRelation("");
        }
        if (permission.getMatrixConditionData() == null) {
            permission.setMatrixConditionData("");
        }
        if (permission.getConditionData() == null) {
            permission.setConditionData("");
        }
    }

    /**
     * Deletes the rule's built permission rows only when the caller has decided they are stale;
     * otherwise it does nothing.
     */
    protected void resetRight(Permission permission, boolean deletePermission, SimpleEmployee employee) {
        if (deletePermission) {
            permissSpecificService.deletePermissionByConfigId(permission.getBelongId(), permission.getId(), employee.getTenantKey());
        }
    }

    /**
     * Builds the log value map for a rule. The org display name goes under the localised object
     * label, with the creator-related scope appended for person, department and company types. The
     * right type names go under the localised permission label. It is the infoMethod of the Elog
     * annotations, and addPermission calls it for new values. It reads the current user from
     * UserUtils, not from a parameter.
     */
    public Map<String, Object> getPermission(Permission permission) {
        Map<String, Object> apidatas = new HashMap<>();
        Long userId = Util.getLongValue(UserUtils.getCurrentEmployeeId());
        String tenantKey = UserUtils.getCurrentTenantKey();
        SimpleEmployee user = new SimpleEmployee();
        user.setId(userId);
        user.setTenantKey(tenantKey);
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());

        Long belongId = permission.getBelongId();

        Long permissionId = permission.getId();
        // A rule without an id, or with id 0, gives an empty map.
        if (null != permissionId && permissionId != 0) {
            LoggerContext loggerContext = ElogUtils.currentElogContext();
            // The log target is filled only when an active log context has no target name yet, so
            // a name set earlier is kept.
            if (null != loggerContext && "".equals(Util.null2String(loggerContext.getTargetName()))) {
                Map<String, Object> map = this.transTypeForLog(permission.getId() + "", belongId);
                String targetName = Util.null2String(map.get(permission.getId() + ""));
                loggerContext.setTargetName(targetName);
                loggerContext.setTargetId(permission.getBelongId() + "");
            }

            Permission permissionById = permissionDao.getPermissionById(permissionId);
            // A rule that no longer exists in the database gives an empty map.
            if (null == permissionById) {
                return apidatas;
            }
            List<ModuleField> fieldList = fieldService.getOrgFields(user, belongId);
            Map<String, ModuleField> moduleFieldMap = new HashMap<>(16);
            for (ModuleField moduleField : fieldList) {
                moduleFieldMap.put(moduleField.getFieldId(), moduleField);
            }
            String showName = "";
            OrgType orgType = permissionById.getOrgType();
            if (orgType == OrgType.creatorRelated || orgType == OrgType.field_employee || orgType == OrgType.employee || orgType == OrgType.department
                    || orgType == OrgType.field_department || orgType == OrgType.company) {
                // A null creatorRelated is written back as 0 on the passed rule, so
                // getCreatorRelatedName labels it with the 0 case.
                if (Objects.isNull(permission.getCreatorRelated())) {
                    permission.setCreatorRelated(0);
                }
                permission.setCreatorRelatedName(this.getCreatorRelatedName(orgType, permission.getCreatorRelated()));
                showName = transName(user, orgType, permissionById.getOrgId(), moduleFieldMap) + ":" + permission.getCreatorRelatedName();
            } else {
                showName = transName(user, orgType, permissionById.getOrgId(), moduleFieldMap);
                // transName returns "" for all, so the localised everyone label replaces it.
                if (orgType == OrgType.all) {
                    showName = SystemEnv.getHtmlLabelName(52092L, languageId, tenantKey, "所有人");
                }
            }

            String rightType = permissionById.getRightType();
            String[] rightTypes = rightType.split(",");
            Arrays.sort(rightTypes);
            // The right type names depend on importType as well as on the comma list in rightType.
            String rightTypeShowName = PermissionUtils.getRightTypeName(user, rightType, permission.getImportType());

            apidatas.put(SystemEnv.getHtmlLabelName(54042L, languageId, tenantKey, "对象"), showName);
            apidatas.put(SystemEnv.getHtmlLabelName(56148L, languageId, tenantKey, "权限"), rightTypeShowName);
        }
        return apidatas;
    }

    @Override
    @Elog(
            module = "form",
            function = "permission",
            operateType = "3",
            operateTypeName = "删除权限",
            groupid = "Permission",
            groupName = "权限"
    )
    public void deletePermissionByIds(SimpleEmployee simpleEmployee, List<String> ids) {
        // Deletes several rules that are expected to share one object: belongId is taken from the
        // first loaded rule and used for cache clearing, built-row cleanup and the notification.
        // Before the delete it records the copies these rules pushed to other objects
        // (targetPermissionId) and the source of each rule that is itself a copy. Afterwards those
        // copies are deleted as well, and each source's target list drops the deleted ids.
        if (Util.isNotEmpty(ids)) {
            thirdPartyAppConfigService.deleteByBelongIds(ids.stream().map(Util::getLongValue).collect(Collectors.toList()),
                    ThirdPartyAppConfigType.FormPermission,
                    simpleEmployee.getTenantKey());
        }
        SimpleEmployee user = simpleEmployee;
        Long belongId = 0L;
        // The rules are loaded before the delete, so the sync links and belongId can still be
        // read.
        List<Permission> permissions = permissionDao.getPermissionsByIds(ids, simpleEmployee.getTenantKey(), TPSearchDto.thirdPartyConfig);
        List<Long> syncPermissionIdList = new ArrayList<>();
        Map<Long, Long> targetToSourceMap = new HashMap<>();
        permissions.forEach(p -> {
            String targetPermissionId = p.getTargetPermissionId();
            Long sourcePermissionId = p.getSourcePermissionId();
            if (Util.isNotEmpty(targetPermissionId)) {
                // targetPermissionId is a comma list. For example, "101,102" adds copies 101 and
                // 102 for deletion.
                syncPermissionIdList.addAll(Arrays.stream(targetPermissionId.split(",")).map(Util::getLongValue).collect(Collectors.toList()));
            }
            if (sourcePermissionId != null) {
                targetToSourceMap.put(p.getId(), sourcePermissionId);
            }
        });
        if (permissions.size() > 0) {
            belongId = permissions.get(0).getBelongId();
        }
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (null != loggerContext) {
            String targetName = "";
            // The log target joins the descriptions in the order of ids. An id without a
            // description leaves an empty slot. For example, ids 5 and 6 where only 5 is known
            // give "desc5,," and then "desc5," after the last comma is stripped.
            Map<String, Object> map = this.transTypeForLog(StringUtils.strip(ids, ","), belongId);
            for (String permissionId : ids) {
                targetName += Util.null2String(map.get(permissionId)) + ",";
            }

            if (targetName.endsWith(",")) {
                targetName = targetName.substring(0, targetName.length() - 1);
            }
            loggerContext.setTargetName(targetName);
            loggerContext.setTargetId(belongId + "");
        }

        permissionDao.deletePermissionByIds(ids);

        // Built rows are cleared for each rule, all under the shared belongId.
        for (Permission permission : permissions) {
            permissSpecificService.deletePermissionByConfigId(belongId, permission.getId(), user.getTenantKey());
        }
        baseCache.del(CacheKeyPrefixEnum.getWFSql.getKey(belongId));
        baseCache.del("FILED_CONFIG", belongId + "_" + user.getId());

        // 触发全文检索数据更新
        if (sendESNotification.checkEnableFullSearchByObjId(StringUtils.toString(belongId), user.getTenantKey())) {
            sendESNotification.sendRightNotification(StringUtils.toString(belongId), user.getTenantKey(), 0);
        }

        // Copies on other objects go through deleteSyncPermissions, which also clears the caches
        // of their own objects.
        if (!CollectionUtils.isEmpty(syncPermissionIdList)) {
            List<Permission> deletePermission = permissionBaseService.getPermissionBeanByIds(syncPermissionIdList, user);
            deleteSyncPermissions(user, deletePermission);
        }
        // When a deleted rule was itself a copy, its source's target list is rewritten without it.
        if (Util.isNotEmpty(targetToSourceMap)) {
            deleteSyncRelation(targetToSourceMap, user);
        }
    }

    /**
     * 是否需要显示重构按钮
     */
    public static boolean notNeedShowRebuild(Permission permission) {

        // No rebuild is needed when any of these holds: a creator rule with no condition and
        // creatorRelated 0 (null counts as 0); org type role, ebuilder_form, matrix or custom_sql;
        // belong comment; or no conditionData and a code type other than obj_data and
        // obj_data_creator. For example, obj_data for a department with empty conditionData
        // returns false, while data_imp_exp without conditionData returns true.
        boolean haveCondition = ((permission.getConditionId() != null && permission.getConditionId() > 0) || !Util.isEmpty(permission.getConditionData()));
        return (!haveCondition && permission.getCodeType() == CodeType.obj_data_creator
                && Util.getIntValue(permission.getCreatorRelated(), 0) == 0) || permission.getOrgType() == OrgType.role // 角色不需要重构
                || permission.getOrgType() == OrgType.ebuilder_form || permission.getOrgType() == OrgType.matrix
                || "comment".equals(permission.getBelong())
                || (Util.isEmpty(permission.getConditionData()) && permission.getCodeType() != CodeType.obj_data
                && permission.getCodeType() != CodeType.obj_data_creator) || permission.getOrgType() == OrgType.custom_sql;
    }

    /**
     * 新增权限
     */
    @Override
    public List<Permission> addPermission(SimpleEmployee employee, List<Permission> permissions) {
        // Inserts new rules in one batch and writes one operation log entry per rule by hand.
        // belongId ends up as the last rule's belongId, and the cache clearing and notification
        // use only that object, so the rules are expected to share an object. Virtual-form
        // detection looks only at the first rule. An empty list inserts nothing but still clears
        // the caches for belongId 0.
        List<Permission> add_permissions = new ArrayList<>();
        Long belongId = 0L;

        boolean isVform = false;
        if (Util.isNotEmpty(permissions)) {
            Permission permission = permissions.get(0);
            if ("obj".equalsIgnoreCase(permission.getBelong())) {
                belongId = permission.getBelongId();
                isVform = vformUtil.checkVformByObjId(belongId, employee.getTenantKey());
            }
        }
        List<Long> permissionIds = new ArrayList<>();
        for (Permission permission : permissions) {
            // For virtual-form objects, import/export rules are forced to right type 8. isRight
            // checks 8 for export and 9 for import, so such rules cannot grant import.
            if (isVform && CodeType.data_imp_exp.equals(permission.getCodeType())) {
                permission.setCodeType(CodeType.data_imp_exp);
                permission.setRightType("8");
            }
            belongId = permission.getBelongId();
            permission.setId(idGenerator.generate());
            permission.setTenantKey(employee.getTenantKey());
            permission.setCreateTime(DateUtils.getCurrentTimestamp());
            permission.setCreator(employee.getEmployeeId());
            // handleAddPermission sets the rebuild flag, forces right type 0 on create rules and
            // fills the null defaults before the insert.
            this.handleAddPermission(permission);
            add_permissions.add(permission);
            permissionIds.add(permission.getId());
        }
        if (add_permissions.size() > 0) {
            permissionDao.createPermissions(add_permissions);
        }
        // Log entries are written after the insert, because transTypeForLog and getPermission read
        // the rules back from the database by id.
        for (Permission permission : add_permissions) {
            LoggerContext loggerContext = new LoggerContext();
            loggerContext.setOperateType("1");
            loggerContext.setOperateTypeName("新增权限");
            loggerContext.setInterfaceName("addPermission");
            loggerContext.setTargetId(belongId + "");
            loggerContext.setModuleName("form");
            loggerContext.setFunctionName("permission");
            loggerContext.setGroupId("Permission");
            loggerContext.setGroupNameLabel("权限");

            Map<String, Object> map = this.transTypeForLog(permission.getId() + "", belongId);
            String targetName = Util.null2String(map.get(permission.getId() + ""));
            loggerContext.setTargetName(targetName);
            // The new values come from getPermission, which uses the stored row's org data
            // together with the passed rule's creatorRelated and importType.
            loggerContext.setNewValues(getPermission(permission));
            ebuilderLoggerTemplate.write(loggerContext);
        }

        // Only the last rule's object has its caches cleared.
        baseCache.del(CacheKeyPrefixEnum.getWFSql.getKey(belongId));
        baseCache.del("FILED_CONFIG", belongId + "_" + employee.getId());

        // 触发全文检索数据更新
        if (sendESNotification.checkEnableFullSearchByObjId(StringUtils.toString(belongId), employee.getTenantKey())) {
            sendESNotification.sendRightNotification(StringUtils.toString(belongId), employee.getTenantKey(), 0);
        }

        return permissions;
    }

    /**
     * Sets isShowRebuild for a new rule. It is 0 when no rebuild is needed, or when there is no
     * conditionData and the code type is neither obj_data nor obj_data_creator. It is 1 for
     * default rules (isDefault 1) that need one, and 2 otherwise. For example, a default
     * obj_data_creator rule with conditionData gets 1, and the same rule marked non-default gets
     * 2. Create rules get right type 0, and the same null defaults as updates are applied.
     */
    private void handleAddPermission(Permission permission) {
        if (PermissionServiceImpl.notNeedShowRebuild(permission)) {
            permission.setIsShowRebuild(0);
        } else if (Util.isEmpty(permission.getConditionData())
                && !(permission.getCodeType() == CodeType.obj_data || permission.getCodeType() == CodeType.obj_data_creator)) {
            permission.setIsShowRebuild(0);
        } else if (Objects.nonNull(permission.isDefault()) && permission.isDefault().intValue() == 1) {
            permission.setIsShowRebuild(1);
        } else {
            permission.setIsShowRebuild(2);
        }

        if (permission.getCodeType() == CodeType.obj) {
            permission.setRightType("0");
        }
        if (permission.getOrgType() != null && (OrgType.post == permission.getOrgType() || OrgType.field_post == permission.getOrgType())) {
            String jobLevelData = permission.getJobLevelData();
            JSONArray objects = JSON.parseArray(jobLevelData);
            if (null != jobLevelData && null != objects && objects.size() > 0) {
                Map<String, Object> o = (Map<String, Object>) objects.get(0);
                String tempId = Util.null2String(o.get("id"));
                permission.setJobLevelText(tempId);
            }
        }
        if (permission.getLayoutOrder() == null) {
            permission.setLayoutOrder(0);
        }
        if (permission.getOrgVirtualType() == null) {
            permission.setOrgVirtualType("");
        }
        if (permission.getMatrixValueRelation() == null) {
            permission.setMatrixValueRelation("");
        }
        if (permission.getMatrixConditionData() == null) {
            permission.setMatrixConditionData("");
        }
        if (permission.getConditionData() == null) {
            permission.setConditionData("");
        }
    }

    /**
     * 通过roleId获取权限列表
     */
    @Override
    public List<Permission> getPermissionByRoleId(String tenantKey, @ElogPrimaryKey Long roleId) {
        return permissionMergeService.getPermissionsByRoleId(tenantKey, roleId);
    }

    /**
     * 通过roleId删除权限
     */
    @Override
    public void deletePermissionByRoleId(SimpleEmployee simpleEmployee, @ElogPrimaryKey Long roleId) {
        // Third-party configs are removed only for the rules the merge service finds for the role.
        // The delete by roleId runs even when that lookup found none.
        List<Permission> permissions = this.getPermissionByRoleId(simpleEmployee.getTenantKey(), roleId);
        if (Util.isNotEmpty(permissions)) {
            List<Long> ids = permissions.stream().map(Permission::getId).collect(Collectors.toList());
            thirdPartyAppConfigService.deleteByBelongIds(ids, ThirdPartyAppConfigType.FormPermission, simpleEmployee.getTenantKey());
        }
        permissionDao.deletePermissionByRoleId(roleId);
    }

    /**
     * 复制权限
     */
    @Override
    public List<Permission> copyPermissions(SimpleEmployee employee, List<Permission> permissions) {
        // Inserts the given rules as they are, ids included, after defaulting a null
        // orgVirtualType. Unlike addPermission, it assigns no ids, tenant, rebuild flags or logs,
        // so callers must prepare those fields.
        if (Util.isNotEmpty(permissions)) {
            for (Permission permission : permissions) {
                if (permission.getOrgVirtualType() == null) {
                    permission.setOrgVirtualType("");
                }
            }
        }
        permissionDao.createPermissions(permissions);
        return permissions;
    }

    /**
     * 通过模型id获取可复制权限
     */
    @Override
    public List<Permission> getCopyPerByBelongId(String tenantKey, @ElogPrimaryKey Long belongId) {
        // Reads with the system-config third-party filter, so the copyable rules are the object's
        // system rules.
        List<Permission> list = permissionDao.getPermissionByBelongId(tenantKey, belongId, TPSearchDto.systemConfig);
        return list;
    }

    @Override
    @Deprecated
    public void addCreatorPermissions(SimpleEmployee employee, @ElogPrimaryKey Long belongId) {
        // Kept for older callers; it defaults to the system-config third-party filter.
        this.addCreatorPermissions(employee, belongId, TPSearchDto.systemConfig);
    }

    @Override
    public void addCreatorPermissions(SimpleEmployee employee, @ElogPrimaryKey Long belongId, TPSearchDto tpSearchDto) {
        // Loads the object so that the Obj overload can read its id and application id.
        Obj obj = objDao.selectByPrimaryKey(belongId, employee.getTenantKey());
        this.addCreatorPermissions(employee, obj, tpSearchDto);
    }

    @Override
    public void addCreatorPermissions(SimpleEmployee employee, Obj obj, TPSearchDto tpSearchDto) {
        // The three default rules are saved synchronously, tagged with the caller's third-party
        // flag. The application-level defaults are then queued on the thread pool.
        List<Permission> permissions = this.getCreatorPermission(obj.getId(), employee);
        permissions.forEach(p -> p.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag()));
        this.addPermission(employee, permissions);
        addDefaultAllRight(obj, employee, tpSearchDto);
    }

    /**
     * 创建对象时异步补充应用配置的默认数据权限
     */
    public void addDefaultAllRight(Obj obj, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // The work runs on the form thread pool, so this method returns before the application
        // defaults are saved. The try block only covers submitting the task, not errors thrown
        // inside it. Each returned entry becomes an obj rule on this object with the leader and
        // sub-department flags off, no rebuild marker and non-default status, and is then saved
        // through addPermission, which assigns ids and writes logs.
        try {
            if (obj == null) {
                return;
            }
            EbuilderFormThreadPoolConfig.getThreadPool().execute(() -> {
                List<EBPermissionDTO> tableAddOtherPermissions = eBPermissionRPCService.createTableAddOtherPermissions(obj.getAppId(), user);
                if (CollectionUtils.isEmpty(tableAddOtherPermissions)) {
                    return;
                }
                List<Permission> permissions = new ArrayList<>(tableAddOtherPermissions.size());
                tableAddOtherPermissions.forEach(tp -> {
                    Permission p = new Permission();
                    p.setBelong("obj");
                    p.setCodeType(tp.getCodeType());
                    p.setBelongId(obj.getId());
                    p.setCreatorRelated(tp.getCreatorRelated());
                    p.setOrgType(tp.getOrgType());
                    p.setRightType(tp.getRightType());
                    p.setFileRight(tp.getFileRight());
                    p.setAllLeaderEnable(0);
                    p.setDirectLeaderEnable(0);
                    p.setOtherLeaderEnable(0);
                    p.setSubDepEnable(0);
                    p.setIsShowRebuild(0);
                    p.setDefault(0);
                    p.setLayoutOrder(0);
                    p.setMaxShowlevel(tp.getMaxShowlevel());
                    p.setMinShowlevel(tp.getMinShowlevel());
                    p.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
                    p.setOrgId(tp.getOrgId()); //设置权限组织范围id
                    permissions.add(p);
                });
                this.addPermission(user, permissions);
            });
        } catch (Exception e) {
            logger.error("addDefaultAllRight error:{}", e);
        }
    }

    @Override
    public boolean isWorkflowForm(@ElogPrimaryKey Long belongId) {
        // True when the DAO counts at least one workflow link for belongId.
        boolean isWorkflowForm = false;
        int count = 0;
        count = permissionDao.getWorkflowCount(belongId);
        if (count > 0) {
            isWorkflowForm = true;
        }
        return isWorkflowForm;
    }

    /**
     * 新建对象时的默认权限：创建人本人数据权限、当前人员的创建权限和导入导出权限
     */
    private List<Permission> getCreatorPermission(Long objId, SimpleEmployee employee) {
        // Builds three unsaved rules marked default 1: a creator-self data rule (rights 1,3,2,
        // fileRight 401,402, creatorRelated 0), a create rule for the employee (right 0), and an
        // import/export rule for the employee (rights 8,9). Because the creator rule has no
        // condition and creatorRelated 0, handleAddPermission keeps its isShowRebuild at 0. Ids
        // and the tenant are set later in addPermission.
        ArrayList<Permission> permissions = new ArrayList<>();
        Permission p = new Permission();
        p.setBelong("obj");
        p.setCodeType(CodeType.obj_data_creator);
        p.setBelongId(objId);
        p.setCreatorRelated(0);
        p.setOrgType(OrgType.creatorRelated);
        p.setRightType("1,3,2");
        p.setFileRight("401,402");
        p.setAllLeaderEnable(0);
        p.setDirectLeaderEnable(0);
        p.setOtherLeaderEnable(0);
        p.setSubDepEnable(0);
        p.setIsShowRebuild(0);
        p.setDefault(1);
        p.setLayoutOrder(0);

        Permission p2 = new Permission();
        p2.setBelong("obj");
        p2.setCodeType(CodeType.obj);
        p2.setBelongId(objId);
        p2.setOrgType(OrgType.employee);
        p2.setOrgId(employee.getEmployeeId());
        p2.setRightType("0");
        p2.setAllLeaderEnable(0);
        p2.setDirectLeaderEnable(0);
        p2.setOtherLeaderEnable(0);
        p2.setSubDepEnable(0);
        p2.setIsShowRebuild(0);
        p2.setDefault(1);
        p2.setLayoutOrder(0);

        // 导入导出默认权限
        Permission p3 = new Permission();
        p3.setBelong("obj");
        p3.setCodeType(CodeType.data_imp_exp);
        p3.setBelongId(objId);
        p3.setOrgType(OrgType.employee);
        p3.setOrgId(employee.getEmployeeId());
        p3.setRightType("8,9");
        p3.setAllLeaderEnable(0);
        p3.setDirectLeaderEnable(0);
        p3.setOtherLeaderEnable(0);
        p3.setSubDepEnable(0);
        p3.setIsShowRebuild(0);
        p3.setDefault(1);
        // importType 0 is one of the values canImport accepts, so right 9 on this rule does grant
        // import.
        p3.setImportType("0");
        p3.setLayoutOrder(0);

        permissions.add(p);
        permissions.add(p2);
        permissions.add(p3);
        return permissions;
    }

    /**
     * 按 code、orgType、orgId 过滤权限结果集
     */
    private void filterResult(Map<String, Object> datas, String code, String orgType, String orgId) {
        Map<String, Object> newDatas = new HashMap<>(16);
        String[] keyArr = {"createRight", "dataRight", "formFieldRight", "impRight", "expRight"};
        for (String typeKey : keyArr) {
            Map<String, List<Permission>> rights = (Map<String, List<Permission>>) datas.get(typeKey);
            if ("createRight".equals(typeKey) || "impRight".equals(typeKey) || "expRight".equals(typeKey)) {
                String tempCode = "impRight".equals(typeKey) ? "data_imp" : "expRight".equals(typeKey) ? "data_exp" : "data_create";
                if (!"".equals(code) && code.indexOf(tempCode) < 0) {
                    rights = null;
                }
                if (null != rights) {
                    Iterator<Map.Entry<String, List<Permission>>> it = rights.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, List<Permission>> entry = it.next();
                        String key = entry.getKey();
                        if ("".equals(orgType) || key.equals(orgType)) {
                            if (!"".equals(orgId)) { //id过滤
                                List<Permission> value = entry.getValue();
                                value.removeIf(p -> orgId.indexOf(p.getOrgId() + "") < 0);
                                if (value.size() <= 0) {
                                    it.remove();
                                }
                            }
                        } else {
                            it.remove();
                        }
                    }
                }
            } else if ("dataRight".equals(typeKey)) {
                if (null != rights) {
                    this.removeDataRight(rights, code, orgType, orgId);
                }
            } else if ("formFieldRight".equals(typeKey)) {
                if (null != rights) {
                    Iterator<Map.Entry<String, List<Permission>>> it = rights.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, List<Permission>> entry = it.next();
                        String key = entry.getKey();
                        if ("".equals(orgType) || "field".equals(orgType)) {
                            if (!"".equals(orgId) && orgId.indexOf(key) < 0) {
                                it.remove();
                            } else {
                                if (!"".equals(code)) {
                                    List<Permission> value = entry.getValue();
                                    boolean needRemove = true;
                                    for (Permission permission : value) {
                                        if (code.indexOf(permission.getCode().name()) >= 0) {
                                            needRemove = false;
                                        }
                                    }
                                    if (needRemove) {
                                        it.remove();
                                    }
                                }
                            }
                        } else {
                            it.remove();
                        }
                    }
                }
            }

            if (null != rights && rights.size() > 0) {
                newDatas.put(typeKey, rights);
            }
        }
        List<Permission> creatorRight = (List<Permission>) datas.get("creatorRight");
        if (!"".equals(orgType)) {
            if (null != creatorRight) {
                creatorRight = null;
            }
        }
        // 针对创建人本人的一个权限
        if (null != creatorRight) {
            if (!"".equals(code)) {
                boolean needRemove = true;
                for (Permission permission : creatorRight) {
                    if (code.indexOf(permission.getCode().name()) >= 0) {
                        needRemove = false;
                    }
                }
                if (needRemove) {
                    creatorRight = null;
                }
            }
            if (!"".equals(orgId) && null != creatorRight) {
                boolean needRemove = true;
                for (Permission permission : creatorRight) {
                    if (orgId.indexOf(permission.getOrgId() + "") >= 0) {
                        needRemove = false;
                    }
                }
                if (needRemove) {
                    creatorRight = null;
                }
            }
        }

        datas.clear();
        datas.putAll(newDatas);
        if (null != creatorRight && creatorRight.size() > 0) {
            datas.put("creatorRight", creatorRight);
        }
    }

    private void removeDataRight(Map<String, List<Permission>> dataRights, String code, String orgType, String orgId) {
        Iterator<Map.Entry<String, List<Permission>>> it = dataRights.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<Permission>> entry = it.next();
            String key = entry.getKey();
            if ("".equals(orgType) || key.startsWith(orgType)) {
                if (!"".equals(orgId) && orgId.indexOf(key.split("_")[1]) < 0) {
                    it.remove();
                } else {
                    if (!"".equals(code)) {
                        List<Permission> value = entry.getValue();
                        boolean needRemove = true;
                        for (Permission permission : value) {
                            if (code.indexOf(permission.getCode().name()) >= 0) {
                                needRemove = false;
                            }
                        }
                        if (needRemove) {
                            it.remove();
                        }
                    }
                }
            } else {
                it.remove();
            }
        }
    }

    @Override
    public Map<String, Object> getLayoutInfo(SimpleEmployee user, @ElogPrimaryKey Long belongId) {
        // Returns fixed data: one default layout with id 1 for create, read and update, each
        // labelled with the localised default-layout text. belongId is not consulted.
        String tenantKey = user.getTenantKey();
        Long userId = user.getEmployeeId();
        int languageId = I18nLanguageUtil.getLangId(userId);

        Map<String, Object> datas = new HashMap<>(16);
        List<Object> createLayoutList = new ArrayList<>();
        List<Object> readLayoutList = new ArrayList<>();
        List<Object> updateLayoutList = new ArrayList<>();
        Map<String, Object> createLayout = new HashMap<>(16);
        Map<String, Object> readLayout = new HashMap<>(16);
        Map<String, Object> updateLayout = new HashMap<>(16);
        readLayout.put("id", "1");
        readLayout.put("content", SystemEnv.getHtmlLabelName(54418L, languageId, tenantKey, "默认布局"));
        readLayout.put("isDefault", "1");

        createLayout.put("id", "1");
        createLayout.put("content", SystemEnv.getHtmlLabelName(54418L, languageId, tenantKey, "默认布局"));
        createLayout.put("isDefault", "1"); //是否默认

        updateLayout.put("id", "1");
        updateLayout.put("content", SystemEnv.getHtmlLabelName(54418L, languageId, tenantKey, "默认布局"));
        updateLayout.put("isDefault", "1");

        createLayoutList.add(createLayout);
        readLayoutList.add(readLayout);
        updateLayoutList.add(updateLayout);

        datas.put("createLayout", createLayoutList);
        datas.put("readLayout", readLayoutList);
        datas.put("updateLayout", updateLayoutList);
        return datas;
    }

    @Override
    public List<Object> getOrgVirtual(SimpleEmployee user, @ElogPrimaryKey Long belongId) {
        // Lists the administrative organisation as entry id 1, marked default, followed by the
        // virtual dimensions configured for the tenant, if there are any.
        String tenantKey = user.getTenantKey();
        Long userId = user.getEmployeeId();
        int languageId = I18nLanguageUtil.getLangId(userId);

        // 行政组织加上虚拟组织维度
        List<Object> orgVirtualInfo = new ArrayList<>();
        Map<String, Object> orgVirtual = new HashMap<>(16);
        orgVirtual.put("id", "1");
        orgVirtual.put("content", SystemEnv.getHtmlLabelName(52416L, languageId, tenantKey, "行政组织"));
        orgVirtual.put("isDefault", "1");
        orgVirtualInfo.add(orgVirtual);
        List<Map<String, String>> newVirtualInfo = ebuilderVirtualDimensionsUtils.getVirtualInfoList(tenantKey);
        if (Util.isNotEmpty(newVirtualInfo)) {
            orgVirtualInfo.addAll(newVirtualInfo);
        }
        return orgVirtualInfo;
    }

    @Override
    public void rebuildRight(@ElogPrimaryKey Long configId) {
        // Acts only on obj_data_admin rules: it deletes their built rows and sets their rebuild
        // status to 0. Rules of other code types are left untouched. The user comes from
        // UserContext, not from a parameter.
        SimpleEmployee user = UserContext.getCurrentUser();
        Permission permission = this.getPermissionById(configId);
        if (permission.getCodeType() == CodeType.obj_data_admin) {
            permissSpecificService.deletePermissionByConfigId(permission.getBelongId(), configId, user.getTenantKey());
            permissionDao.updateRebuildStatus(configId, permission.getTenantKey(), 0);
        }
    }

    /**
     * 获取组织、字段、治理中心字段列表
     */
    @Override
    public Map<String, Object> getOrgFields(SimpleEmployee user, @ElogPrimaryKey Long belongId) {
        // Defaults to the third-party-config filter.
        return this.getOrgFields(user, belongId, TPSearchDto.thirdPartyConfig);
    }

    @Override
    public Map<String, Object> getOrgFields(SimpleEmployee user, @ElogPrimaryKey Long belongId, TPSearchDto tpSearchDto) {
        // Groups the object's org fields into lists for the field-based org type pickers. Each
        // entry holds id, content (the field name, plus a detail-form suffix) and subFormId for
        // detail fields. Ebuilder fields whose source form is a virtual form are dropped. Custom
        // browser fields are appended to the same ebuilder list. Fields with browser module
        // govern/coms whose type matched no earlier case go to governFields with their browser
        // type. Fields of other types are ignored.
        Map<String, Object> datas = new HashMap<>(16);
        List<Object> employee = new ArrayList<>();
        List<Object> department = new ArrayList<>();
        List<Object> company = new ArrayList<>();
        List<Object> post = new ArrayList<>();
        List<Object> employeeScope = new ArrayList<>();
        List<Object> employeeShare = new ArrayList<>();
        List<Object> employeeOrganization = new ArrayList<>();
        List<Object> ebuilder = new ArrayList<>();
        List<Object> governFields = new ArrayList<>(); // 治理中心返回的字段
        List<ModuleField> orgFields = fieldService.getOrgFields(user, belongId, tpSearchDto);

        List<CustomBrowserMoudle> orgCustomBrowserFields =new ArrayList<>();
        // Custom browser fields are read only when belongId is not empty.
        if(Util.isNotEmpty(belongId)){
            orgCustomBrowserFields = fieldDao.getOrgCustomBrowserFields(user.getTenantKey(), belongId);
            orgCustomBrowserFields = customBrowserPermissionUtils.getCustomBrowserModuleInfo(orgCustomBrowserFields,belongId,user.getTenantKey()); //获取自定义页面信息
        }

        // The form id is needed for the detail-form names used in the bracketed suffixes.
        Long formId = objDao.getFormIdById(belongId, user.getTenantKey());
        Map<String, String> detailFormNameMap = fieldsUtil.getDetailFormNameMap(formId, user.getTenantKey());
        for (ModuleField orgField : orgFields) {
            HashMap<String, String> temMap = new HashMap<>();
            String fieldType = orgField.getFieldType();
            String browserModule = orgField.getBrowserModule();
            temMap.put("id", orgField.getId() + "");
            String content = orgField.getFieldName();
            if (orgField.getSubFormId() != null && orgField.getSubFormId() > 0) {
                content = content + "[" + detailFormNameMap.get(Util.null2String(orgField.getSubFormId())) + "]";
                temMap.put("subFormId", Util.null2String(orgField.getSubFormId()));
            }
            temMap.put("content", content);
            if ("Employee".equals(fieldType)) {
                employee.add(temMap);
            } else if ("Department".equals(fieldType)) {
                department.add(temMap);
            } else if ("Company".equals(fieldType)) {
                company.add(temMap);
            } else if ("post".equals(fieldType)) {
                post.add(temMap);
            } else if ("EmployeeScope".equals(fieldType)) {
                employeeScope.add(temMap);
            } else if ("EmployeeShare".equals(fieldType)) {
                employeeShare.add(temMap);
            } else if ("Ebuilder".equals(fieldType)) {
                String otherPropertiesStr = orgField.getOtherPropertiesStr();
                if (Util.isNotEmpty(otherPropertiesStr)) {
                    JSONObject otherProperties = JSON.parseObject(otherPropertiesStr);
                    // sformId names the source object. An empty sformId gives null, which is
                    // passed to checkVformByObjId unchanged.
                    Long sourceObjId = Util.isEmpty(otherProperties.getString("sformId")) ? null : otherProperties.getLong("sformId");
                    boolean vform = vformUtil.checkVformByObjId(sourceObjId);
                    if (vform) {
                        continue;
                    }
                }
                ebuilder.add(temMap);
            } else if ("govern/coms".equals(browserModule)) { // 治理数据
                // The browser type is passed along so the client can tell the governance data
                // types apart.
                String browserType = orgField.getBrowserType();
                temMap.put("type", browserType);
                governFields.add(temMap);
            } else if (Util.equals("EmployeeOrganization", fieldType)) {
                employeeOrganization.add(temMap);
            }
        }
        //获取自定义页面
        if (Util.isNotEmpty(orgCustomBrowserFields)) {
            // Only fields of type CustomBrowser are kept, and they share the ebuilder list with
            // the Ebuilder fields.
            for (CustomBrowserMoudle orgField : orgCustomBrowserFields) {
                HashMap<String, String> temMap = new HashMap<>();
                String fieldType = orgField.getFieldType();
                temMap.put("id", orgField.getId() + "");
                String fieldName = Util.null2String(orgField.getFieldName());
                if (orgField.getSubFormId() != null && orgField.getSubFormId() > 0) {
                    fieldName = fieldName + "[" + detailFormNameMap.get(Util.null2String(orgField.getSubFormId())) + "]";
                    temMap.put("subFormId", Util.null2String(orgField.getSubFormId()));
                }
                temMap.put("content", fieldName);
                if("CustomBrowser".equals(fieldType) ){
                    ebuilder.add(temMap);
                }
            }
        }
        // The keys match the field_* OrgType names used by transName, except governFields.
        // EmployeeScope fields are stored under field_employee_condition and EmployeeShare fields
        // under field_employee_share_condition.
        datas.put("field_employee", employee);
        datas.put("field_department", department);
        datas.put("field_company", company);
        datas.put("field_post", post);
        datas.put("field_employee_condition", employeeScope);
        datas.put("field_employee_share_condition", employeeShare);
        datas.put("field_employee_organization", employeeOrganization);
        datas.put("field_ebuilder", ebuilder);
        datas.put("governFields", governFields);

        return datas;
    }


    /**
     * 将其他类型的id转化为name
     *
     * @param orgType        栏位类型
     * @param orgId          栏位id
     * @param moduleFieldMap 字段id到字段的映射
     * @return 栏位名字
     */
    @Override
    public String transName(SimpleEmployee employee, OrgType orgType, @ElogPrimaryKey Long orgId, Map<String, ModuleField> moduleFieldMap) {
        // Uses an empty ebuilder-form name map and a blank rule, so ebuilder_form org ids fall
        // back to a direct object name lookup.
        return transName(employee, orgType, orgId, moduleFieldMap, new HashMap<>(), new Permission());
    }

    public String transName(SimpleEmployee employee, OrgType orgType, @ElogPrimaryKey Long orgId, Map<String, ModuleField> moduleFieldMap,
            Map<Long, String> ebFormPermissionOrgNameMap, Permission permission) {

        // Resolves an org id to a display name by org type. HRM caches cover people, departments,
        // companies, groups, posts, part-time posts and grades; the role cache covers roles; the
        // field map covers field_* types, keyed by orgId as a string; a remote call covers
        // matrices; ebuilder_form uses the prebuilt map or the object name. A null orgId returns
        // "" except for externalAll. Types with no case, such as creatorRelated, and all give "".
        String showName = "";
        if (orgType != OrgType.externalAll && (null == orgId)) {
            return showName;
        }
        String key = orgId + "";

        switch (orgType) {
            case employee: // 人员
                HrmEmployeeComInfo hrmEmployeeComInfo = comInfoCache.getCacheById(HrmEmployeeComInfo.class, orgId);
                showName = Objects.isNull(hrmEmployeeComInfo) ? "" : hrmEmployeeComInfo.getUsername();
                break;

            case department://部门
                HrmDepartmentComInfo departmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, orgId);
                showName = Objects.isNull(departmentComInfo) ? "" : departmentComInfo.getName();
                break;

            // Companies are read through HrmDepartmentComInfo, the same cache as departments.
            case company: //分部
                HrmDepartmentComInfo departmentComInfo1 = comInfoCache.getCacheById(HrmDepartmentComInfo.class, orgId);
                showName = Objects.isNull(departmentComInfo1) ? "" : departmentComInfo1.getName();
                break;

            case role://角色
                AuthRole role = authorityCacheService.getRoleCache(employee.getTenantKey(), orgId);
                showName = role == null ? "" : role.getRoleName();
                break;

            case group://群组
                HrmChannelComInfo hrmChannelComInfo = comInfoCache.getCacheById(HrmChannelComInfo.class, orgId);
                showName = Objects.isNull(hrmChannelComInfo) ? "" : hrmChannelComInfo.getName();
                break;
            case all://所有人员
                showName = "";
                break;
            case externalAll://所有外部人员
                showName = SystemEnv.getHtmlLabelName(194231L,"所有外部人员");
                break;
            case post://岗位
            case partTime:
                HrmPositionComInfo hrmPositionComInfo = comInfoCache.getCacheById(HrmPositionComInfo.class, orgId);
                showName = Objects.isNull(hrmPositionComInfo) ? "" : hrmPositionComInfo.getName();
                break;
            case grade: // 职等
                HrmGradeComInfo hrmGradeComInfo = comInfoCache.getCacheById(HrmGradeComInfo.class, orgId);
                showName = Objects.isNull(hrmGradeComInfo) ? "" : hrmGradeComInfo.getName();
                break;
            case external: //外部人员
                HrmEmployeeComInfo externalEmployee = comInfoCache.getCacheById(HrmEmployeeComInfo.class, orgId);
                showName = Objects.isNull(externalEmployee) ? "" : externalEmployee.getUsername();
                break;
            case field_employee:// 人员字段
            case field_department://部门字段
            case field_company://分部字段
            case field_post://岗位字段
            case field_employee_condition://获取人员范围字段
            case field_employee_share_condition://获取授权人员范围字段
            case field_ebuilder://获取其他字段
            case field_employee_organization:
                if (moduleFieldMap.containsKey(key)) {
                    ModuleField mf = moduleFieldMap.get(key);
                    showName = mf.getFieldName();
                }
                break;
            // One remote call per matrix rule. Any exception is logged and the name stays "", so a
            // failing matrix service does not break the whole rule list.
            case matrix:
                try {
                    HrmMatrixListParam param = new HrmMatrixListParam();
                    param.setIdList(Arrays.asList(orgId));
                    List<HrmMatrixListResult> matrixList = hrmMatrixRemoteService.getMatrixList(employee.getTenantKey(), param);
                    if (Util.isNotEmpty(matrixList) && matrixList.size() > 0) {
                        return matrixList.get(0).getName();
                    }
                } catch (Exception e) {
                    logger.error("matrix info error:{}", e);
                }
                break;
            case ebuilder_form:
                // The prebuilt map is used whenever the rule has an id and the map is not empty. A
                // rule missing from the map then gets null rather than an object lookup.
                if (Util.isNotEmpty(permission.getId()) && Util.isNotEmpty(ebFormPermissionOrgNameMap)) {
                    showName = ebFormPermissionOrgNameMap.get(permission.getId());
                } else if (Util.isNotEmpty(orgId)) {
                    showName = objDao.getObjName(orgId, employee.getTenantKey());
                }
                break;
        }

        return showName;
    }

    /**
     * 前端列表展示的排序
     */
    public void setSortArgs(CodeType codeType, OrgType orgType, Permission permission) {
        // Maps the org type and code type to numeric sort keys stored on the rule. A null type
        // gets 100. A type without a case gets 1, the same key as department or obj_data_admin, so
        // such rules sort alongside those.
        if (orgType == null) {
            permission.setSort_orgType(100);
        } else {
            switch (orgType) {
                case employee: // 人员
                    permission.setSort_orgType(0);
                    break;

                case department://部门
                    permission.setSort_orgType(1);
                    break;

                case company: //分部
                    permission.setSort_orgType(3);
                    break;

                case role: // 角色
                    permission.setSort_orgType(4);
                    break;

                case group://群组
                    permission.setSort_orgType(5);
                    break;
                case all://所有人员
                    permission.setSort_orgType(6);
                    break;
                case post://岗位
                    permission.setSort_orgType(7);
                    break;
                case field_employee:// 人员字段
                    permission.setSort_orgType(10);
                    break;
                case field_department://部门字段
                    permission.setSort_orgType(11);
                    break;
                case field_company://分部字段
                    permission.setSort_orgType(12);
                    break;
                case field_post://岗位字段
                    permission.setSort_orgType(13);
                    break;
                case field_employee_condition://获取人员范围字段
                    permission.setSort_orgType(14);
                    break;
                case field_employee_share_condition://获取授权人员范围字段
                    permission.setSort_orgType(15);
                    break;
                case creatorRelated://创建人相关字段
                    permission.setSort_orgType(8);
                    break;
                case currentEmployee://当前人员
                    permission.setSort_orgType(9);
                    break;
                // The default includes ebuilder_form, matrix, custom_sql and the other types not
                // listed above.
                default:
                    permission.setSort_orgType(1);
            }

        }

        if (codeType == null) {
            permission.setSort_codeType(100);
        } else {
            switch (codeType) {
                case obj://创建对象
                    permission.setSort_codeType(0);
                    break;
                case obj_data_admin:
                    permission.setSort_codeType(1);
                    break;
                case obj_data://数据权限
                    permission.setSort_codeType(2);
                    break;
                case obj_data_creator://创建人权限
                    permission.setSort_codeType(3);
                    break;
                case data_imp://导入
                    permission.setSort_codeType(4);
                    break;
                case data_exp://导出
                    permission.setSort_codeType(5);
                    break;
                case data_imp_exp: //导入导出
                    permission.setSort_codeType(6);
                    break;
                default:
                    permission.setSort_codeType(1);
            }
        }
    }

    /**
     * 查询用户的创建、导入、导出权限
     */
    @Override
    public Map<String, Boolean> checkSystemRight(SimpleEmployee user, Long belongId, CodeType[] codeTypes) {
        // Loads the object's rules for the requested code types and folds the matrix variants into
        // their plain code types, so isRight treats them together. It then checks create (obj, any
        // right type), export (right 8) and import (right 9). If create is denied, the extension
        // service may still grant it.
        Map<String, Boolean> result = new HashMap<>();
        Permission permission = new Permission();
        permission.setBelongId(belongId);
        permission.setBelong("obj");
        permission.setTenantKey(user.getTenantKey());

        // getPermissionListByPermission replaces a null belongId with -1 on this template before
        // the lookup.
        List<Permission> permissionList = getPermissionListByPermission(permission, codeTypes);
        permissionList.forEach(p -> {
            // The folding changes the code type on the loaded rule objects themselves, so
            // isRight's match on obj or data_imp_exp includes the matrix rules.
            if (p.getCodeType() == CodeType.obj_matrix) {
                p.setCodeType(CodeType.obj);
            }
            if (p.getCodeType() == CodeType.data_imp_exp_matrix) {
                p.setCodeType(CodeType.data_imp_exp);
            }
        });
        boolean canCreate = isRight(belongId, permissionList, user, CodeType.obj, "");
        boolean canExp = isRight(belongId, permissionList, user, CodeType.data_imp_exp, "8");
        boolean canImp = isRight(belongId, permissionList, user, CodeType.data_imp_exp, "9");
        result.put("canCreate", canCreate);
        result.put("canExp", canExp);
        result.put("canImp", canImp);
        if (!canCreate) {
            Obj obj = objDao.selectByPrimaryKey(belongId, user.getTenantKey());
            PermissionExtendResult permissionExtend = permissionExtendService.getPermissionExtend(obj, user);
            canCreate = permissionExtend.getDataCreate();
            result.put("canCreate", canCreate);
        }
        return result;
    }

    @Override
    public Map<String, Boolean> checkSystemRightForList(SimpleEmployee user, Long belongId, CodeType[] codeTypes) {
        // Like checkSystemRight, but runs the three rule checks and the extra-identity check in
        // parallel through CompletableFutureUtil. Any right the main identity lacks is taken from
        // the part-time identities, and create may finally come from the extension service. For
        // example, if the main identity has no export rule but an extra identity's department
        // matches one, canExp becomes true.
        Map<String, Boolean> result = new HashMap<>();
        Permission permission = new Permission();
        permission.setBelongId(belongId);
        permission.setBelong("obj");
        permission.setTenantKey(user.getTenantKey());

        List<Permission> permissionList = getPermissionListByPermission(permission, codeTypes);
        permissionList.forEach(p -> {
            if (p.getCodeType() == CodeType.obj_matrix) {
                p.setCodeType(CodeType.obj);
            }
            if (p.getCodeType() == CodeType.data_imp_exp_matrix) {
                p.setCodeType(CodeType.data_imp_exp);
            }
        });
        CompletableFutureUtil<Object> futureUtil = new CompletableFutureUtil<>("checkUserSystemRightForList", user);
        futureUtil.addSupplyFuture(() -> isRight(belongId, permissionList, user, CodeType.obj, ""));
        futureUtil.addSupplyFuture(() -> isRight(belongId, permissionList, user, CodeType.data_imp_exp, "8"));
        futureUtil.addSupplyFuture(() -> isRight(belongId, permissionList, user, CodeType.data_imp_exp, "9"));
        futureUtil.addSupplyFuture(() -> {
            List<QueryExtraBaseInfoResult> resultList = hrmCommonExtraOrganizationService.getAllExtraOrgInfos(user.getEmployeeId(), user.getTenantKey());
            ExtraBaseInfoDto extraBaseInfoDto = otherInfoPermissionService.buildExtraBaseInfo(user, resultList, belongId);
            return checkExtraSystemRightBy(extraBaseInfoDto);
        });
        // The results are cast by position (0 create, 1 export, 2 import, 3 extra map), so the
        // order of the addSupplyFuture calls above must not change.
        futureUtil.doAll();
        List<Object> futureResults = futureUtil.get();
        boolean canCreate = (Boolean) futureResults.get(0);
        boolean canExp = (Boolean) futureResults.get(1);
        boolean canImp = (Boolean) futureResults.get(2);
        Map<String, Boolean> extraSystemRights = (Map<String, Boolean>) futureResults.get(3);
        result.put("canCreate", canCreate);
        result.put("canExp", canExp);
        result.put("canImp", canImp);
        if (!canCreate) {
            result.put("canCreate", extraSystemRights.get("canCreate"));
        }
        if (!canExp) {
            result.put("canExp", extraSystemRights.get("canExp"));
        }

        if (!canImp) {
            result.put("canImp", extraSystemRights.get("canImp"));
        }
        // Unboxing is fine because checkExtraSystemRightBy puts canCreate into its map on both of
        // its return paths.
        if (!result.get("canCreate").booleanValue()) {
            Obj obj = objDao.selectByPrimaryKey(belongId, user.getTenantKey());
            PermissionExtendResult permissionExtend = permissionExtendService.getPermissionExtend(obj, user);
            result.put("canCreate", permissionExtend.getDataCreate());
        }
        return result;
    }

    @Override
    public Map<String, Boolean> checkExtraSystemRightBy(ExtraBaseInfoDto extraBaseInfoDto) {
        // Decides create, export and import for the user's part-time identities taken together. An
        // identity grants a right when its department and post satisfy a matching rule through
        // checkExtraPermission. A right found for one identity stays granted for the later ones.
        // No identities gives all false.
        Map<String, Boolean> result = new HashMap<>();

        List<QueryExtraBaseInfoResult> extraBaseInfoResults = extraBaseInfoDto.getExtraInfoResults();
        if (CollectionUtils.isEmpty(extraBaseInfoResults)) {
            result.put("canCreate", false);
            result.put("canExp", false);
            result.put("canImp", false);
            return result;
        }
        boolean canCreate = false;
        boolean canExp = false;
        boolean canImp = false;

        // 开始判断操作权限
        Long objId = extraBaseInfoDto.getFormId();
        SimpleEmployee user = extraBaseInfoDto.getUser();
        CodeType[] codeTypes = { CodeType.obj, CodeType.data_imp_exp };

        List<Permission> permissionList = permissionMergeService.getExtraSystemPermission(objId, codeTypes, user.getTenantKey());

        List<Permission> createPermissionList = permissionList.stream().filter(permission -> Objects.nonNull(permission.getCodeType())
                && permission.getCodeType() == CodeType.obj).collect(Collectors.toList());

        List<Permission> expImpPermissionList = permissionList.stream().filter(permission -> Objects.nonNull(permission.getCodeType())
                && permission.getCodeType() == CodeType.data_imp_exp).collect(Collectors.toList());

        for (QueryExtraBaseInfoResult extraBaseInfoResult : extraBaseInfoResults) {
            OtherPermissionInfo permissionInfo = new OtherPermissionInfo();
            BeanUtils.copyProperties(extraBaseInfoResult, permissionInfo);
            Map<String, Object> permissionMaps = new HashMap<>();

            // A missing department or post becomes -1, so the Long comparisons in
            // checkExtraPermission never meet null.
            Long extraDepId = Objects.isNull(extraBaseInfoResult.getDepartmentId()) ? -1L : extraBaseInfoResult.getDepartmentId();
            Long extraPostId = Objects.isNull(extraBaseInfoResult.getPositionId()) ? -1L : extraBaseInfoResult.getPositionId();

            // Once one identity can create, the create rules are not evaluated again for the
            // remaining identities.
            if (!canCreate) {
                for (Permission permission : createPermissionList) {
                    boolean havePermission = this.checkExtraPermission(permission, extraDepId, extraPostId, user.getTenantKey(), user.getSecLevel(), user);
                    if (!havePermission) {
                        continue;
                    }
                    canCreate = true;
                    break;
                }
            }
            //增加扩展点判断
            if (!canCreate) {
                // The extension fallback is queried inside the loop, once for each identity while
                // create is still denied.
                Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
                PermissionExtendResult permissionExtend = permissionExtendService.getPermissionExtend(obj, user);
                canCreate = permissionExtend.getDataCreate();
            }
            // When export and import are both already granted, the import/export scan is skipped
            // for the remaining identities.
            if (canExp && canImp) {
                continue;
            }
            for (Permission permission : expImpPermissionList) {
                boolean havePermission = this.checkExtraPermission(permission, extraDepId, extraPostId, user.getTenantKey(), user.getSecLevel(), user);
                if (!havePermission) {
                    continue;
                }
                String permissionRightType = Util.null2String(permission.getRightType());
                String[] rightTypes = permissionRightType.split(",");
                String importType = permission.getImportType();
                for (String rt : rightTypes) {
                    // Right 8 grants export on its own. Right 9 grants import only when importType
                    // contains 0, 1 or 2. For example, rightType "8,9" with an empty importType
                    // gives export but not import.
                    if (rt.equals("8")) {
                        canExp = true;
                    } else if (rt.equals("9") && importType != null && (importType.contains("0") || importType.contains("1") || importType.contains("2"))) {
                        canImp = true;
                    }
                }
                if (canExp && canImp) {
                    break;
                }
            }
        }
        result.put("canCreate", canCreate);
        result.put("canExp", canExp);
        result.put("canImp", canImp);
        return result;
    }

    @Override
    public List<OtherPermissionInfo> checkExtraSystemRight(ExtraBaseInfoDto extraBaseInfoDto) {
        // Returns one OtherPermissionInfo per part-time identity, copied from the HRM record,
        // whose extraPermissions map holds that identity's canCreate, canExp and canImp. No
        // identities gives an empty list.
        List<OtherPermissionInfo> permissionInfos = new ArrayList<>();
        Map<String, Boolean> result = new HashMap<>();

        List<QueryExtraBaseInfoResult> extraBaseInfoResults = extraBaseInfoDto.getExtraInfoResults();
        if (CollectionUtils.isEmpty(extraBaseInfoResults)) {
            return Collections.emptyList();
        }
        boolean canCreate = false;
        boolean canExp = false;
        boolean canImp = false;

        // 开始判断操作权限
        Long objId = extraBaseInfoDto.getFormId();
        SimpleEmployee user = extraBaseInfoDto.getUser();
        CodeType[] codeTypes = { CodeType.obj, CodeType.data_imp_exp };

        List<Permission> permissionList = permissionMergeService.getExtraSystemPermission(objId, codeTypes, user.getTenantKey());

        List<Permission> createPermissionList = permissionList.stream().filter(permission -> Objects.nonNull(permission.getCodeType())
                && permission.getCodeType() == CodeType.obj).collect(Collectors.toList());

        List<Permission> expImpPermissionList = permissionList.stream().filter(permission -> Objects.nonNull(permission.getCodeType())
                && permission.getCodeType() == CodeType.data_imp_exp).collect(Collectors.toList());

        for (QueryExtraBaseInfoResult extraBaseInfoResult : extraBaseInfoResults) {
            OtherPermissionInfo permissionInfo = new OtherPermissionInfo();
            BeanUtils.copyProperties(extraBaseInfoResult, permissionInfo);
            Map<String, Object> permissionMaps = new HashMap<>();
            permissionMaps.put("canExp", canExp);
            permissionMaps.put("canImp", canImp);

            // A missing department or post becomes -1 here as well, so the rule comparisons never
            // see null.
            Long extraDepId = Objects.isNull(extraBaseInfoResult.getDepartmentId()) ? -1L : extraBaseInfoResult.getDepartmentId();
            Long extraPostId = Objects.isNull(extraBaseInfoResult.getPositionId()) ? -1L : extraBaseInfoResult.getPositionId();

            // canCreate is evaluated only until some identity can create. canExp and canImp start
            // from the outer false values for each identity's map.
            if (!canCreate) {
                canCreate = createPermissionList.stream().anyMatch(perm -> this.checkExtraPermission(perm, extraDepId, extraPostId, user.getTenantKey(),
                        user.getSecLevel(), user));
                permissionMaps.put("canCreate", canCreate);
            }
            expImpPermissionList.stream().filter(
                            permission -> checkExtraPermission(permission, extraDepId, extraPostId, user.getTenantKey(), user.getSecLevel(), user))
                    .forEach(permission -> {
                        String permissionRightType = Util.null2String(permission.getRightType());
                        String[] rightTypes = permissionRightType.split(",");
                        String importType = permission.getImportType();

                        for (String rt : rightTypes) {
                            if (canExport(rt)) {
                                permissionMaps.put("canExp", true);
                            }
                            if (canImport(importType, rt)) {
                                permissionMaps.put("canImp", true);
                            }
                        }
                    });
            permissionInfo.setExtraPermissions(permissionMaps);
            permissionInfos.add(permissionInfo);
        }
        result.put("canCreate", canCreate);
        result.put("canExp", canExp);
        result.put("canImp", canImp);
        return permissionInfos;
    }

    /**
     * Import needs right 9 and an importType containing 0, 1 or 2. For example, ("0,1", "9") is
     * true, while (null, "9") and ("0", "8") are false.
     */
    private boolean canImport(String importType, String rt) {
        return rt.equals("9") && importType != null && (importType.contains("0") || importType.contains("1") || importType.contains("2"));
    }

    /**
     * Only right 8 counts as export.
     */
    private boolean canExport(String rt) {
        return "8".equals(rt);
    }

    /**
     * 检测兼任身份的部门、岗位是否满足权限配置
     */
    @Override
    public boolean checkExtraPermission(Permission permission, Long depId, Long postId, String tenantKey, int secLevel, SimpleEmployee user) {
        // Tests one rule against an identity's department and post. all matches anyone. Department
        // rules use creatorRelated: 0 is the exact department, 1 the department or any child, 3
        // children only, 2 the department or any parent, 4 parents only. Post rules use jobLevel:
        // 0 or null is the exact post, 1 the post plus jobLevelText equal to the user's
        // subcompany, 2 the post plus jobLevelText equal to depId. Other org types never match.
        // For example, department 10 with creatorRelated 1 and children [11,12] matches depId 10,
        // 11 or 12.
        OrgType orgType = permission.getOrgType();
        Long orgId = permission.getOrgId();
        int ceatorRelated = Objects.isNull(permission.getCreatorRelated()) ? 0 : permission.getCreatorRelated();
        // The security level range is checked up front and must pass as well, whatever the org
        // type.
        boolean checkSeclevel = baseRightUtil.checkSeclevel(permission.getMaxShowlevel(), permission.getMinShowlevel(), secLevel);
        boolean hasRight = false;
        if (orgType == OrgType.all) {
            hasRight = true;
        } else if (orgType == OrgType.department) {
            switch (ceatorRelated) {
                case 0:
                    hasRight = orgId.equals(depId);
                    break;
                case 1:
                case 3:
                    List<Long> allChildDep = hrmCommonDepartmentService.getAllChild(tenantKey, orgId);
                    // A null child list from the HRM service counts as empty, so only orgId itself
                    // can match, and only in case 1.
                    if (Objects.isNull(allChildDep)) {
                        allChildDep = new ArrayList<>();
                    }
                    if (ceatorRelated == 1) {
                        allChildDep.add(orgId);
                    }
                    hasRight = allChildDep.contains(depId);
                    break;
                case 2:
                case 4:
                    List<Long> allParentDep = hrmCommonDepartmentService.getAllParent(tenantKey, orgId);
                    if (Objects.isNull(allParentDep)) {
                        allParentDep = new ArrayList<>();
                    }
                    if (ceatorRelated == 2) {
                        allParentDep.add(orgId);
                    }
                    hasRight = allParentDep.contains(depId);
                    break;
            }
        } else if (orgType == OrgType.post) {
            Integer jobLevel = permission.getJobLevel();
            Long jobLevelText = Util.getLongValue(permission.getJobLevelText());
            // With jobLevel 1 the subcompany comes from the main user's id, not from the part-time
            // identity.
            if (Objects.isNull(jobLevel) || jobLevel == 0) {
                hasRight = orgId.equals(postId);
            } else if (jobLevel == 1) {
                Long companyId = hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(user.getId(), user.getTenantKey());
                hasRight = orgId.equals(postId) && Objects.equals(jobLevelText, companyId);
            } else if (jobLevel == 2) {
                hasRight = orgId.equals(postId) && Objects.equals(jobLevelText, depId);
            }
        }

        // Both the org match and the security level range must hold; a creatorRelated value
        // outside 0 to 4 matches nothing.
        return hasRight && checkSeclevel;
    }

    /**
     * 批量获取拥有权限的兼任身份id
     */
    @Override
    public List<Long> getHasRightExtras(ExtraBaseInfoDto extraBaseInfoDto) {
        // Collects the ids of identities, the main employee and part-time ones, that hold the
        // requested right. type 1 means create; otherwise it is a record right, where 0 asks for
        // view and 2 for edit. For records, drafts go only to the identity that created them.
        // Otherwise the main user's data permissions, unconditioned rules, creator-self rules and
        // finally the built permission rows are consulted for each identity.
        List<Long> hasRightIdentity = new ArrayList<>();

        List<QueryExtraBaseInfoResult> extraBaseInfoResults = extraBaseInfoDto.getExtraInfoResults();
        String type = extraBaseInfoDto.getType();
        Long dataId = extraBaseInfoDto.getDataId();
        Long objId = extraBaseInfoDto.getFormId();
        SimpleEmployee user = extraBaseInfoDto.getUser();
        List<Permission> permissionList = new ArrayList<>();
        // Create path: the main user qualifies through validateDataCreatePermission, and each
        // identity through the create rules.
        if (type.equals("1")) {
            boolean canCreate = permissionUtils.validateDataCreatePermission(user, objId);
            if (canCreate) {
                hasRightIdentity.add(user.getEmployeeId());
            }
            CodeType[] codeTypes = { CodeType.obj };
            permissionList = permissionMergeService.getExtraSystemPermission(objId, codeTypes, user.getTenantKey());
            for (QueryExtraBaseInfoResult extraBaseInfoResult : extraBaseInfoResults) {
                Long extraDepId = Objects.isNull(extraBaseInfoResult.getDepartmentId()) ? -1L : extraBaseInfoResult.getDepartmentId();
                Long extraPostId = Objects.isNull(extraBaseInfoResult.getPositionId()) ? -1L : extraBaseInfoResult.getPositionId();
                permissionList.stream()
                        .filter(permission -> this.checkExtraPermission(permission, extraDepId, extraPostId, user.getTenantKey(), user.getSecLevel(), user))
                        .forEach(permission -> hasRightIdentity.add(extraBaseInfoResult.getExtraInfoId()));
            }
            // An identity matching several rules is added once per rule, so duplicates are removed
            // here.
            return hasRightIdentity.stream().distinct().collect(Collectors.toList());
        }
        String dataStatus = "";
        Map<String, Object> data = new HashMap<>();
        PhysicalData physicalData = new PhysicalData();
        boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        int isFlow = 0;
        Long creator;
        // Physical-table objects keep the status, creator and flow flag on their own rows; other
        // objects read them from the generic data table as a map.
        if (isPhysicalTable) {
            physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(dataId);
            dataStatus = physicalData.getDataStatus() + "";
            creator = physicalData.getCreator();
            isFlow = physicalData.getIsFlow();
        } else {
            data = dataDao.getSimpleDataByDataId(dataId, user.getTenantKey());
            dataStatus = Util.null2String(data.get("data_status"));
            creator = Util.getLongValue(Util.null2String(data.get("creator")));
            isFlow = Util.getIntValue(data.get("is_flow"));
        }

        // Drafts (data_status 0) are judged by creator alone. The main user returns at once when
        // they created the draft; otherwise any identity whose id equals the creator is returned,
        // and no rule is consulted.
        if (dataStatus.equals("0")) {
            if (creator.equals(user.getId())) {
                hasRightIdentity.add(user.getEmployeeId());
                return hasRightIdentity;
            }
            if (!CollectionUtils.isEmpty(extraBaseInfoResults)) {
                hasRightIdentity.addAll(extraBaseInfoResults.stream()
                        .filter(extraBaseInfoResult1 -> creator.equals(extraBaseInfoResult1.getExtraInfoId()))
                        .map(QueryExtraBaseInfoResult::getExtraInfoId)
                        .collect(Collectors.toList()));
            }
            return hasRightIdentity;
        }

        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        DataPermissionTypeEnum[] types = { DataPermissionTypeEnum.data_read, DataPermissionTypeEnum.data_update };
        List<String> mainPermissions = dataUtil.getDataPermissions(user, obj, MapUtil.constructMap("id", dataId), types);
        // && binds before ||, so this reads (read and type 0) or update; an update right qualifies
        // the main user for either request.
        if (mainPermissions.contains("data_read") && type.equals("0") || mainPermissions.contains("data_update")) {
            hasRightIdentity.add(user.getEmployeeId());
        }

        // Only unconditioned rules can be judged from department and post alone. Conditional ones
        // are left to the built-row check further down.
        permissionList = permissionMergeService.getExtraGeneralPermission(objId, "obj", user.getTenantKey());
        permissionList = permissionList.stream()
                .filter(permission -> Util.isEmpty(permission.getConditionSql()) && Util.isEmpty(permission.getConditionData()))
                .collect(Collectors.toList());
        // The right type for creator-self rules is 1 for view (5 on flow data) and 2 for edit (6
        // on flow data). For example, type 0 on flow data gives 5 with belong workflow.
        String rightType = type.equals("0") ? (isFlow == 1 ? "5" : "1") : (isFlow == 1 ? "6" : "2");
        List<Permission> creatorSelfPermissions = dataSqlUtil.getCreatorSelfPermissions(objId, user.getTenantKey(), rightType,
                isFlow == 1 ? "workflow" : "obj");
        boolean hadCreatorSelfPermission = !CollectionUtils.isEmpty(creatorSelfPermissions);
        if (!CollectionUtils.isEmpty(extraBaseInfoResults)) {
            for (QueryExtraBaseInfoResult extraBaseInfoResult : extraBaseInfoResults) {
                Long extraDepId = Objects.isNull(extraBaseInfoResult.getDepartmentId()) ? -1L : extraBaseInfoResult.getDepartmentId();
                Long extraPostId = Objects.isNull(extraBaseInfoResult.getPositionId()) ? -1L : extraBaseInfoResult.getPositionId();

                // An identity that created the record qualifies whenever any creator-self rule
                // exists for this right.
                if (hadCreatorSelfPermission && Util.equals(creator, extraBaseInfoResult.getExtraInfoId())) {
                    hasRightIdentity.add(extraBaseInfoResult.getExtraInfoId());
                    continue;
                }

                permissionList.stream()
                        .filter(permission -> this.checkExtraPermission(permission, extraDepId, extraPostId, user.getTenantKey(), user.getSecLevel(), user))
                        .forEach(permission -> {
                            String permissionRightType = Util.null2String(permission.getRightType());
                            String[] rightTypes = permissionRightType.split(",");
                            // A matching rule qualifies with right 1 on view requests, or with
                            // right 2 on any request. For example, rightType "1,3" qualifies only
                            // when type is 0.
                            boolean anyMatch = Stream.of(rightTypes)
                                    .anyMatch(right -> isViewRight(type, right) || isEditRight(right));
                            if (anyMatch) {
                                hasRightIdentity.add(extraBaseInfoResult.getExtraInfoId());
                            }
                        });
                if (hasRightIdentity.contains(extraBaseInfoResult.getExtraInfoId())) { // 已经找到权限 continue
                    continue;
                }
                // Last resort: query the built permission rows for this identity, using the
                // object's permission key and the identity's HRM profile, whose id is set to the
                // extra-info id.
                String permissionId = obj.getPermissionId();
                permissionId = permissionUtils.getPermissionKey(permissionId);
                logger.error(" 兼职身份信息 id: {} , depId: {} ,postId: {}",
                        extraBaseInfoResult.getExtraInfoId(),
                        extraBaseInfoResult.getDepartmentId(),
                        extraBaseInfoResult.getPositionId()
                );
                SimpleEmployee extraUser = hrmCommonExtraOrganizationService.getPartTimeEmployeeInfo(extraBaseInfoResult.getExtraInfoId());
                extraUser.setId(extraBaseInfoResult.getExtraInfoId());

                logger.error(" extraUser信息 id: {} , depId: {} ,postId: {}", extraUser.getId(),
                        Objects.isNull(extraUser.getDepartment()) ? -1L : extraUser.getDepartment().getId(),
                        Objects.isNull(extraUser.getPosition()) ? -1L : extraUser.getPosition().getId()
                );
                if (isViewData(type, dataId, permissionId, obj, extraUser) || isEditData(type, dataId, permissionId, obj, extraUser)) {
                    hasRightIdentity.add(extraBaseInfoResult.getExtraInfoId());
                }
            }
        }

        return hasRightIdentity.stream().distinct().collect(Collectors.toList());
    }

    /**
     * 获取第一个拥有权限的身份id
     */
    @Override
    public Long getHasRightFirstExtras(ExtraBaseInfoDto extraBaseInfoDto) {

        // Follows the same decision order as getHasRightExtras but returns the first qualifying
        // id: the main employee id when the main user qualifies, otherwise the first part-time
        // identity in list order, or null when none qualifies. Unlike the list version, a draft
        // not created by any identity falls through to the normal checks instead of returning.
        List<QueryExtraBaseInfoResult> extraBaseInfoResults = extraBaseInfoDto.getExtraInfoResults();
        String type = extraBaseInfoDto.getType();
        Long dataId = extraBaseInfoDto.getDataId();
        Long objId = extraBaseInfoDto.getFormId();
        SimpleEmployee user = extraBaseInfoDto.getUser();
        List<Permission> permissionList = new ArrayList<>();
        if (type.equals("1")) {
            boolean canCreate = permissionUtils.validateDataCreatePermission(user, objId);
            if (canCreate) {
                return user.getEmployeeId();
            }
            CodeType[] codeTypes = { CodeType.obj };
            permissionList = permissionMergeService.getExtraSystemPermission(objId, codeTypes, user.getTenantKey());
            for (QueryExtraBaseInfoResult extraBaseInfoResult : extraBaseInfoResults) {
                Long extraDepId = Objects.isNull(extraBaseInfoResult.getDepartmentId()) ? -1L : extraBaseInfoResult.getDepartmentId();
                Long extraPostId = Objects.isNull(extraBaseInfoResult.getPositionId()) ? -1L : extraBaseInfoResult.getPositionId();
                for (Permission permission : permissionList) {
                    boolean havePermission = this.checkExtraPermission(permission, extraDepId, extraPostId, user.getTenantKey(), user.getSecLevel(), user);
                    if (havePermission) {
                        return extraBaseInfoResult.getExtraInfoId();
                    }
                }
            }
        } else {
            String dataStatus = "";
            int isFlow = 0;
            Map<String, Object> data = new HashMap<>();
            PhysicalData physicalData = new PhysicalData();
            boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
            Long creator;
            if (isPhysicalTable) {
                physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(dataId);
                dataStatus = physicalData.getDataStatus() + "";
                creator = physicalData.getCreator();
                isFlow = physicalData.getIsFlow();
            } else {
                data = dataDao.getSimpleDataByDataId(dataId, user.getTenantKey());
                dataStatus = Util.null2String(data.get("data_status"));
                creator = Util.getLongValue(Util.null2String(data.get("creator")));
                isFlow = Util.getIntValue(data.get("is_flow"));
            }

            // A draft created by the main user or by one identity returns that id; otherwise the
            // checks continue below.
            if (dataStatus.equals("0")) {
                if (creator.equals(user.getId())) {
                    return user.getEmployeeId();
                }
                if (!CollectionUtils.isEmpty(extraBaseInfoResults)) {
                    for (QueryExtraBaseInfoResult extraBaseInfoResult : extraBaseInfoResults) {
                        if (creator.equals(extraBaseInfoResult.getExtraInfoId())) {
                            return extraBaseInfoResult.getExtraInfoId();
                        }
                    }

                }
            }

            // Times the main user's data permission lookup and logs it in milliseconds.
            Instant start = Instant.now();
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            DataPermissionTypeEnum[] types = { DataPermissionTypeEnum.data_read, DataPermissionTypeEnum.data_update };
            List<String> mainPermissions = dataUtil.getDataPermissions(user, obj, MapUtil.constructMap("id", dataId), types);
            Instant end = Instant.now();
            logger.info("查询第一个兼职耗时：" + Duration.between(start, end).toMillis());
            // As in the list version, && binds first: (read and type 0) or update.
            if (mainPermissions.contains("data_read") && type.equals("0") || mainPermissions.contains("data_update")) {
                return user.getEmployeeId();
            }
            permissionList = permissionMergeService.getExtraGeneralPermission(objId, "obj", user.getTenantKey());
            permissionList = permissionList.stream()
                    .filter(permission -> Util.isEmpty(permission.getConditionSql()) && Util.isEmpty(permission.getConditionData()))
                    .collect(Collectors.toList());

            String rightType = type.equals("0") ? (isFlow == 1 ? "5" : "1") : (isFlow == 1 ? "6" : "2");
            List<Permission> creatorSelfPermissions = dataSqlUtil.getCreatorSelfPermissions(objId, user.getTenantKey(), rightType,
                    isFlow == 1 ? "workflow" : "obj");
            boolean hadCreatorSelfPermission = !CollectionUtils.isEmpty(creatorSelfPermissions);

            if (!CollectionUtils.isEmpty(extraBaseInfoResults)) {
                for (QueryExtraBaseInfoResult extraBaseInfoResult : extraBaseInfoResults) {
                    Long extraDepId = Objects.isNull(extraBaseInfoResult.getDepartmentId()) ? -1L : extraBaseInfoResult.getDepartmentId();
                    Long extraPostId = Objects.isNull(extraBaseInfoResult.getPositionId()) ? -1L : extraBaseInfoResult.getPositionId();
                    // The creator shortcut is tried before any rule for each identity, so a
                    // creator identity wins over an earlier-listed rule match only if it comes
                    // first in the list.
                    if (hadCreatorSelfPermission && Util.equals(creator, extraBaseInfoResult.getExtraInfoId())) {
                        return extraBaseInfoResult.getExtraInfoId();
                    }
                    for (Permission permission : permissionList) {
                        boolean havePermission = this.checkExtraPermission(permission, extraDepId, extraPostId, user.getTenantKey(), user.getSecLevel(), user);
                        if (havePermission) {
                            String permissionRightType = Util.null2String(permission.getRightType());
                            String[] rightTypes = permissionRightType.split(",");
                            boolean anyMatch = Stream.of(rightTypes)
                                    .anyMatch(right -> isViewRight(type, right) || isEditRight(right));
                            if (anyMatch) {
                                return extraBaseInfoResult.getExtraInfoId();
                            }
                        }
                    }
                    String permissionId = obj.getPermissionId();
                    permissionId = permissionUtils.getPermissionKey(permissionId);
                    SimpleEmployee extraUser = hrmCommonExtraOrganizationService.getPartTimeEmployeeInfo(extraBaseInfoResult.getExtraInfoId());
                    extraUser.setId(extraBaseInfoResult.getExtraInfoId());
                    if (isViewData(type, dataId, permissionId, obj, extraUser) || isEditData(type, dataId, permissionId, obj, extraUser)) {
                        return extraBaseInfoResult.getExtraInfoId();
                    }

                }
            }

        }
        return null;
    }

    /**
     * Counts the built rows for view (right 1) or flow view (right 5), and only when type is 0.
     * Both lookups run even when type is not 0.
     */
    private boolean isViewData(String type, Long dataId, String permissionId, Obj obj, SimpleEmployee extraUser) {
        boolean hasDataViewRight = permissSpecificService.hasPermissions(permissionId, dataId, "ebdf_data", "1", extraUser, obj);

        boolean hasWorkFlowDataViewRight = permissSpecificService.hasPermissions(permissionId, dataId, "ebdf_data", "5", extraUser, obj);
        return type.equals("0") && (hasDataViewRight || hasWorkFlowDataViewRight);
    }

    /**
     * Counts the built rows for edit (right 2) or flow edit (right 6), and only when type is 2.
     */
    private boolean isEditData(String type, Long dataId, String permissionId, Obj obj, SimpleEmployee extraUser) {
        boolean hasDataEditRight = permissSpecificService.hasPermissions(permissionId, dataId, "ebdf_data", "2", extraUser, obj);
        boolean hasWorkFlowDataEditRight = permissSpecificService.hasPermissions(permissionId, dataId, "ebdf_data", "6", extraUser, obj);
        return type.equals("2") && (hasDataEditRight || hasWorkFlowDataEditRight);
    }

    private boolean isEditRight(String rt) {
        return rt.equals("2");
    }

    /**
     * Right 1 counts only for view requests (type 0); edit rights are checked separately in
     * isEditRight.
     */
    private boolean isViewRight(String type, String right) {
        return right.equals("1") && type.equals("0");
    }

    @Override
    @Deprecated
    public Set<String> getExtraPermissions(QueryExtraBaseInfoResult extraBaseInfoResult, Long dataId, Long objId, String permissionId, String tenantKey) {

        return new HashSet<>();
    }

    @Override
    public Set<String> getExtraPermissions(QueryExtraBaseInfoResult extraBaseInfoResult,
            Map<String, Object> data,
            Long objId,
            String permissionId,
            String tenantKey) {
        // Computes the data_read, data_update, data_delete and data_comment permissions one
        // part-time identity has on a record. Rights 1 to 4 granted by unconditioned rules that
        // match the identity's department and post are taken directly. Each missing right is then
        // checked against creator-self rules and the built permission rows. A null identity gives
        // an empty set.
        Long dataId = Util.getLongValue(Util.null2String(data.get("id")));
        Long creator = Util.getLongValue(Util.null2String(data.get("creator")));

        Set<String> permissions = new HashSet<>();
        if (Objects.isNull(extraBaseInfoResult)) {
            return permissions;
        }
        //基础信息
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);

        // Only unconditioned rules can be matched on department and post alone, so the conditional
        // ones are removed here.
        List<Permission> permissionList = permissionMergeService.getExtraGeneralPermission(objId, "obj", tenantKey);
        //去除带条件的权限
        permissionList = permissionList.stream()
                .filter(permission -> Util.isEmpty(permission.getConditionSql()) && Util.isEmpty(permission.getConditionData()))
                .collect(Collectors.toList());

        // Parallel arrays: index i maps right i+1 to its permission name.
        String[] rights = { "1", "2", "3", "4" };
        String[] rightToPermission = { "data_read", "data_update", "data_delete", "data_comment" };
        //处理人员信息
        Long extraDepId = Objects.isNull(extraBaseInfoResult.getDepartmentId()) ? -1L : extraBaseInfoResult.getDepartmentId();
        Long extraPostId = Objects.isNull(extraBaseInfoResult.getPositionId()) ? -1L : extraBaseInfoResult.getPositionId();
        Set<String> rightTypeSets = new HashSet<>();
        SimpleEmployee extraUser = hrmCommonExtraOrganizationService.getPartTimeEmployeeInfo(extraBaseInfoResult.getExtraInfoId());
        for (Permission permission : permissionList) {
            boolean havePermission = this.checkExtraPermission(permission, extraDepId, extraPostId, tenantKey, extraUser.getSecLevel(), extraUser);
            if (!havePermission) {
                continue;
            }
            String permissionRightType = Util.null2String(permission.getRightType());
            String[] rightTypes = permissionRightType.split(",");
            for (String rt : rightTypes) {
                if (rt.equals("1")) {
                    rightTypeSets.add("1");
                } else if (rt.equals("2")) {
                    rightTypeSets.add("2");
                } else if (rt.equals("3")) {
                    rightTypeSets.add("3");
                } else if (rt.equals("4")) {
                    rightTypeSets.add("4");
                }
            }
        }

        // For example, a rule with rightType "1,4" gives data_read and data_comment directly,
        // while update and delete are checked against this record.
        for (int i = 0; i < rights.length; i++) {

            if (!rightTypeSets.contains(rights[i])) {
                extraUser.setId(extraBaseInfoResult.getExtraInfoId());
                if (dataSqlUtil.checkCreatorSelfRight(creator, objId, dataId, rights[i], extraUser) || //校验数据级别创建人关联的权限
                        permissSpecificService.hasPermissions(permissionId, dataId, "ebdf_data", rights[i], extraUser, obj)) {
                    permissions.add(rightToPermission[i]);
                }
            } else {
                permissions.add(rightToPermission[i]);
            }
        }

        return permissions;
    }

    @Override
    public boolean isRight(Long belongId, List<Permission> permissionList, SimpleEmployee user, CodeType codeType, String rightType) {
        // Keeps the rules of codeType, and for data_imp_exp only those whose rightType lists
        // rightType. It returns true on the first ordinary rule that checkRightBase accepts. For
        // obj and data_imp_exp, matrix and ebuilder_form rules are set aside and checked together
        // afterwards in one call. For example, data_imp_exp with rightType 9 keeps a rule "8,9"
        // and drops a rule "8".
        boolean flag = false;
        List<Permission> matrixRights = new ArrayList<>();

        //过滤检查
        permissionList = permissionList.stream().filter(p1 -> {
            if (!p1.getCodeType().equals(codeType)) {
                return false;
            }
            // The right-type test applies to import/export only; for obj any right type passes.
            if (codeType.equals(CodeType.data_imp_exp)) {
                String permissionRightType = Util.null2String(p1.getRightType());
                String[] rightTypes = permissionRightType.split(",");
                if (!Arrays.asList(rightTypes).contains(rightType)) {
                    return false;
                }
            }
            return true;
        }).collect(Collectors.toList());

        // For other code types matrixRights stays empty, and the matrix call receives an empty
        // list.
        if (codeType == CodeType.obj || codeType == CodeType.data_imp_exp) {//矩阵和表单权限为特殊权限单独处理
            matrixRights = permissionList.stream().filter(permission ->
                    (permission.getOrgType() == OrgType.ebuilder_form || permission.getOrgType() == OrgType.matrix)
                            && permission.getCodeType().equals(codeType)).collect(Collectors.toList());
            permissionList = permissionList.stream().filter(permission ->
                    permission.getOrgType() != OrgType.ebuilder_form && permission.getOrgType() != OrgType.matrix
            ).collect(Collectors.toList());
        }

        // Ordinary rules are checked one by one, and the loop returns on the first match.
        for (Permission p : permissionList) {
            if (rightSqlUtil.checkRightBase(user, p)) {
                return true;
            }
        }
        //处理矩阵的权限判断
        boolean rightFromMatrix = dataSqlUtil.checkMatrixRightForCreateAndImpExp(belongId, matrixRights, user);
        return rightFromMatrix;
    }

    /**
     * 导入、导出权限中存在角色配置时，按动态权限校验
     */
    private boolean hasRoleRight(Long belongId, List<Permission> permissionList, SimpleEmployee user, CodeType codeType, DataPermissionTypeEnum dataPermissionType) {
        List<DataPermissionTypeEnum> types = Arrays.asList(DataPermissionTypeEnum.data_import, DataPermissionTypeEnum.data_export);
        if (types.contains(dataPermissionType)) {
            List<Permission> rolePermissions = new ArrayList<>();
            for (Permission permission : permissionList) {
                if (Util.equals(codeType, permission.getCodeType()) && Util.equals(OrgType.role, permission.getOrgType())) {
                    rolePermissions.add(permission);
                }
            }
            if (rolePermissions.size() > 0) {
                return permissSpecificService.checkDynamicPermission(belongId, null, permissionList, dataPermissionType, null, user, null);
            }
        }
        return false;
    }

    /**
     * 是否允许重构：重构全部时总是允许，重构单个时要求没有进行中的重构
     */
    @Override
    public boolean allowResetV1(Long configId, Long objId, boolean isSingle, SimpleEmployee user) {
        // A full reset is never refused here. For example, a single-rule reset with a running
        // count of 1 returns false.
        if (!isSingle) {
            return true;
        }
        int resetIngCount = resetLogDao.resetIngCount(configId, objId, user.getTenantKey());
        return resetIngCount <= 0;
    }

    /**
     * 重构权限数量限制，当前总是允许
     */
    @Override
    public boolean allowReset(String tenantCacheKey) {
        return true;
    }

    /**
     * 重构权限
     *
     * @param objId              表id
     * @param permissionConfigId 规则id
     * @param type               single:重构单个配置,all:重构全部
     * @param rebuildFlag        重构标识
     * @param isUseLog           是否记录日志
     */
    @Override
    public Map<String, Object> resetRight(Long objId, Long permissionConfigId, String type, String rebuildFlag, Boolean isUseLog, SimpleEmployee user) {
        // 清除该用户在当前对象上的字段配置缓存
        baseCache.del("FILED_CONFIG", objId + "_" + user.getId());

        // Each call gets a fresh resetKey that is handed to the reset thread object. When
        // allowResetV1 refuses, a localised "permission is rebuilding, try again later" message is
        // returned instead of the result map.
        String resetKey = Util.getUUID();
        String tenantCacheKey = user.getTenantKey().toLowerCase() + "_reset";
        boolean allowReset = allowResetV1(permissionConfigId, objId, "single".equals(type), user);
        if (!allowReset) {
            Map<String, Object> msg = new HashMap<>();
            msg.put("msg", SystemEnv.getHtmlLabelName(56148L, "权限") + SystemEnv.getHtmlLabelName(292822L, "正在重构") + "！"
                    + SystemEnv.getHtmlLabelName(190392L, "请稍后再试") + "！");
            return msg;
        }
        // Physical-table objects need the table name and the field id to column name map, and only
        // the single-rule path uses the physical-table thread. The all path uses
        // ResetAllPermissionThread whatever the table kind.
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);

        if ("single".equals(type)) {//重构单个权限规则
            if (isPhysical) {
                Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
                PhysicalTableResetAllPermissionThread resetAllPermissionThread = new PhysicalTableResetAllPermissionThread();
                resetAllPermissionThread.setUseLog(isUseLog);
                resetAllPermissionThread.setObjId(objId);
                resetAllPermissionThread.setUser(user);
                resetAllPermissionThread.setRebulidFlag(rebuildFlag);
                resetAllPermissionThread.setResetKey(resetKey);
                resetAllPermissionThread.setBaseCache(sysBaseCache);
                resetAllPermissionThread.setTableName(obj.getTableName());
                resetAllPermissionThread.setPhysicalTableFieldsDbNameMap(physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user));
                // resetPermission is called directly on the thread object, with true meaning a
                // single rule, rather than through start().
                resetAllPermissionThread.resetPermission(true, permissionConfigId);
            } else {
                ResetAllPermissionThread resetAllPermissionThread = new ResetAllPermissionThread();
                resetAllPermissionThread.setUseLog(isUseLog);
                resetAllPermissionThread.setObjId(objId);
                resetAllPermissionThread.setUser(user);
                resetAllPermissionThread.setRebulidFlag(rebuildFlag);
                resetAllPermissionThread.setResetKey(resetKey);
                resetAllPermissionThread.setBaseCache(sysBaseCache);
                resetAllPermissionThread.resetPermission(true, permissionConfigId);
            }

        } else if ("all".equals(type)) {//重构全部权限
            ResetAllPermissionThread resetAllPermissionThread = new ResetAllPermissionThread();
            resetAllPermissionThread.setUseLog(isUseLog);
            resetAllPermissionThread.setObjId(objId);
            resetAllPermissionThread.setUser(user);
            resetAllPermissionThread.setRebulidFlag(rebuildFlag);
            resetAllPermissionThread.setResetKey(resetKey);
            resetAllPermissionThread.setBaseCache(sysBaseCache);
            resetAllPermissionThread.resetPermission(false, permissionConfigId);
        }
        // Only single resets change rebuild status; for type all, updateRebuildStatus does
        // nothing.
        this.updateRebuildStatus(type, permissionConfigId, user.getTenantKey());

        Map<String, Object> result = new HashMap<>();
        result.put("objId", objId);
        result.put("permissionConfigId", permissionConfigId);
        result.put("rebulidFlag", rebuildFlag);
        return result;
    }

    /**
     * 更新权限重构状态
     */
    @Override
    public void updateRebuildStatus(String type, Long permissionConfigId, String tenantKey){
        // Marks status 1 only for single resets: for the given rule, or with a null id passed to
        // the DAO when none is given. Types all, other values and null change nothing.
        if (Util.null2String(type).equals("single") && permissionConfigId != null) {//重构单个权限规则,更新重构状态
            permissionDao.updateRebuildStatus(permissionConfigId, tenantKey, 1);
        } else if (Util.null2String(type).equals("single")) {
            permissionDao.updateRebuildStatus(null, tenantKey, 1);
        }
    }

    @Override
    public String getCreatorRelatedName(OrgType orgType, Integer creatorRelated) {
        // Maps creatorRelated and the org type to a localised scope label in the current user's
        // language. Null or non-numeric values become -1, which is treated like 0. Values 5 to 7
        // have labels only for creatorRelated, employee and field_employee. Unlabelled
        // combinations and values outside -1 to 7 return "". For example, department with 1 gives
        // the department-and-all-subordinate-departments label.
        creatorRelated = Util.getIntValue(Util.null2String(creatorRelated), -1);
        String tenantKey = UserUtils.getCurrentTenantKey();
        Long userId = Util.getLongValue(UserUtils.getCurrentEmployeeId());
        int languageId = I18nLanguageUtil.getLangId(userId);
        String creatorRelatedName = "";
        switch (creatorRelated) {
            case -1:
            case 0:
                if (orgType == OrgType.creatorRelated) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(55723L, languageId, tenantKey, "创建人本人");
                } else if (orgType == OrgType.field_employee || orgType == OrgType.employee) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(55724L, languageId, tenantKey, "本人");
                } else if (orgType == OrgType.department || orgType == OrgType.field_department) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(97211L, languageId, tenantKey, "本部门");
                } else if (orgType == OrgType.company) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(107066L, languageId, tenantKey, "本分部");
                }
                break;
            case 1:
                if (orgType == OrgType.creatorRelated) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(55725L, languageId, tenantKey, "创建人直接上级");
                } else if (orgType == OrgType.field_employee || orgType == OrgType.employee) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(55726L, languageId, tenantKey, "直接上级");
                } else if (orgType == OrgType.department || orgType == OrgType.field_department) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(100917L, languageId, tenantKey, "本部门及所有下级部门");
                } else if (orgType == OrgType.company) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(107068L, languageId, tenantKey, "本分部及所有下级分部");
                }
                break;
            case 2:
                if (orgType == OrgType.creatorRelated) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(55727L, languageId, tenantKey, "创建人分部");
                } else if (orgType == OrgType.field_employee || orgType == OrgType.employee) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(107066L, languageId, tenantKey, "本分部");
                } else if (orgType == OrgType.department || orgType == OrgType.field_department) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(100918L, languageId, tenantKey, "本部门及所有上级部门");
                } else if (orgType == OrgType.company) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(107069L, languageId, tenantKey, "本分部及所有上级分部");
                }
                break;
            case 3:
                if (orgType == OrgType.creatorRelated) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(55728L, languageId, tenantKey, "创建人部门");
                } else if (orgType == OrgType.field_employee || orgType == OrgType.employee) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(97211L, languageId, tenantKey, "本部门");
                } else if (orgType == OrgType.department || orgType == OrgType.field_department) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(100919L, languageId, tenantKey, "所有下级部门");
                } else if (orgType == OrgType.company) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(107070L, languageId, tenantKey, "所有下级分部");
                }
                break;
            case 4:
                if (orgType == OrgType.creatorRelated) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(55729L, languageId, tenantKey, "创建人所有上级");
                } else if (orgType == OrgType.field_employee || orgType == OrgType.employee) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(55730L, languageId, tenantKey, "所有上级");
                } else if (orgType == OrgType.department || orgType == OrgType.field_department) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(100921L, languageId, tenantKey, "所有上级部门");
                } else if (orgType == OrgType.company) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(107071L, languageId, tenantKey, "所有上级分部");
                }
                break;
            case 5:
                if (orgType == OrgType.creatorRelated) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(55731L, languageId, tenantKey, "创建人本岗位");
                } else if (orgType == OrgType.field_employee || orgType == OrgType.employee) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(55732L, languageId, tenantKey, "本岗位");
                }
                break;
            case 6:
                if (orgType == OrgType.creatorRelated) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(100922L, languageId, tenantKey, "创建人直接下属");
                } else if (orgType == OrgType.field_employee || orgType == OrgType.employee) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(97209L, languageId, tenantKey, "直接下属");
                }
                break;
            case 7:
                if (orgType == OrgType.creatorRelated) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(100923L, languageId, tenantKey, "创建人上级部门");
                } else if (orgType == OrgType.field_employee || orgType == OrgType.employee) {
                    creatorRelatedName = SystemEnv.getHtmlLabelName(100924L, languageId, tenantKey, "上级部门");
                }
                break;
        }
        return creatorRelatedName;
    }

    protected String getSqlWhere(JSONObject json) {
        String sqlWhere = "";
        // Builds an extra WHERE fragment for the reset log query. A positive operator id filters
        // on l.creator; 0 or a missing operator adds nothing.
        Long operator = Util.getLongValue(json.getString("operator"), 0L);
        if (operator > 0) {
            sqlWhere += " and l.creator = " + operator;
        }
        // resetTime must be a list. Element 0 is the start and element 1 the end, each passed
        // through SecurityUtil.ecodeForSql. One present bound gives a single >= or <= condition,
        // and two give a BETWEEN.
        if (!Util.isEmpty(json.get("resetTime")) && json.get("resetTime") instanceof List) {
            List resetTime = (ArrayList) json.get("resetTime");
            String startDate = "";
            String endDate = "";
            if (resetTime.size() > 0) {
                startDate = SecurityUtil.ecodeForSql(Util.null2String(resetTime.get(0)));
            }
            if (resetTime.size() > 1) {
                endDate = SecurityUtil.ecodeForSql(Util.null2String(resetTime.get(1)));
            }

            // In the first database family, reset_time is formatted to minutes and parsed back, so
            // comparisons ignore seconds.
            String oracleDateFormat = "YYYY-MM-DD HH24:MI";
            if (!Util.isEmpty(startDate) && !Util.isEmpty(endDate)) {
                // The SQL syntax follows the database family that ebuilderDBUtil reports: TO_DATE
                // with to_char, CONVERT, or STR_TO_DATE for the rest.
                if (ebuilderDBUtil.isDM() || ebuilderDBUtil.isOracle() || ebuilderDBUtil.isOscar()) {
                    sqlWhere += " and TO_DATE(to_char(l.reset_time,'" + oracleDateFormat + "'),'" + oracleDateFormat +"') BETWEEN to_date('"
                            + startDate + "', '"
                            + oracleDateFormat + "')"
                            + " and to_date('" + endDate + "', '" + oracleDateFormat + "') ";
                } else if (ebuilderDBUtil.isSqlserver()) {
                    sqlWhere += " and CONVERT(datetime,l.reset_time) between '" + startDate + "' and '" + endDate + "' ";
                } else {
                    sqlWhere += " and STR_TO_DATE(l.reset_time, '%Y-%m-%d %H:%i:%s') between '" + startDate + "' and '" + endDate + "' ";
                }
            } else if (!Util.isEmpty(startDate)) {
                // Start bound only: the stored time must be at or after startDate.
                if (ebuilderDBUtil.isDM() || ebuilderDBUtil.isOracle() || ebuilderDBUtil.isOscar()) {
                    sqlWhere += " and TO_DATE(to_char(l.reset_time,'" + oracleDateFormat + "'),'" + oracleDateFormat + "') >= to_date('" + startDate + "', '"
                            + oracleDateFormat + "')";
                } else if (ebuilderDBUtil.isSqlserver()) {
                    sqlWhere += " and CONVERT(datetime,l.reset_time) >= '" + startDate + "'";
                } else {
                    sqlWhere += " and STR_TO_DATE(l.reset_time, '%Y-%m-%d %H:%i') >= '" + startDate + "'";
                }
            } else if (!Util.isEmpty(endDate)) {
                if (ebuilderDBUtil.isDM() || ebuilderDBUtil.isOracle() || ebuilderDBUtil.isOscar()) {
                    sqlWhere += " and TO_DATE(to_char(l.reset_time,'" + oracleDateFormat + "'),'" + oracleDateFormat + "') <= to_date('" + endDate + "', '"
                            + oracleDateFormat + "')";
                } else if (ebuilderDBUtil.isSqlserver()) {
                    sqlWhere += " and CONVERT(datetime,l.reset_time) <= '" + endDate + "'";
                } else {
                    sqlWhere += " and STR_TO_DATE(l.reset_time, '%Y-%m-%d %H:%i') <= '" + endDate + "'";
                }
            }
        }
        return sqlWhere;
    }

    @Override
    public Map<String, Object> getResetLogByBelongId(SimpleEmployee employee, JSONObject json, TPSearchDto tpSearchDto) {
        // Pages the reset logs of belongId using current and pageSize from the JSON and the filter
        // built by getSqlWhere. Each log then gets localised status texts and an org name through
        // handleResetLog.
        String tenantKey = employee.getTenantKey();
        Long employeeId = employee.getEmployeeId();
        int languageId = I18nLanguageUtil.getLangId(employeeId);
        Long belongId = Util.getLongValue(json.getString("belongId"));
        int current = Util.getIntValue(json.getString("current"));
        int pageSize = Util.getIntValue(json.getString("pageSize"));
        Page<ResetLog> resetLogPage = new Page(current, pageSize);
        String sqlWhere = getSqlWhere(json);
        int resetLogCount = 0;
        // The DAO fills resetLogPage in place; the records are read back below with getRecords.
        resetLogDao.getResetLogByObjId(resetLogPage, belongId, tenantKey, tpSearchDto, sqlWhere);
        // The total comes from a separate count query with the same filter, not from the page
        // object.
        resetLogCount = resetLogDao.getResetLogCountObjId(belongId, employee.getTenantKey(), tpSearchDto, sqlWhere);
        Map<String, Object> datas = new HashMap<>();
        List<ResetLog> resetLogList = resetLogPage.getRecords();

        List<ModuleField> fieldList = fieldService.getOrgFields(employee, belongId);
        Map<String, ModuleField> moduleFieldMap = new HashMap<>(16);
        for (ModuleField moduleField : fieldList) {
            moduleFieldMap.put(moduleField.getFieldId(), moduleField);
        }

        for (ResetLog resetLog : resetLogList) {
            handleResetLog(resetLog, languageId, moduleFieldMap, employee);
        }
        datas.put("resetLogList", resetLogList);
        datas.put("resetLogCount", resetLogCount);
        return datas;
    }

    /**
     * 生成权限id到日志描述（权限大类_组织类型[_组织名称]）的映射
     *
     * @param ids      多个ID用“,”拼接
     * @param belongId 对象id
     */
    @Override
    public Map<String, Object> transTypeForLog(String ids, Long belongId) {
        Map<String, Object> typeList = new HashMap<>();
        // The user and tenant come from UserUtils, not from the caller.
        List<String> idsList = Arrays.asList(ids.split(","));
        String tenantKey = UserUtils.getCurrentTenantKey();
        Long userId = Util.getLongValue(UserUtils.getCurrentEmployeeId());
        SimpleEmployee user = new SimpleEmployee();
        user.setTenantKey(tenantKey);//将租户key传给用户
        user.setUserId(userId);
        int languageId = I18nLanguageUtil.getLangId(userId);
        List<ModuleField> fieldList = fieldService.getOrgFields(user, belongId);
        Map<String, ModuleField> moduleFieldMap = new HashMap<>(16);
        for (ModuleField moduleField : fieldList) {
            moduleFieldMap.put(moduleField.getFieldId(), moduleField);
        }
        List<Permission> permissions = permissionDao.getPermissionsByIds(idsList, tenantKey, new TPSearchDto(OpenEnum.OPEN));
        for (Permission permission : permissions) {
            String bigType = "";
            String smallType = "";
            String specific = "";
            OrgType orgType = permission.getOrgType();
            Long orgId = permission.getOrgId();
            CodeType codeType = permission.getCodeType();
            // Category label: create for obj and obj_matrix; workflow archive or default sharing
            // for the data code types, depending on belong; import/export; monitoring. Other code
            // types, such as custom_sql, matrix or ebuilder_form, get an empty category, giving
            // "_<org type>".
            if (codeType == CodeType.obj || codeType == CodeType.obj_matrix) {
                bigType = SystemEnv.getHtmlLabelName(55743L, languageId, tenantKey, "创建权限");
            } else if (codeType == CodeType.obj_data_creator || codeType == CodeType.obj_data_admin || codeType == CodeType.obj_data || codeType == CodeType.govern) {
                if (Util.equals(permission.getBelong(), "workflow")) {
                    bigType = SystemEnv.getHtmlLabelName(212178L, languageId, tenantKey, "流程归档");
                } else {
                    bigType = SystemEnv.getHtmlLabelName(55744L, languageId, tenantKey, "默认共享");
                }
            } else if (codeType == CodeType.data_imp_exp || codeType == CodeType.data_imp_exp_matrix) {
                bigType = SystemEnv.getHtmlLabelName(55745L, languageId, tenantKey, "导入导出");
            } else if (codeType == CodeType.data_monitor) {
                bigType = SystemEnv.getHtmlLabelName(128876L, languageId, tenantKey, "监控权限");
            }

            // A null org type gives an empty org type part and no org name.
            smallType = Objects.isNull(orgType) ? "" : LanguageUtil.transLanguageOrgType(orgType, tenantKey, languageId);
            specific = Objects.isNull(orgType) ? "" : transName(user, orgType, orgId, moduleFieldMap);
            // For example, an obj rule for a department named Sales gives "<create
            // label>_<department label>_Sales", and without a name just "<create
            // label>_<department label>".
            String returnValue = "".equals(specific) ? bigType + "_" + smallType : bigType + "_" + smallType + "_" + specific;
            typeList.put("" + permission.getId(), returnValue);
        }
        return typeList;
    }

    public String getJobLevelData(Integer jobLeave, String jobText) {
        // Rebuilds jobLevelData from jobLevelText as a one-element JSON array holding id and
        // department name, looked up in the department cache. For example, text "20" for a
        // department named Sales gives one object with id 20 and name Sales. This is the reverse
        // of handleUpdatePermission, which reads the first id back out. Empty text gives "".
        if (Util.isEmpty(jobText)) {
            return "";
        }
        List<Map<String, Object>> maps = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        HrmDepartmentComInfo hrmDepartmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, Util.getLongValue(jobText));
        String departmentName = Objects.isNull(hrmDepartmentComInfo) ? "" : hrmDepartmentComInfo.getName();
        map.put("id", jobText);
        map.put("name", departmentName);
        maps.add(map);
        return JSON.toJSONString(maps);
    }

    /**
     * 检测用户是否有监控权限
     */
    @Override
    public boolean checkMonitorRight(Long objId, String rightType, SimpleEmployee user) {
        return checkMonitorRightCmd.get(objId, rightType, user);
    }

    /**
     * 检测数据是否需要监控
     */
    @Override
    public boolean checkDataMonitorRight(Long dataId, String permissionType, Long objId, SimpleEmployee user) {
        return checkMonitorRightCmd.checkDataMonitorRight(dataId, permissionType, objId, user);
    }


    /**
     * 检测数据是否需要监控
     */
    @Override
    public boolean checkDataMonitorRight(String permissionId, Long dataId, String permissionType, Long objId, SimpleEmployee user) {
        return checkMonitorRightCmd.checkDataMonitorRight(permissionId, dataId, permissionType, objId, user);
    }

    @Override
    public boolean checkDataMonitorRight(String permissionId, Long dataId, String permissionType, Obj obj, SimpleEmployee user) {
        // This overload takes an already loaded Obj, so the command does not need to look the
        // object up again.
        return checkMonitorRightCmd.checkDataMonitorRight(permissionId, dataId, permissionType, obj, user);
    }

    @Override
    public void dealWithPermission(Permission permission, SimpleEmployee employee, int languageId, Map<String, ModuleField> moduleFieldMap) {
        // A lighter form of handlePermission for a single rule. It sets the sort keys, org type
        // name and org name (without an ebuilder-form name map or virtual dimension names), a
        // creator-related label for person and department types but not company, and the right
        // type names. A null creatorRelated is set to 0.
        String tenantKey = employee.getTenantKey();
        CodeType codeType = permission.getCodeType();
        OrgType orgType = permission.getOrgType();
        String rightType = permission.getRightType();
        this.setSortArgs(codeType, orgType, permission);
        if (orgType != null) {
            permission.setOrgTypeName(LanguageUtil.transLanguageOrgType(orgType, tenantKey, languageId));
            String showName = this.transName(employee, orgType, permission.getOrgId(), moduleFieldMap);
            permission.setOrgName(showName);
            if (orgType == OrgType.creatorRelated) {
                String orgVirtualType = permission.getOrgVirtualType();
                if (orgVirtualType != null && !"".equals(orgVirtualType)) {
                    permission.setOrgVirtualName(SystemEnv.getHtmlLabelName(190394L, "组织权限"));
                }
            }
            if (orgType == OrgType.creatorRelated || orgType == OrgType.field_employee || orgType == OrgType.employee
                    || orgType == OrgType.department || orgType == OrgType.field_department) {
                if (Objects.isNull(permission.getCreatorRelated())) {
                    permission.setCreatorRelated(0);
                }
                permission.setCreatorRelatedName(this.getCreatorRelatedName(orgType, permission.getCreatorRelated()));
            }
        }

        if (!"".equals(rightType) && rightType != null) {
            String rightTypeName = PermissionUtils.getRightTypeName(employee, rightType, permission.getImportType());
            permission.setRightTypeName(rightTypeName);
            permission.setRightType(rightType);
        }
    }

    @Override
    public FileRight checkFileRight(Long objId, boolean isFlow, Long dataId, SimpleEmployee user, Map<String, Object> otherParam) {
        return checkFileRightCmd.check(objId, isFlow, dataId, user, otherParam);
    }

    @Override
    public FileRight checkFileRight(Long objId, boolean isFlow, Long dataId, SimpleEmployee user) {

        // Without extra parameters, an empty map is passed.
        return checkFileRight(objId, isFlow, dataId, user, Collections.emptyMap());

    }

    @Override
    public List<Permission> getPermissionListByPermission(Permission permission, CodeType[] codeTypes) {
        // Changes the passed rule: a null belongId becomes -1 before the merge service lookup.
        Long belongId = permission.getBelongId();
        permission.setBelongId(belongId == null ? -1L : belongId);
        return permissionMergeService.getPermissionsByTypes(permission, codeTypes);
    }

    /**
     * 是否是通用权限：带条件或角色的权限不属于通用权限
     */
    @Override
    public boolean isBelongUniversalType(Permission permission) {
        if (Util.isNotEmpty(permission.getConditionSql())) {
            return false;
        }
        if (Util.isNotEmpty(permission.getConditionData())) {
            return false;
        }
        if (permission.getOrgType() == OrgType.role) {
            return false;
        }
        return true;
    }

    /**
     * 旧数据角色权限，需清空权限数据
     */
    @Override
    public boolean handleOldRolePermission(Long objId, SimpleEmployee user) {
        // Removes the built rows created by the object's role rules from the object's
        // ebdf_data_ph_<key> table, then lets permissionUtils rework target types for that table
        // with an empty list. Without role rules, nothing is touched. The method returns true in
        // both cases.
        List<Permission> rolePermissions = permissionDao.getRolePermissions(objId, user.getTenantKey());

        if (CollectionUtils.isEmpty(rolePermissions)) {
            return true;
        }
        List<Long> rolePermissionIds = rolePermissions.stream().map(Permission::getId).collect(Collectors.toList());

        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        String permissionId = obj.getPermissionId();
        permissionId = permissionUtils.getPermissionKey(permissionId);
        // The table name is derived from the normalised permission key of the object.
        String permissionTableName = "ebdf_data_ph_" + permissionId;

        permissionDao.deleteOldRolePermission(permissionTableName, user.getTenantKey(), rolePermissionIds);

        permissionUtils.dealWithTargetType(permissionId, permissionTableName, Collections.emptyList(), user);
        return true;
    }

    /**
     * 权限更新时权限同步业务
     */
    @Override
    public PermissionAndSyncList updateAndSyncPermission(PermissionAndSyncList permissionAndSyncList, SimpleEmployee user) {
        // Saves a rule together with its copies on other objects. Copies whose object left the
        // sync list are deleted. Objects new to the list get a fresh copy without conditions or
        // layouts. Existing copies are overwritten with the source's scope and right fields when
        // the source or that entry changed. Field, role-range and matrix mappings come from each
        // sync entry. Finally the source's targetPermissionId is rewritten with the copies' ids
        // and the source is saved.
        Permission permission = permissionAndSyncList.getPermission();
        List<SyncPermissionEntity> syncPermissionList = permissionAndSyncList.getSyncPermissionList();
        boolean sourceChanged = permissionAndSyncList.isSourceChanged();

        //治理中心权限不做同步
        if (OrgType.govern == permission.getOrgType()) {
            // govern rules are saved only when sourceChanged, and their sync list is ignored.
            if (sourceChanged) {
                updatePermissionById(user, permission);
            }
            return permissionAndSyncList;
        }
        // 原本权限已经同步到的权限列表
        String targetPermissionIds = Util.null2String(permission.getTargetPermissionId());
        // The copies this rule had pushed before, loaded from its current target list.
        List<Permission> oldSyncPermissions = new ArrayList<>();
        if (Util.isNotEmpty(targetPermissionIds)) {
            List<Long> syncPermissionIds = Arrays.stream(targetPermissionIds.split(",")).map(Util::getLongValue).collect(Collectors.toList());
            oldSyncPermissions = permissionBaseService.getPermissionBeanByIds(syncPermissionIds, user);
        }
        //删除的权限列表
        List<Long> syncObjIds = syncPermissionList.stream().map(SyncPermissionEntity::getObjId).collect(Collectors.toList());
        // Old copies are matched to sync entries by object id. For example, copies on objects 5
        // and 6 with entries for 6 and 7 delete the copy on 5, keep the one on 6 and add one for
        // 7.
        List<Permission> deletePermission = oldSyncPermissions.stream().filter(p -> !syncObjIds.contains(p.getBelongId())).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(deletePermission)) {
            this.deleteSyncPermissions(user, deletePermission);
        }
        // 更新和新增的权限列表
        List<Permission> updateSyncPermissionList = new ArrayList<>();
        List<Permission> addSyncPermissionList = new ArrayList<>();
        // Each object is expected to hold one copy; when there are duplicates, the first is kept.
        Map<Long, Permission> oldSyncPermissionMap = oldSyncPermissions.stream().collect(Collectors.toMap(Permission::getBelongId, p -> p, (k1, k2) -> k1));
        List<String> newSyncPermissionIds = new ArrayList<>(syncPermissionList.size());

        for (SyncPermissionEntity syncPermissionEntity : syncPermissionList) {
            Long syncObjId = syncPermissionEntity.getObjId();
            Permission syncPermission = oldSyncPermissionMap.get(syncObjId);
            if (syncPermission == null) {
                // 同步列表中不存在时新增
                syncPermission = EBBaseEntity.convert(permission, Permission.class);
                // The clone is linked back to the source and cleared of conditions, layouts and
                // its own target list, so none of these carry over to another object.
                BaseEntityUtil.initBaseAttr(syncPermission, user);
                syncPermission.setSourcePermissionId(permission.getId());
                syncPermission.setConditionData(null);
                syncPermission.setConditionId(null);
                syncPermission.setLayoutId(null);
                syncPermission.setEditLayoutId(null);
                syncPermission.setMobileLayoutId(null);
                syncPermission.setLayoutOrder(0);
                syncPermission.setMobileEditLayoutId(null);
                syncPermission.setTargetPermissionId(null);
                syncPermission.setBelongId(syncPermissionEntity.getObjId());
                addSyncPermissionList.add(syncPermission);
                newSyncPermissionIds.add(Util.null2String(syncPermission.getId()));
            } else {
                // 若同步列表已存在，则同步源改变/其他配置改变时，更新同步表
                newSyncPermissionIds.add(Util.null2String(syncPermission.getId()));
                // An unchanged copy keeps its id in the target list even though its fields are not
                // rewritten.
                if (!sourceChanged && !syncPermissionEntity.isChanged()) {
                    continue;
                }
                // Only scope, right, export and range fields are copied; conditions stay cleared
                // on the copy.
                syncPermission.setOrgId(permission.getOrgId());
                syncPermission.setCreatorRelated(permission.getCreatorRelated());
                syncPermission.setRoleLevel(permission.getRoleLevel());
                syncPermission.setJobLevel(permission.getJobLevel());
                syncPermission.setJobLevelText(permission.getJobLevelText());
                syncPermission.setMaxShowlevel(permission.getMaxShowlevel());
                syncPermission.setMinShowlevel(permission.getMinShowlevel());
                syncPermission.setOrgVirtualType(permission.getOrgVirtualType());
                syncPermission.setImportType(permission.getImportType());
                syncPermission.setRightType(permission.getRightType());
                syncPermission.setContainExtra(permission.getContainExtra());
                syncPermission.setFileRight(permission.getFileRight());
                syncPermission.setMatrixValueRelation(permission.getMatrixValueRelation());
                syncPermission.setEbuilderRightType(permission.getEbuilderRightType());//自定义权限类型可能改变
                syncPermission.setOpenRangeLimit(permission.getOpenRangeLimit());
                syncPermission.setRangeLimitType(permission.getRangeLimitType());
                syncPermission.setRangeLimitUserType(permission.getRangeLimitUserType());
                syncPermission.setExportFieldRange(permission.getExportFieldRange());
                syncPermission.setExportDetails(permission.getExportDetails());
                syncPermission.setExportAttachment(permission.getExportAttachment());
                syncPermission.setUpdateTime(permission.getUpdateTime());
                syncPermission.setConditionId(null);
                updateSyncPermissionList.add(syncPermission);
            }
            // These mapping overrides apply to new copies and to changed existing ones; unchanged
            // copies skipped by continue keep their mappings.
            if (permission.getOrgType() == OrgType.role) {
                syncPermission.setRangeLimitFieldId(syncPermissionEntity.getFieldMapping());
            }
            // For field-based rules, the mapped field from the sync entry replaces orgId instead
            // of the source's orgId.
            if (PermissionUtils.fieldPermission(permission)) {
                syncPermission.setOrgId(syncPermissionEntity.getFieldMapping());
            }
            if (PermissionUtils.matrixAndEbuilderFormPermission(permission)) {
                syncPermission.setMatrixConditionData(syncPermissionEntity.getMatrixConditionData());
                syncPermission.setMatrixFieldMapping(syncPermissionEntity.getMatrixFieldMapping());
            }
        }
        if (!CollectionUtils.isEmpty(updateSyncPermissionList)) {
            // Copies are normalised the same way as a direct edit before the batch update.
            updateSyncPermissionList.forEach(p -> handleUpdatePermission(p));
            permissionBaseService.batchUpdatePermission(updateSyncPermissionList, user);
            // Cache clearing and search notifications for the affected objects run on the thread
            // pool after the batch write.
            EbuilderFormThreadPoolConfig.getThreadPool().execute(() -> {
                List<Long> belongIds = updateSyncPermissionList.stream().map(Permission::getBelongId).collect(Collectors.toList());
                belongIds.forEach(belongId -> {
                    baseCache.del("getWFSql:" + belongId);
                    baseCache.del("FILED_CONFIG", belongId + "_" + user.getId());
                    baseCache.del(CacheKeyPrefixEnum.getMainFieldsByObjId.getKey(belongId));
                    if (sendESNotification.checkEnableFullSearchByObjId(StringUtils.toString(belongId), user.getTenantKey())) {
                        sendESNotification.sendRightNotification(StringUtils.toString(belongId), user.getTenantKey(), 0);
                    }
                });
            });
        }
        if (!CollectionUtils.isEmpty(addSyncPermissionList)) {
            // New copies get their rebuild flag and null defaults from handleAddPermission before
            // insertion.
            addSyncPermissionList.forEach(p -> handleAddPermission(p));
            permissionDao.createPermissions(addSyncPermissionList);
            EbuilderFormThreadPoolConfig.getThreadPool().execute(() -> {
                List<Long> belongIds = addSyncPermissionList.stream().map(Permission::getBelongId).collect(Collectors.toList());
                belongIds.forEach(belongId -> {
                    baseCache.del("getWFSql:" + belongId);
                    baseCache.del("FILED_CONFIG", belongId + "_" + user.getId());
                    if (sendESNotification.checkEnableFullSearchByObjId(StringUtils.toString(belongId), user.getTenantKey())) {
                        sendESNotification.sendRightNotification(StringUtils.toString(belongId), user.getTenantKey(), 0);
                    }
                });
            });
        }
        // The join keeps the order of the sync list. For example, copies 201 and 202 give
        // "201,202".
        permission.setTargetPermissionId(String.join(",", newSyncPermissionIds));
        // When sourceChanged, updatePermissionById also handles the source's rebuild state, caches
        // and notification.
        if (sourceChanged) {
            this.updatePermissionById(user, permission);
        }
        if (Util.isNotEmpty(permission.getConditionData())) {
            permission.setConditionId(null);
        }
        // This final write runs in both cases, so the new target list is stored even when the
        // source itself did not change.
        permissionBaseService.updatePermission(EBBaseEntity.convert(permission, PermissionPO.class), user);
        return permissionAndSyncList;
    }

    /**
     * Deletes the given copies in one call. Then, for each copy, it removes its built rows, clears
     * its object's caches and sends a search notification; an object holding two copies is handled
     * twice.
     */
    public void deleteSyncPermissions(SimpleEmployee user, List<Permission> deletePermission) {
        List<Long> deleteIds = deletePermission.stream().map(Permission::getId).collect(Collectors.toList());
        permissionBaseService.deleteByIds(deleteIds, user);
        for (Permission permission : deletePermission) {
            Long belongId = permission.getBelongId();
            permissSpecificService.deletePermissionByConfigId(belongId, permission.getId(), user.getTenantKey());
            baseCache.del("getWFSql:" + belongId);
            baseCache.del("FILED_CONFIG", belongId + "_" + user.getId());
            // 触发全文检索数据更新
            if (sendESNotification.checkEnableFullSearchByObjId(StringUtils.toString(belongId), user.getTenantKey())) {
                sendESNotification.sendRightNotification(StringUtils.toString(belongId), user.getTenantKey(), 0);
            }
        }
    }

    @Override
    public void deleteSyncRelation(Map<Long, Long> targetTosourceMap, SimpleEmployee user) {
        // 从源权限的同步列表中移除已删除的目标权限
        List<Permission> sourcePermissionList = permissionBaseService.getPermissionBeanByIds(targetTosourceMap.values().stream().collect(Collectors.toList()), user);
        // Source rules that no longer exist are missing from this map and skipped below.
        Map<Long, Permission> sourcePermissionMap = sourcePermissionList.stream().collect(Collectors.toMap(Permission::getId, p -> p, (k1, k2) -> k1));
        List<Permission> deleteTargetPermisionList = new ArrayList<>(sourcePermissionList);
        // Each deleted copy (target id to source id) is removed from its source's comma list. For
        // example, "101,102,103" minus 102 becomes "101,103". Several deleted copies of one source
        // edit the same object in turn, so all of them are removed.
        targetTosourceMap.forEach((targetId, sourceId) -> {
            Permission sourcePermission = sourcePermissionMap.get(sourceId);
            if (sourcePermission != null) {
                String targetPermissionId = sourcePermission.getTargetPermissionId();
                List<String> newTargetPermissionList = Arrays.stream(targetPermissionId.split(",")).filter(tp -> !Util.equals(Util.getLongValue(tp), targetId)).collect(Collectors.toList());
                sourcePermission.setTargetPermissionId(String.join(",", newTargetPermissionList));
                deleteTargetPermisionList.add(sourcePermission);
            }
        });
        permissionBaseService.batchUpdatePermission(deleteTargetPermisionList, user);
    }

    @Override
    public PermissionAndSyncList getPermissionAndSyncList(Long id, SimpleEmployee user) {
        // Loads one rule for the edit dialog, together with its source object info when it is a
        // copy, the custom SQL name and the objects it syncs to. Returns null when the rule is
        // missing.
        PermissionAndSyncList permissionAndSyncList = new PermissionAndSyncList();
        PermissionPO permissionPO = permissionBaseService.getPermission(id, user);
        if (permissionPO == null) {
            return null;
        }

        // The source object info is filled only when the source rule and its object still exist.
        Permission permission = EBBaseEntity.convert(permissionPO, Permission.class);
        if (permission.getSourcePermissionId() != null && permission.getSourcePermissionId() > 0) {
            Map<Long, ObjPO> sourcePermissionToObjName = new HashMap<>();
            List<Long> sourcePermissionIds = new ArrayList<>();
            sourcePermissionIds.add(permission.getSourcePermissionId());
            if (!CollectionUtils.isEmpty(sourcePermissionIds)) {
                sourcePermissionToObjName(user, sourcePermissionToObjName, sourcePermissionIds);
            }

            if (sourcePermissionToObjName.get(permission.getSourcePermissionId()) != null) {
                permission.setSourceObjId(sourcePermissionToObjName.get(permission.getSourcePermissionId()).getId());
                permission.setSourceAppId(sourcePermissionToObjName.get(permission.getSourcePermissionId()).getAppId());
                permission.setSourceObjName(sourcePermissionToObjName.get(permission.getSourcePermissionId()).getObjName());
            }
        }
        // The custom SQL name is shown only for positive template ids; a missing name becomes "".
        if (permission.getOrgType() == OrgType.custom_sql && Util.getLongValue(permission.getOrgId()) > 0) {
            Map<Long, String> sqlNameMap = rightSqlTempService.getSqlNameMap(new ArrayList<Long>(Arrays.asList(permission.getOrgId())), user);
            permission.setOrgName(Util.null2String(sqlNameMap.get(permission.getOrgId())));
        }

        permissionAndSyncList.setPermission(permission);
        String targetPermissionIds = permission.getTargetPermissionId();
        if (Util.isEmpty(targetPermissionIds)) {
            return permissionAndSyncList;
        }
        List<Permission> syncPermissionList = permissionBaseService
                .getPermissionBeanByIds(Arrays.stream(targetPermissionIds.split(",")).map(Util::getLongValue).collect(Collectors.toList()), user);

        // 只保留来源仍指向当前权限的同步权限
        syncPermissionList = syncPermissionList.stream().filter(p -> Util.equals(p.getSourcePermissionId(), permission.getId())).collect(Collectors.toList());
        // Copies whose sourcePermissionId no longer points back at this rule have been dropped,
        // and copies whose object is gone are skipped below.
        List<Long> objIds = syncPermissionList.stream().map(Permission::getBelongId).collect(Collectors.toList());
        ObjParam objParam = new ObjParam();
        objParam.setIds(objIds);
        objParam.setTenantKey(user.getTenantKey());
        List<ObjPO> objPOS = CollectionUtils.isEmpty(objIds) ? new ArrayList<>() : objBaseService.getByObjParam(objParam, user);
        Map<Long, ObjPO> objMap = objPOS.stream().collect(Collectors.toMap(BaseEntity::getId, o -> o, (k1, k2) -> k1));
        List<SyncPermissionEntity> syncPermissionEntities = new ArrayList<>(syncPermissionList.size());
        syncPermissionList.forEach(p -> {
            Long belongId = p.getBelongId();
            ObjPO objPO = objMap.get(belongId);
            if (objPO != null) {
                SyncPermissionEntity syncPermissionEntity = new SyncPermissionEntity();
                syncPermissionEntity.setObjId(objPO.getId());
                syncPermissionEntity.setTableName(objPO.getObjName());
                // An empty table type is reported as shared.
                String tableType = Util.isEmpty(objPO.getTableType()) ? "shared" : objPO.getTableType();
                syncPermissionEntity.setTableType(tableType);
                if (PermissionUtils.fieldPermission(p)) {
                    syncPermissionEntity.setFieldMapping(p.getOrgId());
                }
                if (p.getOrgType() == OrgType.role) {
                    syncPermissionEntity.setFieldMapping(p.getRangeLimitFieldId());
                }
                if (PermissionUtils.matrixAndEbuilderFormPermission(p)) {
                    syncPermissionEntity.setMatrixFieldMapping(p.getMatrixFieldMapping());
                }
                syncPermissionEntity.setMatrixConditionData(p.getMatrixConditionData());
                syncPermissionEntities.add(syncPermissionEntity);
            }
        });
        permissionAndSyncList.setSyncPermissionList(syncPermissionEntities);
        return permissionAndSyncList;
    }

    @Override
    public Map<String, Object> getOrgFieldForSync(Long objId, SimpleEmployee user) {
        Map<String, Object> data = new HashMap<>();
        Map<String, Object> orgFields = this.getOrgFields(user, objId);
        data.put("orgFields", orgFields);
        return data;
    }

    @Override
    public List<Map<String, Object>> getCardButtons(Long objId, SimpleEmployee user) {
        // Lists the object's custom buttons that appear on forms. A button qualifies when its
        // showPosition JSON has a non-empty show_form or edit_form array. layoutType is read,
        // edit, or read,edit accordingly; for example, only edit_form gives edit. No custom
        // buttons yields an empty list.
        ButtonListEntity buttonListEntity = new ButtonListEntity();
        buttonListEntity.setUser(user);
        buttonListEntity.setObjId(objId);
        List<ButtonPO> buttonListByPosition = buttonBaseService.getButtonListByPosition(buttonListEntity);
        // Button type is compared case-insensitively with the custom type name.
        buttonListByPosition = buttonListByPosition.stream()
                .filter(buttonPO -> Util.equalsIgnoreCase(ButtonType.CUSTOM.getName(), buttonPO.getButtonType()))
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(buttonListByPosition)) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> buttonMaps = new ArrayList<>();
        buttonListByPosition.forEach(buttonPO -> {
            String showPosition = buttonPO.getShowPosition();
            if (!Util.isEmpty(showPosition)) {
                JSONObject ebShowPosition = JSONUtil.parse(showPosition, JSONObject.class);
                JSONArray showForm = ebShowPosition.getJSONArray(ButtonPositionType.show_form.name());
                JSONArray editForm = ebShowPosition.getJSONArray(ButtonPositionType.edit_form.name());

                // Buttons placed only in other positions are left out.
                if (Util.isNotEmpty(showForm) || Util.isNotEmpty(editForm)) {
                    String layoutType = Util.isNotEmpty(showForm) && Util.isNotEmpty(editForm) ? "read,edit"
                            : Util.isNotEmpty(editForm) ? "edit" : "read";
                    Map<String, Object> buttonMap = MapUtil.constructMap("id", Util.null2String(buttonPO.getId()), "name", buttonPO.getName(), "layoutType",
                            layoutType);
                    buttonMaps.add(buttonMap);
                }
            }
        });

        return buttonMaps;
    }

    @Override
    public void handlePermission(
            Permission permission,
            int languageId,
            Map<Long, ObjPO> sourcePermissionToObjName,
            Map<Long, String> ebFormPermissionOrgNameMap,
            SimpleEmployee employee,
            Map<String, ModuleField> moduleFieldMap,
            List<Map<String, String>> orgVirtualInfo) {

        // Decorates one rule in place for display: source object info for copies, sort keys, org
        // type and org name, virtual dimension names, a default jobLevel 0 for posts, jobLevelData
        // rebuilt from jobLevelText, a creator-related label, the rebuild flag cleared when not
        // needed, condition text and right type names. Callers pass maps built once for the whole
        // list, so each rule needs no batch lookup of its own.
        String belong = permission.getBelong();
        CodeType codeType = permission.getCodeType();
        OrgType orgType = permission.getOrgType();
        String rightType = permission.getRightType();
        Long sourcePermissionId = permission.getSourcePermissionId();

        // Copies whose source object could not be resolved keep their source fields empty.
        if (sourcePermissionId != null && sourcePermissionToObjName.get(sourcePermissionId) != null) {
            permission.setSourceObjId(sourcePermissionToObjName.get(sourcePermissionId).getId());
            permission.setSourceAppId(sourcePermissionToObjName.get(sourcePermissionId).getAppId());
            permission.setSourceObjName(sourcePermissionToObjName.get(sourcePermissionId).getObjName());
        }

        this.setSortArgs(codeType, orgType, permission);
        if (orgType != null) {
            permission.setOrgTypeName(LanguageUtil.transLanguageOrgType(orgType, employee.getTenantKey(), languageId));
            String showName = this.transName(employee, orgType, permission.getOrgId(), moduleFieldMap, ebFormPermissionOrgNameMap, permission);
            permission.setOrgName(showName);
            boolean isNeedSetVirtualName = ebuilderVirtualDimensionsUtils.isNeedSetVirtualName(orgType);
            if (isNeedSetVirtualName) {
                // setVirtualNameByVirtualIds returns the rule to keep working with, so the local
                // variable is reassigned and the later setters go to the returned object.
                permission = ebuilderVirtualDimensionsUtils.setVirtualNameByVirtualIds(permission, orgVirtualInfo);
            }
            // A post rule without jobLevel is shown as an exact-post match (0), the same way
            // checkExtraPermission treats null.
            if (orgType == OrgType.post && Objects.isNull(permission.getJobLevel())) {
                permission.setJobLevel(0);
            }
            // Runs for every org type; an empty jobLevelText gives "".
            permission.setJobLevelData(this.getJobLevelData(permission.getJobLevel(), permission.getJobLevelText()));
            if (orgType == OrgType.creatorRelated || orgType == OrgType.field_employee || orgType == OrgType.employee
                    || orgType == OrgType.department || orgType == OrgType.field_department || orgType == OrgType.company) {
                if (Objects.isNull(permission.getCreatorRelated())) {
                    permission.setCreatorRelated(0);
                }
                permission.setCreatorRelatedName(this.getCreatorRelatedName(orgType, permission.getCreatorRelated()));
            }
        }
        // This only clears the flag. A rule that needs a rebuild keeps its stored isShowRebuild.
        if (PermissionServiceImpl.notNeedShowRebuild(permission)) {
            permission.setIsShowRebuild(0);
        }
        // 处理筛选条件
        Long conditionId = permission.getConditionId();
        // A saved condition id takes its text from the condition editor. Otherwise, inline
        // conditionData gets the rule's own id as conditionId and text generated by SqlUtil.
        if (conditionId != null && conditionId > 0) {
            ConditionEditor ce = conditionEditorService.getById(conditionId, employee);
            if (ce != null) {
                permission.setConditionText(ce.getConditiontext());
            }
        } else if (!Util.isEmpty(permission.getConditionData())) {
            permission.setConditionId(permission.getId());
            permission.setConditionText(SqlUtil.getNewSqlText(permission.getConditionData(), ""));
        }

        // Right type names are resolved only when rightType is non-empty.
        if (!"".equals(rightType) && rightType != null) {
            String rightTypeName = PermissionUtils.getRightTypeName(employee, rightType, permission.getImportType());
            permission.setRightTypeName(rightTypeName);
            permission.setRightType(rightType);
        }

    }

    @Override
    public void handleResetLog(ResetLog resetLog, int languageId, Map<String, ModuleField> moduleFieldMap, SimpleEmployee employee) {
        String tenantKey = employee.getTenantKey();
        // Both statuses are compared as numbers, so a null status cannot be handled here.
        if (resetLog.getRequestStatus() == 1) {
            resetLog.setRequestStatusMsg(SystemEnv.getHtmlLabelName(54776L, languageId, tenantKey, "已结束"));
        } else {
            resetLog.setRequestStatusMsg(SystemEnv.getHtmlLabelName(54753L, languageId, tenantKey, "进行中"));
        }
        if (resetLog.getResetStatus() == 0) {
            resetLog.setResetStatusMsg(SystemEnv.getHtmlLabelName(55740L, languageId, tenantKey, "重构中"));
        } else if (resetLog.getResetStatus() == 1) {
            resetLog.setResetStatusMsg(SystemEnv.getHtmlLabelName(55741L, languageId, tenantKey, "重构完成"));
        } else if (resetLog.getResetStatus() == 2) {
            resetLog.setResetStatusMsg(SystemEnv.getHtmlLabelName(55742L, languageId, tenantKey, "重构异常"));
        } else if (resetLog.getResetStatus() == 3) {
            resetLog.setResetStatusMsg(SystemEnv.getHtmlLabelName(56881L, languageId, tenantKey, "重构中断"));
        }
        if (resetLog.getOrgType() == OrgType.all) {
            resetLog.setOrgName(SystemEnv.getHtmlLabelName(52092L, languageId, tenantKey, "所有人"));
        }
        if (resetLog.getOrgType() == OrgType.creatorRelated || resetLog.getOrgType() == OrgType.field_employee
                || resetLog.getOrgType() == OrgType.employee || resetLog.getOrgType() == OrgType.department
                || resetLog.getOrgType() == OrgType.field_department || resetLog.getOrgType() == OrgType.company) {
            if (Objects.isNull(resetLog.getCreatorRelated())) {
                // For person, department and company types, a null creatorRelated defaults to 1 on
                // log rows.
                resetLog.setCreatorRelated(1);
            }
            resetLog.setCreatorRelatedName(this.getCreatorRelatedName(resetLog.getOrgType(), resetLog.getCreatorRelated()));
        }

        if (Util.equals(OrgType.ebuilder_form, resetLog.getOrgType()) && Util.isNotEmpty(resetLog.getOrgId())) {
            String objName = objDao.getObjName(resetLog.getOrgId(), tenantKey);
            resetLog.setOrgName(objName);
        }

        String showName = transName(employee, resetLog.getOrgType(), resetLog.getOrgId(), moduleFieldMap);
        resetLog.setOrgName(showName);
        // Right 4 is removed only when it sits between two other entries. For example, "1,4,2"
        // becomes "1,2", while "4,1" and "1,4" are kept because the pattern needs a comma on both
        // sides.
        if (resetLog.getRightType().contains(",4,")) {
            resetLog.setRightType(resetLog.getRightType().replace(",4,", ","));
        }
    }

}
