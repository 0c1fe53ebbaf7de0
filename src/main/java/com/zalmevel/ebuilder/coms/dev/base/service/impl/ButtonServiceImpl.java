/*
 * Works out which table-component buttons a page shows and, for row buttons, which data rows each
 * one applies to. getAllButtons merges the buttons saved in the component config with the ones the
 * form dataset defines. openButtonList keeps the enabled buttons and applies the permission rules
 * in checkButtonRight, which look up the user in HR, role and cache services. The per-user order
 * and quick-show rows from TablePersonalButtonDao are then laid over the result. For row buttons,
 * dataShowButtons runs one task per button on a shared pool, narrowing data ids through condition
 * queries (condToIds) and edit-permission checks. The class also builds export queries and hands
 * button-as-field columns and like/dislike counts to the form dataset service.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.authority.api.entity.AuthRole;
import com.zalmevel.common.authority.cache.UserRoleCache;
import com.zalmevel.common.authority.service.AuthorityCacheService;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.component.table.WeaTableAsyncPermission;
import com.zalmevel.common.component.table.operate.WeaTableOperate;
import com.zalmevel.common.component.table.permission.Permission;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.common.hrm.entity.HrmChannel;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentPlusService;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeePlusService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.HrmCommonGroupService;
import com.zalmevel.common.hrm.service.external.HrmCommonExternalEmployeeService;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.common.threadPool.constant.RunModeConstant;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.TablePersonalButtonEntity;
import com.zalmevel.ebuilder.common.proxy.DataSetServiceProxy;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.MultilingualUtil;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.dev.base.dao.TablePersonalButtonDao;
import com.zalmevel.ebuilder.coms.dev.base.service.ButtonService;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.enums.DataConditionFilterType;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.datasource.api.entity.SqlPermissionEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.client.service.button.ButtonQuery;
import com.zalmevel.ebuilder.form.client.service.button.TableButton;
import com.zalmevel.ebuilder.form.client.service.button.TableButtonService;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonPermissionType;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring service bean; most lookups go through getComponentConfig, getBaseParams and
 * getIEtFormDatasetServiceInstance inherited from BaseServiceImpl, while HR and authority lookups
 * go through the injected services below.
 */
@Service
public class ButtonServiceImpl extends BaseServiceImpl implements ButtonService {

    private static final Logger log = LoggerFactory.getLogger(ButtonServiceImpl.class);

    /**
     * Not autowired: the constructor fills it from DataSetServiceProxy, and condToIds uses it to
     * run the id-restricted list queries that evaluate button conditions.
     */
    private DataSetService dataSetService;

    @Autowired
    private HrmCommonExternalEmployeeService hrmCommonExternalEmployeeService;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;
    /**
     * Injected lazily, so the bean is resolved on first use; only the channel (group) branch of
     * checkButtonRight calls it.
     */
    @Lazy
    @Autowired
    private HrmCommonGroupService hrmCommonGroupService;
    @Autowired
    private HrmCommonExtraOrganizationService hrmCommonExtraOrganizationService;
    @Autowired
    private HrmCommonEmployeePlusService hrmCommonEmployeePlusService;
    @Autowired
    private HrmCommonDepartmentPlusService hrmCommonDepartmentPlusService;
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private AuthorityCacheService authorityCacheService;

    /**
     * Shared by every dataShowButtons call for the per-button tasks. With CallerRunsPolicy, once
     * the pool and its queue are full, the submitting thread runs the task itself, so tasks are
     * slowed down but never rejected.
     */
    private ExecutorService poolExecutor = ThreadPoolUtil.getPool("ebuilderTableButtonPoolExecutor",
            10, 20, 60, 100, RunModeConstant.ABQUEUE,
            new ThreadPoolExecutor.CallerRunsPolicy());

    /**
     * Holds per-user personal button rows (display order and quick-show flag) keyed by page,
     * component and button id; read by openButtonList(pageId, compId).
     */
    @Autowired
    private TablePersonalButtonDao tablePersonalButtonDao;

    /**
     * 构造函数
     */
    public ButtonServiceImpl(DataSetServiceProxy dataSetServiceProxy) {
        // The proxy object supplies the actual DataSetService instance, which is kept for the
        // lifetime of this singleton.
        this.dataSetService = dataSetServiceProxy.getProxy();
    }


    /**
     * Returns the merged button list keeping only entries whose enable value is "1", with no
     * permission checks, unlike openButtonList. A null config gives an empty list; isView false
     * means the form service is not asked to limit buttons to list-view ones.
     */
    @Override
    public List<Map<String, Object>> previewButtonList(Map<String, Object> config) {
        if (Objects.isNull(config)) {
            return new ArrayList<>();
        }
        // Same merge as openButtonList(config) but with isView false when fetching the form's own
        // buttons.
        List<Map<String, Object>> openButtonList = getAllButtons(config, false);
        openButtonList = openButtonList.stream().filter(btn -> Util.null2String(btn.get("enable")).equals("1")).collect(Collectors.toList());
        return openButtonList;
    }

