/*
 * Deletes records of a physical-table form object from a list, either whole records or detail
 * (sub-form) rows. delete chooses the path: lists flagged as sub-form-main go to
 * deleteByObjIdForDetail, which maps detail row ids to their main records and checks delete right
 * on those mains. Other lists go to deleteByObjId. That method filters ids by permission, deletes
 * rows, voids linked flows, writes recycle-bin logs, marks rows deleted, logs each delete,
 * notifies search and publishes a delete event. Both paths use the getCanDelIds overloads for
 * permission filtering and report success and no-right counts in a result map.
 */
package com.zalmevel.ebuilder.form.data.cmd.physicaltable;

import com.google.common.collect.Lists;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.data.detail.FormDataDetailService;
import com.zalmevel.common.form.physical.service.FormTableDataService;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.PhysicalTableObjDao;
import com.zalmevel.ebuilder.form.base.entity.right.PermissionAnnotationValue;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.DataLogUtil;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.right.DataRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.subformmain.SubFormMainUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.data.DataRightEnum;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.entity.message.bean.TriggerBean;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.aop.SendMessageUtil;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.service.physicaltable.PhysicalTableDataService;
import com.zalmevel.ebuilder.form.data.utils.DataChangeEventUtil;
import com.zalmevel.ebuilder.form.data.utils.EbuilderFlowDataUtil;
import com.zalmevel.ebuilder.form.esearch.async.SendESNotification;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.view.list.EbCommonListPublicDao;
import com.zalmevel.my.api.common.entity.EntityDTO;
import com.zalmevel.my.api.common.entity.SyncType;
import com.zalmevel.my.api.watch.sync.service.SyncWatchEntityService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Spring singleton whose only fields are injected collaborators, so no per-request state is kept
 * between calls.
 */
@Component
public class PhysicalTableDeleteListDatasCmd {

    private final static Logger logger = LoggerFactory.getLogger(PhysicalTableDeleteListDatasCmd.class);

    @Autowired
    private ObjDao objDao;

    @Autowired
    private PermissionUtils permissionUtils;

    @Autowired
    private FormDataDetailService formDataDetailService;

    @Autowired
    private DataLogUtil logUtil;

    @Autowired
    private SyncWatchEntityService syncWatchEntityService;

    @Autowired
    private BaseCache baseCache;

    /**
     * Performs the actual batch row deletion in deleteByObjId.
     */
    @Autowired
    private PhysicalTableDeleteCmd physicalTableDeleteCmd;

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private EbBaseSelectService ebBaseSelectService;

    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    private RightSqlUtil rightSqlUtil;

    @Autowired
    private SendESNotification sendESNotification;

    @Autowired
    private SendMessageUtil sendMessageUtil;

    @Autowired
    private EbuilderFlowDataUtil ebuilderFlowDataUtil;

    @Autowired
    private SubFormMainUtil subFormMainUtil;

    @Autowired
    private PhysicalTableObjDao physicalTableObjDao;

    @Autowired
    private FormTableDataService formTableDataService;

    @Autowired
    private PhysicalTableDataService physicalTableDataService;

    @Autowired
    private DataSqlUtil dataSqlUtil;

    @Autowired
    private DataRightUtil dataRightUtil;

    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;

    /**
     * Used only by delete, to check whether a mobile list shows detail fields.
     */
    @Autowired
    private EbCommonListPublicDao ebCommonEbCommonListPublicDao;

