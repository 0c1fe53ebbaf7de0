package com.zalmevel.ebuilder.form.base.utils.tree;

import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.hrm.domain.organization.HrmCommonOrder;
import com.zalmevel.common.hrm.domain.organization.HrmCommonOrderDescType;
import com.zalmevel.common.hrm.domain.organization.HrmConditionResultType;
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
import com.zalmevel.teams.api.user.UserStatus;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.domain.user.Avatar;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * Prototype scope gives each injection its own instance, because pageId and employeeId are held as
 * per-request state in fields.
 */
@Component
@Scope("prototype")
public class TreeUtil  implements MultilangSetService {

	private static final Logger log = LoggerFactory.getLogger(TreeUtil.class);
	
	
	private String pageId;

	private Long employeeId;

	@Autowired
	private HrmCommonLeftTreeService hrmCommonLeftTreeService;

	@Autowired
	private HrmCommonEmployeeService hrmCommonEmployeeService;

	@Autowired
	private TreeDataSourceUtil treeDataSourceUtil;


	/**
	 * 根据部门对象获取Child广度优先北门工具
	 *
	 *
	 * @param TreeNodeType
	 * @param hrmDepartment
	 * @param node
	 * @param nextNode
	 * @param defaultExpandedLevel
	 * @param tenantKey
	 * @param compId
	 * @param customHrmCommonParamMap
	 * @return
	 */
	public List<WeaTreeNode> getChildrenByDept( String TreeNodeType, HrmDepartment hrmDepartment, Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey,String compId,Map<String, Object> customHrmCommonParamMap) {
		// Builds the children of one department: its child departments and then its direct
		// employees, recursing while defaultExpandedLevel is above 1. For example, level 2 fills
		// the children and grandchildren, level 1 only sets isLeaf on the children.
		List<WeaTreeNode> ChildrenList = new ArrayList<WeaTreeNode>();
//		根据部门id获取下级部门和直接人员
		LocalDateTime t0 = LocalDateTime.now();
		List<Long> ids = new ArrayList<Long>();
		List<Long> virtualIdList = new ArrayList<Long>();
		if (Util.isNotEmpty(customHrmCommonParamMap)) {
			if (customHrmCommonParamMap.containsKey("virtualId")) {
				// The value is parsed through its string form, so any non-numeric virtualId throws
				// NumberFormatException.
				virtualIdList.add(Long.valueOf(String.valueOf(customHrmCommonParamMap.get("virtualId"))));
			}
		}
		ids.add(hrmDepartment.getId());
		List<HrmDepartment> childHrmDepartmentList = hrmCommonLeftTreeService.queryOrginationChildren(getHrmOrganizationExtendDto(ids, tenantKey, customHrmCommonParamMap));
		log.info("tip1-TopDept-下级部门耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
		List<Long> childIds = new ArrayList<Long>();
		for (HrmDepartment childHrmDepartment : childHrmDepartmentList) {
			childIds.add(childHrmDepartment.getId());
		}
//		计算下级部门
		t0 = LocalDateTime.now();
		List<HrmDepartment> nextChildDepartmentList = new ArrayList<HrmDepartment>();
		List<SimpleEmployee> nextSimpleEmployeeList = new ArrayList<SimpleEmployee>();
//        查询下级部门的子部门
		if (childIds.size() > 0) {
			nextChildDepartmentList = hrmCommonLeftTreeService.queryOrginationChildren(getHrmOrganizationExtendDto(childIds, tenantKey, customHrmCommonParamMap));
		}
		List<UserStatus> userStatusList = new ArrayList<UserStatus>();
		userStatusList.add(UserStatus.normal);
		List<Long> userIdList = new ArrayList<Long>();
//      根据部门id查询人员信息
		if (virtualIdList.size() > 0) {
			// With a virtual id, employees are looked up through virtual department membership
			// instead of real departments; the same switch is made in every employee query of this
			// class.
			userIdList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setTenantKey(tenantKey).setVirtualDepartmentIds(childIds).setUserStatusList(userStatusList), null);
		} else {
			userIdList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setTenantKey(tenantKey).setDepartmentIds(childIds).setUserStatusList(userStatusList), null);
		}

