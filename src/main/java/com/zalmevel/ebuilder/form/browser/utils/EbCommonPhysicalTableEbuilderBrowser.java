/*
 * Answers type-ahead lookups for a form browse button whose data sits in a physical table: it
 * resolves the source object, picks the display and sort columns, builds a nested SQL query from a
 * FROM part, WHERE clauses and an ORDER BY, and fetches one page of rows. The shorter
 * browserAutoComplete overloads delegate to the four-argument one. That method uses getSqlOrderBy
 * for the sort text and getNumberText to format numeric display values. The SQL fragments pass
 * through a shared searchParam map to the resource-occupancy advice, which may rewrite them before
 * the query runs. Rows come from the local paged query or, when the object enables an external
 * advice bean, from a Dubbo RPC call; they are decrypted where configured and returned as
 * BrowserData entries with a display template and the app id.
 */
package com.zalmevel.ebuilder.form.browser.utils;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.DbType;
import com.zalmevel.common.component.browser.constant.WeaBrowserConstant;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.form.physical.dao.FormTableFieldDao;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.form.physical.util.PhysicalTableDataUtils;
import com.zalmevel.common.form.stat.column.FieldColumn;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataParam;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.common.form.stat.service.serarch.FormDataSearchService;
import com.zalmevel.common.hrm.entity.BrowserData;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderListConfig;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.browser.EbuilderBrowserForEditDto;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.utils.AdviceConfigUtil;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableRightSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.browser.enums.BrowserActionType;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.browser.dto.EbuilderBrowserCustomSearchDto;
import com.zalmevel.ebuilder.form.client.service.browser.vo.EbuilderBrowserSearchVo;
import com.zalmevel.ebuilder.form.common.entity.adviceconfig.enums.AdviceConfigTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.NumberUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.datasecurity.classfication.BrowserDataExpand;
import com.zalmevel.ebuilder.form.ebrowser.EbuilderCommonUtil;
import com.zalmevel.ebuilder.form.ebrowser.dto.EbBrowserListDto;
import com.zalmevel.ebuilder.form.fieldinterface.impl.PositionComponentFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsHrmComboSelectFieldService;
import com.zalmevel.ebuilder.form.rpc.EbuilderBrowserAdviceDubboRPCService;
import com.zalmevel.ebuilder.form.view.occupy.service.EbCommonOccupyResourceAdvice;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Spring singleton whose fields are all injected collaborators, so every value built during one
 * lookup stays in local variables and concurrent calls share no request data.
 */
@Component
public class EbCommonPhysicalTableEbuilderBrowser {

    private static Logger logger = LoggerFactory.getLogger(EbCommonPhysicalTableEbuilderBrowser.class);

    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbBaseSelectService ebBaseSelectService;

    @Autowired
    private FormDataSearchService formDataSearchService;

    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    @Autowired
    private EbCommonBrowserUtil ebCommonbrowserUtil;

    @Autowired
    private PhysicalTableRightSqlUtil physicalTableRightSqlUtil;

    @Autowired
    private FormTableFieldDao formTableFieldDao;

    @Autowired
    private EbCommonPhysicalTableBrowserUtil ebCommonphysicalTableBrowserUtil;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    @Autowired
    private ClassficationHelper classficationHelper;

    /**
     * The qualifier picks the advice bean registered under this name; it receives the assembled
     * SQL fragments in searchParam and hands back possibly rewritten ones, including the
     * resourceUsed column that later disables rows.
     */
    @Autowired
    @Qualifier("ebuilderform_EbCommonOccupyGenerateLogicSqlAdvice")
    private EbCommonOccupyResourceAdvice ebCommonoccupyResourceAdvice;

    @Autowired
    private EbuilderCommonUtil ebuilderCommonUtil;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * Used only when the object has extension search enabled and a parsable advice bean name; the
     * page it returns replaces the local query result entirely.
     */
    @Autowired
    private EbuilderBrowserAdviceDubboRPCService ebuilderBrowserAdviceDubboRPCService;

    @Autowired
    private ObjBaseService objBaseService;

    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    @Autowired
    private RightSqlUtil rightSqlUtil;

    @Autowired
    private AdviceConfigUtil adviceConfigUtil;

    @Autowired
    private PhysicalTableConditionUtil physicalTableConditionUtil;


    /**
     * 流程表单电子表单浏览按钮,联想查询
     *
     * @param params 请求参数
     * @param filterFormDataSearchParam 简单搜索条件
     * @param user 表单用户
     * @return 返回联想查询的数据
     */
    public Map<String, Object> browserAutoComplete(Map<String, Object> params,
        FilterFormDataSearchParam filterFormDataSearchParam, SimpleEmployee user)
        throws Exception {
        // Passes null dataIds, so the direct-table query gets no id restriction.
        return browserAutoComplete(params, filterFormDataSearchParam, null, user);
    }

    /**
     * 流程表单电子表单浏览按钮,联想查询,使用当前用户
     *
     * @param params 请求参数
     * @param filterFormDataSearchParam 简单搜索条件
     * @return 返回联想查询的数据
     */
    public Map<String, Object> browserAutoComplete(Map<String, Object> params,
        FilterFormDataSearchParam filterFormDataSearchParam) throws Exception {
        // Takes the caller from UserContext; the main overload reads the tenant key from the user
        // immediately, so a current user must exist.
        return browserAutoComplete(params, filterFormDataSearchParam, null, UserContext.getCurrentUser());
    }

