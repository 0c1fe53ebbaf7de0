// Stand-in for the platform's operation-log (elog) library: one operation-log record.
package com.zalmevel.common.elog.dto;

import lombok.Data;

import java.io.Serializable;

@Data
public class LoggerContext<T> implements Serializable {

    private Long id;
    private String uuid;
    private String moduleName;
    private String functionName;
    private String interfaceName;
    private String groupId;
    private String targetId;
    private String targetName;
    private String operateType;
    private String operateTypeName;
    private String operatedesc;
    private String operator;
    private String operatorName;
    private Long logOperator;
    private Long creator;
    private Object oldValues;
    private Object newValues;
    private T customInfo;
    private String clientIp;
    private String device;
    private String fromTerminal;
    private String requestUri;
    private String requestUrl;
    private Long link_id;
    private String link_type;
    private String tenant_key;
    /** The link (e.g. the app) the record was filed under before, when it moved. */
    private Long old_link_id;
    /** The translated name of the log group. */
    private String groupNameLabel;
    private String result;
    /** The log table to write to instead of the module's own. */
    private String replaceTableName;
    /** The request parameters as text. */
    private String paramsStr;
}
