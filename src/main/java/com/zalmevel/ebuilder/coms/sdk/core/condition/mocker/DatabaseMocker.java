/*
 * Applies SQL-like querying to in-memory rows held as lists of maps. A filter tree is flattened
 * into a token list and evaluated against each row, and matching rows are projected to the
 * selected keys. The rows can then be left-joined with a second list. Callers chain the fluent
 * setters: from and select must come before where, because where evaluates and projects in one
 * step and reads the selected keys; leftJoin and the optional joinKeys must come before on; get
 * returns the current rows. Each leaf comparison goes to a processor per field type, looked up in
 * a static map shared by all instances and filled on first use.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker;

import com.google.common.collect.Sets;
import com.zalmevel.common.authority.condition.detach.AuthDetachByRoleCondition;
import com.zalmevel.common.authority.service.AuthDetachManager;
import com.zalmevel.common.hrm.costant.enums.HrmBrowserTypeEnums;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.datasecurity.service.EncryptCommonService;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.FieldUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.ext.DataKeyProvider;
import com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.ext.FieldInfo;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.Condition;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.core.enums.FilterFrom;
import com.zalmevel.ebuilder.coms.sdk.core.util.ConditionTreeDtoWalker;
import com.zalmevel.ebuilder.coms.sdk.core.util.FilterTreeWalker;
import com.zalmevel.ebuilder.coms.sdk.core.util.filter.options.Options;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.reflections.Reflections;
import org.reflections.scanners.Scanner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;

/**
 * 数据库Mocker
 * 1、查询字段处理
 * 2、where 的条件处理
 * 3、leftJoin处理
 * 4、join数据处理
 */
public class DatabaseMocker {


    private final static Logger log = LoggerFactory.getLogger(DatabaseMocker.class);

    // 业务字段类型所对应的比较处理器 , 首次使用时懒加载
    private volatile static Map<MockFieldType, MockSqlConditionFieldProcessor> opsFunctionMap;

    // 结果数据
    private List<Map<String, Object>> result;

    // 连接数据
    private List<Map<String, Object>> joinCache;

    // 筛选字段
    private String[] keys;

    // join字段
    private String[] joinKeys = new String[]{};

    // 是否是带*的查询
    private Boolean selectAll = false;

    // where 条件
    private final List<MockSqlCondition> formula = new ArrayList<>();

    // 数据源
    private Dataset dataset;

    // 额外的配置
    private Set<Options> options = new HashSet<>();

    /**
     * When set, the provider decides every row key a condition reads, overriding short keys, field
     * names and ids on both leaf paths of the walker.
     */
    private DataKeyProvider dataKeyProvider = null;

    public DatabaseMocker() {
        // Unmatched rows are kept as empty maps by default, so the filtered list keeps the input's
        // size and row positions; options(...) replaces this set and can drop the default.
        options.add(Options.RETURN_EMPTY_IF_UNMATCHED);
    }



    public DatabaseMocker options(Options... options) {
        // Replaces the whole option set rather than adding to it. Null or no arguments clear it,
        // which also removes the default RETURN_EMPTY_IF_UNMATCHED, so where then drops unmatched
        // rows. Example: options(Options.JOIN_FIELD_DATA_MERGE) leaves only the merge option
        // active.
        if (options == null || options.length == 0) {
            this.options = new HashSet<>();
        } else {
            this.options = Sets.newHashSet(options);
        }
        return this;
    }

    /**
     * 自定义获取参与过滤的过滤字段的key , 比如 filterTree 中有个 fieldName = mobile
     * 此时的 key 就是 u.mobile  or  ontherTable
     */
    public DatabaseMocker customDataKey(DataKeyProvider dataKeyProvider) {
        // Must be set before where, because keys are resolved while the filter tree is parsed.
        this.dataKeyProvider = dataKeyProvider;
        return this;
    }

    // 指定查询字段
    public DatabaseMocker select(String... keys) {
        // Only a single "*" argument turns on select-all. The flag is OR-ed, so once set it stays
        // on even if select is called again with named keys. select must run before where, which
        // reads keys for every matched row.
        initSelectState(keys);
        this.keys = keys;
        return this;
    }


    // 指定数据源与数据
    public DatabaseMocker from(List<Map<String, Object>> data, Dataset dataset) {
        // The list is kept by reference, and where and on replace it with new lists. Until then
        // get returns the caller's own list, and on in merge mode writes into its row maps.
        this.result = data;
        // where needs the dataset both to turn filter leaves into condition trees and to look up
        // the fields of nested conditions.
        this.dataset = dataset;
        return this;
    }


