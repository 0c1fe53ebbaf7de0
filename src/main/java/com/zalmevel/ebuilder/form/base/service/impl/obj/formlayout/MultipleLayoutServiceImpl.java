/*
 * Manages a module's form layouts and page layouts: creating, listing, renaming, copying and
 * deleting them, and choosing the layout a user gets for a record. Create, rename and copy write
 * the layout itself, a layout-type row holding an Excel-view flag, and multilingual labels through
 * handleMutilingset. Ids that pageLayoutService.checkPageLayout reports as page layouts go to the
 * page layout service instead. getLayoutDetail gathers the permissions that apply to the user and
 * record, then the getAuthorized*LayoutId pickers take the first non-deleted layout id in
 * permission order. They fall back to the configured default layout, then the form's own default,
 * and for mobile to the PC choice.
 */
package com.zalmevel.ebuilder.form.base.service.impl.obj.formlayout;

import com.google.common.collect.Lists;
import com.zalmevel.common.form.formapi.FormLayoutMultipleAPIService;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.layout.FormLayoutMultipleService;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.form.searchentity.FormLayoutMultipleSearchEntity;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;
import com.zalmevel.ebuilder.form.base.cmd.monitorlist.CheckMonitorRightCmd;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.formlayout.FormLayoutTypeDao;
import com.zalmevel.ebuilder.form.base.dao.obj.formlayout.MultipleLayoutDao;
import com.zalmevel.ebuilder.form.base.dao.obj.pagelayout.po.PageLayoutPO;
import com.zalmevel.ebuilder.form.base.entity.permission.SimpleBaseRight;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutDetail;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutDetailMul;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionServiceImpl;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.DefaultLayoutService;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.MultipleLayoutService;
import com.zalmevel.ebuilder.form.base.service.obj.pagelayout.PageLayoutService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionForDatasourceRelatedService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.DescribeThreadLocalUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.MultipleLayoutUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.layout.DefaultLayout;
import com.zalmevel.ebuilder.form.client.entity.layout.menu.DefaultLayoutType;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.formlayout.LayoutTypeSet;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.PageLayout;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.enums.LayoutTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.LanguageUtil;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.core.orm.mybatis.Page;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring singleton whose fields are only injected collaborators, so per-call data travels in
 * arguments, plus the DescribeThreadLocalUtil parameter map that createAndInit reads.
 */
@Service
@AopClass
public class MultipleLayoutServiceImpl implements MultipleLayoutService {

	/**
	 * Used only by getLayoutDetail, to log the specific permission list it found for a record.
	 */
	private static final Logger logger = LoggerFactory.getLogger(MultipleLayoutService.class);

	@Autowired
	private ObjDao objDao;

	@Autowired
	private VformUtil vformUtil;


	@Autowired
	private PermissionMergeService permissionMergeService;

	@Autowired
	private FormLayoutMultipleAPIService formLayoutMultipleAPIService;
	@Autowired
	private PermissionUtils permissionUtils;

	@Autowired
	@Qualifier("permissSpecificService")
	private PermissSpecificService permissSpecificService;

	@Autowired
	private RightSqlUtil rightSqlUtil;
	@Autowired
	private PermissionServiceImpl permissionService;
	@Autowired
	private FieldService fieldService;
	@Autowired
	private MultipleLayoutDao multipleLayoutDao;

	@Autowired
	private HrmCommonExtraOrganizationService hrmCommonExtraOrganizationService;

	@Autowired
	private FormService formService;

	@Autowired
	private FormLayoutTypeDao formLayoutTypeDao;

	@Autowired
	private BaseRightUtil baseRightUtil;

	@Autowired
	private MutilangSetUtil mutilangSetUtil;

	@Autowired
	private PageLayoutService pageLayoutService;

	@Autowired
	private PermissionForDatasourceRelatedService permissionForDatasourceRelatedService;

	@Autowired
	private DefaultLayoutService defaultLayoutService;

    @Autowired
    private DataSqlUtil dataSqlUtil;

    @Autowired
    private DataDao dataDao;

	@Autowired
	private FormLayoutMultipleService formLayoutMultipleService;

	@Autowired
	private CheckMonitorRightCmd checkMonitorRightCmd;

	@Autowired
	private EbuilderFlowForFormRPCService ebuilderFlowForFormRPCService;
    /**
     * 创建多布局，并初始化布局
     *
     * @param objId
     * @param name
     * @param user
     */
    @Override
    public void createAndInit(Long objId, String name, SimpleEmployee user) {
        // Passes a null terminal type, so MultipleLayoutUtil decides the terminal type from a map
        // whose only entry is null.
        createAndInit(objId, name, user, null);
    }

    @Override
    public void createAndInit(Long objId, String name, SimpleEmployee user, String terminalType) {
        // The terminalType argument is passed on; MultipleLayoutUtil derives the terminal type from it.
        this.createAndInit(objId, name, user, terminalType, LayoutType.FLOW.name(), false);
    }

    @Override
    public void createAndInit(Long objId, String name, SimpleEmployee user, String terminalType, String formLayoutType) {
        // terminalType is passed on here too, and isSys is always false.
        this.createAndInit(objId, name, user, terminalType, formLayoutType, false);
    }

    /**
	 *
	 * @param objId 模块id
	 * @param name
	 * @param user
	 */
	@Override
	public void createAndInit(Long objId, String name, SimpleEmployee user, String terminalType, String formLayoutType, Boolean isSys) {
		objDao.getFormIdById(objId, user.getTenantKey());
		// The form found by module source and objId decides the Excel default below, and it is
		// dereferenced at getIsAdvance, so the module must have a form.
		Form form = formService.queryFormByModuleAndTargetId(ModuleSource.ebuilder, objId, user.getTenantKey());
		FormLayoutMultiple formLayoutMultiple = new FormLayoutMultiple();
		// When the name turns into a non-empty multilingual map, the plain name stored on the
		// layout is its nameAlias entry, and the whole map is saved as labels once the new layout
		// has an id.
		Map<String, Object>  nameMap = mutilangSetUtil.getMultilangNameMap(name, user);
		if(Util.isNotEmpty(nameMap)) {
			name = Util.null2String(nameMap.get("nameAlias"));
		}
		formLayoutMultiple.setName(name);
		formLayoutMultiple.setIsSys(isSys);
		// The description does not come from the arguments but from the thread-local parameter map
		// the caller filled; a Map value is treated as multilingual and its nameAlias is stored,
		// while any other value is stored via toString and leaves describeMap empty, so no
		// describe labels are saved.
		Map<String, Object> formLayoutMap = DescribeThreadLocalUtil.getParamData();
		Map<String, Object> describeMap = new HashMap<>();
		if(formLayoutMap != null && formLayoutMap.get("describe") != null){
			String describe = "";
			if(formLayoutMap.get("describe") instanceof Map){
				describeMap = (Map)formLayoutMap.get("describe");
				describe = Util.null2String(describeMap.get("nameAlias"));
			}else{
				describe = formLayoutMap.get("describe").toString();
			}
			formLayoutMultiple.setDescribe(describe);
		}
		// Because the explicit formLayoutType below is applied afterwards, it overrides this; the
		// shorter overloads pass LayoutType.FLOW, so an advanced form keeps EXCEL only when
		// formLayoutType is empty.
		if (form.getIsAdvance()) {
			//高级表单初始化为Excel布局
			formLayoutMultiple.setLayoutType(LayoutType.EXCEL);
		}
		if(Util.isNotEmpty(formLayoutType)) {
			// valueOf throws IllegalArgumentException for any string that is not a LayoutType
			// constant name.
			formLayoutMultiple.setLayoutType(LayoutType.valueOf(formLayoutType));
		}
		// The util reads its input from a parameter map, so the single argument is wrapped in a
		// one-entry map under the key it looks up.
		TerminalType terminalType1 = MultipleLayoutUtil.getTerminalTypeByParams(Collections.singletonMap("terminalType", terminalType));
		formLayoutMultiple.setTerminalType(terminalType1);

		// 创建多布局并初始化表单布局
		FormLayoutMultiple formLayoutMultipleAndInitFormLayout = formLayoutMultipleAPIService.createFormLayoutMultipleAndInitFormLayout(formLayoutMultiple, form, user);


		//新建Excel布局配置关联表
		LayoutTypeSet layoutTypeSet = new LayoutTypeSet();
		// Each created layout gets a layout-type row with isExcelView "false";
		// getFormLayoutsByObjId reads this row and rename updates or inserts it.
		BaseEntityUtil.initBaseAttr(layoutTypeSet, user);
		layoutTypeSet.setLayoutId(formLayoutMultipleAndInitFormLayout.getId());
		layoutTypeSet.setIsExcelView("false");
		formLayoutTypeDao.insert(layoutTypeSet);

		// The table-field strings name the column the labels belong to; the same strings are used
		// by rename and copy, so they must stay in step.
		if(Util.isNotEmpty(nameMap)){
			String tableField = "form_layout_version.name";
			handleMutilingset(formLayoutMultipleAndInitFormLayout.getId(), nameMap, tableField, user,false);
		}
		if(Util.isNotEmpty(describeMap)){
			handleMutilingset(formLayoutMultipleAndInitFormLayout.getId(), describeMap, "form_layout_version.describe", user,false);
		}
	}

