/*
 * Builds the data behind a form's view list: it resolves a view's form id, assembles a table
 * view's sort orders with display names, posts view-list events, and turns a nested view-list map
 * into typed view descriptors. getViewOrder first resolves the form id through getFormIdByViewId,
 * then loads the orders, renames their fields, tags or filters them, and finally removes encrypted
 * fields. TransferAndSelectViewData sends each requested view type to convertFormView,
 * convertTableView or convertAdvanceView. Those three converters write into one shared result map
 * and use setMultiName for display names. The injected DAOs and helpers serve only the instance
 * methods; the static methods use none of them.
 */
package com.zalmevel.ebuilder.form.view.viewlist.utils;

import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutDetailMul;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutForViewMul;
import com.zalmevel.ebuilder.form.base.entity.viewlist.ViewList;
import com.zalmevel.ebuilder.form.base.entity.viewlist.ViewListMultilingual;
import com.zalmevel.ebuilder.form.base.request.list.ListMultilingual;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.entity.view.AdvanceViewInfo;
import com.zalmevel.ebuilder.form.client.entity.view.AdvanceViewTypeEnum;
import com.zalmevel.ebuilder.form.client.entity.view.BaseViewInfo;
import com.zalmevel.ebuilder.form.client.entity.view.FormViewInfo;
import com.zalmevel.ebuilder.form.client.entity.view.TableViewInfo;
import com.zalmevel.ebuilder.form.client.entity.view.ViewTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.advancedview.ViewOrder;
import com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource.CalendarResource;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListOrder;
import com.zalmevel.ebuilder.form.common.entity.list.OrderWithDetailForm;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.eventbus.EventBusFactory;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageModule;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.message.ViewListEventBusMessage;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.view.calendar.dao.EbCommonCalendarResourceDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListOrderPublicDao;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.IdName;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring bean registered under an explicit name; getFormIdByViewId and getViewOrder depend on the
 * injected collaborators below.
 */
@Component
@Service("ebuilderform_EbCommonViewListUtil")
@AopClass
public class EbCommonViewListUtil implements MultilangSetService {
    /**
     * Resolves form ids from object ids, object info for a list, and object display names for
     * virtual forms.
     */
    @Autowired
	private ObjDao objDao;
	/**
	 * Loads list records by primary key and the main list fields of a list.
	 */
	@Autowired
	private EbCommonListDao ebCommonlistDao;
	/**
	 * Loads the calendar resource whose objId maps a calendar view to its form.
	 */
	@Autowired
	private EbCommonCalendarResourceDao ebCommoncalendarResourceDao;
	/**
	 * Supplies virtual-form orders, detail form names keyed by string sub-form id, and the
	 * approval-association check.
	 */
	@Autowired
	private EbCommonListUtil ebCommonlistUtil;
	/**
	 * Looks up the virtual form whose objid1 and objid2 name the two source objects.
	 */
	@Autowired
	private VirtualFormDao virtualFormDao;

	/**
	 * Reports which of the given field ids are encrypted, so their orders can be dropped from the
	 * result.
	 */
	@Autowired
	private EbdfEncryptHelper encryptHelper;
	/**
	 * Gives localized labels keyed by field id as a string, for one batch of ids.
	 */
	@Autowired
	private FieldI18nUtils fieldI18nUtils;
	/**
	 * Reads stored list orders for a list, filtered by tenant and by the thirdPartyFlag passed in.
	 */
	@Autowired
	private EbCommonListOrderPublicDao ebCommonlistOrderPublicDao;

	/**
	 * Returns 0 when viewId is null or not positive, or when viewType is neither "tableView" nor
	 * "calendarView". viewType must not be null here, because equals is called on it. Both
	 * branches map the view to an object id and ask objDao for that object's form, passing -1 as
	 * the fallback object id.
	 */
	public Long getFormIdByViewId(String viewType, Long viewId, SimpleEmployee user) {
		Long formId = 0l;
		if (viewId != null && viewId > 0) {
			if (viewType.equals("tableView")) {
				List list = ebCommonlistDao.selectByPrimaryKey(viewId);
				formId = objDao.getFormIdById(Util.getLongValue(list.getObjId(), -1l), user.getTenantKey());
			} else if (viewType.equals("calendarView")) {
				CalendarResource resourceInfo = ebCommoncalendarResourceDao.getResourceInfo(viewId, user.getTenantKey());
				formId = objDao.getFormIdById(Util.getLongValue(resourceInfo.getObjId(), -1l), user.getTenantKey());
			}
		}
		return formId;
	}

