/*
 * Lombok @Data CRM query whose dimension, measure and order lists can be filled by chained append
 * calls.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.crm;

import java.util.ArrayList;
import java.util.List;
import lombok.Data;

/**
 * A grouped query of CRM data: dimensions, measures, their order and the filter conditions.
 */
@Data
public class QueryDto {

    private String id;

    private String dataScope;

    private String module;

    private Integer rowsNumber;

    private String type;

    /**
     * The three lists start empty, so append never meets null unless a setter has stored null,
     * which makes the next append throw NullPointerException.
     */
    private List<GroupFieldDto> groupFields = new ArrayList<>();

    private List<StatFieldDto> statFields = new ArrayList<>();

    private List<OrderFieldDto> orderFields = new ArrayList<>();

    /**
     * Unlike the lists above, conditions starts null.
     */
    private List<ConditionDto> conditions;

    public QueryDto appendGroupField(GroupFieldDto field) {
        groupFields.add(field);
        return this;
    }

    public QueryDto appendStatField(StatFieldDto field) {
        statFields.add(field);
        return this;
    }

    public QueryDto appendOrderField(OrderFieldDto field) {
        orderFields.add(field);
        return this;
    }
}
