/*
 * A name and a description with their label ids, plus a view type and a third-party flag.
 */
package com.zalmevel.ebuilder.form.base.request.viewlist;

import lombok.Data;

@Data
public class ButtonEventRequest {

    private String describe;
    private String name;
    private Long nameLabelId;
    private Integer thirdPartyFlag;
    private Long viewDescribeLabelId;
    private Integer viewType;
}