    /**
     * 指定过滤条件
     *
     * @param filterTree 过滤条件
     * @return 连贯对象
     */
    public DatabaseMocker where(FilterTree filterTree) {
        // Parsing appends tokens to formula, then where() replaces result with the filtered list,
        // so from, select, options and customDataKey must all be set before this call.
        parse(filterTree);
        if (log.isDebugEnabled()) {
            log.debug("DatabaseMocker where -> filterTree：{}, ast:{}", filterTree, JSONUtil.stringify(formula));
        }
        where();
        return this;
    }

    // 解析过滤条件
    private void parse(FilterTree filterTree) {
        // The walker's callbacks append tokens in the order it visits nodes. where() later reads
        // these tokens as an infix expression with parentheses.
        FilterTreeWalker.walk(filterTree, new FilterConditionWalker());
    }

    // 过滤条件遍历
    private class FilterConditionWalker implements FilterTreeWalker.FilterTreeVisitor {

        @Override
        public void beforeVisit(FilterTree filterTree) {
            // An opening parenthesis; where() stops popping its stack at this token when the group
            // closes.
            MockSqlCondition operator = new MockSqlCondition();
            operator.setOperator(new MockSqlCondition.Operator(MockSqlCondition.Operator.left));
            formula.add(operator);
        }

        @Override
        public void visitParent(FilterTree filterTree) {
            // A relationship of "0" means or; any other value, including null, means and.
            MockSqlCondition operator = new MockSqlCondition();
            boolean isAnd = !"0".equals(filterTree.getRelationship());
            operator.setOperator(new MockSqlCondition.Operator(isAnd ? MockSqlCondition.Operator.and : MockSqlCondition.Operator.or));
            formula.add(operator);
        }

        @Override
        public void afterVisit(FilterTree filterTree) {
            // A closing parenthesis makes where() evaluate the group back to its matching opening
            // token.
            MockSqlCondition operator = new MockSqlCondition();
            operator.setOperator(new MockSqlCondition.Operator(MockSqlCondition.Operator.right));
            formula.add(operator);
        }

