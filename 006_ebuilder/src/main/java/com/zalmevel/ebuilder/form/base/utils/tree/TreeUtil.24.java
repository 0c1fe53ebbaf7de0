package com.zalmevel.ebuilder.form.base.utils.tree;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.entity.datasource.ViewDataSource;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.lang.reflect.Type;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService {
    private static final Logger log = LoggerFactory.getLogger(TreeUtil.class);
    private String tenantKey;
    private Map<String, Object> nodeRightMap;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;
    @Autowired
    private RightSqlUtil rightSqlUtil;
    @Autowired
    private PermissionUtils permissionUtils;
    @Autowired
    private FieldsUtil fieldsUtil;
    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;
    @Autowired
    private DataSetService dataSetService;
    private Long employeeId;

    /**
     * Builds display values for the system fields in fieldIdList, keyed by field id as a string;
     * non-system ids are skipped and an empty row gives an empty map.
     */
    private Map<String, String> getSysFieldValue(Map<String, Object> datas, List<Long> fieldIdList) {
        Map<String, String> sysData = new HashMap<>();
        try {
            if(Util.isEmpty(datas)){
                return sysData;
            }
            List<String> employeeIds = new ArrayList<>();
            Map<String, String> userIdToFieldIdMap = new HashMap<>();
            Type genericType = new TypeToken<Map<String, Object>>() {}.getType();
            // The round trip through JSON gives a detached, plain copy of the row, which is then
            // wrapped case-insensitively so system field names match whatever case the source
            // uses.
            Map<String, Object> displayData = JSONObject.parseObject(JSONObject.toJSONString(datas), genericType, new Feature[0]);
            displayData = EbuilderDBUtil.getCaseInsensitiveMap(displayData);
            for (Long sysFid : fieldIdList) {
                String fidStr = Util.null2String(sysFid);
                if(ListComponentKeyUtil.isSysField(sysFid)){
                    String sysFieldName = ListComponentKeyUtil.getSysFieldNameByFieldId(fidStr);
                    String fieldValue = Util.null2String(displayData.get(sysFieldName));
                    // Creator and updater values are employee ids; they are collected here and
                    // replaced by user names in one batch lookup after the loop, so they are not
                    // put into sysData now.
                    if(Util.isNotEmpty(fieldValue) && (sysFieldName.equalsIgnoreCase("creator") || sysFieldName.equalsIgnoreCase("updater"))){
                        employeeIds.add(fieldValue);
                        // Keyed by user id, so when creator and updater are the same person only
                        // the last field id is kept and only that field receives the resolved
                        // name.
                        userIdToFieldIdMap.put(fieldValue, fidStr);
                        continue;
                    }else if(Util.isNotEmpty(fieldValue) && (SystemFieldEnum.create_time.getFieldName().equalsIgnoreCase(sysFieldName)
                            || SystemFieldEnum.update_time.getFieldName().equalsIgnoreCase(sysFieldName))){
                        // Numeric values of 10 or 13 characters are taken as epoch timestamps and
                        // formatted by DateUtil; anything else must parse as an ISO local
                        // date-time such as 2024-01-05T08:30:00, or the exception is caught below
                        // and the whole map is lost.
                        if((fieldValue.length() == 13) || (fieldValue.length() == 10)){
                            fieldValue = DateUtil.formatDate(Util.getLongValue(fieldValue,0L), null);
                        }else{
                            LocalDateTime localDateTime = LocalDateTime.parse(fieldValue);
                            fieldValue = localDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                        }
                    }
                    sysData.put(fidStr, fieldValue);
                }
            }
            if(Util.isNotEmpty(employeeIds)){
                List<Map<String, Object>> employeeList = Optional.ofNullable(fieldDao.getUserLastName(employeeIds, tenantKey)).orElse(new ArrayList<>());

                for (Map<String, Object> employee : employeeList) {
                    String userId = Util.null2String(employee.get("id"));
                    String name = Util.null2String(employee.get("userName"));
                    // A returned id with no mapping yields an empty field id, and the name is
                    // stored under the empty key.
                    String fid = Util.null2String(userIdToFieldIdMap.get(userId));
                    sysData.put(fid, name);
                }
            }
        }catch(Exception e){
            log.error("getSysFieldValue Error:{}",e);
        }
        return sysData;
    }

    /**
     * Computes, per formDataId in nodeDatas, whether the current employee may edit, delete or
     * create from this tree node, plus the create entries for each next node. Relies on tenantKey,
     * employeeId and nodeRightMap being set on this prototype-scoped instance beforehand;
     * employeeId must not be null because it is unboxed for the language id. Returns an empty map
     * when nodeDatas is empty.
     */
    private Map<String, Map<String, Object>> checkTreeRight(Obj obj, String formDataRightSql, List<Map<String, Object>> nodeDatas, Map<String, Object> preFieldVal, String currentNodeId, List<Map<String, Object>> nextNodes, Map<String, Object> nodeOperateSet) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        List<Long> formDataIdList = new ArrayList<>();
        List<String> dataIdList = new ArrayList<>();
        Map<String, Object> formDataToDataId = new HashMap<>();
        String groupId = Util.null2String(obj.getAppId());
        String sourceType = "FORM";
        String tableId = Util.null2String(obj.getId());
        Long appId = obj.getAppId();
        DataSource dataSource = new ViewDataSource(sourceType, groupId, tableId, Util.null2String(appId));
        if(Util.isNotEmpty(nodeDatas)){
            //物理表的话，需要通过物理表name反查ebdf_form_data表数据
            if("physical".equalsIgnoreCase(Util.null2String(obj.getTableType()))){
                formDataRightSql = "select form_table_data.id as id,form_table_data.form_data_id as formDataId from " + obj.getTableName() + " form_table_data ";
                formDataRightSql += " where form_table_data.data_status='1' and form_table_data.delete_type=0 and form_table_data.tenant_key='" + tenantKey + "' ";
            }
            // Wrapping with the alias tcheckright matches mainDataTableAlias below, so the
            // permission filter can refer to the outer query.
            formDataRightSql = "select tcheckright.* from (" + formDataRightSql + ") tcheckright where 1=1 ";
            for (int i = 0; i < nodeDatas.size(); i++) {
                Map<String, Object> nodeData = nodeDatas.get(i);
                // formDataToDataId maps the string form of formDataId to the row id; it is reused
                // as the parent value map when the parent field is the system id field.
                Long formDataId = Util.getLongValue(Util.null2String(nodeData.get("formDataId")));
                String dataId = Util.null2String(nodeData.get("id"));
                formDataIdList.add(formDataId);
                dataIdList.add(dataId);
                formDataToDataId.put(Util.null2String(formDataId), dataId);
            }

            Util.null2String(obj.getTableType());
            List<Map<String, Object>> formDataParamsMap = new ArrayList<>();
            Map<String, String> annotationValueMap = new HashMap<>();
            annotationValueMap.put("permissionExtra", "1");
            annotationValueMap.put("mainDataTable", "ebdf_data");
            annotationValueMap.put("mainDataTableAlias", "tcheckright");
            //表单id替换成权限的id
            String permissionId = permissionUtils.getPermissionKey(obj.getPermissionId());
            annotationValueMap.put("permissionId", permissionId);
            annotationValueMap.put("permissionSubordinate", "0");
            annotationValueMap.put("primaryKey", "id");
            annotationValueMap.put("permissionTypeCompare", "=");
            annotationValueMap.put("tenantKey", tenantKey);
            annotationValueMap.put("currentUserId", Util.null2String(employeeId));
            annotationValueMap.put("publicRightTable", "1");
            annotationValueMap.put("objId", com.zalmevel.ebuilder.form.common.utils.Util.null2String(obj.getId()));

            SimpleEmployee user = new SimpleEmployee();
            user.setId(employeeId);
            user.setTenantKey(tenantKey);
            boolean canCreate = false;
            // Any non-empty entry for the current node in nodeRightMap grants create for every row
            // of this node.
            if(Util.isNotEmpty(nodeRightMap.get(currentNodeId))){
                canCreate = true;
            }
            Map<String, List<Map<String, Object>>> nextNodeCreateInfo = new HashMap<>();
            if(Util.isNotEmpty(nextNodes)){
                for (int i = 0; i < nextNodes.size(); i++) {
                    Map<String, Object> nextNode = nextNodes.get(i);

                    String nextNodeId = Util.null2String(nextNode.get("id"));
                    Map<String, Object> parentFieldValueMap = new HashMap<>();
                    // A next node with no entry in nodeRightMap gets no create info at all.
                    if(Util.isNotEmpty(nodeRightMap.get(nextNodeId))){
                        Map<String, Object> nextNodeMap = Optional.ofNullable((Map<String, Object>) nodeRightMap.get(nextNodeId)).orElse(new HashMap<>());
                        String nextNodeObjId = Util.null2String(nextNodeMap.get("objId"));
                        String nextNodeObjName = Util.null2String(nextNodeMap.get("objName"));
                        String openModeToNew = Util.null2String(nextNodeMap.get("openModeToNew"));
                        Map<String, Object> parentFieldMap = Optional.ofNullable((Map<String, Object>) nextNodeMap.get("parentFieldMap")).orElse(new HashMap<>());
                        Long parentFieldId = Util.getLongValue(Util.null2String(parentFieldMap.get("fieldId")));
                        String parentComponentKey = Util.null2String(parentFieldMap.get("componentKey"));
                        List<String> optionIdList = new ArrayList<>();
                        Map<String, Object> optionIdToNameMap = new HashMap<>();
                        // When the parent field is the system id, the row ids themselves are the
                        // values to pass down; otherwise the parent field is looked up for these
                        // rows.
                        if(SystemFieldEnum.id.getFieldId().equals(parentFieldId)){
                            optionIdList.addAll(dataIdList);
                            parentFieldValueMap.putAll(formDataToDataId);
                        }else{
                            VformField parentFid = getVformField(parentFieldMap, dataSource);
                            VformField primaryFid = new VformField();
                            primaryFid.setId("id");
                            primaryFid.setName("id");
                            primaryFid.setObjId(dataSource.getDsTableId());

                            QueryDto queryDto = getQueryDto(dataSource, parentFid, primaryFid, dataIdList);
                            Map<String, Object> currentData = Optional.ofNullable(dataSetService.getListDatas(SourceType.valueOf(sourceType), queryDto)).orElse(new HashMap<>());
                            List<Map<String, Object>> subDatas = Optional.ofNullable((List<Map<String, Object>>) currentData.get("list")).orElse(new ArrayList<>());

                            if(Util.isNotEmpty(subDatas)){
                                subDatas = EbuilderDBUtil.getCaseInsensitiveMapList(subDatas);
                            }
                            for (Map<String, Object> subData : subDatas) {
                                // 显示id值
                                String fieldVal = treeDataSourceUtil.getFieldVal(subData, parentFid, true);
                                String dataId = Util.null2String(subData.get("form_data_id"));
                                // Keyed by form_data_id so it lines up with nodeData's formDataId
                                // in the loop further down.
                                parentFieldValueMap.put(dataId, fieldVal);
                                optionIdList.add(fieldVal);
                            }
                        }
                        Map<String, Object> associatedFieldMap = (Map<String, Object>) Optional.ofNullable(nextNodeMap.get("associatedFieldMap")).orElse(new HashMap<>());
                        String associatedFieldId = Util.null2String(associatedFieldMap.get("fieldId"));
                        String associatedComponentKey = Util.null2String(associatedFieldMap.get("componentKey"));
                        boolean isDoMultiFlag = false;
                        // Only multi-select associated fields translate option ids to display
                        // names; for other fields the parent value itself is used as the content.
                        if(ComponentKeyUtil.isDoMultiSelect(associatedComponentKey)){
                            isDoMultiFlag = true;
                            if(ComponentKeyAndDesc.Ebuilder.getComponentKey().equalsIgnoreCase(associatedComponentKey)){
                                Long ebuilderFieldObjId = -1L;
                                Long ebuilderFieldAppId = null;
                                String config = Util.null2String(associatedFieldMap.get("config"));
                                String otherProperties = Util.null2String(associatedFieldMap.get("otherProperties"));
                                // The config string is preferred; otherProperties is read only
                                // when config is empty. With neither, the lookup is made with
                                // object id -1 and a null app id.
                                if (Util.isNotEmpty(config)) {
                                    Map<String, Object> configMap = JSONObject.parseObject(config);
                                    ebuilderFieldObjId = Util.getLongValue(Util.null2String(configMap.get("sformId")));
                                    ebuilderFieldAppId = EbRuntimeHelper.extractAppIdFromEbuilderConfig(configMap);
                                } else if (Util.isNotEmpty(otherProperties)) {
                                    JSONObject ebObj = JSONObject.parseObject(otherProperties);
                                    ebuilderFieldObjId = Util.getLongValue(Util.null2String(ebObj.get("sformId")));
                                    ebuilderFieldAppId = EbRuntimeHelper.extractAppIdFromEbuilderConfig(ebObj);
                                }
                                Map<String, Object> ebuilderNameMap = ebFormRuntimeService.getEbuilderParams(optionIdList, Util.getLongValue(associatedFieldId), user, nextNodeObjId, Util.null2String(ebuilderFieldObjId), ebuilderFieldAppId);
                                optionIdToNameMap.putAll(ebuilderNameMap);
                            }else{
                                DataSource nextDataSource = treeDataSourceUtil.getDataSource(nextNode);
                                VformField assoFid = getVformField(associatedFieldMap, nextDataSource);
                                VformField primaryFid = new VformField();
                                primaryFid.setId("id");
                                primaryFid.setName("id");
                                primaryFid.setObjId(dataSource.getDsTableId());

                                QueryDto queryDto = getQueryDto(nextDataSource, primaryFid, assoFid, optionIdList);
                                Map<String, Object> nextData = Optional.ofNullable(dataSetService.getListDatas(SourceType.valueOf(Util.null2String(nextDataSource.getDsSourceType())), queryDto)).orElse(new HashMap<>());
                                List<Map<String, Object>> nextDatas = Optional.ofNullable((List<Map<String, Object>>)nextData.get("list")).orElse(new ArrayList<>());
                                if(Util.isNotEmpty(nextDatas)){
                                    nextDatas = EbuilderDBUtil.getCaseInsensitiveMapList(nextDatas);
                                }
                                for (Map<String, Object> data : nextDatas) {
                                    String optionId = treeDataSourceUtil.getFieldVal(data, assoFid, true);
                                    String content = treeDataSourceUtil.getFieldVal(data, assoFid, false);
                                    optionIdToNameMap.put(optionId, content);
                                }
                            }
                        }

                        // Entries accumulate per formDataId across all next nodes, so one row can
                        // carry create entries for several child nodes.
                        for (Map<String, Object> nodeData : nodeDatas) {
                            String formDataId = Util.null2String(nodeData.get("formDataId"));
                            List<Map<String, Object>> createInfoList = nextNodeCreateInfo.get(formDataId);
                            if(Util.isEmpty(createInfoList)){
                                createInfoList = new ArrayList<>();
                            }
                            Map<String, Object> createInfo = new HashMap<>();
                            createInfo.put("fieldId", Util.null2String(associatedFieldId));
                            createInfo.put("objName", nextNodeObjName);
                            createInfo.put("objId", Util.null2String(nextNodeObjId));
                            createInfo.put("isFlow", Util.null2String(nodeData.get("is_flow")));
                            createInfo.put("formDataId", Util.null2String(nodeData.get("formDataId")));
                            createInfo.put("openModeToNew", openModeToNew);
                            String fieldOptionId = "";
                            String fieldContent = "";
                            if(isDoMultiFlag){
                                fieldOptionId = Util.null2String(parentFieldValueMap.get(formDataId));
                                fieldContent = Util.null2String(optionIdToNameMap.get(fieldOptionId));
                            }else{
                                fieldContent = Util.null2String(parentFieldValueMap.get(formDataId));
                            }
                            Map value = fieldsUtil.getTreeAssoFieldData(fieldContent, fieldOptionId, user, associatedComponentKey, formDataId);
                            createInfo.put("value", value);

                            createInfoList.add(createInfo);
                            nextNodeCreateInfo.put(formDataId, createInfoList);
                        }
                    }
                }
            }

            boolean canEditEbData = rightSqlUtil.hasAllDataRight(obj.getId(), user, "2", "obj");
            boolean canEditWfData = rightSqlUtil.hasAllDataRight(obj.getId(), user, "6", "obj");
            List<String> updateRightFormDataIds = new ArrayList<>();
            // 判断流程，表单编辑权限
            if(!canEditEbData && !canEditWfData){
                // A cached list in nodeRightMap under node_edit_employee is used first; only when
                // it is absent or empty is the permission SQL run.
                if(Util.isNotEmpty(nodeRightMap.get(currentNodeId + "_" + "edit" + "_" + employeeId))) {
                    updateRightFormDataIds = (List<String>) nodeRightMap.get(currentNodeId + "_" + "edit" + "_" + employeeId);
                }
                if(Util.isEmpty(updateRightFormDataIds)){
                    // permissionType is set on the shared annotation map right before each query,
                    // so the edit and delete queries must each set it before calling
                    // getTreeRightSql.
                    annotationValueMap.put("permissionType", "2");
                    updateRightFormDataIds = getTreeRightSql(formDataRightSql, formDataParamsMap, annotationValueMap, true, currentNodeId, obj);
                }
            }
            boolean canDeleteAll = rightSqlUtil.hasAllDataRight(obj.getId(), user, "3", "obj");
            // The delete check on the workflow side uses type "7" against "workflow", while the
            // edit check above uses "obj" for both rights.
            boolean canDeleteWFAll = rightSqlUtil.hasAllDataRight(obj.getId(), user, "7", "workflow");
            List<String> deleteRightFormDataIds = new ArrayList<>();
            // 判断流程，表单删除权限
            if(!canDeleteWFAll && !canDeleteAll){
                if(Util.isNotEmpty(nodeRightMap.get(currentNodeId + "_" + "delete" + "_" + employeeId))) {
                    deleteRightFormDataIds = (List<String>) nodeRightMap.get(currentNodeId + "_" + "delete" + "_" + employeeId);
                }
                if(Util.isEmpty(deleteRightFormDataIds)){
                    annotationValueMap.put("permissionType", "3");
                    deleteRightFormDataIds = getTreeRightSql(formDataRightSql, formDataParamsMap, annotationValueMap, false, currentNodeId, obj);
                }
            }
            int languageId = I18nLanguageUtil.getLangId(employeeId.longValue());
            for(int j=0;j < nodeDatas.size();j++){
                String formDataId = Util.null2String(Util.null2String(nodeDatas.get(j).get("formDataId")));

                boolean canEdit = false;
                boolean canDelete = false;
                String isFlow = Util.null2String(nodeDatas.get(j).get("is_flow"));
                Map<String, Object> rightInfoMap = new HashMap<>();
                // Row ids are compared as strings, so the ids returned by the right query must use
                // the same text form as formDataId.
                if(updateRightFormDataIds.contains(formDataId) || canEditEbData || canEditWfData){
                    canEdit = true;
                    Map<String, Object> objInfo = new HashMap<>();
                    objInfo.put("objId", Util.null2String(obj.getId()));
                    String objName = SystemEnv.getHtmlLabelName(54009L,languageId,tenantKey,"编辑") + obj.getObjName();
                    objInfo.put("objName", objName);
                    objInfo.put("formDataId", formDataId);
                    objInfo.put("isFlow", isFlow);
                    objInfo.put("openModeToEdit", Util.null2String(nodeOperateSet.get("openModeToEdit")));
                    rightInfoMap.put("editInfo", objInfo);
                }
                if(deleteRightFormDataIds.contains(formDataId) || canDeleteWFAll || canDeleteAll){
                    canDelete = true;
                    Map<String, Object> objInfo = new HashMap<>();
                    objInfo.put("objId", Util.null2String(obj.getId()));
                    String objName = SystemEnv.getHtmlLabelName(53951L,languageId,tenantKey,"删除") + obj.getObjName();
                    objInfo.put("objName", objName);
                    objInfo.put("formDataId", formDataId);
                    objInfo.put("isFlow", isFlow);
                    rightInfoMap.put("deleteInfo", objInfo);
                }

                List<Map<String, Object>> createList = new ArrayList<>();
                if(Util.isNotEmpty(nextNodeCreateInfo.get(formDataId))){
                    createList.addAll(nextNodeCreateInfo.get(formDataId));
                }
                if(canCreate){
                    //设置创建子流程节点带入字段
                    Map<String, String> preFieldInfo = (Map<String, String>) preFieldVal.get(formDataId);
                    Map<String, Object> createInfo = new HashMap<>();
                    createInfo.put("objId", Util.null2String(obj.getId()));
                    String objName = Util.null2String(obj.getObjName());
                    String name = SystemEnv.getHtmlLabelName(54107L,languageId,tenantKey,"表单");
                    // Strips a trailing localized "form" label before adding the "new" prefix. For
                    // example, with a label of length 2 and a 6-character name ending in it, the
                    // first 4 characters are kept; the guard keeps the length from going negative.
                    if(objName.endsWith(name)){
                        int nameLength = objName.length() - name.length() > 0 ?objName.length() - name.length():0;
                        objName = objName.substring(0, nameLength);
                    }
                    objName = SystemEnv.getHtmlLabelName(54007L,languageId,tenantKey,"新建") + objName;
                    createInfo.put("objName", objName);
                    createInfo.put("openModeToNew", Util.null2String(nodeOperateSet.get("openModeToNew")));
                    if(Util.isNotEmpty(preFieldInfo)){
                        createInfo.putAll(preFieldInfo);
                        createList.add(createInfo);
                    }
                }
                rightInfoMap.put("createList", createList);
                rightInfoMap.put("canCreate", canCreate);
                rightInfoMap.put("canEdit", canEdit);
                rightInfoMap.put("canDelete", canDelete);
                // Result key is formDataId, so rows sharing a formDataId overwrite each other and
                // only the last one is kept.
                result.put(formDataId, rightInfoMap);
            }
        }
        return result;
    }

}
