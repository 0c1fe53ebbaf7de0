/*
 * Spring component that turns stored custom-field values into display data. It builds HTML anchor
 * tags for link fields from per-value JSON parameters, computes per-record read-status flags from
 * read logs and flow association, maps flow status codes to localized labels, and gathers option
 * id/name pairs from form data. A thread-local mobile flag decides whether links are rendered;
 * callers set it per request with setIsMobile and clear it with clearIsMobile, since a pooled
 * thread would otherwise carry the value into the next request. hasLink inspects the first
 * parameter entry before delegating to getLinkField, which escapes every piece through escapeHtml
 * and escapeJsString.
 */
package com.zalmevel.ebuilder.form.fieldinterface.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.utils.Base64Util;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowStatusNotifierRpcService;
import com.zalmevel.ebuilder.form.rpc.TagRestRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 处理自定义字段数据
 */
@Component
public class TransMethosUtils {

    //一些需要查库的字段处理
    @Autowired
    private FormDataService formDataService;
    @Autowired
    private EmployeeUtil employeeUtil;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private RightSqlUtil rightSqlUtil;
    @Autowired
    TagRestRPCService tagRest;
    @Autowired
    private FieldConfigUtils fieldConfigUtils;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private HrmCommonExtraOrganizationService extraOrganizationService;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private DataService dataService;
    @Autowired
    private EbuilderFlowStatusNotifierRpcService flowStatusNotifierRpcService;
    /**
     * Kept per thread because this bean is a singleton shared by concurrent requests, so one
     * request's flag must not leak into another's rendering.
     */
    private final ThreadLocal<String> isMobile = new ThreadLocal<>();//是否是移动端

    /**
     * Util.emptyOr supplies "0" as the fallback when no flag was set on this thread.
     */
    public String getIsMobile() {
        return Util.emptyOr(isMobile.get(), "0");
    }

    public void setIsMobile(String isMobile) {
        this.isMobile.set(isMobile);
    }

    public void clearIsMobile() {
        this.isMobile.remove();
    }

