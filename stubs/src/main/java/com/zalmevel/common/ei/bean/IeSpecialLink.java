/*
 * Stand-in for the platform export-import (ei) library: IeSpecialLink, written from its callers in this repository.
 */
package com.zalmevel.common.ei.bean;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * Tables whose ids a column links in a special (non id-by-id) way.
 */
@Data
public class IeSpecialLink implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> tableName;
    /** The id of the root record (e.g. the app) the tables are exported with. */
    private String rootId;
    /** The service that exports and imports the tables. */
    private String serviceName;
}
