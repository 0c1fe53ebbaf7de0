/*
 * Result of a check; status is a Boolean, so it may be null as well as true or false.
 */
package com.zalmevel.ebuilder.form.common.entity.common;

import lombok.Data;

@Data
public class StatusMsg {
    private Boolean status;

    private String msg;
}
