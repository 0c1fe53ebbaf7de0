/*
 * Grants one set of permission settings (org scope, security levels, role or job level, right
 * types) to many targets at once: forms, form views, buttons, form relations, pages and reports.
 * batchAuthorization normalises the org type and org ids on the DTO, then registers one writer per
 * target kind with a CompletableFutureUtil. Each writer filters the shared targetList by its own
 * PermissionConfigEnum type and persists records through its own DAO, service or RPC. The template
 * type decides which writers are registered. batchAuth drives batchAuthorization once per form
 * object and reports progress between calls. Two static lookup maps translate org types and right
 * keys for the writers.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.config;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.function.right.DataRightVO;
import com.zalmevel.ebuilder.common.function.right.enums.DataTargetType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.PermissionDao;
import com.zalmevel.ebuilder.form.base.dto.permission.BatchPermissionObject;
import com.zalmevel.ebuilder.form.base.dto.permission.BatchPermissionTempDto;
import com.zalmevel.ebuilder.form.base.request.permission.BatchPermissionTempRequest;
import com.zalmevel.ebuilder.form.base.service.permission.config.BatchPermissionTempService;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.batchsetting.BatchSettingUtils;
import com.zalmevel.ebuilder.form.bean.ebform.entity.obj.ObjParam;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.permission.batchpermission.BatchAuthObject;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationPermission;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.permission.PermissionConfigEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.PermissionTempType;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPermissionPO;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.core.service.list.base.ListPermissionBaseService;
import com.zalmevel.ebuilder.form.data.service.association.AssociationPermissionService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.rpc.IEdcReportRpcService;
import com.zalmevel.ebuilder.form.rpc.PageRestRPCService;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonPermissionService;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtils;
import com.zalmevel.ebuilder.form.view.list.service.impl.EbCommonListPermissionServiceImpl;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring service whose collaborators are field-injected; each writer method below uses only the
 * dependency for its own target kind, plus objDao and the flow RPC for workflow lookups and
 * objBaseService for batchAuth.
 */
@Service
public class BatchPermissionTempServiceImpl implements BatchPermissionTempService {

    private static final Logger log = LoggerFactory.getLogger(BatchPermissionTempServiceImpl.class);

    @Autowired
    private PermissionDao permissionDao;

    @Autowired
    private ListPermissionBaseService listPermissionBaseService;

    @Autowired
    private ButtonPermissionService buttonPermissionService;

    @Autowired
    private AssociationPermissionService associationPermissionService;

    @Autowired
    private PageRestRPCService pageRestRPCService;

    @Autowired
    private IEdcReportRpcService iEdcReportRpcService;

    @Autowired
    private ObjBaseService objBaseService;

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormRPCService;

    @Autowired
    private ObjDao objDao;

    /**
     * Deprecated; always returns null whatever the id or user, so callers receive no template from
     * this implementation.
     */
    @Override
    @Deprecated
    public BatchPermissionTempDto getAuthorizationTemp(Long id, SimpleEmployee user) {
        return null;
    }

