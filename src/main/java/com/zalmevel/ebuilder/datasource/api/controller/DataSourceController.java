/*
 * Handles the administration of external data sources under /api/datasource: connectivity checks,
 * listing, saving, fetching one by id, deleting, and a column lookup for custom datasets. Most
 * handlers delegate to ExternalDSService; connect goes through ExternalDSUtil instead, and detail
 * consults LogicBaseCache first. A connection check reports its outcome as 1 or 0 inside a
 * successful WeaResult, not as an error code. saveDatasources reuses testConnect on the same
 * encoded parameter string, so a datasource is stored with its connectability recorded even when
 * the connection fails.
 */
package com.zalmevel.ebuilder.datasource.api.controller;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.datasource.api.dto.ExternalDataSource;
import com.zalmevel.ebuilder.datasource.api.dto.GroupAddColumnVo;
import com.zalmevel.ebuilder.datasource.api.dto.ResultBean;
import com.zalmevel.ebuilder.datasource.api.entity.DsMarkServiceRelation;
import com.zalmevel.ebuilder.datasource.api.service.ExternalDSService;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;
import com.zalmevel.ebuilder.datasource.api.util.ExternalDSUtil;
import com.zalmevel.teams.security.context.UserContext;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.annotations.Param;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping(value="/api/datasource")
@RestController
public class DataSourceController {
    private static final Logger logger = LoggerFactory.getLogger(DataSourceController.class);
    @Autowired
    private ExternalDSUtil externalDSUtil;
    @Autowired
    private ExternalDSService externalDSService;
    @Autowired
    private LogicBaseCache logicBaseCache;

    @RequestMapping(value="/connect")
    public WeaResult<Integer> connect(@RequestParam String id){
        try {
            // init() runs before the static getConection lookup by id. Any exception from either
            // step yields success with 0, and only a clean return yields 1.
            externalDSUtil.init();
            ExternalDSUtil.getConection(id);
        } catch (Exception e) {
            return WeaResult.success(0);
        }
        return WeaResult.success(1);
    }

    @RequestMapping(value="/testConnect")
    public WeaResult<Integer> testConnect(@RequestParam String params){
        try {
            // params must be URL-encoded JSON; it is decoded as UTF-8 and parsed into
            // ExternalDataSource. Decoding, parsing and connection errors are all logged and
            // collapse to 0, so this method never returns a non-success WeaResult.
            ExternalDataSource datasource = JSONObject.parseObject(URLDecoder.decode(params,"UTF-8"), ExternalDataSource.class);
            externalDSService.testConnect(datasource);
        } catch (Exception e) {
            logger.error("[测试连接失败]",e);
            return WeaResult.success(0);
        }
        return WeaResult.success(1);
    }

    @RequestMapping(value="/getDBversion")
    public WeaResult<List<Map>> getDBversion(){
        // Passes the service's database version list straight through, with no error handling.
        List<Map> list = externalDSService.getDBVersion();
        return WeaResult.success(list);
    }

    @RequestMapping(value="/getDatasources")
    public WeaResult<List<Map<String,Object>>> getDatasources(@RequestParam(required = false) String dbType,
                                                               @RequestParam(required = false) String name,
                                                               @RequestParam(required = false) String module) {
        try {
            // The caller's tenant key is passed along with the optional filters. The filters are
            // forwarded as given and may be null.
            String tenantKey = UserContext.getCurrentUser().getTenantKey();
            List<ExternalDataSource> list = externalDSService.getDatasources(dbType,name,module,tenantKey);
            // Each datasource is reduced to dbType, dataSourceId and externalDBName, so no other
            // field reaches this response.
            List<Map<String, Object>> groupList = list.stream().map((dataSource) -> {
                Map<String, Object> item = new HashMap<>();
                item.put("dbType", dataSource.getDbType());
                item.put("dataSourceId", dataSource.getDataSourceId());
                item.put("externalDBName", dataSource.getExternalDBName());
                return item;
            }).collect(Collectors.toList());

            return WeaResult.success(groupList);
        }catch (Exception e){
            // Any failure, including one while reading the current user, returns 500 with an empty
            // list.
            return new WeaResult(500, e.getMessage(), new ArrayList(), false, true);
        }
    }