    /**
     * Entry point: ids is the comma-separated selection from list listId. The returned map is
     * built by whichever delete path is chosen.
     */
    public Map<String, Object> delete(User user, Long listId, String ids, boolean isMonitor, boolean isMobile, String subFormId) {

        List listInfo = objDao.getListById(listId);
        Long objId = listInfo.getObjId();
        // The list counts as sub-form-main only when the flag is exactly "1"; a null flag counts
        // as not.
        boolean subFormMain = "1".equals(Util.null2String(listInfo.getSubFormMain()));

        // 移动-从子表的中进入列表数据删除详情数据
        if (subFormMain && isMobile && Util.isEmpty(subFormId)) {
            // On mobile with no sub-form id, the detail path is kept only if the object exists and
            // its mobile list has detail fields of type 1. Otherwise whole records are deleted.
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            subFormMain = obj != null && !CollectionUtils.isEmpty(ebCommonEbCommonListPublicDao.getMobileListDetailFields(listId, user.getTenantKey(), obj.getTableType(), 1));
        }

        if (subFormMain) {
        	return deleteByObjIdForDetail(listInfo,objId, user, ids, isMonitor, subFormId);
        } else {
        	return deleteByObjId(objId,user, ids, isMonitor);
        }
    }

    /**
     * Checks delete right by default; callers that already checked it use the overload below with
     * checkRight false.
     */
    public Map<String, Object> deleteByObjId(Long objId, User user, String ids, boolean isMonitor) {
    	return deleteByObjId(objId,user, ids, true,isMonitor);
    }
    
