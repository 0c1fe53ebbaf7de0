/*
 * Declares no fields, so under Lombok @Data all instances compare equal.
 */
package com.zalmevel.ebuilder.form.base.request.calendar;

import lombok.Data;

@Data
public class CalendarFilterSetBsRequest {
}
