/*
 * Works out which file actions (read, download, edit, delete, and the print-related flags) a user
 * gets on a form record's attachments, for either a modelling form or a workflow form. The main
 * check method walks a fixed chain of sources: configured general permissions filtered by org
 * scope, the record creator's own rights, sharing configuration, record data sharing, dynamic
 * permissions, datasource-related form permissions, and finally the permission extension service.
 * Each stage only turns flags on, and later stages query only the flags still off, so the order
 * decides which service is consulted but never revokes an earlier grant. The three setter methods
 * are public and change the passed FileRight in place.
 */
package com.zalmevel.ebuilder.form.base.cmd.filepermission;

import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.permission.FileRight;
import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceDto;
import com.zalmevel.ebuilder.form.base.entity.permission.SimpleBaseRight;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionForDatasourceRelatedService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissionExtendService;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.ConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.entity.permission.FilePermissionExtend;
import com.zalmevel.ebuilder.form.client.entity.permission.PermissionExtendDto;
import com.zalmevel.ebuilder.form.client.entity.permission.PermissionExtendResult;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.FilePermissionType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
* @Description: 文件权限阅读
*/
@Component
public class CheckFileRightCmd {
    private static final Logger logger = LoggerFactory.getLogger(CheckFileRightCmd.class);
    /**
     * Selected by bean name; serves both the sharing lookup and the dynamic-permission checks.
     */
    @Qualifier("permissSpecificService")
    @Autowired
    private PermissSpecificService permissSpecificService;
    @Autowired
    private PermissionExtendService permissionExtendService;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private PermissionMergeService permissionMergeService;
    @Autowired
    private PermissionUtils permissionUtils;
    @Autowired
    private BaseRightUtil baseRightUtil;
    /**
     * Remote workflow service, used only in flow mode to find the request behind a record and to
     * check whether the user may view that request.
     */
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;
    @Autowired
    private HrmCommonExtraOrganizationService hrmCommonExtraOrganizationService;
    @Autowired
    private DataUtil dataUtil;
    @Autowired
    private ConditionUtil conditionUtil;
    @Autowired
    private PermissionForDatasourceRelatedService permissionForDatasourceRelatedService;
    @Autowired
    private DataSqlUtil dataSqlUtil;
    @Autowired
    private DataDao dataDao;

