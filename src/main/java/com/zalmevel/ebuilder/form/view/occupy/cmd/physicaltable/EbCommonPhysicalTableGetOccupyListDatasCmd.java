/*
 * Holds one static helper that looks a field up by id in one map and, when found, stores it in a
 * second map keyed by the field's name.
 */
package com.zalmevel.ebuilder.form.view.occupy.cmd.physicaltable;

import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 物理表获取占资源列表
 */
@Component
public class EbCommonPhysicalTableGetOccupyListDatasCmd {
    
    
    /**
    * 有值时将数据加入到nameListField
    */
   public static  void addNameListFieldForSysField(Map<String,Field> objFieldsMap,Map<String,Field> nameListField,String fieldId) {
       Field fieldObj  = objFieldsMap.get(fieldId);
       // Only a field passing Util.isNotEmpty is added, and one that shares a name with an
       // existing entry replaces it in nameListField.
       if (Util.isNotEmpty(fieldObj)) {
           nameListField.put(fieldObj.getName(), fieldObj);
       }
       
   }
    
    
    
}
