/*
 * Builds the default settings for a list component in a page designer, for PC and mobile. The main
 * generateNListComps overload starts from the designer's default config and adds dataset, paging,
 * column, button, plugin and title-icon entries. Its short overload first loads the object by id.
 * getDefaultComsConfigLayout supplies the component's grid position, while generateNListConfig,
 * getDefaultFlowConfig and getContainerComp return the surrounding page, flow and container
 * templates. Nothing is kept between calls apart from the injected services, and each call draws
 * new ids from UUIDs or IdGenerator.
 */
package com.zalmevel.ebuilder.form.view.base.service.viewdesigner.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.datasource.api.enums.FieldClassificationEnum;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.EBSubFormInfo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonShowPositionType;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.entity.datasource.DefaultDataSource;
import com.zalmevel.ebuilder.form.sdk.dto.ButtonListForEbListDto;
import com.zalmevel.ebuilder.form.sdk.service.button.NListButtonService;
import com.zalmevel.ebuilder.form.sdk.vo.NListButtonListVo;
import com.zalmevel.ebuilder.form.view.base.constants.EBListContants;
import com.zalmevel.ebuilder.form.view.base.service.viewdesigner.EbCommonViewDesignerConfigService;
import com.zalmevel.ebuilder.form.view.eblist.util.EbNListUtil;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonCreateEBListRequest;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonCreateViewRequest;
import com.zalmevel.ebuilder.form.view.nlist.entity.EbListTableField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring singleton with no mutable fields of its own, so concurrent calls share only the injected
 * services.
 */
@Component
public class EBListCompentInit {

    /**
     * Written to only when an app's icon JSON cannot be merged into the title icon.
     */
    private static final Logger log = LoggerFactory.getLogger(EBListCompentInit.class);


    @Resource
    private ObjBaseService objBaseService;

    /**
     * Loads the object row and, for sub-form lists, the sub-form info, both scoped by tenant key.
     */
    @Autowired
    private ObjDao objDao;

    /**
     * Supplies the base config map that generateNListComps layers its own keys over.
     */
    @Autowired
    private EbCommonViewDesignerConfigService ebCommonViewDesignerConfigService;

    /**
     * Returns the object's list buttons, which decide the button config and whether an operate
     * column is added.
     */
    @Autowired
    private NListButtonService nListButtonService;

    @Autowired
    private FieldPublicDao fieldPublicDao;


    /**
     * Supplies the main-table fields used for batch-edit settings and editable-view columns.
     */
    @Autowired
    private VformUtil vformUtil;


    private static final String NList_NODE_ID = "9RYRgNhBhi";
    private static final String CONTAINER_NODE_ID = "RxQp4DU57n";

    /**
     * Loads the object for the user's tenant and delegates with a plain create-view request, no
     * app info and an empty view type. With that view type neither the nListView nor the
     * ebBrowserList branch runs, and the plugin keeps resource type ebList.
     */
    public Map<String, Object> generateNListComps(Long listId, Long objId, String config, User user, boolean isPC, String name, String relViewType) {
        // If this lookup yields null, the delegate dereferences it at once and throws
        // NullPointerException.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        return generateNListComps(listId, obj, name, config, user, isPC, relViewType, new EbCommonCreateViewRequest(), null, "");
    }

