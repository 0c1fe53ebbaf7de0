/*
 * Builds and stores default "open page" actions for list fields, so that clicking a field opens
 * the object's layout page for that row. generateDefaultOpenCardAction nests a page map and a
 * parameter map inside a URL map, serializes it to JSON as the action URL, and fills in the owner,
 * time and status fields from the given user. saveGenerateDefaultOpenCardAction builds one such
 * action per list field id and passes them to the base service in a single addList call.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl.action;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListFieldActionPO;
import com.zalmevel.ebuilder.form.core.service.list.action.ListFieldActionBaseService;
import com.zalmevel.ebuilder.form.view.list.service.ListFieldActionService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ListFieldActionServiceImpl implements ListFieldActionService {

	@Autowired
	private ObjDao objDao;

	@Autowired
	private ListFieldActionBaseService listFieldActionBaseService;

	@Override
	public ListFieldActionPO generateDefaultOpenCardAction(Long listFieldId, Obj obj, SimpleEmployee user) {
		Map<String, Object> pageMap = new HashMap<>();
		// The name is the localized label for a layout display followed by the object's show name
		// in parentheses, e.g. the label plus "(Orders)". The same string is reused as the page
		// name, the URL name and the action name.
		String pageName = SystemEnv.getHtmlLabelName(189922L,"显示布局")+String.format("(%s)",obj.getShowName());
		pageMap.put("appid", Util.null2String(obj.getAppId()));
		pageMap.put("openMode", "0");
		// Page id is a "0/" prefix plus the object id, e.g. object 42 gives "0/42".
		pageMap.put("pageId", "0/" + obj.getId());
		pageMap.put("pageName", pageName);
		pageMap.put("pageType", "LAYOUT");
		pageMap.put("pageViewType", "0");
		// valueMap identifies the id system field by its field id (as a string) and its localized
		// name. paramsMap wraps it as a "dataId" parameter, so the opened page receives the
		// clicked row's id.
		Map<String, Object> valueMap = new HashMap<>();
		valueMap.put("id", SystemFieldEnum.id.getFieldId() + "");
		valueMap.put("content", SystemFieldEnum.getI18Name(SystemFieldEnum.id.getFieldName()));
		Map<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("name", "id");
		paramsMap.put("nameType", "dataId");
		paramsMap.put("type", "FORMFIELDS");
		paramsMap.put("value", valueMap);
		Map<String, Object> urlMap = new HashMap<>();
		urlMap.put("name", pageName);
		urlMap.put("openMode", "1");
		urlMap.put("page", pageMap);
		// The params entry is a one-element list, because only the id parameter is passed.
		urlMap.put("params", Collections.singletonList(paramsMap));
		ListFieldActionPO listFieldAction = new ListFieldActionPO();
		// A fresh id is generated on every call, so each list field gets its own action row even
		// when obj and user are the same.
		listFieldAction.setId(IdGenerator.generate());
		listFieldAction.setTenantKey(user.getTenantKey());
		listFieldAction.setCreator(user.getEmployeeId());
		listFieldAction.setCreateTime(DateUtils.getCurrentTimestamp());
		// The new action starts not deleted, enabled, with logging on, and first in display order.
		listFieldAction.setDeleteType(0);
		listFieldAction.setEnable(1);
		listFieldAction.setEnableLog(1);
		listFieldAction.setShowOrder(0);
		listFieldAction.setListFieldId(listFieldId);
		listFieldAction.setActionType("openpage");
		listFieldAction.setName(pageName);
		listFieldAction.setOpenType("1");
		listFieldAction.setUrlType("0");
		listFieldAction.setWindowSize(30.0F);
		listFieldAction.setLittlecardName(obj.getShowName());
		// The page target and its parameters are stored only inside this JSON string; the other
		// setters carry display and window settings.
		listFieldAction.setUrl(JSONUtil.stringify(urlMap));
		return listFieldAction;
	}

	@Override
	public void saveGenerateDefaultOpenCardAction(List<Long> listFieldIds, Obj obj, SimpleEmployee user) {
		// When the id list is empty, as judged by Util.isNotEmpty, nothing is generated and
		// nothing is saved.
		if(Util.isNotEmpty(listFieldIds)){
			List<ListFieldActionPO> actions = new ArrayList<>(listFieldIds.size());
			for (Long listFieldId : listFieldIds) {
				ListFieldActionPO listFieldAction = generateDefaultOpenCardAction(listFieldId,obj,user);
				actions.add(listFieldAction);
			}
			// All actions are built before this one batch insert, so a failure while building
			// leaves nothing saved.
			listFieldActionBaseService.addList(actions);
		}
	}

}
