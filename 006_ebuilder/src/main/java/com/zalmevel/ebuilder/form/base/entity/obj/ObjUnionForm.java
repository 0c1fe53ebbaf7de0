package com.zalmevel.ebuilder.form.base.entity.obj;

import com.zalmevel.ebuilder.form.common.entity.obj.ObjForm;

/**
 * ObjUnionForm
 *
 * @description 联合单据对象
 */
public class ObjUnionForm extends ObjForm {

    //联合页面名称
    private Object formPageName;
    public Object getFormPageName() {
        return formPageName;
    }
    /**
     * The parameter is named showName but it sets formPageName.
     */
    public void setFormPageName(Object showName) {
        this.formPageName = showName;
    }
}