    /**
     * 生成nList的组件配置
     */
    public Map<String, Object> generateNListComps(Long listId, Obj obj, String name, String config, User user, boolean isPC, String relViewType, EbCommonCreateViewRequest createViewRequest, AppEntity appInfo, String viewType) {
        // Defaults are copied in first so that every later put, such as layout, name and title,
        // overrides a default key of the same name.
        Map<String, Object> configMap = new HashMap<>();
        Long objId = obj.getId();
        String objIdStr = Util.null2String(objId);
        configMap.putAll(ebCommonViewDesignerConfigService.getDefaultConfigMap(isPC, relViewType, "@weapp/ebdcontainercoms"));
        // The parsed layout differs by terminal: PC gets fixed grid coordinates, mobile an
        // adaptive entry.
        configMap.put("layout", (Map<String, Object>) JSONUtil.parse(getDefaultComsConfigLayout(isPC), Map.class));
        // Localized label, with the built-in text used as the fallback when no translation exists.
        configMap.put("name", SystemEnv.getHtmlLabelName(250508L, "建模数据列表"));
        configMap.put("title", name);
        Map<String, Object> dataset = new HashMap<>();
        // By default the dataset points at the object itself; only a resolved sub-form replaces
        // these values.
        boolean subFormMain = false;
        String dataSetId = Util.null2String(obj.getId());
        String dataSetText = obj.getName();
        boolean detailTable = false;
        String mainTableId = null;
        // Only an EBList create request can switch to sub-form mode, and only when it asks for it
        // and also carries a non-empty sub-form id.
        if (createViewRequest instanceof EbCommonCreateEBListRequest) {
            EbCommonCreateEBListRequest createEBListRequest = (EbCommonCreateEBListRequest) createViewRequest;
            subFormMain = createEBListRequest.isSubFormMain() && Util.isNotEmpty(createEBListRequest.getSubFormId());
            if (subFormMain) {
                EBSubFormInfo ebSubFormInfo = objDao.getEBSubFormInfo(createEBListRequest.getSubFormId(), user.getTenantKey());
                // If no sub-form info is found, subFormMain stays true but the dataset keeps the
                // object's id and name and is not marked as a detail table. For sub-form "Items"
                // on object "Order" the text becomes "Items[Order]".
                if (Util.isNotEmpty(ebSubFormInfo)) {
                    dataSetId = Util.null2String(createEBListRequest.getSubFormId());
                    dataSetText = ebSubFormInfo.getSubFormName() + "[" + Util.null2String(ebSubFormInfo.getObjName()) + "]";
                    detailTable = true;
                    mainTableId = Util.null2String(ebSubFormInfo.getObjId());
                }
            }
        }
        dataset.put("id", dataSetId);
        dataset.put("text", dataSetText);
        dataset.put("detailTable", detailTable);
        // mainTableId is written only for detail tables, so plain lists have no such key.
        if (detailTable) {
            dataset.put("mainTableId", mainTableId);
        }
        dataset.put("type", "LOGIC");
        dataset.put("groupId", "weaver-ebuilder-form-service");
        // Comparing with the constant on the left avoids a NullPointerException when the table
        // type is null; any other value gives false.
        dataset.put("isPhysical", "physical".equals(obj.getTableType()));
        dataset.put("usage", "all");
        dataset.put("appId", Util.null2String(obj.getAppId()));
        configMap.put("dataset", dataset);
        configMap.put("notTransformField", EBListContants.NOT_TRANS_FORM_FIELD);
        // Traced cases: PC gives title on, mode "1", pageMode "part"; mobile gives title off, "2",
        // "scroll". An editable view on either terminal gives mode "8", "scroll" and title off,
        // and an ebBrowserList view also turns the title off.
        boolean titleEnabled = isPC;
        configMap.put("subFormMain", subFormMain);
        configMap.put("footerEnabled", false);
        String modeType = isPC ? "1" : "2";
        String pageMode = isPC ? "part" : "scroll";
        if (createViewRequest.isEditableView()) {
            modeType = "8";
            pageMode = "scroll";
            titleEnabled = false;
        }

        if (Util.equals(Util.null2String(viewType), "ebBrowserList")) {
            titleEnabled = false;
        }
        configMap.put("titleEnabled", titleEnabled);
        configMap.put("mode", modeType);
        configMap.put("pageMode", pageMode);
        // Mobile lists fill the screen height, so no fixed height value is given.
        if (!isPC) {
            Map<String, Object> listHeight = MapUtil.constructMap(
                    "type", "fullScreen",
                    "value", ""
            );
            configMap.put("listHeight", listHeight);
        }
        // Editable views load 30 rows per page, other views 10; both are stored as strings.
        if (createViewRequest.isEditableView()) {
            configMap.put("pageSize", "30");
        } else {
            configMap.put("pageSize", "10");
        }
        // Empty placeholders; only the nListView branch later replaces tableField, and listField
        // always stays empty.
        configMap.put("tableField", Collections.EMPTY_LIST);
        configMap.put("listField", Collections.EMPTY_LIST);
        configMap.put("batchEditValue", true);
        configMap.put("canDelete", false);
        configMap.put("canEditDataset", false);
        configMap.put("hideCheckbox", false);
        // Fields are read from the object's own LOGIC data source by objId, even when the dataset
        // above was switched to a sub-form.
        if (Util.equals(Util.null2String(viewType), "nListView")) {
            List<VformField> mainFields = vformUtil.getVformMainFields(new DefaultDataSource(SourceType.LOGIC.name(), "weaver-ebuilder-form-service", Util.null2String(objId)));
            List<EbListTableField> tableField = new ArrayList<>();

            // 获取包含列表筛选中的按钮配置
            ButtonListForEbListDto buttonListForEbListDto = new ButtonListForEbListDto();
            buttonListForEbListDto.setObjId(obj.getId());
            buttonListForEbListDto.setNeedSync(true);
            buttonListForEbListDto.setListId(listId);

            // The user must be a SimpleEmployee at runtime, or this cast throws
            // ClassCastException.
            List<NListButtonListVo> nListButtonList = nListButtonService.getNListButtonList(buttonListForEbListDto, (SimpleEmployee) user);
            List<Map<String, Object>> buttonList = new ArrayList<>();
            if (Util.isNotEmpty(nListButtonList)) {
                // Each button becomes a map, and its id and objId are rewritten as strings so the
                // front end gets a single type.
                buttonList = nListButtonList.stream().map(JSONUtil::convertBeanToMap).collect(Collectors.toList());
                boolean hasLineEnd = false;
                for (Map<String, Object> button : buttonList) {
                    String id = Util.null2String(button.get("id"));
                    button.put("id", id);
                    button.put("objId", Util.null2String(button.get("objId")));
                    String showPosition = Util.null2String(button.get("showPosition"));
                    String enable = Util.null2String(button.get("enable"));
                    // A substring match, so a position list such as "lineEnd,top" counts, but only
                    // when enable is exactly "1".
                    if (showPosition.contains(ButtonShowPositionType.lineEnd.name()) && enable.equals("1")) {
                        hasLineEnd = true;
                    }
                }
                // 添加操作列
                if (hasLineEnd) {
                    tableField.add(EbNListUtil.getOperateColumnDto());
                }
            }

            // Written even when the service returns no buttons, giving an empty btns list.
            configMap.put("buttonConfig", MapUtil.constructMap("btns", buttonList));
            List<Map<String, Object>> batchOperateFieldCfgs = Lists.newArrayList();
            // Every main field gets a batch entry, unselected and 150px wide, with index counting
            // 0, 1, 2… in field order. This runs only in sub-form mode, which can be on even when
            // the sub-form lookup failed.
            if (subFormMain) {
                int index = 0;
                // 批量编辑和批量新建配置
                for (VformField mainField : mainFields) {
                    Map<String, Object> batchOperateFieldCfg = Maps.newHashMapWithExpectedSize(6);
                    batchOperateFieldCfg.put("fieldId", Util.null2String(mainField.getId()));
                    batchOperateFieldCfg.put("selected", false);
                    batchOperateFieldCfg.put("width", 150);
                    batchOperateFieldCfg.put("objId", objIdStr);
                    batchOperateFieldCfg.put("index", index);
                    batchOperateFieldCfg.put("widthUnit", "px");
                    batchOperateFieldCfg.put("isEditField", 1);
                    batchOperateFieldCfgs.add(batchOperateFieldCfg);
                    index++;
                }
            }
            // Editable views get one 150-wide column per CUSTOM-classified field, each with a new
            // UUID. A custom field whose name matches the system id field is also flagged as the
            // primary key.
            if (createViewRequest.isEditableView()) {
                for (VformField mainField : mainFields) {
                    if (!FieldClassificationEnum.CUSTOM.name().equalsIgnoreCase(mainField.getFieldClassification())) {
                        continue;
                    }
                    EbListTableField ebListTableField = new EbListTableField();
                    ebListTableField.setId(Util.null2String(mainField.getId()));
                    ebListTableField.setName(Util.null2String(mainField.getName()));
                    ebListTableField.setObjId(mainField.getObjIdStr());
                    ebListTableField.setText(mainField.getText());
                    ebListTableField.setUid(Util.getUUID());
                    ebListTableField.setWidth(150);
                    ebListTableField.setType(mainField.getType());
                    ebListTableField.setCompType(mainField.getCompType());
                    ebListTableField.setMainField(mainField.getMainField());
                    if (SystemFieldEnum.id.name().equals(mainField.getName())) {
                        ebListTableField.setMainPrimaryKey(true);
                    }
                    tableField.add(ebListTableField);
                }
                // A hidden id column is always added after the custom columns. It marks the
                // detail's main key, so edited rows can be matched to records.
                EbListTableField idField = new EbListTableField();
                idField.setId(Util.null2String(SystemFieldEnum.id.getFieldId()));
                idField.setName(Util.null2String(SystemFieldEnum.id.getFieldName()));
                idField.setObjId(objIdStr);
                idField.setMainPrimaryKey(true);
                idField.setHidden(true);
                idField.setIsDetailMainKey(true);
                idField.setMainField(true);
                tableField.add(idField);
                // Editable views sort by the system id field in ascending order, so rows keep
                // their insertion order while being edited.
                List<EbListTableField> orderFields = new ArrayList<>();
                EbListTableField orderField = new EbListTableField();
                orderField.setId(Util.null2String(SystemFieldEnum.id.getFieldId()));
                orderField.setName(SystemFieldEnum.id.getFieldName());
                orderField.setObjId(objIdStr);
                orderField.setOrderType("ASC");
                orderField.setText(SystemFieldEnum.id.getI18ShowName());
                orderField.setMainField(true);
                orderField.setType(SystemFieldEnum.id.getType());
                orderField.setCompType(SystemFieldEnum.id.getComponentType().name());
                orderFields.add(orderField);

                configMap.put("order", orderFields);
            }
            // batchAddFields and batchEditFields hold the same list instance, so a change made
            // through one key is seen through the other.
            configMap.put("tableField", tableField);
            configMap.put("batchAddFields", batchOperateFieldCfgs);
            configMap.put("batchEditFields", batchOperateFieldCfgs);
        } else if (Util.equals(Util.null2String(viewType), "ebBrowserList")) {
            configMap.put("buttonConfig", MapUtil.constructMap(
                    "btns", new ArrayList<Map<String,Object>>()
            ));
            configMap.put("browserTitleField", "name");
        }
        // The plugin list is built per call, so each generated config gets its own plugin ids.
        List<Map<String, Object>> _plugins = getPlugins(viewType);
        configMap.put("_plugins", _plugins);
        // 标题合并
        configMap.put("headMerge", true);

        // The default icon is built first, then any keys from the app's icon JSON overwrite it
        // through putAll.
        Map<String, Object> titleIcon = new HashMap<>();
        titleIcon.put("iconDisplayType", "line");
        String iconPath = "#Icon-e-builder";
        titleIcon.put("path", iconPath);
        String styleJSON = "{\"fontSize\":24,\"color\":\"#68a5ff\",\"radius\":\"3px\",\"disabled\":false,\"fillType\":\"borderColor\",\"borderColor\":\"#68a5ff\",\"bgColor\":\"#ffffff\",\"radius\":\"3px\"}";
        titleIcon.put("style", JSONUtil.parse(styleJSON, Map.class));
        // App icons have their style radius forced to 3px to match the default icon's corners.
        if (appInfo != null && Util.isNotEmpty(appInfo.getIconPath())) {
            try {
                Map appIcon = JSONUtil.parse(appInfo.getIconPath(), Map.class);
                if (appIcon.get("style") != null) {
                    Map appIconStyle = (Map) appIcon.get("style");
                    appIconStyle.put("radius", "3px");
                    appIcon.put("style", appIconStyle);
                }
                titleIcon.putAll(appIcon);
            } catch (Exception e) {
                log.error("appInfo.getIconPath to Map error:{}", e);
            }
        }
        configMap.put("titleIcon", titleIcon);
        return configMap;
    }

