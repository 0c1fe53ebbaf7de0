/*
 * Rewrites exported form-designer configuration rows during an import so that the ids embedded in
 * them point at the ids assigned in the target system. preHandle receives dataMap (table name to
 * rows) and idMap (table name to a map from old id to new id). It walks each table's rows in a
 * fixed order and edits them in place, mostly by parsing a JSON column, replacing ids through
 * idMap lookups and writing the JSON back as text. Some steps also add to the shared state: option
 * names and view-designer page ids go into idMap, and regenerated option UIDs go into the UIDMap
 * field, which later layout and condition steps read. Helper methods remap condition trees,
 * displayed fields and option ids, and generateSql/getSql rebuild a SQL condition string from a
 * condition tree.
 */
package com.zalmevel.ebuilder.common.installer.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.installer.dao.ImportPermissionMapper;
import com.zalmevel.ebuilder.common.installer.service.PreHandleService;
import com.zalmevel.ebuilder.common.installer.utils.HandleFormLayout;
import com.zalmevel.ebuilder.common.installer.utils.HandleNewFormLayout;
import com.zalmevel.ebuilder.common.installer.utils.HandleObjField;
import com.zalmevel.ebuilder.common.installer.utils.ImportPermissionUtil;
import com.zalmevel.ebuilder.common.installer.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as the Spring bean formPreHandleService behind the PreHandleService interface. Apart
 * from the injected helpers its only state is UIDMap; everything else arrives through the
 * arguments of preHandle.
 */
@Deprecated
@Service("formPreHandleService")
public class FormPreHandleServiceImpl implements PreHandleService {

    private final Log logger = LogFactory.getLog(getClass());

    /**
     * Used here only for its null2String conversion before string comparisons and JSON parsing.
     */
    @Autowired
    private ImportPermissionUtil importPermissionUtil;

    @Autowired
    private ImportPermissionMapper importPermissionMapper;

    /**
     * Supplies getNewFieldId, which most steps use to turn an exported field id into the imported
     * one, and the per-object handling applied to ebdf_obj rows.
     */
    @Autowired
    private HandleObjField handleObjField;

    /**
     * handleFormLayout rewrites field_layout, form_layout and form_layout_version JSON, while
     * handleNewFormLayout below does the same for ebdd_layout_component config objects.
     */
    @Autowired
    private HandleFormLayout handleFormLayout;

    @Autowired
    private HandleNewFormLayout handleNewFormLayout;

    /**
     * Provides handleFilterTree, which rewrites a condition tree in place given the new object id
     * and the form_field and field_option maps; used by getNewConditionData and the list-group
     * step.
     */
    @Autowired
    private DesignerConvertAfterPost designerConvertAfterPost;

    /**
     * Maps an old option UID to the random UUID generated for it in the field_option step. The
     * layout handlers and doFieldCondition read it, so the field_option step has to run before
     * them. Entries are only added and never removed, so mappings from earlier imports stay for
     * the life of the bean.
     */
    private Map<String, String> UIDMap = new HashMap<String, String>();


