/*
 * Stand-in for the platform export-import (ei) library: EiSimpleConditionBean, written from its callers in this repository.
 */
package com.zalmevel.common.ei.bean;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * A simple condition on one column of a row: compareType is eq, neq, in, notIn, like, isNull or notNull; the
 * conditions of children all hold too.
 */
@Data
public class EiSimpleConditionBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldName;
    private String compareType;
    private String value;
    private List<EiSimpleConditionBean> children;
}
