/*
 * Rewrites, in place, the ids held by one form-layout component config so that they point at the
 * records created during an install. idMap holds one old-to-new id map per table name, and UIDMap
 * maps old option uids to new ones. Most field ids go through HandleObjField.getNewFieldId, while
 * sort, select, display and condition columns use the form_field map directly. Each section reads
 * one config key, replaces the ids it can map and puts the result back; mapped ids are written as
 * strings. For the top-level scalar ids, a new id that is missing or not positive leaves the old
 * value in place.
 */
package com.zalmevel.ebuilder.common.installer.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Deprecated
@Component
public class HandleNewFormLayout {

    /**
     * Supplies getNewFieldId, which resolves every field id that is not looked up straight in the
     * form_field map.
     */
    @Autowired
    private HandleObjField handleObjField;
    /**
     * Used only for the child options of each entry in options.
     */
    @Autowired
    private HandleFormLayout handleFormLayout;


    /**
     * Mutates config and returns nothing, so callers read the rewritten config afterwards; idMap
     * and UIDMap are read directly and must not be null.
     */
    public void handle(JSONObject config, Map<String,Map<Object,Object>> idMap, Map<String, String> UIDMap){

        Map<Object,Object> fieldMap = Util.null2Map(idMap.get("form_field"));
        Map<Object,Object> objMap = Util.null2Map(idMap.get("ebdf_obj"));
        Map<Object,Object> formMap = Util.null2Map(idMap.get("form"));
        Map<Object,Object> fieldOptionMap = Util.null2Map(idMap.get("field_option"));
        Map<Object,Object> subFormMap = Util.null2Map(idMap.get("sub_form"));


        //fieldId
        Long fieldId = config.getLong("fieldId") == null ? 0L : config.getLong("fieldId");
        // An absent fieldId becomes 0 and is still passed to getNewFieldId; only a positive result
        // replaces the value.
        Long newFieldId = handleObjField.getNewFieldId(idMap,fieldId);
        if (newFieldId != null && newFieldId > 0){
            config.put("fieldId",newFieldId + "");
        }

        //formId
        Long formId = config.getLong("formId") == null ? 0L : config.getLong("formId");
        // formMap is typed Map<Object,Object> and is queried with a Long, so the lookup matches
        // only if the map was filled with Long keys.
        Long newFormId = Util.getLongValue(formMap.get(formId));
        if (newFormId != null && newFormId > 0){
            config.put("formId",newFormId + "");
        }
        //sformId
        Long sformId = config.getLong("sformId") == null ? 0L : config.getLong("sformId");
        // sformId is resolved through the ebdf_obj map, not through the form map.
        Long newSformId = Util.getLongValue(objMap.get(sformId));
        if (newSformId != null && newSformId > 0){
            config.put("sformId",newSformId + "");
        }
        //subFormId
        Long subFormId = config.getLong("subFormId") == null ? 0L : config.getLong("subFormId");
        Long newSubFormId = Util.getLongValue(subFormMap.get(subFormId));
        if (newSubFormId != null && newSubFormId > 0){
            config.put("subFormId",newSubFormId + "");
        }
        //dataKey
        if (config.containsKey("dataKey") && "DataTable".equals(Util.null2String(config.get("componentKey")))){
            if (newFormId != null && newFormId > 0){
                config.put("dataKey","FORM_TD_" + Util.null2String(newSubFormId));
            }
        }
        //newSortColumn
        JSONArray newSortColumnArr = config.getJSONArray("newSortColumn");
        if (newSortColumnArr != null && newSortColumnArr.size() >0){
            for (int i = 0; i < newSortColumnArr.size(); i++){
                String fieldStr = newSortColumnArr.getString(i);
                String columnFieldId = fieldStr.split("_")[0];
                // System columns, as isSystemId defines them, keep their ids.
                if (!isSystemId(columnFieldId)){
                    String newColumnFieldId = Util.null2String(fieldMap.get(Util.getLongValue(columnFieldId)));
                    String newFieldStr = fieldStr.replace(columnFieldId + "_",newColumnFieldId + "_");
                    newSortColumnArr.set(i,newFieldStr);
                }
            }
            config.put("newSortColumn",newSortColumnArr);
        }
        //selectColumn
        JSONArray selectColumnArr = config.getJSONArray("selectColumn");
        if (selectColumnArr != null && selectColumnArr.size() >0){
            for (int i = 0; i < selectColumnArr.size(); i++){
                String fieldStr = selectColumnArr.getString(i);
                String columnFieldId = fieldStr.split("_")[0];
                if (!isSystemId(columnFieldId)){
                    String newColumnFieldId = Util.null2String(fieldMap.get(Util.getLongValue(columnFieldId)));
                    String newFieldStr = fieldStr.replace(columnFieldId + "_",newColumnFieldId + "_");
                    selectColumnArr.set(i,newFieldStr);
                }
            }
            config.put("selectColumn",selectColumnArr);
        }
        //fieldIds
        JSONArray fieldIdsArr = config.getJSONArray("fieldIds");
        if (fieldIdsArr != null && fieldIdsArr.size() >0){
            for (int i = 0; i < fieldIdsArr.size(); i++){
                String fieldStr = fieldIdsArr.getString(i);
                String columnFieldId = fieldStr.split("_")[0];
                // Only the literal name column is skipped here; every other prefix, including ids
                // that isSystemId treats as system, is looked up in the field map.
                if (!"name".equals(columnFieldId)){
                    String newColumnFieldId = Util.null2String(fieldMap.get(Util.getLongValue(columnFieldId)));
                    String newFieldStr = fieldStr.replace(columnFieldId + "_",newColumnFieldId + "_");
                    fieldIdsArr.set(i,newFieldStr);
                }
            }
            config.put("fieldIds",fieldIdsArr);
        }
        //orderContent
        JSONObject orderContentObject = config.getJSONObject("orderContent");
        if (orderContentObject != null && orderContentObject.size()>0){
            for (String key : orderContentObject.keySet()){
                // Only the fieldId, content and property keys are rewritten; putting a value into
                // an existing key during the keySet loop replaces the value without changing the
                // key set.
                if ("fieldId".equals(key)){//fieldId
                    orderContentObject.put("fieldId",Util.null2String(handleObjField.getNewFieldId(idMap,Util.getLongValue(orderContentObject.getString(key)))));
                }else if ("content".equals(key)){//content
                    String value = orderContentObject.getString(key);
                    // A content such as "C_1234567 desc" yields the id 1234567 from the first
                    // space-separated token, and every occurrence of that id in the value is
                    // replaced.
                    if (value.startsWith("C_")){
                        String orderFieldId = value.split(" ")[0].replace("C_","");
                        orderContentObject.put("content",value.replace(orderFieldId,Util.null2String(handleObjField.getNewFieldId(idMap,Util.getLongValue(orderFieldId)))));
                    }
                }else if ("property".equals(key)){//property 排序字段名
                    String value = orderContentObject.getString(key);
                    // Built-in column names such as name, id or create_time are left as they are;
                    // any other property is treated as a numeric field id.
                    if (!isSystemName(value)){
                        orderContentObject.put("property",Util.null2String(handleObjField.getNewFieldId(idMap,Util.getLongValue(value))));
                    }
                }
            }
            config.put("orderContent",orderContentObject);
        }
        //filterParams
        JSONObject filterParamsObject = config.getJSONObject("filterParams");
        // Processed only when filterFormDatas is present; the whole object is then stored back as
        // a JSON string rather than as an object.
        if(filterParamsObject != null && filterParamsObject.size() > 0 && filterParamsObject.containsKey("filterFormDatas")){
            //filterFormDatas
            JSONArray filterFormDatasArr = filterParamsObject.getJSONArray("filterFormDatas");
            if (filterFormDatasArr != null && filterFormDatasArr.size() >0){
                for (int i = 0; i < filterFormDatasArr.size(); i++){
                    JSONObject object = filterFormDatasArr.getJSONObject(i);
                    //fieldId
                    Long objectFieldId  = object.containsKey("fieldId") ? object.getLong("fieldId") : 0L ;
                    if (objectFieldId != null && objectFieldId > 0){
                        object.put("fieldId",Util.null2String(handleObjField.getNewFieldId(idMap,objectFieldId)));
                    }
                    //sourceFile
                    Long objectSourceFile  = object.containsKey("sourceFile") ? object.getLong("sourceFile") : 0L ;
                    if (objectSourceFile != null && objectSourceFile > 0) {
                        object.put("sourceFile", Util.null2String(handleObjField.getNewFieldId(idMap, objectSourceFile)));
                    }
                    //ids
                    if (object.containsKey("ids") && object.getJSONArray("ids").size() > 0){ //ids
                        JSONArray idsArr = object.getJSONArray("ids");
                        for (int j = 0; j < idsArr.size(); j++){
                            // In filterParams, the ids array holds option ids directly, and each
                            // positive one is replaced from the field_option map.
                            Long fieldOptionId = Util.getLongValue(idsArr.get(j));
                            if (fieldOptionId > 0){
                                idsArr.set(j,Util.null2String(fieldOptionMap.get(fieldOptionId)));
                            }
                        }
                    }
                }
            }
            config.put("filterParams",filterParamsObject.toJSONString());
        }
        //filterQueryParams
        JSONObject filterQueryParamsObject = config.getJSONObject("filterQueryParams");
        if (filterQueryParamsObject != null && filterQueryParamsObject.size() > 0){
            //filterFormDatas
            if (filterQueryParamsObject.containsKey("filterFormDatas")) {
                JSONArray filterFormDatasArr = filterQueryParamsObject.getJSONArray("filterFormDatas");
                if (filterFormDatasArr != null && filterFormDatasArr.size() > 0) {
                    for (int i = 0; i < filterFormDatasArr.size(); i++) {
                        JSONObject object = filterFormDatasArr.getJSONObject(i);
                        //fieldId
                        Long objectFieldId = object.containsKey("fieldId") ? object.getLong("fieldId") : 0L;
                        if (objectFieldId != null && objectFieldId > 0) {
                            String newObjectFieldId = Util.null2String(handleObjField.getNewFieldId(idMap, objectFieldId));
                            object.put("fieldId", newObjectFieldId);
                            //freezeComponentKey = component_FormField1620892963914_1620892963914
                            if(object.containsKey("freezeComponentKey") && Util.null2String(object.get("freezeComponentKey")).contains(objectFieldId+"")){
                                object.put("freezeComponentKey",Util.null2String(object.get("freezeComponentKey")).replace(objectFieldId+"",newObjectFieldId));
                            }
                        }
                        //sourceFile
                        Long objectSourceFile = object.containsKey("sourceFile") ? object.getLong("sourceFile") : 0L;
                        if (objectSourceFile != null && objectSourceFile > 0) {
                            object.put("sourceFile", handleObjField.getNewFieldId(idMap, objectSourceFile)+"");
                        }
                        if (object.containsKey("ids") && object.getJSONArray("ids").size() > 0) { //ids
                            JSONArray idsArr = object.getJSONArray("ids");
                            for (int j = 0; j < idsArr.size(); j++) {
                                // Here each ids entry is an object, and only its id member is
                                // remapped.
                                JSONObject idObject = idsArr.getJSONObject(j);
                                Long fieldOptionId = Util.getLongValue(idObject.get("id"));
                                if (fieldOptionId > 0) {
                                    idObject.put("id", Util.null2String(fieldOptionMap.get(fieldOptionId)));
                                }
                            }
                        }
                    }
                }
            }
            //formId
            if (filterQueryParamsObject.containsKey("formId")){
                Long queryFormId = filterQueryParamsObject.getLong("formId");
                if (queryFormId != null && queryFormId > 0){
                    filterQueryParamsObject.put("formId",formMap.get(queryFormId)+"");
                }
            }
            // Like filterParams, this object is stored back as a JSON string.
            config.put("filterQueryParams",filterQueryParamsObject.toJSONString());
        }
        //options
        JSONArray optionsArray = config.getJSONArray("options");
        // Processed options are collected into a new array, in their original order, which
        // replaces options.
        JSONArray newoptionsArray = new JSONArray();
        if (optionsArray != null && optionsArray.size() > 0 ){
            for (int i = 0 ; i < optionsArray.size(); i++){
                JSONObject option = optionsArray.getJSONObject(i);
                //selectionId
                Long selectionId = option.getLong("selectionId") == null ? 0L : option.getLong("selectionId") ;
                Long newSelectionId = 0L;
                // Scans every field_option key; only a Long key equal to selectionId matches, and
                // a match replaces the default 0 with the mapped value.
                for (Object key : fieldOptionMap.keySet()) {
                    if (key instanceof Long && key.equals(selectionId)) {
                        newSelectionId = (Long)fieldOptionMap.get(key);
                    }
                }
                if (newSelectionId != null && newSelectionId > 0 ){
                    option.put("selectionId",newSelectionId + "");
                }
                //fieldId
                Long optionFieldId = option.getLong("fieldId") == null ? 0L : option.getLong("fieldId") ;
                Long optionNewFieldId = handleObjField.getNewFieldId(idMap,optionFieldId);
                if (optionNewFieldId != null && optionNewFieldId > 0 ){
                    option.put("fieldId",optionNewFieldId + "");
                }
                //uid
                if (option.containsKey("uid") && UIDMap.containsKey(Util.null2String(option.get("uid")))){
                    String newUid = UIDMap.get(Util.null2String(option.get("uid")));
                    option.put("uid",newUid);
                }
                //子选项
                handleFormLayout.doSelectFieldChildOption(fieldOptionMap,idMap,option,UIDMap);

                newoptionsArray.add(option);
            }
            config.put("options",newoptionsArray);
        }
        //relateField
        JSONObject relateFieldMap = JSONObject.parseObject(Util.null2String(config.get("relateField")));
        if (relateFieldMap != null){
            //key
            Long oldRelateKey = Util.getLongValue(relateFieldMap.get("key"));
            // key is remapped only when it is a positive id, while fieldId is always passed to
            // getNewFieldId, with 0 standing for an absent value.
            if (oldRelateKey > 0){
                Long newRelateKey = handleObjField.getNewFieldId(idMap,oldRelateKey);
                if (newRelateKey != null && newRelateKey > 0 ){
                    relateFieldMap.put("key",newRelateKey + "");
                }
            }

            //fieldId
            Long oldRelateFieldId = relateFieldMap.getLong("fieldId") == null ? 0L : relateFieldMap.getLong("fieldId") ;
            Long newRelateFieldId = handleObjField.getNewFieldId(idMap,oldRelateFieldId);
            if (newRelateFieldId != null && newRelateFieldId > 0 ){
                relateFieldMap.put("fieldId",newRelateFieldId + "");
            }
            config.put("relateField",relateFieldMap);
        }
        //condition
        JSONObject conditionObject = config.getJSONObject("condition");
        // Condition fields are resolved through the form_field map directly rather than through
        // getNewFieldId.
        if (conditionObject != null && conditionObject.size() > 0 && conditionObject.containsKey("fields")){
            JSONArray fields = conditionObject.getJSONArray("fields");
            if (fields != null && fields.size() > 0) {
                for (int i = 0; i < fields.size(); i++) {
                    JSONObject field = fields.getJSONObject(i);
                    // fieldId
                    Long oldFieldId = field.containsKey("fieldId") ? Util.getLongValue(field.get("fieldId")) : 0L;
                    if (oldFieldId > 0) {
                        field.put("fieldId", Util.null2String(fieldMap.get(oldFieldId)));
                    }
                    // values 选择框/按钮多选
                    if (field.containsKey("values") && field.getJSONArray("values").size() > 0) {
                        JSONArray values = field.getJSONArray("values");
                        for (int j = 0; j < values.size(); j++) {
                            String v = Util.null2String(values.get(j));
                            if (UIDMap.containsKey(v)) {
                                values.set(j, UIDMap.get(v));
                            }
                        }
                        field.put("values", values);
                    }
                }
            }
            config.put("condition",conditionObject);
        }
    }

    /**
     * Treats the four listed ids and any numeric id below 100000 as system columns; for example,
     * "5" is system and "1234567" is not. The string must parse as a long.
     */
    public static boolean isSystemId(String columnFieldId){
        if ("100000000".equals(columnFieldId) || "100000001".equals(columnFieldId)
                || "1000000002".equals(columnFieldId)|| "1000000003".equals(columnFieldId) || Long.valueOf(columnFieldId) < 100000L ){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Matches the built-in column names exactly and case-sensitively.
     */
    public static boolean isSystemName(String columnFieldName){
        if ("name".equals(columnFieldName) || "creator".equals(columnFieldName)
            || "updater".equals(columnFieldName) || "create_time".equals(columnFieldName)
            || "update_time".equals(columnFieldName) || "id".equals(columnFieldName)){
            return true;
        }else{
            return false;
        }
    }


}
