/*
 * Prepares stored button actions for the client. handleButtonAction rewrites each action's URL
 * JSON: workflow links get filtered parameters plus source ids, and field links get their page
 * target from a data row. handleActionMul copies each action into a ButtonActionMul. It queues
 * three tasks per action on a named thread pool: system-button naming and data source,
 * multilanguage labels, and field-assign display names. It then attaches each action's action-flow
 * list with name and status suffixes. getLikeUsersById reads the first page of likes for a data
 * row and resolves the likers' names.
 */
package com.zalmevel.ebuilder.form.sdk.utils.button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonActionAssign;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonActionMul;
import com.zalmevel.ebuilder.form.base.entity.list.LikeInfoDTO;
import com.zalmevel.ebuilder.form.base.entity.list.LikeUserInfoDTO;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableFieldsUtil;
import com.zalmevel.ebuilder.form.client.entity.button.EsbScene;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.enums.ButtonActionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.esb.enums.ApplicationTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.LanguageUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKeyEnum;
import com.zalmevel.ebuilder.form.common.utils.button.DataSourceEnum;
import com.zalmevel.ebuilder.form.esb.dao.EsbDao;
import com.zalmevel.ebuilder.form.esb.dto.ButtonEsbListDto;
import com.zalmevel.ebuilder.form.esb.service.EsbListService;
import com.zalmevel.ebuilder.form.rpc.EsbApiRPCService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.dto.ButtonActionMulDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ButtonActionUtil {

	@Autowired
	private PhysicalTableFieldsUtil physicalTableFieldsUtil;

	@Autowired
	private MutilangSetUtil mutilangSetUtil;

	@Autowired
	private MutilangSetHelper mutilangSetHelper;

	@Autowired
	private ButtonDao buttonDao;

	@Autowired
	private EsbListService esbListService;

	@Autowired
	private EsbApiRPCService esbApi;

	@Autowired
	private EsbDao esbDao;

	@Autowired
	private HrmCommonEmployeeService hrmCommonEmployeeService;

	private static final Logger log = LoggerFactory.getLogger(ButtonActionUtil.class);

	/**
	 * Name of the pool fetched from EbuilderFormThreadPoolConfig by buildCompletableFuture; every
	 * handleActionMul call queues its per-action tasks on this pool.
	 */
	private static final String POOLNAME = "buttonActionMulThreadPool";

	/**
	 * Rewrites each action's url in place and returns the same list. openType decides which
	 * workflow parameters survive. id is both the data id matched against datasByDataIds and the
	 * openSourceId. When isPhysical is true, column names come from fieldDbNameMap. Actions whose
	 * urlType is neither "0", empty nor "1" are left untouched.
	 */
	@Deprecated
	public List<ButtonAction> handleButtonAction(List<ButtonAction> actions, Long id, String tenantKey,
			int openType, List<Map<String, Object>> datasByDataIds, Map<String, ? extends IField> objFieldsMap,
			boolean isPhysical, Map<String, String> fieldDbNameMap) {
		for (ButtonAction action : actions) {
			Long actionId = action.getId();
			String url = Util.null2String(action.getUrl());
			String urlType = action.getUrlType();
			Long urlFieldId = action.getUrlFieldId();
			// An empty url, or one that is not a JSON object, makes urlObject null. Every later use
			// of urlObject is guarded by a non-empty or non-null check.
			JSONObject urlObject = null;
			try {
				urlObject = JSON.parseObject(url);
			} catch (Exception e) {
				log.error("按钮url不是JSON对象：{}", url);
			}
			if(Util.isNotEmpty(urlObject)){
				// The copy is made before filtering through a serialize-and-parse round trip.
				// paramsRaw therefore keeps the full, unmodified list even though the maps in
				// params are mutated and dropped below.
				if(Util.isEmpty(urlObject.get("paramsRaw")) && Util.isNotEmpty(urlObject.get("params")) && urlObject.get("params") instanceof  List){
					urlObject.put("paramsRaw", JSONArray.parseArray(JSONObject.toJSONString(urlObject.get("params"))));
				}
			}

			// Values inside the url JSON override the action's own urlType and urlFieldId columns,
			// so the JSON wins when both are set.
			if (Util.isNotEmpty(urlObject) && Util.isNotEmpty(urlObject.get("urlLinkType"))) {
				urlType = Util.null2String(urlObject.get("urlLinkType"));
			}

			if (Util.isNotEmpty(urlObject) && Util.isNotEmpty(urlObject.get("urlFieldId"))) {
				urlFieldId = Util.getLongValue(Util.null2String(urlObject.get("urlFieldId"))) ;
			}
	
			// 创建流程
			if ("0".equals(urlType) || Util.isEmpty(urlType)) {
				if (urlObject != null) {
					List<Map<String, Object>> paramsListNew = new ArrayList<Map<String, Object>>();
					// params must be a list of maps here. Entries that match no branch below are
					// dropped, for example a FORMFIELDS type with openType 2 and a nameType of
					// "fixed".
					List<Map<String, Object>> paramsList = (List<Map<String, Object>>) urlObject.get("params");
					boolean addParams = false;
					if (!Util.isEmpty(paramsList)) {
						addParams = true;
						for (int i = 0; i < paramsList.size(); i++) {
							// 保留的参数：1.固定值（解析系统变量） 2.打开方式为1时的数据ID/审批人员表单字段参数（清空值） 3.审批人员，流程页面也是审批人员；表单字段参数去除
							Map<String, Object> stringObjectMap = paramsList.get(i);
							String nameType = Util.null2String(stringObjectMap.get("nameType"));
							String type = Util.null2String(stringObjectMap.get("type"));
							if (("fixed".equals(nameType) || "".equals(nameType) || "dataId".equals(nameType)
									|| "approval".equals(nameType))
									&& "fixed".equals(type)) {
								// Fixed values are trimmed before system variables are parsed, so
								// surrounding spaces never reach the parser.
								String value = Util.null2String(stringObjectMap.get("value")).trim();
								value = SystemVariableParser.parse(value); 
								stringObjectMap.put("value", value);
								paramsListNew.add(stringObjectMap);
							} else if ("FORMFIELDS".equals(nameType) || ("FORMFIELDS".equals(type)
									&& 0 == openType) ) {
								continue;

							} else if (("dataId".equals(nameType) || "approval".equals(nameType)
									) && 1 == openType
									&& "FORMFIELDS".equals(type)) {
								// Example with openType 1: {nameType:"dataId", type:"FORMFIELDS",
								// value:"x"} becomes {nameType:"dataId", value:""}. With openType
								// 0 the same entry is dropped by the previous branch.
								stringObjectMap.put("value", "");
								stringObjectMap.remove("type");
								paramsListNew.add(stringObjectMap);
							} else if ("approval".equals(nameType) && "approval".equals(type)) {
								paramsListNew.add(stringObjectMap);
							}
						}
					}

					// ownParams is only added when the original params list was non-empty. With a
					// null id, openSourceId becomes the string "null".
					if (addParams) {
						HashMap ownParams = new HashMap<>();
						ownParams.put("openSource", "button");
						ownParams.put("openSourceId", id + "");
						ownParams.put("targetConditionId", actionId + "");
						urlObject.put("ownParams", ownParams);
					}
					// Runs even when params was absent, so the stored url always ends up with a
					// params array, possibly empty.
					urlObject.put("params", paramsListNew);
					url = urlObject.toString();
				}
				action.setUrl(url);
			} else {
				if ("1".equals(urlType)) {

					if (urlObject != null) {
						Map<String, Object> dataInfo = new HashMap<String, Object>();
						// Picks the row whose id equals id when both are compared as strings. With
						// no match, dataInfo stays empty and the page id and name become "".
						if (Util.isNotEmpty(datasByDataIds)) {
							for (Map<String, Object> data : datasByDataIds) {
								if (StringUtils.toString(data.get("id")).equals(StringUtils.toString(id))) {
									dataInfo = data;
									break;
								}
							}
						}
						String fieldName = "";

						SimpleEmployee user = new SimpleEmployee();
						user.setTenantKey(tenantKey);
						// With an empty objFieldsMap the lookup is skipped and a blank Field is
						// used, so subFormId and number come from a fresh Field.
						IField fieldinfo = new Field();
						if (Util.isNotEmpty(objFieldsMap)) {
							fieldinfo = objFieldsMap.get(StringUtils.toString(urlFieldId));
						}
						// Order of precedence for the column key: the system key of urlFieldId;
						// then "field_" plus the field id for sub-form fields; then "field_" plus
						// a positive number (number 7 gives "field_7"); then the field name; and
						// finally the physical column name when isPhysical.
						fieldName = FieldsUtil.getSystemKey(StringUtils.toString(urlFieldId));
						Long subFormId = null;
						Integer number = null;
						if(fieldinfo != null) {
							subFormId = fieldinfo.getSubFormId();
							number = fieldinfo.getNumber();
						}
						if (subFormId != null) {
							fieldName = "field_" + fieldinfo.getId();
						} else if (number != null && number > 0) {
							fieldName = "field_" + fieldinfo.getNumber();
						}
						// fieldinfo is null when objFieldsMap has no entry for urlFieldId; the
						// name then stays empty and the page id and name become "".
						if (Util.isEmpty(fieldName) && fieldinfo != null) {
							fieldName = fieldinfo.getName();
						}
						if (isPhysical && Util.isNotEmpty(fieldinfo)) {
							fieldName = physicalTableFieldsUtil.getFieldDbName(fieldDbNameMap,
									Util.null2String(fieldinfo.getId()));
						}
						// The url JSON must already contain a page object. getJSONObject returns
						// null when it is absent, and the put on the next line would then fail.
						JSONObject pageObject = urlObject.getJSONObject("page");
						pageObject.put("pageType", "LINK");
						pageObject.put("pageId", Util.null2String(dataInfo.get(fieldName)));
						pageObject.put("pageName", Util.null2String(dataInfo.get(fieldName)));
						urlObject.put("page", pageObject);
						// The link points at a field value, so parameters are cleared rather than
						// filtered.
						urlObject.put("params",new ArrayList<>());
						url = JSON.toJSONString(urlObject);
					}
					action.setUrl(url);

				}

			}

		}

		return actions;
	}

	/**
	 * Each datarule must be a JSON array of objects that carry an "id". The list returned is the
	 * same list that was passed in.
	 */
	public List<ButtonAction> handleActionList(List<ButtonAction> actionList, User user) {
		List<Long> ruleIdList = new ArrayList<>();
		for (ButtonAction ba : actionList) {
			if (ba.getDatarule() != null) {
				JSONArray json = JSON.parseArray(ba.getDatarule());
				if (json != null) {
					for (int i = 0; i < json.size(); i++) {
						Long ruleid = Util.getLongValue(json.getJSONObject(i).get("id").toString());
						if (!ruleIdList.contains(ruleid)) {
							ruleIdList.add(ruleid);
						}
					}
				}
			}
		}

		return actionList;

	}

	/**
	 * 构建公共方法的线程池
	 */
	private CompletableFutureUtil<Void> buildCompletableFuture() {
		Executor executor = EbuilderFormThreadPoolConfig.getThreadPool(POOLNAME);
		CompletableFutureUtil<Void> completableFutureUtil = new CompletableFutureUtil<>(executor);
		return completableFutureUtil;
	}

	/**
	 * Convenience overload that always includes the action-flow information.
	 */
	public List<ButtonActionMul> handleActionMul(List<ButtonAction> actionList, User user) {
		return this.handleActionMul(actionList, true, user);
	}

	/**
	 * isShowEsbInfo must not be null, because it is unboxed in the check before the action-flow
	 * lookup.
	 */
	public List<ButtonActionMul> handleActionMul(List<ButtonAction> actionList, Boolean isShowEsbInfo, User user) {
		CompletableFutureUtil<Void> completableFutureUtil = buildCompletableFuture();
		List<ButtonActionMul> buttonActionMuls = new ArrayList<>();
		List<Long> buttonIds = actionList.stream().map(e -> e.getButtonId()).collect(Collectors.toList());
		Map<String, Button> sysBtnMap;
		// An empty id list skips the DAO call. A null DAO result becomes an empty list. Two system
		// buttons with the same id would make toMap throw.
		if (Util.isNotEmpty(buttonIds)) {
			List<Button> sysBtnList = Optional
					.ofNullable(buttonDao.getSystemButtonByIds(buttonIds, user.getTenantKey())).orElse(new ArrayList<>());
			sysBtnMap = sysBtnList.stream()
					.collect(Collectors.toMap(e -> Util.null2String(e.getId()), e -> e));
		} else {
			sysBtnMap = new HashMap<>();
		}

		// 初始化多语言参数
		SimpleEmployee employee = new SimpleEmployee(user.getEmployeeId());
		employee.setTenantKey(user.getTenantKey());
		Map<Long, String> i18nActionName = mutilangSetHelper.getI18nActionName(actionList, employee);
		Map<Long, String> i18nActionDesc = mutilangSetHelper.getI18nActionDesc(actionList, employee);
		Map<Long, String> i18nConfirmContent = mutilangSetHelper.getI18nConfirmContent(actionList, employee);
		Map<Long, String> i18nConfirmTitle = mutilangSetHelper.getI18nConfirmTitle(actionList, employee);
		Map<Long, String> i18nConfirmTrue = mutilangSetHelper.getI18nConfirmTrue(actionList, employee);
		Map<Long, String> i18nConfirmFalse = mutilangSetHelper.getI18nConfirmFalse(actionList, employee);

		actionList.forEach(action -> {
			ButtonActionMul buttonActionMul = new ButtonActionMul();
			// The copy is taken before the tasks run. The tasks then fill in name, data source and
			// label maps on buttonActionMul.
			BeanUtils.copyProperties(action, buttonActionMul);
			String actionType = Util.null2String(buttonActionMul.getActionType());
			String btnId = Util.null2String(buttonActionMul.getButtonId());
			// This task and the multilanguage task can both write the name, but only one does so
			// for a given action. This task writes it only when the action label is not
			// internationalized, and getMultilangSet writes it only when it is.
			completableFutureUtil.addRunnableFuture(() -> {
				if (Util.isNotEmpty(sysBtnMap.get(btnId)) && "system".equalsIgnoreCase(actionType)) {
					Button sysBtn = sysBtnMap.get(btnId);
					String sysBtnName = Util.null2String(sysBtn.getName());
					// 获取多语言
					int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
					sysBtnName = LanguageUtil.transLanguageBtnName(sysBtn.getButtonKey(), sysBtnName, user.getTenantKey(), languageId);
					// An internationalized action name is set by the multilanguage task below.
					if (!mutilangSetHelper.hasBeenInternationalized(action.getActionNameLabelId())) {
						buttonActionMul.setName(sysBtnName);
					}
					// Both the delete and tableDelete keys default an empty data source to Dialog.
					// Other system buttons keep whatever data source they already have.
					boolean isDeleteOrEdit = sysBtn.getButtonKey().equals(ButtonKeyEnum.delete.name())
							|| sysBtn.getButtonKey().equals(ButtonKeyEnum.tableDelete.name());
					if (isDeleteOrEdit && Util.isEmpty(action.getDataSource())) {
						buttonActionMul.setDataSource(DataSourceEnum.Dialog.getValue());
					}
				} else if (Util.isEmpty(action.getDataSource())) {
					buttonActionMul.setDataSource(DataSourceEnum.CheckData.getValue());
				}
			});

			completableFutureUtil.addRunnableFuture(() -> {
				//多语言类
				ButtonActionMulDto dto = new ButtonActionMulDto(action, buttonActionMul, employee, i18nActionName,
						i18nActionDesc, i18nConfirmContent, i18nConfirmTitle, i18nConfirmTrue, i18nConfirmFalse);
				getMultilangSet(dto);
			});

			//执行字段赋值多语言
			completableFutureUtil.addRunnableFuture(() -> {
				// fieldAssignType is parsed as a JSON list of ButtonActionAssign. Each showName is
				// resolved for the user's language and re-parsed, and the list is written back
				// onto the source action, not onto buttonActionMul.
				String assignType = action.getFieldAssignType();
				List<ButtonActionAssign> assignList = JSONUtil.parseToList(assignType, ButtonActionAssign.class);
				if (Util.isNotEmpty(assignList)) {
					assignList.forEach(assign -> {
						String showName = JSONUtil.stringify(assign.getShowName());
						if (Util.isNotEmpty(showName)){
							String newShowName = MutilangSetUtil.getMultilingSetByJson(showName, user.getEmployeeId(), user.getTenantKey());
							assign.setShowName(JSON.parse(newShowName));
						}

					});
					action.setFieldAssignType(JSONUtil.stringify(assignList));
				}
			});

			completableFutureUtil.doAll();//执行所有的回调函数

			//执行逻辑流赋值
			if (Util.equals(ButtonActionTypeEnum.ExecLogicFlow.name(), action.getActionType()) && Util.isNotEmpty(action.getUrl())) {
				buttonActionMul.setExecLogicFlow(JSONObject.parseObject(action.getUrl()));
			}
			buttonActionMuls.add(buttonActionMul);
		});

		List<Long> actionIds = actionList.stream().map(ButtonAction::getId).collect(Collectors.toList());
		List<ButtonEsbListDto> buttonEsbListDtoList = new ArrayList<>();
		Map<Long, List<ButtonEsbListDto>> actionIdToEsbListMap = new HashMap<>();
		// user must be a SimpleEmployee instance because of the cast below. With an empty
		// actionList, or with isShowEsbInfo false, no action flows are attached.
		if (Util.isNotEmpty(actionList) && isShowEsbInfo) {
			buttonEsbListDtoList = esbListService.getListByActionIds(actionIds, (SimpleEmployee) user);
			// KEY=actionId, VALUE=buttonEsbListDto列表
			actionIdToEsbListMap = buttonEsbListDtoList.stream()
					.collect(Collectors.groupingBy(ButtonEsbListDto::getActionId, LinkedHashMap::new,
							Collectors.toList()));

			// Scene ids are collected only from EVENT-type entries. The existence check and the
			// scene lookup below only cover those scenes.
			List<String> esbSceneIdList = buttonEsbListDtoList.stream()
					.filter(e -> ApplicationTypeEnum.EVENT.getId().equals(e.getApplicationType()))
					.map(e -> Util.null2String(e.getSceneId()))
					.collect(Collectors.toList());
			List<Long> esbSceneIds = esbSceneIdList.stream()
					.map(s -> Util.getLongValue(s))
					.collect(Collectors.toList());
			Map<String, String> applicationIsEmpty = new HashMap<>();
			// If the existence check fails, the error is logged and the map stays empty, so no
			// "does not exist" suffix is added for any entry.
			try {
				applicationIsEmpty = esbApi.applicationIsEmpty(esbSceneIds, user.getEmployeeId(), user.getTenantKey());
			} catch (Exception e) {
				log.error("applicationIsEmpty==<<<" + e.getMessage() + ","
												+ ExceptionUtils.getStackTrace(e), e);
			}
			if (applicationIsEmpty == null) {
				applicationIsEmpty = new HashMap<>();
			}
			String[] ids = esbSceneIdList.toArray(new String[esbSceneIdList.size()]);
			List<EsbScene> esbSceneList = new ArrayList<>();
		    // The scene table is only queried when there is at least one EVENT scene id.
		    if(ids.length>0){
				esbSceneList = esbDao.getEsbSceneByIds(ids, user.getTenantKey());
			}
			Map<String,EsbScene> esbSceneMap = new HashMap<>();
			for(EsbScene esbScene:esbSceneList){
				esbSceneMap.put(StringUtils.toString(esbScene.getId()),esbScene);
			}

			for (ButtonActionMul ba : buttonActionMuls) {
				List<ButtonEsbListDto> buttonEsbListDtos = actionIdToEsbListMap.get(ba.getId());
				if (Util.isNotEmpty(buttonEsbListDtos)) {
					for (ButtonEsbListDto buttonEsbListDto : buttonEsbListDtos) {
						String application = buttonEsbListDto.getApplication();
						Long id = buttonEsbListDto.getSceneId();
						// The name is built in two steps. Example: application "A" for scene 5
						// reported "false" becomes "A" plus the "action flow does not exist"
						// label. If scene 5 is also in esbSceneMap with name "S" and status 0, the
						// result is replaced by "S" plus the "action flow disabled" label.
						String isExist = applicationIsEmpty.get(Util.null2String(id));
						if ("false".equals(isExist)) {
							application = application + "(" + SystemEnv.getHtmlLabelName(190502L,"动作流不存在") + ")";
						}

						EsbScene esbScene = esbSceneMap.get(Util.null2String(buttonEsbListDto.getSceneId()));
						if(Util.isNotEmpty(esbScene)){
							application = esbScene.getSceneName();
							if(esbScene.getStatus()==0){
								application = application + "(" + SystemEnv.getHtmlLabelName(190501L,"动作流已停用") + ")";
							}

						}

						buttonEsbListDto.setApplication(application);
					}
					ba.setButtonEsbList(buttonEsbListDtos);
				}
			}
		}

		return buttonActionMuls;
	}

	/**
	 * For each of the six texts (name, description, confirm title, content, yes and no buttons),
	 * the field is replaced only when its label id has been internationalized. The replacement is
	 * a map packed from the text preloaded for that label id, so uninternationalized fields keep
	 * the values copied from the action.
	 */
	public void getMultilangSet(ButtonActionMulDto dto) {
		ButtonAction action = dto.getAction();
		ButtonActionMul actionMul = dto.getButtonActionMul();
		Map<Long, String> i18nActionName = dto.getI18nActionName();
		Map<Long, String> i18nActionDesc = dto.getI18nActionDesc();
		Map<Long, String> i18nConfirmContent = dto.getI18nConfirmContent();
		Map<Long, String> i18nConfirmTitle = dto.getI18nConfirmTitle();
		Map<Long, String> i18nConfirmTrue = dto.getI18nConfirmTrue();
		Map<Long, String> i18nConfirmFalse = dto.getI18nConfirmFalse();

		// 按钮名称
		Long actionNameLabelId = action.getActionNameLabelId();
		if (mutilangSetHelper.hasBeenInternationalized(actionNameLabelId)) {
			Map<String, Object> actionNameMap = mutilangSetHelper.packingMultilangsetMap(i18nActionName.get(actionNameLabelId),actionNameLabelId);
			actionMul.setName(actionNameMap);
		}

		// 操作描述
		Long interfaceDescLabelId = action.getInterfaceDescLabelId();
		if (mutilangSetHelper.hasBeenInternationalized(interfaceDescLabelId)) {
			Map<String, Object> actionDescMap = mutilangSetHelper.packingMultilangsetMap(i18nActionDesc.get(interfaceDescLabelId),interfaceDescLabelId);
			actionMul.setDesc(actionDescMap);
		}

		// 二次提示消息框标题
		Long confirmTitleLabelId = action.getConfirmTitleLabelId();
		if (mutilangSetHelper.hasBeenInternationalized(confirmTitleLabelId)) {
			Map<String, Object> confirmTitle = mutilangSetHelper.packingMultilangsetMap(i18nConfirmTitle.get(confirmTitleLabelId),confirmTitleLabelId);
			actionMul.setConfirmTitle(confirmTitle);
		}

		// 二次提示消息框内容
		Long confirmContentLabelId = action.getConfirmContentLabelId();
		if (mutilangSetHelper.hasBeenInternationalized(confirmContentLabelId)) {
			Map<String, Object> confirmContent = mutilangSetHelper.packingMultilangsetMap(i18nConfirmContent.get(confirmContentLabelId),confirmContentLabelId);
			actionMul.setConfirmContent(confirmContent);
		}

		// 二次提示消息框是按钮
		Long confirmTrueLabelId = action.getConfirmTrueLabelId();
		if (mutilangSetHelper.hasBeenInternationalized(confirmTrueLabelId)) {
			Map<String, Object> confirmTrue = mutilangSetHelper.packingMultilangsetMap(i18nConfirmTrue.get(confirmTrueLabelId),confirmTrueLabelId);
			actionMul.setConfirmTrue(confirmTrue);
		}

		// 二次提示消息框否按钮
		Long confirmFalseLabelId = action.getConfirmFalseLabelId();
		if (mutilangSetHelper.hasBeenInternationalized(confirmFalseLabelId)) {
			Map<String, Object> confirmFalse = mutilangSetHelper.packingMultilangsetMap(i18nConfirmFalse.get(confirmFalseLabelId),confirmFalseLabelId);
			actionMul.setConfirmFalse(confirmFalse);
		}
	}

	/**
	 * 获取数据的点赞人员（首页200条）及是否还有更多点赞人员
	 */
	public Map<String, Object> getLikeUsersById(Long dataId, SimpleEmployee emp) {
		Map<String, Object> result = new HashMap<>();
		try {
			Page<LikeInfoDTO> page = new Page<>(1L, 200L);
			// The count query is turned on so that getPages is computed. Example: 201 likes give 2
			// pages, so hasMoreLikeUsers is true; 200 likes give 1 page, so it is false.
			page.setSearchCount(true);
			buttonDao.getPageLikeInfoById(page, dataId, emp.getTenantKey());
			long pages = page.getPages();
			boolean hasMoreLikeUsers = false;
			if (pages > 1) {
				hasMoreLikeUsers = true;
			}
			result.put("hasMoreLikeUsers", hasMoreLikeUsers);
			List<LikeInfoDTO> likeInfos = page.getRecords();
			if (Util.isNotEmpty(likeInfos)) {
				List<LikeUserInfoDTO> likeUserInfoDTOList = new ArrayList<>();
				// Creator ids are passed as they are, including repeats. The names follow the
				// order and contents of what the employee service returns, not the order of the
				// likes.
				List<Long> likeEmpIds = likeInfos.stream().map(LikeInfoDTO::getCreator).collect(Collectors.toList());
				List<SimpleEmployee> empInfos = hrmCommonEmployeeService.getEmployeeByIds(likeEmpIds, emp.getTenantKey());
				for (SimpleEmployee employee : empInfos) {
					String id = Util.null2String(employee.getId());
					String name = Util.null2String(employee.getName());
					LikeUserInfoDTO likeUserInfoDTO = new LikeUserInfoDTO();
					likeUserInfoDTO.setName(name);
					likeUserInfoDTO.setId(id);
					likeUserInfoDTOList.add(likeUserInfoDTO);
				}
				// likeUserDatas is only present when the page has records. Callers must handle a
				// result that holds only hasMoreLikeUsers.
				result.put("likeUserDatas", likeUserInfoDTOList);
			}
		} catch (Exception e) {
			// Any failure is logged and whatever was already put into the result is returned. The
			// result can therefore be empty, or can hold only hasMoreLikeUsers.
			log.error("getLikeUsers Error:{}",e);
		}
		return result;
	}

}
