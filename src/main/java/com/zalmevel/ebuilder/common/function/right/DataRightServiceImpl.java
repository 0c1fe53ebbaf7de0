/*
 * Manages share-style data permissions for records by building PermissionShareBean objects and
 * handing storage, lookup and deletion to PermissionShareService, while listings go through
 * PermissionDataFrontService's share browser query. The central flow is save, which reads the
 * stored entries for a source record, matches submitted rights to them by id, inserts the new
 * ones, deletes the unmatched stored ones, updates the matched ones and then rereads the list. The
 * overloads that take module and submodule turn them into a table name through a prefix map that
 * init fills, so they depend on init having run. Creator entries (target type 17) are written by
 * addCreatorPermission and removed again from share browser results and from copies.
 */
package com.zalmevel.ebuilder.common.function.right;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.component.permission.service.PermissionDataFrontService;
import com.zalmevel.common.component.permission.table.model.PermissionFormListParam;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.common.mybatis.permission.service.PermissionShareService;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.function.right.enums.DataRightType;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton; the only mutable state is the prefix map, which is filled once in init and
 * only read afterwards.
 */
@Service
public class DataRightServiceImpl implements DataRightService {

    private static final Logger log = LoggerFactory.getLogger(DataRightServiceImpl.class);
    @Autowired
    private PermissionShareService permissionShareService;

    @Autowired
    private PermissionDataFrontService permissionDataFrontService;

    /**
     * Optional post-processors for share browser rows; the field stays null when no
     * DataRightFilter bean exists, which is why its use is guarded by a null check.
     */
    @Autowired(required = false)
    private List<DataRightFilter> dataRightFilters;
    /**
     * Keys are "module_submodule"; values are prefixes put in front of the caller's table name to
     * form the permission table name.
     */
    private Map<String,String> tablePrefix = new HashMap<>();

    @PostConstruct
    public void init(){
        tablePrefix.put("edc_report","edc_");
        tablePrefix.put("ebuilder_app","ebda_");
        tablePrefix.put("ebuilder_page","ebdp_");
        tablePrefix.put("ebuilder_form","ebdf_");
    }

    /**
     * Example: module "ebuilder", submodule "form", table "x" gives the key "ebuilder_form" and
     * the result "ebdf_x"; any key not in the map throws a BusinessException that logs module and
     * submodule.
     */
    private String getRightTableName(String module , String submodule , String table){
        String prefix = module + "_" + submodule;
        if (!tablePrefix.containsKey(prefix)){
            throw new BusinessException("不支持的类型").setLogParam(module , submodule);
        }
        return tablePrefix.get(prefix) + table;
    }

    @Override
    public boolean addPermission(DataRightType rightType, String mainTable, Long sourceId, int targetType, Long targetId) {
        // Passes -1 as the role level, which the longer overload treats as "leave the role level
        // unset".
        return addPermission(rightType, mainTable, sourceId, targetType, targetId, -1);
    }
    @Override
    public boolean addPermission(DataRightType rightType, String mainTable,
                                 Long sourceId, int targetType, Long targetId, int targetRoleLevel) {
        PermissionShareBean permissionShareBean = new PermissionShareBean();
        permissionShareBean.setModuleId("ebuilder");
        permissionShareBean.setPermissionId(rightType.getPermissionId());
        permissionShareBean.setTableName(mainTable);
        permissionShareBean.setSourceType(1);
        permissionShareBean.setSourceId(sourceId);
        permissionShareBean.setTargetType(targetType);
        // For target type 11 the caller's targetId is ignored and 0 is stored instead.
        if (targetType == 11){
            targetId = 0L;
        }
        permissionShareBean.setTargetId(targetId);
        permissionShareBean.setPermissionType(rightType.getCode());
        // Fixed security level range -1 to 999, so this overload never narrows the target by
        // security level.
        permissionShareBean.setTargetMinSecLevel(-1);
        permissionShareBean.setTargetMaxSecLevel(999);
        if (targetRoleLevel != -1) {
            permissionShareBean.setTargetRoleLevel(targetRoleLevel);
        }
        return permissionShareService.add(permissionShareBean);
    }

