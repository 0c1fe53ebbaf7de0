/*
 * Associates an objId with a layoutId, qualified by a DefaultLayoutType and a TerminalType, on top
 * of whatever BaseEntity supplies.
 */
package com.zalmevel.ebuilder.form.client.entity.layout;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.client.entity.layout.menu.DefaultLayoutType;

public class DefaultLayout extends BaseEntity {
    /**
     * objId and layoutId are boxed Longs, so either may be null.
     */
    private Long objId;
    private Long layoutId;
    /**
     * Holds one of all, add, edit or view, and stays null until set because no default is
     * assigned.
     */
    private DefaultLayoutType layoutType;
    private TerminalType clientType;

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public Long getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(Long layoutId) {
        this.layoutId = layoutId;
    }

    public DefaultLayoutType getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(DefaultLayoutType layoutType) {
        this.layoutType = layoutType;
    }

    public TerminalType getClientType() {
        return clientType;
    }

    public void setClientType(TerminalType clientType) {
        this.clientType = clientType;
    }
}
