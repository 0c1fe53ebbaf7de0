/*
 * A group set node whose name is a map, with children, option id and parent option id.
 */
package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;
import java.util.List;
import java.util.Map;

@Data
public class ListGroupSetEntityMul {
    private Map<String, Object> setName;

    private List<ListGroupSetEntityMul> children;

    private String optionId;

    private String parentOptionId;
}
