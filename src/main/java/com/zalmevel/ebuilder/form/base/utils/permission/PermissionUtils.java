/*
 * Manages permissions for e-builder forms. It allocates permission-key rows under a distributed
 * lock and resolves them into permission-table keys (module key plus number). It seeds the source,
 * target and permission-type rows that a new permission id needs. It answers right checks for
 * single records, batches and workflow data by OR-ing several sources: all-data rights, creator
 * rights, the specific permission table, data shares and part-time positions. It also wraps
 * BaseDataPermissionServicePerformance to add permission conditions to a query, inlining the bound
 * parameters as literal SQL, and it maps organisation types, button permission types and selector
 * strings to one another and to display names. A form's Obj stores the id returned by
 * getPermissionId, and getPermissionKey later resolves that id to the table key, creating a key
 * row when none exists and a user is logged in.
 */
package com.zalmevel.ebuilder.form.base.utils.permission;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.authority.api.entity.AuthRole;
import com.zalmevel.common.authority.service.AuthorityCacheService;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.baseserver.info.BaseEnvInfoService;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.distribution.lock.DistributionLockInterface;
import com.zalmevel.common.hrm.cache.HrmChannelComInfo;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.common.hrm.cache.HrmGradeComInfo;
import com.zalmevel.common.hrm.cache.HrmPositionComInfo;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixListParam;
import com.zalmevel.common.hrm.dto.matrix.result.HrmMatrixListResult;
import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.mybatis.database.mapper.DatabaseMapper;
import com.zalmevel.common.mybatis.permission.impl.BaseDataPermissionServicePerformance;
import com.zalmevel.common.mybatis.permission.model.PermissionModuleSourceBean;
import com.zalmevel.common.mybatis.permission.model.PermissionModuleTargetBean;
import com.zalmevel.common.mybatis.permission.model.PermissionTypeBean;
import com.zalmevel.common.mybatis.permission.service.PermissionModuleSourceService;
import com.zalmevel.common.mybatis.permission.service.PermissionModuleTargetService;
import com.zalmevel.common.mybatis.permission.service.PermissionTypeService;
import com.zalmevel.common.mybatis.permission.service.impl.PermissionShareServiceImpl;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.base.dao.permission.PermissionDao;
import com.zalmevel.ebuilder.form.base.dto.ExtraBaseInfoDto;
import com.zalmevel.ebuilder.form.base.dto.permission.PermissionCheckDto;
import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceDto;
import com.zalmevel.ebuilder.form.base.entity.permission.SimpleBaseRight;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionForDatasourceRelatedService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.thread.permission.CreatePermissionTableThread;
import com.zalmevel.ebuilder.form.base.thread.permission.PhysicalTableResetAllPermissionThread;
import com.zalmevel.ebuilder.form.base.thread.permission.ResetAllPermissionThread;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.permission.PermissionContext;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.data.DataRightEnum;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.permission.PermissionKey;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.LanguageUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonPermissionType;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.rpc.EBDataPermissionDubboRPCService;
import com.zalmevel.ebuilder.form.rpc.HrmMatrixRemoteRPCService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.publishkit.PublishkitBaseConfigService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 权限工具类
 */
@Component
public class PermissionUtils {

    private static final Logger log = LoggerFactory.getLogger(PermissionUtils.class);

    @Autowired
    private ObjDao objDao;

    @Autowired
    private PermissionModuleSourceService permissionModuleSourceService;

    @Autowired
    private PermissionModuleTargetService permissionModuleTargetService;

    @Autowired
    private PermissionTypeService permissionTypeService;

    @Qualifier("permissSpecificService")
    @Autowired
    PermissSpecificService permissSpecificService;

    @Autowired
    private DistributionLockInterface distributionLock;

    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    private RightSqlUtil rightSqlUtil;

    @Autowired
    private HrmCommonUtil hrmCommonUtil;

    @Autowired
    private DataDao dataDao;

    @Autowired
    private PermissionMergeService permissionMergeService;

    @Autowired
    private AuthorityCacheService authorityCacheService;

    @Autowired
    private ComInfoCache comInfoCache;

    @Autowired
    private DataUtil dataUtil;

    /**
     * The most permission ids that may share one key row on the public deployment.
     * getPublicPermissionId keeps returning the tenant's latest row until its tableNum reaches
     * this value (default 50), and only then inserts a new row.
     */
    @Value("${weaver.ebuilder.permission.table.number:50}")
    private int permissionTableNum;

    @Autowired
    private BaseEnvInfoService baseEnvInfoService;

    @Autowired
    private HrmCommonExtraOrganizationService hrmCommonExtraOrganizationService;

    @Autowired
    private BaseRightUtil baseRightUtil;

    @Autowired
    private DataSqlUtil dataSqlUtil;

    @Autowired
    private PermissionForDatasourceRelatedService permissionForDatasourceRelatedService;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private PermissionDao permissionDao;

    @Autowired
    private HrmMatrixRemoteRPCService hrmMatrixRemoteService;


    @Autowired
    private DataRightUtil dataRightUtil;

    @Autowired
    private DatabaseMapper databaseMapper;

    @Autowired
    private CreatePermissionTableThread createPermissionTableThread;

    @Autowired
    private EBDataPermissionDubboRPCService ebDataPermissionDubboRPCService;

    @Autowired
    private PublishkitBaseConfigService publishkitBaseConfigService;

    @Autowired
    private EbCache ebCache;

    /**
     * Source types that initPermissionType seeds for each new permission id, one source row per
     * entry.
     */
    public static final int[] SOURCETYPES = new int[]{
            1, -21
    };


    public static final int[] TARGETTYPES = new int[]{
            1, 110, 2, 3, 301, 4, 401, 5, 6, 7, 8, 9, 10, 11, 1101, 12, 1201, 13, 14,
            17, 18, 1801, 19, 1901, 20, 21, 22, 23, 24, 25, 26, 27, 28, 1311, 32, 2002, 3001, 3011, 4001, 4011, 13111,
            6001, 7001, 12112, 12001, 13110, 13001, 13112, 1312
    };

    /**
     * Permission type codes that initPermissionType seeds. Index i pairs with
     * PERMISSIONTYPELABELS[i] and PERMISSIONTYPELABELDESC[i], so the three arrays must keep the
     * same length and order.
     */
    public static final int[] PERMISSIONTYPES = new int[]{
            0, 1, 2, 3, 4
    };


    /**
     * Label ids passed to SystemEnv.getHtmlLabelName, parallel to PERMISSIONTYPES.
     */
    private static final int[] PERMISSIONTYPELABELS = new int[]{
            190100, 190101, 189918, 190036, 190102,
    };

    /**
     * Descriptions passed next to each label id (create, view, edit, delete, comment), parallel to
     * the two arrays above.
     */
    private static final String[] PERMISSIONTYPELABELDESC = new String[]{
            "创建",
            "查看",
            "编辑",
            "删除",
            "评论",
    };

    /**
     * Stored as module_key on every key row this class creates. A resolved permission key is this
     * prefix followed by the row's number, so number 12 becomes ebdf12.
     */
    private static final String MODULEKEY = "ebdf";

    /**
     * 新增数据源，生成主键id
     *
     * @return
     */
    public String getPermissionId() throws Exception {
        // Uses the tenant of the current request context.
        return getPermissionId(UserUtils.getCurrentTenantKey());
    }

    /**
     * 新增数据源，生成主键id
     *
     * @return
     */
    public String getPermissionId(String tenantKey) throws Exception {
        // A missing deploy env reads as the empty string and takes the public branch. Only the
        // exact value private selects the per-call rows of getPrivatePermissionId.
        String deployEnv = Util.null2String(baseEnvInfoService.getDeployEnv());
        if (deployEnv.equals("private")) {
            return getPrivatePermissionId(tenantKey);
        } else {
            return getPublicPermissionId(tenantKey);
        }
    }

    /**
     * 公有云获取permissionId
     *
     * @param tenantKey
     * @return
     * @throws Exception
     */
    public String getPublicPermissionId(String tenantKey) throws Exception {
        // On the public deployment several permission ids share one key row. The tenant's first
        // returned row is reused while its tableNum is below permissionTableNum; otherwise a row
        // with a new global number is inserted. With the default 50, a row at 49 is bumped to 50
        // and its id returned, while a row already at 50 forces a new row.
        int key = 0;
        int tableNum = 0;
        Long id = -1L;
        // Only the first row of this result is examined.
        List<Map<String, Object>> tenantMaxKey = objDao.getMaxPermissionKeyByTenantKey(tenantKey);
        boolean isUpdate = false;
        SimpleEmployee employee = UserUtils.getCurrentEmp();
        if (!CollectionUtils.isEmpty(tenantMaxKey)) {
            Map<String, Object> permissionKeyObj = tenantMaxKey.get(0);
            // A missing or non-numeric tableNum reads as 0, which is below any positive limit and
            // so marks the row for reuse.
            int tempTableNum = Util.getIntValue(Util.null2String(permissionKeyObj.get("tableNum")), 0);
            if (tempTableNum < permissionTableNum) {
                isUpdate = true;
                id = Util.getLongValue(Util.null2String(permissionKeyObj.get("id")));
                tableNum = tempTableNum;
            }
        }

        // The lock name includes the row id chosen before locking, or -1 when a new row is needed.
        // Callers reusing one row therefore contend on the same name, and every new-row creation
        // shares the -1 name with the private path.
        String lockKey = "weaver:ebuilderform:getPermissionId:" + id;
        // 120 is passed as the lock's hold limit. The finally block releases the lock even when
        // the update or insert throws, and the exception still reaches the caller.
        distributionLock.tryLock(Util.null2String(lockKey), 120);
        try {

            if (isUpdate) {
                // Writes the count read before locking plus one, so 49 becomes 50.
                objDao.updatePermissionTableNum(id, tableNum + 1);
            } else {
                // The key number is read while the lock is held: the current global maximum across
                // all tenants plus one, not a per-tenant count.
                key = Util.getIntValue(Util.null2String(objDao.getMaxPermissionKey()), 0) + 1;
                // This generated id is both the key row's primary key and the permission id
                // returned to the caller.
                id = IdGenerator.generate();
                PermissionKey permissionKey = new PermissionKey();
                BaseEntityUtil.initBaseAttr(permissionKey, employee);
                permissionKey.setId(id);
                permissionKey.setPermissionKey(key);
                permissionKey.setTenantKey(tenantKey);
                permissionKey.setModuleKey(MODULEKEY);
                // A new row starts at 1 because it already counts the caller that created it.
                permissionKey.setTableNum(1);
                objDao.addPermissionKey(permissionKey);
            }
        } finally {
            distributionLock.unLock(Util.null2String(lockKey));
        }
        // Returns the row id as a string, whether the row was reused or inserted.
        return Util.null2String(id);

    }

