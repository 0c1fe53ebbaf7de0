package com.zalmevel.ebuilder.form.view.viewlist.service;

import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequestMul;
import com.zalmevel.ebuilder.form.base.request.viewlist.ViewFilterRequest;
import com.zalmevel.ebuilder.form.base.request.viewlist.ViewFilterSetRequest;
import com.zalmevel.ebuilder.form.base.request.viewlist.ViewNameRequest;
import com.zalmevel.ebuilder.form.base.request.viewlist.ViewOrderRequest;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.advancedview.ViewFilter;
import com.zalmevel.ebuilder.form.common.entity.advancedview.ViewOrder;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListGroupBsRequest;
import com.zalmevel.ebuilder.form.view.viewlist.vo.CheckRightVO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;

/**
 * View operations for a data source: listing, counting, naming, filters, ordering, grouping,
 * approval lookups and right checks. Parameter types differ by method, some take SimpleEmployee
 * and others User, so callers must pass the type each method names.
 */
public interface EbCommonViewListService {


	/**
	 * 获取视图列表
	 * @param simpleEmployee
	 * @param dataId
	 * @return
	 */
	Map<String, Object> getViewlist(SimpleEmployee simpleEmployee, Long dataId);

	/**
	 * 根据视图获取相应数量
	 * @param simpleEmployee
	 * @param dataId
	 * @return
	 */
	Map<String, Integer> getViewlistCount(User simpleEmployee, Long dataId, TPSearchDto tpSearchDto);

	/**
	 * 用于按钮点击事件调用
	 * @param buttonEventRequestMul
	 * @param user
	 * @return
	 */
	Map<String, Object> buttonEvent(ButtonEventRequestMul buttonEventRequestMul, User user);

	/**
	 * 创建视图前，获取新视图名称
	 * @param dataSourceId
	 * @param viewName
	 * @return
	 */
	Map<String, Object> getNewViewName(Long dataSourceId, String viewName, SimpleEmployee simpleEmployee);

	/**
	 * 创建视图
	 * @param param
	 * @param simpleEmployee
	 * @return
	 */
	Map<String, Object> createView(Map<String, Object> param, SimpleEmployee simpleEmployee);

	/**
	 * 保存视图筛选
	 * @param request
	 * @param employee
	 * @return
	 */
	List<ViewFilter> saveViewFilter(ViewFilterRequest request, SimpleEmployee employee);

	/**
	 * 视图筛选获取
	 * @param viewId 视图id
	 * @param dataSourceId 数据源id
	 * @param employee 用户信息
	 * @return
	 */
	List<ViewFilter> getViewFilter(String viewId, Long dataSourceId,SimpleEmployee employee);

	/**
	 * 视图筛选统筹设置
	 * @param request
	 * @param employee
	 * @return
	 */
	Map<String, Object> saveViewFilterSet(ViewFilterSetRequest request, SimpleEmployee employee);

	/**
	 * 获取视图筛选统筹设置
	 * @param viewId 视图id
	 * @param dataSourceId 数据源id
	 * @param employee 用户信息
	 * @return
	 */
	Map<String, Object> getViewFilterSet(String viewId, Long dataSourceId,SimpleEmployee employee);

	/**
	 * 保存视图排序
	 * @param request
	 * @param employee
	 * @return
	 */
	List<ViewOrder> saveViewOrder(ViewOrderRequest request, SimpleEmployee employee);

	/**
	 * 保存视图排序设置
	 * @param request
	 * @param employee
	 * @param  isSortAll 是否是全局排序 true 是，false 否
	 * @return
	 */
	List<ViewOrder> saveViewOrder(ViewOrderRequest request, SimpleEmployee employee, boolean isSortAll);

	/**
	 * 获取视图排序列表数据
	 * @param viewId 视图id
	 * @param dataSourceId 数据源id
	 * @param employee 用户信息
	 * @return
	 */
	List<ViewOrder> getViewOrder(String viewId, Long dataSourceId, boolean isSortAll,SimpleEmployee employee);

	/**
	 * 获取主题变量视图排序数据
	 * @param viewId
	 * @param isSortAll
	 * @param limit
	 * @return
	 */
	List<ViewOrder> getViewOrder(String viewId, Long dataSourceId, boolean isSortAll, int limit,SimpleEmployee employee);

	/**
	 * 前端修改视图主题变量
	 * @param request
	 * @return
	 */
	Map<String, String> updateViewName(ViewNameRequest request,SimpleEmployee employee);

	/**
	 * 获取分组状态信息
	 * @param dataSourceId(数据源id)
	 * @param viewId (视图id)
	 * @param mode (模式)
	 * @param objid (表/视图id)
	 * @param currentEmployee (当前人员信息)
	 * @return
	 */
	List<ListGroup> getGroupInfo(Long dataSourceId, Long viewId, Integer mode, String objid, User currentEmployee);

	/**
	 * 获取颜色分组显示模式
	 * @param dataSourceId
	 * @param viewId
	 * @param isAdvImport
	 * @param currentEmployee
	 * @return
	 */
	Integer getColorShowType(Long dataSourceId, Long viewId, String isAdvImport, User currentEmployee);

	/**
	 * 保存或更新分组状态
	 * @param mode 模式
	 *	0：普通编辑分组
	 *	1：颜色分组
	 *	2：维护分组
	 * @param dataSourceId 数据源id
	 * @param viewId 视图id
	 * @param isGroupFreeze 是否分组冻结
	 * @param groups 分组信息
	 * @param currentEmployee （当前用户信息）
	 * @return
	 */
	List<EbCommonListGroupBsRequest> saveOrUpdateListGroup(Integer mode, Long dataSourceId, String viewId,
														   Long isGroupFreeze, List<EbCommonListGroupBsRequest> groups,
														   User currentEmployee);

	/**
	 * 意见填写查询待办对象
	 * @param id 数据源id
	 * @param currentEmployee 当前用户
	 * @param tpSearchDto 查询参数
	 * @return 返回符合条件的list
	 */
	List<Obj> getApprovalObj(Long id, SimpleEmployee currentEmployee, TPSearchDto tpSearchDto);

	/**
	 * 验证相关列表中是否有意见框可以填写
	 * @param id 数据源id
	 * @param currentEmployee 当前用户
	 * @return 返回是否存在
	 */
	Map<String, Object> checkRelateApproval(Long id, SimpleEmployee currentEmployee);

	/**
	 * 意见填写：根据表单id校验是否存在意见填写对象
	 * @param id 数据源id
	 * @param currentEmployee 当前用户
	 * @return 返回是否存在数据
	 */
	Map<String, Object> checkRelateApprovalByObjid(Long id, SimpleEmployee currentEmployee);

	/**
	 * 校验当前用户是否有该视图权限
	 * @param objid
	 * @param currentEmployee
	 * @return
	 */
	CheckRightVO checkViewRight(Long objid, SimpleEmployee currentEmployee);

}
