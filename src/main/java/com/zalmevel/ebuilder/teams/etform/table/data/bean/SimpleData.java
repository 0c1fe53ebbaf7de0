package com.zalmevel.ebuilder.teams.etform.table.data.bean;

import java.io.Serializable;
import lombok.Data;

/**
 * A record of a form: id, display name, form.
 */
@Data
public class SimpleData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private Long objId;
}
