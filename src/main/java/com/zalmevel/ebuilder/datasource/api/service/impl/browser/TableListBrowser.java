/*
 * Serves a table-picker browser for the datasearch module. It lists data tables either from a
 * remote application service or from the local dataset service for external sources, and turns
 * each table into a row with id, content and column fields for the dialog. browserAutoComplete and
 * getBrowserData choose their source the same way: the cache maps the datasourceId to a service
 * relation. A non-empty application there, or an empty datasourceId together with an entityType,
 * sends the request to the remote getTableByPage endpoint; otherwise a TableQuery for external
 * tables goes to DataSetService. Rows are then filtered by name, and getBrowserData adds paging,
 * columns and the row template through the two static helpers.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl.browser;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.browser.annotation.WeaBrowserTypeLink;
import com.zalmevel.common.component.browser.constant.WeaBrowserConstant;
import com.zalmevel.common.component.browser.constant.WeaBrowserDataType;
import com.zalmevel.common.component.browser.entity.WeaBrowserBaseBean;
import com.zalmevel.common.component.browser.service.AbstractWeaBrowserBaseService;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.common.component.search.group.WeaSearchConditionGroup;
import com.zalmevel.common.component.search.item.WeaSearchConditionItem;
import com.zalmevel.common.component.search.item.WeaSearchConditionItemType;
import com.zalmevel.common.component.search.item.WeaSearchConditionItemUtil;
import com.zalmevel.common.component.search.layout.WeaSearchConditionLayout;
import com.zalmevel.common.component.table.column.WeaTableColumn;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.datasource.utils.enums.ServiceEnum;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.datasource.api.entity.DsMarkServiceRelation;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.util.CastUtils;
import org.springframework.stereotype.Component;

/**
 * Registered as the browser of type TableList in the datasearch module, so the browser framework
 * calls its overridden hooks by that type.
 */
@Component
@WeaBrowserTypeLink(module = "datasearch",type = "TableList")
public class TableListBrowser extends AbstractWeaBrowserBaseService {

    /**
     * Sends the paged table request to a remote application service when the remote branch is
     * chosen.
     */
    @Autowired
    private CommonRestService commonRestService;
    /**
     * Returns a map with a "records" list for external-source tables in the local branch.
     */
    @Autowired
    private DataSetService dataSetService;
    /**
     * Maps a datasourceId to its service relation, then to the relation holding the real
     * application and route.
     */
    @Autowired
    private LogicBaseCache logicBaseCache;
    @Override
    public WeaBrowserBaseBean init(Map<String, Object> params){
        WeaBrowserBaseBean weaBrowserBaseBean = new WeaBrowserBaseBean();
        Map<String, Object> browserDialogProps = new HashMap<>();
        browserDialogProps.put("title", SystemEnv.getHtmlLabelName(202983L,"数据表列表"));
        browserDialogProps.put("icon", "Icon-preview");
        browserDialogProps.put("width", 680);
        weaBrowserBaseBean.setBrowserDialogProps(browserDialogProps);
        weaBrowserBaseBean.setQuickSearchName("tableName");
        weaBrowserBaseBean.setHasAdvanceSearch(false);
        return weaBrowserBaseBean;
    }

