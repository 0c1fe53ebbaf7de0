/*
 * Stores and rebuilds one user's personalization of a list component, keyed by page id, component
 * id, user and tenant: its tab bar, top-right buttons, visible columns, other display options and
 * search sort order. getTablePersonalization loads the component's designer config and refreshes
 * its display names. It then merges the user's saved rows with that config: saved entries whose
 * ids left the config are dropped, new config entries are appended with defaults, and each list is
 * ordered shown-first, then by display order. editUserSettingAll saves one category at a time,
 * replacing tab, button or column rows wholesale and upserting a single header row for tab style
 * and other config, while the sort order lives separately as a personalSort JSON entry in the
 * component setting. restoreDefaultUserSetting clears one category and returns the rebuilt view.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.designer.entity.TablePersonalButtonEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.TablePersonalColumnEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.TablePersonalConfigEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.TablePersonalTabEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.TablePersonalizationEntity;
import com.zalmevel.ebuilder.common.module.designer.vo.TablePersonalizationVO;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.coms.dev.base.dao.TablePersonalButtonDao;
import com.zalmevel.ebuilder.coms.dev.base.dao.TablePersonalColumnDao;
import com.zalmevel.ebuilder.coms.dev.base.dao.TablePersonalTabDao;
import com.zalmevel.ebuilder.coms.dev.base.dao.TablePersonalizationDao;
import com.zalmevel.ebuilder.coms.dev.base.service.ButtonService;
import com.zalmevel.ebuilder.coms.dev.base.service.CommonService;
import com.zalmevel.ebuilder.coms.dev.base.service.TablePersonalService;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.dao.LayoutComponentDao;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.form.common.entity.list.enums.PersonalizationTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.io.Serializable;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring-managed singleton whose fields hold only injected collaborators and a logger, so no
 * request state is shared between calls; page id, component id and user travel as arguments
 * through every method.
 */
@Service
public class TablePersonalServiceImpl extends BaseServiceImpl implements TablePersonalService {

        @Autowired
        private TablePersonalizationDao tablePersonalizationDao;
        @Autowired
        private TablePersonalButtonDao tablePersonalButtonDao;
        @Autowired
        private TablePersonalTabDao tablePersonalTabDao;
        @Autowired
        private TablePersonalColumnDao tablePersonalColumnDao;
        /**
         * Source of the component's configured buttons; tablePersonalButtons reads them through
         * openButtonList and keeps only top-right placements.
         */
        @Autowired
        private ButtonService buttonService;
        /**
         * Reads the per-user component setting row whose config JSON holds the personalSort entry
         * used for the search sort order.
         */
        @Autowired
        private LayoutComponentDao layoutComponentDao;
        /**
         * Writes the component config JSON back after editSortSetting has changed its personalSort
         * entry.
         */
        @Autowired
        private CommonService commonService;

        private static final Logger logger = LoggerFactory.getLogger(TablePersonalServiceImpl.class);

        /**
         * Saves one category of the user's list personalization, chosen by currentSettingMenu, and
         * returns the same VO it received, mutated: module keys are stamped onto the submitted
         * rows, and for columns the list is replaced with the rows read back from the table. Tab
         * and config saves also upsert the single header row that holds tab style, group id and
         * otherConfig; button and column saves leave that row alone.
         */
        @Override
        public TablePersonalizationVO editUserSettingAll(TablePersonalizationVO tablePersonalization, SimpleEmployee user) {
                String currentSettingMenu = tablePersonalization.getCurrentSettingMenu();
                // If getSetByName yields null for a menu name, the switch below throws
                // NullPointerException, since Java cannot switch on a null enum value.
                PersonalizationTypeEnum personalizationType = PersonalizationTypeEnum.getSetByName(currentSettingMenu);
                TablePersonalizationEntity tablePersonalizationEntity = new TablePersonalizationEntity();
                String tabStyle = tablePersonalization.getTabStyle();
                String groupId = tablePersonalization.getGroupId();
                switch (personalizationType) {
                        case SET_TAB:
                                tablePersonalizationEntity.setTabStyle(tabStyle);
                                tablePersonalizationEntity.setCompId(tablePersonalization.getCompId());
                                tablePersonalizationEntity.setPageId(tablePersonalization.getPageId());
                                tablePersonalizationEntity.setGroupId(groupId);
                                // The header row's owner is set from getEmployeeId(), while the
                                // lookup in editUserDefaultSetting matches its userId column
                                // against user.getId().
                                tablePersonalizationEntity.setUserId(user.getEmployeeId());
                                tablePersonalizationEntity.setTenantKey(user.getTenantKey());
                                tablePersonalizationEntity.setModuleKey(tablePersonalization.getModuleKey());

                                // The header row is written before the tab rows; tabList must be
                                // non-null here, because forEach is called on it directly.
                                editUserDefaultSetting(tablePersonalizationEntity, user);
                                List<TablePersonalTabEntity> tabList = tablePersonalization.getTabList();
                                // Each tab row persists its own moduleKey, so the VO's key is
                                // copied onto every submitted tab before the rows are replaced.
                                tabList.forEach(tab -> {
                                        tab.setModuleKey(tablePersonalization.getModuleKey());
                                });
                                editListTabSetting(tablePersonalization.getPageId(),
                                                tablePersonalization.getCompId(), tabList,
                                                user);

                                break;
                        case SET_BUTTON:
                                // An empty button list still reaches editListButtonSetting, which
                                // deletes the user's existing button rows for this page and
                                // component.
                                List<TablePersonalButtonEntity> buttonList = tablePersonalization.getButtonList();
                                buttonList.forEach(button -> {
                                        button.setModuleKey(tablePersonalization.getModuleKey());
                                });
                                editListButtonSetting(tablePersonalization.getPageId(),
                                                tablePersonalization.getCompId(),
                                                buttonList, user);
                                break;
                        case SET_COLUMN:
                                List<TablePersonalColumnEntity> listColumnList = tablePersonalization
                                                .getListColumnList();
                                listColumnList.forEach(column -> {
                                        column.setModuleKey(tablePersonalization.getModuleKey());
                                });
                                editListColumnSetting(tablePersonalization.getPageId(),
                                                tablePersonalization.getCompId(),
                                                listColumnList, user);

                                // Reads the just-saved column rows back, ordered by dspOrder, and
                                // returns them in place of the submitted list so the caller sees
                                // the stored values, including the ids assigned by initBaseAttr.
                                QueryWrapper<TablePersonalColumnEntity> queryList = new QueryWrapper<>();
                                initBaseQueryWrapper(queryList, user);
                                queryList.lambda()
                                                .eq(TablePersonalColumnEntity::getPageId,
                                                                tablePersonalization.getPageId())
                                                .eq(TablePersonalColumnEntity::getCompId,
                                                                tablePersonalization.getCompId())
                                                .eq(TablePersonalColumnEntity::getUserId, user.getId())
                                                .orderByAsc(TablePersonalColumnEntity::getDspOrder);
                                List<TablePersonalColumnEntity> personalListColumns = tablePersonalColumnDao
                                                .selectList(queryList);
                                tablePersonalization.setListColumnList(personalListColumns);
                                // The lock-column list is cleared in the response, the same as
                                // getTablePersonalization returns it.
                                tablePersonalization.setLockColumnList(null);
                                break;
                        case SET_CONFIG:
                                TablePersonalConfigEntity listConfig = tablePersonalization.getListConfig();
                                // The whole TablePersonalConfigEntity is stored as one JSON string
                                // in otherConfig; getTablePersonalization parses it back into the
                                // same class with JSONUtil.parse.
                                String otherConfig = JSONUtil.stringify(listConfig);
                                tablePersonalizationEntity.setOtherConfig(otherConfig);
                                // Tab style and group id are set from the VO here as well, so a
                                // config save carries them into the upserted header row alongside
                                // otherConfig.
                                tablePersonalizationEntity.setTabStyle(tabStyle);
                                tablePersonalizationEntity.setCompId(tablePersonalization.getCompId());
                                tablePersonalizationEntity.setPageId(tablePersonalization.getPageId());
                                tablePersonalizationEntity.setGroupId(groupId);
                                tablePersonalizationEntity.setUserId(user.getEmployeeId());
                                tablePersonalizationEntity.setTenantKey(user.getTenantKey());
                                tablePersonalizationEntity.setModuleKey(tablePersonalization.getModuleKey());

                                editUserDefaultSetting(tablePersonalizationEntity, user);
                                break;
                        case SET_SEARCH_COLUMN:
                                List<Map<String, Object>> sortList = tablePersonalization.getPersonalSearchColumn();
                                // A null or empty list skips the write, so this path can't clear a
                                // saved sort; restoreDefaultUserSetting does that by passing null
                                // to editSortSetting.
                                if (Util.isNotEmpty(sortList)) {
                                        editSortSetting(tablePersonalization.getCompId(), sortList, user);
                                }
                        // SET_SEARCH_COLUMN has no break and falls into default, which only
                        // breaks, so the fall-through has no further effect.
                        default:
                                break;

                }

                // Returns the input object rather than a freshly loaded view; only the SET_COLUMN
                // branch refreshes its list from the table.
                return tablePersonalization;
        }