	/**
	 * Same as the four-argument publish, with an empty view type.
	 */
	public static void publish(Long viewId, User user,EventBusMessageType type){
        publish(viewId,"",user,type);
    }

	/**
	 * Wraps type, user, id and view type in one message and posts it on the bus that
	 * EventBusFactory returns for the viewList module, where that module's subscribers receive it.
	 */
	public static void publish(Long viewId,String viewType,User user,EventBusMessageType type){
        EventBus instance = EventBusFactory.getInstance(EventBusMessageModule.viewList);
        ViewListEventBusMessage message=new ViewListEventBusMessage();
        message.setType(type);
        message.setUser(user);
        message.setViewId(viewId);
        message.setViewType(viewType);
        instance.post(message);
    }

	/**
	 * 获取排序字段
	 */
	@WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getViewOrder.getKey(#viewId)", index = "{#viewId,#user?.tenantKey?:'',#viewType,#isVirtualForm,T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}", tableNames = "ebdf_list_order", expireTime = 600, cacheModule = "EBUILDER_FORM", depict = "排序字段获取")
	public java.util.List<ViewOrder> getViewOrder(String viewType, Long viewId, boolean isVirtualForm,
			SimpleEmployee user) {
		// Delegates with thirdPartyFlag 0. This overload's cache index leaves out the flag, while
		// the five-argument overload's index includes it.
		return getViewOrder(viewType, viewId, isVirtualForm, 0, user);
	}

	/**
	 * 获取排序字段
	 */
	@WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getViewOrder.getKey(#viewId)", index = "{#viewId,#user?.tenantKey?:'',#viewType,#isVirtualForm,#thirdPartyFlag,T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}", tableNames = "ebdf_list_order", expireTime = 600, cacheModule = "EBUILDER_FORM", depict = "排序字段获取")
	public java.util.List<ViewOrder> getViewOrder(String viewType, Long viewId, boolean isVirtualForm, int thirdPartyFlag, SimpleEmployee user) {
		// Stays empty unless the table-view branch below runs, so callers get an empty list rather
		// than null.
		java.util.List<ViewOrder> viewOrders = new ArrayList<ViewOrder>();
		// Normalized before use, so the equals checks here and in getFormIdByViewId run on the
		// value that Util.null2String returns.
		viewType = Util.null2String(viewType);
		// 根据视图获取表单id
		Long formId = getFormIdByViewId(viewType, viewId, user);
		{
			// Only a table view with a positive id produces orders. Any other view type,
			// calendarView included, returns the empty list, even though a form id was resolved
			// above.
			if (viewId != null && viewId > 0 && viewType.equals("tableView")) {
				Obj obj = objDao.getObjInfoByListId(viewId, user.getTenantKey());
				List list = ebCommonlistDao.selectByPrimaryKey(viewId);
				boolean isVform = VformUtil.checkVformByObj(obj);
				java.util.List<ListOrder> listOrders;
				// The list's object decides the source: virtual-form objects take their orders
				// from the list util, and all others take them from the public order DAO with the
				// third-party flag.
				if (isVform) {
					listOrders = ebCommonlistUtil.getVformListOrder(viewId,user);
				} else {
					listOrders =ebCommonlistOrderPublicDao.getOrders(viewId, user.getTenantKey(),thirdPartyFlag);
				}
				// Unless the list's subFormMain is "1", orders bound to a sub form (non-empty
				// subFormId) are dropped before any naming work.
				if (!"1".equals(Util.null2String(list.getSubFormMain()))) {
					listOrders = listOrders.stream().filter(e -> StringUtils.isEmpty(e.getSubFormId()))
							.collect(Collectors.toList());
				}

				// Takes two ids from each order, the field and the cover field, so a single batch
				// call fetches every label needed below.
				java.util.List<Long> fieldIdList=listOrders.stream().flatMap(order -> Stream.of(order.getFieldId(), order.getCoverFieldId()))
						.collect(Collectors.toList());


				Map<String, String> fieldIdToValue=fieldI18nUtils.getFieldId2LabelValue(fieldIdList,user);

				for (ListOrder listOrder : listOrders) {

					// Converted to strings to match the label map keys and the SystemFieldEnum
					// checks.
					String filedId = StringUtils.toString(listOrder.getFieldId());
					String coverfield = StringUtils.toString(listOrder.getCoverFieldId());
					//系统字段名称需要动态获取
					boolean isSystemField = SystemFieldEnum.checkSystemField(filedId);
					// For non-vform lists, system field names are computed per user and tenant.
					// This happens before the label-map lookups, so a label found there overrides
					// this name.
					if (!isVform && isSystemField) {
						listOrder.setFieldName(SystemFieldEnum.getI18Name(filedId, user.getEmployeeId(),user.getTenantKey()));
					}

					//系统字段名称需要动态获取
					if (!isVform && SystemFieldEnum.checkSystemField(coverfield)) {
						listOrder.setCoverFieldName(SystemFieldEnum.getI18Name(coverfield, user.getEmployeeId(),user.getTenantKey()));
					}

					// A label from the batch lookup wins over the stored or system name; ids
					// missing from the map keep their earlier name.
					if (fieldIdToValue.containsKey(filedId)) {
						listOrder.setFieldName(fieldIdToValue.get(filedId));
					}

					if (fieldIdToValue.containsKey(coverfield)) {
						listOrder.setCoverFieldName(fieldIdToValue.get(coverfield));
					}

					// Runs once per order and reloads the main list fields and detail form names
					// each time.
					if (!isVform) {
						java.util.List<ListField> mainFieldList = ebCommonlistDao.getAllMainListFieldsByListId(viewId, user.getTenantKey());
						// An order on a detail (sub-form) field is marked invalid (isValid 0)
						// whenever the list has any main list fields.
						if (listOrder.getSubFormId() != null && !CollectionUtils.isEmpty(mainFieldList)) {
							listOrder.setIsValid(0);
						}

						Map<String, String> detailFormNameMap = ebCommonlistUtil.getDetailFormNameMap(formId, user.getTenantKey());
						// Appends the detail form name in brackets, as traced in
						// setDetailFieldName.
						setDetailFieldName(listOrder, detailFormNameMap);
					}

					ViewOrder viewOrder = new ViewOrder();
					// Properties with matching names are copied by reflection, and viewId is then
					// filled from the order's listId because the two names differ.
					BeanUtils.copyProperties(listOrder, viewOrder);
					viewOrder.setViewId(listOrder.getListId());
					viewOrders.add(viewOrder);
				}


				// For a virtual form, each field name gets the source object's display name in
				// brackets. For example, "Amount" with objId 0 and objid1 shown as "Orders"
				// becomes "Amount[Orders]".
				if (isVirtualForm) {
					List listInfo = ebCommonlistDao.selectByPrimaryKey(viewId);
					Virtualform virtualform = virtualFormDao.getById(user.getTenantKey(), listInfo.getObjId());
					String objIds = virtualform.getObjid1() + "," + virtualform.getObjid2();
					java.util.List<IdName> objShowNames = objDao.getObjShowNames(objIds);
					Map<Long, String> objNameMap = new HashMap<>();
					for (IdName idName : objShowNames) {
						objNameMap.put(idName.getId(), idName.getName());
					}
					for (ViewOrder viewOrder : viewOrders) {
						Long fieldObjId = viewOrder.getObjId();
						// A stored objId of 0 maps to objid1 and 100 maps to objid2; any other
						// value is looked up as it is.
						if (fieldObjId.equals(Long.valueOf("0"))) {
							fieldObjId = virtualform.getObjid1();
						} else if (fieldObjId.equals(Long.valueOf("100"))) {
							fieldObjId = virtualform.getObjid2();
						}
						// An object missing from objNameMap is concatenated as null, which gives a
						// "[null]" suffix.
						viewOrder.setFieldName(viewOrder.getFieldName() + "[" + objNameMap.get(fieldObjId) + "]");
					}
				} else {
					// This filter applies only to non-virtual forms. It drops orders on field ids
					// 9 and 10.
					if (!ebCommonlistUtil.getAssociatedApproval(user, formId)) {
						// 如果没有审批引擎相关字段则不应用高级排序中审批引擎相关字段的排序
						viewOrders = viewOrders.stream().filter(viewOrder -> {
							return viewOrder.getFieldId() != 9 && viewOrder.getFieldId() != 10;
						}).collect(Collectors.toList());
					}
				}

				// Encrypted fields are removed only for non-vform lists. Orders with a null
				// fieldId are left out of the lookup but stay in the list unless the helper's
				// result contains null.
				if (Util.isNotEmpty(viewOrders) && !isVform) {
					java.util.List<Long> allFieldIds = viewOrders.stream().map(ViewOrder::getFieldId).filter(Objects::nonNull).collect(Collectors.toList());
					if (Util.isNotEmpty(allFieldIds)) {
						java.util.List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), allFieldIds);
						if (Util.isNotEmpty(encryptFieldIds)) {
							viewOrders = viewOrders.stream().filter(n -> !encryptFieldIds.contains(n.getFieldId())).collect(Collectors.toList());
						}
					}
				}

			}
		}

		return viewOrders;
	}