    @Override
    public boolean addPermission(DataRightType rightType, String mainTable,
                                 Long sourceId, DataRightVO dataRightVO) {
        // Target fields and levels come from the VO through DataRightUtil; the module, permission
        // id, table and source set below overwrite whatever the VO carried.
        PermissionShareBean permissionShareBean = DataRightUtil.buildPermissionShareBean(dataRightVO);
        permissionShareBean.setModuleId("ebuilder");
        permissionShareBean.setPermissionId(rightType.getPermissionId());
        permissionShareBean.setTableName(mainTable);
        permissionShareBean.setSourceType(1);
        permissionShareBean.setSourceId(sourceId);
        permissionShareBean.setPermissionType(rightType.getCode());
        return permissionShareService.add(permissionShareBean);
    }


    @Override
    public List<DataRightVO> save(String module,String submodule,String table,DataRightRequest dataRightRequest){
        String rightTableName = getRightTableName(module, submodule, table);
        return save(rightTableName,dataRightRequest);
    }

    @Override
    public List<DataRightVO> save(String tableName, DataRightRequest dataRightRequest) {
        Long sourceId = dataRightRequest.getSourceId();
        // A null, zero or negative source id is rejected before any storage access.
        if (sourceId==null || sourceId<=0) {
            throw new BusinessException("请传入正确的数据id");
        }

        List<DataRightVO> rights = dataRightRequest.getRights();
        // A null list returns null and changes nothing, but an empty list falls through and
        // deletes every stored entry that is not in the retain ids.
        if (rights == null) {
            return null;
        }

        List<PermissionShareBean> existShareBeanList = findPermission(tableName, sourceId, dataRightRequest.getRightType());
        //获取需要保留的权限信息
        List<Long> retainPermissionIds = dataRightRequest.getRetainIds();
        // Retained ids are removed from both sides, so those stored entries are neither deleted
        // nor updated, and submitted rights whose shareKey equals a retained id are ignored.
        if (CollectionUtils.isNotEmpty(retainPermissionIds)){
            if (CollectionUtils.isNotEmpty(existShareBeanList)){
                //过滤需要保留的权限
                existShareBeanList = existShareBeanList.stream()
                        .filter(bean -> !retainPermissionIds.contains(bean.getId()))
                        .collect(Collectors.toList());
            }
            if (CollectionUtils.isNotEmpty(rights)){
                //过滤需要保留的VO
                rights = rights.stream()
                        .filter(vo -> !retainPermissionIds.contains(Util.getLongValue(vo.getShareKey())))
                        .collect(Collectors.toList());
            }
        }
        List<PermissionShareBean> retainBeans = new ArrayList<>();
        DataRightType rightType = dataRightRequest.getRightType();
        // 1.没有原始数据，2.原始数据中不存在新数据
        if (rights.size() > 0) {
            List<PermissionShareBean> addBeans = new ArrayList<>();
            // Each submitted right is stamped with the request's permission data and then
            // converted, so the bean carries the same permission id, type and source as the VO.
            for (DataRightVO right : rights) {
                right.setPermissionId(rightType.getPermissionId());
                right.setModuleId("ebuilder");
                right.setSourceId(dataRightRequest.getSourceId());
                right.setPermissionType(rightType.getCode());
                PermissionShareBean addShareBean = DataRightUtil.buildPermissionShareBean(right);
                // A shareKey that converts to -1 leaves the bean without an id, so isExist cannot
                // match it and it is inserted as a new entry.
                Long id = Util.getLongValue(right.getShareKey());
                if (id!=-1){
                    addShareBean.setId(id);
                }
                addShareBean.setModuleId("ebuilder");
                addShareBean.setPermissionId(rightType.getPermissionId());
                addShareBean.setTableName(tableName);
                addShareBean.setSourceId(dataRightRequest.getSourceId());
                addShareBean.setPermissionType(rightType.getCode());
                addShareBean.setCreator(UserContext.getUserId());
                addShareBean.setCreateTime(DateUtil.getTimestamp());
                // A role level that converts to -1 is left unset on the bean.
                Integer targetRoleLevel = Util.getIntValue(right.get_roleLevel());
                if (targetRoleLevel != -1){
                    addShareBean.setTargetRoleLevel(targetRoleLevel);
                }
                // A maximum security level of zero or below is raised to 999, so an unset upper
                // bound does not shut out every security level.
                if (addShareBean.getTargetMaxSecLevel()<=0){
                    // 未设置最大安全级别时默认为999
                    addShareBean.setTargetMaxSecLevel(999);
                }
                // Rights whose id matches a stored entry become updates; all others, including
                // ones whose id is not among the stored entries, are inserted in one batch below.
                boolean isExist = isExist(existShareBeanList, addShareBean);
                if (isExist) {
                    retainBeans.add(addShareBean);
                } else {
                    addBeans.add(addShareBean);
                }
            }
            if (addBeans.size() > 0) {
                permissionShareService.add(addBeans);
            }
        }

        // 删除未保留的原有权限
        List<Long> retainIds = retainBeans.stream().map(BaseEntity::getId).collect(Collectors.toList());
        // Example: stored ids 1, 2, 3 and retained ids 2 give deleteIds 1 and 3.
        List<Long> deleteIds = existShareBeanList.stream().map(BaseEntity::getId).filter(id -> !retainIds.contains(id)).collect(Collectors.toList());

        if (deleteIds.size()>0) {
            // Deletion runs before the updates, and the deleted ids never overlap the updated ones
            // because the updated ids are the retained ids.
            permissionShareService.delete(deleteIds, tableName, rightType.getPermissionId());
        }
        if (retainBeans.size()>0) {
            // retainBeans 更新
            for (PermissionShareBean retainBean : retainBeans) {
                permissionShareService.update(retainBean);
            }
        }

        // Returns the state reread from storage rather than the submitted list, so ids assigned on
        // insert appear in the result.
        return list(tableName, sourceId, dataRightRequest.getRightType());
    }

