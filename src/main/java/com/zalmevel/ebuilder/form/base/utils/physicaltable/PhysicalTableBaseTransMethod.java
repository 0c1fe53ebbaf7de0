/*
 * Converts raw column values of form main and sub tables into display output: names, HTML links,
 * formatted numbers and dates, option lists and location objects. Most public converters take two
 * parallel lists, the stored values and one JSON parameter string per row, read shared settings
 * such as tenantKey, fieldId, multiSelect and hrefType from the first parameter string, and
 * usually return one output per row. Lookup converters first gather distinct ids into a comma
 * list, query a DAO or browser service (getDepartmentName does so per row), build an id-to-name
 * map and then walk the rows again. Markup goes through escapeHtml and escapeJsInHtml, hasLink
 * wraps plain results in anchors when hrefType asks for it, and the per-thread isMobile flag
 * switches several converters to plain text.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.common.FieldType;
import com.zalmevel.ebuilder.form.base.utils.Base64Util;
import com.zalmevel.ebuilder.form.base.utils.BaseTransMethod;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.field.FieldOptionUtils;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.tool.DateformatEnum;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.NumberUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dto.OrganizationFieldDto;
import com.zalmevel.ebuilder.form.data.service.data.organiztiontype.OrganizationFieldDisplayService;
import com.zalmevel.ebuilder.form.data.utils.DataTransUtils;
import com.zalmevel.ebuilder.form.ebrowser.EbuilderCommonUtil;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsHrmComboSelectFieldService;
import com.zalmevel.ebuilder.form.form.EBFormBrowserApiService;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import com.zalmevel.publishkit.PublishkitBaseConfigService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 主/子表API转换工具
 *
 */
@Component
public class PhysicalTableBaseTransMethod {

	/**
	 * "1" marks mobile output, which is plain text with no link markup. It is held per thread, so
	 * one request's flag is not seen by another request converting at the same time.
	 */
	private final ThreadLocal<String> isMobile = ThreadLocal.withInitial(() -> "0");

	/**
	 * Reads the calling thread's flag; a thread that never called setIsMobile gets "0", so output
	 * defaults to desktop link markup.
	 */
	public String getIsMobile() {
		return isMobile.get();
	}

	/**
	 * Sets the flag only for the calling thread, and it stays on that thread until set again, so a
	 * value set for one conversion also applies to later conversions run on the same thread.
	 */
	public void setIsMobile(String isMobile) {
		this.isMobile.set(isMobile);
	}

	/**
	 * Supplies user display names for getUserLastName and getUserIdToName, the form id of an
	 * object in getSelectValue, and location detail rows in getLocationField.
	 */
	@Autowired
	private ObjDao objDao;

	/**
	 * Supplies stored redundant names per row through findDatasRedundancy and, in
	 * getDepartmentName, the option ids per row read from the object's own table.
	 */
	@Autowired
	private PhysicalTableDataDao physicalTableDataDao;

	@Autowired
	private FieldDao fieldDao;

	/**
	 * Used to fetch avatar maps by employee id and tenant for the person converters; the maps are
	 * keyed by their "id" entry.
	 */
	@Autowired
    private EmployeeUtil employeeUtil;

	/**
	 * Gives a field's other properties (the hasTemplate switch and the template option source) and
	 * decides whether select options are drawn with a background color.
	 */
	@Autowired
	private FieldConfigUtils fieldConfigUtils;

    /**
     * Loads a field's configured options for the given value keys when the select field has no
     * template.
     */
    @Autowired
    private FieldOptionUtils fieldOptionUtils;

	/**
	 * Batched and single browser data lookups; each returned entity carries an id and the display
	 * content that is used as the name.
	 */
	@Autowired
	private EBFormBrowserApiService ebFormBrowserApiService;

	/**
	 * The qualifier picks the bean registered under that name; doMultiSelect asks it for
	 * department or subcompany display texts that take precedence over the browser contents.
	 */
	@Qualifier("OrganizationFieldDisplayService")
	@Autowired
	private OrganizationFieldDisplayService organizationFieldDisplayService;

	/**
	 * getDepartmentName reads the field definition through it to learn the field's data key, which
	 * names the column holding the option ids.
	 */
	@Autowired
	private FieldPublicDao fieldPublicDao;

	@Autowired
	private EbuilderCommonUtil ebuilderCommonUtil;

	private static final Logger logger = LoggerFactory.getLogger(PhysicalTableBaseTransMethod.class);

	/**
	 * Replaces the five HTML special characters with entities, "&" first so that the ampersands of
	 * entities added afterwards are not escaped again; for example a<'b> becomes a&lt;&#39;b&gt;.
	 * Because the single quote is escaped too, the result fits both element text and the
	 * single-quoted title attributes built below. Null passes through as null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Used for values placed inside a JavaScript string literal that itself sits in an HTML
	 * attribute: the browser decodes the attribute entities first and then runs the script, so the
	 * ECMAScript escaping is applied first and the HTML escaping outside it. For example a"b
	 * becomes a\"b and then a\&quot;b. A null input yields null.
	 */
	private static String escapeJsInHtml(String text) {
		return escapeHtml(StringEscapeUtils.escapeEcmaScript(text));
	}

	/**
	 * 解析返回值
	 *
	 * @param results
	 * @param otherParams
	 * @return
	 */
	public List<String> finalProcessForAllData(List<String> results, List<String> otherParams) {
		// Returns the results list itself unchanged; otherParams is not read.
		return results;
	}

	/**
	 * 获取链接文本
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 * @deprecated
	 */
	@Deprecated
	public List<String> getBrowserLinkField(List<String> fieldValues, List<String> otherParams) {
		// Returns the input list itself; only the four-argument overload resolves browser names.
		return fieldValues;
	}

