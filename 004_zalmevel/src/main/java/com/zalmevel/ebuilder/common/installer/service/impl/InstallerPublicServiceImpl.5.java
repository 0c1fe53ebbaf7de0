package com.zalmevel.ebuilder.common.installer.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.ei.bean.submodule.EiTableGroup;
import com.zalmevel.common.ei.bean.submodule.ParseSubExportParam;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.ExportConfigDetail;
import com.zalmevel.common.ei.enums.FunctionEnum;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.EiSubTableUtils;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.enmus.HrmIeTypeEnum;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.handle.parent.EbInstallerHandleService;
import com.zalmevel.ebuilder.common.installer.handle.util.EbInstallerUtils;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.service.InstallerPublicService;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.framework.spring.annotation.AopClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class InstallerPublicServiceImpl implements InstallerPublicService {
	private static final Logger logger = LoggerFactory.getLogger(InstallerPublicServiceImpl.class);

	@Resource
	private InstallerCommonService installerCommonService;

	@Autowired
	private ExceptionLoggingTemplate exceptionLoggingTemplate;

	/**
	 * 过滤空键值后缓存动态表映射
	 * @param installerStatus
	 * @param dynamicTableMap
	 */
	private void dynamicTableHandleByException(EbuilderInstallerStatus installerStatus, Map<String, String> dynamicTableMap) {
		if (MapUtils.isNotEmpty(dynamicTableMap)) {
			logger.info("TaskId:{} insert exist dynamicTableMap:{}", installerStatus.getTaskId(), dynamicTableMap);

			Map<String, String> strDynamicTableMap = new HashMap<>();
			dynamicTableMap.forEach((key, value) -> {
				if (Objects.nonNull(key) && Objects.nonNull(value)) {
					strDynamicTableMap.put(key, value);
				}
			});

			setInsertCacheInfo(installerStatus, strDynamicTableMap);
		}
	}

	private void buildInsertIdMappingIeRecord(
		Map<String, List<Map<String, Object>>> dataMap,
		EbuilderInstallerContext installerContext,
		EbuilderInstallerStatus installerStatus,
		Map<String, Map<Object, Object>> idMap,
		Map<Object, Object> dynamicTableMap,
		List<ExportConfig> configList,
		Map<String, Set<String>> handleTableIsCommonRecord,
		Map<String, List<Map<String, Object>>> compareNoHandleDataMap
	) {
		if (MapUtils.isNotEmpty(installerContext.getCustomParams()) &&
			(installerContext.getCustomParams().get("otherModuleIdMap") != null ||
			Util.null2String(installerContext.getCustomParams().get("notCopyIdMap")).equalsIgnoreCase("true"))
		) {
			return;
		}

		Map<String, Map<String, String>> packageImportIdMap = getPackageImportIdMap(installerStatus, dynamicTableMap);
		Map<String, ExportConfigDetail> eiConfigDetailMap = new CaseInsensitiveMap<>();
		Map<String, String> eidPkRule = new CaseInsensitiveMap<>();
		Map<String, String> eidFkRule = new CaseInsensitiveMap<>();
		Map<String, String> eidSupplementFkRule = new CaseInsensitiveMap<>();
		Map<String, String> eidCacheColumnCovertRule = new CaseInsensitiveMap<>();
		Map<String, ExportConfig> configMap = new CaseInsensitiveMap<>();

		configList.forEach(config -> {
			String eId = config.getEId();
			eiConfigDetailMap.put(eId, config.getConfigDetailBean());
			eidPkRule.put(eId, StringUtils.isBlank(config.getPrimaryKey()) ? "id" : config.getPrimaryKey().trim());
			eidFkRule.put(eId, config.getForeignKey());
			eidSupplementFkRule.put(eId, config.getExtraChainRelations());
			eidCacheColumnCovertRule.put(eId, config.getCacheColumnConvertRule());

			List<Map<String, Object>> tmp = compareNoHandleDataMap.get(eId);
			if (CollectionUtils.isNotEmpty(tmp)) {
				dataMap.computeIfAbsent(eId, k-> new ArrayList<>()).addAll(tmp);
			}

			configMap.put(eId, config);
		});

		Map<String, Map<Object, Object>> revIdMap = new CaseInsensitiveMap<>();
		idMap.forEach((eid, pkMap) -> {
			if (MapUtils.isNotEmpty(pkMap)) {
				// 将key value互换
				Map<Object, Object> revPkMap = new HashMap<>();
				pkMap.forEach((k, v) -> revPkMap.put(v, k));
				revIdMap.put(eid, revPkMap);
			}
		});

		String normalNewExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
		boolean useSubModule = Objects.nonNull(installerContext.getSubHomologyMarkerFieldMap()) &&
			(Boolean)Optional.ofNullable(installerContext.getIeFuncSwitchMap().get(FunctionEnum.EXPORT_SUB_MODULE.getName())).orElse(true);

		ParseSubExportParam param = ParseSubExportParam.builder()
			.mainExportId(normalNewExportId)
			.mainIeType(installerContext.getIetype())
			.dataMap(dataMap)
			.eiConfigDetailMap(eiConfigDetailMap)
			.revIdMap(revIdMap)
			.eidPkRule(eidPkRule)
			.eidFkRule(eidFkRule)
			.eidSupplementFkRule(eidSupplementFkRule)
			.eidCacheColumnCovertRule(eidCacheColumnCovertRule)
			.useSubModule(useSubModule)
			.packSubTagList(Objects.nonNull(installerContext.getSubHomologyMarkerFieldMap()) ? new ArrayList<>(installerContext.getSubHomologyMarkerFieldMap().keySet()) : new ArrayList<>())
			.eiConfigMap(configMap)
			.build();
		Map<String, Map<String, List<Object>>> moduelDataPkValueMap = EiSubTableUtils.parseModuleDataPkValue(param);

		if (CollectionUtils.isNotEmpty(param.getIgnoreParseErrorInfo())) {
			String exportId = param.getMainExportId();
			String uniqueKey = "IgnoreErrorInfo(insert)[" + exportId + "][" + installerContext.getTaskId() + "]";
			exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), uniqueKey, "", "", JSON.toJSONString(param.getIgnoreParseErrorInfo()), "");
		}

		Map<String, EiTableGroup> tableGroupMap = EiSubTableUtils.parseModuleTableGroup(param);
		List<String> allTargetExportList = new ArrayList<>();

		List<IdMappingRecordDTO> serverIdmList = buildInsertIdmList(installerContext, installerStatus, packageImportIdMap,
				revIdMap, moduelDataPkValueMap, allTargetExportList, tableGroupMap, handleTableIsCommonRecord);
		String serverInsertAllKeysKey = "install_insert_server_all_keys:" + installerStatus.getTaskId() + ":" + normalNewExportId + ":" + installerStatus.getServiceName();
		EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer", serverInsertAllKeysKey, serverIdmList, installerStatus.getTaskId().toString());

		String serverAllExportIdMapKey = "install_server_all_export_id_map:" + installerStatus.getTaskId() + ":" + normalNewExportId + ":" + installerStatus.getServiceName();
		EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", serverAllExportIdMapKey, JSON.toJSONString(allTargetExportList), installerStatus.getTaskId());
	}

	/**
	 * 构建insert idMapping关系记录
	 * */
	private List<IdMappingRecordDTO> buildInsertIdmList(
		EbuilderInstallerContext installerContext, EbuilderInstallerStatus installerStatus,
		Map<String, Map<String, String>> packageImportIdMap, Map<String, Map<Object, Object>> revIdMap, Map<String,
		Map<String, List<Object>>> moduleDataPkValueMap, List<String> allTargetExportList, Map<String, EiTableGroup> tableGroupMap,
		Map<String, Set<String>> handleTableIsCommonRecord) {

		List<IdMappingRecordDTO> result = new ArrayList<>();
		String normalOldExportId = installerContext.getOldAppId() == null ? installerContext.getOldExportId() : installerContext.getOldAppId().toString();
		String normalHomologyMarkerField = installerContext.getHomologyMarkerField();
		Map<String, Map<String, String>> subHomologyMarkerFieldMap = Optional.ofNullable(installerContext.getSubHomologyMarkerFieldMap()).orElse(new HashMap<>());

		String ieType = installerStatus.getIetype();
		String taskId = installerStatus.getTaskId();
		String serviceName = installerStatus.getServiceName();

		moduleDataPkValueMap.forEach((exportGroupTag, pkValueMap) -> {
			String[] tagArr = exportGroupTag.split(String.valueOf('\u0006'));
			String trueTargetExportId = tagArr[0];
			String groupKey = tagArr[1];
			String trueOldExportId = tagArr.length == 3 ? tagArr[2] : normalOldExportId;
			EiTableGroup tableGroup = tableGroupMap.get(groupKey);
			String mainEid = tableGroup.getMainEid();
			Map<String, String> mainTbImportIdMap = Optional.ofNullable(packageImportIdMap.get(mainEid)).orElse(new HashMap<>());

			String subHomologyMarkerField = Optional.ofNullable(subHomologyMarkerFieldMap.get(groupKey)).orElse(new HashMap<>()).get(trueOldExportId);
			String trueHomologyMarkerField = StringUtils.isNotBlank(subHomologyMarkerField) ? subHomologyMarkerField :
				(normalOldExportId.equalsIgnoreCase(trueOldExportId) ? normalHomologyMarkerField : mainTbImportIdMap.get(trueOldExportId));

			allTargetExportList.add(trueOldExportId + '\u0006' + trueTargetExportId +
				'\u0006' + trueHomologyMarkerField + '\u0006' + groupKey);

			pkValueMap.forEach((eid, pkValueList) -> {
				Map<String, String> tableImportIdMap = Optional.ofNullable(packageImportIdMap.get(eid)).orElse(new HashMap<>());
				Map<Object, Object> tableRevIdMap = Optional.ofNullable(revIdMap.get(eid)).orElse(new HashMap<>());
				Set<String> handleCommonRecord = Optional.ofNullable(handleTableIsCommonRecord.get(eid)).orElse(new HashSet<>(0));

				for (Object newPkValue : pkValueList) {
					IdMappingRecordDTO idmItem = new IdMappingRecordDTO();
					Object oldPkValue = tableRevIdMap.get(newPkValue);
					if (Objects.isNull(oldPkValue)) {
						exceptionLoggingTemplate.insertExceptionMessage(taskId, serviceName, new RuntimeException(" table:{" + eid + "} newPkValue:{" + newPkValue + "} not exist oldPkValue "), "");
						logger.warn(" table:{} newPkValue:{} not exist oldPkValue ", eid, newPkValue);
					}
					if (!handleCommonRecord.contains(Util.null2String(newPkValue))) {
						continue;
					}
					String sourcePkValue = Optional.ofNullable(tableImportIdMap.get(String.valueOf(oldPkValue))).orElse(String.valueOf(oldPkValue));

					idmItem.setId(null);
					idmItem.setDeleteType(0);
					idmItem.setExportId(String.valueOf(oldPkValue));
					idmItem.setSourceId(String.valueOf(sourcePkValue));
					idmItem.setImportId(String.valueOf(newPkValue));
					idmItem.setVersionInfo(1);
					idmItem.setProcessMode(1);
					idmItem.setSourceTargetId(trueHomologyMarkerField);
					idmItem.setExportTargetId(trueOldExportId);
					idmItem.setImportTargetId(trueTargetExportId);
					idmItem.setIeType(ieType);
					idmItem.setTableName(eid);
					idmItem.setTaskId(taskId);
					idmItem.setServiceName(serviceName);

					result.add(idmItem);
				}
			});

		});
		return result;
	}

	/**
	 * 获取包内各表导入id与源id的映射
	 * @param installerStatus
	 * @param dynamicTableMap
	 * @return
	 */
	private Map<String, Map<String, String>> getPackageImportIdMap(EbuilderInstallerStatus installerStatus, Map<Object, Object> dynamicTableMap) {
		Map<String, List<IdMappingRecordDTO>> packageIdMappingMap = installerCommonService.getPackageIdMapping(installerStatus);

		Map<String, Map<String, String>> packageImportIdMap = new CaseInsensitiveMap<>();
		Map<String, String> dynamicTableStrMap = new HashMap<>();
		dynamicTableMap.forEach((k, v) -> dynamicTableStrMap.put(String.valueOf(k), String.valueOf(v)));

		packageIdMappingMap.forEach((packTableName, idmList) -> {
			String tableName = Optional.ofNullable(dynamicTableStrMap.get(packTableName)).orElse(packTableName);
			Map<String, String> importIdMap = new HashMap<>();
			idmList.forEach(idmItem -> importIdMap.put(String.valueOf(idmItem.getImportId()), String.valueOf(idmItem.getSourceId())));
			packageImportIdMap.put(tableName, importIdMap);
		});
		return packageImportIdMap;
	}

	/**
	 * 获取需要进行拦截的表信息
	 * @param installerContext
	 * @param configList
	 * @return
	 */
	private Set<String> getTriggerTable(EbuilderInstallerContext installerContext, List<ExportConfig> configList) {
		Set<String> triggerServiceSet = configList.stream()
				.filter(x -> "1".equals(x.getTriggerIntercept()))
				.map(ExportConfig::getEId)
				.filter(StringUtils::isNotBlank)
				.collect(Collectors.toSet());

		if (CollectionUtils.isNotEmpty(triggerServiceSet)) {
			logger.info("taskId:{}, 主服务触发关联表业务拦截列表:{}", installerContext.getTaskId(), String.join(",", triggerServiceSet));
		}
		return triggerServiceSet;
	}

	/**
	 * 缓存dynamicTable, taskId:exportId:serviceName为key
	 * @param installerStatus
	 * @param dynamicTableMap
	 */
	private void setInsertCacheInfo(EbuilderInstallerStatus installerStatus, Map<String, String> dynamicTableMap) {
		String taskId = installerStatus.getTaskId();
		String newExportId = installerStatus.getNewAppId() == null ? installerStatus.getNewExportId() : String.valueOf(installerStatus.getNewAppId());
		String serverName = installerStatus.getServiceName();

		String serverDynamicTableKey = "install_update_server_dynamic_table_map:" + taskId + ":" + newExportId + ":" + serverName;
		EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", serverDynamicTableKey, JSON.toJSONString(dynamicTableMap), taskId);
	}

	/**
	 * 获取需要拦截的主服务
	 * @param installerContext
	 * @param configList
	 * @param dataMap
	 * @return
	 */
	private Set<String> getTriggerService(EbuilderInstallerContext installerContext, List<ExportConfig> configList,
										  Map<String, List<Map<String, Object>>> dataMap) {
		Set<String> triggerServiceSet = configList.stream()
				.filter(x -> "1".equals(x.getTriggerIntercept()))
				.map(ExportConfig::getServiceName)
				.filter(StringUtils::isNotBlank)
				.filter(service -> {
					List<ExportConfig> filterConfigs = configList.stream()
							.filter(config -> StringUtils.equalsIgnoreCase(service, config.getServiceName()))
							.collect(Collectors.toList());
					for (ExportConfig filterConfig : filterConfigs) {
						if (CollectionUtils.isNotEmpty(dataMap.get(filterConfig.getEId()))) {
							return true;
						}
					}
					logger.error("TaskId:{},getTriggerService filter result is false,filter service is :{}", installerContext.getTaskId(), service);
					return false;
				})
				.collect(Collectors.toSet());
		if (CollectionUtils.isNotEmpty(triggerServiceSet)) {
			logger.info("TaskId:{}, 主服务触发关联服务业务拦截列表:{}", installerContext.getTaskId(), String.join(",", triggerServiceSet));
		}
		return triggerServiceSet;
	}

	/**
	 * 获取拦截器列表
	 * @param installerContext
	 * @return
	 */
	private List<EbInstallerHandleService> getHandleServices(EbuilderInstallerContext installerContext) {
		logger.info("获取拦截类 start");
		List<EbInstallerHandleService> interceptChain = EbInstallerUtils.getHandleService(installerContext);
		if (CollectionUtils.isNotEmpty(interceptChain)) {
			logger.info("获取拦截类 end, size:{}, 子类:{}", interceptChain.size(),
					interceptChain.stream().map(x -> x.getClass().getName()).collect(Collectors.joining(",")));
		} else {
			logger.info("获取拦截类 end, size:0");
		}

		return interceptChain;
	}

	/**
	 * 剔除HrmIeTypeEnum
	 * @param configList
	 * @return
	 */
	private List<ExportConfig> handleConfigListData(List<ExportConfig> configList) {
		return configList.stream()
				.filter(x -> StringUtils.isBlank(x.getSubIetype()) || HrmIeTypeEnum.notContains(x.getSubIetype()))
				.collect(Collectors.toList());
	}

	private Map<String, List<Map<String, Object>>> handleData(EbuilderInstallerContext installerContext,
															  EbuilderInstallerStatus installerStatus,
															  List<ExportConfig> configList) {
		// 获取本地data
		Map<String, List<Map<String, Object>>> dataMap = installerCommonService.parseDataMap(installerContext);
		installerContext.setDataMap(null);

		ImportUtils.handleHistoryFieldConvert(configList, dataMap);
		return dataMap;
	}
}
