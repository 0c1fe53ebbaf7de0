package com.zalmevel.ebuilder.form.data.batch;

import java.util.List;
import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One batch operation on a list: the data ids it works on and how far it has got.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BatchOperateData {

    /**
     * The all-args constructor takes the fields in this order, so reordering them changes what its
     * callers set.
     */
    private String tableType;

    private Long listId;

    private List<String> batchIds;

    private Map<String, String> formMap;

    private Integer currentPage;

    private Integer handleDataTotalTimes;

    private Integer total;

    private String tableUid;
}