    /**
     * @Description: 获取文件权限
     * @Param: [objId, isFlow, dataId, user]
     * @Return com.zalmevel.ebuilder.form.base.entity.permission.FileRight
     */
    public FileRight check(Long objId, boolean isFlow, Long dataId, SimpleEmployee user) {
        // Passes an empty parameter map, which reaches the permission extension call as its extend
        // parameters.
        return check(objId, isFlow, dataId, user, Collections.emptyMap());
    }
    /**
     * @Description: 获取文件权限
     * @Param: [objId, isFlow, dataId, user, otherParam]
     * @Return com.zalmevel.ebuilder.form.base.entity.permission.FileRight
     */
    public FileRight check(Long objId, boolean isFlow, Long dataId, SimpleEmployee user, Map<String, Object> otherParam) {
        // Loaded once up front: its app id feeds the flow lookups and its permission id feeds the
        // sharing stage.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        FileRight fileRight = new FileRight();
        boolean fileRead = false;
        boolean fileDownload = false;
        boolean fileEdit = false;
        boolean fileDelete = false;
        List<Permission> permissions = new ArrayList<>();
        // Modelling mode reads the general permissions stored under type "1" and belong "obj"; a
        // null result becomes an empty list so the later streams always have input.
        if(!isFlow){
            //建模
            permissions = Optional.ofNullable(permissionMergeService.getGeneralPermissions(objId, user.getTenantKey(), "1",
                    "obj")).orElse(new ArrayList<>());
        }else{
            //流程
            Map<String, String> requestIdMap = ebuilderFlowForFormService.getFlowIdAndFlowStatusByDataId(obj.getAppId(), user.getTenantKey(), dataId);
            // Stays false when no request is found for the record or when either remote call
            // throws; the exception is only logged, so a failing workflow service yields no view
            // grant rather than an error.
            boolean flowCanView = false;
            try {
                if(Objects.nonNull(requestIdMap)){
                    Map<String, Object> requestParam = new HashMap<>();
                    requestParam.put("requestId", Util.null2String(requestIdMap.get("requestId")));
                    requestParam.put("isCreate", "0");
                    flowCanView = ebuilderFlowForFormService.verifyRequestViewAuthority(obj.getAppId(), user, requestParam);
                }
            } catch (Exception e) {
                logger.error("error", e);
            }
            //流程可查看，可查看文件，可下载文件
            if (flowCanView) {
                fileRead = true;
                fileDownload = true;
                // These values are overwritten later by the local flags, which carry the same
                // values, so the local variables are what decide the result.
                fileRight.setFileRead(true);
                fileRight.setFileDownload(true);
            }

            // Flow mode reads type "5" / belong "workflow" permissions and keeps only those whose
            // refId equals the workflow id of this record's request; with no request info the id
            // is derived from null.
            permissions = Optional.ofNullable(permissionMergeService.getGeneralPermissions(objId, user.getTenantKey(), "5",
                    "workflow")).orElse(new ArrayList<>());
            if(!CollectionUtils.isEmpty(permissions)){
                Long workflowId = Util.getLongValue(requestIdMap == null ? null : requestIdMap.get("workflowId"));
                permissions = permissions.stream()
                            .filter(p -> Util.equals(workflowId, p.getRefId()))
                            .collect(Collectors.toList());
            }
        }
        //取出无sql、表单权限、非角色的意向
        permissions = permissions.stream()
                .filter(p -> Util.isEmpty(p.getConditionSql()))
                .filter(p -> Util.isEmpty(p.getConditionData()))
                .filter(p -> !Util.isEmpty(p.getFileRight()))
                .filter(p -> p.getOrgType() != OrgType.role)
                .collect(Collectors.toList());
        // Each remaining permission is kept only if its org scope (creator relation, org type and
        // id, extra-org flag, show-level range, job level, virtual org type) matches the user, as
        // judged by baseRightUtil. The filter just above already required a non-empty fileRight,
        // so the empty-code default further down applies only to the creator-self rights added
        // afterwards.
        permissions = permissions.stream().filter(p -> {
            SimpleBaseRight simpleBaseRight = new SimpleBaseRight(
                    Util.getIntValue(Util.null2String(p.getCreatorRelated())),
                    p.getOrgType(), p.getOrgId(), user,p.getContainExtra(),
                    0L,p.getMaxShowlevel(), p.getMinShowlevel(),
                    p.getJobLevel(), p.getJobLevelText(),
                    p.getOrgVirtualType(), p.getOrgTypeName());
            return baseRightUtil.checkSimpleBaseRight(simpleBaseRight);
        }).collect(Collectors.toList());

        // 获取数据创建者
        Long creator = 0L;
        // The creator is read only for a valid dataId; otherwise it stays 0L and the id comparison
        // below decides whether creator-self rights apply.
        EbdfData ebdfData = Util.validId(dataId)? dataDao.getSystemFieldValueById(dataId, user.getTenantKey()) : null;
        if (ebdfData != null) {
            creator = ebdfData.getCreator();
        }
        // Creator-self rights are fetched with type "1" and belong "obj" in both modes, are not
        // checked against org scope, and are added only when the current user created the record.
        List<Permission> creatorSelfRight =  dataSqlUtil.getCreatorSelfPermissions(objId, user.getTenantKey(), "1", "obj");
        if (!CollectionUtils.isEmpty(creatorSelfRight) && user.getId().equals(creator)) {
            permissions.addAll(creatorSelfRight);
        }

        if(!CollectionUtils.isEmpty(permissions)){
            for(Permission permission : permissions){
                String fileRightType = permission.getFileRight();
                // A permission with no file codes defaults to the first two codes of its own
                // family: "501,502" when it belongs to workflow, otherwise "401,402".
                if (Util.isEmpty(fileRightType)) {
                    fileRightType = "workflow".equals(permission.getBelong())? "501,502" : "401,402";
                }
                // Codes in the 40x family count only in modelling mode and 50x only in flow mode;
                // the last digit picks read, download, edit or delete. Flags are OR-ed across
                // permissions and never cleared. Example: modelling mode with "401,403" sets read
                // and edit, while "501" alone sets nothing.
                List<String> rightList = Arrays.asList(fileRightType.split(","));
                if ((rightList.contains("401") && !isFlow) || (rightList.contains("501") && isFlow)) {
                    fileRead = true;
                }
                if ((rightList.contains("402") && !isFlow) || (rightList.contains("502") && isFlow)) {
                    fileDownload = true;
                }
                if ((rightList.contains("403") && !isFlow) || (rightList.contains("503") && isFlow)) {
                    fileEdit = true;
                }
                if ((rightList.contains("404") && !isFlow) || (rightList.contains("504") && isFlow)) {
                    fileDelete = true;
                }
            }
        }

        // 查找共享
        if (!fileRead || !fileDownload) {
            // Sharing is consulted only while read or download is still missing, yet a match may
            // also grant edit and delete; the whole stage is skipped when the object has no
            // permission id.
            String permissionId = Util.null2String(obj.getPermissionId());
            if(!Util.isEmpty(permissionId)){
                permissionId = permissionUtils.getPermissionKey(permissionId);
                //5代表流程
                String type = isFlow ? "5" : "1";
                List<String> permissionList = new ArrayList<>();
                // The type sent to the share lookup is "5" in flow mode and "1" otherwise, the
                // same values used for the general permissions above.
                List<PermissionShareBean> permissionShareBeanList = Optional.ofNullable(permissSpecificService
                        .hasPermissionList(permissionId, dataId, "ebdf_data", type, user, obj))
                        .orElse(new ArrayList<>());
                // Shares granted to each extra organisation identity of the user also count: each
                // identity is loaded as a part-time employee, given the extra info id as its id,
                // and its share beans are merged into the same list.
                List<QueryExtraBaseInfoResult> resultList = hrmCommonExtraOrganizationService
                        .getAllExtraOrgInfos(user.getEmployeeId(), user.getTenantKey());
                for (QueryExtraBaseInfoResult queryExtraBaseInfoResult : resultList) {
                    SimpleEmployee extraUser = hrmCommonExtraOrganizationService
                            .getPartTimeEmployeeInfo(queryExtraBaseInfoResult.getExtraInfoId());
                    extraUser.setId(queryExtraBaseInfoResult.getExtraInfoId());
                    permissionShareBeanList.addAll(Optional.ofNullable(permissSpecificService
                            .hasPermissionList(permissionId, dataId.longValue(), "ebdf_data", type, extraUser, obj))
                            .orElse(new ArrayList<>()));
                }

                List<Permission> hasRightPermissions = new ArrayList<>();
                if (!CollectionUtils.isEmpty(permissionShareBeanList)) {
                    // Only non-empty beans contribute their config id; the permissions are then
                    // fetched by id in one call, and nothing is fetched when no id was collected.
                    for(PermissionShareBean bean : permissionShareBeanList) {
                        if (Util.isNotEmpty(bean)){
                            permissionList.add(Util.null2String(bean.getPermissionConfigId()));
                        }
                    }
                    if(permissionList.size() > 0){
                        hasRightPermissions = Optional.ofNullable(permissionMergeService.getPermissionsByIds(permissionList))
                                .orElse(Collections.emptyList());
                    }
                }

                // Same code mapping and empty-code default as for the general permissions, except
                // that a delete grant from sharing also turns on read.
                for(Permission permission : hasRightPermissions){
                    String fileRightType = permission.getFileRight();
                    if (Util.isEmpty(fileRightType)) {
                        fileRightType = "workflow".equals(permission.getBelong())? "501,502" : "401,402";
                    }
                    List<String> rightList = Arrays.asList(fileRightType.split(","));
                    if (((rightList.contains("401") && !isFlow) || (rightList.contains("501") && isFlow)) && (!fileRead)) {
                        fileRead = true;
                    }
                    if (((rightList.contains("402") && !isFlow) || (rightList.contains("502") && isFlow)) && (!fileDownload)) {
                        fileDownload = true;
                    }
                    if (((rightList.contains("403") && !isFlow) || (rightList.contains("503") && isFlow)) && (!fileEdit)) {
                        fileEdit = true;
                    }
                    if (((rightList.contains("404") && !isFlow) || (rightList.contains("504") && isFlow)) && (!fileDelete)) {
                        fileDelete = true;
                        fileRead = true;
                    }
                }
            }
        }

        // 数据分享
        if (!fileRead && dataUtil.checkShareRight(dataId, objId, user, DataPermissionTypeEnum.data_read.name())) {
            // Record-level data sharing with read rights, checked only when nothing earlier
            // granted read, can add read but no other flag.
            fileRead = true;
        }
        // From here on the FileRight object holds the state, and the following stages change it in
        // place.
        fileRight.setFileRead(fileRead);
        fileRight.setFileDownload(fileDownload);
        fileRight.setFileEdit(fileEdit);
        fileRight.setFileDelete(fileDelete);

        //动态权限扩展
        setDynamicFileRight(fileRight, objId, isFlow, dataId, user, null);
        // 扩展表单权限
        setEbFormFileRight(fileRight,objId,isFlow,dataId,user, null);

        //权限扩展
        if(!fileRight.isFileDownload() || !fileRight.isFileRead() || Util.isEmpty(fileRight.isFilePrint()) || !fileRight.isFilePrint() || !fileRight.isFileEdit()) {
            // The extension service runs when download, read, print or edit is not granted, or
            // print is still unset; a missing delete flag alone does not trigger it.
            setExtendFileRight(fileRight, objId, dataId, user, otherParam);
        }
        return fileRight;
    }
    //设置文件动态权限
    public void setDynamicFileRight(FileRight right, Long objId,boolean isFlow, Long dataId, SimpleEmployee user, DataPermissionTypeEnum rightType) {
        // Asks the dynamic-permission service once for each flag that is still off, using the
        // flow-archived variant of each permission type in flow mode; a flag already granted is
        // neither queried nor reset.
        if(!right.isFileRead()){
            FilePermissionType filePermissionType = isFlow ? FilePermissionType.flow_archived_file_read : FilePermissionType.file_read;
            boolean havePermission = permissSpecificService.checkDynamicPermission(objId, dataId, null, filePermissionType, user, "");
            right.setFileRead(havePermission);
        }

        if(!right.isFileDownload()){
            FilePermissionType filePermissionType = isFlow ? FilePermissionType.flow_archived_file_download : FilePermissionType.file_download;
            boolean havePermission = permissSpecificService.checkDynamicPermission(objId, dataId, null, filePermissionType, user, "");
            right.setFileDownload(havePermission);
        }

        if(!right.isFileEdit()){
            FilePermissionType filePermissionType = isFlow ? FilePermissionType.flow_archived_file_update : FilePermissionType.file_update;
            boolean havePermission = permissSpecificService.checkDynamicPermission(objId, dataId, null, filePermissionType, user, "");
            right.setFileEdit(havePermission);
        }

        if(!right.isFileDelete()){
            FilePermissionType filePermissionType = isFlow ? FilePermissionType.flow_archived_file_delete : FilePermissionType.file_delete;
            boolean havePermission = permissSpecificService.checkDynamicPermission(objId, dataId, null, filePermissionType, user, "");
            right.setFileDelete(havePermission);
        }
    }

