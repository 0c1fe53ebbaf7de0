/*
 * Turns raw list-column values of form fields into display strings for a list view. getTextArea
 * swaps numeric text ids for stored content in one batch query, then can wrap each value as an
 * HTML anchor through hasLink and getLinkField. getAssociatedColumnSpans resolves associated,
 * attachment, e-invoice and other option-based fields into JSON arrays of span objects by chaining
 * lookups from form data id to detail id to option ids to names. Each otherParams entry is a JSON
 * object of per-row parameters; field-wide settings are read from its first entry. A per-thread
 * isMobile flag switches link building off.
 */
package com.zalmevel.ebuilder.form.view.list.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.common.form.builder.existfield.ComponentKeyAndType;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.Base64Util;
import com.zalmevel.ebuilder.form.base.utils.BaseTransMethod;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.bean.FileFieldParam;
import com.zalmevel.ebuilder.form.fieldinterface.util.FileFieldUtil;
import com.zalmevel.ebuilder.form.form.EBFormBrowserApiService;
import com.zalmevel.ebuilder.form.rpc.TagRestRPCService;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 自定义字段转化公共方法接口
 *
 */
@Service("EbCommonListTransMethod")
public class EbCommonListTransMethod implements EbCommonIListTransMethod {

    private static final Logger logger = LoggerFactory.getLogger(EbCommonListTransMethod.class);

    /**
     * Supplies the text content behind numeric ids for getTextArea and the form-data-id to
     * detail-id rows for getAssociatedColumnSpans.
     */
    @Autowired
    private EbCommonListDao ebCommonlistDao;
    /**
     * Supplies the detailId/optionIds rows and the e-invoice rows that getAssociatedColumnSpans
     * groups into spans.
     */
    @Autowired
    private ObjDao objDao;
    /**
     * Supplies the option id to name rows for associated fields that are neither attachments nor
     * e-invoices.
     */
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    TagRestRPCService tagRest;
    /**
     * Loads full form data so attachment option names can be read straight from each data detail.
     */
    @Autowired
    private FormDataService formDataService;
    /**
     * Builds the file span JSON (id, src, downloadSrc, name) and the permission customParam
     * appended to file links.
     */
    @Autowired
    private FileFieldUtil fileFieldUtil;
    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;
    /**
     * Queried in one batch call for the latest browser-button content, which is used when a stored
     * option name is empty.
     */
    @Autowired
    private EBFormBrowserApiService ebFormBrowserApiService;
    
    /**
     * Per-thread flag; getLinkField returns values without links while it holds "1" on the current
     * thread.
     */
    private final ThreadLocal<String> isMobile = new ThreadLocal<String>();

