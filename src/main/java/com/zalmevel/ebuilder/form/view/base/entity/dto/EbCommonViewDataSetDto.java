/*
 * Names a data set by id alone, as a mind map node's dataset.
 */
package com.zalmevel.ebuilder.form.view.base.entity.dto;

import lombok.Data;

@Data
public class EbCommonViewDataSetDto {
    private Long id;
}