    /**
     * On mobile ("1") the raw values are returned untouched. Otherwise otherParams must hold one
     * JSON string per value at the same index, and one output string is produced per input,
     * keeping the lists aligned.
     */
    public List<String> getLinkField(List<String> fieldValues, List<String> otherParams){
        if("1".equals(isMobile.get())){
            return fieldValues;
        }
        List<String> results = new ArrayList<>();
        // Each entry is parsed and re-serialized so later parsing sees normalized JSON; malformed
        // JSON throws here.
        if (otherParams != null && otherParams.size()>0){
            otherParams = otherParamshandle(otherParams);
        }
        for (int i = 0; i <fieldValues.size(); i++) {
            String fieldValue =StringUtils.toString(fieldValues.get(i));
            String otherParam = otherParams.get(i);
            JSONObject paramsObj = JSONObject.parseObject(otherParam);
            // The configured link is stored Base64-encoded in the parameters and is decoded before
            // its placeholders are substituted.
            String hrefLink = Base64Util.decode(paramsObj.getString("hrefLink")).toString();
            String openType = paramsObj.getString("openType");
            String hrefType = paramsObj.getString("hrefType");
            String pageWidth = paramsObj.getString("pageWidth");
            String formDataId = paramsObj.getString("form_data_id");
            String dataId = paramsObj.getString("id");
            String mainDataId = paramsObj.getString("mainDataId");

            //id含@且有mainDataId时使用mainDataId
            if (dataId.contains("@") && StringUtils.isNotBlank(mainDataId)){
                dataId = paramsObj.getString("mainDataId");
            }

            String listId = paramsObj.getString("listId");

            // Flow-backed records ignore the configured link. With flowid 7, objId 5 and
            // form_data_id 9, openType 2 gives "/page/card?type=0&flowid=7&objid=5&formdataid=9";
            // any other openType gives "/page/workflow/single?flowid=7".
            if(paramsObj.containsKey("flowid")){
                if("2".equals(openType)){
                    hrefLink = "/page/card?type=0&flowid=$flowid$&objid=$objid$&formdataid=$formdataid$";
                    hrefLink = hrefLink.replace("$flowid$", paramsObj.getString("flowid"));
                    hrefLink = hrefLink.replace("$objid$", paramsObj.getString("objId"));
                    hrefLink = hrefLink.replace("$formdataid$", formDataId);
                }else{
                    hrefLink = "/page/workflow/single?flowid=$flowid$";
                    hrefLink = hrefLink.replace("$flowid$", paramsObj.getString("flowid"));
                }
            }else{
                //替换hrefLink入参
                if(hrefLink.contains("formid")){
                    hrefLink = hrefLink.replace("$formid$", paramsObj.getString("formId"));
                }
                if(hrefLink.contains("objid")){
                    hrefLink = hrefLink.replace("$objid$", paramsObj.getString("objId"));
                }
                if(hrefLink.contains("dataid")){
                    hrefLink = hrefLink.replace("$dataid$", dataId);
                }
                if(hrefLink.contains("formdataid")){
                    hrefLink = hrefLink.replace("$formdataid$", formDataId);
                }
                // When hrefType is "1", the data status is appended unless the link already
                // carries it; "/a?x=1" becomes "/a?x=1&dataStatus=2" and "/a" becomes
                // "/a?dataStatus=2".
                if("1".equals(hrefType) && !hrefLink.contains("dataStatus")){
                    if (hrefLink.contains("?") && !hrefLink.endsWith("?")) {
                        hrefLink += "&";
                    } else {
                        hrefLink += "?";
                    }
                    hrefLink = new StringBuilder(hrefLink).append("dataStatus=").append(paramsObj.get("dataStatus")).toString();
                }
            }

            // An openType other than "0", "1" or "2" leaves the empty string, which is still added
            // so the output stays index-aligned with the input.
            String returnStr = "";
            // The value goes into both the title attribute and the anchor text, so it is
            // HTML-escaped; the link, list id and width sit inside JavaScript strings within an
            // onclick attribute, so they get JavaScript escaping instead.
            String htmlValue = escapeHtml(fieldValue);
            String jsHrefLink = escapeJsString(hrefLink);
            String jsListId = escapeJsString(listId);
            String jsPageWidth = escapeJsString(pageWidth);
            if("0".equals(openType)){
                returnStr = "<a title='" + htmlValue + "' href='javascript:void(0)' onclick='javascript:openHref(\""+jsHrefLink+"\",\"_blank\")'>"+htmlValue+"</a>";
            }else if("1".equals(openType)){
                returnStr = "<a title='" + htmlValue + "' href='javascript:void(0)' onclick='javascript:openHref(\""+jsHrefLink+"\",\"_self\")'>"+htmlValue+"</a>";
            }else if("2".equals(openType)) {
                if(paramsObj.containsKey("flowid")){
                    // Flow records pass a fifth "approval" argument to openSlideModal; other
                    // records call it with four.
                    returnStr = "<a title='" + htmlValue + "' href='javascript:void(0)' onclick='javascript:openSlideModal(\"" + jsListId +"\",true,\"" + jsHrefLink + "\",\"" + jsPageWidth + "\",\"approval\");'>"+htmlValue+"</a>";

                }else {
                    returnStr = "<a title='" + htmlValue + "' href='javascript:void(0)' onclick='javascript:openSlideModal(\"" + jsListId +"\",true,\"" + jsHrefLink + "\",\"" + jsPageWidth + "\");'>"+htmlValue+"</a>";
                }
            }
            results.add(returnStr);
        }
        return results;
    }

