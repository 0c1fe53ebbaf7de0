/*
 * Lists the forms on which an organization holds data permissions, applies transfer, delete or
 * copy to those permissions, and adds a share type column to list tables.
 * getDataPermissionBeanByOrg merges form ids from the share data RPC service with form permission
 * rows that carry a data right type, then pairs each matching form with its default list.
 * dataPermissionTransfer hands the change for one form to the RPC service and records the result
 * in a log detail row. addRightTypeColumn acts only on a WeaTable, and only when params ask for a
 * non-query permission transfer.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.transfer;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.component.table.AbstractWeaTable;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.DataPermissionTransferBean;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferVO;
import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferRequest;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferSelectRequest;
import com.zalmevel.ebuilder.form.base.service.permission.transfer.PermissionTransferLogService;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferObjectType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOperateType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOrgType;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.dao.permission.po.PermissionPO;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightTransferLogDetailPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.rpc.permission.transfer.ShareDataTransferRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * <p>表单数据权限转移Cmd</p>
 */
@Component
public class FormDataPermissionTransferCmd {
    /**
     * Logs the exception of a failed form before its log detail is marked.
     */
    private static final Logger log = LoggerFactory.getLogger(FormDataPermissionTransferCmd.class);

    /**
     * Performs both the lookup and the changes of share data permissions.
     */
    @Autowired
    private ShareDataTransferRPCService shareDataTransferRPCService;

    @Autowired
    private ListBaseService listBaseService;

    @Autowired
    private PermissionTransferLogService permissionTransferLogService;

    /**
     * Supplies the organization's form-level permission rows.
     */
    @Autowired
    private FormPermissionTransferCmd formPermissionTransferCmd;

    /**
     * Returns one bean per form in objsByAppId on which orgId holds share data or a data-typed
     * form permission, in objsByAppId order, each bean carrying the form's default list id.
     * Example: forms 1, 2 and 3, the RPC answering [2], and a data-typed permission row with
     * belong id 3 give beans for forms 2 and 3.
     */
    public List<DataPermissionTransferBean> getDataPermissionBeanByOrg(Long appId, List<Obj> objsByAppId, TransferOrgType objectType, Long orgId, SimpleEmployee user) {
        // Without a mapped org type neither source can be queried, so the result is empty.
        OrgType orgType = PermissionTransferServiceImpl.TRANSFER_ORG_TYPE_ORG_TYPE_MAP.get(objectType);
        if (orgType == null) {
            return Collections.emptyList();
        }
        List<Long> objIds = objsByAppId.stream().map(BaseEntity::getId).collect(Collectors.toList());
        // 根据objIds和orgId查询出对应表单的objIds集合：1.共享数据权限 2.实体权限
        // 1.共享数据权限
        List<Long> objIdsByOrg = Optional.ofNullable(shareDataTransferRPCService.getObjIdsByOrg(appId, orgType, orgId, objIds, user)).orElse(new ArrayList<>());
        // 2.实体权限
        List<PermissionPO> formPermissionByOrg = formPermissionTransferCmd.getFormPermissionByOrg(objIds, objectType, orgId, user);
        if(Util.isNotEmpty(formPermissionByOrg)){
            // A form id the RPC already returned may be added again here. The duplicate is
            // harmless because the list only serves contains checks.
            for (PermissionPO permissionPO : formPermissionByOrg) {
                String rightType = Util.null2String(permissionPO.getRightType());
                // rightType holds comma-separated types. The row counts as soon as any one of them
                // is among the six data read, update and delete types, archived ones included.
                List<String> rightTypeList = Arrays.stream(rightType.split(",")).collect(Collectors.toList());
                List<String> dataRightType = Arrays.asList(DataPermissionTypeEnum.data_read.getValue(), DataPermissionTypeEnum.data_update.getValue(), DataPermissionTypeEnum.data_delete.getValue(), DataPermissionTypeEnum.data_archived_read.getValue(), DataPermissionTypeEnum.data_archived_update.getValue(), DataPermissionTypeEnum.data_archived_delete.getValue());
                if(rightTypeList.stream().anyMatch(dataRightType::contains)){
                    // 如果存在权限类型为数据，才进行
                    objIdsByOrg.add(Util.getLongValue(permissionPO.getBelongId()));
                }
            }
        }
        // Empty when neither source found a form for this org.
        if (CollectionUtils.isEmpty(objIdsByOrg)) {
            return Collections.emptyList();
        }
        List<Obj> filterObjs = objsByAppId.stream().filter(obj -> objIdsByOrg.contains(obj.getId())).collect(Collectors.toList());
        // Default lists are fetched only for the surviving forms, then keyed by form id in the map
        // below.
        List<ListPO> defaultListByObjIds = listBaseService.getDefaultListByObjIds(filterObjs.stream().map(BaseEntity::getId).collect(Collectors.toList()), user);
        Map<Long, Long> objDefaultListMap = Util.toMap(defaultListByObjIds, ListPO::getObjId, BaseEntity::getId);
        List<DataPermissionTransferBean> result = new ArrayList<>(filterObjs.size());
        for (Obj obj : filterObjs) {
            DataPermissionTransferBean dataPermissionTransferBean = new DataPermissionTransferBean();
            dataPermissionTransferBean.setObjId(obj.getId());
            dataPermissionTransferBean.setObjName(obj.getObjName());
            // A form with no default list passes null to getLongValue.
            dataPermissionTransferBean.setDefaultListId(Util.getLongValue(objDefaultListMap.get(obj.getId())));
            result.add(dataPermissionTransferBean);
        }
        return result;
    }

