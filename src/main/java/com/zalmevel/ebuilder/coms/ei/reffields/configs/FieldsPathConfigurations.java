/*
 * Holds one shared JsonPath configuration whose reads suppress evaluation exceptions and give null
 * for a missing leaf instead of throwing.
 */
package com.zalmevel.ebuilder.coms.ei.reffields.configs;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.Option;

import java.util.EnumSet;

public class FieldsPathConfigurations {

    /**
     * 默认缺省返回null
     */
    public static final Configuration DEFAULT_CONFIG = Configuration
            .builder()
            .options(EnumSet.of(Option.SUPPRESS_EXCEPTIONS, Option.DEFAULT_PATH_LEAF_TO_NULL))
            .build();
}