    @GetMapping("/listDataSources")
    public WeaResult<List<ExternalDataSource>> listDataSources(@RequestParam(required = false) String name,
                                                               @RequestParam(required = false) String module) {
        try {
            // Unlike getDatasources, this returns full ExternalDataSource objects and passes no
            // tenant key.
            return WeaResult.success(externalDSService.listDataSources(name, module));
        } catch (Exception e) {
            return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
        }
    }

    @RequestMapping(value="/saveDatasources")
    public WeaResult<ExternalDataSource> saveDatasources(@RequestParam String params){
        try {
            // params is decoded and parsed here, and testConnect decodes and parses the same
            // original string again to run its test. Handing testConnect already-decoded text
            // would decode it a second time and could alter any % sequences in the JSON.
            ExternalDataSource datasource = JSONObject.parseObject(URLDecoder.decode(params,"UTF-8"), ExternalDataSource.class);
            WeaResult<Integer> connectResult = testConnect(params);
            // testConnect catches its own failures, so a datasource that cannot connect is still
            // saved, with canConnect set to 0. Only decode, parse or save errors reach the 500
            // branch.
            datasource.setCanConnect(connectResult.getData());
            externalDSService.saveOrUpdateDataSource(datasource);
            return WeaResult.success(datasource);
        } catch (Exception e) {
            logger.error("[创建数据源失败]",e);
            return new WeaResult<>(500, e.getMessage(), new ExternalDataSource(), false, true);
        }
    }

    @GetMapping("detail")
    public WeaResult<ExternalDataSource> getDataSourceById(@Param("id") Long id){
        try {
            Long employeeId = UserContext.getCurrentUser().getEmployeeId();
            // The cache lookup key is the id as a string. An entry that names an application is
            // answered from the cache; otherwise the stored datasource is loaded by id.
            DsMarkServiceRelation markServerWithId = logicBaseCache.getMarkServerWithId(String.valueOf(id));
            ExternalDataSource esbdb = new ExternalDataSource();
            // For an application-backed entry, only id, externalDBName and name are filled, and
            // both names come from the application mark name. This branch never assigns creator.
            if (StringUtils.isNotEmpty(markServerWithId.getApplication())) {
                esbdb.setId(String.valueOf(id));
                esbdb.setExternalDBName(markServerWithId.getApplicationMarkName());
                esbdb.setName(markServerWithId.getApplicationMarkName());
            } else {
                esbdb = externalDSService.getESBDBById(id);
            }
            String creator = esbdb.getCreator();
            // hasRole is 1 only when creator equals the current employee id as a string:
            // employeeId 42 with creator "42" gives 1, and with creator "7" gives 0. When creator
            // is empty, hasRole is left as it was.
            if(StringUtils.isNotEmpty(creator)){
                esbdb.setHasRole(employeeId.toString().equals(creator) ? 1 : 0);
            }
            return WeaResult.success(esbdb);
        } catch (Exception e) {
            return new WeaResult<ExternalDataSource>(500, e.getMessage(), new ExternalDataSource(), false, true);
        }
    }

    @GetMapping("del")
    public WeaResult<String> delDataSource(@Param("id") Long id){
        try {
            // Deletes by id and returns the literal "success"; errors return 500 with an empty
            // string.
            externalDSService.delDataSource(id);
            return WeaResult.success("success");
        } catch (Exception e) {
            return new WeaResult<String>(500, e.getMessage(), "", false, true);
        }

    }

    @PostMapping("/customDataset/findGroupAddclounm")
    public ResultBean findGroupAddColumn(@RequestBody GroupAddColumnVo groupAddColumnVo) {
        // The column list is looked up by the key field of the request body. This handler returns
        // a ResultBean rather than a WeaResult and has no catch, so service exceptions propagate.
        List<Map<String, Object>> groupAddclounm = externalDSService.findGroupAddclounm(groupAddColumnVo.getKey());
        return new ResultBean(groupAddclounm);
    }
}
