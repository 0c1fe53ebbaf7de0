package com.zalmevel.ebuilder.form.client.entity.list;

import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A statistic (sum, avg...) asked for a list column, with the column it is computed on.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class StatisticsFieldEntity {

    private String statisticsType;

    /**
     * The column as a map of strings; its keys are not fixed here.
     */
    private Map<String, String> field;
}
