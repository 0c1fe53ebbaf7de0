/*
 * Maintains per-record data-permission rows for form objects and checks access against them.
 * checkPermissionTable resolves an object's permission key and creates its ebdf_data_ph_<key>
 * table when needed. The create methods load the object's permission configurations, turn plain
 * ones directly into PermissionShareBean rows through getPermissionShareBeans, and evaluate
 * condition and ebuilder-field ones in parallel futures. batchAddPermissions writes the rows; with
 * clearing on, needDeleteId stages ids of pre-existing rows in the cache first, pageDeteleById
 * deletes them after the insert, and dealWithTargetType runs last. hasPermissions reads rows back
 * and falls through to dynamic, datasource and extended permissions.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.specific;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.common.base.inherit.InheritThreadLocalContainer;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.entity.employee.HrmEmployeeVirtual;
import com.zalmevel.common.hrm.service.HrmCommonEmployeePlusService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.common.mybatis.database.mapper.DatabaseMapper;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.common.mybatis.permission.service.PermissionShareService;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.EbBaseDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.PermissionDao;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.entity.permission.EbuilderFieldPermissionResetParam;
import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceDto;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionDataPhysicalDeleteService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.dynamic.DynamicPermissionBuilder;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionForDatasourceRelatedService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissionExtendService;
import com.zalmevel.ebuilder.form.base.thread.permission.CreatePermissionTableThread;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.IVformConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderPermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderVirtualDimensionsUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.ConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.entity.permission.PermissionExtendResult;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyDataEnum;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.FilePermissionType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.permission.SimplePermission;
import com.zalmevel.ebuilder.form.common.entity.share.ShareData;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.TenantContext;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Holds no per-request fields. The permission key of each object is cached for ten days in the
 * EBUILDER_FORM region of baseCache. Ids staged for deletion live in ebCache under a random
 * per-call key, so concurrent calls on the same object do not overwrite each other's staged pages.
 */
@Service("permissSpecificService")
public class PermissSpecificServiceImpl implements PermissSpecificService {

	/**
	 * Name of the shared logical data table. A tableName equal to it makes field names resolve to
	 * field_<number> and makes condition SQL use unqualified or ebdf_data-prefixed columns. Any
	 * other name is handled as a physical table aliased form_table_data. getPermissionShareBean
	 * stores this name on every row it builds.
	 */
	public static final String yunDataTableName = "ebdf_data";

	@Autowired
	private ObjDao objDao;

	@Autowired
	private EbBaseDao ebBaseDao;
	@Autowired
	private PermissionMergeService permissionMergeService;
	@Autowired
	private PermissionExtendService permissionExtendService;

	@Autowired
	private PermissionUtils permissionUtils;

	@Autowired
	private DatabaseMapper databaseMapper;

	@Autowired
	private PermissionShareService permissionShareService;
	@Autowired
	private FieldDao fieldDao;

	@Lazy
	@Autowired
	private HrmCommonEmployeeService hrmCommonEmployeeService;

	@Autowired
	private CreatePermissionTableThread createPermissionTableThread;

	@Autowired
	private HrmCommonUtil hrmCommonUtil;
	@Autowired
	private ComInfoCache comInfoCache;

	@Autowired
	private HrmCommonEmployeePlusService hrmCommonEmployeePlusService;

	@Autowired
	private EbuilderDBUtil ebuilderDBUtil;

	@Autowired
	private PhysicalTableUtil physicalTableUtil;

	@Autowired
	private EbuilderPermissionUtils ebuilderPermissionUtils;

	@Autowired
	private PhysicalTableConditionUtil physicalTableConditionUtil;

	@Autowired
	private ConditionUtil conditionUtil;

	@Autowired
	private DataService dataService;

	@Autowired
	private FormUtil formUtil;

	@Autowired
	private EbuilderVirtualDimensionsUtils ebuilderVirtualDimensionsUtils;

	@Autowired
	private DynamicPermissionBuilder dynamicPermissionBuilder;

	@Autowired
	@Qualifier("ebuilderform_EbCommonVformConditionUtil")
	private IVformConditionUtil vformConditionUtil;

	@Autowired
	private VformUtil vformUtil;

	/**
	 * Used only by checkPermissionTable: it holds the object-to-permission-key cache, and it
	 * evicts the object and form entries after a new permission id is written.
	 */
	@Autowired
	private EbCache baseCache;

	@Autowired
	private PermissionForDatasourceRelatedService permissionForDatasourceRelatedService;

	@Autowired
	private EbFormRuntimeRPCService ebFormRuntimeService;

	@Autowired
	private BaseRightUtil baseRightUtil;

	@Autowired
	private DataUtil dataUtil;

	@Autowired
	private PermissionDao permissionDao;

	@Autowired
	private FieldPublicDao fieldPublicDao;

	@Autowired
	private DataSqlUtil dataSqlUtil;

	@Autowired
	private DataDao dataDao;

	@Autowired
	private EbuilderConfiguration ebuilderConfiguration;
	
	@Autowired
	private EbRuntimeHelper ebRuntimeHelper;

	@Autowired
	private EbuilderFlowForFormRPCService ebuilderFlowForFormRPCService;

	@Autowired
	private PermissionDataPhysicalDeleteService permissionDataPhysicalDeleteService;

	/**
	 * Builds the rows for field_ebuilder permissions; getPermissionShareBeans hands those cases
	 * over to it entirely.
	 */
	@Autowired
	private GetEbuilderFieldPermissionBeans getEbuilderFieldPermissionBeans;

	private static final Logger log = LoggerFactory.getLogger(PermissSpecificServiceImpl.class);

	/**
	 * Used to stage the ids of rows to delete (needDeleteId, pageDeteleById) and to drop that
	 * staging key when a create call fails.
	 */
	@Autowired
	private EbCache ebCache;

	/**
	 * flag is never reassigned, so the result is always true whatever the table-creation bean
	 * does.
	 */
	@Override
	public boolean createPermissionTable(@ElogPrimaryKey String tableName, String permissionShare) {
		// 创建权限分表
		boolean flag = true;
		createPermissionTableThread.createPermissionTable(tableName, permissionShare);
		return flag;
	}

	/**
	 * Any exception from the share service is logged and reported as false, so a caller sees false
	 * both for a refused insert and for an error.
	 */
	@Override
	public boolean addPermissionShare(@ElogPrimaryKey("permissionId") PermissionShareBean permissionShareBean) {
		// 添加权限信息
		boolean flag = false;
		try {
			flag = permissionShareService.add(permissionShareBean);
		} catch (Exception e) {
			log.error("error", e);
		}
		return flag;
	}
	
	/**
	 * Convenience overload that always includes the extended-permission fallback.
	 */
	@Override
	public boolean hasPermissions(String permissionId, long sourceId, String tableName, String permissionType,SimpleEmployee user,Obj obj) {
		return hasPermissions(permissionId, sourceId, tableName, permissionType, user, obj,true);
	}

	/**
	 * Checks in order: share rows in the permission table, then (only when obj is given) dynamic
	 * permissions, datasource-related form permissions and finally, if checkExtendPermission is
	 * set, the extended permission result. The first grant wins. user must not be null, since
	 * isExtra is read before anything else.
	 */
	@Override
	public boolean hasPermissions(String permissionId, long sourceId, String tableName, String permissionType,
			SimpleEmployee user,Obj obj, boolean checkExtendPermission) {
		Long permissionObjId = 0L;
		boolean hasPermission = false;
        // permissionObjId stays 0 when obj is null. That selects the plain share-row lookup. The
        // dynamic, datasource and extended fallbacks call obj.getId(), so they are skipped when obj is null.
        if (Objects.nonNull(obj)) {
            permissionObjId = obj.getId();
        }
		// External users are matched by their user id and return straight from the share table, so
		// none of the dynamic, datasource or extended fallbacks apply to them.
		if (user.isExtra()) {
			return permissionShareService.extraHasPermissionForMode(permissionId, sourceId, tableName,
					DataSqlUtil.getCheckPermissionTypes(permissionType), "in", null, null,user.getId(),permissionObjId,getEbPermissionExtendSql(permissionObjId));
		}
		String tenantKey = null;
		Long targetId = null;
		// Without a tenant key on the user, both targetId and tenantKey are passed as null to the
		// share service.
		if (Util.isNotEmpty(user.getTenantKey())) {
			tenantKey = user.getTenantKey();
			targetId = user.getEmployeeId();
		}
		log.info("UserUtils:{}", UserUtils.getCurrentTenantKey());
		log.info("TenantContext.getCurrentTenantKey:{}", TenantContext.getCurrentTenantKey());
		log.info("TenantRpcContext.getTenantKey：{}", TenantRpcContext.getTenantKey());
		log.info("InheritThreadLocalContainer:{}", InheritThreadLocalContainer.get());
        // With an object id, getEbPermissionExtendSql narrows the lookup to rows whose
        // permission_config_id belongs to this object's configurations (plus the constant 10000).
        // The elapsed milliseconds are logged.
        if(permissionObjId>0){
			Instant start = Instant.now();
			hasPermission= permissionShareService.hasPermissionForMode(permissionId, sourceId, tableName,
					DataSqlUtil.getCheckPermissionTypes(permissionType), "in", targetId, tenantKey, permissionObjId,getEbPermissionExtendSql(permissionObjId));
			Instant end = Instant.now();
			log.info("权限耗时："+  Duration.between(start, end).toMillis());
		}else{
			hasPermission= permissionShareService.hasPermission(permissionId, sourceId, tableName,
					DataSqlUtil.getCheckPermissionTypes(permissionType), "in", targetId, tenantKey);
		}
		if (hasPermission || Objects.isNull(obj)) {
			return hasPermission;
		}

		// The type is resolved once here and reused by every fallback and by the switch below.
		DataPermissionTypeEnum dataPermissionTypeEnum = DataPermissionTypeEnum.find(permissionType);
		if (!hasPermission) {
			// Only reached with a non-null obj and no matching row. Dynamic permissions are
			// checked for this record with no file right and no table name.
			hasPermission = dynamicPermissionBuilder.checkDynamicPermission(obj.getId(), sourceId, dataPermissionTypeEnum, null,user, null);
		}
		// Next come permissions granted through datasources related to the form, checked with the
		// same object, record, user and type.
		if (!hasPermission) {
			PermissionForDatasourceDto permissionForDatasourceDto = new PermissionForDatasourceDto(obj.getId(),sourceId, null,user, dataPermissionTypeEnum, null);
			hasPermission = permissionForDatasourceRelatedService.checkEbFormPermission(permissionForDatasourceDto);
		}
		// Maps the requested type onto the matching flag of the extended result. Archived read,
		// update and delete share the flags of their live counterparts, and any other type keeps
		// the false result.
		if (!hasPermission && checkExtendPermission) {
			PermissionExtendResult permissionExtend = permissionExtendService
					.getPermissionExtend(StringUtils.toString(sourceId), obj, user);
			switch (dataPermissionTypeEnum) {
			case data_create:
				hasPermission = permissionExtend.getDataCreate();
				break;
			case data_read:
			case data_archived_read:
				hasPermission = permissionExtend.getDataRead();
				break;
			case data_update:
			case data_archived_update:
				hasPermission = permissionExtend.getDataEdit();
				break;
			case data_delete:
			case data_archived_delete:
				hasPermission = permissionExtend.getDataDelete();
				break;
			default:
			}
		}
		return hasPermission;
	}

	/**
	 * Returns the matching share rows rather than a boolean, never null: each service result is
	 * wrapped so a null becomes an empty list. Unlike hasPermissions there are no dynamic or
	 * extended fallbacks. A null obj falls to the last branch, which passes no user to the share
	 * service.
	 */
	@Override
	public List<PermissionShareBean> hasPermissionList(String permissionId, long sourceId, String tableName,
			String permissionType, SimpleEmployee user, Obj obj) {
		Long permissionObjId = 0L;
		if (Objects.nonNull(obj)) {
			permissionObjId = obj.getId();
		}
		if (user.isExtra()) {
			return Optional.ofNullable(permissionShareService.extraHasPermissionForMode(permissionId, sourceId, -1L, tableName,
					DataSqlUtil.getCheckPermissionTypes(permissionType), "in", (Long) null, (String) null, user.getId(), permissionObjId,
					getEbPermissionExtendSql(permissionObjId)))
					.orElse(new ArrayList<>());
		}
		if (permissionObjId>0) {
			// The target employee is set on TenantRpcContext, while the query itself receives null
			// for target id and tenant key.
			TenantRpcContext.setTargetEmployeeId(StringUtils.toString(user.getEmployeeId()));
			return Optional.ofNullable(permissionShareService.hasPermissionsForMode(permissionId, sourceId, -1L,
					tableName, DataSqlUtil.getCheckPermissionTypes(permissionType), "in", null,null,permissionObjId,getEbPermissionExtendSql(permissionObjId)))
					.orElse(new ArrayList<>());
		}
		return Optional
				.ofNullable(permissionShareService.hasPermissions(permissionId, sourceId, tableName,
						DataSqlUtil.getCheckPermissionTypes(permissionType), "in"))
				.orElse(new ArrayList<>());
	}

	/**
	 * Loads the object and builds a user that carries the tenant key and the object's creator as
	 * id. It then runs the Obj overload in a CompletableFutureUtil future whose task first fills
	 * tenant info on that user. The first result is returned, or an empty string when the future
	 * produced none.
	 */
	@Override
	public String checkPermissionTable(Long objId, String tenantKey) {
		Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
		CompletableFutureUtil<String> completableFutureUtil = new CompletableFutureUtil<>("checkPermissionTable");
		SimpleEmployee user = new SimpleEmployee();
		user.setTenantKey(tenantKey);
		user.setId(obj.getCreator());
		completableFutureUtil.addSupplyFuture(() -> {
			UserUtils.buildTenantInfo(user);
			return checkPermissionTable(obj, user);
		});
		// doAll waits for the future, so the key is available when this method returns.
		completableFutureUtil.doAll();
		List<String> permissionKeys = completableFutureUtil.get();
		return CollectionUtils.isNotEmpty(permissionKeys) ? permissionKeys.get(0) : "";
	}