    /**
     * Returns a single fixed page template: a 12-column grid with no page margin or padding,
     * shrink and stretch disabled, and empty dataset and event group lists.
     */
    public String generateNListConfig(boolean isPC) {
        String json = "{\n" +
                "  \"cardStyle\": {\n" +
                "    \"margin\": [\n" +
                "      10,\n" +
                "      10\n" +
                "    ],\n" +
                "    \"boxShadow\": \"\",\n" +
                "    \"background\": {\n" +
                "      \"backgroundColor\": \"\",\n" +
                "      \"backgroundImage\": \"\",\n" +
                "      \"backgroundPosition\": \"center center\",\n" +
                "      \"backgroundRepeat\": \"no-repeat\",\n" +
                "      \"backgroundSize\": \"auto\",\n" +
                "      \"positionType\": \"grid\",\n" +
                "      \"imgUrl\": \"\"\n" +
                "    },\n" +
                "    \"padding\": {\n" +
                "      \"selectedId\": \"zero\",\n" +
                "      \"space\": \"0px\"\n" +
                "    }\n" +
                "  },\n" +
                "  \"pageLayout\": 1,\n" +
                "  \"style\": {\n" +
                "    \"layout\": {\n" +
                "      \"column\": 12,\n" +
                "      \"rowHeight\": 1\n" +
                "    },\n" +
                "    \"page\": {\n" +
                "      \"margin\": {\n" +
                "        \"space\": \"0px\",\n" +
                "        \"selectedId\": \"innerInput\"\n" +
                "      },\n" +
                "      \"padding\": {\n" +
                "        \"space\": \"0px\",\n" +
                "        \"selectedId\": \"innerInput\"\n" +
                "      },\n" +
                "      \"background\": {\n" +
                "        \"backgroundColor\": \"\",\n" +
                "        \"backgroundImage\": \"\",\n" +
                "        \"backgroundPosition\": \"center center\",\n" +
                "        \"backgroundRepeat\": \"no-repeat\",\n" +
                "        \"backgroundSize\": \"auto\",\n" +
                "        \"positionType\": \"grid\",\n" +
                "        \"imgUrl\": \"\"\n" +
                "      }\n" +
                "    },\n" +
                "    \"useCustom\": true\n" +
                "  },\n" +
                "  \"scroll\": \"\",\n" +
                "  \"selectMain\": \"main\",\n" +
                "  \"background\": {\n" +
                "    \"type\": \"None\",\n" +
                "    \"pictureSetting\": [],\n" +
                "    \"fillMode\": \"Fill\",\n" +
                "    \"loop\": false,\n" +
                "    \"speed\": 3,\n" +
                "    \"video\": {\n" +
                "      \"id\": \"\",\n" +
                "      \"type\": \"assets\",\n" +
                "      \"url\": \"\"\n" +
                "    },\n" +
                "    \"sizeType\": \"fullScreen\",\n" +
                "    \"videoOriginWidth\": 1,\n" +
                "    \"videoOriginHeight\": 1\n" +
                "  },\n" +
                "  \"shrink\": {\n" +
                "    \"enabled\": false,\n" +
                "    \"defaultMode\": \"0\",\n" +
                "    \"minWidth\": \"1440\",\n" +
                "    \"type\": \"fullShrink\",\n" +
                "    \"shrinkWidth\": \"60\",\n" +
                "    \"delayRender\": false\n" +
                "  },\n" +
                "  \"stretch\": {\n" +
                "    \"enabled\": false,\n" +
                "    \"minWidth\": \"\",\n" +
                "    \"maxWidth\": \"\"\n" +
                "  },\n" +
                "  \"eventGroup\": [],\n" +
                "  \"dataset\": [],\n" +
                "  \"shouldReLayout\": false\n" +
                "}";
        return json;
    }

