// Stand-in for FeedbackDataMessage of the enterprise search server (not in this repository); members as the parts use them.
package com.zalmevel.esearch.data.api.entity.aysnc;

import lombok.Data;

@Data
public class FeedbackDataMessage {
}
