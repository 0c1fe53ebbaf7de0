// Stand-in for FeedbackDataMessage of the enterprise search server (comment index message) (not in this repository); members as the parts use them.
package com.zalmevel.esearch.data.api.entity.aysnc;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** Asks the search index to update the comments (feedback) of a record. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FeedbackDataMessage {
    private String module;
    private String dataId;
    private String tenantKey;
    private Integer operateType;
    private Long commentId;
}
