/*
 * Tells whether forms, lists, buttons, permissions and data rows live in a physical table (table
 * type "physical"), and turns list search input into SQL WHERE text over the main-table alias
 * form_table_data. The condition builders load a list's filters, map field ids to columns with the
 * map from getFieldsIdToNameMap, write conditions, and add bind values to the caller's paramsMap
 * in the order of the '?' they emit. Sub-form conditions are collected per sub-form and field,
 * then folded into exists or not exists sub-queries, or written against detail_table when
 * isSubFormMain is set. Two ThreadLocals keep resolved filter lists for later calls on the same
 * thread.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.form.physical.dao.FormTableFieldDao;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.form.physical.service.FormTableService;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.common.form.stat.filter.FilterFormDataService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.coms.dev.base.service.EbuilderConditionService;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.util.ebform.EbFormCheckTableType;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.group.GroupDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlDao;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlFilterSetDao;
import com.zalmevel.ebuilder.form.base.list.service.impl.IListSearchConfigServiceUtil;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ReconbineFilter;
import com.zalmevel.ebuilder.form.base.utils.right.RightUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.association.AssociationPermissionDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.ebuilder.form.sdk.cache.EbuilderObjComInfo;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.mybatis.placeholder.interceptor.PlaceholderInterceptor2;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.utils.SearchParamUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.CommonConditionHandler;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupSet;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.PositionComponentFieldServiceImpl;
import java.util.Collections;
import java.util.Comparator;
import org.apache.commons.collections.CollectionUtils;
import com.baomidou.mybatisplus.annotation.DbType;
import com.zalmevel.ebuilder.form.base.utils.SqlEscapeUtil;
import com.zalmevel.ebuilder.form.common.entity.tool.DateformatEnum;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldStaticUtils;
import com.zalmevel.ebuilder.form.base.dto.view.PhysicalListFilterDto;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.constant.ListFilterConstants;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;
import java.util.Arrays;
import java.util.Set;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.field.VirtualSysFieldEnum;
import com.zalmevel.ebuilder.form.data.utils.DataTransUtils;
import com.zalmevel.ebuilder.form.common.entity.field.systemfield.SystemFieldInitializeEnum;
import java.util.Collection;
import java.util.StringJoiner;
import org.apache.commons.compress.utils.Lists;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderListConfig;
import com.zalmevel.loom.core.util.ApplicationContextUtil;
import org.springframework.transaction.annotation.Transactional;

@Component
@AopClass
public class PhysicalTableUtil implements EbFormCheckTableType {
    /**
     * Advanced-search filters resolved by getAdvanceConditionSql for the current thread. When this
     * holds a non-empty list, that method copies it instead of reloading filters, recombining
     * options and merging associated parameters. A fresh ArrayList is made both when storing and
     * when reading, so appending quick filters to the working list leaves the stored list
     * unchanged, although the ListFilter objects inside are shared between them.
     */
    public static final ThreadLocal<List<ListFilter>> advanceFilterListForListGroup = new ThreadLocal<>();
    /**
     * Filter field maps resolved by getFilterSql for the current thread when conditionFrom is
     * "list". A non-null value is used in place of the DAO query. Both storing and reading go
     * through a JSON round trip, which builds separate map objects, so changes made to the working
     * list afterwards do not reach the stored copy.
     */
    public static final ThreadLocal<List<Map<String, Object>>> filterListForListGroup = new ThreadLocal<>();
    /**
     * Static handle on the configuration, fetched from the Spring context on first use inside the
     * static cutoffFieldValue, which cannot reach the injected ebuilderConfiguration field.
     */
    private static EbuilderConfiguration EB_CONFIGURATION;
    private final char ESCAPE_CHAR = '/';

    @Autowired
    private ObjDao objDao;
    @Autowired
    private FormTableFieldDao formTableFieldDao;
    @Autowired
    private RightSqlDao rightSqlDao;
    @Autowired
    private RightUtil rightUtil;
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private RightSqlFilterSetDao rightSqlFilterSetDao;
    @Autowired
    private GroupDao groupDao;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private FilterFormDataService filterFormDataService;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private PermissionMergeService permissionMergeService;
    @Autowired
    private ButtonDao buttonDao;
    @Autowired
    private FormService formService;
    @Autowired
    private AssociationPermissionDao associationPermissionDao;
    @Autowired
    private PhysicalTableRightSqlUtil physicalTableRightSqlUtil;
    @Autowired
    private PhysicalTableFieldsUtil physicalTableFieldsUtil;
    @Autowired
    private ReconbineFilter reconbineFilter;
    @Autowired
    private ClassficationHelper classficationHelper;
    @Autowired
    private EbuilderConditionService ebuilderConditionService;
    @Autowired
    private FieldsUtil fieldsUtil;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    @Qualifier("ebuilderform_EbCommonListSearchConfigServiceUtil")
    private IListSearchConfigServiceUtil listSearchConfigServiceUtil;

    @Autowired
    ComInfoCache comInfoCache;
    @Autowired
    private FormTableService formTableService;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private MultiPhysicalTableService multiPhysicalTableService;
    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    /**
     * Result is cached per listId with expireTime 4 * 60 * 60 = 14400, tied to the ebdf_list
     * table. It is true only when the object behind the list has table type exactly "physical", so
     * a view form (vform) gives false even when its source is physical; checkRealTableType is the
     * variant that follows the source.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listDao.getKey(#listId)",
            index = "{'checkIsPhysicalTableByListId:',#listId}", expireTime = 4 * 60 * 60, tableNames = "ebdf_list",
            cacheModule = "EBUILDER_FORM", depict = "检查表单类型")
    public boolean checkIsPhysicalTableByListId(Long listId){
        String tableType=objDao.getObjTableTypeByListId(listId);
        return "physical".equals(tableType);
    }
    /**
     * 获取真实的表单类型，处理视图表单的场景
     * @param listId
     * @return
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listDao.getKey(#listId)",
            index = "{'checkRealTableType:',#listId}", expireTime = 4 * 60 * 60, tableNames = "ebdf_list",
            cacheModule = "EBUILDER_FORM", depict = "检查表单类型")
    public boolean checkRealTableType(Long listId) {
        // A list without an object becomes an empty Obj, so the table type is "" and the result is
        // false rather than an exception. For a view form the table type of its source object is
        // used instead: a vform whose vformSourceId points to a physical object yields true, while
        // one pointing to a non-physical object, or to an id whose type comes back null, yields
        // false.
        Obj obj = Optional.ofNullable(objDao.getObjByListId(listId)).orElse(new Obj());
        String tableType = Util.null2String(obj.getTableType());
        boolean isPhysical = false;
        if ("vform".equals(tableType)) {    //视图表单为逻辑校验场景特殊处理
            String vFormSourceId = Util.null2String(obj.getVformSourceId());
            tableType = Util.null2String(objDao.getObjTableTypeByObjId(Util.getLongValue(vFormSourceId)));
        }
        isPhysical = "physical".equals(tableType);
        return isPhysical;
    }
    /**
     * True for a list whose object exists and is not a view form. A view form counts when its
     * source type equals SourceType.FORM's face (ignoring case), or equals SourceType.LOGIC's face
     * and the object named by vformSourceId is found for the user's tenant. A missing list object,
     * or a vform with another source type, gives false.
     */
    public boolean checkFormDataSource(Long listId, SimpleEmployee user) {
        boolean isEbForm = false;
        Obj obj = objDao.getObjByListId(listId);
        if (Util.isNotEmpty(obj)) {
            String tableType = Util.null2String(obj.getTableType());
            if ("vform".equals(tableType)) {
                String sourceType = Util.null2String(obj.getVformSourceType());
                if (SourceType.FORM.getFace().equalsIgnoreCase(sourceType)) {
                    isEbForm = true;
                } else if (SourceType.LOGIC.getFace().equalsIgnoreCase(sourceType)) {
                    String vFormSourceId = Util.null2String(obj.getVformSourceId());
                    //虚拟表,判断源表单是否存在
                    Obj realObj = objDao.selectByPrimaryKey(Util.getLongValue(vFormSourceId), user.getTenantKey());
                    if (Util.isNotEmpty(realObj)) {
                        isEbForm = true;
                    }
                }
            } else {
                isEbForm = true;
            }
        }
        return isEbForm;
    }

    /**
     * True only when a PhysicalData row exists for this id and its formTableId is greater than
     * zero, so a row with formTableId 0 counts as not physical.
     */
    public boolean checkIsPhysicalTableByDataId(Long dataId){
        PhysicalData physicalData =physicalTableDataDao.getPhysicalDataByFormTableId(dataId);
        return physicalData!=null && physicalData.getFormTableId() > 0;
    }

    public boolean checkIsPhysicalTableByFormDataId(Long formDataId){
        PhysicalData physicalData =physicalTableDataDao.getPhysicalDataByFormDataId(formDataId);
        return physicalData!=null && physicalData.getFormTableId() > 0;
    }
    /**
     * @param objId 表单id
     * @return 是否为物理表单
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).checkObj.getKey(#objId)",
            index = "{'checkIsPhysicalTableByObjId:',#objId}", expireTime = 4 * 60 * 60, tableNames = "ebdf_obj",
            cacheModule = "EBUILDER_FORM", depict = "检查表单类型")
    public boolean checkIsPhysicalTableByObjId(Long objId) {
        // Reads the object through the shared comInfoCache rather than objDao. An unknown objId
        // raises NoSuchFormOrListException carrying the id as text, so callers get an exception,
        // not false.
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
        if (Util.isEmpty(obj)) {
            throw new NoSuchFormOrListException(String.valueOf(objId));
        }
        return "physical".equals(obj.getTableType());
    }
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).checkObj.getKey(#objId)",
            index = "{'checkIsPhysicalTableByObjId:',#objId,#tenantKey}", expireTime = 4 * 60 * 60, tableNames = "ebdf_obj",
            cacheModule = "EBUILDER_FORM", depict = "检查表单类型")
    public boolean checkIsPhysicalTableByObjId(Long objId, String tenantKey) {
        // tenantKey only enters the cache index; the lookup itself is by objId alone, and a
        // missing object raises NoSuchFormOrListException without a message.
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
        if (Util.isEmpty(obj)) {
            throw new NoSuchFormOrListException();
        }
        String tableType = obj.getTableType();
        return "physical".equals(tableType);
    }
    public boolean checkIsPhysicalTableByFormId(Long formId){
        // A missing form gives false; otherwise the answer comes from Form.isPhysicalTable, not
        // from comparing a table-type string.
        Form form=formService.getById(formId);
        return form != null && form.isPhysicalTable();
    }

    public boolean checkIsPhysicalTableByPermissionId(Long permissionId){
        // Like the association, button-permission and page checks below, this compares a
        // table-type string fetched by id with "physical"; a null type yields false.
        String table_type=permissionMergeService.getTableTypeByBelongId(permissionId);
        return table_type!=null && "physical".equals(table_type);
    }

    public boolean checkIsPhysicalTableByAssociationPermissionId(Long id){
        String table_type=associationPermissionDao.getTableTypeById(id);
        return table_type!=null && "physical".equals(table_type);
    }
    public boolean checkIsPhysicalTableByButtonPermissionId(Long id){
        String table_type=physicalTableDataDao.getTableTypeByButtonPermissionId(id);
        return table_type!=null && "physical".equals(table_type);
    }
    public boolean checkIsPhysicalTableByPageId(String pageId){
        String table_type=physicalTableDataDao.getTableTypeByPageId(pageId);
        return "physical".equals(table_type);
    }
    public boolean checkIsPhysicalTableByButtonId(Long buttonId, String tenantKey){
        // The button is loaded by its id converted to text for the tenant, and the button's objId
        // is then resolved to a table type through objDao.
        Button button = buttonDao.selectButtonById(Util.null2String(buttonId), tenantKey);
        Long objId = button.getObjId();
        String tableType = objDao.getObjTableTypeByObjId(objId);
        return "physical".equals(tableType);
    }
    public Map<String, String> checkIsPhysicalTableByIds(List<Long> ids, String tenantKey) {
        // Answers many ids in one query, returning id text mapped to table type; null or empty ids
        // return an empty map without touching the database. Row keys are lower-cased first so
        // rows keyed ID/TABLETYPE or id/tabletype are read the same way: a row {ID=7,
        // TABLETYPE=physical} becomes "7" -> "physical". Values pass through Util.null2String, and
        // a later row with the same id overwrites an earlier one.
        Map<String, String> tableTypeMap=new HashMap<>();
        if(Util.isEmpty(ids)){
            return tableTypeMap;
        }
        List<Map<String,Object>> maps = physicalTableDataDao.getTableTypeByIds(ids, tenantKey);
        List<Map<String,String>>idTableMapList=new ArrayList<>();
        maps.forEach(
                n->{
                    Map<String, String> idsMap = new HashMap<>();
                    n.forEach((k,v)->{
                        String s = idsMap.put(k.toLowerCase(), Util.null2String(v));
                    });
                    idTableMapList.add(idsMap);
                }
        );
        idTableMapList.forEach(
                n->{String s = tableTypeMap.put(n.get("id"), n.get("tabletype"));}
        );
        return tableTypeMap;
    }

    public boolean checkIsPhysicalTableByBrowserParams(Map<String, Object> param, SimpleEmployee user){
        // The browser parameters are resolved into a search parameter whose formId is used as an
        // object id and loaded for the user's tenant; the object's table type then decides the
        // answer.
        FilterFormDataSearchParam filterFormDataSearchParam = filterFormDataService.findFilterFormDataSearchParam(param, user);
        Long objId = filterFormDataSearchParam.getFormId();
        Obj obj=objDao.selectByPrimaryKey(objId, user.getTenantKey());
        return "physical".equals(obj.getTableType());
    }

    /**
     * Cached per tenant key (empty when simple has none) and formId, tied to ebdf_field, with
     * expireTime 60 * 60 = 3600. Deleted fields are dropped and fields lacking an id or a column
     * name are skipped, so the map returns null for those ids. Example: a live field 5011 on
     * column f_amount gives "5011" -> "f_amount"; the key is the id as text because the condition
     * builders look it up with String field ids.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getFieldsIdToNameMap.getKey(#formId)", index = "{#simple?.tenantKey?:'',#formId}",
        tableNames = "ebdf_field", expireTime = 60 * 60, cacheModule = "EBUILDER_FORM", depict = "获取物理表字段id和物理字段名的map")
    public Map<String, String> getFieldsIdToNameMap(Long formId,SimpleEmployee simple){
        Map<String,String> fieldColumnNameMap = new HashMap<>();
        List<FormTableField> fields = formTableFieldDao.getFieldAllByFormId(formId,null,null,simple);
        fields = fields.stream().filter(e -> !e.getFormField().isDelete()).collect(Collectors.toList());
        for (FormTableField formTableField : fields) {
            if (Util.isNotEmpty(formTableField.getFormField().getId()) && Util.isNotEmpty(formTableField.getColumnName())) {
                fieldColumnNameMap.put(StringUtils.toString(formTableField.getFormField().getId()), formTableField.getColumnName());
            }
        }
        return fieldColumnNameMap;
    }

    public PhysicalData getPhysicalDataByFormTableId(Long formTableId){
        // A null or empty id returns null, whereas an id with no stored row returns a new empty
        // PhysicalData through Util.emptyOr, so callers can tell missing input from missing data.
        if (Util.isEmpty(formTableId)) {
            return null;
        }
        return Util.emptyOr(physicalTableDataDao.getPhysicalDataByFormTableId(formTableId), new PhysicalData());
    }
    public PhysicalData getPhysicalDataByFormDataId(Long formDataId) {
        // Same null and empty rules as getPhysicalDataByFormTableId, keyed by form data id.
        if (Util.isEmpty(formDataId)) {
            return null;
        }
        return Util.emptyOr(physicalTableDataDao.getPhysicalDataByFormDataId(formDataId), new PhysicalData());
    }


    /**
     * Builds the advanced-search condition for a physical list. Quick and advanced filters are
     * merged, the submitted values of each field become SQL joined by conditionType, sub-form
     * conditions are folded into sub-queries, group custom conditions are appended, and the whole
     * is wrapped as " (...)". Bind values are added to paramsMap in placeholder order: main-table
     * ones while scanning fields, sub-form ones when the sub-queries are assembled. With no filter
     * and no group custom set the result is "".
     */
    public String getAdvanceConditionSql(Map<String, String> fieldColumnNameMap, Map<String, Object> params, com.zalmevel.ebuilder.form.common.entity.list.List list, Obj obj, SimpleEmployee employee, String type, List<Map<String, Object>> paramsMap, Boolean includeDetailField, boolean isSubFormMain) {
        StringBuilder advanceConditionSql = new StringBuilder();
        Util.null2String(params.get("openSource"));
        String isMobile = Util.null2String(params.get("isMobile"));
        obj.getTableName();
        Long listId = list.getId();
        if (Util.isEmpty(list)) {
            throw new NoSuchFormOrListException();
        }

        String conditionType = " and ";
        // Only the literal "or" switches the joiner; null or any other type joins field conditions
        // with " and ".
        if ("or".equals(type)) {
            conditionType = " or ";
        }

        String tenantKey = employee.getTenantKey();
        String isAdvance = "0";
        // Quick filters are read with isAdvance "0" before the advanced ones with "1"; the quick
        // list is merged into the advanced list further down.
        List<ListFilter> quickSearchList = this.getListQuickOrCommonFilter(listId, tenantKey, isAdvance);
        isAdvance = "1";
        List<ListFilter> advanceSearchList = new ArrayList<>();
        // A list already stored for this thread replaces the DAO query, option recombination and
        // associated-parameter merge; a call that finds nothing stored does that work itself and
        // stores the result.
        if(Util.isNotEmpty(advanceFilterListForListGroup.get())){
            advanceSearchList = new ArrayList<>(advanceFilterListForListGroup.get());
        }else{
            advanceSearchList = this.getListQuickOrCommonFilter(listId, tenantKey, isAdvance);
            List<ListFilter> advanceSearchListForOther = Collections.emptyList();
            if(Util.isNotEmpty(advanceSearchList)){
                //递归处理关联字段自定义选项，取出parentId为当前字段的选项添加在后面
                advanceSearchListForOther= reconbineFilter.recombineFilterList(obj, advanceSearchList, list, employee, isMobile,false,true);
                advanceSearchList.addAll(advanceSearchListForOther);
            }
            //增加关联字段参数
            advanceSearchList = addAssociatedParams(params,advanceSearchList,employee,list);
            // The stored copy holds advanced, recombined and associated filters but not the quick
            // filters merged in below, so a later call on the thread repeats that merge itself.
            advanceFilterListForListGroup.set(new ArrayList<>(advanceSearchList));
        }

        // Group custom parameters and sets are fetched here but used only after the field loop,
        // where getCustomConditionsSql turns them into one more condition.
        Map<String, Object> groupCustomParams = rightUtil.getGroupCustomParams(params, tenantKey, listId);
        List<ListGroupSet> groupCustomSets = rightUtil.getGroupCustomSets(listId, tenantKey);
        // Merges quick filters by field id: a quick filter whose field already appears among the
        // advanced filters only marks that advanced entry with isAdvance "0", while one with a new
        // field is appended. Example: advanced fields [7, 9] and quick fields [9, 12] give [7, 9,
        // 12] with field 9 marked as quick. The Long ids are compared with equals, so they match
        // by value.
        if (null != quickSearchList && quickSearchList.size() > 0) {
            for(ListFilter quickSearch : quickSearchList){
                boolean flag = true;
                for (ListFilter advanceSearch : advanceSearchList) {
                    if (quickSearch.getFieldId().equals(advanceSearch.getFieldId())) {
                        advanceSearch.setIsAdvance("0");
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    advanceSearchList.add(quickSearch);
                }
            }
        }

        // fieldIdList drives one DAO call returning, per field, its fieldId, subFormId, tableName
        // and columnName; the two maps below index those rows by field id and by sub-form id.
        List<Long> fieldIdList = advanceSearchList.stream().map(field -> field.getFieldId()).collect(Collectors.toList());
        Map<Long, Map<String, String>> fieldSchemaMap = new HashMap<>();
        Map<Long, String> subFormSchemaMap = new HashMap<>();
        // detailFieldSql groups sub-form conditions as subFormId -> fieldId -> list of condition
        // strings, one per submitted entry or per range bound. detailFieldInfo keeps the last
        // column name seen for each sub-form, which detailFieldConditionSql uses for its null
        // test.
        Map<Long, Map<Long, List<String>>> detailFieldSql = new HashMap<>();
        Map<Long, String> detailFieldInfo = new HashMap<>();
        //存放明细条件的列表
        Map<String,FilterConditionTypeEnum> detailConditionType=new HashMap<>();
        // detailConditionTypes keeps, under the key subFormId concatenated with fieldId as text,
        // the condition type of each sub-form entry in order, so the k-th type can be paired with
        // the k-th condition when the sub-queries are assembled.
        Map<String, List<FilterConditionTypeEnum>> detailConditionTypes = new HashMap<>();
        List<Map<String, String>> physicalFieldInfoList = fieldIdList.size() > 0 ? this.physicalTableDataDao.getDetailTableNameAndColumnNameByFieldIds(fieldIdList) : new ArrayList<>();
        for (Map<String, String> map : physicalFieldInfoList) {
            fieldSchemaMap.put(Long.valueOf(String.valueOf(map.get("fieldId"))), map);
            String subFormId = String.valueOf(map.get("subFormId"));
            if (subFormId != null && !"".equals(subFormId)) {
                subFormSchemaMap.put(Util.getLongValue(subFormId), map.get("tableName"));
            }
        }
        // Sub-form bind values are held back here instead of going straight into paramsMap,
        // because sub-form SQL is appended after the main-table conditions and its values must
        // follow theirs; detailStringValue marks fields whose values came through the text branch.
        Map<String, Object> detailFieldParams = new HashMap<>();
        Map<String, List<String>> detailFieldParamsMap = new HashMap<>();
        Map<String, Boolean> detailStringValue = new HashMap<>();
        List<String> detailFieldValueList = new ArrayList<>();
        Map<String, Object> commonSearchFields = SearchParamUtil.getCommonSearchFields(params);
        // The merged list, quick and advanced filters alike, is passed through
        // multiPhysicalTableService.filterSearchFields before any SQL is written.
        advanceSearchList = multiPhysicalTableService.filterSearchFields(advanceSearchList, obj, employee);
        // Main-table filters (no subFormId, sorted as 0) come first, then sub-form filters by
        // ascending subFormId; Stream.sorted is stable on this ordered stream, so filters with
        // equal keys keep their merged order.
        List<ListFilter> advanceSearchListSorted = advanceSearchList.stream().sorted(Comparator.comparing(e -> Util.isEmpty(e.getSubFormId()) ? 0L : e.getSubFormId().longValue())).collect(Collectors.toList());
        if (Util.isNotEmpty(advanceSearchListSorted) || Util.isNotEmpty(groupCustomSets)) {
            String vPreFix = "form_table_data.";
            for (ListFilter quickSearch : advanceSearchListSorted) {
                String fieldId = Util.null2String(quickSearch.getFieldId());
                String fieldColumnName = fieldColumnNameMap.get(fieldId);
                // An empty number falls back to the field id. Any number other than "0" marks a
                // user field whose fieldName is replaced by its physical column below, while "0"
                // keeps the filter's own fieldName as a system column name.
                String number = Util.null2String(quickSearch.getNumber());
                if (StringUtils.isEmpty(number)) {
                    number = fieldId;
                }
                String fieldType = StringUtils.toString(quickSearch.getFieldType());
                // The id system field is given type String, so single-value id searches take the
                // text path rather than the number path.
                if (SystemFieldEnum.id.getFieldId().equals(Util.getLongValue(fieldId))) {
                    fieldType = "String";
                }
                String componentKey = Util.null2String(quickSearch.getComponentKey());
                // Field id 1 is searched as a Text component whatever its configured component
                // key.
                if (Util.equals("1", fieldId)) {
                    componentKey = "Text";
                }
                String fieldName = Util.null2String(quickSearch.getFieldName());
                String config = Util.null2String(quickSearch.getConfig());
                boolean multiSelect = Boolean.parseBoolean(StringUtils.toString(quickSearch.getMultiSelect()));
                String subFormId = StringUtils.toString(quickSearch.getSubFormId());
                Long filterId = quickSearch.getId();
                // When the caller excludes detail fields, a filter bound to a sub-form is skipped
                // before its value is read.
                if (!includeDetailField && StringUtils.isNotBlank(subFormId)) {
                    continue;
                }

                int optionEnable = quickSearch.getOptionEnable();
                String preFix = "form_table_data";
                if (!"0".equals(number)) {
                    fieldName = fieldColumnName;
                    preFix = "form_table_data";
                }

                String isContainsStr = "field_" + fieldId;
                // Only filters whose key field_<id> is among the common search parameters produce
                // SQL. The value has to be a list of maps, whose text form contains "{", so a bare
                // scalar under the key is skipped.
                if (commonSearchFields.containsKey(isContainsStr)) {
                    String valueString = StringUtils.toString(commonSearchFields.get(isContainsStr));
                    if (!valueString.contains("{")) {
                        continue;
                    }
                    String fieldValue = "";
                    // For employee-style filters (Employee component or field ids 2, 6, 102, 106)
                    // with the option switch on, the stored filter configuration may change
                    // optionEnable, which decides below whether values go through
                    // handleEmployeeCondValue.
                    if (optionEnable == 1 && ("Employee".equalsIgnoreCase(componentKey) || fieldId.equals("2") || fieldId.equals("6") || fieldId.equals("102") || fieldId.equals("106")) && Util.isNotEmpty(filterId)) {
                        //个性化增加权限
                        optionEnable  = this.listSearchConfigServiceUtil.getOptionEnableForEmployee(filterId,obj.getId(), tenantKey, "Employee",optionEnable);
                    }
                    // Each list entry is a map holding the value under the same field_<id> key and
                    // its condition type under field_<id>_condition_type; each entry that passes
                    // the checks below becomes its own condition joined by conditionType.
                    if (commonSearchFields.get(isContainsStr) instanceof List) {
                        List dataValues = (List) commonSearchFields.get(isContainsStr);
                        // A fresh value list per field: sub-form text and equality values of this
                        // field's entries are collected in entry order, and detailFieldParamsMap
                        // points at this same list.
                        detailFieldValueList = new ArrayList<>();
                        List<FilterConditionTypeEnum> filterConditionTypeEnums = new ArrayList<>();
                        for (int index = 0; index < dataValues.size(); ++index) {
                            StringBuilder advanceConditionSqlForField = new StringBuilder();
                            Map datavalue = (Map) dataValues.get(index);
                            fieldValue = "";
                            if (datavalue.get(isContainsStr) instanceof List) {//拿到查询参数值，根据不同的字段类型需要做不同的处理
                                // List values become one comma-separated string: employee values
                                // via handleEmployeeCondValue, cascade values by the cascader
                                // service's last-id rule, and others by mapping each id (or the id
                                // of a map item) through hanleSearchRawId2RealId. Example: items
                                // [{id:"3"}, "4"] give "3,4" when the mapping leaves them
                                // unchanged.
                                List idDataValues = (List) datavalue.get(isContainsStr);
                                // A three-item date value with the option switch on is first
                                // rewritten by handleDateCondValue before being joined.
                                if (optionEnable == 1 && (Util.equalsIgnoreCase("Date", componentKey) || Util.equalsIgnoreCase("DateComponent", componentKey)) && idDataValues.size() == 3) {
                                    idDataValues = this.rightUtil.handleDateCondValue(idDataValues);
                                }

                                if (optionEnable == 1 && ("Employee".equalsIgnoreCase(componentKey) || fieldId.equals("2") || fieldId.equals("6") || fieldId.equals("102") || fieldId.equals("106"))) {
                                    if (CollectionUtils.isNotEmpty(idDataValues)) {
                                        fieldValue = this.rightUtil.handleEmployeeCondValue(idDataValues, employee);
                                    }
                                } else if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
                                    CascaderFieldServiceImpl cascaderFieldService = (CascaderFieldServiceImpl) FieldManager.buildFieldService(componentKey);
                                    fieldValue = cascaderFieldService.buildLastIdFieldValue(fieldValue, idDataValues);
                                } else {
                                    String idValue;
                                    for (int idx = 0; idx < idDataValues.size(); ++idx) {
                                        if (idDataValues.get(idx) instanceof Map) {
                                            Map idDatavalue = (Map) idDataValues.get(idx);
                                            idValue = this.fieldsUtil.hanleSearchRawId2RealId(StringUtils.toString(idDatavalue.get("id")), componentKey);
                                        } else {
                                            idValue = this.fieldsUtil.hanleSearchRawId2RealId(StringUtils.toString(idDataValues.get(idx)), componentKey);
                                        }

                                        if (idx == idDataValues.size() - 1) {
                                            fieldValue = fieldValue + idValue;
                                        } else {
                                            fieldValue = fieldValue + idValue + ",";
                                        }
                                    }
                                }
                            } else if (datavalue.get(isContainsStr) instanceof Map) {
                                // A map holding only an empty id is skipped. A map with a value
                                // list is joined like the list case but without id mapping, and
                                // any other map is used through its string form, which is how
                                // {min,max} number ranges reach the range branch.
                                Map<String, Object> map = (Map) datavalue.get(isContainsStr);
                                if (map.containsKey("id") && Util.isEmpty(map.get("id")) && map.size() <= 1) {
                                    continue;
                                }

                                if (Util.isNotEmpty(map.get("value")) && map.get("value") instanceof List) {
                                    List idDataValues = (List) map.get("value");

                                    String idValue;
                                    for (int idx = 0; idx < idDataValues.size(); ++idx) {
                                        if (idDataValues.get(idx) instanceof Map) {
                                            Map idDatavalue = (Map) idDataValues.get(idx);
                                            idValue = StringUtils.toString(idDatavalue.get("id"));
                                        } else {
                                            idValue = StringUtils.toString(idDataValues.get(idx));
                                        }

                                        if (idx == idDataValues.size() - 1) {
                                            fieldValue = fieldValue + idValue;
                                        } else {
                                            fieldValue = fieldValue + idValue + ",";
                                        }
                                    }
                                } else {
                                    fieldValue = StringUtils.toString(datavalue.get(isContainsStr));
                                }
                            } else {
                                fieldValue = StringUtils.toString(datavalue.get(isContainsStr));
                            }

                            // The condition type is optional; when absent, the branches below
                            // choose their defaults: between for numbers, dates and times, in for
                            // id-list fields, tags and multi-select fields, like for text, eq
                            // otherwise.
                            FilterConditionTypeEnum fieldConditionType = FilterConditionTypeEnum.getFilterConditionTypeEnum(StringUtils.toString(datavalue.get(isContainsStr + "_condition_type")));
                            // An empty value produces SQL only for isNull and isNotNull. Other
                            // values are first shortened by cutoffFieldValue under the length
                            // limit configured for the list's object.
                            if (!"".equals(fieldValue) || fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                                fieldValue = cutoffFieldValue(fieldValue, Util.null2String(list.getObjId()));
                                // Removes form_table_data. from the name so the prefix is not
                                // written twice.
                                if (fieldName.contains(preFix + ".")) {
                                    fieldName = fieldName.replace(preFix + ".", "");
                                }

                                boolean isDetailField = false;
                                // For a sub-form field, buckets are created in detailFieldSql, the
                                // column comes from the schema row rather than fieldColumnNameMap,
                                // and the prefix becomes the sub-form table name, or detail_table
                                // when isSubFormMain is set.
                                if (StringUtils.isNotBlank(subFormId)) {
                                    isDetailField = true;
                                    if (!detailFieldSql.containsKey(Util.getLongValue(subFormId))) {
                                        detailFieldSql.put(Util.getLongValue(subFormId), new HashMap<>());
                                    }

                                    if (!detailFieldSql.get(Util.getLongValue(subFormId)).containsKey(Util.getLongValue(fieldId))) {
                                        detailFieldSql.get(Util.getLongValue(subFormId)).put(Util.getLongValue(fieldId), new ArrayList<>());
                                    }

                                    fieldName = fieldSchemaMap.get(Util.getLongValue(fieldId)).get("columnName");
                                    preFix = subFormSchemaMap.get(Util.getLongValue(subFormId));
                                    if(isSubFormMain){
                                        preFix = "detail_table";
                                    }
                                    detailFieldInfo.put(Util.getLongValue(subFormId), fieldName);
                                }

                                // Single-value fields are handled by type here; multi-select
                                // fields and component keys reported by isDoMultiSelect go to the
                                // in-style branch near the end.
                                if (!multiSelect && !ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                                    // Numbers default to between. eq, notEq, gt and lt write the
                                    // comparison directly; between-like types read a {min,max}
                                    // object or, with the option switch on, a stored
                                    // ListFilterSet; isNull and isNotNull write the null test
                                    // without a value.
                                    if ("Number".equals(fieldType)) {
                                        fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
                                        if (fieldConditionType != FilterConditionTypeEnum.isNull && fieldConditionType != FilterConditionTypeEnum.isNotNull) {

                                            if (fieldConditionType != FilterConditionTypeEnum.eq && fieldConditionType != FilterConditionTypeEnum.notEq && fieldConditionType != FilterConditionTypeEnum.gt && fieldConditionType != FilterConditionTypeEnum.lt) {
                                                // Range case. Example: an entry value
                                                // {"min":"10","max":"20"} on column c_7 gives " and
                                                // (form_table_data.c_7>=10 and
                                                // form_table_data.c_7<=20)"; only a max gives " and
                                                // (form_table_data.c_7<=20)". toNumberSql sends
                                                // bounds through BigDecimal, so a non-numeric bound
                                                // raises NumberFormatException instead of reaching
                                                // the SQL.
                                                if (fieldValue.contains("{") || optionEnable == 1) {//类型一是 普通 字数值 大小区间
                                                    String minValue = "";
                                                    String maxValue = "";
                                                    if (fieldValue.contains("{")) {
                                                        Map numberValueMap = JSONObject.parseObject(JSONObject.toJSONString(datavalue.get(isContainsStr)), Map.class);
                                                        minValue = toNumberSql(Util.null2String(numberValueMap.get("min")));
                                                        maxValue = toNumberSql(Util.null2String(numberValueMap.get("max")));
                                                    } else if (optionEnable == 1) {
                                                        //个性化类型，去查出对应条件
                                                        ListFilterSet listFilterSet = this.rightSqlDao.getListFilterSet(Util.getLongValue(fieldValue, 0L), tenantKey);
                                                        // With the option switch on, the value is a
                                                        // ListFilterSet id looked up for the tenant; an
                                                        // unknown id leaves both bounds empty, and then the
                                                        // entry writes no SQL.
                                                        if (listFilterSet != null) {
                                                            minValue = Util.null2String(listFilterSet.getMinNum());
                                                            maxValue = Util.null2String(listFilterSet.getMaxNum());
                                                        }
                                                    }

                                                    if (!Util.isEmpty(minValue) || !Util.isEmpty(maxValue)) {
                                                        advanceConditionSqlForField.append(conditionType).append("(");
                                                    }

                                                    if (!Util.isEmpty(minValue)) {
                                                        String fieldCondition = preFix + "." + fieldName + ">=" + minValue;
                                                        // Sub-form bounds go into the field's bucket while
                                                        // the parentheses still go to
                                                        // advanceConditionSqlForField; that builder is
                                                        // dropped for sub-form fields further down, so only
                                                        // the bucketed bounds count.
                                                        if (isDetailField) {
                                                            detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                        } else {
                                                            advanceConditionSqlForField.append(fieldCondition);
                                                        }
                                                    }

                                                    if (!Util.isEmpty(maxValue)) {
                                                        String tempString = " and ";
                                                        if (Util.isEmpty(minValue)) {
                                                            tempString = "";
                                                        }

                                                        String fieldCondition = tempString + preFix + "." + fieldName + "<=" + maxValue;
                                                        if (isDetailField) {
                                                            detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                        } else {
                                                            advanceConditionSqlForField.append(fieldCondition);
                                                        }
                                                    }

                                                    if (!Util.isEmpty(minValue) || !Util.isEmpty(maxValue)) {
                                                        advanceConditionSqlForField.append(")");
                                                    }
                                                } else if (!SystemFieldEnum.id.getFieldName().equalsIgnoreCase(fieldName) || fieldConditionType != FilterConditionTypeEnum.like && fieldConditionType != FilterConditionTypeEnum.notLike) {
                                                    // An id value is parsed as a long with 0 as
                                                    // fallback, so a non-numeric value turns into the
                                                    // condition form_table_data.id=0.
                                                    if ("id".equals(fieldName)) {
                                                        fieldValue = Util.null2String(Long.valueOf(Util.getLongValue(fieldValue, 0L)));
                                                        preFix = "form_table_data";
                                                    }

                                                    String fieldCondition = preFix + "." + fieldName + "=" + toNumberSql(fieldValue);
                                                    if (isDetailField) {
                                                        detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                    } else {
                                                        advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                                    }
                                                } else {
                                                    if(isSubFormMain){
                                                        preFix = "detail_table";
                                                    }
                                                    advanceConditionSqlForField.append(this.rightUtil.getStringSqlWhere(conditionType, preFix + "." + fieldName, fieldValue, paramsMap, fieldConditionType));
                                                }
                                            } else {
                                                String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey() + toNumberSql(fieldValue);
                                                if (isDetailField) {
                                                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                } else {
                                                    advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                                }
                                            }
                                        } else {
                                            String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
                                            if (isDetailField) {
                                                detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                            } else {
                                                advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                            }
                                        }
                                    } else if ("Date".equals(fieldType)) {
                                        fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
                                        if (fieldConditionType != FilterConditionTypeEnum.isNull && fieldConditionType != FilterConditionTypeEnum.isNotNull) {
                                            if (fieldConditionType == FilterConditionTypeEnum.between) {
                                                String quotationMark = "'";
                                                if (fieldValue.contains(",")) {
                                                    String[] fieldValues = fieldValue.split(",");
                                                    String leftValue = "";
                                                    String rightValue = "";
                                                    if (fieldValues.length > 0) {
                                                        leftValue = fieldValues[0];
                                                    }

                                                    if (fieldValues.length > 1) {
                                                        rightValue = fieldValues[1];
                                                    }

                                                    boolean allDate = false;
                                                    // With three parts and both bounds present, a config
                                                    // format of yyyy-MM cuts each bound to its first 7
                                                    // characters and yyyy to its first 4. A third part
                                                    // equal to allDate, in any case, is remembered for
                                                    // the empty-bounds case below.
                                                    if (fieldValues.length == 3) {
                                                        //增加个性化格式支持
                                                        if(Util.isNotEmpty(config) && Util.isNotEmpty(leftValue) && Util.isNotEmpty(rightValue)){
                                                            Map<String,Object> configMap = JSON.parseObject(config, Map.class);
                                                            if("yyyy-MM".equals(Util.null2String(configMap.get("format")))){
                                                                leftValue=leftValue.substring(0,7);
                                                                rightValue=rightValue.substring(0,7);
                                                            }else if("yyyy".equals(Util.null2String(configMap.get("format")))){
                                                                leftValue=leftValue.substring(0,4);
                                                                rightValue=rightValue.substring(0,4);
                                                            }
                                                        }
                                                        //是否选择全部也查询
                                                        if ("allDate".equalsIgnoreCase(Util.null2String(fieldValues[2]))) {
                                                            allDate = true;
                                                        }
                                                    }

                                                    if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                                        advanceConditionSqlForField.append(conditionType).append("(");
                                                    }

                                                    // System date columns are wrapped by
                                                    // getFieldNameForSysDateField, whose format follows
                                                    // the length of the bound; single quotes in a bound
                                                    // are doubled before it is written between quotes.
                                                    if (!Util.isEmpty(leftValue)) {
                                                        String fieldCol = preFix + "." + fieldName;
                                                        if (SystemFieldEnum.checkSystemDate(fieldName)) {
                                                            fieldCol = getFieldNameForSysDateField(fieldCol, leftValue);
                                                        }

                                                        String fieldCondition = fieldCol + ">=" + quotationMark + leftValue.replace("'", "''") + quotationMark;
                                                        if (isDetailField) {
                                                            detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                        } else {
                                                            advanceConditionSqlForField.append(fieldCondition);
                                                        }
                                                    }

                                                    if (!Util.isEmpty(rightValue)) {
                                                        String fieldCol = preFix + "." + fieldName;
                                                        if (SystemFieldEnum.checkSystemDate(fieldName)) {
                                                            fieldCol = getFieldNameForSysDateField(fieldCol, rightValue);
                                                        }

                                                        String tempString = " and ";
                                                        if (Util.isEmpty(leftValue)) {
                                                            tempString = "";
                                                        }
                                                        // A right bound in yyyy-MM-dd form is passed through
                                                        // RightUtil.getEndDate before the <= test; bounds of
                                                        // other shapes are used as given.
                                                        boolean isFormatDate = DateUtils.isFormatDate(rightValue, "yyyy-MM-dd");
                                                        if (isFormatDate) {
                                                            rightValue = RightUtil.getEndDate(rightValue);
                                                        }
                                                        String fieldCondition = tempString + fieldCol + "<=" + quotationMark + rightValue.replace("'", "''") + quotationMark;
                                                        if (isDetailField) {
                                                            detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                        } else {
                                                            advanceConditionSqlForField.append(fieldCondition);
                                                        }
                                                    }
                                                    // When neither bound is set the entry adds nothing,
                                                    // unless its third part was allDate: the value
                                                    // ",,allDate" splits into ["", "", "allDate"] and
                                                    // adds " (1=1) ", so the field still contributes a
                                                    // true condition. Otherwise the parenthesis opened
                                                    // above is closed here.
                                                    if(Util.isEmpty(leftValue) && Util.isEmpty(rightValue)){
                                                        if (allDate) {
                                                            advanceConditionSqlForField.append(conditionType).append(" (1=1) ");
                                                        }
                                                    }else{
                                                        advanceConditionSqlForField.append(")");
                                                    }

                                                } else if (!Util.isEmpty(fieldValue)) {
                                                    // Without a comma the value is matched exactly; for
                                                    // a system date column on Oracle the value is
                                                    // written without quotes after the column is wrapped
                                                    // by getFieldNameForSysDateField.
                                                    String fieldCol = preFix + "." + fieldName;
                                                    if (SystemFieldEnum.checkSystemDate(fieldName)) {
                                                        fieldCol = getFieldNameForSysDateField(fieldCol, fieldValue);
                                                        if (this.ebuilderDBUtil.isOracle()) {
                                                            quotationMark = "";
                                                        }
                                                    }

                                                    String fieldCondition = fieldCol + "=" + quotationMark + fieldValue.replace("'", "''") + quotationMark;
                                                    if (isDetailField) {
                                                        detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                    } else {
                                                        advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                                    }
                                                }
                                            }
                                        } else {
                                            String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
                                            if (isDetailField) {
                                                detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                            } else {
                                                advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                            }
                                        }
                                    } else if ("TimeComponent".equals(componentKey)) {
                                        // Time values are compared as text against the column
                                        // named by ConditionBaseParser.getJoinCharName, with the
                                        // same between default and null tests as dates.
                                        fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
                                        if (fieldConditionType != FilterConditionTypeEnum.isNull && fieldConditionType != FilterConditionTypeEnum.isNotNull) {
                                            if (fieldConditionType == FilterConditionTypeEnum.between) {
                                                if (fieldValue.contains(",")) {
                                                    String[] fieldValues = fieldValue.split(",");
                                                    String leftValue = "";
                                                    String rightValue = "";
                                                    String dateFormat = "";
                                                    String dataBaseId = Util.null2String(DatabaseUtil.getDatabaseId());
                                                    if (dataBaseId.equalsIgnoreCase("mysql")) {
                                                        dateFormat = "%H:%i:%s";
                                                    } else if (dataBaseId.equalsIgnoreCase("sqlserver")) {
                                                        dateFormat = "108";
                                                    } else {
                                                        dateFormat = "hh24:mi:ss";
                                                    }

                                                    if (fieldValues.length > 0) {
                                                        leftValue = fieldValues[0];
                                                    }

                                                    if (fieldValues.length > 1) {
                                                        rightValue = fieldValues[1];
                                                    }

                                                    // Both bounds have to pass RightUtil.isTimeFormat;
                                                    // otherwise continue skips the whole entry, so it
                                                    // contributes neither SQL nor a recorded condition
                                                    // type.
                                                    if (!RightUtil.isTimeFormat(leftValue) || !RightUtil.isTimeFormat(rightValue)) {
                                                        continue;
                                                    }

                                                    if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                                        advanceConditionSqlForField.append(conditionType).append("(");
                                                    }

                                                    if (!Util.isEmpty(leftValue)) {
                                                        String fieldCondition = ConditionBaseParser.getJoinCharName(preFix + ".", fieldName) + " >= '" + leftValue.replace("'", "''") + "'";
                                                        if (isDetailField) {
                                                            detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                        } else {
                                                            advanceConditionSqlForField.append(fieldCondition);
                                                        }
                                                    }

                                                    if (!Util.isEmpty(rightValue)) {
                                                        String tempString = " and ";
                                                        if (Util.isEmpty(leftValue)) {
                                                            tempString = "";
                                                        }
                                                        String fieldCondition = tempString + ConditionBaseParser.getJoinCharName(preFix + ".", fieldName) + " <= '" + rightValue.replace("'", "''") + "'";
                                                        if (isDetailField) {
                                                            detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                        } else {
                                                            advanceConditionSqlForField.append(fieldCondition);
                                                        }
                                                    }

                                                    if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                                        advanceConditionSqlForField.append(")");
                                                    }
                                                } else {
                                                    String fieldCondition = preFix + "." + fieldName + "='" + fieldValue + "'";
                                                    if (isDetailField) {
                                                        detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                    } else {
                                                        advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                                    }
                                                }
                                            }
                                        } else {
                                            String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
                                            if (isDetailField) {
                                                detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                            } else {
                                                advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                            }
                                        }
                                    } else if (!"String".equals(fieldType) && !"Location".equals(fieldType)) {
                                        // For field ids 9, 109, 8, 108, 2, 102, 6, 106 and 15 the
                                        // value is quoted id by id with quoteOptionIds for
                                        // in-style types, or as one id with quoteOptionId for
                                        // equality types; notIn, notInclude and notEq also let
                                        // null columns match. Example: "3,4" with in gives the
                                        // list '3','4'.
                                        if ("9".equals(fieldId) || "109".equals(fieldId) || "8".equals(fieldId) || "108".equals(fieldId) || "2".equals(fieldId) || "102".equals(fieldId) || "6".equals(fieldId) || "106".equals(fieldId) || "15".equals(fieldId)) {
                                            fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.in);
                                            String fieldCondition = " (" + preFix + "." + fieldName + fieldConditionType.getSqlKey();
                                            if (RightUtil.isInFieldConditionType(fieldConditionType)) {
                                                fieldCondition = fieldCondition + " (" + quoteOptionIds(fieldValue) + ") ";
                                            } else if (RightUtil.isEqFieldConditionType(fieldConditionType)) {
                                                fieldCondition = fieldCondition + quoteOptionId(fieldValue);
                                            }
                                            if (fieldConditionType == FilterConditionTypeEnum.notIn || fieldConditionType == FilterConditionTypeEnum.notInclude || fieldConditionType == FilterConditionTypeEnum.notEq) {
                                                fieldCondition = fieldCondition + " or " + preFix + "." + fieldName + " is null ";
                                            }
                                            fieldCondition = fieldCondition + ")";
                                            advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                        } else if ("14".equals(fieldId)) {
                                            // Field 14 uses getReadLogByType, where value "0", "1"
                                            // or "2" picks a test on the aliases t_log,
                                            // form_datalogs or t_ulog; those aliases have to exist
                                            // in the query this condition is placed into.
                                            String fieldCondition = getReadLogByType(preFix, fieldValue, employee);
                                            advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                        } else {
                                            // Other single fields default to eq. eq and notEq
                                            // write a '?' placeholder; the value is added to
                                            // paramsMap at once for main fields, or held back for
                                            // sub-form fields; isNull and isNotNull need no value.
                                            fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.eq);
                                            String fieldCondition = "";
                                            if (fieldConditionType != FilterConditionTypeEnum.isNull && fieldConditionType != FilterConditionTypeEnum.isNotNull) {
                                                if (fieldConditionType == FilterConditionTypeEnum.eq || fieldConditionType == FilterConditionTypeEnum.notEq) {
                                                    fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey() + "?";
                                                    // Switch fields go through getSwitchCondition, so a
                                                    // null column matches eq 0 and notEq 1.
                                                    if ("Switch".equalsIgnoreCase(componentKey)) {
                                                        fieldCondition = getSwitchCondition(preFix + "." + fieldName, fieldValue, fieldConditionType, fieldCondition);
                                                    }
                                                }
                                            } else {
                                                fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
                                            }

                                            if (isDetailField) {
                                                detailFieldParams.put("field_" + fieldId, fieldValue);
                                                detailFieldValueList.add(fieldValue);
                                                detailFieldParamsMap.put("field_" + fieldId, detailFieldValueList);
                                                detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                            } else {
                                                advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                                this.rightUtil.dealParamsMap(paramsMap, fieldValue);
                                            }
                                        }

                                    } else {
                                        // Text and location fields default to like, except field
                                        // ids 11 and 12, which default to in; location fields
                                        // search the address column built by buildAddrFieldName.
                                        if (Util.isEmpty(fieldConditionType)) {
                                            if (!"11".equals(fieldId) && !"12".equals(fieldId)) {
                                                fieldConditionType = FilterConditionTypeEnum.like;
                                            } else {
                                                fieldConditionType = FilterConditionTypeEnum.in;
                                            }
                                        }

                                        if ("Location".equals(fieldType)) {
                                            fieldName = PositionComponentFieldServiceImpl.buildAddrFieldName(fieldName);
                                        }

                                        // Sub-form text values are held back with single quotes
                                        // removed and flagged in detailStringValue. The condition
                                        // is built with a null paramsMap, so the value is bound
                                        // only when the sub-query is assembled; the last argument
                                        // passed is the negation of isSubFormMain.
                                        if (isDetailField) {
                                            detailFieldParams.put("field_" + fieldId, fieldValue.replace("'", ""));
                                            detailFieldValueList.add(fieldValue.replace("'", ""));
                                            detailFieldParamsMap.put("field_" + fieldId, detailFieldValueList);
                                            detailStringValue.put("field_" + fieldId, true);
                                            detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(this.rightUtil.getStringSqlWhere("", preFix + "." + fieldName, fieldValue, componentKey, null, fieldConditionType,!isSubFormMain));
                                        } else if ("11".equals(fieldId) || "12".equals(fieldId)) {
                                            // Field ids 11 and 12 are matched through the tag_link
                                            // and tag tables behind the {$publicdb} placeholder,
                                            // with tag2.privacy 1 for id 12 and 0 for id 11. in
                                            // and include use a plain form_table_data.id in (...)
                                            // sub-query; other types use an exists test, negated
                                            // with not for isNull and notInclude, adding o.tag in
                                            // (...) for in-style types.
                                            if (fieldConditionType != FilterConditionTypeEnum.in && fieldConditionType != FilterConditionTypeEnum.include) {
                                                String publicDb = "{$publicdb}.";
                                                publicDb = PlaceholderInterceptor2.sqlRepalce(publicDb);
                                                advanceConditionSqlForField.append(conditionType);
                                                if (fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.notInclude) {
                                                    advanceConditionSqlForField.append(" not ");
                                                }

                                                int privacyTag = 0;
                                                if ("12".equals(fieldId)) {
                                                    privacyTag = 1;
                                                }

                                                advanceConditionSqlForField.append(" ( exists(select 1 from ").append(publicDb).append("tag_link o,").append(publicDb).append("tag tag2").append(" where form_table_data.id = o.target_id and tag2.id=o.tag and tag2.privacy=").append(privacyTag).append(" and form_table_data.tenant_key='").append(tenantKey).append("' and o.module = 'ebuilderform' and o.tenant_key='").append(tenantKey).append("'");
                                                if (isInFieldConditionType(fieldConditionType)) {
                                                    advanceConditionSqlForField.append(" and o.tag in (").append(quoteOptionIds(fieldValue)).append(")");
                                                }

                                                advanceConditionSqlForField.append(")) ");
                                            } else {
                                                String idVal = fieldValue.replaceAll("'", "");
                                                String publicDb = "{$publicdb}.";
                                                advanceConditionSqlForField.append(conditionType).append(" form_table_data.id in (").append("select distinct target_id from ").append(publicDb).append("tag_link ").append("where tenant_key = '").append(tenantKey).append("' and module = 'ebuilderform' ").append(" and delete_type = 0 ").append(" and tag in (").append(idVal).append(")) ");
                                            }
                                        } else {
                                            // Under isSubFormMain the id system column takes the
                                            // detail_table prefix. Field ids listed in the
                                            // wordSegmentationFields setting are searched with
                                            // word segmentation by getStringSqlWhere.
                                            if (isSubFormMain) {
                                                if (Util.null2String(SystemFieldEnum.id.getFieldName()).equals(fieldName)) {
                                                    preFix = "detail_table";
                                                }
                                            }
                                            Boolean isWordSegmentationSearch = this.checkIsWordSegmentationSearch(fieldId);
                                            advanceConditionSqlForField.append(this.rightUtil.getStringSqlWhere(conditionType, preFix + "." + fieldName, fieldValue, componentKey, paramsMap, fieldConditionType, false, isWordSegmentationSearch));
                                        }
                                    }
                                } else {
                                    // Multi-select fields default to in and their value goes
                                    // through Util.converString first. Tag fields 11 and 12 take
                                    // the same tag_link paths as above; other fields use
                                    // CommonConditionHandler.getMultiFieldCondition for in-style
                                    // types, a null test, or a clob2char text comparison for
                                    // equality types.
                                    fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.in);
                                    fieldValue = Util.converString(fieldValue);
                                    if ("11".equals(fieldId) || "12".equals(fieldId)) {
                                        if (fieldConditionType != FilterConditionTypeEnum.in && fieldConditionType != FilterConditionTypeEnum.include) {
                                            String publicDb = "{$publicdb}.";
                                            publicDb = PlaceholderInterceptor2.sqlRepalce(publicDb);
                                            advanceConditionSqlForField.append(conditionType);
                                            if (fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.notInclude) {
                                                advanceConditionSqlForField.append(" not ");
                                            }

                                            int privacyTag = 0;
                                            if ("12".equals(fieldId)) {
                                                privacyTag = 1;
                                            }

                                            advanceConditionSqlForField.append(" ( exists(select 1 from ").append(publicDb).append("tag_link o,").append(publicDb).append("tag tag2 ").append(" where form_table_data.id = o.target_id and tag2.id=o.tag and tag2.privacy=").append(privacyTag).append(" and form_table_data.tenant_key='").append(tenantKey).append("' and o.module = 'ebuilderform' and o.tenant_key='").append(tenantKey).append("'");
                                            if (isInFieldConditionType(fieldConditionType)) {
                                                advanceConditionSqlForField.append(" and o.tag in (").append(fieldValue).append(")");
                                            } else if (RightUtil.isEqFieldConditionType(fieldConditionType)) {
                                                advanceConditionSqlForField.append(" and o.tag ").append(fieldConditionType.getSqlKey()).append(EbuilderDBUtil.getCharWhenSplit(fieldValue));
                                            }
                                            advanceConditionSqlForField.append(")) ");
                                        } else {
                                            String idVal = fieldValue.replaceAll("'", "");
                                            String publicDb = "{$publicdb}.";
                                            advanceConditionSqlForField.append(conditionType).append(" form_table_data.id in (").append("select distinct target_id from ").append(publicDb).append("tag_link ").append("where tenant_key = '").append(tenantKey).append("' and module = 'ebuilderform' ").append(" and delete_type = 0 ").append(" and tag in (").append(idVal).append(")) ");
                                        }
                                    } else {
                                        String dsql;
                                        String multiFieldCondition;
                                        // A sub-form condition keeps containValue true unless
                                        // isSubFormMain is set. Without it the condition runs
                                        // inside a sub-query, and notIn and notInclude are negated
                                        // there, by not exists or by not in, when the sub-queries
                                        // are assembled. With isSubFormMain the condition negates
                                        // directly and also lets null columns match.
                                        if (isDetailField) {
                                            dsql = "";
                                            boolean containValue = true;
                                            if (isSubFormMain && (fieldConditionType == FilterConditionTypeEnum.notIn || fieldConditionType == FilterConditionTypeEnum.notInclude || fieldConditionType == FilterConditionTypeEnum.notEq)) {
                                                containValue = false;
                                            }

                                            if (isInFieldConditionType(fieldConditionType)) {
                                                multiFieldCondition = CommonConditionHandler.getMultiFieldCondition(fieldName, fieldValue, containValue, preFix + ".", !containValue, componentKey);
                                                dsql = multiFieldCondition;
                                            } else if (fieldConditionType == FilterConditionTypeEnum.isNull) {
                                                dsql = "  " + preFix + "." + fieldName + " is null";
                                            } else if (fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                                                dsql = "  " + preFix + "." + fieldName + " is not null";
                                            } else if (RightUtil.isEqFieldConditionType(fieldConditionType)) {
                                                dsql = " (" + this.ebuilderDBUtil.clob2char(preFix, fieldName) + fieldConditionType.getSqlKey() + EbuilderDBUtil.getCharWhenSplit(fieldValue);
                                                if (!containValue) {
                                                    dsql = dsql + " or " + preFix + "." + fieldName + " is null ";
                                                }

                                                dsql = dsql + ")";
                                            }

                                            detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(dsql);
                                        } else {
                                            // Main-table multi-select: notIn, notInclude and notEq
                                            // negate directly and also let null columns match;
                                            // these conditions take the column from
                                            // fieldColumnNameMap rather than from fieldName.
                                            boolean containValue = true;
                                            if (fieldConditionType == FilterConditionTypeEnum.notIn || fieldConditionType == FilterConditionTypeEnum.notInclude || fieldConditionType == FilterConditionTypeEnum.notEq) {
                                                containValue = false;
                                            }
                                            if (isInFieldConditionType(fieldConditionType)) {
                                                multiFieldCondition = CommonConditionHandler.getMultiFieldCondition(fieldColumnName, fieldValue, containValue, preFix + ".", !containValue, componentKey);
                                                advanceConditionSqlForField.append(conditionType);
                                                advanceConditionSqlForField.append(multiFieldCondition);
                                            } else if (fieldConditionType == FilterConditionTypeEnum.isNull) {
                                                advanceConditionSqlForField.append(conditionType + preFix + "." + fieldColumnName + " is null");
                                            } else if (fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                                                advanceConditionSqlForField.append(conditionType + preFix + "." + fieldColumnName + " is not null");
                                            } else if (RightUtil.isEqFieldConditionType(fieldConditionType)) {
                                                advanceConditionSqlForField.append(conditionType).append("(").append(this.ebuilderDBUtil.clob2char(preFix, fieldColumnName)).append(fieldConditionType.getSqlKey()).append(EbuilderDBUtil.getCharWhenSplit(fieldValue));
                                                if (!containValue) {
                                                    advanceConditionSqlForField.append(" or ").append(preFix).append(".").append(fieldName).append(" is null ");
                                                }

                                                advanceConditionSqlForField.append(")");
                                            }
                                        }
                                    }
                                }

                                // Main-table conditions join the result now. For sub-form fields
                                // the entry's condition type is recorded in order under subFormId
                                // + fieldId as text (fields 12 and 34 give "1234"), and the
                                // builder text is dropped because the SQL already sits in
                                // detailFieldSql.
                                if (!isDetailField) {
                                    advanceConditionSql.append(advanceConditionSqlForField);
                                }else{
                                    //检测明细字段的查询条件是否是排除型的
                                    detailConditionType.put(subFormId+""+fieldId,fieldConditionType);
                                    filterConditionTypeEnums.add(fieldConditionType);
                                    detailConditionTypes.put(subFormId + "" + fieldId, filterConditionTypeEnums);
                                }
                            }
                        }
                    }
                }
            }

            // Assembly of sub-form conditions. For each sub-form, field and recorded entry k: with
            // isSubFormMain the k-th condition, or the combined list, is added as is; otherwise it
            // sits in exists over rows of that sub-form table with the same FORM_DATA_ID whose
            // delete_type and ft_status are 0, with not exists for notIn, notInclude and notLike.
            // Held-back values are bound here, right after their SQL, matching placeholder order.
            if (detailFieldSql.size() > 0) {
                String allSubFormSql = "";
                for (Long subFormId : detailFieldSql.keySet()) {
                    String subFormSql = "";
                    if (detailFieldSql.get(subFormId).size() > 0) {
                        String tableName = subFormSchemaMap.get(subFormId);
                        String detailFieldName = "";
                        String detailConditionSql = "";
                        if (Util.isNotEmpty(detailFieldInfo) && detailFieldInfo.containsKey(subFormId)) {
                            detailFieldName = Util.null2String(detailFieldInfo.get(subFormId));
                        }
                        for (Long fieldId : detailFieldSql.get(subFormId).keySet()) {
                            // k walks the recorded types so the k-th entry of a field uses its own
                            // type and, where the held value list and the condition list have the
                            // same size, its own value.
                            List<FilterConditionTypeEnum> fieldConditionTypes = detailConditionTypes.get(subFormId + "" + fieldId);
                            if (Util.isNotEmpty(fieldConditionTypes)) {
                                for (int k = 0; k < fieldConditionTypes.size(); k++) {
                                    FilterConditionTypeEnum fieldConditionType = fieldConditionTypes.get(k);
                                    if (isSubFormMain) {
                                        List<String> sqlList = detailFieldSql.get(subFormId).get(fieldId);
                                        if (sqlList.size() > 0) {
                                            subFormSql = getSubFormSqlBySqlList(sqlList, conditionType, k);
                                            if (detailFieldParams.containsKey("field_" + fieldId)) {
                                                boolean detailString = detailStringValue.get("field_" + fieldId) != null && detailStringValue.get("field_" + fieldId);
                                                if (Util.isNotEmpty(detailFieldParamsMap.get("field_" + fieldId))) {
                                                    List<String> detailFieldParamsList = detailFieldParamsMap.get("field_" + fieldId);
                                                    // A per-entry value is bound only when the number of
                                                    // held values equals the number of conditions, so
                                                    // value k pairs with condition k; a field whose
                                                    // value list is empty falls back to its single held
                                                    // value.
                                                    if (Util.isNotEmpty(detailFieldParamsList) && detailFieldParamsList.size() == sqlList.size()) {
                                                        this.rightUtil.dealParamsMapForDetail(paramsMap, Util.null2String(detailFieldParamsList.get(k)), fieldConditionType, detailString);
                                                    }
                                                } else {
                                                    this.rightUtil.dealParamsMapForDetail(paramsMap, Util.null2String(detailFieldParams.get("field_" + fieldId)), fieldConditionType, detailString);
                                                }
                                            }
                                        }
                                        allSubFormSql += conditionType + subFormSql;
                                    } else {
                                        if (FilterConditionTypeEnum.notIn == fieldConditionType || FilterConditionTypeEnum.notInclude == fieldConditionType || FilterConditionTypeEnum.notLike == fieldConditionType) {
                                            // Example for table t and one condition cond: " exists
                                            // (select 1 from t where t.FORM_DATA_ID
                                            // =form_table_data.FORM_DATA_ID   and t.delete_type=0
                                            // and t.ft_status=0  and ( cond ) )".
                                            subFormSql = " not exists (select 1 from " + tableName + " where " + tableName + ".FORM_DATA_ID =form_table_data.FORM_DATA_ID  " + subFormDataDeleteSql(tableName);
                                        } else {
                                            subFormSql = " exists (select 1 from " + tableName + " where " + tableName + ".FORM_DATA_ID =form_table_data.FORM_DATA_ID  " + subFormDataDeleteSql(tableName);
                                        }
                                        List<String> sqlList = detailFieldSql.get(subFormId).get(fieldId);
                                        if (sqlList.size() > 0) {
                                            subFormSql += " and ( " + getSubFormSqlBySqlList(sqlList, conditionType, k) + " ) ";
                                            // detailConditionSql accumulates the conditions of
                                            // this sub-form's fields processed so far; for notIn
                                            // and notInclude the exists form is replaced by
                                            // detailFieldConditionSql, which excludes main rows
                                            // whose sub-form rows match that accumulated text.
                                            detailConditionSql += " and ( " + getSubFormSqlBySqlList(sqlList, conditionType, k) + " ) ";
                                            if (detailFieldParams.containsKey("field_" + fieldId)) {
                                                boolean detailString = detailStringValue.get("field_" + fieldId) != null && detailStringValue.get("field_" + fieldId);
                                                if (Util.isNotEmpty(detailFieldParamsMap.get("field_" + fieldId))) {
                                                    List<String> detailFieldParamsList = detailFieldParamsMap.get("field_" + fieldId);
                                                    if (Util.isNotEmpty(detailFieldParamsList) && detailFieldParamsList.size() == sqlList.size()) {
                                                        this.rightUtil.dealParamsMapForDetail(paramsMap, Util.null2String(detailFieldParamsList.get(k)), fieldConditionType, detailString);
                                                    }
                                                } else {
                                                    this.rightUtil.dealParamsMapForDetail(paramsMap, Util.null2String(detailFieldParams.get("field_" + fieldId)), fieldConditionType, detailString);
                                                }
                                            }
                                        }
                                        if (FilterConditionTypeEnum.notIn == fieldConditionType || FilterConditionTypeEnum.notInclude == fieldConditionType) {
                                            subFormSql = detailFieldConditionSql(fieldConditionType, tableName, detailFieldName, detailConditionSql);
                                        } else {
                                            subFormSql += ")";
                                        }
                                        allSubFormSql += conditionType + subFormSql;
                                    }
                                }
                            }

                        }
                    }
                }
                if (!"".equals(allSubFormSql)) {
                    advanceConditionSql.append(allSubFormSql);
                }

            }

            // Group custom conditions come last, built by physicalTableRightSqlUtil with its
            // boolean flag true and joined with the same conditionType.
            String customConditionsSql = physicalTableRightSqlUtil.getCustomConditionsSql(list.getObjId(), employee, groupCustomSets, groupCustomParams, true, params, conditionType);
            if (Util.isNotEmpty(customConditionsSql)) {
                advanceConditionSql.append(conditionType).append(customConditionsSql);
            }

            // Drops the leading joiner and wraps the rest; with " and ", the text " and a=1 and
            // b=2" becomes " (a=1 and b=2)".
            if (advanceConditionSql.toString().startsWith(conditionType)) {
                advanceConditionSql = new StringBuilder(advanceConditionSql.substring(conditionType.length()));
            }

            if (Util.isNotEmpty(advanceConditionSql.toString())) {
                advanceConditionSql = new StringBuilder(" (" + advanceConditionSql + ")");
            }
        }

        return advanceConditionSql.toString();
    }

    /**
     * Adjusts a switch equality. For column s and base condition B: eq with "0", or notEq with
     * "1", gives "(B or s is null )", so null rows count as "0"; notEq with "0" gives "(B and s is
     * not null )"; other cases keep B unchanged.
     */
    public static String getSwitchCondition(String fieldName, String fieldValue, FilterConditionTypeEnum fieldConditionType, String fieldCondition){
        if (fieldConditionType == FilterConditionTypeEnum.eq && Util.equals(fieldValue, "0") || fieldConditionType == FilterConditionTypeEnum.notEq && Util.equals(fieldValue, "1")) {
            fieldCondition = "(" + fieldCondition + " or " + fieldName + " is null )";
        } else if (fieldConditionType == FilterConditionTypeEnum.notEq && Util.equals(fieldValue, "0")) {
            fieldCondition = "(" + fieldCondition + " and " + fieldName + " is not null )";
        }
        return fieldCondition;
    }

    /**
     * 根据日期长度，获取dateformat对应的模式
     *
     * @param fieldName 字段名
     * @param leftValue 左值
     * @return
     */
    public static String getFieldNameForSysDateField(String fieldName, String leftValue) {
        // The format follows the bound's length: 4 -> y, 7 -> ym, 10 -> ymd, 16 -> ymdhm, 19 or
        // any other length -> ymdhms. A 10-character bound therefore uses ymd, and the column is
        // wrapped with that format through ConditionBaseParser.fitDateFormatFun.
        String format = DateformatEnum.ymdhms.getFormat();

        if (Util.null2String(leftValue).length() == 4) {
            format = DateformatEnum.y.getFormat();
        } else if (Util.null2String(leftValue).length() == 7) {
            format = DateformatEnum.ym.getFormat();
        } else if (Util.null2String(leftValue).length() == 10) {
            format = DateformatEnum.ymd.getFormat();
        } else if (Util.null2String(leftValue).length() == 16) {
            format = DateformatEnum.ymdhm.getFormat();
        } else if (Util.null2String(leftValue).length() == 19) {
            format = DateformatEnum.ymdhms.getFormat();
        }
        return ConditionBaseParser.fitDateFormatFun(fieldName, format);
    }

    /**
     * 快速搜索
     *
     * @param fieldColumnNameMap 字段对应的column map
     * @param params             参数
     * @param list               列表对象
     * @param obj                表单对象
     * @param user               当前人
     * @param paramsMap          sql对应的参数
     * @return
     */
    public String getQuickConditionSql(Map<String, String> fieldColumnNameMap, Map<String, Object> params,
                                       com.zalmevel.ebuilder.form.common.entity.list.List list, Obj obj, SimpleEmployee user, List<Map<String, Object>> paramsMap, Boolean includeDetailField, boolean isSubFormMain) {
        // Quick search: each quick filter with a non-empty value becomes a LIKE '%value%' test,
        // and these tests are joined with or inside one parenthesis. Sub-form fields become exists
        // sub-queries joined with or, attached to the main tests with or, or opened with " and ("
        // when no main test exists. Values are bound through paramsMap in the order written; a
        // null filter list returns "".
        StringBuilder quickConditionSql = new StringBuilder();
        Long listId = list.getId();
        List<ListFilter> quickSearchList = getListQuickOrCommonFilter(listId, user.getTenantKey(), "0");

        if (quickSearchList == null) {
            return quickConditionSql.toString();
        }

        boolean fisrt = true;

        List<Long> fieldIdList = quickSearchList.stream().map(ListFilter::getFieldId).collect(Collectors.toList());
        Map<Long, Map<String, String>> fieldSchemaMap = new HashMap<>();
        Map<Long, String> subFormSchemaMap = new HashMap<>();

        //存放明细表字段对应的sql
        Map<Long, Map<Long, String>> detailFieldSql = new HashMap<>();

        // Same schema lookup as in the advanced search, but the quick path keeps a single
        // condition per sub-form field rather than a list.
        List<Map<String, String>> physicalFieldInfoList = fieldIdList.size() > 0 ? physicalTableDataDao.getDetailTableNameAndColumnNameByFieldIds(fieldIdList) : new ArrayList<>();
        for (Map<String, String> map : physicalFieldInfoList) {
            fieldSchemaMap.put(Long.valueOf(String.valueOf(map.get("fieldId"))), map);
            String subFormId = String.valueOf(map.get("subFormId"));
            if (subFormId != null && !"".equals(subFormId)) {
                subFormSchemaMap.put(Util.getLongValue(subFormId), map.get("tableName"));
            }
        }

        Map<String, Object> detailFieldParams = new HashMap<>();

        // Quick values come from SearchParamUtil.getQuickSearchFields and are read as text, unlike
        // the list-of-maps values of the advanced search.
        Map<String, Object> commonSearchFields = SearchParamUtil.getQuickSearchFields(params);

        for (ListFilter quickSearch : quickSearchList) {
            String fieldId = Util.null2String(quickSearch.getFieldId());

            String number = Util.null2String(quickSearch.getNumber());
            String fieldName = Util.null2String(quickSearch.getFieldName());
            String subFormId = StringUtils.toString(quickSearch.getSubFormId());
            String fieldType = StringUtils.toString(quickSearch.getFieldType());
            String componentKey = StringUtils.toString(quickSearch.getComponentKey());
            if (Util.equals("1", fieldId)) {
                componentKey = "Text";
            }
            boolean isTextField = Util.equals(componentKey, "Text") || Util.equalsIgnoreCase(componentKey, "TextArea");
            //若明细不需要做检索时，直接跳过
            if (!includeDetailField && StringUtils.isNotBlank(subFormId)) {
                continue;
            }
            //编号为空时取字段id(编号是0表示这是系统字段,否则取字段对应的列名)
            if (StringUtils.isEmpty(number)) {
                number = fieldId;
            }
            String isContainsStr = "field_" + fieldId;
            // columnName starts from the filter's own name for system fields (number "0") and
            // switches to the mapped physical column for user fields; getListQuickOrCommonFilter
            // set number to 0 or 1 for this.
            String columnName = "form_table_data." + fieldName;
            if (!"0".equals(number)) {
                fieldName = fieldColumnNameMap.get(fieldId);
                columnName = "form_table_data." + fieldName;
            }
            boolean isDetailField = false;
            if (StringUtils.isNotBlank(subFormId)) {
                isDetailField = true;
            }

            if (commonSearchFields.containsKey(isContainsStr)) {
                // Location fields search their address column, built by buildAddrFieldName.
                if ("Location".equals(fieldType)){
                    columnName = "form_table_data." + PositionComponentFieldServiceImpl.buildAddrFieldName(fieldName);
                }
                String fieldValue = Util.null2String(commonSearchFields.get(isContainsStr));
                if ("".equals(fieldValue)) {
                    continue;
                }
                fieldValue = cutoffFieldValue(fieldValue, Util.null2String(list.getObjId()));
                // Sub-form columns take the sub-form table name as prefix, or detail_table under
                // isSubFormMain, and the column name comes from the schema row.
                if (isDetailField) {
                    String detailPrefix = subFormSchemaMap.get(Util.getLongValue(subFormId));
                    if (isSubFormMain) {
                        detailPrefix = "detail_table";
                    }
                    if (!detailFieldSql.containsKey(Util.getLongValue(subFormId))){
                        detailFieldSql.put(Util.getLongValue(subFormId), new HashMap<>());
                    }
                    if ("Location".equals(fieldType)){
                        columnName = detailPrefix + "." + PositionComponentFieldServiceImpl.buildAddrFieldName(fieldSchemaMap.get(Util.getLongValue(fieldId)).get("columnName")) ;
                    }else {
                        columnName = detailPrefix + "." + fieldSchemaMap.get(Util.getLongValue(fieldId)).get("columnName");
                    }
                }

                // Under isSubFormMain, field 5 is read with the detail_table prefix.
                if (Util.equals("5", fieldId) && isSubFormMain) {
                    columnName = "detail_table." + fieldName;
                }
                //在参数前后加上百分号做模糊匹配
                List<String> characters = new ArrayList<>();
                // The parts '%', '?' and '%' are joined by ebuilderDBUtil.likeCharactersJoin into
                // the database's concatenation form; on PostgreSQL both column and parameter get
                // ::text so LIKE works on non-text columns.
                characters.add("'%'");
                if (Util.null2String(DatabaseUtil.getDatabaseId()).equals(DbType.POSTGRE_SQL.getDb())) {
                    columnName += "::text";
                    characters.add("?::text");
                } else {
                    characters.add("?");
                }
                characters.add("'%'");
                // Values holding LIKE special characters are bound after SqlEscapeUtil.likeEscape
                // with '/', and the clause gets escape '/', so those characters match literally.
                boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(fieldValue);

                // Sub-form values outside isSubFormMain are held in detailFieldParams with one
                // condition per field, and bound later, after the main tests, when the exists
                // sub-query is written.
                if (isDetailField && !isSubFormMain) {
                    detailFieldParams.put("field_" + fieldId, containsSpecialChar?SqlEscapeUtil.likeEscape(fieldValue, '/'):fieldValue);
                    String tempDetailsql = columnName + " like " + ebuilderDBUtil.likeCharactersJoin(characters);
                    if(containsSpecialChar){
                        tempDetailsql += " escape '/' ";
                    }
                    detailFieldSql.get(Util.getLongValue(subFormId)).put(Util.getLongValue(fieldId), tempDetailsql);
                } else {
                    // With word segmentation the pattern becomes one '?' per character between '%'
                    // parts: for "ab" the parts are '%', ?, '%', ?, '%' and the bound values are
                    // 'a' and 'b', so the characters must appear in that order but need not be
                    // adjacent.
                    Boolean isWordSegmentationSearch = checkIsWordSegmentationSearch(fieldId);
                    List<Object> paramList = new ArrayList<>();
                    if (isWordSegmentationSearch) {
                        buildSearchCharacterAndParams(fieldValue, characters, paramList);
                    }
                    // The first main test opens the group with " ("; later tests are prefixed with
                    // " or "; the group is closed after the sub-form part.
                    if (fisrt) {
                        quickConditionSql.append(" (").append(columnName).append(" like ").append(ebuilderDBUtil.likeCharactersJoin(characters));
                        if(containsSpecialChar){
                            quickConditionSql.append(" escape '/' ");
                        }
                        fisrt = false;
                    } else {
                        quickConditionSql.append(" or ").append(columnName).append(" like ").append(ebuilderDBUtil.likeCharactersJoin(characters));
                        if(containsSpecialChar){
                            quickConditionSql.append(" escape '/' ");
                        }
                    }
                    if (isWordSegmentationSearch) {
                        for (Object param : paramList) {
                            rightUtil.dealParamsMap(paramsMap, containsSpecialChar?SqlEscapeUtil.likeEscape(fieldValue, '/'):Util.null2String(param));
                        }
                    } else {
                        rightUtil.dealParamsMap(paramsMap, containsSpecialChar?SqlEscapeUtil.likeEscape(fieldValue, '/'):fieldValue);
                    }
                }
            }
        }

        // Within one sub-form the field tests are joined with or inside its exists sub-query, and
        // sub-forms are joined with or; each held value is bound as its test is written, so
        // binding order follows the SQL.
        String allSubFormSql = "";
        if (detailFieldSql.size() > 0) {
            if(Util.isEmpty(quickConditionSql.toString())){
                allSubFormSql = " and (";
            }

            int j = 0;
            for (Long subFormId : detailFieldSql.keySet()) {
                String subFormSql = "";
                if (detailFieldSql.get(subFormId).size() > 0) {
                    String tableName = subFormSchemaMap.get(subFormId);
                    if (j > 0) {
                        subFormSql += " or ";
                    }
                    subFormSql += " exists (select 1 from " + tableName + " where " + tableName + ".FORM_DATA_ID =form_table_data.FORM_DATA_ID and ( ";
                    int i = 0;
                    for (Long fieldId : detailFieldSql.get(subFormId).keySet()) {
                        String sqlStr = detailFieldSql.get(subFormId).get(fieldId);
                        if (!StringUtils.isEmpty(sqlStr)) {
                            subFormSql += sqlStr ;
                            if (detailFieldParams.containsKey("field_" + fieldId)) {
                                rightUtil.dealParamsMap(paramsMap, detailFieldParams.get("field_" + fieldId));
                            }
                            if (i < detailFieldSql.get(subFormId).keySet().size() - 1) {
                                subFormSql += " or ";
                            } else {
                                subFormSql += ")";
                            }
                        }
                        i++;
                    }
                    subFormSql += subFormDataDeleteSql(tableName) + ")";
                    allSubFormSql += subFormSql;
                }
                j++;
            }
        }
        // Closing cases: main and sub-form parts give " (m1 or m2 or  exists(...))"; main only
        // closes the group; sub-form only closes the " and (" opened above.
        if (!Util.isEmpty(quickConditionSql.toString()) && !Util.isEmpty(allSubFormSql)) {
            quickConditionSql.append(" or " + allSubFormSql);
            quickConditionSql.append(")");
        }else if (!Util.isEmpty(quickConditionSql.toString()) && Util.isEmpty(allSubFormSql)){
            quickConditionSql.append(")");
        }else if (Util.isEmpty(quickConditionSql.toString()) && !Util.isEmpty(allSubFormSql)){
            allSubFormSql += ")";
            quickConditionSql.append(allSubFormSql);
        }
        return quickConditionSql.toString();
    }

    public String getFilterSql(Map<String, String> fieldColumnNameMap, com.zalmevel.ebuilder.form.common.entity.list.List list, Obj obj, Map<String, Object> params, SimpleEmployee user, String conditionFrom, List<Map<String, Object>> paramsMap, Boolean includeDetailField, boolean isSubFormMain) {
        // Filter-panel search. For conditionFrom "list" the searchable fields, with recombined and
        // associated fields, are loaded or taken from the thread cache; for other conditionFrom
        // values the field list starts empty. The fields then pass through
        // multiPhysicalTableService.filterMapFields and go to getSql, whose result is " " followed
        // by the wrapped condition, or " " alone.
        String sqlWhere = " ";
        String isMobile = Util.null2String(params.get("isMobile"));
        List<Map<String, Object>> fields = new ArrayList<>();
        if ("list".equalsIgnoreCase(conditionFrom)) {
            if (filterListForListGroup.get() != null) {
                fields = JSONObject.parseObject(JSONObject.toJSONString(filterListForListGroup.get()), List.class);
            } else {
                fields = getFilterFieldsForSearch(list.getId(), user.getTenantKey(), includeDetailField);
                if (Util.isNotEmpty(fields)) {//字段不为空
                    //加载其他字段用于生成检索条件
                    List<Map<String, Object>> otherFields = reconbineFilter.getOtherFieldsForFilter(obj, fields, user, list, isMobile, false);
                    fields.addAll(otherFields);
                }
                // Associated filters are converted to the map shape getSql reads, with keys
                // number, multiSelect, type, fieldId, fieldName, componentKey, optionEnable,
                // showOrder, subFormId, startValue, endValue, config and defaultType.
                List<ListFilter> searchFieldsList = addAssociatedParams(params, new ArrayList<>(), user, list);
                for (ListFilter listFilter : searchFieldsList) {
                    fields.add(MapUtil.constructMap(new Object[]{"number", listFilter.getNumber(), "multiSelect", listFilter.getMultiSelect(), "type", listFilter.getFieldType(), "fieldId", listFilter.getFieldId(), "fieldName", listFilter.getFieldName(), "componentKey", listFilter.getComponentKey(), "optionEnable", listFilter.getOptionEnable(), "showOrder",
                            listFilter.getShowOrder(), "subFormId", listFilter.getSubFormId(), "startValue", listFilter.getStartValue(), "endValue", listFilter.getEndValue(), "config", listFilter.getConfig(), "defaultType", listFilter.getDefaultType()}));
                }
                // The stored copy goes through JSON, so later changes to fields do not reach it.
                filterListForListGroup.set(JSONObject.parseObject(JSONObject.toJSONString(fields), List.class));
            }
        }
        fields = multiPhysicalTableService.filterMapFields(fields, Util.getLongValue(obj.getFormId()), user, "fieldId");
        sqlWhere = getSql(fieldColumnNameMap, fields, params, user, sqlWhere, paramsMap, isSubFormMain, obj, list);
        return sqlWhere;
    }

    /**
     * 查询检索的已设置字段
     *
     * @param tenantKey
     * @param includeDetail
     * @return
     */
    public List<Map<String, Object>> getFilterFieldsForSearch(Long listId, String tenantKey, Boolean includeDetail) {
        // Normalizes the DAO rows in place: a missing type is derived from the component key;
        // system fields get number 0 and multiSelect false, others number 1 and a multiSelect
        // computed from component key, type and the single flag. getSql relies on number to choose
        // between the system name and the mapped column.
        final List<Map<String, Object>> fields = rightSqlDao.getFilterFieldsForSearchPhysical(listId, tenantKey, includeDetail);
        for (Map<String, Object> map : fields) {
            Boolean isSystem = FieldsUtil.isSystemField(Util.getLongValue(map.get("fieldId")));
            String componentKey = Util.null2String(map.get("componentKey"));
            Boolean single = Util.getBooleanValue(Util.null2String(map.get("single")));
            String type = Util.null2String(map.get("type"));

            if (Util.isEmpty(map.get("type"))) {
                type = ComponentKeyAndDesc.getType(componentKey);
                map.put("type", type);
            }
            if (isSystem) {
                map.put("number", 0);
                map.put("multiSelect", false);
            } else {
                map.put("number", 1);
                map.put("multiSelect", FieldStaticUtils.getEbdfMultiSelect(componentKey, type, single));
            }
        }
        return fields;
    }

    /**
     * 返回分组查询的条件语句
     */
    public String getGroupConditionSqlNew(Map<String, String> fieldColumnNameMap, Map<String, List<String>> groupFields, com.zalmevel.ebuilder.form.common.entity.list.List listInfo, SimpleEmployee user, List<Map<String, Object>> paramsMap) {
        // Builds " and ..." conditions from selected group values. groupFields maps field_<id> to
        // chosen option ids and may also carry GroupCustom* keys, used for custom conditions, and
        // searchType_* keys, marking department searches; both kinds are removed from the caller's
        // map along the way. Only fields configured as groups of the list produce SQL, each
        // through getSqlWhere; a list without groups or an empty map returns "".
        String sql = "";
        String tenantKey = user.getTenantKey();
        if (Util.isEmpty(groupFields)) {
            return sql;
        }

        List<ListGroup> groups = groupDao.getByListId(listInfo.getId(), tenantKey, 1, 0);
        if (Util.isEmpty(groups)) {
            return sql;
        }
        // A copy goes to the custom-condition helpers, so they see the map as it was before the
        // removals below.
        Map<String,Object> customGroupFields = new HashMap<>(groupFields);
        Map<String, Object> groupCustomParams = rightUtil.getGroupCustomParams(customGroupFields, tenantKey, listInfo.getId());
        List<ListGroupSet> groupCustomSets = rightUtil.getGroupCustomSets(listInfo.getId(), tenantKey);
        if (Util.isNotEmpty(groupCustomSets)) {
            String customConditionsSql = physicalTableRightSqlUtil.getCustomConditionsSql(listInfo.getObjId(), user, groupCustomSets, groupCustomParams, true, customGroupFields, "and", listInfo.getId());
            if (Util.isNotEmpty(customConditionsSql)) {
                sql += " and " + customConditionsSql;
            }
        }
        // GroupCustom keys are removed from the caller's map once custom conditions are built; if
        // nothing else remains, only the custom part is returned.
        groupFields.keySet().removeAll(groupFields.keySet().stream().filter(e->e.startsWith("GroupCustom")).collect(Collectors.toSet()));
        if (Util.isEmpty(groupFields)) {
            return sql;
        }
        List<Field> fieldInfoByIds = fieldPublicDao.getFieldInfoByIds(listInfo.getObjId(), groups.stream().map(ListGroup::getGroupField).collect(Collectors.toList()), user);
        // User fields take their physical column as name; system fields keep their own names.
        fieldInfoByIds.forEach(e->{
            if(!ListComponentKeyUtil.isSysField(e.getId())){
                e.setName(fieldColumnNameMap.get(Util.null2String(e.getId())));
            }
        });
        List<String> searchForDepartmentFields = new ArrayList<>();
        Map<String, Field> fieldMap = fieldInfoByIds.stream().collect(Collectors.toMap((fieldItem) -> "field_" + fieldItem.getId(), e -> e));
        // Unless the list's subFormMain is "1", groups on sub-form fields are dropped, while a
        // group field id of -1 is kept.
        if (!"1".equals(Util.null2String(listInfo.getSubFormMain()))) {
            groups = groups.stream().filter(entity -> {
                Long groupFieldId = entity.getGroupField();
                if (Util.equals(groupFieldId, -1L)) {
                    return true;
                }
                Field groupField = fieldMap.getOrDefault("field_" + groupFieldId, new Field());
                return Util.isEmpty(groupField.getSubFormId());
            }).collect(Collectors.toList());
        }
        List<Long> groupFieldIds = groups.stream().map(ListGroup::getGroupField).collect(Collectors.toList());
        List<String> willRmKey = new ArrayList<>();
        // searchType_ keys are consumed here: a first value of "department" marks the key left
        // after removing searchType_ (searchType_field_7 -> field_7) for department expansion, and
        // each searchType_ key with a non-empty value is then removed so the loop below sees field
        // keys.
        for (Map.Entry<String, List<String>> entry : groupFields.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("searchType_") && Util.isNotEmpty(entry.getValue())) {
                if ("department".equals(entry.getValue().get(0))) { //部门
                    searchForDepartmentFields.add(key.replace("searchType_", ""));
                }
                willRmKey.add(key);
            }
        }
        willRmKey.forEach(groupFields::remove);
        //entry: key 为 field_ + 分组字段id, value 为所选分组值
        for (Map.Entry<String, List<String>> entry : groupFields.entrySet()) {
            String fieldName = entry.getKey();
            String fieldId = fieldName.replace("field_", "");
            String fieldDbName = fieldColumnNameMap.get(fieldId);
            Field field = fieldMap.get(fieldName);

            List<String> optionIds;
            // Cascader selections are reformatted by formatCascaderGroupSearchParam; other values
            // go through getOptionsForDepartment, which expands marked department fields and
            // passes the rest through.
            if (field != null && ComponentKeyAndDesc.isCascadeField(field.getComponentKey())) {
                optionIds = CascaderFieldServiceImpl.formatCascaderGroupSearchParam(entry.getValue());
            } else {
                optionIds = getOptionsForDepartment(user, searchForDepartmentFields, fieldName, entry.getValue());
            }

            // Nothing is added for an unknown field, a field not configured as a group of this
            // list, an empty selection, or a selection containing "-1".
            if (Util.isEmpty(field) || !groupFieldIds.contains(field.getId()) || Util.isEmpty(optionIds) || optionIds.contains("-1")) {
                continue;
            }
            String preFix = "form_table_data";
            // System fields use the column name from physicalTableFieldsUtil.getSystemKey;
            // sub-form fields use the detail_table prefix.
            if (SystemFieldEnum.checkSystemField(fieldId)) {
                preFix = "form_table_data";
                fieldDbName = physicalTableFieldsUtil.getSystemKey(fieldId);
            } else if (Util.isNotEmpty(field.getSubFormId())) {
                preFix = "detail_table";
            }
            String valueStr = String.join(",", optionIds);
            sql =getSqlWhere(paramsMap, sql, fieldDbName, field, preFix, valueStr);
        }
        return sql;
    }

    /**
     * Appends one group condition to sql. Switch: "0" matches 0 or null, other values compare as
     * quoted text. Cascader: "-2" adds a null-or-empty test and the remaining ids go through
     * buildCascaderSqlWhere. Others: a single value containing "-2" matches null or empty,
     * otherwise getFindInSet for multi-select or in ('v'); several values become LIKE tests joined
     * with or, plus a null-or-empty test when valueStr contains "-2".
     */
    private String getSqlWhere(List<Map<String, Object>> paramsMap, String sql, String fieldDbName, Field field, String preFix, String valueStr) {
        if (ComponentKeyAndDesc.Switch.getComponentKey().equals(field.getComponentKey())) { //开关
            if ("0".equals(valueStr)) {
                sql += " and (" + preFix + "." + fieldDbName + " = " + valueStr + " or " + preFix + "." + fieldDbName + " is null) ";
            } else {
                sql += " and " + preFix + "." + fieldDbName + " = '" + valueStr.replace("'", "''") + "' ";
            }
        } else if (ComponentKeyAndDesc.Cascader.getComponentKey().equals(field.getComponentKey())) { // 级联框
            Set<String> idSet = Arrays.stream(valueStr.split(",")).collect(Collectors.toSet());
            sql += " and (";

            boolean containsNoGroup = false;
            if (idSet.contains("-2")) {
                sql += "(" + preFix + "." + fieldDbName + " is null or " + preFix + "." + fieldDbName + "='') ";
                idSet.remove("-2");
                containsNoGroup = true;
            }
            String idsStr = idSet.stream().collect(Collectors.joining(","));
            if (!Util.isEmpty(idsStr)) {
                if (containsNoGroup) {
                    sql += " or ";
                }
                sql = CascaderFieldServiceImpl.buildCascaderSqlWhere(preFix + "." + fieldDbName, idsStr, new StringBuilder(sql), false).toString();
            }
            sql += ")";
        }else
        {
            if (!valueStr.contains(",")) { // 其他
                if (valueStr.contains("-2")) {
                    sql += " and (" + preFix + "." + fieldDbName + " is null or " + preFix + "." + fieldDbName + "='') ";
                } else {
                    Boolean multiSelect = Util.emptyOr(field.getMultiSelect(), false);
                    if (multiSelect) {
                        sql += " and " + ebuilderDBUtil.getFindInSet(valueStr, preFix + "." + fieldDbName);
                    } else {
                        sql += " and " + preFix + "." + fieldDbName + " in ('" + valueStr.replace("'", "''") + "')";
                    }
                }
            } else {
                boolean isTextField = Util.equals(field.getComponentKey(), "Text") || Util.equalsIgnoreCase(field.getComponentKey(), "TextArea");
                StringBuilder sqlWhere = new StringBuilder(" and (");
                String[] fieldValues = valueStr.split(",");
                String type = " or ";
                String likeString = " like ";
                List<String> characters = new ArrayList<>();
                characters.add("'%'");
                if (Util.null2String(DatabaseUtil.getDatabaseId()).equals(DbType.POSTGRE_SQL.getDb())) {
                    fieldDbName += "::text";
                    characters.add("?::text");
                } else {
                    characters.add("?");
                }
                characters.add("'%'");
                // Example: "a,b" gives " and (p.c like P or p.c like P) " with 'a' and 'b' bound
                // in that order when paramsMap is not null, where P is '%', ? and '%' joined by
                // likeCharactersJoin.
                for (int i = 0; i < fieldValues.length; i++) {
                    boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(fieldValues[i]);
                    if (i == fieldValues.length - 1) {
                        sqlWhere.append(preFix).append(".").append(fieldDbName).append(likeString).append(ebuilderDBUtil.likeCharactersJoin(characters));
                        if (containsSpecialChar) {
                            sqlWhere.append(" escape '/' ");
                        }
                    } else {
                        sqlWhere.append(preFix).append(".").append(fieldDbName).append(likeString).append(ebuilderDBUtil.likeCharactersJoin(characters));
                        if (containsSpecialChar) {
                            sqlWhere.append(" escape '/' ");
                        }
                        sqlWhere.append(type);
                    }
                    if(paramsMap!=null){
                        rightUtil.dealParamsMap(paramsMap, containsSpecialChar ? SqlEscapeUtil.likeEscape(fieldValues[i], '/') : fieldValues[i]);
                    }
                }
                if (valueStr.contains("-2")) {
                    sqlWhere.append(" or ").append(preFix).append(".").append(fieldDbName).append(" is null or ").append(preFix).append(".").append(fieldDbName).append("='' ");
                }
                sqlWhere.append(") ");
                sql += sqlWhere;
            }
        }
        return sql;
    }

    /**
     * For a field marked as a department search, each value is replaced by employee ids:
     * directSubordinate, indirectSubordinate and myfollow query the user's relations, other values
     * are read as department ids. When a lookup finds nobody, or the value is another
     * DEFAULT_DEPARTMENTS entry, the single id "0" stands in. Unmarked fields pass through. The
     * result is de-duplicated keeping first-seen order, so two departments sharing employee 8 list
     * 8 once.
     */
    private List<String> getOptionsForDepartment(SimpleEmployee user, List<String> searchForDepartmentFields, String fieldName, List<String> options) {
        String tenantKey = user.getTenantKey();
        List<String> newDeps = new ArrayList<>();
        if (searchForDepartmentFields.contains(fieldName)) {
            for (String depId : options) {
                List<String> queryEmployeeResults = new ArrayList<>();
                queryEmployeeResults.add("0");
                if (ListFilterConstants.GroupSearchDepartmentConstants.DEFAULT_DEPARTMENTS.contains(depId)) {
                    if ("directSubordinate".equals(depId)) {
                        List<Long> employees = hrmCommonEmployeeService.getUnderling(tenantKey, user.getId());
                        if (Util.isNotEmpty(employees)) {
                            queryEmployeeResults = employees.stream().map(StringUtils::toString).collect(Collectors.toList());
                        }
                    } else if ("indirectSubordinate".equals(depId)) {
                        List<Long> employees = hrmCommonEmployeeService.getAllUnderling(tenantKey, user.getId());
                        if (Util.isNotEmpty(employees)) {
                            queryEmployeeResults = employees.stream().map(StringUtils::toString).collect(Collectors.toList());
                        }
                    } else if ("myfollow".equals(depId)) {
                        List<SimpleEmployee> employees = hrmCommonEmployeeService.queryMyFollow(user.getId(), false, tenantKey);
                        if (Util.isNotEmpty(employees)) {
                            queryEmployeeResults = employees.stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
                        }
                    }
                } else {
                    List<Long> employees = hrmCommonEmployeeService.getEmpByDeptId(tenantKey, Util.getLongValue(depId));
                    if (Util.isNotEmpty(employees)) {
                        queryEmployeeResults =  employees.stream().map(StringUtils::toString).collect(Collectors.toList());
                    }
                }
                newDeps.addAll(queryEmployeeResults.stream().map(StringUtils::toString).collect(Collectors.toList()));
            }
        } else {
            newDeps.addAll(options);
        }
        return newDeps.stream().distinct().collect(Collectors.toList());
    }

    /**
     * 关联group层级组装条件参数
     */
    private List<ListFilter> addAssociatedParams(Map<String, Object> params, List<ListFilter> advanceSearchList, SimpleEmployee user, com.zalmevel.ebuilder.form.common.entity.list.List list){
        // Starts with each quick or common filter of the object whose field_<id> key is present in
        // the search parameters, then lays the given advanced filters over them, keyed by field
        // id, or by filter id for GroupCustom filters, so a given filter replaces a found one on
        // the same key. The returned order follows HashMap iteration, not input order.
        Long objId = list.getObjId();
        Map<Long, ListFilter> target = new HashMap<>();
        Map<String, Object> commonSearchFields = SearchParamUtil.getCommonSearchFields(params);
        List<PhysicalListFilterDto> listQuickOrCommonFilterAll = this.getListQuickOrCommonFilterAll(objId, user.getTenantKey());
        for (ListFilter listFilter : listQuickOrCommonFilterAll) {
            long fieldId = listFilter.getFieldId();
            String isContainsStr = "field_" + fieldId;
            if(commonSearchFields.containsKey(isContainsStr)){
                target.put(fieldId, listFilter);
            }
        }

        if (CollectionUtils.isNotEmpty(advanceSearchList)) {
            for (ListFilter listFilter : advanceSearchList) {
                if("GroupCustom".equalsIgnoreCase(listFilter.getComponentKey())){
                    target.put(listFilter.getId(),listFilter);
                }else {
                    long fieldId = listFilter.getFieldId();
                    target.put(fieldId, listFilter);
                }

            }
        }
        List<ListFilter> listFilters = new ArrayList<>(target.values());
        return listFilters;
    }

    /**
     * Sets objId on each DTO, then number 0 for system fields, or number 1 with a type and
     * multiSelect derived from component key, type and single for the others.
     */
    private List<PhysicalListFilterDto> getListQuickOrCommonFilterAll(Long objId, String tenantKey){
        List<PhysicalListFilterDto> listQuickOrCommonFilterAll = rightSqlDao.getListQuickOrCommonFilterAllPhysical(objId, tenantKey);
        for(PhysicalListFilterDto listFilter:listQuickOrCommonFilterAll){
            listFilter.setObjId(objId);
            if(FieldsUtil.isSystemField(listFilter.getFieldId())){
                listFilter.setNumber(0);
            }else{
                listFilter.setNumber(1);
                listFilter.setFieldType(ComponentKeyAndDesc.getType(listFilter.getComponentKey()));
                listFilter.setMultiSelect(FieldStaticUtils.getEbdfMultiSelect(listFilter.getComponentKey(), listFilter.getFieldType(), listFilter.getSingle()));
            }
        }
        return listQuickOrCommonFilterAll;
    }

  /**
   * Core of the filter panel, parallel to getAdvanceConditionSql but driven by field maps. Each
   * field with a value under field_<id> turns its entries into conditions joined by conditionType
   * (params type "or" gives " or "), sub-form conditions are assembled into sub-queries, group
   * custom conditions are added with flag false, and the wrapped result is appended to sqlWhere.
   * Bind values go into paramsMap in the order of their placeholders.
   */
  public String getSql(Map<String, String> fieldColumnNameMap, List<Map<String, Object>> fields,
      Map<String, Object> params, SimpleEmployee user, String sqlWhere,
      List<Map<String, Object>> paramsMap, boolean isSubFormMain, Obj obj,
      com.zalmevel.ebuilder.form.common.entity.list.List list) {
    Long listId = list.getId();
    String openSource = Util.null2String(params.get("openSource"));
    // Top-search fields whose keys appear in params are merged into the given fields by field id
    // before anything else.
    fields = addAssParamsForTopSearch(new ArrayList<>(fields), params, user, list);
    String mainTableName = obj.getTableName();
    if (Util.isEmpty(list)) {
      throw new NoSuchFormOrListException();
    }
    String from = Util.null2String(params.get("from"));// 获取来源
    String advanceType = Util.null2String(params.get("type"));
    String tenantKey = user.getTenantKey();
    String conditionType = " and ";
    if ("or".equals(advanceType)) {
      conditionType = " or ";
    }
    StringBuilder filterSqlWhere = new StringBuilder();

    // Main fields (no subFormId) sort first, then sub-form fields by subFormId, so sub-form SQL is
    // collected after the main-table conditions.
    List<Map<String, Object>> fieldsSorted = fields.stream().sorted(Comparator.comparing(e -> {
      return Util.isEmpty(e.get("subFormId")) ? 0L
          : Util.getLongValue(StringUtils.toString(e.get("subFormId")));
    })).collect(Collectors.toList());
    Map<String, Object> groupCustomParams =
        rightUtil.getGroupCustomParams(params, user.getTenantKey(), listId);

    List<ListGroupSet> groupCustomSets = rightUtil.getGroupCustomSets(listId, user.getTenantKey());
    String vPreFix = "form_table_data.";
    List<Long> fieldIdList = fieldsSorted.stream()
        .map(field -> Util.getLongValue(StringUtils.toString(field.get("fieldId"))))
        .collect(Collectors.toList());
    Map<Long, Map<String, String>> fieldSchemaMap = new HashMap<>(); // key是fieldId，value是表名和字段名map
    Map<Long, String> subFormSchemaMap = new HashMap<>(); // key是subFormId，value表名
    Map<Long, Map<Long, List<String>>> detailFieldSql = new HashMap<>(); // 存放的格式为map里放map，subFormId: { fieldId: sql }
    Map<Long, String> detailFieldInfo = new HashMap<>();
    Map<String, FilterConditionTypeEnum> detailConditionType = new HashMap<>();
    Map<String, List<FilterConditionTypeEnum>> detailConditionTypes = new HashMap<>();

    List<Map<String, String>> physicalFieldInfoList =
        fieldIdList.size() > 0 ? physicalTableDataDao.getDetailTableNameAndColumnNameByFieldIds(
            fieldIdList) : new ArrayList<>();
    // 初始化表单主子表的schema的Map
    for (Map<String, String> map : physicalFieldInfoList) {
      fieldSchemaMap.put(Long.valueOf(String.valueOf(map.get("fieldId"))), map);
      String subFormId = String.valueOf(map.get("subFormId"));
      if (subFormId == null || "".equals(subFormId)) {
        continue;
      }
      subFormSchemaMap.put(Util.getLongValue(subFormId), map.get("tableName"));
    }

    Map<String, Object> detailFieldParams = new HashMap<>();
    Map<String, List<String>> detailFieldParamsMap = new HashMap<>();
    Map<String, Boolean> detailStringValue = new HashMap<>();
    List<String> detailFieldValueList = new ArrayList<>();


    // Search values come from SearchParamUtil.getCommonSearchFields; a field takes part only when
    // its key field_<id> is present there, or, for field 15, when a classification key is.
    Map<String, Object> commonSearchFields = SearchParamUtil.getCommonSearchFields(params);
    for (Map<String, Object> field : fieldsSorted) {
      String fieldId = StringUtils.toString(field.get("fieldId")); // 字段id
      String number = StringUtils.toString(field.get("number")); // 如果没有number或number=0，走系统字段逻辑。
      String fieldName = StringUtils.toString(field.get("fieldName")); // 字段名称
      String config = StringUtils.toString(field.get("config"));//组件配置信息
      // 数据库字段的数据类型
      String type = StringUtils.toString(field.get("type"));
      if (SystemFieldEnum.id.getFieldId().equals(Util.getLongValue(fieldId))) {
        type = "String";
      }

      String filterId = StringUtils.toString(field.get("filterId"));
      String componentKey = StringUtils.toString(field.get("componentKey")); // 控件类型
      if (Util.equals("1", fieldId)) {
        componentKey = "Text";
      }
      boolean multiSelect =
          Boolean.parseBoolean(StringUtils.toString(field.get("multiSelect"))); // 是否多选

      String subFormId = StringUtils.toString(field.get("subFormId")); // 明细id
      // 如果打开的数据选项启用的时候&下拉框是人员的时候，需要去读配置项。
      int optionEnable = Util.getIntValue(Util.null2String(field.get("optionEnable")), 0); //是否使用配置项 1：0
      Map<String, Object> defaultMap = Optional.ofNullable((Map<String, Object>)field.get("defaultMap")).orElse(new HashMap<>());
      String preFix = "form_table_data"; // 表前缀
      // User fields take their mapped column. For system fields (number "0") the name comes from
      // SystemFieldEnum, or from VirtualSysFieldEnum when the first has none, and componentKey is
      // replaced by the type, so component checks below see the type.
      if (!"0".equals(number)) {
        fieldName = fieldColumnNameMap.get(fieldId);
        vPreFix = "form_table_data.";// 表前缀
        preFix = "form_table_data";
      } else {
        String fieldNameById = SystemFieldEnum.getFieldNameById(fieldId);
        fieldName =
            Util.isEmpty(fieldNameById) ? VirtualSysFieldEnum.getFieldNameById(fieldId) : fieldNameById;
        if (SystemFieldEnum.id.name().equals(fieldName)) { // 如果是ID字段
          preFix = "form_table_data"; // 应该是让它查主表，而不是查明细表
        }
        // 系统字段
        componentKey = type;
      }

      String isContrinsStr = "field_" + fieldId; // 当前搜索param字段

      // 检查是否启用文档搜索等的分词搜索
      Boolean isWordSegmentationSearch = checkIsWordSegmentationSearch(fieldId);

      // Field 15 is also searched when only a classification parameter is present; its values are
      // then read from the classification key.
      if (!(commonSearchFields.containsKey(isContrinsStr)
          || ("field_15".equals(isContrinsStr) && commonSearchFields.containsKey("classification")))) {
        continue;
      }
      if (!commonSearchFields.containsKey(isContrinsStr)
          && commonSearchFields.containsKey("classification")) {
        isContrinsStr = "classification";
      }

      String fieldValue = "";
      if (optionEnable == 1
          && ("Employee".equalsIgnoreCase(componentKey) || fieldId.equals("2") || fieldId.equals("6")
          || fieldId.equals("102") || fieldId.equals("106")) && Util.isNotEmpty(filterId)) {
        // 根据配置项返回不同的key
        optionEnable = listSearchConfigServiceUtil.getOptionEnableForEmployee(Util.getLongValue(filterId),
            obj.getId(), tenantKey, "Employee", optionEnable);
      }
      // 搜索值为列表时逐条处理
      if (commonSearchFields.get(isContrinsStr) instanceof List) {
        List dataValues = (List) commonSearchFields.get(isContrinsStr);
        // The per-field value list and type list restart here, so the values and types recorded
        // for sub-form entries line up by entry index.
        detailFieldValueList = new ArrayList<>();
        List<FilterConditionTypeEnum> filterConditionTypeEnums = new ArrayList<>();
        for (int index = 0; index < dataValues.size(); index++) {
          StringBuilder filterSqlWhereForField = new StringBuilder();
          Map datavalue = (Map) dataValues.get(index);
          fieldValue = "";
          // List values become comma text as in the advanced search, with the same employee
          // option, cascade and id-mapping rules.
          if (datavalue.get(isContrinsStr) instanceof List) {
            List idDataValues = (List) datavalue.get(isContrinsStr);
            if (optionEnable == 1
                && (Util.equalsIgnoreCase("Date", componentKey)
                || Util.equalsIgnoreCase("DateComponent", componentKey)) && idDataValues.size() == 3) {
              idDataValues = rightUtil.handleDateCondValue(idDataValues);
            }
            if (optionEnable == 1
                && ("Employee".equalsIgnoreCase(componentKey) || fieldId.equals("2")
                || fieldId.equals("6") || fieldId.equals("102") || fieldId.equals("106"))) {
              // 这块就是根据配置项的key，计算最新的值。
              if (CollectionUtils.isNotEmpty(idDataValues)) {
                fieldValue = rightUtil.handleEmployeeCondValue(idDataValues, user);
              }
            } else if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
              CascaderFieldServiceImpl cascaderFieldService =
                  (CascaderFieldServiceImpl) FieldManager.buildFieldService(componentKey);
              fieldValue = cascaderFieldService.buildLastIdFieldValue(fieldValue, idDataValues);
            } else {
              for (int idx = 0; idx < idDataValues.size(); idx++) {
                String idValue = "";
                if (idDataValues.get(idx) instanceof Map) {
                  Map<String, Object> idDatavalue = (Map<String, Object>) idDataValues.get(idx);
                  idValue = fieldsUtil.hanleSearchRawId2RealId(StringUtils.toString(idDatavalue.get("id")), componentKey);
                } else {
                  idValue = fieldsUtil.hanleSearchRawId2RealId(StringUtils.toString(idDataValues.get(idx)), componentKey);
                }
                if (idx == idDataValues.size() - 1) {
                  fieldValue = fieldValue + idValue;
                } else {
                  fieldValue = fieldValue + idValue + ",";
                }
              }
            }
          } else if(datavalue.get(isContrinsStr) instanceof Map){
            // A map holding only an empty id is skipped; a value list is joined without id
            // mapping, and any other map is used through its string form.
            Map<String,Object> map = (Map<String,Object>)datavalue.get(isContrinsStr);
            if(map.containsKey("id") && Util.isEmpty(map.get("id")) && map.size() <= 1){
              continue;
            }
            if (Util.isNotEmpty(map.get("value")) && map.get("value") instanceof List){
              // 取value列表中的值
              List<Object> idDataValues = (List<Object>)map.get("value");
              for (int idx = 0; idx < idDataValues.size(); idx++) {
                String idValue = "";
                if (idDataValues.get(idx) instanceof Map) {
                  Map<String, Object> idDatavalue = (Map<String, Object>) idDataValues.get(idx);
                  idValue = StringUtils.toString(idDatavalue.get("id"));
                } else {
                  idValue = StringUtils.toString(idDataValues.get(idx));
                }
                if (idx == idDataValues.size() - 1) {
                  fieldValue = fieldValue + idValue;
                } else {
                  fieldValue = fieldValue + idValue + ",";
                }
              }
            }else{
              fieldValue = StringUtils.toString(datavalue.get(isContrinsStr));
            }
          } else {
            fieldValue = StringUtils.toString(datavalue.get(isContrinsStr));
          }
          // The entry is skipped when its value is empty and the type is not a null test, or when
          // field 8 or field 9 carries "-1".
          FilterConditionTypeEnum fieldConditionType = FilterConditionTypeEnum.getFilterConditionTypeEnum(StringUtils
              .toString(datavalue.get(isContrinsStr + "_condition_type")));
          // 空值或选择不限时跳过
          if (("".equals(fieldValue) && fieldConditionType != FilterConditionTypeEnum.isNull
              && fieldConditionType != FilterConditionTypeEnum.isNotNull) || (fieldId.equals("8") && fieldValue.equals("-1")) || (fieldId.equals("9") && fieldValue.equals("-1"))) {
            continue;
          }
          fieldValue = cutoffFieldValue(fieldValue, Util.null2String(list.getObjId()));
          if (fieldName.contains(preFix + ".")) {
            fieldName = fieldName.replace(preFix + ".", "");
          }
          // 明细字段标识
          boolean isDetailField = false;
          // 明细字段
          if (StringUtils.isNotBlank(subFormId)) {
            // A sub-form field gets its buckets, the column from the schema row and the sub-form
            // table name as prefix, or detail_table under isSubFormMain.
            isDetailField = true;
            if (!detailFieldSql.containsKey(Util.getLongValue(subFormId))) {
              detailFieldSql.put(Util.getLongValue(subFormId), new HashMap<Long, List<String>>());
            }
            if (!detailFieldSql.get(Util.getLongValue(subFormId)).containsKey(Util.getLongValue((fieldId)))) {
              detailFieldSql.get(Util.getLongValue(subFormId)).put(Util.getLongValue((fieldId)), new ArrayList<String>());
            }
            fieldName = fieldSchemaMap.get(Util.getLongValue(fieldId)).get("columnName");
            preFix = subFormSchemaMap.get(Util.getLongValue(subFormId));

            if (isSubFormMain) {
              preFix = "detail_table";
            }
            detailFieldInfo.put(Util.getLongValue(subFormId), fieldName);
          }
          // Field 14 is checked before the multi-select test and uses getReadLogByType; an empty
          // result adds nothing.
          if ("14".equals(fieldId)) {
            String fieldCondition = this.getReadLogByType(preFix, fieldValue, user);
            if (!"".equals(fieldCondition)) {
              filterSqlWhereForField.append(conditionType).append(fieldCondition);
            }
          } else if (multiSelect || ComponentKeyUtil.isDoMultiSelect(componentKey)) { // 多选处理
            // A Select component with "-1" adds nothing for this entry.
            if ("Select".equals(componentKey) && fieldValue.equals("-1")) { // 下拉框选择不限
              continue;
            }
            fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.in);
            if (("11".equals(fieldId) || "12".equals(fieldId))) {
              if (fieldConditionType == FilterConditionTypeEnum.in
                  || fieldConditionType == FilterConditionTypeEnum.include) {
                String idVal = fieldValue.replaceAll("'", "");
                String publicDb = "{$publicdb}.";
                filterSqlWhereForField
                            .append(conditionType).append(" form_table_data.id in (").append("select distinct target_id from ")
                            .append(publicDb).append("tag_link ").append("where tenant_key = '")
                            .append(tenantKey).append("' and module = 'ebuilderform' ").append(" and delete_type = 0 ")
                            .append(" and tag in (").append(idVal).append(")) "); // 关联表返回数据sql

              } else {
                String publicDb = "{$publicdb}.";
                publicDb = PlaceholderInterceptor2.sqlRepalce(publicDb);
                filterSqlWhereForField.append(conditionType);
                if (fieldConditionType == FilterConditionTypeEnum.isNull
                    || fieldConditionType == FilterConditionTypeEnum.notInclude) {
                  filterSqlWhereForField.append(" not ");
                }
                int privacyTag = 0;
                if ("12".equals(fieldId)) {
                  privacyTag = 1;
                }

                filterSqlWhereForField.append(" ( exists(select 1 from ").append(publicDb).append("tag_link o,")
                            .append(publicDb).append("tag tag2").append(" where form_table_data.id = o.target_id ")
                            .append("and tag2.id=o.tag and tag2.privacy=").append(privacyTag)
                            .append(" and form_table_data.tenant_key='").append(tenantKey)
                            .append("' and o.module = 'ebuilderform' and o.tenant_key='").append(tenantKey).append("'");
                if (isInFieldConditionType(fieldConditionType)) {
                  filterSqlWhereForField.append(" and o.tag in (").append(quoteOptionIds(fieldValue)).append(")");
                } else if (RightUtil.isEqFieldConditionType(fieldConditionType)) {
                  filterSqlWhereForField.append(" and o.tag").append(fieldConditionType.getSqlKey())
                              .append(EbuilderDBUtil.getCharWhenSplit(fieldValue));
                }
                filterSqlWhereForField.append(")) ");
              }
            } else {
              if (isDetailField) {// 有明细
                String dsql = "";
                boolean containValue = true;
                if (isSubFormMain && (fieldConditionType == FilterConditionTypeEnum.notIn
                    || fieldConditionType == FilterConditionTypeEnum.notInclude
                    || fieldConditionType == FilterConditionTypeEnum.notEq)) {
                  containValue = false;
                }
                if (isInFieldConditionType(fieldConditionType)) {
                  String multiFieldCondition = CommonConditionHandler.getMultiFieldCondition(fieldName,
                      fieldValue, containValue, preFix + ".", !containValue, componentKey);
                  dsql = multiFieldCondition;
                } else if (fieldConditionType == FilterConditionTypeEnum.isNull) {
                  dsql = "  " + preFix + "." + fieldName + " is null";
                } else if (fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                  dsql = "  " + preFix + "." + fieldName + " is not null";
                } else if (RightUtil.isEqFieldConditionType(fieldConditionType)) {
                  dsql = "  (" + ebuilderDBUtil.clob2char(preFix, fieldName) + fieldConditionType.getSqlKey()
                      + EbuilderDBUtil.getCharWhenSplit(fieldValue);
                  if (!containValue) {
                    dsql += " or " + preFix + "." + fieldName + " is null ";
                  }
                  dsql += ")";
                }

                // Within one sub-form field's list, entries after the first are prefixed with "
                // and "; getSubFormSqlBySqlList then treats the list as combined and joins it, so
                // several multi-select entries must all hold in the same sub-form row.
                List<String> fieldValList =
                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId));
                if (Util.isNotEmpty(fieldValList)) {
                  dsql = " and " + dsql;
                }
                fieldValList.add(dsql);
              } else {
                boolean containValue = true;
                if (fieldConditionType == FilterConditionTypeEnum.notIn
                    || fieldConditionType == FilterConditionTypeEnum.notInclude
                    || fieldConditionType == FilterConditionTypeEnum.notEq) {
                  containValue = false;
                }
                if (isInFieldConditionType(fieldConditionType)) {
                  String multiFieldCondition = CommonConditionHandler.getMultiFieldCondition(fieldName,
                      fieldValue, containValue, preFix + ".", !containValue, componentKey);

                  filterSqlWhereForField.append(conditionType);
                  filterSqlWhereForField.append(multiFieldCondition);
                } else if (fieldConditionType == FilterConditionTypeEnum.isNull) {
                  filterSqlWhereForField.append(conditionType + preFix + "." + fieldName + " is null");

                } else if (fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                  filterSqlWhereForField.append(conditionType + preFix + "." + fieldName + " is not null");

                } else if (RightUtil.isEqFieldConditionType(fieldConditionType)) {
                  filterSqlWhereForField.append(conditionType).append("(").append(ebuilderDBUtil.clob2char(preFix, fieldName))
                      .append(fieldConditionType.getSqlKey()).append(EbuilderDBUtil.getCharWhenSplit(fieldValue));
                  if (!containValue) {
                    filterSqlWhereForField.append(" or ").append(preFix).append(".").append(fieldName).append(" is null ");
                  }
                  filterSqlWhereForField.append(")");
                }
              }
            }
          } else if ("Number".equalsIgnoreCase(type)) {//数字

            // Same number rules as the advanced search: null tests without a value, eq, notEq, gt
            // and lt with a BigDecimal-normalized value, and ranges from a {min,max} object or a
            // configured ListFilterSet.
            fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
            if (fieldConditionType == FilterConditionTypeEnum.isNull
                || fieldConditionType == FilterConditionTypeEnum.isNotNull) {
              String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
              if (isDetailField) {
                detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
              } else {
                filterSqlWhereForField.append(conditionType).append(fieldCondition);
              }

            } else if (fieldConditionType == FilterConditionTypeEnum.eq
                || fieldConditionType == FilterConditionTypeEnum.notEq
                || fieldConditionType == FilterConditionTypeEnum.gt
                || fieldConditionType == FilterConditionTypeEnum.lt) {
              String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey() + toNumberSql(fieldValue);
              if (isDetailField) {
                detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
              } else {
                filterSqlWhereForField.append(conditionType).append(fieldCondition);
              }
            } else {
              if (fieldValue.contains("{") || optionEnable == 1) {// 数字区间处理
                String minValue = "";
                String maxValue = "";
                if (fieldValue.contains("{")) {
                  Map<String, Object> valueMap =
                      (Map<String, Object>) JSONObject.parseObject(JSONObject.toJSONString(datavalue.get(isContrinsStr)),
                          Map.class);
                  minValue = toNumberSql(Util.null2String(valueMap.get("min")));
                  maxValue = toNumberSql(Util.null2String(valueMap.get("max")));
                // 配置的数字区间
                } else if (optionEnable == 1) {
                  ListFilterSet listFilterSet = null;
                  // When from is "calendar", the ListFilterSet is built from defaultMap's
                  // listFilterSets instead of the database: an id like "temp_42" is read as 42,
                  // the entry whose id equals the value is used, and its scope max and min become
                  // the bounds.
                  if ("calendar".equals(from)) {
                    List<Map<String, Object>> filterSetList =
                        (List<Map<String, Object>>)defaultMap.get("listFilterSets");

                    for (Map<String, Object> map : filterSetList) {
                      String idStr = Util.null2String(map.get("id"));
                      Long id = Util.getLongValue(idStr, -1L);
                      if (StringUtils.isNotBlank(idStr) && idStr.contains("temp_")) {
                        id = Util.getLongValue(idStr.substring(5));
                      }
                      if (Util.getLongValue(fieldValue).longValue() == id) {
                        listFilterSet = new ListFilterSet();
                        listFilterSet.setId(id);
                        listFilterSet.setName(Util.null2String(map.get("name")));
                        Map<String, String> scopeMap = (Map<String, String>)map.get("scope");
                        if (!"".equals(Util.null2String(scopeMap.get("max")))) {
                          listFilterSet.setMaxNum(Util.getDoubleValue(Util.null2String(scopeMap.get("max"))));
                        }
                        if (!"".equals(Util.null2String(scopeMap.get("min")))) {
                          listFilterSet.setMinNum(Util.getDoubleValue(Util.null2String(scopeMap.get("min"))));
                        }
                        break;
                      }
                    }
                  } else {
                    listFilterSet =
                        rightSqlFilterSetDao.getListFilterSet(Util.getLongValue(fieldValue, 0L), user.getTenantKey());
                  }
                  if (listFilterSet != null) {
                    minValue = Util.null2String(listFilterSet.getMinNum());
                    maxValue = Util.null2String(listFilterSet.getMaxNum());
                  }
                }
                // Example with only a min of 5 on column c: " and (form_table_data.c>=5) ".
                if (!Util.isEmpty(minValue) || !Util.isEmpty(maxValue)) {
                  filterSqlWhereForField.append(conditionType).append("(");
                }
                if (!Util.isEmpty(minValue)) {
                  String fieldCondition = preFix + "." + fieldName + ">=" + minValue;
                  if (isDetailField) {
                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                  } else {
                    filterSqlWhereForField.append(fieldCondition);
                  }
                }
                if (!Util.isEmpty(maxValue)) {
                  String tempString = " and ";
                  if (Util.isEmpty(minValue)) {
                    tempString = "";
                  }
                  String fieldCondition = tempString + preFix + "." + fieldName + "<=" + maxValue;
                  if (isDetailField) {
                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                  } else {
                    filterSqlWhereForField.append(fieldCondition);
                  }
                }
                if (!Util.isEmpty(minValue) || !Util.isEmpty(maxValue)) {
                  filterSqlWhereForField.append(") ");
                }
              } else {
                // The id column searched with like or notLike goes to getStringSqlWhere as text,
                // with detail_table as prefix under isSubFormMain; other values are matched by
                // equality, field 5's value first parsed as a long (non-numeric becomes 0).
                if (SystemFieldEnum.id.getFieldName().equalsIgnoreCase(fieldName)
                    && (fieldConditionType == FilterConditionTypeEnum.like
                    || fieldConditionType == FilterConditionTypeEnum.notLike)) {
                  if (isSubFormMain) {
                    preFix = "detail_table";
                  }
                  filterSqlWhereForField.append(rightUtil.getStringSqlWhere(conditionType, preFix + "." + fieldName,
                      fieldValue, paramsMap, fieldConditionType, false));
                } else {
                  if (fieldId.equals("5")) {
                    fieldValue = Util.null2String(Long.valueOf(Util.getLongValue(fieldValue, 0L)));
                  }
                  String fieldCondition = " (" + preFix + "." + fieldName + "=" + toNumberSql(fieldValue) + ") ";
                  if (isDetailField) {
                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                  } else {
                    filterSqlWhereForField.append(conditionType).append(fieldCondition);
                  }
                }
              }
            }
          } else if ("Date".equalsIgnoreCase(type)) {//日期

            fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
            if (fieldConditionType == FilterConditionTypeEnum.isNull
                || fieldConditionType == FilterConditionTypeEnum.isNotNull) {
              String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
              if (isDetailField) {
                detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
              } else {
                filterSqlWhereForField.append(conditionType).append(fieldCondition);
              }
            } else if (fieldConditionType == FilterConditionTypeEnum.between) {
              // Dates follow the advanced-search rules, except that no allDate part is checked, so
              // an empty range adds nothing.
              String quotationMark = "'";// 引号
              if (fieldValue.contains(",")) {
                // 时间段 小于小于等 1,1000或者左右是null null,1000或则1,null
                String[] fieldValues = fieldValue.split(",");
                String leftValue = "";
                String rightValue = "";
                if (fieldValues.length > 0) {
                  leftValue = fieldValues[0];
                }
                if (fieldValues.length > 1) {
                  rightValue = fieldValues[1];
                }
                // Three parts with both bounds and a config present mean a year or year-month
                // field: yyyy-MM keeps 7 characters of each bound, yyyy keeps 4.
                if (fieldValues.length == 3 && Util.isNotEmpty(config) && Util.isNotEmpty(leftValue)
                    && Util.isNotEmpty(rightValue)) {// 说明是年或者年月格式,前端返回值比较特殊，以前端返回为准。
                  Map<String, Object> configMap = (Map<String, Object>) JSON.parseObject(config, Map.class);
                  if ("yyyy-MM".equals(Util.null2String(configMap.get("format")))) {
                    leftValue = leftValue.substring(0, 7);
                    rightValue = rightValue.substring(0, 7);
                  } else if ("yyyy".equals(Util.null2String(configMap.get("format")))) {
                    leftValue = leftValue.substring(0, 4);
                    rightValue = rightValue.substring(0, 4);
                  }
                }

                if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                  filterSqlWhereForField.append(conditionType).append("(");
                }
                if (!Util.isEmpty(leftValue)) {
                  String fieldCol = preFix + "." + fieldName;
                  if (SystemFieldEnum.checkSystemDate(fieldName)) {
                    fieldCol = getFieldNameForSysDateField(fieldCol, leftValue);
                  }
                  String fieldCondition = fieldCol + ">=" + quotationMark + leftValue.replace("'", "''") + quotationMark;
                  if (isDetailField) {
                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                  } else {
                    filterSqlWhereForField.append(fieldCondition);
                  }
                }
                if (!Util.isEmpty(rightValue)) {
                  String fieldCol = preFix + "." + fieldName;
                  if (SystemFieldEnum.checkSystemDate(fieldName)) {
                    fieldCol = getFieldNameForSysDateField(fieldCol, rightValue);
                  }

                  String tempString = " and ";
                  if (Util.isEmpty(leftValue)) {
                    tempString = "";
                  }
                  // A right bound in yyyy-MM-dd form is passed through RightUtil.getEndDate before
                  // the <= test.
                  boolean isFormatDate = DateUtils.isFormatDate(rightValue, "yyyy-MM-dd");
                  if (isFormatDate) {
                    rightValue = RightUtil.getEndDate(rightValue);
                  }
                  String fieldCondition =
                      tempString + fieldCol + "<=" + quotationMark + rightValue.replace("'", "''") + quotationMark;
                  if (isDetailField) {
                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                  } else {
                    filterSqlWhereForField.append(fieldCondition);
                  }
                }
                if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                  filterSqlWhereForField.append(") ");
                }
              } else { // 精确查询
                // Without a comma the value is matched exactly; for a system date column on Oracle
                // it is written unquoted.
                if (!Util.isEmpty(fieldValue)) {
                  String fieldCol = preFix + "." + fieldName;
                  if (SystemFieldEnum.checkSystemDate(fieldName)) {
                    fieldCol = getFieldNameForSysDateField(fieldCol, fieldValue);
                    if(ebuilderDBUtil.isOracle()){
                      quotationMark = "";
                    }
                  }
                  String fieldCondition = " (" + fieldCol + "=" + quotationMark + fieldValue.replace("'", "''") + quotationMark + ") ";
                  if (isDetailField) {
                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                  } else {
                    filterSqlWhereForField.append(conditionType).append(fieldCondition);
                  }
                }

              }
            }
          } else if ("TimeComponent".equalsIgnoreCase(componentKey)) { // 时间

            fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
            if (fieldConditionType == FilterConditionTypeEnum.isNull
                || fieldConditionType == FilterConditionTypeEnum.isNotNull) {
              String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
              if (isDetailField) {
                detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
              } else {
                filterSqlWhereForField.append(conditionType).append(fieldCondition);
              }
            } else if (fieldConditionType == FilterConditionTypeEnum.between) {
              // Times take their format from the field config via
              // DataTransUtils.getDateFieldFormat, and
              // CommonConditionHandler.getTimeFieldCondition writes each bound with GTE or LTE, or
              // a single value with EQ.
              String dateFieldFormat = DataTransUtils.getDateFieldFormat(config); // 配置信息,时分秒
              DateformatEnum dateformatEnum = DateformatEnum.getformatEnum(dateFieldFormat);
              if (fieldValue.contains(",")) {
                // 时间段 小于小于等 1,1000或者左右是null null,1000或则1,null
                String[] fieldValues = fieldValue.split(",");
                String leftValue = "";
                String rightValue = "";
                String dateFormat = "";
                String dataBaseId = Util.null2String(DatabaseUtil.getDatabaseId());
                if (dataBaseId.equalsIgnoreCase("mysql")) {
                  dateFormat = "%H:%i:%s";
                } else if (dataBaseId.equalsIgnoreCase("sqlserver")) {
                  dateFormat = "108";
                } else {
                  dateFormat = "hh24:mi:ss";
                }
                if (fieldValues.length > 0) {
                  leftValue = fieldValues[0];
                }
                if (fieldValues.length > 1) {
                  rightValue = fieldValues[1];
                }
                // Both bounds have to pass isTimeFormat, or the entry is skipped entirely.
                if (!RightUtil.isTimeFormat(leftValue) || !RightUtil.isTimeFormat(rightValue)) {
                  continue;
                }
                // 如果是时间有所不同，需要更改sql格式
                if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                  filterSqlWhereForField.append(conditionType).append("(");
                }
                if (!Util.isEmpty(leftValue)) {
                  String fieldCondition = CommonConditionHandler.getTimeFieldCondition(preFix + ".", fieldName, ConditionTypeEnum.GTE.value(), leftValue, dateformatEnum);
                  if (isDetailField) {
                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                  } else {
                    filterSqlWhereForField.append(fieldCondition);
                  }
                }
                if (!Util.isEmpty(rightValue)) {
                  String tempString = " and ";
                  if (Util.isEmpty(leftValue)) {
                    tempString = "";
                  }
                  String fieldCondition = tempString + CommonConditionHandler.getTimeFieldCondition(preFix + ".", fieldName, ConditionTypeEnum.LTE.value(), rightValue, dateformatEnum);
                  if (isDetailField) {
                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                  } else {
                    filterSqlWhereForField.append(fieldCondition);
                  }
                }
                if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                  filterSqlWhereForField.append(")");
                }
              } else { // 精确查询
                String fieldCondition = CommonConditionHandler.getTimeFieldCondition(preFix + ".", fieldName, ConditionTypeEnum.EQ.value(), fieldValue, dateformatEnum);
                if (isDetailField) {
                  detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                } else {
                  filterSqlWhereForField.append(conditionType).append(fieldCondition);

                }
              }
            }
          } else if ("String".equalsIgnoreCase(type) || "Location".equalsIgnoreCase(type)) {// 字符串或者地址
            // Text and location fields default to like, while tag fields 11 and 12 default to in
            // and use the tag_link queries.
            if (Util.isEmpty(fieldConditionType)) {
              if ("11".equals(fieldId) || "12".equals(fieldId)) {
                fieldConditionType = FilterConditionTypeEnum.in;
              } else {
                fieldConditionType = FilterConditionTypeEnum.like;
              }
            }
            if ("Location".equals(type)) {
              fieldName = PositionComponentFieldServiceImpl.buildAddrFieldName(fieldName);
            }
            // Sub-form text values are held back without quotes and bound only when the sub-query
            // is written.
            if (isDetailField) {
              detailFieldParams.put("field_" + fieldId, fieldValue.replace("'", ""));
              detailFieldValueList.add(fieldValue.replace("'", ""));
              detailFieldParamsMap.put("field_" + fieldId, detailFieldValueList);
              detailStringValue.put("field_" + fieldId, true);
              detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId))
                          .add(rightUtil.getStringSqlWhere("", preFix + "." + fieldName, fieldValue, componentKey,
                              null, fieldConditionType, !isSubFormMain));
            } else if ("11".equals(fieldId) || "12".equals(fieldId)) {// 标签和隐私标签使用关联表查询。
              // in and include select matching main ids from tag_link directly; other types use
              // the exists test on tag_link and tag with the privacy flag of the field.
              if (fieldConditionType == FilterConditionTypeEnum.in
                  || fieldConditionType == FilterConditionTypeEnum.include) {
                String idVal = fieldValue.replaceAll("'", "");
                String publicDb = "{$publicdb}.";
                filterSqlWhereForField
                          .append(conditionType).append(" form_table_data.id in (").append("select distinct target_id from ")
                          .append(publicDb).append("tag_link ").append("where tenant_key = '").append(tenantKey)
                          .append("' and module = 'ebuilderform' ").append(" and delete_type = 0 ")
                          .append(" and tag in (").append(idVal).append(")) "); // 关联表返回数据sql

              } else {
                String publicDb = "{$publicdb}.";
                publicDb = PlaceholderInterceptor2.sqlRepalce(publicDb);
                filterSqlWhereForField.append(conditionType);
                if (fieldConditionType == FilterConditionTypeEnum.isNull
                    || fieldConditionType == FilterConditionTypeEnum.notInclude) {
                  filterSqlWhereForField.append(" not ");
                }
                int privacyTag = 0;
                if ("12".equals(fieldId)) {
                  privacyTag = 1;
                }
                filterSqlWhereForField.append(" ( exists(select 1 from ").append(publicDb).append("tag_link o,").append(publicDb)
                            .append("tag tag2").append(" where form_table_data.id = o.target_id ").append("and tag2.id=o.tag and tag2.privacy=")
                            .append(privacyTag).append(" and form_table_data.tenant_key='").append(tenantKey).append("' and o.module = 'ebuilderform' and o.tenant_key='")
                            .append(tenantKey).append("'");
                if (isInFieldConditionType(fieldConditionType)) {
                  filterSqlWhereForField.append(" and o.tag in (").append(quoteOptionIds(fieldValue)).append(")");
                }
                filterSqlWhereForField.append(")) ");
              }
            } else {
              if (isSubFormMain && Util.null2String(SystemFieldEnum.id.getFieldName()).equals(fieldName)) {
                preFix = "detail_table";
              }
              filterSqlWhereForField.append(rightUtil.getStringSqlWhere(conditionType, preFix + "." + fieldName, fieldValue, componentKey, paramsMap,
                  fieldConditionType, false, isWordSegmentationSearch));
            }
          } else if ("9".equals(fieldId) || "109".equals(fieldId) || "8".equals(fieldId) || "108".equals(fieldId)
              || "2".equals(fieldId) || "102".equals(fieldId) || "6".equals(fieldId) || "106".equals(fieldId)
              || "15".equals(fieldId)) { // 人员和部门

            // For field ids 9, 109, 8, 108, 2, 102, 6, 106 and 15 the values are quoted id by id:
            // "3,4" with in gives ('3','4'), eq writes one quoted id, and the negative types also
            // let null columns match.
            fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.in);
            String fieldCondition = " (" + preFix + "." + fieldName + fieldConditionType.getSqlKey();
            if (RightUtil.isInFieldConditionType(fieldConditionType)) {
              fieldCondition += " (" + quoteOptionIds(fieldValue) + ")" + " ";
            } else if (RightUtil.isEqFieldConditionType(fieldConditionType)) {
              fieldCondition += quoteOptionId(fieldValue);
            }
            if (fieldConditionType == FilterConditionTypeEnum.notIn
                || fieldConditionType == FilterConditionTypeEnum.notInclude
                || fieldConditionType == FilterConditionTypeEnum.notEq) {

              fieldCondition += " or " + preFix + "." + fieldName + " is null ";
            }

            fieldCondition += ")";
            filterSqlWhereForField.append(conditionType).append(fieldCondition);

          } else { // 其他类型按等于/不等于以参数方式查询
            // Remaining types use a bound '?' for eq and notEq, adjusted by getSwitchCondition
            // when type is Switch, or a bare null test; main values are bound at once, sub-form
            // values held back.
            fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.eq);
            String fieldCondition = "";
            if (fieldConditionType != FilterConditionTypeEnum.isNull
                && fieldConditionType != FilterConditionTypeEnum.isNotNull) {
              if (fieldConditionType == FilterConditionTypeEnum.eq
                  || fieldConditionType == FilterConditionTypeEnum.notEq) {
                fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey() + "?";
                if ("Switch".equalsIgnoreCase(type)) {
                  fieldCondition = getSwitchCondition(preFix + "." + fieldName, fieldValue, fieldConditionType,
                      fieldCondition);
                }
              }
            } else {
              fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
            }
            if (isDetailField) {
              detailFieldParams.put("field_" + fieldId, fieldValue);
              detailFieldValueList.add(fieldValue);
              detailFieldParamsMap.put("field_" + fieldId, detailFieldValueList);
              detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
            } else {
              filterSqlWhereForField.append(conditionType).append(fieldCondition);
              rightUtil.dealParamsMap(paramsMap, fieldValue);
            }
          }
          // Sub-form entries record their condition type in order under subFormId + fieldId, so
          // the k-th type later picks the k-th condition.
          if (!isDetailField) {
            filterSqlWhere.append(filterSqlWhereForField);
          } else {
              detailConditionType.put(subFormId + "" + fieldId, fieldConditionType);
              filterConditionTypeEnums.add(fieldConditionType);
              detailConditionTypes.put(subFormId + "" + fieldId, filterConditionTypeEnums);
          }
        }
      }
    }
    // -----------------------处理明细字段拼接的sql------------------------
    if (detailFieldSql.size() > 0) {
      // Same assembly as in getAdvanceConditionSql, except that empty sub-form SQL is not
      // appended.
      String allSubFormSql = "";
      for (Long subFormId : detailFieldSql.keySet()) {
        String subFormSql = "";
        if (detailFieldSql.get(subFormId).size() > 0) {
          String tableName = subFormSchemaMap.get(subFormId);
          String detailFieldName = "";
          String detailConditionSql = "";
          if (Util.isNotEmpty(detailFieldInfo) && detailFieldInfo.containsKey(subFormId)) {
            detailFieldName = Util.null2String(detailFieldInfo.get(subFormId));
          }
          for (Long fieldId : detailFieldSql.get(subFormId).keySet()) {
            List<FilterConditionTypeEnum> fieldConditionTypes = detailConditionTypes.get(subFormId + "" + fieldId);
            if (Util.isNotEmpty(fieldConditionTypes)) {
              for (int k = 0; k < fieldConditionTypes.size(); k++) {
                FilterConditionTypeEnum fieldConditionType = fieldConditionTypes.get(k);
                if (isSubFormMain) { //明细字段筛选处理
                  List<String> sqlList = detailFieldSql.get(subFormId).get(fieldId);
                  if (sqlList.size() > 0) {
                    subFormSql = getSubFormSqlBySqlList(sqlList, conditionType, k);
                    if (detailFieldParams.containsKey("field_" + fieldId)) {
                      boolean detailString = detailStringValue.get("field_" + fieldId) == null ? false : detailStringValue.get("field_" + fieldId).booleanValue();
                      if (Util.isNotEmpty(detailFieldParamsMap.get("field_" + fieldId))) {
                        List<String> detailFieldParamsList = detailFieldParamsMap.get("field_" + fieldId);
                        if (Util.isNotEmpty(detailFieldParamsList) && detailFieldParamsList.size() == sqlList.size()) {
                          rightUtil.dealParamsMapForDetail(paramsMap, Util.null2String(detailFieldParamsList.get(k)),
                              fieldConditionType, detailString);
                        }
                      } else {
                        rightUtil.dealParamsMapForDetail(paramsMap, Util.null2String(detailFieldParams.get("field_" + fieldId)), fieldConditionType, detailString);
                      }
                    }
                  }
                  // Under isSubFormMain the condition is written against detail_table directly,
                  // without a sub-query.
                  if (Util.isNotEmpty(subFormSql)) {
                    allSubFormSql += conditionType + subFormSql;
                  }
                } else { //明细字段以子查询筛选
                  if(FilterConditionTypeEnum.notIn == fieldConditionType
                      || FilterConditionTypeEnum.notInclude == fieldConditionType
                      || FilterConditionTypeEnum.notLike == fieldConditionType){
                    subFormSql = " not exists (select 1 from " + tableName + " where " + tableName +
                            ".FORM_DATA_ID =form_table_data.FORM_DATA_ID  " + subFormDataDeleteSql(tableName);
                  }else {
                    subFormSql = " exists (select 1 from " + tableName + " where " + tableName +
                            ".FORM_DATA_ID =form_table_data.FORM_DATA_ID  " + subFormDataDeleteSql(tableName);
                  }

                  List<String> sqlList = detailFieldSql.get(subFormId).get(fieldId);
                  // 如果有两个明细字段，两个字段的条件时 大于 10 小于5 ，这样就压根连一条数据都搜不出来。因此分开处理。
                  if (sqlList.size() > 0) {
                    subFormSql += " and ( " + getSubFormSqlBySqlList(sqlList, conditionType, k) + " ) ";
                    detailConditionSql += " and ( " + getSubFormSqlBySqlList(sqlList, conditionType, k) + " ) ";
                    if (detailFieldParams.containsKey("field_" + fieldId)) {
                      boolean detailString = (detailStringValue.get("field_" + fieldId) == null ? false : detailStringValue.get("field_" + fieldId).booleanValue());
                      if (Util.isNotEmpty(detailFieldParamsMap.get("field_" + fieldId))) {
                        List<String> detailFieldParamsList = detailFieldParamsMap.get("field_" + fieldId);
                        if (Util.isNotEmpty(detailFieldParamsList) && detailFieldParamsList.size() == sqlList.size()) {
                          rightUtil.dealParamsMapForDetail(paramsMap, Util.null2String(detailFieldParamsList.get(k)),
                              fieldConditionType, detailString);
                        }
                      } else {
                        rightUtil.dealParamsMapForDetail(paramsMap, Util.null2String(detailFieldParams.get("field_" + fieldId)), fieldConditionType, detailString);
                      }
                    }
                  }
                  // For notIn and notInclude the exists text built above is replaced by the not in
                  // form from detailFieldConditionSql.
                  if (FilterConditionTypeEnum.notIn == fieldConditionType || FilterConditionTypeEnum.notInclude == fieldConditionType) {
                    subFormSql = detailFieldConditionSql(fieldConditionType, tableName, detailFieldName, detailConditionSql);
                  } else {
                    subFormSql = subFormSql + ")";
                  }
                  if (Util.isNotEmpty(subFormSql)) {
                    allSubFormSql += conditionType + subFormSql;
                  }
                }
              }
            }
          }
        }
      }
      if (!"".equals(allSubFormSql)) {
        filterSqlWhere.append(allSubFormSql);
      }
    }
    // 自定义条件
    String customConditionsSql = physicalTableRightSqlUtil.getCustomConditionsSql(list.getObjId(),
        user, groupCustomSets, groupCustomParams, false,
        params, conditionType);
    // Group custom conditions are added with the flag false, where the advanced search passes
    // true.
    if (Util.isNotEmpty(customConditionsSql)) {
      filterSqlWhere.append(conditionType).append(customConditionsSql);
    }
    // Drops the leading joiner and wraps the rest in " (...)" before appending.
    if (filterSqlWhere.toString().startsWith(conditionType)) {
      filterSqlWhere = new StringBuilder(filterSqlWhere.substring(conditionType.length()));
    }
    if (Util.isNotEmpty(filterSqlWhere.toString())) {
      filterSqlWhere = new StringBuilder(" (" + filterSqlWhere + ")");
    }
    // getFilterSql passes " ", so the result is " " alone or " " followed by " (...)".
    sqlWhere += filterSqlWhere;

    return sqlWhere;
  }

    /**
     * Returns the SQL for entry index of a sub-form field. If some entry contains " or " or " and
     * " without being wrapped as a whole in parentheses, such as a range's second bound " and
     * c<=20", the entries are joined into one group and later plain entries get conditionType in
     * front; the list is changed in place. Example: ["c>=10", " and c<=20"] gives "  ( c>=10 and
     * c<=20 ) ". Otherwise index 1 of ["c=1", "c=2"] gives "c=2"; index must be a valid position.
     */
    private static String getSubFormSqlBySqlList(List<String> sqlList, String conditionType, int index) {
        String subFormSql;
        //是否包含组合条件字段
        boolean isComplexConditionField = false;
        for (String s : sqlList) {
            if ((s.contains(" or ") || s.contains(" and ")) && !(s.trim().startsWith("(") && s.trim().endsWith(")"))) {
                isComplexConditionField = true;
                break;
            }
        }
        if (isComplexConditionField) {
            for (int i = 0; i < sqlList.size(); i++) {
                if (i > 0) {
                    String sl = sqlList.get(i);
                    if (!sl.contains(" or ") && !sl.contains(" and ")) {
                        sqlList.set(i, " " + conditionType + " " + sl);
                    }
                }
            }
            subFormSql = "  ( " + String.join("", sqlList) + " ) ";
        } else {
            subFormSql = sqlList.get(index);
        }
        return subFormSql;
    }

    /**
     * Maps a read filter value to a test on log aliases: "0" gives t_log.trtargetid is not null,
     * "1" gives form_datalogs.id is null, "2" gives t_ulog.trtargetid is not null, and any other
     * value gives "".
     */
    private String getReadLogByType(String tableName, String type, SimpleEmployee employee) {
        String logSql = "";
        String isNullFun = ebuilderDBUtil.getIsNullFun();
        if ("0".equals(type)) {
            logSql = " t_log.trtargetid is not null ";
        } else if ("1".equals(type)) {
            logSql = "  form_datalogs.id is null ";
        } else if ("2".equals(type)) {
            logSql = " t_ulog.trtargetid is not null";
        }
        return logSql;
    }

    /**
     * Adds to the given field maps the object's main fields whose search key is present in params,
     * the key being fieldName for system fields (number "0") and field_<number> otherwise. The
     * given fields are merged by fieldId over them, the first map winning among duplicate given
     * ids. The merge sits inside the loop over main fields, so an object with no main fields
     * returns an empty list even when fields is not empty.
     */
    public List<Map<String, Object>> addAssParamsForTopSearch(List<Map<String, Object>> fields, Map<String, Object> params, SimpleEmployee user, com.zalmevel.ebuilder.form.common.entity.list.List list) {
        Long objId = list.getObjId();
        Map<Long, Map<String, Object>> target = new HashMap<>();
        List<Map<String, Object>> filterFieldsForTop = fieldPublicDao.getMainFieldsByObjIdMap(objId, user);
        Map<String, Object> commonSearchFields = SearchParamUtil.getCommonSearchFields(params);
        for (Map<String, Object> stringObjectMap : filterFieldsForTop) {
            long fieldId = Util.getLongValue(Util.null2String(stringObjectMap.get("fieldId")));
            String number = StringUtils.toString(stringObjectMap.get("number"));
            String fieldName = StringUtils.toString(stringObjectMap.get("fieldName"));
            if (!"0".equals(number)) {
                fieldName = "field_" + number;
            }
            String isContainsStr = fieldName;
            if (commonSearchFields.containsKey(isContainsStr)) {
                target.put(fieldId, stringObjectMap);
            }
            if (CollectionUtils.isNotEmpty(fields) && CollectionUtils.isNotEmpty(filterFieldsForTop)) {
                target.putAll(fields.stream()
                        .collect(Collectors.toMap(e -> Util.getLongValue(StringUtils.toString(e.get("fieldId"))), e -> e, (k1, k2) -> k1)));
            }

        }

        List<Map<String, Object>> res = new ArrayList<>(target.values());
        return res;
    }

    /**
     * Restricts rows by the parent field named by supField in params; without supField the result
     * is " ". parentId is split on commas and each part quoted with doubled quotes, "1,o'k" giving
     * '1','o''k'. With openChild "1" the column must be in that list, between two 'ChildListSql' =
     * 'ChildListSql' tautologies that do not change the result; otherwise only rows with a null or
     * empty parent match, and that text is also stored in params under childSql. An empty column
     * name returns " ".
     */
    public String getChildListSql(Map<String, String> fieldColumnNameMap, Map<String, Object> params, String tenantKey, String list, List<Map<String, Object>> paramsMap) {
        String sqlStr, fieldName;
        String sqlWhere = " ";
        String preFix = "form_table_data";
        if (!params.containsKey("supField")) {
            return sqlWhere;
        }
        long supField = Util.getLongValue(Util.null2String(params.get("supField")), 0L);
        String openChild = StringUtils.toString(params.get("openChild"));
        String parentId = Util.null2String(params.get("parentId"));
        String parentIds = Arrays.stream(parentId.split(",")).
                map(s -> "'" + s.replace("'", "''") + "'").
                collect(Collectors.joining(","));
        Map<String, Object> fieldById = fieldPublicDao.getFieldByIdMap(supField, tenantKey);
        String number = StringUtils.toString(fieldById.get("number"));
        fieldName = StringUtils.toString(fieldById.get("fieldName"));
        if (!"0".equals(number)) {
            fieldName = fieldColumnNameMap.get(fieldById.get("fieldId"));
        }
        if (Util.isEmpty(fieldName)) return sqlWhere;

        if ("1".equals(openChild)) {
            sqlStr = " AND ('ChildListSql' = 'ChildListSql' AND  %s.%s in ( %s ) AND 'ChildListSql' = 'ChildListSql')";
            sqlWhere = String.format(sqlStr, preFix, fieldName, parentIds);
        } else {
            sqlWhere = " AND " + "(" + preFix + "." + fieldName + " IS NULL" + " OR " + preFix + "." + fieldName + "=" + "''" + ")";
            params.put("childSql", sqlWhere);
        }
        return sqlWhere;
    }

    /**
     * Single-parent variant: parentId is parsed as a long (0 when missing or non-numeric) and
     * compared as quoted text when openChild is "1"; otherwise the null-or-empty rule of
     * getChildListSql applies and is stored under childSql as well.
     */
    public String getSelectChildListSql(Map<String, String> fieldColumnNameMap, Map<String, Object> params, String tenantKey, String selectIdLists) {
        String fieldName, sqlWhere = " ";
        String preFix = "form_table_data";

        if (!params.containsKey("supField")) {
            return sqlWhere;
        }
        long supField = Util.getLongValue(Util.null2String(params.get("supField")), 0L);
        String openChild = StringUtils.toString(params.get("openChild"));
        long parentId = Util.getLongValue(Util.null2String(params.get("parentId")), 0L);

        Map<String, Object> fieldById = fieldPublicDao.getFieldByIdMap(supField, tenantKey);
        String number = StringUtils.toString(fieldById.get("number"));
        fieldName = StringUtils.toString(fieldById.get("fieldName"));
        if (!"0".equals(number)) {
            fieldName = fieldColumnNameMap.get(fieldById.get("fieldId"));
        }

        if ("1".equals(openChild)) {
            sqlWhere = " AND " + "(" + preFix + "." + fieldName + "='" + parentId + "'" + ")";
        } else {
            sqlWhere = " AND " + "(" + preFix + "." + fieldName + " IS NULL" + " OR " + preFix + "." + fieldName + "=" + "''" + ")";
            params.put("childSql", sqlWhere);
        }
        return sqlWhere;
    }

    /**
     * Condition for one list-group selection: "-2" asks getOptionsSql for the or-null form with no
     * ids, any other option id is matched alone, and a non-empty result is wrapped as " and ( ...
     * ) ". A missing group field or option id returns " "; sub-form fields use the detail_table.
     * prefix.
     */
    public String getListGroupSql(Long listGroupField, String groupOptionId, SimpleEmployee user, Map<String, String> fieldColumnNameMap, Map<String, Field> objFieldsMap) {
        Field field;
        String sql = " ";
        String tenantKey = user.getTenantKey();
        if (!Util.isEmpty(listGroupField) && !Util.isEmpty(groupOptionId)) {
            field = objFieldsMap.get(StringUtils.toString(listGroupField));
            String preFix = "form_table_data.";
            if (Util.isNotEmpty(field.getSubFormId())) {
                preFix = "detail_table.";
            }


            boolean orNull = "-2".equals(groupOptionId);
            if (orNull) {
                sql = getOptionsSql(Collections.emptyList(), field, preFix, orNull, fieldColumnNameMap);
            } else {
                sql = getOptionsSql(Collections.singletonList(groupOptionId), field, preFix, false, fieldColumnNameMap);
            }

            if (Util.isNotEmpty(sql)) {
                sql = " and ( " + sql + " ) ";
            }
            return sql;
        }
        return sql;
    }

    /**
     * Builds an option-membership test. The column comes from fieldColumnNameMap, falling back to
     * the field's own name with the main-table prefix for system fields. Multi-select fields use
     * getMultiFieldCondition with containValue !orNull. Single-select ids are quoted, through
     * quoteOptionId when the first id is already quoted. Example: ["a","b"] without orNull gives
     * "(col in ('a','b'))"; no ids with orNull gives "(col in ('-2') or col is null)"; no ids
     * without orNull gives "".
     */
    public String getOptionsSql(List<String> optionIds, Field field, String preFix, boolean orNull, Map<String, String> fieldColumnNameMap) {
        String conditionSql;
        String fieldName = fieldColumnNameMap.get(StringUtils.toString(field.getId()));
        if (Util.isEmpty(fieldName)) {
            fieldName = field.getName();
            if (ListComponentKeyUtil.isSysField(field.getId())) {
                preFix = "form_table_data.";
            }
        }

        if (field.getMultiSelect()) {
            String fieldValue = Util.converString(String.join(",", optionIds));
            conditionSql = CommonConditionHandler.getMultiFieldCondition(fieldName, fieldValue, !orNull, preFix, orNull);
        } else {
            String optionIdsStr = "";
            if (Util.isNotEmpty(optionIds)) {
                if (optionIds.get(0).startsWith("'") || optionIds.get(0).endsWith("'")) {
                    StringJoiner joiner = new StringJoiner(",");
                    for (String id : optionIds)
                        joiner.add(quoteOptionId(id));
                    optionIdsStr = joiner.toString();
                } else {
                    StringJoiner joiner = new StringJoiner(",");
                    for (CharSequence id : optionIds)
                        joiner.add("'" + id.toString().replace("'", "''") + "'");
                    optionIdsStr = joiner.toString();
                }
            }
            fieldName = ConditionBaseParser.getJoinCharName(preFix, fieldName, true);
            if (orNull) {
                conditionSql = "(" + fieldName + " in (" + optionIdsStr;
                if (Util.isNotEmpty(optionIdsStr)) {
                    conditionSql += ",";
                }
                conditionSql += "'-2') or " + fieldName + " is null" + ")";
            } else {
                if (Util.isEmpty(optionIdsStr)) {
                    return "";
                }
                conditionSql = "(" + fieldName + " in (" + optionIdsStr + ")" + ")";
            }
        }
        return conditionSql;
    }

    /**
     * Quotes one id for SQL text: a value already wrapped in single quotes is unwrapped and its
     * doubled quotes undone, then inner quotes are doubled and the result wrapped again. Examples:
     * x gives 'x', 'o''k' stays 'o''k', o'k gives 'o''k', and null gives ''.
     */
    private static String quoteOptionId(String id) {
        String value = id == null ? "" : id;
        if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            value = value.substring(1, value.length() - 1).replace("''", "'");
        }
        return "'" + value.replace("'", "''") + "'";
    }

    /** Each id of a comma list quoted by quoteOptionId. Example: "1,o'k" gives "'1','o''k'". */
    private static String quoteOptionIds(String ids) {
        // String.split drops trailing empty parts, so "1,2," yields two ids, while an empty input
        // yields one empty id written as ''.
        return Arrays.stream(ids.split(",")).map(PhysicalTableUtil::quoteOptionId).collect(Collectors.joining(","));
    }

    /**
     * Normalizes a number for SQL text: empty values pass through, otherwise the trimmed text is
     * parsed as BigDecimal and printed without exponent, so " 1E3 " becomes "1000" and "12.50"
     * stays "12.50"; non-numeric text raises NumberFormatException.
     */
    private static String toNumberSql(String value) {
        if (Util.isEmpty(value)) {
            return value;
        }
        return new BigDecimal(value.trim()).toPlainString();
    }

    /**
     * True for in, notIn, include and notInclude, the types whose values are written as id lists
     * or through getMultiFieldCondition.
     */
    public static boolean isInFieldConditionType(FilterConditionTypeEnum fieldConditionType) {
        return fieldConditionType == FilterConditionTypeEnum.in
                || fieldConditionType == FilterConditionTypeEnum.notIn
                || fieldConditionType == FilterConditionTypeEnum.include
                || fieldConditionType == FilterConditionTypeEnum.notInclude;
    }

    public Map<String, Object> generateClassfications(SimpleEmployee user) {
        return classficationHelper.buildClassificationShowName(user);
    }

    /**
     * Excludes main rows by their sub-form rows: form_table_data.form_data_id not in (select
     * FORM_DATA_ID from the sub-form table t for the same row, plus a filter). For isNull with a
     * known column, rows having a non-null value in t are excluded; for notIn and notInclude, rows
     * whose sub-form rows meet detailConditionSql are excluded; with nothing to add the sub-query
     * is just closed. Callers in this class pass notIn or notInclude.
     */
    public static String detailFieldConditionSql(FilterConditionTypeEnum fieldConditionType, String tableName, String detailFieldName, String detailConditionSql) {
        String subFormSql = " form_table_data.form_data_id not in(select "
                + tableName
                + ".FORM_DATA_ID from "
                + tableName + " where " + tableName + ".FORM_DATA_ID =form_table_data.FORM_DATA_ID  ";
        if (FilterConditionTypeEnum.isNull == fieldConditionType) {
            if (Util.isNotEmpty(detailFieldName)) {
                subFormSql = subFormSql + " and " + tableName + "." + detailFieldName + " is not null )";
            } else {
                subFormSql = subFormSql + " ) ";
            }
        } else if (FilterConditionTypeEnum.notIn == fieldConditionType
                || FilterConditionTypeEnum.notInclude == fieldConditionType) {
            if (Util.isNotEmpty(detailConditionSql)) {
                subFormSql = subFormSql + detailConditionSql + " ) ";
            } else {
                subFormSql = subFormSql + " ) ";
            }
        }
        return subFormSql;
    }

    //处理模糊查询的相关参数
    private String handleDbExpression() {
        // Pattern operator chosen by database: REGEXP on MySQL, LIKE elsewhere; handleDbValue
        // shapes the value to match.
        String expression = "";
        if (ebuilderDBUtil.isMysql()) {
            expression = " REGEXP ";
        } else {
            expression = " LIKE ";
        }
        return expression;

    }

    /**
     * Value for handleDbExpression: on MySQL wrapped as " (v) " for REGEXP; elsewhere single
     * quotes are removed and the value wrapped as " ('%v%') ", so a'b becomes " ('%ab%') ".
     */
    private String handleDbValue(String value) {
        if (ebuilderDBUtil.isMysql()) {
            value = " (" + value + ") ";
        } else {
            if (value.contains("'")) {
                value = value.replace("'", "");
            }
            value = " ('%" + value + "%') ";
        }
        return value;

    }

    /**
     * 判断是否是物理表单
     * @return
     */
    public static boolean checkIsPhysicalTableByObj(Obj obj) {
        return "physical".equalsIgnoreCase(obj.getTableType());
    }

    /**
     * 获取系统字段
     *
     * @return
     */
    public static Collection<String> getSystemBackFields() {
        return getSystemBackFields("");
    }

    /**
     * 获取所有系统字段
     *
     * @return
     */
    public static Collection<String> getAllSystemBackFields() {
        List<String> systemFields = Lists.newArrayList();
        systemFields.add("id");
        systemFields.add("form_data_id");
        systemFields.add("data_index");
        systemFields.add("create_time");
        systemFields.add("update_time");
        systemFields.add("tenant_key");
        systemFields.add("delete_type");
        systemFields.addAll(getSystemBackFields(""));
        return systemFields;
    }

    /**
     * 获取系统字段（前缀）
     *
     * @param tablebAlias
     * @return
     */
    public static Collection<String> getSystemBackFields(String tablebAlias) {
        // A null alias counts as empty, and a non-empty alias without a trailing dot gets one: "t"
        // becomes "t.", "t." stays. The field name of each SystemFieldInitializeEnum value except
        // eb_workflow_id (any case) is returned with that prefix, in enum order.
        tablebAlias = null == tablebAlias ? "" : tablebAlias;
        final String finalTablebAlias = !Util.isEmpty(tablebAlias) && !tablebAlias.endsWith(".") ? tablebAlias + "." : tablebAlias;
        List<SystemFieldInitializeEnum> allSystemFieldInitializeEnum = Arrays.asList(SystemFieldInitializeEnum.values());
        return allSystemFieldInitializeEnum.stream().filter(e -> !Util.equalsIgnoreCase(e.getFieldName(), "eb_workflow_id")).map(e -> finalTablebAlias + e.getFieldName()).collect(Collectors.toList());
    }

    /**
     * 获取所有系统字段（前缀）
     *
     * @param tablebAlias
     * @return
     */
    public static Collection<String> getAllSystemBackFields(String tablebAlias) {
        tablebAlias = null == tablebAlias ? "" : tablebAlias;
        // Same alias rule; the alias handed on to getSystemBackFields already ends with a dot, so
        // it is not doubled. Alias "t" gives t.id, t.form_data_id and the other base columns, then
        // the enum columns prefixed with t.
        final String finalTablebAlias = !Util.isEmpty(tablebAlias) && !tablebAlias.endsWith(".") ? tablebAlias + "." : tablebAlias;
        List<String> systemFields = Lists.newArrayList();
        systemFields.add(finalTablebAlias + "id");
        systemFields.add(finalTablebAlias + "form_data_id");
        systemFields.add(finalTablebAlias + "data_index");
        systemFields.add(finalTablebAlias + "create_time");
        systemFields.add(finalTablebAlias + "update_time");
        systemFields.add(finalTablebAlias + "tenant_key");
        systemFields.add(finalTablebAlias + "delete_type");
        systemFields.addAll(getSystemBackFields(finalTablebAlias));
        return systemFields;
    }

    /**
     * 根据前缀获取系统字段
     *
     * @param tablebAlias
     * @return
     */
    public static String getSysFieldsForSql(String tablebAlias) {
        // Comma-joined form for a SELECT list, e.g. alias "t" gives "t.col1,t.col2,...".
        return getSystemBackFields(tablebAlias).stream().collect(Collectors.joining(","));
    }

    /**
     * 根据前缀获取所有系统字段
     *
     * @param tablebAlias
     * @return
     */
    public static String getAllSysFieldsForSql(String tablebAlias) {
        // Comma-joined form of the base columns plus the enum columns, all with the normalized
        // alias.
        return getAllSystemBackFields(tablebAlias).stream().collect(Collectors.joining(","));
    }

    /**
     * 获取列表快速或者高级查询
     *
     * @param listId
     * @param tenantKey
     * @param isAdvance
     * @return
     */
    public List<ListFilter> getListQuickOrCommonFilter(Long listId, String tenantKey, String isAdvance) {
        List<ListFilter> filters = rightSqlDao.getListQuickOrCommonFilterPhysical(listId, tenantKey, isAdvance);
        for (ListFilter filter : filters) {
            if (FieldsUtil.isSystemField(filter.getFieldId())) {
                filter.setNumber(0);
                filter.setMultiSelect(false);
                if (Util.isEmpty(filter.getShowName())) {
                    filter.setShowName(SystemFieldEnum.getI18Name(Util.null2String(filter.getFieldId())));
                }
            } else {
                filter.setFieldType(ComponentKeyAndDesc.getType(filter.getComponentKey()));
                filter.setNumber(1);
                filter.setFieldName(Util.null2String(filter.getFieldId()));
                if (Util.isEmpty(filter.getShowName())) {
                    filter.setShowName(filter.getFieldName());
                }
                filter.setMultiSelect(FieldStaticUtils.getEbdfMultiSelect(filter.getComponentKey(), filter.getFieldType(), filter.getMultiSelect()));
            }
        }
        return filters;
    }

    /**
     * 将表单对象转换为物理表
     *
     * @param user
     * @param formId
     * @param obj
     * @param objId
     */
    @Transactional
    public void handleEbData(SimpleEmployee user, Long formId, Obj obj, Long objId) {
        // Marks the passed object as physical: its id, table type "physical", the table name of
        // the FormTable found for formId and the update time are set on the caller's obj, which is
        // then stored through convertTableToPhysical inside one transaction.
        FormTable formTable = formTableService.getByFormId(formId, user);
        obj.setId(objId);
        obj.setTableType("physical");
        obj.setTableName(formTable.getTableName());
        obj.setUpdateTime(DateUtils.getCurrentTimestamp());
        objDao.convertTableToPhysical(obj);
    }

    /**
     * 检查是否支持分词搜索
     *
     * @param fieldId
     * @return
     */
    public Boolean checkIsWordSegmentationSearch(String fieldId) {
        // True when fieldId is one of the comma-separated ids in the wordSegmentationFields
        // setting; parts are compared exactly, so with "3, 17" the id "17" does not match because
        // of the space. An empty setting gives false.
        Boolean flag = false;
        String wordSegmentationFields = ebuilderConfiguration.getWordSegmentationFields();
        if (Util.isNotEmpty(wordSegmentationFields)) {
            String[] split = wordSegmentationFields.split(",");
            flag = Arrays.asList(split).contains(fieldId);
        }
        return flag;
    }

    /**
     * 构建查询的字符串
     *
     * @param searchValue
     * @param characters
     * @param paramsList
     */
    public void buildSearchCharacterAndParams(String searchValue, List<String> characters, List<Object> paramsList) {
        // Rebuilds the LIKE parts for word-segmented search: for "ab", characters becomes '%', ?,
        // '%', ?, '%' (with ?::text on PostgreSQL) and paramsList holds the Character values 'a'
        // and 'b'. An empty value leaves both lists unchanged.
        if (Util.isNotEmpty(searchValue)) {
            characters.clear();
            paramsList.clear();
            characters.add("'%'");
            for (int i = 0; i < searchValue.length(); i++) {
                if (Util.null2String(DatabaseUtil.getDatabaseId()).equals(DbType.POSTGRE_SQL.getDb())) {
                    characters.add("?::text");
                } else {
                    characters.add("?");
                }
                characters.add("'%'");
                paramsList.add(searchValue.charAt(i));
            }
        }
    }

    /**
     * Cached per tableId with forceFirstCache and up to 3000 first-level entries; true when the
     * object exists and has an empty table type, while a missing object raises
     * NoSuchFormOrListException. checkVform and checkPhysicalTable below follow the same pattern,
     * comparing the type with "vform" or "physical" ignoring case.
     */
    @WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).checkObj.getKey(#tableId)",
            index = "{'checkShareTable:',#tableId}",
            expireTime = 4 * 3600,
            tableNames = {"ebdf_obj"},
            cacheModule = "EBUILDER_FORM",
            depict = "检查表单类型",
            forceFirstCache = true,
            firstCacheMaxSize = 3000
    )
    public boolean checkShareTable(String tableId) {
        Obj obj = objDao.selectObjByPrimaryKey(Util.getLongValue(tableId));
        if (obj == null) {
            throw new NoSuchFormOrListException();
        }
        return Util.isEmpty(obj.getTableType());
    }

    @WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).checkObj.getKey(#tableId)",
            index = "{'checkVform:',#tableId}",
            expireTime = 4 * 3600,
            tableNames = {"ebdf_obj"},
            cacheModule = "EBUILDER_FORM",
            depict = "检查表单类型",
            forceFirstCache = true,
            firstCacheMaxSize = 3000
    )
    public boolean checkVform(String tableId) {
        Obj obj = objDao.selectObjByPrimaryKey(Util.getLongValue(tableId));
        if (obj == null) {
            throw new NoSuchFormOrListException();
        }
        return "vform".equalsIgnoreCase(obj.getTableType());
    }

    @WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).checkObj.getKey(#tableId)",
            index = "{'checkPhysicalTable:',#tableId}",
            expireTime = 4 * 3600,
            tableNames = {"ebdf_obj"},
            cacheModule = "EBUILDER_FORM",
            depict = "检查表单类型",
            forceFirstCache = true,
            firstCacheMaxSize = 3000
    )
    public boolean checkPhysicalTable(String tableId) {
        Obj obj = objDao.selectObjByPrimaryKey(Util.getLongValue(tableId));
        if (obj == null) {
            throw new NoSuchFormOrListException();
        }
        return "physical".equalsIgnoreCase(obj.getTableType());
    }

    /**
     * Condition requiring delete_type and ft_status to be 0 on the given table; for t it reads "
     * and t.delete_type=0 and t.ft_status=0 ".
     */
    public static String subFormDataDeleteSql(String tableName) {
        return " and " + tableName + ".delete_type=0 and " + tableName + ".ft_status=0 ";
    }

    /**
     * 截取字段的值，超过一定长度则截断
     *
     * @param fieldValue
     * @return
     */
    public static String cutoffFieldValue(String fieldValue) {
        // Uses an empty objId, so only a limit entry whose objId is all_obj, or whose comma list
        // has an empty item, can replace the default of 1000.
        return cutoffFieldValue(fieldValue, "");
    }

    /**
     * Shortens search text to a configured maximum: the default is 1000, replaced by the limit of
     * the first configured entry that names objId in its comma list, or is all_obj, and has a
     * positive limit. After cutting, if the last ten characters hold '+', ',' or a space, the text
     * is cut back to the last such separator. Example with limit 10: "aaaa,bbbbbbbb" becomes
     * "aaaa,bbbbb", then "aaaa".
     */
    public static String cutoffFieldValue(String fieldValue, String objId) {
        if (Util.isEmpty(fieldValue)) {
            return fieldValue;
        }
        int max = 1000;
        if (EB_CONFIGURATION == null) {
            EB_CONFIGURATION = (EbuilderConfiguration) ApplicationContextUtil.getBean(EbuilderConfiguration.class);
        }
        if (Util.isNotEmpty(EB_CONFIGURATION) && Util.isNotEmpty(EB_CONFIGURATION.getListConfig()) && Util.isNotEmpty(EB_CONFIGURATION.getListConfig().getSearchValueLengthLimit())) {
            List<EbuilderListConfig.SearchLimitConf> searchValueLengthLimits = EB_CONFIGURATION.getListConfig().getSearchValueLengthLimit();
            for (EbuilderListConfig.SearchLimitConf limit : searchValueLengthLimits) {
                if ((Arrays.asList(limit.getObjId().split(",")).contains(objId) || "all_obj".equalsIgnoreCase(limit.getObjId())) && Util.isNotEmpty(limit.getLimit()) && limit.getLimit() > 0) {
                    max = limit.getLimit();
                    break;
                }
            }
        }
        final boolean hasCut = fieldValue.length() > max;
        if (hasCut) {
            fieldValue = fieldValue.substring(0, max);
            final String lastTen = fieldValue.substring(Math.max(0, fieldValue.length() - 10));
            if (lastTen.contains("+") || lastTen.contains(",") || lastTen.contains(" ")) {
                int lastIndexOf = fieldValue.lastIndexOf("+");
                int lastIndexOf1 = fieldValue.lastIndexOf(",");
                int lastIndexOf2 = fieldValue.lastIndexOf(" ");
                int last = Math.max(lastIndexOf, lastIndexOf1);
                last = Math.max(last, lastIndexOf2);
                fieldValue = fieldValue.substring(0, last);
            }
        }
        return fieldValue;
    }
}
