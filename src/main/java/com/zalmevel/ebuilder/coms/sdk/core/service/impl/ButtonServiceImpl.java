/*
 * Works out which buttons a page component shows and, for row positions, on which rows of the
 * given list data each may act. Both public methods load the component through BaseServiceImpl and
 * resolve its enabled plugin package. They then append the buttons of each ButtonAdvice for the
 * component type after the buttons they gather themselves. getButtonList draws on stored button
 * rows and data-permission SQL, while getButtonListForRow reads the button config inside the
 * component and checks permission entries and filter conditions against rows. Duplicate button ids
 * are collapsed at the end, and only buttons with a right are returned.
 */
package com.zalmevel.ebuilder.coms.sdk.core.service.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.common.mybatis.permission.service.PermissionShareService;
import com.zalmevel.ebuilder.common.function.right.DataRightUtil;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentPluginPackage;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.ComponentUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.api.bo.RowButtonBO;
import com.zalmevel.ebuilder.coms.api.dto.ButtonDto;
import com.zalmevel.ebuilder.coms.api.dto.CommonButtonDto;
import com.zalmevel.ebuilder.coms.sdk.core.ComponentFactory;
import com.zalmevel.ebuilder.coms.sdk.core.advice.button.ButtonAdvice;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.BaseConfig;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.core.enums.ComponentType;
import com.zalmevel.ebuilder.coms.sdk.core.service.ButtonService;
import com.zalmevel.ebuilder.coms.sdk.core.service.CustomPermissionService;
import com.zalmevel.ebuilder.coms.sdk.core.service.PluginService;
import com.zalmevel.ebuilder.coms.sdk.core.util.DataFilterByFilterTreeUtil;
import com.zalmevel.ebuilder.coms.sdk.dao.ListButtonDao;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ButtonServiceImpl implements ButtonService {
    /**
     * Supplies the stored button rows of a component and runs the permission SQL built in
     * listWithPermission.
     */
    @Autowired
    private ListButtonDao listButtonDao;
    /**
     * Decides, per permission entry in getButtonListForRow, whether the current employee holds the
     * share.
     */
    @Autowired
    private CustomPermissionService customPermissionService;
    @Autowired
    private PermissionShareService permissionShareService;


    @Override
    public List<ButtonDto> getButtonList(Long pageId, String compId, String extendParams, String currentTenantKey) {
        // getComponentEntity supplies the type, plugin package id and config that every later step
        // reads.
        BaseServiceImpl baseService = (BaseServiceImpl) EbuilderSpringUtils.getBeanByName(BaseServiceImpl.class.getTypeName());
        LayoutComponentEntity componentEntity = baseService.getComponentEntity(pageId, compId);
        // 获取插件包
        ComponentPluginPackage pluginPackage = EbuilderSpringUtils.getBean(PluginService.class).getEnabledComponentPluginPackage(componentEntity.getRefPluginPackageId(), currentTenantKey);
        List<ButtonDto> commonButtonPermission = getCommonButtons(compId, currentTenantKey);
        List<ButtonDto> pluginButtons = new ArrayList<>();
        // Advices come in order for this component type and plugin package, and their buttons are
        // appended after the common ones, which decides who wins in the dedupe below.
        List<ButtonAdvice> buttonAdvices = ComponentFactory.getOrderedAdviceList(ComponentType.valueOf(componentEntity.getType()), ButtonAdvice.class, pluginPackage);
        String appId = getAppId(componentEntity);
        for (ButtonAdvice buttonAdvice : buttonAdvices) {
            // A fresh map is parsed for each advice, so a value one advice puts into its map is
            // not seen by the next; appId is always set, as an empty string when the component has
            // no dataset.
            Map<String, Object> extendParamsMap = new HashMap<>();
            if (Util.isNotEmpty(extendParams)) {
                extendParamsMap = JSONUtil.parse(extendParams, new TypeReference<HashMap<String, Object>>() {
                });
            }
            extendParamsMap.put("appId", appId);
            List<ButtonDto> extendButtonPermissions = buttonAdvice.getButtonList(pageId, compId, extendParamsMap);
            pluginButtons.addAll(extendButtonPermissions);
        }
        // 合并按钮权限集合
        commonButtonPermission.addAll(pluginButtons);

        // Dedupe by buttonId: a later entry with the same id replaces the value but keeps the
        // earlier slot in LinkedHashMap order, so an advice button overrides a common one.
        // Example: common [A, B] plus advice [B'] gives [A, B'].
        Map<String, ButtonDto> distinctMap = new LinkedHashMap<>();
        for (ButtonDto buttonDto : commonButtonPermission) {
            distinctMap.put(buttonDto.getButtonId(), buttonDto);
        }
        // Runs after the dedupe, so an advice can hide a common button by returning the same id
        // without a right.
        distinctMap.entrySet().removeIf(e -> !e.getValue().getHasRight());
        return new ArrayList<>(distinctMap.values());
    }

    /**
     * Builds the stored buttons of the component, each marked with a right and with empty id
     * lists. all_teams buttons always enter; the others enter when they have no permission record
     * or when the permission SQL returns them.
     */
    private List<ButtonDto> getCommonButtons(String compId, String currentTenantKey) {
        List<ButtonDto> result = new ArrayList<>();
        // 列表上已绑定的按钮
        List<Map<String, Object>> allBtns = listButtonDao.listWithNoPermission(currentTenantKey, compId);
        // Stays false when every stored row belongs to all_teams, which ends the method before any
        // permission query.
        boolean hasPermissionCheck = false;
        // all_teams 的按钮无需验证权限，直接加入
        for (Map<String, Object> btn : allBtns) {
            if ("all_teams".equals(btn.get("tenantKey"))) {
                String btnId = Util.null2String(btn.get("buttonId"));
                result.add(new ButtonDto(btnId, true, new ArrayList<>(), new ArrayList<>()));
            } else {
                hasPermissionCheck = true;
            }
        }
        if (!hasPermissionCheck) {
            return result;
        }
        // 根据按钮id列表查询出设置了权限的按钮ids
        Set<Long> ids = new HashSet<>(listButtonDao.listButtonPermissionIds(currentTenantKey,
                allBtns.stream().map(btn -> Util.getLongValue(btn.get("id"))).collect(Collectors.toList())));
        // 过滤出无权限验证信息的按钮
        if (ids.size() < allBtns.size()) {
            // Drops rows that have a permission record, leaving buttons open to everyone.
            // all_teams rows are still in the list and are added a second time, which the dedupe
            // in getButtonList collapses. Example: rows A (all_teams), B, C with a record only for
            // C add A and B here.
            allBtns.removeIf(btn -> ids.contains(Util.getLongValue(btn.get("id"))));
            for (Map<String, Object> btn : allBtns) {
                String btnId = Util.null2String(btn.get("buttonId"));
                result.add(new ButtonDto(btnId, true, new ArrayList<>(), new ArrayList<>()));
            }
        }
        // Buttons with a permission record enter only through the permission query, which runs
        // over all rows of the component, so rows already added may come back and are collapsed by
        // the dedupe in getButtonList.
        if (ids.size() > 0) {
            List<Map<String, Object>> btnList = listWithPermission(compId, currentTenantKey);
            for (Map<String, Object> btn : btnList) {
                String btnId = Util.null2String(btn.get("buttonId"));
                result.add(new ButtonDto(btnId, true, new ArrayList<>(), new ArrayList<>()));
            }
        }
        return result;
    }

    /**
     * 查询组件上绑定的按钮列表，如果有权限设置，那么还要考虑权限控制逻辑
     */
    private List<Map<String, Object>> listWithPermission(String compId, String currentTenantKey) {
        List<Map<String, Object>> paramsMap = new ArrayList<>();
        // paramsMap lists the values in the same order as the two placeholders, tenant first, then
        // component id; getPermissionSQL wraps the query with the permission condition for the
        // current user id.
        String sql = "select a.id, a.comp_id as compId, a.button_id as buttonId, a.tenant_key as tenantKey " +
                "from ebdd_list_button_item a where a.tenant_key = ? and a.delete_type = 0 and a.comp_id = ?";
        paramsMap.add(MapUtils.of("tenant_key", currentTenantKey));
        paramsMap.add(MapUtils.of("comp_id", compId));
        String permissionSql = DataRightUtil.getPermissionSQL(sql, paramsMap,
                "ebdd_list_btn", "ebdcomm_view", "1",
                UserContext.getUserId(),
                currentTenantKey);
        List<Map<String, Object>> btnList = listButtonDao.listWithPermission(permissionSql);
        return btnList;
    }

    @Override
    public List<ButtonDto> getButtonListForRow(Long pageId, String compId, CommonButtonDto.PositionType position, List<Map<String, Object>> listData, String extendParams, String currentTenantKey) {
        // Parsed once; this same map object reaches every advice below through its RowButtonBO.
        Map<String, Object> extendParamsMap = new HashMap<>();
        if (Util.isNotEmpty(extendParams)) {
            extendParamsMap = JSONUtil.parse(extendParams, new TypeReference<HashMap<String, Object>>() {
            });
        }
        // Needs a user in UserContext; each permission share is checked against this employee id.
        SimpleEmployee user = UserContext.getUser().getUser();
        Long employeeId = user.getEmployeeId();
        BaseServiceImpl baseService = (BaseServiceImpl) EbuilderSpringUtils.getBeanByName(BaseServiceImpl.class.getTypeName());
        LayoutComponentEntity componentEntity = baseService.getComponentEntity(pageId, compId);
        // 获取插件包
        ComponentPluginPackage pluginPackage = EbuilderSpringUtils.getBean(PluginService.class).getEnabledComponentPluginPackage(componentEntity.getRefPluginPackageId(), currentTenantKey);
        Map<String, Object> configMap = componentEntity.getConfigMap();
        String appId = getAppId(componentEntity);
        // baseConfig supplies the dataset the row filters run on; the buttons come from
        // buttonConfig.btns, an empty list when conversion yields null.
        BaseConfig baseConfig = JSONUtil.convertMapToBean(configMap, BaseConfig.class);
        Map<?, ?> buttonConfig = (Map<?, ?>) configMap.get("buttonConfig");
        List<Map<String, Object>> buttonObjectList = MapUtils.getListMapObject(buttonConfig, "btns");

        List<CommonButtonDto> buttonList
                = Optional.ofNullable(JSONUtil.convertObjectToBean(buttonObjectList, new TypeReference<List<CommonButtonDto>>() {
        })).orElse(new ArrayList<>());

        // The ids of all stored button rows of the component are the source ids for loading every
        // permission share in one call.
        List<Map<String, Object>> basicButtonInfoList = listButtonDao.listWithNoPermission(currentTenantKey, compId);
        Set<Long> permissionIds = basicButtonInfoList.stream().map(item -> Util.getLongValue(item.get("id"))).collect(Collectors.toSet());
        Map<Long, PermissionShareBean> permissionIdMap = getPermissionShareBeansByButtonIds(permissionIds, currentTenantKey);
        List<ButtonDto> result = new ArrayList<>();
        // Button ids referenced by enabled group buttons, with the positions those groups show in.
        Map<String, Set<CommonButtonDto.PositionType>> groupButtonRef = getGroupButtonRef(buttonList);
        for (CommonButtonDto button : buttonList) {
            // A disabled button is still handled when an enabled group references it; it then also
            // takes the group's positions.
            if (Util.getIntValue(button.getEnable()) !=1 && groupButtonRef.get(button.getId()) == null) {
                continue;
            }
            // DATASET_PERMISSION buttons are never returned by this config loop.
            if ("DATASET_PERMISSION".equals(button.getPermissionType())) {
                continue;
            }

            boolean isButtonForRow = false;
            List<CommonButtonDto.PositionType> showPositions = button.getShowPosition();
            Set<CommonButtonDto.PositionType> positionTypes = groupButtonRef.get(button.getId());
            if (positionTypes != null) {
                // Adds the group positions to the button's own list in place, so the parsed config
                // object is changed.
                showPositions.addAll(positionTypes);
            }

            for (CommonButtonDto.PositionType showPosition : showPositions) {
                // Only the three row positions count, and only when equal to the requested one;
                // for any other requested position this loop adds nothing and only advice buttons
                // can come back.
                if (showPosition == position && (showPosition == CommonButtonDto.PositionType.lineEnd || showPosition == CommonButtonDto.PositionType.LineSwipeLeft || showPosition == CommonButtonDto.PositionType.LineEndDropDown)) {
                    isButtonForRow = true;
                    break;
                }
            }
            if (isButtonForRow) {
                CommonButtonDto.CommonCondition commonCondition = button.getCondition();
                FilterTree commonFilter = null;
                // The condition counts only when conditionEnable is exactly 1 and a condition
                // exists; commonFilter stays null otherwise.
                boolean conditionEnable = Integer.valueOf(1).equals(button.getConditionEnable());
                if (conditionEnable && commonCondition != null) {
                    commonFilter = FilterTree.from(commonCondition.getFilter(), commonCondition.getFilterIsNull());
                }
                ButtonDto buttonDto = new ButtonDto(button.getId(), false, new ArrayList<>(), new ArrayList<>());
                boolean hasId = true;
                String primaryKey = "id";
                // The first row alone decides the key: a non-empty id means rows are matched by
                // id, otherwise by NLIST_DATA_UNIQUE_KEY. With empty listData the key stays id and
                // hasId stays true.
                if (listData.size() > 0) {
                    hasId = Util.isNotEmpty(listData.get(0).get(primaryKey));
                    if (!hasId) {
                        primaryKey = "NLIST_DATA_UNIQUE_KEY";
                    }
                }
                List<Map<String, Object>> permissions = button.getPermissions();
                // Case 1: no permission entries but an enabled common filter, so the right depends
                // only on which rows the filter selects.
                if (Util.isEmpty(permissions) && conditionEnable && Util.isNotEmpty(commonFilter)) {
                    // A SQL or HTTP condition is evaluated only when rows carry an id; otherwise
                    // no rows are selected, and the button enters the result without a right, to
                    // be dropped by mergeButtons.
                    if (!commonFilter.isSqlHttpCondition() || hasId) {
                        List<Map<String, Object>> select = DataFilterByFilterTreeUtil.filter(primaryKey, listData, baseConfig.getDataset(), commonFilter);
                        addHasRightButton(buttonDto, select);
                    }
                    buttonDto.setHasRight(buttonDto.getFrontIds().size() > 0 || buttonDto.getDataIds().size() > 0);
                    result.add(buttonDto);
                } else if (!Objects.isNull(permissions) && permissions.size() != 0 ||
                        conditionEnable && commonFilter != null && !commonFilter.isEmpty()) {
                    // Case 2: every entry is checked against the same buttonDto, so row ids add up
                    // across granting entries and that one object is added once per granting
                    // entry; mergeButtons meets it with itself and leaves it unchanged. A button
                    // no entry grants is absent.
                    for (Map<String, Object> permission : permissions) {
                        // shareKey is matched against share bean ids; a missing key gives null,
                        // which is passed to hasRight as it is.
                        PermissionShareBean permissionShareBean = permissionIdMap.get(Util.getLongValue(permission.get("shareKey")));
                        boolean hasRight = customPermissionService.hasRight(permissionShareBean, employeeId);
                        if (hasRight && (Util.isNotEmpty(permission.get("condition")) || Util.isNotEmpty(commonFilter))) {
                            Map<String, Object> condition = MapUtils.getMapObject(permission, "condition");
                            Map<String, Object> filterMap = MapUtils.getMapObject(condition, "filter");
                            // filterIsNull defaults to true when the entry's condition lacks it,
                            // and it replaces the flag of the merged or copied filter.
                            boolean isFilterNull = MapUtils.getBoolean(condition, "filterIsNull", true);
                            FilterTree filter = FilterTree.from(filterMap);
                            if (Util.isNotEmpty(filter) || Util.isNotEmpty(commonFilter)) {
                                if (Util.isNotEmpty(filter)) {
                                    // The entry's own filter merged with the common filter;
                                    // commonFilter is null here when no common condition is
                                    // enabled.
                                    filter = filter.merge(commonFilter);
                                } else {
                                    // A copy of the common filter, so this permission's flag
                                    // below does not change it for the later permissions.
                                    filter = FilterTree.from(commonCondition.getFilter(), commonCondition.getFilterIsNull());
                                }
                                filter.setFilterIsNull(isFilterNull);
                                if (!filter.isSqlHttpCondition() || hasId) {
                                    List<Map<String, Object>> select = DataFilterByFilterTreeUtil.filter(primaryKey, listData, baseConfig.getDataset(), filter);
                                    addHasRightButton(buttonDto, select);
                                }
                                buttonDto.setHasRight(buttonDto.getFrontIds().size() > 0 || buttonDto.getDataIds().size() > 0);
                                result.add(buttonDto);
                            } else {
                                // A right without any usable filter makes the button apply to
                                // every row.
                                buttonDto.setHasRight(true);
                                addHasRightButton(buttonDto, listData);
                                result.add(buttonDto);
                            }
                        } else {
                            if (hasRight) {
                                buttonDto.setHasRight(true);
                                addHasRightButton(buttonDto, listData);
                                result.add(buttonDto);
                            }
                        }
                    }
                } else {
                    // Case 3: no permission entries and no condition, so the button applies to
                    // every row given.
                    buttonDto.setHasRight(true);
                    addHasRightButton(buttonDto, listData);
                    result.add(buttonDto);
                }
            }
        }
        //扩展点
        List<ButtonAdvice> buttonAdvices = ComponentFactory.getOrderedAdviceList(ComponentType.valueOf(componentEntity.getType()), ButtonAdvice.class, pluginPackage);
        for (ButtonAdvice buttonAdvice : buttonAdvices) {
            // Each advice gets its own RowButtonBO, but listData and extendParamsMap are the same
            // objects for all of them.
            RowButtonBO rowButtonBo = new RowButtonBO();
            rowButtonBo.setPageId(pageId);
            rowButtonBo.setCompId(compId);
            rowButtonBo.setPosition(position);
            rowButtonBo.setListData(listData);
            rowButtonBo.setExtendParams(extendParamsMap);
            rowButtonBo.setAppId(appId);

            List<ButtonDto> extendButtonPermissions = buttonAdvice.getButtonListForRow(rowButtonBo);
            result.addAll(extendButtonPermissions);
        }
        // Merging lets an advice narrow or revoke a config button with the same id.
        return mergeButtons(result);
    }

    /**
     * Maps each button id referenced by an enabled GROUPCUSTOM button to the union of the
     * positions of all groups referencing it. Type 1 entries reference a button directly, type 2
     * entries through their children, one level deep. An entry is created even when the group has
     * no positions, which still lets a disabled referenced button pass the enable check. A null or
     * empty list gives an empty map.
     */
    private static Map<String, Set<CommonButtonDto.PositionType>> getGroupButtonRef(List<CommonButtonDto> buttonList) {
        Map<String, Set<CommonButtonDto.PositionType>> groupButtonShowPosition = new HashMap<>();
        if (buttonList != null && !buttonList.isEmpty()) {
            for (CommonButtonDto button : buttonList) {
                CommonButtonDto.ButtonType buttonType = button.getButtonType();
                if (!(Util.getIntValue(button.getEnable()) != 1 || buttonType != CommonButtonDto.ButtonType.GROUPCUSTOM)) {
                    List<CommonButtonDto.PositionType> showPosition =
                            Optional.ofNullable(button.getShowPosition()).orElse(new ArrayList<>());
                    List<CommonButtonDto.GroupButton> groupBtns = Optional.ofNullable(button.getGroupBtns()).orElse(new ArrayList<>());
                    for (CommonButtonDto.GroupButton groupBtn : groupBtns) {
                        if ("1".equals(groupBtn.getType())) {
                            String refBtnId = groupBtn.getRefBtnId();
                            groupButtonShowPosition.computeIfAbsent(refBtnId, k -> new HashSet<>());
                            groupButtonShowPosition.get(refBtnId).addAll(showPosition);
                        } else if ("2".equals(groupBtn.getType())) {
                            List<CommonButtonDto.GroupButton> children = Optional.ofNullable(groupBtn.getChildren()).orElse(new ArrayList<>());
                            for (CommonButtonDto.GroupButton child : children) {
                                String refBtnId = child.getRefBtnId();
                                groupButtonShowPosition.computeIfAbsent(refBtnId, k -> new HashSet<>());
                                groupButtonShowPosition.get(refBtnId).addAll(showPosition);
                            }
                        }
                    }
                }
            }
            return groupButtonShowPosition;
        }
        return groupButtonShowPosition;
    }


    /**
     * 对按钮进行去重
     * 同一按钮多次出现且都有权限时，有权限的行取交集作为结果保留
     */
    private static List<ButtonDto> mergeButtons(List<ButtonDto> result) {
        // Keeps the first occurrence of each id, in order of first appearance.
        Map<String, ButtonDto> idMap = new LinkedHashMap<>();
        for (ButtonDto buttonDto : result) {
            ButtonDto existButton = idMap.get(buttonDto.getButtonId());
            if (existButton == null) {
                idMap.put(buttonDto.getButtonId(), buttonDto);
                continue;
            }
            boolean existHasRight = BooleanUtils.isTrue(existButton.getHasRight());
            boolean currentHasRight = BooleanUtils.isTrue(buttonDto.getHasRight());
            // When both carry a right, the kept button keeps only rows in both, changing its lists
            // in place. Example: rows 1,2,3 and 2,3,4 leave 2,3; an empty intersection still
            // leaves a button with a right and no rows.
            if (existHasRight && currentHasRight) {
                List<String> indexList = existButton.getFrontIds();
                List<String> indexList1 = buttonDto.getFrontIds();
                List<String> dataIds = existButton.getDataIds();
                List<String> dataIds1 = buttonDto.getDataIds();

                indexList.retainAll(indexList1);
                dataIds.retainAll(dataIds1);
            } else {
                // 同一按钮，一个有权限，一个没权限，那么整个按钮的权限就是无权限的
                existButton.setHasRight(false);
            }
        }
        // A null right counts as false here.
        return idMap.values().stream()
                .filter(b -> BooleanUtils.isTrue(b.getHasRight()))
                .collect(Collectors.toList());
    }

    /**
     * Appends each row's non-empty id to dataIds, otherwise its non-empty NLIST_DATA_UNIQUE_KEY to
     * frontIds; empty rows and rows with neither are skipped. Nothing is deduplicated, so repeated
     * calls for one button can list a row twice.
     */
    private void addHasRightButton(ButtonDto buttonDto, List<Map<String, Object>> select) {
        for (Map<String, Object> item : select) {
            if (item.isEmpty()) {
                continue;
            }
            if (item.containsKey("id") && Util.isNotEmpty(item.get("id"))) {
                buttonDto.getDataIds().add(item.get("id").toString());
            } else {
                String e = Util.null2String(item.get("NLIST_DATA_UNIQUE_KEY"));
                if (!e.isEmpty()) {
                    buttonDto.getFrontIds().add(e);
                }
            }
        }
    }

    /**
     * An empty string when the config or its dataset is empty.
     */
    private String getAppId(LayoutComponentEntity componentEntity) {
        Map<String, Object> config = componentEntity.getConfigMap();
        if (!Util.isEmpty(config) && !Util.isEmpty(config.get("dataset"))) {
            Map<String, Object> dataset = (Map<String, Object>) config.get("dataset");
            return ComponentUtil.getAppIdFromDataset(dataset);
        }
        return "";
    }

    /**
     * Loads the permission shares of all given button ids in one query and keys them by the
     * share's own id, keeping the first on duplicate ids; a null result gives an empty map.
     */
    private Map<Long, PermissionShareBean> getPermissionShareBeansByButtonIds(Set<Long> buttonIds, String tenantKey) {
        List<PermissionShareBean> permissions = permissionShareService.getBySourceIds(new ArrayList<>(buttonIds), tenantKey, "ebdd_list_btn", "ebdcomm_view");
        permissions = Optional.ofNullable(permissions).orElse(new ArrayList<>());
        return permissions.stream().collect(Collectors.toMap(BaseEntity::getId, v -> v, (v1, v2) -> v1));
    }
}
