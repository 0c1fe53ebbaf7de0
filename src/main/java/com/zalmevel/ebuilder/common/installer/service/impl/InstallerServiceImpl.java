/*
 * Imports an exported application package into the tables that ExportConfig rows list for one
 * service. importDatas picks one of four paths by import type. Insert assigns new keys and
 * rewrites foreign keys through a table -> (old id -> new id) map; update merges the previous
 * import's map with the ids found here and splits rows into inserts, updates and deletes; the two
 * origin paths keep keys as they are. Each path runs per-service pre-handlers, writes rows one by
 * one with dialect-specific SQL, caches progress and status, and queues a status message carrying
 * the id and primary-key maps. undoDatas deletes by those recorded keys, and handlePostProcess
 * routes post-import work by service.
 */
package com.zalmevel.ebuilder.common.installer.service.impl;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.map.CaseInsensitiveMap;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.producer.client.AsyncClient;
import com.zalmevel.common.baseserver.info.BaseEnvInfoService;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerRecordDetail;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.dao.ImportDatasMapper;
import com.zalmevel.ebuilder.common.installer.dao.ImportPermissionMapper;
import com.zalmevel.ebuilder.common.installer.dao.InstallerLayoutComponentDao;
import com.zalmevel.ebuilder.common.installer.dao.QueryImportDatasMapper;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderUndoContext;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.service.DesignerConvertService;
import com.zalmevel.ebuilder.common.installer.service.InstallerService;
import com.zalmevel.ebuilder.common.installer.service.PostHandleService;
import com.zalmevel.ebuilder.common.installer.service.PreHandleService;
import com.zalmevel.ebuilder.common.installer.utils.EbuilderFormPhysicalTableUtils;
import com.zalmevel.ebuilder.common.installer.utils.ImportPermissionUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.common.installer.utils.RemoveSomeFieldsUtil;
import com.zalmevel.ebuilder.common.installer.utils.Util;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.framework.util.JsonUtil;
import com.zalmevel.framework.utils.WeaverConfigUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 模块导入实现类 模块导入分为几步：第一步是对要插入数据建立id映射，第二步是构建id关系外键替换映射，
 * 第三步是根据关系表替换关系外键，第四步是执行插入操作。 当导入为更新方式时，则在第一步重新构造IDMAP，第二步构建多余部分，实际第四步为三步：
 * 1.新增部分数据插入操作。2.更新部分执行更新，更新即把原有数据修改成当前导入数据。3.删除多余部分，把非更新部分，不含于当前导入的数据删除。
 *
 */
@Deprecated
@AopClass
@Service("installerService")
public class InstallerServiceImpl implements InstallerService {
	private Logger logger = LoggerFactory.getLogger(InstallerServiceImpl.class);

	@Autowired
	private BaseCache baseCache;

	/**
	 * Compared case-insensitively with the group name that the config utility resolves for each
	 * table's service. A match means the table is in this application's own database, so field
	 * metadata comes from importDatasMapper and inserts run on jdbcTemplate. Any other result
	 * sends both through dataSetService.
	 */
	@Value("${spring.application.name}")
	protected String applicationModuleName;

	@Value("${weaver.installer.designer}")
	private String ebuilderDesigner;

	/**
	 * Carries the final EbuilderInstallerStatus, for success or failure, to the queue named in
	 * sendDatasAfterImport.
	 */
	@Autowired
	protected AsyncClient asyncClient;

	@Autowired
	protected ImportDatasMapper importDatasMapper;

	/**
	 * Reads the rows that already exist in this environment, through queryCurrentTableIds and
	 * initCache, so that the update paths can tell updates from inserts.
	 */
	@Autowired
	protected QueryImportDatasMapper queryDatasMapper;

	@Autowired
	protected ImportPermissionMapper importPermissionMapper;

	@Autowired
	protected InstallerLayoutComponentDao installerLayoutComponentDao;

	/**
	 * Runs the generated INSERT statements for tables owned by this application. doUpdate does not
	 * use it.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Supplies a fresh permission id for each inserted ebdf_obj row. Afterwards it builds the
	 * permission table named by that id's key.
	 */
	@Autowired
	private ImportPermissionUtil importPermissionUtil;

	/**
	 * Serves tables of other services: it reports column metadata and executes Base64-encoded
	 * statements against the LOGIC source type.
	 */
	@Autowired
	private DataSetService dataSetService;

	@Autowired
	private WeaverConfigUtils weaverConfigUtils;

	@Resource(name = "designerConvertAfterPost")
	private DesignerConvertService designerConvertAfterPost;

	@Resource(name = "designerConvertBeforePost")
	private DesignerConvertService designerConvertBeforePost;

	@Resource(name = "edcPreHandleService")
	private PreHandleService edcPreHandleService;
	@Resource(name = "edcPostHandleService")
	private PostHandleService edcPostHandleService;

	@Resource(name = "formPreHandleService")
	private PreHandleService formPreHandleService;
	@Resource(name = "formPostHandleService")
	private PostHandleService formPostHandleService;

	@Resource(name = "actionFlowPreHandleService")
	private ActionFlowPreHandleServiceImpl actionFlowPreHandleService;
	@Resource(name = "actionFlowPostHandleService")
	private ActionFlowPostHandleServiceImpl actionFlowPostHandleService;

	/**
	 * Its deploy environment decides the public_right_table value written for ebdf_obj rows in
	 * doInsert.
	 */
	@Autowired
	private BaseEnvInfoService baseEnvInfoService;

	/**
	 * Entry point for every import. The status record is filled from the request context before
	 * any data is touched, so a failure can still be reported with the task, app and request
	 * details. Exceptions from the chosen path are caught here. They produce a cached "fail" entry
	 * and a queued status with the exception message instead of propagating to the caller.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void importDatas(EbuilderInstallerContext installerContext) {
		RemoveSomeFieldsUtil.remove(installerContext);

		// Numeric context values are turned into text with + "", so a null Long is stored as the
		// text "null" rather than as a missing value.
		EbuilderInstallerStatus ebuilderInstallerStatus = new EbuilderInstallerStatus();
		ebuilderInstallerStatus.setId(IdGenerator.generate());
		ebuilderInstallerStatus.setTaskId(installerContext.getTaskId() + "");
		ebuilderInstallerStatus.setEmployeeId(installerContext.getEmployeeId() + "");
		ebuilderInstallerStatus.setTenantKey(installerContext.getTenantKey());
		ebuilderInstallerStatus.setEteamsId(installerContext.getEteamsId());
		ebuilderInstallerStatus.setServiceName(installerContext.getServiceName());
		ebuilderInstallerStatus.setApplicationName(installerContext.getServiceName());
		ebuilderInstallerStatus.setCreateTime(new Date());
		ebuilderInstallerStatus.setNewAppId(installerContext.getNewAppId() + "");
		ebuilderInstallerStatus.setOldAppId(installerContext.getOldAppId() + "");
		ebuilderInstallerStatus.setImportType(installerContext.getImportType());
		ebuilderInstallerStatus.setAppName(installerContext.getAppName());
		ebuilderInstallerStatus.setFileId(installerContext.getFileId());
		ebuilderInstallerStatus.setImgIdMap(installerContext.getFileIdMap());

		ebuilderInstallerStatus.setIp(installerContext.getIp());
		ebuilderInstallerStatus.setDevice(installerContext.getDevice());
		ebuilderInstallerStatus.setRequestUri(installerContext.getRequestUri());
		ebuilderInstallerStatus.setRequestUrl(installerContext.getRequestUrl());
		ebuilderInstallerStatus.setUserId(installerContext.getUserId());
		ebuilderInstallerStatus.setUserName(installerContext.getUserName());
		// 获取需要导入的数据表
		try {
			// The config rows decide which tables are read from the payload and in what order.
			// Child tables that reuse a parent's new id depend on this order.
			List<ExportConfig> configList = importDatasMapper.getExportConfigList(installerContext.getServiceName());
			// 校验获取配置信息是否正常
			if (configList == null || configList.size() <= 0) {
				// With no config rows the method returns without caching a status or sending a
				// message, so the task shows neither success nor failure.
				return;
			}

			// 根据导入类型表操作
			if (StringUtils.equals(installerContext.getImportType(), "insert")) {
				insertDatas(installerContext, ebuilderInstallerStatus, configList);

			} else if (StringUtils.equals(installerContext.getImportType(), "update")) {
				updateDatas(installerContext, ebuilderInstallerStatus, configList);

			} else if (StringUtils.equals(installerContext.getImportType(), "origin-insert")) {
				originInsertDatas(installerContext, ebuilderInstallerStatus, configList);
			} else {
				originUpdateDatas(installerContext, ebuilderInstallerStatus, configList);
			}

		} catch (Exception e) {
			// The cache key is the service name, ":installerStatus:" and the task id. For example,
			// service svc and task 7 give "svc:installerStatus:7". Its value "fail" overwrites any
			// "success" a path may have set before failing, and 1800 is the expiry passed to the
			// cache.
			baseCache.set("ebuilder-installer", installerContext.getServiceName() + ":"
					+ "installerStatus" + ":" + installerContext.getTaskId(), "fail",
					1800);
			logger.error("InstallerLog => 导入失败,Exception:", e);
			String message = e.getMessage();
			ebuilderInstallerStatus.setStatus("fail");
			ebuilderInstallerStatus.setExceptionMessage(message);
			sendDatasAfterImport(ebuilderInstallerStatus);
		}
	}

	/**
	 * 原样导入入口
	 * <p>
	 * 主键保持原值，不与本环境数据对比，全部数据按插入处理。
	 * 
	 * @param installerContext
	 * @param ebuilderInstallerStatus
	 * @param configList
	 */
	private void originInsertDatas(EbuilderInstallerContext installerContext,
			EbuilderInstallerStatus ebuilderInstallerStatus, List<ExportConfig> configList) {

		// Collects, per table and regardless of the case of the table name, the primary keys this
		// run tried to write. It is serialized into the status, and undoDatas deletes by those
		// keys later.
		Map<String, List<Object>> priMap = new CaseInsensitiveMap<String, List<Object>>();
		Map fileIdMap = installerContext.getFileIdMap();
		// 获取数据
		Map<String, List<Map<String, Object>>> dataMap = (Map<String, List<Map<String, Object>>>) JSONObject
				.parse(installerContext.getDataMap());
		// The payload is a JSON object that maps table names to row lists. It is normalized and
		// its history fields are converted against configList before getIdMap reads primary keys
		// from the rows.
		dataMap = ImportUtils.rebuildDatas(dataMap);
		ImportUtils.handleHistoryFieldConvert(configList, dataMap);
		// 表单模块添加物理表配置信息
		if (StringUtils.equals(installerContext.getServiceName(), "weaver-ebuilder-form-service")) {
			// Adds config entries for the form's physical tables, so the id map and the insert
			// loop below also cover those tables.
			EbuilderFormPhysicalTableUtils.addPhysicalTableConfig(configList, dataMap);
		}
		// 构建ID映射

		Map<String, Map<Object, Object>> idMap = getIdMap(dataMap, configList, installerContext.getNewAppId());

		// 2.构建物理表
		if (StringUtils.equals(installerContext.getServiceName(), "weaver-ebuilder-form-service")) {
			// Physical tables must exist before the insert loop writes rows into them. The empty
			// list passes no data table names here, unlike insertDatas.
			EbuilderFormPhysicalTableUtils.addPhysicalTable(configList, dataMap, idMap, new ArrayList<String>());
		}

		// 前置处理
		if (StringUtils.equals(installerContext.getServiceName(), "weaver-ebuilder-app-service")) {
			reInitDataMap(installerContext, dataMap, configList, idMap, "insertDatas", fileIdMap);
		}

		// Each pre-handler receives the same dataMap and idMap objects that the insert loop and
		// the status use afterwards.
		if (StringUtils.equals(installerContext.getServiceName(), "weaver-edcreportd-service")) {
			edcPreHandleService.preHandle(dataMap, idMap, installerContext.getImportType(),
					installerContext.getTenantKey());
		}
		if (StringUtils.equals(installerContext.getServiceName(), "weaver-ebuilder-form-service")) {
			// 表单模块前置处理
			formPreHandleService.preHandle(dataMap, idMap, installerContext.getImportType(),
					installerContext.getTenantKey());
		}

		if (StringUtils.equals(installerContext.getServiceName(), "weaver-esb-setting-service")) {
			actionFlowPreHandleService.preHandle(dataMap, idMap, installerContext.getImportType(),
					installerContext.getTenantKey());
		}

		// 执行插入操作
		String idMapStr = JsonUtil.toJsonString(idMap);
		// Because getIdMap maps every key to itself, this JSON records each imported key against
		// an equal value.
		ebuilderInstallerStatus.setIdMap(idMapStr);
		// A percent format multiplies by 100 and keeps two decimals. For example, table 3 of 8
		// gives 0.375, which is shown as "37.50%" in a typical locale.
		NumberFormat numberFormat = NumberFormat.getPercentInstance();
		numberFormat.setMinimumFractionDigits(2);
		List<EbuilderInstallerRecordDetail> details = new ArrayList<EbuilderInstallerRecordDetail>();
		String progress = "0.00%";
		// The total counts every config row, including those skipped for lack of records, so the
		// cached progress can stop below 100% until the final status is written.
		Integer totalCount = configList.size();
		Integer index = 0;
		for (ExportConfig exportConfig : configList) {
			/**
			 * 进度条百分比
			 */
			index = index + 1;
			String tableName = exportConfig.getTableName();
			String primaryKey = exportConfig.getPrimaryKey();
			String imgField = exportConfig.getImgField();
			String serviceName = exportConfig.getServiceName();
			String finalName = tableName;

			/**
			 * 获取表字段信息
			 */
			String groupServiceName = weaverConfigUtils.getGroupServiceName(serviceName);
			logger.info("weaverConfigUtils获取服务名,入参:{},结果:{}", serviceName, groupServiceName);
			List<Map<String, String>> fields;
			// For a table owned by this application, the field metadata comes from the local
			// mapper. Otherwise the data source service is asked first, and on any exception the
			// code falls back to the local mapper.
			if (StringUtils.equalsIgnoreCase(groupServiceName, applicationModuleName)) {
				logger.info("InstallerServiceImpl->insertDatas()->tableName:{}", tableName);
				fields = importDatasMapper.getFieldsByTablename(tableName);
				logger.info("InstallerLog => 查询字段成功，fields:{}", JSONObject.toJSONString(fields));
			} else {
				try {
					Map<String, Object> map = dataSetService.queryForFieldByDataType(SourceType.LOGIC, serviceName,
							tableName);
					// Each field entry is a map. doInsert reads its "columnname" and "datatype"
					// keys to choose the columns and format the values.
					fields = (List<Map<String, String>>) map.get("fields");
					logger.info("InstallerLog => 多数据源查询字段成功，tablename:{},fields:{}", tableName,
							JSONObject.toJSONString(fields));
				} catch (Exception e) {
					fields = importDatasMapper.getFieldsByTablename(tableName);
					logger.info("InstallerLog => 多数据源查询报错，groupId:{},tablename:{},fields:{}", serviceName, tableName,
							JSONObject.toJSONString(fields));
				}
			}

			/**
			 * 获取记录信息
			 */
			List<Map<String, Object>> recordList = dataMap.get(tableName);
			// Tables with no rows in the payload produce no detail record, no priMap entry and no
			// progress update.
			if (CollectionUtils.isEmpty(recordList)) {
				continue;
			}
			Integer successCount = 0;
			Integer failCount = 0;
			EbuilderInstallerRecordDetail recordDetail = new EbuilderInstallerRecordDetail();
			recordDetail.setId(IdGenerator.generate());
			recordDetail.setTableName(finalName);
			recordDetail.setAppId(installerContext.getNewAppId());
			recordDetail.setTaskId(installerContext.getTaskId());
			recordDetail.setServiceName(installerContext.getServiceName());
			recordDetail.setTotalCount(recordList.size());
			StringBuffer msg = new StringBuffer();
			ArrayList<Object> priList = new ArrayList<Object>();
			// Rows are written one at a time inside their own try, so a failing row only raises
			// failCount and adds its message while the remaining rows are still inserted. The key
			// is added to priList before the insert, so keys of failed rows are recorded too.
			for (Map<String, Object> record : recordList) {
				try {
					Object priValue = record.get(primaryKey);
					updateImg(fileIdMap, imgField, record);
					priList.add(priValue);
					doInsert(installerContext, finalName, fields, record, serviceName);
					successCount++;
				} catch (Exception e) {
					failCount++;
					msg.append(e.getMessage()).append("\n");
					recordDetail.setMessage(msg.toString());
				}
			}
			recordDetail.setSuccessCount(successCount);
			recordDetail.setFailCount(failCount);
			// The table counts as a success only when every one of its rows was inserted. One
			// failure marks the whole table as abnormal in its detail record.
			recordDetail.setResult(successCount == recordList.size() ? "导入成功" : "导入异常");
			details.add(recordDetail);
			priMap.put(tableName, priList);
			/**
			 * 进度条百分比计算
			 */
			progress = numberFormat.format((double) index / totalCount);
			// The progress key has the same form as the status key, with "installerProcess" as the
			// middle part. It is rewritten after each table that had rows.
			baseCache.set("ebuilder-installer", installerContext.getServiceName() + ":"
					+ "installerProcess" + ":" + installerContext.getTaskId(), progress, 1800);
			logger.info(finalName + "导入成功");
		}

		// 导入执行过程添加异步消息

		String priMapStr = JsonUtil.toJsonString(priMap);
		// 将导入结果放入缓存
		baseCache.set("ebuilder-installer", installerContext.getServiceName() + ":"
				+ "installerStatus" + ":" + installerContext.getTaskId(), "success",
				1800);
		// 将主键Map和导入状态发送异步消息，记录到导入表中
		ebuilderInstallerStatus.setStatus("success");
		// The status reports this path's own import type and a full progress value, whatever the
		// last cached progress was.
		ebuilderInstallerStatus.setProcess("100%");
		ebuilderInstallerStatus.setImportType("origin-insert");
		ebuilderInstallerStatus.setPrimaryMap(priMapStr);
		ebuilderInstallerStatus.setDetails(details);
		sendDatasAfterImport(ebuilderInstallerStatus);
	}