    /**
     * Produces a read-status string per record id. It is "-1" for flow-backed records when the
     * object is flow-associated and the user is not on a flow card; otherwise it is a filter value
     * forced from params, or else computed from the read logs.
     */
    public Map<String, String> getDataReadMap(ArrayList<Long> idList, SimpleEmployee user, Map<String, Object> params) {
        String objId = Util.null2String(params.get("objId"));
        List<Long> flowDataIds = null;
        boolean associatedFlow = rightSqlUtil.associatedFlow(Util.getLongValue(Util.null2String(params.get("objId"))), user);
        List<String> flowIds = null;
        if (associatedFlow && !flowStatusNotifierRpcService.isFlowCard(user)) {
            // Physical tables keep the flow flag on PhysicalData rows; other objects are queried
            // through dataDao with tenant key and flag 1.
            boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(objId));
            if (isPhysicalTable) {
                List<PhysicalData> physicalDataList = physicalTableDataDao.getPhysicalDataByFormTableIds(idList);
                if (Util.isNotEmpty(physicalDataList)) {
                    flowDataIds = physicalDataList.stream().filter(physicalData -> physicalData.getIsFlow() == 1).mapToLong(PhysicalData::getFormTableId).boxed().collect(Collectors.toList());
                }
            } else {
                flowDataIds = dataDao.getDataIdsByIsFlow(idList, user.getTenantKey(), 1);
            }
            if (Util.isNotEmpty(flowDataIds)) {
                // Ids are turned into strings so they can be matched against dataIdStr in the loop
                // below.
                flowIds = flowDataIds.stream().map(x -> x + "").collect(Collectors.toList());
            }
        }
        Object data_read_status = params.get("data_read_status");
        String searchLogType = "";
        // A data_read_status map in params forces the same flag for every non-flow record;
        // Integer.parseInt throws if that value is not numeric.
        if (data_read_status instanceof Map) {
            searchLogType = (String) ((Map) data_read_status).get("data_read_status");
        }
        HashMap<String, String> dataReadStatus = new HashMap<>();
        int logFalg = 0;
        for (int i = 0; i < idList.size(); i++) {
            Long dataId = idList.get(i);
            String dataIdStr = dataId + "";
            if (associatedFlow && flowIds != null && flowIds.contains(dataIdStr)) {
                logFalg = -1;
            } else if (!"".equals(searchLogType)) {
                logFalg = Integer.parseInt(searchLogType);
            } else {
                // Each such id costs up to three queries in getDataReadLogByTargetId, so cost
                // grows with the size of idList.
                logFalg = getDataReadLogByTargetId(dataIdStr, user.getTenantKey());
            }
            dataReadStatus.put(dataIdStr, logFalg + "");
        }
        return dataReadStatus;
    }

    /**
     * Returns 0 when the current employee made the last operation or has a read log for it, 2 when
     * they read the record earlier but not since the last operation, and 1 when they never read
     * it.
     */
    public int getDataReadLogByTargetId(String dataId, String tenantKey) {
        Long employeeId = Util.getLongValue(UserUtils.getCurrentEmployeeId());
        int retint = 0;
        Long lastId = 0L;
        Long operateuserid = 0L;
        List<Map<String, Object>> maps = dataDao.queryMaxIdByEmpIdAndType(tenantKey, dataId);
        // With no rows, lastId and operateuserid stay 0; when several rows come back, the last row
        // wins.
        if (maps != null) {
            for (Map<String, Object> map : maps) {
                lastId = Util.getLongValue(Util.null2String(map.get("id")));
                operateuserid = Util.getLongValue(Util.null2String(map.get("log_operator")));
            }
        }
        //最后操作人是否为当前用户
        if (employeeId.equals(operateuserid)) {
            retint = 0;
        } else {
            //查询是否查看日志
            Long logFlag = dataDao.queryLastReadLog(tenantKey, dataId, employeeId, lastId);
            // A non-zero result means a read at or after lastId exists, so retint stays 0.
            if (logFlag == 0) {
                //判断是否查看过
                logFlag = dataDao.queryReadLogByEmployeeId(tenantKey, dataId, employeeId, lastId);
                if (logFlag != 0) {
                    retint = 2;//更新
                } else {
                    retint = 1;//新增
                }
            }
        }
        return retint;
    }

    /**
     * Only the first parameter entry's hrefType is consulted, and it decides for every value; an
     * empty or "0" hrefType returns the values as plain text.
     */
    public List<String> hasLink(List<String> results, List<String> otherParams) {
        // Returning early on empty results avoids reading otherParams.get(0), which would fail on
        // an empty list.
        if(results.size()==0){
            return results;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String hrefType = StringUtils.toString(paramsObj.get("hrefType"));
        if(!StringUtils.isEmpty(hrefType) && !"0".equals(hrefType)){
            return getLinkField(results,otherParams);
        }
        return results;
    }

    /**
     * Substitutes $formid$ and $objid$. $dataid$ takes the row "id" when isListHref is "1" and
     * "form_data_id" otherwise, so list links and form links resolve to different identifiers.
     */
    public String replaceParam(String hrefLink,JSONObject paramsObj){
        //替换链接变量
        if(hrefLink.contains("formid")){
            hrefLink = hrefLink.replace("$formid$",paramsObj.getString("formId"));
        }
        if(hrefLink.contains("objid")){
            hrefLink = hrefLink.replace("$objid$", paramsObj.getString("objId"));
        }
        if(paramsObj.containsKey("isListHref") && "1".equals(paramsObj.getString("isListHref"))){
            if(hrefLink.contains("dataid")){
                hrefLink = hrefLink.replace("$dataid$", paramsObj.getString("id"));
            }
        }else{
            if(hrefLink.contains("dataid")){
                hrefLink = hrefLink.replace("$dataid$", paramsObj.getString("form_data_id"));
            }
        }
        return hrefLink;
    }

    private static String escapeHtml(String value) {
        // String.valueOf turns null into the text "null" rather than failing; "a<b" becomes
        // "a&lt;b".
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * otherParams字符串转json
     * @param otherParams
     * @return
     */
    private List<String> otherParamshandle(List<String> otherParams){
        // The output keeps the input's order and size.
        List<String> otherParamsNew = new ArrayList<>();
        for(String otherParam:otherParams){
            JSONObject paramsObj = JSONObject.parseObject(otherParam);
            otherParamsNew.add(paramsObj.toString());
        }
        return otherParamsNew;
    }

    /**
     * 流程状态对应span标签
     * @param fieldValue
     * @return
     */
    public static String getFlowStatusSpan(String fieldValue) {
        // Each code from "0" to "6" maps to a localized label, with the Chinese text passed as the
        // default; any other value, including null, yields the empty string.
        String result = "";
        if ("0".equals(fieldValue)) {
            result = SystemEnv.getHtmlLabelName(189944L, "草稿");
        } else if ("1".equals(fieldValue)) {
            result = SystemEnv.getHtmlLabelName(189945L, "审批中");
        } else if ("2".equals(fieldValue)) {
            result = SystemEnv.getHtmlLabelName(189946L, "已退回");
        } else if ("3".equals(fieldValue)) {
            result = SystemEnv.getHtmlLabelName(189948L, "正常归档");
        } else if ("4".equals(fieldValue)) {
            result = SystemEnv.getHtmlLabelName(189949L, "强制归档");
        } else if ("5".equals(fieldValue)) {
            result = SystemEnv.getHtmlLabelName(189950L, "已作废");
        } else if ("6".equals(fieldValue)) {
            result = SystemEnv.getHtmlLabelName(189951L, "待提交");
        }
        return result;
    }

    /**
     * Loads full form data for the given ids as the current user, limited to one field, and
     * flattens that field's options into maps with "id" and "name" keys, null values becoming
     * empty strings.
     */
    private List<Map<String, Object>> getDocOrImgNameByDataIdAndFieldIds(List<String> ids, Long fieldId) {
        List<Map<String, Object>> fieldValueList = new ArrayList<>();
        SimpleEmployee user = UserContext.getCurrentUser();
        List<Long> idList = ids.stream().map(id -> Util.getLongValue(id)).collect(Collectors.toList());
        List<FormData> FormDatas = formDataService.getFullFormDatasByIds(idList, Arrays.asList(fieldId), user);
        for (FormData formData : FormDatas) {
            List<FormDataDetail> dataDetails = formData.getDataDetails();
            for (FormDataDetail dataDetail : dataDetails) {
                FormField formField = dataDetail.getFormField();
                // Long.equals compares by value, so matching ids hold even outside the small
                // boxed-value cache.
                if (fieldId.equals(formField.getId())) {
                    List<FormDataOption> dataOptions = dataDetail.getDataOptions();
                    for (FormDataOption dataOption : dataOptions) {
                        HashMap<String, Object> fieldValueMap = new HashMap<>();
                        fieldValueMap.put("id", Util.null2String(dataOption.getOptionId()));
                        fieldValueMap.put("name", Util.null2String(dataOption.getContent()));
                        fieldValueList.add(fieldValueMap);
                    }
                }
            }
        }
        return fieldValueList;
    }
}