        /**
         * Upserts the single header row for this component, page and user: an existing row keeps
         * its id and gets a new updateTime, otherwise a new row is inserted with a generated id
         * and creation stamps. The caller fills the entity's content fields before calling.
         */
        private void editUserDefaultSetting(TablePersonalizationEntity tablePersonalizationEntity, SimpleEmployee user) {
                QueryWrapper<TablePersonalizationEntity> queryList = new QueryWrapper<>();
                initBaseQueryWrapper(queryList, user);
                queryList.lambda()
                                .eq(TablePersonalizationEntity::getCompId,
                                                tablePersonalizationEntity.getCompId())
                                .eq(TablePersonalizationEntity::getPageId,
                                                tablePersonalizationEntity.getPageId())
                                .eq(TablePersonalizationEntity::getUserId, user.getId());
                // selectOne is used, so at most one live row per tenant, component, page and user
                // is expected to match these filters.
                TablePersonalizationEntity tempPersonalizationEntity = tablePersonalizationDao.selectOne(queryList);
                if (tempPersonalizationEntity != null) {
                        // Reusing the stored id turns the save into updateById on that row instead
                        // of adding a second header row.
                        tablePersonalizationEntity.setId(tempPersonalizationEntity.getId());
                        tablePersonalizationEntity.setUpdateTime(new Timestamp(new Date().getTime()));
                        tablePersonalizationDao.updateById(tablePersonalizationEntity);

                } else {
                        // New header rows get a generated id, the current time as creation time,
                        // and the employee as creator and owner.
                        tablePersonalizationEntity.setId(IdGenerator.generate());
                        tablePersonalizationEntity.setCreateTime(new Timestamp(new Date().getTime()));

                        tablePersonalizationEntity.setCreator(user.getEmployeeId());
                        tablePersonalizationEntity.setTenantKey(user.getTenantKey());
                        tablePersonalizationEntity.setUserId(user.getEmployeeId());
                        tablePersonalizationDao.insert(tablePersonalizationEntity);
                }

        }

        /**
         * Replaces the user's tab rows for one page and component with tabList: existing rows go
         * through deletePersonalTabSetting, then every submitted tab is inserted as a new row.
         * Display order is rewritten from list position, so the client's list order becomes the
         * stored order.
         */
        private void editListTabSetting(Long pageId, String compId,
                        List<TablePersonalTabEntity> tabList,
                        SimpleEmployee user) {
                QueryWrapper<TablePersonalTabEntity> queryList = new QueryWrapper<>();
                initBaseQueryWrapper(queryList, user);
                queryList.lambda()
                                .eq(TablePersonalTabEntity::getCompId, compId)
                                .eq(TablePersonalTabEntity::getPageId, pageId)
                                .eq(TablePersonalTabEntity::getUserId, user.getId())
                                .orderByAsc(TablePersonalTabEntity::getDspOrder);
                List<TablePersonalTabEntity> tablePersonalTabEntities = tablePersonalTabDao.selectList(queryList);
                // The delete call is made only when the query finds live rows; it receives the
                // current time as its timestamp argument.
                if (!CollectionUtils.isEmpty(tablePersonalTabEntities)) {
                        tablePersonalTabDao.deletePersonalTabSetting(pageId, compId, user.getId(), user.getTenantKey(),
                                        new Timestamp(new Date().getTime()));
                }
                List<TablePersonalTabEntity> tabEntities = new ArrayList<>();
                // Example: tabs submitted as [B, A, C] are stored with dspOrder 0, 1 and 2 in that
                // order, whatever dspOrder values they carried in.
                for (int i = 0; i < tabList.size(); i++) {
                        TablePersonalTabEntity tempTab = tabList.get(i);
                        // initBaseAttr gives each tab a fresh generated id and creation stamps, so
                        // every save creates new rows rather than updating old ones;
                        // SimpleEmployee is accepted here where a User is declared.
                        initBaseAttr(tempTab, user);
                        tempTab.setUserId(user.getEmployeeId());
                        tempTab.setDspOrder(i);
                        tempTab.setPageId(pageId);
                        tempTab.setCompId(compId);
                        tabEntities.add(tempTab);

                }
                tablePersonalTabDao.batchInsert(tabEntities);
        }

        /**
         * Same delete-then-insert replacement as editListTabSetting, applied to column rows; each
         * column's position in listColumnList becomes its dspOrder.
         */
        private void editListColumnSetting(Long pageId, String compId,
                        List<TablePersonalColumnEntity> listColumnList,
                        SimpleEmployee user) {
                QueryWrapper<TablePersonalColumnEntity> queryList = new QueryWrapper<>();
                initBaseQueryWrapper(queryList, user);
                queryList.lambda()
                                .eq(TablePersonalColumnEntity::getCompId, compId)
                                .eq(TablePersonalColumnEntity::getPageId, pageId)
                                .eq(TablePersonalColumnEntity::getUserId, user.getId())
                                .orderByAsc(TablePersonalColumnEntity::getDspOrder);
                List<TablePersonalColumnEntity> tablePersonalColumnEntities = tablePersonalColumnDao
                                .selectList(queryList);
                if (!CollectionUtils.isEmpty(tablePersonalColumnEntities)) {
                        tablePersonalColumnDao.deletePersonalColumnSetting(pageId, compId, user.getId(),
                                        user.getTenantKey(),
                                        new Timestamp(new Date().getTime()));
                }
                List<TablePersonalColumnEntity> columnEntities = new ArrayList<>();
                // The submitted column objects themselves are stamped and inserted, so the
                // caller's list afterwards carries the new ids, owner, page and component values.
                for (int i = 0; i < listColumnList.size(); i++) {
                        TablePersonalColumnEntity tempColumn = listColumnList.get(i);
                        tempColumn.setDspOrder(i);
                        initBaseAttr(tempColumn, user);
                        tempColumn.setUserId(user.getEmployeeId());
                        tempColumn.setDspOrder(i);
                        tempColumn.setPageId(pageId);
                        tempColumn.setCompId(compId);
                        columnEntities.add(tempColumn);
                }
                tablePersonalColumnDao.batchInsert(columnEntities);
        }