	/**
	 * Builds the key map for origin insert: each table with rows maps every non-null primary key
	 * to itself. Integer keys are widened to Long first, so a JSON key 5 is stored as 5L -> 5L and
	 * matches Long lookups in the ImportUtils helpers. Null keys are skipped, and tables without
	 * rows get no entry.
	 */
	private Map<String, Map<Object, Object>> getIdMap(Map<String, List<Map<String, Object>>> dataMap,
			List<ExportConfig> configList, Long newAppId) {
		// key代表原始值，value代表对应的新值
		Map<String, Map<Object, Object>> idMap = new CaseInsensitiveMap<String, Map<Object, Object>>();
		for (ExportConfig config : configList) {
			String schema = config.getSchema();
			String tableName = config.getTableName();
			String primaryKey = config.getPrimaryKey();

			String finalName = tableName;
			List<Map<String, Object>> recordList = dataMap.get(finalName);
			if (CollectionUtils.isEmpty(recordList)) {
				continue;
			}
			Map<Object, Object> changeMap = new HashMap<Object, Object>();
			for (Map<String, Object> record : recordList) {
				Object oldId = record.get(primaryKey);
				if (oldId == null) {
					continue;
				}
				if (oldId.getClass() == Integer.class) {
					oldId = Util.getLongValue(oldId);
				}
				// 原样导入，新旧id保持一致
				changeMap.put(oldId, oldId);
			}
			// 将构建好的表ID关系表以表名做成键放入ID关系map中
			idMap.put(finalName, changeMap);
		}
		return idMap;
	}

	/**
	 * 原样更新入口
	 * <p>
	 * 与本环境已有数据对比，拆分为新增、更新、删除三部分后执行导入，主键保持原值。
	 * 
	 * @param installerContext
	 * @param ebuilderInstallerStatus
	 * @param configList
	 * @throws Exception
	 */
	private void originUpdateDatas(EbuilderInstallerContext installerContext,
			EbuilderInstallerStatus ebuilderInstallerStatus, List<ExportConfig> configList) throws Exception {
		// step.1 获取服务名，appid等基础数据
		String module = installerContext.getServiceName();
		// The app id is substituted into the where conditions in queryCurrentTableIds. Only rows
		// of this application make up the existing-key map that buildOriginUpdateIdMap later uses
		// to sort incoming rows into insert, update and delete.
		Long appId = installerContext.getNewAppId();

		// 获取数据
		Map<String, List<Map<String, Object>>> dataMap = (Map<String, List<Map<String, Object>>>) JSONObject
				.parse(installerContext.getDataMap());
		dataMap = ImportUtils.rebuildDatas(dataMap);
		ImportUtils.handleHistoryFieldConvert(configList, dataMap);

		Long folderId = installerContext.getFolderId();
		// Maps old file ids to new ones. executeImport hands it to updateImg for each table's
		// image field.
		Map fileIdMap = installerContext.getFileIdMap();

		// step2 查询本环境当前已有的id
		Map<String, Map<Object, Object>> idMap = queryCurrentTableIds(appId, module);

		// 分个类
		Map<String, List<Object>> priMap = new CaseInsensitiveMap<String, List<Object>>();
		/**
		 * 更新的数据集合 >> map<tablename,lsit<map<colname,value>>>
		 */
		Map<String, List<Map<String, Object>>> updateMap = new CaseInsensitiveMap<String, List<Map<String, Object>>>();
		/**
		 * 新增的数据集合 >> map<tablename,lsit<map<colname,value>>>
		 */
		Map<String, List<Map<String, Object>>> insertMap = new CaseInsensitiveMap<String, List<Map<String, Object>>>();
		/**
		 * 删除的数据集合 >> map<tablename,lsit<map<colname,value>>>
		 */
		Map<String, List<Object>> deleteMap = new CaseInsensitiveMap<String, List<Object>>();

		// 根据更新要求，重新构造idMap
		// 不需要重新构造，只需要把不能用的删除即可。

		buildOriginUpdateIdMap(configList, dataMap, idMap, updateMap, insertMap, deleteMap, appId);

		// step3 前置操作
		if (StringUtils.equals(installerContext.getServiceName(), "weaver-edcreportd-service")) {
			// The pre-handlers see idMap after buildOriginUpdateIdMap has replaced each table's
			// entry, so surplus keys are already gone and new keys are mapped to themselves.
			edcPreHandleService.preHandle(dataMap, idMap, installerContext.getImportType(),
					installerContext.getTenantKey());
		}
		if (StringUtils.equals(installerContext.getServiceName(), "weaver-ebuilder-form-service")) {
			// 表单模块前置处理
			formPreHandleService.preHandle(dataMap, idMap, installerContext.getImportType(),
					installerContext.getTenantKey());
		}

		if (StringUtils.equals(installerContext.getServiceName(), "weaver-esb-setting-service")) {
			actionFlowPreHandleService.preHandle(dataMap, idMap, installerContext.getImportType(),
					installerContext.getTenantKey());
		}

		if (StringUtils.equals(installerContext.getServiceName(), "weaver-ebuilder-app-service")) {
			reInitDataMap(installerContext, updateMap, configList, idMap, "originUpdateDatas", fileIdMap);
			reInitDataMap(installerContext, insertMap, configList, idMap, "originUpdateDatas", fileIdMap);
		}

		// The update and insert lists hold the same row objects as dataMap, so any change a
		// pre-handler made to those rows is what gets written.
		executeImport(installerContext, ebuilderInstallerStatus, configList, dataMap, folderId, fileIdMap, idMap,
				priMap, updateMap, insertMap, deleteMap);
	}

	/**
	 * Re-imports a package over an earlier import. The earlier old -> new key map is merged with
	 * the keys present now. buildUpdateIdMap sorts rows and assigns new keys to new rows, and
	 * rebuildDatas then rewrites foreign keys in the rows to be written. executeImport deletes
	 * surplus rows and performs the inserts and updates.
	 */
	private void updateDatas(EbuilderInstallerContext installerContext, EbuilderInstallerStatus ebuilderInstallerStatus,
			List<ExportConfig> configList) throws Exception {

		// 获取数据
		Map<String, List<Map<String, Object>>> dataMap = (Map<String, List<Map<String, Object>>>) JSONObject
				.parse(installerContext.getDataMap());
		dataMap = ImportUtils.rebuildDatas(dataMap);
		ImportUtils.handleHistoryFieldConvert(configList, dataMap);

		Long folderId = installerContext.getFolderId();
		Map fileIdMap = installerContext.getFileIdMap();
		Long appId = installerContext.getNewAppId();

		// 更新模块构建新IDMAP，执行比对操作
		String idMapStr = StringUtils.isNotEmpty(installerContext.getIdMaps()) ? installerContext.getIdMaps() : "{}";
		Map<String, Map<Object, Object>> idMaps = (Map<String, Map<Object, Object>>) JSONObject.parse(idMapStr);
		// 标准化大小写
		Map<String, Map<Object, Object>> idMap = ImportUtils.format(idMaps);
		Map<String, Map<Object, Object>> currentIds = queryCurrentTableIds(appId, installerContext.getServiceName());
		// caculateFinalIdMap changes its first argument and returns it, so finalIdMap and idMap
		// are the same object from here on.
		Map<String, Map<Object, Object>> finalIdMap = caculateFinalIdMap(idMap, currentIds);
		// 分个类
		Map<String, List<Object>> priMap = new CaseInsensitiveMap<String, List<Object>>();
		/**
		 * 更新的数据集合 >> map<tablename,lsit<map<colname,value>>>
		 */
		Map<String, List<Map<String, Object>>> updateMap = new CaseInsensitiveMap<String, List<Map<String, Object>>>();
		/**
		 * 新增的数据集合 >> map<tablename,lsit<map<colname,value>>>
		 */
		Map<String, List<Map<String, Object>>> insertMap = new CaseInsensitiveMap<String, List<Map<String, Object>>>();
		/**
		 * 删除的数据集合 >> map<tablename,lsit<map<colname,value>>>
		 */
		Map<String, List<Object>> deleteMap = new CaseInsensitiveMap<String, List<Object>>();

		// 根据更新要求，重新构造idMap
		// 不需要重新构造，只需要把不能用的删除即可。
		buildUpdateIdMap(configList, dataMap, finalIdMap, updateMap, insertMap, deleteMap, appId);

		// Foreign keys are rewritten only after buildUpdateIdMap has put the new keys of inserted
		// rows into finalIdMap. That way, a reference to a row inserted in this run resolves to
		// its new key.
		rebuildDatas(updateMap, configList, appId, finalIdMap);
		rebuildDatas(insertMap, configList, appId, finalIdMap);

		// edcreportd前置处理
		if (StringUtils.equals(installerContext.getServiceName(), "weaver-edcreportd-service")) {
			// idMap passed here is the same object as finalIdMap, so the pre-handlers see the
			// merged and reclassified keys.
			edcPreHandleService.preHandle(dataMap, idMap, installerContext.getImportType(),
					installerContext.getTenantKey());

		}

		if (StringUtils.equals(installerContext.getServiceName(), "weaver-ebuilder-form-service")) {
			// 表单模块前置处理
			formPreHandleService.preHandle(dataMap, idMap, installerContext.getImportType(),
					installerContext.getTenantKey());
		}

		if (StringUtils.equals(installerContext.getServiceName(), "weaver-esb-setting-service")) {
			actionFlowPreHandleService.preHandle(dataMap, idMap, installerContext.getImportType(),
					installerContext.getTenantKey());
		}

		reInitDataMap(installerContext, updateMap, configList, finalIdMap, "updateDatas", fileIdMap);
		reInitDataMap(installerContext, insertMap, configList, finalIdMap, "updateDatas", fileIdMap);

		// The id map recorded in the status is finalIdMap after classification. It holds the keys
		// that the writes use.
		executeImport(installerContext, ebuilderInstallerStatus, configList, dataMap, folderId, fileIdMap, finalIdMap,
				priMap, updateMap, insertMap, deleteMap);

	}

