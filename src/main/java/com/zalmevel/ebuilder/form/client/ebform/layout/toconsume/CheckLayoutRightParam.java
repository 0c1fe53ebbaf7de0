/*
 * Input to a layout right check: a form id and a preview flag.
 */
package com.zalmevel.ebuilder.form.client.ebform.layout.toconsume;

import lombok.Data;

@Data
public class CheckLayoutRightParam {

    private Long formId;
    private Boolean preview;
}
