/*
 * A base class holding the identity of a packing run, shared by the handler contexts: task, export
 * ids, service, user, tenant, segment type, and maps for transfer data, custom parameters and
 * responses. Subclasses fill these fields through the setters in their own constructors. Jackson
 * reads subClassFlag when it deserializes a context and uses that value to pick the subclass.
 * convertExConfig turns a URL-encoded JSON string into a map. It never throws: a blank input gives
 * an empty map, and a failure is logged and also gives an empty map.
 */
package com.zalmevel.ebuilder.common.packing.handle.context;

import cn.hutool.core.net.URLDecoder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base context shared by the packing handlers. The subclasses shadow subClassFlag with a fixed
 * default, and Jackson uses that value to choose the concrete type.
 *
 * EXISTING_PROPERTY means Jackson reads the type from the subClassFlag property. Each name
 * below must match the default value in its subclass; a missing or unknown name builds the
 * base class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "subClassFlag", visible = true,
        defaultImpl = EbPackingBaseContext.class)
@JsonSubTypes({
        // With visible = true, Jackson also passes the subClassFlag value to setSubClassFlag, so
        // each subclass's override stores the flag that was read.
        @JsonSubTypes.Type(value = EbCrossServiceWhereRelationContext.class, name = "where_relation_handle"),
        @JsonSubTypes.Type(value = EbPackingDaoSwitchContext.class, name = "dao_switch_handle"),
        @JsonSubTypes.Type(value = EbPostCacheTablePackingContext.class, name = "post_cache_table_handle"),
        @JsonSubTypes.Type(value = EbPostPackingDaoContext.class, name = "post_dao_handle"),
        @JsonSubTypes.Type(value = EbPostPackingServiceContext.class, name = "post_service_handle"),
        @JsonSubTypes.Type(value = EbPostTablePackingServiceContext.class, name = "post_table_service_handle"),
        @JsonSubTypes.Type(value = EbPrePackingDaoContext.class, name = "pre_dao_handle"),
        @JsonSubTypes.Type(value = EbPrePackingServiceContext.class, name = "pre_service_handle"),
        @JsonSubTypes.Type(value = EbPreTablePackingServiceContext.class, name = "pre_table_service_handle"),
        @JsonSubTypes.Type(value = EbTableCustomPackingServiceContext.class, name = "table_custom_service_handle")
})
public class EbPackingBaseContext implements Serializable {
    // Used only by convertExConfig, to report decode and parse failures.
    private static final Logger logger = LoggerFactory.getLogger(EbPackingBaseContext.class);
    /**
     * 打包任务id
     */
    private Long taskId;
    /**
     * 基础数据类型 [ciorgitem/ciorg etc.]
     */
    private String ietype;

    /**
     * 导出数据
     */
    private String exportId;

    /**
     * 导出数据[导出主表数据]
     */
    private List<String> exportIds;
    /**
     * 服务名 当前打包服务
     */
    private String serviceName;
    /**
     * 源服务名 用于跨服务之前传递数据所需的参数
     */
    private String sourceServiceName;
    /**
     * 用户id
     */
    private Long employeeId;
    /**
     * 用户名
     */
    private String userName;
    /**
     * 租户id
     */
    private String tenantKey;
    /**
     * 加密用户id
     */
    private String eteamsId;
    /**
     * 打包套件组key
     */
    private String publishkitGroupKey;
    /**
     * 当前打包片类型
     */
    private String segmentType;
    /**
     * 导入配置-数据转换map
     */
    private Map<Object, Object> transferMap;
    /**
     * 自定义参数map
     */
    private Map<String, Object> customParam;
    /**
     * 区分子类标志
     */
    private String subClassFlag;
    /**
     * 返回参数map
     */
    private Map<String, String> responseMap;