        @Override
        public void visitLeaf(FilterTree filterTree) {
            // Marks the leaf as coming from this mocker before conversion; a null conversion means
            // the leaf adds no token at all.
            filterTree.setFilterFrom(FilterFrom.Mocker);
            ConditionTreeDto conditionTreeDto = filterTree.toConditionTreeDto(dataset);
            if (conditionTreeDto == null) {
                return;
            }
            // A parent condition tree means the leaf expands into several sub-conditions, which
            // are walked below with their own parentheses and operators.
            Boolean isParent = conditionTreeDto.getIsParent();
            //  判断是多个过滤条件还是单个过滤条件
            boolean isBrowser = FieldUtil.judgeBrowser(filterTree.getFieldType(), filterTree.getCompType());
            if (!Boolean.TRUE.equals(isParent)) {
                MockSqlCondition mockSqlCondition = getLeafCondition(filterTree, conditionTreeDto, isBrowser);
                // A condition with no value, no compare type and no field type is dropped, so it
                // has no effect on its group.
                if (mockSqlCondition.getConditionValue() != null
                        || mockSqlCondition.getCompareType() != null
                        || mockSqlCondition.getMockFieldType() != null) {
                    formula.add(mockSqlCondition);
                }
            } else {
                // 此时需要单独处理每个子查询提
                ConditionTreeDtoWalker.walk(conditionTreeDto, new ConditionTreeDtoWalker.ConditionTreeDtoWalkerVisitor() {

                    @Override
                    public void beforeVisit(ConditionTreeDto conditionTreeDto) {
                        // Uses the same token scheme as the outer walker, so nested groups
                        // evaluate like ordinary parentheses.
                        MockSqlCondition operator = new MockSqlCondition();
                        operator.setOperator(new MockSqlCondition.Operator(MockSqlCondition.Operator.left));
                        formula.add(operator);
                    }

                    @Override
                    public void visitParent(ConditionTreeDto conditionTreeDto) {
                        MockSqlCondition operator = new MockSqlCondition();
                        boolean isAnd = !"0".equals(conditionTreeDto.getRelationship());
                        operator.setOperator(new MockSqlCondition.Operator(isAnd ? MockSqlCondition.Operator.and : MockSqlCondition.Operator.or));
                        formula.add(operator);
                    }

                    @Override
                    public void afterVisit(ConditionTreeDto conditionTreeDto) {
                        MockSqlCondition operator = new MockSqlCondition();
                        operator.setOperator(new MockSqlCondition.Operator(MockSqlCondition.Operator.right));
                        formula.add(operator);
                    }


                    @Override
                    public void visitLeaf(ConditionTreeDto conditionTreeDto) {
                        // The nested leaf's fieldValue names a dataset field. That field's short
                        // key becomes the key of the row value to compare against; without a short
                        // key, its name is used under GET_DATA_USE_FIELD_NAME and its id
                        // otherwise.
                        QueryField currentTableField = dataset.getField(dataset, conditionTreeDto.getFieldValue());
                        String currentTableFieldId = null;
                        // Key of the row value being filtered: the filter's id, replaced by its
                        // short key, and replaced again by its field name under
                        // GET_DATA_USE_FIELD_NAME, so on this path the field name wins over the
                        // short key.
                        String filterFieldId = filterTree.getId();
                        if (currentTableField != null) {
                            currentTableFieldId = currentTableField.getShortKey();
                            if (currentTableFieldId == null) {
                                if (options.contains(Options.GET_DATA_USE_FIELD_NAME)) {
                                    currentTableFieldId = currentTableField.getName();
                                } else {
                                    currentTableFieldId = currentTableField.getId();
                                }
                            }
                        }
                        //  这里的shortKey 纠正了对于 本字段左侧的过滤字段的准确取值
                        if (Util.isNotEmpty(filterTree.getShortKey())) {
                            filterFieldId = filterTree.getShortKey();
                        }
                        if (options.contains(Options.GET_DATA_USE_FIELD_NAME)) {
                            filterFieldId = filterTree.getFieldName();
                        }

                        // 自定义的取值字段
                        if (dataKeyProvider != null) {
                            // 用于处理比较的字段
                            currentTableFieldId = dataKeyProvider.dataKey(FieldInfo.from(conditionTreeDto), dataset);
                            // 用于存放数据时的key
                            filterFieldId = dataKeyProvider.dataKey(FieldInfo.from(filterTree), dataset);
                        }


                        // The filter field is the value read from each row, and the dataset field
                        // supplies the right-hand value; a custom provider, if set, has already
                        // overridden both keys. containAllValue is always false on this path.
                        MockSqlCondition mockSqlCondition = conditionToOps(filterFieldId, conditionTreeDto.getCompareType(), conditionTreeDto.getConditionType(),
                                conditionTreeDto.getConditionValue(), currentTableFieldId, isBrowser, false);
                        if (mockSqlCondition.getConditionValue() != null
                                || mockSqlCondition.getCompareType() != null
                                || mockSqlCondition.getMockFieldType() != null) {
                            formula.add(mockSqlCondition);
                        }
                    }
                });
            }
        }