    /**
     * Filters the merged buttons (isView true) to the enabled ones, then applies permissions.
     * Enabled system buttons other than COMCUSTOM are kept as they are. Every other button is kept
     * when it has no permissions, or when at least one of its permission entries matches the
     * current user in checkButtonRight. Output order follows getAllButtons.
     */
    @Override
    public List<Map<String, Object>> openButtonList(Map<String, Object> config) {
        // The current user is passed into checkButtonRight, which reads its ids, department,
        // security level and tenant key, so a user context must be present whenever a button
        // carries permissions.
        SimpleEmployee user = UserContext.getCurrentUser();
        List<Map<String, Object>> results = new ArrayList<>();
        List<Map<String, Object>> openButtonList = getAllButtons(config, true);
        openButtonList = openButtonList.stream().filter(btn -> Util.null2String(btn.get("enable")).equals("1")).collect(Collectors.toList());
        List<Map<String, Object>> systemButtons = openButtonList.stream().filter(e -> Util.getIntValue(e.get("system")) == 1).collect(Collectors.toList());
        /**
         * 以下是判断逻辑
         * 若isSys为1，则根据现有组件中的按钮数据处理
         * 若isSys为0，则设置权限逻辑处理
         * 若按钮类型为COMCUSTOM，则设置权限逻辑处理
         */
        List<Map<String, Object>> systemShowButtons = systemButtons;//开启状态的系统按钮，其按钮状态由组件中管理
        // The merge function keeps the first entry, so repeated ids do not throw; the keys come
        // from the same enabled list the loop walks.
        Map<String, Map<String, Object>> idToSysShowButtons = systemShowButtons.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")),
                e -> e, (k1, k2) -> k1));
        for (Map<String, Object> btn : openButtonList) {
            String btnId = Util.null2String(btn.get("id"));
            int isSystem=Util.getIntValue(btn.get("system"));
            String buttonType = Util.null2String(btn.get("buttonType"));
            // System buttons (system == 1) that are not component-custom are controlled only by
            // the component config, so they bypass the permission checks below.
            if (isSystem == 1&&!buttonType.equalsIgnoreCase("COMCUSTOM")) {
                if (idToSysShowButtons.containsKey(btnId)) {
                    //当前组件包含该按钮
                    results.add(btn);
                }
                continue;
            }
            // A missing permissions entry becomes an empty list, and an empty list means the
            // button is visible to everyone (see the size check below).
            List<Map<String, Object>> buttonPermissions = btn.containsKey("permissions") ? (List<Map<String, Object>>) btn.get("permissions") : new ArrayList<>();
            // Component-custom buttons store their level bounds under levelScope; handleShowLevel
            // copies them onto each permission map so checkButtonRight can read minShowlevel and
            // maxShowlevel. The maps are changed in place inside the config.
            if (Util.null2String(btn.get("buttonType")).equalsIgnoreCase("COMCUSTOM")) {
                //特定格式参数转换
                handleShowLevel(buttonPermissions);
            }
            // Permissions are ORed: one matching entry is enough. Example: entries [department 10,
            // role 7] and a user in role 7 outside department 10 gives true, so the button is
            // kept.
            if (buttonPermissions.size() != 0) {
                if (checkButtonRight(buttonPermissions, user)) {
                    results.add(btn);
                }
            } else {
                results.add(btn);
            }
        }
        return results;
    }

    /**
     * Loads the component config and returns enabled buttons placed at a row end, either in the
     * row-end drop-down or inline. No permission or per-row filtering happens here; getLineButton
     * and addLienEndButton do that per data id. A missing config gives an empty list.
     */
    @Override
    public List<Map<String, Object>> lineButtonList(Long pageId, String compId) {
        Map<String, Object> config = getComponentConfig(pageId, compId);
        if (Objects.isNull(config)) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> lineButtons = getAllButtons(config, true);
        lineButtons = lineButtons.stream().filter(btn -> {
            boolean enable = Util.null2String(btn.get("enable")).equals("1");
            boolean lineButton = false;
            //根据showPosition条件过滤
            if (btn.containsKey("showPosition") && btn.get("showPosition") instanceof List) {
                List<String> showPosition = (List<String>) btn.get("showPosition");
                lineButton = (showPosition.contains("LineEndDropDown") || showPosition.contains("lineEnd"));
            }
            return enable && lineButton;
        }).collect(Collectors.toList());
        return lineButtons;
    }


    /**
     * Full pipeline for a page component: load its config, translate labels into the user's
     * language, filter by enable flag and permissions through openButtonList(config), then apply
     * the user's personal order and quick-show flags if any personal rows exist.
     */
    @Override
    public List<Map<String, Object>> openButtonList(Long pageId, String compId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        Map<String, Object> config = getComponentConfig(pageId, compId);
        // The user id picks the language used for the page's label map; labels are replaced in the
        // config before the buttons are read, so button names come out translated.
        Long userId = com.zalmevel.teams.security.context.UserContext.getUserId();
        Map<String, String> labelMap = MultilingualUtil.getLabelMap(pageId, I18nLanguageUtil.getLangId(userId), TenantContext.getCurrentTenantKey());
        MultilingualUtil.modifyMultilingual(config,labelMap,userId);
        if (Objects.isNull(config)) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> openButtons = this.openButtonList(config);

        // initBaseQueryWrapper from TablePersonalServiceImpl adds the shared base conditions for
        // the user; the lambda conditions then narrow the rows to this component, page and user,
        // in ascending dspOrder.
        QueryWrapper<TablePersonalButtonEntity> buttonWrapper = new QueryWrapper<>();
        TablePersonalServiceImpl.initBaseQueryWrapper(buttonWrapper, user);
        buttonWrapper.lambda()
                .eq(TablePersonalButtonEntity::getCompId, compId)
                .eq(TablePersonalButtonEntity::getPageId, pageId)
                .eq(TablePersonalButtonEntity::getUserId, user.getId())
                .orderByAsc(TablePersonalButtonEntity::getDspOrder);
        List<TablePersonalButtonEntity> personalButtons = tablePersonalButtonDao.selectList(buttonWrapper);
        if (!CollectionUtils.isEmpty(personalButtons)) {
            // Lookup used for quick-show below; with repeated buttonId rows the first, i.e. lowest
            // dspOrder, is kept here.
            Map<String, TablePersonalButtonEntity> idToButton = personalButtons.stream()
                    .collect(Collectors.toMap(TablePersonalButtonEntity::getButtonId, btn -> btn, (k1, k2) -> k1));

            // Copies the personal dspOrder onto each matching button as showOrder. Because every
            // row is visited, repeated rows for one button leave the last, i.e. highest dspOrder,
            // on the button.
            for (Map<String, Object> button : openButtons) {
                for (TablePersonalButtonEntity listPersonalButton : personalButtons) {
                    if ((listPersonalButton.getButtonId()).equals(Util.null2String(button.get("id")))) {
                        button.put("showOrder", listPersonalButton.getDspOrder());
                    }
                }
            }
            // The stream sort is stable, so buttons with equal showOrder values, including those
            // with no personal row, keep their openButtonList order relative to each other.
            openButtons = openButtons.stream().sorted(Comparator.comparing(btn -> Util.getIntValue(Util.null2String(btn.get("showOrder"))))).collect(Collectors.toList());

            //quickShow
            for (Map<String, Object> button : openButtons) {
                // Quick-show moves a button between the top bar and its drop-down. Example:
                // showPosition [rightTopDropDown, lineEnd] with quickShow 1 becomes [lineEnd,
                // rightTop]; [rightTop] with quickShow 0 becomes [rightTopDropDown]. The list held
                // by the button map is edited in place.
                List<String> showPosition =new LinkedList<>();
                if (button.containsKey("showPosition") && button.get("showPosition") instanceof List) {
                    showPosition = (List<String>) button.get("showPosition");
                }
                // Buttons with no position at all are left alone; quick-show only changes where an
                // existing button appears.
                if (CollectionUtils.isEmpty(showPosition)) {
                    continue;
                }
                TablePersonalButtonEntity buttonEntity = idToButton.get(Util.null2String(button.get("id")));
                if (Objects.nonNull(buttonEntity)) {
                    // getQuickShow is unboxed directly, so personal rows are expected to carry a
                    // quick-show value.
                    boolean quickShow = buttonEntity.getQuickShow().intValue() == 1;
                    if (quickShow && !showPosition.contains("rightTop") ) {
                        showPosition.remove("rightTopDropDown");
                        showPosition.remove("rightTopBatch");
                        showPosition.add("rightTop");
                        button.put("showPosition", showPosition);
                    } else if (!quickShow && showPosition.contains("rightTop")) {
                        showPosition.remove("rightTop");
                        showPosition.add("rightTopDropDown");
                        button.put("showPosition", showPosition);
                    }
                }
            }
        }


        return openButtons;
    }

    /**
     * For each permission map, copies non-empty levelScope.minShowlevel and
     * levelScope.maxShowlevel up to the top level as strings. Example:
     * {levelScope:{minShowlevel:10}} gains minShowlevel "10", while maxShowlevel keeps whatever it
     * had. A permission without levelScope is left unchanged.
     */
    private void handleShowLevel(List<Map<String, Object>> permissions) {
        for (Map<String, Object> permission : permissions) {
            Map<String, Object> levelScope = permission.containsKey("levelScope") ? (Map<String, Object>) permission.get("levelScope") : new HashMap<>();
            if (!Util.isEmpty(Util.null2String(levelScope.get("minShowlevel")))) {
                permission.put("minShowlevel", Util.null2String(levelScope.get("minShowlevel")));
            }
            if (!Util.isEmpty(Util.null2String(levelScope.get("maxShowlevel")))) {
                permission.put("maxShowlevel", Util.null2String(levelScope.get("maxShowlevel")));
            }
        }
    }

    /**
     * Merges the component's saved buttons (comButton) with the dataset's own buttons. Saved
     * component-custom buttons pass through as they are. Saved dataset buttons take the dataset's
     * definition, overlaid with the saved enable and showPosition. Dataset buttons never saved are
     * appended with their own defaults. Saved entries keep their saved order and come first.
     */
    private List<Map<String, Object>> getAllButtons(Map<String, Object> config, boolean isView) {
        List<Map<String, Object>> buttons = new ArrayList<>();
        Map<String, Object> dataset = config.containsKey("dataset") ? (Map<String, Object>) config.get("dataset") : new HashMap<>();
        // An absent or empty dataset returns nothing at all, not even component-custom buttons
        // from comButton.
        if (Util.isEmpty(dataset)) {
            return buttons;
        }
        boolean setDatasetGroup=false;
        // A non-empty dataGroupConfig means the data is grouped; this flag later removes the
        // export button (tableExp) from the result.
        if(dataset.containsKey("dataGroupConfig")){
            List<Map> dataGroupConfig = (List<Map>)dataset.get("dataGroupConfig");
            if(dataGroupConfig.size()>0){ //有设置数据分组
                setDatasetGroup=true;
            }
        }
        //1.获取配置的按钮原始数据
        String type = Util.null2String(config.get("type"));
        // The config type (for example List or Kanban) decides which system buttons
        // getSourceButtons keeps; an absent type arrives as an empty string.
        List<Map<String, Object>> dataSourceButtons = getSourceButtons(type, dataset, isView);
        Map<String, Map<String, Object>> idToSourceButtons = dataSourceButtons.stream()
                .collect(Collectors.toMap(dsb -> Util.null2String(dsb.get("id")), dsb -> dsb, (k1, k2) -> k1));
        //2.获取在组件中打开的按钮，并 处理存在问题的按钮（按钮id找不到在数据源中存在的按钮类型）
        List<Map<String, Object>> comButton = config.containsKey("comButton") ? (List<Map<String, Object>>) config.get("comButton") : new ArrayList<>();

        // Collects every saved id, including component-custom ones, so the new-button check below
        // does not append a second copy of a saved button.
        List<String> savedBtnIds = new ArrayList<>();
        if (!CollectionUtils.isEmpty(comButton)) {
            for (Map<String, Object> btn : comButton) {
                String btnId = Util.null2String(btn.get("id"));
                savedBtnIds.add(btnId);
                String buttonType = Util.null2String(btn.get("buttonType"));
                if (buttonType.equalsIgnoreCase("COMCUSTOM")) {
                    buttons.add(btn);
                    continue;
                }
                // Saved ids that the dataset no longer defines are silently dropped. The dataset's
                // map object itself receives the saved enable and showPosition values.
                if (idToSourceButtons.containsKey(btnId)) {
                    Map<String, Object> dataSourceButton = Optional.ofNullable(idToSourceButtons.get(btnId)).orElse(new HashMap<>());
                    dataSourceButton.put("enable", btn.get("enable"));
                    dataSourceButton.put("showPosition", btn.get("showPosition"));
                    buttons.add(dataSourceButton);
                }
            }
        }
        //3.最开始配置的组件中的按钮都不含已经保存的按钮过滤
        //3.1 比较最开始配置的含数据源在组件中保存的按钮，比较其中id，原始数据中存在的按钮，但组件中并未配置
        List<Map<String, Object>> newSourceButtons = dataSourceButtons.stream().filter(
                dsb -> !savedBtnIds.contains(Util.null2String(dsb.get("id")))
        ).collect(Collectors.toList());
        // Dataset buttons the component has never saved are added with the enable and position
        // values the form service returned.
        if (!CollectionUtils.isEmpty(newSourceButtons)) {
            buttons.addAll(newSourceButtons);
        }

        //4.rightTopBatch开关支持开关：只针对4个按钮：新增、删除、导出、列表配置
        for (Map<String, Object> button : buttons) {
            // Only the add, delete, export and personalization buttons get the list of top-bar
            // positions they may be moved between, rightTop, rightTopDropDown and rightTopBatch.
            if (Util.null2String(button.get("buttonKey")).equals("tableAdd") ||
                    Util.null2String(button.get("buttonKey")).equals("tableDelete") ||
                    Util.null2String(button.get("buttonKey")).equals("tableExp") ||
                    Util.null2String(button.get("buttonKey")).equals("personalization")) {
                List<String> btnPositionData = new ArrayList<>((Arrays.asList("rightTop","rightTopDropDown","rightTopBatch")));
                button.put("btnPositionData", btnPositionData);
            }
        }
        // Runs after the merge so that both a saved and a newly defined export button are removed
        // when the data is grouped.
        if(setDatasetGroup){//前台不显示导出按钮
            buttons = buttons.stream().filter(button -> !Util.null2String(button.get("buttonKey")).equals("tableExp"))
                    .collect(Collectors.toList());
        }

        return buttons;
    }

    /**
     * Uses the List type, which keeps the four standard system buttons besides non-system ones.
     */
    @Override
    public List<Map<String, Object>> getButtonList(Map<String, Object> dataset) {
        return getButtonList("List", dataset);
    }

    /**
     * Returns the dataset's own buttons only, with no component overlay, enable filter or
     * permission check; an empty dataset yields an empty list.
     */
    @Override
    public List<Map<String, Object>> getButtonList(String type, Map<String, Object> dataset) {
        if (Util.isEmpty(dataset)) {
            return new ArrayList<>();
        }
        return getSourceButtons(type, dataset, false);
    }

    /**
     * Single-row form of getLineButton; the one data id is wrapped in a mutable list.
     */
    @Override
    public WeaTableAsyncPermission getLineEndDropButton(String endDropButtons, Long pageId, String compId, String dataId, String otherParams) {
        return getLineButton(endDropButtons, pageId, compId, new ArrayList<String>(Arrays.asList(dataId)), otherParams);
    }

    /**
     * Builds the async permission payload for row buttons. operates lists every requested button
     * in request order. operatesPermission holds one list per data id, aligned by index with
     * operates. Example: ids [a, b] and buttons [x, y] give [[x@a, y@a], [x@b, y@b]]. Empty input
     * or a missing component config returns the empty payload.
     */
    @Override
    public WeaTableAsyncPermission getLineButton(String endDropButtons, Long pageId, String compId, List<String> dataIds, String otherParams) {
        // otherParams is optional JSON; its entries are merged into each row's data for
        // buttonIsShow, and its permissionType is handed to the condition queries through the
        // config.
        Map<String, Object> otherParamMap = Util.isNotEmpty(Util.null2String(otherParams)) ? JSONUtil.parse(Util.null2String(otherParams), Map.class) : new HashMap<>(1);
        WeaTableAsyncPermission weaTableAsyncPermission = new WeaTableAsyncPermission();
        // The empty defaults make every early return below a well-formed, non-null payload.
        weaTableAsyncPermission.setOperates(new ArrayList<>());
        weaTableAsyncPermission.setOperatesPermission(new ArrayList<>());
        weaTableAsyncPermission.setCheckBoxPermission(Collections.emptyList());
        if (Util.isEmpty(endDropButtons)) {
            return weaTableAsyncPermission;
        }

        List<Map<String, Object>> lineEndDropButtons = JSONUtil.parse(endDropButtons, List.class);
        if (CollectionUtils.isEmpty(lineEndDropButtons)) {
            return weaTableAsyncPermission;
        }
        Map<String, Object> config = getComponentConfig(pageId, compId);
        if (Objects.isNull(config)) {
            return weaTableAsyncPermission;
        }
        List<Map<String, Object>> comButton = Optional.ofNullable((List<Map<String, Object>>) config.get("comButton")).orElse(new ArrayList<>());
        // No merge function is given, so repeated ids in comButton make Collectors.toMap throw
        // IllegalStateException. Button names are resolved from the saved config so the label text
        // follows the component rather than the request.
        Map<String, String> btnNameIdMap = comButton.stream().collect(
                Collectors.toMap(btn -> Util.null2String(btn.get("id")),
                        btn -> {
                            String name = Util.null2String(btn.get("name"));
                            // A name stored as a map is a label reference; SystemEnv resolves the
                            // label id, with nameAlias as the fallback text.
                            if (btn.get("name") instanceof Map) {
                                Map<String, Object> nameMap = (Map<String, Object>) btn.get("name");
                                name = SystemEnv.getHtmlLabelName(Util.getLongValue(nameMap.get("nameAliasLabelId")), Util.null2String(nameMap.get("nameAlias")));
                            }
                            return name;
                        })
        );
        // Keyed lookup of the requested buttons; the first entry wins for a repeated id.
        Map<String, Map<String, Object>> lineEndDropButtonMaps = lineEndDropButtons.stream().collect(Collectors.toMap(
                        btn -> Util.null2String(btn.get("id")),
                        btn -> btn,
                        (k1, k2) -> k1)
                );

        List<WeaTableOperate> operates = new ArrayList<>(lineEndDropButtons.size());
        // One operate per requested button, even for buttons the user may not use; hidden ones are
        // switched off through operatesPermission instead, so both lists stay aligned.
        for (Map<String, Object> lineEndDropButton : lineEndDropButtons) {
            WeaTableOperate operate = new WeaTableOperate();
            String id = Util.null2String(lineEndDropButton.get("id"));
            operate.setKey(id);
            String name = Util.null2String(lineEndDropButton.get("name"));
            if (btnNameIdMap.containsKey(id)) {
                name = Util.null2String(btnNameIdMap.get(id));
            }
            operate.setText(name);
            operate.setIconPath(Util.null2String(lineEndDropButton.get("iconPath")));
            operate.setOnlyIcon(Util.getIntValue(lineEndDropButton.get("onlyIcon")));
            operate.setIconSelectedPath(Util.null2String(lineEndDropButton.get("iconSelectedPath")));
            operates.add(operate);
        }
        SimpleEmployee user = UserContext.getCurrentUser();
        //操作按钮权限
        config.put("permissionType", otherParamMap.get("permissionType"));
        // The map from button id to the allowed data ids is the core input; condToIds reads the
        // permissionType just put into the config.
        Map<String, List<String>> buttonIdToData = this.dataShowButtons(config, dataIds, lineEndDropButtons, user);
        // Keeps only requested buttons allowed for at least one row; the rest end up invisible for
        // every row.
        lineEndDropButtons = lineEndDropButtons.stream().filter(
                leb -> buttonIdToData.containsKey(Util.null2String(leb.get("id")))
                        && !CollectionUtils.isEmpty(buttonIdToData.get(Util.null2String(leb.get("id"))))
        ).collect(Collectors.toList());

        List<String> lineEndDropBtnIds = lineEndDropButtons.stream().map(btn -> Util.null2String(btn.get("id"))).collect(Collectors.toList());

        List<List<Permission>> operatesPermission = new ArrayList<>();
        // For each row and button, the button is visible and enabled only when it survived the
        // filter above, passes the follow/unfollow check for this row, and lists this row's id
        // among its allowed ids; otherwise it is hidden and disabled.
        for (String dataId : dataIds) {
            List<Permission> permissions = new ArrayList<>();
            Map<String, Object> tempData = new HashMap<>();
            tempData.put("id",dataId);
            // The row data is just the id plus otherParams, so buttonIsShow sees isFollow only
            // when the caller sent it in otherParams.
            tempData.putAll(otherParamMap);
            for (WeaTableOperate operate : operates) {
                String operateKey = Util.null2String(operate.getKey());
                Map<String, Object> button = Optional.ofNullable(lineEndDropButtonMaps.get(operateKey)).orElse(new HashMap<>(1));
                Permission operatePermission = new Permission();
                if (lineEndDropBtnIds.contains(operateKey) &&
                        buttonIsShow(button,tempData)
                        && !CollectionUtils.isEmpty(buttonIdToData.get(operateKey))
                        && buttonIdToData.get(operateKey).contains(dataId)) {
                    //展示按钮，根据组件按钮配置过滤  且有数据的
                    operatePermission.setVisible(true);
                    operatePermission.setDisabled(false);
                } else {
                    operatePermission.setVisible(false);
                    operatePermission.setDisabled(true);
                }
                permissions.add(operatePermission);
            }
            operatesPermission.add(permissions);
        }
        weaTableAsyncPermission.setOperates(operates);
        weaTableAsyncPermission.setOperatesPermission(operatesPermission);
        return weaTableAsyncPermission;
    }

    /**
     * Convenience form with an empty permissionType.
     */
    @Override
    public List<Map<String, Object>> addLienEndButton(List<Map<String, Object>> datas, Map<String, Object> config) {
        return addLienEndButton(datas,config,"");
    }

    /**
     * For mobile requests only, attaches to each row the row-end drop-down buttons allowed for it
     * under drop_down_operate_button. Rows with no allowed button are left without that key;
     * non-mobile requests and lists with no drop-down buttons return the rows unchanged. Only the
     * LineEndDropDown position counts here, not lineEnd.
     */
    @Override
    public List<Map<String, Object>> addLienEndButton(List<Map<String, Object>> datas, Map<String, Object> config,String permissionType) {
        // The terminal type is read from the config's otherParams JSON string; when it is absent,
        // the request is treated as non-mobile.
        Map<String, Object> otherParams = Util.isNotEmpty(Util.null2String(config.get("otherParams"))) ? JSONUtil.parse(Util.null2String(config.get("otherParams")), Map.class) : new HashMap<>(1);
        boolean isMobile = Util.null2String(otherParams.get("terminalType")).equalsIgnoreCase(TerminalType.MOBILE.toString());
        if (!isMobile) {
            return datas;
        }
        List<Map<String, Object>> openButtons = Optional.ofNullable(this.openButtonList(config)).orElse(new ArrayList<>());
        List<Map<String, Object>> lineEndDropButtons = openButtons.stream().filter(
                ob -> {
                    if (ob.containsKey("showPosition") && ob.get("showPosition") instanceof List) {
                        List<String> showPosition = (List<String>) ob.get("showPosition");
                        if (showPosition.contains("LineEndDropDown")) {
                            return true;
                        }
                    }
                    return false;
                }).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(lineEndDropButtons)) {
            return datas;
        }
        // Ids are read as strings from each row's id and must match the string ids returned by
        // dataShowButtons.
        List<String> dataIds = datas.stream().map(data -> Util.null2String(data.get("id"))).collect(Collectors.toList());
        SimpleEmployee user = UserContext.getCurrentUser();
        //操作按钮权限
        config.put("permissionType", permissionType);
        Map<String, List<String>> buttonIdToData = Optional.ofNullable(this.dataShowButtons(config, dataIds, lineEndDropButtons, user)).orElse(new HashMap<>());
        for (Map<String, Object> data : datas) {
            String dataId = Util.null2String(data.get("id"));
            List<Map<String, Object>> dropDownButton = new ArrayList<>();
            for (Map<String, Object> lienEndDropButton : lineEndDropButtons) {
                String btnId = Util.null2String(lienEndDropButton.get("id"));
                List<String> btnIdDatas = buttonIdToData.get(btnId);
                // A button is attached to a row only when its allowed ids contain the row and the
                // row's own isFollow value fits the follow/unfollow rule; the same button map
                // objects are shared across rows.
                if (!CollectionUtils.isEmpty(btnIdDatas) && btnIdDatas.contains(dataId)&&buttonIsShow(lienEndDropButton,data)
                       ) {
                    dropDownButton.add(lienEndDropButton);
                }
            }
            if (!CollectionUtils.isEmpty(dropDownButton)) {
                data.put("drop_down_operate_button", dropDownButton);
            }
        }
        return datas;
    }


    /**
     * Hides follow on rows already followed and unfollow on rows not followed. Example: isFollow
     * "1" hides follow and shows unfollow; a missing isFollow shows follow and hides unfollow.
     * Every other button key is shown.
     */
    private boolean buttonIsShow(Map<String, Object> button,Map<String, Object> data){
        boolean isShow = true;
        if (Util.null2String(button.get("buttonKey")).equals("follow")) {
            isShow = !Util.null2String(data.get("isFollow")).equals("1");
        }
        if (Util.null2String(button.get("buttonKey")).equals("unfollow")) {
            isShow = Util.null2String(data.get("isFollow")).equals("1");
        }
        return  isShow;
    }

    /**
     * Returns the condition string of an open button (enabled and passing permissions) when its
     * conditionEnable is "1", otherwise an empty string, including when the id is not open. As a
     * side effect, a form delete button puts buttonParam {batchDelete: true} into the caller's
     * config.
     */
    @Override
    public String getButtonCondition(Map<String, Object> config, String buttonId, boolean isForm) {
        Map<String, Object> dataset = config.containsKey("dataset") ? (Map<String, Object>) config.get("dataset") : new HashMap<>();
        String datasetType = Util.null2String(dataset.get("type"));
        //设置相关权限才显示
        List<Map<String, Object>> allOpenButtons = this.openButtonList(config);
        Map<String, Map<String, Object>> openIdToButton = allOpenButtons.stream()
                .collect(Collectors.toMap(btn -> Util.null2String(btn.get("id")), btn -> btn, (k1, k2) -> k1));
        //控制按钮可用
        Map<String, Object> button = openIdToButton.get(buttonId);

        //处理buttonParam
        Map<String, Object> buttonParam = new HashMap<>();
        if (Objects.nonNull(button)) {
            if (isForm && Util.null2String(button.get("buttonKey")).equals("tableDelete")) {
                buttonParam.put("batchDelete", true);
                config.put("buttonParam", buttonParam);
            }
            String conditionData = getConditionData(button);
            return Util.null2String(button.get("conditionEnable")).equals("1") ? conditionData : "";
        }
        return "";
    }

    /**
     * Works for both buttons and permission entries: a non-empty conditionData string wins,
     * otherwise condition.rootdata is used, and a missing condition gives an empty string.
     */
    public String getConditionData(Map<String, Object> buttonOrPermission) {
        String conditionData = Util.null2String(buttonOrPermission.get("conditionData"));
        if (Util.isEmpty(conditionData)) {
            Map<String, Object> conditionMap = buttonOrPermission.containsKey("condition") ? (Map<String, Object>) buttonOrPermission.get("condition") : new HashMap<>(1);
            conditionData = Util.null2String(conditionMap.get("rootdata"));
        }
        return conditionData;
    }

    /**
     * True only when the component's tableField list contains an entry whose id is the literal
     * "-99"; no tableField gives false.
     */
    public boolean hasOperate(Map<String, Object> config) {
        List<Map<String, Object>> tableFields = config.containsKey("tableField") ? (List<Map<String, Object>>) config.get("tableField") : new ArrayList<>();
        if (CollectionUtils.isEmpty(tableFields)) {
            return false;
        }
        List<String> tableFieldIds = tableFields.stream().map(field -> Util.null2String(field.get("id"))).collect(Collectors.toList());
        if (tableFieldIds.contains("-99")) {
            return true;
        }
        return false;
    }

    @Deprecated
    public List<Map<String, Object>> getSourceButtons(String sourceId, String sourceType, String groupId, boolean isView) {
        return null;
    }

    /**
     * 获取配置的dataset的按钮数据
     *
     * @param type        原始触发类型  默认为"List"
     * @param dataset     dataset配置对象，是前台组件中dataset的值
     * @param isView      是否在自定义对象下的列表，若在自定义对象下的列表则按钮为列表界面可用，其他按钮不返回
     * @return 数据源配置的按钮数据
     */
    public List<Map<String, Object>> getSourceButtons(String type, Map<String, Object> dataset, boolean isView) {
        // Only form datasets, or logic datasets whose groupId is the form service group, have
        // buttons here; other sources give an empty list. The form dataset service of the
        // dataset's app supplies the buttons and a null reply becomes empty. Kanban drops every
        // system button; other types keep system buttons only for add, delete, export and
        // personalization. type must not be null; callers pass an empty string or a literal.
        List<Map<String, Object>> formButtons = new ArrayList<>();
        SimpleEmployee user = UserContext.getCurrentUser();
        String sourceType = Util.null2String(dataset.get("type"));
        String sourceId = Util.null2String(dataset.get("id"));
        String groupId = Util.null2String(dataset.get("groupId"));
        if (!SourceType.FORM.name().equalsIgnoreCase(sourceType) &&
                !(SourceType.LOGIC.name().equalsIgnoreCase(sourceType) && ("weaver-ebuilder-form-service").equals(groupId))) {
            return formButtons;
        }
        formButtons = Optional.ofNullable(this.getIEtFormDatasetServiceInstance(this.getAppIdFromDataset(dataset)).getFormButtons(Util.getLongValue(sourceId), isView)).orElse(new ArrayList<>(1));
        if (type.equals("Kanban")) {
            formButtons = formButtons.stream().filter(button -> !Util.null2String(button.get("system")).equals("1")).collect(Collectors.toList());
        } else {
            formButtons = formButtons.stream().filter(button -> !Util.null2String(button.get("system")).equals("1")
                            || Util.null2String(button.get("buttonKey")).equals("tableAdd")
                            || Util.null2String(button.get("buttonKey")).equals("tableDelete")
                            || Util.null2String(button.get("buttonKey")).equals("tableExp")
                            || Util.null2String(button.get("buttonKey")).equals("personalization"))
                    .collect(Collectors.toList());
        }
        return formButtons;
    }

    /**
     * Packs the arguments into the query handed to a source's TableButtonService; without a user,
     * the user id and tenant key are left unset.
     */
    private ButtonQuery buildButtonQuery(String sourceId, String sourceType, String groupId, List<TableButton> buttons, List<String> dataIds, boolean isView, Map<String, Object> otherParams, SimpleEmployee user) {
        ButtonQuery buttonQuery = new ButtonQuery();
        buttonQuery.setTableId(sourceId);
        buttonQuery.setGroupId(groupId);
        buttonQuery.setSourceType(sourceType);
        buttonQuery.setView(isView);
        buttonQuery.setButtons(buttons);
        buttonQuery.setDataIds(dataIds);
        buttonQuery.setOtherParams(otherParams);
        if (Objects.nonNull(user)) {
            buttonQuery.setUserId(user.getId());
            buttonQuery.setTenantKey(user.getTenantKey());
        }
        return buttonQuery;
    }

    /**
     * Same rule as the guard in getSourceButtons: a form dataset, or a logic dataset in the form
     * service group, counts as a form.
     */
    private boolean isForm(String sourceType, String groupId) {
        return SourceType.FORM.name().equalsIgnoreCase(sourceType) || (SourceType.LOGIC.name().equalsIgnoreCase(sourceType) && ("weaver-ebuilder-form-service").equals(groupId));
    }

    private TableButtonService getService(SourceType sourceType, String groupId) {
        return null;

    }


    /**
     * Returns the dataset's displayable buttons with isView false; an empty dataset gives an empty
     * list.
     */
    @Override
    public List<Map<String, Object>> getSearchButtonAsDisplayField(Map<String, Object> dataset) {
        if (Util.isEmpty(dataset)) {
            return new ArrayList<>();
        }
        return this.getButtonAsDisplayField(dataset, false);
    }

    /**
     * 获取配置dataset的按钮显示字段，查询时展示为查询结果字段
     *
     * @param dataset dataset配置对象，是前台组件中dataset的值
     * @param isView  是否在自定义对象下的列表，若在自定义对象下的列表则按钮为列表界面可用，其他按钮不返回
     * @return dataset按钮显示字段
     */
    public List<Map<String, Object>> getButtonAsDisplayField(Map<String, Object> dataset, boolean isView) {
        // SourceType.valueOf throws IllegalArgumentException for an empty or unknown type, so the
        // dataset type must be a SourceType name. For forms, it keeps enabled buttons that are
        // either non-system or the like/dislike system buttons; every other source gives an empty
        // list.
        String sourceType = Util.null2String(dataset.get("type"));
        if (SourceType.valueOf(sourceType) == SourceType.FORM) {
            Long sourceId = Util.getLongValue(dataset.get("id"));
            List<Map<String, Object>> formButtons = Optional.ofNullable(this.getIEtFormDatasetServiceInstance(this.getAppIdFromDataset(dataset)).getFormButtons(sourceId, isView, false)).orElse(new ArrayList<>(1));
            formButtons = formButtons.stream().filter(button -> "1".equals(Util.null2String(button.get("enable"))) &&
                    (!Util.null2String(button.get("system")).equals("1") ||
                            Util.null2String(button.get("buttonKey")).equals("likeBtn") ||
                            Util.null2String(button.get("buttonKey")).equals("disLikeBtn")
                    )).collect(Collectors.toList());
            return formButtons;
        }
        return new ArrayList<>();
    }

    /**
     * Null bounds are open. Example: min 10 and max 50 with level 30 gives true; min 10 alone with
     * level 5 gives false; both null always gives true. Bounds are inclusive.
     */
    public boolean checkSeclevel(Integer maxShowLevel, Integer minShowLevel, int userLevel) {
        if (Objects.isNull(maxShowLevel) && Objects.isNull(minShowLevel)) {
            return true;
        } else if (Objects.nonNull(maxShowLevel) && Objects.nonNull(minShowLevel)) {
            return userLevel <= maxShowLevel && userLevel >= minShowLevel;
        } else if (Objects.nonNull(maxShowLevel)) {
            return userLevel <= maxShowLevel;
        } else {
            return userLevel >= minShowLevel;
        }
    }

    /**
     * Maps a stored permission code to an org type. company and inheritUpdate are literal codes;
     * inheritUpdate becomes data_update_permission, which getEditRightDataList handles.
     * Unrecognised or empty codes fall back to OrgType.all.
     */
    public OrgType getOrgTypeByPermissionType(String permissionType) {
        if (ButtonPermissionType.RESOURCE.getCode().equals(permissionType)) {
            return OrgType.employee;
        } else if (ButtonPermissionType.DEPARTMENT.getCode().equals(permissionType)) {
            return OrgType.department;
        } else if ("company".equals(permissionType)) {
            return OrgType.company;
        } else if (ButtonPermissionType.CHANNEL.getCode().equals(permissionType)) {
            return OrgType.group;
        } else if (ButtonPermissionType.ALL.getCode().equals(permissionType)) {
            return OrgType.all;
        } else if (ButtonPermissionType.POST.getCode().equals(permissionType)) {
            return OrgType.post;
        } else if (ButtonPermissionType.PARTTIME.getCode().equals(permissionType)) {
            return OrgType.partTime;
        } else if (ButtonPermissionType.GRADE.getCode().equals(permissionType)) {
            return OrgType.grade;
        } else if (ButtonPermissionType.Role.getCode().equals(permissionType)) {
            return OrgType.role;
        } else if (ButtonPermissionType.EXTERNAL.getCode().equals(permissionType)) {
            return OrgType.external;
        } else if (ButtonPermissionType.EXTERNALALL.getCode().equals(permissionType)) {
            return OrgType.externalAll;
        } else if ("inheritUpdate".equals(permissionType)) {
            return OrgType.data_update_permission;
        } else {
            return OrgType.all;
        }
    }

    /**
     * OR over the entries; an empty list gives false, so callers test for emptiness first when an
     * empty list should mean visible to all.
     */
    public boolean checkButtonRight(List<Map<String, Object>> buttonPermissions, SimpleEmployee user) {
        for (Map<String, Object> buttonPermission : buttonPermissions) {
            if (checkButtonRight(buttonPermission, user)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests one permission entry against the user. The entry's permissionType gives the org type,
     * content gives the org id, relation selects how the user must relate to that org, and the
     * security-level bounds are usually ANDed in. A relation code with no branch for its org type
     * ends at the final false.
     */
    public boolean checkButtonRight(Map<String, Object> buttonPermission, SimpleEmployee user) {
        OrgType orgType = this.getOrgTypeByPermissionType(Util.null2String(buttonPermission.get("permissionType")));
        if (Objects.isNull(orgType)) {
            return false;
        }
        Long orgId = Util.getLongValue(buttonPermission.get("content"));
        // Negative relation values are clamped to 0, the plain match.
        int reatorRelated = Util.getIntValue(buttonPermission.get("relation")) < 0 ? 0 : Util.getIntValue(buttonPermission.get("relation"));
        int containExtra = Util.getIntValue(buttonPermission.get("containExtra"));
        List<QueryExtraBaseInfoResult> baseInfoResult = new ArrayList<>();
        // Extra (secondary) org memberships are fetched only when containExtra is 1; a failing
        // lookup is swallowed and leaves the list empty. The department and post branches add
        // these ids to the user's own.
        if (containExtra == 1) {
            try {
                baseInfoResult = hrmCommonExtraOrganizationService.getAllExtraOrgInfos(user.getId(), user.getTenantKey());
            } catch (Exception e) {

            }
        }
        // A missing key gives a null, open bound; a present key is read as an int.
        Integer maxShowlevel = Objects.isNull(buttonPermission.get("maxShowlevel")) ? null : Util.getIntValue(buttonPermission.get("maxShowlevel"));
        Integer minShowlevel = Objects.isNull(buttonPermission.get("minShowlevel")) ? null : Util.getIntValue(buttonPermission.get("minShowlevel"));
        boolean checkSeclevel = this.checkSeclevel(maxShowlevel, minShowlevel, user.getSecLevel());
        // all grants every internal user within the level bounds and never grants an external
        // employee of this tenant.
        if (orgType == OrgType.all) {
            if (hrmCommonExternalEmployeeService.ifExternalEmpInThisTenant(user.getEmployeeId(), user.getTenantKey())) {
                //外部人员不能创建
                return false;
            } else {
                return checkSeclevel;
            }
        }
        if (orgId == null) {
            return false;
        }
        // The department comes from the user object first, then from its department object, and
        // finally from the employee service.
        Long currentDepartmentId = user.getDepartmentId();
        if (currentDepartmentId == null && user.getDepartment() != null) {
            currentDepartmentId = user.getDepartment().getId();
        } else if (currentDepartmentId == null) {
            currentDepartmentId = hrmCommonEmployeeService.getDepartment(user.getTenantKey(), user.getEmployeeId());
        }
        // Employee relations on orgId: 0 the user is that employee (levels not checked); 1 the
        // user is its manager; 2 same subcompany; 3 same department; 4 the user is among its
        // managers from getAllManager; 5 same position; 6 the user is among its underlings; 7 its
        // department is a child of the user's department. Codes 2 to 7 also need the level check.
        if (orgType == OrgType.employee) {
            if (reatorRelated == 0) {
                return orgId.equals(user.getEmployeeId());
            } else if (reatorRelated == 1) {
                Long managerId = hrmCommonEmployeeService.getManager(user.getTenantKey(), orgId);
                return user.getEmployeeId().equals(managerId);
            } else if (reatorRelated == 2) {
                Long companyId = hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(user.getId(), user.getTenantKey());
                Long orgCompanyId = hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(orgId, user.getTenantKey());
                return companyId.equals(orgCompanyId) && checkSeclevel;
            } else if (reatorRelated == 3) {
                Long orgDepartmentId = hrmCommonEmployeeService.getDepartment(user.getTenantKey(), orgId);
                return currentDepartmentId.equals(orgDepartmentId) && checkSeclevel;
            } else if (reatorRelated == 4) {
                List<Long> ids = hrmCommonEmployeeService.getAllManager(user.getTenantKey(), orgId);
                if (Objects.isNull(ids)) {
                    ids = new ArrayList<>();
                }
                return ids.contains(user.getEmployeeId()) && checkSeclevel;
            } else if (reatorRelated == 5) {
                Long orgPosition = hrmCommonEmployeeService.getPosition(user.getTenantKey(), orgId);
                Long currentUserPosition = hrmCommonEmployeeService.getPosition(user.getTenantKey(), user.getEmployeeId());
                return (Objects.nonNull(orgPosition) && Objects.nonNull(currentUserPosition) && orgPosition.equals(currentUserPosition)) && checkSeclevel;
            } else if (reatorRelated == 6) {
                List<Long> underLings = hrmCommonEmployeeService.getUnderling(user.getTenantKey(), orgId);
                underLings = Objects.isNull(underLings) ? new ArrayList<>() : underLings;
                return underLings.contains(user.getEmployeeId()) && checkSeclevel;
            } else if (reatorRelated == 7) {
                Long orgDepartmentId = hrmCommonEmployeeService.getDepartment(user.getTenantKey(), orgId);
                List<SimpleDepartment> currentChildDeps = hrmCommonDepartmentService.getChildDepartment(user.getTenantKey(), currentDepartmentId, false);
                List<Long> childDeps = Objects.isNull(currentChildDeps) ? new ArrayList<>() : currentChildDeps.stream().map(IdEntity::getId).collect(Collectors.toList());
                return childDeps.contains(orgDepartmentId) && checkSeclevel;
            }
        } else if (orgType == OrgType.department) {
            //条件是包含过滤的部门，则依次判断过滤的部门信息
            List<Long> depIds = new ArrayList<>();
            depIds.add(currentDepartmentId);
            if (!CollectionUtils.isEmpty(baseInfoResult)) {
                baseInfoResult.forEach(extraBaseInfo -> {
                    if (Objects.nonNull(extraBaseInfo.getDepartmentId())) {
                        depIds.add(extraBaseInfo.getDepartmentId());
                    }
                });
            }
            // Department relations on orgId: 0 exact match; 1 orgId or any descendant; 3
            // descendants only; 2 orgId or any ancestor; 4 ancestors only. Example: orgId 10 with
            // child 11 and user in 11 gives true for 1 and 3; user in 10 gives true for 1 but
            // false for 3.
            if (reatorRelated == 0) {
                for (Long depId : depIds) {
                    if (orgId.equals(depId)) {
                        return checkSeclevel;
                    }
                }
                return false;
            } else if (reatorRelated == 1 || reatorRelated == 3) {
                // 条件中是子部门时，或者下级全部部门时 取所有配置部门下所有子部门
                List<Long> allChildDep = hrmCommonDepartmentService.getAllChild(user.getTenantKey(), orgId);
                if (Objects.isNull(allChildDep)) {
                    allChildDep = new ArrayList<>();
                }
                if (reatorRelated == 1) {
                    //如果当前条件是所有子部门含本部门则：把当前配置的部门加入到所有的子部门中
                    allChildDep.add(orgId);
                }
                for (Long depId : depIds) {
                    if (allChildDep.contains(depId)) {
                        return checkSeclevel;
                    }
                }
                return false;
            } else if (reatorRelated == 2 || reatorRelated == 4) {
                //所有上级部门：包括本身或不包括本身
                List<Long> allParentDep = hrmCommonDepartmentService.getAllParent(user.getTenantKey(), orgId);
                if (Objects.isNull(allParentDep)) {
                    allParentDep = new ArrayList<>();
                }
                if (reatorRelated == 2) {
                    allParentDep.add(orgId);
                }
                for (Long depId : depIds) {
                    if (allParentDep.contains(depId)) {
                        return checkSeclevel;
                    }
                }
                return false;
            }
        } else if (orgType == OrgType.company) {
            // 下级公司~上级公司
            Long companyId = hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(user.getId(), user.getTenantKey());
            if (reatorRelated == 0) {
                return Objects.nonNull(companyId) && companyId.equals(orgId) && checkSeclevel;
            } else if (reatorRelated == 1 || reatorRelated == 3) {
                List<Long> allChildComs = new ArrayList<>();
                List<HrmDepartment> childCom = hrmCommonDepartmentPlusService.findChildsBySubcompanyId(orgId, true, user.getTenantKey());
                if (!CollectionUtils.isEmpty(childCom)) {
                    allChildComs.addAll(childCom.stream().map(HrmDepartment::getId).collect(Collectors.toList()));
                }
                if (Objects.isNull(allChildComs)) {
                    allChildComs = new ArrayList<>();
                }
                if (reatorRelated == 1) {
                    allChildComs.add(orgId);
                }
                return allChildComs.contains(companyId) && checkSeclevel;
            } else if (reatorRelated == 2 || reatorRelated == 4) {
                List<Long> allSupComs = new ArrayList<>();
                List<HrmDepartment> supCom = hrmCommonDepartmentPlusService.findSupersBySubcompanyId(orgId, user.getTenantKey());
                if (!CollectionUtils.isEmpty(supCom)) {
                    allSupComs.addAll(supCom.stream().map(HrmDepartment::getId).collect(Collectors.toList()));
                }
                if (Objects.isNull(allSupComs)) {
                    allSupComs = new ArrayList<>();
                }
                if (reatorRelated == 2) {
                    allSupComs.add(orgId);
                }
                return allSupComs.contains(companyId) && checkSeclevel;
            }
        } else if (orgType == OrgType.group) {
            // Group (channel) permission: the user's channels are fetched by employee id, and
            // orgId must be one of them. A miss falls through to the final false.
            List<HrmChannel> hrmChannels = hrmCommonGroupService.getChannelByEmployeeId(user.getEmployeeId(), user.getTenantKey());
            List<Long> groupIds = new ArrayList<>();
            if (hrmChannels != null && hrmChannels.size() > 0) {
                groupIds = hrmChannels.stream().map(hrmChannel -> hrmChannel.getId()).collect(Collectors.toList());
            }
            if (groupIds.contains(orgId)) {
                return checkSeclevel;
            }
        } else if (orgType == OrgType.post) {
            //岗位
            int jobLevel = Objects.isNull(buttonPermission.get("jobLevel")) ? 0 : Util.getIntValue(buttonPermission.get("jobLevel"));
            List<Long> postIds = new ArrayList<>();
            postIds.add(hrmCommonEmployeeService.getPosition(user.getTenantKey(), user.getEmployeeId()));
            if (!CollectionUtils.isEmpty(baseInfoResult)) {
                baseInfoResult.forEach(extraBaseInfo -> {
                    if (Objects.nonNull(extraBaseInfo.getPositionId())) {
                        postIds.add(extraBaseInfo.getPositionId());
                    }
                });
            }
            if (jobLevel == 0) {
                //当前岗位
                return postIds.contains(orgId) && checkSeclevel;
            } else if (jobLevel == 1) {
                //下级总部岗位  子公司中的岗位
                Long jobLevelText = Util.getLongValue(buttonPermission.get("jobLevelText"));//总部id
                Long companyId = hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(user.getId(), user.getTenantKey());//当前总部Id
                return postIds.contains(orgId) && jobLevelText.equals(companyId) && checkSeclevel;
            } else if (jobLevel == 2) {
                //部门岗位
                Long jobLevelText = Util.getLongValue(buttonPermission.get("jobLevelText"));
                return postIds.contains(orgId) && jobLevelText.equals(currentDepartmentId) && checkSeclevel;
            }
        } else if (orgType == OrgType.partTime) {
            //兼职
            List<Long> partTimePositions = hrmCommonEmployeeService.getConcurrentPosition(user.getTenantKey(), user.getEmployeeId());
            if (Objects.isNull(partTimePositions)) {
                partTimePositions = new ArrayList<>();
            }
            return partTimePositions.contains(orgId) && checkSeclevel;
        } else if (orgType == OrgType.grade) {
            //职级
            HrmEmployeeComInfo hrmEmployeeComInfo = comInfoCache.getCacheById(HrmEmployeeComInfo.class, user.getId());
            if (hrmEmployeeComInfo != null && !Objects.isNull(hrmEmployeeComInfo.getGrade())) {
                return orgId.equals(hrmEmployeeComInfo.getGrade()) && checkSeclevel;
            } else {
                return false;
            }
        } else if (orgType == OrgType.external) {
            //外部人员:返回当前用户的id和对应的人员id比较
            return orgId.equals(user.getEmployeeId());
        } else if (orgType == OrgType.externalAll) {
            // externalAll grants exactly the external employees of this tenant.
            return hrmCommonExternalEmployeeService.ifExternalEmpInThisTenant(user.getEmployeeId(), user.getTenantKey());
        } else if (orgType == OrgType.role) {
            // Role permission: no cached role list denies; otherwise orgId must be one of the
            // user's role ids.
            UserRoleCache userRoleCache = authorityCacheService.getUserRoleListCache(user.getTenantKey(), user.getId());
            if (userRoleCache == null) {
                return false;
            }
            List<AuthRole> roles = userRoleCache.getRoleList();
            List<Long> roleIds = roles.stream().map(AuthRole::getId).collect(Collectors.toList());
            roleIds = Objects.isNull(roleIds) ? new ArrayList<>() : roleIds;
            //当前用户的角色id
            return roleIds.contains(orgId) && checkSeclevel;
        }
        // Reached by unmatched relation codes, by a group miss and by data_update_permission,
        // which is handled in getEditRightDataList instead.
        return false;
    }

    /**
     * 获取当前用户编辑权限的数据id集合
     *
     * @param dataids           数据id集合
     * @param dataset           数据集
     * @param buttonPermissions 符合条件的按钮权限集合
     * @return 含可编辑权限的数据ids
     */
    private List<String> getEditRightDataList(List<String> dataids, Map<String, Object> dataset, List<Map<String, Object>> buttonPermissions) {
        // Empty permissions or ids return the ids as given. If any entry is not an edit-permission
        // (inheritUpdate) entry, all ids are returned. Otherwise each entry asks the dataset
        // service which ids allow update and the answers are joined without repeats. Example: ids
        // [1, 2, 3] with update allowed on [1, 3] gives [1, 3].
        if (Util.isEmpty(buttonPermissions) || Util.isEmpty(dataids)) {
            return dataids;
        }
        List<String> dataidList = new ArrayList<>();
        String datasetId = Util.null2String(dataset.get("id"));
        String appId = getAppIdFromDataset(dataset);
        for (Map<String, Object> buttonPermission : buttonPermissions) {
            OrgType orgType = this.getOrgTypeByPermissionType(Util.null2String(buttonPermission.get("permissionType")));
            //编辑权限
            if (Objects.isNull(orgType) || orgType != OrgType.data_update_permission) {
                // 若有其中一个权限类型非编辑权限则返回所有数据id
                return dataids;
            }
            SqlPermissionEntity sqlPermissionEntity = new SqlPermissionEntity();
            sqlPermissionEntity.setTableId(datasetId);
            sqlPermissionEntity.setOperationType("update");
            // Ids that do not parse as numbers become 0 before the update check.
            sqlPermissionEntity.setParams(MapUtils.of("dataIds", dataids.stream().map(o -> Util.getLongValue(o, 0L)).collect(Collectors.toList())));
            Map<String, Object> result = this.getIEtFormDatasetServiceInstance(appId).checkPermissionData(sqlPermissionEntity);
            // Entries under checkResult are turned back into strings so they compare with the
            // string ids used everywhere else.
            if (Util.isNotEmpty(result) && Util.isNotEmpty(result.get("checkResult"))) {
                dataidList.addAll(((List<String>) result.get("checkResult")).stream().map(o -> Util.null2String(o)).collect(Collectors.toList()));
            }
        }
        return dataidList.stream().distinct().collect(Collectors.toList());
    }

    /**
     * Handles dataset-defined buttons of non-form sources: each button map is turned into a
     * TableButton bean and sent, with the ids and the current user, to the TableButtonService of
     * that source type. A missing service gives an empty map, and a failing call is logged and
     * also gives an empty map.
     */
    private Map<String, List<String>> sourceDataShowButtons(String tableId, String groupId, String sourceType, List<String> dataIds, List<Map<String, Object>> buttons) {
        TableButtonService tableButtonService = this.getService(SourceType.valueOf(sourceType), groupId);
        if (Objects.isNull(tableButtonService)) {
            return new HashMap<>();
        }
        List<TableButton> tableButtons = new ArrayList<>(buttons.size());
        for (Map<String, Object> button : buttons) {
            tableButtons.add(JSONUtil.convertMapToBean(button, TableButton.class));
        }
        SimpleEmployee user = UserContext.getCurrentUser();
        ButtonQuery buttonQuery = this.buildButtonQuery(tableId, sourceType, groupId, tableButtons, dataIds, true, new HashMap<>(), user);

        Map<String, List<String>> result = new HashMap<>();
        try {
            result = tableButtonService.dataShowButtons(buttonQuery);
        } catch (Exception e) {
            log.error("err", e);
        }
        return result;
    }

    /**
     * Returns a map from button id to the data ids the button applies to for this user. For
     * non-form datasets, non-custom buttons go to sourceDataShowButtons. Every remaining button
     * gets its own async task that applies the button condition, then the permission rules. A
     * button with no allowed row may have no entry at all, which callers treat as hidden
     * everywhere.
     */
    public Map<String, List<String>> dataShowButtons(Map<String, Object> config, List<String> dataIds, List<Map<String, Object>> buttons, SimpleEmployee user) {
        Map<String, List<String>> result = new HashMap<>();
        // config must hold a dataset map; its id, groupId and type choose the path below.
        Map<String, Object> dataset = (Map<String, Object>) config.get("dataset");
        String datasetId = Util.null2String(dataset.get("id"));
        String groupId = Util.null2String(dataset.get("groupId"));
        String sourceType = Util.null2String(dataset.get("type"));
        List<Map<String, Object>> formAndCustomButtons = buttons;
        // 非表单的数据源处理
        if (!this.isForm(sourceType, groupId)) {
            formAndCustomButtons = buttons.stream().filter(btn -> Util.null2String(btn.get("buttonType")).equalsIgnoreCase("COMCUSTOM")).collect(Collectors.toList());
            List<Map<String, Object>> sourceButtons = buttons.stream().filter(btn -> !Util.null2String(btn.get("buttonType")).equalsIgnoreCase("COMCUSTOM")).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(sourceButtons)) {
                result.putAll(this.sourceDataShowButtons(datasetId, groupId, sourceType, dataIds, sourceButtons));
            }
        }

        List<CompletableFuture<Map<String, List<String>>>> futureList = new ArrayList<>();
        for (Map<String, Object> button : formAndCustomButtons) {
            CompletableFuture<Map<String, List<String>>> future = CompletableFuture.supplyAsync(() -> {
                // Each task sets the target tenant and employee of the RPC context before its
                // remote lookups, which run on pool threads.
                TenantRpcContext.setTargetTenantKey(user.getTenantKey());
                TenantRpcContext.setTargetEmployeeId(Util.null2String(user.getEmployeeId()));
                Map<String, List<String>> tempResult = new HashMap<>();
                List<String> tempDataIds = dataIds;
                String conditionData = this.getConditionData(button);
                // When the button has conditionEnable "1" and condition text, only ids that
                // condToIds matches stay. Example: ids [1, 2, 3] and a condition matching [2]
                // leave [2].
                boolean buttonCondition = Util.null2String(button.get("conditionEnable")).equals("1") && Util.isNotEmpty(conditionData);
                if (buttonCondition) {
                    //条件判断
                    List<String> meetCondIds = this.condToIds(config, tempDataIds, conditionData);
                    tempDataIds = tempDataIds.stream().filter(meetCondIds::contains).collect(Collectors.toList());
                }
                // No ids left means no entry for this button rather than an empty list.
                if (CollectionUtils.isEmpty(tempDataIds)) {
                    return tempResult;
                }
                List<Map<String, Object>> buttonPermissions = button.containsKey("permissions") ? (List<Map<String, Object>>) button.get("permissions") : new ArrayList<>();
                if (Util.null2String(button.get("buttonType")).equalsIgnoreCase("COMCUSTOM")) {
                    //特定格式参数转换
                    this.handleShowLevel(buttonPermissions);
                }
                // Permission entries carrying condition data apply only to the rows their
                // condition selects; entries without one apply to all rows.
                List<Map<String, Object>> condList = buttonPermissions.stream().filter(bp -> Util.isNotEmpty(this.getConditionData(bp))).collect(Collectors.toList());
                List<Map<String, Object>> noCondList = buttonPermissions.stream().filter(bp -> Util.isEmpty(this.getConditionData(bp))).collect(Collectors.toList());
                // No permissions keep every id. A matching unconditional entry also keeps every
                // id. Otherwise the ids pass the edit-right check, the conditional entries the
                // user matches are kept, and the result is the rows selected by any of their
                // conditions. Example: ids [1, 2, 3] and one matching conditional entry selecting
                // [1, 3] give [1, 3].
                if (buttonPermissions.size() != 0) {
                    if (!this.checkButtonRight(noCondList, user)) {
                        //权限判断
                        tempDataIds = this.getEditRightDataList(tempDataIds, dataset, buttonPermissions);
                        condList = condList.stream().filter(cl -> this.checkButtonRight(cl, user)).collect(Collectors.toList());
                        if (CollectionUtils.isEmpty(condList)) {
                            return tempResult;
                        }
                        List<String> condPermissionToIds = this.bpCondToIds(condList, config, tempDataIds);
                        tempDataIds = tempDataIds.stream().filter(dataId -> condPermissionToIds.contains(dataId)).collect(Collectors.toList());
                        tempResult.put(Util.null2String(button.get("id")), tempDataIds);
                        return tempResult;
                    }
                }
                tempResult.put(Util.null2String(button.get("id")), tempDataIds);
                return tempResult;
            }, poolExecutor);
            futureList.add(future);
        }
        try {
            // join waits for every task; a task failure surfaces as a CompletionException, and its
            // runtime cause is logged and rethrown so callers see the original error.
            CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0])).join();
        } catch (Exception e) {
            log.error("CompletableFutureError:", new Throwable(e));
            log.error("CompletableFutureError:Cause:", e.getCause());
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw e;
        }
        try {

            // All futures are complete here, so get does not block. Maps are merged in button
            // order; a repeated button id keeps the later task's ids.
            for (CompletableFuture<Map<String, List<String>>> future : futureList) {
                result.putAll(future.get());
            }
            return result;
        } catch (InterruptedException | ExecutionException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Union of the ids each conditional permission selects, in no set order. The loop stops once
     * the union already has as many ids as dataIds. Example: dataIds [1, 2, 3], first entry
     * selects [1, 2], second [3]; after the second the size is 3, so a third entry is never
     * queried.
     */
    public List<String> bpCondToIds(List<Map<String, Object>> buttonPermissions, Map<String, Object> config, List<String> dataIds) {
        Set<String> ids = new HashSet<>();
        for (Map<String, Object> buttonPermission : buttonPermissions) {
            List<String> tempIds = this.condToIds(config, dataIds, this.getConditionData(buttonPermission));
            ids.addAll(tempIds);
            if (ids.size() == dataIds.size()) {
                break;
            }
        }
        return new ArrayList<>(ids);
    }

    /**
     * Walks a condition tree in place. Nodes with datas and isParent "true" are recursed into;
     * other nodes get a field_ prefix on fieldName unless it is a system field or already contains
     * field_. Example: name becomes field_name, while field_7 stays as it is.
     */
    private void logicFormConditionData(JSONObject conditionMap) {
        if (conditionMap == null) {
            return;
        }
        if (Util.isNotEmpty(conditionMap.get("datas")) && "true".equals(conditionMap.getString("isParent"))) {
            JSONArray list = conditionMap.getJSONArray("datas");
            for (int i = 0; i < list.size(); i++) {
                logicFormConditionData(list.getJSONObject(i));
            }
        } else {
            String fieldName = conditionMap.getString("fieldName");
            if (Util.isNotEmpty(fieldName) && !SystemFieldEnum.checkSystemField(fieldName) && !fieldName.contains("field_")) {
                fieldName = "field_" + fieldName;
                conditionMap.put("fieldName", fieldName);
            }
        }
    }

    /**
     * 将组件配置dataset的条件设置给指定数据id，返回含有该数据的id集合
     *
     * @param config        组件配置
     * @param dataIds       指定的数据id集合
     * @param conditionData 条件字符串
     * @return 符合条件的数据id集合
     */
    public List<String> condToIds(Map<String, Object> config, List<String> dataIds, String conditionData) {
        // Runs a one-page, id-only query against the dataset, combining the given condition with
        // an id-in filter over dataIds, and returns the ids that come back. Condition-type filters
        // become a condition tree; other filter types are turned into SQL-where params on the
        // query instead. A logic SubTable uses the permission-checked call, where a 403 gives an
        // empty list.
        List<String> ids = new ArrayList<>();
        Map<String, Object> dataset = (Map<String, Object>) config.get("dataset");
        JSONObject jo = this.getBaseParams(config);
        // valueOf throws IllegalArgumentException when the dataset type is not a SourceType name.
        SourceType sourceType = SourceType.valueOf(Util.null2String(dataset.get("type")));
        String groupId = Util.null2String(dataset.get("groupId"));
        String type = Util.null2String(config.get("type"));
        QueryDto queryDto = new QueryDto();
        String mainId = jo.getString("mainId");
        String extraParam = jo.getString("otherParm");
        /**************************处理列表dataset中默认条件或是logic中的参数引用********************************/
        ConditionTreeDto condition = new ConditionTreeDto();
        List<ConditionTreeDto> conditionList = new ArrayList<>();
        // conditionData must be JSON; filterIsNull and type steer how the filter is built.
        Map rootDataJson = JSONUtil.parse(conditionData, Map.class);
        boolean filterIsNull = Boolean.parseBoolean(Util.null2String(rootDataJson.get("filterIsNull")));

        DataConditionFilterType filterType = DataConditionFilterType.resolve(rootDataJson.get("type"));
        boolean isConditionType = DataConditionFilterType.condition.matches(filterType, DataConditionFilterType.condition);

        JSONObject conditionMap = new JSONObject();
        if (isConditionType) {
            conditionMap = new JSONObject(QueryFilterBiz.analysisConfigFilter(rootDataJson, null, filterIsNull));
            //逻辑数据源引用表单时，字段名补充field_前缀
            if (SourceType.LOGIC == sourceType && ("weaver-ebuilder-form-service").equals(groupId)) {
                logicFormConditionData(conditionMap);
            }
        }

        if (Util.isNotEmpty(conditionMap)) {
            ConditionTreeDto conditionDataDto = DwQueryBuilder.conditions(conditionMap, new ArrayList<>());
            conditionList.add(conditionDataDto);
        }
        //id条件
        ConditionTreeDto idInCondition = new ConditionTreeDto();
        idInCondition.setConditionType("and");
        idInCondition.setIsParent(false);
        idInCondition.setObjId(mainId);
        idInCondition.setConditionId("id");
        idInCondition.setMainField(true);
        idInCondition.setFieldName("id");
        idInCondition.setConditionType("String");
        idInCondition.setCompareType("in");
        // The candidate ids become one comma list, for example [5, 9] gives 5,9, so the query can
        // only return rows among them.
        idInCondition.setConditionValue(String.join(",", dataIds));
        conditionList.add(idInCondition);

        condition.setConditionList(conditionList);
        condition.setKey(mainId);
        condition.setIsParent(true);
        condition.setRelationship("1");
        queryDto.setConditionTrees(condition);
        List<QueryFieldDto> queryFields = new ArrayList<>();
        QueryFieldDto queryFieldDto = new QueryFieldDto(mainId, "id", -1);
        queryFieldDto.setMainPrimaryKey(true);
        queryFieldDto.setMainField(true);
        queryFields.add(queryFieldDto);
        queryDto.setQueryFields(queryFields);
        queryDto.setEbuilderDataConfig((Map<String, Object>) jo.get("ebuilderDataConfig"));
        queryDto.setDataPermissions(DwQueryBuilder.getPermissions(mainId, jo.get("dataPermissions")));
        queryDto.setPageNo(1);
        // Page 1 with a page size equal to the number of ids is enough to return every candidate,
        // and setQueryCount(false) skips the total count.
        queryDto.setPageSize(dataIds.size());
        queryDto.setGroupId(Util.null2String(jo.getString("groupId")));
        queryDto.setTableId(mainId);
        queryDto.setDataList();
        queryDto.setExtraParam(extraParam);
        queryDto.setQueryCount(false);
        queryDto.setAppId(Util.null2String(jo.get("appId")));
        // Each query gets a freshly generated link key.
        queryDto.setLinkRedisKey(String.valueOf(IdGenerator.generate()));
        // permissionType is the value the callers wrote into config before calling, so the data
        // service applies that operation's data permission.
        if (Util.isNotEmpty(config.get("permissionType"))) {
            //若有指定操作权限，则传递该权限参数
            queryDto.setPermissionType(Util.null2String(config.get("permissionType")));
        }
        if (!isConditionType)
            QueryFilterBiz.buildSqlWhereParamsWithQueryDto(queryDto, true, rootDataJson);
        Map<String, Object> originResult;
        // The permission-checked path is taken only when the config type is SubTable and the base
        // params carry SourceType.LOGIC under sourceType.
        if ("SubTable".equals(type) && SourceType.LOGIC == jo.get("sourceType")) {
            WeaResult<Map<String, Object>> weaResult = dataSetService.getListDatasWithPermission(SourceType.LOGIC, queryDto);
            if (weaResult.getCode() == 403) {
                return ids;
            }
            originResult = weaResult.getData();
        } else {
            originResult = dataSetService.getListDatas(sourceType, queryDto);
        }
        List<Map<String, Object>> originDatas = (List<Map<String, Object>>) originResult.get("list");
        if (!CollectionUtils.isEmpty(originDatas)) {
            // Result maps are made case-insensitive so an upper-case ID column is still read as
            // id.
            originDatas = Util.getCaseInsensitiveMapList(originDatas);
            originDatas.forEach(originData -> ids.add(Util.null2String(originData.get("id"))));
        }
        return ids;
    }


    /**
     * Rebuilds the component's list query (fields, default order, filters, page filter and
     * permission type), encodes it, and asks the form dataset service of the dataset's app to
     * export it. Any exception from the export call gives an empty JSON object.
     */
    @Override
    public JSONObject getExportDatas(Long pageId, String compId, String filterList, String pageFilter, String permissionType, String exportParam) {
        JSONObject result = new JSONObject();

        // The component config must exist and hold a dataset; both are used without null checks.
        Map<String, Object> componentConfig = getComponentConfig(pageId, compId);
        Map<String, Object> dataset = (Map<String, Object>) componentConfig.get("dataset");

        JSONObject params = this.getBaseParams(componentConfig);
        String datasetId = Util.null2String(params.get("mainId"));
        String groupId = Util.null2String(dataset.get("groupId"));
        SourceType sourceType = SourceType.valueOf(Util.null2String(dataset.get("type")));
        Boolean isFilterSub = "true".equals(Util.null2String(componentConfig.get("isFilterSub")));
        params.put("filterDetailSubTableMark", isFilterSub);


        List<Map<String, String>> queryFields = new ArrayList<>();
        boolean containDetailTable = false;
        List<Map<String, Object>> fields = (List<Map<String, Object>>) componentConfig.get("field");
        if (fields != null && fields.size() > 0) {
            for (Map<String, Object> field : fields) {
                String fieldId = Util.null2String(field.get("id"));
                // Fields with the literal ids -1 and -3 are left out of the export query.
                if ("-1".equals(fieldId) || "-3".equals(fieldId)) {
                    continue;
                }
                Map<String, String> queryField = this.getQueryField(field, false);
                if (queryField == null) {
                    continue;
                }
                Boolean mainField = "true".equals(Util.null2String(queryField.get("mainField")));
                // One detail-table field is enough to flag the query as spanning detail tables.
                if (!containDetailTable && !mainField) {
                    containDetailTable = true;
                }
                queryFields.add(queryField);
            }
        }
        params.put("containDetailTable", containDetailTable);
        //处理缺省排序
        List<Map<String, String>> orderFields = this.getOrderFields((List<Map<String, Object>>) componentConfig.get("order"));

        List<Map<String, Object>> filterFields = new ArrayList<>();
        Map<String, Object> filterTree = new HashMap<>();
        Map<String, Object> conditionFilter = new HashMap<>();
        // fillFilter fills the three holders passed in from the component config and the request's
        // filterList.
        this.fillFilter(filterFields, filterTree, conditionFilter, componentConfig, filterList, datasetId, false, sourceType, groupId);

        params.put("orderFields", orderFields);
        //加入tableField参数
        List<Map<String, Object>> tableField = (List<Map<String, Object>>) componentConfig.get("tableField");
        Map<String, Object> otherParm = new HashMap<>();
        if (Util.isNotEmpty(tableField)) {
            // Table field ids are prefixed with id_ and sent as the list's toString text; for
            // example ids 5 and 7 give [id_5, id_7].
            List<String> tableFieldIdList = tableField.stream().map(item -> "id_" + Util.null2String(item.get("id"))).collect(Collectors.toList());
            otherParm.put("tableField", tableFieldIdList.toString());
        }

        params.put("otherParm", otherParm);

        // The condition filter is merged into the filter tree before setParamsFilter adds the page
        // filter to the params.
        filterTree = QueryFilterBiz.mergeTrees(filterTree, conditionFilter);
        setParamsFilter(params, filterFields, filterTree, pageFilter);
        params.put("queryFields", queryFields);

        QueryDto queryDto = DwQueryBuilder.build4DataList(params, true);
        queryDto.setPermissionType(permissionType);
        // The query is serialised to JSON and URL-safe Base64 encoded, so it travels as a single
        // string argument to the export call.
        String query = Base64.getUrlEncoder().encodeToString(JSON.toJSONBytes(queryDto, new SerializerFeature[0]));
        Map<String, Object> exportParamsMap = Util.isNotEmpty(exportParam) ? JSONUtil.parse(exportParam, Map.class) : new HashMap<>(1);
        exportParamsMap.put("tableFields", tableField);
        // The export file name falls back to the component title when the request gives none.
        if (Util.isEmpty(exportParamsMap.get("expFilename"))) {
            exportParamsMap.put("expFilename", componentConfig.get("title"));
        }
        try {
            JSONObject exportResult = this.getIEtFormDatasetServiceInstance(getAppIdFromDataset(dataset)).getExportDatas(Util.getLongValue(queryDto.getTableId()), "obj_data", query, queryDto.getExtraParam(), new JSONObject(exportParamsMap).toJSONString());
            return exportResult;
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * Copies a field config into the string map the query builder reads. With basicOnly it stops
     * after the basic keys. Otherwise mainField is "true" unless isDetailField is "true"; for
     * example a detail field gives mainField "false". A null field gives null, which the caller
     * skips.
     */
    private Map<String, String> getQueryField(Map<String, Object> field, boolean basicOnly) {
        if (field == null) {
            return null;
        }
        Map<String, String> queryField = new HashMap<>();
        queryField.put("objId", Util.null2String(field.get("objId")));
        queryField.put("fieldId", Util.null2String(field.get("id")));
        queryField.put("fieldName", Util.null2String(field.get("name")));
        queryField.put("fieldType", Util.null2String(field.get("type")));
        queryField.put("orderType", Util.null2String(field.get("orderType")));
        queryField.put("decimalLength", Util.null2String(field.get("decimalLength")));
        if (basicOnly) {
            return queryField;
        }
        Boolean mainField = !"true".equals(Util.null2String(field.get("isDetailField")));
        queryField.put("isTransAvatar", Util.null2String(field.get("isTransAvatar")));
        queryField.put("mainPrimaryKey", Util.null2String(field.get("mainPrimaryKey")));
        queryField.put("mainField", Util.null2String(mainField));
        return queryField;
    }

    /**
     * Turns the component's default order list into query order fields, mapping name to fieldName
     * and type to fieldType; null or empty gives an empty list.
     */
    private List<Map<String, String>> getOrderFields(List<Map<String, Object>> orders) {
        List<Map<String, String>> orderFields = new ArrayList<>();
        if (orders == null || orders.size() == 0) {
            return orderFields;
        }
        if (orders != null && orders.size() > 0) {
            for (Map<String, Object> order : orders) {
                Map<String, String> orderField = new HashMap<>();
                orderField.put("objId", Util.null2String(order.get("objId")));
                orderField.put("fieldName", Util.null2String(order.get("name")));
                orderField.put("orderType", Util.null2String(order.get("orderType")));
                orderField.put("fieldType", Util.null2String(order.get("type")));
                orderFields.add(orderField);
            }
        }
        return orderFields;
    }

    /**
     * For form datasets only, the form dataset service adds button columns to the display rows; a
     * null reply becomes an empty list. Other sources and empty datasets return the rows
     * unchanged. valueOf throws on a type that is not a SourceType name.
     */
    @Override
    public List<Map<String, Object>> setButtonAsFields(List<Map<String, Object>> displayDatas, Map<String, Object> componentConfig, Map<String, Object> dataset) {
        if (Util.isEmpty(dataset)) {
            return displayDatas;
        }
        String sourceType = Util.null2String(dataset.get("type"));
        String sourceId = Util.null2String(dataset.get("id"));
        log.info("setButtonAsFields>>>>sourceType={},sourceId={}", sourceType, sourceId);
        if (SourceType.valueOf(sourceType) == SourceType.FORM) {
            displayDatas = Optional.ofNullable(this.getIEtFormDatasetServiceInstance(getAppIdFromDataset(dataset)).addButtonAsFields(Util.getLongValue(sourceId), displayDatas)).orElse(new ArrayList<>());
        }
        return displayDatas;
    }

    /**
     * For form datasets, the form dataset service fills like/dislike counts into the rows; a null
     * reply becomes an empty list. Other sources and empty datasets return the rows unchanged.
     */
    @Override
    public List<Map<String, Object>> countLikeAndDisLike(List<Map<String, Object>> datas, Map<String, Object> dataset) {
        if (Util.isEmpty(dataset)) {
            return datas;
        }
        String sourceType = Util.null2String(dataset.get("type"));
        String sourceId = Util.null2String(dataset.get("id"));
        if (SourceType.valueOf(sourceType) == SourceType.FORM) {
            datas = Optional.ofNullable(this.getIEtFormDatasetServiceInstance(getAppIdFromDataset(dataset)).countLikeAndDisLike(Util.getLongValue(sourceId), datas)).orElse(new ArrayList<>(1));
        }
        return datas;
    }
}
