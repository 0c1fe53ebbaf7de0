package com.zalmevel.ebuilder.form.base.entity.field;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A field as id and title.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SimpleFieldVo {

    /**
     * Lombok's all-args constructor takes id, then title; reordering the fields changes it.
     */
    private String id;
    private String title;
}
