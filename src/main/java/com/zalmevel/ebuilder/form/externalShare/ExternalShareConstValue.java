/*
 * Shared constants for external sharing; INIT_URL is a format string taking two %s values.
 */
package com.zalmevel.ebuilder.form.externalShare;

public class ExternalShareConstValue {

    public static final String PC = "PC";

    public static final String EXTERNAL_SHARE = "externalShare";

    public static final String HAVE_RIGHT = "1";

    public static final int PASSWORD_LENGTH = 4;

    public static final String INIT_URL = "/sp/ebdfpage/dataShare/freepass/%s/%s";

}
