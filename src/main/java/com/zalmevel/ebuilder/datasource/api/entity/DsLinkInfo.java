package com.zalmevel.ebuilder.datasource.api.entity;

import java.io.Serializable;
import java.util.UUID;
import lombok.Data;

/**
 * One step of a data query, kept in the cache under the query's link key to trace the query:
 * what was done, its SQL and parameters, how many rows, and which component asked.
 */
@Data
public class DsLinkInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String indexKey;

    private String step;

    private String sql;

    private String params;

    private String dataCount;

    private String callerServiceName;

    private String compId;

    private String compName;

    private long time;

    private String currentService;

    /**
     * buildInstance leaves currentService and this key null.
     */
    private String linkRedisKey;

    public static DsLinkInfo buildInstance(String step, String sql, String params, String dataCount, String callerServiceName,
                                           String compId, String compName) {
        DsLinkInfo info = new DsLinkInfo();
        info.setStep(step);
        info.setSql(sql);
        info.setParams(params);
        info.setDataCount(dataCount);
        info.setCallerServiceName(callerServiceName);
        info.setCompId(compId);
        info.setCompName(compName);
        info.setTime(System.currentTimeMillis());
        // The time comes first and a random UUID follows, so keys sort by creation time yet stay
        // distinct within one millisecond. For example, a time of 1234 gives "1234_" followed by
        // the UUID.
        info.setIndexKey(info.getTime() + "_" + UUID.randomUUID());
        return info;
    }
}
