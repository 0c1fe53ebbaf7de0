/*
 * Rewrites the JSON config of a page layout component, held as nested maps, when components are
 * exported, imported, copied, moved to another app or compared. On export it collects dataset
 * links and links to other apps that the component's events reference. On import the helpers read
 * old-to-new id maps from EbInstallerContext, keyed by table names such as
 * "ebdd_layout_component", "form_field" and "ebdf_obj", and swap ids in styles, events, flows,
 * links, filters and buttons. Copy works from a plain string map of old to new component ids.
 * Transfer repoints dataset and link app ids and returns whether anything changed. The compare
 * methods turn package-versus-current differences into CompareResultDto rows, and the import and
 * copy helpers change the maps they receive in place.
 */
package com.zalmevel.ebuilder.coms.ei.handler;

import cn.hutool.core.util.NumberUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jayway.jsonpath.JsonPath;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.ebuilder.common.module.designer.dto.LayoutComponentPropDto;
import com.zalmevel.ebuilder.common.module.designer.dto.TransferDto;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.enums.ActionType;
import com.zalmevel.ebuilder.common.packing.common.bean.IeDataSourceLink;
import com.zalmevel.ebuilder.common.util.FieldUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.MultilingualUtil;
import com.zalmevel.ebuilder.common.util.SourceCodeUtil;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.EBExportAndImportUtil;
import com.zalmevel.ebuilder.coms.ei.conflict.ComponentCompare;
import com.zalmevel.ebuilder.coms.ei.context.EBFlushComponentContext;
import com.zalmevel.ebuilder.coms.ei.context.EbInstallerContext;
import com.zalmevel.ebuilder.coms.ei.dto.CompareResultDto;
import com.zalmevel.ebuilder.coms.ei.dto.EbAppLinkDto;
import com.zalmevel.ebuilder.coms.ei.enums.ConflictObjType;
import com.zalmevel.ebuilder.coms.ei.enums.ConflictType;
import com.zalmevel.ebuilder.coms.ei.enums.ExportTable;
import com.zalmevel.ebuilder.coms.ei.enums.InstallerEntrance;
import com.zalmevel.ebuilder.coms.ei.util.AnalysisUtil;
import com.zalmevel.ebuilder.coms.ei.util.ComsHandlerUtil;
import com.zalmevel.ebuilder.coms.ei.util.EbAppInstallerUtil;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * Base for per-component-type handlers: subclasses supply getComponentType and may override the
 * hooks that do nothing here (findResourceByExport, handleComponentByImport,
 * handleComponentByCopy, handleDatasetField, and flushConfig, which returns false), while reusing
 * the protected id-rewriting helpers below.
 */
public abstract class AbstractComponentHandler implements ComponentCompare {

    private static final Logger log = LoggerFactory.getLogger(AbstractComponentHandler.class);

    @Autowired
    private DataSetService dataSetService;

    /**
     * Matches one embedded field token in rich text: an anchor with contenteditable="false" and a
     * numeric data-id, whose inner text may not contain another "<a", so two adjacent tokens are
     * never swallowed as one match.
     */
    public static String dn_pattern = "<a contenteditable=\"false\" data-id=\"\\d+\">((?!<a).)*</a>";
    /**
     * handleCalendarBaseInfo strips this prefix from each match, leaving the digits of data-id
     * followed by a closing quote.
     */
    public static String dn_prefixStr = "<a contenteditable=\"false\" data-id=\"";

    /**
     * Config keys that commonHandleDatasetField removes when the component's dataset no longer
     * exists; "dataset" itself is in the list and is written back as an empty map afterwards.
     */
    private static List<String> datasetField = Arrays.asList("nameField","dataset","conditionSet",
            "tableField","measures","dimensions","filter","searchConditions","scatterColor","scatterSize",
            "order","vUrl","vTitle","vCover","picField","titleField","describeField","linkField",
            "fieldUsage","listField","cardLayout","_plugins","refEbuilderDataset","ebListId",
            "condition","longField","proField","cityField","statistics","statisticsField","areaField",
            "authorizeSetting","dataSourceList","orderContent","field","listField");

    /**
     * 返回处理的组件类型
     *
     * @return
     */
    public abstract String getComponentType();

    /**
     * 导出时收集资源文件id
     *
     * @param config
     * @param imgIds
     */
    public void findResourceByExport(Map<String, Object> config, List<String> imgIds) {
    }

    /**
     * Parses the component's "config" JSON string and adds two kinds of links to ebAppLinkDto.
     * First, one IeDataSourceLink for each distinct dataset found anywhere in the config. Second,
     * one IeLinkIdDTO for each distinct other app referenced by an event group. The component id
     * becomes the data of each link, so that import can find the row and column to patch.
     */
    public void fillEbAppLinkDtoByExport(Map<String, Object> component, EbAppLinkDto ebAppLinkDto, String serviceName) {
        String id = Util.null2String(component.get("id"));
        String config = Util.null2String(component.get("config"));
        // A missing or empty config string adds no links at all.
        if (Util.isEmpty(config)) {
            return;
        }
        Map<String, Object> configMap = JSONUtil.parse(config, Map.class);
        // The deep-scan path "$..dataset" returns the value of every "dataset" key at any depth,
        // including non-map values, which the instanceof check below skips.
        JsonPath jsonPath = JsonPath.compile("$..dataset");
        List<Object> datasetList = jsonPath.read(configMap);

        // Holds the type_group_id tags already added during this call, so a dataset repeated in
        // several places of one config produces a single link.
        List<String> datasetTags = new ArrayList<String>();
        for (Object obj : datasetList) {
            if (obj instanceof Map) {
                Map<String, Object> dataset = (Map<String, Object>) obj;
                String datasetId = Util.null2String(dataset.get("id"));
                if (Util.isEmpty(datasetId)) {
                    // An empty dataset id skips only this entry; later datasets and the event
                    // group scan below still run for this component.
                    continue;
                }
                String groupId = Util.null2String(dataset.get("groupId"));
                String sourceType = Util.null2String(dataset.get("type"));
                // Only FORM datasets with any group, and LOGIC datasets from the two named groups,
                // are linked; both type and group are compared without regard to case, and other
                // dataset types are ignored.
                if (("LOGIC".equalsIgnoreCase(sourceType) &&
                        ("weaver-ebuilder-form-service".equalsIgnoreCase(groupId) || "weaver-workflow-report-serviceworkflowreport".equalsIgnoreCase(groupId))) ||
                        "FORM".equalsIgnoreCase(sourceType)) {
                    // For example, type "FORM", group "g1" and id "100" give the tag
                    // "FORM_g1_100"; a second dataset with the same three values is skipped.
                    String tag = sourceType + "_" + groupId + "_" + datasetId;
                    if (datasetTags.contains(tag)) continue;
                    datasetTags.add(tag);
                    // The link names this component's row in the layout component table, its
                    // "config" column for the data, group and table fields, and the dataset id as
                    // the table id.
                    IeDataSourceLink ieDataSourceLink = new IeDataSourceLink();
                    ieDataSourceLink.setServiceName(serviceName);
                    ieDataSourceLink.setTableName(ExportTable.EBDD_LAYOUT_COMPONENT.getTable());
                    ieDataSourceLink.setFieldName("config");
                    ieDataSourceLink.setData(id);
                    ieDataSourceLink.setGroupId(groupId);
                    ieDataSourceLink.setSourceType(sourceType);
                    ieDataSourceLink.setGroupFieldName("config");
                    ieDataSourceLink.setTableFieldName("config");
                    ieDataSourceLink.setTableId(datasetId);
                    ebAppLinkDto.getSourceLinks().add(ieDataSourceLink);
                }
            }
        }
        jsonPath = JsonPath.compile("$..eventGroup");
        // Each "eventGroup" value found anywhere is read as a list of lists of event maps.
        List<List<List<Map<String, Object>>>> eventGroups = jsonPath.read(configMap);
        List<Long> appIds = new ArrayList<>();
        for (List<List<Map<String, Object>>> eventGroup : eventGroups) {
            Long appId = ComsHandlerUtil.getAppIdFromEventGroup(eventGroup);
            // An app id of -1 is skipped, as is an app already linked in this call or the app
            // being exported itself; only references to other apps are recorded.
            if (appId == -1 || appIds.contains(appId) || appId.equals(ebAppLinkDto.getAppId())) continue;
            appIds.add(appId);
            IeLinkIdDTO linkIdDTO = new IeLinkIdDTO();
            linkIdDTO.setServiceName(serviceName);
            linkIdDTO.setTableName("ebdd_layout_component");
            linkIdDTO.setFieldName("config");
            linkIdDTO.setId(id);
            // The special link built here for the referenced app id, as a string, is what ties
            // this component's config to that app on import.
            linkIdDTO.setIeSpecialLinks(EbAppInstallerUtil.generateDefaultIeIeSpecialLink(Util.null2String(appId)));
            ebAppLinkDto.getCustomLinkIds().add(linkIdDTO);
        }
    }

    /**
     * 导入时单独处理组件的数据
     *
     * @param config
     * @param ebInstallerContext
     */
    public void handleComponentByImport(Map<String, Object> config, EbInstallerContext ebInstallerContext) {

    }

    /**
     * 单独处理组件的数据,用于复制情况处理数据
     *
     * @param config
     * @param compIdMap 原组件 id -> 新组件 id
     */
    public void handleComponentByCopy(Map<String, Object> config, Map<String, String> compIdMap) {
    }

    /**
     * 通用替换id处理,如果不满足需求,则自行复写handleComponentByCopy方法
     *
     * @param config
     * @param compIdMap
     */
    public void commonHandleByCopy(Map<String, Object> config, Map<String, String> compIdMap) {
        // Delegates with processId false, so multilingual data is cleaned after the ids are
        // replaced.
        commonHandleByCopy(config, compIdMap, false);
    }

    /**
     * Serialises the whole config to JSON text and, for each entry of compIdMap, calls replaceAll,
     * then parses the text and putAll's it back into the same map so the caller's reference sees
     * the change. replaceAll treats each old id as a regular expression and hits every occurrence
     * anywhere in the text, not just id fields; {"a":"123"} with 123→456 becomes {"a":"456"}.
     * After putAll the nested values are newly parsed objects, so references to the old nested
     * maps no longer point into config.
     */
    public void commonHandleByCopy(Map<String, Object> config, Map<String, String> compIdMap, boolean processId) {
        if (Objects.isNull(compIdMap) || Objects.isNull(config)) return;
        String configStr = JSONUtil.stringify(config);
        for (String key : compIdMap.keySet()) {
            configStr = configStr.replaceAll(key, compIdMap.get(key));
        }
        // putAll overwrites values under keys that already exist but never removes keys, which is
        // enough here because the parsed map has the same top-level keys as the original.
        config.putAll(JSONUtil.parse(configStr, Map.class));
        if (!processId) {
            MultilingualUtil.cleanMultilingual(config);
        }
    }

