/*
 * Decides, record by record, whether a user may view data stored in physical tables, and writes
 * the verdict into each PermissionCheckDto's hasRight. checkDataRight first resolves each data id
 * to its form object, then loads in batch the objects, their permission keys and their lists. It
 * then walks the records. A list flagged as no-permission grants access at once, and records the
 * caller already marked true are kept. Otherwise a chain of checks runs under the user's main
 * identity and then under each part-time identity. The input list is changed in place and
 * returned.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.permission.PermissionCheckDto;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * <p>文件名:PhysicalTablePermissionUtils.java</p>
 * <p>描述：真实表权限工具类</p>
 */

@Component
public class PhysicalTablePermissionUtils {

    @Autowired
    private ObjDao objDao;

    @Qualifier("permissSpecificService")
    @Autowired
    PermissSpecificService permissSpecificService;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private PermissionUtils permissionUtils;

    @Autowired
    private PhysicalTableRightSqlUtil physicalTableRightSqlUtil;

    @Autowired
    private DataUtil dataUtil;

    @Autowired
    private HrmCommonExtraOrganizationService hrmCommonExtraOrganizationService;

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    @Autowired
    private EmployeeUtil employeeUtil;

    @Autowired
    private DataSqlUtil dataSqlUtil;

    private static final Logger logger = LoggerFactory.getLogger(PhysicalTablePermissionUtils.class);

