package com.zalmevel.ebuilder.form.base.service.impl.obj.list;

import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.FilterDefaultSetEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public interface FilterDefaultSetService {

	/**
	 * 查询筛选条件默认设置
	 * 
	 * @param viewId   视图ID
	 * @param employee 当前用户
	 * @return 如果未设置返回null
	 */
	public FilterDefaultSetEntity getFilterDefaultSet(Long viewId, SimpleEmployee employee);
	
	/**
	 * 查询筛选条件默认设置(注意，只查询视图级别的容错，再外面记住调用普通查询方法进行容错处理)
	 * 
	 * @param viewId   视图ID
	 * @param objId   updaterId可空
	 * @return 如果未设置返回null
	 */
	public FilterDefaultSetEntity getFilterDefaultSet(Long viewId, Long objId, SimpleEmployee employee);

	/**
	 * 查询筛选条件默认设置
	 * 
	 * @param viewIds  视图ID
	 * @param employee 当前用户
	 * @return 如果未设置返回null
	 */
	public Map<Long, FilterDefaultSetEntity> getFilterDefaultSet(List<Long> viewIds, SimpleEmployee employee);

	/**
	 * 查询筛选条件默认设置
	 * 
	 * @param viewIds    视图ID
	 * @param employee   当前用户
	 * @param needFilter 是否需要过滤值
	 * @return 如果未设置返回null
	 */
	public Map<Long, FilterDefaultSetEntity> getFilterDefaultSet(List<Long> viewIds, SimpleEmployee employee,
			boolean needFilter, Obj objEntity, boolean isNoCheckPermission);

	/**
	 * 查询筛选条件默认设置
	 * 
	 * @param viewIds    视图ID
	 * @param employee   当前用户
	 * @param needFilter 是否需要过滤值
	 * @return 如果未设置返回null
	 */
	public Map<Long, FilterDefaultSetEntity> getFilterDefaultSet(List<Long> viewIds, SimpleEmployee employee,
			boolean needFilter, Obj objEntity);

	/**
	 * 查询分组筛选条件默认设置
	 * 
	 * @param groups     分组
	 * @param employee   当前用户
	 * @param needFilter 是否需要过滤值
	 * @param objEntity  对象实体
	 * @return 如果key值返回null
	 */
	public Map<Long, FilterDefaultSetEntity> getGroupDefaultSet(List<ListGroup> groups, SimpleEmployee employee,
			boolean needFilter, Obj objEntity, boolean isNoCheckPermission);

	/**
	 * 查询分组筛选条件默认设置
	 * 
	 * @param groups     分组
	 * @param employee   当前用户
	 * @param needFilter 是否需要过滤值
	 * @param objEntity  对象实体
	 * @return 如果key值返回null
	 */
	public Map<Long, FilterDefaultSetEntity> getGroupDefaultSet(List<ListGroup> groups, SimpleEmployee employee,
			boolean needFilter, Obj objEntity);
	
	/**
	 * 获取筛选条件的起止值
	 * 
	 * @param employee		当前用户
	 * @param objId		对象id
	 * @param fieldId		字段id
	 * @param startDate		开始时间
	 * @param endDate		结束时间
	 * @param decimalplaces	字段精度
	 * @param numberSeparator	数字分隔符
	 * @return
	 */
	public String getStartValueSpan(SimpleEmployee employee,Long objId,Long fieldId,String startDate,String endDate,String decimalplaces,String numberSeparator);
	
	/**
	 * 获取筛选条件的起止值
	 * 
	 * @param employee		当前用户
	 * @param objId		对象id
	 * @param fieldId		字段id
	 * @param startDate		开始时间
	 * @param endDate		结束时间
	 * @param decimalplaces	字段精度
	 * @param numberSeparator	数字分隔符
	 * @return
	 */
	public String getStartValueSpan(SimpleEmployee employee,Long objId,Long fieldId,String startDate,String endDate,String decimalplaces,String numberSeparator, boolean isNoCheckPermission, String objType);
	
	/**
	 * 获取筛选条件的起止值
	 * 
	 * @param employee		当前用户
	 * @param obj		对象
	 * @param field		字段
	 * @param startDate		开始时间
	 * @param endDate		结束时间
	 * @param decimalplaces	字段精度
	 * @param numberSeparator	数字分隔符
	 * @return
	 */
	public String getStartValueSpan(SimpleEmployee employee,Obj obj,IField field,String startDate,String endDate,String decimalplaces,String numberSeparator, boolean isNoCheckPermission);

	/**
	 * 查询字段基本信息
	 * 
	 * @param objId
	 * @param employee
	 * @return
	 */
	public Map<String, Object> getFieldInfoForDefaultSet(Long objId, SimpleEmployee employee);
	
	/**
	 * 查询字段基本信息(按更新人传递)
	 * 
	 * @param objId
	 * @param updaterId
	 * @param employee
	 * @return
	 */
	public Map<String, Object> getFieldInfoForDefaultSet(Long objId, Long updaterId, SimpleEmployee employee);

	/**
	 * 查询字段基本信息
	 * 
	 * @param fieldId2ObjId
	 * @param employee
	 * @return
	 */
	@Deprecated
	public Map<Long, Map<String, Object>> getFieldInfosForDefaultSet(Map<Long, Long> fieldId2ObjId, SimpleEmployee employee);

	/**
	 * 查询字段基本信息(按更新人传递)
	 * 
	 * @param updaterId
	 * @param fieldId2ObjId
	 * @param employee
	 * @return
	 */
	public Map<Long, Map<String, Object>> getFieldInfosForDefaultSet(Long updaterId, Map<Long, Long> fieldId2ObjId, SimpleEmployee employee);

	/**
	 * 查询字段基本信息
	 * 
	 * @param employee
	 * @return
	 */
	public Map<Long, Map<String, Object>> getFieldInfosForDefaultSetForVform(SimpleEmployee employee, Obj objEntity);

	/**
	 * 查询字段基本信息
	 * 
	 * @param employee
	 * @return
	 */
	public Map<Long, Map<String, Object>> getFieldInfosForDefaultSetForVform(SimpleEmployee employee, Obj objEntity, boolean isNoCheckPermission);

	/**
	 * 查询字段基本信息
	 * 
	 * @param fieldInfo
	 * @return
	 */
	public Map<String, Object> getFieldInfoForDefaultSet(SimpleEmployee employee, Map<String, Object> fieldInfo);

	/**
	 * 查询字段基本信息
	 * 
	 * @param fieldInfo
	 * @return
	 */
	public List<Map<String, Object>> getFieldInfoForDefaultSet(SimpleEmployee employee,
			List<Map<String, Object>> fieldInfo);

	/**
	 * 查询字段基本信息
	 * 
	 * @param fieldInfo
	 * @return
	 */
	public List<Map<String, Object>> getFieldInfoForDefaultSet(SimpleEmployee employee,
			List<Map<String, Object>> fieldInfo, boolean needFilter, Obj objEntity);

	/**
	 * 查询字段基本信息
	 * 
	 * @param fieldInfo
	 * @return
	 */
	public List<Map<String, Object>> getFieldInfoForDefaultSet(SimpleEmployee employee,
			List<Map<String, Object>> fieldInfo, boolean needFilter, Obj objEntity, boolean isNoCheckPermission);

	/**
	 * 保存筛选条件默认设置
	 * 
	 * @param filterDefaultSet
	 * @param employee         当前用户
	 * @return
	 */
	public FilterDefaultSetEntity saveFilterDefaultSet(FilterDefaultSetEntity filterDefaultSet, SimpleEmployee employee);

	/**
	 * 保存用户自定义相关 <br>
	 * 1、保存我的收藏 <br>
	 * 2、保存默认筛选设置
	 * 
	 * @param employee      当前用户
	 * @param viewId        视图ID
	 * @param filterSets    筛选设置
	 * @param isGroupDesign 保存的配置来自是否是分组Design还是更新人维度上
	 * @param filterName    筛选项的名称
	 * @return
	 */
	public String saveListFilterSet(SimpleEmployee employee, Long viewId, List<ListFilterSet> filterSets,Boolean isGroupDesign, String filterName);

	/**
	 * 保存用户自定义相关 <br>
	 * 1、保存我的收藏 <br>
	 * 2、保存默认筛选设置
	 * 
	 * @param employee   当前用户
	 * @param viewId     视图ID
	 * @param filterSets 筛选设置
	 * @param filterName 筛选项的名称
	 * @return
	 */
	public String saveListFilterSet(SimpleEmployee employee, Long viewId, List<ListFilterSet> filterSets, String filterName);
}
