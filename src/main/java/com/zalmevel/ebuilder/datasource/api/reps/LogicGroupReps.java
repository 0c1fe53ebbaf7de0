package com.zalmevel.ebuilder.datasource.api.reps;

import java.util.List;
import java.util.Map;
import lombok.Data;

/**
 * A group of a data-source kind with its tables (the groupLogic route's answer).
 */
@Data
public class LogicGroupReps {

    private String id;

    private String name;

    /**
     * Each table is a plain map of its attributes, not a typed object.
     */
    private List<Map<String, Object>> tables;
}
