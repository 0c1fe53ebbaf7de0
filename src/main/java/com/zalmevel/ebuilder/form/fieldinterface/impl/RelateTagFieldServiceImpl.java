/*
 * Serves a tag field whose value is a comma-separated list of tag ids, turning those ids into
 * names, colours and JSON for lists, exports, browsers and detail rows. Every tag lookup goes
 * through getTagDTOMap, which asks BatchTagUtil for the tags of a batch of ids on behalf of one
 * SimpleEmployee and keys them by tag id string. getData first rebuilds fieldValues from stored
 * detail rows, or skips that step for sub-form data, then hands off to getPhysicalData, which
 * formats one output per input value. The VForm list path converts JSON arrays to id lists and
 * reaches the same formatter. The component-data methods instead attach a custom colour map to
 * each item, and several of them mutate the bean or the row they receive.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.IFieldSerivce4Browser;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListComponentBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsMultiSelectFieldService;
import com.zalmevel.ebuilder.form.tag.BatchTagUtil;
import com.zalmevel.my.api.tag.entity.TagDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 标签
 **/
@Component("fieldServiceImpl4RelateTag")
public class RelateTagFieldServiceImpl extends AbsMultiSelectFieldService implements IFieldSerivce4Browser {
    /**
     * Supplies both the batch tag lookup and the per-value conversion of an id list into tag maps
     * used by getPhysicalData.
     */
    @Autowired
    private BatchTagUtil batchTagUtil;

    @Override
    public String getComponentKey() {
        return ComponentKeyAndDesc.RelateTag.getComponentKey();
    }

    /**
     * Exports get tag names only, while list display gets the JSON of each tag entry; both may
     * rebuild detail values first through getData.
     */
    @Override
    public List<String> getExpDatas(ListDisplayDataBean listDisplayDataBean) {
        return getData(listDisplayDataBean,true);
    }

    @Override
    public List<String> getPhysicalExpDatas(ListDisplayDataBean listDisplayDataBean) {
        return getPhysicalData(listDisplayDataBean,true);
    }

