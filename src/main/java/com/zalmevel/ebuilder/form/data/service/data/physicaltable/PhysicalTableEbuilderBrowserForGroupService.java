package com.zalmevel.ebuilder.form.data.service.data.physicaltable;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.hrm.entity.BrowserData;
import com.zalmevel.ebuilder.form.base.entity.list.ListEbuilderBrowserGroupEntity;

import java.util.List;
import java.util.Map;

/**
 * Physical-table counterpart of the group browser service; no method takes a login user.
 */
public interface PhysicalTableEbuilderBrowserForGroupService {
	/**
	 * 入口
	 * @param params
	 * @return
	 * @throws Exception
	 */
	List<ListEbuilderBrowserGroupEntity> groupWithCount(JSONObject params) throws Exception;
	/**
	 * 形成数据
	 * @param groupTemplateId
	 * @param listWithoutQueryFaceCondition
	 * @param listTemplateId
	 * @param searchCondition
	 * @return
	 */
	List<BrowserData> getEbuilderDatas(Long groupTemplateId, Page<Map<String, Object>> listWithoutQueryFaceCondition, String searchCondition, Long listTemplateId);
}
