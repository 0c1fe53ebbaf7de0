package com.zalmevel.ebuilder.teams.etform.org.bean;

import java.io.Serializable;
import lombok.Data;

/**
 * An employee as the forms show it: id and name.
 */
@Data
public class EbuilderSimpleEmployee implements Serializable {

    /**
     * Same shape as SimpleEmpItem, but serializable with a fixed version id.
     */
    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;
}
