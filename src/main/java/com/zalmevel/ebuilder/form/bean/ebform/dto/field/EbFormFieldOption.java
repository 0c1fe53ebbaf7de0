/*
 * One option of a form field: its id, value key, name and two style settings kept as text.
 */
package com.zalmevel.ebuilder.form.bean.ebform.dto.field;

import lombok.Data;

@Data
public class EbFormFieldOption {
    private String valueKey;

    private Long id;

    private String name;

    private String styleConfig;

    private String backgroundColorStyleConfig;
}
