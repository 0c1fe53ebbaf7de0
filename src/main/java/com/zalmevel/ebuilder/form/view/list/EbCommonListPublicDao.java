/*
 * Resolves the fields a list view shows as columns, offers for sorting, or offers for filtering,
 * choosing the source by the table type of the list's object. For "physical" objects the fields
 * come from form field metadata via the SDK or from getListFieldsNew, are narrowed by
 * MultiPhysicalTableService, and are enriched with show names, link flags and defaults here; any
 * other table type is passed to EbCommonListDao. Short overloads fill in defaults
 * (PublicFieldDto.excludeMultiPhysical(), thirdPartyFlag 0, or a table type looked up from the
 * list's object) and forward to the full form. getListFieldsNew joins stored list-field rows with
 * the object's field definitions by id and keeps either the main-form or the sub-form fields.
 * Several lookups carry a four-hour cache keyed on the list's field cache key plus tenant, table
 * type, flag and language, tied to the ebdf_list_field table.
 */
package com.zalmevel.ebuilder.form.view.list;

import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.ListPublicDaoService;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListFormulaRange;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.service.list.base.EbdfListFieldBaseService;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.ebuilder.form.sdk.cache.EbuilderObjComInfo;
import com.zalmevel.ebuilder.form.sdk.field.EbFormSDKGetFields;
import com.zalmevel.ebuilder.form.sdk.field.EbFormSDKGetSubForms;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldStaticUtils;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonPhysicalTableListDao;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @Description: 公共查询
 */
@Component
@Service("ebuilderform_EbCommonListPublicDao")
@AopClass
public class EbCommonListPublicDao implements ListPublicDaoService {

	/**
	 * Component keys that the filter-field methods skip even when the form query returns them;
	 * currently holds only the MultiLanguage component. Arrays.asList gives a fixed-size list, so
	 * add or remove on it throws, although an element can still be replaced.
	 */
	public static List<String> unsupportedFilterComp = Arrays.asList(ComponentType.MultiLanguage.name());
	
    /**
     * List DAO used for list lookups and for every non-physical branch in this class.
     */
    @Autowired
    private EbCommonListDao ebCommonlistDao;
    @Autowired
    private EbCommonPhysicalTableListDao ebCommonphysicalTableListDao;
    @Autowired
    private EbFormSDKGetFields ebFormSDKGetFields;
	@Autowired
	private EbFormSDKGetSubForms ebFormSDKGetSubForms;
	/**
	 * Resolves an object id to its EbuilderObjComInfo; that entry's table type and form id drive
	 * every objId-based method below.
	 */
	@Autowired
    ComInfoCache comInfoCache;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private MultiPhysicalTableService multiPhysicalTableService;

	@Resource
	private EbdfListFieldBaseService ebdfListFieldBaseService;
	@Autowired
	private FieldPublicDao fieldPublicDao;
	@Autowired
	private FieldDao fieldDao;
	/**
	 * Same DAO type as ebCommonlistDao under a second name; getMobileListDetailFields and
	 * getListFieldsNew read the list row through this field.
	 */
	@Autowired
	private EbCommonListDao ebCommonListDao;

    // 过期时间4个小时
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFieldDao.getKey(#listId)",
            index = "{'getListFields:',#listId,#user?.tenantKey?:'',T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
            expireTime = 4 * 60 *60,
            cacheModule = "EBUILDER_FORM",
            tableNames = "ebdf_list_field",
            depict = "获取表格显示列字段")
    public List<ListField> getListFields(Long listId, SimpleEmployee user) {
        // Uses the default excludeMultiPhysical dto, so the cache index here leaves the dto out.
        return this.getListFields(listId, user, PublicFieldDto.excludeMultiPhysical());
    }

	/**
	 * 获取明细表
	 * @param listId
	 * @param tenantKey
	 * @return
	 */
	public List<ListField> getListDetailFields(Long listId,String tenantKey) {
		// Default third-party flag 0, forwarded to the flag-aware overload.
		return this.getListDetailFields(listId, tenantKey, 0);
    }

    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFieldDao.getKey(#listId)",
            index = "{'getListDetailFields:',#listId,#tenantKey,#thirdPartyFlag,T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
            expireTime = 4 * 60 *60,
            cacheModule = "EBUILDER_FORM",
            tableNames = "ebdf_list_field",
            depict = "获取表格显示列字段")
    public List<ListField> getListDetailFields(Long listId, String tenantKey, int thirdPartyFlag) {
        // A missing list short-circuits to a new empty list before any table type lookup.
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        if (Util.isEmpty(list)) {
            return new ArrayList<>();
        }
        // The table type of the list's object ("physical" or not) picks the branch in the
        // four-argument overload.
        String tableType = this.objDao.getObjTableTypeByObjId(list.getObjId());

        return getListDetailFields(listId, tenantKey ,tableType, thirdPartyFlag);
    }

    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFieldDao.getKey(#listId)",
            index = "{'getListFields:',#listId,#user?.tenantKey?:'',#publicFieldDto?.hashCode(),T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
            expireTime = 4 * 60 *60,
            cacheModule = "EBUILDER_FORM",
            tableNames = "ebdf_list_field",
            depict = "获取表格显示列字段")
    public List<ListField> getListFields(Long listId, SimpleEmployee user, PublicFieldDto publicFieldDto) {
        // Same lookup as the detail overload: an unknown list id yields an empty, mutable list.
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        if (Util.isEmpty(list)) {
            return new ArrayList<>();
        }
        String tableType = this.objDao.getObjTableTypeByObjId(list.getObjId());

        return this.getListFields(listId, user, tableType, publicFieldDto);
    }
	