    /**
     * Builds a one-entry plugin list whose plugin id and package id are new on each call. The
     * resource type is ebList unless the view type is ebBrowserList, which also changes the plugin
     * name; the result is never null.
     */
    @NotNull
    private static List<Map<String, Object>> getPlugins(String viewType) {
        List<Map<String, Object>> _plugins = new ArrayList<>(1);
        Map<String, Object> _plugin = new HashMap<>();
        String plugId = Util.null2String(Long.valueOf(IdGenerator.generate()));
        String pluginPackageId = Util.null2String(Long.valueOf(IdGenerator.generate()));
        _plugin.put("id", plugId);
        _plugin.put("tenantKey", "all_teams");
        _plugin.put("deleteType", 0);
        _plugin.put("pluginName", SystemEnv.getHtmlLabelName(250508L, "建模数据列表"));
        _plugin.put("resourceScope", "All");
        _plugin.put("resourcePackage", "@weapp/ebdcontainercoms");
        _plugin.put("resourceType", "ebList");
        if (Util.equals(Util.null2String(viewType), "ebBrowserList")) {
            _plugin.put("resourceType", "ebBrowserList");
            _plugin.put("pluginName", SystemEnv.getHtmlLabelName(289918L, "关联视图"));
        }
        _plugin.put("pluginOrder", 1);
        _plugin.put("enabled", true);
        _plugin.put("pluginPackageId", pluginPackageId);
        _plugins.add(_plugin);
        return _plugins;
    }