    /**
     * ids is comma separated and holds either plain record ids or detail ids shaped like "12@5@7".
     * Non-detail ids must parse as Long, or Long.valueOf throws NumberFormatException.
     */
    public Map<String, Object> deleteByObjId(Long objId, User user, String ids, boolean checkRight, boolean isMonitor) {

		// A single "@" anywhere switches the whole batch to detail mode.
		boolean isDetailData = ids.contains("@");
		String tenantKey = user.getTenantKey();
		Map<String, Object> result = new HashMap<>();
		java.util.List<String> dataIds = Arrays.stream(ids.split(",")).collect(Collectors.toList());
		String[] detailIdArr = ids.split(",");
		Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
		// The route check runs before any data is loaded or changed.
		ebRuntimeHelper.checkCorrectRouteByObj(obj);
		int noRight = 0;
		int success = 0;
		String noRightIds = "";
		String successIds = "";
		java.util.List<TriggerBean> triggerBeans = new ArrayList<>();
		if (isDetailData) {
			dataIds = new ArrayList<>();
			for (String id : detailIdArr) {
				try {
					String[] s = id.split("@");
					dataIds.add(s[0]);
				} catch (IndexOutOfBoundsException ignored) {

				}
			}
			// Detail ids of one record share their first segment, so "12@5@7,12@5@8" collapses to
			// dataIds [12] and record 12 is handled once.
			dataIds = dataIds.stream().distinct().collect(Collectors.toList());
		}

		java.util.List<String> logIds = new ArrayList<>();

		if (dataIds.size() > 0) {

			java.util.List<Long> longIds = dataIds.stream().map(Long::valueOf).collect(Collectors.toList());
			java.util.List<PhysicalData> physicalDataList = Util.emptyOr(physicalTableDataDao
					.getPhysicalDataByFormTableAndTenantKey(longIds, tenantKey), Collections.emptyList());

			// When fewer records come back than ids were asked for, periodicDataFix is run for the
			// ids and the records are loaded again.
			if (Util.isNotEmpty(longIds) && longIds.size() > physicalDataList.size()) {
				java.util.List<PhysicalData> finalPhysicalDataList = physicalDataList;
				Set<Long> repairNeededDataIds = longIds.stream()
						.filter(dataId -> !finalPhysicalDataList.contains(dataId))
						.collect(Collectors.toSet());
				SimpleEmployee employee = new SimpleEmployee(user.getTenantKey());
				employee.setId(user.getEmployeeId());
				physicalTableDataService.periodicDataFix(obj, repairNeededDataIds, employee);
				physicalDataList = physicalTableDataDao
						.getPhysicalDataByFormTableAndTenantKey(longIds, tenantKey);
			}

			java.util.List<Long> canDelIds = new ArrayList<Long>();
			if(checkRight) {//批量操作权限如果检查过了这里不需要再校验了
				// Right type "3" is used for whole-record deletes; the detail path in this class
				// passes "2".
				canDelIds = getCanDelIds(physicalDataList, objId, isMonitor, longIds, "3", user);
			}else {
				canDelIds = longIds;
			}
			// 作废流程
			java.util.List<Long> flowDelIds = new ArrayList<>();
			// This walks the loaded records that are permitted. It collects the staging
			// flow ids of records whose flow status is "0".
			for (PhysicalData physicalData : physicalDataList) {
				if (Util.null2String(physicalData.getFlowStatus()).equals("0")
						&& !Util.isEmpty(physicalData.getFlowId())
						&& canDelIds.contains(physicalData.getFormTableId())) {
					Long stagingFlowId = Util.getLongValue(Util.null2String(physicalData.getFlowId()));
					flowDelIds.add(stagingFlowId);
				}
			}
			// Records whose flow is in status 0, 3 or 4 have that flow queued for voiding in the
			// loop below.
			java.util.List<String> canDelFlowStatuses = Arrays.asList("0", "3", "4");

            if (canDelIds.size() > 0) {

                // Reloaded for the permitted ids only, so the recycle logs written later cover
                // only records this user may delete.
                java.util.List<PhysicalData> physicalDataList1 = physicalTableDataDao.getPhysicalDataByFormTableAndTenantKey(canDelIds, tenantKey);
                java.util.List<String> canDelIdStrings = new ArrayList<>();
                // Collectors.toMap throws IllegalStateException if two loaded records share a form
                // data id.
                Map<Long, PhysicalData> dataMap = physicalDataList1.stream()
						.collect(Collectors.toMap(PhysicalData::getFormDataId, data -> data));
                Set<Long> willDelIds = new HashSet<>();
                for (Long id : canDelIds) {
                    canDelIdStrings.add(Util.null2String(id));
                    PhysicalData currentData = dataMap.get(id);
					// A permitted id with no loaded record gets an empty PhysicalData, so the loop
					// still builds a trigger bean and a log entry for it.
					if (Util.isEmpty(currentData)) {
						currentData = new PhysicalData();
					}
					if (Util.isNotEmpty(currentData.getFlowId()) &&
							canDelFlowStatuses.contains(currentData.getFlowStatus())) {
						flowDelIds.add(currentData.getFlowId());
					}

					String formDataId = Util.null2String(currentData.getFormDataId());

					// In detail mode only detail rows of this record are deleted. For "12@5@7",
					// deleteDataDetail gets 12, 5 and 7 as its first three arguments. The record
					// itself is not queued in willDelIds.
					if (isDetailData) {
						SimpleEmployee simpleEmployee = new SimpleEmployee();
						simpleEmployee.setTenantKey(tenantKey);
						simpleEmployee.setUserId(user.getEmployeeId());
						for (String detailId : detailIdArr) {
							if (detailId.startsWith(formDataId + "@")) {
								String[] detailIdSplit = detailId.split("@");
								formDataDetailService.deleteDataDetail(Util.getLongValue(formDataId),
										Util.getLongValue(detailIdSplit[1]),
										Util.getLongValue(detailIdSplit[2]), null, simpleEmployee);
							}
						}
					} else {
						// A whole-record delete is synced to the watch service before the record
						// is queued for batch deletion.
						updateDataForFollowRemote(currentData, SyncType.DELETE, tenantKey);
						willDelIds.add(Util.getLongValue(formDataId));
					}
					String dataStatus = Util.null2String(currentData.getDataStatus());
					// One trigger bean per permitted id, with action "2"; the beans are returned
					// to the caller in the result map.
					TriggerBean triggerBean = sendMessageUtil.buildTriggerBean(formDataId, objId, dataStatus, "2", true);
					triggerBeans.add(triggerBean);

					if (Util.isNotEmpty(id)) {
						logIds.add(Util.null2String(id));
					}
                }

				SimpleEmployee simpleEmployee = new SimpleEmployee();
				simpleEmployee.setTenantKey(tenantKey);
				simpleEmployee.setUserId(user.getEmployeeId());
                // Called in both modes; in detail mode willDelIds stays empty.
                physicalTableDeleteCmd.batchDeleteTableDatas(obj, willDelIds, simpleEmployee);

				// 处理回收站缓存
                if (!isDetailData) {
                    // 批量删除流程
					if (flowDelIds.size() > 0) {
						// Flow-void failures are logged and swallowed, so the recycle logs and
						// delete marking below still run.
						try {
							java.util.List<String> canDelRequestIdStrings = new ArrayList<>();
							for (Long id : flowDelIds) {
								canDelRequestIdStrings.add(Util.null2String(id));
							}
							String requestIds = String.join(",", canDelRequestIdStrings);
							logger.info("start", LocalDateTime.now());
							// A flow id can be collected by both passes, so requestIds may list it
							// twice.
							ebuilderFlowDataUtil.updateFlowDataStatus(obj.getAppId(), requestIds, simpleEmployee, "1");
							logger.info("end", LocalDateTime.now());
						} catch (Exception e) {
							logger.error("error",e);
						}
					}

					java.util.List<Map<String, Object>> RecycleLogList = new ArrayList<>();
					physicalDataList1 = Optional.ofNullable(physicalDataList1).orElse(new ArrayList<>());
					for (PhysicalData data : physicalDataList1) {
						Map<String, Object> RecycleLog = new HashMap<>();
						// One recycle-bin entry per reloaded record, with operate type 3. The
						// object name is read again for each entry.
						RecycleLog.put("id", IdGenerator.generate());
						RecycleLog.put("objId", objId);
						RecycleLog.put("objName", objDao.getObjName(objId, tenantKey));
						RecycleLog.put("targetId", data.getId());
						RecycleLog.put("name", data.getName());
						RecycleLog.put("operateType", 3);
						RecycleLog.put("operator", user.getEmployeeId());
						RecycleLog.put("operateDate", DateUtils.getCurrentDateString() + " " + DateUtils.getCurrentTimeString());
						RecycleLog.put("tenantKey", tenantKey);
						RecycleLogList.add(RecycleLog);
					}

					// Saved in chunks of 100; for example, 250 entries give three calls of 100,
					// 100 and 50.
					java.util.List<java.util.List<Map<String, Object>>> partition = Lists.partition(RecycleLogList, 100);
					for (java.util.List<Map<String, Object>> p : partition) {
						objDao.saveRecycleLogList(p);
					}

					java.util.List<Long> canDelIdList = canDelIdStrings.stream().map(Long::valueOf)
							.collect(Collectors.toList());
					// The delete-type update runs in chunks of 500 ids. It sets type 1 and stamps
					// the current time and the operator.
					java.util.List<java.util.List<Long>> idPartition = Lists.partition(canDelIdList, 500);
					for (java.util.List<Long> p : idPartition) {
						physicalTableDataDao.updateDeleteTypeByIdsNew(user.getTenantKey(), 1, p,
								DateUtils.getCurrentTimestamp(), user.getEmployeeId());
					}
				}
			}
			// success counts permitted ids, in detail mode as well. With 5 requested and 3
			// permitted, noRight is 2. The guard keeps noRight at 0 when getCanDelIds returns more
			// ids than were requested, since it can add flow and own-draft ids.
			success = canDelIds.size();
			if (success <= dataIds.size()) {
				noRight = dataIds.size() - success;
			}
			java.util.List<Long> finalCanDelIds = canDelIds;
			successIds = StringUtils.join(canDelIds, ",");
			// Requested ids are compared as numbers, so "007" and "7" match the same permitted id.
			noRightIds = dataIds.stream().filter(dataId -> !finalCanDelIds.contains(Util.getLongValue(dataId)))
					.collect(Collectors.joining(","));
		}
		boolean sendES = false;
		// Search notifications are sent only when full search is enabled for the object.
		if (SendESNotification.checkEnableFullSearchByObj(obj)) {
			sendES = true;
		}
		// logIds holds one entry per permitted id, filled only in the loop above. It stays empty
		// when no id passed the right check.
		for (String logId : logIds) {
			logUtil.operateLog(user, "delete", logId, objId);
			if (sendES) {
				sendESNotification.sendDataNotification(logId, tenantKey, 1);
			}
		}
		DataChangeEventUtil.publish4Delete(objId, Arrays.stream(successIds.split(",")).map(Util::null2String).collect(Collectors.toList()), user);
		result.put("successNum", success);
		result.put("successIds", successIds);
		result.put("noRightNum", noRight);
		result.put("noRightIds", noRightIds);
		result.put("triggerBeans", triggerBeans);
		result.put("user", user);
		return result;
	}