    //设置表单文件权限
    public void setEbFormFileRight(FileRight right, Long objId,boolean isFlow, Long dataId, SimpleEmployee user, DataPermissionTypeEnum rightType) {
        // 对象转换
        PermissionForDatasourceDto permissionForDatasourceDto = new PermissionForDatasourceDto(objId, dataId,null, user, null,null);
        // One DTO built from objId, dataId and the user is reused for up to four checks; its file
        // permission type is overwritten before each call, so the checks have to run one after
        // another.
        if(!right.isFileRead()){
            FilePermissionType filePermissionType = isFlow ? FilePermissionType.flow_archived_file_read : FilePermissionType.file_read;
            permissionForDatasourceDto.setFilePermissionType(filePermissionType);
            boolean havePermission = permissionForDatasourceRelatedService.checkEbFormPermission(permissionForDatasourceDto);
            right.setFileRead(havePermission);
        }

        if(!right.isFileDownload()){
            FilePermissionType filePermissionType = isFlow ? FilePermissionType.flow_archived_file_download : FilePermissionType.file_download;
            permissionForDatasourceDto.setFilePermissionType(filePermissionType);
            boolean havePermission = permissionForDatasourceRelatedService.checkEbFormPermission(permissionForDatasourceDto);
            right.setFileDownload(havePermission);
        }

        if(!right.isFileEdit()){
            FilePermissionType filePermissionType = isFlow ? FilePermissionType.flow_archived_file_update : FilePermissionType.file_update;
            permissionForDatasourceDto.setFilePermissionType(filePermissionType);
            boolean havePermission = permissionForDatasourceRelatedService.checkEbFormPermission(permissionForDatasourceDto);
            right.setFileEdit(havePermission);
        }

        if(!right.isFileDelete()){
            FilePermissionType filePermissionType = isFlow ? FilePermissionType.flow_archived_file_delete : FilePermissionType.file_delete;
            permissionForDatasourceDto.setFilePermissionType(filePermissionType);
            boolean havePermission = permissionForDatasourceRelatedService.checkEbFormPermission(permissionForDatasourceDto);
            right.setFileDelete(havePermission);
        }

    }

