package com.zalmevel.ebuilder.form.view.list.service.batch;

import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 导出接口
 */
public interface EbCommonExportService {

	/**
	 * 根据显示字段进行处理
	 * @param result 待渲染的结果
	 * @param listId 视图id
	 * @param tabId 视图页签id
	 * @param user 当前用户
	 * @return 返回渲染后的结果
	 */
	List<Map<String, Object>> filterField(List<Map<String, Object>> result, Long listId, Long tabId, SimpleEmployee user);

	/**
	 * 协同字段渲染
	 */
	List<Map<String, Object>> filterRelateField(List<Map<String, Object>> result);

	/**
	 * 获取所有显示列对应的查询字段id
	 * @param listId 视图id
	 * @return 返回所有显示列对应的字段
	 */
	Set<Long> getAllFields(Set<Long> allCols, Long listId, SimpleEmployee user);

	/**
	 * 获取显示列中的所有字段
	 */
	List<Field> getAllFields(Long listId, Long nodeId, SimpleEmployee user);

	/**
	 * 获取所有显示列对应的查询字段id
	 * @return Set<Long> 所有显示列对应的字段
	 */
	Set<Long> allFieldIds(Long listId, Long nodeId, SimpleEmployee user);

}
