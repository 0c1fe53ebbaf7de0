/*
 * Turns a permission whose org type is field_ebuilder into share beans for rows of a form. Each
 * row's field holds comma-separated ids of records in another object, and rights held on those
 * records are carried over to the row. The entry method first stores the referenced object and its
 * shared permissions on the Permission. It then gathers every referenced id and fetches the
 * records and their stored permission rows only when some permission needs them. Finally it walks
 * each permission that passes the right check and each row, and one of three builders appends
 * beans into one shared list.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.specific;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.PermissionDao;
import com.zalmevel.ebuilder.form.base.entity.permission.EbuilderFieldPermissionResetParam;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionServiceImpl;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderPermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.browser.CustomBrowserEntity;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.browser.CustomBrowserDubboService;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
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

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class EbuilderFieldPermissionReset {

    @Autowired
    private EbuilderPermissionUtils ebuilderPermissionUtils;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private ObjDao objDao;

    @Autowired
    private PermissionDao permissionDao;
    @Autowired
    @Qualifier(value = "PermissionServiceImpl")
    private PermissionService permissionService;
    /**
     * Remote source of the referenced records' system values and of their stored permission rows.
     */
    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeRPCService;

    @Autowired
    private PermissSpecificService permissSpecificService;
    /**
     * Used only for RelateBrowser fields, to find the object the browser field points at.
     */
    @Autowired
    @Qualifier(value = "ebuilderform_CustomRemoteBrowserServiceImpl")
    private CustomBrowserDubboService customRemoteBrowserService;

    /**
     * Returns an empty list when the permission is missing or of another org type, when the
     * referenced object or its permissions cannot be resolved, or when no row has a value in
     * fieldName; otherwise beans are ordered by permission, then by row.
     */
    public List<PermissionShareBean> getEbuilderFieldPermissionBeansForReset(EbuilderFieldPermissionResetParam ebuilderFieldPermissionResetParam) {
        Long objId = ebuilderFieldPermissionResetParam.getObjId();
        Permission permission = ebuilderFieldPermissionResetParam.getPermission();
        List<Map<String, Object>> dataList = ebuilderFieldPermissionResetParam.getDataList();
        String permissionId = ebuilderFieldPermissionResetParam.getPermissionId();
        int sourceType = ebuilderFieldPermissionResetParam.getSourceType();
        String tableName = ebuilderFieldPermissionResetParam.getTableName();
        Map<String, String> physicalTableFieldsDbNameMap = ebuilderFieldPermissionResetParam.getPhysicalTableFieldsDbNameMap();
        String fieldName = ebuilderFieldPermissionResetParam.getFieldName();
        SimpleEmployee user = ebuilderFieldPermissionResetParam.getUser();
        if (permission == null || permission.getOrgType() != OrgType.field_ebuilder) {
            return Collections.emptyList();
        }

        // Mutates permission by setting the referenced object and its non-role permissions, which
        // the next two lines read back; when the object is not found this call leaves them
        // untouched.
        setEBFieldObjAndPermission(objId, permission, user);
        Obj ebuilderFieldObj = permission.getEbuilderFieldObj();
        List<Permission> ebuilderFieldPermissions = permission.getEbuilderFieldPermissions();
        if (ebuilderFieldObj == null || Util.isEmpty(ebuilderFieldPermissions)){
            return Collections.emptyList();
        }

        List<PermissionShareBean> permissionShareBeans = new ArrayList<>();
        List<Long> ebuilderFieldDataIds = new ArrayList<>();
        // Rows without a value in the field reference nothing, so only rows with a value feed both
        // the id collection and the bean loop.
        List<Map<String, Object>> haveVaueDataList = dataList.stream().filter(data -> Util.isNotEmpty(data.get(fieldName))).collect(Collectors.toList());
        if (Util.isEmpty(haveVaueDataList)) {
            return Collections.emptyList();
        }
        // Splits each value on commas, e.g. "12,15,12" gives 12 and 15, and gathers ids over all
        // rows so the records are fetched in one call.
        for (Map<String, Object> data : haveVaueDataList) {
            String fieldValueStr = Util.null2String(data.get(fieldName));
            ebuilderFieldDataIds.addAll(Arrays.stream(fieldValueStr.split(",")).map(Util::getLongValue).distinct().collect(Collectors.toList()));
        }

        // Removes ids repeated across rows, e.g. rows "12,15" and "15" leave 12 and 15.
        ebuilderFieldDataIds = ebuilderFieldDataIds.stream().distinct().collect(Collectors.toList());

        boolean isFlow = false;
        if (permission.getBelong().equalsIgnoreCase("workflow")) {
            isFlow = true;
        }
        // Record values are needed for creator-self permissions (creator code type, creatorRelated
        // 0 or unset) when the source permission has no condition data, and for any detail-path
        // permission; when neither holds the map stays empty, so creator-self beans below find no
        // records.
        boolean needSelectEBFieldValue = ebuilderFieldPermissions.stream().anyMatch(efp -> Util.isEmpty(permission.getConditionData())
                && efp.getCodeType() == CodeType.obj_data_creator
                && Util.getIntValue(efp.getCreatorRelated(), 0) == 0);
        Map<Long, EbdfData> ebuilderEbdfDataMap = new HashMap<>();
        // A permission that notNeedShowRebuild rejects takes its beans from the referenced
        // records' stored permission rows.
        boolean needSelectEBPermissionDetail = ebuilderFieldPermissions.stream().anyMatch(efp -> !PermissionServiceImpl.notNeedShowRebuild(efp));
        if (needSelectEBFieldValue || needSelectEBPermissionDetail){
            ebuilderEbdfDataMap = getEbuilderEbdfDataMap(ebuilderFieldDataIds, user, ebuilderFieldObj);
        }

        // The detail map is built from the record map, so only ids that resolved to records get
        // detail rows.
        Map<Long, List<Map<String, Object>>> sourceIdToPermissionDetail = new HashMap<>();
        if (needSelectEBPermissionDetail){
            sourceIdToPermissionDetail = getSourceIdToPermissionDetail(ebuilderEbdfDataMap, user, ebuilderFieldObj);
        }

        String rightType = permission.getRightType();
        // Each referenced permission that checkRight accepts against the source permission's
        // ebuilder right type adds beans per row; rejected permissions add nothing.
        for (Permission ebuilderFieldPermission : ebuilderFieldPermissions) {
            String ebuilderPermissionRightType = ebuilderFieldPermission.getRightType();
            boolean isFlowPermission = ebuilderFieldPermission.getBelong().equalsIgnoreCase("workflow");
            boolean haveRight = ebuilderPermissionUtils.checkRight(ebuilderPermissionRightType, permission.getEbuilderRightType(), isFlow, isFlowPermission);
            if (!haveRight) {
                continue;
            }

            boolean notNeedShowRebuild = PermissionServiceImpl.notNeedShowRebuild(ebuilderFieldPermission);
            boolean creatorSelf = ebuilderFieldPermission.getCodeType() == CodeType.obj_data_creator
                    && Util.getIntValue(ebuilderFieldPermission.getCreatorRelated(), 0) == 0;
            for (Map<String, Object> data : haveVaueDataList) {
                // The row's own id is the data id of every bean made for it, and its ids are split
                // again so each row gets only the rights of records it references.
                Long dataId = Util.getLongValue(Util.null2String(MapUtil.getObjectIgnoreCase(data, "id")));
                String fieldValueStr = Util.null2String(data.get(fieldName));
                List<Long> fieldLongValue = Arrays.stream(fieldValueStr.split(",")).map(Util::getLongValue).distinct().collect(Collectors.toList());
                List<EbdfData> fieldEbdfDataList = new ArrayList<>(fieldLongValue.size());
                // Ids with no fetched record are dropped, so creator-self beans cover only records
                // present in the map.
                for (Long fieldValueId : fieldLongValue) {
                    if(ebuilderEbdfDataMap.get(fieldValueId) != null){
                        fieldEbdfDataList.add(ebuilderEbdfDataMap.get(fieldValueId));
                    }

                }

                // Creator-self permissions grant rights to the referenced records' creators, other
                // permissions accepted by notNeedShowRebuild are regenerated against this row and
                // table, and the rest copy the records' stored permission rows.
                if (notNeedShowRebuild){
                    if (creatorSelf){
                        addCreatorSelfPermissionBean(permission, permissionId, sourceType, user, ebuilderFieldPermission, fieldEbdfDataList, rightType, dataId, permissionShareBeans);
                    } else {
                        addGeneratePermission(permission, permissionId, sourceType, tableName, physicalTableFieldsDbNameMap, ebuilderFieldPermission, dataId, permissionShareBeans);
                    }
                } else {
                    addPermissionDetailBean(permission, permissionId, sourceType, user, ebuilderFieldPermission, fieldLongValue, sourceIdToPermissionDetail, rightType, dataId, permissionShareBeans);
                }

            }
        }
        return permissionShareBeans;
    }

    /**
     * Sends each record id as a string key with whether its isFlow equals 1, under the user's
     * tenant and the object's app, and groups the returned rows by source_id read as a long. A
     * null reply gives an empty map.
     */
    @NotNull
    private Map<Long, List<Map<String, Object>>> getSourceIdToPermissionDetail(Map<Long, EbdfData> ebuilderEbdfDataMap, SimpleEmployee user, Obj ebuilderFieldObj) {

        Map<String, Boolean> dataFlowMap = new HashMap<>();
        ebuilderEbdfDataMap.forEach((dataId, ebdfData) -> dataFlowMap.put(Util.null2String(dataId), Util.equals(ebdfData.getIsFlow(), 1)));
        Permission orgPermission = new Permission();
        orgPermission.setTenantKey(user.getTenantKey());
        List<Map<String, Object>> ebuilderFieldPermissionBean = Optional.ofNullable(ebFormRuntimeRPCService.getEbuilderFieldPermissionBean(orgPermission, ebuilderFieldObj, ebuilderFieldObj.getAppId(), dataFlowMap)).orElse(new ArrayList<>());
        Map<Long, List<Map<String, Object>>> sourceIdToPermissionDetail = ebuilderFieldPermissionBean.stream().collect(Collectors.groupingBy(pb -> Util.getLongValue(pb.get("source_id"))));
        return sourceIdToPermissionDetail;
    }

    /**
     * Fetches all records in one call and keys them by record id; a null reply gives an empty map,
     * so unfound ids are simply absent keys.
     */
    private Map<Long, EbdfData> getEbuilderEbdfDataMap(List<Long> ebuilderFieldDataIds, SimpleEmployee user, Obj ebuilderFieldObj) {
        List<EbdfData> ebuilderEbdfDataList = Optional.ofNullable(ebFormRuntimeRPCService.getSystemFieldValueByIds(ebuilderFieldDataIds, user.getTenantKey(), ebuilderFieldObj.getAppId())).orElse(new ArrayList<>());
        Map<Long, EbdfData> ebuilderEbdfDataMap = Util.toMap(ebuilderEbdfDataList, EbdfData::getId, ebdfData -> ebdfData);
        return ebuilderEbdfDataMap;
    }

    /**
     * Gathers the stored permission rows of every id the row references, keeps those
     * checkEbuilderRightType accepts, and adds one bean per kept row and per type that
     * DataSqlUtil.getInsertPermissionType derives from rightType. Each bean targets the stored
     * row's target_type and target_id, is tied to the source permission id and the ebdf_data
     * table, and takes its level and job limits from the referenced permission.
     */
    private static void addPermissionDetailBean(Permission permission, String permissionId, int sourceType,
                                                SimpleEmployee user, Permission ebuilderFieldPermission,
                                                List<Long> fieldLongValue, Map<Long, List<Map<String, Object>>> sourceIdToPermissionDetail,
                                                String rightType, Long dataId, List<PermissionShareBean> permissionShareBeans) {
        List<Map<String, Object>> fieldDataPermissionDetailList = new ArrayList<>();
        for (Long fieldValueId : fieldLongValue) {
            List<Map<String, Object>> list = sourceIdToPermissionDetail.get(fieldValueId);
            if (Util.isNotEmpty(list)){
                fieldDataPermissionDetailList.addAll(list);
            }
        }
        fieldDataPermissionDetailList = fieldDataPermissionDetailList.stream().filter(permissionBean -> checkEbuilderRightType(permission, permissionBean)).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(fieldDataPermissionDetailList)) {
            for (Map<String, Object> permissionBean : fieldDataPermissionDetailList) {
                int targetType = Util.getIntValue(permissionBean.get("target_type"));
                String targetId = Util.null2String(permissionBean.get("target_id"));
                String type = DataSqlUtil.getInsertPermissionType(rightType);
                for (String pType : type.split(",")) {
                    PermissionShareBean permissionShareBean = PermissSpecificServiceImpl.getPermissionShareBean(sourceType, dataId, targetType, Util.getLongValue(targetId),
                            Util.getIntValue(pType, 1), permission.getId(), "ebdf_data", permissionId,
                            ebuilderFieldPermission.getMaxShowlevel(), ebuilderFieldPermission.getMinShowlevel(),
                            ebuilderFieldPermission.getContainsSup(), ebuilderFieldPermission.getContainsLow(),
                            ebuilderFieldPermission.getRoleLevel(), ebuilderFieldPermission.getJobLevel(),
                            ebuilderFieldPermission.getJobLevelText(), user.getTenantKey());
                    permissionShareBeans.add(permissionShareBean);
                }
            }
        }
    }

    /**
     * Keeps a stored row only if its permission_type fits each right code named in the source
     * permission's ebuilder right type: "2" needs 2, 123, 6 or 567, "3" needs 3, 123, 7 or 567,
     * and both apply together. With "2,3" a row of type 2 is dropped and one of type 123 kept;
     * with neither code every row is kept.
     */
    private static boolean checkEbuilderRightType(Permission permission, Map<String, Object> permissionBean) {
        int permissionType = Util.getIntValue(permissionBean.get("permission_type"));
        String ebuilderRightType = Util.null2String(permission.getEbuilderRightType());
        List<String> ebuilderRightTypeList = Arrays.stream(ebuilderRightType.split(",")).collect(Collectors.toList());
        boolean containUpdate = ebuilderRightTypeList.contains("2");
        boolean containDelete = ebuilderRightTypeList.contains("3");
        boolean matchUpdate = true;
        boolean matchDelete = true;
        if (containDelete){
            matchDelete = permissionType == 3 || permissionType == 123 || permissionType == 7 || permissionType == 567;
        }
        if (containUpdate){
            matchUpdate = permissionType == 2 || permissionType == 123 || permissionType == 6 || permissionType == 567;
        }
        return matchUpdate && matchDelete;
    }

    /**
     * Overwrites the referenced permission's id with the source permission's id before generating;
     * the object is the one held in the permission list, so the change persists for later rows. An
     * empty or null result adds nothing.
     */
    private void addGeneratePermission(Permission permission, String permissionId, int sourceType, String tableName,
                                       Map<String, String> physicalTableFieldsDbNameMap, Permission ebuilderFieldPermission,
                                       Long dataId, List<PermissionShareBean> permissionShareBeans) {
        ebuilderFieldPermission.setId(permission.getId());
        List<PermissionShareBean> permissionShareBean = permissSpecificService.getPermissionShareBeans(ebuilderFieldPermission, permissionId,
                new HashMap<>(), new HashMap<>(), dataId, sourceType, tableName, physicalTableFieldsDbNameMap, "");
        if (Util.isNotEmpty(permissionShareBean)){
            permissionShareBeans.addAll(permissionShareBean);
        }
    }

    /**
     * Grants rights to the creator of each referenced record found for the row, with target type 1
     * and the creator id as target, one bean per creator and per derived type. Creators are not
     * deduplicated, so two records with one creator add that creator's beans twice.
     */
    private static void addCreatorSelfPermissionBean(Permission permission, String permissionId, int sourceType, SimpleEmployee user,
                                                     Permission ebuilderFieldPermission, List<EbdfData> fieldEbdfDataList,
                                                     String rightType, Long dataId, List<PermissionShareBean> permissionShareBeans) {
        List<Long> ebuilderCreators = fieldEbdfDataList.stream().map(EbdfData::getCreator).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(ebuilderCreators)){
            return;
        }
        for (Long targetId : ebuilderCreators) {
            String type = DataSqlUtil.getInsertPermissionType(rightType);
            for (String pType : type.split(",")) {
                PermissionShareBean permissionShareBean = PermissSpecificServiceImpl.getPermissionShareBean(sourceType, dataId, 1, targetId,
                        Util.getIntValue(pType, 1), permission.getId(), "ebdf_data", permissionId,
                        ebuilderFieldPermission.getMaxShowlevel(), ebuilderFieldPermission.getMinShowlevel(),
                        ebuilderFieldPermission.getContainsSup(), ebuilderFieldPermission.getContainsLow(),
                        ebuilderFieldPermission.getRoleLevel(), ebuilderFieldPermission.getJobLevel(),
                        ebuilderFieldPermission.getJobLevelText(), user.getTenantKey());
                permissionShareBeans.add(permissionShareBean);
            }
        }
    }

    /**
     * Resolves the object that the field named by permission.getOrgId() refers to. For
     * RelateBrowser fields it comes from the browser entity whose module field id equals the field
     * id, or 0 when none matches; for other fields it is read from the sformId key of the field's
     * otherProperties JSON.
     */
    private void setEBFieldObjAndPermission(Long objId, Permission permission, SimpleEmployee user) {
        Long fieldId = permission.getOrgId();
        Field orgField = fieldPublicDao.getFieldById(objId, fieldId, user);
        Long ebuilderFieldObjId = 0L;
        if (Util.equals(orgField.getComponentKey(), "RelateBrowser")){
            List<CustomBrowserEntity> customBrowserEntities = Optional.ofNullable(customRemoteBrowserService.packageEBCustomBrowserForObjId(objId, user.getTenantKey()))
                    .orElse(new ArrayList<>(1));
            customBrowserEntities = customBrowserEntities.stream()
                    .filter(customBrowserEntity -> Objects.nonNull(customBrowserEntity.getModuleField()))
                    .collect(Collectors.toList());
            // If two browsers share a module field id the first one is kept.
            Map<Long, CustomBrowserEntity> customBrowserMaps = customBrowserEntities.stream()
                    .collect(Collectors.toMap(customBrowserEntity -> Util.getLongValue(customBrowserEntity.getModuleField().getFieldId()),
                            customBrowserEntity -> customBrowserEntity, (k1, k2) -> k1));
            CustomBrowserEntity customBrowserEntity = customBrowserMaps.get(orgField.getId());
            ebuilderFieldObjId = Objects.isNull(customBrowserEntity) ? 0L : Util.getLongValue(customBrowserEntity.getObjId());
        } else {
            JSONObject orgFieldConfig = Util.emptyOr(JSONObject.parseObject(orgField.getOtherProperties()), new JSONObject());
            ebuilderFieldObjId = Util.getLongValue(orgFieldConfig.get("sformId"));
        }

        // Only when the object exists are its shared data permissions, including workflow ones and
        // searched with OPEN, attached without those of role org type; a null list becomes empty.
        Obj ebuilderFieldObj = objDao.selectByPrimaryKey(ebuilderFieldObjId, user.getTenantKey());
        if (ebuilderFieldObj != null){
            permission.setEbuilderFieldObj(ebuilderFieldObj);
            List<Permission> dataPermissionsForSharedContainsWorkflow = Optional.ofNullable(permissionDao.getDataPermissionsForSharedContainsWorkflow(user.getTenantKey(), ebuilderFieldObj.getId(), new TPSearchDto(OpenEnum.OPEN))).orElse(new ArrayList<>());
            permission.setEbuilderFieldPermissions(dataPermissionsForSharedContainsWorkflow.stream().filter(p->p.getOrgType() != OrgType.role).collect(Collectors.toList()));
        }
    }
}