    @Override
    public Map<String, Object> browserAutoComplete(Map<String, Object> params) throws Exception{
        HashMap<String, Object> map = new HashMap<>();
        String name = Util.null2String(params.get("searchValue"));
        String datasourceId = (String) params.get("datasourceId");
        String serviceName = (String) params.get("entityType");
        List<Map<String, Object>> tablesByDS;
        // markServerWithId must not be null here, since its application is read straight away to
        // find the real group.
        DsMarkServiceRelation markServerWithId = logicBaseCache.getMarkServerWithId(datasourceId);
        DsMarkServiceRelation realGroupId = logicBaseCache.getRealGroupId(markServerWithId.getApplication());
        // Remote branch when no datasourceId is given but an entityType names a module, or when
        // the cache resolved an application for this source. Example: datasourceId empty and
        // entityType set goes remote through ServiceEnum; datasourceId set but no application
        // resolved goes to the local dataset query.
        if ((StringUtils.isEmpty(datasourceId) && StringUtils.isNotEmpty(serviceName)) || StringUtils.isNotEmpty(realGroupId.getApplication())) {
            String service;
            String route;
            // The cached application and route take priority over entityType whenever both are
            // available.
            if(StringUtils.isNotEmpty(realGroupId.getApplication())){
                service = realGroupId.getApplication();
                route = realGroupId.getRoute();
            }else {
                ServiceEnum serviceEnum = ServiceEnum.getServiceEnumWithString(serviceName);
                if (Objects.isNull(serviceEnum)) {
                    // An entityType that ServiceEnum does not recognise stops the request, because
                    // there is no service or route to call.
                    throw new WeaException("DataSourceException--该模块不支持进行本地" + serviceName);
                }
                service = serviceEnum.getServiceName();
                route = serviceEnum.getRoute();
            }
            //model服务 datasourceId -> appId-> tables
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("name", name);
            paramMap.put("pageNo", 1);
            paramMap.put("pageSize", 10);
            paramMap.put("groupId", service);
            //获取应用下表
            WeaResult<Map<String, Object>> result = commonRestService.sendpostRequest(paramMap, WeaResult.class, route, commonRestService.getServiceName(service), "getTableByPage");
            Map<String, Object> resultData = result.getData();
            // The remote result is expected to carry its table list under "records" in the data
            // map.
            tablesByDS = (List<Map<String, Object>>) resultData.get("records");
        } else {
            TableQuery tableQuery = new TableQuery();
            tableQuery.setGroupId(datasourceId);
            tableQuery.setName(name);
            tableQuery.setSourceType(SourceType.EXTERNAL);
            tableQuery.setPageSize(10);
            tableQuery.setPageNo(1);
            // The local branch asks only for EXTERNAL-source tables of this datasource, again
            // first page of size 10.
            tablesByDS = (List<Map<String, Object>>) dataSetService.getDataSetsByPage(tableQuery).get("records");
        }
        List<Object> list = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(tablesByDS)) {
            // The name is copied into a local variable so the lambda below can read it.
            String searchValue = name;
            tablesByDS.forEach(table -> {
                Map<String, Object> dsMap = new HashMap<>();
                dsMap.put("id", table.get("id"));
                dsMap.put("content", table.get("table_name"));
                dsMap.put("name", table.get("table_name"));
                dsMap.put("table_cat", Util.null2String(table.get("table_cat")));
                dsMap.put("remarks", Util.null2String(table.get("remarks")));
                dsMap.put("publicdb", Util.null2String(table.get("publicdb")));
                // The table's showSqlFilter flag is exposed to the client under the key
                // isPhysical.
                dsMap.put("isPhysical", Util.null2String(table.get("showSqlFilter")));//自定义sql过滤条件
                //dataset模块再数据浏览相关功能带上serverMark参数
                dsMap.put("serviceMark", "datamodel");
                // An empty search value keeps every table; otherwise only tables whose table_name
                // contains the value, ignoring case. Example: "Ord" keeps "t_order" and
                // "ORDER_LOG".
                if (StringUtils.isEmpty(searchValue)) {
                    list.add(dsMap);
                } else if (StringUtils.containsIgnoreCase((String) table.get("table_name"), searchValue)) {
                    list.add(dsMap);
                }
            });
        }
        List<Object> resultList;
        // Caps the suggestions at 10; subList returns a view of the first ten rows, not a copy.
        if (list.size() > 10) {
            resultList = list.subList(0, 10);
        }else {
            resultList = list;
        }
        map.put(WeaBrowserConstant.BROWSER_RESULT_DATA, resultList);
        return map;
    }

    @Override
    public Map<String, Object> getBrowserData(Map<String, Object> params) throws Exception{
        // pageSize and current must be present as Integer values, or the cast or unboxing fails.
        int pageSize = (Integer) params.get("pageSize");
        int current = (Integer) params.get("current");
        // 快速搜索框的值，map的key为字段的名字
        HashMap<String, String> quickSearchDatas = (HashMap<String, String>) CastUtils.cast(params.get("quickSearchDatas"));
        String datasourceId = (String) params.get("datasourceId");
        String serviceName = (String) params.get("entityType");
        String name = "";
        if (MapUtils.isNotEmpty(quickSearchDatas)) {
            // Reads the value typed in the quick search field registered as "tableName" in init.
            name = Util.null2String(quickSearchDatas.get("tableName"));
        }

        List<Map<String, Object>> tablesByDS;
        DsMarkServiceRelation markServerWithId = logicBaseCache.getMarkServerWithId(datasourceId);
        DsMarkServiceRelation realGroupId = logicBaseCache.getRealGroupId(markServerWithId.getApplication());
        // Stays empty in the remote branch; the check near the end relies on that to tell which
        // branch ran.
        Map<String, Object> externalTableResult = new HashMap<>();
        HashMap<String, Object> map = new HashMap<>();
        if ((StringUtils.isEmpty(datasourceId) && StringUtils.isNotEmpty(serviceName)) || StringUtils.isNotEmpty(realGroupId.getApplication())) {
            String service;
            String route;
            if(StringUtils.isNotEmpty(realGroupId.getApplication())){
                service = realGroupId.getApplication();
                route = realGroupId.getRoute();
            }else {
                ServiceEnum serviceEnum = ServiceEnum.getServiceEnumWithString(serviceName);
                if (Objects.isNull(serviceEnum)) {
                    throw new WeaException("DataSourceException--该模块不支持进行本地" + serviceName);
                }
                service = serviceEnum.getServiceName();
                route = serviceEnum.getRoute();
            }
            //model服务 datasourceId -> appId-> tables
            Map<String, Object> paramMap = new HashMap<>();
            // Unlike autocomplete, the page number and size come from the dialog's own paging
            // parameters.
            paramMap.put("pageNo", current);
            paramMap.put("pageSize", pageSize);
            paramMap.put("name", name);
            paramMap.put("groupId", service);
            //获取应用下表
            WeaResult<Map<String, Object>> result = commonRestService.sendpostRequest(paramMap, WeaResult.class, route, commonRestService.getServiceName(service), "getTableByPage");
            Map<String, Object> resultData = result.getData();
            tablesByDS = (List<Map<String, Object>>) resultData.get("records");
            map.put(WeaBrowserConstant.BROWSER_RESULT_TOTAL, resultData.size());
        } else {
            TableQuery tableQuery = new TableQuery();
            tableQuery.setGroupId(datasourceId);
            tableQuery.setName(name);
            tableQuery.setSourceType(SourceType.EXTERNAL);
            tableQuery.setPageNo(current);
            tableQuery.setPageSize(pageSize);
            // The "browser" query type is passed so the dataset service answers for this browser;
            // its result also carries the total used below.
            tableQuery.setQueryType("browser");
            // 获取分页的总数
            externalTableResult = dataSetService.getDataSetsByPage(tableQuery);
            tablesByDS = (List<Map<String, Object>>) externalTableResult.get("records");
        }
        List<Object> list = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(tablesByDS)) {
            String searchValue = name;
            tablesByDS.forEach(table -> {
                Map<String, Object> dsMap = new HashMap<>();
                // null2String turns a missing table_name into text, so the name match below works
                // on a String.
                String tableName = Util.null2String(table.get("table_name"));
                dsMap.put("id", table.get("id"));
                dsMap.put("content", tableName);
                dsMap.put("name", tableName);
                dsMap.put("table_type", table.get("table_type"));
                dsMap.put("table_cat", Util.null2String(table.get("table_cat")));
                dsMap.put("remarks", Util.null2String(table.get("remarks")));
                dsMap.put("publicdb", Util.null2String(table.get("publicdb")));
                dsMap.put("isPhysical", Util.null2String(table.get("showSqlFilter")));//自定义sql过滤条件
                //dataset模块再数据浏览相关功能带上serverMark参数
                dsMap.put("serviceMark", "datamodel");
                // 没有name直接add
                if (StringUtils.isEmpty(searchValue)) {
                    list.add(dsMap);
                }
                // 根据name去匹配，忽略大小写
                else if (StringUtils.containsIgnoreCase(tableName, searchValue)) {
                    list.add(dsMap);
                }
            });
        }
        // 设置分页和总条数，如果是外部应用，则要设置总条数
        if (MapUtils.isNotEmpty(externalTableResult)) {
            map.put(WeaBrowserConstant.BROWSER_RESULT_TOTAL, externalTableResult.get(WeaBrowserConstant.BROWSER_RESULT_TOTAL));
            map.put(WeaBrowserConstant.BROWSER_RESULT_DATA, list);
            map.put(WeaBrowserConstant.BROWSER_RESULT_CURRENT_PAGE, current);
            map.put(WeaBrowserConstant.BROWSER_RESULT_PAGE_SIZE, pageSize);
        } else {
            // Remote branch: the collected list is paged in memory by listWithPage using current
            // and pageSize.
            listWithPage(map, current, pageSize, list);
        }
        // 页面显示的信息列，简洁的列显示
        List<WeaTableColumn> weaTableColumns = new ArrayList<>();
        // The id column is built with true, the other columns with false.
        weaTableColumns.add(new WeaTableColumn("id", "id", true));
        weaTableColumns.add(new WeaTableColumn(SystemEnv.getHtmlLabelName(148338L,"表名"), "content", false));
        weaTableColumns.add(new WeaTableColumn(SystemEnv.getHtmlLabelName(148340L,"表类型"), "table_type", false));
        weaTableColumns.add(new WeaTableColumn(SystemEnv.getHtmlLabelName(260899L,"数据库名"), "table_cat", false));
        weaTableColumns.add(new WeaTableColumn(SystemEnv.getHtmlLabelName(262276L,"表描述"), "remarks", false));
        // 设置上面属性
        setMapProperties(map, weaTableColumns);
        return map;
    }
    /**
     * Counts external tables of a datasource without paging. When a name is given, it keeps only
     * tables whose table_name contains it, case-sensitive, unlike the case-insensitive match used
     * by the browser lists.
     */
    public int getTotal(Map<String, Object> params)throws Exception{
        String datasourceId = (String) params.get("datasourceId");
        HashMap<String, String> quickSearchDatas = (HashMap<String, String>) CastUtils.cast(params.get("quickSearchDatas"));
        String name = "";
        if (MapUtils.isNotEmpty(quickSearchDatas)) {
            name = quickSearchDatas.get("tableName");
        }
        //  外部数据库的表
        TableQuery tableQuery = new TableQuery();
        tableQuery.setGroupId(datasourceId);
        tableQuery.setName(name);
        tableQuery.setSourceType(SourceType.EXTERNAL);
        // No page number or size is set, so the count covers whatever this single query returns.
        List<Map<String, Object>> tablesByDS = (List<Map<String, Object>>)dataSetService.getDataSetsByPage(tableQuery).get("records");
        if (StringUtils.isNotEmpty(name) && CollectionUtils.isNotEmpty(tablesByDS)) {
            List<Map<String, Object>> res = new ArrayList<>();
            String finalName = name;
            tablesByDS.forEach(table -> {
                String tableName = (String) table.get("table_name");
                // Every kept record must have a non-null String table_name here, since contains is
                // called on it directly.
                if (tableName.contains(finalName)) {
                    res.add(table);
                }
            });
            tablesByDS = res;
        }
        return tablesByDS.size();
    }

    @Override
    public WeaSearchCondition getBrowserConditionInfo(Map<String, Object> params) {
        // Builds a condition form with no groups and one layout line: an include-type selector
        // followed by a text input for the form name.
        WeaSearchCondition weaSearchCondition = new WeaSearchCondition("ebuilderForm_form");
        List<WeaSearchConditionGroup> groups = weaSearchCondition.getGroups();
        // Groups are cleared and set back, so the condition carries no groups and only the items
        // and layout added below.
        groups.clear();
        //基础条件：使用模型统一管理的条件，key以ebuilderForm_[fieldname]为格式，在model模块制定条件 [fieldname]
        weaSearchCondition.setGroups(groups);
        //设置输入项
        weaSearchCondition.getItems().put("formName", new WeaSearchConditionItem(WeaSearchConditionItemType.INPUT));
        //设置包含项
        weaSearchCondition.getItems().put("formNameCondition", WeaSearchConditionItemUtil.getIncludeItem());
        //设置布局根据需要进行展示
        List<WeaSearchConditionLayout> firstLine = new ArrayList<>();
        // The layout line lists its two item keys in order, so "formNameCondition" shows before
        // "formName".
        firstLine.add(new WeaSearchConditionLayout("formName", SystemEnv.getHtmlLabelName(192516L,"表单名称"),new String[] {"formNameCondition","formName"}));
        weaSearchCondition.getLayout().add(firstLine);
        return weaSearchCondition;
    }

    @Override
    public Map<String, Object> saveBrowserHistoryData(Map<String, Object> params)throws Exception{
        return new HashMap<>();
    }

    @Override
    public Map<String, Object> getBrowserHistoryData(Map<String, Object> params)throws Exception{
        HashMap<String, Object> map = new HashMap<>();
        List<Object> list = new ArrayList<>();
        // Builds ten rows, numbered 0 to 9, each with id, user, time and content fields built from
        // the loop index.
        for(int i = 0;i<10;i++){
            HashMap<String, Object> basemap= new HashMap<>();
            basemap.put("id", "id_"+i);
            basemap.put("user", SystemEnv.getHtmlLabelName(192542L,"用户")+"_"+i);
            basemap.put("time", "09-0_"+i);
            basemap.put("content", SystemEnv.getHtmlLabelName(10754L,"选项") +"_" +i);
            list.add(basemap);
        }
        map.put(WeaBrowserConstant.BROWSER_RESULT_DATA, list);
        HashMap<String, Object> defaultMap= new HashMap<>();
        HashMap<String, Object> basemap= new HashMap<>();
        List<String> dataKeys = new ArrayList<>();
        dataKeys.add("id");
        dataKeys.add("appId");
        dataKeys.add("name");
        dataKeys.add("showName");
        dataKeys.add("description");
        dataKeys.add("order");
        dataKeys.add("tableType");
        dataKeys.add("tableName");
        // The default template uses the col1_row2 theme and lists the data keys the client may
        // show.
        defaultMap.put("theme","col1_row2");
        defaultMap.put("dataKeys",dataKeys);
        basemap.put("default",defaultMap);
        map.put(WeaBrowserConstant.BROWSER_RESULT_TEMPLATE, basemap);
        return map;
    }

    @Override
    public Map<String, Object> getMultBrowserDestData(Map<String, Object> params) {
        HashMap<String, Object> map = new HashMap<>();
        List<Object> list = new ArrayList<>();
        map.put(WeaBrowserConstant.BROWSER_RESULT_DATA, list);
        return map;
    }

    /**
     * Adds the column list, a default template showing id, content and table_type, and the data
     * type to a getBrowserData result.
     */
    public static void setMapProperties(HashMap<String, Object> map, List<WeaTableColumn> weaTableColumns) {
        map.put(WeaBrowserConstant.BROWSER_RESULT_COLUMN, weaTableColumns);
        HashMap<String, Object> defaultMap = new HashMap<>();
        HashMap<String, Object> basemap = new HashMap<>();
        List<String> dataKeys = new ArrayList<>();
        dataKeys.add("id");
        dataKeys.add("content");
        dataKeys.add("table_type");
        defaultMap.put("dataKeys", dataKeys);
        basemap.put("default", defaultMap);
        map.put(WeaBrowserConstant.BROWSER_RESULT_TEMPLATE, basemap);
        //设置浏览框数据为列表
        map.put(WeaBrowserConstant.BROWSER_RESULT_DATA_TYPE, WeaBrowserDataType.LIST_DATA.getType());
        //设置弹框样式显示为列表表格
        map.put(WeaBrowserConstant.BROWSER_RESULT_DATA_TYPE, WeaBrowserDataType.LIST_TABLE_DATA.getType());
    }

    /**
     * Pages list in memory. With current=2 and pageSize=10, a 25-item list gives items 10 to 19
     * and a 15-item list gives items 10 to 14. When either value is 0 the full list is returned,
     * and a page starting past the list's end makes subList throw IndexOutOfBoundsException.
     */
    public static void listWithPage(Map<String, Object> map, int current, int pageSize, List<Object> list) {
        List<Object> result = null;
        if (current != 0 && pageSize != 0) {
            if (list.size() >= current * pageSize) {
                result = list.subList((current - 1) * pageSize, current * pageSize);
            } else {
                result = list.subList((current - 1) * pageSize, list.size());
            }
        }
        // The page stored here is a subList view backed by list, not a separate copy.
        map.put(WeaBrowserConstant.BROWSER_RESULT_DATA, result == null ? list : result);
        map.put(WeaBrowserConstant.BROWSER_RESULT_CURRENT_PAGE, current);
        map.put(WeaBrowserConstant.BROWSER_RESULT_PAGE_SIZE, pageSize);
    }
}
