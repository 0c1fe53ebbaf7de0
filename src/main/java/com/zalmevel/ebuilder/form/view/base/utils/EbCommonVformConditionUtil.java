/*
 * Turns filter settings into ConditionTreeDto trees: parent nodes carry a relationship code and a
 * child list, and leaf nodes carry a field name, a compare type and a value. Stored condition
 * editors are loaded by id, their JSON rootdata is walked recursively, and each leaf's value is
 * resolved against the request params and user before being checked against the form's field map.
 * getCondition builds the tree for one field from a filter type and a raw value. It splits text on
 * "+" or spaces, wraps negative filters with an is-null branch, and expands ranges into lower and
 * upper bound leaves. Prebuilt condition strings are parsed by EbuilderConditionUtil; when they
 * carry a filter type, their string is appended to the conditionSqlStrList holder shared with
 * EbCommonVformListServiceImpl and copied onto the caller's tree. mergeCondition and
 * isEmptyCondition let callers join results and drop empty groups.
 */
package com.zalmevel.ebuilder.form.view.base.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlDao;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.entity.viewdesigner.base.ViewTypeEnum;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.obj.IVformConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.SqlUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.list.ViewGroupSet;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntityMul;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.list.service.impl.vform.EbCommonVformListServiceImpl;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean under an explicit name so it can be looked up by that name; the
 * three injected collaborators are its only instance state.
 */
@Service("ebuilderform_EbCommonVformConditionUtil")
public class EbCommonVformConditionUtil implements IVformConditionUtil {
    private static final Logger log = LoggerFactory.getLogger(EbCommonVformConditionUtil.class);
    /**
     * Reads a ConditionEditor by id and tenant key; only getConditionEditorForSearch uses it.
     */
    @Autowired
    private ConditionEditorDao conditionEditorDao;

    /**
     * Supplies the ListFilterSet whose minNum and maxNum bound a numeric between filter when the
     * list filter's option mode is 1.
     */
    @Autowired
    private RightSqlDao rightSqlDao;
    /**
     * Rewrites each stored leaf's fieldValue using the request params and user before it becomes
     * that leaf's conditionValue.
     */
    @Autowired
    private RightUtil rightUtil;

    /**
     * The constants below are the compareType strings written onto leaves.
     * compareOption2CompareType maps the stored numeric option codes to them, and
     * getCompareTypeByFilterConditionType maps filter enums to most of them.
     */
    public static final String DATA_SET_COMPARE_TYPE_EQUAL = "eq";// 等于

    public static final String DATA_SET_COMPARE_TYPE_NOT_EQUAL = "neq";// 不等于

    public static final String DATA_SET_COMPARE_TYPE_LIKE = "like";// 包含

    public static final String DATA_SET_COMPARE_TYPE_NOT_LIKE = "notLike";// 不包含

    public static final String DATA_SET_COMPARE_TYPE_IS_NULL = "isNull";// 为空

    public static final String DATA_SET_COMPARE_TYPE_IS_NOT_NULL = "isNotNull";// 不为空

    public static final String DATA_SET_COMPARE_TYPE_IS_GREATER_THAN = "gt";// 大于

    public static final String DATA_SET_COMPARE_TYPE_IS_LESS_THAN = "lt";// 小于

    public static final String DATA_SET_COMPARE_TYPE_IS_GREATER_THAN_OR_EQUAL = "gtAndEq";// 大于等于

    public static final String DATA_SET_COMPARE_TYPE_IS_LESS_THAN_OR_EQUAL = "ltAndEq";// 小于等于

    public static final String DATA_SET_COMPARE_TYPE_IN = "in";// 在...中

    public static final String DATA_SET_COMPARE_TYPE_NOT_IN = "notIn";// 不在...中

    /**
     * 根据筛选、分组条件，获取sql条件
     *
     * @param config         筛选条件设置
     * @param listInfo       列表信息
     * @param obj            表单信息
     * @param user           用户信息
     * @param searchType     普通条件、成员分组等
     * @param advanceType    高级条件类型
     * @param params         其他条件
     * @param listGroupField 分组字段
     * @param groupOptionId  分组项id
     * @param fieldMap       表单字段map
     * @return 未实现，返回null
     */
    @Override
    public ConditionTreeDto getSqlWhere(SearchFilterEntity config, List listInfo, Obj obj, SimpleEmployee user, String searchType, String advanceType, Map<String, Object> params, Long listGroupField, Long groupOptionId, Map<Long, VformField> fieldMap) {
        return null;
    }

    @Override
    public ConditionTreeDto getListGroupCondition(Long listGroupField, Long groupOptionId, SimpleEmployee user, Map<Long, VformField> fieldMap, List listInfo, Obj obj) {
        return null;
    }

    /**
     * 根据conditionId获取固定条件，并处理条件值
     *
     * @param conditionId 条件id
     * @param user        用户信息
     * @param fieldMap    表单字段map
     * @param params      参数
     * @return
     */
    @Override
    public ConditionTreeDto getConditionEditorForSearch(Long conditionId, SimpleEmployee user, Map<Long, VformField> fieldMap, Map<String, Object> params) {
        // Each guard below returns null instead of a tree, so callers must read null as no fixed
        // condition: a missing id, no editor row for this tenant, blank rootdata, or a root
        // flagged isEsb.
        if (Util.isEmpty(conditionId)) {
            return null;
        }
        // The lookup is scoped by the user's tenant key, so user must be non-null here.
        ConditionEditor conditionEditor = conditionEditorDao.getById(conditionId, user.getTenantKey());
        if (Util.isEmpty(conditionEditor)) {
            return null;
        }
        String rootdata = conditionEditor.getRootdata();
        if (Util.isEmpty(rootdata)) {
            return null;
        }
        JSONObject jsonObject = JSONObject.parseObject(rootdata);
        // isEsb is read as a Boolean, so an absent flag passes through and only an explicit true
        // stops the conversion.
        Boolean isEsb = jsonObject.getBoolean("isEsb");
        if (Util.isNotEmpty(isEsb) && isEsb) {
            return null;
        }
        // Only a JSONException raised while walking the tree is caught; it is logged and the
        // search then gets no fixed condition.
        try {
            return getConditionEditorItem(fieldMap, jsonObject, params, user);
        } catch (JSONException e) {
            log.error("固定条件解析失败", e);
            return null;
        }
    }

