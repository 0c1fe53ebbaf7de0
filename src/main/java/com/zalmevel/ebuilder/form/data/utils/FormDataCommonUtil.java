/*
 * Spring component that turns batches of form submissions into module data records and runs
 * button-bound custom actions. rebuildDataRight splits a batch by a new-data flag into adds and
 * updates. batchSyncData4Add builds one Data per submission. batchSyncData4Update rebuilds Data
 * from the records already stored for the submitted form data ids. Both attach classification and
 * operate-log values, then send the batch to the physical-table service or the regular data
 * service. The operate-log id each Data carries is the refId that generateBaseParam stamps on
 * every FormDataDto, so that stamping has to happen before the sync methods read it. runCusAction
 * resolves a button's actions and dispatches them to Java-action and ESB services.
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.dto.data.FormDataDtoParam;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.datasecurity.service.ClassifiedProtectionCommonService;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.base.request.esb.RunEsbRequest;
import com.zalmevel.ebuilder.form.base.request.javaaction.JavaActionRequest;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.exception.ObjNotExistException;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dto.DataStrategy;
import com.zalmevel.ebuilder.form.data.dto.FormDataAsyncSwitch;
import com.zalmevel.ebuilder.form.data.dto.FormDataBatchDto;
import com.zalmevel.ebuilder.form.data.dto.FormTableDataRes;
import com.zalmevel.ebuilder.form.data.dto.FormTableDatasDto;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.service.esb.EsbActionService;
import com.zalmevel.ebuilder.form.data.service.javaaction.JavaActionService;
import com.zalmevel.ebuilder.form.data.service.physicaltable.PhysicalTableDataService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.teams.etform.table.data.bean.SimpleData;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 工具类
 */
@Component
public class FormDataCommonUtil {

	@Autowired
	private ObjDao objDao;
	@Autowired
	private FormUtil formUtil;
	@Autowired
	private ObjService objService;
	@Autowired
	private PhysicalTableUtil physicalTableUtil;
	@Autowired
	private DataService dataService;
	@Autowired
	private PhysicalTableDataService physicalTableDataService;
	/**
	 * The qualifier picks one named ButtonService implementation out of several beans of that
	 * type; ESB and Java-action services below are selected the same way.
	 */
	@Autowired
	@Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
	private ButtonService buttonService;
	@Autowired
	@Qualifier("ebuilderform_EbCommonEsbActionServiceImpl")
	private EsbActionService esbActionService;
	@Qualifier("ebuilderform_EbCommonJavaActionServiceImpl")
	@Autowired
	private JavaActionService javaActionService;
	@Autowired
	private EbuilderFlowForFormRPCService ebuilderFlowForFormService;
	@Autowired
	private HrmCommonEmployeeService hrmCommonEmployeeService;
	public static final Logger logger = LoggerFactory.getLogger(FormDataCommonUtil.class);
	@Autowired
	private ClassifiedProtectionCommonService classifiedProtectionCommonService;
	@Autowired
	private EbRuntimeHelper ebRuntimeHelper;