	/**
	 * 根据模块id获取模块对应的布局列表信息
	 *
	 * @param objId
	 * @param user
	 * @return
	 */
	@Override
    public List<LayoutDetail> getFormLayoutsByObjId(Long objId, SimpleEmployee user) {
		// Defaults to the third-party search config, which can filter the list down to system
		// layouts below.
		return getFormLayoutsByObjId(objId, user, TPSearchDto.thirdPartyConfig);
	}

    @Override
    public List<LayoutDetail> getFormLayoutsByObjId(Long objId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // The module must exist, as its formId and showName are read without a null check.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        Long formId = Util.getLongValue(obj.getFormId());
        FormLayoutMultipleSearchEntity formLayoutMultipleSearchEntity = new FormLayoutMultipleSearchEntity();
        formLayoutMultipleSearchEntity.setFormId(formId);
        formLayoutMultipleSearchEntity.setIsDelete(0);
        formLayoutMultipleSearchEntity.setEnablePage(false);
        // Paging is turned off and the page is sized at 10000, so every non-deleted layout of the
        // form (isDelete 0) comes back in one call.
        Page<FormLayoutMultiple> formLayoutMultiplePageByEntity = formLayoutMultipleAPIService.getFormLayoutMultiplePageByEntity(formLayoutMultipleSearchEntity, new Page(1, 10000), user);
        List<FormLayoutMultiple> layoutList = formLayoutMultiplePageByEntity.getResult();
        List<LayoutDetail> layoutDetailList = new ArrayList<>();
        //查询是否为高级表单
        Form form = formService.queryFormByModuleAndTargetId(ModuleSource.ebuilder, objId, user.getTenantKey());

        // Ids are collected before the third-party filter, so the Excel lookup below queries every
        // layout, but matching runs over the filtered details only.
        List<Long> layoutDetailIds = layoutList.stream().map(item -> Util.getLongValue(Util.null2String(item.getId()))).collect(Collectors.toList());
        // With a third-party flag of 0, only layouts whose isSys is true are listed.
        if (Util.isNotEmpty(tpSearchDto) && Util.equals(0, tpSearchDto.getThirdPartyFlag())) {
            layoutList = layoutList.stream().filter(FormLayoutMultiple::getIsSys).collect(Collectors.toList());
        }
        for (FormLayoutMultiple formLayoutMultiple : layoutList) {
            LayoutDetail layoutDetail = new LayoutDetail();
            // copyProperties fills every matching property first; the fields set afterwards
            // replace what was copied.
            BeanUtils.copyProperties(formLayoutMultiple, layoutDetail);
            // This form-level value is always replaced by the layout-type check right after, so an
            // EXCEL layout ends up with true and a FLOW layout with false, whatever the form says.
            layoutDetail.setIsAdvance(form.getIsAdvance());

            //非流式布局按高级布局处理
            if (!Util.equals(formLayoutMultiple.getLayoutType(), LayoutType.FLOW)) {
                layoutDetail.setIsAdvance(true);
            } else {
                layoutDetail.setIsAdvance(false);
            }
            // Re-wraps the layout's creation time as a Timestamp; a layout with no createTime
            // would throw here.
            layoutDetail.setCreateTime(new Timestamp(formLayoutMultiple.getCreateTime().getTime()));
            layoutDetail.setIsExcelView(false);
            layoutDetail.setLayoutType(LayoutTypeEnum.formLayout);
            // The layout's refId is exposed as workflowId in string form.
            layoutDetail.setWorkflowId(Util.null2String(formLayoutMultiple.getRefId()));
            layoutDetailList.add(layoutDetail);
        }

        // With no layouts, a single default placeholder named after the module is returned. It has
        // no id, so the Excel-flag loop below never matches it.
        if (layoutDetailList.size() == 0) {
            LayoutDetail layoutDetail = new LayoutDetail();
            layoutDetail.setDefault(true);
            layoutDetail.setName(obj.getShowName());
            layoutDetail.setIsAdvance(false);
            layoutDetail.setIsExcelView(false);
            layoutDetail.setLayoutType(LayoutTypeEnum.formLayout);
            layoutDetailList.add(layoutDetail);
        }
        //如果不是true 就令它是false
        //通过布局表找布局是否为Excel布局
        if (Util.isNotEmpty(layoutDetailIds)) {
            // Nested match of each detail against the layout-type rows; a detail with no row keeps
            // the false set above, and if several rows share one layout id the last one decides.
            List<LayoutTypeSet> layoutTypeSets = formLayoutTypeDao.getLayoutTypeSet(layoutDetailIds, user.getTenantKey());
            for (LayoutDetail layoutDetail : layoutDetailList) {
                for (LayoutTypeSet layoutTypeSet : layoutTypeSets) {
                    if (Objects.equals(layoutDetail.getId(), layoutTypeSet.getLayoutId())) {
                        // Only the exact string "true" turns the Excel view on; any other stored
                        // value, including null, means false.
                        if ("true".equals(layoutTypeSet.getIsExcelView())) {
                            layoutDetail.setIsExcelView(true);
                        } else {
                            layoutDetail.setIsExcelView(false);
                        }
                    }
                }
            }
        }
        return layoutDetailList;
    }

	/**
	 * 根据模块id获取模块对应的所有布局信息
	 * -       含表单布局和页面布局
	 *
	 * @param objId
	 * @param user
	 * @return
	 */
	@Override
    public List<LayoutDetail> getLayoutsByObjId(Long objId, SimpleEmployee user) {
		return getLayoutsByObjId(objId, user, TPSearchDto.thirdPartyConfig);
	}

    @Override
    public List<LayoutDetail> getLayoutsByObjId(Long objId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // Vform modules list no form layouts at all; the list starts empty and holds only the page
        // layouts added below.
        boolean isVform = vformUtil.checkVformByObjId(objId, user.getTenantKey());
        List<LayoutDetail> layouts = isVform ? Lists.newArrayListWithExpectedSize(1) : this.getFormLayoutsByObjId(objId, user, tpSearchDto);

        //获取页面布局
        List<PageLayout> pageLayouts = pageLayoutService.getPageLayoutsByObjId(StringUtils.toString(objId), null, null, user);
        for (PageLayout pageLayout : pageLayouts) {
            LayoutDetail layoutDetail = new LayoutDetail();
            layoutDetail.setId(pageLayout.getId());
            layoutDetail.setName(pageLayout.getLayoutName());
            layoutDetail.setDescribe(pageLayout.getLayoutDescribe());
            // valueOf throws if the stored terminal type is not a TerminalType constant name.
            layoutDetail.setTerminalType(TerminalType.valueOf(pageLayout.getTerminalType()));
            layoutDetail.setDefault(pageLayout.getIsDefault());
            layoutDetail.setLayoutType(LayoutTypeEnum.pageLayout);
            layoutDetail.setCreateTime(pageLayout.getCreateTime());
            // A page layout without its own pageId uses its layout id as the page id.
            layoutDetail.setPageId(pageLayout.getPageId() == null ? pageLayout.getId() : pageLayout.getPageId());
            layouts.add(layoutDetail);
        }

        // Result order is all default layouts first, in the order they were added, then every
        // other layout by createTime newest first; the createTime-less placeholder is default, so
        // it is removed before the sort touches it.
        List<LayoutDetail> resultLayouts = layouts.stream().filter(LayoutDetail::isDefault).collect(Collectors.toList());
        layouts.removeAll(resultLayouts);
        layouts.sort(Comparator.comparing(LayoutDetail::getCreateTime).reversed());

        resultLayouts.addAll(layouts);

        return resultLayouts;
    }


