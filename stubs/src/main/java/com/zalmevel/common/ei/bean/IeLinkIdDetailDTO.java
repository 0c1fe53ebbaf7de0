/*
 * Stand-in for the platform export-import (ei) library: IeLinkIdDetailDTO, written from its callers in this repository.
 */
package com.zalmevel.common.ei.bean;

import lombok.Data;

import java.io.Serializable;

/**
 * One linked id inside a column value, and the table it belongs to.
 */
@Data
public class IeLinkIdDetailDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String linkTableName;
    private Object data;
    /** The id of the root record (e.g. the app) the linked record is exported with. */
    private String rootId;
    /** The field of the linked table that holds the id. */
    private String linkField;
    /** The service that exports and imports the linked table. */
    private String linkServiceName;
}
