/*
 * Builds the form descriptor a caller needs to open a record, given an object id. It loads a
 * cached summary of the object's form and checks any requested layout id against that object. It
 * then picks a layout: the one requested, one chosen dynamically, or, for vform objects, the
 * earliest page layout. It attaches record metadata found by formDataId or dataId, and resolves
 * the page and form display names through multilanguage substitution and system variable parsing.
 * getOrCreate drives the flow, getForm supplies the form through the EBUILDER_FORM cache region,
 * and buildVformDefaultPageLayout fills in a layout only when none was found.
 */
package com.zalmevel.ebuilder.form.data.cmd.physicaltable;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.layout.FormLayoutMultipleService;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.formlayout.FormLayoutTypeDao;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjUnionForm;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutDetail;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.MultipleLayoutService;
import com.zalmevel.ebuilder.form.base.service.obj.pagelayout.PageLayoutService;
import com.zalmevel.ebuilder.form.base.service.viewdescribe.ViewDescribeService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.PageLayout;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.enums.LayoutTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.ObjForm;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.sdk.cache.EbuilderObjComInfo;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Keeps no per-call state in fields. The only state shared across calls is the EBUILDER_FORM cache
 * region written by getForm.
 */
@Component
public class PhysicalTableGetOrCreateFormCmd {
	private static final Logger logger = LoggerFactory.getLogger(PhysicalTableGetOrCreateFormCmd.class);

	@Autowired
	private FormAPIService formAPIService;
	@Autowired
	private ObjDao objDao;
	@Autowired
	private MultipleLayoutService multipleLayoutService;
	@Autowired
	private PageLayoutService pageLayoutService;
	@Autowired
	private PhysicalTableDataDao physicalTableDataDao;
	@Autowired
	private FormLayoutTypeDao formLayoutTypeDao;

	@Autowired
	private MutilangSetUtil mutilangSetUtil;


	@Autowired
	private MutilangSetHelper mutilangSetHelper;

	@Autowired
	private VformUtil vformUtil;
	@Autowired
	private ViewDescribeService viewDescribeService;
	@Autowired
	ComInfoCache comInfoCache;
	/**
	 * The qualifier makes Spring inject the bean named formLayoutMultipleService when more than
	 * one FormLayoutMultipleService implementation exists.
	 */
	@Autowired
	@Qualifier("formLayoutMultipleService")
	private FormLayoutMultipleService formLayoutMultipleService;
	@Autowired
	private BaseCache baseCache;

	@Autowired
	private EbRuntimeHelper ebRuntimeHelper;