	@Override
	public void rename(LayoutDetailMul layoutDetailMul, SimpleEmployee user) {
		// Unlike the list methods, rename defaults to the system config, and that config's flag
		// decides isSys in the form branch.
		rename(layoutDetailMul, user, TPSearchDto.systemConfig);
	}

	@Override
    public void rename(LayoutDetailMul layoutDetailMul, SimpleEmployee user, TPSearchDto tpSearchDto) {
		// The id alone decides the branch; handleLayoutNameAndDescribe fills layoutDetail with
		// plain strings and, since isCopy is false, also saves any multilingual labels before the
		// update.
		boolean isPageLayout = pageLayoutService.checkPageLayout(StringUtils.toString(layoutDetailMul.getId()), user);
		LayoutDetail layoutDetail = new LayoutDetail();
		handleLayoutNameAndDescribe(layoutDetailMul,layoutDetail, user, false,isPageLayout ? LayoutTypeEnum.pageLayout : LayoutTypeEnum.formLayout);
		if (isPageLayout){
			PageLayout pageLayout =new PageLayout();
			pageLayout.setLayoutName(layoutDetail.getName());
			pageLayout.setLayoutDescribe(layoutDetail.getDescribe());
			pageLayout.setTenantKey(user.getTenantKey());
			pageLayout.setId(layoutDetail.getId());
			// The page branch returns after this call and never touches the layout-type table.
			pageLayoutService.renamePageLayout(pageLayout, user);
			return;
		}else {

			// Only id, name, describe, operator and isSys carry values; terminal type and layout
			// type are set to null.
			FormLayoutMultiple formLayoutMultiple = new FormLayoutMultiple();
			formLayoutMultiple.setId(layoutDetail.getId());
			formLayoutMultiple.setName(layoutDetail.getName());
			formLayoutMultiple.setDescribe(layoutDetail.getDescribe());
			formLayoutMultiple.setTerminalType(null);
			formLayoutMultiple.setLayoutType(null);
			formLayoutMultiple.setOperator(user);
			// isSys follows the flag: 0 gives true, any other value gives false.
			formLayoutMultiple.setIsSys(Util.equals(tpSearchDto.getThirdPartyFlag(), 0));

			formLayoutMultipleAPIService.update(formLayoutMultiple);

			// The name and description are written a second time, through the DAO's layout-version
			// update, keyed by layout id and tenant.
			multipleLayoutDao.updateLayoutVersion(formLayoutMultiple.getName(), formLayoutMultiple.getDescribe(),
					formLayoutMultiple.getId(), user.getTenantKey());

			//更新多布局的时候，顺带新增一个布局类型：是不是excel布局

			//判断Excel布局表里是否有数据
			boolean isExcelView = layoutDetail.getIsExcelView();
			// Acts as an upsert: an existing row gets its flag rewritten, otherwise a new row is
			// inserted, so a layout without a type row gains one on rename.
			int layoutTypeCount = formLayoutTypeDao.getLayoutTypeCount(layoutDetail.getId(), user.getTenantKey());
			if (layoutTypeCount > 0) {
				if (isExcelView) {
					formLayoutTypeDao.updateLayoutTypeByLayoutId("true", layoutDetail.getId(), user.getTenantKey());
				} else {
					formLayoutTypeDao.updateLayoutTypeByLayoutId("false", layoutDetail.getId(), user.getTenantKey());
				}
			} else {
				//没有数据 新建一条数据 向Excel布局表添加数据
				LayoutTypeSet layoutTypeSet = new LayoutTypeSet();
				BaseEntityUtil.initBaseAttr(layoutTypeSet, user);
				layoutTypeSet.setLayoutId(layoutDetail.getId());
				if (isExcelView) {
					layoutTypeSet.setIsExcelView("true");
				} else {
					layoutTypeSet.setIsExcelView("false");
				}
				formLayoutTypeDao.insert(layoutTypeSet);
			}
		}

            }



	/**
	 * 根据布局id，删除布局
	 *
	 * @param id
	 * @param user
	 */
	@Override
	public boolean delete( Long id, SimpleEmployee user) {
		// Page layouts are deleted by the page service and its result is returned; form layouts
		// are only marked deleted (isDelete 1), their type row is removed, and that branch returns
		// true.
		boolean pageLayout = pageLayoutService.checkPageLayout(StringUtils.toString(id), user);
		if(pageLayout){
			boolean b = pageLayoutService.deletePageLayoutById(StringUtils.toString(id), user);
			return b;
		}

		formLayoutMultipleAPIService.updateIsDelete(id, 1, user);
		formLayoutTypeDao.delete(id, user.getTenantKey());
		return true;
	}


	/**
	 * 根据布局id，复制布局
	 * @param id 布局的id
	 * @param layoutDetailMul
	 * @param user
	 */
	@Override
	public void copy(Long id, LayoutDetailMul layoutDetailMul, SimpleEmployee user) {
		//判断是否为页面布局
		boolean isPageLayout = pageLayoutService.checkPageLayout(StringUtils.toString(layoutDetailMul.getId()), user);

		LayoutDetail layoutDetail = new LayoutDetail();
		// isCopy is true, so labels are not written against the source id here; the copy's labels
		// are saved further down once its id is known.
		handleLayoutNameAndDescribe(layoutDetailMul,layoutDetail, user, true,isPageLayout ? LayoutTypeEnum.pageLayout : LayoutTypeEnum.formLayout);
		if (isPageLayout){
			PageLayout pageLayout =new PageLayout();
			pageLayout.setLayoutName(layoutDetail.getName());
			pageLayout.setLayoutDescribe(layoutDetail.getDescribe());
			pageLayout.setTenantKey(user.getTenantKey());
			pageLayout.setId(layoutDetail.getId());
			// The multilingual labels below are keyed by pageLayout.getId() after this call
			// returns.
			pageLayoutService.copyPageLayoutById(pageLayout, user);

			//复制多语言
			if(layoutDetailMul.getName() instanceof Map){
				Map<String, Object> nameMap = (Map)layoutDetailMul.getName();
				handleMutilingset(pageLayout.getId(), nameMap, "ebdf_page_layout.layout_name", user,false);
			}
			if(layoutDetailMul.getDescribe() instanceof Map){
				Map<String, Object> describeMap = (Map)layoutDetailMul.getDescribe();
				// Page-layout descriptions are saved with the multiline flag, so the multiline
				// default-value sync runs for them.
				handleMutilingset(pageLayout.getId(), describeMap, "ebdf_page_layout.layout_describe", user,true);
			}

			return;
		}else {
			FormLayoutMultiple newFormLayoutMultiple = new FormLayoutMultiple();
			newFormLayoutMultiple.setName(layoutDetail.getName());
			newFormLayoutMultiple.setDescribe(layoutDetail.getDescribe());
			newFormLayoutMultiple.setTerminalType(null);
			// Copied form layouts are always marked as system layouts.
			newFormLayoutMultiple.setIsSys(true);

			FormLayoutMultiple formLayoutMultiple = formLayoutMultipleAPIService.copyFormLayoutMultipleById(id,newFormLayoutMultiple, user);

			//Excel布局表添加相关数据
			LayoutTypeSet layoutTypeSet = new LayoutTypeSet();
			BaseEntityUtil.initBaseAttr(layoutTypeSet, user);
			layoutTypeSet.setLayoutId(formLayoutMultiple.getId());
			layoutTypeSet.setIsExcelView("false");

			//获取源布局的name字段的多语言，建立对应的副本，并重新获取可复制的name副本的源id
			Long nameLabelId = mutilangSetUtil.copyMultilangSetV1(id, formLayoutMultiple.getId(), "form_layout_version.name", user.getEmployeeId(), user.getTenantKey());
			Map<String, Object> nameMap = new HashMap<>();
			// A multilingual map in the request wins; otherwise, when labels were copied, a map is
			// built from the plain name and the copied label id, e.g. name "Sales" with label id
			// 42 gives {nameAlias: "Sales", nameAliasLabelId: 42}; with neither, no labels are
			// saved.
			if(layoutDetailMul.getName() instanceof Map){
				nameMap = (Map)layoutDetailMul.getName();
			}else if(nameLabelId != null){
				nameMap = MapUtil.constructMap(new Object[]{"nameAlias", layoutDetail.getName(), "nameAliasLabelId", nameLabelId});
			}
			if(nameMap != null && !nameMap.isEmpty()) {
				handleMutilingset(formLayoutMultiple.getId(), nameMap, "form_layout_version.name", user, false);
			}

			//获取源布局的describe字段的多语言，建立对应的副本，并重新获取可复制的describe副本的源id
			Long describeLabelId = mutilangSetUtil.copyMultilangSetV1(id, formLayoutMultiple.getId(), "form_layout_version.describe", user.getEmployeeId(), user.getTenantKey());
			Map<String, Object> describeMap = new HashMap<>();
			if(layoutDetailMul.getDescribe() instanceof Map){
				describeMap = (Map)layoutDetailMul.getDescribe();
			}else if(describeLabelId != null){
				describeMap = MapUtil.constructMap(new Object[]{"nameAlias", layoutDetail.getDescribe(), "nameAliasLabelId", describeLabelId});
			}
			if(describeMap != null && !describeMap.isEmpty()) {
				handleMutilingset(formLayoutMultiple.getId(), describeMap, "form_layout_version.describe", user, false);
			}

			// The type row is inserted last and always starts with isExcelView "false", whatever
			// the source layout had.
			formLayoutTypeDao.insert(layoutTypeSet);
		}
	}

