/*
 * Builds the organization trees shown in a form's left-hand tree as lists of WeaTreeNode. The
 * trees cover departments with employees, departments only, the current user's reports and the
 * current user's followers, and each can be expanded lazily or searched by keyword.
 * getOrganizationTreeData handles browsing and getSearchByDeptOrHrmNode handles search; both pick
 * a branch by the node's TreeNodeType and parse the JSON custom parameter list into a per-type
 * map, whose optional virtualId switches employee lookups from real departments to virtual ones.
 * The builders recurse through getChildrenByDept and getChildrenByHrmOrDept while
 * defaultExpandedLevel stays above 1, and searchEmployeeList hangs employees under their
 * departments. Custom child nodes come from TreeInitDatasCmd and TreeQuickSearchDatasCmd, which
 * receive the nodeRightMap and allNodesFields set on this bean plus the filter maps held in the
 * two ThreadLocals. Every node id is the config node id, an underscore, and the data id.
 */
package com.zalmevel.ebuilder.form.base.cmd.tree;

import com.alibaba.druid.util.Utils;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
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
import com.zalmevel.common.hrm.dto.department.HrmOrganizationExtendDto;
import com.zalmevel.common.hrm.entity.HrmAvatarInfos;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.entity.employee.HrmEmployeeVirtual;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentPlusService;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.HrmCommonLeftTreeService;
import com.zalmevel.common.hrm.service.virtual.HrmCommonEmployeeVirtualPlusService;
import com.zalmevel.common.hrm.transformation.HrmDepartmentTransProcessor;
import com.zalmevel.common.hrm.util.HrmCommonIconUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeCommonUtils;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeDataSourceUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.WeaTreeNodeTypeEnum;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point its own instance, so the nodeRightMap and
 * allNodesFields values stored through the setters are not shared with other holders of this
 * command. The two ThreadLocal fields keep their values per thread on top of that.
 */
@Component
@Scope("prototype")
public class TreeOrganizationDataCmd {

    private static final Logger log = LoggerFactory.getLogger(TreeOrganizationDataCmd.class);

    /**
     * Passed unchanged to nextNodeData and initTreeRelation whenever custom child nodes are built;
     * this class never reads it itself, and it stays null until setNodeRightMap is called.
     */
    private Map<String, Object> nodeRightMap; //节点权限

    /**
     * Per-thread advanced filter conditions keyed by string. Before each nextNodeData call the
     * current value, or an empty map when this thread has none, is copied into TreeInitDatasCmd's
     * own filterConditionInfo. Nothing in this class calls remove on it.
     */
    public ThreadLocal<Map<String, ConditionTreeDto>> filterConditionInfo=new ThreadLocal<>();

    /**
     * Per-thread refresh filters, read before each nextNodeData call and passed as that call's
     * last argument; an empty map is used when this thread has none set.
     */
    public ThreadLocal<Map<String, RefreshTreeDTO>> refreshFilter=new ThreadLocal<>();

    /**
     * Field definitions per node id, forwarded to nextNodeData, initTreeRelation,
     * sortFirstNodeTree and sortIconAndAction; null until setAllNodesFields is called.
     */
    private Map<String, List<VformField>> allNodesFields;

    /**
     * Joins the config node id and the data id in every node id built here, e.g. node "7" and
     * department 42 give "7_42". getOrganizationTreeData splits the incoming pid on it and reads
     * only the first two parts.
     */
    public final static String Separator = "_";

    @Autowired
    private HrmCommonLeftTreeService hrmCommonLeftTreeService;
    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;
    @Autowired
    private TreeCommonUtils treeCommonUtils;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    /**
     * Builds the configured custom child nodes under an employee or a department through
     * nextNodeData; its own filterConditionInfo ThreadLocal is set from this class on the same
     * thread just before each call.
     */
    @Autowired
    private TreeInitDatasCmd treeInitDatasCmd;
    /**
     * Supplies initTreeRelation, which fills the relation maps of custom nodes that match a search
     * text.
     */
    @Autowired
    private TreeQuickSearchDatasCmd treeQuickSearchDatasCmd;
    /**
     * Cache of HrmDepartmentComInfo records, read by id lists or by single id; both browse and
     * search use it to turn ids into names, parents and display orders.
     */
    @Autowired
    private ComInfoCache comInfoCache;
    /**
     * Converts between the cached HrmDepartmentComInfo form and the HrmDepartment entity in both
     * directions, so root departments can be handed to builders that expect either type.
     */
    @Autowired
    private HrmDepartmentTransProcessor hrmDepartmentTransProcessor;
    /**
     * Resolves the top department of a virtual organization and the ordered chains of superior
     * departments and subcompanies used to rebuild search results up to the top.
     */
    @Autowired
    private HrmCommonDepartmentPlusService hrmCommonDepartmentPlusService;
    /**
     * Looks up virtual organization memberships of employees, whose org id replaces the real
     * department when a virtualId is in effect.
     */
    @Autowired
    private HrmCommonEmployeeVirtualPlusService hrmCommonEmployeeVirtualPlusService;

    //组织结构树-部门根节点
    public List<WeaTreeNode> getOrganizationStructure(String TreeNodeType, Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String pageId, String compId, HrmDepartment TopHrmDepartment, Map<String, Object> treeConfig, SimpleEmployee user) {
        //屏蔽其他调用
        return null;
    }

