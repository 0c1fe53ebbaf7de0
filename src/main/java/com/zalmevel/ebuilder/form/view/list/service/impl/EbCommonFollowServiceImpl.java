/*
 * Runs the follow feature of a form object. Reading the follow buttons looks up the five
 * follow-related buttons by key, has the button service add permissions and multilingual names,
 * and attaches virtual-table data for vform objects. Switching follow sets those buttons' enable
 * flag and the object's enableFollow together, publishes an update event and flushes the button
 * cache. Switching off also clears follow display on all of the object's lists on a background
 * pool. Other methods check whether any list shows follow, parse a virtual table's follow config,
 * and find forms that reference this one before follow is closed.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonMul;
import com.zalmevel.ebuilder.form.base.entity.button.EbuilderButtonListVoMul;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.EbuilderButtonListVo;
import com.zalmevel.ebuilder.form.common.entity.eblist.enums.EBListType;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKeyEnum;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.eblist.service.EbNListConfigService;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonFollowService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("ebuilderform_EbCommonFollowServiceImpl")
@AopClass
public class EbCommonFollowServiceImpl implements EbCommonFollowService {

	private static final Logger log = LoggerFactory.getLogger(EbCommonFollowServiceImpl.class);

	@Autowired
	private ObjDao objDao;

	@Autowired
	@Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
	private ButtonService buttonService;

	@Autowired
	private ButtonDao buttonDao;

	@Autowired
	private EbCommonListDao ebCommonlistDao;

	@Autowired
	private ObjService objService;

	@Autowired
	private AppRestRPCService appRest;

	@Autowired
	private VformUtil vformUtil;
	@Resource
	private EbNListConfigService ebNListConfigService;

	@Autowired
	private EbuilderFormThreadPoolConfig ebuilderFormThreadPoolConfig;

	/**
	 * 获取关注按钮
	 */
	@Override
	public EbuilderButtonListVoMul getFollowBtnListInfo(SimpleEmployee user, Obj objInfo) {
		//前端使用
		EbuilderButtonListVo ebuilderButtonListVo = new EbuilderButtonListVo();

		//多语言使用
		String tenantKey = user.getTenantKey();

		//获取按钮
		Long objId = objInfo.getId();

		// Follow buttons by their five keys; an empty list replaces a null DAO result, so the
		// calls below never receive null.
		List<com.zalmevel.ebuilder.form.common.entity.button.Button> buttonList = getFollowButtonListByObjId(objId, user);

		Obj obj = objService.selectByPrimaryKey(objId, tenantKey);

		//加权限
		buttonList = buttonService.setOtherProperties(obj, user, buttonList);

		ebuilderButtonListVo.setDatas(buttonList);

		//虚拟表
		if (Objects.nonNull(obj) && "vform".equals(obj.getTableType())){
			Map<String, String> vformInfo = vformUtil.getVformInfoNew(obj);
			vformInfo.put("vformFollowinfo", Util.null2String(obj.getVformFollowinfo()));
			ebuilderButtonListVo.setVformInfo(vformInfo);
		}

		//处理多语言
		List<ButtonMul> buttonMulList = new ArrayList<ButtonMul>();
		// Fills buttonMulList with multilingual versions of the permission-processed buttons.
		buttonService.setButtonNameMul(buttonList, buttonMulList, user);

		//前端使用多语言
		EbuilderButtonListVoMul ebuilderButtonListVoMul = new EbuilderButtonListVoMul();

		//赋值多语言
		BeanUtils.copyProperties(ebuilderButtonListVo, ebuilderButtonListVoMul);
		ebuilderButtonListVoMul.setDatas(buttonMulList);

		Map<String, Object> listIdToNameMap = buttonService.getListIdToNameMap(objId, user);
		ebuilderButtonListVoMul.setListIdToName(listIdToNameMap);

		return ebuilderButtonListVoMul;
	}

	private List<com.zalmevel.ebuilder.form.common.entity.button.Button> getFollowButtonListByObjId(Long objId, SimpleEmployee user) {
		// Same five keys that addVformFollowButton creates for virtual tables.
		String[] buttonKeys = {"follow", "unfollow", "batchFollow", "batchUnfollow", "myFollows"};
		List<com.zalmevel.ebuilder.form.common.entity.button.Button> buttonList = Optional.ofNullable(buttonDao.getButtonsByButtonKey(objId, buttonKeys, user.getTenantKey())).orElse(new ArrayList<>());
		return buttonList;
	}

	/**
	 * 是否开启关注
	 */
	@Override
	@Elog(module = "form", function = "formFollow", operateType = "2", operateTypeName = "219649", groupid = "FormFollow", groupName = "219650")
	public EbuilderButtonListVoMul isEnableFollow(@ElogPrimaryKey Long objId, Integer isEnableFollow, String vformFollowinfo, SimpleEmployee user) {
		Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		TPSearchDto tpSearchDto = new TPSearchDto(obj.getThirdPartyFlag(), OpenEnum.ALL);
		// A missing object or a missing switch value aborts with AppException before any write.
		if (Util.isEmpty(obj) || Util.isEmpty(isEnableFollow)) {
			throw new AppException("修改失败 非法参数!");
		}
		//虚拟表
		if ("vform".equals(obj.getTableType())){
			// Virtual tables get the five follow buttons created first when none exist yet, so the
			// enable update below has buttons to act on.
			this.addVformFollowButton(objId,user, tpSearchDto);
		}
		EbuilderButtonListVoMul followBtnListInfo = new EbuilderButtonListVoMul();
		//是否开启 开关
		List<Button> buttonList = this.getFollowButtonListByObjId(objId, user);
		//1开启 开启的话需要返回按钮
		if (isEnableFollow == 0 || isEnableFollow == 1) {
			// 1、修改按钮状态
			if (Util.isNotEmpty(buttonList)) {
				// All follow button ids are enabled or disabled in one call, stamped with the
				// current time.
				Long[] buttonIds = buttonList.stream().map(item -> item.getId()).collect(Collectors.toList()).stream().toArray(Long[]::new);
				buttonDao.updateEnableByIds(buttonIds, isEnableFollow, DateUtils.getCurrentTimestamp());
			}
			LambdaUpdateWrapper<ObjPO> lambdaUpdateWrapper = new LambdaUpdateWrapper();
			// enableFollow is always written; vformFollowinfo only when a non-empty value is
			// passed, so an empty argument keeps the stored config.
			lambdaUpdateWrapper.eq(ObjPO::getId, objId).set(ObjPO::getEnableFollow, isEnableFollow);
			if (StringUtil.isNotEmpty(vformFollowinfo)) {
				lambdaUpdateWrapper.set(ObjPO::getVformFollowinfo, vformFollowinfo);
			}
			// Null entity: the wrapper alone supplies the id condition and the SET columns.
			objDao.update(null, lambdaUpdateWrapper);

			log.info("修改关注：{}，value：{}", JSON.toJSONString(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())), isEnableFollow);

			if (isEnableFollow == 1) {
				// On enabling, the button info is built after the writes and every returned entry
				// is marked enable=1 in the response.
				followBtnListInfo = this.getFollowBtnListInfo(user,obj);
				List<ButtonMul> datas = followBtnListInfo.getDatas();
				datas.forEach(x->x.setEnable(1));
			}

			//2、关闭关注按钮，同步更改各列表显示关注按钮
			if(isEnableFollow == 0){
				// On disabling, list cleanup runs on the enableFollowExecutor pool, so this method
				// returns before it finishes and a failure there does not undo the writes above.
				EbuilderFormThreadPoolConfig.getThreadPool("enableFollowExecutor").execute(()->{
					// One config map, isShowFollow=false, is shared by every N-list save below.
					Map<String,Object> config = new HashMap<>();
					config.put("isShowFollow",false);
					// Sets isShowFollow to "0" on all of the object's lists in one statement
					// before the per-list loop.
					ebCommonlistDao.updateListShowFollowByObj(objId, "0",user.getTenantKey());
					List<com.zalmevel.ebuilder.form.common.entity.list.List> allList = objDao.getAllListByObjId(objId, user.getTenantKey(), null);
					for(com.zalmevel.ebuilder.form.common.entity.list.List list : allList){
						if(Util.isNotEmpty(list.getViewType()) && (EBListType.NList == list.getViewType() || EBListType.NListHide == list.getViewType())){
							//共用n2-list和n2-list-hide视图，因此移除n2-list视图中的关注按钮，那么n-2list-hide中的关注按钮也应该移除
							try {
								//委托给【n2-list、n2-list-hide】配置接口来更新是否显示关注
								ebNListConfigService.saveNListConfig(list.getId(), TerminalType.PC.name(), config, null, user);
							} catch (Exception e) {
								// A failed save is logged and the loop goes on with the next list.
								log.error("EbCommonFollowServiceImpl.isEnableFollow>>>saveNListConfig异常:{}", e);
							}
						}
						// Every list of the object publishes an update event, whatever its view
						// type.
						EbCommonListUtil.publish(list, user, EventBusMessageType.update);
					}
				});
			}
		}
		//发布事件
		ObjUtil.publish(obj, user, EventBusMessageType.update);
		//删除缓存
		buttonService.flushButtonCache(objId, user.getTenantKey());
		// The operation log records the old and new state. The old value comes from obj, read
		// before the update, so enabling a closed form logs the closed label as old and the open
		// label as new.
		LoggerContext loggerContext = ElogUtils.currentElogContext();
		if (loggerContext != null) {
			loggerContext.setTargetId(com.zalmevel.common.elog.util.Util.null2String(objId));
			loggerContext.setTargetName(SystemEnv.getHtmlLabelName(219650L, "关注"));
			Map<String, Object> oldValueMap = new HashMap<>();
			oldValueMap.put("isOpen", obj.getEnableFollow() == 0 ? SystemEnv.getHtmlLabelName(190168L, "关闭") : SystemEnv.getHtmlLabelName(190167L, "开启"));
			loggerContext.setOldValues(oldValueMap);
			Map<String, Object> newValueMap = new HashMap<>();
			newValueMap.put("isOpen", isEnableFollow == 0 ? SystemEnv.getHtmlLabelName(190168L, "关闭") : SystemEnv.getHtmlLabelName(190167L, "开启"));
			loggerContext.setNewValues(newValueMap);
		}
		return followBtnListInfo;
	}

	@Override
	public boolean checkObjListIsOpenFollow(Long objId, SimpleEmployee user) {
		// True only when some list of the object has isShowFollow equal to "1"; a null id or an
		// object with no lists gives false.
		if (objId == null){
			return false;
		}
		List<Long> objIds = new ArrayList<>();
		objIds.add(objId);
		List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = ebCommonlistDao.getIdByObjIds(objIds);
		if (lists == null || lists.size() == 0){
			return false;
		}
		for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
			String isShowFollow = list.getIsShowFollow();
			if (isShowFollow != null){
				if ("1".equals(isShowFollow)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 解析虚表的列表配置
	 */
	@Override
	public Map<String, String> getVformFollowinfoMap(JSONObject followinfoJson) {
		// Missing sections or keys become empty strings; for {"vformField":{"id":"7"}} the map
		// holds entityFormId "", vformFieldId "7" and vformFieldName "".
		JSONObject vformField = followinfoJson.getJSONObject("vformField");
		JSONObject entityForm = followinfoJson.getJSONObject("entityForm");
		Map<String,String> m = new HashMap<>();
		String vformFieldId = "";
		String vformFieldName = "";
		String entityFormId = "";
		if(vformField != null){
			vformFieldId = vformField.containsKey("id") ? vformField.getString("id") : "";
		}
		if(vformField != null){
			vformFieldName = vformField.containsKey("name") ? vformField.getString("name") : "";
		}
		if(entityForm != null){
			entityFormId = entityForm.containsKey("id") ? entityForm.getString("id") : "";
		}
		m.put("entityFormId",entityFormId);
		m.put("vformFieldId",vformFieldId);
		m.put("vformFieldName",vformFieldName);
		return m;
	}

	/**
	 * Creates the five follow buttons only when the object has none of them. All five keys are
	 * passed as unableButtons, and the static TPSearchDto.thirdPartyConfig is passed on to
	 * addListButton.
	 */
	private void addVformFollowButton(Long objId, SimpleEmployee user, TPSearchDto tpSearchDto){
		String[] buttonKeys = {"follow", "unfollow", "batchFollow", "batchUnfollow", "myFollows"};
		List<com.zalmevel.ebuilder.form.common.entity.button.Button> buttons = buttonService.getButtonsByButtonKey(objId, buttonKeys, user.getTenantKey());
		if (buttons == null || buttons.size() == 0){
			List<com.zalmevel.ebuilder.form.common.entity.button.Button> buttonList = new ArrayList<>();
			buttonList.add(buttonService.buildButton(ButtonKeyEnum.follow));
			buttonList.add(buttonService.buildButton(ButtonKeyEnum.unfollow));
			buttonList.add(buttonService.buildButton(ButtonKeyEnum.batchFollow));
			buttonList.add(buttonService.buildButton(ButtonKeyEnum.batchUnfollow));
			buttonList.add(buttonService.buildButton(ButtonKeyEnum.myFollows));
			List<String> unableButtons = new ArrayList<>();
			unableButtons.add("follow");
			unableButtons.add("unfollow");
			unableButtons.add("batchFollow");
			unableButtons.add("batchUnfollow");
			unableButtons.add("myFollows");
			buttonService.addListButton(buttonList, unableButtons, objId, user, TPSearchDto.thirdPartyConfig);
		}
	}

	/**
	 * 检查当表单被哪些应用模板引用 关闭关注
	 */
	@Override
	public Map<String, Object> checkObjCloseFollow(Long objId, SimpleEmployee user, TPSearchDto tpSearchDto) {
		// result starts false with an empty msg; a null objId returns that unchanged.
		Map<String,Object > map = new HashMap<>();
		map.put("msg","");
		map.put("result",false);
		if (objId == null){
			return map;
		}
		List<Obj> objs = objService.getObjByVformFoloowinfo(objId.toString(), user, tpSearchDto);
		// No form references this one through vformFollowinfo, so result is set true and closing
		// follow is allowed.
		if (objs == null || objs.size() == 0){
			map.put("result",true);
			return map;
		}
		String msg = SystemEnv.getHtmlLabelName(221147L, "当前表单已被");
		Set<Long> appIds = new HashSet<>();
		for (Obj obj : objs) {
			Long appId = obj.getAppId();
			String objName = obj.getName();
			appIds.add(appId);
			// Each referencing form adds a "【#{appId}】name、" segment; the placeholder is swapped
			// for the app name once the apps are fetched.
			msg += "【#{"+appId+"}】" + objName + "、";
		}
		// Drops the trailing separator: forms A and B of app 5 give the prefix followed by
		// "【#{5}】A、【#{5}】B" here.
		msg = msg.substring(0, msg.lastIndexOf("、"));
		msg += " " + SystemEnv.getHtmlLabelName(221146L, "表单的关注功能关联，请先关闭虚拟表的关注功能");
		WeaResult<List<AppEntity>> apps = appRest.listByIds(new ArrayList<>(appIds));
		if (apps != null && apps.getData() != null){
			List<AppEntity> appEntities = apps.getData();
			for (AppEntity appEntity : appEntities) {
				Long appId = appEntity.getId();
				String appName = appEntity.getName();
				// Replaces every occurrence of that app's placeholder, so forms sharing an app all
				// get its name; apps the RPC does not return keep the raw placeholder.
				msg = msg.replace("【#{"+appId+"}】","【" + appName+ "】");
			}
		}
		log.info(msg);
		map.put("msg",msg);
		// result stays false whenever a referencing form exists; msg carries the explanation.
		return map;
	}
}