	@Override
	public String getLayoutMultiId(Long objId, Long dataId, String type, SimpleEmployee user, String flowId) {
		// Ordinary callers never take the monitor path.
		return getLayoutMultiId(objId, dataId, type, user, flowId, false);
	}

	@Override
	public String getLayoutMultiId(Long objId, Long dataId, String type, SimpleEmployee user, String flowId, boolean isMonitor) {
		// isMonitor is passed on; the terminal type is fixed to
		// PC.
		return getLayoutMultiId(objId, dataId, type, user, flowId, isMonitor, TerminalType.PC);

	}

	@Override
	public String getLayoutMultiId(Long objId, Long dataId, String type, SimpleEmployee user, String flowId, boolean isMonitor, TerminalType terminalType) {
		// The isMonitor argument is passed on, so monitor layout resolution
		// can run through this path.
		LayoutDetail layoutDetail = getLayoutDetail(objId, dataId, type, user, flowId, isMonitor, terminalType);
		// When no layout is found, the id stays unset and is turned into a string by null2String.
		return Util.null2String(layoutDetail.getId());
	}

	@Override
	public LayoutDetail getLayoutDetail(Long objId, Long dataId, String type, SimpleEmployee user, String flowId, boolean isMonitor, TerminalType terminalType) {
		// Only a valid dataId triggers the lookup of the record's system fields; without a record
		// the creator passed on is -1.
		EbdfData data = Util.validId(dataId) ? dataDao.getSystemFieldValueById(dataId,user.getTenantKey()) : null;
		return getLayoutDetail(objId, Long.valueOf(data == null ? -1L : data.getCreator()), dataId, type, user, flowId, isMonitor, terminalType);
	}