	/**
	 * 单个提交公共参数设置
	 * 
	 * @param objId             objId
	 * @param formDataDtoParam  请求参数
	 * @param employee          请求人
	 */
	protected void generateBaseParam(Long objId, FormDataDtoParam formDataDtoParam, SimpleEmployee employee) {
		// The object is looked up within the caller's tenant, and a missing object aborts with
		// ObjNotExistException before the parameter is changed.
		Obj obj = objDao.selectByPrimaryKey(objId, employee.getTenantKey());
		if (Util.isEmpty(obj)) {
			throw new ObjNotExistException();
		}
		// An object whose tableType is empty is treated as using the shared table, which later
		// forces getOptionNewName on.
		boolean shareTable = Util.isEmpty(obj.getTableType());
		Long formId = Util.getLongValue(obj.getFormId());
		formDataDtoParam.setFormId(formId);
		formDataDtoParam.setModule("ebuilderform");
		// A null dto list becomes an empty list, so the loop is skipped and only the form id and
		// module are set on the parameter.
		List<FormDataDto> formDataDtos = Util.emptyOr(formDataDtoParam.getFormDataDtos(),
				Collections.emptyList());
		boolean execRelate = formDataDtoParam.getExecRelate();
		boolean execMonitor = formDataDtoParam.getExecMonitor();
		boolean execIgnoreParam = formDataDtoParam.getExecIgnoreParam();
		boolean optionNoFindIgnore = formDataDtoParam.getOptionNoFindIgnore();
		boolean getOptionNewName = formDataDtoParam.getGetOptionNewName();
		for (FormDataDto formDataDto : formDataDtos) {
			formDataDto.setFormId(formId);
			formDataDto.setModule("ebuilderform");
			formDataDto.setExecRelate(execRelate);
			formDataDto.setExecMonitor(execMonitor);
			formDataDto.setExecIgnoreParam(execIgnoreParam);
			formDataDto.setOptionNoFindIgnore(optionNoFindIgnore);
			// Every dto gets its own fresh generated id as a string. handleDataExtendParam later
			// copies it into extendParam as the operate-log id.
			formDataDto.setRefId(Util.null2String(IdGenerator.generate()));
			// For shared-table objects the parameter's getOptionNewName flag is switched to true
			// on the first dto and stays true. With an empty dto list it keeps its submitted
			// value.
			if (!getOptionNewName && shareTable) {
				getOptionNewName = true;
				formDataDtoParam.setGetOptionNewName(getOptionNewName);
			}
		}
	}

	/**
	 * 根据新建模式调整执行
	 * 
	 * @param formDataBatchDto 提交/传输入参
	 */
	public void rebuildDataRight(FormDataBatchDto formDataBatchDto, SimpleEmployee employee) {
		try {
			// With createData set, every dto is treated as new, whatever its per-dto flag says.
			if (formDataBatchDto.getCreateData()) {
				this.batchSyncData4Add(formDataBatchDto, employee);
			} else {
				List<FormDataDto> formDataDtos = formDataBatchDto.getFormDataDtos();
				List<FormDataDto> addDataDtos = Lists.newArrayListWithExpectedSize(formDataDtos.size());
				List<FormDataDto> updateDataDtos = Lists.newArrayListWithExpectedSize(formDataDtos.size());
				for (FormDataDto formDataDto : formDataDtos) {
					Map<String, Object> customParams = Util.emptyOr(formDataDto.getCustomParams(),
							Collections.emptyMap());
					// The per-dto flag is read from customParams as a string and parsed with a
					// default of false. For example, "true" routes the dto to the add list, and
					// any dto parsed as false goes to the update list.
					boolean newDataSign = Util.getBooleanValue(Util.null2String(customParams.get("eb_transmit_new_data_sign")),
							false);
					if (newDataSign) {
						addDataDtos.add(formDataDto);
					} else {
						updateDataDtos.add(formDataDto);
					}
				}
				logger.info("rebuildDataRight===objId:{}, addDataDtos:{}, updateDtos:{}",
						formDataBatchDto.getObjId(), JSONUtil.stringify(addDataDtos), JSONUtil.stringify(updateDataDtos));
				if (Util.isNotEmpty(addDataDtos)) {
					// The batch's dto list is replaced in place and not restored. After this call
					// the batch holds only the update dtos, or only the add dtos if there were no
					// updates.
					formDataBatchDto.setFormDataDtos(addDataDtos);
					// Adds run before updates. The returned SimpleData lists of both calls are
					// discarded here.
					this.batchSyncData4Add(formDataBatchDto, employee);
				}
				if (Util.isNotEmpty(updateDataDtos)) {
					formDataBatchDto.setFormDataDtos(updateDataDtos);
					this.batchSyncData4Update(formDataBatchDto, employee);
				}
			}
		} catch (Exception e) {
			// Any failure in either branch is logged with its cause and rethrown as a single
			// AppException with a fixed code, so callers cannot tell add failures from update
			// failures.
			logger.error("rebuildDataRightEx=objId:{}", formDataBatchDto.getObjId());
			logger.error("rebuildDataRightEx=ex:", e);
			throw new AppException("接口重构数据权限异常,请查看日志!", 149922L);
		}
	}

