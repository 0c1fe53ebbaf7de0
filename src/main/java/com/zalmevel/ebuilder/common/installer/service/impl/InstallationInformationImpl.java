/*
 * Reports the install state of an app's forms by querying the application_custom table joined to
 * application_setting through the data set service. Both public methods first turn the appid into
 * form ids with the mapper. If the mapper returns nothing, they use the appid itself. They then
 * put those ids into an IN clause and pass the SQL to executeDatasource. That helper
 * Base64-encodes the SQL, picks a group key, runs the SQL as a logic source, logs the raw response
 * and returns its "records" list.
 */
package com.zalmevel.ebuilder.common.installer.service.impl;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.installer.dao.InstallationInformationMapper;
import com.zalmevel.ebuilder.common.installer.service.InstallationInformation;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 安装报告查询
 */
@Service
public class InstallationInformationImpl implements InstallationInformation {

    private static final Logger logger = LoggerFactory.getLogger(InstallationInformationImpl.class);

    @Autowired
    private InstallationInformationMapper installationInformationMapper;

    @Resource
    private DataSetService dataSetService;

    @Resource
    private GeneralUtil generalUtil;

    @Override
    public WeaResult<List<Map<String,Object>>> getInstallationTenanKey(Long appid) {
        if (Objects.isNull(appid)) {
            throw new RuntimeException("error,appid is null");
        }
        // A null or empty id list from the mapper becomes a single-element list holding the appid,
        // so the IN clause is never empty.
        List<String> newExportIds = installationInformationMapper.getListIds(appid);
        if (CollectionUtils.isEmpty(newExportIds)) {
            newExportIds = new ArrayList<>();
            newExportIds.add(String.valueOf(appid));
        }
        StringBuilder sb = new StringBuilder();
        // The ids are joined with commas straight into the SQL, e.g. ["12","15"] gives "IN ( 12,15
        // )". The {$publicdb} placeholder is left in the text as written.
        sb.append("select cs.tenant_key as tenantKey,st.STATUS as stauts from {$publicdb}.application_custom as cs ")
                .append("INNER JOIN {$publicdb}.application_setting as st on cs.sys_menu_id = st.module_id ")
                .append("where cs.form_id IN ( ").append(String.join(",", newExportIds) ).append(" ) ");
        String serviceName = "weaver-basic-web-service";
        // Passing "0" here means the group key is "0" whether or not the service counts as a
        // publish-kit server, because executeDatasource falls back to "0" too.
        List<Map<String, Object>> mapList = executeDatasource(serviceName,sb.toString(),"0");
        return WeaResult.success(mapList);
    }

    @Override
    public WeaResult<List<Map<String, Object>>> getTenantKeyIsInstallation(Long appid, String tenantKey) {
        if (Objects.isNull(appid)) {
            throw new RuntimeException("error,appid is null");
        }
        if (Objects.isNull(tenantKey)) {
            throw new RuntimeException("error,tenantKey is null");
        }
        // The tenantKey only narrows this id lookup. The SQL below has no tenant filter, so its
        // rows can still carry other tenant keys for the same form ids.
        List<String> newExportIds = installationInformationMapper.getListIdsByTK(appid, tenantKey);
        if (CollectionUtils.isEmpty(newExportIds)) {
            newExportIds = new ArrayList<>();
            newExportIds.add(String.valueOf(appid));
        }
        StringBuilder sb = new StringBuilder();
        // Unlike the tenant-key query, the table names here have no {$publicdb} prefix. The query
        // also returns the form id, form name and update time.
        sb.append("select cs.form_id as appid,cs.form_name as name,cs.tenant_key as tenantKey,st.STATUS as stauts,cs.update_time as update_time from application_custom as cs ")
          .append("INNER JOIN application_setting as st on cs.sys_menu_id = st.module_id ")
          .append("where cs.form_id IN ( ").append(String.join(",", newExportIds)).append(" ) ");
        String serviceName = "weaver-basic-web-service";
        List<Map<String, Object>> mapList = executeDatasource(serviceName,sb.toString(),"0");
        return WeaResult.success(mapList);
    }


    private List<Map<String,Object>> executeDatasource (String serviceName, String sql, String publishkitGroupKey) {
        ExecuteSqlEntity entity = new ExecuteSqlEntity();
        entity.setGroupId(serviceName);
        entity.setSql(Base64.encode(sql));
        entity.setSourceType(SourceType.LOGIC);
        // The real service name decides the group key. Only a publish-kit server gets the caller's
        // key; every other server gets "0".
        entity.setGroupKey(ImportUtils.judgePublishKitServer(generalUtil.getRealServiceName(serviceName))? publishkitGroupKey:"0");
        Map<String, Object> resultMap = dataSetService.executeSql(entity);
        String status = String.valueOf(resultMap.get("status"));
        // The records are read before the status is checked. On "FAIL" the message is logged with
        // a fresh Exception for the stack trace, and whatever "records" holds, possibly null, is
        // still returned.
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("records");
        if ("FAIL".equals(status)) {
            logger.error("数据源执行sql异常" + resultMap.get("message"), new Exception());
        }
        // The whole response is serialized to JSON only when info logging is on.
        if (logger.isInfoEnabled()) {
            logger.info("resultMap======:{}", JSONObject.toJSONString(resultMap));
        }
        return dataList;
    }
}
