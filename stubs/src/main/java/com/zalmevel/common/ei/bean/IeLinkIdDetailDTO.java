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
}