	@Override
	public LayoutDetail getLayoutDetail(Long objId, Long creator, Long dataId, String type, SimpleEmployee user, String flowId, boolean isMonitor, TerminalType terminalType) {
		// A null terminal type is treated as PC, and the result always carries the terminal type
		// it was resolved for.
		terminalType = terminalType == null ? TerminalType.PC : terminalType;

		LayoutDetail layoutDetail = new LayoutDetail();
		layoutDetail.setTerminalType(terminalType);
		List<Long> deleteLayoutIds = new ArrayList<>();
		// A record id with a type other than "1" resolves from the record's permissions; no record
		// id or type "1" resolves from the module's creation permissions in the else branch.
		if(!StringUtils.isEmpty(dataId) && !type.equals("1")) {
			String tenantKey = user.getTenantKey();
			Obj obj = this.objDao.selectByPrimaryKey(objId, tenantKey);
			String permissionId = obj.getPermissionId();
			permissionId = this.permissionUtils.getPermissionKey(permissionId);
			String tableName = "ebdf_data";
			List<String> permissionList = new ArrayList();
			//根据类型判断查看or编辑
			String permissionType = "";
			String belong = "obj";
			// Monitor requests return from here, skipping every permission-gathering step below.
			if (isMonitor){
				return getMonitorLayoutDetail(dataId, obj, type, user, terminalType, layoutDetail, deleteLayoutIds);
			}

			// flowId must not be null; a blank one means no workflow. In a workflow the workflow
			// id is fetched by app and record, and longValue would throw if the RPC returned null.
			boolean isFlow = !"".equals(flowId.trim());
			Long workflowId = isFlow ? ebuilderFlowForFormRPCService.getWorkflowIdByDataId(obj.getAppId(), dataId, user).longValue() : -1L;
			// Type "0" maps to permission type "1", or "5" under a workflow; type "2" maps to "2",
			// or "6"; other types leave the permission type empty. A workflow also switches belong
			// to "workflow".
			if ("0".equals(type)) {
				if(isFlow) {
					permissionType = "5";
					belong = "workflow";
				} else {
					permissionType = "1";
				}
			} else if("2".equals(type)){
				if(isFlow) {
					permissionType = "6";
					belong = "workflow";
				} else {
					permissionType = "2";
				}
			}

			// Specific shared permissions and dynamic-role permissions are gathered only when the
			// module has a permission key; the shared ones also need a user id above 0.
			if (!Util.isEmpty(permissionId)) {
			    List<PermissionShareBean> list = new ArrayList<>();

                if (user.getId() > 0) {
                    list = permissSpecificService.hasPermissionList(permissionId, dataId, tableName, permissionType, user, obj);
                }

                //打印日志
				String message = SystemEnv.getHtmlLabelName(190436, "多布局") + " >>> objId= "+obj.getTableName() + " " +SystemEnv.getHtmlLabelName(190437, "权限集合") +" = "+ list + SystemEnv.getHtmlLabelName(190438, "大小") + "= " + list.size();
				logger.info(message);
				// Each shared bean contributes its permission config id; the ids may repeat across
				// the sources, and all are resolved to Permission objects in one call below.
				if (list != null && list.size() > 0) {
					for (PermissionShareBean bean : list) {
						permissionList.add(Util.null2String(bean.getPermissionConfigId()));
					}
				}
                //动态角色
                List<Permission> dynamicPermissions = dataSqlUtil.dynamicPermissions(permissionType, objId, dataId, user);
                if (dynamicPermissions != null && dynamicPermissions.size() > 0) {
                    for (Permission permission : dynamicPermissions) {
                        permissionList.add(Util.null2String(permission.getId()));
                    }
                }
            }

            //基础权限
			List<Permission> generalPermissions = new ArrayList<>();
			// A null result becomes an empty list; then only permissions with no condition SQL and
			// no condition data stay, only those the user matches by org, security level and job
			// level via SimpleBaseRight, and under a workflow only those whose refId equals the
			// workflow id.
			generalPermissions = Optional.ofNullable(permissionMergeService.getGeneralPermissions(objId, user.getTenantKey(), permissionType, belong)).orElse(new ArrayList<>());
			generalPermissions =generalPermissions.stream().filter(p -> Util.isEmpty(p.getConditionSql()) && Util.isEmpty(p.getConditionData())).collect(Collectors.toList());
			generalPermissions = generalPermissions.stream().filter(p -> {
				SimpleBaseRight simpleBaseRight = new SimpleBaseRight(Util.getIntValue(Util.null2String(p.getCreatorRelated())),p.getOrgType(), p.getOrgId(), user, p.getContainExtra(), 0L, p.getMaxShowlevel(),p.getMinShowlevel(), p.getJobLevel(), p.getJobLevelText());
				return baseRightUtil.checkSimpleBaseRight(simpleBaseRight);
			}).collect(Collectors.toList());
			generalPermissions = generalPermissions.stream().filter(permission -> !isFlow || Util.equals(workflowId, permission.getRefId()))
					.collect(Collectors.toList());
			if(!CollectionUtils.isEmpty(generalPermissions)){
				generalPermissions.forEach(permission -> {
					permissionList.add(Util.null2String(permission.getId()));
				});
			}

			//创建人动态角色
            List<Permission> creatorSelfRight = dataSqlUtil.getCreatorSelfRight(creator, objId, permissionType, user);
            if (!CollectionUtils.isEmpty(creatorSelfRight)) {
                creatorSelfRight.forEach(permission -> {
                    permissionList.add(Util.null2String(permission.getId()));
                });
            }

            List<Permission> permissions = new ArrayList<>();
            //根据上面的权限ids得到权限
            if (permissionList.size() > 0) {
                permissions.addAll(permissionMergeService.getPermissionsByIds(permissionList));
            }

			//排除新建权限，流程下只保留当前流程的权限
			permissions = permissions.stream().filter(permission -> !Util.equals(DataPermissionTypeEnum.data_create.getValue(), permission.getRightType()) && (!isFlow || Util.equals(workflowId, permission.getRefId()))).collect(Collectors.toList());

			if (permissions.size() > 0) {
				// Mobile first tries mobile layout ids; when that finds nothing, the generic pick
				// below runs with the same MOBILE terminal type.
				if (terminalType == TerminalType.MOBILE){
					String mobileLayoutId = analysisMobileLayoutId(objId, permissions, user, "", type);
					if (Util.isNotEmpty(mobileLayoutId)) {
						boolean pageLayout = pageLayoutService.checkPageLayout(mobileLayoutId, user);
						layoutDetail.setId(Util.getLongValue(mobileLayoutId));
						layoutDetail.setLayoutType(pageLayout ? LayoutTypeEnum.pageLayout : LayoutTypeEnum.formLayout);
						return layoutDetail;
					}
				}

                Long layoutId = null;
                // Type "1" picks the add layout, "2" the edit layout, and any other type the view
                // layout.
                if ("1".equals(type)){
                    layoutId = getAuthorizedAddLayoutId(terminalType,permissions,objId,user);
                } else if ("2".equals(type)) {
                    layoutId = getAuthorizedEditLayoutId(terminalType, permissions, objId, user);
                }else {
					layoutId = getAuthorizedViewLayoutId(terminalType, permissions, objId, user,true);
				}
                // A layout id is used only when it converts to a non-empty string; the page or
                // form kind is looked up per id.
                if (!"".equals(Util.null2String(layoutId))) {
					boolean pageLayout = pageLayoutService.checkPageLayout(StringUtils.toString(layoutId), user);
					layoutDetail.setId(Util.getLongValue(layoutId, -1L));
					layoutDetail.setLayoutType(pageLayout ? LayoutTypeEnum.pageLayout : LayoutTypeEnum.formLayout);
                    return layoutDetail;
                }
            }
        } else {
			// Creation path: permissions with code type obj or obj_matrix are considered.
			CodeType[] codeTypes = {CodeType.obj, CodeType.obj_matrix};
			//非外部用户
			if (!user.isExtra()) {
				// Internal users: all non-deleted obj permissions of the module with those code
				// types are loaded and filtered per permission.
				Permission permission = new Permission();
				permission.setBelongId(objId);
				permission.setBelong("obj");
				permission.setDeleteType(0);
				permission.setTenantKey(user.getTenantKey());
				List<Permission> permissionList = this.permissionService.getPermissionListByPermission(permission, codeTypes);
				//创建权限
				List<Permission> permissions = new ArrayList<>();
				if(!CollectionUtils.isEmpty(permissionList)){
					permissions = permissionList.stream().filter(p -> {
						// Form-org and matrix permissions are checked against matrix rights for a
						// single-item list; every other org type goes through checkRightBase.
						if (p.getOrgType() == OrgType.ebuilder_form || p.getOrgType() == OrgType.matrix) {
							return dataSqlUtil.checkMatrixRightForCreateAndImpExp(objId, new ArrayList<>(Arrays.asList(p)), user);
						}
						return rightSqlUtil.checkRightBase(user, p);
					}).collect(Collectors.toList());
				}

				if (terminalType == TerminalType.MOBILE){
					String mobileLayoutId = analysisMobileLayoutId(objId, permissions, user, "base", type);
					if (Util.isNotEmpty(mobileLayoutId)) {
						boolean pageLayout = pageLayoutService.checkPageLayout(mobileLayoutId, user);
						layoutDetail.setId(Util.getLongValue(mobileLayoutId));
						layoutDetail.setLayoutType(pageLayout ? LayoutTypeEnum.pageLayout : LayoutTypeEnum.formLayout);
						return layoutDetail;
					}
				}
				// In the creation path the add layout is always requested, whatever the type
				// argument.
				Long layoutId = getAuthorizedAddLayoutId(terminalType,permissions,objId,user);
				if (!"".equals(StringUtils.toString(layoutId))) {
					boolean pageLayout = pageLayoutService.checkPageLayout(StringUtils.toString(layoutId), user);
					layoutDetail.setId(Util.getLongValue(layoutId, -1L));
					layoutDetail.setLayoutType(pageLayout ? LayoutTypeEnum.pageLayout : LayoutTypeEnum.formLayout);
					return layoutDetail;
				}
			} else {
				//外部用户的权限
				List<Permission> permissionList= this.permissionMergeService.getExtraSystemPermission(objId, codeTypes, user.getTenantKey());
				SimpleEmployee timeEmployeeInfo = this.hrmCommonExtraOrganizationService.getPartTimeEmployeeInfo(user.getEmployeeId());
				Long extraDepId = Objects.isNull(timeEmployeeInfo.getDepartment()) ? -1L : timeEmployeeInfo.getDepartment().getId().longValue();
				Long extraPostId = Objects.isNull(timeEmployeeInfo.getPosition()) ? -1L : timeEmployeeInfo.getPosition().getId().longValue();

				//创建权限
				List<Permission> permissions = new ArrayList<>();
				for (Permission permission : permissionList) {
					boolean hasLayoutRight = this.permissionService.checkExtraPermission(permission, extraDepId, extraPostId, user.getTenantKey(), user.getSecLevel(), user);
					if (hasLayoutRight) {
						permissions.add(permission);
					}
				}
				if (terminalType == TerminalType.MOBILE){
					String mobileLayoutId = analysisMobileLayoutId(objId, permissions, user, "extra", type);
					if (Util.isNotEmpty(mobileLayoutId)) {
						boolean pageLayout = pageLayoutService.checkPageLayout(mobileLayoutId, user);
						layoutDetail.setId(Util.getLongValue(mobileLayoutId));
						layoutDetail.setLayoutType(pageLayout ? LayoutTypeEnum.pageLayout : LayoutTypeEnum.formLayout);
						return layoutDetail;
					}
				}
				Long layoutId = getAuthorizedAddLayoutId(terminalType,permissions,objId,user);
				if (!"".equals(StringUtils.toString(layoutId))) {
					boolean pageLayout = pageLayoutService.checkPageLayout(StringUtils.toString(layoutId), user);
					layoutDetail.setId((Util.getLongValue(layoutId, -1L)));
					layoutDetail.setLayoutType(pageLayout ? LayoutTypeEnum.pageLayout : LayoutTypeEnum.formLayout);
					return layoutDetail;
				}
            }
        }
        // Reached when nothing matched; the detail carries only the terminal type and no id.
        return layoutDetail;
    }

