/*
 * Aggregation kinds; StatFieldDto turns SUM, AVG, MAX and MIN into flags.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto;

public enum AggregatorType {
    SUM,
    MIN,
    AVG,
    MAX,
    COUNT,
    DISTINCTCOUNT,
    DISTINCT
}