    /**
     * Converts one node of the stored condition JSON. Parent nodes become groups that keep key,
     * relationship and parentNode and recurse into "datas", keeping only children that
     * isNotEmptyCondition accepts, so a dropped leaf never leaves a null in the list. A parent is
     * returned even when every child was dropped; only its own parent's loop checks it. Leaves are
     * copied from the JSON and then normalised: conditionId and fieldName take the stored
     * fieldName, conditionType takes "type", and compareType comes from the numeric "compareOpion"
     * code. A leaf whose fieldId is not in fieldMap yields null.
     */
    private ConditionTreeDto getConditionEditorItem(Map<Long, VformField> fieldMap, JSONObject dataJson, Map<String, Object> params, SimpleEmployee user) {
        // Nodes without an isParent key are handled as leaves.
        boolean isParent = dataJson.containsKey("isParent") ? dataJson.getBoolean("isParent") : false;
        if (isParent) {
            ConditionTreeDto condition = new ConditionTreeDto();
            condition.setKey(dataJson.getString("key"));
            condition.setIsParent(true);
            condition.setRelationship(dataJson.getString("relationship"));
            condition.setParentNode(dataJson.getString("parentNode"));
            java.util.List<ConditionTreeDto> filterConditions = new ArrayList<>();
            condition.setConditionList(filterConditions);
            // A parent without "datas" is treated as having no children, which gives an empty
            // group.
            JSONArray datas = dataJson.containsKey("datas") ? dataJson.getJSONArray("datas") : new JSONArray();
            for (int i = 0; i < datas.size(); i++) {
                ConditionTreeDto conditionEditorItem = getConditionEditorItem(fieldMap, datas.getJSONObject(i), params, user);
                // Recursion depth follows the JSON nesting; a child that is null, or a group with
                // no children and no conditionStr, is skipped.
                if (isNotEmptyCondition(conditionEditorItem)) {
                    filterConditions.add(conditionEditorItem);
                }
            }
            return condition;
        } else {
            String fieldId = dataJson.containsKey("fieldId") ? dataJson.getString("fieldId") : "";
            String fieldName = dataJson.containsKey("fieldName") ? dataJson.getString("fieldName") : "";
            String fieldValue = dataJson.getString("fieldValue");
            // The value is resolved before the DTO copy, so conditionValue, set further down,
            // holds the resolved text rather than the stored one.
            fieldValue = rightUtil.handleDefaultConditionValue(params, fieldValue, user, false, false);
            // toJavaObject copies every matching JSON property first; the setters after it
            // override the properties whose JSON names differ from the DTO's or that need
            // conversion.
            ConditionTreeDto conditionEditorItem = dataJson.toJavaObject(ConditionTreeDto.class);
            conditionEditorItem.setConditionId(fieldName);
            VformField field = fieldMap.get(Util.getLongValue(fieldId));
            // A field absent from fieldMap counts as a main field here, although such a leaf is
            // discarded by the fieldMap check below.
            conditionEditorItem.setMainField(Util.isEmpty(field) || field.getMainField());
            conditionEditorItem.setFieldName(fieldName);
            conditionEditorItem.setIsParent(false);
            conditionEditorItem.setConditionType(dataJson.getString("type"));
            conditionEditorItem.setCompareType(compareOption2CompareType(dataJson.getString("compareOpion")));
            // The raw fieldValue is blanked, so only conditionValue carries the value downstream.
            conditionEditorItem.setFieldValue(null);
            // A leaf saved without multiSelect is treated as single-select when compared with the
            // field below.
            boolean multiSelect = dataJson.containsKey("multiSelect") ? dataJson.getBoolean("multiSelect") : false;
            String componentKey = dataJson.containsKey("componentKey") ? dataJson.getString("componentKey") : "";
            // This check must stay before the getMultiSelect call below, which dereferences the
            // map entry for fieldId.
            if (!fieldMap.containsKey(Util.getLongValue(fieldId))) {
                return null;
            }
            // The field's multiSelect, whatever its type, is turned to text and parsed, so only
            // text equal to "true" in any letter case counts as multi-select.
            boolean fieldMultiSelect = Boolean.parseBoolean(StringUtils.toString(fieldMap.get(Util.getLongValue(fieldId)).getMultiSelect()));
            conditionEditorItem.setConditionValue(fieldValue);
            // The leaf is rewritten only when the multi-select flag saved with the condition no
            // longer matches the field, and SqlUtil.isDoMultiSelect accepts the component key.
            // Example: a condition saved as multi-select with value "3,5" and code "6", on a field
            // that is now single-select, becomes conditionValue "3" with compareType "eq"; any
            // other code gives "neq".
            if (multiSelect != fieldMultiSelect && SqlUtil.isDoMultiSelect(componentKey)) {
                if (multiSelect) {
                    // A rewritten multi-select leaf keeps only the first value; a rewritten
                    // single-select leaf keeps the whole value.
                    conditionEditorItem.setConditionValue(Util.emptyOr(fieldValue, "").split(",")[0]);
                    if ("6".equals(dataJson.getString("compareOpion"))) {
                        conditionEditorItem.setCompareType("eq");
                    } else {
                        conditionEditorItem.setCompareType("neq");
                    }
                } else {
                    // A condition saved as single-select on a field that is now multi-select:
                    // codes "4" and "8" become "like", and every other code becomes "notLike".
                    if ("4".equals(dataJson.getString("compareOpion")) || "8".equals(dataJson.getString("compareOpion"))) {
                        conditionEditorItem.setCompareType("like");
                    } else {
                        conditionEditorItem.setCompareType("notLike");
                    }
                }
            }
            return conditionEditorItem;
        }
    }

