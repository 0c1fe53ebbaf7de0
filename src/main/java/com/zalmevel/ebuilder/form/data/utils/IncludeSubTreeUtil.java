/*
 * Works out which records or HR entries sit beneath a chosen node of a tree-type field.
 * getTreeAllSubDatas rewrites the given node config into a one-node tree config and then branches
 * on TreeNodeType. Custom trees (type "1" or empty) run a child search through TreeInitDatasCmd
 * and gather each result's "childSubIds". Org, department and person trees go to getHrmInfo, which
 * walks departments recursively or pages through an employee's underlings. getSelectIdList reads a
 * tree's action config and feeds its "includeSubNode" entry back into getTreeAllSubDatas. Errors
 * are logged, and the map is returned as it stood, often empty.
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.form.physical.dao.FormTableFieldDao;
import com.zalmevel.common.hrm.domain.organization.HrmConditionResultType;
import com.zalmevel.common.hrm.domain.organization.HrmOrgCondition;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.HrmCommonLeftTreeService;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.base.cmd.tree.TreeInitDatasCmd;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeNodeDTO;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeDataSourceUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 获取树节点
 */
@Component
public class IncludeSubTreeUtil {

    private static final Logger logger = LoggerFactory.getLogger(IncludeSubTreeUtil.class);

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;

    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;

    @Autowired
    private HrmCommonLeftTreeService hrmCommonLeftTreeService;

    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    @Autowired
    private FormTableFieldDao formTableFieldDao;

    @Autowired
    private DataDao dataDao;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;

    @Autowired
    private TreeInitDatasCmd treeInitDatasCmd;

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private DataSetService dataSetService;

    @Autowired
    private BaseCache baseCache;

