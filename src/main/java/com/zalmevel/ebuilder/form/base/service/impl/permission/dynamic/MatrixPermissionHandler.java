/*
 * Builds SQL condition fragments that limit form data rows to those a user may reach through
 * matrix permissions. Permissions are loaded and filtered by the inherited helpers. All of them
 * are then sent in one batch to the remote matrix service, which resolves the matrix records that
 * match the user's related employees. Each returned result is paired by position with its
 * permission and turned into per-record conditions through the shared condition utilities. The
 * fragments are joined with OR, and when workflow filtering applies they are grouped per workflow
 * id.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.dynamic;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.common.hrm.domain.organization.HrmEmpRelationCondition;
import com.zalmevel.common.hrm.domain.organization.style.HrmEmpRelationType;
import com.zalmevel.common.hrm.dto.matrix.HrmMatrixConditionByValConditionLineDto;
import com.zalmevel.common.hrm.dto.matrix.HrmMatrixConditionByValConditionLineRelateDto;
import com.zalmevel.common.hrm.dto.matrix.HrmMatrixConditionByValConditionLineSplitDto;
import com.zalmevel.common.hrm.dto.matrix.HrmMatrixConditionByValValueLineSplitDto;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixRemoteConditionByValLineSplitParam;
import com.zalmevel.common.hrm.dto.matrix.result.HrmMatrixRemoteConditionByValLineSplitResult;
import com.zalmevel.common.hrm.entity.employee.HrmEmpLink;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeExtendDto;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderFieldValue;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.FilePermissionType;
import com.zalmevel.ebuilder.form.common.entity.permission.MatrixValueRelation;
import com.zalmevel.ebuilder.form.common.entity.permission.MatrixValueRelationType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.share.ShareData;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.HrmMatrixRemoteRPCService;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Spring component for the matrix organization type; the condition parsers, condition utilities,
 * logger and table helpers it calls come from DynamicPermissionBaseHandler.
 */
@Component
public class MatrixPermissionHandler extends DynamicPermissionBaseHandler implements DynamicPermissionHandler {


    /**
     * Used only to look up direct superior and subordinate links when a value relation is not
     * SELF; injected lazily.
     */
    @Lazy
    @Autowired
    protected HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * Remote matrix service; one batch call per permission list resolves condition values for
     * every permission at once.
     */
    @Autowired
    protected HrmMatrixRemoteRPCService hrmMatrixRemoteService;

    /**
     * Takes permissions the caller already has and only narrows them to matrix ones for the given
     * data and file rights, with no grouping by workflow.
     */
    @Override
    public String getPermissionConditionSql(Long objId, List<Permission> permissions,DataPermissionTypeEnum permissionType, FilePermissionType filePermissionType, SimpleEmployee user,String tableName) {
        List<Permission> realMatrixPermissions = permissionsFilter(permissions, permissionType, filePermissionType, OrgType.matrix,null);
        String tablePrefix = getTablePrefix(objId, user, tableName);
        return  getMatrixPermissionSql(realMatrixPermissions,tablePrefix,user, objId);
    }

    /**
     * Loads the user's matrix permissions for the object itself, then builds either a single
     * condition or one condition per enabled workflow.
     */
    @Override
    public String getPermissionConditionSql(Long objId, DataPermissionTypeEnum permissionType, FilePermissionType filePermissionType, SimpleEmployee user,String tableName) {
        List<Permission> matrixPermission = getPermissionByType(user,objId, CodeType.matrix,OrgType.matrix);
        List<Permission> realMatrixPermissions = permissionsFilter(matrixPermission, permissionType, filePermissionType, OrgType.matrix,null);
        String tablePrefix = getTablePrefix(objId, user, tableName);
        // In the workflow case a permission's refId acts as the workflow id; permissions with a
        // null refId or a disabled workflow are dropped before grouping.
        if (worlfowIdFilter(permissionType,objId,user)){
            List<Long> enableWorkflowIds = enableWorkflowIds(objId,user);
            // No enabled workflow gives an empty condition, the same result as having no matching
            // permission.
            if (CollectionUtils.isEmpty(enableWorkflowIds)){
                return "";
            }
            // Example: refIds 10, 10 and 20 with enabled ids [10] give one group, 10, holding the
            // two permissions, so 20 never reaches the SQL builder.
            Map<Long, List<Permission>> workflowPermissionMap = realMatrixPermissions.stream().filter(p-> p.getRefId()!=null &&  enableWorkflowIds.contains(p.getRefId())).collect(Collectors.groupingBy(Permission::getRefId));
            StringBuilder pCondSql = new StringBuilder();
            // The map comes from groupingBy and has no set key order, so the order of the OR-ed
            // workflow branches may vary between calls.
            workflowPermissionMap.forEach((workflowId,permissionList)->{
                String workflowSql = getMatrixPermissionSql(permissionList, tablePrefix, user, objId);
                if (Util.isNotEmpty(workflowSql)){
                    // Each branch ties its permission SQL to its own workflow, e.g. "(X and
                    // t.eb_workflow_id=10)" for prefix "t.", so a permission only opens rows of
                    // the workflow it belongs to.
                    workflowSql = "(" + workflowSql + " and "+tablePrefix+"eb_workflow_id"+"="+workflowId+")";
                    if (Util.isNotEmpty(pCondSql)){
                        pCondSql.append(" or ");
                    }
                    pCondSql.append(workflowSql);
                }
            });
            // Groups whose permission SQL came back empty add nothing, so every group can be
            // empty.
            if (Util.isEmpty(pCondSql)){
                return "";
            }
            return "(" + pCondSql + ")";
        }
        return getMatrixPermissionSql(realMatrixPermissions, tablePrefix, user, objId);
    }



