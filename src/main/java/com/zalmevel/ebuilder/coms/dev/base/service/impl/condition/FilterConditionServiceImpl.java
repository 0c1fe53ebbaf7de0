/*
 * Turns the stored configuration of a query/filter component into three things for the caller: a
 * map of default filter values, a WeaSearchCondition holding groups, items and row layout, and the
 * ids of classification options the current user may see. Each public method reads the component
 * config through getComponentConfig and walks its "filterField" list of maps. getSearchCondition
 * may first pad that list with dataset fields, then prunes it through prefilterFields using the
 * permitted option ids. Those ids come from a relation table plus two right-filtered queries,
 * which run side by side on a shared two-thread pool and are joined by a latch.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.impl.condition;

import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.common.component.search.group.WeaSearchConditionGroup;
import com.zalmevel.common.component.search.item.WeaSearchConditionItem;
import com.zalmevel.common.component.search.item.WeaSearchConditionItemType;
import com.zalmevel.common.component.search.item.WeaSearchConditionOption;
import com.zalmevel.common.component.search.layout.WeaSearchConditionLayout;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.common.threadPool.constant.RunModeConstant;
import com.zalmevel.ebuilder.common.enums.PermissionRelationType;
import com.zalmevel.ebuilder.common.function.right.DataRightUtil;
import com.zalmevel.ebuilder.common.function.right.enums.DataRightType;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.MultilingualUtil;
import com.zalmevel.ebuilder.common.util.NestedStopWatch;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.dev.base.dao.PermissionRelationDao;
import com.zalmevel.ebuilder.coms.dev.base.dto.SearchConditionDto;
import com.zalmevel.ebuilder.coms.dev.base.service.condition.CommonConditionService;
import com.zalmevel.ebuilder.coms.dev.base.service.condition.FilterConditionService;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.biz.VariableParserBiz;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.util.FieldUtils;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 查询/筛选组件服务实现类
 */
@Service
public class FilterConditionServiceImpl extends BaseServiceImpl implements FilterConditionService {
    /**
     * Component types whose condition-type options lose the ids listed in disableOption, so these
     * fields offer no equal/not-equal choice. The match in getSearchCondition is an exact,
     * case-sensitive List.contains on compType.
     */
    public static final List<String> disableComp = Arrays.asList("Ebuilder", "Mainline", "ChanceComponent",
            "ProductionComponent", "ContractComponent", "AgendaComponent", "ModuleComponent",
            "ClueComponent",
            "OrderComponent", "ActivityComponent", "WorkreportComponent", "CompetitorComponent", "KpiFlowComponent",
            "PaaS", "QuoteComponent", "AttendComponent", "Department", "Employee", "Task", "Document", "Workflow",
            "FormComponent", "CustomerComponent", "ContactComponent", "DataSource", "ODocReceiveComponent",
            "Subcompany", "DataTable", "TableComponent", "TreeSelect", "RelateBrowser", "EmployeeScope",
            "EmployeeOrganization", "EmployeeShare", "ODocReceiveComponent", "RelateODoc", "CashBook",
            "ImageComponent",
            "FileComponent", "EinvoiceComponent", "RelateTag", "CheckBox", "SelectMultiple");

    /**
     * Option ids stripped from the condition-type options of every component type in disableComp.
     */
    public static final List<String> disableOption = Arrays.asList("eq", "notEq");
    /**
     * Supplies the dataset-to-fields map and builds each field's search item from the assembled
     * params.
     */
    @Autowired
    private CommonConditionService commonConditionService;
    /**
     * Reads the option ids recorded for a component in the permission relation table, and runs the
     * permission-wrapped SQL built in listGroupOptionIdsByRight.
     */
    @Autowired
    private PermissionRelationDao permissionRelationDao;

    /**
     * Shared by all requests, with two threads. Under CallerRunsPolicy, a task that the pool
     * cannot take runs on the submitting thread, so execute never rejects the two permission
     * queries and the latch in getCustomGroupOptionIdsWithPermission is still counted down.
     */
    private ExecutorService poolExecutor = ThreadPoolUtil.getPool("eBuilderFilterConditionPoolExecutor",
            2,
            2,
            60, 0, RunModeConstant.SYNQUEUE,
            new ThreadPoolExecutor.CallerRunsPolicy());


