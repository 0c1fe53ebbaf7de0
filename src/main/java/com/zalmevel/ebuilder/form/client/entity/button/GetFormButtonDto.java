/*
 * Request object for fetching a form's buttons: an object id, a view flag, an ignore-enable flag
 * and an optional employee. Constructors let callers fill these in one step.
 */
package com.zalmevel.ebuilder.form.client.entity.button;

import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;

import java.io.Serializable;

public class GetFormButtonDto implements Serializable {

    public GetFormButtonDto() {
    }

    /**
     * This constructor leaves ebSimpleEmployee null. The no-argument constructor leaves both flags
     * false and the object id null.
     */
    public GetFormButtonDto(Long objId, boolean isView, boolean ignoreEnable) {
        this.objId = objId;
        this.isView = isView;
        this.ignoreEnable = ignoreEnable;
    }

    public GetFormButtonDto(Long objId, boolean isView, boolean ignoreEnable,EBSimpleEmployee ebSimpleEmployee) {
        this.objId = objId;
        this.isView = isView;
        this.ignoreEnable = ignoreEnable;
        this.ebSimpleEmployee = ebSimpleEmployee;
    }

    private Long objId;

    private boolean isView;

    private boolean ignoreEnable;

    private EBSimpleEmployee ebSimpleEmployee;

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    /**
     * The getIsView and setIsView pair makes bean tools see a property named isView, rather than
     * the name view that an isView() getter would give.
     */
    public boolean getIsView() {
        return isView;
    }

    public void setIsView(boolean view) {
        isView = view;
    }

    public boolean getIgnoreEnable() {
        return ignoreEnable;
    }

    public void setIgnoreEnable(boolean ignoreEnable) {
        this.ignoreEnable = ignoreEnable;
    }

    public EBSimpleEmployee getEbSimpleEmployee() {
        return ebSimpleEmployee;
    }

    public void setEbSimpleEmployee(EBSimpleEmployee ebSimpleEmployee) {
        this.ebSimpleEmployee = ebSimpleEmployee;
    }
}
