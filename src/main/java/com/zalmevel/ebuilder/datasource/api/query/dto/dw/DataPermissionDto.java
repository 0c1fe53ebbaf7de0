package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Data permission of one table of a query: the permission type (all_data, spec_permission...),
 * whether subordinates count, and the share types of a specific permission.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DataPermissionDto {

    private String objId;

    private String type;

    /**
     * Primitive boolean, so an absent value becomes false, never null.
     */
    private boolean containSub;

    private List<String> shareTypes;
}