	/**
	 * 计算最终id映射
	 * 
	 * @param lastIdMaps    上次导入的id映射
	 * @param currentIdMaps 当前环境查询的
	 * @return Map<String, Map<Object, Object>>
	 */
	private Map<String, Map<Object, Object>> caculateFinalIdMap(Map<String, Map<Object, Object>> lastIdMaps,
			Map<String, Map<Object, Object>> currentIdMaps) {
		// Walks only the tables that have keys in this environment; tables found only in the
		// history stay unchanged. For each table, pairs whose new key no longer exists here are
		// removed, and keys present here that are not yet a mapped value are added as identity
		// pairs. Example: history {1->101, 2->102} and current keys {101, 103} give {1->101,
		// 103->103}.
		Iterator<Entry<String, Map<Object, Object>>> currentIter = currentIdMaps.entrySet().iterator();

		while (currentIter.hasNext()) {
			Entry<String, Map<Object, Object>> tableIdMap = currentIter.next();
			String tableName = tableIdMap.getKey();
			Map<Object, Object> curTableIdMaps = tableIdMap.getValue();
			Map<Object, Object> lastTableIdMap = lastIdMaps.get(tableName);
			// A table with no history gets an empty map, which the code below fills with identity
			// pairs for every current key.
			if (lastTableIdMap == null) {
				lastTableIdMap = new HashMap<>();
				lastIdMaps.put(tableName, lastTableIdMap);
			}
			Set<Object> curTableIds = curTableIdMaps.keySet();
			// values() is a live view, so by the time subtract reads it at the end, it already
			// reflects the removals made below.
			Collection<Object> lastTableIds = lastTableIdMap.values();
			Iterator<Entry<Object, Object>> lastTabIdIter = lastTableIdMap.entrySet().iterator();
			// 待移除的集合
			List<Object> deleteIds = new ArrayList<>();
			while (lastTabIdIter.hasNext()) {
				Entry<Object, Object> oldNewMap = lastTabIdIter.next();
				Object oldId = oldNewMap.getKey();
				Object newId = oldNewMap.getValue();
				// 新id在当前环境中不存在，则进行移除
				if (!curTableIds.contains(newId)) {
					deleteIds.add(oldId);
				}
			}
			if (CollectionUtils.isNotEmpty(deleteIds)) {
				for (Object delId : deleteIds) {
					lastTableIdMap.remove(delId);
				}
			}
			// Current keys that no history pair points to are rows created here outside the
			// earlier import. They map to themselves, so matching package rows are updated in
			// place.
			List<Object> addList = (List<Object>) CollectionUtils.subtract(curTableIds, lastTableIds);
			if (CollectionUtils.isNotEmpty(addList)) {
				for (Object addId : addList) {

					lastTableIdMap.put(addId, addId);
				}
			}

		}
		return lastIdMaps;
	}

	/**
	 * Shared write loop for both update paths. For each config it loads field metadata and deletes
	 * that table's surplus keys when optType is 1. It then inserts the table's insert list and
	 * updates its update list, records a detail entry, and caches progress. At the end a success
	 * status carrying the context's import type is queued.
	 */
	private void executeImport(EbuilderInstallerContext installerContext,
			EbuilderInstallerStatus ebuilderInstallerStatus, List<ExportConfig> configList,
			Map<String, List<Map<String, Object>>> dataMap, Long folderId, Map fileIdMap,
			Map<String, Map<Object, Object>> idMap, Map<String, List<Object>> priMap,
			Map<String, List<Map<String, Object>>> updateMap, Map<String, List<Map<String, Object>>> insertMap,
			Map<String, List<Object>> deleteMap) throws Exception {

		installerContext.getTenantKey();
		String importType = installerContext.getImportType();
		Map<Object, Object> sumaryMap = sumaryIdMap(idMap);
		sumaryMap.putAll(fileIdMap);
		// 将导入主键关系Map记录到导入状态中
		String idMapString = JsonUtil.toJsonString(idMap);
		// The serialized id map reflects the keys after classification, which are the keys the
		// writes below use.
		ebuilderInstallerStatus.setIdMap(idMapString);
		NumberFormat numberFormat = NumberFormat.getPercentInstance();
		numberFormat.setMinimumFractionDigits(2);
		List<EbuilderInstallerRecordDetail> details = new ArrayList<EbuilderInstallerRecordDetail>();
		String progress = "0.00%";
		Integer totalCount = configList.size();
		Integer index = 0;
		for (ExportConfig exportConfig : configList) {
			/**
			 * 进度条百分比
			 */
			index = index + 1;
			String tableName = exportConfig.getTableName();
			String primaryKey = exportConfig.getPrimaryKey();
			String imgField = exportConfig.getImgField();
			// Only an optType of 1 enables deleting rows that the package no longer contains.
			// Tables with other values keep such rows.
			Integer optType = exportConfig.getOptType();
			String serviceName = exportConfig.getServiceName();
			String finalName = tableName;

			/**
			 * 获取表字段信息
			 */
			String groupServiceName = weaverConfigUtils.getGroupServiceName(serviceName);
			List<Map<String, String>> fields;
			if (StringUtils.equalsIgnoreCase(groupServiceName, applicationModuleName)) {
				logger.info("InstallerServiceImpl->insertDatas()->tableName:{}", tableName);
				fields = importDatasMapper.getFieldsByTablename(tableName);
				logger.info("InstallerLog => 查询字段成功，fields:{}", JSONObject.toJSONString(fields));
			} else {
				try {
					Map<String, Object> map = dataSetService.queryForFieldByDataType(SourceType.LOGIC, serviceName,
							tableName);
					fields = (List<Map<String, String>>) map.get("fields");
					logger.info("InstallerLog => 多数据源查询字段成功，tablename:{},fields:{}", tableName,
							JSONObject.toJSONString(fields));
				} catch (Exception e) {
					fields = importDatasMapper.getFieldsByTablename(tableName);
					logger.info("InstallerLog => 多数据源查询报错，groupId:{},tablename:{},fields:{}", serviceName, tableName,
							JSONObject.toJSONString(fields));
				}
			}

			/**
			 * 获取记录信息
			 */
			List<Map<String, Object>> updateList = updateMap.get(tableName);
			List<Map<String, Object>> insertList = insertMap.get(tableName);
			List<Map<String, Object>> recordList = dataMap.get(tableName);
			List<Object> deleteIds = deleteMap.get(tableName);
			// The surplus rows are deleted before the inserts and updates. This happens even when
			// the package has no rows for the table, because the emptiness check comes afterwards.
			// buildDeleteKey turns the key list into one or more conditions, and each condition
			// becomes a separate delete.
			if (optType == 1 && CollectionUtils.isNotEmpty(deleteIds)) {
				List<String> deleteConditions = ImportUtils.buildDeleteKey(deleteIds, primaryKey);
				for (String condition : deleteConditions) {
					importDatasMapper.undoDatas(finalName, primaryKey, condition);
				}
			}
			// With no package rows the table gets no detail record or priMap entry, although its
			// surplus rows may already have been deleted above.
			if (CollectionUtils.isEmpty(recordList)) {
				continue;
			}
			Integer successCount = 0;
			Integer failCount = 0;
			EbuilderInstallerRecordDetail recordDetail = new EbuilderInstallerRecordDetail();
			recordDetail.setId(IdGenerator.generate());
			recordDetail.setTableName(finalName);
			recordDetail.setAppId(installerContext.getNewAppId());
			recordDetail.setTaskId(installerContext.getTaskId());
			recordDetail.setServiceName(installerContext.getServiceName());
			// The total is the number of package rows, while the success count only covers rows
			// that were placed into the insert or update list.
			recordDetail.setTotalCount(recordList.size());
			StringBuffer msg = new StringBuffer();
			ArrayList<Object> priList = new ArrayList<Object>();
			// Inserts run before updates, and both lists add to the same counters and message
			// buffer.
			if (CollectionUtils.isNotEmpty(insertList)) {
				for (Map<String, Object> record : insertList) {
					try {
						Object priValue = record.get(primaryKey);
						updateImg(fileIdMap, imgField, record);
						priList.add(priValue);
						doInsert(installerContext, finalName, fields, record, serviceName);
						successCount++;
					} catch (Exception e) {
						failCount++;
						msg.append(e.getMessage()).append("\n");
						recordDetail.setMessage(msg.toString());
					}
				}
			}

			if (CollectionUtils.isNotEmpty(updateList)) {
				for (Map<String, Object> record : updateList) {
					try {
						Object priValue = record.get(primaryKey);
						updateImg(fileIdMap, imgField, record);
						priList.add(priValue);
						// The record's primary key has already been replaced by the mapped key in
						// this environment, so doUpdate builds its where clause on that key.
						doUpdate(installerContext, finalName, fields, record, primaryKey, serviceName);
						successCount++;
					} catch (Exception e) {
						failCount++;
						msg.append(e.getMessage()).append("\n");
						recordDetail.setMessage(msg.toString());
					}
				}
			}

			recordDetail.setSuccessCount(successCount);
			recordDetail.setFailCount(failCount);
			// As in the insert paths, a table is successful only when the successes equal its row
			// count in the payload.
			recordDetail.setResult(successCount == recordList.size() ? "导入成功" : "导入异常");
			details.add(recordDetail);
			priMap.put(finalName, priList);
			/**
			 * 进度条百分比计算
			 */
			progress = numberFormat.format((double) index / totalCount);
			baseCache.set("ebuilder-installer", installerContext.getServiceName() + ":"
					+ "installerProcess" + ":" + installerContext.getTaskId(), progress, 1800);
			// The log line reports package rows, successes and failures for the table.
			logger.info(finalName + "导入完成," + "共" + recordList.size() + "条数据," + "成功" + successCount + "条," + "失败"
					+ failCount + "条");

		}

		// 导入执行过程添加异步消息
		String priMapStr = JsonUtil.toJsonString(priMap);
		// 将导入结果放入缓存
		baseCache.set("ebuilder-installer", installerContext.getServiceName() + ":"
				+ "installerStatus" + ":" + installerContext.getTaskId(), "success",
				1800);
		// 将主键Map和导入状态发送异步消息，记录到导入表中
		ebuilderInstallerStatus.setStatus("success");
		ebuilderInstallerStatus.setProcess("100%");
		// Keeps the caller's import type ("update" or an origin update type), unlike the insert
		// paths, which set a fixed value.
		ebuilderInstallerStatus.setImportType(importType);
		ebuilderInstallerStatus.setPrimaryMap(priMapStr);
		ebuilderInstallerStatus.setDetails(details);
		sendDatasAfterImport(ebuilderInstallerStatus);
	}

