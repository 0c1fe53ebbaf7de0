package com.zalmevel.ebuilder.form.base.entity.obj;

import com.zalmevel.ebuilder.form.common.entity.obj.ObjForm;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * ObjUnionForm
 *
 * @description 联合单据对象
 */
@Getter
@Setter
public class ObjUnionForm extends ObjForm {

    //联合页面名称
    private Object formPageName;

    /** The form's id, name, tenant, layout and target, as copied from the form. */
    private Long id;
    private String name;
    private String tenantKey;
    private String layoutId;
    private Long targetId;
    private boolean physicalTable;

    /** The application of the object. */
    private Long appId;
    private Integer isHiddenHeader;
    private Integer hiddenFormTitle;
    private Boolean isExcelView;

    /** The layout and data state of the opened form: layoutMultiId, layoutType, dataStatus, formDataId, dataId. */
    private Map<String, Object> data;

    /** The time each step of the load took. */
    private Map<String, String> costTime;

    public Object getFormPageName() {
        return formPageName;
    }
    /**
     * The parameter is named showName but it sets formPageName.
     */
    public void setFormPageName(Object showName) {
        this.formPageName = showName;
    }

    @SuppressWarnings("unchecked")
    public void setData(Map<?, ?> data) {
        this.data = (Map<String, Object>) data;
    }
}
