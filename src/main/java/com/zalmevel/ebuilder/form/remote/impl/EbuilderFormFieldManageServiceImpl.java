/*
 * Adds ebuilder-specific steps around the parent form-field service. Saving and batch updating
 * take a field snapshot through the change monitor before calling super, hand that snapshot back
 * afterwards, then resync the form's layout fields and clear SaveFieldThreadLocal. Deletion
 * expands complex fields, drops their search index, resolves the owning object from the first
 * field that maps to one, clears stored values on non-physical tables and publishes a sync of the
 * deleted ids. Forms that isThirdPartySystemForm accepts get ufd_/uft_ name prefixes, and column
 * names on every form are checked against those prefixes.
 */
package com.zalmevel.ebuilder.form.remote.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.form.context.FormContext;
import com.zalmevel.common.form.dto.field.FormFieldDto;
import com.zalmevel.common.form.exception.FormFieldException;
import com.zalmevel.common.form.fieldmanage.service.impl.FormFieldManageServiceImpl;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.layout.FormLayoutVersionService;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.form.metadata.subform.SubFormService;
import com.zalmevel.common.form.param.field.FormFieldParam;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.FormCreateWay;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.ebform.field.EbCommonEbFormFieldChangeMonitor;
import com.zalmevel.ebuilder.form.eventbus.listener.filter.FilterIndexListener;
import com.zalmevel.ebuilder.form.rpc.DSCommonRemotingRPCService;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.ebuilder.form.sdk.cache.EbuilderObjComInfo;
import com.zalmevel.ebuilder.form.sdk.field.EbFormSDKFieldCommonUtil;
import com.zalmevel.ebuilder.form.sdk.field.EbFormSDKGetFields;
import com.zalmevel.ebuilder.form.sdk.threadlocal.SaveFieldThreadLocal;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ebuilderform_FormFieldManageService")
@AopClass
public class EbuilderFormFieldManageServiceImpl extends FormFieldManageServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(EbuilderFormFieldManageServiceImpl.class);
    private static final Integer SINGLE_FIELD = 0;

    private static final Integer BATCH_FIELD = 1;

    @Autowired
    private FieldService fieldService;
    @Autowired
    private FormLayoutVersionService formLayoutVersionService;
    @Autowired
    private FormFieldService formFieldService;
    @Autowired
    private FormService formService;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private DSCommonRemotingRPCService dsCommonRemotingRPCService;
    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;
    @Autowired
    private FieldsUtil fieldsUtil;

    @Autowired
    private ObjDao objDao;

    /**
     * Shared by save, update and delete: before or deleteBefore snapshots the form's fields, and
     * after or deleteAfter receives that snapshot once the parent's change is done.
     */
    @Autowired
    private EbCommonEbFormFieldChangeMonitor ebFormFieldChangeMonitor;

    @Autowired
    private SubFormService subFormService;

    @Autowired
    private EbFormSDKGetFields ebFormSDKGetFields;

    @Autowired
    ComInfoCache comInfoCache;

    @Autowired
    private FilterIndexListener filterIndexListener;

    @Autowired
    private EbFormSDKFieldCommonUtil ebFormSDKFieldCommonUtil;

    /**
     * Only shared (non-physical) tables are limited, and only when isNew is "true" or empty by
     * Util.isEmpty. The test is an equality on the current main-table count, so a count of 100
     * with no sub-form id throws before anything is saved, while 99 lets the save go through. A
     * field saved with a subFormId skips the limit.
     */
    @Override
    public FormTableField saveFormFieldNew(@NotNull String jsonObj, boolean isCopy, Map<String, Object> customMap, @NotNull SimpleEmployee user) {

        //获取当前操作表单id
        FormFieldDto formFieldDto = JSONObject.parseObject(jsonObj, FormFieldDto.class);
        Long formId = formFieldDto.getFormId();
        Long subFormId = formFieldDto.getSubFormId();
        String isNew = Util.null2String(customMap.get("isNew"));
        //判断是否为物理表
        boolean isPhysicalTable = this.physicalTableUtil.checkIsPhysicalTableByFormId(formId);
        if (!isPhysicalTable && ("true".equals(isNew) || Util.isEmpty(isNew))) {
            int mainTableFieldCount = fieldDao.getMainTableFieldCount(formId,user.getTenantKey());
            if (mainTableFieldCount == 100 && Util.isEmpty(subFormId)) {
                throw new FormFieldException(500, SystemEnv.getHtmlLabelName(148942L, "共享表字段不能超过100个"));
            }
        }
        // The snapshot must be taken before super saves, because after() compares it with the
        // fields as they stand once the save is done.
        List<FormField> beforeFields = this.ebFormFieldChangeMonitor.before(formId, user);
        FormTableField result = super.saveFormFieldNew(jsonObj, isCopy, customMap, user);
        this.ebFormFieldChangeMonitor.after(beforeFields, formId, user);

        // A form may have no layout version yet; a stub carrying only the form id is built so
        // syncFieldsForNewLayout still knows which form to sync.
        FormLayoutVersion formLayoutVersion = this.formLayoutVersionService.getByFormId(formId);
        if (formLayoutVersion == null) {
            formLayoutVersion = new FormLayoutVersion();
            formLayoutVersion.setForm(new Form());
            formLayoutVersion.getForm().setId(formId);
        }
        this.fieldService.syncFieldsForNewLayout(user, formLayoutVersion, new ArrayList<>(), true);
        //清理保存字段时设置的线程变量
        SaveFieldThreadLocal.remove();
        return result;
    }



    /**
     * The index, monitor and sync steps all work on the expanded list of plain field ids, while
     * super still receives the ids as passed in. With null or empty input the expanded list stays
     * empty, objId stays null, and only super's delete runs.
     */
    @Override
    public void batchDeleteFormField(List<Long> fieldIds, boolean isSingleEdit, SimpleEmployee employee) {

        //将复合字段转换为单个字段
        List<Long> formFieldIds = new ArrayList<>();
        if (fieldIds != null && fieldIds.size() > 0) {
             formFieldIds = ebFormSDKFieldCommonUtil.convertComplexFieldToFormFields(fieldIds, employee);
        }
        try {
            // Index cleanup is best effort: a failure is logged and the field deletion carries on.
            filterIndexListener.deleteSearchIndex(formFieldIds, employee);
        }catch (Exception e){
            log.error("删除搜索字段索引失败",e);
        }
        //删除字段 | 发布修改
        Long formId = null;
        Long objId = null;
        boolean isPhysicalTable = false;
        if (Util.isNotEmpty(formFieldIds)) {
            // The first id that resolves to an object id fixes objId for the whole batch; formId
            // and the physical-table flag then come from that object's cached info.
            for (Long fieldId : formFieldIds) {
                objId =  ebFormSDKGetFields.getObjIdByFieldId(fieldId, employee);
                if (objId != null) {
                    break;
                }
            }
            if (objId != null) {
                EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
                formId = obj.getFormId();
                isPhysicalTable = "physical".equals(obj.getTableType());
            }
        }
        List<FormField> beforeFields = new ArrayList<>();
        if (objId != null) {
            // Taken before super deletes, so deleteAfter can tell which fields existed.
            beforeFields = this.ebFormFieldChangeMonitor.deleteBefore(formId, employee);
        }
        super.batchDeleteFormField(fieldIds, isSingleEdit, employee);
        if (objId != null) {
            this.ebFormFieldChangeMonitor.deleteAfter(beforeFields, formId, objId, formFieldIds, null, employee);
        }

        if (objId != null && Util.isNotEmpty(formFieldIds) && Util.isNotEmpty(formId)) {
            String tenantKey = employee.getTenantKey();
            List<Field> syncedFields = this.fieldDao.getSyncedFields(employee.getTenantKey(), objId);
            // On shared tables the values sit in columns named after the field number, so each
            // deleted synced field clears its column: a deleted field with number 7 clears
            // "field_7" for this object and tenant. Physical tables skip this step.
            if (!isPhysicalTable) {
                for (Field deletedField : syncedFields) {
                    if (formFieldIds.contains(deletedField.getId())) {
                        this.fieldDao.deleteFieldValue("field_" + deletedField.getNumber(), objId, tenantKey);
                    }
                }
            }
            // publishSync takes the ids as strings, with empty add and update lists, so only
            // deletions are published.
            List<String> deletes = formFieldIds.stream().map(s -> Util.null2String(s)).collect(Collectors.toList());
            this.fieldsUtil.publishSync(new ArrayList<>(), new ArrayList<>(), deletes, objId, formId, employee);
        }
    }

    /**
     * Nothing happens, not even super's update, when the param or its field JSON list is empty.
     * The form id is read from the first field JSON only, so every field in one call is treated as
     * part of that form.
     */
    @Override
    public void batchUpdateFromFieldNew(FormFieldParam formFieldParam, SimpleEmployee employee) {
        if (Util.isNotEmpty(formFieldParam) &&
                Util.isNotEmpty(formFieldParam.getFieldJsons())) {
            List<String> fieldList = formFieldParam.getFieldJsons();
            //获取formId
            JSONObject field = JSONObject.parseObject(fieldList.get(0));
            Long formId = field.getLong("formId");
            List<FormField> beforeFields = this.ebFormFieldChangeMonitor.before(formId, employee);

            try {
                // Only fields whose component type changes lose their search index here; a failure
                // is logged and the update continues.
                List<Long> willDelAndUpdateFieldIds = getWillDelAndUpdateFieldIds(beforeFields, fieldList);
                filterIndexListener.deleteSearchIndex(willDelAndUpdateFieldIds, employee);
            } catch (Exception e) {
                log.error("删除搜索字段索引失败", e);
            }
            //保存
            super.batchUpdateFromFieldNew(formFieldParam, employee);

            // As in saveFormFieldNew, the snapshot is handed back after the save, the layout is
            // resynced through a stub when none exists, and the thread-local is cleared.
            this.ebFormFieldChangeMonitor.after(beforeFields, formId, employee);

            //更新
            FormLayoutVersion formLayout = this.formLayoutVersionService.getByFormId(formId);
            if (formLayout == null) {
                formLayout = new FormLayoutVersion();
                formLayout.setForm(new Form());
                formLayout.getForm().setId(formId);
            }
            this.fieldService.syncFieldsForNewLayout(employee, formLayout, new ArrayList<>(), true);
            SaveFieldThreadLocal.remove();
        }
    }

    /**
     * Returns ids of existing fields whose componentKey differs from the one in the incoming JSON;
     * entries whose id is not in the snapshot, such as new fields, are skipped. Example: snapshot
     * field 5 has componentKey "Input" and the JSON for id 5 has "Select", so 5 is returned; an
     * unchanged key leaves it out.
     */
    private static List<Long> getWillDelAndUpdateFieldIds(List<FormField> beforeFields, List<String> fieldList) {
        List<Long> willDelAndUpdateFieldIds = new ArrayList<>();
        Map<Long, FormField> fieldMap = Util.toMap(beforeFields, IdEntity::getId, e -> e);
        for (String fieldStr : fieldList) {
            JSONObject fieldJson = JSONObject.parseObject(fieldStr);
            Long fieldId = fieldJson.getLong("id");
            String componentKey = fieldJson.getString("componentKey");
            if (!fieldMap.containsKey(fieldId)) {
                continue;
            }
            FormField formField = fieldMap.get(fieldId);
            //如果组件类型发生变化
            if (!Util.equals(formField.getComponentKey(), componentKey)) {
                willDelAndUpdateFieldIds.add(fieldId);
            }
        }
        return willDelAndUpdateFieldIds;
    }

    /**
     * For third-party system forms the parent's prefixes are replaced: columns get ufd_, tables
     * get uft_ and prefixSyn is set to 1. Other forms keep the parent's map as is.
     */
    @Override
    public Map<String, Object> getColumnNamePrefix(Long formId, Map<String, Object> customParams, SimpleEmployee employee) {
        Map<String, Object> prefixMap = super.getColumnNamePrefix(formId, customParams, employee);
        boolean isSysForm = isThirdPartySystemForm(formId, employee);
        if (isSysForm) {
            prefixMap.put("columnNamePrefix", "ufd_");
            prefixMap.put("prefixSyn", 1);
            prefixMap.put("tableNamePrefix", "uft_");
        }
        return prefixMap;
    }

    /**
     * The parent's check runs first and its map is what gets returned; the prefix rules below only
     * add or overwrite its "msg" entry.
     */
    @Override
    public Map<String, Object> checkExtDataKey(Long formId, Long fieldId, String dataKey, String columnName,
                                               String componentKey, String fieldName, String tips, SimpleEmployee employee) {
        Map<String, Object> map = super.checkExtDataKey(formId, fieldId, dataKey, columnName, componentKey, fieldName, tips, employee);
        // Empty column names, and fields listed in the form context's fieldIdExistsList, skip the
        // prefix rules.
        if (Util.isEmpty(columnName)) {
            return map;
        }
        Map<String, Object> customParam = FormContext.get(formId).getCustomParam();
        List<Long> fieldIdExistsList = new ArrayList<>();
        if (Util.isNotEmpty(customParam) && Util.isNotEmpty(customParam.get("fieldIdExistsList"))){
            fieldIdExistsList = (List<Long>) customParam.get("fieldIdExistsList");
            if (fieldIdExistsList.contains(fieldId)){
                return map;
            }
        }
        String fieldPreFix = "ufd_";
        String subTablePreFix = "uft_";
        boolean isSysForm = isThirdPartySystemForm(formId, employee);
        // Non-system forms may not use the reserved prefixes, so "ufd_name" or "uft_name" sets
        // msg. System forms must use one of them, so "name" sets msg with both prefixes appended
        // through the format string.
        if (!isSysForm) {
            if (columnName.startsWith(fieldPreFix)) {
                map.put("msg", fieldName + tips + fieldPreFix + SystemEnv.getHtmlLabelName(235690L, "为系统标识，非专项系统表字段不能使用"));
            }
            if (columnName.startsWith(subTablePreFix)) {
                map.put("msg", fieldName + tips + subTablePreFix + SystemEnv.getHtmlLabelName(235690L, "为系统标识，非专项系统表字段不能使用"));
            }
        } else {
            String info = "(fieldPreFix:%s,subTablePreFix:%s)";
            if (!columnName.startsWith(fieldPreFix) && !columnName.startsWith(subTablePreFix)) {
                map.put("msg", fieldName + tips + SystemEnv.getHtmlLabelName(235692L, "专项系统表字段必须使用前缀") + String.format(info, fieldPreFix, subTablePreFix));
            }
        }
        return map;
    }

    /**
     * When the sub-form record exists, the parent form's object is resolved and a sync with three
     * empty lists is published for it before deletion. The snapshot of the parent form is taken
     * before super deletes the sub-form, and deleteAfter gets the sub-form id in place of field
     * ids.
     */
    @Override
    public void delSubForm(FormTable formTable, SimpleEmployee employee) {
        Long subFormId = formTable.getForm().getId();
        SubForm subForm = subFormService.getById(subFormId);
        Long objId = null;

        if (subForm != null) {
            objId = this.objDao.getObjIdByFormId(employee.getTenantKey(), subForm.getForm().getId());
            this.fieldsUtil.publishSync(new ArrayList<>(), new ArrayList<>(),
                    new ArrayList<>(), objId, subForm.getForm().getId(), employee);
        }
        List<FormField> beforeFields = this.ebFormFieldChangeMonitor.deleteBefore(subForm.getForm().getId(), employee);
        super.delSubForm(formTable, employee);
        this.ebFormFieldChangeMonitor.deleteAfter(beforeFields, subForm.getForm().getId(), objId, null, subFormId, employee);
    }


    /**
     * A form with no object is never a system form. When the form context has custom params, the
     * form counts only if terminal is "front" and thirdPartyFlag is 0; without them it counts only
     * if it was created by third-party import and thirdPartyFlag is 0.
     */
    private boolean isThirdPartySystemForm(Long formId, SimpleEmployee employee) {
        Map<String, Object> customParam = FormContext.get(formId).getCustomParam();
        Obj obj = objDao.getObjByFormId(formId, employee.getTenantKey());
        //判断是否为专项系统表, 是则字段需使用 ufd_ / uft_ 前缀
        if (Util.isNotEmpty(obj)) {
            if (Util.isNotEmpty(customParam)) {
                String terminal = Util.null2String(customParam.get("terminal"));
                return Util.equals(terminal, "front") && Util.equals(obj.getThirdPartyFlag(), 0);
            } else {
                return Util.equals(obj.getFormCreateWay(), FormCreateWay.thirdPartyImportCreate) && Util.equals(obj.getThirdPartyFlag(), 0);
            }
        }
        return false;
    }


}
