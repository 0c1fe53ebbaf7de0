/*
 * Turns stored cascader values into display text, export text and component items, and builds
 * option trees and database-specific SQL conditions for searching them. A stored value holds
 * option ids: the ids along one path are joined by "," and separate selected paths are joined by
 * ";", as in "1,11;2,21". Display paths look up a name for each id, either from a batch browser
 * query (buildIdtoValueMap) or from a template option map. They drop leading levels according to
 * the field's displayLevel (getLevel) and join the names with the level separator. The
 * CountryFieldServiceImpl subclass is found with getClass() and uses "," in place of "/" and ";".
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.DbType;
import com.zalmevel.common.component.search.item.WeaSearchConditionOption;
import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.common.form.dto.datasource.FormDataTemplateDetailDto;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.common.security.json.JSON;
import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.bean.CalendarBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListComponentBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.MindBean;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsMultiSelectFieldService;
import com.zalmevel.ebuilder.form.fieldinterface.impl.region.CountryFieldServiceImpl;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean under the name "fieldServiceImpl4Cascader".
 */
@Component("fieldServiceImpl4Cascader")
public class CascaderFieldServiceImpl extends AbsMultiSelectFieldService {

    @Autowired
    protected EbuilderDBUtil ebuilderDBUtil;

    private final static Logger logger = LoggerFactory.getLogger(CascaderFieldServiceImpl.class);
    /**获取多选数据时，数据之间的分隔符*/
    public static final String MULTISELECT_SEPARATOR = ",";
    /**获取多选数据时，从数据库获取数据之间的分隔符*/
    public static final String MULTISELECT_SEPARATOR_DB = ";";
    /**级联数据值之间的分隔符*/
    public static final String SEPARATOR = "/";
    /**
     * Supplies the template option id-to-name map that getPhysicalListDisplayDatas falls back on
     * when the browser lookup returns no name for an id.
     */
    @Autowired
    private EbCommonListUtil ebCommonListUtil;

    @Override
    public String getComponentKey() {
        return ComponentKeyAndDesc.Cascader.getComponentKey();
    }


