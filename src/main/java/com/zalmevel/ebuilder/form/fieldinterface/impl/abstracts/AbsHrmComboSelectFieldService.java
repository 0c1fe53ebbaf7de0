/*
 * Turns stored multi-select values of people and organization units into display forms for lists,
 * exports, resource-usage cells, kanban cards, mind maps, calendars and detail rows. Each selected
 * item is an id plus a type such as user, dept or subcompany. Non-physical methods resolve values
 * through fieldDao or objDao, keyed by form data id and detail record id. Physical methods read
 * comma-separated ids from a value column and matching types from a companion column named by
 * buildTypeField, then get display names from EBFormBrowserApiService in one batch call. Several
 * display paths fetch avatars in two passes: the first collects user ids, a single getAvatarList
 * call runs, and the second builds the output.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.browser.BrowserFieldTypeConfig;
import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.common.form.browser.util.FormBrowserUtil;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.IFieldSerivce4Browser;
import com.zalmevel.ebuilder.form.fieldinterface.IFieldService4ComplexField;
import com.zalmevel.ebuilder.form.fieldinterface.bean.CalendarBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.FieldSqlBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListComponentBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.MindBean;
import com.zalmevel.ebuilder.form.form.EBFormBrowserApiService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/*
    人员多选组件，接口实现逻辑
 */
public abstract class AbsHrmComboSelectFieldService extends AbsFieldSerivice implements IFieldSerivce4Browser, IFieldService4ComplexField {

    /**
     * Only getPhysicalListComponentData writes to it, when the id count and type count of a row
     * differ.
     */
    private static final Logger log = LoggerFactory.getLogger(AbsHrmComboSelectFieldService.class);

    /**
     * Turns batches of FdBrowserDataDto requests into FormBrowserEntityDto lists of id and
     * content. The physical list, export and resource-usage methods depend on it for item names.
     */
    @Autowired
    private EBFormBrowserApiService ebFormBrowserApiService;

    /**
     * Only getPhysicalExpDatas reads it, to load the field definition whose component key goes
     * into each browser request.
     */
    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * Returns one string per entry of otherParams. Each entry is a JSON object carrying
     * form_data_id, plus sub_form_id and dataIndex for sub-form rows. The first entry also carries
     * tenantKey, fieldId and hrefType, which apply to every row. Each row is resolved to a detail
     * record id and then to its selected items. The items are rendered as plain names, HTML
     * anchors or a JSON avatar array, depending on isMobile and isAvatar. Output order follows
     * otherParams, not fieldValues.
     */
    @Override
    public List<String> getListDisplayDatas(ListDisplayDataBean bean) {
        List<String> fieldValues = bean.getFieldValues();
        List<String> otherParams = bean.getOtherParams();
        boolean isAvatar = bean.isAvatar();
        String isMobile = bean.getIsMobile();

        String tempMobile = isMobile;
        List<String> results = new ArrayList<>();
        // An empty fieldValues list is returned as the very same instance, with no dao or avatar
        // calls made.
        if(fieldValues.size() == 0) {
            return fieldValues;
        }
        // Shared settings come only from the first params entry, and otherParams must be non-empty
        // or get(0) throws. Later entries are read only for their row keys.
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String hrefType = StringUtils.toString(paramsObj.get("hrefType"));

        StringBuilder formDataIds = new StringBuilder();

        // Gathers distinct non-empty form_data_id values into a comma list. Wrapping both sides in
        // commas makes the match whole-token. With "12,3," built so far, id 3 matches ",3," in
        // ",12,3," and is skipped, while id 1 does not match inside 12.
        for(int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
            if(("," + formDataIds).indexOf(String.format(",%s,", formDataId))==-1 && !StringUtils.isEmpty(formDataId)) {
                formDataIds.append((formDataId)).append(",");
            }
        }
        // Removes the trailing comma the loop always leaves after the last id, so the split below
        // yields no empty token.
        if(formDataIds.toString().endsWith(",")) {
            formDataIds = new StringBuilder(formDataIds.substring(0, formDataIds.length()-1));
        }

        // No row has a form data id, so nothing can be queried; one empty string per field value
        // keeps the result size in step with the input.
        if(StringUtils.isEmpty(formDataIds.toString())) {
            for(int i = 0; i < fieldValues.size(); i++) {
                results.add("");
            }
            return results;
        }

        List<String> formDataIds_temp = Arrays.asList(formDataIds.toString().split(","));

        // The first lookup maps each form data record to the id of the detail record that holds
        // this field's value.
        List<Map<String,Object>> dataIdToDataDetailIdResult = this.fieldDao.dataIdToDataDetailIdResult(formDataIds_temp, Util.getLongValue(fieldId));
        Map<String, String> dataIdToDataDetailId = new HashMap<>();
        // Main-form rows are keyed by the form data id alone. Sub-form rows use "formData@index",
        // where index is row_id when present and data_index otherwise: form_data 7 with empty
        // row_id and data_index 2 gives "7@2". The per-row lookup below must build keys the same
        // way or rows come out empty.
        for(Map<String, Object> map : dataIdToDataDetailIdResult) {
            String subFormId = StringUtils.toString(map.get("sub_form_id"));
            String formData = StringUtils.toString(map.get("form_data"));
            if (Util.isEmpty(subFormId)) {
                dataIdToDataDetailId.put(formData, StringUtils.toString(map.get("id")));
            } else {
                String dataIndex = Util.isEmpty(StringUtils.toString(map.get("row_id"))) ? StringUtils.toString(map.get("data_index")) : StringUtils.toString(map.get("row_id"));
                dataIdToDataDetailId.put(formData+"@"+dataIndex, StringUtils.toString(map.get("id")));
            }
        }

        // The second lookup returns one map per selected item, tagged with the detailId it belongs
        // to and its id, name and raw type.
        List<Map<String, Object>> resultList = this.fieldDao.dataDetailIdToValue(formDataIds_temp, Util.getLongValue(fieldId));

        // Only items whose raw type is exactly "user" are sent for avatars, all in one batch call
        // for the page.
        List<Long> userIds = resultList.stream().filter(e -> "user".equals(e.get("type"))).map(e -> Util.getLongValue(Util.null2String(e.get("id")))).collect(Collectors.toList());
        List<Map<String,Object>> avatars = this.employeeUtil.getAvatarList(userIds, tenantKey);

        // Groups items by detailId while keeping query order. Each stored type is normalized once
        // by uniformType, so user and resource become employee and dept becomes department.
        Map<String, Object> idToVlaue = new HashMap<>();
        for(Map<String, Object> map : resultList) {
            String detailId = StringUtils.toString(map.get("detailId"));
            String id = StringUtils.toString(map.get("id"));
            String name = StringUtils.toString(map.get("name"));
            String type = StringUtils.toString(map.get("type"));

            Map<String, String> single =new HashMap<>();
            single.put("id", id);
            single.put("name", name);
            single.put("type", uniformType(type));
            List<Map<String, String>> list = new ArrayList<>();
            if(idToVlaue.containsKey(detailId)) {
                list = (List<Map<String, String>>)idToVlaue.get(detailId);
            }
            list.add(single);
            idToVlaue.put(detailId, list);
        }

        // Second pass over the rows. The key is rebuilt from form_data_id, adding "@" and the
        // params' dataIndex for sub-form rows. A row whose key has no detail record, or whose
        // detail has no items, renders as an empty string.
        for(int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String fieldValue;
            if (Util.isEmpty(currentParamsObj.getString("sub_form_id"))) {
                fieldValue = StringUtils.toString(dataIdToDataDetailId.get(currentParamsObj.getString("form_data_id")));
            } else {
                fieldValue = StringUtils.toString(dataIdToDataDetailId.get(currentParamsObj.getString("form_data_id")+"@"+currentParamsObj.getString("dataIndex")));
            }

            List<Map<String, String>> valueList = (idToVlaue.get(fieldValue) == null ? new ArrayList<>() : (List<Map<String, String>>)idToVlaue.get(fieldValue));

            List<Map<String,Object>> avatarList = new ArrayList<>();
            StringBuilder hrefValue = new StringBuilder();
            StringBuilder hrefValueMobile = new StringBuilder();

            // Items with an empty id add neither text nor an avatar entry. hrefValueMobile gathers
            // plain names. hrefValue gathers anchors when the name is non-empty and hrefType is
            // empty or "0", and plain names otherwise.
            for(int index = 0; index < valueList.size(); index++) {
                Map<String, String> tempValue = valueList.get(index);
                String id = StringUtils.toString(tempValue.get("id"));
                String name = StringUtils.toString(tempValue.get("name"));
                // uniformType maps already-normalized values to themselves, so calling it again on
                // the stored type changes nothing.
                String type = uniformType(StringUtils.toString(tempValue.get("type")));

                if (!Util.isEmpty(id)) {
                    if (index == 0) {
                        hrefValueMobile.append(name);
                        if (!Util.isEmpty(name) && (StringUtils.isEmpty(hrefType) || "0".equals(hrefType))) {
                            hrefValue.append(buildHrmHref(type, id, name));
                        } else {
                            hrefValue.append(name);
                        }
                    } else {
                        hrefValueMobile.append(",").append(name);
                        if (!Util.isEmpty(name) && (StringUtils.isEmpty(hrefType) || "0".equals(hrefType))) {
                            hrefValue.append(",").append(buildHrmHref(type, id, name));
                        } else {
                            hrefValue.append(",").append(name);
                        }
                    }

                    //头像数据
                    for (Map<String, Object> userAvatar : avatars) {
                        if (id.equals(Util.null2String(userAvatar.get("id")))) {
                            userAvatar.put("name", name);
                            userAvatar.put("type", type);
                            avatarList.add(userAvatar);
                            break;
                        }
                    }
                    // Items with no avatar entry, such as departments or users without an avatar
                    // record, still get a minimal id, name and type map, so every item appears in
                    // the avatar output.
                    boolean isOtherUser = avatars.stream().anyMatch(e -> Util.null2String(e.get("id")).equals(id));
                    if (!isOtherUser) {
                        Map<String, Object> ava = new HashMap<>();
                        ava.put("id",id);
                        ava.put("name",name);
                        ava.put("type",type);
                        avatarList.add(ava);
                    }
                }
            }

            // isMobile "1" selects the plain-name string and any other value selects the anchor
            // string. With isAvatar set, either one is replaced by the JSON array of avatarList.
            if ("1".equals(tempMobile)) {
                if(isAvatar) {
                    hrefValueMobile = new StringBuilder(JSONObject.toJSONString(avatarList));
                }
                results.add(hrefValueMobile.toString());
            } else {
                if(isAvatar) {
                    hrefValue = new StringBuilder(JSONObject.toJSONString(avatarList));
                }
                results.add(hrefValue.toString());
            }
        }
        return results;
    }

