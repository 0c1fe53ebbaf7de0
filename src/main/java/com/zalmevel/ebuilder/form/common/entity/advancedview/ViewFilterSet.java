/*
 * Carries a free-form scope map and a pair of Long bounds, minNum and maxNum.
 */
package com.zalmevel.ebuilder.form.common.entity.advancedview;

import lombok.Data;
import java.util.Map;

@Data
public class ViewFilterSet {
    private Map<String, Object> scope;

    private Long minNum;

    private Long maxNum;
}