	/**
	 * Returns the permission key, although callers store it in variables named permissionId. A
	 * null obj yields an empty string and caches nothing.
	 */
	@Override
	public String checkPermissionTable(Obj obj, SimpleEmployee user) {
		// 初始化权限信息
		String permissionId = "";
		String permissionKey = "";
		UserUtils.buildTenantInfo(user);
		if (obj != null) {
			String cacheKey = "checkPermissionTable_" + obj.getId();
			// A cached value short-circuits everything below, including the check that the
			// permission table exists.
			if (baseCache.containsKey("EBUILDER_FORM", cacheKey)) {
				return Util.null2String((Object) baseCache.get("EBUILDER_FORM", cacheKey));
			}

			permissionId = obj.getPermissionId();
			if (!StringUtils.isEmpty(permissionId)) {
				permissionKey = permissionUtils.getPermissionKey(permissionId);
			}
			// Runs when the object has no permission id, or its id no longer resolves to a key. A
			// fresh id is taken for the tenant and written to the object, and the object and form
			// cache entries are evicted so cached reads do not keep the old id. The table is then
			// created for the new key.
			if (StringUtils.isEmpty(permissionId) || StringUtils.isEmpty(permissionKey)) {
				try {
					permissionId = permissionUtils.getPermissionId(user.getTenantKey());
				} catch (Exception e) {
					log.error("==getPermissionId:error===", e);
				}
				objDao.updatePermissionId(permissionId, obj.getId());
				baseCache.del(CacheKeyPrefixEnum.objDao.getKey(obj.getId()));
				baseCache.del(CacheKeyPrefixEnum.formDao.getKey(obj.getFormId()));
				permissionKey = permissionUtils.getPermissionKey(permissionId);
				// 创建权限分表
				createPermissionTable("ebdf_data", permissionKey);
			} else {
				// With an existing key, the table is only created if it is missing. Example: key
				// abc gives the table name ebdf_data_ph_abc.
				String tableShareName = "ebdf_data_ph_" + permissionKey;
				if (!permissionTableExists(tableShareName)) {
					createPermissionTableThread.createPermissionTableNotExists("ebdf_data", permissionKey);
				}
			}

			// The TTL is 10 * 24 * 3600 = 864000 seconds, which is ten days.
			baseCache.set("EBUILDER_FORM", cacheKey, permissionKey, 10 * 24 * 3600);
		}
		return permissionKey;

	}

	/**
	 * databaseMapper.exists returns a count; any non-zero value counts as existing.
	 */
	public boolean permissionTableExists(String tableShareName) {
		// 检查权限分表是否存在
		return (databaseMapper.exists(tableShareName) != 0) ? true : false;
	}

	@Override
    @Deprecated
	public void dealWithTargetType(String permissionId, String tenantKey) {
		
    }

	/**
	 * Callers pass the key from checkPermissionTable as permissionId, so the table name built here
	 * matches the one created there. The user comes from the current context, not from tenantKey.
	 * Failures are only logged, so they never abort the surrounding create or delete.
	 */
	@Override
	public void dealWithTargetType(String permissionId, String tenantKey, List<Integer> addTargetTypes) {
		if (!Util.isEmpty(permissionId)) {
			try {
				SimpleEmployee user = UserUtils.getCurrentEmp();
				permissionUtils.dealWithTargetType(permissionId, "ebdf_data_ph_" + permissionId, addTargetTypes, user);
			} catch (Exception e) {
				log.error("==dealWithTargetType fail==", e);
			}
		}
	}

	@Override
	public void batchCreateDataPermissions(String tenantKey, Long objId, List<Map<String, Object>> datas,
			boolean clearPermission) {
		batchCreateDataPermissions(tenantKey, objId, datas, clearPermission, yunDataTableName, new HashMap<>());
	}

	/**
	 * Flattens each row map into a String map keyed by its id value, keeping the input order in
	 * dataIds. It then delegates to the map-based overload.
	 */
	@Override
	public void batchCreateDataPermissions(String tenantKey, Long objId, List<Map<String, Object>> datas,
			boolean clearPermission, String tableName, Map<String, String> physicalTableFieldsDbNameMap) {
		Map<Long, Map<String, String>> fieldValuesMaps = new HashMap<>();
		List<Long> dataIds = new ArrayList<>();
		for (Map<String, Object> data : datas) {
			Long id = Util.getLongValue(data.get("id"));
			Map<String, String> tempData = new HashMap<String, String>();
			data.forEach((key, value) -> tempData.put(key, Util.null2String(value)));
			fieldValuesMaps.put(id, tempData);
			dataIds.add(id);
		}
		batchCreateDataPermissions(tenantKey, objId, fieldValuesMaps, dataIds, clearPermission, tableName,
				physicalTableFieldsDbNameMap);
	}

	/**
	 * The batch size is the configured async size when the list is at least that large, and 1000
	 * otherwise. Example: size 500 and 1200 beans give batches of 500, 500 and 200; 800 beans with
	 * size 1000 form one batch. Batches run one after another, and within each batch 100-row
	 * chunks are inserted in parallel. The method always returns true, even for an empty list.
	 */
	@Override
	public boolean batchAddPermissions(List<PermissionShareBean> permissionShareBeans) {
		if (CollectionUtils.isEmpty(permissionShareBeans)) { return true; }
		Integer asyncDataSize = ebuilderConfiguration.getListConfig().getCsvImportPermissionAsyncDataSize();
		int batchSize = permissionShareBeans.size() >= asyncDataSize ? asyncDataSize : 1000;
		List<List<PermissionShareBean>> partition = Lists.partition(permissionShareBeans, batchSize);
		partition.forEach(tempShareBeans -> {
			// A contiguous id range replaces the ids that getPermissionShareBean set. If the
			// generator returns fewer ids than there are beans, the remaining beans keep their
			// earlier ids. Lists.partition returns views, so the caller's beans are updated in
			// place.
			long[] longs = IdGenerator.generateRangeId(tempShareBeans.size());
			for (int i = 0; i < tempShareBeans.size(); i++) {
				if (longs.length > i) {
					tempShareBeans.get(i).setId(longs[i]);
				}
			}
			List<List<PermissionShareBean>> subPartList = Lists.partition(tempShareBeans, 100);
			// The pool is looked up by name for each batch, and every 100-row chunk of the batch
			// becomes one runnable on it. doAll waits for all of them before the next batch
			// starts.
			Executor executor = EbuilderFormThreadPoolConfig.getThreadPool("batchAddPermissions", 30, 200, 300);
			CompletableFutureUtil<Void> subPermissionFuture = new CompletableFutureUtil<>(executor);
			subPartList.forEach(list -> {
				subPermissionFuture.addRunnableFuture(() -> permissionShareService.add(list));
			});
			subPermissionFuture.doAll();
		});
		return true;
	}

	@Override
	public void batchCreateDataPermissions(String tenantKey, Long objId, Map<Long, Map<String, String>> fieldValuesMaps,
			List<Long> dataIds, boolean clearPermission) {
		batchCreateDataPermissions(tenantKey, objId, fieldValuesMaps, dataIds, clearPermission, yunDataTableName,
				new HashMap<>());
	}

