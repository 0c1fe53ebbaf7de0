/*
 * Turns a list component's stored configuration into search-form descriptors, default filter
 * values and group ("category") search tabs with per-option record counts. The configuration comes
 * from the page and component ids or from a supplied config, and the field list comes from the
 * configured dataset. Each item is built through CommonConditionService and the condition parser
 * factory. Group search works in place on the config's groupFilters maps in a fixed order: it
 * rewrites default sets, fills option names, completes all/ungrouped options, then appends counts.
 * The counts come from queries run in parallel on a thread pool and joined through a countdown
 * latch.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.impl.condition;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.zalmevel.common.component.browser.constant.WeaBrowserConstant;
import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.common.component.search.group.WeaSearchConditionGroup;
import com.zalmevel.common.component.search.item.WeaSearchConditionItem;
import com.zalmevel.common.component.search.item.WeaSearchConditionItemType;
import com.zalmevel.common.component.search.item.WeaSearchConditionOption;
import com.zalmevel.common.component.search.layout.WeaSearchConditionLayout;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.threadPool.constant.RunModeConstant;
import com.zalmevel.common.threadPool.entity.LocalRunnable;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentPluginPackage;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.TablePersonalTabEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.TablePersonalizationEntity;
import com.zalmevel.ebuilder.common.proxy.DataSetServiceProxy;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.DynamicCountDownLatch;
import com.zalmevel.ebuilder.common.util.HttpUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.MultilingualUtil;
import com.zalmevel.ebuilder.common.util.NestedStopWatch;
import com.zalmevel.ebuilder.common.util.RequestHolder;
import com.zalmevel.ebuilder.common.util.RequestParamsHolder;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.ebuilder.common.util.ThreadUtil;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.dev.base.dao.TablePersonalTabDao;
import com.zalmevel.ebuilder.coms.dev.base.dao.TablePersonalizationDao;
import com.zalmevel.ebuilder.coms.dev.base.dto.ListGroupSearchParamsDto;
import com.zalmevel.ebuilder.coms.dev.base.dto.SearchConditionDto;
import com.zalmevel.ebuilder.coms.dev.base.entity.ListGroupSetEntity;
import com.zalmevel.ebuilder.coms.dev.base.entity.OptionEntity;
import com.zalmevel.ebuilder.coms.dev.base.service.condition.CommonConditionService;
import com.zalmevel.ebuilder.coms.dev.base.service.condition.ListConditionService;
import com.zalmevel.ebuilder.coms.dev.base.service.impl.TablePersonalServiceImpl;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.biz.VariableParserBiz;
import com.zalmevel.ebuilder.coms.sdk.core.ComponentFactory;
import com.zalmevel.ebuilder.coms.sdk.core.advice.FilterTreeConvertAdvice;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.ConverterChain;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.util.FieldFilterUtil;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.ConditionParserFactory;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.dto.ConditionParserDto;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.util.ConditionParserUtil;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterOutputDto;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterParamsDto;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.BaseConfig;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterListFilter;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.core.enums.ComponentType;
import com.zalmevel.ebuilder.coms.sdk.core.service.PluginService;
import com.zalmevel.ebuilder.coms.sdk.core.util.QueryDtoUtil;
import com.zalmevel.ebuilder.coms.sdk.enums.FuncType;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.AggregatorType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupFieldsDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupStatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.StatFieldDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.datasource.api.util.FieldUtils;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupTileOptionAllConfig;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.EmployeeRelation;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.zalmevel.ebuilder.common.util.NestedStopWatch.start;
import static com.zalmevel.ebuilder.common.util.NestedStopWatch.stop;

/**
 * Spring service for list search conditions. Configuration and field lookups go through the
 * BaseServiceImpl helpers, and statistics go through the dataset service obtained from the proxy.
 */
@Service
public class ListConditionServiceImpl extends BaseServiceImpl implements ListConditionService {
    private static final Logger log = LoggerFactory.getLogger(ListConditionServiceImpl.class);

    /**
     * Dataset service taken from the proxy at construction. It runs the single-count query for
     * custom groups and the grouped chart query in groupWithCount; the per-field grouped query
     * calls DataSetServiceProxy.get() instead.
     */
    private DataSetService dsSetService;

    /**
     * Read to find the group the current user last selected; only the first matching row's groupId
     * is used.
     */
    @Autowired
    private TablePersonalizationDao tablePersonalizationDao;
    /**
     * Supplies per-user tab visibility and display order, applied to option-based group sets when
     * the user's selected group is a tab-style group.
     */
    @Autowired
    private TablePersonalTabDao tablePersonalTabDao;
    /**
     * Builds the value item for each ordinary (non-custom-group) filter field from the assembled
     * params.
     */
    @Autowired
    private CommonConditionService commonConditionService;
    /**
     * Applies the request's field filter to the common filter list, and computes default values
     * for getTableFilterDefaultValue.
     */
    @Autowired
    private ConditionParserFactory parserFactory;



    /**
     * Constructor injection of the proxy; the proxied DataSetService is resolved once here and
     * kept for the bean's lifetime.
     */
    public ListConditionServiceImpl(DataSetServiceProxy dataSetServiceProxy) {
        this.dsSetService = dataSetServiceProxy.getProxy();
    }

    /**
     * Component keys whose condition-relation select loses the options listed in disableOption;
     * getTableSearchCondition only tests membership, so order plays no part.
     */
    public static final List<String> disableComp = Arrays.asList("Ebuilder", "Mainline", "ChanceComponent",
            "ProductionComponent", "ContractComponent", "AgendaComponent", "ModuleComponent", "ClueComponent",
            "OrderComponent", "ActivityComponent", "WorkreportComponent", "CompetitorComponent", "KpiFlowComponent",
            "PaaS", "QuoteComponent", "AttendComponent", "Department", "Employee", "Task", "Document", "Workflow",
            "FormComponent", "CustomerComponent", "ContactComponent", "DataSource", "ODocReceiveComponent",
            "Subcompany", "DataTable", "TableComponent", "TreeSelect", "RelateBrowser", "EmployeeScope",
            "EmployeeOrganization", "EmployeeShare", "ODocReceiveComponent", "RelateODoc", "CashBook",
            "ImageComponent", "FileComponent", "EinvoiceComponent", "RelateTag","CheckBox","SelectMultiple");

    /**
     * Relation option ids removed for components in disableComp before the relation select is
     * built.
     */
    public static final List<String> disableOption = Arrays.asList("eq", "notEq");

