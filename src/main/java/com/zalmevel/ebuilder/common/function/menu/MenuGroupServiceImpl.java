/*
 * Manages menu groups for several builder submodules, each mapped through moduleMap to a group
 * table, an item table, an app-id column and a multilingual type name. Listing and single lookup
 * read rows for the current tenant and then replace names with their multilingual values. save
 * reconciles the submitted ordered list with the app's existing groups in one transaction. It
 * updates known ids, creates the rest, deletes any group left out (refusing non-empty ones) and
 * syncs label names, and for ebuilder/page it also writes operation logs. The user and tenant
 * always come from UserContext and TenantContext at call time.
 */
package com.zalmevel.ebuilder.common.function.menu;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.enums.MultilingualType;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.function.logger.LogEntity;
import com.zalmevel.ebuilder.common.function.logger.LogOperateType;
import com.zalmevel.ebuilder.common.function.logger.LogService;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.MultilingualUtil;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("menuGroupService")
@AopClass
public class MenuGroupServiceImpl implements MenuGroupService {

    @Autowired
    private MenuGroupDao menuGroupDao;

    /**
     * Key is "module/submodule"; the value array is always read by position: 0 group table, 1 item
     * table, 2 app-id column, 3 MultilingualType constant name. It is filled only in init, so any
     * new submodule must be registered there.
     */
    private Map<String, String[]> moduleMap = new HashMap<>();

    @PostConstruct
    public void init() {
        moduleMap.put("ebuilder/page", new String[]{"ebdp_page_group", "ebdp_page", "appid", "PAGE_GROUP"});
        moduleMap.put("ebuilder/form", new String[]{"ebdf_obj_group", "ebdf_obj", "app_id", "FORM_MULTILANGSET"});
        moduleMap.put("ebuilder/flow", new String[]{"ebdf_wf_group", "ebdf_app_ref_workflow", "appid", "FLOW_MULTILANGSET"});
        moduleMap.put("edc/report", new String[]{"edc_report_group", "edc_report_dev", "appid", "REPORT_MULTILANGSET"});
    }

    /**
     * Joins the two path parts, so ("ebuilder", "page") looks up "ebuilder/page"; any unregistered
     * pair throws BusinessException instead of returning null.
     */
    private String[] getTableNames(String module, String submodule) {
        String tableKey = module + "/" + submodule;
        if (!moduleMap.containsKey(tableKey)) {
            throw new BusinessException("不支持的类型").setLogParam(module, submodule);
        }
        return moduleMap.get(tableKey);
    }

    @Override
    public List<MenuGroupEntity> listByAppId(Long appid, String module, String submodule) {
        // Uses group type 0, the same default the two-argument save and create overloads pass.
        return listByAppId(appid, module, submodule, 0);
    }

    @Override
    public List<MenuGroupEntity> listByAppId(Long appid, String module, String submodule, int groupType) {
        String[] tableNames = getTableNames(module, submodule);
        // The DAO gets the group table together with the item table and its app-id column, scoped
        // to the current tenant and group type; save later reads getCount from these entities to
        // decide whether a group may be deleted.
        List<MenuGroupEntity> menuGroupEntities = menuGroupDao.listByAppId(appid, tableNames[0], tableNames[1],
                tableNames[2], TenantContext.getCurrentTenantKey(), groupType);
        menuGroupEntities = MultilingualUtil.modifyMultilingual(menuGroupEntities, MultilingualType.valueOf(tableNames[3]), MenuGroupEntity.class);
        return menuGroupEntities;
    }

    @Override
    public MenuGroupEntity getGroupById(Long groupId, String module, String submodule) {
        String[] tableNames = getTableNames(module, submodule);
        MenuGroupEntity menuGroup = menuGroupDao.getGroupById(groupId, tableNames[0], TenantContext.getCurrentTenantKey());
        menuGroup = MultilingualUtil.modifyMultilingual(menuGroup, MultilingualType.valueOf(tableNames[3]), MenuGroupEntity.class);
        return menuGroup;
    }

    @Override
    public List<MenuGroupEntity> save(Long appid, List<MenuGroupEntity> groups, String module, String submodule) {
        return save(appid, groups, module, submodule, 0);
    }