	// 获取表单及其布局信息
	@Deprecated
	public ObjForm getOrCreate(SimpleEmployee employee, Long objId, String formDataId, String dataId, String type, Long layoutid, boolean isMonitor) {
		// Same lookup as the overload below, with the terminal fixed to PC.
		return getOrCreate(employee, objId, formDataId, dataId, type, layoutid, isMonitor, TerminalType.PC);
	}
	// 获取表单及其布局信息
	public ObjForm getOrCreate(SimpleEmployee employee, Long objId, String formDataId, String dataId, String type, Long layoutid, boolean isMonitor, TerminalType terminalType) {
		// employee must be non-null, because its tenant key and ids are read before anything else
		// happens.
		String tenantKey = employee.getTenantKey();
		if (objId == null) {
			throw new AppException("objId不能为空");
		}
		// 获取表单
		ObjUnionForm objForm = getForm(employee, objId);
		// null comes from getForm when the object has no cached com info or its form id resolves
		// to no form.
		if (objForm == null) {
			throw new AppException("表单不存在！");
		}
		//校验页面布局ID和表单布局ID是否合法
		boolean pageLayout = false;
		// Only a supplied layoutid is validated. pageLayout keeps its classification as a page
		// layout even if the id is discarded below, but it only matters for layoutType when the id
		// is kept, because the dynamic branches replace layoutDetail entirely.
		if (layoutid != null && !"".equals(Util.null2String(layoutid))) {
			pageLayout = pageLayoutService.checkPageLayout(StringUtils.toString(layoutid), employee);
			if (pageLayout) { //获取的layoutid是页面布局
				Obj objByPageLayoutId = pageLayoutService.getRelateObjByPageLayoutId(StringUtils.toString(layoutid), employee);
				// A page layout that resolves to no related object, or to another object, is dropped.
				// Setting layoutid to null makes the branches below pick a layout dynamically instead.
				if (Util.isEmpty(objByPageLayoutId) || !StringUtils.toString(objId).equals(StringUtils.toString(objByPageLayoutId.getId()))) {//页面布局ID合法  但id和objId不匹配  则重新获取最优布局
					logger.info("表单：" + objId + ",获取的layoutid=" + layoutid + "参数不合法!");
					layoutid = null;
				}
			} else { //获取的layoutid是表单布局
				// A form layout is valid only if it belongs to the same form as objForm. This
				// compares form ids, not object ids.
				FormLayoutMultiple formLayoutMultiple = formLayoutMultipleService.getById(layoutid);
				if (formLayoutMultiple == null || !formLayoutMultiple.getForm().getId().equals(objForm.getId())) {//表单布局ID合法  但id和objId不匹配  则重新获取最优布局
					logger.info("表单：" + objId + ",获取的layoutid=" + layoutid + "参数不合法!");
					layoutid = null;
				}
			}
		}
		// The terminal's default form layout overrides the layout id taken from getForm with its
		// version id. Its plain id is reused further down as a fallback for naming the page.
		FormLayoutMultiple formLayoutMultiple = formLayoutMultipleService.getDefaultByFormId(objForm.getId(), terminalType, false,employee);
		if (formLayoutMultiple != null) {
			objForm.setLayoutId(Util.null2String(formLayoutMultiple.getVersionId()));
		}
		// A missing object row becomes an empty Obj, so the getters below return null instead of
		// the method failing on obj itself.
		Obj obj = Optional.ofNullable(objDao.selectByPrimaryKey(objId, tenantKey)).orElse(new Obj());
		ebRuntimeHelper.checkCorrectRouteByObj(obj);

		if(mutilangSetHelper.hasBeenInternationalized(obj.getObjNameLabelId())){
			objForm.setName(mutilangSetHelper.replaceMultilangsetData(objForm.getName(),"",employee.getEmployeeId(),employee.getTenantKey(),obj.getObjNameLabelId()));
		}
		//是否隐藏表单头尾部
		if(Util.isEmpty(obj.getIsHiddenHeader())) {
			// A null or empty flag on the object is normalised to 0. The same applies to
			// hiddenFormTitle below.
			objForm.setIsHiddenHeader(0);
		}else {
			objForm.setIsHiddenHeader(obj.getIsHiddenHeader());
		}
		if(Util.isEmpty(obj.getHiddenFormTitle())) {
			objForm.setHiddenFormTitle(0);
		}else {
			objForm.setHiddenFormTitle(obj.getHiddenFormTitle());
		}

		Long appId = obj.getAppId();
		objForm.setAppId(appId);
		// vform decides whether an empty layout id later falls back to the object's earliest page
		// layout.
		boolean vform  = vformUtil.checkVformByObjId(objId, tenantKey);
		// Three cases follow. Both ids empty means a new record, and a non-empty formDataId wins
		// even when dataId is also given. Otherwise dataId is used, so formDataId="" with
		// dataId="42" takes the last branch.
		LayoutDetail layoutDetail = new LayoutDetail();
		layoutDetail.setLayoutType(pageLayout ? LayoutTypeEnum.pageLayout : LayoutTypeEnum.formLayout);
		// 根据formDataId, dataId获取数据
		if (StringUtils.toString(formDataId).equals("") && StringUtils.toString(dataId).equals("")) {
			// 新增
			if (layoutid != null && !"".equals(Util.null2String(layoutid))) {
				// 表单页面布局id  不为空
				layoutDetail.setId(layoutid);
			}else {
				// 动态获取 页面布局id 数据
				layoutDetail = multipleLayoutService.getLayoutDetail(objId, null, Util.getLongValue(dataId), type, employee, "",isMonitor, terminalType);
			}
			// The fallback runs only when neither the explicit id nor the dynamic lookup produced
			// a layout id.
			if(Util.isEmpty(layoutDetail.getId()) && vform){
				buildVformDefaultPageLayout(objId, layoutDetail, terminalType, employee);
			}

			// A new record has no stored data, so the map carries only the layout id and type.
			objForm.setData(MapUtil.constructMap("layoutMultiId"/*页面布局id*/, Util.null2String(layoutDetail.getId()),
					"layoutType"/*布局类型*/, layoutDetail.getLayoutType()));
		} else if (!StringUtils.toString(formDataId).equals("")) {
			// formDataId must be numeric, otherwise Long.parseLong throws NumberFormatException.
			PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormDataId(Long.parseLong(formDataId));
			if (layoutid != null && !"".equals(Util.null2String(layoutid))) {
				// 表单页面布局id  不为空
				layoutDetail.setId(layoutid);
			}else {
				// A found record with dataStatus 0, outside monitor mode, forces type "1" for the
				// dynamic lookup. Otherwise the caller's type is passed through unchanged.
				if (Util.isNotEmpty(physicalData) && physicalData.getDataStatus() == 0 && !isMonitor) {
					type = "1";
				}
				// 动态获取page_layout_id值
				Long creator = physicalData == null ? -1l : physicalData.getCreator();
				// When no record is found, the creator is passed as -1 and the flow id as "".
				layoutDetail = multipleLayoutService.getLayoutDetail(objId, creator, Util.getLongValue(dataId), type, employee, physicalData == null ? "" : StringUtils.toString(physicalData.getFlowId()), isMonitor, terminalType);
			}
			if(Util.isEmpty(layoutDetail.getId()) && vform){
				buildVformDefaultPageLayout(objId, layoutDetail, terminalType, employee);
			}
			// Status and both record ids are exposed only when the record exists. Otherwise the
			// map has the same two keys as a new record.
			if(physicalData != null){
				objForm.setData(MapUtil.constructMap(
						"layoutMultiId"/*页面布局id*/,  Util.null2String(layoutDetail.getId()),
						"layoutType"/*布局类型*/, layoutDetail.getLayoutType(),
						"dataStatus"/*数据状态*/,physicalData.getDataStatus(),
						"formDataId"/*formDataId*/, StringUtils.toString(physicalData.getFormDataId()),
						"dataId"/*数据id*/, StringUtils.toString(physicalData.getFormTableId())));
			}else {
				objForm.setData(MapUtil.constructMap(
						"layoutMultiId"/*页面布局id*/,  Util.null2String(layoutDetail.getId()),
						"layoutType"/*布局类型*/, layoutDetail.getLayoutType()));
			}
		} else {
			// dataId不为空
			PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(Long.parseLong(dataId));
			// dataId is first tried as a form table id, then as the record's own id. If the second
			// lookup hits, dataId is rewritten to the form table id so the layout lookup uses it.
			// For example, dataId "7" matching record 7 whose formTableId is 300 becomes "300".
			if(Util.isEmpty(physicalData)){
				physicalData = physicalTableDataDao.getPhysicalDataById(Util.getLongValue(dataId));
				if(Util.isNotEmpty(physicalData)){
					dataId = Util.null2String(physicalData.getFormTableId());
				}
			}

			if (layoutid != null && !"".equals(Util.null2String(layoutid))) {
				// 表单页面布局id  不为空
				layoutDetail.setId(layoutid);
			}else {
				// Same status rule as in the formDataId branch.
				if (Util.isNotEmpty(physicalData) && physicalData.getDataStatus() == 0 && !isMonitor) {
					type = "1";
				}
				// 动态获取page_layout_id值
				Long creator = physicalData == null ? -1l : physicalData.getCreator();
				// Receives the possibly rewritten dataId.
				layoutDetail = multipleLayoutService.getLayoutDetail(objId, creator, Util.getLongValue(dataId), type, employee, physicalData == null ? "" : StringUtils.toString(physicalData.getFlowId()), isMonitor, terminalType);
			}
			if(Util.isEmpty(layoutDetail.getId()) && vform){
				buildVformDefaultPageLayout(objId, layoutDetail, terminalType, employee);
			}
			if(physicalData != null){
				// formDataId is recovered from the record, so the result carries both ids even
				// though the caller gave only dataId.
				formDataId = StringUtils.toString(physicalData.getFormDataId());
				objForm.setData(MapUtil.constructMap(
						"layoutMultiId"/*页面布局id*/,  Util.null2String(layoutDetail.getId()),
						"layoutType"/*布局类型*/, layoutDetail.getLayoutType(),
						"dataStatus"/*数据状态*/,physicalData.getDataStatus(),
						"formDataId"/*formDataId*/, formDataId,
						"dataId"/*数据id*/, StringUtils.toString(physicalData.getFormTableId())));
			}else {
				objForm.setData(MapUtil.constructMap(
						"layoutMultiId"/*页面布局id*/,  Util.null2String(layoutDetail.getId()),
						"layoutType"/*布局类型*/, layoutDetail.getLayoutType()));
			}
		}

		// The page name comes from the chosen layout when pageNameAllIn is null or 0. Otherwise it
		// comes from the object's configured showPageName.
		String showPageName = "";
		//表单/页面名称
		if (obj.getPageNameAllIn() == null || obj.getPageNameAllIn() == 0) {
			//动态取名
			if (layoutDetail.getId() == null) {//若未知页面布局ID  则使用布局ID
				//取出默认布局ID 赋于后面封装用
				if (Util.isNotEmpty(formLayoutMultiple) && StringUtils.isNotBlank(Util.null2String(formLayoutMultiple.getId()))) {
					// Falls back to the default form layout's id (not its version id) so a layout
					// name can still be looked up.
					layoutDetail.setId(formLayoutMultiple.getId());
				}
			}
			// Resolves the chosen layout id and type to a detail that carries the layout's name.
			LayoutDetail showLayoutDetail = multipleLayoutService.getLayoutDetailByDetail(layoutDetail, employee);
			if(logger.isInfoEnabled()){
				logger.error("[showPageName1][param][{}][getLayoutDetailByDetail][{}]",JSONObject.toJSONString(layoutDetail),showLayoutDetail!=null?JSONObject.toJSONString(showLayoutDetail):"空");
			}
			// A missing layout detail or a null name yields "".
			showPageName = showLayoutDetail == null ? "" : Util.null2String(showLayoutDetail.getName());

		} else {
			// A blank configured page name leaves showPageName as "".
			if(StringUtils.isNotBlank(obj.getShowPageName())){
				//查询是否国际化
				if(mutilangSetHelper.hasBeenInternationalized(obj.getShowPageNameLabelId())){
					showPageName=mutilangSetHelper.replaceMultilangsetData(obj.getShowPageName(),"",employee.getEmployeeId(),employee.getTenantKey(),obj.getShowPageNameLabelId());
				}else {
					showPageName=obj.getShowPageName();
				}
			}
		}

		String showName = "";
		//表单名称显示
		if(mutilangSetHelper.hasBeenInternationalized(obj.getShowNameLabelId())){
			showName=mutilangSetHelper.replaceMultilangsetData(obj.getShowName(),"",employee.getEmployeeId(),employee.getTenantKey(),obj.getShowNameLabelId());
		}else {
			showName=obj.getShowName();
		}

		// Both names go through SystemVariableParser. This setName replaces the translated form
		// name set near the top of this method.
		objForm.setFormPageName(SystemVariableParser.parse(showPageName));
		objForm.setName(SystemVariableParser.parse(showName));

		return objForm;
	}

