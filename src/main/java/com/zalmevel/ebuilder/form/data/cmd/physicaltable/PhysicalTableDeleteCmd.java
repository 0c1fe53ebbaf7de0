/*
 * Deletes one record of a physical-table object and carries out the follow-up work. It loads the
 * record by form table id, then caches its form data id and status. Permission is checked unless
 * the record is the user's own draft or is tied to a flow. The form data and table rows are
 * deleted next, followed by the synced followed-entity, flow status, operation log, recycle-bin
 * entry, soft-delete flag, search index and delete event, in that order. batchDeleteTableDatas
 * also serves as the bulk delete: it checks whether deletion is allowed, then removes the form
 * data and the physical rows.
 */
package com.zalmevel.ebuilder.form.data.cmd.physicaltable;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.DataLogUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.base.dataextend.EbformDataDelUtil;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.utils.DataChangeEventUtil;
import com.zalmevel.ebuilder.form.data.utils.EbuilderFlowDataUtil;
import com.zalmevel.ebuilder.form.data.utils.PhysicalTableDataUtil;
import com.zalmevel.ebuilder.form.esearch.async.SendESNotification;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.my.api.common.entity.EntityDTO;
import com.zalmevel.my.api.common.entity.SyncType;
import com.zalmevel.my.api.watch.sync.service.SyncWatchEntityService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class PhysicalTableDeleteCmd {
    private static final Logger logger = LoggerFactory.getLogger(PhysicalTableDeleteCmd.class);

    @Autowired
    private BaseCache baseCache;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private FormDataService formDataService;
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;
    @Autowired
    private SyncWatchEntityService syncWatchEntityService;
    @Autowired
    private DataLogUtil logUtil;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private PhysicalTableDataUtil physicalTableDataUtil;
    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;
    @Autowired
    private SendESNotification sendESNotification;
    @Autowired
    private EbuilderFlowDataUtil ebuilderFlowDataUtil;

    /**
     * Returns false without side effects when the record is already gone, and false after caching
     * (but before deleting) when a permission check fails; an AppException from the delete check
     * stops every later step.
     */
    public boolean delete(User user, Long objId, Long id, int module, boolean isMonitor) {
        String tenantKey = user.getTenantKey();
        PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(id);
        //判断当前数据是否已经被删除
        if (Objects.isNull(physicalData)) {
            return false;
        }
        Long formDataId = physicalData.getFormDataId();
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // Both cache writes happen before any permission check, so they stay set even when this
        // call returns false.
        baseCache.setWithTableNames("EBUILDER_FORM", "ebuilder_formDataId" + id, formDataId, "ebdf_data");
        // 缓存数据状态
        baseCache.setWithTableNames("EBUILDER_FORM", "ebuilder_data_status" + id,
                StringUtils.toString(physicalData.getDataStatus()), "ebdf_data");
        // The check is skipped only for a draft (status "0") whose creator is this user; because
        // of short-circuiting, the creator is parsed only for drafts, and an empty creator there
        // would throw NumberFormatException.
        if (!("0".equals(StringUtils.toString(physicalData.getDataStatus()))
                &&
                Long.parseLong(StringUtils.toString(physicalData.getCreator())) == user.getEmployeeId())
        ) {
            // Records with a flow id skip the permission checks here entirely.
            if (StringUtils.isEmpty(physicalData.getFlowId()) && StringUtils.isEmpty(physicalData.getFlowId())) {
                //验证删除权限
                if (isMonitor) {
                    //检验是否有数据监控权限，如无则删除失败
                    if (!permissionService.checkMonitorRight(objId, DataPermissionTypeEnum.monitor_delete.getValue(), (SimpleEmployee) user)
                            && !permissionService.checkDataMonitorRight(id, DataPermissionTypeEnum.monitor_delete.getValue(), objId, (SimpleEmployee) user)) {
                        // Monitor deletes fail only when both the object-level and the per-record
                        // monitor-delete rights are missing.
                        return false;
                    }
                } else {
                    // 校验权限
                    if (!physicalTableDataUtil.hasDeletePermission(user, obj, physicalData)) {
                        return false;
                    }
                }
            }
        }

        // Downstream calls get a new employee object carrying only tenant and user id, not the
        // caller's other fields.
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        simpleEmployee.setTenantKey(tenantKey);
        simpleEmployee.setUserId(user.getEmployeeId());

        Set<Long> formDataIds = new HashSet<>();
        formDataIds.add(formDataId);
        this.batchDeleteTableDatas(obj,formDataIds, simpleEmployee);
        //同步关注实体
        this.updateDataForFollowRemote(physicalData, SyncType.DELETE, tenantKey);

        // Flow status failures are logged and swallowed, so the rest of the delete still runs.
        try {
            String requestId = Util.null2String(physicalData.getFlowId());
            if (!StringUtils.isEmpty(requestId)) {
                // A non-zero module updates the flow through the RPC service; module 0 updates it
                // locally with status "1".
                if (module != 0) {
                    ebuilderFlowForFormService.updateDeleteStatusByRequestId(obj.getAppId(), requestId, simpleEmployee);
                } else {
                    logger.info("start", LocalDateTime.now());
                    ebuilderFlowDataUtil.updateFlowDataStatus(obj.getAppId(),requestId,simpleEmployee,"1");
                    logger.info("end",LocalDateTime.now());
                }
            }
        } catch (Exception e) {
            logger.error("error", e);
        }

        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>start>>deleteData>>");
        logger.info("formDataId:" + formDataId + " ---id:" + id + "--userId:" + user.getEmployeeId().toString() + "--username:" + user.getUsername() + "--tenantKey:" + tenantKey);
        logUtil.operateLog(user, "delete", id + "", objId);
        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>end>>deleteData");

        //插入回收站数据
        objDao.saveRecycleLog(IdGenerator.generate(), objId, objDao.getObjName(objId, tenantKey),
                id, physicalData.getName(), 3, user.getEmployeeId(), DateUtils.getCurrentDateString() + " " + DateUtils.getCurrentTimeString(), tenantKey);
        // 标记删除
        physicalTableDataDao.updateDeleteTypeNew(user.getTenantKey(), 1, Util.null2String(id)
                , DateUtils.getCurrentTimestamp(), user.getEmployeeId());

        // 同步es
        if (SendESNotification.checkEnableFullSearchByObj(obj)) {
            sendESNotification.sendDataNotification(StringUtils.toString(id), tenantKey, 1);
        }

        // trigger事件通知
        if (StringUtils.isEmpty(physicalData.getFlowId())
                || (
                Util.isNotEmpty(physicalData.getFlowStatus()) && Util.isNotEmpty(physicalData.getFlowId())
                        && org.apache.commons.lang3.StringUtils.equalsAny(
                        physicalData.getFlowStatus()
                        , "3", "4"
                )
        )
        ) {
            DataChangeEventUtil.publish4Delete(objId, Collections.singletonList(Util.null2String(id)), user);
        }
        return true;
    }

    /**
     * Only UPDATE syncs send the name; DELETE sends just the id, module and tenant.
     */
    public void updateDataForFollowRemote(PhysicalData physicalData, SyncType type, String tenantKey) {
        EntityDTO dto = new EntityDTO();
        dto.setId(physicalData.getFormTableId());
        dto.setModule("ebuilderform");
        dto.setTenantKey(tenantKey);
        if (SyncType.UPDATE == type) {
            dto.setName(physicalData.getName());
        }
        syncWatchEntityService.SyncData(dto, type);
    }

    public void batchDeleteTableDatas(Obj obj, Set<Long> ids, SimpleEmployee employee){
        StatusMsg statusMsg = EbformDataDelUtil.checkDataDel(obj.getId(), new ArrayList<>(ids), employee);
        Boolean status = statusMsg.getStatus();
        // Only an explicit false status blocks deletion; a null status lets it proceed.
        if (Util.isNotEmpty(status) && !status) {
            throw new AppException(statusMsg.getMsg());
        }
        formDataService.deleteFormData(ids,employee);
        // Physical-row delete errors are logged and swallowed, so the form data deletion above
        // still takes effect.
        try{
            boolean isPhysical = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
            if(isPhysical){
                physicalTableDataDao.batchDeleteDatas(Util.null2String(obj.getTableName()), ids, employee.getTenantKey());
            }

        }catch (Exception e) {
            logger.error("batchDeleteDatas err", e);
        }
    }
}
