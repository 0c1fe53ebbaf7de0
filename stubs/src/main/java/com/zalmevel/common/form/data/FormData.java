/*
 * Stand-in for the form server (form metadata and data DTOs): FormData, written from its callers in this repository.
 */
package com.zalmevel.common.form.data;

import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One data row of a form.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FormData extends IdEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Form form;
    /** The row's title (its data name). */
    private String name;
    /** The module the row is saved for. */
    private ModuleSource module;
    private FormLayoutVersion formLayout;
    /** The values of the row's fields (and of its detail rows). */
    private List<FormDataDetail> dataDetails;
    private FormDataStatus dataStatus;
    /** Extra data handed along with the row (e.g. "hasRight"). */
    private Map<String, Object> customDatas;
    /** The user who saves the row. */
    private SimpleEmployee operator;
    /** The id that a new row is to get. */
    private Long presetDataId;
    /** The id of the operation (its log) that made the row. */
    private String refId;
    /** The id of the outside user that handed the row in. */
    private Long externalId;
    /** The client the row came from ("pc", "mobile"). */
    private String client;
    private String tenantKey;
    /** 0 for a row in use; another value for a deleted one. */
    private int deleteType;

    /** Whether the row was deleted. */
    public boolean isDelete() {
        return deleteType != 0;
    }
}
