/*
 * Stores the buttons of list components together with their view data rights, matching each button
 * by component id and button id. Button maps from a component's config become items that are
 * created, reconciled against stored rows, or deleted for a whole component. When stored buttons
 * are read back, their view rights are attached, and those rights are then merged into each list
 * component's button config. During reconciliation a button that matches a stored one on component
 * id plus button id keeps the stored id. Share ids that no item claims any more are deleted.
 */
package com.zalmevel.ebuilder.designer.sdk.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Sets;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.common.mybatis.permission.service.PermissionShareService;
import com.zalmevel.ebuilder.common.function.right.DataRightRequest;
import com.zalmevel.ebuilder.common.function.right.DataRightService;
import com.zalmevel.ebuilder.common.function.right.DataRightVO;
import com.zalmevel.ebuilder.common.function.right.enums.DataRightType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.designer.sdk.dao.ListButtonDao;
import com.zalmevel.ebuilder.designer.sdk.dto.ListButtonItem;
import com.zalmevel.ebuilder.designer.sdk.service.ListButtonService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service on the MyBatis-Plus base service. Most storage goes through the injected
 * ListButtonDao rather than the inherited helpers.
 */
@Service
public class ListButtonServiceImpl extends ServiceImpl<ListButtonDao, ListButtonItem> implements ListButtonService {

    @Autowired
    private DataRightService dataRightService;

    @Autowired
    private ListButtonDao listButtonDao;

    @Autowired
    private PermissionShareService permissionShareService;

    /**
     * Source table name passed to every permission-share and data-right call, so shares are looked
     * up and deleted within this table's scope.
     */
    private static final String tableName = "ebdd_list_btn";

    @Override
    public void batchCreate(List<ListButtonItem> listButtonItemList) {
        if (Util.isEmpty(listButtonItemList)) {
            return;
        }

        //生成id并保存权限
        listButtonItemList.forEach(item -> {
            // Each item gets a fresh generated id before its permissions are saved. The empty set
            // passes no stored share ids, unlike batchUpdate, which passes the ids already stored.
            item.setId(IdGenerator.generate());
            item.saveOrUpdatePermissions(Sets.newHashSet());
        });

        //批量插入按钮
        if (listButtonItemList.size() > 0) {
            listButtonDao.batchInsert(listButtonItemList);
        }
    }

    @Override
    public void batchUpdate(List<ListButtonItem> listButtonItemList, String tenantKey) {
        if (Util.isEmpty(listButtonItemList)) {
            return;
        }

        // The distinct component ids of the incoming items decide which stored buttons are loaded
        // and compared.
        Set<String> compIs = listButtonItemList.stream().map(ListButtonItem::getCompId).collect(Collectors.toSet());
        if (Util.isEmpty(compIs)) {
            return;
        }
        //拿到已经有的按钮
        List<ListButtonItem> existsItems = listButtonDao.listWithNoPermission(tenantKey, new ArrayList<>(compIs), 0);

        // 获取已有按钮的数据权限
        List<PermissionShareBean> existsShareBeans = permissionShareService.getBySourceIds(
                existsItems.stream().map(BaseEntity::getId).collect(Collectors.toList()),
                tenantKey, tableName, DataRightType.VIEW.getPermissionId());
        // 转换为权限分享id集合
        Set<String> existsPermissionIdsBeforeSaveOrUpdate = existsShareBeans.stream()
                .map(BaseEntity::getId).map(Util::null2String).collect(Collectors.toSet());
        //处理更新之后的权限
        Set<String> existsPermissionsAfterSaveOrUpdate = new HashSet<>();
        //获取已经有的compId+buttonId 和数据id的映射关系
        Map<String, Long> btnIdDataIdMap = existsItems.stream()
                .collect(Collectors.toMap(e -> e.getCompId() + e.getButtonId(), BaseEntity::getId, (a, b) -> a));
        //按钮循环
        for (ListButtonItem item : listButtonItemList) {
            // A button that matches a stored one reuses its id, so share records tied to that
            // source id stay valid. Any other button gets a new id.
            Long id = btnIdDataIdMap.get(item.getCompId() + item.getButtonId());
            if (id == null) {
                id = IdGenerator.generate();
            }
            item.setId(id);
            //更新权限
            Set<String> ids = item.saveOrUpdatePermissions(existsPermissionIdsBeforeSaveOrUpdate);
            //添加
            existsPermissionsAfterSaveOrUpdate.addAll(ids);
        }
        // 剩余的没有用到的权限，删除
        existsPermissionIdsBeforeSaveOrUpdate.removeAll(existsPermissionsAfterSaveOrUpdate);
        // Unclaimed share ids are those stored before minus those any item returned. For example,
        // before {10,11,12} and claimed {10,12} leave 11, which is parsed back to Long and
        // deleted.
        permissionShareService.delete(existsPermissionIdsBeforeSaveOrUpdate.stream()
                .map(Long::parseLong).collect(Collectors.toList()), tableName, DataRightType.VIEW.getPermissionId());

        // These set lookups use ListButtonItem's own equals and hashCode, so which items count as
        // new or removed depends on how that type defines equality.
        Set<ListButtonItem> existsSet = new HashSet<>(existsItems);
        Set<ListButtonItem> newSet = new HashSet<>(listButtonItemList);
        //找出新的
        List<ListButtonItem> itemsToAdd = listButtonItemList.stream()
                .filter(item -> !existsSet.contains(item))
                .collect(Collectors.toList());

        //找出需要删除的
        List<ListButtonItem> itemsToRemove = existsItems.stream()
                .filter(item -> !newSet.contains(item))
                .collect(Collectors.toList());
        // 移除数据权限
        itemsToRemove.stream().filter(b -> Objects.nonNull(b) && Objects.nonNull(b.getId()))
                .map(BaseEntity::getId)
                .forEach(rmId -> dataRightService.deletePermission(rmId, tableName, DataRightType.VIEW));
        // Each removed button's view rights are deleted one call per id above, and then its rows
        // are removed in a single call by data id.
        List<Long> dataIds = itemsToRemove.stream().map(BaseEntity::getId).filter(Objects::nonNull)
                .collect(Collectors.toList());
        if (Util.isNotEmpty(dataIds)) {
            listButtonDao.removeAllByDataIds(tenantKey, dataIds);
        }
        //插入新的
        if (itemsToAdd.size() > 0) {
            // Only items not found among the stored ones are inserted. Stored items that still
            // match are not rewritten by this method.
            listButtonDao.batchInsert(itemsToAdd);
        }
    }

