/*
 * Manages page-layout records for a model object: creating, listing, counting, checking, copying,
 * renaming, deleting and resetting them. Writes touch up to three stores: the local layout table
 * through the inherited base service, view-designer rows through the DAO, and a remote layout
 * service that holds layout content keyed by page id. Create and copy use one long value as the
 * row id, the view id and the page id. Multilingual names and descriptions are saved or copied
 * alongside these writes. Private helpers walk a remote layout's Form and FormButton configs to
 * switch their ESB action flows off.
 */
package com.zalmevel.ebuilder.form.base.service.impl.obj.pagelayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.form.base.cmd.pagelayout.PageLayoutBuilder;
import com.zalmevel.ebuilder.form.base.dao.obj.pagelayout.PageLayoutDao;
import com.zalmevel.ebuilder.form.base.dao.obj.pagelayout.po.PageLayoutPO;
import com.zalmevel.ebuilder.form.base.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.service.obj.pagelayout.PageLayoutService;
import com.zalmevel.ebuilder.form.base.utils.DescribeThreadLocalUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.PageLayout;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ViewDesigner;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.EsbActionFlowRestRPCService;
import com.zalmevel.ebuilder.form.rpc.FormPageLayoutRestRPCService;
import com.zalmevel.esb.api.dto.EsbUpdateStatusDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 页面布局设计服务实现类
 */
