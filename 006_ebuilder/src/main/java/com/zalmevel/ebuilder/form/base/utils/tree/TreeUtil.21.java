package com.zalmevel.ebuilder.form.base.utils.tree;

import com.alibaba.druid.util.Utils;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.domain.organization.HrmConditionResultType;
import com.zalmevel.common.hrm.domain.organization.HrmOrgCondition;
import com.zalmevel.common.hrm.entity.HrmAvatarInfos;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.util.HrmCommonIconUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.client.service.entity.EbTreeRuntimeContext;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.entity.datasource.ViewDataSource;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.teams.api.user.UserStatus;
import com.zalmevel.teams.domain.user.Avatar;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection its own instance, because tenantKey, compId, pageId and
 * employeeId hold per-request state that the tree builders read.
 */
@Component
@Scope(value = "prototype")
public class TreeUtil implements MultilangSetService {

	private String tenantKey;
	private String compId;
	private String pageId;
	private Long employeeId;
	/**
	 * Per-thread refresh filters, handed to the runtime context in getChildrenByHrmList.
	 */
	public ThreadLocal<Map<String, RefreshTreeDTO>> refreshFilter = new ThreadLocal<>();

	@Autowired
	private HrmCommonDepartmentService hrmCommonDepartmentService;

	@Autowired
	private EbFormRuntimeRPCService ebFormRuntimeService;

	@Autowired
	private TreeDataSourceUtil treeDataSourceUtil;


	/**
	 * Attaches every node whose parentId occurs as a substring of this node's id, so "1" also
	 * matches an id like "node_12". New children go before any existing ones. Nodes with an empty
	 * parentId are skipped, and the node is left untouched when nothing matches.
	 */
	public List<WeaTreeNode> getTreeByDeptResult(List<WeaTreeNode> DeptResult,
			WeaTreeNode weaTreeNode) {
		List<WeaTreeNode> childList = new ArrayList<WeaTreeNode>();
		for (WeaTreeNode Dept : DeptResult) {
			if (! Dept.getParentId().equals("")
					&& weaTreeNode.getId().contains(Dept.getParentId())) {
				childList.add(Dept);
			}
		}
		if (childList.size() > 0) {
			if (weaTreeNode.getChildren() != null) {
				childList.addAll(weaTreeNode.getChildren());
			}
			weaTreeNode.setChildren(childList);
			weaTreeNode.setIsLeaf(false);
		}
		return childList;
	}
	/**
	 * Builds one employee node per employee. Each node id is "<config node id>_<employee id>", and
	 * its children are the custom nodes whose parentId equals the employee id. An empty employee
	 * list returns an empty list before any lookups run.
	 */
	public List<WeaTreeNode> getHrmEmployeeToCustom(Map<String, Object> node, List<WeaTreeNode> customNodeList,
			List<HrmEmployee> likeNameHrmEmployeeList, String compId, String TreeNodeType) {

		List<WeaTreeNode> result = new ArrayList<>();

		if (likeNameHrmEmployeeList.isEmpty()) {
			return result;
		}

		List<UserStatus> userStatusList = new ArrayList<>();
		userStatusList.add(UserStatus.normal);

		// Department-employee trees keep employee actions under "hrmAction"; every other tree type
		// uses "action".
		TreeTypeEnum typeEnum = TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
		Object actions = null;
		if (Utils.equals(typeEnum, TreeTypeEnum.DEPT_HRM)) {
			actions = node.get("hrmAction");
		} else {
			actions = node.get("action");
		}
		SimpleEmployee user = new SimpleEmployee();
		user.setId(employeeId);
		user.setTenantKey(tenantKey);

		TreeActionDTO treeActionDTO = new TreeActionDTO(actions, null, pageId, compId, Util.null2String(node.get("id")),
				typeEnum, likeNameHrmEmployeeList, new ArrayList(), null, null, null, true, user);
		// This first pass sorts the actions for the whole employee list, and the loop below reuses
		// the result for each employee.
		Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);

		Map<Long, HrmAvatarInfos> avatarInfosMap = getAvatarMapsFromHrmEmployeeList(likeNameHrmEmployeeList);
		Map<Long, HrmDepartment> departmentMap = getDepartmentFromHrmEmployee(likeNameHrmEmployeeList);

		for (HrmEmployee hrmEmployee : likeNameHrmEmployeeList) {
			WeaTreeNode weaTreeNode = new WeaTreeNode();
			weaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(hrmEmployee.getId()));
			weaTreeNode.setTitle(Util.null2String(hrmEmployee.getUsername()));
			weaTreeNode.setContent(Util.null2String(hrmEmployee.getUsername()));
			weaTreeNode.setType(WeaTreeNodeTypeEnum.Employee.name());

			Boolean isLeaf = true;