    @Override
    @Transactional
    public List<MenuGroupEntity> save(Long appid, List<MenuGroupEntity> groups, String module, String submodule, int groupType) {
        String[] tableNames = getTableNames(module, submodule);
        List<MenuGroupEntity> existGroups = listByAppId(appid, module, submodule, groupType);
        Map<Long, List<MenuGroupEntity>> existGroupIdMap = existGroups.stream().collect(Collectors.groupingBy(MenuGroupEntity::getId));
        List<Long> oldGroupIds = existGroups.stream().map(MenuGroupEntity::getId).collect(Collectors.toList());
        List<Long> latestGroupIds = new ArrayList<>();
        Long userId = UserContext.getUserId();
        String tenantKey = TenantContext.getCurrentTenantKey();
        // Order comes purely from list position: three submitted groups get showOrder 0, 1 and 2,
        // whatever values they carried.
        int showOrder = 0;
        Timestamp now = DateUtil.getTimestamp();
        List<LogEntity> logEntities = new ArrayList<>();
        Map<String, String> multilingualMap = new HashMap<>();
        for (MenuGroupEntity group : groups) {
            group.setShowOrder(showOrder++);
            group.setAppid(appid);
            Long groupId = group.getId();
            // An id counts as existing only if it belongs to this app and group type; a null or
            // foreign id falls to create, which replaces it with a freshly generated id.
            if (groupId != null && oldGroupIds.contains(groupId)) {
                latestGroupIds.add(groupId);
                menuGroupDao.update(group, tableNames[0], now, TenantContext.getCurrentTenantKey());
                // groupingBy yields a list per id; ids are taken from stored rows, so the first
                // entry is used. Names compared here are the translated ones from listByAppId.
                MenuGroupEntity oldGroupEntity = existGroupIdMap.get(groupId).get(0);
                if (!group.getName().equals(oldGroupEntity.getName())) {
                    Map<String, Object> oldValue = new HashMap<>();
                    Map<String, Object> newValue = new HashMap<>();
                    oldValue.put("name", oldGroupEntity.getName());
                    newValue.put("name", group.getName());
                    logEntities.add(LogEntity.buildEntity(Util.null2String(group.getId()), group.getName(),
                            LogOperateType.editGroup, null, userId, tenantKey, Util.null2String(appid), oldValue, newValue));
                }
                Long nameLabelId = group.getNameLabelId();
                // Null and -1 both mean the group has no label; other label ids are collected and
                // synced in a single call after the loop.
                if (nameLabelId != null && nameLabelId != -1) {
                    multilingualMap.put(Util.null2String(nameLabelId), group.getName());
                }
            } else {
                create(group, tableNames[0], groupType);
                logEntities.add(LogEntity.buildEntity(Util.null2String(group.getId()), group.getName(),
                        LogOperateType.addGroup, null, userId, tenantKey, Util.null2String(appid)));
            }
        }
        if (Util.isNotEmpty(multilingualMap)) {
            MultilingualUtil.syncMultilingual(multilingualMap, MultilingualType.valueOf(tableNames[3]));
        }
        // Any existing group missing from the submitted list is deleted. A non-empty group throws
        // after earlier updates and inserts were already issued in this transaction.
        for (Long oldId : oldGroupIds) {
            if (latestGroupIds.contains(oldId)) {
                continue;
            }
            MenuGroupEntity oldGroupEntity = existGroupIdMap.get(oldId).get(0);
            if (oldGroupEntity.getCount() > 0) {
                throw new BusinessException("当前分组内容不为空，不能删除").setLogParam(oldId);
            }

            delete(oldId, tableNames[0]);
            logEntities.add(LogEntity.buildEntity(Util.null2String(oldId), oldGroupEntity.getName(),
                    LogOperateType.deleteGroup, null, userId, tenantKey, Util.null2String(appid)));
        }
        // Logs are written only for the ebuilder/page pair; LogService is looked up at call time
        // and skipped when no bean is returned.
        if (logEntities.size() > 0 && "ebuilder".equals(module) && "page".equals(submodule)) {
            LogService logService = EbuilderSpringUtils.getBean(LogService.class);
            if (logService != null) {
                logService.saveLog(BelongModule.EB_PAGE, logEntities);
            }
        }
        // Returns the caller's own list, now carrying showOrder, appid and generated ids for new
        // groups.
        return groups;
    }

    @Override
    public void create(MenuGroupEntity pageGroup, String tableName) {
        create(pageGroup, tableName, 0);
    }

    @Override
    public void create(MenuGroupEntity pageGroup, String tableName, int groupType) {
        // Fills id, creator, creation time and tenant before the insert, so callers need not set
        // them and any prior id is overwritten.
        pageGroup.setId(IdGenerator.generate());
        pageGroup.setCreator(UserContext.getUserId());
        pageGroup.setCreateTime(DateUtil.getTimestamp());
        pageGroup.setTenantKey(TenantContext.getCurrentTenantKey());
        menuGroupDao.create(pageGroup, tableName, groupType);
    }

    @Override
    public void delete(Long id, String tableName) {
        // Passes the current timestamp and tenant key with the id, so deletion is limited to the
        // caller's tenant.
        menuGroupDao.delete(id, tableName, DateUtil.getTimestamp(), TenantContext.getCurrentTenantKey());
    }

}