    /**
     * 校验用户对各条数据的查看权限，结果写入 hasRight
     * @Param [user, datas]
     * @Return java.util.List<com.zalmevel.ebuilder.form.base.dto.permission.PermissionCheckDto>
     */
    public List<PermissionCheckDto> checkDataRight(SimpleEmployee user, List<PermissionCheckDto> datas) {
        if(Util.isEmpty(datas)) {
            return datas;
        }
        // Null and duplicate ids are dropped so the lookup runs once per distinct record. If none
        // remain, every hasRight stays as the caller set it.
        List<Long> dataIds = datas.stream().map(PermissionCheckDto::getDataId).filter(Util::isNotEmpty).distinct().collect(Collectors.toList());
        if (Util.isEmpty(dataIds)) {
            return datas;
        }

        // Both key and value go through toString and getLongValue so the keys line up with the
        // Long data ids. Collectors.toMap throws IllegalStateException if two rows share a
        // formTableId.
        Map<Long, Long> objIdMap = physicalTableDataDao.getPhysicalDataByFormTableIds(dataIds).stream().collect(Collectors.toMap(physicalData -> Util.getLongValue(StringUtils.toString(physicalData.getFormTableId())), physicalData -> Util.getLongValue(StringUtils.toString(physicalData.getObjId()))));
        for (PermissionCheckDto data : datas) {
            // A record with no physical row gets objId -1, so later lookups use a non-null key.
            data.setObjId(objIdMap.getOrDefault(data.getDataId(), -1L));
        }
        //获取权限id
        List<String> objIds = datas.stream().map(e -> StringUtils.toString(e.getObjId())).filter(Util::isNotEmpty).distinct().collect(Collectors.toList());
        Map<Long, Obj> objMap = new HashMap<>();
        Map<String, String> permissionKeyMap = new HashMap<>();
        if (Util.isNotEmpty(objIds)){
            List<Obj> objs = objDao.getByIds(objIds, user.getTenantKey(), TPSearchDto.thirdPartyConfig);
            // Objects are keyed by entity id for the per-record lookup below. A repeated id would
            // make toMap throw.
            objMap = objs.stream().collect(Collectors.toMap(BaseEntity::getId, e -> e));
            // Maps each permission id to its key. A record whose key is absent is skipped later.
            permissionKeyMap =  permissionUtils.getPermissionKey(objs.stream().map(Obj::getPermissionId).collect(Collectors.toList()));
        }
        // The empty default lets the getOrDefault lookup below work when no object ids were found.
        Map<Long, List<com.zalmevel.ebuilder.form.common.entity.list.List>> listMap =  Collections.emptyMap();
        if (Util.isNotEmpty(objIds)) {
            // Lists are grouped by owning object so each record can test its own object's lists.
            listMap = objDao.getAllListByObjIds(objIds, user.getTenantKey(),0).stream().collect(Collectors.groupingBy(com.zalmevel.ebuilder.form.common.entity.list.List::getObjId));
        }
        boolean right;
        for (PermissionCheckDto data : datas) {
            // 判断是否有无权限列表权限
            boolean isNoPermission = false ;
            List<com.zalmevel.ebuilder.form.common.entity.list.List> weavers = listMap.getOrDefault(data.getObjId(), Collections.emptyList());
            // Any list of the object with isNoPermissionList equal to 1 grants access. This wins
            // even over a false hasRight from the caller.
            isNoPermission = weavers.stream().anyMatch(list -> Util.isNotEmpty(list.getIsNoPermissionList()) && list.getIsNoPermissionList() == 1);
            if (isNoPermission) {
                data.setHasRight(true);
                continue;
            }
            // Reaching past this point means hasRight is false, so every later continue leaves the
            // record denied.
            if (data.getHasRight()) {
                continue;
            }
            Obj obj = objMap.get(data.getObjId());
            if (Util.isEmpty(obj) || Util.isEmpty(obj.getPermissionId())){
                continue;
            }
            String permissionId = obj.getPermissionId();
            String permissionKey = permissionKeyMap.get(permissionId);
            // The same fixed table name is passed to every specific-permission check below.
            String tableName = "ebdf_data";
            if (Util.isEmpty(permissionKey)) {
                continue;
            }
            // 判断是否有流程查看权限
            boolean flowCanView = false;
            // A failed flow lookup is only logged and leaves flowCanView false, so the remaining
            // checks still decide.
            try {
            	Map<String, String> requestIdMap = ebuilderFlowForFormService.getFlowIdAndFlowStatusByDataId(obj.getAppId(), user.getTenantKey(), data.getDataId());
                // 验证流程查看权限
				if (Objects.nonNull(requestIdMap)) {
					Map<String, Object> requestParam = new HashMap<String, Object>();
					requestParam.put("requestId", Util.null2String(requestIdMap.get("requestId")));
					// The flow check is told this is not a create request. Only the requestId from
					// the flow lookup is forwarded.
					requestParam.put("isCreate", "0");
					flowCanView = ebuilderFlowForFormService.verifyRequestViewAuthority(obj.getAppId(), user, requestParam);
				}
            } catch (Exception e) {
                logger.error("error",e);
            }
            // The ORs short-circuit, so checks run in this order and stop at the first true. The
            // order is all-data right, creator-self with "1", specific permission with "1",
            // sharing, creator-self with "5", then specific permission with "5". flowCanView was
            // computed beforehand either way.
            right = physicalTableRightSqlUtil.hasAllDataRight(obj.getId(),user, "1", "obj")
                    || dataSqlUtil.checkCreatorSelfRight(obj.getId(),data.getDataId(), "1", user)
                    || permissSpecificService.hasPermissions(permissionKey, data.getDataId().longValue(), tableName,"1", user, obj)
                    || dataUtil.checkShareRight(data.getDataId(),obj.getId(),user,DataPermissionTypeEnum.data_read.name())
                    || dataSqlUtil.checkCreatorSelfRight(obj.getId(),data.getDataId(), "5", user)
                    || permissSpecificService.hasPermissions(permissionKey, data.getDataId().longValue(), tableName,"5", user, obj)
                    || flowCanView;
            // Part-time identities are consulted only when the main identity fails. Each one is
            // tried only against the specific-permission service, with both codes, and the loop
            // stops at the first that grants.
            if (!right) {
                // 依次校验兼职身份的权限
                List<QueryExtraBaseInfoResult> resultList = hrmCommonExtraOrganizationService.getAllExtraOrgInfos(user.getEmployeeId(), user.getTenantKey());
                for (QueryExtraBaseInfoResult queryExtraBaseInfoResult : resultList) {
                    SimpleEmployee extraUser = hrmCommonExtraOrganizationService.getPartTimeEmployeeInfo(queryExtraBaseInfoResult.getExtraInfoId());
                    // The part-time identity's id is overwritten with the extra-info id, so the
                    // permission service evaluates that identity rather than the main employee.
                    extraUser.setId(queryExtraBaseInfoResult.getExtraInfoId());
                    right = permissSpecificService.hasPermissions(permissionKey, data.getDataId().longValue(), tableName,"1", extraUser, obj)
                            || permissSpecificService.hasPermissions(permissionKey, data.getDataId().longValue(), tableName,"5", extraUser, obj);
                    if (right) {
                        break;
                    }
                }
            }
            // Each record that reached the checks gets the combined result. If every part-time
            // identity also failed, right holds the last false value.
            data.setHasRight(right);
        }
        // The same list instance is returned, now carrying objId and hasRight on each entry that
        // had a data id.
        return datas;
    }
}
