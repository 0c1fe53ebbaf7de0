/*
 * Narrows a workflow field list in place to the fields usable for marks. It keeps main-table
 * fields only and then drops four component types.
 */
package com.zalmevel.ebuilder.form.mark.utils;

import com.zalmevel.workflow.common.constant.formdef.WfFieldTypeTag;
import com.zalmevel.workflow.common.entity.formdef.WfFormFieldEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EbuilderFilterMarkFieldUtils {

    /**
     * 仅保留主表字段，并剔除签章、图片选择及定位组件字段
     */
    public static List<WfFormFieldEntity> filterMainTableFields(List<WfFormFieldEntity> fields){
        List<WfFormFieldEntity> filterFiekds = new ArrayList<>();
        // removeIf mutates the caller's list, and that same list is returned. Each field must have
        // a non-null tag list.
        fields.removeIf(wfFormFieldEntity -> !wfFormFieldEntity.getFieldTags().contains(WfFieldTypeTag.WF_MAIN));
        //剔除签章定位点
        List<String> flagList = new ArrayList<>();
        flagList.addAll(Arrays.asList("SignatureComponent", "ImageCheckBox", "ImageRadioBox", "PositionComponent"));
        // Component types are matched exactly, so a field whose type differs only in case is kept.
        fields.removeIf(wfFormFieldEntity -> flagList.contains(wfFormFieldEntity.getFieldType()));
        return fields;
    }
}
