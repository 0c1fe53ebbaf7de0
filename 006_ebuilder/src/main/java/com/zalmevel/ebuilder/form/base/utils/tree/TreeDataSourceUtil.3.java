package com.zalmevel.ebuilder.form.base.utils.tree;

import com.alibaba.druid.util.Utils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.datasource.api.entity.EmployeeHeaderEntity;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TreeDataSourceUtil implements MultilangSetService {

    private static final Logger log = LoggerFactory.getLogger(TreeDataSourceUtil.class);

    public ThreadLocal<List<Map<String, Object>>> threadNodeData = new ThreadLocal<>();

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;

    /**
     * 获取数据源数据
     *
     * @param sourceType 数据源类型
     * @param queryDto   查询服务传参
     * @param pagination 是否分页
     * @return 结果Map
     */
    public Map<String, Object> getDatas(String sourceType, QueryDto queryDto, boolean pagination, Map<String, Object> pageInfoMap, SimpleEmployee user) {
        Map<String, Object> result = new HashMap<>();
        try {
            if (Util.isEmpty(pageInfoMap)) {
                pageInfoMap = new HashMap<>();
            }
            List<Map<String, Object>> datas = new ArrayList<>();
            // 每次接口获取的最大显示条数
            int pageSize = 200;
            // 异步加载的数据点
            int current = 0;
            // 是否有更多
            boolean hasMore = false;
            // 当前请求接口返回第几页的数据
            int childPageNum = 0;
            // 当前真实数据总共多少页
            int pages = 0;

            String eteamsId = UserUtils.getEteamsId();
            EmployeeHeaderEntity employeeHeaderEntity = new EmployeeHeaderEntity();
            employeeHeaderEntity.setEmployeeId(Util.null2String(user.getEmployeeId()));
            // This header entity is only written to the logs below. It is not passed to the
            // queries.
            employeeHeaderEntity.setTenantKey(user.getTenantKey());
            employeeHeaderEntity.setEteamsId(eteamsId);
            // The tenant info must be set before getDataSetData is called, because the data-set
            // queries below run after this call.
            UserUtils.buildTenantInfo(user.getTenantKey(), user.getEmployeeId());

            if (pagination) {
                current = Util.getIntValue(Util.null2String(pageInfoMap.get("current")), 0);
                // 子页数
                childPageNum = Util.getIntValue(Util.null2String(pageInfoMap.get("childPageNum")), 0);
                queryDto.setPageNo(current);
                queryDto.setPageSize(pageSize);
                // A missing appId is filled in only on the paging path.
                if (Util.isEmpty(queryDto.getAppId())) {
                    queryDto.setAppId(ebRuntimeHelper.handleDataSetAppId(""));
                }
                // 上一页的数据未取完,先取剩余部分
                if (childPageNum >= 1 && current != pageSize) {
                    queryDto.setPageNo(childPageNum);
                    log.info("数据源接口查询入参1：employeeHeaderEntity:{}", JSONObject.toJSONString(employeeHeaderEntity));
                    Map<String, Object> originDatas = getDataSetData(sourceType, queryDto);
                    if (Util.isNotEmpty(originDatas.get("list"))) {
                        List<Map<String, Object>> lastDataList = (List<Map<String, Object>>) originDatas.get("list");
                        // current is the offset already consumed from child page childPageNum on
                        // the previous call, so the rest of that page is taken first. Example: a
                        // previous call took 150 rows of page 2, so current is 150 and rows
                        // 150..199 of page 2 are returned here. A current greater than the page's
                        // row count throws, and the catch then returns an empty result.
                        lastDataList = lastDataList.subList(current, lastDataList.size());
                        datas.addAll(lastDataList);
                    }
                    int count = Util.getIntValue(Util.null2String(originDatas.get("count")));
                    // pages is the number of 200-row child pages in the whole data set. Example:
                    // count 450 gives 3 pages, count 400 gives 2. The literal 200 must stay equal
                    // to pageSize.
                    pages = count % 200 == 0 ? count / 200 : (count / 200) + 1;
                }
                // 不足200条时再查询下一页
                if (datas.size() < 200) {
                    childPageNum++;
                    queryDto.setPageNo(childPageNum);
                    log.info("数据源接口查询入参2：employeeHeaderEntity：{}", JSONObject.toJSONString(employeeHeaderEntity));
                    Map<String, Object> currentData = getDataSetData(sourceType, queryDto);
                    if (Util.isNotEmpty(currentData.get("list"))) {
                        List<Map<String, Object>> currentDataList = (List<Map<String, Object>>) currentData.get("list");
                        // currentCount is how many rows are still needed to fill this response to
                        // 200. Example: 50 rows came from the remainder, so at most 150 are taken
                        // from the next page.
                        int currentCount = 200 - datas.size();
                        int count = Util.getIntValue(Util.null2String(currentData.get("count")), 0);
                        pages = count % 200 == 0 ? count / 200 : (count / 200) + 1;
                        // 如果请求回来的数据量依然大于查询条件,则进行分割操作
                        if (currentCount < currentDataList.size()) {
                            currentDataList = currentDataList.subList(0, currentCount);
                            hasMore = true;
                        }
                        current = currentDataList.size();
                        datas.addAll(currentDataList);
                    }
                }
                // 如果当前页数小于最大页数,说明此次请求结束后仍有数据
                if (childPageNum >= pages && !hasMore) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                // The paging state goes back to the caller through result's "current" and
                // "childPageNum". The copies in pageInfoMap are reset to 0 on every call, and that
                // map is returned as well.
                pageInfoMap.put("current", 0);
                pageInfoMap.put("childPageNum", 0);
                result.put("pageInfoMap", pageInfoMap);
                result.put("hasMore", hasMore);
                result.put("childPageNum", childPageNum);
                result.put("current", current);
                result.put("datas", datas);
            } else {
                String nodeId = Util.null2String(pageInfoMap.get("nodeId"));
                // The running count of tree nodes already delivered is kept per node and per
                // employee in the EBUILDER_FORM cache. This caps the total across calls.
                String cacheKey = "treeTotalCount_" + nodeId + "_" + user.getEmployeeId();
                int totalCount = Util.getIntValue(Util.null2String((Object) baseCache.get("EBUILDER_FORM", cacheKey)), 0);
                // Without paging, at most 1000 nodes are loaded in all, or 5000 when searchTree is
                // "1". nodeNums is the remaining budget. Example: 1000 - 850 leaves 150 rows for
                // this query.
                int total = 1000;

                if (Util.null2String(pageInfoMap.get("searchTree")).equals("1")) {
                    total = 5000;
                }
                int nodeNums = total - totalCount;
                // 如果nodeNum大于0，则可以继续收集；
                if (nodeNums > 0) {
                    queryDto.setPageSize(nodeNums);
                    queryDto.setPageNo(1);
                    log.info("数据源接口查询入参3：sourceType:{}", JSONObject.toJSONString(employeeHeaderEntity));
                    Map<String, Object> currentData = getDataSetData(sourceType, queryDto);
                    // A missing "list" gives an empty list, and the cache count then stays the
                    // same.
                    datas = (List<Map<String, Object>>) Optional.ofNullable(currentData.get("list")).orElse(new ArrayList<>());
                    if (Util.isNotEmpty(pageInfoMap)) {
                        baseCache.set("EBUILDER_FORM", cacheKey, totalCount + datas.size());
                    }
                }
                result.put("datas", datas);
            }
        } catch (Exception e) {
            // Any failure, including a null user or a bad subList range, is only logged. The
            // caller then gets a partial or empty map that has no "datas" key.
            log.error("树数据源查询异常：{}", e);
        }
        return result;
    }


    /**
     * 不再处理事件，始终返回null
     */
    public List<Map<String, Object>> sortActions(List<Map<String, Object>> actions, VformField primaryField, String pageId, String compId, String nodeId, String TreeNodeType, List<HrmEmployee> hrmEmployeeList, List<HrmDepartment> hrmDepartmentList, DataSource dataSource, SimpleEmployee user) {
        return null;
    }

    /**
     * 不再处理事件，始终返回null
     */
    public Map<String, Object> newSortActions(Object actions, VformField primaryField, String pageId, String compId, String nodeId, TreeTypeEnum typeEnum, List<HrmEmployee> hrmEmployeeList, List<HrmDepartment> hrmDepartmentList, Map<String, Object> dataMap, DataSource dataSource, List<Map<String, Object>> fieldOptions, SimpleEmployee user) {
        return null;
    }

    /**
     * 处理树节点配置的事件
     *
     * @param treeActionDTO 树操作封装参数
     * @return 操作参数
     */
    public Map<String, Object> newSortActions(TreeActionDTO treeActionDTO) {
        Map<String, Object> result = new HashMap<>();
        Object actions = treeActionDTO.getActions();
        String pageId = treeActionDTO.getPageId();
        String compId = treeActionDTO.getCompId();
        String nodeId = treeActionDTO.getNodeId();
        VformField primaryField = treeActionDTO.getPrimaryField();
        TreeTypeEnum typeEnum = treeActionDTO.getTypeEnum();
        Map<String, Object> dataMap = treeActionDTO.getDataMap();
        List<HrmEmployee> hrmEmployeeList = null;
        List<HrmDepartment> hrmDepartmentList = null;
        // The employee and department lists are used only when dataMap is empty. When row data is
        // present, they stay null for every handler below.
        if (Util.isEmpty(dataMap)) {
            hrmEmployeeList = treeActionDTO.getHrmEmployeeList();
            hrmDepartmentList = treeActionDTO.getHrmDepartmentList();
        }
        DataSource dataSource = treeActionDTO.getDataSource();
        List<Map<String, Object>> fieldOptions = treeActionDTO.getFieldOptions();
        SimpleEmployee user = treeActionDTO.getUser();
        if (Util.isNotEmpty(actions)) {
            if (actions instanceof Map) {
                // A JSON round trip makes a deep copy, so the returned actions are edited without
                // touching the caller's map.
                String actionStr = JSONObject.toJSONString(actions);
                Map<String, Object> actionEvent = JSONObject.parseObject(actionStr, Map.class);
                // A Map action must hold "eventGroup". If it is missing, the loop below throws a
                // NullPointerException.
                List<List<Map<String, Object>>> eventGroupList = (List<List<Map<String, Object>>>) actionEvent.get("eventGroup");
                // Row data comes from threadNodeData on the current thread. It must be set on the
                // same thread before this call, and when it is unset an empty list is used.
                List<Map<String, Object>> datas = Optional.ofNullable(this.threadNodeData.get()).orElse(new ArrayList<>());
                Set<String> fieldNames = new HashSet<>();
                for (List<Map<String, Object>> eventGroup : eventGroupList) {
                    for (Map<String, Object> group : eventGroup) {
                        List<Map<String, Object>> events = (List<Map<String, Object>>) group.get("events");
                        String eventGroupId = Util.null2String(group.get("id"));
                        // The condition id is page_comp_node_group. sortRootActions builds the
                        // same shape with the action id, so these must stay consistent.
                        String targetConditionId = pageId + "_" + compId + "_" + nodeId + "_" + eventGroupId;
                        this.handleEvents(events, targetConditionId, primaryField, typeEnum, datas, dataMap, hrmEmployeeList, hrmDepartmentList, fieldNames, fieldOptions, treeActionDTO.getSearchUsedFields(), user);
                    }
                }
                // 设置treeConfig配置的字段名称
                result.put("conditionFieldNames", fieldNames);
                result.put("actions", actionEvent);
            } else if (actions instanceof List) {
                String actionStr = JSONArray.toJSONString(actions);
                List<Map<String, Object>> actionList = (List<Map<String, Object>>) JSONObject.parseObject(actionStr, List.class);
                // For a list of actions, root nodes only rewrite their params. Other nodes either
                // fill in parameter values from the row (dataMap) or handle the configured
                // actions.
                if (Utils.equals("root", typeEnum.getType())) {
                    result.put("actions", this.sortRootActions(actionList, pageId, compId, nodeId));
                } else {
                    if (Util.isNotEmpty(dataMap)) {
                        Map<String, Object> customParameters = new HashMap<>();
                        if (Util.isNotEmpty(fieldOptions)) {
                            customParameters.put("selectCompId", compId);
                            relaceSelectFieldParamsValue(customParameters, actionList, dataMap, null, null);
                        } else {
                            this.relaceParamsValue(customParameters, actionList, dataMap);
                        }
                        result.put("customParameters", customParameters);
                    } else {
                        if (Util.isNotEmpty(fieldOptions)) {
                            // The rule id ends with "_", so that the select-field handling can
                            // append its own suffix.
                            String ruleId = pageId + "_" + compId + "_" + nodeId + "_";
                            sortSelectFieldActions(actionList, fieldOptions, ruleId);
                        } else {
                            for (Map<String, Object> action : actionList) {
                                this.handleOldPageAction(action, primaryField, typeEnum, pageId, nodeId, compId, hrmEmployeeList, hrmDepartmentList, dataSource, user);
                            }
                        }
                        result.put("actions", actionList);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 封装查询条件
     *
     * @param objId       数据集所属表单id
     * @param field       查询字段id
     * @param values      查询字段值
     * @param compareType 查询字段关系
     * @return 封装后的条件树
     */
    public ConditionTreeDto getConditionTree(String objId, VformField field, List<String> values, ConditionTypeEnum compareType) {
        ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
        String fieldType = Util.null2String(field.getType());
        String fieldName = Util.null2String(field.getName());
        if (Util.isNotEmpty(values)) {
            conditionTreeDto.setCompareType(compareType.value());
            // Several values are joined with commas into one condition value. Example: ["a","b"]
            // becomes "a,b". An empty or null list turns into an isNull condition on the field.
            String value = String.join(",", values);
            conditionTreeDto.setConditionValue(value);
            conditionTreeDto.setRelationship("1");
        } else {
            conditionTreeDto.setCompareType("isNull");
        }
        conditionTreeDto.setFieldName(fieldName);
        conditionTreeDto.setConditionType(fieldType);
        conditionTreeDto.setConditionId(fieldName);
        conditionTreeDto.setMainField(true);
        conditionTreeDto.setIsParent(false);
        conditionTreeDto.setObjId(objId);
        return conditionTreeDto;
    }

    /**
     * 对树的节点进行梳理，保证树结构正常展示
     *
     * @param treeConfig 树配置
     * @return 调整结构后的树
     */
    public Map<String, Object> sortTreeConfig(Map<String, Object> treeConfig) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> nodes = (List<Map<String, Object>>) treeConfig.get("nodes");
        int i = 0;
        // showOrder records the original flat position of each node before nesting. Each child is
        // attached to every node whose id equals its parentNode, so a duplicate id gives the child
        // twice. A parentNode that matches no id drops the node from the result.
        for (Map<String, Object> node : nodes) {
            node.put("showOrder", i);
            i++;
            String parentNode = Util.null2String(node.get("parentNode"));
            if (!"".equals(parentNode)) {
                for (Map<String, Object> node1 : nodes) {
                    String id = Util.null2String(node1.get("id"));
                    if (id.equals(parentNode)) {
                        if (node1.containsKey("nodes")) {
                            List<Map<String, Object>> _nodes = (List<Map<String, Object>>) node1.get("nodes");
                            _nodes.add(node);
                        } else {
                            List<Map<String, Object>> _nodes = new ArrayList<>();
                            _nodes.add(node);
                            node1.put("nodes", _nodes);
                        }
                    }
                }
            }
        }
        // Only nodes with no parentNode stay at the top level. Children remain reachable through
        // their parent's "nodes" list, which must already be a mutable list if it exists.
        for (Map<String, Object> node : nodes) {
            String parentNode = Util.null2String(node.get("parentNode"));
            if ("".equals(parentNode)) {
                list.add(node);
            }
        }
        treeConfig.put("nodes", list);
        return treeConfig;
    }

    /**
     * 过滤配置不完整的树节点，并递归校验子节点
     *
     * @param nodes 树节点
     * @param user  当前登录用户
     * @return 过滤后的节点
     */
    public List<Map<String, Object>> checkNodes(List<Map<String, Object>> nodes, SimpleEmployee user) {
        String tenantKey = Util.null2String(user.getTenantKey());
        // Encrypted nodes are filtered first, and the returned list is the one pruned below.
        nodes = encryptHelper.filterEncryptTreeNodes(tenantKey, nodes);
        for (int i = 0; i < nodes.size(); i++) {
            Map<String, Object> node = nodes.get(i);
            String primaryKey = Util.null2String(node.get("primaryKey"));
            String TreeNodeType = Util.null2String(node.get("TreeNodeType"));
            String showField = Util.null2String(node.get("showField"));
            String isCardMode = Util.null2String(node.get("isCardMode"));
            Map<String, Object> dataSet = (Map<String, Object>) node.get("dataset");
            String selectFieldId = "";
            boolean fieldFlag = true;
            String enableSelectGroup = Util.null2String(node.get("enableSelectGroup"));
            if ("true".equalsIgnoreCase(enableSelectGroup) && Util.isNotEmpty(node.get("selectField"))) {
                Map<String, Object> selectField = (Map<String, Object>) node.get("selectField");
                selectFieldId = Util.null2String(selectField.get("fieldId"));
            }
            if (Util.isEmpty(selectFieldId) && Util.isEmpty(showField) && !"true".equals(isCardMode)) {
                fieldFlag = false;
            }
            // A node is kept if it has a primary key, a dataset and either a display field, a
            // select-group field or card mode. Any node whose TreeNodeType is neither "1" nor
            // empty is also kept. Only kept nodes have their children checked.
            if (!Util.isEmpty(primaryKey) && fieldFlag && !Util.isEmpty(dataSet)
                    || !TreeNodeType.equals("1") && !TreeNodeType.equals("")) {
                if (!Util.isEmpty(primaryKey) && fieldFlag && !Util.isEmpty(dataSet)
                        && (TreeNodeType.equals("1") || TreeNodeType.equals(""))) {
                    List<Map<String, Object>> nextNode = (List<Map<String, Object>>) node.get("nodes");
                    if (!Util.isEmpty(nextNode)) {
                        // Children are pruned in place, so the node's own "nodes" list must be
                        // mutable. The return value of the recursive call is not used.
                        this.checkNodes(nextNode, user);
                    }
                } else if (!TreeNodeType.equals("1")) {
                    List<Map<String, Object>> nextNode = (List<Map<String, Object>>) node.get("nodes");
                    if (!Util.isEmpty(nextNode)) {
                        this.checkNodes(nextNode, user);
                    }
                }
            } else {
                // Stepping i back after a removal keeps the next element from being skipped.
                nodes.remove(i);
                i--;
            }
        }
        return nodes;
    }

    /**
     * 同步事件配置关联条件字段的设置
     *
     * @param actions 事件信息
     * @param pageId  表单id
     * @param compId  树组件id
     * @param nodeId  节点id
     * @return 处理后的事件信息
     */
    public List<Map<String, Object>> sortRootActions(List<Map<String, Object>> actions, String pageId, String compId, String nodeId) {
        if (Util.isNotEmpty(actions)) {
            for (Map<String, Object> action : actions) {
                String actionId = Util.null2String(action.get("id"));
                Map<String, Object> record = (Map<String, Object>) action.get("record");
                if (Util.isNotEmpty(record)) {
                    List<Map<String, Object>> params = (List<Map<String, Object>>) record.get("params");
                    List<Map<String, Object>> newParamsMap = new ArrayList<>();
                    List<Map<String, Object>> openSourceDatas = new ArrayList<>();
                    Map<String, Object> openSourceMap = new HashMap<>();
                    openSourceMap.put("openSourceDatas", openSourceDatas);
                    String openSourceId = "";
                    String targetConditionId = "";
                    if (Util.isNotEmpty(params)) {
                        for (Map<String, Object> param : params) {
                            if (param.containsKey("type")) {
                                // A param whose name is a Map is a field condition. It is
                                // collected into openSourceDatas instead of being passed through.
                                // Only params that have a "type" key are kept at all.
                                if (param.get("name") instanceof Map) {
                                    if (Util.null2String(param.get("nameType")).equalsIgnoreCase("FORMFIELDS")) {
                                        param.put("value", SystemVariableParser.parse(Util.null2String(param.get("value"))));
                                    }
                                    Map<String, Object> leftFieldInfo = (Map<String, Object>) param.get("name");
                                    // When several field params are present, openSourceId keeps
                                    // the value of the last one.
                                    openSourceId = Util.null2String(param.get("value"));
                                    targetConditionId = pageId + "_" + compId + "_" + nodeId + "_" + actionId;
                                    String rightVal = Util.null2String(param.get("value"));
                                    rightVal = SystemVariableParser.parse(rightVal);
                                    Map<String, Object> valMap = new HashMap<>();
                                    // 左侧字段
                                    String leftFieldId = Util.null2String(leftFieldInfo.get("id"));
                                    valMap.put("targetFieldId", leftFieldId);
                                    valMap.put("nameType", Util.null2String(param.get("nameType")));
                                    valMap.put("fieldValue", rightVal);
                                    openSourceDatas.add(valMap);
                                } else {
                                    newParamsMap.add(param);
                                }
                                // 移除type属性
                                param.remove("type");
                            }
                        }
                        if (Util.isNotEmpty(openSourceDatas)) {
                            newParamsMap.add(openSourceMap);
                        }
                        Map<String, Object> openSource = new HashMap<>();
                        openSource.put("name", "openSource");
                        openSource.put("value", "tree");
                        Map<String, Object> openSourceIdMap = new HashMap<>();
                        openSourceIdMap.put("name", "openSourceId");
                        openSourceIdMap.put("value", openSourceId);
                        Map<String, Object> targetConditionIdMap = new HashMap<>();
                        targetConditionIdMap.put("name", "targetConditionId");
                        targetConditionIdMap.put("value", targetConditionId);
                        newParamsMap.add(openSource);
                        newParamsMap.add(openSourceIdMap);
                        newParamsMap.add(targetConditionIdMap);
                        // params is replaced only when it was non-empty. openSource, openSourceId
                        // and targetConditionId are always appended last, and the condition id is
                        // empty when no field param was found.
                        record.put("params", newParamsMap);
                    }
                }
                action.put("record", record);
            }
        }
        return actions;
    }

    /**
     * 根据固定条件获取树查询条件
     *
     * @param conditionStr 固定条件
     * @return 封装后的查询条件
     */
    public ConditionTreeDto getConditionEditorForSearchNew(String conditionStr) {
        // Both an empty condition and unparsable JSON return null. Callers must check for null or
        // use isEmptyCondition.
        if (Util.isEmpty(conditionStr)) {
            return null;
        }
        try {
            Map rootDataJson = (Map) JSONUtil.parse(conditionStr, Map.class);
            boolean filterIsNull = Boolean.parseBoolean(Util.null2String(rootDataJson.get("filterIsNull")));
            Map<String, Object> conditionMap = QueryFilterBiz.analysisConfigFilter(rootDataJson, null, filterIsNull);
            return DwQueryBuilder.conditions(new JSONObject(conditionMap), new ArrayList<>());
        } catch (JSONException e) {
            log.error("固定条件序列化失败", e);
            return null;
        }
    }

    /**
     * 用户判断当前查询条件数据是否非空
     *
     * @param conditionTreeDto 查询条件
     * @return true：非空，false:空
     */
    public static boolean isNotEmptyCondition(ConditionTreeDto conditionTreeDto) {
        return !isEmptyCondition(conditionTreeDto);
    }

    /**
     * 用户判断当前查询条件数据是否为空
     *
     * @param conditionTreeDto 查询条件
     * @return true：为空，false:非空
     */
    public static boolean isEmptyCondition(ConditionTreeDto conditionTreeDto) {
        // A condition is empty when it is null, or a parent (null isParent counts as parent) with
        // no children, or a leaf with no conditionId.
        return Util.isEmpty(conditionTreeDto) ||
                ((Util.isNotEmpty(conditionTreeDto) && (Boolean) Util.emptyOr(conditionTreeDto.getIsParent(), Boolean.valueOf(true))) && Util.isEmpty(conditionTreeDto.getConditionList())) ||
                (Util.isNotEmpty(conditionTreeDto) && !conditionTreeDto.getIsParent() && Util.isEmpty(conditionTreeDto.getConditionId()));
    }

    /**
     * 根据配置的固定值组件，获取配置的值内容
     *
     * @param valueId           值
     * @param type              标识符 fixed:固定值
     * @param componentKey      数据集类型，判断类型是否为多选类型，如果是则拼接成数组
     * @param rightParser       标识属性，比如部门名称/部门业务编码
     * @param user              当前登录用户
     * @param hrmDepartmentList 部门类型集合
     * @return 转换为数组后的数据map
     */
    public List<Map<String, Object>> DeptToMap(List<HrmDepartment> hrmDepartmentList, String valueId, String type, String componentKey, String rightParser, SimpleEmployee user) {
        List<Map<String, Object>> hrmDepartmentMapList = new ArrayList<>();
        List<Map<String, Object>> systemParseData = new ArrayList<>();
        // Only "fixed" values go through the system parser. The parsed list, when non-empty,
        // replaces the per-department value for every department.
        if ("fixed".equalsIgnoreCase(type)) {
            systemParseData = this.getSysParserData(valueId, rightParser, user);
        }
        for (HrmDepartment hrmDepartment : hrmDepartmentList) {
            Map<String, Object> hrmDepartmentMap = this.getDeptMap(hrmDepartment, valueId, type);
            String value = Util.null2String(hrmDepartmentMap.get("value"));
            // 如果是多选,那么需要对value进行渲染
            if (ComponentKeyUtil.isDoMultiSelect(componentKey) && Util.isNotEmpty(value)) {
                List<Map<String, Object>> mapList = new ArrayList<>();
                if (Util.isNotEmpty(systemParseData)) {
                    mapList = systemParseData;
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", value);
                    map.put("name", value);
                    // For department components the displayed name is the department name.
                    // Otherwise both id and name are the raw value.
                    if (ComponentKeyAndDesc.Department.getComponentKey().equalsIgnoreCase(componentKey)) {
                        map.put("name", Util.null2String(hrmDepartment.getName()));
                    }
                    mapList.add(map);
                }
                hrmDepartmentMap.put("value", mapList);
            }
            hrmDepartmentMapList.add(hrmDepartmentMap);
        }
        return hrmDepartmentMapList;
    }

}