    /**
     * 流程表单电子表单浏览按钮,联想查询
     *
     * @param params 请求参数
     * @param filterFormDataSearchParam 简单搜索条件
     * @param dataIds 指定的数据ids
     * @param user 表单用户
     * @return 返回联想查询的结果集
     * @throws Exception 查询异常
     */
    public Map<String, Object> browserAutoComplete(Map<String, Object> params,
        FilterFormDataSearchParam filterFormDataSearchParam, List<Long> dataIds, SimpleEmployee user) throws Exception {
        // Returned as is, without data keys, when no source object id can be resolved or when the
        // display field id has no matching table field.
        HashMap<String, Object> map = new HashMap<>();
        String objId = Util.null2String(params.get("objId"));
        String searchValue = Util.null2String(params.get("searchValue"));
        String forFilter = Util.null2String(params.get("forFilter"));

        // Defaults to "10"; a non-numeric value falls back to 10 later when converted with
        // Util.getIntValue.
        String pageSize = StringUtils.toString(params.getOrDefault("pageSize", "10"));
        String secretLevel = Util.null2String(params.get("secretLevel"));
        // A page supplied by the caller is reused and filled in place; when absent, a first page
        // of pageSize rows is created just before the query.
        Page<Map<String, Object>> page = (Page<Map<String, Object>>)params.get("page");
        boolean isMobile = Util.getBooleanValue(Util.null2String(params.get("isMobile")));
        String orderByConfig = Util.null2String(params.get("orderByConfig"));
        // 1表示从搜索框里查询的
        boolean fromSearch = Util.null2String(params.get("fromSearch")).equals("1");
        String pageId = Util.null2String(params.get("pageId"));
        // A non-empty pageId turns on the relate-view handling even when the browser config does
        // not set openRelateView.
        boolean relateViewPre = Util.isNotEmpty(pageId);
        String tenantKey = user.getTenantKey();
        // employee carries the user id rather than the employee id, plus the tenant key; it is
        // passed only to the advice SQL builder on the direct-table path.
        SimpleEmployee employee = new SimpleEmployee();
        employee.setTenantKey(tenantKey);
        employee.setId(user.getUserId());
        SimpleEmployee se = user;
        // simple is a copy of selected user fields; it is the user object handed to the config,
        // condition, encryption and RPC helpers. When se is null it stays empty.
        SimpleEmployee simple = new SimpleEmployee();
        if (se != null) {
            simple.setId(se.getId());
            simple.setUserId(se.getUserId());
            simple.setUsername(se.getUsername());
            simple.setPinyin(se.getPinyin());
            simple.setImUid(se.getImUid());
            simple.setImCid(se.getImCid());
            simple.setTenantKey(se.getTenantKey());
            simple.setDepartment(se.getDepartment());
        }
        // 获取其他属性的json对象
        JSONObject otherPropertiesJson = new JSONObject();
        // The browser config is read only when formParam is present; otherwise the empty JSON
        // object makes every getter below return null, so the defaults apply.
        if (Util.isNotEmpty(Util.null2String(params.get("formParam")))) {
            otherPropertiesJson =
                ebuilderCommonUtil.getEbuilderBrowserConfig(Util.null2String(params.get("formParam")), simple);
        }
        // The source object id from the config is used only when the filter param carries no form
        // id.
        Long sourceObjId = Util.isEmpty(otherPropertiesJson.getString("sformId")) ? null : otherPropertiesJson.getLong("sformId");
        String dataTitle = otherPropertiesJson.getString("dataTitle");
        Boolean isAllFormData =
            Util.emptyOr(otherPropertiesJson.getBoolean("isAllFormData"), Boolean.valueOf(false));
        String browserFieldId = Util.null2String(otherPropertiesJson.getString("fieldId"));
        // The order content is normalized to a JSONObject by serializing and reparsing, whatever
        // type it arrived as; when missing it is an empty object, which getSqlOrderBy treats as no
        // order.
        JSONObject ffOrderContent = Util.isEmpty(otherPropertiesJson.get("ffOrderContent")) ? new JSONObject()
            : JSONObject.parseObject(JSONObject.toJSONString(otherPropertiesJson.get("ffOrderContent")));
        // 是否使用关联视图
        boolean openRelateView =
            Util.getBooleanValue(Util.null2String(otherPropertiesJson.getString("openRelateView")), false);
        Long sFormId = filterFormDataSearchParam.getFormId();
        Long formId = filterFormDataSearchParam.getTargetFormId();

        EbuilderBrowserForEditDto ebBrowserForEditParam = new EbuilderBrowserForEditDto();
        // An edit DTO, sent either as a JSON string or as an object, overrides both the title
        // field and the source object id taken from the config.
        if (Util.isNotEmpty(params.get("ebBrowserForEditParam"))) {
            ebBrowserForEditParam =
                params.get("ebBrowserForEditParam") instanceof String
                    ? JSONObject.parseObject(Util.null2String(params.get("ebBrowserForEditParam")),
                        EbuilderBrowserForEditDto.class)
                    : JSONObject.parseObject(JSONObject.toJSONString(params.get("ebBrowserForEditParam")),
                        EbuilderBrowserForEditDto.class);
            dataTitle = ebBrowserForEditParam.getShowTitle();
            sourceObjId = Util.getLongValue(ebBrowserForEditParam.getObjId());
        }

        // The object id is resolved in this order: the filter's form id, then the config or edit
        // DTO's source object id, then the objId request parameter. For example, with no form id,
        // no sformId and objId "123", sFormId becomes 123; with none of them the empty map is
        // returned.
        if (null == sFormId) {
            if (Util.isNotEmpty(sourceObjId)) {
                sFormId = sourceObjId;
            } else {
                if (Util.isNotEmpty(objId)) {
                    sFormId = Util.getLongValue(objId);
                } else {
                    return map;
                }
            }
        }
        Obj obj = objDao.selectByPrimaryKey(sFormId, se.getTenantKey());

        // Layout calls send both businessId and controlId; notFromLayout opts out. Only a layout
        // call lets the per-field order content outrank the configured ffOrderContent in
        // getSqlOrderBy.
        boolean fromLayout = params.containsKey("businessId") && params.containsKey("controlId")
            && !params.containsKey("notFromLayout");
        // Default sort and sort-select expression; the expression must keep the "expr as alias"
        // shape because the alias is split off further down.
        String sqlOrderBy = " create_time desc,id desc ";
        String sqlOrderStr = " form_table_data.create_time as create_time";
        // orderByConfig 为空或为1时使用排序配置
        if (Util.isEmpty(orderByConfig) || org.apache.commons.lang3.StringUtils.equals(orderByConfig, "1")) {
            SqlOrderBy sqlOrderByResult = getSqlOrderBy(filterFormDataSearchParam, user, fromLayout, ffOrderContent, obj);
            sqlOrderBy = sqlOrderByResult.sqlOrderBy;
            sqlOrderStr = sqlOrderByResult.sqlOrderStr;

        }
        logger.info("ordersql ===Content:" + sqlOrderBy);
        if (null == filterFormDataSearchParam) {
            return map;
        }
        // Card fields serve only as a fallback for the display field when no title field is
        // configured.
        List<FieldColumn> fieldIds = filterFormDataSearchParam.getCardFieldIds();
        String showField = "0";
        String showFieldStr = "field_0";
        String backFields = "";
        // 表单字段信息，主表字段
        List<Map<String, Object>> showFieldMaps = fieldPublicDao.getMainFieldsByObjIdMap(obj.getId(), user);
        Map<String, String> fieldIdToNameMap =
            physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user);
        // Keyed by physical column name, so rows can later be matched by the display column;
        // fields without a column are dropped. Collectors.toMap throws IllegalStateException if
        // two field ids map to the same column name.
        Map<String, Map<String, Object>> fieldMap = showFieldMaps.stream()
            .filter(item -> Util.isNotEmpty(fieldIdToNameMap.get(StringUtils.toString(item.get("id")))))
            .collect(Collectors.toMap((item) -> fieldIdToNameMap.get(StringUtils.toString(item.get("id"))),
                item -> item));
        // 快速搜索字段
        String browserQuickSearchField = "";
        List<String> orderFieldList = new ArrayList<>();
        Map<String, Object> relateViewConfig = new HashMap<>();
        // The relate-view config replaces the title field and quick-search field, may override
        // isAllFormData, and supplies its own order SQL plus the list of columns that order needs
        // in the select list.
        if (openRelateView || relateViewPre) {
            relateViewConfig =
                ebuilderCommonUtil.getRelateViewConfig(otherPropertiesJson, isMobile, simple, pageId);
            EbBrowserListDto ebBrowserListDataTitle =
                ebuilderCommonUtil.getEbBrowserListDataTitleAndQuickSearchField(otherPropertiesJson, relateViewConfig);
            if (Util.isNotEmpty(ebBrowserListDataTitle.getIsAllFormData())) {
                isAllFormData = ebBrowserListDataTitle.getIsAllFormData();
            }
            dataTitle = ebBrowserListDataTitle.getBrowserTitleField();
            browserQuickSearchField = ebBrowserListDataTitle.getBrowserQuickSearchField();
            // 不从前端传参获取order，从后台获取
            EbBrowserListDto relateViewOrderSql = ebuilderCommonUtil.getRelateViewOrderSql(false, filterFormDataSearchParam,
                fieldMap, fieldIdToNameMap, relateViewConfig, true, showFieldMaps);
            // Keeps the earlier ORDER BY when the relate view yields no order SQL; orderFieldList
            // is still replaced by the relate view's list.
            sqlOrderBy = Util.isNotEmpty(relateViewOrderSql.getOrderSql()) ? relateViewOrderSql.getOrderSql() : sqlOrderBy;

            orderFieldList = relateViewOrderSql.getOrderFieldList();

        }