	/**
	 * 监控取到的
	 *
	 * @param dataId
	 * @param obj
	 * @param type
	 * @param user
	 * @param terminalType
	 * @return
	 */
	private LayoutDetail getMonitorLayoutDetail(Long dataId, Obj obj, String type, SimpleEmployee user, TerminalType terminalType, LayoutDetail layoutDetail, List<Long> deleteLayoutIds) {
		// Type "2" uses the monitor-update right and any other type the monitor-read right; the
		// matching rights then go through the same type-based pick as the normal path.
		String monitorRightType = Util.equals("2",type) ? DataPermissionTypeEnum.monitor_update.getValue() : DataPermissionTypeEnum.monitor_read.getValue();
		List<Permission> matchRightList = checkMonitorRightCmd.getMatchRightList(dataId, obj, monitorRightType, user);
		if (terminalType == TerminalType.MOBILE){
			String mobileLayoutId = analysisMobileLayoutId(obj.getId(), matchRightList, user, "base", type);
			if (Util.isNotEmpty(mobileLayoutId)) {
				boolean pageLayout = pageLayoutService.checkPageLayout(mobileLayoutId, user);
				layoutDetail.setId( Util.getLongValue(mobileLayoutId));
				layoutDetail.setLayoutType(pageLayout ? LayoutTypeEnum.pageLayout : LayoutTypeEnum.formLayout);
				return layoutDetail;
			}
		}

		Long layoutId = null;
		if ("1".equals(type)){
			layoutId = getAuthorizedAddLayoutId(terminalType,matchRightList,obj.getId(),user);
		} else if ("2".equals(type)) {
			layoutId = getAuthorizedEditLayoutId(terminalType, matchRightList, obj.getId(), user);
		}else {
			layoutId = getAuthorizedViewLayoutId(terminalType, matchRightList, obj.getId(), user,true);
		}
		if (!"".equals(Util.null2String(layoutId))) {
			boolean pageLayout = pageLayoutService.checkPageLayout(StringUtils.toString(layoutId), user);
			layoutDetail.setId(Util.getLongValue(layoutId, -1L));
			layoutDetail.setLayoutType(pageLayout ? LayoutTypeEnum.pageLayout : LayoutTypeEnum.formLayout);
			return layoutDetail;
		}
		return layoutDetail;
	}

	/**
	 * Returns "" for an empty permission list so callers skip the mobile shortcut; otherwise the
	 * picker for the type runs with MOBILE, which can itself fall back to a PC layout.
	 */
	private String analysisMobileLayoutId(Long objId, List<Permission> permissionList, SimpleEmployee user, String rightType, String type) {
		if (Util.isEmpty(permissionList)) {
			return "";
		}
		Long layoutId = null;
		if ("1".equals(type)){
			layoutId = getAuthorizedAddLayoutId(TerminalType.MOBILE,permissionList,objId,user);
		} else if ("2".equals(type)) {
			layoutId = getAuthorizedEditLayoutId(TerminalType.MOBILE, permissionList, objId, user);
		}else {
			layoutId = getAuthorizedViewLayoutId(TerminalType.MOBILE, permissionList, objId, user,true);
		}
		return Util.null2String(layoutId);
	}


	/**
	 * 根据布局id和模块id获取规则的数据上具备的权限
	 *
	 * @param layoutMultiId
	 * @param objId
	 * @param user
	 * @return
	 */
	@Override
	public List<Permission> getReferencePermission(Long layoutMultiId, Long objId, SimpleEmployee user) {
		// Loads the permissions attached to the layout and decorates each one in place with
		// display names; the language id is used to translate org type names.
		Long employeeId = user.getEmployeeId();
		//获取登陆的语言id
		int languageId = I18nLanguageUtil.getLangId(employeeId);
		String tenantKey = user.getTenantKey();
		List<Permission> list = permissionMergeService.getPermissionByLayoutId(user.getTenantKey(), layoutMultiId);
		//获取组织字段集合
		List<ModuleField> fieldList = fieldService.getOrgFields(user, objId);
		// Organisation fields keyed by field id, so transName can resolve field-based org ids to
		// names.
		Map<String, ModuleField> moduleFieldMap = new HashMap(16);
		for (ModuleField moduleField : fieldList) {
			moduleFieldMap.put(moduleField.getFieldId(), moduleField);
		}
		List<Permission> createRightList = new ArrayList<>();
		List<Permission> dataRightList = new ArrayList<>();
		List<Permission> workflowRightList = new ArrayList<>();
		for (Permission permission : list) {
			String belong = permission.getBelong();
			CodeType codeType = permission.getCodeType();
			OrgType orgType = permission.getOrgType();
			String rightType = permission.getRightType();
			// Sort arguments are set from code type and org type before any display name is filled
			// in.
			this.permissionService.setSortArgs(codeType, orgType, permission);
			if (orgType != null) {
				permission.setOrgTypeName(LanguageUtil.transLanguageOrgType(orgType, tenantKey, languageId));
				String showName = this.permissionService.transName(user, orgType, permission.getOrgId(), moduleFieldMap);
				permission.setOrgName(showName);
				// A creatorRelated permission with a non-empty virtual org type also gets a fixed
				// label as its virtual name.
				if (orgType == OrgType.creatorRelated) {
					String orgVirtualType = permission.getOrgVirtualType();
					if (orgVirtualType != null && !"".equals(orgVirtualType)) {
						permission.setOrgVirtualName(SystemEnv.getHtmlLabelName(190394, "组织权限"));
					}
				}
				// Creator-related, employee and department org types (including field-based ones)
				// get a creator-related name; post permissions get job level data instead.
				if (orgType == OrgType.creatorRelated || orgType == OrgType.field_employee || orgType == OrgType.employee || orgType == OrgType.department || orgType == OrgType.field_department) {
					permission.setCreatorRelatedName(this.permissionService.getCreatorRelatedName(orgType, permission.getCreatorRelated()));
				} else if(orgType == OrgType.post){
					permission.setJobLevelData(this.permissionService.getJobLevelData(permission.getJobLevel(), permission.getJobLevelText()));
				}
			}

			// A null or empty right type gets no right type name.
			if ("".equals(rightType) || rightType == null) {
			} else {
				String rightTypeName = PermissionUtils.getRightTypeName(user, rightType);
				permission.setRightTypeName(rightTypeName);
				permission.setRightType(rightType);
			}
			// Permissions are grouped by belong and code type: workflow ones, obj permissions with
			// code obj, and obj permissions with a data code type; any other combination joins
			// none of the groups.
			if ("workflow".equals(belong)) {
				workflowRightList.add(permission);
			} else if ("obj".equals(belong)) {
				if (codeType == CodeType.obj) {
					createRightList.add(permission);
				} else if (codeType == CodeType.obj_data_creator || codeType == CodeType.obj_data_admin || codeType == CodeType.obj_data) {
					dataRightList.add(permission);
				}
			}
		}
		// 对createRightList、dataRightList和workflowRightList进行排序
		Collections.sort(createRightList);
		Collections.sort(dataRightList);
		Collections.sort(workflowRightList);
		List<Permission> resultList = new ArrayList<>();
		resultList.addAll(createRightList);
		resultList.addAll(dataRightList);
		resultList.addAll(workflowRightList);
		// The list returned is the one loaded at the start, in its loaded order, carrying the
		// display fields set above.
		return list;
	}