	/**
	 * Chooses the object's earliest-created page layout for the terminal and marks the type as a
	 * page layout. layoutDetail is left unchanged when no page layouts exist.
	 */
	private void buildVformDefaultPageLayout(Long objId, LayoutDetail layoutDetail, TerminalType terminalType, SimpleEmployee employee) {
		// Does nothing if an id is already set, so an explicit or dynamic layout is never
		// overwritten.
		if(Util.isEmpty(layoutDetail.getId())) {
			//立即获取最新界面布局
			List<PageLayout> pageLayouts = pageLayoutService.getPageLayoutsByObjId(StringUtils.toString(objId), null,terminalType,employee);
			//按照最早的 优先展示
			if(Util.isNotEmpty(pageLayouts)) {
				// Sorts the returned list in place by ascending createTime, so index 0 is the
				// oldest. A null createTime would make Comparator.comparing throw.
				pageLayouts.sort(Comparator.comparing(BaseEntity::getCreateTime));
				PageLayout defaultPageLayout = pageLayouts.get(0);
				layoutDetail.setId(defaultPageLayout.getId());
				layoutDetail.setLayoutType(LayoutTypeEnum.pageLayout);
			}
		}
	}
	
	// 获取表单
	public ObjUnionForm getForm(SimpleEmployee employee, Long objId) {
		//表单
		String key = "PhysicalTableGetOrCreateFormCmd_getForm_" + objId;
		// The key holds only objId, so one cached entry is served to every employee asking for the
		// same object until it expires.
		if(baseCache.containsKey("EBUILDER_FORM", key)) {
			return (ObjUnionForm)baseCache.get("EBUILDER_FORM", key);
		}
		EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
		// Returns null without caching, so an unknown object or missing form is looked up again on
		// the next call.
		if(obj == null) return null;
		
		Long formId = obj.getFormId();
		
		Form form = formAPIService.getFormById(formId, employee);
		if (form == null) {
			return null;
		}
		ObjUnionForm objForm = new ObjUnionForm();
		objForm.setId(form.getId());
		objForm.setTenantKey(form.getTenantKey());
		objForm.setLayoutId(form.getLayoutId());
		objForm.setTargetId(form.getTargetId());
		objForm.setPhysicalTable(form.isPhysicalTable());
		
		// Only a successful lookup is cached, with a time-to-live argument of 24*3600 = 86400.
		baseCache.set("EBUILDER_FORM", key, objForm, 24*3600);
		
		return objForm;
	}
}
