package com.zalmevel.ebuilder.form.base.utils;

import org.springframework.stereotype.Component;

import java.util.Map;

/**
 * The read state filter of list queries ("0" updated since read, "1" never read, "2" updated and unread).
 */
@Component
public class ReadStateHelper {

    public static final String READ_STATE = "readState";

    /** Sets the params up for batch "mark as read": the rows this user has not read. */
    public void buildBatchMarkReadParams(Map<String, Object> params) {
        params.put(READ_STATE, "1");
    }

    /** The read state of the params, or "" when there is none. */
    public static String getReadState(Map<String, Object> params) {
        Object state = params == null ? null : params.get(READ_STATE);
        return state == null ? "" : String.valueOf(state);
    }
}