		if (userIdList.size() > 0) {
			nextSimpleEmployeeList = hrmCommonEmployeeService.getEmployeeByIds(userIdList, tenantKey);
		}
		log.info("tip2-Dept-下级-下级部门和人员耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));

		SimpleEmployee user = new SimpleEmployee();
		user.setId(employeeId);
		user.setTenantKey(tenantKey);
		// Actions are computed once for all child departments; inside the loop only the data map
		// changes before newSortActions is called again per node.
		TreeActionDTO treeActionDTO = new TreeActionDTO(node.get("depAction"), null, pageId, compId, Util.null2String(node.get("id")), TreeTypeEnum.DEPT_HRM, new ArrayList<HrmEmployee>(), childHrmDepartmentList, null, null, null, true, user);
		Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
		for (HrmDepartment childHrmDepartment : childHrmDepartmentList) {
			List<WeaTreeNode> childHrmWeaTreeNodeList = new ArrayList<WeaTreeNode> ();
			WeaTreeNode weaTreeNode = new WeaTreeNode();
			// Node ids are "<config node id>_<department id>", the format isOrganizationNodeByPid
			// splits on underscore.
			weaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(childHrmDepartment.getId()));
			weaTreeNode.setTitle(Util.null2String(childHrmDepartment.getName()));
			weaTreeNode.setContent(Util.null2String(childHrmDepartment.getName()));
			Boolean isLeaf = true;
			if (defaultExpandedLevel > 1) {
				List<HrmDepartment> localChildDepartmentList = new ArrayList<HrmDepartment>();
				for (HrmDepartment nextChildDepartment : nextChildDepartmentList) {
					// getParent() is compared with equals, so a department returned without a
					// parent would throw here.
					if (nextChildDepartment.getParent().equals(childHrmDepartment.getId())) {
						localChildDepartmentList.add(nextChildDepartment);
					}
				}
				List<SimpleEmployee> localChildSimpleEmployeeList = new ArrayList<SimpleEmployee>();
				if (nextSimpleEmployeeList != null && nextSimpleEmployeeList.size() > 0) {
					for (SimpleEmployee simpleEmployee : nextSimpleEmployeeList) {
						// Matches on the employee's department id; an employee whose department is
						// null would throw here, so the batch query must return employees with a
						// department set.
						if (simpleEmployee.getDepartment().getId().equals(childHrmDepartment.getId())) {
							localChildSimpleEmployeeList.add(simpleEmployee);
						}
					}
				}
				// The child departments passed here are only those whose parent is this child,
				// taken from the batch query above, so each level costs one department query
				// instead of one per department.
				List<WeaTreeNode> nextChildHrmDepartmentList = getChildrenByHrmOrDept(TreeNodeType, null, childHrmDepartment, nextNode, defaultExpandedLevel - 1, node, localChildDepartmentList, tenantKey, compId, customHrmCommonParamMap);
				List<WeaTreeNode> nextChildEmployeeList = searchEmployeeList(TreeNodeType, node, nextNode, defaultExpandedLevel - 1, tenantKey, childHrmDepartment, localChildSimpleEmployeeList,compId,customHrmCommonParamMap);
				nextChildHrmDepartmentList.addAll(nextChildEmployeeList);
				// isLeaf is cleared only when employees are found; child departments alone leave
				// the node marked as a leaf even though its children list is filled.
				if (nextChildEmployeeList.size() > 0) {isLeaf = false;}
				weaTreeNode.setChildren(nextChildHrmDepartmentList);
			} else if (defaultExpandedLevel == 1) {
				for (HrmDepartment nextChildDepartment : nextChildDepartmentList) {
					if (nextChildDepartment.getParent().equals(childHrmDepartment.getId())) {
						isLeaf = false;
						break;
					}
				}

				List<HrmEmployee> userList = new ArrayList<HrmEmployee>();
				// Runs one employee query per child department, so the cost of this level grows
				// with the number of child departments.
				if (virtualIdList.size() > 0) {
					userList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setTenantKey(tenantKey).setUserStatusList(userStatusList).setVirtualDepartmentIds(Arrays.asList(childHrmDepartment.getId())).setVirtualIds(virtualIdList).setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc))),HrmConditionResultType.BEAN.name());
				} else {
					userList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setDepartmentIds(Arrays.asList(childHrmDepartment.getId())).setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc))).setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.BEAN.name());
				}
				if (userList.size() > 0) {
					isLeaf = false;
				}
			}
			weaTreeNode.setDisabled(false);
			weaTreeNode.setParentId(childHrmDepartment.getParent() + "");
			weaTreeNode.setIsLeaf(isLeaf);
			weaTreeNode.setIcon("");
			weaTreeNode.setType(WeaTreeNodeTypeEnum.Department.name());
			Map<String, Object> customParameters = new HashMap<String, Object>();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("deptId", Util.null2String(childHrmDepartment.getId()));
			data.put("deptName", Util.null2String(childHrmDepartment.getName()));
			treeActionDTO.setDataMap(data);
			treeActionDTO.setActions(newActions.get("actions"));
			treeActionDTO.setSearchUsedFields(false);
			customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);
			customParameters.put("deptId", Util.null2String(childHrmDepartment.getId()));
			customParameters.put("icon", HrmCommonIconUtil.leftTreeDepartment());
			customParameters.put("treeNodeType", TreeNodeType);
			weaTreeNode.setCustomParameters(customParameters);
			weaTreeNode.setDisabledCheck(false);
			childHrmWeaTreeNodeList.add(weaTreeNode);
			ChildrenList.addAll(childHrmWeaTreeNodeList);
		}

		// The department's own direct employees are appended after its child departments, so
		// departments always come first in the returned list. An empty list is passed so
		// searchEmployeeList queries them itself.
		List<WeaTreeNode> childEmployeeWeaTreeNodeList = searchEmployeeList(TreeNodeType, node, nextNode, defaultExpandedLevel, tenantKey, hrmDepartment, new ArrayList<SimpleEmployee>(),compId,customHrmCommonParamMap);
		ChildrenList.addAll(childEmployeeWeaTreeNodeList);
		return ChildrenList;
	}

		/**
		 * This overload without the parameter map always returns null.
		 */
		public List<WeaTreeNode> searchEmployeeList(String TreeNodeType, Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, HrmDepartment hrmDepartment, List<SimpleEmployee> localChildSimpleEmployeeList, String compId) {
			return null;
		}

		/**
         * 查询可见人员的方法
         */
        public List<WeaTreeNode> searchEmployeeList(String TreeNodeType, Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, HrmDepartment hrmDepartment, List<SimpleEmployee> localChildSimpleEmployeeList, String compId, Map<String, Object> customHrmCommonParamMap) {
		List<WeaTreeNode> childEmployeeWeaTreeNodeList = new ArrayList<WeaTreeNode>();
		List<SimpleEmployee> simpleEmployeeList = new ArrayList<SimpleEmployee>();

		List<HrmEmployee> currentDeptHrmList = new ArrayList<HrmEmployee>();
		List<Long> userList = new ArrayList<Long>();

		List<Long> virtualIdList = new ArrayList<Long>();
		if (Util.isNotEmpty(customHrmCommonParamMap)) {
			if (customHrmCommonParamMap.containsKey("virtualId")) {
				virtualIdList.add(Long.valueOf(String.valueOf(customHrmCommonParamMap.get("virtualId"))));
			}
		}

		// When the caller has already grouped employees for this department, they are reused and
		// no query is made; an empty list means "query now", so a department known to have no
		// employees is queried again.
		if (localChildSimpleEmployeeList.size() > 0) {
			simpleEmployeeList = localChildSimpleEmployeeList;
			for (SimpleEmployee simpleEmployee : localChildSimpleEmployeeList) {
				userList.add(simpleEmployee.getEmployeeId());
				HrmEmployee hrmEmployee = new HrmEmployee();
				BeanUtils.copyProperties(simpleEmployee, hrmEmployee);
				currentDeptHrmList.add(hrmEmployee);
			}
		} else {
			LocalDateTime t0 = LocalDateTime.now();
			List<UserStatus> userStatusList = new ArrayList<UserStatus>();
			userStatusList.add(UserStatus.normal);


			List<HrmEmployee> hrmEmployeeList = new ArrayList<HrmEmployee>();
			if (virtualIdList.size() > 0) {
				// A null department or one without an id yields no employees instead of a query.
				hrmEmployeeList = hrmDepartment != null && !Util.isEmpty(hrmDepartment.getId()) ? hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setVirtualDepartmentIds(Arrays.asList(hrmDepartment.getId())).setVirtualIds(virtualIdList).setTenantKey(tenantKey).setUserStatusList(userStatusList).setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc))), HrmConditionResultType.BEAN.name()) : new ArrayList<HrmEmployee>();
			} else {
				hrmEmployeeList = hrmDepartment != null && !Util.isEmpty(hrmDepartment.getId()) ? hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setDepartmentIds(Arrays.asList(hrmDepartment.getId())).setTenantKey(tenantKey).setUserStatusList(userStatusList).setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc))), HrmConditionResultType.BEAN.name()) : new ArrayList<HrmEmployee>();
			}
			Map<Long, HrmAvatarInfos> avatarInfoMaps = getAvatarMapsFromHrmEmployeeList(hrmEmployeeList);
			Map<Long, HrmDepartment> departmentMap = getDepartmentFromHrmEmployee(hrmEmployeeList);
			log.info("获取部门下人员耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
			if (hrmEmployeeList.size() > 0) {
				currentDeptHrmList.addAll(hrmEmployeeList);
				for (HrmEmployee hrmEmployee : hrmEmployeeList) {
					SimpleEmployee simpleEmployee = new SimpleEmployee();
					simpleEmployee.setId(hrmEmployee.getId());
					simpleEmployee.setUsername(hrmEmployee.getUsername());
					simpleEmployee.setTenantKey(hrmEmployee.getTenantKey());
					simpleEmployee.setUserId(hrmEmployee.getUserId());
					// hrmEmployee.getId() is collected here while the reused-list branch collects
					// getEmployeeId(), so both branches feed the same userList under different
					// getters.
					userList.add(hrmEmployee.getId());
					simpleEmployee.setAvatar(avatarInfoMaps.get(hrmEmployee.getId()));
					simpleEmployee.setDepartment(new SimpleDepartment(hrmEmployee.getDepartment()));
					// The department name comes from a map keyed by department id; if the
					// employee's department is not in that map the name is null and later shown as
					// an empty string.
					simpleEmployee.getDepartment().setName(Optional.ofNullable(departmentMap.get(hrmEmployee.getDepartment())).map(HrmDepartment::getName).orElse(null));
					simpleEmployeeList.add(simpleEmployee);
				}
			}
		}

		List<WeaTreeNode> childWeaTreeNodeList = new ArrayList<WeaTreeNode>();
		if (userList != null && userList.size() > 0) {
			// Child nodes under employees are fetched in one call for all employees, then split by
			// matching each node's parentId to the employee id.
			childWeaTreeNodeList = getChildrenByHrmList(TreeNodeType, userList, nextNode, defaultExpandedLevel, node, tenantKey);
		}
		SimpleEmployee user = new SimpleEmployee();
		user.setId(employeeId);
		user.setTenantKey(tenantKey);
		TreeTypeEnum typeEnum = TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
		TreeActionDTO treeActionDTO = new TreeActionDTO(node.get("hrmAction"), null, pageId, compId, Util.null2String(node.get("id")), typeEnum, currentDeptHrmList, new ArrayList<HrmDepartment>(), null, null, null, true, user);
		Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
		for (SimpleEmployee simpleEmployee : simpleEmployeeList) {
			HrmEmployee hrmEmployee = new HrmEmployee();
			hrmEmployee.setId(simpleEmployee.getId());
			hrmEmployee.setUsername(Util.null2String(simpleEmployee.getName()));
			WeaTreeNode weaTreeNode = new WeaTreeNode();
			// 人员节点ID为节点ID+人员ID，避免重复
			weaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(hrmEmployee.getId()));
			weaTreeNode.setTitle(Util.null2String(hrmEmployee.getUsername()));
			weaTreeNode.setContent(Util.null2String(hrmEmployee.getUsername()));
			weaTreeNode.setType(WeaTreeNodeTypeEnum.Employee.name());
			Boolean isLeaf = true;

			List<WeaTreeNode> childrenList = new ArrayList<WeaTreeNode>();
			for (WeaTreeNode childWeaTreeNode : childWeaTreeNodeList) {
				if (childWeaTreeNode.getParentId().equals(Util.null2String(simpleEmployee.getId()))) {
					childrenList.add(childWeaTreeNode);
				}
			}
			// Children are attached only while levels remain; at the last level they only clear
			// isLeaf.
			if (defaultExpandedLevel > 1) {
				if (childrenList.size() > 0) {
					isLeaf = false;
					weaTreeNode.setChildren(childrenList);
				}
			} else if (defaultExpandedLevel <= 1) {
				if (childrenList.size() > 0) {
					isLeaf = false;
				}
			}
			weaTreeNode.setIsLeaf(isLeaf);
			weaTreeNode.setDisabled(false);
			// Employee nodes get an empty parentId, unlike department nodes, which keep their
			// parent department id.
			weaTreeNode.setParentId("");
			weaTreeNode.setIcon("");
			Map<String, Object> customParameters = new HashMap<String, Object>();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("hrmId", Util.null2String(simpleEmployee.getId()));
			data.put("Username", Util.null2String(simpleEmployee.getUsername()));
			treeActionDTO.setDataMap(data);
			treeActionDTO.setActions(newActions.get("actions"));
			treeActionDTO.setSearchUsedFields(false);
			customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);
			customParameters.put("hrmId", Util.null2String(simpleEmployee.getId()));
			customParameters.put("department", Optional.ofNullable(simpleEmployee.getDepartment()).map(SimpleDepartment::getName).orElse(""));
			// p5 from the avatar is sent as a string, or an empty string when the employee has no
			// avatar or no p5 value.
			customParameters.put("p5", Optional.ofNullable(simpleEmployee.getAvatar()).map(Avatar::getP5).map(v -> Long.toString(v)).orElse(""));
			customParameters.put("treeNodeType", TreeNodeType);
			weaTreeNode.setCustomParameters(customParameters);
			weaTreeNode.setDisabledCheck(false);
			childEmployeeWeaTreeNodeList.add(weaTreeNode);
		}
		return childEmployeeWeaTreeNodeList;
	}


	/**
	 * 根据id前缀，判断当前节点是否为组织节点
	 *
	 * @param nodeList
	 * @param pid
	 * @return
	 */
	public Boolean isOrganizationNodeByPid(List<Map<String, Object>> nodeList, String pid) {
		boolean flag = false;
		// An empty pid or "0" is treated as "0_0", so only the prefix "0" is checked and the root
		// branch below is used.
		if (pid.equals("") || pid.equals("0")) {
			pid = "0_0";
		}
		String[] pidArr = pid.split("_");
		// Only the text before the first underscore is compared; node ids in the tree are built as
		// "<config node id>_<entity id>", so the prefix names the configured node the pid belongs
		// to.
		String checkNodeId = pidArr[0];

		for (Map<String, Object> node : nodeList) {
			String nodeId = Util.null2String(node.get("id"));
			String TreeNodeType = Util.null2String(node.get("TreeNodeType"));
			String parentNode = Util.null2String(node.get("parentNode"));
			// A configured node counts as organizational when its TreeNodeType is set and is not
			// "1"; a node with an empty type never matches.
			if (nodeId.equals(checkNodeId) && (!TreeNodeType.equals("1") && !TreeNodeType.equals(""))) { // 找到当前节点
				flag = true;
				break;
			} else if (checkNodeId.equals("0") && (!TreeNodeType.equals("1") && parentNode.equals("")) && !TreeNodeType.equals("")) { // 找到当前节点
				flag = true;
				break;
			}
		}
		return flag;
	}


	public List<WeaTreeNode> getOrganizationTreeData(Map<String, Object> newTreeConfig, List<Map<String, Object>> nodeList, String pid, String hrmNodeType, String compId) {
		return null;
	}
}
