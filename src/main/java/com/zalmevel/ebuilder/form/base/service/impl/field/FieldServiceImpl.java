/*
 * Keeps the synced field records of a form-backed object in step with that form's current field
 * definitions, and answers field lookups for lists, mind maps, imports, text pickers and structure
 * export. The sync methods first turn the layout components, or the stored form-field properties,
 * into a list of single-select field ids and a map of per-field JSON configs via dealSomeThing.
 * They then diff the already synced rows against the form's current fields into deleted, new and
 * kept id lists. Deleted rows are removed. New rows get column numbers and are inserted. Kept rows
 * get their multi-select flag and config updated, and stored values are cleared or copied when a
 * field switches between single and multi select. Child-form fields, option rows, a sync log and a
 * published sync message follow, in that order. Other methods filter, localize and group field
 * metadata, and toggle a systemField flag and then clear caches.
 */
package com.zalmevel.ebuilder.form.base.service.impl.field;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.form.component.base.Component;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.form.component.editable.DateComponent;
import com.zalmevel.common.form.component.editable.Money;
import com.zalmevel.common.form.component.editable.TimeComponent;
import com.zalmevel.common.form.component.monitor.Monitor;
import com.zalmevel.common.form.exception.FormFieldException;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.layout.FieldLayout;
import com.zalmevel.common.form.layout.FieldLayoutService;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.layout.FormLayoutVersionService;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldDao;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.common.form.physical.dao.FormTableFieldDao;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.cmd.objstruct.CreateStructHtmlCmd;
import com.zalmevel.ebuilder.form.base.cmd.objstruct.GetObjStructCmd;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjPublicDao;
import com.zalmevel.ebuilder.form.base.entity.field.FieldEntity;
import com.zalmevel.ebuilder.form.base.entity.field.SimpleFieldVo;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.entity.objstruct.ObjStructVo;
import com.zalmevel.ebuilder.form.base.request.ObjStructRequest;
import com.zalmevel.ebuilder.form.base.service.field.EBFormFieldService;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.FreeFormUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.advancedview.kanban.EbdfOption;
import com.zalmevel.ebuilder.form.common.entity.field.ChildFieldSyncLog;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.eventbus.EventBusFactory;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageModule;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.message.ListEventBusMessage;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.ebuilder.form.sdk.cache.EbuilderObjComInfo;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.sdk.threadlocal.SaveFieldEntity;
import com.zalmevel.ebuilder.form.sdk.threadlocal.SaveFieldThreadLocal;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.upgrade.util.DBIdEntity;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.framework.util.JsonUtil;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.core.entity.IdGenerator;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@AopClass
public class FieldServiceImpl implements FieldService {

    private static final Logger logger = LoggerFactory.getLogger(FieldServiceImpl.class);

    /**
     * The six built-in fields with fixed ids, filled once by the static block. The list is public
     * and mutable, so anything added to it is seen by every caller in the JVM.
     */
    public static List<Field> systemFields = new ArrayList<>();

    /**
     * The same six built-in fields without ids, for API callers. Here updater comes before
     * create_time, unlike in systemFields.
     */
    public static List<ModuleField> systemFields_api = new ArrayList<>();

    /**
     * Built-in field name mapped to its type name. getFieldNameTypeMap hands out a copy of this
     * map, not the map itself.
     */
    private static Map<String, String> systemNameTypeMap = new HashMap<>();

    /**
     * Built-in field name mapped to its default display label, using the same six keys as
     * systemNameTypeMap.
     */
    private static Map<String, String> systemNameMap = new HashMap<>();

    static {
        // All four static collections must hold the same six names. A built-in field added to one
        // of them and not to the others would make the lookups disagree.
        systemFields.add(new Field(1L, "name", "名称", "String"));
        systemFields.add(new Field(2L, "creator", "创建者", "Employee"));
        systemFields.add(new Field(3L, "create_time", "创建时间", "Date"));
        systemFields.add(new Field(4L, "update_time", "最后更新时间", "Date"));
        systemFields.add(new Field(6L, "updater", "最后更新人", "Employee"));
        systemFields.add(new Field(16L, "flow_system_number", "流程编号", "String"));

        systemFields_api.add(new ModuleField("name", "名称", "String"));
        systemFields_api.add(new ModuleField("creator", "创建者", "Employee"));
        systemFields_api.add(new ModuleField("updater", "最后更新人", "Employee"));
        systemFields_api.add(new ModuleField("create_time", "创建时间", "Date"));
        systemFields_api.add(new ModuleField("update_time", "最后更新时间", "Date"));
        systemFields_api.add(new ModuleField("flow_system_number", "流程编号", "String"));

        systemNameTypeMap.put("name", "String");
        systemNameTypeMap.put("creator", "Employee");
        systemNameTypeMap.put("updater", "Employee");
        systemNameTypeMap.put("create_time", "Date");
        systemNameTypeMap.put("update_time", "Date");
        systemNameTypeMap.put("flow_system_number", "String");

        systemNameMap.put("name", "名称");
        systemNameMap.put("creator", "创建者");
        systemNameMap.put("updater", "最后更新人");
        systemNameMap.put("create_time", "创建时间");
        systemNameMap.put("update_time", "最后更新时间");
        systemNameMap.put("flow_system_number", "流程编号");
    }

    @Autowired
    private IdGenerator<Long> idGenerator;

    @Autowired
    private ObjService  objService;

    @Autowired
    private FieldService fieldService;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private FormTableFieldDao formTableFieldDao;

    @Autowired
    private FormFieldDao formFieldDao;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private FormLayoutVersionService formLayoutVersionService;

    @Autowired
    private FormService formService;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private FormAPIService formAPIService;

    @Autowired
    private GetObjStructCmd getObjStructCmd;

    @Autowired
    private CreateStructHtmlCmd createStructHtmlCmd;

    @Autowired
    private FieldLayoutService fieldLayoutService;

    @Autowired
    private FieldConfigUtils fieldConfigUtils;

    @Autowired
    private FormFieldService formFieldService;

    @Autowired
    private EbdfEncryptHelper ebdfEncryptHelper;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private EBFormFieldService ebFormFieldService;

    @Autowired
    private FieldsUtil fieldsUtil;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private FieldI18nUtils fieldI18nUtils;

    @Autowired
    private ObjPublicDao objPublicDao;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private MultiPhysicalTableService multiPhysicalTableService;

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    ComInfoCache comInfoCache;

    /**
     * A configuration switch that defaults to "0". While it is "0", syncFieldsForNewLayout on a
     * physical-table object only syncs the default list for freshly added fields and skips the
     * whole diff.
     */
    @Value("${ebuilderform.issyncfield:0}")
    private String issyncfield;

    /**
     * Passes a null recycled-id list; the three-argument syncFields checks for null before using
     * it.
     */
    @Override
    public void syncFields(SimpleEmployee user, Long formId) {
        syncFields(user, formId, null);
    }

    /**
     * 保存新表单时同步字段
     * @param user
     * @param formLayout
     * @param recycledFieldIds
     */
    @Override
    public void syncFieldsForNewLayout(SimpleEmployee user, FormLayoutVersion formLayout, List<String> recycledFieldIds) {
        // Defaults isFromManager to false, so single-select and config data come from the layout's
        // components.
        syncFieldsForNewLayout(user,formLayout,recycledFieldIds,false);
    }

    /**
     * 保存新表单时同步字段，isFromManager 为 true 时从表单字段属性中读取配置，不解析布局组件
     * @param user
     * @param formLayout
     * @param recycledFieldIds
     */
    @Override
    public void syncFieldsForNewLayout(SimpleEmployee user, FormLayoutVersion formLayout, List<String> recycledFieldIds,Boolean isFromManager) {
        // Defaults isRecyclePhysical to false, so newly inserted fields are also synced into the
        // default list.
        syncFieldsForNewLayout(user,formLayout,recycledFieldIds,isFromManager,false);
    }

