/*
 * Mark set ids listed in the newly requested display order.
 */
package com.zalmevel.ebuilder.form.mark.request;

import lombok.Data;
import java.util.List;

@Data
public class EbuilderMarkOrderRequest {
    private List<Long> orderIds;
}
