/*
 * Lists, saves, toggles, reorders, copies and deletes a form object's buttons, using
 * ButtonTpaConfigPO rows that hold each button's opened flag and show order next to the base
 * Button records. Listing and key lookups first create any missing config rows from the base
 * button's enable flag and order, then let ButtonService build the page and ButtonFsUtil convert
 * it. Saving marks the button with third-party flag 1, delegates the write, adds an allow-set
 * detail row for new buttons, and then runs updateOpened, which copies the opened value to the
 * partner key of paired buttons. Reordering changes show orders only in the config rows and clears
 * the per-list button permission cache. Copying clears the ids of the source's actions,
 * permissions and tips and saves through the same path.
 */
package com.zalmevel.ebuilder.form.sdk.service.impl.button;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.apprun.po.EbuilderTpaMenuAllowSetDetailPO;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderTpaMenuSetDetailService;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonActionMul;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonMul;
import com.zalmevel.ebuilder.form.base.entity.button.EbuilderButtonListVoMul;
import com.zalmevel.ebuilder.form.base.entity.button.SaveOrUpdateParamMul;
import com.zalmevel.ebuilder.form.base.utils.multilangset.cache.MutilangSetCacheCmd;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonTpaConfig;
import com.zalmevel.ebuilder.form.common.entity.button.enums.ButtonListShowType;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKeyEnum;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.esb.dto.ButtonEsbListDto;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonFsTpaDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.po.ButtonTpaConfigPO;
import com.zalmevel.ebuilder.form.sdk.dto.GetFsButtonListDto;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonFsService;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonFsTpaService;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonFsUtil;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonLogUtil;
import com.zalmevel.ebuilder.form.sdk.vo.ButtonFsInfoVo;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyLog;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class ButtonFsServiceImpl implements ButtonFsService {
	private static final Logger logger = LoggerFactory.getLogger(ButtonFsServiceImpl.class);
	/**
	 * Pairs of button keys that share one opened state: when a button whose key is in a pair is
	 * toggled in updateOpened, every other button of the same object with either key of that pair
	 * gets the same value through handlerTpaButtonEnable.
	 */
	private static final String[][] coupleButtonKeys = {{"follow","unfollow"},{"batchFollow","batchUnfollow"},{"prevData","nextData"},{"todoBtn","todoListBtn"},{"setTop","cancelSetTop"}};

	/**
	 * Shared button service that stores the base buttons and builds lists, caches and action or
	 * permission data; this class adds the config rows on top of it.
	 */
	@Autowired
	@Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
	private ButtonService buttonService;

	/**
	 * The dao and buttonFsTpaService below both read and write ButtonTpaConfigPO rows; the dao
	 * runs selectOne, soft delete and the show order range queries, and the service runs list,
	 * saveBatch and wrapper updates.
	 */
	@Autowired
	private ButtonFsTpaDao buttonFsTpaDao;

	@Autowired
	private ButtonFsUtil buttonFsUtil;

	@Autowired
	private ButtonDao buttonDao;

	@Autowired
	private ButtonLogUtil logUtil;

	@Autowired
	private ButtonFsTpaService buttonFsTpaService;

	/**
	 * Holds the BUTTON_RIGHT_FOR_LIST entries that updateOrder removes after a reorder.
	 */
	@Autowired
	private EbCache baseCache;

	@Autowired
	private ObjDao objDao;

	@Autowired
	private MutilangSetCacheCmd mutilangSetCacheCmd;
	/**
	 * Allow-set detail rows; a button id stored there as funcId is what lets getButtonList keep
	 * that button when it seeds config rows.
	 */
	@Autowired
	private EbuilderTpaMenuSetDetailService detailService;

	@Override
	public EbuilderButtonListVoMul getButtonList(GetFsButtonListDto getFsButtonListDto, User user) {
		// 基础参数
		Long objId = getFsButtonListDto.getObjId();
		String searchVal = getFsButtonListDto.getSearchVal();
		Integer current = getFsButtonListDto.getCurrent();
		Integer pageSize = getFsButtonListDto.getPageSize();
		Boolean noThirdParty = getFsButtonListDto.getNoThirdParty();

		// ThirdBack is used when noThirdParty is true and ThirdBefore otherwise; the chosen value
		// is passed as the module to buttonService.getButtonList.
		String module = ButtonListShowType.ThirdBack.getDesc();
		if (!noThirdParty) {
			module = ButtonListShowType.ThirdBefore.getDesc();
		}

		// Loads every base button of the object, with null as the second filter, so that buttons
		// with no config row can be found below.
		List<Button> allButton = buttonDao.getButtonList(objId, null, user.getTenantKey());
		//获取tpa详情
		List<Long> buttonIds = new ArrayList<>();
		QueryWrapper<EbuilderTpaMenuAllowSetDetailPO> tpaQw = new QueryWrapper<>();
		tpaQw.lambda().in(EbuilderTpaMenuAllowSetDetailPO::getObjId, objId);
		List<EbuilderTpaMenuAllowSetDetailPO> tpaList = detailService.list(tpaQw);
		List<ButtonTpaConfig> buttonTpaConfigList = new ArrayList<>();
		if (Util.isNotEmpty(tpaList)) {
			buttonIds = tpaList.stream().map(EbuilderTpaMenuAllowSetDetailPO::getFuncId).collect(Collectors.toList());
			QueryWrapper<ButtonTpaConfigPO> qw = new QueryWrapper<>();
			qw.lambda().in(ButtonTpaConfigPO::getBelongId, buttonIds);
			// Config rows that already exist for the allowed buttons, keyed later by belongId.
			buttonTpaConfigList = ButtonTpaConfigPO.convert(buttonFsTpaService.list(qw), ButtonTpaConfig.class);
		}
		//list集合
		List<Long> finalButtonIds = buttonIds;//没加在tpa的数据不显示在启用设置
		allButton = allButton.stream().filter(e -> finalButtonIds.contains(e.getId())).collect(Collectors.toList());
		List<ButtonTpaConfigPO> buttonTpaConfigs = new ArrayList<>();
		List<Long> buttonTpaConfigBelongIds = new ArrayList<>();
		if (Util.isNotEmpty(buttonTpaConfigList)) {
			buttonTpaConfigBelongIds = buttonTpaConfigList.stream().map(e -> e.getBelongId())
					.collect(Collectors.toList());
		}
		// Creates a config row for each allowed button that lacks one, seeded from the button's
		// enable flag, type and show order; for example, allowed buttons 1, 2 and 3 with rows only
		// for 1 and 3 save one new row for 2.
		for (Button button : allButton) {
			if (!buttonTpaConfigBelongIds.contains(button.getId())) {
				ButtonTpaConfigPO buttonTpaConfig = new ButtonTpaConfigPO();
				buttonTpaConfig.setId(IdGenerator.generate());
				buttonTpaConfig.setCreateTime(DateUtils.getCurrentTimestamp());
				buttonTpaConfig.setUpdateTime(DateUtils.getCurrentTimestamp());
        buttonTpaConfig.setTenantKey(user.getTenantKey());
				buttonTpaConfig.setOpened(button.getEnable());
				buttonTpaConfig.setBelongId(button.getId());
				buttonTpaConfig.setObjId(objId);
				buttonTpaConfig.setButtonType(button.getButtonType());
				buttonTpaConfig.setShowOrder(button.getShowOrder());
				buttonTpaConfigs.add(buttonTpaConfig);
			}
		}
		if(Util.isNotEmpty(buttonTpaConfigs)) buttonFsTpaService.saveBatch(buttonTpaConfigs);

		// The page itself comes from buttonService with the chosen module; the filtered allButton
		// list only decides which config rows to create.
		EbuilderButtonListVoMul ebuilderButtonListVo = buttonService.getButtonList(objId, searchVal, user, current, pageSize, module);
		// 返回结果
		ebuilderButtonListVo = buttonFsUtil.transFsButton(ebuilderButtonListVo);
		return ebuilderButtonListVo;
	}

	/**
	 * Stores customEnable as the opened flag of one button's config row and copies it to the
	 * paired button, then fills the log context and flushes the object's button cache. The
	 * annotation names getButton as its infoMethod.
	 */
	@Override
	@Elog(module="form", function = "button", operateType = "2", operateTypeName = "219612", infoMethod = "getButton", groupid = "Button_tpa", groupName = "219613")
	public void updateOpened(@ElogPrimaryBean ButtonMul buttonMul, User user) {
		Integer opened = buttonMul.getCustomEnable();
		Long buttonId = buttonMul.getId();

		// A button id that is not found for the tenant makes the method return with no writes.
		Button button = buttonDao.selectButtonById(Util.null2String(buttonId), buttonMul.getTenantKey());
		if (Util.isEmpty(button)) {
			return;
		}
		// A null customEnable does nothing beyond the lookup: nothing is written, logged or
		// flushed.
		if (Util.isNotEmpty(opened)) {
			String[] buttonKeys = null;
			// Takes the first pair that contains the button's key; a key in no pair leaves
			// buttonKeys null and skips the partner update.
			for (String[] coupleButtonKey : coupleButtonKeys) {
				if(Arrays.asList(coupleButtonKey).contains(button.getButtonKey())) {
					buttonKeys = coupleButtonKey;
					break;
				}
			}
			if(Util.isNotEmpty(buttonKeys)) {
				handlerTpaButtonEnable(button, opened, buttonMul.getTenantKey(), buttonKeys);
			}

			Long objId = button.getObjId();
			// The button's own config row is written after its partners.
			buttonFsTpaService.saveOrUpdateOpend(opened, button, buttonMul.getTenantKey(), objId);
			// With no active log context only the log fields are skipped; the cache flush below
			// still runs.
			LoggerContext loggerContext = ElogUtils.currentElogContext();
			if(loggerContext != null) {
			    loggerContext.setTargetId(Util.null2String(objId));
			    // Looks up the multilingual label id stored for the button's name field; an empty
			    // result falls back to the name lookup below.
			    String lableId =Util.null2String(mutilangSetCacheCmd.selectLabelId(buttonId, "ebdf_button.name", buttonMul.getTenantKey()));
			    if(Util.isEmpty(lableId)){
					// 兼容历史数据,无mul_lang_base_id字段
					lableId = logUtil.getNames(buttonId + "", "Button");
					// 名称与系统按钮默认名称一致时，使用系统按钮的标签
					if (Util.isNotEmpty(button.getButtonKey())) {
						// A buttonKey that has no ButtonKeyEnum constant keeps the stored name.
						ButtonKeyEnum buttonKeyEnum = ButtonKeyEnum.getValue(button.getButtonKey());
						if (buttonKeyEnum != null && buttonKeyEnum.getDesc().equals(button.getName())) {
							// For example, a button whose key maps to an enum constant and whose
							// stored name equals that constant's desc logs the constant's label id
							// instead of the looked-up name.
							lableId = Util.null2String(Long.valueOf(buttonKeyEnum.getLabelid()));
						}
					}
				}
				loggerContext.setTargetName(lableId);
			    ThirdPartyLog thirdPartyLog = new ThirdPartyLog(buttonId);
			    loggerContext.setCustomInfo(thirdPartyLog);
			}
			// Flushes by object id after all config writes, so the cache is rebuilt from the new
			// opened values.
			buttonService.flushButtonCache(objId, buttonMul.getTenantKey());
		}
	}


	@Override
	public void deleteButton(Long buttonId, User user) {
		try {
			// The button is deleted first. Any exception from here on is logged and passed on to
			// the caller.
			buttonService.delete(buttonId, user,true);
			QueryWrapper<ButtonTpaConfigPO> qw = new QueryWrapper<>();
			// Only id and belongId are selected, which is enough to test whether a config row
			// exists.
			qw.lambda().select(BaseEntity::getId,ButtonTpaConfigPO::getBelongId).eq(ButtonTpaConfigPO::getBelongId, buttonId);
			ButtonTpaConfig buttonTpaConfig = ButtonTpaConfigPO.convert(buttonFsTpaDao.selectOne(qw), ButtonTpaConfig.class);
			if (Util.isNotEmpty(buttonTpaConfig)) {
				UpdateWrapper<ButtonTpaConfigPO> uw = new UpdateWrapper<>();
				// Soft delete: every config row with this belongId gets deleteType 3 and a new
				// update time; no row is removed.
				uw.lambda().set(BaseEntity::getDeleteType, 3).set(BaseEntity::getUpdateTime, DateUtils.getCurrentTimestamp()).eq(ButtonTpaConfigPO::getBelongId, buttonId);
				//假删除
				buttonTpaConfig.setDeleteType(3);
				buttonTpaConfig.setUpdateTime(DateUtils.getCurrentTimestamp());
				buttonFsTpaDao.update(null, uw);
				//刷新腾跃按钮缓存
				buttonService.flushButtonCache(buttonTpaConfig.getBelongId(), user.getTenantKey());
			}
		} catch (Exception e) {
			logger.error("ButtonFsServiceImpl>>>>>deleteButton:", e);
			// Wrapped as an unchecked exception, so callers get a RuntimeException whose cause is
			// the original failure.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 更新按钮排序
	 */
	@Override
	public EbuilderButtonListVoMul updateOrder(GetFsButtonListDto getFsButtonListDto, User user) {
		// 基础参数
		Long objId = getFsButtonListDto.getObjId();
		String searchVal = getFsButtonListDto.getSearchVal();
		Integer current = getFsButtonListDto.getCurrent();
		Integer pageSize = getFsButtonListDto.getPageSize();
		// sourceId is the dragged button and targetId the button it is dropped on; both are
		// required.
		Long sourceId = getFsButtonListDto.getSourceId();
		Long targetId = getFsButtonListDto.getTargetId();
		Long userId = user.getEmployeeId();
		// Language id of the current employee, used only for the localized failure message below.
		int languageId = I18nLanguageUtil.getLangId(userId);

		EbuilderButtonListVoMul ebuilderButtonListVoMul = new EbuilderButtonListVoMul();
		List<Button> buttons;

		// 平级情况，直接返回按钮列表
		if (sourceId.equals(targetId)) {
			ebuilderButtonListVoMul = buttonService.getButtonList(objId, StringUtils.toString(searchVal), user
					,Util.emptyOr(current, 1), Util.emptyOr(pageSize, 20), ButtonListShowType.ThirdBefore.getDesc());
			ebuilderButtonListVoMul = buttonFsUtil.transFsButton(ebuilderButtonListVoMul);
			return ebuilderButtonListVoMul;
		}
		// 用于操作后续影响按钮排序的数据
		List<Long> idList = new ArrayList<>();
		idList.add(sourceId);
		idList.add(targetId);
		buttons = buttonDao.getButtonsByIds(idList, user.getTenantKey());
		//查腾跃的排序
		QueryWrapper<ButtonTpaConfigPO> qw = new QueryWrapper<>();
		qw.lambda().in(ButtonTpaConfigPO::getBelongId, idList);
		List<ButtonTpaConfig> buttonTpaConfigList = ButtonTpaConfigPO.convert(buttonFsTpaService.list(qw), ButtonTpaConfig.class);
		// A config row's show order replaces the base button's order in memory, so all comparisons
		// below use config orders when a row exists.
		Map<Long, Integer> btcShoworderMap = new HashMap<>();
		if (Util.isNotEmpty(buttonTpaConfigList)) {
			btcShoworderMap = buttonTpaConfigList.stream().collect(Collectors.toMap(ButtonTpaConfig::getBelongId, ButtonTpaConfig::getShowOrder));
		}
		// Fewer than two buttons found for the tenant, for example after one was deleted, stops
		// the move with an AppException before any write.
		if (buttons.size() != 2) {
			throw new AppException(
					SystemEnv.getHtmlLabelName(55836L, languageId, user.getTenantKey(), "排序失败，获取源按钮和目标按钮失败！"));
		}
		Button sourceBtn = new Button();
		Button targetBtn = new Button();
		for (Button btn : buttons) {
			if (btn.getId().equals(sourceId)) {
				sourceBtn = btn;
				if (Util.isNotEmpty(btcShoworderMap.get(btn.getId()))) {
					sourceBtn.setShowOrder(btcShoworderMap.get(btn.getId()));
				}
				continue;
			}
			if (btn.getId().equals(targetId)) {
				targetBtn = btn;
				if (Util.isNotEmpty(btcShoworderMap.get(btn.getId()))) {
					targetBtn.setShowOrder(btcShoworderMap.get(btn.getId()));
				}
			}
		}
		// 以sourceBtn为参照发生属性变化
		if (sourceBtn.getShowOrder() > targetBtn.getShowOrder()) {
			// 在低端的向上拉，自上而下
			buttonFsTpaDao.updateShowOrderUp(sourceBtn.getObjId(), sourceBtn.getShowOrder(), targetBtn.getShowOrder());
		} else if (sourceBtn.getShowOrder() < targetBtn.getShowOrder()) {
			// 在高端的向下拉，自下而上
			buttonFsTpaDao.updateShowOrderDown(sourceBtn.getObjId(), sourceBtn.getShowOrder(), targetBtn.getShowOrder());
		} else if (sourceBtn.getShowOrder().equals(targetBtn.getShowOrder())) {
			//如果sourceBtn和targetBtn排序相同，则刷新目标腾跃按钮排序
			int newOrder = targetBtn.getShowOrder() - 1;
			UpdateWrapper<ButtonTpaConfigPO> eqUw = new UpdateWrapper<>();
			eqUw.lambda().set(ButtonTpaConfigPO::getShowOrder, newOrder).eq(ButtonTpaConfigPO::getBelongId, targetBtn.getId());
			buttonFsTpaService.update(eqUw);
		}
		// The in-memory source takes the target's order so the follow and set-top steps below read
		// the new value.
		sourceBtn.setShowOrder(targetBtn.getShowOrder());
		// 更新sourceBtn的腾跃配置排序
		UpdateWrapper<ButtonTpaConfigPO> uw = new UpdateWrapper<>();
		uw.lambda().set(ButtonTpaConfigPO::getShowOrder, targetBtn.getShowOrder()).eq(ButtonTpaConfigPO::getBelongId, sourceBtn.getId());
		buttonFsTpaService.update(uw);

		// 用户可能会拖跟踪按钮或平级排序下的跟踪按钮，取生效的那个跟踪按钮
		// 上述两种情况发生时，要改变所有的跟踪按钮的排序号！
		// 如果用户拖跟踪按钮和其他按钮，且拖动后前后都不是跟踪按钮，不需要进行任何操作！
		if ((ButtonType.FOLLOW.toString().equalsIgnoreCase(sourceBtn.getButtonType())
				|| ButtonType.FOLLOW.toString().equalsIgnoreCase(targetBtn.getButtonType()))
				&& !(ButtonType.FOLLOW.toString().equalsIgnoreCase(sourceBtn.getButtonType())
				&& ButtonType.FOLLOW.toString().equalsIgnoreCase(targetBtn.getButtonType()))) {
			Button followButton;
			if (ButtonType.FOLLOW.toString().equalsIgnoreCase(sourceBtn.getButtonType())) {
				followButton = sourceBtn;
			} else {
				followButton = targetBtn;
			}
			List<Button> followButtons = buttonDao.getButtonsByButtonType(objId, ButtonType.FOLLOW.toString(),
					user.getTenantKey());
			// With more than one follow button on the object, all their config rows get the
			// dragged follow button's in-memory order, so they stay together. For the source this
			// is its new order; for the target it is the order read before the moves.
			if (followButtons.size() > 1) {
				Integer showOrder = followButton.getShowOrder();
				List<Long> ids = followButtons.stream().map(BaseEntity::getId).collect(Collectors.toList());
				UpdateWrapper<ButtonTpaConfigPO> showUw = new UpdateWrapper<>();
				showUw.lambda().set(ButtonTpaConfigPO::getShowOrder, showOrder).in(ButtonTpaConfigPO::getBelongId, ids);
				buttonFsTpaService.update(showUw);
			}
		}
		// 置顶按钮同上
		if ((ButtonType.SETTOP.toString().equalsIgnoreCase(sourceBtn.getButtonType())
				|| ButtonType.SETTOP.toString().equalsIgnoreCase(targetBtn.getButtonType()))
				&& !(ButtonType.SETTOP.toString().equalsIgnoreCase(sourceBtn.getButtonType())
				&& ButtonType.SETTOP.toString().equalsIgnoreCase(targetBtn.getButtonType()))) {
			Button followButton;
			if (ButtonType.SETTOP.toString().equalsIgnoreCase(sourceBtn.getButtonType())) {
				followButton = sourceBtn;
			} else {
				followButton = targetBtn;
			}
			List<Button> followButtons = buttonDao.getButtonsByButtonType(objId, ButtonType.SETTOP.toString(), user.getTenantKey());
			if (followButtons.size() > 1) {
				Integer showOrder = followButton.getShowOrder();
				List<Long> ids = followButtons.stream().map(BaseEntity::getId).collect(Collectors.toList());
				UpdateWrapper<ButtonTpaConfigPO> showUw = new UpdateWrapper<>();
				showUw.lambda().set(ButtonTpaConfigPO::getShowOrder, showOrder).in(ButtonTpaConfigPO::getBelongId, ids);
				buttonFsTpaService.update(showUw);
			}
		}

		// 修改排序后，需将列表已存在的按钮权限缓存删除
		List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = objDao.getAllListByObjId(objId, user.getTenantKey(), 0);
		for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
			// 删除列表按钮做一个缓存
			baseCache.del("BUTTON_RIGHT_FOR_LIST" + StringUtils.toString(list.getId()));
		}

		// A null object id returns null, after the order writes have already run.
		if(Util.isEmpty(objId))
			return null;

		// The page is read again after the writes, so it shows the new order.
		ebuilderButtonListVoMul = buttonService.getButtonList(objId, StringUtils.toString(searchVal), user
				,Util.emptyOr(current, 1), Util.emptyOr(pageSize, 20), ButtonListShowType.ThirdBefore.getDesc());
		// 返回结果
		ebuilderButtonListVoMul = buttonFsUtil.transFsButton(ebuilderButtonListVoMul);
		return ebuilderButtonListVoMul;
	}

	@Override
	public ButtonMul saveOrUpdateButton(SaveOrUpdateParamMul saveOrUpdateParam, User user) {
		ButtonMul button = saveOrUpdateParam.getButton();
		// Third-party flag 1 makes getButtonByButtonKeys label the button as custom instead of
		// system.
		button.setThirdPartyFlag(1);
		//前端参数使用CustomEnable，需要转换成Enable
		button.setEnable(button.getCustomEnable());
		saveOrUpdateParam.setThirdParty(true);
		Boolean isNew = false;
		// An empty id means the button is new; the id is checked before the save fills it in.
		if (StringUtils.isEmpty(button.getId())) {
			isNew = true;
		}
		ButtonMul buttonMul = buttonService.saveOrUpdate(saveOrUpdateParam, user);

		//日志信息使用logMessage
		Object logMessage = saveOrUpdateParam.getLogMessage();
		// logMessage may be a map whose message entry is itself a map with nameAlias and
		// nameAliasLabelId, or a plain value used as the text; enableLog is read from the outer
		// map.
		if (logMessage instanceof Map) {
			Map<String, Object> logMap = (Map<String, Object>) logMessage;
			Object message = logMap.get("message");

			if (message instanceof Map) {
				Map<String, Object> messageMap = (Map<String, Object>) message;
				button.setLogMessage(Util.null2String(messageMap.get("nameAlias")));
				button.setLogLabelId(Util.getLongValue(Util.null2String(messageMap.get("nameAliasLabelId"))));
			} else {
				button.setLogMessage(Util.null2String(message));
			}

			button.setEnableLog(Util.getIntValue(logMap.get("enableLog")));
		}
		//确保新增的肯定存在默认启用。
		if(isNew) {
			EbuilderTpaMenuAllowSetDetailPO ebuilderTpaMenuAllowSetDetail = new EbuilderTpaMenuAllowSetDetailPO();
			String menuType = "button";
			ebuilderTpaMenuAllowSetDetail.setMenuType(menuType);
			ebuilderTpaMenuAllowSetDetail.setAllowSet(1);
			ebuilderTpaMenuAllowSetDetail.setTenantKey(user.getTenantKey());
			ebuilderTpaMenuAllowSetDetail.setObjId(button.getObjId());
			ebuilderTpaMenuAllowSetDetail.setCreateTime(DateUtils.getCurrentTimestamp());
			ebuilderTpaMenuAllowSetDetail.setId(IdGenerator.generate());
			ebuilderTpaMenuAllowSetDetail.setUpdateTime(DateUtils.getCurrentTimestamp());
			ebuilderTpaMenuAllowSetDetail.setFuncId(buttonMul.getId());
			detailService.save(ebuilderTpaMenuAllowSetDetail);
		}

		// updateOpened reads the tenant key from the bean and the opened value from customEnable,
		// so both are copied from the saved result before the call.
		buttonMul.setTenantKey(user.getTenantKey());
		buttonMul.setCustomEnable(buttonMul.getEnable());
		//调用腾跃按钮updateOpened接口
		updateOpened(buttonMul, user);
		return buttonMul;
	}

	@Override
	public ButtonFsInfoVo getActionAndPermission(Long buttonId, User user) {
		// The shared service returns a map; each value below is read by key and cast, so a missing
		// key leaves that field null.
		Map<String, Object> actionAndPermission = buttonService.getActionAndPermission(buttonId, user);

		List<ButtonActionMul>      actions                 = (List<ButtonActionMul>)      actionAndPermission.get("actions");
		List<ButtonPermission>     permissions             = (List<ButtonPermission>)     actionAndPermission.get("permissions");
		CustomTips                 customTips              = (CustomTips)                 actionAndPermission.get("customTips");
		Map<String, Object>        logMessage              = (Map<String, Object>)        actionAndPermission.get("logMessage");
		Boolean                    canSetButtonPermission  = (Boolean)                    actionAndPermission.get("canSetButtonPermission");

		ButtonFsInfoVo buttonFsInfoVo = new ButtonFsInfoVo();
		buttonFsInfoVo.setActions(actions);
		buttonFsInfoVo.setPermissions(permissions);
		buttonFsInfoVo.setCustomTips(customTips);
		buttonFsInfoVo.setLogMessage(logMessage);
		buttonFsInfoVo.setCanSetButtonPermission(canSetButtonPermission);

		return buttonFsInfoVo;
	}

	@Override
	@Elog(module="form", function = "button", operateType = "2", operateTypeName = "221206", infoMethod = "getButtonForUpdate", groupid = "Button_tpa", groupName = "219613")
	public ButtonMul copyButton(Long buttonId, Object buttonName, User user){
		//获取按钮
		Button button = buttonDao.selectButtonById(Util.null2String(buttonId), user.getTenantKey());
		//搜索腾跃按钮表qw
		QueryWrapper<ButtonTpaConfigPO> qw = new QueryWrapper<>();
		qw.lambda().eq(ButtonTpaConfigPO::getBelongId, buttonId);
		List<ButtonTpaConfig> buttonTpaConfigList = ButtonTpaConfigPO.convert(buttonFsTpaService.list(qw), ButtonTpaConfig.class);
		// The first config row's opened flag replaces the base enable flag, so the copy starts
		// with the same opened state the source shows.
		if (Util.isNotEmpty(buttonTpaConfigList)) {
			ButtonTpaConfig buttonTpaConfig = buttonTpaConfigList.get(0);
			button.setEnable(buttonTpaConfig.getOpened());
		}
		//获取按钮效果 气泡/动作/权限
		ButtonFsInfoVo actionAndPermission = getActionAndPermission(buttonId, user);
		List<ButtonActionMul> actions = actionAndPermission.getActions();
		// Action and ESB entry ids are cleared so the copied entries are not saved under the
		// source's ids.
		if(Util.isNotEmpty(actions))
			actions.forEach(action -> {
				action.setId(null);
				List<ButtonEsbListDto> buttonEsbList = action.getButtonEsbList();
				if(Util.isNotEmpty(buttonEsbList))
					buttonEsbList.forEach(e -> {
						e.setId(null);
					});
			});
		List<ButtonPermission> permissions = actionAndPermission.getPermissions();
		if(Util.isNotEmpty(permissions))
		permissions.forEach(permission -> {
			permission.setId(null);
		});
		CustomTips customTips = actionAndPermission.getCustomTips();
		if(Util.isNotEmpty(customTips))
		customTips.setId(null);
		ButtonMul buttonMul = new ButtonMul();
		BeanUtils.copyProperties(button, buttonMul);
		// A null id makes saveOrUpdateButton treat the copy as new, which also adds its allow-set
		// detail row.
		buttonMul.setId(null);
		buttonMul.setName(buttonName);
		buttonMul.setCustomEnable(button.getEnable());
		SaveOrUpdateParamMul saveOrUpdateParam = new SaveOrUpdateParamMul();
		saveOrUpdateParam.setButton(buttonMul);
		saveOrUpdateParam.setActionDatas(actions);
		saveOrUpdateParam.setPermissionDatas(permissions);
		saveOrUpdateParam.setCustomTips(customTips);
		// Saving runs updateOpened as well, so the copy gets its own config row with the source's
		// opened state.
		ButtonMul copyButtonMul = saveOrUpdateButton(saveOrUpdateParam, user);
		return copyButtonMul;
	}

	/**
	 * Builds the one-entry map used for the log: under the key 启用 it holds the localized yes or no
	 * label for the button's opened state, and it also fills the log context's target id and name.
	 */
	public Map<String, Object> getButton(ButtonMul button){
		Map<String, Object> apidatas = new HashMap<>();
		Map<String, Object> button4log = new HashMap<>();
		// The user comes from the security context, because the method receives only the button
		// bean.
		User                user       = UserContext.getCurrentUser();
		String              tenantKey  = user.getTenantKey();
		int languageId= I18nLanguageUtil.getLangId(user.getEmployeeId());
		Long                id         = button.getId();
		button4log = buttonDao.getButtonById(id + "", tenantKey);

		String enable = Util.null2String(button4log.get("enable"));
		//日志获取启用
		QueryWrapper<ButtonTpaConfigPO> qw = new QueryWrapper<>();
		qw.lambda().eq(ButtonTpaConfigPO::getBelongId, id);
		List<ButtonTpaConfig> buttonTpaConfigList = ButtonTpaConfigPO.convert(buttonFsTpaService.list(qw), ButtonTpaConfig.class);
		// The first config row's opened flag wins over the base enable value read above.
		if(Util.isNotEmpty(buttonTpaConfigList)) {
			enable = Util.null2String(buttonTpaConfigList.get(0).getOpened());
		}
		LoggerContext loggerContext = ElogUtils.currentElogContext();
		if(loggerContext != null) {
			loggerContext.setTargetId(button4log.get("obj_id") + "");
		    String lableId =Util.null2String(mutilangSetCacheCmd.selectLabelId(id, "ebdf_button.name",tenantKey));
		    if(Util.isEmpty(lableId)){
				// 兼容历史数据,无mul_lang_base_id字段
				lableId = logUtil.getNames(id + "", "Button");
			}
			loggerContext.setTargetName(lableId);
		    ThirdPartyLog thirdPartyLog = new ThirdPartyLog(id);
		    loggerContext.setCustomInfo(thirdPartyLog);
		}

		// Only the string 1 gives the yes label; 0, null or any other value gives no.
		apidatas.put("启用", "1".equals(enable) ? SystemEnv.getHtmlLabelName(62694L,languageId,tenantKey,"是") : SystemEnv.getHtmlLabelName(56273L,languageId,tenantKey,"否"));
		return apidatas;
	}

	/**
	 * Writes the opened value to the config rows of the other buttons of the same object whose key
	 * is in followKeys, leaving out the toggled button itself.
	 */
	public void handlerTpaButtonEnable(Button button, Integer opened, String tenantKey, String[] followKeys){
		// The lookup uses the button's tenant key, while the writes use the tenantKey argument.
		List<Button> buttons = buttonDao.getButtonsByButtonKey(button.getObjId(), followKeys, button.getTenantKey())
				.stream().filter(e -> !e.getId().equals(button.getId())).collect(Collectors.toList());
		if (Util.isNotEmpty(buttons)) {
			for (Button bt : buttons) {
				buttonFsTpaService.saveOrUpdateOpend(opened, bt, tenantKey, bt.getObjId());
			}
		}
	}

	@Override
	public List<ButtonMul> getButtonByButtonKeys(Long objId, String[] buttonKeys, SimpleEmployee user) {
		List<ButtonMul> result = new ArrayList<>();

		// Any exception is logged and the results gathered so far are returned, so callers can get
		// an empty or partly filled list instead of an error.
		try {
			List<Button> buttonList = buttonDao.getButtonsByButtonKey(objId, buttonKeys, user.getTenantKey());
			if(Util.isNotEmpty(buttonList)) {
				// 获取足够的按钮属性
				Obj obj = Optional.ofNullable(objDao.selectByPrimaryKey(objId, user.getTenantKey())).orElse(new Obj());
				buttonList = buttonService.setOtherProperties(obj, user, buttonList);
				// Fills result with ButtonMul entries built from the enriched button list; the
				// rest of the method changes only these entries.
				buttonService.setButtonNameMul(buttonList, result, user);
				List<Long> btnIds = buttonList.stream().map(e->e.getId()).collect(Collectors.toList());
				// 获取腾跃按钮配置
				QueryWrapper<ButtonTpaConfigPO> qw = new QueryWrapper<>();
				// Only live rows (deleteType 0) of this tenant, this object and these buttons are
				// read.
				qw.lambda().eq(BaseEntity::getTenantKey, user.getTenantKey()).eq(ButtonTpaConfigPO::getObjId, objId)
						.in(ButtonTpaConfigPO::getBelongId, btnIds).eq(BaseEntity::getDeleteType, 0);
				List<ButtonTpaConfig> buttonTpaConfigs = ButtonTpaConfigPO.convert(buttonFsTpaDao.selectList(qw), ButtonTpaConfig.class);

				if (Util.isNotEmpty(buttonTpaConfigs)) {
					// Maps belongId to opened; each result entry takes its customEnable from this
					// map.
					Map<Long, Integer> tpaBtnOpenMap = buttonTpaConfigs.stream().collect(Collectors.toMap(e -> e.getBelongId(), e -> e.getOpened()));
					result.forEach(button1 -> {
						int opened = Util.getIntValue(Util.null2String(tpaBtnOpenMap.get(button1.getId())));
						button1.setCustomEnable(opened);
						// An empty or 0 third-party flag is labelled system, and any other value
						// custom.
						if (Util.isEmpty(button1.getThirdPartyFlag()) || button1.getThirdPartyFlag() == 0) {
							button1.setButtonTypeSpan(SystemEnv.getHtmlLabelName(55626L, "系统"));
						} else {
							button1.setButtonTypeSpan(SystemEnv.getHtmlLabelName(54002L, "自定义"));
						}
					});
				} else {
					//腾跃按钮信息为空的时候，初始化腾跃按钮信息
					List<ButtonTpaConfigPO> configList = new ArrayList<>();
					for (Button button : buttonList) {
						ButtonTpaConfigPO buttonTpaConfig = new ButtonTpaConfigPO();
						buttonTpaConfig.setId(IdGenerator.generate());
						buttonTpaConfig.setCreateTime(DateUtils.getCurrentTimestamp());
						buttonTpaConfig.setUpdateTime(DateUtils.getCurrentTimestamp());
						buttonTpaConfig.setOpened(button.getEnable());
						buttonTpaConfig.setBelongId(button.getId());
						buttonTpaConfig.setObjId(objId);
						buttonTpaConfig.setButtonType(button.getButtonType());
						buttonTpaConfig.setShowOrder(button.getShowOrder());
						buttonTpaConfig.setDeleteType(0);
						buttonTpaConfig.setTenantKey(user.getTenantKey());
						configList.add(buttonTpaConfig);
					}
					if(Util.isNotEmpty(configList))buttonFsTpaService.saveBatch(configList);
				}
			}

		}catch (Exception e) {
			logger.error("getButtonByButtonType Error:{},", e);
		}

		return result;
	}

}