    /**
     * Returns a map from filter field id to its default value. It is empty when the config is null
     * or has no "filterField". Classification fields yield the list of checked option ids. Other
     * fields have their default values parsed, and are skipped when both start and end end up
     * empty. The rest go through getDefaultValue with a mode string picked by the first matching
     * type test: select, date, number, browser, cascade, then input.
     */
    @Override
    public Map<String, Object> getFilterDefaultValue(Long pageId, String comId) {
        Map<String, Object> result = new HashMap<>();
        //获取组件的config配置
        Map<String, Object> config = getComponentConfig(pageId, comId);
        if (config != null && config.containsKey("filterField")) {
            // 从config配置中获取过滤字段以及默认值的选择方式
            Map<String, Object> filterCom = (Map<String, Object>) config.get("filterCom");
            List<Map<String, Object>> datasetMaps = (List<Map<String, Object>>) filterCom.get("datasetMap");
            // Only the first dataset feeds the field-metadata lookup, so "datasetMap" must hold at
            // least one entry here.
            Map<String, Object> mainDataset = datasetMaps.get(0);
            Map<String, Map<String, Object>> tableToFieldsMap = commonConditionService.getTableToFieldsMap(mainDataset);
            List<Map<String, Object>> filterFields = (List<Map<String, Object>>) config.get("filterField");
            for (Map<String, Object> filterField : filterFields) {
                // 获取字段类型以及默认值相关的信息
                Map<String, Object> fieldData = (Map<String, Object>) filterField.get("fieldData");
                String id = Util.null2String(filterField.get("id"));
                String actionType = Util.null2String(filterField.get("actionType"));
                String type = Util.null2String(filterField.get("type"));
                String compType = Util.null2String(filterField.get("compType"));
                String fieldName = Util.null2String(filterField.get("fieldName"));
                // id字段按字符串处理
                if ("id".equalsIgnoreCase(fieldName)) {
                    type = "String";
                }
                // The key is added only when at least one option has isChecked "true". Unchecked
                // classifications leave no entry at all.
                if ("classification".equals(actionType)) {
                    List<String> selected = new ArrayList<>();
                    List<Map<String, Object>> filterOpts = (List<Map<String, Object>>) fieldData.get("filterOpts");
                    for (Map<String, Object> option : filterOpts) {
                        if ("true".equals(Util.null2String(option.get("isChecked")))) {
                            selected.add(Util.null2String(option.get("id")));
                        }
                    }
                    if (selected.size() > 0) {
                        result.put(id, selected);
                    }
                    continue;
                }
                // A missing dataset becomes an empty map, so groupId, datasetType and objId read
                // as empty strings instead of throwing.
                Map<String, Object> dataset = Optional.ofNullable((Map<String, Object>) filterField.get("dataset")).orElse(new HashMap<>(0));
                String groupId = Util.null2String(dataset.get("groupId"));
                String datasetType = Util.null2String(dataset.get("datasetType"));
                Map<String, Object> dftValue = (Map<String, Object>) fieldData.get("dftValue");
                String defaultType = Util.null2String(dftValue.get("defaultType"));
                String startValue = Util.null2String(dftValue.get("startValue"));
                String endValue = Util.null2String(dftValue.get("endValue"));
                String objId = Util.null2String(dataset.get("id"));
                Map<String, Object> fieldBasic = new HashMap<>();
                // fieldBasic is the metadata of this field, looked up by its dataset id and then
                // its field name. It stays empty when either lookup misses, and only the browser
                // branch uses it.
                if (Util.isNotEmpty(tableToFieldsMap) && tableToFieldsMap.get(objId) != null) {
                    fieldBasic = (Map<String, Object>) Optional.ofNullable(tableToFieldsMap.get(objId).get(fieldName)).orElse(Collections.emptyMap());
                }
                // 如果含有变量，则需要解析
                if (!"1".equals(defaultType)) {
                    startValue = VariableParserBiz.parse(startValue);
                    endValue = VariableParserBiz.parse(endValue);
                    // 表示默认日期
                    if ("2".equals(defaultType) && QueryFilterBiz.judgeDate(type, compType)) {
                        if (startValue.contains(",")) {
                            endValue = startValue.split(",")[1];
                            startValue = startValue.split(",")[0];
                        } else {
                            endValue = startValue;
                        }
                    }
                }
                String startValueSpan = Util.null2String(dftValue.get("startValueSpan"));
                // With both ends empty the field gets no entry, so the caller sees no default for
                // it.
                if (Util.isEmpty(startValue) && Util.isEmpty(endValue)) {
                    continue;
                }
                // 如果是判断组件类型为选择类型(多选、单选、下拉单选)
                if (QueryFilterBiz.judgeSelect(type, compType)) {
                    // 判断是否ComboSelect
                    if ("ComboSelect".equalsIgnoreCase(compType)) {
                        result.put(id, startValue);
                        continue;
                    }
                    result.put(id, getDefaultValue(startValue, endValue, startValueSpan, "select"));
                    continue;
                }
                // 判断日期相关组件
                if (QueryFilterBiz.judgeDate(type, compType)) {
                    // 判断是否开启选项
                    if ("1".equals(dftValue.get("optionEnable"))) {
                        if (!"1".equals(defaultType)) {
                            endValue = startValue + "," + endValue;
                            startValue = "customDate";
                        }
                        result.put(id, getDefaultValue(startValue, endValue, startValueSpan, "dateSelect"));
                        continue;
                    }
                    // The cast relies on "date" mode returning a list of strings.
                    List<String> list = (List<String>) getDefaultValue(startValue, endValue, startValueSpan, "date");
                    // sql方式去掉为空的值
                    if ("sql".equals(groupId) || ("sqlNew".equals(groupId) && "Placeholder".equalsIgnoreCase(type)) ||
                            ("sql".equals(datasetType) && "Placeholder".equalsIgnoreCase(type))
                            || "weaver-esb-setting-serviceesbCustom".equalsIgnoreCase(groupId)) {
                        list = list.stream().filter(Util::isNotEmpty).collect(Collectors.toList());
                    }
                    result.put(id, list);
                    continue;
                }
                // 数字相关组件类型
                if (QueryFilterBiz.judgeNumber(type, compType)) {
                    // Only NumberComponent and Money switch to option selection when optionEnable
                    // is "1". Other numeric types fall through to the range handling below.
                    if (("NumberComponent".equalsIgnoreCase(compType) || "Money".equalsIgnoreCase(compType)) && "1".equals(dftValue.get("optionEnable"))) {
                        result.put(id, getDefaultValue(startValue, endValue, startValueSpan, "numberSelect"));
                        continue;
                    }
                    // 占位符及ESB自定义数据集按输入框处理
                    boolean inputNumber = ("sqlNew".equals(groupId) && "Placeholder".equalsIgnoreCase(type)) ||
                            ("sql".equals(datasetType) && "Placeholder".equalsIgnoreCase(type)) || "weaver-esb-setting-serviceesbCustom".equalsIgnoreCase(groupId);
                    result.put(id, getDefaultValue(startValue, endValue, startValueSpan, inputNumber ? "input" : "number"));
                    continue;
                }
                // 判断浏览按钮组件相关类型
                if (QueryFilterBiz.judgeBrowser(type, compType)) {
                    result.put(id, getDefaultValue(startValue, endValue, startValueSpan, "browser", compType, fieldBasic));
                    continue;
                }
                // 处理层级类型的组件
                if (QueryFilterBiz.judgeCascade(type, compType)) {
                    result.put(id, getDefaultValue(startValue, endValue, startValueSpan, "cascade", compType, null));
                    continue;
                }
                result.put(id, getDefaultValue(startValue, endValue, startValueSpan, "input"));
            }
        }
        return result;
    }


