/*
 * Carries only an option id; Lombok supplies accessors and equality.
 */
package com.zalmevel.ebuilder.form.view.list.request;

import lombok.Data;

@Data
public class EbCommonListGroupBsRequest {
    private Long optionId;
}