        /**
         * Builds the single comparison for a simple leaf. The row key resolves, from lowest to
         * highest priority, as the filter id, then the field name under GET_DATA_USE_FIELD_NAME,
         * then the short key, then the custom provider. The second short-key check makes the short
         * key beat the field name, unlike the nested path.
         */
        private MockSqlCondition getLeafCondition(FilterTree filterTree, ConditionTreeDto conditionTreeDto, boolean isBrowser) {
            //  可能是数据库字段
            String id = filterTree.getId();
            if (Util.isNotEmpty(filterTree.getShortKey())) {
                id = filterTree.getShortKey();
            }
            //  获取字段名
            if (options.contains(Options.GET_DATA_USE_FIELD_NAME)) {
                id = filterTree.getFieldName();
            }
            //  获取字段 shortKey
            if (Util.isNotEmpty(filterTree.getShortKey())) {
                id = filterTree.getShortKey();
            }

            // 自定义的取值字段
            if (dataKeyProvider != null) {
                id = dataKeyProvider.dataKey(FieldInfo.from(filterTree), dataset);
            }
            String compareType = conditionTreeDto.getCompareType();
            String conditionType = conditionTreeDto.getConditionType();
            String conditionValue = conditionTreeDto.getConditionValue();
            String fieldValue = conditionTreeDto.getFieldValue();
            // A non-empty fieldValue means the right-hand side is another field of the same row
            // rather than a literal. Its key comes from the compareFormField map in the
            // conditions' value: the id, or the name under GET_DATA_USE_FIELD_NAME, or the
            // provider's key. A non-empty shortKey in that map overrides all of them.
            if (Util.isNotEmpty(fieldValue)) {
                //  右侧表单字段
                Condition conditions = filterTree.getConditions();
                Object value = conditions.getValue();
                Map<String, Object> compareFormField = MapUtils.getMapObject((Map<String, Object>) value, "compareFormField");
                fieldValue = MapUtils.getString(compareFormField, "id");
                if (options.contains(Options.GET_DATA_USE_FIELD_NAME)) {
                    fieldValue = MapUtils.getString(compareFormField, "name");
                }
                if (dataKeyProvider != null) {
                    // 用于处理比较的字段
                    fieldValue = dataKeyProvider.dataKey(FieldInfo.from(QueryField.fromMap(compareFormField)), dataset);
                }
                if (Util.isNotEmpty(MapUtils.getString(compareFormField, "shortKey"))) {
                    fieldValue = MapUtils.getString(compareFormField, "shortKey");
                }
            }
            boolean containAllValue = false;
            // 特殊处理一下层级关系的字段
            if ("roleorgper".equals(compareType) || "notroleorgper".equals(compareType)
                    || "authorgper".equals(compareType) || "notauthorgper".equals(compareType)) {

                // Role- and permission-scoped org conditions are first resolved to concrete ids.
                // The positive forms become aggregate and the not-forms become unaggregate, and
                // the ids are joined with commas as the literal value. Example: ids [3, 7] give
                // "3,7"; if -1 is among them, containAllValue is set for the processor.
                AuthDetachByRoleCondition condition = getRoleCondition(conditionTreeDto);
                AuthDetachManager bean = EbuilderSpringUtils.getBean(AuthDetachManager.class);
                List<Long> conditionIds = bean.getDetachId4Browser(condition);
                compareType = "roleorgper".equals(compareType) || "authorgper".equals(compareType) ? CompareType.aggregate.name() : CompareType.unaggregate.name();
                if (conditionIds.contains(-1L)) {
                    containAllValue = true;
                }
                conditionValue = StringUtils.join(conditionIds, ",");
            }

            return conditionToOps(id, compareType, conditionType, conditionValue, fieldValue, isBrowser, containAllValue);
        }

        // 条件转操作
        private MockSqlCondition conditionToOps(String id, String compareType, String conditionTypeStr,
                                                String conditionValue, String fieldId, boolean isBrowser, boolean containAllValue) {
            // Packs the resolved pieces into one leaf token. Its operator stays null, which is how
            // where() tells leaves apart from parentheses and logic tokens.
            MockFieldType mockFieldType = MockFieldType.resolve(conditionTypeStr);
            MockSqlCondition conditionMockSqlCondition = new MockSqlCondition();
            conditionMockSqlCondition.setMockFieldType(mockFieldType);
            conditionMockSqlCondition.setCompareType(CompareType.resolve(compareType));
            conditionMockSqlCondition.setConditionValue(conditionValue);
            conditionMockSqlCondition.setFieldId(id);
            conditionMockSqlCondition.setCompareFieldId(fieldId);
            conditionMockSqlCondition.setBrowser(isBrowser);
            conditionMockSqlCondition.setContainAllValue(containAllValue);
            return conditionMockSqlCondition;
        }

        /**
         * Builds the lookup request for AuthDetachManager. The comma-separated condition value
         * becomes a list of longs, set as role ids for the role forms and as permission set ids
         * otherwise, and scoped to the current user and tenant. The browser type is department or
         * subcompany when the condition type matches those names ignoring case, and resource for
         * any other type.
         */
        private AuthDetachByRoleCondition getRoleCondition(ConditionTreeDto conditionTreeDto) {
            AuthDetachByRoleCondition condition = new AuthDetachByRoleCondition();
            String compareType = conditionTreeDto.getCompareType();
            // 基于角色范围 或者基于权限范围
            boolean role = "roleorgper".equals(compareType) || "notroleorgper".equals(compareType);
            String conditionType = conditionTreeDto.getConditionType();
            // 条件值 , conditionValue 分割之后才是 真实的List
            List<Long> conditionValues = Arrays.stream(conditionTreeDto.getConditionValue().split(",")).map(Util::getLongValue).collect(Collectors.toList());

            if (role) {
                condition.setRoleId(conditionValues);
            } else {
                condition.setPermissionSetId(conditionValues);
            }

            condition.setEmployeeId(UserContext.getUserId());
            condition.setTenantKey(TenantContext.getCurrentTenantKey());
            HrmBrowserTypeEnums browserType = HrmBrowserTypeEnums.RESOURCE;
            if (conditionType.equalsIgnoreCase(MockFieldType.Department.name())) {
                browserType = HrmBrowserTypeEnums.DEPARTMENT;
            } else if (conditionType.equalsIgnoreCase(MockFieldType.Subcompany.name())) {
                browserType = HrmBrowserTypeEnums.SUBCOMPANY;
            }
            condition.setBrowserType(browserType);
            condition.setInOrNot(true);
            return condition;
        }

    }


