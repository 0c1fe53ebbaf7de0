package com.zalmevel.ebuilder.form.data.service.impl.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.form.metadata.complex.ComplexField;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.action.ActionParamsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.entity.data.CreateDefaultValueRequest;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class DataServiceImpl implements DataService {

    @Autowired
    private ObjDao objDao;

    @Autowired
    private FieldDao fieldDao;

    private static final Logger logger = LoggerFactory.getLogger(DataServiceImpl.class);

    @Autowired
    private FieldsUtil fieldsUtil;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private ButtonDao buttonDao;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private ActionParamsUtil actionParamsUtil;

    @Autowired
    private FormFieldService formFieldService;

    /**
     * Builds default values from the link settings of a grid's columns. targetConditionId is
     * expected as "listId_fieldId". Without an underscore both ids stay 0.
     */
    private List<Map> getGridCreateDefaultValue(String openSourceId, String targetConditionId,SimpleEmployee user){
        ArrayList<Map> result = new ArrayList<>();
        Long dataId = Util.getLongValue(openSourceId);
        Long listId  = 0L;  //列表上绑定的对应的列表id
        Long fieldId = 0L;
        Long objId = 0L;
        if(targetConditionId.indexOf("_") > -1){
            String[] s = targetConditionId.split("_");
            listId = Util.getLongValue(s[0]);
            fieldId = Util.getLongValue(s[1]);
        }
        Map<String, Object> listInfo = fieldDao.getGirdShowColumn(listId,user.getTenantKey());
        // If the list has no grid settings, the result is an empty list.
        if(listInfo == null) return result;
        String gridShowColumn = Util.null2String(listInfo.get("girdinfo"));
        objId = Util.getLongValue(Util.null2String(listInfo.get("girdinfo")));
        JSONObject gridFieldsSetJson = JSONObject.parseObject(gridShowColumn);
        JSONArray listFieldJson = new JSONArray();
        //获取显示字段
        if (gridFieldsSetJson.containsKey("listField") && Util.isNotEmpty(gridFieldsSetJson.getJSONArray("listField"))) {
            listFieldJson = gridFieldsSetJson.getJSONArray("listField");
        }else if (gridFieldsSetJson.containsKey("tableField") && Util.isNotEmpty(gridFieldsSetJson.getJSONArray("tableField"))) {
            listFieldJson = gridFieldsSetJson.getJSONArray("tableField");
        }
        String listField = Util.null2String(listFieldJson);
        List<Map> fieldList = JSON.parseArray(listField,Map.class);
        objDao.getDataByDataId(user.getTenantKey(), Util.isEmpty(dataId) ? 0L : dataId);
        dataId = Util.getLongValue(dataId, -1L);
        objDao.getFormDataId(user.getTenantKey(),dataId);
        for(int i=0;i < fieldList.size();i++){//获得表格中的字段，然后取出对应的链接字段配置，从那个对象中获取 参数
            Map fieldInfo = fieldList.get(i);
            Long configfieldId = null;//列表绑定的字段
            configfieldId = Util.getLongValue(Util.null2String(fieldInfo.get("fieldId")));
            if(configfieldId == null ||configfieldId == -1){//表格定义
                Object formInfo = fieldInfo.get("formInfo");
                if(formInfo != null && formInfo instanceof Map){
                    Map tempMap = (Map)formInfo;
                    configfieldId = Util.getLongValue(Util.null2String(fieldInfo.get("fieldId")));
                }
            }
            String linkUrl = Util.null2String(fieldInfo.get("linkUrl"));
            // Only columns with a link URL can carry parameters.
            if("".equals(linkUrl)) continue;
            JSONObject urlObject = JSONObject.parseObject(linkUrl);
            if(Util.isEmpty(urlObject)) continue;
            List<Map<String,Object>> paramsList = (List<Map<String, Object>>) urlObject.get("params");
            if(urlObject.get("page") instanceof Map){
                Map<String,String> page = (Map<String, String>) urlObject.get("page");
                String pageType = Util.null2String(page.get("pageType"));
                String pageViewType = Util.null2String(page.get("pageViewType"));
                // Only links to a LAYOUT page whose pageViewType is "1" are used. All others are
                // skipped.
                if(!"LAYOUT".equals(pageType) || (pageType.equals("LAYOUT") && !"1".equals(pageViewType))) continue;
                String pageId = Util.null2String(page.get("pageId"));
                // A page id such as "1/<objId>" points to a form page, and the object id after the
                // slash becomes the target object.
                if(pageId.contains("/")){
                    String[] s = pageId.split("/");
                    if("1".equals(s[0])){//表单页面
                        objId=  Util.getLongValue(s[1],-1L);
                    }
                }
                if(Util.isEmpty(paramsList)) continue;
                for(int j=0;j < paramsList.size();j++){
                    Map<String, Object> fieldMap = new HashMap<>();
                    Map tempMap = paramsList.get(j);
                    String nameType = (String) tempMap.get("nameType");
                    String valueType = (String) tempMap.get("type");
                    // Only parameters whose name is a form field are used. When openSourceId is
                    // "-1", field-to-field parameters are skipped as well.
                    if(!"FORMFIELDS".equals(nameType) || ("-1".equals(openSourceId) && "FORMFIELDS".equals(valueType))) continue;
                    String name = "";
                    if(tempMap.get("name") instanceof  Map){
                        Map nameMap = (Map) tempMap.get("name");
                        name = (String)nameMap.get("id");
                    }
                    Field leftFieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(name),user.getTenantKey());
                    String leftComponentKey = leftFieldInfo.getComponentKey();
                    // Unknown fields and sub-form fields are not given defaults.
                    if (Util.isEmpty(leftFieldInfo) ||
                            (Util.isNotEmpty(leftFieldInfo) && Util.isNotEmpty(leftFieldInfo.getSubFormId()))) continue;
                    String value = "";
                    if(tempMap.get("value") instanceof Map) {
                        Map valueMap = (Map) tempMap.get("value");
                        value = (String) valueMap.get("id");
                    }else {
                        value = (String) tempMap.get("value");
                    }
                    String targetFieldName = "";
                    // A FORMFIELDS value names a source field, so its field name is resolved. Any
                    // other value is passed through the system variable parser first.
                    if("FORMFIELDS".equals(valueType)){
                        targetFieldName = fieldsUtil.getFieldName(value,user);
                    }else {
                        value = SystemVariableParser.parse(value);
                    }
                    Object fieldValue = "";
                    Map dataMap1 = fieldsUtil.getDataMap(value, Util.getLongValue(openSourceId), targetFieldName, user, name, objId, leftComponentKey, valueType);
                    // Parameters that yield no data are left out of the result.
                    if(dataMap1.isEmpty()) continue;
                    fieldMap.put("data",dataMap1);//列表中选择框对象
                    fieldMap.put("fieldId",name);
                    result.add(fieldMap);
                }
            }
        }
        return result;
    }
    /**
     * Builds the default values for a new record from the request's parameters. Each entry in the
     * result holds "fieldId" and a "data" map. Values collected later overwrite earlier ones for
     * the same field id: first the parameter wrapper, then the tree search conditions, then the
     * tableAdd button parameters.
     */
    private List<Map> getCreateDefaultValueByParams(CreateDefaultValueRequest createDefaultValueRequest,SimpleEmployee user,String openSource){
        List<Map> result = new ArrayList<>();
        HashMap<String, Object> paramField = new HashMap<>();
        List<Long> fieldIdList = new ArrayList<>();
        Long objId = Util.getLongValue(Util.null2String(createDefaultValueRequest.getObjId()),0L);
        Map<String, Object> paramWrapper = createDefaultValueRequest.getParamWrapper();
        List<Field> leftFieldsInfo = new ArrayList<>();
        boolean isVform = vformUtil.checkVformByObjId(objId);
        if(isVform){//vform
            return result;
        }else{
            leftFieldsInfo = fieldPublicDao.getAllFieldsByObjId(objId,user);
        }
        // A parameter key may be "field_<id>" or a column name. Both forms map to the field id.
        // When keys collide the first mapping is kept, so putAll lets column names replace a
        // matching "field_" key.
        Map<String, String> fieldShowMap = leftFieldsInfo.stream().collect(Collectors.toMap(f-> "field_" + f.getId(), f -> f.getId() + "",(key1,key2)->key1));
        fieldShowMap.putAll(leftFieldsInfo.stream().collect(Collectors.toMap(Field::getColumnName, f -> f.getId() + "",(key1,key2)->key1)));
        // The data key is tried only when neither the "field_<id>" form nor the column name
        // matched.
        Map<String, String> dataKeyFieldMap = leftFieldsInfo.stream().collect(Collectors.toMap(Field::getDataKey, f -> f.getId() + "",(key1,key2)->key1));
        paramWrapper.entrySet().stream().forEach(entry->{
            String key = Util.null2String(entry.getKey());
            String fieldId = Util.null2String(fieldShowMap.get(key));
            if(Util.isEmpty(fieldId)){
                fieldId = dataKeyFieldMap.get(key);
            }
            if(Util.isNotEmpty(fieldId)){
                fieldIdList.add(Util.getLongValue(fieldId));
                String value = Util.null2String(entry.getValue());
                paramField.put(fieldId,value);
            }
        });

        //通过URL获取树默认值
        Map<String,String> treeFieldMap = getTreeDefaultByUrl(createDefaultValueRequest,user);
        treeFieldMap.forEach((k,v)->{
            fieldIdList.add(Util.getLongValue(k));
            paramField.put(k,v);
        });

        //通过tableAdd按钮获取表单默认值
        if("create".equals(openSource)){
            // Only a "create" open source takes tableAdd button parameters. These are added last,
            // so they win over the URL and tree values for the same field.
            Map<String,String> tableAddButtonMap = getTableAddButtonParams(createDefaultValueRequest,user,leftFieldsInfo);
            tableAddButtonMap.forEach((k,v)->{
                fieldIdList.add(Util.getLongValue(k));
                paramField.put(k,v);
            });
        }
        // If no parameter resolved to a field, the field lookup is skipped and an empty list is
        // returned.
        if(fieldIdList.isEmpty()){
            return result;
        }

        List<Field> fieldsInfo = fieldPublicDao.getFieldInfoByIds(objId,fieldIdList,user);
        // Date fields need the metadata FormField, whose complex field drives how the value is
        // written into the result.
        List<Long> dateFieldIds = fieldsInfo.stream().filter(s -> ComponentKeyAndDesc.DateComponent.getComponentKey().equals(s.getComponentKey())).map(BaseEntity::getId).collect(Collectors.toList());
        Map<Long,FormField> dateFieldMap;
        if(Util.isNotEmpty(dateFieldIds)){//获取需要使用元数据的属性
            dateFieldMap = Optional.ofNullable(formFieldService.getFieldByIds(dateFieldIds, 0, user)).orElse(new ArrayList<>()).stream().collect(Collectors.toMap(IdEntity::getId, s -> s, (pre, cur) -> pre));
        }else {
            dateFieldMap = new HashMap<>();
        }
        for(Field field:fieldsInfo){
            Map<String, Object> fieldMap = new HashMap<>();
            String componentKey = field.getComponentKey();
            String fieldId = Util.null2String(field.getId());
            Long subFormId = field.getSubFormId();
            String fieldValue = Util.null2String(paramField.get(field.getId()+""));
            // Sub-form fields are never added to the result; the loop skips to the next field.
            if(subFormId != null){
                fieldsUtil.getFieldValueByOptionIds(fieldId, componentKey, user, objId, new String[]{fieldValue});
                continue;
            }
            // Reassigned per field, so later lookups use the object id stored on that field.
            objId = field.getObjId();
            String fieldName = fieldsUtil.getFieldName(Util.null2String(fieldId), user);
            Map<String, Object> dataMap = fieldsUtil.getDataMap(fieldValue, -1L, fieldName, user, fieldId, objId, componentKey, "fixed");
            // An empty data map means the value gave nothing to preset, and the field is left out.
            if(dataMap.isEmpty()) continue;
            fieldMap.put("data",dataMap);//列表中选择框对象
            fieldMap.put("fieldId",fieldId);
            if (ComponentKeyAndDesc.DateComponent.getComponentKey().equals(field.getComponentKey())) {//如果是日期类型，需要使用FormField
                FormField formField = dateFieldMap.getOrDefault(field.getId(),new FormField());
                ComplexField complexField = formField.getComplexField();
                // When a date field has a complex field, setComplexField adds the entry instead of
                // adding it here.
                if (Util.isNotEmpty(complexField)) {
                    actionParamsUtil.setComplexField(result, complexField, fieldMap);
                    continue;
                }
                result.add(fieldMap);
                continue;
            }
            result.add(fieldMap);
        }
        return result;
    }

    /**
     * Returns a map of fieldId to value. It starts from the search conditions shown before the
     * table and is then overwritten by the tableAdd button's configured parameters.
     */
    private Map<String,String> getTableAddButtonParams(CreateDefaultValueRequest createDefaultValueRequest, SimpleEmployee user, List<Field> leftFieldsInfo ){
        Map<String,String> field2ValueMap = new HashMap<>();//fieldId=value
        Long objId = Util.getLongValue(Util.null2String(createDefaultValueRequest.getObjId()));
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        Object customDfValueParam = createDefaultValueRequest.getCustomDfValueParam();// 前面的查询条件
        Object customParam = createDefaultValueRequest.getCustomParam();//表格行的信息

        Map<String,String> customParamMap = new HashMap<>();

        Map<String,Object> searchKeyMap = new HashMap<>();
        // On physical tables a search key equal to a field's data key is rewritten to
        // "field_<id>". getDefalutMap can then strip the prefix to get the id.
        if(Util.isNotEmpty(customDfValueParam) && customDfValueParam instanceof Map){
            Object searchParamData = ((Map) customDfValueParam).get("searchParamData");//前面的查询条件
            if(Util.isNotEmpty(searchParamData) && searchParamData instanceof Map){
                ((Map) searchParamData).forEach((k,v)->{
                    if(isPhysical){
                        for(Field field:leftFieldsInfo){
                            if(Util.null2String(k).equals(field.getDataKey())){
                                k = "field_" + field.getId();
                                break;
                            }
                        }
                    }
                    searchKeyMap.put(Util.null2String(k),v);
                });
            }
        }

        field2ValueMap = getDefalutMap(objId+"",searchKeyMap,user);

        if(Util.isNotEmpty(customParam) && customParam instanceof Map){//如果主动传了，就使用主动传的
            Map customParamMapTemp = (Map)customParam;
            // Row values are keyed as "{key}" so that a button parameter value written as a
            // placeholder, such as "{name}", can be looked up directly.
            customParamMapTemp.forEach((k,v)-> customParamMap.put("{"+Util.null2String(k)+"}",Util.null2String(v)));
        }

        // Without a tableAdd button, only the search-condition defaults are returned.
        Button button = buttonDao.getSysButtonById(objId, "tableAdd",user.getTenantKey());
        if(Util.isEmpty(button)){
            return field2ValueMap;
        }
        String sysParams = button.getSysParams();
        if(Util.isNotEmpty(sysParams)){
            Object sysParamsJson = JSONArray.parse(sysParams);
            if(sysParamsJson instanceof List){
                List sysParamsList = (List)sysParamsJson;
                for(Object param:sysParamsList){
                    if(param==null || !(param instanceof Map)){
                        continue;
                    }
                    Map<String,Object> tempMap = (Map) param;
                    String nameType = Util.null2String(tempMap.get("nameType"));
                    // Parameters with an empty or "fixed" name type are ignored.
                    if(Util.isEmpty(nameType) || "fixed".equalsIgnoreCase(nameType)){
                        continue;
                    }
                    Object nameParam = tempMap.get("name");
                    String name = "";
                    if(nameParam!=null && nameParam instanceof Map){
                        Map nameParamTemp = (Map) nameParam;
                        String id = Util.null2String(nameParamTemp.get("id"));
                        if(Util.isNotEmpty(id)){
                            name = id;
                        }
                    }
                    String value = Util.null2String(tempMap.get("value"));
                    value = SystemVariableParser.parse(value);
                    // A braced value refers to the current table row. If the row has no such key,
                    // the value becomes empty, and the parameter is dropped by the check below.
                    if(value.startsWith("{") && value.endsWith("}")){//如果是自定义表格数据
                        if(customParamMap.containsKey(value)){
                            value = Util.null2String(customParamMap.get(value));
                            value = SystemVariableParser.parse(value);
                        }else{
                            value = "";
                        }
                    }
                    // A parameter needs both a target field id and a non-empty value to take
                    // effect.
                    if(Util.isNotEmpty(name) && Util.isNotEmpty(value)){
                        field2ValueMap.put(name,value);
                    }
                }
            }
        }
        return field2ValueMap;
    }

    /**
     * 通过url和参数获取 树默认值
     * @param createDefaultValueRequest
     * @param user
     * @return
     */
    private Map<String,String> getTreeDefaultByUrl(CreateDefaultValueRequest createDefaultValueRequest,SimpleEmployee user){
        String objId = Util.null2String(createDefaultValueRequest.getObjId());
        Object customDfValueParam = createDefaultValueRequest.getCustomDfValueParam();// 前面的查询条件参数
        Object customParam = createDefaultValueRequest.getCustomParam();//打开页面的参数

        Map<String,Object> searchKeyMap = new HashMap<>();
        boolean fromTree = false;

        if(Util.isNotEmpty(customParam) && customParam instanceof Map){
            String openSource = Util.null2String(((Map)customParam).get("openSource"));
            if("tree".equals(openSource)){
                fromTree = true;
            }
        }
        if(Util.isNotEmpty(customDfValueParam) && fromTree && customDfValueParam instanceof Map){
            Object searchParamData = ((Map) customDfValueParam).get("searchParamData");//前面的查询条件
            if(Util.isNotEmpty(searchParamData) && searchParamData instanceof Map){
                ((Map) searchParamData).forEach((k,v)->{
                    searchKeyMap.put(Util.null2String(k),v);
                });
            }
        }

        return getDefalutMap(objId,searchKeyMap,user);
    }

    /**
     * 通过传入的map和查询条件参数，获取真实的(fieldId,value)
     * @param objId
     * @param searchKeyMap
     * @param user
     * @return
     */
    private Map<String,String> getDefalutMap(String objId,Map<String,Object> searchKeyMap,SimpleEmployee user){
        Map<String,String> field2ValueMap = new HashMap<>();
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(objId));
        // Sub-form fields are excluded, so their numbers can never match a key.
        List<Field> fieldsByObjId = fieldPublicDao.getFieldsByObjId(Util.getLongValue(objId),user).stream().filter(f->Util.isEmpty(f.getSubFormId())).collect(Collectors.toList());

        searchKeyMap.forEach((key,value)->{
            try{

                String tempKey = "";
                String tempValue = "";
                if(key.indexOf("field_") > -1){//其他方式不考虑
                    // On a non-physical table the digits after "field_" are a field number, not an
                    // id. They are matched against each field's number to find the id. If nothing
                    // matches, the key stays empty.
                    if(!isPhysical){
                        //将field_编号转为字段id
                        String numberTemp = Util.null2String(key.replace("field_", ""));
                        for(Field field:fieldsByObjId){
                            Integer number = field.getNumber();
                            if(numberTemp.equals(Util.null2String(number))){
                                tempKey = Util.null2String(field.getId());
                                break;
                            }
                        }
                    }else{
                        // On a physical table the digits after "field_" are taken as the field id
                        // itself.
                        tempKey = Util.null2String(key.replace("field_", ""));
                        // System fields never become default values.
                        if(SystemFieldEnum.checkSystemField(tempKey)){//系统字段不作为默认值
                            tempKey = "";
                        }
                    }

                    if(value instanceof List){
                        List<String> tempValueId = new ArrayList<>();
                        ((List<?>) value).forEach(m->{
                            if(m instanceof Map){
                                String id = Util.null2String(((Map)m).get("id"));
                                tempValueId.add(id);
                            }
                        });
                        tempValue = tempValueId.stream().collect(Collectors.joining(","));
                    }else if(value instanceof String){
                        tempValue = Util.null2String(value);
                    }

                    if(Util.isNotEmpty(tempValue)){
                        field2ValueMap.put(tempKey,tempValue);
                    }
                }
            }catch (Exception e){
                logger.info("默认值添加：key："+key+"===value"+value);
            }
        });
        return field2ValueMap;
    }

}
