/*
 * One option set of a list filter: a numeric min and max, a date scope or scope map, its name,
 * order, checked state and owning filter id.
 */
package com.zalmevel.ebuilder.form.common.entity.list;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import java.util.Map;

@Data
public class ListFilterSet extends EBBaseEntity {
    private Double minNum;

    private Double maxNum;

    private Map<String, Object> scope;

    private String name;

    private String dateScope;

    private Boolean isChecked;

    private Integer showOrder;

    private Long filterId;
}