    /**
     * Builds a PC and a mobile GridContainer from fixed templates. The PC template nests
     * compIdMap's "PC" id and the mobile one its "MOBILE" id as the single child node. A missing
     * key is concatenated as the text null.
     */
    public Map<TerminalType, LayoutComponentEntity> getContainerComp(Map<String, String> compIdMap, String tenantKey) {
        // IDs that start with a letter, one per terminal; each becomes the component's own id and
        // also the other terminal's refCompId.
        String pcCompId = com.zalmevel.ebuilder.common.util.Util.getUUIDStartsWithLetter();
        String mobileCompId = com.zalmevel.ebuilder.common.util.Util.getUUIDStartsWithLetter();
        String name = SystemEnv.getHtmlLabelName(190443L, "容器");
        String pcJson = "{\"id\":\"\",\"refCompId\":\"\",\"type\":\"GridContainer\",\"category\":\"6\",\"refModule\":\"\",\"tenantKey\":\"\",\"styleCategoryCompKey\":\"BasicStyleConfig\",\"styleCategoryPackage\":\"@weapp/ebdcoms\",\"applyStyle\":\"1\",\"lock\":false,\"config\":{\"type\":\"GridContainer\",\"name\":\"" + name + "\",\"layout\":{\"i\":\"b96dc858974a4305978a29244cc42b2a\",\"x\":0,\"y\":0,\"w\":12,\"h\":80.17329545454545,\"autoHeight\":false,\"scope\":\"\",\"moved\":false,\"oldH\":29.818181818181817,\"resizeHandles\":[\"w\",\"e\"],\"selected\":false,\"isEmpty\":false,\"offsetTop\":51,\"hidden\":false},\"_alias\":\"" + name + "\",\"flow\":{\"nodes\":[\"" + compIdMap.get("PC") + "\"],\"isCanvas\":true},\"styles\":[{\"customStyle\":{\"container\":{\"backgroundColor\": \"transparent\",\"height\":\"auto\",\"heightAutoFill\":true,\"border\":\"0px solid transparent\",\"borderLeft\":\"0px solid transparent\",\"borderTop\":\"0px solid transparent\",\"borderRight\":\"0px solid transparent\",\"borderBottom\":\"0px solid transparent\"}},\"category\":\"1\",\"useCustom\":true,\"useComStyle\":true},{\"customStyle\":{\"container\":{\"heightAutoFill\":true,\"backgroundColor\":\"transparent\"}},\"category\":\"7\",\"id\":\"7\",\"useCustom\":true,\"useComStyle\":true}]},\"package\":\"@weapp/ebdcontainercoms\",\"isLock\":false}";

        String mobileJson ="{\"id\":\"\",\"refCompId\":\"\",\"type\":\"GridContainer\",\"category\":\"6\",\"refModule\":\"\",\"tenantKey\":\"\",\"styleCategoryCompKey\":\"BasicStyleConfig\",\"styleCategoryPackage\":\"@weapp/ebdcoms\",\"applyStyle\":\"1\",\"lock\":false,\"config\":" +
                "{\"type\":\"GridContainer\",\"name\":\""+name+"\",\"layout\":{\"i\":\"f1b90715a874409fa0102e7363320756\",\"adaptive\":true,\"h\":80,\"selected\":false,\"isEmpty\":false,\"hidden\":false},\"_alias\":\""+name+"\",\"flow\":{\"nodes\":[\""+compIdMap.get("MOBILE")+"\"],\"isCanvas\":true},\"styles\":" +
                "[{\"category\":\"1\",\"useCustom\":true,\"styleVersion\":\"1\"},{\"customStyle\":{\"container\":{\"height\":\"auto\",\"heightAutoFill\":true}},\"category\":\"7\",\"id\":\"7\",\"useCustom\":true}]},\"package\":\"@weapp/ebdcontainercoms\",\"isLock\":false}";
        // The templates carry empty id and tenantKey, so these must be set after parsing for the
        // components to be usable.
        LayoutComponentEntity pcCompEntity = JSONUtil.parse(pcJson, LayoutComponentEntity.class);
        pcCompEntity.setId(pcCompId);
        // The cross-links pair the two terminals' containers: PC refers to mobile and mobile
        // refers to PC.
        pcCompEntity.setRefCompId(mobileCompId);
        pcCompEntity.setTenantKey(tenantKey);
        LayoutComponentEntity mobileCompEntity = JSONUtil.parse(mobileJson, LayoutComponentEntity.class);
        mobileCompEntity.setId(mobileCompId);
        mobileCompEntity.setRefCompId(pcCompId);
        mobileCompEntity.setTenantKey(tenantKey);
        Map<TerminalType, LayoutComponentEntity> result = new HashMap<>();
        result.put(TerminalType.PC, pcCompEntity);
        result.put(TerminalType.MOBILE, mobileCompEntity);
        return result;
    }