    /**
     * 获取搜索条件的查询条件
     */
    @Override
    public WeaSearchCondition getTableSearchCondition(SearchConditionDto searchConditionDto) {
        // Reads every request input up front. The stopwatch may be null or shared; start and stop
        // calls nest timing sections under the caller's running task.
        Map<String, Object> config = searchConditionDto.getConfig();
        Long pageId = searchConditionDto.getPageId();
        String compId = searchConditionDto.getCompId();
        String filtersName = searchConditionDto.getFiltersName();
        TerminalType terminalType = searchConditionDto.getTerminalType();
        boolean forceToAdvance = BooleanUtils.isTrue(searchConditionDto.getForceToAdvance());
        NestedStopWatch stopWatch = searchConditionDto.getNestedStopWatch();
        // Config is loaded only when the caller gave none and both page id and component id are
        // present; otherwise a missing config falls through to the empty check below and the
        // method returns null.
        if (config == null && pageId != null && compId != null) {
            start(stopWatch, "查询配置");
            config = getComponentConfig(pageId, compId);
            stop(stopWatch);
        }
        if (Util.isEmpty(config)) {
            return null;
        }
        // A missing conditionId becomes the empty string, which is used as the WeaSearchCondition
        // id.
        String conditionId =  Util.null2String(config.get("conditionId"));
        if (Util.isEmpty(conditionId)) {
            conditionId = "";
        }
        Map<String, String>   labelMap = searchConditionDto.getLabelMap();
        // The label map is fetched per page in the current user's language and tenant unless the
        // caller supplied one. It translates nameJson entries of filter sets and configNameJson
        // labels further down.
        if (labelMap == null && pageId != null) {
            start(stopWatch, "查询用户自定义多语言配置");
            labelMap = MultilingualUtil.getLabelMap(pageId, I18nLanguageUtil.getLangId(UserContext.getUserId()), TenantContext.getCurrentTenantKey());
            stop(stopWatch);
        }

        WeaSearchCondition weaSearchCondition = new WeaSearchCondition(conditionId);
        List<WeaSearchConditionGroup> conditionGroups = new ArrayList<>();
        // The common group is always listed first. The other group is added only when the
        // dataset's groupId is not "sql", and auto-added or quick-only layouts are assigned to it
        // later.
        conditionGroups.add(new WeaSearchConditionGroup("commonGroup", SystemEnv.getHtmlLabelName(93119L, "常用条件")));
        Map<String, Object> dataset = config.containsKey("dataset") ? (Map<String, Object>) config.get("dataset")
                : new HashMap<>();
        // The same dataset map is read twice: as a typed Dataset for the parser and option calls,
        // and as raw strings for the item params and the Dataset rebuilt per item.
        Dataset datasetObj = JSONUtil.convertMapToBean(dataset, Dataset.class);
        String sourceType = Util.null2String(dataset.get("type"));
        String datasetType = Util.null2String(dataset.get("datasetType"));
        String datasetId = Util.null2String(dataset.get("id"));
        String datasetGroup = Util.null2String(dataset.get("groupId"));

        if (!"sql".equals(datasetGroup)) {
            conditionGroups
                    .add(new WeaSearchConditionGroup("otherGroup", SystemEnv.getHtmlLabelName(180912L, "其他条件"), true, 3, true));
        }
        weaSearchCondition.setGroups(conditionGroups);
        if (config == null) {
            return weaSearchCondition;
        }
        Map<String, Object> filter = new HashMap<>();

        // filtersName picks which config key holds the filter block; an empty name means the
        // "searchConditions" key.
        if (StringUtils.isEmpty(filtersName)) {
            filter = (Map<String, Object>) config.get("searchConditions");
        } else {
            filter = (Map<String, Object>) config.get(filtersName);
        }
        if (filter == null) {
            return weaSearchCondition;
        }
        // Configured common filters are used only for advanced search: when forced, when
        // commonSearchType is "0", or on any non-PC terminal. Otherwise the list starts empty, so
        // the form is built from quick filters plus the auto-added fields.
        boolean advanceSearch = forceToAdvance
                || Util.null2String(filter.get("commonSearchType")).equals("0") || terminalType != TerminalType.PC;
        List<Map<String, Object>> commonFilters = advanceSearch
                ? (filter.containsKey("commonFilters") ? (List<Map<String, Object>>) filter.get("commonFilters")
                : new ArrayList<>())
                : new ArrayList<>();

        // advanceFieldIds is captured before quick, group or auto-added filters are appended. It
        // later tells quick-only fields apart from fields that are also advanced ones.
        List<String> advanceFieldIds = Optional.ofNullable(commonFilters.stream()
                .map(f -> Util.null2String(f.get("fieldId"))).collect(Collectors.toList())).orElse(new ArrayList<>());

        List<Map<String, Object>> quickFilters = filter.containsKey("quickFilters")
                ? (List<Map<String, Object>>) filter.get("quickFilters")
                : new ArrayList<>();
            // Field ids listed here get custom conditions disabled on their layout; an absent key
            // means no field is affected.
            List<String> hiddenFieldsForOthers = filter.containsKey("hiddenFieldsForOther")
                    ? (List<String>) filter.get("hiddenFieldsForOther")
                    : new ArrayList<>();

            // quickFieldIds marks layouts that need quick search; a field that is quick but not
            // advanced is hidden and moved to the other group.
            List<String> quickFieldIds = Optional
                    .ofNullable(
                            quickFilters.stream()
                                    .map(f -> Util.null2String(f.get("fieldId")))
                                    .collect(Collectors.toList()))
                    .orElse(new ArrayList<>());


        start(stopWatch, "查询所有字段");
        // All dataset fields are loaded once; they feed option lookup, the id-to-field map and the
        // auto-added "other" filters.
        List<Map<String, Object>> allFields = ConditionParserUtil.getAllFields(datasetObj);
        stop(stopWatch);
        start(stopWatch, "url过滤条件处理");
        // The request's field filter is applied to commonFilters here, before quick filters are
        // merged in, so only the configured common filters go through the parser.
        parserFactory.parseConfig(ConditionParserDto.builder().fieldFilter(searchConditionDto.getFieldFilter()).usageToShow(true)
                .dataset(datasetObj).allFields(allFields).commonFilters(commonFilters).searchType(searchConditionDto.getFiltersName()).build());
        stop(stopWatch);

        // filterFieldIds records every field already represented; entries without a fieldId are
        // recorded as "0" so they can never match a real field id.
        commonFilters.addAll(quickFilters);
        List<String> filterFieldIds = commonFilters.stream()
                .map(f -> Util.null2String(f.get("fieldId"), "0")).collect(Collectors.toList());

        start(stopWatch, "批量查询选项");
        // Options are fetched in one batch for every select-type field, keyed by field name. This
        // runs before the detail-table and encrypted filtering, so the batch covers every
        // select-type field in the full list.
        List<String> optionFieldNames = allFields.stream().filter(field -> {
            String componentKey = MapUtils.getString(field, "componentKey", "");
            String type = MapUtils.getString(field, "type", "");
            return QueryFilterBiz.judgeSelect(type, componentKey);
        }).map(field -> MapUtils.getString(field, "name")).collect(Collectors.toList());
        Map<String, List<Map<String, Object>>> optionsBatch = getOptionsBatch(datasetObj, optionFieldNames);
        stop(stopWatch);
        // Detail-table fields are dropped unless the caller explicitly asked for them with
        // containDetailFields true.
        if (BooleanUtils.isNotTrue(searchConditionDto.getContainDetailFields())) {
            allFields = allFields.stream().filter(f -> !Util.null2String(f.get("isDetailtable")).equals("true")).collect(Collectors.toList());
        }
        // Encrypted fields are excluded from the form; a field without a config map is kept.
        allFields = allFields.stream().filter(f -> {
            if (!f.containsKey("config")) {
                return true;
            }
            Map<String, Object> c = (Map<String, Object>) f.get("config");
            return !Util.null2String(MapUtils.getString(c, "isEncrypted")).equals("true");
        }).collect(Collectors.toList());

        // Field lookup by id; when two fields share an id the first one wins instead of throwing.
        Map<String, Map<String, Object>> idToField = allFields
                .stream()
                .collect(Collectors.toMap(f -> Util.null2String(f.get("id")), f -> f,
                        (k1, k2) -> k1));

        // On mobile and other non-PC terminals, group filters are offered as advanced filters
        // instead of tabs. Select-type fields and fields already configured as advanced are
        // skipped, and only the default startValue is carried over.
        if (terminalType != TerminalType.PC) {
            List<Map<String, Object>> groupFilters = filter.containsKey("groupFilters")
                    ? (List<Map<String, Object>>) filter.get("groupFilters")
                    : new ArrayList<>();
            if (CollectionUtils.isNotEmpty(groupFilters)) {
                for (Map<String, Object> groupFilter : groupFilters) {
                    String fieldId = Util.null2String(groupFilter.get("fieldId"));
                        // An unknown field id yields an empty field map; such an entry is still
                        // added here but is dropped in the layout loop because idToField has no
                        // field for it.
                        Map<String, Object> fieldInfo = idToField.getOrDefault(fieldId, new HashMap<>());
                        String componentKey = Util.null2String(fieldInfo.get("componentKey"));
                        String type = Util.null2String(fieldInfo.get("type"));
                    if (QueryFilterBiz.judgeSelect(type, componentKey) || advanceFieldIds.contains(fieldId)) {
                        continue;
                    }

                    Map<String, Object> groupFilterDefaultSets = groupFilter.containsKey("listFilterDefaultSets")
                            ? (Map<String, Object>) groupFilter.get("listFilterDefaultSets")
                            : new HashMap<>();
                    Map<String, Object> groupAdvanceFilter = new HashMap<>();
                    groupAdvanceFilter.put("id", groupFilter.get("id"));
                    groupAdvanceFilter.put("isAdvance", "1");
                    groupAdvanceFilter.put("fieldName", fieldInfo.get("name"));
                    groupAdvanceFilter.put("showName", groupFilter.get("showName"));
                    groupAdvanceFilter.put("number", fieldInfo.get("number"));
                    groupAdvanceFilter.put("fieldType", fieldInfo.get("type"));
                    groupAdvanceFilter.put("componentKey", componentKey);
                    groupAdvanceFilter.put("objId", fieldInfo.get("objId"));
                    groupAdvanceFilter.put("subFormId", fieldInfo.get("subFormId"));
                    groupAdvanceFilter.put("fieldId", fieldId);
                    if (groupFilterDefaultSets.containsKey("startValue")) {
                        Map<String, Object> filterDefaultSets = new HashMap<>();
                        filterDefaultSets.put("startValue", groupFilterDefaultSets.get("startValue"));
                        groupAdvanceFilter.put("listFilterDefaultSets", filterDefaultSets);
                    }
                    // Adding the id to filterFieldIds keeps the auto-add loop below from adding
                    // the same field a second time.
                    filterFieldIds.add(fieldId);
                    commonFilters.add(groupAdvanceFilter);
                }
            }
        }

        // Every query-usable field not yet represented is appended as an optional "other" filter.
        // Its id is remembered so its layout goes to the other group with custom=true.
        List<String> otherFilterFieldIds = new ArrayList<>();
        for (Map<String, Object> tempField : allFields) {
            // A field qualifies when its usage is empty or exactly "query"; any other usage value
            // excludes it.
            if (Util.isNotEmpty(tempField.get("usage")) && !"query".equals(tempField.get("usage"))) {
                continue;
            }
            String compType = Util.null2String(tempField.get("compType"));
            String compTypec = Util.null2String(tempField.get("compTypec"));
            // File, image, document-receive and tree-select component types and the listed
            // compTypec variants are never auto-added, matrix fields are excluded, and a field
            // without an id maps to "-2", which never matches the recorded "0".
            if (!(
                    "FileComponent".equals(compType) || "ImageComponent".equals(compType)
                            || "ODocReceiveComponent".equals(compType) || "TreeSelect".equals(compType)
                            ||"ComboSelect".equals(compTypec) || "radioboximg".equals(compTypec)||"checkboximg".equals(compTypec)||"ImageCheckBox".equals(compTypec)||"ImageRadioBox".equals(compTypec))&&!"MatrixComponent".equals(compTypec)
                    && !filterFieldIds.contains(Util.null2String(tempField.get("id"), "-2"))) {
                Map<String, Object> otherFilter = new HashMap<>();
                otherFilter.put("fieldId", tempField.get("id"));
                otherFilter.put("fieldName", tempField.get("name"));
                otherFilter.put("showName", tempField.get("text"));
                otherFilter.put("number", tempField.get("number"));
                otherFilter.put("fieldType", tempField.get("type"));
                otherFilter.put("componentKey", tempField.get("componentKey"));
                otherFilter.put("subFormId", tempField.get("subFormId"));
                otherFilter.put("required", 0);
                otherFilter.put("multiSelect", tempField.get("multiSelect"));
                otherFilterFieldIds.add(Util.null2String(tempField.get("id")));
                commonFilters.add(otherFilter);
            }
        }

        Map<String, WeaSearchConditionItem> items = new HashMap<>();
        List<List<WeaSearchConditionLayout>> searchConditionLayout = new ArrayList<>();

        // First pass: localize the names of each filter's listFilterSets from nameJson and the
        // label map. It runs before item building because those same set maps are passed to the
        // item builder. Custom groups are skipped.
        for (Map<String, Object> commonFilter : commonFilters) {
            String fieldId = Util.null2String(commonFilter.get("fieldId"));
            String componentKey = Util.null2String(commonFilter.get("componentKey"));
            boolean isGroupCustom = "-1".equals(fieldId) || "GroupCustom".equalsIgnoreCase(componentKey);
            if (isGroupCustom) {
                continue;
            }
            List<Map<Object, Object>> listFilterSets = MapUtils
                    .getListMapObject(MapUtils.getMapObject(commonFilter, "listFilterDefaultSets"), "listFilterSets",
                            Collections.emptyList());
            for (Map<Object, Object> listFilterSet : listFilterSets) {
                Map<String, Object> nameJson = MapUtils.getMapObject(listFilterSet, "nameJson");
                if (Util.isNotEmpty(nameJson)) {
                    String langName = MultilingualUtil.getMultilingualName(nameJson, labelMap);
                    if (Util.isNotEmpty(langName)) {
                        listFilterSet.put("name", langName);
                    }
                }
            }
        }
        // searchFieldIds keeps each field from being laid out twice when it appears as common,
        // quick, group and auto-added filter; the id "-1" is exempt so several custom groups can
        // coexist.
        List<String> searchFieldIds = new ArrayList<>();
        for (Map<String, Object> commonFilter : commonFilters) {
            String filterId = Util.null2String(commonFilter.get("id"));
            String fieldId = Util.null2String(commonFilter.get("fieldId"));
            String componentKey = Util.null2String(commonFilter.get("componentKey"));
            String conditionTypeValue = Util.null2String(commonFilter.get("conditionTypeValue"));
            // Only the string "1" marks a filter as required; any other value, including a missing
            // one, leaves it optional.
            boolean required = "1".equals(Util.null2String(commonFilter.get("required"))) ? true : false;
            boolean isGroupCustom = "-1".equals(fieldId) || "GroupCustom".equalsIgnoreCase(componentKey);
            /* ----------------- 自定义分组处理 ------------ */
            Map<String, Object> field = null;
            // 处理特殊分组条件
            if (isGroupCustom) {
                // A custom group has no dataset field, so a synthetic field is built. Its name is
                // the filter's own id, which then serves as both the item key and the layout id.
                field = new HashMap<>();
                field.put("componentKey", "GroupCustom");
                field.put("id", "-1");
                field.put("showName", Util.null2String(commonFilter.get("showName")));
                if (Util.isNotEmpty(filterId)) {
                    field.put("name", filterId);
                }
            } else {
                field = idToField.get(fieldId);
            }

            // Filters whose field is unknown or already laid out are dropped without creating an
            // item or a layout.
            if (Objects.isNull(field) || (searchFieldIds.contains(fieldId) && !fieldId.equals("-1"))) {
                continue;
            }
            // A non-empty placeholderType in the field config replaces componentKey from here on,
            // so params, text/date checks, option lookup and the disableComp test all use it.
            componentKey = Util.null2String(field.get("componentKey"));
            if (field.get("config") instanceof  Map){
                Map<String, Object> configMap = (Map) field.get("config");
                String placeholderType = Util.null2String(configMap.get("placeholderType"));
                if (!"".equals(placeholderType))
                    componentKey = placeholderType;
            }

            // The label is the field's showName or else its text; a non-empty configNameJson later
            // replaces it with the localized name.
            String label = Util.isEmpty(field.get("showName")) ? Util.null2String(field.get("text"))
                    : Util.null2String(field.get("showName"));

            // 自定义配置多语言处理
            String configNameJson = Util.null2String(commonFilter.get("configNameJson"));

            if (!StringUtils.isEmpty(configNameJson)) {
                start(stopWatch, "更新config多语言名称");
                Object jsonObj = JSON.parse(configNameJson);
                String configName = MultilingualUtil.getMultilingualName(jsonObj, labelMap);
                label = configName;
                stop(stopWatch);
            }

            String fieldName = Util.null2String(field.get("name"));
            // Each relation select is keyed as fieldId plus "_condition_type", for example
            // "205_condition_type". The read-only pass at the end finds relation items by that
            // suffix.
            String conditionTypeId = isGroupCustom ? fieldName : fieldId + "_condition_type";
            String type = Util.null2String(field.get("type"));
            boolean isQuickSearch = quickFieldIds.contains(fieldId);
            boolean isOnlyQuickSearch = isQuickSearch
                    && !advanceFieldIds.contains(fieldId);

            // 添加条件布局
            searchFieldIds.add(fieldId);
            // Each layout starts with only the value item; ordinary fields get the relation select
            // added to the item list further down.
            WeaSearchConditionItem weaSearchConditionItem = null;
            List<WeaSearchConditionLayout> layouts = new ArrayList<>();
            WeaSearchConditionLayout weaSearchConditionLayout = new WeaSearchConditionLayout(
                    isGroupCustom ? fieldName : Util.null2String(fieldId),
                    label,
                    new String[]{isGroupCustom ? fieldName : Util.null2String(fieldId)});
            weaSearchConditionLayout.setNeedQuickSearch(isQuickSearch);
            if (isOnlyQuickSearch) {
                // Quick-only fields still get a layout, but it carries a hiding class and sits in
                // the other group, so the value can be sent without being shown among common
                // conditions.
                weaSearchConditionLayout.setColClassName("weapp-ebdf-hideLayout");
                weaSearchConditionLayout.setGroupId("otherGroup");
            }
            if (isGroupCustom || hiddenFieldsForOthers.contains(fieldId)) {
                weaSearchConditionLayout.setDisableCustomConditions(true);
            }
            // 新添加的其他字段，放入其他条件
            if (otherFilterFieldIds.contains(fieldId)) {
                // Auto-added fields are marked custom and moved to the other group; this runs
                // after the quick-only check and places them in the same group.
                weaSearchConditionLayout.setCustom(true);
                weaSearchConditionLayout.setGroupId("otherGroup");
            }
            // Text fields on PC get a help tip explaining space for OR and plus for AND searches,
            // shown above the input.
            if (terminalType == TerminalType.PC && QueryFilterBiz.judgeText(type, componentKey)) {
                weaSearchConditionLayout.setHelpTip(SystemEnv.getHtmlLabelName(119216L, "搜索提示") + "\n"
                        + SystemEnv.getHtmlLabelName(119217L, "1、输入'A B'表示查询符合'A'或者'B'的记录;") + "\n"
                        + SystemEnv.getHtmlLabelName(119218L, "2、输入'A+B'表示查询符合'A'并且符合'B'的记录;"));
                Map<String, Object> tipProps = new HashMap<>();
                tipProps.put("placement", "top");
                weaSearchConditionLayout.setHelpTipProps(tipProps);
            }

            Map<String, Object> filterDefaultSets = commonFilter.containsKey("listFilterDefaultSets")
                    ? (Map<String, Object>) commonFilter.get("listFilterDefaultSets")
                    : new HashMap<>();
            // multiSelect comes from the field, and the filter's default sets can only turn it on:
            // a field value "false" with default "true" gives true.
            Boolean multiSelect = "true".equals(Util.null2String(field.get("multiSelect"))) ? true : false;
            multiSelect = "true".equals(Util.null2String(filterDefaultSets.get("multiSelect"))) ? true : multiSelect;
            Map<String, Object> params = new HashMap<>();

            String startValue = Util.null2String(filterDefaultSets.get("startValue"));
            String endValue = Util.null2String(filterDefaultSets.get("endValue"));
            String defaultType = Util.null2String(filterDefaultSets.get("defaultType"));
            String optionEnable = Util.null2String(filterDefaultSets.get("optionEnable"));
            String dateFormatType = Util.null2String(field.get("formatType"));
            List<Map<String, Object>> listFilterSets = MapUtils
                    .getListMapObject(filterDefaultSets, "listFilterSets", new ArrayList<>());
            // Unless defaultType is "1", default values pass through variable parsing. Anything
            // still holding braces afterwards cannot be resolved and is cleared so it does not
            // reach the form.
            if (!"1".equals(defaultType)) {
                startValue = VariableParserBiz.parse(startValue);
                endValue = VariableParserBiz.parse(endValue);
                //如果解析之后还存在{},那么删掉该值
                startValue = VariableParserBiz.needParse(startValue) ? "" : startValue;
                endValue = VariableParserBiz.needParse(endValue) ? "" : endValue;

                // For defaultType "2" on date fields, a single value is expanded into a lower
                // bound (GTE) and an upper bound (LTE). A value already in interval form "a,b" has
                // its two halves converted separately.
                if ("2".equals(defaultType) && QueryFilterBiz.judgeDate(type, componentKey)) {
                    String format = ConditionParserUtil.getFilterFieldFormat(field);
                    String paramValue = startValue;
                    if (!ConditionParserUtil.isValueInterval(startValue)
                            && !ConditionParserUtil.isDateValueInterval(startValue, format)) {
                        startValue = QueryFilterBiz.handleDateValue(paramValue,
                                type, dateFormatType, FuncType.GTE.value());
                        endValue = QueryFilterBiz.handleDateValue(paramValue,
                                type, dateFormatType, FuncType.LTE.value());
                    } else {
                        startValue = QueryFilterBiz.handleDateValue(paramValue.split(",")[0],
                                type, dateFormatType, FuncType.GTE.value());
                        endValue = QueryFilterBiz.handleDateValue(paramValue.split(",")[1],
                                type, dateFormatType, FuncType.LTE.value());
                    }
                }

                // An employee default with options enabled survives only if some filter set has
                // the chooseEmp scope. Then the chosen value moves to endValue and startValue
                // becomes the chooseEmp marker; without such a set both values are cleared.
                if ("1".equals(optionEnable) && Util.isNotEmpty(startValue)
                        && ("Employee".equals(type) || "Employee".equals(componentKey))) {
                    boolean customFlag = false;
                    for (Map<String, Object> listFilterSet : listFilterSets) {
                        if (Util.null2String(listFilterSet.get("dateScope"))
                                .equalsIgnoreCase(EmployeeRelation.chooseEmp.toString())) {
                            customFlag = true;
                            break;
                        }
                    }
                    if (customFlag) {
                        endValue = startValue;
                        startValue = EmployeeRelation.chooseEmp.toString();
                    } else {
                        startValue = "";
                        endValue = "";
                    }

                }
            }
            // This date handling runs for every defaultType. A comma value "a,b" is split into
            // converted GTE and LTE bounds even when variable parsing was skipped.
            if ("Date".equals(type) && Util.isNotEmpty(startValue)) {
                if (startValue.contains(",")) {
                    String[] tmp = startValue.split(",");
                    startValue = QueryFilterBiz.handleDateValue(tmp[0], type, dateFormatType, FuncType.GTE.value());
                    endValue = QueryFilterBiz.handleDateValue(tmp[1], type, dateFormatType, FuncType.LTE.value());
                }
                // With options enabled, a start value beginning with "k" is an option key. It is
                // replaced by the dateScope of the filter set whose optKey matches, and that scope
                // is also written back into the filter's default sets so the item builder sees it.
                if (Util.getIntValue(optionEnable) == 1 && startValue.startsWith("k")) {
                    // 通过optKey映射到真实的值
                    String finalStartValue = startValue;
                    Map<String, Object> optKey = listFilterSets.stream()
                            .filter(l -> finalStartValue.equals(MapUtils.getString(l, "optKey"))).findFirst()
                            .orElse(null);
                    if (optKey != null) {
                        String dateScope = MapUtils.getString(optKey, "dateScope");
                        if (Util.isNotEmpty(dateScope)) {
                            startValue = dateScope;
                            filterDefaultSets.put("startValue", startValue);
                        }
                    }
                }
            }
            // The params map is the contract with the item builder: field identity, dataset
            // identity, resolved default values and the stored relation value.
            params.put("type", type);
            params.put("compType", componentKey);
            params.put("componentKey", componentKey);
            params.put("startValue", startValue);
            params.put("endValue", endValue);
            params.put("startValueSpan", Util.null2String(filterDefaultSets.get("startValueSpan")));
            params.put("multiSelect", multiSelect);
            params.put("fieldName", fieldName);
            params.put("objId", datasetId);
            params.put("sourceType", sourceType);
            params.put("groupId", datasetGroup);
            params.put("showName", label);
            params.put("formatType", Util.null2String(field.get("formatType")));
            params.put("browserParams", field.get("browserParams"));
            params.put("fieldId", fieldId);

            // 筛选条件中值关系
            params.put("conditionTypeValue", conditionTypeValue);

            if (filterDefaultSets.containsKey("optionEnable")) {
                params.put("optionEnable", Util.null2String(filterDefaultSets.get("optionEnable")));
            }
            if (filterDefaultSets.containsKey("listFilterSets")) {
                params.put("listFilterSets", filterDefaultSets.get("listFilterSets"));
            }
            // 日期菜单
            if (filterDefaultSets.containsKey("isDateMenu")) {
                // A filter shown as a date menu ("1") is skipped entirely: no item and no layout.
                // Its id is already in searchFieldIds, so later duplicates of that field are
                // skipped too.
                String isDateMenu = Util.null2String(filterDefaultSets.get("isDateMenu"));
                if ("1".equals(isDateMenu)) {
                    continue;
                }
                params.put("isDateMenu", filterDefaultSets.get("isDateMenu"));
            }
            if (filterDefaultSets.containsKey("isCurrentMax")) {
                params.put("isCurrentMax", filterDefaultSets.get("isCurrentMax"));
            }
            if (filterDefaultSets.containsKey("dateMenuGroup")) {
                params.put("dateMenuGroup", filterDefaultSets.get("dateMenuGroup"));
            }
            if (Util.isNotEmpty(field.get("format"))) {
                params.put("format", Util.null2String(field.get("format")));
            }
            // enableTime defaults to 0 when missing or not numeric.
            int enableTime = Util.getIntValue(Util.null2String(filterDefaultSets.get("enableTime")), 0);
            params.put("enableTime", enableTime);

            if (isGroupCustom) {
                // A custom group becomes a CUSTOM item whose otherParams carry the group sets and
                // the selection mode for the client.
                weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.CUSTOM);
                Object listGroupSets = filterDefaultSets.get("listGroupSets");
                weaSearchConditionItem.setMultiple(multiSelect);
                Map<String, Object> otherParams = new HashMap<>();
                otherParams.put("listGroupSets", listGroupSets);
                otherParams.put("multiSelect", multiSelect);
                otherParams.put("compType", "GroupCustom");
                weaSearchConditionItem.setOtherParams(otherParams);

                // Preselected values are the ids of sets with isChecked "true". In single-select
                // mode only the first one is kept: sets b and c checked gives ["b"], while
                // multi-select gives ["b","c"].
                List<String> values = new ArrayList<>();
                if (Objects.nonNull(listGroupSets) && listGroupSets instanceof List) {
                    List<Object> listGroupSetMaps = (List) listGroupSets;
                    for (Object listGroupSetMap : listGroupSetMaps) {
                        Map<?, ?> customOption = listGroupSetMap instanceof Map ? (Map<?, ?>) listGroupSetMap : new HashMap<>() ;
                        if (Util.null2String(customOption.get("isChecked")).equals("true")) {
                            values.add(Util.null2String(customOption.get("id")));
                            if (!multiSelect) {
                                break;
                            }
                        }
                    }
                }
                if (Util.isNotEmpty(values)) {
                    weaSearchConditionItem.setValue(values);
                }
                // Custom-group items are keyed by the synthetic name (the filter id), matching the
                // layout's item list.
                items.put(fieldName + "", weaSearchConditionItem);
                weaSearchConditionItem.setRequired(required);
            } else {
                // Ordinary fields get their item from the common service. sourceType must be a
                // SourceType constant name, because SourceType.valueOf throws
                // IllegalArgumentException on an empty or unknown name.
                weaSearchConditionItem = commonConditionService.getWeaSearchConditionItemByField(params, terminalType, field, 1,
                        listFilterSets,
                        filterDefaultSets, optionsBatch, new Dataset(datasetId, SourceType.valueOf(sourceType), datasetGroup, null, datasetType), (Map)idToField
                );
                weaSearchConditionItem.setRequired(required);
                items.put(fieldId + "", weaSearchConditionItem);

                // Relation options depend on type, component key, dataset group and multi-select;
                // they feed the companion relation select.
                List<WeaSearchConditionOption> options = FieldUtils.getConditionOptions(type, componentKey, datasetGroup, multiSelect, field);

                // 这些组件不提供等于/不等于条件
                if(disableComp.contains(componentKey) && Util.isNotEmpty(options)){
                    // For the listed components the equals and not-equals relations are removed;
                    // if nothing remains, no relation select is added.
                    options = options.stream().filter(e->!disableOption.contains(e.getId())).collect(Collectors.toList());
                }
                if (Util.isNotEmpty(options)) {
                    WeaSearchConditionItem conditionTypeItem = new WeaSearchConditionItem(WeaSearchConditionItemType.SELECT);
                    conditionTypeItem.setCondition(Boolean.TRUE);
                    conditionTypeItem.setOptions(options);
                    List<String> optionIds = options.stream().map(WeaSearchConditionOption::getId).collect(Collectors.toList());
                    // A stored relation that is not offered is remapped: "in" becomes "inC" and
                    // "notIn" becomes "notInC". Any other unmatched value is kept as is, and an
                    // empty value falls back to the first option.
                    if(!optionIds.contains(conditionTypeValue)){
                        switch (conditionTypeValue){
                            case "in":
                                conditionTypeValue = "inC";
                                break;
                            case "notIn":
                                conditionTypeValue = "notInC";
                                break;
                        }
                    }
                    conditionTypeItem.setValue(Util.isEmpty(conditionTypeValue)?options.get(0).getId():conditionTypeValue);
                    items.put(conditionTypeId, conditionTypeItem);
                }
                // For field ids "3" and "103" the layout keeps only the value item. All other
                // ordinary fields show the relation select before the value.
                if (!"3".equals(Util.null2String(fieldId)) && !"103".equals(Util.null2String(fieldId))) {
                    weaSearchConditionLayout.setItems(new String[]{conditionTypeId,
                            isGroupCustom ? fieldName : Util.null2String(fieldId)});
                }
            }

            // Each layout is wrapped in its own one-element list; the wrapping is flattened into
            // two rows below.
            layouts.add(weaSearchConditionLayout);
            searchConditionLayout.add(layouts);
        }
        weaSearchCondition.setItems(items);

