/*
 * Holds the result of one Excel import row for an editable list: the import record id, the linked
 * form data id, and the alternate field values keyed by string. It is a plain serializable holder
 * that is filled through its constructor or setters.
 */
package com.zalmevel.ebuilder.form.base.dto.fullsearchdto;

import com.zalmevel.common.form.data.detail.FormDataDetail;

import java.io.Serializable;
import java.util.Map;

public class ExcelEditListAddResultDTO implements Serializable {

    /**
     * 导入记录的id
     */
    private String id;
    /**
     * 表单数据id
     */
    private String formDataId;
    /**
     * 备选字段的值
     */
    private Map<String, FormDataDetail> backFieldData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFormDataId() {
        return formDataId;
    }

    public void setFormDataId(String formDataId) {
        this.formDataId = formDataId;
    }

    public Map<String, FormDataDetail> getBackFieldData() {
        return backFieldData;
    }

    public void setBackFieldData(Map<String, FormDataDetail> backFieldData) {
        this.backFieldData = backFieldData;
    }

    /**
     * This is the only constructor, and no no-argument constructor exists, so callers must supply
     * all three values at once. The map is stored by reference, so later changes by the caller
     * show through getBackFieldData.
     */
    public ExcelEditListAddResultDTO(String id, String formDataId, Map<String, FormDataDetail> backFieldData) {
        this.id = id;
        this.formDataId = formDataId;
        this.backFieldData = backFieldData;
    }
}
