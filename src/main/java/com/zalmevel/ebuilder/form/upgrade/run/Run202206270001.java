/*
 * Adds a trigger position record for each ESB scene that older add-on button actions are attached
 * to, marking it before or after the button's system action. It first builds an index from button
 * id to scenes, using every scene's comma-separated button id string. It then loads those buttons'
 * actions with no tenant filter and records the show order of each button's system action. For
 * each non-system action it creates one EsbScenePosition per indexed scene that the action's own
 * scene id string contains. The positions are inserted in batches of 100.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.google.common.collect.Lists;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.client.entity.button.EsbScene;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.esb.EsbScenePosition;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.esb.dao.EsbDao;
import com.zalmevel.ebuilder.form.esb.dao.EsbScenePositionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * <p>
 * 为之前老版的附加操作挂载的场景新增触发位置（排序在系统动作之前为before，否则为after）
 * </p>
 *
 */
public class Run202206270001 implements UpgradeRun {

	/**
	 * These beans are looked up from the application context when the instance is built, so the
	 * instance must be created after the context is available.
	 */
	private final ButtonActionDao buttonActionDao = I18nContextUtil.getBean(ButtonActionDao.class);
	private final EsbDao esbDao = I18nContextUtil.getBean(EsbDao.class);
	private final EsbScenePositionDao esbScenePositionDao = I18nContextUtil.getBean(EsbScenePositionDao.class);

	@Override
	public void run() {

		List<EsbScene> allEsbScenes = esbDao.getAllEsbScene();
		List<Long> allButtonId = new ArrayList<>();
		// Key is a button id; value is the id of every scene whose button list names it, in scene
		// order, so a scene listing a button twice appears twice.
		Map<Long, List<Long>> buttonToSceneMap = new HashMap<>();
		for (EsbScene allEsbScene : allEsbScenes) {
			String buttonIdStr = allEsbScene.getButtonIds();
			List<String> strings = Arrays.asList(buttonIdStr.split(","));
			for (String buttonId : strings) {
				// Both branches leave the list stored under the button id; only the first sighting
				// of a button id creates the list.
				if (Util.isEmpty(buttonToSceneMap.get(Util.getLongValue(buttonId)))) {
					List<Long> sId = new ArrayList<>();
					sId.add(allEsbScene.getId());
					buttonToSceneMap.put(Util.getLongValue(buttonId), sId);
				} else {
					List<Long> sId = buttonToSceneMap.get(Util.getLongValue(buttonId));
					sId.add(allEsbScene.getId());
					buttonToSceneMap.put(Util.getLongValue(buttonId), sId);
				}
			}
			// Duplicates are kept, so a button named by two scenes is passed twice to the action
			// query.
			allButtonId.addAll(strings.stream().map(e -> Util.getLongValue(e)).collect(Collectors.toList()));
		}

		// When no scene names a button there is nothing to query or insert.
		if (Util.isEmpty(allButtonId)) {
			return;
		}

		List<ButtonAction> buttonActions = buttonActionDao.getActionsNoTenantKey(allButtonId);
		// Maps button id to the show order of its system action; Collectors.toMap throws
		// IllegalStateException if one button has two system actions.
		Map<Long, Integer> systemShowOrderMap = buttonActions.stream().filter(e -> "system".equals(e.getActionType()))
				.collect(Collectors.toMap(e -> e.getButtonId(), e -> e.getShowOrder()));
		buttonActions = buttonActions.stream().filter(e -> !"system".equals(e.getActionType()))
				.collect(Collectors.toList());
		List<EsbScenePosition> esbScenePositions = new ArrayList<>();
		for (ButtonAction buttonAction : buttonActions) {
			List<Long> sceneIds = buttonToSceneMap.get(buttonAction.getButtonId());
			String buttonSceneIds = buttonAction.getSceneIds();
			// sceneIds comes from the index built above, and the action query was given only
			// button ids from that index.
			for (Long sId : sceneIds) {
				if (Util.isNotEmpty(buttonSceneIds) && buttonSceneIds.contains(Util.null2String(sId))) {
					EsbScenePosition esbScenePosition = new EsbScenePosition();
					int showOrder = buttonAction.getShowOrder();
					// A button with no system action counts as order 0. Show order 2 against
					// system order 5 gives before, 5 against 5 gives after, and with no system
					// action any non-negative order gives after.
					int systemShowOrder = Util.isEmpty(systemShowOrderMap.get(buttonAction.getButtonId())) ? 0
							: systemShowOrderMap.get(buttonAction.getButtonId());
					if (showOrder < systemShowOrder) {
						esbScenePosition.setTriggerPosition("before");
					} else {
						esbScenePosition.setTriggerPosition("after");
					}
					esbScenePosition.setButtonId(buttonAction.getButtonId());
					esbScenePosition.setEsbSceneId(sId);
					esbScenePosition.setId(IdGenerator.generate());
					esbScenePosition.setCreateTime(DateUtils.getCurrentTimestamp());
					esbScenePosition.setCreator(buttonAction.getCreator());
					esbScenePosition.setTenantKey(buttonAction.getTenantKey());
					esbScenePositions.add(esbScenePosition);
				}
			}
		}
		// Lists.partition yields consecutive views of at most 100 items, so 250 positions become
		// inserts of 100, 100 and 50.
		List<List<EsbScenePosition>> partition = Lists.partition(esbScenePositions, 100);
		partition.forEach(e->{
			esbScenePositionDao.insertEsbScenePosition(e);
		});
	}
}
