/*
 * Holds no fields, so Lombok's equals finds any two instances equal.
 */
package com.zalmevel.ebuilder.form.view.calendar.request;

import lombok.Data;

@Data
public class EbCommonCalendarFilterSetBsRequest {
}
