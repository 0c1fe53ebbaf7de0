/*
 * Records, updates and reads back the log of permission transfer, copy and delete operations
 * between org entities: employees, departments, companies, posts and roles. Writes create one
 * RightTransferLogPO header per operation and RightTransferLogDetailPO rows that point at it by
 * logId, then patch their status columns through lambda update wrappers keyed by id. Reads page
 * the headers and batch-resolve org names through the HRM caches and the role cache. They derive
 * each header's reset rate from EbdfResetLogPO rows whose reset key is the header id as a string.
 * The list and detail views build a header's text with the same helpers, so both show the same
 * wording.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.transfer;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.zalmevel.authority.api.entity.AuthRole;
import com.zalmevel.common.authority.service.AuthorityCacheService;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.common.hrm.cache.HrmPositionComInfo;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferLogDetailVO;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferLogTable;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferLogVO;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferResetLogTable;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferLogRequest;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferResetLogRequest;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.service.permission.transfer.PermissionTransferLogService;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.permission.ResetLog;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferObjectType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOperateType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOrgType;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.permission.po.EbdfResetLogPO;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightTransferLogDetailPO;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightTransferLogPO;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.core.service.permission.EbdfResetLogBaseService;
import com.zalmevel.ebuilder.form.core.service.permission.PermissionBaseService;
import com.zalmevel.ebuilder.form.core.service.permission.RightTransferLogBaseService;
import com.zalmevel.ebuilder.form.core.service.permission.RightTransferLogDetailBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class PermissionTransferLogServiceImpl implements PermissionTransferLogService {

    /**
     * Persists and pages the transfer-log header rows, and answers checkInTransfer.
     */
    @Autowired
    private RightTransferLogBaseService rightTransferLogBaseService;

    /**
     * Persists, lists and updates the per-object detail rows, which point at a header through
     * logId.
     */
    @Autowired
    private RightTransferLogDetailBaseService rightTransferLogDetailBaseService;

    /**
     * Supplies name lookups for employees, departments/companies and positions, and the creator
     * name shown on each reset log.
     */
    @Autowired
    private ComInfoCache comInfoCache;

    /**
     * Role names are resolved here, per tenant key, rather than through comInfoCache.
     */
    @Autowired
    private AuthorityCacheService authorityCacheService;

    /**
     * Reads EbdfResetLogPO rows, both to compute each header's reset rate and to fill the paged
     * reset-log table.
     */
    @Autowired
    private EbdfResetLogBaseService ebdfResetLogBaseService;

    @Autowired
    private PermissionBaseService permissionBaseService;

    /**
     * The bean is chosen by name; in this class it is used only to let handleResetLog fill in the
     * display details of each reset log.
     */
    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    /**
     * Used to turn object ids into object names for detail rows and reset logs.
     */
    @Autowired
    private ObjBaseService objBaseService;

    /**
     * Loads the fields of the objects on a reset-log page, which handleResetLog receives as a
     * name-keyed map.
     */
    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Override
    public boolean checkInTransfer(Long appId, OrgType orgType, Long id, SimpleEmployee user) {
        // Delegates to the base service without extra logic.
        return rightTransferLogBaseService.checkInTransfer(appId, orgType, id, user);
    }

    /**
     * 初始化日志
     * @param appId
     * @param operateKey
     * @param operateType
     * @param functionType
     * @param orgType
     * @param sourceId
     * @param targetId
     * @param checkObject
     * @param user
     */
    @Override
    public RightTransferLogPO initTransferLog(
            Long appId,
            String operateKey,
            TransferOperateType operateType,
            TransferObjectType functionType,
            OrgType orgType,
            Long sourceId,
            Long targetId,
            String checkObject,
            SimpleEmployee user
    ) {
        // Status starts at 3 and reset rate at 0; updateLogStatusAndErrMsg and
        // updateLogResetStatus later overwrite these by matching on the id this row receives when
        // it is saved.
        RightTransferLogPO rightTransferLogPO = new RightTransferLogPO();
        // Fills the common base attributes from the user before the row's own fields are set.
        BaseEntityUtil.initBaseAttr(rightTransferLogPO, user);
        rightTransferLogPO.setOperateKey(operateKey);
        rightTransferLogPO.setOperateType(operateType);
        rightTransferLogPO.setFunctionType(functionType);
        rightTransferLogPO.setOperateStatus(3);
        rightTransferLogPO.setCheckedObject(checkObject);
        rightTransferLogPO.setOrgType(orgType);
        rightTransferLogPO.setResetRate(0);
        rightTransferLogPO.setSourceOrgId(sourceId);
        rightTransferLogPO.setTargetOrgId(targetId);
        rightTransferLogPO.setAppId(appId);
        // Returns null instead of throwing when the save reports false, so a caller must check for
        // null before reading the id.
        boolean save = rightTransferLogBaseService.save(rightTransferLogPO);
        if (save) {
            return rightTransferLogPO;
        }
        return null;
    }

    @Override
    public void updateLogStatusAndErrMsg(Long id, int operateStatus, String errMsg, SimpleEmployee user) {
        // Status and update time are always written; the error log column is written only when
        // errMsg is non-empty, so a null or empty message keeps any earlier error text.
        UpdateWrapper<RightTransferLogPO> updateWrapper = new UpdateWrapper<>();
        updateWrapper.lambda()
                .set(RightTransferLogPO::getOperateStatus, operateStatus)
                .set(RightTransferLogPO::getUpdateTime, DateUtils.getCurrentTimestamp());
        if (Util.isNotEmpty(errMsg)) {
            updateWrapper.lambda().set(RightTransferLogPO::getErrLog, errMsg);
        }
        // The WHERE clause matches a single header by primary key.
        updateWrapper.lambda().eq(RightTransferLogPO::getId, id);
        rightTransferLogBaseService.update(updateWrapper);
    }

    @Override
    public void updateLogResetStatus(Long id, int resetStatus, SimpleEmployee user) {
        // Writes the given value into resetRate; getLogListTable does not read this column but
        // recomputes the rate from reset-log rows.
        UpdateWrapper<RightTransferLogPO> updateWrapper = new UpdateWrapper<>();
        updateWrapper.lambda()
                .set(RightTransferLogPO::getResetRate, resetStatus)
                .set(RightTransferLogPO::getUpdateTime, DateUtils.getCurrentTimestamp());
        updateWrapper.lambda().eq(RightTransferLogPO::getId, id);
        rightTransferLogBaseService.update(updateWrapper);
    }

    @Override
    @Deprecated
    public RightTransferLogDetailPO initLogDetail(
            Long logId,
            TransferObjectType objectType,
            Long objectId,
            String objectName,
            Long objId,
            String dataIds,
            Integer operateStatus,
            String errLog,
            SimpleEmployee user
    ) {
        return null;
    }

    /**
     * 初始化日志详情
     * @param logId
     * @param objectType
     * @param objectId
     * @param objectName
     * @param objId
     * @param dataIds
     * @param operateStatus
     * @param errLog
     * @param permission
     * @param user
     */
    @Override
    public RightTransferLogDetailPO initLogDetail(
            Long logId,
            TransferObjectType objectType,
            Long objectId,
            String objectName,
            Long objId,
            String dataIds,
            Integer operateStatus,
            String errLog,
            String permission,
            SimpleEmployee user
    ) {
        // Links the detail to its header by logId; permissionStr holds the comma-separated codes
        // that getPermission later turns into labels for form objects.
        RightTransferLogDetailPO rightTransferLogDetailPO = new RightTransferLogDetailPO();
        BaseEntityUtil.initBaseAttr(rightTransferLogDetailPO, user);
        rightTransferLogDetailPO.setLogId(logId);
        rightTransferLogDetailPO.setObjectType(objectType);
        rightTransferLogDetailPO.setObjectId(objectId);
        rightTransferLogDetailPO.setObjectName(objectName);
        rightTransferLogDetailPO.setOperateStatus(operateStatus);
        rightTransferLogDetailPO.setErrLog(errLog);
        rightTransferLogDetailPO.setDataIds(dataIds);
        rightTransferLogDetailPO.setObjId(objId);
        rightTransferLogDetailPO.setPermissionStr(permission);
        // As with the header, a false save yields null rather than an exception.
        boolean save = rightTransferLogDetailBaseService.save(rightTransferLogDetailPO);
        if (save) {
            return rightTransferLogDetailPO;
        }
        return null;
    }

    @Override
    public void updateLogDetailStatusAndErrMsg(Long id, int operateStatus, String errMsg, SimpleEmployee user) {
        // Wraps the single id in a list so that one batch path, with its conditional error-text
        // rule, serves both single and batch updates.
        batchUpdateLogDetailStatusAndErrMsg(new ArrayList<>(Arrays.asList(id)), operateStatus, errMsg, user);
    }

    @Override
    public void batchUpdateLogDetailStatusAndErrMsg(
            List<Long> ids,
            int operateStatus,
            String errMsg,
            SimpleEmployee user
    ) {
        // All given ids get the same status and, if errMsg is non-empty, the same error text, in
        // one UPDATE.
        UpdateWrapper<RightTransferLogDetailPO> updateWrapper = new UpdateWrapper<>();
        updateWrapper.lambda()
                .set(RightTransferLogDetailPO::getOperateStatus, operateStatus)
                .set(RightTransferLogDetailPO::getUpdateTime, DateUtils.getCurrentTimestamp());
        if (Util.isNotEmpty(errMsg)) {
            updateWrapper.lambda().set(RightTransferLogDetailPO::getErrLog, errMsg);
        }
        // Rows are matched with an IN over the ids, so a repeated id just matches the same row
        // again.
        updateWrapper.lambda().in(RightTransferLogDetailPO::getId, ids);
        rightTransferLogDetailBaseService.update(updateWrapper);
    }


    @Override
    public List<PermissionTransferLogVO> getLogList(PermissionTransferLogRequest request, SimpleEmployee user) {
        return null;
    }

    /**
     * 获取操作日志
     * @param request
     * @param user
     */
    @Override
    public PermissionTransferLogTable getLogListTable(
            PermissionTransferLogRequest request,
            SimpleEmployee user
    ) {

        // Total starts at 0, so the returned table holds a valid count even before the page query
        // fills it.
        PermissionTransferLogTable logTable = new PermissionTransferLogTable();
        logTable.setTotal(0L);
        Long appId = request.getAppId();
        String operateStartTime = request.getOperateStartTime();
        String operateEndTime = request.getOperateEndTime();
        TransferOperateType operateType = request.getOperateType();
        TransferOrgType objectType = request.getObjectType();
        Long sourceOrgId = request.getSourceOrgId();
        Long targetOrgId = request.getTargetOrgId();
        Long operator = request.getOperator();
        // 查询转移日志根据创建时间倒序排列
        QueryWrapper<RightTransferLogPO> queryWrapper = new QueryWrapper<>();
        // The query is always limited to the request's app and to rows with delete type 0; every
        // other filter is added only when its request field is present.
        queryWrapper.lambda()
                .eq(RightTransferLogPO::getAppId, appId)
                .eq(BaseEntity::getDeleteType, 0);
        if (Util.isNotEmpty(operateStartTime)) {
            // Timestamp.valueOf expects the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...], so a
            // date without a time part throws IllegalArgumentException.
            Timestamp operateStartTimestamp = Timestamp.valueOf(operateStartTime);
            // Both time bounds are strict (gt and lt), so a log created exactly at either bound is
            // excluded.
            queryWrapper.lambda().gt(BaseEntity::getCreateTime, operateStartTimestamp);
        }
        if (Util.isNotEmpty(operateEndTime)) {
            Timestamp operateEndTimestamp = Timestamp.valueOf(operateEndTime);
            queryWrapper.lambda().lt(BaseEntity::getCreateTime, operateEndTimestamp);
        }
        if (operateType != null) {
            queryWrapper.lambda().eq(RightTransferLogPO::getOperateType, operateType);
        }
        if (objectType != null) {
            // The request carries a TransferOrgType while the table stores an OrgType, so the
            // value is translated through the map on PermissionTransferServiceImpl before
            // filtering.
            queryWrapper.lambda().eq(
                    RightTransferLogPO::getOrgType,
                    PermissionTransferServiceImpl.TRANSFER_ORG_TYPE_ORG_TYPE_MAP.get(objectType)
            );
        }
        if (sourceOrgId != null) {
            queryWrapper.lambda().eq(RightTransferLogPO::getSourceOrgId, sourceOrgId);
        }
        if (targetOrgId != null) {
            queryWrapper.lambda().eq(RightTransferLogPO::getTargetOrgId, targetOrgId);
        }
        if (operator != null) {
            queryWrapper.lambda().eq(BaseEntity::getCreator, operator);
        }
        // 根据创建日期倒序排列
        queryWrapper.lambda().orderByDesc(BaseEntity::getCreateTime);
        // The third argument asks the page to count the total, which becomes the table's total.
        Page<RightTransferLogPO> page = new Page<>(request.getPageNum(), request.getPageSize(), true);
        Page<RightTransferLogPO> logListPage = rightTransferLogBaseService.getLogListPage(
                queryWrapper,
                page,
                user
        );
        List<RightTransferLogPO> logList = logListPage.getRecords();
        logTable.setTotal(logListPage.getTotal());
        // An empty page returns here, which also keeps the later IN query on reset keys from
        // running with an empty list.
        if (CollectionUtils.isEmpty(logList)) {
            logTable.setLogList(Collections.emptyList());
            return logTable;
        }
        List<Long> logIdList = logList.stream().map(BaseEntity::getId).collect(Collectors.toList());
        // Starts from the creator ids so that operator names come out of the same employee lookup
        // as employee source and target ids.
        Set<Long> userIdList = logList.stream().map(BaseEntity::getCreator).collect(Collectors.toSet());
        Set<Long> departmentIdList = new HashSet<>();
        Set<Long> companyIdList = new HashSet<>();
        Set<Long> postIdList = new HashSet<>();
        Set<Long> roleIdList = new HashSet<>();
        // 按属主类型收集所有日志的属主id
        for (RightTransferLogPO rightTransferLogPO : logList) {
            OrgType orgType = rightTransferLogPO.getOrgType();
            Long logPOSourceOrgId = Util.getLongValue(rightTransferLogPO.getSourceOrgId());
            Long logPOTargetOrgId = Util.getLongValue(rightTransferLogPO.getTargetOrgId());
            if (orgType == OrgType.employee) {
                userIdList.add(logPOSourceOrgId);
                userIdList.add(logPOTargetOrgId);
            }
            if (orgType == OrgType.department) {
                departmentIdList.add(logPOSourceOrgId);
                departmentIdList.add(logPOTargetOrgId);
            }
            if (orgType == OrgType.company) {
                companyIdList.add(logPOSourceOrgId);
                companyIdList.add(logPOTargetOrgId);
            }
            if (orgType == OrgType.post) {
                postIdList.add(logPOSourceOrgId);
                postIdList.add(logPOTargetOrgId);
            }
            if (orgType == OrgType.role) {
                roleIdList.add(logPOSourceOrgId);
                roleIdList.add(logPOTargetOrgId);
            }
        }
        // Every org type gets an entry, possibly an empty map, so the
        // orgNameMap.get(OrgType.employee) lookups below never return null.
        Map<OrgType, Map<Long, String>> orgNameMap = new HashMap<>();
        orgNameMap.put(OrgType.employee, getOrgNameMap(OrgType.employee, userIdList, user.getTenantKey()));
        orgNameMap.put(OrgType.department, getOrgNameMap(OrgType.department, departmentIdList, user.getTenantKey()));
        orgNameMap.put(OrgType.company, getOrgNameMap(OrgType.company, companyIdList, user.getTenantKey()));
        orgNameMap.put(OrgType.post, getOrgNameMap(OrgType.post, postIdList, user.getTenantKey()));
        orgNameMap.put(OrgType.role, getOrgNameMap(OrgType.role, roleIdList, user.getTenantKey()));
        // 需要动态算一下状态
        Map<Long, Integer> resetStatusMap = getResetStatus(logIdList, user.getTenantKey());

        List<PermissionTransferLogVO> logVOList = new ArrayList<>(logList.size());
        for (RightTransferLogPO rightTransferLogPO : logList) {
            PermissionTransferLogVO logVO = new PermissionTransferLogVO();
            logVO.setId(rightTransferLogPO.getId());
            // 操作人
            Long creator = rightTransferLogPO.getCreator();
            // A creator missing from the employee cache yields an empty operator name.
            String creatorName = Util.null2String(orgNameMap.get(OrgType.employee).get(creator));
            // 操作类型
            TransferOperateType opType = rightTransferLogPO.getOperateType();
            logVO.setOperator(creator);
            logVO.setOperatorName(creatorName);
            String operateTime = DateUtil.format(rightTransferLogPO.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
            logVO.setOperateTime(operateTime);
            logVO.setOperateType(opType);
            logVO.setOperateStatus(rightTransferLogPO.getOperateStatus());
            Integer resetRate = resetStatusMap.get(rightTransferLogPO.getId());
            // Example: no reset rows with operate status 2 gives 0; no reset rows with operate
            // status 1 gives 3 through the fallback argument; a log with reset rows gets its
            // computed 1, 2 or 4 whatever its operate status.
            resetRate = resetRate == null && Util.getIntValue(logVO.getOperateStatus(), 0) != 1
                    ? 0
                    : Util.getIntValue(resetRate, 3);
            logVO.setResetRate(resetRate);

            // 所属对象
            OrgType orgType = rightTransferLogPO.getOrgType();
            Long sourceId = rightTransferLogPO.getSourceOrgId();
            // Source and target are both formatted with the log's own org type, so both resolve
            // from the same per-type name map.
            String sourceContentName = getOrgOperateContent(orgType, sourceId, orgNameMap);
            Long targetId = rightTransferLogPO.getTargetOrgId();
            String targetIdContentName = getOrgOperateContent(orgType, targetId, orgNameMap);
            StringBuilder operateContent = getOperateContent(opType, sourceContentName, targetIdContentName);
            logVO.setOperateContent(operateContent.toString());
            logVOList.add(logVO);
        }
        logTable.setLogList(logVOList);
        return logTable;
    }

    /**
     * Builds the one-line description shown for a log. Delete reads as operation name, source,
     * then a permission label, with no target. Every other type reads source, then the operation
     * name joined directly to the "to" label, then target; with the default texts a department
     * transfer reads 部门:Dept A 转移到 部门:Dept B.
     */
    @NotNull
    private StringBuilder getOperateContent(
            TransferOperateType opType,
            String sourceContentName,
            String targetIdContentName
    ) {
        StringBuilder operateContent = new StringBuilder();
        if (opType == TransferOperateType.delete) {
            operateContent
                    // 删除
                    .append(getOperateTypeName(opType))
                    .append(" ")
                    .append(sourceContentName)
                    .append(" ")
                    .append(SystemEnv.getHtmlLabelName(56148L, "权限"));
        } else {
            // 组名 转移 到 组名
            operateContent
                    .append(sourceContentName)
                    .append(" ")
                    .append(getOperateTypeName(opType))
                    // 到
                    .append(SystemEnv.getHtmlLabelName(53932L, "到"))
                    .append(" ")
                    .append(targetIdContentName);
        }
        return operateContent;
    }

    @Override
    public List<PermissionTransferLogDetailVO> getLogDetail(Long logId, SimpleEmployee user) {
        // The header is fetched under the user's tenant; a missing header returns an empty list,
        // as does a header with no detail rows.
        RightTransferLogPO logPO = rightTransferLogBaseService.getById(logId, user.getTenantKey());
        if (logPO == null) {
            return Collections.emptyList();
        }

        // Built once and copied onto every detail row, since all details share the header's
        // source, target and operation.
        String operateContent = getOperateContentBySingleLog(user, logPO);

        QueryWrapper<RightTransferLogDetailPO> queryWrapper = new QueryWrapper<>();
        // Base conditions come from BaseEntityUtil before the rows are narrowed to this header.
        BaseEntityUtil.initBaseQueryWrapper(queryWrapper, user);
        queryWrapper.lambda().eq(RightTransferLogDetailPO::getLogId, logId);
        List<RightTransferLogDetailPO> detailPOList = rightTransferLogDetailBaseService.list(queryWrapper);
        if (CollectionUtils.isEmpty(detailPOList)) {
            return Collections.emptyList();
        }
        // Null objIds are dropped, so the object lookup runs only when at least one detail names
        // an object.
        List<Long> objIds = detailPOList.stream()
                .filter(detailPO -> detailPO.getObjId() != null)
                .map(RightTransferLogDetailPO::getObjId)
                .collect(Collectors.toList());
        Map<Long, String> objNameMap = new HashMap<>();
        if (!CollectionUtils.isEmpty(objIds)) {
            List<ObjPO> objPOS = objBaseService.listByIds(objIds, user.getTenantKey());
            // Turns the loaded objects into an id-to-name lookup for the loop below.
            objNameMap = Util.toMap(objPOS, BaseEntity::getId, ObjPO::getObjName);
        }
        List<PermissionTransferLogDetailVO> detailVOs = new ArrayList<>();
        for (RightTransferLogDetailPO detailPO : detailPOList) {
            PermissionTransferLogDetailVO detailVO = EBBaseEntity.convert(
                    detailPO,
                    PermissionTransferLogDetailVO.class
            );
            Long objId = detailVO.getObjId();
            if (objId != null) {
                // null2String turns an object that was not found into an empty name instead of
                // null.
                String objName = Util.null2String(objNameMap.get(objId));
                detailVO.setObjName(objName);
                // 是否需要添加对象信息
                if (
                        EnumSet.of(
                                        TransferObjectType.formButton,
                                        TransferObjectType.formView,
                                        TransferObjectType.formRelation,
                                        TransferObjectType.formPrint
                                )
                                .contains(detailPO.getObjectType())
                ) {
                    // For buttons, views, relations and prints the owning object's name is
                    // appended in brackets; for example, Approve becomes Approve[Orders], and a
                    // missing object gives Approve[].
                    String objectName = detailVO.getObjectName();
                    objectName = objectName + "[" + objName + "]";
                    detailVO.setObjectName(objectName);
                }
            }

            // The permission label depends only on the detail's object type and stored codes.
            detailVO.setPermission(getPermission(detailPO));
            detailVO.setOperateContent(operateContent);

            detailVOs.add(detailVO);
        }

        return detailVOs;
    }

    /**
     * Resolves names only for this log's own org type and its non-null ids, then reuses the list
     * view's helpers, so the text matches what getLogListTable shows for the same log.
     */
    private String getOperateContentBySingleLog(
            SimpleEmployee user,
            RightTransferLogPO logPO
    ) {

        Long sourceId = logPO.getSourceOrgId();
        Long targetId = logPO.getTargetOrgId();

        Map<OrgType, Map<Long, String>> orgNameMap = new HashMap<>();
        OrgType orgType = logPO.getOrgType();
        Set<Long> orgIds = new HashSet<>();
        if (sourceId != null) {
            orgIds.add(sourceId);
        }
        if (targetId != null) {
            orgIds.add(targetId);
        }
        orgNameMap.put(orgType, getOrgNameMap(orgType, orgIds, user.getTenantKey()));
        String sourceContentName = getOrgOperateContent(orgType, sourceId, orgNameMap);
        String targetIdContentName = getOrgOperateContent(orgType, targetId, orgNameMap);
        return getOperateContent(logPO.getOperateType(), sourceContentName, targetIdContentName).toString();
    }

    /**
     * Maps a detail row to the label of the permission it moved. Only form rows carry a code list;
     * the other listed types each get one fixed label, and any other type gets an empty string.
     */
    private String getPermission(RightTransferLogDetailPO detailPO) {
        switch (detailPO.getObjectType()) {
            case form:
                // data_create:创建，data_read:查看，data_update:编辑，data_delete:删除，
                // data_export:导出，data_import_insert:导入-追加，data_import_update:导入-更新，monitor:监控
                String permissionStr = detailPO.getPermissionStr();
                // 逗号分隔的字符串 转 集合 每个元素 转化方法
                return Arrays.stream(permissionStr.split(","))
                        .map(s -> dataPermisisonStr(s))
                        .collect(Collectors.joining(","));

            case formData:
                // 表单数据只有转移  “非默认共享”
                return SystemEnv.getHtmlLabelName(294478L, "非默认共享");
            case formButton:
            case formView:
            case formRelation:
            case formPrint:
                // 视图，按钮 为 查看权限,只有转移  “查看”
                return SystemEnv.getHtmlLabelName(56304L, "查看");
            case page:
            case report:
                // 使用权限
                return SystemEnv.getHtmlLabelName(112433L, "使用");
            default:
                return "";
        }
    }

    /**
     * Translates one data-permission code into its label; the two import codes join two labels
     * with a hyphen, and an unmatched code returns an empty string.
     */
    private String dataPermisisonStr(String permission) {
        switch (permission) {
            case "data_create":
                return SystemEnv.getHtmlLabelName(94557L, "创建");
            case "data_read":
                return SystemEnv.getHtmlLabelName(56304L, "查看");
            case "data_update":
                return SystemEnv.getHtmlLabelName(54009L, "编辑");
            case "data_delete":
                return SystemEnv.getHtmlLabelName(53951L, "删除");
            case "data_export":
                return SystemEnv.getHtmlLabelName(55843L, "导出");
            case "data_import_insert":
                return SystemEnv.getHtmlLabelName(55842L, "导入") + "-" + SystemEnv.getHtmlLabelName(85235L, "追加");
            case "data_import_update":
                return SystemEnv.getHtmlLabelName(55842L, "导入") + "-" + SystemEnv.getHtmlLabelName(56305L, "更新");
            case "monitor":
                return SystemEnv.getHtmlLabelName(94549L, "监控");
            default:
                return "";
        }
    }

    @Override
    public PermissionTransferResetLogTable getResetLogTable(
            PermissionTransferResetLogRequest request,
            SimpleEmployee user
    ) {
        // A request without a log id returns null, not an empty table.
        Long logId = request.getLogId();
        if (logId == null) {
            return null;
        }
        PermissionTransferResetLogTable resetLogTable = new PermissionTransferResetLogTable();
        resetLogTable.setResetLogCount(0L);
        // Reset rows are matched by reset key, which holds the log id as a string, within the
        // user's tenant and with delete type 0.
        QueryWrapper<EbdfResetLogPO> queryWrapper = getEbdfResetLogPOQueryWrapper(
                new ArrayList<>(Arrays.asList(logId)),
                user.getTenantKey()
        );
        // 查询条件
        Long operator = request.getOperator();
        if (operator != null) {
            queryWrapper.lambda().eq(BaseEntity::getCreator, operator);
        }
        List<String> resetTime = request.getResetTime();
        if (!CollectionUtils.isEmpty(resetTime)) {
            String startDate = "";
            String endDate = "";
            if (resetTime.size() > 0) {
                // Only the first element sets a lower bound and only the second sets an upper
                // bound, both inclusive; each is passed through SecurityUtil.ecodeForSql first. A
                // one-element list filters from the start time with no end.
                startDate = SecurityUtil.ecodeForSql(Util.null2String(resetTime.get(0)));
                queryWrapper.lambda().ge(BaseEntity::getCreateTime, startDate);
            }
            if (resetTime.size() > 1) {
                endDate = SecurityUtil.ecodeForSql(Util.null2String(resetTime.get(1)));
                queryWrapper.lambda().le(BaseEntity::getCreateTime, endDate);
            }
        }

        // Keeps only reset rows whose permission still exists, undeleted, in the same tenant;
        // MyBatis-Plus binds {0} as a parameter instead of splicing it into the SQL.
        queryWrapper.apply(
                "permission_id in (select id from ebdf_permission where delete_type = 0 and tenant_key = {0})",
                user.getTenantKey()
        );


        // This table pages by the request's current field, while the log list pages by pageNum.
        Page<EbdfResetLogPO> page = new Page<>(request.getCurrent(), request.getPageSize(), true);
        Page<EbdfResetLogPO> resetLogPage = ebdfResetLogBaseService.page(page, queryWrapper);
        // The count is the query's page total, taken before rows without a loaded permission are
        // skipped below.
        resetLogTable.setResetLogCount(resetLogPage.getTotal());
        List<EbdfResetLogPO> resetLogPOList = resetLogPage.getRecords();

        if (CollectionUtils.isEmpty(resetLogPOList)) {
            resetLogTable.setResetLogList(Collections.emptyList());
            return resetLogTable;
        }
        List<ResetLog> resetLogList = new ArrayList<>(resetLogPOList.size());
        // 查询权限记录
        List<Long> permissionIds = resetLogPOList.stream()
                .map(EbdfResetLogPO::getPermissionId)
                .distinct()
                .collect(Collectors.toList());
        // Permissions, object names and fields are each loaded once for the whole page and kept in
        // maps for lookup inside the loop.
        List<Permission> permissionBeanByIds = permissionBaseService.getPermissionBeanByIds(permissionIds, user);
        Map<Long, Permission> permissionMap = Util.toMap(permissionBeanByIds, Permission::getId, p -> p);
        // 查询所有的对象名称
        List<Long> objIds = resetLogPOList.stream()
                .map(EbdfResetLogPO::getObjId)
                .distinct()
                .collect(Collectors.toList());
        List<ObjPO> objPOS = objBaseService.listByIds(objIds, user.getTenantKey());
        Map<Long, String> objNameMap = Util.toMap(objPOS, BaseEntity::getId, ObjPO::getObjName);
        // 构造字段数据
        List<Field> fieldsByObjIds = fieldPublicDao.getFieldsByObjIds(objIds, user);
        // Keyed by field name alone, so when several objects have a field with the same name, the
        // last one put wins.
        Map<String, ModuleField> moduleFieldMap = new HashMap<>(16);
        for (Field field : fieldsByObjIds) {
            ModuleField moduleField = new ModuleField();
            moduleField.setId(field.getId());
            moduleField.setFieldId(field.getName());
            moduleField.setFieldName(field.getShowName());
            moduleFieldMap.put(moduleField.getFieldId(), moduleField);
        }
        // The language is resolved once for the user and passed to every handleResetLog call.
        int languageId = I18nLanguageUtil.getLangId(user.getId());
        resetLogPOList.forEach(resetLogPO -> {
            Long permissionId = Util.getLongValue(resetLogPO.getPermissionId());
            Permission permission = permissionMap.get(permissionId);
            // Rows whose permission was not returned are left out of the list.
            if (permission != null) {
                // The convert copies the reset-log fields; the rule fields (right type, org, code
                // type, creator flag, show levels) come from the permission row instead.
                ResetLog permissionTransferResetLog = EBBaseEntity.convert(resetLogPO, ResetLog.class);
                Integer minShowlevel = permission.getMinShowlevel();
                Integer maxShowlevel = permission.getMaxShowlevel();
                String rightType = permission.getRightType();
                OrgType orgType = permission.getOrgType();
                Long orgId = permission.getOrgId();
                CodeType codeType = permission.getCodeType();
                Integer creatorRelated = permission.getCreatorRelated();
                permissionTransferResetLog.setRightType(rightType);
                permissionTransferResetLog.setOrgType(orgType);
                permissionTransferResetLog.setOrgId(orgId);
                permissionTransferResetLog.setCodeType(codeType);
                permissionTransferResetLog.setCreatorRelated(creatorRelated);
                // 最小共享层级
                permissionTransferResetLog.setMinShowlevel(minShowlevel);
                permissionTransferResetLog.setMaxShowlevel(maxShowlevel);
                // 最近规则复制时间
                permissionTransferResetLog.setResetTime(resetLogPO.getResetTime());
                // The creator name comes from the employee cache; if the creator is not cached,
                // the name is left as the convert set it.
                HrmEmployeeComInfo creator = comInfoCache.getCacheById(
                        HrmEmployeeComInfo.class,
                        resetLogPO.getCreator()
                );
                if (creator != null) {
                    permissionTransferResetLog.setCreatorName(Util.null2String(creator.getUsername()));
                }
                permissionTransferResetLog.setObjName(objNameMap.get(resetLogPO.getObjId()));
                // Called last, so the service sees the permission, object and creator fields
                // already filled in.
                permissionService.handleResetLog(permissionTransferResetLog, languageId, moduleFieldMap, user);
                resetLogList.add(permissionTransferResetLog);
            }
        });
        resetLogTable.setResetLogList(resetLogList);
        return resetLogTable;
    }

    /**
     * Computes one reset status per log id from its reset rows: any row at 3 gives 4; otherwise
     * any row at 0 gives 1; otherwise 2. Example: rows [2,0,3] give 4, rows [2,0] give 1 and rows
     * [2,2] give 2.
     */
    private Map<Long, Integer> getResetStatus(List<Long> ids, String tenantKey) {

        Map<Long, Integer> longIntegerHashMap = new HashMap<>();
        QueryWrapper<EbdfResetLogPO> queryWrapper = getEbdfResetLogPOQueryWrapper(ids, tenantKey);
        // A null list from the service is treated as empty, which yields an empty map.
        List<EbdfResetLogPO> list = Optional.ofNullable(ebdfResetLogBaseService.list(queryWrapper)).orElse(
                new ArrayList<>());
        // Grouping by reset key means each group holds at least one row for one log; the string
        // key is turned back into a Long for the result.
        Map<String, List<EbdfResetLogPO>> logIdResetMap = list.stream()
                .collect(Collectors.groupingBy(EbdfResetLogPO::getResetKey));
        logIdResetMap.forEach((logIdString, resetLogList) -> {
            int resetLogStatus = 3;
            if (CollectionUtils.isEmpty(resetLogList)) {
                resetLogStatus = 3;
            } else {
                // 只要有一个失败那就是失败
                if (resetLogList.stream().anyMatch(resetLog -> Util.getIntValue(resetLog.getResetStatus()) == 3)) {
                    resetLogStatus = 4;
                } else if (resetLogList.stream().anyMatch(resetLog -> Util.getIntValue(resetLog.getResetStatus()) == 0)) {
                    resetLogStatus = 1;

                } else {
                    // 都是成功
                    resetLogStatus = 2;

                }
            }
            longIntegerHashMap.put(Util.getLongValue(logIdString), resetLogStatus);
        });
        return longIntegerHashMap;
    }

    /**
     * Shared by both reset-log reads; the ids are converted to strings because the reset key is
     * matched as text. Both callers here pass a non-empty list.
     */
    @NotNull
    private static QueryWrapper<EbdfResetLogPO> getEbdfResetLogPOQueryWrapper(List<Long> ids, String tenantKey) {
        QueryWrapper<EbdfResetLogPO> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda()
                .in(EbdfResetLogPO::getResetKey, ids.stream().map(Util::null2String).collect(Collectors.toList()))
                .eq(BaseEntity::getDeleteType, 0)
                .eq(BaseEntity::getTenantKey, tenantKey);
        return queryWrapper;
    }

    /**
     * Returns an id-to-name map for one org type. An empty set returns an empty map without
     * touching any cache, and ids a cache does not know are simply absent.
     */
    private Map<Long, String> getOrgNameMap(OrgType orgType, Set<Long> ids, String tenantKey) {
        if (CollectionUtils.isEmpty(ids)) {
            return new HashMap<>();
        }
        switch (orgType) {
            case employee:
                Map<Long, String> userMap = new HashMap<>();
                for (Long id : ids) {
                    HrmEmployeeComInfo user = comInfoCache.getCacheById(HrmEmployeeComInfo.class, id);
                    if (user != null) {
                        userMap.put(id, Util.null2String(user.getUsername()));
                    }
                }
                return userMap;
            case department:
            // Companies are looked up through the department cache too, by the same id.
            case company:
                Map<Long, String> depMap = new HashMap<>();
                for (Long id : ids) {
                    HrmDepartmentComInfo departmentComInfo = comInfoCache.getCacheById(
                            HrmDepartmentComInfo.class,
                            id
                    );
                    if (departmentComInfo != null) {
                        depMap.put(id, Util.null2String(departmentComInfo.getName()));
                    }
                }
                return depMap;
            case post:
                Map<Long, String> postMap = new HashMap<>();
                for (Long id : ids) {
                    HrmPositionComInfo post = comInfoCache.getCacheById(HrmPositionComInfo.class, id);
                    if (post != null) {
                        postMap.put(id, Util.null2String(post.getName()));
                    }
                }
                return postMap;
            case role:
                Map<Long, String> roleMap = new HashMap<>();
                for (Long id : ids) {
                    // Roles need the tenant key, unlike the HRM caches above.
                    AuthRole role = authorityCacheService.getRoleCache(tenantKey, id);
                    if (role != null) {
                        roleMap.put(id, Util.null2String(role.getRoleName()));
                    }
                }
                return roleMap;
            default:
                return new HashMap<>();
        }
    }

    /**
     * Formats an org as type label, colon, name; with the default labels a post reads 岗位:Clerk. A
     * null id gives an empty string, an id with no resolved name gives only the label and colon,
     * and an unmatched type gives only the colon and name.
     */
    private String getOrgOperateContent(OrgType orgType, Long orgId, Map<OrgType, Map<Long, String>> orgNameMap) {
        if (orgId == null) {
            return "";
        }
        StringBuilder orgOperateContent = new StringBuilder();
        String orgName = "";
        switch (orgType) {
            case employee:
                // 人员
                orgName = SystemEnv.getHtmlLabelName(52090L, "人员");
                break;
            case department:
                // 部门
                orgName = SystemEnv.getHtmlLabelName(52087L, "部门");
                break;
            case company:
                // 分部
                orgName = SystemEnv.getHtmlLabelName(52088L, "分部");
                break;
            case post:
                // 岗位
                orgName = SystemEnv.getHtmlLabelName(52093L, "岗位");
                break;
            case role:
                // 角色
                orgName = SystemEnv.getHtmlLabelName(52091L, "角色");
                break;
            default:
                break;
        }
        Map<Long, String> nameMap = orgNameMap.get(orgType);
        // Covers an org type absent from the map, as happens with getOperateContentBySingleLog,
        // which fills only the log's own type.
        String orgIdName = nameMap == null ? "" : Util.null2String(nameMap.get(orgId));
        orgOperateContent.append(orgName).append(":").append(orgIdName);
        return orgOperateContent.toString();
    }

    /**
     * 获取权限转移操作类型展示名称
     *
     * @param operateType 操作类型：转移(transfer), 复制(copy), 删除(delete)
     * @return 操作类型展示名称，未知类型返回空字符串
     */
    public String getOperateTypeName(TransferOperateType operateType) {
        // Used by getOperateContent for both list and detail text; a null operateType makes this
        // enum switch throw NullPointerException.
        switch (operateType) {
            case transfer:
                // 转移：
                return SystemEnv.getHtmlLabelName(283785L, "转移");
            case copy:
                // 复制：
                return SystemEnv.getHtmlLabelName(54010L, "复制");
            case delete:
                // 删除
                return SystemEnv.getHtmlLabelName(53951L, "删除");
            default:
                return "";
        }
    }
}