    /**
     * Display values for physical storage. The value column holds comma-separated ids, and the
     * column from buildTypeField (fieldName + "_obj") holds their types in the same order. Rows
     * come from resultDatas, replaced by their detailData child rows when hasChildColumn is set.
     * Names are resolved by one batch browser query as the current employee. Avatars come from a
     * two-pass loop, and the method returns one string per flattened row.
     */
    @Override
    public List<String> getPhysicalListDisplayDatas(ListDisplayDataBean bean) {
        String fieldName = bean.getFieldName();
        String isMobile = bean.getIsMobile();
        String tempMobile = isMobile;
        List<String> fieldValues = bean.getFieldValues();
        List<String> otherParams = bean.getOtherParams();
        boolean isAvatar = bean.isAvatar();
        List<Map<String, Object>> resultDatas = bean.getResultDatas();
        boolean hasChildColumn = bean.isHasChildColumn();
        List<String> results = new ArrayList<>();
        if(fieldValues.size() == 0) {
            return fieldValues;
        }

        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));

        String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
        String hrefType = StringUtils.toString(paramsObj.get("hrefType"));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        // onlyName forces hrefType to "1", which makes the anchor checks below fail, so only plain
        // names are written.
        boolean onlyName = paramsObj.containsKey("onlyName") ? paramsObj.getBoolean("onlyName") : false;
        if(onlyName){
            hrefType = "1";
        }


        StringBuilder ids = new StringBuilder();

        // Collects distinct non-empty row ids from the "id" of each params entry, using the same
        // comma-wrapped whole-token check as for form data ids.
        for(int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String id = StringUtils.toString(currentParamsObj.get("id"));
            if(("," + ids).indexOf("," + id + ",") == -1 && !StringUtils.isEmpty(id)) {
                ids.append((id)).append(",");
            }
        }
        if(ids.toString().endsWith(",")) {
            ids = new StringBuilder(ids.substring(0, ids.length()-1));
        }

        // No row ids means nothing to request; one empty string is returned per field value.
        if(StringUtils.isEmpty(ids.toString())) {
            for(int i = 0; i < fieldValues.size(); i++) {
                results.add("");
            }
            return results;
        }

        if("true".equals(multiSelect)) {

        }

        List<String> ids_temp = new ArrayList<>();
        for(String fieldValue : fieldValues) {
            if(Util.isNotEmpty(fieldValue)) {
                ids_temp.addAll(Arrays.asList(fieldValue.split(",")));
            }
        }
        // Flattens rows into JSON objects with content (the id list), esot (the type list after
        // formatTypes) and id (the row id). A parent with non-empty detailData is replaced by its
        // child rows, and output order follows this flattened list.
        List<JSONObject> fieldValuestmp = new ArrayList<>();
        for(Map<String, Object> resultData : resultDatas) {
            if (hasChildColumn && resultData.get("detailData") != null && CollectionUtils.isNotEmpty((List) resultData.get("detailData"))) {
                for (Map<String, Object> detailData : (List<Map<String, Object>>) resultData.get("detailData")) {
                    JSONObject object = new JSONObject();
                    object.put("content", Util.null2String(MapUtil.getObjectIgnoreCase(detailData, fieldName)));
                    object.put("id", Util.null2String(MapUtil.getObjectIgnoreCase(detailData, "id")));
                    object.put("esot", formatTypes(Util.null2String(MapUtil.getObjectIgnoreCase(detailData, buildTypeField(fieldName)))));
                    fieldValuestmp.add(object);
                }
            } else {
                JSONObject object = new JSONObject();
                object.put("content", Util.null2String(MapUtil.getObjectIgnoreCase(resultData, fieldName)));
                object.put("esot", formatTypes(Util.null2String(MapUtil.getObjectIgnoreCase(resultData, buildTypeField(fieldName)))));
                object.put("id", Util.null2String(MapUtil.getObjectIgnoreCase(resultData, "id")));
                fieldValuestmp.add(object);
            }
        }
        // Groups the flattened rows by their whole type string, so all rows whose types read
        // "user,dept" share one group. The group key is split by position below.
        Map<String, List<JSONObject>> valueGroup = Util.toGroup(fieldValuestmp, e -> e.getString("esot"), true);


        String componentKey = paramsObj.getString("componentKey");

        List<FdBrowserDataDto> fdBrowserDataDtoList = new ArrayList<>();
        // Builds one browser request per distinct row id. If there are more field values than row
        // ids, every request gets the ids from all field values. Otherwise request i gets the ids
        // of field value i, or an empty list when no such value exists. Two rows with values "1,2"
        // and "3" give [1,2] and [3].
        String[] idList = ids.toString().split(",");
        for(int i = 0; i < idList.length; i++) {
            List<String> browserDataIds = new ArrayList<>();
            if (fieldValues.size() > idList.length) {
                for (String fv : fieldValues) {
                    if (Util.isNotEmpty(fv)) {
                        browserDataIds.addAll(Arrays.asList(fv.split(",")));
                    }
                }
            } else if (fieldValues.size() >= i+1) {
                browserDataIds = Arrays.asList(fieldValues.get(i).split(","));
            }
                String rowId = idList[i];

                FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
                fdBrowserDataDto.setFieldId(fieldId);
                fdBrowserDataDto.setComponentKey(componentKey);
                fdBrowserDataDto.setBrowserDataIds(browserDataIds);
                fdBrowserDataDto.setFormId(bean.getFormId());
                fdBrowserDataDto.setRowId(idList[i]);

                Map<String, Object> browserCustomParam = new HashMap<>();
                Map<String, List<String>> dataTypeMap = new HashMap<>();

                // Builds the dataType parameter for this row. The i1-th type in each group key is
                // paired with the i1-th id of every matching content: content "5,9" under key
                // "user,dept" gives {user:[5], dept:[9]}. Ids of one type from several positions
                // collect in the same list. Each content must have at least as many ids as its key
                // has types, or indexing throws.
                for(Map.Entry<String, List<JSONObject>> entry : valueGroup.entrySet()) {
                    List<String> list = entry.getValue().stream().filter(e -> e.getString("id").equals(rowId)).map(e->e.getString("content")).collect(Collectors.toList());
                    if (Util.isEmpty(list)) {
                        continue;
                    }
                    for (int i1 = 0; i1 < entry.getKey().split(",").length; i1++) {
                        String key = entry.getKey().split(",")[i1];
                        List tempList = new ArrayList<>();
                        if(dataTypeMap.containsKey(key)) {
                            tempList = dataTypeMap.get(key);
                        }
                        for(Object o : list) {
                            tempList.add(Util.null2String(o).split(",")[i1]);
                        }
                        dataTypeMap.put(key, tempList);
                    }
                }
                browserCustomParam.put("dataType", dataTypeMap);
                fdBrowserDataDto.setBrowserCustomParam(browserCustomParam);

                // The browser type comes from the config registered for componentKey, with null
                // passed as the fallback value.
                BrowserFieldTypeConfig browserFieldTypeConfig = FormBrowserUtil.findBrowserFieldTypeConfig(componentKey);
                fdBrowserDataDto.setBrowserType(Util.emptyOr(browserFieldTypeConfig, BrowserFieldTypeConfig::getType, null));

                fdBrowserDataDtoList.add(fdBrowserDataDto);

            }
        // A single call resolves every row's request. The keys of the returned map are ignored:
        // all entities go into one id-to-content map, so a later entity with the same id replaces
        // an earlier one.
        Map<String,List<FormBrowserEntityDto>> resultList = this.ebFormBrowserApiService.queryBrowserDataByList(fdBrowserDataDtoList, UserUtils.getCurrentEmp());


        Map<String, String> valueMap = new HashMap<>();
        resultList.forEach((fieldKey, fieldValue) -> {
            if(CollectionUtils.isNotEmpty(fieldValue)) {
                fieldValue.stream().forEach(s -> {
                    valueMap.put(s.getId(), s.getContent());
                });
            }
        });

        // Sets "name" to the resolved contents joined by commas, in the same order as the ids in
        // content, so names line up with ids by position.
        for(JSONObject value : fieldValuestmp) {
            String content = value.getString("content");
            List<String> collect = Arrays.stream(content.split(",")).map(e -> valueMap.get(e)).collect(Collectors.toList());
            value.put("name", String.join(",", collect));

        }

            // Pass 0 only collects ids of user and resource items, and then one getAvatarList call
            // fills avatars. Pass 1 builds the outputs with those avatars. Rows with empty content
            // add an empty string only in pass 1, keeping one result per flattened row.
            ArrayList<Long> userIds = new ArrayList<>();
            List<Map<String, Object>> avatars = new ArrayList<>();

            for (int j = 0; j < 2; j++) {
                for (JSONObject jsonObject : fieldValuestmp) {
                    String content = Util.null2String(jsonObject.getString("content"));
                    if ("".equals(content)) {
                        if (j == 1) {
                            results.add("");
                        }
                        continue;
                    }

                    String allName = Util.null2String(jsonObject.getString("name"));
                    String esot = Util.null2String(jsonObject.getString("esot"));

                    String[] contents = content.split(",");
                    String[] names = allName.split(",");
                    String[] esots = esot.split(",");

                    List<Map<String, Object>> resultArray = new ArrayList<>();
                    // Loops to the longest of the id, name and type lists, and getOrDefault fills
                    // missing positions with "". Ids "1,2" with names "A" give a second item with
                    // an empty name instead of an exception.
                    int max = Math.max(contents.length, Math.max(names.length, esots.length));
                    StringBuilder hrefValue = new StringBuilder();
                    StringBuilder hrefValueMobile = new StringBuilder();

                    for (int i = 0; i < max; i++) {
                        String idStr = getOrDefault(contents, i);
                        String type = uniformType(getOrDefault(esots, i));
                        String name = getOrDefault(names, i);
                        // Items of type allExternal show a localized label, with the given text as
                        // fallback, instead of their resolved name.
                        if (Util.equals("allExternal", type)) {
                            name = SystemEnv.getHtmlLabelName(158415L, "所有外部人");
                        }

                        JSONObject resultObj = new JSONObject();
                        // The avatar test reads the raw type, because the type variable has
                        // already been normalized and would read employee rather than user. A url
                        // is attached when an avatar's id equals the id string.
                        if ("user".equals(getOrDefault(esots, i)) || "resource".equals(getOrDefault(esots, i))) {
                            if (j == 0) {
                                userIds.add(Util.getLongValue(idStr));
                            } else if (j == 1) {
                                for (Map<String, Object> avatar : avatars) {
                                    if (avatar.get("id").equals(idStr)) {
                                        resultObj.put("url", avatar.get("url"));
                                    }
                                }
                            }
                        }
                        // Same separator and anchor rules as getListDisplayDatas. buildHrmHref
                        // gets the normalized type, so its employee and department branches can
                        // match.
                        if (j == 1) {
                            if (i == 0) {
                                hrefValueMobile.append(name);
                                if (!Util.isEmpty(name) && (StringUtils.isEmpty(hrefType) || "0".equals(hrefType))) {
                                    hrefValue.append(buildHrmHref(type, idStr, name));
                                } else {
                                    hrefValue.append(name);
                                }
                            } else {
                                hrefValueMobile.append(",").append(name);
                                if (!Util.isEmpty(name) && (StringUtils.isEmpty(hrefType) || "0".equals(hrefType))) {
                                    hrefValue.append(",").append(buildHrmHref(type, idStr, name));
                                } else {
                                    hrefValue.append(",").append(name);
                                }
                            }

                            resultObj.put("name", name);
                            resultObj.put("type", uniformType(type));
                            resultObj.put("id", idStr);
                            resultArray.add(resultObj);
                        }
                    }

                    // With isAvatar the JSON item array, with url where found, becomes the row's
                    // value; otherwise the anchor or name string does.
                    if (j == 1) {
                        if(isAvatar) {
                            results.add(JSONObject.toJSONString(resultArray));
                        } else {
                            results.add(hrefValue.toString());
                        }
                    }
                }
                if (j == 0) {
                    avatars = this.employeeUtil.getAvatarList(userIds, tenantKey);
                }
            }

        return results;
    }

    /**
     * Export version of getListDisplayDatas. It uses the same two fieldDao lookups and the same
     * row-key scheme, but each row yields only its item names joined by commas, with no anchors or
     * avatar data in the result.
     */
    @Override
    public List<String> getExpDatas(ListDisplayDataBean bean) {
        List<String> fieldValues = bean.getFieldValues();
        List<String> otherParams = bean.getOtherParams();
        boolean isAvatar = bean.isAvatar();
        String isMobile = bean.getIsMobile();

        String tempMobile = isMobile;
        List<String> results = new ArrayList<>();
        if(fieldValues.size() == 0) {
            return fieldValues;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String hrefType = StringUtils.toString(paramsObj.get("hrefType"));

        StringBuilder formDataIds = new StringBuilder();

        // Distinct, non-empty form data ids, matched whole-token as in getListDisplayDatas.
        for(int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
            if(("," + formDataIds).indexOf(String.format(",%s,", formDataId))==-1 && !StringUtils.isEmpty(formDataId)) {
                formDataIds.append((formDataId)).append(",");
            }
        }
        if(formDataIds.toString().endsWith(",")) {
            formDataIds = new StringBuilder(formDataIds.substring(0, formDataIds.length()-1));
        }

        // No form data ids: one empty string per field value.
        if(StringUtils.isEmpty(formDataIds.toString())) {
            for(int i = 0; i < fieldValues.size(); i++) {
                results.add("");
            }
            return results;
        }

        List<String> formDataIds_temp = Arrays.asList(formDataIds.toString().split(","));

        // Detail keys: form data id for main-form rows, "formData@index" for sub-form rows, with
        // row_id preferred over data_index.
        List<Map<String,Object>> dataIdToDataDetailIdResult = this.fieldDao.dataIdToDataDetailIdResult(formDataIds_temp, Util.getLongValue(fieldId));
        Map<String, String> dataIdToDataDetailId = new HashMap<>();
        for(Map<String, Object> map : dataIdToDataDetailIdResult) {
            String subFormId = StringUtils.toString(map.get("sub_form_id"));
            String formData = StringUtils.toString(map.get("form_data"));
            if (Util.isEmpty(subFormId)) {
                dataIdToDataDetailId.put(formData, StringUtils.toString(map.get("id")));
            } else {
                String dataIndex = Util.isEmpty(StringUtils.toString(map.get("row_id"))) ? StringUtils.toString(map.get("data_index")) : StringUtils.toString(map.get("row_id"));
                dataIdToDataDetailId.put(formData+"@"+dataIndex, StringUtils.toString(map.get("id")));
            }
        }

        // Item rows carry detailId, id, name and type; they are grouped by detailId below in query
        // order.
        List<Map<String, Object>> resultList = this.fieldDao.dataDetailIdToValue(formDataIds_temp, Util.getLongValue(fieldId));

        List<Long> userIds = resultList.stream().filter(e -> "user".equals(e.get("type"))).map(e -> Util.getLongValue(Util.null2String(e.get("id")))).collect(Collectors.toList());
        List<Map<String,Object>> avatars = this.employeeUtil.getAvatarList(userIds, tenantKey);

        Map<String, Object> idToVlaue = new HashMap<>();
        for(Map<String, Object> map : resultList) {
            String detailId = StringUtils.toString(map.get("detailId"));
            String id = StringUtils.toString(map.get("id"));
            String name = StringUtils.toString(map.get("name"));
            String type = StringUtils.toString(map.get("type"));

            Map<String, String> single =new HashMap<>();
            single.put("id", id);
            single.put("name", name);
            single.put("type", uniformType(type));
            List<Map<String, String>> list = new ArrayList<>();
            if(idToVlaue.containsKey(detailId)) {
                list = (List<Map<String, String>>)idToVlaue.get(detailId);
            }
            list.add(single);
            idToVlaue.put(detailId, list);
        }

        // Each params entry rebuilds its detail key; an unmatched key produces an empty string.
        for(int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String fieldValue;
            if (Util.isEmpty(currentParamsObj.getString("sub_form_id"))) {
                fieldValue = StringUtils.toString(dataIdToDataDetailId.get(currentParamsObj.getString("form_data_id")));
            } else {
                fieldValue = StringUtils.toString(dataIdToDataDetailId.get(currentParamsObj.getString("form_data_id")+"@"+currentParamsObj.getString("dataIndex")));
            }

            List<Map<String, String>> valueList = (idToVlaue.get(fieldValue) == null ? new ArrayList<>() : (List<Map<String, String>>)idToVlaue.get(fieldValue));

            // Names are joined in query order. A null name becomes "" through null2String, which
            // leaves an empty slot between commas.
            String name = valueList.stream().map(s -> Util.null2String(s.get("name"))).collect(Collectors.joining(","));

            results.add(name);

        }
        return results;
    }

    /**
     * Export version for physical storage. It flattens rows and builds per-row browser requests as
     * getPhysicalListDisplayDatas does, but resolves names with the bean's user and takes the
     * component key from the stored field definition. It returns the plain comma-joined names, one
     * per flattened row.
     */
    @Override
    public List<String> getPhysicalExpDatas(ListDisplayDataBean bean) {
        String fieldName = bean.getFieldName();
        String isMobile = bean.getIsMobile();
        String tempMobile = isMobile;
        List<String> fieldValues = bean.getFieldValues();
        List<String> otherParams = bean.getOtherParams();
        boolean isAvatar = bean.isAvatar();
        List<Map<String, Object>> resultDatas = bean.getResultDatas();
        boolean hasChildColumn = bean.isHasChildColumn();
        List<String> results = new ArrayList<>();
        if(fieldValues.size() == 0) {
            return fieldValues;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));


        // Distinct non-empty row ids from each params entry's "id", matched whole-token.
        StringBuilder ids = new StringBuilder();
        for(int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String id = StringUtils.toString(currentParamsObj.get("id"));
            if(("," + ids).indexOf(String.format(",%s,", id)) == -1 && !StringUtils.isEmpty(id)) {
                ids.append((id)).append(",");
            }
        }
        if(ids.toString().endsWith(",")) {
            ids = new StringBuilder(ids.substring(0, ids.length()-1));
        }

        // No row ids: one empty string per field value.
        if(StringUtils.isEmpty(ids.toString())) {
            for(int i = 0; i < fieldValues.size(); i++) {
                results.add("");
            }
            return results;
        }

        List<String> ids_temp = Arrays.asList(ids.toString().split(","));
        List<JSONObject> fieldValuestmp = new ArrayList<>();
        // Same flattening as the list path: child detailData rows replace their parent when
        // hasChildColumn is set and the list is non-empty.
        for(Map<String, Object> resultData : resultDatas) {
            if (hasChildColumn && resultData.get("detailData") != null && CollectionUtils.isNotEmpty((List) resultData.get("detailData"))) {
                for (Map<String, Object> detailData : (List<Map<String, Object>>) resultData.get("detailData")) {
                    JSONObject object = new JSONObject();
                    object.put("content", Util.null2String(MapUtil.getObjectIgnoreCase(detailData, fieldName)));
                    object.put("id", Util.null2String(MapUtil.getObjectIgnoreCase(detailData, "id")));
                    String types = Util.null2String(MapUtil.getObjectIgnoreCase(detailData, buildTypeField(fieldName)));
                    types = formatTypes(types);
                    object.put("esot", types);
                    fieldValuestmp.add(object);
                }
            } else {
                JSONObject object = new JSONObject();
                object.put("content", Util.null2String(MapUtil.getObjectIgnoreCase(resultData, fieldName)));
                String types = Util.null2String(MapUtil.getObjectIgnoreCase(resultData, buildTypeField(fieldName)));
                types = formatTypes(types);
                object.put("esot", types);
                object.put("id", Util.null2String(MapUtil.getObjectIgnoreCase(resultData, "id")));
                fieldValuestmp.add(object);
            }
        }
        // Groups rows by their whole type string; these groups feed the per-row dataType maps.
        Map<String, List<JSONObject>> valueGroup = Util.toGroup(fieldValuestmp, e -> e.getString("esot"), true);


        SimpleEmployee user = bean.getUser();
        // The component key comes from the field definition loaded for the bean's user, not from
        // the params.
        Field fieldInfo = this.fieldPublicDao.getFieldById(Util.getLongValue(fieldId), user);
        List<FdBrowserDataDto> fdBrowserDataDtoList = new ArrayList<>();
        // A request is made only for rows that have a field value at the same index. Request i
        // takes its ids from field value i and its formId from the first params entry.
        for(int i = 0; i < ids_temp.size(); i++) {
            if (fieldValues.size() >= i+1) {
                String rowId = ids_temp.get(i);
                String componentKey = fieldInfo.getComponentKey();

                FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
                fdBrowserDataDto.setFieldId(fieldId);
                fdBrowserDataDto.setComponentKey(componentKey);
                fdBrowserDataDto.setBrowserDataIds(Arrays.asList(fieldValues.get(i).split(",")));
                fdBrowserDataDto.setFormId(paramsObj.getLongValue("formId"));
                fdBrowserDataDto.setRowId(rowId);

                Map<String, Object> browserCustomParam = new HashMap<>();
                Map<String, List<String>> dataTypeMap = new HashMap<>();

                // Positional pairing of types with ids, as in getPhysicalListDisplayDatas: key
                // "user,dept" with content "5,9" gives {user:[5], dept:[9]}.
                for(Map.Entry<String, List<JSONObject>> entry : valueGroup.entrySet()) {
                    List<String> list = entry.getValue().stream().filter(e -> e.getString("id").equals(rowId)).map(e->e.getString("content")).collect(Collectors.toList());
                    if (Util.isEmpty(list)) {
                        continue;
                    }
                    for (int i1 = 0; i1 < entry.getKey().split(",").length; i1++) {
                        String key = entry.getKey().split(",")[i1];
                        List tempList = new ArrayList<>();
                        if(dataTypeMap.containsKey(key)) {
                            tempList = dataTypeMap.get(key);
                        }
                        for(Object o : list) {
                            tempList.add(Util.null2String(o).split(",")[i1]);
                        }
                        dataTypeMap.put(key, tempList);
                    }
                }
                browserCustomParam.put("dataType", dataTypeMap);
                fdBrowserDataDto.setBrowserCustomParam(browserCustomParam);

                BrowserFieldTypeConfig browserFieldTypeConfig = FormBrowserUtil.findBrowserFieldTypeConfig(componentKey);
                fdBrowserDataDto.setBrowserType(Util.emptyOr(browserFieldTypeConfig, BrowserFieldTypeConfig::getType, null));

                fdBrowserDataDtoList.add(fdBrowserDataDto);

            }
        }
        // One batch query for all rows, run as the bean's user. Every entity then goes into a
        // single id-to-content map.
        Map<String, List<FormBrowserEntityDto>> resultList = this.ebFormBrowserApiService.queryBrowserDataByList(fdBrowserDataDtoList, user);

        Map<String, String> valueMap = new HashMap<>();
        resultList.forEach((fieldKey, fieldValue) -> {
            if(CollectionUtils.isNotEmpty(fieldValue)) {
                fieldValue.stream().forEach(s -> {
                    valueMap.put(s.getId(), s.getContent());
                });
            }
        });

        // Blank content is copied into name unchanged, so rows with nothing stored need no lookup.
        for(JSONObject value : fieldValuestmp) {
            String content = value.getString("content");
            if(StringUtils.isNotBlank(content)) {
                List<String> collect = Arrays.stream(content.split(",")).map(e -> valueMap.get(e)).collect(Collectors.toList());
                value.put("name", String.join(",", collect));
            } else {
                value.put("name", content);
            }
        }
        // Strips a single trailing comma from each name string before returning it.
        for(JSONObject jsonObject : fieldValuestmp) {
            String allName = Util.null2String(jsonObject.getString("name"));
            if(allName.endsWith(",")) {
                allName = allName.substring(0, allName.length() - 1);
            }
            results.add(allName);
        }

        return results;
    }

    /**
     * In avatar mode the parent implementation is used. In list mode each field value is read as a
     * JSON array of objects, and their non-empty "name" entries are joined with commas:
     * [{"name":"A"},{"id":"3"}] gives "A". A value that throws while parsing or mapping is
     * returned unchanged.
     */
    @Override
    public List<String> getVformListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        boolean isAvatar = listDisplayDataBean.isAvatar();
        //头像场景
        if (isAvatar) {
            return super.getVformListDisplayDatas(listDisplayDataBean);
        }
        //列表场景
        List<String> result = new ArrayList<>();
        List<String> fieldValues = listDisplayDataBean.getFieldValues();
        for (String fieldValue : fieldValues) {
            String names;
            try {
                JSONArray valueList = JSONObject.parseArray(fieldValue);
                names = valueList.stream().map(s -> {
                    if (s instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>) s;
                        return Util.null2String(map.get("name"));
                    }
                    return "";
                }).filter(s -> !s.equals("")).collect(Collectors.joining(","));
            } catch (Exception ex) {
                names = fieldValue;
            }
            result.add(names);
        }
        return result;
    }

    /**
     * Export values come from the parent implementation with no change.
     */
    @Override
    public List<String> getVformExpDatas(ListDisplayDataBean listDisplayDataBean) {
        return super.getVformExpDatas(listDisplayDataBean);
    }

    /**
     * Returns a map with one key, the column's dataIndex, holding one entry per params row. With
     * isList each entry is the anchor or name text; otherwise it is the list of avatar item maps.
     * Lookups go through objDao, and item contents come from dataDetailIdToValueContent. Keying by
     * form data id and detail id matches getListDisplayDatas.
     */
    @Override
    public Map<String, List<?>> getResourceUsageData(ListDisplayDataBean bean) {
        Map<String, List<?>> resultMap = new HashMap<>();
        ListColumn column = bean.getColumn();
        List<String> fieldValues = bean.getFieldValues();
        List<String> otherParams = bean.getOtherParams();
        boolean isList = bean.isList();

        List<Object> results = new ArrayList<>();
        // Empty input still puts an empty list under the column's dataIndex, so callers always
        // find the key.
        if(fieldValues.size() == 0) {
            resultMap.put(column.getDataIndex(), new ArrayList<>());
            return resultMap;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
        String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));
        String hrefType = StringUtils.toString(paramsObj.get("hrefType"));

        // Distinct non-empty form data ids, matched whole-token.
        StringBuilder ids = new StringBuilder();
        for(int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
            if (("," + ids).indexOf(String.format(",%s,", formDataId)) == -1 && !StringUtils.isEmpty(formDataId)) {
                ids.append((formDataId)).append(",");
            }
        }
        if(ids.toString().endsWith(",")) {
            ids = new StringBuilder(ids.substring(0, ids.length()-1));
        }
        // No form data ids: one empty list per field value under the column key.
        if(StringUtils.isEmpty(ids.toString())) {
            for(int i = 0; i < fieldValues.size(); i++) {
                results.add(new ArrayList<>());
            }
            resultMap.put(column.getDataIndex(), results);
            return resultMap;
        }
        List<String> ids_temp = Arrays.asList(ids.toString().split(","));
        List<Map<String,Object>> dataIdToDataDetailIdResult = this.objDao.dataIdToDataDetailIdResult(ids_temp, Util.getLongValue(fieldId));
        Map<String, String> dataIdToDataDetailId = new HashMap<>();
        // Main-form rows keyed by form data id; sub-form rows by "formData@index", with row_id
        // preferred over data_index.
        for(Map<String, Object> map : dataIdToDataDetailIdResult) {
            String subFormId = StringUtils.toString(map.get("sub_form_id"));
            String formData = StringUtils.toString(map.get("form_data"));
            if (Util.isEmpty(subFormId)) {
                dataIdToDataDetailId.put(formData, StringUtils.toString(map.get("id")));
            } else {
                String dataIndex = Util.isEmpty(StringUtils.toString(map.get("row_id"))) ? StringUtils.toString(map.get("data_index")) : StringUtils.toString(map.get("row_id"));
                dataIdToDataDetailId.put(formData+"@"+dataIndex, StringUtils.toString(map.get("id")));
            }
        }

        List<Map<String, Object>> resultList = this.objDao.dataDetailIdToValueContent(ids_temp, Util.getLongValue(fieldId));
        // Avatars are requested only for items whose raw type is "user", in one batch.
        List<Long> userIds = resultList.stream().filter(e -> "user".equals(e.get("type"))).map(e -> Util.getLongValue(Util.null2String(e.get("id")))).collect(Collectors.toList());
        List<Map<String,Object>> avatars = this.employeeUtil.getAvatarList(userIds, tenantKey);

        // Groups items by detailId, with types normalized once when stored.
        Map<String, Object> idToVlaue = new HashMap<>();
        for(Map<String, Object> map : resultList) {
            String detailId = StringUtils.toString(map.get("detailId"));
            String id = StringUtils.toString(map.get("id"));
            String name = StringUtils.toString(map.get("name"));
            String type = StringUtils.toString(map.get("type"));

            Map<String, String> single =new HashMap<>();
            single.put("id", id);
            single.put("name", name);
            single.put("type", uniformType(type));
            List<Map<String, String>> list = new ArrayList<>();
            if(idToVlaue.containsKey(detailId)) {
                list = (List<Map<String, String>>)idToVlaue.get(detailId);
            }
            list.add(single);
            idToVlaue.put(detailId, list);
        }

        // Per row, the detail key is rebuilt from the params; a missing key yields no items, so an
        // empty builder or an empty list.
        for(int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String fieldValue;
            if (Util.isEmpty(currentParamsObj.getString("sub_form_id"))) {
                fieldValue = StringUtils.toString(dataIdToDataDetailId.get(currentParamsObj.getString("form_data_id")));
            } else {
                fieldValue = StringUtils.toString(dataIdToDataDetailId.get(currentParamsObj.getString("form_data_id")+"@"+currentParamsObj.getString("dataIndex")));
            }

            List<Map<String, String>> valueList = (idToVlaue.get(fieldValue) == null ? new ArrayList<>() : (List<Map<String, String>>)idToVlaue.get(fieldValue));

            List<Map<String,Object>> avatarList = new ArrayList<>();
            StringBuilder hrefValue = new StringBuilder();
            String hrefValueMobile = "";

            // Unlike getListDisplayDatas, name text is appended for every item, even one with an
            // empty id. Only avatar entries require a non-empty id.
            for(int index = 0; index < valueList.size(); index++) {
                Map<String, String> tempValue = valueList.get(index);
                String id = StringUtils.toString(tempValue.get("id"));
                String name = StringUtils.toString(tempValue.get("name"));
                String type = StringUtils.toString(tempValue.get("type"));

                if (index == 0) {
                    hrefValueMobile += name;
                    if(!Util.isEmpty(name) && (StringUtils.isEmpty(hrefType) || "0".equals(hrefType))) {
                        hrefValue.append(buildHrmHref(type, id, name));
                    } else {
                        hrefValue.append(name);
                    }
                } else {
                    hrefValueMobile += "," + name;
                    if(!Util.isEmpty(name) && (StringUtils.isEmpty(hrefType) || "0".equals(hrefType))) {
                        hrefValue.append(",").append(buildHrmHref(type, id, name));
                    } else {
                        hrefValue.append(",").append(name);
                    }
                }

                if(!Util.isEmpty(id)) {
                    //头像数据
                    for (Map<String, Object> userAvatar : avatars) {
                        if (id.equals(Util.null2String(userAvatar.get("id")))) {
                            userAvatar.put("name", name);
                            userAvatar.put("type", uniformType(type));
                            avatarList.add(userAvatar);
                            break;
                        }
                    }
                    // Ids with no avatar get a minimal id, name and type map, so non-user items
                    // still appear in the cell.
                    boolean isOtherUser = avatars.stream().anyMatch(e -> Util.null2String(e.get("id")).equals(id));
                    if (!isOtherUser) {
                        Map<String, Object> ava = new HashMap<>();
                        ava.put("id",id);
                        ava.put("name",name);
                        ava.put("type",uniformType(type));
                        avatarList.add(ava);
                    }
                }
            }
            // The StringBuilder object itself is stored, not its toString result.
            if (isList) {
                //列表场景
                results.add(hrefValue);
            } else {
                //单元格场景
                results.add(avatarList);
            }
        }

        resultMap.put(column.getDataIndex(), results);
        return resultMap;
    }

    /**
     * Physical version of getResourceUsageData. Rows come from resultDatas only, without
     * detailData child rows. Names come from a batch browser query run as the current employee,
     * and avatars from the two-pass loop. Each row stores either the anchor or name builder
     * (isList) or a JSONArray of items with url, under the column's dataIndex.
     */
    @Override
    public Map<String, List<?>> getPhysicalResourceUsageData(ListDisplayDataBean bean) {
        Map<String, List<?>> resultMap = new HashMap<>();
        ListColumn column = bean.getColumn();
        List<String> fieldValues = bean.getFieldValues();
        List<String> otherParams = bean.getOtherParams();
        String fieldName = bean.getFieldName();
        boolean isList = bean.isList();
        // The column is flagged before any early return, so even empty input leaves the flag set.
        column.setCustomStopPropagation(true);
        List<Map<String, Object>> resultDatas = bean.getResultDatas();
        List<Object> results = new ArrayList<>();
        if(fieldValues.size() == 0) {
            resultMap.put(column.getDataIndex(), new ArrayList<>());
            return resultMap;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String hrefType = StringUtils.toString(paramsObj.get("hrefType"));
        // Collects non-empty row ids from each params entry's "id", in params order.
        List<String> ids = new ArrayList<>();
        for(int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String formTableId = StringUtils.toString(currentParamsObj.get("id"));
            if (!ids.contains(String.format("%s,", formTableId)) && !StringUtils.isEmpty(formTableId)) {
                ids.add((formTableId));
            }
        }
        // No row ids: one empty list per field value under the column key.
        if(Util.isEmpty(ids)) {
            for(int i = 0; i < fieldValues.size(); i++) {
                results.add(new ArrayList<>());
            }
            resultMap.put(column.getDataIndex(), results);
            return resultMap;
        }
        List<JSONObject> fieldValuestmp = new ArrayList<>();
        // Each result row becomes content (ids), esot (types after formatTypes) and id (row id);
        // child rows are not expanded here.
        for(Map<String, Object> resultData : resultDatas) {
            JSONObject object = new JSONObject();
            object.put("content", Util.null2String(MapUtil.getObjectIgnoreCase(resultData, fieldName)));
            String types = Util.null2String(MapUtil.getObjectIgnoreCase(resultData, buildTypeField(fieldName)));
            types = formatTypes(types);
            object.put("esot", types);
            object.put("id", Util.null2String(MapUtil.getObjectIgnoreCase(resultData, "id")));
            fieldValuestmp.add(object);
        }
        Map<String, List<JSONObject>> valueGroup = Util.toGroup(fieldValuestmp, e -> e.getString("esot"), true);
        // Requests take their component key from the field info loaded by fieldId and tenantKey,
        // while the browser type lookup uses componentKey from the params.
        Field fieldInfo = this.fieldDao.getFieldInfoById(fieldId, tenantKey);
        List<FdBrowserDataDto> fdBrowserDataDtoList = new ArrayList<>();
        String componentKey = paramsObj.getString("componentKey");
        // Request i is built only when field value i exists, with its ids split from that value.
        for(int i = 0; i < ids.size(); i++) {
            if (fieldValues.size() >= i+1) {
                String rowId = ids.get(i);
                FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
                fdBrowserDataDto.setFieldId(fieldId);
                fdBrowserDataDto.setComponentKey(fieldInfo.getComponentKey());
                fdBrowserDataDto.setBrowserDataIds(Arrays.asList(fieldValues.get(i).split(",")));
                fdBrowserDataDto.setFormId(paramsObj.getLongValue("formId"));
                fdBrowserDataDto.setRowId(rowId);
                Map<String, Object> browserCustomParam = new HashMap<>();
                Map<String, List<String>> dataTypeMap = new HashMap<>();
                // Positional type-to-id pairing per row, the same as in the other physical paths.
                for(Map.Entry<String, List<JSONObject>> entry : valueGroup.entrySet()) {
                    List<String> list = entry.getValue().stream().filter(e -> e.getString("id").equals(rowId)).map(e->e.getString("content")).collect(Collectors.toList());
                    if (Util.isEmpty(list)) {
                        continue;
                    }
                    for (int i1 = 0; i1 < entry.getKey().split(",").length; i1++) {
                        String key = entry.getKey().split(",")[i1];
                        List tempList = new ArrayList<>();
                        if(dataTypeMap.containsKey(key)) {
                            tempList = dataTypeMap.get(key);
                        }
                        for(Object o : list) {
                            tempList.add(Util.null2String(o).split(",")[i1]);
                        }
                        dataTypeMap.put(key, tempList);
                    }
                }
                browserCustomParam.put("dataType", dataTypeMap);
                fdBrowserDataDto.setBrowserCustomParam(browserCustomParam);
                BrowserFieldTypeConfig browserFieldTypeConfig = FormBrowserUtil.findBrowserFieldTypeConfig(componentKey);
                fdBrowserDataDto.setBrowserType(Util.emptyOr(browserFieldTypeConfig, BrowserFieldTypeConfig::getType, null));

                fdBrowserDataDtoList.add(fdBrowserDataDto);
            }
        }

        SimpleEmployee user = UserUtils.getCurrentEmp();
        Map<String, List<FormBrowserEntityDto>> resultList = this.ebFormBrowserApiService.queryBrowserDataByList(fdBrowserDataDtoList, user);
        // Every entity from every returned list goes into one id-to-content map built by
        // Util.toMap.
        Map<String, String> valueMap = new HashMap<>();
        resultList.forEach((fieldKey, fieldValue) -> {
            if(CollectionUtils.isNotEmpty(fieldValue)) {
                valueMap.putAll(Util.toMap(fieldValue, FormBrowserEntityDto::getId, FormBrowserEntityDto::getContent));
            }
        });
        // Each row's name becomes the resolved contents, joined in id order.
        for(JSONObject value : fieldValuestmp) {
            String content = value.getString("content");
            List<String> collect = Arrays.stream(content.split(",")).map(e -> valueMap.get(e)).collect(Collectors.toList());
            value.put("name", String.join(",", collect));
        }

        ArrayList<Long> userIds = new ArrayList<>();
        List<Map<String, Object>> avatars = new ArrayList<>();

        // Pass 0 gathers user and resource ids for one getAvatarList call; pass 1 builds text and
        // item arrays. Empty content adds an empty list only in pass 1.
        for (int j = 0; j < 2; j++) {
            for (JSONObject jsonObject : fieldValuestmp) {
                String content = Util.null2String(jsonObject.getString("content"));
                if ("".equals(content)) {
                    if (j == 1) {
                        results.add(new ArrayList<>());
                    }
                    continue;
                }

                String allName = Util.null2String(jsonObject.getString("name"));
                String esot = Util.null2String(jsonObject.getString("esot"));

                String[] contents = content.split(",");
                String[] names = allName.split(",");
                String[] esots = esot.split(",");

                JSONArray resultArray = new JSONArray();
                StringBuilder hrefValue = new StringBuilder();
                String hrefValueMobile = "";

                // Loops to the longest of ids, names and types, and getOrDefault supplies "" for
                // missing positions.
                int max = Math.max(contents.length, Math.max(names.length, esots.length));
                for (int i = 0; i < max; i++) {
                    JSONObject resultObj = new JSONObject();
                    String type = uniformType(getOrDefault(esots, i));
                    String idStr = getOrDefault(contents, i);
                    String name = getOrDefault(names, i);
                    // The raw type is checked, since the normalized type would read employee
                    // instead of user or resource.
                    if ("user".equals(getOrDefault(esots, i)) || "resource".equals(getOrDefault(esots, i))) {
                        if (j == 0) {
                            userIds.add(Util.getLongValue(idStr));
                        } else if (j == 1) {
                            for (Map<String, Object> avatar : avatars) {
                                if (avatar.get("id").equals(idStr)) {
                                    resultObj.put("url", avatar.get("url"));
                                }
                            }
                        }
                    }
                    // Separator and anchor rules match the list display path; the item keeps the
                    // normalized type.
                    if (j == 1) {
                        if (i == 0) {
                            hrefValueMobile += name;
                            if(!Util.isEmpty(name) && (StringUtils.isEmpty(hrefType) || "0".equals(hrefType))) {
                                hrefValue.append(buildHrmHref(type, idStr, name));
                            } else {
                                hrefValue.append(name);
                            }
                        } else {
                            hrefValueMobile += "," + name;
                            if(!Util.isEmpty(name) && (StringUtils.isEmpty(hrefType) || "0".equals(hrefType))) {
                                hrefValue.append(",").append(buildHrmHref(type, idStr, name));
                            } else {
                                hrefValue.append(",").append(name);
                            }
                        }

                        resultObj.put("name", name);
                        resultObj.put("type", uniformType(type));
                        resultObj.put("id", idStr);
                        resultArray.add(resultObj);
                    }
                }

                // A list scene stores the builder; a cell scene stores the JSONArray of items.
                if (j == 1) {
                    if (isList) {
                        //列表场景
                        results.add(hrefValue);
                    } else {
                        //单元格场景
                        results.add(resultArray);
                    }
                }
            }
            if (j == 0) {
                avatars = this.employeeUtil.getAvatarList(userIds, tenantKey);
            }
        }
        resultMap.put(column.getDataIndex(), results);
        return resultMap;
    }

    /**
     * Returns the detail query column list, type column first: field "f1" gives "f1_obj,f1".
     */
    @Override
    public String getlistComponentSql4Detail(FieldSqlBean fieldSqlBean) {
        String fieldColumnName = fieldSqlBean.getFieldName();
        fieldColumnName = buildTypeField(fieldColumnName) + "," + fieldColumnName;
        return fieldColumnName;
    }

    /**
     * Builds one physical row's options. Ids from the value column are paired by position with
     * types from the _obj column, and names come from browserEntitys matched by id. With fromEdc
     * "1" it also appends {id,name} pairs to fieldMap under fieldId and returns the raw id string
     * instead of the options.
     */
    @Override
    public Object getPhysicalListComponentData(ListComponentBean bean) {
        String fieldId = Util.null2String(bean.getFieldId());
        String fieldColumn = bean.getFieldColumn();
        Map<String, Object> oneData = bean.getOneData();
        List<FormBrowserEntityDto> browserEntitys = bean.getBrowserEntitys();
        Map<String, List<Object>> fieldMap = bean.getField_map();
        String fromEdc = bean.getFromEdc();

        // Names are looked up by id; an id missing from browserEntitys gets a null name.
        Map<String, String> idToNameMap = new HashMap<>();
        for(FormBrowserEntityDto browserEntityDto : browserEntitys) {
            idToNameMap.put(Util.null2String(browserEntityDto.getId()), Util.null2String(browserEntityDto.getContent()));
        }

        String typesStr = formatTypes(Util.null2String(oneData.get(buildTypeField(fieldColumn))));
        String idsStr =  Util.null2String(oneData.get(fieldColumn));
        List<Map<String, String>> options = new ArrayList<>();
        if(StringUtils.isNotBlank(idsStr)) {
            String[] types = typesStr.split(",");
            String[] ids = idsStr.split(",");
            // Ids and types must have the same count. Ids "4,8" with types "user,dept" give
            // [{id:4,type:employee},{id:8,type:department}]. A mismatch logs an error and leaves
            // options empty.
            if(types.length == ids.length) {
                for(int i = 0; i < ids.length; i++) {
                    Map<String, String> itemObj = new HashMap<>();
                    itemObj.put("id", ids[i]);
                    itemObj.put("name", idToNameMap.get(ids[i]));
                    itemObj.put("type", uniformType(types[i]));
                    options.add(itemObj);
                }
            } else {
                log.error("{}字段数据异常 fieldId:{} dataId:{} ", ComponentKeyAndDesc.valueOf(this.getComponentKey()).getDesc(),fieldId,Util.null2String(oneData.get("id")));
            }
        }
        // fieldMap is changed in place. An existing list for the field is extended, and a missing
        // or empty one is replaced with a new list holding only this row's pairs.
        if("1".equals(fromEdc)) {
            List<Object> fieldValues = fieldMap.get(fieldId);
            if(Util.isEmpty(fieldValues)) { fieldValues = new ArrayList<>();}
            List<Map<String, String>> singleItemList = new ArrayList<>();
            for(Map<String, String> option : options) {
                Map<String, String> map = new HashMap<>();
                map.put("id", Util.null2String(option.get("id")));
                map.put("name", Util.null2String(option.get("name")));
                singleItemList.add(map);
            }
            fieldValues.addAll(singleItemList);
            fieldMap.put(fieldId, fieldValues);
            return idsStr;
        }
        return options;
    }

    /**
     * Builds kanban items from the row's id column, the type column and a name string.
     * processMultiFieldValue moves the type column out of oneData first. getHrmComboResultObj2 is
     * called with a null tenantKey, so it runs only its output pass: no avatar call, and no url on
     * items.
     */
    @Override
    public List<Map<String, Object>> getPhysicalKanbanData(ListComponentBean bean) {
        String fieldColumn = bean.getFieldColumn();
        Long fieldId = bean.getFieldId();
        Map<String, Object> oneData = bean.getOneData();
        List<Map<String, Object>> multiSelectValues = bean.getRawData();
        // Each iteration overwrites nameStr, so only the last raw entry's name string is used, for
        // example "A,B".
        String nameStr = "";
        for(Map<String, Object> multiSelectValue : multiSelectValues) {
            nameStr =  Util.null2String(multiSelectValue.get("name"));
        }
        Map<String, Object> valuesMap = new HashMap<>();
        processMultiFieldValue(oneData, valuesMap, fieldColumn, "esot");
        String types = Util.null2String(valuesMap.get("esot"));
        types = formatTypes(types);
        String idStr = Util.null2String(oneData.get(fieldColumn));


        List<Map<String,Object>> hrmComboResultObj = getHrmComboResultObj2(idStr, nameStr, types, null);
        // Removing the id column after use means oneData no longer carries either raw column once
        // this returns, since the type column was removed above.
        oneData.remove(fieldColumn);
        return hrmComboResultObj;
    }

    /**
     * Normalizes each item's "type" in place and returns the same list it was given.
     */
    @Override
    public List<Map<String, Object>> getListComponentData(ListComponentBean bean) {
        List<Map<String, Object>> rawData = bean.getRawData();
        for(Map<String, Object> item : rawData) {
            String uniformType = uniformType(Util.null2String(item.get("type")));
            item.put("type", uniformType);
        }
        return rawData;
    }

    /**
     * Groups detail values under keys "fieldId_dataIndex": field 10 and data index 3 give "10_3".
     * Each item takes its id and name from the option, and its type from the normalized attribute,
     * in input order.
     */
    @Override
    public Map<String, List<Map<String, String>>> getListComponentData4Detail(ListComponentBean bean) {
        Map<String, List<Map<String, String>>> resultMap = new HashMap<>();
        Map<String, Object> data = bean.getData();
        Long fieldId = Util.getLongValue(Util.null2String(data.get("fieldId")));
        List<FormFieldValue> devalues = bean.getDevalues();
        for(FormFieldValue formFieldValue : devalues) {
            Long dataIndex = formFieldValue.getDataIndex();
            HashMap<String, String> itemMap = new HashMap<>();
            itemMap.put("id",formFieldValue.getFieldOptionId());
            itemMap.put("name",formFieldValue.getFieldOptionName());
            itemMap.put("type", uniformType(formFieldValue.getAttribute()));
            String key = fieldId+"_"+dataIndex;
            List<Map<String, String>> itemMaps;
            if (resultMap.get(key) != null) {
                itemMaps = resultMap.get(key);
            } else {
                itemMaps = new ArrayList<Map<String, String>>();
            }
            itemMaps.add(itemMap);
            resultMap.put(key, itemMaps);
        }
        return resultMap;
    }

    /**
     * Fills the detail row entry named by the field id with the item list built from data's value
     * column, bean.getNameStr() and the types.
     */
    @Override
    public void getPhysicalListComponentData4Detail(ListComponentBean bean) {
        Map<String, Object> detailDataMap = bean.getOneData();
        Map<String, Object> data = bean.getData();
        Long fieldId = bean.getFieldId();
        String fieldColumnName = bean.getFieldColumn();
        String fieldIdStr = Util.null2String(fieldId);
        // Copies data's type column into detailDataMap under fieldId + "_obj", because
        // processMultiFieldValue reads the type from the map and key it is given and then removes
        // that key.
        detailDataMap.put(buildTypeField(fieldIdStr), data.get(buildTypeField(fieldColumnName)));
        Object fieldValue = data.get(fieldColumnName);
        Map<String, Object> valuesMap = new HashMap<>();
        processMultiFieldValue(detailDataMap, valuesMap, fieldIdStr, "esot");
        String types = Util.null2String(valuesMap.get("esot"));
        types = formatTypes(types);
        String comStr = Util.null2String(fieldValue);
        String nameStr = bean.getNameStr();

        if(comStr == null) {
            return;
        }

        // A null tenantKey skips avatars. Differing counts of ids, names and types, or an empty id
        // string, give an empty list.
        List<Map<String,Object>> hrmComboResultObj = getHrmComboResultObj(comStr, nameStr, types, null);
        detailDataMap.put(fieldIdStr, hrmComboResultObj);
    }

    /**
     * Reads ids from the tempFieldId key, names from tempFieldId + "_CONTENT" and types from
     * tempFieldId + "_TYPE". Items are built by getHrmComboResultObj without avatars, which
     * returns an empty list on any count mismatch.
     */
    @Override
    public List<Map<String, Object>> getMindDatas(MindBean bean) {
        String tempFieldId = bean.getTempFieldId();
        Map<String, Object> data = bean.getData();
        String idStr = Util.null2String(data.get(tempFieldId));
        String nameStr = Util.null2String(data.get(tempFieldId+"_CONTENT"));
        String esotStr = Util.null2String(data.get(tempFieldId+"_TYPE"));
        return getHrmComboResultObj(idStr, nameStr, esotStr, null);
    }

    /**
     * Builds one map per name read case-insensitively from tempFieldId + "_CONTENT". The id and
     * normalized type are added only where a type exists at the same position. Names "A,B" with
     * type "user" give [{name:A,id:…,type:employee},{name:B}]. The id list is read at the same
     * index, so it needs at least as many entries as the types used.
     */
    @Override
    public Object getPhysicalMindDatas(MindBean bean) {
        String tempFieldId = bean.getTempFieldId();
        Map<String, Object> data = bean.getData();
        List<Map<String, String>> optionList = new ArrayList<>();
        String optionId = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId));
        String optionContent = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId+"_CONTENT"));
        String types = Util.null2String(MapUtil.getObjectIgnoreCase(data, buildTypeField(tempFieldId)));
        types = formatTypes(types);
        List<String> esotList = Arrays.asList(types.split(","));
        List<String> option = Arrays.asList(optionId.split(","));
        List<String> content = Arrays.asList(optionContent.split(","));

        for(int i = 0; i < content.size(); i++) {
            Map<String, String> optionMap = new HashMap<>();
            optionMap.put("name", Util.null2String(content.get(i)));
            if(esotList.size() > i && esotList.size() > 0) {
                optionMap.put("id", Util.null2String(option.get(i)));
                optionMap.put("type", uniformType(Util.null2String(esotList.get(i))));
            }
            optionList.add(optionMap);
        }
        return optionList;

    }

    /**
     * For each result row, joins the names of multiSelectValues entries whose dataId equals the
     * row's form_data_id as a Long and whose fieldId equals this field. Long.equals matches only
     * Long values, so both entries must hold Long values to match.
     */
    @Override
    public List<String> getCalendarData(CalendarBean bean) {
        List<String> result = new ArrayList<>();
        Long fieldId = bean.getFieldId();
        List<Map<String,Object>> resultDatas = bean.getResultDatas();
        List<Map<String,Object>> multiSelectValues = bean.getMultiSelectValues();
        for(Map<String, Object> resultData : resultDatas) {
            String formDataId = Util.null2String(resultData.get("form_data_id"));
            String name = multiSelectValues.stream().filter(s -> Util.getLongValue(formDataId).equals(s.get("dataId")) && fieldId.equals(s.get("fieldId"))).map(s -> Util.null2String(s.get("name"))).collect(Collectors.joining(","));
            result.add(name);
        }
        return result;
    }

    /**
     * Builds an id-to-name map from entries of this field, then reads each row's name by
     * form_data_id and removes one trailing comma. A row with no entry gets "". Collectors.toMap
     * throws IllegalStateException if two entries share an id.
     */
    @Override
    public List<String> getPhysicalCalendarData(CalendarBean bean) {
        List<String> result = new ArrayList<>();
        Long fieldId = bean.getFieldId();
        List<Map<String, Object>> resultDatas = bean.getResultDatas();
        List<Map<String, Object>> multiSelectValues = bean.getMultiSelectValues();
        Map<String, String> eligibleData = multiSelectValues.stream().filter(s -> {
            String fid = Util.null2String(s.get("fieldId"));
            return fieldId.equals(Util.getLongValue(fid));
        }).collect(Collectors.toMap(s -> s.get("id") + "", v -> Util.null2String(v.get("name"))));
        for (Map<String, Object> resultData : resultDatas) {
            String formDataId = Util.null2String(resultData.get("form_data_id"));
            String name = Util.null2String(eligibleData.get(formDataId));
            name = name.endsWith(",") ? name.substring(0, name.length() - 1) : name;
            result.add(name);
        }
        return result;
    }

    /**
     * Moves the type value stored at fieldId + "_obj" from oneData into location under subName.
     * The key is removed from oneData even when its value is null, and location is left alone in
     * that case.
     */
    protected void processMultiFieldValue(Map<String, Object> oneData, Map<String, Object> location, String fieldId, String subName) {
        String typeKey = buildTypeField(fieldId);
        Object value = oneData.get(typeKey);
        if(value != null) {
            location.put(subName, StringUtils.toString(value));
        }
        oneData.remove(typeKey);
    }

    /**
     * Builds item maps from parallel comma lists of ids, names and types. A non-null tenantKey
     * runs pass 0 to collect user and resource ids and fetch avatars, then pass 1 builds items
     * with a url. A null tenantKey starts at pass 1, so there is no avatar call and no url. An
     * empty idStr, or lists of different lengths, give an empty list: ids "1,2", names "A", types
     * "user,dept" give [].
     */
    protected List<Map<String,Object>> getHrmComboResultObj (String idStr,String name,String esot, String tenantKey) {
        ArrayList<Long> userIds = new ArrayList<>();
        List<Map<String,Object>> avatars = new ArrayList<>();
        List<Map<String,Object>> resultArray = new ArrayList<>();
        for (int j = (tenantKey == null ? 1 : 0); j < 2; j++) {
            if("".equals(idStr)) {continue;}
            String[] contents = idStr.split(",");
            // String.split drops trailing empty tokens, so names "A," count as one and fail the
            // equal-length check against two ids.
            String[] names = name.split(",");
            String[] esots = esot.split(",");
            if(esots.length == names.length && names.length == contents.length) {
                for (int i = 0; i < contents.length; i++) {
                    Map<String, Object> resultObj = new HashMap<>();
                    // Avatar matching uses the raw type before normalization; the item's type is
                    // normalized when written in pass 1.
                    if ("user".equals(esots[i]) || "resource".equals(esots[i])) {
                        if (j == 0) {
                            userIds.add(Util.getLongValue(contents[i]));
                        } else {
                            for (Map<String, Object> avatar : avatars) {
                                if (avatar.get("id").equals(contents[i])) {
                                    resultObj.put("url", avatar.get("url"));
                                }
                            }
                        }
                    }
                    if (j == 1) {
                        resultObj.put("name", names[i]);
                        resultObj.put("type", uniformType(esots[i]));
                        resultObj.put("id", contents[i]);
                        resultArray.add(resultObj);
                    }
                }
            }
            if (j == 0) {
                avatars = this.employeeUtil.getAvatarList(userIds, tenantKey);
            }
        }
        return resultArray;
    }

    /**
     * Lenient version of getHrmComboResultObj. It loops to the longest list and fills missing
     * positions with "" through getOrDefault, and it does not skip an empty idStr. Since
     * "".split(",") yields [""], empty ids, names and types produce one item whose id, name and
     * type are all "".
     */
    protected List<Map<String,Object>> getHrmComboResultObj2(String idStr, String name, String esot, String tenantKey) {
        ArrayList<Long> userIds = new ArrayList<>();
        List<Map<String,Object>> avatars = new ArrayList<>();
        List<Map<String,Object>> resultArray = new ArrayList<>();
        for (int j = (tenantKey == null ? 1 : 0); j < 2; j++) {
            String[] contents = idStr.split(",");
            String[] names = name.split(",");
            String[] esots = esot.split(",");
            int max = Math.max(contents.length, Math.max(names.length, esots.length));
            for (int i = 0; i < max; i++) {
                Map<String, Object> resultObj = new HashMap<>();
                // Raw type decides avatar handling; missing positions read as "" and are not
                // treated as users.
                if ("user".equals(getOrDefault(esots, i)) || "resource".equals(getOrDefault(esots, i))) {
                    if (j == 0) {
                        userIds.add(Util.getLongValue(getOrDefault(contents, i)));
                    } else {
                        for (Map<String, Object> avatar : avatars) {
                            if (avatar.get("id").equals(getOrDefault(contents, i))) {
                                resultObj.put("url", avatar.get("url"));
                            }
                        }
                    }
                }
                if (j == 1) {
                    resultObj.put("name", getOrDefault(names, i));
                    resultObj.put("type", uniformType(getOrDefault(esots, i)));
                    resultObj.put("id", getOrDefault(contents, i));
                    resultArray.add(resultObj);
                }
            }
            if (j == 0) {
                avatars = this.employeeUtil.getAvatarList(userIds, tenantKey);
            }
        }
        return resultArray;
    }

    /**
     * Returns "" for an index at or past the end, which lets lists of different lengths be walked
     * together; a negative index still throws.
     */
    public static String getOrDefault(String[] strings, int i) {
        if(i >= strings.length) {
            return "";
        }
        return strings[i];
    }

    /**
     * Maps user and resource to employee and dept to department, and returns other values,
     * including already-normalized ones, unchanged. Null stays null.
     */
    public static String uniformType(String type) {
        if(type == null) {
            return null;
        }
        switch (type) {
            case "user":
                return "employee";
            case "resource":
                return "employee";
            case "dept" :
                return "department";
            default :
                return type;
        }
    }

    /**
     * Builds an anchor whose onclick calls openHrmCard with the escaped id and a card kind, and
     * whose text is the HTML-escaped name. employee passes "inside". department and subcompany
     * pass their type plus a path option. organization, position and group pass only their type.
     * Any other type, including raw user or dept, gets no onclick. For type employee, id "12" and
     * name "A&B", the text is "A&amp;B" and the id argument is '12'.
     */
    public static String buildHrmHref(String type, String keys,String name) {
        // The id is embedded inside a single-quoted JS string in an HTML attribute, so it is
        // reduced to safe characters first; the name is HTML-escaped because it appears in the
        // title and as the link text.
        keys = escapeJsString(keys);
        name = escapeHtml(name);
        StringBuilder sb = new StringBuilder();
        sb.append("<a title=''").append(name).append("''");
        switch (type) {
            case "employee":
                sb.append(" onclick=\"openHrmCard({target:this}, '")
                        .append(keys)
                        .append("',")
                        .append("'").append("inside").append("','bs/hrm'")
                        .append(")");
                break;
            case "department":
                sb.append(" onclick=\"openHrmCard({target:this}, '")
                        .append(keys)
                        .append("',")
                        .append("'").append(type).append("','bs/hrm'")
                        .append(",{ path: 'card'}")
                        .append(")");
                break;
            case "subcompany":
                sb.append(" onclick=\"openHrmCard({target:this}, '")
                        .append(keys)
                        .append("',")
                        .append("'").append(type).append("','bs/hrm'")
                        .append(",{ path: 'card'}")
                        .append(")");
                break;
            case "organization":
                sb.append(" onclick=\"openHrmCard({target:this}, '")
                        .append(keys)
                        .append("',")
                        .append("'").append(type).append("','bs/hrm'")
                        .append(")");
                break;
            case "position":
                sb.append(" onclick=\"openHrmCard({target:this}, '")
                        .append(keys)
                        .append("',")
                        .append("'").append(type).append("','bs/hrm'")
                        .append(")");
                break;
            case "group":
                sb.append(" onclick=\"openHrmCard({target:this}, '")
                        .append(keys)
                        .append("',")
                        .append("'").append(type).append("','bs/hrm'")
                        .append(")");
                break;
            default:
                break;
        }
        sb.append("\">").append(name).append("</a>");
        return sb.toString();
    }

    /**
     * Replaces &, <, >, double quote and single quote with HTML entities and copies all other
     * characters. String.valueOf turns null into the text "null".
     */
    private static String escapeHtml(String text) {
        String value = String.valueOf(text);
        StringBuilder out = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String escapeJsString(String text) {
        String value = String.valueOf(text);
        StringBuilder out = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.') {
                out.append(c);
            } else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }

    /**
     * Names the companion column that stores item types: "f1" gives "f1_obj". Every physical read
     * and query column list depends on this naming.
     */
    public static String buildTypeField(String fieldName) {
        return fieldName + "_obj";
    }

    /**
     * No alias and no trailing comma: "f1" gives "f1,f1_obj".
     */
    public static String buildAllFieldName(String rawFieldName) {
        return buildAllFieldName(rawFieldName, "", false);
    }

    /**
     * With an alias and a trailing comma: "f1" and "t" give "t.f1,t.f1_obj,".
     */
    public static String buildAllFieldName(String rawFieldName, String tableAlias) {
        return buildAllFieldName(rawFieldName, tableAlias, true);
    }

    /**
     * Returns the value column and its type column, each prefixed with "alias." unless the alias
     * is empty. A null field name or null alias returns null.
     */
    public static String buildAllFieldName(String rawFieldName, String tableAlias, boolean hasEndComma) {
        if (rawFieldName == null || tableAlias == null) {
            return null;
        }
        if ("".equals(tableAlias)) {
            //do nothing
        } else {
            tableAlias = tableAlias + ".";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(tableAlias).append(rawFieldName).append(",");
        sb.append(tableAlias).append(buildTypeField(rawFieldName));
        if (hasEndComma) {
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Returns the raw type string unchanged. Every physical read of the type column passes through
     * here before splitting, so an overriding subclass can reformat types in one place.
     */
    public String formatTypes(String rawTypeStr) {
        return rawTypeStr;
    }




}
