/*
 * Moves, removes or duplicates the association-permission rows that grant one organisation entity
 * access to form relations (data associations). getFormRelationPermissionByOrg finds which
 * associations of the given objects hold a permission row for that entity.
 * formRelationPermissionTransfer then walks a caller-supplied list of relations and picks one
 * action from request.getOperateType(). Every action first selects the source rows through
 * getRelationIdToPermission. Each relation gets its own log detail, closed with status 1 on
 * success or with status 2 and a stack trace on failure.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.transfer;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferVO;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferRequest;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferSelectRequest;
import com.zalmevel.ebuilder.form.base.service.permission.transfer.PermissionTransferLogService;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferObjectType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOperateType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOrgType;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightTransferLogDetailPO;
import com.zalmevel.ebuilder.form.data.dao.association.AssociationPermissionDao;
import com.zalmevel.ebuilder.form.data.dao.association.DataAssociationDao;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationPermissionPO;
import com.zalmevel.ebuilder.form.data.service.association.AssociationPermissionService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class FormRelationPermissionTransferCmd {

    private static final Logger log = LoggerFactory.getLogger(FormRelationPermissionTransferCmd.class);

    @Autowired
    private DataAssociationDao                   dataAssociationDao;
    @Autowired
    private AssociationPermissionDao             associationPermissionDao;
    @Autowired
    private PermissionTransferLogService         permissionTransferLogService;
    @Autowired
    @Qualifier("AssociationPermissionServiceImpl")
    private AssociationPermissionService         associationPermissionService;


    /**
     * Returns the associations of the given objects that have at least one permission row for
     * orgId under the mapped org type. The TransferOrgType becomes an OrgType through the map
     * shared with PermissionTransferServiceImpl, and a type without an entry returns an empty list
     * before any query runs. Otherwise there are two reads: all associations for objIds in the
     * user's tenant, then the distinct ids among them that the permission DAO reports for the org.
     * The result keeps the order of the first read, so associations [11, 12, 13] with filtered ids
     * [13, 11] give [11, 13].
     */
    public List<DataAssociation> getFormRelationPermissionByOrg(List<Long> objIds, TransferOrgType objectType, Long orgId, SimpleEmployee user) {
        OrgType orgType = PermissionTransferServiceImpl.TRANSFER_ORG_TYPE_ORG_TYPE_MAP.get(objectType);
        if (orgType == null) {
            return Collections.emptyList();
        }
        List<DataAssociation> associationList = dataAssociationDao.getListByObjIds(objIds, user.getTenantKey(), TPSearchDto.systemConfig);
        if (CollectionUtils.isEmpty(associationList)) {
            return Collections.emptyList();
        }
        List<Long> associationIds = associationList.stream().map(DataAssociation::getId).collect(Collectors.toList());
        List<Long> distinctAssIdFilterByOrg = associationPermissionDao.distinctAssIdFilterByOrg(associationIds, orgType, orgId, user.getTenantKey());
        return associationList.stream().filter(association -> distinctAssIdFilterByOrg.contains(association.getId())).collect(Collectors.toList());
    }

    /**
     * Runs the requested operation for each relation in formRelationList under object obj. The
     * transfer object supplies the source entity (its id and type) and, for transfer and copy, the
     * target id. Relations are handled one by one, and an exception is caught, logged and stored
     * as status 2, so the loop goes on to the next relation.
     */
    public void formRelationPermissionTransfer(PermissionTransferRequest request,
                                               String operateKey,
                                               Long logId,
                                               Obj obj,
                                               List<PermissionTransferVO.PermissionTransferBeanVO> formRelationList,
                                               SimpleEmployee user) {
        // A null or empty list does nothing and writes no log details.
        if (CollectionUtils.isEmpty(formRelationList)) {
            return;
        }
        Long objId = obj.getId();
        TransferOperateType operateType = request.getOperateType();
        PermissionTransferSelectRequest transferObject = request.getTransferObject();
        // 执行操作
        for (PermissionTransferVO.PermissionTransferBeanVO formRelation : formRelationList) {
            // The detail row is created before the action so its id is ready for the status update
            // in both the success branch and the catch branch.
            RightTransferLogDetailPO rightTransferLogDetailPO = permissionTransferLogService.initLogDetail(logId, TransferObjectType.formRelation, formRelation.getId(), formRelation.getName(),
                    objId, null, 3, null, "data_read", user);
            try {
                // Operate types other than transfer, delete and copy run no action but still reach
                // the status-1 update below.
                if (operateType == TransferOperateType.transfer) {
                    formRelationPermissionTrans(transferObject, formRelation, user);
                } else if (operateType == TransferOperateType.delete) {
                    formRelationPermissionDelete(transferObject, formRelation, user);
                } else if (operateType == TransferOperateType.copy) {
                    formRelationPermissionCopy(transferObject, formRelation, user);
                }
                permissionTransferLogService.updateLogDetailStatusAndErrMsg(rightTransferLogDetailPO.getId(), 1, null, user);
            } catch (Exception e) {
                log.error("formPermissionTransfer error:{}", e);
                permissionTransferLogService.updateLogDetailStatusAndErrMsg(rightTransferLogDetailPO.getId(), 2, ExceptionUtils.getStackTrace(e), user);
            }
        }
    }

    /**
     * Re-points each matching permission row from the source org to the target. With source id 5
     * and target 9, every row of this relation held by org 5 gets orgId 9 and a new update time.
     * Each row is written by its own updateById call.
     */
    private void formRelationPermissionTrans(PermissionTransferSelectRequest transferObject, PermissionTransferVO.PermissionTransferBeanVO formRelation, SimpleEmployee user) {
        Long targetId = transferObject.getTargetId();
        List<AssociationPermissionPO> relationIdToPermission = getRelationIdToPermission(transferObject, formRelation.getId(), user);
        if (CollectionUtils.isEmpty(relationIdToPermission)) {
            return;
        }
        for (AssociationPermissionPO po : relationIdToPermission) {
            po.setOrgId(targetId);
            po.setUpdateTime(DateUtils.getCurrentTimestamp());
            associationPermissionService.updateById(po);
        }
    }

    /**
     * Removes the matching rows with one deleteByIds call, scoped by the user's tenant key.
     * Nothing is called when no row matches.
     */
    private void formRelationPermissionDelete(PermissionTransferSelectRequest transferObject, PermissionTransferVO.PermissionTransferBeanVO formRelation, SimpleEmployee user) {
        List<AssociationPermissionPO> relationIdToPermission = getRelationIdToPermission(transferObject, formRelation.getId(), user);
        if (CollectionUtils.isEmpty(relationIdToPermission)) {
            return;
        }
        List<Long> relationPermissionIds = relationIdToPermission.stream().map(AssociationPermissionPO::getId).collect(Collectors.toList());
        associationPermissionDao.deleteByIds(relationPermissionIds, user.getTenantKey());
    }

    /**
     * Adds a second set of rows for the target and leaves the source rows in place. Each new row
     * is built from a source row by EBBaseEntity.convert and gets base attributes for the acting
     * user from initBaseAttr. Only orgId is set explicitly. All new rows are stored in one
     * saveBatch call.
     */
    private void formRelationPermissionCopy(PermissionTransferSelectRequest transferObject, PermissionTransferVO.PermissionTransferBeanVO formRelation, SimpleEmployee user) {
        Long targetId = transferObject.getTargetId();
        List<AssociationPermissionPO> relationIdToPermission = getRelationIdToPermission(transferObject, formRelation.getId(), user);
        if (CollectionUtils.isEmpty(relationIdToPermission)) {
            return;
        }
        List<AssociationPermissionPO> newPermissions = new ArrayList<>(relationIdToPermission.size());
        for (AssociationPermissionPO po : relationIdToPermission) {
            AssociationPermissionPO newPermission = EBBaseEntity.convert(po, AssociationPermissionPO.class);
            BaseEntityUtil.initBaseAttr(newPermission, user);
            newPermission.setOrgId(targetId);
            newPermissions.add(newPermission);
        }
        associationPermissionService.saveBatch(newPermissions);
    }

    @NotNull
    private List<AssociationPermissionPO> getRelationIdToPermission(PermissionTransferSelectRequest transferObject, Long listId, SimpleEmployee user) {
        TransferOrgType objectType = transferObject.getObjectType();
        Long orgId = transferObject.getId();
        OrgType orgType = PermissionTransferServiceImpl.TRANSFER_ORG_TYPE_ORG_TYPE_MAP.get(objectType);
        QueryWrapper<AssociationPermissionPO> queryWrapper = new QueryWrapper<>();
        BaseEntityUtil.initBaseQueryWrapper(queryWrapper, user);
        // The third-party test sits inside and(...), so the SQL reads "... AND (third_party_flag =
        // 0 OR third_party_flag IS NULL)". Without that nesting the OR would split the whole
        // condition and match rows of other associations or orgs. Rows with any other flag value
        // are never returned, so all three actions leave them untouched.
        queryWrapper.lambda()
                .eq(AssociationPermissionPO::getAssociationId, listId)
                .eq(AssociationPermissionPO::getOrgType, orgType)
                .eq(AssociationPermissionPO::getOrgId, orgId)
                .and(orQw -> orQw
                        .eq(AssociationPermissionPO::getThirdPartyFlag, 0)
                        .or()
                        .isNull(AssociationPermissionPO::getThirdPartyFlag)
                );
        return associationPermissionService.list(queryWrapper);
    }


}
