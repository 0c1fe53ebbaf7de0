package com.zalmevel.ebuilder.form.data.service.distribute;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * 数据分发接口
 */
public interface DataDistributeService {
	
	/**
	 * 获取数据-条件查询
	 * 
	 * @param parameter : 包含自定义查询条件conditions，页面有filter则是filter条件，应用内视图是正常的条件json串
	 */
	public List<Map<String, Object>> getDatas(Map<String, Object> parameter, SimpleEmployee employee);
	
	/**
	 * 根据条件获取数据总数
	 * 
	 * @param parameter : 包含自定义查询条件conditions，页面有filter则是filter条件，应用内视图是正常的条件json串
	 */
	public Integer getCount(Map<String, Object> parameter, SimpleEmployee employee);
	
	/**
	 * 获取数据-条件查询-按时间倒序
	 * 
	 * @param map : 包含自定义查询条件conditions，页面有filter则是filter条件，应用内视图是正常的条件json串
	 */
	public List<Map<String, Object>> getDatasByTrack(Map<String, Object> map, SimpleEmployee employee);

	/**
	 *
	 * @param dataIds  数据id
	 * @param visitorId  visitor
	 * @return
	 */
	List<Long> getVisitorCreateDataIds(List<Long> dataIds, String visitorId);

	/**
	 * Single-id form of getVisitorCreateDataIds.
	 */
	boolean isVisitorCreateDataId(Long dataId, String visitorId);
	
}