        /**
         * Same delete-then-insert replacement for button rows; position in buttonList becomes
         * dspOrder, which later acts as the secondary sort key in tablePersonalButtons.
         */
        private void editListButtonSetting(Long pageId, String compId,
                        List<TablePersonalButtonEntity> buttonList,
                        SimpleEmployee user) {
                QueryWrapper<TablePersonalButtonEntity> queryList = new QueryWrapper<>();
                initBaseQueryWrapper(queryList, user);
                queryList.lambda()
                                .eq(TablePersonalButtonEntity::getCompId, compId)
                                .eq(TablePersonalButtonEntity::getPageId, pageId)
                                .eq(TablePersonalButtonEntity::getUserId, user.getId())
                                .orderByAsc(TablePersonalButtonEntity::getDspOrder);
                List<TablePersonalButtonEntity> tablePersonalButtonEntities = tablePersonalButtonDao
                                .selectList(queryList);
                if (!CollectionUtils.isEmpty(tablePersonalButtonEntities)) {
                        tablePersonalButtonDao.deletePersonalButtonSetting(pageId, compId, user.getId(),
                                        user.getTenantKey(),
                                        new Timestamp(new Date().getTime()));
                }
                List<TablePersonalButtonEntity> buttonEntities = new ArrayList<>();
                for (int i = 0; i < buttonList.size(); i++) {
                        TablePersonalButtonEntity tempButton = buttonList.get(i);
                        initBaseAttr(tempButton, user);
                        tempButton.setUserId(user.getEmployeeId());
                        tempButton.setDspOrder(i);
                        tempButton.setCompId(compId);
                        tempButton.setPageId(pageId);
                        buttonEntities.add(tempButton);

                }
                tablePersonalButtonDao.batchInsert(buttonEntities);
        }

        /**
         * Builds the full personalization view for one list component: the stored header row
         * supplies tab style and other config, and the tab, button, column and sort lists are each
         * merged from the user's saved data and the current component config. Returns null when
         * the component has no config.
         */
        @Override
        public TablePersonalizationVO getTablePersonalization(Long pageId, String compId, String moduleKey,
                        SimpleEmployee user) {
                Long userId = user.getEmployeeId();
                String tenantKey = user.getTenantKey();
                // componentConfig is the designer's map for the component; keys read from it below
                // include dataset, searchConditions, field, tableField and order.
                Map<String, Object> componentConfig = getComponentConfig(pageId, compId);
                if (Util.isEmpty(componentConfig)) {
                        return null;
                }
                // 获取字段名称，转换个性化自定义对应的名称。
                handelConfig(componentConfig);

                // 获取目前已经配置好的个性化
                TablePersonalizationVO tablePersonalizationVO = new TablePersonalizationVO();
                // Header rows for this page and component owned by the employee id; only the first
                // one returned is used below.
                QueryWrapper<TablePersonalizationEntity> queryList = new QueryWrapper<>();
                initBaseQueryWrapper(queryList, user);
                queryList.lambda()
                                .eq(TablePersonalizationEntity::getPageId, pageId)
                                .eq(TablePersonalizationEntity::getCompId, compId)
                                .eq(TablePersonalizationEntity::getUserId, userId);
                List<TablePersonalizationEntity> tablePersonalizationAll = tablePersonalizationDao
                                .selectList(queryList);

                // 获取用户新的tabId
                List<Map<String, Object>> groupFilters = getGroupFilters(componentConfig);
                // Only group filters whose tabStyle is 'tab' can drive the tab bar; other group
                // filters are ignored when building tabs.
                groupFilters = groupFilters.stream()
                                .filter(group -> "tab".equals(Util.null2String(group.get("tabStyle"))))
                                .collect(Collectors.toList());
                String groupId = "0";
                boolean isCustomGroup = false;
                Map<String, Object> tabGroup = new HashMap<>();
                // When several tab-style group filters exist, only the first is used. With none,
                // groupId stays '0', isCustomGroup stays false and tabGroup stays an empty map.
                if (groupFilters.size() > 0) {
                        tabGroup = groupFilters.get(0);
                        groupId = Util.null2String(tabGroup.get("id"));
                        String groupField = Util.null2String(tabGroup.get("fieldId"));
                        // A group with no fieldId, or fieldId '-1', is treated as custom: all of
                        // its sets are listed and new tabs built from them default to shown.
                        isCustomGroup = Util.isEmpty(groupField) || groupField.equals("-1");
                }
                boolean isUpdate = false;
                // Defaults for a user with no header row: tab style 'tab' and, below, an empty
                // config object.
                tablePersonalizationVO.setTabStyle("tab");
                tablePersonalizationVO.setGroupId(groupId);
                tablePersonalizationVO.setCustomGroup(isCustomGroup);
                if (!CollectionUtils.isEmpty(tablePersonalizationAll)) {
                        TablePersonalizationEntity tablePersonalization = tablePersonalizationAll.get(0);
                        tablePersonalizationVO.setTabStyle(tablePersonalization.getTabStyle());
                        // 如果已有的个性化定义里面otherConfig不为空，则取已有的值
                        if (Util.isNotEmpty(tablePersonalization.getOtherConfig())) {
                                String otherConfig = tablePersonalization.getOtherConfig();
                                tablePersonalizationVO
                                                .setListConfig(
                                                                JSONUtil.parse(otherConfig,
                                                                                TablePersonalConfigEntity.class));
                        } else {
                                tablePersonalizationVO.setListConfig(new TablePersonalConfigEntity());
                        }
                        // isUpdate marks that the tab group differs from the one saved in the
                        // header row; tablePersonalTabs then ignores the saved tab rows and
                        // rebuilds every tab from the config. Example: a saved groupId '0' with a
                        // current group id '42' sets isUpdate to true.
                        if (!groupId.equals(tablePersonalization.getGroupId())) {
                                isUpdate = true;
                        }
                } else {
                        tablePersonalizationVO.setListConfig(new TablePersonalConfigEntity());
                }
                tablePersonalizationVO.setModuleKey(moduleKey);

                // moduleKey plays no part in the stored lookups; it is stamped onto each returned
                // tab, button and column after the merge.
                List<TablePersonalTabEntity> tablePersonalTabs = tablePersonalTabs(pageId, compId, componentConfig,
                                tabGroup,
                                isUpdate, isCustomGroup, user);
                tablePersonalTabs.forEach(tab -> {
                        tab.setModuleKey(moduleKey);
                });
                tablePersonalizationVO.setTabList(tablePersonalTabs);

                List<TablePersonalButtonEntity> tablePersonalButtons = tablePersonalButtons(pageId, compId,
                                componentConfig, user);
                tablePersonalButtons.forEach(button -> {
                        button.setModuleKey(moduleKey);
                });
                tablePersonalizationVO.setButtonList(tablePersonalButtons);

                List<TablePersonalColumnEntity> tablePersonalColumns = tablePersonalColumns(pageId, compId,
                                componentConfig, user);
                tablePersonalColumns.forEach(column -> {
                        column.setModuleKey(moduleKey);
                });

                tablePersonalizationVO.setListColumnList(tablePersonalColumns);
                tablePersonalizationVO.setLockColumnList(null);
                // The search sort list comes from the component setting's personalSort JSON, not
                // from the personalization tables.
                List<Map<String, Object>> sorted = tablePersonalSorted(pageId, compId, componentConfig, user);
                tablePersonalizationVO.setPersonalSearchColumn(sorted);
                return tablePersonalizationVO;
        }

        /**
         * Overwrites the display names inside the config's field, order and tableField lists with
         * the names currently returned for the dataset, so the merges that follow read current
         * names. The lists are changed in place inside componentConfig; the config must contain a
         * dataset map, or dataset.get throws NullPointerException.
         */
        private void handelConfig(Map<String, Object> componentConfig) {
                Map<String, Object> dataset = (Map<String, Object>) componentConfig.get("dataset");
                JSONObject params = getBaseParams(componentConfig);
                // The dataset id comes from the base params' mainId, while group id and source
                // type come from the dataset map itself.
                String datasetId = Util.null2String(params.get("mainId"));
                String dGroupId = Util.null2String(dataset.get("groupId"));
                String datasetType = Util.null2String(dataset.get("type"));
                List<Map<String, Object>> existFields = transFields(getFields(dGroupId, datasetType, datasetId));
                // Adds a pseudo-field with id '-3' and a localized label, so config entries using
                // that id are renamed too.
                existFields.add(MapUtils.of("id", "-3", "text", SystemEnv.getHtmlLabelName(93973L, "序号")));
                replaceRealNames(existFields, getConfigList(componentConfig, "field"));
                replaceRealNames(existFields, getConfigList(componentConfig, "order"));
                replaceRealNames(existFields, getConfigList(componentConfig, "tableField"));

        }