    /**
     * Logs and applies the operate type for one form. checkType decides whether specific data rows
     * or the whole form is affected. operateKey is not read here.
     */
    public void dataPermissionTransfer(PermissionTransferVO.FormDataCheckType checkType, PermissionTransferRequest request, String operateKey, Long logId, Obj obj, DataPermissionTransferBean objDataPermission, SimpleEmployee user) {
        if (objDataPermission == null) {
            return;
        }
        TransferOperateType operateType = request.getOperateType();
        PermissionTransferSelectRequest transferObject = request.getTransferObject();
        TransferOrgType objectType = transferObject.getObjectType();
        OrgType orgType = PermissionTransferServiceImpl.TRANSFER_ORG_TYPE_ORG_TYPE_MAP.get(objectType);
        Long orgId = transferObject.getId();
        Long targetId = transferObject.getTargetId();
        // Stays empty unless checkType is data, so any other check type sends an empty id list to
        // the RPC.
        List<Long> dataIds = new ArrayList<>();
        if (checkType == PermissionTransferVO.FormDataCheckType.data) {
            // getDataIds is a comma-separated string of row ids, so "5,8" becomes [5, 8].
            dataIds = Arrays.stream(Util.null2String(objDataPermission.getDataIds()).split(",")).map(Util::getLongValue).collect(Collectors.toList());
        }
        // Created before the try so both outcomes can update it; the raw data ids string is stored
        // on the row.
        RightTransferLogDetailPO rightTransferLogDetailPO = permissionTransferLogService.initLogDetail(logId, TransferObjectType.formData, objDataPermission.getObjId(), obj.getObjName(), obj.getId(), objDataPermission.getDataIds(), 3, null, null, user);
        try {
            // 表单数据权限交由共享数据RPC服务处理
            if (operateType == TransferOperateType.transfer) {
                // checkType.name() passes the enum constant's name, not its ordinal.
                shareDataTransferRPCService.transferShareDataByOrg(obj.getAppId(), checkType.name(), orgType, orgId, targetId, obj.getId(), dataIds, user);
            } else if (operateType == TransferOperateType.delete) {
                // Delete has no target, so targetId is not passed.
                shareDataTransferRPCService.deleteShareDataByOrg(obj.getAppId(), checkType.name(), orgType, orgId, obj.getId(), dataIds, user);
            } else if (operateType == TransferOperateType.copy) {
                shareDataTransferRPCService.copyShareDataByOrg(obj.getAppId(), checkType.name(), orgType, orgId, targetId, obj.getId(), dataIds, user);
            }
            // Also reached for an operate type outside the three; no RPC was called in that case,
            // but the detail still gets status 1.
            permissionTransferLogService.updateLogDetailStatusAndErrMsg(rightTransferLogDetailPO.getId(), 1, null, user);
        } catch (Exception e) {
            // The failure is caught rather than rethrown, so the method returns normally after
            // storing status 2 with the stack trace.
            log.error("formPermissionTransfer error:{}", e);
            permissionTransferLogService.updateLogDetailStatusAndErrMsg(rightTransferLogDetailPO.getId(), 2, ExceptionUtils.getStackTrace(e), user);
        }
    }
    /**
     * Appends a share type column to weaTable and fills every display row with one label for it.
     * The table is changed in place and nothing is returned.
     */
    public static void addRightTypeColumn(Map<String, Object> params, AbstractWeaTable weaTable){
        // 1、只有开启权限转移才进行后续处理
        // 2、权限转移的查询操作不添加共享类型列
        if(weaTable == null){
            return;
        }
        // Only the exact string "1" enables the column; any other value, or a missing key, leaves
        // the table unchanged.
        boolean isPermissionTransfer = "1".equals(Util.null2String(params.get("isPermissionTransfer")));
        // The parameter value is stringified and parsed back so that whatever object the map holds
        // becomes a PermissionTransferSelectRequest.
        PermissionTransferSelectRequest request = JSONUtil.parse(JSONUtil.stringify(params.get("permissionTransferParam")), PermissionTransferSelectRequest.class);
        if(!isPermissionTransfer || request == null || request.isQuery()){
            return;
        }
        // 3、取出列表的列和展示数据
        List<ListColumn> columns = new ArrayList<>();
        List<Map<String, Object>> displayDatas = new ArrayList<>();
        // Other AbstractWeaTable kinds leave columns empty, which ends the method below.
        if(weaTable instanceof WeaTable){
            columns = ((WeaTable)weaTable).getColumns();
            displayDatas = ((WeaTable)weaTable).getDisplayData();
        }
        if(Util.isEmpty(columns)){
            return;
        }
        // 4、加入共享类型列
        ListColumn rightTypeColumn = new ListColumn();
        // Key under which each row stores its share type value and through which the column reads
        // it.
        String dataIndex = "_p_transfer_share_type_";
        rightTypeColumn.setDataIndex(dataIndex);
        // The title joins two localized labels, with the given Chinese text as fallback.
        String title = SystemEnv.getHtmlLabelName(128838L, "共享") + SystemEnv.getHtmlLabelName(53872L, "类型");
        rightTypeColumn.setTitle(title);
        rightTypeColumn.setCompile(true);
        rightTypeColumn.setNewLine(false);
        rightTypeColumn.setComponentKey("Input");
        rightTypeColumn.setAlign("left");
        rightTypeColumn.setTextAlign("left");
        rightTypeColumn.setWidthUnit("150px");
        rightTypeColumn.setHide(false);
        // Added after all existing columns, so it comes last in the column list.
        columns.add(rightTypeColumn);
        // 5、每行填充共享类型的值
        if(Util.isNotEmpty(displayDatas)){
            // Computed once, since every row gets the same label.
            String dataIndexValue = SystemEnv.getHtmlLabelName(294478L, "非默认共享");
            for(Map<String, Object> displayData : displayDatas){
                displayData.put(dataIndex, dataIndexValue);
            }
        }
    }

}
