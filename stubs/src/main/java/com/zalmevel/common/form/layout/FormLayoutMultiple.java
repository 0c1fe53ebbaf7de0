/*
 * Stand-in for the form server (form metadata and data DTOs): FormLayoutMultiple, written from its callers in this repository.
 */
package com.zalmevel.common.form.layout;

import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.core.entity.IdEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.Date;

/**
 * One of the several layouts of a form.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FormLayoutMultiple extends IdEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Form form;
    private String name;
    private String describe;
    /** The id of the current version (FormLayoutVersion) of the layout, as text ("-1" or empty when none). */
    private String versionId;
    private LayoutType layoutType;
    /** The terminal the layout is for (pc, mobile); null for all. */
    private TerminalType terminalType;
    /** Whether this is the form's default layout (for its terminal). */
    private boolean isDefault;
    /** Whether the layout is a system one. */
    private Boolean isSys;
    /** The id of what the layout was made for (e.g. a workflow). */
    private Long refId;
    /** The user who saves the layout. */
    private SimpleEmployee operator;
    private Date createTime;

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