    /**
     * Component keys of fields that may be offered for ordering; the order-field methods pass it
     * as a search filter and also check each returned field against it.
     */
    public static final List<String> orderComponentKeys = Arrays.asList(
    		// 文本
    		"Text", "NumberComponent", "Money", "Email", "Phone", "Mobile", "IDCard",
    		// 日期
    		"DateComponent", "TimeComponent",
    		// 序列号
    		"SerialNumber",
    		// 选择框
    		"RadioBox",
    		// 多人力
    		"Ebuilder", "Department", "Employee", "Subcompany", "ODocReceiveComponent",
    		// 选择框
    		"Select",
    		// 定位
    		"Monitor",
    		// 评比
    		"Raty",
    		// 进度条
    		"ProgressBar",
    		// 开关
    		"Switch", 
    		// 关联系统
    		"Mainline", "Task", "Document", "Workflow", "AgendaComponent", "FormComponent", "CustomerComponent", "ClueComponent",
    		"OrderComponent", "ContactComponent", "ChanceComponent", "ProductionComponent", "ContractComponent", "ActivityComponent", "QuoteComponent",
    		"CompetitorComponent", "KpiFlowComponent", "WorkreportComponent", "AttendComponent",
    		// 单行浏覧框
    		"RelateBrowser",
    		// 出纳账
    		"CashBook",
    		// 电子发票
    		"EinvoiceComponent",
    		// 用车记录
    		"DrivingRecord",
    		// 关联文档
    		"RelateODoc",
    		// 人员范围
    		"EmployeeScope", 
    		// 部门范围
    		"EmployeeOrganization", 
    		// 共享-人员范围
    		"EmployeeShare"
    	);

    /**
	 * 必须传tableType
	 * @param listId
	 * @param user
	 * @param tableType
	 * @return
	 */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFieldDao.getKey(#listId)",
            index = "{'getListFields:',#listId,#tableType,#user?.tenantKey?:'',T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
            expireTime = 4 * 60 *60,
            cacheModule = "EBUILDER_FORM",
            tableNames = "ebdf_list_field",
            depict = "获取表格显示列字段")
	public List<ListField> getListFields(Long listId, SimpleEmployee user, String tableType) {
        // Forwards with the default excludeMultiPhysical dto; the caller must supply tableType,
        // since no lookup is made here.
        return this.getListFields(listId, user, tableType, PublicFieldDto.excludeMultiPhysical());
	}

    @WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFieldDao.getKey(#listId)",
            index = "{'getListFields:',#listId,#tableType,#user?.tenantKey?:'',#publicFieldDto?.hashCode(),T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
            expireTime = 4 * 60 * 60,
            cacheModule = "EBUILDER_FORM",
            tableNames = "ebdf_list_field",
            depict = "获取表格显示列字段")
    public List<ListField> getListFields(Long listId, SimpleEmployee user, String tableType, PublicFieldDto publicFieldDto) {
        List<ListField> fields;
        // Physical tables build columns from form metadata and post-process each row; other table
        // types take rows from the list DAO with only a width-unit default.
        if ("physical".equals(tableType)) {
            // Desktop columns: isMobile is null, which getListFieldsNew reads as false, and
            // isDetail false keeps only main-form fields.
            fields = getListFieldsNew(listId, user, null, publicFieldDto, false);
            for (ListField listField : fields) {

                // getListFieldsNew sets objId to 0 for system fields, so "0" here marks a system
                // field such as a creator or date column.
                if ("0".equals(Util.null2String(listField.getObjId()))) {
                    SystemFieldEnum systemField = SystemFieldEnum.getFieldByIdOrName(StringUtils.toString(listField.getFieldId()));
                    if (Util.isEmpty(listField.getShowName())) {
                        // An empty show name on a system field is filled from SystemFieldEnum,
                        // looked up by the field id as a string.
                        listField.setShowName(systemField.getShowName());
                    }
                    // This false value is only the input to the getEbdfMultiSelect call below,
                    // which sets the final canNotLink.
                    listField.setCanNotLink(false);
                } else {
                    // Custom fields get their field type re-derived from the component key,
                    // replacing the type copied from the field definition.
                    listField.setFieldType(ComponentKeyAndDesc.getType(listField.getComponentKey()));
                }
                if (Util.isEmpty(listField.getShowName())) {
                    // Any row still without a show name falls back to the field name set by
                    // getListFieldsNew.
                    listField.setShowName(listField.getFieldName());
                }

                // Recomputes canNotLink from the component key, its derived type and the current
                // flag, so the system-field reset above is fed in rather than kept as is.
                listField.setCanNotLink(FieldStaticUtils.getEbdfMultiSelect(
                        listField.getComponentKey(),
                        ComponentKeyAndDesc.getType(listField.getComponentKey()),
                        listField.isCanNotLink()));
                // 没有宽度单位时默认px
                listField.setWidthUnit(Util.emptyOr(listField.getWidthUnit(), "px"));

            }
            // Multi-physical-table filtering runs after enrichment, on the already built column
            // list.
            fields = multiPhysicalTableService.filterListFields(fields, listId, user, publicFieldDto);
        } else {
            // Non-physical tables read columns straight from the list DAO; user must be non-null
            // because its tenant key is read here.
            fields = this.ebCommonlistDao.getListFields(
                    listId,
                    user.getTenantKey(),
                    publicFieldDto.getThirdPartyFlag()
            );
            for (ListField listField : fields) {
                listField.setWidthUnit(Util.emptyOr(listField.getWidthUnit(), "px"));
            }
        }

        return fields;
    }

