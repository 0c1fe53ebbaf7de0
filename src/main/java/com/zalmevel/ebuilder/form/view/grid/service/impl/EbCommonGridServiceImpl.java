/*
 * Spring service for card layouts. saveGridField writes the layout JSON string onto a list record
 * by id, hands a non-empty layout to MoveObjUtil and publishes an update event. getGridField loads
 * the list and its object, falls back to a built-in default layout when none is stored, and
 * relabels the selected fields in the user's language through getFieldI18n. setImageForData walks
 * two row sets: raw rows become field-id-keyed maps in datas, with image option ids fetched in one
 * query, and display rows are reshaped per component type into displayDatas, with a classification
 * label, row number, operate array and combo-select packaging added. Results leave only through
 * the caller's collections.
 */
package com.zalmevel.ebuilder.form.view.grid.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.form.item.WeaFormOption;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.obj.MoveObjUtil;
import com.zalmevel.ebuilder.form.base.utils.right.SqlUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.datasecurity.dto.WeaDSFormOptionDto;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.grid.service.EbCommonGridService;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListMul;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFieldRequestMul;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("ebuilderform_EbCommonGridServiceImpl")
@AopClass
public class EbCommonGridServiceImpl implements EbCommonGridService {

    @Autowired
    private EbCommonListDao ebCommonlistDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private EbCommonListUtil ebCommonlistUtil;

    @Autowired
    private ComplexFieldHelper complexFieldHelper;

    @Autowired
    private ClassficationHelper classficationHelper;

    @Autowired
    private DataDao dataDao;

    @Autowired
    private MutilangSetHelper mutilangSetHelper;

    @Autowired
    private MoveObjUtil moveObjUtil;

    @Autowired
    private FieldI18nUtils fieldI18nUtils;


    /**
     * 保存卡片布局信息
     * 保存卡片布局
     * @param listFieldRequest 前端传过来的列表对象
     * @return 返回保存的结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public EbCommonListFieldRequestMul saveGridField(EbCommonListFieldRequestMul listFieldRequest, SimpleEmployee user) {
        // The request name may arrive either as a plain value or as a map of translations, so it
        // is copied separately from the other properties.
        EbCommonListMul listMul = listFieldRequest.getList();
        List list = new List();
        BeanUtils.copyProperties(listMul, list);
        Map<String, Object> nameMap = new HashMap<>();
        // For a translation map, the "nameAlias" entry becomes the plain name and
        // "nameAliasLabelId" is parsed as the label id before the translations are synced; any
        // other value is simply stringified.
        if (listMul.getName() instanceof Map) {
            nameMap = (Map<String, Object>) listMul.getName();
            list.setName(Util.null2String(nameMap.get("nameAlias")));
            list.setNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            //保存列表多语言信息
            mutilangSetHelper.syncMultilangsetValue(nameMap);
        } else {
            list.setName(Util.null2String(listMul.getName()));
        }
        if(list == null){
            throw new NoSuchFormOrListException();
        }
        Long listId = list.getId();
        String gridFieldSet = listFieldRequest.getGridFieldsSet();
        // Only a new List holding the id and the layout string is passed to update; the fuller
        // copy built above is used just for the event published below.
        List newList = new List();
        newList.setId(listId);
        newList.setGridShowColumn(gridFieldSet);
        ebCommonlistDao.update(newList);
        // The layout string is written even when empty, but handleGridColumn is called only for a
        // non-empty one.
        if (Util.isNotEmpty(gridFieldSet)) {
            moveObjUtil.handleGridColumn(gridFieldSet, listId, user);
        }
        // The event receives both the written object and the full copy from the request.
        EbCommonListUtil.publish(newList, list, user, EventBusMessageType.update);
        // The request is returned as received, not reloaded from storage.
        return listFieldRequest;
    }


    /**
     * 获取卡片布局信息
     * 获取卡片布局
     * @param id list的id
     * @return 返回卡片布局信息
     */
    @Override
    public EbCommonListFieldRequestMul getGridField(Long id, SimpleEmployee user) {
        // Delegates with the shared static TPSearchDto.thirdPartyConfig as the search setting.
        return getGridField(id, user, TPSearchDto.thirdPartyConfig);
    }