    /**
     * Returns null without writing anything when the DTO is missing, when an app template has no
     * appId, or when the target list is empty; otherwise returns the same DTO instance, now
     * carrying orgType and orgIdList.
     */
    @Override
    public BatchPermissionTempDto batchAuthorization(BatchPermissionTempRequest authorizationRequest, SimpleEmployee user) {
        Long appId = authorizationRequest.getAppId();
        BatchPermissionTempDto permissionDto = authorizationRequest.getPermission();
        if (permissionDto == null) {
            return null;
        }
        if (null == appId && permissionDto.getTempType() == PermissionTempType.app_temp) {
            return null;
        }
        // The selected type is translated to an OrgType and the raw dataid string becomes
        // orgIdList; both are written back onto the DTO because every writer reads them from there
        // instead of from the request.
        OrgType orgType = EbCommonListPermissionServiceImpl.transOrgType(permissionDto.getSelectedType());
        String orgIdList = permissionDto.getDataid();
        permissionDto.setOrgType(orgType);
        permissionDto.setOrgIdList(orgIdList);

        List<BatchPermissionObject> targetList = permissionDto.getTargetList();
        if (CollectionUtils.isEmpty(targetList)) {
            return null;
        }
        // The comma-separated id string is split and each piece converted with Util.getLongValue,
        // e.g. "12,34" becomes [12, 34]; every writer loops over this list, producing one record
        // per org id and target.
        List<Long> orgIds = Arrays.stream(Util.null2String(permissionDto.getOrgIdList()).split(",")).map(Util::getLongValue).collect(Collectors.toList());
        // Only the whole-population scopes get the fallback entry; for other org types an empty
        // list means the writers produce no records at all.
        if (CollectionUtils.isEmpty(orgIds) && (permissionDto.getOrgType() == OrgType.all || permissionDto.getOrgType() == OrgType.externalAll)) {
            // 全员 / 全体外部人员Ebuilder中orgId默认为0
            orgIds.add(0L);
        }
        // Writers are queued as Boolean suppliers under the label "batchAuthorization"; their
        // boolean results are not inspected here, and the DTO is returned regardless of what they
        // report.
        CompletableFutureUtil<Boolean> completableFutureUtil = new CompletableFutureUtil<>("batchAuthorization");
        // 表单权限
        completableFutureUtil.addSupplyFuture(() -> formPermissionForAppTemp(orgIds, permissionDto, targetList, user));
        // Form permissions are registered for every template type; view, button and relation
        // permissions only for app_temp and form_common_temp, and page and report permissions only
        // for app_temp. For example, only_form_temp, which batchAuth uses, runs just the form
        // writer.
        if (permissionDto.getTempType() == PermissionTempType.app_temp || permissionDto.getTempType() == PermissionTempType.form_common_temp) {
            // 表单视图权限
            completableFutureUtil.addSupplyFuture(() -> formViewPermissionBatchAuth(orgIds, permissionDto, targetList, user));
            // 按钮权限
            completableFutureUtil.addSupplyFuture(() -> formButtonPermissionBatchAuth(orgIds, permissionDto, targetList, user));
            // 表单关联权限
            completableFutureUtil.addSupplyFuture(() -> formRelationPermissionBatchAuth(orgIds, permissionDto, targetList, user));
            if (permissionDto.getTempType() == PermissionTempType.app_temp) {
                // 页面权限
                completableFutureUtil.addSupplyFuture(() -> pagePermissionBatchAuth(appId, orgIds, permissionDto, targetList, user));
                // 报表权限
                completableFutureUtil.addSupplyFuture(() -> reportPermissionBatchAuth(appId, orgIds, permissionDto, targetList, user));
            }
        }
        // Invoked once, after every supplier for this template type has been registered.
        completableFutureUtil.doAll();
        return permissionDto;
    }

    /**
     * Ebuilder中的机构类型转换为platform中的机构类型
     */
    private static final Map<OrgType, DataTargetType> orgTypeToDataTargetType = new HashMap<>(10);

    /**
     * key=操作权限，value=Ebuilder数据操作权限类型
     */
    private static final Map<String, CodeType> rightKeyToCodeType;

    static {
        // Nine org types are mapped; getDataRightVO reads this map with get, so an OrgType without
        // an entry yields a null target type.
        orgTypeToDataTargetType.put(OrgType.employee, DataTargetType.USER);
        orgTypeToDataTargetType.put(OrgType.department, DataTargetType.DEPT);
        orgTypeToDataTargetType.put(OrgType.company, DataTargetType.SUBCOMPANY);
        orgTypeToDataTargetType.put(OrgType.post, DataTargetType.POSITION);
        orgTypeToDataTargetType.put(OrgType.role, DataTargetType.ROLE);
        orgTypeToDataTargetType.put(OrgType.group, DataTargetType.GROUP);
        orgTypeToDataTargetType.put(OrgType.all, DataTargetType.ALL);
        orgTypeToDataTargetType.put(OrgType.externalAll, DataTargetType.ALLEXTERNAL);
        orgTypeToDataTargetType.put(OrgType.external, DataTargetType.EXTERNAL);

        // Six right keys are mapped; share, workflow and allRead all resolve to obj_data_admin,
        // and a key without an entry gives a null codeType in formPermissionForAppTemp.
        rightKeyToCodeType = new HashMap<>(10);
        rightKeyToCodeType.put("create", CodeType.obj);
        rightKeyToCodeType.put("share", CodeType.obj_data_admin);
        rightKeyToCodeType.put("impExp", CodeType.data_imp_exp);
        rightKeyToCodeType.put("monitor", CodeType.data_monitor);
        rightKeyToCodeType.put("workflow", CodeType.obj_data_admin);
        rightKeyToCodeType.put("allRead", CodeType.obj_data_admin);
    }

