/*
 * Moves, copies or deletes the form-level permission rows that one org holds on a set of forms,
 * and records each form's outcome in a transfer log detail. getFormPermissionByOrg loads an org's
 * rows, leaving out govern and comment ones. formPermissionTransfer then takes one form's rows
 * from a map keyed by form id, opens a log detail summarising the data rights they carry, and
 * dispatches on the operate type. Transfer and copy point rows at the target org and rebuild data
 * permissions over RPC where a row needs it, keyed by the log id. Delete unlinks sync relations
 * before removing the rows and their physically stored permission data, and any exception marks
 * the detail failed instead of propagating.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.transfer;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drew.lang.annotations.NotNull;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.base.dao.permission.PermissionDao;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferVO;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferRequest;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferSelectRequest;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionDataPhysicalDeleteService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionServiceImpl;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.service.permission.transfer.PermissionTransferLogService;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.permission.PermissionContext;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferObjectType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOperateType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOrgType;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.permission.po.PermissionPO;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightTransferLogDetailPO;
import com.zalmevel.ebuilder.form.core.service.permission.PermissionBaseService;
import com.zalmevel.ebuilder.form.rpc.EBDataPermissionDubboRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class FormPermissionTransferCmd {
    private static final Logger log = LoggerFactory.getLogger(FormPermissionTransferCmd.class);
    @Autowired
    private PermissionTransferLogService permissionTransferLogService;
    @Autowired
    private PermissionBaseService permissionBaseService;
    @Autowired
    private PermissSpecificService permissSpecificService;

    @Autowired
    private PermissionDataPhysicalDeleteService permissionDataPhysicalDeleteService;
    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;
    @Autowired
    private PermissionDao permissionDao;


    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private EBDataPermissionDubboRPCService ebDataPermissionDubboRPCService;

    /**
     * Maps the transfer org type to a stored OrgType, and a type with no mapping returns an empty
     * list without querying. Otherwise it adds the base conditions for the user and selects rows
     * whose belong id is in objIds for that org type and org id. A null result from the list call
     * is treated as empty, so callers always get a list.
     */
    @NotNull
    public List<PermissionPO> getFormPermissionByOrg(List<Long> objIds, TransferOrgType objectType, Long orgId,
                                                     SimpleEmployee user) {
        OrgType orgType = PermissionTransferServiceImpl.TRANSFER_ORG_TYPE_ORG_TYPE_MAP.get(objectType);
        if (orgType == null) {
            return Collections.emptyList();
        }
        QueryWrapper<PermissionPO> queryWrapper = new QueryWrapper<>();
        BaseEntityUtil.initBaseQueryWrapper(queryWrapper, user);
        queryWrapper.lambda().in(PermissionPO::getBelongId, objIds)
                .eq(PermissionPO::getOrgType, orgType)
                .eq(PermissionPO::getOrgId, orgId);
        List<PermissionPO> list = Optional.ofNullable(permissionBaseService.list(queryWrapper))
                .orElse(Collections.emptyList());
        // skip govern permissions and comment permissions
        list = list.stream().filter(p -> {
            String rightType = p.getRightType();
            // A row is kept only if its code type is not govern and its right type string contains
            // neither the read-comment nor the submit-comment value.
            return (p.getCodeType() != CodeType.govern)
                    && ((!("," + rightType + ",").contains(DataPermissionTypeEnum.read_comment.getValue())))
                    && (!("," + rightType + ",").contains(DataPermissionTypeEnum.submit_comment.getValue()));
        }).collect(Collectors.toList());
        return list;
    }


    /**
     * Returns without writing any log when formList is empty or the map holds no rows for this
     * form's id. The log detail is created before the operation with status 3 and a rights summary
     * from getPermissionList, for example "data_read,data_export". It is set to 1 after the branch
     * finishes, or to 2 with the stack trace if an exception is thrown. An operate type other than
     * transfer, delete or copy does nothing but still ends with status 1.
     */
    public void formPermissionTransfer(PermissionTransferRequest request, String operateKey, Long logId,
                                       Obj obj,
                                       List<PermissionTransferVO.PermissionTransferBeanVO> formList,
                                       Map<Long, List<PermissionPO>> objIdToPermissionList, SimpleEmployee user) {
        Long objId = obj.getId();
        List<PermissionPO> permissionPOS = objIdToPermissionList.get(objId);
        if (CollectionUtils.isEmpty(formList) || CollectionUtils.isEmpty(permissionPOS)) {
            return;
        }
        TransferOperateType operateType = request.getOperateType();
        PermissionTransferSelectRequest transferObject = request.getTransferObject();
        PermissionTransferVO.TransferPermission formTransferPermission = getFormTransferPermission(permissionPOS);
        RightTransferLogDetailPO rightTransferLogDetailPO = permissionTransferLogService.initLogDetail(logId,
                TransferObjectType.form, objId,
                obj.getObjName(), objId, null, 3, null,
                getPermissionList(formTransferPermission), user);
        try {
            if (operateType == TransferOperateType.transfer) {
                formPermissionTrans(logId, permissionPOS, obj, transferObject, user);
            } else if (operateType == TransferOperateType.delete) {
                formPermissionDelete(logId, permissionPOS, obj, user);
            } else if (operateType == TransferOperateType.copy) {
                formPermissionCopy(logId, permissionPOS, obj, transferObject, user);
            }
            permissionTransferLogService.updateLogDetailStatusAndErrMsg(rightTransferLogDetailPO.getId(), 1, null, user);
        } catch (Exception e) {
            log.error("formPermissionTransfer error:{}", e);
            permissionTransferLogService.updateLogDetailStatusAndErrMsg(rightTransferLogDetailPO.getId(), 2, ExceptionUtils.getStackTrace(e), user);
        }
    }

    /**
     * Gathers two kinds of sync links before deleting anything. The first is the ids listed in
     * each row's comma-separated targetPermissionId. The second is row-id to source-id pairs for
     * rows that have a sourcePermissionId. Both are cleared first so no remaining permission still
     * points at the ids about to go. Then the rows are deleted by id, and their physically stored
     * data is removed by config id from the table that checkPermissionTable returns for the form.
     */
    private void formPermissionDelete(Long logId, List<PermissionPO> permissionPOS, Obj obj, SimpleEmployee user) {
        Long objId = obj.getId();
        List<Long> syncTargetIds = new ArrayList<>();
        Map<Long, Long> targetToSourceMap = new HashMap<>();
        for (PermissionPO permissionPO : permissionPOS) {
            if (Util.isNotEmpty(permissionPO.getTargetPermissionId())) {
                // A value such as "11,12" adds 11 and 12 to the list.
                syncTargetIds.addAll(Arrays.stream(permissionPO.getTargetPermissionId().split(",")).map(Util::getLongValue).collect(Collectors.toList()));
            }
            Long sourcePermissionId = permissionPO.getSourcePermissionId();
            if (sourcePermissionId != null) {
                targetToSourceMap.put(permissionPO.getId(), sourcePermissionId);
            }
        }
        if (!CollectionUtils.isEmpty(syncTargetIds)) {
            permissionBaseService.clearSyncRelationByTargetIds(syncTargetIds, user);
        }
        if (Util.isNotEmpty(targetToSourceMap)) {
            permissionService.deleteSyncRelation(targetToSourceMap, user);
        }
        List<Long> permissionIdList = permissionPOS.stream().map(BaseEntity::getId).collect(Collectors.toList());
        permissionBaseService.deleteByIds(permissionIdList, user);
        String permissionId = permissSpecificService.checkPermissionTable(objId, user.getTenantKey());
        permissionDataPhysicalDeleteService.batchPermissionByConfigIds(permissionId, permissionIdList, user.getTenantKey());
    }


    /**
     * Each source row becomes a new Permission with fresh base attributes, an empty target list, a
     * null source id and the target org as its org, so the copy carries no sync links; the source
     * rows are not modified. isShowRebuild is copied from the source after handleUpdatePermission
     * has run. oldToNewMap lets the rebuild loop find each copy from its source row's id.
     */
    private void formPermissionCopy(Long logId, List<PermissionPO> permissionPOS, Obj obj, PermissionTransferSelectRequest transferObject, SimpleEmployee user) {
        List<Permission> addList = new ArrayList<>();
        Map<Long, Permission> oldToNewMap = new HashMap<>();
        Long targetId = transferObject.getTargetId();
        for (PermissionPO permissionPO : permissionPOS) {
            Permission newPermission = EBBaseEntity.convert(permissionPO, Permission.class);
            BaseEntityUtil.initBaseAttr(newPermission, user);
            newPermission.setTargetPermissionId("");
            newPermission.setSourcePermissionId(null);
            newPermission.setOrgId(targetId);
            PermissionServiceImpl.handleUpdatePermission(newPermission);
            newPermission.setIsShowRebuild(permissionPO.getIsShowRebuild());
            addList.add(newPermission);
            oldToNewMap.put(permissionPO.getId(), newPermission);
        }
        permissionDao.createPermissions(addList);
        // Whether a rebuild is needed is decided from the source rows with notNeedShowRebuild. If
        // no row needs one, the method stops before the field-map lookup. The rebuild below reads
        // newPermission.getId() only after createPermissions has run.
        List<PermissionPO> needResetList = permissionPOS.stream().filter(p -> !PermissionServiceImpl.notNeedShowRebuild(EBBaseEntity.convert(p, Permission.class))).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(needResetList)) {
            return;
        }
        // Only forms whose table type is "physical" need the field id-to-name map and the table
        // name for the rebuild context. Other forms pass an empty map and a null table name.
        boolean isPhysical = Util.equals("physical", obj.getTableType());
        Map<String, String> fieldsIdToNameMap = new HashMap<>();
        if (isPhysical) {
            fieldsIdToNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user);
        }
        for (PermissionPO permissionPO : needResetList) {
            Permission newPermission = oldToNewMap.get(permissionPO.getId());
            if (newPermission == null) {
                continue;
            }
            resetPermission(obj, newPermission.getId(), logId, isPhysical, fieldsIdToNameMap, user);
        }
    }

    /**
     * Updates each row in place to the target org through transferUpdateOrgId, and rebuilds that
     * row's data permissions right after its update when notNeedShowRebuild is false. Unlike
     * delete, only the links in targetPermissionId are cleared, once after all rows are updated;
     * sourcePermissionId links are left as they are.
     */
    private void formPermissionTrans(Long logId, List<PermissionPO> permissionPOS, Obj obj, PermissionTransferSelectRequest transferObject, SimpleEmployee user) {
        Long targetId = transferObject.getTargetId();
        boolean isPhysical = Util.equals("physical", obj.getTableType());
        Map<String, String> fieldsIdToNameMap = new HashMap<>();
        if (isPhysical) {
            fieldsIdToNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user);
        }
        List<Long> syncTargetIds = new ArrayList<>();
        for (PermissionPO permissionPO : permissionPOS) {
            // The org id is set on the row before both the update call and the rebuild check, so
            // both see the target org.
            permissionPO.setOrgId(targetId);
            if (Util.isNotEmpty(permissionPO.getTargetPermissionId())) {
                syncTargetIds.addAll(Arrays.stream(permissionPO.getTargetPermissionId().split(",")).map(Util::getLongValue).collect(Collectors.toList()));
            }
            permissionBaseService.transferUpdateOrgId(permissionPO, user);
            if (!PermissionServiceImpl.notNeedShowRebuild(EBBaseEntity.convert(permissionPO, Permission.class))) {
                resetPermission(obj, permissionPO.getId(), logId, isPhysical, fieldsIdToNameMap, user);
            }
        }
        if (!CollectionUtils.isEmpty(syncTargetIds)) {
            permissionBaseService.clearSyncRelationByTargetIds(syncTargetIds, user);
        }
    }


    /**
     * The log id, as a string, serves as both the rebuild flag and the reset key, which ties the
     * rebuild to this transfer run. The RPC call is scoped to the single permissionId within the
     * form's app, with the table name passed only for physical forms.
     */
    private void resetPermission(Obj obj, Long permissionId, Long logId, boolean isPhysical, Map<String, String> fieldsIdToNameMap, SimpleEmployee user) {
        String rebulidFlag = Util.null2String(logId);
        String resetKey = rebulidFlag;
        PermissionContext permissionContext = new PermissionContext(obj.getId(), user, rebulidFlag, resetKey, true, isPhysical, isPhysical ? obj.getTableName() : null, fieldsIdToNameMap);
        ebDataPermissionDubboRPCService.resetPermissionWithOutThread(obj.getAppId(), permissionContext, true, permissionId);
    }

    /**
     * Each flag is true when any row's comma-split right type contains the matching value. Read,
     * update and delete also accept their archived variants, and import is split into insert or
     * update by importType containing "0" or "1". The three monitor rights fold into one monitor
     * flag, and data_use is not set here. Example: one row "data_read" plus one row "data_import"
     * with importType "1" gives data_read and data_import_update true and all others false.
     */
    @NotNull
    public static PermissionTransferVO.TransferPermission getFormTransferPermission(List<PermissionPO> formPermissions) {
        boolean dataCreate = formPermissions.stream().anyMatch(p -> splitTypes(p.getRightType()).contains(DataPermissionTypeEnum.data_create.getValue()));
        boolean dataRead = formPermissions.stream().anyMatch(p -> splitTypes(p.getRightType()).contains(DataPermissionTypeEnum.data_read.getValue()) || splitTypes(p.getRightType()).contains(DataPermissionTypeEnum.data_archived_read.getValue()));
        boolean dataUpdate = formPermissions.stream().anyMatch(p -> splitTypes(p.getRightType()).contains(DataPermissionTypeEnum.data_update.getValue()) || splitTypes(p.getRightType()).contains(DataPermissionTypeEnum.data_archived_update.getValue()));
        boolean dataDelete = formPermissions.stream().anyMatch(p -> splitTypes(p.getRightType()).contains(DataPermissionTypeEnum.data_delete.getValue()) || splitTypes(p.getRightType()).contains(DataPermissionTypeEnum.data_archived_delete.getValue()));
        boolean dataExport = formPermissions.stream().anyMatch(p -> splitTypes(p.getRightType()).contains(DataPermissionTypeEnum.data_export.getValue()));
        boolean dataImportInsert = formPermissions.stream().anyMatch(p -> splitTypes(p.getRightType()).contains(DataPermissionTypeEnum.data_import.getValue()) && splitTypes(p.getImportType()).contains("0"));
        boolean dataImportUpdate = formPermissions.stream().anyMatch(p -> splitTypes(p.getRightType()).contains(DataPermissionTypeEnum.data_import.getValue()) && splitTypes(p.getImportType()).contains("1"));
        boolean monitorRead = formPermissions.stream().anyMatch(p -> splitTypes(p.getRightType()).contains(DataPermissionTypeEnum.monitor_read.getValue()));
        boolean monitorUpdate = formPermissions.stream().anyMatch(p -> splitTypes(p.getRightType()).contains(DataPermissionTypeEnum.monitor_update.getValue()));
        boolean monitorDelete = formPermissions.stream().anyMatch(p -> splitTypes(p.getRightType()).contains(DataPermissionTypeEnum.monitor_delete.getValue()));
        PermissionTransferVO.TransferPermission transferPermission = new PermissionTransferVO.TransferPermission();
        transferPermission.setData_create(dataCreate);
        transferPermission.setData_read(dataRead);
        transferPermission.setData_update(dataUpdate);
        transferPermission.setData_delete(dataDelete);
        transferPermission.setData_export(dataExport);
        transferPermission.setData_import_insert(dataImportInsert);
        transferPermission.setData_import_update(dataImportUpdate);
        transferPermission.setMonitor(monitorRead || monitorDelete || monitorUpdate);
        return transferPermission;
    }

    /**
     * Runs the value through Util.null2String before splitting, and returns whole entries, so the
     * checks above match exact values rather than substrings.
     */
    private static List<String> splitTypes(String rightType) {
        return Arrays.stream(Util.null2String(rightType).split(",")).collect(Collectors.toList());
    }

    /**
     * Joins the names of the flags that are non-null and true, in a fixed order. For example,
     * create and monitor true give "data_create,monitor", and all false or null give an empty
     * string.
     */
    public String getPermissionList(PermissionTransferVO.TransferPermission permission) {
        return Stream.of(
                permission.getData_create() != null && permission.getData_create() ? "data_create" : null,
                permission.getData_read() != null && permission.getData_read() ? "data_read" : null,
                permission.getData_update() != null && permission.getData_update() ? "data_update" : null,
                permission.getData_delete() != null && permission.getData_delete() ? "data_delete" : null,
                permission.getData_export() != null && permission.getData_export() ? "data_export" : null,
                permission.getData_import_insert() != null && permission.getData_import_insert() ? "data_import_insert" : null,
                permission.getData_import_update() != null && permission.getData_import_update() ? "data_import_update" : null,
                permission.getMonitor() != null && permission.getMonitor() ? "monitor" : null,
                permission.getData_use() != null && permission.getData_use() ? "data_use" : null
        ).filter(Objects::nonNull).collect(Collectors.joining(","));
    }

}