    /**
     *  isRecyclePhysical 为 true 时新增字段不同步默认列表
     * @param user
     * @param formLayout
     * @param recycledFieldIds
     * @param isFromManager
     * @param isRecyclePhysical
     */
    @Override
    public void syncFieldsForNewLayout(SimpleEmployee user, FormLayoutVersion formLayout, List<String> recycledFieldIds,Boolean isFromManager,Boolean isRecyclePhysical) {
        // Any exception in the body is logged and rethrown as FormFieldException with a generic
        // message, so callers see only that type. This overload declares no @Transactional of its
        // own, so its transaction scope comes from the caller.
        try {
            String tenantKey = user.getTenantKey();
            // Form fields are indexed by their id as a string. Collectors.toMap throws
            // IllegalStateException on a duplicate id, and that exception ends up in the catch
            // below.
            Form form =formService.getById(formLayout.getForm().getId(),user);
            List<FormField> formFields = Optional.ofNullable(formFieldService.getByFormAll(form.getId(), user)).orElse(new ArrayList<>());
            Map<String, FormField> formFieldMap = new HashMap<>();
            if (Util.isNotEmpty(formFields)) {
                formFieldMap = formFields.stream()
                        .collect(Collectors.toMap(e -> Util.null2String(e.getId()), e -> e));
            }
            // In manager mode no component map is built. dealSomeThing then reads only
            // formFieldMap, and syncDefaultList later receives null for comps.
            Map<String,Component> comps = isFromManager?null : formLayoutVersionService.buildComponentMap(formLayout);
            // singleComps and configMap are output parameters. dealSomeThing fills them, and they
            // are then read by the field loop below and passed on to syncChildrenFormFields.
            List<String> singleComps  = new ArrayList<>();
            Map<String, JSONObject> configMap = new HashMap<>();
            // isNewLayout is always true on this path, so option and Ebuilder configs are read the
            // new-layout way.
            dealSomeThing(formLayout, comps, singleComps, configMap,true,formFieldMap,isFromManager);
            Long objId = form.getTargetId();
            boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
            // 物理表且未开启字段同步时，只为本次新增的字段同步默认列表
            if (isPhysicalTable && "0".equals(issyncfield)) {
                // The thread-local entity must already have been filled earlier on this thread
                // with the ids added in this save. If it is absent, the call fails and surfaces as
                // FormFieldException. Each id becomes an id-only Field stub for syncDefaultList.
                SaveFieldEntity entity = SaveFieldThreadLocal.get();
                List<Field> newFields =
                        entity.getCurrentAddedFieldIds().stream().map(e -> {
                            Field f = new Field();
                            f.setId(e);
                            return f;
                        }).collect(Collectors.toList());
                // On this short path no field rows are inserted, deleted or updated, and no
                // child-form sync, sync log or option sync runs.
                objService.syncDefaultList(objId, user, newFields, comps,formFieldMap,true);
                // A sync message is still published, but with three empty id lists, so listeners
                // see the event with no field changes.
                fieldsUtil.publishSync(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), objId, form.getId(), user);
                return;
            }

            // 已同步的字段
            List<Field> syncedFields = fieldDao.getSyncedFields(tenantKey, objId);
            // syncedFields holds the object's existing field rows, including rows whose deleteType
            // is non-zero, and every one of their ids counts as synced.
            List<String> syncedFieldIds = new ArrayList<>(syncedFields.size());
            Set<Integer> usedNumbers = new HashSet<>();
            Map<String, Field> oldFieldIdFieldsMap = new HashMap<>();
            int maxNumber = 0;
            // Every synced row contributes its id, but only rows with deleteType 0 reserve their
            // number. For example, live numbers 1, 2 and 5 plus a discarded row numbered 3 give
            // usedNumbers {1,2,5} and a maxNumber of 5.
            for(Field syncedField : syncedFields) {
                syncedFieldIds.add(StringUtils.toString(syncedField.getId()));
                oldFieldIdFieldsMap.put(syncedField.getName(), syncedField);

                // 废弃的字段，不需要处理number号回收
                if(syncedField.getDeleteType() != 0) {
                    continue;
                }
                usedNumbers.add(syncedField.getNumber());
                if(syncedField.getNumber() > maxNumber) {
                    maxNumber = syncedField.getNumber();
                }
            }
            // maxNumber becomes the first number after the highest live one, 6 in the example
            // above. Physical-table objects hand out new numbers sequentially from here.
            maxNumber++;

            // The form's current field definitions are the target state of the diff.
            List<Field> allSyncFields = fieldDao.getSyncFields(form.getId());

            // 过滤不需要替换的
            allSyncFields = multiPhysicalTableService.filterFields(allSyncFields, form.getId(), user);
            // allSyncFieldIds holds the ids after filtering, so any field that filterFields
            // removes is treated as absent and, if already synced, as deleted.
            List<String> allSyncFieldIds = new ArrayList<>(allSyncFields.size());
            for(Field syncField : allSyncFields) {
                // 判断是否多选
                String fieldType = syncField.getType();

                // Only multi-select-capable component keys, or the RadioBox and Select types, get
                // their flag recomputed. They are single when dealSomeThing marked them so or when
                // the type equals the signature component key, and multi otherwise. All other
                // fields keep whatever multiSelect value they already carry.
                if(ComponentKeyUtil.isDoMultiSelect(syncField.getComponentKey()) || fieldType.equals("RadioBox") || fieldType.equals("Select")) {
                    if (singleComps.contains(StringUtils.toString(syncField.getId())) || ComponentKeyAndDesc.SignatureComponent.getComponentKey().equals(fieldType)) {
                        syncField.setMultiSelect(false);
                    } else {
                        syncField.setMultiSelect(true);
                    }
                }
                allSyncFieldIds.add(StringUtils.toString(syncField.getId()));
                // The config string comes from configMap, keyed by field id. Field types for which
                // dealSomeThing wrote no entry get whatever StringUtils.toString returns for a
                // missing value.
                String string = StringUtils.toString(configMap.get(StringUtils.toString(syncField.getId())));
                // 嵌入ebuilder的字段从表单字段属性中取sformId
                if(syncField.getComponentKey().equals("Ebuilder")) {
                    // Ebuilder fields whose form-field record exists get their config replaced by
                    // a JSON object holding only sformId, taken from otherProperties. Without such
                    // a record, the configMap value stays.
                    FormField formField = formFieldMap.get(Util.null2String(syncField.getId()));
                    if (Util.isNotEmpty(formField)) {
                        String otherProperties = formField.getOtherProperties();
                        JSONObject otherPropertiesJson = new JSONObject();
                        if (Util.isNotEmpty(otherProperties)) {
                            otherPropertiesJson = JSONObject.parseObject(otherProperties);
                        }
                        String sourceObjId = otherPropertiesJson.getString("sformId");
                        JSONObject config = new JSONObject();
                        config.put("sformId", sourceObjId);
                        string = StringUtils.toString(config);
                    }
                }
                syncField.setConfig(string);
            }

            // 废弃的字段id
            List<String> deletedFieldIds = new ArrayList<>(syncedFieldIds);
            // The ids are compared as strings. For example, synced [a,b,c] against current [b,c,d]
            // gives deleted [a], new [d] and kept [b,c].
            deletedFieldIds.removeAll(allSyncFieldIds);
            if(!deletedFieldIds.isEmpty()) {
                // 在物理表中，要删掉表的字段，就不能走这里了。
                if (!isPhysicalTable) {

                    // 废弃的字段
                    for (Field deletedField : syncedFields) {
                        // Only live rows (deleteType 0) of non-physical objects lose their values
                        // from column field_N and free that number, so setNumber can hand it to a
                        // new field later in this same run.
                        if (deletedFieldIds.contains(StringUtils.toString(deletedField.getId()))) {
                            // 新/旧表单，都需要先删除字段值
                            if (deletedField.getDeleteType() == 0) {
                                fieldDao.deleteFieldValue("field_" + deletedField.getNumber(), objId, tenantKey);
                                usedNumbers.remove(deletedField.getNumber());
                            }
                        }
                    }
                }
                // Field rows are deleted with flag 1 first. Then the proxy call removes the fields
                // from lists, filters, orders, statistics and groups, also with deleteType 1.
                fieldDao.deleteFields(tenantKey, objId, deletedFieldIds,1);
                //如果结构的主字段删除了，管理端的列表也要相应的删除
                fieldService.deleteListFields(deletedFieldIds,user,1);
            }

            // 新增字段
            List<String> newFieldIds = new ArrayList<>(allSyncFieldIds);
            // New ids are the current ids that were never synced, including ids the caller passed
            // as recycled.
            newFieldIds.removeAll(syncedFieldIds);
            if(!newFieldIds.isEmpty()) {

                // sortFields reorders allSyncFields in place before numbering, so each cascade
                // parent Select is numbered just before its child Select in the loop below.
                sortFields(allSyncFields);

                // The loop walks allSyncFields rather than newFieldIds, so new fields are numbered
                // in the sorted order.
                List<Field> newFields = new ArrayList<>(newFieldIds.size());
                List<Field> fromRecycledFields = null;
                for(Field syncField : allSyncFields) {
                    String fieldId = StringUtils.toString(syncField.getId());
                    if(newFieldIds.contains(fieldId)) {
                        syncField.setObjId(objId);

                        // Physical tables take sequential numbers from maxNumber, for example 6, 7
                        // and 8 for three new fields. Other objects take the lowest free number
                        // from 1 to 100, which can reuse numbers freed by deletions above.
                        if(isPhysicalTable) {
                            syncField.setNumber(maxNumber);
                            maxNumber++;
                        } else {
                            setNumber(syncField, usedNumbers);
                        }
                        newFields.add(syncField);

                        // 如果是回收站导入的字段，会在后面数据重新刷回来
                        if(recycledFieldIds.contains(fieldId)) {
                            if(fromRecycledFields == null) {
                                fromRecycledFields = new ArrayList<>();
                            }
                            fromRecycledFields.add(syncField);
                        }
                    }
                }

                //分批插入数据
                List<List<Field>> lists = Lists.partition(newFields, 50);
                // Lists.partition yields consecutive views of at most 50 fields each, so 120 new
                // fields are inserted in batches of 50, 50 and 20.
                for(List<Field> list: lists){
                    fieldDao.addFields(list);
                }
                // 非物理表回收时同步默认列表
                if(!isRecyclePhysical){
                    objService.syncDefaultList(objId, user, newFields, comps,formFieldMap,isFromManager);
                }
                // 恢复字段数据，在物理表中是没有这个问题的。
                if(fromRecycledFields != null && !isPhysicalTable) {
                    for(Field fromRecycledField : fromRecycledFields) {
                        logger.info("===fieldName=field_" + fromRecycledField.getNumber() + "===objId=" + objId + "===fieldId=" + fromRecycledField.getId() + "===tenantKey=" + tenantKey);
                        fieldDao.syncFieldValue("field_" + fromRecycledField.getNumber(), objId, fromRecycledField.getId(), tenantKey);
                    }
                }
            }

            // 更新字段名称
            List<String> updateFieldIds = new ArrayList<>(syncedFieldIds);
            // Kept ids are synced ids that were not deleted. New ids can never be in this list,
            // because they are not in syncedFieldIds.
            updateFieldIds.removeAll(deletedFieldIds);
            if(!updateFieldIds.isEmpty()) {
                // 更新字段名称
                updateFieldNames(tenantKey, objId, updateFieldIds);

                // updateFields collects the current definitions of kept fields, whose multiSelect
                // and config were recomputed in the earlier loop.
                List<Field> updateFields = new ArrayList<>(updateFieldIds.size());
                Map<String, Field> newFieldIdFieldsMap = new HashMap<>();
                for(Field syncField : allSyncFields) {
                    if(updateFieldIds.contains(StringUtils.toString(syncField.getId()))) {
                        updateFields.add(syncField);
                        newFieldIdFieldsMap.put(StringUtils.toString(syncField.getId()), syncField);
                    }
                }
                if(!updateFields.isEmpty()) {
                    // 更新字段是否多选
                    for(Field field:updateFields){
                        // Each kept field is updated one by one with its recomputed multiSelect
                        // flag, config, type and the current timestamp.
                        logger.info("shxl fieldinfo id:{} multiselect:{} ",field.getId(),field.getMultiSelect());
                        fieldDao.updateMultiSelectsAndConfigOne(field.getId(), field.getMultiSelect(), field.getConfig(), DateUtils.getCurrentTimestamp(),field.getType());
                    }
                }

                // 单多选字段值，需要重新同步
                List<Field> one2moreList = new ArrayList<>();
                // A field whose flag changed from true to false goes to more2oneList, and from
                // false to true to one2moreList. Its old column number is copied onto it so that
                // field_N addresses the column that already holds its values.
                List<Field> more2oneList = new ArrayList<>();
                for(Map.Entry<String, Field> entry : newFieldIdFieldsMap.entrySet()) {
                    String fieldId = entry.getKey();
                    Field field = entry.getValue();
                    Boolean multiSelect = field.getMultiSelect();
                    Boolean oldMultiSelect = oldFieldIdFieldsMap.get(fieldId).getMultiSelect();
                    if(!multiSelect.equals(oldMultiSelect)) {
                        if(StringUtils.isEmpty(multiSelect) || !multiSelect) {
                            more2oneList.add(field);
                        } else {
                            one2moreList.add(field);
                        }
                        field.setNumber(oldFieldIdFieldsMap.get(fieldId).getNumber());
                    }
                }

                // On non-physical objects, a field that became multi-select has its stored values
                // in field_N cleared.
                if(!one2moreList.isEmpty() && !isPhysicalTable) {
                    for(Field field : one2moreList) {
                        // 清除字段值
                        fieldDao.deleteFieldValue("field_" + field.getNumber(), objId, tenantKey);
                    }
                }

                // On non-physical objects, a field that became single-select has its values copied
                // back into field_N through syncFieldValue.
                if(!more2oneList.isEmpty() && !isPhysicalTable) {
                    for(Field field : more2oneList) {
                        // 拷贝字段值
                        logger.info("===fieldName=field_" + field.getNumber() + "===objId=" + objId + "===fieldId=" + field.getId() + "===tenantKey=" + tenantKey);
                        fieldDao.syncFieldValue("field_" + field.getNumber(), objId, field.getId(), tenantKey);
                    }
                }
            }

            // 同步子表单字段并记录日志
            syncChildrenFormFields(user, objId, form.getId(), singleComps, configMap);
            // The child-form sync runs only after the main fields are done, and it reuses the same
            // singleComps and configMap. The log, option rows and sync message come last, so
            // listeners are notified after all writes.
            writeChildFieldLog(form, user);
            syncEbdfOption(tenantKey, objId);

            // 发布字段同步消息
            fieldsUtil.publishSync(newFieldIds, updateFieldIds, deletedFieldIds, objId, form.getId(), user);
        } catch (Exception e) {
            // The original exception is logged here only; callers receive a new FormFieldException
            // without it as the cause.
            logger.error("同步字段出现异常", e);
            throw new FormFieldException("同步字段出现异常，请查看日志！");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void syncFields(SimpleEmployee user, Long formId, List<String> recycledFieldIds) {
        // Transactional with rollbackFor Exception, so the FormFieldException rethrown below rolls
        // back every write of this call. This path has no physical-table short cut, inserts in one
        // batch and additionally runs syncFieldType on kept fields.
        try {
            String tenantKey = user.getTenantKey();
            // The form is loaded by id alone, and the layout comes from formLayoutVersionService
            // by form id, not from the caller.
            Form form =formService.getById(formId);
            List<FormField> formFields = Optional.ofNullable(formFieldService.getByFormAll(form.getId(), user)).orElse(new ArrayList<>());
            Map<String, FormField> formFieldMap = new HashMap<>();
            if (Util.isNotEmpty(formFields)) {
                formFieldMap = formFields.stream()
                        .collect(Collectors.toMap(e -> Util.null2String(e.getId()), e -> e));
            }
            FormLayoutVersion formLayout = formLayoutVersionService.getByFormId(formId);
            // comps must not be null here, because the six-argument dealSomeThing always walks the
            // component map.
            Map<String,Component> comps = formLayoutVersionService.buildComponentMap(formLayout);
            List<String> singleComps  = new ArrayList<>();
            Map<String, JSONObject> configMap = new HashMap<>();
            // checkNewForm decides whether dealSomeThing reads option styles and the Ebuilder
            // sformId from the new-layout sources or from the old layout detail JSON.
            Boolean isNewLayout = formService.checkNewForm(form.getId(), user);
            dealSomeThing(formLayout, comps, singleComps, configMap,isNewLayout,formFieldMap);
            Long objId = form.getTargetId();

            // For physical tables, field values are neither deleted nor clear-and-copied on a flag
            // change, and new numbers are assigned sequentially.
            boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);

            // 已同步的字段
            List<Field> syncedFields = fieldDao.getSyncedFields(tenantKey, objId);
            // Same bookkeeping as in syncFieldsForNewLayout: every synced id is recorded, but only
            // live rows reserve a number and raise maxNumber.
            List<String> syncedFieldIds = new ArrayList<>(syncedFields.size());
            Set<Integer> usedNumbers = new HashSet<>();
            Map<String, Field> oldFieldIdFieldsMap = new HashMap<>();
            int maxNumber = 0;
            for(Field syncedField : syncedFields) {
                syncedFieldIds.add(StringUtils.toString(syncedField.getId()));
                oldFieldIdFieldsMap.put(syncedField.getName(), syncedField);

                // 废弃的字段，不需要处理number号回收
                if(syncedField.getDeleteType() != 0) {
                    continue;
                }
                usedNumbers.add(syncedField.getNumber());
                if(syncedField.getNumber() > maxNumber) {
                    maxNumber = syncedField.getNumber();
                }
            }
            maxNumber++;

            // The current definitions are loaded by the formId argument, then filtered the same
            // way as in the new-layout path.
            List<Field> allSyncFields = fieldDao.getSyncFields(formId);

            // 过滤不需要替换的
            allSyncFields = multiPhysicalTableService.filterFields(allSyncFields, form.getId(), user);
            List<String> allSyncFieldIds = new ArrayList<>(allSyncFields.size());
            for(Field syncField : allSyncFields) {
                // 判断是否多选
                String fieldType = syncField.getType();

                // The same single-or-multi rule as above. There is no Ebuilder override on this
                // path, so Ebuilder config comes only from configMap.
                if(ComponentKeyUtil.isDoMultiSelect(syncField.getComponentKey()) || fieldType.equals("RadioBox") || fieldType.equals("Select")) {
                    if (singleComps.contains(StringUtils.toString(syncField.getId())) || ComponentKeyAndDesc.SignatureComponent.getComponentKey().equals(fieldType)) {
                        syncField.setMultiSelect(false);
                    } else {
                        syncField.setMultiSelect(true);
                    }
                }
                allSyncFieldIds.add(StringUtils.toString(syncField.getId()));
                syncField.setConfig(StringUtils.toString(configMap.get(StringUtils.toString(syncField.getId()))));
            }

            // 废弃的字段id
            List<String> deletedFieldIds = new ArrayList<>(syncedFieldIds);
            // The same set difference: ids that were synced but are no longer current.
            deletedFieldIds.removeAll(allSyncFieldIds);
            if(!deletedFieldIds.isEmpty()) {
                // 在物理表中，要删掉表的字段，就不能走这里了。
                if (!isPhysicalTable) {

                    // 废弃的字段
                    for (Field deletedField : syncedFields) {
                        // For non-physical objects, only live deleted rows clear their field_N
                        // values and give their number back to usedNumbers.
                        if (deletedFieldIds.contains(StringUtils.toString(deletedField.getId()))) {
                            // 新/旧表单，都需要先删除字段值
                            if (deletedField.getDeleteType() == 0) {
                                fieldDao.deleteFieldValue("field_" + deletedField.getNumber(), objId, tenantKey);
                                usedNumbers.remove(deletedField.getNumber());
                            }
                        }
                    }
                }
                // Row deletion and the list clean-up both use deleteType 1.
                fieldDao.deleteFields(tenantKey, objId, deletedFieldIds,1);
                //如果结构的主字段删除了，管理端的列表也要相应的删除
                fieldService.deleteListFields(deletedFieldIds,user,1);
            }

            // 新增字段
            List<String> newFieldIds = new ArrayList<>(allSyncFieldIds);
            // New fields are current ids absent from the synced set.
            newFieldIds.removeAll(syncedFieldIds);
            if(!newFieldIds.isEmpty()) {

                // The cascade parent is moved ahead of its child Select before numbers are given
                // out.
                sortFields(allSyncFields);

                List<Field> newFields = new ArrayList<>(newFieldIds.size());
                List<Field> fromRecycledFields = null;
                for(Field syncField : allSyncFields) {
                    String fieldId = StringUtils.toString(syncField.getId());
                    if(newFieldIds.contains(fieldId)) {
                        syncField.setObjId(objId);

                        // Sequential numbering from maxNumber for physical tables, otherwise the
                        // lowest free number from 1 to 100.
                        if(isPhysicalTable) {
                            syncField.setNumber(maxNumber);
                            maxNumber++;
                        } else {
                            setNumber(syncField, usedNumbers);
                        }
                        newFields.add(syncField);

                        // 如果是回收站导入的字段，会在后面数据重新刷回来
                        if(recycledFieldIds != null && recycledFieldIds.contains(fieldId)) {
                            if(fromRecycledFields == null) {
                                fromRecycledFields = new ArrayList<>();
                            }
                            fromRecycledFields.add(syncField);
                        }
                    }
                }

                // All new fields go in with a single addFields call, with no batching.
                fieldDao.addFields(newFields);
                // The three-argument syncDefaultList is used, without comps or form-field data.
                objService.syncDefaultList(objId, user, newFields);

                // 恢复回收站字段数据
                if(fromRecycledFields != null) {
                    // Recycled field values are copied back whether or not the object is a
                    // physical table.
                    for(Field fromRecycledField : fromRecycledFields) {
                        logger.info("===fieldName=field_" + fromRecycledField.getNumber() + "===objId=" + objId + "===fieldId=" + fromRecycledField.getId() + "===tenantKey=" + tenantKey);
                        fieldDao.syncFieldValue("field_" + fromRecycledField.getNumber(), objId, fromRecycledField.getId(), tenantKey);
                    }
                }
            }

            // 更新字段名称
            List<String> updateFieldIds = new ArrayList<>(syncedFieldIds);
            // Kept ids are those both synced and current.
            updateFieldIds.removeAll(deletedFieldIds);
            if(!updateFieldIds.isEmpty()) {
                // 更新字段名称
                updateFieldNames(tenantKey, objId, updateFieldIds);

                // These are the current definitions of kept fields, keyed by id for the flag
                // comparison below.
                List<Field> updateFields = new ArrayList<>(updateFieldIds.size());
                Map<String, Field> newFieldIdFieldsMap = new HashMap<>();
                for(Field syncField : allSyncFields) {
                    if(updateFieldIds.contains(StringUtils.toString(syncField.getId()))) {
                        updateFields.add(syncField);
                        newFieldIdFieldsMap.put(StringUtils.toString(syncField.getId()), syncField);
                    }
                }
                // After these per-field updates, syncFieldType runs once for all kept ids, which
                // this path does and the new-layout path does not.
                if(!updateFields.isEmpty()) {
                    // 更新字段是否多选
                    for(Field field : updateFields) {
                        fieldDao.updateMultiSelectsAndConfigOne(field.getId(), field.getMultiSelect(), field.getConfig(), DateUtils.getCurrentTimestamp(),field.getType());
                    }
                }

                // 修改字段 类型
                fieldDao.syncFieldType(updateFieldIds, tenantKey);

                // 单多选字段值，需要重新同步
                List<Field> one2moreList = new ArrayList<>();
                // Flag changes are detected the same way as above, and each changed field takes
                // its old number so field_N points at the existing column.
                List<Field> more2oneList = new ArrayList<>();
                for(Map.Entry<String, Field> entry : newFieldIdFieldsMap.entrySet()) {
                    String fieldId = entry.getKey();
                    Field field = entry.getValue();
                    Boolean multiSelect = field.getMultiSelect();
                    Boolean oldMultiSelect = oldFieldIdFieldsMap.get(fieldId).getMultiSelect();
                    if(!multiSelect.equals(oldMultiSelect)) {
                        if(StringUtils.isEmpty(multiSelect) || !multiSelect) {
                            more2oneList.add(field);
                        } else {
                            one2moreList.add(field);
                        }
                        field.setNumber(oldFieldIdFieldsMap.get(fieldId).getNumber());
                    }
                }

                // On non-physical objects, fields that turned multi-select have their field_N
                // values cleared.
                if(!one2moreList.isEmpty() && !isPhysicalTable) {
                    for(Field field : one2moreList) {
                        // 清除字段值
                        fieldDao.deleteFieldValue("field_" + field.getNumber(), objId, tenantKey);
                    }
                }

                // On non-physical objects, fields that turned single-select have their values
                // copied back into field_N.
                if(!more2oneList.isEmpty() && !isPhysicalTable) {
                    for(Field field : more2oneList) {
                        // 拷贝字段值
                        logger.info("===fieldName=field_" + field.getNumber() + "===objId=" + objId + "===fieldId=" + field.getId() + "===tenantKey=" + tenantKey);
                        fieldDao.syncFieldValue("field_" + field.getNumber(), objId, field.getId(), tenantKey);
                    }
                }
            }

            // 同步子表单字段并记录日志
            syncChildrenFormFields(user, objId, formId, singleComps, configMap);
            // The sync log stores the form's update time. syncChildFieldForOld later compares
            // against that time to decide whether a child sync is still needed.
            writeChildFieldLog(form, user);
            syncEbdfOption(tenantKey, objId);

            // 发布字段同步消息
            fieldsUtil.publishSync(newFieldIds, updateFieldIds, deletedFieldIds, objId, formId, user);
        } catch (Exception e) {
            logger.error("同步字段出现异常", e);
            throw new FormFieldException("同步字段出现异常，请查看日志！");
        }
    }