	/**
	 * Sub-form orders get the detail form's name appended. For example, fieldName "Qty" with
	 * subFormId 12 and map {"12": "Lines"} becomes "Qty[Lines]", and a missing entry gives
	 * "Qty[]". An order with a null subFormId is left unchanged.
	 */
	public void setDetailFieldName(OrderWithDetailForm listOrder, Map<String, String> detailFormNameMap) {
		if (listOrder.getSubFormId() != null) {
			listOrder.setFieldName(listOrder.getFieldName() + "[" + detailFormNameMap.getOrDefault(StringUtils.toString(listOrder.getSubFormId()), "") + "]");
		}
	}


	/**
	 * A null or empty searchViewType selects all three view types. The input keys are "formView",
	 * "tableView" and "advancedView"; note that advanced views use "advancedView". Any other enum
	 * value makes the whole method return null, which discards results already built. A repeated
	 * type runs its converter again and replaces its entry.
	 */
	public static Map<ViewTypeEnum, java.util.List<BaseViewInfo>> TransferAndSelectViewData(Map<String, Object> viewlist, java.util.List<ViewTypeEnum> searchViewType) {
		if (Util.isEmpty(searchViewType)) {
			searchViewType = Lists.newArrayList(ViewTypeEnum.formView, ViewTypeEnum.tableView, ViewTypeEnum.advanceView);
		}
		Map<ViewTypeEnum, java.util.List<BaseViewInfo>> result = new HashMap<>();
		for (ViewTypeEnum typeEnum : searchViewType) {
			switch (typeEnum) {
				case formView:
					convertFormView(result, (Map<String, Object>) viewlist.get("formView"));
					break;
				case tableView:
					convertTableView(result, (Map<String, Object>) viewlist.get("tableView"));
					break;
				case advanceView:
					convertAdvanceView(result, (Map<String, Object>) viewlist.get("advancedView"));
					break;
				default:
					return null;
			}
		}
		return result;
	}

