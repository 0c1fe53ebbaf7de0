/*
 * Keeps only the field ids of common filters and group fields, with the list and object ids.
 */
package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;
import java.util.List;

@Data
public class SearchFilterEntityMulForPersonal {
    private List<ListFilterEntityMulForPersonal> commonFilters;

    private List<ListGroupEntityMulForPersonal> groupFilters;

    private Long listId;

    private Long objId;
}