    /**
     * 条件值比较类型转换为对应的值
     *
     * @param compareOption
     * @return
     */
    private static String compareOption2CompareType(String compareOption) {
        // Maps the stored option codes "0" to "9" to compareType strings, for example "7" to
        // "notLike"; any other code falls back to "eq". The code must be non-null, because a
        // switch on a null String throws NullPointerException.
        String compareType = DATA_SET_COMPARE_TYPE_EQUAL;
        switch (compareOption) {
            case "0":
                // 大于
                compareType = DATA_SET_COMPARE_TYPE_IS_GREATER_THAN;
                break;
            case "1":
                // 大于等于
                compareType = DATA_SET_COMPARE_TYPE_IS_GREATER_THAN_OR_EQUAL;
                break;
            case "2":
                // 小于
                compareType = DATA_SET_COMPARE_TYPE_IS_LESS_THAN;
                break;
            case "3":
                // 小于等于
                compareType = DATA_SET_COMPARE_TYPE_IS_LESS_THAN_OR_EQUAL;
                break;
            case "4":
                // 等于
                compareType = DATA_SET_COMPARE_TYPE_EQUAL;
                break;
            case "5":
                // 不等于
                compareType = DATA_SET_COMPARE_TYPE_NOT_EQUAL;
                break;
            case "6":
                // 包含
                compareType = DATA_SET_COMPARE_TYPE_LIKE;
                break;
            case "7":
                // 不包含
                compareType = DATA_SET_COMPARE_TYPE_NOT_LIKE;
                break;
            case "8":
                // 在...中
                compareType = DATA_SET_COMPARE_TYPE_IN;
                break;
            case "9":
                // 不在...中
                compareType = DATA_SET_COMPARE_TYPE_NOT_IN;
                break;
            default:
                break;
        }
        return compareType;
    }

    /**
     * 根据固定设置的conditionStr，获取sql条件
     *
     * @param conditionStr 条件字符串
     * @return sql条件
     */
    @Override
    public ConditionTreeDto getConditionEditorForSearchNew(String conditionStr) {
        // Parsing is delegated entirely to EbuilderConditionUtil; unlike the two-argument
        // overload, this one never records the string in conditionSqlStrList.
        if (Util.isEmpty(conditionStr)) {
            return null;
        }
        try {
            return EbuilderConditionUtil.getConditionTreeDto(conditionStr);
        } catch (JSONException e) {
            log.error("固定条件序列化失败", e);
            return null;
        }
    }

    /**
     * 固定设置 -  根据conditionStr，解析新增条件
     *
     * @param conditionStr
     * @param conditionTreeDto
     * @return
     */
    @Override
    public ConditionTreeDto getConditionEditorForSearchNew(String conditionStr, ConditionTreeDto conditionTreeDto) {
        if (Util.isEmpty(conditionStr)) {
            return null;
        }
        try {
            // The parsed tree goes to the DTO overload, which may move its conditionStr onto
            // conditionTreeDto and return null.
            ConditionTreeDto conditionTreeDtoNew = EbuilderConditionUtil.getConditionTreeDto(conditionStr);
            return getConditionEditorForSearchNew(conditionTreeDtoNew, conditionTreeDto);
        } catch (JSONException e) {
            log.error("固定条件序列化失败", e);
            return null;
        }
    }

    /**
     * 获取高级查询 过滤条件
     *
     * @param params
     * @param config   高级与快速条件设置
     * @param employee 用户信息
     * @param type     条件类型
     * @param fieldMap 表单字段map
     * @param listInfo 列表信息
     * @param obj      表单信息
     * @return
     */
    @Override
    public ConditionTreeDto getAdvanceCondition(Map<String, Object> params, SearchFilterEntity config, SimpleEmployee employee, String type, Map<Long, VformField> fieldMap, List listInfo, Obj obj) {
        return null;
    }

    /**
     * 获取快速搜索 过滤条件
     *
     * @param params   前端搜索条件
     * @param config   高级与快速条件设置
     * @param user     用户信息
     * @param fieldMap 表单字段map
     * @param listInfo 列表信息
     * @param obj      表单信息
     * @return
     */
    @Override
    public ConditionTreeDto getQuickCondition(Map<String, Object> params, SearchFilterEntity config, SimpleEmployee user, Map<Long, VformField> fieldMap, List listInfo, Obj obj) {
        return null;
    }

    /**
     * 获取 列表快速过滤条件、成员视图、组视图、分组视图 快速过滤区条件获取
     *
     * @param params   前端搜索条件
     * @param config   高级与快速条件设置
     * @param user     用户信息
     * @param fieldMap 表单字段映射
     * @param listInfo 视图信息
     * @param obj      表单信息
     * @return
     */
    @Override
    public ConditionTreeDto getFilterCondition(Map<String, Object> params, SearchFilterEntity config, SimpleEmployee user, Map<Long, VformField> fieldMap, List listInfo, Obj obj) {
        return null;
    }

    /**
     * 正常分组:作用把分组的默认条件通过web传给后台
     *
     * @param params
     * @param groupFields
     * @param config
     * @param user
     * @param fieldMap
     * @param listInfo
     * @param obj
     * @return
     */
    @Override
    public ConditionTreeDto getGroupCondition(Map<String, Object> params, Map<String, java.util.List<String>> groupFields, SearchFilterEntity config, SimpleEmployee user, Map<Long, VformField> fieldMap, List listInfo, Obj obj) {
        return null;
    }

    /**
     * 根据前端传来的分组参数，获取分组条件
     *
     * @param params 参数
     * @param config 分组条件
     * @return
     */
    @Override
    public Map<String, Object> getGroupCustomParams(Map<String, ?> params, SearchFilterEntity config) {
        return null;
    }

    /**
     * 根据viewId，获取对应的条件
     */
    @Override
    public SearchFilterEntityMul getConfigByViewId(String viewId, ViewTypeEnum viewType, SimpleEmployee user) {
        return null;
    }

    /**
     * 根据viewId，获取对应的条件2
     */
    @Override
    public SearchFilterEntityMul getConfigByViewId(String viewId, ViewTypeEnum viewType, SimpleEmployee user, boolean hasOptions) {
        return null;
    }

