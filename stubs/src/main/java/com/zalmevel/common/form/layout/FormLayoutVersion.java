/*
 * Stand-in for the form server (form metadata and data DTOs): FormLayoutVersion, written from its callers in this repository.
 */
package com.zalmevel.common.form.layout;

import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A version of a form layout.
 */
@Data
public class FormLayoutVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Form form;
    /** The layout as the designer saved it, a JSON text. */
    private String layoutDetail;
    /** The layout's pages. */
    private List<PageLayoutEntity> pageLayouts;
    /** Per field id, whether the user may read the field. */
    private Map<Long, Boolean> fieldReads;
    /** Per field id, whether the user may write the field. */
    private Map<Long, Boolean> fieldWrites;
}