	/**
	 * 批量创建
	 * 
	 * @param formDataBatchDto 创新传输出入参
	 */
	protected List<SimpleData> batchSyncData4Add(FormDataBatchDto formDataBatchDto, SimpleEmployee employee) {
		Long objId = formDataBatchDto.getObjId();
		Form form = formUtil.getForm(employee, objId);
		// Without a form definition nothing is written and an empty list is returned.
		if (Util.isEmpty(form)) {
			return Collections.emptyList();
		}
		List<FormDataDto> formDataDtos = formDataBatchDto.getFormDataDtos();
		FormTableDataRes formTableDataRes = null;
		List<SimpleData> simpleDataList = Lists.newArrayListWithExpectedSize(formDataDtos.size());
		List<Data> dataList = Lists.newArrayListWithExpectedSize(formDataDtos.size());
		for (FormDataDto formDataDto : formDataDtos) {
			Map<String, Object> customParams = formDataDto.getCustomParams();
			// The record id comes from the dto's dataId, while the form data id comes from the
			// "eb_transmit_form_data_id" entry of customParams.
			Data data = buildBaseData(objId, formDataDto.getDataId(),
					Util.getLongValue(customParams.get("eb_transmit_form_data_id")));
			// Classification level and expiry are copied from customParams onto the record before
			// the operate-log id is added to extendParam.
			handleClassification(customParams, data);
			handleDataExtendParam(formDataDto, data);
			dataList.add(data);
		}
		// The async mark is enabled only when the batch's switch list explicitly contains
		// FormDataAsyncSwitch.mark; a null or empty list leaves it off.
		DataStrategy dataStrategy = new DataStrategy(true);
		String from = "";
		if (Util.isNotEmpty(formDataBatchDto.getFormDataAsyncSwitches())
				&& formDataBatchDto.getFormDataAsyncSwitches().contains(FormDataAsyncSwitch.mark)) {
			dataStrategy.setAsyncMark(true);
		}
		dataStrategy.setNeedDataChangeMonitor(formDataBatchDto.getNeedDataChangeMonitor());
		FormTableDatasDto formTableDatasDto = new FormTableDatasDto();
		formTableDatasDto.setObjId(objId);
		formTableDatasDto.setSimpleEmployee(employee);
		formTableDatasDto.setDataStrategy(dataStrategy);
		formTableDatasDto.setDatas(dataList);
		formTableDatasDto.setFrom(from);
		// The batch's monitor id doubles as the batch id of this write.
		formTableDatasDto.setBatchId(formDataBatchDto.getMonitorId());
		formTableDatasDto.setDataOperateType(DataOperateType.add);
		formTableDatasDto.setEsbTraceId(formDataBatchDto.getEsbTraceId());
		// Objects backed by a physical table are written through the physical-table service, and
		// all others through the regular data service. Both take the same request.
		if (physicalTableUtil.checkIsPhysicalTableByObjId(objId)) {
			formTableDataRes = physicalTableDataService.batchAdd(formTableDatasDto);
		} else {
			formTableDataRes = dataService.batchAdd(formTableDatasDto);
		}
		// Only returned records that have both a non-empty id and a non-empty form data id are
		// reported back. For example, a record with id 5 and a blank form data id is left out of
		// the result.
		List<Data> datas = Util.emptyOr(formTableDataRes.getDatas(), Collections.emptyList());
		for (Data data : datas) {
			String id = Util.null2String(data.getId());
			String formDataId = Util.null2String(data.getFormDataId());
			if (Util.isNotEmpty(id) && Util.isNotEmpty(formDataId)) {
				SimpleData simpleData = new SimpleData();
				simpleData.setId(id);
				simpleData.setFormDataId(Util.getLongValue(formDataId));
				simpleDataList.add(simpleData);
			}
		}
		return simpleDataList;
	}