    /**
     * Old option rows are removed first. Then every option returned by getEbdfOptions is inserted
     * one at a time with a newly generated id, the current timestamp, and the given tenant and
     * object, overwriting whatever those fields held.
     */
    public void syncEbdfOption(String tenantKey,Long objId){
        //将结构字段的选项都同步到选项表中

        //删除掉老的选项
        fieldDao.deleteOptions(tenantKey,objId);

        // If no options come back, the object simply ends with no option rows written by this
        // call.
        List<EbdfOption> options = fieldDao.getEbdfOptions(tenantKey,objId);
        for(EbdfOption ebdfOption :options){
            ebdfOption.setId(com.zalmevel.common.distribution.genid.IdGenerator.generate());
            ebdfOption.setCreateTime(DateUtils.getCurrentTimestamp());
            ebdfOption.setTenantKey(tenantKey);
            ebdfOption.setObjId(objId);
            fieldDao.addOption(ebdfOption);
        }

    }

    /**
     * Child-form fields follow the same diff as the main fields but with fewer steps. Every synced
     * child number counts as used whatever its deleteType. Numbers always come from setNumber,
     * even for physical tables. Kept fields get names, multi-select and config updated, with no
     * type sync and no moving of stored values.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void syncChildrenFormFields(SimpleEmployee user, Long objId, Long formId, List<String> singleComps, Map<String,JSONObject> configMap) {
        String tenantKey = user.getTenantKey();
        List<Field> syncedChildFields = fieldDao.getSyncedChildFormFields(tenantKey, objId);
        List<String> syncedChildFieldIds = new ArrayList<>(syncedChildFields.size());

        // Unlike the main-field sync, there is no deleteType filter here, so a discarded child row
        // keeps its number reserved.
        Set<Integer> usedNumbers = new HashSet<>();
        Map<String, Field> oldFieldIdFieldsMap = new HashMap<>();
        for (Field syncedField : syncedChildFields){
            syncedChildFieldIds.add(StringUtils.toString(syncedField.getId()));
            usedNumbers.add(syncedField.getNumber());
            oldFieldIdFieldsMap.put(syncedField.getName(), syncedField);
        }

        // The form's current child-form fields, compared by their id strings.
        List<Field> allSyncChildFields = fieldDao.getSyncChildFormFields(formId);
        List<String> allSyncChildFieldIds = new ArrayList<>(allSyncChildFields.size());
        for (Field syncField : allSyncChildFields) {
            // 判断是否多选
            String fieldType = syncField.getType();

            // The same single-or-multi rule as for the main fields, driven by the singleComps list
            // the caller built.
            if (ComponentKeyUtil.isDoMultiSelect(syncField.getComponentKey()) || fieldType.equals("RadioBox") || fieldType.equals("Select")) {
                if (singleComps.contains(StringUtils.toString(syncField.getId())) || ComponentKeyAndDesc.SignatureComponent.getComponentKey().equals(fieldType)) {
                    syncField.setMultiSelect(false);
                } else {
                    syncField.setMultiSelect(true);
                }
            }
            allSyncChildFieldIds.add(StringUtils.toString(syncField.getId()));
            // Child-field config comes only from configMap; there is no Ebuilder override here.
            syncField.setConfig(StringUtils.toString(configMap.get(StringUtils.toString(syncField.getId()))));
        }

        // 废弃的字段id
        List<String> deletedFieldIds = new ArrayList<>(syncedChildFieldIds);
        // Deleted child ids free their numbers for the new fields below, but unlike main fields
        // their stored values are not cleared.
        deletedFieldIds.removeAll(allSyncChildFieldIds);
        if(!deletedFieldIds.isEmpty()) {
            // 废弃的字段
            for (Field deletedField : syncedChildFields) {
                if (deletedFieldIds.contains(StringUtils.toString(deletedField.getId()))) {
                    usedNumbers.remove(deletedField.getNumber());
                }
            }
            // Child rows are removed with deleteChildFormFields, and the list clean-up call uses
            // the tenant-key overload.
            fieldDao.deleteChildFormFields(tenantKey, objId, deletedFieldIds);
            //如果结构的子字段删除了，管理端的列表也要相应的删除
            fieldService.deleteListFields(deletedFieldIds,tenantKey);
        }

        // 新增字段
        List<String> newFieldIds = new ArrayList<>(allSyncChildFieldIds);
        // New child ids are the current ids that were never synced.
        newFieldIds.removeAll(syncedChildFieldIds);
        if(!newFieldIds.isEmpty()) {

            // As for the main fields, a cascade parent Select is placed just before its child
            // before numbers are assigned.
            sortFields(allSyncChildFields);

            List<Field> newFields = new ArrayList<>(newFieldIds.size());
            for(Field syncField : allSyncChildFields) {
                String fieldId = StringUtils.toString(syncField.getId());
                if(newFieldIds.contains(fieldId)) {
                    syncField.setObjId(objId);

                    // Child numbers always come from the lowest free slot in 1 to 100, whether or
                    // not the table is physical.
                    setNumber(syncField, usedNumbers);
                    newFields.add(syncField);
                }
            }

            // The insert is skipped when no field matched, although newFieldIds was non-empty.
            if(Util.isNotEmpty(newFields)){
                fieldDao.addChildFormFields(newFields);
            }
        }

        // 更新字段名称
        List<String> updateFieldIds = new ArrayList<>(syncedChildFieldIds);
        // Kept child ids are those both synced and current.
        updateFieldIds.removeAll(deletedFieldIds);
        if(!updateFieldIds.isEmpty()) {
            // 更新字段名称
            updateChildFormFieldNames(tenantKey, objId, updateFieldIds);

            // These are the current definitions of kept child fields, whose flags and configs were
            // recomputed above.
            List<Field> updateFields = new ArrayList<>(updateFieldIds.size());
            Map<String, Field> newFieldIdFieldsMap = new HashMap<>();
            for(Field syncField : allSyncChildFields) {
                if(updateFieldIds.contains(StringUtils.toString(syncField.getId()))) {
                    updateFields.add(syncField);
                    newFieldIdFieldsMap.put(StringUtils.toString(syncField.getId()), syncField);
                }
            }
            if(!updateFields.isEmpty()) {
                // 更新明细字段是否多选和配置类型
                for(Field field : updateFields) {
                    // Child fields are updated one at a time with only the multi-select flag and
                    // config; no timestamp or type is written.
                    fieldDao.updateMultiSelectsAndConfigForChildOne(field.getId(),field.getMultiSelect(),field.getConfig());
                }
            }

        }
    }

    /**
     * Writes nothing for a null form. Otherwise one log row records the creator, the tenant and a
     * sync time equal to the form's update time, or the current time when the form has none.
     */
    @Override
    public void writeChildFieldLog(Form form, SimpleEmployee user) {
        // 记录子表单字段同步的日志
        if (Objects.nonNull(form)) {
            ChildFieldSyncLog childFieldSyncLog = new ChildFieldSyncLog();
            childFieldSyncLog.setId(com.zalmevel.common.distribution.genid.IdGenerator.generate());
            childFieldSyncLog.setCreator(user.getId());
            childFieldSyncLog.setCreateTime(DateUtils.getCurrentTimestamp());
            childFieldSyncLog.setUpdateTime(DateUtils.getCurrentTimestamp());
            childFieldSyncLog.setFormId(form.getId());
            // This timestamp is what syncChildFieldForOld passes to getChildFieldLogByTime, so the
            // two must be derived the same way.
            Timestamp syncTime = Objects.isNull(form.getUpdateTime()) ? new Timestamp(new Date().getTime()) : new Timestamp(form.getUpdateTime().getTime());
            childFieldSyncLog.setSyncTime(syncTime);
            childFieldSyncLog.setTenantKey(user.getTenantKey());
            fieldDao.writeChildFieldLog(childFieldSyncLog);
        }
    }

