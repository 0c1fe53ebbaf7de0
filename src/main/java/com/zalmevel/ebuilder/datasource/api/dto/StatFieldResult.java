/*
 * Statistics of one field, all as strings: average, count, distinct count, maximum, minimum and
 * sum.
 */
package com.zalmevel.ebuilder.datasource.api.dto;

import lombok.Data;

@Data
public class StatFieldResult {
    private String avg;

    private String count;

    private String distinctCount;

    private String field;

    private String max;

    private String min;

    private String sum;
}