    //组织结构树-部门根节点
    public List<WeaTreeNode> getOrganizationStructure(String TreeNodeType, Map<String, Object> node, List<Map<String, Object> > nextNode, int defaultExpandedLevel, String pageId, String compId, HrmDepartment TopHrmDepartment, Map<String, Object> treeConfig, SimpleEmployee user, Map<String, Object> customHrmCommonParamMap) {
        //存储返回结果
        List<WeaTreeNode> returnOrganizationStructureList = new ArrayList<WeaTreeNode>();
        // Holds at most one virtual organization id. When present, the employee queries below
        // filter by virtual department ids under that virtual id instead of by real department
        // ids. Long.valueOf throws NumberFormatException if the virtualId value is not numeric
        // text.
        List<Long> virtualIdList = new ArrayList<Long>();
        //存在虚拟组织ID时记录下来，按虚拟组织查询人员
        if (Util.isNotEmpty(customHrmCommonParamMap) && customHrmCommonParamMap.containsKey("virtualId")) {
            virtualIdList.add(Long.valueOf(String.valueOf(customHrmCommonParamMap.get("virtualId"))));
        }
        LocalDateTime t0 =LocalDateTime.now();
        WeaTreeNode TopWeaTreeNode=new WeaTreeNode();
        // The root node id is "<config node id>_<department id>", e.g. "7_42"; a later expand
        // request sends this id back as pid and getOrganizationTreeData splits it to find
        // department 42.
        TopWeaTreeNode.setId(Util.null2String(node.get("id"))+Separator+Util.null2String( TopHrmDepartment.getId()));
        TopWeaTreeNode.setTitle(Util.null2String( TopHrmDepartment.getName()));
        TopWeaTreeNode.setContent(Util.null2String(TopHrmDepartment.getName()));
        TopWeaTreeNode.setDisabled(false);
        // An empty parent id marks this node as a root of the returned list.
        TopWeaTreeNode.setParentId("");
        TopWeaTreeNode.setIcon("");
        TopWeaTreeNode.setType(WeaTreeNodeTypeEnum.Department.name());
        //查询当前租户
        String tenantKey=Util.null2String(user.getTenantKey());
        //newSortActions返回值
        Map<String,Object> customParameters=new HashMap<String,Object>();
        List<HrmDepartment> topDeptList=new ArrayList<HrmDepartment>();
        topDeptList.add(TopHrmDepartment);
        // First newSortActions call sorts the node's configured department actions for the whole
        // department list, here only the root. Its "actions" result is then fed back with a
        // per-node data map in a second call that yields this node's customParameters. The same
        // two-step pattern repeats for every node built in this class.
        TreeActionDTO treeActionDTO=new TreeActionDTO(node.get("depAction"),null,pageId,compId,Util.null2String(node.get("id")), TreeTypeEnum.DEPT_HRM,new ArrayList<HrmEmployee>(),topDeptList,null,null,null,true,user);
        Map<String,Object> newActions=treeDataSourceUtil.newSortActions(treeActionDTO);
        //传入值
        Map<String,Object> data=new HashMap<String,Object>();
        data.put("deptId",Util.null2String(TopHrmDepartment.getId()));
        data.put("deptName",Util.null2String(TopHrmDepartment.getName()));
        // The data map carries deptId and deptName so the second newSortActions call can fill the
        // actions for this specific department; searchUsedFields is turned off for this pass.
        treeActionDTO.setDataMap(data);
        treeActionDTO.setActions(newActions.get("actions"));
        treeActionDTO.setSearchUsedFields(false);
        customParameters=treeDataSourceUtil.newSortActions(treeActionDTO);
        // Keys put after the call override any same-named keys that newSortActions returned, so
        // deptId, icon and treeNodeType always hold the values set here.
        customParameters.put("deptId",Util.null2String(TopHrmDepartment.getId()));
        customParameters.put("icon", HrmCommonIconUtil.leftTreeDepartment());
        customParameters.put("treeNodeType", TreeNodeType);
        TopWeaTreeNode.setCustomParameters(customParameters);
        TopWeaTreeNode.setDisabledCheck(false);
        // A fresh HrmDepartment carrying only id and name is all the child lookups below read from
        // it.
        HrmDepartment hrmDepartment= new HrmDepartment();
        hrmDepartment.setId(TopHrmDepartment.getId());
        hrmDepartment.setName(TopHrmDepartment.getName());

        // Stays true unless a lookup below finds something; with a defaultExpandedLevel below 1
        // neither branch runs and the root is reported as a leaf without any query.
        Boolean isLeaf=true;
        // Levels count the root as 1. Level 2 or more builds the root's children into the node;
        // level 1 only checks whether any child department or employee exists, so the node can be
        // flagged as non-leaf without loading its children.
        if(defaultExpandedLevel>1){
            // The children are built one level lower, so with level 2 the root gets its children
            // and those children are only checked for their own children.
            List<WeaTreeNode> childrenList=getChildrenByDept(TreeNodeType,hrmDepartment,node,nextNode,defaultExpandedLevel-1,user,compId,pageId, customHrmCommonParamMap);
            if(childrenList.size()>0){
                TopWeaTreeNode.setChildren(childrenList);
                isLeaf=false;
            }
        }else if(defaultExpandedLevel==1){
            t0 =LocalDateTime.now();
            List<Long> ids=new ArrayList<Long>();
            ids.add(hrmDepartment.getId());
            // Child departments are queried here only so they can be counted; the custom parameter
            // map travels as the extend map of the query DTO.
            List<HrmDepartment>childHrmDepartmentList=hrmCommonLeftTreeService.queryOrginationChildren(getHrmOrganizationExtendDto(ids,tenantKey, customHrmCommonParamMap));
            List<UserStatus> userStatusList=new ArrayList<UserStatus>();
            userStatusList.add(UserStatus.normal);
            List<HrmEmployee> userList = new ArrayList<HrmEmployee>();
            // With a virtual organization, employees are matched through membership of this
            // department within the given virtual id; otherwise through their real department.
            // Both queries keep only normal-status users and order by pinyin descending, then
            // display order ascending.
            if(virtualIdList.size() > 0){
                //获取关键部门下虚拟组织的人员信息
                userList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setVirtualDepartmentIds(Arrays.asList(hrmDepartment.getId())).setVirtualIds(virtualIdList).setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc))).setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.BEAN.name());
            }else{
                //获取关键部门下的原组织人员信息
                userList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setDepartmentIds(Arrays.asList(hrmDepartment.getId())).setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc))).setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.BEAN.name());
            }
            log.info("tip1-组织结构-TopDept-下级部门和人员耗时:"+Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            // Departments and employees both count, e.g. 2 child departments and 0 employees give
            // num 2, so the root is marked expandable although no children are attached.
            int num=childHrmDepartmentList.size()+userList.size();
            if(num>0){
                isLeaf=false;
            }
        }
        TopWeaTreeNode.setIsLeaf(isLeaf);
        returnOrganizationStructureList.add(TopWeaTreeNode);
        return returnOrganizationStructureList;
    }

    //根据Dept获取下级组织结构树
    public List<WeaTreeNode> getChildrenByDept(String TreeNodeType, HrmDepartment hrmDepartment, Map<String,Object>node, List<Map<String,Object> >nextNode, int defaultExpandedLevel, SimpleEmployee user, String compId, String pageId, Map<String, Object> customHrmCommonParamMap){
        //返回结果
        List<WeaTreeNode>ChildrenList=new ArrayList<WeaTreeNode>();
        //查询当前租户
        String tenantKey=Util.null2String(user.getTenantKey());
        // Loads one level of child departments and, in bulk, their own children and employees, so
        // the loop below can split them by parent id without one query per child when it expands
        // further.
        List<HrmDepartment>childHrmDepartmentList=new ArrayList<HrmDepartment>();
        //获取组织结构下级组织和人员
        LocalDateTime t0 =LocalDateTime.now();
        List<Long> ids=new ArrayList<Long>();
        List<Long> virtualIdList = new ArrayList<Long>();
        //存在虚拟组织ID时记录下来，按虚拟组织查询人员
        if (Util.isNotEmpty(customHrmCommonParamMap) && customHrmCommonParamMap.containsKey("virtualId")) {
            virtualIdList.add(Long.valueOf(String.valueOf(customHrmCommonParamMap.get("virtualId"))));
        }
        ids.add(hrmDepartment.getId());
        // One query returns the direct children of the expanded department; an empty result skips
        // the grandchild and employee detail loading below and leaves only the department's own
        // employees.
        childHrmDepartmentList=hrmCommonLeftTreeService.queryOrginationChildren(getHrmOrganizationExtendDto(ids,tenantKey, customHrmCommonParamMap));
        log.info("tip1-TopDept-下级部门耗时:"+Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
        //下级Id集合
        List<Long>childIds=new ArrayList<>();
        // The child ids drive both the grandchild department query and the employee id query.
        for(HrmDepartment childHrmDepartment:childHrmDepartmentList){
            childIds.add(childHrmDepartment.getId());
        }
        //下下级组织集合
        t0 =LocalDateTime.now();
        List<HrmDepartment>nextChildDepartmentList=new ArrayList<HrmDepartment>();

        List<SimpleEmployee> nextSimpleEmployeeList=new ArrayList<SimpleEmployee>();
        // Grandchild departments are fetched only when there are children, so the service is never
        // sent an empty id list here.
        if(childIds.size()>0){
            nextChildDepartmentList=hrmCommonLeftTreeService.queryOrginationChildren(getHrmOrganizationExtendDto(childIds,tenantKey, customHrmCommonParamMap));
        }
        List<UserStatus> userStatusList=new ArrayList<UserStatus>();
        userStatusList.add(UserStatus.normal);
        List<Long> userIdList = new ArrayList<Long>();
        // These conditions pass null as the result type and the result is used as a list of
        // employee ids, unlike the BEAN queries elsewhere that return HrmEmployee records.
        if(virtualIdList.size() > 0){
            //获取关键部门下虚拟组织的人员ID信息
            userIdList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setTenantKey(tenantKey).setVirtualIds(virtualIdList).setVirtualDepartmentIds(childIds).setUserStatusList(userStatusList), null);
        }else{
            //获取关键部门下的原组织人员ID信息
            userIdList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setTenantKey(tenantKey).setDepartmentIds(childIds).setUserStatusList(userStatusList), null);
        }

        // Full SimpleEmployee records, including their department, are fetched only for a
        // non-empty id list; the loop below assigns them to each child by department id.
        if(userIdList.size()>0){
            nextSimpleEmployeeList = hrmCommonEmployeeService.getEmployeeByIds(userIdList, tenantKey);
        }
        log.info("tip2-Dept-下级-下级部门和人员耗时:"+Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
        //newSortAction返回值
        TreeActionDTO treeActionDTO=new TreeActionDTO(node.get("depAction"),null,pageId,compId,Util.null2String(node.get("id")), TreeTypeEnum.DEPT_HRM,new ArrayList<HrmEmployee>(),childHrmDepartmentList,null,null,null,true,user);
        Map<String,Object>  newActions=treeDataSourceUtil.newSortActions(treeActionDTO);
        for(HrmDepartment childHrmDepartment:childHrmDepartmentList){
            List<WeaTreeNode> childHrmWeaTreeNodeList=new ArrayList<WeaTreeNode>();
            WeaTreeNode weaTreeNode=new WeaTreeNode();
            // Each child node id follows the same "<config node id>_<department id>" form as the
            // root.
            weaTreeNode.setId(Util.null2String(node.get("id"))+ Separator+Util.null2String( childHrmDepartment.getId()));
            weaTreeNode.setTitle(Util.null2String(childHrmDepartment.getName()));
            weaTreeNode.setContent(Util.null2String(childHrmDepartment.getName()));
            Boolean isLeaf=true;
            if(defaultExpandedLevel>1){
                List<HrmDepartment>localChildDepartmentList=new ArrayList<HrmDepartment>();
                for(HrmDepartment nextChildDepartment:nextChildDepartmentList){
                    // Picks the grandchildren whose parent is this child. getParent() must not be
                    // null for any grandchild, because equals is called on it.
                    if(nextChildDepartment.getParent().equals(childHrmDepartment.getId())){
                        localChildDepartmentList.add(nextChildDepartment);
                    }
                }
                List<SimpleEmployee> localChildSimpleEmployeeList=new ArrayList<SimpleEmployee>();
                if(nextSimpleEmployeeList!=null&&nextSimpleEmployeeList.size()>0){
                    for(SimpleEmployee simpleEmployee:nextSimpleEmployeeList){
                        // Employees are assigned to this child by their SimpleEmployee department
                        // id; each pre-fetched employee must carry a department with an id.
                        if(simpleEmployee.getDepartment().getId().equals(childHrmDepartment.getId())){
                            localChildSimpleEmployeeList.add(simpleEmployee);
                        }
                    }
                }

                //通过部门类型进入
                List<WeaTreeNode> nextChildHrmDepartmentList=getChildrenByHrmOrDept(TreeNodeType,null,childHrmDepartment ,nextNode,defaultExpandedLevel-1,node, localChildDepartmentList,user,compId,pageId, customHrmCommonParamMap);
                //部门下人员
                List<WeaTreeNode> nextChildEmployeeList= searchEmployeeList(TreeNodeType,node, nextNode,defaultExpandedLevel-1,childHrmDepartment, localChildSimpleEmployeeList,compId,pageId,user, customHrmCommonParamMap);
                // Department children come first and employee children after them, in one children
                // list.
                nextChildHrmDepartmentList.addAll(nextChildEmployeeList);
                if(nextChildEmployeeList.size()>0){
                    isLeaf=false;
                }
                weaTreeNode.setChildren(nextChildHrmDepartmentList);
            }else if(defaultExpandedLevel==1){
                // At the last level only existence matters: the first grandchild whose parent is
                // this child marks it expandable and ends the scan.
                for(HrmDepartment nextChildDepartment:nextChildDepartmentList){
                    if(nextChildDepartment.getParent().equals(childHrmDepartment.getId())){
                        isLeaf=false;
                        break;
                    }
                }
                //获取部门下的人员信息
                List<HrmEmployee> userList = new ArrayList<>();
                // This runs one employee query per child department and returns full records only
                // to test for emptiness; it uses the same virtual or real filter and ordering as
                // the root lookup.
                if (virtualIdList.size() > 0) {
                    userList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setVirtualDepartmentIds(Arrays.asList(childHrmDepartment.getId())).setTenantKey(tenantKey).setUserStatusList(userStatusList).setVirtualIds(virtualIdList).setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc))), HrmConditionResultType.BEAN.name());
                }else{
                    userList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setDepartmentIds(Arrays.asList(childHrmDepartment.getId())).setTenantKey(tenantKey).setUserStatusList(userStatusList).setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc))), HrmConditionResultType.BEAN.name());
                }
                if(userList.size()>0){
                    isLeaf=false;
                }
            }
            weaTreeNode.setDisabled(false);
            // String concatenation turns a null parent into the text "null" instead of failing.
            weaTreeNode.setParentId(""+childHrmDepartment.getParent());
            weaTreeNode.setIsLeaf(isLeaf);
            weaTreeNode.setIcon("");
            weaTreeNode.setType(WeaTreeNodeTypeEnum.Department.name());
            //newSortActions返回值
            Map<String,Object>customParameters=new HashMap<String,Object>();
            //传入值
            Map<String,Object>data=new HashMap<String,Object>();
            data.put("deptId",Util.null2String(childHrmDepartment.getId()));
            data.put("deptName",Util.null2String(childHrmDepartment.getName()));
            // treeActionDTO is shared across the loop: each iteration overwrites its data map and
            // actions before the second newSortActions call, so these steps must run in this order
            // for each child.
            treeActionDTO.setDataMap(data);
            treeActionDTO.setActions(newActions.get("actions"));
            treeActionDTO.setSearchUsedFields(false);
            customParameters=treeDataSourceUtil.newSortActions(treeActionDTO);
            customParameters.put("deptId",Util.null2String(childHrmDepartment.getId()));
            customParameters.put("icon",HrmCommonIconUtil.leftTreeDepartment());
            customParameters.put("treeNodeType",TreeNodeType);
            weaTreeNode.setCustomParameters(customParameters);
            weaTreeNode.setDisabledCheck(false);
            // childHrmWeaTreeNodeList is recreated per child and only ever holds this one node
            // before being appended.
            childHrmWeaTreeNodeList.add(weaTreeNode);
            ChildrenList.addAll(childHrmWeaTreeNodeList);
        }
        // After the department nodes, the expanded department's own employees are appended.
        // Passing an empty pre-fetched list makes searchEmployeeList query them itself, and the
        // level is not decremented because they sit at the same depth as the child departments.
        List<WeaTreeNode> childEmployeeWeaTreeNodeList=searchEmployeeList(TreeNodeType,node,nextNode,defaultExpandedLevel,hrmDepartment,new ArrayList<SimpleEmployee>(),compId,pageId,user, customHrmCommonParamMap);
        ChildrenList.addAll(childEmployeeWeaTreeNodeList);
        return ChildrenList;
    }


    //根据Person-Dept去获取下级组织结构树
    public List<WeaTreeNode> getChildrenByHrmOrDept(String TreeNodeType, HrmEmployee hrmEmployee, HrmDepartment HrmDepartment1, List<Map<String, Object> > nextNode, int defaultExpandedLevel, Map<String, Object> node, List<HrmDepartment>localChildDepartmentList, SimpleEmployee user, String compId, String pageId, Map<String, Object> customHrmCommonParamMap) {
        //返回结果
        List<WeaTreeNode>ChildrenList=new ArrayList<WeaTreeNode>();//返回数据结构
        // Same virtual id handling as in getChildrenByDept; the list drives the employee id query
        // for type "2" below.
        List<Long> virtualIdList = new ArrayList<Long>();
        //存在虚拟组织ID时记录下来，按虚拟组织查询人员
        if (Util.isNotEmpty(customHrmCommonParamMap) && customHrmCommonParamMap.containsKey("virtualId")) {
            virtualIdList.add(Long.valueOf(String.valueOf(customHrmCommonParamMap.get("virtualId"))));
        }
        // Data ids of the parent record handed to nextNodeData, which builds the configured custom
        // child nodes for exactly these ids.
        List<String>primaryIds=new ArrayList<String>();//集合拼接
        Map<String,Object>primaryMap=new HashMap<String,Object>();//Map拼接
        //查询当前租户
        String tenantKey=Util.null2String(user.getTenantKey());
        //获取高级筛选条件
        Map<String, ConditionTreeDto> conditionTreeDtoMap=Optional.ofNullable(filterConditionInfo.get()).orElse(new HashMap<String,ConditionTreeDto>());
        // An employee parent only gets custom child nodes from its nextNode configuration; no
        // employee hierarchy is built beneath it, and with no nextNode the result is an empty
        // list.
        if(hrmEmployee!=null){//如果P存在进入person
            //定义查询的主键id
            primaryIds.add(Util.null2String(hrmEmployee.getId()));
            primaryMap.put("hrmId","hrmId");
            if(nextNode!=null&&nextNode.size()>0){
                // TreeInitDatasCmd reads the filter from its own ThreadLocal, so it is set on this
                // same thread right before nextNodeData runs.
                treeInitDatasCmd.filterConditionInfo.set(conditionTreeDtoMap);
                Map<String, RefreshTreeDTO> filterDTOMap=Optional.ofNullable(refreshFilter.get()).orElse(new HashMap<>());
                // nextNodeData receives the current ChildrenList and its return value replaces it,
                // so whatever it returns becomes the start of the result.
                ChildrenList=treeInitDatasCmd.nextNodeData(nextNode, user, defaultExpandedLevel, primaryIds, ChildrenList,null,compId,pageId,null,nodeRightMap,allNodesFields,filterDTOMap);//往下递归
            }
        }else if(HrmDepartment1!=null){//进入dept
            Long HrmDepartmentId=HrmDepartment1.getId();
            LocalDateTime t0 =LocalDateTime.now();
            List<HrmDepartment>childHrmDepartmentList=new ArrayList<HrmDepartment>();
            // A non-empty list from the caller is reused as the children; an empty one triggers a
            // fresh query, so an empty list cannot express that the department is known to have no
            // children.
            if(localChildDepartmentList.size()>0){
                childHrmDepartmentList=localChildDepartmentList;
            }else{
                List<Long> ids=new ArrayList<Long>();
                ids.add(HrmDepartment1.getId());
                childHrmDepartmentList=hrmCommonLeftTreeService.queryOrginationChildren(getHrmOrganizationExtendDto(ids,tenantKey, customHrmCommonParamMap));//下级部门
            }
            log.info("tip4-获取下级部门耗时:"+Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            // For type "3" the department itself gets its custom child nodes first; these lead
            // ChildrenList and the sub-department nodes are appended after them in the loop below.
            if(TreeNodeType.equals("3")){//组织结构中部门树
                //定义查询的主键id
                primaryIds.add(Util.null2String(HrmDepartmentId));
                primaryMap.put("deptId","deptId");
                if(nextNode!=null&&nextNode.size()>0){
                    treeInitDatasCmd.filterConditionInfo.set(conditionTreeDtoMap);
                    Map<String, RefreshTreeDTO> filterDTOMap=Optional.ofNullable(refreshFilter.get()).orElse(new HashMap<>());
                    ChildrenList=treeInitDatasCmd.nextNodeData(nextNode, user, defaultExpandedLevel, primaryIds, ChildrenList,null,compId,pageId,null,nodeRightMap,allNodesFields,filterDTOMap);//往下递归
                }
            }

            // The ids of all children feed one grandchild query and, for type "2", one employee id
            // query.
            List<Long>idsList=new ArrayList<>();
            for(HrmDepartment childHrmDepartment:childHrmDepartmentList){//下级部门Id集合
                idsList.add(childHrmDepartment.getId());
            }
            List<HrmDepartment>NchildHrmDepartmentList=new ArrayList<HrmDepartment>();//下下级部门
            if(idsList!=null&&idsList.size()>0){
                // Grandchildren of all children in one query; they are read only in the level-1
                // branch to decide leaf status.
                NchildHrmDepartmentList=hrmCommonLeftTreeService.queryOrginationChildren(getHrmOrganizationExtendDto(idsList,tenantKey, customHrmCommonParamMap));
            }
            List<SimpleEmployee> NchildSimpleEmployeeList=new ArrayList<SimpleEmployee>();//下级人员集合
            // Only type "2" loads employees; for any other type NchildSimpleEmployeeList stays
            // empty and no employee nodes are produced.
            if(TreeNodeType.equals("2")){
                List<UserStatus> userStatusList=new ArrayList<UserStatus>();
                userStatusList.add(UserStatus.normal);
                List<Long> userIdList = new ArrayList<>();
                if(virtualIdList.size() > 0){
                    //获取关键部门下虚拟组织的人员ID信息
                    userIdList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setTenantKey(tenantKey).setVirtualIds(virtualIdList).setVirtualDepartmentIds(idsList).setUserStatusList(userStatusList), null);
                }else{
                    //获取关键部门下的原组织人员ID信息
                    userIdList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setTenantKey(tenantKey).setDepartmentIds(idsList).setUserStatusList(userStatusList), null);
                }
                // Full employee records are fetched only for a non-empty id list.
                if(userIdList.size()>0){
                    NchildSimpleEmployeeList = hrmCommonEmployeeService.getEmployeeByIds(userIdList, tenantKey);
                }
            }
            //newSortAction返回值
            Object actions = null;
            // A DEPT_HRM type reads the node's depAction and DEPT reads its action; any other type
            // leaves actions null in the DTO.
            TreeTypeEnum typeEnum=TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
            if(Utils.equals(typeEnum, TreeTypeEnum.DEPT_HRM)){
                actions=node.get("depAction");
            }else if(Utils.equals(typeEnum,TreeTypeEnum.DEPT)){
                actions=node.get("action");
            }

            // One DTO for all child departments, reused below for each child's per-node action
            // call.
            TreeActionDTO treeActionDTO=new TreeActionDTO(actions,null,pageId,compId,Util.null2String(node.get("id")),typeEnum,new ArrayList<HrmEmployee>(),childHrmDepartmentList,null,null,null,true,user);
            Map<String,Object> newActions=treeDataSourceUtil.newSortActions(treeActionDTO);
            for(HrmDepartment childHrmDepartment:childHrmDepartmentList){
                WeaTreeNode weaTreeNode=new WeaTreeNode();
                weaTreeNode.setId(Util.null2String(node.get("id"))+ Separator+Util.null2String( childHrmDepartment.getId()));
                weaTreeNode.setTitle(Util.null2String(childHrmDepartment.getName()));
                weaTreeNode.setContent(Util.null2String(childHrmDepartment.getName()));
                weaTreeNode.setType(WeaTreeNodeTypeEnum.Department.name());
                // Each child recurses with an empty pre-split list and the level reduced by one,
                // so every deeper level issues its own child query.
                if(defaultExpandedLevel>1){
                    //获取下下级个人信息
                    List<WeaTreeNode> userWeaTreeNode=new ArrayList<WeaTreeNode>();
                    if(TreeNodeType.equals("2")){
                        userWeaTreeNode=  searchEmployeeList(TreeNodeType,node,nextNode, defaultExpandedLevel-1,childHrmDepartment, NchildSimpleEmployeeList,compId,pageId,user, customHrmCommonParamMap);
                    }

                    List<WeaTreeNode>deptWeaTreeNode=getChildrenByHrmOrDept(TreeNodeType,null,childHrmDepartment,nextNode,defaultExpandedLevel-1,node,new ArrayList<HrmDepartment>(),user,compId,pageId, customHrmCommonParamMap);
                    deptWeaTreeNode.addAll(userWeaTreeNode);
                    // Any department, custom or employee child produced below makes this node
                    // expandable, and the combined list is attached as its children.
                    Boolean isLeaf=true;
                    if(deptWeaTreeNode.size()>0){
                        isLeaf=false;
                    }
                    weaTreeNode.setIsLeaf(isLeaf);
                    weaTreeNode.setChildren(deptWeaTreeNode);
                }else if(defaultExpandedLevel==1){
                    // At level 1 children are not attached; the node only needs a correct leaf
                    // flag.
                    Boolean isLeaf=true;//判断叶子节点
                    List<WeaTreeNode> userWeaTreeNode=new ArrayList<WeaTreeNode>();//获取人员数据
                    if(TreeNodeType.equals("2")){
                        userWeaTreeNode=searchEmployeeList(TreeNodeType,node,nextNode,defaultExpandedLevel,childHrmDepartment, NchildSimpleEmployeeList,compId,pageId,user, customHrmCommonParamMap);
                    }
                    // The recursion runs with level 0, so its sub-department nodes are built
                    // without children of their own; only the size of the result is used here and
                    // it is never attached.
                    List<WeaTreeNode> deptWeaTreeNode=getChildrenByHrmOrDept(TreeNodeType,null,childHrmDepartment,nextNode,defaultExpandedLevel-1,node,new ArrayList<HrmDepartment>(),user,compId,pageId, customHrmCommonParamMap);
                    // One grandchild whose parent is this child is enough to mark it expandable.
                    for(HrmDepartment hrmDepartment:NchildHrmDepartmentList){
                        if(hrmDepartment.getParent().equals(childHrmDepartment.getId())){
                            isLeaf=false;
                            break;
                        }
                    }
                    // The employee and recursion results are consulted only when no grandchild
                    // department matched.
                    if(isLeaf){
                        if(TreeNodeType.equals("2")&&userWeaTreeNode.size()>0){
                            isLeaf=false;
                        }
                        if(deptWeaTreeNode.size()>0){
                            isLeaf=false;
                        }
                    }
                    weaTreeNode.setIsLeaf(isLeaf);
                }
                weaTreeNode.setDisabled(false);
                // String concatenation turns a null parent into the text "null".
                weaTreeNode.setParentId(""+childHrmDepartment.getParent());
                weaTreeNode.setIcon("");
                //newSortActions返回值
                Map<String,Object>customParameters=new HashMap<String,Object>();
                //传入值
                Map<String,Object>data=new HashMap<String,Object>();
                data.put("deptId",Util.null2String(childHrmDepartment.getId()));
                data.put("deptName",Util.null2String(childHrmDepartment.getName()));
                // The shared DTO gets this child's data and the sorted actions before each second
                // newSortActions call.
                treeActionDTO.setDataMap(data);
                treeActionDTO.setActions(newActions.get("actions"));
                treeActionDTO.setSearchUsedFields(false);
                customParameters=treeDataSourceUtil.newSortActions(treeActionDTO);
                customParameters.put("deptId",Util.null2String(childHrmDepartment.getId()));
                customParameters.put("icon",HrmCommonIconUtil.leftTreeDepartment());
                customParameters.put("treeNodeType",TreeNodeType);
                weaTreeNode.setCustomParameters(customParameters);
                weaTreeNode.setDisabledCheck(false);
                ChildrenList.add(weaTreeNode);
            }
        }
        return ChildrenList;
    }

    /**
     * Returns null without doing any work; the overload that also takes customHrmCommonParamMap
     * builds the employee nodes.
     */
    public List<WeaTreeNode> searchEmployeeList(String TreeNodeType, Map<String, Object> node, List<Map<String,Object> >nextNode, int defaultExpandedLevel, HrmDepartment hrmDepartment, List<SimpleEmployee> localChildSimpleEmployeeList, String compId, String pageId, SimpleEmployee user) {
        return null;
    }

    //获取当前部门下人员信息
    public List<WeaTreeNode> searchEmployeeList(String TreeNodeType, Map<String, Object> node, List<Map<String,Object> >nextNode, int defaultExpandedLevel, HrmDepartment hrmDepartment, List<SimpleEmployee> localChildSimpleEmployeeList, String compId, String pageId, SimpleEmployee user, Map<String, Object> customHrmCommonParamMap) {
        //返回的数据结构
        List<WeaTreeNode>childEmployeeWeaTreeNodeList=new ArrayList<WeaTreeNode>();
        // simpleEmployeeList drives the node loop, currentDeptHrmList feeds the action DTO, and
        // userList feeds the custom-child lookup; all three are filled from the same employees.
        List<SimpleEmployee>simpleEmployeeList=new ArrayList<SimpleEmployee>();
        List<HrmEmployee>currentDeptHrmList=new ArrayList<HrmEmployee>();
        List<Long>userList= new ArrayList<Long>();
        String tenantKey=Util.null2String(user.getTenantKey());//查询当前租户
        List<Long> virtualIdList = new ArrayList<Long>();
        //存在虚拟组织ID时记录下来，按虚拟组织查询人员
        if (Util.isNotEmpty(customHrmCommonParamMap) && customHrmCommonParamMap.containsKey("virtualId")) {
            virtualIdList.add(Long.valueOf(String.valueOf(customHrmCommonParamMap.get("virtualId"))));
        }
        // A pre-fetched list is used as it is, with BeanUtils copying same-named properties into
        // HrmEmployee records for the action DTO; otherwise the department's employees are queried
        // below.
        if(localChildSimpleEmployeeList.size()>0){
            simpleEmployeeList=localChildSimpleEmployeeList;
            for(SimpleEmployee simpleEmployee:localChildSimpleEmployeeList){
                userList.add(simpleEmployee.getEmployeeId());
                HrmEmployee hrmEmployee=new HrmEmployee();
                BeanUtils.copyProperties(simpleEmployee, hrmEmployee);
                currentDeptHrmList.add(hrmEmployee);
            }
        }else{
            LocalDateTime t0 =LocalDateTime.now();
            List<UserStatus> userStatusList=new ArrayList<UserStatus>();
            userStatusList.add(UserStatus.normal);
            List<HrmEmployee> hrmEmployeeList=new ArrayList<>();
            // Virtual membership or real department decides which employees belong here, with
            // normal status only and the pinyin-then-display-order ordering used throughout this
            // class.
            if(virtualIdList.size() > 0){
                //根据虚拟组织和条件查询人员信息
                hrmEmployeeList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setVirtualDepartmentIds(Arrays.asList(hrmDepartment.getId())).setVirtualIds(virtualIdList).setTenantKey(tenantKey).setUserStatusList(userStatusList).setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc))), HrmConditionResultType.BEAN.name());
            }else{
                //根据当前部门和条件查询人员信息
                hrmEmployeeList=hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setDepartmentIds(Arrays.asList(hrmDepartment.getId())).setTenantKey(tenantKey).setUserStatusList(userStatusList).setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc))), HrmConditionResultType.BEAN.name());
            }

            // Avatars and department names are fetched in bulk for all found employees before the
            // loop, one service call each rather than one per employee.
            Map<Long, HrmAvatarInfos> avatarInfoMaps = getAvatarMapsFromHrmEmployeeList(hrmEmployeeList,user);
            Map<Long, HrmDepartment> departmentMap = getDepartmentFromHrmEmployee(hrmEmployeeList,user);
            log.info("获取部门下人员耗时:"+Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            if(hrmEmployeeList.size()>0){
                currentDeptHrmList.addAll(hrmEmployeeList);//返回值使用对象包装
                for(HrmEmployee hrmEmployee:hrmEmployeeList){
                    // The query results are turned into SimpleEmployee records so both branches
                    // share the node-building loop below.
                    SimpleEmployee simpleEmployee =new SimpleEmployee();
                    simpleEmployee.setId(hrmEmployee.getId());
                    simpleEmployee.setUsername(hrmEmployee.getUsername());
                    simpleEmployee.setTenantKey(hrmEmployee.getTenantKey());
                    simpleEmployee.setUserId(hrmEmployee.getUserId());
                    userList.add(hrmEmployee.getId());
                    simpleEmployee.setAvatar(avatarInfoMaps.get(hrmEmployee.getId()));
                    simpleEmployee.setDepartment(new SimpleDepartment(hrmEmployee.getDepartment()));
                    // The department name comes from the bulk map; a department missing from it
                    // leaves the name null, which later becomes an empty department parameter.
                    simpleEmployee.getDepartment().setName(Optional.ofNullable(departmentMap.get(hrmEmployee.getDepartment())).map(HrmDepartment::getName).orElse(null));
                    simpleEmployeeList.add(simpleEmployee);
                }
            }
        }
        List<WeaTreeNode> childWeaTreeNodeList=new ArrayList<WeaTreeNode>();
        // Custom child nodes for all these employees are built in one nextNodeData call and then
        // matched to each employee by parentId in the loop.
        if(userList!=null&&userList.size()>0){
            childWeaTreeNodeList=getChildrenByHrmList(TreeNodeType,userList,nextNode,defaultExpandedLevel,node,user,compId,pageId);
        }
        //定义actions
        TreeTypeEnum typeEnum=TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
        //newSortAction返回值
        TreeActionDTO treeActionDTO =new TreeActionDTO(node.get("hrmAction"),null,pageId,compId,Util.null2String(node.get("id")),typeEnum,currentDeptHrmList,new ArrayList<HrmDepartment>(),null,null,null,true,user);
        Map<String,Object> newActions=treeDataSourceUtil.newSortActions(treeActionDTO);
        for(SimpleEmployee simpleEmployee:simpleEmployeeList){
            HrmEmployee hrmEmployee= new HrmEmployee();
            hrmEmployee.setId(simpleEmployee.getId());
            hrmEmployee.setUsername(Util.null2String(simpleEmployee.getName()));//姓名
            WeaTreeNode weaTreeNode=new WeaTreeNode();
            weaTreeNode.setId(Util.null2String(node.get("id"))+ Separator+Util.null2String( hrmEmployee.getId()));
            weaTreeNode.setTitle(Util.null2String(hrmEmployee.getUsername()));
            weaTreeNode.setContent(Util.null2String(hrmEmployee.getUsername()));
            weaTreeNode.setType(WeaTreeNodeTypeEnum.Employee.name());
            Boolean isLeaf=true;
            List<WeaTreeNode>childrenList=new ArrayList<WeaTreeNode>();
            // A custom child belongs to this employee when its parentId equals the employee id as
            // text, e.g. "1001".
            for(WeaTreeNode childWeaTreeNode:childWeaTreeNodeList){
                if(childWeaTreeNode.getParentId().equals(Util.null2String(simpleEmployee.getId()))){
                    childrenList.add(childWeaTreeNode);
                }
            }
            // Matching children are attached only when expanding further; at level 1 or below they
            // only mark the employee as non-leaf.
            if(defaultExpandedLevel>1){
                if(childrenList.size()>0){
                    isLeaf=false;
                    weaTreeNode.setChildren(childrenList);
                }
            }else if(defaultExpandedLevel<=1){
                if(childrenList.size()>0){
                    isLeaf=false;
                }
            }
            weaTreeNode.setIsLeaf(isLeaf);
            weaTreeNode.setDisabled(false);
            // Employee nodes here get an empty parent id; they are placed by the caller's children
            // list, not by parent links.
            weaTreeNode.setParentId("");
            weaTreeNode.setIcon("");
            //newSortActions返回值
            Map<String,Object>customParameters=new HashMap<String,Object>();
            //传入值
            Map<String,Object>data=new HashMap<String,Object>();
            data.put("hrmId",Util.null2String(simpleEmployee.getId()));
            data.put("Username",Util.null2String(simpleEmployee.getUsername()));
            treeActionDTO.setDataMap(data);
            treeActionDTO.setActions(newActions.get("actions"));
            treeActionDTO.setSearchUsedFields(false);
            customParameters=treeDataSourceUtil.newSortActions(treeActionDTO);
            customParameters.put("hrmId",Util.null2String(simpleEmployee.getId()));
            // The department name comes from the SimpleEmployee built above or passed in, with an
            // empty string when it has no department.
            customParameters.put("department", Optional.ofNullable(simpleEmployee.getDepartment()).map(SimpleDepartment::getName).orElse(""));
            // p5 is the avatar's P5 value as decimal text, or an empty string when the employee
            // has no avatar.
            customParameters.put("p5", Optional.ofNullable(simpleEmployee.getAvatar()).map(Avatar::getP5).map(v -> Long.toString(v)).orElse(""));
            customParameters.put("treeNodeType",TreeNodeType);
            weaTreeNode.setCustomParameters(customParameters);
            weaTreeNode.setDisabledCheck(false);
            childEmployeeWeaTreeNodeList.add(weaTreeNode);
        }
        return childEmployeeWeaTreeNodeList;
    }

    /**
     * Maps employee id to avatar info with one service call over every id in the list, scoped to
     * the user's tenant.
     */
    public Map<Long, HrmAvatarInfos> getAvatarMapsFromHrmEmployeeList(List<HrmEmployee> employeeList,SimpleEmployee user) {
        return hrmCommonEmployeeService.getAvatarByIds(employeeList.stream().map(HrmEmployee::getId).collect( Collectors.toList()), user.getTenantKey());
    }

    /**
     * Collects the distinct department ids of the employees, loads those departments in one query
     * and keys them by id; if the service returns the same id twice, the first record is kept.
     */
    public Map<Long,HrmDepartment> getDepartmentFromHrmEmployee(List<HrmEmployee> employeeList,SimpleEmployee user) {
        List<Long> distinctDepartmentIds = employeeList.stream().map(HrmEmployee::getDepartment).distinct().collect(Collectors.toList());
        List<HrmDepartment> departments=hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setIds(distinctDepartmentIds).setTenantKey(user.getTenantKey()),HrmConditionResultType.BEAN.name());
        return departments.stream().collect(Collectors.toMap(HrmDepartment::getId, Function.identity(), (o,n)->o));
    }

    //拼接人员下级和自定义节点
    public List<WeaTreeNode> getChildrenByHrmList(String TreeNodeType, List<Long> hrmEmployeeList, List<Map<String, Object> > nextNode, int defaultExpandedLevel, Map<String, Object> node, SimpleEmployee user, String compId, String pageId) {
        //返回结果
        List<WeaTreeNode>ChildrenList=new ArrayList<WeaTreeNode>();
        // Builds custom child nodes for many employees at once: every employee id becomes a
        // primary id in a single nextNodeData call, and searchEmployeeList sorts the returned
        // nodes back to their owners by parentId.
        List<String>primaryIds=new ArrayList<String>();//集合拼接
        Map<String,Object>primaryMap=new HashMap<String,Object>();//Map拼接
        //获取高级筛选条件
        Map<String, ConditionTreeDto> conditionTreeDtoMap=Optional.ofNullable(filterConditionInfo.get()).orElse(new HashMap<String,ConditionTreeDto>());
        for(Long id:hrmEmployeeList){
            primaryIds.add(Util.null2String(id));
        }
        primaryMap.put("hrmId","hrmId");
        // With no nextNode configuration nothing is built and an empty list is returned.
        if(nextNode!=null&&nextNode.size()>0){
            treeInitDatasCmd.filterConditionInfo.set(conditionTreeDtoMap);
            Map<String, RefreshTreeDTO> filterDTOMap=Optional.ofNullable(refreshFilter.get()).orElse(new HashMap<>());
            ChildrenList=treeInitDatasCmd.nextNodeData(nextNode, user, defaultExpandedLevel, primaryIds, ChildrenList,null,compId,pageId,null,nodeRightMap,allNodesFields,filterDTOMap);//往下递归
        }
        return ChildrenList;
    }

    //组织部门树-部门根节点
    public List<WeaTreeNode> getOrganizationDepartment(String TreeNodeType, Map<String, Object> node, List<Map<String, Object> > nextNode, int defaultExpandedLevel, String pageId, String compId, HrmDepartmentComInfo TopHrmDepartment, SimpleEmployee user) {
        //屏蔽其他调用
        return null;
    }
    //组织部门树-部门根节点
    public List<WeaTreeNode> getOrganizationDepartment(String TreeNodeType, Map<String, Object> node, List<Map<String, Object> > nextNode, int defaultExpandedLevel, String pageId, String compId, HrmDepartmentComInfo TopHrmDepartment, SimpleEmployee user, Map<String, Object> customHrmCommonParamMap) {
        //存储返回结果
        List<WeaTreeNode> returnOrganizationDepartmentList = new ArrayList<WeaTreeNode>();
        LocalDateTime.now();
        WeaTreeNode TopWeaTreeNode=new WeaTreeNode();
        // The root id uses the same "<config node id>_<department id>" form as every other node.
        TopWeaTreeNode.setId(Util.null2String(node.get("id"))+ Separator+Util.null2String( TopHrmDepartment.getId()));
        TopWeaTreeNode.setTitle(Util.null2String( TopHrmDepartment.getName()));
        TopWeaTreeNode.setContent(Util.null2String(TopHrmDepartment.getName()));
        TopWeaTreeNode.setDisabled(false);
        TopWeaTreeNode.setParentId("");
        TopWeaTreeNode.setIcon("");
        TopWeaTreeNode.setType(WeaTreeNodeTypeEnum.Department.name());
        //查询当前租户
        String tenantKey=Util.null2String(user.getTenantKey());
        //newSortActions返回值
        Map<String,Object>customParameters=new HashMap<String,Object>();
        List<Long> topHrmDeptIds=new ArrayList<>();
        topHrmDeptIds.add(TopHrmDepartment.getId());
        // The root's full HrmDepartment record is queried so the action DTO gets an entity list
        // rather than the cached ComInfo form it was given.
        List<HrmDepartment> AllList = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setTenantKey(tenantKey).setIds(topHrmDeptIds), HrmConditionResultType.BEAN.name());
        //定义actions
        TreeTypeEnum typeEnum=TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
        //newSortAction返回值
        TreeActionDTO treeActionDTO =new TreeActionDTO(node.get("action"),null,pageId,compId,Util.null2String(node.get("id")),typeEnum,new ArrayList<HrmEmployee>(),AllList,null,null,null,true,user);
        Map<String,Object> newActions=treeDataSourceUtil.newSortActions(treeActionDTO);
        //传入值
        Map<String,Object>data=new HashMap<String,Object>();
        data.put("deptId",Util.null2String(TopHrmDepartment.getId()));
        data.put("deptName",Util.null2String(TopHrmDepartment.getName()));
        treeActionDTO.setDataMap(data);
        treeActionDTO.setActions(newActions.get("actions"));
        treeActionDTO.setSearchUsedFields(false);
        customParameters=treeDataSourceUtil.newSortActions(treeActionDTO);
        customParameters.put("deptId",Util.null2String(TopHrmDepartment.getId()));
        customParameters.put("icon", HrmCommonIconUtil.leftTreeDepartment());
        customParameters.put("treeNodeType", TreeNodeType);
        TopWeaTreeNode.setCustomParameters(customParameters);
        TopWeaTreeNode.setDisabledCheck(false);
        HrmDepartment hrmDepartment= new HrmDepartment();
        hrmDepartment.setId(TopHrmDepartment.getId());
        hrmDepartment.setName(TopHrmDepartment.getName());

        Boolean isLeaf=true;
        List<Long> ids=new ArrayList<Long>();
        ids.add(hrmDepartment.getId());
        // Child departments are queried once and reused: handed to getChildrenByHrmOrDept as the
        // pre-split list when expanding, or only counted at level 1.
        List<HrmDepartment>childHrmDepartmentList=hrmCommonLeftTreeService.queryOrginationChildren(getHrmOrganizationExtendDto(ids,tenantKey, customHrmCommonParamMap));
        // Employees are not looked up here, so at level 1 only child departments decide whether
        // the root is expandable.
        if(defaultExpandedLevel>1){
            List<WeaTreeNode> childrenList=getChildrenByHrmOrDept(TreeNodeType,null,hrmDepartment,nextNode,defaultExpandedLevel-1,node,childHrmDepartmentList,user,compId,pageId, customHrmCommonParamMap);
            if(childrenList.size()>0){
                TopWeaTreeNode.setChildren(childrenList);
                isLeaf=false;
            }
        }else if(defaultExpandedLevel==1&&childHrmDepartmentList.size()>0){
            isLeaf=false;
        }
        TopWeaTreeNode.setIsLeaf(isLeaf);
        returnOrganizationDepartmentList.add(TopWeaTreeNode);
        return returnOrganizationDepartmentList;
    }

    //我的汇报树
    public List<WeaTreeNode> getDirectReports(String TreeNodeType, Long userId, Map<String, Object> node, List<Map<String, Object> > nextNode, int defaultExpandedLevel, SimpleEmployee user, int type, String pageId, String compId, List<String> primaryIdList) {
        // This overload without the custom parameter map returns null; the overload below does the
        // work.
        return null;
    }

    //我的汇报树
    public List<WeaTreeNode> getDirectReports(String TreeNodeType, Long userId, Map<String, Object> node, List<Map<String, Object> > nextNode, int defaultExpandedLevel, SimpleEmployee user, int type, String pageId, String compId, List<String> primaryIdList, Map<String, Object> customHrmCommonParamMap) {
        List<WeaTreeNode> returnDirectReportsList = new ArrayList<WeaTreeNode>();
        String tenantKey = Util.null2String(user.getTenantKey());//查询当前租户
        // queryUnderlings is asked for page 1 with a page size of 10000, so at most 10000 reports
        // are considered; type is passed through to the service unchanged.
        Page<HrmEmployee> ReDirectReportsList = hrmCommonLeftTreeService.queryUnderlings(userId, tenantKey, type, 1, 10000);//获取所有
        List<HrmEmployee> DirectReportsList = new ArrayList<>();
        List<HrmEmployee> AllDirectReportsList = ReDirectReportsList.getRecords();
        // With configured root ids, only reports whose id is in that list are kept, in root-id
        // order. A root id that is not a report is dropped, and a repeated root id yields the same
        // report twice.
        if (primaryIdList != null && primaryIdList.size() > 0) {//如有根节点，循环取出
            List<Long> IdList = new ArrayList<Long>();
            for (String str : primaryIdList) {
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
            // Without root ids the service's page of records is used directly.
            DirectReportsList = AllDirectReportsList;
        }
        // No reports means no action, avatar or department lookups at all and an empty result.
        if (DirectReportsList.size() > 0) {//判断是否有数据
            //定义actions
            TreeTypeEnum typeEnum=TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
            //newSortAction返回值
            TreeActionDTO treeActionDTO =new TreeActionDTO(node.get("action"),null,pageId,compId,Util.null2String(node.get("id")),typeEnum,DirectReportsList,new ArrayList<HrmDepartment>(),null,null,null,true,user);
            Map<String,Object> newActions=treeDataSourceUtil.newSortActions(treeActionDTO);

            // Avatars and departments are loaded in bulk for all kept reports before the node
            // loop.
            Map<Long,HrmAvatarInfos> avatarInfoMaps = getAvatarMapsFromHrmEmployeeList(DirectReportsList,user);
            Map<Long, HrmDepartment> departmentMap = getDepartmentFromHrmEmployee(DirectReportsList,user);

            for (HrmEmployee DirectReport : DirectReportsList) {
                WeaTreeNode weaTreeNode = new WeaTreeNode();
                weaTreeNode.setId(Util.null2String(node.get("id")) + Separator + Util.null2String(DirectReport.getId()));
                weaTreeNode.setTitle(Util.null2String(DirectReport.getUsername()));
                weaTreeNode.setContent(Util.null2String(DirectReport.getUsername()));
                Boolean isLeaf = true;
                // Reports get custom children only when expanding beyond level 1; the level is
                // passed unchanged to getChildrenByHrmOrDept, whose employee branch forwards it to
                // nextNodeData.
                if (defaultExpandedLevel > 1) {//大于一级获取孩子节点
                    //通过Person进入getChildrenByHrmOrDept
                    List<WeaTreeNode> childrenList = getChildrenByHrmOrDept(TreeNodeType, DirectReport, null, nextNode, defaultExpandedLevel, node, new ArrayList<HrmDepartment>(), user, compId, pageId, customHrmCommonParamMap);
                    if (childrenList.size() > 0) {
                        weaTreeNode.setChildren(childrenList);
                        isLeaf = false;
                    }
                }
                weaTreeNode.setIsLeaf(isLeaf);
                weaTreeNode.setDisabled(false);
                // Report nodes are roots of the returned list, so their parent id is empty.
                weaTreeNode.setParentId("");
                weaTreeNode.setIcon("");
                weaTreeNode.setType(WeaTreeNodeTypeEnum.Employee.name());
                //newSortActions返回值
                Map<String, Object> customParameters = new HashMap<String, Object>();
                //传入值
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("hrmId", Util.null2String(DirectReport.getId()));
                data.put("Username", Util.null2String(DirectReport.getUsername()));
                treeActionDTO.setDataMap(data);
                treeActionDTO.setActions(newActions.get("actions"));
                treeActionDTO.setSearchUsedFields(false);
                customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);
                customParameters.put("hrmId", Util.null2String(DirectReport.getId()));
                // The department name comes from the bulk map keyed by department id, with an
                // empty string when the department was not found.
                customParameters.put("department", Optional.ofNullable(departmentMap.get(DirectReport.getDepartment())).map(HrmDepartment::getName).orElse(""));
                customParameters.put("p5", Optional.ofNullable(avatarInfoMaps.get(DirectReport.getId())).map(Avatar::getP5).map(v -> Long.toString(v)).orElse(""));
                customParameters.put("treeNodeType", TreeNodeType);
                weaTreeNode.setCustomParameters(customParameters);
                weaTreeNode.setDisabledCheck(false);
                returnDirectReportsList.add(weaTreeNode);
            }
        }
        return returnDirectReportsList;
    }

    //我的粉丝树
    public List<WeaTreeNode> getMyFans(String TreeNodeType, Long userId, Map<String, Object> node, List<Map<String, Object> > nextNode, int defaultExpandedLevel, SimpleEmployee user, String pageId, String compId, List<String> primaryIdList) {
        // This overload without the custom parameter map returns null; the overload below does the
        // work.
        return null;
    }

    //我的粉丝树
    public List<WeaTreeNode> getMyFans(String TreeNodeType, Long userId, Map<String, Object> node, List<Map<String, Object> > nextNode, int defaultExpandedLevel, SimpleEmployee user, String pageId, String compId, List<String> primaryIdList, Map<String, Object> customHrmCommonParamMap) {
        List<WeaTreeNode>returnMyFansList=new ArrayList<WeaTreeNode>();
        String tenantKey=Util.null2String(user.getTenantKey());//查询当前租户
        // queryMyFans is asked for page 1 with a page size of 10000, so at most 10000 followers
        // are considered.
        Page<HrmEmployee> ReMyFansList=hrmCommonLeftTreeService.queryMyFans(userId, tenantKey,1,10000);//获取所有
        List<HrmEmployee> AllMyFansList = ReMyFansList.getRecords();
        List<HrmEmployee>MyFansList =new ArrayList<HrmEmployee>();
        // Root ids filter and order the followers exactly as in getDirectReports, with repeated
        // ids giving repeated nodes.
        if(primaryIdList!=null&&primaryIdList.size()>0){//如有根节点，循环取出
            List<Long> IdList=new ArrayList<Long>();
            for(String str:primaryIdList){
                IdList.add(Util.getLongValue(str));
            }
            for(Long id:IdList){
                for (HrmEmployee hrmEmployee:AllMyFansList){
                    if(id.equals(hrmEmployee.getId())){
                        MyFansList.add(hrmEmployee);
                    }
                }
            }
        }else{
            MyFansList=AllMyFansList;
        }
        //定义actions
        TreeTypeEnum typeEnum=TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
        //newSortAction返回值
        TreeActionDTO treeActionDTO =new TreeActionDTO(node.get("action"),null,pageId,compId,Util.null2String(node.get("id")),typeEnum,MyFansList,new ArrayList<HrmDepartment>(),null,null,null,true,user);
        Map<String,Object> newActions=treeDataSourceUtil.newSortActions(treeActionDTO);

        // Unlike getDirectReports, avatars and departments are looked up before the emptiness
        // check, so an empty follower list still makes both service calls with an empty id list.
        Map<Long,HrmAvatarInfos> avatarInfosMap=getAvatarMapsFromHrmEmployeeList(MyFansList,user);
        Map<Long, HrmDepartment> departmentMap = getDepartmentFromHrmEmployee(MyFansList,user);

        if(MyFansList.size()>0){//判断是否有数据
            for(HrmEmployee MyFans:MyFansList){
                WeaTreeNode weaTreeNode=new WeaTreeNode();
                weaTreeNode.setId(Util.null2String(node.get("id"))+ Separator+Util.null2String( MyFans.getId()));
                weaTreeNode.setTitle(Util.null2String(MyFans.getUsername()));
                weaTreeNode.setContent(Util.null2String(MyFans.getUsername()));
                weaTreeNode.setType(WeaTreeNodeTypeEnum.Employee.name());
                Boolean isLeaf=true;
                // Followers get custom children only when expanding beyond level 1, through the
                // employee branch of getChildrenByHrmOrDept with the level unchanged.
                if(defaultExpandedLevel>1){//大于一级获取孩子节点
                    //通过Person进入getChildrenByHrmOrDept
                    List<WeaTreeNode>childrenList=getChildrenByHrmOrDept(TreeNodeType,MyFans,null, nextNode,defaultExpandedLevel,node,new ArrayList<HrmDepartment>(),user,compId,pageId, customHrmCommonParamMap);
                    if(childrenList.size()>0){
                        weaTreeNode.setChildren(childrenList);
                        isLeaf =false;
                    }
                }
                weaTreeNode.setIsLeaf(isLeaf);
                weaTreeNode.setDisabled(false);
                weaTreeNode.setParentId("");
                weaTreeNode.setIcon("");
                //newSortActions返回值
                Map<String,Object> customParameters=new HashMap<String,Object>();
                //传入值
                Map<String,Object> data=new HashMap<String,Object>();
                data.put("hrmId",Util.null2String(MyFans.getId()));
                // The per-node data map stores the name under the key hrmName.
                data.put("hrmName",Util.null2String(MyFans.getUsername()));
                treeActionDTO.setDataMap(data);
                treeActionDTO.setActions(newActions.get("actions"));
                treeActionDTO.setSearchUsedFields(false);
                customParameters=treeDataSourceUtil.newSortActions(treeActionDTO);
                customParameters.put("hrmId",Util.null2String(MyFans.getId()));
                customParameters.put("department", Optional.ofNullable(departmentMap.get(MyFans.getDepartment())).map(HrmDepartment::getName).orElse(""));
                customParameters.put("p5", Optional.ofNullable(avatarInfosMap.get(MyFans.getId())).map(Avatar::getP5).map(v -> Long.toString(v)).orElse(""));
                customParameters.put("treeNodeType", TreeNodeType);
                weaTreeNode.setCustomParameters(customParameters);
                weaTreeNode.setDisabledCheck(false);
                returnMyFansList.add(weaTreeNode);
            }
        }
        return returnMyFansList;
    }

    //组织结构总集合方法
    public List<WeaTreeNode> getOrganizationTreeData(Map<String, Object> newTreeConfig, List<Map<String, Object> > nodeList, String pid, String hrmNodeType, String compId, String pageId, SimpleEmployee user, Map<String, Object> treeConfig) {
        //屏蔽其他调用
        return null;
    }

    //组织结构总集合方法
    public List<WeaTreeNode> getOrganizationTreeData(Map<String, Object> newTreeConfig, List<Map<String, Object> > nodeList, String pid, String hrmNodeType, String compId, String pageId, SimpleEmployee user, Map<String, Object> treeConfig, String customHrmCommonParam) {
        //返回信息
        List<WeaTreeNode>datas=new ArrayList<WeaTreeNode>();

        // The nodes entry of newTreeConfig holds the full node configuration; checkNodes filters
        // it by the user's rights before it is used to find each node's configured children.
        List<Map<String, Object> >levelNodes= (List<Map<String, Object>>) newTreeConfig.get("nodes");
        levelNodes=treeDataSourceUtil.checkNodes(levelNodes,user);//过滤权限
        // An empty or "0" pid means first load and becomes "0_0", so checkDataId is "0" and each
        // branch builds root nodes; otherwise pid is a node id such as "7_42" and data id 42 is
        // expanded.
        if(pid.equals("")||pid.equals("0")){
            pid="0_0";//初始节点
        }
        String tenantKey=Util.null2String(user.getTenantKey());//查询当前租户
        // pid must contain the separator, since index 1 of the split is read without a length
        // check.
        String[] pidArr=pid.split(Separator);
        String checkNodeId=pidArr[0];//拿到本次的nodeId
        String checkDataId=pidArr[1];//拿到本次的dataId
        // customHrmCommonParam is a JSON array of objects, each tagged with a TreeNodeType;
        // getCustomHrmCommonParamMap picks the one that matches each node's type.
        List<Map<String, Object> > customHrmCommonParamList = new ArrayList<Map<String, Object> >();
        if(com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(customHrmCommonParam)){
            customHrmCommonParamList = (List<Map<String, Object>>) JSONObject.parse(customHrmCommonParam);
        }
        // Each type branch returns as soon as it builds a result; only an expand request whose
        // data id matches no cached department or employee lets the loop move on to the next node.
        // Nodes of any other type are skipped.
        for(Map<String,Object>node:nodeList){//循环节点
            String nodeId=Util.null2String(node.get("id"));
            String TreeNodeType = Util.null2String(node.get("TreeNodeType"));//获取节点类型
            Map<String, Object> customHrmCommonParamMap = getCustomHrmCommonParamMap(TreeNodeType, customHrmCommonParamList);
            // Root values may contain system variables, which SystemVariableParser resolves before
            // the text is split on commas into ids.
            String rootNodeValues =Util.null2String((node.get("rootNodeValues")));//设置根节点
            List<String>primaryIdList=new ArrayList<String>();
            if(!"".equals(rootNodeValues)){//如果有根节点
                rootNodeValues= SystemVariableParser.parse(rootNodeValues);
                primaryIdList= Arrays.asList(rootNodeValues.split(","));
            }
            String parentNode=Util.null2String(node.get("parentNode"));
            List<Map<String,Object> >nextNode=new ArrayList<Map<String, Object>>();
            // The node's configured children come from the rights-filtered levelNodes, matched by
            // id; without a match nextNode stays empty and no custom children are built.
            for(Map<String, Object>levelNode:levelNodes){
                if(Util.null2String( levelNode.get("id")).equals(nodeId)){
                    nextNode=(List<Map<String, Object>>) levelNode.get("nodes");
                    break;
                }
            }
            if(TreeNodeType.equals("2")){//组织结构树
                if(!checkDataId.equals("0")){//展开部门或人员
                    List<Long>deptIdList=new ArrayList<Long>();
                    deptIdList.add(Util.getLongValue(checkDataId));
                    // The data id is looked up both as a cached department and as an employee id;
                    // a department match takes precedence over an employee match.
                    List<HrmDepartmentComInfo>simpleDepartmentList=comInfoCache.getCacheList(HrmDepartmentComInfo.class,Arrays.asList(deptIdList.toArray()));
                    List<SimpleEmployee> simpleEmployeeList=hrmCommonEmployeeService.getEmployeeByIds(deptIdList,tenantKey);
                    if(simpleDepartmentList.size()>0){
                        for(HrmDepartmentComInfo simpleDepartment:simpleDepartmentList){
                            HrmDepartment hrmDepartment=new HrmDepartment();
                            hrmDepartment.setId(simpleDepartment.getId());
                            hrmDepartment.setName(simpleDepartment.getName());
                            // Expansion builds exactly one level: getChildrenByDept with level 1
                            // returns the department's children, each flagged for lazy expansion.
                            datas=getChildrenByDept(TreeNodeType, hrmDepartment ,node, nextNode,1,user,compId,pageId, customHrmCommonParamMap);//循环孩子
                            return datas;//只取第一个
                        }
                    }else if(simpleEmployeeList.size()>0){
                        for(SimpleEmployee simpleEmployee:simpleEmployeeList){
                            HrmEmployee hrmEmployee= new HrmEmployee();
                            hrmEmployee.setId(simpleEmployee.getId());
                            hrmEmployee.setUsername(simpleEmployee.getName());
                            // An expanded employee gets only its custom child nodes, built through
                            // the employee branch of getChildrenByHrmOrDept.
                            datas=getChildrenByHrmOrDept(TreeNodeType, hrmEmployee,null, nextNode, 1,node,new ArrayList<HrmDepartment>(),user,compId,pageId, customHrmCommonParamMap);
                            return datas;//只取第一个
                        }
                    }
                }else{
                    List<WeaTreeNode>OrganizationStructureList=new ArrayList<WeaTreeNode>();
                    if(primaryIdList!=null&&primaryIdList.size()>0){//如有根节点，循环取出
                        List<Long> IdList=new ArrayList<Long>();
                        for(String str:primaryIdList){
                            IdList.add(Util.getLongValue(str));
                        }
                        // Root departments are loaded and every descendant of each root is
                        // collected. A root that is itself a descendant of another root is dropped
                        // so nested roots are not shown twice, e.g. roots 10 and 11 with 11 under
                        // 10 give TopHrmDepartmentList [10].
                        List<HrmDepartment> RootNodeValues_HrmDepartmentList = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setTenantKey(tenantKey).setIds(IdList), HrmConditionResultType.BEAN.name());//获取根节点的dept信息
                        List<Long>childIdList=new ArrayList<Long>();
                        List<Long>TIdList=new ArrayList<Long>();
                        for(HrmDepartment hrmDepartment:RootNodeValues_HrmDepartmentList){
                            childIdList.addAll(hrmCommonDepartmentService.getAllChild(tenantKey,hrmDepartment.getId()));//查询所有孩子
                            TIdList.add(hrmDepartment.getId());//真正使用的根节点
                        }
                        // The surviving root ids are read from the cache so the nesting check and
                        // the builders work on HrmDepartmentComInfo records.
                        List<HrmDepartmentComInfo> RootNodeValues_SimpleDepartmentList=comInfoCache.getCacheList(HrmDepartmentComInfo.class,Arrays.asList(TIdList.toArray()));//查询根节点所有信息（在根节点上下关系判断）
                        List<HrmDepartmentComInfo> TopHrmDepartmentList=new ArrayList<HrmDepartmentComInfo>();
                        for(HrmDepartmentComInfo simpleDepartment: RootNodeValues_SimpleDepartmentList){
                            if(!childIdList.contains(simpleDepartment.getId())){
                                TopHrmDepartmentList.add(simpleDepartment);
                            }
                        }
                        //循环根节点
                        for(HrmDepartmentComInfo simpleDepartment:TopHrmDepartmentList){
                            // Each top root is built with level 1, so only its own node is
                            // returned, flagged by whether it has children or employees.
                            OrganizationStructureList.addAll(getOrganizationStructure("2",node,nextNode,1, pageId, compId, hrmDepartmentTransProcessor.transToHrmDepartment(simpleDepartment), treeConfig,user, customHrmCommonParamMap));
                        }
                        datas=OrganizationStructureList;
                        return datas;
                    }else{//如没有根节点，取虚拟组织的顶级部门
                        // Without root ids the top department of the virtual organization is used;
                        // when the custom map has no virtualId the value 1 is used.
                        Long virtualId = customHrmCommonParamMap!=null&&Util.isNotEmpty(Util.null2String(customHrmCommonParamMap.get("virtualId")))?Long.valueOf(Util.null2String(customHrmCommonParamMap.get("virtualId"))):1;
                        HrmDepartment TopHrmDepartment = hrmCommonDepartmentPlusService.findTopByVirtualId(virtualId,tenantKey);
                        datas=getOrganizationStructure("2",node,nextNode,1, pageId, compId, TopHrmDepartment, treeConfig,user, customHrmCommonParamMap);
                        return datas;
                    }
                }
            }else if(TreeNodeType.equals("3")){//组织部门树
                if(!checkDataId.equals("0")){//展开部门
                    List<Long>deptIdList=new ArrayList<Long>();
                    deptIdList.add(Util.getLongValue(checkDataId));
                    List<HrmDepartmentComInfo>simpleDepartmentList=comInfoCache.getCacheList(HrmDepartmentComInfo.class,Arrays.asList(deptIdList.toArray()));
                    for(HrmDepartmentComInfo simpleDepartment:simpleDepartmentList){
                        HrmDepartment hrmDepartment=new HrmDepartment();
                        hrmDepartment.setId(simpleDepartment.getId());
                        hrmDepartment.setName(simpleDepartment.getName());
                        // Expanding a department in this tree builds one level of sub-departments,
                        // plus the department's custom child nodes, through
                        // getChildrenByHrmOrDept.
                        datas=getChildrenByHrmOrDept(TreeNodeType, null,hrmDepartment,nextNode,1,node,new ArrayList<HrmDepartment>(),user,compId,pageId, customHrmCommonParamMap);
                        return datas;//只取第一个
                    }
                }else{
                    // Roots are resolved with the same descendant check as the
                    // organization-structure branch above, so nested roots appear only once.
                    List<WeaTreeNode>OrganizationDepartmentList=new ArrayList<WeaTreeNode>();//所有部门集合
                    if(primaryIdList!=null&&primaryIdList.size()>0){//如有根节点，循环取出
                        List<Long> IdList=new ArrayList<Long>();
                        for(String str:primaryIdList){
                            IdList.add(Util.getLongValue(str));
                        }
                        List<HrmDepartment> RootNodeValues_HrmDepartmentList = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setTenantKey(tenantKey).setIds(IdList), HrmConditionResultType.BEAN.name());//获取根节点的dept信息
                        List<Long>childIdList=new ArrayList<Long>();
                        List<Long>TIdList=new ArrayList<Long>();
                        for(HrmDepartment hrmDepartment:RootNodeValues_HrmDepartmentList){
                            childIdList.addAll(hrmCommonDepartmentService.getAllChild(tenantKey,hrmDepartment.getId()));//查询所有孩子
                            TIdList.add(hrmDepartment.getId());//真正使用的根节点
                        }
                        List<HrmDepartmentComInfo> RootNodeValues_SimpleDepartmentList=comInfoCache.getCacheList(HrmDepartmentComInfo.class,Arrays.asList(TIdList.toArray()));//查询根节点所有信息（在根节点上下关系判断）
                        List<HrmDepartmentComInfo> TopHrmDepartmentList=new ArrayList<HrmDepartmentComInfo>();
                        for(HrmDepartmentComInfo simpleDepartment: RootNodeValues_SimpleDepartmentList){
                            if(!childIdList.contains(simpleDepartment.getId())){
                                TopHrmDepartmentList.add(simpleDepartment);
                            }
                        }
                        //循环根节点
                        for(HrmDepartmentComInfo simpleDepartment:TopHrmDepartmentList){//符合条件的根节部门
                            // Each top root is built by getOrganizationDepartment with level 1,
                            // which only checks for child departments.
                            OrganizationDepartmentList.addAll(getOrganizationDepartment("3",node,nextNode,1, pageId, compId, simpleDepartment,user, customHrmCommonParamMap));
                        }
                        datas=OrganizationDepartmentList;
                        return datas;
                    }else{
                        //取虚拟组织的顶级部门
                        Long virtualId = customHrmCommonParamMap!=null&&Util.isNotEmpty(Util.null2String(customHrmCommonParamMap.get("virtualId")))?Long.valueOf(Util.null2String(customHrmCommonParamMap.get("virtualId"))):1;
                        HrmDepartment TopHrmDepartment = hrmCommonDepartmentPlusService.findTopByVirtualId(virtualId,tenantKey);
                        // The top department entity is converted to the cached form that
                        // getOrganizationDepartment takes.
                        datas=getOrganizationDepartment("3",node,nextNode,1, pageId, compId, hrmDepartmentTransProcessor.transToComInfo(TopHrmDepartment),user, customHrmCommonParamMap);
                        return datas;
                    }
                }
            }else if(TreeNodeType.equals("4")){//我的汇报树
                if(!checkDataId.equals("0")){
                    // Expanding a report loads that employee and builds only its custom child
                    // nodes; getEmployeeById must return a record, since its id is read at once.
                    SimpleEmployee simpleEmployee=hrmCommonEmployeeService.getEmployeeById(Util.getLongValue(checkDataId),tenantKey);
                    HrmEmployee hrmEmployee= new HrmEmployee();
                    hrmEmployee.setId(simpleEmployee.getId());
                    hrmEmployee.setUsername(simpleEmployee.getName());
                    datas=getChildrenByHrmOrDept(TreeNodeType, hrmEmployee,null, nextNode, 1,node,new ArrayList<HrmDepartment>(),user,compId,pageId, customHrmCommonParamMap);
                    return datas;
                }else{
                    String containSelf=Util.null2String( node.get("containSelf"));
                    // The report type comes from hrmNodeType, then from the global hrmNodeType in
                    // newTreeConfig, then defaults to 1; getIntValue yields -1 when a value is not
                    // set.
                    int type = Util.getIntValue(hrmNodeType);
                    if (type == -1){
                        //节点没配置，拿全局属性
                        type = Util.getIntValue(newTreeConfig.get("hrmNodeType")+"");
                        if (type == -1){
                            type = 1;
                        }
                    }
                    // The current employee id comes from the RPC context, not from the user
                    // argument.
                    Long userId = TenantRpcContext.getEmployeeIdLong();
                    datas=getDirectReports("4",userId, node, nextNode,1,user,type, pageId, compId, primaryIdList, customHrmCommonParamMap);
                    return datas;
                }
            }else if(TreeNodeType.equals("5")){//我的粉丝树
                if(!checkDataId.equals("0")){
                    // Expanding a follower loads that employee and builds only its custom child
                    // nodes; getEmployeeById must return a record.
                    SimpleEmployee simpleEmployee=hrmCommonEmployeeService.getEmployeeById(Util.getLongValue(checkDataId),tenantKey);
                    HrmEmployee hrmEmployee= new HrmEmployee();
                    hrmEmployee.setId(simpleEmployee.getId());
                    hrmEmployee.setUsername(simpleEmployee.getName());
                    datas=getChildrenByHrmOrDept(TreeNodeType, hrmEmployee,null, nextNode, 1,node,new ArrayList<HrmDepartment>(),user,compId,pageId, customHrmCommonParamMap);
                    return datas;
                }else{
                    // The current employee id comes from the RPC context, as for the reports tree.
                    Long userId = TenantRpcContext.getEmployeeIdLong();
                    datas=getMyFans("5",userId, node, nextNode, 1,user, pageId, compId, primaryIdList, customHrmCommonParamMap);
                    return datas;
                }
            }
        }
        return datas;
    }

    //组织结构树搜索方法
    public List<WeaTreeNode> getSearchByDeptOrHrmNode(String TreeNodeType, String search, Map<String, Object> node, String hrmNodeType, String pageId, String compId, List<String> primaryIdList, SimpleEmployee user) {
        //屏蔽其他调用
        return null;
    }

    //组织结构树搜索方法
    public List<WeaTreeNode> getSearchByDeptOrHrmNode(String TreeNodeType, String search, Map<String, Object> node, String hrmNodeType, String pageId, String compId, List<String> primaryIdList, SimpleEmployee user, String customHrmCommonParam) {
        List<WeaTreeNode>result=new ArrayList<WeaTreeNode>();//返回结果集合
        // Custom child configuration is read from the searched node itself, not from a
        // rights-filtered level list as in getOrganizationTreeData.
        List<Map<String, Object> >nextNodes=(List<Map<String, Object>>) node.get("nodes");//获取列表视图
        // The search uses the passed user's employee id, while browsing the same trees reads it
        // from TenantRpcContext.
        Long userId=user.getEmployeeId();
        String tenantKey=Util.null2String(user.getTenantKey());//查询当前租户
        List<Long> virtualIdList = new ArrayList<Long>();
        List<Map<String, Object>> customHrmCommonParamList = new ArrayList<Map<String, Object> >();
        if(com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(customHrmCommonParam)){
            customHrmCommonParamList = (List<Map<String, Object>>) JSONObject.parse(customHrmCommonParam);
        }
        // The per-type custom map is picked once for the searched node type, and its virtualId, if
        // any, switches the employee queries below.
        Map<String, Object> customHrmCommonParamMap = getCustomHrmCommonParamMap(TreeNodeType, customHrmCommonParamList);
        //存在虚拟组织ID时记录下来，按虚拟组织查询人员
        if (Util.isNotEmpty(customHrmCommonParamMap) && customHrmCommonParamMap.containsKey("virtualId")) {
            virtualIdList.add(Long.valueOf(String.valueOf(customHrmCommonParamMap.get("virtualId"))));
        }
        // Root ids stay empty when none are configured, which makes the branches below search the
        // whole organization.
        List<Long>IdList=new ArrayList<Long>();//设置根节点
        if(primaryIdList!=null&&primaryIdList.size()>0){//构建根节点数据
            for(String str:primaryIdList){
                IdList.add(Util.getLongValue(str));
            }
        }
        if(TreeNodeType.equals("2")){//组织结构
            LocalDateTime t0 =LocalDateTime.now();
            LocalDateTime tStart =LocalDateTime.now();
            //根节点相关信息
            if(Util.isNotEmpty(IdList)){//如果设置了根节点，先查询所有dept信息，在获取到根节点下级集合的Id作为条件
                List<HrmDepartmentComInfo> RootNodeValues_HrmDepartmentList=comInfoCache.getCacheList(HrmDepartmentComInfo.class,Arrays.asList(IdList.toArray()));//查询根节点所有信息（在根节点上下关系判断）
                List<Long>childIdList=new ArrayList<Long>();
                for(HrmDepartmentComInfo simpleDepartment: RootNodeValues_HrmDepartmentList){
                    childIdList.addAll(hrmCommonDepartmentService.getAllChild(tenantKey,simpleDepartment.getId()));//查询所有孩子
                }
                IdList.addAll(childIdList);
            }
            // Department name search by the search text, limited to the ids in IdList.
            List<HrmDepartment> deptList=hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setNameLikeList(Arrays.asList(search)).setTenantKey(tenantKey).setIds(IdList), HrmConditionResultType.BEAN.name());
            log.info("组织结构搜索-第一步-获取部门模糊搜索结果耗时:"+Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 =LocalDateTime.now();
            List<HrmDepartmentComInfo> likeHrmDepartmentComInfoList=new ArrayList<HrmDepartmentComInfo>();
            // With roots, matching departments are kept only when inside IdList and are read from
            // the cache without ancestors; without roots, each match brings its ordered superior
            // departments and subcompanies so the result can be nested up to the top.
            if(Util.isNotEmpty(IdList)){
                for(Long id:IdList){
                    for(HrmDepartment hrmDepartment:deptList){
                        if(hrmDepartment.getId().equals(id)){
                            HrmDepartmentComInfo info=comInfoCache.getCacheById(HrmDepartmentComInfo.class,id);
                            likeHrmDepartmentComInfoList.add(info);
                        }
                    }
                }
            }else{
                log.info("hrmCommonDepartmentPlusService.findOrderedSuperDepartmentsBydeptId:{}", TenantContext.getCurrentTenantKey());
                for(HrmDepartment hrmDepartment:deptList){
                    List<HrmDepartmentComInfo> localHrmDepartmentList=hrmCommonDepartmentPlusService.findOrderedSuperDepartmentsBydeptId(hrmDepartment.getId(),tenantKey);
                    likeHrmDepartmentComInfoList.addAll(localHrmDepartmentList);//查询模糊部门包含的根节点部门完整信息
                    List<HrmDepartmentComInfo> subCompanyList=hrmCommonDepartmentPlusService.findOrderedSuperSubcompanysBySubcompanyId(hrmDepartment.getId(),tenantKey);
                    likeHrmDepartmentComInfoList.addAll(subCompanyList);//查询父节点
                }
            }
            log.info("组织结构搜索-获取所有上级部门耗时:"+Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            //likeHrmDepartmentComInfoList去重=map---包含子父关系的节点
            Map<Long,HrmDepartmentComInfo> likeHrmDepartmentComInfoMap=new HashMap<Long,HrmDepartmentComInfo>();
            for(HrmDepartmentComInfo likeHrmDepartmentComInfo:likeHrmDepartmentComInfoList){
                likeHrmDepartmentComInfoMap.put(likeHrmDepartmentComInfo.getId(), likeHrmDepartmentComInfo);
            }
            likeHrmDepartmentComInfoList.clear();
            for(Long key: likeHrmDepartmentComInfoMap.keySet()){
                likeHrmDepartmentComInfoList.add(likeHrmDepartmentComInfoMap.get(key));
            }
            t0 =LocalDateTime.now();
            List<UserStatus> userStatusList=new ArrayList<UserStatus>();
            userStatusList.add(UserStatus.normal);
            List<HrmEmployee> likeNameHrmEmployeeList= new ArrayList<HrmEmployee>();
            // Employee name search with normal status only, limited to virtual departments within
            // the virtual id or to the real departments in IdList.
            if(virtualIdList.size() > 0){
                //获取关键部门下虚拟组织的人员信息
                likeNameHrmEmployeeList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setNameLikeList(Arrays.asList(search)).setTenantKey(tenantKey).setUserStatusList(userStatusList).setVirtualIds(virtualIdList).setVirtualDepartmentIds(IdList), HrmConditionResultType.BEAN.name());
            }else{
                likeNameHrmEmployeeList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setNameLikeList(Arrays.asList(search)).setTenantKey(tenantKey).setUserStatusList(userStatusList).setDepartmentIds(IdList), HrmConditionResultType.BEAN.name());
            }
            // In a virtual organization each matched employee's department is replaced by the org
            // id of its first virtual membership, so the employee hangs under its virtual
            // department; this makes one query per employee.
            for(HrmEmployee hrmEmployee : likeNameHrmEmployeeList){
                //获取虚拟组织的对象数据
                HrmEmployeeVirtualCondition virtualCondition = new HrmEmployeeVirtualCondition();
                virtualCondition.setVirtualIdList(virtualIdList);
                virtualCondition.setEmployeeIdList(Lists.newArrayList(hrmEmployee.getId()));
                virtualCondition.setTenantKey(tenantKey);
                List<HrmEmployeeVirtual> virtuals = hrmCommonEmployeeVirtualPlusService.listByCondition(virtualCondition);
                if(virtuals.size() > 0){
                    hrmEmployee.setDepartment(virtuals.get(0).getOrgid());
                }
            }
            if(Util.isNotEmpty(IdList)){//根节点下人员信息
                // With roots, the name search runs once more with IdList as employee ids, and
                // those matches are appended to the employee results.
                List<HrmEmployee> RootNodeValues_HrmEmployeeList=hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setNameLikeList(Arrays.asList(search)).setTenantKey(tenantKey).setUserStatusList(userStatusList).setVirtualIds(virtualIdList).setIds(IdList), HrmConditionResultType.BEAN.name());
                likeNameHrmEmployeeList.addAll(RootNodeValues_HrmEmployeeList);
            }
            log.info("组织结构搜索-第二步-获取人员模糊搜索结果耗时:"+Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 =LocalDateTime.now();
            List<WeaTreeNode>customNodeList=new ArrayList<WeaTreeNode>();//返回给前端的结果集
            // Custom child nodes matching the search are built only when the searched node has
            // child node configuration.
            if(nextNodes!=null&&nextNodes.size()>0){//下级列表是自定义树节点的情况
                List<Map<String, String>>tree=new ArrayList<Map<String, String>>();
                Map<String,Map<String,Object>>map=new LinkedHashMap<String, Map<String,Object>>();
                Set<String> set=new HashSet<String>();
                Map<String,Map<String,Object>>rightMap=new LinkedHashMap<String,Map<String,Object>>();
                // initTreeRelation fills map with the custom nodes that match the search, keyed by
                // node id, each entry carrying a name and a pid; set and rightMap are filled
                // alongside.
                treeQuickSearchDatasCmd.initTreeRelation(nextNodes,compId,search,map,set,rightMap,user,nodeRightMap,allNodesFields,new HashMap<>());
                // One entry per configured child node id, collecting the data ids of its matches
                // that sit directly under an employee; sortFirstNodeTree uses them to order the
                // tree.
                List<Map<String,List<String>>>firstNodeData=new ArrayList<Map<String,List<String>>>();
                for(Map<String,Object>customNode:nextNodes){
                    Map<String,List<String>> firstNodeDataMap=new HashMap<String,List<String>>();
                    firstNodeDataMap.put(Util.null2String(customNode.get("id")),new ArrayList<String>());
                    firstNodeData.add(firstNodeDataMap);
                }
                // Walks the LinkedHashMap in reverse insertion order, so tree lists the last added
                // custom nodes first.
                ListIterator<Map.Entry<String,Map<String,Object>>>i=new ArrayList<Map.Entry<String,Map<String,Object>>>(map.entrySet()).listIterator(map.size());
                while(i.hasPrevious()){
                    Map.Entry<String,Map<String,Object>>entry=i.previous();
                    Map<String, String>treeMap=new HashMap<String, String>();
                    treeMap.put("id", entry.getKey());
                    treeMap.put("name",Util.null2String(entry.getValue().get("name")));
                    treeMap.put("pid", Util.null2String(entry.getValue().get("pid")));
                    treeMap.put("order", "0");
                    // A pid containing "null" marks a top custom node; its key "<nodeId>_<dataId>"
                    // is split to file the data id under its node id, e.g. key "9_55" adds "55" to
                    // node 9's list.
                    if(Util.null2String(entry.getValue().get("pid")).contains("null")){//获取第一根节点包含的人员dataId集合
                        for(Map<String, List<String>>s:firstNodeData){
                            if(s.containsKey(entry.getKey().split(Separator)[0])){
                                List<String> ids=s.get(entry.getKey().split(Separator)[0]);
                                ids.add(entry.getKey().split(Separator)[1]);
                                break;
                            }
                        }
                    }
                    tree.add(treeMap);
                }
                List<Map<String, String>>sortTree=new ArrayList<Map<String, String>>();//排序后自定义树
                if(tree.size()>0){
                    sortTree=treeDataSourceUtil.sortFirstNodeTree(tree,firstNodeData,nextNodes,user,allNodesFields,compId);
                }
                // For top custom nodes the pid has the form "null_<owner id>"; stripping "null_"
                // gives the owner employee id, e.g. "null_1001" gives 1001, recorded per custom
                // node id and collected for lookup.
                Map<String,String>pidAndDataId=new HashMap<String, String>();
                List<Long>userIdsList=new ArrayList<Long>();
                for(Map<String, String>sort:sortTree){
                    if(sort.get("pid").contains("null")){
                        pidAndDataId.put(sort.get("id"),Util.null2String( sort.get("pid")).replace("null_", ""));
                        userIdsList.add(Util.getLongValue(Util.null2String( sort.get("pid")).replace("null_", "")));
                    }
                }
                // Loads every employee that owns a matching top custom node.
                List<SimpleEmployee> Custom_SimpleEmployeeList=hrmCommonEmployeeService.getEmployeeByIds(userIdsList,tenantKey);//所有自定义节点包含的人员
                List<Long> userList=new ArrayList<Long>();
                // Employee ids of each department in IdList are gathered with one query per
                // department; without roots IdList is empty, this list stays empty and no owner
                // passes the filter below.
                for(Long deptId:IdList){
                    //获取关键部门下的人员ID信息
                    if(virtualIdList.size() > 0){
                        userList.addAll(hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setVirtualDepartmentIds(Arrays.asList(deptId)).setVirtualIds(virtualIdList).setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc))).setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.ID.name()));
                    }else{
                        //获取关键部门下的原组织人员ID信息
                        userList.addAll(hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setDepartmentIds(Arrays.asList(deptId)).setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc))).setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.ID.name()));
                    }
                }
                // Keeps only owners who belong to the root departments, comparing each owner
                // against every gathered id.
                List<SimpleEmployee> SimpleEmployeeList=new ArrayList<SimpleEmployee>();//排除非根节点包含的人员
                for(SimpleEmployee simpleEmployee:Custom_SimpleEmployeeList){
                    for(Long emId:userList){
                        if(simpleEmployee.getId().equals(emId)){
                            SimpleEmployeeList.add(simpleEmployee);
                        }
                    }
                }
                List<HrmEmployee> customHrmEmployeeList=new ArrayList<HrmEmployee>();
                for(SimpleEmployee simpleEmployee:SimpleEmployeeList){
                    HrmEmployee hrmEmployee= new HrmEmployee();
                    hrmEmployee.setId(simpleEmployee.getId());
                    hrmEmployee.setUsername(simpleEmployee.getName());
                    // Owners must carry a department, because its id becomes the link to their
                    // department node.
                    hrmEmployee.setDepartment(simpleEmployee.getDepartment().getId());
                    customHrmEmployeeList.add(hrmEmployee);
                }
                // Owners of matching custom nodes join the employee results so their nodes appear
                // even when the owner's name does not match; the map then keeps one record per id.
                likeNameHrmEmployeeList.addAll(customHrmEmployeeList);//自定义节点包含的人员，判断根节点
                Map<Long,HrmEmployee> likeHrmEmployeeMap=new HashMap<Long,HrmEmployee>();
                for(HrmEmployee likeHrmEmployee:likeNameHrmEmployeeList){
                    likeHrmEmployeeMap.put(likeHrmEmployee.getId(), likeHrmEmployee);
                }
                likeNameHrmEmployeeList.clear();
                for(Long key: likeHrmEmployeeMap.keySet()){
                    likeNameHrmEmployeeList.add(likeHrmEmployeeMap.get(key));
                }
                // Icons and actions of the configured child nodes, keyed for parseTo, which turns
                // the sorted rows into WeaTreeNode objects with "null" as the root pid.
                Map<String, Map<String, Object>>IconAcmap=treeDataSourceUtil.sortIconAndAction(nextNodes,pageId,compId,user,allNodesFields);
                List<WeaTreeNode> Search_customNodeList=treeDataSourceUtil.parseTo(sortTree, "null",IconAcmap,rightMap,null,null);//获取所有自定义树
                // For each configured child node, nodes whose id contains one of its root values
                // are added first, then each parsed node is added unless an equal id is already
                // present. The id test is a substring test, so a root value "5" also matches an id
                // containing "15".
                for(Map<String, Object>nextNode :nextNodes){
                    String rootNextNodeValues=Util.null2String(nextNode.get("rootNodeValues"));//设置根节点
                    List<String>nextPrimaryIdList=new ArrayList<String>();
                    if(!"".equals(rootNextNodeValues)){//如果有根节点
                        rootNextNodeValues= SystemVariableParser.parse(rootNextNodeValues);
                        nextPrimaryIdList= Arrays.asList(rootNextNodeValues.split(","));
                    }
                    for(String str:nextPrimaryIdList){//判断自定义模糊搜索结果根节点
                        for(WeaTreeNode customNode:Search_customNodeList){
                            if(customNode.getId().contains(str)){
                                customNodeList.add(customNode);
                            }
                        }
                    }
                    for(WeaTreeNode searchCustomNode: Search_customNodeList){
                        for(String str:nextPrimaryIdList){//判断自定义模糊搜索结果根节点
                            if(searchCustomNode.getId().contains(str)){
                                customNodeList.add(searchCustomNode);
                            }
                        }
                        boolean ishave=false;
                        for(WeaTreeNode customNode:customNodeList){
                            if(customNode.getId().equals(searchCustomNode.getId())){
                                ishave=true;
                            }
                        }
                        if(!ishave){
                            customNodeList.add(searchCustomNode);
                        }
                    }
                }
                //按父节点维护关系
                for(WeaTreeNode customNode:customNodeList){
                    for(String key:pidAndDataId.keySet()){
                        if(key.equals(customNode.getId())){
                            customNode.setParentId(pidAndDataId.get(key));
                            break;
                        }
                    }
                }
            }
            log.info("组织结构搜索-第三步-获取自定义节点模糊搜索结果耗时:"+Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 =LocalDateTime.now();
            //把自定义节点挂到人员下
            List<WeaTreeNode> HrmResult=getHrmEmployeeToCustom(node,customNodeList,likeNameHrmEmployeeList,compId,pageId,TreeNodeType,user);
            log.info("组织结构搜索-第四步-自定义节点结果挂到人员下面耗时:"+Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 =LocalDateTime.now();
            //筛选人员上级部门
            List<Long> hrmEmployeeIdList=new ArrayList<Long>();//需要把模糊搜索到的人员包含的上级组织找到
            for(HrmEmployee hrmEmployee:likeNameHrmEmployeeList){
                hrmEmployeeIdList.add(hrmEmployee.getId());
            }
            //记录人员所在部门
            List<Long> DeptIdList=new ArrayList<Long>();
            if(virtualIdList.size() > 0){
                //根据人员ID和虚拟组织ID获取虚拟组织信息
                HrmEmployeeVirtualCondition virtualCondition = new HrmEmployeeVirtualCondition();
                virtualCondition.setVirtualIdList(virtualIdList);
                virtualCondition.setEmployeeIdList(hrmEmployeeIdList);
                virtualCondition.setTenantKey(tenantKey);
                List<HrmEmployeeVirtual> virtuals = hrmCommonEmployeeVirtualPlusService.listByCondition(virtualCondition);
                for(HrmEmployeeVirtual hrmEmployeeVirtual : virtuals){
                    if(Util.isNotEmpty(hrmEmployeeVirtual)){
                        DeptIdList.add(hrmEmployeeVirtual.getOrgid());
                    }
                }
            }else{
                List<SimpleEmployee> SimpleEmployeeList=hrmCommonEmployeeService.getEmployeeByIds(hrmEmployeeIdList,tenantKey);
                for(SimpleEmployee simpleEmployee:SimpleEmployeeList){
                    SimpleDepartment simpleDepartment=simpleEmployee.getDepartment();
                    if(Util.isNotEmpty(simpleDepartment)){
                        DeptIdList.add(simpleDepartment.getId());
                    }

                }
            }
            List<HrmDepartmentComInfo> hrmSimpleDepartmentList=Util.isEmpty(comInfoCache.getCacheList(HrmDepartmentComInfo.class,Arrays.asList(DeptIdList.toArray())))?new ArrayList<HrmDepartmentComInfo>():comInfoCache.getCacheList(HrmDepartmentComInfo.class,Arrays.asList(DeptIdList.toArray()));
            // Employee departments join the department list: only when inside IdList with roots,
            // or together with their superior chains without roots.
            if(Util.isNotEmpty(IdList)){
                for(Long id:IdList){
                    for(HrmDepartmentComInfo simpleDepartment:hrmSimpleDepartmentList){
                        if(simpleDepartment.getId().equals(id)){
                            HrmDepartmentComInfo info=comInfoCache.getCacheById(HrmDepartmentComInfo.class,id);
                            likeHrmDepartmentComInfoList.add(info);
                        }
                    }
                }
            }else{
                for(HrmDepartmentComInfo simpleDepartment:hrmSimpleDepartmentList){
                    List<HrmDepartmentComInfo> localHrmDepartmentList=hrmCommonDepartmentPlusService.findOrderedSuperDepartmentsBydeptId(simpleDepartment.getId(),tenantKey);
                    likeHrmDepartmentComInfoList.addAll(localHrmDepartmentList);//查询模糊部门包含的根节点部门完整信息
                    List<HrmDepartmentComInfo> subCompanyList=hrmCommonDepartmentPlusService.findOrderedSuperSubcompanysBySubcompanyId(simpleDepartment.getId(),tenantKey);
                    likeHrmDepartmentComInfoList.addAll(subCompanyList);//查询父节点
                }
            }
            // Deduplicates the combined department list by id once more before sorting.
            Map<Long,HrmDepartmentComInfo> likeHrmDepartmentComInfoMapTwo=new HashMap<Long,HrmDepartmentComInfo>();
            for(HrmDepartmentComInfo likeHrmDepartmentComInfo:likeHrmDepartmentComInfoList){
                likeHrmDepartmentComInfoMapTwo.put(likeHrmDepartmentComInfo.getId(), likeHrmDepartmentComInfo);
            }
            likeHrmDepartmentComInfoList.clear();
            for(Long key: likeHrmDepartmentComInfoMapTwo.keySet()){
                likeHrmDepartmentComInfoList.add(likeHrmDepartmentComInfoMapTwo.get(key));
            }
            //处理list中、内的节点按照排序返回
            Collections.sort(likeHrmDepartmentComInfoList, new Comparator<HrmDepartmentComInfo>() {
                @Override
                public int compare(HrmDepartmentComInfo o1, HrmDepartmentComInfo o2) {
                    return o1.getDisporder().compareTo(o2.getDisporder());
                }
            });//按照sort(从小到大)排序
            // Employee nodes attach to the department whose id equals their parentId, which was
            // set to the employee's department id.
            List<WeaTreeNode>DeptResult=getDeptTreeByDeptInfo(node,HrmResult,likeHrmDepartmentComInfoList,compId,pageId,TreeNodeType,user);
            log.info("组织结构搜索-第五步-人员挂到部门下面耗时:"+Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 =LocalDateTime.now();
            // getTreeByDeptResult nests each department under its parent and returns the nested
            // ones; removing them leaves only top-level departments in the result.
            List<WeaTreeNode> removeList=new ArrayList<WeaTreeNode>();//存储下级部门信息
            if(DeptResult.size()>0){//组装部门层级
                for(WeaTreeNode weaTreeNode:DeptResult){
                    removeList.addAll( getTreeByDeptResult(DeptResult,weaTreeNode));
                }
                DeptResult.removeAll(removeList);
                result=DeptResult;
            }
            log.info("组织结构搜索-第六步-部门层级组装耗时:"+Util.null2String(Duration.between(tStart, LocalDateTime.now()).toMillis()));
        }else if(TreeNodeType.equals("3")){//组织部门树
            LocalDateTime t0 =LocalDateTime.now();
            LocalDateTime tStart =LocalDateTime.now();
            // Same root expansion as the organization-structure search: roots plus all descendants
            // restrict the department search.
            if(Util.isNotEmpty(IdList)){//如果设置了根节点，先查询所有dept信息，在获取到根节点下级集合的Id作为条件
                List<HrmDepartmentComInfo>RootNodeValues_HrmDepartmentList=comInfoCache.getCacheList(HrmDepartmentComInfo.class,Arrays.asList(IdList.toArray()));//查询根节点所有信息（在根节点上下关系判断）
                List<Long>childIdList=new ArrayList<Long>();
                for(HrmDepartmentComInfo simpleDepartment:RootNodeValues_HrmDepartmentList){
                    childIdList.addAll(hrmCommonDepartmentService.getAllChild(tenantKey,simpleDepartment.getId()));//查询所有孩子
                }
                IdList.addAll(childIdList);
            }
            List<HrmDepartment> deptList=hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setNameLikeList(Arrays.asList(search)).setTenantKey(tenantKey).setIds(IdList), HrmConditionResultType.BEAN.name());
            log.info("组织部门搜索-第一步-获取部门模糊搜索结果耗时:"+Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 =LocalDateTime.now();
            //likeHrmDepartmentComInfoList=根节点相关信息
            List<HrmDepartmentComInfo> likeHrmDepartmentComInfoList=new ArrayList<HrmDepartmentComInfo>();
            // With roots, matches are kept only inside IdList; without roots, each match brings
            // its superior chain, as in the organization-structure search.
            if(Util.isNotEmpty(IdList)){
                for(Long id:IdList){
                    for(HrmDepartment hrmDepartment:deptList){
                        if(hrmDepartment.getId().equals(id)){
                            HrmDepartmentComInfo info=comInfoCache.getCacheById(HrmDepartmentComInfo.class,id);
                            likeHrmDepartmentComInfoList.add(info);
                        }
                    }
                }
            }else{
                for(HrmDepartment hrmDepartment:deptList){
                    List<HrmDepartmentComInfo> localHrmDepartmentList=hrmCommonDepartmentPlusService.findOrderedSuperDepartmentsBydeptId(hrmDepartment.getId(),tenantKey);
                    likeHrmDepartmentComInfoList.addAll(localHrmDepartmentList);//查询模糊部门包含的根节点部门完整信息
                    List<HrmDepartmentComInfo> subCompanyList=hrmCommonDepartmentPlusService.findOrderedSuperSubcompanysBySubcompanyId(hrmDepartment.getId(),tenantKey);
                    likeHrmDepartmentComInfoList.addAll(subCompanyList);//查询父节点
                }
            }
            log.info("组织部门搜索-获取所有上级部门耗时:"+Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            //likeHrmDepartmentComInfoList去重=map---包含子父关系的节点
            Map<Long,HrmDepartmentComInfo>likeHrmDepartmentComInfoMap=new HashMap<Long,HrmDepartmentComInfo>();
            for(HrmDepartmentComInfo likeHrmDepartmentComInfo:likeHrmDepartmentComInfoList){
                likeHrmDepartmentComInfoMap.put(likeHrmDepartmentComInfo.getId(), likeHrmDepartmentComInfo);
            }
            likeHrmDepartmentComInfoList.clear();
            for(Long key: likeHrmDepartmentComInfoMap.keySet()){
                likeHrmDepartmentComInfoList.add(likeHrmDepartmentComInfoMap.get(key));
            }
            t0 =LocalDateTime.now();
            List<WeaTreeNode>customNodeList=new ArrayList<WeaTreeNode>();//返回给前端的结果集
            // No employees are searched in this tree; custom nodes hang directly under
            // departments.
            if(nextNodes!=null&&nextNodes.size()>0){//下级列表是自定义树节点的情况

                List<Map<String, String>>tree=new ArrayList<Map<String, String>>();
                Map<String,Map<String,Object>>map=new LinkedHashMap<String, Map<String,Object>>();
                Set<String> set=new HashSet<String>();
                Map<String,Map<String,Object>>rightMap=new LinkedHashMap<String,Map<String,Object>>();
                treeQuickSearchDatasCmd.initTreeRelation(nextNodes,compId,search,map,set,rightMap,user,nodeRightMap,allNodesFields,new HashMap<>());
                List<Map<String,List<String>>>firstNodeData=new ArrayList<Map<String,List<String>>>();
                for(Map<String,Object>customNode:nextNodes){
                    Map<String,List<String>> firstNodeDataMap=new HashMap<String,List<String>>();
                    firstNodeDataMap.put(Util.null2String(customNode.get("id")),new ArrayList<String>());
                    firstNodeData.add(firstNodeDataMap);
                }
                ListIterator<Map.Entry<String, Map<String, Object>>> i = new ArrayList<Map.Entry<String, Map<String, Object>>>(map.entrySet()).listIterator(map.size());
                while (i.hasPrevious()) {
                    Map.Entry<String, Map<String, Object>> entry = i.previous();
                    Map<String, String> treeMap = new HashMap<String, String>();
                    treeMap.put("id", entry.getKey());
                    treeMap.put("name", Util.null2String(entry.getValue().get("name")));
                    treeMap.put("pid", Util.null2String(entry.getValue().get("pid")));
                    treeMap.put("order", "0");
                    if (Util.null2String(entry.getValue().get("pid")).contains("null")) {//获取第一根节点包含的dataId集合
                        for (Map<String, List<String>> s : firstNodeData) {
                            if (s.containsKey(entry.getKey().split(Separator)[0])) {
                                List<String> ids = s.get(entry.getKey().split(Separator)[0]);
                                ids.add(entry.getKey().split(Separator)[1]);
                                break;
                            }
                        }
                    }
                    tree.add(treeMap);
                }
                List<Map<String, String>> sortTree = new ArrayList<Map<String, String>>();//排序后自定义树
                if (tree.size() > 0) {
                    sortTree = treeDataSourceUtil.sortFirstNodeTree(tree, firstNodeData, nextNodes, user, allNodesFields, compId);
                }
                Map<String, String> pidAndDataId = new HashMap<String, String>();
                List<Long>deptIdsList=new ArrayList<Long>();
                for (Map<String, String> sort : sortTree) {
                    // Here the owner of a top custom node is a department, so the stripped ids are
                    // department ids, and those departments, with superior chains when there are
                    // no roots, join the department list.
                    if (sort.get("pid").contains("null")) {
                        pidAndDataId.put(sort.get("id"), Util.null2String(sort.get("pid")).replace("null_", ""));
                        deptIdsList.add(Util.getLongValue(Util.null2String(sort.get("pid")).replace("null_", "")));
                    }
                }
                List<HrmDepartmentComInfo> hrmSimpleDepartmentList=comInfoCache.getCacheList(HrmDepartmentComInfo.class,Arrays.asList(deptIdsList.toArray()));
                for(HrmDepartmentComInfo simpleDepartment:hrmSimpleDepartmentList){
                    if(Util.isNotEmpty(IdList)){
                        for(Long id:IdList){
                            if(simpleDepartment.getId().equals(id)){
                                HrmDepartmentComInfo info=comInfoCache.getCacheById(HrmDepartmentComInfo.class,id);
                                likeHrmDepartmentComInfoList.add(info);
                            }
                        }
                    }else{
                        List<HrmDepartmentComInfo> localHrmDepartmentList=hrmCommonDepartmentPlusService.findOrderedSuperDepartmentsBydeptId(simpleDepartment.getId(),tenantKey);
                        likeHrmDepartmentComInfoList.addAll(localHrmDepartmentList);//查询模糊部门包含的根节点部门完整信息
                        List<HrmDepartmentComInfo> subCompanyList=hrmCommonDepartmentPlusService.findOrderedSuperSubcompanysBySubcompanyId(simpleDepartment.getId(),tenantKey);
                        likeHrmDepartmentComInfoList.addAll(subCompanyList);//查询父节点
                    }
                }
                Map<Long,HrmDepartmentComInfo>likeHrmDepartmentComInfoMapTwo=new HashMap<Long,HrmDepartmentComInfo>();
                for(HrmDepartmentComInfo likeHrmDepartmentComInfo:likeHrmDepartmentComInfoList){
                    likeHrmDepartmentComInfoMapTwo.put(likeHrmDepartmentComInfo.getId(), likeHrmDepartmentComInfo);
                }
                likeHrmDepartmentComInfoList.clear();
                for(Long key: likeHrmDepartmentComInfoMapTwo.keySet()){
                    likeHrmDepartmentComInfoList.add(likeHrmDepartmentComInfoMapTwo.get(key));
                }
                //获取所有自定义树
                Map<String,Map<String,Object>>IconAcmap=treeDataSourceUtil.sortIconAndAction(nextNodes,pageId,compId,user,allNodesFields);
                // The parsed custom nodes become the whole child list here, without the root-value
                // filtering done in the organization-structure search.
                customNodeList=treeDataSourceUtil.parseTo(sortTree,"null",IconAcmap,rightMap,null,null);
                //按父节点维护关系
                for(WeaTreeNode customNode :customNodeList){
                    for(String key:pidAndDataId.keySet()){
                        if(key.equals(customNode.getId())){
                            customNode.setParentId(pidAndDataId.get(key));
                            break;
                        }
                    }
                }
            }
            log.info("组织部门搜索-第二步-获取自定义节点模糊搜索结果耗时:"+Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 =LocalDateTime.now();
            // Sorted by display order ascending; every entry must have a non-null display order.
            Collections.sort(likeHrmDepartmentComInfoList, new Comparator<HrmDepartmentComInfo>() {
                @Override
                public int compare(HrmDepartmentComInfo o1, HrmDepartmentComInfo o2) {
                    return o1.getDisporder().compareTo(o2.getDisporder());
                }
            });//按照sort(从小到大)排序
            // Custom nodes attach directly to departments by parentId; there is no employee level
            // in this tree.
            List<WeaTreeNode>DeptResult=getDeptTreeByDeptInfo(node,customNodeList,likeHrmDepartmentComInfoList,compId,pageId,TreeNodeType,user);
            log.info("组织部门搜索-第三步-自定义节点挂到部门下耗时:"+Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 =LocalDateTime.now();
            List<WeaTreeNode> removeList=new ArrayList<WeaTreeNode>();//存储下级部门信息
            if(DeptResult.size()>0){//组装部门层级
                for(WeaTreeNode weaTreeNode:DeptResult){
                    removeList.addAll(getTreeByDeptResult(DeptResult,weaTreeNode));
                }
                DeptResult.removeAll(removeList);
                result=DeptResult;
            }
            log.info("组织部门搜索-第四步-部门层级组装耗时耗时:"+Util.null2String(Duration.between(tStart, LocalDateTime.now()).toMillis()));
        }else if(TreeNodeType.equals("4")){//我的汇报树
            // The report type comes from hrmNodeType, then from the node's own type setting, then
            // defaults to 1.
            int type = Util.getIntValue(hrmNodeType);
            if (type == -1) {
                type = Util.getIntValue(node.get("type")+"");
                if (type == -1) {
                    type = 1;
                }
            }
            String containSelf=Util.null2String(node.get("containSelf"));
            // Reports are built with level 10000 so every level is expanded, then pruned to the
            // nodes whose titles contain the search text or that keep a matching descendant.
            List<WeaTreeNode> directReportList=getDirectReports("4",userId, node, nextNodes,10000, user, type, pageId, compId, primaryIdList, customHrmCommonParamMap);
            directReportList=getCustomNodeSearchData(directReportList,search);
            // With containSelf, the current user becomes the single root holding the pruned
            // reports; if no report survived and the user's own name lacks the search text, the
            // empty result is returned.
            if("true".equalsIgnoreCase(containSelf)){//如果设置包含自己
                List<Long>userIdList=new ArrayList<>();
                userIdList.add(userId);
                List<UserStatus> userStatusList = new ArrayList<>();
                userStatusList.add(UserStatus.normal);
                // Looks up the current user with normal status only, so an inactive user yields an
                // empty list and no root node.
                List<HrmEmployee> MyList=hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setVirtualIds(virtualIdList).setIds(userIdList).setTenantKey(tenantKey).setUserStatusList(userStatusList),HrmConditionResultType.BEAN.name());
                if(Util.isNotEmpty(MyList)){
                    Map<Long, HrmAvatarInfos> avatarInfoMaps=getAvatarMapsFromHrmEmployeeList(MyList,user);
                    Map<Long, HrmDepartment> departmentMap=getDepartmentFromHrmEmployee(MyList,user);
                    WeaTreeNode weaTreeNode=new WeaTreeNode();
                    //定义actions
                    TreeTypeEnum typeEnum=TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
                    //newSortAction返回值
                    TreeActionDTO treeActionDTO =new TreeActionDTO(node.get("action"),null,pageId,compId,Util.null2String(node.get("id")),typeEnum,MyList,new ArrayList<HrmDepartment>(),null,null,null,true,user);
                    Map<String,Object> newActions=treeDataSourceUtil.newSortActions(treeActionDTO);
                    // Only the first record is turned into a node, and the loop stops after it.
                    for(HrmEmployee hrmEmployee:MyList){
                        String userName=Util.null2String(hrmEmployee.getUsername());//姓名
                        Boolean isLeaf=true;
                        if(Util.isNotEmpty(directReportList)){
                            isLeaf=false;
                            weaTreeNode.setChildren(directReportList);
                        }else if(!userName.contains(search)){
                            //说明该节点不展示
                            return result;
                        }
                        weaTreeNode.setId(Util.null2String(node.get("id"))+ Separator+Util.null2String( hrmEmployee.getId()));
                        weaTreeNode.setTitle(userName);
                        weaTreeNode.setContent(userName);
                        weaTreeNode.setIsLeaf(isLeaf);
                        weaTreeNode.setDisabled(false);
                        weaTreeNode.setParentId("");
                        weaTreeNode.setIcon("");
                        weaTreeNode.setType(WeaTreeNodeTypeEnum.Employee.name());
                        //newSortActions返回值
                        Map<String,Object> customParametersReports=new HashMap<String,Object>();
                        //传入值
                        Map<String,Object> data=new HashMap<String,Object>();
                        data.put("hrmId",Util.null2String(hrmEmployee.getId()));
                        data.put("Username",Util.null2String(hrmEmployee.getUsername()));
                        treeActionDTO.setDataMap(data);
                        treeActionDTO.setActions(newActions.get("actions"));
                        treeActionDTO.setSearchUsedFields(false);
                        customParametersReports=treeDataSourceUtil.newSortActions(treeActionDTO);
                        customParametersReports.put("hrmId",Util.null2String(hrmEmployee.getId()));
                        customParametersReports.put("department", Optional.ofNullable(departmentMap.get(hrmEmployee.getDepartment())).map(HrmDepartment::getName).orElse(""));
                        customParametersReports.put("p5", Optional.ofNullable(avatarInfoMaps.get(hrmEmployee.getId())).map(Avatar::getP5).map(v -> Long.toString(v)).orElse(""));
                        customParametersReports.put("treeNodeType",TreeNodeType);
                        weaTreeNode.setCustomParameters(customParametersReports);
                        weaTreeNode.setDisabledCheck(false);
                        result.add(weaTreeNode);
                        break;//只取第一个
                    }
                }
            }else{
                // Without containSelf the pruned reports are returned as roots.
                result.addAll(directReportList);
            }
        }else if(TreeNodeType.equals("5")){//我的粉丝树
            // Followers are built fully expanded and pruned by title in the same way as the
            // reports tree.
            result=getMyFans(TreeNodeType,userId, node, nextNodes, 10000, user, pageId, compId, primaryIdList, customHrmCommonParamMap);
            result=getCustomNodeSearchData(result,search);
        }
        return result;
    }

    //把自定义节点挂到人员下
    public List<WeaTreeNode> getHrmEmployeeToCustom(Map<String, Object> node, List<WeaTreeNode> customNodeList, List<HrmEmployee> likeNameHrmEmployeeList, String compId, String pageId, String TreeNodeType,SimpleEmployee user ) {

        // An empty employee list returns at once, so no action, avatar or department calls are
        // made.
        List<WeaTreeNode>result=new ArrayList<WeaTreeNode>();
        if(likeNameHrmEmployeeList.isEmpty()){
            return result;
        }
        List<UserStatus> userStatusList=new ArrayList<UserStatus>();
        String tenantKey=Util.null2String(user.getTenantKey());//查询当前租户
        userStatusList.add(UserStatus.normal);
        TreeTypeEnum typeEnum=TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
        Object actions=null;
        // Employees in a DEPT_HRM tree use the node's hrmAction; every other type uses its action.
        if(Utils.equals(typeEnum, TreeTypeEnum.DEPT_HRM)){
            actions=node.get("hrmAction");
        }else{
            actions=node.get("action");
        }
        //newSortAction返回值
        TreeActionDTO treeActionDTO =new TreeActionDTO(actions,null,pageId,compId,Util.null2String(node.get("id")),typeEnum,likeNameHrmEmployeeList,new ArrayList<HrmDepartment>(),null,null,null,true,user);
        Map<String,Object> newActions=treeDataSourceUtil.newSortActions(treeActionDTO);

        // Avatars and department names for all employees are loaded in bulk before the node loop.
        Map<Long, HrmAvatarInfos> avatarInfosMap = getAvatarMapsFromHrmEmployeeList(likeNameHrmEmployeeList,user);
        Map<Long,HrmDepartment> departmentMap = getDepartmentFromHrmEmployee(likeNameHrmEmployeeList,user);

        for(HrmEmployee hrmEmployee : likeNameHrmEmployeeList){
            WeaTreeNode weaTreeNode=new WeaTreeNode();
            weaTreeNode.setId(Util.null2String(node.get("id"))+ Separator+Util.null2String( hrmEmployee.getId()));
            weaTreeNode.setTitle(Util.null2String(hrmEmployee.getUsername()));
            weaTreeNode.setContent(Util.null2String(hrmEmployee.getUsername()));
            weaTreeNode.setType(WeaTreeNodeTypeEnum.Employee.name());
            Boolean isLeaf=true;
            List<WeaTreeNode>childrenList=new ArrayList<WeaTreeNode>();
            // A custom node belongs to this employee when its parentId equals the employee id as
            // text; each match becomes a child and makes the employee expandable.
            for(WeaTreeNode customNode:customNodeList){
                if(customNode.getParentId().equals( Util.null2String( hrmEmployee.getId()))){//父节点为当前人员
                    childrenList.add(customNode);
                    isLeaf=false;
                }
            }
            weaTreeNode.setChildren(childrenList);
            weaTreeNode.setIsLeaf(isLeaf);
            weaTreeNode.setDisabled(false);
            // The parentId is the employee's department id, the link getDeptTreeByDeptInfo uses to
            // place this node.
            weaTreeNode.setParentId(Util.null2String(hrmEmployee.getDepartment()));
            weaTreeNode.setIcon("");
            //newSortActions返回值
            Map<String,Object> customParameters=new HashMap<String,Object>();
            //传入值
            Map<String,Object> data=new HashMap<String,Object>();
            data.put("hrmId",Util.null2String(hrmEmployee.getId()));
            data.put("Username",Util.null2String(hrmEmployee.getUsername()));
            treeActionDTO.setDataMap(data);
            treeActionDTO.setActions(newActions.get("actions"));
            treeActionDTO.setSearchUsedFields(false);
            customParameters=treeDataSourceUtil.newSortActions(treeActionDTO);
            customParameters.put("hrmId",Util.null2String(hrmEmployee.getId()));
            customParameters.put("department", Optional.ofNullable(departmentMap.get(hrmEmployee.getDepartment())).map(HrmDepartment::getName).orElse(""));
            customParameters.put("p5", Optional.ofNullable(avatarInfosMap.get(hrmEmployee.getId())).map(Avatar::getP5).map(v -> Long.toString(v)).orElse(""));
            customParameters.put("treeNodeType",TreeNodeType);
            weaTreeNode.setCustomParameters(customParameters);
            weaTreeNode.setDisabledCheck(false);
            result.add(weaTreeNode);
        }
        return result;
    }

    //把自定义、人员结果放到部门节点中
    public List<WeaTreeNode> getDeptTreeByDeptInfo(Map<String, Object> node, List<WeaTreeNode> WeaResult, List<HrmDepartmentComInfo> HrmDepartmentComInfoList, String compId, String pageId, String TreeNodeType,SimpleEmployee user) {

        List<WeaTreeNode>result=new ArrayList<WeaTreeNode>();
        // An empty department list returns at once, so no query or action call is made.
        if(HrmDepartmentComInfoList.isEmpty()){
            return result;
        }
        String tenantKey=Util.null2String(user.getTenantKey());//查询当前租户
        Object actions=null;
        TreeTypeEnum typeEnum=TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
        // Departments in a DEPT_HRM tree use the node's depAction; every other type uses its
        // action.
        if(Utils.equals(typeEnum, TreeTypeEnum.DEPT_HRM)){
            actions=node.get("depAction");
        }else{
            actions=node.get("action");
        }
        // Full department records are loaded so the action DTO gets entity objects for every
        // department in the list.
        List<Long> ids=HrmDepartmentComInfoList.stream().map(e-> e.getId()).collect(Collectors.toList());
        List<HrmDepartment> AllList = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setTenantKey(tenantKey).setIds(ids), HrmConditionResultType.BEAN.name());
        //newSortAction返回值
        TreeActionDTO treeActionDTO =new TreeActionDTO(actions,null,pageId,compId,Util.null2String(node.get("id")),typeEnum,new ArrayList<HrmEmployee>(),AllList,null,null,null,true,user);
        Map<String,Object> newActions=treeDataSourceUtil.newSortActions(treeActionDTO);

        for(HrmDepartmentComInfo hrmDepartmentComInfo:HrmDepartmentComInfoList){
            WeaTreeNode weaTreeNode=new WeaTreeNode();
            weaTreeNode.setId(Util.null2String(node.get("id"))+ Separator+Util.null2String( hrmDepartmentComInfo.getId()));
            weaTreeNode.setTitle(Util.null2String(hrmDepartmentComInfo.getName()));
            weaTreeNode.setContent(Util.null2String(hrmDepartmentComInfo.getName()));
            Boolean isLeaf=true;
            List<WeaTreeNode>childrenList=new ArrayList<WeaTreeNode>();
            // Every result node whose parentId equals this department id becomes a child and makes
            // the department expandable.
            for(WeaTreeNode wea:WeaResult){
                if(wea.getParentId().equals( Util.null2String( hrmDepartmentComInfo.getId()))){//父节点为当前部门
                    childrenList.add(wea);
                    isLeaf=false;
                }
            }
            weaTreeNode.setChildren(childrenList);
            weaTreeNode.setIsLeaf(isLeaf);
            weaTreeNode.setDisabled(false);
            // The department's own parent id becomes parentId, which getTreeByDeptResult later
            // uses for nesting.
            weaTreeNode.setParentId(Util.null2String(hrmDepartmentComInfo.getParent()));
            weaTreeNode.setIcon("");
            weaTreeNode.setType(WeaTreeNodeTypeEnum.Department.name());
            //newSortActions返回值
            Map<String,Object> customParameters=new HashMap<String,Object>();
            //传入值
            Map<String,Object> data=new HashMap<String,Object>();
            data.put("deptId",Util.null2String(hrmDepartmentComInfo.getId()));
            data.put("deptName",Util.null2String(hrmDepartmentComInfo.getName()));
            treeActionDTO.setDataMap(data);
            treeActionDTO.setActions(newActions.get("actions"));
            treeActionDTO.setSearchUsedFields(false);
            customParameters=treeDataSourceUtil.newSortActions(treeActionDTO);
            customParameters.put("deptId",Util.null2String(hrmDepartmentComInfo.getId()));
            customParameters.put("icon",HrmCommonIconUtil.leftTreeDepartment());
            customParameters.put("treeNodeType",TreeNodeType);
            weaTreeNode.setCustomParameters(customParameters);
            weaTreeNode.setDisabledCheck(false);
            result.add(weaTreeNode);
        }
        return result;
    }

    //获取部门下级集合
    public List<WeaTreeNode> getTreeByDeptResult(List<WeaTreeNode> DeptResult, WeaTreeNode weaTreeNode) {

        // A department is collected when its non-empty parentId occurs in this node's id, which
        // has the form "<nodeId>_<deptId>"; departments with an empty parentId are roots and are
        // never collected.
        List<WeaTreeNode> childList=new ArrayList<WeaTreeNode>();
        for(WeaTreeNode Dept:DeptResult ){
            if(!Dept.getParentId().equals("")){//不循环Parent为空的部门——根部门
                if(weaTreeNode.getId().contains(Dept.getParentId())){
                    childList.add(Dept);
                }
            }
        }
        // Existing children, such as employee or custom nodes, are kept after the nested
        // departments.
        if(childList.size()>0){
            //如果已有Children需要追加
            if(weaTreeNode.getChildren()!=null){
                childList.addAll(weaTreeNode.getChildren());
            }
            weaTreeNode.setChildren(childList);
            weaTreeNode.setIsLeaf(false);
        }
        // The nested departments are returned so the caller can remove them from the top level.
        return childList;
    }

    //列表模糊搜索，移除不匹配且没有匹配孩子的节点
    public List<WeaTreeNode> getCustomNodeSearchData(List<WeaTreeNode> allChildResult, String search) {
        // Prunes the list in place and returns the same list. A node stays when its title contains
        // the search text and it has no children or keeps at least one after pruning, or when its
        // title does not match but a child survives; every node must have a non-null children
        // list.
        for(int i=0;i<allChildResult.size();i++){
            String title=allChildResult.get(i).getTitle();
            List<WeaTreeNode> ChildWeaTreeNodes=allChildResult.get(i).getChildren();
            if(!title.contains(search)&&ChildWeaTreeNodes.size()==0){//标题不包含搜索内容且没有孩子节点直接移除
                // After a removal i is decremented, so the element that moved into index i is
                // checked next instead of being skipped.
                allChildResult.remove(i);//移除后下标回退，避免跳过元素
                i--;
                getCustomNodeSearchData(allChildResult,search);//然后重新执行一下方法
            }else if(ChildWeaTreeNodes.size()>0){//如果存在孩子节点，需要根据孩子节点数据判断条件
                if(!title.contains(search)){//判断是否包含
                    int length=getCustomNodeSearchData(ChildWeaTreeNodes,search).size();
                    if(length==0){//是否孩子节点结果为0
                        allChildResult.remove(i);//移除后下标回退，避免跳过元素
                        i--;
                        getCustomNodeSearchData(allChildResult,search);//然后重新执行一下方法
                    }
                }else{
                    // A matching title with children is still removed when none of its children
                    // survive pruning.
                    int length=getCustomNodeSearchData(ChildWeaTreeNodes,search).size();
                    if(length==0){
                        allChildResult.remove(i);//移除后下标回退，避免跳过元素
                        i--;
                    }
                }
            }
        }
        return allChildResult;
    }

    //根据TreeNodeType，获取类型对应的参数值
    public Map<String, Object> getCustomHrmCommonParamMap(String TreeNodeType, List<Map<String, Object> > customHrmCommonParamList) {
        // Returns the last map whose TreeNodeType equals the given type, or null when none
        // matches. The test uses String.equals, so a numeric TreeNodeType in the JSON, such as 2
        // rather than "2", never matches.
        Map<String, Object> customHrmCommonParamMap=null;
        if (customHrmCommonParamList.size() > 0) {
            for (Map<String, Object>map:customHrmCommonParamList) {
                if (TreeNodeType.equals(map.get("TreeNodeType"))) {
                    customHrmCommonParamMap = map;
                }
            }
        }
        return customHrmCommonParamMap;
    }

    //组装查询部门下级部门的入参
    public HrmOrganizationExtendDto getHrmOrganizationExtendDto(List<Long> ids, String tenantKey, Map customHrmCommonParamMap) {
        // The custom parameter map, possibly null, is passed as the extend map on every
        // child-department query built here.
        HrmOrganizationExtendDto hrmOrganizationExtendDto = new HrmOrganizationExtendDto();
        hrmOrganizationExtendDto.setIds(ids);
        hrmOrganizationExtendDto.setTenantKey(tenantKey);
        hrmOrganizationExtendDto.setExtendMap(customHrmCommonParamMap);
        return hrmOrganizationExtendDto;
    }

    public Map<String, Object> getNodeRightMap() {
        return nodeRightMap;
    }

    /**
     * The value is forwarded to every custom-node command call, so it is set before any tree is
     * built.
     */
    public void setNodeRightMap(Map<String, Object> nodeRightMap) {
        this.nodeRightMap = nodeRightMap;
    }

    public Map<String, List<VformField>> getAllNodesFields() {
        return allNodesFields;
    }

    /**
     * The value is forwarded to the custom-node, sorting and icon calls, so it is set before any
     * tree is built.
     */
    public void setAllNodesFields(Map<String, List<VformField>> allNodesFields) {
        this.allNodesFields = allNodesFields;
    }

}
