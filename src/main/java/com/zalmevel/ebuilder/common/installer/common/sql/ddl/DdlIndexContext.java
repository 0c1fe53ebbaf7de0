/*
 * Describes one index: whether it is unique, its name (typed Object) and the columns it covers.
 */
package com.zalmevel.ebuilder.common.installer.common.sql.ddl;

import lombok.Data;

import java.util.*;

@Data
public class DdlIndexContext {
    private Boolean unique;

    private Object indexName;

    private List<String> columns;
}
