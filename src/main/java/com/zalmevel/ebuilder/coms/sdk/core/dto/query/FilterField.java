/*
 * Holds one field that a search condition filters on: its keys, its type details, its compare
 * function and the dataset the field belongs to.
 */
package com.zalmevel.ebuilder.coms.sdk.core.dto.query;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import lombok.Data;

/** A field a search condition filters on. */
@Data
public class FilterField {

    private String id;

    private String name;

    private String fieldName;

    private String shortKey;

    private String type;

    private String objId;

    private String compType;

    private String formatType;

    private String funcType;

    private Dataset dataset;
}