	/**
	 * 构造自动更新映射表，共准备四个集合，分别存储更新，添加，删除，原始表数据
	 * <p>
	 * 对于idMap中的数据尤其是根级表中的数据做id映射，然后添加至insert或更新表中。对于多余映射部分，也就是idMap中多余的部分，则把其加至删除集合中。
	 * 
	 * @param configList 配置表
	 * @param dataMap    原始表数据
	 * @param idMap      id映射，重构更新之后的
	 * @param updateMap  更新表数据
	 * @param insertMap  添加表数据
	 * @param deleteMap  删除表
	 * @throws Exception
	 */
	private void buildUpdateIdMap(List<ExportConfig> configList, Map<String, List<Map<String, Object>>> dataMap,
			Map<String, Map<Object, Object>> idMap, Map<String, List<Map<String, Object>>> updateMap,
			Map<String, List<Map<String, Object>>> insertMap, Map<String, List<Object>> deleteMap, Long appId)
			throws Exception {
		// For each table, the existing mapping is copied into changeMap. A row whose key is
		// already a mapping key goes to the update list, and its key is replaced by the mapped
		// key. Any other row receives a new key and goes to the insert list. Mapping keys that no
		// row matched are turned into deletes of their mapped keys. An exception inside one table
		// is logged, and that table then gets no entries in the three output maps.
		for (ExportConfig config : configList) {
			try {

				String schema = config.getSchema();
				String tableName = config.getTableName();
				List<Map<String, Object>> recordList;

				String primaryKey = config.getPrimaryKey();
				String finalName = tableName;

				recordList = dataMap.get(finalName);
				List<Map<String, Object>> updatetList = new ArrayList<>();
				List<Map<String, Object>> insertList = new ArrayList<>();
				Set<Object> updateSet = new HashSet<>();
				Map<Object, Object> changeMap = new HashMap<Object, Object>();
				if (idMap.get(finalName) != null) {
					changeMap.putAll(idMap.get(finalName));
				}
				Set<Object> currentSet = changeMap.keySet();
				Set<Object> oldSet = new HashSet<>();
				// The old key set is copied before the loop adds new pairs to changeMap. This
				// keeps freshly inserted rows out of the delete set computed below.
				oldSet.addAll(currentSet);
				if (CollectionUtils.isNotEmpty(recordList)) {
					for (Map<String, Object> record : recordList) {
						// 更新和插入数据重分类
						Object oldId = record.get(primaryKey);
						// Integer keys from JSON are widened to Long so that they match Long
						// mapping keys. A row without a primary key throws here, and the catch
						// below abandons the table.
						if (oldId.getClass() == Integer.class) {
							oldId = Util.getLongValue(oldId);
						}

						// Example: changeMap {1->101}. A row with key 1 joins the updates with key
						// 101. A row with key 2 joins the inserts with a generated key, and 2 ->
						// that key is added to changeMap.
						if (changeMap.containsKey(oldId)) {
							// 在ID关联关系表中出现的记录，代表本次表数据是需要更新的数据，则添加至更新表中，并使用对应的映射关系的id替换旧id
							updatetList.add(record);
							updateSet.add(oldId);
							record.put(primaryKey, changeMap.get(oldId));
						} else {
							// 多出来的新的id映射，即原始表中未存在，而被添加的值
							if (oldId.getClass() == String.class) {
								String newId;
								// These two tables get a generated number written as text. Other
								// String-keyed tables get a UUID that starts with a letter.
								if (StringUtils.equalsIgnoreCase(finalName, "edc_reportqueryfield_dev")
										|| StringUtils.equalsIgnoreCase(finalName, "edc_reportdsfilter_dev")) {
									newId = IdGenerator.generate() + "";
								} else {
									newId = com.zalmevel.ebuilder.common.util.Util.getUUIDStartsWithLetter();
								}
								changeMap.put(oldId, newId);
								record.put(primaryKey, newId);
							} else {
								// wfp_type与ebda_app使用应用id作为主键
								Long newId;
								// Rows of these two tables take the target app id as their key.
								// Table names are compared without regard to case here.
								if (StringUtils.equalsIgnoreCase(finalName, "wfp_type")
										|| StringUtils.equalsIgnoreCase(finalName, "ebda_app")) {
									newId = appId;
									/**
									 * 字段id沿用form_field中已分配的新值
									 */
								} else if (StringUtils.equalsIgnoreCase(finalName, "ebdf_field")) {
									// Field rows reuse the key that form_field already received,
									// so form_field must be classified earlier in configList. Rows
									// without such a key are skipped and land in neither list.
									Map<Object, Object> formIdMap = idMap.get("form_field");
									Object newfieldId = formIdMap.get(oldId);
									if (newfieldId == null) {
										continue;
									}
									newId = Long.valueOf(newfieldId.toString());
								} else if (StringUtils.equalsIgnoreCase(finalName, "ebdf_child_form_field")) {
									Map<Object, Object> formIdMap = idMap.get("form_field");
									Object newfieldId = formIdMap.get(oldId);
									if (newfieldId == null) {
										continue;
									}
									newId = Long.valueOf(newfieldId.toString());
									/**
									 * 虚拟表单id沿用ebdf_obj中已分配的新值
									 */
								} else if (StringUtils.equalsIgnoreCase(finalName, "ebdf_virtualform")) {
									Map<Object, Object> objIdMap = idMap.get("ebdf_obj");
									Object newfieldId = objIdMap.get(oldId);
									if (newfieldId == null) {
										continue;
									}
									newId = Long.valueOf(newfieldId.toString());
									/**
									 * ESB子表id沿用资源表、接口表中已分配的新值
									 */
								} else if (StringUtils.equals(finalName, "esb_rest_resource")) {
									Map<Object, Object> objIdMap = idMap.get("esb_resource");
									Object newfieldId = objIdMap.get(oldId);
									if (newfieldId == null) {
										continue;
									}
									newId = Long.valueOf(newfieldId.toString());
								} else if (StringUtils.equals(finalName, "esb_interface_rest")) {
									Map<Object, Object> objIdMap = idMap.get("esb_interface_base");
									Object newfieldId = objIdMap.get(oldId);
									if (newfieldId == null) {
										continue;
									}
									newId = Long.valueOf(newfieldId.toString());
								} else if (StringUtils.equals(finalName, "esb_interface_success_fail")) {
									Map<Object, Object> objIdMap = idMap.get("esb_interface_base");
									Object newfieldId = objIdMap.get(oldId);
									if (newfieldId == null) {
										continue;
									}
									newId = Long.valueOf(newfieldId.toString());
								} else {
									// Every other numeric-keyed table gets a freshly generated
									// Long key.
									newId = IdGenerator.generate();
								}
								changeMap.put(oldId, newId);
								record.put(primaryKey, newId);
							}
							insertList.add(record);
						}

					}
				}
				// 获取差集,即需要删除的id
				ArrayList<Object> delIds = new ArrayList<>();

				// The delete set is the old keys minus the matched keys. Example: old {1, 3} with
				// only 1 matched gives 3, and delIds receives changeMap.get(3), which is the key
				// of that row in this environment.
				List<Object> deleteList = (List<Object>) CollectionUtils.subtract(oldSet, updateSet);
				if (CollectionUtils.isNotEmpty(deleteList)) {
					for (Object deleteId : deleteList) {
						Object id = changeMap.get(deleteId);
						delIds.add(id);
						changeMap.remove(deleteId);
					}
				}
				updateMap.put(finalName, updatetList);
				insertMap.put(finalName, insertList);
				deleteMap.put(finalName, delIds);
				// Replacing the table's map makes the new and surviving pairs visible to
				// rebuildDatas, the pre-handlers and the status. Removed pairs disappear from it.
				idMap.put(finalName, changeMap);

			} catch (Exception e) {
				logger.error("Exception", e);
			}

		}
	}

	/**
	 * 构造原样更新映射表，共准备四个集合，分别存储更新，添加，删除，原始表数据
	 * <p>
	 * 已存在于idMap中的记录加入更新集合，其余加入新增集合并保持原id；idMap中多余的部分加至删除集合中。
	 * 
	 * @param configList 配置表
	 * @param dataMap    原始表数据
	 * @param idMap      id映射，重构更新之后的
	 * @param updateMap  更新表数据
	 * @param insertMap  添加表数据
	 * @param deleteMap  删除表
	 * @throws Exception
	 */
	private void buildOriginUpdateIdMap(List<ExportConfig> configList, Map<String, List<Map<String, Object>>> dataMap,
			Map<String, Map<Object, Object>> idMap, Map<String, List<Map<String, Object>>> updateMap,
			Map<String, List<Map<String, Object>>> insertMap, Map<String, List<Object>> deleteMap, Long appId)
			throws Exception {
		// key代表原始值，value代表对应的新值
		for (ExportConfig config : configList) {
			// Keys stay unchanged. A non-null key that already appears in the existing-key map is
			// an update. Any other key is added as an identity pair and becomes an insert.
			// Existing keys that no row matched become deletes. Example: existing {10, 11} and
			// package keys 10 and 12 give update 10, insert 12 and delete 11. Rows without a key
			// are skipped.
			try {

				String schema = config.getSchema();
				String tableName = config.getTableName();
				List<Map<String, Object>> recordList;

				String primaryKey = config.getPrimaryKey();
				String finalName = tableName;

				recordList = dataMap.get(finalName);
				List<Map<String, Object>> updatetList = new ArrayList<>();
				List<Map<String, Object>> insertList = new ArrayList<>();
				Set<Object> updateSet = new HashSet<>();
				Map<Object, Object> changeMap = new HashMap<Object, Object>();
				if (idMap.get(finalName) != null) {
					changeMap.putAll(idMap.get(finalName));
				}
				Set<Object> currentSet = changeMap.keySet();
				Set<Object> oldSet = new HashSet<>();
				oldSet.addAll(currentSet);
				if (CollectionUtils.isNotEmpty(recordList)) {
					for (Map<String, Object> record : recordList) {
						// 更新和插入数据重分类
						Object oldId = record.get(primaryKey);
						if (oldId == null) {
							continue;
						}

						if (oldId.getClass() == Integer.class) {
							oldId = Util.getLongValue(oldId);
						}

						if (changeMap.containsKey(oldId)) {
							// 在ID关联关系表中出现的记录，代表本次表数据是需要更新的数据，则添加至更新表中
							updatetList.add(record);
							updateSet.add(oldId);

						} else {
							// 多出来的新的id映射，即原始表中未存在，而被添加的值
							changeMap.put(oldId, oldId);
							insertList.add(record);
						}

					}
				}
				// 获取差集,即需要删除的id
				ArrayList<Object> delIds = new ArrayList<>();

				List<Object> deleteList = (List<Object>) CollectionUtils.subtract(oldSet, updateSet);
				if (CollectionUtils.isNotEmpty(deleteList)) {
					for (Object deleteId : deleteList) {
						Object id = changeMap.get(deleteId);
						delIds.add(id);
						changeMap.remove(deleteId);
					}
				}
				updateMap.put(finalName, updatetList);
				insertMap.put(finalName, insertList);
				deleteMap.put(finalName, delIds);
				idMap.put(finalName, changeMap);

			} catch (Exception e) {
				logger.error("Exception", e);
			}

		}
	}

