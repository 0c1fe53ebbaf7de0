/*
 * Lombok bean holding a button id, a list id and data ids, which arrive as one String rather than
 * a list.
 */
package com.zalmevel.ebuilder.form.base.request.button;

import lombok.Data;

@Data
public class ButtonLogRequest {
    private String buttonId;
    private String dataIds;
    private String listId;
}
