/*
 * Serves CRM report metadata and data to the data-source framework by calling remote REST
 * endpoints whose URLs come from configuration. Each remote call appends the tenant session id
 * from TenantRpcContext as an ETEAMSID query parameter, sends a parameter map through
 * CommonRestService, logs the URL with that session part cut off, and unpacks the returned JSON
 * map. The groups are a fixed list of three modules, and getTables and getFields accept only those
 * ids. getFieldOptions picks one of three endpoints from the shape of the field name. The methods
 * that make remote calls log any exception and rethrow it unchanged.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.datasource.utils.common.DsNumberUtil;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.producer.DataSourceProducer;
import com.zalmevel.ebuilder.datasource.api.query.CrmQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * @description: crm数据源
 */
@Component
public class EtBizDataService extends DataServiceParentImpl {
        
    private static final Logger logger = LoggerFactory.getLogger(EtBizDataService.class);
    /**
     * Each endpoint URL below gets "?ETEAMSID=" plus the session id appended at call time.
     * withoutSession strips the URL only from that exact marker onward.
     */
    @Value("${weaver.ebuilder.coms.crm-dataset.reports-url}")
    private String bizReportsUrl;
    @Value("${weaver.ebuilder.coms.crm-dataset.fields-url}")
    private String bizFieldsUrl;
    @Value("${weaver.ebuilder.coms.crm-dataset.field-options-url}")
    private String bizFieldOptionsUrl;
    @Value("${weaver.ebuilder.coms.crm-dataset.customer-field-options-url}")
    private String bizCustomerFieldOptionsUrl;
    @Value("${weaver.ebuilder.coms.crm-dataset.custom-field-url}")
    private String bizCustomFieldUrl;
    @Value("${weaver.ebuilder.coms.crm-dataset.report-data-url}")
    private String bizPortalReportDataUrl;
    @Value("${weaver.ebuilder.coms.crm-dataset.unfinished-url}")
    private String bizUnfinishedUrl;

    /**
     * Read only by getStatData when systemOption is "delay".
     */
    @Value("${weaver.ebuilder.coms.crm-dataset.delay-url}")
    private String bizDelayUrl;

    @Autowired
    private DataSourceProducer producer;

    @Autowired
    private CommonRestService commonRestService;

    // 日志中不输出会话标识
    private static String withoutSession(String url) {
        // Everything from the marker onward is dropped, including any later parameters. For
        // example, "/reports?ETEAMSID=abc&x=1" becomes "/reports". A URL without the marker is
        // returned unchanged.
        int index = url.indexOf("?ETEAMSID=");
        return index < 0 ? url : url.substring(0, index);
    }

    @Override
    public List<Map<String, Object>> getGroups() {
        // The ids contract, customer and orderform are the only group ids that getTables and
        // getFields accept. The names are localized labels, with the Chinese text as the default.
        List<Map<String, Object>> result = new ArrayList<>();
        Map<String, Object> contract = new HashMap<>();
        contract.put("id", "contract");
        contract.put("name", SystemEnv.getHtmlLabelName(192534L, "合同报表"));
        result.add(contract);
        Map<String, Object> customer = new HashMap<>();
        customer.put("id", "customer");
        customer.put("name", SystemEnv.getHtmlLabelName(192528L, "客户报表"));
        result.add(customer);
        Map<String, Object> orderform = new HashMap<>();
        orderform.put("id", "orderform");
        orderform.put("name", SystemEnv.getHtmlLabelName(192522L, "订单报表"));
        result.add(orderform);
        return result;
    }
    @Override
    public Map<String, Object> getTablesByPage(TableQuery tableQuery) {
        return null;
    }

    @Override
    public List<Map<String, Object>> getTables(TableQuery tableQuery) {
        String groupId = tableQuery.getGroupId();
        try{
            // An unknown or null group id throws a WeaException with a localized message, whereas
            // getFields returns an empty list for the same input.
            if(!"customer".equals(groupId)
                    && !"contract".equals(groupId)
                    &&!"orderform".equals(groupId)
            ){
                throw new WeaException(SystemEnv.getHtmlLabelName(192511L, "不支持的分组类型"));
            }
            Map<String, Object> map = new HashMap<>();
            map.put("module", groupId);
            String baseUrl = bizReportsUrl + ("?ETEAMSID=" + TenantRpcContext.getEteamsId());
            logger.info("getTables请求地址: {}", withoutSession(baseUrl));
            logger.info("getTables请求参数: {}", map);
            // Posts the module as form data and expects a JSON map whose "data" entry is the list
            // of reports.
            Map<String, Object> resMap = commonRestService.postForFormBiz(baseUrl, Map.class, map);
            logger.info("getTables请求结果: {}", resMap);
            // The parent's check runs before "data" is read, so an error response is handled there
            // rather than by the casts below.
            validResponse(resMap, SourceType.BIZ);
            // Copies the returned list into a new ArrayList. A missing "data" entry makes the
            // constructor throw NullPointerException.
            return new ArrayList<>((List<Map<String, Object>>) resMap.get("data"));
        }catch (Exception e){
            logger.error("getTables请求异常: ", e);
            // Rethrown as is after logging. The precise-rethrow rule lets this compile without a
            // throws clause, because only unchecked exceptions can reach here.
            throw e;
        }
    }