    public List<ListField> getMobileListFields(Long listId, SimpleEmployee user,
            String tableType) {
        return this.getMobileListFields(listId, user, tableType, PublicFieldDto.excludeMultiPhysical());
    }
    public List<ListField> getMobileListFields(Long listId, SimpleEmployee user,
            String tableType, PublicFieldDto publicFieldDto) {
        // Reading the tenant key before branching means a null user fails on both branches.
        String tenantKey = user.getTenantKey();
        List<ListField> fields;
        if ("physical".equals(tableType)) {
            // Mobile columns: "1" makes getListFieldsNew ask for the mobile column set; main-form
            // fields only.
            fields = getListFieldsNew(listId, user, "1", publicFieldDto, false);
            for (ListField listField : fields) {
                // Unlike the desktop path, custom fields keep the type copied from the field
                // definition and no width unit is defaulted.
                if ("0".equals(Util.null2String(listField.getObjId()))) {
                    SystemFieldEnum systemField = SystemFieldEnum.getFieldByIdOrName(StringUtils.toString(listField.getFieldId()));
                    if (Util.isEmpty(listField.getShowName())) {
                        listField.setShowName(systemField.getShowName());
                    }
                    listField.setCanNotLink(false);
                }

                if (Util.isEmpty(listField.getShowName())){
                    listField.setShowName(listField.getFieldName());
                }

                listField.setCanNotLink(
                    FieldStaticUtils.getEbdfMultiSelect(
                        listField.getComponentKey(),
                        ComponentKeyAndDesc.getType(listField.getComponentKey()),
                        listField.isCanNotLink()
                        )
                );

                // A formula column with no range gets allPage, so a column with a formula type but
                // an empty range is treated as covering all pages.
                if(Util.isNotEmpty(listField.getFormulaType())) {
                    if(Util.isEmpty(listField.getFormulaRange())) {
                        listField.setFormulaRange(ListFormulaRange.allPage.toString());
                    }

                }
            }
            fields = multiPhysicalTableService.filterListFields(fields, listId, user, publicFieldDto);
        }
        else {
        	// Non-physical mobile columns come from the DAO and get only the formula range
        	// default.
        	fields = this.ebCommonlistDao.getMobileListFields(listId, tenantKey, publicFieldDto.getThirdPartyFlag());
        	for (ListField listField : fields) {
            	if(Util.isNotEmpty(listField.getFormulaType())) {
	                if(Util.isEmpty(listField.getFormulaRange())) {
	                	listField.setFormulaRange(ListFormulaRange.allPage.toString());
	                }
            	}
        	}
        }
        return fields;
    }

    @Override
	@WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFieldDao.getKey(#listId)",
			index = "{'getListDetailFields:',#listId,#tableType,#tenantKey,T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
			expireTime = 4 * 60 *60,
			cacheModule = "EBUILDER_FORM",
			tableNames = "ebdf_list_field",
			depict = "获取表格显示列字段")
    public List<ListField> getListDetailFields(Long listId, String tenantKey, String tableType) {
		// Flag defaults to 0; this overload backs the ListPublicDaoService contract.
		return this.getListDetailFields(listId, tenantKey, tableType, 0);
	}

	/**
	 * 获取明细下的字段
	 * @param listId
	 * @param tenantKey
	 * @param tableType
	 * @return
	 */
	@WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFieldDao.getKey(#listId)",
			index = "{'getListDetailFields:',#listId,#tableType,#thirdPartyFlag,#tenantKey,T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
			expireTime = 4 * 60 *60,
			cacheModule = "EBUILDER_FORM",
			tableNames = "ebdf_list_field",
			depict = "获取表格显示列字段")
    public List<ListField> getListDetailFields(Long listId, String tenantKey,String tableType, int thirdPartyFlag) {
    	// Physical detail fields need a user; outside a request the current employee may be null,
    	// so a placeholder carrying only the tenant key is built.
    	if ("physical".equals(tableType)) {
    		SimpleEmployee user = UserUtils.getCurrentEmp();
    		if (user == null) {
    			user = new SimpleEmployee();
				user.setTenantKey(tenantKey);
			}
			// isDetail true makes getListFieldsNew keep only fields whose subFormId is above 0.
			List<ListField> fields = getListFieldsNew(listId, user, null, new PublicFieldDto(1, null, thirdPartyFlag), true);
    		for (ListField listField : fields) {
    			// Only rows lacking a show name take the field name and get canNotLink recomputed;
    			// rows with a stored show name keep the flag from getListFieldsNew.
    			if(Util.isEmpty(listField.getShowName())) {
    				listField.setShowName(listField.getFieldName());
    				listField.setCanNotLink(FieldStaticUtils.getEbdfMultiSelect(
    						listField.getComponentKey(), 
    						ComponentKeyAndDesc.getType(listField.getComponentKey()), 
    						listField.isCanNotLink()));
    			}
    			// fieldName is cleared on every detail row after serving as the show-name
    			// fallback, so callers see only showName.
    			listField.setFieldName(null);
    		}
    		return fields;
    	}
    	// Non-physical detail fields come from the DAO, which takes the tenant key directly.
    	return this.ebCommonlistDao.getListDetailFields(listId, tenantKey, thirdPartyFlag);
    }



