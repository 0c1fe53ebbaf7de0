/*
 * Resolves the stored configuration of button actions into values for one record. handerActions
 * walks every action of every button and rewrites either its url JSON or its params JSON in place,
 * using values read from the record. Plain links go through handerUrl. Field links (urlType "1",
 * or urlLinkType "1" inside the url JSON) go through handerFieldUrl with a row map fetched
 * beforehand. Every other action goes through handerParams. Each of these paths reads the record
 * id from params["dataId"] on its own, and both url paths parse the url through parseUrlObject.
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.enums.ButtonActionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ButtonActionUtil {

    @Autowired
    private DataDao dataDao;

    @Autowired
    private FieldsUtil fieldsUtil;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private DataService dataService;

    @Autowired
    private VformUtil vformUtil;

    private static final Logger log = LoggerFactory.getLogger(ButtonActionUtil.class);

    public List<ButtonWithAction> handerActions(Map<String, Object> params, List<ButtonWithAction> buttonWithActions, SimpleEmployee user) {
        Long objId = Util.getLongValue(Util.null2String(params.get("objId")), 0L);
        Long dataId = Util.getLongValue((String) params.get("dataId"));
        // obj and ebdfData are fetched once for all buttons, and only when dataId is a valid id;
        // otherwise they stay null and the field-link branch has no row data to read.
        Obj obj = Util.validId(Util.getLongValue(dataId)) ? objDao.selectByPrimaryKey(objId,user.getTenantKey()) : null;
        EbdfData ebdfData = Util.validId(Util.getLongValue(dataId)) ? dataDao.getSystemFieldValueById(Util.getLongValue(dataId), user.getTenantKey()) : null;
        for (ButtonWithAction buttonWithAction : buttonWithActions) {
            List<ButtonAction> actions = buttonWithAction.getActions();
            for (int i = 0; i < actions.size(); i++) {
                Long actionId = actions.get(i).getId();
                String actionType = Util.null2String(actions.get(i).getActionType());
                String url = Util.null2String(actions.get(i).getUrl());
                String paramsUrl = Util.null2String(actions.get(i).getParams());
                String urlType = Util.null2String(actions.get(i).getUrlType());
                Long urlFieldId = actions.get(i).getUrlFieldId();
                // A urlLinkType inside the url JSON overrides the action's own urlType, e.g.
                // urlType "0" with a url of {"urlLinkType":"1"} takes the field-link branch.
                JSONObject urlObject = parseUrlObject(url);
                if (Util.isNotEmpty(urlObject) && Util.isNotEmpty(urlObject.get("urlLinkType"))){
                    urlType = Util.null2String(urlObject.get("urlLinkType"));
                }
                // Plain links are those with urlType "0" or empty and a non-empty url, excluding
                // reply and viewLogs actions, whose url is left untouched and whose params go
                // through handerParams in the last branch.
                if (!"reply".equals(actionType) && !"viewLogs".equals(actionType) && !"".equals(url) && ("0".equals(urlType) || Util.isEmpty(urlType))) {
                    url = handerUrl(params, user, url,actionId); //按钮的url，需要转换掉参数类型的值
                } else if (!"reply".equals(actionType) && !"viewLogs".equals(actionType) && !"".equals(url) && "1".equals(urlType)) {
                    // Row values come from the vform store when the object is a vform, otherwise
                    // from the form data behind ebdfData; a failure there is logged and leaves
                    // dataInfo empty, so handerFieldUrl gets no field values.
                    boolean isVform = Util.isNotEmpty(objId) && VformUtil.checkVformByObj(obj);
                    Map<String, Object> dataInfo = new HashMap<>();
                    if (isVform){
                        dataInfo = vformUtil.getDataById(obj, Util.null2String(dataId));
                    }else {
                        if (Util.isNotEmpty(ebdfData)) {
                            Long formDataId = ebdfData.getFormDataId();
                            try {
                                Map<String, String> dataInfoByFormDataId = dataService.getDataInfoByFormDataId(Util.getLongValue(dataId), formDataId, null, user,ebdfData);
                                dataInfo.putAll(dataInfoByFormDataId);
                            } catch (Exception e) {
                                log.error("按钮接口获取表单数据报错：", e);
                            }
                        }
                    }

                    url = handerFieldUrl(params, user, url,urlFieldId,dataInfo); //统一处理字段跳转的url，需要拼接pageId、pageName等参数
                } else {
                    // Every remaining action (reply, viewLogs, an empty url or any other urlType)
                    // keeps its url and only has its params resolved.
                    paramsUrl = handerParams(params, user, paramsUrl,actionId);
                }

                // A logic-flow action carries its flow definition as JSON in the url, so the
                // resolved url is also parsed into the action's execLogicFlow object.
                if(Util.isNotEmpty(url) && ButtonActionTypeEnum.ExecLogicFlow.name().equals(actionType)){
                    actions.get(i).setExecLogicFlow(JSONObject.parseObject(url));
                }
                // Both fields are written back even when unchanged, so the caller's action objects
                // themselves hold the resolved values and the returned list is the same one passed
                // in.
                actions.get(i).setUrl(url);
                actions.get(i).setParams(paramsUrl);
            }

        }

        return buttonWithActions;
    }


    /**
     * Turns a JSON array of parameter configs into a JSON array of {name, value} pairs; empty
     * input is returned as is, and input that parses to something other than an array yields "[]".
     */
    public String handerParams(Map<String, Object> params, SimpleEmployee user, String paramsUrl,Long actionId) {
        Long dataId = Util.getLongValue((String) params.get("dataId"));
        Long formDataId = objDao.getFormDataId(user.getTenantKey(),dataId);
        List<Map<String, Object>> paramsObjectNew = new ArrayList<>();// 返回新的列表
        if (Util.isEmpty(paramsUrl)) return paramsUrl;

        Object parse = JSON.parse(paramsUrl);
        List<Map<String, Object>> paramsList = null;
        if (parse instanceof List) {
            paramsList =  (List<Map<String, Object>>) parse;
        }

        if (!Util.isEmpty(paramsList)) {
            // Row values are fetched once per call and keyed by field name; a missing dataId is
            // queried as 0.
            Map<String, String> dataInfo = dataService.getDataInfoByFormDataId(Util.isEmpty(dataId)? 0L:dataId, formDataId, user);
            for (int i = 0; i < paramsList.size(); i++) {
                Map<String, Object> paramMap = new HashMap<>();
                Map<String, Object> configMap = paramsList.get(i);
                String nameType = Util.null2String(configMap.get("nameType"));
                String valueType = Util.null2String(configMap.get("type"));
                String name = Util.null2String(configMap.get("name"));
                String fieldValue = "";
                String value = "";
                String componentKey = "";
                Field fieldInfo = null;
                String fieldName = "";
                if ("FORMFIELDS".equals(valueType)) {
                    // Form-field parameters are dropped from the result entirely when the record
                    // id is -1, since there is no row to read.
                    if (dataId.equals(-1L)) continue;
                    if (configMap.get("value") instanceof Map) {
                        Map valueMap = (Map) configMap.get("value");
                        value = Util.null2String(valueMap.get("id"));
                        fieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(value), user.getTenantKey());
                        fieldName = fieldsUtil.getFieldName(value, user);
                    }
                    if (!Util.isEmpty(fieldInfo)) {
                        componentKey = fieldInfo.getComponentKey();
                    }

                    // For components in ListComponentKeyUtil.componentKeyList the value is the
                    // comma-joined ids of the selected options, e.g. rows with ids 5 and 7 give
                    // "5,7"; the trailing comma is cut only when something was appended.
                    if (ListComponentKeyUtil.componentKeyList.contains(componentKey)) {

                        List<Map<String, Object>> multiSelectValues = objDao.getMultiSelectValues(formDataId, Long.parseLong(value),user.getTenantKey());
                        if (!Util.isEmpty(multiSelectValues)) {
                            for (int j = 0; j < multiSelectValues.size(); j++) {
                                fieldValue += multiSelectValues.get(j).get("id") + ",";
                            }
                        }
                        if (!"".equals(fieldValue)) {
                            fieldValue = fieldValue.substring(0, fieldValue.length() - 1);
                        }
                    }else {
                        fieldValue = Util.null2String(dataInfo.get(fieldName));
                    }
                } else {
                    // Any other parameter type passes its configured value through as a string.
                    fieldValue = Util.null2String(configMap.get("value"));
                }
                paramMap.put("name", name);
                paramMap.put("value", fieldValue);
                // dataId转formDataId、requestId
                if ("id".equals(name) && "dataId".equals(nameType)) {
                    Long formDataIdTemp = objDao.getFormDataId(user.getTenantKey(), Util.getLongValue(Util.null2String(fieldValue),0L));
                    Map<String, String> map = dataDao.getFlowIdAndFlowStatusByDataId(user.getTenantKey(), Util.getLongValue(fieldValue, -1L));

                    if (!Objects.isNull(map) && map.containsKey("requestId")) {
                        Map<String, Object> paramMapTemp = new HashMap<>();
                        paramMapTemp.put("name","requestId");
                        paramMapTemp.put("value",Util.null2String(map.get("requestId")));
                        // 添加转换后的数据到paramsObjectNew
                        paramsObjectNew.add(paramMapTemp);
                    }

                    if (!Util.isEmpty(formDataIdTemp)) {
                        Map<String, Object> paramMapTemp = new HashMap<>();
                        paramMapTemp.put("name","formDataId");
                        paramMapTemp.put("value",Util.null2String(formDataIdTemp));
                        // 添加转换后的数据到paramsObjectNew
                        paramsObjectNew.add(paramMapTemp);
                    }

                }
                // 添加转换后的数据到paramsObjectNew
                paramsObjectNew.add(paramMap);
            }
        }
        return JSON.toJSONString(paramsObjectNew);
    }

    /**
     * Rewrites a link's url JSON by resolving each parameter to a concrete value and recording
     * where the click came from in ownParams; a url that does not give a non-empty object is
     * returned unchanged.
     */
    private String handerUrl(Map<String, Object> params, SimpleEmployee user, String url, Long actionId) {
        JSONObject urlObject = parseUrlObject(url);
        // The original parameter config is kept in paramsRaw, copied through a JSON round trip so
        // that replacing params later does not alter it; an existing paramsRaw is never
        // overwritten, so repeated resolution keeps the first config.
        if(Util.isNotEmpty(urlObject) && Util.isEmpty(urlObject.get("paramsRaw")) &&  Util.isNotEmpty(urlObject.get("params")) && urlObject.get("params") instanceof List){
            urlObject.put("paramsRaw",JSONArray.parseArray(JSONObject.toJSONString(urlObject.get("params"))));
        }
        Long dataId = Util.getLongValue((String) params.get("dataId"));
        // A dataId of 0 means no record and becomes -1, which is also the value openSourceId then
        // reports.
        if(dataId==0){
            dataId =-1L;
        }
        if (!Util.isEmpty(urlObject)) {
            List<Map<String, Object>> paramsObject = (List<Map<String, Object>>) urlObject.get("params");
            List<Map<String, Object>> paramsObjectNew = new ArrayList<>();// 返回新的列表
            if (!Util.isEmpty(paramsObject)) {
                Long formDataId = objDao.getFormDataId(user.getTenantKey(),dataId);
                Map<String, String> dataInfo = dataService.getDataInfoByFormDataId(dataId, formDataId, user);
                for (int i = 0; i < paramsObject.size(); i++) {
                    Map<String, Object> paramMap = new HashMap<>();
                    String nameType = Util.null2String(paramsObject.get(i).get("nameType"));
                    String type = Util.null2String(paramsObject.get(i).get("type"));
                    String name = "";
                    String value = "";
                    // Only these name types are kept; a parameter with any other nameType is left
                    // out of the new list.
                    if ("fixed".equals(nameType) || "".equals(nameType) || "approval".equals(nameType) || "dataId".equals(nameType)) {
                        name = Util.null2String(paramsObject.get(i).get("name"));
                        // Fixed values are trimmed and then have system variables substituted by
                        // SystemVariableParser.
                        if ("fixed".equals(type) || "".equals(type)) {
                            value = Util.null2String(paramsObject.get(i).get("value")).trim();
                            value = SystemVariableParser.parse(value);//解析系统变量
                        } else {
                            if (paramsObject.get(i).get("value") instanceof Map) {
                                Map fieldMap = (Map) paramsObject.get(i).get("value");
                                String fieldId = Util.null2String(fieldMap.get("id"));
                                String fieldKey = FieldsUtil.getSystemKeyById(fieldId);
                                // For a field reference, approval parameters pass the field id
                                // itself, while other types look up the row value under the system
                                // key that FieldsUtil maps that id to.
                                if ("approval".equals(type)) {
                                    value = fieldId;
                                } else {
                                    value = Util.null2String(dataInfo.get(fieldKey));
                                }
                            } else {
                                value = (String) paramsObject.get(i).get("value");
                            }
                        }
                        paramMap.put("name", name);
                        paramMap.put("value", value);
                        // 添加转换后的数据到paramsObjectNew
                        paramsObjectNew.add(paramMap);
                    }
                }
                // params is replaced only when the config had parameters; an empty or absent list
                // stays as it was.
                urlObject.put("params", paramsObjectNew);
            }
            // ownParams marks the link as opened from a button, with the record id and the action
            // id as source and target, e.g. openSourceId "-1" for a new record.
            Map ownParams = new HashMap();
            ownParams.put("openSource","button");
            ownParams.put("openSourceId",dataId+"");
            ownParams.put("targetConditionId",actionId+"");
            urlObject.put("ownParams",ownParams);
            return urlObject.toString();
        } else {
            return url;
        }

    }
    // A url that is not a JSON object gives an empty object instead of an exception.
    private static JSONObject parseUrlObject(String url) {
        try {
            return JSONObject.parseObject(Util.null2String(url));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * 字段链接 处理params
     */
    private String handerFieldUrl(Map<String, Object> params, SimpleEmployee user, String url, Long urlFieldId,Map<String, Object> dataInfo) {
        // Turns a field link into a LINK page whose target is taken from the record's value for
        // the link field; a url that does not give a non-empty object is returned unchanged.
        JSONObject urlObject = parseUrlObject(url);
        Long dataId = Util.getLongValue((String) params.get("dataId"));
        if (dataId == 0) {
            dataId = -1L;
        }

        if (!Util.isEmpty(urlObject)) {
            if (Util.isEmpty(urlObject.get("paramsRaw")) &&  Util.isNotEmpty(urlObject.get("params")) && urlObject.get("params") instanceof List){
                urlObject.put("paramsRaw",JSONArray.parseArray(JSONObject.toJSONString(urlObject.get("params"))));
            }
            // A urlFieldId inside the url JSON takes precedence over the one stored on the action.
            if (Util.isNotEmpty(urlObject.get("urlFieldId"))) {
                urlFieldId =  Util.getLongValue(Util.null2String(urlObject.get("urlFieldId")));
            }
            String fieldName ="";
                fieldName = fieldsUtil.getFieldName(StringUtils.toString(urlFieldId), user);

            JSONObject pageObject =  urlObject.getJSONObject("page");
            pageObject.put("pageType","LINK");
            if(Util.isNotEmpty(dataInfo)) {
                // pageId and pageName get the same value: the row value under the field's name,
                // with the value under the bare field id given to Util.emptyOr as the alternative.
                pageObject.put("pageId", Util.emptyOr(Util.null2String(dataInfo.get(fieldName)),Util.null2String(dataInfo.get(Util.null2String(urlFieldId)))));
                pageObject.put("pageName", Util.emptyOr(Util.null2String(dataInfo.get(fieldName)),Util.null2String(dataInfo.get(Util.null2String(urlFieldId)))));
            }else{
                pageObject.put("pageId","");
                pageObject.put("pageName","");
            }
            urlObject.put("page",pageObject);
            // The link's parameters are cleared because the target comes from the field value; the
            // original list survives in paramsRaw.
            urlObject.put("params",new ArrayList<>());
            return urlObject.toString();
        } else {
            return url;
        }
    }

    // 获取字段值
    private String getFieldValue(Long dataId,String fieldId, SimpleEmployee user){
        // Reads one field of one record as a string; -1 stands for no record and yields "", as
        // does a field id without a field definition.
        if (dataId.equals(-1L)) return "";
        Map<String, Object> dataInfo = (Map<String, Object>) Util.emptyOr(dataDao.getDataByDataId(user.getTenantKey(), dataId),new HashMap<>());
        Map<String, Object> fieldInfo = fieldDao.getFieldById(Long.parseLong(fieldId),user.getTenantKey());
        if (Util.isEmpty(fieldInfo)) return "";
        Long formDataId = dataDao.getFormDataId(user.getTenantKey(),dataId);
        String fieldName = fieldsUtil.getFieldName(fieldId, user);
        String componentKey = (String) fieldInfo.get("componentKey");
        String fieldValue = "";
        // 特殊字段
        if("CheckBox".equals(componentKey)||"Employee".equals(componentKey)||"Department".equals(componentKey)||"Ebuilder".equals(componentKey)||"FileComponent".equals(componentKey)||ListComponentKeyUtil.componentKeyList.contains(componentKey)){
            // 多值字段
            List<Map<String, Object>> multiSelectValues = dataDao.getMultiSelectValues(formDataId, Util.getLongValue(fieldId,-1L), user.getTenantKey());
            // Multi-value components (check boxes, employees, departments, Ebuilder references,
            // files and list components) give their selected ids joined by commas, e.g. "3,8".
            if(multiSelectValues!=null&& multiSelectValues.size()>0){
                for (int i = 0; i < multiSelectValues.size(); i++) {
                    fieldValue += multiSelectValues.get(i).get("id")+",";
                }
                if (!"".equals(fieldValue)) {
                    fieldValue = fieldValue.substring(0, fieldValue.length() - 1);
                }
            }
        }else if("TextArea".equals(componentKey)){
            // For text areas the row holds the id of a separate text record, which is resolved to
            // the actual text; blank text leaves the value "".
            String textAreaId = Util.null2String(dataInfo.get(fieldName));
            String textAreaValue = objDao.getFormDataTextById(Util.getLongValue(textAreaId, -1L), user.getTenantKey());
            if (StringUtils.isNotBlank(textAreaValue)) {
                fieldValue = textAreaValue;
            }
        }else{
            // 其他字段
            if(!"2".equals(Util.null2String(fieldId))) {
                // All other components return the row value under the field's name, converted by
                // StringUtils.toString.
                return StringUtils.toString(dataInfo.get(fieldName));
            }else{
                fieldValue = StringUtils.toString(dataInfo.get(fieldName));
            }
        }
        return fieldValue;
    }
}