    @Override
    public List<Map<String, Object>> getFields(FieldQuery fieldQuery) {
        try{
            String groupId = fieldQuery.getGroupId();
            List<Map<String, Object>> result = new ArrayList<>();
            if(!"customer".equals(groupId)
                    && !"contract".equals(groupId)
                    &&!"orderform".equals(groupId)
            ){
                // An unsupported group yields an empty list and no remote call.
                return result;
            }
            String baseUrl = bizFieldsUrl + ("?ETEAMSID=" + TenantRpcContext.getEteamsId());
            Map<String, Object> map = new HashMap<>();
            // 增加module字段
            map.put("module", groupId);
            map.put("containType", true);
            map.put("containDel", false);
            logger.info("getFields请求地址: {}", withoutSession(baseUrl));
            logger.info("getFields请求参数: {}", map);
            Map<String, Object> resMap = commonRestService.postForFormBiz(baseUrl, Map.class, map);
            logger.info("getFields请求结果: {}", resMap);
            validResponse(resMap, SourceType.BIZ);
            Map<String, Object> data = (Map<String, Object>)resMap.get("data");
            // "systemFields" must be present, since its size() is called without a null check.
            // "commonFormFields" may be absent.
            List<Map<String, Object>> systemFields = (List<Map<String, Object>>) data.get("systemFields");
            List<Map<String, Object>> commonFormFields = (List<Map<String, Object>>) data.get("commonFormFields");
            if(systemFields.size() > 0){
                // Each field map is changed in place: objId is set to the group and id is copied
                // from fieldId. For example, {"fieldId":"name"} in group customer gains
                // "objId":"customer" and "id":"name". System fields come before common form fields
                // in the result.
                systemFields.forEach(item -> {
                    item.put("objId", groupId);
                    item.put("id", item.get("fieldId"));
                    result.add(item);
                });
            }
            if(commonFormFields != null && commonFormFields.size() > 0){
                commonFormFields.forEach(item -> {
                    item.put("objId", groupId);
                    item.put("id", item.get("fieldId"));
                    result.add(item);
                });
            }
            return result;
        }catch (Exception e){
            logger.error("getFields请求异常: ", e);
            throw e;
        }
    }

    @Override
    public List<Map<String, Object>> getFieldOptions(FieldOptionQueryDto fieldOptionQueryDto) {
        try {
            String fieldId = fieldOptionQueryDto.getFieldName();
            String objId = fieldOptionQueryDto.getTableId();
            Map<String, Object> map = new HashMap<>();
            String baseUrl;
            // A purely numeric field name marks a custom field, which is looked up by its id on
            // its own endpoint regardless of table.
            boolean isCustomField = DsNumberUtil.isNumber(fieldId);
            if (isCustomField) {
                baseUrl = bizCustomFieldUrl + "?ETEAMSID=" + TenantRpcContext.getEteamsId();
                map.put("fieldId", fieldId);
            } else {
                if ("customer".equals(objId)) {
                    // Customer built-in fields send the raw field name as propertyType to the
                    // customer-specific options endpoint.
                    map.put("propertyType", fieldId);
                    baseUrl = bizCustomerFieldOptionsUrl + "?ETEAMSID=" + TenantRpcContext.getEteamsId();
                } else {
                    // Turns an underscore name into PascalCase by shifting the first char of each
                    // piece by 'A' - 'a'. For example, "pay_status" becomes "PayStatus". Each
                    // piece must be non-empty and start with a lowercase ASCII letter, because an
                    // empty piece such as the middle of "a__b" makes cs[0] throw.
                    String type = Arrays.stream(fieldId.split("_"))
                        .map(s -> {
                            char[] cs = s.toCharArray();
                            cs[0] += 'A' - 'a';
                            return String.valueOf(cs);
                        })
                        .collect(Collectors.joining(""));
                    // The orderform field "unit" is looked up under the price object, so
                    // "orderform" plus "Unit" becomes "priceUnit".
                    if ("orderform".equals(objId) && "Unit".equals(type)) {
                        objId = "price";
                    }
                    // The table id and the converted name are joined, so table contract with field
                    // "pay_status" sends type "contractPayStatus".
                    map.put("type", objId + type);
                    map.put("searchType", "property");
                    baseUrl = bizFieldOptionsUrl + "?ETEAMSID=" + TenantRpcContext.getEteamsId();
                }
            }
            logger.info("getBizFieldOptions请求地址: {}", withoutSession(baseUrl));
            logger.info("getBizFieldOptions请求参数: {}", map);
            Map<String, Object> resMap = commonRestService.postForFormBiz(baseUrl, Map.class, map);
            logger.info("getBizFieldOptions请求结果: {}", resMap);
            // The response is not passed to validResponse here. Custom fields return data.options,
            // and the other two endpoints return the top-level "propertys" list, which is null if
            // absent.
            if (isCustomField) {
                Map<String, Object> field = (Map<String, Object>) resMap.get("data");
                return (List<Map<String, Object>>) field.get("options");
            } else {
                return (List<Map<String, Object>>) resMap.get("propertys");
            }
        } catch (Exception e) {
            logger.error("getFieldOptions请求异常: ", e);
            throw e;
        }
    }

