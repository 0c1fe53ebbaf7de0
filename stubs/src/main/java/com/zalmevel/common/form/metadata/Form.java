/*
 * Stand-in for the form server (form metadata and data DTOs): Form, written from its callers in this repository.
 */
package com.zalmevel.common.form.metadata;

import com.zalmevel.common.form.base.FormStatus;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

/**
 * Form metadata.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class Form extends IdEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The id of the object (the e-builder obj) the form belongs to. */
    private Long targetId;
    private String name;
    /** The multilingual label of the name. */
    private Long nameLabelId;
    private String describe;
    /** The module that owns the form. */
    private ModuleSource module;
    private FormType ownership;
    private FormStatus status;
    /** Advanced (workflow-like) form. */
    private Boolean isAdvance;
    /** Whether the form has several layouts. */
    private boolean multi;
    /** Whether the form's data lives in a physical table of its own, named tableName. */
    private boolean physicalTable;
    private String tableName;
    /** The id of the layout to show. */
    private String layoutId;
    private String tenantKey;
    private Long creator;
    /** The user who saves the form. */
    private SimpleEmployee operator;
    private Date createTime;
    private Date updateTime;

    public Form(Long id) {
        setId(id);
    }
}