    @Override
    public List<DataRightVO> list(String module, String submodule, String table, Long sourceId,DataRightType rightType) {
        String rightTableName = getRightTableName(module, submodule, table);
        return list(rightTableName,sourceId,rightType);
    }

    @Override
    public List<DataRightVO> list(String tableName, Long sourceId,DataRightType rightType) {
        // One page of at most 10000 rows is requested; entries beyond that are not returned.
        Page<PermissionShareBean> page = new Page<>(1, 10000);
        WeaTable weaTable = permissionDataFrontService.queryByShareBrowser(page,
                getPermissionQueryParams(tableName,rightType,sourceId,null));

        List<Map<String, Object>> data = weaTable.getData();
        return DataRightUtil.mapToDataRightVO(data);
    }

    /**
     * 获取权限service queryByShareBrowser的参数
     * @return
     */
    private static HashMap<String, Object> getPermissionQueryParams(String tableName,DataRightType rightType,Long sourceId,List<Long> sourceIds){
        // Example: sourceIds [5, 7] drop the single id and send sourceIds "5,7"; a null or empty
        // list keeps the single id and sends sourceIds as null.
        String sourceIdsStr = null ;
        if (CollectionUtils.isNotEmpty(sourceIds)){
            sourceId = null ;
            sourceIdsStr = sourceIds.stream().map(String::valueOf).collect(Collectors.joining(","));
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("permissionType", rightType.getCode());
        params.put("id", sourceId);
        params.put("permissionId", rightType.getPermissionId());
        params.put("tableName", tableName);
        params.put("sourceIds", sourceIdsStr);
        return params;
    }

    @Override
    public List<DataRightVO> listBySourceIdsWithoutPermissionType(String tableName, List<Long> sourceIds,
                                                                  String tenantKey, DataRightType rightType) {
        Page<PermissionShareBean> page = new Page<>(1, 10000);
        HashMap<String, Object> queryParams =
                getPermissionQueryParams(tableName,rightType,null,sourceIds);
        // Without permissionType the query returns entries of every permission type for this
        // permission id.
        queryParams.remove("permissionType");
        WeaTable weaTable = permissionDataFrontService.queryByShareBrowser(page, queryParams);
        List<Map<String, Object>> data = weaTable.getData();
        return DataRightUtil.mapToDataRightVO(data);
    }

    @Override
    public List<DataRightVO> listBySourceIds(String tableName, List<Long> sourceIds,
                                             String tenantKey, DataRightType rightType) {
        Page<PermissionShareBean> page = new Page<>(1, 10000);
        WeaTable weaTable = permissionDataFrontService.queryByShareBrowser(page,
                getPermissionQueryParams(tableName,rightType,null,sourceIds));
        List<Map<String, Object>> data = weaTable.getData();
        return DataRightUtil.mapToDataRightVO(data);
    }

    @Override
    public boolean hasPermission(Long sourceId, String tableName, DataRightType rightType) {
        // Checks access for the user and tenant of the current request context.
        return permissionShareService.hasPermission(rightType.getPermissionId(), sourceId, tableName,
                String.valueOf(rightType.getCode()), null,
                UserContext.getUserId(), TenantContext.getCurrentTenantKey());
    }

    @Override
    public boolean hasPermission(Long sourceId, String tableName, DataRightType rightType,
                                 Long employeeId, String tenantKey) {
        return permissionShareService.hasPermission(rightType.getPermissionId(), sourceId, tableName,
                String.valueOf(rightType.getCode()), null, employeeId, tenantKey);
    }

    @Override
    public boolean deletePermission(Long sourceId, String tableName) {
        // Clears entries for each DataRightType in turn; the result is true however many entries
        // were found.
        for (DataRightType rightType : DataRightType.values()) {
            deletePermission(sourceId,tableName,rightType);
        }
        return true;
    }
    @Override
    public boolean deletePermission(Long sourceId, String tableName, DataRightType rightType) {
        List<PermissionShareBean> permission = findPermission(tableName, sourceId,rightType);
        // A null or empty lookup result skips the delete call.
        if (permission != null && permission.size() > 0) {
            List<Long> ids = permission.stream().map(PermissionShareBean::getId).collect(Collectors.toList());
            permissionShareService.delete(ids, tableName, rightType.getPermissionId());
        }
        return true;
    }

    @Override
    public boolean deletePermission(Long sourceId, String tableName, int targetType, Long targetId,
            DataRightType rightType) {
        // Deletes by matching these fields, so only the entry for this exact target type, target
        // id, source and permission type is removed.
        PermissionShareBean shareBean = new PermissionShareBean();
        shareBean.setTableName(tableName);
        shareBean.setPermissionId(rightType.getPermissionId());
        shareBean.setPermissionType(rightType.getCode());
        shareBean.setSourceType(1);
        shareBean.setSourceId(sourceId);
        shareBean.setTargetType(targetType);
        shareBean.setTargetId(targetId);
        return permissionShareService.delete(shareBean);
    }


    private List<PermissionShareBean> findPermission(String tableName, Long sourceId,DataRightType rightType) {
        // A null or non-positive source id yields an empty list without querying, which lets save
        // and deletePermission treat it as "nothing stored".
        if (sourceId != null && sourceId > 0) {
            PermissionShareBean permissionShareBean = new PermissionShareBean();
            permissionShareBean.setSourceId(sourceId);
            permissionShareBean.setSourceType(1);
            permissionShareBean.setTableName(tableName);
            permissionShareBean.setPermissionId(rightType.getPermissionId());
            permissionShareBean.setPermissionType(rightType.getCode());
            return permissionShareService.findPermission(permissionShareBean);
        }
        return new ArrayList<>();
    }

    /**
     * Matches only on id; beans with a null id never count as existing.
     */
    private boolean isExist(List<PermissionShareBean> existShareBeanList, PermissionShareBean addShareBean) {
        boolean isExist = false;
        for (PermissionShareBean tempBean : existShareBeanList) {
            if (addShareBean.getId()!=null && tempBean.getId()!=null && tempBean.getId().equals(addShareBean.getId())){
                return true;
            }
        }
        return isExist;
    }


    @Override
    public WeaTable getPermissionByShareBrowser(PermissionFormListParam permissionFormListParam) {
        String permissionId = permissionFormListParam.getPermissionId();
        // Only the permission id is required; the other parameters go into the query map as they
        // are, even if empty.
        if (StringUtil.isEmpty(permissionId)){
            throw new BusinessException(SystemEnv.getHtmlLabelName(175468L,"入参不全"))
                    .setLogParam(permissionFormListParam);
        }
        long current = permissionFormListParam.getCurrent();
        int pageSize = permissionFormListParam.getPageSize();
        long id = permissionFormListParam.getId();
        String keywords = permissionFormListParam.getKeywords();
        Page<PermissionShareBean> page = new Page<>(current, pageSize);
        Map<String, Object> map = new HashMap<>();
        map.put("permissionId", permissionId);
        map.put("id", id);
        map.put("keywords", keywords);
        map.put("tableName", permissionFormListParam.getTableName());
        map.put("permissionType", permissionFormListParam.getPermissionType());
        WeaTable result = permissionDataFrontService.queryByShareBrowser(page, map);
        // A null result is treated as an internal error rather than as an empty table.
        if (result == null){
            throw new BusinessException(SystemEnv.getHtmlLabelName(175469L,"程序内部错误"))
                    .setLogParam(permissionFormListParam);
        }

        try {
            List<Map<String, Object>> data = result.getData();
            if (!org.springframework.util.CollectionUtils.isEmpty(data)) {
                // 移除创建人本人权限数据
                boolean hasAnyRemoved = data.removeIf(datum -> "17".equals(Util.null2String(datum.get("targetType"))));
                if (hasAnyRemoved) {
                    // 元素被移除则重置总数
                    result.setTotal(data.size());
                }
            }
            // 其他权限数据过滤
            if (dataRightFilters != null && dataRightFilters.size() > 0) {
                // Each filter gets the same list instance and may change it in place, together
                // with the record id, table name and current tenant.
                dataRightFilters.forEach(filter -> {
                    filter.filter(data, permissionFormListParam.getId(), permissionFormListParam.getTableName(), TenantContext.getCurrentTenantKey());
                    log.info("filter过滤数据: {}",filter.getClass().getName());
                });
            }
        } catch (Exception e) {
            if (log.isDebugEnabled()){
                log.debug("移除创建人本人权限异常,原始数据：{}", JSONUtil.stringify(result));
            }
            log.error("移除创建人本人权限异常：",e);
        }
        return result;
    }

    @Override
    public boolean copyPermissions(Long formSourceId, Long toSourceId, String tableName, DataRightType rightType,
                                   Long employeeId,
                                   String tenantKey) {
        // Reads every entry of the source record for this permission id and type in the given
        // tenant; a null result counts as nothing to copy and succeeds.
        List<PermissionShareBean> sourcePermissions = permissionShareService
                .getPermissionsBysourceId(rightType.getPermissionId(),formSourceId, tableName, rightType.getCode()+"", tenantKey);
        if (sourcePermissions == null){
            return true;
        }
        // 去掉创建人权限
        sourcePermissions.removeIf(b->Objects.equals(b.getTargetType(), Integer.valueOf(17)));
        Timestamp timestamp = DateUtil.getTimestamp();
        // The fetched beans are reused as the copies: each gets a new generated id, the target
        // source id, one shared timestamp for create and update, and the given employee as
        // creator.
        for (PermissionShareBean sourcePermission : sourcePermissions) {
            sourcePermission.setId(IdGenerator.generate());
            sourcePermission.setSourceId(toSourceId);
            sourcePermission.setCreateTime(timestamp);
            sourcePermission.setModuleId("ebuilder");
            sourcePermission.setSourceType(1);
            sourcePermission.setUpdateTime(timestamp);
            sourcePermission.setCreator(employeeId);
            sourcePermission.setTableName(tableName);
            sourcePermission.setPermissionId(rightType.getPermissionId());
            sourcePermission.setPermissionType(rightType.getCode());
        }
        // A null result from the batch add counts as failure.
        return BooleanUtils.isTrue(permissionShareService.add(sourcePermissions));
    }

    @Override
    public boolean addCreatorPermission(DataRightType rightType, String mainTable, Long sourceId, Long creator) {
        // Stores the creator as a target type 17 entry with no role level, the type that the share
        // browser and copyPermissions strip out.
        return addPermission(rightType, mainTable, sourceId, 17, creator);
    }
}
