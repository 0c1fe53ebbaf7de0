/*
 * Runs as an installer pre-primary-key step that trims the table data about to be installed for a
 * tenant. prePrimaryKeyHandle first has componentTableHandler keep only component_tenant_rel rows
 * whose component_id appears in the configured exclude text. It then queries
 * contract_clause_config for the tenant through the data-source service and drops that table's
 * rows from the data map when the tenant already has live rows. Both steps write into the same
 * data map taken from the context and store it back on the context.
 */
package com.zalmevel.ebuilder.form.handler;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.installer.common.annotation.HandleInstallerBean;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPrePrimaryKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.parent.EbInstallerHandleService;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.impl.DSServiceImpl;
import com.zalmevel.ebuilder.form.action.paitem.util.TableNameUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service(value = "conInstallerHandleServiceImpl")
@HandleInstallerBean(service = "weaver-ebuilder-form-service",module = "ebuilder",order = 2)
public class ConInstallerHandleServiceImpl implements EbInstallerHandleService {
    public static final Logger LOGGER = LoggerFactory.getLogger(ConInstallerHandleServiceImpl.class);

    @Resource
    private DSServiceImpl dsService;
    @Resource
    private TableNameUtils tableNameUtils;
    /**
     * Raw text of the component id list that componentTableHandler matches against; it defaults to
     * an empty string when the property is absent.
     */
    @Value("${weaver.componentmanager.componentid.exclude:}")
    public String componentIdExclude;

    @Override
    public boolean prePrimaryKeyHandle(EbPrePrimaryKeyInstallerServiceContext primaryKeyInsallerServiceContext) {
        List<Map<String, Object>> maps = new ArrayList<>();
        Map<String, List<Map<String, Object>>> dataMap = primaryKeyInsallerServiceContext.getDataMap();
        //组件租户表过滤处理方法
        componentTableHandler(primaryKeyInsallerServiceContext,dataMap);
        // A missing or empty contract_clause_config entry needs no check, so the tenant query is
        // skipped and the map is left as componentTableHandler set it.
        List<Map<String, Object>> processMaps = dataMap.get("contract_clause_config");
        if (CollectionUtil.isEmpty(processMaps)) {
            return true;
        }
        String tenantKey = primaryKeyInsallerServiceContext.getTenantKey();
        String publishkitGroupKey = primaryKeyInsallerServiceContext.getPublishkitGroupKey();
        try {
            // Matches the tenant key case-insensitively and only rows with delete_type 0. Doubling
            // single quotes keeps a quote in the key inside the SQL literal. A null tenant key
            // throws here and lands in the catch.
            String sql = "select * from contract_clause_config where UPPER(tenant_key)='" + tenantKey.toUpperCase().replace("'", "''") + "' and delete_type=0";
            String encodeSql = Base64.encode(sql);
            // The statement goes to the data-source service Base64-encoded and runs against the
            // contract service's logical source under the publishkit group key.
            Map<String, Object> result = dsService.executeSql(buildExecuteSqlEntity(SourceType.LOGIC, "weaver-ebuilder-contract-service", encodeSql, publishkitGroupKey, false));
            maps = (List<Map<String, Object>>) result.get("records");
            //maps为空，意味着需要安装该数据；否则不再安装
            if (!CollectionUtil.isEmpty(maps)) {
                // Existing rows mean the tenant already has its clause configuration, so nulling
                // the entry stops these rows from being installed again.
                processMaps = null;
            }
            dataMap.put("contract_clause_config", processMaps);
            primaryKeyInsallerServiceContext.setDataMap(dataMap);
            return true;
        } catch (Exception e) {
            LOGGER.error("contract_clause_config表前置处理异常，异常原因：" + e.toString(), e);
            // On any query failure the entry is also nulled, so nothing from this table is
            // installed. True is still returned, so installation goes on.
            processMaps = null;
            dataMap.put("contract_clause_config", processMaps);
            primaryKeyInsallerServiceContext.setDataMap(dataMap);
            return true;
        }
    }

    //封装sql
    private ExecuteSqlEntity buildExecuteSqlEntity(SourceType sourceType, String serviceName, String sql, String groupKey, Boolean format) {
        // Every query built here gets the mybatis connection type and requested compression; the
        // serviceName argument is stored as the group id.
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSourceType(sourceType);
        executeSqlEntity.setGroupKey(groupKey);
        executeSqlEntity.setSql(sql);
        executeSqlEntity.setFormat(format);
        executeSqlEntity.setGroupId(serviceName);
        executeSqlEntity.setConnectionType("mybatis");
        executeSqlEntity.setNeedCompress(true);
        return executeSqlEntity;
    }
    /*
    组件租户表逻辑处理
     */
    public void componentTableHandler(EbPrePrimaryKeyInstallerServiceContext primaryKeyInsallerServiceContext,Map<String, List<Map<String, Object>> > dataMap){
        String componentidExclude = tableNameUtils.componentidExclude;
        String tablename = "component_tenant_rel";
        LOGGER.info("========进入到componentTablehandler处理逻辑中=====");
        List<Map<String, Object>> componentTenantRels = dataMap.get(tablename);
        LOGGER.info("========componentTenantRels:{}", JSONObject.toJSONString(componentTenantRels));
        //如果表中有数据,进行过滤
        if(Objects.nonNull(componentTenantRels)&& !componentTenantRels.isEmpty() && componentTenantRels.size()>0){
            LOGGER.info("========进入条件================");
            List<Map<String, Object>> datas = new ArrayList<>();
            for(Map<String, Object> map : componentTenantRels){
                String val = Util.null2String(map.get("component_id"));
                LOGGER.info("========componentIdExclude:{},====val======{}",componentIdExclude,val);
                // String.contains is a substring test, so with exclude text "101,205" a
                // component_id of "20" is kept as well as "205".
                if(componentIdExclude.contains(val)){
                    LOGGER.info("========true============");
                    datas.add(map);
                }
            }
            LOGGER.info("========datas:{}", JSONObject.toJSONString(datas));
            // Rows that do not match are dropped from the installed data; an absent or empty entry
            // is left as it was.
            dataMap.put(tablename,datas);
            primaryKeyInsallerServiceContext.setDataMap(dataMap);
        }
    }
}