@Service
public class PageLayoutServiceImpl extends
		EbBaseServiceImpl<PageLayoutDao, PageLayoutPO> implements
		PageLayoutService, MultilangSetService {

	private static final Logger logger = LoggerFactory.getLogger(PageLayoutServiceImpl.class);

	@Autowired
	private ObjService objService;

	@Autowired
	private PageLayoutDao pageLayoutDao;

	@Autowired
	private PageLayoutBuilder pageLayoutBuilder;

	/**
	 * Remote layout service keyed by page id; copy and delete call it before touching local rows
	 * and return false when it fails.
	 */
	@Autowired
	private FormPageLayoutRestRPCService formPageLayoutRestRPCService;

	@Autowired
	private MutilangSetUtil mutilangSetUtil;
	
	/**
	 * Remote ESB action-flow service, used here only to change a flow's status.
	 */
	@Autowired
	private EsbActionFlowRestRPCService esbActionFlowRestRPCService;
	/**
	 * 创建空白页面布局
	 *
	 *  @param objId 模型ID
	 *  @param viewName 布局名称
	 *  @param terminalTypeStr 终端类型
	 *  @param user 当前用户
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
	public Boolean createPageLayout(String objId, String viewName, String terminalTypeStr, SimpleEmployee user) {
		// 获取obj模型
		Obj obj = ObjPO.convert(objService.getById(objId, user.getTenantKey()), Obj.class);
		// When the name arrives as multilingual data, the map carries nameAlias (the display text)
		// and nameAliasLabelId; an empty map keeps the raw viewName and leaves the label id null.
		Map<String, Object> nameMap = mutilangSetUtil.getMultilangNameMap(viewName, user);
		Long viewNameLabelId = null;
		if(Util.isNotEmpty(nameMap)) {
			viewName = Util.null2String(nameMap.get("nameAlias"));
			viewNameLabelId = Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId")));
			this.syncMultilangsetValue(nameMap);
		}
		// Builds the remote layouts and returns one entry per created page, mapping its page id as
		// a string to its terminal; resetPageLayoutById passes the old page id and layout id in
		// the last two slots, here they are null.
		Map<String, TerminalType> pageIdTerminalMap = pageLayoutBuilder.initPageLayout(obj, terminalTypeStr, viewName, user, null, null);
		// Nothing was built, so no local rows are written and the caller gets false.
		if (Util.isEmpty(pageIdTerminalMap)) {
			return false;
		}

		// The description is not a parameter: it is read from request data kept in a thread-local,
		// either as a multilingual map or as a plain value turned into text with toString; if
		// absent it stays an empty string with a null label id.
		Map<String, Object> pageLayoutMap = DescribeThreadLocalUtil.getParamData();
		String describe = "";
		Map<String, Object> describeMap = new HashMap<>();
		Long describeLabelId = null;
		if(pageLayoutMap != null && pageLayoutMap.get("describe") != null) {
			if(pageLayoutMap.get("describe")	 instanceof  Map) {
				describeMap = (Map<String, Object>) pageLayoutMap.get("describe");
				describe = Util.null2String(describeMap.get("nameAlias"));
				describeLabelId = Util.getLongValue(Util.null2String(describeMap.get("nameAliasLabelId")));
				this.syncMultilangsetValue(describeMap);
			}else {
				describe = pageLayoutMap.get("describe").toString();
			}
		}
		// Sized to the map because each built page yields exactly one layout row and one
		// view-designer row.
		List<PageLayoutPO> pageLayoutList = Lists.newArrayListWithExpectedSize(pageIdTerminalMap.size());
		List<ViewDesigner> viewDesigners = Lists.newArrayListWithExpectedSize(pageIdTerminalMap.size());

		for (Map.Entry<String, TerminalType> pageIdTerminalMapEntry : pageIdTerminalMap.entrySet()) {
			Long pageId = Util.getLongValue(pageIdTerminalMapEntry.getKey());
			TerminalType terminalType = pageIdTerminalMapEntry.getValue();
			PageLayoutPO pageLayout = new PageLayoutPO(obj.getId(), viewName, terminalType.name());
			// The builder's page id becomes both the row id and the page id, so lookups by either
			// value hit the same record.
			pageLayout.setId(pageId);
			pageLayout.setCreator(user.getEmployeeId());
			pageLayout.setTenantKey(user.getTenantKey());
			pageLayout.setCreateTime(DateUtils.getCurrentTimestamp());
			// deleteType 0 marks a live row; deletePageLayoutById later sets 1 on the view
			// designer.
			pageLayout.setDeleteType(0);
			pageLayout.setLayoutDescribe(describe);
			pageLayout.setLayoutNameLabelId(viewNameLabelId);
			pageLayout.setLayoutDescribeLabelId(describeLabelId);
			pageLayout.setPageId(pageId);

			pageLayoutList.add(pageLayout);

			ViewDesigner viewDesigner = new ViewDesigner();
			viewDesigner.setCreator(user.getEmployeeId());
			viewDesigner.setId(pageId);
			viewDesigner.setViewId(pageId);
			viewDesigner.setPageId(pageId);
			viewDesigner.setCreateTime(DateUtils.getCurrentTimestamp());
			viewDesigner.setTenantKey(user.getTenantKey());
			viewDesigner.setDeleteType(0);
			// The view designer takes the caller's objId string parsed to a long, while the layout
			// row above uses obj.getId() from the loaded model.
			viewDesigner.setObjId(Util.getLongValue(objId));
			viewDesigner.setViewName(viewName);
			viewDesigner.setViewType("pageLayout");
			viewDesigner.setViewNameLabelId(viewNameLabelId);
			viewDesigners.add(viewDesigner);
		}
		// View designers are inserted before the layouts; both writes run in the REQUIRES_NEW
		// transaction, so an exception from saveBatch rolls this insert back too.
		pageLayoutDao.batchAddViewDesigner(viewDesigners);
		return saveBatch(pageLayoutList);
	}

	/**
	 * Saves the multilingual values of one field for a data id, then syncs the default value;
	 * isMultilineText picks the multiline variant of that sync.
	 */
	private void handleMutilingset(Long tableDataid, Map<String, Object> nameMap, String tableField, SimpleEmployee user, boolean isMultilineText) {
		mutilangSetUtil.saveEBFormMultilingual(tableDataid, nameMap, tableField, user.getEmployeeId(), user.getTenantKey());
		if(!isMultilineText) {
			mutilangSetUtil.syncMultilangsetDefaultValue(nameMap);
		}else {
			mutilangSetUtil.syncMultilangsetMultilineDefaultValue(nameMap);
		}
	}
	/**
	 * 获取对象的所有页面布局
	 *
	 *  @param objId 模型ID
	 *  @param layoutName 布局名称
	 *  @param terminalType 终端类型
	 *  @param user 当前用户
	 */
	@Override
	public List<PageLayout> getPageLayoutsByObjId(String objId, String layoutName, TerminalType terminalType, SimpleEmployee user) {
		QueryWrapper<PageLayoutPO> qw = new QueryWrapper<>();
		BaseEntityUtil.initBaseQueryWrapper(qw, user);
		buildBaseSelectWrapper(qw);
		// MyBatis-Plus skips a clause whose condition flag is false, so a null terminal type or
		// empty name drops that filter; like wraps the value in % on both sides, so layoutName
		// "plan" matches "Sales plan A".
		qw.lambda()
				.eq(PageLayoutPO::getObjId, objId)
				.eq(Util.isNotEmpty(terminalType), PageLayoutPO::getTerminalType, terminalType)
				.like(Util.isNotEmpty(layoutName), PageLayoutPO::getLayoutName, layoutName);
		return PageLayoutPO.convert(Util.emptyOr(list(qw), Collections.emptyList()), PageLayout.class);
	}

	/**
	 * 根据布局ID获取页面布局(多语言支持)
	 *
	 *  @param pageLayoutId 布局ID
	 *  @param user 当前用户
	 */
	@Override
	public PageLayout getPageLayoutById(Long pageLayoutId, SimpleEmployee user) {
		QueryWrapper<PageLayoutPO> qw = new QueryWrapper<>();
		BaseEntityUtil.initBaseQueryWrapper(qw, user);
		buildBaseSelectWrapper(qw);
		qw.lambda()
				.eq(PageLayoutPO::getId, pageLayoutId);
		List<PageLayout> pageLayouts = PageLayoutPO.convert(Util.emptyOr(list(qw), Collections.emptyList()), PageLayout.class);
		PageLayout pageLayout = null;
		if (Util.isNotEmpty(pageLayouts)) {
			// Ids are unique, so at most one row is expected and the first is taken.
			pageLayout = pageLayouts.get(0);
			// The translated name is looked up by page id under the layout_name key, the same key
			// copyPageLayoutById copies; the stored name is passed too, and kept when no
			// translation comes back.
			String multilingualName = mutilangSetUtil.getMultilingualName(pageLayout.getLayoutName(), pageLayout.getPageId(),
					"ebdf_page_layout.layout_name", user.getEmployeeId(), user.getTenantKey());
			if (Util.isNotEmpty(multilingualName)) {
				pageLayout.setLayoutName(multilingualName);
			}
		}
		// Null when no row matches the id under the user's base conditions.
		return pageLayout;
	}

	/**
	 * 获取对象的页面布局数
	 *
	 *  @param objId 模型ID
	 *  @param layoutName 布局名称
	 *  @param terminalType 终端类型
	 *  @param user 当前用户
	 */
	@Override
	public Integer getPageLayoutCountByObjId(String objId, String layoutName, TerminalType terminalType, SimpleEmployee user) {
		QueryWrapper<PageLayoutPO> qw = new QueryWrapper<>();
		BaseEntityUtil.initBaseQueryWrapper(qw, user);
		// Selects only the id column since just the number of rows is needed; the filters match
		// getPageLayoutsByObjId, so the count equals that list's size.
		qw.lambda()
				.select(PageLayoutPO::getId)
				.eq(PageLayoutPO::getObjId, objId)
				.eq(Util.isNotEmpty(terminalType), PageLayoutPO::getTerminalType, terminalType)
				.like(Util.isNotEmpty(layoutName), PageLayoutPO::getLayoutName, layoutName);
		// count returns a long, narrowed to int here.
		return (int) count(qw);
	}

	/**
	 * 校验布局ID
	 */
	@Override
	public boolean checkPageLayout(String layoutId, SimpleEmployee user) {
		// A null or empty id returns false without querying.
		if (Util.isEmpty(layoutId)) {
			return false;
		}
		QueryWrapper<PageLayoutPO> qw = new QueryWrapper<>();
		BaseEntityUtil.initBaseQueryWrapper(qw, user);
		qw.lambda()
				.select(PageLayoutPO::getId)
				.eq(PageLayoutPO::getId, layoutId);
		List<PageLayoutPO> list = list(qw);
		// True when at least one row with this id passes the user's base conditions.
		return Util.isNotEmpty(list);
	}
	/**
	 * 根据页面布局ID复制页面布局
	 *
	 *  @param pageLayout 布局详情
	 *  @param user 当前用户
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
	public boolean copyPageLayoutById(PageLayout pageLayout, SimpleEmployee user) {
		// Only the id is read from the argument to find the source; the argument's name and
		// description become the copy's values.
		if (Util.isEmpty(pageLayout) || Util.isEmpty(pageLayout.getId())) {
			return false;
		}

		Long layoutId = pageLayout.getId();
		// Generated up front because the remote copy, the multilingual copy, the view designer and
		// the local row all use it, as both id and page id.
		long newLayoutId = IdGenerator.generate();

		// A missing source row ends the copy before anything is written.
		PageLayoutPO oldPageLayout = getById(layoutId, user.getTenantKey(), 0);
		if (Util.isEmpty(oldPageLayout)) {
			return false;
		}
		Long oldPageId = oldPageLayout.getPageId();

		// 远程复制布局
		try {
			// The remote copy runs first; a null result, a false data flag or any exception
			// returns false, leaving no local rows.
			WeaResult<Boolean> result = formPageLayoutRestRPCService.copyByPage(oldPageId, newLayoutId);
			if (Util.isEmpty(result) || !result.getData()) {
				logger.error("copyPageLayoutById remote copy err:{}", oldPageId);
				return false;
			}
		} catch (Exception e) {
			logger.error("copyPageLayoutById remote copyByPage ex:", e);
			return false;
		}
		// 多语言复制
		mutilangSetUtil.copyMultilangSetV1(oldPageId, newLayoutId, "ebdf_page_layout.layout_name", user.getEmployeeId(), user.getTenantKey());
		mutilangSetUtil.copyMultilangSetV1(oldPageId, newLayoutId, "ebdf_page_layout.layout_describe", user.getEmployeeId(), user.getTenantKey());
		// 新增视图设计记录
		ViewDesigner viewDesigner = new ViewDesigner();
		viewDesigner.setCreator(user.getEmployeeId());
		viewDesigner.setId(newLayoutId);
		viewDesigner.setViewId(newLayoutId);
		viewDesigner.setPageId(newLayoutId);
		viewDesigner.setCreateTime(DateUtils.getCurrentTimestamp());
		viewDesigner.setTenantKey(user.getTenantKey());
		viewDesigner.setDeleteType(0);
		viewDesigner.setObjId(oldPageLayout.getObjId());
		// The view name comes from the caller's pageLayout, not the source row, so the copy can
		// carry a new name.
		viewDesigner.setViewName(pageLayout.getLayoutName());
		viewDesigner.setViewType("pageLayout");
		// 新增DB布局
		pageLayout.setId(newLayoutId);
		// The caller's object becomes the new row: id, page id, create time, delete flag, object
		// and terminal are overwritten, so the caller sees these changes after the call, while
		// name and description keep the caller's values.
		pageLayout.setCreateTime(DateUtils.getCurrentTimestamp());
		pageLayout.setDeleteType(0);
		pageLayout.setObjId(oldPageLayout.getObjId());
		pageLayout.setTerminalType(oldPageLayout.getTerminalType());
		pageLayout.setPageId(newLayoutId);
		// 新增视图设计记录
		pageLayoutDao.batchAddViewDesigner(Collections.singletonList(viewDesigner));
		// 新增DB布局
		PageLayoutPO pagelayoutPO = PageLayoutPO.convert(pageLayout, PageLayoutPO.class);
		return save(pagelayoutPO);
	}
	/**
	 * 根据页面布局ID重命名布局
	 *
	 *  @param pageLayout 布局详情
	 *  @param user 当前用户
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
	public boolean renamePageLayout(PageLayout pageLayout, SimpleEmployee user) {
		// Only an empty argument is rejected; the id is used as given, so an unknown id updates
		// nothing.
		if (Util.isEmpty(pageLayout)) {
			return false;
		}

		// 更新视图设计记录
		ViewDesigner viewDesigner = new ViewDesigner();
		// The view designer shares the layout's id, so one id updates both records.
		viewDesigner.setId(pageLayout.getId());
		viewDesigner.setUpdateTime(DateUtils.getCurrentTimestamp());
		viewDesigner.setTenantKey(user.getTenantKey());
		viewDesigner.setViewName(pageLayout.getLayoutName());
		pageLayoutDao.updateViewDesignerById(viewDesigner);
		// 更新DB
		UpdateWrapper<PageLayoutPO> qw = new UpdateWrapper<>();
		// Scoped by id and tenant; name and description are both set from the argument, so a null
		// description is written as null and callers must send the current one to keep it.
		qw.lambda()
				.eq(PageLayoutPO::getId, pageLayout.getId())
				.eq(PageLayoutPO::getTenantKey, user.getTenantKey())
				.set(PageLayoutPO::getUpdateTime, DateUtils.getCurrentTimestamp())
				.set(PageLayoutPO::getLayoutName, pageLayout.getLayoutName())
				.set(PageLayoutPO::getLayoutDescribe, pageLayout.getLayoutDescribe());
		return update(qw);

	}

	/**
	 * 根据页面布局ID删除布局
	 *
	 *  @param layoutId 布局ID
	 *  @param user 当前用户
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
	public boolean deletePageLayoutById(String layoutId, SimpleEmployee user) {
		if (Util.isEmpty(layoutId)) {
			return false;
		}
		PageLayoutPO pageLayoutPO = getById(Util.getLongValue(layoutId),user.getTenantKey());
		Long pageId = pageLayoutPO.getPageId();

		// 远程删除布局
		try {
			// The remote delete runs first, using the stored page id; a null or false data flag,
			// or any exception, returns false before any local change.
			WeaResult<Boolean> result = formPageLayoutRestRPCService.deleteByPageId(Util.getLongValue(pageId));
			Boolean data = result.getData();
			if (data == null || data.equals(false)) {
				return false;
			}
		} catch (Exception e) {
			logger.error("deletePageLayoutById remote err:", e);
			return false;
		}

		// 标记视图设计记录为删除
		ViewDesigner viewDesigner = new ViewDesigner();
		viewDesigner.setId(Util.getLongValue(layoutId));
		viewDesigner.setUpdateTime(DateUtils.getCurrentTimestamp());
		viewDesigner.setTenantKey(user.getTenantKey());
		// deleteType 1 marks the view designer as deleted instead of removing the row.
		viewDesigner.setDeleteType(1);
		pageLayoutDao.updateViewDesignerById(viewDesigner);
		// 删除DB
		UpdateWrapper<PageLayoutPO> qw = new UpdateWrapper<>();
		qw.lambda().eq(PageLayoutPO::getId, layoutId);
		return remove(qw, true, user.getTenantKey());
	}

	/**
	 * 过滤出被删除的布局
	 */
	@Override
	public List<Long> filterDeletePageLayoutIds(Collection<Long> layoutIds, SimpleEmployee user) {
		// Empty input returns early, which also avoids an empty IN clause.
		if (Util.isEmpty(layoutIds)) {
			return Collections.emptyList();
		}
		QueryWrapper<PageLayoutPO> qw = new QueryWrapper<>();
		// No base wrapper is applied here, so rows marked deleted stay visible; only the tenant
		// and deleteType 1 filter them. Example: ids [5, 6, 7] with only 6 deleted gives [6].
		qw.lambda()
				.select(PageLayoutPO::getId)
				.eq(PageLayoutPO::getDeleteType, 1)
				.eq(PageLayoutPO::getTenantKey, user.getTenantKey())
				.in(PageLayoutPO::getId, layoutIds);

		List<PageLayoutPO> list = Util.emptyOr(list(qw), Collections.emptyList());
		return list.stream().map(BaseEntity::getId).collect(Collectors.toList());
	}

	/**
	 * 根据布局ID获取关联的模型
	 */
	@Override
	public Obj getRelateObjByPageLayoutId(String layoutId, SimpleEmployee employee) {
		return pageLayoutDao.getRelateObjByPageLayoutId(layoutId,employee.getTenantKey());
	}


	/**
	 * 构建基本查询条件
	 *
	 * @param queryWrapper 查询对象
	 */
	private void buildBaseSelectWrapper(QueryWrapper<PageLayoutPO> queryWrapper) {
		// Columns outside this list, such as creator or tenant key, stay null in the returned
		// objects.
		queryWrapper.lambda().select(
				PageLayoutPO::getId,
				PageLayoutPO::getLayoutName, PageLayoutPO::getLayoutDescribe,
				PageLayoutPO::getObjId, PageLayoutPO::getTerminalType, PageLayoutPO::getIsDefault,
				PageLayoutPO::getCreateTime, PageLayoutPO::getPageId);
	}

	@Override
	public Long resetPageLayoutById(Long id, SimpleEmployee user) {
		// Each failure returns -1 rather than null, so callers can tell it apart from a new layout
		// id.
		PageLayoutPO oldPageLayout = getById(id, user.getTenantKey());
		if (Util.isEmpty(oldPageLayout)) {
			logger.error("resetPageLayout oldPageLayout is null", true);
			return -1L;
		}
		// 旧布局管理后台id、模型id、终端、布局名称
		Long oldPageId = oldPageLayout.getPageId();
		Long objId = oldPageLayout.getObjId();
		// Wraps the stored terminal as a one-element JSON array string: a stored value T becomes
		// ["T"].
		String terminalTypeStr = "["+"\""+oldPageLayout.getTerminalType()+"\""+"]";
		String viewName = oldPageLayout.getLayoutName();
		String splitTerminalType = oldPageLayout.getTerminalType();
		// valueOf throws IllegalArgumentException when the stored name is not a TerminalType
		// constant; it runs outside the try, so that exception reaches the caller.
		TerminalType terminalType = TerminalType.valueOf(splitTerminalType);
		// 根据模型id查询模型对象
		Obj obj = ObjPO.convert(objService.getById(objId, user.getTenantKey()), Obj.class);
		// 非空处理
		if (Util.isEmpty(oldPageId)) {
			logger.error("resetPageLayout oldPageId is null", true);
			return -1L;
		}
		// 查询旧布局详情
		Long newLayoutId = null;
		// The old layout is fetched by page id and terminal so its layout id can go to the builder
		// together with the old page id.
		WeaResult<PageLayoutEntity> oldPageLayoutEntityWeaResult = formPageLayoutRestRPCService.getLayoutByPageId(oldPageId, terminalType);
		PageLayoutEntity pageLayoutEntity = oldPageLayoutEntityWeaResult.getData();
		// 旧布局的id
		Long layoutId = pageLayoutEntity.getId();
		// 重新生成布局
		try {
			Map<String, TerminalType> pageIdTerminalMap = pageLayoutBuilder.initPageLayout(obj, terminalTypeStr, viewName, user, oldPageId, layoutId);
			if (Util.isEmpty(pageIdTerminalMap)) {
				logger.error("resetPageLayout remote initPageLayout err", true);
				return -1L;
			}
			for (Map.Entry<String, TerminalType> pageIdTerminalMapEntry : pageIdTerminalMap.entrySet()) {
				// Keeps the key of the last entry; with the single terminal passed above the map
				// holds one entry, whose page id becomes the result.
				newLayoutId = Util.getLongValue(pageIdTerminalMapEntry.getKey());
			}
		} catch (Exception e) {
			logger.error("resetPageLayout remote initPageLayout ex:", e);
			return -1L;
		}

		return newLayoutId;
	}

	/**
	 * Fetches the old layout for this page and terminal remotely, then disables the action flows
	 * found in it.
	 */
	private void disableOldPageLayoutEsb(Long oldPageId, TerminalType terminalType, SimpleEmployee user) {
		// 旧布局的详情
		WeaResult<PageLayoutEntity> pageLayoutEntityWeaResult = formPageLayoutRestRPCService.getLayoutByPageId(oldPageId, terminalType);
		disableOldPageLayoutEsb(pageLayoutEntityWeaResult,user);
	}

	private void disableOldPageLayoutEsb(WeaResult<PageLayoutEntity> pageLayoutEntityWeaResult, SimpleEmployee user) {
		// A null result or missing layout data means there is nothing to disable.
		if (Util.isEmpty(pageLayoutEntityWeaResult) || Util.isEmpty(pageLayoutEntityWeaResult.getData())) {
			return;
		}
		PageLayoutEntity pageLayoutEntity = pageLayoutEntityWeaResult.getData();
		// 遍历组件
		List<LayoutComponentEntity> layoutComponentEntities = pageLayoutEntity.getComps();
		if (Util.isEmpty(layoutComponentEntities)) {return;}
		for (LayoutComponentEntity layoutComponentEntity : layoutComponentEntities) {
			// 获取组件类型
			String type = layoutComponentEntity.getType();
			if (Util.isEmpty(type)) {return;}
			// A Form component keeps one action flow, at config.actionFlow.dataSourceId.
			if ("Form".equals(type)) {
				// type为表单
				// 获取组件属性
				String config = layoutComponentEntity.getConfig();
				if (Util.isEmpty(config)) {return;}
				// json 解析
				JSONObject configObj = JSONObject.parseObject(config);
				if (Util.isEmpty(configObj)) {return;}
				// 获取动作流
				JSONObject actionFlowObj = (JSONObject) configObj.get("actionFlow");
				if (Util.isEmpty(actionFlowObj)) {return;}
				// 获取旧的esb动作流id
				String oldEsbId = StringUtils.toString(actionFlowObj.get("dataSourceId"));
				// false switches that ESB flow off.
				updateActionFlowStatus(oldEsbId, false, user);
			} else if ("FormButton".equals(type)) {
				// type为按钮
				// 获取config
				String config = layoutComponentEntity.getConfig();
				if (Util.isEmpty(config)) {return;}
				// json 转换
				JSONObject configObj = JSONObject.parseObject(config);
				if (Util.isEmpty(configObj)) {return;}
				// 获取按钮列表
				JSONArray buttons = (JSONArray) configObj.get("buttons");
				if (Util.isEmpty(buttons)) {return;}
				// 遍历按钮列表
				for (Object buttonObj : buttons) {
					// 获取按钮
					JSONObject button = (JSONObject) buttonObj;
					// Empty entries inside the button and flow lists use break, which leaves only
					// the current loop, whereas the empty checks above use return and end the
					// whole walk.
					if (Util.isEmpty(button)) {break;}
					// 获取动作流列表
					JSONArray actionFlows = (JSONArray) button.get("actionFlows");
					if (Util.isEmpty(actionFlows)) {break;}
					// 遍历动作流列表
					for (Object actionFlowObj : actionFlows) {
						// 获取动作流
						JSONObject actionFlow = (JSONObject) actionFlowObj;
						if (Util.isEmpty(actionFlow)) {break;}
						// 获取button触发的动作
						JSONObject action = (JSONObject) actionFlow.get("action");
						if (Util.isEmpty(action)) {break;}
						String oldEsbId = StringUtils.toString(action.get("dataSourceId"));
						updateActionFlowStatus(oldEsbId, false, user);
					}
				}
			}
		}
	}

	private void updateActionFlowStatus(String oldEsbId, boolean status, SimpleEmployee user) {
		// An empty id or missing user skips the remote call.
		if (Util.isEmpty(oldEsbId) || Util.isEmpty(user)) {return;}
		Long uid = user.getId();
		String tenantKey = user.getTenantKey();
		// 更新esb动作流状态
		EsbUpdateStatusDTO updateStetaDTO = new EsbUpdateStatusDTO();
		// The id string is parsed to a long; status false disables the flow and true would enable
		// it.
		updateStetaDTO.setId(Util.getLongValue(oldEsbId));
		updateStetaDTO.setTenantKey(tenantKey);
		updateStetaDTO.setOperator(uid);
		updateStetaDTO.setStatus(status);
		esbActionFlowRestRPCService.updateActionFlowStatus(updateStetaDTO);
	}
}