	/**
	 * 回填布局详情
	 *
	 * @param layoutDetail
	 * @param employee
	 * @return
	 */
	@Override
	public LayoutDetail getLayoutDetailByDetail(LayoutDetail layoutDetail, SimpleEmployee employee) {
		// 分别查询页面布局和表单布局
		Long layoutId = layoutDetail.getId();
		LayoutDetail layoutDetailResult = new LayoutDetail();
		// An empty id gives back an empty detail without any lookup.
		if(Util.isEmpty(layoutId)) {
			return layoutDetailResult;
		}
		boolean isPageLayout = pageLayoutService.checkPageLayout(StringUtils.toString(layoutId), employee);
		if(isPageLayout) {
			// Page layouts are read by id and tenant with the flag 0, converted to PageLayout, and
			// never reported as default.
			PageLayout pageLayout = PageLayoutPO.convert(pageLayoutService.getById(layoutId, employee.getTenantKey(), 0), PageLayout.class);
			layoutDetailResult.setId(pageLayout.getId());
			layoutDetailResult.setLayoutType(LayoutTypeEnum.pageLayout);
			layoutDetailResult.setName(pageLayout.getLayoutName());
			layoutDetailResult.setDescribe(pageLayout.getLayoutDescribe());
			layoutDetailResult.setTerminalType(TerminalType.valueOf(pageLayout.getTerminalType()));
			layoutDetailResult.setDefault(false);
		}else {
			// A missing form layout is replaced by a blank one, so the result then has null id and
			// fields instead of throwing.
			FormLayoutMultiple formLayoutMultiple = (FormLayoutMultiple) Util.emptyOr(formLayoutMultipleService.getByIdI18n(layoutId, employee), new FormLayoutMultiple());
			layoutDetailResult.setId(formLayoutMultiple.getId());
			layoutDetailResult.setLayoutType(LayoutTypeEnum.formLayout);
			layoutDetailResult.setName(formLayoutMultiple.getName());
			layoutDetailResult.setDescribe(formLayoutMultiple.getDescribe());
			layoutDetailResult.setTerminalType(formLayoutMultiple.getTerminalType());
			layoutDetailResult.setDefault(formLayoutMultiple.isDefault());
		}
		return layoutDetailResult;
	}

	@Override
	public void updateSystemLayoutByAppIds(List<Long> appIds, Boolean isSys, SimpleEmployee user) {
		List<Long> allFormIds = new ArrayList<>();
		// Null or empty appIds update nothing; only modules with table type "physical" contribute
		// their form ids.
		if (Util.isNotEmpty(appIds)){
			for (Long appId: appIds){
				List<Obj> objs = objDao.getObjsByAppId(appId, user.getTenantKey(), TPSearchDto.systemConfig);
				List<Long> formIds = objs.stream().filter(obj -> Util.equals("physical", obj.getTableType()))
						.map(Obj::getFormId).map(Util::getLongValue).collect(Collectors.toList());
				allFormIds.addAll(formIds);
			}
		}
		updateSystemLayoutByFormIds(allFormIds, isSys, user);
	}

	@Override
	public void updateSystemLayoutByFormIds(List<Long> formIds, Boolean isSys, SimpleEmployee user) {
		for (Long formId : formIds) {
			updateSystemLayoutByFormId(formId, isSys, user);
		}
	}

	@Override
	public void updateSystemLayoutByFormId(Long formId, Boolean isSys, SimpleEmployee user) {
		FormLayoutMultipleSearchEntity entity = new FormLayoutMultipleSearchEntity();
		entity.setFormId(formId);
		// Only the form id is set on the search entity, so every layout listed for that form gets
		// the new isSys value in one batch.
		List<FormLayoutMultiple> formLayoutMultiples = formLayoutMultipleService.listFormLayoutMultipleByEntity(entity, user);
		if (Util.isNotEmpty(formLayoutMultiples)){
			updateSystemLayout(formLayoutMultiples, isSys, user);
		}
	}

	@Override
	public void updateSystemLayoutById(Long layoutId, Boolean isSys, SimpleEmployee user) {
		FormLayoutMultiple formLayoutMultiple = formLayoutMultipleService.getById(layoutId);
		updateSystemLayout(Collections.singletonList(formLayoutMultiple), isSys, user);
	}

	/**
	 * Sets isSys on the given objects in place, then saves them all in a single batch call; an
	 * empty list makes no call.
	 */
	public void updateSystemLayout(List<FormLayoutMultiple> formLayoutMultiples, Boolean isSys, SimpleEmployee user){
		if (Util.isNotEmpty(formLayoutMultiples)){
			for (FormLayoutMultiple formLayoutMultiple: formLayoutMultiples){
				formLayoutMultiple.setIsSys(isSys);
			}
			formLayoutMultipleService.batchUpdate(formLayoutMultiples,user);
		}
	}

	private void handleLayoutNameAndDescribe(LayoutDetailMul layoutDetailMul,LayoutDetail layoutDetail, SimpleEmployee user, boolean isCopy,LayoutTypeEnum layoutType) {
		// Copies matching properties first, then replaces name and describe with plain strings: a
		// Map gives its nameAlias, any other value its string form.
		BeanUtils.copyProperties(layoutDetailMul, layoutDetail);
		Map<String, Object> nameMap = new HashMap<>();
		Map<String, Object> describeMap = new HashMap<>();
		boolean isMultilineText = false;

		if(layoutDetailMul.getName() instanceof Map) {
			nameMap = (Map)layoutDetailMul.getName();
			String name = Util.null2String(nameMap.get("nameAlias"));
			layoutDetail.setName(name);
			// Labels are saved against the request's own id only when not copying; the layout kind
			// picks the page-layout or form-layout column.
			if(!isCopy) {
				switch (layoutType) {
					case pageLayout:
						handleMutilingset(layoutDetailMul.getId(), nameMap, "ebdf_page_layout.layout_name", user,isMultilineText);
						break;
					default:
						handleMutilingset(layoutDetailMul.getId(), nameMap, "form_layout_version.name", user,isMultilineText);
						break;
				}
			}
		} else {
			layoutDetail.setName(Util.null2String(layoutDetailMul.getName()));
		}

		if(layoutDetailMul.getDescribe() instanceof Map) {
			describeMap = (Map)layoutDetailMul.getDescribe();
			String describe = Util.null2String(describeMap.get("nameAlias"));
			layoutDetail.setDescribe(describe);
			// isMultilineText stays false on this path, so both name and describe use the
			// single-line default-value sync.
			isMultilineText = false;
			if(!isCopy) {

				switch (layoutType) {
					case pageLayout:
						handleMutilingset(layoutDetailMul.getId(), describeMap, "ebdf_page_layout.layout_describe", user,isMultilineText);
						break;
					default:
						handleMutilingset(layoutDetailMul.getId(), describeMap, "form_layout_version.describe", user,isMultilineText);
						break;
				}
			}
		} else {
			layoutDetail.setDescribe(Util.null2String(layoutDetailMul.getDescribe()));
		}
	}

	/**
	 * Saves the labels for one row and column, then syncs the map's default value with the
	 * single-line or multiline variant as the flag says.
	 */
	private void handleMutilingset(Long tableDataid, Map<String, Object> nameMap, String tableField,SimpleEmployee user,boolean isMultilineText) {
		this.mutilangSetUtil.saveEBFormMultilingual(tableDataid, nameMap, tableField, user.getEmployeeId(), user.getTenantKey());


		if(!isMultilineText) {
			this.mutilangSetUtil.syncMultilangsetDefaultValue(nameMap);
		}else{
			this.mutilangSetUtil.syncMultilangsetMultilineDefaultValue(nameMap);
		}
	}

	/**
	 * 获取当前用户有查看权限的布局
	 */
	private Long getAuthorizedViewLayoutId(TerminalType terminalType, List<Permission> permissions, Long objId, SimpleEmployee user,boolean isJointPc) {
		Long maxViewLayoutId = null;
		List<Long> layoutIds = new ArrayList<>();
		for (Permission permission: permissions){
			if (terminalType == TerminalType.MOBILE){
				layoutIds.add(permission.getMobileLayoutId());
			} else {
				layoutIds.add(permission.getLayoutId());
			}
		}
		// Covers both deleted form layouts and deleted page layouts.
		List<Long> deleteLayoutIds = getDeleteLayoutIds(layoutIds, user);

		for (Permission permission : permissions) {
			if (terminalType == TerminalType.MOBILE){
				maxViewLayoutId = permission.getMobileLayoutId();
			} else {
				maxViewLayoutId = permission.getLayoutId();
			}
			if (maxViewLayoutId == null) {
				continue;
			}
			if (!deleteLayoutIds.contains(maxViewLayoutId)) {
				break;
			}else {
				maxViewLayoutId = null;
			}
		}
		//  从布局默认值查
		if (maxViewLayoutId == null) {
			//没查到 查对应的默认布局
			maxViewLayoutId = getFromDefaultLayout(objId, DefaultLayoutType.view, terminalType, user);
		}


		// PC权限拼凑移动端 、 获取对应权限的PC布局
		if (terminalType == TerminalType.MOBILE && maxViewLayoutId == null ){
			maxViewLayoutId = this.getAuthorizedViewLayoutId(TerminalType.PC, permissions, objId, user, isJointPc);
		}


		// -1 counts as no layout, so callers get null rather than -1.
		if (maxViewLayoutId != null && maxViewLayoutId != -1){
			return maxViewLayoutId;
		} else {
			return null;
		}


	}

