// Stand-in for MarkSDKServiceImpl of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.services.impl;

import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.workflow.common.constant.ModuleType;
import com.zalmevel.workflow.common.entity.edittable.EditTableEntity;
import com.zalmevel.workflow.common.entity.formdef.WfFormFieldEntity;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.mark.entity.MarkDefEntity;
import com.zalmevel.workflow.mark.entity.MarkFieldEntity;
import com.zalmevel.workflow.mark.entity.MarkInfoEntity;
import com.zalmevel.workflow.mark.entity.MarkSdkFieldOptionEntity;
import com.zalmevel.workflow.mark.entity.MarkSdkFieldValueEntity;
import com.zalmevel.workflow.mark.entity.MarkSdkFieldValueEntityDto;
import com.zalmevel.workflow.mark.entity.MarkSdkFormFieldEntity;
import com.zalmevel.workflow.mark.entity.MarkSeqEntity;
import java.util.List;
import java.util.Map;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public class MarkSDKServiceImpl {
    public ModuleType getModuleType() {
        return null;
    }
    public String getModuleUrl() {
        return null;
    }
    public Boolean judgeMarkObjIdRight(Long markObjId, WeaUser user) {
        return null;
    }
    public String getMarkFieldModuleType(long markObjId, WeaUser user) {
        return null;
    }
    public List<Integer> getShowMarkSetInfo() {
        return null;
    }
    public Boolean isSupportSerialNumberZero() {
        return null;
    }
    public List<Integer> getShowMarkFieldType() {
        return null;
    }
    public WeaForm changeWeaForm(WeaForm weaForm) {
        return weaForm;
    }
    public MarkSdkFormFieldEntity getMarkSdkRelateFieldInfo(long contextId, WeaUser user) {
        return null;
    }
    public List<MarkSdkFormFieldEntity> getAllRelateFieldById(long markRelateId, Map<String, Object> map, WeaUser user) {
        return null;
    }
    public MarkDefEntity calculateFieldValue(MarkInfoEntity markInfoEntity, MarkDefEntity markDefEntity, MarkSeqEntity markSeqEntity, Map<String, MarkSdkFieldValueEntityDto> markSdkFieldValueEntityDtoMap) {
        return markDefEntity;
    }
    public Map<String, MarkSdkFieldValueEntity> dealMarkSdkFieldValue(MarkInfoEntity markInfoEntity, MarkDefEntity markDefEntity, Map<String, MarkSdkFieldValueEntityDto> markSdkFieldValueEntityMap) {
        return null;
    }
    public List<MarkSdkFieldOptionEntity> getMarkSdkFieldOption(long markObjId, String fieldId, WeaUser user, int isDelete) {
        return null;
    }
    public List<WfFormFieldEntity> getFormFieldByFormId(Long formId, Map<String, Object> otherParams, WeaUser user) {
        return null;
    }
    public Map<String, Object> getSdkMarkFieldEditTable(Map<String, Object> markFieldEditTable, List<MarkFieldEntity> markFieldEntityList, Map<String, Object> markFieldCommonParams, WeaUser user) {
        return markFieldEditTable;
    }
    public long getFirstMarkRelateId(long markObjId, WeaUser user) {
        return 0;
    }
    public long getLayoutIdByMarkRelateId(long markRelateId, WeaUser user) {
        return 0;
    }
    public EditTableEntity<Map<String,Object>> getSdkMarkStartSeqList(EditTableEntity<Map<String,Object>> editTableEntity , List<MarkFieldEntity> markSeqAloneList, WeaUser user) {
        return editTableEntity;
    }
    public WeaForm getSdkMarkFieldAddForm(long wofkflowId, WeaForm weaForm, WeaUser user) {
        return weaForm;
    }
    public List<Map<String, Object>> dealAddMarkFieldData(Map<String, Object> params, List<Map<String, Object>> datas) {
        return datas;
    }
    public MarkDefEntity doComposeMarkDef(MarkInfoEntity markInfoEntity, WeaUser user, long creator) {
        return null;
    }
    public String getDepCodeById(Long id, WeaUser user) {
        return null;
    }
}