    @Override
    public void deleteListFields(List<String> deletedFieldIds, String tenantKey) {
        // 不做任何处理
    }

    /**
     * 此方法用于字段变更时，同步对关联列表的变更
     * @param deletedFieldIds
     * @param user
     */
    @Override
    public void deleteListFields(List<String> deletedFieldIds, SimpleEmployee user) {
        // deleteType 3 is passed here, while the sync paths pass 1; the DAO calls below receive
        // that value unchanged.
        deleteListFields(deletedFieldIds,user,3);
    }

    /**
     * 删除字段及其关联的列表配置
     * @param deletedFieldIds
     * @param user
     */
    @Override
    @Transactional(rollbackFor = Exception.class,propagation = Propagation.REQUIRED)
    @Elog(
            module = "form",
            function = "advancedview",
            operateType = "3",
            operateTypeName = "219568",
            groupid = "List",
            groupName = "219569")
    public void deleteListFields(List<String> deletedFieldIds, SimpleEmployee user,Integer deleteType) {
        // A null or empty id list returns at once, before any DAO call.
        if(Util.isEmpty(deletedFieldIds)){
            return;
        }
        String tenantKey = user.getTenantKey();
        // The ids are joined with commas into one string, so ["11","12"] becomes "11,12".
        fieldDao.deleteFieldsByIds(String.join(",", deletedFieldIds),tenantKey,deleteType);
        //如果结构的主字段删除了，管理端的列表也要相应的删除
        List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = fieldDao.getListByDeleteFields(String.join(",", deletedFieldIds), tenantKey);
        // The lists are fetched after the field rows are deleted. For each one an update message
        // with a null original list is posted to the list event bus, so list listeners can rebuild
        // it.
        lists.forEach(list -> {
            EventBus instance = EventBusFactory.getInstance(EventBusMessageModule.list);
            ListEventBusMessage message = new ListEventBusMessage();
            message.setType(EventBusMessageType.update);
            message.setUser(user);
            message.setList(list);
            // originList is left null, so the message carries only the current list and no
            // previous state.
            message.setOriginList(null);
            instance.post(message);
        });
        //删除筛选条件
        fieldDao.deleteFilterByFieldIds(deletedFieldIds, tenantKey,deleteType);
        //还有排序
        fieldDao.deleteOrderByFieldIds(deletedFieldIds, tenantKey,deleteType);
        //还有统计
        fieldDao.deleteStatisticsByFieldIds(deletedFieldIds, tenantKey,deleteType);
        // 加上分组的删除
        fieldDao.deleteListGroupByFieldIds(deletedFieldIds, tenantKey, DateUtils.getCurrentTimestamp());
        // 还有筛选分组
        fieldDao.deleteFilterGroupFieldIds(deletedFieldIds, tenantKey,deleteType);
    }

    /**
     * Builds the candidate fields for the "ebuilderFields" key. Only fields that are not
     * multi-select and are id, name, updater, or have a component key accepted by isRelateField
     * are kept. Each kept field becomes a Field with a system id, display name, type, component
     * key, flag and config.
     */
    @Override
    public Map<String,List<Field>> getEbuilderFields(Long objId, String tenantKey, TPSearchDto tpSearchDto) {
        // The map holds the same list object under "ebuilderFields" from the start, so the later
        // put changes nothing.
        Map<String, List<Field>> ebuilderFieldsMap = new HashMap<>();
        List<Field> mindMapFields = new ArrayList<>();
        ebuilderFieldsMap.put("ebuilderFields",mindMapFields);
        //获取自定义模块字段数据
        PublicFieldDto publicFieldDto = new PublicFieldDto();
        // Only the third-party flag of the search DTO reaches the DAO query.
        publicFieldDto.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
        // A null DAO result is treated as an empty list.
        List<ModuleField> moduleFieldList = Optional.ofNullable(fieldPublicDao.getFields(objId, null, tenantKey, publicFieldDto)).orElse(new ArrayList<>());
        SimpleEmployee user = UserUtils.getCurrentEmp();
        // Only fields whose objId is not 0 are sent for label lookup; the others are named through
        // SystemFieldEnum or keep their DAO name.
        List<Long> fieldIds = moduleFieldList.stream().filter(e -> e.getObjId() != 0L).map(ModuleField::getFieldId).map(Long::valueOf).collect(Collectors.toList());
        Map<String, String> fieldIdToLabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
        for (ModuleField moduleField : moduleFieldList) {
            Boolean multiSelect = moduleField.getMultiSelect();
            String componentKey = Util.null2String(moduleField.getComponentKey());
            String fieldId = Util.null2String(moduleField.getFieldId());
            // System fields take their localized name from SystemFieldEnum. Other fields take a
            // label only when the lookup map holds their id.
            boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
            if (isSystemField) {
                moduleField.setFieldName(SystemFieldEnum.getI18Name(fieldId,user.getEmployeeId(),user.getTenantKey()));
            } else if (Util.isNotEmpty(fieldIdToLabelValue) && fieldIdToLabelValue.containsKey(fieldId)) {
                moduleField.setFieldName(fieldIdToLabelValue.get(fieldId));
            }
            // multiSelect is unboxed here, so each DAO row must carry a non-null flag.
            if (!multiSelect &&
                    (fieldId.equals("id") || fieldId.equals("name") || fieldId.equals("updater") || isRelateField(componentKey))) {
                // The name-style id, such as "name", is turned into a system field id before it is
                // parsed into a Long.
                fieldId = FieldsUtil.getSystemFieldIdByName(fieldId);
                Field field = new Field();
                field.setId(Util.getLongValue(fieldId));
                field.setShowName(moduleField.getFieldName());
                field.setType(moduleField.getFieldType());
                field.setComponentKey(moduleField.getComponentKey());
                field.setMultiSelect(moduleField.getMultiSelect());
                field.setConfig(moduleField.getConfigString());
                mindMapFields.add(field);
            }
        }
        ebuilderFieldsMap.put("ebuilderFields",mindMapFields);
        return ebuilderFieldsMap;
    }

    @Override
    public Map<String,List<Field>> getEbuilderFields(Long objId, String tenantKey) {
        return getEbuilderFields(objId, tenantKey, TPSearchDto.thirdPartyConfig);
    }

    /**
     * Delegates with isFromManager false, so comps must not be null.
     */
    public void dealSomeThing(FormLayoutVersion formLayout, Map<String,Component> comps, List<String> singleComps, Map<String,JSONObject> configMap,boolean isNewLayout,Map<String, FormField> formFieldMap){
        dealSomeThing(formLayout,comps,singleComps,configMap,isNewLayout,formFieldMap,false);
    }

