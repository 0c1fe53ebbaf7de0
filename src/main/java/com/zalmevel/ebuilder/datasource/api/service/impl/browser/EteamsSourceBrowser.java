/*
 * Supplies a single-select table picker backed by EteamsDataService: init returns the dialog
 * settings, getBrowserLeftData returns a tree of groups, and getBrowserData returns one page of
 * tables for the group chosen in that tree. The quick-search name set in init ("eteamsTableName")
 * is the key getBrowserData reads from quickSearchDatas, so the two must change together. The left
 * tree also reports a default-selected node, picked by mapping the request's datasetType to a
 * fixed group id. No state is shared between calls apart from the injected service.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl.browser;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.browser.annotation.WeaBrowserTypeLink;
import com.zalmevel.common.component.browser.constant.WeaBrowserConstant;
import com.zalmevel.common.component.browser.constant.WeaBrowserDataType;
import com.zalmevel.common.component.browser.entity.WeaBrowserBaseBean;
import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.component.browser.service.AbstractWeaBrowserBaseService;
import com.zalmevel.common.component.table.column.WeaTableColumn;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.ebuilder.datasource.api.entity.GroupQueryEntity;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.impl.EteamsDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.util.CastUtils;
import org.springframework.stereotype.Component;

@Component
@WeaBrowserTypeLink(module = "datasearch", type = "eteamsBrowser")
public class EteamsSourceBrowser extends AbstractWeaBrowserBaseService {

    private static final Logger log = LoggerFactory.getLogger(EteamsSourceBrowser.class);

    @Autowired
    private EteamsDataService eteamsDataService;


    @Override
    public WeaBrowserBaseBean init(Map<String, Object> params) throws Exception {
        WeaBrowserBean weaBrowserBaseBean = new WeaBrowserBean();
        Map<String, Object> browserDialogProps = new HashMap<>();
        browserDialogProps.put("icon", "Icon-preview");
        browserDialogProps.put("width", 1000);
        weaBrowserBaseBean.setBrowserDialogProps(browserDialogProps);
        // Must match the key read from quickSearchDatas in getBrowserData, or the typed search
        // text is never applied.
        weaBrowserBaseBean.setQuickSearchName("eteamsTableName");
        weaBrowserBaseBean.setHasAdvanceSearch(false);
        weaBrowserBaseBean.setMultiple(false);
        Map<String, Object> browserTableProps = new HashMap<>();
        browserTableProps.put("isShowHead", false);
        weaBrowserBaseBean.setBrowserTableProps(browserTableProps);
        weaBrowserBaseBean.setShowCheckStrictly(false);
        Map<String, Object> noneTabProps = new HashMap<>();
        noneTabProps.put("showCheckStrictly", false);
        weaBrowserBaseBean.setNoneTabProps(noneTabProps);
        return weaBrowserBaseBean;
    }

    @Override
    public Map<String, Object> getBrowserData(Map<String, Object> params) throws Exception {
        // These unboxing casts throw NullPointerException when the key is absent and
        // ClassCastException when the value is not an Integer.
        int pageSize = (int) params.get("pageSize"); //分页参数，每页条数
        int current = (int) params.get("current"); //分页参数, 当前页数
        HashMap<String, String> quickSearchDatas = CastUtils.cast(params.get("quickSearchDatas")); // 快速搜索，以k,v的形式存在
        String name = "";
        if (MapUtils.isNotEmpty(quickSearchDatas)) {
            // If the map lacks this key, name becomes null rather than empty and is passed to the
            // query as is.
            name = quickSearchDatas.get("eteamsTableName");
        }
        HashMap<String, Object> map = new HashMap<>();
        List<Object> list = new ArrayList<>();
        Integer count = 0;
        // Without a selected tree node no query runs, and an empty page with total 0 is returned.
        if (params.containsKey("leftTreeSelectedId")) {
            String groupId = params.get("leftTreeSelectedId").toString();
            TableQuery tableQuery = new TableQuery();
            tableQuery.setGroupId(groupId);
            tableQuery.setPageNo(current);
            tableQuery.setPageSize(pageSize);
            tableQuery.setName(name);
            Map<String, Object> tablePage = eteamsDataService.getTablesByPage(tableQuery);
            List<Map> tables = (List<Map>) tablePage.get("result");
            // A missing totalCount gives 0; any other value is parsed from its string form, so a
            // non-numeric value throws NumberFormatException.
            count = tablePage.get("totalCount") == null ? 0 : Integer.parseInt(tablePage.get("totalCount").toString());
            if (CollectionUtils.isNotEmpty(tables)) {
                tables.forEach(d -> {
                    Map<String, Object> dsMap = new HashMap<>();
                    dsMap.put("groupId", groupId);
                    dsMap.put("sourceType", "ETEAMS");
                    // String.valueOf turns a null id into the text "null" rather than failing.
                    dsMap.put("id", String.valueOf(d.get("id")));
                    dsMap.put("content", Util.null2String(d.get("name") ));
                    dsMap.put("appId", Util.null2String(d.get("appId")));
                    // Boolean.parseBoolean is true only for "true" in any case, so any other
                    // showSqlFilter value yields isPhysical false.
                    dsMap.put("isPhysical", Boolean.parseBoolean(Util.null2String(d.get("showSqlFilter"))));
                    dsMap.put("sourceId",Util.null2String(d.get("sourceId")));
                    Object otherParams = d.get("otherParams");
                    // Serialising to JSON and parsing back gives a plain Map whatever type
                    // otherParams arrives as; when it is empty, hasLocal and datasetType are
                    // simply absent from the row.
                    Map otherParamsMap = JSONObject.parseObject(JSONObject.toJSONString(otherParams), Map.class);
                    if (MapUtils.isNotEmpty(otherParamsMap)) {
                        dsMap.put("hasLocal", Boolean.parseBoolean(Util.null2String(otherParamsMap.get("hasLocal"))));
                        dsMap.put("datasetType", Util.null2String(otherParamsMap.get("datasetType")));
                    }
                    list.add(dsMap);
                });
            }
        }
        // The total comes from the service's count, not from the size of this page.
        map.put(WeaBrowserConstant.BROWSER_RESULT_DATA, list);
        List<WeaTableColumn> weaTableColumns = new ArrayList<>();
        map.put(WeaBrowserConstant.BROWSER_RESULT_CURRENT_PAGE, current);
        map.put(WeaBrowserConstant.BROWSER_RESULT_PAGE_SIZE, pageSize);
        map.put(WeaBrowserConstant.BROWSER_RESULT_TOTAL, count);
        weaTableColumns.add(new WeaTableColumn("id", "id", true));
        weaTableColumns.add(new WeaTableColumn("", "content", false));
        // The two columns (hidden id and displayed content) are passed to
        // TableListBrowser.setMapProperties together with the result map.
        TableListBrowser.setMapProperties(map, weaTableColumns);
        return map;
    }

    @Override
    public Map<String, Object> getBrowserLeftData(Map<String, Object> params) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        Object quickSearchDatas =  params.get("quickSearchDatas");
        // Missing values fall back to an empty parent id, page 1 and a page size of 1.
        String parentId = params.get("id") == null ? "" : String.valueOf(params.get("id"));
        Integer pageNo = params.get("current") == null ? 1 : Integer.parseInt(String.valueOf(params.get("current")));
        Integer pageSize = params.get("pageSize") == null ? 1 : Integer.parseInt(String.valueOf(params.get("pageSize")));
        String datasetType = Util.null2String(params.get("datasetType"));
        // This group id only selects the default tree node below; it does not filter the groups.
        String groupId = getGroupByDatasetType(datasetType);
        // Here the whole quickSearchDatas value is turned into a string, unlike getBrowserData,
        // which reads one key from it as a map.
        String name = Objects.isNull(quickSearchDatas) ? "" : String.valueOf(quickSearchDatas);
        List<Object> list = new ArrayList<>();
        GroupQueryEntity groupQuery = new GroupQueryEntity();
        groupQuery.setParentId(parentId);
        groupQuery.setPageNao(pageNo);
        groupQuery.setPageSize(pageSize);
        List<Map<String, Object>> groups = eteamsDataService.getGroups(groupQuery);
        HashMap<String,Object> defaultSelectMap = new HashMap<>();
        // If several groups share the id, later entries overwrite earlier keys; if none match, the
        // default selection stays an empty map.
        for (int i = 0; i < groups.size();i++) {
            Map<String, Object> dsMap = new HashMap<>();
            dsMap.put("id", groups.get(i).get("id"));
            dsMap.put("content", groups.get(i).get("name"));
            dsMap.put("isLeaf", groups.get(i).get("isLeaf"));
            if (Util.null2String(dsMap.get("id")).equals(groupId)) {
                defaultSelectMap.putAll(dsMap);
            }
            list.add(dsMap);
        }

        // Filters run in order: allow-list, then deny-list, then name. The default selection was
        // captured before filtering, so it can name a group that was removed.
        Object displayableIds = params.get("displayableIds");
        List<String> displayableIdList = Util.objToList(displayableIds, String.class);
        if (CollectionUtils.isNotEmpty(displayableIdList)) {
            log.info("eteamsDataBrowser displayableIds size: {}", displayableIdList.size());
            // Ids are compared by their String.valueOf form, so numeric ids match their text form.
            list.removeIf(e -> {
                Map<String, Object> item = (Map<String, Object>) e;
                return !displayableIdList.contains(String.valueOf(item.get("id")));
            });
        }

        Object hiddenIds = params.get("hiddenIds");
        List<String> hiddenIdList = Util.objToList(hiddenIds, String.class);
        if (CollectionUtils.isNotEmpty(hiddenIdList)) {
            log.info("eteamsDataBrowser hiddenIds size: {}", hiddenIdList.size());
            list.removeIf(e -> {
                Map<String, Object> item = (Map<String, Object>) e;
                return hiddenIdList.contains(String.valueOf(item.get("id")));
            });
        }

        // The match is a case-sensitive substring check, and a null content is tested as the text
        // "null".
        if (!StringUtils.isEmpty(name) && CollectionUtils.isNotEmpty(list)) {
            list.removeIf(e -> {
                Map<String, Object> item = (Map<String, Object>) e;
                return !String.valueOf(item.get("content")).contains(name);
            });
        }
        map.put(WeaBrowserConstant.BROWSER_RESULT_DATA, list);
        map.put("defaultLeftTreeSelectedData", defaultSelectMap);
        map.put(WeaBrowserConstant.BROWSER_RESULT_DATA_TYPE, WeaBrowserDataType.TREE_DATA.getType());
        map.put("showCheckStrictly", false);
        return map;
    }

    /**
     * Matching is case-insensitive. For example, "ETL" gives "-99" and "restful" gives "-98"; an
     * empty or unlisted type gives "-97".
     */
    private static String getGroupByDatasetType(String datasetType) {
        if (StringUtils.isEmpty(datasetType)) {
            return "-97";
        }
        if (StringUtils.equalsAnyIgnoreCase(datasetType,"etl","etldw")) {
            return "-99";
        }
        if (StringUtils.equalsAnyIgnoreCase(datasetType,"sql","sqlnew","modelSql","restful","custom", "aggregate_table")) {
            return "-98";
        }

        return "-97";
    }
}