	/**
	 * Sends a sync event keyed by the record's form table id under module "ebuilderform"; the name
	 * is added only for UPDATE.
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

	/**
	 * Same as the overload below with no sub-form id, so the detail table comes from the list.
	 */
	public java.util.List<Long> getCanDelIds(Long listId, String ids, boolean isMonitor, User user) {
		return getCanDelIds(listId, ids, isMonitor, user, null);
	}

	/**
	 * For sub-form-main lists, detail ids are mapped to their main ids and right "2" is checked on
	 * the mains. The detail ids whose main passed are returned. Other lists check right "3" on the
	 * ids directly.
	 */
	public java.util.List<Long> getCanDelIds(Long listId, String ids, boolean isMonitor, User user,String subFormId) {
		List listInfo = objDao.getListById(listId);
		java.util.List<String> dataIds = Arrays.stream(ids.split(",")).collect(Collectors.toList());
		java.util.List<Long> longIds = dataIds.stream().map(Long::valueOf).collect(Collectors.toList());
		Long objId = listInfo.getObjId();
		java.util.List<Long> canDelIds = new ArrayList<>();	
		if ("1".equals(Util.null2String(listInfo.getSubFormMain()))) {
			String detailTableName = "";
			// An explicit sub-form id picks the detail table; otherwise the table comes from the
			// list.
			if(Util.isNotEmpty(subFormId)) {
				detailTableName = physicalTableObjDao.getPhysicalTableNameByFormId(Util.getLongValue(subFormId), user.getTenantKey());
			} else {
				detailTableName = subFormMainUtil.getDetailTableNameByListId(listInfo.getId(), user.getTenantKey());
			}
			java.util.List<Map<String, Long>> dtIdToMainIdList = physicalTableObjDao.getMainDataIdsByDetailDataIds(detailTableName, longIds, user.getTenantKey());
			// Maps each detail id to its main id, reading the keys case-insensitively; a repeated
			// detail id makes toMap throw.
			Map<Long, Long> dtIdToMainIdMap = dtIdToMainIdList.stream().collect(Collectors.toMap(e -> Util.getLongValue(Util.null2String(MapUtil.getObjectIgnoreCase(e,"dtId"))), e-> Util.getLongValue(Util.null2String(MapUtil.getObjectIgnoreCase(e,"mainId")))));
			java.util.List<Long> mainDataIds = new ArrayList<>();
			// Removes duplicate main ids and keeps their order: detail 7→1, 8→1 and 9→2 give [1,
			// 2].
			for (Long mainDataId : dtIdToMainIdMap.values()) {
				if(!mainDataIds.contains(mainDataId)){
					mainDataIds.add(mainDataId);
				}
			}
			java.util.List<PhysicalData> physicalDataList = physicalTableDataDao.getPhysicalDataByFormTableIds(mainDataIds);
			canDelIds = getCanDelIds(physicalDataList,objId, isMonitor,mainDataIds,"2",user);
			java.util.List<Long> canDelDtIds = new ArrayList<>();
			if(Util.isNotEmpty(canDelIds)) {
				// A detail id with no main row maps to null, which is never in canDelIds, so it is
				// dropped.
				for (Long dtId : longIds) {
					Long mainId = dtIdToMainIdMap.get(dtId);
					if (canDelIds.contains(mainId)) {
						canDelDtIds.add(dtId);
					}
				}
			}
			return canDelDtIds;
		}else {
			java.util.List<PhysicalData> physicalDataList = physicalTableDataDao.getPhysicalDataByFormTableIds(longIds);
			canDelIds = getCanDelIds(physicalDataList, objId, isMonitor ,longIds,"3",user);
		}
		return canDelIds;
	}