    /**
     * 固定设置 -  获取conditionTreeDto
     *
     * @param conditionTreeDtoNew
     * @param conditionTreeDto
     * @return
     */
    public ConditionTreeDto getConditionEditorForSearchNew(ConditionTreeDto conditionTreeDtoNew, ConditionTreeDto conditionTreeDto) {
        // Moves a parsed condition string onto the caller's tree. A tree lacking conditionStr or
        // filterConditionType is returned unchanged, and null stays null, so the caller can use it
        // as an ordinary tree. Otherwise the string is appended to
        // EbCommonVformListServiceImpl.conditionSqlStrList, conditionStr and filterConditionType
        // are copied onto conditionTreeDto, and null is returned; in that case conditionTreeDto
        // must be non-null. Example: a parsed tree with conditionStr "X" and a filter type leaves
        // "X" in the shared list and on conditionTreeDto, and the method returns null.
        try {
            if (!Util.isNotEmpty(conditionTreeDtoNew) || !Util.isNotEmpty(conditionTreeDtoNew.getConditionStr()) || !Util.isNotEmpty(conditionTreeDtoNew.getFilterConditionType())) {
                return conditionTreeDtoNew;
            }
            // The holder's list is created lazily; later calls append to it, and nothing here
            // removes entries or checks for duplicates.
            if (EbCommonVformListServiceImpl.conditionSqlStrList.get() == null) {
                EbCommonVformListServiceImpl.conditionSqlStrList.set(new ArrayList<>());
            }
            EbCommonVformListServiceImpl.conditionSqlStrList.get().add(conditionTreeDtoNew.getConditionStr());
            conditionTreeDto.setConditionStr(conditionTreeDtoNew.getConditionStr());
            conditionTreeDto.setFilterConditionType(conditionTreeDtoNew.getFilterConditionType());
            return null;
        } catch (JSONException e) {
            log.error("固定条件序列化失败", e);
            return null;
        }
    }

    /**
     * 条件转化
     *
     * @param sourceId           表单id
     * @param fieldConditionType 条件类型
     * @param field              字段信息
     * @param value              值
     * @param tenantKey          租户
     * @return condition
     */
    @Override
    public ConditionTreeDto getCondition(String sourceId, FilterConditionTypeEnum fieldConditionType, VformField field, Object value, String tenantKey) {
        // Passes a null listFilter, so a numeric between filter cannot use option mode and a date
        // between filter keeps its full date format.
        return getCondition(sourceId, fieldConditionType, field, value, null, tenantKey);
    }

    /**
     * 条件转化
     *
     * @param sourceId           表单id
     * @param fieldConditionType 条件类型
     * @param field              字段信息
     * @param value              值
     * @param listFilter         快速条件
     * @param tenantKey          租户
     * @return condition
     */
    @Override
    public ConditionTreeDto getCondition(String sourceId, FilterConditionTypeEnum fieldConditionType, VformField field, Object value, ListFilterEntity listFilter, String tenantKey) {
        // isSearchBlank is false here, so eq and notEq values are split on "+" and spaces rather
        // than kept verbatim.
        return getCondition(sourceId, fieldConditionType, field, value, listFilter, tenantKey, false);
    }