        // Display field choice: the configured title field, else the first card field's data
        // index, else the name system column.
        if (Util.isNotEmpty(dataTitle)) {
            showField = dataTitle;
        } else if (Util.isNotEmpty(fieldIds)) {
            FieldColumn fieldColumn = fieldIds.get(0);
            showField = fieldColumn.getDataIndex();
        } else {
            showField = "name";
        }

        // "name" and "1" both mean the name system column. Any other value is parsed as a field id
        // and looked up; for example "456" becomes the column name of field 456. An unknown id
        // ends the lookup with the empty map.
        if ("name".equals(showField) || "1".equals(showField)) {
            showFieldStr = "form_table_data.name";
            backFields = "name";
        } else {
            List<FormTableField> field =
                formTableFieldDao.getByFieldIds(Arrays.asList(Util.getLongValue(showField)), user);
            if (null != field && field.size() > 0) {
                showFieldStr = field.get(0).getColumnName();
                backFields = showFieldStr;
            } else {
                return map;
            }
        }

        // Selects the display column, the row id and the sort expression so the outer ORDER BY can
        // reference the sort alias.
        String backSqlFields = showFieldStr + ",form_table_data.id as id, " + sqlOrderStr + " ";

        // With the default sqlOrderStr, the split on " as " gives "create_time". If the display
        // column text already contains that alias, the sort expression is left out so the column
        // is not selected twice. This needs sqlOrderStr to contain " as ".
        if (showFieldStr.contains(sqlOrderStr.split(" as ")[1].toLowerCase().trim())) {
            backSqlFields = showFieldStr + ",form_table_data.id as id ";
        }
        String quickSearchFields = "";
        if (Util.isNotEmpty(browserQuickSearchField)) {
            // Keyed by field id for the quick-search helper; a duplicate id would make toMap
            // throw.
            Map<String, Map<String, Object>> fieldIdMap = showFieldMaps.stream().collect(
                Collectors.toMap(item -> Util.null2String(item.get("id")), item -> item));
            quickSearchFields =
                ebuilderCommonUtil.getQuickSearchBackFields(browserQuickSearchField, fieldIdMap, fieldIdToNameMap, true,backFields);
            if (Util.isNotEmpty(quickSearchFields)) {
                backSqlFields = backSqlFields + ", " + quickSearchFields;
            }
        }