    /**
     * Returns the rows left by the last of from, where and on; before where or on, this is the
     * list given to from.
     */
    public List<Map<String, Object>> get() {
        return result;
    }

    /**
     * where 相关条件过滤计算
     */
    private void where() {
        // Evaluates formula once per row with a stack. Every token except a closing parenthesis is
        // pushed. A closing parenthesis pops back to its opening one, evaluating leaves on the
        // way, folds the values, and pushes the group's result as a boolean token for the
        // enclosing group. Example: for ( A and B ), the pops give B's result, the and token, A's
        // result, then the opening token; with A true and B false, the group yields false.
        List<Map<String, Object>> result = new ArrayList<>();

        for (Map<String, Object> datum : this.result) {
            // Stays null when nothing is evaluated, and a null result counts as a match below, so
            // an empty filter keeps every row.
            Boolean matched = null;

            // ( ( 1 , =  , 1 ), or , ( 1 , = , 1 ) ) and  ( 1 , = , 1  )
            Deque<MockSqlCondition> ops = new ArrayDeque<>();
            for (MockSqlCondition condition : this.formula) {
                MockSqlCondition.Operator operator = condition.getOperator();

                if (operator == null || operator.isLeft() || operator.isAnd() || operator.isOr() || operator.isBoolean()) {
                    ops.push(condition);
                }
                // A lone leaf with no parentheses is evaluated at once; otherwise evaluation
                // happens only at a closing parenthesis.
                if ((operator != null && operator.isRight()) || (operator == null && formula.size() == 1)) {
                    Boolean signal = null;
                    MockSqlCondition.Operator logicOperator = null;
                    List<Boolean> signals = new ArrayList<>();

                    // pop until left = '('
                    while (!ops.isEmpty()) {
                        MockSqlCondition pop = ops.pop();
                        MockSqlCondition.Operator innerLogicOperator = pop.getOperator();
                        // Leaves are checked against the row as they are popped, so their values
                        // come out in reverse order; an inner group's result comes from its
                        // boolean token.
                        if (innerLogicOperator == null) {
                            boolean check = check(datum, pop);
                            signals.add(check);
                        } else if (innerLogicOperator.isLeft()) break;
                        else if (innerLogicOperator.isOr() || innerLogicOperator.isAnd()) {
                            // Only one operator is kept per group. Each popped and/or overwrites
                            // it, so when a group mixes them, the one nearest the opening
                            // parenthesis wins.
                            logicOperator = innerLogicOperator;
                        } else if (innerLogicOperator.isBoolean()) {
                            signals.add(innerLogicOperator.isTrue());
                        }
                    }
                    // 小括号执行
                    for (Boolean aBoolean : signals) {
                        // The first value starts the result, and later ones are combined with the
                        // group's operator. Without an operator, each value simply replaces the
                        // previous one, so the last popped value, from the group's first leaf,
                        // decides.
                        if (signal != null && logicOperator != null) {
                            if (logicOperator.isAnd()) {
                                signal = signal & aBoolean;
                            } else {
                                signal = signal | aBoolean;
                            }
                            continue;
                        }
                        signal = aBoolean;
                    }

                    // 小括号执行完毕，将结果放入队列中
                    if (signal != null) {
                        // The group's result replaces it on the stack and is also the row's
                        // current answer; after the outermost group closes, this is the final
                        // value.
                        MockSqlCondition e = new MockSqlCondition();
                        e.setOperator(new MockSqlCondition.Operator(signal ? MockSqlCondition.Operator.trues : MockSqlCondition.Operator.falses));
                        ops.push(e);
                        matched = signal;
                    }
                }
            }
            // A row with no evaluated group counts as matched.
            matched = matched == null || matched;
            if (matched) {
                // 添加到结果集中
                Map<String, Object> selectMap = new HashMap<>(selectAll ? datum.size() + 1 : keys.length + 1, 1);
                if (selectAll) {
                    selectMap.putAll(datum);
                } else {
                    for (String key : keys) {
                        Object value = datum.get(key);
                        selectMap.put(key, value);
                    }
                }
                result.add(selectMap);
            } else if (options.contains(Options.RETURN_EMPTY_IF_UNMATCHED)) {
                result.add(new HashMap<>());
            }
        }
        // The filtered list replaces the input, so a later on joins only these rows.
        this.result = result;
    }