    /**
     * Builds the tree for one field. With no filter type given, it uses the first type
     * FilterConditionTypeEnum offers for the field's component key and multi-select flag, or
     * returns null if none is offered. An empty or null value yields null unless the type is a
     * null check. The in types that RightUtil.isInFieldConditionType accepts, plus between, like
     * and notLike, start as a parent keyed by field id with relationship "1", and the switch fills
     * its children. The other types fill the returned node itself as a leaf.
     */
    public ConditionTreeDto getCondition(String sourceId, FilterConditionTypeEnum fieldConditionType, VformField field, Object value, ListFilterEntity listFilter, String tenantKey, boolean isSearchBlank) {
        //判断条件类型，如果条件类型为空，则获取默认的条件类型
        boolean defaultConditionType = false;
        if (Util.isEmpty(fieldConditionType)) {
            java.util.List<FilterConditionTypeEnum> conditionTypes = FilterConditionTypeEnum.getValues(field.getComponentKey(), Util.emptyOr(field.getMultiSelect(), false));
            if (Util.isEmpty(conditionTypes)) {
                return null;
            }
            // Remembered so that a Date between chosen by default can fall back to an equality
            // check when only one date was sent.
            defaultConditionType = true;
            fieldConditionType = conditionTypes.get(0);
        }
        //如果value为空或者等于""，且不是为空类条件，则条件置为空
        if ((value != null && !"".equals(value)) || RightUtil.isNullFieldConditionType(fieldConditionType)) {
            ConditionTreeDto condition = new ConditionTreeDto();
            java.util.List<ConditionTreeDto> filterConditions = new ArrayList<>();
            //判断条件类型，如果条件类型为 或者为区间or包含or左包含,则需要加一层or括号
            if (RightUtil.isInFieldConditionType(fieldConditionType) || fieldConditionType == FilterConditionTypeEnum.between || fieldConditionType == FilterConditionTypeEnum.like || fieldConditionType == FilterConditionTypeEnum.notLike) {
                condition.setKey(StringUtils.toString(field.getId()));
                condition.setIsParent(true);
                condition.setRelationship("1");
                condition.setConditionList(filterConditions);
            }
            String fieldValue = StringUtils.toString(value);
            // Only like and notLike keep surrounding spaces at this point; their branches trim
            // just before splitting.
            if (fieldConditionType != FilterConditionTypeEnum.like && fieldConditionType != FilterConditionTypeEnum.notLike) {
                fieldValue = fieldValue.trim();
            }
            boolean isDoMultiSelect = ComponentKeyUtil.isDoMultiSelect(field.getComponentKey());
            // Starts as the whole value. The eq, like and notLike branches replace it when they
            // split on "+" or spaces, and notIn splits it on commas.
            String[] valueStr = {fieldValue};
            Matcher m = RightUtil.blankPattern.matcher(fieldValue);
            // blankValue is true when RightUtil.blankPattern matches anywhere in the value; such
            // values are never split, so they stay a single term.
            boolean blankValue = m.find();

            // Both helpers are created up front, but only the notIn, notInclude and notLike
            // branches fill and attach them.
            ConditionTreeDto orNullCondition = new ConditionTreeDto();
            ConditionTreeDto orNullEle = new ConditionTreeDto();
            switch (fieldConditionType) {
                case eq:
                case notEq:
                    // A value made only of spaces passes the outer check but trims to "" here, so
                    // it is dropped.
                    if (fieldValue == null || fieldValue.equals("")) {
                        return null;
                    }
                    // With isSearchBlank the untrimmed original value is used as sent, and the
                    // type stays eq or notEq.
                    if (isSearchBlank) {
                        condition.setConditionValue(StringUtils.toString(value));
                    } else {
                        String type = " or ";
                        //如果是文本 或 长文本，考虑or and连接符
                        if (!blankValue && (fieldValue.contains("+") || fieldValue.trim().contains(" "))) {
                            fieldValue = fieldValue.trim();
                            if (fieldValue.contains("+")) {
                                valueStr = fieldValue.split("\\+");
                                type = " and ";
                            } else if (fieldValue.contains(" ")) {
                                valueStr = fieldValue.split(" ");
                            }
                        } else {
                            if (isDoMultiSelect) {
                                type = " and ";
                            }
                        }
                        //判断是否需要转换为在...中或者不在...中
                        if (valueStr.length > 1 && type.equals(" or ") && !ComponentType.DateComponent.name().equals(field.getComponentKey()) && !ComponentType.TimeComponent.name().equals(field.getComponentKey())) {
                            fieldConditionType = fieldConditionType == FilterConditionTypeEnum.eq ? FilterConditionTypeEnum.in : FilterConditionTypeEnum.notIn;
                            // The reassigned type is what the compareType line below maps, so this
                            // leaf reads "in" or "notIn". Its value is built from the split parts
                            // by StringUtils.strip with a comma.
                            condition.setConditionValue(StringUtils.strip(Arrays.asList(valueStr), ","));
                        } else {
                            //判断条件类型是否为null类型，如果不是，则赋值数据value
                            if (!RightUtil.isNullFieldConditionType(fieldConditionType)) {
                                condition.setConditionValue(StringUtils.toString(value));
                            }
                        }
                    }
                    // eq and notEq return this node itself as a leaf; no parent wrapper was set up
                    // for them.
                    condition.setObjId(sourceId);
                    condition.setConditionId(field.getName());
                    condition.setMainField(field.getMainField());
                    condition.setFieldName(field.getName());
                    condition.setIsParent(false);
                    condition.setConditionType(field.getType());
                    condition.setCompareType(getCompareTypeByFilterConditionType(fieldConditionType));
                    break;
                case gt:
                case lt:
                case isNull:
                case isNotNull:
                    // gt, lt and the null checks are single leaves. The null checks carry no
                    // value, which is why they alone get through the outer check with an empty
                    // value.
                    condition.setObjId(sourceId);
                    condition.setConditionId(field.getName());
                    condition.setMainField(field.getMainField());
                    condition.setFieldName(field.getName());
                    condition.setIsParent(false);
                    condition.setConditionType(field.getType());
                    condition.setCompareType(getCompareTypeByFilterConditionType(fieldConditionType));
                    // 判断条件类型是否为null类型，如果不是，则赋值数据value
                    if (!RightUtil.isNullFieldConditionType(fieldConditionType)) {
                        condition.setConditionValue(StringUtils.toString(value));
                    }
                    break;
                case in:
                case include:
                    // The parent set up above keeps relationship "1", and the whole value, commas
                    // included, goes into one child leaf with the in or include compare type.
                    condition.setRelationship("1");
                    ConditionTreeDto inCondition = new ConditionTreeDto();
                    inCondition.setIsParent(false);
                    inCondition.setObjId(sourceId);
                    inCondition.setConditionId(field.getName());
                    inCondition.setMainField(field.getMainField());
                    inCondition.setFieldName(field.getName());
                    inCondition.setConditionType(field.getType());
                    inCondition.setCompareType(getCompareTypeByFilterConditionType(fieldConditionType));
                    inCondition.setConditionValue(StringUtils.toString(value));
                    filterConditions.add(inCondition);
                    break;
                case notIn:
                case notInclude:
                    // Builds parent "0" over two groups keyed by field id: one holds an isNull
                    // leaf, the other has relationship "1" and holds a leaf for each
                    // comma-separated value. Example: "a,b" gives the isNull group plus a group of
                    // two leaves with values "a" and "b", each with the notIn or notInclude
                    // compare type.
                    condition.setRelationship("0");
                    // 组合一个or条件，为空的or条件
                    orNullCondition.setKey(field.getId().toString());
                    orNullCondition.setIsParent(true);
                    orNullCondition.setRelationship("1");
                    orNullEle.setObjId(sourceId);
                    orNullEle.setConditionId(field.getName());
                    orNullEle.setMainField(field.getMainField());
                    orNullEle.setFieldName(field.getName());
                    orNullEle.setIsParent(false);
                    orNullEle.setConditionType(field.getType());
                    orNullEle.setCompareType("isNull");
                    orNullCondition.setConditionList(Collections.singletonList(orNullEle));
                    filterConditions.add(orNullCondition);
                    ConditionTreeDto notEqCondition = new ConditionTreeDto();
                    notEqCondition.setKey(field.getId().toString());
                    notEqCondition.setIsParent(true);
                    notEqCondition.setRelationship("1");
                    java.util.List<ConditionTreeDto> notEqList = new ArrayList<>();
                    // This branch splits the value on commas, not on "+" or spaces as the text
                    // branches do.
                    valueStr = StringUtils.toString(value).split(",");
                    for (String v : valueStr) {
                        ConditionTreeDto notEqEle = new ConditionTreeDto();
                        notEqEle.setObjId(sourceId);
                        notEqEle.setConditionId(field.getName());
                        notEqEle.setMainField(field.getMainField());
                        notEqEle.setFieldName(field.getName());
                        notEqEle.setIsParent(false);
                        notEqEle.setConditionType(field.getType());
                        notEqEle.setCompareType(getCompareTypeByFilterConditionType(fieldConditionType));
                        notEqEle.setConditionValue(v);
                        notEqList.add(notEqEle);
                    }
                    notEqCondition.setConditionList(notEqList);
                    filterConditions.add(notEqCondition);
                    break;
                case startWith:
                case endWith:
                case like:
                    // As with eq, an empty value after conversion yields null rather than an empty
                    // group.
                    if (fieldValue == null || "".equals(fieldValue)) {
                        return null;
                    }
                    // Used only when the value is split; otherwise the returned node becomes a
                    // plain leaf below.
                    ConditionTreeDto likeCondition = new ConditionTreeDto();
                    likeCondition.setKey(field.getId().toString());
                    likeCondition.setIsParent(true);
                    likeCondition.setRelationship("1");

                    //判断是文本框还是长文本的包含和不包含
                    //如果是长文本，考虑or|and 包含
                    if (!blankValue && (fieldValue.contains("+") || fieldValue.trim().contains(" "))) {
                        fieldValue = fieldValue.trim();
                        if (fieldValue.contains("+")) {
                            valueStr = fieldValue.split("\\+");
                            likeCondition.setRelationship("1");
                        } else if (fieldValue.contains(" ")) {
                            valueStr = fieldValue.split(" ");
                            likeCondition.setRelationship("0");
                        }
                        java.util.List<ConditionTreeDto> likeList = new ArrayList<>();
                        if (Util.isEmpty(valueStr)) {
                            return null;
                        }
                        for (String v : valueStr) {
                            if (v != null && !"".equals(v)) {
                                ConditionTreeDto likeEle = new ConditionTreeDto();
                                likeEle.setObjId(sourceId);
                                likeEle.setConditionId(field.getName());
                                likeEle.setMainField(field.getMainField());
                                likeEle.setFieldName(field.getName());
                                likeEle.setIsParent(false);
                                likeEle.setConditionType(field.getType());
                                likeEle.setCompareType(getCompareTypeByFilterConditionType(fieldConditionType));
                                likeEle.setConditionValue(v);
                                likeList.add(likeEle);
                            }
                        }
                        likeCondition.setConditionList(likeList);
                        filterConditions.add(likeCondition);
                    } else {
                        // An unsplit value overwrites the parent set up earlier: the node becomes
                        // a leaf, and clearing its conditionList stops it from being read as a
                        // group.
                        condition.setObjId(sourceId);
                        condition.setConditionId(field.getName());
                        condition.setMainField(field.getMainField());
                        condition.setFieldName(field.getName());
                        condition.setIsParent(false);
                        condition.setConditionType(field.getType());
                        condition.setCompareType(getCompareTypeByFilterConditionType(fieldConditionType));
                        condition.setConditionValue(StringUtils.toString(value));
                        condition.setConditionList(null);
                    }
                    break;
                case notLike:
                    if (fieldValue == null || "".equals(fieldValue)) {
                        return null;
                    }
                    // Same shape as notIn: parent "0" over an isNull group and a group with
                    // relationship "1". That second group holds one notLike leaf per "+" or space
                    // part, and unlike like, both separators give relationship "1". When the value
                    // is not split, the single notLike leaf is added directly instead of a group.
                    condition.setRelationship("0");
                    // 组合一个or条件，为空的or条件
                    orNullCondition.setKey(field.getId().toString());
                    orNullCondition.setIsParent(true);
                    orNullCondition.setRelationship("1");
                    orNullEle.setObjId(sourceId);
                    orNullEle.setConditionId(field.getName());
                    orNullEle.setMainField(field.getMainField());
                    orNullEle.setFieldName(field.getName());
                    orNullEle.setIsParent(false);
                    orNullEle.setConditionType(field.getType());
                    orNullEle.setCompareType("isNull");
                    orNullCondition.setConditionList(Collections.singletonList(orNullEle));
                    filterConditions.add(orNullCondition);
                    ConditionTreeDto notLikeCondition = new ConditionTreeDto();
                    orNullCondition.setKey(field.getId().toString());
                    notLikeCondition.setIsParent(true);
                    notLikeCondition.setRelationship("1");

                    java.util.List<ConditionTreeDto> notLikeList = new ArrayList<>();
                    //判断是文本框还是长文本的不包含
                    if (!blankValue && (fieldValue.contains("+") || fieldValue.trim().contains(" "))) {
                        //如果是长文本，考虑or|and 包含
                        fieldValue = fieldValue.trim();
                        notLikeCondition.setRelationship("1");
                        if (fieldValue.contains("+")) {
                            valueStr = fieldValue.split("\\+");
                        } else if (fieldValue.contains(" ")) {
                            valueStr = fieldValue.split(" ");
                        }
                        if (Util.isEmpty(valueStr)) {
                            return null;
                        }
                        for (String v : valueStr) {
                            if (v != null && !"".equals(v)) {
                                ConditionTreeDto notLikeEle = new ConditionTreeDto();
                                notLikeEle.setObjId(sourceId);
                                notLikeEle.setConditionId(field.getName());
                                notLikeEle.setMainField(field.getMainField());
                                notLikeEle.setFieldName(field.getName());
                                notLikeEle.setIsParent(false);
                                notLikeEle.setConditionType(field.getType());
                                notLikeEle.setCompareType(getCompareTypeByFilterConditionType(fieldConditionType));
                                notLikeEle.setConditionValue(v);
                                notLikeList.add(notLikeEle);
                            }
                        }
                        notLikeCondition.setConditionList(notLikeList);
                        filterConditions.add(notLikeCondition);
                    } else {
                        notLikeCondition.setObjId(sourceId);
                        notLikeCondition.setConditionId(field.getName());
                        notLikeCondition.setMainField(field.getMainField());
                        notLikeCondition.setFieldName(field.getName());
                        notLikeCondition.setIsParent(false);
                        notLikeCondition.setConditionType(field.getType());
                        notLikeCondition.setCompareType(getCompareTypeByFilterConditionType(fieldConditionType));
                        notLikeCondition.setConditionValue(StringUtils.toString(value));
                        filterConditions.add(notLikeCondition);
                    }
                    break;
                case between:
                    // The bounds collected below each become a child leaf when non-empty. Outside
                    // the Placeholder branch, a range with no bound and no eqValue leaves an empty
                    // parent, so the method returns null.
                    String minValue = "";
                    String maxValue = "";
                    String eqValue = "";
                    String conditionType = null;
                    // Numeric fields take bounds either from a map-shaped value or, in option
                    // mode, from a stored ListFilterSet; any other numeric value leaves both
                    // bounds empty.
                    if ("Number".equalsIgnoreCase(field.getType())) {
                        conditionType = field.getType();
                        Integer optionEnable = 0;
                        // Option mode comes from the filter's own optionEnable, or from its
                        // default sets when that is empty, with 0 as the last fallback.
                        if (listFilter != null) {
                            //说明用了分离的类（ListFilterSet的内容）
                            optionEnable = Util.emptyOr(Integer.valueOf(listFilter.getOptionEnable()), Integer.valueOf(Util.getIntValue(Util.emptyOr(listFilter.getListFilterDefaultSets().getOptionEnable(), "0"))));
                        }
                        //数字条件时，分为参数和数字的设置
                        if (fieldValue.contains("{") || optionEnable == 1) {
                            if (fieldValue.contains("{")) {
                                Map numberValueMap;
                                // A value containing "=" looks like Map.toString output rather
                                // than JSON, so mapStringToMap parses it first; otherwise the text
                                // is parsed as JSON directly. Example: {"min":1,"max":5} gives min
                                // 1 and max 5, which become a gtAndEq 1 leaf and an ltAndEq 5
                                // leaf.
                                if (fieldValue.contains("=")) {
                                    value = mapStringToMap(fieldValue);
                                }
                                if (value instanceof String) {
                                    numberValueMap = JSONObject.parseObject(StringUtils.toString(value), Map.class);
                                } else {
                                    numberValueMap = JSONObject.parseObject(JSONObject.toJSONString(value), Map.class);
                                }

                                minValue = Util.null2String(numberValueMap.get("min"));
                                maxValue = Util.null2String(numberValueMap.get("max"));
                            } else if (optionEnable == 1) {
                                // In option mode the value is the id of a ListFilterSet row for
                                // this tenant; an id with no row leaves both bounds empty.
                                ListFilterSet listFilterSet = rightSqlDao.getListFilterSet(Util.getLongValue(fieldValue, 0L), tenantKey);
                                if (listFilterSet != null) {
                                    minValue = Util.null2String(listFilterSet.getMinNum());
                                    maxValue = Util.null2String(listFilterSet.getMaxNum());
                                }
                            }
                        }
                    } else if ("Date".equals(field.getType())) {
                        conditionType = "Date";
                        //处理between类型之前，还有可能前端带了between类型的条件，所以这里要进行判断
                        if (defaultConditionType && !fieldValue.contains(",")) {
                            eqValue = fieldValue;
                            fieldConditionType = FilterConditionTypeEnum.eq;
                        } else {
                            String[] fieldValues = fieldValue.split(",");
                            //日期则有两种格式，如段1：2020 or 2020-01，如日期段二：2020-12
                            //这两类要转换和数据库相同的格式，如2020-01-01或者2020-01-01 00:00:00
                            if (fieldValues.length > 0) {
                                minValue = fieldValues[0];
                                if (minValue.length() == 4) {
                                    minValue = minValue + "-01-01";
                                } else if (minValue.length() == 7) {
                                    minValue = minValue + "-01";
                                }
                            }
                            if (fieldValues.length > 1) {
                                maxValue = fieldValues[1];
                                if (maxValue.length() == 4) {
                                    maxValue = maxValue + "-01-01";
                                } else if (maxValue.length() == 7) {
                                    maxValue = maxValue + "-01";
                                }
                            }
                        }

                        //按过滤条件配置的日期格式截取 如 yyyy-MM 时 2020-03-01 截取成 2020-03
                        if (listFilter != null && Util.isNotEmpty(listFilter.getConfig())) {
                            JSONObject configMap = JSONObject.parseObject(listFilter.getConfig());
                            if ("yyyy-MM".equals(Util.null2String(configMap.get("format")))) {
                                if (Util.isNotEmpty(minValue)) {
                                    minValue = minValue.substring(0, 7);
                                }
                                if (Util.isNotEmpty(maxValue)) {
                                    maxValue = maxValue.substring(0, 7);
                                }
                            } else if ("yyyy".equals(Util.null2String(configMap.get("format")))) {
                                if (Util.isNotEmpty(minValue)) {
                                    minValue = minValue.substring(0, 4);
                                }
                                if (Util.isNotEmpty(maxValue)) {
                                    maxValue = maxValue.substring(0, 4);
                                }
                            }
                        }

                        // Only date bounds get these markers; numeric and time bounds are used
                        // unchanged.
                        if (Util.isNotEmpty(minValue)) {
                            minValue = minValue + "~*";
                        }
                        if (Util.isNotEmpty(maxValue)) {
                            maxValue = "*~" + RightUtil.getEndDate(maxValue);
                        }
                    } else if (ComponentType.TimeComponent.toString().equals(field.getComponentKey())) {
                        conditionType = "Date";
                        String[] fieldValues = fieldValue.split(",");
                        if (fieldValues.length > 0) {
                            minValue = fieldValues[0];
                        }
                        if (fieldValues.length > 1) {
                            maxValue = fieldValues[1];
                        }
                        // Both bounds must satisfy RightUtil.isTimeFormat, or the whole filter is
                        // dropped.
                        if (!RightUtil.isTimeFormat(minValue) || !RightUtil.isTimeFormat(maxValue)) {
                            return null;
                        }
                    }
                    // Placeholder-typed fields get one leaf carrying "min,max" with the enum name
                    // as compareType, even when a bound is empty. Other fields get separate
                    // gtAndEq and ltAndEq leaves for the bounds that are set.
                    if ("Placeholder".equalsIgnoreCase(field.getTypec())) {
                        //去除~ * 拼接成 00:00,00:44
                        minValue = StringUtils.toString(minValue).replace("~*", "");
                        maxValue = StringUtils.toString(maxValue).replace("*~", "");

                        ConditionTreeDto minCondition = new ConditionTreeDto();
                        minCondition.setObjId(sourceId);
                        minCondition.setConditionId(field.getName());
                        minCondition.setMainField(field.getMainField());
                        minCondition.setFieldName(field.getName());
                        minCondition.setIsParent(false);
                        minCondition.setCompareType(fieldConditionType.name());
                        minCondition.setConditionValue(minValue + "," + maxValue);
                        minCondition.setConditionType(conditionType);
                        filterConditions.add(minCondition);
                    } else {
                        // Each bound is optional, so "2020," on a date field gives only a
                        // lower-bound leaf, "2020-01-01~*".
                        if (Util.isNotEmpty(minValue)) {

                            ConditionTreeDto minCondition = new ConditionTreeDto();
                            minCondition.setObjId(sourceId);
                            minCondition.setConditionId(field.getName());
                            minCondition.setMainField(field.getMainField());
                            minCondition.setFieldName(field.getName());
                            minCondition.setIsParent(false);
                            minCondition.setCompareType("gtAndEq");
                            minCondition.setConditionValue(minValue);
                            minCondition.setConditionType(conditionType);
                            filterConditions.add(minCondition);
                        }
                        if (Util.isNotEmpty(maxValue)) {

                            ConditionTreeDto maxCondition = new ConditionTreeDto();
                            maxCondition.setObjId(sourceId);
                            maxCondition.setConditionId(field.getName());
                            maxCondition.setMainField(field.getMainField());
                            maxCondition.setFieldName(field.getName());
                            maxCondition.setIsParent(false);
                            maxCondition.setCompareType("ltAndEq");
                            maxCondition.setConditionValue(maxValue);
                            maxCondition.setConditionType(conditionType);
                            filterConditions.add(maxCondition);
                        }
                    }
                    // eqValue is set only by the single-date fallback above, and in that case both
                    // bounds stay empty.
                    if (Util.isNotEmpty(eqValue)) {
                        ConditionTreeDto eqCondition = new ConditionTreeDto();
                        eqCondition.setObjId(sourceId);
                        eqCondition.setConditionId(field.getName());
                        eqCondition.setMainField(field.getMainField());
                        eqCondition.setFieldName(field.getName());
                        eqCondition.setIsParent(false);
                        eqCondition.setCompareType("eq");
                        eqCondition.setConditionValue(eqValue);
                        eqCondition.setConditionType(conditionType);
                        filterConditions.add(eqCondition);
                    }
                    break;
                default:
                    break;

            }
            // A missing node, or a parent with neither children nor conditionStr, is reported as
            // null so callers can skip this field; nodes marked as leaves always pass.
            if (isEmptyCondition(condition)) {
                return null;
            }
            return condition;
        }
        return null;
    }

