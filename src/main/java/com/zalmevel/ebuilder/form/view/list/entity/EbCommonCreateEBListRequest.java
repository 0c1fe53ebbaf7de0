/*
 * Extends the common view-creation request with a main-table flag, sub-form id and view type;
 * Lombok's equals/hashCode include parent fields.
 */
package com.zalmevel.ebuilder.form.view.list.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class EbCommonCreateEBListRequest extends EbCommonCreateViewRequest {

    /**
     * 是否主表
     */
    private boolean subFormMain;

    /**
     * 子表id
     */
    private Long subFormId;

    private String viewType;

}
