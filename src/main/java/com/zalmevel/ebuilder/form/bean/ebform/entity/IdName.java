package com.zalmevel.ebuilder.form.bean.ebform.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A value as ids and the names shown for them (several joined by commas).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class IdName {
    /**
     * Kept as text so several ids can be joined by commas, like the names.
     */
    private String id;

    private String name;
}
