package com.zalmevel.ebuilder.teams.etform.table.obj.bean;

import java.io.Serializable;
import lombok.Data;

/**
 * A form (object) of an application: id, name, application.
 */
@Data
public class SimpleObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    /**
     * A boxed Long, so a form with no application set holds null here.
     */
    private Long appId;
}
