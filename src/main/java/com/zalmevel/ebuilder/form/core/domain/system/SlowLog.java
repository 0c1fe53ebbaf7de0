package com.zalmevel.ebuilder.form.core.domain.system;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * One timed SQL execution of the form service, kept when it is slow.
 */
@Data
public class SlowLog {

    private Long appId;
    private String businessId;
    private String businessType;
    /** Milliseconds the SQL took. */
    private Long costTime;
    private Long startTime;
    private Long endTime;
    private String executeMethod;
    private String referer;
    private Long rowSent;
    private String sqlText;
    /** The application frames that ran the SQL, at most 10. */
    private List<StackElement> stacks = new ArrayList<>();
    private String traceId;
    private SimpleEmployee user;
    private String userHost;

    /** One stack frame: class, method and line. */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class StackElement {
        private String invokeClass;
        private String invokeMethod;
        private Integer invokeLine;
    }
}
