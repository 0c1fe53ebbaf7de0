/*
 * Builds the search form (a WeaSearchCondition) shown for one list, for one user and for either
 * the mobile or the desktop view. The single public method loads the list and its object and
 * gathers the advanced filters from the vform utilities or from the public filter DAO. It then
 * adds custom group filters with their localized options and, on mobile, turns custom search
 * groups into filters. Next it sorts them, drops filters by flow, tag, date-menu and encryption
 * rules, and passes the result to the formatData step. Afterwards it rebuilds the condition groups
 * into a common group and an optional other group, and makes relation items read-only when needed.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.common.component.search.group.WeaSearchConditionGroup;
import com.zalmevel.common.component.search.item.WeaSearchConditionItem;
import com.zalmevel.common.component.search.layout.WeaSearchConditionLayout;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.group.GroupDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.entity.list.EbuilderWeaSearchConditionLayout;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.ReconbineFilter;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupSet;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ModuleUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListGroupSetDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListPublicFilterDao;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListSearchConfigService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListTpaService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.form.view.list.utils.ListTpaSettingUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 查询条件展示接口
 */

@Service("ebuilderform_EbCommonListSearchConfigServiceImpl")
@AopClass
public class EbCommonListSearchConfigServiceImpl implements EbCommonListSearchConfigService {
	
	/**
	 * Used only to log failures in the flow-field filtering step of getListSearchCriteriasUs.
	 */
	private static final Logger log = LoggerFactory.getLogger(EbCommonListSearchConfigServiceImpl.class);

	@Autowired
	private EbCommonListFilterDao ebCommonlistFilterDao;
	@Autowired
	private EbCommonListSearchConfigServiceUtil ebCommonlistSearchConfigServiceUtil;
	@Autowired
	private EbCommonListUtil ebCommonlistUtil;
    @Autowired
    private ObjDao objDao;
	@Autowired
	private VirtualFormDao virtualFormDao;
	/**
	 * Serves the detail-field queries and the later getById reload, while listDao below serves
	 * selectByPrimaryKey; both fields have the same DAO type.
	 */
	@Autowired
	private EbCommonListDao ebCommonlistDao;
	@Autowired
	private EbCommonListGroupSetDao ebCommonlistGroupSetDao;
	@Autowired
	private GroupDao groupDao;
	@Autowired
	private FieldDao fieldDao;
	@Autowired
	private ComplexFieldHelper complexFieldHelper;
	@Autowired
	private EbdfEncryptHelper encryptHelper;
	/**
	 * Supplies the extra filters that are both appended to the main list and passed on their own
	 * to formatData.
	 */
	@Autowired
	private ReconbineFilter reconbineFilter;
    @Autowired
    private MutilangSetHelper mutilangSetHelper;
	@Autowired
	private EbCommonListPublicFilterDao ebCommonlistPublicFilterDao;
	@Autowired
	private EbCommonListTpaService ebCommonListTpaService;
	/**
	 * Applies third-party settings to a loaded list entity, once to the first load and again to
	 * the reload near the end.
	 */
	@Autowired
	private ListTpaSettingUtil listTpaSettingUtil;
	@Autowired
	private EbCommonListDao listDao;
	