    @Override
    public void batchDelete(List<String> compIds, String tenantKey) {
        if (Util.isEmpty(compIds)) {
            return;
        }
        // Rows are loaded before removal so their ids are still known for the per-id permission
        // cleanup that follows.
        List<ListButtonItem> needRemovedItems = listButtonDao.listWithNoPermission(tenantKey, new ArrayList<>(compIds), 0);
        listButtonDao.removeAll(tenantKey, compIds);

        for (ListButtonItem needRemovedItem : needRemovedItems) {
            // This overload takes no right type, unlike the VIEW-specific call in batchUpdate.
            dataRightService.deletePermission(needRemovedItem.getId(), tableName);
        }
    }

    @Override
    public List<ListButtonItem> listByCompIds(String tenantKey, List<String> listCompIds) {
        // With no component ids, an empty list is returned and the database is never queried.
        if (Util.isEmpty(listCompIds)) {
            return new ArrayList<>();
        }

        //获取按钮列表
        List<ListButtonItem> existsItems = listButtonDao.listWithNoPermission(tenantKey, listCompIds, 0);

        //获取权限
        List<Long> sourceIds = existsItems.stream().map(BaseEntity::getId).collect(Collectors.toList());
        // With no stored buttons, the rights query is skipped and an empty list is returned.
        if (sourceIds.size() == 0) {
            return new ArrayList<>();
        }

        List<DataRightVO> dataRightVOS = dataRightService.listBySourceIds(tableName, sourceIds, tenantKey, DataRightType.VIEW);
        // Rights are grouped by source id, so each button receives only the rights whose source id
        // equals its own id.
        Map<Long, List<DataRightVO>> sourceIdMap = dataRightVOS.stream().collect(Collectors.groupingBy(DataRightVO::getSourceId));

        for (ListButtonItem existsItem : existsItems) {
            List<DataRightVO> btnDataRightVOs = sourceIdMap.get(existsItem.getId());
            if (btnDataRightVOs != null) {
                DataRightRequest dataRightRequest = existsItem.getDataRightRequest();
                // When the button has no request yet, one is created with an empty rights list so
                // that addAll below has a target. An existing request has its rights appended to.
                if (dataRightRequest == null) {
                    existsItem.setDataRightRequest(new DataRightRequest());
                    existsItem.getDataRightRequest().setRights(new ArrayList<>());
                }
                existsItem.getDataRightRequest().getRights().addAll(btnDataRightVOs);
            }
        }
        return existsItems;
    }

