package com.zalmevel.ebuilder.form.data.service.impl.data;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.datasecurity.cache.ClassifiedProtectionCache;
import com.zalmevel.datasecurity.entity.DSClassification;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.service.physicaltable.PhysicalTableDataService;
import com.zalmevel.ebuilder.form.datasecurity.classfication.DataClassificationInfo;
import com.zalmevel.ebuilder.form.tag.BatchTagUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@AopClass
public class DataServiceImpl implements DataService {
	@Autowired
	private DataDao dataDao;
	@Autowired
	private ObjDao objDao;
	@Autowired
	private PermissionUtils permissionUtils;
	@Autowired
	private FormDataService formDataService;
	@Autowired
	private PhysicalTableDataDao physicalTableDataDao;	
	@Autowired
	private EbBaseSelectService ebBaseSelectService;
	@Autowired
	private FieldsUtil fieldsUtil;
	@Autowired
	private RightSqlUtil rightSqlUtil;
	@Autowired
	private PhysicalTableUtil physicalTableUtil;
	@Autowired
	private PhysicalTableDataService physicalTableDataService;
	@Autowired
	private VformUtil vformUtil;
	@Autowired
    private BatchTagUtil tagUtil;
	@Autowired
    private ClassifiedProtectionCache classifiedProtectionCache;

	@Override
    public List<Long> getCanEditDataIds(List<Long> ids, String permissionId, Long objId, SimpleEmployee user) {
		String tenantKey = user.getTenantKey();
		List<Long> editIds=new ArrayList<>();
		if (CollectionUtils.isEmpty(ids)) {
			return editIds;
		}
		// Ids are joined into a comma-separated list for the IN clause, e.g. [5, 9] becomes "5,9".
		List<String> stringIds=ids.stream().map(id->Util.null2String(id)).collect(Collectors.toList());
		String idString=String.join(",", stringIds);
		String sql="";
		Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
		Boolean isphysical =  false;
		if(physicalTableUtil.checkIsPhysicalTableByObjId(objId)){
			isphysical =  true;
			String tableName = obj.getTableName();
			// Physical-table objects keep their rows in the table named by the object, aliased
			// "physical"; the alias must match the "mainDataTableAlias" entry set below so the
			// permission SQL can refer to it.
			sql= "select physical.id from "+tableName+" physical where physical.tenant_key = '"+tenantKey+"' and delete_type = 0 and physical.id in ("+idString+")";
		}else {
			// Non-physical data lives in the shared ebdf_data table, so the object id filter is
			// needed, and "flow_id is null" limits the check to rows that are not tied to a flow.
			sql="select ebdf_data.id from ebdf_data where obj_id = "+objId+" and ebdf_data.tenant_key = '"+tenantKey+"' and flow_id is null and delete_type = 0 and ebdf_data.id in ("+idString+")";
		}
		//判断全数据
		boolean hasAllDataRight = rightSqlUtil.hasAllDataRight(objId, user, "2","obj");
		// Only users without full-data rights get the permission clause; with full rights the base
		// query alone decides which of the given ids are returned.
		if (!hasAllDataRight) {//不是全数据
			Map<String,String> annotationValueMap = new HashMap<>();
			annotationValueMap.put("permissionExtra", "1");
			annotationValueMap.put("mainDataTable", "ebdf_data");
			if(isphysical){
				// The alias must name the table used in the FROM clause above, or the added
				// permission SQL will refer to a table that is not in the query.
				annotationValueMap.put("mainDataTableAlias", "physical");
			}else {
				annotationValueMap.put("mainDataTableAlias", "ebdf_data");
			}
			annotationValueMap.put("permissionId", permissionId);
			annotationValueMap.put("permissionSubordinate","0");
			annotationValueMap.put("primaryKey", "id");
			annotationValueMap.put("permissionTypeCompare", "=");
			annotationValueMap.put("tenantKey", user.getTenantKey());
			annotationValueMap.put("currentUserId", Util.null2String(user.getEmployeeId()));
			annotationValueMap.put("permissionType", "2");
			// Permission type "2" with the creator included means the user's own records count as
			// editable even without an explicit grant.
			annotationValueMap.put("containCreatorSelf", "1");
			annotationValueMap.put("rightType", "2");
			//添加权限SQL
			sql = permissionUtils.rightSql(obj, sql, new ArrayList(), annotationValueMap, user);
			//判断是否有共享
			String shareSql = rightSqlUtil.getShareSql(obj.getId(), user, DataPermissionTypeEnum.data_update.name());
			//判断共享SQL是否存在
			if(Util.isNotEmpty(shareSql)){
				//后拼接共享SQL
				sql += " union " + shareSql + "and data_id in("+idString+")";
			}
		}
		editIds = ebBaseSelectService.getCanDelDataIdsProvider(sql, new ArrayList(), obj, user);
		return editIds;
    }

