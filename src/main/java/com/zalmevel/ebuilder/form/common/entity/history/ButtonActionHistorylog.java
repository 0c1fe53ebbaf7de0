/*
 * Maps an old string id to a numeric id; Lombok @Data adds the accessors.
 */
package com.zalmevel.ebuilder.form.common.entity.history;

import lombok.Data;

@Data
public class ButtonActionHistorylog {
    private String oldId;

    private Long id;
}