    /**
     * Lists which matrix permissions let the user reach a single row, testing one permission at a
     * time. Each permission costs one remote call and one existence query.
     */
    @Override
    public List<Permission> getMeetPermissionByDataId(Long objId, Long dataId, DataPermissionTypeEnum permissionType, FilePermissionType fileRight, SimpleEmployee user,String tableName) {
        List<Permission> permissions = new ArrayList<>();
        List<Permission> matrixPermission = getPermissionByType(user, objId, CodeType.matrix, OrgType.matrix);
        List<Permission> realMatrixPermissions= permissionsFilter(matrixPermission,permissionType,fileRight,OrgType.matrix,null);
        String tablePrefix = getTablePrefix(objId, user, tableName);
        for (Permission permission:realMatrixPermissions){
            // A one-element list makes getMatrixPermissionSql build the condition of this
            // permission alone.
            List<Permission> singlePermission = Arrays.asList(permission);
            String matrixPermissionSql =  getMatrixPermissionSql(singlePermission,tablePrefix,user, objId);
            Boolean dataExist = judgeDataExist(objId, dataId,matrixPermissionSql,user);
            if (dataExist){
                permissions.add(permission);
            }
        }
        return permissions;
    }

    /**
     * Share data is not used by this handler; it always gives an empty condition.
     */
    @Override
    public  String getPermissionConditionSqlFormShareData(Long objId, List<ShareData> shareDataList, DataPermissionTypeEnum permissionType, FilePermissionType filePermissionType, SimpleEmployee user,String tableName) {
        return "";
    }

    /**
     * Builds one remote parameter per permission, in list order, and returns the batch result.
     * getMatrixPermissionSql pairs the results with the permissions by index, so the service must
     * answer in the same order. The user must be a SimpleEmployee because getEmployeeIds casts it.
     */
    public List<HrmMatrixRemoteConditionByValLineSplitResult> getMatrixConditionValueResult(List<Permission> permissions, User user){
        List<HrmMatrixRemoteConditionByValLineSplitParam> paramList = new ArrayList<>();
        if (Util.isNotEmpty(permissions)){
            for (Permission permission: permissions){
                HrmMatrixRemoteConditionByValLineSplitParam param = new HrmMatrixRemoteConditionByValLineSplitParam();
                List<HrmMatrixConditionByValValueLineSplitDto> dtos = new ArrayList<>();
                // The permission's orgId holds the matrix id for the matrix org type.
                param.setMatrixId(permission.getOrgId());
                if (Util.isNotEmpty(permission.getMatrixValueRelation())){
                    List<MatrixValueRelation> matrixValueRelations = JSONUtil.parseToList(permission.getMatrixValueRelation(), MatrixValueRelation.class);
                    for (int index = 0; index < matrixValueRelations.size(); index++) {
                        MatrixValueRelation valueRelation = matrixValueRelations.get(index);
                        // Relations that resolve to no employees are skipped, so no value line is
                        // sent for them.
                        List<Long> employeeIds = getEmployeeIds(user, valueRelation.getType());
                        if (Util.isNotEmpty(employeeIds)){
                            HrmMatrixConditionByValValueLineSplitDto dto = new HrmMatrixConditionByValValueLineSplitDto();
                            dto.setValueConfigId(valueRelation.getValueId());
                            dto.setRelateIdList(employeeIds);
                            // splitId is the position in the stored relation list, not in dtos.
                            // Example: [SELF, IMMEDIATE_SUPERIOR] for a user with no direct
                            // subordinates sends only splitId 0, and a lone second relation that
                            // did resolve would keep splitId 1.
                            dto.setSplitId(Long.valueOf(index));
                            dtos.add(dto);
                        }
                    }
                    param.setValueDtoList(dtos);
                }
                // Condition config ids are sent even when there are no value relations; an absent
                // or empty condition setting sends an empty list.
                List<Long> matrixConditionIds = getMatrixConditionIds(permission.getMatrixConditionData());
                param.setConditionConfigIdList(matrixConditionIds);
                param.setBuildName(true);
                paramList.add(param);
            }
        }
        return hrmMatrixRemoteService.getConditionValByValueLineSplitBatch(user.getTenantKey(), user.getEmployeeId(), paramList);
    }