	/**
	 * Returns the permitted ids among dataIds. Monitors are checked against the monitor-delete
	 * right, other users against data rules for DELETE. Own drafts are then added for either kind
	 * of user.
	 */
	public java.util.List<Long> getCanDelIds(java.util.List<PhysicalData> physicalDataList,Long objId, Boolean isMonitor,java.util.List<Long> dataIds,String rightType, User user) {
		Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		String tableName = obj.getTableName();
		boolean canDeleteWFAll = false;
		boolean canDeleteAll = false;
		java.util.List<Long> canDelIds = new ArrayList<>();
		java.util.List<Long> flowDataIds = new ArrayList<>();

		String ids = String.join( ",", dataIds.stream().map(e ->Util.null2String(e)).collect(Collectors.toList()));
		if (isMonitor) {
			// 特殊管理员的权限判断只能删除全部数据的时候能通过
			if(permissionService.checkMonitorRight(objId, DataPermissionTypeEnum.monitor_delete.getValue(),(SimpleEmployee)user)) {
				// With the full monitor-delete right, the DAO returns deletable ids and deletable
				// flow-data ids with empty filters. Only this branch fills flowDataIds.
				canDelIds = physicalTableDataDao.getCanDelDataByIds("","",objId,dataIds, user.getTenantKey());
				flowDataIds = physicalTableDataDao.getCanDelFlowDataByIds("","",objId,dataIds, user.getTenantKey());
			}else {
				// Without the full right, a query limited to the tenant and the requested ids is
				// wrapped with monitor-delete permission conditions on alias form_table_data and
				// then run.
				String permissionId = obj.getPermissionId();
				permissionId = permissionUtils.getPermissionKey(permissionId);
				String canDelDataSql = "select form_table_data.id from "+tableName+" form_table_data where form_table_data.tenant_key = '"+user.getTenantKey()+"' and form_table_data.id in ("+String.join(",",ids)+")";
				//根据上述原因，需要调用不同的方法获取有权限的数据
				PermissionAnnotationValue permissionAnnotationValue = PermissionAnnotationValue.builder()
						.permissionId(permissionId)
						.permissionExtra("1")
						.mainDataTable("ebdf_data")
						.mainDataTableAlias("form_table_data")
						.permissionSubordinate("0")
						.permissionType(DataPermissionTypeEnum.monitor_delete.getValue())
						.permissionTypeCompare("=")
						.primaryKey("id")
						.currentUserId(Util.null2String(user.getEmployeeId()))
						.tenantKey(user.getTenantKey())
						.rightSql(canDelDataSql.toString())
						.build();
				String permissionSql = rightSqlUtil.getPermissionSql(permissionAnnotationValue,(SimpleEmployee)user);
				canDelIds = ebBaseSelectService.getCanDelDataIdsProvider(permissionSql, new ArrayList<>(), obj,(SimpleEmployee)user);
			}
		} else {
			// Ordinary users keep only the ids that pass the object's data rules for DELETE.
			java.util.List<Long> conformDataIds = dataRightUtil.conformRightDataForPhysical(physicalDataList,
					obj, dataIds, DataRightEnum.DELETE, (SimpleEmployee) user);
			// 用户有删除当前数据的权限
			if (conformDataIds.size() > 0) {
				canDelIds.addAll(conformDataIds);
			}
		}
		if (flowDataIds.size() > 0) {
			canDelIds.addAll(flowDataIds);
		}

		// A record in data status 0 created by this user is added even without other rights, and
		// never twice. Each loaded record needs a non-null creator here.
		java.util.List<Long> ownCanDelIds = new ArrayList<>();
		for (PhysicalData physicalData : physicalDataList) {
			Long stagingDataId = Util.getLongValue(Util.null2String(physicalData.getFormTableId()));
			int dataStatus= Util.getIntValue(Util.null2String(physicalData.getDataStatus()));
			Long creator =  physicalData.getCreator();
			if(dataStatus == 0 && creator.longValue() == user.getEmployeeId().longValue() && !canDelIds.contains(stagingDataId)) {
				canDelIds.add(stagingDataId);
			}
		}
		return canDelIds;
	}

