/*
 * Exposes data-source operations to form components as REST endpoints under two URL prefixes, and
 * every handler hands its work to the injected EbFormDataService. Handlers take input in three
 * ways: individual request parameters copied into a query object, a plain JSON string parsed with
 * fastjson, or a string decrypted with the SM4 symmetric algorithm and then parsed. Every handler
 * catches any exception, logs it with its stack trace and returns a result with code 500, the
 * exception message and a default value of its declared type (empty map, list or table, or false).
 * Apart from the logger and the service the controller keeps no state, so calls need no particular
 * order.
 */
package com.zalmevel.ebuilder.datasource.api.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.security.encryption.EncryptionAlgorithm;
import com.zalmevel.common.security.util.EncryptionAlgorithmManager;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryListDto;
import com.zalmevel.ebuilder.datasource.api.entity.SqlPermissionEntity;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DSConditionCheckDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDtos;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.impl.EbFormDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 中台数据源对表单提供数据的rest接口
 */
@RestController
@RequestMapping({"/sapi/{module}/ebform/data", "/sapi/{module}/{submodule}/ebform/data"})
public class DataEbFormAction {

    // Shared by every handler. Each catch block logs the full exception under a tag naming an
    // endpoint before building the 500 result, so the stack trace appears only in the log and the
    // caller receives just the message.
    private static final Logger logger = LoggerFactory.getLogger(DataEbFormAction.class);

    // All querying and writing happens in this service. The controller only converts and decrypts
    // input, picks the service overload and wraps the outcome, so changes to data behaviour belong
    // in the service.
    @Autowired
    private EbFormDataService dataService;

