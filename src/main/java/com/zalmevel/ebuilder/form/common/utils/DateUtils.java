package com.zalmevel.ebuilder.form.common.utils;

import lombok.Data;
import java.sql.Timestamp;

@Data
public class DateUtils {
    // AUTOFILLED
    private Timestamp currentTimestamp;

    private String currentDateString;

    private String currentTimeString;
}