        // Columns needed by the relate-view order are appended unless already selected as
        // create_time, id, the display field, backFields or one of the quick-search columns. For
        // example, with orderFieldList ["field_3", "create_time"], only field_3 is appended.
        if ((openRelateView || relateViewPre) && Util.isNotEmpty(orderFieldList)) {
            // orderFieldList中的字段拼接到backSqlFields上
            for (String orderField : orderFieldList) {
                boolean isContains = false;
                if (Util.equals("create_time", orderField) || Util.equals("id", orderField)
                    || Util.equals(showField, orderField) ||Util.equals(backFields, orderField)) {
                    isContains = true;
                }

                if (Util.isNotEmpty(quickSearchFields) && Arrays.asList(quickSearchFields.split(","))
                    .contains(orderField)) {
                    isContains = true;
                }
                if (!isContains) {
                    backSqlFields = backSqlFields + ", " + orderField;
                }
            }
        }
        // 获取查询from
        String sqlFrom = physicalTableRightSqlUtil.getSqlFrom(obj, tenantKey, user.getEmployeeId(),
            "ebdf_data", params, backSqlFields, browserFieldId);

        // 指定对象且非搜索框查询、过滤或查询全部数据时，直接查询数据表
        if ((Util.isNotEmpty(objId) && !fromSearch) || "1".equals(forFilter) || isAllFormData) {
            // Direct-table path, taken for a fixed object outside the search box, for filtering,
            // or when all form data is requested; it replaces the right-scoped FROM built just
            // above with a plain query on the object's table.
            String allFields = "";

            // Builds the comma-joined column list. Position and HRM multi-select fields use their
            // services' builders, and other fields contribute "form_table_data.<column>,". Fields
            // without a physical column are skipped.
            for (Map<String, Object> showFieldMap : showFieldMaps) {
                String id = StringUtils.toString(showFieldMap.get("id"));
                String componentKey = StringUtils.toString(showFieldMap.get("component_key"));
                if (Util.isNotEmpty(fieldIdToNameMap.get(id))) {
                    if (componentKey.equals("PositionComponent")) {
                        allFields += PositionComponentFieldServiceImpl
                            .buildAllFileName(fieldIdToNameMap.get(id), "form_table_data");
                    } else if (ComponentKeyAndDesc.isHrmMultiSelect(componentKey)) {
                        allFields += AbsHrmComboSelectFieldService
                            .buildAllFieldName(fieldIdToNameMap.get(id), "form_table_data");
                    } else {
                        allFields += "form_table_data" + "." + fieldIdToNameMap.get(id) + ",";
                    }
                }
            }
            // 追加系统字段
            allFields += PhysicalTableUtil.getAllSysFieldsForSql("form_table_data");
            // Keeps active rows only (data_status 1, delete_type 0) of the caller's tenant.
            String sqlWhere = " where " + "form_table_data" + ".data_status =1 and " + "form_table_data"
                + ".delete_type =0 and " + "form_table_data" + ".tenant_key='" + tenantKey + "' ";
            // Restricts to the given ids; for example [5, 9] adds " and form_table_data.id in
            // (5,9)". A null or empty list adds nothing.
            if (Util.isNotEmpty(dataIds)) {
                sqlWhere += " and " + "form_table_data" + ".id in ("
                    + dataIds.stream().map(StringUtils::toString).collect(Collectors.joining(",")) + ")";
            }
            // 获取对象的高级设置
            List<EbuilderListConfig.EbuilderBrowserAdviceBean> adviceBeans =
                Util.emptyOr(ebuilderConfiguration.getListConfig().getEbuilderBrowserAdviceBeans(), new ArrayList<>());

            // 获取EBUILDERBROWSER类型的高级配置
            List<EbuilderListConfig.EbuilderBrowserAdviceBean> allAdviceBeans = adviceConfigUtil.getAdviceConfigs(adviceBeans, user,
                AdviceConfigTypeEnum.EBUILDERBROWSER);

            // The advice SQL comes from configured advice beans filtered to the EBUILDERBROWSER
            // type. Its table alias depends on whether the object is a physical table. It is
            // wrapped in parentheses so its own OR terms cannot loosen the preceding conditions.
            String sqlAdvice = rightSqlUtil.getListDataAdviceSql(obj,
                PhysicalTableUtil.checkIsPhysicalTableByObj(obj) ? "form_table_data"
                    : "ebdf_data",
                params, employee, "beforeWhere", allAdviceBeans, browserFieldId);
            if (Util.isNotEmpty(sqlAdvice)) {
                sqlWhere += " and (" + sqlAdvice + ")";
            }
            // The inner query selects every column under the alias form_table_data, and the outer
            // one narrows to backSqlFields under the same alias, so later WHERE and ORDER BY text
            // can keep using form_table_data.
            sqlFrom = "select " + allFields + " from " + obj.getTableName() + " " + "form_table_data" + " "
                + sqlWhere;
            sqlFrom = " select " + backSqlFields + " from (" + sqlFrom + " ) " + "form_table_data" + " ";
        }
        logger.info("=====sqlFrom=======browserAutoComplete==" + sqlFrom);

