/*
 * Turns a view's search configuration and the request's search parameters into SQL WHERE fragments
 * over the main alias ebdf_data, or over t1/t2 for a virtual form. getSqlWhereForCommonView loads
 * Field metadata, routes by searchType to the advanced, quick or header-filter builder, then
 * appends an extra condition and the selected group's condition. The advanced and header builders
 * share per-field generators. Main-table conditions go straight into the fragment, while sub-form
 * conditions are collected as maps and merged into one EXISTS subquery. Values behind ?
 * placeholders go to rightUtil.dealParamsMap with paramsMap in placeholder order, so the fragment
 * and paramsMap belong together.
 */
package com.zalmevel.ebuilder.form.view.base.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlDao;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.ReconbineFilter;
import com.zalmevel.ebuilder.form.base.utils.SqlEscapeUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.VirtualFormUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.ConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.field.VirtualSysFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupSetEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntity;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonViewConditionUtil {

    /**
     * Most SQL pieces are delegated to this helper: quick-search single conditions, string LIKE or
     * equality conditions, option lists for group values, custom group conditions, and expansion
     * of date and employee values. It also provides dealParamsMap, which receives each placeholder
     * value in order.
     */
    @Autowired
    private RightUtil rightUtil;
    /**
     * Used only for TimeComponent ranges, where it wraps both the column and a quoted time literal
     * in the database's string-to-time conversion.
     */
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;
    /**
     * Gives the t1/t2 alias of a field inside a virtual form. It is used where request keys or
     * group keys carry that alias as a prefix, in addAssociatedParams and getGroupConditionSql.
     */
    @Autowired
    private VirtualFormUtil virtualFormUtil;
    /**
     * Renders the optional extra condition argument of getSqlWhereForCommonView, which may arrive
     * either as one map or as a list of condition maps.
     */
    @Autowired
    private ConditionUtil conditionUtil;
    /**
     * Supplies the stored quick and common filters of an object, which addAssociatedParams matches
     * against the request's keys.
     */
    @Autowired
    private RightSqlDao rightSqlDao;
    /**
     * Expands a filter list with child entries for combo fields. Both the advanced and header
     * paths call it after merging filters and before building any condition.
     */
    @Autowired
    private ComplexFieldHelper complexFieldHelper;
    /**
     * Adds filters derived from the configured ones. Its results are appended to the filter lists
     * and also contribute field ids to the metadata lookup.
     */
    @Autowired
    private ReconbineFilter reconbineFilter;
    /**
     * Maps a raw id picked in the search input to the id stored in the data before the ids are
     * comma-joined.
     */
    @Autowired
    private FieldsUtil fieldsUtil;
    /**
     * Loads Field rows by id for an object, and the full field list of an object as maps. These
     * results drive column names, field types and sub-form membership throughout the builders.
     */
    @Autowired
    private FieldPublicDao fieldPublicDao;

//    高级、快速搜索条件
//    params  请求参数
//    searchType 1快速搜索，2高级搜索，其他为表头筛选
//    advanceType and or  元素之间的逻辑
//    config 模块配置
//    paramsMap 参数值
//    includeDetailField 是否包含明细字段
    public String getSqlWhereForCommonView(SearchFilterEntity config, SimpleEmployee user,
                                           String searchType, String advanceType, Object condition, Map<String, Object> params, List<Map<String, Object>> paramsMap,
                                           Virtualform virtualform, Boolean includeDetailField) {
        // The object id comes from the config. Util.emptyOr substitutes a blank SearchFilterEntity
        // when config is empty so getObjId is not called on nothing, and the overload then returns
        // an empty string for that case anyway.
        return getSqlWhereForCommonView(config, user, searchType, advanceType, condition, params, paramsMap, virtualform, includeDetailField, Util.emptyOr(config, new SearchFilterEntity()).getObjId());
    }


//    高级、快速搜索条件
//    params  请求参数
//    searchType 1快速搜索，2高级搜索，其他为表头筛选
//    advanceType and or  元素之间的逻辑
//    config 模块配置
//    paramsMap 参数值
//    includeDetailField 是否包含明细字段
    public String getSqlWhereForCommonView(SearchFilterEntity config, SimpleEmployee user,
                                           String searchType, String advanceType, Object condition, Map<String, Object> params, List<Map<String, Object>> paramsMap,
                                           Virtualform virtualform, Boolean includeDetailField, Long objId) {
        // An empty config yields an empty string, which a caller can append to its own WHERE
        // clause unchanged.
        String sqlWhere = "";
        if (Util.isEmpty(config)) {
            return sqlWhere;
        }
        // Field ids of the configured common, recombined, quick and group filters are collected so
        // a single lookup fills fieldMap. Ids of -1 are left out and never looked up. The same id
        // may appear in several lists and is passed to the DAO as it is.
        List<Long> fieldIds = new ArrayList<>();
        // isMobile is used only by the recombination of common filters just below, whose extra
        // fields must be looked up too.
        String isMobile = Util.null2String(params.get("isMobile"));
        if (Util.isNotEmpty(config.getCommonFilters())) {
            fieldIds.addAll(config.getCommonFilters().stream().map(ListFilterEntity::getFieldId).distinct().filter(e -> e != -1).collect(Collectors.toList()));
            // Recombination runs here in the "calendarView" context with no list id, so fields
            // added by it have metadata available to the builders.
            fieldIds.addAll(reconbineFilter.recombineFilterListForView(config.getObjId(), config.getCommonFilters(), null, user, "calendarView", isMobile).stream().map(ListFilterEntity::getFieldId).distinct().filter(e -> e != -1).collect(Collectors.toList()));
        }
        if (Util.isNotEmpty(config.getQuickFilters())) {
            fieldIds.addAll(config.getQuickFilters().stream().map(ListFilterEntity::getFieldId).distinct().filter(e -> e != -1).collect(Collectors.toList()));
        }
        if (Util.isNotEmpty(config.getGroupFilters())) {
            fieldIds.addAll(config.getGroupFilters().stream().map(ListGroupEntity::getFieldId).distinct().filter(e -> e != -1).collect(Collectors.toList()));
        }
        Map<Long, Field> fieldMap = new HashMap<>();
        if (Util.isNotEmpty(fieldIds)) {
            // The map is keyed by field id. Collectors.toMap throws IllegalStateException if the
            // lookup returns two rows with the same id. The advanced and header builders reload
            // their own map from their merged lists when those lists are non-empty.
            fieldMap = fieldPublicDao.getFieldInfoByIds(objId, fieldIds, user).stream().collect(Collectors.toMap(BaseEntity::getId, e -> e));
        }
        // searchType "2" selects the advanced builder and "1" selects the quick builder. Any other
        // value, null or empty included, falls to the header-filter builder, which reads its
        // connector from params "type" rather than from advanceType.
        if ("2".equals(searchType)) {
            //高级搜索
            sqlWhere += getAdvanceConditionSql(params, config, user, advanceType, paramsMap, virtualform, includeDetailField, fieldMap);
        } else if ("1".equals(searchType)) {
            //快速搜索
            sqlWhere += getQuickConditionSql(params, config, user, paramsMap, virtualform, includeDetailField, fieldMap);
        } else {
            //表头筛选
            sqlWhere += getFilterSql(params, config, user, paramsMap, virtualform, includeDetailField, fieldMap);
        }
        // A Map condition is rendered together with the request params. Any other non-empty value
        // is cast to a list of condition maps, and a type that is neither fails with
        // ClassCastException.
        if (Util.isNotEmpty(condition)) {
//            如果有传condition 则根据condition再拼接一下条件
            if (condition instanceof Map) {
                Map<String, Object> configMap = (Map) condition;
                sqlWhere += conditionUtil.getConditionSqlWithTempData(StringUtils.toString(objId), configMap, user.getTenantKey(), "", params);
            } else {
                List<Map<String, Object>> configList = (List<Map<String, Object>>) condition;
                sqlWhere += conditionUtil.getConditionSql(StringUtils.toString(objId), configList, user.getTenantKey());
            }
        }
//        拼接当前分组的条件
        Map<String, List<String>> groupFields = (Map<String, List<String>>) params.getOrDefault("groupFields", Collections.emptyMap());
        // groupFields comes from params and defaults to an immutable empty map, and the emptiness
        // check keeps remove away from that default. Removing the "groupFields" key stops it from
        // being iterated as a group entry. This remove, and the ones in getGroupConditionSql,
        // change the map held in params.
        if (Util.isNotEmpty(groupFields)) {
            groupFields.remove("groupFields");
            sqlWhere += getGroupConditionSql(params, groupFields, config, user, virtualform);
        }
        return sqlWhere;
    }


    /**
     * 高级搜索
     */
    public String getAdvanceConditionSql(Map<String, Object> param, SearchFilterEntity config, SimpleEmployee user, String type, List<Map<String, Object>> paramsMap, Virtualform virtualform, Boolean includeDetailField, Map<Long, Field> fieldMap) {
        // Advanced search. The filter list is the configured common filters plus stored filters
        // whose parameter key is present, recombined extras, and quick filters not already listed.
        // It is sorted by sub-form id, with main fields keyed 0. Each filter then writes its own
        // condition, detail conditions are merged into one EXISTS, and GroupCustom entries are
        // also rendered through rightUtil.getCustomConditionsSql. An "or" result is finally
        // wrapped so it stays inside the surrounding and-chain.
        StringBuilder sqlWhere = new StringBuilder();
        String openSource = Util.null2String(param.get("openSource"));
        String isMobile = Util.null2String(param.get("isMobile"));
        // Only the exact type "or" switches to " or "; anything else joins field conditions with "
        // and ". The same connector is used for field conditions, the merged detail EXISTS and the
        // custom group conditions.
        String isValid = " and ";
        if ("or".equals(type)) {
            isValid = " or ";
        }
        // The tenant key is written directly into the option and text EXISTS subqueries built per
        // field.
        String tenantKey = user.getTenantKey();
        List<ListFilterEntity> quickSearchList = Util.emptyOr(config.getQuickFilters(), new ArrayList<>());
        List<ListFilterEntity> advanceSearchList = Util.emptyOr(config.getCommonFilters(), new ArrayList<>());
        // addAssociatedParams returns the merged list built from the stored filters and the
        // config's common filters, and the rest of the method works on that list.
        advanceSearchList = addAssociatedParams(param, config, user, virtualform, fieldMap);
        // Recombined filters for the "tableView" context are appended, so the same field can
        // appear twice. Each copy then produces its own condition when its parameter is present.
        List<ListFilterEntity> advanceSearchListForOther = reconbineFilter.recombineFilterListForView(config.getObjId(), advanceSearchList, config.getListId(), user, "tableView", isMobile);
        advanceSearchList.addAll(advanceSearchListForOther);
        if (Util.isNotEmpty(advanceSearchList)) {
            // fieldMap is reloaded from the merged list's ids, replacing the map passed in
            // whenever the list is non-empty. Fields that entered only through parameters or
            // recombination therefore have metadata too.
            fieldMap = fieldPublicDao.getFieldInfoByIds(config.getObjId(), advanceSearchList.stream().map(ListFilterEntity::getFieldId).collect(Collectors.toList()), user).stream().collect(Collectors.toMap(BaseEntity::getId, e -> e));
        }

        // The combo-child expansion runs on the merged list, so child entries also go through the
        // quick-filter merge and the sorting below.
        advanceSearchList = complexFieldHelper.fillComboChildListFilterEntites(advanceSearchList, tenantKey);
        // GroupCustom entries are picked out before the quick filters are merged. They are matched
        // to GroupCustom_<id> parameters and rendered by the custom-conditions builder.
        List<ListFilterEntity> groupCustomList = advanceSearchList.stream().filter(e -> "GroupCustom".equals(e.getComponentKey())).collect(Collectors.toList());
        Map<String, Object> groupCustomParams = getGroupCustomParams(param, config);

        //将快速搜索条件放进去
        if (null != quickSearchList && quickSearchList.size() > 0) {
            // Quick filters are merged by field id. An advanced filter for the same field is
            // marked isAdvance "0" and kept, and only quick filters without a match are appended.
            // With quick filters on fields 5 and 7 and an advanced one on 5, the entry for 5 is
            // marked and the quick filter for 7 is added.
            for (ListFilterEntity quickSearch : quickSearchList) {
                boolean flag = true;
                for (ListFilterEntity advanceSearch : advanceSearchList) {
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
        // Sorting by sub-form id, with main fields keyed 0, keeps the conditions of one sub-form
        // next to each other. The detail assembler joins consecutive entries of the same sub-form
        // on the same row, so this order matters. Stream sorting is stable, so filters within one
        // sub-form keep their list order.
        List<ListFilterEntity> filters = advanceSearchList.stream().sorted(Comparator.comparing(e -> Util.isEmpty(e.getSubFormId()) ? 0 : e.getSubFormId())).collect(Collectors.toList());

        List<Map<String, String>> detailConditionSqlList = new ArrayList<>();
        if (Util.isNotEmpty(filters)) {
            // vPreFix is used only for the custom group conditions. Per-field conditions pick t1
            // or t2 from each field's own object id instead of from the join type.
            String vPreFix = "ebdf_data.";
            if (virtualform != null) {
                vPreFix = "left".equals(virtualform.getJoinType()) ? "t1" : "t2";
                vPreFix += ".";
            }

            // Main-table conditions are appended straight to sqlWhere. Detail conditions are
            // collected in detailConditionSqlList together with their sub-form id, condition type
            // and value.
            for (ListFilterEntity filter : filters) {
                generateFieldConditionSqlForAdvance(param, paramsMap, virtualform, tenantKey, isValid, sqlWhere, detailConditionSqlList, filter, fieldMap, includeDetailField);
            }
            // A detail condition whose body stayed empty ends in "()". For example, a Number range
            // with neither min nor max turns "... and (" into "... and ()". Such entries are
            // dropped before merging.
            detailConditionSqlList = detailConditionSqlList.stream().filter(e -> !e.get("sql").endsWith("()")).collect(Collectors.toList());
            if (Util.isNotEmpty(detailConditionSqlList)) {
                generateDetailFieldConditionSqlForAdvance(type, sqlWhere, isValid, detailConditionSqlList);
            }
            // Each set of a selected GroupCustom entry is stamped with that entry's id, and
            // groupCustomParams uses the same ids as string keys. Entries without default sets or
            // group sets contribute nothing.
            List<ListGroupSetEntity> groupCustomSets = new ArrayList<>();
            groupCustomList.stream().filter(e -> groupCustomParams.containsKey(StringUtils.toString(e.getId()))).forEach(e -> {
                if (Util.isNotEmpty(e.getListFilterDefaultSets()) && Util.isNotEmpty(e.getListFilterDefaultSets().getListGroupSets())) {
                    e.getListFilterDefaultSets().getListGroupSets().forEach(set -> {
                        set.setGroupId(e.getId());
                        groupCustomSets.add(set);
                    });
                }
            });
            // The fifth argument is true here and false in the header-filter and group builders.
            // The connector passed on is the same one used between the field conditions.
            String customConditionsSql = rightUtil.getCustomConditionsSql(config.getObjId(), tenantKey, (List) groupCustomSets, groupCustomParams, true, vPreFix, param, false, isValid);
            if (Util.isNotEmpty(customConditionsSql)) {
                sqlWhere.append(isValid).append(customConditionsSql);
            }
//            or 连接时整体加括号，避免条件跳出范围
            if ("or".equals(type) && sqlWhere.toString().startsWith(isValid)) {
                // For example, " or (a) or (b)" loses its leading " or " and becomes " and ((a) or
                // (b))". Because the check looks for a leading connector, an empty result stays
                // empty.
                sqlWhere = new StringBuilder(sqlWhere.substring(isValid.length()));
                sqlWhere = new StringBuilder(" and (" + sqlWhere + ")");
            }

        }
        return sqlWhere.toString();
    }


    /**
     * Quick search. For each quick filter whose field is loaded and whose parameter value is
     * non-empty, rightUtil.buildQuickSearchSingleSql writes one single-field condition. The value
     * goes to paramsMap, LIKE-escaped with '/' when it has special characters.
     * rightUtil.getJoinSql combines the conditions, and the result gets a leading " and " only
     * when non-empty. Field metadata comes from fieldMap as passed in; unlike the other builders,
     * nothing is reloaded.
     */
    public String getQuickConditionSql(Map<String, Object> params, SearchFilterEntity config, SimpleEmployee user, List<Map<String, Object>> paramsMap, Virtualform virtualform, Boolean includeDetailField, Map<Long, Field> fieldMap) {
        StringBuilder sqlWhere = new StringBuilder();
//        config 视图配置项
        List<ListFilterEntity> quickSearchList = config.getQuickFilters();
        List<String> singleList = new ArrayList<>();
        if (quickSearchList != null) {
            boolean first = true;
            for (ListFilterEntity quickSearch : quickSearchList) {
                String fieldId = Util.null2String(quickSearch.getFieldId());
                Field field = fieldMap.get(Util.getLongValue(fieldId));
                // Filters with field id -1, or without loaded metadata, are skipped.
                if ("-1".equals(fieldId) || Util.isEmpty(field)) {
                    continue;
                }
                String number = Util.null2String(field.getNumber());
                String componentKey = Util.null2String(quickSearch.getComponentKey());
                String fieldName = Util.null2String(field.getName());
                String subFormId = StringUtils.toString(field.getSubFormId());
                boolean isDetailField = StringUtils.isNotBlank(subFormId);
                boolean isTextArea = Util.equalsIgnoreCase("TextArea", componentKey);
                // Sub-form fields are used only when includeDetailField is true; main-table fields
                // are always used.
                if (includeDetailField || !StringUtils.isNotBlank(subFormId)) {
//                    包含明细字段或当前字段为主表字段

                    if (StringUtils.isEmpty(number)) {
                        // An empty number falls back to the field id. A number of "0" keeps the
                        // stored name, so such fields use their own column names, and any other
                        // number becomes field_<number>, e.g. 12 gives field_12.
                        number = fieldId;
                    }
                    if (!"0".equals(number)) {
                        fieldName = "field_" + number;
                    }
                    String isContainsStr = fieldName;
                    // Sub-form fields are matched against FORMDATA_DETAIL.CONTENT and main fields
                    // against their ebdf_data column.
                    String columnName = isDetailField ? "FORMDATA_DETAIL.CONTENT" : "ebdf_data." + fieldName;
                    // In a virtual form, object id 0 maps to t1 and 100 maps to t2. Any other
                    // object maps to t1 only when it equals the form's first object id. The
                    // request key gets the alias glued on without a dot, e.g. "t1field_12", while
                    // the column gets it with a dot, e.g. "t1.field_12".
                    if (virtualform != null) {
                        String preFix = "";
                        if (field.getObjId().equals(Long.valueOf("0"))) {
                            preFix = "t1";
                        } else if (field.getObjId().equals(Long.valueOf("100"))) {
                            preFix = "t2";
                        } else {
                            preFix = field.getObjId().equals(virtualform.getObjid1()) ? "t1" : "t2";
                        }
                        isContainsStr = preFix + isContainsStr;
                        columnName = preFix + "." + fieldName;
                    }
                    if (params.containsKey(isContainsStr)) {
                        String fieldValue = Util.null2String(params.get(isContainsStr));
                        // An empty value is skipped before anything is written or registered in
                        // paramsMap.
                        if ("".equals(fieldValue)) {
                            continue;
                        }

                        // The value is shortened by cutoffFieldValue before the special-character
                        // check, so the check sees the value that is actually bound.
                        fieldValue = PhysicalTableUtil.cutoffFieldValue(fieldValue);
                        boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(fieldValue);
                        StringBuilder singleSql = rightUtil.buildQuickSearchSingleSql(isDetailField, isTextArea, fieldId, columnName, "ebdf_data.", containsSpecialChar);
                        singleList.add(singleSql.toString());
                        // The same containsSpecialChar flag steers both the SQL and the value. SQL
                        // built for special characters is paired with the value escaped using '/'
                        // as the escape character.
                        rightUtil.dealParamsMap(paramsMap, containsSpecialChar? SqlEscapeUtil.likeEscape(fieldValue, '/'):fieldValue);
                    }
                }
            }
        }


        // The joined conditions replace the builder; an empty list gives an empty fragment.
        sqlWhere = rightUtil.getJoinSql(singleList);
        if (!Util.isEmpty(sqlWhere.toString())) {
            sqlWhere.insert(0, " and ");
        }
        return sqlWhere.toString();
    }


    /**
     * Header-filter search. The configured common filters are merged with fields whose parameter
     * key is present, and with recombined and combo-child filters, and then fieldMap is reloaded;
     * an empty list returns "". The connector comes from params "type". Filters are processed in
     * sub-form order and detail conditions are merged into one EXISTS. GroupCustom parameters are
     * rendered by the custom builder, and an "or" result is wrapped in " and (...)".
     */
    public String getFilterSql(Map<String, Object> params, SearchFilterEntity config,
                               SimpleEmployee user, List<Map<String, Object>> paramsMap, Virtualform virtualform,
                               Boolean includeDetailField, Map<Long, Field> fieldMap) {
        List<ListFilterEntity> commonFilters = config.getCommonFilters();
        String tenantKey = user.getTenantKey();
        String openSource = Util.null2String(params.get("openSource"));
        // addAssParamsForTopSearch keeps configured filters over parameter-derived ones for the
        // same field id and appends the configured -1 entries.
        commonFilters = addAssParamsForTopSearch(commonFilters, params, user, virtualform, config.getObjId(), fieldMap);
        // Recombination here always uses "calendarView" and a mobile flag of "0". The advanced
        // path instead passes "tableView" and the request's isMobile.
        List<ListFilterEntity> otherFilters = reconbineFilter.recombineFilterListForView(config.getObjId(), commonFilters, null, user, "calendarView", "0");
        commonFilters.addAll(otherFilters);
        commonFilters = complexFieldHelper.fillComboChildListFilterEntites(commonFilters, tenantKey);
        // Metadata is reloaded for the merged list. The emptiness check comes after the merge, so
        // filters added from parameters alone still produce conditions.
        if (Util.isNotEmpty(commonFilters)) {
            fieldMap = fieldPublicDao.getFieldInfoByIds(config.getObjId(), commonFilters.stream().map(ListFilterEntity::getFieldId).collect(Collectors.toList()), user).stream().collect(Collectors.toMap(BaseEntity::getId, e -> e));
        }
        if (Util.isEmpty(commonFilters)) {
            return "";
        }


        // Only the exact value "or" switches to " or ". The same raw value also reaches the detail
        // assembler, where anything but "and", empty included, merges with union all.
        String advanceType = Util.null2String(params.get("type"));
        String isValid = " and ";
        if ("or".equals(advanceType)) {
            isValid = " or ";
        }

        StringBuilder filterSqlWhere = new StringBuilder();
        List<Map<String, String>> detailConditionSqlList = new ArrayList<>();
        // The ordering rule is the same as on the advanced path: main fields keyed 0 come first,
        // then entries grouped by sub-form id, which the detail assembler relies on when joining
        // consecutive entries of one sub-form.
        List<ListFilterEntity> filtersSorted = commonFilters.stream().sorted(Comparator.comparing(e -> Util.isEmpty(e.getSubFormId()) ? 0 : e.getSubFormId())).collect(Collectors.toList());
        List<ListFilterEntity> groupCustomList = commonFilters.stream().filter(e -> "GroupCustom".equals(e.getComponentKey())).collect(Collectors.toList());
        Map<String, Object> groupCustomParams = getGroupCustomParams(params, config);
        // vPreFix feeds only the custom group conditions.
        String vPreFix = "ebdf_data.";
        if (virtualform != null) {
            vPreFix = "left".equals(virtualform.getJoinType()) ? "t1" : "t2";
            vPreFix += ".";
        }

        for (ListFilterEntity filter : filtersSorted) {
            generateFieldConditionSqlForTopSearch(params, paramsMap, virtualform, tenantKey, isValid, filterSqlWhere, detailConditionSqlList, filter, fieldMap);

        }
        // Detail entries whose body stayed empty, ending in "()", are dropped. An example is a
        // Date filter whose condition type produced no comparison.
        detailConditionSqlList = detailConditionSqlList.stream().filter(e -> !e.get("sql").endsWith("()")).collect(Collectors.toList());
        if (Util.isNotEmpty(detailConditionSqlList)) {
            generateDetailFieldConditionSqlForTopSearch(detailConditionSqlList, advanceType, filterSqlWhere, isValid);
        }
        // Same set stamping as on the advanced path: each set of a selected GroupCustom entry gets
        // the entry's id as its group id.
        List<ListGroupSetEntity> groupCustomSets = new ArrayList<>();
        groupCustomList.stream().filter(e -> groupCustomParams.containsKey(StringUtils.toString(e.getId()))).forEach(e -> {
            if (Util.isNotEmpty(e.getListFilterDefaultSets()) && Util.isNotEmpty(e.getListFilterDefaultSets().getListGroupSets())) {
                e.getListFilterDefaultSets().getListGroupSets().forEach(set -> {
                    set.setGroupId(e.getId());
                    groupCustomSets.add(set);
                });
            }

        });
        // The fifth argument is false here, unlike the advanced builder.
        String customConditionsSql = rightUtil.getCustomConditionsSql(config.getObjId(), tenantKey, (List) groupCustomSets, groupCustomParams, false, vPreFix, params, false, isValid);
        if (Util.isNotEmpty(customConditionsSql)) {
            filterSqlWhere.append(isValid).append(customConditionsSql);
        }
//            or 连接时整体加括号，避免条件跳出范围
        if ("or".equals(advanceType) && filterSqlWhere.toString().startsWith(isValid)) {
            // Example: " or x or y" becomes " and (x or y)". A fragment without a leading " or "
            // is left as it is.
            filterSqlWhere = new StringBuilder(filterSqlWhere.substring(isValid.length()));
            filterSqlWhere = new StringBuilder(" and (" + filterSqlWhere + ")");
        }

        return filterSqlWhere.toString();

    }


    /**
     * Condition for the currently opened group. groupFields maps a field key (alias-prefixed for a
     * virtual form) to the selected option values, and also holds "searchType_<key>" control
     * entries and "GroupCustom_<id>" entries. Only keys of configured group fields with usable
     * options produce a "(...)" condition. These are joined with " and ", and custom group
     * conditions follow after another " and ".
     */
    public String getGroupConditionSql(Map<String, Object> params, Map<String, List<String>> groupFields, SearchFilterEntity config, SimpleEmployee user, Virtualform virtualform) {
        String sql = "";
        List<String> conditionSqlList = new ArrayList<>();
        String tenantKey = user.getTenantKey();
        if (Util.isEmpty(groupFields)) {
            return sql;
        }
        List<ListGroupEntity> groups = config.getGroupFilters();
        if (Util.isEmpty(groups)) {
            return sql;
        }
        // Group entries with no groupField fall back to their fieldId. This writes into the
        // config's group entities, so later readers see the filled value.
        groups.forEach(e -> {
            if (Util.isEmpty(e.getGroupField())) {
                e.setGroupField(e.getFieldId());
            }
        });
        // groupFieldIds is used below to reject keys whose field is not configured as a group
        // field.
        List<Long> groupFieldIds = groups.stream().map(ListGroupEntity::getGroupField).collect(Collectors.toList());
        boolean isVirtualform = virtualform != null;
        List<Field> fieldInfoByIds = fieldPublicDao.getFieldInfoByIds(config.getObjId(), groups.stream().map(ListGroupEntity::getGroupField).collect(Collectors.toList()), user);
        // Fields that are not system fields are renamed to field_<number> on the loaded objects,
        // so the map keys match the request keys; system fields keep their stored names.
        fieldInfoByIds.forEach(e -> {
            if (!ListComponentKeyUtil.isSysField(e.getId())) {
                e.setName("field_" + e.getNumber());
            }
        });
        List<String> searchForDepartmentFields = new ArrayList<>();
        // Keys are the field name, prefixed with the field's t1/t2 alias for a virtual form, e.g.
        // "t2field_8". When two fields produce the same key, the later one wins.
        Map<String, Field> fieldMap = fieldInfoByIds.stream().collect(Collectors.toMap(e -> {
            if (isVirtualform) {
                return virtualFormUtil.getPreFixByFieldId(StringUtils.toString(e.getId()), virtualform, user.getTenantKey()) + e.getName();
            }
            return e.getName();
        }, e -> e, (oldField, newField) -> newField));

        // searchType_<key> entries are collected first and removed after the loop, because
        // removing during entry-set iteration throws ConcurrentModificationException with
        // fail-fast maps. The removal changes the caller's map.
        Set<String> delKey = new HashSet<>();
        for (Map.Entry<String, List<String>> entry : groupFields.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("searchType_") && Util.isNotEmpty(entry.getValue())) {
                // Only the first value is checked; "department" marks the key as searched by
                // department for getOptionsForDepartment.
                if ("department".equals(entry.getValue().get(0))) {
                    searchForDepartmentFields.add(key.replace("searchType_", ""));
                }
                delKey.add(key);
            }
        }
        delKey.forEach(groupFields::remove);
        for (Map.Entry<String, List<String>> entry : groupFields.entrySet()) {
            String fieldName = entry.getKey();

            // The selected values are turned into option ids by getOptionsForDepartment, which
            // also receives the keys searched by department.
            List<String> optionsForDepartment = rightUtil.getOptionsForDepartment(user, searchForDepartmentFields, fieldName, entry.getValue());
            Field field = fieldMap.get(fieldName);
            if (Util.isEmpty(field)) {
                continue;
            }
            if (!groupFieldIds.contains(field.getId())) {
                continue;
            }
            // No options, or an option of "-1", leaves this field unconstrained.
            if (Util.isEmpty(optionsForDepartment) || optionsForDepartment.contains("-1")) {
                continue;
            }

            boolean isDetailField = Util.isNotEmpty(field.getSubFormId());
            String preFix = "ebdf_data.";
            if (virtualform != null) {
                preFix = virtualFormUtil.getPreFixByFieldId(StringUtils.toString(field.getId()), virtualform, user.getTenantKey()) + ".";
            }
            if (Util.isNotEmpty(optionsForDepartment)) {
                // The "-2" marker is removed from the list and turned into the orNull flag for
                // getOptionsSql. With ["-2","5"] the result is "((<orNull sql>) or (<sql for
                // 5>))"; with only ["-2"] it is "(<orNull sql>)".
                boolean orNull = optionsForDepartment.contains("-2");
                if (orNull) {
                    optionsForDepartment.remove("-2");
                }
                String conditionSql = "";
                if (orNull) {
                    conditionSql = rightUtil.getOptionsSql(tenantKey, Collections.emptyList(), field, preFix, orNull);
                }
                if (Util.isNotEmpty(optionsForDepartment)) {
                    if (Util.isNotEmpty(conditionSql)) {
                        conditionSql = "(" + conditionSql + ") or ";
                    }
                    conditionSql += "(" + (rightUtil.getOptionsSql(tenantKey, optionsForDepartment, field, preFix, false)) + ")";
                }
                conditionSqlList.add("(" + conditionSql + ")");
            }
        }
        if (Util.isNotEmpty(conditionSqlList)) {
            // Field conditions are joined with " and ", so all selected group values must match,
            // e.g. two fields give " and (a) and (b)".
            sql = " and " + String.join(" and ", conditionSqlList);
        }
        List<ListGroupEntity> groupCustomList = groups.stream().filter(e -> "GroupCustom".equals(e.getComponentKey())).collect(Collectors.toList());
        List<String> groupCustomIds = groupCustomList.stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
        // Only keys naming a GroupCustom group entry are kept, re-keyed by the id after
        // "GroupCustom_". For example, "GroupCustom_42" becomes "42" when a GroupCustom group
        // entry has id 42.
        Map<String, Object> groupCustomParams = groupFields.entrySet().stream().filter(e -> StringUtils.toString(e.getKey()).startsWith("GroupCustom") && groupCustomIds.contains(e.getKey().replace("GroupCustom_", ""))).collect(Collectors.toMap(e -> e.getKey().replace("GroupCustom_", ""), Map.Entry::getValue));
        List<ListGroupSetEntity> groupCustomSets = new ArrayList<>();
        groupCustomList.stream().filter(e -> groupCustomParams.containsKey(StringUtils.toString(e.getId()))).forEach(e -> {
            if (Util.isNotEmpty(e.getListFilterDefaultSets()) && Util.isNotEmpty(e.getListFilterDefaultSets().getListGroupSets())) {
                e.getListFilterDefaultSets().getListGroupSets().forEach(set -> {
                    set.setGroupId(e.getId());
                    groupCustomSets.add(set);
                });
            }
        });
        String vPreFix = "ebdf_data.";
        if (virtualform != null) {
            vPreFix = "left".equals(virtualform.getJoinType()) ? "t1" : "t2";
            vPreFix += ".";
        }
        String isValid = " and ";
        // Custom conditions are joined with the bare connector "and", and the result is prefixed
        // with " and ".
        String customConditionsSql = rightUtil.getCustomConditionsSql(config.getObjId(), tenantKey, (List) groupCustomSets, groupCustomParams, false, vPreFix, params, false, "and");
        if (Util.isNotEmpty(customConditionsSql)) {
            sql += (isValid) + customConditionsSql;
        }
        return sql;
    }

    /**
     * 组装表头筛选的明细字段条件
     */
    private void generateDetailFieldConditionSqlForTopSearch(List<Map<String, String>> detailConditionSqlList, String advanceType, StringBuilder filterSqlWhere, String isValid) {
        // Merges the collected detail conditions into the main fragment. isNull, notIn and
        // notInclude entries each become a separate NOT EXISTS over formdata_detail joined to
        // formdata_option for their field; for notIn and notInclude it is limited to the entry's
        // option ids, and their collected sql is not used. The other entries are merged: with
        // advanceType "and" they become "(sql) dN" subqueries inner-joined on FORM_DATA, otherwise
        // they are combined with union all. One EXISTS then ties the merged rows to
        // ebdf_data.form_data_id.
        List<String> detailSqlStrList = new ArrayList<>();
        // di numbers only the merged entries, so the aliases d0, d1, ... stay consecutive even
        // when NOT EXISTS entries are interleaved. d0 is the alias the final and-select reads
        // FORM_DATA from.
        int di = 0;
        for (int i = 0; i < detailConditionSqlList.size(); i++) {
            String detailSql = detailConditionSqlList.get(i).get("sql");
            String subFormId = detailConditionSqlList.get(i).get("subFormId");
            String fieldId = detailConditionSqlList.get(i).get("fieldId");
            String fieldValue = detailConditionSqlList.get(i).get("fieldValue");
            String fieldConditionType = detailConditionSqlList.get(i).get("fieldConditionType");
            if (FilterConditionTypeEnum.isNull.getId().equals(fieldConditionType) || FilterConditionTypeEnum.notIn.getId().equals(fieldConditionType) || FilterConditionTypeEnum.notInclude.getId().equals(fieldConditionType)) {
                filterSqlWhere.append(isValid).append(" not exists( select 1 from ")
                        .append("( select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, FORMDATA_DETAIL.sub_form_id FROM formdata_detail LEFT JOIN formdata_option ON formdata_detail.id = formdata_option.data_details WHERE FORMDATA_DETAIL.FIELD_ID = ")
                        .append(fieldId);
                if (FilterConditionTypeEnum.notIn.getId().equals(fieldConditionType) || FilterConditionTypeEnum.notInclude.getId().equals(fieldConditionType)) {
                    // Option ids pass through toIdList, so "3,x,5" gives "in (3,5)".
                    filterSqlWhere.append(" and formdata_option.OPTION_ID in (").append(toIdList(Util.null2String(fieldValue))).append(")");
                }
                // The inner alias d0 belongs to this NOT EXISTS only and is independent of the
                // aliases in the merged part.
                filterSqlWhere.append(") d0 where d0.FORM_DATA=ebdf_data.form_data_id)");
                continue;

            }
            String preAlias = "d" + (di - 1);
            String alias = "d" + di;
            // Each entry after the first joins the previous alias on FORM_DATA. When it belongs to
            // the same sub-form as the previous list entry, it also joins on DATA_INDEX and
            // sub_form_id, so conditions of one sub-form must hold on the same detail row. For two
            // entries of one sub-form: "(s0) d0 inner join (s1) d1 on d0.FORM_DATA=d1.FORM_DATA
            // and d0.DATA_INDEX=d1.DATA_INDEX and d0.sub_form_id=d1.sub_form_id".
            if ("and".equals(advanceType)) {
                detailSql = "(" + detailSql + ") " + alias;
                if (Util.isNotEmpty(detailSqlStrList)) {
                    detailSql += String.format(" on %s.FORM_DATA=%s.FORM_DATA ", preAlias, alias);
                    if (subFormId.equals(detailConditionSqlList.get(i - 1).get("subFormId"))) {
                        detailSql += String.format(" and %s.DATA_INDEX=%s.DATA_INDEX and %s.sub_form_id=%s.sub_form_id ", preAlias, alias, preAlias, alias);
                    }
                }

            }
            // For a join mode other than "and", the sql is added unaliased and is combined only
            // below.
            detailSqlStrList.add(detailSql);
            di++;
        }
        String detailSql = "";
        if (Util.isNotEmpty(detailSqlStrList)) {
            // Any advanceType other than exactly "and", empty included, uses union all, so a data
            // row matches when any single detail condition holds.
            if ("and".equals(advanceType)) {
                detailSql = String.join(" inner join ", detailSqlStrList);
            } else {
                detailSql = String.join(" union all ", detailSqlStrList);
            }
        }
        if (Util.isNotEmpty(detailSql)) {
            if ("and".equals(advanceType)) {
                // Both forms expose FORM_DATA through the alias dte so the EXISTS can correlate on
                // the data row's form_data_id.
                filterSqlWhere.append(isValid).append(" exists( select 1 from (select d0.FORM_DATA from ").append(detailSql).append(") dte where ebdf_data.form_data_id=dte.FORM_DATA)");
            } else {
                filterSqlWhere.append(isValid).append(" exists( select 1 from (select dt.FORM_DATA from (").append(detailSql).append(") dt ) dte where ebdf_data.form_data_id=dte.FORM_DATA)");

            }
        }
    }

    /**
     * Header-filter condition for one field. The request value is a list of entries, each a map
     * holding the value under the field key and the condition type under "<key>_condition_type".
     * Each entry is normalised to a comma-separated string, given a default condition type per
     * field kind, and rendered as one of: listed field ids, option fields, Number, Date,
     * TimeComponent, String/Location, or plain equality. Main-table entries are appended to
     * filterSqlWhere, and sub-form entries are handed back in detailConditionSqlList.
     */
    private void generateFieldConditionSqlForTopSearch(Map<String, Object> params, List<Map<String, Object>> paramsMap, Virtualform virtualform, String tenantKey, String isValid, StringBuilder filterSqlWhere, List<Map<String, String>> detailConditionSqlList, ListFilterEntity filter, Map<Long, Field> fieldMap) {
        Long fieldId = filter.getFieldId();
        Field field = fieldMap.get(fieldId);
        if (fieldId == -1 || Util.isEmpty(field)) {
            return;
        }
        // Base subquery for a sub-form field. Most branches append their comparison and then close
        // the open "and (" with ")"; the option and TextArea branches replace it with their own
        // query.
        StringBuilder detailSql = new StringBuilder("select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, FORMDATA_DETAIL.sub_form_id from FORMDATA_DETAIL where FORMDATA_DETAIL.FIELD_ID = " + fieldId + " and (");
        Integer number = field.getNumber();
        Integer sysFieldFlag = ListComponentKeyUtil.isSysField(fieldId) ? 1 : 0;
        String fieldName = field.getName();
        String config = field.getConfig();
        String type = field.getType();
        String componentKey = filter.getComponentKey();
        Long objId = field.getObjId();
        // getListFilterDefaultSets() is dereferenced without a null check here and below, so every
        // header filter needs default sets.
        boolean multiSelect = Optional.ofNullable(filter.getListFilterDefaultSets().getMultiSelect()).orElse(true);
        Long subFormId = field.getSubFormId();
        boolean isDetailField = Util.isNotEmpty(subFormId);
        // optionEnable 1 switches values to option handling: date triples, employee values, and
        // Number ranges taken from the filter's option sets.
        int optionEnable = Util.getIntValue(Util.null2String(filter.getListFilterDefaultSets().getOptionEnable()), 0);
        // A nonzero number gives field_<number>. A number of 0 takes the column name from
        // SystemFieldEnum, or from VirtualSysFieldEnum when the first has no entry. The number is
        // unboxed here, so a null number throws NullPointerException.
        if (number != 0) {
            fieldName = "field_" + number;
        } else {
            String fieldIdStr = Util.null2String(fieldId);
            String fieldNameById = SystemFieldEnum.getFieldNameById(fieldIdStr);
            fieldName = Util.isEmpty(fieldNameById) ? VirtualSysFieldEnum.getFieldNameById(fieldIdStr) : fieldNameById;
        }
        // isContrinsStr is the request key for the field; fieldName carries on as the column name.
        String isContrinsStr = fieldName;
        String columnName = fieldName;
        String preFix = "ebdf_data";
        // Virtual-form alias rule as in the quick search: object 0 maps to t1, 100 to t2,
        // otherwise t1 only for the form's first object. The key gets the alias without a dot.
        if (virtualform != null) {
            if (objId == 0) {
                preFix = "t1";
            } else if (objId == 100) {
                preFix = "t2";
            } else {
                preFix = objId.equals(virtualform.getObjid1()) ? "t1" : "t2";
            }
            isContrinsStr = preFix + isContrinsStr;
        }
        // A field without a request key produces nothing.
        if (params.containsKey(isContrinsStr)) {
            StringBuilder filterSqlWhereForField = new StringBuilder();
            StringBuilder fieldValue = new StringBuilder();
            // Example shape: params {"field_12": [{"field_12": "abc", "field_12_condition_type":
            // <type id>}]}. Each element of the list yields its own condition, prefixed with the
            // connector.
            if (params.get(isContrinsStr) instanceof List) {
                List dataValues = (List) params.get(isContrinsStr);
                for (int index = 0; index < dataValues.size(); index++) {
                    filterSqlWhereForField = new StringBuilder();
                    Map<String, Object> datavalue = (Map<String, Object>) dataValues.get(index);
                    fieldValue = new StringBuilder();
                    if (datavalue.get(isContrinsStr) instanceof List) {
                        List idDataValues = (List) datavalue.get(isContrinsStr);
                        // For option-enabled date fields, a three-element value is first converted
                        // by rightUtil.handleDateCondValue.
                        if (optionEnable == 1 && (Util.equalsIgnoreCase("Date", componentKey) || Util.equalsIgnoreCase("DateComponent", componentKey)) && idDataValues.size() == 3) {
                            idDataValues = rightUtil.handleDateCondValue(idDataValues);
                        }
                        // Employee components and field ids 2, 6, 102 and 106 with options enabled
                        // expand their values through handleEmployeeCondValue. The employee passed
                        // in is built from the current request's employee id and tenant.
                        if (optionEnable == 1 && ("Employee".equalsIgnoreCase(componentKey) || fieldId.equals(2L) || fieldId.equals(6L) || fieldId.equals(102L) || fieldId.equals(106L))) {
                            if (CollectionUtils.isNotEmpty(idDataValues)) {
                                SimpleEmployee user = new SimpleEmployee();
                                user.setId(Util.getLongValue(UserUtils.getCurrentEmployeeId()));
                                user.setTenantKey(Util.null2String(UserUtils.getCurrentTenantKey()));
                                fieldValue = new StringBuilder(rightUtil.handleEmployeeCondValue(idDataValues, user));
                            }
                        } else if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
                            // Cascade components reduce the chosen path to an id value through
                            // buildLastIdFieldValue.
                            CascaderFieldServiceImpl cascaderFieldService = (CascaderFieldServiceImpl) FieldManager.buildFieldService(componentKey);
                            fieldValue = new StringBuilder(cascaderFieldService.buildLastIdFieldValue(fieldValue.toString(), idDataValues));
                        } else {
                            // Otherwise ids, given plain or as {"id": ...} maps, are mapped by
                            // hanleSearchRawId2RealId and comma-joined without a trailing comma.
                            // For example, [{"id":"3"},"4"] gives "3,4" when both ids map to
                            // themselves.
                            for (int idx = 0; idx < idDataValues.size(); idx++) {
                                String id = "";
                                if (idDataValues.get(idx) instanceof Map) {
                                    Map<String, Object> idDatavalue = (Map<String, Object>) idDataValues.get(idx);
                                    id = fieldsUtil.hanleSearchRawId2RealId(StringUtils.toString(idDatavalue.get("id")), componentKey);
                                } else {
                                    id = fieldsUtil.hanleSearchRawId2RealId(StringUtils.toString(idDataValues.get(idx)), componentKey);
                                }
                                if (idx == idDataValues.size() - 1) {
                                    fieldValue.append(id);
                                } else {
                                    fieldValue.append(id).append(",");
                                }
                            }
                        }
                    } else if (datavalue.get(isContrinsStr) instanceof Map) {
                        // A map holding only an empty "id" means nothing was chosen, and the entry
                        // is skipped. A "value" list is joined like the id list above; any other
                        // map is used in its string form, which the Number branch later parses as
                        // JSON.
                        Map<String, Object> map = (Map<String, Object>) datavalue.get(isContrinsStr);
                        if (map.containsKey("id") && Util.isEmpty(map.get("id")) && map.size() <= 1) {
                            continue;
                        }
                        if (Util.isNotEmpty(map.get("value")) && map.get("value") instanceof List) {
                            List idDataValues = (List) map.get("value");
                            for (int idx = 0; idx < idDataValues.size(); idx++) {
                                String id = "";
                                if (idDataValues.get(idx) instanceof Map) {
                                    Map<String, Object> idDatavalue = (Map<String, Object>) idDataValues.get(idx);
                                    id = StringUtils.toString(idDatavalue.get("id"));
                                } else {
                                    id = StringUtils.toString(idDataValues.get(idx));
                                }
                                if (idx == idDataValues.size() - 1) {
                                    fieldValue.append(id);
                                } else {
                                    fieldValue.append(id).append(",");
                                }
                            }
                        } else {
                            fieldValue = new StringBuilder(StringUtils.toString(datavalue.get(isContrinsStr)));
                        }
                    } else {
                        fieldValue = new StringBuilder(StringUtils.toString(datavalue.get(isContrinsStr)));
                    }
                    // The condition type is read from the entry; each branch below supplies its
                    // own default through Util.emptyOr when it is empty.
                    FilterConditionTypeEnum fieldConditionType = FilterConditionTypeEnum.getFilterConditionTypeEnum(StringUtils.toString(datavalue.get(isContrinsStr + "_condition_type")));
                    // An empty value skips the entry unless the condition is isNull or isNotNull,
                    // which need no value.
                    if ("".equals(fieldValue.toString()) && fieldConditionType != FilterConditionTypeEnum.isNull && fieldConditionType != FilterConditionTypeEnum.isNotNull) {
                        continue;
                    }
                    // For field ids 8 and 9, a value of "-1" skips the entry.
                    if (fieldId == 8 || fieldId == 9) {
                        if ("-1".equals(fieldValue.toString())) {
                            continue;
                        }
                    }
                    // For a sub-form field, comparisons target FORMDATA_DETAIL.CONTENT. The
                    // reassignment persists for the later entries of the same field.
                    if (isDetailField) {
                        preFix = "FORMDATA_DETAIL";
                        fieldName = "CONTENT";
                    }
                    // Brackets left by a list's string form are removed, so "[3, 4]" becomes "3,
                    // 4"; toIdList later trims the spaces.
                    if (fieldValue.toString().contains("[")) {
                        fieldValue = new StringBuilder(fieldValue.toString().replace("[", "").replace("]", ""));
                    }
                    // A name that already carries the alias, such as "ebdf_data.x", is reduced to
                    // "x" so the alias is not doubled.
                    if (fieldName.contains(preFix + ".")) {
                        fieldName = fieldName.replace(preFix + ".", "");
                    }
                    // The listed field ids default to "in". For in-type conditions the ids pass
                    // through toIdList, and notIn or notInclude also accept null, so a row with no
                    // value passes a negative condition. The same condition text goes to detailSql
                    // and to the main fragment.
                    if (fieldId == 9 || fieldId == 109 || fieldId == 8 || fieldId == 108 || fieldId == 2 || fieldId == 102 || fieldId == 6 || fieldId == 106 || fieldId == 15) {
                        fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.in);
                        String fieldCondition = " (" + preFix + "." + fieldName + fieldConditionType.getSqlKey();
                        if (RightUtil.isInFieldConditionType(fieldConditionType)) {
                            fieldCondition = fieldCondition + " (" + toIdList(fieldValue.toString()) + ") ";
                            if (fieldConditionType == FilterConditionTypeEnum.notIn || fieldConditionType == FilterConditionTypeEnum.notInclude) {
                                fieldCondition = fieldCondition + " or " + preFix + "." + fieldName + " is null ";
                            }
                        }
                        fieldCondition = fieldCondition + ")";
                        detailSql.append(fieldCondition);
                        filterSqlWhereForField.append(isValid).append(fieldCondition);
                    } else if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                        // Option fields default to "in", and a Select value of "-1" ends
                        // processing of the whole field. Sub-form fields query formdata_option
                        // through formdata_detail. Main fields use an EXISTS over the same pair,
                        // filtered by tenant and field id, and negated as a whole for notIn,
                        // notInclude and isNull, so notIn (3) keeps rows that have no option 3.
                        if ("Select".equals(componentKey) && "-1".equals(fieldValue.toString())) {
                            return;
                        }
                        fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.in);
                        fieldValue = new StringBuilder(Util.converString(fieldValue.toString()));
                        if (isDetailField) {
                            detailSql = new StringBuilder("select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, FORMDATA_DETAIL.sub_form_id from formdata_detail left join formdata_option on formdata_detail.id = formdata_option.data_details where FORMDATA_DETAIL.FIELD_ID = " + fieldId + " and FORMDATA_OPTION.OPTION_ID" + fieldConditionType.getSqlKey());
                            if (RightUtil.isInFieldConditionType(fieldConditionType)) {
                                // For cascade fields, the generic " and
                                // FORMDATA_OPTION.OPTION_ID<key>" tail is cut off again by its
                                // length, and the cascade helper appends its own condition to the
                                // remaining query.
                                if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
//                                    级联特殊处理
                                    detailSql = new StringBuilder(detailSql.substring(0, detailSql.length() - (" and FORMDATA_OPTION.OPTION_ID" + fieldConditionType.getSqlKey()).length()));
                                    detailSql = CascaderFieldServiceImpl.buildCascaderDetailSqlWhere(fieldValue.toString(), detailSql);
                                } else {
                                    detailSql.append("(").append(toIdList(fieldValue.toString())).append(")");
                                }
                            }
                        } else {
                            filterSqlWhereForField.append(isValid);
                            if (fieldConditionType == FilterConditionTypeEnum.notIn || fieldConditionType == FilterConditionTypeEnum.notInclude || fieldConditionType == FilterConditionTypeEnum.isNull) {
                                filterSqlWhereForField.append(" not ");
                            }
                            filterSqlWhereForField.append(" ( exists(select 1 from formdata_option o right join formdata_detail d on d.id=o.data_details where d.form_data=").append(preFix).append(".form_data_id ").append("and d.tenant_key='").append(tenantKey).append("' and o.tenant_key='").append(tenantKey).append("' ");
                            if (RightUtil.isInFieldConditionType(fieldConditionType)) {
                                if (ComponentKeyAndDesc.isCascadeField(type)) {
//                                    级联字段特殊处理
                                    filterSqlWhereForField = CascaderFieldServiceImpl.buildCascaderSqlWhere(fieldValue.toString(), filterSqlWhereForField);
                                } else {
                                    filterSqlWhereForField.append(" and o.option_id in (").append(toIdList(fieldValue.toString())).append(")");
                                }
                            }
                            filterSqlWhereForField.append(" and d.field_id=").append(fieldId).append(")) ");
                        }
                    } else if ("Number".equalsIgnoreCase(type)) {
                        // Number fields default to between. A single value (no JSON and options
                        // not enabled) becomes "(col=N)" through toNumberLiteral, with field id 5
                        // first coerced to a long. Ranges come from a {min,max} map without "id",
                        // or, with options enabled, from the option set whose id matches the value
                        // or the map's "id". For example, min 10 with an empty max gives " and
                        // (col>=10) ", and the detail sql gets "col>=10".
                        fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
                        if (fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                            String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
                            detailSql.append(fieldCondition);
                            filterSqlWhereForField.append(isValid).append(fieldCondition);
                        } else {
                            // converDbFieldColumn rewrites the qualified column for numeric
                            // comparison, and fieldName holds the rewritten expression from here
                            // on.
                            fieldName = ConditionBaseParser.converDbFieldColumn(preFix + "." + fieldName, type);
                            if (!fieldValue.toString().contains("{") && optionEnable != 1) {
                                if (fieldId == 5) {
                                    fieldValue = new StringBuilder(Util.null2String(Util.getLongValue(fieldValue.toString(), 0L)));
                                }
                                // 单值
                                String fieldCondition = " (" + fieldName + "=" + toNumberLiteral(fieldValue.toString()) + ") ";
                                detailSql.append(fieldCondition);
                                filterSqlWhereForField.append(isValid).append(fieldCondition);
                            } else {
                                String minValue = "";
                                String maxValue = "";
                                // The raw entry is re-serialised with fastjson so that min, max or
                                // id can be read from it.
                                if (fieldValue.toString().contains("{")  && !JSONObject.parseObject(JSONObject.toJSONString(datavalue.get(isContrinsStr))).containsKey("id")) {
                                    Map<String, Object> valueMap = JSONObject.parseObject(JSONObject.toJSONString(datavalue.get(isContrinsStr)), Map.class);
                                    minValue = Util.null2String(valueMap.get("min"));
                                    maxValue = Util.null2String(valueMap.get("max"));
                                } else if (optionEnable == 1) {
                                    ListFilterSet listFilterSet = null;
                                    List<ListFilterSet> listFilterSets = filter.getListFilterDefaultSets().getListFilterSets();
                                    if (Util.isNotEmpty(listFilterSets)) {
                                        String setId = fieldValue.toString();
                                        if (fieldValue.toString().contains("{")) {
                                            setId = JSONObject.parseObject(JSONObject.toJSONString(datavalue.get(isContrinsStr))).getString("id");
                                        }
                                        for (ListFilterSet set : listFilterSets) {
                                            if(set.getId().equals(Util.getLongValue(setId, 0L))){
                                                listFilterSet = set;
                                                break;
                                            }
                                        }
                                    }
                                    if(listFilterSet!=null){
                                        minValue =  Util.null2String(listFilterSet.getScope().get("min"));
                                        maxValue = Util.null2String(listFilterSet.getScope().get("max"));
                                    }
                                }
                                // Both bounds pass through toNumberLiteral, so a non-numeric bound
                                // becomes empty and is left out. For example, min "abc" with max
                                // "20" gives " and (col<=20) ".
                                minValue = toNumberLiteral(minValue);
                                maxValue = toNumberLiteral(maxValue);
                                // 区间值
                                if (!Util.isEmpty(minValue) || !Util.isEmpty(maxValue)) {
                                    filterSqlWhereForField.append(isValid).append("(");
                                }
                                if (!Util.isEmpty(minValue)) {
                                    String fieldCondition = fieldName + ">=" + minValue;
                                    detailSql.append(fieldCondition);
                                    filterSqlWhereForField.append(fieldCondition);
                                }
                                if (!Util.isEmpty(maxValue)) {
                                    String tempString = " and ";
                                    if (Util.isEmpty(minValue)) {
                                        tempString = "";
                                    }
                                    String fieldCondition = (tempString + fieldName + "<=" + maxValue);
                                    detailSql.append(fieldCondition);
                                    filterSqlWhereForField.append(fieldCondition);
                                }
                                if (!Util.isEmpty(minValue) || !Util.isEmpty(maxValue)) {
                                    filterSqlWhereForField.append(") ");
                                }
                            }
                        }
                        detailSql.append(")");
                    } else if ("Date".equalsIgnoreCase(type)) {
                        // Date fields default to between; condition types other than between and
                        // the null checks write nothing. "a,b" gives col>=? and col<=?, with a and
                        // RightUtil.getEndDate(b) registered in that order, and a single value
                        // gives "=?". With three parts and a "yyyy-MM" or "yyyy" format in the
                        // field config, both bounds are cut to 7 or 4 characters.
                        fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
                        if (fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                            String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
                            detailSql.append(fieldCondition);
                            filterSqlWhereForField.append(isValid).append(fieldCondition);
                        } else if (fieldConditionType == FilterConditionTypeEnum.between) {
                            // 获得值
                            if (fieldValue.toString().contains(",")) {
                                String[] fieldValues = fieldValue.toString().split(",");
                                String leftValue = "";
                                String rightValue = "";
                                if (fieldValues.length > 0) leftValue = fieldValues[0];
                                if (fieldValues.length > 1) {
                                    rightValue = fieldValues[1];
                                    rightValue = RightUtil.getEndDate(rightValue);
                                }
                                if (fieldValues.length == 3) {
                                    if (Util.isNotEmpty(config) && !Util.isEmpty(leftValue) && !Util.isEmpty(rightValue)) {
                                        // The field config is JSON whose "format" key decides the
                                        // truncation.
                                        Map<String, Object> configMap = JSON.parseObject(config, Map.class);
                                        if ("yyyy-MM".equals(Util.null2String(configMap.get("format")))) {
                                            leftValue = leftValue.substring(0, 7);
                                            rightValue = rightValue.substring(0, 7);
                                        } else if ("yyyy".equals(Util.null2String(configMap.get("format")))) {
                                            leftValue = leftValue.substring(0, 4);
                                            rightValue = rightValue.substring(0, 4);
                                        }
                                    }
                                }
                                // 区间值
                                if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                    filterSqlWhereForField.append(isValid).append("(");
                                }
                                if (!Util.isEmpty(leftValue)) {
                                    String fieldCondition = (preFix + "." + fieldName + ">=?");
                                    rightUtil.dealParamsMap(paramsMap, leftValue);
                                    detailSql.append(fieldCondition);
                                    filterSqlWhereForField.append(fieldCondition);
                                }
                                if (!Util.isEmpty(rightValue)) {
                                    String tempString = " and ";
                                    if (Util.isEmpty(leftValue)) {
                                        tempString = "";
                                    }
                                    String fieldCondition = (tempString + preFix + "." + fieldName + "<=?");
                                    rightUtil.dealParamsMap(paramsMap, rightValue);
                                    detailSql.append(fieldCondition);
                                    filterSqlWhereForField.append(fieldCondition);
                                }
                                if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                    filterSqlWhereForField.append(") ");
                                }
                            } else {
                                // 单值
                                String fieldCondition = " (" + preFix + "." + fieldName + "=?) ";
                                rightUtil.dealParamsMap(paramsMap, fieldValue.toString());
                                detailSql.append(fieldCondition);
                                filterSqlWhereForField.append(isValid).append(fieldCondition);
                            }
                        }
                        detailSql.append(")");
                    } else if ("TimeComponent".equalsIgnoreCase(componentKey)) {
                        // TimeComponent fields use the database id to pick the time format: MySQL
                        // "%H:%i:%s", SQL Server style 108, otherwise "hh24:mi:ss". The column's
                        // StringToDate is then compared with the StringToDate of the quoted
                        // literal. Both bounds must pass RightUtil.isTimeFormat before they are
                        // written into the SQL, and a single value uses "=?".
                        fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
                        if (fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                            String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
                            detailSql.append(fieldCondition);
                            filterSqlWhereForField.append(isValid).append(fieldCondition);
                        } else if (fieldConditionType == FilterConditionTypeEnum.between) {
                            // 获得值
                            if (fieldValue.toString().contains(",")) {
                                String[] fieldValues = fieldValue.toString().split(",");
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
                                if (fieldValues.length > 0) leftValue = fieldValues[0];
                                if (fieldValues.length > 1) rightValue = fieldValues[1];
                                if (!RightUtil.isTimeFormat(leftValue) || !RightUtil.isTimeFormat(rightValue)) {
                                    break;
                                }
                                // 区间值
                                if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                    filterSqlWhereForField.append(isValid).append("(");
                                }
                                if (!Util.isEmpty(leftValue)) {
                                    String fieldCondition = ebuilderDBUtil.StringToDate(preFix + "." + fieldName, dateFormat) + ">=" + ebuilderDBUtil.StringToDate("'" + leftValue + "'", dateFormat);
                                    detailSql.append(fieldCondition);
                                    filterSqlWhereForField.append(fieldCondition);
                                }
                                if (!Util.isEmpty(rightValue)) {
                                    String tempString = " and ";
                                    if (Util.isEmpty(leftValue)) {
                                        tempString = "";
                                    }
                                    String fieldCondition = (tempString + ebuilderDBUtil.StringToDate(preFix + "." + fieldName, dateFormat) + "<=" + ebuilderDBUtil.StringToDate("'" + rightValue + "'", dateFormat));
                                    detailSql.append(fieldCondition);
                                    filterSqlWhereForField.append(fieldCondition);
                                }
                                if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                    filterSqlWhereForField.append(")");
                                }
                            } else {
                                // 单值
                                String fieldCondition = " (" + preFix + "." + fieldName + "=?) ";
                                rightUtil.dealParamsMap(paramsMap, fieldValue.toString());
                                detailSql.append(fieldCondition);
                                filterSqlWhereForField.append(isValid).append(fieldCondition);
                            }
                        }
                        detailSql.append(")");
                    } else if ("String".equalsIgnoreCase(type) || "Location".equalsIgnoreCase(type)) {
                        // String and Location fields default to like. Main TextArea values use an
                        // EXISTS over FORMDATA_TEXT. notLike, notEq and isNull negate that EXISTS
                        // and become like or eq for the inner test, so notLike "ab" means that no
                        // text row matches like "ab". Other main fields go to getStringSqlWhere
                        // with the connector.
                        fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.like);
                        if (isDetailField) {
                            if ("TextArea".equals(componentKey)) {
                                // Sub-form TextArea content lives in FORMDATA_TEXT, so the base
                                // subquery is replaced by one joined to it; other sub-form text
                                // compares FORMDATA_DETAIL.CONTENT.
                                detailSql = new StringBuilder("select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, FORMDATA_DETAIL.sub_form_id from FORMDATA_DETAIL left join FORMDATA_TEXT on formdata_detail.id = FORMDATA_TEXT.data_details where FORMDATA_DETAIL.FIELD_ID = " + fieldId + " and ");
                                detailSql.append(rightUtil.getStringSqlWhere("", "FORMDATA_TEXT.CONTENT", fieldValue.toString(), paramsMap, fieldConditionType));
                            } else {
                                detailSql.append(rightUtil.getStringSqlWhere("", "FORMDATA_DETAIL.CONTENT", fieldValue.toString(), paramsMap, fieldConditionType)).append(")");
                            }
                        } else {
                            if ("TextArea".equals(componentKey)) {
                                filterSqlWhereForField.append(isValid);
                                if (fieldConditionType == FilterConditionTypeEnum.notLike || fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.notEq) {
                                    filterSqlWhereForField.append(" not ");
                                }
                                // The tenant key is written into both joined tables' filters, and
                                // the field id closes the subquery below.
                                filterSqlWhereForField.append("(exists(select 1 from FORMDATA_TEXT right join formdata_detail d on d.id=FORMDATA_TEXT.data_details where d.form_data=").append(preFix).append(".form_data_id ").append("and d.tenant_key='").append(tenantKey).append("' and FORMDATA_TEXT.tenant_key='").append(tenantKey).append("' ");
                                if (fieldConditionType != FilterConditionTypeEnum.isNull && fieldConditionType != FilterConditionTypeEnum.isNotNull) {
                                    fieldConditionType = (fieldConditionType == FilterConditionTypeEnum.notLike ? FilterConditionTypeEnum.like : fieldConditionType);
                                    fieldConditionType = (fieldConditionType == FilterConditionTypeEnum.notEq ? FilterConditionTypeEnum.eq : fieldConditionType);
                                    filterSqlWhereForField.append(" and ").append(rightUtil.getStringSqlWhere("", "FORMDATA_TEXT.CONTENT", fieldValue.toString(), paramsMap, fieldConditionType));
                                }
                                filterSqlWhereForField.append(" and d.field_id=").append(fieldId).append(")) ");
                            } else {
                                filterSqlWhereForField.append(rightUtil.getStringSqlWhere(isValid, preFix + "." + fieldName, fieldValue.toString(), paramsMap, fieldConditionType));
                            }

                        }
                    } else {
                        // Remaining types default to eq. Only isNull, isNotNull, eq and notEq
                        // write a condition, and eq and notEq bind the value as ?. Any other type
                        // adds nothing to the main table and leaves the detail body empty.
                        fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.eq);
                        String fieldCondition = "";
                        if (fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                            fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
                        } else if (fieldConditionType == FilterConditionTypeEnum.eq || fieldConditionType == FilterConditionTypeEnum.notEq) {
                            fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey() + "?";
                            rightUtil.dealParamsMap(paramsMap, fieldValue.toString());
                        }
                        if (Util.isNotEmpty(fieldCondition)) {
                            fieldCondition = " (" + fieldCondition + ") ";
                            detailSql.append(fieldCondition);
                            filterSqlWhereForField.append(isValid).append(fieldCondition);
                        }
                    }
                    // Detail entries carry their sql and metadata to the assembler, while main
                    // entries go straight into the shared builder.
                    if (isDetailField) {
                        Map<String, String> detailConditionSqlMap = new HashMap<>();
                        detailConditionSqlMap.put("sql", detailSql.toString());
                        detailConditionSqlMap.put("fieldId", StringUtils.toString(fieldId));
                        detailConditionSqlMap.put("subFormId", StringUtils.toString(subFormId));
                        detailConditionSqlMap.put("fieldConditionType", fieldConditionType.getId());
                        detailConditionSqlMap.put("fieldValue", fieldValue.toString());
                        detailConditionSqlList.add(detailConditionSqlMap);
                    } else {
                        filterSqlWhere.append(filterSqlWhereForField);
                    }
                }
            } else {
                // A value that is not a list is read into fieldValue but adds no condition.
                if (params.get(isContrinsStr) instanceof Map) {
                    Map<String, Object> map = (Map<String, Object>) params.get(isContrinsStr);
                    if (map.containsKey("id") && Util.isEmpty(map.get("id")) && map.size() <= 1) {
                        return;
                    }
                }
                fieldValue = new StringBuilder(StringUtils.toString(params.get(isContrinsStr)));
            }
        }
    }

    /**
     * The advanced path merges its detail conditions with the same assembler, passing its advanced
     * type as the join mode.
     */
    private void generateDetailFieldConditionSqlForAdvance(String type, StringBuilder sqlWhere, String isValid, List<Map<String, String>> detailConditionSqlList) {
        generateDetailFieldConditionSqlForTopSearch(detailConditionSqlList, type, sqlWhere, isValid);
    }

    /**
     * Advanced-search condition for one field, parallel to the header-filter generator, with these
     * differences. A field counts as sub-form only when filter and field share a sub-form id, and
     * such fields are skipped unless includeDetailField is true. The parameter's string form must
     * contain "{". The filter's multiSelect flag also routes to option handling, and type checks
     * are case-sensitive. Main entries go into sqlWhere and detail entries into
     * detailConditionSqlList.
     */
    private void generateFieldConditionSqlForAdvance(Map<String, Object> params, List<Map<String, Object>> paramsMap, Virtualform virtualform, String tenantKey, String isValid, StringBuilder sqlWhere, List<Map<String, String>> detailConditionSqlList, ListFilterEntity filter, Map<Long, Field> fieldMap, Boolean includeDetailField) {
        String fieldId = StringUtils.toString(filter.getFieldId());
        Field field = fieldMap.get(Util.getLongValue(fieldId));
        if ("-1".equals(fieldId) || Util.isEmpty(field)) {
            return;
        }
        String number = StringUtils.toString(field.getNumber());
        List<ListFilterSet> listFilterSets = filter.getListFilterDefaultSets().getListFilterSets();
        StringBuilder filterSqlWhereForField;
        StringBuilder fieldValue;
        // Same base subquery as on the header path; most branches close its "and (" with ")".
        StringBuilder detailSql = new StringBuilder("select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, FORMDATA_DETAIL.sub_form_id from FORMDATA_DETAIL where FORMDATA_DETAIL.FIELD_ID = " + fieldId + " and (");
        String fieldType = field.getType();
        String componentKey = Util.null2String(filter.getComponentKey());
        String fieldName = field.getName();
        String config = field.getConfig();
        // Boolean.parseBoolean is true only for the text "true", in any letter case; null or any
        // other text gives false.
        boolean multiSelect = Boolean.parseBoolean(StringUtils.toString(filter.getMultiSelect()));
        String subFormId = "";
        // subFormId is kept only when the field's and the filter's sub-form ids agree as strings.
        // A main-table field (both empty) or a mismatch leaves it empty.
        if (StringUtils.toString(field.getSubFormId()).equals(StringUtils.toString(filter.getSubFormId()))) {
            subFormId = StringUtils.toString(filter.getSubFormId());
        }
        boolean isDetailField = StringUtils.isNotBlank(subFormId);
        if (!includeDetailField && StringUtils.isNotBlank(subFormId)) {
            return;
        }
        // optionEnable comes from the filter's default sets, which must therefore be present, as
        // must the list read just above.
        int optionEnable = Util.getIntValue(filter.getListFilterDefaultSets().getOptionEnable(), 0);
        // Sub-form fields use field_<name> and main fields use field_<number>; a number of "0"
        // keeps the stored name.
        if (!"0".equals(number)) {
            if (Util.isNotEmpty(subFormId)) {
                fieldName = "field_" + fieldName;
            } else {
                fieldName = "field_" + number;
            }
        }
        String isContainsStr = fieldName;
        String preFix = "ebdf_data";
        if (virtualform != null) {
            if (field.getObjId().equals(Long.valueOf("0"))) {
                preFix = "t1";
            } else if (field.getObjId().equals(Long.valueOf("100"))) {
                preFix = "t2";
            } else {
                preFix = field.getObjId().equals(virtualform.getObjid1()) ? "t1" : "t2";
            }
            isContainsStr = preFix + isContainsStr;
        }
        if (params.containsKey(isContainsStr)) {
            String valueString = StringUtils.toString(params.get(isContainsStr));
            // Values whose string form has no "{" are ignored, e.g. a plain "abc". A list of entry
            // maps prints with braces and goes on.
            if (!valueString.contains("{")) {
                return;
            }
            fieldValue = new StringBuilder();
            if (params.get(isContainsStr) instanceof List) {
                List dataValues = (List) params.get(isContainsStr);
                for (int index = 0; index < dataValues.size(); index++) {
                    filterSqlWhereForField = new StringBuilder();
                    Map<String, Object> dataValue = (Map<String, Object>) dataValues.get(index);
                    fieldValue = new StringBuilder();
                    if (dataValue.get(isContainsStr) instanceof List) {
                        List idDataValues = (List) dataValue.get(isContainsStr);
                        if (optionEnable == 1 && (Util.equalsIgnoreCase("Date", componentKey) || Util.equalsIgnoreCase("DateComponent", componentKey)) && idDataValues.size() == 3) {
                            idDataValues = rightUtil.handleDateCondValue(idDataValues);
                        }
                        if (optionEnable == 1 && ("Employee".equalsIgnoreCase(componentKey) || fieldId.equals("2") || fieldId.equals("6") || fieldId.equals("102") || fieldId.equals("106"))) {
                            if (CollectionUtils.isNotEmpty(idDataValues)) {
                                SimpleEmployee user = new SimpleEmployee();
                                user.setId(Util.getLongValue(UserUtils.getCurrentEmployeeId()));
                                user.setTenantKey(Util.null2String(UserUtils.getCurrentTenantKey()));
                                fieldValue = new StringBuilder(rightUtil.handleEmployeeCondValue(idDataValues, user));
                            }
                        } else if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
                            CascaderFieldServiceImpl cascaderFieldService = (CascaderFieldServiceImpl) FieldManager.buildFieldService(componentKey);
                            fieldValue = new StringBuilder(cascaderFieldService.buildLastIdFieldValue(fieldValue.toString(), idDataValues));
                        } else {
                            for (int idx = 0; idx < idDataValues.size(); idx++) {
                                String id = "";
                                if (idDataValues.get(idx) instanceof Map) {
                                    Map<String, Object> idDatavalue = (Map<String, Object>) idDataValues.get(idx);
                                    id = fieldsUtil.hanleSearchRawId2RealId(StringUtils.toString(idDatavalue.get("id")), componentKey);
                                } else {
                                    id = fieldsUtil.hanleSearchRawId2RealId(StringUtils.toString(idDataValues.get(idx)), componentKey);
                                }
                                if (idx == idDataValues.size() - 1) {
                                    fieldValue.append(id);
                                } else {
                                    fieldValue.append(id).append(",");
                                }
                            }
                        }
                    } else if (dataValue.get(isContainsStr) instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>) dataValue.get(isContainsStr);
                        if (map.containsKey("id") && Util.isEmpty(map.get("id")) && map.size() <= 1) {
                            continue;
                        }
                        if (Util.isNotEmpty(map.get("value")) && map.get("value") instanceof List) {
                            List idDataValues = (List) map.get("value");
                            for (int idx = 0; idx < idDataValues.size(); idx++) {
                                String id = "";
                                if (idDataValues.get(idx) instanceof Map) {
                                    Map<String, Object> idDatavalue = (Map<String, Object>) idDataValues.get(idx);
                                    id = StringUtils.toString(idDatavalue.get("id"));
                                } else {
                                    id = StringUtils.toString(idDataValues.get(idx));
                                }
                                if (idx == idDataValues.size() - 1) {
                                    fieldValue.append(id);
                                } else {
                                    fieldValue.append(id).append(",");
                                }
                            }
                        } else {
                            fieldValue = new StringBuilder(StringUtils.toString(dataValue.get(isContainsStr)));
                        }
                    } else {
                        fieldValue = new StringBuilder(StringUtils.toString(dataValue.get(isContainsStr)));
                    }
                    // As on the header path, an empty value is skipped unless the condition is
                    // isNull or isNotNull.
                    FilterConditionTypeEnum fieldConditionType = FilterConditionTypeEnum.getFilterConditionTypeEnum(StringUtils.toString(dataValue.get(isContainsStr + "_condition_type")));
                    if ("".equals(fieldValue.toString()) && fieldConditionType != FilterConditionTypeEnum.isNull && fieldConditionType != FilterConditionTypeEnum.isNotNull) {
                        continue;
                    }
                    if (isDetailField) {
                        preFix = "FORMDATA_DETAIL";
                        fieldName = "CONTENT";
                    }
                    if (fieldValue.toString().contains("[")) {
                        fieldValue = new StringBuilder(fieldValue.toString().replace("[", "").replace("]", ""));
                    }
                    if (fieldName.contains(preFix + ".")) {
                        fieldName = fieldName.replace(preFix + ".", "");
                    }
                    // The listed field ids default to "in" and write only to the main fragment;
                    // notIn and notInclude also accept null.
                    if ("9".equals(fieldId) || "109".equals(fieldId) || "8".equals(fieldId) || "108".equals(fieldId) || "2".equals(fieldId) || "102".equals(fieldId) || "6".equals(fieldId) || "106".equals(fieldId) || "15".equals(fieldId)) {
                        fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.in);
                        String fieldCondition = " (" + preFix + "." + fieldName + fieldConditionType.getSqlKey();
                        if (RightUtil.isInFieldConditionType(fieldConditionType)) {
                            fieldCondition = fieldCondition + " (" + toIdList(fieldValue.toString()) + ") ";
                            if (fieldConditionType == FilterConditionTypeEnum.notIn || fieldConditionType == FilterConditionTypeEnum.notInclude) {
                                fieldCondition = fieldCondition + " or " + preFix + "." + fieldName + " is null ";
                            }
                        }
                        fieldCondition = fieldCondition + ")";
                        filterSqlWhereForField.append(isValid).append(fieldCondition);
                    } else if (multiSelect || ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                        // The filter's multiSelect flag or a multi-select component routes here.
                        // Unlike the header path, there is no Select "-1" check, and cascade
                        // handling applies only to the main-table EXISTS.
                        fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.in);
                        fieldValue = new StringBuilder(Util.converString(fieldValue.toString()));
                        if (isDetailField) {
                            // The sub-form query joins formdata_option directly, so the condition
                            // is on option ids rather than on content.
                            detailSql = new StringBuilder("select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, FORMDATA_DETAIL.sub_form_id from formdata_detail left join formdata_option on formdata_detail.id = formdata_option.data_details where FORMDATA_DETAIL.FIELD_ID = " + fieldId + " and FORMDATA_OPTION.OPTION_ID " + fieldConditionType.getSqlKey());
                            if (RightUtil.isInFieldConditionType(fieldConditionType)) {
                                detailSql.append(" (").append(toIdList(fieldValue.toString())).append(") ");
                            }
                        } else {
                            filterSqlWhereForField.append(isValid);
                            if (fieldConditionType == FilterConditionTypeEnum.notIn || fieldConditionType == FilterConditionTypeEnum.notInclude || fieldConditionType == FilterConditionTypeEnum.isNull) {
                                filterSqlWhereForField.append(" not ");
                            }
                            // Same tenant-filtered EXISTS as on the header path; notIn, notInclude
                            // and isNull negate it as a whole.
                            filterSqlWhereForField.append("(exists(select 1 from formdata_option o right join formdata_detail d on d.id=o.data_details where d.form_data=").append(preFix).append(".form_data_id ").append("and d.tenant_key='").append(tenantKey).append("' and o.tenant_key='").append(tenantKey).append("' ");
                            if (RightUtil.isInFieldConditionType(fieldConditionType)) {
                                if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
                                    filterSqlWhereForField = CascaderFieldServiceImpl.buildCascaderSqlWhere(fieldValue.toString(), filterSqlWhereForField);
                                } else {
                                    filterSqlWhereForField.append(" and o.option_id in (").append(toIdList(fieldValue.toString())).append(")");
                                }
                            }
                            filterSqlWhereForField.append(" and d.field_id=").append(fieldId).append(")) ");
                        }
                    } else if ("Number".equals(fieldType)) {
                        fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
                        if (fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                            String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
                            detailSql.append(fieldCondition);
                            filterSqlWhereForField.append(isValid).append(fieldCondition);
                        } else {
                            fieldName = ConditionBaseParser.converDbFieldColumn(preFix + "." + fieldName, fieldType);
                            if (!fieldValue.toString().contains("{") && optionEnable != 1) {
                                // A Number column that resolves to the bare "id" has its value
                                // coerced to a long, with non-numeric text becoming 0.
                                if ("id".equals(fieldName.replace(preFix + ".", ""))) {
                                    fieldValue = new StringBuilder(Util.null2String(Util.getLongValue(fieldValue.toString(), 0L)));
                                }
                                // Unlike the header path, this single-value condition is not
                                // wrapped in parentheses.
                                String fieldCondition = fieldName + "=" + toNumberLiteral(fieldValue.toString());
                                detailSql.append(fieldCondition);
                                filterSqlWhereForField.append(isValid).append(fieldCondition);
                            } else {
                                String minValue = "";
                                String maxValue = "";
                                // The raw entry is re-serialised with fastjson; a map without "id"
                                // supplies min and max directly.
                                if (fieldValue.toString().contains("{")  && !JSONObject.parseObject(JSONObject.toJSONString(dataValue.get(isContainsStr))).containsKey("id")) {
                                    Map<String, Object> numberValueMap = JSONObject.parseObject(JSONObject.toJSONString(dataValue.get(isContainsStr)), Map.class);
                                    minValue = Util.null2String(numberValueMap.get("min"));
                                    maxValue = Util.null2String(numberValueMap.get("max"));
                                } else if (optionEnable == 1) {
                                    ListFilterSet listFilterSet = null;
                                    if (Util.isNotEmpty(listFilterSets)) {
                                        String setId = fieldValue.toString();
                                        if (fieldValue.toString().contains("{")) {
                                            setId = JSONObject.parseObject(JSONObject.toJSONString(dataValue.get(isContainsStr))).getString("id");
                                        }
                                        for (ListFilterSet set : listFilterSets) {
                                            if(set.getId().equals(Util.getLongValue(setId, 0L))){
                                                listFilterSet = set;
                                                break;
                                            }
                                        }
                                    }
                                    if(listFilterSet!=null){
                                        minValue =  Util.null2String(listFilterSet.getScope().get("min"));
                                        maxValue = Util.null2String(listFilterSet.getScope().get("max"));
                                    }
                                }
                                // Bounds are filtered as on the header path: min 1 and max 9 give
                                // " and (col>=1 and col<=9)".
                                minValue = toNumberLiteral(minValue);
                                maxValue = toNumberLiteral(maxValue);
                                if (!Util.isEmpty(minValue) || !Util.isEmpty(maxValue)) {
                                    filterSqlWhereForField.append(isValid).append("(");
                                }
                                if (!Util.isEmpty(minValue)) {
                                    String fieldCondition = fieldName + ">=" + minValue;
                                    detailSql.append(fieldCondition);
                                    filterSqlWhereForField.append(fieldCondition);
                                }
                                if (!Util.isEmpty(maxValue)) {
                                    String tempString = " and ";
                                    if (Util.isEmpty(minValue)) {
                                        tempString = "";
                                    }
                                    String fieldCondition = (tempString + fieldName + "<=" + maxValue);
                                    detailSql.append(fieldCondition);
                                    filterSqlWhereForField.append(fieldCondition);
                                }
                                if (!Util.isEmpty(minValue) || !Util.isEmpty(maxValue)) {
                                    filterSqlWhereForField.append(")");
                                }
                            }
                        }
                        detailSql.append(")");
                    } else if ("Date".equals(fieldType)) {
                        // Date handling matches the header path. between splits "a,b" into two
                        // bound ? values in order, with getEndDate applied to b. Three parts with
                        // a year or year-month format cut both bounds. A single value gives
                        // "col=?" without parentheses.
                        fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
                        if (fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                            String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
                            detailSql.append(fieldCondition);
                            filterSqlWhereForField.append(isValid).append(fieldCondition);
                        } else {
                            if (fieldConditionType == FilterConditionTypeEnum.between) {
                                // 获得值
                                if (fieldValue.toString().contains(",")) {
                                    String[] fieldValues = fieldValue.toString().split(",");
                                    String leftValue = "";
                                    String rightValue = "";
                                    if (fieldValues.length > 0) leftValue = fieldValues[0];
                                    if (fieldValues.length > 1) {
                                        rightValue = fieldValues[1];
                                        rightValue = RightUtil.getEndDate(rightValue);
                                    }
                                    if (fieldValues.length == 3) {
                                        if (Util.isNotEmpty(config) && !Util.isEmpty(leftValue) && !Util.isEmpty(rightValue)) {
                                            Map<String, Object> configMap = JSON.parseObject(config, Map.class);
                                            if ("yyyy-MM".equals(Util.null2String(configMap.get("format")))) {
                                                leftValue = leftValue.substring(0, 7);
                                                rightValue = rightValue.substring(0, 7);
                                            } else if ("yyyy".equals(Util.null2String(configMap.get("format")))) {
                                                leftValue = leftValue.substring(0, 4);
                                                rightValue = rightValue.substring(0, 4);
                                            }
                                        }
                                    }
                                    // 区间值
                                    if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                        filterSqlWhereForField.append(isValid).append("(");
                                    }
                                    if (!Util.isEmpty(leftValue)) {
                                        String fieldCondition = (preFix + "." + fieldName + ">=?");
                                        rightUtil.dealParamsMap(paramsMap, leftValue);
                                        detailSql.append(fieldCondition);
                                        filterSqlWhereForField.append(fieldCondition);
                                    }
                                    if (!Util.isEmpty(rightValue)) {
                                        String tempString = " and ";
                                        if (Util.isEmpty(leftValue)) {
                                            tempString = "";
                                        }
                                        String fieldCondition = (tempString + preFix + "." + fieldName + "<=?");
                                        rightUtil.dealParamsMap(paramsMap, rightValue);
                                        detailSql.append(fieldCondition);
                                        filterSqlWhereForField.append(fieldCondition);
                                    }
                                    if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                        filterSqlWhereForField.append(")");
                                    }
                                } else {
                                    String fieldCondition = preFix + "." + fieldName + "=?";
                                    rightUtil.dealParamsMap(paramsMap, fieldValue.toString());
                                    detailSql.append(fieldCondition);
                                    filterSqlWhereForField.append(isValid).append(fieldCondition);
                                }
                            }
                        }
                        detailSql.append(")");
                    } else if ("TimeComponent".equals(componentKey)) {
                        // Same time-range rule as on the header path: the format is chosen by
                        // database id, both literals are checked with isTimeFormat, and the
                        // comparison goes through StringToDate.
                        fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
                        if (fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                            String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
                            detailSql.append(fieldCondition);
                            filterSqlWhereForField.append(isValid).append(fieldCondition);
                        } else {
                            if (fieldConditionType == FilterConditionTypeEnum.between) {
                                // 获得值
                                if (fieldValue.toString().contains(",")) {
                                    String[] fieldValues = fieldValue.toString().split(",");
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
                                    if (fieldValues.length > 0) leftValue = fieldValues[0];
                                    if (fieldValues.length > 1) rightValue = fieldValues[1];
                                    if (!RightUtil.isTimeFormat(leftValue) || !RightUtil.isTimeFormat(rightValue)) {
                                        break;
                                    }
                                    // 区间值
                                    if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                        filterSqlWhereForField.append(isValid).append("(");
                                    }
                                    if (!Util.isEmpty(leftValue)) {
                                        String fieldCondition = ebuilderDBUtil.StringToDate(preFix + "." + fieldName, dateFormat) + ">=" + ebuilderDBUtil.StringToDate("'" + leftValue + "'", dateFormat);
                                        detailSql.append(fieldCondition);
                                        filterSqlWhereForField.append(fieldCondition);
                                    }
                                    if (!Util.isEmpty(rightValue)) {
                                        String tempString = " and ";
                                        if (Util.isEmpty(leftValue)) {
                                            tempString = "";
                                        }
                                        String fieldCondition = (tempString + ebuilderDBUtil.StringToDate(preFix + "." + fieldName, dateFormat) + "<=" + ebuilderDBUtil.StringToDate("'" + rightValue + "'", dateFormat));
                                        detailSql.append(fieldCondition);
                                        filterSqlWhereForField.append(fieldCondition);
                                    }
                                    if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                        filterSqlWhereForField.append(")");
                                    }
                                } else {
                                    String fieldCondition = preFix + "." + fieldName + "=?";
                                    rightUtil.dealParamsMap(paramsMap, fieldValue.toString());
                                    detailSql.append(fieldCondition);
                                    filterSqlWhereForField.append(isValid).append(fieldCondition);
                                }
                            }
                        }
                        detailSql.append(")");
                    } else if ("String".equals(fieldType) || "Location".equals(fieldType)) {
                        // Same text rules as on the header path: sub-form TextArea joins
                        // FORMDATA_TEXT, and main TextArea uses an EXISTS that notLike, notEq and
                        // isNull negate.
                        fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.like);
                        if (isDetailField) {
                            if ("TextArea".equals(componentKey)) {
                                detailSql = new StringBuilder("select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, FORMDATA_DETAIL.sub_form_id from FORMDATA_DETAIL left join FORMDATA_TEXT on formdata_detail.id = FORMDATA_TEXT.data_details where FORMDATA_DETAIL.FIELD_ID = " + fieldId + " and ");
                                detailSql.append(rightUtil.getStringSqlWhere("", "FORMDATA_TEXT.CONTENT", fieldValue.toString(), paramsMap, fieldConditionType));
                            } else {
                                detailSql.append(rightUtil.getStringSqlWhere("", "FORMDATA_DETAIL.CONTENT", fieldValue.toString(), paramsMap, fieldConditionType)).append(")");
                            }
                        } else {
                            if ("TextArea".equals(componentKey)) {
                                filterSqlWhereForField.append(isValid);
                                if (fieldConditionType == FilterConditionTypeEnum.notLike || fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.notEq) {
                                    filterSqlWhereForField.append(" not ");
                                }
                                filterSqlWhereForField.append("(exists(select 1 from FORMDATA_TEXT right join formdata_detail d on d.id=FORMDATA_TEXT.data_details where d.form_data=").append(preFix).append(".form_data_id ").append("and d.tenant_key='").append(tenantKey).append("' and FORMDATA_TEXT.tenant_key='").append(tenantKey).append("' ");
                                if (fieldConditionType != FilterConditionTypeEnum.isNull && fieldConditionType != FilterConditionTypeEnum.isNotNull) {
                                    fieldConditionType = (fieldConditionType == FilterConditionTypeEnum.notLike ? FilterConditionTypeEnum.like : fieldConditionType);
                                    fieldConditionType = (fieldConditionType == FilterConditionTypeEnum.notEq ? FilterConditionTypeEnum.eq : fieldConditionType);
                                    filterSqlWhereForField.append(" and ").append(rightUtil.getStringSqlWhere("", "FORMDATA_TEXT.CONTENT", fieldValue.toString(), paramsMap, fieldConditionType));
                                }
                                filterSqlWhereForField.append(" and d.field_id=").append(fieldId).append(")) ");
                            } else {
                                filterSqlWhereForField.append(rightUtil.getStringSqlWhere(isValid, preFix + "." + fieldName, fieldValue.toString(), paramsMap, fieldConditionType));
                            }
                        }
                    } else {
                        // As on the header path, only the null checks and eq/notEq write a
                        // condition, here without surrounding parentheses.
                        fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.eq);
                        String fieldCondition = "";
                        if (fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                            fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
                        } else if (fieldConditionType == FilterConditionTypeEnum.eq || fieldConditionType == FilterConditionTypeEnum.notEq) {
                            fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey() + "?";
                            rightUtil.dealParamsMap(paramsMap, fieldValue.toString());
                        }
                        if (Util.isNotEmpty(fieldCondition)) {
                            detailSql.append(fieldCondition);
                            filterSqlWhereForField.append(isValid).append(fieldCondition);
                        }
                    }
                    // Detail entries keep the filter's sub-form id for the assembler's same-row
                    // join.
                    if (isDetailField) {
                        Map<String, String> detailConditionSqlMap = new HashMap<>();
                        detailConditionSqlMap.put("sql", detailSql.toString());
                        detailConditionSqlMap.put("fieldId", fieldId);
                        detailConditionSqlMap.put("subFormId", subFormId);
                        detailConditionSqlMap.put("fieldConditionType", fieldConditionType.getId());
                        detailConditionSqlMap.put("fieldValue", fieldValue.toString());
                        detailConditionSqlList.add(detailConditionSqlMap);
                    } else {
                        sqlWhere.append(filterSqlWhereForField);
                    }
                }
            } else {
                // Values that are not lists add nothing.
                if (params.get(isContainsStr) instanceof Map) {
                    Map<String, Object> map = (Map<String, Object>) params.get(isContainsStr);
                    if (map.containsKey("id") && Util.isEmpty(map.get("id")) && map.size() <= 1) {
                        return;
                    }
                }
                fieldValue = new StringBuilder(StringUtils.toString(params.get(isContainsStr)));
            }
        }
    }


