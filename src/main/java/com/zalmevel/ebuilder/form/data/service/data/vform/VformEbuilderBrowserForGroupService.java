package com.zalmevel.ebuilder.form.data.service.data.vform;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.hrm.entity.BrowserData;
import com.zalmevel.ebuilder.form.base.entity.list.ListEbuilderBrowserGroupEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * Vform counterpart of the group browser service; only one groupWithCount overload takes the login
 * user.
 */
public interface VformEbuilderBrowserForGroupService {
    /**
     * 入口
     * @param params
     * @param simpleEmployee 登陆人
     * @return
     * @throws Exception
     */
    List<ListEbuilderBrowserGroupEntity> groupWithCount(JSONObject params, SimpleEmployee simpleEmployee) throws Exception;
	/**
	 * 入口
	 *
	 * @param params
	 *
	 * @return
	 *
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