    //设置扩展文件权限
    public void setExtendFileRight(FileRight right, Long objId, Long dataId, SimpleEmployee user, Map<String, Object> otherParam) {

        // Reloads the object to get its id and permission extend group, which, with the record id
        // as a string, identify the extension request.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        PermissionExtendDto permissionExtendDto = new PermissionExtendDto(StringUtils.toString(dataId),
                StringUtils.toString(obj.getId()), obj.getPermissionExtendGroup());
        EBSimpleEmployee ebSimpleEmployee = EBSimpleEmployee.convert2EBSimpleEmployee(user);
        permissionExtendDto.setEmployee(ebSimpleEmployee);
        // Caller-supplied parameters are forwarded to the extension as they are; the overload
        // without them passes an empty map.
        permissionExtendDto.setExtendParam(otherParam);
        PermissionExtendResult permissionExtend = permissionExtendService.getPermissionExtend(permissionExtendDto);
        // An empty file permission from the extension is replaced by a blank FilePermissionExtend,
        // so the getters below read from that blank object instead of from nothing.
        FilePermissionExtend filePermission = Util.emptyOr(permissionExtend.getFilePermission(), new FilePermissionExtend());
        // Read and download take the extension's preview and download values only while still off,
        // so an existing grant is kept.
        if(!right.isFileRead()){
            right.setFileRead(filePermission.getPreview());
        }

