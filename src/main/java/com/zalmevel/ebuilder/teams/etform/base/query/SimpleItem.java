package com.zalmevel.ebuilder.teams.etform.base.query;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An id with its display name (an option, a status, a mapped record).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SimpleItem implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable as long as the fields stay the
     * same.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;
}
