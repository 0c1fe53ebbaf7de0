/*
 * Maps form field ids to physical column names and turns stored field values into id/name pairs.
 * getModuleFieldByObjId loads all fields of an object, its form id and the id-to-column map, and
 * builds one ModuleField per field. Fields with number 0 are keyed by their name, and all others
 * are keyed by id. getFieldDbName and getSystemKey resolve ids below 100 to fixed system columns
 * without any lookup. getFixValue splits a comma-separated value and resolves each part through
 * the lookup that matches its component key.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable;

import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.impl.PositionComponentFieldServiceImpl;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@AopClass
public class PhysicalTableFieldsUtil {

    @Autowired
    private FieldDao                 fieldDao;

    @Autowired
    private ObjDao                   objDao;

    @Autowired
    private PhysicalTableUtil        physicalTableUtil;

    @Autowired
    private PhysicalTableBaseBrowserUtil physicalTableBaseBrowserUtil;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * Each thread sees its own map of module-field maps keyed by string. Whoever stores a value
     * here is responsible for removing it before the thread is reused.
     */
    public static final ThreadLocal<Map<String, Map<String, ModuleField>>> MODULE_FIELDS_CACHE = new ThreadLocal<>();


    /**
     * Ids that parse below 100 are system fields; for example "3" gives "create_time". Larger ids
     * are looked up in fieldDbNameMap, which returns null when the id is absent.
     */
    public String getFieldDbName(Map<String,String> fieldDbNameMap,String fieldId){
        //系统字段
        if(Util.getLongValue(fieldId)<100){
            return getSystemKey(fieldId);
        } else {
            return fieldDbNameMap.get(fieldId);
        }
    }

    /**
     * id must be non-null because it is trimmed. Ids 7, 11 to 14 and any unlisted value yield "".
     */
    public String getSystemKey(String id){
        String res = "";
        if("1".equals(id.trim())){
            res = "name";
        } else if("2".equals(id.trim())){//创建人
            res = "creator";
        } else if("3".equals(id.trim())){//创建日期
            res = "create_time";
        } else if("4".equals(id.trim())){//修改日期
            res = "update_time";
        } else if("5".equals(id.trim())){//ID
            res = "ID";
        } else if("6".equals(id.trim())){//修改人
            res = "updater";
        } else if("8".equals(id.trim())){//状态
            res = "data_status";
        } else if("9".equals(id.trim())){//流程状态
            res = "flow_status";
        } else if("10".equals(id.trim())){//当前节点
            res = "current_step";
        } else if("15".equals(id.trim())){//分类
            res = "classification";
        } else if("16".equals(id.trim())){//流程编号
            res = "flow_system_number";
        }
        return res;
    }

    /**
     * Results are cached per object id, tenant key and language id for 4*60*60 = 14400 seconds,
     * and the cache is tied to the ebdf_field table. The tenant key in the cache key tolerates a
     * null employee, but the body calls employee.getTenantKey(), so employee must be non-null.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#objId)", index = "{'getModuleFieldByObjId:',#objId,#employee?.tenantKey?:'',T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}", expireTime = 4 * 60 * 60, tableNames = "ebdf_field", cacheModule = "EBUILDER_FORM", depict = "获取字段信息")
    public Map<String, ModuleField> getModuleFieldByObjId(Long objId, SimpleEmployee employee) {

        //字段信息
        List<Field> fields =  fieldPublicDao.getAllFieldsByObjId(objId,employee);

        //formid
        Long formId = objDao.getFormIdById(objId, employee.getTenantKey());

        //字段的数据库名称
        Map<String,String> fieldIdToDbNameMap = physicalTableUtil.getFieldsIdToNameMap(formId, employee);

        //赋值
        Map<String, ModuleField> moduleFields = new HashMap<>();
        for(Field field : fields){
            ModuleField moduleField = new ModuleField();
            moduleField.setFieldId(Util.null2String(field.getId()));
            moduleField.setComponentKey(field.getComponentKey());
            moduleField.setFieldType(field.getType());

            moduleField.setColumnType(field.getColumnType());
            moduleField.setNumber(field.getNumber());
            moduleField.setMultiSelect(field.getMultiSelect());
            moduleField.setConfigString(field.getConfig());
            moduleField.setDataKey(field.getDataKey());
            moduleField.setSubFormId(field.getSubFormId());

            //赋值实际存放字段名称
            if(field.getNumber() == 0){
                moduleField.setFieldColumn(field.getName());
                moduleFields.put(field.getName(), moduleField);
            } else {
                // Position components do not use the mapped column directly; it is passed through
                // buildAddrFieldName first.
                if("PositionComponent".equals(field.getComponentKey())){
                    moduleField.setFieldColumn(PositionComponentFieldServiceImpl.buildAddrFieldName(fieldIdToDbNameMap.get(Util.null2String(field.getId()))));
                }else{
                    moduleField.setFieldColumn(fieldIdToDbNameMap.get(Util.null2String(field.getId())));
                }
                moduleFields.put(Util.null2String(field.getId()), moduleField);
            }
        }

        return moduleFields;
    }

    /**
     *  Employee 人员字段，默认展示人员名称
     */
    public Object getFixValue(String value,String fieldId,String componentKey,SimpleEmployee user,Long objId){
        //判断后的单个值
        String[] values = value.split(",");
        //返回值
        List<Map<String,Object>> valueMaps = new ArrayList<>();
        for(int i=0;i<values.length;i++){
            Map<String,Object> tempMap = objDao.getSelectValueById(Util.getLongValue(fieldId, -1), user.getTenantKey(), values[i]);
            //返回值赋值
            Map<String,Object> valueMap = new HashMap<>();
            // A select-option match is used unless the component is Employee or Department. Those
            // two always fall through to the name lookups below, even when an option is found.
            if(!Util.isEmpty(tempMap) && !"Employee".equals(componentKey) && !"Department".equals(componentKey)) {
                String id = Util.null2String(tempMap.get("id"));
                String name = (String) tempMap.get("name");
                valueMap.put("id", id);
                valueMap.put("name", name);
                valueMaps.add(valueMap);
            } else {
                // For Ebuilder fields, a part is kept only when a display name is found.
                if("Ebuilder".equals(componentKey)){
                    String ebuilderName = physicalTableBaseBrowserUtil.getEbuilderName(Util.getLongValue(fieldId, -1),values[i],objId,user);
                    if (!Util.isEmpty(ebuilderName)) {
                        valueMap.put("id", values[i]);
                        valueMap.put("name", ebuilderName);
                        valueMaps.add(valueMap);
                    }
                }else {
                    // Employee components and field id 2 (mapped to "creator" by getSystemKey)
                    // resolve user names. Department components resolve department names. In both
                    // cases, parts without a name are dropped.
                    if (!"Employee".equals(componentKey) && 2 != Util.getLongValue(fieldId, -1)) {
                        if ("Department".equals(componentKey)) {
                            String departmentName = objDao.getDepartmentName(Util.getLongValue(values[i], 0L), user.getTenantKey());
                            if (!Util.isEmpty(departmentName)) {
                                valueMap.put("id", values[i]);
                                valueMap.put("name", departmentName);
                                valueMaps.add(valueMap);
                            }
                        } else {
                            // Other components keep the part's id even when no relation name is
                            // found, so the map can hold only "id".
                            valueMap.put("id", values[i]);
                            String otherRelationName = physicalTableBaseBrowserUtil.getOtherRelationName(Util.getLongValue(fieldId, -1),componentKey,values[i],user,objId);
                            if (!StringUtils.isEmpty(otherRelationName)) {
                                valueMap.put("name", otherRelationName);
                            }
                            valueMaps.add(valueMap);
                        }
                    } else {
                        String userName = objDao.getUserName(Util.getLongValue(values[i], 0L), user.getTenantKey());
                        if (!Util.isEmpty(userName)) {
                            valueMap.put("id", values[i]);
                            valueMap.put("name", userName);
                            valueMaps.add(valueMap);
                        }
                    }
                }
            }
        }
        // The list keeps the order of the comma-separated parts, minus any dropped for lack of a
        // name.
        return valueMaps;
    }
 }
