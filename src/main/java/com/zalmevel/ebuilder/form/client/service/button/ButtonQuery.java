/*
 * Gathers a button request: the table, its buttons, the data ids acted on, a group, the source
 * type, the caller's tenant and user, and extra parameters.
 */
package com.zalmevel.ebuilder.form.client.service.button;

import java.util.Map;
import java.util.List;

import lombok.Data;

@Data
public class ButtonQuery {
    private String tableId;

    private List<TableButton> buttons;

    private List<String> dataIds;

    private String groupId;

    private Map<String, Object> otherParams;

    private String sourceType;

    private Boolean view;

    private String tenantKey;

    private Long userId;
}