	/**
	 * The random cacheKey keeps the staged delete pages of this call apart from those of any other
	 * call. The whole body is guarded: a failure is logged and the staging key is dropped.
	 */
	@Override
	public void batchCreateDataPermissions(String tenantKey, Long objId, Map<Long, Map<String, String>> fieldValuesMaps,
			List<Long> dataIds, boolean clearPermission, String tableName,
			Map<String, String> physicalTableFieldsDbNameMap) {
		// 初始化权限信息
		String cacheKey = "batchCreateDataPermissions_needDeleteId_" + UUID.randomUUID();
		try {
			String permissionId = checkPermissionTable(objId, tenantKey);
			SimpleEmployee user = new SimpleEmployee();
			user.setTenantKey(tenantKey);
			List<PermissionShareBean> permissionShareBeans = new ArrayList<>();
			// An empty key means the object could not be resolved; then nothing is written,
			// nothing is deleted and dealWithTargetType is not called.
			if (!StringUtils.isEmpty(permissionId)) {
				// 获取对象的所有权限
				List<Permission> flowDataPermissions = permissionMergeService.getDataPermissions(tenantKey, objId,
						true);
				// The first list (true) serves records in a flow state; this one (false) serves
				// all other records.
				List<Permission> dataPermissions = permissionMergeService.getDataPermissions(tenantKey, objId, false);
				List<Permission> monitorPermissions = permissionMergeService.getObjMonitorPermissions(objId, null,
						tenantKey);
				// 处理条件权限
				monitorPermissions = monitorPermissions.stream()
						.filter(p -> Util.isNotEmpty(p.getConditionData())).collect(Collectors.toList());
				// Monitor permissions are kept only when they carry condition data. They are added
				// to both the flow and the non-flow lists, so they apply to every record.
				if (!CollectionUtils.isEmpty(monitorPermissions)) {
					flowDataPermissions.addAll(monitorPermissions);
					dataPermissions.addAll(monitorPermissions);
				}

				// 不处理数据管理员中的人员权限
				dataPermissions = filterDataAdminPermission(dataPermissions);
				// Data-admin permissions without a condition are removed from both lists; those
				// with a condition stay and are evaluated per record.
				flowDataPermissions = filterDataAdminPermission(flowDataPermissions);

				List<Map<String, Object>> permissionFields = Optional
						.ofNullable(permissionMergeService.getPermissionField(objId, tenantKey))
						.orElse(new ArrayList<>());
				List<Map<String, Object>> permissionDetailFields = Optional
						.ofNullable(permissionMergeService.getPermissionDetailField(objId, tenantKey))
						.orElse(new ArrayList<>());

				// Field ids from both the main and the detail permission field configs are loaded
				// in one query. The list goes to every resolver below, so field names need no
				// per-permission lookup.
				List<Long> permissionFieldIds = new ArrayList<>();
				if (CollectionUtils.isNotEmpty(permissionFields)) {
					permissionFieldIds.addAll(permissionFields.stream()
							.map(pf -> Util.getLongValue(pf.get("fieldId")))
							.collect(Collectors.toList()));
				}
				if (CollectionUtils.isNotEmpty(permissionDetailFields)) {
					permissionFieldIds.addAll(permissionDetailFields.stream()
							.map(pf -> Util.getLongValue(pf.get("fieldId"))).collect(Collectors.toList()));
				}
				List<Field> permissionFieldInfos = new ArrayList<>(permissionFieldIds.size());
				if (CollectionUtils.isNotEmpty(permissionFieldIds)) {
					permissionFieldInfos = fieldPublicDao.getFieldInfoByIds(objId, permissionFieldIds, user);
				}
				List<Permission> conditionAndEbuilderFieldPermissions = new ArrayList<>();
				List<String> backFields = ebuilderPermissionUtils.getBackFields(objId, tenantKey,
						physicalTableFieldsDbNameMap, permissionFields, permissionDetailFields);

				int pageCount = 0;
				// Ids of the rows that exist now are staged before any insert, so the later delete
				// touches only old rows and never the ones this call adds.
				if (clearPermission) {
					pageCount = needDeleteId(dataIds, null, permissionId, tenantKey, cacheKey);
				}

				// 解析权限
				noCondRightAnalyze(fieldValuesMaps, dataIds, tableName, physicalTableFieldsDbNameMap,
						flowDataPermissions, dataPermissions, conditionAndEbuilderFieldPermissions, backFields, user,
						permissionFieldInfos, permissionShareBeans, permissionId);

				// 处理存在条件与字段授权的权限
				CompletableFutureUtil<List<PermissionShareBean>> completableFutureUtil = new CompletableFutureUtil<>(
						"conditionAndEbuilderFieldPermissions");
				// Loaded once and shared by all futures. Each future handles one condition or
				// ebuilder-field permission across all records.
				Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());

				for (Permission conditionPermission : conditionAndEbuilderFieldPermissions) {
					// Effectively final copy, so the list can be captured by the lambda.
					List<Field> finalPermissionFieldInfos = permissionFieldInfos;
					completableFutureUtil.addSupplyFuture(
							() -> getConditionAndEbuilderFieldPermissions(obj, fieldValuesMaps, dataIds, tableName,
									physicalTableFieldsDbNameMap, conditionPermission, user,
									finalPermissionFieldInfos, backFields, permissionId));
				}
				// doAll blocks until every condition future is done, so all rows are gathered
				// before the single insert.
				completableFutureUtil.doAll();

				for (List<PermissionShareBean> shareBeans : completableFutureUtil.get()) {
					if (CollectionUtils.isNotEmpty(shareBeans)) {
						permissionShareBeans.addAll(shareBeans);
					}
				}

				// 一次性批量插入
				List<Integer> addTargetTypes = new ArrayList<>();
				// Target types are collected only when there are new rows; otherwise
				// dealWithTargetType receives an empty list.
				if (permissionShareBeans.size() > 0) {
					addTargetTypes = permissionShareBeans.stream().map(PermissionShareBean::getTargetType).distinct()
							.collect(Collectors.toList());
					batchAddPermissions(permissionShareBeans);
				}

				// Old rows are deleted only after the new ones are in place.
				if (clearPermission && pageCount > 0) {
					pageDeteleById(tenantKey, pageCount, cacheKey, permissionId);
				}
				dealWithTargetType(permissionId, tenantKey, addTargetTypes);
			}
		} catch (Exception e) {
			log.error("==createDataPermissions fail==", e);
			ebCache.delWithoutAop(cacheKey);
		}

	}

	/**
	 * Drops data-admin permissions that have no condition data; data-admin permissions with
	 * conditions and all other code types are kept. Returns a new list and leaves the argument
	 * untouched.
	 */
	@NotNull
    public static List<Permission> filterDataAdminPermission(List<Permission> dataPermissions) {
            dataPermissions = dataPermissions.stream()
                    .filter(p -> !(p.getCodeType() == CodeType.obj_data_admin && Util.isEmpty(p.getConditionData())))
                    .collect(Collectors.toList());
        return dataPermissions;
    }

	/**
	 * Sorts the object's permissions per record. Plain ones become share rows at once and are
	 * appended to permissionShareBeans. Condition and ebuilder-field ones are collected once each
	 * into conditionAndEbuilderFieldPermissions for later evaluation across all records. Records
	 * with a positive flowId but a flowStatus other than 3 or 4 get no rows; records with status 3
	 * or 4 use the flow permissions.
	 */
	@Override
	public void noCondRightAnalyze(Map<Long, Map<String, String>> fieldValuesMaps, List<Long> dataIds,
			String tableName, Map<String, String> physicalTableFieldsDbNameMap,
			List<Permission> flowDataPermissions, List<Permission> dataPermissions,
			List<Permission> conditionAndEbuilderFieldPermissions, List<String> backFields, SimpleEmployee user,
			List<Field> permissionFieldInfos, List<PermissionShareBean> permissionShareBeans, String permissionId) {
		// 通用流程那边wfid与data上面的flowId不是同一个故这里处理一下
		Map<Long, Long> workflowIdMap = new HashMap<>();
		if (!CollectionUtils.isEmpty(flowDataPermissions)) {
			// The first flow permission's belongId is used as the object id to map the flowIds of
			// all qualifying records to workflow ids in one call.
			Long objId = flowDataPermissions.get(0).getBelongId();
			List<Long> flowIds = fieldValuesMaps.values()
					.stream()
					.filter(fieldValue -> {
						Long flowId = Util.getLongValue(fieldValue.get("flowId"),0L);
						int flowStatus = Util.getIntValue(fieldValue.get("flowStatus"),-1);
						boolean isFlow =  flowId > 0 && (flowStatus == 3 || flowStatus == 4);
						return isFlow;
					})
					.map(fieldValue -> Util.getLongValue(fieldValue.get("flowId"),0L))
					.collect(Collectors.toList());
			workflowIdMap = dataSqlUtil.workflowIdMap(null, objId, flowIds, user);
		}
		for (Long dataId : dataIds) {
			try {
				Map<String, String> fieldValuesMap = fieldValuesMaps.get(dataId);
				Long flowId = Util.getLongValue(fieldValuesMap.get("flowId"),0L);
				int flowStatus = Util.getIntValue(fieldValuesMap.get("flowStatus"),-1);
				boolean isFlow = false;
				// Example: flowId 0 uses dataPermissions; flowId 77 with status 3 uses
				// flowDataPermissions; flowId 77 with status 1 skips the record.
				if (flowId > 0) {
					if (flowStatus == 3 || flowStatus == 4) {
						isFlow = true;
					} else {
						continue;
					}
				}
				List<Permission> permissions = isFlow ? flowDataPermissions : dataPermissions;
				// Only flow permissions whose refId equals the record's mapped workflow id apply.
				// A flowId without a mapping gives workflowId 0 and therefore no permissions.
				// Example: flowId 77 mapped to 12 keeps the permissions with refId 12.
				if (isFlow) {
					Long workflowId = Util.getLongValue(workflowIdMap.get(flowId));
					permissions  = permissions.stream()
							.filter(p -> workflowId > 0 && Util.equals(p.getRefId(),workflowId))
							.collect(Collectors.toList());
				}
				for (Permission permission : permissions) {
					try {
						// Skipped here: creator-related permissions with no creatorRelated value
						// and no condition, permissions with no right type, and the role,
						// ebuilder_form and matrix org types, which get no rows.
						if (creatorPermissionContinue(permission)) {
							continue;
						}
						String rightType = permission.getRightType();
						if (StringUtils.isEmpty(rightType)) // 如果没有权限配置
						{
							continue;
						}
						if (permission.getOrgType() == OrgType.role || permission.getOrgType() == OrgType.ebuilder_form || permission.getOrgType() == OrgType.matrix) {
							continue;
						}
						// 如果存在条件数据
						if ((!Util.isEmpty(permission.getConditionId()) && !Util.isEmpty(permission.getConditionSql()))
								|| !Util.isEmpty(permission.getConditionData())) {
							// contains (via equals) keeps each permission once even though it is
							// met again for every record. The later evaluation therefore runs once
							// per permission, not once per record.
							if (!conditionAndEbuilderFieldPermissions.contains(permission)) {
								conditionAndEbuilderFieldPermissions.add(permission);
							}
							continue;
						}
						// 如果为字段授权
						if (permission.getOrgType() == OrgType.field_ebuilder) {
							if (!conditionAndEbuilderFieldPermissions.contains(permission)) {
								conditionAndEbuilderFieldPermissions.add(permission);
							}
							continue;
						}

						Map<String, Object> data = fieldValuesMap.entrySet().stream()
								.collect(Collectors.toMap(Map.Entry::getKey,e -> Util.null2String(e.getValue())));
						String fieldName = getPermissionFieldName(permissionFieldInfos, permission, tableName,
								physicalTableFieldsDbNameMap);
						// 获取并添加权限对象
						permissionShareBeans
								.addAll(getPermissionShareBeans(permission, permissionId, data, new HashMap<>(), dataId,
										1, tableName, physicalTableFieldsDbNameMap, fieldName));
					} catch (Exception e) {
						// A failure in one permission is logged and does not stop the others for
						// this record.
						log.error("batchCreateDataPermissions:{},dataId:{},permissionId:{}", e, dataId,
								permission.getId());
					}
				}
			} catch (Exception e) {
				// A record missing from fieldValuesMaps fails inside this try, and only that
				// record is skipped.
				log.error("batchCreateDataPermissions:{},dataId:{}", e, dataId);
			}
		}
	}

	/**
	 * Evaluates one condition or ebuilder-field permission for all records. With a condition, only
	 * the records that satisfy it get rows; these come from permissionConditionDatasV1, and a null
	 * result counts as none. Without a condition every record gets rows. Any exception is logged,
	 * and the rows built so far are returned.
	 */
	private List<PermissionShareBean> getConditionAndEbuilderFieldPermissions(Obj obj,
			Map<Long, Map<String, String>> fieldValuesMaps, List<Long> dataIds, String tableName,
			Map<String, String> physicalTableFieldsDbNameMap, Permission conditionPermission, SimpleEmployee user,
			List<Field> permissionFieldInfos, List<String> backFields, String permissionId) {
		List<PermissionShareBean> permissionShareBeans = new ArrayList<>();
		try {
			List<Long> tempIds = new ArrayList<>(dataIds);
			Long objId = obj.getId();
			if ((!Util.isEmpty(conditionPermission.getConditionId())
					&& !Util.isEmpty(conditionPermission.getConditionSql()))
					|| !Util.isEmpty(conditionPermission.getConditionData())) {
				// 如果存在条件，先计算可访问的数据ID
				String tableNameAlias = tableName;
				boolean isPhysical = false;
				String backId = " id ";
				String idAlias = " id ";
				// Any table other than ebdf_data is a physical table. It is aliased
				// form_table_data and its id column is qualified with that alias, matching the
				// physical condition SQL from getConditionsql.
				if (!yunDataTableName.equals(tableName)) {
					tableNameAlias = getPhysicalTableAlias(tableName);
					backId = " form_table_data.id ";
					idAlias = " form_table_data.id ";
					isPhysical = true;
				}
				List<Long> permissionDataIds = new ArrayList<>();
				String conditionSql = getConditionsql(conditionPermission, isPhysical, objId, user);
				permissionDataIds = Optional.ofNullable(permissionMergeService.permissionConditionDatasV1(obj,
						backId, dataIds, idAlias, tableNameAlias, conditionSql, user))
						.orElse(new ArrayList<>());
				tempIds = permissionDataIds;
			}
			addCondAndEBFieldPermission(fieldValuesMaps, tableName, physicalTableFieldsDbNameMap, conditionPermission,
					user, permissionFieldInfos, backFields, permissionId, tempIds, permissionShareBeans);
		} catch (Exception e) {
			log.error("getConditionAndEbuilderFieldPermissions " + Util.null2String(conditionPermission.getId()), e);
		}
		return permissionShareBeans;
	}

	/**
	 * Every id in tempIds must be a key of fieldValuesMaps. The field name is resolved once for
	 * the permission. For field_ebuilder permissions the ebuilder field values are fetched per
	 * record; otherwise an empty map is passed.
	 */
	@Override
	public void addCondAndEBFieldPermission(Map<Long, Map<String, String>> fieldValuesMaps, String tableName,
			Map<String, String> physicalTableFieldsDbNameMap, Permission conditionPermission, SimpleEmployee user,
			List<Field> permissionFieldInfos, List<String> backFields, String permissionId, List<Long> tempIds,
			List<PermissionShareBean> permissionShareBeans) {
		String fieldName = getPermissionFieldName(permissionFieldInfos, conditionPermission, tableName,
				physicalTableFieldsDbNameMap);
		for (Long dataId : tempIds) {
			Map<String, String> fieldValuesMap = fieldValuesMaps.get(dataId);
			Map<String, Object> data = fieldValuesMap.entrySet().stream()
					.collect(Collectors.toMap(Map.Entry::getKey,e -> Util.null2String(e.getValue())));
			Map<String, Map<String, String>> ebuilderFieldValues = new HashMap<>();
			if (conditionPermission.getOrgType() == OrgType.field_ebuilder) {
				// 如果有字段授权，取出字段授权所需数据
				ebuilderFieldValues = ebuilderPermissionUtils
						.getEbuilderDataList(Arrays.asList(data), backFields, user, 1);
			}
			// 解析权限数据
			permissionShareBeans.addAll(getPermissionShareBeans(conditionPermission, permissionId, data,
					ebuilderFieldValues, dataId, 1, tableName, physicalTableFieldsDbNameMap, fieldName));
		}
	}

	@Override
	public void createDataPermissions(String tenantKey, Long objId, Map<String, String> fieldValuesMap, Long dataId,
			boolean clearPermission) {
		createDataPermissions(tenantKey, objId, fieldValuesMap, dataId, clearPermission, yunDataTableName,
				new HashMap<>());

	}

	/**
	 * Single-record counterpart of the batch method. One permission list is picked by the record's
	 * flow state, dynamic org types are removed, and field ids come from the permissions
	 * themselves instead of the permission field configs. A record with a positive flowId and a
	 * flowStatus other than 3 or 4 returns before anything is staged, written or refreshed.
	 */
	@Override
	public void createDataPermissions(String tenantKey, @ElogPrimaryKey Long objId, Map<String, String> fieldValuesMap,
			Long dataId, boolean clearPermission, String tableName,
			Map<String, String> physicalTableFieldsDbNameMap) {
		// 初始化权限信息
		String cacheKey = "createDataPermissions_needDeleteId_" + UUID.randomUUID();
		try {
			String permissionId = checkPermissionTable(objId, tenantKey);
			SimpleEmployee user = new SimpleEmployee();
			user.setTenantKey(tenantKey);
			List<PermissionShareBean> permissionShareBeans = new ArrayList<>();

			int pageCount = 0;
			if (!StringUtils.isEmpty(permissionId)) {
				Long flowId = Util.getLongValue(fieldValuesMap.get("flowId"),0L);
				int flowStatus = Util.getIntValue(fieldValuesMap.get("flowStatus"),-1);
				boolean isFlow = false;
				if (flowId > 0) {
					if (flowStatus == 3 || flowStatus == 4) {
						isFlow = true;
					} else {
						return;
					}
				}
				// 获取对象的所有权限
				List<Permission> dataPermissions = permissionMergeService.getDataPermissions(tenantKey, objId, isFlow);
				List<Permission> monitorPermissions = permissionMergeService.getObjMonitorPermissions(objId, null,
						tenantKey);
				monitorPermissions = monitorPermissions.stream()
						.filter(p -> Util.isNotEmpty(p.getConditionData())).collect(Collectors.toList());
				if (!CollectionUtils.isEmpty(monitorPermissions)) {
					dataPermissions.addAll(monitorPermissions);
				}
				// Keeps only permissions whose refId equals the workflow id mapped from this
				// record's flowId; with no mapping none are kept.
				if (isFlow) {
					// 通用流程wfid断裂
					Map<Long, Long> workflowIdMap = dataSqlUtil.workflowIdMap(null, objId,
							new ArrayList<>(Arrays.asList(flowId)), user);
					Long workflowId = Util.getLongValue(workflowIdMap.get(flowId));
					dataPermissions  = dataPermissions.stream()
							.filter(p -> workflowId > 0 && Util.equals(p.getRefId(),workflowId))
							.collect(Collectors.toList());
				}
				dataPermissions = filterDataAdminPermission(dataPermissions);
				Map<String, Object> data = fieldValuesMap.entrySet().stream()
						.collect(Collectors.toMap(Map.Entry::getKey,e -> Util.null2String(e.getValue())));
				// The ebuilder field values are read once for the record and reused for every
				// permission below and in the futures.
				List<String> backFields = ebuilderPermissionUtils.getBackFields(objId, tenantKey,
						physicalTableFieldsDbNameMap);
				// 获取字段授权的值
				Map<String, Map<String, String>> ebuilderFieldValues = ebuilderPermissionUtils
						.getEbuilderDataList(Arrays.asList(data), backFields, user, 1);

				// Permissions whose org type is in OrgType.dynamicOrgTypes produce no rows here.
				List<OrgType> filterTypes = OrgType.dynamicOrgTypes;

				dataPermissions = dataPermissions.stream()
						.filter(permission -> !filterTypes.contains(permission.getOrgType()))
						.collect(Collectors.toList());
				if (clearPermission) {
					pageCount = needDeleteId(new ArrayList<>(Arrays.asList(dataId)), null, permissionId, tenantKey,
							cacheKey);
				}
				// Only permissions that point at a field and have an orgId contribute field ids,
				// so those fields are loaded once for the futures below.
				List<Long> permissionFieldIds = dataPermissions.stream().filter(p -> {
					OrgType orgType = p.getOrgType();
					return p.getOrgId() != null
							&& (orgType == OrgType.field_employee || orgType == OrgType.field_department
									|| orgType == OrgType.field_company || orgType == OrgType.field_post
									|| orgType == OrgType.field_employee_condition || orgType == OrgType.field_ebuilder
									|| orgType == OrgType.field_employee_share_condition);
				}).map(SimplePermission::getOrgId).collect(Collectors.toList());
				List<Field> permissionFieldInfos = new ArrayList<>(permissionFieldIds.size());
				if (CollectionUtils.isNotEmpty(permissionFieldIds)) {
					permissionFieldInfos = fieldPublicDao.getFieldInfoByIds(objId, permissionFieldIds, user);
				}
				List<Permission> conditionAndEbuilderFieldPermissions = new ArrayList<>();
				for (Permission dataPermission : dataPermissions) {
					try {
						if (creatorPermissionContinue(dataPermission)) {
							continue;
						}
						String rightType = dataPermission.getRightType();
						if (StringUtils.isEmpty(rightType)) // 如果没有权限配置
						{
							continue;
						}
						if (dataPermission.getOrgType() == OrgType.role || dataPermission.getOrgType() == OrgType.ebuilder_form || dataPermission.getOrgType() == OrgType.matrix) {
							continue;
						}
						// 如果存在条件数据
						if ((!Util.isEmpty(dataPermission.getConditionId())
								&& !Util.isEmpty(dataPermission.getConditionSql()))
								|| !Util.isEmpty(dataPermission.getConditionData())) {
							if (!conditionAndEbuilderFieldPermissions.contains(dataPermission)) {
								conditionAndEbuilderFieldPermissions.add(dataPermission);
							}
							continue;
						}
						// 如果为字段授权
						if (dataPermission.getOrgType() == OrgType.field_ebuilder) {
							if (!conditionAndEbuilderFieldPermissions.contains(dataPermission)) {
								conditionAndEbuilderFieldPermissions.add(dataPermission);
							}
							continue;
						}
						// This overload looks the field up by id for each permission instead of
						// using permissionFieldInfos.
						String fieldName = getPermissionFieldName(dataPermission, tableName,
								physicalTableFieldsDbNameMap);
						// 获取并添加权限对象
						permissionShareBeans.addAll(getPermissionShareBeans(dataPermission, permissionId, data,
								ebuilderFieldValues, dataId, 1, tableName, physicalTableFieldsDbNameMap, fieldName));
					} catch (Exception e) {
						log.error("==createDataPermissions fail:{},permissionId:{}", e, dataPermission.getId());
					}
				}

				// 处理存在条件与字段授权的权限
				CompletableFutureUtil<List<PermissionShareBean>> completableFutureUtil = new CompletableFutureUtil<>(
						"conditionAndEbuilderFieldPermissions");
				Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());

				for (Permission conditionPermission : conditionAndEbuilderFieldPermissions) {
					Map<Long, Map<String, String>> fieldValuesMaps = new HashMap<>();
					fieldValuesMaps.put(dataId, fieldValuesMap);
					List<Long> dataIds = new ArrayList<>();
					dataIds.add(dataId);
					List<Field> finalPermissionFieldInfos = permissionFieldInfos;
					// Each future checks its permission's condition against this one record and
					// builds its rows; the results are merged after doAll.
					completableFutureUtil
							.addSupplyFuture(() -> getCondAndEbuilderPermissionsForSingle(obj, dataId, conditionPermission,
									tableName, finalPermissionFieldInfos, physicalTableFieldsDbNameMap, permissionId,
									data, ebuilderFieldValues, user));
				}

				completableFutureUtil.doAll();

				for (List<PermissionShareBean> shareBeans : completableFutureUtil.get()) {
					if (CollectionUtils.isNotEmpty(shareBeans)) {
						permissionShareBeans.addAll(shareBeans);
					}
				}
			}

			// 一次性批量插入
			List<Integer> addTargetTypes = new ArrayList<>();
			// Rows are written before the staged old rows are deleted, and target types come from
			// the new rows only.
			if (permissionShareBeans.size() > 0) {
				batchAddPermissions(permissionShareBeans);
				addTargetTypes = permissionShareBeans.stream().map(PermissionShareBean::getTargetType).distinct()
						.collect(Collectors.toList());
			}
			if (clearPermission && pageCount > 0) {
				pageDeteleById(tenantKey, pageCount, cacheKey, permissionId);
			}
			dealWithTargetType(permissionId, tenantKey, addTargetTypes);
		} catch (Exception e) {
			log.error("==createDataPermissions fail==", e);
			ebCache.del(cacheKey);
		}

	}

	/**
	 * For a permission with a condition, appends delete_type=0 and the record id to the condition
	 * SQL, and returns no rows when checkPermissionConditionV1 counts zero. Example: on ebdf_data
	 * with record 901 the condition gets " and delete_type=0 and id=901"; on a physical table the
	 * same columns are prefixed with form_table_data. Exceptions are logged and yield an empty
	 * list.
	 */
	private List<PermissionShareBean> getCondAndEbuilderPermissionsForSingle(Obj obj, Long dataId,
			Permission dataPermission, String tableName, List<Field> permissionFieldInfos,
			Map<String, String> physicalTableFieldsDbNameMap, String permissionId, Map<String, Object> data,
			Map<String, Map<String, String>> ebuilderFieldValues, SimpleEmployee user) {
		try {

			// 如果存在条件数据，获取可访问的数据ID
			if ((!Util.isEmpty(dataPermission.getConditionId()) && !Util.isEmpty(dataPermission.getConditionSql()))
					|| !Util.isEmpty(dataPermission.getConditionData())) {
				String tableNameAlias = tableName;
				boolean isPhysical = false;
				if (!yunDataTableName.equals(tableName)) {
					isPhysical = true;
					tableNameAlias = getPhysicalTableAlias(tableName);
				}
				String conditionSql = getConditionsql(dataPermission, isPhysical, obj.getId(), user);
				if (isPhysical) {
					conditionSql += " and form_table_data.delete_type=0 and form_table_data.id=" + dataId;
				} else {
					conditionSql += " and delete_type=0 and id=" + dataId;
				}
				boolean conditionFlag = permissionMergeService.checkPermissionConditionV1(obj, dataId, tableNameAlias,
						conditionSql, user) == 0;
				if (conditionFlag) {
					return Collections.emptyList();
				}
			}

			String fieldName = getPermissionFieldName(permissionFieldInfos, dataPermission, tableName,
					physicalTableFieldsDbNameMap);
			// 获取并添加权限对象
			return getPermissionShareBeans(dataPermission, permissionId, data, ebuilderFieldValues, dataId, 1,
					tableName, physicalTableFieldsDbNameMap, fieldName);
		} catch (Exception e) {
			log.error("getCondAndEbuilderPermissionsForSingle " + Util.null2String(dataPermission.getId()), e);
		}
		return Collections.emptyList();
	}

	/**
	 * Deletes the share rows that match this table, permission id, configuration and source id
	 * through deleteNew. The table is always ebdf_data.
	 */
	private void deletePermission(Long objId, String permissionId, Long permissionConfigId, Long sourceId,
			String tenantKey) {
		String tableName = yunDataTableName;
		PermissionShareBean permissionShareBean = new PermissionShareBean();
		permissionShareBean.setTableName(tableName);
		permissionShareBean.setPermissionId(permissionId);
		permissionShareBean.setPermissionConfigId(permissionConfigId);
		permissionShareBean.setSourceId(sourceId);
		permissionShareBean.setTenantKey(tenantKey);
		permissionShareService.deleteNew(permissionShareBean);
	}

	/**
	 * conditionData takes precedence over conditionId; with neither, the result is empty.
	 * conditionData is JSON that Gson parses into a map, which the physical or the ebdf_data
	 * condition helper converts, with the UserUtils.getEteamsId value passed under cookie. A
	 * conditionId alone uses the stored conditionSql as is.
	 */
	@Override
	public String getConditionsql(Permission permission, boolean isPhysical, Long objId, SimpleEmployee user) {
		String conditionSql = "";
		if (!Util.isEmpty(permission.getConditionData())) {
			Map<String, Object> params = new HashMap<>();
			params.put("cookie", UserUtils.getEteamsId());
			if (isPhysical) {
				conditionSql = physicalTableConditionUtil.getConditionSqlWithTempData(Util.null2String(objId),
						new Gson().fromJson(permission.getConditionData(),
								new TypeToken<Map<String, Object>>() {
								}.getType()),
						user, params);
			} else {
				conditionSql = conditionUtil.getConditionSqlWithTempData(Util.null2String(objId),
						new Gson().fromJson(permission.getConditionData(),
								new TypeToken<Map<String, Object>>() {
								}.getType()),
						user.getTenantKey(), "ebdf_data.", params);
                // Only a non-empty condition gets the object restriction on the shared table; the
                // physical path adds none.
                if (Util.isNotEmpty(conditionSql)) {
                    conditionSql += " and ebdf_data.obj_id = " + objId;
                }
			}
		} else if (!Util.isEmpty(permission.getConditionId())) {
			conditionSql = permission.getConditionSql();
		}
		return conditionSql;
	}

	/**
	 * Deletes every row of one permission configuration, then refreshes target types with an empty
	 * list, since nothing was added.
	 */
	@Override
	public void deletePermissionByConfigId(Long objId, Long permissionConfigId, String tenantKey) {
		// 更新权限新表
		String permissionId = checkPermissionTable(objId, tenantKey);
		permissionDataPhysicalDeleteService.deletePermissionByConfigId(permissionId, permissionConfigId, tenantKey);
		dealWithTargetType(permissionId, tenantKey, Collections.emptyList());
	}

	private void deletePermissionDataById(List<Long> permisssionDetailIds, String permissionId, String tenantKey) {
		// 更新权限新表
		permissionDataPhysicalDeleteService.deleteById(permisssionDetailIds, permissionId, tenantKey);
	}

	@Override
	public void deletePermissionByConfigIdAndSourceId(Long objId, Long permissionConfigId, Long sourceId,
			String tenantKey) {
		// 更新权限新表
		String permissionId = checkPermissionTable(objId, tenantKey);
		permissionDataPhysicalDeleteService.deletePermissionByConfigIdAndSourceId(permissionId, permissionConfigId,
				sourceId, tenantKey);
		dealWithTargetType(permissionId, tenantKey, Collections.emptyList());
	}

	/**
	 * tenantKey is overwritten by each permission's tenant key, so the last permission's value is
	 * used; with an empty list the argument is kept.
	 */
	@Override
	public void batchPermissionByConfigIds(@ElogPrimaryKey Long objId, List<Permission> permissions,
			String permissionId, String tenantKey) {
		List<Long> permissionIds = new ArrayList<>(permissions.size());
		for (Permission permission : permissions) {
			tenantKey = permission.getTenantKey();
			permissionIds.add(permission.getId());
		}
		permissionDataPhysicalDeleteService.batchPermissionByConfigIds(permissionId, permissionIds, tenantKey);
		dealWithTargetType(permissionId, tenantKey, Collections.emptyList());
	}


	@Override
	@Deprecated
	public void resetAllPermission(String tenantKey, @ElogPrimaryKey Long objId, List<Map<String, Object>> dataList,
			List<Permission> permissions, String permissionId) {
		resetAllPermission(tenantKey, objId, dataList, new HashMap<>(), permissions, permissionId, yunDataTableName,
				new HashMap<>());
	}

	@Override
	@Deprecated
	public void resetAllPermission(String tenantKey, @ElogPrimaryKey Long objId, List<Map<String, Object>> dataList,
			Map<String, Map<String, String>> ebuilderFieldValues, List<Permission> permissions, String permissionId) {
		resetAllPermission(tenantKey, objId, dataList, ebuilderFieldValues, permissions, permissionId, yunDataTableName,
				new HashMap<>());
	}

	@Override
	@Deprecated
	public void resetAllPermission(String tenantKey, @ElogPrimaryKey Long objId, List<Map<String, Object>> dataList,
			List<Permission> permissions, String permissionId, String tableName,
			Map<String, String> physicalTableFieldsDbNameMap) {
		resetAllPermission(tenantKey, objId, dataList, new HashMap<>(), permissions, permissionId, tableName,
				physicalTableFieldsDbNameMap);
	}

	@Override
	@Deprecated
	public void resetAllPermission(String tenantKey, @ElogPrimaryKey Long objId, List<Map<String, Object>> dataList,
			Map<String, Map<String, String>> ebuilderFieldValues, List<Permission> permissions, String permissionId,
			String tableName, Map<String, String> physicalTableFieldsDbNameMap) {
		resetAllPermission(tenantKey, objId, dataList, ebuilderFieldValues, permissions, permissionId, tableName,
				physicalTableFieldsDbNameMap, new ArrayList<>());
	}

	@Override
    @Deprecated
	public void resetAllPermission(String tenantKey, Long objId, List<Map<String, Object>> dataList,
			Map<String, Map<String, String>> ebuilderFieldValues, List<Permission> permissions, String permissionId,
			String tableName, Map<String, String> physicalTableFieldsDbNameMap, List<Long> permissionDetailFieldIds) {
		resetAllPermission(tenantKey, objId, dataList, ebuilderFieldValues, permissions, permissionId, tableName,
				physicalTableFieldsDbNameMap, permissionDetailFieldIds, false);

	}

	@Override
    @Deprecated
	public void resetAllPermission(String tenantKey, Long objId, List<Map<String, Object>> dataList,
			Map<String, Map<String, String>> ebuilderFieldValues, List<Permission> permissions, String permissionId,
			String tableName, Map<String, String> physicalTableFieldsDbNameMap, List<Long> permissionDetailFieldIds,
			boolean isTransfer) {

	}

    @Deprecated
	private List<PermissionShareBean> getPermissionShareBeansForReset(List<Field> permissionFieldInfos,
			String permissionId, List<Map<String, Object>> dataList,
			Map<String, Map<String, String>> ebuilderFieldValues, Permission permission, String tableName,
			Map<String, String> physicalTableFieldsDbNameMap, List<Long> permissionDetailFieldIds,SimpleEmployee user) {
		return null;
	}

	/**
	 * Writes object-wide rows (source id -1, source type -21) only for the data-admin and obj code
	 * types, skipping creator-related ones without a condition. Returns true only when at least
	 * one row was written, and only then refreshes target types.
	 */
	@Override
    @Deprecated
	public boolean bathCreateCurrencyPermission(String tenantKey, @ElogPrimaryKey Long objId,
			List<Permission> permissions) {
		String permissionId = checkPermissionTable(objId, tenantKey);
		List<PermissionShareBean> permissionShareBeans = new ArrayList<>();
		if (!StringUtils.isEmpty(permissionId)) {

			for (Permission permission : permissions) {
				if (creatorPermissionContinue(permission)) {
					continue;
				}
				if (permission.getCodeType() != CodeType.obj_data_admin && permission.getCodeType() != CodeType.obj) {
					continue;
				}
				permissionShareBeans.addAll(getPermissionShareBeans(permission, permissionId, new HashMap<>(),
						new HashMap<>(), -1L, -21, yunDataTableName, new HashMap<>(), ""));
			}
		}
		if (permissionShareBeans.size() > 0) {
			batchAddPermissions(permissionShareBeans);
			List<Integer> addTargetTypes = permissionShareBeans.stream().map(PermissionShareBean::getTargetType)
					.distinct().collect(Collectors.toList());
			dealWithTargetType(permissionId, tenantKey, addTargetTypes);
			return true;
		}
		return false;

	}

	/**
	 * Single-permission form of bathCreateCurrencyPermission. A creator-related permission without
	 * a condition returns true without writing anything. Otherwise it returns true only when rows
	 * were written.
	 */
	@Override
    @Deprecated
	public boolean createCurrencyPermission(String tenantKey, @ElogPrimaryKey Long objId, Permission permission,
			Boolean isInCreateRange) {
		if (creatorPermissionContinue(permission)) {
			return true;
		}
		String permissionId = checkPermissionTable(objId, tenantKey);
		if (!StringUtils.isEmpty(permissionId)) {
			// When the caller gives no range flag, only the data-admin and obj code types are
			// written.
			if (Util.isEmpty(isInCreateRange)) {
				isInCreateRange = permission.getCodeType() == CodeType.obj_data_admin
						|| permission.getCodeType() == CodeType.obj;
			}
			if (isInCreateRange) {
				List<PermissionShareBean> permissionShareBeans = getPermissionShareBeans(permission, permissionId,
						new HashMap<>(), new HashMap<>(), -1L, -21, yunDataTableName, new HashMap<>(), "");
				if (permissionShareBeans.size() > 0) {
					batchAddPermissions(permissionShareBeans);
					List<Integer> addTargetTypes = permissionShareBeans.stream()
							.map(PermissionShareBean::getTargetType).distinct().collect(Collectors.toList());
					dealWithTargetType(permissionId, tenantKey, addTargetTypes);
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Maps an org type to the numeric target type stored on share rows. Only creatorRelated,
	 * containExtra and jobLevel affect the result; containsSup, containsLow and roleLevel are not
	 * read. Org types without a case return -1. Example: field_department with creatorRelated 3
	 * and containExtra 1 gives 3011; company with creatorRelated null gives 5; post with jobLevel
	 * 2 and containExtra 0 gives 12001.
	 */
	private int tranOrgTypeToTargetType(OrgType orgType, Integer containsSup, Integer containsLow, Integer roleLevel,
			Integer jobLevel, Integer creatorRelated, int containExtra) {
		int targetType = -1;
		switch (orgType) {
		case employee:
		case field_employee:
			targetType = 1;
			break;
		case department:
		case field_department:
			if (creatorRelated != null && creatorRelated.equals(1)) {
				// 若是相关人的为本部门的，查看权限为 本部门的
				if (containExtra == 1) {
					targetType = 3002;
				} else {
					targetType = 3;
				}
			} else if (creatorRelated != null && creatorRelated.equals(2)) {
				// 若是相关人的为分部的，查看权限为 分部的
				if (containExtra == 1) {
					targetType = 4001;
				} else {
					targetType = 4;
				}
			} else if (creatorRelated != null && creatorRelated.equals(3)) {
				// 若是相关人的为上级的部门，查看权限为 上级部门的包含本部门的
				if (containExtra == 1) {
					targetType = 3011;
				} else {
					targetType = 301;
				}
			} else if (creatorRelated != null && creatorRelated.equals(4)) {
				if (containExtra == 1) {
					targetType = 4011;
				} else {
					targetType = 401;
				}
			} else {
				if (containExtra == 1) {
					targetType = 2002;
				} else {
					targetType = 2;
				}
			}
			break;
		case company:
		case field_company:
			if (creatorRelated != null && creatorRelated.equals(1)) {
				targetType = 6;
			} else if (creatorRelated != null && creatorRelated.equals(2)) {
				targetType = 7;
			} else if (creatorRelated != null && creatorRelated.equals(3)) {
				targetType = 6001;
			} else if (creatorRelated != null && creatorRelated.equals(4)) {
				targetType = 7001;
			} else {
				targetType = 5;
			}
			break;
		case role:
			targetType = 10;
			break;
		case all:
			targetType = 11;
			break;
		case post:
		case field_post:
			if (jobLevel == 2) {
				if (containExtra == 1) {
					targetType = 12112;
				} else {
					targetType = 12001;
				}
			} else if (jobLevel == 1) {
				if (containExtra == 1) {
					targetType = 13110;
				} else {
					targetType = 13001;
				}
			} else {
				if (containExtra == 1) {
					targetType = 13112;
				} else {
					targetType = 1312;
				}
			}
			break;
		case partTime:
			targetType = 1201;
			break;
		case grade:
			targetType = 32;
			break;
		case external:
			targetType = 110;
			break;
		case externalAll:
			targetType = 1101;
			break;
		case group:
			targetType = 14;
			break;
		default:
		}
		return targetType;
	}

	/**
	 * Returns an empty name for non-field org types; for field types the field is loaded by its id
	 * on every call. field_employee_organization is not in the list, so it gets an empty name.
	 */
	private String getPermissionFieldName(Permission permission, String tableName,
			Map<String, String> physicalTableFieldsDbNameMap) {
		OrgType orgType = permission.getOrgType();
		if (orgType != OrgType.field_employee && orgType != OrgType.field_department
				&& orgType != OrgType.field_company && orgType != OrgType.field_post
				&& orgType != OrgType.field_employee_condition && orgType != OrgType.field_ebuilder
				&& orgType != OrgType.field_employee_share_condition) {
			return "";
		}
		return getFieldNameById(permission.getOrgId(), permission.getTenantKey(), tableName, physicalTableFieldsDbNameMap);
	}

	/**
	 * Looks up the permission's orgId in the preloaded fields by id equality. An empty list
	 * returns an empty name even for field org types, and so does a field id that is not in the
	 * list.
	 */
	@Override
	public String getPermissionFieldName(List<Field> permissionFields, Permission permission, String tableName,
			Map<String, String> physicalTableFieldsDbNameMap) {
		OrgType orgType = permission.getOrgType();
		Long orgId = permission.getOrgId();
		String fieldName = "";
		if (CollectionUtils.isEmpty(permissionFields)) {
			return fieldName;
		}
		if (orgType == OrgType.field_employee || orgType == OrgType.field_department
				|| orgType == OrgType.field_company || orgType == OrgType.field_post
				|| orgType == OrgType.field_employee_condition || orgType == OrgType.field_ebuilder
				|| orgType == OrgType.field_employee_share_condition) {
			Field field = null;
			for (Field permissionField : permissionFields) {
				if (permissionField != null) {
					if (Util.equals(permissionField.getId(),orgId)) {
						field = permissionField;
						break;
					}
				}
			}
			if (field == null) {
				return fieldName;
			}
			fieldName = getFieldNameById(field, permission.getTenantKey(), tableName, physicalTableFieldsDbNameMap);
			return fieldName;
		}
		return fieldName;
	}

	/**
	 * Builds the share rows for one permission and one record: sourceType 1 for records, or -21
	 * with dataId -1 for object-wide rows. obj_data_creator permissions target people or units
	 * derived from the record's creator; all others target the org id or the ids held in the
	 * record's field. When virtual dimensions are configured, EbuilderVirtualDimensionsUtils
	 * supplies the target ids and the rows. Each right type expands to one row per insert
	 * permission type.
	 */
	@Override
	public List<PermissionShareBean> getPermissionShareBeans(Permission permission, String permissionId,
			Map<String, Object> fieldValuesMap, Map<String, Map<String, String>> ebuilderFieldValues, Long dataId,
			int sourceType, String tableName, Map<String, String> physicalTableFieldsDbNameMap, String fieldName) {
		List<PermissionShareBean> permissionShareBeans = new ArrayList<>();
		// 获取基础数据
		String tenantKey = permission.getTenantKey();
		String rightType = permission.getRightType();
		// No right type means no rows.
		if (StringUtils.isEmpty(rightType)) // 如果没有权限配置
		{
			return permissionShareBeans;
		}
		Integer maxShowLevel = permission.getMaxShowlevel();
		Integer minShowLevel = permission.getMinShowlevel();
		Integer containsSup = permission.getContainsSup();
		Integer containsLow = permission.getContainsLow();
		Integer roleLevel = permission.getRoleLevel();
		Integer jobLevel = permission.getJobLevel();
		String jobLevelText = permission.getJobLevelText();
		Integer containExtra = permission.getContainExtra();
		Integer creatorRelated = permission.getCreatorRelated() == null ? 0 : permission.getCreatorRelated();
		SimpleEmployee user = UserUtils.getCurrentEmp();

		// 处理虚拟维度
		String orgVirtualType = Util.null2String(permission.getOrgVirtualType());
		List<String> orgVitualTypes = new ArrayList<>();
		List<Long> orgVitualTypeList = new ArrayList<>();
		List<Long> virtualTargetIdsList = new ArrayList<>();
		List<Long> orgIdList = new ArrayList<>();

		boolean checkPermissionIsEmployee = ebuilderVirtualDimensionsUtils.checkPermissionIsEmployee(creatorRelated);
		boolean checkPermissionIsDepartment = ebuilderVirtualDimensionsUtils.checkPermissionIsDepartment(creatorRelated);
		orgIdList.add(permission.getOrgId());
		// orgVirtualType is a comma-separated list of dimension ids; empty or exactly "1" means no
		// virtual dimension. Example: "1,5" yields [1, 5]. A non-numeric entry throws
		// NumberFormatException.
		if (Util.isNotEmpty(orgVirtualType) && !Util.equals(orgVirtualType, "1")) {
			orgVitualTypes = Arrays.asList(orgVirtualType.split(","));
			orgVitualTypeList = orgVitualTypes.stream().map(Long::valueOf).collect(Collectors.toList());
			if (Util.isNotEmpty(orgVitualTypeList) && checkPermissionIsEmployee) {
				// Employee-type virtual permissions force sourceType 1 and compute virtual targets
				// from the org id up front.
				sourceType = 1;
				virtualTargetIdsList = ebuilderVirtualDimensionsUtils.getVirtualSuperiorSndSubordinate(orgIdList,
						orgVitualTypeList, permission, tenantKey, "");
			}
		}

		// Creator path. A record without a positive creator id, or with an unknown employee, gets
		// no rows. targetType and targetId start as 17 and the creator id, and creatorRelated
		// changes them. 1 gives 18 and 4 gives 19. 2 gives the subcompany with 5, 3 the department
		// with 2 or 2002, and 5 the position with 1312 or 13112. 6 gives 1801, and 7 gives the
		// parent department with 2 or 2002.
		if (permission.getCodeType() == CodeType.obj_data_creator) { // 数据创建者
			long creatorId = -1L;
			if (!StringUtils.isEmpty(fieldValuesMap.get("creator"))) {
				creatorId = Util.getLongValue(Util.null2String(fieldValuesMap.get("creator")),0L);
			}
			if (creatorId > 0) {
				SimpleEmployee creatorEmployee = hrmCommonUtil.getSimpleEmployee(creatorId);
				if (creatorEmployee != null) {
					boolean isExtra = creatorEmployee.isExtra();
					int targetType = 17;
					Long targetId = creatorId;
					if (creatorRelated == 1) {
						// For an external creator the target becomes the employee id of the
						// creator's superior, or -1 when there is none, under type 17.
						if (isExtra) {
							// 如果是外部联系人
							targetId = Objects.isNull(creatorEmployee.getSuperior()) ? -1L
									: Util.getLongValue(creatorEmployee.getSuperior().getEmployeeId(), -1L);
							targetType = 17;
						} else {
							targetType = 18;
							if (Util.isNotEmpty(orgVitualTypeList)) {
								List<Long> creatorIdList = new ArrayList<>();
								creatorIdList.add(targetId);
								virtualTargetIdsList = ebuilderVirtualDimensionsUtils.getVirtualSuperiorSndSubordinate(creatorIdList, orgVitualTypeList, permission, tenantKey, Util.null2String(targetId));
							}
						}
					} else if (creatorRelated == 4) { // 上级经理
						if (isExtra) {
							targetId = Objects.isNull(creatorEmployee.getSuperior()) ? -1L
									: Util.getLongValue(creatorEmployee.getSuperior().getEmployeeId(), -1L);
							targetType = 17;
							if (Util.isNotEmpty(orgVitualTypeList)) {
								String[] targetIds = Util.null2String(targetId).split(",");
								if (Util.isNotEmpty(virtualTargetIdsList)) {
									virtualTargetIdsList.add(targetId);
									targetIds = Util.null2String(com.zalmevel.common.form.util.StringUtils.join(virtualTargetIdsList, ",")).split(",");
								}
								sourceType = 1;
								List<PermissionShareBean> permissionShareBeanList = ebuilderVirtualDimensionsUtils.getPermissionShareBeanList(orgVitualTypeList, sourceType, dataId, targetType, targetIds, rightType, permission.getId(), yunDataTableName, permissionId, maxShowLevel, minShowLevel, containsSup, containsLow, roleLevel, jobLevel, jobLevelText, tenantKey);
								if (Util.isNotEmpty(permissionShareBeanList)) {
									permissionShareBeans.addAll(permissionShareBeanList);
								}
							} else {
								String type = DataSqlUtil.getInsertPermissionType(rightType);
								for (String pType : type.split(",")) {
									PermissionShareBean permissionShareBean = getPermissionShareBean(sourceType, dataId,
											19, targetId, Util.getIntValue(pType, 1), permission.getId(), tableName,
											permissionId, maxShowLevel, minShowLevel, containsSup, containsLow,
											roleLevel, jobLevel, jobLevelText, tenantKey);
									permissionShareBeans.add(permissionShareBean);
								}
							}
						} else {
							targetType = 19;
							if (Util.isNotEmpty(orgVitualTypeList)) {
								List<Long> creatorIdList = new ArrayList<>();
								creatorIdList.add(targetId);
								virtualTargetIdsList = ebuilderVirtualDimensionsUtils.getVirtualSuperiorSndSubordinate(creatorIdList, orgVitualTypeList, permission, tenantKey, Util.null2String(targetId));
							}
						}
					} else if (creatorRelated == 2) {
						// The target is the creator's subcompany, as returned by the plus service.
						targetType = 5;
						targetId = hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(creatorId,
								tenantKey);
					} else if (creatorRelated == 3) {
						if (containExtra == 1) {
							targetType = 2002;
						} else {
							targetType = 2;
						}
						// 处理虚拟维度
						if (Util.isNotEmpty(orgVirtualType) && !Util.equals(orgVirtualType, "1") && Util.isNotEmpty(orgVitualTypeList)) {
							for (Long virtualTypeId : orgVitualTypeList) {
								if (virtualTypeId.equals(1L)) {
									virtualTargetIdsList.add(Objects.isNull(creatorEmployee) ? -1L
											: Objects.isNull(creatorEmployee.getDepartment()) ? -1L
											: Util.getLongValue(creatorEmployee.getDepartment().getId(), -1L));
								} else {
									HrmEmployeeVirtual hrmEmployeeVirtual = ebuilderVirtualDimensionsUtils.getVirtualDimensionsEmployeeInfo(virtualTypeId, creatorId, tenantKey);
									if (Util.isEmpty(hrmEmployeeVirtual)) {
										continue;
									}
									HrmDepartmentComInfo orgInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, hrmEmployeeVirtual.getOrgid());
									if (Util.isEmpty(orgInfo) || (orgInfo.getType().equalsIgnoreCase("subcompany"))) {
										continue;
									}
									Long currentDepartmentId = orgInfo.getId();
									if (Objects.isNull(currentDepartmentId)) {
										continue;
									}
									virtualTargetIdsList.add(Util.getLongValue(Util.null2String(currentDepartmentId)));
								}
							}
						} else {
							targetId = Objects.isNull(creatorEmployee.getDepartment()) ? -1L
									: Util.getLongValue(creatorEmployee.getDepartment().getId(), -1L);
						}
					} else if (creatorRelated == 5) {
						if (containExtra == 1) {
							targetType = 13112;
						} else {
							targetType = 1312;
						}
						targetId = Objects.isNull(creatorEmployee) ? -1L
								: Objects.isNull(creatorEmployee.getPosition()) ? -1L
								: Util.getLongValue(creatorEmployee.getPosition().getId(), -1L);
					} else if (creatorRelated == 6) {
						targetType = 1801;
						// 处理虚拟维度
						if (Util.isNotEmpty(orgVitualTypeList)) {
							List<Long> creatorIdList = new ArrayList<>();
							creatorIdList.add(targetId);
							virtualTargetIdsList = ebuilderVirtualDimensionsUtils.getVirtualSuperiorSndSubordinate(creatorIdList, orgVitualTypeList, permission, tenantKey, Util.null2String(targetId));
						}
					} else if (creatorRelated == 7) {
						if (containExtra == 1) {
							targetType = 2002;
						} else {
							targetType = 2;
						}
						// The target is the parent of the creator's department. It is -1 when the
						// department or its parent is unknown, or when the parent is a subcompany.
						// Example: a creator in department 40 whose parent 10 is a department
						// gives 10; if 10 is a subcompany, the result is -1.
						Long depId = Objects.isNull(creatorEmployee.getDepartment()) ? -1L
								: Util.getLongValue(creatorEmployee.getDepartment().getId(), -1L);
						HrmDepartmentComInfo hrmDepartmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, depId);
						targetId = Objects.nonNull(hrmDepartmentComInfo)?Util.getLongValue(hrmDepartmentComInfo.getParent(), -1L):-1L;
						HrmDepartmentComInfo parentDep = comInfoCache.getCacheById(HrmDepartmentComInfo.class,targetId);
						if (Objects.isNull(parentDep)||"subcompany".equalsIgnoreCase(parentDep.getType())){
							targetId = -1L;
						}

						// 处理虚拟维度
						if (Util.isNotEmpty(orgVirtualType) && !Util.equals(orgVirtualType, "1") && Util.isNotEmpty(orgVitualTypeList)) {
							for (Long virtualTypeId : orgVitualTypeList) {
								if (virtualTypeId.equals(1L) && targetId > 0) {
									virtualTargetIdsList.add(targetId);
									continue;
								}
								HrmEmployeeVirtual hrmEmployeeVirtual = ebuilderVirtualDimensionsUtils.getVirtualDimensionsEmployeeInfo(virtualTypeId, creatorId, tenantKey);
								if (Util.isEmpty(hrmEmployeeVirtual)) {
									continue;
								}
								HrmDepartmentComInfo orgInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, hrmEmployeeVirtual.getOrgid());
								if (Util.isEmpty(orgInfo) || (orgInfo.getType().equalsIgnoreCase("subcompany"))) {
									continue;
								}
								Long parentDepartmentId = orgInfo.getParent();
								if (Objects.isNull(parentDepartmentId)) {
									continue;
								}
								virtualTargetIdsList.add(parentDepartmentId);
							}
							if (Util.isEmpty(virtualTargetIdsList)) {
								targetId = -1L;
							}
						}
					}
					// With virtual dimensions, the collected virtual ids replace the single target
					// when there are any. Employee-type targets are then filtered by the
					// permission's security-level range and written as type 17; for creatorRelated
					// 3 and 7 the department type is reapplied.
					if (Util.isNotEmpty(orgVitualTypeList)) {
						String[] targetIds = Util.null2String(targetId).split(",");
						if (Util.isNotEmpty(virtualTargetIdsList)) {
							targetIds = Util.null2String(com.zalmevel.common.form.util.StringUtils.join(virtualTargetIdsList, ",")).split(",");
							// 相关人类型为本人时,targetType是人员,则需过滤掉不符合密级范围的人员
							if (checkPermissionIsEmployee) {
								targetIds = filterTargetId(targetIds, maxShowLevel, minShowLevel, user.getTenantKey());
								targetType = 17;
							} else if (creatorRelated == 3) {
								if (containExtra == 1) {
									targetType = 2002;
								} else {
									targetType = 2;
								}
							}else if(creatorRelated == 7){
								if (containExtra == 1) {
									targetType = 2002;
								} else {
									targetType = 2;
								}

							}
						}
						sourceType = 1;
						List<PermissionShareBean> permissionShareBeanList = ebuilderVirtualDimensionsUtils.getPermissionShareBeanList(orgVitualTypeList, sourceType, dataId, targetType, targetIds, rightType, permission.getId(), yunDataTableName, permissionId, maxShowLevel, minShowLevel, containsSup, containsLow, roleLevel, jobLevel, jobLevelText, tenantKey);
						if (Util.isNotEmpty(permissionShareBeanList)) {
							permissionShareBeans.addAll(permissionShareBeanList);
						}
					} else {
						// Without virtual dimensions, each insert permission type of rightType
						// gets one row, and a type that is not a number falls back to 1. Example:
						// if getInsertPermissionType returns "1,2", two rows are built for the
						// same target.
						String type = DataSqlUtil.getInsertPermissionType(rightType);
						for (String pType : type.split(",")) {
							PermissionShareBean permissionShareBean = getPermissionShareBean(sourceType, dataId,
									targetType, targetId, Util.getIntValue(pType, 1), permission.getId(), tableName,
									permissionId, maxShowLevel, minShowLevel, containsSup, containsLow, roleLevel,
									jobLevel, jobLevelText, tenantKey);
							permissionShareBeans.add(permissionShareBean);
						}
					}
				}

			}
		} else {
			// 获取授权对象ID及授权对象类型
			OrgType orgType = permission.getOrgType();
			Long orgId = permission.getOrgId();
			// Org path. The raw creatorRelated, which may be null, is passed to
			// tranOrgTypeToTargetType.
			int targetType = tranOrgTypeToTargetType(orgType, containsSup, containsLow, roleLevel, jobLevel,
					permission.getCreatorRelated(), containExtra);
			String targetIdString = "";
			if (orgType == OrgType.field_employee || orgType == OrgType.field_department
					|| orgType == OrgType.field_company || orgType == OrgType.field_post
					|| orgType == OrgType.field_employee_condition || orgType == OrgType.field_ebuilder
					|| orgType == OrgType.field_employee_share_condition) {
				// Field org types take their targets from the record's field value, which may hold
				// several comma-separated ids; no value means no rows. Example: the field value
				// "5,9" makes targets 5 and 9.
				targetIdString = Util.null2String(fieldValuesMap.get(fieldName));
				if (Util.isEmpty(targetIdString)) {
					log.info("fieldValuesMap have not fieldName info");
					return permissionShareBeans;
				}
				// 处理虚拟维度
				if (Util.isNotEmpty(orgVitualTypeList) && Util.isNotEmpty(targetIdString)) {
					List<String> targetIdList = Arrays.asList(targetIdString.split(","));
					if (Util.isNotEmpty(targetIdList)) {
						virtualTargetIdsList = ebuilderVirtualDimensionsUtils.getVirtualSuperiorSndSubordinate(targetIdList.stream().map(Long::valueOf).collect(Collectors.toList()), orgVitualTypeList, permission, tenantKey, targetIdString);
					}
				}
			} else {
				targetIdString = Util.null2String(orgId);
			}
			// A non-field permission with no orgId targets 0.
			if (Util.isEmpty(targetIdString)) {
				targetIdString = "0";
			}
			String[] targetIds = targetIdString.split(",");
			List<String> virtualTargetIdList = new ArrayList<>();
			// getTargetId may rewrite targetIds in place (to subcompany, department or position
			// ids) and may fill virtualTargetIdList; its return value replaces targetType.
			targetType = getTargetId(permission, targetIds, targetType, tenantKey, false, virtualTargetIdList);
			// field_ebuilder rows are built entirely by GetEbuilderFieldPermissionBeans. The
			// record id is put into the passed map first, so that map gains an id entry.
			if (orgType == OrgType.field_ebuilder) {
				fieldValuesMap.put("id", dataId);

				EbuilderFieldPermissionResetParam ebuilderFieldPermissionResetParam = new EbuilderFieldPermissionResetParam(
						permission.getBelongId(), permission, new ArrayList<>(Arrays.asList(fieldValuesMap)), permissionId, 1, tableName,
						physicalTableFieldsDbNameMap, fieldName,user);
				return getEbuilderFieldPermissionBeans.getEbuilderFieldPermissionBeans(ebuilderFieldPermissionResetParam);
			}
			//如果为关联用户条件授权或组织条件授权
			if (orgType == OrgType.field_employee_condition || orgType == OrgType.field_employee_share_condition || orgType == OrgType.field_employee_organization) {
				if (fieldValuesMap != null) { fieldValuesMap.put("id", dataId); }
				List<PermissionShareBean> employeeConditionPermissions = employeeConditionPermission(permission, user,
						fieldValuesMap, permissionId);
				permissionShareBeans.addAll(employeeConditionPermissions);
			} else {
				// Virtual department ids found by getTargetId replace the targets.
				if (Util.isNotEmpty(virtualTargetIdList)) {
					targetIds = virtualTargetIdList.toArray(new String[virtualTargetIdList.size()]);
				}
				// With virtual dimensions, employee-type permissions write the collected virtual
				// ids, filtered by security level, as type 17. Department-type permissions write
				// targetIds as type 2 or 2002.
				if (Util.isNotEmpty(orgVitualTypeList)) {
					if (Util.isNotEmpty(virtualTargetIdsList) && checkPermissionIsEmployee) {
						targetIds = Util.null2String(com.zalmevel.common.form.util.StringUtils.join(virtualTargetIdsList, ",")).split(",");
						// 相关人类型为本人时,targetType是人员,则需过滤掉不符合密级范围的人员
						targetIds = filterTargetId(targetIds, maxShowLevel, minShowLevel, user.getTenantKey());
						targetType = 17;
						// 授权源类型
						sourceType = 1;
						List<PermissionShareBean> permissionShareBeanList = ebuilderVirtualDimensionsUtils.getPermissionShareBeanList(orgVitualTypeList, sourceType, dataId, targetType, targetIds, rightType, permission.getId(), yunDataTableName, permissionId, maxShowLevel, minShowLevel, containsSup, containsLow, roleLevel, jobLevel, jobLevelText, tenantKey);
						if (Util.isNotEmpty(permissionShareBeanList)) {
							permissionShareBeans.addAll(permissionShareBeanList);
						}
					}
					if (checkPermissionIsDepartment) {
						if (containExtra == 1) {
							targetType = 2002;
						} else {
							targetType = 2;
						}
						List<PermissionShareBean> permissionShareBeanList = ebuilderVirtualDimensionsUtils.getPermissionShareBeanList(orgVitualTypeList, sourceType, dataId, targetType, targetIds, rightType, permission.getId(), yunDataTableName, permissionId, maxShowLevel, minShowLevel, containsSup, containsLow, roleLevel, jobLevel, jobLevelText, tenantKey);
						if (Util.isNotEmpty(permissionShareBeanList)) {
							permissionShareBeans.addAll(permissionShareBeanList);
						}
					}
				} else {
					// Without virtual dimensions each target gets plain rows. Targets with a
					// non-positive target type are skipped, which drops every org type that
					// tranOrgTypeToTargetType leaves at -1.
					for (String targetId : targetIds) {
						if (targetType > 0) {
							String type = DataSqlUtil.getInsertPermissionType(rightType);
							for (String pType : type.split(",")) {
								PermissionShareBean permissionShareBean = getPermissionShareBean(sourceType, dataId,
										targetType, Util.getLongValue(targetId), Util.getIntValue(pType, 1),
										permission.getId(), yunDataTableName, permissionId, maxShowLevel, minShowLevel,
										containsSup, containsLow, roleLevel, jobLevel, jobLevelText, tenantKey);
								permissionShareBeans.add(permissionShareBean);
							}
						}
					}
				}
			}
		}
		return permissionShareBeans;
	}

	/**
	 * Keeps only employees whose security level lies within the permission's range, as judged by
	 * BaseRightUtil.checkSeclevel. Ids with no employee record are dropped, and the result follows
	 * the order the employee service returns.
	 */
	public String[] filterTargetId(String[] targetIds, Integer maxShowLevel, Integer minShowLevel, String tenantKey) {
		List<Long> userIds = Arrays.stream(targetIds)
				.map(targetId -> Util.getLongValue(targetId))
				.collect(Collectors.toList());
		// A null result from the employee service becomes an empty list, so the method then
		// returns an empty array.
		List<SimpleEmployee> employees = Optional.ofNullable(hrmCommonEmployeeService.getEmployeeByIds(userIds, tenantKey))
				.orElse(new ArrayList<>(1));
		employees = employees.stream()
				.filter(employee -> baseRightUtil.checkSeclevel(maxShowLevel, minShowLevel, employee.getSecLevel()))
				.collect(Collectors.toList());
		userIds = employees.stream().map(IdEntity::getId).collect(Collectors.toList());
		String[] ids = userIds
				.stream()
				.map(Util::null2String)
				.collect(Collectors.toList())
				.toArray(new String[userIds.size()]);
		return ids;
	}

	/**
	 * Builds one share row, with defaults for absent settings. Target id becomes 0, max security
	 * level 9999 and min -9999. Sup and sub inclusion are true only for the value 1, role and
	 * station level default to 0, and the station id is parsed from jobLevelText or set to 0.
	 * batchAddPermissions replaces the generated id when the row goes through it. Create and
	 * update time share one timestamp.
	 */
	public static PermissionShareBean getPermissionShareBean(int sourceType, Long sourceId, int targetType,
			Long targetId, int permissionType, Long permissionConfigId, String tableName, String permissionId,
			Integer maxShowLevel, Integer minShowLevel, Integer containsSup, Integer containsLow, Integer roleLevel,
			Integer jobLevel, String jobLevelText, String tenantKey) {
		PermissionShareBean permissionShareBean = new PermissionShareBean();
		permissionShareBean.setId(IdGenerator.generate());
		permissionShareBean.setModuleId("0");
		permissionShareBean.setSourceType(sourceType);
		permissionShareBean.setSourceId(sourceId);
		permissionShareBean.setTargetType(targetType);
		permissionShareBean.setTenantKey(tenantKey);
		if (targetId == null) {
			targetId = 0L;
		}
		permissionShareBean.setTargetId(targetId);
		permissionShareBean.setPermissionId(permissionId);
		permissionShareBean.setTableName(yunDataTableName);
		permissionShareBean.setPermissionType(permissionType);
		permissionShareBean.setPermissionConfigId(permissionConfigId);
		permissionShareBean.setTargetMaxSecLevel(Util.getIntValue(StringUtils.toString(maxShowLevel), 9999));
		permissionShareBean.setTargetMinSecLevel(Util.getIntValue(StringUtils.toString(minShowLevel), -9999));
		permissionShareBean.setTargetSupBordinateInclude(Util.getIntValue(StringUtils.toString(containsSup), 0) == 1);
		permissionShareBean.setTargetSubBordinateInclude(Util.getIntValue(StringUtils.toString(containsLow), 0) == 1);
		permissionShareBean.setTargetRoleLevel(Util.getIntValue(StringUtils.toString(roleLevel), 0));
		permissionShareBean.setTargetStationLevel(Util.getIntValue(StringUtils.toString(jobLevel), 0));
		permissionShareBean.setTargetStationBsId(Util.getLongValue(jobLevelText, 0L));
		Timestamp currentTimestamp = DateUtils.getCurrentTimestamp();
		permissionShareBean.setCreateTime(currentTimestamp);
		permissionShareBean.setUpdateTime(currentTimestamp);
		return permissionShareBean;
	}

	/**
	 * A lookup failure is logged and treated as a missing field, which yields an empty name.
	 */
	private String getFieldNameById(Long fieldId, String tenantKey, String tableName, Map<String, String> physicalTableFieldsDbNameMap) {
		Field field = null;
		try {
			field = fieldPublicDao.getFieldById(fieldId, tenantKey);
		}catch (Exception e){
			log.error("getFieldNameById {}获取字段异常, err",fieldId,e );
		}
		return getFieldNameById(field,tenantKey,tableName,physicalTableFieldsDbNameMap) ;
	}

	/**
	 * Detail-table fields (subFormId > 0) are named field_<id>, and fields with number 0 use their
	 * own name. Numbered fields are field_<number> on ebdf_data, or the mapped column name on a
	 * physical table, keyed by the field id as a string. Example: field id 88 with number 5 gives
	 * field_5 on ebdf_data; elsewhere it gives the map value for "88", which is null when the map
	 * has no entry.
	 */
	private String getFieldNameById(Field field, String tenantKey, String tableName, Map<String, String> physicalTableFieldsDbNameMap) {
		String fieldName = "";
		if (field != null) {
			if(field.getSubFormId()!=null && field.getSubFormId()>0){
                return "field_" + field.getId();
			}
			int number = field.getNumber();
			if (number == 0) {
				fieldName = field.getName();
			} else {
				if (yunDataTableName.equals(tableName)) {
					fieldName = "field_" + number;
				} else {
					fieldName = physicalTableFieldsDbNameMap.get(Util.null2String(field.getId()));
				}
			}
		}
		return fieldName;
	}

	@Override
    @Deprecated
	public void resetAllPermission(Long objId, String tenantKey) {
		
    }

	@Override
	public void resetSinglePermission(Long objId, Long permissionConfigID, String tenantKey) {
		
	}

	/**
	 * Oracle does not accept AS before a table alias, so there the alias follows after spaces
	 * only. Example: uf_x becomes "uf_x as form_table_data" on other databases.
	 */
	private String getPhysicalTableAlias(String tableName) {
		if (ebuilderDBUtil.isOracle()) {
			return tableName + "  form_table_data";
		}
		return tableName + " as form_table_data";
	}

	/**
	 * Adjusts target ids and type by creatorRelated for field_employee and employee permissions,
	 * rewriting targetIds in place; other org types return targetType unchanged.
	 * isExistVirtualType is true when orgVirtualType is empty or "1", and then virtualTypeList is
	 * empty. Virtual department ids are appended to virtualTargetIdList, which is shared by all
	 * target ids.
	 */
	private int getTargetId(Permission permission, String[] targetIds, int targetType, String tenantKey,boolean isFieldEbuilder, List<String> virtualTargetIdList) {
		OrgType orgType = permission.getOrgType();
		Integer containExtra = permission.getContainExtra();
		Integer creatorRelated = permission.getCreatorRelated() == null ? 0 : permission.getCreatorRelated();
        boolean isExistVirtualType = Util.isEmpty(permission.getOrgVirtualType()) || Util.equals(permission.getOrgVirtualType(), "1") ? true : false;
        String virtualType = isExistVirtualType ? "" : permission.getOrgVirtualType();
        List<Long> virtualTypeList = Arrays.asList(virtualType.split(",")).stream()
				.filter(e -> Util.isNotEmpty(e))
				.map(Long::valueOf)
				.collect(Collectors.toList());
		if (orgType == OrgType.field_employee || orgType == OrgType.employee) {
			if (creatorRelated == 1) {
				targetType = 18;
			} else if (creatorRelated == 4) { // 上级经理
				targetType = 19;
			} else if (creatorRelated == 2) {
				targetType = 5;
				// Each employee id is replaced by its subcompany id. Example: targets ["5"] become
				// the subcompany id of employee 5.
				for (int targetIndex = 0; targetIndex < targetIds.length; targetIndex++) {
					targetIds[targetIndex] = Util.null2String(hrmCommonEmployeePlusService
							.getSubcompanyIdByEmployeeId(Util.getLongValue(targetIds[targetIndex],0L), tenantKey));
				}
			} else if (creatorRelated == 3) {
				if (containExtra == 1) {
					targetType = 2002;
				} else {
					targetType = 2;
				}
				for (int targetIndex = 0; targetIndex < targetIds.length; targetIndex++) {
					SimpleEmployee targetEmployee = hrmCommonUtil.getSimpleEmployee(Util.getLongValue(targetIds[targetIndex],0L));
					// 处理虚拟维度
					if (!isExistVirtualType && Util.isNotEmpty(virtualTypeList)) {
						for (Long virtualTypeId : virtualTypeList) {
							if (virtualTypeId.equals(1L)) {
								virtualTargetIdList.add(Util.null2String(Objects.isNull(targetEmployee) ? -1L
										: Objects.isNull(targetEmployee.getDepartment()) ? -1L
										: Util.getLongValue(targetEmployee.getDepartment().getId(), -1L)));
							} else {
								HrmEmployeeVirtual hrmEmployeeVirtual = ebuilderVirtualDimensionsUtils.getVirtualDimensionsEmployeeInfo(virtualTypeId, Util.getLongValue(targetIds[targetIndex],0L), tenantKey);
								if (Util.isEmpty(hrmEmployeeVirtual)) {
									continue;
								}
								HrmDepartmentComInfo orgInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, hrmEmployeeVirtual.getOrgid());
								if (Util.isEmpty(orgInfo) || (orgInfo.getType().equalsIgnoreCase("subcompany"))) {
									continue;
								}
								Long currentDepartmentId = orgInfo.getId();
								if (Objects.isNull(currentDepartmentId)) {
									continue;
								}
								virtualTargetIdList.add(Util.null2String(currentDepartmentId));
							}
						}
						if (Util.isEmpty(virtualTargetIdList)) {
							targetIds[targetIndex] = Util.null2String(-1L);
						}
					} else {
						// Without virtual types, the target becomes the employee's department id,
						// or -1 when the employee or department is unknown.
						targetIds[targetIndex] = Util.null2String(Objects.isNull(targetEmployee) ? -1L
								: Objects.isNull(targetEmployee.getDepartment()) ? -1L
								: Util.getLongValue(targetEmployee.getDepartment().getId(), -1L));
					}
				}
			} else if (creatorRelated == 5) {
				if (containExtra == 1) {
					targetType = 13112;
				} else {
					targetType = 1312;
				}
				for (int targetIndex = 0; targetIndex < targetIds.length; targetIndex++) {
					SimpleEmployee targetEmployee = hrmCommonUtil
							.getSimpleEmployee(Util.getLongValue(targetIds[targetIndex],0L));
					// Each target becomes the position id of its employee, or -1 when the employee
					// or position is unknown.
					targetIds[targetIndex] = Util.null2String(Objects.isNull(targetEmployee) ? -1L
							: Objects.isNull(targetEmployee.getPosition()) ? -1L
							: Util.getLongValue(targetEmployee.getPosition().getId(), -1L));
				}
			} else if (creatorRelated == 6) {
				targetType = 1801;
			} else if (creatorRelated == 7) {
				if (containExtra == 1) {
					targetType = 2002;
				} else {
					targetType = 2;
				}
				// Each target becomes the parent of its employee's department, or -1 when that
				// parent is missing or is a subcompany. With virtual types the parents are added
				// to virtualTargetIdList instead.
				for (int targetIndex = 0; targetIndex < targetIds.length; targetIndex++) {
					SimpleEmployee targetEmployee = hrmCommonUtil.getSimpleEmployee(Util.getLongValue(targetIds[targetIndex],0L));
					Long depId = Objects.isNull(targetEmployee) ? -1L
							: Objects.isNull(targetEmployee.getDepartment()) ? -1L
							: Util.getLongValue(targetEmployee.getDepartment().getId(), -1L);
					HrmDepartmentComInfo hrmDepartmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, depId);
					String parentId = Util.null2String(Objects.nonNull(hrmDepartmentComInfo)?Util.null2String(hrmDepartmentComInfo.getParent()):"-1");
					HrmDepartmentComInfo parentDep = comInfoCache.getCacheById(HrmDepartmentComInfo.class,Util.getLongValue(parentId));
					String tempTargetId = "-1";
					if (Objects.nonNull(parentDep)&&!"subcompany".equalsIgnoreCase(parentDep.getType())){
						tempTargetId = parentId;
					}

					if (!isExistVirtualType && Util.isNotEmpty(virtualTypeList)) {
						for (Long virtualTypeId : virtualTypeList) {
							if (virtualTypeId.equals(1L) && Util.getLongValue(tempTargetId) > 0) {
								virtualTargetIdList.add(tempTargetId);
								continue;
							}
							HrmEmployeeVirtual hrmEmployeeVirtual = ebuilderVirtualDimensionsUtils.getVirtualDimensionsEmployeeInfo(virtualTypeId, Util.getLongValue(targetIds[targetIndex],0L), tenantKey);
							if (Util.isEmpty(hrmEmployeeVirtual)) {
								continue;
							}
							HrmDepartmentComInfo orgInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, hrmEmployeeVirtual.getOrgid());
							if (Util.isEmpty(orgInfo) || (orgInfo.getType().equalsIgnoreCase("subcompany"))) {
								continue;
							}
							Long parentDepartmentId = orgInfo.getParent();
							if (Objects.isNull(parentDepartmentId)) {
								continue;
							}
							virtualTargetIdList.add(Util.null2String(parentDepartmentId));
						}
						if (Util.isEmpty(virtualTargetIdList)) {
							targetIds[targetIndex] = Util.null2String(-1L);
						}
					} else {
						targetIds[targetIndex] = tempTargetId;
					}
				}
			}else if(creatorRelated==0&&isFieldEbuilder){
				targetType = -1;
			}
		}
		return targetType;
	}

	/**
	 * Builds rows for employee-condition permissions from the options stored on the record's form
	 * data. Without a record id it returns nothing, and the id must be a Long, since it is cast.
	 * form_data_id is looked up case-insensitively and, when absent, fetched from DataService and
	 * stored back into the map. Option types are mapped to target types and unmapped ones are
	 * skipped; each remaining option gets one row per insert permission type.
	 */
	private List<PermissionShareBean> employeeConditionPermission(Permission permission, SimpleEmployee user,
			Map<String, Object> data, String permissionKey) {
		List<PermissionShareBean> permissionShareBeans = new ArrayList<>();
		if (data == null || data.get("id") == null) { return permissionShareBeans; }
		Long dataId = (Long) data.get("id");
		if (MapUtil.getObjectIgnoreCase(data,"form_data_id") == null) {
			String formDataId = dataService.getFormDataIdByDataId(user.getTenantKey(), dataId);
			data.put("form_data_id", formDataId);
		}
		Long formDataId = Long.valueOf(Util.null2String(MapUtil.getObjectIgnoreCase(data,"form_data_id")));
		Long orgId = permission.getOrgId();
		Long permissionId = permission.getId();
		Integer minShowLevel = permission.getMinShowlevel();
		Integer maxShowLevel = permission.getMaxShowlevel();
		String rightType = permission.getRightType();
		Map<String, FormDataOption> optionMap = formUtil.getFormDataOptionMapByDfId(formDataId, orgId, user);
		if (optionMap != null) {
			int targetType = 0;
			for (FormDataOption formDataOption : optionMap.values()) {
				ModuleSource optType = formDataOption.getType();
				targetType = getEmployeeConditionTargetId(optType);
				if (targetType <= 0) { continue; }
				String optionId = formDataOption.getOptionId();
				String type = DataSqlUtil.getInsertPermissionType(rightType);
				for (String pType : type.split(",")) {
					PermissionShareBean permissionShareBean = getPermissionShareBean(
							1, dataId, targetType, Util.getLongValue(optionId),
							Util.getIntValue(pType, 1), permissionId, yunDataTableName, String.valueOf(permissionKey),
							maxShowLevel, minShowLevel, null, null, null, null, null, user.getTenantKey());
					permissionShareBeans.add(permissionShareBean);
				}
			}
		}
		return permissionShareBeans;
	}

	/**
	 * Maps an option type to the target type used on share rows; null and unlisted types give -1.
	 * user and resource share 1, dept and department share 2, and group and channel share 14.
	 * position gets 1312, the code tranOrgTypeToTargetType gives a post without jobLevel 1 or 2
	 * and without containExtra.
	 */
	private int getEmployeeConditionTargetId(ModuleSource optType) {
		int targetType = -1;
		if (optType == null) { return targetType; }
		switch (optType) {
		case user:
		case resource:
			targetType = 1;
			break;
		case dept:
		case department:
			targetType = 2;
			break;
		case subcompany:
			targetType = 5;
			break;
		case group:
		case channel:
			targetType = 14;
			break;
		case role:
			targetType = 10;
			break;
		case position:
			targetType = 1312;
			break;
		case all:
			targetType = 11;
			break;
		case external:
			targetType = 110;
			break;
		default:
		}
		return targetType;
	}

	/**
	 * This and the following dynamic-permission methods delegate to DynamicPermissionBuilder and
	 * log any exception. The exception becomes an empty SQL string, an empty list or false.
	 */
	@Override
	public String getDynamicPermissionConditionSql(Long objId, DataPermissionTypeEnum permissionType, SimpleEmployee user, String tableName) {
		try {
			return dynamicPermissionBuilder.getDynamicPermissionConditionSql(objId, permissionType, null ,user, tableName);
		}catch (Exception e){
			log.error(e.getMessage(),e);
			return "";
		}
	}

	@Override
	public String getDynamicShareDataConditionSql(Long objId,List<ShareData> shareDataList,DataPermissionTypeEnum permissionType,
                                                  SimpleEmployee user, String tableName) {
		try {
			return dynamicPermissionBuilder.getPermissionConditionSqlFormShareData(objId,shareDataList,permissionType,null ,user, tableName);
		}catch (Exception e){
			log.error(e.getMessage(),e);
			return "";
		}
	}


	@Override
	public List<Permission> getMeetDynamicPermissionByDataId(Long objId, Long dataId,
															 DataPermissionTypeEnum permissionType, SimpleEmployee user, String tableName) {
		try{
			return dynamicPermissionBuilder.getMeetDynamicPermissionByDataId(objId, dataId,permissionType, user,tableName);
		}catch (Exception e){
			log.error(e.getMessage(),e);
			return new ArrayList<>();
		}

	}

	@Override
	public boolean checkDynamicPermission(Long objId, Long dataId, DataPermissionTypeEnum dataPermissionType,
			FilePermissionType fileRight, SimpleEmployee user, String tableName) {
	    try{
			return dynamicPermissionBuilder.checkDynamicPermission(objId,dataId,dataPermissionType,fileRight,user,tableName);
		}catch (Exception e){
			log.error(e.getMessage(),e);
			return false;
		}
	}

	@Override
	public boolean checkDynamicPermission(Long objId, Long dataId, List<Permission> permissions,
										   DataPermissionTypeEnum dataPermissionType, FilePermissionType fileRight, SimpleEmployee user, String tableName) {
		try{
			return dynamicPermissionBuilder.checkDynamicPermission(objId,dataId,permissions,dataPermissionType,fileRight,user,tableName);
		}catch (Exception e){
			log.error(e.getMessage(),e);
			return false;
		}
	}

	/**
	 * Only objects whose table type is virtual or vform (case-insensitive) are checked; others
	 * return false. Queries the form's data source with the given conditions plus an id-equality
	 * condition. Access is granted when the count is positive and, if any returned row has an id,
	 * one of those ids equals dataId. Example: count 2 with ids 5 and 7 gives true for dataId 7
	 * and false for dataId 9; count 1 with no ids in the rows gives true.
	 */
	@Override
	public boolean checkVFormSignalDataConditionPermission(List<String> conditionDatas, Long objId, Long dataId,SimpleEmployee user) {
		Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		boolean isVform =  Util.equalsIgnoreCase(obj.getTableType(), "virtual") || Util
				.equalsIgnoreCase(obj.getTableType(), "vform");
		if (!isVform) { return false;}
		ConditionTreeDto condition = getVFormSignalDataCondition(conditionDatas, objId, dataId, user);
		QueryDto queryDto = new QueryDto();
		queryDto.setConditionTrees(condition);
		queryDto.setConditions(Collections.emptyList());
		queryDto.setDataList();
		queryDto.setGroupId(obj.getVformGroupId());
		queryDto.setTableId(obj.getVformSourceId());
		queryDto.setAppId(ebRuntimeHelper.handleDataSetAppId(obj.getEbAppId()));
		VformUtil.checkDetailTableField(queryDto);
		Map<String, Object> ebuilderDataConfig = new HashMap<>();
		Map<String,Object> dataSetup = new HashMap<>();
	    ebuilderDataConfig.put("dataSetup",dataSetup);
		ebuilderDataConfig.put("type",obj.getVformSourceType());
		dataSetup.put("dataPermission",obj.getVformDataPermission());
		queryDto.setPermissionType(obj.getVformDataPermission());
	    queryDto.setEbuilderDataConfig(ebuilderDataConfig);
		queryDto.setCompName(CacheKeyDataEnum.objId.name());
		queryDto.setCompId(StringUtils.toString(objId));
		Map<String, Object> originDatas = vformUtil.getListDatas(obj, queryDto, user);
		int count = Util.getIntValue(Util.null2String(originDatas.get("count")));
		// Keys are made case-insensitive so that list and id are found whatever casing the source
		// uses.
		originDatas = EbuilderDBUtil.getCaseInsensitiveMap(originDatas);
		boolean hasIdRes = false;
		boolean idResMatch = false;
		if (Util.isNotEmpty(originDatas.get("list"))) {
			List<Map<String, Object>> dataRes = (List<Map<String, Object>>) originDatas.get("list");
			for (Map<String, Object> dataRe : dataRes) {
				dataRe = EbuilderDBUtil.getCaseInsensitiveMap(dataRe);
				String idRes = Util.null2String(dataRe.get("id"));
				if (Util.isEmpty(idRes)) { continue;}
				hasIdRes = true;
				idResMatch = Util.equals(idRes,Util.null2String(dataId));
				if (idResMatch) {break;}
			}
		}
		boolean hasDataPermission = count > 0 ;
		if (hasDataPermission && hasIdRes) {
			hasDataPermission = idResMatch;
		}
		return hasDataPermission;
	}

	/**
	 * Parses each condition string into a tree and merges them with merge mode "0". It then builds
	 * an id-equals-dataId condition and merges both with mode "1". The first merge's conditionStr
	 * and filterConditionType are copied onto the result when present.
	 */
	public ConditionTreeDto getVFormSignalDataCondition(List<String> conditionDatas,Long objId,Long dataId,SimpleEmployee user) {
		List<ConditionTreeDto> conditionEditors = new ArrayList<>();
		if (Util.isNotEmpty(conditionDatas) && conditionDatas.size() > 0) {
			for (String conditionData : conditionDatas) {
				ConditionTreeDto conditionEditor = EbuilderConditionUtil.getConditionTreeDto(conditionData);
				conditionEditors.add(conditionEditor);
			}
		}
		ConditionTreeDto conditionEditor = vformConditionUtil.mergeCondition(conditionEditors, objId, "0");
		String conditionStr = conditionEditor.getConditionStr();
		Integer filterConditionType = conditionEditor.getFilterConditionType();
		ConditionTreeDto idCondition = vformConditionUtil.getCondition(StringUtils.toString(objId), FilterConditionTypeEnum.eq, new VformField(
				"id", "id", "String"), Util.null2String(dataId), user.getTenantKey());
		vformConditionUtil.mergeCondition(Arrays.asList(conditionEditor, idCondition), objId,
				"1");
		 ConditionTreeDto conditionTreeDto = vformConditionUtil.mergeCondition(Arrays.asList(conditionEditor, idCondition), objId,
				"1");
		if (Util.isNotEmpty(conditionStr)) { conditionTreeDto.setConditionStr(conditionStr);}
		if (Util.isNotEmpty(filterConditionType)) { conditionTreeDto.setFilterConditionType(filterConditionType);}
		return conditionTreeDto;
	}


	/**
	 * 用于生成对台账权限id的查询子权限权限的sql
	 */
	@Override
	public String getEbPermissionExtendSql(Long objId){
		// Reads up to 900 configuration ids of the object (page 1, size 900, delete_type 0) and
		// lists them inline, always adding 10000. Example: configs 31 and 32 give " and
		// permission_config_id in (31,32,10000)", with the ids in set order. A larger result is
		// expressed as a subquery over ebdf_permission instead.
		String permissionSql = "select id from ebdf_permission where belong_id = " + objId + " and delete_type = 0";
		Page page = new Page(1,900);
		Page<Map<String, Object>> mapPage = ebBaseDao.executePageSelectSql(page, permissionSql, new ArrayList<>());
		List<Map<String, Object>> records = Optional.ofNullable(mapPage.getRecords()).orElse(new ArrayList<>());
		StringBuilder builder = new StringBuilder();
		if(records.size()<=900){
			//避免为空
			Set<String> permissionIds = records.stream()
					.map(record-> Util.null2String(Util.getLongValue(MapUtil.getObjectIgnoreCase(record,"id"))))
					.collect(Collectors.toSet());
			permissionIds.add("10000");
			builder.append(" and permission_config_id in (").append(String.join(",",permissionIds)).append(")");
		}else{
			builder.append(" and permission_config_id in (select id from (");
			// Oracle needs FROM dual for a constant select; other databases accept a bare select.
			if(ebuilderDBUtil.isOracle()){
				builder.append(" select 10000 as id FROM dual ");
			}else{
				builder.append(" select 10000 as id ");
			}
			builder.append(" union all ");
			builder.append(" select t2.id from ebdf_permission t2 where t2.belong_id = ").append(objId).append(" ) t)");
		}
		return builder.toString();
	}

	/**
	 * True for creatorRelated org-type permissions whose creatorRelated value is null or 0 and
	 * which carry no condition; callers skip such permissions and write no rows for them.
	 */
	public static boolean creatorPermissionContinue(Permission permission) {
		boolean haveCondition = (!Util.isEmpty(permission.getConditionId()) && !Util.isEmpty(permission.getConditionSql())) || !Util.isEmpty(permission.getConditionData());
		Integer creatorRelated = permission.getCreatorRelated()==null?0:permission.getCreatorRelated();
		return permission.getOrgType() == OrgType.creatorRelated && creatorRelated == 0 && !haveCondition;
	}


	/**
	 * Pages through the permission detail ids of the given records (and configurations, when
	 * given) in ebdf_data_ph_<permissionId>, 1000 per page. Each non-empty page is stored in
	 * ebCache under cacheKey, with the page number as field, for 21600 seconds (six hours).
	 * Returns the number of pages queried, including the last short or empty one. Example: 2500
	 * ids return 3; 2000 ids also return 3, with an empty, unstored third page; none returns 1.
	 */
	@Override
	public int needDeleteId(List<Long> sourceIds, List<Long> permissionConfigIds, String permissionId, String tenantKey, String cacheKey) {
		int current = 1;
		int count = 0;
		int size = 1000;
		boolean hasNext = true;
		String permissionTableName = "ebdf_data_ph_" + permissionId;
		while(hasNext){
			count++;
			Page<Long> page = new Page<>(current,size);
			Page<Long> permissionShareBeanPage = permissionDao.getPermissionDetailId(page, sourceIds, permissionConfigIds, permissionTableName, tenantKey);
			List<Long> permissionShareBeanList = permissionShareBeanPage.getRecords();
			if(CollectionUtils.isNotEmpty(permissionShareBeanList)){
				ebCache.set(cacheKey,Util.null2String(count),permissionShareBeanList,21600);
			}
			// A page shorter than 1000 ends the loop.
			hasNext = permissionShareBeanList.size() >= size;
			current++;
		}
		return count;
	}

	/**
	 * Deletes pages 1 through pageCount as staged by needDeleteId; pages that were never stored or
	 * have expired are skipped. The staging key is removed afterwards.
	 */
	@Override
	public void pageDeteleById(String tenantKey, int pageCount, String cacheKey, String permissionId) {
		for (int i = 1; i <= pageCount; i++) {
			Object o = ebCache.get(cacheKey, i+"");
			if(o != null){
				deletePermissionDataById((List<Long>) o, permissionId, tenantKey);
			}
		}

		ebCache.delWithoutAop(cacheKey);

	}
}