    /**
     * 获取树型所有下级数据
     * dataId 当前节点
     * targetConditionId 当前选中的树型字段
     * node 当前树型字段
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getTreeAllSubDatas(String dataId, String targetConditionId, Map<String, Object> node, SimpleEmployee user, Map<String, Object> extParm) {
        // The keys depend on the branch: "allSubIdList" for custom trees, and "hrmDepartmentList"
        // or "employeeList" for HR trees; no key is set when no branch fills it.
        Map<String, Object> result = new HashMap<>();
        try {
            // The three ids are taken only when the split gives at least three parts. For example
            // "p1_c2_n3" gives p1, c2 and n3, and any further parts are ignored; with fewer parts
            // all three stay empty strings.
            String params[] = targetConditionId.split("_");

            String pageId = "";
            String compId = "";
            String nodeId = "";
            // An empty extParm is replaced so the later get calls have a map to read.
            if (Util.isEmpty(extParm)) {
                extParm = new HashMap<>();
            }
            if (params.length > 2) {
                pageId = params[0];
                compId = params[1];
                nodeId = params[2];
            }

            List<Map<String, Object>> action = new ArrayList<>();
            List<String> allSubIdList = new ArrayList<>();
            List<Map<String, Object>> nd = new ArrayList<>();

            // Read before the node's value is overwritten with "false" below, so the caller's own
            // setting still drives the early return for custom trees.
            String enableSelectGroup = Util.null2String(node.get("enableSelectGroup"));

            //给下级节点赋值
            node.put("nodes", nd);
            // The caller's node map is edited in place: the children list is reset to empty,
            // grouping, card mode and parent links are cleared, and operation settings are
            // dropped, so the caller sees these changes.
            node.put("enableSelectGroup", "false");
            node.put("action", action);
            node.put("isCardMode", "false");
            node.put("parentNode", "");
            node.put("parentField", "");
            node.put("associatedField", "");
            node.remove("nodeOperateSet");

            // The edited node becomes the only node of a fresh tree config.
            List<Map<String, Object>> nodes = new ArrayList<>();
            nodes.add(node);//添加当前树型字段到集合


            Map<String, Object> treeConfig = new HashMap<>();
            treeConfig.put("nodes", nodes);
            String tenantKey = Util.null2String(user.getTenantKey());
            String employeeId = Util.null2String(user.getEmployeeId());
            // A TreeUtil of this call's own, so calls that run at the same time don't overwrite
            // each other's config on the shared one.
            TreeUtil treeUtil = ApplicationContextHelper.popBean(TreeUtil.class);
            treeUtil.setTreeConfig(treeConfig);//树型字段属性信息
            treeUtil.setPageId(pageId);
            treeUtil.setCompId(compId);
            treeUtil.setPagination(false);
            treeUtil.setTenantKey(tenantKey);
            treeUtil.setEmployeeId(Util.getLongValue(employeeId));

            // A very large expansion depth, passed to TreeNodeDTO below.
            int defaultExpandedLevel = 10000;

            //自定义树型
            String TreeNodeType = Util.null2String(node.get("TreeNodeType"));
            List<WeaTreeNode> treeResultDatas = new ArrayList<>();

            // An empty TreeNodeType is handled the same as "1".
            if (TreeNodeType.equals("1") || TreeNodeType.equals("")) {
                // Returns the empty result only when the node has no parent pointer and grouping
                // was exactly "false"; an absent flag does not stop the search.
                if (Util.isEmpty(node.get("prevPointer")) && "false".equals(enableSelectGroup)) return result;
                DataSource dataSource = treeDataSourceUtil.getDataSource(node);//树型字段数据源基础信息
                List<VformField> vformFieldList = vformUtil.getVformMainFields(dataSource, user, false);//当前树型字段数据源的主字段
                // toMap throws on two fields with the same name; the catch below then logs it and
                // an empty result comes back.
                Map<String, VformField> vformFieldMap = vformFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
                // Config ids are turned into system key names so they match vformFieldMap's keys;
                // a name with no match gives a null field.
                String prevPointer = FieldsUtil.getSystemKeyById(Util.null2String(node.get("prevPointer")));//父节点ID
                VformField preField = vformFieldMap.get(prevPointer);//父节点
                String primaryKey = FieldsUtil.getSystemKeyById(Util.null2String(node.get("primaryKey")));//子节点
                VformField primaryField = vformFieldMap.get(primaryKey);
                String showFieldId = FieldsUtil.getSystemKeyById(Util.null2String(node.get("showField")));//显示字段
                VformField showField = vformFieldMap.get(showFieldId);

                // This is the empty list put on the node above.
                List<Map<String, Object>> nextNode = (List<Map<String, Object>>) node.get("nodes");//下级节点

                Map<String, List<Map<String, String>>> diyOrderConditions = new HashMap<>();
                Map<String, Map<String, Object>> searchParamsAll = new HashMap<>();

                String selectFieldId = Util.null2String(extParm.get("selectFieldId"));//选中的树型字段
                VformField selectField = vformFieldMap.get(selectFieldId);//选中的树型字段

                List<String> primaryIdList = new ArrayList<>();

                String optionId = Util.null2String(extParm.get("optionId"));

                List<String> preIdList = new ArrayList<>();
                List<String> selectIdList = new ArrayList<>();

                // With an optionId, records whose select field is in that option are queried (one
                // page of up to 10000, primary field only) and their ids kept in selectIdList, and
                // preIdList becomes null so the search is not anchored at dataId. "-1" leaves the
                // IN value list empty. Without an optionId, dataId alone is the starting parent.
                if (Util.isNotEmpty(optionId)) {
                    //查询所有子节点id集合
                    QueryDto queryDto = treeDataSourceUtil.getQueryDto(dataSource.getEbAppId(), dataSource.getDsGroupId(), dataSource.getDsTableId(), user, "all");
                    queryDto.setPageSize(10000);
                    queryDto.setPageNo(1);
                    List<QueryFieldDto> queryFieldDtoList = new ArrayList<>();
                    QueryFieldDto queryFieldDto = treeDataSourceUtil.getQueryFieldDto(primaryField);
                    queryFieldDtoList.add(queryFieldDto);
                    queryDto.setQueryFields(queryFieldDtoList);
                    List<String> selectVals = new ArrayList<>();
                    if (!optionId.equals("-1")) {
                        selectVals.add(optionId);
                    }
                    ConditionTreeDto condition = treeDataSourceUtil.getConditionTree(dataSource.getDsTableId(), selectField, selectVals, ConditionTypeEnum.IN);
                    queryDto.setConditionTrees(condition);
                    // A null response becomes an empty map, so selectDatas is null and
                    // selectIdList stays empty.
                    Map<String, Object> currentData = Optional.ofNullable(dataSetService.getListDatas(SourceType.valueOf(dataSource.getDsSourceType()), queryDto)).orElse(new HashMap<>());
                    List<Map<String, Object>> selectDatas = (List<Map<String, Object>>) currentData.get("list");
                    if (Util.isNotEmpty(selectDatas)) {
                        selectIdList = selectDatas.stream().map(e -> Util.null2String(e.get("id"))).collect(Collectors.toList());
                    }
                    preIdList = null;
                } else {
                    preIdList.add(dataId);
                }
                node.put("selectTreeSub", Util.getLongValue(selectFieldId));
                TreeNodeDTO treeNodeDTO = new TreeNodeDTO(primaryField, showField, preField, selectField, defaultExpandedLevel, preIdList, nextNode, node, user, dataSource, false, null, pageId, compId, primaryIdList);
                // Only the parent, primary and display fields plus any main primary key field are
                // loaded; blank names from unset config are dropped first.
                Set<String> usedFieldNames = new HashSet<>();//用到的系统字段
                usedFieldNames.add(prevPointer);//父字段
                usedFieldNames.add(primaryKey);//子字段
                usedFieldNames.add(showFieldId);//显示字段
                usedFieldNames = usedFieldNames.stream().filter(e -> com.zalmevel.ebuilder.common.util.Util.isNotEmpty(e.trim())).collect(Collectors.toSet());//最终的用到的系统字段
                List<VformField> usedVormFields = new ArrayList<>();
                for (VformField vformField : vformFieldList) {
                    String fidName = vformField.getName();
                    boolean mainPrimaryKey = vformField.isMainPrimaryKey();
                    if (mainPrimaryKey) {
                        usedFieldNames.add(fidName);
                    }
                    if (usedFieldNames.contains(fidName)) {
                        usedVormFields.add(vformField);
                    }
                }
                // Keyed by the nodeId from targetConditionId, which is empty when that id had
                // fewer than three parts.
                Map<String, List<VformField>> allNodesFields = new HashMap<>();
                allNodesFields.put(nodeId, usedVormFields);
                treeNodeDTO.setAllNodesFields(allNodesFields);
                treeResultDatas = treeInitDatasCmd.findChildrenNode(treeNodeDTO);//获取节点

                // Clears the cached tree total for this node and employee, for example the key
                // "treeTotalCount_n3_42".
                String cacheKey = "treeTotalCount_" + nodeId + "_" + user.getEmployeeId();
                baseCache.del("EBUILDER_FORM", cacheKey);
                // Each returned node may carry "childSubIds". With an optionId they count only
                // when the part after the first "_" of the node id is in selectIdList, for example
                // id "x_17" checks "17"; an id without "_" throws and lands in the catch.
                // Duplicates across nodes are kept.
                for (WeaTreeNode treeData : treeResultDatas) {
                    Map<String, Object> customParms = treeData.getCustomParameters();
                    if (Util.isNotEmpty(customParms.get("childSubIds"))) {
                        List<String> childSubIds = (List<String>) customParms.get("childSubIds");
                        if (Util.isNotEmpty(optionId)) {
                            String[] ids = treeData.getId().split("_");
                            if (selectIdList.contains(ids[1])) {
                                allSubIdList.addAll(childSubIds);
                            }
                        } else {
                            allSubIdList.addAll(childSubIds);
                        }
                    }
                }
                // The starting node itself goes last; getSelectIdList passes "" so nothing is
                // added there.
                if (Util.isNotEmpty(dataId)) {
                    allSubIdList.add(dataId);
                }
                result.put("allSubIdList", allSubIdList);
            } else if (TreeNodeType.equals("2")) {//组织架构
                String hrmId = Util.null2String(extParm.get("hrmId"));
                String deptId = Util.null2String(extParm.get("deptId"));
                String depIncludeSub = Util.null2String(node.get("depIncludeSub"));
                String hrmIncludeSub = Util.null2String(node.get("hrmIncludeSub"));
                if (Util.isNotEmpty(deptId) && "true".equalsIgnoreCase(depIncludeSub)) {//根据部门查询所有下级部门
                    result = getHrmInfo(deptId, "", tenantKey, 0);
                }
                if (Util.isNotEmpty(hrmId) && "true".equalsIgnoreCase(hrmIncludeSub)) {//根据人员查询下级人员
                    result = getHrmInfo("", hrmId, tenantKey, 0);
                }
            } else if (TreeNodeType.equals("3")) {//部门
                String deptId = Util.null2String(extParm.get("deptId"));
                // Always asks with an empty hrmId; an empty deptId gives back an empty map.
                result = getHrmInfo(deptId, "", tenantKey, 0);
            } else if (TreeNodeType.equals("4")) {//人员
                String hrmId = Util.null2String(extParm.get("hrmId"));
                // This branch passes type 1 while the org branch passes 0; type only reaches
                // queryUnderlings.
                result = getHrmInfo("", hrmId, tenantKey, 1);
            }
        } catch (Exception e) {
            // Any failure in the branches above ends here, and the result is returned as it stood.
            logger.error("getTreeAllSubDatas Error:{}", e);
        }
        return result;
    }

    private Map<String, Object> getHrmInfo(String deptId, String hrmId, String tenantKey, int type) {
        Map<String, Object> result = new HashMap<>();

        // deptId wins when both ids are set; with neither set the map comes back empty.
        if (Util.isNotEmpty(deptId)) {//根据部门查询所有下级部门
            List<Long> ids = new ArrayList<>();
            ids.add(Util.getLongValue(deptId));
            // Descendants come first and the department itself is appended last. For example dept
            // 5 with child 6, whose child is 7, gives [6, 7, 5].
            List<HrmDepartment> hrmDepartmentList = getAllSubDepartments(ids, tenantKey);
            List<Long> deptIds = new ArrayList<>();
            deptIds.add(Util.getLongValue(deptId));
            List<HrmDepartment> departments = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setTenantKey(tenantKey).setIds(deptIds), HrmConditionResultType.BEAN.name());
            hrmDepartmentList.addAll(departments);

            result.put("hrmDepartmentList", hrmDepartmentList);
        } else if (Util.isNotEmpty(hrmId)) {//根据人员查询人员列表
            // The first page holds up to 10000 underlings; if it comes back empty nothing is
            // stored. Otherwise pages 2 through pages are fetched and appended to the first page's
            // record list. For example 25000 underlings give 3 pages, so pages 2 and 3 are
            // fetched.
            Page<HrmEmployee> getAllUnderlings = hrmCommonLeftTreeService.queryUnderlings(Util.getLongValue(hrmId), tenantKey, type, 1, 10000);
            if (Util.isNotEmpty(getAllUnderlings)) {
                List<HrmEmployee> employeeList = getAllUnderlings.getRecords();
                int pages = Util.getIntValue(Util.null2String(getAllUnderlings.getPages()));
                for (int i = 2; i <= pages; i++) {
                    // A null page is replaced by an empty Page so the loop can carry on.
                    Page<HrmEmployee> underlingList = Optional.ofNullable(hrmCommonLeftTreeService.queryUnderlings(Util.getLongValue(hrmId), tenantKey, type, i, 10000)).orElse(new Page<>());
                    employeeList.addAll(underlingList.getRecords());
                }
                HrmEmployee hrmEmp = hrmCommonEmployeeService.getByCondition(Util.getLongValue(hrmId), false, tenantKey);
                // The employee itself is appended after all underlings.
                employeeList.add(hrmEmp);
                result.put("employeeList", employeeList);
            }
        }
        return result;
    }

    /**
     * 获取所有子部门
     */
    private List<HrmDepartment> getAllSubDepartments(List<Long> deptIdList, String tenantKey) {
        // Gets the direct children of the given ids and recurses on them, so each deeper level is
        // added after the one above it. A null or empty child list ends the recursion.
        List<HrmDepartment> hrmDepartmentList = Optional.ofNullable(hrmCommonLeftTreeService.queryOrginationChildren(deptIdList, tenantKey)).orElse(new ArrayList<>());
        if (Util.isNotEmpty(hrmDepartmentList)) {
            List<Long> ids = hrmDepartmentList.stream().map(e -> e.getId()).collect(Collectors.toList());
            List<HrmDepartment> childHrmDepartmentList = getAllSubDepartments(ids, tenantKey);
            hrmDepartmentList.addAll(childHrmDepartmentList);
        }

        return hrmDepartmentList;
    }