	@Override
	public List<Long> getCanEditFlowDataIds(List<Long> ids, String permissionId, Long objId, SimpleEmployee user) {
		String tenantKey = user.getTenantKey();
		List<Long> editIds=new ArrayList<>();
		if (CollectionUtils.isEmpty(ids)) {
			return editIds;
		}
		List<String> stringIds=ids.stream().map(id->Util.null2String(id)).collect(Collectors.toList());
		String idString=String.join(",", stringIds);

		String sql="";
		Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
		Boolean isphysical =  false;
		if(physicalTableUtil.checkIsPhysicalTableByObjId(objId)){
			isphysical =  true;
			String tableName = obj.getTableName();
			sql= "select physical.id from "+tableName+" physical where physical.tenant_key = '"+tenantKey+"' and delete_type = 0 and physical.id in ("+idString+")";
		}else {
			sql="select ebdf_data.id from ebdf_data where obj_id = "+objId+" and ebdf_data.tenant_key = '"+tenantKey+"' and flow_id is not null and flow_status in (3,4) and delete_type = 0 and ebdf_data.id in ("+idString+")";
		}
		//判断全数据
		boolean hasAllDataRight = rightSqlUtil.hasAllDataRight(objId, user, "2","obj");
		if (!hasAllDataRight) {//不是全数据
			Map<String,String> annotationValueMap = new HashMap<>();
			annotationValueMap.put("permissionExtra", "1");
			annotationValueMap.put("mainDataTable", "ebdf_data");
			if(isphysical){
				annotationValueMap.put("mainDataTableAlias", "physical");
			}else {
				annotationValueMap.put("mainDataTableAlias", "ebdf_data");
			}
			annotationValueMap.put("permissionId", permissionId);
			annotationValueMap.put("permissionSubordinate","0");
			annotationValueMap.put("primaryKey", "id");
			annotationValueMap.put("permissionTypeCompare", "=");
			annotationValueMap.put("tenantKey", user.getTenantKey());
			annotationValueMap.put("currentUserId", Util.null2String(user.getEmployeeId()));
			annotationValueMap.put("permissionType", "6");
			//添加权限SQL
			sql = permissionUtils.rightSql(obj, sql, new ArrayList(), annotationValueMap, user);
		}
		editIds = ebBaseSelectService.getCanDelDataIdsProvider(sql, new ArrayList(), obj, user);
		return editIds;
	}


	@Override
	public int getReadStatusById(Long dataId, SimpleEmployee user) {
		int retint = 0;
		Long lastId = 0L;
		Long operateuserid = 0L;
		List<Map<String, Object>> maps = dataDao.queryMaxIdByEmpIdAndType(user.getTenantKey(), Util.null2String(dataId));
		if (maps != null) {
			// If several rows come back, the last one wins; with no rows lastId and operateuserid
			// stay 0.
			for(Map<String, Object> map:maps){
				lastId = Util.getLongValue(Util.null2String(map.get("id")));
				operateuserid = Util.getLongValue(Util.null2String(map.get("log_operator")));
			}
		}
		// The user's own latest operation counts as read.
		if(user.getEmployeeId().equals(operateuserid)) {
			retint = 0;
		} else {
			Long logFlag = dataDao.queryLastReadLog(user.getTenantKey(), Util.null2String(dataId), user.getEmployeeId(), lastId);
			if(logFlag == 0) {
				// No read log after lastId: a read log from before it means the data changed since
				// it was read.
				logFlag = dataDao.queryReadLogByEmployeeId(user.getTenantKey(), Util.null2String(dataId), user.getEmployeeId(), lastId);
				if(logFlag != 0) {
					retint = 2;//标记
				} else {
					retint = 1;//未读
				}
			} else {
				retint = 0;
			}
		}
		return retint;
	}

