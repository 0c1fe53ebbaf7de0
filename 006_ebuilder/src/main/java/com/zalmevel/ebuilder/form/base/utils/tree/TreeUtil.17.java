package com.zalmevel.ebuilder.form.base.utils.tree;

import com.alibaba.druid.util.Utils;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.hrm.domain.organization.HrmOrgEmpCondition;
import com.zalmevel.common.hrm.entity.HrmAvatarInfos;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.HrmCommonLeftTreeService;
import com.zalmevel.common.hrm.util.HrmCommonIconUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.client.service.entity.EbTreeRuntimeContext;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.entity.datasource.ViewDataSource;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.teams.api.user.UserStatus;
import com.zalmevel.teams.domain.user.Avatar;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService {

    private static final Logger log = LoggerFactory.getLogger(TreeUtil.class);

    private String pageId;

    private Long employeeId;

    public ThreadLocal<Map<String, RefreshTreeDTO>> refreshFilter = new ThreadLocal<>();

    @Autowired
    private HrmCommonLeftTreeService hrmCommonLeftTreeService;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;

    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;



    public List<WeaTreeNode> getDirectReports(String TreeNodeType, Long userId, Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, int type, String compId, List<String> primaryIdList, Map<String, Object> customHrmCommonParamMap) {
        /*下属人员*/
        List<WeaTreeNode> returnDirectReportsList = new ArrayList<>();
        // Only the first page of 10000 underlings is read, so reports past that count never show
        // in the tree.
        com.baomidou.mybatisplus.extension.plugins.pagination.Page<HrmEmployee> ReDirectReportsList = hrmCommonLeftTreeService.queryUnderlings(userId, tenantKey, type, 1, 10000);
        List<HrmEmployee> DirectReportsList = new ArrayList<>();
        List<HrmEmployee> AllDirectReportsList = ReDirectReportsList.getRecords();
        //根据树形禁用或启用筛选数据
        if (primaryIdList != null && primaryIdList.size() > 0) {
            List<Long> IdList = new ArrayList<>();
            for (String str : primaryIdList) {
                // Ids that Util.getLongValue cannot parse still go into the list and simply match
                // no employee.
                IdList.add(Util.getLongValue(str));
            }
            for (Long id : IdList) {
                for (HrmEmployee hrmEmployee : AllDirectReportsList) {
                    if (id.equals(hrmEmployee.getId())) {
                        DirectReportsList.add(hrmEmployee);
                    }
                }
            }
        } else {
            DirectReportsList = AllDirectReportsList;
        }
        if (DirectReportsList.size() > 0) {
            SimpleEmployee user = new SimpleEmployee();
            user.setId(employeeId);
            user.setTenantKey(tenantKey);
            TreeTypeEnum typeEnum = TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
            // The DTO takes the action from node["action"], carries the employees but an empty
            // department list, and is built once. It is then refreshed per employee below.
            TreeActionDTO treeActionDTO = new TreeActionDTO(node.get("action"), null, pageId, compId, Util.null2String(node.get("id")), typeEnum, DirectReportsList, new ArrayList<>(), null, null, null, true, user); // 加入人员不需要部门
            Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
            /*HrmEmployee重新获取一个集合查询，设置相同的customParameters*/
            Map<Long, HrmAvatarInfos> avatarInfoMaps = getAvatarMapsFromHrmEmployeeList(DirectReportsList);
            Map<Long, HrmDepartment> departmentMap = getDepartmentFromHrmEmployee(DirectReportsList);
            for (HrmEmployee DirectReport : DirectReportsList) {
                WeaTreeNode weaTreeNode = new WeaTreeNode();
                // The node id joins the parent tree node id and the employee id, e.g. parent "n1"
                // and employee 42 give "n1_42".
                weaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(DirectReport.getId()));
                weaTreeNode.setTitle(Util.null2String(DirectReport.getUsername()));
                weaTreeNode.setContent(Util.null2String(DirectReport.getUsername()));
                Boolean isLeaf = true;
                // Child data is requested only when more than one level is to be expanded.
                // Otherwise every report stays a leaf.
                if (defaultExpandedLevel > 1) {
                    List<WeaTreeNode> childrenList = getChildrenByHrmOrDept(TreeNodeType, DirectReport, null, nextNode, defaultExpandedLevel, node, new ArrayList<>(), tenantKey, compId, customHrmCommonParamMap);
                    if (childrenList.size() > 0) {
                        weaTreeNode.setChildren(childrenList);
                        isLeaf = false;
                    }
                }
                weaTreeNode.setIsLeaf(isLeaf);
                weaTreeNode.setDisabled(false);
                weaTreeNode.setParentId("");
                weaTreeNode.setIcon("");
                weaTreeNode.setType(WeaTreeNodeTypeEnum.Employee.name());
                Map<String, Object> customParameters = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("hrmId", Util.null2String(DirectReport.getId()));
                data.put("Username", Util.null2String(DirectReport.getUsername()));
                treeActionDTO.setActions(newActions.get("actions"));
                treeActionDTO.setSearchUsedFields(false);
                treeActionDTO.setDataMap(data);
                //获取下级人员重新赋值customParameters用来向下传递数据
                customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);
                customParameters.put("hrmId", Util.null2String(DirectReport.getId()));
                customParameters.put("department", Optional.ofNullable(departmentMap.get(DirectReport.getDepartment())).map(HrmDepartment::getName).orElse(""));
                // "p5" holds the avatar value as a string, or "" when the employee has no avatar
                // record.
                customParameters.put("p5", Optional.ofNullable(avatarInfoMaps.get(DirectReport.getId())).map(Avatar::getP5).map(v -> Long.toString(v)).orElse(""));
                customParameters.put("treeNodeType", TreeNodeType);
                weaTreeNode.setCustomParameters(customParameters);
                weaTreeNode.setDisabledCheck(false);
                returnDirectReportsList.add(weaTreeNode);
            }
        }
        return returnDirectReportsList;
    }

    /**
     * Exactly one of hrmEmployee and HrmDepartment is expected. An employee expands only through
     * next-node data, while a department expands into child departments, employees when the type
     * is "2", and next-node data when the type is "3". When both are null the list returned is
     * empty.
     */
    public List<WeaTreeNode> getChildrenByHrmOrDept(String TreeNodeType, HrmEmployee hrmEmployee, HrmDepartment HrmDepartment, List<Map<String, Object>> nextNode, int defaultExpandedLevel, Map<String, Object> node, List<HrmDepartment> localChildDepartmentList, String tenantKey, String compId, Map<String, Object> customHrmCommonParamMap) {
        List<WeaTreeNode> ChildrenList = new ArrayList<>();
        //根据非标列表获取虚拟组织id
        List<Long> virtualIdList = new ArrayList<>();
        if (Util.isNotEmpty(customHrmCommonParamMap) && customHrmCommonParamMap.containsKey("virtualId")) {
            // virtualId must be numeric text, otherwise Long.valueOf throws NumberFormatException.
            virtualIdList.add(Long.valueOf(String.valueOf(customHrmCommonParamMap.get("virtualId"))));
        }
        List<String> primaryIds = new ArrayList<>();
        Map<String, Object> primaryMap = new HashMap<>();
        if (hrmEmployee != null) {
            primaryIds.add(Util.null2String(hrmEmployee.getId()));
            primaryMap.put("hrmId", "hrmId");
            DataSource dataSource = new ViewDataSource();
            if (nextNode != null && nextNode.size() > 0) {
                EbTreeRuntimeContext context = new EbTreeRuntimeContext();
                // The context is filled by copying same-named bean properties from this instance,
                // such as pageId and employeeId, so values set on this prototype bean reach the
                // RPC call. The refresh filter is set separately because it is held per thread.
                BeanUtils.copyProperties(this, context);
                context.setRefreshFilter(refreshFilter.get());
                for (Map<String, Object> nextNodeMap : nextNode) {
                    // Each next node is sent as a one-element list, and the list returned replaces
                    // ChildrenList. Every call gets the result of the one before it, so the last
                    // call's return value is what this method hands back.
                    ChildrenList = ebFormRuntimeService.nextNodeData(context, Collections.singletonList(nextNodeMap), tenantKey, defaultExpandedLevel, primaryIds, ChildrenList,primaryMap,"", compId,dataSource);
                }
            }
        } else if (HrmDepartment != null) {
            Long HrmDepartmentId = HrmDepartment.getId();
            //获取部门以及人员
            LocalDateTime t0 = LocalDateTime.now();
            List<HrmDepartment> childHrmDepartmentList = new ArrayList<>();
            // Child departments passed in by the caller are used in place of a fresh query.
            if (localChildDepartmentList.size() > 0) {
                childHrmDepartmentList = localChildDepartmentList;
            } else {
                //创建集合存储部门id
                List<Long> ids = new ArrayList<>();
                ids.add(HrmDepartment.getId());
                childHrmDepartmentList = hrmCommonLeftTreeService.queryOrginationChildren(getHrmOrganizationExtendDto(ids, tenantKey, customHrmCommonParamMap));
            }
            log.info("tip4-获取下级部门耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            // The type "3" tree adds next-node data for the department itself. These entries come
            // before the child department nodes added below.
            if (TreeNodeType.equals("3")) {
                primaryIds.add(Util.null2String(HrmDepartmentId));
                primaryMap.put("deptId", "deptId");
                DataSource dataSource = new ViewDataSource();
                if (nextNode != null && nextNode.size() > 0) {
                    EbTreeRuntimeContext context = new EbTreeRuntimeContext();
                    BeanUtils.copyProperties(this, context);
                    context.setRefreshFilter(refreshFilter.get());
                    for (Map<String, Object> nextNodeMap : nextNode) {
                        ChildrenList = ebFormRuntimeService.nextNodeData(context, Collections.singletonList(nextNodeMap), tenantKey, defaultExpandedLevel, primaryIds, ChildrenList,primaryMap,"", compId,dataSource);
                    }
                }
            }
            List<Long> idsList = new ArrayList<>();
            for (HrmDepartment childHrmDepartment : childHrmDepartmentList) {
                idsList.add(childHrmDepartment.getId());
            }

            List<HrmDepartment> NchildHrmDepartmentList = new ArrayList<>();
            // Grandchild departments are fetched in one batch for all the children. They are used
            // only to set isLeaf at level 1.
            if (idsList != null && idsList.size() > 0) {
                // 根据非标列表获取下级部门
                NchildHrmDepartmentList = hrmCommonLeftTreeService.queryOrginationChildren(getHrmOrganizationExtendDto(idsList, tenantKey, customHrmCommonParamMap));
            }
            //判断下级部门有无员工
            List<SimpleEmployee> NchildSimpleEmployeeList = new ArrayList<>();
            // Active employees are loaded once for all child departments. They are matched per
            // department in searchEmployeeList.
            if (TreeNodeType.equals("2")) {
                List<UserStatus> userStatusList = new ArrayList<>();
                userStatusList.add(UserStatus.normal);
                List<Long> userIdList = new ArrayList<>();
                //根据非标列表是否有虚拟组织id判断
                if (virtualIdList.size() > 0) {
                    //根据新参数查询参照字段的查询动作返回人员信息 例如 禁用启用
                    userIdList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setTenantKey(tenantKey).setVirtualIds(virtualIdList).setVirtualDepartmentIds(idsList).setUserStatusList(userStatusList), null);
                } else {
                    //根据新参数查询参照字段的查询动作返回人员信息 例如 禁用启用
                    userIdList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setTenantKey(tenantKey).setDepartmentIds(idsList).setUserStatusList(userStatusList), null);
                }
                if (userIdList.size() > 0) {
                    //根据人员id集合获取人员
                    NchildSimpleEmployeeList = hrmCommonEmployeeService.getEmployeeByIds(userIdList, tenantKey);
                }
            }
            SimpleEmployee user = new SimpleEmployee();
            user.setId(employeeId);
            user.setTenantKey(tenantKey);
            Object actions = null;
            TreeTypeEnum typeEnum = TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
            // DEPT_HRM trees read actions from "depAction" and DEPT trees from "action". Any other
            // type leaves actions null.
            if (Utils.equals(typeEnum, TreeTypeEnum.DEPT_HRM)) {
                actions = node.get("depAction");
            } else if (Utils.equals(typeEnum, TreeTypeEnum.DEPT)) {
                actions = node.get("action");
            }
            TreeActionDTO treeActionDTO = new TreeActionDTO(actions, null, pageId, compId, Util.null2String(node.get("id")), typeEnum, new ArrayList<>(), childHrmDepartmentList, null, null, null, false, user);
            Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
            /*HrmDepartment有值，获取当前部门下的的部门以及人员,循环遍历部门查询他们的下级部门，判断是否有值，有值就不变false*/
            for (HrmDepartment childHrmDepartment : childHrmDepartmentList) {
                WeaTreeNode weaTreeNode = new WeaTreeNode();
                weaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(childHrmDepartment.getId()));
                weaTreeNode.setTitle(Util.null2String(childHrmDepartment.getName()));
                weaTreeNode.setContent(Util.null2String(childHrmDepartment.getName()));
                weaTreeNode.setType(WeaTreeNodeTypeEnum.Department.name());
                // When the level is 0 or below, the node gets neither children nor isLeaf.
                if (defaultExpandedLevel > 1) {
                    List<WeaTreeNode> userWeaTreeNode = new ArrayList<>();
                    if (TreeNodeType.equals("2")) {
                        // The recursive depth is one less than the current level, so that
                        // employees shown under a child department expand one level fewer than the
                        // department itself.
                        userWeaTreeNode = searchEmployeeList(TreeNodeType, node, nextNode, defaultExpandedLevel - 1, tenantKey, childHrmDepartment, NchildSimpleEmployeeList, compId, customHrmCommonParamMap);
                    }
                    List<WeaTreeNode> deptWeaTreeNode = getChildrenByHrmOrDept(TreeNodeType, null, childHrmDepartment, nextNode, defaultExpandedLevel - 1, node, new ArrayList<>(), tenantKey, compId, customHrmCommonParamMap);
                    deptWeaTreeNode.addAll(userWeaTreeNode);
                    //是否isLeaf为true
                    Boolean isLeaf = true;
                    if (deptWeaTreeNode.size() > 0) {
                        isLeaf = false;
                    }
                    weaTreeNode.setIsLeaf(isLeaf);
                    weaTreeNode.setChildren(deptWeaTreeNode);
                } else if (defaultExpandedLevel == 1) {
                    Boolean isLeaf = true;
                    List<WeaTreeNode> userWeaTreeNode = new ArrayList<>();
                    if (TreeNodeType.equals("2")) {
                        // At level 1 the unreduced level is passed on. Employee nodes are built
                        // only to test whether the department has any.
                        userWeaTreeNode = searchEmployeeList(TreeNodeType, node, nextNode, defaultExpandedLevel, tenantKey, childHrmDepartment, NchildSimpleEmployeeList, compId, customHrmCommonParamMap);
                    }
                    // At level 1 the recursion runs with level 0. That call builds department
                    // nodes with neither children nor isLeaf set, so here its result serves only
                    // to decide isLeaf.
                    List<WeaTreeNode> deptWeaTreeNode = getChildrenByHrmOrDept(TreeNodeType, null, childHrmDepartment, nextNode, defaultExpandedLevel - 1, node, new ArrayList<>(), tenantKey, compId, customHrmCommonParamMap);
                    // A child department counts as non-leaf when any grandchild department from
                    // the batch query names it as parent. The employee and recursive checks below
                    // run only while it still looks like a leaf.
                    for (HrmDepartment hrmDepartment : NchildHrmDepartmentList) {
                        // getParent() is called on each grandchild without a null check, so a
                        // grandchild with a null parent throws here.
                        if (hrmDepartment.getParent().equals(childHrmDepartment.getId())) {
                            isLeaf = false;
                            break;
                        }
                    }
                    if (isLeaf) {
                        if (TreeNodeType.equals("2") && userWeaTreeNode.size() > 0) {
                            isLeaf = false;
                        }
                        if (deptWeaTreeNode.size() > 0) {
                            isLeaf = false;
                        }
                    }
                    weaTreeNode.setIsLeaf(isLeaf);
                }
                weaTreeNode.setDisabled(false);
                // A null parent yields the text "null" as the parent id.
                weaTreeNode.setParentId("" + childHrmDepartment.getParent());
                weaTreeNode.setIcon("");
                Map<String, Object> customParameters = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("deptId", Util.null2String(childHrmDepartment.getId()));
                data.put("deptName", Util.null2String(childHrmDepartment.getName()));
                treeActionDTO.setActions(newActions.get("actions"));
                treeActionDTO.setSearchUsedFields(false);
                treeActionDTO.setDataMap(data);
                //获取下级人员重新赋值customParameters用来向下传递数据
                customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);
                customParameters.put("deptId", Util.null2String(childHrmDepartment.getId()));
                customParameters.put("icon", HrmCommonIconUtil.leftTreeDepartment());
                customParameters.put("treeNodeType", TreeNodeType);
                weaTreeNode.setCustomParameters(customParameters);
                weaTreeNode.setDisabledCheck(false);
                ChildrenList.add(weaTreeNode);
            }
        }
        return ChildrenList;
    }

}