    /**
     * 获取，分组条件
     *
     * @param objId
     * @param tenantKey
     * @param groupCustomSets
     * @param groupCustomParams
     * @param advanceSearch
     * @param params
     * @param conditionType
     * @param listId
     * @return
     */
    @Override
    public ConditionTreeDto getCustomConditionsSql(Long objId, String tenantKey, java.util.List<? extends ViewGroupSet> groupCustomSets, Map<String, Object> groupCustomParams, boolean advanceSearch, Map<String, Object> params, String conditionType, Long listId) {
        return null;
    }

    @Override
    public ConditionTreeDto getCustomConditionsSql(Long objId, String tenantKey, java.util.List<? extends ViewGroupSet> groupCustomSets, Map<String, Object> groupCustomParams, boolean advanceSearch, Map<String, Object> params) {
        return null;
    }

    /**
     * 将不同类型的数据条件，组合成为一个条件
     *
     * @param conditionDatas 数据条件集合
     * @param objId          表单id
     * @param relationship   且，或
     * @return
     */
    @Override
    public ConditionTreeDto mergeCondition(java.util.List<ConditionTreeDto> conditionDatas, Long objId, String relationship) {
        // A single condition is returned unwrapped, without a parent and without the given
        // relationship.
        if (Util.isNotEmpty(conditionDatas) && conditionDatas.size() == 1) {
            return conditionDatas.get(0);
        }
        if (Util.isEmpty(conditionDatas)) {
            // With nothing to merge, a single eq leaf with value "1" on a VformField built from
            // "1", "1", "String" is returned instead of null.
            return getCondition(StringUtils.toString(objId), FilterConditionTypeEnum.eq, new VformField("1", "1", "String"), "1", null);
        }
        // Otherwise the given list becomes the child list of a parent keyed by the form id; its
        // entries are not checked for emptiness here.
        ConditionTreeDto condition = new ConditionTreeDto();
        condition.setConditionList(conditionDatas);
        condition.setKey(Util.null2String(objId));
        condition.setIsParent(true);
        condition.setRelationship(relationship);
        return condition;
    }