    /**
     * 分页获取所有的table
     */
    @RequestMapping("/getAllTables")
    public WeaResult<Map<String, Object>> getAllTables(@RequestParam("groupId") String groupId,
                                                       @RequestParam("name") String name,
                                                       @RequestParam("pageNo") Integer pageNo,
                                                       @RequestParam("pageSize") Integer pageSize,
                                                       @RequestParam(value = "tableId", required = false) String tableId,
                                                       @RequestParam(value = "dataUsage", required = false) List<String> dataUsage,
                                                       @RequestParam(value = "queryType", required = false) String queryType,
                                                       @RequestParam(value = "appId", required = false) String appId) {

        // Copies each request parameter one by one into a fresh TableQuery without checking it.
        // For example, pageNo=2 and pageSize=20 reach the service unchanged. groupId, name, pageNo
        // and pageSize are required by Spring, so a request missing any of them is rejected before
        // this body runs and never reaches the catch block.
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.setGroupId(groupId);
            tableQuery.setName(name);
            tableQuery.setPageNo(pageNo);
            tableQuery.setPageSize(pageSize);
            tableQuery.setTableId(tableId);
            tableQuery.setDataUsage(dataUsage);
            tableQuery.setQueryType(queryType);
            tableQuery.setAppId(appId);
            // The paged service call returns a map rather than a list, which matches this
            // endpoint's declared result type; getTables below calls the list variant instead.
            return WeaResult.success(dataService.getTablesByPage(tableQuery));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getAllTables:", e);
            // Any failure, including one thrown inside the service, becomes code 500 with the
            // exception message and an empty map, so the response shape stays the same as on
            // success.
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 获取所有的table
     *
     * @param params 非空时作为完整的TableQuery JSON使用,其余查询参数忽略
     */
    @RequestMapping("/getTables")
    public WeaResult<List<Map<String, Object>>> getTables(@RequestParam("groupId") String groupId,
                                                       @RequestParam("name") String name,
                                                       @RequestParam("pageNo") Integer pageNo,
                                                       @RequestParam("pageSize") Integer pageSize,
                                                       @RequestParam(value = "tableId", required = false) String tableId,
                                                       @RequestParam(value = "dataUsage", required = false) List<String> dataUsage,
                                                       @RequestParam(value = "queryType", required = false) String queryType,
                                                       @RequestParam(value = "tableQuery", required = false) String params,
                                                       @RequestParam(value = "appId", required = false) String appId) {

        // The TableQuery is built in one of two ways. A non-empty tableQuery JSON string replaces
        // the object completely. Otherwise each individual parameter is copied, exactly as
        // getAllTables does.
        try {
            TableQuery tableQuery = new TableQuery();
            // isNotEmpty treats both a missing parameter (null) and an empty string as absent, so
            // tableQuery= with no value falls back to the individual parameters. The four required
            // parameters must still be sent even when the JSON is used, because Spring checks them
            // first.
            if(StringUtils.isNotEmpty(params)){
                // The JSON wins over everything: groupId, name, paging and the other parameters
                // sent alongside it are ignored. Malformed JSON throws, which lands in the catch
                // block and returns 500 with an empty list.
                tableQuery = JSONObject.parseObject(params, TableQuery.class);
            }else{
                tableQuery.setGroupId(groupId);
                tableQuery.setName(name);
                tableQuery.setPageNo(pageNo);
                tableQuery.setPageSize(pageSize);
                tableQuery.setTableId(tableId);
                tableQuery.setDataUsage(dataUsage);
                tableQuery.setQueryType(queryType);
                tableQuery.setAppId(appId);
            }
            // Unlike getTablesByPage, this service call returns a list of table maps, so no paging
            // wrapper reaches the client.
            return WeaResult.success(dataService.getTables(tableQuery));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getAllTables:", e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

    /**
     * 根据表id获取字段信息
     */
    @RequestMapping("/getFields")
    public WeaResult<List<Map<String, Object>>> getFields(@RequestParam("groupId") String groupId,
                                                          @RequestParam(value = "sourceId", required = false) String sourceId,
                                                          @RequestParam(value = "needChild", required = false) Boolean needChild,
                                                          @RequestParam(value = "formatType", required = false) String formatType,
                                                          @RequestParam(value = "customParam", required = false) String customParam,
                                                          @RequestParam(value = "appId", required = false) String appId) {
        // Builds a FieldQuery from all the parameters. The groupId then decides which service
        // overload receives it.
        try {
            FieldQuery fieldQuery = new FieldQuery();
            fieldQuery.setSourceId(sourceId);
            fieldQuery.setGroupId(groupId);
            fieldQuery.setNeedChild(needChild);
            fieldQuery.setFormatType(formatType);
            fieldQuery.setAppId(appId);
            // customParam is parsed only when it is non-empty; otherwise the query's custom
            // parameters are never set. The anonymous TypeReference subclass carries the
            // Map<String, Object> generic type to fastjson. Invalid JSON here throws and yields
            // 500 with an empty list.
            if (StringUtils.isNotEmpty(customParam)) {
                fieldQuery.setCustomParam(JSON.parseObject(customParam, new TypeReference<Map<String, Object>>() {
                }));
            }
            // The comparison ignores case, so "custom_ds" and "CUSTOM_DS" both take this branch
            // and pass the whole FieldQuery, including needChild, formatType and customParam.
            if ("custom_ds".equalsIgnoreCase(groupId)) {
                return WeaResult.success(dataService.getFields(fieldQuery));
            }
            // Every other group uses the three-argument overload. On this path only sourceId,
            // groupId and appId reach the service, and the FieldQuery built above is not passed.
            return WeaResult.success(dataService.getFields(sourceId, groupId, appId));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getFields:", e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

    /**
     * 获取字段的候选值(下拉框情况)
     */
    @RequestMapping("/getFieldOptions")
    public WeaResult<List<Map<String, Object>>> getFieldOptions(@RequestParam("objId") String objId, @RequestParam("fieldId") String fieldId,
                                                                @RequestParam(value = "appId", required = false) String appId) {
        // Wraps a single field lookup in a FieldOptionQueryDto. getFieldOptionsList below handles
        // many fields in one call.
        try {
            FieldOptionQueryDto fieldOptionQueryDto = new FieldOptionQueryDto();
            // The request names the table objId, but the DTO calls it tableId; clients must keep
            // sending objId.
            fieldOptionQueryDto.setTableId(objId);
            fieldOptionQueryDto.setFieldId(fieldId);
            fieldOptionQueryDto.setAppId(appId);

            return WeaResult.success(dataService.getFieldOptions(fieldOptionQueryDto));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getFieldOptions:", e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

    /**
     * 根据条件获取对象数据
     */
    @RequestMapping("/getListData")
    public WeaResult<Map<String, Object>> getListData(@RequestParam("param") String param) {
        // This endpoint expects its param to be ciphertext. The string is decrypted first and only
        // the plaintext is parsed as JSON.
        try {
            // A fresh algorithm instance is looked up by type "symmetric" and name "SM4" on every
            // request, and the same lookup is repeated in each encrypted handler. Sending plain
            // JSON, or a value that fails to decrypt, throws and returns 500 with the exception
            // message.
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            param = encryptionAlgorithm.decrypt(param);

            // The decrypted text is parsed into a JSONObject and sent to the JSONObject overload
            // of getListData. /getDatasJson takes the same route, while /getDatas and
            // /getListDataMap reach the QueryDto and Map overloads.
            JSONObject jsonObject = JSONObject.parseObject(param, JSONObject.class);
            return WeaResult.success(dataService.getListData(jsonObject));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getListData:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 根据条件查询用于统计的数据
     */
    @RequestMapping("/getStatData")
    public WeaResult<Map<String, Object>> getStatData(@RequestParam("param") String param) {
        // Same decrypt-then-parse sequence as getListData, but the JSONObject goes to the
        // statistics service. /getDatasStat reaches the QueryDto overload of the same method.
        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            param = encryptionAlgorithm.decrypt(param);

            JSONObject jsonObject = JSONObject.parseObject(param, JSONObject.class);
            return WeaResult.success(dataService.getStatData(jsonObject));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getStatData:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 根据条件统计数据 条数和合计数
     */
    @RequestMapping("/getCountData")
    public WeaResult<Map<String, Object>> getCountData(@RequestParam("queryDto") String queryDto) {
        // Decrypts queryDto and binds the plaintext to a typed QueryDto rather than a generic
        // JSONObject. The count-and-total result comes back as a map.
        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            queryDto = encryptionAlgorithm.decrypt(queryDto);

            // Binding to QueryDto means the decrypted JSON must follow that class's structure; if
            // parsing throws, the handler returns 500 with an empty map.
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            return WeaResult.success(dataService.getCountData(query));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getStatData:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 获取初始的树形
     */
    @RequestMapping("/getInitTreeDatas")
    public WeaResult<List<WeaTreeNode>> getInitTreeDatas(@RequestParam("param") String param) {
        // Tree endpoints take plain JSON with no decryption. A param that is not valid JSON throws
        // and returns 500 with an empty node list.
        try {
            JSONObject jsonObject = JSONObject.parseObject(param, JSONObject.class);
            return WeaResult.success(dataService.getInitTreeDatas(jsonObject));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getInitTreeDatas:", e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

    /**
     * 查询树快速搜索的接口
     */
    @RequestMapping("/quickSearchTree")
    public WeaResult<List<WeaTreeNode>> quickSearchTree(@RequestParam("param") String param) {
        // Same plain-JSON pattern as getInitTreeDatas, sent to the tree quick-search service; the
        // result is a list of tree nodes.
        try {
            JSONObject jsonObject = JSONObject.parseObject(param, JSONObject.class);
            return WeaResult.success(dataService.quickSearchTree(jsonObject));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:quickSearchTree:", e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

    /**
     * 获取树表的数据
     */
    @RequestMapping("/getTreeData")
    public WeaResult<List<WeaTreeNode>> getTreeData(@RequestParam("param") String param) {
        // Plain JSON parsed into a JSONObject and passed to the tree-table data service; a failure
        // yields an empty node list.
        try {
            JSONObject jsonObject = JSONObject.parseObject(param, JSONObject.class);
            return WeaResult.success(dataService.getTreeData(jsonObject));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:quickSearchTree:", e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

    /**
     * 删除搜索历史
     */
    @RequestMapping("/deleteSearchHistory")
    public WeaResult<Boolean> deleteSearchHistory(@RequestParam("param") String param) {
        // Parses the plain JSON and passes it to the service, which reports the deletion as a
        // Boolean.
        try {
            JSONObject jsonObject = JSONObject.parseObject(param, JSONObject.class);
            return WeaResult.success(dataService.deleteSearchHistory(jsonObject));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:quickSearchTree:", e);
            // On failure the data is false, the same value a service that declined the deletion
            // could return; only the code and message show that an exception happened.
            return new WeaResult<>(500, e.getMessage(), false, false, true);
        }
    }

    /**
     * 查询历史搜索记录
     */
    @RequestMapping("/querySearchHistoryMap")
    public WeaResult<List<Map<String, Object>>> querySearchHistoryMap(@RequestParam("param") String param) {
        // Reads stored search history as a list of maps; any exception returns 500 with an empty
        // list.
        try {
            JSONObject jsonObject = JSONObject.parseObject(param, JSONObject.class);
            return WeaResult.success(dataService.querySearchHistoryMap(jsonObject));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:querySearchHistoryMap:", e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

    /**
     * 添加搜索历史
     */
    @RequestMapping("/addSearchHistory")
    public WeaResult<Boolean> addSearchHistory(@RequestParam("param") String param) {
        // Mirror of deleteSearchHistory: the service reports the addition as a Boolean, and an
        // exception returns false with code 500.
        try {
            JSONObject jsonObject = JSONObject.parseObject(param, JSONObject.class);
            return WeaResult.success(dataService.addSearchHistory(jsonObject));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:addSearchHistory:", e);
            return new WeaResult<>(500, e.getMessage(), false, false, true);
        }
    }

    /**
     * 日历组件加载数据接口
     */
    @RequestMapping("/getCalendarData")
    public WeaResult<Map<String, Object>> getCalendarData(@RequestParam("param") String param) {
        // Parses into the raw Map type, an unchecked conversion, so nested values keep whatever
        // types fastjson produced. The calendar data comes back as a map.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.getCalendarData(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getCalendarData:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 日历组件获取筛选条件接口
     */
    @RequestMapping("/getCalendarFilters")
    public WeaResult<Map<String, Object>> getCalendarFilters(@RequestParam("param") String param) {
        // Same raw-Map parsing as getCalendarData, sent to the calendar filter service.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.getCalendarFilters(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getCalendarFilters:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 资源使用视图
     */
    @RequestMapping("/getResourceUsageView")
    public WeaResult<Map<String, Object>> getResourceUsageView(@RequestParam("param") String param) {
        // Raw-Map parsing for the resource usage view; a failure returns an empty map.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.getResourceUsageView(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getResourceUsageView:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 资源使用率下面的明细数据
     */
    @RequestMapping("/getOccupyBottomList")
    public WeaResult<WeaTable> getOccupyBottomList(@RequestParam("param") String param) {
        // Returns a WeaTable component instead of a map. On failure an empty new WeaTable is
        // returned, so the client always gets a table object.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.getOccupyBottomList(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getOccupyBottomList:", e);
            return new WeaResult<>(500, e.getMessage(), new WeaTable(), false, true);
        }
    }

    /**
     * 自定义开发器获取筛选条件的接口
     */
    @RequestMapping("/getViewDesignerFilters")
    public WeaResult<Map<String, Object>> getViewDesignerFilters(@RequestParam("param") String param) {
        // Raw-Map parsing of plain JSON, sent to the custom designer filter service; a failure
        // returns an empty map.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.getViewDesignerFilters(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getViewDesignerFilters:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap(), false, true);
        }
    }

    /**
     * 根据前端封装的参数获取列表数据
     */
    @RequestMapping("/getDatas")
    public WeaResult<Map<String, Object>> getDatas(@RequestParam("queryDto") String queryDto) {
        // Decrypts queryDto, binds it to a QueryDto and calls the QueryDto overload of
        // getListData. /getListData calls the JSONObject overload with the same kind of encrypted
        // input.
        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            queryDto = encryptionAlgorithm.decrypt(queryDto);

            QueryDto params = JSONObject.parseObject(queryDto, QueryDto.class);
            return WeaResult.success(dataService.getListData(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getDatas:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 根据封装JSON参数获取列表数据
     */
    @RequestMapping("/getDatasJson")
    public WeaResult<Map<String, Object>> getDatasJson(@RequestParam("param") String param) {
        // Decrypts and parses into a JSONObject, taking the same path as /getListData. Both
        // endpoints reach the JSONObject overload with identical input handling.
        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            param = encryptionAlgorithm.decrypt(param);

            JSONObject jsonObject = JSONObject.parseObject(param, JSONObject.class);
            return WeaResult.success(dataService.getListData(jsonObject));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getDatas:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 根据前端封装的参数统计数据
     */
    @RequestMapping("/getDatasStat")
    public WeaResult<Map<String, Object>> getDatasStat(@RequestParam("queryDto") String queryDto) {
        // Decrypted QueryDto sent to the statistics service. /getStatData does the same with a
        // JSONObject.
        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            queryDto = encryptionAlgorithm.decrypt(queryDto);

            QueryDto params = JSONObject.parseObject(queryDto, QueryDto.class);
            return WeaResult.success(dataService.getStatData(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getDatas:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 审批组件查询列表
     */
    @RequestMapping("/getApprovalListData")
    public WeaResult<Map<String, Object>> getApprovalListData(@RequestParam("param") String param) {
        // Decrypts before parsing into a raw Map for the approval list service. The plaintext must
        // be a JSON object, or parsing throws and the handler returns 500.
        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            param = encryptionAlgorithm.decrypt(param);

            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.getApprovalListData(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getApprovalListData:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 获取看板数据
     */
    @RequestMapping("/getKanbanData")
    public WeaResult<Map<String, Object>> getKanbanData(@RequestParam("param") String param) {
        // The only kanban endpoint with encrypted input: it decrypts, parses into a map and loads
        // the board data. The group, card and option endpoints that follow all take plain JSON.
        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            param = encryptionAlgorithm.decrypt(param);

            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.getKanbanData(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getApprovalListData:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 添加看板分组信息
     */
    @RequestMapping("/addGroup")
    public WeaResult<Map<String, Object>> addGroup(@RequestParam("param") String param) {
        // Plain JSON sent to the service that creates a kanban group; the service's map result is
        // returned unchanged.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.addGroup(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:addGroup:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 更新看板分组信息
     */
    @RequestMapping("/updateGroup")
    public WeaResult<Map<String, Object>> updateGroup(@RequestParam("param") String param) {
        // Plain JSON map sent to the group update service; a failure returns 500 with an empty
        // map.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.updateGroup(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:addGroup:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 删除看板分组信息
     */

    @RequestMapping("/deleteGroup")
    public  WeaResult<Map<String, Object>> deleteGroup(@RequestParam("param") String param){
        // Plain JSON map sent to the group delete service, with the same failure shape as addGroup
        // and updateGroup.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.deleteGroup(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:addGroup:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 获取看板按钮信息
     */
    @RequestMapping("/getButtons")
    public WeaResult<Map<String, Object>> getButtons(@RequestParam("param") String param) {
        // Loads kanban button settings from a plain JSON map.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.getButtons(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getButtons:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 获取看板配置数据
     */
    @RequestMapping("/getOptions")
    public WeaResult<Map<String, Object>> getOptions(@RequestParam("param") String param) {
        // Loads kanban option settings from a plain JSON map.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.getOptions(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getOptions:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 获取看板简单搜索配置数据
     */
    @RequestMapping("/getQuickSearch")
    public WeaResult<Map<String, Object>> getQuickSearch(@RequestParam("param") String param) {
        // Returns the quick-search settings for a kanban board; the parameters arrive as an
        // unencrypted JSON map.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.getQuickSearch(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getQuickSearch:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 获取高级搜索配置数据
     */
    @RequestMapping("/getSearch")
    public WeaResult<Map<String, Object>> getSearch(@RequestParam("param") String param) {
        // Returns the advanced search settings, following the same raw-Map pattern.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.getSearch(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getSearch:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 获取看板排序配置数据
     */
    @RequestMapping("/getOrders")
    public WeaResult<Map<String, Object>> getOrders(@RequestParam("param") String param) {
        // Returns the kanban sort settings; a failure returns an empty map with code 500.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.getOrders(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getOrders:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 添加卡片配置信息
     */
    @RequestMapping("/addCard")
    public WeaResult<Map<String, Object>> addCard(@RequestParam("param") String param) {
        // Creates a card configuration from a plain JSON map.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.addCard(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:addCard:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 删除卡片配置信息
     */
    @RequestMapping("/deleteCards")
    public WeaResult<Map<String, Object>> deleteCards(@RequestParam("param") String param) {
        // Deletes card configurations; the map is passed to the service unchanged, so what it may
        // contain is decided there.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.deleteCards(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:deleteCards:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }


    /**
     * 拖拽卡片配置信息
     */
    @RequestMapping("/dragCard")
    public WeaResult<Map<String, Object>> dragCard(@RequestParam("param") String param) {
        // Sends a card drag to the service as a plain JSON map.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.dragCard(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:dragCard:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 移动卡片配置信息
     */
    @RequestMapping("/transferGroupCard")
    public WeaResult<Map<String, Object>> transferGroupCard(@RequestParam("param") String param) {
        // Moves a card between groups according to the plain JSON map.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.transferGroupCard(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:transferGroupCard:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 保存看板配置信息
     */
    @RequestMapping("/saveKanbanOption")
    public WeaResult<Map<String, Object>> saveKanbanOption(@RequestParam("param") String param) {
        // Saves kanban option settings from a plain JSON map.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.saveKanbanOption(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:saveKanbanOption:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }


    /**
     * 获取选择的字段信息
     */
    @RequestMapping("/getSelectFields")
    public WeaResult<Map<String, Object>> getSelectFields(@RequestParam("param") String param) {
        // Returns the selected field details from a plain JSON map.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.getSelectFields(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getSelectFields:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }


    /**
     * 拖拽保存分组
     */
    @RequestMapping("/dragOption")
    public WeaResult<Map<String, Object>> dragOption(@RequestParam("param") String param) {
        // Saves group order after a drag, from a plain JSON map.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.dragOption(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:dragOption:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }


    // Returns the kanban menu from a plain JSON map; a failure returns code 500 and an empty map.
    @RequestMapping("/getKanbanMenu")
    public WeaResult<Map<String, Object>> getKanbanMenu(@RequestParam("param") String param) {
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.getKanbanMenu(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getKanbanMenu:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    // Returns the option menu using the same raw-Map pattern as the other kanban endpoints.
    @RequestMapping("/getOptionMenu")
    public WeaResult<Map<String, Object>> getOptionMenu(@RequestParam("param") String param) {
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.getOptionMenu(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getOptionMenu:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 前台数据源根据配置获取列表数据的方法
     * @param param 参数
     */
    @RequestMapping("/getListDataMap")
    public WeaResult<Map<String, Object>> getListDataMap(@RequestParam("param") String param) {
        // Third way into getListData: plain, unencrypted JSON parsed into a raw Map and passed to
        // the Map overload. /getListData and /getDatas accept only ciphertext for similar
        // requests.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.getListData(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getListData:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 获取卡片的一些信息
     */
    @RequestMapping("/getExtraCardInfo")
    public WeaResult<Map<String, Object>> getExtraCardInfo(@RequestParam("param") String param) {
        // Returns extra card details from a plain JSON map.
        try {
            Map<String, Object> params = JSONObject.parseObject(param, Map.class);
            return WeaResult.success(dataService.getExtraCardInfo(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getExtraCardInfo:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 字段转换
     */
    @RequestMapping("/fieldMapConvert")
    public WeaResult<List<FieldInfoDto>> fieldMapConvert(@RequestParam("fieldInfo") String fieldInfo) {
        // The JSON must match the FieldInfoDtos wrapper. The service turns it into a list of
        // FieldInfoDto, and on failure an empty list is returned.
        try {
            FieldInfoDtos fieldInfoDtos = JSONObject.parseObject(fieldInfo, FieldInfoDtos.class);
            return WeaResult.success(dataService.fieldMapConvert(fieldInfoDtos));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:fieldMapConvert:", e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

    /**
     * 批量获取字段的候选值(下拉框情况)
     */
    @RequestMapping("/getFieldOptionsList")
    public WeaResult<Map<String, List<Map<String, Object>>>> getFieldOptionsList(@RequestParam("fieldOptionQueryList") String fieldOptionQueryList) {
        // Batch version of getFieldOptions: one FieldOptionQueryListDto produces a map from a
        // string key to each option list. A failure returns an empty map rather than a partial
        // result.
        try {
            FieldOptionQueryListDto fieldOptionQueryListDto = JSONObject.parseObject(fieldOptionQueryList, FieldOptionQueryListDto.class);
            return WeaResult.success(dataService.getFieldOptionsList(fieldOptionQueryListDto));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getFieldOptionsList:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * SQL权限校验
     */
    @RequestMapping("/sqlPermissionCheck")
    public WeaResult<Boolean> sqlPermissionCheck(@RequestParam("sqlPermission") String sqlPermission) {
        // The same SqlPermissionEntity JSON shape feeds this endpoint, checkPermissionData and
        // operateData. This one returns only a Boolean, and an exception gives false with code
        // 500.
        try {
            SqlPermissionEntity sqlPermissionEntity = JSONObject.parseObject(sqlPermission, SqlPermissionEntity.class);
            return WeaResult.success(dataService.sqlPermissionCheck(sqlPermissionEntity));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:sqlPermissionCheck:", e);
            return new WeaResult<>(500, e.getMessage(), false, false, true);
        }
    }

    /**
     * 根据表id获取当前人所能操作的数据
     */
    @RequestMapping("/checkPermissionData")
    public WeaResult<Map<String, Object>> checkPermissionData(@RequestParam("sqlPermission") String sqlPermission) {
        // Binds the same SqlPermissionEntity and returns the service's map of data the current
        // user may act on.
        try {
            SqlPermissionEntity sqlPermissionEntity = JSONObject.parseObject(sqlPermission, SqlPermissionEntity.class);
            return WeaResult.success(dataService.checkPermissionData(sqlPermissionEntity));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:sqlPermissionCheck:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 操作数据
     */
    @RequestMapping("/operateData")
    public WeaResult<Map<String, Object>> operateData(@RequestParam("sqlPermission") String sqlPermission) {
        // Binds SqlPermissionEntity again and passes it to the data operation service; any
        // exception returns 500 with an empty map.
        try {
            SqlPermissionEntity sqlPermissionEntity = JSONObject.parseObject(sqlPermission, SqlPermissionEntity.class);
            return WeaResult.success(dataService.operateData(sqlPermissionEntity));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:sqlPermissionCheck:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 数据源条件校验
     */
    @RequestMapping("/conditionCheck")
    public WeaResult<Map<String, Object>> conditionCheck(@RequestParam("dsCondition") String dsCondition) {
        // Parses the condition JSON into a DSConditionCheckDto and returns the service's check
        // result as a map.
        try {
            DSConditionCheckDto dsConditionCheckDto = JSONObject.parseObject(dsCondition, DSConditionCheckDto.class);
            return WeaResult.success(dataService.conditionCheck(dsConditionCheckDto));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:conditionCheck:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 图表获取数据
     */
    @RequestMapping("/getChartData")
    public WeaResult<List<Map<String, Object>>> getChartData(@RequestParam("queryDto") String queryDto){
        // Decrypts queryDto, binds it to a QueryDto and returns the chart rows as a list. A
        // failure returns an empty list.
        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            queryDto = encryptionAlgorithm.decrypt(queryDto);

            QueryDto queryParams = JSONObject.parseObject(queryDto, QueryDto.class);
            return WeaResult.success(dataService.getChartData(queryParams));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getChartData:", e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

    /**
     * 图表获取数据及条数
     */
    @RequestMapping("/getCharDatasWithCount")
    public WeaResult<Map<String, Object>> getCharDatasWithCount(@RequestParam("queryDto") String queryDto){
        // Same decryption and QueryDto binding as getChartData, but the service returns a map
        // holding both the rows and the count.
        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            queryDto = encryptionAlgorithm.decrypt(queryDto);

            QueryDto queryParams = JSONObject.parseObject(queryDto, QueryDto.class);
            return WeaResult.success(dataService.getCharDatasWithCount(queryParams));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getChartData:", e);
            return new WeaResult<>(500, e.getMessage(), new HashMap<>(), false, true);
        }
    }

    /**
     * 获取数据源数据(传参是全部参数都是不加密的)
     */
    @RequestMapping("/getChartDataJSON")
    public WeaResult<List<Map<String, Object>>> getChartDataJSON(@RequestParam("params") String params){
        // Unencrypted version of chart loading. The request parameter is named params, not param,
        // and the JSONObject overload of getChartData is called.
        try {
            JSONObject param = JSONObject.parseObject(params, JSONObject.class);
            return WeaResult.success(dataService.getChartData(param));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getChartDataJSON:", e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

    /**
     * 获取思维导图的init数据(传参是全部参数都是不加密的)
     */
    @RequestMapping("/getInitMindMapData")
    public WeaResult<List<Map<String, Object>>> getInitMindMapData(@RequestParam("params") String params){
        // Plain JSON read from the params parameter into a raw Map and sent to the mind map
        // initial-load service; a failure returns an empty list.
        try {
            Map<String, Object> param = JSONObject.parseObject(params, Map.class);
            return WeaResult.success(dataService.getInitMindMapData(param));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getInitMindMapData:", e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

    /**
     * 获取思维导图的某个分支的数据(传参是全部参数都是不加密的)
     */
    @RequestMapping("/getNextMindMapData")
    public WeaResult<List<Map<String, Object>>> getNextMindMapData(@RequestParam("params") String params){
        // Loads one branch of a mind map from plain JSON. It follows the same params-to-Map
        // pattern as getInitMindMapData, but calls the next-branch service.
        try {
            Map<String, Object> param = JSONObject.parseObject(params, Map.class);
            return WeaResult.success(dataService.getNextMindMapData(param));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getInitMindMapData:", e);
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

}