	/**
	 * 批量更新
	 * 
	 * @param formDataBatchDto 更新出入参
	 */
	protected List<SimpleData> batchSyncData4Update(FormDataBatchDto formDataBatchDto, SimpleEmployee employee) {
		Long objId = formDataBatchDto.getObjId();
		// The object is loaded through ObjService and converted to Obj. A missing object or an
		// empty dto list returns an empty list without any write.
		Obj obj = ObjPO.convert(objService.getById(objId, employee.getTenantKey(), 0), Obj.class);
		List<FormDataDto> formDataDtos = formDataBatchDto.getFormDataDtos();
		if (Util.isEmpty(obj) || Util.isEmpty(formDataDtos)) {
			return Collections.emptyList();
		}
		List<String> formDataIds = Lists.newArrayListWithExpectedSize(formDataDtos.size());
		Map<String, FormDataDto> formDataIdFormDataDtoMap = Maps.newHashMapWithExpectedSize(formDataDtos.size());
		// Each dto is keyed by its "eb_transmit_form_data_id" string. If two dtos share a form
		// data id, both ids stay in the lookup list but the map keeps only the later dto.
		for (FormDataDto formDataDto : formDataDtos) {
			Map<String, Object> customParams = Util.emptyOr(formDataDto.getCustomParams(),
					Collections.emptyMap());
			String formDataId = Util.null2String(customParams.get("eb_transmit_form_data_id"));
			formDataIds.add(formDataId);
			formDataIdFormDataDtoMap.put(formDataId, formDataDto);
		}
		// Only form data ids that match stored records come back, so dtos without a stored record
		// are silently not updated.
		List<PhysicalData> physicalDataList = Util.emptyOr(dataService.getSimpleDataMap(obj, formDataIds, employee),
				Collections.emptyList());
		List<SimpleData> simpleDataList = Lists.newArrayListWithExpectedSize(physicalDataList.size());
		if (Util.isEmpty(physicalDataList)) {
			return Collections.emptyList();
		}
		List<Data> datas = Lists.newArrayListWithExpectedSize(physicalDataList.size());
		boolean isPhysical = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
		// Each update record reuses the stored record's form table id as its id and copies the
		// stored data status and name, rather than taking them from the dto.
		for (PhysicalData simpleData : physicalDataList) {
			Long formDataId = simpleData.getFormDataId();
			Data tempData = buildBaseData(objId, Util.getLongValue(simpleData.getFormTableId()),
					formDataId);
			tempData.setDataStatus(Util.null2String(simpleData.getDataStatus()));
			tempData.setName(Util.null2String(simpleData.getName()));
			// The dto is found again by the string form of the stored form data id. If none
			// matches, handleDataExtendParam returns early and the record carries no operate-log
			// id.
			handleDataExtendParam(formDataIdFormDataDtoMap.get(Util.null2String(formDataId)), tempData);
			datas.add(tempData);
			// The returned list is built from the stored records before the update runs, so it
			// lists what was found, not what the update reported.
			SimpleData tempSimpleData = new SimpleData();
			tempSimpleData.setId(StringUtils.toString(simpleData.getId()));
			tempSimpleData.setFormDataId(simpleData.getFormDataId());
			simpleDataList.add(tempSimpleData);
		}
		DataStrategy dataStrategy = new DataStrategy(true);
		String from = "";
		if (Util.isNotEmpty(formDataBatchDto.getFormDataAsyncSwitches())
				&& formDataBatchDto.getFormDataAsyncSwitches().contains(FormDataAsyncSwitch.mark)) {
			dataStrategy.setAsyncMark(true);
		}
		dataStrategy.setNeedDataChangeMonitor(formDataBatchDto.getNeedDataChangeMonitor());
		FormTableDatasDto formTableDatasDto = new FormTableDatasDto();
		formTableDatasDto.setObjId(objId);
		formTableDatasDto.setSimpleEmployee(employee);
		formTableDatasDto.setDataStrategy(dataStrategy);
		formTableDatasDto.setDatas(datas);
		formTableDatasDto.setFrom(from);
		formTableDatasDto.setBatchId(formDataBatchDto.getMonitorId());
		// Unlike the add path, this path does not apply classification values from customParams to
		// the records.
		formTableDatasDto.setDataOperateType(DataOperateType.update);
		formTableDatasDto.setEsbTraceId(formDataBatchDto.getEsbTraceId());
		// The update result is not inspected. Failures surface only as exceptions thrown by the
		// service.
		if (isPhysical) {
			physicalTableDataService.batchUpdate(formTableDatasDto);
		} else {
			dataService.batchUpdate(formTableDatasDto);
		}
		return simpleDataList;
	}

	/** 空实现 */
	protected void triggerFlow(FormDataBatchDto formDataBatchDto, SimpleEmployee employee) {
	}

