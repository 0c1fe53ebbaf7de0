/*
 * Builds and saves a default "open page" action for a whole list's rows, opening the object's
 * layout page with the clicked row's id. It mirrors the list-field version in its page, parameter
 * and URL maps. It adds a parentId to the page and the isRelationCustomPage and isNew flags to the
 * URL, and it stores openType and urlType as integers. saveGenerateDefaultOpenCardAction generates
 * one action for the list id and saves it through the base service.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl.action;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListLineActionPO;
import com.zalmevel.ebuilder.form.core.service.list.action.ListLineActionBaseService;
import com.zalmevel.ebuilder.form.view.list.service.ListLineActionService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ListLineActionServiceImpl implements ListLineActionService {

	@Autowired
	private ListLineActionBaseService listLineActionBaseService;

	@Override
	public ListLineActionPO generateDefaultOpenCardAction(Long listId, Obj obj, SimpleEmployee user) {
		Map<String, Object> pageMap = new HashMap<>();
		// The display name is the localized layout label plus the object's show name in
		// parentheses. It serves as page name, URL name and action name.
		String pageName = SystemEnv.getHtmlLabelName(189922L,"显示布局")+String.format("(%s)",obj.getShowName());
		pageMap.put("appid", Util.null2String(obj.getAppId()));
		pageMap.put("openMode", "0");
		pageMap.put("pageId", "0/" + obj.getId());
		pageMap.put("pageName", pageName);
		pageMap.put("pageType", "LAYOUT");
		pageMap.put("pageViewType", "0");
		// parentId ties the page to the object's form, e.g. object 42 gives "Form_42".
		pageMap.put("parentId", "Form_" + obj.getId());
		Map<String, Object> valueMap = new HashMap<>();
		// The single parameter maps the id system field (field id as a string, localized name) to
		// the opened page's data id.
		valueMap.put("id", SystemFieldEnum.id.getFieldId() + "");
		valueMap.put("content", SystemFieldEnum.getI18Name(SystemFieldEnum.id.getFieldName()));
		Map<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("name", "id");
		paramsMap.put("nameType", "dataId");
		paramsMap.put("type", "FORMFIELDS");
		paramsMap.put("value", valueMap);
		Map<String, Object> urlMap = new HashMap<>();
		urlMap.put("name", pageName);
		urlMap.put("openMode", "1");//弹框
		urlMap.put("isRelationCustomPage", false);
		urlMap.put("isNew", true);
		urlMap.put("page", pageMap);
		urlMap.put("params", Collections.singletonList(paramsMap));
		ListLineActionPO listLineActionPO = new ListLineActionPO();
		// Each call generates a new id, so calling save twice for the same list stores two
		// separate actions.
		listLineActionPO.setId(IdGenerator.generate());
		listLineActionPO.setTenantKey(user.getTenantKey());
		listLineActionPO.setCreator(user.getEmployeeId());
		listLineActionPO.setCreateTime(DateUtils.getCurrentTimestamp());
		listLineActionPO.setDeleteType(0);
		listLineActionPO.setIsenable(1);
		listLineActionPO.setEnableLog(1);
		listLineActionPO.setShowOrder(0);
		// The action is attached to the list as a whole (a row action), not to a single list
		// field.
		listLineActionPO.setListId(listId);
		listLineActionPO.setActionType("openpage");
		listLineActionPO.setActionName(pageName);
		listLineActionPO.setOpenType(1);
		listLineActionPO.setUrlType(0);
		listLineActionPO.setWindowSize(30f);
		listLineActionPO.setLittlecardName(obj.getShowName());
		// The nested page and parameter maps are recorded only in this serialized JSON.
		listLineActionPO.setUrl(JSONUtil.stringify(urlMap));
		return listLineActionPO;
	}
	/**
	* 保存生成默认的打开引擎页面列表行动作
	* @param listId 列表ID
	* @param obj 引擎
	* @param user 用户对象
	*/
	@Override
	public void saveGenerateDefaultOpenCardAction(Long listId, Obj obj, SimpleEmployee user) {
		// Exactly one action is built and saved per call; no check is made for an existing default
		// action on the list.
		ListLineActionPO listLineActionPO = generateDefaultOpenCardAction(listId, obj, user);
		listLineActionBaseService.save(listLineActionPO);
	}
}
