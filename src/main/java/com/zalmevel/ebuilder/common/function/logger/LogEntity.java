package com.zalmevel.ebuilder.common.function.logger;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import lombok.Data;

import java.util.Date;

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

    private Object newValue;

    private Object oldValue;

    private String moduleName;

    private String functionName;

    private Date operateTime = new Date();

    public static LogEntity buildEntity(String targetId, String targetName, LogOperateType operateType,
                                        TerminalType terminalType, Long userId, String tenantKey) {
        return buildEntity(targetId, targetName, operateType, terminalType, userId, tenantKey, null, null, null);
    }

    public static LogEntity buildEntity(String targetId, String targetName, LogOperateType operateType,
                                        TerminalType terminalType, Long userId, String tenantKey, String appId) {
        return buildEntity(targetId, targetName, operateType, terminalType, userId, tenantKey, appId, null, null);
    }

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
