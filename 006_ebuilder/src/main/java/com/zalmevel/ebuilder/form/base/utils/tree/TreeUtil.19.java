package com.zalmevel.ebuilder.form.base.utils.tree;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.domain.organization.HrmConditionResultType;
import com.zalmevel.common.hrm.domain.organization.HrmOrgCondition;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentPlusService;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.transformation.HrmDepartmentTransProcessor;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService {

    /**
     * Every use passes this field as the tenant for HRM queries, but it starts out null and is
     * never assigned here. The bean is prototype-scoped, so any value stored in it is not shared
     * between injections.
     */
    private String tenantKey = null;

    @Autowired
    private HrmCommonDepartmentPlusService hrmCommonDepartmentPlusService;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private HrmDepartmentTransProcessor hrmDepartmentTransProcessor;

    /**
     * 获取组织类节点（组织结构、部门、直接下属、我的粉丝）的树数据
     *
     * @param newTreeConfig        自定义节点配置
     * @param nodeList             节点设置
     * @param pid                  节点数据值部分（节点ID_数据ID）
     * @param hrmNodeType          人员节点类型，未设置时取配置中的 hrmNodeType，默认1
     * @param compId               参数分部ID
     * @param customHrmCommonParam 自定义人员部门公共参数
     * @return 树节点数据
     */
    public List<WeaTreeNode> getOrganizationTreeData(Map<String, Object> newTreeConfig,
                                                     List<Map<String, Object>> nodeList, String pid, String hrmNodeType, String compId,
                                                     String customHrmCommonParam) {
        List<WeaTreeNode> datas = new ArrayList<WeaTreeNode>();
        List<Map<String, Object>> levelNodes = (List<Map<String, Object>>) newTreeConfig.get("nodes");
        levelNodes = checkNodes(levelNodes);


        //如果pid是 从 节点的root级别加载
        if (pid.equals("") || pid.equals("0")) {
            pid = "0_0";
        }
        // Splitting on "_" assumes the pid is "nodeId_dataId"; a pid with no underscore leaves
        // pidArr with one element and reading pidArr[1] throws ArrayIndexOutOfBoundsException.
        // Empty or "0" was already turned into "0_0" above so the root case always splits into two
        // parts.
        String[] pidArr = pid.split("_");
        String checkNodeId = pidArr[0];
        String checkDataId = pidArr[1];
        //自定义人员部门公共参数
        List<Map<String, Object>> customHrmCommonParamList = new ArrayList<>();
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(customHrmCommonParam)) {
            customHrmCommonParamList = (List<Map<String, Object>>) JSONObject.parse(customHrmCommonParam);
        }
        // Only the first node whose TreeNodeType is 2 to 5 produces a result, since every such
        // branch returns; nodes of other types are skipped. If no node matches, the empty list is
        // returned.
        for (Map<String, Object> node : nodeList) {
            String nodeId = Util.null2String(node.get("id"));
            String TreeNodeType = Util.null2String(node.get("TreeNodeType"));

            //获取自定义人员部门公共参数
            Map<String, Object> customHrmCommonParamMap = this.getCustomHrmCommonParamMap(TreeNodeType, customHrmCommonParamList);
            //当前根节点的的 rootNodeValues
            String rootNodeValues = Util.null2String(node.get("rootNodeValues"));
            List<String> primaryIdList = new ArrayList<>();
            if (!"".equals(rootNodeValues)) {
                rootNodeValues = SystemVariableParser.parse(rootNodeValues);
                // Arrays.asList gives a fixed-size list, so primaryIdList must not be added to or
                // removed from further down; it is also handed on to getDirectReports and
                // getMyFans.
                primaryIdList = Arrays.asList(rootNodeValues.split(","));
            }

            //判断数据是否父节点目录
            String parentNode = Util.null2String(node.get("parentNode"));

            //获取下级节点  下一级节点
            List<Map<String, Object>> nextNode = new ArrayList<>();
            // The child level configuration is matched by node id in the normalized level nodes;
            // when nothing matches, nextNode stays an empty list rather than null, so the children
            // helpers always get a list.
            for (Map<String, Object> levelNode : levelNodes) {
                if (Util.null2String(levelNode.get("id")).equals(nodeId)) {
                    nextNode = (List<Map<String, Object>>) levelNode.get("nodes");
                    break;
                }
            }

            /**
             * 组织结构
             */
            if (TreeNodeType.equals("2")) {
                if (!checkDataId.equals("0")) {
                    List<Long> IdList = new ArrayList<>();
                    IdList.add(Util.getLongValue(checkDataId));
                    // The same data id is looked up both as a department and as an employee,
                    // because under node type 2 a child can be either. The department match wins:
                    // if the id resolves to a department, the employee result is ignored even when
                    // it is also non-empty.
                    List<HrmDepartmentComInfo> simpleDepartmentList = comInfoCache.getCacheList(HrmDepartmentComInfo.class, Arrays.asList(IdList.toArray()));
                    List<SimpleEmployee> simpleEmployeeList = hrmCommonEmployeeService.getEmployeeByIds(IdList, tenantKey);
                    if (simpleDepartmentList.size() > 0) {
                        // Each loop here returns on its first element, so only the first match is
                        // expanded; with a single id in the list that is the only element anyway.
                        for (HrmDepartmentComInfo simpleDepartment : simpleDepartmentList) {
                            HrmDepartment hrmDepartment = new HrmDepartment();
                            hrmDepartment.setId(simpleDepartment.getId());
                            hrmDepartment.setName(simpleDepartment.getName());
                            datas = getChildrenByDept(TreeNodeType, hrmDepartment, node, nextNode, 1, tenantKey, compId,
                                    customHrmCommonParamMap);
                            return datas;
                        }
                    } else if (simpleEmployeeList.size() > 0) {

                        for (SimpleEmployee simpleEmployee : simpleEmployeeList) {
                            HrmEmployee hrmEmployee = new HrmEmployee();
                            hrmEmployee.setId(simpleEmployee.getId());
                            hrmEmployee.setUsername(simpleEmployee.getName());
                            datas = getChildrenByHrmOrDept(TreeNodeType, hrmEmployee, null, nextNode, 1, node, new ArrayList<>(),
                                    tenantKey, compId, customHrmCommonParamMap);
                            return datas;
                        }
                    }
                } else {
                    List<WeaTreeNode> OrganizationStructureList = new ArrayList<>();
                    if (primaryIdList != null && primaryIdList.size() > 0) {
                        List<Long> IdList = new ArrayList<>();
                        for (String str : primaryIdList) {
                            IdList.add(Util.getLongValue(str));
                        }
                        //只保留不是其他根部门下级的部门作为顶级部门，再逐个递归返回给前端
                        List<HrmDepartment> RootNodeValues_HrmDepartmentList = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setTenantKey(tenantKey).setIds(IdList), HrmConditionResultType.BEAN.name());
                        List<Long> childIdList = new ArrayList<>();
                        List<Long> TIdList = new ArrayList<>();
                        for (HrmDepartment hrmDepartment : RootNodeValues_HrmDepartmentList) {
                            childIdList.addAll(hrmCommonDepartmentService.getAllChild(tenantKey, hrmDepartment.getId()));
                            TIdList.add(hrmDepartment.getId());
                        }
                        List<HrmDepartmentComInfo> RootNodeValues_SimpleDepartmentList = comInfoCache.getCacheList(HrmDepartmentComInfo.class, Arrays.asList(TIdList.toArray()));

                        List<HrmDepartmentComInfo> TopHrmDepartmentList = new ArrayList<>();
                        for (HrmDepartmentComInfo simpleDepartment : RootNodeValues_SimpleDepartmentList) {
                            // childIdList is a List, so contains() is a linear scan; with many
                            // configured roots and deep subtrees this check grows as roots times
                            // descendants.
                            if (!childIdList.contains(simpleDepartment.getId())) {
                                TopHrmDepartmentList.add(simpleDepartment);
                            }
                        }
                        for (HrmDepartmentComInfo simpleDepartment : TopHrmDepartmentList) {
                            OrganizationStructureList.addAll(getOrganizationStructure("2", node, nextNode, 1, tenantKey, compId,
                                    hrmDepartmentTransProcessor.transToHrmDepartment(simpleDepartment), customHrmCommonParamMap));
                        }
                        datas = OrganizationStructureList;
                        return datas;
                    } else {
                        // virtualId comes from the custom common parameter for this node type and
                        // falls back to 1 when absent or empty; a non-numeric value makes
                        // Long.valueOf throw NumberFormatException.
                        Long virtualId = Util.isNotEmpty(Util.null2String(customHrmCommonParamMap.get("virtualId"))) ?
                                Long.valueOf(Util.null2String(customHrmCommonParamMap.get("virtualId"))) : 1L;
                        // 按虚拟ID(默认1)获取顶级部门
                        HrmDepartment TopHrmDepartment = hrmCommonDepartmentPlusService.findTopByVirtualId(virtualId,tenantKey);
                        // 递归遍历所有的部门获取部门数
                        datas = getOrganizationStructure("2", node, nextNode, 1, tenantKey, compId, TopHrmDepartment, customHrmCommonParamMap);
                        return datas;
                    }
                }
            }
            /**
             * 组织部门
             */
            else if (TreeNodeType.equals("3")) {
                if (!checkDataId.equals("0")) {
                    List<Long> deptIdList = new ArrayList<>();
                    deptIdList.add(Util.getLongValue(checkDataId));
                    // A data id that is not in the department cache yields an empty list, the loop
                    // never runs, and the method moves on to the next node in nodeList instead of
                    // returning.
                    List<HrmDepartmentComInfo> simpleDepartmentList = comInfoCache.getCacheList(HrmDepartmentComInfo.class, Arrays.asList(deptIdList.toArray()));
                    for (HrmDepartmentComInfo simpleDepartment : simpleDepartmentList) {
                        HrmDepartment hrmDepartment = new HrmDepartment();
                        hrmDepartment.setId(simpleDepartment.getId());
                        hrmDepartment.setName(simpleDepartment.getName());
                        datas = getChildrenByHrmOrDept(TreeNodeType, null, hrmDepartment, nextNode, 1, node, new ArrayList<>(),
                                tenantKey, compId, customHrmCommonParamMap);
                        return datas;
                    }
                } else {
                    List<WeaTreeNode> OrganizationDepartmentList = new ArrayList<>();
                    if (primaryIdList != null && primaryIdList.size() > 0) {
                        List<Long> IdList = new ArrayList<>();
                        for (String str : primaryIdList) {
                            IdList.add(Util.getLongValue(str));
                        }
                        List<HrmDepartment> RootNodeValues_HrmDepartmentList = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setTenantKey(tenantKey).setIds(IdList), HrmConditionResultType.BEAN.name());
                        List<Long> childIdList = new ArrayList<>();
                        List<Long> TIdList = new ArrayList<>();
                        for (HrmDepartment hrmDepartment : RootNodeValues_HrmDepartmentList) {
                            childIdList.addAll(hrmCommonDepartmentService.getAllChild(tenantKey, hrmDepartment.getId()));
                            TIdList.add(hrmDepartment.getId());
                        }
                        List<HrmDepartmentComInfo> RootNodeValues_SimpleDepartmentList = comInfoCache.getCacheList(HrmDepartmentComInfo.class, Arrays.asList(TIdList.toArray()));

                        List<HrmDepartmentComInfo> TopHrmDepartmentList = new ArrayList<>();
                        for (HrmDepartmentComInfo simpleDepartment : RootNodeValues_SimpleDepartmentList) {
                            if (!childIdList.contains(simpleDepartment.getId())) {
                                TopHrmDepartmentList.add(simpleDepartment);
                            }
                        }
                        for (HrmDepartmentComInfo simpleDepartment : TopHrmDepartmentList) {
                            // Unlike the type 2 branch, the cached department is passed through
                            // without transToHrmDepartment, because getOrganizationDepartment
                            // takes the cache type; the virtual-id path below converts the other
                            // way for the same reason.
                            OrganizationDepartmentList.addAll(getOrganizationDepartment("3", node, nextNode, 1, tenantKey, compId, simpleDepartment, customHrmCommonParamMap));
                        }
                        datas = OrganizationDepartmentList;
                        return datas;
                    } else {
                        Long virtualId = Util.isNotEmpty(Util.null2String(customHrmCommonParamMap.get("virtualId"))) ?
                                Long.valueOf(Util.null2String(customHrmCommonParamMap.get("virtualId"))) : 1L;
                        // 按虚拟ID(默认1)获取顶级部门
                        HrmDepartment TopHrmDepartment = hrmCommonDepartmentPlusService.findTopByVirtualId(virtualId,tenantKey);
                        // 递归遍历所有的部门获取部门数
                        datas = getOrganizationDepartment("3", node, nextNode, 1, tenantKey, compId,
                                hrmDepartmentTransProcessor.transToComInfo(TopHrmDepartment), customHrmCommonParamMap);
                        return datas;
                    }
                }
            }
            /**
             * 直接下属
             */
            else if (TreeNodeType.equals("4")) {
                if (!checkDataId.equals("0")) {
                    // The employee returned here is dereferenced without a check, so an id with no
                    // matching employee in this tenant throws NullPointerException.
                    SimpleEmployee simpleEmployee = hrmCommonEmployeeService.getEmployeeById(Util.getLongValue(checkDataId), tenantKey);
                    HrmEmployee hrmEmployee = new HrmEmployee();
                    hrmEmployee.setId(simpleEmployee.getId());
                    hrmEmployee.setUsername(simpleEmployee.getName());
                    datas = getChildrenByHrmOrDept(TreeNodeType, hrmEmployee, null, nextNode, 1, node, new ArrayList<>(),
                            tenantKey, compId, customHrmCommonParamMap);
                    return datas;
                } else {
                    String containSelf = Util.null2String(node.get("containSelf"));
                    // Precedence for the employee node type: the hrmNodeType argument, then the
                    // tree config's hrmNodeType, then 1. The value -1 is what getIntValue yields
                    // for an unset or unparsable value, so it means "not given" at each step.
                    // Example: argument "" and config null give 1.
                    int type = Util.getIntValue(hrmNodeType);
                    if (type == -1) {
                        // Concatenating with "" turns a missing config value into the text "null",
                        // which parses to -1 and so falls through to the default.
                        type = Util.getIntValue(newTreeConfig.get("hrmNodeType") + "");
                        if (type == -1) {
                            type = 1;
                        }
                    }
                    // Direct reports and fans at the root level are always computed for the
                    // employee in the current RPC context, not for any id carried in the pid.
                    Long userId = TenantRpcContext.getEmployeeIdLong();
                    datas = getDirectReports(TreeNodeType, userId, node, nextNode, 1, tenantKey, type, compId, primaryIdList,
                            customHrmCommonParamMap);
                    return datas;
                }
            }
            /**
             * 我的粉丝
             */
            else if (TreeNodeType.equals("5")) {
                if (!checkDataId.equals("0")) {
                    SimpleEmployee simpleEmployee = hrmCommonEmployeeService.getEmployeeById(Util.getLongValue(checkDataId), tenantKey);
                    HrmEmployee hrmEmployee = new HrmEmployee();
                    hrmEmployee.setId(simpleEmployee.getId());
                    hrmEmployee.setUsername(simpleEmployee.getName());
                    datas = getChildrenByHrmOrDept(TreeNodeType, hrmEmployee, null, nextNode, 1, node, new ArrayList<>(),
                            tenantKey, compId, customHrmCommonParamMap);
                    return datas;
                } else {
                    Long userId = TenantRpcContext.getEmployeeIdLong();
                    datas = getMyFans(TreeNodeType, userId, node, nextNode, 1, tenantKey, compId, primaryIdList, customHrmCommonParamMap);
                    return datas;
                }
            }
        }
        return datas;
    }

    public List<WeaTreeNode> getSearchByDeptOrHrmNode(String TreeNodeType, String search, Map<String, Object> node,
                                                      String hrmNodeType, String compId, List<String> primaryIdList, String tenantKey) {
        return null;
    }

}
