/*
 * Keeps per-list personal columns, which are list-field rows flagged with personalColumn = 1 and
 * stored beside a list's ordinary fields. Saving compares the requested columns with the stored
 * ones, inserts the new rows, removes the dropped rows, publishes an update event and reads the
 * result back. Reading comes in two forms: a raw form, and an enriched form that resolves each row
 * against the object's current fields (or vform data-set fields), drops fields that are gone or
 * repeated, and keeps only sub-form fields that match the list's detail table. The export helpers
 * take the enriched columns the user has marked as shown and append them to an export field list,
 * either flat or merged into sub-form entries.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.utils.subformmain.SubFormMainUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.personalization.ListPersonalListColumn;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.EbdfListFieldPO;
import com.zalmevel.ebuilder.form.core.service.list.base.EbdfListFieldBaseService;
import com.zalmevel.ebuilder.form.core.service.list.base.impl.EbdfListFieldBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.service.personalization.EbdfPersonalListcolumnBaseService;
import com.zalmevel.ebuilder.form.view.list.EbCommonListPublicDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.request.ListPersonalColumnRequest;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class ListPersonalColumnService {

    @Autowired
    private EbdfListFieldBaseService ebdfListFieldBaseService;

    @Autowired
    private EbCommonListDao ebCommonListDao;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    @Autowired
    private EbdfPersonalListcolumnBaseService ebdfPersonalListcolumnBaseService;

    @Autowired
    private EbCommonListUtil ebCommonlistUtil;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private EbCommonListPublicDao ebCommonEbCommonListPublicDao;

    @Autowired
    private SubFormMainUtil subFormMainUtil;

    /**
     * Replaces this list's personal columns with the requested set and returns the stored result
     * as read back by getPersonalColumn.
     */
    public List<ListField> savePersonalColumn(ListPersonalColumnRequest request, SimpleEmployee user) {
        Long listId = request.getListId();
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonListDao.selectByPrimaryKey(listId);
        List<ListField> personalColumn = request.getPersonalColumn();
        // An empty or null request clears every personal column of the list and returns an empty
        // list without reading anything back.
        if (CollectionUtils.isEmpty(personalColumn)) {
            // 删除该列表的全部专属列
            UpdateWrapper<EbdfListFieldPO> updateWrapper = new UpdateWrapper<>();
            // The clear is a soft delete: deleteType is set to 3 and updateTime is stamped, and
            // only this list's rows with personalColumn 1 are touched.
            updateWrapper.lambda().set(BaseEntity::getDeleteType, 3)
                    .set(BaseEntity::getUpdateTime, DateUtils.getCurrentTimestamp())
                    .eq(EbdfListFieldPO::getListId, listId)
                    .eq(EbdfListFieldPO::getPersonalColumn, 1);
            ebdfListFieldBaseService.update(updateWrapper);
            // The update event is published here too, so listeners learn that the list was
            // cleared.
            EbCommonListUtil.publish(list, user, EventBusMessageType.update);
            return Collections.emptyList();
        }
        QueryWrapper<EbdfListFieldPO> queryWrapper = EbdfListFieldBaseServiceImpl.buildQueryWrapperWithPersonal(listId, 0, user.getTenantKey());
        List<EbdfListFieldPO> listFieldPOS = ebdfListFieldBaseService.list(queryWrapper);
        // Rows whose isMobile, read with a default of -1, is below 1 are kept, and so is every
        // personal row, whatever its isMobile value.
        listFieldPOS = listFieldPOS.stream()
                // 列表中存有 专属列字段，或者 存在于 普通表中的
                .filter(listField -> Util.getIntValue(listField.getIsMobile(), -1) < 1 || Util.getIntValue(listField.getPersonalColumn()) == 1)
                .collect(Collectors.toList());
        // 要新增的
        List<Long> existPersonalFieldIds = listFieldPOS.stream().filter(lf -> Util.getIntValue(lf.getPersonalColumn()) == 1).map(EbdfListFieldPO::getFieldId).collect(Collectors.toList());
        // The diff is keyed by field id. For example, stored personal fields {10, 11} and
        // requested fields {11, 12} give addList {12}; field 11 stays as it is, and field 10 is
        // removed further down.
        List<ListField> addList = personalColumn.stream().filter(lf -> !existPersonalFieldIds.contains(lf.getFieldId())).collect(Collectors.toList());
        // Only requested columns without a stored personal row for the same field are inserted;
        // only personal rows whose field id is absent from the request are removed below.
        if (!CollectionUtils.isEmpty(addList)) {
            // New rows are ordered after the kept rows. With 5 filtered rows and 2 additions, the
            // new rows get showOrder 5 and 6.
            int listFieldSize = listFieldPOS.size();
            List<EbdfListFieldPO> addPOList = EBBaseEntity.convert(addList, EbdfListFieldPO.class);
            for (EbdfListFieldPO po : addPOList) {
                BaseEntityUtil.initBaseAttr(po, user);
                po.setPersonalColumn(1);
                po.setIsEditField(0);
                po.setListId(listId);
                po.setShowOrder(listFieldSize);
                listFieldSize++;
                po.setIsMobile(2);
            }
            ebdfListFieldBaseService.saveBatch(addPOList);
        }
        List<Long> personalFieldIds = personalColumn.stream().map(ListField::getFieldId).collect(Collectors.toList());
        // Holds row ids, not field ids, of stored personal rows whose field is missing from the
        // request.
        List<Long> deleteIds = listFieldPOS.stream().filter(lf -> Util.getIntValue(lf.getPersonalColumn()) == 1 && !personalFieldIds.contains(lf.getFieldId())).map(BaseEntity::getId).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(deleteIds)) {
            ebdfListFieldBaseService.removeByIds(deleteIds);
        }
        EbCommonListUtil.publish(list, user, EventBusMessageType.update);
        // The columns are re-read after the event is published, so the caller sees the rows as
        // stored, with their generated ids and show orders.
        return getPersonalColumn(listId, user);
    }

    /**
     * Returns the stored personal rows converted as they are, with no check against the form's
     * current fields and none of the isMobile filtering done in savePersonalColumn.
     */
    public List<ListField> getPersonalColumn(Long listId, SimpleEmployee user) {
        QueryWrapper<EbdfListFieldPO> queryWrapper = EbdfListFieldBaseServiceImpl.buildQueryWrapperWithPersonal(listId, 0, user.getTenantKey());
        List<EbdfListFieldPO> listFieldPOS = ebdfListFieldBaseService.list(queryWrapper);
        if (CollectionUtils.isEmpty(listFieldPOS)) {
            return Collections.emptyList();
        }
        List<EbdfListFieldPO> personalColumns = listFieldPOS.stream().filter(lf -> Util.getIntValue(lf.getPersonalColumn()) == 1).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(personalColumns)) {
            return Collections.emptyList();
        }
        return EBBaseEntity.convert(personalColumns, ListField.class);
    }

    /**
     * 获取列表数据所有的专属列字段
     *
     * @param listId
     * @param user
     * @return
     */
    public List<ListField> getPersonalColumnNoFilter(Long listId, SimpleEmployee user) {
        // The list is loaded first because both branches need its objId.
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonListDao.selectByPrimaryKey(listId);
        QueryWrapper<EbdfListFieldPO> queryWrapper = EbdfListFieldBaseServiceImpl.buildQueryWrapperWithPersonal(listId, 0, user.getTenantKey());
        // Narrows the shared query to personal rows in the database instead of filtering in
        // memory.
        queryWrapper.lambda().eq(EbdfListFieldPO::getPersonalColumn, 1);
        List<EbdfListFieldPO> listFieldPOS = ebdfListFieldBaseService.list(queryWrapper);
        if (CollectionUtils.isEmpty(listFieldPOS)) {
            return Collections.emptyList();
        }
        boolean isVform = vformUtil.checkVformByListId(listId, user.getTenantKey());
        if (isVform) {
            Obj obj = objDao.selectByPrimaryKey(list.getObjId(), user.getTenantKey());
            List<ListField> listFields = EBBaseEntity.convert(listFieldPOS, ListField.class);
            List<VformField> dataSetVformFields = vformUtil.getDataSetVformFields(obj);
            Map<Long, VformField> fieldMap = new HashMap<>();
            // Detail-table entries are flattened: each field inside a detail table is registered
            // under its own id, while the detail-table entry itself is left out of the map.
            for (VformField dataSetVformField : dataSetVformFields) {
                if (dataSetVformField.getIsDetailtable()) {
                    for (VformField detailField : dataSetVformField.getFields()) {
                        fieldMap.put(detailField.getId(), detailField);
                    }
                   continue;
                }
                fieldMap.put(dataSetVformField.getId(), dataSetVformField);
            }
            Iterator<ListField> iterator = listFields.iterator();
            while (iterator.hasNext()) {
                // The while loop ends only because each call to setVformListField advances the
                // iterator.
                EbCommonListUtil.setVformListField(obj, iterator, fieldMap);
            }
            // Each converted field gets back the subFormId of its stored row, matched by row id.
            // This vform branch returns without the de-duplication and sub-form filtering done
            // further down.
            Map<Long, EbdfListFieldPO> listFieldPOMap = Util.toMap(listFieldPOS, BaseEntity::getId, lf -> lf);
            listFields.forEach(listField -> {
                if (listFieldPOMap.get(listField.getId()) != null) {
                    listField.setSubFormId(listFieldPOMap.get(listField.getId()).getSubFormId());
                }
            });
            return listFields;
        }
        // 过滤掉表单中已不存在的字段
        List<Field> allFieldsByIds = fieldPublicDao.getAllFieldsByObjId(list.getObjId(), user, PublicFieldDto.includeMultiPhysical());
        // Maps each form field by its id; if two fields share an id, the first one is kept.
        Map<Long, Field> fieldMap = allFieldsByIds.stream().collect(Collectors.toMap(f -> Util.getLongValue(f.getId()),f -> f,(k1, k2) -> k1));
        // Drops personal rows whose field no longer exists on the object, so deleted form fields
        // never reach the caller.
        listFieldPOS = listFieldPOS.stream().filter(lf -> {
            Long fieldId = lf.getFieldId();
            Field fieldObj = fieldMap.get(fieldId);
            return fieldObj != null;
        }).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(listFieldPOS)){
            return Collections.emptyList();
        }
        List<ListField> listFields = EBBaseEntity.convert(listFieldPOS, ListField.class);
        listFields.forEach(listField -> {
            Long fieldId = listField.getFieldId();
            // System fields are recognised by their id as a string and get objId 0; all other
            // fields take the list's objId.
            boolean isSystemField = SystemFieldEnum.checkSystemField(Util.null2String(fieldId));
            if (isSystemField) {
                listField.setObjId(0L);
            } else {
                listField.setObjId(list.getObjId());
            }
            //设置ShowName以及SubFormId
            Field fieldObj = fieldMap.get(fieldId);
            if (fieldObj != null) {
                // fieldName starts as the display name and becomes the internal name only for
                // system fields; an empty showName then falls back to fieldName.
                listField.setShowName(fieldObj.getShowName());
                listField.setFieldName(fieldObj.getShowName());
                if (isSystemField) {
                    listField.setFieldName(fieldObj.getName());
                }
                if (Util.isEmpty(listField.getShowName())){
                    listField.setShowName(listField.getFieldName());
                }
                listField.setSubFormId(fieldObj.getSubFormId());
                listField.setFieldType(fieldObj.getType());
                listField.setComponentKey(fieldObj.getComponentKey());
                // A missing multiSelect flag counts as single-select, so canNotLink is true unless
                // multiSelect is true.
                listField.setCanNotLink(fieldObj.getMultiSelect() == null ? true : !fieldObj.getMultiSelect());
                listField.setComplexId(Util.isNotEmpty(fieldObj.getComplexId()) ? Util.getLongValue(fieldObj.getComplexId()) : null);
            }
        });
        List<ListField> result = new ArrayList<>(listFields.size());
        List<Long> fieldIdList = new ArrayList<>();
        // Removes repeated field ids, keeping the first occurrence, and forces isEditField to 0 on
        // each field that is kept.
        for (ListField listField : listFields) {
            Long fieldId = Util.getLongValue(listField.getFieldId());
            if (!fieldIdList.contains(fieldId)) {
                listField.setIsEditField(0);
                result.add(listField);
                fieldIdList.add(fieldId);
            }
        }
        result = subFormMainFilterPersonalColumn(listId, result, user);
        return result;
    }

    public boolean personalColumnOpened(SimpleEmployee user) {
        // The tenant key is matched as a case-insensitive substring of the configured value, so
        // key "ab" matches a configured value of "xabc".
        return ebuilderConfiguration.getPersonalColumnTenantKey().toLowerCase().contains(user.getTenantKey().toLowerCase());
    }

    @Deprecated
    public List<ListField> getCopyPersonalListField(com.zalmevel.ebuilder.form.common.entity.list.List listInfo, SimpleEmployee user) {
        return null;
    }

    /**
     * Copies the personal rows of oldListId onto listInfo's list, with new ids, creator and create
     * time, and returns the saved rows as fields.
     */
    public List<ListField> getCopyPersonalListField(Long oldListId, com.zalmevel.ebuilder.form.common.entity.list.List listInfo, SimpleEmployee user) {
        if (listInfo == null) {
            return Collections.emptyList();
        }
        QueryWrapper<EbdfListFieldPO> queryWrapper = EbdfListFieldBaseServiceImpl.buildQueryWrapperWithPersonal(oldListId, 0, user.getTenantKey());
        //查询专属列
        queryWrapper.lambda().eq(EbdfListFieldPO::getPersonalColumn, 1);
        List<EbdfListFieldPO> listFieldPOS = ebdfListFieldBaseService.list(queryWrapper);
        if (CollectionUtils.isEmpty(listFieldPOS)) {
            return Collections.emptyList();
        }
        for (EbdfListFieldPO listField : listFieldPOS) {
            listField.setId(IdGenerator.generate());
            listField.setListId(listInfo.getId());
            listField.setCreator(user.getEmployeeId());
            listField.setCreateTime(DateUtils.getCurrentTimestamp());
            // An empty conversionSet is stored as the JSON empty array "[]".
            if (Util.isEmpty(listField.getConversionSet())) {
                listField.setConversionSet("[]");
            }
        }
        ebdfListFieldBaseService.saveBatch(listFieldPOS);
        return EBBaseEntity.convert(listFieldPOS, ListField.class);
    }

    /**
     * 导出-专属列：不合并从表字段
     * @param listFieldList
     * @param listId
     * @param user
     */
    public void addExportPersonalListFieldNoMergeSub(List<ListField> listFieldList, Long listId, SimpleEmployee user) {
        // A null result means the user shows no personal columns, so nothing is appended.
        List<ListField> personalColumnNoFilter = getPersonalShowFields(listId, user);
        if (personalColumnNoFilter == null) return;
        // The sub-form filter is applied again here so that results from the vform branch also
        // lose sub-form fields that do not match.
        personalColumnNoFilter = subFormMainFilterPersonalColumn(listId, personalColumnNoFilter, user);
        if (CollectionUtils.isEmpty(personalColumnNoFilter)) {
            return;
        }
        addListFieldNoSubMerge(listFieldList, personalColumnNoFilter);
    }

    /**
     * Appends personal fields whose field id is not already in the list. The ids are captured once
     * before the loop, so repeated ids within personalColumnNoFilter are all appended.
     */
    public static void addListFieldNoSubMerge(List<ListField> listFieldList, List<ListField> personalColumnNoFilter) {
        List<Long> fieldIds = listFieldList.stream().map(ListField::getFieldId).collect(Collectors.toList());
        for (ListField listField : personalColumnNoFilter) {
            if (fieldIds.contains(listField.getFieldId())) {
                continue;
            }
            listFieldList.add(listField);
        }
    }

    /**
     * 导出-专属列：合并从表字段
     * @param listFieldList
     * @param listId
     * @param obj
     * @param user
     */
    public void addExportPersonalListField(List<ListField> listFieldList, Long listId, Obj obj, SimpleEmployee user) {
        List<ListField> personalColumnNoFilter = getPersonalShowFields(listId, user);
        if (personalColumnNoFilter == null) return;
        addListFieldWithSubMerge(listFieldList, listId, obj, user, personalColumnNoFilter);
    }

    public void addListFieldWithSubMerge(List<ListField> listFieldList, Long listId, Obj obj, SimpleEmployee user, List<ListField> personalColumnNoFilter) {
        // Fields with a positive subFormId belong to sub forms; a null subFormId reads as -1 and
        // counts as main form. A subFormId of exactly 0 falls into neither group and is not added.
        List<ListField> subFormListField = personalColumnNoFilter.stream().filter(lf -> Util.getLongValue(lf.getSubFormId()) > 0L).collect(Collectors.toList());
        List<ListField> mainFormListField = personalColumnNoFilter.stream().filter(lf -> Util.getLongValue(lf.getSubFormId(), -1L) < 0L).collect(Collectors.toList());
        Map<Long, List<ListField>> subformFieldMap = subFormListField.stream().collect(Collectors.groupingBy(ListField::getSubFormId));
        List<Long> subFormIds = new ArrayList<>();
        // Each existing sub-form entry (isSubForm 1) takes in its matching personal fields that it
        // lacks, and its subFormId is recorded as handled.
        for (ListField listField : listFieldList) {
            if (Util.getIntValue(listField.getIsSubForm()) == 1) {
                Long subFormId = listField.getSubFormId();
                List<ListField> listFields = subformFieldMap.get(subFormId);
                if (!CollectionUtils.isEmpty(listFields)) {
                    List<ListField> subFieldList = listField.getSubFieldList();
                    List<Long> subFormFieldIdList = subFieldList.stream().map(ListField::getFieldId).collect(Collectors.toList());
                    subFieldList.addAll(listFields.stream().filter(lf -> !subFormFieldIdList.contains(Util.getLongValue(lf.getFieldId()))).collect(Collectors.toList()));
                    listField.setSubFieldList(subFieldList);
                    subFormIds.add(subFormId);
                }
            }
        }
        // Main-form personal fields are appended only when their field id is not already present.
        List<Long> fieldIds = listFieldList.stream().map(ListField::getFieldId).collect(Collectors.toList());
        for (ListField listField : mainFormListField) {
            if (fieldIds.contains(listField.getFieldId())) {
                continue;
            }
            listFieldList.add(listField);
        }
        boolean isVform = vformUtil.checkVformByListId(listId, user.getTenantKey());
        // Sub forms that have no entry in the list get new detail-field entries built by
        // getDetailFields, appended at the end.
        subformFieldMap.forEach((subFormId, subListFields) -> {
            if (!subFormIds.contains(subFormId)) {
                listFieldList.addAll(ebCommonlistUtil.getDetailFields(user, Util.getLongValue(obj.getFormId()), subListFields, isVform, obj));
            }
        });
    }

    @Nullable
    private List<ListField> getPersonalShowFields(Long listId, SimpleEmployee user) {
        // Reads the user's personal settings of type "column"; null is returned on every early
        // exit.
        List<ListPersonalListColumn> listPersonalListColumns = ebdfPersonalListcolumnBaseService.getListPersonalListColumns(listId, "column", user);
        if (CollectionUtils.isEmpty(listPersonalListColumns)) {
            return null;
        }
        List<Long> listFieldIds = listPersonalListColumns.stream().filter(lp -> lp.getIsShow() == 1).map(ListPersonalListColumn::getListColumnId).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(listFieldIds)) {
            return null;
        }
        List<ListField> personalColumnNoFilter = getPersonalColumnNoFilter(listId, user);
        if (CollectionUtils.isEmpty(personalColumnNoFilter)) {
            return null;
        }
        // Matches on the list-field row id, not on the field id, because the settings store
        // listColumnId values.
        personalColumnNoFilter = personalColumnNoFilter.stream().filter(lf -> listFieldIds.contains(lf.getId())).collect(Collectors.toList());
        return personalColumnNoFilter;
    }

    /**
     * 只保留主表字段以及列表明细所对应从表的字段
     * @param listId
     * @param personalListField
     * @param user
     * @return
     */
    private List<ListField> subFormMainFilterPersonalColumn(Long listId, List<ListField> personalListField, SimpleEmployee user) {
        // When no field has a positive subFormId, the database reads below are skipped and the
        // input is returned unchanged.
        if (personalListField.stream().noneMatch(pf -> Util.getLongValue(pf.getSubFormId(), -1L) > 0L)) {
            return personalListField;
        }
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonListDao.selectByPrimaryKey(listId);
        Obj obj = objDao.selectByPrimaryKey(list.getObjId(), user.getTenantKey());
        List<ListField> listDetailFields = ebCommonEbCommonListPublicDao.getListDetailFields(listId, user.getTenantKey(), obj.getTableType(), 1);
        if (CollectionUtils.isEmpty(listDetailFields)) {
            return personalListField;
        }
        // Works out the single sub form behind the list's detail fields, returned as a string.
        String subFormId = subFormMainUtil.getSubformIdByListFeilds(listDetailFields, user.getTenantKey());
        // Keeps main-form fields (a null subFormId reads as -1) and fields of that sub form. With
        // sub form "42", a field with subFormId 42 is kept and one with 57 is dropped. An empty id
        // reads as 0, which leaves only main-form fields.
        return personalListField.stream()
                .filter(pf -> Util.getLongValue(pf.getSubFormId(), -1L) < 0L || Util.equals(Long.valueOf(Util.getLongValue(pf.getSubFormId(), -1L)), Long.valueOf(Util.getLongValue(subFormId, 0L))))
                .collect(Collectors.toList());
    }
}