        // paramsList holds bind values in placeholder order, and characters holds the parts of the
        // LIKE operand ('%', placeholder, '%'), joined by CharactersJoin.
        List<Object> paramsList = new ArrayList<>();
        List<String> characters = new ArrayList<>();
        characters.add("'%'");
        // pgsql需要显式转换参数类型
        if (Util.null2String(DatabaseUtil.getDatabaseId()).equals(DbType.POSTGRE_SQL.getDb())) {
            characters.add("?::text");
        } else {
            characters.add("?");

        }
        characters.add("'%'");

        // Starts with "1=1" so every later condition can be appended as " and ...". This is a new
        // WHERE clause for the outer query, separate from the one inside the direct-table query.
        String sqlWhere = " where 1=1 ";
        String scopeSql = "";
        // The data scope condition applies when no object is fixed or the query comes from the
        // search box, including cases where the direct-table path also ran.
        if (Util.isEmpty(objId) || fromSearch) {
            scopeSql = ebCommonbrowserUtil.buildEbuilderDataScopSql(params, sFormId, true, user);
            if (Util.isNotEmpty(scopeSql)) {
                sqlWhere += " and " + scopeSql;
            }
        }
        // 过滤已经选中的信息
        sqlWhere = ebCommonbrowserUtil.filterCheckedBrowDataSqlWhere(sqlWhere, params, true);

        // The encoded search value is the first bind parameter. Word-segmentation search may add
        // further placeholders and values through buildSearchCharacterAndParams, so placeholders
        // and parameters must stay in the same order.
        if (StringUtils.isNotBlank(searchValue)) {
            Boolean isWordSegmentationSearch = physicalTableUtil.checkIsWordSegmentationSearch(showField);
            paramsList.add(SecurityUtil.ecodeForSql(searchValue));
            if (isWordSegmentationSearch) {
                physicalTableUtil.buildSearchCharacterAndParams(SecurityUtil.ecodeForSql(searchValue), characters,
                    paramsList);
            }
            // 快速查询时同时匹配显示字段和快速搜索字段
            if (Util.isNotEmpty(browserQuickSearchField)) {
                // The display-column LIKE and the quick-search clause share one pair of
                // parentheses, so the clause returned by getQuickSearchSqlWhere joins the match
                // inside that group and does not escape it.
                sqlWhere += " and (" + showFieldStr + " like " + ebuilderDBUtil.CharactersJoin(characters);
                String quickSearchSqlWhere = ebuilderCommonUtil.getQuickSearchSqlWhere(searchValue,
                    browserQuickSearchField, paramsList, characters, false, sFormId, simple);
                sqlWhere += quickSearchSqlWhere + ")";
            } else {
                sqlWhere += " and " + showFieldStr + " like " + ebuilderDBUtil.CharactersJoin(characters);
            }

        }

        // 处理固定字段相关的
        sqlWhere += ebCommonbrowserUtil.fixedFieldCondition(filterFormDataSearchParam);
        // When classification is enabled for the object, a secret-level condition built from the
        // request's secretLevel is added to the WHERE clause.
        boolean openClassfication = classficationHelper.openClassfication(obj.getId(), tenantKey);
        if (openClassfication) {
            sqlWhere = classficationHelper.appendSecretLevel(sqlWhere, secretLevel, true);
        }

        // 关联视图配置的过滤条件
        if ((openRelateView || relateViewPre) && Util.isNotEmpty(relateViewConfig.get("filter"))) {
            // The relate view's filter config is converted into a condition tree and then into SQL
            // for the source object; an empty result adds nothing.
            Map<String, Object> filter = JSONObject.parseObject(JSONObject.toJSONString(relateViewConfig.get("filter")),
                Map.class);
            // 高级条件转成pc的conditionDto
            ConditionTreeDto conditionDto = EbuilderConditionUtil.analysisCondtionCfg2ConditionTreeDto(filter);
            String conditionSql = ebCommonbrowserUtil.getConditionSql(sFormId, true,simple, conditionDto);
            if (Util.isNotEmpty(conditionSql)) {
                sqlWhere += " and " + conditionSql;
            }
        }

