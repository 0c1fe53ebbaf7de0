package com.zalmevel.ebuilder.teams.etform.table.data.bean;

import java.io.Serializable;
import lombok.Data;

/**
 * A record of a form: id, display name, form, and its form data.
 */
@Data
public class SimpleData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The record id is a String, unlike the Long formDataId and objId kept beside it.
     */
    private String id;

    /** Id of the form data (formdata row) the record belongs to. */
    private Long formDataId;

    private String name;

    private Long objId;
}