	/**
	 * Keys of the advanced-view map must equal an AdvanceViewTypeEnum name, and other keys are
	 * skipped. All descriptors built from one entry share a single terminalScopes list of PC and
	 * MOBILE, so changing it on one changes it on all of them.
	 */
	public static void convertAdvanceView(Map<ViewTypeEnum, java.util.List<BaseViewInfo>> result, Map<String, Object> advancedView) {
		java.util.List<BaseViewInfo> baseViewInfos = new ArrayList<>();
		for (Map.Entry<String, Object> entry : advancedView.entrySet()) {
			AdvanceViewTypeEnum advanceViewTypeEnum = convertAdvanceTypeEnum(entry.getKey());
			if (advanceViewTypeEnum == null) continue;
			Map<String, Object> value = (Map<String, Object>) entry.getValue();
			java.util.List<TerminalType> terminalScopes = new ArrayList<>(Arrays.asList(TerminalType.PC, TerminalType.MOBILE));
			if (value.get("detail") instanceof java.util.List) {
				java.util.List<Object> muls = (java.util.List<Object>) value.get("detail");
				if (Util.isEmpty(muls)) continue;
				// The first element's class decides how every element of the detail list is read.
				// Classes other than the three handled below produce nothing.
				final Class<?> clazz = muls.get(0).getClass();
				if (clazz.equals(ViewList.class)) {
					for (Object v : muls) {
						ViewList viewList = (ViewList) v;
						AdvanceViewInfo advanceViewInfo = new AdvanceViewInfo();
						advanceViewInfo.setAdvanceViewTypeEnum(advanceViewTypeEnum);
						advanceViewInfo.setId(viewList.getId());
						advanceViewInfo.setName(viewList.getName());
						advanceViewInfo.setViewTypeEnum(ViewTypeEnum.advanceView);
						advanceViewInfo.setPageId(viewList.getPageId());
						// Advanced views open through the viewport path followed by the page id.
						advanceViewInfo.setUrl("/sp/ebdfpage/viewport/" + advanceViewInfo.getPageId());
						advanceViewInfo.setTerminalScopes(terminalScopes);
						baseViewInfos.add(advanceViewInfo);
					}
				} else if (clazz.equals(ViewListMultilingual.class)) {
					for (Object v : muls) {
						ViewListMultilingual viewList = (ViewListMultilingual) v;
						AdvanceViewInfo advanceViewInfo = new AdvanceViewInfo();
						advanceViewInfo.setAdvanceViewTypeEnum(advanceViewTypeEnum);
						advanceViewInfo.setId(viewList.getId());
						setMultiName(advanceViewInfo, viewList.getName());
						advanceViewInfo.setViewTypeEnum(ViewTypeEnum.advanceView);
						advanceViewInfo.setPageId(viewList.getPageId());
						advanceViewInfo.setUrl("/sp/ebdfpage/viewport/" + advanceViewInfo.getPageId());
						advanceViewInfo.setTerminalScopes(terminalScopes);
						baseViewInfos.add(advanceViewInfo);
					}
				} else if (Map.class.isAssignableFrom(clazz)) {
					for (Object v : muls) {
						Map<String, Object> viewList = (Map<String, Object>) v;
						AdvanceViewInfo advanceViewInfo = new AdvanceViewInfo();
						advanceViewInfo.setAdvanceViewTypeEnum(advanceViewTypeEnum);
						advanceViewInfo.setId(Long.parseLong(Util.null2String(viewList.get("id"))));
						setMultiName(advanceViewInfo, viewList.get("name"));
						advanceViewInfo.setViewTypeEnum(ViewTypeEnum.advanceView);
						advanceViewInfo.setPageId(Long.parseLong(Util.null2String(viewList.get("pageId"))));
						advanceViewInfo.setUrl("/sp/ebdfpage/viewport/" + advanceViewInfo.getPageId());
						advanceViewInfo.setTerminalScopes(terminalScopes);
						baseViewInfos.add(advanceViewInfo);
					}
				}
			}
		}
		// The advanceView key is added only when at least one descriptor was built, so a missing
		// key means no advanced views.
		if (!Util.isEmpty(baseViewInfos)) {
			result.put(ViewTypeEnum.advanceView, baseViewInfos);
		}
	}