	/**
	 * Imports a package as new data. rebuildDataMap gives rows new primary keys and rewrites their
	 * foreign keys before any pre-handler runs. For the form service, physical tables are prepared
	 * and fields saved and encrypted. Then every row of each configured table is inserted, with
	 * progress and a success status handled as in the other paths.
	 */
	private void insertDatas(EbuilderInstallerContext installerContext, EbuilderInstallerStatus ebuilderInstallerStatus,
			List<ExportConfig> configList) throws Exception {
		Map<String, List<Object>> priMap = new CaseInsensitiveMap<String, List<Object>>();
		Map fileIdMap = installerContext.getFileIdMap();
		// 获取数据
		Map<String, List<Map<String, Object>>> dataMap = (Map<String, List<Map<String, Object>>>) JSONObject
				.parse(installerContext.getDataMap());
		dataMap = ImportUtils.rebuildDatas(dataMap);
		ImportUtils.handleHistoryFieldConvert(configList, dataMap);
		// 表单模块添加物理表配置信息
		if (StringUtils.equals(installerContext.getServiceName(), "weaver-ebuilder-form-service")) {
			EbuilderFormPhysicalTableUtils.addPhysicalTableConfig(configList, dataMap);
		}
		// 构建ID映射

		Map<String, Map<Object, Object>> idMap = rebuildDataMap(dataMap, configList,
				installerContext.getNewAppId());

		// 2.构建物理表
		List<String> importDataTableNames = Arrays.asList("ebdf_data", "formdata_detail");
		// These two table names are passed both to physical table creation and to
		// saveAndEncryptFields, so both steps see the same set of data tables.
		if (StringUtils.equals(installerContext.getServiceName(), "weaver-ebuilder-form-service")) {
			EbuilderFormPhysicalTableUtils.addPhysicalTable(configList, dataMap, idMap, importDataTableNames);
		}

		// 前置处理
		if (StringUtils.equals(installerContext.getServiceName(), "weaver-ebuilder-app-service")) {
			reInitDataMap(installerContext, dataMap, configList, idMap, "insertDatas", fileIdMap);
		}
		if (StringUtils.equals(installerContext.getServiceName(), "weaver-edcreportd-service")) {
			// Pre-handlers run after the keys have been rewritten, so the dataMap and idMap they
			// receive already carry the new keys.
			edcPreHandleService.preHandle(dataMap, idMap, installerContext.getImportType(),
					installerContext.getTenantKey());
		}
		if (StringUtils.equals(installerContext.getServiceName(), "weaver-ebuilder-form-service")) {
			// 表单模块前置处理
			formPreHandleService.preHandle(dataMap, idMap, installerContext.getImportType(),
					installerContext.getTenantKey());
			// 保存并加密字段
			EbuilderFormPhysicalTableUtils.saveAndEncryptFields(dataMap, importDataTableNames, idMap, installerContext);

		}
		if (StringUtils.equals(installerContext.getServiceName(), "weaver-esb-setting-service")) {
			actionFlowPreHandleService.preHandle(dataMap, idMap, installerContext.getImportType(),
					installerContext.getTenantKey());
		}

		// 执行插入操作
		Map<Object, Object> sumaryMap = sumaryIdMap(idMap);
		sumaryMap.putAll(fileIdMap);
		String idMapStr = JsonUtil.toJsonString(idMap);
		// The id map in the status records each table's old -> new keys, and later update imports
		// read it back as their history.
		ebuilderInstallerStatus.setIdMap(idMapStr);
		NumberFormat numberFormat = NumberFormat.getPercentInstance();
		numberFormat.setMinimumFractionDigits(2);
		List<EbuilderInstallerRecordDetail> details = new ArrayList<EbuilderInstallerRecordDetail>();
		String progress = "0.00%";
		Integer totalCount = configList.size();
		Integer index = 0;
		for (ExportConfig exportConfig : configList) {
			/**
			 * 进度条百分比
			 */
			index = index + 1;
			String tableName = exportConfig.getTableName();
			String primaryKey = exportConfig.getPrimaryKey();
			String imgField = exportConfig.getImgField();
			String serviceName = exportConfig.getServiceName();
			String finalName = tableName;

			/**
			 * 获取表字段信息
			 */
			String groupServiceName = weaverConfigUtils.getGroupServiceName(exportConfig.getServiceName());
			logger.info("weaverConfigUtils获取服务名,入参:{},结果:{}", serviceName, groupServiceName);
			List<Map<String, String>> fields;

			// Same routing as in the other paths: the table's own database for this application,
			// the data source service otherwise, with a local fallback when that call fails.
			if (StringUtils.equalsIgnoreCase(groupServiceName, applicationModuleName)) {
				logger.info("InstallerServiceImpl->insertDatas()->tableName:{}", tableName);
				fields = importDatasMapper.getFieldsByTablename(tableName);
				logger.info("InstallerLog => 查询字段成功，fields:{}", JSONObject.toJSONString(fields));
			} else {
				try {
					Map<String, Object> map = dataSetService.queryForFieldByDataType(SourceType.LOGIC, serviceName,
							tableName);
					fields = (List<Map<String, String>>) map.get("fields");
					logger.info("InstallerLog => 多数据源查询字段成功，tablename:{},fields:{}", tableName,
							JSONObject.toJSONString(fields));
				} catch (Exception e) {
					fields = importDatasMapper.getFieldsByTablename(tableName);
					logger.info("InstallerLog => 多数据源查询报错，groupId:{},tablename:{},fields:{}", serviceName, tableName,
							JSONObject.toJSONString(fields));
				}
			}

			/**
			 * 获取记录信息
			 */
			List<Map<String, Object>> recordList = dataMap.get(tableName);
			if (CollectionUtils.isEmpty(recordList)) {
				continue;
			}
			Integer successCount = 0;
			Integer failCount = 0;
			EbuilderInstallerRecordDetail recordDetail = new EbuilderInstallerRecordDetail();
			recordDetail.setId(IdGenerator.generate());
			recordDetail.setTableName(finalName);
			recordDetail.setAppId(installerContext.getNewAppId());
			recordDetail.setTaskId(installerContext.getTaskId());
			recordDetail.setServiceName(installerContext.getServiceName());
			recordDetail.setTotalCount(recordList.size());
			// Only this path records the tenant key in the detail entry.
			recordDetail.setTenantKey(installerContext.getTenantKey());
			StringBuffer msg = new StringBuffer();
			ArrayList<Object> priList = new ArrayList<Object>();
			for (Map<String, Object> record : recordList) {
				try {
					Object priValue = record.get(primaryKey);
					updateImg(fileIdMap, imgField, record);
					priList.add(priValue);
					doInsert(installerContext, finalName, fields, record, serviceName);
					successCount++;
				} catch (Exception e) {
					failCount++;
					msg.append(e.getMessage()).append("\n");
					recordDetail.setMessage(msg.toString());
				}
			}
			recordDetail.setSuccessCount(successCount);
			recordDetail.setFailCount(failCount);
			recordDetail.setResult(successCount == recordList.size() ? "导入成功" : "导入异常");
			details.add(recordDetail);
			priMap.put(tableName, priList);
			/**
			 * 进度条百分比计算
			 */
			progress = numberFormat.format((double) index / totalCount);
			baseCache.set("ebuilder-installer", installerContext.getServiceName() + ":"
					+ "installerProcess" + ":" + installerContext.getTaskId(), progress, 1800);
			logger.info(finalName + "导入成功");
		}

		// 导入执行过程添加异步消息
		String priMapStr = JsonUtil.toJsonString(priMap);
		// 将导入结果放入缓存
		baseCache.set("ebuilder-installer", installerContext.getServiceName() + ":"
				+ "installerStatus" + ":" + installerContext.getTaskId(), "success",
				1800);
		// 将主键Map和导入状态发送异步消息，记录到导入表中
		ebuilderInstallerStatus.setStatus("success");
		ebuilderInstallerStatus.setProcess("100%");
		// The status always reports "insert" for this path.
		ebuilderInstallerStatus.setImportType("insert");
		ebuilderInstallerStatus.setPrimaryMap(priMapStr);
		ebuilderInstallerStatus.setDetails(details);
		sendDatasAfterImport(ebuilderInstallerStatus);
	}

	private void reInitDataMap(EbuilderInstallerContext installerContext,
			Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList,
			Map<String, Map<Object, Object>> idMap, String type, Map<Object, Object> fileIdMap) {
	}

	/**
	 * 将ID映射集合转化为Map(旧->新)
	 *
	 * @param idMap
	 * @return
	 */
	private Map<Object, Object> sumaryIdMap(Map<String, Map<Object, Object>> idMap) {
		// Merges every table's pairs into one flat map of old -> new keys. Tables with null or
		// empty maps add nothing. When two tables share an old key, whichever table is iterated
		// last decides the value.
		HashMap<Object, Object> sumaryMap = new HashMap<Object, Object>();
		Iterator<Entry<String, Map<Object, Object>>> idMapIter = idMap.entrySet().iterator();
		while (idMapIter.hasNext()) {
			Entry<String, Map<Object, Object>> entry = idMapIter.next();
			Map<Object, Object> singleTableIdMap = entry.getValue();
			if (singleTableIdMap == null || singleTableIdMap.size() <= 0) {
				continue;
			}
			sumaryMap.putAll(singleTableIdMap);
		}
		return sumaryMap;
	}

	/**
	 * 替换图片字段为新的fileid
	 * 
	 * @param fileIdMap 原图片id——>新图片id
	 * @param imgField  图片字段
	 * @param record    当前记录信息
	 */
	private void updateImg(Map fileIdMap, String imgField, Map<String, Object> record) {
		// The image field value is treated as an old file id and replaced when fileIdMap has an
		// entry for it. Example: field icon = "f1" with fileIdMap {"f1" -> "f9"} becomes "f9".
		// Unmapped values, null values, and configs without an image field leave the record as it
		// is. A non-String value throws on the cast, and the caller counts that as a failed row.
		if (StringUtils.isEmpty(imgField)) {
			return;
		}
		if (fileIdMap == null || fileIdMap.size() <= 0) {
			return;
		}
		Object fileId = record.get(imgField);
		if (fileId == null) {
			return;
		}
		String oldId = (String) fileId;
		Object newId = fileIdMap.get(oldId);
		if (newId == null) {
			return;
		}
		record.put(imgField, newId);
	}