	@Override
	public Map<String, Object> getReadStatusByIdList(List<Long> dataIdList, SimpleEmployee user) {
		Map<String, Object> result = new HashMap<>();
		if(Util.isEmpty(dataIdList)) {
			return result;
		}
		List<Map<String, Object>> mapList = dataDao.queryMaxIdByEmpIdAndTypeList(user.getTenantKey(), dataIdList);
		if(Util.isNotEmpty(mapList)) {
			List<Map<String, Object>> readAndMarkDatas = Optional.ofNullable(dataDao.queryLastReadLogList(user.getTenantKey(), dataIdList, user.getEmployeeId())).orElse(new ArrayList<>());
			// Collectors.toMap throws on duplicate targetid values, so the query must return at
			// most one row per data id.
			Map<String, String> dataIdToId = readAndMarkDatas.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("targetid")), e -> Util.null2String(e.get("id"))));
			for(Map<String, Object> map:mapList) {
				int retint = 0;
				Long operateuserid = Util.getLongValue(Util.null2String(map.get("log_operator")));
				String dataId = Util.null2String(map.get("targetid"));
				if(user.getEmployeeId().equals(operateuserid)) {
					retint = 0;
				} else {
					int logId = Util.getIntValue(Util.null2String(map.get("id")));
					// A data id with no read log maps to an empty string, which is expected to
					// parse to a negative value and so mark the data as unread.
					int latestId = Util.getIntValue(Util.null2String(dataIdToId.get(dataId)));
					// A read log id older than the latest operation log id means the data changed
					// after the last read.
					if(latestId < logId) {
						if(latestId < 0) {
							retint = 1;//未读
						} else {
							retint = 2;//标记
						}
					} else {
						retint = 0; //已读
					}
				}
				result.put(dataId, retint);
			}
		}
		return result;
	}

	@Override
	public DataClassificationInfo getDataClassificationInfo(Long objId, Long dataId, SimpleEmployee currentUser) {
		boolean physicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
		if(!physicalTable) {
			String tenantKey = currentUser.getTenantKey();
			Map<String, Object> selectedData = dataDao.getDataByDataId(tenantKey, dataId);
			if(CollectionUtils.isEmpty(selectedData)) {
				return null;
			}
			DataClassificationInfo classificationInfo = new DataClassificationInfo();
			// A missing or non-numeric classification falls back to level 4.
			int classification = Util.getIntValue(Util.null2String(selectedData.get("classification")),4);
			DSClassification classificationCache = classifiedProtectionCache.getResourceClassificationCache(tenantKey, classification);
			String classificationExpire = Util.null2String(selectedData.get("classification_expire"));
			classificationInfo.setClassificationLevel(classification);
			classificationInfo.setClassificationContent(buildClassificationShowName(classificationCache));
			classificationInfo.setClassificationExpire(classificationExpire);
			classificationInfo.setId(String.valueOf(dataId));
			return classificationInfo;
		}
		return null;
	}

	@Override
	public Map<String, String> getDataInfoByFormDataId(Long dataId, Long formDataId, Set<String> fieldIds, SimpleEmployee user, EbdfData dataInfo) {
		Map<String, String> result = new HashMap<>();
		boolean needAllFields = false;
		if(Util.isEmpty(fieldIds)) {
			fieldIds = new HashSet<>();
			needAllFields = true;
		}
		List<Long> cusFields = fieldIds.stream().filter(e -> !SystemFieldEnum.checkSystemField(e)).map(Util::getLongValue).collect(Collectors.toList());

		FormData formData;
		if(needAllFields) {
			formData = formDataService.getFullFormData(formDataId, user);
		} else if(Util.isNotEmpty(cusFields)) {
			formData = formDataService.findAllFormDataFields(formDataId, cusFields, user);
		} else {
			formData = new FormData();
		}

		// A dataId of -1 returns an empty map before any system fields or tags are read.
		if(Util.isEmpty(formData) || dataId == -1) {
			return result;
		}
		result = this.convertFormDataToMap(formData);
		//未得到信息 再查一次数据表
		if(Util.isEmpty(dataInfo)) {
			// System fields are read from the data table only when the caller passed no dataInfo
			// and the id is valid.
			dataInfo = Util.validId(dataId) ? dataDao.getSystemFieldValueById(dataId, user.getTenantKey()) : null;
		}

		if(Util.isNotEmpty(dataInfo)) {
			result.put("id", Util.null2String(dataId));
			result.put("name", Util.null2String(dataInfo.getName()));
			result.put("creator", Util.null2String(dataInfo.getCreator()));
			result.put("create_time", Util.null2String(dataInfo.getCreateTime()));
			result.put("updater", Util.null2String(dataInfo.getUpdater()));
			result.put("update_time", Util.null2String(dataInfo.getUpdateTime()));
			result.put("data_status", Util.null2String(dataInfo.getDataStatus()));
			result.put("classification", Util.null2String(dataInfo.getClassification()));
			result.put("flow_id", Util.null2String(dataInfo.getFlowId()));
			// flow_status is filled from the data status value, the same value as data_status.
			result.put("flow_status", Util.null2String(dataInfo.getDataStatus()));
			List<Long> dataIds = new ArrayList<>();
			dataIds.add(dataId);
			//获取我的标签信息
			Map<Long, List<Map<String, Object>>> myTagMap  = tagUtil.getTagInfoByDataIds(dataIds,1,user);
			String myTagStr = Util.isNotEmpty(myTagMap.get(dataId)) ? JSONObject.toJSONString(myTagMap.get(dataId)):"";
			//获取公共标签信息
			Map<Long, List<Map<String, Object>>>  pubTagMap  = tagUtil.getTagInfoByDataIds(dataIds,0,user);
			String pubTagStr = Util.isNotEmpty(pubTagMap.get(dataId)) ? JSONObject.toJSONString(pubTagMap.get(dataId)):"";
			result.put(SystemFieldEnum.batchmytags.getFieldName(), myTagStr);
			result.put(SystemFieldEnum.batchpubtags.getFieldName(), pubTagStr);
		}
		return result;
	}

	@Override
	public Map<String, String> getDataInfoByFormDataId(Long dataId, Long formDataId, SimpleEmployee user){
		return this.getDataInfoByFormDataId(dataId, formDataId, null, user, null);
	}

	@Override
	public Map<String, String> getDataInfoByObjIdAndDataId(Long dataId, Long objId, SimpleEmployee user) {
		Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		boolean isVform = VformUtil.checkVformByObj(obj);
		Map<String, String> dataInfo = new HashMap<>();
		if (Util.isEmpty(dataId) || dataId <= 0 || Util.isEmpty(objId)) {
			return dataInfo;
		}
		if (isVform) {// 建模
			dataInfo = getVformDataInfoByCreate(dataId, obj, user);
		} else {// 表单
			// 根据dataId获取表单数据id
			Long formDataId = Util.getLongValue(dataDao.getFormDataIdByDataId(user.getTenantKey(), dataId));
			// When the id has no form data id of its own, it is treated as a detail-table row and
			// resolved to its main table's form data id.
			if(formDataId <= 0) {
				// 通过明细表得到主表id
				formDataId = physicalTableDataDao.getMainTableDataIdByDetailTableDataId(dataId, user.getTenantKey());
			}
			dataInfo = this.getDataInfoByFormDataId(dataId, formDataId, user);
		}
		return dataInfo;
	}

	@Override
	public Long getObjIdByDataId(Long dataId, String tenantKey) {
		return dataDao.getObjIdByDataId(dataId, tenantKey);
	}

	@Override
	public boolean isDeleteData(Long dataId, String tenantKey) {
		// A data id counts as deleted when no object id is found for it among undeleted rows,
		// including ids that do not exist.
		Long objIdByNoDeleteDataId = dataDao.getObjIdByNoDeleteDataId(dataId, tenantKey);
		return Util.isEmpty(objIdByNoDeleteDataId);
	}

	/**
	 * 获取建模数据信息
	 */
	private Map<String, String> getVformDataInfoByCreate(Long dataId, Obj obj, SimpleEmployee user) {
		Map<String, Object> data = vformUtil.getDataById(obj, StringUtils.toString(dataId), user);
		Map<String, String> dataInfo = new HashMap<>();
		if (Util.isEmpty(data)) {
			return dataInfo;
		}
		return fieldsUtil.formatDataInfo(data);
	}

	@Override
	public Map<String, Object> batchDeleteDataByIds(Long objId, String ids,User user, boolean checkRight, boolean isMonitor) {
		boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId,user.getTenantKey());
		Map<String, Object> result;
		if(isPhysical) {
			result = physicalTableDataService.deleteListDatasByObjId(objId, user, ids, checkRight, isMonitor);
		} else {
			result = deleteListDatasByObjId(objId, user, ids, checkRight, isMonitor);
		}
		return result;
	}

	@Override
	public List<Long> getCanDelIds(Long listId, String dataIds, boolean isMonitor,User user) {
		com.zalmevel.ebuilder.form.common.entity.list.List listInfo = objDao.getListById(listId);
		Long objId = listInfo.getObjId();
		List<Long> canDelIds = new ArrayList<Long>();
		List<Long> flowDataIds = new ArrayList<Long>();
		List<Long> flowDelIds = new ArrayList<Long>();
		Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		// The flow id lists start empty and are passed in for the overloaded method to fill.
		canDelIds = getCanDelIds(canDelIds, flowDataIds, obj, user, dataIds, isMonitor, flowDelIds);
		return canDelIds;
	}

	@Override
	public List<Long> getCanDelIds(Obj obj, User user, String ids, boolean isMonitor) {
		boolean isPhysical = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
		List<Long> canDelIds = new ArrayList<>();
		if(isPhysical) {
			canDelIds = physicalTableDataService.getCanDelIds(obj.getId(), ids, isMonitor, "3", user);
		} else {
			List<Long> flowDataIds = new ArrayList<Long>();
			List<Long> flowDelIds = new ArrayList<Long>();
			canDelIds = getCanDelIds(canDelIds, flowDataIds, obj, user, ids, isMonitor, flowDelIds);
		}
		return canDelIds;
	}

	@Override
	public Map<String, Object> getDataInfoByFormDataIds(List<Long> formDataIds, Long fieldId, SimpleEmployee user) {
		Map<String, Object> result = new HashMap<>();
		// 如果是系统字段
		if(FieldsUtil.isSystemField(fieldId)) {
			String systemFieldName = FieldsUtil.getSystemKey(Util.null2String(fieldId));
			// 获取值
			List<Map<String, Object>> sysfieldVals = Optional.ofNullable(dataDao.getSysFieldValByIds(formDataIds, user.getTenantKey())).orElse(new ArrayList<>());
			for(Map<String, Object> systemFieldValue : sysfieldVals) {
				String value = Util.null2String(systemFieldValue.get(systemFieldName));
				String formDataId = Util.null2String(systemFieldValue.get("form_data_id"));
				result.put(formDataId, value);
			}
		} else {
			List<Long> fieldIds = new ArrayList<>();
			fieldIds.add(fieldId);
			List<FormData> formDataList = Optional.ofNullable(formDataService.getFullFormDatasByIds(formDataIds, fieldIds, user)).orElse(new ArrayList<>());
			for(FormData formData : formDataList) {
				List<FormDataDetail> dataDetails = formData.getDataDetails();
				String formDataId = Util.null2String(formData.getId());
				for(FormDataDetail dataDetail : dataDetails) {
					FormField formField = dataDetail.getFormField();
					String fid = Util.null2String(formField.getId());
					// 匹配字段
					if(fid.equals(Util.null2String(fieldId))) {
						String componentKey = formField.getComponentKey();
						String fieldValue = null;
						// Plain content components return their stored content directly.
						if("Text".equals(componentKey) || "ProgressBar".equals(componentKey) || "PositionComponent".equals(componentKey)) {
							fieldValue = dataDetail.getContent();
						} else if ("TextArea".equals(componentKey)) {
							if(Util.isNotEmpty(dataDetail.getDataText())) {
								String content = Util.null2String(dataDetail.getDataText().getContent());
								String richContent = Util.null2String(dataDetail.getDataText().getRichContent());
								// Rich text wins over plain text when it is present.
								fieldValue = "".equals(richContent) ? content : richContent;
							} else {
								fieldValue = "";
							}
						} else if (ComponentKeyAndDesc.isMultiSelect(componentKey) || ComponentKeyAndDesc.isOptionKey(componentKey)) {
							List<FormDataOption> dataOptions = Optional.ofNullable(dataDetail.getDataOptions()).orElse(new ArrayList<>());
							// Option values are the selected option ids joined by commas, e.g.
							// options 3 and 7 give "3,7".
							fieldValue = dataOptions.stream().map(FormDataOption::getOptionId).collect(Collectors.joining(","));
						}	else {
							fieldValue = dataDetail.getContent();
						}
						result.put(formDataId, fieldValue);
					}
				}
			}
		}
		return result;
	}

}