    /**
     * 获取明细下的字段（移动端）
     * @param listId
     * @param tenantKey
     * @param tableType
     * @return
     */
    @Deprecated
    public List<ListField> getMobileListDetailFields(Long listId, String tenantKey,String tableType) {
        // Defaults the third-party flag to 0.
        return this.getMobileListDetailFields(listId, tenantKey, tableType, 0);
    }


    /**
     * 获取明细下的字段（移动端）
     * @param listId
     * @param tenantKey
     * @param tableType
     * @return
     */
    public List<ListField> getMobileListDetailFields(Long listId, String tenantKey,String tableType, int thirdPartyFlag) {
        if ("physical".equals(tableType)) {
            // A list whose subFormMain is not "1" has no mobile detail columns. A null list passes
            // this check and then gets an empty list from getListFieldsNew.
            com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonListDao.selectByPrimaryKey(listId);
            if (list != null && !"1".equals(Util.null2String(list.getSubFormMain()))) {
                return Collections.emptyList();
            }
            SimpleEmployee user = UserUtils.getCurrentEmp();
            if (user == null) {
                user = new SimpleEmployee();
                user.setTenantKey(tenantKey);
            }
            // Mobile ("1") detail fields only, same placeholder-user rule as the desktop detail
            // method.
            List<ListField> fields = getListFieldsNew(listId, user, "1", new PublicFieldDto(1, null, thirdPartyFlag), true);
            for (ListField listField : fields) {
                if (Util.isEmpty(listField.getShowName())) {
                    listField.setShowName(listField.getFieldName());
                    listField.setCanNotLink(FieldStaticUtils.getEbdfMultiSelect(
                            listField.getComponentKey(),
                            ComponentKeyAndDesc.getType(listField.getComponentKey()),
                            listField.isCanNotLink()));
                }
                // Cleared for the same reason as the desktop detail path, after the show-name
                // fallback has used it.
                listField.setFieldName(null);
                // Formula columns without a range default to allPage, as on the other mobile
                // paths.
                if(Util.isNotEmpty(listField.getFormulaType())) {
                    if(Util.isEmpty(listField.getFormulaRange())) {
                        listField.setFormulaRange(ListFormulaRange.allPage.toString());
                    }
                }
            }
            return fields;
        }

        // Non-physical mobile detail columns, with the same formula range default.
        List<ListField> fields = this.ebCommonlistDao.getMobileListDetailFields(listId, tenantKey, thirdPartyFlag);
        for (ListField listField : fields) {
            if(Util.isNotEmpty(listField.getFormulaType())) {
                if(Util.isEmpty(listField.getFormulaRange())) {
                    listField.setFormulaRange(ListFormulaRange.allPage.toString());
                }
            }
        }
        return fields;
    }

    /**
     * Returns sub-form fields as maps keyed subFormId, subFormName, fieldId, fieldName,
     * canNotLink, objId, fieldType, componentKey, complexId and parentId, read from form metadata
     * for physical tables or from the DAO otherwise.
     */
    public List<Map<String, Object>> getDetailFieldsByObjId(Long objId, Long subFormId, SimpleEmployee user) {
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);