			List<WeaTreeNode> childrenList = new ArrayList<WeaTreeNode>();
			for (WeaTreeNode customNode : customNodeList) {
				if (customNode.getParentId().equals(Util.null2String(hrmEmployee.getId()))) {
					childrenList.add(customNode);
					isLeaf = false;
				}
			}
			weaTreeNode.setChildren(childrenList);
			weaTreeNode.setIsLeaf(isLeaf);
			weaTreeNode.setDisabled(false);
			weaTreeNode.setParentId(Util.null2String(hrmEmployee.getDepartment()));
			weaTreeNode.setIcon("");

			Map<String, Object> customParameters = new HashMap<>();
			Map<String, Object> data = new HashMap<>();
			data.put("hrmId", Util.null2String(hrmEmployee.getId()));
			data.put("Username", Util.null2String(hrmEmployee.getUsername()));

			// The same DTO is mutated on every iteration. Its data map, actions and search flag
			// must be set before each newSortActions call, or the previous employee's data would
			// leak in.
			treeActionDTO.setDataMap(data);
			treeActionDTO.setActions(newActions.get("actions"));
			treeActionDTO.setSearchUsedFields(false);
			customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);

			// These keys are written after newSortActions, so they overwrite any entry of the same
			// name it returned.
			customParameters.put("hrmId", Util.null2String(hrmEmployee.getId()));
			// A department or avatar missing from the lookup maps yields "" instead of null.
			customParameters.put("department",
					Optional.ofNullable(departmentMap.get(hrmEmployee.getDepartment())).map(HrmDepartment::getName).orElse(""));
			customParameters.put("p5",
					Optional.ofNullable(avatarInfosMap.get(hrmEmployee.getId())).map(Avatar::getP5).map(v->Long.toString(v)).orElse(""));


			customParameters.put("treeNodeType", TreeNodeType);
			weaTreeNode.setCustomParameters(customParameters);
			weaTreeNode.setDisabledCheck(false);
			result.add(weaTreeNode);
		}
		return result;
	}
	/**
	 * The department counterpart of getHrmEmployeeToCustom. Node ids are "<config node
	 * id>_<department id>", and the children are the WeaResult nodes whose parentId equals the
	 * department id.
	 */
	public List<WeaTreeNode> getDeptTreeByDeptInfo(Map<String, Object> node, List<WeaTreeNode> WeaResult,
			List<HrmDepartmentComInfo> HrmDepartmentComInfoList, String compId, String TreeNodeType) {

		List<WeaTreeNode> result = new ArrayList<>();
		if (HrmDepartmentComInfoList.isEmpty()) {
			return result;
		}

		List<Long> ids = HrmDepartmentComInfoList.stream()
				.map(e -> e.getId())
				.collect(Collectors.toList());

		// Full department beans are loaded in a single query for all ids and passed to the action
		// DTO.
		List<HrmDepartment> AllList = hrmCommonDepartmentService
				.queryOrgsByCondidtion(new HrmOrgCondition().setTenantKey(tenantKey)
						.setIds(ids), HrmConditionResultType.BEAN.name());

		SimpleEmployee user = new SimpleEmployee();
		user.setId(employeeId);
		user.setTenantKey(tenantKey);

		Object actions = null;
		TreeTypeEnum typeEnum = TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
		if (Utils.equals(typeEnum, TreeTypeEnum.DEPT_HRM)) {
			// Department-employee trees keep department actions under "depAction".
			actions = node.get("depAction");
		} else {
			actions = node.get("action");
		}
		TreeActionDTO treeActionDTO = new TreeActionDTO(actions, null, pageId, compId, Util.null2String(node.get("id")),
				typeEnum, new ArrayList(), AllList, null, null, null, true, user);
		Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);

		for (HrmDepartmentComInfo hrmDepartmentComInfo : HrmDepartmentComInfoList) {
			WeaTreeNode weaTreeNode = new WeaTreeNode();
			weaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(hrmDepartmentComInfo.getId()));
			weaTreeNode.setTitle(Util.null2String(hrmDepartmentComInfo.getName()));
			weaTreeNode.setContent(Util.null2String(hrmDepartmentComInfo.getName()));
			Boolean isLeaf = true;

			List<WeaTreeNode> childrenList = new ArrayList<WeaTreeNode>();
			for (WeaTreeNode wea : WeaResult) {
				if (wea.getParentId().equals(Util.null2String(hrmDepartmentComInfo.getId()))) {
					childrenList.add(wea);
					isLeaf = false;
				}
			}
			weaTreeNode.setChildren(childrenList);
			weaTreeNode.setIsLeaf(isLeaf);
			weaTreeNode.setDisabled(false);
			weaTreeNode.setParentId(Util.null2String(hrmDepartmentComInfo.getParent()));
			weaTreeNode.setIcon("");

			weaTreeNode.setType(WeaTreeNodeTypeEnum.Department.name());
			Map<String, Object> customParameters = new HashMap<>();
			Map<String, Object> data = new HashMap<>();
			data.put("deptId", Util.null2String(hrmDepartmentComInfo.getId()));
			data.put("deptName", Util.null2String(hrmDepartmentComInfo.getName()));

			// The shared DTO is reset per department for the same reason as in the employee loop.
			treeActionDTO.setDataMap(data);
			treeActionDTO.setActions(newActions.get("actions"));
			treeActionDTO.setSearchUsedFields(false);
			customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);

			customParameters.put("deptId", Util.null2String(hrmDepartmentComInfo.getId()));
			customParameters.put("icon", HrmCommonIconUtil.leftTreeDepartment());
			customParameters.put("treeNodeType", TreeNodeType);
			weaTreeNode.setCustomParameters(customParameters);
			weaTreeNode.setDisabledCheck(false);
			result.add(weaTreeNode);
		}
		return result;
	}

	/*
	 * Filters the tree in place by the search text: leaf nodes whose title does not
	 * contain it are removed, and nodes with children are removed when none of their
	 * children remain after filtering.
	 */
	public List<WeaTreeNode> getCustomNodeSearchData(List<WeaTreeNode> allChildResult, String search) {
		// The list is changed in place. After a removal the method rescans the same list from its
		// start before the loop continues.
		for (int i = 0; i < allChildResult.size(); i++) {
			String title = allChildResult.get(i).getTitle();
			List<WeaTreeNode> ChildWeaTreeNodes = allChildResult.get(i).getChildren();
			// A node with no children stays only if its title contains the search text, and
			// matching is case-sensitive.
			if (!title.contains(search) && ChildWeaTreeNodes.size() == 0) {
				allChildResult.remove(i);
				getCustomNodeSearchData(allChildResult, search);
			} else if (ChildWeaTreeNodes.size() > 0) {
				if (!title.contains(search)) {
					int length = getCustomNodeSearchData(ChildWeaTreeNodes, search).size();
					if (length == 0) {
						allChildResult.remove(i);
						getCustomNodeSearchData(allChildResult, search);
					}
				} else {
					// Even when the title matches, the node is dropped once all of its children
					// have been filtered out.
					int length = getCustomNodeSearchData(ChildWeaTreeNodes, search).size();
					if (length == 0) {
						allChildResult.remove(i);
					}
				}
			}
		}
		return allChildResult;
	}

	/**
	 * Loads child nodes for the given employee ids through the runtime service, one config at a
	 * time. A null or empty nextNode returns an empty list.
	 */
	public List<WeaTreeNode> getChildrenByHrmList(String TreeNodeType, List<Long> hrmEmployeeList,
			List<Map<String, Object>> nextNode, int defaultExpandedLevel, Map<String, Object> node, String tenantKey) {
		List<WeaTreeNode> ChildrenList = new ArrayList<WeaTreeNode>();
		List<String> primaryIds = new ArrayList<>();
		Map<String, Object> primaryMap = new HashMap<>();
		for (Long id : hrmEmployeeList) {
			primaryIds.add(Util.null2String(id));
		}
		primaryMap.put("hrmId", "hrmId");
		if (nextNode != null && nextNode.size() > 0) {
			DataSource dataSource = new ViewDataSource();
			EbTreeRuntimeContext context = new EbTreeRuntimeContext();
			// Copies this instance's same-named properties, such as tenant and page fields, into
			// the context the service receives.
			BeanUtils.copyProperties(this, context);
			context.setRefreshFilter(refreshFilter.get());
			for (Map<String, Object> nextNodeMap : nextNode) {
				// ChildrenList is passed in and reassigned on each call, so the results of every
				// config build on the earlier ones.
				ChildrenList = ebFormRuntimeService.nextNodeData(context, Collections.singletonList(nextNodeMap),
						tenantKey, defaultExpandedLevel, primaryIds, ChildrenList, primaryMap, "", compId, dataSource);
			}
		}
		return ChildrenList;
	}

	/**
	 * Keeps the nodes whose id matches one of the configured rootNodeValues, looking
	 * into the children of nodes that do not match themselves. Without rootNodeValues
	 * the whole result is kept. The rootNodeValues of the nested "nodes" configs are
	 * then applied to the children.
	 */
	public List<WeaTreeNode> CustomWeaByRootNodeValues(List<WeaTreeNode> CustomResult,
			List<Map<String, Object>> CustomNodes) {
		List<WeaTreeNode> result = new ArrayList<>();
		for (Map<String, Object> node : CustomNodes) {
			String rootNodeValues = Util.null2String(node.get("rootNodeValues"));
			List<String> primaryIdList = new ArrayList<>();
			// The value can hold system variables and is resolved before being split on commas.
			// For example, "12,15" gives the ids "12" and "15".
			if (!"".equals(rootNodeValues)) {
				rootNodeValues = SystemVariableParser.parse(rootNodeValues);
				primaryIdList = Arrays.asList(rootNodeValues.split(","));
			}
			if (Util.isNotEmpty(primaryIdList)) {
				List<String> idList = new ArrayList<>();
				for (String id : primaryIdList) {
					for (WeaTreeNode weaTreeNode : CustomResult) {
						// Matching is by substring of the composite node id. One node can match
						// several ids and be added more than once.
						if (weaTreeNode.getId().contains(id)) {
							result.add(weaTreeNode);
							idList.add(weaTreeNode.getId());
						} else {
							// Nodes already matched by an earlier id are not searched again for
							// deeper matches.
							if (!idList.contains(weaTreeNode.getId())) {
								List<WeaTreeNode> childWeaTreeNodeList = weaTreeNode.getChildren();
								if (Util.isNotEmpty(childWeaTreeNodeList)) {
									result.addAll(localWeaTreeNodeListGetByRootNodeValues(childWeaTreeNodeList, id));
								}
							}
						}
					}
				}
			} else {
				// A config without rootNodeValues replaces everything gathered so far with the
				// whole input.
				result = CustomResult;
			}
		}

		for (Map<String, Object> node : CustomNodes) {
			List<Map<String, Object>> nextNodeList = (List<Map<String, Object>>) node.get("nodes");
			if (Util.isNotEmpty(nextNodeList)) {
				for (Map<String, Object> nextNode : nextNodeList) {
					result = NextNodesByRootNodeValues(result, nextNode);
				}
			}
		}
		return result;
	}

	/**
	 * Collects the nodes in the subtree whose id contains the given id; a matching
	 * node is taken without searching its children.
	 */
	public List<WeaTreeNode> localWeaTreeNodeListGetByRootNodeValues(List<WeaTreeNode> childWeaTreeNodeList, String id) {
		List<WeaTreeNode> result = new ArrayList<>();
		for (WeaTreeNode weaTreeNode : childWeaTreeNodeList) {
			if (weaTreeNode.getId().contains(id)) {
				result.add(weaTreeNode);
			} else {
				List<WeaTreeNode> childResult = weaTreeNode.getChildren();
				if (Util.isNotEmpty(childResult)) {
					result.addAll(localWeaTreeNodeListGetByRootNodeValues(childResult, id));
				}
			}
		}
		return result;
	}


	/**
	 * Narrows the children of each node to those matching the rootNodeValues and id
	 * of the given next node config, then does the same for its nested "nodes".
	 */
	public List<WeaTreeNode> NextNodesByRootNodeValues(List<WeaTreeNode> result, Map<String, Object> nextNode) {
		String rootNodeValues = Util.null2String(nextNode.get("rootNodeValues"));
		List<String> primaryIdList = new ArrayList<>();
		if (!"".equals(rootNodeValues)) {
			rootNodeValues = SystemVariableParser.parse(rootNodeValues);
			primaryIdList = Arrays.asList(rootNodeValues.split(","));
		}
		// Each id filters the children left by the previous id, so later ids narrow the list
		// further.
		if (Util.isNotEmpty(primaryIdList)) {
			for (WeaTreeNode weaTreeNode : result) {
				for (String id : primaryIdList) {
					List<WeaTreeNode> childWeaList = weaTreeNode.getChildren();
					List<WeaTreeNode> newChildWeaList = new ArrayList<>();
					for (WeaTreeNode childWeaTreeNode : childWeaList) {
						// A child must contain both the root value and the config id, for example
						// "5_12" for config "5" and value "12".
						if (childWeaTreeNode.getId().contains(id) && childWeaTreeNode.getId().contains(Util.null2String(nextNode.get("id")))) {
							newChildWeaList.add(childWeaTreeNode);
						}
					}
					// Children are replaced in place only when at least one matches. Otherwise
					// they stay as they were.
					if (Util.isNotEmpty(newChildWeaList)) {
						childWeaList.clear();
						childWeaList.addAll(newChildWeaList);
					}
				}
			}
		}

		List<Map<String, Object>> nextNodeList = (List<Map<String, Object>>) nextNode.get("nodes");
		if (Util.isNotEmpty(nextNodeList)) {
			for (Map<String, Object> next : nextNodeList) {
				// Nested configs work on the same node objects, so the return value is not needed
				// here.
				NextNodesByRootNodeValues(result, next);
			}
		}
		return result;
	}

	public Long getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(Long employeeId) {
		this.employeeId = employeeId;
	}

}