	/**
	 * 执行表插入操作
	 *
	 * @param finalName
	 * @param fields
	 * @param record
	 * @param serviceName
	 * @throws Exception
	 */
	private void doInsert(EbuilderInstallerContext installerContext, String finalName,
			List<Map<String, String>> fields, Map<String, Object> record, String serviceName) throws Exception {
		// The database id decides how column names are quoted and how each value is written into
		// the SQL text. Field metadata is indexed by column name without regard to case, so row
		// keys in any case find their data type.
		String databaseId = DatabaseUtil.getDatabaseId();
		CaseInsensitiveMap fieldMap = new CaseInsensitiveMap<String, String>();
		List<String> fieldList = new ArrayList<>();
		fields.forEach((x) -> {
			fieldMap.put(x.get("columnname"), x.get("datatype"));
			fieldList.add(x.get("columnname"));
		});

		// Each column and value adds a trailing comma. The final comma is later replaced with the
		// closing parenthesis.
		StringBuffer fieldContent = new StringBuffer("(");
		StringBuffer valueContent = new StringBuffer("(");
		Set<Entry<String, Object>> recordSet = record.entrySet();
		Iterator<Entry<String, Object>> recordIter = recordSet.iterator();
		String permissionId = "";
		while (recordIter.hasNext()) {
			Entry<String, Object> record_ = recordIter.next();
			String fieldName = record_.getKey();
			Object value = record_.getValue();
			String dataType = String.valueOf(fieldMap.get(fieldName));
			// Null values are left out, so those columns take their table defaults.
			if (value == null) {
				continue;
			}
			// 仅插入表中存在的字段
			if (!ImportUtils.containField(fieldList, fieldName)) {
				continue;
			}
			// 创建人、修改人使用当前操作人
			if (StringUtils.equalsIgnoreCase(fieldName, "creator")
					|| StringUtils.equalsIgnoreCase(fieldName, "creater")) {
				value = installerContext.getEmployeeId();
			}
			if (StringUtils.equalsIgnoreCase(fieldName, "modifier")
					|| StringUtils.equalsIgnoreCase(fieldName, "updater")) {
				value = installerContext.getEmployeeId();
			}
			if (StringUtils.equalsIgnoreCase(fieldName, "tenant_key")) {
				value = installerContext.getTenantKey();
			}

			// 创建时间和修改时间使用当前时间
			if (StringUtils.equalsIgnoreCase(fieldName, "create_time")
					&& !StringUtils.equalsIgnoreCase(finalName, "form_layout")
					&& !StringUtils.equalsIgnoreCase(finalName, "form_layout_version")) {
				value = DateUtil.formatDateTime(new Date());
			}
			if (StringUtils.equalsIgnoreCase(fieldName, "update_time")
					&& !StringUtils.equalsIgnoreCase(finalName, "form_layout")) {
				value = DateUtil.formatDateTime(new Date());
			}
			// 为表单生成新的权限id
			if (StringUtils.equalsIgnoreCase(finalName, "ebdf_obj")
					&& StringUtils.equalsIgnoreCase(fieldName, "permission_id")) {
				try {
					permissionId = importPermissionUtil.getPermissionId(installerContext.getTenantKey());
				} catch (Exception e) {
					logger.error("permissionId生成失败：", e);
				}
				value = permissionId;
			}
			// 根据当前部署环境设置公共库是否对外可见
			if (StringUtils.equalsIgnoreCase(finalName, "ebdf_obj")
					&& StringUtils.equalsIgnoreCase(fieldName, "public_right_table")) {
				// A private deploy environment hides the shared table (0). Any other value, and a
				// null environment, make it visible (1).
				String deployEnv = Objects.isNull(baseEnvInfoService.getDeployEnv()) ? "" : baseEnvInfoService.getDeployEnv();
				if(deployEnv.equals("private")) {
					value = 0;
				} else {
					value = 1;
				}
			}

			// 字段
			if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {
				fieldContent.append("`").append(fieldName).append("`,");
			} else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
				fieldContent.append("\"").append(fieldName.toUpperCase()).append("\",");
			} else if (StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
				fieldContent.append("[").append(fieldName).append("],");
			} else if (StringUtils.equalsIgnoreCase(databaseId, "postgresql")) {
				fieldContent.append("\"").append(fieldName).append("\",");
			} else {
				fieldContent.append(fieldName).append(",");
			}

			Class<?> clazz = value.getClass();
			if (clazz == String.class || clazz == JSONObject.class || clazz == JSONArray.class) {

				String strValue = value.toString();
				strValue = ImportUtils.parseString(strValue);
				if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {
					// bit类型按数值插入
					if (StringUtils.equalsIgnoreCase("bit", dataType)) {
						valueContent.append(Long.parseLong(strValue)).append(",");
					} else {
						valueContent.append("'" + strValue + "'").append(",");
					}
				} else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
					try {
						// 需判断是否为时间格式
						DateUtils.parseDate(strValue, new String[] { "yyyy-MM-dd HH:mm:ss" });
						strValue = "to_date('" + strValue + "' , 'yyyy-mm-dd hh24:mi:ss')";
						valueContent.append(strValue).append(",");
					} catch (ParseException e) {
						// A backslash-escaped quote becomes the doubled quote that SQL uses inside
						// literals.
						if (StringUtils.contains(strValue, "\\'")) {
							strValue = strValue.replace("\\'", "''");
						}
						// 长度超过3000时，拆分为多段TO_CLOB拼接
						if (strValue.length() >= 3000) {
							StringBuilder formatValue = new StringBuilder();
							String[] split = StrUtil.split(strValue, 3000);
							for (int i = 0; i < split.length; i++) {
								formatValue.append("TO_CLOB").append("(").append("'").append(split[i]).append("'")
										.append(")");
								if (i != split.length - 1) {
									formatValue.append("||");
								}
							}
							strValue = formatValue.toString();
							valueContent.append(strValue).append(",");
						} else {
							valueContent.append("'" + strValue + "'").append(",");
						}
					}
				} else if (StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
					if (StringUtils.contains(strValue, "\\'")) {
						strValue = strValue.replace("\\'", "''");
					}
					// 时间类型转换
					if (StringUtils.equalsIgnoreCase("datetime", dataType)) {
						valueContent.append("CONVERT(datetime ,'" + strValue + "',120)").append(",");
					} else if (StringUtils.equalsIgnoreCase("bigint", dataType)) {
						valueContent.append(" CAST(" + strValue + " AS BIGINT)").append(",");
					} else {
						valueContent.append("'" + strValue + "'").append(",");
					}

				} else if (StringUtils.equalsIgnoreCase(databaseId, "postgresql")) {
					// PostgreSQL boolean columns accept "0" and "1" as false and true. Any other
					// text becomes null, which is appended as the word null and so inserts SQL
					// NULL.
					if("boolean".equalsIgnoreCase(dataType)) {
						switch (strValue) {
							case "0":
								strValue = "false";
								break;

							case "1":
								strValue = "true";
								break;
							default:
								strValue = null;
						}
						valueContent.append(strValue).append(",");
					} else {
						if (StringUtils.contains(strValue, "\\'")) {
							strValue = strValue.replace("\\'", "''");
						}
						valueContent.append("'" + strValue + "'").append(",");
					}


				} else {
					valueContent.append("'" + strValue + "'").append(",");
				}

			} else if (clazz == Boolean.class) {
				// Oracle and SQL Server store booleans as 1 or 0. PostgreSQL text and integer
				// columns also get 1 or 0, while bit columns get quoted '1' or '0'. Other cases
				// append true or false.
				if (StringUtils.equalsIgnoreCase(databaseId, "oracle")
						|| StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
					if ((boolean) value) {
						value = 1;
					} else {
						value = 0;
					}
				} else if (StringUtils.equalsIgnoreCase(databaseId, "postgresql")) {
					if ("character varying".equalsIgnoreCase(dataType) || "varchar".equalsIgnoreCase(dataType)
							|| "character".equalsIgnoreCase(dataType) || "char".equalsIgnoreCase(dataType)
							|| "text".equalsIgnoreCase(dataType) || "smallint".equalsIgnoreCase(dataType)
							|| "integer".equalsIgnoreCase(dataType)) {
						if ((boolean) value) {
							value = 1;
						} else {
							value = 0;
						}
					} else if("bit".equalsIgnoreCase(dataType)) {
						if ((boolean) value) {
							value = "'1'";
						} else {
							value = "'0'";
						}
					}
				}
				valueContent.append(value + "").append(",");
			} else if (clazz == Integer.class || clazz == Long.class) {
				// PostgreSQL boolean columns map 0 and 1 to false and true, and any other number
				// to null. Numbers for bit columns are quoted.
				if (StringUtils.equalsIgnoreCase(databaseId, "postgresql")) {
					/**
					 * pg 字段类型为bool，放入int 报错；布尔类型格式T,t,true,Y,y,1,似乎是可以转成true
					 *F,f,false,N,n.0转成false
					 */
					if ("boolean".equalsIgnoreCase(dataType)) {
						if(value.equals(0)) {
							value = "false";
						} else if(value.equals(1)) {
							value = "true";
						} else {
							value = null;
						}
					} else if("bit".equalsIgnoreCase(dataType)) {
						value = "'" + value + "'";
					}
					valueContent.append(value + "").append(",");
				} else if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {
					// A MySQL datetime column given a number treats it as a Long millisecond
					// timestamp and writes the quoted text of the resulting date.
					if ("datetime".equalsIgnoreCase(dataType)) {
						// 时间戳转为日期
						value = "'" + DateUtil.date((Long) value) + "'";
					}
					valueContent.append(value + "").append(",");

				} else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
					if ("timestamp".equalsIgnoreCase(dataType) || "date".equalsIgnoreCase(dataType)) {
						// 时间戳转为日期
						value = "TO_CHAR(" + value + "/(1000 * 60 * 60 * 24) +TO_DATE('1970-01-01 08:00:00', 'YYYY-MM-DD HH:MI:SS'), 'YYYY-MM-DD HH:MI:SS')";
					}
					valueContent.append(value + "").append(",");
				} else {
					valueContent.append(value + "").append(",");
				}
			} else {
				valueContent.append(value + "").append(",");
			}
		}
		fieldContent.setCharAt(fieldContent.length() - 1, ')');
		valueContent.setCharAt(valueContent.length() - 1, ')');
		String fieldPart = fieldContent.toString();
		String valuepart = valueContent.toString();
		String sql = "INSERT INTO " + finalName + " " + fieldPart + " VALUES " + valuepart;
		// The statement runs on the same database that supplied the field metadata: jdbcTemplate
		// for this application's tables, executeSql for other services.
		String groupServiceName = weaverConfigUtils.getGroupServiceName(serviceName);
		if (StringUtils.equalsIgnoreCase(groupServiceName, applicationModuleName)) {
			// 原数据库
			jdbcTemplate.update(sql);
		} else {
			// 多数据源
			executeSql(sql, serviceName);
		}
		/*******************************************
		 * 为新表单创建权限表
		 *******************************************/
		if (StringUtils.equalsIgnoreCase(finalName, "ebdf_obj") && !StringUtils.isEmpty(permissionId)) {
			String permissionKey = importPermissionUtil.getPermissionKey(permissionId);
			importPermissionUtil.createPermissionTable("ebdf_data", permissionKey);
		}

	}

	/**
	 * 执行表更新操作
	 *
	 * @param finalName
	 * @param fieldMap
	 * @param record
	 * @param primaryKey
	 * @param serviceName
	 * @throws Exception
	 */
	private void doUpdate(EbuilderInstallerContext installerContext, String finalName,
			List<Map<String, String>> fieldMap, Map<String, Object> record, String primaryKey, String serviceName)
			throws Exception {
		// Builds "update table set ... where key = value" from the record. The primary key column
		// goes into the where clause, and every other known column goes into the set list. Rows of
		// ebdf_permission_key are never updated. Column names are read from the metadata maps
		// under the columnName key.
		String databaseId = DatabaseUtil.getDatabaseId();
		if (StringUtils.equalsIgnoreCase(finalName, "ebdf_permission_key")) {
			return;
		}
		List<String> fields = new ArrayList<String>();
		fieldMap.forEach((x) -> {
			fields.add(x.get("columnName"));
		});

		StringBuffer updatePart = new StringBuffer();
		StringBuffer wherePart = new StringBuffer();
		Set<Entry<String, Object>> recordSet = record.entrySet();
		Iterator<Entry<String, Object>> recordIter = recordSet.iterator();
		while (recordIter.hasNext()) {
			Entry<String, Object> record_ = recordIter.next();
			String fieldName = record_.getKey();
			Object value = record_.getValue();
			// 更新判断如果存在的再添加
			if (!ImportUtils.containField(fields, fieldName)) {
				continue;
			}
			// 创建人、修改人使用当前操作人
			if (StringUtils.equalsIgnoreCase(fieldName, "creator")
					|| StringUtils.equalsIgnoreCase(fieldName, "creater")) {
				value = installerContext.getEmployeeId();
			}
			if (StringUtils.equalsIgnoreCase(fieldName, "modifier")
					|| StringUtils.equalsIgnoreCase(fieldName, "updater")) {
				value = installerContext.getEmployeeId();
			}
			if (StringUtils.equalsIgnoreCase(fieldName, "tenant_key")) {
				value = installerContext.getTenantKey();
			}
			// Unlike doInsert, create_time keeps the package value; only update_time is reset to
			// now.
			if (StringUtils.equalsIgnoreCase(fieldName, "update_time")) {
				value = DateUtil.formatDateTime(new Date());
			}
			// 表单的权限id保持不变
			if (StringUtils.equalsIgnoreCase(finalName, "ebdf_obj")
					&& StringUtils.equalsIgnoreCase(fieldName, "permission_id")) {
				continue;
			}
			// MySQL, Oracle and SQL Server set null values explicitly to NULL. Other databases
			// leave the column out.
			if (value == null) {
				if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {
					updatePart.append("`").append(fieldName).append("`").append("=NULL").append(",");
				} else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
					updatePart.append("\"").append(fieldName.toUpperCase()).append("\"").append("=NULL").append(",");
				} else if (StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
					updatePart.append("[").append(fieldName).append("]").append("=NULL").append(",");

				}

			} else {
				Class<?> clazz = value.getClass();
				// The key value was replaced earlier by its mapped key in this environment, so the
				// where clause targets the existing row. String keys are quoted and other types
				// are written as they are.
				if (StringUtils.equalsIgnoreCase(primaryKey, fieldName)) {
					if (clazz == String.class) {
						if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {
							wherePart.append("`").append(fieldName).append("`=").append("'" + value + "'");
						} else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
							wherePart.append("\"").append(fieldName.toUpperCase()).append("\"").append("=")
									.append("'" + value + "'");
						} else if (StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
							wherePart.append("[").append(fieldName).append("]=").append("'" + value + "'");

						}
					} else {
						if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {
							wherePart.append("`").append(fieldName).append("`=").append(value + "");
						} else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
							wherePart.append("\"").append(fieldName.toUpperCase()).append("\"").append("=")
									.append(value + "");
						} else if (StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
							wherePart.append("[").append(fieldName).append("]=").append(value + "");
						}
					}
				} else {
					if (clazz == String.class || clazz == JSONObject.class || clazz == JSONArray.class) {
						String strValue = value.toString();

						strValue = ImportUtils.parseString(strValue);

						if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {

							updatePart.append("`").append(fieldName).append("`=").append("'" + strValue + "'")
									.append(",");
						} else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
							// As in doInsert, Oracle text that parses as yyyy-MM-dd HH:mm:ss
							// becomes TO_DATE, and text of 3000 characters or more is split into
							// joined TO_CLOB pieces.
							try {
								// 需判断是否为时间格式
								DateUtils.parseDate(strValue, new String[] { "yyyy-MM-dd HH:mm:ss" });
								strValue = "TO_DATE('" + strValue + "' , 'yyyy-mm-dd hh24:mi:ss')";
								updatePart.append("\"").append(fieldName.toUpperCase()).append("\"").append("=")
										.append(strValue).append(",");
							} catch (ParseException e) {
								if (strValue.length() >= 3000) {
									StringBuilder formatValue = new StringBuilder();

									String[] split = StrUtil.split(strValue, 3000);
									for (int i = 0; i < split.length; i++) {
										formatValue.append("TO_CLOB").append("(").append("'").append(split[i]).append("'")
												.append(")");
										if (i != split.length - 1) {
											formatValue.append("||");
										}
									}
									strValue = formatValue.toString();
									updatePart.append("\"").append(fieldName.toUpperCase()).append("\"").append("=")
											.append(strValue).append(",");
								} else {
									updatePart.append("\"").append(fieldName.toUpperCase()).append("\"").append("=")
											.append("'" + strValue + "'").append(",");
								}

							}

						} else if (StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
							if (StringUtils.contains(strValue, "\\'")) {
								strValue = strValue.replace("\\'", "''");
							}
							updatePart.append("[").append(fieldName).append("]=").append("'" + strValue + "'")
									.append(",");
						}

					} else if (clazz == Boolean.class) {

						// Booleans become 1 or 0 for Oracle and SQL Server. MySQL writes true or
						// false.
						if (StringUtils.equalsIgnoreCase(databaseId, "oracle")
								|| StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
							if ((boolean) value) {
								value = 1;
							} else {
								value = 0;
							}
						}

						if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {

							updatePart.append("`").append(fieldName).append("`=").append(value + "").append(",");
						} else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
							updatePart.append("\"").append(fieldName.toUpperCase()).append("\"").append("=")
									.append(value + "").append(",");
						} else if (StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {

							updatePart.append("[").append(fieldName).append("]=").append(value + "").append(",");
						}

					} else {
						if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {

							updatePart.append("`").append(fieldName).append("`=").append(value + "").append(",");
						} else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
							updatePart.append("\"").append(fieldName.toUpperCase()).append("\"").append("=")
									.append(value + "").append(",");
						} else if (StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
							updatePart.append("[").append(fieldName).append("]=").append(value + "").append(",");
						}

					}
				}
			}
		}

		String updateStr = updatePart.toString();
		// Drops the trailing comma of the set list.
		String updateContent = StringUtils.substring(updateStr, 0, updateStr.length() - 1);
		String whereStr = wherePart.toString();
		String sql = "update " + finalName + " set" + updateContent + " where" + whereStr;

		// 页面和designer服务通过数据源执行sql
		if (StringUtils.equalsIgnoreCase(serviceName, "weaver-ebuilder-page-service")
				|| StringUtils.equalsIgnoreCase(serviceName, "weaver-ebuilder-designer-service")) {
			executeSql(sql, serviceName);
		} else {
			importDatasMapper.updateData(finalName, updateContent, whereStr);
		}

	}

	/**
	 * 构建导入主键Map，依据主外键关系构建ID映射关系绑定原始ID与新ID
	 *
	 * @param dataMap    导入表数据
	 * @param configList 表配置
	 * @param appId      应用主键
	 * @return
	 */
	private Map<String, Map<Object, Object>> rebuildDataMap(Map<String, List<Map<String, Object>>> dataMap,
			List<ExportConfig> configList, Long appId) throws Exception {

		// Keys must all be assigned before foreign keys are rewritten, because a foreign key may
		// point at a table that comes later in configList.
		Map<String, Map<Object, Object>> idMap = rebuildIdMap(dataMap, configList, appId);

		rebuildDatas(dataMap, configList, appId, idMap);
		return idMap;
	}

	/**
	 * 重构更新部分配置关系数据
	 *
	 * @param dataMap    rebuild数据表中的数据
	 * @param configList 配置表
	 * @param appId      应用id
	 * @param idMap      新旧id映射表
	 * @throws Exception
	 */
	private void rebuildDatas(Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList, Long appId,
			Map<String, Map<Object, Object>> idMap) throws Exception {
		// For each table with rows and a foreign key spec, every listed field is rewritten:
		// "$appid$" becomes the app id; otherwise each |-separated target table's map is tried in
		// turn. When no target supplies a value, the field keeps its value in two special cases.
		// Otherwise a value whose text has 16 or more characters gets a fresh generated id. An
		// exception in one table is logged, and the remaining tables continue.
		for (ExportConfig config : configList) {
			try {
				String schema = config.getSchema();
				String tableName = config.getTableName();

				String finalName = tableName;
				List<Map<String, Object>> recordList = dataMap.get(finalName);
				String foreginKey = config.getForeginKey();
				if (CollectionUtils.isEmpty(recordList) || StringUtils.isEmpty(foreginKey)) {
					continue;
				}
				HashMap<String, String> foreginMap = buildForeginMap(foreginKey, schema);
				for (Map<String, Object> record : recordList) {

					Iterator<Entry<String, String>> foreginIter = foreginMap.entrySet().iterator();
					while (foreginIter.hasNext()) {
						Entry<String, String> foreginEntry = foreginIter.next();
						String fieldname = foreginEntry.getKey();
						String targets = foreginEntry.getValue();

						// 目标值为 $appid$ 时直接使用应用id
						if (StringUtils.equals("$appid$", targets)) {
							record.put(fieldname, appId);
						} else {
							// 外键映射根据|切割，便于使用多个外键作为外键替换值
							Object newvalue = null;
							String[] split = targets.split("\\|");
							for (String target : split) {
								// The value is read again on each pass, so once one target has
								// replaced it, the next target looks up the replaced value. When
								// several targets match, the last match stays.
								Object oldvalue = record.get(fieldname);
								Map<Object, Object> changeMap = idMap.get(target);

								if (!MapUtils.isEmpty(changeMap)) {
									// Example: spec form_id=ebdf_obj, form_id 5 and ebdf_obj {5 ->
									// 905} turn the field into 905.
									Object nvalue = ImportUtils.getNewValue(changeMap, oldvalue, fieldname);
									if (nvalue != null) {
										newvalue = nvalue;
										record.put(fieldname, newvalue);
									}
								}
							}
							// 找不到存在对应字段的表，给其分配新id
							if (newvalue == null) {
								Object oldvalue = record.get(fieldname);
								if (StringUtils.equalsIgnoreCase(tableName, "ebdd_page_extended")
										&& StringUtils.equalsIgnoreCase(Util.null2String(record.get("belong_module")),
												"EB_FORM_VIEW")) {
									record.put(fieldname, oldvalue);
								} else if ((StringUtils.equalsIgnoreCase(tableName, "esb_interface_base")
										|| StringUtils.equalsIgnoreCase(tableName, "esb_resource"))
										&& StringUtils.equalsIgnoreCase(fieldname, "system_pk")) {
									record.put(fieldname, oldvalue);
								} else {
									// Values with fewer than 16 characters, such as 42, stay
									// unchanged. A value like 1234567890123456 gets a new
									// generated Long.
									if (oldvalue != null && oldvalue.toString().length() >= 16) {
										Long uuid = IdGenerator.generate();
										record.put(fieldname, uuid);
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				logger.error("Exception", e);
			}
		}
	}

	/**
	 * 构建外键映射
	 *
	 * @param originForeginKey 配置表中的原始外键
	 * @return HashMap<String, String>  map<字段名,表名> 表名为目标表名，字段名为当前表中存在的与目标表中共同的字段
	 */
	private HashMap<String, String> buildForeginMap(String originForeginKey, String schema) throws Exception {
		// Spaces are removed, the spec is split on ";", and each segment is split on "=" into
		// field and target. Example: "a = t1 ; b=$appid$" gives a -> the parsed name of t1 within
		// the schema, and b -> "$appid$". A later segment for the same field replaces an earlier
		// one. A segment without a target throws, and rebuildDatas catches that for the table.
		HashMap<String, String> foreginMap = new HashMap<>();
		String foreginKey = originForeginKey.replace(" ", "");
		String[] foreginArray = foreginKey.split(";");
		for (String foreginStr : foreginArray) {
			String[] split = StringUtils.split(foreginStr, "=");
			String key = split[0];

			if (StringUtils.equals(split[1], "$appid$")) {
				foreginMap.put(key, split[1]);
				continue;
			}
			String tableName = ImportUtils.parseTableName(schema, split[1]);
			foreginMap.put(key, tableName);
		}
		return foreginMap;
	}

	/**
	 * 重构IDMAP构造新旧关系表，为之后的数据重构做准备
	 *
	 * @param dataMap    当前导入的表信息
	 * @param configList 配置表
	 * @param appId      应用id
	 * @return
	 * @throws Exception
	 */
	private Map<String, Map<Object, Object>> rebuildIdMap(Map<String, List<Map<String, Object>>> dataMap,
			List<ExportConfig> configList, Long appId) throws Exception {
		// key代表原始值，value代表对应的新值
		Map<String, Map<Object, Object>> idMap = new CaseInsensitiveMap();
		// Goes through the configs in order. Each row with a non-null key receives a new key,
		// stored both in the row and in the table's old -> new map. String keys get new text keys.
		// Most numeric keys get generated Longs, but the listed child tables reuse their parent's
		// new key. Such a parent must appear earlier in configList; otherwise its map is missing
		// and the child rows keep their old keys with no mapping.
		for (ExportConfig config : configList) {
			String schema = config.getSchema();
			String tableName = config.getTableName();
			String primaryKey = config.getPrimaryKey();

			String finalName = tableName;
			List<Map<String, Object>> recordList = dataMap.get(finalName);
			if (CollectionUtils.isEmpty(recordList)) {
				continue;
			}
			HashMap<Object, Object> changeMap = new HashMap<Object, Object>();
			for (Map<String, Object> record : recordList) {
				Object oldId = record.get(primaryKey);
				if (oldId == null) {
					continue;
				}

				// Widening Integer keys to Long lets child tables look up their parent maps, whose
				// keys are Long.
				if (oldId.getClass() == Integer.class) {
					oldId = Util.getLongValue(oldId);
				}
				/**
				 * 创建旧值->新值的映射关系，这里根据不同的id类型，做不同的处理， 其中wfp_type与ebda_app使用应用id。
				 */
				if (oldId.getClass() == String.class) {
					String newId;
					if (StringUtils.equalsIgnoreCase(finalName, "edc_reportqueryfield_dev")
							|| StringUtils.equalsIgnoreCase(finalName, "edc_reportdsfilter_dev")) {
						newId = IdGenerator.generate() + "";
					} else {
						newId = com.zalmevel.ebuilder.common.util.Util.getUUIDStartsWithLetter();
					}
					changeMap.put(oldId, newId);
					record.put(primaryKey, newId);
				} else {
					Long newId;
					if (StringUtils.equals(finalName, "wfp_type")
							|| StringUtils.equals(finalName, "ebda_app")) {
						// Every row of these two tables takes the app id, so several rows in one
						// table share the same new key.
						newId = appId;
						// 字段ID沿用form_field中已分配的新值
					} else if (StringUtils.equals(finalName, "ebdf_field")) {
						Map<Object, Object> formIdMap = idMap.get("form_field");
						if (formIdMap == null) {
							continue;
						}
						Object newfieldId = formIdMap.get(oldId);
						if (newfieldId == null) {
							continue;
						}
						newId = Long.valueOf(newfieldId.toString());
					} else if (StringUtils.equals(finalName, "ebdf_child_form_field")) {
						Map<Object, Object> formIdMap = idMap.get("form_field");
						if (formIdMap == null) {
							continue;
						}
						Object newfieldId = formIdMap.get(oldId);
						if (newfieldId == null) {
							continue;
						}
						newId = Long.valueOf(newfieldId.toString());
					} else if (StringUtils.equals(finalName, "ebdf_virtualform")) {
						// 虚拟表单id沿用ebdf_obj中已分配的新值
						Map<Object, Object> objIdMap = idMap.get("ebdf_obj");
						if (objIdMap == null) {
							continue;
						}
						Object newfieldId = objIdMap.get(oldId);
						if (newfieldId == null) {
							continue;
						}
						newId = Long.valueOf(newfieldId.toString());
						// ESB子表id沿用资源表、接口表中已分配的新值
					} else if (StringUtils.equals(finalName, "esb_rest_resource")) {
						Map<Object, Object> resourceIdMap = idMap.get("esb_resource");
						if (resourceIdMap == null) {
							continue;
						}
						Object newfieldId = resourceIdMap.get(oldId);
						if (newfieldId == null) {
							continue;
						}
						newId = Long.valueOf(newfieldId.toString());
					} else if (StringUtils.equals(finalName, "esb_rabbitmq_source")) {
						Map<Object, Object> resourceIdMap = idMap.get("esb_resource");
						if (resourceIdMap == null) {
							continue;
						}
						Object newfieldId = resourceIdMap.get(oldId);
						if (newfieldId == null) {
							continue;
						}
						newId = Long.valueOf(newfieldId.toString());
					} else if (StringUtils.equals(finalName, "esb_kafka_source")) {
						Map<Object, Object> resourceIdMap = idMap.get("esb_resource");
						if (resourceIdMap == null) {
							continue;
						}
						Object newfieldId = resourceIdMap.get(oldId);
						if (newfieldId == null) {
							continue;
						}
						newId = Long.valueOf(newfieldId.toString());
					} else if (StringUtils.equals(finalName, "esb_rfc_source")) {
						Map<Object, Object> resourceIdMap = idMap.get("esb_resource");
						if (resourceIdMap == null) {
							continue;
						}
						Object newfieldId = resourceIdMap.get(oldId);
						if (newfieldId == null) {
							continue;
						}
						newId = Long.valueOf(newfieldId.toString());
					} else if (StringUtils.equals(finalName, "esb_interface_rest")) {
						Map<Object, Object> interfaceIdMap = idMap.get("esb_interface_base");
						if (interfaceIdMap == null) {
							continue;
						}
						Object newfieldId = interfaceIdMap.get(oldId);
						if (newfieldId == null) {
							continue;
						}
						newId = Long.valueOf(newfieldId.toString());
					} else if (StringUtils.equals(finalName, "esb_interface_rabbitmq")) {
						Map<Object, Object> interfaceIdMap = idMap.get("esb_interface_base");
						if (interfaceIdMap == null) {
							continue;
						}
						Object newfieldId = interfaceIdMap.get(oldId);
						if (newfieldId == null) {
							continue;
						}
						newId = Long.valueOf(newfieldId.toString());
					} else if (StringUtils.equals(finalName, "esb_interface_kafka")) {
						Map<Object, Object> interfaceIdMap = idMap.get("esb_interface_base");
						if (interfaceIdMap == null) {
							continue;
						}
						Object newfieldId = interfaceIdMap.get(oldId);
						if (newfieldId == null) {
							continue;
						}
						newId = Long.valueOf(newfieldId.toString());
					} else if (StringUtils.equals(finalName, "esb_interface_rfc")) {
						Map<Object, Object> interfaceIdMap = idMap.get("esb_interface_base");
						if (interfaceIdMap == null) {
							continue;
						}
						Object newfieldId = interfaceIdMap.get(oldId);
						if (newfieldId == null) {
							continue;
						}
						newId = Long.valueOf(newfieldId.toString());
					} else if (StringUtils.equals(finalName, "esb_interface_success_fail")) {
						Map<Object, Object> interfaceIdMap = idMap.get("esb_interface_base");
						if (interfaceIdMap == null) {
							continue;
						}
						Object newfieldId = interfaceIdMap.get(oldId);
						if (newfieldId == null) {
							continue;
						}
						newId = Long.valueOf(newfieldId.toString());
					} else {
						// Numeric keys of all other tables get a freshly generated Long.
						newId = IdGenerator.generate();
					}
					changeMap.put(oldId, newId);
					record.put(primaryKey, newId);
				}
			}

			// Tables that have rows get a map even when every row was skipped, which leaves that
			// map empty.
			idMap.put(finalName, changeMap);
		}
		// Once all tables are mapped, form_field pairs are copied into the ebdf_field map so that
		// foreign keys aimed at ebdf_field also resolve form_field keys. If both hold the same old
		// key, form_field's value wins. This only happens when both maps exist.
		Map<Object, Object> ebdfFieldMap = idMap.get("ebdf_field");
		Map<Object, Object> formFieldMap = idMap.get("form_field");
		if (ebdfFieldMap != null && formFieldMap != null) {
			for (Entry<Object, Object> entry : formFieldMap.entrySet()) {
				Object oldId = entry.getKey();
				Object newId = entry.getValue();
				ebdfFieldMap.put(oldId, newId);
			}

		}

		return idMap;
	}

	/**
	 * 导入完成后发送异步消息
	 *
	 * @param ebuilderInstallerStatus 异步消息实体
	 */
	private void sendDatasAfterImport(EbuilderInstallerStatus ebuilderInstallerStatus) {
		// Delivery goes through the async client to the named queue. No reply is read here.
		AsyncBean<EbuilderInstallerStatus> asyncBean = new AsyncBean<>();
		asyncBean.setMessage(ebuilderInstallerStatus);
		asyncBean.setQueue("EbuilderInstallerCenterServiceQueue");
		asyncClient.send(asyncBean);
	}

	/**
	 * Deletes, table by table, the primary keys an import recorded in its primary-key map. The
	 * table list comes from the service's config rows, and each table's keys go through
	 * buildDeleteKey to become one or more delete conditions. Any exception is logged and
	 * swallowed, so deletes already made in that run stay made.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void undoDatas(EbuilderUndoContext undoContext) {
		// 根据导入时记录的主键撤销数据
		try {
			String serviceName = undoContext.getServiceName();
			String primaryMapStr = undoContext.getPrimaryMap();
			Map<String, List<Object>> primaryMap = (Map<String, List<Object>>) JSONObject.parse(primaryMapStr);
			Map<String, List<Object>> priMap = new CaseInsensitiveMap<String, List<Object>>();
			priMap.putAll(primaryMap);
			// 根据导入服务查询需要导入的表
			List<ExportConfig> configList = importDatasMapper.getExportConfigList(serviceName);
			if (configList == null || configList.size() <= 0) {
				return;
			}
			for (ExportConfig exportConfig : configList) {
				String schema = exportConfig.getSchema();
				String tableName = exportConfig.getTableName();
				String primaryKey = exportConfig.getPrimaryKey();
				String finalName = tableName;
				// For app service configs outside the all-in-one module, the schema-qualified name
				// is used both for the delete and for looking up keys in priMap.
				if (StringUtils.equals(exportConfig.getModule(), "weaver-ebuilder-app-service")
						&& !StringUtils.equals(applicationModuleName, "e10-allinone")) {
					finalName = getFinalName(exportConfig);
				}
				List<Object> priList = priMap.get(finalName);
				if (CollectionUtils.isEmpty(priList)) {
					continue;
				}
				List<String> deleteConditions = ImportUtils.buildDeleteKey(priList, primaryKey);
				for (String condition : deleteConditions) {
					importDatasMapper.undoDatas(finalName, primaryKey, condition);
					logger.info(" delete from " + tableName + " where " + primaryKey + " in " + condition);
				}
			}
		} catch (Exception e) {
			logger.error("Exception", e);
		}
	}

	/**
	 * Normalizes the case of the incoming form, page and report id maps, then routes by
	 * application name. The report service and the form service call their post-handlers. The app
	 * service converts designer configuration with the page, form and report maps and the image id
	 * map, then caches a completion flag. The ESB setting service calls its post-handler.
	 */
	@Override
	public void handlePostProcess(PostProcessContext context) {
		Map<String, Map<Object, Object>> originFormIdMap = context.getFormIdMap();
		Map<String, Map<Object, Object>> originPageIdMap = context.getPageIdMap();
		Map<String, Map<Object, Object>> originreportIdMap = context.getReportIdMap();
		Map<String, Map<Object, Object>> originesbIdMap = context.getEsbIdMap();
		context.getIsSameTenantKey();
		// 标准化大小写

		Map<String, Map<Object, Object>> formIdMap = ImportUtils.format(originFormIdMap);
		Map<String, Map<Object, Object>> pageIdMap = ImportUtils.format(originPageIdMap);
		Map<String, Map<Object, Object>> reportIdMap = ImportUtils.format(originreportIdMap);
		Map<String, Map<Object, Object>> esbIdMap = ImportUtils.format(originesbIdMap);
		if (StringUtils.equals("weaver-edcreportd-service", context.getApplicationName())) {
			edcPostHandleService.postHandle(context);
		}
		if (StringUtils.equals("weaver-ebuilder-app-service", context.getApplicationName())) {
			designerConvertAfterPost.convertConfig(pageIdMap, formIdMap, reportIdMap, context.getEteamsId(),
					context.getTenantKey(), context.getImgIdMap());
			// The flag key has the form application ":installerPostStatus:" task id, with the
			// value 1. It is set only for the app service and only after the conversion has
			// returned.
			baseCache.set("ebuilder-installer",
					context.getApplicationName() + ":" + "installerPostStatus" + ":" + context.getTaskId(),
					1, 1800);
			logger.info(context.getApplicationName() + "服务后置处理完毕");
		}
		if (StringUtils.equals("weaver-ebuilder-form-service", context.getApplicationName())) {
			formPostHandleService.postHandle(context);
		}

		if (StringUtils.equals("weaver-esb-setting-service", context.getApplicationName())) {
			actionFlowPostHandleService.postHandle(context);
		}
	}

	/**
	 * 查询当前环境中各配置表已有的主键
	 *
	 * @param appId  appid
	 * @param module 当前执行查询id的模块
	 * @return 表名 -> (id -> id)
	 */
	private Map<String, Map<Object, Object>> queryCurrentTableIds(Long appId, String module) {
		// Builds table -> (key -> key) for rows already in this environment. Config values are
		// normalized first, and cached column values (starting with the app id) are gathered by
		// initCache. Then the primary keys are queried for every where clause produced from each
		// config's condition. A table whose condition yields no clauses, or whose query throws,
		// gets no entry. Results are stored under the plain table name even when the query used a
		// qualified one.
		Map<String, List<String>> cacheColumn = new CaseInsensitiveMap<String, List<String>>();
		Map<String, Map<Object, Object>> idMap = new CaseInsensitiveMap<String, Map<Object, Object>>();
		List<ExportConfig> listBean = queryDatasMapper.getExportConfigList(module);
		if (listBean == null || listBean.size() <= 0) {
			return idMap;
		}
		updateExportConfigList(listBean);
		initCache(listBean, appId, cacheColumn);
		for (int i = 0; i < listBean.size(); i++) {
			try {
				Map<Object, Object> tableMap = new HashMap<Object, Object>();
				ExportConfig bean = listBean.get(i);
				String tableName;
				if (StringUtils.equals(module, "weaver-ebuilder-app-service")) {
					tableName = getFinalName(bean);
				} else {
					tableName = bean.getTableName();
				}
				String primaryKey = bean.getPrimaryKey();
				// An empty FROM text falls back to the table name. updateExportConfigList has
				// already turned nulls into empty text, so length() is safe here.
				String fromContent = bean.getFromContent().length() > 0 ? bean.getFromContent() : tableName;
				String whereCondition = bean.getWhereCondition();
				String orderBy = bean.getOrderBy();
				// The condition is expanded against the cached column values into zero or more
				// concrete where clauses, and each clause is queried separately.
				List<String> whereList = ImportUtils.convertCacheToValue(whereCondition, cacheColumn);
				if (whereList.isEmpty()) {
					continue;
				}
				List<Map> maps = new ArrayList<Map>();
				for (String where : whereList) {
					List<Map> tempMaps = queryDatasMapper.dynamicQuery(primaryKey, fromContent, where, orderBy);
					maps.addAll(tempMaps);
				}
				if (maps.size() > 0) {
					for (Map map : maps) {
						Object id = map.get(primaryKey);
						if (id.getClass() == String.class) {
							tableMap.put(id, id);
						} else {
							// Non-text keys are normalized through their text form to Long. For
							// example, an Integer or BigDecimal 42 becomes 42L, matching the Long
							// keys used elsewhere.
							tableMap.put(Long.valueOf(id + ""), Long.valueOf(id + ""));
						}
					}
				}
				idMap.put(bean.getTableName(), tableMap);
			} catch (Exception e) {
			}
		}
		return idMap;
	}

	/**
	 * Fills cacheColumn with value lists that where conditions can refer to. "appid" holds the app
	 * id, and each config with cache columns adds "eId.column" entries from a query on its table.
	 * Configs are handled in order, so a later condition can use values cached by an earlier
	 * config. Example: eId e1 with cache columns "id,form_id" adds "e1.id" and "e1.form_id".
	 * Failing configs are skipped without logging.
	 */
	private void initCache(List<ExportConfig> listBean, Long appId, Map<String, List<String>> cacheColumn) {
		String[] colArray = new String[0];
		List<String> appidCache = new ArrayList<>();
		appidCache.add(appId.toString());
		cacheColumn.put("appid", appidCache);
		for (int i = 0; i < listBean.size(); i++) {
			try {

				ExportConfig bean = listBean.get(i);
				Integer count = queryDatasMapper.checkTableExist(bean.getSchema(), bean.getTableName());
				// Configs without cache columns or a table name, or whose table does not exist in
				// the schema, add nothing to the cache.
				if (bean.getColumnCache().length() == 0 || bean.getTableName().length() == 0 || count == 0) {// 缓存字段或表名为空、或表不存在时跳过
					continue;
				}
				String id = bean.getEId();
				String tableName;
				if (StringUtils.equals(bean.getModule(), "weaver-ebuilder-app-service")) {
					tableName = getFinalName(bean);
				} else {
					tableName = bean.getTableName();
				}
				String columnCache = bean.getColumnCache();
				String fromContent = StringUtils.isEmpty(bean.getFromContent()) ? tableName : bean.getFromContent();
				String whereCondition = bean.getWhereCondition();
				List<String> whereContent = ImportUtils.convertCacheToValue(whereCondition, cacheColumn);
				List<Map> maps = new ArrayList<Map>();
				for (String where : whereContent) {
					List<Map> tempMap = queryDatasMapper.dynamicQuery(columnCache, fromContent, where, null);
					maps.addAll(tempMap);
				}
				colArray = columnCache.split(",");
				for (String column : colArray) {
					List<String> cacheField = ImportUtils.buildCacheField(maps, column);
					cacheColumn.put(id + "." + column, cacheField);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 将配置项的空值转为空串并去除首尾空白，避免查询异常。
	 *
	 * @param listBean
	 */
	private void updateExportConfigList(List<ExportConfig> listBean) {
		// Both queryCurrentTableIds and initCache call length() on these values without null
		// checks, so this normalization must run before them. The beans are changed in place.
		for (int i = 0; i < listBean.size(); i++) {
			ExportConfig bean = listBean.get(i);
			bean.setEId(Util.null2String(bean.getEId()).trim());
			bean.setTableName(Util.null2String(bean.getTableName()).trim());
			bean.setSelectContent(Util.null2String(bean.getSelectContent()).trim());
			bean.setFromContent(Util.null2String(bean.getFromContent()).trim());
			bean.setWhereCondition(Util.null2String(bean.getWhereCondition()).trim());
			bean.setColumnCache(Util.null2String(bean.getColumnCache()).trim());
			bean.setImgField(Util.null2String(bean.getImgField()).trim());
		}
	}

	/**
	 * Builds a schema-qualified table name for the current database. Example: schema s and table t
	 * give `s`.`t` on MySQL, "S"."T" on Oracle and [s].[dbo].[t] on SQL Server. Any other database
	 * gets an empty name.
	 */
	private String getFinalName(ExportConfig bean) {
		String tableName = "";
		String databaseId = DatabaseUtil.getDatabaseId();

		if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {
			tableName = "`" + bean.getSchema() + "`.`" + bean.getTableName() + "`";
		} else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
			tableName = "\"" + bean.getSchema().toUpperCase() + "\".\"" + bean.getTableName().toUpperCase() + "\"";
		} else if (StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
			tableName = "[" + bean.getSchema() + "].[dbo].[" + bean.getTableName() + "]";
		}
		return tableName;
	}

	/**
	 * 获取数据
	 *
	 * @param uuids
	 * @return
	 */
	private String findListDataByUUIdSql(String tableName, List<String> uuids, String tenantKey) {
		String condition = uuids.stream().collect(Collectors.joining("','"));
		return "select id, uuid from " + tableName + " where tenant_key = '" + tenantKey
				+ "' and delete_type = 0 and uuid in ('" + condition + "')";
	}

	/**
	 * The SQL text is Base64-encoded before it is handed to the data source service. A "FAIL"
	 * status becomes a RuntimeException with the service's message, which doInsert and doUpdate
	 * callers count as a failed row.
	 */
	private void executeSql(String sql, String servicename) {
		logger.info("InstallerLog => sql:{}", sql);
		String statement = Base64.encode(sql);
		Map<String, Object> map = dataSetService.executeForUpdate(SourceType.LOGIC, servicename, statement);
		logger.info("InstallerLog => sql执行结果:{}", map.get("status"));
		String status = String.valueOf(map.get("status"));
		if (StringUtils.equals("FAIL", status)) {
			throw new RuntimeException("数据源执行sql异常" + map.get("message"));
		}
	}

	private List<CaseInsensitiveMap<String, Object>> querySql(String sql, String serviceName) {
		logger.info("InstallerLog ====> sql:{}", sql);
		String statement = Base64.encode(sql);
		Map<String, Object> map = dataSetService.executeForQuery(SourceType.LOGIC, serviceName, statement);
		String status = String.valueOf(map.get("status"));
		List<CaseInsensitiveMap<String, Object>> result = (List<CaseInsensitiveMap<String, Object>>) map
				.get("records");
		if (StringUtils.equals("FAIL", status)) {
			throw new RuntimeException("数据源执行sql异常" + map.get("message"));
		}
		return result;
	}
}