    /**
     * 转换路由exConfig
     */
    public Map<String, Object> convertExConfig(String originExConfig) {
        // The result starts as an empty mutable HashMap, and that map is what is returned for
        // blank input or when decoding or parsing fails.
        Map<String, Object> map = new HashMap<String, Object>();
        // Blank covers null, an empty string, and whitespace only. A caller therefore gets an
        // empty map, never null, in all three cases.
        if (StringUtils.isBlank(originExConfig)) {
            //若为空，则返回空map
            return map;
        }
        try {
            // The input is URL-decoded as UTF-8 before it is parsed. For example,
            // %7B%22a%22%3A1%7D decodes to {"a":1}, which is then parsed into a map holding a=1.
            String config = URLDecoder.decode(originExConfig, StandardCharsets.UTF_8);
            // On success, the empty HashMap is replaced by the map that fastjson builds.
            map = JSON.parseObject(config, new TypeReference<Map<String, Object>>() {
            });
        } catch (Exception e) {
            // When an exception is thrown, the assignment above never runs, so the method returns
            // the empty map. A caller cannot tell a failed conversion from an empty configuration.
            // The log records the raw input and the stack trace.
            logger.error("EbPackingBaseContext ==> convertExConfig, convert exConfig failed, originExConfig:{}, message:{}", originExConfig, e.getMessage(), e);
        }
        return map;
    }

    // Jackson needs a no-arg constructor here, because it builds this class directly when
    // subClassFlag is missing or unknown.
    public EbPackingBaseContext() {

    }

    // Sets eight identity fields only; exportId, sourceServiceName, segmentType, subClassFlag and
    // the three maps stay null.
    public EbPackingBaseContext(Long taskId, String ietype, List<String> exportIds, String serviceName, Long employeeId, String userName, String tenantKey, String eteamsId) {
        this.taskId = taskId;
        this.ietype = ietype;
        this.exportIds = exportIds;
        this.serviceName = serviceName;
        this.employeeId = employeeId;
        this.userName = userName;
        this.tenantKey = tenantKey;
        this.eteamsId = eteamsId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getIetype() {
        return ietype;
    }

    public void setIetype(String ietype) {
        this.ietype = ietype;
    }

    public List<String> getExportIds() {
        return exportIds;
    }

    public void setExportIds(List<String> exportIds) {
        this.exportIds = exportIds;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public String getEteamsId() {
        return eteamsId;
    }

    public void setEteamsId(String eteamsId) {
        this.eteamsId = eteamsId;
    }

    public String getExportId() {
        return exportId;
    }

    public void setExportId(String exportId) {
        this.exportId = exportId;
    }

    public String getPublishkitGroupKey() {
        return publishkitGroupKey;
    }

    public void setPublishkitGroupKey(String publishkitGroupKey) {
        this.publishkitGroupKey = publishkitGroupKey;
    }

    public Map<Object, Object> getTransferMap() {
        return transferMap;
    }

    public void setTransferMap(Map<Object, Object> transferMap) {
        this.transferMap = transferMap;
    }

    public String getSegmentType() {
        return segmentType;
    }

    public void setSegmentType(String segmentType) {
        this.segmentType = segmentType;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public void setCustomParam(Map<String, Object> customParam) {
        this.customParam = customParam;
    }

    // In the base class this value is null by default. Each subclass overrides the getter and
    // setter to use its own field, so this base field stays unused in a subclass.
    public String getSubClassFlag() {
        return subClassFlag;
    }

    public void setSubClassFlag(String subClassFlag) {
        this.subClassFlag = subClassFlag;
    }

    public Map<String, String> getResponseMap() {
        return responseMap;
    }

    public void setResponseMap(Map<String, String> responseMap) {
        this.responseMap = responseMap;
    }

    // EbCrossServiceWhereRelationContext overrides this accessor to read its own field.
    public String getSourceServiceName() {
        return sourceServiceName;
    }

    public void setSourceServiceName(String sourceServiceName) {
        this.sourceServiceName = sourceServiceName;
    }
}