	/**
	 * 获取链接文本
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 */
	public List<String> getBrowserLinkField(List<String> fieldValues, List<String> otherParams, String componentKey, SimpleEmployee user) {
		List<String> results = new ArrayList<>();
		// An empty input is returned as the same list object before otherParams is read, so
		// otherParams may be empty only in that case.
		if (fieldValues.size() == 0) {
			return fieldValues;
		}
		// fieldId, the onlyName and onlyValue switches, pageWidth and listId are taken from the
		// first row's parameters and used for every row.
		JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
		String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
		// A missing key counts as false; when both switches are false the output is link markup.
		boolean onlyName = paramsObj.containsKey("onlyName") ? paramsObj.getBoolean("onlyName") : false;
		boolean onlyValue = paramsObj.containsKey("onlyValue") ? paramsObj.getBoolean("onlyValue") : false;
		String ids = "";
		// Collects the distinct non-empty row ids, taking dataId when present and falling back to
		// id; they become the row ids of the browser requests.
		for (int i = 0; i < otherParams.size(); i++) {
			JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
			String dataId = Util.isEmpty(currentParamsObj.get("dataId")) ? StringUtils.toString(currentParamsObj.get("id")) : Util.null2String(currentParamsObj.get("dataId"));
			if (!BaseTransMethod.hasId(ids, dataId) && !StringUtils.isEmpty(dataId)) {
				ids += dataId + ",";
			}
		}
		if (ids.endsWith(",")) {
			ids = ids.substring(0, ids.length() - 1);
		}
		// Without any row id no lookup is made and every row gets an empty string, keeping the
		// output the same length as the input.
		if (StringUtils.isEmpty(ids)) {
			for (int i = 0; i < fieldValues.size(); i++) {
				results.add("");
			}
			return results;
		}
		List<String> ids_temp = new ArrayList<>();
		for (String fieldValue : fieldValues) {
			if (Util.isNotEmpty(fieldValue)) {
				ids_temp.addAll(Arrays.asList(fieldValue.split(",")));
			}
		}
		// One request is built per collected row id, pairing the i-th id with the i-th field value
		// split on commas; ids past the end of the value list get no request. For example ids 7,9
		// with values "1,2" and "3" give a request for row 7 with data ids [1,2] and one for row 9
		// with [3].
		List<FdBrowserDataDto> fdBrowserDataDtoList = new ArrayList<>();
		String[] idList = ids.split(",");
		for (int i = 0; i < idList.length; i++) {
			if (fieldValues.size() >= i + 1) {
				FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
				fdBrowserDataDto.setFieldId(fieldId);
				fdBrowserDataDto.setComponentKey(componentKey);
				fdBrowserDataDto.setBrowserDataIds(Arrays.asList(fieldValues.get(i).split(",")));
				fdBrowserDataDto.setFormId(paramsObj.getLongValue("formId"));
				fdBrowserDataDto.setRowId(idList[i]);
				fdBrowserDataDtoList.add(fdBrowserDataDto);
			}
		}
		// All requests go out in one call; the returned lists are flattened into one map from
		// browser data id to its content, and a later entry for the same id replaces an earlier
		// one.
		Map<String, List<FormBrowserEntityDto>> resultList = ebFormBrowserApiService.queryBrowserDataByList(fdBrowserDataDtoList, user);
		 Map<String, String> idToVlaue = new HashMap<>();
		 resultList.forEach((fieldKey, browserDataList) -> {
			 if (org.apache.commons.collections.CollectionUtils.isNotEmpty(browserDataList)) {
				 for (FormBrowserEntityDto map: browserDataList) {
					 idToVlaue.put(StringUtils.toString(map.getId()), StringUtils.toString(map.getContent()));
				 }
			 }
		});
		// The output loop runs over otherParams but reads fieldValues at the same index, so both
		// lists must have the same length.
		for (int i = 0; i < otherParams.size(); i++) {
			JSONObject otherParam = JSONObject.parseObject(otherParams.get(i));

			String pageWidth = paramsObj.getString("pageWidth");
			String listId = paramsObj.getString("listId");
			String valueStr = fieldValues.get(i);
			List<Map<String, String>> list = new ArrayList<>();
			// Each comma-separated id of this row becomes an id and name pair, with the name
			// looked up in the map built above.
			if (Util.isNotEmpty(valueStr)) {
				String[] values = valueStr.split(",");
				for (String value : values) {
					String name = StringUtils.toString(idToVlaue.get(value));
					Map<String, String> m = new HashMap<>();
					m.put("id", Util.null2String(value));
					m.put("name", Util.null2String(name));
					list.add(m);
				}
			}
			if (list != null && list.size() > 0) {
				String openType = "0";
				String hrefLink = "";
				// Link settings are read from the current row only in link mode; in name or value
				// mode openType stays "0" and the stored link is not decoded.
				if (!onlyName && !onlyValue) {
					openType = otherParam.getString("openType");
					// hrefLink is stored Base64-encoded; after decoding, replaceParam fills the
					// $formid$, $objid$ and $dataid$ placeholders from this row's parameters,
					// while $browserdataid$ is filled per item below.
					hrefLink = Base64Util.decode(otherParam.getString("hrefLink")).toString();
					hrefLink = replaceParam(hrefLink, otherParam);
				}
				String result = "";
				for (int j = 0; j < list.size(); j++) {
					Map<String, String> one = list.get(j);
					// onlyName is checked before onlyValue, so with both true the output is the
					// comma-joined names. For ids 4,5 named A and B, onlyName gives A,B and
					// onlyValue gives 4,5.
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
						// Items in link mode are separated by "&nbsp;", while the plain name and
						// value modes use commas.
						if (j != 0) {
							result += "&nbsp;";
						}
						String hrefLinkTemp = hrefLink;
						hrefLinkTemp = hrefLinkTemp.replace("$browserdataid$", one.get("id"));
						// The name is HTML-escaped for the title and the text, while the finished
						// link is escaped for a JavaScript string inside the onclick attribute.
						String nameText = escapeHtml(one.get("name"));
						String hrefArg = escapeJsInHtml(hrefLinkTemp);
						// openType "0" opens the link in a new window, "1" in the same window and
						// "2" in a slide panel that also receives listId and pageWidth; any other
						// value adds no anchor for the item.
						if ("0".equals(openType)) {
							result += "<a title='" + nameText + "' href='javascript:void(0)' onclick='javascript:openHref(\"" + hrefArg + "\",\"_blank\")'>" + nameText + "</a>";
						} else if ("1".equals(openType)) {
							result += "<a title='" + nameText + "' href='javascript:void(0)' onclick='javascript:openHref(\"" + hrefArg + "\",\"_self\")'>" + nameText + "</a>";
						} else if ("2".equals(openType)) {
							result += "<a title='" + nameText + "' href='javascript:void(0)' onclick='javascript:openSlideModal(\"" + escapeJsInHtml(listId) + "\",true,\"" + hrefArg + "\",\"" + escapeJsInHtml(pageWidth) + "\");'>" + nameText + "</a>";
						}
					}
				}
				results.add(result);
			} else {
				// Rows with an empty value get an empty string.
				results.add("");
			}
		}
		return results;
	}

	/**
	 * Fills link placeholders from one row's parameters. The contains checks look for the bare
	 * words, so a link without them is returned untouched. With isListHref "1" the $dataid$
	 * placeholder takes the row's id, otherwise its form_data_id; for a row with id 5 and
	 * form_data_id 9, a list link gets 5 and any other link gets 9.
	 */
	private String replaceParam(String hrefLink, JSONObject paramsObj) {
		if (hrefLink.contains("formid")) {
			hrefLink = hrefLink.replace("$formid$", paramsObj.getString("formId"));
		}
		if (hrefLink.contains("objid")) {
			hrefLink = hrefLink.replace("$objid$", paramsObj.getString("objId"));
		}
		if (paramsObj.containsKey("isListHref") && "1".equals(paramsObj.getString("isListHref"))) {
			if (hrefLink.contains("dataid")) {
				hrefLink = hrefLink.replace("$dataid$", paramsObj.getString("id"));
			}
		} else {
			if (hrefLink.contains("dataid")) {
				hrefLink = hrefLink.replace("$dataid$", paramsObj.getString("form_data_id"));
			}
		}
		return hrefLink;
	}

	/**
	 * Applies link markup only when the first row's hrefType is set to something other than "0";
	 * otherwise the results come back unchanged. An empty results list returns before otherParams
	 * is read.
	 */
	private List<String> hasLink(List<String> results, List<String> otherParams) {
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
	 * 获取超链接文本
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 */
	public List<String> getLinkField(List<String> fieldValues, List<String> otherParams) {
		// The noNeedStyle switch comes from the first row only; a missing value counts as false.
		JSONObject noNeedStyleParam = JSONObject.parseObject(otherParams.get(0));
		Boolean noNeedStyle = noNeedStyleParam.getBoolean("noNeedStyle");
		noNeedStyle = Objects.isNull(noNeedStyle) ? false : noNeedStyle;
		// On mobile, or when no styling is wanted, the values are returned as they are, with no
		// markup and no escaping.
		if (isMobile.get().equals("1") || noNeedStyle) {
			return fieldValues;
		}
		List<String> results = new ArrayList<>();
		if (otherParams != null && otherParams.size() > 0) {
			// Each parameter string is parsed and written back as JSON, giving a new list in the
			// same order and of the same size.
			otherParams = otherParamshandle(otherParams);
		}

		// The loop runs over fieldValues and reads otherParams at the same index, so otherParams
		// must hold at least as many entries.
		for (int i = 0; i < fieldValues.size(); i++) {
			String fieldValue = StringUtils.toString(fieldValues.get(i));
			String otherParam = otherParams.get(i);
			JSONObject paramsObj = JSONObject.parseObject(otherParam);
			String hrefLink = Base64Util.decode(paramsObj.getString("hrefLink")).toString();
			String openType = paramsObj.getString("openType");
			String hrefType = paramsObj.getString("hrefType");
			String pageWidth = paramsObj.getString("pageWidth");
			String formDataId = paramsObj.getString("form_data_id");
			String dataId = Util.null2String(paramsObj.getString("dataId"));
			String mainDataId = paramsObj.getString("mainDataId");
			// A dataId containing "@" is replaced by mainDataId when that value is not blank;
			// otherwise it is used as given.
			if(dataId.contains("@") && StringUtils.isNotBlank(mainDataId)){
				dataId = paramsObj.getString("mainDataId");
			}

			String listId = paramsObj.getString("listId");
			// A row carrying flowid ignores its stored link: openType "2" gets a card page path
			// built from the flow, object and form data ids, and any other openType gets the
			// single workflow page for the flow.
			if(paramsObj.containsKey("flowid")){
				if ("2".equals(openType)) {
					hrefLink = "/page/card?type=0&flowid=$flowid$&objid=$objid$&formdataid=$formdataid$";
					hrefLink = hrefLink.replace("$flowid$", paramsObj.getString("flowid"));
					hrefLink = hrefLink.replace("$objid$", paramsObj.getString("objId"));
					hrefLink = hrefLink.replace("$formdataid$", formDataId);
				}else{
					hrefLink = "/page/workflow/single?flowid=$flowid$";
					hrefLink = hrefLink.replace("$flowid$", paramsObj.getString("flowid"));
				}

			}else{
				// Each placeholder is replaced only when the link mentions its name; $dataid$
				// takes the dataId chosen above and $formdataid$ takes form_data_id.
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

				// For hrefType "1" the row's dataStatus is appended as a query parameter unless
				// the link already mentions dataStatus; "&" joins it to an existing query and
				// otherwise "?" starts one. With dataStatus 1, a link ending in "?a=1" gets
				// "&dataStatus=1" and a link with no "?" gets "?dataStatus=1".
				if("1".equals(hrefType) && !hrefLink.contains("dataStatus")){
					if(hrefLink.contains("?") && !hrefLink.endsWith("?")){
						hrefLink += "&";
					}else{
						hrefLink += "?";
					}
					hrefLink += "dataStatus=" + paramsObj.get("dataStatus");
				}
			}

			String returnStr = "";
			// The value and every argument are escaped once here and reused by whichever anchor
			// form is built.
			String valueText = escapeHtml(fieldValue);
			String hrefArg = escapeJsInHtml(hrefLink);
			String listIdArg = escapeJsInHtml(listId);
			String pageWidthArg = escapeJsInHtml(pageWidth);
			// The anchor form follows openType as in getBrowserLinkField; an unknown openType
			// leaves the row as an empty string.
			if ("0".equals(openType)) {
				returnStr = "<a title='" + valueText + "' href='javascript:void(0)' onclick='javascript:openHref(\"" + hrefArg + "\",\"_blank\")'>" + valueText + "</a>";
			} else if ("1".equals(openType)) {
				returnStr = "<a title='" + valueText + "' href='javascript:void(0)' onclick='javascript:openHref(\"" + hrefArg + "\",\"_self\")'>" + valueText + "</a>";
			} else if ("2".equals(openType)) {
				// Slide panels for flow rows pass an extra "approval" argument to openSlideModal.
				if (paramsObj.containsKey("flowid")) {
					returnStr = "<a title='" + valueText + "' href='javascript:void(0)' onclick='javascript:openSlideModal(\"" + listIdArg + "\",true,\"" + hrefArg + "\",\"" + pageWidthArg + "\",\"approval\");'>" + valueText + "</a>";
				} else {
					returnStr = "<a title='" + valueText + "' href='javascript:void(0)' onclick='javascript:openSlideModal(\"" + listIdArg + "\",true,\"" + hrefArg + "\",\"" + pageWidthArg + "\");'>" + valueText + "</a>";
				}

			}
			results.add(returnStr);
		}
		return results;
	}

	/**
	 * Returns a new list in which every parameter entry has been parsed and serialized again by
	 * fastjson, in the same order.
	 */
	private List<String> otherParamshandle(List<String> otherParams) {
		List<String> otherParamsNew = new ArrayList<>();
		String formDataIds = "";
		for (int i = 0; i < otherParams.size(); i++) {
			JSONObject paramsObj = JSONObject.parseObject(otherParams.get(i));
			String formDataId = paramsObj.getString("form_data_id");
			formDataIds += formDataId + ",";
		}
		if (formDataIds.endsWith(",")) {
			formDataIds = formDataIds.substring(0, formDataIds.length() - 1);
		}

		for (String otherParam : otherParams) {
			JSONObject paramsObj = JSONObject.parseObject(otherParam);
			otherParamsNew.add(paramsObj.toString());
		}
		return otherParamsNew;
	}

	/**
	 * 处理数值
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 */
	public List<String> getNumberText(List<String> fieldValues, List<String> otherParams) {
		List<String> results = new ArrayList<>();
		if (fieldValues.size() == 0) {
			// An empty input returns the same list before otherParams is read.
			return fieldValues;
		}
		JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
		// The first row's config is a JSON string; when it is missing or empty, parseObject gives
		// null, numberType and pointSize stay empty and no fixed digit count is used.
		String config = StringUtils.toString(paramsObj.get("config"));
		JSONObject configJson = JSONObject.parseObject(config);
		String numberType = "";
		String pointSize = "";
		if(configJson != null){
			numberType = configJson.containsKey("numberType") ? configJson.getString("numberType") : "";
			pointSize = configJson.containsKey("pointSize") ? configJson.getString("pointSize") : "";
		}
		for (int i = 0; i < fieldValues.size(); i++) {
			String fieldValue = fieldValues.get(i);
			// Empty values are added unchanged; non-empty values must parse as BigDecimal,
			// otherwise the constructor throws NumberFormatException and the whole conversion
			// fails.
			if (!StringUtils.isEmpty(fieldValue)) {
				// An empty pointSize or "sel" passes null as the digit count to
				// NumberUtil.getFormatValues; any other pointSize is read as an integer.
				Integer keepDigits = !Util.isEmpty(pointSize) && !"sel".equals(pointSize) ? Util.getIntValue(pointSize): null;
				fieldValue = NumberUtil.getFormatValues(new BigDecimal(fieldValue), keepDigits, true, "none");
				// Only "percentage" and "permil" add a sign; a formatted 12.5 becomes 12.5% under
				// percentage and 12.5‰ under permil.
				if ("percentage".equals(numberType)) {
					fieldValue += "%";
				} else if ("permil".equals(numberType)) {
					fieldValue += "‰";
				}
			}
			results.add(fieldValue);
		}
		return results;
	}

	/**
	 * 获取人员姓名
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 */
	public List<String> getUserLastName(List<String> fieldValues, List<String> otherParams) {
		// Uses the thread's isMobile flag and no caller tag.
		return getUserLastName(fieldValues, otherParams, "");
	}

	/**
	 * 获取人员姓名
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 */
	public List<String> getUserLastName(List<String> fieldValues, List<String> otherParams, String ownMobile) {
		// Passes an empty from value, so link markup is not turned off by the "browser" rule.
		return getUserLastName(fieldValues, otherParams, ownMobile, "");
	}
	/**
	 * Resolves employee ids to names in one tenant-scoped query. A non-empty ownMobile overrides
	 * the thread's isMobile flag, and from "browser" turns off the HR card links so that only
	 * names are returned. For a multi-select field each value is a comma list and the output joins
	 * its names with commas; otherwise each value is a single id.
	 */
	public List<String> getUserLastName(List<String> fieldValues, List<String> otherParams, String ownMobile, String from) {
		List<String> results = new ArrayList<>();
		// An empty input returns the same list before otherParams is read.
		if (fieldValues.size() == 0) {
			return fieldValues;
		}
		JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
		String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));
		String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
		String hrefType = StringUtils.toString(paramsObj.get("hrefType"));
		String tempMobile = "".equals(ownMobile) ? this.isMobile.get() : ownMobile;
		String ids = "";
		// Values may be comma lists; they are appended whole, and splitting the joined string
		// below yields the single ids.
		for (String id : fieldValues) {
			// Ids are de-duplicated by searching ",id," in the comma list. The same lookup string is reused
			// for every row.
			if (!BaseTransMethod.hasId(ids, id) && !StringUtils.isEmpty(id)) {
				ids += id + ",";
			}
		}
		if (ids.endsWith(",")) {
			ids = ids.substring(0, ids.length() - 1);
		}
		// No ids means no query, and every row gets an empty string.
		if (StringUtils.isEmpty(ids)) {
			for (int i = 0; i < fieldValues.size(); i++) {
				results.add("");
			}
			return results;
		}

		List<String> ids_temp = Arrays.asList(ids.split(","));
		// The lookup map keeps one name per returned id; ids the query does not return have no
		// entry.
		List<Map<String, Object>> resultList = objDao.getUserLastName(ids_temp, tenantKey);
		Map<String, String> idToName = new HashMap<>();
		for (Map<String, Object> map : resultList) {
			idToName.put(StringUtils.toString(map.get("id")), StringUtils.toString(map.get("userName")));
		}
		// The multi-select loop runs over otherParams and reads fieldValues at the same index, so
		// both lists must have the same length.
		if ("true".equals(multiSelect)) {
			for (int i = 0; i < otherParams.size(); i++) {
				List<Map<String, Object>> valueList = new ArrayList<>();
				String fieldValue = Util.null2String(fieldValues.get(i));
				for (String employeeId : fieldValue.split(",")) {
					valueList.add(MapUtil.constructMap("id",employeeId,"name",idToName.get(employeeId)));
				}
				String hrefValue = "";
				String hrefValueMobile = "";
				// Two strings are built together: a comma-joined plain list for mobile and a
				// comma-joined list of HR card anchors for desktop. For example "3,5" with names
				// Ann and Bo gives "Ann,Bo" on mobile and two anchors separated by a comma on
				// desktop.
				for (int index = 0; index < valueList.size(); index++) {
					Map<String, Object> tempValue = valueList.get(index);
					String id = StringUtils.toString(tempValue.get("id"));
					String name = StringUtils.toString(tempValue.get("name"));
					if (!Util.isEmpty(id)) {
						if (index == 0) {
							hrefValueMobile += name;
							// An anchor is written only for a non-empty name when hrefType is
							// empty or "0" and the caller is not "browser"; otherwise the plain
							// name is added.
							if (!Util.isEmpty(name) && (StringUtils.isEmpty(hrefType) || "0".equals(hrefType)) && !"browser".equals(from)) {
								hrefValue += "<a title='" + escapeHtml(name) + "' onclick=\"openHrmCard({target:this}, '" + escapeJsInHtml(id) + "', 'inside', 'bs/hrm')\">" + escapeHtml(name) + "</a>";
							} else {
								hrefValue += name;
							}
						} else {
							hrefValueMobile += "," + name;
							if (!Util.isEmpty(name) && (StringUtils.isEmpty(hrefType) || "0".equals(hrefType)) && !"browser".equals(from)) {
								hrefValue += ",<a title='" + escapeHtml(name) + "' onclick=\"openHrmCard({target:this}, '" + escapeJsInHtml(id) + "', 'inside', 'bs/hrm')\">" + escapeHtml(name) + "</a>";
							} else {
								hrefValue += "," + name;
							}
						}
					}
				}

				if ("1".equals(tempMobile)) {
					results.add(hrefValueMobile);
				} else {
					results.add(hrefValue);
				}
			}
		} else {
			for (int i = 0; i < fieldValues.size(); i++) {
				String fieldValue = fieldValues.get(i);
				// A single-select value is looked up as a whole id, and an unknown id gives an
				// empty string. The same three conditions decide whether the name becomes an
				// anchor, and on mobile the plain name is kept.
				String href = Util.null2String(idToName.get(fieldValue));
				if (!Util.isEmpty(href) && (StringUtils.isEmpty(hrefType) || "0".equals(hrefType)) && !"browser".equals(from)) {
					if ("1".equals(tempMobile)) {
						href = idToName.get(fieldValue);
					} else {
						href = "<a title='" + escapeHtml(idToName.get(fieldValue)) + "' onclick=\"openHrmCard({target:this}, '" + escapeJsInHtml(fieldValue) + "', 'inside', 'bs/hrm')\">" + escapeHtml(idToName.get(fieldValue)) + "</a>";
					}
				}
				results.add(href);
			}
		}

		return results;
	}

	/**
	 * 获取人员姓名
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 */
	public List<Object> getUserLastNameMap(List<String> fieldValues, List<String> otherParams) {
		// Uses the thread's isMobile flag.
		return getUserLastNameMap(fieldValues, otherParams, "");
	}

	/**
	 * 获取人员姓名
	 * @param fieldValues
	 * @param otherParams
	 *
	 * @return
	 */
	public List<Object> getUserLastNameMap(List<String> fieldValues, List<String> otherParams, String ownMobile) {
		// Passes an empty from value.
		return getUserLastNameMap(fieldValues, otherParams, ownMobile, "");
	}
	/**
	 * Returns, per row, a list of person entries instead of text. Multi-select rows are read from
	 * the stored redundant names, with option ids paired to names as SimpleItem objects;
	 * single-select rows become a one-element list holding the employee's avatar map.
	 */
	public List<Object> getUserLastNameMap(List<String> fieldValues, List<String> otherParams, String ownMobile, String from) {
		List<Object> results = new ArrayList<>();
		// An empty input gives a new empty list, not the input list.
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
		String tempMobile = "".equals(ownMobile) ? this.isMobile.get() : ownMobile;
		if ("true".equals(multiSelect)) {
			// Multi-select rows are keyed by their row id, collected from each parameter's id,
			// with empty ids left out.
			List<String> ids = new ArrayList<>();
			for (int i = 0; i < otherParams.size(); i++) {
				JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
				String formTableId = StringUtils.toString(currentParamsObj.get("id"));
				if (ids.indexOf(formTableId + ",") == -1 && !StringUtils.isEmpty(formTableId)) {
					ids.add(formTableId);
				}
			}
			if(Util.isEmpty(ids)){
				for (int i = 0; i < fieldValues.size(); i++) {
					results.add(new ArrayList<>());
				}
				return results;
			}
			// One query fetches the stored names of this field for all row ids; Collectors.toMap
			// needs at most one result row per id, since a repeated key makes it throw
			// IllegalStateException.
			List<Map<String, Object>> resultList = physicalTableDataDao.findDatasRedundancy(ids, Util.getLongValue(fieldId));
			Map<String, Map<String, Object>> resultMap = resultList.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")),
                    e -> e));
			// This loop runs over the collected row ids, pairing the i-th row id with the i-th
			// field value, so the output has one entry per collected id; a row id with no stored
			// data yields an empty list.
			for(int i = 0;i < ids.size(); i ++){
				String formTableId = Util.null2String(ids.get(i));
				if(Util.isNotEmpty(resultMap.get(formTableId))){
					Map<String, Object> realDatas = resultMap.get(formTableId);
					String dataId = StringUtils.toString(realDatas.get("formTableId"));
					String optionId = "";
					if(i < fieldValues.size()){
						optionId = Util.null2String(fieldValues.get(i));
					}
					String name = Util.null2String(realDatas.get("name"));
					String[] optionArr = optionId.split(",");
					String[] nameArr = name.split(",");
					// The option ids and the stored names are paired by position, so both comma
					// lists must have the same length. If they differ, an empty list is added for
					// this row.
					if(optionArr.length == nameArr.length){
						List<SimpleItem> simpleItems = new ArrayList<>();
						for(int j = 0;j < optionArr.length; j ++){
							SimpleItem item = new SimpleItem();
							item.setId(Util.null2String(optionArr[j]));
							item.setName(Util.null2String(nameArr[j]));
							simpleItems.add(item);
						}
						results.add(simpleItems);
					}else{
						results.add(new ArrayList<>());
					}
				}else{
					List<SimpleItem> newItems = new ArrayList<>();
					results.add(newItems);
				}
			}
			return results;
		} else {
			// Single-select values are employee ids, collected without repeats and converted to
			// longs for the avatar query.
			String ids = "";
			for (String id : fieldValues) {
				if (!BaseTransMethod.hasId(ids, id) && !StringUtils.isEmpty(id)) {
					ids += id + ",";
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
			List<Long> ids_temp = Arrays.asList(ids.split(","))
					.stream()
					.map(tempId -> Util.getLongValue(tempId))
					.collect(Collectors.toList());
            Map<String, Map<String, Object>> users = new HashMap<>();
			if (!CollectionUtils.isEmpty(ids_temp)) {
				List<Map<String, Object>> tempUsers = employeeUtil.getAvatarList(ids_temp, tenantKey);
				// Avatar maps are keyed by their id as text, so the raw field values can be looked
				// up directly.
				users = tempUsers.stream().collect(Collectors.toMap(tu -> tu.get("id").toString(), tu -> tu));
			}

            // Each row gets a one-element list with the avatar map, or an empty list when the id
            // is empty or unknown. For values 12 and 99, where only 12 is found, the output is a
            // list holding the avatar of 12 followed by an empty list.
            for (int i = 0; i < fieldValues.size(); i++) {
                String fieldValue = fieldValues.get(i);
                if (Objects.nonNull(users.get(fieldValue))) {
                    results.add(Arrays.asList(users.get(fieldValue)));
                } else {
                    results.add(new ArrayList<>());
                }
            }
		}
		return results;
	}

	/**
	 * 获取人员和资源
	 * @param fieldValues
	 * @param otherParams
	 * @param resultDatas
	 * @return
	 */
	@Deprecated
	public List<Object> getHrmMutiSelectMap(List<String> fieldValues, List<String> otherParams,
											List<Map<String, Object>> resultDatas, String fieldName) {
		// Builds, per entry of resultDatas, a JSON array of typed members with id, name, type and,
		// for users and resources, an avatar url. Contents come from the fieldName column of each
		// result row, types from the companion column named by
		// AbsHrmComboSelectFieldService.buildTypeField, and names from the stored redundant names
		// of the row id.
		List<Object> results = new ArrayList<>();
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
		// Row ids come from each parameter's id, with empty ids left out.
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < otherParams.size(); i++) {
			JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
			String formTableId = StringUtils.toString(currentParamsObj.get("id"));
			if (ids.indexOf(formTableId + ",") == -1 && !StringUtils.isEmpty(formTableId)) {
				ids.add(formTableId);
			}
		}
		if(Util.isEmpty(ids)){
			for (int i = 0; i < fieldValues.size(); i++) {
				results.add(new ArrayList<>());
			}
			return results;
		}
		// The stored names are mapped by row id; Collectors.toMap requires each id to occur once
		// in the query result.
		List<Map<String, Object>> resultList = physicalTableDataDao.findDatasRedundancy(ids, Util.getLongValue(fieldId));
		Map<String, String> idToNameMap = resultList.stream()
                .collect(Collectors.toMap(e -> Util.null2String(e.get("id")),
                        e -> Util.null2String(e.get("name"))));
		// Each result row is reduced to its comma lists of contents, types and names plus its row
		// id.
		List<JSONObject> fieldValuestmp = new ArrayList<>();
		for (Map<String, Object> resultData : resultDatas) {
			JSONObject object = new JSONObject();
			object.put("content", Util.null2String(MapUtil.getObjectIgnoreCase(resultData, fieldName)));
			object.put("esot", Util.null2String(MapUtil.getObjectIgnoreCase(resultData, AbsHrmComboSelectFieldService.buildTypeField(fieldName))));
			object.put("id", Util.null2String(MapUtil.getObjectIgnoreCase(resultData, "id")));
			object.put("name", Util.null2String(idToNameMap.get(Util.null2String(MapUtil.getObjectIgnoreCase(resultData, "id")))));
			fieldValuestmp.add(object);
		}
		ArrayList<Long> userIds = new ArrayList<>();
		List<Map<String, Object>> avatars = new ArrayList<>();
		// Two passes run over the same rows: pass 0 only collects the ids of user and resource
		// members, then a single avatar query runs, and pass 1 builds the output with those
		// avatars. Output is added only in pass 1, so each result row yields exactly one entry.
		for (int j = 0; j < 2; j++) {
			for (JSONObject jsonObject : fieldValuestmp) {
				String content = Util.null2String(jsonObject.getString("content"));
				if("".equals(content)){
					if(j == 1){
						results.add(new ArrayList<>());
					}
					continue;
				}
				String name = Util.null2String(jsonObject.getString("name"));
				String esot = Util.null2String(jsonObject.getString("esot"));
				String[] contents = content.split(",");
				String[] names = name.split(",");
				String[] esots = esot.split(",");
				JSONArray resultArray = new JSONArray();
				// Contents, types and names are paired by position and must have the same count,
				// otherwise the row gets an empty array. For example contents 11,20 with types
				// user,department and names Ann,Sales give an item for 11 named Ann of type user
				// with its url, and an item for 20 named Sales of type department.
				if(esots.length == names.length && names.length == contents.length){
					for(int i = 0;i < contents.length; i ++){
						JSONObject resultObj = new JSONObject();
						if("user".equals(esots[i]) || "resource".equals(esots[i])){
							if(j == 0){
								userIds.add(Util.getLongValue(contents[i]));
							}else if(j == 1){
								// The url is copied from the avatar whose id equals the member id;
								// members of other types get no url.
								for (Map<String, Object> avatar : avatars) {
									if(avatar.get("id").equals(contents[i])){
										resultObj.put("url", avatar.get("url"));
									}
								}
							}
						}
						if(j == 1){
							resultObj.put("name", names[i]);
							resultObj.put("type", esots[i]);
							resultObj.put("id", contents[i]);
							resultArray.add(resultObj);
						}
					}
				}

				if(j == 1){
					results.add(resultArray);
				}
			}
			if(j == 0){
				avatars = employeeUtil.getAvatarList(userIds, tenantKey);
			}
		}
		return results;
	}

	/**
	 * 获取保存状态文本
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 */
	public List<String> getDataStatusText(List<String> fieldValues, List<String> otherParams) {
		// Maps the save status code to a localized label: "0" and "1" each have a label id with a
		// fallback text, and any other value, null included, gives an empty string. otherParams is
		// not read.
		List<String> results = new ArrayList<>();
		for (int i = 0; i < fieldValues.size(); i++) {
			String fieldValue = fieldValues.get(i);
			if ("0".equals(fieldValue)) {
				results.add(SystemEnv.getHtmlLabelName(55840L, "暂存"));
			} else if ("1".equals(fieldValue)) {
				results.add(SystemEnv.getHtmlLabelName(63700L, "提交"));
			} else {
				results.add("");
			}
		}
		return results;
	}

	/**
	 * 获取流程状态文本
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 */
	public List<String> getFlowStatusText(List<String> fieldValues, List<String> otherParams) {
		// Same kind of lookup for the flow status codes "0" to "6", one label id and fallback text
		// each; any other value gives an empty string.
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
				results.add("");
			}
		}
		return results;
	}
	/**
	 * Single-value form of the flow status table above, returning the label text itself with no
	 * markup; an unknown code gives an empty string.
	 */
	public static String getFlowStatusSpan(String fieldValue) {
		String result = "";
		if ("0".equals(fieldValue)) {
			result = SystemEnv.getHtmlLabelName(189944L, "草稿");
		} else if ("1".equals(fieldValue)) {
			result = SystemEnv.getHtmlLabelName(189945L,  "审批中");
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
	 * 获取下拉值
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 */
	public List<List<?>> getSelectValueMap(List<String> fieldValues, List<String> otherParams, boolean noNeedStyle) {
		// Returns, per collected row id, a list of option id and name pairs built from the field's
		// stored redundant names; an empty input gives a new empty list.
		List<List<?>> results = new ArrayList<>();
		if (fieldValues.size() == 0) {
			return results;
		}
		JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
		String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));
		String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
		String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
		boolean onlyName = paramsObj.containsKey("onlyName") && paramsObj.getBoolean("onlyName") || noNeedStyle;
		// Row ids come from each parameter's id, with empty ids left out.
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < otherParams.size(); i++) {
			JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
			String formTableId = StringUtils.toString(currentParamsObj.get("id"));
			if (ids.indexOf(formTableId + ",") == -1 && !StringUtils.isEmpty(formTableId)) {
				ids.add(formTableId);
			}
		}
		
		if(Util.isEmpty(ids)){
			for (int i = 0; i < fieldValues.size(); i++) {
				results.add(new ArrayList<>());
			}
			return results;
		}
		List<Map<String, Object>> resultList = physicalTableDataDao.findDatasRedundancy(ids, Util.getLongValue(fieldId));
		// Result rows are grouped by id and the first row of each group is used, so repeated ids
		// in the query result do not stop the conversion.
		Map<String, List<Map<String, Object>>> resultMap = resultList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("id"))));
		// The i-th collected row id is paired with the i-th field value; a row id without stored
		// data yields an empty list.
		for(int i = 0;i < ids.size(); i ++){
			String formTableId = Util.null2String(ids.get(i));
			if(Util.isNotEmpty(resultMap.get(formTableId))){
				List<Map<String, Object>> realDatas = resultMap.get(formTableId);
				String dataId = StringUtils.toString(realDatas.get(0).get("formTableId"));
				String optionId = "";
				if(i < fieldValues.size()){
					optionId = Util.null2String(fieldValues.get(i));
				}
				String name = Util.null2String(realDatas.get(0).get("name"));
				String[] optionArr = optionId.split(",");
				String[] nameArr = name.split(",");
				// The option ids and names are paired by position. For example, "3,5" with
				// "Red,Blue" gives {3,Red} and {5,Blue}. When the counts differ, an empty list is
				// added for this row.
				if(optionArr.length == nameArr.length){
					List<SimpleItem> simpleItems = new ArrayList<>();
					for(int j = 0;j < optionArr.length; j ++){
						SimpleItem item = new SimpleItem();
						item.setId(Util.null2String(optionArr[j]));
						item.setName(Util.null2String(nameArr[j]));
						simpleItems.add(item);
					}
					results.add(simpleItems);
				}else{
					results.add(new ArrayList<>());
				}
			}else{
				List<SimpleItem> newItems = new ArrayList<>();
				results.add(newItems);
			}
		}

		// One entry is added per unique record id, not per input value. A record whose names and
		// ids mismatch adds an empty list.
		return results;
	}

	public List<String> getSelectValue(List<String> fieldValues, List<String> otherParams) {
		// Styling stays on, and a new, empty Field has no object id, so formId stays -1 and option
		// colors are applied.
		return getSelectValue(fieldValues, otherParams, false, new Field());
    }

    /**
	 * 获取下拉值
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 */
	public List<String> getSelectValue(List<String> fieldValues, List<String> otherParams, boolean noNeedStyle, Field field) {
        // Resolves select values to option names. Multi-select rows are read from the stored
        // redundant names by row id, while single-select values are looked up among the field's
        // options, or its template options when the field has a template, and may be wrapped in a
        // colored span.
        List<String> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            // An empty input returns the same list before otherParams is read.
            return fieldValues;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        // The field's other properties decide whether options come from a template; the same
        // object is passed on to getSelectTemplateValue.
        JSONObject otherProperties = fieldConfigUtils.getOtherPropertiesByFieldId(Util.getLongValue(fieldId));
        boolean hasTemplate = Util.getBooleanValue(Util.null2String(otherProperties.get("hasTemplate")));

        // formId stays -1 when the field has no object id, and that value later turns the
        // background color check on without asking the layout.
        Long formId = -1L;
        if (Util.isNotEmpty(field.getObjId())) {
            formId = objDao.getFormIdById(field.getObjId(), tenantKey);
        }
        // Either the first row's onlyName or the noNeedStyle argument turns off the colored span.
        boolean onlyName = paramsObj.containsKey("onlyName") && paramsObj.getBoolean("onlyName") || noNeedStyle;

        if ("true".equals(multiSelect)) {
            String ids = "";
            for (int i = 0; i < otherParams.size(); i++) {
                JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
                // Row ids here prefer dataId over id, the same as in getBrowserLinkField.
                String dataId = Util.isEmpty(Util.null2String(currentParamsObj.get("dataId"))) ? StringUtils.toString(currentParamsObj.get("id")) : Util.null2String(currentParamsObj.get("dataId"));
                if (!BaseTransMethod.hasId(ids, dataId) && !StringUtils.isEmpty(dataId)) {
                    ids += dataId + ",";
                }
            }
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
            if (StringUtils.isEmpty(ids)) {
                for (int i = 0; i < fieldValues.size(); i++) {
                    results.add("");
                }
                return results;
            }
            List<String> ids_temp = Arrays.asList(ids.split(","));
            // The stored names are keyed both by row id and by valueKey, so a row can be found by
            // its row id in the loop below.
            List<Map<String, Object>> resultList = physicalTableDataDao.findDatasRedundancy(ids_temp, Util.getLongValue(fieldId));
            Map<String, String> idToVlaue = new HashMap<>();
            for (Map<String, Object> map : resultList) {
                idToVlaue.put(StringUtils.toString(map.get("id")), StringUtils.toString(map.get("name")));
                idToVlaue.put(StringUtils.toString(map.get("valueKey")), StringUtils.toString(map.get("name")));
            }

            // Each row is matched by its own row id, not by its field value; a trailing comma on
            // the stored name list is dropped, so "Red,Blue," becomes "Red,Blue".
            for (int i = 0; i < otherParams.size(); i++) {
                String otherParam = otherParams.get(i);
                JSONObject currentParamsObj = JSONObject.parseObject(otherParam);
                String fieldValue = Util.isEmpty(Util.null2String(currentParamsObj.get("dataId"))) ? StringUtils.toString(currentParamsObj.get("id")) : Util.null2String(currentParamsObj.get("dataId"));
                String result = StringUtils.toString(idToVlaue.get(fieldValue));
                if ("true".equals(multiSelect) && result.endsWith(",")) {
                    result = result.substring(0, result.length() - 1);
                }
                results.add(result);
            }
            return results;
        } else {
            String ids = "";
            // Single-select values are option value keys; empty ones are skipped and repeats
            // dropped before the option lookup.
            for (String id : fieldValues) {
                if (StringUtils.isEmpty(id)) {
                    continue;
                }
                if (!BaseTransMethod.hasId(ids, id)) {
                    ids += id + ",";
                }
            }
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
            if (StringUtils.isEmpty(ids)) {
                for (int i = 0; i < fieldValues.size(); i++) {
                    results.add("");
                }
                return results;
            }
            List<Map<String, Object>> resultList = new ArrayList<>();
            // Template fields read their options from the template described by otherProperties;
            // other fields load their own options, with only the tenant set on a new
            // SimpleEmployee.
            if (hasTemplate) {
                resultList = fieldConfigUtils.getSelectTemplateValue(otherProperties, ids);
            } else {
                SimpleEmployee simpleEmployee = new SimpleEmployee();
                simpleEmployee.setTenantKey(tenantKey);
                List<String> values = Arrays.asList(ids.split(","));
                resultList = fieldOptionUtils.getFieldOptionsResultList(Util.getLongValue(fieldId), resultList, values, simpleEmployee);
            }
            // hasColor is true without a lookup when formId is -1; otherwise the layout check for
            // this field and form with the current user decides.
            boolean hasColor = formId.longValue() == -1L ? true : fieldConfigUtils.checkNewLayoutSelectFieldHasBackColor(Arrays.asList(Util.getLongValue(fieldId)), formId, UserContext.getCurrentUser());
            Map<String, String> idToVlaue = new HashMap<>();
            for (Map<String, Object> map : resultList) {
                String name = StringUtils.toString(map.get("name"));
                if (!onlyName && hasColor) {
                    // The style is read from style_config, or from styleConfig when that entry is
                    // empty, and passed to getDefaultSelectNameWithStyle.
                    String style_config = Util.isEmpty(StringUtils.toString(map.get("style_config"))) ? StringUtils.toString(map.get("styleConfig")) : StringUtils.toString(map.get("style_config"));
                    name = getDefaultSelectNameWithStyle(name, style_config);
                }
                // Names are keyed by valueKey, which is what the field values hold.
                idToVlaue.put(StringUtils.toString(map.get("valueKey")), name);
            }

            // Each value is looked up as a whole key, so a comma list is not split here.
            for (int i = 0; i < fieldValues.size(); i++) {
                String fieldValue = fieldValues.get(i);
                results.add(StringUtils.toString(idToVlaue.get(fieldValue)));
            }
        }
        return results;
    }

	/**
	 * 日期
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 */
	public List<String> formatCreateTime(List<String> fieldValues, List<String> otherParams) {
		// Formats creation times: a value without "-" is read as a number, with 0 as the fallback,
		// and passed to DateUtil.formatDate with a null pattern, while a value with "-" is cut to
		// its first 19 characters, the length of a yyyy-MM-dd HH:mm:ss text, which drops any
		// fraction of a second. Blank values become empty strings, and hasLink may then wrap the
		// results.
		List<String> results = new ArrayList<>();
		if (fieldValues.size() == 0) {
			return fieldValues;
		}
		for (String fieldValue : fieldValues) {
			String value = "";
			if (StringUtils.isNotBlank(fieldValue)) {
				if (!fieldValue.contains("-")) {
					value = DateUtil.formatDate(Util.getLongValue(fieldValue, 0L), null);
				} else {
					if (fieldValue.length() > 19) {
						value = fieldValue.substring(0, 19);
					} else {
						value = fieldValue;
					}
				}
			}
			results.add(value);
		}
		results = hasLink(results, otherParams);
		return results;
	}

	/**
	 * 日期
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 */
	public List<String> formatDate(List<String> fieldValues, List<String> otherParams) {
		List<String> results = new ArrayList<>();
		if (fieldValues.size() == 0) {
			return fieldValues;
		}
		// The display format is derived from the first row's config; any exception while reading
		// it is logged and the conversion goes on with a null format.
		String format = null;
		try {
			if(Util.isNotEmpty(otherParams)){
				Map paramConfig = JSONUtil.parse(otherParams.get(0), Map.class);
				String configStr = StringUtils.toJSONString(paramConfig.get("config"));
				format = DataTransUtils.getDateFieldFormat(configStr, null);
			}
		} catch (Exception e) {
			logger.error("formatDate getformat ex:",e);
		}
		for (String fieldValue : fieldValues) {
			String value = "";
			if (StringUtils.isNotBlank(fieldValue)) {
				//对日期格式进行处理
                DateformatEnum dateformatEnum = DateformatEnum.getformatEnum(format);
                // Without a matching format enum the stored value is used as is.
                if(dateformatEnum == null) {
                	value = fieldValue;
				} else {
                    // Time-only and hour formats are produced by cutting the text: hms keeps 8
                    // characters, hm keeps 5 and ymdh keeps 13, so 12:34:56 under hm becomes
                    // 12:34; every other format is rebuilt by DateUtil.formatDate with the enum's
                    // pattern.
                    switch (dateformatEnum) {
                        case hms:
                            value = fieldValue.length() > 8 ? fieldValue.substring(0, 8) : fieldValue;
                            break;
                        case hm:
                            value = fieldValue.length() > 5 ? fieldValue.substring(0, 5) : fieldValue;
                            break;
                        case ymdh:
                            value = fieldValue.length() > 13 ? fieldValue.substring(0, 13) : fieldValue;
                            break;
                        default:
                            value = DateUtil.formatDate(Util.null2String(fieldValue), dateformatEnum.getFormat());
                    }
                }

			}
			results.add(value);
		}
		// Links are applied after formatting, so any anchor shows the formatted text.
		results = hasLink(results, otherParams);
		return results;
	}

	/**
	 * 多行文本，浏览按钮
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 * @deprecated
	 */
	@Deprecated
	public List<String> doMultiSelect(List<String> fieldValues, List<String> otherParams) {
		// Returns the input list itself; the four-argument overload resolves the names.
		return fieldValues;
	}

    /**
     * 多行文本，浏览按钮
     * @param fieldValues
     * @param otherParams
     * @return
     */
    public List<String> doMultiSelect(List<String> fieldValues, List<String> otherParams, String componentKey, SimpleEmployee user) {
        // Resolves browser-type values to names as getBrowserLinkField does, but joins them with
        // commas as plain text and, for department or subcompany fields, prefers the organization
        // display texts.
        List<String> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return fieldValues;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
        String formId = StringUtils.toJSONString(paramsObj.get("formId"));
        String ids = "";
        // Row ids here come from id, falling back to form_data_id, with repeats and empties left
        // out.
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String dataId = StringUtils.toString(currentParamsObj.get("id"));
            if (StringUtils.isEmpty(dataId)) {
                dataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
            }
            if (!BaseTransMethod.hasId(ids, dataId) && !StringUtils.isEmpty(dataId)) {
                ids += dataId + ",";
            }
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        // No row id gives one empty string per value and no lookups.
        if (StringUtils.isEmpty(ids)) {
            for (int i = 0; i < fieldValues.size(); i++) {
                results.add("");
            }
            return results;
        }

        List<String> ids_temp = new ArrayList<>();
        for (String fieldValue : fieldValues) {
            if (Util.isNotEmpty(fieldValue)) {
                ids_temp.addAll(Arrays.asList(fieldValue.split(",")));
            }
        }
		// Requests pair the i-th collected row id with the i-th field value, as in
		// getBrowserLinkField.
		List<FdBrowserDataDto> fdBrowserDataDtoList = new ArrayList<>();
		String[] idList = ids.split(",");
		for (int i = 0; i < idList.length; i++) {
			if (fieldValues.size() >= i + 1) {
				FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
				fdBrowserDataDto.setFieldId(fieldId);
				fdBrowserDataDto.setComponentKey(componentKey);
				fdBrowserDataDto.setBrowserDataIds(Arrays.asList(fieldValues.get(i).split(",")));
				fdBrowserDataDto.setFormId(paramsObj.getLongValue("formId"));
				fdBrowserDataDto.setRowId(idList[i]);
				fdBrowserDataDtoList.add(fdBrowserDataDto);
			}
		}
		Map<String, List<FormBrowserEntityDto>> resultList = ebFormBrowserApiService.queryBrowserDataByList(fdBrowserDataDtoList, user);
        Map<String, String> idToVlaue = new HashMap<>();
		// Each non-empty field value is converted to a long and given to the organization display
		// service as department ids when componentKey is Department, or as subcompany ids for any
		// other component.
		List<Long> subOrDepartmentIds = fieldValues.stream().filter(Util::isNotEmpty).map(Util::getLongValue).collect(Collectors.toList());
		OrganizationFieldDto dto = new OrganizationFieldDto(Util.getLongValue(formId), "ebuilder", user);
		if (FieldType.Department.toString().equals(componentKey)) {
			dto.setDepartmentOptionIds(subOrDepartmentIds);
		} else {
			dto.setSubCompanyOptionIds(subOrDepartmentIds);
		}
		Map<Long, String> idToContentMap = organizationFieldDisplayService.getOrganizationFieldContentMap(dto);

        resultList.forEach((fieldKey, browserDataList) -> {
            if (org.apache.commons.collections.CollectionUtils.isNotEmpty(browserDataList)) {
                for (FormBrowserEntityDto map: browserDataList) {
                    idToVlaue.put(StringUtils.toString(map.getId()), StringUtils.toString(map.getContent()));
                }
            }
       });

        // The loop reads fieldValues only, so every value gets an output. A name from the
        // organization map replaces the browser content for the same id, and names are joined with
        // commas: "3,5" with browser contents A and B and an organization text C for 5 gives
        // "A,C".
        for (int i = 0; i < fieldValues.size(); i++) {
            String valueStr = fieldValues.get(i);
            List<String> contents = new ArrayList<>();
            if (Util.isNotEmpty(valueStr)) {
                String[] values = valueStr.split(",");
                for (String value : values) {
                    String name = StringUtils.toString(idToVlaue.get(value));
					if (Util.isNotEmpty(idToContentMap) && idToContentMap.containsKey(Util.getLongValue(value))) {
						name =  idToContentMap.get(Util.getLongValue(value));
					}
					contents.add(name);
                }
            }
            String result = StringUtils.toString(String.join(",", contents));
            results.add(result);
        }

        // Single-select results can still become links through hasLink; multi-select results stay
        // plain.
        if (!"true".equals(multiSelect)) {
            results = hasLink(results, otherParams);
        }

        return results;
    }

	/**
	 * 电子发票
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 * @deprecated
	 */
	@Deprecated
	public List<String> getEinvoiceDatas(List<String> fieldValues, List<String> otherParams) {
		// Returns the input list itself.
		return fieldValues;
	}

	/**
	 * 电子发票
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 */
	public List<String> getEinvoiceDatas(List<String> fieldValues, List<String> otherParams, String componentKey, SimpleEmployee user) {
        // Resolves electronic invoice ids through the browser service and returns, per non-empty
        // value, a JSON array text of invoice items.
        List<String> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return fieldValues;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        StringUtils.toString(paramsObj.get("multiSelect"));
        String ids = "";
        // Row ids come from id, falling back to form_data_id, with repeats and empties left out.
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String dataId = StringUtils.toString(currentParamsObj.get("id"));
            if (StringUtils.isEmpty(dataId)) {
                dataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
            }
            if (!BaseTransMethod.hasId(ids, dataId) && !StringUtils.isEmpty(dataId)) {
                ids += dataId + ",";
            }
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        if (StringUtils.isEmpty(ids)) {
            for (int i = 0; i < fieldValues.size(); i++) {
                results.add("");
            }
            return results;
        }

        List<String> ids_temp = new ArrayList<>();
        for (String fieldValue : fieldValues) {
            if (Util.isNotEmpty(fieldValue)) {
                ids_temp.addAll(Arrays.asList(fieldValue.split(",")));
            }
        }
		List<FdBrowserDataDto> fdBrowserDataDtoList = new ArrayList<>();
		String[] idList = ids.split(",");
		for (int i = 0; i < idList.length; i++) {
			if (fieldValues.size() >= i + 1) {
				FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
				fdBrowserDataDto.setFieldId(fieldId);
				fdBrowserDataDto.setComponentKey(componentKey);
				fdBrowserDataDto.setBrowserDataIds(Arrays.asList(fieldValues.get(i).split(",")));
				fdBrowserDataDto.setFormId(paramsObj.getLongValue("formId"));
				fdBrowserDataDto.setRowId(idList[i]);
				fdBrowserDataDtoList.add(fdBrowserDataDto);
			}
		}
		Map<String, List<FormBrowserEntityDto>> resultList = ebFormBrowserApiService.queryBrowserDataByList(fdBrowserDataDtoList, user);
        Map<String, String> idToVlaue = new HashMap<>();
		resultList.forEach((fieldKey, browserDataList) -> {
			if (org.apache.commons.collections.CollectionUtils.isNotEmpty(browserDataList)) {
				for (FormBrowserEntityDto map: browserDataList) {
					idToVlaue.put(StringUtils.toString(map.getId()), StringUtils.toString(map.getContent()));
				}
			}
		});

        // Empty values give an empty string. Every id in a value becomes an item with the id
        // repeated as optionId, the looked-up content and the type EInvoice; for example "8,9"
        // gives a two-item array serialized by fastjson.
        for (String valueStr : fieldValues) {
            if (Util.isEmpty(valueStr)) {
                results.add("");
                continue;
            }
            String[] values = valueStr.split(",");
            JSONArray einvoceSpanArray = new JSONArray();
            for (String value : values) {
                String name = StringUtils.toString(idToVlaue.get(value));
                JSONObject einvoceSpan = new JSONObject();
                einvoceSpan.put("id", value);
                einvoceSpan.put("optionId", value);
                einvoceSpan.put("content", name);
                einvoceSpan.put("type", "EInvoice");
                einvoceSpanArray.add(einvoceSpan);
            }

            if (einvoceSpanArray.size() > 0) {
                String einvoceString = einvoceSpanArray.toJSONString();
                results.add(einvoceString);
            }
        }

        return results;
    }

	/**
	 * 下拉加颜色转换
	 * @param name
	 * @param style_config
	 * @return
	 */
	public static String getDefaultSelectNameWithStyle(String name, String style_config) {
		// Wraps an option name in a span whose title and text are the escaped name. An empty style
		// config gives a plain span; a config with a non-empty OptionBackground gives a badge span
		// with that background, white text and ellipsis overflow, and the color value is
		// HTML-escaped as well since it is written into the style attribute. For example name A&B
		// with background #f00 gives background-color:#f00 and the text A&amp;B.
		name = escapeHtml(name);
		if (StringUtils.isEmpty(style_config)) {
			return "<span title=\"" + name + "\" >" + name + "</span>";
		}
		JSONObject styleConfig = JSONObject.parseObject(style_config);
		if (styleConfig.containsKey("OptionBackground")) {
			String OptionBackground = styleConfig.getString("OptionBackground");
			if (!StringUtils.isEmpty(OptionBackground)) {
				String style = "background-color:" + escapeHtml(OptionBackground) + ";color: #fff;text-align: center;padding: 2px 5px;border-radius: 3px;line-height: 22px;margin-right: 5px;margin-left: 5px;white-space: nowrap;overflow: hidden;max-width: 100%;text-overflow: ellipsis;";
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
	 * 获取部门名称
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 */
	public List<String> getDepartmentName(List<String> fieldValues, List<String> otherParams, Field field, SimpleEmployee user, Obj obj) {
        // Resolves department or subcompany values to names, one browser lookup per row, and links
        // them to the HR card. The option ids are read again from the object's table by row id,
        // not taken from fieldValues; fieldValues only supply the ids written into the card links.
        String componentKey = field.getComponentKey();
        List<String> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return fieldValues;
        }
        String module = "";
        String type = "";
        // Subcompany is matched without regard to case and Department exactly; for any other
        // component, module and type stay empty in the card call.
        if ("Subcompany".equalsIgnoreCase(componentKey)) {
            module = "bs/hrm";
            type = "subcompany";
        } else if (FieldType.Department.toString().equals(componentKey)) {
            module = "bs/hrm";
            type = "department";
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        Boolean noNeedStyle = paramsObj.getBoolean("noNeedStyle");
		noNeedStyle = Objects.isNull(noNeedStyle) ? false : noNeedStyle;
        String hrefType = StringUtils.toString(paramsObj.get("hrefType"));
        String ids = "";
        // Row ids come from id, falling back to form_data_id, with repeats and empties left out.
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String id = StringUtils.toString(currentParamsObj.get("id"));
            if (StringUtils.isEmpty(id)) {
                id = StringUtils.toString(currentParamsObj.get("form_data_id"));
            }
            if (!BaseTransMethod.hasId(ids, id) && !StringUtils.isEmpty(id)) {
                ids += id + ",";
            }
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        if (StringUtils.isEmpty(ids)) {
            for (int i = 0; i < fieldValues.size(); i++) {
                results.add("");
            }
            return results;
        }

        List<String> ids_temp = Arrays.asList(ids.split(","));
        List<Map<String, Object>> resultList = new ArrayList<>();
		// The field definition gives the data key, the column in obj's table that holds each row's
		// option ids.
		Field fieldInfoById = fieldPublicDao.getFieldById(Util.getLongValue(fieldId), user);
        List<Map<String, Object>> optionIdByIds = physicalTableDataDao.getOptionIdByIds(obj.getTableName(), fieldInfoById.getDataKey(), ids_temp, user.getTenantKey());
		for (Map<String, Object> optionIdById : optionIdByIds) {
			String formTableId = Util.null2String(MapUtil.getObjectIgnoreCase(optionIdById, "id"));
			String optionId = Util.null2String(MapUtil.getObjectIgnoreCase(optionIdById, "optionId"));

			// Rows with blank option ids are skipped and later produce an empty result; for every
			// other row a separate browser lookup runs and its contents are joined with commas.
			if (StringUtils.isNotBlank(optionId)) {
				FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
				fdBrowserDataDto.setFieldId(Util.null2String(fieldId));
				fdBrowserDataDto.setComponentKey(componentKey);
				fdBrowserDataDto.setBrowserDataIds(Arrays.asList(optionId.split(",")));
				fdBrowserDataDto.setFormId(Util.getLongValue(obj.getFormId()));
				fdBrowserDataDto.setRowId(formTableId);
				List<FormBrowserEntityDto> list = ebFormBrowserApiService.listBrowserDataByDto(fdBrowserDataDto, user);

				List<String> collect = list.stream().map(e -> e.getContent()).collect(Collectors.toList());
				String content = String.join(",", collect);

				Map<String, Object> map = new HashMap<>();
				map.put("id", formTableId);
				map.put("name", content);
				resultList.add(map);
			}

		}

		Map<String, String> idToVlaue = new HashMap<>();
        for (Map<String, Object> map : resultList) {
            idToVlaue.put(StringUtils.toString(map.get("id")), StringUtils.toString(map.get("name")));
        }

        // Output follows otherParams, and the i-th field value is read alongside, so fieldValues
        // must hold at least as many entries.
        for (int i = 0; i < otherParams.size(); i++) {
            String otherParam = otherParams.get(i);
            JSONObject currentParamsObj = JSONObject.parseObject(otherParam);
            String dataid = StringUtils.toString(currentParamsObj.get("id"));
            if (StringUtils.isEmpty(dataid)) {
                dataid = StringUtils.toString(currentParamsObj.get("form_data_id"));
            }
            String fieldValue = StringUtils.toString(fieldValues.get(i));
            String result = StringUtils.toString(idToVlaue.get(dataid));
            String resultText = "";
            if ("true".equals(multiSelect) && result.endsWith(",")) {
                result = result.substring(0, result.length() - 1);
            }
            // Links are built only when a name was found and hrefType is empty or "0".
            if (!Util.isEmpty(result) && (StringUtils.isEmpty(hrefType) || "0".equals(hrefType))) {
                String[] values = fieldValue.split(",");
                String[] texts = result.split(",");
                // The link markup is built one item at a time only when both the values and the
                // texts have more than one entry. The two lists are paired by index, and a shorter
                // texts list leaves the missing names empty.
                if ("true".equals(multiSelect) && values.length > 1 && texts.length > 1) {
                    for (int j = 0; j < values.length; j++) {
                        String v = values[j];
                        String t = j < texts.length ? texts[j] : "";
                        if (j == 0) {
                            resultText = t + ",";
                            result = "<a title='" + escapeHtml(t) + "' onclick=\"openHrmCard({target:this}, '" + escapeJsInHtml(v) + "', '" + type + "', '" + module + "')\">" + escapeHtml(t) + "</a>,";
                        } else {
                            result += "<a title='" + escapeHtml(t) + "' onclick=\"openHrmCard({target:this}, '" + escapeJsInHtml(v) + "', '" + type + "', '" + module + "')\">" + escapeHtml(t) + "</a>,";
                            resultText += t + ",";
                        }
                    }
                    // The trailing commas added after each item are removed from both the plain
                    // text and the markup.
                    resultText = resultText.substring(0, resultText.length() - 1);
                    result = result.substring(0, result.length() - 1);

                } else {
					// The plain name is kept in `resultText`, and on desktop `result` is wrapped
					// in link markup.
					resultText = result;
					if (!"1".equals(isMobile.get())) {
						result = "<a title='" + escapeHtml(result) + "' onclick=\"openHrmCard({target:this}, '" + escapeJsInHtml(fieldValue) + "', '" + type + "', '" + module + "')\">" + escapeHtml(result) + "</a>";
					}
                }
            }
            // Desktop output with styling gets the markup; mobile output, or noNeedStyle, gets the
            // plain text.
            if (!"1".equals(isMobile.get()) && !noNeedStyle) {
                results.add(result);
            } else {
                results.add(resultText);
            }
        }

        return results;
    }

	/**
	 * 获取关联查询链接
	 *
	 * @param componentKey
	 * @param formBrowserEntityDto
	 * @param isMobile
	 * @return
	 */
	public static String getRelateBrowserLinkUrl(String componentKey, FormBrowserEntityDto formBrowserEntityDto, String isMobile) {
		// Delegates with no other properties and an empty SimpleEmployee, so only RelateBrowser
		// components can yield a link here; Ebuilder components get an empty string.
		return getRelateBrowserLinkUrl(componentKey, formBrowserEntityDto, isMobile, null, new SimpleEmployee());
	}

	/**
	 * 获取关联查询链接
	 *
	 * @param componentKey
	 * @param formBrowserEntityDto
	 * @param isMobile
	 * @return
	 */
	public static String getRelateBrowserLinkUrl(String componentKey, FormBrowserEntityDto formBrowserEntityDto, String isMobile, String otherProperties, SimpleEmployee user) {
		// This overload forwards its otherProperties and user arguments, with no explicit
		// fieldId.
		return getRelateBrowserLinkUrl(componentKey, formBrowserEntityDto, isMobile, otherProperties, null, user);
	}

	/**
	 * 获取关联查询链接
	 *
	 * @param componentKey
	 * @param formBrowserEntityDto
	 * @param isMobile
	 * @param fieldId
	 * @return
	 */
	public static String getRelateBrowserLinkUrl(String componentKey, FormBrowserEntityDto formBrowserEntityDto, String isMobile, String otherProperties, String fieldId, SimpleEmployee user) {
		// Picks a link by component. For RelateBrowser the entity's data must be a BrowserEntity,
		// and its custom map supplies appLinkUrl when isMobile is "1" or linkUrl otherwise; any
		// exception on the way, such as data of another type, yields an empty string. Components
		// other than RelateBrowser and Ebuilder get an empty string.
		if (ComponentType.RelateBrowser.name().equalsIgnoreCase(componentKey)) {
			try {
				BrowserEntity browserData = (BrowserEntity) (formBrowserEntityDto.getData());
				Map<String, Object> custom = Util.emptyOr(browserData.getCustom(), Collections.emptyMap());
				return StringUtils.toString(custom.get("1".equals(isMobile) ? "appLinkUrl" : "linkUrl"));
			} catch (Exception e) {
				return "";
			}
		} else if (ComponentType.Ebuilder.name().equalsIgnoreCase(componentKey)) {
			// Ebuilder links need other properties with a customPrimaryKey; without them the
			// result is empty.
			if (Util.isEmpty(otherProperties)) {
				return "";
			}
			String link = "";
			JSONObject ohterPropertiesJson = JSONObject.parseObject(otherProperties);
			if (Util.isNotEmpty(ohterPropertiesJson) && Util.isNotEmpty(ohterPropertiesJson.getString("customPrimaryKey"))) {
				// An explicit fieldId wins over the one in the other properties.
				fieldId = Util.isEmpty(fieldId)? ohterPropertiesJson.getString("fieldId") : fieldId;
				String appIdStr = Util.null2String(ohterPropertiesJson.get("appId"));
				// The method is static, so the publish-kit config bean is fetched from the
				// context. When the app id is among the publish runtime app ids the path carries
				// the app id after ebuilder, otherwise the plain path is used; both end with an
				// empty dataId parameter for the caller to complete.
				PublishkitBaseConfigService publishkitBaseConfigService = I18nContextUtil.getBean(PublishkitBaseConfigService.class);
				if(publishkitBaseConfigService != null && publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds().contains(appIdStr)) {
					link = "/api/ebuilder" + appIdStr + "/form/browser/redirect?fieldId=" + fieldId + "&module=ebuilderform&isMobile=" + isMobile + "&dataId=";
				} else {
					link = "/api/ebuilder/form/browser/redirect?fieldId=" + fieldId + "&module=ebuilderform&isMobile=" + isMobile + "&dataId=";
				}
			}
			return link;
		}
		return "";
	}

	/**
	 * 获取部门&所在公司
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 */
	public List<List<Map<String, Object>>> getDepartment(List<String> fieldValues, List<String> otherParams, String componentKey) {
        // Returns, per row, a list of id and name maps built from the stored redundant names; an
        // empty input gives a new empty list. Row ids are read from id only.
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
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        Boolean noNeedStyle = paramsObj.getBoolean("noNeedStyle");
		noNeedStyle = Objects.isNull(noNeedStyle) ? false : noNeedStyle;
        String hrefType = StringUtils.toString(paramsObj.get("hrefType"));
        String ids = "";
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String id = StringUtils.toString(currentParamsObj.get("id"));
            if (!BaseTransMethod.hasId(ids, id) && !StringUtils.isEmpty(id)) {
                ids += id + ",";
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
        List<Map<String, Object>> resultList = physicalTableDataDao.findDatasRedundancy(ids_temp, Util.getLongValue(fieldId));
        Map<String, String> idToVlaue = new HashMap<>();
        for (Map<String, Object> map : resultList) {
            idToVlaue.put(StringUtils.toString(map.get("id")), StringUtils.toString(map.get("name")));
        }

        // Output follows otherParams, and the i-th field value is read alongside, so fieldValues
        // must hold at least as many entries.
        for (int i = 0; i < otherParams.size(); i++) {
            String otherParam = otherParams.get(i);
            JSONObject currentParamsObj = JSONObject.parseObject(otherParam);
            String dataid = StringUtils.toString(currentParamsObj.get("id"));
            String fieldValue = StringUtils.toString(fieldValues.get(i));
            String result = StringUtils.toString(idToVlaue.get(dataid));
            List<Map<String, Object>> datas = new ArrayList<>();
            if (!Util.isEmpty(result)) {
                // For example value 4,6 with stored name Sales gives an entry for 4 named Sales
                // and one for 6 with an empty name; a row without a stored name gets an empty
                // list.
                String[] values = fieldValue.split(",");
                String[] texts = result.split(",");
                // Values and texts are paired by index. If the stored names have fewer entries
                // than the value has ids, the missing names are empty.
                for (int j = 0; j < values.length; j++) {
                    String v = values[j];
                    String t = j < texts.length ? texts[j] : "";
                    datas.add(MapUtil.constructMap("id", v, "name", t));
                }
            }
            results.add(datas);
        }

        return results;
    }

	/**
	 * 获取人员或部门名称
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 */
	public List<String> getNameText(List<String> fieldValues, List<String> otherParams) {
        // Always yields an empty list, whatever the input.
        List<String> results = new ArrayList<>();
        if (fieldValues.size() == 0) {
            return results;
        }
        return results;
    }

	/**
	 * 通用转基类
	 * @param results
	 * @param otherParams
	 * @return
	 */
	public List<String> otherData(List<String> results, List<String> otherParams) {
        // Returns the input list itself.
        return results;
    }

	/**
	 * 处理定位数据
	 */
	public List<List<Map<String, Object>>> getLocationFieldNew(List<JSONObject> locationFieldValues, List<String> otherParams) {
		// Wraps each location object in its own one-element list, in input order; otherParams is
		// not read.
		List<List<Map<String, Object>>> results = new ArrayList<>();
		for (JSONObject object: locationFieldValues) {
			results.add(Collections.singletonList(object));
		}
		return results;
	}

	/**
	 * 获取定位
	 *
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 */
	public List<List<Map<String, Object>>> getLocationField(List<String> fieldValues, List<String> otherParams) {
		List<List<Map<String, Object>>> results = new ArrayList<>();
		if (fieldValues.size() == 0) {
			// An empty input gives a new empty list before otherParams is read.
			return results;
		}
		JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
		String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
		String ids = "";
		// Rows are identified by form_data_id, with repeats and empties left out.
		for (int i = 0; i < otherParams.size(); i++) {
			JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
			String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
			if (!BaseTransMethod.hasId(ids, formDataId) && !StringUtils.isEmpty(formDataId)) {
				ids += formDataId + ",";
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
		// One query returns this field's location detail rows for all collected form data ids.
		List<Map<String, Object>> dataIdToDataDetailIdResult = objDao.dataIdToDataDetailLocationResult(ids_temp, Util.getLongValue(fieldId));
		Map<String, JSONObject> dataIdToValue = new HashMap<>();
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
			// Main-table locations are keyed by form_data alone; sub-form locations add "@" and
			// the row_id, or data_index when row_id is empty. For example form_data 100 with
			// row_id 2 gives the key 100@2.
			if (Util.isEmpty(subFormId)) {
				dataIdToValue.put(formDataId, object);
			} else {
				String dataIndex = Util.isEmpty(StringUtils.toString(map.get("row_id"))) ? StringUtils.toString(map.get("data_index")) : StringUtils.toString(map.get("row_id"));
				dataIdToValue.put(formData + "@" + dataIndex, object);
			}
		}

		// Each parameter builds the same kind of key from form_data_id and, for sub-form rows,
		// dataIndex, so its location can be found; a row with no match gets an empty list. The
		// output has one entry per parameter.
		for (String otherParam : otherParams) {
			JSONObject currentParamsObj = JSONObject.parseObject(otherParam);
			String fieldValue = "";
			if (Util.isEmpty(currentParamsObj.getString("sub_form_id"))) {
				fieldValue = StringUtils.toString(currentParamsObj.get("form_data_id"));
			} else {
				fieldValue = StringUtils.toString(currentParamsObj.getString("form_data_id") + "@" + currentParamsObj.getString("dataIndex"));
			}

			JSONObject object = dataIdToValue.get(fieldValue);
			if(Util.isEmpty(object)){
				results.add(Collections.emptyList());
			}else{
				results.add(Collections.singletonList(dataIdToValue.get(fieldValue)));
			}
		}

		return results;
	}

	/**
	 * 单行文本，数值
	 * @param fieldValues
	 * @param otherParams
	 * @return
	 */
	public List<String> getText(List<String> fieldValues, List<String> otherParams) {
		// Plain text and number values only go through the optional link wrapping.
		return hasLink(fieldValues, otherParams);
	}

	/**
	 * Drops the fractional part by cutting at the first dot, without rounding: 45.9 gives 45. A
	 * dot at position 0, as in .5, is left in place because the check needs a positive index.
	 */
	public List<String> progressBarValue(List<String> fieldValues, List<String> otherParams) {
		List<String> results = new ArrayList<>();
		for (String fieldValue : fieldValues) {
			if(fieldValue.indexOf(".") > 0){
				fieldValue = fieldValue.substring(0,fieldValue.indexOf("."));
			}
			results.add(fieldValue);
		}
		return results;
	}

	/**
	 * Splits every non-empty value on commas and resolves all ids in one tenant-scoped query; ids
	 * are not de-duplicated before the query. A null or empty list gives an empty map without a
	 * query.
	 */
	public Map<String, String> getUserIdToName(List<String> fieldValues, String tenantKey) {
		Map<String, String> idToName = new HashMap<>();
		if (CollectionUtils.isEmpty(fieldValues)) {
			return idToName;
		}
		List<String> ids_temp = new ArrayList<>();
		fieldValues = fieldValues.stream().filter(e -> org.apache.commons.lang3.StringUtils.isNotEmpty(e)).collect(Collectors.toList());
		fieldValues.forEach(e -> {
			ids_temp.addAll(Arrays.asList(e.split(",")));
		});

		List<Map<String, Object>> resultList = objDao.getUserLastName(ids_temp, tenantKey);
		for (Map<String, Object> map : resultList) {
			idToName.put(StringUtils.toString(map.get("id")), StringUtils.toString(map.get("userName")));
		}
		return idToName;
	}
}