    /**
     * 获取卡片布局信息
     * @param id list的id
     * @param user 当前用户信息
     * @return 返回卡片布局信息
     */
    @Override
    public EbCommonListFieldRequestMul getGridField(Long id, SimpleEmployee user, TPSearchDto tpSearchDto) {
        List list = ebCommonlistDao.selectByPrimaryKey(id);
        EbCommonListMul listMul = new EbCommonListMul();
        // 复制list信息，并处理名称多语言
        this.handleListStatisticsInfo(list, listMul, user);
        // The object is looked up by the list's objId within the user's tenant, and its name is
        // swapped for the user's translation only when its label id has been internationalized.
        Obj obj = objDao.selectByPrimaryKey(list.getObjId(), user.getTenantKey());
        String objName = obj.getObjName();
        Long objNameLabelId = obj.getObjNameLabelId();
        if (mutilangSetHelper.hasBeenInternationalized(objNameLabelId)) {
            objName = mutilangSetHelper.replaceMultilangsetData(objName,"",user.getEmployeeId(),user.getTenantKey(),objNameLabelId);
        }

        // The stored layout is read here, before the list-mode adjustments below change the loaded
        // list object.
        String gridFieldSet = StringUtils.toString(list.getGridShowColumn());
        EbCommonListFieldRequestMul listFieldRequest = new EbCommonListFieldRequestMul();
        listFieldRequest.setList(listMul);
        // With nothing stored, the default is one split, a 4x3 size, four visible rows aligned to
        // the centre and empty field, listField and tableField arrays.
        if (Util.isEmpty(gridFieldSet)) {
            // 默认卡片布局
            gridFieldSet = "{\"cardLayout\":{\"split\":[{\"index\":0,\"setting\":{\"width\":{\"type\":\"\",\"value\":\"\"}},\"id\":\"\",\"type\":\"0\"}],\"grid\":[[]],\"size\":[[4,3]],\"row\":[[{\"index\":0,\"isHide\":false,\"setting\":{\"height\":\"\",\"alignItems\":\"center\"}},{\"index\":1,\"isHide\":false,\"setting\":{\"height\":\"\",\"alignItems\":\"center\"}},{\"index\":2,\"isHide\":false,\"setting\":{\"height\":\"\",\"alignItems\":\"center\"}},{\"index\":3,\"isHide\":false,\"setting\":{\"height\":\"\",\"alignItems\":\"center\"}}]],\"shrinkFields\":[],\"shrinkDisplayType\":\"single\",\"shrinkRegionIndex\":-1},\"field\":[],\"listField\":[],\"tableField\":[]}";
        }
        // A missing list mode is treated as "1", and mode "1" clears gridShowColumn on the loaded
        // object only; gridFieldSet already holds its value and nothing here is saved.
        if (Util.isEmpty(list.getListModeType())) {
            list.setListModeType("1");
        }
        if ("1".equals(list.getListModeType())) {
            list.setGridShowColumn("");
        }
        //多语言
        gridFieldSet = this.getFieldI18n(gridFieldSet, user, "id", "text");
        listFieldRequest.setGridFieldsSet(gridFieldSet);

        listFieldRequest.setObjName(objName);
        return listFieldRequest;
    }