    @Override
    public List<Map<String, Object>> getSqlData(Map<String, Object> param){
        return  null;
    }

    @Override
    public List<Map<String, Object>> getChartData(JSONObject param) {
        try{
            String mainId = param.getString("mainId");
            // Only a mainId of "-1" is served. Any other value, including null, returns null
            // without a remote call.
            if(!"-1".equals(mainId)){
                return null;
            }
            // 通过参数构建接口参数
            Map<String, Object> map = new HashMap<>();
            // CrmQueryBuilder turns the chart parameters into a query object, which is sent as a
            // JSON string in the reportStr parameter of a GET request.
            map.put("reportStr", JSON.toJSONString(CrmQueryBuilder.build(param)));
            String baseUrl = bizPortalReportDataUrl + ("?ETEAMSID=" + TenantRpcContext.getEteamsId());
            logger.info("getBizChartData请求地址: {}", withoutSession(baseUrl));
            logger.info("getBizChartData请求参数: {}", map);
            Map<String, Object> resMap = commonRestService.getBiz(baseUrl, map, Map.class);
            logger.info("getBizChartData请求结果: {}", resMap);
            // Uses the one-argument parent check, unlike the table and field calls, which pass
            // SourceType.BIZ.
            validResponse(resMap);
            // 从接口返回中获取数据列表
            Map<String, Object> originData = (Map<String, Object>) resMap.get("data");
            // Returns the grouped rows under data.groupData as received, without copying them.
            return (List<Map<String, Object>>) originData.get("groupData");
        }catch (Exception e){
            logger.error("getChartData请求异常: ", e);
            throw e;
        }
    }

    @Override
    public Map<String, Object> getListData(JSONObject param) {
        return null;
    }

    @Override
    public Map<String, Object> getStatData(JSONObject param){
        try{
            Map<String, Object> originData = new HashMap<>();
            String systemOption = param.getString("systemOption");
            // systemOption selects one counter endpoint. Any other value, or a missing one,
            // returns an empty map without a remote call.
            if("unfinished".equals(systemOption)){
                String unfinishedUrl = bizUnfinishedUrl + ("?ETEAMSID=" + TenantRpcContext.getEteamsId());
                logger.info("getUnfinishedUrl请求地址: {}", withoutSession(unfinishedUrl));
                Map<String, Object> unfinishedMap = commonRestService.getBiz(unfinishedUrl, new HashMap(), Map.class);
                logger.info("getUnfinishedMap请求结果: {}", unfinishedMap);
                // Only the response's "all" value is kept, under the key "unfinish". The response
                // map itself must not be null.
                originData.put("unfinish", unfinishedMap.get("all"));
            }
            else if("delay".equals(systemOption)){
                String delayUrl = bizDelayUrl + ("?ETEAMSID=" + TenantRpcContext.getEteamsId());
                logger.info("getDelayUrl请求地址: {}", withoutSession(delayUrl));
                Map<String, Object> delayMap = commonRestService.getBiz(delayUrl, new HashMap(), Map.class);
                logger.info("getDelayMap请求结果: {}", delayMap);
                // Same as the unfinished branch, but the "all" value is stored under the key
                // "delay".
                originData.put("delay", delayMap.get("all"));
            }
            return originData;
        } catch (Exception e){
            logger.error("getStatData请求异常: ", e);
            throw e;
        }
    }

}