    /**
     * 列表过滤，高级搜索过滤
     *
     * @param surceId
     * @param searchParamData
     * @param fields
     * @param user
     * @return
     */
    @Override
    public ConditionTreeDto getConditionBySearchParamData(String surceId, Map<String, Object> searchParamData, java.util.List<VformField> fields, SimpleEmployee user) {
        return null;
    }

    /**
     * 根据条件枚举获取条件类型
     *
     * @param filterConditionTypeEnum
     * @return
     */
    public static String getCompareTypeByFilterConditionType(FilterConditionTypeEnum filterConditionTypeEnum) {
        // Maps filter enums to compareType strings. gt, lt, include and notInclude take their
        // strings from ConditionTypeEnum, and types without a case, such as between or startWith,
        // fall back to the enum's own id.
        if (filterConditionTypeEnum == null) {
            return null;
        }
        switch (filterConditionTypeEnum) {
            case eq:
                return DATA_SET_COMPARE_TYPE_EQUAL;
            case notEq:
                return DATA_SET_COMPARE_TYPE_NOT_EQUAL;
            case gt:
                return ConditionTypeEnum.GT.value();
            case lt:
                return ConditionTypeEnum.LT.value();
            case isNull:
                return DATA_SET_COMPARE_TYPE_IS_NULL;
            case isNotNull:
                return DATA_SET_COMPARE_TYPE_IS_NOT_NULL;
            case in:
                return DATA_SET_COMPARE_TYPE_IN;
            case include:
                return ConditionTypeEnum.AGGREGATE.value();
            case notIn:
                return DATA_SET_COMPARE_TYPE_NOT_IN;
            case notInclude:
                return ConditionTypeEnum.UNAGGREGATE.value();
            case like:
                return DATA_SET_COMPARE_TYPE_LIKE;
            case notLike:
                return DATA_SET_COMPARE_TYPE_NOT_LIKE;
            default:
                return filterConditionTypeEnum.getId();
        }
    }

