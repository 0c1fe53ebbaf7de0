/*
 * Lombok-generated accessors carry a button key and a nullable Integer flag.
 */
package com.zalmevel.ebuilder.form.base.entity.button;

import lombok.Data;

@Data
public class ButtonBatchSetting {

    private String buttonKey;
    private Integer enable;

}
