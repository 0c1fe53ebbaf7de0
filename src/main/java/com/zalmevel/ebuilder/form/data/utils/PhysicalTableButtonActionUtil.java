/*
 * Reads one field's value from a single row of a form's physical table and returns it as a string.
 * It loads the object to find its table, fetches the row with all columns, then loads the field
 * definition and maps the field id to its database column name. The field's componentKey picks how
 * the value is read: multi-select kinds are joined from separate multi-select records keyed by the
 * form data id, TextArea is resolved through a text id stored in the column, and anything else is
 * read straight from the column. A -1 data id, a missing row or an empty field definition each
 * give "".
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.multiphysical.EbFormMultiPhysicalDataComponent;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableFieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PhysicalTableButtonActionUtil {
    @Autowired
    private DataDao dataDao;
    @Autowired
    private FieldsUtil fieldsUtil;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private ObjDao objDao;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private PhysicalTableFieldsUtil physicalTableFieldsUtil;
    @Autowired
    private EbFormMultiPhysicalDataComponent ebFormMultiPhysicalDataComponent;

    /**
     * 获取字段值
     */
    private String getFieldValue(Long dataId, Long objId, String fieldId, SimpleEmployee user) {
        // The comparison unboxes dataId, so a null dataId throws NullPointerException rather than
        // returning "".
        if (dataId == -1) {
            return "";
        }
        // 1、查询主表数据
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // Only one id is requested, so at most the first returned row is used below.
        List<Map<String, Object>> datas = ebFormMultiPhysicalDataComponent.getDatasWithAllColumnByFormTableIds(obj.getTableName(),
                Arrays.asList(new Long[]{dataId}), obj, user.getTenantKey());
        if (datas == null || datas.size() == 0) {
            return "";
        }
        Map<String, Object> dataInfo = datas.get(0);
        // 2、查询字段定义
        Map<String, Object> fieldInfo = fieldDao.getFieldById(Util.getLongValue(fieldId, -1L), user.getTenantKey());
        // The field definition supplies the componentKey that decides how the value is parsed;
        // without it nothing can be read.
        if (Util.isEmpty(fieldInfo)) {
            return "";
        }
        //物理表额外处理
        Map<String, String> fieldDbNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user);
        // Multi-select values are keyed by this form data id, while plain and TextArea values are
        // read from the row under fieldName.
        Long formDataId = dataDao.getFormDataId(user.getTenantKey(), dataId);
        String fieldName = physicalTableFieldsUtil.getFieldDbName(fieldDbNameMap, fieldId);

        String componentKey = (String) fieldInfo.get("componentKey");
        String fieldValue = "";
        // 3、解析数据
        if ("CheckBox".equals(componentKey) || "Employee".equals(componentKey) || "Department".equals(componentKey) || "Ebuilder".equals(componentKey) || "2".equals(Util.null2String(fieldId)) || ListComponentKeyUtil.componentKeyList.contains(componentKey)) {
            // 多选值拼接为 "1,2,3"
            List<Map<String, Object>> multiSelectValues = dataDao.getMultiSelectValues(formDataId, Util.getLongValue(fieldId, -1), user.getTenantKey());
            if (multiSelectValues != null && multiSelectValues.size() > 0) {
                for (int i = 0; i < multiSelectValues.size(); i++) {
                    fieldValue += multiSelectValues.get(i).get("id") + ",";
                }
                if (!"".equals(fieldValue)) {
                    fieldValue = fieldValue.substring(0, fieldValue.length() - 1);
                }
            }
        } else if ("TextArea".equals(componentKey)) {
            // The column holds the id of a separate text record, so an empty or non-numeric column
            // is passed on as -1; a blank text leaves the value as "".
            String textAreaId = Util.null2String(dataInfo.get(fieldName));
            String textAreaValue = objDao.getFormDataTextById(Util.getLongValue(textAreaId, -1L), user.getTenantKey());
            if(StringUtils.isNotBlank(textAreaValue)){
                fieldValue = textAreaValue;
            }
        } else {
            fieldValue = StringUtils.toString(dataInfo.get(fieldName));
        }
        return fieldValue;
    }

}