        // pageSize text such as "20" gives 20, and invalid text gives 10.
        Integer pageSizeInt = Util.getIntValue(pageSize, 10);
        if (page == null) {
            page = new Page(1L, pageSizeInt.intValue());
        }
        // searchParam is the map shared with the occupancy advice: it carries the SQL parts plus
        // context such as object, form, employee and tenant. backFields starts empty, so nothing
        // extra follows form_table_data.* unless the advice sets it.
        Map<String, Object> searchParam = new HashMap<>();
        searchParam.put("backFields", "");
        searchParam.put("sqlFrom", sqlFrom);
        searchParam.put("sqlWhere", sqlWhere);
        searchParam.put("sqlOrderBy", sqlOrderBy);
        searchParam.put("objId", sFormId);
        searchParam.put("formId", formId);
        searchParam.put("employeeId", simple.getId());
        searchParam.put("tenantKey", simple.getTenantKey());
        searchParam.put("status", "submit");
        searchParam.put("condition", "and");
        searchParam.put("hasContent", true);

        // Entries from the filter's params replace any of the keys set above with the same name;
        // isComplete is written afterwards, so it is always true.
        searchParam.putAll(filterFormDataSearchParam.getParams());
        searchParam.put("isComplete", true);
        // 处理资源已占用信息，并取回处理后的sql片段
        ebCommonoccupyResourceAdvice.adviceSqlWithResourceUsed(searchParam, true, params, simple);
        // All four SQL parts are read back after the advice, so any rewrite it made to FROM,
        // WHERE, ORDER BY or backFields is what executes.
        backFields = StringUtils.toString(searchParam.get("backFields"));
        sqlFrom = StringUtils.toString(searchParam.get("sqlFrom"));
        sqlWhere = StringUtils.toString(searchParam.get("sqlWhere"));
        sqlOrderBy = StringUtils.toString(searchParam.get("sqlOrderBy"));

        List<Map<String, Object>> listdatas = new ArrayList<>();

        // Final shape: select form_table_data.*<backFields> from ( <sqlFrom> [inner join on
        // ordered form data] <sqlWhere> ) form_table_data ORDER BY <sqlOrderBy>.
        StringBuilder searchSql = new StringBuilder("select form_table_data.*" + backFields + " from (");