    /**
     * Fills singleComps and configMap from one of two sources. Manager mode reads stored FormField
     * records. Layout mode converts each component to JSON and checks the component kinds in a
     * fixed order, and the first kind that matches ends processing for that field.
     */
    public void dealSomeThing(FormLayoutVersion formLayout, Map<String,Component> comps, List<String> singleComps, Map<String,JSONObject> configMap,boolean isNewLayout,Map<String, FormField> formFieldMap,Boolean isFromManager){
        if(isFromManager){
            // A null or empty formFieldMap leaves both outputs untouched.
            if (formFieldMap != null && formFieldMap.size() > 0) {
                for(Map.Entry<String, FormField> entry : formFieldMap.entrySet()) {
                    String fieldId = entry.getKey();
                    FormField field = entry.getValue();
                    // A field flagged single, or whose component key is Select or RadioBox, is
                    // marked single. A field meeting both tests is added twice, which the later
                    // contains checks tolerate.
                    if(field.getSingle()!=null && field.getSingle()){
                        singleComps.add(fieldId);
                    }
                    if ("Select".equals(field.getComponentKey()) || "RadioBox".equals(field.getComponentKey())){
                        singleComps.add(fieldId);
                    }
                    // The whole otherProperties JSON becomes the field's config.
                    if(Util.isNotEmpty(field.getOtherProperties())){
                        configMap.put(fieldId, JSONObject.parseObject(field.getOtherProperties()));
                    }
                }
            }
        }else{
            // Every entry of the component map is visited; entries with a null component are
            // skipped.
            for(Map.Entry<String, Component> entry : comps.entrySet()) {
                String fieldId = entry.getKey();
                Component comp = entry.getValue();
                if (comp == null) {
                    continue;
                }
                //comp转换成json
                JSONObject obj = (JSONObject) JSON.toJSON(comp);
                // A fresh config object per field, filled only by the first component kind that
                // matches below.
                JSONObject config = new JSONObject();
                // 1.设置唯一字段
                if ((obj.containsKey("isUnique") && Boolean.parseBoolean(StringUtils.toString(obj.get("isUnique")))) ||
                        (obj.containsKey("isSingle") && Util.getBooleanValue(StringUtils.toString(obj.get("isSingle")))
                        )) {
                    // A field with isUnique true or a truthy isSingle is marked single, even when
                    // no config branch matches it.
                    singleComps.add(fieldId);
                }
                // 2.数字的配置
                if (comp instanceof com.zalmevel.common.form.component.editable.Number) {
                    // A Number component stores its number type and decimal places, then skips all
                    // later checks.
                    com.zalmevel.common.form.component.editable.Number temp = (com.zalmevel.common.form.component.editable.Number) comp;
                    config.put("numberType", temp.getNumberType());
                    config.put("pointSize", temp.getPointSize());
                    configMap.put(fieldId, config);
                    continue;
                }
                // Money stores only its decimal places.
                if (comp instanceof com.zalmevel.common.form.component.editable.Money) {
                    Money temp = (Money) comp;
                    config.put("pointSize", temp.getPointSize());
                    configMap.put(fieldId, config);
                    continue;
                }
                // Monitor also stores only its decimal places.
                if (comp instanceof Monitor) {
                    Monitor temp = (Monitor) comp;
                    config.put("pointSize", temp.getPointSize());
                    configMap.put(fieldId, config);
                    continue;
                }
                // Components with no component key get no config beyond the single-select mark.
                if (comp.getComponentKey() != null){
                    // For option-type keys, Select and RadioBox are always marked single.
                    if (ComponentKeyAndDesc.isOptionKey(comp.getComponentKey().name())) {
                        if (comp.getComponentKey() == ComponentType.Select || comp.getComponentKey() == ComponentType.RadioBox) {
                            singleComps.add(fieldId);
                        }
                        // 3.下拉和配置的背景色
                        JSONObject fieldDetailObj;
                        // A new layout reads the field config from the layout object; an old one
                        // searches the raw layout detail string.
                        if(isNewLayout){
                            fieldDetailObj = FreeFormUtil.getFieldConfigByFieldId(formLayout, fieldId);
                        }else{
                            fieldDetailObj = FreeFormUtil.getFieldJsonByFieldId(formLayout.getLayoutDetail(), fieldId);
                        }
                        // With no layout entry for the field, the option field gets no config at
                        // all.
                        if (fieldDetailObj != null) {
                            // A missing OptionBackgroundStyle key is stored as an empty string
                            // rather than left out.
                            config.put("OptionBackgroundStyle", fieldDetailObj.containsKey("OptionBackgroundStyle") ? fieldDetailObj.getString("OptionBackgroundStyle") : "");
                            configMap.put(fieldId, config);
                        }
                        // Option fields never reach the Ebuilder, date or time branches.
                        continue;
                    }

                    // 4.配置嵌入ebuilder的字段
                    if (comp.getComponentKey() == ComponentType.Ebuilder) {
                        // fieldDetailObj stays null for new layouts, so sformId then comes from
                        // the form-field otherProperties.
                        JSONObject fieldDetailObj = null;
                        JSONObject otherPropertiesJson = new JSONObject();
                        // New layouts read the form-field record, and old layouts read the layout
                        // detail JSON.
                        if(isNewLayout){
                            FormField formField = formFieldMap.get(fieldId);
                            if (Util.isNotEmpty(formField)) {
                                String otherProperties = formField.getOtherProperties();
                                if (Util.isNotEmpty(otherProperties)) {
                                    otherPropertiesJson = JSONObject.parseObject(otherProperties);
                                }
                            }
                        }else{
                            fieldDetailObj = FreeFormUtil.getFieldJsonByFieldId(formLayout.getLayoutDetail(),fieldId);
                        }
                        // An old-layout entry without sformId stores an empty string.
                        if (fieldDetailObj != null) {
                            String objId = fieldDetailObj.containsKey("sformId") ? fieldDetailObj.getString("sformId") : "";
                            config.put("sformId", objId);
                            configMap.put(fieldId, config);
                        }else{
                            // For new layouts, a config is written only when otherProperties
                            // parsed to a non-empty object.
                            if (Util.isNotEmpty(otherPropertiesJson)) {
                                String sourceObjId = otherPropertiesJson.getString("sformId");
                                config.put("sformId", sourceObjId);
                                configMap.put(fieldId, config);
                            }
                        }
                        // Ebuilder fields never reach the date or time branches.
                        continue;
                    }

                    // 5.配置日期类型的字段
                    if (comp.getComponentKey() == ComponentType.DateComponent) {
                        // The component key is trusted to match the class, so this cast assumes a
                        // DateComponent instance.
                        DateComponent dateComponent = (DateComponent) comp;
                        config.put("format", dateComponent.getFormat());
                        configMap.put(fieldId, config);
                        continue;
                    }
                    // 6.配置时间类型的字段
                    if (comp.getComponentKey() == ComponentType.TimeComponent) {
                        // Time fields store only whether seconds are shown.
                        TimeComponent timeComponent = (TimeComponent) comp;
                        config.put("isShowSeconds", timeComponent.isShowSeconds());
                        configMap.put(fieldId, config);
                        continue;
                    }
                }
            }
        }

    }

    /**
     * Runs the child-form sync for a form only when no sync log exists for its current sync time.
     * It returns quietly when the form is missing, and writes a log after syncing so a repeat call
     * with an unchanged form does nothing.
     */
    @Override
    public void syncChildFieldForOld(Long formId, SimpleEmployee user,boolean isNewLayout) {
        Form form =formService.getById(formId);
        if (Objects.isNull(form)) {
            return;
        }
        // The form fields are keyed the same way as in the sync paths; a duplicate id makes toMap
        // throw out of this method.
        List<FormField> formFields = Optional.ofNullable(formFieldService.getByFormAll(form.getId(), user)).orElse(new ArrayList<>());
        Map<String, FormField> formFieldMap = new HashMap<>();
        if (Util.isNotEmpty(formFields)) {
            formFieldMap = formFields.stream()
                    .collect(Collectors.toMap(e -> Util.null2String(e.getId()), e -> e));
        }
        // The same sync-time rule as writeChildFieldLog: the form's update time, or now when it is
        // null.
        Timestamp syncTime = Objects.isNull(form.getUpdateTime()) ? new Timestamp(new Date().getTime()) : new Timestamp(form.getUpdateTime().getTime());
        int logInt = fieldDao.getChildFieldLogByTime(formId, syncTime);
        // Only a count of zero or less triggers the sync. The layout then comes from
        // getEBFormLayoutByFormId and the caller's isNewLayout is used.
        if (logInt <= 0) {
            FormLayoutVersion formLayout = formLayoutVersionService.getEBFormLayoutByFormId(formId);
            Map<String,Component> comps = formLayoutVersionService.buildComponentMap(formLayout);
            List<String> singleComps  = new ArrayList<>();
            Map<String, JSONObject> configMap = new HashMap<>();
            dealSomeThing(formLayout, comps, singleComps, configMap,isNewLayout,formFieldMap);
            Long objId = form.getTargetId();
            // This call is itself transactional through the proxy only when reached from outside;
            // called from here it runs as a plain method call.
            syncChildrenFormFields(user, objId, formId, singleComps, configMap);
            writeChildFieldLog(form, user);
        }
    }

    /**
     * 获取可用的字段序列号
     *
     * @param field
     * @param usedNumbers
     */
    public static void setNumber(Field field, Set<Integer> usedNumbers) {
        // Scans 1 to 100 and takes the lowest number not yet used, adding it to the set so the
        // next call continues past it. With {1,2,4} used, the first call gives 3 and the second
        // gives 5. When all 100 are taken, the field's number and the set stay unchanged.
        for(int i = 1; i <= 100; i++) {
            if(!usedNumbers.contains(i)) {
                usedNumbers.add(i);
                field.setNumber(i);
                break;
            }
        }
    }

