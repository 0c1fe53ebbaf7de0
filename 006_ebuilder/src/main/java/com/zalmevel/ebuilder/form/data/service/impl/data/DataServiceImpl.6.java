package com.zalmevel.ebuilder.form.data.service.impl.data;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.entity.list.LikeInfoDTO;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataPublicDao;
import com.zalmevel.ebuilder.form.data.dto.SimpleEbdfData;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.utils.DataNameUtil;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.data.utils.ModuleRightUtil;
import com.zalmevel.ebuilder.form.data.utils.WfUtil;
import com.zalmevel.ebuilder.form.esearch.async.SendESNotification;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.rpc.HrmRemoteExternalRPCService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.dubbo.rpc.RpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class DataServiceImpl implements DataService {
    @Autowired
    private DataDao dataDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private DataUtil dataUtil;

    @Autowired
    private FieldService fieldService;

    @Autowired
    private EmployeeUtil employeeUtil;

    private static final Logger logger = LoggerFactory.getLogger(DataServiceImpl.class);

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    @Autowired
    private ModuleRightUtil moduleRightUtil;

    @Autowired
    private WfUtil wfUtil;

    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    private SendESNotification sendESNotification;


    @Autowired
    private MutilangSetHelper mutilangSetHelper;

    @Autowired
    private HrmRemoteExternalRPCService hrmRemoteExternalRPCService;

    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;

    @Autowired
    private DataPublicDao dataPublicDao;

    /**
     * 修复数据
     *
     * @param simpleData
     * @param user
     */
    private void repairData(SimpleEbdfData simpleData, SimpleEmployee user) {
        try {
            // A creator of -1 is replaced by the tenant's default external user, both in the
            // database and on simpleData. Any failure is only logged, so the caller carries on
            // with the unrepaired value.
            if (Util.equals(-1L, simpleData.getCreator())) {
                SimpleEmployee defaultExternal = hrmRemoteExternalRPCService.queryAndInitDefaultExternal(user.getTenantKey(), user.getId());
                Long defaultExternalId = Util.getLongValue(defaultExternal.getId());
                dataDao.updateCreator(defaultExternalId, simpleData.getFormDataId(), user.getTenantKey());
                simpleData.setCreator(defaultExternalId);
            }
        } catch (Exception e) {
            logger.info("data repair failed");
        }

    }

    private List<ButtonWithAction> filterButtonActions(List<ButtonWithAction> buttonWithActions, List<String> excludeButtonKeys) {
        return buttonWithActions.stream().filter(n -> !excludeButtonKeys.contains(n.getButtonKey())).collect(Collectors.toList());
    }

    private LikeInfoDTO getLikeInfoByDataId(Long dataId, SimpleEmployee user) {
        String tenantKey = user.getTenantKey();
        LikeInfoDTO likeInfoDTO = dataDao.getLikeNums(dataId, tenantKey);
        // When no like counts exist, zero counts and likeInfo -1 are returned, so callers always
        // receive a non-null DTO.
        if (Util.isNotEmpty(likeInfoDTO)) {
            int isLike = dataDao.queryIsLike(dataId, null, user.getEmployeeId(), tenantKey);
            likeInfoDTO.setLikeInfo(isLike);
        } else {
            likeInfoDTO = new LikeInfoDTO();
            likeInfoDTO.setLikeCount(0);
            likeInfoDTO.setDislikeCount(0);
            likeInfoDTO.setLikeInfo(-1);
        }
        return likeInfoDTO;
    }

    @Override
    public Map<String, Object> getWfButton(Map<String, Object> params, SimpleEmployee user) {
        Map<String, Object> result = new HashMap<String, Object>();
        Long dataId = Util.getLongValue(Util.null2String(params.get("dataId")));
        Long objId = Util.getLongValue(Util.null2String(params.get("objId")));
        Obj obj = null;
        String type = Util.null2String(params.get("type"));
        String fromMatter = "0";
        //根据dataId，取行中的搜索字段的值
        Map<String, Object> data = dataDao.getSimpleDataByDataId(dataId, user.getTenantKey());

        if (data != null) {
            String flowId = Util.null2String(data.get("flow_id"));
            String flow_status = Util.null2String(data.get("flow_status"));
            //如果存在工作流程，则获取工作流的相关信息，如果不是，则不需要获取
            if (!Util.isEmpty(flowId) && (flow_status.equals("3") || flow_status.equals("4"))) {
                boolean objectDataRight = false;
                if (type.equals("0")) {
                    obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
                    String objectId = Util.null2String(params.get("objectId"));
                    String objectModule = Util.null2String(params.get("objectModule"));
                    objectDataRight = moduleRightUtil.getModuleDataRight(obj, Util.null2String(dataId), objectId, objectModule, user);


                    // When both objectId and objectModule are absent, the request came from an
                    // ordinary list, so fromMatter is set to "1". For type values other than "0",
                    // obj stays null and objectDataRight stays false.
                    if (Util.isEmpty(objectId) && Util.isEmpty(objectModule)) {
                        fromMatter = "1";//来自于普通列表
                    }
                }
                result = wfUtil.getWfInfo(obj, dataId, user, type, objectDataRight, fromMatter, false, Util.null2String(params.get("isMobile")).equals("1"), false);

            }
        } else {
            // An unknown dataId is reported through isExist=false rather than as an exception.
            result.put("isExist", "false");
        }
        return result;
    }

    private Map<String, Object> getDetail(Long isOtherOperator, SimpleEmployee user, Obj obj, Long id, boolean objectDataRight, String fromRecycle, boolean isMonitor, DataPermissionTypeEnum[] dataPermissionTypes) {
        String tenantKey = user.getTenantKey();
        Map<String, Object> data = new HashMap<String, Object>();
        // If fromRecycle is neither "false" nor "true", the empty map is used as is. It is not
        // null, so the permission checks run against a record with no fields.
        if ("false".equals(fromRecycle)) {
            data = dataDao.getSimpleDataByDataId(id, tenantKey);
        } else if ("true".equals(fromRecycle)) {
            // Recycle-bin lookups fall back to the live table, so a record that was restored in
            // the meantime is still found.
            data = dataDao.getDelete_SimpleDataByDataId(id, tenantKey);
            if (Util.isEmpty(data)) {
                data = dataDao.getSimpleDataByDataId(id, tenantKey);
            }
        }

        if (data == null) {
            data = new HashMap<String, Object>();
            data.put("isExist", false);
            return data;
        }
        data.put("otherOperator", isOtherOperator);

        List<String> permissions = getPermissions(data, obj, isMonitor, user, dataPermissionTypes);
        // Having no permissions is overridden when module-level rights (objectDataRight) were
        // already granted by the caller.
        if (permissions.isEmpty() && !objectDataRight) {
            data.put("hasRight", false);
            return data;
        }

        data.put("permissions", permissions);
        data.put("obj_show_name", obj.getShowName());
        return data;
    }

    private Map<String, Object> getDetail(Long isOtherOperator, SimpleEmployee user, Obj obj, Long id, boolean objectDataRight, String fromRecycle, boolean isMonitor) {
        return getDetail(isOtherOperator, user, obj, id, objectDataRight, fromRecycle, isMonitor, DataPermissionTypeEnum.values());
    }

    public List<String> getPermissions(Map<String, Object> data, Obj obj, boolean isMonitor, SimpleEmployee user, DataPermissionTypeEnum[] dataPermissionTypes) {
        List<String> permissions = new ArrayList<String>();

        Integer status = Util.getIntValue(Util.null2String(data.get("data_status")));
        //已删除数据只有恢复和删除两个权限
        if (status == 100) {
            permissions.add("data_restore");
            permissions.add("data_delete");
        } else if (status != 101) {

            // Monitors always get read access. Delete and update are granted either object-wide or
            // per data row, whichever check passes first.
            if (isMonitor) {
                permissions.add("data_read");

                if (permissionService.checkMonitorRight(obj.getId(), DataPermissionTypeEnum.monitor_delete.getValue(), user) ||
                        permissionService.checkDataMonitorRight(Util.getLongValue(Util.null2String(data.get("id"))), DataPermissionTypeEnum.monitor_delete.getValue(), obj.getId(), user)) {
                    permissions.add("data_delete");
                }
                if (permissionService.checkMonitorRight(obj.getId(), DataPermissionTypeEnum.monitor_update.getValue(), user) ||
                        permissionService.checkDataMonitorRight(Util.getLongValue(Util.null2String(data.get("id"))), DataPermissionTypeEnum.monitor_update.getValue(), obj.getId(), user)) {
                    permissions.add("data_update");
                }
            } else {
                // A draft (status 0) is evaluated only for its own creator. Other users get an
                // empty list, and getDetail then reports hasRight=false unless objectDataRight is
                // set.
                if (status != 0 || StringUtils.toString(data.get("creator")).equals(StringUtils.toString(user.getEmployeeId()))) {
                    permissions = this.dataUtil.getDataPermissions(user, obj, data, dataPermissionTypes);
                }
            }
        }


        //草稿数据的创建人始终具有“读取、编辑、删除”权限
        if (status == 0 && StringUtils.toString(data.get("creator")).equals(StringUtils.toString(user.getEmployeeId()))) {
            if (!permissions.contains("data_read")) {
                permissions.add("data_read");
            }
            if (!permissions.contains("data_update")) {
                permissions.add("data_update");
            }
            if (!permissions.contains("data_delete")) {
                permissions.add("data_delete");
            }
        }

        // The configured permissions and the draft defaults can overlap. Duplicates are removed
        // while keeping the order of first appearance.
        permissions = permissions.stream().distinct().collect(Collectors.toList());//过滤重复权限ID
        return permissions;
    }

    public List<String> getPermissions(Map<String, Object> data, Obj obj, boolean isMonitor, SimpleEmployee user) {
        return getPermissions(data, obj, isMonitor, user, DataPermissionTypeEnum.values());
    }

    @SuppressWarnings("Duplicates")
    @Override
    public void deleteFieldValue(String tenantKey, Long objId, Field field) {
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        // Only the column for this field number is cleared, after checking that the request was
        // routed correctly for the object.
        dataDao.deleteFieldValue("field_" + field.getNumber(), objId, tenantKey);
    }

    @Override
    public void syncFieldValue(String tenantKey, Long objId, Field field) {
        logger.info("===fieldName=field_" + field.getNumber() + "===objId=" + objId + "===fieldId=" + field.getId() + "===tenantKey=" + tenantKey);
        dataDao.syncFieldValue("field_" + field.getNumber(), objId, field.getId(), tenantKey);
    }

    @Override
    public void syncDataByFormDataId(String tenantKey, Long employeeId, Long formDataId) {
        Data data = dataDao.getDataByFormDataId(tenantKey, formDataId);
        // clearOrgs is passed as true but is not read by syncData.
        syncData(tenantKey, employeeId, data, true);
    }

    //表建模全量同步单据
    private void syncData(String tenantKey, Long employeeId, Data data, boolean clearOrgs) {
        Obj obj = objDao.selectByPrimaryKey(data.getObjId(), tenantKey);
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        List<Long> formDataIds = new ArrayList<Long>(1);
        formDataIds.add(data.getFormDataId());

        List<Field> fields = fieldService.getSyncedFieldsWithOutDelete(tenantKey, data.getObjId());
        // With no synced fields there is nothing to SET. Building the statement would yield
        // "UPDATE ebdf_DATA SET  WHERE ...", which is not valid SQL, so we return before building
        // it.
        if (fields == null || fields.isEmpty()) {
            return;
        }

        List<String> fieldIds = new ArrayList<String>(fields.size());
        List<Long> formFieldIds = new ArrayList<Long>(fields.size());
        Map<String, Integer> fieldIdNumbersMap = new HashMap<String, Integer>();
        Map<String, Boolean> fieldIdMultiSelectsMap = new HashMap<String, Boolean>();
        for (Field field : fields) {
            String name = field.getName();
            try {
                // Field names that do not parse as numbers are still added to fieldIds, which
                // means their column is included in the UPDATE. They just never receive a source
                // value. The empty catch keeps one such name from stopping the whole sync.
                formFieldIds.add(Util.getLongValue(name));
            } catch (Exception e) {
            }
            fieldIds.add(name);
            fieldIdNumbersMap.put(name, field.getNumber());
            fieldIdMultiSelectsMap.put(name, field.getMultiSelect());
        }

        List<FormFieldValue> fieldValues = dataPublicDao.getFormFieldValues(formDataIds, formFieldIds, UserUtils.getEmployee(employeeId, tenantKey));
        // Builds one UPDATE that sets every synced field column of this row in a single statement.
        // A field with no stored value is written as SQL null. A field with a value becomes a
        // bound "?" parameter. Because of this, rerunning the sync is idempotent, and it also
        // clears columns whose source values were removed.
        StringBuilder sql = new StringBuilder("UPDATE ebdf_DATA SET ");
        Map<String, String> fieldValuesMap = new HashMap<String, String>();
        if (fieldValues != null && !fieldValues.isEmpty()) {
            for (FormFieldValue fieldValue : fieldValues) {
                String fieldId = fieldValue.getFieldId().toString();
                String fieldType = fieldValue.getFieldType();
                // A value with no field type cannot be classified, so it is dropped, and its
                // column is written as null.
                if (fieldType == null) {
                    continue;
                }

                // Multi-select fields that allow several options are skipped entirely, so their
                // column ends up set to null by the loop below. Single-select fields store the
                // option id, and text areas store the text id rather than the text itself.
                if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
                    Boolean multiSelect = fieldIdMultiSelectsMap.get(fieldId);
                    if (multiSelect != null && multiSelect) {
                        continue;
                    } else {
                        String fieldOptionId = fieldValue.getFieldOptionId();
                        fieldValuesMap.put(fieldId, fieldOptionId);
                    }
                } else if (fieldType.equals("TextArea")) {
                    fieldValuesMap.put(fieldId, fieldValue.getFieldTextId());
                } else {
                    fieldValuesMap.put(fieldId, fieldValue.getFieldValue());
                }
            }
        }

        List<Object> params = new ArrayList<Object>();
        for (int i = 0; i < fieldIds.size(); i++) {
            String fieldId = fieldIds.get(i);
            if (i > 0) {
                sql.append(",");
            }

            sql.append("FIELD_");
            sql.append(fieldIdNumbersMap.get(fieldId));
            sql.append("=");
            String fieldValue = fieldValuesMap.get(fieldId);
            if (fieldValue == null) {
                sql.append("null");
            } else {
                sql.append("?");
                // The value is bound as a parameter and still has its single quotes doubled. For
                // example, O'Neil is stored as O''Neil. Any reader of these columns must expect
                // that form.
                params.add(fieldValue.replace("'", "''"));
            }
        }
        // The tenant key and row id are appended after all the field parameters. This matches the
        // placeholder order, where field "?"s come first and the WHERE "?"s come last.
        sql.append(" WHERE TENANT_KEY=? AND ID=?");
        params.add(tenantKey);
        params.add(data.getId());

        dataDao.updateAndInsertSql(sql.toString(), params);

        SimpleEmployee simpleEmployee = new SimpleEmployee(tenantKey);
        simpleEmployee.setId(employeeId);
        // A search notification is sent only after the update, and only for objects with full-text
        // search enabled. The 2 is the action code used by sendDataNotification.
        if (sendESNotification.checkEnableFullSearchByObjId(StringUtils.toString(data.getObjId()), tenantKey)) {

            sendESNotification.sendDataNotification(StringUtils.toString(data.getId()), tenantKey, 2);
        }
    }

    @Override
    public String getFormDataIdByDataId(String tenantKey, Long dataId) {
        String formDataId = dataDao.getFormDataIdByDataId(tenantKey, dataId);
        return formDataId;
    }

    @Override
    public Map<String, Object> getDataName(Long objId, Long id, SimpleEmployee user, Boolean isFlowEnd) {
        return this.getDataName(objId, id, user, isFlowEnd, null);
    }


    /**
     * 取数据名称，默认规则：对象名称-创建人名称-创建时间(精确到分钟)
     *
     * @param objId
     * @param id
     * @param user
     * @param isFlowEnd
     * @param otherOperator 代理操作人,可为空
     * @return
     */
    @Override
    public Map<String, Object> getDataName(Long objId, Long id, SimpleEmployee user, Boolean isFlowEnd, Long otherOperator) {
        Map<String, Object> result = new HashMap<>(16);
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        Map<String, Object> objInfo = new HashMap<String, Object>();

        String dnEnable = obj.getDnEnable();
        int dnEdit = 0;
        if (Util.isNotEmpty(obj.getDnEdit())) {
            dnEdit = obj.getDnEdit();
        }
        // A null or empty dnEnable is treated as "0". A null dnEdit is treated as 0.
        if (dnEnable == null || "".equals(dnEnable)) {
            dnEnable = "0";
        }
        objInfo.put("dnEdit", dnEdit);
        objInfo.put("dnEnable", dnEnable);
        objInfo.put("isFlowTitleSet", "0");
        Map<String, Object> dataInfo = new HashMap<>();

        Map<String, Object> data = new HashMap<>();
        if (Util.isNotEmpty(id)) {
            data = dataDao.getDataByDataId(user.getTenantKey(), id);
        }
        if (Util.isNotEmpty(data)) {
            // Column names are looked up case-insensitively, so keys such as "FLOW_ID" and
            // "flow_id" read the same value.
            data = EbuilderDBUtil.getCaseInsensitiveMap(data);

            Long creator = Util.getLongValue(StringUtils.toString(data.get("creator")));
            SimpleEmployee creatorSimpleEmployee = employeeUtil.getSimpleEmployeeById(user.getTenantKey(), creator);
            if (Util.isEmpty(creatorSimpleEmployee)) {
                logger.info("creatorSimpleEmployee is null,creator={}", creator);
            }
            // Stored names are HTML-escaped, so they are unescaped before display. A null name
            // throws here.
            dataInfo.put("dataName", StringEscapeUtils.unescapeHtml(data.get("name").toString()));
            String createTimeVal = Util.null2String(data.get("create_time"));
            if (data.get("create_time") instanceof Timestamp) {
                Timestamp createTime = (Timestamp) data.get("create_time");
                createTimeVal = DateUtil.getFullDate(createTime);
            }
            dataInfo.put("createTime", createTimeVal);

            // 修改时间、修改人
            String updateTimeVal = Util.null2String(data.get("update_time"));
            if (data.get("update_time") instanceof Timestamp) {
                Timestamp updateTime = (Timestamp) data.get("update_time");
                updateTimeVal = DateUtil.getFullDate(updateTime);
            }
            dataInfo.put("updateTime", updateTimeVal);
            dataInfo.put("creator", StringUtils.toString(creator));
            dataInfo.put("dataStatus", data.get("data_status"));
            // Data created by the tenant's default external user is shown with the localized
            // visitor label and no department.
            boolean isDefaultExternal = hrmRemoteExternalRPCService.isDefaultExternal(null, data.get("creator"), user.getTenantKey());
            if (isDefaultExternal) {
                dataInfo.put("creatorName", SystemEnv.getHtmlLabelName(189940L, "游客"));
                dataInfo.put("department", "");
                dataInfo.put("departmentName", "");
            } else {
                dataInfo.put("creatorName", Util.isEmpty(creatorSimpleEmployee) ? "" : creatorSimpleEmployee.getUsername());
                if (Util.isNotEmpty(creatorSimpleEmployee)) {
                    if (Util.isNotEmpty(creatorSimpleEmployee.getDepartment())) {
                        dataInfo.put("department", StringUtils.toString(creatorSimpleEmployee.getDepartment().getId()));
                        dataInfo.put("departmentName", creatorSimpleEmployee.getDepartment().getName());
                    }
                }
            }
            dataInfo.put("classification", this.handleDataClassification(data, obj, user));
            Map<String, Object> updaterMap = new HashMap<>();
            if (Util.isNotEmpty(data.get("updater"))) {
                Long updaterId = Util.getLongValue(Util.null2String(data.get("updater")));
                SimpleEmployee updater = employeeUtil.getSimpleEmployeeById(user.getTenantKey(), updaterId);
                if (Util.isNotEmpty(updater)) {
                    updaterMap.put("id", Util.null2String(updater.getEmployeeId()));
                    updaterMap.put("name", Util.null2String(updater.getUsername()));
                }
            }
            dataInfo.put("updater", updaterMap);
            // This overwrites the formatted updateTime set above with the raw toString of the
            // column value.
            dataInfo.put("updateTime", StringUtils.toString(data.get("update_time")));

            if (isFlowEnd) {
                boolean isView = true;
                Util.getLongValue(Util.null2String(data.get("FLOW_ID")));
                dataInfo.put("flowSystemNumber", isView ? (Util.null2String(data.get("flow_system_number"))) : "");
            }

        } else {
            // With no existing row, the creator shown is the delegated operator when one is given,
            // otherwise the current user. The "creator" id, however, is always taken from
            // user.getId().
            Long creatorId = user.getEmployeeId();
            if (Util.isNotEmpty(otherOperator)) {
                creatorId = otherOperator;
            }
            SimpleEmployee creatorSimpleEmployee = employeeUtil.getSimpleEmployeeById(user.getTenantKey(), creatorId);
            dataInfo.put("createTime", DateUtils.getTimestampString(DateUtils.getCurrentTimestamp()));
            dataInfo.put("creator", StringUtils.toString(user.getId()));
            dataInfo.put("creatorName", creatorSimpleEmployee.getUsername());

            if (Util.isNotEmpty(creatorSimpleEmployee.getDepartment())) {
                dataInfo.put("department", StringUtils.toString(creatorSimpleEmployee.getDepartment().getId()));
                dataInfo.put("departmentName", creatorSimpleEmployee.getDepartment().getName());
            }
            this.handleUserClassification(dataInfo, user, obj);

        }
        if (mutilangSetHelper.hasBeenInternationalized(obj.getShowNameLabelId())) {
            obj.setShowName(mutilangSetHelper.replaceMultilangsetData(obj.getShowName(), "", user.getEmployeeId(), user.getTenantKey(), obj.getShowNameLabelId()));
        }
        if (StringUtils.toString(dataInfo.get("dataName")).trim().equals("")) {
            // 默认规则： 对象显示名称-人员姓名 日期
            dataInfo.put("dataName", obj.getShowName() + DataNameUtil.dealUserNameWithSymbol("-", user.getUsername()) + " " + Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16));

        }
        // When the flow has a name, it replaces the data name. RPC failures are logged and leave
        // the name unchanged. Other exception types are not caught here.
        if (isFlowEnd) {
            try {
                String flowName = ebuilderFlowForFormService.getFlowNameByDataId(obj.getAppId(), user.getTenantKey(), id);
                boolean isFlowTitleSet = ebuilderFlowForFormService.isFlowTitleSet(obj.getAppId(), id, user);
                if (isFlowTitleSet) {
                    objInfo.put("isFlowTitleSet", "1");
                }

                if (!StringUtils.isEmpty(flowName)) {
                    dataInfo.put("dataName", flowName);
                }

            } catch (RpcException e) {
                logger.error("getFlowNameByDataId==id:" + id + "<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);

            }
        }

        // System variables in the final name are resolved last, so this applies to the stored
        // name, the default name and the flow name alike.
        dataInfo.put("dataName", SystemVariableParser.parse(Util.null2String(dataInfo.get("dataName"))));
        result.put("objInfo", objInfo);
        result.put("dataInfo", dataInfo);
        // With no row found, data is empty and "id" becomes the toString of null.
        result.put("id", StringUtils.toString(data.get("id")));
        return result;
    }

}