    @Override
    public void fillButtonPermissionInfo(List<LayoutComponentEntity> comps, String tenantKey) {
        if (comps.size() == 0) {
            return;
        }

        // Stored buttons are fetched only for components of type "NList". Other components are
        // left unchanged by the loop except for the config write-back.
        List<ListButtonItem> listButtonRightItems = this.listByCompIds(tenantKey, comps.stream()
                .filter(c -> "NList".equals(c.getType()))
                .map(LayoutComponentEntity::getId)
                .collect(Collectors.toList()));

        // Nested map from component id to button id to item. For a duplicate button id the first
        // item is kept.
        Map<String, Map<String, ListButtonItem>> nListBtnItemMap = listButtonRightItems.stream()
                .collect(Collectors.groupingBy(ListButtonItem::getCompId,
                        Collectors.toMap(ListButtonItem::getButtonId, Function.identity(), (item1, item2) -> item1)));

        for (LayoutComponentEntity comp : comps) {
            Map<String, Object> config = comp.getConfigMap();
            String type = comp.getType();
            String compId = comp.getId();
            // Enrichment applies only when buttonConfig is itself a Map. Buttons are matched
            // through their "id" value.
            if ("NList".equals(type) && config.get("buttonConfig") instanceof Map) {
                Map<String, Object> btnConfig = MapUtils.getMapObject(config, "buttonConfig");
                List<Map<String, Object>> btns = MapUtils.getListMapObject(btnConfig, "btns", new ArrayList<>());
                // A component with no stored buttons gets an empty map, so every one of its
                // buttons is skipped.
                Map<String, ListButtonItem> btnIdMap = Optional.ofNullable(nListBtnItemMap.get(compId)).orElse(new HashMap<>());
                for (Map<String, Object> btn : btns) {
                    String btnId = Util.null2String(btn.get("id"));
                    ListButtonItem item = btnIdMap.get(btnId);
                    if (item == null || item.getDataRightRequest() == null) {
                        continue;
                    }

                    List<Map<String, Object>> startList = new ArrayList<>();
                    List<DataRightVO> rights = item.getDataRightRequest().getRights();
                    if (rights == null) {
                        continue;
                    }

                    // A button without a "permissions" key receives the full stored rights as
                    // maps. Otherwise its existing entries are enriched in place below.
                    if (!btn.containsKey("permissions")) {
                        rights.forEach(e -> startList.add(JSONUtil.convertBeanToMap(e)));
                        btn.put("permissions", startList);
                        continue;
                    }

                    // Stored rights are indexed by share key. When two rights share a key, the
                    // first one wins.
                    Map<String, Map<String, Object>> shareKeyMap = rights.stream()
                            .collect(Collectors.toMap(DataRightVO::getShareKey, JSONUtil::convertBeanToMap, (v1, v2) -> v1));

                    List<Map<Object, Object>> permissions = (List) Optional.ofNullable(MapUtils.getListMapObject(btn, "permissions")).orElse(new ArrayList<>());
                    for (Map<Object, Object> permission : permissions) {
                        String shareKey = MapUtils.getString(permission, "shareKey");
                        Map<String, Object> fullPermissionInfo = shareKeyMap.get(shareKey);
                        if (fullPermissionInfo != null) {
                            // putAll overwrites matching keys with stored values and keeps keys
                            // that exist only in the config. For example, {shareKey:k, x:1} merged
                            // with {shareKey:k, x:2, y:3} becomes {shareKey:k, x:2, y:3}.
                            permission.putAll(fullPermissionInfo);
                        }
                    }
                }
            }
            // The config map was changed in place, and it is set back on the component so the
            // component carries the enriched buttons.
            comp.setConfigMap(config);
        }


    }

    @Override
    public List<ListButtonItem> listButtonItemToEntityList(Map<String, Object> configMap, String compId, Long userId, Timestamp timestamp, String tenantKey) {
        // Returns an empty list when buttonConfig or btns is missing. Otherwise each button map
        // becomes one item carrying the given component, tenant, user and timestamp.
        Map<String, Object> btnMap = MapUtils.getMapObject(configMap, "buttonConfig");
        if (btnMap == null) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> buttons = MapUtils.getListMapObject(btnMap, "btns");
        if (buttons == null) {
            return new ArrayList<>();
        }
        return buttons.stream().map(btn -> new ListButtonItem(compId, tenantKey, userId, timestamp, btn))
                .collect(Collectors.toList());
    }
}