        /**
         * Returns the list under key, or a fresh empty list when the key is absent or null;
         * changes to that fresh list are not stored back into componentConfig.
         */
        private List<Map<String, Object>> getConfigList(Map<String, Object> componentConfig, String key) {
                return Optional.ofNullable(componentConfig.get(key))
                                .map(list -> (List<Map<String, Object>>) list)
                                .orElse(new ArrayList<>());
        }

        /**
         * 按 id 用 existFields 中的名称替换 sortList 中的 text 和 fieldShowName
         *
         * @param existFields 字段列表（id 与名称）
         * @param sortList    需要替换名称的列表（会被修改）
         */
        private static void replaceRealNames(List<Map<String, Object>> existFields,
                        List<Map<String, Object>> sortList) {
                // A null or empty target list leaves nothing to rename.
                if (Util.isEmpty(sortList)) {
                        return;
                }

                // When existFields repeats an id, the later entry's text wins, per the merge
                // function.
                Map<String, String> idToNameMap = existFields.stream().collect(Collectors.toMap(
                                m -> Util.null2String(m.get("id")),
                                m -> Util.null2String(m.get("text")),
                                (existing, replacement) -> replacement));
                // Entries whose id has no match in existFields keep their current text and
                // fieldShowName.
                sortList.forEach(e -> {
                        String name = idToNameMap.get(Util.null2String(e.get("id")));
                        if (!java.util.Objects.isNull(name)) {
                                e.put("text", name);
                                e.put("fieldShowName", name);
                        }
                });

        }

        /**
         * Resets one personalization category to the component defaults, then returns a freshly
         * built view through getTablePersonalization, so the response reflects the state after the
         * reset.
         */
        @Override
        public TablePersonalizationVO restoreDefaultUserSetting(Long pageId, String compId, String moduleKey,
                        String currentSettingMenu,
                        SimpleEmployee user) {
                PersonalizationTypeEnum personalizationType = PersonalizationTypeEnum.getSetByName(currentSettingMenu);
                switch (personalizationType) {
                        case SET_TAB:
                                // Tab, button and column resets call the DAO delete for the user's
                                // rows of that category before the view is rebuilt.
                                tablePersonalTabDao.deletePersonalTabSetting(pageId, compId,
                                                user.getId(), user.getTenantKey(),
                                                new Timestamp(new Date().getTime()));
                                break;
                        case SET_BUTTON:
                                tablePersonalButtonDao.deletePersonalButtonSetting(pageId, compId, user.getId(),
                                                user.getTenantKey(),
                                                new Timestamp(new Date().getTime()));
                                break;
                        case SET_COLUMN:
                                tablePersonalColumnDao.deletePersonalColumnSetting(pageId, compId,
                                                user.getId(), user.getTenantKey(),
                                                new Timestamp(new Date().getTime()));
                                break;
                        case SET_CONFIG:
                                // The config reset keeps the header row and replaces otherConfig
                                // with an empty TablePersonalConfigEntity serialized to JSON; when
                                // there is no header row, nothing is written.
                                QueryWrapper<TablePersonalizationEntity> queryList = new QueryWrapper<>();
                                initBaseQueryWrapper(queryList, user);
                                queryList.lambda()
                                                .eq(TablePersonalizationEntity::getPageId, pageId)
                                                .eq(TablePersonalizationEntity::getCompId, compId)
                                                .eq(TablePersonalizationEntity::getUserId, user.getId());
                                TablePersonalizationEntity tablePersonalizationEntity = tablePersonalizationDao
                                                .selectOne(queryList);
                                if (tablePersonalizationEntity != null) {
                                        // A new entity carrying only the id, otherConfig and
                                        // updateTime is passed to updateById, so tab style and
                                        // group id are not set on that object.
                                        TablePersonalizationEntity tempPersonalizationEntity = new TablePersonalizationEntity();
                                        tempPersonalizationEntity.setId(tablePersonalizationEntity.getId());
                                        tempPersonalizationEntity
                                                        .setOtherConfig(JSONUtil.stringify(
                                                                        new TablePersonalConfigEntity()));
                                        tempPersonalizationEntity.setUpdateTime(new Timestamp(new Date().getTime()));
                                        tablePersonalizationDao.updateById(tempPersonalizationEntity);
                                }
                                break;
                        case SET_SEARCH_COLUMN:
                                // Passing null stores an empty personalSort string; the case then
                                // falls through to default, which only breaks.
                                editSortSetting(compId, null, user);
                        default:
                                break;

                }
                return getTablePersonalization(pageId, compId, moduleKey, user);
        }

        /**
         * Returns searchConditions.groupFilters from the config, or an empty list when either key
         * is absent or the config is null.
         */
        private List<Map<String, Object>> getGroupFilters(Map<String, Object> componentConfig) {
                List<Map<String, Object>> groupFilters = new ArrayList<>();
                if (componentConfig != null && componentConfig.containsKey("searchConditions")) {
                        Map<String, Object> filter = (Map<String, Object>) componentConfig.get("searchConditions");
                        groupFilters = filter.containsKey("groupFilters")
                                        ? (List<Map<String, Object>>) filter.get("groupFilters")
                                        : new ArrayList<>();
                        return groupFilters;
                } else {
                        return groupFilters;
                }
        }