        searchSql.append(sqlFrom);
        try {
            // Mutates the caller's filter param: formId becomes the object's form id and
            // moduleLinkId the object id before the ordered-form-data SQL is generated.
            Long ebFormid = objDao.getFormIdById(sFormId, tenantKey);
            filterFormDataSearchParam.setFormId(ebFormid);
            filterFormDataSearchParam.setModuleLinkId(sFormId);
            // The ordered form data SQL is always generated but joined only outside the search box
            // and when filter field ids exist; the join matches the generated query's id to
            // form_data_id.
            String orderFormDataSql =
                formDataSearchService.filterOrderFormData(filterFormDataSearchParam, null, null, simple);
            if (!fromSearch && filterFormDataSearchParam.getFieldIds() != null
                && filterFormDataSearchParam.getFieldIds().size() > 0) {
                searchSql.append(" INNER JOIN(").append(orderFormDataSql).append(")fd on fd.id=form_table_data.form_data_id ");
            }
            searchSql.append(sqlWhere);
            searchSql.append(") form_table_data");

            // Fallback when no ORDER BY text came back from the advice.
            if (sqlOrderBy == null) {
                searchSql.append(" ORDER BY form_table_data.CREATE_TIME DESC,form_table_data.ID DESC ");
            } else {
                searchSql.append(" ORDER BY ").append(sqlOrderBy);
            }

            // Asks the page to run a count so its total reflects all matching rows, not just this
            // page.
            page.setSearchCount(true);
            logger.info("physical>>>>>browserAutoComplete:{}", searchSql.toString());
            // The advice bean setting has the form beanName_dubboGroup. For example
            // "myAdvice_groupA" gives bean "myAdvice" and group "groupA". A value without an
            // underscore leaves the bean name empty, so the local query runs.
            String browserAdvice = obj.getBrowserAdviceBeanName();
            Integer enableBrowserAdvice = Util.emptyOr(obj.getEnableBrowserExtSearch(), 0);
            String browserAdviceBeanName = "";
            String dubboGroup = "";
            // 高级设置格式为 beanName_dubboGroup
            if (Util.isNotEmpty(browserAdvice) && browserAdvice.split("_").length > 1) {
                String[] browserAdvices = browserAdvice.split("_");
                browserAdviceBeanName = browserAdvices[0];
                dubboGroup = browserAdvices[1];
            }
            String adviceBeanName = browserAdviceBeanName;
            // The RPC path always asks for page 1 with the requested size and sends its own WHERE
            // clause built from the display column and raw search value; the local SQL and bind
            // parameters are not used there.
            if (Util.isNotEmpty(adviceBeanName)
                && (enableBrowserAdvice == 1)) {
                EbuilderBrowserCustomSearchDto ebuilderBrowserCustomSearchDto =
                    new EbuilderBrowserCustomSearchDto(tenantKey, simple.getEmployeeId(), adviceBeanName,
                        BrowserActionType.browserAutoComplete);
                ebuilderBrowserCustomSearchDto.setDubboGroup(dubboGroup);
                ebuilderBrowserCustomSearchDto.setObjId(sFormId);
                ebuilderBrowserCustomSearchDto.setPageNum("1");
                ebuilderBrowserCustomSearchDto.setPageSize(pageSize);
                ebuilderBrowserCustomSearchDto.setTableName(obj.getTableName());
                ebuilderBrowserCustomSearchDto.setSqlOrder("ORDER BY " + sqlOrderBy);
                ebuilderBrowserCustomSearchDto
                    .setSqlWhere(ebCommonbrowserUtil.getThirdEbuilderBrowserSqlwhere(showFieldStr, searchValue));
                ebuilderBrowserCustomSearchDto.setSearchKey(searchValue);
                EbuilderBrowserSearchVo ebuilderBrowserSearchVo =
                    ebuilderBrowserAdviceDubboRPCService.dataAdvice(ebuilderBrowserCustomSearchDto);
                page = ebuilderBrowserSearchVo.getPageData();
                listdatas = page.getRecords();
            } else {
                // Local path: runs the assembled SQL with paramsList and fills the page's records.
                ebBaseSelectService.executePageSelectSql(page, searchSql.toString(), paramsList, obj, user);
                listdatas = page.getRecords();
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown; the lookup then continues with whatever rows
            // were already collected, usually none, and still returns the template and app id.
            logger.error("error", e);
            logger.error(ExceptionUtils.getStackTrace(e), e);
        }
        // 转成键名不区分大小写的列表
        listdatas = EbuilderDBUtil.getCaseInsensitiveMapList(listdatas);
        // browserData and name are reused loop variables; each row gets a fresh BrowserDataExpand.
        List<BrowserData> browserLists = new ArrayList<>();
        BrowserDataExpand browserData = null;
        String name = "";
        // Drops the table alias so the key matches the column name in the case-insensitive rows
        // and in fieldMap.
        if ("form_table_data.name".equals(showFieldStr)) {
            showFieldStr = "name";
        }
        // Component settings of the display field, if it is a main-table field; null for unmatched
        // columns, in which case raw values are shown.
        Map<String, Object> showFieldInfo = fieldMap.get(showFieldStr);
        if (null != listdatas && listdatas.size() > 0) {
            // When the title is a field rather than "name", dataTitle is taken as a field id
            // mapped to the display column. Encrypted values are decrypted and privacy-processed
            // in place, keyed by "id". If formId is missing or negative, it is looked up from the
            // object first.
            if (!"name".equals(dataTitle)) {
                List<Long> encryptFieldIds = Collections.singletonList(Util.getLongValue(dataTitle));
                Map<Long, String> dataIndexMap = new HashMap<>();
                dataIndexMap.put(Util.getLongValue(dataTitle), showFieldStr);
                List<EncryptFieldConfig> encryptFieldConfigs =
                    encryptHelper.getEncryptFieldConfigs(simple.getTenantKey(), encryptFieldIds);
                Map<String, Map<String, String>> encryptDataIndexMap =
                    encryptHelper.getEncryptDataIndexMap(simple.getTenantKey(), encryptFieldIds, dataIndexMap,
                        encryptFieldConfigs);
                if (!encryptDataIndexMap.isEmpty()) {
                    encryptHelper.decryptListData(simple.getTenantKey(), listdatas, encryptDataIndexMap,
                        encryptFieldConfigs);
                    if (Util.isEmpty(formId) || formId < 0) {
                        formId = Util.getLongValue(objDao.selectByPrimaryKey(sFormId, tenantKey).getFormId());
                    }
                    encryptHelper.reconstructPrivacyFieldListData(formId, simple, listdatas, encryptDataIndexMap,
                        encryptFieldConfigs, "id");
                }
            }
            // One BrowserDataExpand per row: id, display name and, with quick search, a title
            // built from the quick-search columns.
            for (int i = 0; i < listdatas.size(); i++) {
                browserData = new BrowserDataExpand();
                browserData.setId(listdatas.get(i).get("id") + "");
                name = Util.null2String(listdatas.get(i).get(showFieldStr));
                if (Util.isNotEmpty(showFieldInfo)) {
                    String componentKey = StringUtils.toString(showFieldInfo.get("component_key"));
                    String config = StringUtils.toString(showFieldInfo.get("config"));
                    String content = Util.null2String(listdatas.get(i).get(showFieldStr));
                    // Number, Money and Monitor components get their value formatted by
                    // getNumberText using the field config; Monitor is matched case-insensitively,
                    // the other two exactly.
                    if ("NumberComponent".equals(componentKey)
                        || "Money".equals(componentKey)
                        || "Monitor".equalsIgnoreCase(componentKey)) {
                        content = getNumberText(config, content);
                    }
                    name = content;
                }
                browserData.setName(name);
                if (Util.isNotEmpty(browserQuickSearchField)) {
                    browserData.setTitle(
                        ebuilderCommonUtil.getQuickSearchTitle(quickSearchFields, listdatas.get(i), showFieldStr));
                }
                // 已占用的资源置为禁用
                browserData.setResourceUsed(
                    Util.getBooleanValue(StringUtils.toString(listdatas.get(i).get("resourceUsed"))));
                // The resourceUsed flag from the occupancy advice sets both resourceUsed and
                // disabled, so occupied rows show but cannot be picked.
                browserData.setDisabled(
                    Util.getBooleanValue(StringUtils.toString(listdatas.get(i).get("resourceUsed"))));

                browserLists.add(browserData);
            }
        }

        // Template "col1_row2" showing only the name key; it is added even when no rows were
        // found.
        map.put(WeaBrowserConstant.BROWSER_RESULT_DATA, browserLists);
        HashMap<String, Object> defaultMap = new HashMap<>();
        HashMap basemap = new HashMap<>();
        List<String> dataKeys = new ArrayList<>();
        dataKeys.add("name");
        defaultMap.put("theme", "col1_row2");
        defaultMap.put("dataKeys", dataKeys);
        basemap.put("default", defaultMap);

        map.put(WeaBrowserConstant.BROWSER_RESULT_TEMPLATE, basemap);
        // 应用id
        Long appId = objDao.getappIdById(tenantKey, sFormId);
        // The app id of the resolved object, converted to text with Util.null2String.
        map.put("appId", Util.null2String(appId));
        return map;
    }

