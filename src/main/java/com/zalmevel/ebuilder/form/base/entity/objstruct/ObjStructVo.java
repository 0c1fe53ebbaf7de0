package com.zalmevel.ebuilder.form.base.entity.objstruct;

import java.io.Serializable;

/**
 * Top-level structure object combining application info and the form's field structure.
 */
public class ObjStructVo implements Serializable {
    private AppStructInfoVo appInfo;
    private FieldStructVo fieldsInfo;

    public ObjStructVo() {

    }

    /**
     * Both parts are stored as given and may be null.
     */
    public ObjStructVo(AppStructInfoVo appInfo, FieldStructVo fieldsInfo) {
        this.appInfo = appInfo;
        this.fieldsInfo = fieldsInfo;
    }

    /**
     * @return the appInfo
     */
    public AppStructInfoVo getAppInfo() {
        return appInfo;
    }

    /**
     * @param appInfo the appInfo to set
     */
    public void setAppInfo(AppStructInfoVo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * @return the fieldsInfo
     */
    public FieldStructVo getFieldsInfo() {
        return fieldsInfo;
    }

    /**
     * @param fieldsInfo the fieldsInfo to set
     */
    public void setFieldsInfo(FieldStructVo fieldsInfo) {
        this.fieldsInfo = fieldsInfo;
    }
}