        /**
         * Merges the user's saved tabs with the current tab group's sets and returns them
         * shown-first, then by dspOrder. The sets come from the group's listGroupSets or, for
         * select-type groups, from the grouped field's options; non-custom groups also get the
         * 'all' and 'ungrouped' pseudo-tabs. Saved tabs are kept only while their id still exists
         * and are renamed from config; unsaved ids become new tabs. With isUpdate set, saved tabs
         * are ignored.
         */
        private List<TablePersonalTabEntity> tablePersonalTabs(Long pageId, String compId,
                        Map<String, Object> componentConfig,
                        Map<String, Object> tabGroup, boolean isUpdate, boolean isCustomGroup, SimpleEmployee user) {
                List<TablePersonalTabEntity> tablePersonalTabs = new ArrayList<>();
                QueryWrapper<TablePersonalTabEntity> queryList = new QueryWrapper<>();
                initBaseQueryWrapper(queryList, user);
                queryList.lambda()
                                .eq(TablePersonalTabEntity::getPageId, pageId)
                                .eq(TablePersonalTabEntity::getCompId, compId)
                                .eq(TablePersonalTabEntity::getUserId, user.getEmployeeId())
                                .orderByAsc(TablePersonalTabEntity::getDspOrder);
                // Saved tab rows, matched on getEmployeeId(), in their stored dspOrder.
                tablePersonalTabs = tablePersonalTabDao.selectList(queryList);

                List<Map<String, Object>> groupSets = new ArrayList<>();
                String groupId = "0";
                Map<String, Object> listFilterDefaultSets = new HashMap<>();
                // When Util.isEmpty reports tabGroup empty, no tab-style group exists and the
                // method returns an empty list without using the saved rows.
                if (!Util.isEmpty(tabGroup)) {
                        groupId = Util.null2String(tabGroup.get("id"));
                        // tabGroup must carry a listFilterDefaultSets map; calling containsKey on
                        // a missing one throws NullPointerException.
                        listFilterDefaultSets = (Map<String, Object>) tabGroup.get("listFilterDefaultSets");
                        groupSets = listFilterDefaultSets.containsKey("listGroupSets")
                                        ? (List<Map<String, Object>>) listFilterDefaultSets.get("listGroupSets")
                                        : new ArrayList<>();
                        // 组的选项 如果是自定义组，需要获取全部的选项，然后填充选中与不选中
                        groupSets = groupSets.stream().filter(e -> isCustomGroup
                                        || Util.null2String(e.get("isShow")).equals("true"))
                                        .collect(Collectors.toList());
                        // Index of the filtered sets by id, keeping the first on duplicate ids;
                        // the option loop below reads isChecked and isShow from it.
                        Map<String, Map<String, Object>> groupSetLists = groupSets.stream().collect(
                                        Collectors.toMap(e -> Util.null2String(e.get("id")),
                                                        e -> e,
                                                        (k1, k2) -> k1));

                        String type = Util.null2String(tabGroup.get("type"));
                        String compType = Util.null2String(tabGroup.get("compType"));
                        Map<String, Object> dataset = (Map<String, Object>) componentConfig.get("dataset");
                        String datasetId = Util.null2String(dataset.get("id"));
                        String sourceType = Util.null2String(dataset.get("type"));
                        String datasetGroupId = Util.null2String(dataset.get("groupId"));
                        String fieldName = Util.null2String(tabGroup.get("name"));
                        // For select-type groups, as decided by QueryFilterBiz.judgeSelect on the
                        // group's type and compType, the grouped field's option list replaces
                        // listGroupSets entirely, and each option is copied into the keys the tab
                        // builder reads.
                        if (QueryFilterBiz.judgeSelect(type, compType)) {
                                List<Map<String, Object>> options = getOptions(datasetGroupId, fieldName, datasetId,
                                                sourceType);
                                for (Map<String, Object> option : options) {
                                        // optionName is the fallback name getNewTabEntity uses
                                        // when setName is empty, and the option id becomes the tab
                                        // id.
                                        option.put("content", option.get("name"));
                                        option.put("optionName", option.get("name"));
                                        option.put("value", option.get("id"));
                                        option.put("optionId", option.get("id"));
                                        Map<String, Object> group = groupSetLists.get(option.get("id"));
                                        // An option with no matching group set is returned
                                        // unchecked and shown: isChecked false, isShow true.
                                        if (group == null) {
                                                option.put("isChecked", false);
                                                option.put("isShow", true);
                                                continue;
                                        }
                                        // Otherwise the option takes isChecked and isShow from its
                                        // group set; getNewTabEntity later turns isShow into 1
                                        // only when it reads 'true', or always for custom groups.
                                        option.put("isChecked", group.get("isChecked"));
                                        option.put("isShow", group.get("isShow"));
                                }
                                groupSets = options;
                        }

                        // Pseudo-tabs exist only for field-based groups: 'all' with id '-1' and
                        // 'ungrouped' with id '-2'.
                        if (!isCustomGroup) {
                                Map<String, Object> tileOptionAllConfig = (Map<String, Object>) listFilterDefaultSets
                                                .get("tileOptionAllConfig");
                                // The 'all' tab is added when Util.isEmpty treats
                                // tileOptionAllConfig as empty, or when its isShow reads 'true'.
                                if (Util.isEmpty(tileOptionAllConfig)
                                                || Util.null2String(tileOptionAllConfig.get("isShow"))
                                                                .equals("true")) {
                                        Map<String, Object> allGroupSet = new HashMap<>();
                                        allGroupSet.put("id", "-1");
                                        allGroupSet.put("groupId", groupId);
                                        allGroupSet.put("optionId", -1L);
                                        allGroupSet.put("isShow", true);
                                        // showOrder -999999 becomes the new tab's dspOrder,
                                        // placing 'all' ahead of every other shown tab;
                                        // 'ungrouped' uses 999999 to sort after them.
                                        allGroupSet.put("showOrder", -999999);
                                        allGroupSet.put("setName",
                                                        SystemEnv.getHtmlLabelName(54218L, "全部"));
                                        groupSets.add(allGroupSet);
                                }
                                // The 'ungrouped' tab needs a non-empty tileOptionNoGroupConfig;
                                // its isShow is then tested through Util.emptyOr before the tab is
                                // added.
                                if (!Util.isEmpty(listFilterDefaultSets.get("tileOptionNoGroupConfig"))) {
                                        Map<String, Object> tileOptionNoGroupConfig = (Map<String, Object>) listFilterDefaultSets
                                                        .get("tileOptionNoGroupConfig");
                                        if (Util.emptyOr(Util.null2String(tileOptionNoGroupConfig.get("isShow"))
                                                        .equals("true"), true)) {
                                                Map<String, Object> noGroupSet = new HashMap<>();
                                                noGroupSet.put("id", "-2");
                                                noGroupSet.put("groupId", groupId);
                                                noGroupSet.put("optionId", -2L);
                                                noGroupSet.put("isShow", true);
                                                noGroupSet.put("showOrder", 999999);
                                                noGroupSet.put("setName",
                                                                SystemEnv.getHtmlLabelName(92003L, "未分组"));
                                                groupSets.add(noGroupSet);
                                        }
                                }
                        }
                        // Saved tabs are merged only when some exist and the group is unchanged.
                        // Example: saved tabs [a, b] and current sets [b, c] yield b with its
                        // saved order and show flag but a refreshed name, plus a new tab for c.
                        if (!CollectionUtils.isEmpty(tablePersonalTabs) && !isUpdate) {
                                List<String> groupSetIds = groupSets.stream().map(e -> Util.null2String(e.get("id")))
                                                .collect(Collectors.toList());
                                List<String> finalGroupSetIds = groupSetIds;
                                List<String> tablePersonalTabIds = tablePersonalTabs.stream()
                                                .map(TablePersonalTabEntity::getTabId).collect(Collectors.toList());
                                // Saved tabs whose id no longer appears among the sets are dropped
                                // from the result, though their rows stay in the table until the
                                // user next saves tabs.
                                tablePersonalTabs = tablePersonalTabs.stream()
                                                .filter(e -> finalGroupSetIds.contains(e.getTabId()))
                                                .collect(Collectors.toList());
                                // 保留原有设置，更新名称
                                for (TablePersonalTabEntity tablePersonalTab : tablePersonalTabs) {
                                        for (Map<String, Object> groupSet : groupSets) {
                                                if (Util.null2String(tablePersonalTab.getTabId())
                                                                .equals(Util.null2String(groupSet.get("id")))) {
                                                        // tabName
                                                        String setName = com.zalmevel.ebuilder.common.util.Util
                                                                        .null2String(groupSet.get("setName"));
                                                        // A setName given as a map supplies its nameAlias;
                                                        // an empty name falls back to optionName, the same
                                                        // rule getNewTabEntity applies.
                                                        if (Objects.nonNull(groupSet.get("setName"))
                                                                        && groupSet.get("setName") instanceof Map) {
                                                                Map setNameMap = (Map) groupSet.get("setName");
                                                                setName = com.zalmevel.ebuilder.common.util.Util
                                                                                .null2String(setNameMap.get("nameAlias"));
                                                        }
                                                        if (Util.isEmpty(setName)) {
                                                                setName = Util.null2String(groupSet.get("optionName"));
                                                        }
                                                        tablePersonalTab.setTabName(setName);
                                                }
                                        }

                                }
                                // Ids present in the sets but never saved, compared against all
                                // saved ids, become new tabs in set order, carrying the set's
                                // showOrder as dspOrder.
                                groupSetIds = groupSetIds.stream().filter(e -> !tablePersonalTabIds.contains(e))
                                                .collect(Collectors.toList());
                                for (Map<String, Object> groupSet : groupSets) {
                                        if (groupSetIds.contains(Util.null2String(groupSet.get("id")))) {
                                                tablePersonalTabs
                                                                .add(getNewTabEntity(pageId,
                                                                                compId, isCustomGroup,
                                                                                groupSet));
                                        }
                                }
                        } else {
                                // With no saved tabs, or with a changed group, every set becomes a
                                // new tab entity.
                                for (Map<String, Object> groupSet : groupSets) {
                                        tablePersonalTabs.add(getNewTabEntity(pageId,
                                                        compId, isCustomGroup, groupSet));
                                }
                        }
                } else {
                        return new ArrayList<>();
                }
                // isShow sorts descending so shown tabs (1) come before hidden ones (0), then
                // dspOrder ascending; these natural-order comparators throw NullPointerException
                // on a null isShow or dspOrder.
                tablePersonalTabs = tablePersonalTabs.stream()
                                .sorted(Comparator.comparing(TablePersonalTabEntity::getIsShow,
                                                Comparator.reverseOrder())
                                                .thenComparing(TablePersonalTabEntity::getDspOrder))
                                .collect(Collectors.toList());
                return tablePersonalTabs;
        }

