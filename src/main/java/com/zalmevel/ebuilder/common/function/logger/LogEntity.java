package com.zalmevel.ebuilder.common.function.logger;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import lombok.Data;

import java.util.Date;
import java.util.List;

/**
 * One entry of the e-builder operation log: what was done (operateType) to which element (target id and name), by
 * whom, in which app, with the values before and after.
 */
@Data
public class LogEntity {
    private String targetId;

    private String targetName;

    private LogOperateType operateType;

    private TerminalType terminalType;

    private Long userId;

    private String tenantKey;

    private String appId;

    /**
     * Any object; writeLog falls back to a short line if the entry cannot be turned into JSON.
     */
    private Object newValue;

    private Object oldValue;

    private String moduleName;

    private String functionName;

    /**
     * Set when the entity is built, not when it is written; an entry built early keeps that time.
     */
    private Date operateTime = new Date();

    /** Name of the operator. */
    private String userName;

    /** Log group of the element (LoggerGroupIdConstant: EB_TABLE ...). */
    private String groupId;

    /** Id of the main element the entry belongs to (the app of a list ...). */
    private String belongMainId;

    /** Kind of element the entry links to (FORM ...). */
    private String linkType;

    /** Readable description of the operation. */
    private String operateDesc;

    /** Employees the entry is sent to as a notice. */
    private List<Long> receivers;

    public static LogEntity buildEntity(String targetId, String targetName, LogOperateType operateType,
                                        TerminalType terminalType, Long userId, String tenantKey) {
        // Without app and values: appId, oldValue and newValue stay null.
        return buildEntity(targetId, targetName, operateType, terminalType, userId, tenantKey, null, null, null);
    }

    /** An entry of a log group (LoggerGroupIdConstant), with no terminal. */
    public static LogEntity buildEntity(String targetId, String targetName, LogOperateType operateType,
                                        Long userId, String tenantKey, String groupId) {
        // Terminal is null here; the group is set after the shared build.
        LogEntity entity = buildEntity(targetId, targetName, operateType, null, userId, tenantKey, null, null, null);
        entity.setGroupId(groupId);
        return entity;
    }

    public static LogEntity buildEntity(String targetId, String targetName, LogOperateType operateType,
                                        TerminalType terminalType, Long userId, String tenantKey, String appId) {
        return buildEntity(targetId, targetName, operateType, terminalType, userId, tenantKey, appId, null, null);
    }

    /**
     * The full form the others call. groupId, userName, linkType, receivers and the rest stay null
     * for setters; operateTime is now.
     */
    public static LogEntity buildEntity(String targetId, String targetName, LogOperateType operateType,
                                        TerminalType terminalType, Long userId, String tenantKey, String appId,
                                        Object oldValue, Object newValue) {
        LogEntity entity = new LogEntity();
        entity.setTargetId(targetId);
        entity.setTargetName(targetName);
        entity.setOperateType(operateType);
        entity.setTerminalType(terminalType);
        entity.setUserId(userId);
        entity.setTenantKey(tenantKey);
        entity.setAppId(appId);
        entity.setOldValue(oldValue);
        entity.setNewValue(newValue);
        return entity;
    }
}
