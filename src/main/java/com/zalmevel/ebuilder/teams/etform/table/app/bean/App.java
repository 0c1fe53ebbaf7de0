package com.zalmevel.ebuilder.teams.etform.table.app.bean;

import java.io.Serializable;
import lombok.Data;

/**
 * A form application of the tenant: id and name.
 */
@Data
public class App implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A boxed Long, so an app whose id is unset holds null rather than zero.
     */
    private Long id;

    private String name;
}