    /**
     * 私有云获取permissionId
     *
     * @param tenantKey
     * @return
     * @throws Exception
     */
    public String getPrivatePermissionId(String tenantKey) throws Exception {
        int key = 0;
        // The id is generated before locking; only reading the maximum and inserting the row need
        // the lock.
        Long id = IdGenerator.generate();
        // Here the lock name is the same for every key creation, and the key number is computed
        // while it is held. Every call creates a fresh row with tableNum 1 and never reuses a row.
        String lockKey = "weaver:ebuilderform:getPermissionId:-1";
        SimpleEmployee employee = UserUtils.getCurrentEmp();
        distributionLock.tryLock(Util.null2String(lockKey), 120);
        try {
            Integer mk = objDao.getMaxPermissionKey();
            // An empty key table yields a null maximum, so the first number handed out is 1.
            int maxKey = mk == null ? 0 : mk;
            key = maxKey + 1;
            PermissionKey permissionKey = new PermissionKey();
            BaseEntityUtil.initBaseAttr(permissionKey, employee);
            permissionKey.setId(id);
            permissionKey.setPermissionKey(key);
            permissionKey.setTenantKey(tenantKey);
            permissionKey.setModuleKey(MODULEKEY);
            permissionKey.setTableNum(1);
            objDao.addPermissionKey(permissionKey);
        } finally {
            distributionLock.unLock(Util.null2String(lockKey));
        }

        return Util.null2String(id);

    }

    /**
     * Delegates to getPermissionKeyWithLock, which may create the key row.
     */
    public String getPermissionKey(String permissionKeyId) {
        return getPermissionKeyWithLock(permissionKeyId);
    }

    /**
     * 根据permissionKeyId获取权限表key，不存在时创建
     *
     * @param permissionKeyId
     * @return
     */
    public String getPermissionKeyWithLock(String permissionKeyId) {
        // An existing row yields module_key followed by permission_key, so ebdf and 7 give ebdf7.
        List<Map<String, Object>> keyMap = objDao.getPermissionKey(permissionKeyId);
        String key = "";
        if (keyMap.size() > 0) {
            key = Util.null2String(keyMap.get(0).get("module_key")) + Util.null2String(keyMap.get(0).get("permission_key"));
        }
        SimpleEmployee employee = UserUtils.getCurrentEmp();
        // Without a logged-in employee no row is created and the empty string is returned. Callers
        // must treat an empty key as having no permission table.
        if (employee != null) {
            if (!Util.isNotEmpty(key)) {
                try {
                    // Any exception from the creation step is discarded, which leaves key empty.
                    String newKey = createPKAndTableWhenEmpty(permissionKeyId, employee);
                    key = newKey;
                } catch (Exception ignored) {
                }
            }
        }
        return key;
    }

    @NotNull
    private String createPKAndTableWhenEmpty(String permissionKeyId, SimpleEmployee employee) throws Exception {
        // The lock is per permissionKeyId, so concurrent first lookups of one id contend on the
        // same name. The new row takes permissionKeyId as its primary key rather than a generated
        // id.
        String lockKey = "weaver:ebuilderform:createPKAndTableWhenEmpty:" + permissionKeyId;
        PermissionKey permissionKey;
        distributionLock.tryLock(Util.null2String(lockKey), 120);
        String newKey = "";
        try {
            // The new number is the global maximum across all key rows plus one.
            Integer mk = objDao.getMaxPermissionKey();
            permissionKey = new PermissionKey();
            permissionKey.setCreateTime(Timestamp.valueOf(LocalDateTime.now()));
            permissionKey.setCreator(employee.getEmployeeId());
            permissionKey.setUpdateTime(Timestamp.valueOf(LocalDateTime.now()));
            permissionKey.setTenantKey(employee.getTenantKey());
            permissionKey.setDeleteType(0);
            permissionKey.setId(Util.getLongValue(permissionKeyId));
            permissionKey.setPermissionKey(mk + 1);
            permissionKey.setTenantKey(employee.getTenantKey());
            permissionKey.setModuleKey(MODULEKEY);
            permissionKey.setTableNum(1);
            objDao.addPermissionKey(permissionKey);
            // newKey is set only after the insert returns. If the insert throws, the catch below
            // logs the error and the method returns the empty string. If only the table step
            // fails, the key is still returned.
            newKey = MODULEKEY + permissionKey.getPermissionKey();
            String tableShareName = "ebdf_data_ph_" + permissionKey;
            boolean tableExists = permissionTableExists(tableShareName);
            if (!tableExists) {
                // Creates the shared ebdf_data permission table for the new key when the existence
                // check reports it missing.
                createPermissionTableThread.createPermissionTableNotExists("ebdf_data", newKey);
            }
        } catch (Exception e) {
            log.error("createPKAndTableWhenEmpty error:{}", e);
        } finally {
            distributionLock.unLock(Util.null2String(lockKey));
        }
        return newKey;
    }

    public boolean permissionTableExists(String tableShareName) {
        // Only positive answers are cached, in the EBUILDER_FORM region with expiry 10 * 24 * 3600
        // (864000). A missing table is queried again on every call, so it is seen as soon as it is
        // created.
        String cacheKey = "permissionTableExists_" + tableShareName;
        if (baseCache.containsKey("EBUILDER_FORM", cacheKey)) {
            return Util.getBooleanValue(Util.null2String(baseCache.get("EBUILDER_FORM", cacheKey)));
        } else {
            // databaseMapper.exists returns 1 for an existing table; any other value counts as
            // absent.
            int exists = databaseMapper.exists(tableShareName);
            if (exists == 1) {
                baseCache.set("EBUILDER_FORM", cacheKey, true, 10 * 24 * 3600);
                return true;
            }
        }
        return false;
    }

    /**
     * 根据权限表主键获取权限表前缀+key
     *
     * @param permissionKeyIds
     * @return
     */
    public Map<String, String> getPermissionKey(List<String> permissionKeyIds) {
        // Null or empty input returns an empty map without a query.
        if (Util.isEmpty(permissionKeyIds)) {
            return new HashMap<>();
        }
        // Maps each key-row id to its prefixed key, so row 123 with ebdf and 7 maps to ebdf7. Ids
        // that have no row are absent from the map, and callers look them up by the Obj's
        // permission id.
        return objDao.getPermissionKeys(permissionKeyIds).stream().collect(Collectors.toMap(e -> StringUtils.toString(e.get("id")), e -> StringUtils.toString(e.get("module_key")) + StringUtils.toString(e.get("permission_key"))));
    }

    @Deprecated
    public void dealWithTargetType(String permissionId, String permissionTableName) {

    }

    @Deprecated
    public void dealWithTargetType(String permissionId, String permissionTableName, SimpleEmployee user) {
    }

    /**
     * Ensures the permission id has target-type rows. Requested types not yet stored are added.
     * When nothing is stored and nothing is requested, type 1 is added as the default. Stale types
     * are then pruned.
     */
    public void dealWithTargetType(String permissionId, String permissionTableName, List<Integer> addTypes, SimpleEmployee user) {
        // Works on a copy, so adding the default type never changes the caller's list, and null
        // becomes an empty list.
        addTypes = addTypes == null ? new ArrayList<>() : new ArrayList<>(addTypes);
        PermissionModuleTargetBean permissionModuleTargetBean = new PermissionModuleTargetBean();
        permissionModuleTargetBean.setPermissionId(permissionId);
        List<PermissionModuleTargetBean> permissionModuleTargetBeans = permissionModuleTargetService.find(permissionModuleTargetBean);
        // The types already stored for this permission id, read before any additions.
        Set<Integer> targetTypes = CollectionUtils.isEmpty(permissionModuleTargetBeans) ? new HashSet<>() : permissionModuleTargetBeans.stream().map(PermissionModuleTargetBean::getTargetType).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(targetTypes) && CollectionUtils.isEmpty(addTypes)) {
            addTypes.add(1);
        }

        if (!CollectionUtils.isEmpty(addTypes)) {
            addTargetType(permissionId, permissionTableName, addTypes, user, targetTypes);
        }