    /**
     * A node counts as empty when it is null, or when it is a parent (an unset isParent counts as
     * a parent) with neither conditionStr nor children. Example: a group whose datas were all
     * dropped is empty, while a leaf with no value is not.
     */
    public static boolean isEmptyCondition(ConditionTreeDto conditionTreeDto) {
        return Util.isEmpty(conditionTreeDto) || (Util.isNotEmpty(conditionTreeDto) && Util.emptyOr(conditionTreeDto.getIsParent(), true) && Util.isEmpty(conditionTreeDto.getConditionStr()) && Util.isEmpty(conditionTreeDto.getConditionList()));
    }

    /**
     * Used to filter the children gathered while walking a stored condition tree.
     */
    public static boolean isNotEmptyCondition(ConditionTreeDto conditionTreeDto) {
        return !isEmptyCondition(conditionTreeDto);
    }

    /**
     * getCondition calls this for map-shaped text containing "=", parsing it with net.sf.json. On
     * any parse failure both "min" and "max" are set to "", so the numeric range gets no bounds
     * and that filter yields null.
     */
    public static Map<String, Object> mapStringToMap(String stringMap) {// 要转换的字符串
        Map<String, Object> map = new HashMap();
        try {
            map = net.sf.json.JSONObject.fromObject(stringMap);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            map.put("min", "");
            map.put("max", "");
        }
        return map;
    }
}