    /**
     * dataMap maps a table name to its exported rows and idMap maps a table name to old id → new
     * id; rows are changed in place and nothing is returned. The steps run in a fixed order and
     * each catches its own exceptions, so a bad row is logged or ignored and the import goes on.
     * Where a try wraps a whole loop rather than one row, the first failure skips the remaining
     * rows of that table.
     */
    @Override
    public void preHandle(Map<String, List<Map<String, Object>>> dataMap, Map<String, Map<Object, Object>> idMap, String importType, String tenantKey) {
        // These empty lists are replaced below by the dataMap lookups, so a table absent from
        // dataMap leaves its variable null. CollectionUtils.isNotEmpty returns false for null, and
        // that is what skips the matching step.
        List<Map<String, Object>> fieldPermissions = new ArrayList<>();
        List<Map<String, Object>> ebuilderFields = new ArrayList<>();
        List<Map<String, Object>> formLayouts = new ArrayList<>();
        List<Map<String, Object>> fieldLayouts = new ArrayList<>();
        List<Map<String, Object>> formLayoutVersions = new ArrayList<>();
        List<Map<String, Object>> ebddLayoutComponents = new ArrayList<>();
        List<Map<String, Object>> conditionDatas = new ArrayList<>();
        List<Map<String, Object>> fieldsInfo = new ArrayList<>();
        List<Map<String, Object>> ebdfDatas = new ArrayList<>();
        List<Map<String, Object>> formTargetId = new ArrayList<>();
        List<Map<String, Object>> subForms = new ArrayList<>();
        List<Map<String, Object>> ebdfObjs = new ArrayList<>();
        List<Map<String, Object>> ebdfButtons = new ArrayList<>();
        List<Map<String, Object>> ebdfButtonPermissions = new ArrayList<>();
        List<Map<String, Object>> formdataOption = new ArrayList<>();
        List<Map<String, Object>> formdataDetail = new ArrayList<>();
        List<Map<String, Object>> wftitleConfig = new ArrayList<>();
        List<Map<String, Object>> ebdfButtonAction = new ArrayList<>();
        List<Map<String, Object>> wfrExpressions = new ArrayList<>();
        List<Map<String, Object>> ebdfAssParams = new ArrayList<>();
        List<Map<String, Object>> ebdfAssociations = new ArrayList<>();
        List<Map<String, Object>> listFilters = new ArrayList<>();
        List<Map<String, Object>> listGroupSet = new ArrayList<>();
        List<Map<String, Object>> listFilterSets = new ArrayList<>();
        List<Map<String, Object>> listSets = new ArrayList<>();
        List<Map<String, Object>> listStatistics = new ArrayList<>();
        List<Map<String, Object>> associationPermissions = new ArrayList<>();
        List<Map<String, Object>> fieldOptions = new ArrayList<>();
        List<Map<String, Object>> ebdfButtonEsbs = new ArrayList<>();
        List<Map<String, Object>> ebdfListFieldAction = new ArrayList<>();
        List<Map<String, Object>> ebdfSetTopRules = new ArrayList<>();
        List<Map<String, Object>> dsEncFieldConfigs = new ArrayList<>();
        List<Map<String, Object>> encryptExportDetails = new ArrayList<>();
        List<Map<String, Object>> encryptShareDetails = new ArrayList<>();
        List<Map<String, Object>> formViewRelateConfig = new ArrayList<>();
        List<Map<String, Object>> formDataRelateConfig = new ArrayList<>();
        List<Map<String, Object>> subFormConfig = new ArrayList<>();
        List<Map<String, Object>> ebdfChildFormField = new ArrayList<>();

        // Table names are the keys of dataMap; the same names are used as keys of idMap when a
        // step needs that table's old-to-new ids.
        listSets = dataMap.get("ebdf_list");
        listStatistics = dataMap.get("ebdf_list_statistics");
        associationPermissions = dataMap.get("ebdf_association_permission");
        fieldPermissions = dataMap.get("ebdf_permission");
        listFilters = dataMap.get("ebdf_list_filter");
        listGroupSet = dataMap.get("ebdf_list_group_set");
        listFilterSets = dataMap.get("ebdf_list_filter_set");
        ebuilderFields = dataMap.get("ebdf_field");
        ebdfChildFormField = dataMap.get("ebdf_child_form_field");
        formLayouts = dataMap.get("form_layout");
        formLayoutVersions = dataMap.get("form_layout_version");
        ebddLayoutComponents = dataMap.get("ebdd_layout_component");
        fieldLayouts = dataMap.get("field_layout");
        conditionDatas = dataMap.get("ebdf_condition_editor");
        ebdfDatas = dataMap.get("ebdf_data");
        fieldsInfo = dataMap.get("form_field");
        formTargetId = dataMap.get("form");
        subForms = dataMap.get("sub_form");
        ebdfObjs = dataMap.get("ebdf_obj");
        ebdfButtons = dataMap.get("ebdf_button");
        ebdfButtonPermissions = dataMap.get("ebdf_button_permission");
        formdataOption = dataMap.get("formdata_option");
        formdataDetail = dataMap.get("formdata_detail");
        wftitleConfig = dataMap.get("wfp_title_config");
        ebdfButtonAction = dataMap.get("ebdf_button_action");
        wfrExpressions = dataMap.get("wfr_expressions");
        ebdfAssParams = dataMap.get("ebdf_association_params");
        ebdfAssociations = dataMap.get("ebdf_data_association");
        fieldOptions = dataMap.get("field_option");
        ebdfButtonEsbs = dataMap.get("ebdf_button_esb");
        ebdfListFieldAction = dataMap.get("ebdf_list_field_action");
        // Tables read through Optional fall back to an empty list, so later code can iterate them
        // without a null check; tables read directly may be null when absent.
        List<Map<String, Object>> ebdfViewDesigners = Optional.ofNullable(dataMap.get("ebdf_view_designer")).orElse(new ArrayList<>());
        List<Map<String, Object>> wfrConditionBase = dataMap.get("wfr_conditionBase");
        ebdfSetTopRules = Optional.ofNullable(dataMap.get("ebdf_set_top_rule")).orElse(new ArrayList<>());
        dsEncFieldConfigs = Optional.ofNullable(dataMap.get("ds_enc_field_config")).orElse(new ArrayList<>());
        encryptExportDetails = Optional.ofNullable(dataMap.get("ebdf_encrypt_export_detail")).orElse(new ArrayList<>());
        encryptShareDetails = Optional.ofNullable(dataMap.get("ebdf_encrypt_share_detail")).orElse(new ArrayList<>());
        formViewRelateConfig = Optional.ofNullable(dataMap.get("form_view_relate_config")).orElse(new ArrayList<>());
        formDataRelateConfig = Optional.ofNullable(dataMap.get("form_data_relate_config")).orElse(new ArrayList<>());
        subFormConfig = Optional.ofNullable(dataMap.get("sub_form_config")).orElse(new ArrayList<>());

        // The set-top rule block logs each rule with its old list and object ids and the ids
        // looked up in the ebdf_obj and ebdf_list maps. The try surrounds the whole forEach, so an
        // exception on one rule ends the loop for every later rule.
        if(CollectionUtils.isNotEmpty(ebdfSetTopRules)){
            logger.error("\u5f00\u59cb\u5904\u7406\u5bfc\u5165\u89c4\u5219 >>>> ");
            logger.error(ebdfSetTopRules);
            try{
                // 老的 ebdf_obj id 对应的 新的 ebdf_obj id
                Map<Object, Object> formObjMap = Util.null2Map(idMap.get("ebdf_obj"));
                Map<Object, Object> listObjMap = Util.null2Map(idMap.get("ebdf_list"));

                ebdfSetTopRules.forEach(setTopRule -> {

                    // 老的 list_id
                    Long listId = Util.getLongValue(setTopRule.get("list_id"));
                    // 老的 obj_id
                    Long objId = Util.getLongValue(setTopRule.get("obj_id"));

                    Long[] oldObjId = new Long[0];
                    String conditionText = (String) setTopRule.get("condition_text");
                    JSONObject jsonObject = JSONObject.parseObject(conditionText);
                    JSONArray datas = jsonObject.getJSONArray("datas");
                    if(CollectionUtils.isNotEmpty(datas)){
                        datas.stream().findFirst().ifPresent(data -> {
                            JSONObject object = JSONObject.parseObject(data.toString());
                            String objId1 = object.getString("objId");
                            oldObjId[0] = Util.getLongValue(objId1);
                            logger.error("\u5f00\u59cb\u5904\u7406\u5bfc\u5165\u89c4\u5219 >>>> \u65e7\u7684objId = " + objId1);
                        });
                    }

                    String replaceAll = conditionText.replaceAll(oldObjId[0]+"", objId+"");
                    setTopRule.put("conditionText", replaceAll);
                    logger.error("replacedAll : " + replaceAll);

                    Long _listId = Util.getLongValue(formObjMap.get("list_id"));
                    // 新的 list_id
                    Long newListId = Util.getLongValue(listObjMap.get("list_id"));
                    // 新的 obj_id
                    Long newObjId = Util.getLongValue(formObjMap.get("obj_id"));

                    String logMessage = "\u89c4\u5219\u7f6e\u9876\u8868:  \u65e7listId = " + listId + " \u5bf9\u5e94 \u65b0\u7684listId = " + newListId + ", "
                            + " \u65e7ObjId = " + objId + ", \u65b0ObjId = " + newObjId;
                    logger.error(logMessage);
                });
            }catch (Exception e) {
                logger.error("Exception : {} ",e);
            }
        }


        // Rewrites field references inside each ebdf_list row's grid display JSON and its batch
        // add/edit field lists through the ebdf_obj and ebdf_field maps. Each row has its own try,
        // so a row whose JSON cannot be handled is logged and the others are still processed.
        if (CollectionUtils.isNotEmpty(listSets)) {

            Map<Object, Object> formObjMap = Util.null2Map(idMap.get("ebdf_obj"));
            Map<Object, Object> fieldMap = Util.null2Map(idMap.get("ebdf_field"));

            for (Map<String, Object> listSet : listSets) {
                try {

                    String gridShowColumn = Util.null2String(listSet.get("gird_show_column"));

                    if(Util.isNotEmpty(gridShowColumn)){
                        Map<String, Object> showFields = JSON.parseObject(gridShowColumn, Map.class);

                        // Each of the three top-level arrays holds field maps that handleField
                        // rewrites in place; an absent array is skipped.
                        List<String> cardFields = Arrays.asList("field","listField","tableField");
                        for (String cardField : cardFields) {
                            List<Map<String, Object>> fields = (List<Map<String, Object>>) showFields.get(cardField);
                            if(fields != null){
                                for (Map<String, Object> field : fields) {
                                    handleField(field,formObjMap,fieldMap);
                                }
                            }
                        }

                        // cardLayout.grid is nested three deep, grid → rows → columns, and each
                        // column map carries its field under "field". handleField returns at once
                        // on null, so a column without a field does no harm.
                        Map<String, Object> cardLayout = (Map<String, Object>) showFields.getOrDefault("cardLayout", new HashMap<>());
                        if(!cardLayout.isEmpty()){
                            List<Map<String, Object>> grid = (List<Map<String, Object>>) cardLayout.getOrDefault("grid", new ArrayList<>());
                            for (int i = 0; i < grid.size(); i++) {
                                List<List<Map<String, Object>>> rows = (List<List<Map<String, Object>>>) grid.get(i);
                                for (int j = 0; j < rows.size(); j++) {
                                    List<Map<String, Object>> columns = rows.get(j);
                                    for (Map<String, Object> column : columns) {
                                        Map<String, Object> field = (Map<String, Object>) column.get("field");
                                        handleField(field,formObjMap,fieldMap);
                                    }
                                }
                            }
                        }

                        // showFields is a map freshly parsed from the column text, so the edits
                        // above reach the row only once it is serialized back here.
                        listSet.put("gird_show_column",JSON.toJSONString(showFields));
                    }

                    // dts视图中，新建与编辑配置
                    handleBatchAddOrUpdateField(listSet,"batch_add_fields",fieldMap,formObjMap);
                    handleBatchAddOrUpdateField(listSet,"batch_edit_fields",fieldMap,formObjMap);

                } catch (Exception e) {
                    logger.error(e.getMessage());
                }
            }
        }

        // ebdfButtonEsbs
        if (CollectionUtils.isNotEmpty(ebdfButtonEsbs)) {
            // button_ids is a comma-separated list of ebdf_button ids. Each id is parsed to a
            // Long, looked up in the ebdf_button map, and its text is replaced in the string by
            // the mapped id before the string is stored back.
            Map<Object, Object> ebdfButton = Util.null2Map(idMap.get("ebdf_button"));
            for (Map<String, Object> ebdfButtonEsb : ebdfButtonEsbs) {
                try {
                    String buttonIds = Util.null2String(ebdfButtonEsb.get("button_ids"));
                    if(Util.isNotEmpty(buttonIds)){
                        String[] buttonIdArray = buttonIds.split(",");
                        for (int i=0; i<buttonIdArray.length; i++) {
                            String oldValue = buttonIdArray[i];
                            String newValue =  Util.null2String(ebdfButton.get(Util.getLongValue(oldValue)));
                            buttonIds = buttonIds.replace(oldValue,newValue);
                        }
                        ebdfButtonEsb.put("button_ids", buttonIds);
                    }

                } catch (Exception e) {
                    logger.error(e.getMessage());
                }
            }
        }

        // 处理权限字段的树字段
        if(CollectionUtils.isNotEmpty(fieldPermissions)){
            // Only permissions whose org_type starts with field_ point org_id at an ebdf_field id;
            // permissions of any other kind keep org_id unchanged.
            for(Map<String,Object> fieldPermission : fieldPermissions){
                try{
                    String orgType = importPermissionUtil.null2String(fieldPermission.get("org_type"));
                    String orgId = importPermissionUtil.null2String(fieldPermission.get("org_id"));
                    if(!StringUtils.isEmpty(orgType) && !StringUtils.isEmpty(orgId) && orgType.startsWith("field_")){
                        // id and org_id are cast straight to Long, so a row holding them as
                        // another type throws ClassCastException, which is only logged.
                        Long permissionId = (Long)fieldPermission.get("id");
                        Long oldOrgId = (Long)fieldPermission.get("org_id");
                        Long newOrgId = 0L;
                        Map<Object, Object> fieldMap = Util.null2Map(idMap.get("ebdf_field"));
                        // Scanning the keys for an equal Long acts like fieldMap.get but ignores
                        // non-Long keys. newOrgId stays 0 when nothing matches and the guard below
                        // then keeps the old org_id; org_id 1001 with 1001→5005 in the map becomes
                        // 5005.
                        for (Object key : fieldMap.keySet()) {
                            if (key instanceof Long && key.equals(oldOrgId)) {
                                newOrgId = (Long) fieldMap.get(key);
                            }
                        }
                        logger.error("permissionId= "+newOrgId+" newOrgId= "+permissionId+"");
                        if(permissionId > 0 && newOrgId >0 ){
                            fieldPermission.put("org_id",newOrgId);
                        }
                    }

                }catch (Exception e){
                    logger.error(e.getMessage());
                }
            }
        }

        // 字段导入自定义表单
        if(CollectionUtils.isNotEmpty(ebuilderFields)){
            // A field's config JSON can name a referenced form object under sformId; the plain
            // text check avoids parsing configs that cannot contain it. The id is mapped through
            // ebdf_obj and written back as a string, so sformId 40 with 40→80 becomes "80". The
            // config is rewritten only when both the mapped id and the field's own id are
            // positive.
            for (Map<String,Object> ebuilderField : ebuilderFields){
                try{
                    String configStr = importPermissionUtil.null2String(ebuilderField.get("config"));
                    if(configStr.contains("sformId")){
                        Long fieldId = (Long)ebuilderField.get("id");
                        JSONObject config = JSONObject.parseObject(importPermissionUtil.null2String(ebuilderField.get("config")));
                        Long oldSFormId = config.getLong("sformId");
                        Long newSFormId = 0L;
                        Map<Object, Object> objMap = Util.null2Map(idMap.get("ebdf_obj"));
                        for (Object key : objMap.keySet()) {
                            if (key instanceof Long && key.equals(oldSFormId)) {
                                newSFormId = (Long) objMap.get(key);
                            }
                        }
                        logger.error("newSFormId= "+newSFormId+" fieldId= "+fieldId+"");
                        if(newSFormId >0 && fieldId > 0){
                            config.put("sformId",importPermissionUtil.null2String(newSFormId));
                            ebuilderField.put("config",config.toJSONString());
                        }
                    }
                }catch (Exception e){
                    logger.error(e.getMessage());
                }
            }
        }
        // 新的自定义子表单下的字段导入自定义表单
        if(CollectionUtils.isNotEmpty(ebdfChildFormField)){
            // ebdf_child_form_field rows get the same sformId remapping as the ebdf_field rows
            // above, with the same positive-id guard.
            for (Map<String,Object> childField : ebdfChildFormField){
                try{
                    String configStr = importPermissionUtil.null2String(childField.get("config"));
                    if(configStr.contains("sformId")){
                        Long fieldId = (Long)childField.get("id");
                        JSONObject config = JSONObject.parseObject(importPermissionUtil.null2String(childField.get("config")));
                        Long oldSFormId = config.getLong("sformId");
                        Long newSFormId = 0L;
                        Map<Object, Object> objMap = Util.null2Map(idMap.get("ebdf_obj"));
                        for (Object key : objMap.keySet()) {
                            if (key instanceof Long && key.equals(oldSFormId)) {
                                newSFormId = (Long) objMap.get(key);
                            }
                        }
                        logger.error("newSFormId= "+newSFormId+" fieldId= "+fieldId+"");
                        if(newSFormId >0 && fieldId > 0){
                            config.put("sformId",importPermissionUtil.null2String(newSFormId));
                            childField.put("config",config.toJSONString());
                        }
                    }
                }catch (Exception e){
                    logger.error(e.getMessage());
                }
            }
        }

        // LAYOUT_DETAIL must already be a JSONObject here, since it is cast rather than parsed.
        // doCommonReplace edits it in place using idMap, and the result is stored back in the row
        // as a JSON string.
        if (CollectionUtils.isNotEmpty(fieldLayouts)) {
            for (Map<String, Object> fieldLayout : fieldLayouts) {
                try {
                    logger.error("fieldLayout =" + importPermissionUtil.null2String(fieldLayout.get("LAYOUT_DETAIL")));
                    JSONObject layoutDetail = (JSONObject) fieldLayout.get("LAYOUT_DETAIL");
                    logger.error("fieldLayout.toJSONString =" + layoutDetail.toJSONString());
                    if (layoutDetail != null) {
                        handleFormLayout.doCommonReplace(layoutDetail, idMap);

                        fieldLayout.put("LAYOUT_DETAIL", layoutDetail.toJSONString());
                    }
                } catch (Exception e) {
                    logger.error(e.toString());
                }
            }
        }

        // 处理字段选项 field_option_id_to_name
        if(CollectionUtils.isNotEmpty(fieldOptions)){
           // This step must come before the layout and condition steps, because it fills UIDMap
           // and publishes field_option_id_to_name in idMap. The loop shares a single try, so an
           // exception on any option stops the remaining options and the name map is then not
           // published.
           try{
               Map<Object,Object> fieldIdToName = new HashMap<>();
               for (Map<String,Object> fieldOption : fieldOptions){
                   // The id-to-name map is keyed by the option ID converted to a string, so a
                   // lookup with a Long key will not find an entry.
                   String id = Util.null2String(fieldOption.get("ID"));
                   String name = Util.null2String(fieldOption.get("NAME"));
                   fieldIdToName.put(id,name);
                   if(fieldOption.containsKey("UID")){
                       String UID = Util.null2String(fieldOption.get("UID"));
                       // 创建一个UID
                       String newUID = UUID.randomUUID().toString();
                       fieldOption.put("UID",newUID);
                       this.UIDMap.put(UID,newUID);
                   }

                   // extra holds the option's linkage settings as JSON. Only keys already present
                   // are overwritten, with this row's FIELD_ID, ID and UID, and the JSON is then
                   // stored back as text.
                   if(fieldOption.containsKey("extra") && !Util.isEmpty(Util.null2String(fieldOption.get("extra"))) ){
                       JSONObject extraJson = JSONObject.parseObject(Util.null2String(fieldOption.get("extra")));

                       // 编辑的状态数据：展示条件/隐藏条件、 值联动-字段选择值组件
                       if ( extraJson.containsKey("fieldId") ){
                           extraJson.put("fieldId",Util.null2String(fieldOption.get("FIELD_ID")));
                       }

                       // 值联动
                       if ( extraJson.containsKey("selectionId") ) {
                           extraJson.put("selectionId",Util.null2String(fieldOption.get("ID")));
                       }

                       // uid 字段类型的联动
                       if ( extraJson.containsKey("uid") ){
                           // UID was already replaced above, so extra.uid receives the new UUID
                           // rather than the exported one.
                           extraJson.put("uid", fieldOption.get("UID"));
                       }

                       // extra
                       fieldOption.put("extra", extraJson.toJSONString());
                   }
               }
               // Published into idMap so that code receiving idMap after this point, such as the
               // layout handlers below, can resolve option names by id.
               idMap.put("field_option_id_to_name",fieldIdToName);
           }catch (Exception e){
               logger.error("field_option_id_to_name"+e);
           }
        }

        // Each form_layout row's LAYOUT_DETAIL JSONObject holds a layoutDetail array that
        // handleFormLayout.handle rewrites with idMap and UIDMap. Unlike field_layout, the row
        // keeps the mutated JSONObject instead of a JSON string.
        if (CollectionUtils.isNotEmpty(formLayouts)) {
            for (Map<String, Object> formLayout : formLayouts) {
                try {
                    Long formLayoutId = (Long) formLayout.get("ID");
                    logger.error("layoutDetail =" + importPermissionUtil.null2String(formLayout.get("LAYOUT_DETAIL")));
                    JSONObject layoutDetail = (JSONObject) formLayout.get("LAYOUT_DETAIL");

                    logger.error("layoutDetail.toJSONString =" + layoutDetail.toJSONString());
                    JSONArray layoutDetails = layoutDetail.getJSONArray("layoutDetail");
                    handleFormLayout.handle(layoutDetails,idMap,UIDMap);
                    layoutDetail.put("layoutDetail", layoutDetails);
                    if (formLayoutId > 0) {

                    }
                } catch (Exception e) {
                    logger.error(e.toString());
                }
            }
        }

        // form_layout_version 版本布局
        if (CollectionUtils.isNotEmpty(formLayoutVersions)) {
            // Version layouts receive exactly the same treatment as the current form layouts
            // above, including the reliance on UIDMap being filled already.
            for (Map<String, Object> formLayout : formLayoutVersions) {
                try {
                    Long formLayoutId = (Long) formLayout.get("ID");
                    logger.error(
                            "layoutVersionDetail =" + importPermissionUtil.null2String(formLayout.get("LAYOUT_DETAIL")));
                    JSONObject layoutDetail = (JSONObject) formLayout.get("LAYOUT_DETAIL");

                    logger.error("layoutVersionDetail.toJSONString =" + layoutDetail.toJSONString());
                    JSONArray layoutDetails = layoutDetail.getJSONArray("layoutDetail");
                    handleFormLayout.handle(layoutDetails,idMap,UIDMap);
                    layoutDetail.put("layoutDetail", layoutDetails);
                    if (formLayoutId > 0) {

                    }
                } catch (Exception e) {
                    logger.error(e.toString());
                }
            }
        }

        // config is already a JSONObject; handleNewFormLayout rewrites it with idMap and UIDMap
        // and the same object is put back in the row.
        if (CollectionUtils.isNotEmpty(ebddLayoutComponents)) {
            for (Map<String, Object> ebddLayoutComponent : ebddLayoutComponents) {
                try {
                    JSONObject config = (JSONObject)ebddLayoutComponent.get("config");
                    handleNewFormLayout.handle(config,idMap,UIDMap);
                    ebddLayoutComponent.put("config", config);

                } catch (Exception e) {
                    logger.error(e.toString());
                }
            }
        }

        // 工作流标题
        if (CollectionUtils.isNotEmpty(wftitleConfig)) {
            // A submit title embeds ids as #id# and $id$ tokens, and the patterns also accept
            // leading dashes, so #-5# yields -5. Ids from both kinds of token are gathered in a
            // set so each is handled once, then every occurrence of that id's text is replaced by
            // its wfp_context mapping. For example "#12# by $34$" with 12→120 and 34→340 becomes
            // "#120# by $340$"; an id without a mapping stays as it was.
            for (Map<String, Object> titleconfigDate : wftitleConfig) {
                try {
                    String submintTitle = importPermissionUtil.null2String(titleconfigDate.get("submit_title"));
                    logger.error("==start=="+"submintTitle=="+submintTitle);
                    Map<Object, Object> fieldMap = Util.null2Map(idMap.get("wfp_context"));
                    String lableRegex = "#(-*[0-9]+)#";
                    String fieldRegex = "\\$(-*[0-9]+)\\$";
                    Pattern replacePattern = Pattern.compile(lableRegex);
                    Matcher replaceMatcher = replacePattern.matcher(submintTitle);
                    Pattern replacePattern2 = Pattern.compile(fieldRegex);
                    Matcher replaceMatcher2 = replacePattern2.matcher(submintTitle);

                    Set<Long> contextIdSet = new HashSet<>();
                    while (replaceMatcher.find()) {
                        contextIdSet.add(Util.getLongValue(replaceMatcher.group(1)));
                    }
                    while (replaceMatcher2.find()) {
                        contextIdSet.add(Util.getLongValue(replaceMatcher2.group(1)));
                    }
                    for (Long contextId:contextIdSet) {
                        if (StringUtils.isNotEmpty(Util.null2String(fieldMap.get(contextId)))) {
                            submintTitle = submintTitle.replace(Util.null2String(contextId), Util.null2String(fieldMap.get(contextId)));
                        }
                    }
                    logger.error("==end=="+"submintTitle=="+submintTitle);
                    titleconfigDate.put("submit_title", submintTitle);
                } catch (Exception e) {
                    logger.error(e.toString());
                }
            }
        }

        // 条件编辑器富文本
        if (CollectionUtils.isNotEmpty(conditionDatas)) {
            // rootdata is a JSON tree of condition nodes under datas. converConditionDatas remaps
            // field, form, option and sub-form ids through idMap; for rows with a positive id the
            // rebuilt JSON and a SQL string regenerated from it are stored in rootdata and
            // conditionsql.
            for (Map<String, Object> conditionData : conditionDatas) {
                try {
                    Long conditionId = (Long) conditionData.get("id");
                    logger.error("conditionId =" + importPermissionUtil.null2String(conditionData.get("id")));
                    JSONObject rootdata = JSONObject
                            .parseObject(importPermissionUtil.null2String(conditionData.get("rootdata")));

                    logger.error("rootdata.toJSONString =" + rootdata.toJSONString());
                    // The nodes in datas are edited in place, and the array returned below holds
                    // the same node objects in the same order.
                    JSONArray datas = rootdata.getJSONArray("datas");
                    JSONArray newDatas = new JSONArray();

                    // 老的id换新的id
                    newDatas = converConditionDatas(datas,idMap);

                    // rootdata重新赋值
                    rootdata.put("datas",newDatas);

                    if (conditionId > 0) {
                        conditionData.put("rootdata", rootdata.toJSONString());
                        // sql
                        String sql = generateSql(rootdata);
                        conditionData.put("conditionsql", sql);
                    }
                } catch (Exception e) {
                    logger.error("lht---import:" + e.toString());
                }
            }
        }

        // form_field内的数据
        if (CollectionUtils.isNotEmpty(fieldsInfo)) {

            // Each form_field row's OTHER_PROPERTIES JSON carries fieldId, formId, an optional
            // subFormId and sformId. Each is replaced, as a string, by its imported id when a
            // positive one is found, and left unchanged otherwise; a missing id is read as 0
            // before the lookup.
            Map<Object, Object> objMap = Util.null2Map(idMap.get("ebdf_obj"));
            Map<Object, Object> formMap = Util.null2Map(idMap.get("form"));
            Map<Object, Object> subFormMap = Util.null2Map(idMap.get("sub_form"));

            for (Map<String, Object> fieldInfo : fieldsInfo) {
                try {
                    if( fieldInfo.containsKey("OTHER_PROPERTIES") && !Util.isEmpty(Util.null2String(fieldInfo.get("OTHER_PROPERTIES"))) ) {
                        JSONObject otherPropertiesJson = JSONObject.parseObject(Util.null2String(fieldInfo.get("OTHER_PROPERTIES")));

                        // fieldId
                        Long fieldId = otherPropertiesJson.getLong("fieldId") == null ? 0 : otherPropertiesJson.getLong("fieldId");
                        // 通过fieldId, 获取最新field_id
                        Long newFieldId = handleObjField.getNewFieldId(idMap,fieldId);
                        // 赋值field_id
                        if(newFieldId != null && newFieldId > 0) {
                            otherPropertiesJson.put("fieldId", newFieldId + "");
                        }

                        // formId
                        Long formId = otherPropertiesJson.getLong("formId") == null ? 0 : otherPropertiesJson.getLong("formId");
                        // 通过formId, 获取最新form_id
                        Long newFormId = Util.getLongValue(formMap.get(formId));
                        // 赋值form_id
                        if(newFormId != null && newFormId > 0) {
                            otherPropertiesJson.put("formId", newFormId + "");
                        }

                        // subFormId 子表单组件相关
                        if(otherPropertiesJson.containsKey("subFormId")){
                            Long subFormId = otherPropertiesJson.getLong("subFormId") == null ? 0 : otherPropertiesJson.getLong("subFormId");
                            // 通过subFormId, 获取最新subForm_id
                            Long newSubFormId = Util.getLongValue(subFormMap.get(subFormId));
                            // 赋值subForm_id
                            if(newSubFormId != null && newSubFormId > 0) {
                                otherPropertiesJson.put("subFormId", newSubFormId + "");
                            }
                        }

                        // sformId 选择自定义表单字段的表单id
                        Long sformId = otherPropertiesJson.getLong("sformId") ==null ? 0 : otherPropertiesJson.getLong("sformId");
                        // 通过sformId, 获取最新sformId
                        Long newSformId = Util.getLongValue(objMap.get(sformId));
                        // 赋值sformId
                        if(newSformId != null && newSformId > 0) {
                            otherPropertiesJson.put("sformId", newSformId + "");
                        }

                        fieldInfo.put("OTHER_PROPERTIES",otherPropertiesJson.toJSONString());
                    }
                    // single defaults to 0 when the key is missing or its value is empty; a
                    // present, non-empty value is kept.
                    if ((fieldInfo.containsKey("single") && Util.isEmpty(fieldInfo.get("single"))) || !fieldInfo.containsKey("single")) {
                        fieldInfo.put("single",0);
                    }

                } catch (Exception e) {
                    logger.error("lhh---import:" + e.toString());
                }
            }
        }

        // ebdf_data
        if (CollectionUtils.isNotEmpty(ebdfDatas)) {
            // For each ebdf_data row, the form whose TARGET_ID equals the row's obj_id is found,
            // and each main-form field of that form with a matching ebdf_field is used to
            // translate the value stored in the row's column field_<number>. Every lookup map is
            // read again for each row.
            for (Map<String, Object> ebdfData : ebdfDatas) {
                try {
                    // 当前数据的id
                    Long id = (Long) ebdfData.get("id");

                    // 当前数据的obj_id
                    String objId = importPermissionUtil.null2String(ebdfData.get("obj_id"));
                    // formId stays 0 when no form row targets this obj_id; then only form fields
                    // whose FORM_ID reads "0" could match below.
                    Long formId = 0L; // 当前数据所属表单的id
                    // 获取最新的formdata_text,field_option,ebdf_data

                    Map<Object, Object> formDataTextMap = Util.null2Map(idMap.get("formdata_text"));
                    Map<Object, Object> fieldOptionMap = Util.null2Map(idMap.get("field_option"));
                    Map<Object, Object> ebdfDataMap = Util.null2Map(idMap.get("ebdf_data"));
                    Map<Object, Object> formMap = Util.null2Map(idMap.get("form"));
                    Map<Object, Object> formFieldMap = Util.null2Map(idMap.get("form_field"));
                    Map<Object, Object> sumFormMap = Util.null2Map(idMap.get("sub_form"));


                    for (Map<String, Object> formtarget : formTargetId) {
                        String targetId = importPermissionUtil.null2String(formtarget.get("TARGET_ID"));
                        if (objId.equals(targetId)) {
                            formId = (Long)formtarget.get("ID");
                            break;
                        }
                    }
                    String number="";
                    String multiSelect="";
                    String componentKey="";
                    // Sub-form fields, those with a non-empty SUB_FORM_ID, are skipped. For the
                    // others, OTHER_PROPERTIES is rewritten through the form, sub_form and
                    // form_field maps using the string form of each id, and this happens again for
                    // every ebdf_data row.
                    for (Map<String, Object> fieldinfo : fieldsInfo) {
                        if (!Util.null2String(fieldinfo.get("SUB_FORM_ID")).equals("")) {
                            continue;
                        }
                        String otherProperties = Util.null2String(fieldinfo.get("OTHER_PROPERTIES"));
                        if(Util.isNotEmpty(otherProperties)){
                            JSONObject otherPropJson = JSONObject.parseObject(otherProperties);
                            String formId_ = Util.null2String(otherPropJson.get("formId"));
                            String subFormId = Util.null2String(otherPropJson.get("subFormId"));
                            String fieldId = Util.null2String(otherPropJson.get("fieldId"));
                            otherPropJson.put("formId",formMap.get(formId_));
                            otherPropJson.put("subFormId",sumFormMap.get(subFormId));
                            otherPropJson.put("fieldId",formFieldMap.get(fieldId));
                            fieldinfo.put("OTHER_PROPERTIES",otherPropJson.toJSONString());
                        }

                        // isContinue becomes true only when the scan reaches the last ebdf_field
                        // without finding one whose id equals the form_field ID. The matched
                        // field's number and multi_select select the data column and the Ebuilder
                        // case below.
                        boolean isContinue = false;
                        if (Util.null2String(fieldinfo.get("FORM_ID")).equals(Util.null2String(formId))) {
                            // 循环去校验字段是否与当前ebdf_data中的字段对应
                            for (int i = 0; i < ebuilderFields.size(); i++) {
                                Map<String, Object> ebdfField = ebuilderFields.get(i);
                                if (Util.null2String(ebdfField.get("id")).equals(Util.null2String(fieldinfo.get("ID")))) {
                                    number = Util.null2String(ebdfField.get("number"));
                                    multiSelect  = Util.null2String(ebdfField.get("multi_select"));
                                    break;
                                } else {
                                    if (i == ebuilderFields.size() - 1) {
                                        isContinue = true;
                                    }
                                }
                            }
                            if (!isContinue) {
                                componentKey = Util.null2String(fieldinfo.get("COMPONENT_KEY"));
                                // Data values live in columns named after the field number, so
                                // number 7 selects field_7.
                                String fieldName = "field_" + number;
                                String value = Util.null2String(ebdfData.get(fieldName));

                                // TextArea values hold a formdata_text id, and RadioBox or Select
                                // values hold a field_option id; each is replaced only when a
                                // positive new id is found.
                                if (componentKey.equals("TextArea")) {
                                    Long oldValue = value != null && value != "" ? Long.parseLong(value) : 0L;
                                    Long newValue = Util.getLongValue(formDataTextMap.get(oldValue));
                                    if (newValue != null && newValue > 0) {
                                        ebdfData.put(fieldName, newValue + "");
                                    }
                                    continue;
                                } else if(componentKey.equals("RadioBox") || componentKey.equals("Select")) {
                                    Long oldValue = value != null && value != "" ? Long.parseLong(value) : 0L;
                                    Long newValue = Util.getLongValue(fieldOptionMap.get(oldValue));
                                    if (newValue != null && newValue > 0) {
                                        ebdfData.put(fieldName, newValue + "");
                                    }
                                } else if(componentKey.equals("Ebuilder") && !"1".equals(multiSelect) && !"".equals(value)) {
                                    if (value.indexOf("_") > 0) {
                                        String[] values = value.split("_");
                                        String id1 = Util.null2String(values[0]);
                                        String id2 = Util.null2String(values[1]);
                                        String newValue = Util.null2String(ebdfDataMap.get(Util.getLongValue(id1)))+"_"+Util.null2String(ebdfDataMap.get(Util.getLongValue(id2)));
                                        ebdfData.put(fieldName, newValue);
                                    } else {
                                        String newValue = Util.null2String(ebdfDataMap.get(Util.getLongValue(value)));
                                        ebdfData.put(fieldName, newValue);
                                    }
                                }
                            } else {
                                continue;
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.error("lhh---import:" + e.toString());
                }
            }
        }

        // ebdf_obj表
        // obj导入
        if (CollectionUtils.isNotEmpty(ebdfObjs)) {
            // Object rows are passed to handleObjField.handle together with the tenant key, the
            // object name and the import type; this step changes nothing else.
            for(Map<String,Object> ebdfObj : ebdfObjs) {
                try {
                    String name = (String)ebdfObj.get("obj_name");
                    handleObjField.handle(tenantKey,name,ebdfObj, idMap, importType);
                } catch (Exception e) {
                    logger.error("lhh---import:" + e.toString());
                }
            }
        }

        // sub_form
        // 明细表
        if (CollectionUtils.isNotEmpty(subForms)) {
            for(Map<String,Object> subForm : subForms) {
                try {
                    // Only sub forms that already have a data_key get a new one, built from the
                    // row's ID, so ID 77 gives FORM_TD_77.
                    if( subForm.containsKey("data_key") && !Util.isEmpty(Util.null2String(subForm.get("data_key"))) ) {
                        subForm.put("data_key","FORM_TD_"+Util.null2String(subForm.get("ID")));
                    }
                } catch (Exception e) {
                    logger.error("lhh---import:" + e.toString());
                }
            }
        }

        //ebdf_button
        // 处理listKey
        if (CollectionUtils.isNotEmpty(ebdfButtons)) {
            // show_position is a JSON object whose keys ending in _table begin with an ebdf_list
            // id; such keys are moved to the mapped list id with the same value, so "55_table"
            // with 55→88 becomes "88_table". New keys are collected in a separate object and old
            // keys removed after the loop, because changing positionObject while iterating its
            // keySet would throw ConcurrentModificationException.
            for(Map<String, Object> map : ebdfButtons) {
                try {
                    String show_position = (String)map.get("show_position");
                    if(StringUtils.isNotEmpty(show_position)){
                        JSONObject positionObject = JSONObject.parseObject(show_position);
                        JSONObject newPositionObject = new JSONObject();
                        List<String> removedKeys = new ArrayList<String>(); // 存储被移除的键
                        for(String key : positionObject.keySet()){
                            if( key.endsWith("_table") ){
                                String oldListId = key.split("_")[0];
                                Map<Object, Object> objectObjectMap = Util.null2Map(idMap.get("ebdf_list"));
                                Long newListId = (Long)objectObjectMap.get(Util.getLongValue(oldListId));
                                if(!Util.null2String(newListId).equals(oldListId)){
                                    newPositionObject.put(newListId+"_table", positionObject.get(key));
                                    removedKeys.add(key);
                                }
                            }
                        }

                        // 删除需要移除的旧键值对
                        for(String key : removedKeys){
                            positionObject.remove(key);
                        }

                        // 追加新的键值对
                        positionObject.putAll(newPositionObject);

                        map.put("show_position",positionObject.toJSONString());
                    }
                } catch (Exception e) {
                    logger.error("lhh---import:" + e.toString());
                }
            }
        }

        // formdata_option
        // 选项相关的id
        if (CollectionUtils.isNotEmpty(formdataOption)) {
            // An option row points at a formdata_detail through DATA_DETAILS; that detail's
            // FIELD_ID names a form_field whose COMPONENT_KEY picks the map. Ebuilder options are
            // ebdf_data ids, single or two joined by an underscore, while CheckBox, Select and
            // RadioBox options are field_option ids. The outer loop stops after the first detail
            // whose ID matches.
            for(Map<String, Object> formOption : formdataOption) {
                try {
                    String dataDetail = importPermissionUtil.null2String(formOption.get("DATA_DETAILS"));
                    String optionId = importPermissionUtil.null2String(formOption.get("OPTION_ID"));
                    Map<Object, Object> ebdfDataMap = Util.null2Map(idMap.get("ebdf_data"));
                    Map<Object, Object> fieldOptionMap = Util.null2Map(idMap.get("field_option"));
                    for(Map<String, Object> formDetail : formdataDetail) {
                        String id = importPermissionUtil.null2String(formDetail.get("ID"));
                        String fieldId = "";
                        if(id.equals(dataDetail)) {
                            fieldId = importPermissionUtil.null2String(formDetail.get("FIELD_ID"));
                            for (Map<String , Object> formField : fieldsInfo) {
                                String field_id = importPermissionUtil.null2String(formField.get("ID"));
                                String componentKey = importPermissionUtil.null2String(formField.get("COMPONENT_KEY"));
                                String complexId = importPermissionUtil.null2String(formField.get("COMPLEX_ID"));
                                if (field_id.equals(fieldId) && componentKey.equals("Ebuilder")) {
                                    // Each part of an underscore pair is mapped separately:
                                    // OPTION_ID "3_4" with 3→30 and 4→40 becomes "30_40".
                                    if(optionId.indexOf("_") >0 ) {
                                        String[] values = optionId.split("_");
                                        String id1 = Util.null2String(values[0]);
                                        String id2 = Util.null2String(values[1]);
                                        String newValue = Util.null2String(ebdfDataMap.get(Util.getLongValue(id1)))+"_"+Util.null2String(ebdfDataMap.get(Util.getLongValue(id2)));
                                        // 赋值option_id
                                        formOption.put("OPTION_ID",newValue);
                                    } else {
                                        // 通过ebdf_data找要的id
                                        Long newOptionId = Util.getLongValue(ebdfDataMap.get(Util.getLongValue(optionId)));
                                        // 赋值option_id
                                        if(newOptionId != null && newOptionId > 0) {
                                            formOption.put("OPTION_ID", newOptionId + "");
                                        }
                                    }
                                    break;
                                } else if (field_id.equals(fieldId) && (componentKey.equals("CheckBox") || componentKey.equals("Select") || componentKey.equals("RadioBox"))) {
                                    // 通过field_option找要的id
                                    Long newOptionId = Util.getLongValue(fieldOptionMap.get(Util.getLongValue(optionId)));
                                    // 赋值option_id
                                    if(newOptionId != null && newOptionId > 0) {
                                        formOption.put("OPTION_ID", newOptionId + "");
                                    }
                                    break;
                                } else if(field_id.equals(fieldId) && componentKey.equals("Select") && complexId != null) {
                                    // 通过field_option找要的id
                                    Long newOptionId = Util.getLongValue(fieldOptionMap.get(Util.getLongValue(optionId)));
                                    // 赋值option_id
                                    if(newOptionId != null && newOptionId > 0) {
                                        formOption.put("OPTION_ID", newOptionId + "");
                                    }
                                    break;
                                }
                            }

                            break;
                        }
                    }
                } catch (Exception e) {
                    logger.error("lhh---import:" + e.toString());
                }
            }
        }

        //wfr_expressions
        if (CollectionUtils.isNotEmpty(wfrExpressions)) {
            // expids is a comma-separated list of expression ids, rebuilt in order with each id
            // replaced by its wfr_expressions mapping, so "5,6" with 5→50 and 6→60 becomes
            // "50,60". Any exception skips the row without logging.
            Map<Object, Object> wfrExpressionsMap = Util.null2Map(idMap.get("wfr_expressions"));
            for(Map<String, Object> wfr : wfrExpressions) {
                try {
                    wfrExpressionsMap.forEach((key,value)->{
                        logger.error("wfrExpressions key:"+key+" << value: "+value+" << ");
                        logger.error("wfrExpressions instance key:"+key.getClass()+"<< value:"+value.getClass());
                    });
                    String expids = Util.null2String(wfr.get("expids"));
                    logger.error("wfrExpressions old expids: "+expids);
                    if(StringUtils.isNotEmpty(expids)){
                        String newexpids = "";
                        String[] split = expids.split(",");
                        for (String s : split) {

                            if("".equals(newexpids)){
                                newexpids = Util.null2String(wfrExpressionsMap.get(Util.getLongValue(s)));
                                logger.error("wfrExpressions new expids: "+newexpids+" <<< old: "+s);
                            }else{
                                newexpids = newexpids+","+Util.null2String(wfrExpressionsMap.get(Util.getLongValue(s)));
                                logger.error("wfrExpressions new expids: "+newexpids+" <<< old: "+s);
                            }
                        }
                        wfr.put("expids",newexpids);
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        }

        //wfrConditionBase
        if (CollectionUtils.isNotEmpty(wfrConditionBase)) {
            // The single try surrounds the loop over all conditions, so an exception on one
            // condition stops processing of the rest and is logged with its stack trace.
            try {
                // 匹配 rules_<ruleId>
                String conditionIdRegex = "rules_*[0-9]+";
                // 匹配 $obj.getValue("<valuebaseId>")
                String conditionValueRegex = "\\$obj.getValue\\(\"[0-9]+\"\\)";

                Map<Object, Object> wfrValuebaseMap = Util.null2Map(idMap.get("wfr_valuebase"));

                for(Map<String, Object> condition : wfrConditionBase){

                    // The row's own id is the value written into the drl text in place of the old
                    // condition id.
                    String id = Util.null2String(condition.get("id"));
                    String oldDrl = Util.null2String(condition.get("drl"));
                    String newDrl = "";

                    Pattern idPattern = Pattern.compile(conditionIdRegex);
                    Matcher idMatcher = idPattern.matcher(oldDrl);

                    while (idMatcher.find()){
                        // 找到旧的conditionId
                        String oldConditionIdTemp = Util.null2String(idMatcher.group(1));
                        logger.error("oldConditionIdTemp=="+oldConditionIdTemp);
                        String oldConditionId = oldConditionIdTemp.substring("rules_".length());
                        logger.error("oldConditionId=="+oldConditionId);

                        // 用新的conditionId替换旧的conditionId
                        newDrl = oldDrl.replace(oldConditionId,id);

                        Pattern valuePattern = Pattern.compile(conditionValueRegex);
                        Matcher valueMatcher = valuePattern.matcher(newDrl);

                        while (valueMatcher.find()){
                            // 找到旧的valuebaseId
                            String oldConditionValueTemp = Util.null2String(valueMatcher.group(1));
                            logger.error("oldConditionValueTemp=="+oldConditionValueTemp);
                            String oldConditionValue = oldConditionValueTemp.substring(("$obj.getValue(\\\"").length(),oldConditionValueTemp.length()-2);
                            logger.error("oldConditionValue=="+oldConditionValue+"<<<new:"+wfrValuebaseMap.get(Util.getLongValue(oldConditionValue))+"<<<");
                            // 用新的valuebaseId替换旧的valuebaseId
                            newDrl.replace(oldConditionValue,Util.null2String(wfrValuebaseMap.get(Util.getLongValue(oldConditionValue))));
                        }

                        condition.put("drl",newDrl);
                        logger.error("transFlowCondtion==newCondition:"+id+"<<oldConditionId:"+oldConditionId+"<<old_drl:"+oldDrl+"<<newDrl:"+newDrl+"<<<");
                    }
                }
            }catch (Exception e){
                logger.error("transFlowCondtionsErr err:"+e.getMessage()+"<<msg:"+ ExceptionUtils.getStackTrace(e));
            }

        }

        // ebdf_button动作
        // url里面涉及到obj_id和field_id以及按钮名称
        // 范围 scene
        if (CollectionUtils.isNotEmpty(ebdfButtonAction)) {

            // url is JSON with a page target and a params list. SEARCH pages point at an ebdf_list
            // id. LAYOUT pages use "<layoutType>/<objId>", or "<layoutType>_<objId>" when a slash
            // does not split it into two parts, and only the object part is remapped through
            // ebdf_obj: "edit/123" with 123→456 becomes "edit/456".
            Map<Object, Object> ebdfList = Util.null2Map(idMap.get("ebdf_list"));
            Map<Object, Object> ebdfButtonEsb = Util.null2Map(idMap.get("ebdf_button_esb"));
            Map<Object, Object> formObjMap = Util.null2Map(idMap.get("ebdf_obj"));
            Map<Object, Object> fieldMap = Util.null2Map(idMap.get("ebdf_field"));

            for(Map<String, Object> buttonAction : ebdfButtonAction) {
                try {
                    String url = Util.null2String(buttonAction.get("url"));
                    if(Util.isNotEmpty(url)){
                        JSONObject urlObject = JSONObject.parseObject(url);
                        JSONObject page = urlObject.getJSONObject("page");
                        if(Util.isNotEmpty(page)){
                            String pageType = page.getString("pageType");
                            String pageId = Util.null2String(page.get("pageId"));
                            if(Util.isNotEmpty(pageId)){
                                if("SEARCH".equals(pageType)){
                                    String newpageId = Util.null2String(ebdfList.get(Util.getLongValue(pageId)));
                                    page.put("pageId", newpageId );
                                }else if("LAYOUT".equals(pageType)){
                                    String str = "/";
                                    String[] pageIdArray = pageId.split(str);
                                    if(pageIdArray.length != 2){
                                        str = "_";
                                        pageIdArray = pageId.split(str);
                                    }
                                    if(pageIdArray.length == 2){
                                        String layoutType = pageIdArray[0];
                                        String oldPageId =  pageIdArray[1];
                                        page.put("pageId", layoutType+str+Util.null2String(formObjMap.get(Util.getLongValue(oldPageId,-1L))) );
                                    }
                                }
                            }
                        }
                        urlObject.put("page", page);

                        // Each param may hold name and value maps whose id is an ebdf_field id.
                        // Ids that are missing or unparsable are read as -1, and an id without a
                        // mapping is kept; a mapped value also overwrites value.name with the new
                        // id.
                        List<Map<String ,Object>> params = (List<Map<String ,Object>>)urlObject.get("params");

                        for(Map<String ,Object> param : params){
                            if( param.get("name") instanceof Map){
                                Map<String ,Object> name = (Map<String ,Object> )param.get("name");
                                Long oldFieldId = Util.getLongValue(Util.null2String(name.get("id")),-1L);
                                String newFieldId = Util.null2String(fieldMap.get(oldFieldId));
                                if(Util.isNotEmpty(newFieldId)){
                                    name.put("id",newFieldId);
                                }
                                param.put("name",name);
                            }

                            if( param.get("value") instanceof Map){
                                Map<String ,Object> value = (Map<String ,Object> )param.get("value");
                                Long oldFieldId = Util.getLongValue(Util.null2String(value.get("id")),-1L);
                                String newFieldId = Util.null2String(fieldMap.get(oldFieldId));
                                if(Util.isNotEmpty(newFieldId)){
                                    value.put("id",newFieldId);
                                    value.put("name",newFieldId);

                                }
                                param.put("value",value);
                            }
                        }

                        buttonAction.put("url", Util.null2String(urlObject.toJSONString()));
                    }

                    //ebdfButtonEsbs
                    String sceneIds = Util.null2String(buttonAction.get("scene_ids"));
                    if(Util.isNotEmpty(sceneIds)){
                        String[] sceneIdArray = sceneIds.split(",");
                        for (int i=0; i<sceneIdArray.length; i++) {
                            String oldValue = sceneIdArray[i];
                            String newValue =  Util.null2String(ebdfButtonEsb.get(Util.getLongValue(oldValue)));
                            sceneIds = sceneIds.replace(oldValue,newValue);
                        }
                        buttonAction.put("scene_ids", sceneIds);
                    }

                    // ebdfButtonAction => scene中的id值，映射到新的区间值
                    String scene = Util.null2String(buttonAction.get("scene"));
                    if(Util.isNotEmpty(scene)){
                        JSONArray sceneArray = JSONObject.parseArray(scene);
                        for(int j=0; j< sceneArray.size(); j++){
                            JSONObject sceneObject = sceneArray.getJSONObject(j);
                            Long id = sceneObject.getLong("id");
                            String newValue =  Util.null2String(ebdfButtonEsb.get(id));
                            sceneObject.put("id",newValue);
                        }
                        String newScene = JSONObject.toJSONString(sceneArray);
                        buttonAction.put("scene",newScene);
                    }
                }catch (Exception e){
                }
            }
        }

        // 默认布局字段动作
        if (CollectionUtils.isNotEmpty(ebdfListFieldAction)) {

            // Button-less list field actions get the same url rewriting as the button actions
            // above, except that SYSTEMPAGE pages are also treated as ebdf_list ids; these rows
            // have no scene columns.
            Map<Object, Object> ebdfList = Util.null2Map(idMap.get("ebdf_list"));
            Map<Object, Object> formObjMap = Util.null2Map(idMap.get("ebdf_obj"));
            Map<Object, Object> fieldMap = Util.null2Map(idMap.get("ebdf_field"));

            for (Map<String, Object> listFieldAction : ebdfListFieldAction) {
                try {
                    String url = Util.null2String(listFieldAction.get("url"));
                    if (Util.isNotEmpty(url)) {
                        JSONObject urlObject = JSONObject.parseObject(url);
                        JSONObject page = urlObject.getJSONObject("page");
                        if (Util.isNotEmpty(page)) {
                            String pageType = page.getString("pageType");
                            String pageId = Util.null2String(page.get("pageId"));
                            if (Util.isNotEmpty(pageId)) {
                                if ("SEARCH".equals(pageType) || "SYSTEMPAGE".equals(pageType)) {
                                    String newpageId = Util.null2String(ebdfList.get(Util.getLongValue(pageId)));
                                    page.put("pageId", newpageId);
                                } else if ("LAYOUT".equals(pageType)) {
                                    String str = "/";
                                    String[] pageIdArray = pageId.split(str);
                                    if (pageIdArray.length != 2) {
                                        str = "_";
                                        pageIdArray = pageId.split(str);
                                    }
                                    if (pageIdArray.length == 2) {
                                        String layoutType = pageIdArray[0];
                                        String oldPageId = pageIdArray[1];
                                        page.put("pageId", layoutType + str + Util.null2String(formObjMap.get(Util.getLongValue(oldPageId, -1L))));
                                    }
                                }
                            }
                        }
                        urlObject.put("page", page);

                        List<Map<String, Object>> params = (List<Map<String, Object>>) urlObject.get("params");

                        for (Map<String, Object> param : params) {
                            if (param.get("name") instanceof Map) {
                                Map<String, Object> name = (Map<String, Object>) param.get("name");
                                Long oldFieldId = Util.getLongValue(Util.null2String(name.get("id")), -1L);
                                String newFieldId = Util.null2String(fieldMap.get(oldFieldId));
                                if (Util.isNotEmpty(newFieldId)) {
                                    name.put("id", newFieldId);
                                }
                                param.put("name", name);
                            }

                            if (param.get("value") instanceof Map) {
                                Map<String, Object> value = (Map<String, Object>) param.get("value");
                                Long oldFieldId = Util.getLongValue(Util.null2String(value.get("id")), -1L);
                                String newFieldId = Util.null2String(fieldMap.get(oldFieldId));
                                if (Util.isNotEmpty(newFieldId)) {
                                    value.put("id", newFieldId);
                                    value.put("name", newFieldId);

                                }
                                param.put("value", value);
                            }
                        }

                        listFieldAction.put("url", Util.null2String(urlObject.toJSONString()));
                    }
                } catch (Exception e) {
                    logger.error("listFieldAction---import:", e);
                }
            }
        }

        //ebuilder_association_params关联参数
        //param_name = 》fieldId,
        if (CollectionUtils.isNotEmpty(ebdfAssParams)) {
            // param_name and param_value hold an ebdf_field id only when their type is FORMFIELDS.
            // Values that parse to 0 or less are skipped, and a field without a mapping keeps its
            // old id.
            Map<Object, Object> fieldMap = Util.null2Map(idMap.get("ebdf_field"));
            for(Map<String, Object> ebdfAssParam : ebdfAssParams) {
                try {

                    String nameType = Util.null2String(ebdfAssParam.get("name_type"));
                    String valueType = Util.null2String(ebdfAssParam.get("value_type"));
                    String name = Util.null2String(ebdfAssParam.get("param_name"));
                    String value = Util.null2String(ebdfAssParam.get("param_value"));
                    if("FORMFIELDS".equals(nameType)){
                        Long tempName = Util.getLongValue(name,0L);
                        if(tempName > 0L){
                            Long newName = (Long)fieldMap.get(tempName);
                            if(Util.isNotEmpty(newName)){
                                ebdfAssParam.put("param_name",newName);
                            }
                        }
                    }
                    if("FORMFIELDS".equals(valueType)){
                        Long tempValue = Util.getLongValue(value,0L);
                        if(tempValue > 0L){
                            Long newValue = (Long)fieldMap.get(tempValue);
                            if(Util.isNotEmpty(newValue)){
                                ebdfAssParam.put("param_value",newValue);
                            }
                        }
                    }

                } catch (Exception e) {
                }
            }
        }

        // ebuilder_data_association
        //page_type
        //page_id
        if (CollectionUtils.isNotEmpty(ebdfAssociations)) {
            // page_id follows page_type. A SEARCH page is an ebdf_list id replaced by its mapped
            // Long; a LAYOUT page is "<prefix>/<objId>" with only the part after the slash
            // remapped through ebdf_obj, so "view/12" with 12→34 becomes "view/34". LAYOUT ids
            // without a slash are left unchanged.
            Map<Object, Object> listMap = Util.null2Map(idMap.get("ebdf_list"));
            Map<Object, Object> objMap = Util.null2Map(idMap.get("ebdf_obj"));
            for(Map<String, Object> ebdfAssociation : ebdfAssociations) {
                try {
                    String pageType = Util.null2String(ebdfAssociation.get("page_type"));
                    String pageId = Util.null2String(ebdfAssociation.get("page_id"));
                    if("SEARCH".equals(pageType)){
                        Long newPageId = (Long)listMap.get(Util.getLongValue(pageId,0L));
                        ebdfAssociation.put("page_id",newPageId);
                    }else if("LAYOUT".equals(pageType) ){
                        if(!"".equals(pageId)&&pageId.contains("/")){
                            String[] split = pageId.split("/");
                            String s0 = split[0];
                            String s1 = split[1];
                            String newPageId = Util.null2String(objMap.get(Util.getLongValue(s1,0L)));
                            ebdfAssociation.put("page_id",s0+"/"+newPageId);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        // 列表过滤器
        if (CollectionUtils.isNotEmpty(listFilters)) {
            Map<Object, Object> ebdfDataMap = Util.null2Map(idMap.get("ebdf_data"));
            Map<Object, Object> fieldOptionMap = Util.null2Map(idMap.get("field_option"));
            // Keyed by the string form of each ebdf_field id. Collectors.toMap throws
            // IllegalStateException on a duplicate key, and this line is outside any try, so
            // ebdf_field ids have to be unique when list filters are present.
            Map<String, Map<String, Object>> fieldMap = ebuilderFields.stream().collect(Collectors.toMap((e) -> Util.null2String(e.get("id")), (e) -> e));
            Map<Object, Object> ebdfListFilterSetMap = Util.null2Map(idMap.get("ebdf_list_filter_set"));

            for(Map<String, Object> map : listFilters) {
                try {
                    String tileOptionStr = Util.null2String(map.get("tileOptions"));
                    String startValue = Util.null2String(map.get("start_value"));
                    String fieldId = Util.null2String(map.get("field_id"));
                    boolean replaceDone = false;
                    // Filters on a Number field, judged by the ebdf_field type ignoring case, keep
                    // in start_value a comma list of ebdf_list_filter_set ids. If at least one
                    // maps to a positive id, replaceDone is set and the general option mapping
                    // below is skipped; unmapped entries stay as they were and empty entries are
                    // dropped.
                    if (Util.isNotEmpty(fieldId) && !"-1".equals(fieldId)) {
                        Map<String, Object> fieldInfo = fieldMap.get(fieldId);
                        if (Util.isNotEmpty(fieldInfo)) {
                            String type = Util.null2String(fieldInfo.get("type"));
                            if ("Number".equalsIgnoreCase(type)) {
                                String[] startValues = startValue.split(",");
                                List<String> newOptions = new ArrayList<>();

                                for (String option : startValues) {
                                    if (Util.isNotEmpty(option)) {
                                        Long newOptionId = Util.getLongValue(ebdfListFilterSetMap.get(Util.getLongValue(option)));
                                        if (newOptionId != null && newOptionId > 0L) {
                                            replaceDone = true;
                                            newOptions.add(newOptionId.toString());
                                        } else {
                                            newOptions.add(option);
                                        }
                                    }
                                }

                                map.put("start_value", String.join(",", newOptions));
                            }
                        }
                    }

                    // Otherwise each entry of the original start_value goes through
                    // getNewOptionId, which covers both field_option and ebdf_data ids: "7,8" with
                    // 7→70 in field_option and 8→80 only in ebdf_data becomes "70,80".
                    if (StringUtils.isNotEmpty(startValue) && !replaceDone) {
                        String[] startValues = startValue.split(",");
                        List<String> newOptions = new ArrayList<>();

                        for (String option : startValues) {
                            String newOptionId = getNewOptionId(ebdfDataMap, fieldOptionMap, option);
                            newOptions.add(newOptionId);
                        }

                        map.put("start_value", String.join(",", newOptions));
                    }

                    // tileOptions is always remapped entry by entry through getNewOptionId,
                    // whatever the field type.
                    if (StringUtils.isNotEmpty(tileOptionStr)) {
                        String[] tileOptions = tileOptionStr.split(",");
                        List<String> newOptions = new ArrayList<>();

                        for (String option : tileOptions) {
                            String newOptionId = getNewOptionId(ebdfDataMap, fieldOptionMap, option);
                            newOptions.add(newOptionId);
                        }

                        map.put("tileOptions", String.join(",", newOptions));
                    }
                } catch (Exception e) {
                    logger.error("listFilters---import:", e);
                }
            }
        }

        // 列表分组
        if (CollectionUtils.isNotEmpty(listGroupSet)) {
            // option_id is remapped like a filter option. condition_data follows the same steps as
            // getNewConditionData: the object id comes from the first datas entry when the JSON
            // has datas or an isParent of "true", otherwise from its own objId, and
            // handleFilterTree rewrites the tree in place.
            for (Map<String, Object> map : listGroupSet) {
                try {
                    Map<Object, Object> fieldOptionMap = Util.null2Map(idMap.get("field_option"));
                    Map<Object, Object> fieldMap = Util.null2Map(idMap.get("form_field"));
                    Map<Object, Object> objMap = Util.null2Map(idMap.get("ebdf_obj"));
                    Map<Object, Object> ebdfDataMap = Util.null2Map(idMap.get("ebdf_data"));

                    String optionId = Util.null2String(map.get("option_id"));
                    if (StringUtils.isNotEmpty(optionId)) {
                        String newOptionId = getNewOptionId(ebdfDataMap, fieldOptionMap, optionId);
                        map.put("option_id", newOptionId);
                    }

                    String conditionData = Util.null2String(map.get("condition_data"));
                    if (Util.isNotEmpty(conditionData)) {
                        Long objId = -1L;
                        JSONObject conditionJson = JSONObject.parseObject(importPermissionUtil.null2String(conditionData));
                        boolean isPage = conditionJson.containsKey("datas") || "true".equals(Util.null2String(conditionJson.get("isParent")));
                        if (!isPage) {
                            objId = Util.getLongValue(conditionJson.get("objId"));
                        } else {
                            List<Map<String, Object>> datas = Optional.ofNullable((List) conditionJson.get("datas")).orElse(new ArrayList(1));
                            if (Util.isNotEmpty(datas)) {
                                objId = Util.getLongValue(datas.get(0).get("objId"));
                            }
                        }
                        designerConvertAfterPost.handleFilterTree(conditionJson.getInnerMap(), Util.null2String(objMap.get(objId)), fieldMap, fieldOptionMap);
                        map.put("condition_data", conditionJson.toJSONString());
                    }

                } catch (Exception e) {
                    logger.error("listGroupSet---import:", e);
                }
            }
        }

        // ebdf_view_designer
        if (CollectionUtils.isNotEmpty(ebdfViewDesigners)) {
            // Every ebdf_view_designer row gets a fresh page_id from IdGenerator, and old → new
            // page ids are published in idMap under ebdf_view_designer_page. Two rows sharing an
            // old page_id each get their own new id, and the map keeps the one assigned last.
            try{
                Map<Object, Object> foreginKeyMap = new HashMap<>();
                for(Map<String, Object> ebdfViewDesigner : ebdfViewDesigners){
                    String oldPageId = Util.null2String(ebdfViewDesigner.get("page_id"));
                    String newPageId =  Util.null2String( IdGenerator.generate());
                    logger.error("handlerEbdf_view_designer oldPageId: " + oldPageId + " newPageId:" + newPageId);
                    ebdfViewDesigner.put("page_id",newPageId);
                    foreginKeyMap.put(oldPageId,newPageId);
                }
                idMap.put("ebdf_view_designer_page", foreginKeyMap);
            } catch (Exception e){
                logger.error("handlerEbdf_view_designer err:{}." + e);
            }
        }

        // datatype holds a field id; whenever it reads as something other than -1 it is replaced
        // by the result of getNewFieldId, stored as a string.
        if (CollectionUtils.isNotEmpty(dsEncFieldConfigs)) {
            try{
                for(Map<String, Object> map : dsEncFieldConfigs){
                    Long oldFieldId = Util.getLongValue(map.get("datatype"), -1L);
                    if(oldFieldId != -1L){
                        map.put("datatype", Util.null2String(handleObjField.getNewFieldId(idMap,oldFieldId)));
                    }
                }
            } catch (Exception e) {
                logger.error("ds_enc_field_config error: " + e);
            }
        }

        // list_id is replaced by the string form of its ebdf_list mapping whenever it reads as
        // something other than -1.
        if (CollectionUtils.isNotEmpty(encryptExportDetails)) {
            try{
                Map<Object, Object> formObjMap = Util.null2Map(idMap.get("ebdf_obj"));
                Map<Object, Object> listMap = Util.null2Map(idMap.get("ebdf_list"));
                for(Map<String, Object> map : encryptExportDetails){
                    Long listId = Util.getLongValue(map.get("list_id"));
                    if(listId != -1L){
                        map.put("list_id", Util.null2String(listMap.get(listId)));
                    }
                }
            } catch (Exception e) {
                logger.error("encryptExportDetails error: " + e);
            }
        }

        if (CollectionUtils.isNotEmpty(encryptShareDetails)) {
            try{
                Map<Object, Object> formObjMap = Util.null2Map(idMap.get("ebdf_obj"));
                for(Map<String, Object> map : encryptShareDetails){
                }
            } catch (Exception e) {
                logger.error("encryptShareDetails error: " + e);
            }
        }

        // The display, read-only and required conditions are each JSON with a fields array.
        // doFieldCondition remaps each field's fieldId and swaps option UIDs in its values through
        // UIDMap, which the field_option step filled earlier; conditions without fields keep their
        // stored text.
        if (CollectionUtils.isNotEmpty(formViewRelateConfig)) {
            try{
                for(Map<String, Object> map : formViewRelateConfig){
                    if( map.containsKey("DISPLAY_CONDITION") && Util.isNotEmpty(map.get("DISPLAY_CONDITION")) ) {
                        JSONObject conditionObject = JSONObject.parseObject(Util.null2String(map.get("DISPLAY_CONDITION")));
                        if(conditionObject != null && conditionObject.containsKey("fields")){
                            map.put("DISPLAY_CONDITION",doFieldCondition(conditionObject,idMap));
                        }
                    }
                    if( map.containsKey("READONLY_CONDITION") && Util.isNotEmpty(map.get("READONLY_CONDITION")) ) {
                        JSONObject conditionObject = JSONObject.parseObject(Util.null2String(map.get("READONLY_CONDITION")));
                        if(conditionObject != null && conditionObject.containsKey("fields")){
                            map.put("READONLY_CONDITION",doFieldCondition(conditionObject,idMap));
                        }
                    }
                    if( map.containsKey("REQUIRED_CONDITION") && Util.isNotEmpty(map.get("REQUIRED_CONDITION")) ) {
                        JSONObject conditionObject = JSONObject.parseObject(Util.null2String(map.get("REQUIRED_CONDITION")));
                        if(conditionObject != null && conditionObject.containsKey("fields")){
                            map.put("REQUIRED_CONDITION",doFieldCondition(conditionObject,idMap));
                        }
                    }
                }
            } catch (Exception e) {
                logger.error("formViewRelateConfig error: " + e);
            }
        }

        // Three JSON columns are remapped: RELATE_FIELD (key and fieldId), RELATE_DATATABLE
        // (relateId, subFormId through sub_form, and sourceId/targetId of each relateDetails
        // entry) and MONITOR_FIELDS entries whose type is field. New ids are written as strings
        // only when positive, and the single try around the loop means one failure stops the
        // remaining rows.
        if (CollectionUtils.isNotEmpty(formDataRelateConfig)) {
            Map<Object, Object> subFormMap = Util.null2Map(idMap.get("sub_form"));
            try{
                for(Map<String, Object> map : formDataRelateConfig){
                    if( map.containsKey("RELATE_FIELD") && Util.isNotEmpty(map.get("RELATE_FIELD")) ) {
                        JSONObject relateFieldObject = JSONObject.parseObject(Util.null2String(map.get("RELATE_FIELD")));
                        if(relateFieldObject != null){
                            Long oldRelateKey = Util.getLongValue(relateFieldObject.get("key"));
                            if(oldRelateKey > 0L){
                                Long newRelateKey = handleObjField.getNewFieldId(idMap,oldRelateKey);
                                if(newRelateKey != null && newRelateKey > 0) {
                                    relateFieldObject.put("key", newRelateKey + "");
                                }
                            }
                            // fieldId is looked up even when absent, read as 0, and is replaced
                            // only on a positive result.
                            Long oldRelateFieldId = relateFieldObject.getLong("fieldId") == null ? 0 : relateFieldObject.getLong("fieldId");
                            Long newRelateFieldId = handleObjField.getNewFieldId(idMap,oldRelateFieldId);
                            if(newRelateFieldId != null && newRelateFieldId > 0) {
                                relateFieldObject.put("fieldId", newRelateFieldId+ "");
                            }
                            map.put("RELATE_FIELD", relateFieldObject.toJSONString());
                        }
                    }

                    if( map.containsKey("RELATE_DATATABLE") && Util.isNotEmpty(map.get("RELATE_DATATABLE")) ) {
                        JSONObject relateDataTableObject = JSONObject.parseObject(Util.null2String(map.get("RELATE_DATATABLE")));
                        if(relateDataTableObject != null){
                            Long oldRelateId = Util.getLongValue(relateDataTableObject.get("relateId"));
                            if(oldRelateId > 0L){
                                Long newRelateId = handleObjField.getNewFieldId(idMap,oldRelateId);
                                if(newRelateId != null && newRelateId > 0) {
                                    relateDataTableObject.put("relateId", newRelateId + "");
                                }
                            }
                            Long oldSubFormId = Util.getLongValue(relateDataTableObject.get("subFormId"));
                            if(oldSubFormId > 0L){
                                Long newSubFormId = Util.getLongValue(subFormMap.get(oldSubFormId));
                                if(newSubFormId != null && newSubFormId > 0) {
                                    relateDataTableObject.put("subFormId", newSubFormId + "");
                                }
                            }
                            // Each relateDetails entry pairs a source and a target field id; both
                            // go through getNewFieldId independently, and ids of 0 or less are not
                            // looked up.
                            if(relateDataTableObject.containsKey("relateDetails")){
                                JSONArray relateDetailsArr = relateDataTableObject.getJSONArray("relateDetails");
                                if(relateDetailsArr != null && relateDetailsArr.size() > 0){
                                    for(int i = 0; i < relateDetailsArr.size(); i++){
                                        JSONObject relateDetail = relateDetailsArr.getJSONObject(i);
                                        Long oldSourceId = Util.getLongValue(relateDetail.get("sourceId"));
                                        if(oldSourceId > 0L){
                                            Long newSourceId = handleObjField.getNewFieldId(idMap,oldSourceId);
                                            if(newSourceId != null && newSourceId > 0) {
                                                relateDetail.put("sourceId", newSourceId + "");
                                            }
                                        }
                                        Long oldTargetId = Util.getLongValue(relateDetail.get("targetId"));
                                        if(oldTargetId > 0L){
                                            Long newTargetId = handleObjField.getNewFieldId(idMap,oldTargetId);
                                            if(newTargetId != null && newTargetId > 0) {
                                                relateDetail.put("targetId", newTargetId + "");
                                            }
                                        }
                                    }
                                }
                            }
                            map.put("RELATE_DATATABLE", relateDataTableObject.toJSONString());
                        }
                    }

                    if( map.containsKey("MONITOR_FIELDS") && Util.isNotEmpty(map.get("MONITOR_FIELDS")) ) {
                        JSONArray monitorFieldsArray = JSONObject.parseArray(Util.null2String(map.get("MONITOR_FIELDS")));
                        if(monitorFieldsArray!=null && monitorFieldsArray.size() > 0){
                            for(int i = 0; i < monitorFieldsArray.size(); i++){
                                JSONObject object = monitorFieldsArray.getJSONObject(i);
                                // Only entries whose type is field hold a field id in value;
                                // entries of any other type are kept as they are.
                                if( object.containsKey("type") && "field".equals(Util.null2String(object.get("type"))) ){
                                    String fieldIdValue = Util.null2String(object.get("value"));
                                    Long newFieldId = handleObjField.getNewFieldId(idMap,Util.getLongValue(fieldIdValue));
                                    if(newFieldId != null && newFieldId > 0) {
                                        object.put("value", newFieldId + "");
                                    }
                                }
                            }
                            map.put("MONITOR_FIELDS", monitorFieldsArray.toJSONString());
                        }
                    }

                }
            } catch (Exception e) {
                logger.error("formDataRelateConfig error: " + e);
            }
        }

        // other_properties.totalLine lists field ids as numbers or strings. Each positive id with
        // a positive mapping is replaced in place by the new id as a string, so [11, "12"] with
        // 11→111 becomes ["111", "12"] when 12 maps to nothing positive.
        if (CollectionUtils.isNotEmpty(subFormConfig)) {
            try{
                for(Map<String, Object> map : subFormConfig){
                    if( map.containsKey("other_properties") && Util.isNotEmpty(map.get("other_properties")) ) {
                        JSONObject otherPropertiesObject = JSONObject.parseObject(Util.null2String(map.get("other_properties")));
                        if(otherPropertiesObject != null){
                            if(otherPropertiesObject.containsKey("totalLine")){
                                JSONArray totalLineArr = otherPropertiesObject.getJSONArray("totalLine");
                                if(totalLineArr!=null && totalLineArr.size() > 0){
                                    for(int i = 0; i < totalLineArr.size(); i++){
                                        Long oldFieldId = Util.getLongValue(Util.null2String(totalLineArr.get(i)));
                                        if(oldFieldId > 0L){
                                            Long newFieldId = handleObjField.getNewFieldId(idMap,oldFieldId);
                                            if(newFieldId != null && newFieldId > 0) {
                                                totalLineArr.set(i, Util.null2String(newFieldId));
                                            }
                                        }
                                    }
                                }
                            }
                            map.put("other_properties", otherPropertiesObject.toJSONString());
                        }
                    }

                }
            } catch (Exception e) {
                logger.error("sub_form_config error: " + e);
            }
        }

        // These maps drive the final pass, which rewrites the condition_data column of six tables
        // (list, list statistics, association permission, button, button permission and field
        // permission) through getNewConditionData. fieldMap here is the form_field map, not the
        // ebdf_field map used by earlier steps.
        Map<Object, Object> fieldOptionMap = Util.null2Map(idMap.get("field_option"));
        Map<Object, Object> fieldMap = Util.null2Map(idMap.get("form_field"));
        Map<Object, Object> objMap = Util.null2Map(idMap.get("ebdf_obj"));

        if (CollectionUtils.isNotEmpty(listSets)) {
            for(Map<String, Object> listSet : listSets) {
                try {
                    String conditionData = Util.null2String(listSet.get("condition_data"));
                    // An empty condition_data comes back as an empty string, so the column is set
                    // to "" instead of being left as it was.
                    listSet.put("condition_data", getNewConditionData(conditionData, objMap, fieldMap, fieldOptionMap));
                } catch (Exception e) {
                    logger.error("ebdf_list error: " + e);
                }
            }
        }

        if (CollectionUtils.isNotEmpty(listStatistics)) {
            for(Map<String, Object> listStatistic : listStatistics) {
                try {
                    String conditionData = Util.null2String(listStatistic.get("condition_data"));
                    listStatistic.put("condition_data", getNewConditionData(conditionData, objMap, fieldMap, fieldOptionMap));
                } catch (Exception e) {
                    logger.error("ebdf_list_statistics error: " + e);
                }
            }
        }

        if (CollectionUtils.isNotEmpty(associationPermissions)) {
            for(Map<String, Object> associationPermission : associationPermissions) {
                try {
                    String conditionData = Util.null2String(associationPermission.get("condition_data"));
                    associationPermission.put("condition_data", getNewConditionData(conditionData, objMap, fieldMap, fieldOptionMap));
                } catch (Exception e) {
                    logger.error("ebdf_association_permission error: " + e);
                }
            }
        }

        if (CollectionUtils.isNotEmpty(ebdfButtons)) {
            for(Map<String, Object> ebdfButton : ebdfButtons) {
                try {
                    String conditionData = Util.null2String(ebdfButton.get("condition_data"));
                    ebdfButton.put("condition_data", getNewConditionData(conditionData, objMap, fieldMap, fieldOptionMap));
                } catch (Exception e) {
                    logger.error("ebdf_button error: " + e);
                }
            }
        }

        if (CollectionUtils.isNotEmpty(ebdfButtonPermissions)) {
            for(Map<String, Object> ebdfButtonPermission : ebdfButtonPermissions) {
                try {
                    String conditionData = Util.null2String(ebdfButtonPermission.get("condition_data"));
                    ebdfButtonPermission.put("condition_data", getNewConditionData(conditionData, objMap, fieldMap, fieldOptionMap));
                } catch (Exception e) {
                    logger.error("ebdf_button_permission error: " + e);
                }
            }
        }

        if (CollectionUtils.isNotEmpty(fieldPermissions)) {
            for(Map<String, Object> fieldPermission : fieldPermissions) {
                try {
                    String conditionData = Util.null2String(fieldPermission.get("condition_data"));
                    fieldPermission.put("condition_data", getNewConditionData(conditionData, objMap, fieldMap, fieldOptionMap));
                } catch (Exception e) {
                    logger.error("ebdf_permission error: " + e);
                }
            }
        }

    }

    /**
     * Parses condition_data and picks the object id from the first entry of datas when the JSON
     * has datas or an isParent of "true", otherwise from its own objId, keeping -1 when datas is
     * empty. handleFilterTree then edits the map returned by getInnerMap, which is the
     * JSONObject's backing map, so the edits appear in the returned text. The new object id is
     * passed as the string form of its ebdf_obj mapping; empty input returns "".
     */
    public String getNewConditionData(String conditionData,Map<Object, Object> objMap,Map<Object, Object> fieldMap,Map<Object, Object> fieldOptionMap){
        if (Util.isNotEmpty(conditionData)) {
            Long objId = -1L;
            JSONObject conditionJson = JSONObject.parseObject(importPermissionUtil.null2String(conditionData));
            boolean isPage = conditionJson.containsKey("datas") || "true".equals(Util.null2String(conditionJson.get("isParent")));
            if (!isPage) {
                objId = Util.getLongValue(conditionJson.get("objId"));
            } else {
                List<Map<String, Object>> datas = Optional.ofNullable((List) conditionJson.get("datas")).orElse(new ArrayList(1));
                if (Util.isNotEmpty(datas)) {
                    objId = Util.getLongValue(datas.get(0).get("objId"));
                }
            }
            designerConvertAfterPost.handleFilterTree(conditionJson.getInnerMap(), Util.null2String(objMap.get(objId)), fieldMap, fieldOptionMap);
            return conditionJson.toJSONString();
        }
        return "";
    }

    /**
     * Walks conditionObject.fields: each positive fieldId is replaced by the string form of
     * getNewFieldId's result, and each entry of values found in UIDMap as an old option UID
     * becomes the new UUID, other values staying. The object is edited in place and returned as
     * JSON text, or "" when it has no fields key.
     */
    private String doFieldCondition(JSONObject conditionObject,Map<String,Map<Object,Object>> idMap) {
        if( conditionObject != null && conditionObject.containsKey("fields") ){
            JSONArray fields = conditionObject.getJSONArray("fields");
            if(fields!=null && fields.size() > 0){
                for(int i = 0; i < fields.size(); i++){
                    JSONObject field = fields.getJSONObject(i);
                    Long oldFieldId = field.containsKey("fieldId") ? Util.getLongValue(field.get("fieldId")) : 0;
                    if( oldFieldId > 0 ){
                        field.put("fieldId",Util.null2String(handleObjField.getNewFieldId(idMap,oldFieldId)));
                    }
                    if(field.containsKey("values") && field.getJSONArray("values").size() > 0){
                        JSONArray values = field.getJSONArray("values");
                        for(int j = 0;j<values.size();j++){
                            String v = Util.null2String(values.get(j));
                            if(UIDMap.containsKey(v)){
                                values.set(j,UIDMap.get(v));
                            }
                        }
                        field.put("values",values);
                    }
                }
            }
            return conditionObject.toJSONString();
        }
        return "";
    }

    /**
     * Rewrites listSet[key], a JSON array of maps with objId and fieldId. Each id is looked up as
     * a Long and replaced by the mapping's text, or by its own original value when absent from the
     * map, so {objId:5, fieldId:300} with 5→9 and 300→900 becomes {objId:"9", fieldId:"900"}. The
     * array is then stored back as a JSON string; an empty column is left untouched.
     */
    private void handleBatchAddOrUpdateField(Map<String, Object> listSet, String key, Map<Object, Object> fieldMap, Map<Object, Object> objMap) {
        String batchFields = Util.null2String(listSet.get(key));
        if (Util.isNotEmpty(batchFields)) {
            JSONArray fields = JSONArray.parseArray(batchFields);
            for (Object field : fields) {
                Map map = (Map) field;
                Long oldObjId = Util.getLongValue(map.get("objId"));
                Long oldFieldId = Util.getLongValue(map.get("fieldId"));
                String newFieldId = Util.null2String(fieldMap.getOrDefault(oldFieldId, map.get("fieldId")));
                String newObjId = Util.null2String(objMap.getOrDefault(oldObjId, map.get("objId")));

                map.put("objId", newObjId);
                map.put("fieldId", newFieldId);
            }
            listSet.put(key, fields.toJSONString());
        }
    }

    /**
     * Returns the name of the first form whose target_id equals objId, or null when none matches
     * or forms is empty.
     */
    private String getObjName(Long objId, List<Map<String, Object>> forms) {
        if(CollectionUtils.isNotEmpty(forms)) {
            for(Map<String, Object> form : forms) {
                Long targetId = Util.getLongValue(form.get("target_id"));
                if(objId.equals(targetId)) {
                    String name = Util.null2String(form.get("name"));
                    return name;
                }
            }
        }
        return null;
    }

    /**
     * Translates one option reference, first as a field_option id and, failing that, as an
     * ebdf_data id or a pair of ebdf_data ids joined by an underscore. A result is used only when
     * it reads as a positive Long; otherwise the original text comes back, so unmapped or empty
     * options pass through. For example "12" with 12→120 in field_option gives "120", and "15"
     * absent there but 15→150 in ebdf_data gives "150".
     */
    private String getNewOptionId(Map<Object, Object> ebdfDataMap, Map<Object, Object> fieldOptionMap, String option) {
        if (Util.isNotEmpty(option)) {
            Long newOptionId = Util.getLongValue(fieldOptionMap.get(Util.getLongValue(option)));
            if (newOptionId != null && newOptionId > 0L) {
                return newOptionId.toString();
            } else {
                String newValue;
                // indexOf > 0 needs at least one character before the underscore, so "_5" is
                // treated as a single id.
                if (option.indexOf("_") > 0) {
                    String[] values = option.split("_");
                    String id1 = Util.null2String(values[0]);
                    String id2 = Util.null2String(values[1]);
                    newValue = Util.null2String(ebdfDataMap.get(Util.getLongValue(id1))) + "_" + Util.null2String(ebdfDataMap.get(Util.getLongValue(id2)));
                } else {
                    newValue = Util.null2String(ebdfDataMap.get(Util.getLongValue(option)));
                }

                newOptionId = Util.getLongValue(newValue);
                if (newOptionId != null && newOptionId > 0L) {
                    return newOptionId.toString();
                } else {
                    return option;
                }
            }
        } else {
            return option;
        }
    }

    // 生成sql
    public String generateSql (JSONObject rootDataJson) {
        String sql = "";
        if(rootDataJson.containsKey("key") && !importPermissionUtil.null2String(rootDataJson.get("key")).equals("")) {
            sql = getSql (rootDataJson,sql);
        }
        return sql;
    }

    /**
     * Recursively turns a condition node into a SQL condition string. A parent node joins its
     * datas children with AND, or with OR when relationship is "0"; a leaf becomes a comparison on
     * tableAlias.fieldName, the alias defaulting to ebdf_data, chosen by compareOpion and by
     * component key or field type. The sql argument is the text appended to, and callers pass "".
     */
    public String getSql (JSONObject dataJson,String sql) {
        boolean isParent = dataJson.containsKey("isParent") ? dataJson.getBoolean("isParent"):false;
        if(isParent) {
            JSONArray datas = dataJson.containsKey("datas") ? dataJson.getJSONArray("datas"): new JSONArray();
            String relationship = dataJson.containsKey("relationship") ? dataJson.getString("relationship"): "";
            String relation = " AND ";
            if("0".equals(relationship)) {
                relation = " OR ";
            }
            // Each child's SQL gets the relation as prefix; on the last child the leading relation
            // is stripped and, with two or more children, the group is wrapped in parentheses.
            // Children a and b under AND give " AND a AND b" → "a AND b" → "(a AND b)". A parent
            // with no children adds nothing.
            for(int i = 0;i < datas.size();i++) {
                sql += relation+getSql(datas.getJSONObject(i),"");
                if(i==datas.size()-1) {
                    if(sql.startsWith(relation)) {
                        sql = sql.substring(relation.length());
                    }
                    if(datas.size() > 1) {
                        sql = "("+sql+")";
                    }
                }
            }
        }else {
            String fieldId = dataJson.containsKey("fieldId") ? dataJson.getString("fieldId"):"";
            String fieldName = dataJson.containsKey("fieldName") ? dataJson.getString("fieldName"):"";
            String tableAlias = dataJson.containsKey("tableAlias") ? dataJson.getString("tableAlias"): "ebdf_data";
            fieldName = tableAlias+"."+fieldName;
            String componentKey = dataJson.containsKey("componentKey") ? dataJson.getString("componentKey"):"";
            String fieldType = dataJson.containsKey("fieldType") ? dataJson.getString("fieldType"):"";
            boolean multiSelect = dataJson.containsKey("multiSelect") ? dataJson.getBoolean("multiSelect") : false;
            String fieldText = dataJson.containsKey("fieldText") ? dataJson.getString("fieldText"):"";
            String fieldValue = dataJson.containsKey("fieldValue") ? dataJson.getString("fieldValue"):"";
            String compareOpion = dataJson.containsKey("compareOpion") ? dataJson.getString("compareOpion"):"";
            String compareoptionStr = "";
            boolean containNull = false;
            // Codes: 0 >, 1 >=, 2 <, 3 <=, 4 =, 5 !=, 6 like, 7 not like, 8 in, 9 not in. The
            // negative ones (5, 7, 9) set containNull so the generated condition also accepts NULL
            // columns; any other code leaves the operator empty.
            switch(compareOpion) {
                case "0":
                    compareoptionStr = ">";
                    break;
                case "1":
                    compareoptionStr = ">=";
                    break;
                case "2":
                    compareoptionStr = "<";
                    break;
                case "3":
                    compareoptionStr = "<=";
                    break;
                case "4":
                    compareoptionStr = "=";
                    break;
                case "5":
                    compareoptionStr = "!=";
                    containNull = true;
                    break;
                case "6":
                    compareoptionStr = " like ";
                    break;
                case "7":
                    compareoptionStr = " not like ";
                    containNull = true;
                    break;
                case "8":
                    compareoptionStr = " in ";
                    break;
                case "9":
                    compareoptionStr = " not in ";
                    containNull = true;
                    break;
                default:break;
            }
            // An empty value with = or != tests for NULL and the empty string together: for field
            // f, code 4 gives (f is null or f='') and code 5 gives (f is not null and f!='').
            if("".equals(importPermissionUtil.null2String(fieldValue)) && ("4".equals(compareOpion)|| "5".equals(compareOpion))) {
                if("4".equals(compareOpion)) {
                    sql += "("+fieldName+" is null or "+fieldName+compareoptionStr+"'')";
                }else if("5".equals(compareOpion)) {
                    sql += "("+fieldName+" is not null and "+fieldName+compareoptionStr+"'')";
                }
            }else {
                // Components in isDoMultiSelect store comma-separated ids, so like and not like
                // become = and !=, and the value list is quoted by converString.
                if(this.isDoMultiSelect(componentKey)) {
                    if("6".equals(compareOpion)) {
                        compareoptionStr = "=";
                    }else if("7".equals(compareOpion)) {
                        compareoptionStr = "!=";
                    }
                    fieldValue = this.converString(fieldValue);
                    // Multi-select fields are matched against formdata_option rows joined to
                    // formdata_detail for this field id. With several values the count of matching
                    // options must be ≥1 for code 6 and 0 otherwise; with one value, exists is
                    // used for code 6 and not exists for every other code.
                    if(multiSelect) {
                        if(fieldValue.contains(",")) {
                            if("6".equals(compareOpion)) {
                                sql += " (select count(1) from formdata_option o left join formdata_detail d on d.id=o.data_details where d.form_data=form_data_id  and o.option_id in ("+fieldValue+") and d.field_id="+fieldId+")>=1";
                            }else {
                                sql += " (select count(1) from formdata_option o left join formdata_detail d on d.id=o.data_details where d.form_data=form_data_id  and o.option_id in ("+fieldValue+") and d.field_id="+fieldId+")=0 ";
                            }
                        }else {
                            sql += ("6".equals(compareOpion) ? "exists":"not exists") + "(select 1 from formdata_option o left join formdata_detail d on d.id=o.data_details where "+tableAlias+".form_data_id=d.form_data  and o.option_id="+fieldValue+"  and d.field_id="+fieldId+") ";
                        }
                    }else {
                        // Single-value fields: code 8 uses in when the value has commas and =
                        // otherwise, code 9 uses not in or != and also accepts NULL. Value
                        // "'1','2'" with code 8 on field f gives f in ('1','2').
                        if("8".equals(compareOpion)) {
                            if(fieldValue.contains(",")) {
                                sql += fieldName+" in ("+fieldValue+")";
                            }else {
                                sql += fieldName+" = "+fieldValue;
                            }

                        }else if("9".equals(compareOpion)) {
                            if(fieldValue.contains(",")) {
                                sql += " ("+fieldName+" not in ("+fieldValue+") or "+fieldName+" is null) ";
                            }else {
                                sql += " ("+fieldName+" != "+fieldValue+" or "+fieldName+" is null) ";
                            }

                        }else if(containNull) {
                            sql += " ("+fieldName+" "+compareoptionStr+" "+fieldValue+" or "+fieldName+" is null) ";
                        }else {
                            sql += fieldName+" "+compareoptionStr+" "+fieldValue;
                        }
                    }
                }else if("Number".equals(fieldType) || "Date".equals(fieldType)){
                    String quotes = "";
                    if("Number".equals(fieldType) && !(fieldValue.indexOf("PARM(")>-1 && !("Number".equals(fieldType)))) {

                    }else {
                        quotes = "'";
                    }
                    if(containNull) {
                        sql += "("+fieldName+" "+compareoptionStr+" "+quotes+fieldValue+quotes+" or "+fieldName+" is null) ";
                    }else {
                        sql += fieldName+" "+compareoptionStr+" "+quotes+fieldValue+quotes;
                    }
                }else if("TimeComponent".equals(componentKey)) {
                    if(containNull) {
                        sql += " (STR_TO_DATE("+fieldName+", '%H:%i:%s')"+compareoptionStr+" STR_TO_DATE('"+fieldValue+"', '%H:%i:%s') or "+fieldName+" is null) ";
                    }else {
                        sql += " STR_TO_DATE("+fieldName+", '%H:%i:%s')"+compareoptionStr+" STR_TO_DATE('"+fieldValue+"', '%H:%i:%s')";
                    }
                }else {
                    String start = "'";
                    String end = "'";
                    if("6".equals(compareOpion) || "7".equals(compareOpion)) {
                        start = "'%";
                        end = "%'";
                    }
                    sql += "ifnull("+fieldName+",'') "+compareoptionStr+" "+start+fieldValue+end;
                }
            }
        }
        return sql;
    }

    /**
     * Exact, case-sensitive match on the component keys whose values are id lists; any other key
     * falls through to the fieldType and TimeComponent branches of getSql.
     */
    public boolean isDoMultiSelect(String componentKey) {
        boolean isDo = false;
        if("Employee".equals(componentKey)|| "Department".equals(componentKey) ||
                "Select".equals(componentKey) || "CheckBox".equals(componentKey)||"RadioBox".equals(componentKey)||
                "FileComponent".equals(componentKey)||"ImageComponent".equals(componentKey)||
                "Mainline".equals(componentKey)||"Task".equals(componentKey)||
                "Document".equals(componentKey)||"Workflow".equals(componentKey)||
                "AgendaComponent".equals(componentKey) || "FormComponent".equals(componentKey)||
                "CustomerComponent".equals(componentKey)||"ClueComponent".equals(componentKey)||"OrderComponent".equals(componentKey)||
                "ContactComponent".equals(componentKey)||"ChanceComponent".equals(componentKey)||
                "ProductionComponent".equals(componentKey)||"ContractComponent".equals(componentKey)||
                "ActivityComponent".equals(componentKey)||"WorkreportComponent".equals(componentKey)||
                "CompetitorComponent".equals(componentKey)||"KpiFlowComponent".equals(componentKey)||
                "QuoteComponent".equals(componentKey)||
                "AttendComponent".equals(componentKey)||"AbnormalAttend".equals(componentKey)||"DataSource".equals(componentKey)||"Ebuilder".equals(componentKey)) {//几何组件值 以逗号隔开
            isDo = true;
        }
        return isDo;
    }

    /**
     * Trims the input, splits it on commas, drops blank parts and quotes the rest, so " 1, 2,,3 "
     * becomes "'1','2','3'". Blank input, or input with only blank parts, gives "".
     */
    public String converString(String strs) {
        if(StringUtils.isNotBlank(strs)) {
            String [] idStrs = strs.trim().split(",");
            if(null !=idStrs && idStrs.length>0) {
                StringBuffer sbf = new StringBuffer("");
                for(String str : idStrs) {
                    if(StringUtils.isNotBlank(str)) {
                        sbf.append("'").append(str.trim()).append("'").append(",");
                    }
                }
                if(sbf.length()>0) {
                    sbf = sbf.deleteCharAt(sbf.length()-1);
                    return sbf.toString();
                }
            }
        }
        return "";
    }

    /**
     * Recursively remaps an array of condition nodes: children under datas are converted first,
     * then each node's fieldId and tempId through form_field, its option values through
     * field_option for Select, CheckBox and RadioBox or through ebdf_data for Ebuilder, its formId
     * through form and config.sformId through ebdf_obj. Nodes are edited in place and collected
     * into a new array in the same order.
     */
    public JSONArray converConditionDatas(JSONArray datas,Map<String,Map<Object,Object>> idMap) {
        JSONArray newDatas = new JSONArray();
        for(int i = 0; i<datas.size(); i++ ) {
            JSONObject ld = datas.getJSONObject(i);
            JSONArray childDatas = ld.getJSONArray("datas");
            if(Util.isNotEmpty(childDatas)) {
                JSONArray newChildDatas = converConditionDatas(childDatas,idMap);
                ld.put("datas",newChildDatas);
            }
            //公共数据
            Map<Object, Object> fieldMap = Util.null2Map(idMap.get("form_field"));
            Map<Object, Object> objMap = Util.null2Map(idMap.get("ebdf_obj"));
            Map<Object, Object> formMap = Util.null2Map(idMap.get("form"));

            // 字段id
            Long fieldId = ld.getLong("fieldId") == null ? 0 : ld.getLong("fieldId");
            String fieldValue = importPermissionUtil.null2String(ld.getString("fieldValue"));
            logger.error("fieldValue ="+fieldValue);
            String componentKey = importPermissionUtil.null2String(ld.getString("componentKey"));
            logger.error("componentKey ="+componentKey);

            Long newFieldId = 0L;
            // Scanning for an equal Long key acts like fieldMap.get(fieldId) but skips non-Long
            // keys; option values below are matched instead by comparing each key's string form
            // with the value text.
            for (Object key : fieldMap.keySet()) {
                if (key instanceof Long && key.equals(fieldId)) {
                    newFieldId = (Long) fieldMap.get(key);
                }
            }
            // Option values are remapped only when the field itself has a mapping; fieldValue
            // "11,12" on a Select with 11→91 in field_option becomes "91,12".
            if(newFieldId != null && newFieldId > 0) {
                ld.put("fieldId",newFieldId+"");
                ld.put("tempId",newFieldId+"");
                if(!fieldValue.equals("")) {
                    Map<Object, Object> fieldOptionMap = new HashMap<>();
                    boolean flag = false;
                    if("Select".equals(componentKey)||"CheckBox".equals(componentKey)||"RadioBox".equals(componentKey)) {
                        fieldOptionMap = Util.null2Map(idMap.get("field_option"));
                        flag = true;
                    }else if("Ebuilder".equals(componentKey)) {
                        fieldOptionMap = Util.null2Map(idMap.get("ebdf_data"));
                        flag = true;
                    }
                    if(flag) {
                        String[] fieldValues = fieldValue.split(",");
                        String newFieldValue = "";
                        for(String value : fieldValues) {
                            for (Object key : fieldOptionMap.keySet()) {
                                if (key instanceof Long && importPermissionUtil.null2String(key).equals(value)) {
                                    value = importPermissionUtil.null2String(fieldOptionMap.get(key));
                                }
                            }
                            newFieldValue += value+",";
                        }
                        if(newFieldValue.endsWith(",")) {
                            newFieldValue = newFieldValue.substring(0, newFieldValue.length()-1);
                        }
                        ld.put("fieldValue",newFieldValue);
                    }
                }
            }

            // formId
            Long formId = ld.getLong("formId") == null ? 0 : ld.getLong("formId");

            Long newFormId = 0L;
            for (Object key : formMap.keySet()) {
                if (key instanceof Long && key.equals(formId)) {
                    newFormId = (Long) formMap.get(key);
                }
            }
            if(newFormId != null && newFormId > 0) {
                ld.put("formId",newFormId+"");
            }

            // 取出id
            JSONObject config = JSONObject.parseObject(importPermissionUtil.null2String(ld.get("config")));
            if (config != null) {
                Long sformId = config.getLong("sformId") == null ? 0 : config.getLong("sformId");
                if (sformId != null && sformId > 0) {
                    try {
                        //如果子表id不为空 取新的子表id sformId
                        Long newSFormId = 0L;
                        for (Object key : objMap.keySet()) {
                            if (key instanceof Long && key.equals(sformId)) {
                                newSFormId = (Long) objMap.get(key);
                            }
                        }
                        if (newSFormId != null && newSFormId > 0) {
                            config.put("sformId", newSFormId + "");
                        }
                        ld.put("config",config);
                    } catch (Exception e) {
                    }
                }
            }
            newDatas.add(ld);
        }
        return newDatas;
    }

    /**
     * Applied to one displayed-field map: objId is replaced by its ebdf_obj mapping and id by its
     * ebdf_field mapping, the new field id also going into fieldName and name. Ids that read as -1
     * or have no mapping are kept, so {objId:5, id:300} with 300→900 gets "900" in id, fieldName
     * and name. A null map is ignored.
     */
    public static void handleField(Map<String, Object> field, Map<Object, Object> objIdMap,Map<Object, Object> fieldIdMap){
        if (field == null) return;
        Long oldObjId = Util.getLongValue(field.get("objId"),-1L);
        if(oldObjId != -1) {
            String objId = Util.null2String(objIdMap.get(oldObjId));
            if (Util.isNotEmpty(objId)) {
                field.put("objId", objId);
            }
        }
        Long oldId = Util.getLongValue(field.get("id"),-1L);
        if(oldId != -1L){
            String fieldId = Util.null2String(fieldIdMap.get(oldId));
            if(Util.isNotEmpty(fieldId)){
                field.put("id", fieldId);
                field.put("fieldName", fieldId);
                field.put("name", fieldId);
            }
        }
    }


}