    /**
     * An empty value list is returned as it is. Otherwise the bean's separator is set to ","
     * before the bean is handed to the inherited getMultiSelectList overload, because that
     * overload reads the separator from the bean.
     */
    @Override
    public List<String> getListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        List<String> fieldValues = listDisplayDataBean.getFieldValues();
        List<String> otherParams = listDisplayDataBean.getOtherParams();
        Virtualform virtualform = listDisplayDataBean.getVirtualform();
        if(fieldValues.size() == 0){
            //为空直接返回即可
            return fieldValues;
        }
        listDisplayDataBean.setSeparator(MULTISELECT_SEPARATOR);
        List<String> results = getMultiSelectList(listDisplayDataBean);
        return results;
    }

    /**
     * Passes straight to the parent implementation; the same holds for the other virtual-form
     * overrides below.
     */
    @Override
    public List<String> getVformListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        return super.getVformListDisplayDatas(listDisplayDataBean);
    }

    /**
     * Export text is the same as list display text.
     */
    @Override
    public List<String> getExpDatas(ListDisplayDataBean listDisplayDataBean) {
        return getListDisplayDatas(listDisplayDataBean);
    }

    /**
     * Export for physical tables reuses the physical list display path, so displayLevel,
     * levelSeparator and replaceResult apply to exports as well.
     */
    @Override
    public List<String> getPhysicalExpDatas(ListDisplayDataBean listDisplayDataBean) {
        List<String> physicalListDisplayDatas = getPhysicalListDisplayDatas(listDisplayDataBean);
        return physicalListDisplayDatas;
    }

    @Override
    public List<String> getVformExpDatas(ListDisplayDataBean listDisplayDataBean) {
        return super.getVformExpDatas(listDisplayDataBean);
    }

    @Override
    public Map<String, List<?>> getResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
        Map<String, List<?>> resultMap = new HashMap<>();
        List<String> otherParams = listDisplayDataBean.getOtherParams();
        List<String> fieldValues = listDisplayDataBean.getFieldValues();
        ListColumn column = listDisplayDataBean.getColumn();

        // The column flag is set before either return, so it is set even when there are no values.
        column.setCustomStopPropagation(true);
        if(fieldValues.size() == 0){
            //为空直接返回即可
            resultMap.put(column.getDataIndex(), fieldValues);
            return resultMap;
        }
        // Uses the private overload below, which passes a null virtual form and the "," separator
        // to the parent.
        List<String> results = getMultiSelectList(otherParams, fieldValues, null);
        resultMap.put(column.getDataIndex(), results);
        return resultMap;
    }

    @Override
    public Map<String, List<?>> getPhysicalResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
        Map<String, List<?>> resultMap = new HashMap<>();
        ListColumn column = listDisplayDataBean.getColumn();
        List<String> fieldValues = listDisplayDataBean.getFieldValues();
        List<String> otherParams = listDisplayDataBean.getOtherParams();
        // As in getResourceUsageData, the flag is set before delegating.
        column.setCustomStopPropagation(true);

        List<String>  results = getPhysicalListDisplayDatas(listDisplayDataBean);
        resultMap.put(column.getDataIndex(), results);
        return resultMap;
    }

    /**
     * For detail rows, one SimpleItem keyed by the field id string pairs the raw stored id string
     * from the row data with the name string the bean already holds.
     */
    @Override
    public void getPhysicalListComponentData4Detail(ListComponentBean bean) {
        Map<String, Object> detailDataMap = bean.getOneData();
        Map<String, Object> data = bean.getData();
        Long fieldId = bean.getFieldId();
        String fieldColumnName = bean.getFieldColumn();
        String nameStr = bean.getNameStr();

        String idStr = Util.null2String(data.get(fieldColumnName));
        detailDataMap.put(Util.null2String(fieldId), Arrays.asList(new SimpleItem(idStr, nameStr)));
    }

    @Override
    public Object getPhysicalListComponentData(ListComponentBean bean) {
        // The default is names joined by "/" within a path and stored paths split on ";". The
        // check compares exact classes, so only CountryFieldServiceImpl itself switches both
        // separators to ","; a further subclass of it would not.
        String optionSeparator = SEPARATOR;
        String idSeparator = MULTISELECT_SEPARATOR_DB;
        if (getClass() == CountryFieldServiceImpl.class){//国家地区
            optionSeparator = MULTISELECT_SEPARATOR;
            idSeparator = MULTISELECT_SEPARATOR;
        }
        String fieldId = Util.null2String(bean.getFieldId());
        Map<String, List<Object>> fieldMap = bean.getField_map();
        List<FormBrowserEntityDto> browserEntitys = bean.getBrowserEntitys();
        String fieldColumn = bean.getFieldColumn();
        Map<String, Object> oneData = bean.getOneData();

        // The id-to-name map is built from the browser entities the caller supplies. A later
        // entity with the same id overwrites an earlier one.
        Map<String, String> idToNameMap = new HashMap<>();
        for (FormBrowserEntityDto browserEntityDto : browserEntitys) {
            idToNameMap.put(Util.null2String(browserEntityDto.getId()), Util.null2String(browserEntityDto.getContent()));
        }
        List<SimpleItem> options = new ArrayList<>();

        String fieldIdsStr =  Util.null2String(oneData.get(fieldColumn));
        // An empty stored value returns null rather than an empty list.
        if (fieldIdsStr.length() == 0){// 如果直接获取一整串值，长度为0则直接返回空
            return null;
        }
        // For example, stored "1,11;2,21" with names 1→A, 11→B, 2→C, 21→D yields the items
        // ("1,11","A/B") and ("2,21","C/D"). For Country the split is on ",", so each id becomes
        // its own item.
        String[] optionIdsStr = fieldIdsStr.split(idSeparator);
        for (String optionIdStr : optionIdsStr) {
            String optionName = Arrays.stream(optionIdStr.split(MULTISELECT_SEPARATOR)).map(s->{
                // An id that has no entity maps to an empty string, so the path keeps its
                // position, giving "A/" for example.
                return Util.null2String(idToNameMap.get(s));
            }).collect(Collectors.joining(optionSeparator));
            SimpleItem option = new SimpleItem(optionIdStr, optionName);
            options.add(option);
        }

        //处理完成后删除该字段
        bean.getOneData().remove(fieldColumn);

        String fromEdc = bean.getFromEdc();
        // When fromEdc is "1", buildEdc records each level as a separate item in fieldMap and
        // returns the ";"-joined ids. Otherwise a single item combines every path, for example
        // ("1,11;2,21", "A/B,C/D").
        if("1".equals(fromEdc)){
            return buildEdc(fieldMap, fieldId, options);
        }else{
            String fullId = options.stream().map(SimpleItem::getId).collect(Collectors.joining(idSeparator));
            String fullName = options.stream().map(SimpleItem::getName).collect(Collectors.joining(MULTISELECT_SEPARATOR));
            return Arrays.asList(new SimpleItem(fullId, fullName));
        }
    }

    /**
     * Each raw row must carry "id" and "name" entries, and each row becomes one SimpleItem.
     */
    @Override
    public Object getListComponentData(ListComponentBean bean) {
        List<Map<String, Object>> rawData = bean.getRawData();
        Map<String, List<Object>> fieldMap = bean.getField_map();
        String fromEdc = bean.getFromEdc();
        String fieldId = Util.null2String(bean.getFieldId());
        List<SimpleItem> options = new ArrayList<>();

        // Country joins row ids with "," instead of ";". Names are joined with "," in both cases.
        String optionSeparator = MULTISELECT_SEPARATOR_DB;
        String nameSeparator = MULTISELECT_SEPARATOR;
        if (getClass() == CountryFieldServiceImpl.class){//国家地区
            optionSeparator = MULTISELECT_SEPARATOR;
        }
        // Rows {id:"1,11",name:"A/B"} and {id:"2",name:"C"} give fullId "1,11;2" and fullName
        // "A/B,C".
        String fullId = rawData.stream().map(s->{
            return Util.null2String(s.get("id"));
        }).collect(Collectors.joining(optionSeparator));
        String fullName = rawData.stream().map(s->{
            return Util.null2String(s.get("name"));
        }).collect(Collectors.joining(nameSeparator));
        for (Map<String, Object> rawDatum : rawData) {
            SimpleItem option = new SimpleItem();
            Object id = rawDatum.get("id");
            Object name = rawDatum.get("name");
            option.setName(Util.null2String(name));
            option.setId(Util.null2String(id));
            options.add(option);
        }
        if("1".equals(fromEdc)){
            return buildEdc(fieldMap, fieldId, options);
        }else{
            return Arrays.asList(new SimpleItem(fullId, fullName));
        }
    }

    @Override
    public Map<String, ?> getListComponentData4Detail(ListComponentBean bean) {
        Map<String, List<SimpleItem>> resultMap = new HashMap<>();
        Map<String, Object> data = bean.getData();
        // The field id is read from the data map's "fieldId" entry, not from bean.getFieldId().
        Long fieldId = Util.getLongValue(Util.null2String(data.get("fieldId")));
        List<FormFieldValue> devalues = bean.getDevalues();

        String optionSeparator = MULTISELECT_SEPARATOR_DB;
        String nameSeparator = MULTISELECT_SEPARATOR;
        if (getClass() == CountryFieldServiceImpl.class){//国家地区
            optionSeparator = MULTISELECT_SEPARATOR;
        }
        // Collectors.groupingBy throws a NullPointerException when a value's data index is null,
        // so every FormFieldValue needs one. The entry order follows the HashMap.
        Map<Long, List<FormFieldValue>> indexDataMap = devalues.stream().collect(Collectors.groupingBy(FormFieldValue::getDataIndex));
        for (Map.Entry<Long, List<FormFieldValue>> entry : indexDataMap.entrySet()) {
            List<FormFieldValue> formFieldValues = entry.getValue();
            Long dataIndex = entry.getKey();
            String key = fieldId + "_" + dataIndex;
            // Null option ids and null names are filtered out so that no "null" text is joined in.
            // For field 5, row 2 with options 1 and 11, the key is "5_2" and fullId is "1;11".
            String fullId = formFieldValues.stream().map(FormFieldValue::getFieldOptionId).filter(s->s!=null).collect(Collectors.joining(optionSeparator));
            String fullName = formFieldValues.stream().map(FormFieldValue::getFieldOptionName).filter(s->s!=null).collect(Collectors.joining(nameSeparator));
            resultMap.put(key, Arrays.asList(new SimpleItem(fullId, fullName)));
        }

        return resultMap;
    }

    @Override
    public Map<String, List<?>> getVformResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
        return super.getVformResourceUsageData(listDisplayDataBean);
    }

    /**
     * The "<tempFieldId>_CONTENT" text is split and rejoined on ",". The content stays the same,
     * except that String.split drops trailing empty parts, so "A,B," becomes "A,B".
     */
    @Override
    public Object getPhysicalMindDatas(MindBean bean) {
        Map<String, Object> data = bean.getData();
        String tempFieldId = bean.getTempFieldId();
        String content = Util.null2String(data.get(tempFieldId + "_CONTENT"));
        String result = Arrays.stream(content.split(",")).collect(Collectors.joining(MULTISELECT_SEPARATOR));
        return result;
    }

    /**
     * The leading displayLevel levels are stripped from both the id and the name of each row. With
     * "province" (level 1), id "1,11,111" and name "P/C/D" become "11,111" and "C/D".
     */
    @Override
    protected List<Map<String, Object>> resetResult(List<Map<String, Object>> resultList, IField field) {

        if (Util.isEmpty(resultList)) {
            return resultList;
        }

        // A null parse result for the field's other properties is replaced by an empty object, so
        // displayLevel becomes level 0 and the separator defaults to "/".
        JSONObject otherProperties = Optional.ofNullable(JSONObject.parseObject(field.getOtherProperties())).orElse(new JSONObject());
        String displayLevel = Util.null2String(otherProperties.get("displayLevel"));
        int level = getLevel(displayLevel);
        // String.split reads the separator as a regular expression, so a levelSeparator containing
        // characters such as "|" or "." is matched as a pattern, not as literal text.
        String separator = Util.null2String(otherProperties.getOrDefault("levelSeparator", SEPARATOR));
        for (Map<String, Object> map : resultList) {
            String nameStr = Util.null2String(map.get("name"));
            // A name without the separator is a single level and is left unchanged, even when the
            // level is above 0.
            if (!nameStr.contains(separator)) {
                continue;
            }

            String idStr = Util.null2String(map.get("id"));
            String realId = Arrays.stream(idStr.split(",")).skip(level).collect(Collectors.joining(","));
            map.put("id", realId);

            String realName = Arrays.stream(nameStr.split(separator)).skip(level).collect(Collectors.joining(separator));
            map.put("name", realName);
        }
        return resultList;
    }


    @Override
    public Object getVFormMindDatas(MindBean bean ) {
        return super.getVFormMindDatas(bean);
    }

    /**
     * Returns the stored content text for the field from the "<tempFieldId>_CONTENT" entry.
     */
    @Override
    public String getMindDatas(MindBean bean) {
        String tempFieldId = bean.getTempFieldId();
        Map<String, Object> data = bean.getData();
        String idStr = Util.null2String(data.get(tempFieldId));
        String nameStr = Util.null2String(data.get(tempFieldId + "_CONTENT"));
        return  nameStr.replaceAll(",", ",");
    }


    /**
     * For each result row, the names of the multi-select entries whose dataId equals the row's
     * form_data_id as a Long, and whose fieldId equals the bean's field id, are joined with ",".
     * Long.equals matches only Long instances, so these map values must be stored as Long.
     */
    @Override
    public List<String> getCalendarData(CalendarBean bean) {
        List<String> result = new ArrayList<>();
        Long fieldId = bean.getFieldId();
        List<Map<String, Object>> resultDatas = bean.getResultDatas();
        List<Map<String, Object>> multiSelectValues = bean.getMultiSelectValues();
        for (Map<String, Object> resultData : resultDatas) {
            String formDataId = Util.null2String(resultData.get("form_data_id"));
            String name = multiSelectValues.stream().filter(s->
                    Util.getLongValue(formDataId).equals(s.get("dataId")) && fieldId.equals(s.get("fieldId"))
            ).map(s->Util.null2String(s.get("name"))).collect(Collectors.joining(","));
            result.add(name);
        }

        return result;
    }


    /**
     * Builds an id-to-name map from the entries belonging to this field, then looks up each row's
     * form_data_id in it. Collectors.toMap throws an IllegalStateException if two entries of the
     * field share an id.
     */
    @Override
    public List<String> getPhysicalCalendarData(CalendarBean bean) {
        List<String> result = new ArrayList<>();
        Long fieldId = bean.getFieldId();
        List<Map<String, Object>> resultDatas = bean.getResultDatas();
        List<Map<String, Object>> multiSelectValues = bean.getMultiSelectValues();
        Map<String, String> eligibleData = multiSelectValues.stream().filter(s -> {
            String fid = Util.null2String(s.get("fieldId"));
            return fieldId.equals(Util.getLongValue(fid));
        }).collect(Collectors.toMap(s -> s.get("id")+"", v -> {
            return Util.null2String(v.get("name"));
        }));
        for (Map<String, Object> resultData : resultDatas) {
            String formDataId = Util.null2String(resultData.get("form_data_id"));
            String name = Util.null2String(eligibleData.get(formDataId));
            // Splitting and rejoining on "," keeps the names but drops trailing empty parts.
            String collect = Arrays.stream(name.split(",")).collect(Collectors.joining(MULTISELECT_SEPARATOR));
            result.add(collect);
        }
        return result;
    }

    /**
     * Pairs the row's stored paths (split on ";") with the first raw row's names (split on ","),
     * matching them by position. Ids "1,11;2" and names "A/B,C" give (1,11 → A/B) and (2 → C).
     * When the counts differ, an error is logged and the list is returned empty.
     */
    @Override
    public Object getPhysicalKanbanData(ListComponentBean bean) {
        List<SimpleItem> list = new ArrayList<>();
        List<Map<String, Object>> multiSelectValues = bean.getRawData();

        String fieldColumn = bean.getFieldColumn();
        Long fieldId = bean.getFieldId();
        Map<String, Object> oneData = bean.getOneData();
        // With no raw rows, an empty list is returned before the row data is read.
        if(Util.isEmpty(multiSelectValues)){return list;}
        Map<String, Object> mutiSelect = multiSelectValues.get(0);
        String nameStr = Util.null2String(mutiSelect.get("name"));
        String idStr = Util.null2String(oneData.get(fieldColumn));
        String[] ids = idStr.split(";");
        String[] names = nameStr.split(",");
        if(ids.length == names.length){
            for (int i = 0; i < ids.length; i++) {
                SimpleItem item = new SimpleItem();
                item.setId(ids[i]);
                item.setName(names[i]);
                list.add(item);
            }
        }else{
            logger.error("级联字段异常 fieldId:{} dataId:{}", fieldId);
        }
        return list;
    }

    /**
     * Fixes the separator at "," for the inherited multi-select lookup.
     */
    private List<String> getMultiSelectList(List<String> otherParams, List<String> fieldValues, Virtualform virtualform){
        return super.getMultiSelectList(otherParams, fieldValues, virtualform, MULTISELECT_SEPARATOR);
    }

    /**
     * The token sequence "$|$，$|$" (with a full-width comma) is replaced by ",". When multiSelect
     * is "true", one trailing "," is removed, so "A/B," becomes "A/B".
     */
    @Override
    protected String replaceResult(String result, String multiSelect){
        result = result.replaceAll("\\$\\|\\$，\\$\\|\\$", MULTISELECT_SEPARATOR);
        if("true".equals(multiSelect)) {
            if (result.endsWith(MULTISELECT_SEPARATOR)) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    //支持查询 级联组件的映射
    public static List<WeaSearchConditionOption> getCascaderOptions(List<FormDataTemplateDetailDto> options) {
        return getCascaderOptions(options,false);
    }

    /**
     * Builds every node first, keyed by originalId, so a parent may come after its children in the
     * input. Each option is then appended under the node whose originalId equals its parentId, and
     * options with an empty parentId become roots. An option whose non-empty parentId matches no
     * node is dropped. Duplicate originalIds make toMap throw an IllegalStateException. For
     * example, A (parent "") and B (parent A) give [A{children:[B]}].
     */
    public static List<WeaSearchConditionOption> getCascaderOptions(List<FormDataTemplateDetailDto> options, boolean isOriginalId) {
        if (options == null) {
            return null;
        }
        List<WeaSearchConditionOption> list = new ArrayList<>();
        // 构建映射
        Map<String, WeaSearchConditionOption> cascaderOpMap = options.stream().collect(Collectors.toMap(FormDataTemplateDetailDto::getOriginalId, s -> {
            WeaSearchConditionOption option1 = new WeaSearchConditionOption();
            option1.setLabel(s.getName());
            option1.setValue(isOriginalId ? s.getOriginalId() : s.getValueKey());
            option1.setChildren(new ArrayList<>());
            return option1;
        }));

        // 追加一级化
        for (FormDataTemplateDetailDto option : options) {
            WeaSearchConditionOption cascaderOp = cascaderOpMap.get(option.getParentId());
            if (cascaderOp != null) {
                List<WeaSearchConditionOption> children = cascaderOp.getChildren();
                children.add(cascaderOpMap.get(option.getOriginalId()));
            }
            if (Util.isEmpty(option.getParentId())) {
                list.add(cascaderOpMap.get(option.getOriginalId()));
            }
        }
        return list;
    }

    //支持查询 级联组件的映射
    public static List<Map<String,Object>> getCascaderOptionsMap(List<FormDataTemplateDetailDto> options) {
        if (options == null) {
            return null;
        }
        List<Map<String,Object>> list = new ArrayList<>();
        // 构建映射
        Map<String, Map<String,Object>> cascaderOpMap = options.stream().collect(Collectors.toMap(FormDataTemplateDetailDto::getOriginalId, s -> {
            HashMap<String, Object> map = new HashMap<>();
            map.put("label", s.getName());
            map.put("value", s.getId());
            map.put("children", new ArrayList<Map<String,Object>>());
            return map;
        }));

        // 追加一级化
        for (FormDataTemplateDetailDto option : options) {
            Map<String,Object> cascaderOp = cascaderOpMap.get(option.getParentId());
            if (cascaderOp != null) {
                // The cast holds because every node's "children" entry was created above as an
                // ArrayList of maps.
                List<Map<String,Object>> children = (List<Map<String,Object>>)cascaderOp.get("children");
                children.add(cascaderOpMap.get(option.getOriginalId()));
            }
            if (Util.isEmpty(option.getParentId())) {
                list.add(cascaderOpMap.get(option.getOriginalId()));
            }
        }

        return list;
    }


    /**
     * 构建级联sql查询
     *
     * @param fieldValues 当前选中值
     */
    public static StringBuilder buildCascaderSqlWhere(String fieldValues, StringBuilder sb) {
        return buildCascaderSqlWhere("o.option_id", fieldValues, sb, true);
    }

    /**
     * 構建級聯sql查詢
     *
     * @param fieldName   傳入的字段
     * @param fieldValues 当前选中值
     */
    public static StringBuilder buildCascaderSqlWhere(String fieldName, String fieldValues, StringBuilder sb, boolean startAnd) {
        // Quotes are removed because each value ends up inside a single-quoted literal. If nothing
        // is left, sb is returned unchanged.
        fieldValues = fieldValues.replaceAll("'","");
        if (Util.isEmpty(fieldValues)) {
            return sb;
        }
        String[] values = fieldValues.split(",");
        if (startAnd) {
            sb.append(" and ");
        }
        sb.append(" ( ");
        sb.append(Arrays.stream(values).map(optionId -> {
            return getCascaderWhereSql(optionId, fieldName, true);
        }).collect(Collectors.joining(" or ")));
        sb.append(" )");
        return sb;
    }

    /**
     * 构建级联布局字段sql查询
     * @param fieldValue 当前选中值
     * @param detailSql SQL
     */
    public static StringBuilder buildCascaderDetailSqlWhere(String fieldValue, StringBuilder detailSql) {
        // Same as the list variant, but against column FORMDATA_OPTION.OPTION_ID.
        return buildCascaderSqlWhere("FORMDATA_OPTION.OPTION_ID", fieldValue, detailSql, true);
    }


    /**
     * 按数据库类型构建级联值的sql查询条件
     * @param value 当前选中值
     * @param column 字段
     * @param containsValue 为false时构建不包含该值的条件
     */
    public static String getCascaderWhereSql(String value,String column,boolean containsValue){
        // The database type decides the syntax. The value is placed into the pattern as it is, so
        // any regex characters in it take effect.
        String dataBaseId = DatabaseUtil.getDatabaseId();
        value = value.replace("'","");
        StringBuilder result = new StringBuilder();
        // The value must match a whole element bounded by ",", ";" or the string's ends.
        // '(,|;|^)5(,|;|$)' matches "1,5;7" but not "15".
        String regexpLeft = "(,|;|^)";
        String regexpRight = "(,|;|$)";
        if(dataBaseId.equalsIgnoreCase(DbType.MYSQL.getDb())){
            // When containsValue is false, MySQL wraps the match in not(...), Oracle prefixes
            // "not" and PostgreSQL uses "!~".
            if(!containsValue){
                result.append(" not(");
            }
            result.append(column);
            result.append(" regexp '").append(regexpLeft).append(value).append(regexpRight).append("' ");
            if(!containsValue){
                result.append(")");
            }
        }else if(dataBaseId.equalsIgnoreCase(DbType.ORACLE.getDb())) {
            if(!containsValue){
                result.append(" not ");
            }
            result.append(" REGEXP_LIKE(").append(column).append(",'").append(regexpLeft).append(value).append(regexpRight).append("')");
        }else if(dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())) {
            result.append(column).append(" ");
            if(!containsValue){
                result.append("!");
            }
            result.append("~ '").append(regexpLeft).append(value).append(regexpRight).append("' ");
        }else if(dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb())) {
            // SQL Server has no regex operator here, so four LIKE patterns cover the value in the
            // middle, at the start, at the end, and as the whole string. The negated form uses NOT
            // LIKE joined by AND.
            String type = containsValue ? " like " :" not like ";
            String connector = containsValue ? " or " :" and ";
            result.append("(");//用括号括起来
            result.append(column).append(type).append("'%[;,]").append(value).append("[;,]%'").append(connector);
            result.append(column).append(type).append("'").append(value).append("[;,]%'").append(connector);
            result.append(column).append(type).append("'%[;,]").append(value).append("'").append(connector);
            result.append(column).append(type).append("'").append(value).append("'");
            result.append(")");
        }else{
            // Any other database falls back to a plain substring LIKE, which also matches the
            // value inside a longer id, such as "5" in "15".
            result.append(column);
            if(!containsValue){
                result.append(" not ");
            }
            result.append(" like '%").append(value).append("%' ");
        }
        return result.toString();
    }

    //物理表查询表单 列表展示
    @Override
    public List<String> getPhysicalListDisplayDatas(ListDisplayDataBean bean) {
        List<String> fieldValues = bean.getFieldValues();
        List<String> otherParams = bean.getOtherParams();
        if (fieldValues.size() == 0) {
            //为空直接返回即可
            return fieldValues;
        }

        // A null field is replaced by a blank Field, so the property lookups below fall back to
        // their defaults.
        IField field = Optional.ofNullable(bean.getField()).orElse(new Field());
        JSONObject otherProperties = Optional.ofNullable(JSONObject.parseObject(field.getOtherProperties())).orElse(new JSONObject());
        String displayLevel = Util.null2String(otherProperties.get("displayLevel"));
        int level = getLevel(displayLevel);
        String separator = Util.null2String(otherProperties.getOrDefault("levelSeparator", SEPARATOR));

        List<String> results = new ArrayList<>();
        // The first row's params supply multiSelect and fieldId for all rows.
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
        StringBuilder ids = new StringBuilder();
        // Collects the distinct non-empty row ids into a comma-terminated list. Sub-form rows use
        // their "id" value instead of form_table_id.
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));//获取当前的解析数据,主表的数据
            String id = StringUtils.toString(currentParamsObj.get("form_table_id"));
            if (Util.isNotEmpty(currentParamsObj.get("sub_form_id"))) {
                id = StringUtils.toString(currentParamsObj.get("id"));
            }
            if (ids.indexOf(id + ",") == -1 && !StringUtils.isEmpty(id)) {
                ids.append(id).append(",");
            }
        }
        List<String> ids_temp = new ArrayList<>();
        // The two passes flatten the values into single ids: "1,11;2" gives ["1","11;2"] and then
        // ["1","11","2"].
        for(String fieldValue : fieldValues){
            if(Util.isNotEmpty(fieldValue)){
                ids_temp.addAll(Arrays.asList(fieldValue.split(",")));
            }
        }
        //对ids_temp重新处理
        List<String> new_ids_temp = new ArrayList<>();
        for(String id:ids_temp){
            if(Util.isNotEmpty(id)){
                new_ids_temp.addAll(Arrays.asList(id.split(";")));
            }
        }
        //处理结束
        Map<String,String> idToVlaue = buildIdtoValueMap(bean, fieldValues);
        Map<String, String> cascaderOptionMap = new HashMap<>();
        // The template option map is loaded only when the field's component key equals this
        // service's key. Otherwise ids the browser lookup does not resolve show as empty names.
        if (Util.equals(field.getComponentKey(),getComponentKey())) {
            cascaderOptionMap = ebCommonListUtil.getCascaderOptionMap(StringUtils.toString(paramsObj.get("fieldId")), Util.null2String(otherProperties.get("templateId")));
        }
        for (int i = 0; i < otherParams.size(); i++) {
            String valueStr = fieldValues.get(i);
            String[] values = valueStr.split(";");
            List<String> contents = new ArrayList<>();
            List<Map<String, String>> optionList = new ArrayList<>();
            for (String value : values) {
                // Drops the leading levels; with "city" (level 2), the path "1,11,111" keeps only
                // "111".
                List<String> cascaderArr = Arrays.stream(value.split(",")).skip(level).collect(Collectors.toList());
                List<String> cascaderList = new ArrayList<>();
                for (String cascader : cascaderArr) {
                    String cascaderName = StringUtils.toString(idToVlaue.get(cascader));
                    // Ids the browser lookup did not resolve fall back to the template option map.
                    if(Util.isEmpty(cascaderName)){
                        cascaderName = Util.null2String(cascaderOptionMap.get(cascader));
                    }
                    cascaderList.add(cascaderName);
                }
                String name;
                //国家地区不使用 "/"进行拼接
                if(getClass() == CountryFieldServiceImpl.class){
                    name = String.join(",", cascaderList);
                }else {
                    name = String.join(separator, cascaderList);
                }
                Map<String, String> optionMap = new HashMap<>();
                optionMap.put("id", value);
                optionMap.put("name", name);
                optionList.add(optionMap);
                contents.add(name);
            }

            String result = null;
            // With a map result, each row becomes a JSON array of {id, name} per path, for example
            // [{"id":"1,11","name":"A/B"}]. Otherwise the names are joined with "," and passed
            // through replaceResult.
            if (bean.isMapResult()) {
                result = JSON.parseObjectToString(optionList);
            } else {
                result = String.join(MULTISELECT_SEPARATOR, contents);
                // An empty string skips replaceResult.
                if (result.length() > 0) {
                    result = replaceResult(result, multiSelect);
                }
            }

            results.add(result);
        }
        return results;
    }

    /**
     * "province", "city" and "district" (trimmed, case-insensitive) give 1, 2 and 3 leading levels
     * to skip; any other text gives 0. Callers pass non-null strings.
     */
    private static int getLevel(String displayLevel) {
        int level = 0;
        if ("province".equalsIgnoreCase(displayLevel.trim())) {
            level = 1;
        } else if ("city".equalsIgnoreCase(displayLevel.trim())) {
            level = 2;
        } else if ("district".equalsIgnoreCase(displayLevel.trim())) {
            level = 3;
        }
        return level;
    }

    /**
     * 将每组级联id替换为末级id，并依次拼接到fieldValue之后
     */
    public String buildLastIdFieldValue(String fieldValue, List idDataValues) {
        if (fieldValue == null) {
            fieldValue = "";
        }
        StringBuilder fieldValueBuilder = new StringBuilder(fieldValue);
        for (int idx = 0; idx < idDataValues.size(); idx++) {
            //替换为末级id
            String idValue = "";
            List<String> temp = (List<String>) idDataValues.get(idx);
            String s = temp.get(temp.size() - 1);
            temp.clear();
            temp.add(s);
            idDataValues.set(idx, temp);
            idValue = StringUtils.toString(((List) idDataValues.get(idx)).get(0));

            if (idx == idDataValues.size() - 1) {
                fieldValueBuilder.append(idValue);

            } else {
                fieldValueBuilder.append(idValue).append(MULTISELECT_SEPARATOR);
            }
        }
        fieldValue = fieldValueBuilder.toString();
        return fieldValue;
    }


    /**
     * Sends one lookup request per row that has a value, at matching positions in otherParams and
     * ids_temp, through the inherited ebFormBrowserApiService. All returned entities are merged
     * into a single id-to-content map, and a repeated id keeps the last content seen.
     */
    protected Map<String, String> buildIdtoValueMap(ListDisplayDataBean bean, List<String> ids_temp) {
        SimpleEmployee user = bean.getUser();
        List<String> otherParams = bean.getOtherParams();
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        //获取每行数据的id
        List<String> idList = otherParams.stream().map(com.alibaba.fastjson.JSON::parseObject).filter(Util::isNotEmpty).map(e -> Util.null2String(e.get("id"))).collect(Collectors.toList());
        //调用通用组件批量获取接口
        List<FdBrowserDataDto> fdBrowserDataDtoList = new ArrayList<>();
        for (int i = 0; i < idList.size(); i++) {
            if (ids_temp.size() >= i + 1) {
                FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
                fdBrowserDataDto.setFieldId(fieldId);
                fdBrowserDataDto.setComponentKey(getComponentKey());
                // Each row's ids are split on ";" and then on ",", so "1,11;2" requests [1,11,2].
                List<String> list = Arrays.stream(ids_temp.get(i).split(";")).flatMap(s -> Arrays.stream(s.split(","))).collect(Collectors.toList());
                fdBrowserDataDto.setBrowserDataIds(list);
                fdBrowserDataDto.setFormId(paramsObj.getLongValue("formId"));
                fdBrowserDataDto.setRowId(idList.get(i));
                fdBrowserDataDtoList.add(fdBrowserDataDto);
            }
        }
        Map<String, List<FormBrowserEntityDto>> resultList = ebFormBrowserApiService.queryBrowserDataByList(fdBrowserDataDtoList, user);
        //遍历 构建id:name的map结构
        Map<String, String> idToVlaue = new HashMap<>();
        resultList.forEach((fieldKey, fieldValue) -> {
            if (CollectionUtils.isNotEmpty(fieldValue)) {
                for (FormBrowserEntityDto map : fieldValue) {
                    idToVlaue.put(StringUtils.toString(map.getId()), StringUtils.toString(map.getContent()));//以id为key name为value
                }
            }
        });
        return idToVlaue;
    }

    /**
     * Splits each option's ids on "," and its names on the path separator ("/", or "," for
     * Country), and pairs them level by level as {id, name} maps appended to fieldMap[fieldId].
     * ("1,11","A/B") adds {1,A} and {11,B}. When the counts differ, the option is logged and
     * skipped. The return value is the option ids joined by ";".
     */
    private String buildEdc(Map<String, List<Object>> fieldMap, String fieldId, List<SimpleItem> options) {
        String optonSeparator = SEPARATOR;
        if (getClass() == CountryFieldServiceImpl.class){//国家地区
            optonSeparator = MULTISELECT_SEPARATOR;
        }
        List<Object> fieldValues = fieldMap.get(fieldId);
        // A missing or empty list is replaced by a new one. A non-empty list is appended to in
        // place and then stored again.
        if(Util.isEmpty(fieldValues)){
            fieldValues = new ArrayList<>();
        }
        List<Map<String, String>> singleItemList = new ArrayList<>();
        for (SimpleItem option : options) {
            String idsStr = Util.null2String(option.getId());
            String namesStr = Util.null2String(option.getName());
            String[] ids = idsStr.split(MULTISELECT_SEPARATOR);
            String[] names = namesStr.split(optonSeparator);
            if(ids.length == names.length){
                for (int i = 0; i < ids.length; i++) {
                    HashMap<String, String> item = new HashMap<>();
                    item.put("id", ids[i]);
                    item.put("name", names[i]);
                    singleItemList.add(item);
                }
            }else{
                logger.error("级联字段异常 fieldId:{} dataId:{}", fieldId);
            }

        }
        fieldValues.addAll(singleItemList);
        fieldMap.put(fieldId, fieldValues);
        return options.stream().map(SimpleItem::getId).collect(Collectors.joining(MULTISELECT_SEPARATOR_DB));
    }

    /**
     * Maps each stored path to names joined by "/", joins the paths with ",", then applies the
     * same token replacement and single trailing-comma removal as replaceResult. With 1→A and
     * 11→B, "1,11" gives "A/B". No levels are skipped.
     */
    public static String idMapToValue(String valueStr, Map<String, Object> idToVlaue) {
        String[] values = valueStr.split(";");
        List<String> contents = new ArrayList<>();
        // values数组是数据库中存的id，idToVlaue是id：name的map
        for (String value : values) {
            String[] cascaderArr = value.split(",");
            List<String> cascaderList = new ArrayList<>();
            for (String cascader : cascaderArr) {
                String cascaderName = StringUtils.toString(idToVlaue.get(cascader));
                cascaderList.add(cascaderName);
            }
            String name = String.join(SEPARATOR, cascaderList);
            contents.add(name);
        }
        String result = String.join(MULTISELECT_SEPARATOR, contents);
        if (result.length() > 0) {
            result = result.replaceAll("\\$\\|\\$，\\$\\|\\$", MULTISELECT_SEPARATOR);
            if (result.endsWith(MULTISELECT_SEPARATOR)) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    /**
     * Same as above, but when the component key is Country's, the level names are joined with ","
     * instead of "/".
     */
    public static String idMapToValue(String valueStr, Map<String, Object> idToVlaue,String componentKey) {
        String[] values = valueStr.split(";");
        List<String> contents = new ArrayList<>();
        for (String value : values) {
            String[] cascaderArr = value.split(",");
            List<String> cascaderList = new ArrayList<>();
            for (String cascader : cascaderArr) {
                String cascaderName = StringUtils.toString(idToVlaue.get(cascader));
                cascaderList.add(cascaderName);
            }
            String name;
            if (ComponentKeyAndDesc.Country.getComponentKey().equals(componentKey)){
                name = String.join(MULTISELECT_SEPARATOR, cascaderList);
            }else {
                name = String.join(SEPARATOR, cascaderList);
            }
            contents.add(name);
        }
        String result = String.join(MULTISELECT_SEPARATOR, contents);
        if (result.length() > 0) {
            result = result.replaceAll("\\$\\|\\$，\\$\\|\\$",MULTISELECT_SEPARATOR);
            if (result.endsWith(MULTISELECT_SEPARATOR)) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    /**
     * Accepts either a flat list of strings, treated as one path, or a list of paths, and returns
     * the last id of each non-empty path. ["1","11"] gives ["11"], and [["1","11"],["2"]] gives
     * ["11","2"]. Only the first element's type decides which form is assumed.
     */
    public static List<String> formatCascaderGroupSearchParam(List tempList) {
        List<List<String>> entryValue = new ArrayList<>();
        if (Util.isNotEmpty(tempList)) {
            Object o = tempList.get(0);
            if (o instanceof String) {
                List<String> listValue = new ArrayList<>();
                for (Object temp : tempList) {
                    listValue.add(Util.null2String(temp));
                }
                entryValue.add(listValue);
            } else {
                entryValue = tempList;
            }
        }
        List<String> optionIds = entryValue.stream().filter(Util::isNotEmpty).map(s -> s.get(s.size() - 1)).collect(Collectors.toList());
        return optionIds;
    }


}