        /**
         * Merges saved button rows with the component's top-right buttons and returns them sorted
         * by quickShow, then dspOrder. Saved rows survive only while their button id is still
         * among those buttons, and take the current name; new buttons are appended with defaults
         * from getNewButtonEntity.
         */
        private List<TablePersonalButtonEntity> tablePersonalButtons(Long pageId, String compId,
                        Map<String, Object> componentConfig,
                        SimpleEmployee user) {
                List<TablePersonalButtonEntity> tablePersonalButtons = new ArrayList<>();
                QueryWrapper<TablePersonalButtonEntity> queryList = new QueryWrapper<>();
                initBaseQueryWrapper(queryList, user);
                queryList.lambda()
                                .eq(TablePersonalButtonEntity::getPageId, pageId)
                                .eq(TablePersonalButtonEntity::getCompId, compId)
                                .eq(TablePersonalButtonEntity::getUserId, user.getEmployeeId())
                                .orderByAsc(TablePersonalButtonEntity::getDspOrder);
                tablePersonalButtons = tablePersonalButtonDao.selectList(queryList);
                List<Map<String, Object>> buttons = buttonService.openButtonList(componentConfig);
                // Only buttons whose showPosition is a list containing rightTop, rightTopDropDown
                // or rightTopBatch can be personalized; others, including those with a non-list
                // showPosition, are dropped.
                buttons = buttons.stream().filter(button -> {
                        if (button.containsKey("showPosition") && button.get("showPosition") instanceof List) {
                                List<String> showPosition = (List<String>) button.get("showPosition");
                                if (showPosition.contains("rightTop") || showPosition.contains("rightTopDropDown")
                                                || showPosition.contains("rightTopBatch")) {
                                        return true;
                                }
                        }
                        return false;
                }).collect(Collectors.toList());

                // Without saved rows, every filtered button becomes a new entity in config order.
                if (CollectionUtils.isEmpty(tablePersonalButtons)) {
                        for (Map<String, Object> button : buttons) {
                                tablePersonalButtons.add(getNewButtonEntity(button, pageId, compId));
                        }
                } else {
                        List<String> buttonIds = buttons.stream().map(e -> Util.null2String(e.get("id")))
                                        .collect(Collectors.toList());
                        List<String> listPersonalButtonIds = tablePersonalButtons.stream()
                                        .map(e -> e.getButtonId())
                                        .collect(Collectors.toList());
                        List<String> finalButtonIds = buttonIds;
                        // Saved rows for buttons that were removed or are no longer top-right are
                        // dropped from the result.
                        tablePersonalButtons = tablePersonalButtons.stream()
                                        .filter(e -> finalButtonIds.contains(e.getButtonId()))
                                        .collect(Collectors.toList());
                        // Names are refreshed from config; the inner loop stops at the first
                        // matching id.
                        for (TablePersonalButtonEntity tablePersonalButton : tablePersonalButtons) {
                                for (Map<String, Object> button : buttons) {
                                        if (Util.null2String(tablePersonalButton.getButtonId())
                                                        .equals(Util.null2String(button.get("id")))) {
                                                // exists
                                                tablePersonalButton.setButtonName(Util.null2String(button.get("name")));
                                                break;
                                        }
                                }
                        }
                        // Unsaved button ids, computed against all saved ids, are appended as new
                        // entities. Example: saved [x, y] with config [y, z] keeps y under its
                        // current name and appends z.
                        buttonIds = buttonIds.stream().filter(e -> !listPersonalButtonIds.contains(e))
                                        .collect(Collectors.toList());
                        for (Map<String, Object> button : buttons) {
                                if (buttonIds.contains(Util.null2String(button.get("id")))) {
                                        tablePersonalButtons.add(getNewButtonEntity(button, pageId, compId));
                                }
                        }
                }

                // reversed() applies to the whole quickShow comparator, nullsLast included, so the
                // order is null quickShow first, then 1, then 0; ties go by dspOrder, with 99999
                // when getIntValue can't read it.
                tablePersonalButtons = tablePersonalButtons.stream()
                                .sorted(Comparator
                                                .comparing(TablePersonalButtonEntity::getQuickShow,
                                                                Comparator.nullsLast(Integer::compareTo))
                                                .reversed()
                                                .thenComparing(button -> Util.getIntValue(
                                                                Util.null2String(button.getDspOrder()), 99999)))
                                .collect(Collectors.toList());
                return tablePersonalButtons;
        }

        /**
         * Merges saved column rows with the config's tableField list. Names and fixed settings
         * come from the matching entry in the field list when one exists, else from the tableField
         * entry itself. Saved columns survive only while their id is still a table field; new ids
         * are appended with dspOrder equal to their tableField index. Returns shown columns first,
         * then by dspOrder.
         */
        private List<TablePersonalColumnEntity> tablePersonalColumns(Long pageId, String compId,
                        Map<String, Object> componentConfig,
                        SimpleEmployee user) {
                List<TablePersonalColumnEntity> tablePersonalColumns = new ArrayList<>();
                List<Map<String, Object>> tableFields = componentConfig.containsKey("tableField")
                                ? (List<Map<String, Object>>) componentConfig.get("tableField")
                                : new ArrayList<>();
                List<Map<String, Object>> fields = componentConfig.containsKey("field")
                                ? (List<Map<String, Object>>) componentConfig.get("field")
                                : new ArrayList<>();
                // 将fields列表转换为Map，键为字段ID，值为字段对象
                Map<String, Map<String, Object>> idToField = fields.stream()
                                .collect(Collectors.toMap(f -> Util.null2String(f.get("id")),
                                                f -> f, (k1, k2) -> k1));
                // No table fields means no columns at all, whatever rows are saved.
                if (CollectionUtils.isEmpty(tableFields)) {
                        return new ArrayList<>();
                }
                QueryWrapper<TablePersonalColumnEntity> queryList = new QueryWrapper<>();
                initBaseQueryWrapper(queryList, user);
                queryList.lambda()
                                .eq(TablePersonalColumnEntity::getPageId, pageId)
                                .eq(TablePersonalColumnEntity::getCompId, compId)
                                .eq(TablePersonalColumnEntity::getUserId, user.getId())
                                .orderByAsc(TablePersonalColumnEntity::getDspOrder);
                // Saved columns are matched on user.getId() here.
                tablePersonalColumns = tablePersonalColumnDao.selectList(queryList);
                if (CollectionUtils.isEmpty(tablePersonalColumns)) {
                        for (int i = 0; i < tableFields.size(); i++) {
                                Map<String, Object> tableField = tableFields.get(i);
                                // Example: tableField {id: '7'} with field {id: '7', text:
                                // 'Amount'} produces a column named Amount; without a field entry
                                // the tableField map is used as it is.
                                Map<String, Object> field = idToField.get(Util.null2String(tableField.get("id")));
                                if (Util.isEmpty(field)) {
                                        field = tableField;
                                }
                                tablePersonalColumns.add(getNewColumnEntity(field, pageId, compId, i));
                        }
                } else {
                        List<String> fieldIds = tableFields.stream().map(e -> Util.null2String(e.get("id")))
                                        .collect(Collectors.toList());
                        List<String> tablePersonalColumnIds = tablePersonalColumns.stream()
                                        .map(e -> e.getListColumnId())
                                        .collect(Collectors.toList());
                        List<String> finalFieldIds = fieldIds;
                        // Saved columns whose id left tableField are dropped; the kept ones take
                        // their name from the field's text when a field entry exists.
                        tablePersonalColumns = tablePersonalColumns.stream()
                                        .filter(e -> finalFieldIds.contains(e.getListColumnId()))
                                        .collect(Collectors.toList());
                        for (TablePersonalColumnEntity tablePersonalColumn : tablePersonalColumns) {
                                Map<String, Object> tempField = idToField.get(tablePersonalColumn.getListColumnId());
                                if (Util.isNotEmpty(tempField)) {
                                        tablePersonalColumn.setListColumnName(Util.null2String(tempField.get("text")));
                                }
                        }
                        fieldIds = fieldIds.stream().filter(e -> !tablePersonalColumnIds.contains(e))
                                        .collect(Collectors.toList());
                        // New ids take their index in tableFields as dspOrder, so a field third in
                        // config gets 2, possibly equal to a saved column's order; the stream sort
                        // is stable, so such ties keep list order.
                        for (int i = 0; i < tableFields.size(); i++) {
                                Map<String, Object> tableField = tableFields.get(i);
                                if (fieldIds.contains(Util.null2String(tableField.get("id")))) {
                                        Map<String, Object> field = idToField
                                                        .get(Util.null2String(tableField.get("id")));
                                        if (Util.isEmpty(field)) {
                                                // Without a field entry, the tableField's name is
                                                // copied into its own text key, changing the config
                                                // map, so getNewColumnEntity finds a name.
                                                tableField.put("text", tableField.get("name"));
                                                field = tableField;
                                        }
                                        tablePersonalColumns
                                                        .add(getNewColumnEntity(field, pageId, compId, i));
                                }
                        }

                }
                // Shown columns (isShow 1) come before hidden ones, then by dspOrder ascending.
                tablePersonalColumns = tablePersonalColumns.stream()
                                .sorted(Comparator
                                                .comparing(TablePersonalColumnEntity::getIsShow,
                                                                Comparator.reverseOrder())
                                                .thenComparing(TablePersonalColumnEntity::getDspOrder))
                                .collect(Collectors.toList());
                return tablePersonalColumns;
        }

