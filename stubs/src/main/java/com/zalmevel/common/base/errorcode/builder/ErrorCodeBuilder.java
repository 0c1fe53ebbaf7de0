// Stand-in for the platform's common-base error-code library: builds the outward error record of an exception;
// save() writes it to this program's log.
package com.zalmevel.common.base.errorcode.builder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorCodeBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(ErrorCodeBuilder.class);

    private final Throwable error;

    private ErrorCodeBuilder(Throwable error) {
        this.error = error;
    }

    public static ErrorCodeBuilder buildDefaultOutErrorCode(Throwable error) {
        return new ErrorCodeBuilder(error);
    }

    public void save() {
        LOG.error("error code record", error);
    }
}
