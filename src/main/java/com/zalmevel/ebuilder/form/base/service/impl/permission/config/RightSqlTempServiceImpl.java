/*
 * Manages saved SQL templates that custom-SQL permissions point at, scoped by the caller's tenant
 * and filtered by application id. Names are stored either as plain text or as a text plus a
 * multilingual label id, and reads rebuild the multilingual map when a label id is present. Usage
 * is derived from permission records whose template id matches, grouped by the object each
 * permission belongs to. When an object moves to another application, its referenced templates are
 * copied into the new application and its permissions are repointed to the copies.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.dto.permission.RightSqlTempDto;
import com.zalmevel.ebuilder.form.base.dto.permission.RightSqlTempUsedTableVO;
import com.zalmevel.ebuilder.form.base.dto.permission.RightSqlTempUsedVO;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.permission.config.RightSqlTempService;
import com.zalmevel.ebuilder.form.bean.ebform.entity.obj.ObjParam;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.tool.DateformatEnum;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.permission.po.PermissionPO;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightSqlTempPO;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.core.service.permission.PermissionBaseService;
import com.zalmevel.ebuilder.form.core.service.permission.RightSqlTempBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class RightSqlTempServiceImpl implements RightSqlTempService, MultilangSetService {

    private static final Logger log = LoggerFactory.getLogger(RightSqlTempServiceImpl.class);
    
    @Autowired
    private RightSqlTempBaseService rightSqlTempBaseService;

    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    @Autowired
    private PermissionBaseService permissionBaseService;

    @Autowired
    private ObjBaseService objBaseService;

    @Autowired
    private ComInfoCache comInfoCache;
    
    /**
     * A null DTO returns null with nothing written; otherwise a missing id means insert and a
     * present id means update by id, and the same DTO is returned rather than a fresh read.
     */
    @Override
    public RightSqlTempDto saveOrUpdate(RightSqlTempDto sqlTemp, SimpleEmployee user) {
        if (sqlTemp == null) {
            return null;
        }
        Long id = sqlTemp.getId();
        RightSqlTempPO sqlTempPO = EBBaseEntity.convert(sqlTemp, RightSqlTempPO.class);
        // The name can arrive as a map carrying "nameAlias" and "nameAliasLabelId" or as a plain
        // value; with a map the alias becomes the stored text and the label id is stored alongside
        // it, and a null name leaves whatever the conversion copied.
        if (sqlTemp.getSqlName() != null) {
            if (sqlTemp.getSqlName() instanceof Map) {
                Map<String, Object> nameMap = (Map<String, Object>) sqlTemp.getSqlName();
                String name = Util.null2String(nameMap.get("nameAlias"));
                String nameLabelId = Util.null2String(nameMap.get("nameAliasLabelId"));
                // The map is passed to syncMultilangsetValue before its values are written to the
                // record.
                syncMultilangsetValue(nameMap);
                sqlTempPO.setSqlName(name);
                sqlTempPO.setSqlNameLabel(Util.getLongValue(nameLabelId));
            } else {
                sqlTempPO.setSqlName(Util.null2String(sqlTemp.getSqlName()));
            }
        }
        // Only new records get the common creation attributes; after saving, the generated id is
        // copied back so the caller can see which row was created.
        if (id == null) {
            //初始化新增公共属性 
            BaseEntityUtil.initBaseAttr(sqlTempPO, user);
            //新增
            rightSqlTempBaseService.save(sqlTempPO);
            sqlTemp.setId(sqlTempPO.getId());
            return sqlTemp;
        }
        // Updates only refresh the update time, leaving the creation attributes as the converted
        // DTO carries them.
        sqlTempPO.setUpdateTime(DateUtils.getCurrentTimestamp());
        rightSqlTempBaseService.updateById(sqlTempPO);
        return sqlTemp;
    }

    @Override
    public RightSqlTempDto getById(Long id, Long appId, SimpleEmployee user) {
        // The DTO is built from the stored record, so the name, edit flag and usage fields set
        // below replace what the conversion copied.
        RightSqlTempPO byId = rightSqlTempBaseService.getById(id, user.getTenantKey(), 0);
        if (byId == null) {
            return null;
        }
        RightSqlTempDto sqlTempDto = EBBaseEntity.convert(byId, RightSqlTempDto.class);
        // 校验是否开启自定义sql功能，且应用id对齐
        boolean sqlRightOpen = checkSqlRightOpen(appId);
        // Editing is allowed only when the requested application is in the configured list checked
        // by checkSqlRightOpen, whatever application the template itself belongs to.
        sqlTempDto.setCanEdit(sqlRightOpen);
        if (byId.getSqlNameLabel() != null) {
            Map<String, Object> nameMap = packingMultilangsetMap(Util.null2String(byId.getSqlName()), byId.getSqlNameLabel());
            sqlTempDto.setSqlName(nameMap);
        } else {
            sqlTempDto.setSqlName(byId.getSqlName());
        }
        // 设置使用情况
        List<PermissionPO> listBySqlId = permissionBaseService.getListBySqlId(id, user);
        if (!CollectionUtils.isEmpty(listBySqlId)) {
            sqlTempDto.setUsed(true);
            // Usage counts distinct objects, not permissions: three permissions belonging to
            // objects 5, 5 and 9 give a usedNum of 2. With no permissions, used and usedNum keep
            // their converted values.
            Map<Long, List<PermissionPO>> objIdPermissionMap = listBySqlId.stream().collect(Collectors.groupingBy(PermissionPO::getBelongId));
            List<Long> objIds = objIdPermissionMap.keySet().stream().collect(Collectors.toList());
            sqlTempDto.setUsedNum(objIds.size());
        }
        return sqlTempDto;
    }

    @Override
    public boolean deleteById(Long id, SimpleEmployee user) {
        // Deletion is limited to the caller's tenant; the result is passed through from removeById
        // without first checking for permissions that still point at this template.
        return rightSqlTempBaseService.removeById(id, user.getTenantKey());
    }

    @Override
    public List<RightSqlTempPO> getListByIds(List<Long> ids, SimpleEmployee user) {
        List<RightSqlTempPO> rightSqlTempPOS = rightSqlTempBaseService.listByIds(ids, user.getTenantKey(), 0);
        return rightSqlTempPOS;
    }

    /**
     * Returns only the records of the requested page, with the total left to getCount, which
     * applies the same filters so the page and the count stay consistent.
     */
    @Override
    public List<RightSqlTempPO> getPageList(Page<RightSqlTempPO> page, Long appId, String sqlName, SimpleEmployee user) {
        QueryWrapper<RightSqlTempPO> queryWrapper = new QueryWrapper<>();
        // 初始化基础条件
        BaseEntityUtil.initBaseQueryWrapper(queryWrapper, user);
        // An appId of null is still added as an equality condition rather than being skipped.
        queryWrapper.lambda().eq(RightSqlTempPO::getAppId, appId);
        if (Util.isNotEmpty(sqlName)) {
            queryWrapper.lambda().like(RightSqlTempPO::getSqlName, sqlName);
        }
        Page<RightSqlTempPO> result = rightSqlTempBaseService.page(page, queryWrapper);
        if (result == null) {
            // A null page or null record list both come back as an empty list, so callers can
            // iterate without null checks.
            return Collections.emptyList();
        }
        return Optional.ofNullable(result.getRecords()).orElse(Collections.emptyList());
    }

    @Override
    public int getCount(Long appId, String sqlName, SimpleEmployee user) {
        QueryWrapper<RightSqlTempPO> countQueryWrapper = new QueryWrapper<>();
        BaseEntityUtil.initBaseQueryWrapper(countQueryWrapper, user);
        countQueryWrapper.lambda().eq(RightSqlTempPO::getAppId, appId);
        if (Util.isNotEmpty(sqlName)) {
            countQueryWrapper.lambda().like(RightSqlTempPO::getSqlName, sqlName);
        }
        // The count is cast to int, so any total above the int range would not be represented
        // correctly.
        int count = (int) rightSqlTempBaseService.count(countQueryWrapper);
        return count;
    }

    /**
     * Maps each found template id to its display name, using the multilingual alias when the label
     * id yields a non-empty one and the stored name otherwise; ids with no matching record are
     * absent from the map.
     */
    @Override
    public Map<Long, String> getSqlNameMap(List<Long> ids, SimpleEmployee user) {
        List<RightSqlTempPO> rightSqlTempPOS = getListByIds(ids, user);
        Map<Long, String> result = new HashMap<>();
        for (RightSqlTempPO rightSqlTempPO : rightSqlTempPOS) {
            String name = rightSqlTempPO.getSqlName();
            if (rightSqlTempPO.getSqlNameLabel() != null) {
                Map<String, Object> nameMap = packingMultilangsetMap(Util.null2String(rightSqlTempPO.getSqlName()), rightSqlTempPO.getSqlNameLabel());
                if (Util.isNotEmpty(nameMap.get("nameAlias"))) {
                    name = Util.null2String(nameMap.get("nameAlias"));
                }
            }
            result.put(rightSqlTempPO.getId(), name);
        }
        return result;
    }

    @Override
    public boolean checkSqlRightOpen(Long appId) {
        String sqlRightAppId = ebuilderConfiguration.getSqlRightAppId();
        if (Util.isEmpty(sqlRightAppId)) {
            return false;
        }
        return Arrays.stream(sqlRightAppId.split(",")).anyMatch(rightAppId -> Util.equals(Util.getLongValue(rightAppId), appId));
    }

    @Deprecated
    @Override
    public List<RightSqlTempUsedVO> getSqlUsedList(Long id, Long pageNum, Long pageSize, SimpleEmployee user) {
        return null;
    }

    /**
     * Builds one page of the objects whose permissions use this template, each with its creation
     * time, creator and how many of its permissions reference the template.
     */
    @Override
    public RightSqlTempUsedTableVO getSqlUsedTable(Long id, Long pageNum, Long pageSize, SimpleEmployee user) {
        List<PermissionPO> listBySqlId = permissionBaseService.getListBySqlId(id, user);
        RightSqlTempUsedTableVO rightSqlTempUsedTableVO = new RightSqlTempUsedTableVO();
        rightSqlTempUsedTableVO.setTotal(0);
        if (CollectionUtils.isEmpty(listBySqlId)) {
            return rightSqlTempUsedTableVO;
        }
        // This total is replaced a few lines below by the distinct object count, so the returned
        // total counts objects, matching the paged rows.
        rightSqlTempUsedTableVO.setTotal(listBySqlId.size());

        Map<Long, List<PermissionPO>> objIdPermissionMap = listBySqlId.stream().collect(Collectors.groupingBy(PermissionPO::getBelongId));
        List<Long> objIds = objIdPermissionMap.keySet().stream().collect(Collectors.toList());
        rightSqlTempUsedTableVO.setTotal(objIds.size());
        // Missing paging arguments fall back to page 1 with 10 rows.
        Page<ObjPO> page = new Page<>(pageNum == null ? 1L : pageNum, pageSize == null ? 10L : pageSize);
        ObjParam objParam = new ObjParam();
        objParam.setIds(objIds);
        objParam.setTenantKey(user.getTenantKey());
        Page<ObjPO> resultPage = objBaseService.pageByObjParam(page, objParam, user);
        List<ObjPO> objList = resultPage == null ? null : resultPage.getRecords();
        if (resultPage != null && !CollectionUtils.isEmpty(objList)) {
            List<RightSqlTempUsedVO> result = new ArrayList<>(objList.size());
            for (ObjPO obj : objList) {
                RightSqlTempUsedVO rightSqlTempUsedVO = new RightSqlTempUsedVO();
                rightSqlTempUsedVO.setObjId(obj.getId());
                rightSqlTempUsedVO.setObjName(obj.getObjName());
                rightSqlTempUsedVO.setCreateTime(DateUtil.getDate(obj.getCreateTime(), DateformatEnum.ymdhms.getFormat()));
                // The per-object count comes from the grouping, for example an object holding two
                // permissions on this template shows 2.
                int usedCount = objIdPermissionMap.get(obj.getId()) == null ? 0 : objIdPermissionMap.get(obj.getId()).size();
                rightSqlTempUsedVO.setUsedCount(usedCount);
                Long creator = obj.getCreator();
                rightSqlTempUsedVO.setCreator(creator);
                // The creator name is filled only when the creator id is set and the employee
                // cache has an entry for it; otherwise only the id is returned.
                if (creator != null) {
                    HrmEmployeeComInfo hrmEmployeeComInfo = comInfoCache.getCacheById(HrmEmployeeComInfo.class, creator);
                    if (hrmEmployeeComInfo != null) {
                        rightSqlTempUsedVO.setCreatorName(Util.null2String(hrmEmployeeComInfo.getUsername()));
                    }
                }
                result.add(rightSqlTempUsedVO);
            }
            rightSqlTempUsedTableVO.setUsedList(result);
            return rightSqlTempUsedTableVO;
        }
        // When the object page is empty, the total is still returned but no used list is set.
        return rightSqlTempUsedTableVO;
    }

    @Override
    public void moveObjCopySqlTemp(Long objId, Long oldAppId, Long newAppId, SimpleEmployee user) {
        try {
            List<PermissionPO> permissionByObjId = Optional.ofNullable(permissionBaseService.getPermissionByObjId(objId, user)).orElse(new ArrayList<>());
            // Only custom-SQL permissions with a template id are copied; for these, orgId holds
            // the template id.
            List<PermissionPO> customSqlPermission = permissionByObjId.stream().filter(p -> p.getOrgType() == OrgType.custom_sql && p.getOrgId() != null).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(customSqlPermission)) {
                return;
            }
            List<Long> sqlTempIds = customSqlPermission.stream().map(PermissionPO::getOrgId).collect(Collectors.toList());
            List<RightSqlTempPO> rightSqlTempPOS = rightSqlTempBaseService.listByIds(sqlTempIds, user.getTenantKey());

            // 旧模板id -> 复制后的新模板id
            Map<Long, Long> sqlTempIdMap = new HashMap<>();
            List<RightSqlTempPO> newRightSqlTemps = new ArrayList<>(rightSqlTempPOS.size());
            // Each copy takes the original's content, receives fresh common attributes for the
            // caller and is placed in the new application; the originals stay in place for any
            // other object still using them.
            for (RightSqlTempPO rightSqlTempPO : rightSqlTempPOS) {
                RightSqlTempPO newRightSqlTemp = EBBaseEntity.convert(rightSqlTempPO, RightSqlTempPO.class);
                BaseEntityUtil.initBaseAttr(newRightSqlTemp, user);
                newRightSqlTemp.setAppId(newAppId);
                newRightSqlTemps.add(newRightSqlTemp);
                // Records each old template id against the id its copy carries here, so the
                // permissions below can be repointed.
                sqlTempIdMap.put(rightSqlTempPO.getId(), newRightSqlTemp.getId());
            }
            rightSqlTempBaseService.saveBatch(newRightSqlTemps);
            for (PermissionPO permissionPO : customSqlPermission) {
                // Several permissions that share one template all point at the same single copy,
                // since the map has one entry per old id.
                permissionPO.setOrgId(sqlTempIdMap.get(permissionPO.getOrgId()));
            }
            permissionBaseService.updateBatchById(customSqlPermission);
        } catch (Exception e) {
            log.error("moveObjCopySqlTemp error", e);
        }
    }

}
