// Stand-in for ESearchDataMessage of the enterprise search server (index update message) (not in this repository); members as the parts use them.
package com.zalmevel.esearch.data.api.entity.aysnc;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** Asks the search index to add, update or remove the entries of some records of a module. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ESearchDataMessage {
    private String module;
    private String ids;
    private String tenantKey;
    private Integer operateType;
}