        // Pruning uses the set read before the additions, so types added by this call are never
        // candidates for deletion here.
        deleteTargetType(permissionId, permissionTableName, targetTypes);

    }

    private void deleteTargetType(String permissionId, String permissionTableName, Set<Integer> targetTypes) {
        // After a completed run, later calls for the same permission id return here until the
        // cache entry (86400) expires.
        Object o = ebCache.get("deleteTargetType", permissionId);
        // 判断缓存中是否存在
        if (o != null && Util.getBooleanValue(Util.null2String(o))) {
            return;
        }
        // The types actually present in the permission table. Each stored target type missing from
        // this list is deleted.
        List<Integer> permissionTargetTypes = permissionMergeService.getALlTargetType(permissionTableName);
        // Stored {1, 2, 5} against table types [1, 5] gives notExistType [2]. Null stored types
        // are ignored.
        List<Integer> notExistType = targetTypes.stream().filter(targetType -> Objects.nonNull(targetType) && !permissionTargetTypes.contains(targetType)).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(notExistType)) {
            // Deletion errors are logged and not rethrown. The cache flag below is still set, so
            // the prune is not retried for that id until the flag expires.
            try {
                deleteNotExistType(notExistType, permissionId);
            } catch (Exception e) {
                log.error("deleteNotExistType: error:{}", e);
            }
        }
        ebCache.set("deleteTargetType", permissionId, "true", 86400);
    }

    private void addTargetType(String permissionId, String permissionTableName, List<Integer> addTypes, SimpleEmployee user, Set<Integer> targetTypes) {
        // Collects one new target row per requested type that is not already stored, then inserts
        // them all in a single add call. Null requested types are skipped.
        List<PermissionModuleTargetBean> newPermissionModuleTargetBeans = new ArrayList<>();
        for (Integer targetType : addTypes) {
            if (Objects.isNull(targetType)) {
                continue;
            }
            boolean had = false;
            for (Integer type : targetTypes) {
                if (!Objects.isNull(type) && !type.equals(targetType)) {
                    continue;
                }
                had = true;
            }
            if (had) {
                continue;
            }
            PermissionModuleTargetBean newPermissionModuleTargetBean = new PermissionModuleTargetBean();
            // Audit fields come from the passed user. Each row gets its own generated id and
            // records the permission table name.
            BaseEntityUtil.initBaseAttr(newPermissionModuleTargetBean, user);
            newPermissionModuleTargetBean.setId(IdGenerator.generate());
            newPermissionModuleTargetBean.setPermissionId(permissionId);
            newPermissionModuleTargetBean.setTargetType(targetType);
            newPermissionModuleTargetBean.setTableName(permissionTableName);
            newPermissionModuleTargetBeans.add(newPermissionModuleTargetBean);
        }
        if (newPermissionModuleTargetBeans.size() > 0) {
            permissionModuleTargetService.add(newPermissionModuleTargetBeans);
        }
    }

    /**
     * 删除不存在于权限表中的targetType
     *
     * @param notExistType
     * @param permissionId
     */
    public void deleteNotExistType(List<Integer> notExistType, String permissionId) throws Exception {
        // Serializes deletions per permission id. The finally block releases the lock even if the
        // merge service throws, and that exception propagates to deleteTargetType, which logs it.
        String lockKey = "weaver:ebuilderform:deleteNotExistType:" + permissionId;
        distributionLock.tryLock(Util.null2String(lockKey), 120);
        try {
            permissionMergeService.deleteNotExistType(notExistType, permissionId);
        } finally {
            distributionLock.unLock(Util.null2String(lockKey));
        }

    }

    /**
     * 初始化权限类型
     *
     * @param permissionId
     */
    public void initPermissionType(String permissionId) {
        // Inserts one source row per SOURCETYPES entry and one permission-type row per
        // PERMISSIONTYPES entry, each with a fresh id, so the current arrays give 2 source rows
        // and 5 type rows. Existing rows are not looked up first, so every call inserts a full new
        // set.
        List<PermissionModuleSourceBean> permissionModuleSourceBeans = new ArrayList<>();
        List<PermissionTypeBean> permissionTypeBeans = new ArrayList<>();
        for (int sourceType : SOURCETYPES) {
            PermissionModuleSourceBean permissionModuleSourceBean = new PermissionModuleSourceBean();
            SimpleEmployee user = UserUtils.getCurrentEmp();
            BaseEntityUtil.initBaseAttr(permissionModuleSourceBean, user);
            permissionModuleSourceBean.setId(IdGenerator.generate());
            permissionModuleSourceBean.setPermissionId(permissionId);
            permissionModuleSourceBean.setSourceType(sourceType);
            permissionModuleSourceBeans.add(permissionModuleSourceBean);
        }
        if (permissionModuleSourceBeans.size() > 0) {
            permissionModuleSourceService.add(permissionModuleSourceBeans);
        }

        for (int i = 0; i < PERMISSIONTYPES.length; i++) {
            PermissionTypeBean permissionTypeBean = new PermissionTypeBean();
            SimpleEmployee user = UserUtils.getCurrentEmp();
            BaseEntityUtil.initBaseAttr(permissionTypeBean, user);
            permissionTypeBean.setId(IdGenerator.generate());
            permissionTypeBean.setPermissionId(permissionId);
            permissionTypeBean.setPermissionType(PERMISSIONTYPES[i]);
            // Looks up the label text by label id, with the matching description beside it. The
            // shared index i keeps code, label id and description aligned.
            permissionTypeBean.setPermissionTypeLabel(SystemEnv.getHtmlLabelName(PERMISSIONTYPELABELS[i], PERMISSIONTYPELABELDESC[i]));
            permissionTypeBeans.add(permissionTypeBean);
        }
        if (permissionTypeBeans.size() > 0) {
            permissionTypeService.add(permissionTypeBeans);
        }


    }

    public static String getAllOrgIdsSql(String tenantKey, SimpleEmployee user) {
        return getAllOrgIdsSql(tenantKey, user, null);
    }

    public static String getAllOrgIdsSql(String tenantKey, SimpleEmployee user, String db) {
        String sql = "";
        return sql;
    }


    public static List<Map<String, String>> getCardRightMenus(List<String> permissions, String type) {
        List<Map<String, String>> result = new ArrayList<>();
        return result;
    }


    /**
     * 新建时 的权限
     */
    public boolean checkCreatePermissionForCard(boolean isExtra, SimpleEmployee user, Long objId) {
        // Returns the canCreate flag. Without isExtra it comes from the ordinary system-right
        // check over the obj and obj_matrix code types. With isExtra it comes from the part-time
        // check built from the employee's department and position. A missing flag counts as false.
        Map<String, Boolean> rightMap = new HashMap<>();
        if (!isExtra) {
            CodeType[] codeTypes = new CodeType[]{CodeType.obj, CodeType.obj_matrix};
            rightMap = permissionService.checkSystemRight(user, objId, codeTypes);
        } else {
            // 按兼岗信息校验
            ExtraBaseInfoDto baseInfoDto = getExtraBaseInfoDto(user, objId);
            rightMap = permissionService.checkExtraSystemRightBy(baseInfoDto);

        }
        boolean canCreate = rightMap.containsKey("canCreate") ? rightMap.get("canCreate") : false;
        return canCreate;
    }

    private ExtraBaseInfoDto getExtraBaseInfoDto(SimpleEmployee user, Long objId) {
        // Builds a single-entry part-time query for the user. The extra info id is the employee
        // id, and the department and position come from the HRM lookup.
        String logMessage = SystemEnv.getHtmlLabelName(190344L, "当前登录人") + ": userId = " + user.getEmployeeId() + ", objId = " + objId;
        log.info(logMessage);
        SimpleEmployee simpleEmployee = hrmCommonUtil.getSimpleEmployee(user.getEmployeeId());

        log.info("获取到人力资源信息：userDeptId = " + simpleEmployee);

        QueryExtraBaseInfoResult queryExtraBaseInfoResult = new QueryExtraBaseInfoResult();
        queryExtraBaseInfoResult.setExtraInfoId(user.getEmployeeId());
        // -1 is used for both department and position when the HRM lookup finds no employee, and
        // for either one on its own when that field is missing.
        if (Objects.isNull(simpleEmployee)) {
            queryExtraBaseInfoResult.setDepartmentId(-1L);
            queryExtraBaseInfoResult.setPositionId(-1L);
        } else {
            if (Objects.isNull(simpleEmployee.getDepartment())) {
                queryExtraBaseInfoResult.setDepartmentId(-1L);
            } else {
                queryExtraBaseInfoResult.setDepartmentId(simpleEmployee.getDepartment().getId());
            }

            if (Objects.isNull(simpleEmployee.getPosition())) {
                queryExtraBaseInfoResult.setPositionId(-1L);
            } else {
                queryExtraBaseInfoResult.setPositionId(simpleEmployee.getPosition().getId());
            }
        }

        ExtraBaseInfoDto extraBaseInfoDto = new ExtraBaseInfoDto();
        extraBaseInfoDto.setFormId(objId);
        extraBaseInfoDto.setUser(user);
        extraBaseInfoDto.setExtraInfoResults(Collections.singletonList(queryExtraBaseInfoResult));
        return extraBaseInfoDto;
    }

    /**
     * 判断当前用户是否有当前表单的新建权限
     *
     * @param user
     * @param objId 表单的id
     * @return
     */
    public boolean validateDataCreatePermission(SimpleEmployee user, Long objId) {
        // Same check as the non-part-time branch of checkCreatePermissionForCard, always without
        // part-time data.
        CodeType[] codeTypes = new CodeType[]{CodeType.obj, CodeType.obj_matrix};
        Map<String, Boolean> rightMap = permissionService.checkSystemRight(user, objId, codeTypes);
        boolean canCreate = rightMap.containsKey("canCreate") ? rightMap.get("canCreate") : false;
        return canCreate;
    }

    /**
     * 查验当前用户的兼岗权限信息
     * @param user
     * @param objId
     * @param dataId
     * @param rightType
     * @return
     */
    public boolean checkDataRightByExtra(SimpleEmployee user, Long objId, Long dataId, String rightType) {
        // Right type 0 (create) is answered only by the part-time system check. Other types try,
        // in order, unconditional part-time general permissions, the data creator's own right and
        // the specific permission table, returning true at the first match. A null rightType
        // throws NullPointerException here.
        if (rightType.equals("0")) {
            // 按兼岗信息校验新建权限
            ExtraBaseInfoDto baseInfoDto = getExtraBaseInfoDto(user, objId);
            Map<String, Boolean> rightMap = permissionService.checkExtraSystemRightBy(baseInfoDto);
            return rightMap.containsKey("canCreate") ? rightMap.get("canCreate") : false;
        } else {
            List<Permission> permissionList = new ArrayList<>();
            permissionList = permissionMergeService.getExtraGeneralPermission(objId, "obj", user.getTenantKey());
            // Keeps only permissions with no condition SQL or data whose comma list of right types
            // holds rightType as a whole entry. The wrapping commas stop partial matches: ",1,2,"
            // contains ",2," but ",12," does not.
            permissionList = permissionList.stream().filter(permission -> {
                return Util.isEmpty(permission.getConditionSql()) && Util.isEmpty(permission.getConditionData()) && ("," + Util.null2String(permission.getRightType()) + ",").contains("," + rightType + ",");
            }).collect(Collectors.toList());

            SimpleEmployee extraUser = hrmCommonExtraOrganizationService.getPartTimeEmployeeInfo(user.getId());
            // A missing part-time department or position becomes -1 before the general permissions
            // are checked.
            Long extraDepId = Objects.isNull(extraUser.getDepartmentId()) ? -1L : extraUser.getDepartmentId().longValue();
            Long extraPostId = Objects.isNull(extraUser.getPositionId()) ? -1L : extraUser.getPositionId().longValue();
            for (Permission permission : permissionList) {
                if (permissionService.checkExtraPermission(permission, extraDepId, extraPostId, user.getTenantKey(), extraUser.getSecLevel(), extraUser)) {
                    return true;
                }
            }
            // 创建者默认拥有权限
            if (dataSqlUtil.checkCreatorSelfRight(objId, dataId, rightType, user)) {
                return true;
            }
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            String permissionId = Util.null2String(obj.getPermissionId());
            if (!Util.isEmpty(permissionId)) {
                // Turns the form's stored permission id into its table key. An empty key skips the
                // table check and the method returns false.
                permissionId = getPermissionKey(permissionId);
                String tableName = "ebdf_data";
                if (!Util.isEmpty(permissionId)) {
                    return permissSpecificService.hasPermissions(permissionId, dataId, tableName, rightType, user, obj);
                }

            }

        }
        return false;

    }


    /**
     * 判断是否具有权限
     * 1、管理员
     * 2、表单的创建者
     * 3、数据的创建者
     * 4、业务权限
     *
     * @param user
     * @param objId
     * @param dataId
     * @param rightType
     * @return
     */
    public boolean checkDataRight(SimpleEmployee user, Long objId, Long dataId, String rightType) {
        // Tries each account that getSubAndMainUsersV2 returns for the user and stops at the first
        // one that holds the right. An empty list denies.
        List<SimpleEmployee> subUsers = baseRightUtil.getSubAndMainUsersV2(user);
        for (SimpleEmployee subUser : subUsers) {
            boolean haveRight = checkUserDataRight(subUser, objId, dataId, rightType);
            if (haveRight) {
                return true;
            }
        }
        return false;
    }

    public boolean checkUserDataRight(SimpleEmployee user, Long objId, Long dataId, String rightType) {
        // Right types with no mapping give null and are denied without a lookup.
        DataRightEnum dataRightEnum = getDataRightEnum(rightType);
        if (dataRightEnum == null) {
            return false;
        }

        return dataRightUtil.checkDataRight(dataId, objId, dataRightEnum, user);
    }

    public static DataRightEnum getDataRightEnum(String rightType) {
        // Maps form codes 0-3 and workflow codes 5-7 onto one enum: 0 create, 1 or 5 read, 2 or 6
        // update, 3 or 7 delete. Any other code, such as 4, gives null.
        if (Util.equals("0", rightType)) {
            return DataRightEnum.CREATE;
        } else if (Util.equals("1", rightType) || Util.equals("5", rightType)) {
            return DataRightEnum.READ;
        } else if (Util.equals("2", rightType) || Util.equals("6", rightType)) {
            return DataRightEnum.UPDATE;
        } else if (Util.equals("3", rightType) || Util.equals("7", rightType)) {
            return DataRightEnum.DELETE;
        } else {
            return null;
        }
    }

    public List<PermissionCheckDto> checkDataRight(SimpleEmployee user, List<PermissionCheckDto> datas) {
        // Null or empty input is returned as it is.
        if (Util.isEmpty(datas)) {
            return datas;
        }
        // Records without a data id stay in the result but are not looked up.
        List<Long> dataIds = datas.stream().map(PermissionCheckDto::getDataId).filter(Util::isNotEmpty).distinct().collect(Collectors.toList());
        if (Util.isEmpty(dataIds)) {
            return datas;
        }
        // Maps each data id to its form id, first from the shared data table. Physical-table rows
        // then overwrite matching entries through putAll.
        Map<Long/*dataId*/, Long/*objId*/> objIdMap = dataDao.getObjIdByDataIds(dataIds, user.getTenantKey()).stream()
                .collect(Collectors.toMap(
                        e -> Util.getLongValue(StringUtils.toString(e.get("id"))),
                        e -> Util.getLongValue(StringUtils.toString(e.get("obj_id")))));
        // 物理表单的从物理表单中获取
        Map<Long/*dataId*/, Long/*objId*/> physicalObjIdMap = dataDao.getPhysicalObjIds(dataIds, user.getTenantKey()).stream()
                .collect(Collectors.toMap(
                        e -> Util.getLongValue(StringUtils.toString(e.get("id"))),
                        e -> Util.getLongValue(StringUtils.toString(e.get("obj_id")))));
        objIdMap.putAll(physicalObjIdMap);
        // When none of the ids belong to a form, every record is marked as allowed and returned
        // unchanged in order.
        if (Util.isEmpty(objIdMap)) {
            datas.forEach(e -> e.setHasRight(true));
            return datas;
        }
        for (PermissionCheckDto data : datas) {
            // Records whose data id has no form get -1. No Obj is found for -1, so their hasRight
            // stays as it came in.
            data.setObjId(objIdMap.getOrDefault(data.getDataId(), -1L));
        }
        List<String> objIds = datas.stream().map(e -> StringUtils.toString(e.getObjId())).filter(Util::isNotEmpty).distinct().collect(Collectors.toList());
        //流程数据
        List<Long> flowDataIds = dataDao.getDataIdsByIsFlow(dataIds, user.getTenantKey(), 1);
        List<PermissionCheckDto> flowDatas = datas.stream().filter(e -> flowDataIds.contains(e.getDataId())).collect(Collectors.toList());
        datas = datas.stream().filter(e -> !flowDataIds.contains(e.getDataId())).collect(Collectors.toList());
        flowDatas = rightSqlUtil.hasAllDataRight(flowDatas, user, "workflow");
        Map<Long, Obj> objMap = new HashMap<>();
        Map<String, String> permissionKeyMap = new HashMap<>();
        if (Util.isNotEmpty(objIds)) {
            List<Obj> objs = objDao.getByIds(objIds, user.getTenantKey(), TPSearchDto.thirdPartyConfig);
            objMap = objs.stream().collect(Collectors.toMap(BaseEntity::getId, e -> e));
            permissionKeyMap = getPermissionKey(objs.stream().map(Obj::getPermissionId).collect(Collectors.toList()));
        }
        //查询列表是否显示无权限数据
        Map<Long, List<com.zalmevel.ebuilder.form.common.entity.list.List>> listMap = Collections.emptyMap();
        if (Util.isNotEmpty(objIds)) {
            listMap = objDao.getAllListByObjIds(objIds, user.getTenantKey(), 0).stream().collect(Collectors.groupingBy(com.zalmevel.ebuilder.form.common.entity.list.List::getObjId));
        }

        for (PermissionCheckDto data : datas) {
            // A form whose list is set to show records without permission grants any of its
            // records whose dataRead flag is true, skipping all the checks below.
            boolean isNoPermission = listMap.getOrDefault(data.getObjId(), Collections.emptyList()).stream()
                    .anyMatch(list -> Util.isNotEmpty(list.getIsNoPermissionList()) && list.getIsNoPermissionList() == 1);
            boolean dataRead = data.getDataRead();
            if (isNoPermission && dataRead) {
                data.setHasRight(true);
                continue;
            }
            // Records the caller already marked as allowed keep that answer.
            if (data.getHasRight()) {
                continue;
            }
            Obj obj = objMap.get(data.getObjId());
            if (Util.isEmpty(obj) || Util.isEmpty(obj.getPermissionId())) {
                continue;
            }
            String permissionId = obj.getPermissionId();
            String permissionKey = permissionKeyMap.get(permissionId);
            String tableName = "ebdf_data";
            // Records whose form has no resolved permission key are left unchanged.
            if (Util.isNotEmpty(permissionKey)) {
                boolean right = false;
                // Sources are tried left to right and stop at the first true: all-data right, the
                // creator's own right, the specific permission table, data shares, and finally the
                // per-account check through checkDataRight with the flow right type.
                right = rightSqlUtil.hasAllDataRight(obj.getId(), user, data.getShareRightType(), "obj") ||
                        dataSqlUtil.checkCreatorSelfRight(obj.getId(), data.getDataId(), data.getShareRightType(), user) ||
                        permissSpecificService.hasPermissions(permissionKey, data.getDataId(), tableName, data.getShareRightType(), user, obj) ||
                        dataUtil.checkShareRight(data.getDataId(), obj.getId(), user, data.getShareRightType()) ||
                        checkDataRight(user, data.getObjId(), data.getDataId(), data.getFlowRightType());
                if (!right) {
                    //如果兼岗是多部门,则需要匹配到所有的兼岗信息
                    List<QueryExtraBaseInfoResult> resultList = hrmCommonExtraOrganizationService.getAllExtraOrgInfos(user.getEmployeeId(), user.getTenantKey());
                    //所有的兼岗信息中都无法匹配到权限的情况下返回false:代表当前用户无权限操作
                    for (QueryExtraBaseInfoResult queryExtraBaseInfoResult : resultList) {
                        // Each part-time identity is checked against the permission table with
                        // both the share right type and the flow right type.
                        SimpleEmployee extraUser = hrmCommonExtraOrganizationService.getPartTimeEmployeeInfo(queryExtraBaseInfoResult.getExtraInfoId());
                        extraUser.setId(queryExtraBaseInfoResult.getExtraInfoId());
                        right = permissSpecificService.hasPermissions(permissionKey, data.getDataId(), tableName, data.getShareRightType(), extraUser, obj) || permissSpecificService.hasPermissions(permissionKey, data.getDataId(), tableName, data.getFlowRightType(), extraUser, obj);
                        if(right){
                            //只要有一个权限,就可以退出循环,直接返回true:代表当前用户有权限操作
                            break;
                        }
                    }
                }
                // A record is denied only when every source and every part-time identity failed.
                data.setHasRight(right);
            }

        }
        datas.addAll(flowDatas);
        return datas;
    }

    /**
     * 按权限表判断流程数据是否具有权限
     *
     * @param objId
     * @param dataId
     * @param rightType 7:删除  6：编辑    5：查看
     * @return
     */
    public boolean checkWFRight(Long objId, Long dataId, int rightType, String tenantKey) {
        // Only right types 5 (view), 6 (edit) and 7 (delete) are checked, and only against the
        // permission table, with an empty SimpleEmployee as the user. Any other type or an empty
        // key returns false.
        boolean hasRight = false;
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        String permissionId = obj.getPermissionId();
        permissionId = getPermissionKey(permissionId);
        // 流程相关 只有权限表相关的
        if (!Util.isEmpty(permissionId)) {
            String tableName = "ebdf_data";
            if (rightType == 5 || rightType == 6 || rightType == 7) {
                hasRight = permissSpecificService.hasPermissions(permissionId, dataId, tableName, Util.null2String(rightType), new SimpleEmployee(), obj);
            }
        }
        return hasRight;
    }

    /**
     * 获取流程数据的权限
     * 1、全部数据权限
     * 2、数据的创建者
     * 3、业务权限
     * 4、数据分享
     *
     * @param objId
     * @param dataId
     * @param user
     * @return
     */
    public List<String> getWFRights(Long objId, Long dataId, SimpleEmployee user) {
        // Returns any of wf_read, wf_update and wf_delete, in that order. Each is granted by the
        // first matching source among the all-workflow-data right, the creator's own right, the
        // permission table and data shares; data shares are checked for read and update only. A
        // form with no permission key gets an empty list.
        String tenantKey = user.getTenantKey();
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        String permissionId = obj.getPermissionId();
        permissionId = getPermissionKey(permissionId);
        List<String> permissions = new ArrayList<>();
        if (!Util.isEmpty(permissionId)) {
            String tableName = "ebdf_data";
            // 查看权限
            if (rightSqlUtil.hasAllWFDataRight(objId, dataId, user, "5") ||
                    dataSqlUtil.checkCreatorSelfRightForWF(obj, dataId, "5", user) ||
                    permissSpecificService.hasPermissions(permissionId, dataId, tableName, "5", user, obj) ||
                    dataUtil.checkShareRight(dataId, objId, user, DataPermissionTypeEnum.data_read.name())

            ) {
                permissions.add("wf_read");
            }
            // 修改权限
            if (rightSqlUtil.hasAllWFDataRight(objId, dataId, user, "6") ||
                    dataSqlUtil.checkCreatorSelfRightForWF(obj, dataId, "6", user) ||
                    permissSpecificService.hasPermissions(permissionId, dataId, tableName, "6", user, obj) ||
                    dataUtil.checkShareRight(dataId, objId, user, DataPermissionTypeEnum.data_update.name())
            ) {
                permissions.add("wf_update");
            }
            // 删除权限
            if (rightSqlUtil.hasAllWFDataRight(objId, dataId, user, "7") ||
                    dataSqlUtil.checkCreatorSelfRightForWF(obj, dataId, "7", user) ||
                    permissSpecificService.hasPermissions(permissionId, dataId, tableName, "7", user, obj)

            ) {
                permissions.add("wf_delete");
            }
        }
        return permissions;
    }

    /**
     * 获取权限字段的显示值
     *
     * @param type
     * @param val
     * @return
     */
    public static String transName(OrgType type, String val) {
        // Returns a fixed sample name for each organisation type rather than looking up val. The
        // all type and any type without a case return the empty string.
        String showName = "";
        //0 人员，1 部门，2 总部，3 管理员, 4-4级岗位
        switch (type) {
            case employee:
                showName = SystemEnv.getHtmlLabelName(190358L, "张三");
                break;
            case department:
                showName = SystemEnv.getHtmlLabelName(190359L, "信息部");
                break;
            case company:
                showName = SystemEnv.getHtmlLabelName(190360L, "示例分公司");
                break;
            case role:
                showName = SystemEnv.getHtmlLabelName(190361L, "系统管理员");
                break;
            case all:
                showName = "";
                break;
            case post:
                showName = SystemEnv.getHtmlLabelName(190362L, "信息管理员");
                break;
            default:
                break;
        }
        return showName;
    }

    /**
     * @param obj                    表单
     * @param sql
     * @param annotationValueMap
     * @param user
     */
    public Object[] rightSql(Obj obj, String sql, Map<String, String> annotationValueMap, SimpleEmployee user) {
        try {
            // Asks BaseDataPermissionServicePerformance for the permission-filtered SQL and its
            // parameters. The caller's annotationValueMap is changed in place: permissionExtra,
            // permissionType and permissionTypeCompare are always set, and publicRightTable and
            // objId are set when a form is given.
            BaseDataPermissionServicePerformance baseDataPermissionServicePerformance = new BaseDataPermissionServicePerformance();
            annotationValueMap.put("permissionExtra", "1");
            String key = "ebdf_data_ph_" + Util.null2String(annotationValueMap.get("permissionId"));
            String permissionTypeStr = Util.null2String(annotationValueMap.get("permissionType"));
            // Removes this table's entry (ebdf_data_ph_ plus the permissionId value) from the
            // static targetTypeMap before building. The map is static, so the removal affects
            // every user of PermissionShareServiceImpl.
            PermissionShareServiceImpl.targetTypeMap.remove(key);
            if (Objects.nonNull(obj)) {
                annotationValueMap.put("publicRightTable", "1");
                annotationValueMap.put("objId", Util.null2String(obj.getId()));

            }
            // Overwrites permissionType with the set of types to check and sets the comparison to
            // in. The original string was read above for the enum lookup below.
            annotationValueMap.put("permissionType", DataSqlUtil.getCheckPermissionTypes(permissionTypeStr));
            annotationValueMap.put("permissionTypeCompare", "in");
            Object[] rightSql;
            // With both a user and a form, the form's dynamic matrix condition and its extension
            // SQL go to getSqlStr; otherwise plain getSql is used.
            if (Util.isNotEmpty(user) && Util.isNotEmpty(obj)) {
                DataPermissionTypeEnum permissionTypeEnum = DataPermissionTypeEnum.find(permissionTypeStr);
                String tableName = annotationValueMap.get("mainDataTableAlias");
                String formMatrixPermissionSql = permissSpecificService.getDynamicPermissionConditionSql(obj.getId(), permissionTypeEnum, user, tableName);
                rightSql = baseDataPermissionServicePerformance.getSqlStr(sql, new ArrayList<>(), annotationValueMap, formMatrixPermissionSql, rightSqlUtil.getEbPermissionExtendSql(obj.getId()));
            } else {
                rightSql = baseDataPermissionServicePerformance.getSql(sql, new ArrayList<>(), annotationValueMap);
            }

            return rightSql;
        } catch (Exception e) {
            log.info("[permissionUtil][rightSql][sql][{}][map][{}][error][{}]", sql, JSONObject.toJSONString(annotationValueMap), JSONObject.toJSONString(e));
            return new Object[0];
        }
    }

    /**
     * @param obj                    表单
     * @param sql
     * @param paramsMap
     * @param annotationValueMap
     * @param user
     */
    @Deprecated
    public synchronized String eruptRightSql(Obj obj, String sql, List<Map<String, Object>> paramsMap, Map<String, String> annotationValueMap, SimpleEmployee user) {
        // Delegates to rightSql. synchronized locks on this bean, so concurrent callers of this
        // method run one at a time.
        return rightSql(obj, sql, paramsMap, annotationValueMap, user);
    }

    /**
     * @param obj                    表单
     * @param sql
     * @param paramsMap
     * @param annotationValueMap
     * @param user
     */
    public String rightSql(Obj obj, String sql, List<Map<String, Object>> paramsMap, Map<String, String> annotationValueMap, SimpleEmployee user) {
        try {
            // Read before the Object[] overload overwrites permissionType in the map. After that
            // call the map holds the expanded type set, not the raw string.
            String permissionType = Util.null2String(annotationValueMap.get("permissionType"));
            Object[] rightSql = rightSql(obj, sql, annotationValueMap, user);
            String sql1 = Util.null2String(rightSql[0]);
            List<Map<String, Object>> parameterObjects = new ArrayList<>();
            if (rightSql.length > 1) {
                parameterObjects = (List<Map<String, Object>>) rightSql[1];
            }
            List<String> values = new ArrayList<>();
            // Inlines the bound parameters. Parameter i is stored under param_i; integer, long,
            // float and double values are written bare, and anything else is quoted with its
            // single quotes doubled. With params 5 and O'Brien, a=? and b=? becomes a=5 and
            // b='O''Brien'.
            for (int i = 0; i < parameterObjects.size(); i++) {
                Object value = parameterObjects.get(i).get("param_" + i);
                if (value instanceof Integer || value instanceof Float || value instanceof Double || value instanceof Long) {
                    values.add(Util.null2String(value));
                } else {
                    values.add("'" + Util.null2String(value).replace("'", "''") + "'");
                }
            }
            for (String value : values) {
                // replaceFirst fills placeholders from left to right, and quoteReplacement keeps
                // dollar signs and backslashes in values literal.
                sql1 = sql1.replaceFirst("\\?", Matcher.quoteReplacement(value));
            }
            String mainDataTableAlias = Util.null2String(annotationValueMap.get("mainDataTableAlias"));
            String containCreatorSelf = Util.null2String(annotationValueMap.get("containCreatorSelf"));
            DataPermissionTypeEnum permissionTypeEnum = DataPermissionTypeEnum.find(permissionType);
            String ebFormPermissionSql = "";
            // Conditions for EB form fields are built only when both a user and a form are given,
            // and they use the main table alias.
            if (Util.isNotEmpty(user) && Util.isNotEmpty(obj)) {
                // 查询eb表单字段的查询条件信息
                PermissionForDatasourceDto permissionForDatasourceDto = new PermissionForDatasourceDto(obj.getId(), null, null, user, permissionTypeEnum, null);
                permissionForDatasourceDto.setTableAlias(mainDataTableAlias);
                ebFormPermissionSql = permissionForDatasourceRelatedService.buildAllEbFormPermissionSql(permissionForDatasourceDto);
            }
            // With containCreatorSelf set to 1, a non-empty creator condition turns the result
            // into the original query kept to ids found by the permission query, OR rows meeting
            // that condition. Archived permission types build the creator condition against
            // workflow data; all other types build it against the form.
            if (containCreatorSelf.equals("1")) {
                String belong = permissionTypeEnum == DataPermissionTypeEnum.data_archived_read || permissionTypeEnum == DataPermissionTypeEnum.data_archived_update || permissionTypeEnum == DataPermissionTypeEnum.data_archived_delete ? "workflow" : "obj";
                String creatorSelfPermissionWhere = dataSqlUtil.creatorSelfPermissionWhere(obj.getId(), permissionType, mainDataTableAlias, belong, user);
                if (Util.isNotEmpty(creatorSelfPermissionWhere)) {
                    sql1 = sql + " and (" + mainDataTableAlias + ".id in (select id from (" + sql1 + ") tempSql) or " + creatorSelfPermissionWhere + ")";
                }
                if (Util.isNotEmpty(ebFormPermissionSql)) {
                    // When EB form conditions exist, the original query with those conditions is
                    // added to the result with union.
                    sql1 = sql1 + "union " + sql + " and " + ebFormPermissionSql;
                }
                return sql1;
            } else {
                if (Util.isNotEmpty(ebFormPermissionSql)) {
                    sql1 = sql1 + "union " + sql + " and " + ebFormPermissionSql;
                }
                return sql1;
            }
        } catch (Exception e) {
            // Errors are logged and yield the empty string, so callers must read an empty result
            // as failure, not as an unrestricted query.
            log.info("[permissionUtil][rightSql][sql][{}][map][{}][error][{}]", sql, JSONObject.toJSONString(annotationValueMap), JSONObject.toJSONString(e));
            return "";
        }
    }

    public String baseDataRightSql(String sql, List<Map<String, Object>> paramsMap, Map<String, String> annotationValueMap, SimpleEmployee user) {
        try{
            // Builds permission SQL with no form or user context, then inlines the parameters
            // through replaceParam. Any error is logged and yields the empty string.
            BaseDataPermissionServicePerformance baseDataPermissionServicePerformance = new BaseDataPermissionServicePerformance();
            Object[] sqlResult = baseDataPermissionServicePerformance.getSql(sql, new ArrayList<>(), annotationValueMap);
            return replaceParam(sqlResult);
        }catch (Exception e){
            log.error("baseDataRightSql error", e);
            return "";
        }
    }

    public static String replaceParam(Object[] rightSql ) {
        // Uses the same inlining as rightSql. Element 0 is the SQL, and element 1, when present,
        // is a list of maps keyed param_0, param_1 and so on. A one-element array returns the SQL
        // unchanged.
        String sql1 = Util.null2String(rightSql[0]);
        List<Map<String, Object>> parameterObjects = new ArrayList<>();
        if (rightSql.length > 1) {
            parameterObjects = (List<Map<String, Object>>) rightSql[1];
        }
        List<String> values = new ArrayList<>();
        for (int i = 0; i < parameterObjects.size(); i++) {
            Object value = parameterObjects.get(i).get("param_" + i);
            if (value instanceof Integer || value instanceof Float || value instanceof Double || value instanceof Long) {
                values.add(Util.null2String(value));
            } else {
                values.add("'" + Util.null2String(value).replace("'", "''") + "'");
            }
        }
        for (String value : values) {
            sql1 = sql1.replaceFirst("\\?", Matcher.quoteReplacement(value));
        }
        return sql1;
    }

    public static String getRightTypeName(SimpleEmployee employee, String rightType) {
        // Uses import type "0".
        return getRightTypeName(employee, rightType, "0");
    }

    /**
     * 列表卡片权限操作多语言翻译公共方法
     *
     * @param employee
     * @param rightType
     * @return
     */
    public static String getRightTypeName(SimpleEmployee employee, String rightType, String importType) {
        // Parses a comma list of right codes, sorts it numerically, skips code 4, and joins the
        // translated names in the employee's language with the ideographic comma. So "3,1,4" sorts
        // to [1, 3, 4] and gives name1、name3.
        String tenantKey = employee.getTenantKey();
        Long employeeId = employee.getEmployeeId();
        int languageId = I18nLanguageUtil.getLangId(employeeId);
        String showname = "";
        // Entries are trimmed, but a blank or non-numeric entry makes Integer.parseInt throw
        // NumberFormatException out of this method.
        List<Integer> rightTypeList = Arrays.asList(rightType.split(",")).stream().map(s -> Integer.parseInt(s.trim())).collect(Collectors.toList());
        Collections.sort(rightTypeList);
        for (Integer right : rightTypeList) {
            if (right == null || right == 4) {
                continue;
            }
            String typename = LanguageUtil.transLanguageRightType(right, importType, tenantKey, languageId);
            showname += typename + "、";
        }
        if (!"".equals(showname)) {
            // Removes the trailing separator, which is a single char. If every code is 4, showname
            // stays empty and is returned as it is.
            showname = showname.substring(0, showname.length() - 1);
        }
        return showname;

    }


    /**
     * 获取权限字段的显示值
     *
     * @param orgType
     * @param val
     * @return
     */
    public String transName(OrgType orgType, Long val, String tenantKey) {
        //val:为orgId
        return transName(orgType, val, tenantKey, new ArrayList<>(), new HashMap<>());
    }

    /**
     * @param orgType
     * @param code
     * @param tenantKey
     * @param matrixList 如果是字段权限的话可以传一个空的list
     * @return
     */
    public String transName(OrgType orgType, Long code, String tenantKey, List<HrmMatrixListResult> matrixList, Map<Long, String> tableNameMap) {
        // Passes an empty field map, so field-type codes resolve to the empty string.
        return transName(orgType, code, tenantKey, matrixList, tableNameMap, new HashMap<>());
    }

    /**
     * @param orgType
     * @param code
     * @param tenantKey
     * @param matrixList  如果是字段权限的话可以传一个空的list
     * @param tableNameMap
     * @param moduleFieldMap
     * @return
     */
    public String transName(OrgType orgType, Long code, String tenantKey, List<HrmMatrixListResult> matrixList, Map<Long, String> tableNameMap, Map<String, ModuleField> moduleFieldMap) {
        // code:为orgId
        String showName = "";
        // A null code returns the empty string before any cache lookup.
        if (code == null) {
            return showName;
        }
        // Most types read the name from an organisation cache by id. company reads the department
        // cache, post and partTime read the position cache, and external reads the employee cache.
        // A missing cache entry gives the empty string.
        switch (orgType) {
            case employee://0 人员
                HrmEmployeeComInfo hrmEmployeeComInfo = comInfoCache.getCacheById(HrmEmployeeComInfo.class, code);
                showName = Objects.isNull(hrmEmployeeComInfo) ? "" : hrmEmployeeComInfo.getUsername();
                break;
            case department:// 1 部门
                HrmDepartmentComInfo departmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, code);
                showName = Objects.isNull(departmentComInfo) ? "" : departmentComInfo.getName();

                break;
            case company:// 2 总部
                HrmDepartmentComInfo departmentComInfo1 = comInfoCache.getCacheById(HrmDepartmentComInfo.class, code);
                showName = Objects.isNull(departmentComInfo1) ? "" : departmentComInfo1.getName();
                break;
            case role:// 3 角色
                AuthRole role = authorityCacheService.getRoleCache(tenantKey, code);
                showName = role == null ? "" : role.getRoleName();
                break;
            case all:
            case externalAll:
                showName = "";
                break;
            case post:// 4-4级岗位
            case partTime: // 兼岗
                HrmPositionComInfo hrmPositionComInfo = comInfoCache.getCacheById(HrmPositionComInfo.class, code);
                showName = Objects.isNull(hrmPositionComInfo) ? "" : hrmPositionComInfo.getName();
                break;
            case group://用户组
                HrmChannelComInfo hrmChannelComInfo = comInfoCache.getCacheById(HrmChannelComInfo.class, code);
                showName = Objects.isNull(hrmChannelComInfo) ? "" : hrmChannelComInfo.getName();

                break;
            case grade://职级
                HrmGradeComInfo hrmGradeComInfo = comInfoCache.getCacheById(HrmGradeComInfo.class, code);
                showName = Objects.isNull(hrmGradeComInfo) ? "" : hrmGradeComInfo.getName();
                break;
            case external://外部用户
                HrmEmployeeComInfo externalEmployee = comInfoCache.getCacheById(HrmEmployeeComInfo.class, code);
                showName = Objects.isNull(externalEmployee) ? "" : externalEmployee.getUsername();
                break;
            case matrix://矩阵用户名称
                if (!CollectionUtils.isEmpty(matrixList)) {
                    // Matrix names come only from the caller's list; when ids repeat, the first
                    // name wins. An empty list leaves the name empty.
                    Map<Long, String> matrixMap = matrixList.stream().collect(Collectors.toMap(m -> m.getId(), m -> m.getName(), (k1, k2) -> k1));
                    showName = Util.null2String(matrixMap.get(code));
                }
                break;
            case ebuilder_form://自定义表单
                if (tableNameMap != null) {
                    showName = Util.null2String(tableNameMap.get(code));
                }
                break;
            case field_employee:// 人员字段
            case field_department: //部门字段
            case field_company://总部字段
                // A field code may match a system field by id or by name. When it does, that
                // field's name is the key into moduleFieldMap; otherwise the code itself, as a
                // string, is the key.
                SystemFieldEnum fieldByIdOrName = SystemFieldEnum.getFieldByIdOrName(Util.null2String(code));
                String fieldId = Util.null2String(code);
                if (fieldByIdOrName != null) {
                    fieldId = fieldByIdOrName.getFieldName();
                }
                ModuleField moduleField = moduleFieldMap.get(fieldId);
                if (moduleField != null) {
                    showName = Util.null2String(moduleField.getFieldName());
                }
                break;
            default:
                break;
        }
        return showName;
    }

    /**
     * 通用权限编辑权限获取的布局id
     *
     * @param objId
     * @param user
     * @return
     */
    public Set<Long> generalEditRightLayouts(Long objId, SimpleEmployee user) {
        // Collects layout ids from general permissions that grant form edit (type 2, obj) or
        // workflow edit (type 6, workflow). A null answer from the merge service counts as no
        // permissions.
        List<Permission> generalPermissions = Optional.ofNullable(permissionMergeService.getGeneralPermissions(objId, user.getTenantKey(), "2", "obj")).orElse(new ArrayList<>());
        // 工作流通用操作权限 rightType=6 编辑
        List<Permission> wfEditGeneralPermissions = Optional.ofNullable(permissionMergeService.getGeneralPermissions(objId, user.getTenantKey(), "6", "workflow")).orElse(new ArrayList<>());
        if (!CollectionUtils.isEmpty(wfEditGeneralPermissions)) {
            generalPermissions.addAll(wfEditGeneralPermissions);
        }
        // Only permissions without condition SQL or condition data count. The next filter keeps
        // those whose organisation scope the user matches through checkSimpleBaseRight.
        generalPermissions = generalPermissions.stream().filter(p -> {
            return Util.isEmpty(p.getConditionSql()) && Util.isEmpty(p.getConditionData());
        }).collect(Collectors.toList());
        generalPermissions = generalPermissions.stream().filter(p -> {
            SimpleBaseRight simpleBaseRight = new SimpleBaseRight(Util.getIntValue(Util.null2String(p.getCreatorRelated())),
                    p.getOrgType(), p.getOrgId(), user, p.getContainExtra(), 0L, p.getMaxShowlevel(), p.getMinShowlevel(),
                    p.getJobLevel(), p.getJobLevelText(), p.getOrgVirtualType(), p.getOrgTypeName());

            return baseRightUtil.checkSimpleBaseRight(simpleBaseRight);
        }).collect(Collectors.toList());
        if (org.apache.commons.collections4.CollectionUtils.isEmpty(generalPermissions)) {
            return new HashSet<>();
        }
        // When no permission remains, the empty set returned above means no layout is editable
        // through general permissions.
        Set<Long> layoutIds = generalPermissions.stream().map(Permission::getLayoutId).collect(Collectors.toSet());

        return layoutIds;
    }

    /**
     * 获取兼岗组织的名称
     *
     * @param jobLevelText 兼岗组织id
     * @return
     */
    public String getJobLevelTextSpan(String jobLevelText) {
        // Empty input gives the empty string without a cache lookup.
        if (Util.isEmpty(jobLevelText)) {
            return "";
        }
        //极端兼岗数据处理
        HrmDepartmentComInfo hrmDepartmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, Util.getLongValue(jobLevelText));
        if (Objects.nonNull(hrmDepartmentComInfo)) {
            return hrmDepartmentComInfo.getName();
        }
        return "";
    }


    /**
     * orgtype 类型转字符串
     *
     * @param orgType
     */
    public String transOrgType2String(OrgType orgType) {
        String selectedType = "";
        // Types without a case, such as the field types and associateModuleField, map to the empty
        // string. data_update_permission maps to inheritUpdate.
        switch (orgType) {
            case employee:
                selectedType = "user";
                break;
            case department:
                selectedType = "dept";
                break;
            case company:
                selectedType = "company";
                break;
            case role:
                selectedType = "role";
                break;
            case all:
                selectedType = "all";
                break;
            case post:
                selectedType = "post";
                break;
            case group:
                selectedType = "group";
                break;
            case externalAll:
                selectedType = "externalAll";
                break;
            case partTime:
                selectedType = "partTime";
                break;
            case grade:
                selectedType = "grade";
                break;
            case external:
                selectedType = "external";
                break;
            case matrix:
                selectedType = "matrix";
                break;
            case ebuilder_form:
                selectedType = "ebuilder_form";
                break;
            case data_update_permission:
                selectedType = "inheritUpdate";
                break;
            default:
                break;
        }
        return selectedType;
    }

    /**
     * 数据分享类型转换成String
     *
     * @param buttonPermissionType
     * @return
     */
    public String transButtonPermission2String(ButtonPermissionType buttonPermissionType) {
        String selectedType = "";
        // Uses the same selector strings as transOrgType2String: RESOURCE gives user, DEPARTMENT
        // gives dept and CHANNEL gives group. Types without a case give the empty string.
        switch (buttonPermissionType) {
            case RESOURCE:
                selectedType = "user";
                break;
            case DEPARTMENT:
                selectedType = "dept";
                break;
            case CHANNEL:
                selectedType = "group";
                break;
            case ALL:
                selectedType = "all";
                break;
            case POST:
                selectedType = "post";
                break;
            case PARTTIME:
                selectedType = "partTime";
                break;
            case GRADE:
                selectedType = "grade";
                break;
            case Role:
                selectedType = "role";
                break;
            case EXTERNAL:
                selectedType = "external";
                break;
            case EXTERNALALL:
                selectedType = "externalAll";
                break;
            case INHERITUPDATE:
                selectedType = "inheritUpdate";
                break;
            case MATRIX:
                selectedType = "matrix";
                break;
            case EBUILDER_FORM:
                selectedType = "ebuilder_form";
                break;
            default:
                break;
        }
        return selectedType;
    }

    public ButtonPermissionType transString2ButtonPermissionType(String selectedType) {
        String bpTypeCode = "";
        // Reverses transButtonPermission2String by turning the selector string into the code
        // passed to getButtonPermissionType. Unknown strings pass the empty code. A null
        // selectedType throws NullPointerException from the string switch.
        switch (selectedType) {
            case "user":
                bpTypeCode = "resource";
                break;
            case "dept":
                bpTypeCode = "department";
                break;
            case "group":
                bpTypeCode = "channel";
                break;
            case "all":
                bpTypeCode = "all";
                break;
            case "post":
                bpTypeCode = "post";
                break;
            case "partTime":
                bpTypeCode = "partTime";
                break;
            case "grade":
                bpTypeCode = "grade";
                break;
            case "role":
                bpTypeCode = "role";
                break;
            case "external":
                bpTypeCode = "external";
                break;
            case "externalAll":
                bpTypeCode = "externalAll";
                break;
            case "inheritUpdate":
                bpTypeCode = "inheritUpdate";
                break;
            case "matrix":
                bpTypeCode = "matrix";
                break;
            case "ebuilder_form":
                bpTypeCode = "ebuilder_form";
                break;
            default:
                break;
        }
        ButtonPermissionType buttonPermissionType = ButtonPermissionType.getButtonPermissionType(bpTypeCode);
        return buttonPermissionType;
    }

    /**
     * 字符串转换 orgtype 类型
     *
     * @param selectedType
     */
    public OrgType transString2OrgType(String selectedType) {
        // Unknown and null strings both fall back to OrgType.all. associateModuleField is accepted
        // here even though transOrgType2String has no case that produces it.
        if ("all".equals(selectedType)) {
            return OrgType.all;
        } else if ("group".equals(selectedType)) {
            return OrgType.group;
        } else if ("dept".equals(selectedType)) {
            return OrgType.department;
        } else if ("company".equals(selectedType)) {
            return OrgType.company;
        } else if ("user".equals(selectedType)) {
            return OrgType.employee;
        } else if ("post".equals(selectedType)) {
            return OrgType.post;
        } else if ("partTime".equals(selectedType)) {
            return OrgType.partTime;
        } else if ("grade".equals(selectedType)) {
            return OrgType.grade;
        } else if ("role".equals(selectedType)) {
            return OrgType.role;
        } else if ("external".equals(selectedType)) {
            return OrgType.external;
        } else if ("externalAll".equals(selectedType)) {
            return OrgType.externalAll;
        } else if ("inheritUpdate".equals(selectedType)) {
            return OrgType.data_update_permission;
        } else if ("associateModuleField".equals(selectedType)) {
            return OrgType.associateModuleField;
        } else if ("matrix".equals(selectedType)) {
            return OrgType.matrix;
        } else if ("ebuilder_form".equals(selectedType)) {
            return OrgType.ebuilder_form;
        }

        return OrgType.all;
    }


    public void resetAllPermissionByAppId(Long appId, Long employeeId, String tenantKey) {
        // Rebuilds permissions for the app's forms found with thirdPartyFlag 0, in two batches.
        // Forms without EB-field rights go first; forms with them are submitted only after doAll
        // returns for the first batch.
        TPSearchDto tpSearchDto = new TPSearchDto();
        tpSearchDto.setThirdPartyFlag(0);
        List<Obj> ebdfObjs = objDao.getObjsByAppId(appId, tenantKey, tpSearchDto);
        if (ebdfObjs != null && ebdfObjs.size() > 0) {
            //查出配置了关联eb权限的表单
            List<Long> objsWithFieldEbuilder = permissionDao.getObjIdsWithFieldEbuilderRightsByObjids(ebdfObjs.stream().map(e -> e.getId()).collect(Collectors.toList()), tenantKey);
            CompletableFutureUtil<Void> completableFutureUtil = new CompletableFutureUtil<>("installerResetPermission");
            //先执行未设置关联eb权限的重构
            for (Obj obj : ebdfObjs) {
                // A null answer from the DAO puts every form into the first batch and leaves the
                // second batch empty.
                if (objsWithFieldEbuilder != null && objsWithFieldEbuilder.contains(obj.getId())) {
                    continue;
                }
                completableFutureUtil.addRunnableFuture(() -> {
                    resetAllPermissionByObj(obj, employeeId, tenantKey);
                });
            }
            completableFutureUtil.doAll();
            log.info("======未设置过关联eb权限的先执行重构=====完成");
            //再执行设置了关联权限的重构
            CompletableFutureUtil<Void> completableFutureUtil1 = new CompletableFutureUtil<>("installerResetPermission1");
            for (Obj obj : ebdfObjs) {
                if (objsWithFieldEbuilder != null && objsWithFieldEbuilder.contains(obj.getId())) {
                    completableFutureUtil1.addRunnableFuture(() -> {
                        resetAllPermissionByObj(obj, employeeId, tenantKey);
                    });
                }
            }
            completableFutureUtil1.doAll();
        }
    }

    public void resetAllPermissionByObj(Obj obj, Long employeeId, String tenantKey) {
        // Each reset gets a fresh reset key and a minimal user that carries only an id and a
        // tenant. The form id is the rebuild flag.
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);
        String resetKey = Util.getUUID();
        // Physical-table forms use the physical reset together with their field-name map. Forms
        // with an empty table type use the standard reset. Any other table type is not reset.
        if ("physical".equals(obj.getTableType())) {
            PhysicalTableResetAllPermissionThread resetAllPermissionThread = new PhysicalTableResetAllPermissionThread();
            resetAllPermissionThread.setObjId(obj.getId());
            resetAllPermissionThread.setUser(user);
            resetAllPermissionThread.setRebulidFlag(Util.null2String(obj.getId()));
            resetAllPermissionThread.setResetKey(resetKey);
            resetAllPermissionThread.setBaseCache(baseCache);
            resetAllPermissionThread.setTableName(obj.getTableName());
            resetAllPermissionThread.setPhysicalTableFieldsDbNameMap(physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user));
            // For apps in the publish-runtime list, the same context goes to the RPC service
            // instead of running the local reset.
            if (publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds().contains(Util.null2String(obj.getAppId()))) {
                PermissionContext permissionContext = new PermissionContext(resetAllPermissionThread.getObjId(), resetAllPermissionThread.getUser(), resetAllPermissionThread.getRebulidFlag(), resetAllPermissionThread.getResetKey(), resetAllPermissionThread.getUseLog(), true, resetAllPermissionThread.getTableName(), resetAllPermissionThread.getPhysicalTableFieldsDbNameMap());
                ebDataPermissionDubboRPCService.resetPermissionWithOutThread(obj.getAppId(), permissionContext, false, null);
            } else {
                resetAllPermissionThread.resetPermissionWithOutThread(false, null);
            }
        } else if (Util.isEmpty(obj.getTableType())) {
            ResetAllPermissionThread resetAllPermissionThread = new ResetAllPermissionThread();
            resetAllPermissionThread.setObjId(obj.getId());
            resetAllPermissionThread.setUser(user);
            resetAllPermissionThread.setRebulidFlag(Util.null2String(obj.getId()));
            resetAllPermissionThread.setResetKey(resetKey);
            resetAllPermissionThread.setBaseCache(baseCache);
            if (publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds().contains(Util.null2String(obj.getAppId()))) {
                PermissionContext permissionContext = new PermissionContext(resetAllPermissionThread.getObjId(), resetAllPermissionThread.getUser(), resetAllPermissionThread.getRebulidFlag(), resetAllPermissionThread.getResetKey(), resetAllPermissionThread.getUseLog(), false, null, new HashMap<>());
                ebDataPermissionDubboRPCService.resetPermissionWithOutThread(obj.getAppId(), permissionContext, false, null);
            } else {
                resetAllPermissionThread.resetPermissionWithOutThread(false, null);
            }
        }
    }

    public List<HrmMatrixListResult> getMatrixList(List<Long> matrixIds, SimpleEmployee user) {
        try {
            HrmMatrixListParam param = new HrmMatrixListParam();
            param.setIdList(matrixIds);
            // A null remote answer or any exception yields an empty list, and matrix names then
            // resolve to empty strings in transName.
            List<HrmMatrixListResult> matrixList = Optional.ofNullable(hrmMatrixRemoteService.getMatrixList(user.getTenantKey(), param)).orElse(Collections.emptyList());
            return matrixList;
        } catch (Exception e) {
            log.error("matrix info error:{}", e);
        }
        return Collections.emptyList();

    }

    /**
     * 获取表单对应的权限表名称（自定义表单名称）
     *
     * @param objIds
     * @param user
     * @return
     */
    public Map<Long, String> getEbuilderFormPermissionTableName(List<Long> objIds, SimpleEmployee user) {
        // A null or empty id list returns an empty map without a query.
        if (CollectionUtils.isEmpty(objIds)) {
            return new HashMap<>();
        }
        QueryWrapper<ObjPO> queryWrapper = new QueryWrapper();

        // Selects the id, name and table name of the tenant's non-deleted forms among objIds.
        queryWrapper.lambda().select(
                        BaseEntity::getId,
                        ObjPO::getObjName,
                        ObjPO::getTableName)
                .eq(BaseEntity::getDeleteType, 0)
                .eq(BaseEntity::getTenantKey, user.getTenantKey())
                .in(Util.isNotEmpty(objIds), BaseEntity::getId, objIds)
                .orderByDesc(BaseEntity::getId).orderByAsc(ObjPO::getShowOrder);

        List<Obj> objs = ObjPO.convert(objDao.selectList(queryWrapper), Obj.class);
        if (CollectionUtils.isEmpty(objs)) {
            return new HashMap<>();
        }
        // Maps each form id to its form name (objName).
        return objs.stream().collect(Collectors.toMap(BaseEntity::getId, Obj::getObjName));

    }

    /**
     * 是否字段权限（非矩阵字段权限）
     *
     * @param permission
     * @return
     */
    public static boolean fieldPermission(Permission permission) {
        // True only for the seven field-based organisation types listed; every other type, matrix
        // included, gives false.
        OrgType orgType = permission.getOrgType();
        if (orgType == OrgType.field_employee || orgType == OrgType.field_department || orgType == OrgType.field_company
                || orgType == OrgType.field_employee_condition || orgType == OrgType.field_employee_share_condition||
                orgType == OrgType.field_employee_organization||orgType == OrgType.field_ebuilder) {
            return true;
        }
        return false;
    }

    /**
     * 是否矩阵或者自定义表单的权限
     *
     * @param permission
     * @return
     */
    public static boolean matrixAndEbuilderFormPermission(Permission permission) {
        // True only for the matrix and ebuilder_form organisation types.
        OrgType orgType = permission.getOrgType();
        CodeType codeType = permission.getCodeType();
        if (orgType == OrgType.matrix || orgType == OrgType.ebuilder_form) {
            return true;
        }
        return false;
    }
}