        /**
         * New columns start shown and unfrozen with freeze order 0, are ordered by showOrder, and
         * take the sub-table id and name and the fixed setting from the field map.
         */
        private TablePersonalColumnEntity getNewColumnEntity(Map<String, Object> field, Long pageId,
                        String compId, int showOrder) {
                TablePersonalColumnEntity tablePersonalColumn = new TablePersonalColumnEntity();
                tablePersonalColumn.setListColumnId(Util.null2String(field.get("id")));
                tablePersonalColumn.setListColumnName(Util.null2String(field.get("text")));
                tablePersonalColumn.setPageId(pageId);
                tablePersonalColumn.setCompId(compId);
                tablePersonalColumn.setDspOrder(showOrder);
                tablePersonalColumn.setIsShow(1);
                tablePersonalColumn.setSubFormId(Util.null2String(field.get("subTableId")));
                tablePersonalColumn.setSubFormName(Util.null2String(field.get("subTableName")));
                tablePersonalColumn.setColumnFixed(Util.getIntValue(Util.null2String(field.get("fixed"))));
                tablePersonalColumn.setFreezeChecked(0);
                tablePersonalColumn.setFreezeOrder(0);

                return tablePersonalColumn;
        }

        /**
         * Builds a default button entity from a config button; dspOrder comes from the button's
         * showOrder.
         */
        private TablePersonalButtonEntity getNewButtonEntity(Map<String, Object> button,
                        Long pageId,
                        String compId) {
                TablePersonalButtonEntity tablePersonalButton = new TablePersonalButtonEntity();
                tablePersonalButton.setButtonId(Util.null2String(button.get("id")));
                tablePersonalButton.setCompId(compId);
                tablePersonalButton.setPageId(pageId);
                tablePersonalButton.setButtonName(Util.null2String(button.get("name")));
                tablePersonalButton.setButtonKey(Util.null2String(button.get("buttonKey")));
                tablePersonalButton.setDspOrder(Util.getIntValue(Util.null2String(button.get("showOrder"))));
                if (button.containsKey("showPosition") && button.get("showPosition") instanceof List) {
                        List<String> showPosition = (List<String>) button.get("showPosition");
                        // quickShow becomes 1 as soon as a rightTop position is found, and 0 when
                        // none is. Example: ['rightTopDropDown', 'rightTop'] sets 0 then 1 and
                        // returns; ['rightTopBatch'] ends at 0. A button with no positions keeps a
                        // null quickShow.
                        for (String position : showPosition) {
                                if ("rightTop".equals(position)) {
                                        tablePersonalButton.setQuickShow(1);
                                        return tablePersonalButton;
                                } else {
                                        tablePersonalButton.setQuickShow(0);
                                }
                        }
                }

                return tablePersonalButton;
        }

        /**
         * Builds a default tab entity from a group set: tab id, name, dspOrder from showOrder, and
         * a show flag.
         */
        private TablePersonalTabEntity getNewTabEntity(Long pageId, String compId,
                        boolean isCustomGroup, Map<String, Object> groupSet) {
                TablePersonalTabEntity tablePersonalTab = new TablePersonalTabEntity();
                tablePersonalTab.setPageId(pageId);
                tablePersonalTab.setCompId(compId);
                tablePersonalTab.setTabId(Util.null2String(groupSet.get("id")));
                String tabName = Util.null2String(groupSet.get("setName"));
                // A setName given as a map supplies its nameAlias instead; an empty result falls
                // back to optionName.
                if (Objects.nonNull(groupSet.get("setName"))) {
                        if (groupSet.get("setName") instanceof java.util.Map) {
                                Map setNameMap = (Map) groupSet.get("setName");
                                tabName = Util.null2String(setNameMap.get("nameAlias"));
                        }
                }
                if (Util.isEmpty(tabName)) {
                        tabName = Util.null2String(groupSet.get("optionName"));
                }
                tablePersonalTab.setTabName(tabName);
                tablePersonalTab.setDspOrder(Util.getIntValue(Util.null2String(groupSet.get("showOrder"))));
                // Hidden (0) only for a non-custom group whose set isShow doesn't read 'true'.
                // Example: isShow 'false' gives 0 for a field group but 1 for a custom group.
                int isShow = !Util.null2String(groupSet.get("isShow")).equals("true")
                                && !isCustomGroup ? 0 : 1;
                tablePersonalTab.setIsShow(isShow);
                return tablePersonalTab;
        }