    /**
     * 获取需要填充的未来节点id
     */
    @SuppressWarnings("unchecked")
    public List<String> getSelectIdList(String targetConditionId, Map<String, Object> result, SimpleEmployee user) {
        // Stays empty unless the action config has an "includeSubNode" entry.
        List<String> dataIdList = new ArrayList<>();

        // A TreeUtil of its own for this call, set up for this user before the config is read.
        TreeUtil treeUtil = ApplicationContextHelper.popBean(TreeUtil.class);
        treeUtil.setTenantKey(user.getTenantKey());
        treeUtil.setEmployeeId(user.getEmployeeId());
        Map<String, Object> treeActionConfig = treeUtil.getTreeActionConfig(targetConditionId);
        if (Util.isNotEmpty(treeActionConfig.get("includeSubNode"))) {
            Map<String, Object> includeSubNode = (Map<String, Object>) treeActionConfig.get("includeSubNode");

            // Runs with an empty dataId, and the caller's result map serves as extParm, supplying
            // optionId, selectFieldId, hrmId or deptId. The includeSubNode map is edited in place.
            // Only "allSubIdList" is read, so HR trees add no ids here.
            Map<String, Object> includeSubTreeMap = this.getTreeAllSubDatas("", targetConditionId, includeSubNode, user, result);//获取下级节点集合
            List<String> allSubIdList = (List<String>) includeSubTreeMap.get("allSubIdList");
            if (allSubIdList != null) {
                dataIdList.addAll(allSubIdList);
            }
        }
        return dataIdList;
    }

}
