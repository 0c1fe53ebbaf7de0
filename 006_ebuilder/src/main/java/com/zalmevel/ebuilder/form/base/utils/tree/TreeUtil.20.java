package com.zalmevel.ebuilder.form.base.utils.tree;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.domain.organization.HrmCommonOrder;
import com.zalmevel.common.hrm.domain.organization.HrmCommonOrderDescType;
import com.zalmevel.common.hrm.domain.organization.HrmConditionResultType;
import com.zalmevel.common.hrm.domain.organization.HrmOrgCondition;
import com.zalmevel.common.hrm.domain.organization.HrmOrgEmpCondition;
import com.zalmevel.common.hrm.domain.virtual.HrmEmployeeVirtualCondition;
import com.zalmevel.common.hrm.entity.HrmAvatarInfos;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.entity.employee.HrmEmployeeVirtual;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentPlusService;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.virtual.HrmCommonEmployeeVirtualPlusService;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.api.user.UserStatus;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.domain.user.Avatar;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.TenantContext;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService {
    private static final Logger log = LoggerFactory.getLogger(TreeUtil.class);

    private String pageId;
    private Long employeeId;


    @Autowired
    private HrmCommonDepartmentPlusService hrmCommonDepartmentPlusService;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;

    @Autowired
    private ComInfoCache comInfoCache;

    @Autowired
    private HrmCommonEmployeeVirtualPlusService hrmCommonEmployeeVirtualPlusService;

    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;



    /**
     * Builds search results for one tree node kind: "2" org structure (departments plus employees
     * plus custom child nodes), "3" departments plus custom nodes, "4" direct reports or
     * superiors, "5" fans. Any other TreeNodeType returns an empty list. TreeNodeType must be
     * non-null because equals is called on it directly.
     */
    public List<WeaTreeNode> getSearchByDeptOrHrmNode(String TreeNodeType, String search, Map<String, Object> node, String hrmNodeType, String compId, List<String> primaryIdList, String tenantKey, String customHrmCommonParam) {
        List<WeaTreeNode> result = new ArrayList<>();
        // The "nodes" entry holds the custom child node configs; it may be null, and every later
        // use checks for null or empty first.
        List<Map<String, Object>> nextNodes = (List<Map<String, Object>>) node.get("nodes");
        Long userId = TenantRpcContext.getEmployeeIdLong();
        // Root ids come in as strings; non-numeric entries are converted by Util.getLongValue
        // rather than rejected.
        List<Long> IdList = new ArrayList<>();//用于去计算自定义节点的数值
        if (primaryIdList != null && primaryIdList.size() > 0) {
            for (String primaryId : primaryIdList) {
                IdList.add(Util.getLongValue(primaryId));
            }
        }
        List<Long> virtualIdList = new ArrayList<>();
        //自定义参数带入逻辑
        List<Map<String, Object>> customHrmCommonParamList = new ArrayList<>();
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(customHrmCommonParam)) {
            // The custom parameter must be a JSON array of objects; a JSON object or scalar here
            // fails the cast when the list is used.
            customHrmCommonParamList = (List<Map<String, Object>>) JSONObject.parse(customHrmCommonParam);
        }
        Map<String, Object> customHrmCommonParamMap = getCustomHrmCommonParamMap(TreeNodeType, customHrmCommonParamList);
        //是否为虚拟组织模式(虚拟ID)
        if (Util.isNotEmpty(customHrmCommonParamMap) && customHrmCommonParamMap.containsKey("virtualId")) {
            // A virtualId switches the employee and department queries below to virtual
            // organization mode. The value must parse as a long, or Long.valueOf throws.
            virtualIdList.add(Long.valueOf(String.valueOf(customHrmCommonParamMap.get("virtualId"))));
        }
        //--------------------------组织结构---------------------------------------------------------------------
        if (TreeNodeType.equals("2")) {
            LocalDateTime t0 = LocalDateTime.now();
            LocalDateTime tStart = LocalDateTime.now();
            // When root ids are given, the search is limited to those departments and all their
            // descendants. IdList is extended in place, so every later step sees the expanded set.
            if (Util.isNotEmpty(IdList)) {
                List<HrmDepartmentComInfo> RootNodeValues_HrmDepartmentList = (List<HrmDepartmentComInfo>) comInfoCache.getCacheList(HrmDepartmentComInfo.class, Arrays.asList(IdList.toArray()));//根据传入的根节点值获取到部门数据
                List<Long> childIdList = new ArrayList<>();//存放获取之后得到的所有子集数值
                for (HrmDepartmentComInfo simpleDepartment : RootNodeValues_HrmDepartmentList) {
                    childIdList.addAll(hrmCommonDepartmentService.getAllChild(tenantKey, simpleDepartment.getId()));
                }
                IdList.addAll(childIdList);//将获取到的所有子集去根据参数去计算自定义树
            }
            //根据搜索值进行的部门模糊搜索的数据 第一步
            List<HrmDepartment> deptList = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setNameLikeList(Arrays.asList(new String[]{search})).setTenantKey(tenantKey).setVirtualIdList(virtualIdList).setIds(IdList), HrmConditionResultType.BEAN.name());
            log.info("组织结构搜索-第一步-获取部门模糊搜索结果耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 = LocalDateTime.now();
            List<HrmDepartmentComInfo> likeHrmDepartmentComInfoList = new ArrayList<>();
            // With root ids, only matched departments inside the allowed set are kept, without
            // ancestors, so the tree is rooted at the configured departments. Without root ids,
            // each match brings in its ordered superior departments and subcompanies so it can
            // hang from the top of the tree.
            if (Util.isNotEmpty((IdList))) {
                for (Long id : IdList) {//判断模糊搜索到的部门数值
                    for (HrmDepartment hrmDepartment : deptList) {
                        // This is a nested loop over IdList × deptList; cost grows with both
                        // sizes.
                        if (hrmDepartment.getId().equals(id)) {
                            HrmDepartmentComInfo info = (HrmDepartmentComInfo) comInfoCache.getCacheById(HrmDepartmentComInfo.class, id);
                            likeHrmDepartmentComInfoList.add(info);
                        }
                    }
                }
            } else {
                log.info("hrmCommonDepartmentPlusService.findOrderedSuperDepartmentsBydeptId:{}", TenantContext.getCurrentTenantKey());
                for (HrmDepartment hrmDepartment : deptList) {
                    List<HrmDepartmentComInfo> localHrmDepartmentList = hrmCommonDepartmentPlusService.findOrderedSuperDepartmentsBydeptId(hrmDepartment.getId(), tenantKey);
                    likeHrmDepartmentComInfoList.addAll(localHrmDepartmentList);//同时获取到上级部门 第二步
                    List<HrmDepartmentComInfo> subCompanyList = hrmCommonDepartmentPlusService.findOrderedSuperSubcompanysBySubcompanyId(hrmDepartment.getId(), tenantKey);
                    likeHrmDepartmentComInfoList.addAll(subCompanyList);
                }
            }
            log.info("组织结构搜索-获取所有上级部门耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            // This dedupes by department id because ancestor chains overlap. For example, matches
            // under the same parent both add that parent. The last copy seen wins, and HashMap
            // iteration loses the original order; sorting restores it later.
            Map<Long, HrmDepartmentComInfo> likeHrmDepartmentComInfoMap = new HashMap<>();
            for (HrmDepartmentComInfo likeHrmDepartmentComInfo : likeHrmDepartmentComInfoList) {
                likeHrmDepartmentComInfoMap.put(likeHrmDepartmentComInfo.getId(), likeHrmDepartmentComInfo);
            }
            likeHrmDepartmentComInfoList.clear();
            for (Long key : likeHrmDepartmentComInfoMap.keySet()) {//这块是为了将数值去重
                likeHrmDepartmentComInfoList.add(likeHrmDepartmentComInfoMap.get(key));
            }
            //人员模糊搜索的数据
            t0 = LocalDateTime.now();
            List<UserStatus> userStatusList = new ArrayList<UserStatus>();
            userStatusList.add(UserStatus.normal);
            List<HrmEmployee> likeNameHrmEmployeeList = new ArrayList<>();//存放搜索的人员数值
            // In virtual mode, employees are filtered by virtual department ids instead of real
            // department ids.
            if (virtualIdList.size() > 0) {
                likeNameHrmEmployeeList = (List<HrmEmployee>) hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setNameLikeList(Arrays.asList(new String[]{search})).setTenantKey(tenantKey).setUserStatusList(userStatusList).setVirtualIds(virtualIdList).setVirtualDepartmentIds(IdList), HrmConditionResultType.BEAN.name());
            } else {
                likeNameHrmEmployeeList = (List<HrmEmployee>) hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setNameLikeList(Arrays.asList(new String[]{search})).setTenantKey(tenantKey).setUserStatusList(userStatusList).setDepartmentIds(IdList), HrmConditionResultType.BEAN.name());
            }
            // One service call per employee. The first virtual record found replaces the
            // employee's department, so the tree places the person under the virtual org.
            for (HrmEmployee hrmEmployee : likeNameHrmEmployeeList) {//有虚拟组织记录时以其部门作为人员所属部门
                HrmEmployeeVirtualCondition virtualCondition = new HrmEmployeeVirtualCondition();
                virtualCondition.setVirtualIdList(virtualIdList);
                virtualCondition.setEmployeeIdList(Lists.newArrayList(hrmEmployee.getId()));
                virtualCondition.setTenantKey(tenantKey);
                List<HrmEmployeeVirtual> virtuals = hrmCommonEmployeeVirtualPlusService.listByCondition(virtualCondition);
                if (virtuals.size() > 0) {
                    hrmEmployee.setDepartment(virtuals.get(0).getOrgid());
                }
            }
            // This also searches employees whose ids equal the root ids, so root values may name
            // people as well as departments. Duplicates with the first query are removed later
            // only inside the custom-node branch.
            if (Util.isNotEmpty(IdList)) {//基于传进来的参数获取到人员数据
                List<HrmEmployee> RootNodeValues_HrmEmployeeList = (List<HrmEmployee>) hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setNameLikeList(Arrays.asList(new String[]{search})).setTenantKey(tenantKey).setVirtualIds(virtualIdList).setUserStatusList(userStatusList).setIds(IdList), HrmConditionResultType.BEAN.name());
                likeNameHrmEmployeeList.addAll(RootNodeValues_HrmEmployeeList);
            }
            log.info("组织结构搜索-第二步-获取人员模糊搜索结果耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 = LocalDateTime.now();
            //第三步的处理 => 进行自定义树的处理
            List<WeaTreeNode> customNodeList = new ArrayList<>();
            if (nextNodes != null && nextNodes.size() > 0) {
                List<Map<String, String>> tree = new ArrayList<>();
                Map<String, Map<String, Object>> map = new LinkedHashMap<>();
                Set<String> set = new HashSet<>();
                Map<String, Map<String, Object>> rightMap = new LinkedHashMap<>();
                // initTreeRelation fills map, set and rightMap; map keys have the form
                // "<configNodeId>_<dataId>", and top-level entries have a pid containing "null".
                initTreeRelation(nextNodes, tenantKey, search, map, set, rightMap, new HashMap<>());
                List<Map<String, List<String>>> firstNodeData = new ArrayList<>();
                for (Map<String, Object> customNode : nextNodes) {
                    Map<String, List<String>> firstNodeDataMap = new HashMap<>();
                    firstNodeDataMap.put(Util.null2String(customNode.get("id")), new ArrayList<>());
                    firstNodeData.add(firstNodeDataMap);
                }
                // The LinkedHashMap is walked in reverse insertion order, so nodes added last are
                // emitted first into tree.
                ListIterator<Map.Entry<String, Map<String, Object>>> entryIterator = new ArrayList<>(map.entrySet()).listIterator(map.size());
                while (entryIterator.hasPrevious()) {
                    Map.Entry<String, Map<String, Object>> entry = entryIterator.previous();
                    Map<String, String> treeMap = new HashMap<>();
                    treeMap.put("id", entry.getKey());
                    treeMap.put("name", Util.null2String(entry.getValue().get("name")));
                    treeMap.put("pid", Util.null2String(entry.getValue().get("pid")));
                    treeMap.put("order", "0");
                    // For each top-level entry, the data id after "_" is recorded under its config
                    // node id, so sortFirstNodeTree can order first-level nodes. A key without "_"
                    // would throw here on index 1.
                    if (Util.null2String(entry.getValue().get("pid")).contains("null")) {
                        for (Map<String, List<String>> firstNodeMap : firstNodeData) {
                            if (firstNodeMap.containsKey(entry.getKey().split("_")[0])) {
                                List<String> ids = firstNodeMap.get(entry.getKey().split("_")[0]);
                                ids.add(entry.getKey().split("_")[1]);
                                break;
                            }
                        }
                    }
                    tree.add(treeMap);
                }
                List<Map<String, String>> sortTree = new ArrayList<>();
                if (tree.size() > 0) {
                    sortTree = sortFirstNodeTree(tree, firstNodeData, nextNodes);
                }
                //  获取到sortTree中的pid和id
                Map<String, String> pidAndDataId = new HashMap<>();
                List<Long> userIdsList = new ArrayList<>();
                for (Map<String, String> sort : sortTree) {
                    // A top-level pid looks like "null_<employeeId>". The employee id is kept so
                    // custom nodes can be reparented under that person and the person added to the
                    // results.
                    if (sort.get("pid").contains("null")) {
                        pidAndDataId.put(sort.get("id"), Util.null2String(sort.get("pid")).replace("null_", ""));
                        userIdsList.add(Util.getLongValue(Util.null2String(sort.get("pid")).replace("null_", "")));
                    }
                }
                //--------------------------获取到人员
                List<SimpleEmployee> Custom_SimpleEmployeeList = hrmCommonEmployeeService.getEmployeeByIds(userIdsList, tenantKey);//获取自定义节点对应的人员
                List<Long> userList = new ArrayList<>();
                // One query per department in IdList. With no root ids, userList stays empty, so
                // the intersection below drops every custom-node owner.
                for (Long deptId : IdList) {//需要判断一下 是否开启虚拟化
                    if (virtualIdList.size() > 0) {
                        userList.addAll(hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setVirtualDepartmentIds(Arrays.asList(new Long[]{deptId})).setVirtualIds(virtualIdList).setOrderList(Arrays.asList(new HrmCommonOrder[]{new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc)})).setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.ID.name()));
                    } else {
                        userList.addAll((List<Long>) hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setDepartmentIds(Arrays.asList(new Long[]{deptId})).setOrderList(Arrays.asList(new HrmCommonOrder[]{new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc)})).setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.ID.name()));
                    }
                }
                List<SimpleEmployee> SimpleEmployeeList = new ArrayList<>();
                // Only owners who are also normal-status members of the allowed departments are
                // kept.
                for (SimpleEmployee simpleEmployee : Custom_SimpleEmployeeList) {//取交集
                    for (Long user : userList) {
                        if (simpleEmployee.getId().equals(user)) {
                            SimpleEmployeeList.add(simpleEmployee);
                        }
                    }
                }
                List<HrmEmployee> customHrmEmployeeList = new ArrayList<>();
                for (SimpleEmployee simpleEmployee : SimpleEmployeeList) {
                    HrmEmployee hrmEmployee = new HrmEmployee();
                    hrmEmployee.setId(simpleEmployee.getId());
                    hrmEmployee.setUsername(simpleEmployee.getName());
                    // This assumes each SimpleEmployee has a department; a null department throws
                    // here.
                    hrmEmployee.setDepartment(simpleEmployee.getDepartment().getId());
                    customHrmEmployeeList.add(hrmEmployee);
                }
                likeNameHrmEmployeeList.addAll(customHrmEmployeeList);
                // This dedupes employees by id across the name search, the root id search and the
                // custom-node owners. The last one added wins.
                Map<Long, HrmEmployee> likeHrmEmployeeMap = new HashMap<>();
                for (HrmEmployee likeHrmEmployee : likeNameHrmEmployeeList) {
                    likeHrmEmployeeMap.put(likeHrmEmployee.getId(), likeHrmEmployee);
                }
                likeNameHrmEmployeeList.clear();
                for (Long key : likeHrmEmployeeMap.keySet()) {
                    likeNameHrmEmployeeList.add(likeHrmEmployeeMap.get(key));
                }
                //获取各节点的图标与动作
                Map<String, Map<String, Object>> IconAcmap = sortIconAndAction(nextNodes, null);
                //将排序后的树转换为树节点
                List<WeaTreeNode> Search_customNodeList = parseTo(sortTree, "null", IconAcmap, rightMap, null, null);
                //判断根据values值排序
                for (Map<String, Object> nextNode : nextNodes) {
                    String rootNextNodeValues = Util.null2String(nextNode.get("rootNodeValues"));
                    List<String> nextPrimaryIdList = new ArrayList<>();
                    if (!"".equals(rootNextNodeValues)) {
                        rootNextNodeValues = SystemVariableParser.parse(rootNextNodeValues);
                        nextPrimaryIdList = Arrays.asList(rootNextNodeValues.split(","));
                    }
                    for (String nextPrimaryId : nextPrimaryIdList) {
                        for (WeaTreeNode customNode : Search_customNodeList) {
                            // The match uses a substring test, so root value "1" also matches ids
                            // containing "11" or "21".
                            if (customNode.getId().contains(nextPrimaryId)) {
                                customNodeList.add(customNode);
                            }
                        }
                    }
                    // This loop can add a node a second time when it matches a root value, because
                    // those adds happen before the ishave check. Nodes with no match are added
                    // once.
                    for (WeaTreeNode searchCustomNode : Search_customNodeList) {
                        for (String nextPrimaryId : nextPrimaryIdList) {
                            if (searchCustomNode.getId().contains(nextPrimaryId)) {
                                customNodeList.add(searchCustomNode);
                            }
                        }
                        boolean ishave = false;
                        for (WeaTreeNode customNode : customNodeList) {
                            if (customNode.getId().equals(searchCustomNode.getId())) {
                                ishave = true;
                            }
                        }
                        if (!ishave) {
                            customNodeList.add(searchCustomNode);
                        }
                    }
                }
                //对customNodeList中的parentId进行赋值
                for (WeaTreeNode customNode : customNodeList) {
                    for (String key : pidAndDataId.keySet()) {
                        if (key.equals(customNode.getId())) {
                            customNode.setParentId(pidAndDataId.get(key));
                            break;
                        }
                    }
                }
            }
            log.info("组织结构搜索-第三步-获取自定义节点模糊搜索结果耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 = LocalDateTime.now();
            //人员下面挂载自定义树节点
            List<WeaTreeNode> HrmResult = getHrmEmployeeToCustom(node, customNodeList, likeNameHrmEmployeeList, compId, TreeNodeType);
            log.info("组织结构搜索-第四步-自定义节点结果挂到人员下面耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 = LocalDateTime.now();
            List<Long> hrmEmployeeIdList = new ArrayList<>();
            for (HrmEmployee hrmEmployee : likeNameHrmEmployeeList) {
                hrmEmployeeIdList.add(hrmEmployee.getId());
            }
            // Departments of the found employees are collected, from virtual records in virtual
            // mode or real departments otherwise, so each person's department chain appears in the
            // tree.
            List<Long> DeptIdList = new ArrayList<>();
            if (virtualIdList.size() > 0) {
                HrmEmployeeVirtualCondition virtualCondition = new HrmEmployeeVirtualCondition();
                virtualCondition.setVirtualIdList(virtualIdList);
                virtualCondition.setEmployeeIdList(hrmEmployeeIdList);
                virtualCondition.setTenantKey(tenantKey);
                List<HrmEmployeeVirtual> virtuals = hrmCommonEmployeeVirtualPlusService.listByCondition(virtualCondition);
                for (HrmEmployeeVirtual hrmEmployeeVirtual : virtuals) {
                    if (Util.isNotEmpty(hrmEmployeeVirtual)) {
                        DeptIdList.add(hrmEmployeeVirtual.getOrgid());
                    }
                }
            } else {
                //根据人员找到对应的部门Id
                List<SimpleEmployee> SimpleEmployeeList = hrmCommonEmployeeService.getEmployeeByIds(hrmEmployeeIdList, tenantKey);
                for (SimpleEmployee simpleEmployee : SimpleEmployeeList) {
                    SimpleDepartment simpleDepartment = simpleEmployee.getDepartment();
                    if (Util.isNotEmpty(simpleDepartment)) {
                        DeptIdList.add(simpleDepartment.getId());
                    }
                }
            }
            //根据部门Id数值获取到对应的部门
            List<HrmDepartmentComInfo> hrmSimpleDepartmentList = Util.isEmpty(comInfoCache.getCacheList(HrmDepartmentComInfo.class, Arrays.asList(DeptIdList.toArray()))) ? new ArrayList<>() : (List<HrmDepartmentComInfo>) comInfoCache.getCacheList(HrmDepartmentComInfo.class, Arrays.asList(DeptIdList.toArray()));
            // This has the same rule as the first step. With root ids, only departments in the
            // allowed set are kept. Without them, full superior chains are added.
            if (Util.isNotEmpty((IdList))) {
                for (Long id : IdList) {
                    for (HrmDepartmentComInfo simpleDepartment : hrmSimpleDepartmentList) {
                        if (simpleDepartment.getId().equals(id)) {
                            HrmDepartmentComInfo info = (HrmDepartmentComInfo) comInfoCache.getCacheById(HrmDepartmentComInfo.class, id);
                            likeHrmDepartmentComInfoList.add(info);
                        }
                    }
                }
            } else {
                for (HrmDepartmentComInfo simpleDepartment : hrmSimpleDepartmentList) {
                    List<HrmDepartmentComInfo> localHrmDepartmentList = hrmCommonDepartmentPlusService.findOrderedSuperDepartmentsBydeptId(simpleDepartment.getId(), tenantKey);
                    likeHrmDepartmentComInfoList.addAll(localHrmDepartmentList);//同时获取到上级部门 第二步
                    List<HrmDepartmentComInfo> subCompanyList = hrmCommonDepartmentPlusService.findOrderedSuperSubcompanysBySubcompanyId(simpleDepartment.getId(), tenantKey);
                    likeHrmDepartmentComInfoList.addAll(subCompanyList);
                }
            }
            //部门去重
            Map<Long, HrmDepartmentComInfo> likeHrmDepartmentComInfoMapTwo = new HashMap<>();
            for (HrmDepartmentComInfo likeHrmDepartmentComInfo : likeHrmDepartmentComInfoList) {
                likeHrmDepartmentComInfoMapTwo.put(likeHrmDepartmentComInfo.getId(), likeHrmDepartmentComInfo);
            }
            likeHrmDepartmentComInfoList.clear();
            for (Long key : likeHrmDepartmentComInfoMapTwo.keySet()) {
                likeHrmDepartmentComInfoList.add(likeHrmDepartmentComInfoMapTwo.get(key));
            }
            //开始进行部门排序
            Collections.sort(likeHrmDepartmentComInfoList, new Comparator<HrmDepartmentComInfo>() {
                @Override
                public int compare(HrmDepartmentComInfo o1, HrmDepartmentComInfo o2) {
                    Long o1DispOrder = Util.getLongValue(Util.null2String(o1.getDisporder()));
                    Long o2DispOrder = Util.getLongValue(Util.null2String(o2.getDisporder()));
                    return o1DispOrder.compareTo(o2DispOrder);
                }
            });
            //将人员->部门(层级结构)
            List<WeaTreeNode> DeptResult = getDeptTreeByDeptInfo(node, HrmResult, likeHrmDepartmentComInfoList, compId, TreeNodeType);
            log.info("组织结构搜索-第五步-人员挂到部门下面耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 = LocalDateTime.now();
            // Nodes that getTreeByDeptResult reports as already nested under another result node
            // are removed, so only roots remain at top level. If DeptResult is empty, result stays
            // the empty list.
            List<WeaTreeNode> removeList = new ArrayList<>();
            if (DeptResult.size() > 0) {
                for (WeaTreeNode weaTreeNode : DeptResult) {
                    removeList.addAll(getTreeByDeptResult(DeptResult, weaTreeNode));
                }
                DeptResult.removeAll(removeList);
                result = DeptResult;
            }
            log.info("组织结构搜索-第六步-部门层级组装耗时:" + Util.null2String(Duration.between(tStart, LocalDateTime.now()).toMillis()));
        }
        //------------------------------组织部门---------------------------------------------------
        else if (TreeNodeType.equals("3")) {
            LocalDateTime t0 = LocalDateTime.now();
            LocalDateTime tStart = LocalDateTime.now();
            if (Util.isNotEmpty(IdList)) {
                List<HrmDepartmentComInfo> RootNodeValues_HrmDepartmentList = (List<HrmDepartmentComInfo>) comInfoCache.getCacheList(HrmDepartmentComInfo.class, Arrays.asList(IdList.toArray()));//根据传入的根节点值获取到部门数据
                List<Long> childIdList = new ArrayList<>();//存放获取之后得到的所有子集数值
                for (HrmDepartmentComInfo simpleDepartment : RootNodeValues_HrmDepartmentList) {
                    childIdList.addAll(hrmCommonDepartmentService.getAllChild(tenantKey, simpleDepartment.getId()));
                }
                IdList.addAll(childIdList);//将获取到的所有子集去根据参数去计算自定义树
            }
            //根据搜索值进行的部门模糊搜索的数据 第一步
            List<HrmDepartment> deptList = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setNameLikeList(Arrays.asList(new String[]{search})).setTenantKey(tenantKey).setVirtualIdList(virtualIdList).setIds(IdList), HrmConditionResultType.BEAN.name());
            log.info("组织部门搜索-第一步-获取部门模糊搜索结果耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 = LocalDateTime.now();
            List<HrmDepartmentComInfo> likeHrmDepartmentComInfoList = new ArrayList<>();
            if (Util.isNotEmpty((IdList))) {
                for (Long id : IdList) {//判断模糊搜索到的部门数值
                    for (HrmDepartment hrmDepartment : deptList) {
                        if (hrmDepartment.getId().equals(id)) {
                            HrmDepartmentComInfo info = (HrmDepartmentComInfo) comInfoCache.getCacheById(HrmDepartmentComInfo.class, id);
                            likeHrmDepartmentComInfoList.add(info);
                        }
                    }
                }
            } else {
                for (HrmDepartment hrmDepartment : deptList) {
                    List<HrmDepartmentComInfo> localHrmDepartmentList = hrmCommonDepartmentPlusService.findOrderedSuperDepartmentsBydeptId(hrmDepartment.getId(), tenantKey);
                    likeHrmDepartmentComInfoList.addAll(localHrmDepartmentList);//同时获取到上级部门 第二步
                    List<HrmDepartmentComInfo> subCompanyList = hrmCommonDepartmentPlusService.findOrderedSuperSubcompanysBySubcompanyId(hrmDepartment.getId(), tenantKey);
                    likeHrmDepartmentComInfoList.addAll(subCompanyList);
                }
            }
            log.info("组织部门搜索-获取所有上级部门耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            Map<Long, HrmDepartmentComInfo> likeHrmDepartmentComInfoMap = new HashMap<>();
            for (HrmDepartmentComInfo likeHrmDepartmentComInfo : likeHrmDepartmentComInfoList) {
                likeHrmDepartmentComInfoMap.put(likeHrmDepartmentComInfo.getId(), likeHrmDepartmentComInfo);
            }
            likeHrmDepartmentComInfoList.clear();
            for (Long key : likeHrmDepartmentComInfoMap.keySet()) {//这块是为了将数值去重
                likeHrmDepartmentComInfoList.add(likeHrmDepartmentComInfoMap.get(key));
            }
            t0 = LocalDateTime.now();
            List<WeaTreeNode> customNodeList = new ArrayList<>();
            if (nextNodes != null && nextNodes.size() > 0) {
                List<Map<String, String>> tree = new ArrayList<>();
                Map<String, Map<String, Object>> map = new LinkedHashMap<>();
                Set<String> set = new HashSet<>();
                Map<String, Map<String, Object>> rightMap = new LinkedHashMap<>();
                initTreeRelation(nextNodes, tenantKey, search, map, set, rightMap, new HashMap<>());
                List<Map<String, List<String>>> firstNodeData = new ArrayList<>();
                for (Map<String, Object> customNode : nextNodes) {
                    Map<String, List<String>> firstNodeDataMap = new HashMap<>();
                    firstNodeDataMap.put(Util.null2String(customNode.get("id")), new ArrayList<>());
                    firstNodeData.add(firstNodeDataMap);
                }
                ListIterator<Map.Entry<String, Map<String, Object>>> entryIterator = new ArrayList<>(map.entrySet()).listIterator(map.size());
                while (entryIterator.hasPrevious()) {
                    Map.Entry<String, Map<String, Object>> entry = entryIterator.previous();
                    Map<String, String> treeMap = new HashMap<>();
                    treeMap.put("id", entry.getKey());
                    treeMap.put("name", Util.null2String(entry.getValue().get("name")));
                    treeMap.put("pid", Util.null2String(entry.getValue().get("pid")));
                    treeMap.put("order", "0");
                    if (Util.null2String(entry.getValue().get("pid")).contains("null")) {
                            for (Map<String, List<String>> firstNodeMap : firstNodeData) {
                                if (firstNodeMap.containsKey(entry.getKey().split("_")[0])) {
                                    List<String> ids = firstNodeMap.get(entry.getKey().split("_")[0]);
                                    ids.add(entry.getKey().split("_")[1]);
                                    break;
                                }
                        }
                    }
                    tree.add(treeMap);
                }
                List<Map<String, String>> sortTree = new ArrayList<>();
                if (tree.size() > 0) {
                    sortTree = sortFirstNodeTree(tree, firstNodeData, nextNodes);
                }
                // 获取sortTree中的pid和id
                Map<String, String> pidAndDataId = new HashMap<>();
                // In department mode, the top-level pid "null_<id>" holds a department id instead
                // of an employee id.
                List<Long> deptIdsList = new ArrayList<>();
                for (Map<String, String> sort : sortTree) {
                    if (sort.get("pid").contains("null")) {
                        pidAndDataId.put(sort.get("id"), Util.null2String(sort.get("pid")).replace("null_", ""));
                        deptIdsList.add(Util.getLongValue(Util.null2String(sort.get("pid")).replace("null_", "")));
                    }
                }
                //--------------------------获取到部门
                List<HrmDepartmentComInfo> hrmSimpleDepartmentList  = (List<HrmDepartmentComInfo>) comInfoCache.getCacheList(HrmDepartmentComInfo.class, Arrays.asList(deptIdsList.toArray()));
                // The departments owning custom nodes are added, together with their ancestors
                // when there are no root ids, so the custom nodes have somewhere to hang.
                for (HrmDepartmentComInfo simpleDepartment : hrmSimpleDepartmentList) {
                    if (Util.isNotEmpty((IdList))) {
                        for (Long id : IdList) {//判断模糊搜索到的部门数值
                            if (simpleDepartment.getId().equals(id)) {
                                HrmDepartmentComInfo info = (HrmDepartmentComInfo) comInfoCache.getCacheById(HrmDepartmentComInfo.class, id);
                                likeHrmDepartmentComInfoList.add(info);
                            }
                        }
                    } else {
                        List<HrmDepartmentComInfo> localHrmDepartmentList = hrmCommonDepartmentPlusService.findOrderedSuperDepartmentsBydeptId(simpleDepartment.getId(), tenantKey);
                        likeHrmDepartmentComInfoList.addAll(localHrmDepartmentList);//同时获取到上级部门 第二步
                        List<HrmDepartmentComInfo> subCompanyList = hrmCommonDepartmentPlusService.findOrderedSuperSubcompanysBySubcompanyId(simpleDepartment.getId(), tenantKey);
                        likeHrmDepartmentComInfoList.addAll(subCompanyList);
                    }
                }
                Map<Long, HrmDepartmentComInfo> likeHrmDepartmentComInfoMapTwo = new HashMap<>();
                for (HrmDepartmentComInfo likeHrmDepartmentComInfo : likeHrmDepartmentComInfoList) {
                    likeHrmDepartmentComInfoMapTwo.put(likeHrmDepartmentComInfo.getId(), likeHrmDepartmentComInfo);
                }
                likeHrmDepartmentComInfoList.clear();
                for (Long key : likeHrmDepartmentComInfoMapTwo.keySet()) {
                    likeHrmDepartmentComInfoList.add(likeHrmDepartmentComInfoMapTwo.get(key));
                }

                //获取各节点的图标与动作
                Map<String, Map<String, Object>> IconAcmap = sortIconAndAction(nextNodes, null);
                //将排序后的树转换为树节点
                customNodeList = parseTo(sortTree, "null", IconAcmap, rightMap, null, null);
                //对customNodeList中的parentId进行赋值
                for (WeaTreeNode customNode : customNodeList) {
                    for (String key : pidAndDataId.keySet()) {
                        if (key.equals(customNode.getId())) {
                            customNode.setParentId(pidAndDataId.get(key));
                            break;
                        }
                    }
                }
            }
            log.info("组织部门搜索-第二步-获取自定义节点模糊搜索结果耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 = LocalDateTime.now();
            //排序部门
            Collections.sort(likeHrmDepartmentComInfoList, new Comparator<HrmDepartmentComInfo>() {
                @Override
                public int compare(HrmDepartmentComInfo o1, HrmDepartmentComInfo o2) {
                    Long o1DispOrder = Util.getLongValue(Util.null2String(o1.getDisporder()));
                    Long o2DispOrder = Util.getLongValue(Util.null2String(o2.getDisporder()));
                    return o1DispOrder.compareTo(o2DispOrder);
                }
            });
            //自定义节点挂到部门下
            List<WeaTreeNode> DeptResult = getDeptTreeByDeptInfo(node, customNodeList, likeHrmDepartmentComInfoList, compId, TreeNodeType);
            log.info("组织部门搜索-第三步-自定义节点挂到部门下耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 = LocalDateTime.now();
            List<WeaTreeNode> removeList = new ArrayList<>();
            if (DeptResult.size() > 0) {
                for (WeaTreeNode weaTreeNode : DeptResult) {
                    removeList.addAll(getTreeByDeptResult(DeptResult, weaTreeNode));
                }
                DeptResult.removeAll(removeList);
                result = DeptResult;
            }
            log.info("组织部门搜索-第四步-部门层级组装耗时耗时:" + Util.null2String(Duration.between(tStart, LocalDateTime.now()).toMillis()));
        }
        //------------------------------直接汇报(下级)，直接上级(上司)---------------------------------------------------
        else if (TreeNodeType.equals("4")) {
            // The relation type comes first from hrmNodeType, then from node "type"; when both are
            // missing or invalid (-1), it falls back to 1.
            int type = Util.getIntValue(hrmNodeType);
            if (type == -1) {
                type = Util.getIntValue(node.get("type") + "");
                if (type == -1) {
                    type = 1;
                }
            }
            // 10000 is passed as a limit on the direct-report lookup. The lookup uses the caller's
            // employee id from the RPC context, not the employeeId field.
            List<WeaTreeNode> directReportList = getDirectReports("4", userId, node, nextNodes, 10000, tenantKey, type, compId, primaryIdList, customHrmCommonParamMap);
            directReportList = getCustomNodeSearchData(directReportList, search);
            String containSelf = Util.null2String(node.get("containSelf"));
            // With containSelf, the current user becomes a single root node with the filtered
            // reports as children.
            if ("true".equalsIgnoreCase(containSelf)) {
                List<Long> userIdList = new ArrayList<>();
                userIdList.add(userId);
                List<UserStatus> userStatusList = new ArrayList<>();
                userStatusList.add(UserStatus.normal);
                //根据传进来的人员信息 查找自己
                List<HrmEmployee> MyList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setVirtualIds(virtualIdList).setIds(userIdList).setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.BEAN.name());
                //数据不为空
                if (Util.isNotEmpty(MyList)) {
                    Map<Long, HrmAvatarInfos> avatarInfoMaps = getAvatarMapsFromHrmEmployeeList(MyList);
                    Map<Long, HrmDepartment> departmentMap = getDepartmentFromHrmEmployee(MyList);
                    WeaTreeNode weaTreeNode = new WeaTreeNode();
                    SimpleEmployee user = new SimpleEmployee();
                    // The action user id comes from the employeeId field, which may differ from or
                    // be unset relative to the context userId used above.
                    user.setId(employeeId);
                    user.setTenantKey(tenantKey);
                    TreeTypeEnum typeEnum = TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
                    TreeActionDTO treeActionDTO = new TreeActionDTO(node.get("action"), null, this.pageId, compId, Util.null2String(node.get("id")), typeEnum, MyList, new ArrayList<>(), null, null, null, true, user);
                    Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
                    for (HrmEmployee hrmEmployee : MyList) {
                        String userName = Util.null2String(hrmEmployee.getUsername());
                        Boolean isLeaf = true;
                        if (Util.isNotEmpty(directReportList)) {
                            isLeaf = false;
                            weaTreeNode.setChildren(directReportList);
                        } else {
                            // If there are no matching reports and the user's own name does not
                            // match the search, nothing is returned, not even the self node.
                            if (!userName.contains(search)) {
                                return result;
                            }
                        }
                        // The node id is "<configNodeId>_<employeeId>"; a null config id makes the
                        // prefix depend on Util.null2String.
                        weaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(hrmEmployee.getId()));
                        weaTreeNode.setTitle(userName);
                        weaTreeNode.setContent(userName);
                        weaTreeNode.setIsLeaf(isLeaf);
                        weaTreeNode.setDisabled(false);
                        weaTreeNode.setParentId("");
                        weaTreeNode.setIcon("");
                        weaTreeNode.setType(WeaTreeNodeTypeEnum.Employee.name());
                        Map<String, Object> customParametersReports = new HashMap<>();
                        Map<String, Object> data = new HashMap<>();
                        data.put("hrmId", Util.null2String(hrmEmployee.getId()));
                        data.put("Username", Util.null2String(hrmEmployee.getUsername()));
                        treeActionDTO.setDataMap(data);
                        treeActionDTO.setActions(newActions.get("actions"));
                        treeActionDTO.setSearchUsedFields(false);
                        // Actions are resolved again per employee with this person's data, so
                        // action parameters can refer to hrmId and Username.
                        customParametersReports = treeDataSourceUtil.newSortActions(treeActionDTO);
                        customParametersReports.put("hrmId", Util.null2String(hrmEmployee.getId()));
                        customParametersReports.put("department", Optional.ofNullable(departmentMap.get(hrmEmployee.getDepartment())).map(HrmDepartment::getName).orElse(""));
                        customParametersReports.put("p5", Optional.ofNullable(avatarInfoMaps.get(hrmEmployee.getId())).map(Avatar::getP5).map(v -> Long.toString(v)).orElse(""));
                        customParametersReports.put("treeNodeType", TreeNodeType);
                        weaTreeNode.setCustomParameters(customParametersReports);
                        weaTreeNode.setDisabledCheck(false);
                        result.add(weaTreeNode);
                        // Only the first returned employee is used, because a single query by id
                        // is expected to give at most one.
                        break;
                    }
                }
            } else {
                result.addAll(directReportList);
            }
        }
        else if (TreeNodeType.equals("5")) {
            // Fans are fetched up to 10000 and then filtered by the search text, the same way as
            // direct reports.
            result = getMyFans(TreeNodeType, userId, node, nextNodes, 10000, tenantKey, compId, primaryIdList, customHrmCommonParamMap);
            result = getCustomNodeSearchData(result, search);
        }
        return result;
    }

}
