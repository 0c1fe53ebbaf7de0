// Stand-in for the data-source server's utilities (not in this repository); members as the data-source part calls them.
package com.zalmevel.datasource.utils.common;

import java.time.LocalDate;

/** Parts of today's date as text: year "2024", month "01", day "05". */
public class DsDateUtil {

    public static String getYear() {
        return String.valueOf(LocalDate.now().getYear());
    }

    public static String getMonth() {
        return String.format("%02d", LocalDate.now().getMonthValue());
    }

    public static String getDate() {
        return String.format("%02d", LocalDate.now().getDayOfMonth());
    }
}
