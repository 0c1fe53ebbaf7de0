/*
 * Query settings of one list: its id, search conditions as a string, and ordering as query fields.
 */
package com.zalmevel.ebuilder.form.view.nlist.entity;

import lombok.Data;
import java.util.List;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;

@Data
public class EbListConfig {
    private Long ebListId;

    private String searchConditions;

    private List<QueryField> order;
}
