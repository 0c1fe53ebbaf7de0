/*
 * Holds query-all and all-data-source flags plus a size for id-based queries.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class ComQueryByIdParams {

    private boolean queryAllKey;

    private int size;

    private boolean allDs;
}