	/**
	 * Exact, case-sensitive match on the constant name; returns null when no constant matches.
	 */
	public static AdvanceViewTypeEnum convertAdvanceTypeEnum(String key) {
		for (AdvanceViewTypeEnum typeEnum : AdvanceViewTypeEnum.values()) {
			if (typeEnum.name().equals(key)) return typeEnum;
		}
		return null;
	}

	/**
	 * Every element of detail is treated as a ListMultilingual. A detail that is not a List adds
	 * nothing to the result.
	 */
	public static void convertTableView(Map<ViewTypeEnum, java.util.List<BaseViewInfo>> result, Map<String, Object> tableView) {
		Object detail = tableView.get("detail");
		java.util.List<BaseViewInfo> baseViewInfos = new ArrayList<>();
		if (detail instanceof java.util.List) {
			java.util.List<ListMultilingual> multilinguals = (java.util.List<ListMultilingual>) detail;
			java.util.List<TerminalType> terminalScopes = new ArrayList<>(Arrays.asList(TerminalType.PC, TerminalType.MOBILE));
			for (ListMultilingual multilingual : multilinguals) {
				TableViewInfo tableViewInfo = new TableViewInfo();
				tableViewInfo.setId(multilingual.getId());
				setMultiName(tableViewInfo, multilingual.getName());
				// Table views open through the list path followed by the view id.
				tableViewInfo.setUrl("/sp/ebdfpage/list/" + tableViewInfo.getId());
				tableViewInfo.setViewTypeEnum(ViewTypeEnum.tableView);
				// Only the string "1" marks the default view; anything else, including null, gives
				// false.
				tableViewInfo.setDefault("1".equals(multilingual.getIsDefault()));
				tableViewInfo.setPageId(multilingual.getPageId());
				tableViewInfo.setViewType(multilingual.getViewType());
				tableViewInfo.setTerminalScopes(terminalScopes);
				baseViewInfos.add(tableViewInfo);
			}
		}
		if (!Util.isEmpty(baseViewInfos)) {
			result.put(ViewTypeEnum.tableView, baseViewInfos);
		}
	}

