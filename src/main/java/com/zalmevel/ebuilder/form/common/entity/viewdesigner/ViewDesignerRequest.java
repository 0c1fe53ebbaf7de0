/*
 * Carries a view id with one key and one string value.
 */
package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;

@Data
public class ViewDesignerRequest {
    private Long viewId;

    private String key;

    private String value;
}
