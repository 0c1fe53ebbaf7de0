/*
 * Rewrites the ids inside a form layout tree so that it points at the ids assigned on import.
 * handle walks the layout array depth-first and runs replaceFormLayoutValue on every node. That
 * method swaps option uids and condition values through UIDMap, recurses into start and end, and
 * passes each option to doSelectFieldChildOption. doSelectFieldChildOption remaps child
 * selectionId and parent through the field_option map, fieldId through
 * EbCommonHandleObjField.getNewFieldId and uid through UIDMap, then recurses into grandchildren.
 * JSON objects are changed in place, and the rebuilt arrays hold the same objects in the same
 * order.
 */
package com.zalmevel.ebuilder.form.installer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonHandleFormLayout {

    /**
     * Supplies getNewFieldId, the lookup doSelectFieldChildOption uses for child fieldId values.
     */
    @Autowired
    private EbCommonHandleObjField ebCommonhandleObjField;

    public void handle(JSONArray layoutDetails,
                       Map<String, Map<Object, Object>> idMap,Map<String,String> UIDMap) {
        for (int i = 0; i < layoutDetails.size(); i++) {
            JSONObject ld = layoutDetails.getJSONObject(i);
            // A node with a non-empty layoutDetail array is a container: its own values are
            // remapped first, then its children are walked with the same maps. Leaf nodes instead
            // also get their selects entries remapped.
            if(ld.containsKey("layoutDetail")&&ld.getJSONArray("layoutDetail").size()>0){
                ld = replaceFormLayoutValue(ld, idMap,UIDMap);
                handle(ld.getJSONArray("layoutDetail"), idMap,UIDMap);
            }else {
                ld = replaceFormLayoutValue(ld, idMap,UIDMap);
                // Each select goes through the same replacement as a layout node, so its options,
                // condition, start and end are remapped too.
                JSONArray selects = ld.getJSONArray("selects");
                JSONArray newSelects=new JSONArray();
                if (selects!=null&&selects.size()>0) {
                  for (int b=0;b<selects.size();b++){
                      JSONObject select = selects.getJSONObject(b);
                      select=replaceFormLayoutValue(select,idMap,UIDMap);
                      newSelects.add(select);
                  }
                    ld.put("selects", newSelects);
                }
            }
        }
    }


    /*替换字段，选项 相关id*/
    public JSONObject replaceFormLayoutValue(JSONObject layoutDetails, Map<String, Map<Object, Object>> idMap,Map<String,String> UIDMap) {
        // Old-to-new option id map, handed to doSelectFieldChildOption for every option.
        Map<Object, Object> fieldOptionMap = Util.null2Map(idMap.get("field_option"));
        JSONArray optionsArray = layoutDetails.getJSONArray("options");
        JSONArray newoptionsArray=new JSONArray();
        if (optionsArray != null && optionsArray.size() > 0) {
            for (int i=0;i<optionsArray.size();i++){
                JSONObject option=optionsArray.getJSONObject(i);
                // A uid is swapped only when UIDMap holds its string form; unknown uids stay as
                // they are.
                if(option.containsKey("uid")&&UIDMap.containsKey(Util.null2String(option.get("uid")))){
                    String newUid=UIDMap.get(Util.null2String(option.get("uid")));
                    option.put("uid",newUid);
                }
                doSelectFieldChildOption(fieldOptionMap,idMap,option,UIDMap);
                newoptionsArray.add(option);
            }
            layoutDetails.put("options", newoptionsArray);
        }
        
        JSONObject conditionObject = layoutDetails.getJSONObject("condition");
        
        if (conditionObject != null&&conditionObject.size()>0) {
            if(conditionObject.containsKey("fields")){
                JSONArray fields = conditionObject.getJSONArray("fields");
                if(fields!=null&&fields.size()>0){
                    for (int i=0;i<fields.size();i++){
                        JSONObject field=fields.getJSONObject(i);
                        // Each condition value is compared as a string and replaced only on a
                        // match, so values ["a1", 5] with UIDMap {a1: b7} become ["b7", 5].
                        if(field.containsKey("values")&&field.getJSONArray("values").size()>0){
                            JSONArray values = field.getJSONArray("values");
                            for(int j=0;j<values.size();j++){
                                String v = Util.null2String(values.get(j));
                                if(UIDMap.containsKey(v)){
                                    values.set(j,UIDMap.get(v));
                                }
                            }
                            field.put("values",values);
                        }
                    }
                }
                layoutDetails.put("condition", conditionObject);
            }
        }
        JSONObject startObject = layoutDetails.getJSONObject("start");
        if (startObject != null&&startObject.size()>0) {
            // start and end are treated as full layout nodes, so their options, conditions and
            // nested start or end are remapped recursively.
            startObject = replaceFormLayoutValue(startObject, idMap,UIDMap);
            layoutDetails.put("start", startObject);
        }
        JSONObject endObject = layoutDetails.getJSONObject("end");
        if (endObject != null&&endObject.size()>0) {
            endObject = replaceFormLayoutValue(endObject, idMap,UIDMap);
            layoutDetails.put("end", endObject);
        }
        return layoutDetails;
    }

    /*替换选项child节点的相关id*/
    public void doSelectFieldChildOption( Map<Object, Object> fieldOptionMap, Map<String, Map<Object, Object>> idMap,JSONObject option,Map<String,String> UIDMap){
        JSONArray children = option.getJSONArray("children");
        JSONArray newChildren=new JSONArray();
       if(children!=null&&children.size()>0){//处理多级联动子选项字段
         for(int j=0;j<children.size();j++){
             JSONObject child=children.getJSONObject(j);
             //替换存库的选项id
             Long childSelectionId = child.getLong("selectionId") == null ? 0l : child.getLong("selectionId");
             Long newChildSelectionId=0l;
             // Only Long keys can match, because Long.equals is false for an Integer or String
             // holding the same number; the matched value is cast to Long.
             for (Object key : fieldOptionMap.keySet()) {
                 if (key instanceof Long) {
                     if (key.equals(childSelectionId)){
                         newChildSelectionId=(Long) fieldOptionMap.get(key);
                     }
                 }
             }
             // A missing or unmatched selectionId leaves newChildSelectionId at 0 and the field
             // untouched; a match is stored as a string, so 101 mapped to 201 becomes "201".
             if (newChildSelectionId!=null&&newChildSelectionId>0) {//自节点selectionId必续是指定的数值
                 child.put("selectionId",newChildSelectionId+"");
             }
             //替换存库的父节点id
             Long parent = child.getLong("parent") == null ? 0l : child.getLong("parent");
             Long newParent=0l;
             for (Object key : fieldOptionMap.keySet()) {
                 if (key instanceof Long) {
                     if (key.equals(parent)){
                         newParent=(Long) fieldOptionMap.get(key);
                     }
                 }
             }
             if (newParent!=null&&newParent>0) {
                 child.put("parent",newParent+"");
             }
             //替换存库的fieldId
             Long childFieldId = child.getLong("fieldId") == null ? 0l : child.getLong("fieldId");
             // getNewFieldId returns the original id when no map holds it, so any positive fieldId
             // is rewritten as a string even when its value is unchanged; a missing fieldId is
             // read as 0.
             Long newChildFieldId = ebCommonhandleObjField.getNewFieldId(idMap, childFieldId);
             if (newChildFieldId!=null&&newChildFieldId>0) {//自节点fieldId必续是指定的数值
                 child.put("fieldId",newChildFieldId+"");
             }
             if(child.containsKey("uid")&&UIDMap.containsKey(Util.null2String(child.get("uid")))){
                 String newUid=UIDMap.get(Util.null2String(child.get("uid")));
                 child.put("uid",newUid);
             }
             // Recursing here remaps every level of a multi-level cascading option tree with the
             // same maps.
             doSelectFieldChildOption(fieldOptionMap,idMap,child,UIDMap);
             newChildren.add(child);
         }
           option.put("children",newChildren);
       }
    }
}
