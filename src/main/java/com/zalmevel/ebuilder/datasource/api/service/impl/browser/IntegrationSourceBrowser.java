/*
 * Supplies a single-select table picker backed by IntegrationDataService, with a flat group list
 * on the left instead of a tree. getBrowserLeftData fetches every group for an appId and filters
 * them by allow-list, deny-list and name. It then moves the group given as groupId to the front
 * and cuts the requested page in memory. getBrowserData passes the group chosen in that list,
 * leftListSelectedId, together with appId, to a paged table query. The quick-search key set in
 * init, "integrationTableName", is the one getBrowserData reads.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl.browser;

import com.zalmevel.common.component.browser.annotation.WeaBrowserTypeLink;
import com.zalmevel.common.component.browser.constant.WeaBrowserConstant;
import com.zalmevel.common.component.browser.constant.WeaBrowserDataType;
import com.zalmevel.common.component.browser.entity.WeaBrowserBaseBean;
import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.component.browser.service.AbstractWeaBrowserBaseService;
import com.zalmevel.common.component.table.column.WeaTableColumn;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.impl.IntegrationDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.util.CastUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
@WeaBrowserTypeLink(module = "ebuilder", type = "integrationDataBrowser")
public class IntegrationSourceBrowser extends AbstractWeaBrowserBaseService {

    private static final Logger log = LoggerFactory.getLogger(IntegrationSourceBrowser.class);

    @Autowired
    private IntegrationDataService integrationDataService;


    @Override
    public WeaBrowserBaseBean init(Map<String, Object> params) throws Exception {
        WeaBrowserBean weaBrowserBaseBean = new WeaBrowserBean();
        Map<String, Object> browserDialogProps = new HashMap<>();
        browserDialogProps.put("icon", "Icon-preview");
        browserDialogProps.put("width", 1000);
        weaBrowserBaseBean.setBrowserDialogProps(browserDialogProps);
        // Must match the key read from quickSearchDatas in getBrowserData.
        weaBrowserBaseBean.setQuickSearchName("integrationTableName");
        weaBrowserBaseBean.setHasAdvanceSearch(false);
        weaBrowserBaseBean.setMultiple(false);
        return weaBrowserBaseBean;
    }

    @Override
    public Map<String, Object> getBrowserData(Map<String, Object> params) throws Exception {
        // Unboxing throws NullPointerException if the key is absent and ClassCastException if the
        // value is not an Integer.
        int pageSize = (int) params.get("pageSize"); //分页参数，每页条数
        int current = (int) params.get("current"); //分页参数, 当前页数
        HashMap<String, String> quickSearchDatas = CastUtils.cast(params.get("quickSearchDatas")); // 快速搜索，以k,v的形式存在
        String name = "";
        if (MapUtils.isNotEmpty(quickSearchDatas)) {
            name = quickSearchDatas.get("integrationTableName");
        }
        HashMap<String, Object> map = new HashMap<>();
        List<Object> list = new ArrayList<>();
        long total = 0;
        // List mode reports the selection under leftListSelectedId, not leftTreeSelectedId.
        if (params.containsKey("leftListSelectedId")) {
            String appId = Util.null2String(params.get("appId"));
            String groupId = params.get("leftListSelectedId").toString();
            TableQuery tableQuery = new TableQuery();
            tableQuery.setGroupId(groupId);
            tableQuery.setPageNo(current);
            tableQuery.setPageSize(pageSize);
            tableQuery.setName(name);
            tableQuery.setAppId(appId);
            Map<String, Object> tables = integrationDataService.getTablesByPage(tableQuery);
            List<Map<String, Object>> resultData = (List<Map<String, Object>>) tables.get("records");
            if (CollectionUtils.isNotEmpty(resultData)) {
                // The total is parsed only when the page has records, so an empty page reports 0;
                // a non-numeric total throws NumberFormatException.
                total = Long.parseLong(Util.null2String(tables.get("total")));
                resultData.forEach(d -> {
                    Map<String, Object> dsMap = new HashMap<>();
                    dsMap.put("groupId", groupId);
                    dsMap.put("sourceType", "INTEGRATION");
                    // Values are copied without conversion, so id, isPhysical and appId keep
                    // whatever types the service returned.
                    dsMap.put("id", d.get("id"));
                    dsMap.put("content", d.get("tableText"));
                    dsMap.put("isPhysical", d.get("isPhysical"));
                    dsMap.put("appId", d.get("appId"));
                    list.add(dsMap);
                });
            }
        }
        List<Object> resultList = new ArrayList<>(list);
        map.put(WeaBrowserConstant.BROWSER_RESULT_DATA, resultList);
        map.put(WeaBrowserConstant.BROWSER_RESULT_DATA_TYPE, WeaBrowserDataType.LIST_DATA.getType());
        map.put(WeaBrowserConstant.BROWSER_RESULT_CURRENT_PAGE, current);
        map.put(WeaBrowserConstant.BROWSER_RESULT_PAGE_SIZE, pageSize);
        map.put(WeaBrowserConstant.BROWSER_RESULT_TOTAL, total);
        //替换返回的字段
        List<WeaTableColumn> weaTableColumns = new ArrayList<>();
        weaTableColumns.add(new WeaTableColumn("id", "id", true));
        weaTableColumns.add(new WeaTableColumn("", "content", false));
        TableListBrowser.setMapProperties(map, weaTableColumns);
        return map;
    }

    @Override
    public Map<String, Object> getBrowserLeftData(Map<String, Object> params) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        Object quickSearchDatas = params.get("quickSearchDatas");
        // Both may be null here, but the paging arithmetic below unboxes them, which throws
        // NullPointerException.
        Integer current = (Integer) params.get("current");
        Integer pageSize = (Integer) params.get("pageSize");
        Object groupId = params.get("groupId");
        String appId = Util.null2String(params.get("appId"));
        String name = Objects.isNull(quickSearchDatas) ? "" : String.valueOf(quickSearchDatas);
        List<Object> list = new ArrayList<>();
        GroupQuery groupQuery = new GroupQuery();
        groupQuery.setAppId(appId);
        // All groups are fetched in one call; paging happens in memory further down.
        List<Map<String, Object>> groups = integrationDataService.getGroups(groupQuery);
        for (Map<String, Object> group : groups) {
            Map<String, Object> dsMap = new HashMap<>();
            dsMap.put("id", group.get("id"));
            dsMap.put("content", group.get("name"));
            list.add(dsMap);
        }

        Object displayableIds = params.get("displayableIds");
        List<String> displayableIdList = Util.objToList(displayableIds, String.class);
        if (CollectionUtils.isNotEmpty(displayableIdList)) {
            log.info("formDataBrowser displayableIds size: {}", displayableIdList.size());
            list.removeIf(e -> {
                Map<String, Object> item = (Map<String, Object>) e;
                return !displayableIdList.contains(String.valueOf(item.get("id")));
            });
        }

        Object hiddenIds = params.get("hiddenIds");
        List<String> hiddenIdList = Util.objToList(hiddenIds, String.class);
        if (CollectionUtils.isNotEmpty(hiddenIdList)) {
            log.info("formDataBrowser hiddenIds size: {}", hiddenIdList.size());
            list.removeIf(e -> {
                Map<String, Object> item = (Map<String, Object>) e;
                return hiddenIdList.contains(String.valueOf(item.get("id")));
            });
        }

        // Spring's StringUtils.isEmpty is true for null or "", so an absent search text skips the
        // name filter.
        if (!StringUtils.isEmpty(name) && CollectionUtils.isNotEmpty(list)) {
            list.removeIf(e -> {
                Map<String, Object> item = (Map<String, Object>) e;
                return !String.valueOf(item.get("content")).contains(name);
            });
        }

        List<Object> resultList = new ArrayList<>();
        List<Object> finalList = new ArrayList<>(list.size());
        // 将选中的分组置顶
        if (!Objects.isNull(groupId) && CollectionUtils.isNotEmpty(list)) {
            int r = -1;
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> groupMap = (Map<String, Object>)list.get(i);
                if (groupId.toString().equals(groupMap.get("id"))) {
                    finalList.add(groupMap);
                    r = i;
                    break;
                }
            }
            // Removing it after the loop keeps the pinned group from appearing twice once the rest
            // of the list is appended.
            if (r >= 0) {
                list.remove(r);
            }
        }
        finalList.addAll(list);
        // For example, current 2 and pageSize 10 give begin 10 and end 20, so indexes 10 to 19 are
        // returned.
        int begin = (current - 1) * pageSize;
        int end = (current ) * pageSize;
        for (int i = 0;i < finalList.size();i++) {
            if (i >= begin && i < end) {
                resultList.add(finalList.get(i));
            }
        }

        map.put(WeaBrowserConstant.BROWSER_RESULT_DATA, resultList);
        map.put(WeaBrowserConstant.BROWSER_RESULT_DATA_TYPE, WeaBrowserDataType.LIST_DATA.getType());
        // The total is the filtered count before paging, so the client can compute the page count.
        map.put(WeaBrowserConstant.BROWSER_RESULT_TOTAL, finalList.size());
        map.put(WeaBrowserConstant.BROWSER_RESULT_CURRENT_PAGE, current);
        map.put(WeaBrowserConstant.BROWSER_RESULT_PAGE_SIZE, pageSize);

        return map;
    }
}
