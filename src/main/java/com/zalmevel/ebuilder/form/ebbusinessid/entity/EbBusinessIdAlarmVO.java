/*
 * Holds an error count, an alarm level string and a nullable Boolean show flag.
 */
package com.zalmevel.ebuilder.form.ebbusinessid.entity;

import lombok.Data;

@Data
public class EbBusinessIdAlarmVO {
    private Integer errorCount;

    private String alarmLevel;

    private Boolean show;
}