    @Override
    public List<String> getListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        return  getData(listDisplayDataBean,false);
    }


    /**
     * Reads the comma-separated ids from oneData under the field column and returns null when that
     * value is empty.
     */
    @Override
    public Object getPhysicalListComponentData(ListComponentBean listDisplayDataBean) {
        List<FormBrowserEntityDto> browserEntitys = listDisplayDataBean.getBrowserEntitys();
        String fieldColumn = listDisplayDataBean.getFieldColumn();
        Map<String, Object> oneData = listDisplayDataBean.getOneData();
        String fieldIdsStr = Util.null2String(oneData.get(fieldColumn));
        if(fieldIdsStr.length()==0){
            return  null;
        }
        // When entity ids are duplicated, the first entity is kept. An id with no entity still
        // produces an option, and its name is the content of an empty FormBrowserEntityDto.
        Map<String, FormBrowserEntityDto> idToNameMap = browserEntitys.stream().collect(Collectors.toMap(k -> Util.null2String(k.getId()), v -> v, (pre, cur) -> pre));
        List<Map<String,Object>> options=new ArrayList<>();
        // Order and duplicates follow the stored value: "3,5,3" gives three options.
        String[] ids = fieldIdsStr.split(",");
        for (String id : ids) {
            Map<String,Object> option=new HashMap<>();
            option.put("id", id);
            FormBrowserEntityDto formBrowserEntityDto= idToNameMap.getOrDefault(id,new FormBrowserEntityDto());
            option.put("name",formBrowserEntityDto.getContent());
            Object dataObj = formBrowserEntityDto.getData();
            // custom is copied only when the entity's data is a BrowserEntity.
            if(Util.isNotEmpty(dataObj)&&dataObj instanceof BrowserEntity) {
                HashMap<String, Object> custom = ((BrowserEntity) dataObj).getCustom();
                option.put("custom", custom);
            }
            options.add(option);
        }

        return options;
    }
    /**
     * Reads the ids from data under the field column and writes the result into oneData under the
     * field id. It returns without writing if either map is empty, if the value is empty, or if
     * the user is not a SimpleEmployee.
     */
    @Override
    public void getPhysicalListComponentData4Detail(ListComponentBean listComponentBean) {
        //明细数据
        Map<String,Object> detailDataMap=listComponentBean.getOneData();
        if(Util.isEmpty(detailDataMap)){
            return;
        }
        Map<String, Object> data = listComponentBean.getData();
        if(Util.isEmpty(data)){
            return;
        }
        Long fieldId=listComponentBean.getFieldId();
        String fieldColumnName = listComponentBean.getFieldColumn();
        String idStr=StringUtils.toString(data.get(fieldColumnName));
        if(Util.isEmpty(idStr)){
            return;
        }
        String[] ids = idStr.split(",");
        // Ids equal to -1 after getLongValue are left out of the lookup.
        List<Long> targetIds = Arrays.stream(ids).map(Util::getLongValue).filter(s->!Objects.equals(-1L,s)).collect(Collectors.toList());
        if(!(listComponentBean.getUser() instanceof SimpleEmployee)){
            return;
        }
        Map<String, TagDTO> tagDTOMap = getTagDTOMap((SimpleEmployee) listComponentBean.getUser(), targetIds);
         // Ids with no matching tag are dropped. For "5,7" with only tag 5 known, one item
         // results, holding id "5", its name and a custom map with its color.
         List<Map<String,Object>> result=Arrays.stream(ids).map(s -> {
            TagDTO tagDTO = tagDTOMap.get(s);
            if(Util.isNotEmpty(tagDTO)){
                String name = tagDTO.getName();
                String color = tagDTO.getColor();
                Map<String,Object> colorMap=MapUtil.constructMap("color",color);
                Map<String,Object> itemResult=new HashMap<>();
                itemResult.put("name",name);
                itemResult.put("id",s);
                itemResult.put("custom",colorMap);
                return itemResult;
            }
            return null;

        }).filter(Objects::nonNull).collect(Collectors.toList());

        detailDataMap.put(Util.null2String(fieldId),result);
    }



    /**
     * A null answer from BatchTagUtil becomes an empty map. Tags are keyed by
     * String.valueOf(tagId) and the first one wins on duplicates, so callers must look up ids as
     * strings.
     */
    @NotNull
    private Map<String, TagDTO> getTagDTOMap(SimpleEmployee listComponentBean, List<Long> targetIds) {
        List<TagDTO> tagDTOS = Optional.ofNullable(batchTagUtil.getTagDTOS(listComponentBean, targetIds)).orElse(new ArrayList<>());
        Map<String, TagDTO> tagDTOMap = tagDTOS.stream().collect(Collectors.toMap(dto -> String.valueOf(dto.getTagId()), s -> s, (prev, cur) -> prev));
        return tagDTOMap;
    }

    /**
     * Returns rawData itself, adding a custom color map in place to each row whose id matches a
     * tag. Rows are left untouched when the list is empty or the user is not a SimpleEmployee.
     */
    @Override
    public Object getListComponentData(ListComponentBean bean) {
        List<Map<String, Object>> rawData = bean.getRawData();
        if (Util.isEmpty(rawData)) {
            return rawData;
        }
        List<Long> targetIds = rawData.stream().map(s->Util.getLongValue(s.get("id"))).filter(s->!Objects.equals(-1L,s)).collect(Collectors.toList());
        if(!(bean.getUser() instanceof SimpleEmployee)){
            return rawData;
        }
         Map<String, TagDTO> tagDTOMap = getTagDTOMap((SimpleEmployee) bean.getUser(), targetIds);
        rawData.forEach(s->{
            String idStr=Util.null2String(s.get("id"));
            TagDTO tagDTO = tagDTOMap.get(idStr);
            if(Util.isNotEmpty(tagDTO)){
                String color = tagDTO.getColor();
                s.put("custom",MapUtil.constructMap("color",color));
            }
        });
        return rawData;
    }
    /**
     * Groups the detail values by fieldId + "_" + dataIndex. For example, field 10 with values at
     * indexes 0, 0 and 1 gives key "10_0" holding two items and key "10_1" holding one. Each item
     * keeps its option id and name, plus a color when a tag matches.
     */
    @Override
    public Map<String, ?> getListComponentData4Detail(ListComponentBean bean) {
        //明细数据处理
        Map<String, List<Map<String,Object>>> resultMap=new HashMap<>();
        List<FormFieldValue> devalues = bean.getDevalues();
        Map<String, Object> data = bean.getData();
        Long fieldId = Util.getLongValue(Util.null2String(data.get("fieldId")));
        // Option ids for which getLongValue yields null are left out of the lookup.
        List<Long> targetIds = devalues.stream().map(s -> Util.getLongValue(s.getFieldOptionId(),null)).filter(Objects::nonNull).collect(Collectors.toList());
        // Tags are looked up per SimpleEmployee; other user types get rows without colour.
        Map<String, TagDTO> tagDTOMap = bean.getUser() instanceof SimpleEmployee ? getTagDTOMap((SimpleEmployee)bean.getUser(), targetIds) : new HashMap<>();
        for (FormFieldValue formFieldValue : devalues) {
            Long dataIndex=formFieldValue.getDataIndex();
            String key=fieldId+"_"+dataIndex;
            HashMap<String,Object> itemMap=new HashMap<>();
            itemMap.put("id",formFieldValue.getFieldOptionId());
            itemMap.put("name",formFieldValue.getFieldOptionName());
            TagDTO tagDTO = tagDTOMap.get(formFieldValue.getFieldOptionId());
            if(Util.isNotEmpty(tagDTO)) {
                itemMap.put("custom", MapUtil.constructMap("color", tagDTO.getColor()));
            }
            List<Map<String,Object>> itemMaps;
           // The list is created the first time a key is seen; the later put stores the same list
           // again for keys that already exist.
           if( resultMap.get(key)!=null){
               itemMaps=resultMap.get(key);
           }else{
               itemMaps=new ArrayList<>();
           }
           itemMaps.add(itemMap);
            resultMap.put(key,itemMaps);
        }
        return resultMap;
    }

    /**
     * Returns an empty list unless both otherParams and fieldValues are non-empty. Only the first
     * otherParam is checked for sub_form_id, and when it is present the values are formatted as
     * they are.
     */
    private List<String> getData(ListDisplayDataBean listDisplayDataBean,boolean onlyName) {
        //重新构造数据结构
        Long fieldId = listDisplayDataBean.getFieldId();

        //逗号分割的标签id
        List<String> fieldValues = listDisplayDataBean.getFieldValues();
        //json参数，含 form_data_id / sub_form_id
        List<String> otherParams = listDisplayDataBean.getOtherParams();
        //明细数据：转成所在明细的逗号分割形式
        if(!Util.isEmpty(otherParams)&&!Util.isEmpty(fieldValues)) {
            if (!Util.isEmpty(JSONObject.parseObject(otherParams.get(0)).get("sub_form_id"))) {
                return getPhysicalData(listDisplayDataBean, onlyName);
            }

            // Distinct form data ids drive two queries: the field's values per detail id, and a
            // form_data-to-detail-id mapping in which a later row for the same form data replaces
            // an earlier one.
            List<String> ids_temp = otherParams.stream().map(s -> StringUtils.toString(JSONObject.parseObject(s).get("form_data_id"))).distinct().collect(Collectors.toList());
            List<Map<String, Object>> resultList = objDao.dataDetailIdToValueContent(ids_temp, Util.getLongValue(fieldId));
            List<Map<String, Object>> dataIdToDataDetailIdResult = objDao.dataIdToDataDetailIdResult(ids_temp, Util.getLongValue(fieldId));
            Map<String,String> dataIdToDataDetailId =new HashMap<>();
            for (Map<String, Object> map : dataIdToDataDetailIdResult) {
                String formData = StringUtils.toString(map.get("form_data"));
                dataIdToDataDetailId.put(formData,StringUtils.toString(map.get("id")));
            }

            // Values are grouped by detailId so that each form data row can be rebuilt as a
            // comma-joined id list.
            Map<String, List<Map<String, Object>>> dataId2FieldValueMap = resultList.stream().collect(Collectors.groupingBy(e -> StringUtils.toString(e.get("detailId"))));
            List<String> newFieldValues=new ArrayList<>();
            // Produces one value per otherParam, in the same order, so the new fieldValues stay
            // aligned with otherParams. A form data id with no detail id yields "".
            for (String otherParam : otherParams) {
                JSONObject currentParamsObj = JSONObject.parseObject(otherParam);
                String dataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
                String curDetailId = dataIdToDataDetailId.get(dataId);
                String newFieldValue="";
                if(Util.isNotEmpty(curDetailId)) {
                    newFieldValue = dataId2FieldValueMap.getOrDefault(curDetailId, new ArrayList<>()).stream().map(s -> Util.null2String(s.get("id"))).collect(Collectors.joining(","));
                }
                newFieldValues.add(newFieldValue);
            }
            // Overwrites the caller's fieldValues before formatting.
            listDisplayDataBean.setFieldValues(newFieldValues);
            return getPhysicalData(listDisplayDataBean, onlyName);

        }else{
            return new ArrayList<>();
        }
    }

    @Override
    public List<String> getPhysicalListDisplayDatas(ListDisplayDataBean bean) {
        return getPhysicalData(bean,false);
    }
    /**
     * Each value is a JSON array of objects: '[{"id":3},{"id":4}]' becomes "3,4" and an empty
     * value becomes "". The bean's fieldValues are then replaced and formatted as JSON display
     * data.
     */
    @Override
    public List<String> getVformListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        List<String> fieldValues = listDisplayDataBean.getFieldValues();
        List<String> idValues = fieldValues.stream().map(s -> {
            String ids="";
            if(Util.isNotEmpty(s)) {
                ids = JSONObject.parseArray(s, JSONObject.class).stream().map(obj -> Util.null2String(obj.get("id"))).collect(Collectors.joining(","));
            }
            return ids;

        }).collect(Collectors.toList());
        listDisplayDataBean.setFieldValues(idValues);

        return getPhysicalListDisplayDatas(listDisplayDataBean);
    }

    /**
     * Collects the distinct ids across all values for a single batch lookup, then formats each
     * value separately, so the result has one entry per input: ["1,2",""] gives two entries. With
     * onlyName the tag names are joined with commas; otherwise the entry is the JSON of
     * BatchTagUtil's list for that value.
     */
    @NotNull
    private List<String> getPhysicalData(ListDisplayDataBean listDisplayDataBean,boolean onlyName) {
        List<String> fieldValues = listDisplayDataBean.getFieldValues();
        if(Util.isEmpty(fieldValues)){
            return new ArrayList<>();
        }
        List<Long> targetIds = fieldValues.stream().filter(Util::isNotEmpty).flatMap(s -> Arrays.stream(s.split(","))).filter(Util::isNotEmpty).map(Util::getLongValue).distinct().collect(Collectors.toList());
        Map<String, TagDTO> tagDTOMap = getTagDTOMap(listDisplayDataBean.getUser(), targetIds);
        List<String> result=new ArrayList<>();
        for (String fieldValue : fieldValues) {
            List<Map<String, Object>> resultObjItem = Optional.ofNullable(batchTagUtil.transTagList(fieldValue,tagDTOMap)).orElse(new ArrayList<>() );
            if(onlyName) {
                result.add(resultObjItem.stream().map(s -> Util.null2String(s.get("name"))).collect(Collectors.joining(",")));
            }else{
                result.add(JSONObject.toJSONString(resultObjItem));
            }
        }
        return result;
    }
    /**
     * Browser display shows tag names only, in the same format as exports.
     */
    @Override
    public List<String> getPhysicalBrowserDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        return getPhysicalData(listDisplayDataBean,true);
    }
}
