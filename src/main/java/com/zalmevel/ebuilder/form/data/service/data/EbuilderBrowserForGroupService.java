package com.zalmevel.ebuilder.form.data.service.data;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.hrm.entity.BrowserData;
import com.zalmevel.ebuilder.form.base.entity.list.ListEbuilderBrowserGroupEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * Grouped browser data for forms; the SimpleEmployee overloads let callers pass the login user in
 * explicitly.
 */
public interface EbuilderBrowserForGroupService {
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
	 * @param loginUser
	 * @param excludePermission
	 * @return
	 */
	List<BrowserData> getEbuilderDatas(Long groupTemplateId, Page<Map<String, Object>> listWithoutQueryFaceCondition, String searchCondition, Long listTemplateId, final List<Long> excludePermission, final SimpleEmployee loginUser);
	/**
	 * 获取数据
	 * @param recordId   记录ID 业务对象ID
	 * @param searchCondition (外层)页面传递上来的搜索条件
	 * @param queryCondition  数据对应的搜索条件
	 * @param listTemplateId
	 * @param loginUser
	 * @return
	 */
	List<BrowserData> getEbuilderDatas(Long recordId,Page<Map<String,Object>> searchCondition,String queryCondition,Long listTemplateId,final SimpleEmployee loginUser);

	/**
	 * 获取数据
	 * @param recordId   记录ID 业务对象ID
	 * @param searchCondition (外层)页面传递上来的搜索条件
	 * @param queryCondition  数据对应的搜索条件
	 * @param listTemplateId
	 * @return
	 */
	List<BrowserData> getEbuilderDatas(Long recordId,Page<Map<String,Object>> searchCondition,String queryCondition,Long listTemplateId);

}