    /**
     * 描述：获取链接字段
     */
    public List<String> getLinkField(List<String> fieldValues, List<String> otherParams) {
    	// Returns the input list itself, so on mobile the values stay plain text.
    	if ("1".equals(isMobile.get())) {//移动端不处理链接字段的跳转
    		return fieldValues;
    	}
        String hrefLink;
        List<String> results = new ArrayList<>();
        if (otherParams != null && otherParams.size() > 0) {
        	// Replaces the list with a re-serialized copy that keeps one entry per input in the
        	// same order, so index i still matches fieldValues.
        	otherParams = this.otherParamshandle(otherParams);
        }
        // Each otherParams entry at index i must belong to the value at index i, because the two
        // lists are read in step.
        for (int i = 0; i < fieldValues.size(); i++) {
        	String fieldValue = StringUtils.toString(fieldValues.get(i));
        	String otherParam = otherParams.get(i);
        	JSONObject paramsObj = JSONObject.parseObject(otherParam);
        	// The stored link is Base64 encoded and may contain $formid$, $objid$, $dataid$ and
        	// $formdataid$ placeholders that are filled below.
        	hrefLink = Base64Util.decode(paramsObj.getString("hrefLink")).toString();// 链接地址
        	String openType = paramsObj.getString("openType");
        	String hrefType = paramsObj.getString("hrefType");
        	String pageWidth = paramsObj.getString("pageWidth");
        	String formDataId = paramsObj.getString("form_data_id");
        	String dataId = paramsObj.getString("id");
        	String mainDataId = paramsObj.getString("mainDataId");
        	//明细行数据使用主数据id
        	if(dataId.contains("@") && StringUtils.isNotBlank(mainDataId)) {
        		// A detail-row id such as "1001@3" is replaced by the main record id, so the link
        		// opens the record that owns the row.
        		dataId = paramsObj.getString("mainDataId");
        	}
        	String listId = paramsObj.getString("listId");
        	// A flowid in the params means an approval link, which ignores the stored hrefLink and
        	// builds a fixed path instead.
        	if (paramsObj.containsKey("flowid")) {// 关联审批链接
        		// For a slide-out (openType "2") the card page is used with flowid, objid and
        		// formdataid filled in; other open types get the workflow page with only flowid.
        		if ("2".equals(openType)) {// 固定地址拼接参数
        			hrefLink = "/page/card?type=0&flowid=$flowid$&objid=$objid$&formdataid=$formdataid$";
        			hrefLink = hrefLink.replace("$flowid$", paramsObj.getString("flowid"));
        			hrefLink = hrefLink.replace("$objid$", paramsObj.getString("objId"));
        			hrefLink = hrefLink.replace("$formdataid$", formDataId);
        		} else {// 普通的流程
        			hrefLink = "/page/workflow/single?flowid=$flowid$";
        			hrefLink = hrefLink.replace("$flowid$", paramsObj.getString("flowid"));
        		}
        	} else {
        		// The contains checks test the bare name, while replace swaps only the exact
        		// $name$ token, so text without the dollar signs stays as it is.
        		if (hrefLink.contains("formid")) {
        			hrefLink = hrefLink.replace("$formid$", paramsObj.getString("formId"));
        		}
        		if (hrefLink.contains("objid")) {
        			hrefLink = hrefLink.replace("$objid$", paramsObj.getString("objId"));
        		}
        		if (hrefLink.contains("dataid")) {
        			hrefLink = hrefLink.replace("$dataid$", dataId);
        		}
        		if (hrefLink.contains("formdataid")) {
        			hrefLink = hrefLink.replace("$formdataid$", formDataId);
        		}
        		// Appends dataStatus once, using "&" when the link already carries a query:
        		// "/page/a?x=1" becomes "/page/a?x=1&dataStatus=2" and "/page/a" becomes
        		// "/page/a?dataStatus=2".
        		if ("1".equals(hrefType) && !hrefLink.contains("dataStatus")) {
        			if (hrefLink.contains("?") && !hrefLink.endsWith("?")) {
        				hrefLink += "&";
        			} else {
        				hrefLink += "?";
        			}
        			hrefLink += "dataStatus=" + paramsObj.get("dataStatus");
        		}
        	}
        	// 值转义后放入链接
        	fieldValue = BaseTransMethod.escapeHtml(fieldValue);
        	// An openType other than "0", "1" or "2" leaves an empty string for that row, so
        	// results still has one entry per value.
        	String returnStr = "";
        	// openType "0" opens in a new window (_blank), "1" in the same window (_self) and "2"
        	// in a slide modal sized by pageWidth.
        	if ("0".equals(openType)) {
        		returnStr = "<a title='" + fieldValue + "' href='javascript:void(0)' onclick='javascript:openHref(\""
        				+ hrefLink + "\",\"_blank\")'>" + fieldValue + "</a>";
        	} else if ("1".equals(openType)) {
        		returnStr = "<a title='" + fieldValue + "' href='javascript:void(0)' onclick='javascript:openHref(\""
        				+ hrefLink + "\",\"_self\")'>" + fieldValue + "</a>";
        	} else if ("2".equals(openType)) {
        		// The extra "approval" argument tells openSlideModal that the link is an approval
        		// card.
        		if (paramsObj.containsKey("flowid")) {// 表示关联审核链接
        			returnStr = "<a title='" + fieldValue
        					+ "' href='javascript:void(0)' onclick='javascript:openSlideModal(\"" + listId + "\",true,\""
        					+ hrefLink + "\",\"" + pageWidth + "\",\"approval\");'>" + fieldValue + "</a>";
        		} else {
        			returnStr = "<a title='" + fieldValue
        					+ "' href='javascript:void(0)' onclick='javascript:openSlideModal(\"" + listId + "\",true,\""
        					+ hrefLink + "\",\"" + pageWidth + "\");'>" + fieldValue + "</a>";
        		}
        	}
        	results.add(returnStr);
        }
        return results;
    };

