/*
 * Builds and saves an application's combined permission tree: each form object gets detail entries
 * for the form itself, its custom buttons, its views and its data associations, and each entry can
 * be opened into permission rows. Reading runs getUniteRightListByAppid into
 * getUniteRightListByObjIds, which loads buttons, views and associations for all objects with one
 * query each and groups them by object id. getUniteRightListByTypeAndId then loads the rows of one
 * entry by its type and converts them to UnitePermissionEntity. Saving reverses the path:
 * saveUniteRightList sorts the submitted rows by entry type and change status and sends each group
 * to the association, list or button permission service.
 */
package com.zalmevel.ebuilder.form.appunitepermission.service.impl;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.appunitepermission.service.EbCommonUnitePermissionService;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderVirtualDimensionsUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationPermission;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import com.zalmevel.ebuilder.form.common.entity.eblist.enums.EBListType;
import com.zalmevel.ebuilder.form.common.entity.list.permission.ListPermissionEntity;
import com.zalmevel.ebuilder.form.common.entity.permission.DetailPermission;
import com.zalmevel.ebuilder.form.common.entity.permission.PermissionConfigEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.UnitePermission;
import com.zalmevel.ebuilder.form.common.entity.permission.UnitePermissionEntity;
import com.zalmevel.ebuilder.form.common.entity.permission.UnitePermissionRequest;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonPermissionType;
import com.zalmevel.ebuilder.form.data.dao.association.DataAssociationDao;
import com.zalmevel.ebuilder.form.data.service.association.AssociationPermissionService;
import com.zalmevel.ebuilder.form.data.service.impl.association.DataAssociationType;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonPermissionService;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListPermissionService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("ebuilderform_EbCommonUnitePermissionServiceImpl")
public class EbCommonUnitePermissionServiceImpl implements EbCommonUnitePermissionService {

	/**
	 * Reads association permission rows and inserts, updates and deletes them for relation
	 * entries.
	 */
	@Autowired
	@Qualifier("AssociationPermissionServiceImpl")
	private AssociationPermissionService associationPermissionService;


	/**
	 * Handles view (list) permissions in both directions, including their conversion to and from
	 * the unified row shape.
	 */
	@Autowired
	@Qualifier("ebuilderform_EbCommonListPermissionServiceImpl")
	private EbCommonListPermissionService ebCommonlistPermissionService;


	/**
	 * Reads, deletes, batch-saves and updates button permission rows, and fills their show-level,
	 * base and condition attributes before saving.
	 */
	@Autowired
	@Qualifier("ButtonPermissionServiceImpl")
	private ButtonPermissionService buttonPermissionService;

	
	@Autowired
	private ObjDao objDao;

	@Autowired
    private DataAssociationDao dataAssociationDao;

	@Autowired
	private ButtonDao buttonDao;

	@Autowired
	private EbCommonListDao ebCommonlistDao;

	/**
	 * The button service bound to this qualifier is used only to post-process button permission
	 * rows after loading, before they are converted.
	 */
	@Autowired
	@Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
	private ButtonService buttonService;

	@Autowired
	private PermissionUtils permissionUtils;

	@Autowired
	private MutilangSetHelper mutilangSetHelper;

	@Autowired
	private EbuilderVirtualDimensionsUtils ebuilderVirtualDimensionsUtils;
	