        List<Map<String, Object>> fields = new ArrayList<>();
        if ("physical".equals(obj.getTableType())) {
            List<FormField> formFields = ebFormSDKGetFields.getDetailFieldsByFormId(obj.getFormId(), user);
            if (formFields != null && formFields.size() > 0) {
                for (FormField formField : formFields) {
                    // A positive subFormId keeps only fields of that sub-form; null or a value of
                    // 0 or below keeps fields of every sub-form.
                    if(Util.isNotEmpty(subFormId)&&subFormId>0){
                        if(!subFormId.equals(formField.getSubForm().getId())){
                            continue;
                        }
                    }
                    Map<String, Object> field = new HashMap<>();
                    field.put("subFormId", Util.null2String(formField.getSubForm().getId()));
                    field.put("subFormName", formField.getSubForm() != null ? formField.getSubForm().getTitle() : "");
                    field.put("fieldId", Util.null2String(formField.getId()));
                    field.put("fieldName", formField.getTitle());
                    // canNotLink is derived from the component key, its type and the field's
                    // single flag.
                    field.put("canNotLink", FieldStaticUtils.getEbdfMultiSelect(
							formField.getComponentKey(),
							ComponentKeyAndDesc.getType(formField.getComponentKey()),
							formField.getSingle()));
                    field.put("objId", objId);
                    field.put("fieldType", ComponentKeyAndDesc.getType(formField.getComponentKey()));
                    field.put("componentKey", formField.getComponentKey());
                    field.put("complexId", formField.getComplexField() != null ? formField.getComplexField().getId() : "");
                    field.put("parentId", formField.getParentId());
                    fields.add(field);
                }

            }
        } else {
            // Non-physical detail fields are looked up by the object's form id, not the object id.
            fields = ebCommonlistDao.getDetailFieldsByFormId(obj.getFormId(), user.getTenantKey(),subFormId);
        }
        return fields;
    }

    public List<Map<String, Object>> getMainFieldsByObjId(Long objId, SimpleEmployee user) {
        // No list id means multi-table settings from a list are not applied.
        return this.getMainFieldsByObjId(null, objId, user);
    }
    public List<Map<String, Object>> getMainFieldsByObjId(Long listId, Long objId, SimpleEmployee user) {
        // Uses the default excludeMultiPhysical dto.
        return this.getMainFieldsByObjId(listId, objId, user, PublicFieldDto.excludeMultiPhysical());
    }

    /**
     * Returns main-form fields as maps, sorted by show order on the physical path, with dataKey
     * and otherProperties included.
     */
    public List<Map<String, Object>> getMainFieldsByObjId(Long listId, Long objId, SimpleEmployee user, PublicFieldDto publicFieldDto) {
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);

        List<Map<String, Object>> fields = new ArrayList<>();
        if ("physical".equals(obj.getTableType())) {
            List<FormField> formFields = ebFormSDKGetFields.getMainFieldsByFormId(obj.getFormId(), user);
            // With a positive list id, that list's multiTables value is written onto the caller's
            // dto before filtering; a missing list writes "".
            if (listId != null && listId > 0) {
                com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
                String multiTables = listInfo == null ? "" : listInfo.getMultiTables();
                publicFieldDto.setMutliTable(multiTables);
            }

            // Filtering runs with the dto that now carries the list's multi-table setting.
            formFields = multiPhysicalTableService.filterFormFields(formFields, obj.getFormId(), user, publicFieldDto);

            // Ascending showOrder, so a field with show order 1 comes before one with 5.
            formFields = formFields.stream().sorted(Comparator.comparing(FormField::getShowOrder)).collect(Collectors.toList());

            for (FormField formField : formFields) {
                Map<String, Object> fieldMap = new HashMap<>();
                fieldMap.put("fieldId", Util.null2String(formField.getId()));
                fieldMap.put("fieldName", formField.getTitle());
                fieldMap.put("dataKey", formField.getDataKey());
                fieldMap.put("objId", Util.null2String(objId));
                fieldMap.put("fieldType", ComponentKeyAndDesc.getType(formField.getComponentKey()));
                fieldMap.put("componentKey", formField.getComponentKey());
                fieldMap.put("canNotLink", FieldStaticUtils.getEbdfMultiSelect(
                        formField.getComponentKey(),
                        ComponentKeyAndDesc.getType(formField.getComponentKey()),
                        formField.getSingle()
                ));
                fieldMap.put("complexId", formField.getComplexField() != null ? formField.getComplexField().getId() : "");
                fieldMap.put("otherProperties", formField.getOtherProperties());
                fields.add(fieldMap);
            }
        } else {
        	// Non-physical main fields come from the DAO by object id and tenant.
        	fields = ebCommonlistDao.getMainFieldsByObjId(objId, user.getTenantKey());
        }
        return fields;
    }

    /**
     * Main-form fields that can be used for ordering, as maps with a "single" flag of "1" or "0".
     */
    public List<Map<String, Object>> getMainFieldsByObjIdForOrder(Long objId, SimpleEmployee user) {
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);

        List<Map<String, Object>> fields = new ArrayList<>();
        if ("physical".equals(obj.getTableType())) {
        	// The query asks only for undeleted fields whose component key is in
        	// orderComponentKeys.
        	FormFieldSearchEntity entity = new FormFieldSearchEntity();
        	entity.setFormId(obj.getFormId());
        	entity.setIsDelete(0);
        	entity.setComponentKeyList(orderComponentKeys);
            List<FormField> formFields = ebFormSDKGetFields.listBySearchEntityFilter(entity, user);
            
            // Uses the filterFormFields overload without a dto.
            formFields = multiPhysicalTableService.filterFormFields(formFields, obj.getFormId(), user);
            
            for (FormField formField : formFields) {
            	// Rechecks the component key, dropping any field outside orderComponentKeys that
            	// the query returned.
            	if(!orderComponentKeys.contains(formField.getComponentKey())) {
            		continue;
            	}
                Map<String, Object> fieldMap = new HashMap<>();
                fieldMap.put("fieldId", Util.null2String(formField.getId()));
                fieldMap.put("fieldName", formField.getTitle());
                fieldMap.put("fieldType", ComponentKeyAndDesc.getType(formField.getComponentKey()));
                fieldMap.put("componentKey", formField.getComponentKey());
                fieldMap.put("canNotLink", FieldStaticUtils.getEbdfMultiSelect(
                        formField.getComponentKey(),
                        ComponentKeyAndDesc.getType(formField.getComponentKey()),
                        formField.getSingle()
                ));
                // single becomes "1" only when getSingle() is exactly TRUE; null or false gives
                // "0".
                if(formField != null && formField.getSingle() != null && formField.getSingle().equals(true)){
                    fieldMap.put("single", "1");
                }else {
                    fieldMap.put("single", "0");
                }
                fields.add(fieldMap);
            }
        } else {
        	// Non-physical order fields come from the DAO.
        	fields = ebCommonlistDao.getMainFieldsByObjIdForOrder(objId, user.getTenantKey());
        }
        return fields;
    }


    /**
     * Sub-form fields usable for ordering, each tagged with its sub-form id and name.
     */
    public List<Map<String, Object>> getDetailFieldsByObjIdForOrder(Long objId, SimpleEmployee user, Long subFormId) {
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
        List<Map<String, Object>> fields = new ArrayList<>();
        if ("physical".equals(obj.getTableType())) {
            List<FormField> formFields = ebFormSDKGetFields.getDetailFieldsWithSubFormNameByFormId(obj.getFormId(), 0, user);
            formFields = multiPhysicalTableService.filterFormFields(formFields, obj.getFormId(), user);
            for (FormField formField : formFields) {
                // Same component-key restriction as the main-form order list.
                if(!orderComponentKeys.contains(formField.getComponentKey()))continue;
                // With a positive subFormId, ids are compared as strings, so a field with no
                // sub-form is dropped; otherwise fields of all sub-forms are kept.
                if(Util.getLongValue(subFormId)>0){
                    if(formField.getSubForm()==null || !Util.null2String(subFormId).equals(Util.null2String(formField.getSubForm().getId()))){
                        continue;
                    }
                }
                Map<String, Object> fieldMap = new HashMap<>();
                fieldMap.put("fieldId", Util.null2String(formField.getId()));
                fieldMap.put("objId", Util.null2String(objId));
                // A field with no sub-form gets "" for both sub-form id and name instead of
                // failing.
                fieldMap.put("subFormId", formField.getSubForm()==null?"":Util.null2String(formField.getSubForm().getId()));
                fieldMap.put("subFormName", formField.getSubForm()==null?"":formField.getSubForm().getTitle());
                fieldMap.put("fieldName", formField.getTitle());
                fieldMap.put("fieldType", ComponentKeyAndDesc.getType(formField.getComponentKey()));
                fieldMap.put("componentKey", formField.getComponentKey());
                fieldMap.put("canNotLink", FieldStaticUtils.getEbdfMultiSelect(
                        formField.getComponentKey(),
                        ComponentKeyAndDesc.getType(formField.getComponentKey()),
                        formField.getSingle()
                ));
                // Same rule as the main-form variant: "1" only for a non-null true single flag.
                fieldMap.put("single", formField.getSingle()!=null &&formField.getSingle() ?"1":"0");
                fields.add(fieldMap);
            }
        } else {
        	// The non-physical branch passes the form id resolved from the object.
        	fields = ebCommonlistDao.getDetailFieldsByObjIdForOrder(obj.getFormId(), user.getTenantKey(),subFormId);
        }
        return fields;
    }

    

	/**
	 * Main-form fields offered as filter conditions, with "config" mirroring otherProperties on
	 * both branches.
	 */
	public List<Map<String, Object>> getMainFieldsByObjIdForFilterWithoutUnInputable(Long objId, SimpleEmployee user) {
		EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);

        List<Map<String, Object>> fields = new ArrayList<>();
        if ("physical".equals(obj.getTableType())) {
			FormFieldSearchEntity entity = new FormFieldSearchEntity();
			entity.setIsDelete(0);
			// 图片多选，分割线，都不作为过滤条件
			String[] notInputableComponentKeys = new String[] {"radioboximg", "DividingLine"};
			entity.setNotComponentKeyList(Arrays.asList(notInputableComponentKeys));
            // The query also brings sub-form and complex-field context, which the loop uses to
            // drop rows of matrix components.
            List<FormField> formFields = ebFormSDKGetFields.getFieldsWithSubFormAndComplexFieldFilter(obj.getFormId(), entity, user);
            
            formFields = multiPhysicalTableService.filterFormFields(formFields, obj.getFormId(), user);
            
            for (FormField formField : formFields) {
            	// 多选行不作为过滤条件
            	if (formField.getComplexField() != null && "MatrixComponent".equals(formField.getComplexField().getComponentKey())) {
            		continue;
            	}
            	
            	// 特定控件不作为过滤
            	if (unsupportedFilterComp.contains(formField.getComponentKey())) {
            		continue;
            	}
            	
                Map<String, Object> fieldMap = new HashMap<>();
                fieldMap.put("fieldId", Util.null2String(formField.getId()));
                fieldMap.put("objId", Util.null2String(objId));
                fieldMap.put("fieldName", formField.getTitle());
                fieldMap.put("fieldType", ComponentKeyAndDesc.getType(formField.getComponentKey()));
                fieldMap.put("complexId", formField.getComplexField() == null ? "" : formField.getComplexField().getId());
                fieldMap.put("componentKey", formField.getComponentKey());
                fieldMap.put("canNotLink", FieldStaticUtils.getEbdfMultiSelect(
                        formField.getComponentKey(),
                        ComponentKeyAndDesc.getType(formField.getComponentKey()),
                        formField.getSingle()
                ));
                fieldMap.put("otherProperties", formField.getOtherProperties());
                // config and otherProperties hold the same value, matching the copy made on the
                // non-physical branch.
                fieldMap.put("config", formField.getOtherProperties());
                // templateId and sourceModule appear only on the physical branch here.
                fieldMap.put("templateId", formField.getDataTemplateId());
                fieldMap.put("sourceModule", formField.getSourceModule());
                fields.add(fieldMap);
            }
        } else {
        	fields = ebCommonlistDao.getMainFieldsByObjIdForFilterWithoutUnInputable(objId, user.getTenantKey());
        	// Copies otherProperties into config so both branches return the same key; a null or
        	// empty DAO result is returned unchanged.
        	if(fields!=null&&fields.size()>0){
	            for(Map<String,Object>field:fields){
	                field.put("config", field.get("otherProperties"));
	            }
	        }
        }
        
        return fields;	
	}
	
	/**
	 * Sub-form fields offered as filter conditions, for one sub-form or all of them.
	 */
	public List<Map<String, Object>> getDetailFieldsByFormIdForFilterWithoutUnInputable(Long objId, SimpleEmployee user,
			Long subFormId) {
	    List<Map<String, Object>> fields = new ArrayList<>();
	    EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
        // An object whose form has no sub-forms returns an empty list for both table types before
        // any query.
        List<Long> subFormIds = ebFormSDKGetSubForms.getSubFormIds(obj.getFormId());
        if (subFormIds == null || subFormIds.size() == 0) {
            return new ArrayList<>();
        }

		if ("physical".equals(obj.getTableType())) {
			FormFieldSearchEntity entity = new FormFieldSearchEntity();
			entity.setIsDelete(0);
			// A positive subFormId restricts the query to that sub-form; otherwise subFormId is
			// set to 0 and the query is given every sub-form id of the form.
			if (Util.isNotEmpty(subFormId) && subFormId > 0) {
				entity.setSubFormId(subFormId);
			} else {
				entity.setSubFormId(0L);
				entity.setSubFormIds(subFormIds);
			}
			// 图片多选，分割线，都不作为过滤条件
			String[] notInputableComponentKeys = new String[] {"radioboximg", "DividingLine"};
			// Same query-level exclusions as the main-form filter list.
			entity.setNotComponentKeyList(Arrays.asList(notInputableComponentKeys));
			List<FormField> formFields = ebFormSDKGetFields.getFieldsWithSubFormAndComplexFieldFilter(obj.getFormId(), entity, user);

            formFields = multiPhysicalTableService.filterFormFields(formFields, obj.getFormId(), user);
			
			for (FormField formField : formFields) {
				// 多选行不作为过滤条件
            	if (formField.getComplexField() != null && "MatrixComponent".equals(formField.getComplexField().getComponentKey())) {
            		continue;
            	}
            	
            	// 特定控件不作为过滤
            	if (unsupportedFilterComp.contains(formField.getComponentKey())) {
            		continue;
            	}
            	
				Map<String, Object> fieldMap = new HashMap<>();
				fieldMap.put("fieldId", Util.null2String(formField.getId()));
				fieldMap.put("objId", Util.null2String(objId));
				// A field with no sub-form gets "" for both sub-form id and name.
				fieldMap.put("subFormId", formField.getSubForm()==null?"":Util.null2String(formField.getSubForm().getId()));
				fieldMap.put("subFormName", formField.getSubForm()==null?"":formField.getSubForm().getTitle());
				fieldMap.put("fieldName", formField.getTitle());
				fieldMap.put("fieldType", ComponentKeyAndDesc.getType(formField.getComponentKey()));
				fieldMap.put("complexId", formField.getComplexField() == null ? "" : formField.getComplexField().getId());
				fieldMap.put("componentKey", formField.getComponentKey());
				fieldMap.put("canNotLink", FieldStaticUtils.getEbdfMultiSelect(
						formField.getComponentKey(),
						ComponentKeyAndDesc.getType(formField.getComponentKey()),
						formField.getSingle()
				));
				// null2String gives config and otherProperties the same string, with a null value
				// turned into a string by null2String.
				String otherProperties = Util.null2String(formField.getOtherProperties());
				fieldMap.put("config", otherProperties);
				fieldMap.put("otherProperties", otherProperties);
				
				fields.add(fieldMap);
			}
		} else {
			// Non-physical branch uses the form id and passes subFormId through to the DAO.
			fields = ebCommonlistDao.getDetailFieldsByFormIdForFilterWithoutUnInputable(obj.getFormId(), user.getTenantKey(), subFormId);
			// Copies otherProperties into config, as on the main-form filter path.
			if(fields!=null&&fields.size()>0){
				for(Map<String,Object>field:fields){
					field.put("config", field.get("otherProperties"));
				}
			}
		}

		return fields;
	}


	/**
	 * Returns the object's fields as Field entities; a missing cache entry falls to the
	 * non-physical DAO branch.
	 */
	public List<Field> getEbuilderFields(Long objId, SimpleEmployee user) {
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);

		List<Field> ebuilderFields;
		if(obj!=null && "physical".equals(obj.getTableType())){
            ebuilderFields = this.ebCommonphysicalTableListDao.getEbuilderFields(objId, user.getTenantKey());

            // Physical fields are numbered from 1 in the order returned, e.g. the third field gets
            // number 3.
            int i = 1;
            for (Field field : ebuilderFields) {
                String type = ComponentKeyAndDesc.getType(field.getComponentKey());
                // The multi-select flag is recomputed from the component key, its type and the
                // stored flag, then stored with the type.
                Boolean multiSelect = FieldStaticUtils.getEbdfMultiSelect(field.getComponentKey(), type, field.getMultiSelect());
            	field.setType(type);
            	field.setNumber(i++);
                field.setMultiSelect(multiSelect);
            }
		}
		else{
            // Non-physical fields come from the list DAO without renumbering.
            ebuilderFields = this.ebCommonlistDao.getEbuilderFields(objId, user.getTenantKey());

        }
		return ebuilderFields;
	}

	// 过期时间4个小时
	@WeaverCacheComInfo(
			cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).physicalTableListDao.getKey(#p0)",
			index = "'getListFields:'+#p0+#p1+#p2+#p3+#p4",
			expireTime = 4 * 60 *60,
			tableNames = "ebdf_list_field",
			cacheModule = "EBUILDER_FORM",
			depict = "获取表格显示列"
	)
	List<ListField> getListFieldsNew(Long listId, SimpleEmployee user, String isMobile, PublicFieldDto publicFieldDto, boolean isDetail){
		// An unknown list returns Collections.emptyList(), which is immutable; callers only
		// iterate it.
		com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonListDao.selectByPrimaryKey(listId);
		if(list==null){
			return Collections.emptyList();
		}

		// Stored column rows for the list, mobile when isMobile is "1", for the given third-party
		// flag and tenant.
		List<ListField> listFields = this.ebdfListFieldBaseService.getListFields(
				listId,
                Util.equals("1", isMobile),
                publicFieldDto.getThirdPartyFlag(),
                user.getTenantKey()
        );

		// No stored columns: returned as is, with no field lookup.
		if (CollectionUtils.isEmpty(listFields)) {
		    return listFields;
        }
        List<String> fieldIds = listFields.stream()
                .map(ListField::getFieldId)
                .map(Util::null2String)
                .collect(Collectors.toList());

		// All field definitions of the list's object, narrowed by the dto; these supply names,
		// types and sub-form ids.
		List<Field> allFieldsByIds = this.fieldPublicDao.getAllFieldsByObjId(list.getObjId(), user, publicFieldDto);

		// Keyed by numeric id; duplicate ids keep the first definition.
		Map<Long, Field> fieldMap = allFieldsByIds.stream().
				collect(Collectors.toMap(f -> Util.getLongValue(f.getId()), f -> f, (k1, k2) -> k1));

		// Drops columns whose field id has no definition in the map, so the later lookups in this
		// method find a match.
		listFields = listFields.stream().filter(lf -> {
			Long fieldId = lf.getFieldId();
			Field fieldObj = fieldMap.get(fieldId);
			return fieldObj != null;
		}).collect(Collectors.toList());

        // Example: a field with subFormId 12 is kept only when isDetail is true, and one with 0
        // only for main columns.
        listFields = listFields.stream().filter(lf -> {
            Long fieldId = lf.getFieldId();
            Field fieldObj = fieldMap.get(fieldId);
            Long subFormId = Util.getLongValue(fieldObj.getSubFormId());

            return isDetail ? subFormId > 0 : subFormId <= 0;
        }).collect(Collectors.toList());

        // Nothing left after the split: returned without enrichment.
        if (CollectionUtils.isEmpty(listFields)) {
            return listFields;
        }


		listFields.forEach((listField) -> {
			Long fieldId = listField.getFieldId();

			// System fields get objId 0, which the public methods test as "0"; custom fields get
			// the list's object id.
			boolean isSystemField = SystemFieldEnum.checkSystemField(Util.null2String(fieldId));
			if(isSystemField) {
				listField.setObjId(0L);
			}else {
				listField.setObjId(list.getObjId());
			}

			Field fieldObj = fieldMap.get(fieldId);
			if (fieldObj != null) {
                // Custom fields take the definition's show name; system fields take its name
                // instead.
                listField.setFieldName(fieldObj.getShowName());
                if(isSystemField) {
                    listField.setFieldName(fieldObj.getName());
                }
                listField.setFieldType(fieldObj.getType());
                listField.setComponentKey(fieldObj.getComponentKey());
                // canNotLink is the inverse of multiSelect, and a null multiSelect gives true;
                // e.g. multiSelect false gives canNotLink true.
                listField.setCanNotLink(fieldObj.getMultiSelect() == null ? true:!fieldObj.getMultiSelect());
                // complexId is set only when the definition has one; otherwise it is null.
                listField.setComplexId(Util.isNotEmpty(fieldObj.getComplexId()) ? Util.getLongValue(fieldObj.getComplexId()) : null);
            }

		});

		// Returns the filtered, enriched rows; the public methods then fill show names and
		// defaults.
		return listFields;
	}
}