//    获得参数中带有值的搜索条件，并合并高级搜索中配置的条件
    @SuppressWarnings("unchecked")
    private List<ListFilterEntity> addAssociatedParams(Map<String, Object> param, SearchFilterEntity config, SimpleEmployee user, Virtualform virtualform, Map<Long, Field> fieldMap) {
        // Builds the advanced filter list. It starts with each stored quick or common filter whose
        // request key is present; the key is field_<number> or the stored name, alias-prefixed for
        // a virtual form. The config's common filters then override these per field id, and the
        // config's -1 entries are added. Keys collapse duplicates by field id, and HashMap values
        // come back in no fixed order; the caller re-sorts by sub-form id.
        Map<Long, ListFilterEntity> target = new HashMap<>();
        List<ListFilter> listQuickOrCommonFilterAll = rightSqlDao.getListQuickOrCommonFilterAll(config.getObjId(), user.getTenantKey());
        // The DAO entities are converted to ListFilterEntity through a JSON round trip.
        List<ListFilterEntity> filterEntities = JSONUtil.parseToList(JSONUtil.stringify(listQuickOrCommonFilterAll), ListFilterEntity.class);

        for (ListFilterEntity filter : filterEntities) {
            // The field id is unboxed to a long here.
            long fieldId = filter.getFieldId();
            String number = Util.null2String(filter.getNumber());
            String fieldName = filter.getFieldName();
            if (!"0".equals(number)) {
                fieldName = "field_" + number;
            }
            String isContainsStr = fieldName;
            if (virtualform != null) {
                isContainsStr = virtualFormUtil.getPreFixByFieldId(Util.null2String(fieldId), virtualform, user.getTenantKey()) + isContainsStr;
            }
            if (param.containsKey(isContainsStr)) {
                target.put(fieldId, filter);
            }
        }
        //添加高级搜索中配置的条件
        if (CollectionUtils.isNotEmpty(filterEntities) && CollectionUtils.isNotEmpty(config.getCommonFilters())) {
            // The config's common filters replace parameter-derived entries for the same field,
            // but only when the DAO returned at least one filter. Otherwise only the config's -1
            // entries survive.
            for (ListFilterEntity filter : config.getCommonFilters()) {
                long fieldId = filter.getFieldId();
                if (fieldId != -1) {
                    target.put(fieldId, filter);
                }
            }
        }

        // Entries with id -1 are never put into the map, so they are appended separately below.
        List<ListFilterEntity> listFilters = new ArrayList<ListFilterEntity>(target.values());

        //字段id为-1的条件
        List<ListFilterEntity> listGroupFilters = config.getCommonFilters();
        if (CollectionUtils.isNotEmpty(config.getCommonFilters())) {
            listFilters.addAll(listGroupFilters.stream().filter(e -> e.getFieldId() == -1).collect(Collectors.toList()));
        }

        return listFilters;
    }

