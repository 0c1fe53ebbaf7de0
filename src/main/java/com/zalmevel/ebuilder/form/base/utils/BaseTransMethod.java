/*
 * Turns the raw stored values of form fields into display values for list and detail views, with
 * one output entry per row. Each public converter takes fieldValues and otherParams, a parallel
 * list of JSON strings. The first entry supplies field-wide settings such as fieldId, tenantKey,
 * multiSelect, hrefType and noNeedStyle, and each row's entry supplies its form_data_id,
 * sub_form_id and dataIndex. Converters for sub-table backed fields collect the distinct record
 * ids, map each record or record@row key to a detail id through objDao, fetch the values per
 * detail id and join them back row by row. Most string results then go through hasLink, which can
 * wrap them in anchors built by getLinkField, and then through finalProcessForAllData. A
 * per-thread mobile flag set with setIsMobile switches links and user cards to plain text.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.common.FieldType;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.field.FieldOptionUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dto.OrganizationFieldDto;
import com.zalmevel.ebuilder.form.data.service.data.organiztiontype.OrganizationFieldDisplayService;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 基类 做数据格式化处理等操作
 */
@Component
public class BaseTransMethod {

    /**
     * 查看列表页用到的用户字段是否用的手机端 (held per thread, so one request's flag is not seen by
     * another request converting at the same time)
     */
    private final ThreadLocal<String> isMobile = ThreadLocal.withInitial(() -> "0");

    /**
     * Data access for the two-step sub-table lookups (record to detail id, detail id to values)
     * and for the user, department, long-text, location and e-invoice queries used below.
     */
    @Autowired
    private ObjDao objDao;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    /**
     * Supplies avatar maps, each carrying an id entry, for the map-returning user converters and
     * doHrmMultiSelect.
     */
    @Autowired
    private EmployeeUtil employeeUtil;

    /**
     * Reads a select field's extra properties, its background-colour setting and, for
     * template-based fields, the option values of the template.
     */
    @Autowired
    private FieldConfigUtils fieldConfigUtils;

    /**
     * Resolves option rows (valueKey, optionId, name, style_config) for getSelectValueMap when the
     * field has no template.
     */
    @Autowired
    private FieldOptionUtils fieldOptionUtils;

    /**
     * Gives display content for department and subcompany option ids in the multi-select branch of
     * doMultiSelect.
     */
    @Qualifier(value = "OrganizationFieldDisplayService")
    @Autowired
    private OrganizationFieldDisplayService organizationFieldDisplayService;

    /**
     * Returns the calling thread's flag, which starts as "0"; the value "1" makes getLinkField
     * return plain values and makes the user converters emit names without card anchors.
     */
    public String getIsMobile() {
        return isMobile.get();
    }

    /**
     * Sets the flag only for the calling thread. Nothing in this class resets it, so on a reused
     * thread the value stays in force for later conversions until it is set again.
     */
    public void setIsMobile(String isMobile) {
        this.isMobile.set(isMobile);
    }