        if(!right.isFileDownload()){
            right.setFileDownload(filePermission.getDownload());
        }

        // Print, document print and document download are set only when the extension supplies a
        // value and the current flag is false or unset, so an existing true is kept.
        if(Util.isNotEmpty(filePermission.getPrint()) && (Objects.equals(right.isFilePrint(), false) || Util.isEmpty(right.isFilePrint()))) {
            right.setFilePrint(filePermission.getPrint());
        }

        if(Util.isNotEmpty(filePermission.getPrintDoc()) && (Objects.equals(right.getPrintDoc(), false) || Util.isEmpty(right.getPrintDoc()))) {
            right.setPrintDoc(filePermission.getPrintDoc());
        }

        if(Util.isNotEmpty(filePermission.getDownloadDoc()) && (Objects.equals(right.getDownloadDoc(), false) || Util.isEmpty(right.getDownloadDoc()))) {
            right.setDownloadDoc(filePermission.getDownloadDoc());
        }

        // Edit and delete come from the extension's data-level edit and delete results rather than
        // from its file permission part.
        if(!right.isFileEdit()){
            right.setFileEdit(permissionExtend.getDataEdit());
        }

        if(!right.isFileDelete()){
            right.setFileDelete(permissionExtend.getDataDelete());
        }

    }
}