	/**
	 * 自定义动作触发
	 * 
	 * @param objId     objid
	 * @param buttonKey 挂载按钮的buttonkey
	 * @param dataIds   dataID,支持多个
	 * @param user      当前用户
	 */
	public void runCusAction(Long objId, String buttonKey, String dataIds, SimpleEmployee user) {
		// The actions bound to the given button are resolved for this user and object.
		List<ButtonAction> buttonAction = buttonService.getButtonAction(objId, buttonKey, user);
		ArrayList<String> javaActionList = new ArrayList<>();
		List<String> esbRuleList = new ArrayList<>();
		for (ButtonAction action : buttonAction) {
			String actionType = action.getActionType();
			// System actions are skipped. Among the rest, only "customInterface" and "esb" types
			// are collected, and other types fall through the default branch.
			if ("system".equalsIgnoreCase(actionType)) {
				continue;
			} else { // 自定义操作
				String actionId = Util.null2String(action.getId());
				switch (actionType) {
				case "customInterface":
					// Java actions are collected by interface path, while ESB actions below are
					// collected by action id.
					javaActionList.add(Util.null2String(action.getInterfacePath()));
					break;
				case "esb":
					esbRuleList.add(actionId);
					break;
				default:
					break;
				}
			}
		}

		// Java actions run one call per path, in button order. An exception stops the remaining
		// Java actions but is only logged, so the ESB block below still runs.
		try {
			if (javaActionList.size() > 0) {
				for (String javaActionPath : javaActionList) {
					JavaActionRequest javaActionRequest = new JavaActionRequest();
					javaActionRequest.setObjId(Util.null2String(objId));
					javaActionRequest.setDataIds(dataIds);
					javaActionRequest.setInterfacePath(javaActionPath);
					logger.info("runCusAction javaActionList runRuleRequest{}",JSONUtil.stringify(javaActionRequest));
					javaActionService.doCustomAction(javaActionRequest, user);
				}
			}
		} catch (Exception e) {
			logger.error("runCusAction javaAction:",e);
		}

		try {
			if (esbRuleList.size() > 0) {
				RunEsbRequest runEsbRequest = new RunEsbRequest();
				runEsbRequest.setDataIds(dataIds);
				// All ESB action ids go in one request as a comma-joined string. For example, ids
				// 11 and 12 become "11,12". An ESB failure is logged and not rethrown.
				runEsbRequest.setEsbActionIds(String.join(",", esbRuleList));
				logger.info("runCusAction esbRuleList runRuleRequest{}",JSONUtil.stringify(runEsbRequest));
				esbActionService.runEsb(runEsbRequest, user);
			}
		} catch (Exception e) {
			logger.error("runCusAction esbRule:",e);
		}

	}


	/**
	 * 周期性数据修复
	 *
	 * @param  obj 应用
	 * @param  user 当前用户
	 */
	protected void periodicDataFix(Obj obj, SimpleEmployee user) {
		// Delegates entirely to the physical-table data service for the given object and user.
		physicalTableDataService.periodicDataFix(obj, user);
	}
	
	/**
	 * 数据初次入库
	 * 
	 * @param objId      所属模块
	 * @param dataId     模块数据ID
	 * @param formDataId 表单主数据ID
	 * @return {@link Data}
	 */
	public static Data buildBaseData(Long objId, Long dataId, Long formDataId) {
		// A freshly built record always starts with status "1", flow id -1 and empty flow status
		// and current step. Callers such as the update path overwrite the status afterwards.
		Data data = new Data();
		data.setObjId(objId);
		data.setId(dataId);
		data.setFormDataId(formDataId);
		data.setDataStatus("1");
		data.setFlowId(-1L);
		data.setFlowStatus("");
		data.setCurrentStep("");
		return data;
	}
	
	/**
	 * 数据初次入库
	 * 
	 * @param objId                  所属模块
	 * @param dataId                 模块数据ID
	 * @param formDataId             表单主数据ID
	 * @param classificationLevel 密级设置
	 * @param classificationExpire   密级过期时间
	 * @return {@link Data}
	 */
	public static Data buildBaseData(Long objId, Long dataId, Long formDataId, Integer classificationLevel,
			String classificationExpire) {
		Data data = new Data();
		data.setObjId(objId);
		data.setId(dataId);
		data.setFormDataId(formDataId);
		data.setDataStatus("1");
		data.setFlowId(-1L);
		data.setFlowStatus("");
		data.setCurrentStep("");
		// The classification is applied whenever a level is given; the expiry is written as given.
		if (Util.isNotEmpty(classificationLevel)) {
			handleClassification(data, classificationLevel, classificationExpire);
		}
		return data;
	}
	
