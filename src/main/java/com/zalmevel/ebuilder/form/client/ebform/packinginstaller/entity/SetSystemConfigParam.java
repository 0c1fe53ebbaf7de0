/*
 * Input holding an app's id and its system configuration as one JSON text.
 */
package com.zalmevel.ebuilder.form.client.ebform.packinginstaller.entity;

import lombok.Data;

@Data
public class SetSystemConfigParam {

    private Long appId;
    private String configJsonStr;
}