	/**
	 * Deletes detail rows by their own ids. A row is deleted only when the current user may delete
	 * its main record under right type "2".
	 */
	public Map<String, Object> deleteByObjIdForDetail(List listInfo, Long objId, User user, String ids, boolean isMonitor, String subFormId) {
    	String tenantKey = user.getTenantKey();
		Map<String, Object> result = new HashMap<>();
		java.util.List<String> dataIds = Arrays.stream(ids.split(",")).collect(Collectors.toList());
		int noRight = 0;
		int success = 0;

		if (dataIds.size() > 0) {
			objDao.selectByPrimaryKey(objId, tenantKey);
			java.util.List<Long> longIds = dataIds.stream().map(Long::valueOf).collect(Collectors.toList());
			String detailTableName = "";
			// The detail table is chosen in the same way as in getCanDelIds: by sub-form id if
			// given, otherwise from the list.
			if(Util.isNotEmpty(subFormId)) {
				detailTableName = physicalTableObjDao.getPhysicalTableNameByFormId(Util.getLongValue(subFormId), tenantKey);
			} else {
				detailTableName = subFormMainUtil.getDetailTableNameByListId(listInfo.getId(), tenantKey);
			}
			java.util.List<Map<String, Long>> dtIdToMainIdList = physicalTableObjDao.getMainDataIdsByDetailDataIds(detailTableName, longIds, tenantKey);
			Map<Long, Long> dtIdToMainIdMap = dtIdToMainIdList.stream().collect(Collectors.toMap(e -> Util.getLongValue(Util.null2String(MapUtil.getObjectIgnoreCase(e,"dtId"))), e-> Util.getLongValue(Util.null2String(MapUtil.getObjectIgnoreCase(e,"mainId")))));
			java.util.List<Long> mainDataIds = new ArrayList<>();
			for (Long mainDataId : dtIdToMainIdMap.values()) {
				if(!mainDataIds.contains(mainDataId)){
					mainDataIds.add(mainDataId);
				}
			}
			java.util.List<PhysicalData> physicalDataList = physicalTableDataDao.getPhysicalDataByFormTableIds(mainDataIds);
			java.util.List<Long> canDelIds = getCanDelIds(physicalDataList, objId, isMonitor, mainDataIds, "2", user);
			java.util.List<Long> canDelDtIds = new ArrayList<>();
			// No row is deleted when no main record passed. Otherwise the permitted rows go to
			// deleteDatasByRowIds together with the permitted main ids.
			if(canDelIds.size() > 0) {
				for (Long dtId : longIds) {
					Long mainId = dtIdToMainIdMap.get(dtId);
					if (canDelIds.contains(mainId)) {
						canDelDtIds.add(dtId);
					}
				}
				if(Util.isNotEmpty(canDelDtIds)){
					// The sub-form id comes from the caller if given, otherwise from the list.
					String subformId = Util.isNotEmpty(subFormId) ? subFormId : subFormMainUtil.getSubformIdByListId(listInfo.getId(), tenantKey);
					formTableDataService.deleteDatasByRowIds(canDelDtIds, Util.getLongValue(subformId), canDelIds, (SimpleEmployee) user, false);
				}
			}
			// success counts detail rows. With 4 requested rows and 3 under permitted mains,
			// noRight is 1.
			success = canDelDtIds.size();
			if (success <= dataIds.size()) {
				noRight = dataIds.size() - success;
			}
		}
		// This path returns only the two counts, with no id lists or trigger beans.
		result.put("successNum", success);
		result.put("noRightNum", noRight);
    	return result;
	}

}