        List<List<WeaSearchConditionLayout>> layoutsNew = new ArrayList<>();
        List<WeaSearchConditionLayout> tempCondition = new ArrayList<>();
        List<WeaSearchConditionLayout> tempCondition1 = new ArrayList<>();
        // Layouts are split into two rows: those in the other group and the rest, each keeping
        // encounter order. An empty row is left out, so the result has zero, one or two rows.
        for (int i = 0; i < searchConditionLayout.size(); i++) {
            WeaSearchConditionLayout weaSearchConditionLayout = searchConditionLayout.get(i).get(0);
            String groupId = weaSearchConditionLayout.getGroupId();
            if (groupId.equals("otherGroup")) {
                tempCondition1.add(weaSearchConditionLayout);
            } else {
                tempCondition.add(weaSearchConditionLayout);
            }

        }

        if(!CollectionUtils.isEmpty(tempCondition)){
            layoutsNew.add(tempCondition);
        }
        if(!CollectionUtils.isEmpty(tempCondition1)) {
            layoutsNew.add(tempCondition1);
        }

        weaSearchCondition.setLayout(layoutsNew);

        // =================== 处理搜索条件的条件联动 ================
        String searchRelationEnable = StringUtils.toString(filter.get("searchRelationEnable"));
        // With linkage disabled ("0"), every relation select is made read-only. Items are found by
        // key suffix, so value items and custom-group items keep their state.
        if("0".equals(searchRelationEnable)) {
            Map<String, WeaSearchConditionItem> fieldItems = weaSearchCondition.getItems();
            if (fieldItems != null && fieldItems.keySet().size() > 0) {
                for (String key : fieldItems.keySet()) {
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
     * 获取默认值
     */
    @Override
    public Map<String, Object> getTableFilterDefaultValue(SearchConditionDto searchConditionDto) {
        // Resolves the default filter values a list starts with. The filter block defaults to
        // "searchConditions".
        Map<String, Object> config = searchConditionDto.getConfig();
        String filtersName = (String) Util.getValue(searchConditionDto.getFiltersName(), "searchConditions");
        Long pageId = searchConditionDto.getPageId();
        String compId = searchConditionDto.getCompId();
        NestedStopWatch stopWatch = searchConditionDto.getNestedStopWatch();
        // Same config loading rule as getTableSearchCondition: it loads only when no config was
        // passed and both ids exist, and an empty config returns null.
        if (config == null && pageId != null && compId != null) {
            start(stopWatch, "查询配置");
            config = getComponentConfig(pageId, compId);
            stop(stopWatch);
        }
        if (Util.isEmpty(config)) {
            return null;
        }
        Map<String, Object> filter = MapUtils.getMapObject(config, filtersName);
        // A missing filter block or an empty commonFilters list yields an empty map, not null, so
        // callers can tell a missing config from one without defaults.
        if (filter == null) {
            return new HashMap<>();
        }

        List<Map<String, Object>> commonFilters = MapUtils.getListMapObject(filter,  "commonFilters", new ArrayList<>());
        if (CollectionUtils.isEmpty(commonFilters)) {
            return new HashMap<>();
        }
        Map<String, Object> dataset = MapUtils.getMapObject(config,  "dataset",
                    new HashMap());
        start(stopWatch, "查询字段");
        Dataset datasetObj = Dataset.from(dataset);
        List<Map<String, Object>> allFields = ConditionParserUtil.getAllFields(datasetObj);
        stop(stopWatch);

        // The parser gets the commonSearchType value as its search type, the dataset fields and
        // the request field filter, with usageToShow set.
        ConditionParserDto dto = ConditionParserDto.builder().searchType(MapUtils.getString(filter, "commonSearchType"))
                .commonFilters(commonFilters).allFields(allFields)
                .dataset(datasetObj).usageToShow(true)
                .fieldFilter(searchConditionDto.getFieldFilter())
                .build();
        // parseConfig must run before parse: it adjusts the common filters in the shared DTO that
        // parse then reads to produce the defaults.
        parserFactory.parseConfig(dto);

        return parserFactory.parse(dto);
    }

    /**
     * 获取搜索条件列表
     */
    @Override
    @Deprecated
    public List<Map<String, Object>> getTableFilters(Long pageId, String compId) {

        // Legacy listing of every filterable field with its allowed relations; it works only on
        // the "searchConditions" block.
        Map<String, Object> config = getComponentConfig(pageId, compId);
        Map<String, Object> filter = config.containsKey("searchConditions")
                ? (Map<String, Object>) config.get("searchConditions")
                : new HashMap<>();
        List<Map<String, Object>> commonFilters = filter.containsKey("commonFilters")
                ? (List<Map<String, Object>>) filter.get("commonFilters")
                : new ArrayList<>();
        // Fields already configured are recorded, with "0" for entries without a fieldId, so each
        // dataset field is added at most once.
        List<String> filterFieldIds = commonFilters.stream()
                .map(f -> Util.null2String(f.get("fieldId"), "0")).collect(Collectors.toList());
        Map<String, Object> dataset = config.containsKey("dataset") ? (Map<String, Object>) config.get("dataset")
                : new HashMap<>();
        List<Map<String, Object>> allFields = ConditionParserUtil.getAllFields(dataset);

        // Every dataset field not yet configured is appended as an optional filter with its name,
        // label, type and component.
        for (Map<String, Object> tempField : allFields) {
            if (!filterFieldIds.contains(Util.null2String(tempField.get("id"), "-2"))) {
                Map<String, Object> otherFilter = new HashMap<>();
                otherFilter.put("fieldId", tempField.get("id"));
                otherFilter.put("fieldName", tempField.get("name"));
                otherFilter.put("showName", tempField.get("text"));
                otherFilter.put("number", tempField.get("number"));
                otherFilter.put("fieldType", tempField.get("type"));
                otherFilter.put("componentKey", tempField.get("componentKey"));
                otherFilter.put("subFormId", tempField.get("subFormId"));
                otherFilter.put("required", 0);
                otherFilter.put("multiSelect", tempField.get("multiSelect"));
                commonFilters.add(otherFilter);
            }
        }
        // Each filter gets the list of allowed relation enums. The first one is the default
        // relation value, and when the list is empty no default is set.
        for (Map<String, Object> commonFilter : commonFilters) {
            String componentKey = Util.null2String(commonFilter.get("componentKey"));
            boolean multiSelect = commonFilter.containsKey("multiSelect")
                    && "true".equals(Util.null2String(commonFilter.get("multiSelect"))) ? true : false;
            if ("GroupCustom".equals(componentKey)) {
                // Custom-group entries get a composite field name, for example fieldId 12 gives
                // "GroupCustom_12".
                commonFilter.put("fieldName", componentKey + "_" + commonFilter.get("fieldId"));
            }
            List<FilterConditionTypeEnum> filterConditionTypeEnums = FilterConditionTypeEnum.getValues(componentKey,
                    multiSelect);
            commonFilter.put("conditionType", filterConditionTypeEnums);
            if (CollectionUtils.isNotEmpty(filterConditionTypeEnums)) {
                commonFilter.put("conditionTypeValue", filterConditionTypeEnums.get(0).getId());
            }
        }
        return commonFilters;
    }

    /**
     * 获取 groupSearch
     */
    @Override
    public List<Map<String, Object>> getTableGroupSearch(ListGroupSearchParamsDto paramsDto) {
        // Builds the group-search tabs for a list. It loads config, localizes it, reads
        // personalization, fills option names, completes options, and optionally runs counts and
        // writes them into the same maps.
        String compId = paramsDto.getCompId();
        String filtersName = paramsDto.getFiltersName();
        Long pageId = paramsDto.getPageId();
        Boolean isInit = paramsDto.getIsInit();
        boolean count = BooleanUtils.isTrue(paramsDto.getCountGroup());
        TerminalType terminalType = paramsDto.getTerminalType();
        NestedStopWatch stopWatch = paramsDto.getNestedStopWatch();

        // Tenant and eteams ids are read on the request thread because the counting tasks run on
        // pool threads and need them passed in explicitly.
        String tenantKey = TenantContext.getCurrentTenantKey();
        String eteamsId = TenantRpcContext.getEteamsId();

        List<Map<String, Object>> result = new ArrayList<>();
        Map<String, Object> config;
        LayoutComponentEntity componentEntity = null;
        start(stopWatch, "查询组件配置");
        // With no config string the component entity is loaded; only in that case is its plugin
        // package id stored on the params for the plugin-aware config parsing used by counting.
        if (paramsDto.getConfig() == null) {
            componentEntity = getComponentEntity(pageId, compId);
            config = componentEntity.getConfigMap();
        } else {
            config = JSONUtil.parse(paramsDto.getConfig(), new TypeReference<Map<String, Object>>() {
            });
        }
        if (componentEntity != null) {
            paramsDto.setRefPluginPackageId(componentEntity.getRefPluginPackageId());
        }
        stop(stopWatch);
        if (Util.isEmpty(config)) {
            return null;
        }
        SimpleEmployee user = com.zalmevel.teams.security.context.UserContext.getCurrentUser();
        Long employeeId = user.getEmployeeId();
        start(stopWatch, "获取用户自定义多语言配置");
        // The label map is applied to the whole config before filters are read, so group names and
        // option labels are already localized.
        Map<String, String> labelMap = MultilingualUtil.getLabelMap(pageId, I18nLanguageUtil.getLangId(employeeId), tenantKey);
        stop(stopWatch);
        start(stopWatch, "替换config多语言");
        MultilingualUtil.modifyMultilingual(config, labelMap, employeeId);
        stop(stopWatch);
        Map<String, Object> conditionFilter = MapUtils.getMapObject(config, filtersName);
        if (conditionFilter == null) {
            return result;
        }
        // A missing filter block returns the (empty) result list; a block without group filters
        // returns a fresh empty list.
        List<Map<String, Object>> groupFilters = MapUtils
                .getListMapObject(conditionFilter, "groupFilters", new ArrayList<>());
        if (CollectionUtils.isEmpty(groupFilters)) {
            return new ArrayList<>();
        }
        Map<String, Object> dataset = MapUtils.getMapObject(config, "dataset", new HashMap());
        Dataset datasetObj = Dataset.from(dataset);
        start(stopWatch, "查询所有字段");
        List<Map<String, Object>> allFields = ConditionParserUtil.getAllFields(dataset);
        stop(stopWatch);

        // Field lookup by id; duplicates keep the first field.
        Map<String, Map<String, Object>> idFieldMap = allFields.stream()
                .collect(Collectors.toMap(f -> Util.null2String(f.get("id")), f -> f, (k1, k2) -> k1));


        // Component keys whose options are not taken from grouped dataset counts: they are never
        // counted, and their option names are only fetched when ComponentKeyAndDesc marks them as
        // option keys.
        List<String> componentKeyList = Arrays.asList("Employee", "Department", "Mainline", "Task",
                "Document", "Workflow", "AgendaComponent", "FormComponent", "Ebuilder", "CustomerComponent",
                "ClueComponent", "OrderComponent", "ContactComponent", "ChanceComponent", "ProductionComponent",
                "ContractComponent", "CompetitorComponent", "KpiFlowComponent", "QuoteComponent", "AttendComponent",
                "DataSource", "ActivityComponent", "WorkreportComponent", "TreeSelect", "my", "RelateBrowser","EinvoiceComponent","Subcompany","ODocReceiveComponent");
        start(stopWatch, "查询个性化配置(ebdd_list_personalization)");
        // The user's saved personalization for this page and component; the groupId of the first
        // row is the group whose tabs get personal visibility and order.
        QueryWrapper<TablePersonalizationEntity> queryList = new QueryWrapper<TablePersonalizationEntity>()
                .setEntityClass(TablePersonalizationEntity.class);
        TablePersonalServiceImpl.initBaseQueryWrapper(queryList, user);
        queryList.lambda()
                .eq(TablePersonalizationEntity::getPageId, pageId)
                .eq(TablePersonalizationEntity::getCompId, compId)
                .eq(TablePersonalizationEntity::getUserId, user.getId());
        List<TablePersonalizationEntity> tablePersonalizationAll = tablePersonalizationDao.selectList(queryList);
        String personalGroupId = "";
        if (Util.isNotEmpty(tablePersonalizationAll)) {
            personalGroupId = Util.null2String(tablePersonalizationAll.get(0).getGroupId());
        }
        stop(stopWatch);
        start(stopWatch, "个性化配置查询(ebdd_list_personal_tab)");
        QueryWrapper<TablePersonalTabEntity> tabWrapper = new QueryWrapper<>();
        TablePersonalServiceImpl.initBaseQueryWrapper(tabWrapper, user);
        // Personal tab settings for this page, component and employee, ordered by display order;
        // they are applied later to option-based sets of the selected tab group.
        tabWrapper.lambda()
                .eq(TablePersonalTabEntity::getPageId, pageId)
                .eq(TablePersonalTabEntity::getCompId, compId)
                .eq(TablePersonalTabEntity::getUserId, user.getEmployeeId())
                .orderByAsc(TablePersonalTabEntity::getDspOrder);
        List<TablePersonalTabEntity> personalTabEntities = tablePersonalTabDao.selectList(tabWrapper);
        stop(stopWatch);
        start(stopWatch, "放入额外的字段信息及处理选项");
        start(stopWatch, "查找需要查询选项的字段");
        // This step rewrites each group filter's default sets into a new map that shares the same
        // listGroupSets list. The returned map holds those same lists, so the name filling below
        // writes straight into the group filters.
        Map<String, List<Map<String, Object>>> needQueryOptionsFieldsMap = findOptionsWhichNeedQuery(groupFilters, idFieldMap, componentKeyList);
        List<String> allOptionsFieldName = needQueryOptionsFieldsMap.keySet().stream().filter(Util::isNotEmpty).collect(Collectors.toList());
        stop(stopWatch);
        start(stopWatch, String.format("批量获取options, 共计%s个", allOptionsFieldName.size()));
        Map<String, List<Map<String, Object>>> optionsMap = getOptionsBatch(datasetObj, allOptionsFieldName);
        // An info log is written when option names were requested but the batch came back empty,
        // since that leaves the option lists empty.
        if (allOptionsFieldName.size() > 0 && optionsMap.size() == 0 && log.isInfoEnabled()) {
            log.info("获取选项异常：{}", JSONUtil.stringify(allOptionsFieldName));
        }
        stop(stopWatch);
        start(stopWatch, "更新分类选项名称");
        fillOptionsName(needQueryOptionsFieldsMap, optionsMap);
        stop(stopWatch);
        start(stopWatch, "更新分类搜索显示信息");
        // Options are completed and countable or displayable filters are added to result. Counts
        // come after this step and must: it sets each custom group's fieldName, which the count
        // tasks use as their result key.
        checkAndCompleteOptions(groupFilters, idFieldMap, optionsMap, terminalType, result, isInit, personalTabEntities, personalGroupId);
        stop(stopWatch);
        stop(stopWatch);
        // Without the count flag the tabs are returned without counts.
        if (!count) {
            return result;
        }
        start(stopWatch, "分组统计");
        Map<String, Object> countMap = execGroupCount(paramsDto, config, groupFilters, componentKeyList, idFieldMap, eteamsId, employeeId, tenantKey, stopWatch);
        stop(stopWatch);
        start(stopWatch, "填充总数到选项中");
        // Counts are written into the same group filter maps already held in result, so the
        // returned list carries them without being rebuilt.
        completeCountInOptions(isInit, groupFilters, idFieldMap, componentKeyList, countMap);
        stop(stopWatch);
        return result;
    }

    private Map<String, Object> execGroupCount(ListGroupSearchParamsDto paramsDto, Map<String, Object> config, List<Map<String, Object>> groupFilters, List<String> componentKeyList, Map<String, Map<String, Object>> idFieldMap, String eteamsId, Long userId, String tenantKey, NestedStopWatch stopWatch) {
        // Runs one statistics query per countable group filter, or per custom-group set, on the
        // pool. It returns field name to a map from option or set id to count.
        String filter = paramsDto.getFilter();
        String pageFilter = paramsDto.getPageFilter();
        String optionStatFilter = paramsDto.getOptionStatFilter();
        Boolean isInit = paramsDto.getIsInit();
        TerminalType terminalType = paramsDto.getTerminalType();
        Map<String, String> fieldFilter = JSONUtil.parse(paramsDto.getFieldFilter(), Map.class);
        // The config is turned into its typed BaseConfig subclass through the enabled plugin
        // package; it is null when no subclass is found, and plugin advices receive it as is.
        ComponentPluginPackage pluginPackage = EbuilderSpringUtils.getBean(PluginService.class).getEnabledComponentPluginPackage(paramsDto.getRefPluginPackageId(), tenantKey);
        Class<?> targetSubClass = ComponentFactory.getTargetSubClass(ComponentType.from(config.get("type")), BaseConfig.class, pluginPackage);
        BaseConfig configObject = targetSubClass == null ? null : (BaseConfig) JSONUtil.convertMapToBean(config, targetSubClass);
        Dataset dataset = Dataset.from(MapUtils.getMapObject(config, "dataset"));
        start(stopWatch, "处理过滤条件");
        // The shared filter tree combines request filters, config filters, page filters and field
        // filters; every task adds its own conditions on top of it.
        ConditionTreeDto allCondition = getGroupSearchFilters(paramsDto.getCompId(), paramsDto.getRefPluginPackageId(), filter, paramsDto.getFiltersName(), pageFilter, fieldFilter, config, dataset, userId, tenantKey);
        ConditionTreeDto optionStatTreeDto = null;
        // An option-stat filter, when given, becomes an extra tree. Only custom-group counts add
        // it to their conditions.
        if (!StringUtils.isEmpty(optionStatFilter)) {
            Map<String, Object> searchParamMap = QueryFilterBiz.getFiltersByCondition(dataset, optionStatFilter, new HashMap<>());
            optionStatTreeDto = DwQueryBuilder.conditions(new JSONObject(searchParamMap), new ArrayList<>());
        }
        stop(stopWatch);
        // Results are collected in a concurrent map because tasks write into it from pool threads;
        // the dynamic latch counts tasks as they are created.
        ConcurrentHashMap<String, Object> taskResult = new ConcurrentHashMap<>();
        DynamicCountDownLatch countDownLatch = new DynamicCountDownLatch();

        // The dataset's main primary-key field becomes the only query field for custom-group
        // counts.
        QueryField mainPrimaryKeyField = dataset.mainField();

        for (Map<String, Object> groupFilter : groupFilters) {
            Map<String, Object> listFilterDefaultSets = MapUtils.getMapObject(groupFilter, "listFilterDefaultSets", new HashMap());
            List<Map<String, Object>> listGroupSets = MapUtils.getListMapObject(listFilterDefaultSets, "listGroupSets", new ArrayList<>());
            String fieldId = Util.null2String(groupFilter.get("fieldId"));
            String componentKey = Util.null2String(groupFilter.get("componentKey"));
            Map<String, Object> fieldInfo = idFieldMap.getOrDefault(fieldId, new HashMap<>());
            boolean isGroupCustom = "-1".equals(Util.null2String(fieldId)) || "GroupCustom".equalsIgnoreCase(componentKey);
            if (isGroupCustom) {
                // 如果是自定义分组
                fieldInfo = getCustomGroupFilterFieldInfo(groupFilter);
            }
            componentKey = Util.null2String(fieldInfo.get("componentKey"));
            String type = Util.null2String(fieldInfo.get("type"));

            boolean canCount = true;
            if (Util.isNotEmpty(fieldInfo)) {
                // A filter with a known field (including the synthetic custom-group field) is
                // counted only when its component is not in the excluded list and its count
                // settings allow counting; an unknown field id keeps the default true.
                canCount = !componentKeyList.contains(componentKey) && canCountForConfig(listFilterDefaultSets, isInit);
            }
            // Counting runs for select-type fields, for any field on PC, and for custom groups,
            // provided counting is allowed.
            if ((QueryFilterBiz.judgeSelect(type, componentKey) || terminalType == TerminalType.PC || isGroupCustom) && canCount) {
                ConditionTreeDto finalOptionStatTreeDto = optionStatTreeDto;
                // Request parameters are captured on the request thread; GroupCountTask puts them
                // on the worker thread around each query.
                Map<String, String> requestParams = HttpUtil.getParams(RequestHolder.getRequest());
                // Custom groups are counted per set, each with its own conditions; an ordinary
                // field gets a single grouped query below.
                if (isGroupCustom) {
                    // 自定义分组：找出需要由插件转换的过滤条件
                    List<FilterTree> adviceFilterTreeList = listGroupSets.stream().filter(l -> "SYSTEM".equals(MapUtils.getString(l, "opType"))).map(listGroupSet -> {
                        String conditionData = MapUtils.getString(listGroupSet, "conditionData");
                        FilterTree parse = JSONUtil.parse(conditionData, FilterTree.class);
                        String id = MapUtils.getString(listGroupSet, "id");
                        parse.setKey(id);
                        return parse;
                    }).filter(filterTree -> "pluginAdvice".equals(filterTree.getType())).collect(Collectors.toList());
                    // Sets with opType "SYSTEM" whose stored tree type is "pluginAdvice" are
                    // handed to the component's ordered advices, keyed by set id. Advice outputs
                    // must have unique keys, because Collectors.toMap without a merge function
                    // throws on duplicates.
                    List<FilterTreeConvertAdvice> orderedAdviceList = ComponentFactory.getOrderedAdviceList(ComponentType.from(config.get("type")), FilterTreeConvertAdvice.class, pluginPackage);
                    Map<String, FilterTree> adviceFiltersMap = orderedAdviceList.stream().flatMap(f -> f.advice(configObject, adviceFilterTreeList).stream()).collect(Collectors.toMap(f ->  f.getKey(), f -> f));
                    // One task per set. Each gets a deep copy of the shared tree, so a set's
                    // plugin condition cannot leak into other sets' queries running at the same
                    // time.
                    for (Map<String, Object> listGroupSet : listGroupSets) {
                        // 要为每个listGroupSet都执行一次查询
                        ConditionTreeDto allConditionCopy = JSONUtil.deepCopy(allCondition);
                        Map<String, Object> copyGroupFilter = new HashMap<>();
                        // The copied group filter carries only the current set, which is exactly
                        // what the custom branch of getFieldGroupCount reads first.
                        copyGroupFilter.put("listFilterDefaultSets", MapUtils.of("listGroupSets", Lists.newArrayList(listGroupSet)));
                        copyGroupFilter.put("fieldName", groupFilter.get("fieldName"));
                        copyGroupFilter.put("fieldId", groupFilter.get("fieldId"));
                        copyGroupFilter.put("componentKey", groupFilter.get("componentKey"));

                        Map<String, Object> finalFieldInfo = fieldInfo;
                        FilterTree filterTree = adviceFiltersMap.get(MapUtils.getString(listGroupSet, "id"));
                        if (filterTree != null && !filterTree.isEmpty()) {
                            allConditionCopy.getConditionList().add(filterTree.toConditionTreeDto(dataset));
                        }

                        executeTask(new GroupCountTask(tenantKey, userId, eteamsId, requestParams, stopWatch, countDownLatch,
                                String.format("自定义分组统计值(%s)", MapUtils.getString(listGroupSet, "setName"))) {
                            @Override
                            public void executeTask() {
                                getFieldGroupCount(taskResult, copyGroupFilter, dataset,
                                        finalFieldInfo, allConditionCopy,
                                        finalOptionStatTreeDto,
                                        config, mainPrimaryKeyField);
                            }
                        });
                    }
                    // The custom group is fully scheduled at this point, so the plain per-field
                    // task below is skipped for it.
                    continue;
                }
                Map<String, Object> finalFieldInfo = fieldInfo;
                executeTask(new GroupCountTask(tenantKey, userId, eteamsId, requestParams, stopWatch, countDownLatch,
                        String.format("字段分组统计值(%s)", MapUtils.getString(finalFieldInfo, "text"))) {
                    @Override
                    public void executeTask() {
                        getFieldGroupCount(taskResult, groupFilter, dataset,
                                finalFieldInfo, allCondition,
                                finalOptionStatTreeDto,
                                config, mainPrimaryKeyField);
                    }
                });
            }
        }
        // Blocks until every created task has counted down. On interruption the error is logged
        // and whatever results have arrived are returned.
        try {
            start(stopWatch, "等待异步任务完成（查询统计值）");
            countDownLatch.await();
        } catch (InterruptedException e) {
            log.error("等待任务中断", e);
        } finally {
            stop(stopWatch);
        }
        return taskResult;
    }

    /**
     * Hands a task to ThreadUtil under a fixed pool name with 48 core and maximum threads and
     * synchronous-queue mode. With CallerRunsPolicy a rejected task runs on the submitting thread
     * instead of being dropped.
     */
    private static void executeTask(GroupCountTask task) {
        String poolName = "ebuilder-coms-list-group-count";
        int coreSize = 48;
        ThreadPoolExecutor.CallerRunsPolicy rejectedExecutionHandler = new ThreadPoolExecutor.CallerRunsPolicy();
        ThreadUtil.execute(task, poolName, coreSize, coreSize, 0, 0,
                RunModeConstant.SYNQUEUE, rejectedExecutionHandler);
    }

    @Override
    public Map<String, Object> getTableGroupSearchCount(ListGroupSearchParamsDto paramsDto) {
        String compId = paramsDto.getCompId();
        String filtersName = paramsDto.getFiltersName();
        Long pageId = paramsDto.getPageId();
        NestedStopWatch stopWatch = paramsDto.getNestedStopWatch();

        String tenantKey = TenantContext.getCurrentTenantKey();
        String eteamsId = TenantRpcContext.getEteamsId();

        Map<String, Object> config;
        LayoutComponentEntity componentEntity = null;
        start(stopWatch, "查询组件配置");
        // The plugin package id is set on the params only when the config comes from the stored
        // entity; a supplied config string leaves the id the caller provided.
        if (paramsDto.getConfig() == null) {
            componentEntity = getComponentEntity(pageId, compId);
            config = componentEntity.getConfigMap();
        } else {
            config = JSONUtil.parse(paramsDto.getConfig(), new TypeReference<Map<String, Object>>() {
            });
        }
        if (componentEntity != null) {
            paramsDto.setRefPluginPackageId(componentEntity.getRefPluginPackageId());
        }
        stop(stopWatch);
        if (Util.isEmpty(config)) {
            return null;
        }

        SimpleEmployee user = com.zalmevel.teams.security.context.UserContext.getCurrentUser();
        Long employeeId = user.getEmployeeId();

        // A missing filter block or empty group filters gives an empty map; a missing config gives
        // null.
        Map<String, Object> conditionFilter = MapUtils.getMapObject(config, filtersName);
        if (conditionFilter == null) {
            return new HashMap<>();
        }
        List<Map<String, Object>> groupFilters = MapUtils
                .getListMapObject(conditionFilter, "groupFilters", new ArrayList<>());
        if (CollectionUtils.isEmpty(groupFilters)) {
            return new HashMap<>();
        }

        Map<String, Object> dataset = MapUtils.getMapObject(config, "dataset", new HashMap());
        start(stopWatch, "查询所有字段");
        List<Map<String, Object>> allFields = ConditionParserUtil.getAllFields(dataset);
        stop(stopWatch);

        Map<String, Map<String, Object>> idFieldMap = allFields.stream()
                .collect(Collectors.toMap(f -> Util.null2String(f.get("id")), f -> f, (k1, k2) -> k1));


        // Same excluded component list as in getTableGroupSearch, so both endpoints count the same
        // filters.
        List<String> componentKeyList = Arrays.asList("Employee", "Department", "Mainline", "Task",
                "Document", "Workflow", "AgendaComponent", "FormComponent", "Ebuilder", "CustomerComponent",
                "ClueComponent", "OrderComponent", "ContactComponent", "ChanceComponent", "ProductionComponent",
                "ContractComponent", "CompetitorComponent", "KpiFlowComponent", "QuoteComponent", "AttendComponent",
                "DataSource", "ActivityComponent", "WorkreportComponent", "TreeSelect", "my", "RelateBrowser","EinvoiceComponent","Subcompany","ODocReceiveComponent");
        start(stopWatch, "分组统计");
        Map<String, Object> countMap = execGroupCount(paramsDto, config, groupFilters, componentKeyList, idFieldMap, eteamsId, employeeId, tenantKey, stopWatch);
        stop(stopWatch);
        return countMap;
    }


    /**
     * Writes counts into every group filter's sets. It relies on listFilterDefaultSets having been
     * normalized earlier; its absence is not guarded here.
     */
    private void completeCountInOptions(Boolean isInit, List<Map<String, Object>> groupFilters, Map<String, Map<String, Object>> idFieldMap,
                                        List<String> componentKeyList, Map<String, Object> taskResult) {

        for (Map<String, Object> groupFilter : groupFilters) {
            String fieldId = Util.null2String(groupFilter.get("fieldId"));
            Map<String, Object> fieldInfo = idFieldMap.getOrDefault(fieldId, new HashMap<>());
            String groupFieldName = Util.null2String(fieldInfo.get("name"));
            String componentKey = Util.null2String(groupFilter.get("componentKey"));
            Map<String, Object> listFilterDefaultSets = MapUtils.getMapObject(groupFilter, "listFilterDefaultSets");
            Object enableShowCountNumLimit = listFilterDefaultSets.get("enableShowCountNumLimit");
            Object showCountNumType = listFilterDefaultSets.get("showCountNumType");
            boolean isGroupCustom = "-1".equals(Util.null2String(fieldId)) || "GroupCustom".equalsIgnoreCase(componentKey);
            // Counting settings are checked first; a filter with a known field is then also
            // excluded when its component is in the excluded list. For custom groups the field id
            // normally finds no field, so only the settings decide.
            boolean canCount = canCountForConfig(listFilterDefaultSets, isInit);
            if (canCount && Util.isNotEmpty(fieldInfo)) {
                canCount = !componentKeyList.contains(componentKey);
            }

            List<Map<String, Object>> listGroupSets = MapUtils.getListMapObject(listFilterDefaultSets, "listGroupSets", new ArrayList<>());
            // Custom groups read counts per set id under the group's fieldName; ordinary fields
            // read per option id under the field's real name.
            if (isGroupCustom) {
                if (Util.isNotEmpty(listGroupSets)) {
                    for (Map<String, Object> listGroupSet : listGroupSets) {
                        setCustomGroupCount(isInit, taskResult, groupFilter, enableShowCountNumLimit, showCountNumType, canCount, listGroupSet);
                    }
                }
            } else {
                setOptionFieldsCount(isInit, taskResult, groupFilter, groupFieldName, listFilterDefaultSets, enableShowCountNumLimit, showCountNumType, canCount, listGroupSets);
            }
        }
    }

    private ConditionTreeDto getGroupSearchFilters(String compId, Long refPluginPackageId, String filter, String filtersName, String pageFilter, Map<String, String> fieldFilter, Map<String, Object> config, Dataset dataset, Long userId, String tenantKey) {
        // Builds the AND-joined filter tree shared by all count queries: converted request
        // filters, config and page filters, then field filters.
        List<FilterListFilter> filterListFilters = JSONUtil.parse(filter, new TypeReference<List<FilterListFilter>>(){});
        ConditionTreeDto conditionTreeDto = null;
        // When the request filter list is non-empty and a typed config exists, the converter chain
        // turns it into a tree. The raw filter is then replaced by "[]" so fillFilter does not
        // apply it a second time.
        if (Util.isNotEmpty(filterListFilters)) {
            ConverterChain converterChain = EbuilderSpringUtils.getBean(ConverterChain.class);
            FilterParamsDto filterParamsDto = new FilterParamsDto();
            filterParamsDto.setFilterListFilters(filterListFilters);
            filterParamsDto.setDataset(dataset);
            filterParamsDto.setTenantKey(tenantKey);
            filterParamsDto.setEmployeeId(userId);
            filterParamsDto.setRemoteInvocation(false);
            filterParamsDto.setCompId(compId);
            filterParamsDto.setSearchConditions(MapUtils.getMapObject(config, filtersName));
            filterParamsDto.setComponentPluginPackage(EbuilderSpringUtils.getBean(PluginService.class).getEnabledComponentPluginPackage(refPluginPackageId, tenantKey));

            Class<?> targetSubClass = ComponentFactory.getTargetSubClass(ComponentType.from(config.get("type")), BaseConfig.class, filterParamsDto.getComponentPluginPackage());
            BaseConfig configObject = targetSubClass == null ? null : (BaseConfig) JSONUtil.convertMapToBean(config, targetSubClass);

            if (configObject != null) {
                filterParamsDto.setConfig(configObject);
                FilterOutputDto filterOutputDto = converterChain.doFilter(filterParamsDto);
                conditionTreeDto = filterOutputDto.getConditionTreeDto();
                filter = "[]";
            }
        }
        ConditionTreeDto allCondition = new ConditionTreeDto();
        allCondition.setConditionList(new ArrayList<>());
        if (conditionTreeDto != null) {
            allCondition.getConditionList().add(conditionTreeDto);
        }
        Map<String, Object> filterTree = new HashMap<>();
        Map<String, Object> conditionComFilter = new HashMap<>();
        // Calendar configs keep their filter under "condition", so the two keys are swapped before
        // fillFilter reads them; the swap is made on the passed config map itself.
        config = changeCalendarConditionToFilter(config);

        Map<String, Object> pageFilterMap = JSONUtil.parse(pageFilter, new TypeReference<Map<String, Object>>() {
        });
        // A page filter with isOverrideFilter "true" removes the config's own filter. The removal
        // is made on the passed map, so later reads of config "filter" in the same request see
        // nothing.
        if("true".equals(MapUtils.getString(pageFilterMap, "isOverrideFilter"))){
            config.remove("filter");
        }
        fillFilter(new ArrayList<>(), filterTree, conditionComFilter, config, filter,
                dataset.getId(), false, dataset.getType(), dataset.getGroupId());
        Map<String, Object> parsedPageFilter = QueryFilterBiz.analysisConfigFilter(MapUtils.getMapObject(pageFilterMap, "filter"),
                "", BooleanUtils.toBoolean(MapUtils.getString(pageFilterMap, "filterIsNull")), dataset.getType(), dataset.getGroupId(), new HashMap<>());
        // Config-derived, condition-component and page filters are merged into one tree and added
        // as a single child only when the merge is non-empty.
        filterTree = QueryFilterBiz.mergeTrees(filterTree, conditionComFilter, parsedPageFilter);
        if (!Util.isEmpty(filterTree)) {
            allCondition.getConditionList().add(DwQueryBuilder.conditions(JSON.parseObject(JSON.toJSONString(filterTree)), new ArrayList<>()));
        }
        // The field filter is corrected against the dataset before conversion; an empty result
        // tree adds nothing.
        FieldFilterUtil.correctFieldFilterMap(dataset, fieldFilter);
        if (Util.isNotEmpty(fieldFilter)) {
            FilterTree fieldFilterTree = FieldFilterUtil.toFilterTree(dataset, fieldFilter);
            if (!fieldFilterTree.isEmpty()) {
                allCondition.getConditionList().add(fieldFilterTree.toConditionTreeDto(dataset));
            }
        }
        // The root takes its key from the first child's parent node; relationship "1" joins all
        // children.
        if (allCondition.getConditionList().size() > 0) {
            allCondition.setKey(allCondition.getConditionList().get(0).getParentNode());
        }
        allCondition.setRelationship("1");
        allCondition.setIsParent(true);
        return allCondition;
    }

    private void checkAndCompleteOptions(List<Map<String, Object>> groupFilters, Map<String, Map<String, Object>> idFieldMap, Map<String, List<Map<String, Object>>> optionsMap, TerminalType terminalType, List<Map<String, Object>> result, Boolean isInit, List<TablePersonalTabEntity> personalTabEntities, String personalGroupId) {
        // Same excluded component list again, used here to decide whether a filter is shown with
        // counts or without.
        List<String> componentKeyList = Arrays.asList("Employee", "Department", "Mainline", "Task", "Document", "Workflow", "AgendaComponent", "FormComponent", "Ebuilder", "CustomerComponent", "ClueComponent", "OrderComponent", "ContactComponent", "ChanceComponent", "ProductionComponent", "ContractComponent", "CompetitorComponent", "KpiFlowComponent", "QuoteComponent", "AttendComponent", "DataSource", "ActivityComponent", "WorkreportComponent", "TreeSelect", "my", "RelateBrowser","EinvoiceComponent","Subcompany","ODocReceiveComponent");
        groupFilters.forEach(groupFilter -> {
            // Personal tab settings apply only to the tab-style group the user last selected,
            // matched by group id.
            boolean hasPersonalTab = "tab".equals(Util.null2String(groupFilter.get("tabStyle"))) && Util.null2String(groupFilter.get("id")).equals(personalGroupId);
            String fieldId = Util.null2String(groupFilter.get("fieldId"));
            String componentKey = Util.null2String(groupFilter.get("componentKey"));
            Map<String, Object> fieldInfo = idFieldMap.getOrDefault(fieldId, new HashMap<>());
            Map<String, Object> listFilterDefaultSets = MapUtils.getMapObject(groupFilter, "listFilterDefaultSets", new HashMap());
            List<Map<String, Object>> listGroupSets = MapUtils.getListMapObject(listFilterDefaultSets, "listGroupSets", new ArrayList<>());
            boolean isGroupCustom = "-1".equals(Util.null2String(fieldId)) || "GroupCustom".equalsIgnoreCase(componentKey);
            if (isGroupCustom) {
                // Custom groups use the synthetic field info; each set's option name is its
                // setName, or the nameAlias inside setName when setName is a map.
                fieldInfo = getCustomGroupFilterFieldInfo(groupFilter);
                componentKey = Util.null2String(fieldInfo.get("componentKey"));
                for (Map<String, Object> listGroupSet : listGroupSets) {
                    String setName = Util.null2String(listGroupSet.get("setName"));
                    if (Objects.nonNull(listGroupSet.get("setName")) && listGroupSet.get("setName") instanceof Map) {
                        Map<String, Object> setNameMap = MapUtils.getMapObject(listGroupSet, "setName");
                        setName = Util.null2String(setNameMap.get("nameAlias"));
                    }
                    listGroupSet.put("optionName", setName);
                }
            } else {
                componentKey = Util.null2String(fieldInfo.get("componentKey"));
                // For option-based fields the stored sets are synced with the current options:
                // missing options are appended, renamed options get the new name, and sets whose
                // option no longer exists are removed.
                if (ComponentKeyAndDesc.isOptionKey(componentKey)) {
                    List<Map<String, Object>> fieldOptions = Optional.ofNullable(optionsMap.get(Util.null2String(fieldInfo.get("name")))).orElse(new ArrayList<>());
                    List<OptionEntity> options = fieldOptions.stream().map(e -> new OptionEntity(Util.null2String(e.get("styleConfig")), Util.null2String(e.get("name")), Util.null2String(e.get("id")), Util.null2String(e.get("fieldId")))).collect(Collectors.toList());
                    // Sets are indexed by optionId; two sets with the same optionId make
                    // Collectors.toMap throw.
                    Map<String, Map<String, Object>> groupSetsMap = listGroupSets.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("optionId")), e -> e));
                    List<String> optionIds = options.stream().map(OptionEntity::getValue).collect(Collectors.toList());


                    // New sets are numbered from the larger of the highest showOrder and the set
                    // count. Showorders 0 and 1 with two sets give 2, so two new options get 2 and
                    // 3.
                    int maxOrder = listGroupSets.stream().map(stringObjectMap -> Util.getIntValue(stringObjectMap.get("showOrder"))).max(Comparator.comparing(e -> e)).orElse(0);
                    maxOrder = Math.max(maxOrder, listGroupSets.size());
                    for (OptionEntity option : options) {
                        Map<String, Object> groupSet = groupSetsMap.get(option.getValue());
                        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(groupSet)) {
                            groupSet = new HashMap<>();
                            groupSet.put("optionId", option.getValue());
                            groupSet.put("groupId", groupFilter.get("id"));
                            groupSet.put("isShow", true);
                            groupSet.put("showOrder", maxOrder++);
                            groupSet.put("optionName", option.getName());
                            listGroupSets.add(groupSet);
                        } else {
                            if (!Util.null2String(groupSet.get("optionName")).equals(option.getName())) {
                                groupSet.put("optionName", option.getName());
                            }
                        }
                    }
                    // This also removes the all (-1) and ungrouped (-2) sets unless the options
                    // list them; addCustomOption below adds them back as needed.
                    listGroupSets.removeIf(t -> !optionIds.contains(Util.null2String(t.get("optionId"))));
                    for (Map<String, Object> listGroupSet : listGroupSets) {
                        if (hasPersonalTab) {
                            setPersonalTab(personalTabEntities, listGroupSet);
                        }
                    }
                }
            }


            // A known field (or the synthetic custom-group field) is countable only when its
            // component is not excluded and its count settings allow it.
            String type = Util.null2String(fieldInfo.get("type"));
            boolean canCount = true;

            if (Util.isNotEmpty(fieldInfo)) {
                canCount = !componentKeyList.contains(componentKey) && canCountForConfig(listFilterDefaultSets, isInit);
            }

            // componentKey and fieldName are replaced by field-info values. For custom groups
            // fieldName becomes "GroupCustom_<id>", the key under which count tasks later store
            // set counts.
            groupFilter.put("componentKey", componentKey);
            String groupFieldName = Util.null2String(fieldInfo.get("name"));
            groupFilter.put("fieldName", groupFieldName);
            // Filters that are neither select-type, nor on PC, nor custom are dropped from the
            // result. Non-countable ones are added with their extra options and returned early.
            if ((QueryFilterBiz.judgeSelect(type, componentKey) || terminalType == TerminalType.PC || isGroupCustom)) {
                if (!canCount) {
                    result.add(groupFilter);
                    addCustomOption(terminalType, groupFilter, isGroupCustom);
                    return;
                }
            } else {
                return;
            }

            if (!isGroupCustom) {
                addCustomOption(terminalType, groupFilter, false);

            }
            // Countable ordinary filters get their all/ungrouped options before being added;
            // custom groups are added without extra options.
            result.add(groupFilter);

        });
    }

    /**
     * Sets each listed group set's optionName from the fetched options by option id. "-1" gets the
     * localized "all" label and an unknown id gets the empty string.
     */
    private static void fillOptionsName(Map<String, List<Map<String, Object>>> needQueryOptionsFieldsMap, Map<String, List<Map<String, Object>>> optionsMap) {
        for (Map.Entry<String, List<Map<String, Object>>> entry : needQueryOptionsFieldsMap.entrySet()) {
            String fieldName = entry.getKey();
            List<Map<String, Object>> listGroupSets = entry.getValue();
            // Entries registered with an empty list only cause options to be fetched; there is
            // nothing to name here.
            if (Util.isEmpty(listGroupSets)) {
                continue;
            }
            List<Map<String, Object>> options = Optional.ofNullable(optionsMap.get(fieldName)).orElse(new ArrayList<>());
            // Option id to name, keeping the first name when an id repeats.
            Map<String, String> optionMap = options.stream()
                    .collect(Collectors.toMap(f -> Util.null2String(f.get("id")),
                            f -> Util.null2String(f.get("name")), (k1, k2) -> k1));

            for (Map<String, Object> listGroupSet : listGroupSets) {
                String startValue = Util.null2String(listGroupSet.get("optionId"));
                String startValueSpan = null;
                if ("-1".equals(Util.null2String(listGroupSet.get("optionId")))) {
                    startValueSpan = SystemEnv.getHtmlLabelName(92000L, "全部");
                } else {
                    startValueSpan = optionMap.getOrDefault(startValue, "");
                }
                listGroupSet.put("optionName", startValueSpan);
            }
        }
    }

    /**
     * Synthetic field info for a custom group: component "GroupCustom", id "-1" and, when the
     * filter has an id, name "GroupCustom_" plus that id (id 7 gives "GroupCustom_7").
     */
    private static Map<String, Object> getCustomGroupFilterFieldInfo(Map<String, Object> groupFilter) {
        Map<String, Object> fieldInfo;
        fieldInfo = new HashMap<>();
        fieldInfo.put("componentKey", "GroupCustom");
        fieldInfo.put("id", "-1");
        if (Util.isNotEmpty(groupFilter.get("id"))) {
            fieldInfo.put("name", "GroupCustom_" + Util.null2String(groupFilter.get("id")));
        }
        return fieldInfo;
    }

    /**
     * Normalizes each group filter in place and lists the field names whose options must be
     * fetched, each mapped to the set list that later receives option names.
     */
    private static Map<String, List<Map<String, Object>>> findOptionsWhichNeedQuery(List<Map<String, Object>> groupFilters, Map<String, Map<String, Object>> idFieldMap, List<String> componentKeyList) {
        return groupFilters.stream().flatMap(groupFilter -> {
            String fieldId = Util.null2String(groupFilter.get("fieldId"));
            String componentKey = Util.null2String(groupFilter.get("componentKey"));
            Map<String, Object> fieldInfo = idFieldMap.getOrDefault(fieldId, new HashMap<>());

            boolean isGroupCustom = "-1".equals(Util.null2String(fieldId)) || "GroupCustom".equalsIgnoreCase(componentKey);
            if (isGroupCustom) {
                fieldInfo = getCustomGroupFilterFieldInfo(groupFilter);
            }
            componentKey = Util.null2String(fieldInfo.get("componentKey"));
            Map<String, Object> listFilterDefaultSets = MapUtils.getMapObject(groupFilter, "listFilterDefaultSets", new HashMap());
            List<Map<String, Object>> listGroupSets = MapUtils.getListMapObject(listFilterDefaultSets, "listGroupSets", new ArrayList<>());
            String showName = Util.null2String(fieldInfo.get("showName"));

            // When the field info has a showName and the filter has none, the value is stored
            // under the key "groupFilter".
            if (Util.isNotEmpty(showName) && Util.isEmpty(groupFilter.get("showName"))) {
                groupFilter.put("groupFilter", showName);
            }
            String text = Util.null2String(fieldInfo.get("text"));
            // A non-empty field text always overwrites the filter's showName, so group labels
            // follow the dataset field text.
            if (Util.isNotEmpty(text)) {
                groupFilter.put("showName", text);
            }
            // The default sets are replaced by a copy that also carries the field info;
            // listGroupSets stays the same list object, so later name and count updates reach the
            // filter.
            Map<String, Object> filterDefaultSetEntity = new HashMap<>(listFilterDefaultSets);
            filterDefaultSetEntity.put("enableShowCountNum", listFilterDefaultSets.get("enableShowCountNum"));
            filterDefaultSetEntity.put("enableShowCountNumLimit", listFilterDefaultSets.get("enableShowCountNumLimit"));
            filterDefaultSetEntity.put("showCountNumType", listFilterDefaultSets.get("showCountNumType"));
            filterDefaultSetEntity.put("multiSelect", listFilterDefaultSets.get("multiSelect"));
            filterDefaultSetEntity.put("listGroupSets", listGroupSets);
            filterDefaultSetEntity.put("fieldInfo", fieldInfo);
            groupFilter.put("listFilterDefaultSets", filterDefaultSetEntity);
            String fieldName = Util.null2String(fieldInfo.get("name"));
            // Custom groups and excluded components register an empty list only when their key is
            // an option key, which fetches options without naming sets; otherwise they register
            // nothing. Ordinary fields register their sets.
            if (isGroupCustom || componentKeyList.contains(componentKey)) {
                if (ComponentKeyAndDesc.isOptionKey(componentKey)) {
                    return MapUtils.<String, List<Map<String, Object>>>of(fieldName, new ArrayList<Map<String, Object>>()).entrySet().stream();
                }
                return Stream.empty();
            }
            // A field name repeated across group filters keeps the later entry's list.
            return MapUtils.<String, List<Map<String, Object>>>of(fieldName, listGroupSets).entrySet().stream();
        }).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (oldV, newV) -> newV));
    }

    /**
     * Runs one count query and stores its result in taskResult. Custom-group filters get a single
     * total for their first set; ordinary fields get counts grouped by the field's values.
     */
    private void getFieldGroupCount(ConcurrentHashMap<String, Object> taskResult, Map<String, Object> groupFilter, Dataset dataset,
                                    Map<String, Object> fieldInfo,
                                    ConditionTreeDto condition,
                                    ConditionTreeDto optionStatTreeDto,
                                    Map<String, Object> config, QueryField mainPrimaryKeyField) {
        String componentKey = MapUtils.getString(groupFilter, "componentKey");
        String fieldId = MapUtils.getString(groupFilter, "fieldId");
        boolean isGroupCustom = "-1".equals(Util.null2String(fieldId)) || "GroupCustom".equalsIgnoreCase(componentKey);

        if (isGroupCustom) {
            String fieldName = MapUtils.getString(groupFilter, "fieldName");
            Map<String, Object> listFilterDefaultSets = MapUtils.getMapObject(groupFilter, "listFilterDefaultSets");
            List<Map<String, Object>> listGroupSets = MapUtils.getListMapObject(listFilterDefaultSets, "listGroupSets", new ArrayList<>());
            Iterator<Map<String, Object>> iterator = listGroupSets.iterator();
            // Task copies carry exactly one set. With no set at all the custom branch is skipped
            // and the grouped query below runs with the synthetic field name.
            if (iterator.hasNext()) {
                Map<String, Object> listGroupSet = iterator.next();
                String id = MapUtils.getString(listGroupSet, "id");
                ConditionTreeDto conditions = new ConditionTreeDto();
                // A new root gets a shallow copy of the shared children, so adding the set's own
                // tree and the option-stat tree does not change the shared condition.
                List<ConditionTreeDto> conditionList = new ArrayList<>(condition.getConditionList());
                conditions.setConditionList(conditionList);
                ConditionTreeDto groupCustomCondition = getConditionTreeDto(Util.null2String(listGroupSet.get("conditionData")));
                if (Objects.nonNull(groupCustomCondition)) {
                    conditions.getConditionList().add(groupCustomCondition);
                }

                if (optionStatTreeDto != null && optionStatTreeDto.getConditionList() != null && optionStatTreeDto.getConditionList().size() > 0) {
                    conditions.getConditionList().add(optionStatTreeDto);
                }
                // A generated key and relationship "1" make the set's condition an AND with the
                // shared filters.
                conditions.setKey(Util.null2String(IdGenerator.generate()));
                conditions.setIsParent(true);
                conditions.setRelationship("1");
                QueryDto queryDto = new QueryDto();
                queryDto.setGroupId(dataset.getGroupId());
                queryDto.setTableId(dataset.getId());
                queryDto.setEbuilderDataConfig(dataset.getEbuilderDataConfig());
                queryDto.setDataPermissions(dataset.getDataPermissions());
                List<StatFieldDto> statFieldList = new ArrayList<>();
                queryDto.setStatFields(statFieldList);
                queryDto.setConditionTrees(conditions);
                queryDto.setConditions(Collections.emptyList());
                // Only the record count is requested; the main primary key is the sole query field
                // when the dataset defines one.
                queryDto.setQueryCount(true);
                queryDto.setStatCount(true);
                queryDto.setAppId(dataset.getAppId());
                queryDto.setLinkRedisKey(String.valueOf(IdGenerator.generate()));
                if (mainPrimaryKeyField != null) {
                    queryDto.setQueryFields(Lists.newArrayList(mainPrimaryKeyField.toQueryField()));
                }
                String conditionData =  Util.null2String(listGroupSet.get("conditionData"));
                // The condition tree is deep-copied before optimization so optimizing cannot alter
                // the trees other tasks still use.
                queryDto.setConditionTrees(JSONUtil.deepCopy(queryDto.getConditionTrees()));
                QueryDtoUtil.optimizedQueryDto(dataset, queryDto);
                // The SQL where-params are built from the config filter, the set's raw condition
                // data, the shared condition and the dataset's group filter.
                QueryFilterBiz.buildSqlWhereParamsWithQueryDto(queryDto, true, 
                        config.get("filter"),
                        Util.isNotEmpty(conditionData) ? JSONUtil.parse(conditionData,Map.class) : Collections.emptyMap(),
                        JSONUtil.convertBeanToMap(condition),
                        getDataGroupFilter(JSONUtil.convertBeanToMap(dataset)));

                Map<String, Object> statResult = dsSetService.getStatDatas(dataset.getType(), queryDto);
                // Counts for one custom group share a concurrent inner map, because its sets run
                // as separate tasks; a missing "count" is stored as 0.
                taskResult.computeIfAbsent(fieldName, k -> new ConcurrentHashMap<>());
                Map<String, Object> optionsCountMap = MapUtils.getMapObject(taskResult, fieldName);
                optionsCountMap.put(id, Util.getLongValue(Util.null2String(statResult.getOrDefault("count", "0"))));
                return;
            }
        }

        // Ordinary fields: a grouped COUNT over the field, first page of 50, with the shared
        // condition.
        QueryDto queryDto = new QueryDto();
        queryDto.setGroupId(dataset.getGroupId());
        queryDto.setTableId(dataset.getId());
        queryDto.setPageNo(1);
        queryDto.setPageSize(50);
        queryDto.setLinkRedisKey(String.valueOf(IdGenerator.generate()));
        queryDto.setEbuilderDataConfig(dataset.getEbuilderDataConfig());
        queryDto.setDataPermissions(dataset.getDataPermissions());


        GroupFieldsDto groupFieldDto = new GroupFieldsDto();
        String fieldName = Util.null2String(fieldInfo.get("name"));
        groupFieldDto.setFieldId(fieldName);
        groupFieldDto.setFieldName(fieldName);
        groupFieldDto.setObjId(dataset.getId());
        groupFieldDto.setFieldType(Util.null2String(fieldInfo.get("type")));
        queryDto.setGroupFields(Lists.newArrayList(groupFieldDto));

        GroupStatFieldDto groupStatFieldDto = new GroupStatFieldDto();
        groupStatFieldDto.setObjId(dataset.getId());
        groupStatFieldDto.setAggregator(AggregatorType.COUNT.toString());
        groupStatFieldDto.setFieldId(fieldName);
        groupStatFieldDto.setFieldName(fieldName);
        queryDto.setGroupStatFields(Lists.newArrayList(groupStatFieldDto));
        condition.setRelationship("1");
        queryDto.setConditionTrees(condition);
        queryDto.setConditions(Collections.emptyList());
        queryDto.setAppId(dataset.getAppId());

        queryDto.setConditionTrees(JSONUtil.deepCopy(queryDto.getConditionTrees()));
        QueryDtoUtil.optimizedQueryDto(dataset, queryDto);
        QueryFilterBiz.buildSqlWhereParamsWithQueryDto(queryDto, true, config.get("filter"), MapUtils.getObject(groupFilter, "filter"),
                JSONUtil.convertBeanToMap(condition),
                getDataGroupFilter(JSONUtil.convertBeanToMap(dataset)));
        // Raw grouped rows are converted into option id to count and stored under the field name,
        // replacing any earlier entry.
        List<Map<String, Object>> statDatas = DataSetServiceProxy.get().getChartDatas(dataset.getType(), queryDto);
        Map<String, Object> optionsCountMap = fieldGroupCountConvert(fieldName, componentKey, statDatas);
        taskResult.put(fieldName, optionsCountMap);
    }

    /**
     * Turns grouped rows into counts per option id plus a total under "-1". Each row has its group
     * value under "g_" plus the field name and its count under "s_count_" plus the field name.
     */
    private static Map<String, Object> fieldGroupCountConvert(String fieldName, String componentKey, List<Map<String, Object>> statDatas) {
        List<String> componentKeyList = Arrays.asList("Cascader");
        // Cascader values are comma-joined paths, so each part is counted: a group "a,b" with
        // count 2 adds 2 to both a and b.
        boolean splitCount = componentKeyList.contains(componentKey);
        Map<String, Object> groupStatMap = new HashMap<>();
        long orgTotal = 0;
        for (Map<String, Object> statData : statDatas) {
            Object o = statData.get("g_" + fieldName);
            Object totalObj = statData.get("s_count_" + fieldName);
            Long total = Util.getLongValue(Util.null2String(totalObj), 0l);
            // The "-1" total adds each row's count once, even when that row's group value lists
            // several options.
            orgTotal += total;
            // For a list of options, every option id in the row receives the row's full count. A
            // row with options a and b and count 3 adds 3 to a and 3 to b.
            if (o instanceof List && Util.isNotEmpty(o)) {
                List<Map<String, String>> oList = (List<Map<String, String>>) o;
                for (Map<String, String> o1 : oList) {
                    String tempOptionId = o1.get("id");
                    // A group with no id but a count is recorded under "-2", the ungrouped bucket.
                    if (Util.isEmpty(tempOptionId) && Util.isNotEmpty(totalObj)) {
                        tempOptionId = "-2";
                    }
                    if (!splitCount) {
                        groupStatMap.put(tempOptionId, Util.getLongValue(groupStatMap.get(tempOptionId), 0L) + total);
                    } else {
                        for (String s : Arrays.asList(tempOptionId.split(","))) {
                            groupStatMap.put(s.trim(), Util.getLongValue(groupStatMap.get(s.trim()), 0L) + total);
                        }
                    }
                }
            } else {
                String optionId;
                // A single value may arrive as a map with an id, a non-empty list (its first id is
                // used) or a plain value taken as the id.
                if (o instanceof Map) {
                    optionId = MapUtils.getString((Map<String, Object>) o, "id");
                } else if (o instanceof List && Util.isNotEmpty(o)) {
                    optionId = ((Map<String, String>) ((List) o).get(0)).get("id");
                } else {
                    optionId = Util.null2String(o);
                }
                if (Util.isEmpty(optionId) && Util.isNotEmpty(totalObj)) {
                    optionId = "-2";
                }
                if (!splitCount) {
                    groupStatMap.put(optionId, Util.getLongValue(groupStatMap.get(optionId), 0L) + total);
                } else {
                    for (String s : Arrays.asList(optionId.split(","))) {
                        groupStatMap.put(s, Util.getLongValue(groupStatMap.get(s), 0L) + total);
                    }
                }
            }
        }
        groupStatMap.put("-1", orgTotal);
        return groupStatMap;
    }

    /**
     * Returns the "filter" map nested under the dataset's "dataGroupFilter", or null when either
     * level is missing or not a map.
     */
    private static Map<String, Object> getDataGroupFilter(Map<String, Object> dataset) {
        Object dataGroupFilter = dataset.get("dataGroupFilter");
        if (dataGroupFilter instanceof Map) {
            Object filter = ((Map<?, ?>) dataGroupFilter).get("filter");
            if (filter instanceof Map) {
                return (Map<String, Object>) filter;
            }
        }
        return null;
    }

    /**
     * Writes counts into each option set and labels the all and ungrouped entries, then sorts the
     * sets by dspOrder (missing counts as 999).
     */
    private void setOptionFieldsCount(Boolean isInit, Map<String, Object> taskResult, Map<String, Object> groupFilter, String groupFieldName, Map<String, Object> listFilterDefaultSets, Object enableShowCountNumLimit, Object showCountNumType, boolean canCount, List<Map<String, Object>> listGroupSets) {
        Map<String, Object> statDatas = MapUtils.getMapObject(taskResult, groupFieldName, new HashMap());

        for (Map<String, Object> listGroupSet : listGroupSets) {
            // Counts are looked up by option id with 0 as fallback; with the limit on, option a
            // counting 120 becomes "a(99+)".
            Long total = Util.getLongValue(MapUtils.getString(statDatas, Util.null2String(listGroupSet.get("optionId")), "0"));
            String optionName = Util.null2String(listGroupSet.get("optionName")) + getCountStr(canCount, enableShowCountNumLimit, showCountNumType, isInit, total);

            // The all entry (-1) takes the total under "-1" and gets the localized "all" label as
            // both its name and the start of its option name.
            if ("-1".equals(Util.null2String(listGroupSet.get("optionId")))) {
                total = Util.getLongValue(statDatas.get("-1"), 0L);
                optionName = SystemEnv.getHtmlLabelName(54218L, "全部") + getCountStr(canCount, enableShowCountNumLimit, showCountNumType, isInit, total);
                listGroupSet.put("name", SystemEnv.getHtmlLabelName(54218L, "全部"));
            }
            listGroupSet.put("count", total);
            listGroupSet.put("optionName", optionName);
        }
        for (Map<String, Object> noGroupSet : listGroupSets) {
            // Ungrouped entries are matched by id "-2" and only while shown. One with a zero count
            // is hidden, so an empty bucket never shows.
            if ("-2".equals(StringUtils.toString(noGroupSet.get("id")))
                    && Boolean.parseBoolean(StringUtils.toString(noGroupSet.getOrDefault("isShow", true)))) {
                Long total = Util.getLongValue(MapUtils.getString(statDatas, "-2", "0"));
                noGroupSet.put("count", total);
                noGroupSet.put("optionName", SystemEnv.getHtmlLabelName(92003L, "未分组") + getCountStr(canCount, enableShowCountNumLimit, showCountNumType, isInit, total));
                noGroupSet.put("name", SystemEnv.getHtmlLabelName(92003L, "未分组"));
                if (total <= 0) {
                    noGroupSet.put("isShow", false);
                }
            }
        }

        // The sorted list is a new list put back into the default sets, so the group filter holds
        // the sorted order. Stream sorting keeps ties in their current order.
        listGroupSets = listGroupSets.stream().sorted(Comparator.comparing(e -> Util.getIntValue(e.get("dspOrder"), 999))).collect(Collectors.toList());
        listFilterDefaultSets.put("listGroupSets", listGroupSets);
        groupFilter.put("listFilterDefaultSets", listFilterDefaultSets);
    }

    /**
     * A custom set's count is read from the group's inner map by set id, defaulting to 0, and
     * appended to its option name.
     */
    private static void setCustomGroupCount(Boolean isInit, Map<String, Object> taskResult, Map<String, Object> groupFilter, Object enableShowCountNumLimit, Object showCountNumType, boolean canCount, Map<String, Object> listGroupSet) {

        String fieldName = MapUtils.getString(groupFilter, "fieldName");
        String id = MapUtils.getString(listGroupSet, "id");
        String count = MapUtils.getString(MapUtils.getMapObject(taskResult, fieldName), id);
        Long total = Util.getLongValue(count, 0L);
        listGroupSet.put("count", total);
        listGroupSet.put("optionName", Util.null2String(listGroupSet.get("optionName")) + getCountStr(canCount, enableShowCountNumLimit, showCountNumType, isInit, total));
    }

    /**
     * If the set's id matches a personal tab, its visibility (1 means shown) and display order
     * come from that tab; duplicate tab ids keep the first.
     */
    private void setPersonalTab(List<TablePersonalTabEntity> personalTabEntities, Map<String, Object> listGroupSet) {
        Map<String, TablePersonalTabEntity> idToTableEntity = personalTabEntities.stream()
                .collect(Collectors.toMap(TablePersonalTabEntity::getTabId, Function.identity(), (k1, k2) -> k1));
        if (idToTableEntity.containsKey(Util.null2String(listGroupSet.get("id")))) {
            TablePersonalTabEntity tabEntity = idToTableEntity.get(Util.null2String(listGroupSet.get("id")));
            listGroupSet.put("isShow", tabEntity.getIsShow() == 1);
            listGroupSet.put("dspOrder", tabEntity.getDspOrder());
        }
    }

    /**
     * Search for one field's options (autocomplete) in group search. Each returned option gets a
     * count from a grouped query over the list's filters, and an ungrouped entry is added when no
     * search text was given.
     */
    @Override
    public List<Map<String, Object>> groupWithCount(Long pageId, String compId, String otherParams, String filter,
                                                    String fieldFilter, String pageFilter, String configStr) {

        List<Map<String, Object>> ebuilderList = new ArrayList<>();
        Map<String, Object> config;
        Long refPluginPackageId = -1L;
        LayoutComponentEntity componentEntity = null;
        if (configStr == null) {
            componentEntity = getComponentEntity(pageId, compId);
            config = componentEntity.getConfigMap();
        } else {
            config = JSONUtil.parse(configStr, new TypeReference<Map<String, Object>>() {
            });
        }
        if (componentEntity != null) {
            refPluginPackageId = componentEntity.getRefPluginPackageId();
        }
        if (Util.isEmpty(config)) {
            return ebuilderList;
        }
        Map<String, Object> dataset = config.containsKey("dataset") ? (Map<String, Object>) config.get("dataset")
                : new HashMap<>();
        String datasetType = Util.null2String(dataset.get("type"));
        String datasetId = Util.null2String(dataset.get("id"));
        String datasetGroup = Util.null2String(dataset.get("groupId"));
        // otherParams supplies the field id and search text and is passed on, extended, to the
        // autocomplete call.
        Map otherParamsMap = JSONUtil.parse(otherParams, Map.class);
        String fieldId = Util.null2String(otherParamsMap.get("fieldId"));
        String searchValue = Util.null2String(otherParamsMap.get("searchValue"));
        List<Map<String, Object>> allFields = ConditionParserUtil.getAllFields(dataset);

        Map<String, Map<String, Object>> idToField = allFields.stream().collect(Collectors.toMap(f -> Util.null2String(f.get("id")),
                f -> f, (k1, k2) -> k1));
        Map<String, Object> fieldInfo = idToField.get(fieldId);
        // An unknown field id returns an empty list without querying.
        if (Objects.isNull(fieldInfo)) {
            return ebuilderList;
        }
        boolean canCount = true;
        Object enableShowCountNumLimit = 1;
        Map<String, Object> searchConditions = Util.isNotEmpty(config.get("searchConditions"))
                ? (Map<String, Object>) config.get("searchConditions")
                : new HashMap<>();


        List<Map<String, Object>> groupFilters = Util.isNotEmpty(searchConditions.get("groupFilters"))
                ? (List<Map<String, Object>>) searchConditions.get("groupFilters")
                : new ArrayList<>();

        String fieldAppId = getAppIdFromDataset(dataset);

        // The group filter for this field supplies the count limit, the count switch (evaluated as
        // a first search) and the option order setting sent as "orderByConfig" (default "0").
        for (Map<String, Object> groupFilter : groupFilters) {
            Object groupFilterFieldId = groupFilter.get("fieldId");
            if (fieldId.equals(Util.null2String(groupFilterFieldId))) {
                Map<String, Object> listFilterDefaultSets = Util.isNotEmpty(groupFilter.get("listFilterDefaultSets"))
                        ? (Map<String, Object>) groupFilter.get("listFilterDefaultSets")
                        : new HashMap<>();
                enableShowCountNumLimit = listFilterDefaultSets.get("enableShowCountNumLimit");
                canCount = canCountForConfig(listFilterDefaultSets, true);
                // 获取选项排序处理
                String optionOrderConfig = Util.null2String(listFilterDefaultSets.get("optionOrderConfig"), "0");
                otherParamsMap.put("orderByConfig", optionOrderConfig);
            }
        }

        // Ebuilder fields take the app id from their own config, so autocomplete runs against the
        // referenced app.
        if ("Ebuilder".equalsIgnoreCase(Util.null2String(fieldInfo.get("compType")))) {
            Map<String, Object> fieldConfig = MapUtils.getMapObject(fieldInfo, "config");
            fieldAppId = Util.null2String(fieldConfig.get("appId"));
        }
        otherParamsMap.put("fromGroupSearch", true);
        JSONObject result = new JSONObject(
                (Map<String, Object>) Optional.ofNullable(
                                getIEtFormDatasetServiceInstance(fieldAppId).browserAutoComplete(otherParamsMap))
                        .orElse(new HashMap<>()));
        // Without returned options there is nothing to count, so an empty list is returned before
        // any statistics query.
        JSONArray dataArray = result.getJSONArray(WeaBrowserConstant.BROWSER_RESULT_DATA);
        if (Util.isEmpty(dataArray)) {
            return Collections.emptyList();
        }
        dataArray.forEach(e -> ebuilderList.add(JSONObject.parseObject(JSONObject.toJSONString(e), Map.class)));
        // The shared filter tree is built from "searchConditions"; the config filter is then
        // evaluated again with an empty request filter and added when non-empty.
        ConditionTreeDto allCondition = getGroupSearchFilters(compId, refPluginPackageId, filter, "searchConditions", pageFilter, JSONUtil.parse(fieldFilter, Map.class), config,
                Dataset.from(MapUtils.getMapObject(config, "dataset")), com.zalmevel.teams.security.context.UserContext.getCurrentUserId(), TenantContext.getCurrentTenantKey());
        List<Map<String, Object>> filterFields = new ArrayList<>();
        Map<String, Object> filterTree = new HashMap<>();
        Map<String, Object> conditionComFilter = new HashMap<>();
        fillFilter(filterFields, filterTree, conditionComFilter, config, "", datasetId,
                false, SourceType.valueOf(datasetType), datasetGroup);
        filterTree = QueryFilterBiz.mergeTrees(filterTree, conditionComFilter);
        if (filterTree.size() > 0) {
            allCondition.getConditionList()
                    .add(DwQueryBuilder.conditions(JSON.parseObject(JSON.toJSONString(filterTree)), new ArrayList<>()));
        }
        ConditionTreeDto condition = new ConditionTreeDto();
        List<ConditionTreeDto> conditionList = new ArrayList<>();
        conditionList.addAll(allCondition.getConditionList());
        condition.setConditionList(conditionList);
        condition.setKey(compId);
        condition.setIsParent(true);
        condition.setRelationship("1");
        QueryDto queryDto = new QueryDto();
        queryDto.setGroupId(datasetGroup);
        queryDto.setTableId(datasetId);
        // The data config is built by hand with only the dataset's data permission and type,
        // unlike the count path, which takes it from the Dataset.
        Map<String, Object> ebuilderDataConfig = new HashMap<>();
        Map<String, Object> dataSetup = new HashMap<>();
        ebuilderDataConfig.put("dataSetup", dataSetup);
        ebuilderDataConfig.put("type", datasetType);
        dataSetup.put("dataPermission", dataset.get("dataPermission"));
        queryDto.setEbuilderDataConfig(ebuilderDataConfig);
        queryDto.setPageNo(1);
        queryDto.setPageSize(50);
        queryDto.setLinkRedisKey(String.valueOf(IdGenerator.generate()));
        GroupFieldsDto groupFieldDto = new GroupFieldsDto();
        groupFieldDto.setFieldId(Util.null2String(fieldInfo.get("name")));
        groupFieldDto.setFieldName(Util.null2String(fieldInfo.get("name")));
        groupFieldDto.setObjId(datasetId);
        groupFieldDto.setFieldType(Util.null2String(fieldInfo.get("type")));
        queryDto.setGroupFields(Lists.newArrayList(groupFieldDto));

        GroupStatFieldDto groupStatFieldDto = new GroupStatFieldDto();
        groupStatFieldDto.setObjId(datasetId);
        groupStatFieldDto.setAggregator(AggregatorType.COUNT.toString());
        groupStatFieldDto.setFieldId(Util.null2String(fieldInfo.get("name")));
        groupStatFieldDto.setFieldName(Util.null2String(fieldInfo.get("name")));
        queryDto.setGroupStatFields(Lists.newArrayList(groupStatFieldDto));
        queryDto.setAppId(getAppIdFromDataset(dataset));

        if (Objects.isNull(condition)) {
            condition = new ConditionTreeDto();
        }
        queryDto.setConditionTrees(condition);
        Map<String, Long> groupStatMap = new HashMap<>();
        // Failures of the statistics query are logged, and every option then shows a count of 0.
        try {
            List<Map<String, Object>> statDatas = dsSetService.getChartDatas(SourceType.valueOf(datasetType), queryDto);

            for (Map<String, Object> statData : statDatas) {
                Object groupValue = statData.get("g_" + Util.null2String(fieldInfo.get("name")));
                List<String> optionIds = new ArrayList<>();
                // A multi-valued group gives each listed option the row's full count; a row with a
                // count but no option id counts as ungrouped ("-2").
                if (groupValue instanceof Map) {
                    optionIds = Arrays.asList(Util.null2String(((Map<String, String>) groupValue).get("id")));
                } else if (groupValue instanceof List && Util.isNotEmpty(groupValue)) {
                    optionIds = ((List<Map<String, String>>) groupValue).stream().map(item -> Util.null2String(item.get("id")))
                            .collect(Collectors.toList());
                }
                Object totalObj = statData.get("s_count_" + Util.null2String(fieldInfo.get("name")));
                Long total = Util.getLongValue(Util.null2String(totalObj), 0l);
                if (Util.isEmpty(optionIds) && Util.isNotEmpty(totalObj)) {
                    optionIds.add("-2");
                }
                optionIds.stream().forEach(e -> {
                    groupStatMap.put(e, Util.getLongValue(groupStatMap.get(e), 0L) + total);
                });
            }
        } catch (Exception e) {
            log.error("数据源统计异常", e);
        }
        for (Map<String, Object> ebuilderData : ebuilderList) {
            Long total = groupStatMap.getOrDefault(Util.null2String(ebuilderData.get("id")), 0l);
            ebuilderData.put("count", total);
            String name = Util.null2String(ebuilderData.get("name"));
            // Counts are formatted as "withConditionUpdate" on a first search, so the "(-99)"
            // marker never appears here.
            name += getCountStr(canCount, enableShowCountNumLimit, "withConditionUpdate", true, total);
            ebuilderData.put("name", name);
        }

        // The ungrouped entry is appended only when options exist and no search text was entered.
        if (Util.isNotEmpty(ebuilderList) && Util.isEmpty(searchValue)) {
            Map<String, Object> ebuilderData = new HashMap<>();
            ebuilderData.put("id", "-2");
            Long total = groupStatMap.getOrDefault("-2", 0l);
            ebuilderData.put("count", total);
            ebuilderData.put("name", SystemEnv.getHtmlLabelName(92003L, "未分组")
                    + getCountStr(canCount, enableShowCountNumLimit, "withConditionUpdate", true, total));
            ebuilderList.add(ebuilderData);
        }
        return ebuilderList;
    }

    /**
     * Parses a stored condition JSON into a condition tree, honouring its filterIsNull flag. Empty
     * input gives null, and a JSONException is logged and also gives null.
     */
    private ConditionTreeDto getConditionTreeDto(String conditionStr) {
        if (Util.isEmpty(conditionStr)) return null;
        try {
        Map<String, Object> rootDataJson = JSONUtil.parse(conditionStr, Map.class);
        boolean filterIsNull = Boolean.parseBoolean(Util.null2String(rootDataJson.get("filterIsNull")));
        Map<String, Object> conditionMap = QueryFilterBiz.analysisConfigFilter(rootDataJson,  null,  filterIsNull);
        return DwQueryBuilder.conditions(new JSONObject(conditionMap), new ArrayList<>());
        } catch (JSONException e) {
            log.error("固定条件序列化失败", e);
            return null;  
        }
    }

    /**
     * For Calendar components the "filter" and "condition" entries are swapped in place; calling
     * it twice on the same map swaps them back.
     */
    private Map<String, Object> changeCalendarConditionToFilter(Map<String, Object> config) {
        if (config == null) {
            return config;
        }
        String type = (String) config.get("type");
        if ("Calendar".equals(type)) {
            Object condition = config.get("condition");
            Object filter = config.get("filter");
            config.put("filter", condition);
            config.put("condition", filter);
        }
        return config;
    }

    private Map<String, Object> getDateMenuVal(String startValue) {
        Map<String, Object> result = new HashMap<>();
        try {
            JSONObject startValObj = JSONObject.parseObject(startValue);
            String value = com.zalmevel.ebuilder.form.common.utils.Util.null2String(startValObj.get("value"));
            String[] valueArr = value.split(",");
            if (valueArr.length >= 2) {
                result.put("startValue", valueArr[0]);
                result.put("endValue", valueArr[1]);
            }
            String group = com.zalmevel.ebuilder.form.common.utils.Util.null2String(startValObj.get("group"));
            result.put("dateScope", group);
        } catch (Exception e) {
            log.error("Error:", e);
        }
        return result;
    }

    private List<String> getDateMenuGroupDefault(String startValue, String endValue, Map<String, Object> extParm) {
        List<String> result = new ArrayList<>();
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(startValue)) {
            String startVal = "";
            String endVal = "";
            if ("year".equals(startValue)) {
                String year = DateUtil.getCurrentYear();
                startVal = year + "-01-01";
                endVal = year + "-12-31";
            } else if ("halfYear".equals(startValue)) {
                String halfYear = DateUtil.getCurrentYear();
                startVal = halfYear + "-01-01";
                endVal = halfYear + "-06-30";
            } else if ("quarter".equals(startValue)) {
                String year = DateUtil.getCurrentYear();
                startVal = year + "-01-01";
                endVal = year + "-03-31";
            } else if ("month".equals(startValue)) {
                String year = DateUtil.getCurrentYear();
                startVal = year + "-01-01";
                endVal = year + "-01-31";
            } else {
                Map<String, Object> defaultVal = getDateMenuVal(startValue);
                if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(defaultVal)) {
                    startVal = com.zalmevel.ebuilder.form.common.utils.Util.null2String(defaultVal.get("startValue"));
                    endVal = com.zalmevel.ebuilder.form.common.utils.Util.null2String(defaultVal.get("endValue"));
                    String dateScope = com.zalmevel.ebuilder.form.common.utils.Util.null2String(defaultVal.get("dateScope"));
                    startValue = dateScope;
                }
            }
            result.add(startVal);
            result.add(endVal);
            result.add(startValue);
        }
        return result;
    }

    /**
     * Returns the date scope to preselect: the first checked scope unless "year" is checked, which
     * wins. Checked month, quarter, year gives "year"; checked month, quarter gives "month";
     * nothing checked gives "".
     */
    public String getFirstOption(List<Map<String, Object>> dateMenuGroup) {
        String dateScope = "";
        int i = 0;
        for (Map<String, Object> listFilterSet : dateMenuGroup) {
            String dateMenuScope = Util.null2String(listFilterSet.get("dateScope"));
            String isChecked = Util.null2String(listFilterSet.get("isChecked"));
            if (!"1".equals(isChecked)) {
                continue;
            }
            if (i == 0) {
                dateScope = dateMenuScope;
            }
            if ("year".equalsIgnoreCase(dateMenuScope)) {
                dateScope = dateMenuScope;
                break;
            }
            i++;
        }
        return dateScope;
    }

    /**
     * Maps a dynamic date token and its value to a group name and a range string. Any exception is
     * logged and the map built so far, possibly empty, is returned.
     */
    public Map<String, Object> getDynamicDateScope(String dynamicParm, String value) {
        Map<String, Object> result = new HashMap<>();
        try {
            dynamicParm = dynamicParm.trim();
            value = value.trim();
            // With {year}, value Y becomes "Y-01-01,Y-12-31".
            if ("{year}".equalsIgnoreCase(dynamicParm.trim())) {
                String val = value + "-01-01," + value + "-12-31";
                result.put("group", "year");
                result.put("value", val);
            } else if ("{half}".equalsIgnoreCase(dynamicParm)) {
                // With {half} or {quarter} the value lists month-day pairs; each gets the current
                // year prefixed, so "01-01,06-30" becomes current year plus "-01-01" and "-06-30".
                String[] valArr = value.split(",");
                String currYear = DateUtil.getCurrentYear();
                String val = "";
                for (int i = 0; i < valArr.length; i++) {
                    val += currYear + "-" + valArr[i] + ",";
                }
                result.put("group", "halfYear");
                result.put("value", val.substring(0, val.length() - 1));
            } else if ("{quarter}".equalsIgnoreCase(dynamicParm)) {
                String[] valArr = value.split(",");
                String currYear = DateUtil.getCurrentYear();
                String val = "";
                for (int i = 0; i < valArr.length; i++) {
                    val += currYear + "-" + valArr[i] + ",";
                }
                result.put("group", "quarter");
                result.put("value", val.substring(0, val.length() - 1));
            } else if ("{month}".equalsIgnoreCase(dynamicParm)) {
                // With {month} the value is the month as written (for example "02"), and the range
                // runs from day "01" to the month's last day in the current year.
                String currYear = DateUtil.getCurrentYear();
                Calendar calendar = Calendar.getInstance();
                calendar.set(calendar.YEAR, Util.getIntValue(currYear));
                calendar.set(calendar.MONTH, Util.getIntValue(value) - 1);
                String firstDay = "0" + Util.null2String(calendar.getActualMinimum(calendar.DATE));
                int endDay = calendar.getActualMaximum(calendar.DATE);
                String val = currYear + "-" + value + "-" + firstDay;
                val += "," + currYear + "-" + value + "-" + endDay;
                result.put("group", "month");
                result.put("value", val);
            } else if ("{yearhalf}".equalsIgnoreCase(dynamicParm)) {
                result.put("group", "halfYear");
                result.put("value", value);
            } else if ("{yearquarter}".equalsIgnoreCase(dynamicParm)) {
                result.put("group", "quarter");
                result.put("value", value);
            } else {
                // Offset tokens such as {year:+1} match letters, a sign and digits; only the
                // letters pick the rule, and the value is used as given.
                String reg = "\\{([a-zA-Z]*):(\\+|-)([0-9]*)\\}";
                List<String> matchList = Util.matchAll(dynamicParm, reg, 0, -1);
                if (matchList.size() > 0) {
                    for (String match : matchList) {
                        String type = match.substring(1, match.indexOf(":"));
                        if (type.equals("yearquarter")) {
                            result.put("group", "quarter");
                            result.put("value", value);
                        } else if (type.equals("yearhalf")) {
                            result.put("group", "halfYear");
                            result.put("value", value);
                        } else if (type.equals("year")) {
                            result.put("group", "year");
                            String startVal = value + "-01-01";
                            String endVal = value + "-12-31";
                            result.put("value", startVal + "," + endVal);
                        } else if (type.equals("yearmonth")) {
                            // A yearmonth value must look like "YYYY-MM": characters 0 to 4 give
                            // the year and 5 to 7 the month.
                            String year = Util.null2String(value.substring(0, 4));
                            String month = Util.null2String(value.substring(5, 7));
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(calendar.YEAR, Util.getIntValue(year));
                            calendar.set(calendar.MONTH, Util.getIntValue(month) - 1);
                            String firstDay = "0" + Util.null2String(calendar.getActualMinimum(calendar.DATE));
                            int endDay = calendar.getActualMaximum(calendar.DATE);
                            String val = year + "-" + month + "-" + firstDay;
                            val += "," + year + "-" + month + "-" + endDay;
                            result.put("group", "month");
                            result.put("value", val);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("getDynamicDateScope Error:", e);
        }
        return result;
    }

    private String getDynamicFirstOption(String dynamicParm, List<Map<String, Object>> dateMenuGroup) {
        dynamicParm = dynamicParm.trim();
        int startIndex = dynamicParm.indexOf("{");
        int endIndex = dynamicParm.indexOf("}");
        String result = "";
        if (startIndex >= 0 && endIndex >= 0) {
            String reg = "\\{([a-zA-Z]*):(\\+|-)([0-9]*)\\}";
            List<String> matchList = Util.matchAll(dynamicParm, reg, 0, -1);
            String type = "";
            if (Util.isNotEmpty(matchList)) {
                for (String match : matchList) {
                    type = match.substring(1, match.indexOf(":"));
                    break;
                }
            } else {
                type = dynamicParm.substring(startIndex + 1, endIndex);
            }

            for (Map<String, Object> filterSet : dateMenuGroup) {
                String isChecked = Util.null2String(filterSet.get("isChecked"));
                if (!"1".equals(isChecked)) {
                    continue;
                }
                String dateScope = Util.null2String(filterSet.get("dateScope"));
                if (dateScope.equalsIgnoreCase("year") && type.equalsIgnoreCase("year")) {
                    result = dateScope;
                    break;
                } else if (dateScope.equalsIgnoreCase("halfYear") && (type.equalsIgnoreCase("half") || type.equalsIgnoreCase("yearhalf"))) {
                    result = dateScope;
                    break;
                } else if (dateScope.equalsIgnoreCase("quarter") &&
                        (type.equalsIgnoreCase("quarter") || type.equalsIgnoreCase("yearquarter"))) {
                    result = dateScope;
                    break;
                } else if (dateScope.equalsIgnoreCase("month") && (type.equalsIgnoreCase("yearmonth") || type.equalsIgnoreCase("month"))) {
                    result = dateScope;
                    break;
                }
            }
            return result;
        } else {
            return result;
        }
    }


    /**
     * Formats a count for a label. Count 42 gives "(42)"; above 99 with the limit on (the default
     * when empty) gives "(99+)"; not countable gives "".
     */
    private static String getCountStr(boolean canCount, Object showCountNumLimit, Object showCountNumType, Boolean isInit, Long count) {
        String showCountNumTypeTemp = com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(showCountNumType) ? "withConditionUpdate" : com.zalmevel.ebuilder.form.common.utils.Util.null2String(showCountNumType);
        Integer showCountNumLimitTemp = com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(showCountNumLimit) ? 1 : com.zalmevel.ebuilder.form.common.utils.Util.getIntValue(com.zalmevel.ebuilder.form.common.utils.Util.null2String(showCountNumLimit));
        boolean isShowCountNumLimit = com.zalmevel.ebuilder.form.common.utils.Util.equals(1, showCountNumLimitTemp);
        // With "notUpdate" counting and no isInit value, the "(-99)" marker is returned before the
        // count is looked at.
        if (com.zalmevel.ebuilder.form.common.utils.Util.equals(showCountNumTypeTemp,"notUpdate") && com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(isInit)) {
            return "(-99)";
        }

        // 统计总数
        String countStr = "(" + StringUtils.toString(count) + ")";

        if (canCount) {
            if (isShowCountNumLimit && count > 99) {
                countStr = "(99+)";
            }
        } else {
            countStr = "";
        }
        return countStr;
    }


    private static boolean canCountForConfig(Map<String, Object> listFilterDefaultSets, Boolean isInit) {
        // Reads the count switches with defaults: enableShowCountNum 1 and showCountNumType
        // "withConditionUpdate".
        int enableShowCountNum = Util.getIntValue(MapUtils.getObject(listFilterDefaultSets, "enableShowCountNum"), 1);
        String showCountNumType = Util.null2String(MapUtils.getObject(listFilterDefaultSets, "showCountNumType", "withConditionUpdate"));
        int enableFilter = Util.getIntValue(listFilterDefaultSets.get("enableFilter"));
        // 启用筛选且(随条件更新并开启统计, 或首次查询)时开启统计
        if (enableFilter == 1) {
            // With filtering enabled on a first search, counting is switched on. Example:
            // enableShowCountNum 0, "notUpdate", isInit true gives true; the same with isInit
            // false gives false.
            if ("withConditionUpdate".equals(showCountNumType) && enableShowCountNum == 1 || BooleanUtils.isTrue(isInit)) {
                enableShowCountNum = 1;
            }
        }
        return canCountForConfig(enableShowCountNum, showCountNumType, isInit);
    }

    /**
     * Counting is allowed when the switch is 1 and the type is "withConditionUpdate" (the default
     * when empty), or "notUpdate" on a first search.
     */
    private static boolean canCountForConfig(Integer enableShowCountNum, String showCountNumType, Boolean isInit) {
        String showCountNumTypeTemp = Util.isEmpty(showCountNumType) ? "withConditionUpdate" : showCountNumType;
        boolean firstSearch = BooleanUtils.isTrue(isInit);
        boolean showCountNumTypeIsUseful = Objects.equals(showCountNumTypeTemp, "withConditionUpdate") || (Objects.equals(showCountNumTypeTemp, "notUpdate") && firstSearch);
        return showCountNumTypeIsUseful && Objects.equals(enableShowCountNum, 1);
    }

    /**
     * Adds the all (-1) and ungrouped (-2) sets to an ordinary group's list; custom groups are
     * left unchanged.
     */
    private static void addCustomOption(TerminalType terminalType, Map<String, Object> groupFilter, boolean isGroupCustom) {
        if (isGroupCustom) {
            return;
        }
        Map<String, Object> listFilterDefaultSets = MapUtils.getMapObject(groupFilter, "listFilterDefaultSets");
        List<Map<String, Object>> listGroupSets = MapUtils.getListMapObject(listFilterDefaultSets, "listGroupSets", new ArrayList<>());
        // A group without a set list gets an empty one stored first, so the inserts below end up
        // in the filter's default sets.
        if (!listFilterDefaultSets.containsKey("listGroupSets")) {
            listFilterDefaultSets.put("listGroupSets", listGroupSets);
        }

        // The all entry is added only on PC for non-select tab styles, and only when its tile
        // config is missing or marked shown.
        if (terminalType == TerminalType.PC && !"select".equals(Util.null2String(groupFilter.get("tabStyle")))) {
            // The stored tile config is converted by a JSON round trip; an absent entry parses to
            // null and falls back to shown, order 0, unchecked.
            ListGroupTileOptionAllConfig tileOptionAllConfig = JSONObject.parseObject(JSONObject.toJSONString(listFilterDefaultSets.get("tileOptionAllConfig")), ListGroupTileOptionAllConfig.class);

            if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(tileOptionAllConfig) || (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(tileOptionAllConfig) && tileOptionAllConfig.getIsShow())) {
                ListGroupSetEntity allGroupSet = new ListGroupSetEntity();
                allGroupSet.setId(-1L);
                allGroupSet.setGroupId(Util.getLongValue(StringUtils.toString(groupFilter.get("id"))));
                allGroupSet.setOptionId("-1");
                if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(tileOptionAllConfig)) {
                    tileOptionAllConfig = new ListGroupTileOptionAllConfig();
                    tileOptionAllConfig.setIsShow(true);
                    tileOptionAllConfig.setShowOrder(0);
                    tileOptionAllConfig.setIsChecked(false);
                }
                allGroupSet.setOptionName(SystemEnv.getHtmlLabelName(54218L, "全部"));
                allGroupSet.setIsShow(com.zalmevel.ebuilder.form.common.utils.Util.emptyOr(tileOptionAllConfig.getIsShow(), true));
                allGroupSet.setShowOrder(com.zalmevel.ebuilder.form.common.utils.Util.emptyOr(tileOptionAllConfig.getShowOrder(), 0));
                allGroupSet.setIsChecked(com.zalmevel.ebuilder.form.common.utils.Util.emptyOr(tileOptionAllConfig.getIsChecked(), false));
                // Insert position is the showOrder clamped to the list size: order 0 puts it
                // first, order 5 in a three-entry list puts it last.
                listGroupSets.add(allGroupSet.getShowOrder() > listGroupSets.size() ? listGroupSets.size() : allGroupSet.getShowOrder(), JSONUtil.convertBeanToMap(allGroupSet));
            }
        }

        // The ungrouped entry is added on every terminal unless its config hides it; the default
        // order 99999 places it at the end.
        ListGroupTileOptionAllConfig tileOptionNoGroupConfig = JSONObject.parseObject(JSONObject.toJSONString(listFilterDefaultSets.get("tileOptionNoGroupConfig")), ListGroupTileOptionAllConfig.class);
        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(tileOptionNoGroupConfig) || tileOptionNoGroupConfig.getIsShow()) {
            ListGroupSetEntity noGroupSet = new ListGroupSetEntity();
            noGroupSet.setId(-2L);
            noGroupSet.setGroupId(Util.getLongValue(StringUtils.toString(groupFilter.get("id"))));
            noGroupSet.setOptionId("-2");
            if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(tileOptionNoGroupConfig)) {
                tileOptionNoGroupConfig = new ListGroupTileOptionAllConfig();
                tileOptionNoGroupConfig.setIsShow(true);
                tileOptionNoGroupConfig.setShowOrder(99999);
                tileOptionNoGroupConfig.setIsChecked(false);
            }
            noGroupSet.setIsShow(com.zalmevel.ebuilder.form.common.utils.Util.emptyOr(tileOptionNoGroupConfig.getIsShow(), true));
            noGroupSet.setShowOrder(com.zalmevel.ebuilder.form.common.utils.Util.emptyOr(tileOptionNoGroupConfig.getShowOrder(), 99999));
            noGroupSet.setIsChecked(com.zalmevel.ebuilder.form.common.utils.Util.emptyOr(tileOptionNoGroupConfig.getIsChecked(), false));
            noGroupSet.setOptionName(SystemEnv.getHtmlLabelName(92003L, "未分组"));
            listGroupSets.add(noGroupSet.getShowOrder() > listGroupSets.size() ? listGroupSets.size() : noGroupSet.getShowOrder(), JSONUtil.convertBeanToMap(noGroupSet));
        }
    }

    /**
     * Pool task carrying the request's tenant, employee, eteams id, request params and stopwatch
     * context onto a worker thread; subclasses supply the query in executeTask.
     */
    private abstract static class GroupCountTask extends LocalRunnable {

        private final String tenantKey;
        private final Long employeeId;
        private final String eteamsId;
        private final NestedStopWatch nestedStopWatch;
        private final DynamicCountDownLatch countDownLatch;
        private final NestedStopWatch.Task parentTask;
        private final String taskName;
        private final Map<String, String> requestParams;

        /**
         * The latch is counted up here on the creating thread, before submission, so the wait in
         * execGroupCount cannot pass before this task counts down.
         */
        public GroupCountTask(String tenantKey, Long employeeId, String eteamsId, Map<String, String> requestParams, NestedStopWatch stopWatch, DynamicCountDownLatch countDownLatch, String taskName) {
            this.tenantKey = tenantKey;
            this.employeeId = employeeId;
            this.eteamsId = eteamsId;
            this.nestedStopWatch = stopWatch;
            this.countDownLatch = countDownLatch;
            this.countDownLatch.countUp();
            // The running stopwatch task is captured at creation so the async timing nests under
            // the step that scheduled it.
            this.parentTask = NestedStopWatch.getRunningTask(stopWatch);
            this.taskName = taskName;
            this.requestParams = requestParams;
        }

        /**
         * Context values are set before the query and cleared in finally. Exceptions are logged
         * and swallowed, which leaves that field's counts missing (read later as 0), and the latch
         * is always counted down.
         */
        @Override
        public void execute()  throws Exception {
            Integer watchId = null;
            watchId = NestedStopWatch.startAsyncTask(nestedStopWatch, taskName, parentTask);
            try {
                TenantRpcContext.setTargetEmployeeId(String.valueOf(employeeId));
                TenantRpcContext.setTargetTenantKey(tenantKey);
                TenantRpcContext.setTargetEteamsId(eteamsId);
                RequestParamsHolder.setRequestParams(requestParams);
                executeTask();
            } catch (Exception e) {
                log.error("分组获取数据异常", e);
            } finally {
                NestedStopWatch.stopAsyncTask(nestedStopWatch, watchId);
                TenantRpcContext.removeTargetEmployeeId();
                TenantRpcContext.removeTargetTenantKey();
                TenantRpcContext.removeTargetEteamsId();
                RequestParamsHolder.clearRequestParams();
                countDownLatch.countDown();
            }
        }

        /**
         * The query body; its results go into the shared concurrent result map.
         */
        public abstract void executeTask();
    }

}