    /**
     * Used only by saveUniteRightList to record the full stack trace before the failure is
     * rethrown as an AppException.
     */
    private static final Logger log = LoggerFactory.getLogger(EbCommonUnitePermissionServiceImpl.class);
	@Autowired
	private VformUtil  vformUtil;

	
	/**
	 * Returns one UnitePermission per non-virtual object of the app, with its detail entries
	 * attached as children; object names are replaced by their translated labels when the object's
	 * label id is internationalized.
	 */
	@Override
	public List<UnitePermission> getUniteRightListByAppid(Long appId, SimpleEmployee user, TPSearchDto tpSearchDto) {
		String tenantKey = user.getTenantKey();
		// The tpSearchDto is passed through so that the same third-party filtering applies to the
		// objects here and to the buttons, views and associations loaded later.
		List<Obj> datas = objDao.getPrivateObjsV2(tenantKey, appId, null,null,null, false,tpSearchDto);		
		List<UnitePermission> unitePermissionList = new ArrayList<>();
		Map<Long, String> i18nName = mutilangSetHelper.getI18nName(datas, user);
		for(Obj data:datas) {
			UnitePermission unitePermission = new UnitePermission();
			unitePermission.setId(data.getId());
			if(mutilangSetHelper.hasBeenInternationalized(data.getObjNameLabelId())){
				data.setName(i18nName.get(data.getObjNameLabelId()));
			}
			unitePermission.setName(data.getName());
			unitePermission.setThirdPartyFlag(data.getThirdPartyFlag());
			String tableType = Util.null2String(data.getTableType());
			// Virtual tables are skipped before they are added to the result, so they get no
			// detail entries and the id and name already set on this UnitePermission are
			// discarded.
			if ("virtual".equalsIgnoreCase(tableType)) {
				continue;
			} else if ("vform".equalsIgnoreCase(tableType)) {
				// Only vform objects carry vformInfo, and getUniteRightListByObjIds also leaves
				// out the Form entry for them by checking the table type stored on the next line.
				Map<String, String> vformInfo = vformUtil.getVformInfoNew(data);
				unitePermission.setVformInfo(vformInfo);
			}
			unitePermission.setTableType(tableType);
			unitePermissionList.add(unitePermission);
		}
		List<Long> objIds = unitePermissionList.stream().map(UnitePermission::getId).collect(Collectors.toList());
		// When every object is virtual or the app has none, the empty list is returned here,
		// before any button, view or association query runs.
		if(Util.isEmpty(objIds)){
			return unitePermissionList;
		}
		Map<Long, List<DetailPermission>> DetailPermissionsMap = this.getUniteRightListByObjIds(unitePermissionList, user,tpSearchDto);
        // Children are set only when the map is non-empty; a UnitePermission whose id has no key
        // in the map gets null children.
        if(Util.isNotEmpty(DetailPermissionsMap)){
            for(UnitePermission unitePermission:unitePermissionList){
                Long id = unitePermission.getId();
                List<DetailPermission> detailPermissions = DetailPermissionsMap.get(id);
				unitePermission.setChildren(detailPermissions);
            }
        }

		return unitePermissionList;
	}

	/**
	 * Builds the detail entries of a single object in the fixed order form, custom buttons, views,
	 * associations, each entry keyed by the element's id as a string plus its type id. Unlike the
	 * batch version, names are not translated, hidden views and approval-record associations are
	 * kept, and the Form entry is added whatever the table type.
	 */
	@Override
	public List<DetailPermission> getUniteRightListByObjId(Long objId, SimpleEmployee user,TPSearchDto tpSearchDto) {

		List<DetailPermission> DetailPermissionList = new ArrayList<>();
		// The form entry uses the object id itself as its id, so a client tells it apart from a
		// button or view with the same numeric id only through the type id.
		DetailPermission formDetailPermission = new DetailPermission(objId + "",
				PermissionConfigEnum.Form.getName(), PermissionConfigEnum.Form.getId());
		DetailPermissionList.add(formDetailPermission);

		// 按钮
		List<Button> customButtons = buttonDao.getCustomButtonsByObjId(objId, user.getTenantKey());
		for (Button customButton : customButtons) {
			Long id = customButton.getId();
			String name = customButton.getName();
			DetailPermission detailPermission = new DetailPermission(id + "", name,
					PermissionConfigEnum.FormButton.getId());
			DetailPermissionList.add(detailPermission);
		}

		// 视图
		List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = ebCommonlistDao.getListList(objId, user.getTenantKey(),tpSearchDto.getThirdPartyFlag());
		for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
			Long id = list.getId();
			String name = list.getName();
			DetailPermission detailPermission = new DetailPermission(id + "", name,
					PermissionConfigEnum.FormView.getId());
			DetailPermissionList.add(detailPermission);
		}

		// 关联关系
		List<DataAssociation> relationAssociations = dataAssociationDao.getListByObjId(objId,user.getTenantKey(),tpSearchDto);
		for (DataAssociation relationAssociation : relationAssociations) {
			Long id = relationAssociation.getId();
			String pageName = relationAssociation.getPageName();
			DetailPermission detailPermission = new DetailPermission(id + "", pageName,
					PermissionConfigEnum.FormRelation.getId());
			DetailPermissionList.add(detailPermission);
		}