    /**
     * 获取排序sql
     */
    private SqlOrderBy getSqlOrderBy(FilterFormDataSearchParam filterFormDataSearchParam, SimpleEmployee user,
        boolean fromLayout, JSONObject ffOrderContent, Obj obj) {
        // Defaults match the caller's: creation time, then id, both descending.
        String sqlOrderBy = " create_time desc,id desc ";
        String sqlOrderStr = " form_table_data.create_time as create_time";
        // For each order entry the content is chosen by priority: the entry's content on layout
        // calls, else the configured ffOrderContent, else the entry's content. Each non-empty
        // choice overwrites the previous one, so the last such entry decides. For example,
        // ffOrderContent {property "field_7", direction "asc"} gives "field_7 asc".
        if (Objects.nonNull(filterFormDataSearchParam)
            && CollectionUtils.isNotEmpty(filterFormDataSearchParam.getOrderFormDataList())) {
            for (FilterFormDataParam filterFormDataParam : filterFormDataSearchParam.getOrderFormDataList()) {
                String orderContent = "";
                if (StringUtils.isNotBlank(Util.null2String(filterFormDataParam.getContent())) && fromLayout) {
                    orderContent = filterFormDataParam.getContent();
                } else if (Util.isNotEmpty(ffOrderContent)
                    && Util.isNotEmpty(ffOrderContent.getString("property"))) {
                    String property = ffOrderContent.getString("property");
                    String direction = ffOrderContent.getString("direction");
                    orderContent = property + " " + direction;
                } else if (Util.isNotEmpty(Util.null2String(filterFormDataParam.getContent()))) {
                    orderContent = filterFormDataParam.getContent();
                }
                if (Util.isNotEmpty(orderContent)) {
                    sqlOrderBy = ebCommonphysicalTableBrowserUtil.getOrderSql(orderContent,
                        Util.getLongValue(obj.getFormId()), user);
                    sqlOrderStr = ebCommonphysicalTableBrowserUtil.getOrderFieldName(orderContent,
                        Util.getLongValue(obj.getFormId()), user);

                }
            }
        } else if (Util.isNotEmpty(ffOrderContent) && Util.isNotEmpty(ffOrderContent.getString("property"))) {
            // Without order entries, the configured property and direction alone decide the sort;
            // the same text feeds both getOrderSql and getOrderFieldName so the ORDER BY and its
            // select expression agree.
            String property = ffOrderContent.getString("property");
                String direction = ffOrderContent.getString("direction");
                String orderContent =
                        property + " " + direction;
                sqlOrderBy =
                    ebCommonphysicalTableBrowserUtil.getOrderSql(orderContent, Util.getLongValue(obj.getFormId()), user);
            sqlOrderStr = ebCommonphysicalTableBrowserUtil.getOrderFieldName(orderContent, Util.getLongValue(obj.getFormId()), user);
        }
        return new SqlOrderBy(sqlOrderBy, sqlOrderStr);
    }

    // 内部类用于存放排序相关的sql信息
    private static class SqlOrderBy {
        /**
         * sqlOrderBy is the ORDER BY body; sqlOrderStr is the "expr as alias" select expression
         * the caller splits on " as ".
         */
        public final String sqlOrderBy;
        public final String sqlOrderStr;

        public SqlOrderBy(String sqlOrderBy, String sqlOrderStr) {
            this.sqlOrderBy = sqlOrderBy;
            this.sqlOrderStr = sqlOrderStr;
        }

    }

    /**
     * 获取数字和金额计数显示值
     *
     * @param config 组件设置
     * @param content 初始值
     * @return 展示值
     */
    public String getNumberText(String config, String content) {
        // A null config parses to null, leaving numberType and pointSize empty, so trailing zeros
        // are stripped and no suffix is added. Empty content is returned unchanged; any other
        // content must parse as a BigDecimal.
        JSONObject configJson = JSONObject.parseObject(config);
        String numberType = "";
        String pointSize = "";
        if (configJson != null) {
            numberType = configJson.containsKey("numberType") ? configJson.getString("numberType") : "";
            pointSize = configJson.containsKey("pointSize") ? configJson.getString("pointSize") : "";
        }
        if (!StringUtils.isEmpty(content)) {
            // 保留位数为空或者为不转换 则移除尾部零
            boolean noneConfig = Util.isEmpty(pointSize) || "sel".equals(pointSize);
            Integer keepDigits = "sel".equals(pointSize) ? null
                : Integer.valueOf(Util.getIntValue(pointSize));
            if (noneConfig) {
                content = PhysicalTableDataUtils
                    .cleanTailZero(new BigDecimal(content).stripTrailingZeros().toPlainString(), keepDigits);
            } else {
                // With pointSize set, for example "2", the value is formatted by
                // NumberUtil.getFormatValues with that digit count.
                content = NumberUtil.getFormatValues(new BigDecimal(content), keepDigits, true, "none");
            }
            // The percentage type appends "%" and permil appends "‰" after the number is
            // formatted; any other type adds nothing.
            if ("percentage".equals(numberType)) {
                content += "%";
            } else if ("permil".equals(numberType)) {
                content += "‰";
            }
        }
        return content;
    }
}