    /**
     * The flow config is a fixed JSON object whose parent is empty.
     */
    public static String getDefaultFlowConfig(boolean isPC) {
        return "{\"parent\": \"\"}";
    }

    /**
     * Produces the layout used by generateNListComps: on PC a fixed grid cell at the origin with
     * set width and height, on mobile an adaptive entry without coordinates. Both start selected
     * and visible.
     */
    public static String getDefaultComsConfigLayout(boolean isPC) {
        String comsConfigLayout = "{\n" +
                "                            \"i\": \"aa4044edd5414db1b8b0a7d1fa9c32e6\",\n" +
                "                            \"x\": 0.0,\n" +
                "                            \"y\": 0.0,\n" +
                "                            \"w\": 6.0,\n" +
                "                            \"h\": 26.0,\n" +
                "                            \"scope\": \"\",\n" +
                "                            \"selected\": true,\n" +
                "                            \"offsetTop\": 51.0,\n" +
                "                            \"placeholderH\": 872.0,\n" +
                "                            \"hidden\": false\n" +
                "                        }";
        if (!isPC) {
            comsConfigLayout = "{\n" +
                    "                            \"i\": \"f6dbff3a85d74045bf2271a0e84543fa\",\n" +
                    "                            \"adaptive\": true,\n" +
                    "                            \"selected\": true,\n" +
                    "                            \"hidden\": false\n" +
                    "                        }";
        }
        return comsConfigLayout;
    }

}
