/*
 * Assembles the Field list for an object's main table or detail tables. Each method reads the
 * object's cached metadata and branches on its table type: for "physical" objects it builds Field
 * objects from the form's field metadata fetched through the form SDK, and for any other type it
 * takes the list straight from ObjDao. Only the main-table physical path prepends system fields
 * and filters the form fields.
 */
package com.zalmevel.ebuilder.form.base.dao.obj;

import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.ebuilder.form.sdk.cache.EbuilderObjComInfo;
import com.zalmevel.ebuilder.form.sdk.field.EbFormSDKGetFields;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldStaticUtils;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ObjPublicDao {

    /**
     * Supplies cached object metadata, whose table type and form id steer both methods.
     */
    @Autowired
    ComInfoCache comInfoCache;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbFormSDKGetFields ebFormSDKGetFields;
    @Autowired
    private MultiPhysicalTableService multiPhysicalTableService;
    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * 获取主表字段，包含系统字段
     */
    public List<Field> getObjFields(Long objId, SimpleEmployee user) {
        // Defaults the search setting to TPSearchDto.thirdPartyConfig.
        return getObjFields(objId, user, TPSearchDto.thirdPartyConfig);
    }

    /**
     * 获取主表字段，包含系统字段
     */
    public List<Field> getObjFields(Long objId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
        List<Field> fieldInfos = new ArrayList<>();
        // Comparing from the literal means a null table type falls to the ObjDao branch rather
        // than throwing.
        if ("physical".equals(obj.getTableType())) {
            //查询主表字段
            fieldInfos.addAll(ebFormSDKGetFields.getAllSystemFieldsWithOperate());
            List<FormField> formFields = ebFormSDKGetFields.getMainFieldsByFormId(obj.getFormId(), user);
            // Two filters run in turn on the fetched fields: the multi-physical-table filter, then
            // the FieldPublicDao filter driven by tpSearchDto.
            formFields = multiPhysicalTableService.filterFormFields(formFields, obj.getFormId(), user);
            formFields = fieldPublicDao.filterEBBackFormFields(formFields, tpSearchDto, user);
            for (FormField formField : formFields) {
                // The id is stored both as a number and, via Util.null2String, as a string; the
                // type is derived from the component key.
                Field field = new Field(formField.getId(), Util.null2String(formField.getId()), formField.getTitle(), ComponentKeyAndDesc.getType(formField.getComponentKey()));
                field.setObjId(objId);
                field.setComponentKey(formField.getComponentKey());
                field.setMultiSelect(FieldStaticUtils.getEbdfMultiSelect(formField.getComponentKey(),ComponentKeyAndDesc.getType(formField.getComponentKey()),formField.getSingle()));
                field.setConfig(formField.getOtherProperties());
                fieldInfos.add(field);
            }
        } else {
            // Replaces the list, so this branch returns no added system fields; for objId 42 the
            // first argument is "0,42".
            fieldInfos = objDao.getObjFields("0," + objId, user.getTenantKey());
        }
        return fieldInfos;

    }

    /**
     * Detail-table counterpart of getObjFields: no system fields and no filtering, but each field
     * also records its sub-form's title and id.
     */
    public List<Field> getDetailObjFields(Long objId, SimpleEmployee user) {
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
        //明细数据
        List<Field> childFields = new ArrayList<>();
        if ("physical".equals(obj.getTableType())) {
            List<FormField> formFields = ebFormSDKGetFields.getDetailFieldsWithSubFormNameByFormId(obj.getFormId(), 0, user);
            for (FormField formField : formFields) {
                Field field = new Field();
                field.setId(formField.getId());
                field.setTenantKey(formField.getTenantKey());
                field.setObjId(objId);
                field.setName(formField.getTitle());
                field.setSubName(formField.getSubForm().getTitle());
                field.setShowName(formField.getTitle());
                field.setType(ComponentKeyAndDesc.getType(formField.getComponentKey()));
                field.setComponentKey(formField.getComponentKey());
                // Reads componentKey and type back from the field, so it must stay after their
                // setters.
                field.setMultiSelect(FieldStaticUtils.getEbdfMultiSelect(field.getComponentKey(), field.getType(), formField.getSingle()));
                field.setParentId(formField.getParentId());
                field.setConfig(formField.getOtherProperties());
                field.setSubFormId(formField.getSubForm().getId());
                childFields.add(field);
            }
        } else {
            // Unlike the main-table branch, objId is passed as a number, not a comma-joined
            // string.
            childFields = objDao.getDetailObjFields(objId, user.getTenantKey());
        }
        return childFields;
    }
}