    /**
     * Walks a list of event groups, skipping null groups, and hands each event to
     * replaceEventCompId, which also descends into nested "events".
     */
    public void handleEventGroupOnCopy(Map<String, String> compIdMap, List<List<Map<String, Object>>> eventGroupList) {
        if (Objects.isNull(eventGroupList)) return;
        for (List<Map<String, Object>> eventGroup : eventGroupList) {
            if (Objects.isNull(eventGroup)) continue;
            for (Map<String, Object> event : eventGroup) {
                replaceEventCompId(event, compIdMap);
            }
        }
    }

    /**
     * 处理组件导入时的属性 如图标 样式 标题
     *
     * @param config
     */
    public void commonPropertiesWhileImport(Map<String, Object> config, EbInstallerContext ebInstallerContext) {
        // The three context maps must be non-null here; tables missing from them fall back to
        // empty maps, so the lookups below simply miss and leave values unchanged.
        Map<String, Map<Object, Object>> appIdMap = ebInstallerContext.getAppIdMap();
        Map<String, Map<Object, Object>> formIdMap = ebInstallerContext.getFormIdMap();
        Map<Object, Object> fileIdMap = ebInstallerContext.getFileIdMap();
        Map<Object, Object> styleMap = Optional.ofNullable(appIdMap.get("ebdd_component_style")).orElse(new HashMap<>());
        Map<Object, Object> formFieldMap = Optional.ofNullable(formIdMap.get("form_field")).orElse(new HashMap<>());
        Map<Object, Object> compIdMap = Optional.ofNullable(appIdMap.get("ebdd_layout_component")).orElse(new HashMap<>());
        // First pass over styles: each style id is parsed to a Long, because the style map is
        // keyed by Long. A non-numeric id gives -1, and an id with no new value keeps its old id.
        if (config.containsKey("styles")) {
            List<Map<String, Object>> styles = (List<Map<String, Object>>) config.get("styles");
            for (Map<String, Object> style : styles) {
                if (style == null) continue;
                Long styleId = Util.getLongValue(style.get("id"), -1L);
                String newStyleId = Util.null2String(styleMap.get(styleId));
                if (Util.isNotEmpty(newStyleId)) {
                    style.put("id", newStyleId);
                }
            }
        }
        // The pre-render list is rebuilt from mapped ids only; an id with no new value is dropped
        // from the list, unlike style ids. The lookup key here is the raw string id.
        if (config.containsKey("__preRenderComs")) {
            List<String> renderCompIds = Optional.ofNullable((List<String>) config.get("__preRenderComs")).orElse(new ArrayList<>(1));
            List<String> newRenderCompIds = new ArrayList<>(renderCompIds.size());
            for (String renderCompId : renderCompIds) {
                String compId = Util.null2String(compIdMap.get(renderCompId));
                if (Util.isNotEmpty(compId)) {
                    newRenderCompIds.add(compId);
                }
            }
            config.put("__preRenderComs", newRenderCompIds);
        }
        // Top-level events go through dealEventGroup, which calls replaceEventInfo per event and
        // logs rather than throws on failure.
        if (config.containsKey("eventGroup")) {
            List<List<Map<String, Object>>> eventGroupList = (List<List<Map<String, Object>>>) config.get("eventGroup");
            dealEventGroup(ebInstallerContext, eventGroupList);
        }

        if (config.containsKey("flow")) {
            convertFlow(config, compIdMap);
        }
        // Only a map-shaped title is handled; its "value" text has page dataset field names
        // rewritten through the form field map.
        if (config.get("title") instanceof Map) {
            Map<String, Object> title = ((Map<String, Object>) config.get("title"));
            title.put("value", AnalysisUtil.replacePageDatasetFieldName(Util.null2String(title.get("value")), formFieldMap));
        }
        // A title icon path that is a bare numeric file id is swapped for the imported file's id;
        // other paths stay as they are.
        if (config.containsKey("titleIcon") && config.get("titleIcon") instanceof Map) {
            Map<String, Object> titleIcon = Optional.ofNullable((Map<String, Object>) config.get("titleIcon")).orElse(new HashMap<>(1));
            String path = Util.null2String(titleIcon.get("path"));
            titleIcon.put("path", convertUrl(path, fileIdMap));
        }
        // Second pass over styles: background images under customStyle.container.imageAndGradient
        // get their numeric file paths swapped. The empty maps supplied for missing levels are
        // never put back into config, so absent branches stay absent.
        if (config.get("styles") instanceof Collection) {
            List<Map<String, Object>> styles = Optional.ofNullable((List<Map<String, Object>>) config.get("styles")).orElse(new ArrayList<>(1));
            for (Map<String, Object> style : styles) {
                Map<String, Object> customStyle = (Map<String, Object>) style.get("customStyle");
                if (customStyle == null) continue;
                Map<String, Object> container = Optional.ofNullable((Map<String, Object>) customStyle.get("container")).orElse(new HashMap<>(1));
                List<Map<String, Object>> imageAndGradient = Optional.ofNullable((List<Map<String, Object>>) container.get("imageAndGradient")).orElse(new ArrayList<>(1));
                for (Map<String, Object> image : imageAndGradient) {
                    Map<String, Object> imageAndGradientImage = Optional.ofNullable((Map<String, Object>) image.get("imageAndGradientImage")).orElse(new HashMap<>(1));
                    Map<String, Object> imgInfo = Optional.ofNullable((Map<String, Object>) imageAndGradientImage.get("imgInfo")).orElse(new HashMap<>(1));
                    String path = Util.null2String(imgInfo.get("path"));
                    imgInfo.put("path", convertUrl(path, fileIdMap));
                }
            }
        }
        // Top and bottom operation button bars each hold a "btns" list; only buttons with btnFrom
        // CUSTOM are rewritten by replaceOperateButtonLink.
        for (String commonButtonKey : commonBtnsKeys) {
            if (config.get(commonButtonKey) instanceof Map) {
                Map<String, Object> operateButtons = (Map<String, Object>) config.get(commonButtonKey);
                replaceOperateButtonLink((List<Map<String, Object>>) operateButtons.get("btns"), ebInstallerContext);
            }
        }
        // 替换url中打开方式引用的组件id
        if (config.get("url") instanceof Map) {
            // A map-shaped "url" may name a component in openMode; handleOpenMode swaps it for the
            // new component id.
            handleOpenMode((Map<String, Object>) config.get("url"), compIdMap);
        }
        // 替换标题图标的文件路径
        if (config.get("titleIcon") instanceof Map) {
            // The title icon path is run through convertUrl again at the end, after the button and
            // url steps.
            Map<String, Object> titleIcon = Optional.ofNullable((Map<String, Object>) config.get("titleIcon")).orElse(new HashMap<>(1));
            String path = Util.null2String(titleIcon.get("path"));
            titleIcon.put("path", convertUrl(path, fileIdMap));
        }
    }

    /**
     * Lets a caller pass any map that may hold an "eventGroup" list; a missing key or null value
     * is ignored.
     */
    public void dealEventGroupFromMap(EbInstallerContext ebInstallerContext, Map<String, Object> hasKeyEventGroupMap) {
        if (hasKeyEventGroupMap.containsKey("eventGroup")) {
            List<List<Map<String, Object>>> eventGroup = (List<List<Map<String, Object>>>) hasKeyEventGroupMap.get("eventGroup");
            if (eventGroup != null) {
                dealEventGroup(ebInstallerContext, eventGroup);
            }
        }
    }

    /**
     * Each event is rewritten on its own; an exception is logged and the loop moves on, so one bad
     * event cannot stop the rest of the group from being rewritten.
     */
    public void dealEventGroup(EbInstallerContext ebInstallerContext, List<List<Map<String, Object>>> eventGroupList) {
        if (eventGroupList == null) {
            return;
        }
        for (List<Map<String, Object>> eventGroup : eventGroupList) {
            for (Map<String, Object> event : eventGroup) {
                try {
                    replaceEventInfo(event, ebInstallerContext);
                } catch (Exception e) {
                    log.error("error", e);
                }
            }
        }
    }

    /**
     * Only a value that hutool's NumberUtil.isNumber accepts is taken as a file id and looked up
     * by its string form. For example, "1001" with 1001→2002 becomes "2002", while "/path/1001" or
     * an unmapped id is returned unchanged.
     */
    protected String convertUrl(String url, Map<Object, Object> fileMap) {
        if (NumberUtil.isNumber(url)) {
            String newUrl = Util.null2String(fileMap.get(url));
            if (Util.isNotEmpty(newUrl)) {
                url = newUrl;
            }
        }
        return url;
    }

    /**
     * Remaps the component ids held in the "flow" map. "parent" changes only when mapped. "nodes"
     * is rebuilt with mapped ids only, but if none map the original list is kept. "linkedNodes"
     * keeps its keys and maps its values, dropping unmapped entries, with the same keep-original
     * rule when nothing maps. For example, nodes ["a","b"] with a→x become ["x"].
     */
    protected void convertFlow(Map<String, Object> config, Map compIdMap) {
        Map<String, Object> flow = Optional.ofNullable((Map<String, Object>) config.get("flow")).orElse(new HashMap<>(1));
        if (flow.containsKey("parent")) {
            String parentId = Util.null2String(compIdMap.get(Util.null2String(flow.get("parent"))));
            if (!"".equals(parentId)) {
                flow.put("parent", parentId);
            }
        }
        if (flow.containsKey("nodes")) {
            List<String> nodes = (List<String>) flow.get("nodes");
            List<String> newNodes = new ArrayList<>();
            for (String node : nodes) {
                String nodeId = Util.null2String(compIdMap.get(node));
                if (!"".equals(nodeId)) {
                    newNodes.add(nodeId);
                }
            }
            if (Util.isNotEmpty(newNodes)) {
                flow.put("nodes", newNodes);
            }
        }
        if (flow.containsKey("linkedNodes")) {
            Map<String, String> linkedNodes = Optional.ofNullable((Map<String, String>) flow.get("linkedNodes")).orElse(new HashMap<>(1));
            Map<String, String> newLinkedNodes = new HashMap<>();
            for (String key : linkedNodes.keySet()) {
                String nodeId = Util.null2String(compIdMap.get(linkedNodes.get(key)));
                if (Util.isNotEmpty(nodeId)) {
                    newLinkedNodes.put(key, nodeId);
                }
            }
            if (!newLinkedNodes.isEmpty()) {
                flow.put("linkedNodes", newLinkedNodes);
            }
        }
    }

    /**
     * Cleans the "searchConditions" list of a custom list config in place and returns the same
     * map.
     */
    protected Map<String, Object> portalCustomListConvertConfig(Map<String, Object> configMap) {
        if (configMap.containsKey("searchConditions")) {
            List<Map<String, Object>> searchConditions = (List<Map<String, Object>>) configMap.get("searchConditions");
            if (searchConditions != null) {
                Iterator<Map<String, Object>> mapIterator = searchConditions.iterator();
                while (mapIterator.hasNext()) {
                    Map<String, Object> searchCondition = mapIterator.next();
                    // The pattern matches any id containing at least 15 consecutive digits,
                    // because the surrounding ".*" absorbs the rest; 31 or more digits also match.
                    // A null id becomes the text "null" and is kept.
                    String pattern = "^.*\\d{15,30}.*$";
                    if (Pattern.matches(pattern, String.valueOf(searchCondition.get("id")))) {
                        // Removal goes through the iterator so the list can shrink during the walk
                        // without a ConcurrentModificationException.
                        mapIterator.remove();
                    } else {
                        String conditionType = Util.null2String(searchCondition.get("type"));
                        // For person, department, browser, sharer and folder conditions, the
                        // preset value is replaced by an empty list.
                        if ("employee".equals(conditionType) || "department".equals(conditionType) || "browser".equals(conditionType) || "sharer".equals(conditionType) || "customFolders".equals(conditionType)) {
                            searchCondition.put("value", new ArrayList<>(1));
                        }
                    }
                }
            }
        }

        return configMap;
    }