    /**
     * Returns an empty list for null, empty, "[]" or "{}" data. Otherwise it reads only the direct
     * entries of the top-level condition list, and each conditionId must parse as a Long.
     */
    public List<Long> getMatrixConditionIds(String conditionData){
        List<Long> ids = new ArrayList<>();
        if (Util.isNotEmpty(conditionData) && !Util.equals(conditionData,"[]") && !Util.equals(conditionData,"{}")){
            ConditionTreeDto conditionTreeDto = getConditionTreeDto(conditionData);
            List<ConditionTreeDto> conditionList = conditionTreeDto.getConditionList();
            for (ConditionTreeDto treeDto:conditionList){
                ids.add(Long.valueOf(treeDto.getConditionId()));
            }
        }
        return ids;
    }

    public ConditionTreeDto getConditionTreeDto(String conditionData){
        // The JSON is read into a generic map with Gson, turned into a condition tree by
        // DwQueryBuilder, then converted to ConditionTreeDto by a stringify and parse round trip.
        Map<String, Object> map = new Gson().fromJson(conditionData,new TypeToken<Map<String,Object>>(){}.getType());
        ConditionTreeExtendDto conditionTreeDto = DwQueryBuilder.conditionsForNormal(new JSONObject(map), new ArrayList<>());
        String json = JSONUtil.stringify(conditionTreeDto);
        return JSONUtil.parse(json,ConditionTreeDto.class);
    }

    /**
     * Combines the SQL of all given permissions with OR. Any exception, including a failed remote
     * call, is logged and returns whatever was appended before it, which is empty when the batch
     * call itself fails.
     */
    public String getMatrixPermissionSql(List<Permission> permissions,String tablePrefix,SimpleEmployee user,Long objId){
        StringBuilder formMatrixPermissionSql = new StringBuilder("");
        try {
            if (Util.isEmpty(permissions) || permissions.size() == 0){
                return formMatrixPermissionSql.toString();
            }
            // Checked once so every permission uses the same condition utility, physical or
            // normal.
            boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
            List<HrmMatrixRemoteConditionByValLineSplitResult> results = getMatrixConditionValueResult(permissions,user);
            if (Util.isNotEmpty(permissions) && Util.isNotEmpty(results)){
                for (int index = 0; index < results.size(); index++) {
                    HrmMatrixRemoteConditionByValLineSplitResult result = results.get(index);
                    if (Util.isNotEmpty(result)){
                        // The index must also be valid in permissions; results are paired with
                        // permissions by position only.
                        Permission permission = permissions.get(index);
                        String singlePermissionRightSql = getSingleMatrixPermissionSql(permission,result,tablePrefix,user, isPhysicalTable, objId);
                        // jointSql receives the position and total so it can place the OR
                        // connector between fragments.
                        conditionBaseParser.jointSql(index,results.size(),singlePermissionRightSql,"OR",formMatrixPermissionSql);
                    }
                }
            }
        } catch (Exception e) {
            log.error("matrixPermission rpcException ======>",e.getMessage(),e);
        }
        return formMatrixPermissionSql.toString();
    }