    // 单条数据匹配
    private boolean check(Map<String, Object> datum, MockSqlCondition mockSqlCondition) {
        MockFieldType mockFieldType = mockSqlCondition.getMockFieldType();
        CompareType compareType = mockSqlCondition.getCompareType();
        String conditionValue = mockSqlCondition.getConditionValue();
        String fieldId = mockSqlCondition.getFieldId();
        // 目标 字段 和当前字段比较
        String compareFieldId = mockSqlCondition.getCompareFieldId();

        // When a compare field key is present, the right-hand value is read from that field of the
        // same row and replaces the literal condition value.
        if (Util.isNotEmpty(compareFieldId)) {
            Object objConditionValue = datum.get(compareFieldId);
            conditionValue = getStringValue(objConditionValue);
        }
        // 脱敏数据取原值
        String dataValue = Util.null2String(getStringValue(datum.get(fieldId)));
        if (dataValue.startsWith("desensitization__")) {
            dataValue = EbuilderSpringUtils.getBean(EncryptCommonService.class).getEncryptDesensitizationValue(dataValue);
        }
        // This call sits outside the try, so an unsupported field type propagates as a
        // BusinessException.
        MockSqlConditionFieldProcessor mockSqlConditionFieldProcessor = getOpsFunction(mockFieldType, mockSqlCondition.isBrowser());
        try {
            // The compare type's enum name selects a public method of the processor that takes one
            // MockSqlConditionFragment. A processor without that method leads to a
            // BusinessException naming both types. A null condition value is passed as an empty
            // string.
            Method method = mockSqlConditionFieldProcessor.getClass().getMethod(compareType.name(), MockSqlConditionFragment.class);
            return (boolean) method.invoke(mockSqlConditionFieldProcessor, MockSqlConditionFragment.builder().conditionValue(Util.null2String(conditionValue))
                    .dataValue(dataValue).containAllValue(mockSqlCondition.isContainAllValue()).build());
        } catch (NoSuchMethodException | UnsupportedOperationException e) {
            log.error("未匹配到方法", e);
            String s = SystemEnv.getHtmlLabelName(56308L, "字段类型") + "[" + mockFieldType + "]" + SystemEnv.getHtmlLabelName(254153L, "暂不支持不支持比较类型") + "[" + compareType + "]";
            throw new BusinessException(s, e);
        } catch (Exception e) {
            // Any other failure, including a null compare type, is logged and the leaf counts as
            // not matched.
            log.error("单条数据匹配异常,datum:{}", datum, e);
        }

        return false;
    }

    private MockSqlConditionFieldProcessor getOpsFunction(MockFieldType mockFieldType, boolean browser) {
        // Double-checked lazy initialisation of the static map shared by all instances; the field
        // is volatile for this pattern.
        if (opsFunctionMap == null) {
            synchronized (DatabaseMocker.class) {
                if (opsFunctionMap == null) {
                    initOpsFunctionMap();
                }
            }
        }
        MockSqlConditionFieldProcessor mockSqlConditionFieldProcessor = opsFunctionMap.get(mockFieldType);
        // A browser-style field with no processor of its own falls back to the Employee processor.
        if (mockSqlConditionFieldProcessor == null && browser) {
            mockSqlConditionFieldProcessor = opsFunctionMap.get(MockFieldType.Employee);
        }
        // With neither a direct nor a fallback processor, including for a null field type, the
        // whole where call stops with a BusinessException.
        if (mockSqlConditionFieldProcessor == null) {
            String s = SystemEnv.getHtmlLabelName(254152L, "暂不支持该字段类型的筛选") + "[" + mockFieldType + "]";
            throw new BusinessException(s);
        }
        return mockSqlConditionFieldProcessor;
    }

