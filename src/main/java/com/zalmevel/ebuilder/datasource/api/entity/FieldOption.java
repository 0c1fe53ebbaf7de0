package com.zalmevel.ebuilder.datasource.api.entity;

import java.io.Serializable;
import lombok.Data;

/**
 * One option of a select field, as the services owning the field hand it out.
 */
@Data
public class FieldOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String fieldId;

    /**
     * showOrder is boxed and may be null, so sorting by it must allow for that.
     */
    private Integer showOrder;
}
