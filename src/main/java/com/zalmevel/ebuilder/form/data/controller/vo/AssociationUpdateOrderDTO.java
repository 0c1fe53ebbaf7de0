/*
 * Holds a data id, an ordered list of ids, and a source id and a target id, with Lombok accessors.
 */
package com.zalmevel.ebuilder.form.data.controller.vo;

import lombok.Data;
import java.util.List;

@Data
public class AssociationUpdateOrderDTO {
    private Long dataId;

    private List<Long> orderIds;

    private Long sourceId;

    private Long targetId;
}