	/**
	 * A null record is ignored. Otherwise both values are written as given, including nulls.
	 */
	public static void handleClassification(Data targetData, Integer classificationLevel, String classificationExpire) {
		if (Util.isEmpty(targetData)) {
			return;
		}
		targetData.setClassification(classificationLevel);
		targetData.setClassificationExpire(classificationExpire);
	}
	
	/** 处理密级参数设置 */
	protected void handleClassification(Map<String, Object> customParams, Map<String, Object> tempData) {
		// An empty or null customParams leaves tempData untouched, including the expiry.
		if (Util.isNotEmpty(customParams)) {
			Object classificationLevelByEsb = customParams.get("classification");
			if (Util.isNotEmpty(classificationLevelByEsb)) {
				Integer classification = Util.getIntValue(Util.null2String(classificationLevelByEsb));
				tempData.put("classificationLevel", classification);
			}
			// "classificationLevel" is checked after "classification" and overwrites it. For
			// example, classification=2 with classificationLevel=3 stores 3 under the
			// "classificationLevel" key.
			Object classificationLevelByBatchAdd = customParams.get("classificationLevel");
			if (Util.isNotEmpty(classificationLevelByBatchAdd)) {
				Integer classification = Util.getIntValue(Util.null2String(classificationLevelByBatchAdd));
				tempData.put("classificationLevel", classification);
			}
			// Once customParams is non-empty, the expiry is written even when absent, as whatever
			// null2String makes of a missing value.
			handleClassificationExpire(customParams, tempData);
		}
	}
	
	/** 处理密级参数设置 */
	protected void handleClassification(Map<String, Object> customParams, Data tempData) {
		// Same precedence as the map overload, but the values are set on the Data record.
		if (Util.isNotEmpty(customParams)) {
			Object classificationLevelByEsb = customParams.get("classification");
			if (Util.isNotEmpty(classificationLevelByEsb)) {
				Integer classification = Util.getIntValue(Util.null2String(classificationLevelByEsb));
				tempData.setClassification(classification);
			}
			Object classificationLevelByBatchAdd = customParams.get("classificationLevel");
			// As in the map overload, a "classificationLevel" entry wins over "classification"
			// because it is applied second.
			if (Util.isNotEmpty(classificationLevelByBatchAdd)) {
				Integer classification = Util.getIntValue(Util.null2String(classificationLevelByBatchAdd));
				tempData.setClassification(classification);
			}
			// The expiry is always set once customParams is non-empty, even if no level was
			// supplied.
			Object classificationExpireObj = customParams.get("classificationExpire");
			String classificationExpire = Util.null2String(classificationExpireObj);
			tempData.setClassificationExpire(classificationExpire);
		}
	}
	
	/** 处理密级过期时间参数设置 */
	private void handleClassificationExpire(Map<String, Object> customParams, Map<String, Object> tempData) {
		// Writes the expiry into the map under "classificationExpire" without checking whether a
		// level was found.
		Object classificationExpireObj = customParams.get("classificationExpire");
		String classificationExpire = Util.null2String(classificationExpireObj);
		tempData.put("classificationExpire", classificationExpire);
	}
	
	/**
	 * 处理数据实体扩展字段<br/>
	 * 加入操作日志ID
	 * 
	 * @param formDataDto 表单数据提交结构
	 * @param tempData    模块数据实体类
	 */
	protected void handleDataExtendParam(FormDataDto formDataDto, Data tempData) {
		// A missing dto or record leaves the record unchanged. This is the case when the update
		// path finds no dto for a stored record.
		if (Util.isEmpty(formDataDto) || Util.isEmpty(tempData)) {
			return;
		}
		String refId = formDataDto.getRefId();
		// An existing extendParam map is reused and extended, so other extension entries survive.
		// Otherwise a new map is created and assigned.
		Map<String, Object> extendParam = Util.emptyOr(tempData.getExtendParam(), Maps.newHashMap());
		extendParam.put("ebuilder_form_data_operate_log_id", refId);
		tempData.setExtendParam(extendParam);
	}
	
	
}