    /**
     * @description: 浏览按钮字段
     * @param fieldValues:参数1--当前字段值 otherParams：参数2--其它参数
     * @return: List<String> 返回类型
     */
    public List<String> getBrowserLinkField(List<String> fieldValues, List<String> otherParams) {
        // Settings are read from the first otherParams entry, but the render loop produces one
        // result per otherParams entry. The two lists must therefore come in the same length and
        // row order for results to line up with fieldValues.
        List<String> results = new ArrayList<>();
        // An empty input comes back as the very same list object, not as a new empty list.
        if (fieldValues.size() == 0) {
            return fieldValues;
        }
        // Only this first entry supplies fieldId, onlyName and onlyValue, and later pageWidth and
        // listId. Rows contribute just their keys, openType and hrefLink.
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        boolean onlyName = paramsObj.containsKey("onlyName") ? paramsObj.getBoolean("onlyName") : false;
        boolean onlyValue = paramsObj.containsKey("onlyValue") ? paramsObj.getBoolean("onlyValue") : false;

        // Builds a comma-joined list of distinct, non-empty form_data_id values. hasId works only
        // while each id is followed by a comma, so the trailing comma is removed after the loop
        // ends. Example: rows 12, 12, 34 give "12,34," and then "12,34".
        String ids = "";
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
            if (!hasId(ids, formDataId) && !StringUtils.isEmpty(formDataId)) {
                ids = ids + formDataId + ",";
            }
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        // When no row has a record id, every row gets an empty string and both queries are
        // skipped.
        if (StringUtils.isEmpty(ids)) {
            for (int i = 0; i < fieldValues.size(); i++) {
                results.add("");
            }
            return results;
        }
        List<String> ids_temp = Arrays.asList(ids.split(","));
        // First query, for this field: which detail row holds the value of each listed record.
        List<Map<String, Object>> dataIdToDataDetailIdResult = objDao.dataIdToDataDetailIdResult(ids_temp, Util.getLongValue(fieldId));

        Map<String, String> dataIdToDataDetailId = new HashMap<>();

        for (Map<String, Object> map : dataIdToDataDetailIdResult) {
            String subFormId = StringUtils.toString(map.get("sub_form_id"));
            String formData = StringUtils.toString(map.get("form_data"));

            // A main-table value is keyed by the record id alone. A sub-table value is keyed by
            // record@row, taking row_id when present and data_index otherwise, which is the same
            // shape detailKey builds from a row's params. Example: record 12 and row 3 give
            // "12@3".
            if (Util.isEmpty(subFormId)) {
                dataIdToDataDetailId.put(formData, StringUtils.toString(map.get("id")));
            } else {
                String dataIndex = Util.isEmpty(StringUtils.toString(map.get("row_id"))) ? StringUtils.toString(map.get("data_index")) : StringUtils.toString(map.get("row_id"));
                dataIdToDataDetailId.put(formData + "@" + dataIndex, StringUtils.toString(map.get("id")));
            }

        }

        // Second query: the selected items per detail id. A detail id with several selections
        // collects several {id,name} maps in query order.
        List<Map<String, Object>> resultList = objDao.dataDetailIdToValue(ids_temp, Util.getLongValue(fieldId));
        Map<String, List<Map<String, String>>> detailIdMap = new HashMap<>();
        Set<String> browserIds = new HashSet<>();
        for (Map<String, Object> map : resultList) {
            String detailId = StringUtils.toString(map.get("detailId"));
            String id = StringUtils.toString(map.get("id"));
            String name = StringUtils.toString(map.get("name"));
            Map<String, String> single = new HashMap<>();
            single.put("id", id);
            browserIds.add(id);
            single.put("name", name);

            List<Map<String, String>> list = new ArrayList<>();

            if (detailIdMap.containsKey(detailId)) {
                list = detailIdMap.get(detailId);
            }
            list.add(single);
            detailIdMap.put(detailId, list);
        }

        // For each row, the key resolves to a detail id and then to its item list. A row whose key
        // or detail id has no match yields an empty string.
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject otherParam = JSONObject.parseObject(otherParams.get(i));
            String fieldValue = detailKey(otherParam);

            String result = "";
            String openType = "0";
            String hrefLink = "";

            String pageWidth = paramsObj.getString("pageWidth");
            String listId = paramsObj.getString("listId");
            List<Map<String, String>> list = detailIdMap.get(dataIdToDataDetailId.get(fieldValue));
            if (list != null && list.size() > 0) {
                // The link template is needed only in full HTML mode. It is Base64-encoded in each
                // row's params and decoded per row, because each row fills its own $formid$,
                // $objid$ and $dataid$ values through replaceParam.
                if (!onlyName && !onlyValue) {
                    openType = otherParam.getString("openType");
                    hrefLink = Base64Util.decode(otherParam.getString("hrefLink")).toString();
                    hrefLink = replaceParam(hrefLink, otherParam);
                }
                for (int j = 0; j < list.size(); j++) {
                    Map<String, String> one = list.get(j);

                    // onlyName joins item names and onlyValue joins item ids, both with commas.
                    // Example: items A (5) and B (7) give "A,B" or "5,7". onlyName wins when both
                    // flags are set.
                    if (onlyName) {
                        if (j != 0) {
                            result += ",";
                        }
                        result += one.get("name");
                    } else if (onlyValue) {
                        if (j != 0) {
                            result += ",";
                        }
                        result += one.get("id");

                    } else {
                        // In HTML mode the items are separated by &nbsp; rather than by commas.
                        if (j != 0) {
                            // 浏览按钮支持多选,多选时展示的数据以空格隔开
                            result += "&nbsp;";
                        }
                        // $browserdataid$ is filled per item from a copy of the row template, so
                        // each anchor points at its own referenced record while the template stays
                        // intact for the next item.
                        String hrefLinkTemp = hrefLink;
                        hrefLinkTemp = hrefLinkTemp.replace("$browserdataid$", one.get("id"));
                        // The URL lands inside a JavaScript string within a single-quoted onclick
                        // attribute, so it needs both the script escaping and the HTML escaping of
                        // escapeScript. The name only needs HTML escaping.
                        hrefLinkTemp = escapeScript(hrefLinkTemp);
                        String displayName = escapeHtml(one.get("name"));
                        // openType "0" opens in a new window and "1" in the same window; "2" opens
                        // a slide panel with listId and pageWidth. Any other openType adds no
                        // anchor, only the &nbsp; separators.
                        if ("0".equals(openType)) {
                            result += "<a title='" + displayName + "' href='javascript:void(0)' onclick='javascript:openHref(\"" + hrefLinkTemp + "\",\"_blank\")'>"
                                    + displayName
                                    + "</a>";
                        } else if ("1".equals(openType)) {
                            result += "<a title='" + displayName + "' href='javascript:void(0)' onclick='javascript:openHref(\"" + hrefLinkTemp + "\",\"_self\")'>"
                                    + displayName
                                    + "</a>";
                        } else if ("2".equals(openType)) {
                            result += "<a title='" + displayName + "' href='javascript:void(0)' onclick='javascript:openSlideModal(\"" + escapeScript(listId) + "\",true,\"" + hrefLinkTemp
                                    + "\",\""
                                    + escapeScript(pageWidth)
                                    + "\");'>"
                                    + displayName
                                    + "</a>";

                        }
                    }

                }
                results.add(result);
            } else {
                results.add("");
            }

        }
        // The finished list goes through the common post-processing step before it is returned.
        results = finalProcessForAllData(results, otherParams);
        return results;
    }

    /**
     * Returns results exactly as given. The string converters pass their final list through here,
     * and since the method is public and not final, a subclass can override it to post-process
     * every converter's output in one place.
     */
    public List<String> finalProcessForAllData(List<String> results, List<String> otherParams) {

        return results;
    }

    /**
     * Escapes with commons-lang escapeHtml4, which leaves the apostrophe alone, and then turns '
     * into &#39;, because the anchors here put titles and handlers in single-quoted attributes.
     * Null stays null. Example: O'Neil & Co becomes O&#39;Neil &amp; Co.
     */
    public static String escapeHtml(String value) {
        String escaped = StringEscapeUtils.escapeHtml4(value);
        return escaped == null ? null : escaped.replace("'", "&#39;");
    }

    /**
     * Escapes for a JavaScript string literal first and for HTML second. The browser decodes the
     * attribute before it runs the script, so the HTML layer comes off first and the JS escaping
     * still holds inside the string. Example: a"b becomes a\"b and then a\&quot;b.
     */
    private static String escapeScript(String value) {
        return escapeHtml(StringEscapeUtils.escapeEcmaScript(value));
    }

    /**
     * Tests membership in a comma-joined id list that ends with a comma. The leading comma added
     * here lets the first id match as ",id,". Example: for ids "12,34," the id "34" is found in
     * ",12,34,", while "3" is not. Once the trailing comma is trimmed, the last id can no longer
     * be found.
     */
    public static boolean hasId(CharSequence ids, String id) {
        return ("," + ids).indexOf("," + id + ",") != -1;
    }

    /**
     * Builds the key for one row: the bare form_data_id when sub_form_id is empty, otherwise
     * form_data_id@dataIndex, the same shape as the keys built from the detail query.
     */
    private static String detailKey(JSONObject otherParam) {
        if (Util.isEmpty(otherParam.getString("sub_form_id"))) {
            return StringUtils.toString(otherParam.get("form_data_id"));
        }
        return otherParam.getString("form_data_id") + "@" + otherParam.getString("dataIndex");
    }

    /**
     * Fills placeholders from one row's params. The contains checks test the bare words, while
     * replace touches only the exact $...$ token, so "$dataid$" never alters "$formdataid$", where
     * an m comes before dataid.
     */
    private String replaceParam(String hrefLink, JSONObject paramsObj) {
        if (hrefLink.contains("formid")) {
            hrefLink = hrefLink.replace("$formid$", paramsObj.getString("formId"));
        }
        if (hrefLink.contains("objid")) {
            hrefLink = hrefLink.replace("$objid$", paramsObj.getString("objId"));
        }
        // 如果点击表单打开列表数据,dataid替换为所需数据源id
        if (paramsObj.containsKey("isListHref") && "1".equals(paramsObj.getString("isListHref"))) {
            if (hrefLink.contains("dataid")) {
                hrefLink = hrefLink.replace("$dataid$", paramsObj.getString("id"));
            }
        } else {
            // 如果点击表单打开表单数据,formDataId替换为当前id
            if (hrefLink.contains("dataid")) {
                hrefLink = hrefLink.replace("$dataid$", paramsObj.getString("form_data_id"));
            }
        }

        return hrefLink;
    }

    /**
     * @description: 判断是否需要生成超链接,处理过超链接的返回受影响
     * @param results:参数1-需要处理的字段值 otherParams：参数2--其它参数
     * @return: List<String> 返回类型
     */
    private List<String> hasLink(List<String> results, List<String> otherParams) {
        // An empty list is returned as is. Otherwise only the first entry's hrefType decides:
        // empty or "0" leaves the values untouched, and any other value sends every row through
        // getLinkField.
        if (results.size() == 0) {
            return results;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String hrefType = StringUtils.toString(paramsObj.get("hrefType"));
        if (StringUtils.isEmpty(hrefType) || "0".equals(hrefType)) {
            return results;
        } else {
            return getLinkField(results, otherParams);
        }
    }

    /**
     * @description: 区分单据打开时的超链接
     * @param fieldValues:参数1--当前字段值 otherParams：参数2--其它参数
     * @return: List<String> 返回类型
     */
    public List<String> getLinkField(List<String> fieldValues, List<String> otherParams) {
        /** 是否允许带样式 默认带样式 **/
        JSONObject noNeedStyleParam = JSONObject.parseObject(otherParams.get(0));
        // noNeedStyle counts as false when absent. With the thread's mobile flag at "1", or with
        // noNeedStyle, the values return unchanged and no anchors are built.
        Boolean noNeedStyle = noNeedStyleParam.getBoolean("noNeedStyle");
        noNeedStyle = Objects.isNull(noNeedStyle) ? false : noNeedStyle;
        if (isMobile.get().equals("1") || noNeedStyle) {
            return fieldValues;
        }
        List<String> results = new ArrayList<>();
        String hrefLink = "";
        String dataId = "";
        String mainDataId = "";
        String formDataId = "";
        String openType = "";
        String hrefType = "";
        String pageWidth = "";
        if (otherParams != null && otherParams.size() > 0) {
            // Replaces otherParams with a new list holding each entry parsed and written back out
            // by fastjson; each entry is parsed again inside the loop.
            otherParams = otherParamshandle(otherParams);
        }
        // Each fieldValues index reads the otherParams entry at the same index, so otherParams
        // must be at least as long as fieldValues.
        for (int i = 0; i < fieldValues.size(); i++) {
            String fieldValue = StringUtils.toString(fieldValues.get(i));
            String otherParam = otherParams.get(i);
            JSONObject paramsObj = JSONObject.parseObject(otherParam);
            hrefLink = Base64Util.decode(paramsObj.getString("hrefLink")).toString();
            openType = paramsObj.getString("openType");
            hrefType = paramsObj.getString("hrefType");
            pageWidth = paramsObj.getString("pageWidth");
            formDataId = paramsObj.getString("form_data_id");
            dataId = paramsObj.getString("id");
            mainDataId = paramsObj.getString("mainDataId");
            // A row id containing @ has the record@row shape of a sub-table row. When mainDataId
            // is present, $dataid$ is filled with mainDataId instead of that composite id.
            if (dataId.contains("@") && StringUtils.isNotBlank(mainDataId)) {
                dataId = paramsObj.getString("mainDataId");
            }
            String listId = paramsObj.getString("listId");

            // For rows with a flowid the stored template is dropped. openType "2" builds a card
            // URL from flowid, objId and form_data_id, and any other openType builds a
            // single-workflow URL from flowid alone.
            if (paramsObj.containsKey("flowid")) {
                if ("2".equals(openType)) {
                    hrefLink = "/page/card?type=0&flowid=$flowid$&objid=$objid$&formdataid=$formdataid$";
                    hrefLink = hrefLink.replace("$flowid$", paramsObj.getString("flowid"));
                    hrefLink = hrefLink.replace("$objid$", paramsObj.getString("objId"));
                    hrefLink = hrefLink.replace("$formdataid$", formDataId);
                } else {
                    hrefLink = "/page/workflow/single?flowid=$flowid$";
                    hrefLink = hrefLink.replace("$flowid$", paramsObj.getString("flowid"));
                }

            } else {
                // 如果存在$，替换
                if (hrefLink.contains("formid")) {
                    // The replacement values come from the row's own params, so rows of one list
                    // can link to different forms and records.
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
                // hrefType:0-无跳转；1-单据页面；2-列表页面
                // 单据页面超链接,添加dataStatus参数
                if ("1".equals(hrefType) && !hrefLink.contains("dataStatus")) {
                    if (hrefLink.contains("?") && !hrefLink.endsWith("?")) {
                        hrefLink += "&";
                    } else {
                        hrefLink += "?";
                    }
                    hrefLink += "dataStatus" + "=" + paramsObj.get("dataStatus");
                }
            }

            String returnStr = "";
            // Escaping is applied here, after all placeholders are filled, so values that came
            // from params are covered as well.
            String title = escapeHtml(fieldValue);
            hrefLink = escapeScript(hrefLink);
            listId = escapeScript(listId);
            pageWidth = escapeScript(pageWidth);
            // openType "0" opens in a new window and "1" in the same window; "2" opens a slide
            // panel, with an extra "approval" argument for flow rows. Any other openType yields an
            // empty string for the row.
            if ("0".equals(openType)) {
                returnStr = "<a title='" + title + "' href='javascript:void(0)' onclick='javascript:openHref(\"" + hrefLink + "\",\"_blank\")'>" + title + "</a>";
            } else if ("1".equals(openType)) {
                returnStr = "<a title='" + title + "' href='javascript:void(0)' onclick='javascript:openHref(\"" + hrefLink + "\",\"_self\")'>" + title + "</a>";
            } else if ("2".equals(openType)) {
                if (paramsObj.containsKey("flowid")) {
                    returnStr = "<a title='" + title + "' href='javascript:void(0)' onclick='javascript:openSlideModal(\"" + listId + "\",true,\"" + hrefLink + "\",\"" + pageWidth
                            + "\","
                            + "\"approval\""
                            + ");'>"
                            + title
                            + "</a>";
                } else {
                    returnStr = "<a title='" + title + "' href='javascript:void(0)' onclick='javascript:openSlideModal(\"" + listId + "\",true,\"" + hrefLink + "\",\"" + pageWidth
                            + "\");'>"
                            + title
                            + "</a>";
                }
            }
            results.add(returnStr);
        }

        return results;
    }

    private static List<String> otherParamshandle(List<String> otherParams) {
        // Returns a new list, same order and count, holding each entry after a fastjson parse and
        // write.
        List<String> otherParamsNew = new ArrayList<>();
        for (String otherParam : otherParams) {
            JSONObject paramsObj = JSONObject.parseObject(otherParam);
            otherParamsNew.add(paramsObj.toString());
        }
        return otherParamsNew;
    }

    /**
     * @description: 文本字段
     * @param fieldValues:参数1--当前字段值 otherParams：参数2--其它参数
     * @return: List<String> 返回类型
     */
    public List<String> getTextArea(List<String> fieldValues, List<String> otherParams) {
        // results 长度与 fieldValues 长度保持一致
        List<String> results = Arrays.asList(new String[fieldValues.size()]);
        // results is a fixed-size list backed by an array, so only set() works on it and every
        // slot starts as null. whiteList records the indexes that were answered without a lookup.
        List<Integer> whiteList = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return fieldValues;
        }
        // Only the first entry supplies the tenantKey used for the stored-text lookup.
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));

        String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));

        String ids = "";

        // 数据中存在文本,直接返回结果,只有长数字id才去查询
        int resultsIndex = -1;
        // A value that is not numeric or is shorter than 16 characters is taken as the text
        // itself. A numeric value of 16 or more characters is treated as the id of stored text and
        // queued once. Example: "hello" and "12345" are kept, and "1234567890123456" is queued.
        // Empty values are neither kept nor queued.
        for (String id : fieldValues) {
            resultsIndex++;
            if (!hasId(ids, id) && !StringUtils.isEmpty(id)) {
                if (!NumberUtils.isNumber(id) || id.length() < 16) {
                    whiteList.add(resultsIndex);
                    results.set(resultsIndex, id);
                } else {
                    ids = ids + id + ",";
                }
            }
        }

        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        // Returns early only when nothing was queued and every slot already holds an empty string.
        if (StringUtils.isEmpty(ids) && results.stream().allMatch(item -> "".equals(item))) {
            for (int i = 0; i < fieldValues.size(); i++) {
                results.set(i, "");
            }
            return results;
        }
        if (!"".equals(ids)) {
            List<String> ids_temp = Arrays.asList(ids.split(","));
            // Queued ids are resolved to their content in one query scoped by tenant.
            List<Map<String, Object>> resultList = objDao.idToFormDataText(ids_temp, tenantKey);
            // When no stored text is found, the raw input list replaces results, so long ids are
            // shown as they are.
            if (CollectionUtils.isEmpty(resultList)) {
                results = fieldValues;
            } else {
                Map<String, String> idToVlaue = new HashMap<>();
                for (Map<String, Object> map : resultList) {
                    idToVlaue.put(StringUtils.toString(map.get("id")), StringUtils.toString(map.get("content")));
                }

                // Only the positions outside whiteList are overwritten. A long id that occurs more
                // than once is filled at each of its positions, because the map is looked up by
                // value.
                for (int i = 0; i < fieldValues.size(); i++) {
                    String fieldValue = fieldValues.get(i);
                    if (whiteList.contains(i)) {
                        continue;
                    }
                    results.set(i, StringUtils.toString(idToVlaue.get(fieldValue)));
                }
            }
        }
        // Link wrapping and final processing happen only here; both early returns above skip them.
        return finalProcessForAllData(hasLink(results, otherParams), otherParams);
    }

    /**
     * @description: 数字
     * @param fieldValues:参数1--当前字段值 otherParams：参数2--其它参数
     * @return: List<String> 返回类型
     */
    public List<String> getNumberText(List<String> fieldValues, List<String> otherParams) {
        List<String> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return fieldValues;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));

        // config is a JSON string inside the first entry. A missing config or numberType leaves
        // numberType empty and all values unchanged.
        String config = StringUtils.toString(paramsObj.get("config"));
        JSONObject configJson = JSONObject.parseObject(config);
        String numberType = "";
        if (configJson != null) {

            numberType = configJson.containsKey("numberType") ? configJson.getString("numberType") : "";
        }

        for (int i = 0; i < fieldValues.size(); i++) {
            String fieldValue = fieldValues.get(i);
            if (!StringUtils.isEmpty(fieldValue)) {
                // A suffix is added only to non-empty values. Example: "12.5" becomes "12.5%" with
                // percentage and "12.5‰" with permil.
                if ("percentage".equals(numberType)) {
                    fieldValue = fieldValue + "%";
                } else if ("permil".equals(numberType)) {
                    fieldValue = fieldValue + "‰";
                }
            }
            results.add(fieldValue);
        }

        return finalProcessForAllData(hasLink(results, otherParams), otherParams);
    }

    /**
     * @description: 处理用户字段
     * @param fieldValues:参数1--当前字段值 otherParams：参数2--其它参数
     * @return: List<String> 返回类型
     */
    public List<String> getUserLastName(List<String> fieldValues, List<String> otherParams) {
        // An empty ownMobile makes the three-argument form fall back to the thread's mobile flag.
        return getUserLastName(fieldValues, otherParams, "");
    }

    public List<String> getUserLastName(List<String> fieldValues, List<String> otherParams, String ownMobile) {
        // An empty from leaves user-card anchors enabled; only "browser" turns them off.
        return getUserLastName(fieldValues, otherParams, ownMobile, "");
    }

    public List<String> getUserLastName(List<String> fieldValues, List<String> otherParams, String ownMobile, String from) {
        // The first entry's multiSelect picks the path. "true" resolves users through the two
        // sub-table queries, row by row; anything else treats fieldValues as user ids and looks
        // them up directly for the tenant.
        List<String> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return fieldValues;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));

        String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));

        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String hrefType = StringUtils.toString(paramsObj.get("hrefType"));
        Boolean noNeedStyle = paramsObj.getBoolean("noNeedStyle");
        noNeedStyle = Objects.isNull(noNeedStyle) ? false : noNeedStyle;
        // A non-empty ownMobile overrides the thread flag; "1" from either source gives plain
        // names.
        String tempMobile = "".equals(ownMobile) ? isMobile.get() : ownMobile;
        if ("true".equals(multiSelect)) {
            // Distinct non-empty record ids, collected the same way as in getBrowserLinkField.
            String formDataIds = "";
            for (int i = 0; i < otherParams.size(); i++) {
                JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
                String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
                if (!hasId(formDataIds, formDataId) && !StringUtils.isEmpty(formDataId)) {
                    formDataIds = formDataIds + formDataId + ",";
                }
            }
            if (formDataIds.endsWith(",")) {
                formDataIds = formDataIds.substring(0, formDataIds.length() - 1);
            }
            // With no record ids, every row gets an empty string, and the result still passes
            // through finalProcessForAllData.
            if (StringUtils.isEmpty(formDataIds)) {
                for (int i = 0; i < fieldValues.size(); i++) {
                    results.add("");
                }
                return finalProcessForAllData(results, otherParams);
            }
            List<String> formDataIds_temp = Arrays.asList(formDataIds.split(","));

            List<Map<String, Object>> dataIdToDataDetailIdResult = objDao.dataIdToDataDetailIdResult(formDataIds_temp, Util.getLongValue(fieldId));

            Map<String, String> dataIdToDataDetailId = new HashMap<>();

            // Keys are the record id, or record@row for sub-table rows with row_id preferred over
            // data_index, as in the other detail lookups.
            for (Map<String, Object> map : dataIdToDataDetailIdResult) {
                String subFormId = StringUtils.toString(map.get("sub_form_id"));
                String formData = StringUtils.toString(map.get("form_data"));

                if (Util.isEmpty(subFormId)) {
                    dataIdToDataDetailId.put(formData, StringUtils.toString(map.get("id")));
                } else {
                    String dataIndex = Util.isEmpty(StringUtils.toString(map.get("row_id"))) ? StringUtils.toString(map.get("data_index")) : StringUtils.toString(map.get("row_id"));
                    dataIdToDataDetailId.put(formData + "@" + dataIndex, StringUtils.toString(map.get("id")));
                }

            }
            List<Map<String, Object>> resultList = objDao.dataDetailIdToValue(formDataIds_temp, Util.getLongValue(fieldId));
            Map<String, Object> idToVlaue = new HashMap<>();

            // Groups the selected users per detail id as {id,name} maps, in query order.
            for (Map<String, Object> map : resultList) {
                String detailId = StringUtils.toString(map.get("detailId"));
                String id = StringUtils.toString(map.get("id"));
                String name = StringUtils.toString(map.get("name"));
                Map<String, String> single = new HashMap<>();
                single.put("id", id);
                single.put("name", name);
                List<Map<String, String>> list = new ArrayList<>();
                if (idToVlaue.containsKey(detailId)) {
                    list = (List<Map<String, String>>) idToVlaue.get(detailId);
                }
                list.add(single);
                idToVlaue.put(detailId, list);
            }
            String fieldValue = "";
            // One output per otherParams entry: the row key resolves to a detail id and then to
            // its list of users; a miss gives an empty list and an empty string.
            for (int i = 0; i < otherParams.size(); i++) {
                JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
                if (Util.isEmpty(currentParamsObj.getString("sub_form_id"))) {
                    fieldValue = StringUtils.toString(dataIdToDataDetailId.get(currentParamsObj.getString("form_data_id")));
                } else {
                    fieldValue = StringUtils.toString(dataIdToDataDetailId.get(currentParamsObj.getString("form_data_id") + "@" + currentParamsObj.getString("dataIndex")));
                }
                List<Map<String, String>> valueList = idToVlaue.get(fieldValue) == null ? new ArrayList<>() : (List<Map<String, String>>) idToVlaue.get(fieldValue);
                String hrefValue = "";
                String hrefValueMobile = "";
                // Builds two joins of the same users. hrefValueMobile holds plain comma-joined
                // names. hrefValue wraps each named user in an openHrmCard anchor, but only when
                // hrefType is empty or "0" and from is not "browser". Users with an empty id are
                // skipped. Example: Ann (5) and Bo (7) give "Ann,Bo" in plain form.
                for (int index = 0; index < valueList.size(); index++) {
                    Map<String, String> tempValue = valueList.get(index);
                    String id = StringUtils.toString(tempValue.get("id"));
                    String name = StringUtils.toString(tempValue.get("name"));
                    if (Util.isEmpty(id)) {
                        continue;
                    }
                    if (index == 0) {
                        hrefValueMobile += name;
                        if (!Util.isEmpty(name) && (StringUtils.isEmpty(hrefType) || "0".equals(hrefType)) && !"browser".equals(from)) {
                            hrefValue += "<a title='" + escapeHtml(name) + "' onclick=\"openHrmCard({target:this}, '" + escapeScript(id) + "', 'inside', 'bs/hrm')\">" + escapeHtml(name) + "</a>";
                        } else {
                            hrefValue += name;
                        }
                    } else {
                        hrefValueMobile += "," + name;
                        if (!Util.isEmpty(name) && (StringUtils.isEmpty(hrefType) || "0".equals(hrefType)) && !"browser".equals(from)) {
                            hrefValue += ",<a title='" + escapeHtml(name) + "' onclick=\"openHrmCard({target:this}, '" + escapeScript(id) + "', 'inside', 'bs/hrm')\">" + escapeHtml(name) + "</a>";
                        } else {
                            hrefValue += "," + name;
                        }
                    }
                }
                // Plain names are used when the effective mobile flag is "1" or noNeedStyle is
                // set. The multi-select output never goes through hasLink.
                if ("1".equals(tempMobile) || noNeedStyle) {
                    results.add(hrefValueMobile);
                } else {
                    results.add(hrefValue);
                }
            }
            return finalProcessForAllData(results, otherParams);
        }

        String ids = "";
        for (String id : fieldValues) {
            if (!hasId(ids, id) && !StringUtils.isEmpty(id)) {
                // Each distinct non-empty value is passed through Util.getLongValue and
                // Util.null2String before it is queued for the query.
                ids = ids + Util.null2String(Util.getLongValue(id)) + ",";
            }
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        if (StringUtils.isEmpty(ids)) {
            for (int i = 0; i < fieldValues.size(); i++) {
                results.add("");
            }
            return finalProcessForAllData(results, otherParams);
        }
        List<String> ids_temp = Arrays.asList(ids.split(","));
        // One query maps user id to userName. Rows are matched by their raw value, so a value that
        // equals no returned id yields an empty string.
        List<Map<String, Object>> resultList = objDao.getUserLastName(ids_temp, tenantKey);
        Map<String, String> idToName = new HashMap<>();
        for (Map<String, Object> map : resultList) {
            idToName.put(StringUtils.toString(map.get("id")), StringUtils.toString(map.get("userName")));
        }

        for (int i = 0; i < fieldValues.size(); i++) {
            String fieldValue = fieldValues.get(i);
            String href = Util.null2String(idToName.get(fieldValue));
            if (!Util.isEmpty(href)) {
                // A card anchor is built only when no record link is configured and the caller is
                // not "browser". On mobile or with noNeedStyle, the plain name is kept instead.
                if ((StringUtils.isEmpty(hrefType) || "0".equals(hrefType)) && !"browser".equals(from)) {
                    if ("1".equals(tempMobile) || noNeedStyle) {
                        href = idToName.get(fieldValue);
                    } else {
                        href = "<a title='" + escapeHtml(idToName.get(fieldValue)) + "' onclick=\"openHrmCard({target:this}, '" + escapeScript(fieldValue) + "', 'inside', 'bs/hrm')\">"
                                + escapeHtml(idToName.get(fieldValue))
                                + "</a>";
                    }
                }

            }
            results.add(href);
        }
        // With hrefType set, the plain names go to hasLink and are wrapped in record links instead
        // of user cards.
        if (StringUtils.isEmpty(hrefType) || "0".equals(hrefType)) {
            return finalProcessForAllData(results, otherParams);
        } else {
            return finalProcessForAllData(hasLink(results, otherParams), otherParams);
        }
    }

    /**
     * @description: 处理用户字段
     * @param fieldValues:参数1--当前字段值 otherParams：参数2--其它参数
     * @return: List<List<Map<String, Object>>> 返回类型
     */
    public List<List<Map<String, Object>>> getUserLastNameMap(List<String> fieldValues, List<String> otherParams) {
        // Map-returning counterpart of getUserLastName, delegating with an empty ownMobile.
        return getUserLastNameMap(fieldValues, otherParams, "");
    }

    public List<List<Map<String, Object>>> getUserLastNameMap(List<String> fieldValues, List<String> otherParams, String ownMobile) {
        return getUserLastNameMap(fieldValues, otherParams, ownMobile, "");
    }

    public List<List<Map<String, Object>>> getUserLastNameMap(List<String> fieldValues, List<String> otherParams, String ownMobile, String from) {
        // Follows the same two paths as getUserLastName, but each row becomes a list of avatar
        // maps from employeeUtil instead of text. An empty input returns a new empty list rather
        // than the input.
        List<List<Map<String, Object>>> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return results;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));

        String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));

        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String hrefType = StringUtils.toString(paramsObj.get("hrefType"));
        Boolean noNeedStyle = paramsObj.getBoolean("noNeedStyle");
        noNeedStyle = Objects.isNull(noNeedStyle) ? false : noNeedStyle;
        String tempMobile = "".equals(ownMobile) ? isMobile.get() : ownMobile;
        if ("true".equals(multiSelect)) {
            String formDataIds = "";
            for (int i = 0; i < otherParams.size(); i++) {
                JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
                String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
                if (!hasId(formDataIds, formDataId) && !StringUtils.isEmpty(formDataId)) {
                    formDataIds = formDataIds + formDataId + ",";
                }
            }
            if (formDataIds.endsWith(",")) {
                formDataIds = formDataIds.substring(0, formDataIds.length() - 1);
            }
            // With no record ids, every row gets its own empty list.
            if (StringUtils.isEmpty(formDataIds)) {
                for (int i = 0; i < fieldValues.size(); i++) {
                    results.add(new ArrayList<>());
                }
                return results;
            }
            List<String> formDataIds_temp = Arrays.asList(formDataIds.split(","));

            List<Map<String, Object>> dataIdToDataDetailIdResult = objDao.dataIdToDataDetailIdResult(formDataIds_temp, Util.getLongValue(fieldId));

            Map<String, String> dataIdToDataDetailId = new HashMap<>();

            for (Map<String, Object> map : dataIdToDataDetailIdResult) {
                String subFormId = StringUtils.toString(map.get("sub_form_id"));
                String formData = StringUtils.toString(map.get("form_data"));

                if (Util.isEmpty(subFormId)) {
                    dataIdToDataDetailId.put(formData, StringUtils.toString(map.get("id")));
                } else {
                    String dataIndex = Util.isEmpty(StringUtils.toString(map.get("row_id"))) ? StringUtils.toString(map.get("data_index")) : StringUtils.toString(map.get("row_id"));
                    dataIdToDataDetailId.put(formData + "@" + dataIndex, StringUtils.toString(map.get("id")));
                }

            }
            List<Map<String, Object>> resultList = objDao.dataDetailIdToValue(formDataIds_temp, Util.getLongValue(fieldId));
            Map<String, Object> idToVlaue = new HashMap<>();

            for (Map<String, Object> map : resultList) {
                String detailId = StringUtils.toString(map.get("detailId"));
                String id = StringUtils.toString(map.get("id"));
                String name = StringUtils.toString(map.get("name"));
                Map<String, String> single = new HashMap<>();
                single.put("id", id);
                single.put("name", name);
                List<Map<String, String>> list = new ArrayList<>();
                if (idToVlaue.containsKey(detailId)) {
                    list = (List<Map<String, String>>) idToVlaue.get(detailId);
                }
                list.add(single);
                idToVlaue.put(detailId, list);
            }
            String fieldValue = "";
            for (int i = 0; i < otherParams.size(); i++) {
                JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
                if (Util.isEmpty(currentParamsObj.getString("sub_form_id"))) {
                    fieldValue = StringUtils.toString(dataIdToDataDetailId.get(currentParamsObj.getString("form_data_id")));
                } else {
                    fieldValue = StringUtils.toString(dataIdToDataDetailId.get(currentParamsObj.getString("form_data_id") + "@" + currentParamsObj.getString("dataIndex")));
                }
                List<Map<String, String>> valueList = idToVlaue.get(fieldValue) == null ? new ArrayList<>() : (List<Map<String, String>>) idToVlaue.get(fieldValue);
                // Per row, the selected user ids go to getAvatarList in one call; a row without
                // users gets an empty list.
                List<Long> userIds = new ArrayList<>();
                for (int index = 0; index < valueList.size(); index++) {
                    Map<String, String> tempValue = valueList.get(index);
                    String id = StringUtils.toString(tempValue.get("id"));
                    userIds.add(Util.getLongValue(id));
                }

                if (!CollectionUtils.isEmpty(userIds)) {
                    List<Map<String, Object>> users = employeeUtil.getAvatarList(userIds, tenantKey);
                    results.add(users);
                } else {
                    results.add(new ArrayList<>());
                }

            }
            return results;
        }

        String ids = "";
        for (String id : fieldValues) {
            if (!hasId(ids, id) && !StringUtils.isEmpty(id)) {
                ids = ids + id + ",";
            }
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        if (StringUtils.isEmpty(ids)) {
            for (int i = 0; i < fieldValues.size(); i++) {
                results.add(new ArrayList<>());
            }
            return results;
        }
        // The distinct ids are converted to longs for a single avatar query covering all rows.
        List<Long> ids_temp = Arrays.asList(ids.split(",")).stream().map(tempId -> Util.getLongValue(tempId)).collect(Collectors.toList());

        Map<String, Map<String, Object>> users = new HashMap<String, Map<String, Object>>();
        if (!CollectionUtils.isEmpty(ids_temp)) {
            List<Map<String, Object>> tempUsers = employeeUtil.getAvatarList(ids_temp, tenantKey);
            // Avatar maps are keyed by the string form of their id. Collectors.toMap throws
            // IllegalStateException if two returned maps share an id.
            users = tempUsers.stream().collect(Collectors.toMap(tu -> tu.get("id").toString(), tu -> tu));
        }

        // A value with a matching avatar gives a one-element list; any other value gives an empty
        // list.
        for (int i = 0; i < fieldValues.size(); i++) {
            String fieldValue = fieldValues.get(i);
            if (Objects.nonNull(users.get(fieldValue))) {
                results.add(Arrays.asList(users.get(fieldValue)));
            } else {
                results.add(new ArrayList<>());
            }
        }
        return results;
    }

    /**
     * @description: 数据状态
     * @param fieldValues:参数1--当前字段值 otherParams：参数2--其它参数
     * @return: List<String> 返回类型
     */
    public List<String> getDataStatusText(List<String> fieldValues, List<String> otherParams) {
        // Only "0" and "1" map to labels, each resolved through SystemEnv.getHtmlLabelName from a
        // label id and a Chinese text. Any other value, null included, becomes an empty string
        // before link processing.
        List<String> results = new ArrayList<>();
        for (int i = 0; i < fieldValues.size(); i++) {
            String fieldValue = fieldValues.get(i);
            if ("0".equals(fieldValue)) {
                results.add(SystemEnv.getHtmlLabelName(55840L, "暂存"));
            } else if ("1".equals(fieldValue)) {
                results.add(SystemEnv.getHtmlLabelName(63700L, "提交"));
            } else {
                results.add("");// 无状态
            }
        }

        return finalProcessForAllData(hasLink(results, otherParams), otherParams);
    }

    /**
     * @description: 流程状态
     * @param fieldValues:参数1--当前字段值 otherParams：参数2--其它参数
     * @return: List<String> 返回类型
     */
    public List<String> getFlowStatusText(List<String> fieldValues, List<String> otherParams) {
        // Codes "0" to "6" map to seven flow-status labels; any other value becomes an empty
        // string. The list then goes through hasLink and the final step.
        List<String> results = new ArrayList<>();
        for (int i = 0; i < fieldValues.size(); i++) {
            String fieldValue = fieldValues.get(i);
            if ("0".equals(fieldValue)) {
                results.add(SystemEnv.getHtmlLabelName(189944L, "草稿"));
            } else if ("1".equals(fieldValue)) {
                results.add(SystemEnv.getHtmlLabelName(189945L, "审批中"));
            } else if ("2".equals(fieldValue)) {
                results.add(SystemEnv.getHtmlLabelName(189946L, "已退回"));
            } else if ("3".equals(fieldValue)) {
                results.add(SystemEnv.getHtmlLabelName(189948L, "正常归档"));
            } else if ("4".equals(fieldValue)) {
                results.add(SystemEnv.getHtmlLabelName(189949L, "强制归档"));
            } else if ("5".equals(fieldValue)) {
                results.add(SystemEnv.getHtmlLabelName(189950L, "已作废"));
            } else if ("6".equals(fieldValue)) {
                results.add(SystemEnv.getHtmlLabelName(189951L, "待提交"));
            } else {
                results.add("");// 无状态
            }
        }

        return finalProcessForAllData(hasLink(results, otherParams), otherParams);
    }

    /**
     * Single-value form of the same code-to-label mapping. It returns "" for unknown codes and
     * does no link processing.
     */
    public static String getFlowStatusSpan(String fieldValue) {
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

    public List<String> getSelectValue(List<String> fieldValues, List<String> otherParams) {
        // Defaults noNeedStyle to false, so the styled badges are decided by onlyName and by the
        // field's background setting.
        return getSelectValue(fieldValues, otherParams, false);
    }

    /**
     * @description: 选择字段
     * @param fieldValues:参数1--当前字段值 otherParams：参数2--其它参数
     * @return: List<String> 返回类型
     */
    public List<String> getSelectValue(List<String> fieldValues, List<String> otherParams, boolean noNeedStyle) {
        // Renders select-field values per row: option names are found through the record's detail
        // row and joined, plain or as styled spans.
        List<String> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return fieldValues;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));

        String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));

        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));

        // Field configuration is read once per call, by the first entry's fieldId.
        JSONObject otherProperties = fieldConfigUtils.getOtherPropertiesByFieldId(Util.getLongValue(fieldId));
        boolean hasBackColor = fieldConfigUtils.checkNewLayoutSelectFieldHasBackColor(Util.getLongValue(fieldId));
        // A field counts as template-based when hasTemplate is true or a templateId is present.
        boolean hasTemplate = Util.getBooleanValue(Util.null2String(otherProperties.get("hasTemplate"))) || Util.isNotEmpty(otherProperties.get("templateId"));
        // Plain names are produced when the caller asks for them, when noNeedStyle is passed, or
        // when the field has no background colour configured; styled spans are built only when all
        // three are absent.
        boolean onlyName = (paramsObj.containsKey("onlyName") ? paramsObj.getBoolean("onlyName") : false) || noNeedStyle || !hasBackColor;


        String ids = "";
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
            if (!hasId(ids, formDataId) && !StringUtils.isEmpty(formDataId)) {
                ids = ids + formDataId + ",";
            }
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        // With no record ids, every row gets an empty string and even the final step is skipped.
        if (StringUtils.isEmpty(ids)) {
            for (int i = 0; i < fieldValues.size(); i++) {
                results.add("");
            }
            return results;
        }
        List<String> ids_temp = Arrays.asList(ids.split(","));
        List<Map<String, Object>> dataIdToDataDetailIdResult = objDao.dataIdToDataDetailIdResult(ids_temp, Util.getLongValue(fieldId));

        Map<String, String> dataIdToDataDetailId = new HashMap<>();
        // Collects the record id of every detail row returned, repeats included, for the
        // template-based query.
        List<String> formDataIds = new ArrayList<>();
        for (Map<String, Object> map : dataIdToDataDetailIdResult) {
            String subFormId = StringUtils.toString(map.get("sub_form_id"));
            String formData = StringUtils.toString(map.get("form_data"));
            formDataIds.add(formData);
            if (Util.isEmpty(subFormId)) {
                dataIdToDataDetailId.put(formData, StringUtils.toString(map.get("id")));
            } else {
                String dataIndex = Util.isEmpty(StringUtils.toString(map.get("row_id"))) ? StringUtils.toString(map.get("data_index")) : StringUtils.toString(map.get("row_id"));
                dataIdToDataDetailId.put(formData + "@" + dataIndex, StringUtils.toString(map.get("id")));
            }
        }

        // ids is converted by Util.converString before being handed to getOptionDetailAndStyle.
        ids = Util.converString(ids);
        List<Map<String, Object>> resultList = null;

        if (hasTemplate) {
            // Template path: the selected option ids come from fieldDao by record id and are
            // collected distinct, in order of first appearance.
            resultList = formDataIds == null || formDataIds.size() == 0 ? new ArrayList<Map<String, Object>>() : fieldDao.dataDetailIdToValue(formDataIds, Long.valueOf(fieldId));
            List<String> selectIds = new ArrayList<>();
            for (Map<String, Object> map : resultList) {
                String key = Util.null2String(map.get("id"));
                if (!selectIds.contains(key)) {
                    selectIds.add(key);
                }
            }
            List<Map<String, Object>> templateValueList = fieldConfigUtils.getSelectTemplateValue(otherProperties, selectIds);
            // Each template value is keyed by its id. Collectors.toMap throws
            // IllegalStateException on duplicate ids, and each selected row then takes on all
            // entries of its template value.
            Map<String, Map<String, Object>> templateValueMap = templateValueList.stream().collect(Collectors.toMap(m -> Util.null2String(m.get("id")), e -> e));
            for (Map<String, Object> map : resultList) {
                String k = Util.null2String(map.get("id"));
                map.putAll(templateValueMap.get(k));
            }
        } else {
            // Non-template path: option names and styles per detail id. A row flagged other = "1"
            // shows its free-text content instead of the option name.
            resultList = fieldDao.getOptionDetailAndStyle(ids, fieldId);
            for (Map<String, Object> resultMap : resultList) {
                if (Util.equals(Util.null2String(resultMap.get("other")), "1")) {
                    resultMap.put("name", Util.null2String(resultMap.get("content")));
                }
            }
        }

        // The rows are rewrapped through EbuilderDBUtil.getCaseInsensitiveMapList before their
        // detailId, name and style keys are read.
        resultList = EbuilderDBUtil.getCaseInsensitiveMapList(resultList);

        Map<String, String> idToVlaue = new HashMap<>();

        for (Map<String, Object> map : resultList) {
            String detailId = StringUtils.toString(map.get("detailId"));
            String name = StringUtils.toString(map.get("name"));
            if (!onlyName) {
                // The style comes from style_config when present and from styleConfig otherwise.
                String style_config = Util.isEmpty(StringUtils.toString(map.get("style_config"))) ? StringUtils.toString(map.get("styleConfig")) : StringUtils.toString(map.get("style_config"));
                name = getDefaultSelectNameWithStyle(name, style_config);
            }

            // Options are joined per detail id. A styled badge starting with <span style= is
            // appended directly, since its margins separate it; anything else is appended after a
            // comma. Example: plain options A and B give "A,B", and two coloured badges are placed
            // side by side.
            if (idToVlaue.containsKey(detailId)) {
                if (name.startsWith("<span style=")) {
                    idToVlaue.put(detailId, idToVlaue.get(detailId) + name);
                } else {

                    idToVlaue.put(detailId, idToVlaue.get(detailId) + "," + name);
                }
            } else {
                idToVlaue.put(detailId, name);
            }
        }
        String fieldValue = "";

        // One result per otherParams entry, matched through the record or record@row key to its
        // detail id; a miss gives an empty string.
        for (String otherParam : otherParams) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParam);
            if (Util.isEmpty(currentParamsObj.getString("sub_form_id"))) {
                fieldValue = StringUtils.toString(currentParamsObj.get("form_data_id"));
            } else {
                fieldValue = StringUtils.toString(currentParamsObj.getString("form_data_id") + "@" + currentParamsObj.getString("dataIndex"));
            }

            results.add(StringUtils.toString(idToVlaue.get(dataIdToDataDetailId.get(fieldValue))));
        }
        // Multi-select lists ("true" or "1") skip hasLink; single selects can still be turned into
        // record links.
        if ("true".equals(multiSelect) || Util.equals("1", multiSelect)) {
            return finalProcessForAllData(results, otherParams);
        } else {
            return finalProcessForAllData(hasLink(results, otherParams), otherParams);
        }
    }

    public List<List<?>> getSelectValueMap(List<String> fieldValues, List<String> otherParams, boolean noNeedStyle, SimpleEmployee user) {
        // Returns each row as a list of SimpleItem (id and name) instead of a joined string. Which
        // rows appear is decided by fieldValues, which the multi-select branch below replaces.
        List<List<?>> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return results;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));

        String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));

        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));

        JSONObject otherProperties = fieldConfigUtils.getOtherPropertiesByFieldId(Util.getLongValue(fieldId));
        // Unlike getSelectValue, a template is detected here only by the hasTemplate flag, and the
        // background setting does not force plain names.
        boolean hasTemplate = Util.getBooleanValue(Util.null2String(otherProperties.get("hasTemplate")));
        boolean onlyName = (paramsObj.containsKey("onlyName") ? paramsObj.getBoolean("onlyName") : false) || noNeedStyle;


        String ids = "";
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
            if (!hasId(ids, formDataId) && !StringUtils.isEmpty(formDataId)) {
                ids = ids + formDataId + ",";
            }
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        // With no record ids, every fieldValues entry gets an empty SimpleItem list.
        if (StringUtils.isEmpty(ids)) {
            for (int i = 0; i < fieldValues.size(); i++) {
                results.add(new ArrayList<SimpleItem>());
            }
            return results;
        }
        List<String> ids_temp = Arrays.asList(ids.split(","));
        List<Map<String, Object>> dataIdToDataDetailIdResult = objDao.dataIdToDataDetailIdResult(ids_temp, Util.getLongValue(fieldId));

        Map<String, String> dataIdToDataDetailId = new HashMap<>();
        List<String> formDataIds = new ArrayList<>();
        for (Map<String, Object> map : dataIdToDataDetailIdResult) {
            String subFormId = StringUtils.toString(map.get("sub_form_id"));
            String formData = StringUtils.toString(map.get("form_data"));
            formDataIds.add(formData);
            if (Util.isEmpty(subFormId)) {
                dataIdToDataDetailId.put(formData, StringUtils.toString(map.get("id")));
            } else {
                String dataIndex = Util.isEmpty(StringUtils.toString(map.get("row_id"))) ? StringUtils.toString(map.get("data_index")) : StringUtils.toString(map.get("row_id"));
                dataIdToDataDetailId.put(formData + "@" + dataIndex, StringUtils.toString(map.get("id")));
            }
        }

        List<Map<String, Object>> resultList = null;

        if (hasTemplate) {
            resultList = formDataIds == null || formDataIds.size() == 0 ? new ArrayList<Map<String, Object>>() : fieldDao.dataDetailIdToValue(formDataIds, Long.valueOf(fieldId));
            List<String> selectIds = new ArrayList<>();
            for (Map<String, Object> map : resultList) {
                String key = Util.null2String(map.get("id"));
                // The option id is copied to optionId so that template rows carry the same key as
                // rows from fieldOptionUtils.
                map.put("optionId", key);
                if (!selectIds.contains(key)) {
                    selectIds.add(key);
                }
            }
            List<Map<String, Object>> templateValueList = fieldConfigUtils.getSelectTemplateValue(otherProperties, selectIds);
            Map<String, Map<String, Object>> templateValueMap = templateValueList.stream().collect(Collectors.toMap(m -> Util.null2String(m.get("id")), e -> e));
            for (Map<String, Object> map : resultList) {
                String k = Util.null2String(map.get("id"));
                map.putAll(templateValueMap.get(k));
            }
        } else {
            // 多选
            if ("true".equals(multiSelect)) {
                resultList = fieldDao.getMutiOptions(ids, fieldId);
                Map<String, List<Map<String, Object>>> detailIdMap = resultList.stream().collect(Collectors.groupingBy(f -> Util.null2String(f.get("detailId"))));
                List<String> multiSelectValue = new ArrayList<>();
                for (String otherParam : otherParams) {
                    String s = detailKey(JSONObject.parseObject(otherParam));
                    String tempvalue = "";
                    String detailId = dataIdToDataDetailId.get(s);
                    List<Map<String, Object>> optionValues = detailIdMap.get(detailId);
                    if (!CollectionUtils.isEmpty(optionValues)) {
                        tempvalue = String.join(",", optionValues.stream().map(o -> Util.null2String(o.get("optionId"))).collect(Collectors.toList()));
                    }
                    multiSelectValue.add(tempvalue);
                }
                // From here on there is one entry per otherParams row, so the output follows the
                // row list rather than the caller's values.
                fieldValues = multiSelectValue;
            }
            List<String> values = new ArrayList<>();
            // Splits every comma-joined value into single non-empty option ids, repeats included,
            // for the option lookup.
            for (String id : fieldValues) {
                for (String s : id.split(",")) {
                    if (!StringUtils.isEmpty(s)) {
                        values.add(s);
                    }
                }
            }
            resultList = fieldOptionUtils.getFieldOptionsResultList(Util.getLongValue(fieldId), resultList, values, user);
        }
        // Items are keyed by valueKey; when several rows share a valueKey, the first one wins.
        Map<String, SimpleItem> idToVlaue = new HashMap<>();

        for (Map<String, Object> map : resultList) {
            String valueKey = StringUtils.toString(map.get("valueKey"));
            String optionId = Util.null2String(map.get("optionId"));
            String name = StringUtils.toString(map.get("name"));
            if (!onlyName) {
                String style_config = StringUtils.toString(map.get("style_config"));
                name = getDefaultSelectNameWithStyle(name, style_config);
            }
            if (!idToVlaue.containsKey(valueKey)) {
                SimpleItem item = new SimpleItem();
                item.setId(valueKey);
                item.setName(name);
                idToVlaue.put(valueKey, item);
            }
        }

        // Each value is split on commas, and only the parts with a known item are kept in order; a
        // value matching nothing gives an empty list.
        for (String fieldValue : fieldValues) {
            List<SimpleItem> items = new ArrayList<>();
            for (String s : fieldValue.split(",")) {
                if (Objects.nonNull(idToVlaue.get(s))) {
                    items.add(idToVlaue.get(s));
                }
            }
            results.add(items);
        }
        return results;
    }


    public List<String> formatCreateTime(List<String> fieldValues, List<String> otherParams) {
        List<String> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return fieldValues;
        }
        for (String fieldValue : fieldValues) {
            String value = "";
            if (StringUtils.isNotBlank(fieldValue)) {
                // 13位时间戳 或 10位时间戳 格式化成正常时间
                if (fieldValue.length() == 13 || fieldValue.length() == 10) {
                    value = DateUtil.formatDate(Util.getLongValue(fieldValue, 0L), null);
                } else {
                    // Any other value keeps at most its first 19 characters. Example: a
                    // 23-character value with a fractional-second tail is cut to its first 19
                    // characters.
                    value = fieldValue.length() > 19 ? fieldValue.substring(0, 19) : fieldValue;
                }
            }
            results.add(value);
        }
        results = hasLink(results, otherParams);
        results = finalProcessForAllData(results, otherParams);
        return results;
    }

    /**
     * @description: 格式化日期类型
     * @param fieldValues:参数1--当前字段值 otherParams：参数2--其它参数
     * @return: List<String> 返回类型
     */
    public List<String> formatDate(List<String> fieldValues, List<String> otherParams) {
        // Formats each non-empty value with the field's configured pattern; null or empty values
        // become "".
        List<String> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return fieldValues;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String config = StringUtils.toString(paramsObj.get("config"));
        JSONObject configJson = JSONObject.parseObject(config);
        // "yyyy-MM-dd" is used only when the field has no config at all. A config without a format
        // key yields an empty pattern.
        String format = "yyyy-MM-dd";
        if (configJson != null) {
            format = configJson.containsKey("format") ? configJson.getString("format") : "";
        }
        for (String fieldValue : fieldValues) {
            if (fieldValue == null || fieldValue.equals("")) {
                results.add("");
            } else {
                String res = "";
                try {
                    // Any exception from DateUtil.formatDate leaves the raw value in place, so a
                    // bad value never fails the whole list.
                    res = DateUtil.formatDate(fieldValue, format);

                } catch (Exception e) {
                    res = fieldValue;
                }
                results.add(res);
            }
        }

        // Link wrapping is the last step here; finalProcessForAllData is not applied.
        results = hasLink(results, otherParams);
        return results;
    }

    /**
     * Leaves the values unchanged, copies them into a new list, then applies link wrapping and the
     * final step.
     */
    public List<String> formatDateField(List<String> fieldValues, List<String> otherParams) {
        List<String> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return fieldValues;
        }
        results.addAll(fieldValues);
        results = hasLink(results, otherParams);
        results = finalProcessForAllData(results, otherParams);
        return results;
    }

    /**
     * @description: 获取多选子表数据
     */
    public List<String> doMultiSelect(List<String> fieldValues, List<String> otherParams) {
        // With an empty componentKey and a null user, the department and subcompany name
        // replacement never runs.
        return doMultiSelect(fieldValues, otherParams, "", null);
    }

    public List<String> doMultiSelect(List<String> fieldValues, List<String> otherParams, String componentKey, SimpleEmployee user) {
        // Shows option names for a sub-table backed field. A single select is matched by the
        // stored option id, and a multi-select by the record's detail row.
        List<String> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return fieldValues;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
        String formId = StringUtils.toJSONString(paramsObj.get("formId"));
        String ids = "";
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
            if (!hasId(ids, formDataId) && !StringUtils.isEmpty(formDataId)) {
                ids = ids + formDataId + ",";
            }
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        // With no record ids, every row gets an empty string and the final step is skipped.
        if (StringUtils.isEmpty(ids)) {
            for (int i = 0; i < fieldValues.size(); i++) {
                results.add("");
            }
            return results;
        }
        List<String> ids_temp = Arrays.asList(ids.split(","));
        String fieldValue = "";
        if (!"true".equals(multiSelect)) {
            // Single select: the option id to name map covers all listed records, and each row is
            // looked up by its raw value, the option id.
            List<Map<String, Object>> resultList = objDao.dataDetailIdToValue(ids_temp, Util.getLongValue(fieldId));
            Map<String, String> optionIdToVlaue = new HashMap<>();
            for (Map<String, Object> map : resultList) {
                optionIdToVlaue.put(StringUtils.toString(map.get("id")), StringUtils.toString(map.get("name")));
            }

            for (String value : fieldValues) {
                results.add(StringUtils.toString(optionIdToVlaue.get(value)));
            }
        } else {
            // Multi-select: rows are matched through the record or record@row key to their detail
            // id, as in the other converters.
            List<Map<String, Object>> dataIdToDataDetailIdResult = objDao.dataIdToDataDetailIdResult(ids_temp, Util.getLongValue(fieldId));

            Map<String, String> dataIdToDataDetailId = new HashMap<>();

            for (Map<String, Object> map : dataIdToDataDetailIdResult) {
                String subFormId = StringUtils.toString(map.get("sub_form_id"));
                String formData = StringUtils.toString(map.get("form_data"));

                if (Util.isEmpty(subFormId)) {
                    dataIdToDataDetailId.put(formData, StringUtils.toString(map.get("id")));
                } else {
                    String dataIndex = Util.isEmpty(StringUtils.toString(map.get("row_id"))) ? StringUtils.toString(map.get("data_index")) : StringUtils.toString(map.get("row_id"));
                    dataIdToDataDetailId.put(formData + "@" + dataIndex, StringUtils.toString(map.get("id")));
                }

            }

            // Unlike the browser and user converters, this path reads option rows through
            // dataDetailIdToValueContent.
            List<Map<String, Object>> resultList = objDao.dataDetailIdToValueContent(ids_temp, Util.getLongValue(fieldId));

            if (FieldType.Department.toString().equals(componentKey) || FieldType.Subcompany.toString().equals(componentKey)) {
                // Department and subcompany option ids are parsed with Long.valueOf, which throws
                // NumberFormatException for a non-numeric id; empty ids are filtered out first.
                List<Long> subOrDepartmentIds = resultList.stream().filter(e -> Util.isNotEmpty(e.get("id"))).map(e -> Util.null2String(e.get("id"))).map(Long::valueOf).collect(Collectors.toList());
                OrganizationFieldDto dto = new OrganizationFieldDto(Util.getLongValue(formId), "ebuilder", user);
                if (FieldType.Department.toString().equals(componentKey)) {
                    dto.setDepartmentOptionIds(subOrDepartmentIds);
                } else {
                    dto.setSubCompanyOptionIds(subOrDepartmentIds);
                }
                Map<Long, String> idToContentMap = organizationFieldDisplayService.getOrganizationFieldContentMap(dto);

                for (Map<String, Object> map : resultList) {
                    String id = StringUtils.toString(map.get("id"));
                    // An option name is replaced only when the organization service returned
                    // content for its id; other names stay as queried.
                    if (Util.isNotEmpty(idToContentMap) && idToContentMap.containsKey(Util.getLongValue(id))) {
                        map.put("name", idToContentMap.get(Util.getLongValue(id)));
                    }
                }
            }
            // Joins the option names of each detail id with commas, in query order. Example: names
            // A and B under detail 40 give "A,B" for key "40".
            Map<String, String> resultListMap = resultList.stream()
                    .collect(Collectors.groupingBy(e -> StringUtils.toString(e.get("detailId")), Collectors.mapping(n -> StringUtils.toString(n.get("name")), Collectors.joining(","))));
            // The joined pairs are put back into the same list because the lambda needs an
            // effectively final variable; this needs the DAO to return a mutable list.
            resultList.clear();
            resultListMap.forEach((key, value) -> {
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("detailId", StringUtils.toString(key));
                dataMap.put("name", value);
                resultList.add(dataMap);
            });


            Map<String, String> idToVlaue = new HashMap<>();

            for (Map<String, Object> map : resultList) {
                idToVlaue.put(StringUtils.toString(map.get("detailId")), StringUtils.toString(map.get("name")));
            }

            // One result per otherParams entry; a row without a detail match or without options
            // gives an empty string.
            for (String otherParam : otherParams) {
                JSONObject currentParamsObj = JSONObject.parseObject(otherParam);

                if (Util.isEmpty(currentParamsObj.getString("sub_form_id"))) {
                    fieldValue = StringUtils.toString(currentParamsObj.get("form_data_id"));
                } else {
                    fieldValue = StringUtils.toString(currentParamsObj.getString("form_data_id") + "@" + currentParamsObj.getString("dataIndex"));
                }
                results.add(StringUtils.toString(idToVlaue.get(dataIdToDataDetailId.get(fieldValue))));
            }
        }
        //针对多选需要过滤掉超链接
        if (!"true".equals(multiSelect)) {
            results = hasLink(results, otherParams);
        }

        return finalProcessForAllData(results, otherParams);
    }

    /**
     * hr多选
     *
     * @param fieldValues
     * @param otherParams
     * @return
     */
    @Deprecated
    public List<Object> doHrmMultiSelect(List<String> fieldValues, List<String> otherParams) {
        // Returns, per row, the people-type values of a multi-select field as maps: avatar maps
        // for users with an avatar, and plain {id,name,type} maps for everything else.
        List<Object> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return new ArrayList<>();
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
        String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));
        // ids is built in a StringBuilder; hasId accepts a CharSequence, so the builder is checked
        // directly while it still ends with a comma.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
            if (!hasId(ids, formDataId) && !StringUtils.isEmpty(formDataId)) {
                ids.append(formDataId).append(",");
            }
        }
        if (ids.toString().endsWith(",")) {
            ids = new StringBuilder(ids.substring(0, ids.length() - 1));
        }
        if (StringUtils.isEmpty(ids.toString())) {
            for (int i = 0; i < fieldValues.size(); i++) {
                results.add(new ArrayList<>());
            }
            return results;
        }
        List<String> ids_temp = Arrays.asList(ids.toString().split(","));

        List<Map<String, Object>> dataIdToDataDetailIdResult = objDao.dataIdToDataDetailIdResult(ids_temp, Util.getLongValue(fieldId));

        Map<String, String> dataIdToDataDetailId = new HashMap<>();

        for (Map<String, Object> map : dataIdToDataDetailIdResult) {
            String subFormId = StringUtils.toString(map.get("sub_form_id"));
            String formData = StringUtils.toString(map.get("form_data"));

            if (Util.isEmpty(subFormId)) {
                dataIdToDataDetailId.put(formData, StringUtils.toString(map.get("id")));
            } else {
                String dataIndex = Util.isEmpty(StringUtils.toString(map.get("row_id"))) ? StringUtils.toString(map.get("data_index")) : StringUtils.toString(map.get("row_id"));
                dataIdToDataDetailId.put(formData + "@" + dataIndex, StringUtils.toString(map.get("id")));
            }

        }

        // Each value row carries a type. Only rows typed "user" are sent, in one call, to the
        // avatar lookup.
        List<Map<String, Object>> resultList = objDao.dataDetailIdToValueContent(ids_temp, Util.getLongValue(fieldId));

        List<Long> userIds = resultList.stream()
                .filter(e -> "user".equals(e.get("type")))
                .map(e -> Util.getLongValue(Util.null2String(e.get("id")))).collect(Collectors.toList());
        List<Map<String, Object>> avatars = employeeUtil.getAvatarList(userIds, tenantKey);

        Map<String, Object> idToVlaue = new HashMap<>();

        // Groups the {id,name,type} maps per detail id, in query order.
        for (Map<String, Object> map : resultList) {
            String detailId = StringUtils.toString(map.get("detailId"));
            String id = StringUtils.toString(map.get("id"));
            String name = StringUtils.toString(map.get("name"));
            String type = StringUtils.toString(map.get("type"));
            Map<String, String> single = new HashMap<>();
            single.put("id", id);
            single.put("name", name);
            single.put("type", type);
            List<Map<String, String>> list = new ArrayList<>();
            if (idToVlaue.containsKey(detailId)) {
                list = (List<Map<String, String>>) idToVlaue.get(detailId);
            }
            list.add(single);
            idToVlaue.put(detailId, list);
        }

        String fieldValue = "";
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            if (Util.isEmpty(currentParamsObj.getString("sub_form_id"))) {
                fieldValue = StringUtils.toString(dataIdToDataDetailId.get(currentParamsObj.getString("form_data_id")));
            } else {

                fieldValue = StringUtils.toString(dataIdToDataDetailId.get(currentParamsObj.getString("form_data_id") + "@" + currentParamsObj.getString("dataIndex")));
            }
            List<Map<String, String>> valueList = idToVlaue.get(fieldValue) == null ? new ArrayList<Map<String, String>>() : (List<Map<String, String>>) idToVlaue.get(fieldValue);
            List<Map<String, Object>> avatarList = new ArrayList<>();

            for (int index = 0; index < valueList.size(); index++) {
                Map<String, String> tempValue = valueList.get(index);
                String id = StringUtils.toString(tempValue.get("id"));
                String name = StringUtils.toString(tempValue.get("name"));
                String type = StringUtils.toString(tempValue.get("type"));
                if (Util.isEmpty(id)) {
                    continue;
                }
                // An avatar with the same id is updated with the row's name and type and then
                // added. The same map object is reused, so later rows that hold the same user
                // overwrite those entries and share the object.
                for (Map<String, Object> userAvatar : avatars) {
                    if (id.equals(Util.null2String(userAvatar.get("id")))) {
                        userAvatar.put("name", name);
                        userAvatar.put("type", type);
                        avatarList.add(userAvatar);
                        break;
                    }
                }
                // An entry without a matching avatar gets a new plain map, so each non-empty id is
                // added exactly once per row.
                boolean isOtherUser = avatars.stream().anyMatch(e -> Util.null2String(e.get("id")).equals(id));
                if (!isOtherUser) {
                    Map<String, Object> ava = new HashMap<>();
                    ava.put("id", id);
                    ava.put("name", name);
                    ava.put("type", type);
                    avatarList.add(ava);
                }
            }
            results.add(avatarList);
        }

        return results;
    }

    /**
     * @description: 获取选择子表数据带样式的返回值
     */
    public static String getDefaultSelectNameWithStyle(String name, String style_config) {
        // Escapes the name once and uses it both as the title and as the text. An empty
        // style_config gives a plain titled span.
        name = escapeHtml(name);
        if (StringUtils.isEmpty(style_config)) {
            return "<span title=\"" + name + "\" >" + name + "</span>";
        }

        JSONObject styleConfig = JSONObject.parseObject(style_config);
        // A non-empty OptionBackground gives a badge span with that colour, HTML-escaped, white
        // text and rounded padding. An absent or empty OptionBackground falls back to the plain
        // titled span. Example: {"OptionBackground":"#f00"} gives a span whose style begins
        // background-color:#f00.
        if (styleConfig.containsKey("OptionBackground")) {
            String OptionBackground = styleConfig.getString("OptionBackground");
            if (!StringUtils.isEmpty(OptionBackground)) {
                String style = "background-color:" + escapeHtml(OptionBackground)
                        + ";color: #fff;text-align: center;padding: 2px 5px;border-radius: 3px;line-height: 22px;margin-right: 5px;margin-left: 5px;white-space: nowrap;overflow: hidden;max-width: 100%;text-overflow: ellipsis;display: inline-block;";
                name = "<span style=\"" + style + "\" title=\"" + name + "\">" + name + "</span>";
            } else {
                name = "<span title=\"" + name + "\" >" + name + "</span>";
            }
        } else {
            name = "<span title=\"" + name + "\" >" + name + "</span>";
        }
        return name;
    }

    /**
     * @description: 部门字段
     * @param fieldValues:参数1--当前字段值 otherParams：参数2--其它参数
     * @return: List<List<Map<String, Object>>> 返回类型
     */
    public List<List<Map<String, Object>>> getDepartmentName(List<String> fieldValues, List<String> otherParams, String isMobile, String componentKey) {
        // Returns, per row, department or subcompany entries as {id,name} maps. The first entry's
        // multiSelect picks the detail-row path or the direct id lookup.
        List<List<Map<String, Object>>> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return results;
        }
        String module = "";
        String type = "";
        if ("Subcompany".equalsIgnoreCase(componentKey)) {
            module = "bs/hrm";
            type = "subcompany";
        } else if (FieldType.Department.toString().equals(componentKey)) {
            module = "bs/hrm";
            type = "department";
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));

        String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));

        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String hrefType = StringUtils.toString(paramsObj.get("hrefType"));
        Boolean noNeedStyle = paramsObj.getBoolean("noNeedStyle");
        noNeedStyle = Objects.isNull(noNeedStyle) ? false : noNeedStyle;
        if ("true".equals(multiSelect)) {
            String formDataIds = "";
            for (int i = 0; i < otherParams.size(); i++) {
                JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
                String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
                if (!hasId(formDataIds, formDataId) && !StringUtils.isEmpty(formDataId)) {
                    formDataIds = formDataIds + formDataId + ",";
                }
            }
            if (formDataIds.endsWith(",")) {
                formDataIds = formDataIds.substring(0, formDataIds.length() - 1);
            }
            // With no record ids, every row gets an empty list.
            if (StringUtils.isEmpty(formDataIds)) {
                for (int i = 0; i < fieldValues.size(); i++) {
                    results.add(new ArrayList<>());
                }
                return results;
            }
            List<String> formDataIds_temp = Arrays.asList(formDataIds.split(","));

            List<Map<String, Object>> dataIdToDataDetailIdResult = objDao.dataIdToDataDetailIdResult(formDataIds_temp, Util.getLongValue(fieldId));

            Map<String, String> dataIdToDataDetailId = new HashMap<>();

            for (Map<String, Object> map : dataIdToDataDetailIdResult) {
                String subFormId = StringUtils.toString(map.get("sub_form_id"));
                String formData = StringUtils.toString(map.get("form_data"));

                if (Util.isEmpty(subFormId)) {
                    dataIdToDataDetailId.put(formData, StringUtils.toString(map.get("id")));
                } else {
                    String dataIndex = Util.isEmpty(StringUtils.toString(map.get("row_id"))) ? StringUtils.toString(map.get("data_index")) : StringUtils.toString(map.get("row_id"));
                    dataIdToDataDetailId.put(formData + "@" + dataIndex, StringUtils.toString(map.get("id")));
                }

            }

            List<Map<String, Object>> resultList = objDao.dataDetailIdToValue(formDataIds_temp, Util.getLongValue(fieldId));
            Map<String, Object> idToVlaue = new HashMap<>();

            for (Map<String, Object> map : resultList) {
                String detailId = StringUtils.toString(map.get("detailId"));
                String id = StringUtils.toString(map.get("id"));
                String name = StringUtils.toString(map.get("name"));
                Map<String, String> single = new HashMap<>();
                single.put("id", id);
                single.put("name", name);
                List<Map<String, String>> list = new ArrayList<>();
                if (idToVlaue.containsKey(detailId)) {
                    list = (List<Map<String, String>>) idToVlaue.get(detailId);
                }
                list.add(single);
                idToVlaue.put(detailId, list);
            }
            String fieldValue = "";
            for (int i = 0; i < otherParams.size(); i++) {
                JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
                if (Util.isEmpty(currentParamsObj.getString("sub_form_id"))) {
                    fieldValue = StringUtils.toString(dataIdToDataDetailId.get(currentParamsObj.getString("form_data_id")));
                } else {
                    fieldValue = StringUtils.toString(dataIdToDataDetailId.get(currentParamsObj.getString("form_data_id") + "@" + currentParamsObj.getString("dataIndex")));
                }
                // One list per otherParams entry: the {id,name} maps of the row's detail id, or an
                // empty list on a miss.
                List<Map<String, Object>> valueList = idToVlaue.get(fieldValue) == null ? new ArrayList<>() : (List<Map<String, Object>>) idToVlaue.get(fieldValue);
                results.add(valueList);
            }
            return results;
        }

        String ids = "";
        // Single path: fieldValues are department or subcompany ids, queued once each.
        for (String departmentId : fieldValues) {
            if (!hasId(ids, departmentId) && !StringUtils.isEmpty(departmentId)) {
                ids = ids + departmentId + ",";
            }
        }

        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }

        if (StringUtils.isEmpty(ids)) {
            for (int i = 0; i < fieldValues.size(); i++) {
                results.add(new ArrayList<>());
            }
            return results;
        }

        List<String> ids_temp = Arrays.asList(ids.split(","));
        // Names come from one query scoped by tenant; the results are matched by raw value.
        List<Map<String, Object>> resultList = objDao.getDepartmentNames(ids_temp, tenantKey);
        Map<String, String> idToName = new HashMap<>();
        for (Map<String, Object> map : resultList) {
            idToName.put(StringUtils.toString(map.get("id")), StringUtils.toString(map.get("name")));
        }

        for (int i = 0; i < fieldValues.size(); i++) {
            String fieldValue = fieldValues.get(i);
            // Each row always becomes a one-element list. When no name is found, that element is
            // an empty map rather than the list being empty.
            String name = Util.null2String(idToName.get(fieldValue));
            Map<String, Object> dep = new HashMap<>();
            if (!Util.isEmpty(name)) {
                dep.put("id", fieldValue);
                dep.put("name", name);
            }
            results.add(Collections.singletonList(dep));
        }
        return results;
    }

    /**
     * @description: 名称文本
     * @param fieldValues:参数1--当前字段值 otherParams：参数2--其它参数
     * @return: List<String> 返回类型
     */
    public List<String> getNameText(List<String> fieldValues, List<String> otherParams) {
        // An empty input gives a new empty list; otherwise the values themselves are only
        // link-wrapped and post-processed.
        List<String> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return results;
        }
        return finalProcessForAllData(hasLink(fieldValues, otherParams), otherParams);
    }

    /**
     * @description: 其它数据
     * @param results :参数1--当前字段值, otherParams：参数2--其它参数
     * @return: List<String> 返回类型
     */
    public List<String> otherData(List<String> results, List<String> otherParams) {
        // Applies the same link wrapping and final step to values that the caller has already
        // converted.
        return finalProcessForAllData(hasLink(results, otherParams), otherParams);
    }


    /**
     * @description: 位置字段
     * @param fieldValues:参数1--当前字段值 otherParams：参数2--其它参数
     * @return: List<List<Map<String, Object>>> 返回类型
     */
    public List<List<Map<String, Object>>> getLocationField(List<String> fieldValues, List<String> otherParams) {
        // Returns, per row, the location stored for the field as a list holding one {content,
        // latitude, longitude} object, or an empty list.
        List<List<Map<String, Object>>> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return results;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String ids = "";
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
            if (!hasId(ids, formDataId) && !StringUtils.isEmpty(formDataId)) {
                ids = ids + formDataId + ",";
            }
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        // With no record ids, every row gets an empty list.
        if (StringUtils.isEmpty(ids)) {
            for (int i = 0; i < fieldValues.size(); i++) {
                results.add(new ArrayList<>());
            }
            return results;
        }
        List<String> ids_temp = Arrays.asList(ids.split(","));
        List<Map<String, Object>> dataIdToDataDetailIdResult = objDao.dataIdToDataDetailLocationResult(ids_temp, Util.getLongValue(fieldId));
        Map<String, JSONObject> dataIdToValue = new HashMap<>();

        // Locations are keyed by the record id, or by record@row for sub-table rows with row_id
        // preferred; a later query row with the same key overwrites an earlier one.
        for (Map<String, Object> map : dataIdToDataDetailIdResult) {
            String formDataId = StringUtils.toString(map.get("form_data"));
            String content = StringUtils.toString(map.get("content"));
            String latitude = StringUtils.toString(map.get("latitude"));
            String longitude = StringUtils.toString(map.get("longitude"));
            JSONObject object = new JSONObject();
            object.put("content", content);
            object.put("latitude", latitude);
            object.put("longitude", longitude);

            String subFormId = StringUtils.toString(map.get("sub_form_id"));
            String formData = StringUtils.toString(map.get("form_data"));
            if (Util.isEmpty(subFormId)) {
                dataIdToValue.put(formDataId, object);
            } else {
                String dataIndex = Util.isEmpty(StringUtils.toString(map.get("row_id"))) ? StringUtils.toString(map.get("data_index")) : StringUtils.toString(map.get("row_id"));
                dataIdToValue.put(formData + "@" + dataIndex, object);
            }

        }

        // One result per otherParams entry, keyed the same way as the query rows.
        for (String otherParam : otherParams) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParam);
            String fieldValue = "";
            if (Util.isEmpty(currentParamsObj.getString("sub_form_id"))) {
                fieldValue = StringUtils.toString(currentParamsObj.get("form_data_id"));
            } else {
                fieldValue = StringUtils.toString(currentParamsObj.getString("form_data_id") + "@" + currentParamsObj.getString("dataIndex"));
            }
            JSONObject object = dataIdToValue.get(fieldValue);
            if (Util.isEmpty(object)) {
                results.add(Collections.emptyList());
            } else {
                results.add(Collections.singletonList(dataIdToValue.get(fieldValue)));
            }
        }

        return results;
    }


    /**
     * Passes the values unchanged through link wrapping and the final step.
     */
    public List<String> getText(List<String> fieldValues, List<String> otherParams) {
        return finalProcessForAllData(hasLink(fieldValues, otherParams), otherParams);
    }

    /**
     * Replaces each value with its entry in the given map, cast to String; a value without an
     * entry becomes null before link wrapping.
     */
    public List<String> transClassfication(List<String> fieldValues, List<String> otherParams, Map<String, Object> classfications) {
        List<String> results = new ArrayList<>();
        for (int i = 0; i < fieldValues.size(); i++) {
            String fieldValue = fieldValues.get(i);
            results.add((String) classfications.get(fieldValue));
        }
        return finalProcessForAllData(hasLink(results, otherParams), otherParams);
    }

    /**
     * Builds the map of the four codes "1" to "4" to localized labels, the form that
     * transClassfication expects.
     */
    private Map<String, Object> generateClassfications() {
        Map<String, Object> classfications = Maps.newHashMap();

        classfications.put("1", SystemEnv.getHtmlLabelName(190169L, "机密"));
        classfications.put("2", SystemEnv.getHtmlLabelName(190224L, "秘密"));
        classfications.put("3", SystemEnv.getHtmlLabelName(190225L, "内部"));
        classfications.put("4", SystemEnv.getHtmlLabelName(190226L, "公开"));
        return classfications;
    }

    /**
     * @description: 电子发票
     * @param fieldValues:参数1--当前字段值 otherParams：参数2--其它参数
     * @return: List<String> 返回类型
     */
    public List<String> getEinvoiceDatas(List<String> fieldValues, List<String> otherParams) {
        // Returns, per record, a JSON array string of the e-invoice entries stored for the field,
        // or "" when a record has none.
        List<String> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return fieldValues;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
            if (ids.indexOf(formDataId + ",") == -1 && !StringUtils.isEmpty(formDataId)) {
                ids.add(formDataId);
            }
        }
        if(StringUtils.isEmpty(ids)){
            for (int i = 0; i < fieldValues.size(); i++) {
                results.add("");
            }
            return results;
        }
        // One query fetches the e-invoice rows of all collected records for the first entry's
        // fieldId.
        List<Map<String, Object>> einvoiceList = objDao.getEinvoiceDatas(ids, Util.getLongValue(fieldId));
        if (Util.isNotEmpty(einvoiceList)) {

            // When any rows come back, there is one output per collected record id, in order of
            // first appearance, rather than one per fieldValues entry.
            for (String id : ids) {
                List<Map<String, Object>> einvoiceResult = new ArrayList<>();
                for (Map<String, Object> einvoiceMap : einvoiceList) {
                    String fid = Util.null2String(einvoiceMap.get("formData"));
                    if (fid.equals(id)) {
                        // Each entry keeps id, content and type, and exposes optionIds under the
                        // key optionId.
                        Map<String, Object> map = new HashMap<>();
                        map.put("id", Util.null2String(einvoiceMap.get("id")));
                        map.put("optionId", Util.null2String(einvoiceMap.get("optionIds")));
                        map.put("content", Util.null2String(einvoiceMap.get("content")));
                        map.put("type", Util.null2String(einvoiceMap.get("type")));
                        einvoiceResult.add(map);
                    }
                }

                if (Util.isNotEmpty(einvoiceResult)) {
                    results.add(JSON.toJSONString(einvoiceResult));
                } else {
                    results.add("");
                }
            }
        } else {
            // When the query returns nothing, every fieldValues entry gets an empty string.
            for (int i = 0; i < fieldValues.size(); i++) {
                results.add("");
            }
        }
        return results;
    }

    /**
     * @description: 浏览按钮字段 组装list的map
     * @param fieldValues:参数1--当前字段值 otherParams：参数2--其它参数
     * @return: List<List<Map<String, Object>>> 返回类型
     */
    public List<List<Map<String, Object>>> getBrowserLinkFieldMap(List<String> fieldValues, List<String> otherParams) {
        // Map form of getBrowserLinkField: the same two queries and row keys, but each row gets
        // its raw list of {id,name} maps instead of HTML.
        List<List<Map<String, Object>>> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return results;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        boolean onlyName = paramsObj.containsKey("onlyName") ? paramsObj.getBoolean("onlyName") : false;
        boolean onlyValue = paramsObj.containsKey("onlyValue") ? paramsObj.getBoolean("onlyValue") : false;

        String ids = "";
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
            if (!hasId(ids, formDataId) && !StringUtils.isEmpty(formDataId)) {
                ids = ids + formDataId + ",";
            }
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        // With no record ids, every row gets its own empty list.
        if (StringUtils.isEmpty(ids)) {
            for (int i = 0; i < fieldValues.size(); i++) {
                results.add(new ArrayList<>());
            }
            return results;
        }
        List<String> ids_temp = Arrays.asList(ids.split(","));
        List<Map<String, Object>> dataIdToDataDetailIdResult = objDao.dataIdToDataDetailIdResult(ids_temp, Util.getLongValue(fieldId));

        Map<String, String> dataIdToDataDetailId = new HashMap<>();

        for (Map<String, Object> map : dataIdToDataDetailIdResult) {
            String subFormId = StringUtils.toString(map.get("sub_form_id"));
            String formData = StringUtils.toString(map.get("form_data"));

            if (Util.isEmpty(subFormId)) {
                dataIdToDataDetailId.put(formData, StringUtils.toString(map.get("id")));
            } else {
                String dataIndex = Util.isEmpty(StringUtils.toString(map.get("row_id"))) ? StringUtils.toString(map.get("data_index")) : StringUtils.toString(map.get("row_id"));
                dataIdToDataDetailId.put(formData + "@" + dataIndex, StringUtils.toString(map.get("id")));
            }

        }

        List<Map<String, Object>> resultList = objDao.dataDetailIdToValue(ids_temp, Util.getLongValue(fieldId));
        Map<String, List<Map<String, Object>>> detailIdMap = new HashMap<>();
        Set<String> browserIds = new HashSet<>();
        // Groups the selected items per detail id in query order; these lists are put into the
        // result as they are, so rows that share a detail id share one list object.
        for (Map<String, Object> map : resultList) {
            String detailId = StringUtils.toString(map.get("detailId"));
            String id = StringUtils.toString(map.get("id"));
            String name = StringUtils.toString(map.get("name"));
            Map<String, Object> single = new HashMap<>();
            single.put("id", id);
            browserIds.add(id);
            single.put("name", name);

            List<Map<String, Object>> list = new ArrayList<>();

            if (detailIdMap.containsKey(detailId)) {
                list = detailIdMap.get(detailId);
            }
            list.add(single);
            detailIdMap.put(detailId, list);
        }

        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject otherParam = JSONObject.parseObject(otherParams.get(i));
            String fieldValue = detailKey(otherParam);


            String pageWidth = paramsObj.getString("pageWidth");
            String listId = paramsObj.getString("listId");
            // A key or detail id with no match gives a new empty list instead of the shared
            // immutable empty list.
            List<Map<String, Object>> list = detailIdMap.getOrDefault(dataIdToDataDetailId.get(fieldValue), Collections.emptyList());
            if (Util.isEmpty(list)) {
                results.add(new ArrayList<>());
            } else {
                results.add(list);
            }

        }
        return results;
    }


}
