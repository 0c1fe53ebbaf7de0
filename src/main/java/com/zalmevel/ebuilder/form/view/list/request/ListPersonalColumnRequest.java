/*
 * Holds a list id and the ListField columns chosen for it; Lombok @Data generates the accessors,
 * equals, hashCode and toString.
 */
package com.zalmevel.ebuilder.form.view.list.request;

import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import lombok.Data;

import java.util.List;

@Data
public class ListPersonalColumnRequest {

    /**
     * 列表id
     */
    private Long listId;

    /**
     * 个人列表选择的字段
     */
    private List<ListField> personalColumn;


}