    /**
     * Turns one permission's remote result into SQL. With conditions set, each value line (split)
     * ORs the conditions of its matrix records, and the splits are ORed again. Without conditions,
     * a matched matrix gives an always-true condition. An empty result means the permission grants
     * nothing, and the extra outer condition is then skipped.
     */
    public String getSingleMatrixPermissionSql(Permission permission,HrmMatrixRemoteConditionByValLineSplitResult result,String tablePrefix,SimpleEmployee user,boolean isPhysicalTable,Long objId){
        StringBuilder allValueRelateRecordConditionSql = new StringBuilder("");
        if (!Util.isEmpty(permission.getMatrixConditionData()) && !Util.equals("[]",permission.getMatrixConditionData())&& !Util.equals("{}",permission.getMatrixConditionData())){
            ConditionTreeDto conditionDto = getConditionTreeDto(permission.getMatrixConditionData()) ;
            // No split means no employee matched a value line, so the permission contributes no
            // SQL.
            List<HrmMatrixConditionByValConditionLineSplitDto> splitDtoList =  result.getSplitDtoList();
            if (Util.isEmpty(splitDtoList)){
                return  allValueRelateRecordConditionSql.toString();
            }
            for (int valueRelateIndex = 0; valueRelateIndex < splitDtoList.size(); valueRelateIndex ++){
                HrmMatrixConditionByValConditionLineSplitDto splitDto = splitDtoList.get(valueRelateIndex);
                StringBuilder allMatrixRecordConditionSql = new StringBuilder("");
                List<HrmMatrixConditionByValConditionLineDto> conditionLineDtoList = splitDto.getConditionLineDtoList();
                if (Util.isNotEmpty(conditionLineDtoList)){
                    for (int index = 0; index < conditionLineDtoList.size(); index++){
                        HrmMatrixConditionByValConditionLineDto matrixRecord = conditionLineDtoList.get(index);
                        // Each matrix record supplies the values, keyed by condition config id,
                        // that fill the permission's condition tree for that record.
                        Map<Long, EbuilderFieldValue> ebuilderFieldValueMap = getEbuilderFieldValueMap(matrixRecord.getRelateDtoList());
                        String conditionSql = "";
                        // Physical tables and normal forms need different column mapping, so the
                        // matching utility builds the SQL.
                        if (isPhysicalTable){
                            conditionSql = physicalTableConditionUtil.getOuterDataSourceCondition(conditionDto,ebuilderFieldValueMap,tablePrefix,user.getTenantKey());
                        }else {
                            conditionSql = conditionUtil.getOuterDataSourceCondition(conditionDto,ebuilderFieldValueMap,tablePrefix,user.getTenantKey());
                        }
                        // Records inside one split are ORed, so matching any record is enough.
                        conditionBaseParser.jointSql(index,conditionLineDtoList.size(),conditionSql,"OR",allMatrixRecordConditionSql);
                    }
                }
                conditionBaseParser.jointSql(valueRelateIndex,splitDtoList.size(),allMatrixRecordConditionSql.toString(),"OR",allValueRelateRecordConditionSql);
            }
        }else {
            // The tautology is added only when the remote side returned the matrix and at least
            // one split, that is, when the user is actually related through a value line.
            if (Util.isNotEmpty(result.getMatrixId()) && Util.isNotEmpty(result.getSplitDtoList())){
                //有矩阵权限，但是矩阵没有条件设置
                allValueRelateRecordConditionSql.append(" ( 'haveMatrixPermission' = 'haveMatrixPermission' ) ");
            }
        }
        if (Util.isEmpty(allValueRelateRecordConditionSql.toString())){
            return allValueRelateRecordConditionSql.toString();
        }
        // The outer condition is appended with no separator, so any connector has to come from
        // getConditionsql's own text.
        String matrixOuterConditionSql = getConditionsql(permission,  isPhysicalTable,  objId,  tablePrefix,user);
        if (Util.isNotEmpty(matrixOuterConditionSql)){
            allValueRelateRecordConditionSql.append(matrixOuterConditionSql);
        }
        return allValueRelateRecordConditionSql.toString();
    }

    /**
     * Collects ids for the user's main and sub accounts as given by getSubAndMainUsersV2.
     * Duplicates are removed while the first order is kept, so an employee reached from two
     * accounts is sent once.
     */
    public List<Long> getEmployeeIds(User user, MatrixValueRelationType type){
        List<Long> result = new ArrayList<>();
        List<SimpleEmployee> users = baseRightUtil.getSubAndMainUsersV2((SimpleEmployee) user);
        for (SimpleEmployee subUser:users){
            List<Long> userEmployeeIds = getUserEmployeeIds(subUser, type);
            result.addAll(userEmployeeIds);
        }
        return result.stream().distinct().collect(Collectors.toList());
    }