    private void initOpsFunctionMap() {
        // With this system property set to "true", processors are found by scanning the mocker
        // package and built with their no-argument constructors; otherwise they are taken from the
        // Spring context. In both cases a processor is registered under every type its supportType
        // returns, and a later processor for the same type replaces an earlier one.
        String property = System.getProperty("com.zalmevel.ebuilder.coms.run.without.app");
        if ("true".equals(property)) {
            Reflections reflections = new Reflections("com.zalmevel.ebuilder.coms.sdk.core.condition.mocker", new Scanner[0]);
            Set<Class<? extends MockSqlConditionFieldProcessor>> types = reflections.getSubTypesOf(MockSqlConditionFieldProcessor.class);
            opsFunctionMap = new HashMap<>(types.size(), 1);
            for (Class<? extends MockSqlConditionFieldProcessor> type : types) {
                try {
                    MockSqlConditionFieldProcessor mockSqlConditionFieldProcessor = type.newInstance();
                    MockFieldType[] mockFieldTypes = mockSqlConditionFieldProcessor.supportType();
                    for (MockFieldType mockFieldType : mockFieldTypes) {
                        opsFunctionMap.put(mockFieldType, mockSqlConditionFieldProcessor);
                    }
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            ObjectProvider<MockSqlConditionFieldProcessor> beanProvider = EbuilderSpringUtils.getBeanProvider(MockSqlConditionFieldProcessor.class);
            opsFunctionMap = new HashMap<>();
            for (MockSqlConditionFieldProcessor mockSqlConditionFieldProcessor : beanProvider) {
                MockFieldType[] mockFieldTypes = mockSqlConditionFieldProcessor.supportType();
                for (MockFieldType mockFieldType : mockFieldTypes) {
                    opsFunctionMap.put(mockFieldType, mockSqlConditionFieldProcessor);
                }
            }
        }
    }

    /**
     * Flattens a row value to the string form that processors compare. A map gives its id, a list
     * gives its elements' ids or strings joined with commas, and anything else gives its string
     * form. Example: [{id:1},{id:2}] gives "1,2", and an empty list gives an empty string.
     */
    private static String getStringValue(Object objConditionValue) {
        String conditionValue = "";
        if (objConditionValue instanceof Map) {
            conditionValue = Util.null2String(MapUtils.getObject((Map<String, Object>) objConditionValue, "id"));
        } else if (objConditionValue instanceof List) {
            if (((List<?>) objConditionValue).isEmpty()) {
                conditionValue = "";
            } else {
                StringJoiner stringJoiner = new StringJoiner(",");
                for (Object objItem : (List<?>) objConditionValue) {
                    if (objItem instanceof Map) {
                        stringJoiner.add(Util.null2String(MapUtils.getObject((Map<String, Object>) objItem, "id")));
                    } else {
                        stringJoiner.add(Util.null2String(objItem));
                    }
                }
                conditionValue = stringJoiner.toString();
            }
        } else {
            conditionValue = Util.null2String(objConditionValue);
        }
        return conditionValue;
    }

    private void initSelectState(String[] keys) {
        // Only a single-argument call can enable select-all.
        if (keys == null || keys.length != 1) {
            return;
        }
        selectAll |= "*".equals(keys[0]);
    }


    public DatabaseMocker leftJoin(List<Map<String, Object>> joinList) {
        // Stored only; nothing is joined until on is called, and on needs this list to be set.
        this.joinCache = joinList;
        return this;
    }

    public DatabaseMocker joinKeys(String... joinKeys) {
        // Names the join-row fields merged under JOIN_FIELD_DATA_MERGE; an empty array, the
        // default, merges every field. Without that option, these keys are not used.
        this.joinKeys = joinKeys;
        return this;
    }


    public DatabaseMocker on(List<Pair<String, String>> joinConditions) {
        // A null array is treated as empty, which means every field is merged.
        if (joinKeys == null) joinKeys = new String[]{};
        boolean joinAll = joinKeys.length == 0;
        Set<String> joinKeySet = new HashSet<>(Arrays.asList(joinKeys));
        List<Map<String, Object>> resultList = new ArrayList<>();
        // Join rows are grouped by the key built from each condition's right-hand field, so each
        // left row finds its partners with one lookup.
        Map<String, List<Map<String, Object>>> otherListMap = dataTojoinConditionsToMap(this.joinCache, joinConditions);

        for (Map<String, Object> rawLine : this.result) {
            boolean joinedNewLine = false;
            // The left row's key is built the same way from each condition's left-hand field. Rows
            // with no partner are still kept, as in a left join.
            String joinKey = getJoinKey(joinConditions, rawLine, true);

            // 查找关联的连接数据
            List<Map<String, Object>> joinData = otherListMap.get(joinKey);
            if (Util.isNotEmpty(joinData)) {
                // join之后的数据合并到当前行中
                if (options.contains(Options.JOIN_FIELD_DATA_MERGE)) {
                    // Merge mode keeps one row per left row and turns each merged field into a
                    // list. Example: row {name: "a"} and join row {name: "b"} give name ["a",
                    // "b"]; a join value that is itself a list is appended element by element.
                    for (Map<String, Object> joinDatum : joinData) {
                        for (Map.Entry<String, Object> entry : joinDatum.entrySet()) {
                            if (!joinAll && !joinKeySet.contains(entry.getKey())) {
                                continue;
                            }
                            // A missing or null field starts as an empty list. Because merging
                            // writes into rawLine, the row maps held in result are changed in
                            // place.
                            rawLine.computeIfAbsent(entry.getKey(), x -> new ArrayList<>());
                            // 将数据赋值进去
                            // 多种合并情况
                            if (rawLine.get(entry.getKey()) instanceof List) {
                                List<Object> values = (List<Object>) rawLine.get(entry.getKey());
                                Object value = entry.getValue();
                                if (value instanceof List) {
                                    values.addAll((Collection<?>) value);
                                } else {
                                    values.add(value);
                                }
                            } else {
                                // A plain existing value is wrapped together with the new one in a
                                // fresh list, so later join rows for the same field append to that
                                // list.
                                Object oldValue = rawLine.get(entry.getKey());
                                List<Object> newValue = new ArrayList<>();
                                rawLine.put(entry.getKey(), newValue);
                                newValue.add(oldValue);
                                newValue.add(entry.getValue());
                            }
                        }
                    }
                } else {
                    //join之后向result中添加多条数据
                    joinedNewLine = true;
                    // Expand mode emits one copy of the left row per join row, as a SQL join does;
                    // a left row with three partners becomes three rows.
                    for (Map<String, Object> join : joinData) {
                        Map<String, Object> joinNewLine = new LinkedHashMap<>(rawLine);
                        for (Map.Entry<String, Object> entry : join.entrySet()) {
                            // putIfAbsent keeps the left row's value when both sides have the same
                            // key; joinKeys does not limit the copied fields here.
                            joinNewLine.putIfAbsent(entry.getKey(), entry.getValue());
                        }
                        resultList.add(joinNewLine);
                    }
                }
            }
            // Merged rows and rows without partners are added once, in their original order.
            if (!joinedNewLine) {
                resultList.add(rawLine);
            }
        }
        this.result = resultList;
        return this;
    }

    private Map<String, List<Map<String, Object>>> dataTojoinConditionsToMap(List<Map<String, Object>> data, List<Pair<String, String>> joinConditions) {
        Map<String, List<Map<String, Object>>> otherListMap = new HashMap<>();
        // Join rows with the same key keep their list order, so expanded copies follow the join
        // list's order.
        for (Map<String, Object> line : data) {
            String joinKey = getJoinKey(joinConditions, line, false);
            otherListMap.computeIfAbsent(joinKey, v -> new ArrayList<>());
            otherListMap.get(joinKey).add(line);
        }
        return otherListMap;
    }

    /**
     * 获取关联的key
     */
    private String getJoinKey(List<Pair<String, String>> joinConditions, Map<String, Object> line, boolean isLeft) {
        // Builds the key by appending each condition field's value with no separator, passing
        // "null" as the default for an absent field. Example: one condition whose field holds {id:
        // 5} gives "5"; values "a" and "b" from two conditions give "ab".
        StringBuilder joinKey = new StringBuilder();
        for (Pair<String, String> joinCondition : joinConditions) {
            String conditionKey = isLeft ? joinCondition.getLeft() : joinCondition.getRight();
            Object objVal = MapUtils.getObject(line, conditionKey, "null");
            /* 特殊字段处理 */
            if (objVal instanceof Map) {
                // A map contributes its id.
                objVal = Util.null2String(((Map<?, ?>) objVal).get("id"));
            } else if (objVal instanceof List) {
                // For a list, each element overwrites the value, so only the last element's id or
                // string is used; an empty list is appended as the list itself.
                List<?> list = (List<?>) objVal;
                for (Object obj : list) {
                    if (obj instanceof Map) {
                        objVal = Util.null2String(((Map<?, ?>) obj).get("id"));
                    } else {
                        objVal = obj.toString();
                    }
                }
            }
            joinKey.append(objVal);
        }

        return joinKey.toString();
    }

}