    /**
     * 描述：转换多行文本（带Html）
     */
    @Override
    public List<String> getTextArea(List<String> fieldValues, List<String> otherParams, boolean isSpan,
                                    Virtualform virtualform) {
        // A fixed-size list prefilled with nulls: slots can be set by index but the list cannot
        // grow, and skipped rows stay null unless set later.
        List<String> results = Arrays.asList(new String[fieldValues.size()]);
        //白名单,非数字类型
        List<Integer> whiteList = new ArrayList<Integer>();
        // Returning early also keeps otherParams.get(0) below from running on an empty batch.
        if (fieldValues.size() == 0) {
            return fieldValues;
        }
        // The tenant key comes from the first row only, and every row in the batch is queried
        // under it.
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));
        String ids = "";
        int resultsIndex = -1;
        for (String id : fieldValues) {
            resultsIndex++;
            // Skips blanks and ids already collected; wrapping in commas keeps "1" from matching
            // inside "12". For ["12","abc","12",""], ids ends as "12," and index 1 is whitelisted.
            if (("," + ids).indexOf("," + id + ",") != -1 || StringUtils.isEmpty(id)) {
                continue;
            }
            //判断是否为数字，非数字类型处理
            if (!NumberUtils.isNumber(id)) {
                // Non-numeric values are shown as they are, and their index is recorded so the
                // lookup pass below leaves them alone.
                whiteList.add(resultsIndex);
                results.set(resultsIndex, id);
                continue;
            }
            ids += id + ",";
        }
        // 判断最后字符串是否是","结尾
        if (ids.endsWith(",")) {
            // Drops the trailing comma so split(",") below yields no empty id.
            ids = ids.substring(0, ids.length() - 1);
        }

        //如果全部是白名单数据，就直接返回
        if (StringUtils.isEmpty(ids)
                && results.stream().allMatch((item) -> {
            return "".equals(item);
        })
        ) {
            // Taken only when no numeric id was gathered and every slot already holds an empty
            // string; then every slot is set to "".
            for (int i = 0; i < fieldValues.size(); i++) {
                results.set(i, "");
            }
            return results;
        }

        // The database is queried only when at least one numeric id was gathered.
        if (!"".equals(ids)) {
            List<String> ids_temp = Arrays.asList(ids.split(","));
            List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
            // isSpan picks a second query variant for the same id-to-content lookup; both return
            // rows with id and content.
            if (isSpan) {
                resultList = ebCommonlistDao.idToFormDataTextSpan(ids_temp, tenantKey);
            } else {
                resultList = ebCommonlistDao.idToFormDataText(ids_temp, tenantKey);
            }
            if (CollectionUtils.isEmpty(resultList)) {
                // When nothing is found, the untouched input values become the result, including
                // the numeric ids.
                results = fieldValues;
            } else {
                Map<String, String> idToVlaue = new HashMap<String, String>();
                for (Map<String, Object> map : resultList) {
                    idToVlaue.put(StringUtils.toString(map.get("id")), StringUtils.toString(map.get("content")));
                }
                // Fills every non-whitelisted index from the id map, duplicates included: for
                // ["12","abc","12"], indexes 0 and 2 both get the content of id 12.
                for (int i = 0; i < fieldValues.size(); i++) {
                    String fieldValue = fieldValues.get(i);
                    //非数字类型不需要从库中去获取语言键值
                    if (whiteList.contains(i)) {
                        continue;
                    }
                    results.set(i, StringUtils.toString(idToVlaue.get(fieldValue)));
                }
            }
        }
        // Only virtual forms get link wrapping; both paths end in finalProcessForAllData.
        if (virtualform != null) {
            results = this.hasLink(results, otherParams);
            return this.finalProcessForAllData(results, otherParams);
        }
        return this.finalProcessForAllData(results, otherParams);
    }

    /**
     * 描述：处理多行文本链接字段
     */
    public List<String> hasLink(List<String> results, List<String> otherParams) {
        // An empty list is returned early, before otherParams.get(0) is read.
        if (results.size() == 0) {
            return results;
        }
        // hrefType is read from the first row and applies to the whole batch; empty or "0" means
        // the field has no link.
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String hrefType = StringUtils.toString(paramsObj.get("hrefType"));
        if (StringUtils.isEmpty(hrefType) || "0".equals(hrefType)) {
            return results;
        }
        return this.getLinkField(results, otherParams);
    }

    @SuppressWarnings("unused")
    private List<String> otherParamshandle(List<String> otherParams) {
    	// Re-serializes each entry through JSONObject, keeping one output per input in the
    	// original order.
    	List<String> otherParamsNew = new ArrayList<String>();
    	String formDataIds = "";
        for (int i = 0; i < otherParams.size(); i++) {
        	JSONObject paramsObj = JSONObject.parseObject(otherParams.get(i));
        	String formDataId = paramsObj.getString("form_data_id");
        	formDataIds += formDataId+",";
        }
        if(formDataIds.endsWith(",")) {
        	formDataIds = formDataIds.substring(0, formDataIds.length()-1);
        }
        for(String otherParam : otherParams) {
        	JSONObject paramsObj = JSONObject.parseObject(otherParam);
        	otherParamsNew.add(paramsObj.toString());
        }
        return otherParamsNew;
    }

    /**
     * 描述:对所有的字段进行处理
     */
    @Override
    public List<String> finalProcessForAllData(List<String> results, List<String> otherParams) {
        // Returns results as given; every getTextArea path passes its results through here.
        return results;
    }

    /**
     * 对关联字段进行处理，转化成span
     *
     * @param type
     * @param fieldValues
     * @param otherParams
     * @param resultDatas
     * @param fieldObj
     * @return
     */
    @Override
    @Deprecated
    public List<String> getAssociatedColumnSpans(String type, List<String> fieldValues, List<String> otherParams, List<Map<String, Object>> resultDatas, IField fieldObj) {
        // Delegates with no browser module, authorization off and no appId.
        return this.getAssociatedColumnSpans(type, fieldValues, otherParams, resultDatas, fieldObj, null, false, null);
    }

    /**
     * 对关联字段进行处理，转化成span
     *
     * @param type
     * @param fieldValues
     * @param otherParams
     * @param resultDatas
     * @param fieldObj
     * @param relateBrowserModule
     * @return
     */
    @Override
    @Deprecated
    public List<String> getAssociatedColumnSpans(String type, List<String> fieldValues,
                                                 List<String> otherParams,
                                                 List<Map<String, Object>> resultDatas,
                                                 IField fieldObj, String relateBrowserModule) {
        // Delegates with authorization off and no appId.
        return getAssociatedColumnSpans(type, fieldValues, otherParams, resultDatas, fieldObj, relateBrowserModule, false, null);
    }

    /**
     * 对关联字段进行处理，转化成span
     *
     * @param type
     * @param fieldValues
     * @param otherParams
     * @param resultDatas
     * @param fieldObj
     * @param relateBrowserModule
     * @param associatedAuthorization 是否进行数据权限控制
     * @return
     */
    @Override
    @Deprecated
    public List<String> getAssociatedColumnSpans(String type, List<String> fieldValues,
                                                 List<String> otherParams,
                                                 List<Map<String, Object>> resultDatas,
                                                 IField fieldObj, String relateBrowserModule, boolean associatedAuthorization) {
        // Delegates with associatedAuthorization fixed to false and appId null, so the flag passed
        // to this overload does not reach the main one.
        return getAssociatedColumnSpans(type, fieldValues, otherParams, resultDatas, fieldObj, relateBrowserModule, false, null);
    }

    /**
     * 对关联字段进行处理，转化成span
     *
     * @param type
     * @param fieldValues
     * @param otherParams
     * @param resultDatas
     * @param fieldObj
     * @param relateBrowserModule
     * @param associatedAuthorization 是否进行数据权限控制
     */
    @Override
    public List<String> getAssociatedColumnSpans(String type, List<String> fieldValues,
                                                 List<String> otherParams, List<Map<String, Object>> resultDatas,
                                                 IField fieldObj, String relateBrowserModule,
                                                 boolean associatedAuthorization, Long appId) {
        // One entry is added per otherParams row in the final loop, so the output lines up with
        // otherParams, not with fieldValues.
        List<String> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return fieldValues;
        }
        // fieldId, objId, componentKey and formId are taken from the first row and used for every
        // row; formId goes through getLongValue.
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String objId = StringUtils.toString(paramsObj.get("objId"));
        String componentKey = Util.null2String(paramsObj.get("componentKey"));
        Long formId = Util.getLongValue(Util.null2String(paramsObj.get("formId")));
        String otherProperties = StringUtils.toString(fieldObj.getOtherProperties());
        String idsStr = "";
        List<String> ids = new ArrayList<>();
        // Only non-empty form_data_id values are kept; they drive every batch query below.
        for (String otherParam : otherParams) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParam);
            String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
            if (!StringUtils.isEmpty(formDataId)) {
                ids.add(formDataId);
            }
        }
        idsStr = String.join(",", ids);
        // With no form data ids there is nothing to look up, so one empty string is returned per
        // field value.
        if (StringUtils.isEmpty(idsStr)) {
            for (int i = 0; i < fieldValues.size(); i++) {
                results.add("");
            }
            return results;
        }
        // Builds a key to detail id map: main-form rows are keyed by form_data, sub-form rows by
        // "form_data@index", where row_id is preferred over data_index, e.g. "1001@3".
        List<Map<String, Object>> dataIdToDataDetailIdResult = ebCommonlistDao.dataIdToDataDetailIdResult(ids, Util.getLongValue(fieldId));
        Map<String, String> dataIdToDataDetailId = new HashMap<>();
        for (Map<String, Object> map : dataIdToDataDetailIdResult) {
            String subFormId = StringUtils.toString(map.get("sub_form_id"));
            String formData = StringUtils.toString(map.get("form_data"));
            if (Util.isEmpty(subFormId)) {
                dataIdToDataDetailId.put(formData, StringUtils.toString(map.get("id")));
                continue;
            }
            String dataIndex = Util.isEmpty(StringUtils.toString(map.get("row_id"))) ?
                    StringUtils.toString(map.get("data_index")) : StringUtils.toString(map.get("row_id"));
            dataIdToDataDetailId.put(formData + "@" + dataIndex, StringUtils.toString(map.get("id")));
        }
        // Each row pairs a detailId with optionIds; the non-empty optionIds also form the id list
        // sent to the browser query.
        List<Map<String, Object>> resultList = objDao.dataDetailIdToValueOptionId(ids, Util.getLongValue(fieldId));
        List<String> resultListOptionIds = resultList.stream().filter(e -> Util.isNotEmpty(e.get("optionIds"))).map(e -> Util.null2String(e.get("optionIds"))).collect(Collectors.toList());

        Map<String, FormBrowserEntityDto> browserMap = new HashMap<>();
        // A failure here is logged and leaves an empty map, so names then come only from the
        // stored values.
        try {
            browserMap = this.getBrowserMap(formId, fieldId, componentKey, resultListOptionIds, ids, UserUtils.getCurrentEmp(), otherParams, otherProperties);
        } catch (Exception ex) {
            logger.error("getBrowserMap error:", ex);
        }
        // Merges the rows per detail id: (d1,"5"), (d1,"7"), (d2,"9") become d1 -> "5,7" and d2 ->
        // "9". resultList is then refilled from this map, whose iteration order is not fixed.
        Map<String, String> resultListMap = resultList.stream().collect(Collectors.groupingBy(e -> StringUtils.toString(e.get("detailId")),
                Collectors.mapping(n -> StringUtils.toString(n.get("optionIds")),
                        Collectors.joining(","))));
        resultList.clear();
        resultListMap.forEach((key, value) -> {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("detailId", StringUtils.toString(key));
            dataMap.put("optionIds", value);
            resultList.add(dataMap);
        });
        List<Map<String, Object>> resultList1 = null;
        Map<String, Map<String, Object>> einvoiceMap = new HashMap<>();
        // Picks the name source by type: attachments from full form data, e-invoices from their
        // own table, and everything else from the field option values.
        if (ComponentKeyAndDesc.isFileField(type)) {
            resultList1 = this.getDocOrImgNameByDataIdAndFieldIds(ids, Util.getLongValue(fieldId));
        } else if ("EInvoice".equals(type)) {
            resultList1 = Optional.ofNullable(objDao.getEinvoiceDatas(ids, Util.getLongValue(fieldId))).orElse(new ArrayList<>());
            // Keys e-invoice rows as "detailId,optionIds"; each pair must be unique, because
            // Collectors.toMap throws IllegalStateException on a repeated key.
            einvoiceMap = resultList1.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("detailId")) + "," + Util.null2String(e.get("optionIds")), e -> e));
        } else {
            resultList1 = fieldDao.dataDetailIdToValue(ids, Util.getLongValue(fieldId));
        }
        Map<String, String> single = new HashMap<>();
        FormBrowserEntityDto emptyEntity = new FormBrowserEntityDto();
        // Maps each option id to a display name, falling back to the browser content and then to
        // an empty entity's content when the stored name is empty.
        for (Map<String, Object> map : resultList1) {
            String id = StringUtils.toString(map.get("id"));
            FormBrowserEntityDto formBrowserEntityDto = browserMap.get(id);
            String name = StringUtils.toString(map.get("name"));
            //名称为空时取浏览按钮数据的内容
            name = Util.isNotEmpty(name) ? name : Util.null2String(Util.emptyOr(formBrowserEntityDto, emptyEntity).getContent());
            single.put(id, name);
        }
        Map<String, String> idToVlaue = new HashMap<>();
        // Builds one JSON span array per detail id; each row's relateBrowserLinkUrl is read from
        // the otherParams entry at the same index.
        for (int i = 0; i < resultList.size(); i++) {
            Map<String, Object> map = resultList.get(i);
            JSONObject object = null;
            if (Util.isNotEmpty(otherParams.get(i))) {
                object = JSONObject.parseObject(Util.null2String(otherParams.get(i)));
            }
            String optionIds = StringUtils.toString(map.get("optionIds"));
            String spanString = "";
            if (!Util.isEmpty(optionIds)) {
                JSONArray spans = new JSONArray();
                // "5,7" yields two spans, one per option id, in stored order.
                String[] valueIds = optionIds.split(",");
                for (String valueId : valueIds) {
                    JSONObject span = new JSONObject();
                    // With a browser module set, each span carries it, and the link is the row's
                    // base URL with the option id appended.
                    if (Util.isNotEmpty(relateBrowserModule)) {
                        span.put("module", relateBrowserModule);
                        if (Util.isNotEmpty(object)) {
                            String relateBrowserLinkUrl = object.getString("relateBrowserLinkUrl");
                            if (Util.isNotEmpty(relateBrowserLinkUrl)) {
                                span.put("relateBrowserLinkUrl", relateBrowserLinkUrl + valueId);
                            }
                        }
                    }
                    span.put("type", type);
                    span.put("id", valueId);
                    // ebuilderform spans carry objId, plus the appId from the field's Ebuilder
                    // config when its component key is Ebuilder.
                    if (type.equals("ebuilderform")) {
                        JSONObject ups = new JSONObject();
                        ups.put("objId", objId);
                        if(fieldObj!=null){
                            if(ComponentKeyAndType.Ebuilder.getComponentKey().equalsIgnoreCase(fieldObj.getComponentKey()))
                            {
                                Map<String, Object> configMap = JSONObject.parseObject(fieldObj.getOtherProperties());
                                Long ebuilderFieldAppId = EbRuntimeHelper.extractAppIdFromEbuilderConfig(configMap);
                                ups.put("appId",String.valueOf(ebuilderFieldAppId));
                            }
                        }

                        span.put("ups", ups);
                    }
                    //加入数据权限数据
                    if (associatedAuthorization && "Workflow".equalsIgnoreCase(type)) {
                        // 目前只有流程字段需要
                        JSONObject ups = new JSONObject();
                        // For Workflow spans with authorization on, ups carries the option id as
                        // requestid and authType 100.
                        ups.put("requestid", valueId);
                        ups.put("authType", 100);
                        span.put("ups", ups);
                    }
                    String fileName = Util.null2String(single.get(valueId));
                    span.put("name", fileName);
                    if (Util.isNotEmpty(fileName)) {
                        span.put("spanName", fileName);
                    }
                    if (ComponentKeyAndDesc.isFileOrPicField(type)) {
                        // The extension is the text after the last dot, so "plan.v2.pdf" gives
                        // "pdf"; a name without a dot yields the whole name.
                        String tmpName = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                        span.put("fileExtendName", tmpName);
                        JSONObject fileSpan = fileFieldUtil
                                .buildFileFieldSpanJSON(new FileFieldParam(type, null, valueId, fileName, fieldId, appId), false, FileFieldUtil.FileFileResultEnum.id
                                        , FileFieldUtil.FileFileResultEnum.src, FileFieldUtil.FileFileResultEnum.downloadSrc, FileFieldUtil.FileFileResultEnum.name);
                        span.putAll(fileSpan);
                    } else if ("EInvoice".equals(type)) {
                        // Looks up the e-invoice row for this detail id and option id; when found,
                        // the span id becomes the row id and the option id moves to optionId.
                        String einvoiceKey = Util.null2String(map.get("detailId")) + "," + valueId;
                        Map<String, Object> einvoiceOptionDatas = einvoiceMap.get(einvoiceKey);
                        if (Util.isNotEmpty(einvoiceOptionDatas)) {
                            String id = Util.null2String(einvoiceOptionDatas.get("id"));
                            span.put("id", id);
                            span.put("optionId", valueId);
                            String content = Util.null2String(einvoiceOptionDatas.get("content"));
                            FormBrowserEntityDto formBrowserEntityDto = browserMap.get(valueId);
                            content = Util.isNotEmpty(content) ? content : Util.null2String(Util.emptyOr(formBrowserEntityDto, emptyEntity).getContent());
                            span.put("content", content);
                            span.put("type", type);
                            span.put("name", content);
                        }
                    }
                    spans.add(span);
                }
                if (spans.size() > 0) {
                    spanString = spans.toJSONString();
                }
            }
            idToVlaue.put(StringUtils.toString(map.get("detailId")), spanString);
        }
        // Produces exactly one output per otherParams row, an empty span string when the row has
        // no matching detail.
        for (String otherParam : otherParams) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParam);
            String fieldValue;
            boolean isDetail = false;
            // Rows with a sub_form_id are keyed "form_data_id@dataIndex" so they match the
            // detail-row keys built above.
            if (Util.isEmpty(currentParamsObj.getString("sub_form_id"))) {
                fieldValue = StringUtils.toString(currentParamsObj.get("form_data_id"));
            } else {
                fieldValue = StringUtils.toString(currentParamsObj.getString("form_data_id")
                        + "@" + currentParamsObj.getString("dataIndex"));
                isDetail = true;
            }
            // Chains the row key to a detail id and then to that detail's span JSON.
            String spanString = StringUtils.toString(idToVlaue.get(dataIdToDataDetailId.get(fieldValue)));
            // Because && binds tighter than ||, ebuilderform rows enter this branch even when
            // spanString is empty; the null check below covers a parse that yields no array.
            if (Util.isNotEmpty(spanString)
                    && ("Document".equalsIgnoreCase(type)
                    || "Workflow".equalsIgnoreCase(type))
                    || type.equalsIgnoreCase("ebuilderform")) {
                // Detail rows use mainDataId and main rows use id as the record that authorization
                // is checked against.
                String dataId = isDetail ? Util.null2String(currentParamsObj.getString("mainDataId")) : Util.null2String(currentParamsObj.getString("id"));
                JSONArray spans = JSONArray.parseArray(spanString);
                if (spans != null) {
                    JSONArray tempSpans = new JSONArray();
                    for (Object span : spans) {
                        JSONObject spanObject = (JSONObject) span;
                        JSONObject ups = Optional.ofNullable(spanObject.getJSONObject("ups")).orElse(new JSONObject());
                        //加入数据权限数据
                        if (associatedAuthorization) {
                            // Document spans get the nested customParam form and the other types
                            // get flat keys; see putUps.
                            putUps(ups, dataId, fieldId, "Document".equalsIgnoreCase(type));
                        }
                        String relateBrowserLinkUrl = currentParamsObj.getString("relateBrowserLinkUrl");
                        if (Util.isNotEmpty(relateBrowserLinkUrl)) {
                            spanObject.put("relateBrowserLinkUrl", relateBrowserLinkUrl + spanObject.getString("id"));
                        }
                        spanObject.put("ups", ups);
                        tempSpans.add(spanObject);
                    }
                    spanString = tempSpans.toJSONString();
                }
            } else if(Util.isNotEmpty(spanString) && ComponentKeyAndDesc.isFileOrPicField(type)){
                // Attachment spans get the permission customParam appended to their src and
                // downloadSrc links.
                spanString=resetFileObj(currentParamsObj,spanString,fieldId,appId);
            }
            results.add(spanString);
        }
        return results;
    }

    /**
     * 文件设置customParam
     * @param currentParamsObj
     * @param spanString
     * @param fieldId
     * @return
     *
     */
    private String resetFileObj(JSONObject currentParamsObj, String spanString, String fieldId, Long appId) {
        try{
            JSONArray spanArray = JSONObject.parseArray(spanString);
            // Uses mainDataId unless getLongValue yields -1 for it, then id under the same test;
            // if both yield -1, dataId stays null.
            Long dataId=null;
            if(!Objects.equals(Util.getLongValue(currentParamsObj.get("mainDataId")),-1L))
            {
                dataId=Util.getLongValue(currentParamsObj.get("mainDataId"));
            }else if(!Objects.equals(Util.getLongValue(currentParamsObj.get("id")),-1L))
            {
                dataId=Util.getLongValue(currentParamsObj.get("id"));
            }
            // A null appId becomes the text "null" through String.valueOf.
            String customStr=fileFieldUtil.buildFilePermissionCustomParam(Util.null2String(dataId),fieldId,String.valueOf(appId));
            for (Object obj : spanArray){
                if(obj instanceof Map) {
                    Map<String,Object> spanObj = (Map) obj;
                    String src = Util.null2String(spanObj.get("src"));
                    String downloadSrc = Util.null2String(spanObj.get("downloadSrc"));
                    if(Util.isNotEmpty(src)){
                        // Appends rather than builds the query, so src is expected to already
                        // carry a "?" query.
                        src+="&customParam="+customStr;
                        spanObj.put("src",src);
                    }
                    if(Util.isNotEmpty(downloadSrc)){
                        downloadSrc+="&customParam="+customStr;
                        spanObj.put("downloadSrc",downloadSrc);
                    }
                }
            }
            spanString = spanArray.toJSONString();
        }catch (Exception e){
            // On any failure the error is logged and the incoming spanString is returned
            // unchanged.
            logger.error("附件字段设置customParam失败：",e);
        }
        return spanString;
    }

    public static void putUps(JSONObject ups, String dataId, String fieldId, boolean doc) {
        // Document targets get a JSON-string customParam holding associatedAuthorization and
        // modeDataId, plus objectId, objectModule and fieldId; other targets get
        // associatedAuthorization, fieldId, modeDataId and module as flat keys of ups.
        if (doc) {
            Map<String, Object> customParam = new HashMap<>();
            customParam.put("associatedAuthorization", "1");
            customParam.put("modeDataId", dataId);
            ups.put("customParam", JSONUtil.stringify(customParam));
            ups.put("objectId", dataId);
            ups.put("objectModule", "ebuilderform");
            ups.put("fieldId", fieldId);
        } else {
            ups.put("associatedAuthorization", "1");
            ups.put("fieldId", fieldId);
            ups.put("modeDataId", dataId);
            ups.put("module", "ebuilderform");
        }
    }

    /**
     * 附件获取列表数据，通过formData
     *
     * @param ids
     * @param fieldId
     * @return
     */
    private List<Map<String, Object>> getDocOrImgNameByDataIdAndFieldIds(List<String> ids, Long fieldId) {
        List<Map<String, Object>> fieldValueList = new ArrayList<>();
        SimpleEmployee user = UserContext.getCurrentUser();
        // Ids go through getLongValue before the load, and only the one requested field is fetched
        // for each record.
        List<Long> idList = ids.stream().map(id -> Util.getLongValue(id)).collect(Collectors.toList());
        List<FormData> FormDatas = formDataService.getFullFormDatasByIds(idList,
                Arrays.asList(new Long[]{fieldId}), user);
        for (FormData formData : FormDatas) {
            List<FormDataDetail> dataDetails = formData.getDataDetails();
            if (Util.isNotEmpty(dataDetails)) {
                for (FormDataDetail dataDetail : dataDetails) {
                    FormField formField = dataDetail.getFormField();
                    // Only details of the requested field contribute; each of their options
                    // becomes an id/name row.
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
        }
        return fieldValueList;
    }

    /**
     * 获得浏览按钮的最新数据
     *
     * @param formId
     * @param optionIds
     * @param formDataIds
     * @param employee
     * @return
     */
    public Map<String, FormBrowserEntityDto> getBrowserMap(Long formId, String fieldId, String componentKey, List<String> optionIds, List<String> formDataIds, SimpleEmployee employee, List<String> otherParams, String otherProperties) {
        //一次性调用：通过fieldIds集合获得对应字段里的诠释名
        Map<String, FormBrowserEntityDto> browserMap = Maps.newHashMap();
        // Skips the remote call when there are no option ids or no form data ids, returning an
        // empty map.
        if (Util.isNotEmpty(optionIds) && Util.isNotEmpty(formDataIds)) {
            List<FdBrowserDataDto> fdBrowserDataDtoList = new ArrayList<>();
            // One request per form data id as rowId, each carrying the full option id list of the
            // batch.
            for (String formDataId : formDataIds) {
                //包装数据传递参数
                FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
                fdBrowserDataDto.setFieldId(Util.null2String(fieldId));
                fdBrowserDataDto.setComponentKey(componentKey);
                fdBrowserDataDto.setBrowserDataIds(optionIds);
                fdBrowserDataDto.setFormId(formId);
                fdBrowserDataDto.setRowId(formDataId);
                fdBrowserDataDto.setUnExistName(true);
                fdBrowserDataDtoList.add(fdBrowserDataDto);
            }

            // A null response is treated as an empty map.
            Map<String, List<FormBrowserEntityDto>> browserDataMap = Util.emptyOr(ebFormBrowserApiService.queryBrowserDataByList(fdBrowserDataDtoList, employee), Collections.emptyMap());
            for (Map.Entry<String, List<FormBrowserEntityDto>> stringListEntry : browserDataMap.entrySet()) {
                List<FormBrowserEntityDto> browserDataList = stringListEntry.getValue();
                for (int i = 0; i < browserDataList.size(); i++) {
                    FormBrowserEntityDto formBrowserEntityDto = browserDataList.get(i);
                    String id = Util.null2String(formBrowserEntityDto.getId());
                    // All entries are flattened into one map keyed by entity id; a repeated id
                    // keeps the last entity seen.
                    browserMap.put(id, formBrowserEntityDto);
                }
            }
        }
        return browserMap;
    }

}