	/**
	 * The result is cached for 600 seconds per list, tenant, employee, mobile flag and batch-edit value. It
	 * is invalidated by changes to ebdf_list_filter.
	 */
	@Override
	@WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getListSearchCriteriasUs.getKey(#listId)",
            index = "{#listId,#user?.tenantKey?:'',#user?.employeeId?:'',#isMobile,#batchEditValue}",
            tableNames = "ebdf_list_filter",
            expireTime = 600,
            cacheModule = "EBUILDER_FORM",
            depict = "查询筛选项展示"
    )
	public WeaSearchCondition getListSearchCriteriasUs(Long listId, SimpleEmployee user, String isMobile, String batchEditValue) {
		// Reassigned to "1" before its only use, so the custom group filter query always receives
		// "1".
		String isAdvance = "0";
		
		// 判断列表类型，获取列表高级搜索字段
		List list = listDao.selectByPrimaryKey(listId);
		// A missing list or a missing object both end the call with NoSuchFormOrListException, so
		// the cache never stores a result for them.
		if (list == null) {
			throw new NoSuchFormOrListException();
		}
        // Third-party settings are applied only when the flag equals 1, before any filter is read
        // from the list.
        if (Util.equals(list.getThirdPartyFlag(), 1)) {
            listTpaSettingUtil.runtimeListTpaSetting(list, user);
        }
        Long objId = list.getObjId();
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		if (obj == null) {
			throw new NoSuchFormOrListException();
		}
		// True only for the exact, case-sensitive table type "vform"; the later check for
		// "virtual" ignores case.
		boolean isVform = true;
		if ("vform".equals(obj.getTableType())) {
			isVform = true;
		} else {
			isVform = false;
		}

        String tenantKey = user.getTenantKey();
		// 获取高级搜索字段
        isAdvance = "1";
        java.util.List<ListFilter> advanceSearchList;
        java.util.List<ListField> detailFields;
        if (isVform) {
            advanceSearchList = ebCommonlistUtil.getVformListFilters(listId, user.getTenantKey());
            // Only vform list fields that carry a sub-form id count as detail fields; their
            // sub-form ids decide which sub-form filters survive below.
            detailFields = ebCommonlistUtil.getVformListField(listId, "1".equals(isMobile), user.getTenantKey())
                    .stream().filter(e -> Util.isNotEmpty(e.getSubFormId())).collect(Collectors.toList());
            // Filters whose field id is -1 are removed from the vform set before anything else
            // uses it.
            advanceSearchList = advanceSearchList.stream().filter(e -> e.getFieldId() != -1).collect(Collectors.toList());
        } else {
            advanceSearchList = ebCommonlistPublicFilterDao.getListQuickOrCommonFilter(listId, tenantKey, null);
            // The opened-filter check runs only when the DAO returned filters.
            if (!CollectionUtils.isEmpty(advanceSearchList)) {
                advanceSearchList = ebCommonListTpaService.filterOpenedFilter(advanceSearchList, user.getTenantKey());
            }
            if ("1".equals(isMobile)) {
                // The mobile flag "1" selects the mobile detail-field query; any other value uses
                // the desktop one.
                detailFields = ebCommonlistDao.getMobileListDetailFields(listId, user.getTenantKey(), 0);
            } else {
                detailFields = ebCommonlistDao.getListDetailFields(listId, user.getTenantKey(), 0);
            }
        }
		// 2.自定义条件
        java.util.List<ListFilter> filterForGroupCustom = ebCommonlistFilterDao.getAdvanceFilterForGroupCustom(listId, tenantKey, isAdvance);
        if (!CollectionUtils.isEmpty(filterForGroupCustom)) {
            filterForGroupCustom = ebCommonListTpaService.filterOpenedFilter(filterForGroupCustom, user.getTenantKey());
        }
        // Custom group filters get a synthetic field name from their own id, e.g. id 42 becomes
        // "GroupCustom_42", so they cannot clash with real field names.
        filterForGroupCustom.forEach(e -> e.setFieldName("GroupCustom_" + e.getId()));

		// Collects the sub-form ids of the detail fields found above; the filter below matches
		// against this set.
		Set<Long> subFormIds = detailFields.stream()
                .map(ListField::getSubFormId)
                .collect(Collectors.toSet());
        // Keeps main-table filters and only those sub-form filters whose sub-form appears among
        // the detail fields. Example: detail sub-forms {5}; a filter with sub-form 7 is dropped,
        // one with 5 or with none is kept.
        advanceSearchList = advanceSearchList.stream()
                .filter(e -> Util.isEmpty(e.getSubFormId()) || subFormIds.contains(Util.getLongValue(StringUtils.toString(e.getSubFormId()))))
                .collect(Collectors.toList());
        // 组建自定义筛选项
        Map<Long, java.util.List<ListGroupSet>> groupSetsWithFilterIdMap = new HashMap<>();
        // Group sets are loaded only when custom filters exist; otherwise the map stays empty and
        // every lookup below falls back to an empty list.
        if (Util.isNotEmpty(filterForGroupCustom)) {
            java.util.List<Long> filterIds = filterForGroupCustom.stream()
                    .map(ListFilter::getId)
                    .collect(Collectors.toList());
            java.util.List<ListGroupSet> listGroupSets = ebCommonlistGroupSetDao.getByGroupIdsForShowFilter(filterIds, user.getTenantKey());
            // The sets were queried by filter ids, so their group id equals the owning filter's
            // id, which is the key used in the loop.
            groupSetsWithFilterIdMap = listGroupSets.stream().collect(Collectors.groupingBy(ListGroupSet::getGroupId));
        }
        // 处理组建国际化
        Map<Long, String> i18nListFilterName = mutilangSetHelper.getI18nListFilterName(filterForGroupCustom, user);
        // For each custom filter, option names and the filter's show name are replaced only where
        // their label id has been internationalized; other names stay as stored.
        for (ListFilter filter : filterForGroupCustom) {
            java.util.List<ListGroupSet> listGroupSets = groupSetsWithFilterIdMap.getOrDefault(filter.getId(), Collections.emptyList());
            if (Util.isNotEmpty(listGroupSets)) {
                Map<Long, String> i18nListGroupSetName = mutilangSetHelper.getI18nListGroupSetName2(listGroupSets, user);
                for (ListGroupSet groupSet : listGroupSets) {
                    if (mutilangSetHelper.hasBeenInternationalized(groupSet.getSetNameLabelId())) {
                        groupSet.setSetName(i18nListGroupSetName.get(groupSet.getSetNameLabelId()));
                    }
                }
            }
            if (mutilangSetHelper.hasBeenInternationalized(filter.getShowNameLabelId())) {
                filter.setShowName(i18nListFilterName.get(filter.getShowNameLabelId()));
            }
            // Every custom filter gets an option list attached, possibly the shared empty list
            // from getOrDefault.
            filter.setListGroupSets(listGroupSets);
        }
        // Custom filters join the advanced list here and are ordered with it by the later
        // showOrder sort.
        advanceSearchList.addAll(filterForGroupCustom);

		List listInfo = listDao.selectByPrimaryKey(listId);
		// True only when the value is 1; it makes the mobile conversion skip fields that belong to
		// a sub-form.
		boolean subFormMain = Util.equals(listInfo.getSubFormMain(), 1);

		// 移动端需要查询自定义搜索筛选项并进行处理
		if ("1".equals(isMobile)) {
			// 获取自定义搜索分组
			java.util.List<ListGroup> groups = groupDao.getByListId(listId, user.getTenantKey(), 1, 1);
			// The mobile merge runs only when the list has custom search groups; otherwise the
			// advanced list is left unchanged.
			if (Util.isNotEmpty(groups)) {
				java.util.List<ListFilter> newSearchList = new ArrayList<>();
				// Group fields that are empty or -1 are left out of the id query.
				java.util.List<Long> groupFieldIds = groups.stream()
						.map(ListGroup::getGroupField)
						.filter(e -> Util.isNotEmpty(e)	&& e != -1)
						.collect(Collectors.toList());
				Map<Long, IField> fieldMap = new HashMap<>();
				// Vform objects map all their list fields; other objects query only the group
				// field ids, and with none the map stays empty, so every group converts to null.
				// Duplicate field ids would make toMap throw.
				if (isVform) {
					fieldMap = ebCommonlistUtil.getVformFieldsByList(listId, tenantKey)
							.stream().collect(Collectors.toMap(IField::getId, e -> e));
				} else if (Util.isNotEmpty(groupFieldIds)) {
					fieldMap = fieldDao.getFieldInfoByIds(groupFieldIds, tenantKey)
							.stream().collect(Collectors.toMap(Field::getId, e -> e));
				}
				Map<Long, java.util.List<ListGroupSet>> groupSetMap = ebCommonlistGroupSetDao.getByListId(listId, tenantKey)
                        .stream().collect(Collectors.groupingBy(ListGroupSet::getGroupId));
				// Captured before merging, so a converted group whose field already has an
				// advanced filter is skipped.
				java.util.List<Long> listFilterFieldIds = advanceSearchList.stream()
						.map(ListFilter::getFieldId)
						.collect(Collectors.toList());
				for (ListGroup group : groups) {
					ListFilter listFilter = moveGroupInfoForMobile(
                            fieldMap, groupSetMap, group, listFilterFieldIds, subFormMain);
					if (Util.isNotEmpty(listFilter)) {
						newSearchList.add(listFilter);
					}
				}
				// 合并列表高级搜索筛选项
				newSearchList.addAll(advanceSearchList);
				// Converted groups are placed before the advanced filters; because the sort below
				// is stable, they stay ahead of filters with an equal showOrder.
				advanceSearchList = newSearchList;
			}
		}

        advanceSearchList = advanceSearchList.stream()
                .sorted(Comparator.comparing(ListFilter::getShowOrder))
                .collect(Collectors.toList());

		// Flow-field filtering is skipped for the table type "virtual", in any letter case.
		if (!"virtual".equalsIgnoreCase(obj.getTableType())) {
			try {
                Long formId = Util.getLongValue(obj.getFormId());
                // For an EB form, the approval check uses the form id of the source object named
                // by vformSourceId, which becomes -1 when it is not numeric.
                if (VformUtil.checkEbForm(obj)) {
                    String vformSourceId = obj.getVformSourceId();
                    formId = objDao.getFormIdById(Util.getLongValue(vformSourceId, -1L), tenantKey);
                }
                boolean isFlow = ebCommonlistUtil.getAssociatedApproval(user, formId, false);
                // Applies to non-vform objects and to EB forms; filters on field ids 9, 10 and 16
                // are removed unless getAssociatedApproval returned true.
                if (!isVform || VformUtil.checkEbForm(obj)) {
                    if (!isFlow) {
                        advanceSearchList = advanceSearchList.stream()
                                .filter(listField -> listField.getFieldId() != 9L
                                        && listField.getFieldId() != 10L
                                        && listField.getFieldId() != 16L)
                                .collect(Collectors.toList());
                    }
                }
			} catch (Exception e) {
				// Any exception is logged and the advanced list keeps the value it had before the
				// failing step, since the list is reassigned only on success.
				log.error("error", e);
			}
		}

        // The recombined filters are appended after sorting, so they end up last; the same list
        // object also goes separately to formatData.
        java.util.List<ListFilter> advanceSearchListForOther = reconbineFilter.recombineFilterList(objId, advanceSearchList, listId, user, isMobile, isVform);
		advanceSearchList.addAll(advanceSearchListForOther);
		
		//判断是否是显示标签
		boolean tagFlag = ModuleUtil.checkDisplayModuleLocal("tag", user.getTenantKey());
		// Only the main list is filtered here; advanceSearchListForOther keeps its own elements
		// for formatData.
		if (Util.isNotEmpty(advanceSearchList)) {
			advanceSearchList = advanceSearchList.stream().filter(item ->{
				String fid = Util.null2String(item.getFieldId());
				boolean flag = true;
				// Field ids 11 and 12 are dropped whenever the tag module is not displayed for the
				// tenant, on mobile as well as desktop.
				if(!tagFlag && ("11".equals(fid) || "12".equals(fid))){
					flag = false;
				}
				String componentKey = Util.null2String(item.getComponentKey());
				String fieldId = Util.null2String(item.getFieldId());
				String isDateMenu = Util.null2String(item.getIsDateMenu());
				// 非移动端时，日期菜单类的日期筛选项不展示
				if(!"1".equalsIgnoreCase(isMobile)){
					// On desktop, a date-menu filter is dropped if it uses the date component or
					// field id 3, 4 or 103. Example: isDateMenu "1" and field id 103 is removed on
					// desktop but kept on mobile.
					if(flag && "1".equals(isDateMenu) && (ComponentKeyAndDesc.DateComponent.getComponentKey().equalsIgnoreCase(componentKey) || "3".equals(Util.null2String(fieldId)) || "103".equals(Util.null2String(fieldId)) || "4".equals(Util.null2String(fieldId)))){
						flag = false;
					}
				}
				return flag;
			}).collect(Collectors.toList());
		}
		// Stays null for vform objects and for empty filter lists, and formatData receives it as
		// is.
		Virtualform virtualform = null;
		//获取高级搜索条件
		WeaSearchCondition weaSearchCondition = new WeaSearchCondition();
        Map<Long, Map<String, Object>> comboFieldInfoMap;
        // With no filters left, a fresh empty condition is used and only the group handling below
        // applies.
        if (Util.isNotEmpty(advanceSearchList)) {
            java.util.List<Field> allFields;
            if (!isVform) {
                virtualform = virtualFormDao.getById(tenantKey, objId);
                // A virtual form combines the fields of both of its objects; otherwise only this
                // object's fields are loaded.
                java.util.List<Long> allObjIds = virtualform == null ? Arrays.asList(objId)
                        : Arrays.asList(virtualform.getObjid1(), virtualform.getObjid2());
                allFields = complexFieldHelper.getAllFieldsByObjId(allObjIds, user.getTenantKey());
                if (Util.isNotEmpty(allFields)) {
                    java.util.List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(
                            user.getTenantKey(), allFields.stream().map(n -> n.getId()).collect(Collectors.toList()));
                    // Filters on fields the encryption helper reports as encrypted are removed
                    // before combo linkage is computed.
                    advanceSearchList = encryptHelper.filterListFilters(advanceSearchList, encryptFieldIds);
                }
                // 获取联动情况
                comboFieldInfoMap = complexFieldHelper.getComboSelectFieldInfo(advanceSearchList, new HashMap<>(), user.getTenantKey());
                // Linkage info is read from the already-filtered list, so removed filters
                // contribute no combo settings.
                advanceSearchList = complexFieldHelper.packageComboSelect(advanceSearchList, objId, allFields, comboFieldInfoMap, tenantKey);
            }
            weaSearchCondition = ebCommonlistSearchConfigServiceUtil.formatData(advanceSearchList, tenantKey, isMobile,
                    obj, listId, virtualform, user, advanceSearchListForOther, isVform, batchEditValue);
        }

        // 处理其他条件
        List tlist = ebCommonlistDao.getById(listId, tenantKey);
        java.util.List<WeaSearchConditionGroup> searchConditionGroups = weaSearchCondition.getGroups();
        // Whatever groups formatData produced are discarded and rebuilt here: the common group
        // always, then the other group when allowed.
        searchConditionGroups.clear();
        String groupBasic = "commonGroup";
        searchConditionGroups.add(new WeaSearchConditionGroup(
                groupBasic
                , SystemEnv.getHtmlLabelName(93119L,
                I18nLanguageUtil.getLangId(user.getEmployeeId()), tenantKey, "常用条件")
                , Boolean.TRUE, -1));
        // The other group is added unless the reloaded list is empty or its needOtherCustom equals
        // 0.
        if (Util.isNotEmpty(tlist) && !Util.equals(tlist.getNeedOtherCustom(), 0)) {
            // 当需要其他条件时才将其他条件复制到自定义分组中
            String groupCustom = "otherGroup";
            // 获取otherGroup结构
            searchConditionGroups.add(new WeaSearchConditionGroup(
                    groupCustom
                    , SystemEnv.getHtmlLabelName(189961L, I18nLanguageUtil.getLangId(user.getEmployeeId()), tenantKey,
                    "其他条件")
                    , Boolean.TRUE, 99
                    ,true));
        }

        // 处理是否将其他条件分组添加到前端界面
        weaSearchCondition.setGroups(searchConditionGroups);
        boolean allOtherFilterHide = false;
        java.util.List<java.util.List<WeaSearchConditionLayout>> layouts = weaSearchCondition.getLayout();
        // The hide check needs at least two layout rows with a non-empty second row; only rows 0
        // and 1 are examined.
        if (layouts.size() > 1 && Util.isNotEmpty(layouts.get(1))) {
            java.util.List<WeaSearchConditionLayout> otherLayout = new ArrayList<>(layouts.get(0));
            otherLayout.addAll(layouts.get(1));
            // True only if every layout in the first two rows is hidden for the other group
            // (Ebuilder layouts) or disables custom conditions (other layouts).
            allOtherFilterHide = otherLayout.stream().allMatch(e -> {
                if (e instanceof EbuilderWeaSearchConditionLayout) {
                    return ((EbuilderWeaSearchConditionLayout) e).getHiddenForOther();
                }
                return e.isDisableCustomConditions();
            });
        }
        // The other group is removed when the first-loaded list turns needOtherCustom off or when
        // every layout was hidden, and only if it sits at index 1 with the id "otherGroup".
        if ((Util.isNotEmpty(list)
                && Util.equals(list.getNeedOtherCustom(), 0)) || allOtherFilterHide) {
            if (weaSearchCondition.getGroups().size() > 1) {
                if ("otherGroup".equalsIgnoreCase(weaSearchCondition.getGroups().get(1).getId())) {
                    weaSearchCondition.getGroups().remove(1);
                }
            }
        }

        // Third-party settings are applied to the reloaded list before its search-relation flag is
        // read.
        listTpaSettingUtil.runtimeListTpaSetting(tlist, user);
        // With search relation disabled, every item keyed with the "_condition_type" suffix, e.g.
        // "name_condition_type", is set read-only; other items are untouched.
        if (tlist.getSearchRelationEnable() == 0) {
            // 未启用搜索关系设置时，查询关系项只读
            Map<String, WeaSearchConditionItem> fieldItems = weaSearchCondition.getItems();
            if (fieldItems != null && fieldItems.keySet().size() > 0) {
                for (String key : fieldItems.keySet()) {
                    // 以_condition_type结尾的就是查询关系bean
                    if (key.endsWith("_condition_type")) {
                        WeaSearchConditionItem weaSearchConditionItem = fieldItems.get(key);
                        weaSearchConditionItem.setReadOnly(true);
                    }
                }
            }
        }
		return weaSearchCondition;
	}