	/**
	 * 获取当前用户有编辑权限的布局
	 */
	private Long getAuthorizedEditLayoutId(TerminalType terminalType, List<Permission> permissions, Long objId, SimpleEmployee user) {
		// Both edit and view ids go into the deleted-id query, since the view layout is the
		// fallback when no edit layout survives.
		Long maxEditLayoutId = null;
		Long maxViewLayoutId = null;
		List<Long> layoutIds = new ArrayList<>();
		for (Permission permission: permissions){
			if (terminalType == TerminalType.MOBILE){
				layoutIds.add(permission.getMobileEditLayoutId());
				layoutIds.add(permission.getMobileLayoutId());
			} else {
				layoutIds.add(permission.getEditLayoutId());
				layoutIds.add(permission.getLayoutId());
			}
		}
		List<Long> deleteLayoutIds = getDeleteLayoutIds(layoutIds, user);
		for (Permission permission :permissions) {
			if (terminalType == TerminalType.MOBILE){
				maxEditLayoutId = permission.getMobileEditLayoutId();
				maxViewLayoutId = maxViewLayoutId == null ? permission.getMobileLayoutId() : maxViewLayoutId;
			} else {
				maxEditLayoutId = permission.getEditLayoutId();
				maxViewLayoutId = maxViewLayoutId == null ? permission.getLayoutId() : maxViewLayoutId;
			}
            // The view layout is kept from the first permission that has one. If that same pass
            // finds an edit layout that has been deleted, or the view layout itself was deleted, the
            // kept view layout is discarded and can be picked up again from a later permission.
            if (maxViewLayoutId != null) {
                if (deleteLayoutIds.contains(maxEditLayoutId) || deleteLayoutIds.contains(maxViewLayoutId)) {
                    //编辑布局已删除时，放弃当前的查看布局
                    maxViewLayoutId = null;
                }
            }
			// Permissions without an edit layout are skipped; the first non-deleted edit id ends
			// the loop. E.g. A(edit null, view 5), B(edit 8) gives 8; A(edit null, view 5), B(edit
			// null, view 6) gives 5.
			if(maxEditLayoutId == null){
				continue;
			}
			if (!deleteLayoutIds.contains(maxEditLayoutId)) {
				break;
			}else{
				maxEditLayoutId = null;
			}


		}
		// No surviving edit layout, so the kept view layout is used, then the default edit layout,
		// then for mobile the PC pick.
		if (maxEditLayoutId == null){
			maxEditLayoutId = maxViewLayoutId;
		}

		// 从布局默认值查
		if (maxEditLayoutId == null) {
			//没查到 查对应的默认布局
			maxEditLayoutId = getFromDefaultLayout(objId, DefaultLayoutType.edit, terminalType, user);
    	}
		// PC权限拼凑移动端 、 获取对应权限的PC布局
		if (terminalType == TerminalType.MOBILE && maxEditLayoutId == null ){
			maxEditLayoutId = this.getAuthorizedEditLayoutId(TerminalType.PC, permissions, objId, user);
		}


		// -1 counts as no layout and is returned as null.
		if (maxEditLayoutId != null && maxEditLayoutId != -1){
			return maxEditLayoutId;
		} else {
			return null;
		}

	}

	/**
	 * 获取当前用户有新建权限的布局
	 */
	private Long getAuthorizedAddLayoutId(TerminalType terminalType, List<Permission> permissions, Long objId, SimpleEmployee user) {
		Long maxAddLayoutId = null;
		List<Long> layoutIds = new ArrayList<>();
		for (Permission permission: permissions){
			if (terminalType == TerminalType.MOBILE){
				// Only view layout ids are candidates for adding; there is no separate add id on a
				// permission.
				layoutIds.add(permission.getMobileLayoutId());
			} else {
				layoutIds.add(permission.getLayoutId());
			}
		}
		List<Long> deleteLayoutIds = getDeleteLayoutIds(layoutIds, user);
		for (Permission permission :permissions) {
			if (terminalType == TerminalType.MOBILE){
				maxAddLayoutId = permission.getMobileLayoutId();
			} else {
				maxAddLayoutId = permission.getLayoutId();
			}
			if (maxAddLayoutId == null) {
				continue;
			}
			// Besides not being deleted the id must be above 0, so 0 and -1 are skipped, e.g. ids
			// [-1, 12] give 12.
			if (!deleteLayoutIds.contains(maxAddLayoutId) && maxAddLayoutId > 0) {
				break;
			}else {
				maxAddLayoutId = null;
			}
		}
		// Falls back to the configured default add layout, then the form default, then for mobile
		// the PC pick.
		if (maxAddLayoutId == null){
			maxAddLayoutId = getFromDefaultLayout(objId, DefaultLayoutType.add, terminalType, user);
		}

		// PC权限拼凑移动端 、 获取对应权限的PC布局
		if (terminalType == TerminalType.MOBILE && maxAddLayoutId == null ){
			maxAddLayoutId = this.getAuthorizedAddLayoutId(TerminalType.PC, permissions, objId, user);
		}
		if (maxAddLayoutId != null && maxAddLayoutId != -1){
			return maxAddLayoutId;
		} else {
			return null;
		}
	}


	/**
	 * Uses the first configured default for module, layout kind and terminal; when there is none,
	 * or its id is null, -1 or deleted, the form's own default layout is used instead.
	 */
	private Long getFromDefaultLayout(Long objId, DefaultLayoutType layoutType, TerminalType clientType, SimpleEmployee user) {
		Long layoutId = null;
		String tenantKey = user.getTenantKey();
		List<DefaultLayout> defaultLayouts = this.defaultLayoutService.getDefaultLayout(objId, layoutType, clientType, tenantKey);
		if (defaultLayouts != null && defaultLayouts.size() != 0){
			DefaultLayout defaultLayout = defaultLayouts.get(0);
			layoutId = defaultLayout.getLayoutId();
			if (layoutId != null && layoutId != -1){
				List<Long> layoutIds = new ArrayList<>();
				layoutIds.add(layoutId);
				List<Long> deleteLayoutIds = getDeleteLayoutIds(layoutIds, user);
				if (deleteLayoutIds != null && deleteLayoutIds.contains(layoutId)){
					layoutId = getFormSDKDefaultByObjId(objId, clientType, user);
				}
			}else {
				layoutId = getFormSDKDefaultByObjId(objId, clientType, user);
			}
		} else {
			layoutId = getFormSDKDefaultByObjId(objId, clientType, user);
		}
		return layoutId;
	}

	/**
	 * Empty input gives an empty list without queries; the result is the union of deleted
	 * form-layout ids and deleted page-layout ids among the given ids.
	 */
	private List<Long> getDeleteLayoutIds(List<Long> layoutIds, SimpleEmployee user){
		List<Long> deleteLayoutIds = new ArrayList();
		if (Util.isNotEmpty(layoutIds)){
			deleteLayoutIds.addAll(multipleLayoutDao.deleteLayoutIds(layoutIds));
			deleteLayoutIds.addAll(pageLayoutService.filterDeletePageLayoutIds(layoutIds, user));
		}
		return deleteLayoutIds;
	}

	/**
	 * Looks up the form of the module, then that form's default layout for the terminal type with
	 * the false flag; null when there is no default or it has no id.
	 */
	private Long getFormSDKDefaultByObjId(Long objId, TerminalType clientType, SimpleEmployee user) {
		String tenantKey = user.getTenantKey();
		Long formId = this.objDao.getFormIdById(objId ,tenantKey);
		Long layoutId = null;
		//查找默认项
		FormLayoutMultiple defaultLayout = formLayoutMultipleAPIService.getDefaultByFormId(formId, clientType, false, user);
		if (defaultLayout != null && defaultLayout.getId() != null){
			layoutId = defaultLayout.getId();
		}
		return layoutId;
	}

}