    /**
     * 应用安装和页面模版安装时不重置数据集
     *
     * @param dataset
     * @param ebInstallerContext
     * @return
     */
    protected Boolean handleDataSet(Map<String, Object> dataset, EbInstallerContext ebInstallerContext) {
        // AnalysisUtil decides whether the dataset must be reset. Application and page-template
        // installs always keep it, so the result is forced to false for those two entrances.
        boolean resetDataset = AnalysisUtil.handleDataSet(dataset, ebInstallerContext);
        if (resetDataset && (InstallerEntrance.APPLICATION == ebInstallerContext.getInstallerEntrance() || InstallerEntrance.PAGETMPL == ebInstallerContext.getInstallerEntrance())) {
            resetDataset = false;
        }
        return resetDataset;
    }

    /**
     * 处理数据集条件的字段
     *
     * @param filters
     * @param objId
     * @param formFieldMap
     */
    protected void handleFilters(List<Map<String, Object>> filters, String objId, Map<Object, Object> formFieldMap, Map<Object, Object> fieldOptionMap) {
        // For each filter, sets objId to the new object id and, when "id" parses to a Long, writes
        // the mapped field id into both id and fieldName. An unmapped field keeps its id.
        if (filters == null) {
            return;
        }
        for (Map<String, Object> filter : filters) {
            filter.put("objId", objId);
            Long oldFieldId = Util.getLongValue(filter.get("id"), -1L);
            if (oldFieldId != -1) {
                String filterFieldId = Util.null2String(formFieldMap.get(oldFieldId));
                String fieldType = Util.null2String(filter.get("fieldType"));
                if (!StringUtils.isEmpty(filterFieldId)) {
                    filter.put("id", filterFieldId);
                    filter.put("fieldName", filterFieldId);
                }
                // 人员时，清空自定义人员
                if ("Employee".equals(fieldType)) {
                    List<Map<String, Object>> conditions = Optional.ofNullable((List<Map<String, Object>>) filter.get("conditions")).orElse(new ArrayList<>(1));
                    for (Map<String, Object> condition : conditions) {
                        if ("custom".equals(condition.get("type"))) {
                            condition.put("value", new ArrayList<>(1));
                            condition.put("text", new ArrayList<>(1));
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes null for the option-id-to-name map.
     */
    protected Map<String, Object> handleFilterTree(Map<String, Object> filter, String objId, Map<Object, Object> formFieldMap, Map<Object, Object> fieldOptionMap) {
        return handleFilterTree(filter, objId, formFieldMap, fieldOptionMap, null);
    }

    protected Map<String, Object> handleFilterTree(Map<String, Object> filter, String objId, Map<Object, Object> formFieldMap, Map<Object, Object> fieldOptionMap, Map<Object, Object> fieldOptionIdToName) {
        return AnalysisUtil.handleFilterTree(filter, objId, formFieldMap, fieldOptionMap, fieldOptionIdToName);
    }

    protected Map<String, Object> handleFilterTreeOfEteams(Map<String, Object> filter) {
        return AnalysisUtil.handleFilterTreeOfEteams(filter);
    }

    /**
     * Passes null for the form object map.
     */
    protected void handleField(Map<String, Object> field, String objId, Map<Object, Object> idMap) {
        handleField(field, objId, idMap, null);
    }

    protected void handleField(Map<String, Object> field, String objId, Map<Object, Object> idMap, Map<Object, Object> formObjMap) {
        AnalysisUtil.handleField(field, objId, idMap, formObjMap);
    }

    /**
     * Only when fieldId parses and is mapped are both fieldId and subFormId rewritten; otherwise
     * the field is left untouched.
     */
    protected void handleOrderField(Map<String, Object> field, String objId, Map<Object, Object> idMap) {
        if (field == null) {
            return;
        }
        Long oldId = Util.getLongValue(field.get("fieldId"), -1L);
        if (oldId != -1) {
            String fieldId = Util.null2String(idMap.get(oldId));
            if (Util.isNotEmpty(fieldId)) {
                field.put("fieldId", fieldId);
                field.put("subFormId", objId);
            }
        }
    }

    /**
     * Unlike handleOrderField, objId is always written, and id and name both become the new field
     * id when a mapping exists.
     */
    protected void handleTreeOrder(Map<String, Object> order, String objId, Map<Object, Object> idMap) {
        if (order == null) {
            return;
        }
        order.put("objId", objId);
        Long oldId = Util.getLongValue(order.get("id"), -1L);
        if (oldId != -1) {
            String fieldId = Util.null2String(idMap.get(oldId));
            if (Util.isNotEmpty(fieldId)) {
                order.put("id", fieldId);
                order.put("name", fieldId);
            }
        }
    }

    /**
     * Rewrites a calendar's base info: objId, the calendar id, four field-id keys, and field
     * tokens embedded in the "detailInfo" rich text. A null formFieldMap is treated as empty.
     */
    protected void handleCalendarBaseInfo(Map<String, Object> baseInfo, String objId, Map<Object, Object> formFieldMap, Map<Object, Object> calendarMap) {
        baseInfo.put("objId", objId);
        formFieldMap = formFieldMap == null ? new HashMap<>() : formFieldMap;

        List<String> fieldNameList = Arrays.asList("colorField", "endTimeField", "startTimeField", "titlefieldid");
        Long oldCalendarId = Util.getLongValue(Util.null2String(baseInfo.get("id")), -1L);
        // Unlike the field keys below, the calendar id has no fallback to its old value: it is
        // replaced by whatever the calendarMap lookup yields.
        baseInfo.put("id", Util.null2String(calendarMap.get(oldCalendarId)));
        for (int i = 0; i < fieldNameList.size(); i++) {
            String fieldName = fieldNameList.get(i);
            // Each of the four field keys is parsed to a Long and mapped; when no new id exists,
            // the parsed old id is written back as a string.
            Long oldFieldId = Util.getLongValue(Util.null2String(baseInfo.get(fieldName)), -1L);
            String newFieldId = Util.null2String(formFieldMap.get(oldFieldId));
            if (StringUtil.isEmpty(newFieldId)) {
                newFieldId = Util.null2String(oldFieldId);
            }
            baseInfo.put(fieldName, newFieldId);
        }

        String detailInfo = Util.null2String(baseInfo.get("detailInfo"));
        // Rich text is scanned only when it contains both the token prefix and a closing anchor.
        if (StringUtils.isNotEmpty(detailInfo) && detailInfo.contains(dn_prefixStr) && detailInfo.contains("</a>")) {
            //显示详情中如果含有字段，表单字段要发生替换
            Pattern r = Pattern.compile(dn_pattern);
            Matcher m = r.matcher(detailInfo);
            List<String> fieldIds = new ArrayList<>();
            // Collects the data-id digits of each token, for example "101" from <a
            // contenteditable="false" data-id="101">Name</a>.
            while (m.find()) {
                String s = m.group();
                String s1 = s.replace(dn_prefixStr, "");
                // n is the index of the quote that closes the data-id value, so the substring
                // before it is the numeric id.
                int n = s1.indexOf("\"");
                String fieldId = s1.substring(0, n);
                fieldIds.add(fieldId);
            }

            for (String oldFieldId : fieldIds) {
                Long oid = Util.getLongValue(oldFieldId);
                // Values of formFieldMap are cast to Long here, so this path requires the map to
                // hold Long values. An unmapped id maps to itself, which leaves its token
                // unchanged.
                Long nid = (Long) formFieldMap.get(oid);
                if (nid == null) {
                    nid = oid;
                }
                if (nid != null) {
                    // Replaces every occurrence of that data-id attribute in the text. With
                    // 101L→202L the token above becomes data-id="202", and repeated tokens for the
                    // same field are all updated at once.
                    detailInfo = detailInfo.replace("data-id=\"" + oid + "\"", "data-id=\"" + nid + "\"");
                }

            }

            baseInfo.put("detailInfo", detailInfo);
        }
    }

    /**
     * Runs over the quick, common and group filter lists that are present. Filters whose fieldId
     * appears in exceptionFieldIds are skipped; the others with a non-empty fieldId are remapped
     * by handleCalendarField. exceptionFieldIds must be non-null.
     */
    protected void handleViewFilters(Map<String, List<Map<String, Object>>> filterMap, Map<Object, Object> formFieldMap, List<String> exceptionFieldIds, Map<Object, Object> fieldOptionMap) {
        List<String> filtersMembers = Arrays.asList("quickFilters", "commonFilters", "groupFilters");
        for (String member : filtersMembers) {
            if (filterMap.containsKey(member)) {
                List<Map<String, Object>> filters = filterMap.get(member);
                for (Map<String, Object> filter : filters) {
                    // 日程字段替换
                    String oldFieldId = Util.null2String(filter.get("fieldId"));
                    if (exceptionFieldIds.contains(oldFieldId)) {
                        continue;
                    }
                    handleListGroupSet(fieldOptionMap, member, filter);
                    if (StringUtils.isNotEmpty(oldFieldId)) {
                        handleCalendarField(filter, formFieldMap);
                    }
                }
            }
        }
    }

    private void handleListGroupSet(Map<Object, Object> fieldOptionMap, String member, Map<String, Object> filter) {
        if ("groupFilters".equals(member)) {
            Map<String, Object> listFilterDefaultSets = (Map<String, Object>) filter.getOrDefault("listFilterDefaultSets", Collections.emptyMap());
            List<Map<String, Object>> listGroupSets = (List<Map<String, Object>>) listFilterDefaultSets.getOrDefault("listGroupSets", Collections.emptyList());
            if (Util.isNotEmpty(listGroupSets)) {
                for (Map<String, Object> set : listGroupSets) {
                    String optionId = Util.null2String(set.get("optionId"));
                    String newOptionId = Util.null2String(fieldOptionMap.get(Util.getLongValue(optionId)));
                    if (Util.isNotEmpty(newOptionId)) {
                    }
                }
            }
        }
    }

    /**
     * Maps fieldId, and groupField when that key exists, to the new field id. It then recurses
     * into listFilterDefaultSets.fieldInfo with the same map, so a filter nested there is remapped
     * the same way; recursion stops at the first level missing either map.
     */
    protected void handleCalendarField(Map<String, Object> field, Map<Object, Object> idMap) {
        if (field == null) {
            return;
        }
        Long oldId = Util.getLongValue(field.get("fieldId"), -1L);
        if (oldId != -1) {
            String fieldId = Util.null2String(idMap.get(oldId));
            if (Util.isNotEmpty(fieldId)) {
                field.put("fieldId", fieldId);
                if (field.containsKey("groupField")) {
                    field.put("groupField", fieldId);
                }
            }
        }
        Map<String, Object> defaultDataMap = Optional.ofNullable((Map<String, Object>) field.get("listFilterDefaultSets")).orElse(new HashMap<>());
        if (defaultDataMap.isEmpty()) {
            return;
        }
        Map<String, Object> fieldInfoMap = Optional.ofNullable((Map<String, Object>) defaultDataMap.get("fieldInfo")).orElse(new HashMap<>());
        if (fieldInfoMap.isEmpty()) {
            return;
        }
        handleCalendarField(fieldInfoMap, idMap);
    }

    /**
     * objId is set on every condition, including excepted ones, before the exception check. id and
     * fieldName then take the mapped field id when one exists.
     */
    protected void handleCalendarCondition(List<Map<String, Object>> conditions, String newObjId, Map<Object, Object> formFieldMap, List<String> exceptionFieldIds) {
        for (Map<String, Object> condition : conditions) {
            condition.put("objId", newObjId);
            String oldFieldId = Util.null2String(condition.get("id"));
            if (exceptionFieldIds.contains(oldFieldId)) {
                continue;
            }
            if (StringUtils.isNotEmpty(oldFieldId)) {
                if (condition == null) {
                    continue;
                }
                Long oldId = Util.getLongValue(condition.get("id"), -1L);
                if (oldId != -1) {
                    String fieldId = Util.null2String(formFieldMap.get(oldId));
                    if (Util.isNotEmpty(fieldId)) {
                        condition.put("id", fieldId);
                        condition.put("fieldName", fieldId);
                    }
                }
            }
        }
    }

    /**
     * Normalises a filter into tree form. A map is returned as the same object, a list is
     * converted by convertFiltersToTree, and anything else gives an empty map.
     */
    protected Map<String, Object> analysisFilter(Object filter) {
        if (filter instanceof Map) {
            return (Map<String, Object>) filter;
        } else if (filter instanceof Collection) {
            return convertFiltersToTree((List<Map<String, Object>>) filter);
        } else if (filter instanceof JSONArray) {
            return convertFiltersToTree(JSONUtil.parse(((JSONArray) filter).toJSONString(), List.class));
        }
        return new HashMap<>(1);
    }

    /**
     * Turns a flat filter list into a tree. Every condition of every filter becomes a leaf: a
     * shallow copy of its filter holding just that one condition, with a fresh key and the root as
     * parent. Leaves whose conditions share a non-empty groupId are gathered under one child node.
     * For example, c1 and c2 in group g plus an ungrouped c3 give a root with datas [c3,
     * node{c1,c2}]. An empty list returns an empty map.
     */
    protected Map<String, Object> convertFiltersToTree(List<Map<String, Object>> filters) {
        if (Util.isEmpty(filters)) {
            return new HashMap<>(1);
        }
        Map<String, Object> tree = new HashMap<>();
        Map<String, List<Map<String, Object>>> conditionOr = new HashMap<>();
        List<Map<String, Object>> datas = new ArrayList<>();
        // The root key is generated first so every leaf can point at it as its parentNode.
        String treeNode = Util.null2String(IdGenerator.generate());
        for (Map<String, Object> filter : filters) {
            // Filters with empty or missing conditions contribute no leaves; if none have
            // conditions, the root is returned with an empty datas list.
            if (Util.isNotEmpty(filter.get("conditions"))) {
                List<Map<String, Object>> conditions = (List<Map<String, Object>>) filter.get("conditions");
                if (conditions != null) {
                    for (Map<String, Object> condition : conditions) {
                        // The copy is shallow, so nested values of the original filter are shared
                        // by all leaves made from it.
                        Map<String, Object> copyObj = new HashMap<>();
                        copyObj.putAll(filter);
                        copyObj.put("key", Util.null2String(IdGenerator.generate()));
                        copyObj.put("isParent", false);
                        copyObj.put("parentNode", treeNode);
                        copyObj.put("conditions", condition);
                        String groupId = Util.null2String(condition.get("groupId"));
                        if (Util.isNotEmpty(groupId)) {
                            List<Map<String, Object>> orConditions = conditionOr.get(groupId);
                            if (orConditions == null) {
                                orConditions = new ArrayList<>();
                            }
                            orConditions.add(copyObj);
                            conditionOr.put(groupId, orConditions);
                        } else {
                            datas.add(copyObj);
                        }
                    }
                }
            }
        }
        Set<String> mapKeys = conditionOr.keySet();
        // Groups are visited in HashMap order, after the ungrouped leaves, which keep input order.
        // A group with one member is placed directly under the root rather than wrapped.
        for (String key : mapKeys) {
            List<Map<String, Object>> conditions = conditionOr.get(key);
            if (conditions.size() == 1) {
                datas.add(conditions.get(0));
                continue;
            }
            Map<String, Object> node = new HashMap<>();
            String nodeKey = Util.null2String(IdGenerator.generate());
            // Members of a multi-leaf group are re-parented to the new node, which sits under the
            // root with relationship "0"; the root itself carries "1".
            conditions.forEach(e -> e.put("parentNode", nodeKey));
            node.put("key", nodeKey);
            node.put("parentNode", treeNode);
            node.put("relationship", "0");
            node.put("isParent", true);
            node.put("datas", conditions);
            datas.add(node);
        }
        tree.put("key", treeNode);
        tree.put("relationship", "1");
        tree.put("isParent", true);
        tree.put("parentNode", "");
        tree.put("datas", datas);
        return tree;
    }

    /**
     * 处理链接配置：dataList类型在需要重置数据集时清空，其余类型替换页面信息
     *
     * @param configMap
     * @param parameter
     * @param ebInstallerContext
     * @param resetDataSet
     */
    protected void handleUrl(Map<String, Object> configMap, String parameter, EbInstallerContext ebInstallerContext, boolean resetDataSet) {
        // A non-map value is left alone. A "dataList" link is emptied only when the dataset is
        // being reset; any other link type has its page references remapped by handlePage.
        if (configMap.get(parameter) instanceof Map) {
            Map<String, Object> url = (Map<String, Object>) configMap.get(parameter);
            if ("dataList".equals(Util.null2String(url.get("type")))) {
                if (resetDataSet) {
                    configMap.put(parameter, new HashMap<>(1));
                }
            } else {
                handlePage(url, ebInstallerContext);
            }
        }
    }

    /**
     * Remaps a link's target page by its pageType using the context's id maps. It also remaps the
     * selected layout and empties "sourceIds" in the JSON "tabs" string. Several cases clear the
     * whole link map in place.
     */
    protected void handlePage(Map<String, Object> url, EbInstallerContext ebInstallerContext) {
        if (url == null) {
            return;
        }
        Map<String, Map<Object, Object>> appIdMap = ebInstallerContext.getAppIdMap();
        Map<String, Map<Object, Object>> formIdMap = ebInstallerContext.getFormIdMap();
        Map<String, Map<Object, Object>> reportMap = ebInstallerContext.getReportIdMap();
        Map<Object, Object> formObjMap = Optional.ofNullable(formIdMap.get("ebdf_obj")).orElse(new HashMap<>());
        Map<Object, Object> appMap = Optional.ofNullable(appIdMap.get("ebda_app")).orElse(new HashMap<>());
        Map<Object, Object> formListMap = Optional.ofNullable(formIdMap.get("ebdf_list")).orElse(new HashMap<>());
        Map<Object, Object> reportIdMap = Optional.ofNullable(reportMap.get("edc_report_dev")).orElse(new HashMap<>());
        Map<Object, Object> pageMap = Optional.ofNullable(appIdMap.get("ebdp_page")).orElse(new HashMap<>());
        Map<Object, Object> ebdfPageLayout = Optional.ofNullable(formIdMap.get("ebdf_page_layout")).orElse(new HashMap<>());
        Map<Object, Object> formLayoutMultiple = Optional.ofNullable(appIdMap.get("form_layout_multiple")).orElse(new HashMap<>());
        if (url.containsKey("page") && url.get("page") instanceof Map) {
            Map<String, Object> page = MapUtils.getMapObject(url, "page");
            String pageType = Util.null2String(page.get("pageType"));
            String pageId = Util.null2String(page.get("pageId"));
            Long oldAppId = Util.getLongValue(page.get("appid"));
            // A link into an app that is neither -1 nor imported is cleared, unless this is an
            // application install or the page is followList or shareList, which stay as they are.
            if (oldAppId != -1 && !appMap.containsKey(oldAppId) && ebInstallerContext.getInstallerEntrance() != InstallerEntrance.APPLICATION) {
                if (!"followList".equals(pageId) && !"shareList".equals(pageId)) {
                    url.clear();
                }
            } else {
                if (appMap.containsKey(oldAppId)) {
                    page.put("appid", Util.null2String(appMap.get(oldAppId)));
                }
                if (Util.isNotEmpty(pageId)) {
                    if ("SEARCH".equals(pageType)) {
                        // SEARCH and SYSTEMPAGE ids map through list ids, PAGE through page ids
                        // and REPORT through report ids. Each falls back to the old id when
                        // unmapped; SYSTEMPAGE is remapped only when numeric.
                        page.put("pageId", Util.null2String(formListMap.getOrDefault(Util.getLongValue(pageId), pageId)));
                    } else if ("PAGE".equals(pageType)) {
                        page.put("pageId", Util.null2String(pageMap.getOrDefault(Util.getLongValue(pageId), pageId)));
                    } else if ("SCENE".equals(pageType)) {
                        // A SCENE link is cleared entirely instead of remapped.
                        url.clear();
                    } else if ("REPORT".equals(pageType)) {
                        page.put("pageId", Util.null2String(reportIdMap.getOrDefault(Util.getLongValue(pageId), pageId)));
                    } else if ("LAYOUT".equals(pageType)) {
                        // A LAYOUT pageId has two parts joined by "/" or "_". It is split on "/"
                        // first and on "_" only if that did not give exactly two parts; the second
                        // part is mapped as a form object id and the result is always joined with
                        // "/". For example, "12_456" with 456→789 becomes "12/789"; "a_b_c" is
                        // left as is.
                        String str = "/";
                        String[] pageIdArray = pageId.split(str);
                        if (pageIdArray.length != 2) {
                            str = "_";
                            pageIdArray = pageId.split(str);
                        }
                        if (pageIdArray.length == 2) {
                            String oldPageId = pageIdArray[1];
                            page.put("pageId", pageIdArray[0] + "/" + Util.null2String(formObjMap.getOrDefault(Util.getLongValue(oldPageId), oldPageId)));
                        }
                    } else if ("SYSTEMPAGE".equals(pageType)) {
                        if (NumberUtil.isNumber(pageId)) {
                            page.put("pageId", Util.null2String(formListMap.getOrDefault(Util.getLongValue(pageId), pageId)));
                        }
                    }
                }
            }
        }
        if (url.containsKey("selectLayout") && url.get("selectLayout") instanceof Map) {
            Map<String, Object> selectLayout = (Map<String, Object>) url.get("selectLayout");
            // The layout id is looked up among form page layouts first, then among multiple form
            // layouts; if neither has it, selectLayout is removed from the link.
            Long id = Util.getLongValue(selectLayout.get("id"));
            if (ebdfPageLayout.containsKey(id)) {
                selectLayout.put("id", Util.null2String(ebdfPageLayout.get(id)));
            } else if (formLayoutMultiple.containsKey(id)) {
                selectLayout.put("id", Util.null2String(formLayoutMultiple.get(id)));
            } else url.remove("selectLayout");
        }
        if (url.containsKey("tabs")) {
            // "tabs" is stored as a JSON string, so it is parsed, its sourceIds emptied, and
            // written back as a string.
            String tabs = Util.null2String(url.get("tabs"));
            if (Util.isNotEmpty(tabs)) {
                Map<String, Object> tabsMap = (Map<String, Object>) JSONUtil.parse(tabs, Map.class);
                tabsMap.put("sourceIds", Collections.emptyList());
                url.put("tabs", JSONUtil.stringify(tabsMap));
            }
        }
    }

    /**
     * openMode can hold a component id; it is replaced only when that exact string is a key of
     * compIdMap.
     */
    protected void handleOpenMode(Map<String, Object> link, Map compIdMap) {
        if (link == null) {
            return;
        }
        String openMode = Util.null2String(link.get("openMode"));
        if (compIdMap.containsKey(openMode)) {
            link.put("openMode", compIdMap.get(openMode));
        }
    }

    /**
     * Rewrites one event for import according to its ActionType name, then recurses into any
     * nested "events" list whatever the type. The lookup maps are taken from the context, with
     * empty maps for tables it lacks.
     */
    protected void replaceEventInfo(Map<String, Object> event, EbInstallerContext ebInstallerContext) {
        Map<String, Map<Object, Object>> appIdMap = ebInstallerContext.getAppIdMap();
        Map<String, Map<Object, Object>> formIdMap = ebInstallerContext.getFormIdMap();
        ebInstallerContext.getReportIdMap();
        Map<Object, Object> formObjMap = Optional.ofNullable(formIdMap.get("ebdf_obj")).orElse(new HashMap<>());
        Map<Object, Object> compIdMap = Optional.ofNullable(appIdMap.get("ebdd_layout_component")).orElse(new HashMap<>());
        Map<Object, Object> formFieldMap = Optional.ofNullable(formIdMap.get("form_field")).orElse(new HashMap<>());
        Map<Object, Object> fieldOptionMap = Optional.ofNullable(formIdMap.get("field_option")).orElse(new HashMap<>());
        Map<Object, Object> pageDataset = Optional.ofNullable(appIdMap.get("ebdd_page_dataset")).orElse(new HashMap<>());
        String type = Util.null2String(event.get("type"));
        if (ActionType.RefreshComp.name().equals(type)) {
            Map<String, Object> refreshInfo = Optional.ofNullable((Map<String, Object>) event.get("refreshInfo")).orElse(new HashMap<>(1));
            List<String> selectedCom = Optional.ofNullable((List<String>) refreshInfo.get("selectedCom")).orElse(new ArrayList<>(1));
            List<String> newCompIds = new ArrayList<>();
            // Refresh targets are mapped when possible and otherwise kept as they were, unlike the
            // copy variant, which drops unmapped ids.
            for (String comp : selectedCom) {
                String newCompId = compIdMap.containsKey(comp) ? Util.null2String(compIdMap.get(comp)) : comp;
                newCompIds.add(newCompId);
            }
            refreshInfo.put("selectedCom", newCompIds);
            // Without a dataset the event defaults to reset, so its dataset and conditionSet are
            // emptied.
            boolean resetDataSet = true;
            String datasetType = "";
            Map<String, Object> dataset = new HashMap<>(1);
            if (Util.isNotEmpty(refreshInfo.get("dataset"))) {
                dataset = (Map<String, Object>) refreshInfo.get("dataset");
                datasetType = Util.null2String(dataset.get("type"));
                resetDataSet = handleDataSet(dataset, ebInstallerContext);
            }
            // fillDatasetIdMap merges further id tables into these three maps. When the context
            // already holds a map for a table, these variables are that same map, so the merge
            // also lands in the context.
            fillDatasetIdMap(formObjMap, formFieldMap, fieldOptionMap, datasetType, ebInstallerContext);
            if (resetDataSet) {
                refreshInfo.put("dataset", new HashMap<>(1));
                refreshInfo.put("conditionSet", new HashMap<>(1));
            } else {
                // Kept datasets have their condition tree rewritten against the dataset id as it
                // stands after handleDataSet ran.
                String newObjId = Util.null2String(dataset.get("id"));
                handleFilterTree((Map<String, Object>) refreshInfo.get("conditionSet"), newObjId, formFieldMap, fieldOptionMap);
            }
        } else if (ActionType.NewPage.name().equals(type)) {
            Map<String, Object> linkInfo = (Map<String, Object>) event.get("linkInfo");
            if (linkInfo != null) {
                // NewPage links get page remapping first, then their openMode component id.
                handlePage(linkInfo, ebInstallerContext);
                handleOpenMode(linkInfo, compIdMap);
            }
        } else if (ActionType.IF.name().equals(type) || ActionType.ELSEIF.name().equals(type) || ActionType.ELSE.name().equals(type)) {
            Map<String, Object> conditionData = Optional.ofNullable((Map<String, Object>) event.get("conditionData")).orElse(new HashMap<>(1));
            // IF, ELSEIF and ELSE branches rewrite their "conditions" through AnalysisUtil, which
            // also receives the page dataset map.
            AnalysisUtil.handleFilter((Map<String, Object>) conditionData.get("conditions"), formObjMap, formFieldMap, pageDataset);
        } else if (ActionType.ShowHideComponent.name().equals(type)) {
            List<Map<String, Object>> displayComs = Optional.ofNullable((List<Map<String, Object>>) event.get("displayComs")).orElse(new ArrayList<>());
            for (Map<String, Object> displayCom : displayComs) {
                String id = Util.null2String(displayCom.get("id"));
                if (Util.isNotEmpty(compIdMap.get(id))) {
                    displayCom.put("id", compIdMap.get(id));
                }
            }
        } else if (ActionType.JsCode.name().equals(type)) {
            //正则替换组件id
            boolean jsCodeIsMap = event.get("jsCode") instanceof Map;
            String jsCode = "";
            if (jsCodeIsMap) {
                jsCode = JSONUtil.stringify(event.get("jsCode"));
            } else {
                jsCode = Util.null2String(event.get("jsCode"));
            }
            jsCode = SourceCodeUtil.modifyCompIdsByRegEx(jsCode, MapUtils.objectToStringMap(compIdMap));
            // After component ids, every page dataset old id is replaced by plain text
            // substitution wherever it occurs in the code.
            for (Object key : pageDataset.keySet()) {
                jsCode = jsCode.replace(Util.null2String(key), Util.null2String(pageDataset.get(key)));
            }
            if (jsCodeIsMap) {
                event.put("jsCode", JSONUtil.parse(jsCode, Map.class));
            } else {
                event.put("jsCode", jsCode);
            }
        } else if (ActionType.LoginAuthentication.name().equals(type)) {
            // Login authentication settings are emptied rather than carried over.
            event.put("loginAuthenticationInfo", new HashMap<>());
        }
        if (event.containsKey("events")) {
            List<Map<String, Object>> events = (List<Map<String, Object>>) event.get("events");
            for (Map<String, Object> e : events) {
                replaceEventInfo(e, ebInstallerContext);
            }
        }
    }

    /**
     * 替换mapping表中的组件id
     *
     * @param event
     * @param compIdMap
     */
    protected void replaceEventCompId(Map<String, Object> event, Map<String, String> compIdMap) {
        String eventType = Util.null2String(event.get("type"));
        if (ActionType.RefreshComp.name().equals(eventType)) {
            Map<String, Object> refreshInfo = Optional.ofNullable((Map<String, Object>) event.get("refreshInfo")).orElse(new HashMap<>(1));
            List<String> selectedCom = Optional.ofNullable((List<String>) refreshInfo.get("selectedCom")).orElse(new ArrayList<>(1));
            List<String> newCompIds = new ArrayList<>();
            // Mapped targets are kept and unmapped ones dropped. An id of the form "comp-suffix"
            // with exactly one dash also adds its prefix mapped and the suffix kept, for example
            // "111-2" with 111→333 adds "333-2".
            for (String comp : selectedCom) {
                String newCompId = compIdMap.get(comp);
                if (Util.isNotEmpty(newCompId)) {
                    newCompIds.add(newCompId);
                }
                if (comp.contains("-")) {
                    String[] comps = comp.split("-");
                    if (comps.length == 2) {
                        if (Util.isNotEmpty(comps[0])) {
                            newCompIds.add(compIdMap.get(comps[0]) + "-" + comps[1]);
                        }
                    }
                }
            }
            refreshInfo.put("selectedCom", newCompIds);
        } else if (ActionType.NewPage.name().equals(eventType)) {
            Map<String, Object> linkInfo = Optional.ofNullable((Map<String, Object>) event.get("linkInfo")).orElse(new HashMap<>(1));
            String openMode = Util.null2String(linkInfo.get("openMode"));
            if (compIdMap.containsKey(openMode)) {
                linkInfo.put("openMode", compIdMap.get(openMode));
            }
        } else if (ActionType.ShowHideComponent.name().equals(eventType)) {
            List<Map<String, Object>> displayComs = Optional.ofNullable((List<Map<String, Object>>) event.get("displayComs")).orElse(new ArrayList<>());
            for (Map<String, Object> displayCom : displayComs) {
                String id = Util.null2String(displayCom.get("id"));
                if (Util.isNotEmpty(compIdMap.get(id))) {
                    displayCom.put("id", compIdMap.get(id));
                }
            }
        } else if (ActionType.JsCode.name().equals(eventType)) {
            //正则替换组件id
            if (event.get("jsCode") instanceof Map) {
                String jsCode = JSONUtil.stringify(event.get("jsCode"));
                jsCode = SourceCodeUtil.modifyCompIdsByRegEx(jsCode, compIdMap);
                event.put("jsCode", JSONUtil.parse(jsCode, Map.class));
            } else {
                String jsCode = Util.null2String(event.get("jsCode"));
                jsCode = SourceCodeUtil.modifyCompIdsByRegEx(jsCode, compIdMap);
                event.put("jsCode", jsCode);
            }
        }
        // actionDesc text is rewritten only on events that carry a nested "events" key.
        if (event.containsKey("events")) {
            List<Map<String, Object>> events = Optional.ofNullable((List<Map<String, Object>>) event.get("events")).orElse(new ArrayList<>(1));
            String actionDesc = MapUtils.getString(event, "actionDesc");
            if (Util.isNotEmpty(actionDesc)) {
                event.put("actionDesc", SourceCodeUtil.modifyCompIdsByRegEx(actionDesc, compIdMap));
            }
            for (Map<String, Object> e : events) {
                replaceEventCompId(e, compIdMap);
            }
        }
    }

    public void handleCardLayout(Map<String, Object> cardLayout, String newObjId, Map<Object, Object> formFieldMap) {
        handleCardLayout(cardLayout, newObjId, formFieldMap, null);
    }

    /**
     * Walks grid → rows → items and remaps each item's "field" map through handleField. Grid
     * entries that are not collections, null rows and null items are skipped, and a missing grid
     * means nothing is done.
     */
    public void handleCardLayout(Map<String, Object> cardLayout, String newObjId, Map<Object, Object> formFieldMap, Map<Object, Object> formObjMap) {
        if (cardLayout == null) {
            return;
        }
        List<Object> grids = Optional.ofNullable((List<Object>) cardLayout.get("grid")).orElse(new ArrayList<>(1));
        for (Object grid : grids) {
            if (grid != null && grid instanceof Collection) {
                for (List<Map<String, Object>> arrays : (List<List<Map<String, Object>>>) grid) {
                    if (arrays == null) {
                        continue;
                    }
                    for (Map<String, Object> item : arrays) {
                        // 处理字段替换
                        if (item == null) {
                            continue;
                        }
                        handleField((Map<String, Object>) item.get("field"), newObjId, formFieldMap, formObjMap);
                    }
                }
            }
        }
    }

    /**
     * 复制时替换按钮事件中的组件id
     *
     * @param buttons
     * @param compIdMap
     */
    private void replaceOperateButtonLinkByCopy(List<Map<String, Object>> buttons, Map<Object, Object> compIdMap) {
        if (buttons == null || buttons.size() == 0) {
            return;
        }
        for (Map<String, Object> btn : buttons) {
            if ("CUSTOM".equalsIgnoreCase(Util.null2String(btn.get("btnFrom")))) {
                Map<String, Object> event = (Map<String, Object>) btn.get("event");
                if (event == null) {
                    continue;
                }
                if (event.get("value") instanceof List) {
                    List<List<Map<String, Object>>> eventGroup = (List<List<Map<String, Object>>>) event.get("value");
                    for (List<Map<String, Object>> oneEventList : eventGroup) {
                        for (Map<String, Object> map : oneEventList) {
                            replaceEventCompId(map, objectMapToStringMap(compIdMap));
                        }
                    }
                } else {
                    handleOpenMode((Map<String, Object>) event.get("value"), compIdMap);
                }
            }
        }
    }

    /**
     * Only buttons whose btnFrom is CUSTOM, in any case, are handled. A list-valued event.value is
     * an event group list rewritten by dealEventGroup; any other value is treated as a link map
     * and only its openMode is remapped.
     */
    private void replaceOperateButtonLink(List<Map<String, Object>> buttons, EbInstallerContext ebInstallerContext) {
        if (buttons == null || buttons.size() == 0) {
            return;
        }
        Map<Object, Object> compIdMap = Optional.ofNullable(ebInstallerContext.getAppIdMap().get("ebdd_layout_component")).orElse(new HashMap<>());
        for (Map<String, Object> btn : buttons) {
            if ("CUSTOM".equalsIgnoreCase(Util.null2String(btn.get("btnFrom")))) {
                Map<String, Object> event = (Map<String, Object>) btn.get("event");
                if (event == null) {
                    continue;
                }
                if (event.get("value") instanceof List) {
                    List<List<Map<String, Object>>> children = (List<List<Map<String, Object>>>) event.get("value");
                    dealEventGroup(ebInstallerContext, children);
                } else {
                    handleOpenMode((Map<String, Object>) event.get("value"), compIdMap);
                }
            }
        }
    }

    /**
     * Converts keys and values with toString. Collectors.toMap throws IllegalStateException when
     * two keys share a string form, for example Long 1 and "1", and a null value fails on
     * toString.
     */
    protected Map<String, String> objectMapToStringMap(Map<Object, Object> objectMap) {
        return objectMap.entrySet().parallelStream()
                .collect(Collectors.toMap(k -> k.getKey().toString(), v -> v.getValue().toString()));
    }

    /**
     * Remaps the common, quick and group filter lists through handleTableFilter and puts all three
     * back, so a list that was missing ends up as an empty list in the condition.
     */
    public void handleSearchCondition(Map<String, Object> searchCondition, String newObjId, Map<Object, Object> formFieldMap, Map<Object, Object> fieldOptionMap) {
        if (searchCondition == null) {
            return;
        }
        List<Map<String, Object>> commonFilters = searchCondition.containsKey("commonFilters") ? (List<Map<String, Object>>) searchCondition.get("commonFilters") : new ArrayList<>(1);
        handleTableFilter(commonFilters, newObjId, formFieldMap, fieldOptionMap);

        List<Map<String, Object>> quickFilters = searchCondition.containsKey("quickFilters") ? (List<Map<String, Object>>) searchCondition.get("quickFilters") : new ArrayList<>(1);
        handleTableFilter(quickFilters, newObjId, formFieldMap, fieldOptionMap);

        List<Map<String, Object>> groupFilters = searchCondition.containsKey("groupFilters") ? (List<Map<String, Object>>) searchCondition.get("groupFilters") : new ArrayList<>();
        handleTableFilter(groupFilters, newObjId, formFieldMap, fieldOptionMap);

        searchCondition.put("commonFilters", commonFilters);
        searchCondition.put("quickFilters", quickFilters);
        searchCondition.put("groupFilters", groupFilters);
    }

    private void handleTableFilter(List<Map<String, Object>> filters, String newObjId, Map<Object, Object> formFieldMap, Map<Object, Object> fieldOptionMap) {
        for (Map<String, Object> filter : filters) {
            // 自定义视图处理
            String componentKey = Util.null2String(filter.get("componentKey"));
            String oldFieldId = Util.null2String(filter.get("fieldId"));
            // A filter is a custom group when its fieldId is "-1" or its componentKey is
            // GroupCustom. Such a filter has no single field to map, only the condition trees in
            // its group sets.
            boolean isGroupCustom = "-1".equals(oldFieldId) || "GroupCustom".equalsIgnoreCase(componentKey);
            Map<String, Object> filterDefaultSets = filter.containsKey("listFilterDefaultSets") ? (Map<String, Object>) filter.get("listFilterDefaultSets") : new HashMap<>();
            if (isGroupCustom) {
                List<Map<String, Object>> listGroupSets = filterDefaultSets.containsKey("listGroupSets") ? (List<Map<String, Object>>) filterDefaultSets.get("listGroupSets") : new ArrayList<>(1);
                for (Map<String, Object> listGroupSetMap : listGroupSets) {
                    String conditionData = Util.null2String(listGroupSetMap.get("conditionData"));
                    if (Util.isNotEmpty(conditionData)) {
                        // Each group set's conditionData is a JSON string, rewritten through the
                        // filter tree against the new object id.
                        listGroupSetMap.put("conditionData", getNewConditionData(conditionData, newObjId, formFieldMap, fieldOptionMap));
                    }
                }
                filterDefaultSets.put("listGroupSets", listGroupSets);
            } else {
                Long oldFieldLongId = Util.getLongValue(oldFieldId);
                String newFieldId = Util.null2String(formFieldMap.get(oldFieldLongId));
                if (!Util.isEmpty(newFieldId)) {
                    filter.put("fieldId", newFieldId);
                    // Ids longer than 10 characters also update name and fieldName. For example
                    // "123456789012" updates all three, while "5" updates only fieldId.
                    if (oldFieldId.length() > 10) {
                        filter.put("name", newFieldId);
                        filter.put("fieldName", newFieldId);
                    }
                }
                String fieldType = Util.null2String(filter.get("type"));
                String compType = Util.null2String(filter.get("componentKey"));
                String defaultType = Util.null2String(filterDefaultSets.get("defaultType"));
                // With defaultType "1", preset start and end values of select or browser fields
                // are blanked.
                if ("1".equals(defaultType)) {
                    if (FieldUtil.judgeSelect(fieldType, compType) || FieldUtil.judgeBrowser(fieldType, compType)) {
                        filterDefaultSets.put("startValue", "");
                        filterDefaultSets.put("endValue", "");
                        filterDefaultSets.put("startValueSpan", "");
                    }
                }
                // Select fields remap each group set's optionId. A mapped option id is written to
                // id, optionId and value alike, and unmapped sets are left as they were.
                if (FieldUtil.judgeSelect(fieldType, compType)) {
                    List<Map<String, Object>> listGroupSets = filterDefaultSets.containsKey("listGroupSets") ? (List<Map<String, Object>>) filterDefaultSets.get("listGroupSets") : new ArrayList<>(1);
                    for (Map<String, Object> listGroupSetMap : listGroupSets) {
                        Long oldOptionId = Util.getLongValue(listGroupSetMap.get("optionId"));
                        String newOptionId = Util.null2String(fieldOptionMap.get(oldOptionId));
                        if (Util.isNotEmpty(newOptionId)) {
                            listGroupSetMap.put("id", newOptionId);
                            listGroupSetMap.put("optionId", newOptionId);
                            listGroupSetMap.put("value", newOptionId);
                        }
                    }
                    filterDefaultSets.put("listGroupSets", listGroupSets);
                }
            }
            // listFilterDefaultSets is always written back, so a filter without one gets an empty
            // map.
            filter.put("listFilterDefaultSets", filterDefaultSets);
        }
    }

    /**
     * Parses the JSON string, lets handleFilterTree change the map in place, and serialises it
     * with fastjson. The tree's return value is ignored, so only in-place changes reach the
     * output.
     */
    private String getNewConditionData(String conditionData, String newObjId, Map<Object, Object> formFieldMap, Map<Object, Object> fieldOptionMap) {
        Map<String, Object> conditionDataMap = (Map<String, Object>) JSONUtil.parse(conditionData, Map.class);
        handleFilterTree(conditionDataMap, newObjId, formFieldMap, fieldOptionMap);
        return new JSONObject(conditionDataMap).toJSONString();
    }

    /**
     * Older overload that passes a null installer context.
     */
    @Deprecated
    public void handleComButton(List<Map<String, Object>> comButtons, Map<Object, Object> buttonMap, String newObjId, Map<Object, Object> formFieldMap, Map<Object, Object> fieldOptionMap) {
        handleComButton(comButtons, buttonMap, newObjId, formFieldMap, fieldOptionMap, null);
    }

    public void handleComButton(List<Map<String, Object>> comButtons, Map<Object, Object> buttonMap, String newObjId, Map<Object, Object> formFieldMap, Map<Object, Object> fieldOptionMap, EbInstallerContext ebInstallerContext) {
        if (CollectionUtils.isEmpty(comButtons)) return;
        for (Map<String, Object> comButton : comButtons) {
            String buttonType = Util.null2String(comButton.get("buttonType"));
            Long buttonId = Util.getLongValue(comButton.get("id"));
            // COMCUSTOM buttons, in any case, keep their ids and have their own condition tree and
            // each permission's condition tree rewritten. Every other button gets id and buttonId
            // from buttonMap, keyed by the Long id, falling back to the old id as a string.
            if (buttonType.equalsIgnoreCase("COMCUSTOM")) {
                String conditionData = Util.null2String(comButton.get("conditionData"));
                if (Util.isNotEmpty(conditionData)) {
                    comButton.put("conditionData", getNewConditionData(conditionData, newObjId, formFieldMap, fieldOptionMap));
                }
                List<Map<String, Object>> buttonPermissions = comButton.containsKey("permissions") ? (List<Map<String, Object>>) comButton.get("permissions") : new ArrayList<>();
                if (!CollectionUtils.isEmpty(buttonPermissions)) {
                    for (Map<String, Object> buttonPermission : buttonPermissions) {
                        String btnPermissionConditionData = Util.null2String(buttonPermission.get("conditionData"));
                        if (Util.isNotEmpty(btnPermissionConditionData)) {
                            buttonPermission.put("conditionData", getNewConditionData(btnPermissionConditionData, newObjId, formFieldMap, fieldOptionMap));
                        }
                    }
                    comButton.put("permissions", buttonPermissions);
                }
            } else {
                String newButtonId = Util.isNotEmpty(buttonMap.get(buttonId)) ? Util.null2String(buttonMap.get(buttonId)) : Util.null2String(buttonId);
                comButton.put("id", newButtonId);
                comButton.put("buttonId", newButtonId);
            }
        }
    }

    /**
     * Config keys holding lists whose entries may each carry their own "eventGroup";
     * transferEventDataToOtherApp scans them.
     */
    private static Set<String> eventGroupKeys = new HashSet<>(Arrays.asList("menuConfig",
            "panels", "segList", "navMenus", "childMenus", "buttons", "pics", "stepSetting"));

    /**
     * Config keys holding a button bar map with a "btns" list; both the import and the transfer
     * paths scan them.
     */
    private static Set<String> commonBtnsKeys = new HashSet<>(Arrays.asList("topOperatBtns", "bottomOperatBtns"));

    /**
     * Both steps run before the results are combined, so dataset and event data are always both
     * transferred. True means the config changed and needs saving.
     */
    public boolean transferDataToOtherApp(Map<String, Object> config, TransferDto transferDto) {
        boolean needUpdateDataset = transferDatasetGroupIdToOtherApp(config, transferDto);
        boolean needUpdateEventGroup = transferEventDataToOtherApp(config, transferDto);
        return needUpdateDataset || needUpdateEventGroup;
    }

    /**
     * Collects every event group the config can hold and hands each to
     * transferEventGroupDataToOtherApp: the top-level eventGroup, COMCUSTOM button actions, CUSTOM
     * bar button events, entries under eventGroupKeys, card layout fields, and field eventActions.
     * Each flag is computed before it is or-ed in, so later parts still run once needUpdate is
     * true.
     */
    protected boolean transferEventDataToOtherApp(Map<String, Object> config, TransferDto transferDto) {
        boolean needUpdate = false;
        if (config.containsKey("eventGroup")) {
            needUpdate = transferEventGroupDataToOtherApp(config.get("eventGroup"), transferDto);
        }
        if (config.get("comButton") instanceof List) {
            List<Map<String, Object>> comButtons = (List<Map<String, Object>>) config.get("comButton");
            for (Map<String, Object> comButtom : comButtons) {
                if ("COMCUSTOM".equalsIgnoreCase(Util.null2String(comButtom.get("buttonType")))) {
                    boolean flag = transferEventGroupDataToOtherApp(comButtom.get("actions"), transferDto);
                    needUpdate = needUpdate || flag;
                }
            }
        }
        for (String btnsKey : commonBtnsKeys) {
            if (config.get(btnsKey) instanceof Map) {
                Map<String, Object> btnsMap = (Map<String, Object>) config.get(btnsKey);
                if (btnsMap.get("btns") instanceof List) {
                    List<Map<String, Object>> btns = (List<Map<String, Object>>) btnsMap.get("btns");
                    for (Map<String, Object> btn : btns) {
                        if ("CUSTOM".equalsIgnoreCase(Util.null2String(btn.get("btnFrom")))) {
                            if (btn.get("event") instanceof Map) {
                                Object eventGroup = ((Map) btn.get("event")).get("value");
                                boolean flag = transferEventGroupDataToOtherApp(eventGroup, transferDto);
                                needUpdate = needUpdate || flag;
                            }
                        }
                    }
                }
            }
        }
        for (String eventGroupKey : eventGroupKeys) {
            if (config.containsKey(eventGroupKey) && config.get(eventGroupKey) instanceof List) {
                List<Map<String, Object>> eventGroupConfigList = (List<Map<String, Object>>) config.get(eventGroupKey);
                if (eventGroupConfigList != null) {
                    for (Map<String, Object> eventGroupConfig : eventGroupConfigList) {
                        if (eventGroupConfig.containsKey("eventGroup")) {
                            boolean flag = transferEventGroupDataToOtherApp(eventGroupConfig.get("eventGroup"), transferDto);
                            needUpdate = needUpdate || flag;
                        }
                    }
                }
            }
        }
        if (config.containsKey("cardLayout")) {
            boolean flag = transferCardLayoutDataToOtherApp(config.get("cardLayout"), transferDto);
            needUpdate = needUpdate || flag;
        }
        if (config.get("field") instanceof List) {
            List<Map<String, Object>> fieldList = (List<Map<String, Object>>) config.get("field");
            for (Map<String, Object> field : fieldList) {
                if (field != null) {
                    if (field.get("eventActions") instanceof Map) {
                        Map<String, Object> eventActions = (Map<String, Object>) field.get("eventActions");
                        if (eventActions.get("eventGroup") instanceof List) {
                            boolean flag = transferEventGroupDataToOtherApp(eventActions.get("eventGroup"), transferDto);
                            needUpdate = needUpdate || flag;
                        }
                    }
                }
            }
        }
        return needUpdate;
    }

    /**
     * Walks grid → rows → columns → field, moving the field's linkUrl page and its eventGroup
     * links to the target app; returns whether any of them changed.
     */
    protected boolean transferCardLayoutDataToOtherApp(Object cardLayout, TransferDto transferDto) {
        boolean needUpdate = false;
        if (cardLayout instanceof Map) {
            Object grid = ((Map) cardLayout).get("grid");
            if (grid instanceof List) {
                List gridList = (List) grid;
                for (int i = 0; i < gridList.size(); i++) {
                    List<List<Map<String, Object>>> rows = (List<List<Map<String, Object>>>) gridList.get(i);
                    for (int j = 0; j < rows.size(); j++) {
                        List<Map<String, Object>> columns = rows.get(j);
                        for (Map<String, Object> column : columns) {
                            Map<String, Object> field = (Map<String, Object>) column.get("field");
                            Map<String, Object> linkInfo = (Map<String, Object>) field.get("linkUrl");
                            if (linkInfo != null && linkInfo.containsKey("page")) {
                                boolean flag = transferLinkPageToOtherApp(linkInfo.get("page"), transferDto);
                                needUpdate = needUpdate || flag;
                            }
                            if (field.containsKey("eventGroup")) {
                                boolean flag = transferEventGroupDataToOtherApp(field.get("eventGroup"), transferDto);
                                needUpdate = needUpdate || flag;
                            }
                        }
                    }
                }
            }
        }
        return needUpdate;
    }

    /**
     * Looks only at events nested one level under an "events" key of each top-level entry, and
     * only at NewPage ones with a linkInfo page. Any exception is logged and the flag gathered so
     * far is returned.
     */
    protected boolean transferEventGroupDataToOtherApp(Object eventGroupObj, TransferDto transferDto) {
        boolean needUpdate = false;
        try {
            if (eventGroupObj instanceof List) {
                List<List<Map<String, Object>>> eventGroupList = (List<List<Map<String, Object>>>) eventGroupObj;
                for (List<Map<String, Object>> eventGroup : eventGroupList) {
                    for (Map<String, Object> e : eventGroup) {
                        if (e.containsKey("events")) {
                            List<Map<String, Object>> events = (List<Map<String, Object>>) e.get("events");
                            for (Map<String, Object> event : events) {
                                String type = Util.null2String(event.get("type"));
                                if (ActionType.NewPage.name().equals(type)) {
                                    Map<String, Object> linkInfo = (Map<String, Object>) event.get("linkInfo");
                                    if (linkInfo == null) continue;
                                    if (linkInfo.containsKey("page")) {
                                        boolean flag = transferLinkPageToOtherApp(linkInfo.get("page"), transferDto);
                                        needUpdate = needUpdate || flag;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("事件动作数据处理异常=>", e);
        }
        return needUpdate;
    }

    /**
     * Acts only when the dataset id equals the form being transferred, compared as strings. A FORM
     * dataset then gets the target app id as its groupId, and a dataset of any type gets it as its
     * appId. For example, with form 100 and target 9, {id "100", type FORM, groupId "5", appId
     * "5"} becomes groupId "9", appId "9" and the method returns true.
     */
    protected boolean transferDatasetGroupIdToOtherApp(Map<String, Object> config, TransferDto transferDto) {
        boolean needUpdate = false;
        if (config.containsKey("dataset")) {
            try {
                Object dataset = config.get("dataset");
                if (dataset instanceof Map) {
                    Map<String, Object> datasetObj = (Map<String, Object>) config.get("dataset");
                    if (datasetObj != null) {
                        String id = Util.null2String(datasetObj.get("id"));
                        String type = Util.null2String(datasetObj.get("type"));
                        String originGroupId = Util.null2String(datasetObj.get("groupId"));
                        String originAppId = Util.null2String(datasetObj.get("appId"));
                        String targetGroupId = Util.null2String(transferDto.getTargetAppId());
                        String originFormId = String.valueOf(transferDto.getFormId());
                        if (id.equals(originFormId)) {
                            if ("FORM".equalsIgnoreCase(type) && !originGroupId.equals(targetGroupId)) {
                                datasetObj.put("groupId", targetGroupId);
                                needUpdate = true;
                            }
                            if (!originAppId.equals(targetGroupId)) {
                                datasetObj.put("appId", targetGroupId);
                                needUpdate = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                log.error("数据集处理异常=>", e);
            }
        }
        return needUpdate;
    }

    /**
     * A page link moves to the target app when its page is followList or shareList, or its id is
     * among the transferred layout or view ids, and its appid differs from the target. For LAYOUT
     * pages only the part after "/" in "prefix/id" is compared; "_" is not split here, unlike
     * handlePage.
     */
    protected boolean transferLinkPageToOtherApp(Object linkPageObj, TransferDto transferDto) {
        boolean needUpdate = false;
        if (linkPageObj instanceof Map) {
            Map<String, Object> linkPage = (Map<String, Object>) linkPageObj;
            String pageType = Util.null2String(linkPage.get("pageType"));
            String pageId = Util.null2String(linkPage.get("pageId"));
            if (Util.isNotEmpty(pageId)) {

                List<Long> layoutIds = transferDto.getLayoutIds();
                List<Long> viewIds = transferDto.getViewIds();
                if ("LAYOUT".equals(pageType)) {
                    String str = "/";
                    String[] pageIdArray = pageId.split(str);
                    if (pageIdArray.length == 2) {
                        pageId = pageIdArray[1];
                    }
                }
                boolean layoutTransfer = layoutIds != null && layoutIds.contains(Util.getLongValue(pageId));
                boolean viewTransfer = viewIds != null && viewIds.contains(Util.getLongValue(pageId));

                String originAppId = Util.null2String(linkPage.get("appid"));
                String targetAppId = Util.null2String(transferDto.getTargetAppId());
                boolean isReplace = "followList".equals(pageId) || "shareList".equals(pageId);
                if ((isReplace || layoutTransfer || viewTransfer) && !originAppId.equals(targetAppId)) {
                    linkPage.put("appid", targetAppId);
                    needUpdate = true;
                }
            }
        }
        return needUpdate;
    }

    /**
     * Always returns an empty set.
     */
    @Deprecated
    public Set<LayoutComponentPropDto> getExecLogicFlowComponentPropList(Map<String, Object> config) {
        return Collections.emptySet();
    }

    @Deprecated
    public Set<LayoutComponentPropDto> getComponentPropList(Map<String, Object> config) {
        return Collections.emptySet();
    }

    /**
     * A string is passed through as is, so an existing JSON string is not quoted a second time;
     * anything else is serialised.
     */
    protected String toJSONString(Object obj) {
        if (obj instanceof String)
            return (String) obj;
        else {
            return JSONUtil.stringify(obj);
        }
    }

    /**
     * Merges app-level tables ("dataset", "t_field", "t_option") and then form-level tables
     * ("ebdf_obj", "form_field", "field_option") into the three given maps, which must be mutable.
     * On a shared key the form-level value wins because it is put second. A null context map
     * counts as empty.
     */
    public void fillDatasetIdMap(Map<Object, Object> formObjMap, Map<Object, Object> formFieldMap, Map<Object, Object> fieldOptionMap, String type, EbInstallerContext ebInstallerContext) {
        Map<String, Map<Object, Object>> appIdMap = Optional.ofNullable(ebInstallerContext.getAppIdMap()).orElse(new HashMap<>(1));
        Map<String, Map<Object, Object>> formIdMap = Optional.ofNullable(ebInstallerContext.getFormIdMap()).orElse(new HashMap<>(1));
        formObjMap.putAll(Optional.ofNullable(appIdMap.get("dataset")).orElse(new HashMap<>()));
        formFieldMap.putAll(Optional.ofNullable(appIdMap.get("t_field")).orElse(new HashMap<>()));
        fieldOptionMap.putAll(Optional.ofNullable(appIdMap.get("t_option")).orElse(new HashMap<>()));

        formObjMap.putAll(Optional.ofNullable(formIdMap.get("ebdf_obj")).orElse(new HashMap<>()));
        formFieldMap.putAll(Optional.ofNullable(formIdMap.get("form_field")).orElse(new HashMap<>()));
        fieldOptionMap.putAll(Optional.ofNullable(formIdMap.get("field_option")).orElse(new HashMap<>()));
    }

    /**
     * Returns null, not an empty list, when the package and current titles match; otherwise it
     * returns one row with the package title as source and the current title as target.
     */
    @Override
    public List<CompareResultDto> compareTitle(Map<String, Object> pkgConfigMap, Map<String, Object> currConfigMap) {
        CompareResultDto compareResultDto = new CompareResultDto(pkgConfigMap, currConfigMap, ConflictObjType.TITLE);
        String conflictSource = ComsHandlerUtil.getComponentTitle(pkgConfigMap);
        String conflictTarget = ComsHandlerUtil.getComponentTitle(currConfigMap);
        if (conflictSource.equals(conflictTarget)) {
            return null;
        }
        compareResultDto.setConflictSource(conflictSource).setConflictSourceName(conflictSource)
                .setConflictTarget(conflictTarget).setConflictTargetName(conflictTarget);
        return Collections.singletonList(compareResultDto);
    }

    /**
     * Same shape as compareTitle but compares dataset names; null means no conflict.
     */
    @Override
    public List<CompareResultDto> compareDataset(Map<String, Object> pkgConfigMap, Map<String, Object> currConfigMap) {
        CompareResultDto compareResultDto = new CompareResultDto(pkgConfigMap, currConfigMap, ConflictObjType.DATASET);
        String conflictSource = ComsHandlerUtil.getDatasetName(pkgConfigMap);
        String conflictTarget = ComsHandlerUtil.getDatasetName(currConfigMap);
        if (conflictSource.equals(conflictTarget)) {
            return null;
        }
        compareResultDto.setConflictSource(conflictSource).setConflictSourceName(conflictSource)
                .setConflictTarget(conflictTarget).setConflictTargetName(conflictTarget);
        return Collections.singletonList(compareResultDto);
    }

    /**
     * Compares only the first group of each side's eventGroup, matching events by id. A package
     * event with the same id and name is skipped, a different name is UPDATE, and a missing id is
     * INSERT. Current ids absent from the package become DELETE. For example, package {1:A, 2:B}
     * against current {1:A2, 3:C} yields UPDATE A→A2, INSERT B and DELETE C.
     */
    @Override
    public List<CompareResultDto> compareEventGroup(Map<String, Object> pkgConfigMap, Map<String, Object> currConfigMap) {
        List<CompareResultDto> resultDtos = new ArrayList<>();
        Map<String, String> currEventMap = new HashMap<>();
        List<List<Map<String, Object>>> currEventGroups = (List<List<Map<String, Object>>>) currConfigMap.get("eventGroup");
        if (Util.isNotEmpty(currEventGroups)) {
            List<Map<String, Object>> eventGs = currEventGroups.get(0);
            if (Util.isNotEmpty(eventGs)) {
                for (Map<String, Object> eventG : eventGs) {
                    List<Map<String, Object>> events = Optional.ofNullable((List<Map<String, Object>>) eventG.get("events")).orElse(Collections.emptyList());
                    for (Map<String, Object> event : events) {
                        // If the current side repeats an event id, the later event's name replaces
                        // the earlier one in this map.
                        currEventMap.put(Util.null2String(event.get("id")), ComsHandlerUtil.getEventName(event));
                    }
                }
            }
        }
        List<List<Map<String, Object>>> pkgEventGroups = (List<List<Map<String, Object>>>) pkgConfigMap.get("eventGroup");
        List<String> pkgEventIds = new ArrayList<>();
        if (Util.isNotEmpty(pkgEventGroups)) {
            List<Map<String, Object>> eventGs = pkgEventGroups.get(0);
            if (Util.isNotEmpty(eventGs)) {
                for (Map<String, Object> eventG : eventGs) {
                    List<Map<String, Object>> events = Optional.ofNullable((List<Map<String, Object>>) eventG.get("events")).orElse(Collections.emptyList());
                    for (Map<String, Object> event : events) {
                        String eventId = Util.null2String(event.get("id"));
                        String eventName = ComsHandlerUtil.getEventName(event);
                        pkgEventIds.add(eventId);
                        CompareResultDto compareResultDto = new CompareResultDto(ConflictObjType.EVENT);
                        compareResultDto.setConflictSource(eventName).setConflictSourceName(eventName);
                        if (currEventMap.containsKey(eventId)) {
                            String targetName = currEventMap.get(eventId);
                            if (eventName.equals(targetName)) {
                                continue;
                            }
                            compareResultDto.setConflictType(ConflictType.UPDATE).setConflictTarget(targetName)
                                    .setConflictTargetName(targetName);
                        } else {
                            compareResultDto.setConflictType(ConflictType.INSERT);
                        }
                        resultDtos.add(compareResultDto);
                    }
                }
            }
        }
        currEventMap.forEach((k, v) -> {
            if (!pkgEventIds.contains(k)) {
                CompareResultDto deleteResultDto = new CompareResultDto(ConflictObjType.EVENT);
                deleteResultDto.setConflictType(ConflictType.DELETE).setConflictTarget(v).setConflictTargetName(v);
                resultDtos.add(deleteResultDto);
            }
        });
        return resultDtos;
    }

    /**
     * Compares two style slots, appearance first and component second. The package id is first
     * translated through styleIdMap. Equal ids give no row; a package id with an empty current id
     * is INSERT, and otherwise UPDATE. An empty package id with a current id is DELETE, and both
     * empty gives nothing. So the result holds zero, one or two rows.
     */
    @Override
    public List<CompareResultDto> compareStyle(Map<String, Object> pkgConfigMap, Map<String, Object> currConfigMap, Map<String, String> styleIdMap) {
        List<CompareResultDto> resultDtos = new ArrayList<>(2);
        // 第一次比较外观样式，第二次比较组件样式
        for (int i = 0; i < 2; i++) {
            boolean appearance = i == 0;
            String pkgStyleId = ComsHandlerUtil.getStyleId(pkgConfigMap, appearance);
            String currStyleId = ComsHandlerUtil.getStyleId(currConfigMap, appearance);
            CompareResultDto compareResultDto = new CompareResultDto(ConflictObjType.STYLE);
            if (appearance) {
                compareResultDto.setCustomMark("appearance");
            } else {
                compareResultDto.setCustomMark("component");
            }
            if (Util.isNotEmpty(pkgStyleId)) {
                pkgStyleId = styleIdMap.containsKey(pkgStyleId) ? styleIdMap.get(pkgStyleId) : pkgStyleId;
                if (pkgStyleId.equals(currStyleId)) {
                    continue;
                }
                if (Util.isEmpty(currStyleId)) {
                    compareResultDto.setConflictType(ConflictType.INSERT);
                } else {
                    compareResultDto.setConflictType(ConflictType.UPDATE);
                }
            } else if (Util.isNotEmpty(currStyleId)) {
                compareResultDto.setConflictType(ConflictType.DELETE);
            } else {
                continue;
            }
            compareResultDto.setConflictSource(pkgStyleId).setConflictSourceName(pkgStyleId)
                    .setConflictTarget(currStyleId).setConflictTargetName(currStyleId);
            resultDtos.add(compareResultDto);
        }
        return resultDtos;
    }

    /**
     * Default reports false and leaves the config untouched.
     */
    public boolean flushConfig(Map<String, Object> config, EBFlushComponentContext flushComponentDto) {
        return false;
    }

    public void handleDatasetField(LayoutComponentEntity layoutComponent, Map<String, Boolean> existsDataSet) {
    }

    /**
     * 数据集不存在时，清空组件中与数据集相关的配置
     *
     * @param layoutComponent
     * @param existsDataSet
     */
    public void commonHandleDatasetField(LayoutComponentEntity layoutComponent, Map<String, Boolean> existsDataSet) {
        // Changes the config only when "dataset" is a non-empty map that EBExportAndImportUtil
        // does not find in existsDataSet. Every key in datasetField is then removed, and "dataset"
        // is put back last as Collections.emptyMap(), which is immutable, so later code must not
        // put into it. The map is set back on the entity.
        Map<String, Object> configMap = layoutComponent.getConfigMap();
        if (configMap.containsKey("dataset")) {
            Object dataset = configMap.get("dataset");
            if (dataset instanceof Map) {
                Map<String, Object> datasetObj = (Map<String, Object>) configMap.get("dataset");
                if (Util.isNotEmpty(datasetObj)) {
                    boolean exists = EBExportAndImportUtil.isExistDataSet(existsDataSet, datasetObj);
                    if (!exists) {
                        for (String field : datasetField) {
                            configMap.remove(field);
                        }
                        configMap.put("dataset", Collections.emptyMap());
                        layoutComponent.setConfigMap(configMap);
                    }
                }
            }
        }
    }
}