    /**
     *转化图片字段
     *
     * @param nameListField 展示字段
     * @param user 操作用户
     * @param dataResult 从数据库中获取的数据
     * @param displayData 展示数据
     * @param isHaveOrderField 是否有序号字段
     * @param datas 存储处理前的数据
     * @param displayDatas 用于前端展示
     * @param allImg 所有的图片
     * @param listFields 列表字段
     * @param listInfo 列表信息
     * @param forOccupy 是否是读取但是不使用的数据
     */
    @Override
    public void setImageForData(Map<String, ListField> nameListField, SimpleEmployee user, java.util.List<Map<String, Object>> dataResult, java.util.List<Map<String, Object>> displayData,
                                boolean isHaveOrderField, java.util.List<Map<String,Object>> datas, java.util.List<Map<String,Object>> displayDatas, JSONArray allImg,
                                java.util.List<ListField> listFields, List listInfo, boolean forOccupy) {

        // Empty raw data returns at once, so datas, displayDatas and allImg stay untouched even
        // when displayData has rows.
        if(Util.isEmpty(dataResult)){
            return;
        }
        /** 判断展示字段中是否有组合选择字段 **/
        boolean hasComboSelect = complexFieldHelper.checkComboSelectExist(listFields);
        /** 获取图片字段id **/
        java.util.List<Long> formDataFieldId = new ArrayList<>();
        // Collects the field ids of every displayed field whose component key is "ImageComponent".
        for (Map.Entry<String, ListField> entry :nameListField.entrySet()) {
            if("ImageComponent".equals(StringUtils.toString(entry.getValue().getComponentKey()))) {
                formDataFieldId.add(entry.getValue().getFieldId());
            }
        }

        /** 获取所有图片 **/
        java.util.List<FormFieldValue> formFieldValues = new ArrayList<>();
        // Each raw row's form_data_id is parsed as a long for the image lookup.
        java.util.List<Long> formDataIds = dataResult.stream().map(e -> Util.getLongValue(StringUtils.toString(e.get("form_data_id")))).collect(Collectors.toList());
        // The lookup runs only when an image field exists; otherwise formFieldValues stays empty
        // and each image entry becomes an empty string.
        if(formDataFieldId.size() > 0) {
            formFieldValues = dataDao.getFormFieldValuesOnlyOption(formDataIds,formDataFieldId,null, null,user.getTenantKey());
        }

        int i = 0;

        /** 处理原始数据 **/
        for (Map<String, Object> data : dataResult) {
            Map<String,Object> dataMap ;
            // With forOccupy the row keeps every original column; otherwise it starts empty and
            // gets only the keys listed here.
            if (forOccupy) {
                dataMap = new HashMap<>(data);
            } else {
                dataMap = new HashMap<>();
            }
            //原始数据
            dataMap.put("id", data.get("id"));
            dataMap.put("is_top",data.get("is_top"));
            dataMap.put("form_data_id",Util.null2String(data.get("form_data_id")));
            dataMap.put("isFollow",data.get("isFollow"));
            // 复制 ebrecord_rowkey、rowkey 字段
            dataMap.put("ebrecord_rowkey",data.get("ebrecord_rowkey"));
            dataMap.put("rowkey",data.get("rowkey"));

            // Every displayed field is stored under its field id as a string, read from the row by
            // the map key (the column name).
            for (Map.Entry<String, ListField> entry : nameListField.entrySet()) {
                if("ImageComponent".equals(StringUtils.toString(entry.getValue().getComponentKey()))) {
                    /** 处理图片字段 **/
                    java.util.List<String> imgIds = new ArrayList<>();
                    // Image values are matched to the row on form_data_id alone, not on field id;
                    // for example, option ids 11 and 12 for form_data_id 5 give "11,12".
                    for (FormFieldValue formFieldValue : formFieldValues) {
                        if(StringUtils.toString(data.get("form_data_id")).equals(StringUtils.toString(formFieldValue.getFormDataId()))) {
                            imgIds.add(formFieldValue.getFieldOptionId());
                        }
                    }
                    dataMap.put(StringUtils.toString(entry.getValue().getFieldId()), imgIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
                } else {
                    dataMap.put(StringUtils.toString(entry.getValue().getFieldId()), data.get(entry.getKey()));
                }
            }
            datas.add(dataMap);
        }

        Map<String, Object> classficationIdentifier = new HashMap<>();
        // Classification identifiers are fetched only if at least one display row has a
        // "classification" key; otherwise an empty map is passed on.
        boolean isOpenClassfication = displayData.stream().anyMatch(e -> e.containsKey("classification"));
        if (isOpenClassfication) {
            classficationIdentifier = generateClassficationIdentifier(user);
        }

        for (Map<String, Object> dData : displayData) {
            Map<String,Object> dataMap ;
            if (forOccupy) {
                dataMap = new HashMap<>(dData);
            } else {
                dataMap = new HashMap<>();
            }
            dataMap.put("id", dData.get("id"));
            dataMap.put("isFollow",dData.get("isFollow"));
            dataMap.put("likePropSpan",dData.get("likePropSpan"));
            dataMap.put("todoPropSpan",dData.get("todoPropSpan"));
            dataMap.put("isToDo",dData.get("isToDo"));
            dataMap.put("is_top",dData.get("is_top"));
            dataMap.put("form_data_id",Util.null2String(dData.get("form_data_id")));
            dataMap.put("data_status_value",dData.get("data_status_value"));
            dataMap.put("data_status",dData.get("data_status"));
            // 复制 ebrecord_rowkey、rowkey 字段
            dataMap.put("ebrecord_rowkey",dData.get("ebrecord_rowkey"));
            dataMap.put("rowkey",dData.get("rowkey"));
            dataMap.put("lineOperate",dData.get("lineOperate"));
            for (Map.Entry<String, ListField> entry : nameListField.entrySet()) {
                /**
                 * 图片字段单独处理：
                 * forOccupy 时直接使用原值，否则解析 Span 中的图片信息
                 */
                if("ImageComponent".equals(StringUtils.toString(entry.getValue().getComponentKey()))) {
                    // With forOccupy the value must already be a List and is stored and added to
                    // allImg as is; otherwise the "<name>Span" JSON text is stored as a string,
                    // with "[]" used when it is empty, and its parsed array is added to allImg.
                    if (forOccupy) {
                        java.util.List imgSpan = (java.util.List) dData.get(entry.getKey());
                        dataMap.put(StringUtils.toString(entry.getValue().getFieldId()), imgSpan);
                        allImg.addAll(imgSpan);

                    } else {
                        String imgSpan = StringUtils.toString(dData.get(entry.getKey() + "Span"));
                        if(Util.isEmpty(imgSpan)){
                            imgSpan = "[]";
                        }
                        dataMap.put(StringUtils.toString(entry.getValue().getFieldId()), imgSpan);
                        allImg.addAll(JSONArray.parseArray(imgSpan));
                    }
                } else {
                    // Multi-select handling is skipped with forOccupy; a value that fails to parse
                    // is ignored, leaving the prepared empty array in place.
                    if (!forOccupy && ebCommonlistUtil.checkIsDoMultiSelect(entry.getValue())) {
                        //针对多选字段数据做处理
                        JSONArray jsonData = new JSONArray();
                        try {
                            // The raw value is parsed as a JSON array of option objects, while
                            // "<fieldId>Span" keeps the display text.
                            jsonData = JSON.parseArray(Util.null2String(dData.get(entry.getKey())));
                        } catch (Exception e) {
                        }
                        //展开项 多选字段特殊处理，存储这些数据的所有数组object
                        dataMap.put(StringUtils.toString(entry.getValue().getFieldId()), jsonData);
                        //存储这些数据的文本值
                        dataMap.put(StringUtils.toString(entry.getValue().getFieldId())+"Span", StringUtils.toString(dData.get(entry.getKey() + "Span")));
                    } else if (SqlUtil.isBrowser(StringUtils.toString(entry.getValue().getComponentKey()))){
                        // 浏览框字段：保存id和对应名称
                        dataMap.put(StringUtils.toString(entry.getValue().getFieldId()), dData.get(entry.getKey()));
                        dataMap.put(StringUtils.toString(entry.getValue().getFieldId())+"Span", StringUtils.toString(dData.get(entry.getKey() + "Span")));
                    }
                    else if("TextArea".equals(StringUtils.toString(entry.getValue().getComponentKey()))){
                        // TextArea prefers its non-empty Span text for both keys, and falls back
                        // to the raw value for the main key.
                        if (Util.isNotEmpty(StringUtils.toString(dData.get(entry.getKey() + "Span")))){
                            dataMap.put(StringUtils.toString(entry.getValue().getFieldId()), StringUtils.toString(dData.get(entry.getKey() + "Span")));
                            dataMap.put(StringUtils.toString(entry.getValue().getFieldId())+"Span", StringUtils.toString(dData.get(entry.getKey() + "Span")));
                        } else {
                            dataMap.put(StringUtils.toString(entry.getValue().getFieldId()), StringUtils.toString(dData.get(entry.getKey())));
                            dataMap.put(StringUtils.toString(entry.getValue().getFieldId())+"Span", StringUtils.toString(dData.get(entry.getKey() + "Span")));
                        }
                    }
                    else if("PositionComponent".equals(StringUtils.toString(entry.getValue().getComponentKey()))){
                        String value = Util.null2String(dData.get(entry.getKey()));
                        try {
                            // 先按对象解析，失败再按数组解析
                            Map positionMap = JSON.parseObject(value, Map.class);
                            if (Util.isNotEmpty(value) && Util.isNotEmpty(positionMap.get("content"))){
                                positionMap.put("address", positionMap.get("content"));
                                positionMap.remove("content");
                                dataMap.put(StringUtils.toString(entry.getValue().getFieldId()), positionMap);
                            }
                        } catch (Exception e) {
                            try {
                                // If object parsing fails, the value is parsed as an array; each
                                // non-empty element gets "address" copied from "content" and
                                // overwrites the same key, so the last one remains.
                                JSONArray positions = JSON.parseArray(value);
                                if (Util.isNotEmpty(positions)){
                                    for (int i1 = 0; i1 < positions.size(); i1++) {
                                        com.alibaba.fastjson.JSONObject position = positions.getJSONObject(i1);
                                        if (Util.isNotEmpty(position)){
                                            position.put("address", position.get("content"));
                                            dataMap.put(StringUtils.toString(entry.getValue().getFieldId()), position);
                                        }
                                    }
                                }
                            }catch (Exception ei){
                                // If neither parse succeeds, the raw string is stored.
                                dataMap.put(StringUtils.toString(entry.getValue().getFieldId()), value);
                            }
                        }
                    }
                    else {
                        // Other fields are stored both under the field id and under the original
                        // column name.
                        dataMap.put(StringUtils.toString(entry.getValue().getFieldId()), dData.get(entry.getKey()));
                        // 同时按原字段名保留一份
                        dataMap.put(entry.getKey(), dData.get(entry.getKey()));
                    }

                }
            }

            //处理分类密级信息
            dealClassificationExpire(dData, dataMap, classficationIdentifier);

            /** 处理序号字段 **/
            if(isHaveOrderField) {
                // The row number is 1-based over display rows only; the third display row gets 3
                // under key "-3".
                dataMap.put("-3", i +1);
                i++;
            }

            /** 处理操作字段 **/
            String operate = StringUtils.toString(dData.get("operateSpan"));
            // The "operateSpan" JSON text becomes the row's "operate" array.
            dataMap.put("operate",JSONArray.parseArray(operate));

            displayDatas.add(dataMap);
        }

        /** 处理组合字段 **/
        if(hasComboSelect) {
            // All fields of the list's single object are loaded so the combo-select fields can be
            // rebuilt; reassigning listFields changes only this method's copy, not the caller's
            // list.
            java.util.List<Long> allObjIds = Arrays.asList(listInfo.getObjId());
            java.util.List<Field> allFields = complexFieldHelper.getAllFieldsByObjId(allObjIds,user.getTenantKey());
            Map<Long, Map<String,Object>> comboFieldInfoMap = complexFieldHelper.getComboSelectFieldInfo(listFields, new HashMap<>(), user.getTenantKey());
            listFields = complexFieldHelper.packageComboSelect(listFields,listInfo.getObjId(), allFields,comboFieldInfoMap,user.getTenantKey());
            Map<String, java.util.List<String>> dataIndexMap = complexFieldHelper.getComboFieldMap(listFields, "id", listInfo.getObjId(), user.getTenantKey());
            // The packaging works on the finished displayDatas in "list" mode, keyed by the "id"
            // index map.
            complexFieldHelper.packageDisplayData(displayDatas,dataIndexMap, "list");
        }

    }

    private void dealClassificationExpire(Map<String, Object> sourceData, Map<String, Object> targetData) {
        // Passes an empty identifier map, so any label with an expiry uses the row's own
        // identifier.
        dealClassificationExpire(sourceData,targetData, new HashMap<>());
    }

    /**
     * Runs only when the source row has a "classification" key; classification_expire is copied
     * across unchanged whether or not it is empty.
     */
    private void dealClassificationExpire(Map<String, Object> sourceData, Map<String, Object> targetData, Map<String, Object> classficationIdentifier) {
        if (sourceData.containsKey("classification")) {
            // 处理分类密级到期
            targetData.put("classification_expire", sourceData.get("classification_expire"));
            String showName = "";
            String classification = Util.null2String(sourceData.get("classification"));
            String classificationExpire = Util.null2String(sourceData.get("classification_expire"));
            String classificationIdentifier = Util.null2String(sourceData.get("classification_identifier"));
            // Without an expiry the label is the classification alone.
            if (StringUtils.isEmpty(sourceData.get("classification_expire"))) {
                showName = classification;
            } else {
                if (Util.isNotEmpty(classficationIdentifier)){
                    // The identifier comes from the map by classification value, falling back to
                    // the row's classification_identifier; for example, "A" with expiry "2y" and
                    // map entry A to "#" gives "A#2y".
                    String identifier = Util.isNotEmpty(classficationIdentifier.get(classification)) ? Util.null2String(classficationIdentifier.get(classification)) : classificationIdentifier;
                    showName = classification + identifier + classificationExpire;
                } else {
                    // When the identifier map is empty, the parts are joined with "★".
                    showName = classification + "★" + classificationExpire;
                }
            }
            targetData.put("15",  showName);
        }
    }

    //复制list信息到listMul，并处理名称多语言
    private void handleListStatisticsInfo(List list, EbCommonListMul listMul, SimpleEmployee user) {
        BeanUtils.copyProperties(list, listMul);
        // 处理多语言
        Long nameLabelId = list.getNameLabelId();
        //处理列表如果存在多语言数据，填充进去
        if (mutilangSetHelper.hasBeenInternationalized(nameLabelId)){
            // The list name is replaced by a translation map here, so listMul's name may be a
            // String or a Map, the same two shapes saveGridField accepts.
            Map<String, Object> nameMap = mutilangSetHelper.packingMultilangsetMap(list.getName(),nameLabelId,user);
            listMul.setName(nameMap);
        }
    }

    /**
     * 获取已选字段的多语言字段
     */
    public String getFieldI18n(String gridFieldSet,SimpleEmployee user,String fieldIdStr,String fieldNameStr) {

        // Only the "field" array is rewritten; when it is empty or missing, the input string is
        // returned unchanged rather than re-serialized.
        JSONObject gridField = JSONObject.parseObject(gridFieldSet);
        JSONArray jsonArray = JSONObject.parseArray(gridField.getString("field"));
        if(Util.isEmpty(jsonArray)){
            return gridFieldSet;
        }
        java.util.List<Long> fieldIdList = new ArrayList<>(jsonArray.size());
        for(int i=0;i<jsonArray.size();i++){
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Ids that don't parse as longs give null and are left out of the batch lookup, but
            // the second loop still visits them.
            Long fieldId = Util.getLongValue(Util.null2String(jsonObject.get(fieldIdStr)),null);
            if(Util.isNotEmpty(fieldId)){
                fieldIdList.add(fieldId);
            }
        }
        // One batch lookup gives translated labels for all numeric ids, keyed by id as a string.
        Map<String,String> fieldIdToValue = fieldI18nUtils.getFieldId2LabelValue(fieldIdList,user);
        for(int i=0;i<jsonArray.size();i++){
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String fieldId = Util.null2String(jsonObject.get(fieldIdStr));
            // System fields get their localized built-in name first; a label found in the lookup
            // map is written afterwards, so it takes precedence.
            boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
            if(isSystemField){
                jsonObject.put(fieldNameStr,SystemFieldEnum.getI18Name(fieldId,user.getEmployeeId(),user.getTenantKey()));
            }
            if(Util.isNotEmpty(fieldId) && fieldIdToValue.containsKey(fieldId)){
                jsonObject.put(fieldNameStr,fieldIdToValue.get(fieldId));
            }
        }
        gridField.put("field",jsonArray);
        // The updated array is put back under "field" and the whole object is re-serialized.
        return JSONObject.toJSONString(gridField);
    }

    public Map<String, Object> generateClassficationIdentifier(SimpleEmployee user) {
        // Maps each data-security option id to its identifier for the classification labels built
        // in dealClassificationExpire.
        java.util.List<WeaDSFormOptionDto> weaDSFormOptionDtos = this.classficationHelper.getWeaDSFormOptionDtoByUser(user);

        if (Util.isNotEmpty(weaDSFormOptionDtos)) {
            // Collectors.toMap throws on duplicate option ids or on a null identifier.
            return weaDSFormOptionDtos.stream().collect(Collectors.toMap(WeaFormOption::getId,i -> i.getIdentifier()));
        }
        // No options for the user gives an empty map, which makes classification labels fall back
        // to "★".
        return Collections.emptyMap();
    }

}