    /**
     * 报表权限
     *
     * @param appId
     * @param orgIds
     * @param permissionDto
     * @param targetList
     * @param user
     * @return
     */
    private boolean reportPermissionBatchAuth(Long appId, List<Long> orgIds, BatchPermissionTempDto permissionDto, List<BatchPermissionObject> targetList, SimpleEmployee user) {
        UserUtils.buildTenantInfo(user);
        // Only targets typed Report are used; with no reports or no org ids the method reports
        // success without calling the report service.
        List<BatchPermissionObject> reportList = targetList.stream()
                .filter(dto -> dto.getType() == PermissionConfigEnum.Report).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(reportList) || CollectionUtils.isEmpty(orgIds)) {
            return true;
        }
        // The report ids are sent alongside the rights so the report service receives the full set
        // of affected reports.
        List<Long> reportIds = reportList.stream().map(BatchAuthObject::getId).collect(Collectors.toList());
        List<DataRightVO> rightLists = new ArrayList<>();
        // One right is built per org id and report pair, e.g. 2 org ids and 3 reports give 6
        // rights, each tagged "report_view" as both permission id and target name.
        for (Long orgId : orgIds) {
            OrgType orgType = permissionDto.getOrgType();
            reportList.forEach(report -> {
                DataRightVO dataRightVO = getDataRightVO(permissionDto, orgId, report.getId(), orgType);
                dataRightVO.setPermissionId("report_view");
                dataRightVO.setTargetName("report_view");
                rightLists.add(dataRightVO);
            });
        }
        // Each DataRightVO is turned into a plain map through a Jackson round trip, because the
        // report RPC takes maps rather than DataRightVO objects.
        List<Map<String, Object>> permissionList = new ArrayList<>(rightLists.size());
        for (DataRightVO drVO : rightLists) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                Map<String, Object> permission = JSONUtil.parse(objectMapper.writeValueAsString(drVO), Map.class);
                // The serialised targetType is overwritten with its code, and "id" is set to the
                // target id, so the map carries those two values in the form the report call
                // receives.
                permission.put("targetType", drVO.getTargetType().getCode());
                permissionList.add(permission);
                permission.put("id", drVO.getTargetId());
            } catch (JsonProcessingException e) {
                // A right that fails to serialise is logged and skipped; the remaining rights are
                // still sent.
                log.error("==DataRightVO to JSON error:{}", e);
            }
        }
        Map<String, List<Map<String, Object>>> permissionInfo = new HashMap<>();
        // All rights go under the single key "viewRight".
        permissionInfo.put("viewRight", permissionList);
        Boolean result = iEdcReportRpcService.addPermissionsList(appId, permissionInfo, reportIds);
        // A null RPC result is treated as failure.
        return result != null && result;
    }

    /**
     * 页面权限
     *
     * @param appId
     * @param orgIds
     * @param permissionDto
     * @param targetList
     * @param user
     * @return
     */
    private boolean pagePermissionBatchAuth(Long appId, List<Long> orgIds, BatchPermissionTempDto permissionDto, List<BatchPermissionObject> targetList, SimpleEmployee user) {
        // Only Page targets are used; with none, or with no org ids, the method returns true
        // without calling the page service.
        List<BatchPermissionObject> pageList = targetList.stream()
                .filter(dto -> dto.getType() == PermissionConfigEnum.Page).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(pageList) || CollectionUtils.isEmpty(orgIds)) {
            return true;
        }
        List<DataRightVO> rightLists = new ArrayList<>();
        // Builds one right per org id and page, without the report_view tags used for reports.
        for (Long orgId : orgIds) {
            OrgType orgType = permissionDto.getOrgType();
            pageList.forEach(page -> {
                DataRightVO dataRightVO = getDataRightVO(permissionDto, orgId, page.getId(), orgType);
                rightLists.add(dataRightVO);
            });
        }
        WeaResult<Boolean> booleanWeaResult = pageRestRPCService.addPermissions(appId, rightLists, user);
        // A missing response or a null data flag both count as failure.
        if (null == booleanWeaResult) {
            return false;
        }
        Boolean result = booleanWeaResult.getData();
        return null != result && result;
    }

    /**
     * 获取Ebuilder批量授权权限数据转为platform所需要通用的B类权限参数
     *
     * @param permissionDto
     * @param orgId
     * @param objectId
     * @param orgType
     * @return
     */
    @NotNull
    private static DataRightVO getDataRightVO(BatchPermissionTempDto permissionDto, Long orgId, Long objectId, OrgType orgType) {
        // Builds the shared page-style right for one object and one org id; the target type comes
        // from the static org type map and the source type is fixed to "1".
        DataRightVO dataRightVO = DataRightVO.buildPageViewRightDto(objectId, orgTypeToDataTargetType.get(orgType), orgId);
        dataRightVO.setSourceType("1");
        Map<String, String> secLevel = new HashMap<>();
        // The security level map only gets a key for each bound that is set, e.g. max 10 and no
        // min give {"max": "10"}.
        if (permissionDto.getMaxShowlevel() != null) {
            dataRightVO.setTargetMaxSecLevel(permissionDto.getMaxShowlevel());
            secLevel.put("max", Util.null2String(permissionDto.getMaxShowlevel()));
        }
        if (permissionDto.getMinShowlevel() != null) {
            dataRightVO.setTargetMinSecLevel(permissionDto.getMinShowlevel());
            secLevel.put("min", Util.null2String(permissionDto.getMinShowlevel()));
        }
        dataRightVO.setSecLevel(secLevel);
        // Stays 0 for employee, group, all, externalAll and external, so the target type is only
        // written for department, company, role and post.
        int permissionTargetType = 0;
        // Department maps to 2 and company to 5, switched to 3 and 6 when related equals 1, which
        // also adds "subordinate"; containExtra equal to 1 adds "partTimeStaff". Example:
        // department, related 1, containExtra 0 gives 3 and ["subordinate"].
        if (orgType == OrgType.department || orgType == OrgType.company) {
            permissionTargetType = orgType == OrgType.department ? 2 : 5;
            List<String> departmentAttribute = new ArrayList<>();
            if (Util.getIntValue(permissionDto.getRelated()) == 1) {
                departmentAttribute.add("subordinate");
                permissionTargetType = orgType == OrgType.department ? 3 : 6;
            }
            if (Util.getIntValue(permissionDto.getContainExtra()) == 1) {
                departmentAttribute.add("partTimeStaff");
            }
            dataRightVO.setDepartmentAttribute(departmentAttribute);
        }
        if (orgType == OrgType.role) {
            int roleLevel = Util.getIntValue(permissionDto.getRoleLevel());
            // Role level 3 becomes page level 2 with type 10, level 2 becomes 1 with type 9, and
            // any other value becomes 0 with type 8; the page level is stored both as an int and
            // as a string.
            int pageRoleLevel = roleLevel == 3 ? 2 : roleLevel == 2 ? 1 : 0;
            permissionTargetType = roleLevel == 3 ? 10 : roleLevel == 2 ? 9 : 8;
            dataRightVO.set_roleLevel(pageRoleLevel);
            dataRightVO.setRoleLevel(pageRoleLevel + "");
        }
        if (orgType == OrgType.post) {
            int jobLevel = Util.getIntValue(permissionDto.getJobLevel());
            if (Util.getIntValue(permissionDto.getContainExtra()) == 1) {
                // 兼岗人员
                dataRightVO.setPositionAttribute(new ArrayList<>(Arrays.asList("partTimeStaff")));
            }
            // Job level 2 maps to position level "3" and type 12, job level 1 to "2" and 13, and
            // any other value to "1" and 1311.
            String positionLevel = jobLevel == 2 ? "3" : jobLevel == 1 ? "2" : "1";
            permissionTargetType = jobLevel == 2 ? 12 : jobLevel == 1 ? 13 : 1311;
            dataRightVO.setPositionLevel(positionLevel);
            List<Map<String, Object>> positionLevelMap = new ArrayList<>();
            // For position levels "2" and "3" a single entry of job level text id and display name
            // is built and stored as the subcompany or department list respectively; level "1"
            // stores neither list.
            if (!Util.equals("1", positionLevel)) {
                positionLevelMap.add(MapUtil.constructMap("id", Util.null2String(permissionDto.getJobLevelText()), "name", Util.null2String(permissionDto.getJobLevelTextSpan())));
            }
            if (Util.equals("2", positionLevel)) {
                dataRightVO.setPositionLevelSubcompany(positionLevelMap);
            }
            if (Util.equals("3", positionLevel)) {
                dataRightVO.setPositionLevelDepartment(positionLevelMap);
            }
        }
        if (permissionTargetType > 0) {
            dataRightVO.setPermissionTargetType(Util.null2String(permissionTargetType));
        }
        return dataRightVO;
    }

    /**
     * Deprecated; deletes nothing and always returns true.
     */
    @Override
    @Deprecated
    public boolean deleteTempById(Long id, SimpleEmployee user) {
        return true;
    }

    /**
     * 表单关联权限
     *
     * @param orgIds
     * @param permissionDto
     * @param targetList
     * @param user
     * @return
     */
    private boolean formRelationPermissionBatchAuth(List<Long> orgIds, BatchPermissionTempDto permissionDto,
                                                    List<BatchPermissionObject> targetList, SimpleEmployee user) {
        // Unlike the page and report writers, there is no early return: with no FormRelation
        // targets or no org ids the list stays empty and nothing is inserted.
        List<BatchPermissionObject> formRelationBatchList = targetList.stream()
                .filter(batchPermissionObject -> batchPermissionObject.getType() == PermissionConfigEnum.FormRelation).collect(Collectors.toList());
        List<AssociationPermission> addList = new ArrayList<>();
        for (Long orgId : orgIds) {
            formRelationBatchList.forEach(viewObject -> {
                Long assId = viewObject.getId();
                AssociationPermission associationPermission = new AssociationPermission();
                // The base attributes are initialised from the user before the
                // association-specific fields are copied from the DTO.
                BaseEntityUtil.initBaseAttr(associationPermission, user);
                associationPermission.setAssociationId(assId);
                associationPermission.setOrgId(orgId);
                associationPermission.setOrgType(permissionDto.getOrgType());
                associationPermission.setRelation(permissionDto.getRelated());
                associationPermission.setRoleLevel(permissionDto.getRoleLevel());
                associationPermission.setJobLevel(permissionDto.getJobLevel());
                associationPermission.setJobLevelText(permissionDto.getJobLevelText());
                associationPermission.setMaxShowlevel(permissionDto.getMaxShowlevel());
                associationPermission.setMinShowlevel(permissionDto.getMinShowlevel());
                associationPermission.setOrgVirtualType(permissionDto.getOrgVirtualType());
                associationPermission.setContainExtra(permissionDto.getContainExtra());
                addList.add(associationPermission);
            });
        }
        if (!CollectionUtils.isEmpty(addList)) {
            // Records are inserted one at a time, each with the user, rather than in a single
            // batch.
            addList.forEach(add -> associationPermissionService.insert(add, user));
        }
        return true;
    }

    /**
     * 按钮权限
     *
     * @param orgIds
     * @param permissionDto
     * @param targetList
     * @param user
     * @return
     */
    private boolean formButtonPermissionBatchAuth(List<Long> orgIds, BatchPermissionTempDto permissionDto,
                                                  List<BatchPermissionObject> targetList, SimpleEmployee user) {
        // Only FormButton targets are used; the button permission type is derived once from the
        // org type because it is the same for every record.
        List<BatchPermissionObject> formViewBatchList = targetList.stream()
                .filter(batchPermissionObject -> batchPermissionObject.getType() == PermissionConfigEnum.FormButton).collect(Collectors.toList());
        List<ButtonPermission> addList = new ArrayList<>();
        String permissionType = ButtonUtils.getPermissionTypeByOrgType(permissionDto.getOrgType());
        for (Long orgId : orgIds) {
            formViewBatchList.forEach(viewObject -> {
                Long buttonId = viewObject.getId();
                ButtonPermission buttonPermission = new ButtonPermission();
                BaseEntityUtil.initBaseAttr(buttonPermission, user);
                buttonPermission.setButtonId(buttonId);
                // Button permissions hold the org id as a string in content instead of a numeric
                // org id field, and get an empty condition string.
                buttonPermission.setContent(Util.null2String(orgId));
                buttonPermission.setPermissionType(permissionType);
                buttonPermission.setRelation(permissionDto.getRelated());
                buttonPermission.setRoleLevel(permissionDto.getRoleLevel());
                buttonPermission.setJobLevel(permissionDto.getJobLevel());
                buttonPermission.setJobLevelText(permissionDto.getJobLevelText());
                buttonPermission.setMaxShowlevel(permissionDto.getMaxShowlevel());
                buttonPermission.setMinShowlevel(permissionDto.getMinShowlevel());
                buttonPermission.setOrgVirtualType(permissionDto.getOrgVirtualType());
                buttonPermission.setContainExtra(permissionDto.getContainExtra());
                buttonPermission.setConditionData("");
                addList.add(buttonPermission);
            });
        }
        if (!CollectionUtils.isEmpty(addList)) {
            // All button records are saved in one batch call, skipped when none were built.
            buttonPermissionService.saveBatch(addList);
        }
        return true;
    }

    /**
     * 表单视图权限
     *
     * @param orgIds
     * @param permissionDto
     * @param targetList
     * @param user
     * @return
     */
    private boolean formViewPermissionBatchAuth(List<Long> orgIds, BatchPermissionTempDto permissionDto,
                                                List<BatchPermissionObject> targetList, SimpleEmployee user) {
        // Only FormView targets are used; each org id and view pair becomes one list permission
        // row keyed by the view id.
        List<BatchPermissionObject> formViewBatchList = targetList.stream()
                .filter(batchPermissionObject -> batchPermissionObject.getType() == PermissionConfigEnum.FormView).collect(Collectors.toList());
        List<ListPermissionPO> addList = new ArrayList<>();
        for (Long orgId : orgIds) {
            formViewBatchList.forEach(viewObject -> {
                Long listId = viewObject.getId();
                ListPermissionPO listPermissionPO = new ListPermissionPO();
                BaseEntityUtil.initBaseAttr(listPermissionPO, user);
                listPermissionPO.setListId(listId);
                listPermissionPO.setOrgId(orgId);
                listPermissionPO.setOrgType(permissionDto.getOrgType());
                listPermissionPO.setRelation(permissionDto.getRelated());
                listPermissionPO.setRoleLevel(permissionDto.getRoleLevel());
                listPermissionPO.setJobLevel(permissionDto.getJobLevel());
                listPermissionPO.setJobLevelText(permissionDto.getJobLevelText());
                listPermissionPO.setMaxShowlevel(permissionDto.getMaxShowlevel());
                listPermissionPO.setMinShowlevel(permissionDto.getMinShowlevel());
                listPermissionPO.setOrgVirtualType(permissionDto.getOrgVirtualType());
                listPermissionPO.setContainExtra(permissionDto.getContainExtra());
                addList.add(listPermissionPO);
            });
        }
        if (!CollectionUtils.isEmpty(addList)) {
            // All list permission rows are saved in one call together with the user.
            listPermissionBaseService.batchSave(addList, user);
        }
        return true;
    }

    /**
     * 表单的权限目前需要转为A类权限结构和B类权限操作
     *
     * @param orgIds
     * @param permissionDto
     * @param targetList
     * @param user
     * @return
     */
    private boolean formPermissionForAppTemp(List<Long> orgIds, BatchPermissionTempDto permissionDto,
                                             List<BatchPermissionObject> targetList, SimpleEmployee user) {
        // Only Form targets are used; without any the method returns true before reading right
        // types.
        List<BatchPermissionObject> formBatchList = targetList.stream()
                .filter(batchPermissionObject -> batchPermissionObject.getType() == PermissionConfigEnum.Form).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(formBatchList)) {
            return true;
        }
        List<Permission> addList = new ArrayList<>();
        // Keys are right names such as create, share or workflow, and each value lists the data
        // permission types granted under that key; the map must be present, since its key set is
        // read directly.
        Map<String, List<DataPermissionTypeEnum>> rightTypeObject = permissionDto.getRightTypeObject();
        boolean containWorkflow = rightTypeObject.keySet().stream().anyMatch(rightKey -> Util.equals(rightKey, "workflow"));
        Map<Long, List<Long>> objIdToWorkflowIdMap = new HashMap<>();
        // Workflow ids are looked up once per form before the loops, because each workflow right
        // needs one record per workflow bound to the form.
        if (containWorkflow) {
            for (BatchPermissionObject batchPermissionObject : formBatchList) {
                // 如果有流程查看权限，则查出全部关联的流程ID
                Long objId = batchPermissionObject.getId();
                Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
                // A form whose object is not found gets no map entry, so its workflow right
                // produces no records.
                if (obj != null) {
                    List<Long> validWorkflowIdsByFormId = ebuilderFlowForFormRPCService.getValidWorkflowIdsByFormId(obj.getAppId(), Util.getLongValue(obj.getFormId()), user);
                    objIdToWorkflowIdMap.put(objId, validWorkflowIdsByFormId);
                }
            }
        }
        // Records are built for every org id, form and right key. Example: 2 org ids, 1 form and
        // keys {create, workflow} with 3 workflows give 2 × (1 + 3) = 8 permissions.
        for (Long orgId : orgIds) {
            formBatchList.forEach(formObject -> {
                rightTypeObject.forEach((rightKey, rightTypes) -> {
                    CodeType codeType = rightKeyToCodeType.get(rightKey);
                    // Workflow rights belong to "workflow" and carry the workflow id as refId; all
                    // other keys belong to "obj".
                    String belong = Util.equals(rightKey, "workflow") ? "workflow" : "obj";
                    if (Util.equals(rightKey, "workflow")) {
                        List<Long> workflowIds = Optional.ofNullable(objIdToWorkflowIdMap.get(formObject.getId())).orElse(new ArrayList<>());
                        for (Long workflowId : workflowIds) {
                            // Each record starts as a conversion of the DTO, so DTO fields carry
                            // over, and initNewPermission then overrides the per-record fields.
                            Permission syncPermission = EBBaseEntity.convert(permissionDto, Permission.class);
                            initNewPermission(permissionDto, user, orgId, formObject, rightTypes, syncPermission, codeType, belong);
                            syncPermission.setRefId(workflowId);
                            addList.add(syncPermission);
                        }
                    } else {
                        Permission syncPermission = EBBaseEntity.convert(permissionDto, Permission.class);
                        initNewPermission(permissionDto, user, orgId, formObject, rightTypes, syncPermission, codeType, belong);
                        addList.add(syncPermission);
                    }

                });

            });
        }
        if (!CollectionUtils.isEmpty(addList)) {
            // Every record goes through handleUpdatePermission before all of them are created in a
            // single DAO call.
            addList.forEach(p -> PermissionServiceImpl.handleUpdatePermission(p));
            permissionDao.createPermissions(addList);
        }
        return true;
    }

    private static void initNewPermission(BatchPermissionTempDto permissionDto, SimpleEmployee user, Long orgId, BatchPermissionObject formObject,
                                          List<DataPermissionTypeEnum> rightTypes, Permission syncPermission, CodeType codeType, String belong) {
        // Order matters: base attributes, code type, cleared defaults, org id and right types are
        // set first, so the monitor and role rules below see final values.
        BaseEntityUtil.initBaseAttr(syncPermission, user);
        syncPermission.setCodeType(codeType);
        addPermissionDefaultSet(syncPermission, formObject.getId(), belong);
        syncPermission.setOrgId(orgId);
        permissionRightTypeSet(permissionDto, rightTypes, syncPermission);
        // The data_monitor code type only comes from the "monitor" key.
        if (codeType == CodeType.data_monitor) {
            // 监控权限默认是不包含兼岗人员
            syncPermission.setContainExtra(0);
        }
        // For role scopes, openRangeLimit takes the opened value, or 0 when it is unset, and
        // roleLevel falls back to 1.
        if (OrgType.role == syncPermission.getOrgType()) {
            // 执行角色 范围 默认为显式
            syncPermission.setOpenRangeLimit(Util.getIntValue(syncPermission.getOpened(), 0));
            // 角色默认为成员
            syncPermission.setRoleLevel(Util.getIntValue(syncPermission.getRoleLevel(), 1));
        }
    }

    private static void permissionRightTypeSet(BatchPermissionTempDto permissionDto, List<DataPermissionTypeEnum> rightTypes, Permission syncPermission) {
        // The DTO's related flag is stored as the creator-related setting.
        syncPermission.setCreatorRelated(permissionDto.getRelated());
        Set<DataPermissionTypeEnum> allType = new HashSet<>();
        // "0"表示全部导入权限；"1"表示重复数据更新导入权限
        Set<String> importTypeList = new HashSet<>();
        // Right types are collapsed into a set: both import variants become data_import and record
        // "0" or "1" as import type, all_Read expands to data_read plus file_read, and any other
        // type is kept as is.
        rightTypes.forEach(pType -> {
            if (pType == DataPermissionTypeEnum.data_import_insert || pType == DataPermissionTypeEnum.data_import_update) {
                importTypeList.add(pType == DataPermissionTypeEnum.data_import_insert ? "0" : "1");
                allType.add(DataPermissionTypeEnum.data_import);
            } else if (pType == DataPermissionTypeEnum.all_Read) {
                allType.add(DataPermissionTypeEnum.data_read);
                allType.add(DataPermissionTypeEnum.file_read);
            } else {
                allType.add(pType);
            }
        });

        // When no import variant was chosen, the import type is not set here.
        if (!CollectionUtils.isEmpty(importTypeList)) {
            syncPermission.setImportType(importTypeList.stream().collect(Collectors.joining(",")));
        }
        // 附件权限
        String fileRight = allType.stream().filter(type -> isFileRightType(type)).map(DataPermissionTypeEnum::getValue).collect(Collectors.joining(","));
        String permisisonRightType = allType.stream().filter(type -> !isFileRightType(type)).map(DataPermissionTypeEnum::getValue).collect(Collectors.joining(","));
        syncPermission.setRightType(permisisonRightType);
        syncPermission.setFileRight(fileRight);
    }
    /**
     * Clears the condition, layout and target permission fields and resets layout order to 0, so
     * the record does not keep these values from the DTO conversion; belongId is the form id for
     * both obj and workflow records.
     */
    private static void addPermissionDefaultSet(Permission syncPermission, Long syncObjId, String belong) {
        syncPermission.setConditionData(null);
        syncPermission.setLayoutId(null);
        syncPermission.setEditLayoutId(null);
        syncPermission.setMobileLayoutId(null);
        syncPermission.setLayoutOrder(0);
        syncPermission.setMobileEditLayoutId(null);
        syncPermission.setTargetPermissionId(null);
        syncPermission.setBelongId(syncObjId);
        syncPermission.setBelong(belong);
    }

    /**
     * Eight types count as file rights, covering read, update, download and delete for both
     * current and archived data files; permissionRightTypeSet uses this test to split types
     * between fileRight and rightType.
     */
    private static boolean isFileRightType(DataPermissionTypeEnum type) {
        return type == DataPermissionTypeEnum.file_read
                || type == DataPermissionTypeEnum.file_update
                || type == DataPermissionTypeEnum.file_download
                || type == DataPermissionTypeEnum.file_delele
                || type == DataPermissionTypeEnum.data_archived_file_read
                || type == DataPermissionTypeEnum.data_archived_file_update
                || type == DataPermissionTypeEnum.data_archived_file_download
                || type == DataPermissionTypeEnum.data_archived_file_delele;
    }

    @Override
    public void batchAuth(List<Long> objIds, JSONObject batchAuth, SimpleEmployee user) {
        // An empty id list or an empty settings object ends the call without writing anything.
        if (CollectionUtils.isEmpty(objIds) || Util.isEmpty(batchAuth)) {
            return;
        }
        BatchPermissionTempRequest batchPermissionTempRequest = new BatchPermissionTempRequest();
        // The settings JSON is converted to the DTO by stringifying and parsing it, and that
        // single DTO and request are reused for every form.
        BatchPermissionTempDto batchPermissionTempDto = JSONUtil.parse(JSONUtil.stringify(batchAuth), BatchPermissionTempDto.class);
        ObjParam objParam = new ObjParam();
        objParam.setIds(objIds);
        objParam.setTenantKey(user.getTenantKey());
        // Objects are loaded by id within the user's tenant; only ids that resolve to an object
        // are authorised.
        List<ObjPO> objPOS = objBaseService.getByObjParam(objParam, user);
        for (int i = 0; i < objPOS.size(); i++) {
            ObjPO objPO = objPOS.get(i);
            BatchPermissionObject batchPermissionObject = new BatchPermissionObject();
            batchPermissionObject.setId(objPO.getId());
            batchPermissionObject.setName(objPO.getObjName());
            batchPermissionObject.setType(PermissionConfigEnum.Form);
            // Each pass replaces the target list with one Form target and forces only_form_temp,
            // so batchAuthorization writes only form permissions and the missing appId does not
            // stop it.
            batchPermissionTempDto.setTargetList(new ArrayList<>(Arrays.asList(batchPermissionObject)));
            batchPermissionTempDto.setTempType(PermissionTempType.only_form_temp);
            batchPermissionTempRequest.setPermission(batchPermissionTempDto);
            // Called synchronously once per form; its return value is ignored.
            batchAuthorization(batchPermissionTempRequest, user);
            // Progress is the rounded percentage of ids handled so far, e.g. 3 ids give 33, 67 and
            // 100.
            BatchSettingUtils.setProgress(Util.getIntValue(Math.round((Double.valueOf(i + 1) / objIds.size()) * 100)));
        }
    }
}