    /**
     * 将移到动端的自定义搜索条件转换为高级搜索条件
     *
     * @param fieldMap 字段信息
     * @param groupSetMap 自定义搜索组数据
     * @param group 自定义搜索项数据
     * @param listFilterFieldIds 高级搜索项字段id列表
     * @return 可以转换成高级搜索都项
     */
    @Deprecated
    public static ListFilter moveGroupInfoForMobile(Map<Long, IField> fieldMap,
                                                    Map<Long, java.util.List<ListGroupSet>> groupSetMap,
                                                    ListGroup group,
                                                    java.util.List<Long> listFilterFieldIds) {
        // Delegates with subFormMain false, so sub-form fields are never skipped through this
        // overload.
        return moveGroupInfoForMobile(fieldMap, groupSetMap, group, listFilterFieldIds, false);
    }

    /**
     * 将移到动端的自定义搜索条件转换为高级搜索条件
     *
     * @param fieldMap 字段信息
     * @param groupSetMap 自定义搜索组数据
     * @param group 自定义搜索项数据
     * @param listFilterFieldIds 高级搜索项字段id列表
     * @param subFormMain 是否明细关联主表
     * @return 可以转换成高级搜索都项
     */
    public static ListFilter moveGroupInfoForMobile(Map<Long, IField> fieldMap,
                                                    Map<Long, java.util.List<ListGroupSet>> groupSetMap,
                                                    ListGroup group,
                                                    java.util.List<Long> listFilterFieldIds,
                                                    boolean subFormMain) {
        // A group whose field is not in the map converts to null.
        IField field = fieldMap.get(group.getGroupField());
        if (Util.isNotEmpty(field)) {
            // When the list links detail rows to the main table, fields on a sub-form are not
            // converted.
            if (subFormMain && Util.isNotEmpty(field.getSubFormId())) {
                return null;
            }
            String componentKey = field.getComponentKey();
            // Only the five component keys below convert; any other component yields null. A group
            // is also skipped when its non -1 field already has an advanced filter.
            if ("Employee".equals(componentKey)
                    || "Department".equals(componentKey)
                    || "Subcompany".equals(componentKey)
                    || "Ebuilder".equals(componentKey)
                    || "RelateBrowser".equals(componentKey)) {
                // 自定义搜索属于部门、人员、所有人类型的componentKey
                if (group.getGroupField() != -1L
                        && listFilterFieldIds.contains(group.getGroupField())) {
                    // 如果自定义+ 高级当中有这个字段了就应该屏蔽掉
                    return null;
                }
                // Starts from the group's copied properties; the lines below then override the
                // field-related values.
                ListFilter listFilter = BaseEntityUtil.copyBean(group, ListFilter.class);
                listFilter.setIsAdvance("1");
                // The data key of a concrete Field takes precedence over its name when it is not
                // empty.
                String fieldName = field.getName();
                if (field instanceof Field) {
                    String dataKey = ((Field) field).getDataKey();
                    if (Util.isNotEmpty(dataKey)) {
                        fieldName = dataKey;
                    }
                }
                listFilter.setFieldName(fieldName);
                // The group's own show name wins unless empty, in which case the field's show name
                // is used.
                listFilter.setShowName(Util.emptyOr(group.getShowName(), field.getShowName()));
                listFilter.setNumber(field.getNumber());
                listFilter.setFieldType(field.getType());
                listFilter.setComponentKey(field.getComponentKey());
                listFilter.setObjId(field.getObjId());
                listFilter.setSubFormId(field.getSubFormId());
                // 获取自定义搜索选中的值，这里自定义搜索选中的多个值开始值
                String startValue = groupSetMap.getOrDefault(group.getId(), new ArrayList<>())
                        .stream()
                        .filter(ListGroupSet::getIsChecked)
                        .map(e -> StringUtils.toString(e.getOptionId()))
                        .filter(e -> !"-1".equals(e))
                        .collect(Collectors.joining(","));
                // The start value joins the option ids of checked group sets with commas and
                // leaves out "-1". Example: checked options 3, -1 and 8 give "3,8".
                listFilter.setStartValue(startValue);
                // The field id comes from the group field, the same id that listFilterFieldIds was
                // compared against.
                listFilter.setFieldId(group.getGroupField());
                return listFilter;
            }
        }
        return null;
    }
}
