package com.zalmevel.ebuilder.form.base.utils.tree;

import com.alibaba.druid.util.Utils;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.domain.organization.HrmCommonOrder;
import com.zalmevel.common.hrm.domain.organization.HrmCommonOrderDescType;
import com.zalmevel.common.hrm.domain.organization.HrmConditionResultType;
import com.zalmevel.common.hrm.domain.organization.HrmOrgCondition;
import com.zalmevel.common.hrm.domain.organization.HrmOrgEmpCondition;
import com.zalmevel.common.hrm.entity.HrmAvatarInfos;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.HrmCommonLeftTreeService;
import com.zalmevel.common.hrm.util.HrmCommonIconUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.entity.EbTreeRuntimeContext;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.teams.api.user.UserStatus;
import com.zalmevel.teams.domain.user.Avatar;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection its own tenantKey, pageId, employeeId and nodes state.
 */
@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService {
    private static final Logger log = LoggerFactory.getLogger(TreeUtil.class);
    private List<Map<String, Object>> nodes;

    private String tenantKey;

    private String pageId;

    private Long employeeId;

    /**
     * Holds the refresh filter for the current thread only. sortFirstNodeTree reads it from the
     * thread that calls it.
     */
    public ThreadLocal<Map<String, RefreshTreeDTO>> refreshFilter = new ThreadLocal<>();


    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private HrmCommonLeftTreeService hrmCommonLeftTreeService;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;

    @Autowired
    ObjDao objDao;

    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;

    /**
     * 从eventlist中解析出目标事件的请求参数
     */
    public List<Map<String,Object>> getParamList( List<Map<String,Object>> eventlist, String actionEventId){
        List<Map<String,Object>> paramList = new ArrayList<>();
        for (Map<String,Object> event : eventlist){
            String eventId = Util.null2String(event.get("id"));
            // The id is a path of event ids joined by "_", e.g. "a_b_c": "a" is matched at this
            // level and "b_c" is passed down to the nested "events" list.
            String[] eventIdArr = actionEventId.split("_");
            if (!Util.isNotEmpty(eventIdArr)){
                continue;
            }
            List<String> eventIdList = new ArrayList<>(Arrays.asList(eventIdArr));
            if (Utils.equals(eventId, eventIdArr[0])){
                //准备获取参数信息的eventId拆解后，当前遍历的eventId为最后一项，直接进行赋值退出
                if (eventIdArr.length <=1) {
                    Map<String,Object> linkInfo = (Map<String, Object>) event.get("linkInfo");
                    if(Util.isNotEmpty(linkInfo.get("params"))) {
                        paramList = (List<Map<String, Object>>) linkInfo.get("params");
                    }
                    break;
                }
                eventIdList.remove(0);
                String eventIdStr = String.join("_",eventIdList);
                // 存在下一层级
                if (Util.isNotEmpty(event.get("events"))){
                    List<Map<String,Object>> nextEventList =  (List<Map<String, Object>>) event.get("events");
                    paramList = getParamList(nextEventList,eventIdStr);
                    break;
                }

            }
        }
        // Empty when no event along the path matches.
        return paramList;
    }

    /**
     * 对第一层级节点排序
     * @param tree 树节点返回的数据
     * @param firstNodeData 默认、设置表起始角色、设置表最终角色对应的第一层级节点id
     * @param nodes 数据源组件配置的所有的数据节点信息
     */
    public List<Map<String, String>> sortFirstNodeTree(List<Map<String, String>> tree, List<Map<String, List<String>>> firstNodeData, List<Map<String, Object>> nodes) {
        List<Map<String,Object>> data = new ArrayList<>();
        EbTreeRuntimeContext context = new EbTreeRuntimeContext();
        // Copies properties with matching names (such as tenantKey, pageId, employeeId) into the
        // runtime context sent over RPC. The per-thread refresh filter is added separately.
        BeanUtils.copyProperties(this,context);
        context.setRefreshFilter(refreshFilter.get());
        //对第一级节点按照实体进行排序，该实体可为多实体
        //比如1个业务人员，有3个部门实体数据属于他，那么把这三个部门的排序顺序放到树节点数据的第一层级
        for (Map<String, Object> node : nodes) {
          data.addAll(ebFormRuntimeService.doSortFirstNodeTree(context,node,firstNodeData)) ;
        }
        //重置第一层级的排序号，通过重合的条件进行重置
        for (int a  = 0; a < data.size();a++){
            Map<String,Object> d = data.get(a);
            for (Map<String,String> t : tree){
                if (Util.null2String(t.get("id")).contains(Util.null2String(d.get("id")))){
                    t.put("order",Util.null2String(a));
                }
            }
        }
        // Orders are compared as strings, not numbers.
        List<Map<String, String>>  sortTree = tree.stream().sorted(Comparator.comparing(e -> Util.null2String(e.get("order")))).collect(Collectors.toList());
        return sortTree;

    }

    /**
     * 对第一层级节点排序
     * @param node 数据
     * @param firstNodeData  数据/组织架构按照实体进行查询后的数据id List
     */
    public List<Map<String, Object>> doSortFirstNodeTree(Map<String, Object> node, List<Map<String, List<String>>> firstNodeData) {
        List<Map<String,Object>> data = new ArrayList<>();
        for (Map<String, List<String>> firstNodeDataMap : firstNodeData){
            // Only the first map that has this node's id is used. The break below ends the loop
            // after it, even if that map gave no ids.
            if(!firstNodeDataMap.containsKey(Util.null2String(node.get("id")))){
                continue;
            }
            Map<String,Object> dataSet = (Map<String,Object>)node.get("dataset");
            String currentObjId =(String) dataSet.get("id");
            List<Map<String,Object>> orders =(List<Map<String,Object>>) node.get("orderFields");
            StringBuilder orderBy =  getOrderBy(Util.getLongValue(currentObjId),orders);
            // Only values that parse as Long get into the IN list, so the SQL text gets just
            // digits, minus signs and commas. Blank or non-numeric ids are dropped.
            String ids = joinNumericIds(firstNodeDataMap.get(Util.null2String(node.get("id"))));
            String sql = "";
            // With no usable ids there is no query, and this node adds nothing to the result.
            if (Util.isNotEmpty(ids)) {
                // Physical-table objects are read from their own table. All others are read from
                // the shared ebdf_data table.
                if (physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(currentObjId)))  {
                    Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(currentObjId), tenantKey);
                    sql = "select id from " + Util.null2String(obj.getTableName()) +" where id in (" + ids + ") "+orderBy;
                }else{
                    sql = "select id from ebdf_data where id in(" + ids + ") "+orderBy;
                }
                data.addAll(fieldDao.executeSelectSql(sql));
            }
            break;
        }
        return data;
    }

    /**
     * 将数据id列表拼接为逗号分隔的数值串，非数值项不参与拼接
     */
    private static String joinNumericIds(List<?> idList) {
        if (idList == null) {
            return "";
        }
        List<String> result = new ArrayList<>();
        for (Object id : idList) {
            String value = StringUtils.trim(Util.null2String(id));
            if (StringUtils.isEmpty(value)) {
                continue;
            }
            try {
                result.add(Long.toString(Long.parseLong(value)));
            } catch (NumberFormatException e) {
                log.warn("ignore non-numeric id: {}", value);
            }
        }
        return String.join(",", result);
    }

    /**
     * 组织结构路由
     *
     * @param nextNode             根节点下一节点数据的配置
     * @param defaultExpandedLevel 默认展开几层
     * @param TopHrmDepartment     根节点(组织架构)
     */
    public List<WeaTreeNode> getOrganizationStructure(String TreeNodeType,Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, String compId, HrmDepartment TopHrmDepartment) {
        // Always returns null. The overload that takes customHrmCommonParamMap builds the tree.
        return null;
    }

    /**
     * 组织结构路由
     *
     * @param nextNode             根节点下一节点数据的配置
     * @param defaultExpandedLevel 默认展开几层
     * @param TopHrmDepartment     根节点(组织架构)
     * @return 所有的组织结构
     */
    public List<WeaTreeNode> getOrganizationStructure(String TreeNodeType, Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, String compId, HrmDepartment TopHrmDepartment, Map<String, Object> customHrmCommonParamMap) {
        List<WeaTreeNode> returnOrganizationStructureList = new ArrayList<>();
        List<Long> virtualIdList = new ArrayList<>();
        // A virtualId switches the employee lookup below from real department membership to the
        // virtual department.
        if (Util.isNotEmpty(customHrmCommonParamMap) && customHrmCommonParamMap.containsKey("virtualId")) {
            virtualIdList.add(Long.valueOf(String.valueOf(customHrmCommonParamMap.get("virtualId"))));
        }
        LocalDateTime t0 = LocalDateTime.now();
        // 声明节点信息
        WeaTreeNode TopWeaTreeNode = new WeaTreeNode();
        // 设置节点信息
        TopWeaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(TopHrmDepartment.getId()));
        TopWeaTreeNode.setTitle(Util.null2String(TopHrmDepartment.getName()));
        TopWeaTreeNode.setContent(Util.null2String(TopHrmDepartment.getName()));
        TopWeaTreeNode.setDisabled(false);
        TopWeaTreeNode.setParentId("");
        TopWeaTreeNode.setIcon("");
        TopWeaTreeNode.setType(WeaTreeNodeTypeEnum.Department.name());
        //设置节点数据集信息
        Map<String, Object> customParameters = new HashMap<>();
        // 处理数据行的动作集合
        List<HrmDepartment> topDeptList = new ArrayList<>();
        topDeptList.add(TopHrmDepartment);
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);
        TreeActionDTO treeActionDTO = new TreeActionDTO(node.get("depAction"), null, pageId, compId,
                Util.null2String(node.get("id")), TreeTypeEnum.DEPT_HRM, new ArrayList(), topDeptList, null, null, null, true, user);
        // The first call resolves the configured actions. The second call, after the department's
        // data map is set, binds them to this department.
        Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
        Map<String, Object> data = new HashMap<>();
        data.put("deptId", Util.null2String(TopHrmDepartment.getId()));
        data.put("deptName", Util.null2String(TopHrmDepartment.getName()));
        treeActionDTO.setActions(newActions.get("actions"));
        treeActionDTO.setDataMap(data);
        customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);
        customParameters.put("deptId", Util.null2String(TopHrmDepartment.getId()));
        // ICON
        customParameters.put("icon", HrmCommonIconUtil.leftTreeDepartment());
        // 赋值节点类型
        customParameters.put("treeNodeType", TreeNodeType);
        TopWeaTreeNode.setCustomParameters(customParameters);
        // 根节点允许勾选
        TopWeaTreeNode.setDisabledCheck(false);
        HrmDepartment hrmDepartment = new HrmDepartment();
        hrmDepartment.setId(TopHrmDepartment.getId());
        hrmDepartment.setName(TopHrmDepartment.getName());
        Boolean isLeaf = true;
        // Above 1, children are built recursively with one level fewer. At exactly 1, children are
        // only counted to decide isLeaf. At 0 or below, the node stays a leaf.
        if (defaultExpandedLevel > 1) {
            List<WeaTreeNode> childrenList = getChildrenByDept(TreeNodeType, hrmDepartment, node, nextNode, defaultExpandedLevel - 1, tenantKey, compId, customHrmCommonParamMap);
            if (childrenList.size() > 0) {
                TopWeaTreeNode.setChildren(childrenList);
                isLeaf = false;
            }
        } else if (defaultExpandedLevel == 1) {
            // Resets the clock so the timing log covers only the child queries.
            t0 = LocalDateTime.now();
            List<Long> ids = new ArrayList<>();
            ids.add(hrmDepartment.getId());
            List<HrmDepartment> childHrmDepartmentList = hrmCommonLeftTreeService.queryOrginationChildren(getHrmOrganizationExtendDto(ids, tenantKey, customHrmCommonParamMap));
            List<UserStatus> userStatusList = new ArrayList<>();
            userStatusList.add(UserStatus.normal);
            List<HrmEmployee> userList = new ArrayList<>();
            if (virtualIdList.size() > 0) {
                //查询用户
                userList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setVirtualDepartmentIds(Arrays.asList(hrmDepartment.getId())).setVirtualIds(virtualIdList)
                        .setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc)))
                        .setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.BEAN.name());
            } else {
                //查询用户
                userList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setDepartmentIds(Arrays.asList(hrmDepartment.getId())).setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc))).setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.BEAN.name());
            }
            log.info("tip1-组织结构-TopDept-下级部门和人员耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            // The node counts as non-leaf when it has any sub-department or any employee with
            // normal status.
            int num = childHrmDepartmentList.size() + userList.size();
            if (num > 0) {
                isLeaf = false;
            }
        }
        TopWeaTreeNode.setIsLeaf(isLeaf);
        returnOrganizationStructureList.add(TopWeaTreeNode);
        return returnOrganizationStructureList;
    }

    /**
     * 仅包含部门树
     *
     * @param TreeNodeType         节点数据的类型
     * @param node                 根节点的配置
     * @param nextNode             下级节点的配置
     * @param defaultExpandedLevel 默认展开几层
     * @param tenantKey            租户key
     * @param compId               组件id
     * @param TopHrmDepartment     根节点信息
     */
    public List<WeaTreeNode> getOrganizationDepartment(String TreeNodeType, Map<String, Object> node,
                                                       List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, String compId, HrmDepartmentComInfo TopHrmDepartment) {
        // Always returns null. The overload that takes customHrmCommonParamMap builds the tree.
        return null;
    }

    /**
     * 仅包含部门树
     *
     * @param TreeNodeType         节点类型
     * @param node                 根节点的配置
     * @param nextNode             下级节点的配置
     * @param defaultExpandedLevel 默认展开几层
     * @param tenantKey            租户key
     * @param compId               组件id
     * @param TopHrmDepartment     根节点信息
     */
    public List<WeaTreeNode> getOrganizationDepartment(String TreeNodeType, Map<String, Object> node,
                                                       List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, String compId, HrmDepartmentComInfo TopHrmDepartment, Map<String, Object> customHrmCommonParamMap) {
        List<WeaTreeNode> returnOrganizationDepartmentList = new ArrayList<>();
        LocalDateTime t0 = LocalDateTime.now();
        WeaTreeNode TopWeaTreeNode = new WeaTreeNode();
        TopWeaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(TopHrmDepartment.getId()));
        TopWeaTreeNode.setTitle(Util.null2String(TopHrmDepartment.getName()));
        TopWeaTreeNode.setContent(Util.null2String(TopHrmDepartment.getName()));
        TopWeaTreeNode.setDisabled(false);
        TopWeaTreeNode.setParentId("");
        TopWeaTreeNode.setIcon("");
        TopWeaTreeNode.setType(WeaTreeNodeTypeEnum.Department.name());
        Map<String, Object> customParameters = new HashMap<>();
        List<Long> topHrmDeptIds = new ArrayList<>();
        topHrmDeptIds.add(TopHrmDepartment.getId());
        // Loads the top department as a HrmDepartment entity, because the action DTO takes that
        // type rather than the cache info object.
        List<HrmDepartment> AllList = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setTenantKey(tenantKey).setIds(topHrmDeptIds), HrmConditionResultType.BEAN.name());
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);
        TreeTypeEnum typeEnum = TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
        TreeActionDTO treeActionDTO = new TreeActionDTO(node.get("action"), null, pageId, compId,
                Util.null2String(node.get("id")), typeEnum, new ArrayList(), AllList, null, null, null, true, user);
        // Same two-step resolution: first the actions, then the actions bound to this department's
        // data map.
        Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
        Map<String, Object> data = new HashMap<>();
        data.put("deptId", Util.null2String(TopHrmDepartment.getId()));
        data.put("deptName", Util.null2String(TopHrmDepartment.getName()));
        treeActionDTO.setDataMap(data);
        treeActionDTO.setActions(newActions.get("actions"));
        treeActionDTO.setSearchUsedFields(false);
        customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);
        customParameters.put("deptId", Util.null2String(TopHrmDepartment.getId()));
        // 前缀为leftTree的图标(ICON)名称
        customParameters.put("icon", HrmCommonIconUtil.leftTreeDepartment());
        customParameters.put("treeNodeType", TreeNodeType);
        TopWeaTreeNode.setCustomParameters(customParameters);
        TopWeaTreeNode.setDisabledCheck(false);
        HrmDepartment hrmDepartment = new HrmDepartment();
        hrmDepartment.setId(TopHrmDepartment.getId());
        hrmDepartment.setName(TopHrmDepartment.getName());
        Boolean isLeaf = true;
        List<Long> ids = new ArrayList<>();
        ids.add(hrmDepartment.getId());
        // Children are queried once and used both for the recursive build and for the leaf check
        // at level 1.
        List<HrmDepartment> childHrmDepartmentList = hrmCommonLeftTreeService.queryOrginationChildren(getHrmOrganizationExtendDto(ids, tenantKey, customHrmCommonParamMap));
        // In this tree, level 1 checks only for sub-departments. Employees do not count.
        if (defaultExpandedLevel > 1) {
            List<WeaTreeNode> childrenList = getChildrenByHrmOrDept(TreeNodeType, null, hrmDepartment, nextNode, defaultExpandedLevel - 1, node, childHrmDepartmentList, tenantKey, compId, customHrmCommonParamMap);
            if (childrenList.size() > 0) {
                TopWeaTreeNode.setChildren(childrenList);
                isLeaf = false;
            }
            log.info("====下级部门总数:{}", childrenList.size());
        } else if (defaultExpandedLevel == 1) {
            if (childHrmDepartmentList.size() > 0) {
                isLeaf = false;
            }
        }
        TopWeaTreeNode.setIsLeaf(isLeaf);
        returnOrganizationDepartmentList.add(TopWeaTreeNode);
        return returnOrganizationDepartmentList;
    }

    /**
     * 我的粉丝
     *
     * @param userId               配置页的登录人
     * @param nextNode             根节点下一节点数据的配置
     * @param defaultExpandedLevel 默认展开几层
     */
    public List<WeaTreeNode> getMyFans(String TreeNodeType, Long userId, Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, String compId, List<String> primaryIdList) {
        // Always returns null. The overload that takes customHrmCommonParamMap builds the tree.
        return null;
    }

    /**
     * 我的粉丝
     *
     * @param userId               配置页的登录人
     * @param nextNode             根节点下一节点数据的配置
     * @param defaultExpandedLevel 默认展开几层
     */
    public List<WeaTreeNode> getMyFans(String TreeNodeType, Long userId, Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, String compId, List<String> primaryIdList, Map<String, Object> customHrmCommonParamMap) {
        List<WeaTreeNode> returnMyFansList = new ArrayList<>();
        // Only the first page, up to 10000 fans, is read.
        com.baomidou.mybatisplus.extension.plugins.pagination.Page<HrmEmployee> ReMyFansList = hrmCommonLeftTreeService.queryMyFans(userId, tenantKey, 1, 10000);
        List<HrmEmployee> AllMyFansList = ReMyFansList.getRecords();
        List<HrmEmployee> MyFansList = new ArrayList<>();
        // The kept fans follow the order of primaryIdList. An id listed twice gives two nodes, and
        // ids not among the fans are dropped.
        if (primaryIdList != null && primaryIdList.size() > 0) {
            List<Long> IdList = new ArrayList<>();
            for (String str : primaryIdList) {
                IdList.add(Util.getLongValue(str));
            }
            for (Long id : IdList) {
                for (HrmEmployee hrmEmployee : AllMyFansList) {
                    if (id.equals(hrmEmployee.getId())){
                        MyFansList.add(hrmEmployee);
                    }
                }
            }

        } else {
            // With no primary ids given, every fan on the page is shown.
            MyFansList = AllMyFansList;
        }
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);
        // 处理数据行的动作集合
        TreeTypeEnum typeEnum = TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
        TreeActionDTO treeActionDTO = new TreeActionDTO(node.get("action"), null, pageId, compId,
                Util.null2String(node.get("id")), typeEnum, MyFansList, new ArrayList(), null, null, null, true, user);
        // The actions are resolved once for all fans. Each fan then re-binds them through its own
        // data map below.
        Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
        // 获取员工头像信息
        Map<Long, HrmAvatarInfos> avatarInfosMap = getAvatarMapsFromHrmEmployeeList(MyFansList);
        // 获取员工部门
        Map<Long, HrmDepartment> departmentMap = getDepartmentFromHrmEmployee(MyFansList);
        if (MyFansList.size() > 0) {
            for (HrmEmployee MyFans : MyFansList) {
                WeaTreeNode weaTreeNode = new WeaTreeNode();
                // Ids take the form "<configNodeId>_<employeeId>", matching the department tree's
                // form.
                weaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(MyFans.getId()));
                weaTreeNode.setTitle(Util.null2String(MyFans.getUsername()));
                weaTreeNode.setContent(Util.null2String(MyFans.getUsername()));
                weaTreeNode.setType(WeaTreeNodeTypeEnum.Employee.name());
                Boolean isLeaf = true;
                if (defaultExpandedLevel > 1) {
                    List<WeaTreeNode> childrenList = getChildrenByHrmOrDept(TreeNodeType, MyFans, null, nextNode, defaultExpandedLevel, node, new ArrayList<>(), tenantKey, compId, customHrmCommonParamMap);
                    if (childrenList.size() > 0) {
                        weaTreeNode.setChildren(childrenList);
                        isLeaf = false;
                    }
                }
                weaTreeNode.setIsLeaf(isLeaf);
                weaTreeNode.setDisabled(false);
                weaTreeNode.setParentId("");
                weaTreeNode.setIcon("");
                // 添加数据行动作集合
                Map<String, Object> customParameters = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("hrmId", Util.null2String(MyFans.getId()));
                data.put("hrmName", Util.null2String(MyFans.getUsername()));
                // The same DTO is mutated for every fan, so each newSortActions call sees only the
                // current fan's data map.
                treeActionDTO.setDataMap(data);
                treeActionDTO.setActions(newActions.get("actions"));
                treeActionDTO.setSearchUsedFields(false);
                customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);
                customParameters.put("hrmId", Util.null2String(MyFans.getId()));
                // Falls back to "" when the employee's department is not in the map.
                customParameters.put("department",Optional.ofNullable(departmentMap.get(MyFans.getDepartment())).map(HrmDepartment::getName).orElse(""));
                // p5 is the avatar's P5 value as text, or "" when the employee has no avatar info.
                customParameters.put("p5",Optional.ofNullable(avatarInfosMap.get(MyFans.getId())).map(Avatar::getP5).map(v -> Long.toString(v)).orElse(""));
                customParameters.put("treeNodeType", TreeNodeType);
                weaTreeNode.setCustomParameters(customParameters);
                weaTreeNode.setDisabledCheck(false);
                returnMyFansList.add(weaTreeNode);
            }
        }
        return returnMyFansList;
    }

    /**
     * 我的下属
     *
     * @param userId               配置页的登录人
     * @param nextNode             根节点下一节点数据的配置
     * @param defaultExpandedLevel 默认展开几层
     * @param type                 我的下属树节点类型
     */
    public List<WeaTreeNode> getDirectReports(String TreeNodeType, Long userId, Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, int type, String compId, List<String> primaryIdList) {
        // Always returns null.
        return null;
    }

}
