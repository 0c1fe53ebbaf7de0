/*
 * Keeps one search-group record per targetId and tenant. saveByTarget looks the target up, then
 * either creates the record with a new id and createTime or updates the existing row by targetId
 * with updateTime. copyGroupByTargetId reads one target's record and saves it under another target
 * through the same path. handleMultilingSet rewrites groupsJson so each group's content map
 * carries a nameAlias for the given employee.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterGroup;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterGroupDao;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListFilterGroupService;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
* @Description: 表单列表的搜索分组
*/
@Service("ebuilderform_EbCommonListFilterGroupServiceImpl")
@AopClass
public class EbCommonListFilterGroupServiceImpl implements EbCommonListFilterGroupService {

    @Autowired
    private EbCommonListFilterGroupDao ebCommonlistFilterGroupDao;

    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    private final static Logger log = LoggerFactory.getLogger(EbCommonListFilterGroupServiceImpl.class);
    /**
     * @Description: 保存
     */
    @Override
    public void create(ListFilterGroup listFilterGroup) {
        if (listFilterGroup == null){
            return;
        }
        // A caller-supplied id is kept; only a null id gets a generated one.
        if (listFilterGroup.getId() == null) {
            Long id = IdGenerator.generate();
            listFilterGroup.setId(id);
        }
        this.ebCommonlistFilterGroupDao.create(listFilterGroup);
    }

    /**
     * @Description: 根据targetId修改
     */
    @Override
    public int updateByTargetId(ListFilterGroup listFilterGroup) {
        if (listFilterGroup == null || listFilterGroup.getTargetId() == null){
            return 0;
        }
        // Returns the DAO's count; a null record or targetId returns 0 without a DAO call.
        int count = this.ebCommonlistFilterGroupDao.updateByTargetId(listFilterGroup);
        return count;
    }

    /**
     * @Description: 根据targetId保存
     */
    @Override
    public void saveByTarget(ListFilterGroup listFilterGroup) {
        if (listFilterGroup == null || listFilterGroup.getTargetId() == null){
           return;
        }
        Long targetId = listFilterGroup.getTargetId();
        String tenantKey = listFilterGroup.getTenantKey();
        // The lookup uses the record's own tenantKey; an empty tenantKey makes getBytargetId
        // return null, so the record is always created in that case.
        ListFilterGroup filterGroup = getBytargetId(targetId, tenantKey);
        Timestamp currentTime = DateUtils.getCurrentTimestamp();
        if (filterGroup == null){
            listFilterGroup.setCreateTime(currentTime);
            create(listFilterGroup);
        }else {
            listFilterGroup.setUpdateTime(currentTime);
            updateByTargetId(listFilterGroup);
        }
    }

    /**
     * @Description: 根据targetId查询
     */
    @Override
    public ListFilterGroup getBytargetId(Long targetId, String tenantKey) {
        if (targetId == null || StringUtils.isEmpty(tenantKey)){
            return null;
        }
        ListFilterGroup listFilterGroup = this.ebCommonlistFilterGroupDao.getByTargetId(targetId, tenantKey);
        return listFilterGroup;
    }

    /**
     * @Description: 根据targetId，复制给另一个targetId
     */
    @Override
    public ListFilterGroup copyGroupByTargetId(Long targetId, Long newTargetId, String tenantKey) {
        // Either id missing is logged and yields null without touching data; a source target
        // without a group also yields null.
        if (targetId == null || newTargetId == null){
            log.info("为正确传入targetId，复制列表搜索分组失败："+targetId+","+newTargetId);
            return null;
        }
        ListFilterGroup listFilterGroup = getBytargetId(targetId, tenantKey);
        if (listFilterGroup == null) {
            return null;
        }
        Timestamp currentTime = DateUtils.getCurrentTimestamp();
        // Clearing the id lets create generate a fresh one; if newTargetId already has a group,
        // saveByTarget updates that row instead and the returned object keeps a null id.
        listFilterGroup.setId(null);
        listFilterGroup.setCreateTime(currentTime);
        listFilterGroup.setTargetId(newTargetId);
        saveByTarget(listFilterGroup);
        return listFilterGroup;
    }

    @Override
    public void handleMultilingSet(ListFilterGroup listFilterGroup, Long employeeId, String tenantKey) {
        // A null record or empty groupsJson leaves the record untouched.
        if (Util.isNotEmpty(listFilterGroup)) {
            String grupsJson = listFilterGroup.getGroupsJson();
            if (Util.isNotEmpty(grupsJson)) {
                // Each element is one group; only those whose content is a map get a nameAlias,
                // others are written back unchanged.
                List<Map<String, Object>> groupsList = JSONUtil.parse(grupsJson, List.class);
                for (Map<String, Object> groupMap : groupsList) {
                    if (groupMap.get("content") instanceof Map) {
                        Map<String,Object> content=(Map) groupMap.get("content");
                        // content is modified in place, so the list serialized below already holds
                        // the alias.
                        String nameAlias = mutilangSetUtil.getMultilangSetName(content,employeeId,tenantKey);
                        content.put("nameAlias",nameAlias);
                        groupMap.put("content",content);
                    }
                }
                // Re-serialized whenever groupsJson is not empty, even if no group had map
                // content.
                grupsJson = JSONUtil.stringify(groupsList);
                listFilterGroup.setGroupsJson(grupsJson);
            }
        }
    }

}
