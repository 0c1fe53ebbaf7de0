/*
 * Routes permission-rule operations (add, list, detail, update, delete, sort) either to the local
 * permission engine through PermissionDataFrontService or to another service over REST. Each
 * public operation first calls checkTargetService, which picks the owning service for the source
 * type and records that service's REST base path in the shared static pathMap. A true result keeps
 * the work local; a false one makes the method post form parameters to the path built by
 * getUriStr, check that the WeaResult code is 200 and unwrap its data. The class also keeps the
 * mapping between table ids and permission-engine ids, and produces permission-filtered SQL and
 * WHERE clauses through the permission engine.
 */
package com.zalmevel.ebuilder.datasource.api.service;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.permission.service.PermissionDataFrontService;
import com.zalmevel.common.component.permission.table.model.PermissionFormListParam;
import com.zalmevel.common.component.permission.table.model.ShowColumn;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.mybatis.permission.impl.BaseDataPermissionServicePerformance;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.common.mybatis.permission.tool.ToolPermissionShareBeanTransfer;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.datasource.api.dao.DsTablePermissionRelationMapper;
import com.zalmevel.ebuilder.datasource.api.entity.DsMarkServiceRelation;
import com.zalmevel.ebuilder.datasource.api.entity.DsTablePermissionRelation;
import com.zalmevel.ebuilder.datasource.api.entity.PermissionSqlParam;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PermissionServiceImpl implements PermissionService {

    @Autowired
    private PermissionDataFrontService permissionDataFrontService;
    @Autowired
    private LogicBaseCache logicBaseCache;
    @Autowired
    private CommonRestService commonRestService;
    /**
     * Static and shared by every instance and thread: checkTargetService writes it and getUriStr
     * reads it. Keys are either a SourceType name (fixed routes) or a groupId (LOGIC routes), and
     * values are REST base paths.
     */
    private static final Map<String, String> pathMap = new ConcurrentHashMap<>();
    @Autowired
    private DsTablePermissionRelationMapper dsTablePermissionRelationMapper;

    /**
     * 设置uri
     *
     * @param sourceType 参数
     * @param groupId    参数
     * @param interfaceName    参数
     * @return java.lang.String
     */
    private String getUriStr(SourceType sourceType, String groupId, String interfaceName) {
        // The entry keyed by the source type name wins, and the groupId entry is used only when
        // none exists. For LOGIC, checkTargetService stores the path under groupId alone, so that
        // is the entry found. Both lookups depend on checkTargetService having run for this source
        // type or group first. Example: FORM with "table/add" gives
        // "/sapi/ebuilder/form/ds/pr/table/add".
        String path = pathMap.get(sourceType.name()) == null ? pathMap.get(groupId) : pathMap.get(sourceType.name());
        return path + "/" + interfaceName;
    }

    /**
     * 获取真正的读写目标路由
     *
     * @param sourceType 参数
     * @param groupId    参数
     * @return boolean
     */
    private boolean checkTargetService(SourceType sourceType, String groupId) {
        String realGroupId;
        // EXTERNAL, INNERAPI, EXTERNALDATASET and ETEAMS all share one service name and one base
        // path. Each call rewrites the pathMap entry with the same value, so repeated calls leave
        // the map unchanged.
        if (sourceType == SourceType.EXTERNAL || sourceType == SourceType.INNERAPI || sourceType == SourceType.EXTERNALDATASET || sourceType == SourceType.ETEAMS) {
            realGroupId = "weaver-datasource-service";
            pathMap.put(sourceType.name(), "/sapi/datasource/ds/pr");
        } else if (sourceType == SourceType.BIDS) {
            realGroupId = "weaver-analyze-service";
            pathMap.put(sourceType.name(), "/sapi/analyze/ds/pr");
        } else if (sourceType == SourceType.FORM) {
            realGroupId = "weaver-ebuilder-form-service";
            pathMap.put(sourceType.name(), "/sapi/ebuilder/form/ds/pr");
        } else if (sourceType == SourceType.LOGIC) {
            // For LOGIC, both the application name and the route come from the cache lookup for
            // this groupId. The path is then built as "/sapi/" + route + "/ds/pr". Example: route
            // "abc" gives "/sapi/abc/ds/pr", stored under the groupId.
            DsMarkServiceRelation dsMarkServiceRelation = logicBaseCache.getRealGroupId(groupId);
            realGroupId = dsMarkServiceRelation.getApplication();
            String route = dsMarkServiceRelation.getRoute();
            pathMap.put(groupId, "/sapi/" + route + "/ds/pr");
        } else {
            // Any source type not listed above is rejected here, before pathMap is touched or any
            // routing decision is made.
            throw new WeaException("the sourceType is error :" + sourceType.name());
        }
        // The callers read the result this way: true sends the request to the local permission
        // engine, and false forwards it over REST to the path registered above.
        return logicBaseCache.checkTargetService(realGroupId);
    }

    /**
     * 新增权限关系
     *
     * @param groupId           参数
     * @param sourceType        参数
     * @param permissionList 参数
     * @return java.util.Map<java.lang.String, java.lang.String>
     */
    @Override
    public Map<String, String> tableAdd(String groupId, SourceType sourceType, List<Map<String, Object>> permissionList) {

        // The local branch converts the raw maps into engine beans and fills in missing values
        // before the batch add. The remote branch instead sends the original maps as JSON.
        if (checkTargetService(sourceType, groupId)) {

            //转换借口传参为权限引擎需要的参数
            List<PermissionShareBean> permissionShareBeanList = new ToolPermissionShareBeanTransfer().transferList(permissionList);
            // Missing source-create, create and update times each default to the current time, and
            // a missing target role level defaults to 0. Each timestamp comes from its own
            // LocalDateTime.now() call, so the three values can differ slightly.
            for (PermissionShareBean permissionShareBean : permissionShareBeanList) {
                if (permissionShareBean.getSourceCreateTime() == null) {
                    permissionShareBean.setSourceCreateTime(Timestamp.valueOf(LocalDateTime.now()));
                }
                if (permissionShareBean.getCreateTime() == null) {
                    permissionShareBean.setCreateTime(Timestamp.valueOf(LocalDateTime.now()));
                }
                if (permissionShareBean.getUpdateTime() == null) {
                    permissionShareBean.setUpdateTime(Timestamp.valueOf(LocalDateTime.now()));
                }
                if (permissionShareBean.getTargetRoleLevel() == null) {
                    permissionShareBean.setTargetRoleLevel(0);
                }
            }

            return permissionDataFrontService.addList(permissionShareBeanList);

        } else {

            HashMap<String, Object> params = new HashMap<>(4);
            // The group key sent to the remote service is the first entry's sourceId, turned into
            // a string by Util.null2String. An empty permissionList throws at get(0) here.
            String sourceId = Util.null2String(permissionList.get(0).get("sourceId"));
            params.put("groupId", groupId);
            params.put("sourceType", sourceType);
            params.put("permissionParams", JSONObject.toJSONString(permissionList));
            params.put("groupKey", sourceId);
            WeaResult<Map<String, String>> weaResult = commonRestService.postForForm("", getUriStr(sourceType, groupId, "table/add"), WeaResult.class, params);
            // A code other than 200 throws a WeaException that carries the whole serialized
            // response. Otherwise the response's data map is returned as it is.
            if (weaResult.getCode() != 200) {
                throw new WeaException("tableAddError:" + JSONObject.toJSONString(weaResult));
            }
            return weaResult.getData();
        }
    }

    @Override
    public Map<String, Object> tableAppletList(String groupId, SourceType sourceType, PermissionFormListParam permissionFormListParam) {

        if (checkTargetService(sourceType, groupId)) {

            String permissionId = permissionFormListParam.getPermissionId();
            // permissionId is the only filter that is required. A null or empty value stops the
            // call before any paging or query setup.
            if (StringUtils.isEmpty(permissionId)) {
                throw new WeaException(" the params is incomplete ");
            }
            //分页信息获取
            long current = permissionFormListParam.getCurrent();
            int pageSize = permissionFormListParam.getPageSize();
            //过滤参数获取
            long id = permissionFormListParam.getId();
            String keywords = permissionFormListParam.getKeywords();
            Integer permissionType = permissionFormListParam.getPermissionType();
            // The page is built straight from the caller's current page and page size, so paging
            // follows the values sent by the client.
            Page<PermissionShareBean> page = new Page<>(current, pageSize);
            Map<String, Object> map = new HashMap<>();
            map.put("permissionId", permissionId);
            map.put("id", id);
            map.put("keywords", keywords);
            map.put("permissionType", permissionType);
            // Three display columns (object type, object and security level) take 35%, 35% and 30%
            // of the width, which adds up to 100%. Their headers come from SystemEnv label
            // lookups.
            List<ShowColumn> showColumns = new ArrayList<>();
            ShowColumn showColumn1 = new ShowColumn();
            showColumn1.setDataIndex("objType");
            showColumn1.setShowColumnName(SystemEnv.getHtmlLabelName(201028L, "对象类型"));
            showColumn1.setShowColumnWidth("35%");
            showColumns.add(showColumn1);
            ShowColumn showColumn2 = new ShowColumn();
            showColumn2.setDataIndex("obj_id");
            showColumn2.setShowColumnName(SystemEnv.getHtmlLabelName(160883L, "对象"));
            showColumn2.setShowColumnWidth("35%");
            showColumns.add(showColumn2);
            ShowColumn showColumn3 = new ShowColumn();
            showColumn3.setDataIndex("level");
            showColumn3.setShowColumnName(SystemEnv.getHtmlLabelName(201029L, "安全级别"));
            showColumn3.setShowColumnWidth("30%");
            showColumns.add(showColumn3);
            map.put("showColumns", showColumns);
            // A null result from the applet query is turned into an exception, so callers of the
            // local branch never receive null.
            Map<String, Object> result = permissionDataFrontService.queryApplet(page, map);

            if (result == null) {
                throw new WeaException("tableAppletListError:" + JSONObject.toJSONString(result));
            } else {
                return result;
            }

        } else {
            HashMap<String, Object> params = new HashMap<>(4);
            String sourceId = permissionFormListParam.getSourceId();
            params.put("groupId", groupId);
            params.put("sourceType", sourceType);
            // The whole parameter object is sent as one JSON string. The receiving service gets
            // the same paging and filter fields that the local branch reads here.
            params.put("permissionFormListParam", JSONObject.toJSONString(permissionFormListParam));
            params.put("groupKey", sourceId);
            WeaResult<Map<String, Object>> weaResult = commonRestService.postForForm("", getUriStr(sourceType, groupId, "table/list/applet"), WeaResult.class, params);
            if (weaResult.getCode() != 200) {
                throw new WeaException("tableAddError:" + JSONObject.toJSONString(weaResult));
            }
            return weaResult.getData();
        }
    }

    /**
     * 列表数据获取
     */
    @Override
    public WeaTable tableList(String groupId, SourceType sourceType, PermissionFormListParam permissionFormListParam) {

        if (checkTargetService(sourceType, groupId)) {

            String permissionId = permissionFormListParam.getPermissionId();
            if (StringUtils.isEmpty(permissionId)) {
                throw new WeaException(" the params is incomplete ");
            }
            //分页信息获取
            long current = permissionFormListParam.getCurrent();
            int pageSize = permissionFormListParam.getPageSize();
            //过滤参数获取
            long id = permissionFormListParam.getId();
            String keywords = permissionFormListParam.getKeywords();
            // Same setup as tableAppletList, except that no permissionType filter is added, and
            // the query goes to queryByShareBrowser, which returns a WeaTable.
            Page<PermissionShareBean> page = new Page<>(current, pageSize);
            Map<String, Object> map = new HashMap<>();
            map.put("permissionId", permissionId);
            map.put("id", id);
            map.put("keywords", keywords);
            List<ShowColumn> showColumns = new ArrayList<>();
            ShowColumn showColumn1 = new ShowColumn();
            showColumn1.setDataIndex("objType");
            showColumn1.setShowColumnName(SystemEnv.getHtmlLabelName(201028L, "对象类型"));
            showColumn1.setShowColumnWidth("35%");
            showColumns.add(showColumn1);
            ShowColumn showColumn2 = new ShowColumn();
            showColumn2.setDataIndex("obj_id");
            showColumn2.setShowColumnName(SystemEnv.getHtmlLabelName(160883L, "对象"));
            showColumn2.setShowColumnWidth("35%");
            showColumns.add(showColumn2);
            ShowColumn showColumn3 = new ShowColumn();
            showColumn3.setDataIndex("level");
            showColumn3.setShowColumnName(SystemEnv.getHtmlLabelName(201029L, "安全级别"));
            showColumn3.setShowColumnWidth("30%");
            showColumns.add(showColumn3);
            map.put("showColumns", showColumns);
            map.put("showColumns ", showColumns);
            // A null WeaTable from the share-browser query is turned into an exception rather than
            // passed back.
            WeaTable result = permissionDataFrontService.queryByShareBrowser(page, map);

            if (result == null) {
                throw new WeaException("tableListError:" + JSONObject.toJSONString(result));
            } else {
                return result;
            }

        } else {
            HashMap<String, Object> params = new HashMap<>(4);
            String sourceId = permissionFormListParam.getSourceId();
            params.put("groupId", groupId);
            params.put("sourceType", sourceType);
            params.put("permissionFormListParam", JSONObject.toJSONString(permissionFormListParam));
            params.put("groupKey", sourceId);
            WeaResult weaResult = commonRestService.postForForm("", getUriStr(sourceType, groupId, "table/list/new"), WeaResult.class, params);
            if (weaResult.getCode() != 200) {
                throw new WeaException("tableListError:" + JSONObject.toJSONString(weaResult));
            }
            // The response is read into the raw WeaResult class, so its data is not typed as
            // WeaTable. Writing the data to JSON and parsing it again as WeaTable converts it.
            return JSONObject.parseObject(JSONObject.toJSONString(weaResult.getData()), WeaTable.class);
        }
    }

    @Override
    public WeaForm tableLInfo(String groupId, SourceType sourceType, PermissionFormListParam permissionFormListParam) {
        if (checkTargetService(sourceType, groupId)) {
            // The numeric id is passed as its decimal string, so id 42 becomes "42", together with
            // the permissionId.
            return permissionDataFrontService.queryById(permissionFormListParam.getPermissionId(), String.valueOf(permissionFormListParam.getId()));

        } else {
            HashMap<String, Object> params = new HashMap<>(4);
            String sourceId = permissionFormListParam.getSourceId();
            params.put("groupId", groupId);
            params.put("sourceType", sourceType);
            params.put("permissionFormListParam", JSONObject.toJSONString(permissionFormListParam));
            params.put("groupKey", sourceId);
            WeaResult weaResult = commonRestService.postForForm("", getUriStr(sourceType, groupId,"table/info"), WeaResult.class, params);
            if (weaResult.getCode() != 200) {
                throw new WeaException("tableListError:" + JSONObject.toJSONString(weaResult));
            }
            // Same JSON round trip as in tableList, this time to turn the untyped response data
            // into a WeaForm.
            return JSONObject.parseObject(JSONObject.toJSONString(weaResult.getData()), WeaForm.class);
        }
    }

    @Override
    public Boolean tableUpdate(String groupId, SourceType sourceType, Map<String, Object> map) {
        // The conversion runs before routing, because both branches read from the converted list.
        // An empty list throws at get(0) in either branch.
        List<PermissionShareBean> list = new ToolPermissionShareBeanTransfer().transferList(map);

        if (checkTargetService(sourceType, groupId)) {
            PermissionShareBean permissionShareBean = list.get(0);
            // With more than one bean, the update is done as a replace. Every rule under the first
            // bean's permissionId and shareKey is deleted, and then the whole list is added again.
            if (list.size() > 1) {
                permissionDataFrontService.delete(permissionShareBean.getPermissionId(), permissionShareBean.getShareKey());
                // Ids are cleared before the re-add, so the beans no longer carry the ids of the
                // rules that were just deleted.
                for (PermissionShareBean dto : list) {
                    dto.setId(null);
                }
                return permissionDataFrontService.add(list);
            } else {
                // With a single bean, a non-empty shareKey in the request map becomes the bean's
                // id before the update. A value that is not a number makes Long.valueOf throw a
                // NumberFormatException.
                if (ObjectUtils.isNotEmpty(map.get("shareKey"))) {
                    permissionShareBean.setId(Long.valueOf(map.get("shareKey").toString()));
                }
                return permissionDataFrontService.update(permissionShareBean);
            }
        } else {
            HashMap<String, Object> params = new HashMap<>(4);
            // The remote group key is taken from the first converted bean, while the remote
            // service gets the original request map as JSON.
            String sourceId = Util.null2String(list.get(0).getSourceId());
            params.put("groupId", groupId);
            params.put("sourceType", sourceType);
            params.put("params", JSONObject.toJSONString(map));
            params.put("groupKey", sourceId);
            WeaResult<Boolean> weaResult = commonRestService.postForForm("", getUriStr(sourceType, groupId,"table/update"), WeaResult.class, params);
            if (weaResult.getCode() != 200) {
                throw new WeaException("tableListError:" + JSONObject.toJSONString(weaResult));
            }
            return weaResult.getData();
        }
    }

    @Override
    public Object tableDelete(String groupId, SourceType sourceType, PermissionFormListParam permissionFormListParam) {

        if (checkTargetService(sourceType, groupId)) {

            String permissionId = permissionFormListParam.getPermissionId();
            String ids = permissionFormListParam.getIds();
            // Missing permissionId or ids gives back a failure WeaResult with code 500 instead of
            // throwing. That is why this method returns Object.
            if (StringUtils.isEmpty(permissionId) || StringUtils.isEmpty(ids)) {
                return WeaResult.fail(500, SystemEnv.getHtmlLabelName(201026L, "入参不全"), true);
            }
            // The engine is asked to delete every rule in ids under permissionId. A false result
            // is turned into an exception, so a normal return from this branch is always true.
            boolean result = permissionDataFrontService.delete(permissionId, ids);
            if (!result) {
                throw new WeaException("tableDeleteError:" + result);
            }
            return result;

        } else {
            HashMap<String, Object> params = new HashMap<>(4);
            String sourceId = Util.null2String(permissionFormListParam.getSourceId());
            params.put("groupId", groupId);
            params.put("sourceType", sourceType);
            params.put("permissionFormListParam", JSONObject.toJSONString(permissionFormListParam));
            params.put("groupKey", sourceId);
            WeaResult<Boolean> weaResult = commonRestService.postForForm("", getUriStr(sourceType, groupId,"table/delete"), WeaResult.class, params);
            if (weaResult.getCode() != 200) {
                throw new WeaException("tableListError:" + JSONObject.toJSONString(weaResult));
            }
            return weaResult.getData();
        }
    }

    @Override
    public Object tableDeletePermission(String groupId, SourceType sourceType, List<Map<String, Object>> list) {
        List<PermissionShareBean> permissionShareBean = new ToolPermissionShareBeanTransfer().transferList(list);

        if (checkTargetService(sourceType, groupId)) {
            // Each bean is deleted with its own engine call. The local branch returns an empty
            // string and has no aggregate success flag.
            for (PermissionShareBean bean : permissionShareBean) {
                permissionDataFrontService.deletePermission(bean);
            }
            return "";

        } else {
            HashMap<String, Object> params = new HashMap<>(4);
            // As in tableUpdate, the group key comes from the first converted bean. The remote
            // side still receives the original list of maps.
            String sourceId = Util.null2String(permissionShareBean.get(0).getSourceId());
            params.put("groupId", groupId);
            params.put("sourceType", sourceType);
            params.put("params", JSONObject.toJSONString(list));
            params.put("groupKey", sourceId);
            WeaResult<Boolean> weaResult = commonRestService.postForForm("", getUriStr(sourceType, groupId,"table/deletePermission"), WeaResult.class, params);
            if (weaResult.getCode() != 200) {
                throw new WeaException("tableListError:" + JSONObject.toJSONString(weaResult));
            }
            return weaResult.getData();
        }
    }

    @Override
    public Boolean tableSort(String groupId, SourceType sourceType, PermissionShareBean permissionShareBean) {

        if (checkTargetService(sourceType, groupId)) {
            // Sorting is passed straight to the engine with the bean as given. No parameter check
            // is made in either branch.
            return permissionDataFrontService.sort(permissionShareBean);

        } else {
            HashMap<String, Object> params = new HashMap<>(4);
            String sourceId = Util.null2String(permissionShareBean.getSourceId());
            params.put("groupId", groupId);
            params.put("sourceType", sourceType);
            params.put("permissionShareBean", JSONObject.toJSONString(permissionShareBean));
            params.put("groupKey", sourceId);
            WeaResult<Boolean> weaResult = commonRestService.postForForm("", getUriStr(sourceType, groupId,"table/sort"), WeaResult.class, params);
            if (weaResult.getCode() != 200) {
                throw new WeaException("tableListError:" + JSONObject.toJSONString(weaResult));
            }
            return weaResult.getData();
        }
    }

    /**
     * 查询tableId和id的关系
     *
     * @param sourceType params
     * @param groupId    params
     * @param ids        params
     * @return java.util.Map<java.lang.String, java.lang.Long>
     */
    @Override
    public Map<String, Long> getIdByTableIds(SourceType sourceType, String groupId, List<String> ids) {

        //判断查询地址
        if (logicBaseCache.checkTargetService("weaver-datasource-service")) {
            // This method decides where to run by checking the datasource service directly, not
            // through checkTargetService. Locally, only EXTERNAL and LOGIC sources are looked up,
            // and every other type gets an empty map.
            if (SourceType.EXTERNAL != sourceType && SourceType.LOGIC != sourceType) {
                return new HashMap<>();
            }
            Map<String, Long> reultMap = new HashMap<>();
            // Lists longer than 1000 ids are queried in chunks of 999; for example, 2500 ids
            // become three queries of 999, 999 and 502. A list of exactly 1000 ids still goes in a
            // single query.
            if (ids.size() > 1000) {
                List<List<String>> partition = Lists.partition(ids, 999);
                for (List<String> tableIds : partition) {
                    List<DsTablePermissionRelation> groupIdAndTableIds = dsTablePermissionRelationMapper.getInfoByGroupIdAndTableIds(sourceType, groupId, tableIds);
                    // Results are keyed by tableId with the relation id as value. Collectors.toMap
                    // throws an IllegalStateException if two rows share a tableId, and a later
                    // chunk's putAll overwrites any key that is already present.
                    reultMap.putAll(groupIdAndTableIds.stream().collect(Collectors.toMap(DsTablePermissionRelation::getTableId, DsTablePermissionRelation::getId)));
                }
                return reultMap;
            } else {
                List<DsTablePermissionRelation> groupIdAndTableIds = dsTablePermissionRelationMapper.getInfoByGroupIdAndTableIds(sourceType, groupId, ids);
                return groupIdAndTableIds.stream().collect(Collectors.toMap(DsTablePermissionRelation::getTableId, DsTablePermissionRelation::getId));
            }
        } else {
            Map<String, Object> params = new HashMap<>(3);
            params.put("groupId", groupId);
            params.put("sourceType", sourceType);
            params.put("ids", JSONObject.toJSONString(ids));
            // The remote call goes to a fixed datasource-service path, not through pathMap. A code
            // other than 200 throws with the response message.
            WeaResult<Map<String, Long>> result = commonRestService.postForForm("/sapi/datasource/ds/pr/getIdByTableIds", WeaResult.class, params);
            if (result.getCode() == 200) {
                return result.getData();
            } else {
                throw new WeaException("query table permission relation error:" + result.getMsg());
            }
        }
    }

    /**
     * 当sourceType为外部数据集与逻辑模型时，替换tableId与权限引擎中存在的id的对应关系
     *
     * @param sourceType params
     * @param groupId    params
     * @param paramMap   params
     * @return java.util.List<java.util.Map>
     */
    @Override
    public List<Map> replaceId(String groupId, SourceType sourceType, List<Map> paramMap) {
        // Only EXTERNAL and LOGIC sources are rewritten. Any other type falls through and the list
        // is returned untouched.
        if(SourceType.EXTERNAL == sourceType || SourceType.LOGIC == sourceType) {
            List<String> tableIdList = paramMap.stream().map(e -> Util.null2String(e.get("sourceId"))).collect(Collectors.toList());
            // For these two group ids (compared without case), the entries are returned with their
            // original ids and no lookup is done.
            if (StringUtils.equalsIgnoreCase(groupId, "weaver-ebuilder-form-service") || StringUtils.equalsIgnoreCase(groupId, "weaver-formreport-service")) {
                return paramMap;
            } else {
                Map<String, Long> tableIdMap = getIdByTableIds(sourceType, groupId, tableIdList);
                if(MapUtils.isNotEmpty(tableIdMap)){
                    // The entries are changed in place. Both "id" and "sourceId" are replaced when
                    // their string form is a key in the mapping. Example: sourceId "t1" mapped to
                    // 88 makes the entry's sourceId the Long 88, while an id with no mapping keeps
                    // its value.
                    for (Map map : paramMap) {
                        String id = Util.null2String(map.get("id"));
                        if (StringUtils.isNotEmpty(id) && !Objects.isNull(tableIdMap.get(id))){
                            map.put("id", tableIdMap.get(id));
                        }
                        String sourceId = Util.null2String(map.get("sourceId"));
                        if (StringUtils.isNotEmpty(sourceId) && !Objects.isNull(tableIdMap.get(sourceId))){
                            map.put("sourceId", tableIdMap.get(sourceId));
                        }
                    }
                }
            }
        }
        // The same list instance comes back in every case, so the caller's maps carry any
        // replacements that were made.
        return paramMap;
    }

    /**
     * 批量插入权限引擎id与tableId的对应关系
     */
    @Override
    public void insertTablePermissionRelation(List<DsTablePermissionRelation> tablePermissionRelations) {
        // When the datasource service check passes, the relations are batch-inserted through the
        // local mapper. Otherwise they are posted as JSON to that service's fixed insert path.
        if(logicBaseCache.checkTargetService("weaver-datasource-service")){
            dsTablePermissionRelationMapper.insertTablePermissionRelationBache(tablePermissionRelations);
        }else{
            Map<String, Object> params = new HashMap<>(2);
            params.put("tablePermissionRelations", JSONObject.toJSONString(tablePermissionRelations));
            commonRestService.postForForm("/sapi/datasource/ds/pr/insertTablePermissionRelation", WeaResult.class, params);
        }
    }


    /**
     * 清理权限关系
     */
    @Override
    public void clearTablePermissionRelation(SourceType sourceType, String groupId, List<String> tableIds) {
        // Clearing always goes through the local mapper, without the service check used by
        // getIdByTableIds and insertTablePermissionRelation.
        dsTablePermissionRelationMapper.clearTablePermissionRelation(sourceType, groupId, tableIds);
    }

    /**
     * 根据原有的sql语句及数据获取到权限引擎处理过的带权限的sql语句
     *
     * @param permissionSqlParam params
     * @return java.lang.String
     */
    @Override
    public String getPermissionSql(PermissionSqlParam permissionSqlParam) {
        // A new engine instance is built for each call, with an empty parameter list, so only the
        // SQL text and the annotation values below shape the result.
        BaseDataPermissionServicePerformance performance = new BaseDataPermissionServicePerformance();
        String permissionKey = permissionSqlParam.getPermissionKey();
        String sql = permissionSqlParam.getSql();
        List<Map<String, Object>> paramsMap = new ArrayList<>();
        Map<String, String> annotationValueMap = new HashMap<>();
        // The data identifier is fixed to "datasource_view", and the main table alias is fixed to
        // "ds".
        annotationValueMap.put("permissionId", "datasource_view"); //数据标识
        if (StringUtils.isNotEmpty(permissionKey)) {
            annotationValueMap.put("permissionKey", permissionKey); //数据库表的字段和对应别名
        } else {
            // When no key is given, the column name "permissionId" is used as the permission key.
            annotationValueMap.put("permissionKey", "permissionId");
        }
        annotationValueMap.put("mainDataTable", "ds");//主表别名
        return performance.getSqlExecuteStr(sql, paramsMap, annotationValueMap);
    }

    /**
     * 根据原有的sql语句及数据获取到权限引擎处理过的带权限的where字句
     */
    @Override
    public String getPermissionWhereSql(PermissionSqlParam permissionSqlParam) {
        // A fixed placeholder query is run through getPermissionSql so that only the permission
        // condition the engine adds needs to be kept.
        String sql = "SELECT PERMISSIONID FROM PLACE_HOLDER_TABLE";
        // This overwrites the sql field of the caller's parameter object, and the value stays set
        // after the call.
        permissionSqlParam.setSql(sql);
        String permissionSql = getPermissionSql(permissionSqlParam);
        // The placeholder text is removed and everything from the first "(" onward is kept. For
        // example, a result of the placeholder query followed by " WHERE (a = 1)" gives "(a = 1)".
        // If no "(" is present, indexOf gives -1 and substring throws.
        String replace = permissionSql.replace(sql, "");
        return replace.substring(replace.indexOf("("));
    }
}