	/**
	 * Builds one descriptor per layout detail, and each descriptor's terminal scope is that
	 * detail's single terminal type. The URL carries the layout's objId and the literal "$dataid$"
	 * text.
	 */
	public static void convertFormView(Map<ViewTypeEnum, java.util.List<BaseViewInfo>> result, Map<String, Object> formView) {
		Object detail = formView.get("detail");
		java.util.List<BaseViewInfo> baseViewInfos = new ArrayList<>();
		if (detail instanceof LayoutForViewMul) {
			LayoutForViewMul layoutForViewMul = (LayoutForViewMul) detail;
			for (LayoutDetailMul detailMul : layoutForViewMul.getDetailList()) {
				FormViewInfo formViewInfo = new FormViewInfo();
				formViewInfo.setId(detailMul.getId());
				EbCommonViewListUtil.setMultiName(formViewInfo, detailMul.getName());
				formViewInfo.setUrl("/sp/ebdfpage/card/0/" + layoutForViewMul.getObjId() + "/$dataid$");
				formViewInfo.setDefault(detailMul.isDefault());
				formViewInfo.setViewTypeEnum(ViewTypeEnum.formView);
				java.util.List<TerminalType> terminalScopes = new ArrayList<>();
				terminalScopes.add(detailMul.getTerminalType());
				formViewInfo.setTerminalScopes(terminalScopes);
				// When pageId is null, the detail's versionId is read as the page id instead.
				Long pageId = detailMul.getPageId() == null ? Util.getLongValue(detailMul.getVersionId()) : detailMul.getPageId();
				formViewInfo.setPageId(pageId);
				formViewInfo.setLayoutType(detailMul.getLayoutType());
				baseViewInfos.add(formViewInfo);
			}
		}
		if (!Util.isEmpty(baseViewInfos)) {
			result.put(ViewTypeEnum.formView, baseViewInfos);
		}
	}

	/**
	 * A map name contributes its "nameAlias" entry. Any other value, including a plain string, is
	 * used after Util.null2String, so a map without "nameAlias" is handled the same way as a null
	 * name.
	 */
	public static void setMultiName(BaseViewInfo baseViewInfo, Object name) {
		if (name instanceof Map) {
			final Map<String, Object> nameMap = (Map<String, Object>) name;
			final String nameString = Util.null2String(nameMap.get("nameAlias"));
			baseViewInfo.setName(nameString);
		} else {
			baseViewInfo.setName(Util.null2String(name));
		}
	}
}