		return DetailPermissionList;
	}

	/**
	 * Delegates with TPSearchDto.systemConfig as the search settings.
	 */
	@Override
	public List<UnitePermissionEntity> getUniteRightListByTypeAndId(Long typeId, String type, SimpleEmployee user) {
		return this.getUniteRightListByTypeAndId(typeId,type,user,TPSearchDto.systemConfig); 		
	}
	
	/**
	 * Each type check is independent, so a type that matches none of the three (including the Form
	 * type) returns an empty list instead of failing. For example, type FormButton with typeId 42
	 * loads the rows of button 42, lets buttonService adjust them and converts them to unified
	 * rows.
	 */
	@Override
	public List<UnitePermissionEntity> getUniteRightListByTypeAndId(Long typeId, String type, SimpleEmployee user,TPSearchDto tpSearchDto) {
		List<UnitePermissionEntity> unitePermissionEntitys = new ArrayList<>();
		if (PermissionConfigEnum.FormRelation.getId().equals(type)) {
			List<AssociationPermission> relationPermissions = associationPermissionService.getAssPermissionByAssId(typeId, user,tpSearchDto);
			unitePermissionEntitys = this.convertRelationPermissnion2Unite(relationPermissions, user);
		}
		if (PermissionConfigEnum.FormView.getId().equals(type)) {
			List<ListPermissionEntity> listPermissions = ebCommonlistPermissionService.getListPermissions(typeId, user,tpSearchDto);
			unitePermissionEntitys = ebCommonlistPermissionService.convertListPermissnion2Unite(listPermissions, user);
		}
		if (PermissionConfigEnum.FormButton.getId().equals(type)) {
			List<ButtonPermission> buttonPermissions = buttonPermissionService.getButtonPermissionList(typeId, user,tpSearchDto);
			// The list returned by buttonService replaces the loaded one, so any rows it drops or
			// changes are what get converted.
			buttonPermissions = buttonService.handleButtonPermission(buttonPermissions, user);
			unitePermissionEntitys = this.convertButtonPermissnion2Unite(buttonPermissions, user);
		}
		return unitePermissionEntitys;
	}

	/**
	 * Copies each association permission into a unified row: the org id becomes dataid, the org
	 * type becomes a selectedType string through permissionUtils, and the min and max show levels
	 * are packed into a levelScope map under minShowlevel and maxShowlevel.
	 * convertUnite2RelationPermissnion reads the same keys back when saving.
	 */
	@Override
	public List<UnitePermissionEntity> convertRelationPermissnion2Unite(List<AssociationPermission> relationPermissions,
			SimpleEmployee user) {
		ArrayList<UnitePermissionEntity> unitePermissionEntitys = new ArrayList<>();
		for (AssociationPermission associationPermission : relationPermissions) {
			UnitePermissionEntity unitePermission = new UnitePermissionEntity();
			unitePermission.setDataid(associationPermission.getOrgId() + "");
			unitePermission.setId(associationPermission.getId() + "");
			unitePermission.setCondition(associationPermission.getCondition());
			unitePermission.setSelectedType(permissionUtils.transOrgType2String(associationPermission.getOrgType()));
			unitePermission.setName(associationPermission.getOrgName());
			String relation = Objects.isNull(Integer.valueOf(associationPermission.getRelation())) ? "0" : associationPermission.getRelation() + "";
			String containExtra = Objects.isNull(Integer.valueOf(associationPermission.getContainExtra())) ? "0" : associationPermission.getContainExtra() + "";
			unitePermission.setRelation(relation);
			unitePermission.setContainExtra(containExtra);
			Map<String, Object> levelScope = new HashMap<>();
			levelScope.put("minShowlevel", Util.null2String(associationPermission.getMinShowlevel()));
			levelScope.put("maxShowlevel", Util.null2String(associationPermission.getMaxShowlevel()));
			unitePermission.setLevelScope(levelScope);
			unitePermission.setJobLevel(Util.null2String(associationPermission.getJobLevel()));
			unitePermission.setJobLevelText(Util.null2String(associationPermission.getJobLevelText()));
			// The span is derived from the job level text here, not read from the stored row as it
			// is for button permissions.
			unitePermission.setJobLevelTextSpan(permissionUtils.getJobLevelTextSpan(Util.null2String(associationPermission.getJobLevelText())));
			unitePermission.setOrgVirtualType(Util.null2String(associationPermission.getOrgVirtualType()));
			unitePermission.setOrgVirtualTypeSpan(Util.null2String(associationPermission.getOrgVirtualTypeSpan()));
			unitePermission.setOpened(associationPermission.getOpened());
			unitePermission.setThirdPartyFlag(associationPermission.getThirdPartyFlag());
			unitePermission.setMatrixConditionData(associationPermission.getMatrixConditionData());
			unitePermission.setMatrixValueRelation(associationPermission.getMatrixValueRelation());
			unitePermission.setAuthorizationTempId(associationPermission.getAuthorizationTempId());
			// Role level stays null when absent instead of becoming an empty string, so callers
			// can tell a missing level from a blank one.
			unitePermission.setRoleLevel(associationPermission.getRoleLevel() == null ? null : Util.null2String(associationPermission.getRoleLevel()));
			unitePermissionEntitys.add(unitePermission);
		}

		return unitePermissionEntitys;
	}

	/**
	 * Copies each button permission into a unified row, with content as dataid, contentSpan as
	 * name and the button id as targetId. The stored permission type code is turned into its
	 * display string through permissionUtils only when it matches a ButtonPermissionType; an
	 * unmatched code is passed on as it is.
	 */
	@Override
	public List<UnitePermissionEntity> convertButtonPermissnion2Unite(
			List<ButtonPermission> buttonPermissions, SimpleEmployee user) {
		ArrayList<UnitePermissionEntity> unitePermissionEntitys = new ArrayList<>();
		for (ButtonPermission bp : buttonPermissions) {
			UnitePermissionEntity unitePermission = new UnitePermissionEntity();
			Long id = bp.getId();
			Long buttonId = bp.getButtonId();
			String content = bp.getContent();
			String contentSpan = bp.getContentSpan();
			String jobLevel = Util.null2String(bp.getJobLevel());
			String jobLevelText = bp.getJobLevelText();
			String jobLevelTextSpan = bp.getJobLevelTextSpan();
			int relation = bp.getRelation();
			int containExtra = bp.getContainExtra();
			// The levelScope map is passed on as the same object instance, not rebuilt from
			// separate min and max fields as in the relation conversion.
			Map<String, Object> levelScope = bp.getLevelScope();
			String permissionType = Util.null2String(bp.getPermissionType());
			ButtonPermissionType buttonPermissionType = ButtonPermissionType.getButtonPermissionType(permissionType);
			if(Util.isNotEmpty(buttonPermissionType)){
				permissionType = permissionUtils.transButtonPermission2String(buttonPermissionType);
			}
			ConditionEditorBsRequest condition = bp.getCondition();
			unitePermission.setId(Util.null2String(id));
			unitePermission.setDataid(Util.null2String(content));
			unitePermission.setName(contentSpan);
			unitePermission.setJobLevel(jobLevel);
			unitePermission.setJobLevelText(jobLevelText);
			unitePermission.setJobLevelTextSpan(jobLevelTextSpan);
			unitePermission.setLevelScope(levelScope);
			unitePermission.setCondition(condition);
			unitePermission.setSelectedType(permissionType);
			unitePermission.setTargetId(Util.null2String(buttonId));
			unitePermission.setRelation(Util.null2String(relation));
			unitePermission.setContainExtra(Util.null2String(containExtra));
			unitePermission.setOrgVirtualType(Util.null2String(bp.getOrgVirtualType()));
			unitePermission.setOrgVirtualTypeSpan(Util.null2String(bp.getOrgVirtualTypeSpan()));
			unitePermission.setOpened(bp.getOpened());
			unitePermission.setThirdPartyFlag(bp.getThirdPartyFlag());
			unitePermission.setMatrixConditionData(bp.getMatrixConditionData());
			unitePermission.setMatrixValueRelation(bp.getMatrixValueRelation());
			unitePermission.setAuthorizationTempId(bp.getAuthorizationTempId());
			unitePermission.setRoleLevel(bp.getRoleLevel() == null ? null : Util.null2String(bp.getRoleLevel()));
			unitePermissionEntitys.add(unitePermission);
		}
		return unitePermissionEntitys;
	}

	/**
	 * Collects every submitted row from the children of all objects, grouped by entry type; Form
	 * entries and unknown types are ignored. Relation rows are saved first, then view rows, then
	 * button rows. Any exception from these steps is logged and rethrown as an AppException, so
	 * the method either returns true or throws.
	 */
	@Override
	public Boolean saveUniteRightList(UnitePermissionRequest unitePermissionRequest, SimpleEmployee user,
			Integer thirdPartyFlag) {
		List<UnitePermission> unitePermissions = unitePermissionRequest.getUnitePermissions();
		try {
			List<UnitePermissionEntity> relationPermissions = new ArrayList<>();
			List<UnitePermissionEntity> listPermissions = new ArrayList<>();
			List<UnitePermissionEntity> buttonPermissions = new ArrayList<>();
			for (UnitePermission permission : unitePermissions) {
				List<DetailPermission> children = permission.getChildren();
				if(Util.isNotEmpty(children)){
					for(DetailPermission child:children){
						String type = Util.null2String(child.getType());
						if(PermissionConfigEnum.FormRelation.getId().equals(type)){
							// getPermissions is added as it is, so a child of a matching type with
							// null permissions makes addAll throw, which is then reported as a
							// save failure.
							relationPermissions.addAll(child.getPermissions());
						}else if(PermissionConfigEnum.FormView.getId().equals(type)){
							listPermissions.addAll(child.getPermissions());
						}else if(PermissionConfigEnum.FormButton.getId().equals(type)){
							buttonPermissions.addAll(child.getPermissions());
						}
					}
				}
			}
			ebuilderVirtualDimensionsUtils.getVirtualContainsDefaultInfoList(user.getTenantKey(), false);
			this.saveRelationRightList(relationPermissions, user,thirdPartyFlag);
			ebCommonlistPermissionService.saveUniteListRightList(listPermissions, user,thirdPartyFlag);
			this.saveButtonRightList(buttonPermissions, user,thirdPartyFlag);
		} catch (Exception e) {
			log.error("保存权限失败=="+"<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e),e);
			throw new AppException("保存权限失败");
		}
		return true;
	}

	/**
	 * Returns a map from object id to its detail entries, using one query per element kind for all
	 * objects together instead of one query per object. For objects 10 and 11 where only 10 has
	 * buttons, the grouping gives 10 its buttons and the Optional fallback gives 11 an empty list,
	 * so every object in the input gets a key.
	 */
	@Override
	public Map<Long, List<DetailPermission>> getUniteRightListByObjIds(List<UnitePermission> unitePermissionList, SimpleEmployee user,TPSearchDto tpSearchDto) {
		Long employeeId = user.getEmployeeId();
		// The language id of the current employee picks the translation of the Form entry name.
		int languageId = I18nLanguageUtil.getLangId(employeeId);
		List<Long> objIds = unitePermissionList.stream().map(UnitePermission::getId).collect(Collectors.toList());
		Map<Long, List<DetailPermission>> detailPermissionsMap = new HashMap<>();
		// 按钮
		List<Button> customButtons = buttonDao.getCustomButtonsByObjIds(objIds, user.getTenantKey(),tpSearchDto);
		// Button names are translated in one batch lookup keyed by label id, and each button then
		// reads its name from that map.
		Map<Long, List<Button>> buttonListMap = Util.toGroup(customButtons, Button::getObjId, true);
		Map<Long, String> i18nButtonName = mutilangSetHelper.getI18nButtonName(customButtons, user);

		// 视图
		List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = CollectionUtils.isEmpty(objIds)?new ArrayList<>(): ebCommonlistDao.getListListByObjIds(objIds, user.getTenantKey(),tpSearchDto.getThirdPartyFlag());
		// 不展示隐藏视图
		lists = lists.stream().filter(l->!Util.equals(l.getViewType(),EBListType.NListHide)).collect(Collectors.toList());
		Map<Long, List<com.zalmevel.ebuilder.form.common.entity.list.List>> listListMap = Util.toGroup(lists, com.zalmevel.ebuilder.form.common.entity.list.List::getObjId, true);
		Map<Long, String> i18nListName = mutilangSetHelper.getI18nListName(lists, user);

		// 关联关系
		List<DataAssociation> associationList = dataAssociationDao.getListByObjIds(objIds,user.getTenantKey(),tpSearchDto);
		Map<Long, List<DataAssociation>> associationListMap = Util.toGroup(associationList, DataAssociation::getObjId, true);
		//不维护审批记录(approvalRecord)权限
		associationListMap.forEach((objId,dataAssociations)->dataAssociations.removeIf(e-> Util.equalsIgnoreCase(e.getAssociationType(), DataAssociationType.approvalRecord.name())));
		Map<Long, String> i18nDataAssociationName = mutilangSetHelper.getI18nDataAssociationName(associationList, user);

		for(UnitePermission unitePermission:unitePermissionList){
			Long objId = unitePermission.getId();
			String tableType = Util.null2String(unitePermission.getTableType());
			List<DetailPermission> detailPermissions = new ArrayList<>();
			// vform objects get no Form entry, so their children list only buttons, views and
			// associations.
			if (!"vform".equals(tableType)) {
				// The Form entry's display name is looked up through SystemEnv for the user's
				// language and tenant, with the Form enum name also passed to the lookup.
				DetailPermission formDetailPermission = new DetailPermission(objId + "", SystemEnv.getHtmlLabelName(54107L,languageId, user.getTenantKey(),PermissionConfigEnum.Form.getName()), PermissionConfigEnum.Form.getId());
				detailPermissions.add(formDetailPermission);
			}

			List<Button> buttons = Optional.ofNullable(buttonListMap.get(objId)).orElse(new ArrayList<>());
			for (Button customButton : buttons) {
				Long id = customButton.getId();
				String name = Util.null2String(customButton.getName());
				// The raw name is used unless the label id is internationalized, in which case the
				// translated name from the batch map replaces it.
				if(mutilangSetHelper.hasBeenInternationalized(customButton.getNameLabelId())){
					name = i18nButtonName.get(customButton.getNameLabelId());
				}
				DetailPermission detailPermission = new DetailPermission(id + "", name,
						PermissionConfigEnum.FormButton.getId());
				detailPermissions.add(detailPermission);
			}
			List<com.zalmevel.ebuilder.form.common.entity.list.List> lists1 = Optional.ofNullable(listListMap.get(objId)).orElse(new ArrayList<>());
			for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists1) {
				Long id = list.getId();
				String name = Util.null2String(list.getName());
				if(mutilangSetHelper.hasBeenInternationalized(list.getNameLabelId())){
					name = i18nListName.get(list.getNameLabelId());
				}
				DetailPermission detailPermission = new DetailPermission(id + "", name,PermissionConfigEnum.FormView.getId());
				detailPermissions.add(detailPermission);
			}
			List<DataAssociation> dataAssociations = Optional.ofNullable(associationListMap.get(objId)).orElse(new ArrayList<>());
			for (DataAssociation relationAssociation : dataAssociations) {
				Long id = relationAssociation.getId();
				String pageName = Util.null2String(relationAssociation.getPageName());
				if(mutilangSetHelper.hasBeenInternationalized(relationAssociation.getPageNameLabelId())){
					pageName = i18nDataAssociationName.get(relationAssociation.getPageNameLabelId());
				}
				DetailPermission detailPermission = new DetailPermission(id + "", pageName,PermissionConfigEnum.FormRelation.getId());
				detailPermissions.add(detailPermission);
			}
			detailPermissionsMap.put(objId,detailPermissions);
		}
		return detailPermissionsMap;
	}

	/**
	 * Splits button rows by change status, where 1 means add, 2 means delete and 3 means update,
	 * converts each group and applies deletes, then inserts, then updates. Only the ids of the
	 * rows to delete are used; their other fields are converted but not stored.
	 */
	private void saveButtonRightList(List<UnitePermissionEntity> buttonUnitePermissions, SimpleEmployee user,Integer thirdPartyFlag) {
		//1-新增 2-删除 3-更新
		List<ButtonPermission> addPermissionList = this.convertUnite2ButtonPermissnion(buttonPermissionService,  buttonUnitePermissions.stream().filter(r -> r.getChangeStatus() == 1).collect(Collectors.toList()), user);
		List<ButtonPermission> deletepermissions = this.convertUnite2ButtonPermissnion(buttonPermissionService, buttonUnitePermissions.stream().filter(r -> r.getChangeStatus() == 2).collect(Collectors.toList()), user);
		List<ButtonPermission> updatePermissions = this.convertUnite2ButtonPermissnion(buttonPermissionService, buttonUnitePermissions.stream().filter(r -> r.getChangeStatus() == 3).collect(Collectors.toList()), user);
		List<Long> deleteIds = deletepermissions.stream().map(BaseEntity::getId).collect(Collectors.toList());
		if(Util.isNotEmpty(deleteIds)){
			buttonPermissionService.deleteByIds(deleteIds, user);
		}
		if(Util.isNotEmpty(addPermissionList)){
			// The batch is saved in the reverse of the order in which the rows were submitted.
			Collections.reverse(addPermissionList);
			buttonPermissionService.saveBatch(addPermissionList);
		}
		if(Util.isNotEmpty(updatePermissions)){
			buttonPermissionService.updateBatchById(updatePermissions,user,thirdPartyFlag);
		}
	}

	/**
	 * Turns unified rows back into button permissions: targetId becomes buttonId, dataid becomes
	 * content, name becomes contentSpan, and the selectedType string is mapped to a
	 * ButtonPermissionType code. Each row then gets show-level attributes, and extra work depends
	 * on its change status: base attributes for 1, a fresh update time for 2, and a fresh update
	 * time plus condition handling for 3.
	 */
	private List<ButtonPermission> convertUnite2ButtonPermissnion(ButtonPermissionService buttonPermissionService,List<UnitePermissionEntity> unitePermissions, SimpleEmployee user) {
		List<ButtonPermission> buttonPermissions = new ArrayList<>();
		for (UnitePermissionEntity up : unitePermissions) {
			ButtonPermission bp = new ButtonPermission();
			Integer changeStatus = up.getChangeStatus();
			Long id = Util.getLongValue(Util.null2String(up.getId()));
			String name = Util.null2String(up.getName());
			String dataid = Util.null2String(up.getDataid());
			Util.null2String(up.getJobLevel());
			String jobLevelText = Util.null2String(up.getJobLevelText());
			String jobLevelTextSpan = Util.null2String(up.getJobLevelTextSpan());
			String selectedType = Util.null2String(up.getSelectedType());
			Map<String, Object> levelScope = up.getLevelScope();
			Long targetId = Util.getLongValue(Util.null2String(up.getTargetId()));
			String relation = Util.null2String(up.getRelation());
			String containExtra = Util.null2String(up.getContainExtra());
			ConditionEditorBsRequest condition = up.getCondition();
			// When the string matches a permission type, its code is stored; the literal company
			// is stored as given. Any other string leaves the permission type unset.
			ButtonPermissionType buttonPermissionType = permissionUtils.transString2ButtonPermissionType(selectedType);
			if(Util.isNotEmpty(buttonPermissionType)){
				selectedType = buttonPermissionType.getCode();
				bp.setPermissionType(selectedType);
			}
			if(selectedType.equals("company")){
				bp.setPermissionType(selectedType);
			}
			bp.setButtonId(targetId);
			bp.setContent(dataid);
			bp.setContentSpan(name);
			bp.setJobLevelText(jobLevelText);
			bp.setJobLevelTextSpan(jobLevelTextSpan);
			bp.setLevelScope(levelScope);
			bp.setCondition(condition);
			bp.setContainExtra(Util.getIntValue(containExtra));
			bp.setRelation(Util.getIntValue(relation));
			bp.setId(id);
			bp.setOrgVirtualType(up.getOrgVirtualType());
			bp.setOrgVirtualTypeSpan(up.getOrgVirtualTypeSpan());
			bp.setOpened(up.getOpened());
			bp.setThirdPartyFlag(up.getThirdPartyFlag());
			bp.setMatrixConditionData(up.getMatrixConditionData());
			bp.setMatrixValueRelation(up.getMatrixValueRelation());
			// Rows without a change status are dropped from the result, after their fields have
			// already been copied.
			if (Util.isEmpty(changeStatus)) {
				continue;
			}
			buttonPermissionService.setShowlevelAttribute(bp, user);
			if (1 == changeStatus) {
				buttonPermissionService.setBaseAttribute(bp, user);
			} else if (2 == changeStatus) {
				bp.setUpdateTime(DateUtils.getCurrentTimestamp());
			} else if (3 == changeStatus) {
				bp.setUpdateTime(DateUtils.getCurrentTimestamp());
				buttonPermissionService.handlerCondition(bp, user);
			}
			buttonPermissions.add(bp);
		}
		return buttonPermissions;
	}

	/**
	 * Splits relation rows by the same change status codes (1 insert, 2 delete, 3 update) and
	 * applies them one by one for inserts and updates, then deletes the rest in one batch. The
	 * order here is insert, update, delete, unlike the button save, which deletes first.
	 */
	private void saveRelationRightList(List<UnitePermissionEntity> relationUnitePermissions, SimpleEmployee user,Integer thirdPartyFlag) {
		List<AssociationPermission> insertPermissions = this.convertUnite2RelationPermissnion( relationUnitePermissions.stream().filter(r-> r.getChangeStatus()==1).collect(Collectors.toList()));
		List<AssociationPermission> deletepermissions = this.convertUnite2RelationPermissnion(relationUnitePermissions.stream().filter(r-> r.getChangeStatus()==2).collect(Collectors.toList()));
		List<AssociationPermission> updatePermissions = this.convertUnite2RelationPermissnion(relationUnitePermissions.stream().filter(r-> r.getChangeStatus()==3).collect(Collectors.toList()));
		for (AssociationPermission insertPermission : insertPermissions) {
			associationPermissionService.insert(insertPermission, user);
		}
		for (AssociationPermission updatePermission : updatePermissions) {
			associationPermissionService.update(updatePermission, user, thirdPartyFlag);
		}
		// batchDelete is called even when the delete list is empty.
		associationPermissionService.batchDelete(deletepermissions,user);
	}

	/**
	 * Turns unified rows back into association permissions. dataid becomes the org id, targetId
	 * becomes the association id, and relation, containExtra and jobLevel are read as ints with 0
	 * passed as the default.
	 */
	private List<AssociationPermission> convertUnite2RelationPermissnion(List<UnitePermissionEntity> relationUnitePermissions) {
		ArrayList<AssociationPermission> AssociationPermissions = new ArrayList<>();
		for (UnitePermissionEntity rp : relationUnitePermissions) {
			AssociationPermission ap = new AssociationPermission();
			ConditionEditorBsRequest condition = rp.getCondition();
			String id = rp.getId();
			String selectedType = rp.getSelectedType();
			ap.setRelation(Util.getIntValue(rp.getRelation(),0));
			ap.setContainExtra(Util.getIntValue(rp.getContainExtra(),0));
			ap.setCondition(condition);
			ap.setOrgId(Util.getLongValue(rp.getDataid()));
			ap.setAssociationId(Util.getLongValue(Util.null2String(rp.getTargetId())));
			// An id that is null, empty or contains the text new leaves the id unset, so the row
			// is stored without an id; any other id must parse as a long or Long.parseLong throws.
			if (id != null && !"".equals(id) && !id.contains("new")) {
				ap.setId(Long.parseLong(Util.null2String(id, "0")));
			}
			ap.setOrgName(Util.null2String(rp.getName()));
			ap.setOrgType(permissionUtils.transString2OrgType(Util.null2String(selectedType)));

			// A missing levelScope is replaced by an empty map, and each show level is set only
			// when its entry is present and not blank, so a levelScope holding only minShowlevel 3
			// sets the minimum to 3 and leaves the maximum unset.
			Map<String, Object> levelScope = Optional.ofNullable(rp.getLevelScope()).orElse(new HashMap<>());
			if (!Util.isEmpty(Util.null2String(levelScope.get("minShowlevel")))) {
				ap.setMinShowlevel(Util.getIntValue(Util.null2String(levelScope.get("minShowlevel"))));
			}
			if (!Util.isEmpty(Util.null2String(levelScope.get("maxShowlevel")))) {
				ap.setMaxShowlevel(Util.getIntValue(Util.null2String(levelScope.get("maxShowlevel"))));
			}
			ap.setJobLevel(Util.getIntValue(rp.getJobLevel(),0));
			ap.setJobLevelText(Util.null2String(rp.getJobLevelText()));
			ap.setOrgVirtualType(Util.null2String(rp.getOrgVirtualType()));
			ap.setOrgVirtualTypeSpan(Util.null2String(rp.getOrgVirtualTypeSpan()));
			ap.setOpened(rp.getOpened());
			ap.setThirdPartyFlag(rp.getThirdPartyFlag());
			ap.setMatrixConditionData(rp.getMatrixConditionData());
			ap.setMatrixValueRelation(rp.getMatrixValueRelation());
			AssociationPermissions.add(ap);
		}

		return AssociationPermissions;
	}
}