//    获得参数中带有值的表头筛选条件，并合并已配置的筛选条件
    @SuppressWarnings("unchecked")
    public List<ListFilterEntity> addAssParamsForTopSearch(List<ListFilterEntity> filters, Map<String, Object> params, SimpleEmployee user, Virtualform virtualform, Long objId, Map<Long, Field> fieldMap) {
        // Builds the header filter list. Each field of the object becomes a filter, through
        // convertMapToBean after "type" is copied into "fieldType", when its key is in params; the
        // key is field_<number>, or the name for number "0". Configured filters with real field
        // ids override these per id, and the configured -1 entries are appended. No virtual-form
        // alias is applied to the keys here.
        Map<Long, ListFilterEntity> target = new HashMap<>();
        List<Map<String, Object>> filterFieldsForTop = fieldPublicDao.getAllFieldsByObjIdMap(objId, user);
        for (Map<String, Object> stringObjectMap : filterFieldsForTop) {
            long fieldId = Util.getLongValue(Util.null2String(stringObjectMap.get("fieldId")));
            String number = StringUtils.toString(stringObjectMap.get("number"));
            String fieldName = StringUtils.toString(stringObjectMap.get("fieldName"));
            // The copy of "type" into "fieldType" changes the map returned by the DAO.
            stringObjectMap.put("fieldType", Util.null2String(stringObjectMap.get("type")));
            if (!"0".equals(number)) {
                fieldName = "field_" + number;
            }
            String isContainsStr = fieldName;
            if (params.containsKey(isContainsStr)) {
                target.put(fieldId, JSONUtil.convertMapToBean(stringObjectMap, ListFilterEntity.class));
            }
            // putAll runs after every put inside the loop, so a configured filter wins for its id
            // even over a parameter-derived entry added later. Duplicate ids in filters keep the
            // last one. When the object has no fields, the loop never runs and only the -1 entries
            // remain.
            if (CollectionUtils.isNotEmpty(filters) && CollectionUtils.isNotEmpty(filterFieldsForTop)) {
                target.putAll(filters.stream()
                        .filter(e -> e.getFieldId() != -1)
                        .collect(Collectors.toMap(ListFilterEntity::getFieldId, e -> e, (existing, replacement) -> replacement)));
            }

        }
        // The result order follows HashMap values, with -1 entries last.
        List<ListFilterEntity> res = new ArrayList<>(target.values());
        if (CollectionUtils.isNotEmpty(filters)) {
            res.addAll(filters.stream().filter(e -> e.getFieldId() == -1).collect(Collectors.toList()));
        }
        return res;
    }

    /**
     * 获得参数中与组合搜索条件对应的分组参数，key 为组合搜索条件的id
     */
    public Map<String, Object> getGroupCustomParams(Map<String, ?> params, SearchFilterEntity config) {
        // Only GroupCustom entries among the common filters count. Each params key that starts
        // with "GroupCustom" and, after removing "GroupCustom_", equals one of their ids is
        // returned under that id, e.g. "GroupCustom_42" becomes "42". Collectors.toMap rejects a
        // null value with NullPointerException. With no GroupCustom entries the result is an empty
        // map.
        Map<String, Object> groupCustomParams = new HashMap<>();
        List<ListFilterEntity> groupCustomList = config.getCommonFilters();
        if (Util.isNotEmpty(groupCustomList)) {
            groupCustomList = groupCustomList.stream().filter(e -> "GroupCustom".equals(e.getComponentKey())).collect(Collectors.toList());
            if (Util.isEmpty(groupCustomList)) {
                return groupCustomParams;
            }
            List<String> groupCustomIds = groupCustomList.stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
            groupCustomParams = params.entrySet().stream().filter(e -> StringUtils.toString(e.getKey()).startsWith("GroupCustom") && groupCustomIds.contains(e.getKey().replace("GroupCustom_", ""))).collect(Collectors.toMap(e -> e.getKey().replace("GroupCustom_", ""), Map.Entry::getValue));
            return groupCustomParams;
        }
        return groupCustomParams;
    }

    /**
     * Matches an optionally negative integer such as -4, or a single-quoted text with no quote or
     * backslash inside, such as 'a'. Anything else, e.g. 3.5 or a'b, is rejected.
     */
    private static final Pattern ID_VALUE_PATTERN = Pattern.compile("-?\\d+|'[^'\\\\]*'");

    /**
     * Splits on commas, trims each part and keeps only the parts matching ID_VALUE_PATTERN, so "3,
     * 'a', x;1, -4" becomes "3,'a',-4". A value with no valid part yields an empty string.
     */
    private static String toIdList(String value) {
        List<String> ids = new ArrayList<>();
        for (String id : value.split(",")) {
            String trimmed = id.trim();
            if (ID_VALUE_PATTERN.matcher(trimmed).matches()) {
                ids.add(trimmed);
            }
        }
        return String.join(",", ids);
    }

    /**
     * Normalises a number through BigDecimal, e.g. " 12.50 " becomes "12.50" and "1e3" becomes
     * "1000". Empty or non-numeric text returns "", which the range builders treat as a missing
     * bound.
     */
    private static String toNumberLiteral(String value) {
        try {
            return new BigDecimal(value.trim()).toPlainString();
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