    /**
     * Builds the full search form for a page component. It starts with a common group, adds an
     * "other" group when every dataset matches the first, then creates one layout per remaining
     * field and up to two items per field. Items are keyed by field id and by id +
     * "_condition_type". A BIZ main dataset short-circuits to an empty condition.
     */
    @Override
    public WeaSearchCondition getSearchCondition(SearchConditionDto searchConditionDto) {
        Long pageId = searchConditionDto.getPageId();
        String compId = searchConditionDto.getCompId();
        TerminalType terminalType = searchConditionDto.getTerminalType();
        NestedStopWatch stopWatch = searchConditionDto.getNestedStopWatch();
        // 直接获取组件配置信息
        Map<String, Object> config = getComponentConfig(pageId, compId);
        // 获取多语言参数信息
        Map<String, String> labelMap = MultilingualUtil.getLabelMap(pageId, I18nLanguageUtil.getLangId(UserContext.getUserId()), TenantContext.getCurrentTenantKey());
        Map<String, Object> filterCom = (Map<String, Object>) config.get("filterCom");
        String conditionId = Util.null2String(filterCom.get("conditionId"));
        WeaSearchCondition weaSearchCondition = new WeaSearchCondition(conditionId);
        // A null quickSearch and an empty one mean different things below. Null marks no field,
        // while an empty list marks every field as quick-search.
        List<Map<Object, Object>> quickSearch = MapUtils.getListMapObject(config, "quickSearch");
        //快速搜索的字段存入set，方便判断字段是否在快速搜索中
        Set<String> quickSearchFieldMap = quickSearchToFieldSet(quickSearch);
        List<WeaSearchConditionGroup> conditionGroups = new ArrayList<>();
        // 处理默认分组放在第一组
        conditionGroups.add(new WeaSearchConditionGroup("commonGroup", SystemEnv.getHtmlLabelName(93119L, "常用条件")));
        List<Map<String, Object>> datasetMaps = MapUtils.getListMapObject(filterCom, "datasetMap", new ArrayList<>());
        // 所有数据集一致时增加其它条件分组
        boolean otherCondition = true;
        //处理数据集信息
        Map<String, Map<String, Object>> tableToFieldsMap = new HashMap<>();
        // With no datasets, otherCondition stays true, but neither the other group nor the padding
        // of fields happens, because both also need a dataset.
        if (datasetMaps.size() > 0) {
            //第一个数据集用来与后续的数据集判断是否一致
            Map<String, Object> mainDataset = datasetMaps.get(0);
            String datasetGroup = Util.null2String(mainDataset.get("groupId"));
            String datasetId = Util.null2String(mainDataset.get("id"));
            String sourceType = Util.null2String(mainDataset.get("type"));
            //业务数据集不处理
            if ("BIZ".equals(sourceType)) {
                return new WeaSearchCondition();
            }
            //保存数据集 对应 字段信息
            tableToFieldsMap.putAll(commonConditionService.getTableToFieldsMap(mainDataset));
            // The first dataset is compared with itself as well. Any dataset that differs in type,
            // id or groupId turns off both the other group and the padding of fields.
            for (Map<String, Object> datasetMap : datasetMaps) {
                if (!(sourceType.equals(Util.null2String(datasetMap.get("type")))
                        && datasetId.equals(Util.null2String(datasetMap.get("id")))
                        && datasetGroup.equals(Util.null2String(datasetMap.get("groupId"))))) {
                    otherCondition = false;
                    break;
                }
            }
            if (otherCondition) {
                conditionGroups.add(new WeaSearchConditionGroup("otherGroup", SystemEnv.getHtmlLabelName(115070L, "其它条件"), true, 3, true));
            }
        }
        weaSearchCondition.setGroups(conditionGroups);
        // Without filter fields, the caller gets the groups only, with no items or layout.
        if (!config.containsKey("filterField")) {
            return weaSearchCondition;
        }
        List<Map<String, Object>> filterFields = (List<Map<String, Object>>) config.get("filterField");
        // 补充模型中未添加的字段
        if (otherCondition && datasetMaps.size() > 0) {
            // Padding returns a new list and leaves the config's list unchanged. It uses the field
            // map of whichever entry tableToFieldsMap yields first.
            filterFields = replenishFilterFields(filterFields, tableToFieldsMap.values().stream().findFirst().get(), datasetMaps.get(0));
        }
        // 前置过滤部分查询筛选字段
        List<String> visibleCustomOptionIds = getCustomGroupOptionIdsWithPermission(config, compId, stopWatch);
        prefilterFields(filterFields, tableToFieldsMap, visibleCustomOptionIds);
        int filterFieldSize = filterFields.size();
        if (filterFieldSize == 0) {
            return weaSearchCondition;
        }
        // 普通控件key为筛选字段id，条件控件key为：筛选字段id+_condition_type
        Map<String, WeaSearchConditionItem> items = new HashMap<>(filterFieldSize * 2);
        // 计算实际行数
        int capacity = terminalType == TerminalType.PC ? (int) Math.ceil(Double.valueOf(filterFieldSize) / 2) : filterFieldSize;
        List<List<WeaSearchConditionLayout>> rows = new ArrayList<>(capacity);
        for (int i = 0; i < capacity; i++) {
            rows.add(new ArrayList<>(2));
        }
        // Only "field" entries have their options fetched, in one batch against the first dataset.
        // The result is shared by every item built in the loop.
        List<String> optionFieldNames = filterFields.stream().filter(field -> {
            String actionType = Util.null2String(field.get("actionType"));
            return "field".equals(actionType);
        }).map(field -> MapUtils.getString(field, "fieldName")).collect(Collectors.toList());
        // 批量获取字段选项
        Map<String, List<Map<String, Object>>> optionsBatch = datasetMaps.isEmpty() ? new HashMap<>()
                : getOptionsBatch(JSONUtil.convertMapToBean(datasetMaps.get(0), Dataset.class), optionFieldNames);
        for (int i = 0; i < filterFieldSize; i++) {
            // Integer division pairs the fields on PC: i = 0,1 go to row 0, i = 2,3 to row 1, and
            // i = 4 to row 2.
            int layoutIndex = terminalType == TerminalType.PC ? (i + 2) / 2 - 1 : i;
            List<WeaSearchConditionLayout> layouts = rows.get(layoutIndex);

            Map<String, Object> field = filterFields.get(i);
            String id = Util.null2String(field.get("id"));
            String conditionTypeId = id + "_condition_type";
            String fieldName = Util.null2String(field.get("fieldName"));
            String type = Util.null2String(field.get("type"));
            String compType = Util.null2String(field.get("compType"));
            String actionType = Util.null2String(field.get("actionType"));
            boolean customActionType = "custom".equalsIgnoreCase(actionType);
            String hide = Util.null2String(field.get("hide"));
            String formatType = Util.null2String(field.get("formatType"));
            Map<String, Object> dataset = MapUtils.getMapObject(field, "dataset", Collections.emptyMap());
            Map<String, Object> fieldData = MapUtils.getMapObject(field, "fieldData", Collections.emptyMap());
            Map<String, Object> dftValue = MapUtils.getMapObject(fieldData, "dftValue", Collections.emptyMap());
            String defaultType = Util.null2String(dftValue.get("defaultType"));
            String startValue = Util.null2String(dftValue.get("startValue"));
            String endValue = Util.null2String(dftValue.get("endValue"));
            //字段配置的placeholderType优先作为组件类型
            if (field.get("config") instanceof Map) {
                Map<String, Object> configMap = (Map<String, Object>) field.get("config");
                String placeholderType = Util.null2String(configMap.get("placeholderType"));
                if (!"".equals(placeholderType)) {
                    compType = placeholderType;
                }
            }
            //处理浏览框的module & type
            Map<String, Object> browserParams = MapUtils.getMapObject(field, "browserParams");
            // 如果含有变量，则需要解析
            if (!"1".equals(defaultType)) {
                startValue = VariableParserBiz.parse(startValue);
                endValue = VariableParserBiz.parse(endValue);
                // 表示默认日期
                if ("2".equals(defaultType) && QueryFilterBiz.judgeDate(type, compType)) {
                    if (startValue.contains(",")) {
                        endValue = startValue.split(",")[1];
                        startValue = startValue.split(",")[0];
                    } else {
                        endValue = startValue;
                    }
                }
            }
            String startValueSpan = Util.null2String(dftValue.get("startValueSpan"));
            // Multi-select is assumed unless fieldData says exactly "false"; a missing value
            // counts as true.
            Boolean multiSelect = !"false".equals(Util.null2String(fieldData.get("multiSelectCondition")));
            // 记录当前普通控件
            WeaSearchConditionItem weaSearchConditionItem = null;
            // 记录当前条件控件
            WeaSearchConditionItem conditionTypeItem = null;
            String displayName = MultilingualUtil.getMultilingualName(fieldData.get("displayName"), labelMap);
            // The layout lists the condition-type key before the field key. The condition-type
            // item may never be created, for example for custom or classification fields.
            WeaSearchConditionLayout weaSearchConditionLayout = new WeaSearchConditionLayout(id, displayName, "commonGroup", new String[]{conditionTypeId, id});
            // 标识是否设为快速搜索
            weaSearchConditionLayout.setNeedQuickSearch((quickSearch != null && quickSearch.isEmpty()) || quickSearchFieldMap.contains(fieldToStringKey(field)));
            // 处理隐藏字段
            if ("1".equals(hide)) {
                weaSearchConditionLayout.setCustom(true);
                weaSearchConditionLayout.setHide(true);
            }
            // Only text fields on PC get the help tip about space-separated OR and plus-joined AND
            // searches.
            if (terminalType == TerminalType.PC && QueryFilterBiz.judgeText(type, compType)) {
                weaSearchConditionLayout.setHelpTip(SystemEnv.getHtmlLabelName(119216L, "搜索提示")
                        + "\n" + SystemEnv.getHtmlLabelName(119217L, "1、输入'A B'表示查询符合'A'或者'B'的记录;")
                        + "\n" + SystemEnv.getHtmlLabelName(119218L, "2、输入'A+B'表示查询符合'A'并且符合'B'的记录;"));
                Map<String, Object> tipProps = new HashMap<>();
                tipProps.put("placement", "top");
                weaSearchConditionLayout.setHelpTipProps(tipProps);
            }
            if ("field".equals(actionType) || customActionType) {
                String groupId = Util.null2String(dataset.get("groupId"));
                String objId = Util.null2String(dataset.get("id"));
                String sourceType = Util.null2String(dataset.get("type"));
                String datasetType = Util.null2String(dataset.get("datasetType"));
                Map<String, Object> params = new HashMap<>();
                params.put("type", type);
                params.put("compType", compType);
                params.put("componentKey", compType);
                params.put("startValue", startValue);
                params.put("endValue", endValue);
                params.put("startValueSpan", startValueSpan);
                params.put("multiSelect", multiSelect);
                params.put("fieldName", fieldName);
                params.put("fieldId", id);
                params.put("objId", objId);
                params.put("sourceType", Util.null2String(dataset.get("type")));
                params.put("groupId", groupId);
                params.put("showName", displayName);
                params.put("formatType", formatType);
                //处理浏览框的module & type
                if (MapUtils.isNotEmpty(browserParams)) {
                    params.put("browserParams", browserParams);
                }
                // 处理选项开关
                if (dftValue.containsKey("optionEnable")) {
                    params.put("optionEnable", Util.null2String(dftValue.get("optionEnable")));
                }
                // The filter sets are passed twice: once inside params and once as a separate list
                // argument.
                List<Map<String, Object>> listFilterSets = new ArrayList<>();
                if (dftValue.containsKey("listFilterSets")) {
                    params.put("listFilterSets", dftValue.get("listFilterSets"));
                    listFilterSets = (List<Map<String, Object>>) dftValue.get("listFilterSets");
                }
                Map<String, Object> fieldBasic = new HashMap<>();
                if (Util.isNotEmpty(tableToFieldsMap) && tableToFieldsMap.get(objId) != null) {
                    fieldBasic = (Map<String, Object>) Optional.ofNullable(tableToFieldsMap.get(objId).get(fieldName)).orElse(Collections.emptyMap());
                }
                // Custom fields get an empty Dataset. For other fields the dataset "type" must
                // name a SourceType constant, since Enum.valueOf throws IllegalArgumentException
                // on an empty or unknown name.
                Dataset datasetObj = customActionType ? new Dataset() : new Dataset(objId, SourceType.valueOf(sourceType), groupId, null, datasetType);
                // The last argument is null when the dataset id has no entry in the table map.
                weaSearchConditionItem = commonConditionService.getWeaSearchConditionItemByField(params, terminalType, fieldBasic, 0, listFilterSets, dftValue, optionsBatch, datasetObj, tableToFieldsMap.get(objId));
                items.put(id, weaSearchConditionItem);
                // 单选多选强制值处理
                if ("RadioBox".equalsIgnoreCase(compType)) {
                    multiSelect = false;
                }
                if ("Checkbox".equalsIgnoreCase(compType)) {
                    multiSelect = true;
                }
                if ("Select".equalsIgnoreCase(compType)) {
                    multiSelect = false;
                }
                // 自定义类型补充浏览框信息，否则正常处理查询条件
                if (customActionType) {
                    WeaBrowserBean weaBrowserBean = weaSearchConditionItem.getBrowserBean();
                    if (weaBrowserBean != null) {
                        List<Map<String, Object>> browserParamsList = MapUtils.getListMapObject(fieldData, "browserParams", Collections.emptyList());
                        if (browserParamsList.size() > 0) {
                            Map<String, Object> browserMap = browserParamsList.get(0);
                            if (Util.isEmpty(weaBrowserBean.getType())) {
                                weaBrowserBean.setType(Util.null2String(browserMap.get("type")));
                            }
                            if (Util.isEmpty(weaBrowserBean.getModule())) {
                                weaBrowserBean.setModule(Util.null2String(browserMap.get("module")));
                            }
                        }
                    }
                } else {
                    List<WeaSearchConditionOption> options = FieldUtils.getConditionOptions(type, compType, groupId, multiSelect, fieldBasic);
                    // 参与流程以及经过节点使用特殊过滤方式，直接使用包含不包含，是否为空选项处理
                    if ("WorkflowNodes".equals(compType) || "WorkflowPathBrowser".equals(compType)) {
                        options = new ArrayList<>();
                        options.add(new WeaSearchConditionOption(FilterConditionTypeEnum.include.getId(), FilterConditionTypeEnum.include.getContent()));
                        options.add(new WeaSearchConditionOption(FilterConditionTypeEnum.notInclude.getId(), FilterConditionTypeEnum.notInclude.getContent()));
                        options.add(new WeaSearchConditionOption(FilterConditionTypeEnum.isNull.getId(), FilterConditionTypeEnum.isNull.getContent()));
                        options.add(new WeaSearchConditionOption(FilterConditionTypeEnum.isNotNull.getId(), FilterConditionTypeEnum.isNotNull.getContent()));
                    }
                    // 部分组件去除等于、不等于条件
                    if (disableComp.contains(compType)) {
                        options = options.stream().filter(e -> !disableOption.contains(e.getId())).collect(Collectors.toList());
                    }
                    // The first remaining option becomes the preselected comparison. When none
                    // remain, there is no condition-type item, although the layout still names its
                    // key.
                    if (Util.isNotEmpty(options)) {
                        conditionTypeItem = new WeaSearchConditionItem(WeaSearchConditionItemType.SELECT);
                        conditionTypeItem.setCondition(Boolean.TRUE);
                        conditionTypeItem.setOptions(options);
                        conditionTypeItem.setValue(options.get(0).getId());
                        items.put(conditionTypeId, conditionTypeItem);
                    }
                }
            } else if ("classification".equals(actionType)) {
                List<Map<String, Object>> filterOpts = (List<Map<String, Object>>) fieldData.get("filterOpts");
                multiSelect = "multiple".equals(Util.null2String(fieldData.get("optMode")));
                weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.SELECT);
                weaSearchConditionItem.setMultiple(multiSelect);
                List<WeaSearchConditionOption> conditionOptions = new ArrayList<>();
                List<String> defaultValue = new ArrayList<>();
                for (Map<String, Object> option : filterOpts) {
                    conditionOptions.add(new WeaSearchConditionOption(Util.null2String(option.get("id")), MultilingualUtil.getMultilingualName(option.get("name"), labelMap)));
                    if ("true".equals(Util.null2String(option.get("isChecked")))) {
                        defaultValue.add(Util.null2String(option.get("id")));
                    }
                }
                Map<String, Object> otherParam = new HashMap<>();
                if (multiSelect) {
                    // Select-all is offered only in multi-select mode; cancelling a choice is
                    // always allowed.
                    otherParam.put("allowSelectAll", true);
                }
                otherParam.put("allowCancel", true);
                weaSearchConditionItem.setOtherParams(otherParam);
                weaSearchConditionItem.setOptions(conditionOptions);
                if (defaultValue.size() > 0) {
                    weaSearchConditionItem.setValue(defaultValue);
                }
                items.put(id, weaSearchConditionItem);
            }
            layouts.add(weaSearchConditionLayout);
        }
        weaSearchCondition.setItems(items);
        weaSearchCondition.setLayout(rows);
        return weaSearchCondition;
    }

    /**
     * Exposes the permitted classification option ids on their own, computed from the same config
     * the search form uses.
     */
    @Override
    public List<String> getCustomGroupOptionIds(SearchConditionDto searchConditionDto) {
        Long pageId = searchConditionDto.getPageId();
        String compId = searchConditionDto.getCompId();
        Map<String, Object> config = getComponentConfig(pageId, compId);
        return getCustomGroupOptionIdsWithPermission(config, compId, searchConditionDto.getNestedStopWatch());
    }

    /**
     * 前置过滤部分查询筛选字段
     */
    private void prefilterFields(List<Map<String, Object>> filterFields, Map<String, Map<String, Object>> tableToFieldsMap, List<String> visibleCustomOptionIds) {
        filterFields.removeIf(field -> {
            String actionType = Util.null2String(field.get("actionType"));
            if ("field".equals(actionType)) {
                // 过滤字段id、dataset为空的情况
                if (Util.isEmpty(field.get("id"))) {
                    return true;
                }
                Map<String, Object> dataset = MapUtils.getMap(field, "dataset");
                if (Util.isEmpty(dataset)) {
                    return true;
                }
                // 过滤数据集中不存在的字段
                String objId = Util.null2String(dataset.get("id"));
                Map<String, Object> tableFieldMap = tableToFieldsMap.get(objId);
                boolean fieldExists = Util.isNotEmpty(tableFieldMap) && tableFieldMap.containsKey(Util.null2String(field.get("fieldName")));
                return !fieldExists;
            } else if ("classification".equals(actionType)) {
                Map<String, Object> fieldData = MapUtils.getMapObject(field, "fieldData");
                List<Map<String, Object>> filterOpts = MapUtils.getListMapObject(fieldData, "filterOpts", Collections.emptyList());
                // 筛选有权限的分类选项
                filterOpts = filterOpts.stream().filter(option -> visibleCustomOptionIds.contains(option.get("id"))).collect(Collectors.toList());
                fieldData.put("filterOpts", filterOpts);
                return Util.isEmpty(filterOpts);
            } else if ("custom".equals(actionType)) {
                return false;
            }
            return true;
        });
    }

    /**
     * 根据当前人，获取有权限的自定义分组内的选项ID
     *
     * @param config    组件配置
     * @param compId    组件ID
     * @param stopWatch 耗时统计
     * @return 有权限的选项ID列表
     */
    private List<String> getCustomGroupOptionIdsWithPermission(Map<String, Object> config, String compId,
                                                               NestedStopWatch stopWatch) {
        List<String> result = new ArrayList<>();
        Long userId = UserContext.getUserId();
        String tenantKey = TenantContext.getCurrentTenantKey();
        // The running task is captured on the calling thread so that the async timings below nest
        // under it.
        NestedStopWatch.Task runningTask = NestedStopWatch.getRunningTask(stopWatch);
        // 原始筛选字段
        List<Map<String, Object>> filterFields = MapUtils.getListMapObject(config, "filterField", Collections.emptyList());
        // 权限数据是否已查询
        boolean initRelationPermisson = false;
        // 当前组件在权限中间表中记录的选项ID
        List<String> configVisibleItems = new ArrayList<>();
        // 当前有权限看的选项ID
        List<String> visibleItems = new ArrayList<>();
        // 当前没有权限看的选项ID
        List<String> notVisibleItems = new ArrayList<>();
        for (Map<String, Object> filterField : filterFields) {
            if ("classification".equals(filterField.get("actionType"))) {
                Map<String, Object> fieldData = MapUtils.getMap(filterField, "fieldData", Collections.emptyMap());
                List<Map<String, Object>> filterOpts = MapUtils.getListMapObject(fieldData, "filterOpts", Collections.emptyList());
                for (Map<String, Object> filterOpt : filterOpts) {
                    String optionId = Util.null2String(filterOpt.get("id"));
                    Map<String, Object> limitScope = MapUtils.getMapObject(filterOpt, "limitScope", Collections.emptyMap());
                    // 启用了可见范围时才判断权限
                    if ("true".equals(Util.null2String(limitScope.get("enable")))) {
                        //同一个组件只处理一次
                        if (!initRelationPermisson) {
                            NestedStopWatch.start(stopWatch, "查询筛选组件分类权限中间表");
                            configVisibleItems.addAll(permissionRelationDao.listItemsByPermission(PermissionRelationType.FILTERCONDITION_CUSTOMGROUP_OPTION, compId, tenantKey));
                            NestedStopWatch.stop(stopWatch);
                            // 并行查询可见与不可见的选项
                            if (configVisibleItems.size() > 0) {
                                // The count of 2 matches the two tasks below. Returning from await
                                // also makes the lists filled by the worker threads visible to
                                // this thread.
                                CountDownLatch countDownLatch = new CountDownLatch(2);
                                // A failed task is rethrown after the wait, so the request fails
                                // rather than returning partial permissions.
                                RuntimeException[] taskError = new RuntimeException[1];
                                poolExecutor.execute(countingDown(countDownLatch, taskError, () -> {
                                    Integer taskId = NestedStopWatch.startAsyncTask(stopWatch, "查询筛选组件可见分类选项", runningTask);
                                    visibleItems.addAll(listGroupOptionIdsByRight(compId, DataRightType.VIEW, userId, tenantKey));
                                    NestedStopWatch.stopAsyncTask(stopWatch, taskId);
                                }));
                                poolExecutor.execute(countingDown(countDownLatch, taskError, () -> {
                                    Integer taskId = NestedStopWatch.startAsyncTask(stopWatch, "查询筛选组件不可见分类选项", runningTask);
                                    notVisibleItems.addAll(listGroupOptionIdsByRight(compId, DataRightType.DISABLE_VIEW, userId, tenantKey));
                                    NestedStopWatch.stopAsyncTask(stopWatch, taskId);
                                }));
                                try {
                                    countDownLatch.await();
                                } catch (InterruptedException e) {
                                    throw new RuntimeException(e);
                                }
                                // Each task records its failure in the same slot, so when both
                                // fail only one exception is rethrown.
                                if (taskError[0] != null) {
                                    throw taskError[0];
                                }
                            }
                            // The flag is set even when nothing was recorded, so later restricted
                            // options do not query the table again.
                            initRelationPermisson = true;
                        }
                        // 该分组操作者不可见 或者 权限中间表中存储过该分组，但是当前操作者可见列表中没有，都看不到该分组内的选项
                        if (notVisibleItems.contains(optionId) || (configVisibleItems.contains(optionId) && (!visibleItems.contains(optionId)))) {
                            continue;
                        }
                    }
                    result.add(optionId);
                }
            }
        }
        return result;
    }

    /**
     * Counting down in finally releases the waiting thread even when the task throws. A
     * RuntimeException is stored for the caller to rethrow, while an Error still propagates after
     * the count-down.
     */
    private static Runnable countingDown(CountDownLatch latch, RuntimeException[] error, Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                error[0] = e;
            } finally {
                latch.countDown();
            }
        };
    }

    /**
     * The three bind values are added in the same order as the placeholders: relation id, tenant
     * key, relation type. The base SQL and these values go to DataRightUtil.getPermissionSQL
     * together with the right type's permission id and code, and the DAO runs the SQL it returns.
     * VIEW and DISABLE_VIEW share this path and differ only in those two right values.
     */
    private List<String> listGroupOptionIdsByRight(String compId, DataRightType dataRightType, Long userId, String tenantKey) {
        List<Map<String, Object>> paramsMap = new ArrayList<>();
        String sql = "select a.item_id from ebdd_permission_relation a where a.relation_id = ? and a.tenant_key = ? and a.relation_type = ? and a.delete_type = 0";
        paramsMap.add(MapUtils.of("relation_id", compId));
        paramsMap.add(MapUtils.of("tenant_key", tenantKey));
        paramsMap.add(MapUtils.of("relation_type", PermissionRelationType.FILTERCONDITION_CUSTOMGROUP_OPTION.name()));
        String permissionSql = DataRightUtil.getPermissionSQL(sql, paramsMap,
                "ebdd_relation", dataRightType.getPermissionId(),
                Util.null2String(dataRightType.getCode()), userId, tenantKey);
        List<String> itemIds = permissionRelationDao.getRelationItems(permissionSql);
        return itemIds;
    }

    /**
     * 快速搜索的字段信息（id、objId）存入set中
     */
    private Set<String> quickSearchToFieldSet(List<Map<Object, Object>> quickSearch) {
        Set<String> quickSearchSets = new HashSet<>();
        if (quickSearch == null) {
            return quickSearchSets;
        }
        for (Map<Object, Object> search : quickSearch) {
            String field = fieldToStringKey(MapUtils.getMapObject(search, "field"));
            quickSearchSets.add(field);
        }
        return quickSearchSets;
    }

    /**
     * 将快速搜索的字段信息转化为String组合
     */
    private String fieldToStringKey(Map<String, Object> field) {
        // For example, id "f1" and objId "o2" give the key "f1_o2". The quick-search side and the
        // field side must both follow this format to match.
        String id = MapUtils.getString(field, "id");
        String objId = MapUtils.getString(field, "objId");
        return id + "_" + objId;
    }

    /**
     * 补充模型中未添加的字段
     */
    private List<Map<String, Object>> replenishFilterFields(List<Map<String, Object>> filterFields, Map<String, Object> allFieldMap, Map<String, Object> dataset) {
        List<Map<String, Object>> result = new ArrayList<>(filterFields);
        Set<String> fieldNames = allFieldMap.keySet();
        for (String fieldName : fieldNames) {
            Map<String, Object> field = (Map<String, Object>) allFieldMap.get(fieldName);
            String id = Util.null2String(field.get("id"));
            boolean exist = false;
            for (Map<String, Object> filterField : filterFields) {
                if (!id.equals(Util.null2String(filterField.get("id")))) {
                    continue;
                }
                //没有浏览框信息的，从表字段中取一下
                if (Util.isEmpty(filterField.get("browserParams"))) {
                    // When neither source has browser data, an empty map is stored, so the field
                    // reads as empty again on the next call.
                    Map browserParams = MapUtils.getMap(field, "browserParams", new HashMap<>());
                    if (MapUtils.isEmpty(browserParams)) {
                        Object browserType = MapUtils.getObject(MapUtils.getMap(field, "config", new HashMap<>()),
                                "browserType");
                        if (browserType instanceof Map) {
                            Map browserTypeMap = (Map) browserType;
                            browserParams.put("module", browserTypeMap.get("module"));
                            browserParams.put("type", browserTypeMap.get("type"));
                        }
                    }
                    filterField.put("browserParams", browserParams);
                }

                exist = true;
                break;
            }
            if (!exist) {
                String compType = Util.null2String(field.get("compType"));
                String compTypec = Util.null2String(field.get("compTypec"));
                if ("FileComponent".equals(compType) || "ImageComponent".equals(compType)
                        || "ODocReceiveComponent".equals(compType) || "TreeSelect".equals(compType) ||
                        "ComboSelect".equals(compTypec) || "radioboximg".equals(compTypec) ||
                        "checkboximg".equals(compTypec) || "ImageCheckBox".equals(compTypec) ||
                        "ImageRadioBox".equals(compTypec) || "MatrixComponent".equals(compTypec)) {
                    // Excluded kinds are checked on both compType and compTypec and are never
                    // appended, not even as hidden fields.
                    continue;
                }
                Map<String, Object> fieldData = new HashMap<>();
                Map<String, Object> dftValue = new HashMap<>();
                String type = Util.null2String(field.get("type"));
                String name = Util.null2String(field.get("name"));
                String text = Util.null2String(field.get("text"));
                // An empty compType takes the field's type, so the later type checks have a
                // component type to match on.
                if (Util.isEmpty(compType)) {
                    field.put("compType", type);
                }
                if (!field.containsKey("multiSelect")) {
                    field.put("multiSelect", false);
                }
                fieldData.put("displayName", text);
                fieldData.put("dftValue", dftValue);
                field.put("fieldName", name);
                field.put("fieldData", fieldData);
                field.put("actionType", "field");
                // Appended fields are hidden, so they show in the layout only as hidden custom
                // entries, and their default value map is empty.
                field.put("hide", "1");
                field.put("dataset", dataset);
                result.add(field);
            }
        }
        return result;
    }
}