    /**
     * 下拉列表需要在级联列表之前
     *
     * @param fields
     */
    private void sortFields(List<Field> fields) {
        // First pass: collect, as strings, the parent ids of every Select field whose parentId is
        // positive.
        List<String> comboSelectFieldIds = null;
        for(Field field : fields) {
            if("Select".equals(field.getType())) {
                Long parentId = field.getParentId();
                if(parentId != null && parentId > 0) {
                    if(comboSelectFieldIds == null) {
                        comboSelectFieldIds = new ArrayList<>();
                    }
                    comboSelectFieldIds.add(parentId.toString());
                }
            }
        }

        // With no cascade children, the list keeps its order.
        if(comboSelectFieldIds != null) {
            Map<String, Field> comboSelectFieldMap = null;
            // Fields whose name equals a collected parent id are removed. The loop runs backwards
            // so that remove(i) does not shift entries not yet visited.
            for(int i = fields.size() - 1; i > -1; i--) {
                Field field = fields.get(i);

                String name = field.getName();
                // The parent is matched by the field name against the parent id string, not by the
                // field id.
                if(comboSelectFieldIds.contains(name)) {
                    fields.remove(i);
                    if(comboSelectFieldMap == null) {
                        comboSelectFieldMap = new HashMap<>();
                    }
                    comboSelectFieldMap.put(name, field);
                }
            }

            // Each removed parent is put back just before the first Select that points to it. For
            // example, [P, X, C] where C points to P becomes [X, C] and then [X, P, C].
            List<String> added = new ArrayList<>();
            if(comboSelectFieldMap != null) {
                for(int i = 0; i < fields.size(); i++) {
                    Field field = fields.get(i);
                    if("Select".equals(field.getType())) {
                        Long parentId = field.getParentId();
                        if(parentId != null && parentId > 0) {
                            Field comboSelectField = comboSelectFieldMap.get(parentId.toString());
                            // The added list keeps a parent with several children from being
                            // inserted more than once.
                            if(comboSelectField != null && !added.contains(comboSelectField.getId().toString())) {
                                fields.add(i, comboSelectField);
                                added.add(comboSelectField.getId().toString());
                                // Skips past the child, which the insertion shifted to i+1, so it
                                // is not visited a second time.
                                i++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only ids without an underscore reach the DAO. For example, ["101","loc_1"] sends ["101"],
     * and the underscore ids are only collected locally.
     */
    private void updateFieldNames(String tenantKey, Long objId, List<String> updateFieldIds) {
        List<String> upFieldIds = new ArrayList<>();
        List<String> locationFieldIds = null;
        for(String updateFieldId : updateFieldIds) {
            // Underscore ids go into a local list; no code in this method passes that list on.
            if(updateFieldId.contains("_")) {
                if(locationFieldIds == null) {
                    locationFieldIds = new ArrayList<>();
                }
                locationFieldIds.add(updateFieldId);
                continue;
            }
            upFieldIds.add(updateFieldId);
        }
        fieldDao.updateFieldNames(tenantKey, objId, upFieldIds);
    }

    /**
     * Same split as updateFieldNames: only ids without an underscore reach the child-field name
     * update.
     */
    private void updateChildFormFieldNames(String tenantKey, Long objId, List<String> updateFieldIds) {
        List<String> upFieldIds = new ArrayList<>();
        List<String> locationFieldIds = null;
        for(String updateFieldId : updateFieldIds) {
            if(updateFieldId.contains("_")) {
                if(locationFieldIds == null) {
                    locationFieldIds = new ArrayList<>();
                }
                locationFieldIds.add(updateFieldId);
                continue;
            }
            upFieldIds.add(updateFieldId);
        }
        fieldDao.updateChildFormFieldNames(tenantKey, objId, upFieldIds);
    }

    /**
     * The rows come straight from the DAO, including rows whose deleteType is non-zero.
     */
    @Override
    public List<Field> getSyncedFields(User user, Long objId) {
        return fieldDao.getSyncedFields(user.getTenantKey(), objId);
    }

    @Override
    public List<Field> getSyncedFields(String tenantKey, Long objId) {
        return fieldDao.getSyncedFields(tenantKey, objId);
    }

    /**
     * Objects cached with table type "physical" read their main fields from the public DAO, with
     * the employee resolved from the user's ids. All other objects use the synced rows without
     * deleted ones.
     */
    @Override
    public List<Field> getSyncedFieldsWithOutDelete(User user, Long objId) {
        // A cache miss, meaning a null result, falls through to the non-physical query.
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
        if (obj != null && "physical".equals(obj.getTableType())) {
            return fieldPublicDao.getMainFieldsByObjId(objId, UserUtils.getEmployee(user.getEmployeeId(),user.getTenantKey()));
        }
        return fieldDao.getSyncedFieldsWithOutDelete(user.getTenantKey(), objId);
    }
    /**
     * For physical objects this overload uses the current employee from context and
     * getFieldsByObjId rather than the main-field query of the User overload.
     */
    @Override
    public List<Field> getSyncedFieldsWithOutDelete(String tenantKey, Long objId) {
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
        if (obj != null && "physical".equals(obj.getTableType())) {
            return fieldPublicDao.getFieldsByObjId(objId, UserUtils.getCurrentEmp());
        }
        return fieldDao.getSyncedFieldsWithOutDelete(tenantKey, objId);
    }

    @Override
    public List<String> getRecycledFieldIds(Long formId) {
        return fieldDao.getRecycledFieldIds(formId);
    }

    @Override
    public Integer getCount(User user, Long formId) {
        return fieldDao.getCount(user.getTenantKey(), formId);
    }

    /**
     * A copy, so changes made by callers never reach the shared static map.
     */
    @Override
    public Map<String, String> getFieldNameTypeMap() {
        Map<String, String> nameTypeMap = new HashMap<>(systemNameTypeMap);
        return nameTypeMap;
    }

    /**
     * Returns null, not an empty list, when the object has no form id.
     */
    @Override
    public List<Long> getFormFieldIds(String corpId, Long objId) {
        List<Long> fieldIds = null;
        Long formId = objService.getFormId(corpId, objId);
        if(formId != null) {
            fieldIds = fieldDao.getFormFieldIds(formId);
        }
        return fieldIds;
    }

    @Override
    public List<Long> getFormTextAreaFieldIds(List<Long> fieldIds) {
        return fieldDao.getFormTextAreaFieldIds(fieldIds);
    }

    @Override
    public List<ModuleField> getOrgFields(User user, Long objId) {
        return getOrgFields(user, objId, TPSearchDto.thirdPartyConfig);
    }

    /**
     * A null objId gives null rather than an empty list.
     */
    @Override
    public List<ModuleField> getOrgFields(User user, Long objId, TPSearchDto tpSearchDto) {
        String tenantKey = user.getTenantKey();
        if (objId == null) {
            return null;
        }
        List<ModuleField> orgFields = fieldDao.getOrgFields(tenantKey, objId);
        // The user is cast to SimpleEmployee, so callers must pass that subtype.
        return fieldPublicDao.filterEBBackModuleFields(orgFields, tpSearchDto, (SimpleEmployee) user);
    }

    @Override
    public Map<String, String> getOrgFieldNamesMap(User user, Long objId) {
        return getOrgFieldNamesMap(user, objId, TPSearchDto.thirdPartyConfig);
    }

    /**
     * A later field with the same id overwrites an earlier one in the map.
     */
    @Override
    public Map<String, String> getOrgFieldNamesMap(User user, Long objId, TPSearchDto tpSearchDto) {
        String tenantKey = user.getTenantKey();
        Map<String, String> map = new HashMap<>();
        List<ModuleField> fields = getOrgFields(user, objId, tpSearchDto);
        if(fields != null && !fields.isEmpty()) {
            for(ModuleField field : fields) {
                map.put(field.getFieldId(), field.getFieldName());
            }
        }
        return map;
    }

    @Override
    public Map<String, List<Map<String, Object>>> getTargetFields(Long objId, SimpleEmployee user) {
        return getTargetFields(objId, user, TPSearchDto.thirdPartyConfig);
    }

    /**
     * Returns all target fields under "allFields" plus six buckets. The buckets share the same map
     * objects, so the name and config rewrites below also show up in "allFields". One field can
     * sit in a date bucket and a select bucket at once.
     */
    @Override
    public Map<String, List<Map<String, Object>>> getTargetFields(Long objId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        Map<String, List<Map<String, Object>>> result = new HashMap<>();
        String tenantKey = user.getTenantKey();
        List<Map<String, Object>> fields = fieldPublicDao.getTargetFields(objId, tenantKey, tpSearchDto);
        List<Map<String, Object>> dateFields = new ArrayList<>();
        List<Map<String, Object>> timeFields = new ArrayList<>();
        List<Map<String, Object>> dateTimeFields = new ArrayList<>();
        List<Map<String, Object>> singleSelectFields = new ArrayList<>();
        List<Map<String, Object>> multiSelectFields = new ArrayList<>();
        //人力资源数据此处用作人员和数据的人力资源匹配
        List<Map<String, Object>> employeeFields = new ArrayList<>();
        // All bucket lists are put into the result before they are filled, so every key is present
        // even when its list stays empty.
        result.put("allFields", fields);
        result.put("dateFields", dateFields);
        result.put("timeFields", timeFields);
        result.put("dateTimeFields", dateTimeFields);
        result.put("singleSelectFields", singleSelectFields);
        result.put("multiSelectFields", multiSelectFields);
        result.put("employeeFields", employeeFields);
        // Field ids are parsed into Longs for one batch label lookup.
        List<Long> fieldIds = fields.stream().map(e -> Util.null2String(e.get("fieldId"))).map(Util::getLongValue).collect(Collectors.toList());
        Map<String, String> fieldId2LabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
        fields.forEach(map -> {
            //名称重写
            String fieldId = Util.null2String(map.get("fieldId"));
            // System fields get localized names from SystemFieldEnum, and others get a label when
            // the lookup holds their id.
            boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
            if (isSystemField) {
                map.put("fieldShowName",SystemFieldEnum.getI18Name(fieldId,user.getEmployeeId(),user.getTenantKey()));
            } else if (Util.isNotEmpty(fieldId2LabelValue) && fieldId2LabelValue.containsKey(fieldId)) {
                map.put("fieldShowName", fieldId2LabelValue.get(fieldId));
            }
            // The flag is read leniently with Util.getBooleanValue rather than unboxed.
            boolean multiSelect = Util.getBooleanValue(map.get("multiSelect"));
            String config = StringUtils.toString(map.get("config"));
            // Date detection is a plain substring test on the serialized config, so it needs the
            // compact form with no spaces around the colon. For {"format":"yyyy-MM-dd HH:mm"},
            // isDateField is false, because a space follows dd, and isDateTimeField is true.
            boolean isDateField = config.contains("\"format\":\"yyyy-MM-dd\"");
            boolean isDateTimeField = config.contains("\"format\":\"yyyy-MM-dd HH:mm\"") || config.contains("\"format\":\"yyyy-MM-dd HH:mm:ss\"");
            // DateComponent with a date-only format goes to dateFields, every TimeComponent to
            // timeFields, and DateComponent with a minute or second format to dateTimeFields.
            if(StringUtils.toString(map.get("componentKey")).equalsIgnoreCase("DateComponent") && isDateField) {
                dateFields.add(map);
            } else if(StringUtils.toString(map.get("componentKey")).equalsIgnoreCase("TimeComponent")) {
                timeFields.add(map);
            } else if(StringUtils.toString(map.get("componentKey")).equalsIgnoreCase("DateComponent") && isDateTimeField) {
                dateTimeFields.add(map);
            }

            // A Select or RadioBox counts as single only when it is not multi-select; a multi-select
            // Select goes to the multi bucket.
            if ((StringUtils.toString(map.get("componentKey")).equalsIgnoreCase("Select") || StringUtils.toString(map.get("componentKey")).equalsIgnoreCase("RadioBox")) && !multiSelect) {
                singleSelectFields.add(map);
            } else if (StringUtils.toString(map.get("componentKey")).equalsIgnoreCase("Select") && multiSelect) {
                multiSelectFields.add(map);
            }
            // Ebuilder fields with an empty config get one built from the field layout. A layout
            // that already has a fieldIds key gets an empty JSON object.
            if (Util.null2String(map.get("componentKey")).equalsIgnoreCase("Ebuilder")) {
                if (Util.isEmpty(Util.null2String(map.get("config")))) {
                    // The layout must exist here; a missing one throws out of the lambda, since
                    // this call sits outside the try.
                    FieldLayout layout = fieldLayoutService.getNewByFieldId(Util.getLongValue(Util.null2String(map.get("fieldId"))));
                    JSONObject layoutJson = JSONObject.parseObject(layout.getLayoutDetail());
                    JSONObject sformIdJson = new JSONObject();
                    // Only the config lookup is guarded; its failure is logged and leaves
                    // sformIdJson empty.
                    if (!layoutJson.containsKey("fieldIds")) {
                        try {
                            layoutJson = fieldConfigUtils.getFieldConfigJsonObject(layoutJson.getString("formId"), layoutJson.getString("fieldId"), user);
                            sformIdJson.put("sformId", layoutJson.getString("sformId"));
                        } catch (Exception e) {
                            logger.error("FieldServiceImpl>>getFieldConfigJsonObject异常:", e);
                        }
                    }
                    // The empty config is replaced, in the same map, by either {"sformId":...} or
                    // an empty object.
                    map.put("config", sformIdJson.toJSONString());
                }
            } else if (Util.null2String(map.get("componentKey")).equalsIgnoreCase("Employee")) {
                // Employee fields are only ever reached when the component key is not Ebuilder.
                employeeFields.add(map);
            }
        });
        return result;
    }

    @Override
    public Map<String, List<Map<String, Object>>> getTargetFieldsByFieldId(List<Long> fieldIds, String tenantKey) {
        return getTargetFieldsByFieldId(fieldIds, tenantKey, TPSearchDto.thirdPartyConfig);
    }

    /**
     * Looks fields up by id and fills only the three date and time buckets with the same substring
     * rules as getTargetFields. The result has no "allFields" key and no select or employee
     * buckets.
     */
    @Override
    public Map<String, List<Map<String, Object>>> getTargetFieldsByFieldId(List<Long> fieldIds , String tenantKey, TPSearchDto tpSearchDto) {
        Map<String, List<Map<String, Object>>> result = new HashMap<>();
        List<Map<String, Object>> fields = fieldPublicDao.getTargetFieldsByFieldId(fieldIds, tenantKey, tpSearchDto);
        List<Map<String, Object>> dateFields = new ArrayList<>();
        List<Map<String, Object>> timeFields = new ArrayList<>();
        List<Map<String, Object>> dateTimeFields = new ArrayList<>();
        result.put("dateFields", dateFields);
        result.put("timeFields", timeFields);
        result.put("dateTimeFields", dateTimeFields);
        // Every field is checked against the same three mutually exclusive date and time
        // conditions.
        fields.forEach(map -> {
            boolean multiSelect = Boolean.parseBoolean(StringUtils.toString(map.get("multiSelect")));
            String config = StringUtils.toString(map.get("config"));
            // The same compact-format substring test as in getTargetFields.
            boolean isDateField = config.contains("\"format\":\"yyyy-MM-dd\"");
            boolean isDateTimeField = config.contains("\"format\":\"yyyy-MM-dd HH:mm\"") || config.contains("\"format\":\"yyyy-MM-dd HH:mm:ss\"");
            if(StringUtils.toString(map.get("componentKey")).equalsIgnoreCase("DateComponent") && isDateField) {
                dateFields.add(map);
            } else if(StringUtils.toString(map.get("componentKey")).equalsIgnoreCase("TimeComponent")) {
                timeFields.add(map);
            } else if(StringUtils.toString(map.get("componentKey")).equalsIgnoreCase("DateComponent") && isDateTimeField) {
                dateTimeFields.add(map);
            }
        });
        return result;
    }

    /**
     * 拼装组件类型转换的sql
     */
    private String getTypeTransSql(boolean isdetail) {
        // Builds a SQL CASE on f.COMPONENT_KEY. In detail mode each key maps to its localized
        // label; otherwise it maps to its group number: 1 for basic, 2 for select, 3 for date and
        // 4 for relation types. Any other key falls to a localized ELSE value.
        StringBuilder sb = new StringBuilder();
        sb.append(" CASE f.COMPONENT_KEY ");

        // Each entry is "key|label", and the label comes from SystemEnv with the given default
        // text.
        String[] baseTypes = new String[]{"Text|" + SystemEnv.getHtmlLabelName(189933,"单行文本") ,
                "TextArea|" + SystemEnv.getHtmlLabelName(189934,"多行文本"),
                "NumberComponent|" + SystemEnv.getHtmlLabelName(190395,"数字输入框"),
                "Money|" + SystemEnv.getHtmlLabelName(190396,"金额"),
                "Email|" + SystemEnv.getHtmlLabelName(190397,"邮箱"),
                "Phone|" + SystemEnv.getHtmlLabelName(190398,"电话"),
                "Mobile|" + SystemEnv.getHtmlLabelName(190399,"手机"),
                "IDCard|" + SystemEnv.getHtmlLabelName(190400,"身份证"),
                "FileComponent|" + SystemEnv.getHtmlLabelName(190401,"附件"),
                "ImageComponent|" + SystemEnv.getHtmlLabelName(190402,"图片")};
        String[] selectTypes = new String[]{"RadioBox|" + SystemEnv.getHtmlLabelName(190403,"单选框"),
                "CheckBox|" + SystemEnv.getHtmlLabelName(190404,"复选框"),
                "Select|" + SystemEnv.getHtmlLabelName(190405,"下拉菜单"),
                "ComboSelect|" + SystemEnv.getHtmlLabelName(190406,"多级下拉框"),
                "radioboximg|" + SystemEnv.getHtmlLabelName(190407,"图片单选"),
                "DividingLine|" + SystemEnv.getHtmlLabelName(190408,"图片多选"),
                "TreeSelect|" + SystemEnv.getHtmlLabelName(190409,"树形控件"),
                "MatrixComponent|" + SystemEnv.getHtmlLabelName(190410,"选项矩阵")};
        // The DateComponent label is a fixed string rather than a SystemEnv lookup.
        String[] dateTypes = new String[]{"DateComponent|日期",
                "DateInterval|" + SystemEnv.getHtmlLabelName(190411,"日期区间"),
                "TimeComponent|" + SystemEnv.getHtmlLabelName(190412,"时间控件")};
        String[] relateTypes = new String[]{"Employee|" + SystemEnv.getHtmlLabelName(190413,"用户选择"),
                "Department|" + SystemEnv.getHtmlLabelName(190414,"部门选择"),
                "Mainline|" + SystemEnv.getHtmlLabelName(190415,"关联项目"),
                "Task|" + SystemEnv.getHtmlLabelName(190416,"关联任务"),
                "Document|" + SystemEnv.getHtmlLabelName(190417,"关联文档"),
                "Workflow|" + SystemEnv.getHtmlLabelName(190418,"关联审批"),
                "AgendaComponent|" + SystemEnv.getHtmlLabelName(190419,"关联日程"),
                "FormComponent|" + SystemEnv.getHtmlLabelName(190420,"关联表单" + SystemEnv.getHtmlLabelName(189923,"数据")),
                "CustomerComponent|" + SystemEnv.getHtmlLabelName(190421,"关联客户"),
                "ClueComponent|" + SystemEnv.getHtmlLabelName(190422,"关联线索"),
                "OrderComponent|" + SystemEnv.getHtmlLabelName(190423,"关联订单"),
                "ContactComponent|" + SystemEnv.getHtmlLabelName(190424,"客户联系人"),
                "ChanceComponent|" + SystemEnv.getHtmlLabelName(190425,"关联商机"),
                "ProductionComponent|" + SystemEnv.getHtmlLabelName(190426,"关联产品"),
                "ContractComponent|" + SystemEnv.getHtmlLabelName(190427,"关联合同"),
                "ActivityComponent|" + SystemEnv.getHtmlLabelName(190428,"关联活动"),
                "WorkreportComponent|" + SystemEnv.getHtmlLabelName(190429,"关联报告"),
                "CompetitorComponent|" + SystemEnv.getHtmlLabelName(190430,"关联对手"),
                "KpiFlowComponent|" + SystemEnv.getHtmlLabelName(190431,"关联绩效"),
                "PaaS|" + "关联PaaS" + SystemEnv.getHtmlLabelName(189923,"数据"),
                "QuoteComponent|" + SystemEnv.getHtmlLabelName(190432,"关联报价"),
                "AttendComponent|" + SystemEnv.getHtmlLabelName(190433,"关联考勤"),
                "DataSource|" + SystemEnv.getHtmlLabelName(190434,"数据源"),
                "CustomerComponent|" + SystemEnv.getHtmlLabelName(190421,"关联客户")};

        // The order of the groups defines the numbers 1 to 4 in non-detail mode.
        List<String[]> list = new ArrayList<>();
        list.add(baseTypes);
        list.add(selectTypes);
        list.add(dateTypes);
        list.add(relateTypes);
        // In SQL a CASE takes the first WHEN that matches, so CustomerComponent, which is listed
        // twice, uses only its first entry.
        if(isdetail) {
            for (String[] types : list
            ) {
                for (String s : types
                ) {
                    // The pipe is escaped because String.split takes a regular expression.
                    String[] split = s.split("\\|");
                    sb.append("WHEN '" + split[0] + "' THEN '" + split[1] + "'");
                }
            }
        } else {
            // For example, in non-detail mode Money emits WHEN 'Money' THEN '1' and Employee emits
            // WHEN 'Employee' THEN '4'.
            for (int i = 0, len = list.size(); i < len; i++) {
                int index = i + 1;
                String[] types = list.get(i);
                for (String s : types) {
                    String[] split = s.split("\\|");
                    sb.append("WHEN '" + split[0] + "' THEN '" + index + "'");
                }
            }
        }
        // Labels are placed between single quotes exactly as SystemEnv returns them.
        sb.append("ELSE '" + SystemEnv.getHtmlLabelName(190435,"其他") + "' END ");

        return sb.toString();
    }

    /**
     * Delegates with the default third-party config, as the other two-argument overloads do.
     */
    @Override
    public List<FieldEntity> getObjFieldEntitys(@ElogPrimaryKey Long objId, SimpleEmployee user) {
        return getObjFieldEntitys(objId, user, TPSearchDto.thirdPartyConfig);
    }

    @Override
    public List<FieldEntity> getObjFieldEntitys(@ElogPrimaryKey Long objId, SimpleEmployee user, TPSearchDto tpSearchDto) {

        List<FieldEntity> fieldEntities = new ArrayList<>();

        // A null objId is replaced with -1 for the form id lookup. Only a positive objId then
        // loads any fields, so null or non-positive ids give an empty list.
        Long formId = objDao.getFormIdById(Util.getLongValue(objId,-1L), user.getTenantKey());
        if(objId!=null && objId>0){
            String objIds = "0," + objId;
            // A null result from the DAO becomes an empty list.
            List<Field> fields = objPublicDao.getObjFields(objId, user, tpSearchDto) == null ? new ArrayList<>() : objPublicDao.getObjFields(objId, user, tpSearchDto);
            for (Field field : fields) {
                FieldEntity fieldEntity = new FieldEntity();
                fieldEntity.setFieldId(Util.null2String(field.getId()));
                fieldEntity.setFieldShowName(field.getShowName());
                fieldEntity.setFieldType(field.getType());
                fieldEntity.setComponentKey(field.getComponentKey());
                fieldEntity.setMultiSelect(field.getMultiSelect());
                // Only the field with id 5 gets matchField "Ebuilder". The id is unboxed, so a
                // field with a null id would fail here.
                if (field.getId() == 5L) {
                    fieldEntity.setMatchField("Ebuilder");
                }
                // Fields with a positive number are named field_N, for example field_7; the others
                // keep their plain name.
                if (field.getNumber() != null && field.getNumber() > 0) {
                    fieldEntity.setFieldName("field_" + field.getNumber());
                } else {
                    fieldEntity.setFieldName(field.getName());
                }
                fieldEntities.add(fieldEntity);
            }
        }
        //判断是否关联审批
        if (!formUtil.getAssociatedApproval(user, formId)) {
            //未关联审批时排除字段9和10
            fieldEntities = fieldEntities.stream().filter(fieldEntity -> Util.getLongValue(fieldEntity.getFieldId()) != 9 && Util.getLongValue(fieldEntity.getFieldId()) != 10).collect(Collectors.toList());
        }
        return fieldEntities;
    }

    /**
     * Uses the default third-party config.
     */
    @Override
    public List<SimpleFieldVo> getTextFields(Long objId, SimpleEmployee user) {
        return getTextFields(objId, user, TPSearchDto.thirdPartyConfig);
    }

    /**
     * Always starts with a fixed title entry with id "1". Then come the form's Text fields that
     * are not deleted, not in a child form, and not encrypted, in query order.
     */
    @Override
    public List<SimpleFieldVo> getTextFields(Long objId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        String tenantKey = user.getTenantKey();
        Long formId = objDao.getFormIdById(objId,tenantKey);
        // A null or empty query result is replaced with an empty list before filtering.
        List<FormField> textFields = Util.emptyOr(formFieldService.queryFieldsByComponentKeys(formId, Collections.singletonList("Text"),user), new ArrayList<>());
        // The third-party filter runs before the deleted and child-form filters.
        textFields = fieldPublicDao.filterEBBackFormFields(textFields, tpSearchDto, user);

        // 排除被删除以及存在于子表单中的字段
        textFields = textFields.stream().filter(e -> !e.isDelete() && Util.isEmpty(e.getSubForm())).collect(Collectors.toList());

        // 加入固定属性 "标题"
        List<SimpleFieldVo> resultList = Lists.newArrayListWithExpectedSize(textFields.size() + 1);
        // The title entry is added even when the form has no text fields.
        SimpleFieldVo titleVo = new SimpleFieldVo("1", SystemEnv.getHtmlLabelName(56053,"标题"));
        resultList.add(titleVo);

        if (Util.isNotEmpty(textFields)) {
            List<SimpleFieldVo> simpleTextFields = Util.emptyOr(textFields.stream().map(e -> new SimpleFieldVo(Util.null2String(e.getId()), Util.null2String(e.getTitle()))).collect(Collectors.toList()), new ArrayList<>());
            // 过滤加密字段
            List<Long> encryptFieldIds = ebdfEncryptHelper.getEncryptFieldIds(tenantKey, simpleTextFields.stream().map(e -> Util.getLongValue(e.getId())).collect(Collectors.toList()));
            // Fields whose ids appear in the encryption list are dropped; an empty list keeps all
            // fields.
            if (Util.isNotEmpty(encryptFieldIds)) {
                simpleTextFields = simpleTextFields.stream().filter(e -> !encryptFieldIds.contains(Util.getLongValue(e.getId()))).collect(Collectors.toList());
            }
            resultList.addAll(simpleTextFields);
        }

        return resultList;
    }

    @Override
    public ObjStructVo getObjStruct(Long objId, String apid, SimpleEmployee user) {
        return getObjStructCmd.getObjStruct(objId, apid, user);
    }

    @Override
    public Map<String, Object> downloadObjStruct(HttpServletRequest request, HttpServletResponse response, SimpleEmployee user) {
        return createStructHtmlCmd.createHtmlDocumnet(request, response, user);
    }

    @Override
    public Map<String, Object> downloadObjStructZip(ObjStructRequest request, HttpServletResponse response, SimpleEmployee user) {
        return createStructHtmlCmd.createHtmlDocumnetZip(request, response, user);
    }

    /**是否是新版本的富文本框
     * @param fieldId
     * @return
     */
    @Override
    public boolean richEditor(Long fieldId){
        // Any failure counts as not rich. This includes a missing layout and a missing richEditor
        // key, where getBoolean returns null and unboxing throws; all of these return false.
        try {
            FieldLayout layout = fieldLayoutService.getNewByFieldId(fieldId);
            JSONObject layoutJson = JSONObject.parseObject(layout.getLayoutDetail());
            boolean richEditor = layoutJson.getBoolean("richEditor");

            return richEditor;
        }catch (Exception e){
            return false;
        }
    }
    /**
     * The body matches the one-argument overload; objId only shapes the cache key. The result is
     * cached under the object's key prefix with index "richEditor:" plus the field id, and is tied
     * to the ebdf_field table.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#objId)",
            index = "{'richEditor:',#fieldId}", expireTime = 14400, tableNames = "ebdf_field", cacheModule = "EBUILDER_FORM", depict = "获取字段信息")
    @Override
    public boolean richEditor(Long fieldId,Long objId){
        // The same rule as the one-argument version: any exception or missing key yields false.
        try {
            FieldLayout layout = fieldLayoutService.getNewByFieldId(fieldId);
            JSONObject layoutJson = JSONObject.parseObject(layout.getLayoutDetail());
            boolean richEditor = layoutJson.getBoolean("richEditor");

            return richEditor;
        }catch (Exception e){
            return false;
        }
    }

    // 获取结构的字段，分为主字段和明细字段
    @Override
    public Map<String,Object> getObjFields(Long objId, SimpleEmployee user) {
        return getObjFields(objId, user, TPSearchDto.thirdPartyConfig);
    }

    /**
     * Returns three keys: "mainFields", "detailFormFields" mapping each child-form id to its
     * fields, and "detailForm" listing each child form's id and name. Virtual-table objects take a
     * separate branch that adds no system fields and no data-id column.
     */
    @Override
    public Map<String,Object> getObjFields(Long objId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        Map<String,Object> result = new HashMap<>();
        Map<String,List<FormField>> detailFormFields = new HashMap<>();
        List<Map<String, Object>> detailForm = new ArrayList<>();
        // 虚拟表的分支处理
        boolean isVform = vformUtil.checkVformByObjId(objId, user.getTenantKey());
        // The virtual-table branch returns early and builds its groups from the virtual field list
        // only.
        if (isVform){
            // Each virtual field becomes a FormField carrying only its id and title.
            List<VformField> vformFields = vformUtil.getVformFields(objId, user.getTenantKey());
            vformFields = fieldPublicDao.filterEBBackVformFields(vformFields, tpSearchDto, user);
            List<FormField> mainFields = new ArrayList<>();
            for (VformField vformField : vformFields){
                FormField field = new FormField();
                field.setId(vformField.getId());
                field.setTitle(vformField.getShowName());
                // A field with no child-form id is a main field; any other is grouped under its
                // child-form id.
                if (Util.isEmpty(vformField.getSubFormId())){
                    mainFields.add(field);
                } else {
                    // The first field of each child form creates its list and its detailForm
                    // entry, so detailForm follows the order in which child forms first appear.
                    if (Util.isEmpty(detailFormFields.get(Util.null2String(vformField.getSubFormId())))){
                        List<FormField> detailFields = new ArrayList<>();
                        detailFields.add(field);
                        detailFormFields.put(Util.null2String(vformField.getSubFormId()), detailFields);

                        Map<String,Object> detail = new HashMap<>();
                        detail.put("id",Util.null2String(vformField.getSubFormId()));
                        detail.put("name",Util.null2String(vformField.getSubFormName()));
                        detailForm.add(detail);
                    } else {
                        detailFormFields.get(Util.null2String(vformField.getSubFormId())).add(field);
                    }
                }
            }
            result.put("mainFields", mainFields);
            result.put("detailFormFields", detailFormFields);
            result.put("detailForm", detailForm);
            return result;
        }

        // 获取结构的字段，分为主字段和明细字段
        Map<String, List<FormField>> tableFieldsByObjId = ebFormFieldService.getTableFieldsByObjId(objId,user, false, tpSearchDto);

        // 将普通字段放在最前面
        List<Field> sysFields = fieldDao.getFieldsByObjId(0L, "all_teams");
        // System fields are read with objId 0 and tenant "all_teams", minus the classification and
        // operate fields, and are placed first in mainFields.
        sysFields = sysFields.stream().filter(e -> !e.getId().equals(SystemFieldEnum.classification.getFieldId()) && !e.getId().equals(SystemFieldEnum.operate.getFieldId())).collect(Collectors.toList());
        List<FormField> sys = new ArrayList<>();
        for (Field sysField : sysFields){
            FormField field = new FormField();
            field.setId(sysField.getId());
            field.setTitle(sysField.getShowName());
            sys.add(field);
        }
        // The list stored here is the same object that the loop below appends to.
        result.put("mainFields", sys);

        // Each group is classified by its first field only: no child form means main fields;
        // otherwise the whole group goes under that child form's id.
        for (Map.Entry<String, List<FormField>> entry : tableFieldsByObjId.entrySet()) {
            List<FormField> value = entry.getValue();
            if(Util.isNotEmpty(value)){
                // 无子表单的为主表字段
                if (Util.isEmpty(value.get(0).getSubForm())){
                    // Main-field groups are appended after the system fields, in the map's
                    // iteration order.
                    List<FormField> mainFields = (List<FormField>) result.get("mainFields");
                    mainFields.addAll(value);
                    result.put("mainFields", mainFields);
                } else {
                    // Assumes every field in a group shares the first field's child form.
                    Long subFormId = value.get(0).getSubForm().getId();
                    detailFormFields.put(Util.null2String(subFormId), value);

                    Map<String,Object> detail = new HashMap<>();
                    detail.put("id", Util.null2String(subFormId));
                    detail.put("name", Util.null2String(value.get(0).getSubForm().getTitle()));
                    detailForm.add(detail);
                }
            }
        }
        // Every child-form list gets a virtual data-id field at index 0. It is inserted into the
        // list returned by ebFormFieldService itself.
        if(detailFormFields.size() > 0){
            for (String key : detailFormFields.keySet()) {
                List<FormField> detailFields = detailFormFields.get(key);
                // 明细表首列加入数据ID虚拟字段
                FormField dtDataIdField = new FormField();
                // The virtual column's title is a localized label followed by "ID".
                dtDataIdField.setId(SystemFieldEnum.mxid.getFieldId());
                dtDataIdField.setTitle(SystemEnv.getHtmlLabelName(189923,"数据")+"ID");
                detailFields.add(0,dtDataIdField);
            }
        }
        result.put("detailFormFields", detailFormFields);
        result.put("detailForm", detailForm);
        return result;
    }

    /**
     * 修改系统表单，是否渲染为系统字段
     * @param appIds
     * @param systemField
     * @param user
     */
    public void updateSystemFieldByAppIds(List<Long> appIds, boolean systemField, SimpleEmployee user) {
        // Only objects whose table type is "physical" contribute form ids; null or empty appIds
        // reach updateSystemFieldByFormIds with an empty list, which does nothing.
        List<Long> allFormIds = new ArrayList<>();
        if (Util.isNotEmpty(appIds)) {
            for (Long appId: appIds) {
                List<Obj> objs = objDao.getObjsByAppId(appId, user.getTenantKey(), TPSearchDto.systemConfig);
                // Form ids are converted with Util.getLongValue before collection.
                List<Long> formIds = objs.stream().filter(obj -> Util.equals("physical", obj.getTableType())).map(Obj::getFormId).map(Util::getLongValue).collect(Collectors.toList());
                allFormIds.addAll(formIds);
            }
        }
        updateSystemFieldByFormIds(allFormIds, systemField, user);
    }

    /**
     * 修改系统表单，是否渲染为系统字段
     * @param formIds
     * @param systemField
     * @param user
     */
    public void updateSystemFieldByFormIds(List<Long> formIds, boolean systemField, SimpleEmployee user) {
        // An empty id list writes nothing. The form fields are loaded with a null status argument.
        if (Util.isNotEmpty(formIds)) {
            List<FormTableField> fields = formTableFieldDao.getFieldAllByFormIds(formIds, user);
            List<FormField> formFields = formFieldDao.getFieldByFormIdsAndStatus(formIds, null);
            updateSystemField(fields, formFields, systemField, user);
        }
    }

    /**
     * 修改系统表单，是否渲染为系统字段
     * @param fieldIds
     * @param systemField
     * @param user
     */
    public void updateSystemFieldByFieldIds(List<Long> fieldIds, boolean systemField, SimpleEmployee user) {
        // Loads both the table-field rows and the form-field rows by the same field ids.
        if (Util.isNotEmpty(fieldIds)) {
            List<FormTableField> fields = formTableFieldDao.getByFieldIds(fieldIds, user);
            List<FormField> formFields = formFieldDao.getByIds(fieldIds, user);
            updateSystemField(fields, formFields, systemField, user);
        }
    }

    /**
     * 修改系统表单，是否渲染为系统字段
     * @param fields
     * @param formFields
     * @param systemField
     * @param user
     */
    public void updateSystemField(List<FormTableField> fields, List<FormField> formFields, boolean systemField, SimpleEmployee user) {
        // When table fields exist but no form fields were passed, the form fields are reloaded
        // from the table fields' own ids.
        if (Util.isNotEmpty(fields) && Util.isEmpty(formFields)) {
            List<Long> fieldIds = fields.stream().map(FormTableField::getFormField).map(IdEntity::getId).collect(Collectors.toList());
            formFields = formFieldDao.getByIds(fieldIds, user);
        }
        // The form ids gathered here decide which caches are cleared at the end.
        Set<Long> formIds = fields.stream().map(FormTableField::getFormField).map(FormField::getForm).map(IdEntity::getId).collect(Collectors.toSet());
        List<FormField> updateFormFields = new ArrayList<>();
        // Every table field gets the new flag, whether or not it changes.
        for (FormTableField field : fields) {
            field.setSystemField(systemField);
        }
        // Only form fields whose otherProperties already hold a systemField key are changed and
        // saved; the key is never added to others.
        for (FormField field : formFields) {
            String otherProperties = field.getOtherProperties();
            Map<String, Object> otherPropertiesMap = JsonUtil.parseMap(otherProperties, Object.class);
            if (otherPropertiesMap.containsKey("systemField")) {
                otherPropertiesMap.put("systemField", systemField);
                field.setOtherProperties(JsonUtil.toJsonString(otherPropertiesMap));
                updateFormFields.add(field);
            }
        }
        // Both updates run only for non-empty lists, and the table fields are written with the
        // caller's tenant key.
        if (Util.isNotEmpty(fields)) {
            formTableFieldDao.batchUpdateSystemFieldByList(fields, user.getTenantKey());
        }
        if (Util.isNotEmpty(updateFormFields)) {
            formFieldDao.batchUpdate(updateFormFields, user);
        }
        if (Util.isNotEmpty(formIds)) {
            // The form ids are mapped to objects so that each object's form cache can be cleared
            // and a sync message sent.
            List<DBIdEntity> objIdByFormIds = objDao.getObjIdByFormIdsV2(user.getTenantKey(), new ArrayList<>(formIds));
            delCache(objIdByFormIds);
        }
    }

    /**
     * Clears the form cache and publishes a sync with null id lists for each object. The try sits
     * inside the loop, so one failing entry is logged and the rest still run.
     */
    private void delCache(List<DBIdEntity> idEntities) {
        // A single SimpleEmployee is reused, with its tenant key reset for each entity before any
        // call.
        SimpleEmployee user = new SimpleEmployee();
        for (DBIdEntity entity : idEntities) {
            try {
                user.setTenantKey(entity.getTenantKey());
                if (Util.isNotEmpty(entity.getBusinessId())) {
                    formService.deleteFormCache(entity.getBusinessId(), user);
                }
                if (Util.isNotEmpty(entity.getBusinessId()) && Util.isNotEmpty(entity.getObjId())) {
                    // A sync message is sent only when both the form id and the object id are
                    // present.
                    fieldsUtil.publishSync(null, null, null, entity.getObjId(), entity.getBusinessId(), user);
                }
            } catch (Exception e) {
                logger.error("delCache failed ", e);
            }
        }
    }
    /**
     * Returns true for the text, people, department and relation-style component keys listed
     * below. RelateTag is compared through its description rather than its component key. A null
     * key matches none of them and gives false.
     */
    private boolean isRelateField(String componentKey){
        boolean flag = false;
        if(ComponentKeyAndDesc.TextArea.getComponentKey().equals(componentKey)
                ||ComponentKeyAndDesc.Text.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Employee.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Department.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Task.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Mainline.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Ebuilder.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.PaaS.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.FormComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Document.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Workflow.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.AgendaComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.CustomerComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.ClueComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.OrderComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.ContactComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.ChanceComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.ProductionComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.ContractComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.CompetitorComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.KpiFlowComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.QuoteComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.AttendComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.DataSource.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.WorkreportComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.ActivityComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.TreeSelect.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.ODocReceiveComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.RelateODoc.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.CashBook.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.RelateBrowser.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Subcompany.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.RelateTag.getDesc().equals(componentKey)){
            flag = true;
        }
        return flag;
    }
}