    /**
     * Maps one account to employee ids for a relation type. Any type not handled below yields an
     * empty list, which makes the caller skip that relation.
     */
    public List<Long> getUserEmployeeIds(User user, MatrixValueRelationType type){
        List<Long> list = new ArrayList<>();
        switch (type){
            case SELF:{
                list.add(user.getEmployeeId());
                break;
            }
            case IMMEDIATE_SUPERIOR:{
                //直接下属,作为父节点查询属于自己的子节点
                List<Long> directSubIds = hrmCommonEmployeeService.queryEmpRelationIdsByCondition(HrmEmpRelationCondition.builder()
                                .ids(Arrays.asList(user.getEmployeeId()))
                                .tenantKey(user.getTenantKey())
                                .relationType(HrmEmpRelationType.direct_subordinates).build()).stream().map(HrmEmpLink::getCid)
                        .distinct().collect(Collectors.toList());
                list.addAll(directSubIds);
                break;
            }
            case IMMEDIATE_SUBORDINATE:{
                //直接上级，作为子节点查询属于自己的父节点
                List<Long> directSuperIds = hrmCommonEmployeeService.queryEmpRelationIdsByCondition(HrmEmpRelationCondition.builder()
                                .ids(Arrays.asList(user.getEmployeeId()))
                                .tenantKey(user.getTenantKey())
                                .relationType(HrmEmpRelationType.direct_superior).build()).stream().map(HrmEmpLink::getPid)
                        .distinct().collect(Collectors.toList());
                list.addAll(directSuperIds);
                break;
            }
            default:
                break;
        }
        return list;
    }

    /**
     * Builds the field values, keyed by condition config id, that feed one matrix record into the
     * condition utilities. If any config id has more than one entry, every config id gets
     * comma-joined ids and names through the string fields. Otherwise each gets a single id
     * through setNewValueId.
     */
    public Map<Long,EbuilderFieldValue> getEbuilderFieldValueMap(List<HrmMatrixConditionByValConditionLineRelateDto> relateDtoList){
        Map<Long,EbuilderFieldValue> map = new HashMap<>();
       if (Util.isNotEmpty(relateDtoList)){
           // The check groups the entries after distinct(), so repeats that are equal under the
           // DTO's equals do not count as a multi-value field.
           boolean isMutiselect = relateDtoList.stream().distinct().collect(Collectors.groupingBy(HrmMatrixConditionByValConditionLineRelateDto::getConditionConfigId)).values().stream().anyMatch(v -> v.size() > 1);
           if (isMutiselect){
               // Example: (config 5, id 11, "A"), (5, 12, "B"), (7, 20, "C") give 5 →
               // "11,12"/"A,B" and 7 → "20"/"C".
               Map<Long, List<HrmMatrixConditionByValConditionLineRelateDto>> configMap = relateDtoList.stream().collect(Collectors.groupingBy(HrmMatrixConditionByValConditionLineRelateDto::getConditionConfigId));
               configMap.forEach((k,v)->{
                   List<HrmMatrixConditionByValConditionLineRelateDto> relateDtoList1 = v;
                   EbuilderFieldValue ebuilderFieldValue1 = new EbuilderFieldValue();
                   StringBuilder valueId = new StringBuilder();
                   StringBuilder valueText = new StringBuilder();
                   for (int i=0;i<relateDtoList1.size();i++){
                       HrmMatrixConditionByValConditionLineRelateDto relateDto1 = relateDtoList1.get(i);
                       // A null relate id is turned into a string by Util.null2String before
                       // joining, so the joined id text keeps its position.
                       String relateId = Util.null2String(relateDto1.getNewRelateId());
                       valueId.append(relateId);
                       valueText.append(relateDto1.getRelateName());
                       // A comma goes after every element except the last, so a group of one gets
                       // no separator.
                       if (i<relateDtoList1.size()-1){
                           valueId.append(",");
                           valueText.append(",");
                       }
                   }
                   ebuilderFieldValue1.setValueIdStr(valueId.toString());
                   ebuilderFieldValue1.setValueText(valueText.toString());
                   ebuilderFieldValue1.setFieldId(k);
                   map.put(k,ebuilderFieldValue1);
               });
           }else {
               // Here each config id occurs once, so each map entry holds exactly one related
               // value.
               for (HrmMatrixConditionByValConditionLineRelateDto relateDto:relateDtoList){
                   EbuilderFieldValue ebuilderFieldValue = new EbuilderFieldValue();
                   ebuilderFieldValue.setNewValueId(relateDto.getNewRelateId());
                   ebuilderFieldValue.setValueText(relateDto.getRelateName());
                   ebuilderFieldValue.setFieldId(relateDto.getConditionConfigId());
                   map.put(relateDto.getConditionConfigId(),ebuilderFieldValue);
               }
           }
       }
       return map;
    }

}