        /**
         * Returns the config's table fields filtered and annotated by the user's saved columns:
         * fields with a saved row are kept only when isShow is 1 and get the saved freezeChecked,
         * freezeOrder and dspOrder; fields without a saved row pass through unchanged. Returns
         * null without config, an empty list without table fields, and the config's table field
         * list when nothing is saved.
         */
        @Override
        public List<Map<String, Object>> filterPersonalColumn(Long pageId, String compId,
                        SimpleEmployee user) {
                List<Map<String, Object>> finalColumns = new ArrayList<>();
                Map<String, Object> componentConfig = getComponentConfig(pageId, compId);
                if (Util.isEmpty(componentConfig)) {
                        return null;
                }
                List<Map<String, Object>> tableFields = componentConfig.containsKey("tableField")
                                ? (List<Map<String, Object>>) componentConfig.get("tableField")
                                : new ArrayList<>();
                if (CollectionUtils.isEmpty(tableFields)) {
                        return new ArrayList<>();
                }
                QueryWrapper<TablePersonalColumnEntity> queryList = new QueryWrapper<>();
                initBaseQueryWrapper(queryList, user);
                queryList.lambda()
                                .eq(TablePersonalColumnEntity::getPageId, pageId)
                                .eq(TablePersonalColumnEntity::getCompId, compId)
                                .eq(TablePersonalColumnEntity::getUserId, user.getId())
                                .orderByAsc(TablePersonalColumnEntity::getDspOrder);
                List<TablePersonalColumnEntity> tablePersonalColumns = tablePersonalColumnDao.selectList(queryList);
                if (CollectionUtils.isEmpty(tablePersonalColumns)) {
                        return tableFields;
                }
                // Duplicate saved rows for one column id keep the first, which is the lowest
                // dspOrder because the query sorts ascending.
                Map<String, TablePersonalColumnEntity> idToPermissionColumn = tablePersonalColumns.stream().collect(
                                Collectors.toMap(TablePersonalColumnEntity::getListColumnId, Function.identity(),
                                                (k1, k2) -> k1));
                for (Map<String, Object> tableField : tableFields) {
                        String tableFieldId = Util.null2String(tableField.get("id"));
                        TablePersonalColumnEntity tablePersonalColumn = idToPermissionColumn.get(tableFieldId);
                        if (Objects.isNull(tablePersonalColumn)) {
                                finalColumns.add(tableField);
                        } else {
                                // A saved row with isShow other than 1 hides the field by leaving
                                // it out; the saved values are written into the config's own field
                                // maps.
                                if (tablePersonalColumn.getIsShow() == 1) {
                                        tableField.put("freezeChecked",
                                                        tablePersonalColumn.getFreezeChecked());
                                        tableField.put("freezeOrder",
                                                        tablePersonalColumn.getFreezeOrder());
                                        tableField.put("dspOrder",
                                                        tablePersonalColumn.getDspOrder());
                                        finalColumns.add(tableField);
                                }
                                // The list is re-sorted by dspOrder after each field that has a
                                // saved row; entries without dspOrder use 999 and sink to the end.
                                // Example: A saved at 2, B unsaved, C saved at 0 end as C, A, B.
                                finalColumns = finalColumns.stream().sorted(Comparator
                                                .comparingInt((Map<String, Object> column) -> Util.getIntValue(
                                                                Util.null2String(column.get("dspOrder")), 999)))
                                                .collect(Collectors.toList());
                        }
                }
                return finalColumns;
        }

        /**
         * Returns the user's search sort list for a component, or an empty list when page id,
         * component id or config is missing.
         */
        @Override
        public List<Map<String, Object>> getTablePersonalSorted(Long pageId, String compId, SimpleEmployee user) {
                if (Util.isEmpty(pageId) || Util.isEmpty(compId)) {
                        return new ArrayList<>();
                }
                Map<String, Object> componentConfig = getComponentConfig(pageId, compId);
                if (Util.isEmpty(componentConfig)) {
                        return new ArrayList<>();
                }
                List<Map<String, Object>> sorted = tablePersonalSorted(pageId, compId, componentConfig, user);
                return sorted;
        }

        /**
         * Base filter for every QueryWrapper query in this class: the user's tenant and
         * delete_type 0, by raw column name. Further conditions are added through lambda() on the
         * same wrapper.
         */
        public static <T> void initBaseQueryWrapper(QueryWrapper<T> queryWrapper, SimpleEmployee user) {
                // 初始化公共查询条件
                queryWrapper.eq("tenant_key",
                                user.getTenantKey())
                                .eq("delete_type",
                                                0);
        }

        /**
         * Stamps a new row with a generated id, the current time, the user as creator, no update
         * time, the user's tenant and delete_type 0, so inserted rows match initBaseQueryWrapper's
         * filter.
         */
        public static void initBaseAttr(BaseEntity entity, User user) {
                entity.setId(IdGenerator.generate());
                entity.setCreateTime(Timestamp.valueOf(LocalDateTime.now()));
                entity.setCreator(user.getUserId());
                entity.setUpdateTime(null);
                entity.setTenantKey(user.getTenantKey());
                entity.setDeleteType(0);
        }

        /**
         * 返回用户个性化排序中 id 仍存在于组件默认排序列表 order 的项；
         * 没有个性化排序时返回默认排序列表
         *
         * @param componentConfig 组件配置
         * @param user            当前用户（为空时取上下文中的用户和租户）
         * @return 排序列表（默认排序列表为空时返回空列表）
         */
        private List<Map<String, Object>> tablePersonalSorted(Long pageId, String compId,
                        Map<String, Object> componentConfig, SimpleEmployee user) {
                // Default order list from config; when it is missing or empty, an empty list is
                // returned before any setting is read.
                List<Map<String, Object>> sortList = componentConfig.containsKey("order")
                                ? (List<Map<String, Object>>) componentConfig.get("order")
                                : new ArrayList<>();
                if (CollectionUtils.isEmpty(sortList)) {
                        return new ArrayList<>();
                }

                Long userId = null;
                String tenantKey = null;
                // With no user, id and tenant come from the request context; editSortSetting, by
                // contrast, reads them from a user that must be non-null.
                if (user == null) {
                        userId = UserContext.getUserId();
                        tenantKey = TenantContext.getCurrentTenantKey();
                } else {
                        tenantKey = user.getTenantKey();
                        userId = user.getEmployeeId();
                }
                // A missing setting row becomes an empty map, which leaves the config string
                // empty.
                Map<String, Object> componentSetting = Optional
                                .ofNullable(layoutComponentDao.getComponentConfig(compId,
                                                userId, tenantKey))
                                .orElse(new HashMap<>());
                logger.info("tablePersonalSorted>>componentSetting>>compId={},componentSetting={}", compId,
                                componentSetting);
                // The setting's config is a JSON object whose personalSort value is itself a JSON
                // array string, so it is parsed in two steps.
                String config = componentSetting.containsKey("config") ? Util.null2String(componentSetting.get("config"))
                                : "";
                Map<String, Object> configMap = Optional
                                .ofNullable(JSONUtil.parse(config, Map.class))
                                .orElse(new HashMap<>());
                String sortConfig = configMap.containsKey("personalSort")
                                ? Util.null2String(configMap.get("personalSort"))
                                : "";
                List<Map> dbSortList = Optional.ofNullable(JSONUtil.parseToList(sortConfig, Map.class))
                                .orElse(new ArrayList<>());

                // 以 sortList 为基准，筛选 dbSortList 中 id 仍存在的项
                dbSortList = dbSortList.stream()
                                .filter(e -> sortList
                                                .stream()
                                                .map(map -> Util.getLongValue(
                                                                Util.null2String(map.get("id"))))
                                                .anyMatch(id -> Util.equals(id,
                                                                Util.getLongValue(Util.null2String(e.get("id"))))))
                                .collect(Collectors.toList());

                List<Map<String, Object>> targetList = Optional.ofNullable(dbSortList).orElse(Collections.emptyList())
                                .stream().map(map -> (Map<String, Object>) map)
                                .collect(Collectors.toList());
                // Ids are compared as longs through getLongValue. Example: default ids [1, 2, 3]
                // with saved [3, 5, 1] return [3, 1] in saved order; saved [5] alone leaves
                // nothing, so the default list is returned.
                if (Util.isEmpty(targetList)) {
                        return sortList;
                }
                return targetList;
        }

        /**
         * Stores sortList as the personalSort entry of the user's component setting, keeping any
         * other keys already in its config JSON; a null or empty list stores an empty string.
         */
        private void editSortSetting(String compId, List<Map<String, Object>> sortList, SimpleEmployee user) {

                Map<String, Object> componentSetting = Optional
                                .ofNullable(layoutComponentDao.getComponentConfig(compId,
                                                user.getEmployeeId(), user.getTenantKey()))
                                .orElse(new HashMap<>());
                String config = componentSetting.containsKey("config") ? Util.null2String(componentSetting.get("config"))
                                : "";
                // When the parse result is null or empty, a new map is started that will hold only
                // personalSort.
                Map<String, Object> configMap = (Map<String, Object>) JSONUtil.parse(config, Map.class);
                if (Util
                                .isEmpty(configMap)) {
                        configMap = new HashMap<>();
                }
                configMap.put("personalSort", Util.isEmpty(sortList) ? "" : JSONUtil.stringify(sortList));
                // The rewritten config goes back through commonService by component id;
                // tablePersonalSorted later reads it through layoutComponentDao.
                commonService.saveComponentConfig(compId, JSONUtil.stringify(configMap));
        }
}
