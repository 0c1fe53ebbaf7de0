/*
 * Fills in or builds the LoggerContext objects used for operation logs. The assemble overloads
 * write onto a caller-supplied context and do nothing when it is null. The generate overloads
 * create a new context. Most overloads pass fixed nulls and defaults down a chain to two full
 * versions: the eight-argument assemble and the twelve-argument generate. Some overloads take
 * targetId before targetName and others the reverse, so check the argument order when choosing
 * one.
 */
package com.zalmevel.ebuilder.common.function.logger;

import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.Util;

import java.util.HashMap;
import java.util.Map;

public class LoggerContextUtil {

    /**
     * Lowest-level fill. The target id is converted to a string only when it is present, but
     * targetName is always written, so a null name clears any earlier value.
     */
    public static void assemble(LoggerContext loggerContext, Long targetId, String targetName) {
        if (loggerContext == null) {
            return;
        }
        if (targetId != null) {
            loggerContext.setTargetId(Util.null2String(targetId));
        }
        loggerContext.setTargetName(targetName);
    }

    public static void assemble(LoggerContext loggerContext, Long targetId, String targetName, LogOperateType logOperateType, LogLinkType logLinkType) {
        // Note the swapped order: the full version takes targetName before targetId. Old and new
        // values and orgId are passed as null, so only target, link and project-type info and the
        // operate type are filled.
        assemble(loggerContext, targetName, targetId, logOperateType, logLinkType, null, null, null);
    }

    public static void assemble(LoggerContext loggerContext, Long targetId, String targetName, LogOperateType logOperateType, LogLinkType logLinkType, Long orgId) {
        assemble(loggerContext, targetName, targetId, logOperateType, logLinkType, null, null, orgId);
    }

    public static void assemble(LoggerContext loggerContext, Long targetId, String targetName, LogOperateType logOperateType, LogLinkType logLinkType, String operateDesc) {
        // Delegates with a null orgId, so no org_id entry is put into the custom info.
        assemble(loggerContext, targetId, targetName, logOperateType, logLinkType, operateDesc, null);
    }

    public static void assemble(LoggerContext loggerContext, Long targetId, String targetName, LogOperateType logOperateType, LogLinkType logLinkType, String operateDesc, Long orgId) {
        if (loggerContext == null) {
            return;
        }
        assemble(loggerContext, targetName, targetId, logOperateType, logLinkType, null, null, orgId);
        // The description is written after the full fill, which does not touch it, so a null
        // operateDesc leaves the field null.
        loggerContext.setOperatedesc(operateDesc);
    }

    public static void assemble(LoggerContext loggerContext, String targetName, Long targetId, LogOperateType logOperateType, LogLinkType logLinkType, Object oldValue, Object newValue) {
        assemble(loggerContext, targetName, targetId, logOperateType, logLinkType, oldValue, newValue, null);
    }

    /**
     * Full assemble. logOperateType is required because its name and label are always read.
     * logLinkType, orgId and the old and new values are optional, and each is applied only when
     * non-null.
     */
    public static void assemble(LoggerContext loggerContext, String targetName, Long targetId, LogOperateType logOperateType, LogLinkType logLinkType, Object oldValue, Object newValue, Long orgId) {
        if (loggerContext == null) {
            return;
        }
        if (targetId != null) {
            loggerContext.setTargetId(Util.null2String(targetId));
            // The numeric link id comes from the same target id. A result of -1 is treated as "no
            // link" and is not stored, while the string target id is still set.
            Long linkId = Util.getLongValue(targetId);
            if (linkId.longValue() != -1) {
                loggerContext.setLink_id(linkId);
            }
        }
        if (oldValue != null) {
            loggerContext.setOldValues(oldValue);
        }
        if (newValue != null) {
            loggerContext.setNewValues(newValue);
        }
        // The custom info map is always replaced, even when it stays empty (no orgId and no
        // logLinkType), which drops any custom info set earlier.
        Map<String, String> project = new HashMap<>();
        if (orgId != null) {
            project.put("org_id", Util.null2String(orgId));
        }
        if (logLinkType != null) {
            loggerContext.setLink_type(logLinkType.getName());
            // The project type follows the operate type's constant name. Any constant whose name
            // contains "Folder" is logged as FOLDER, and every other one as APP. This happens only
            // when a link type is given.
            if (logOperateType.name().contains("Folder")) {
                project.put("project_type", LogProjectType.FOLDER.name());
                project.put("project_type_name", Util.null2String(LogProjectType.FOLDER.getLabelId()));
            } else {
                project.put("project_type", LogProjectType.APP.name());
                project.put("project_type_name", Util.null2String(LogProjectType.APP.getLabelId()));
            }
        }
        loggerContext.setCustomInfo(project);
        loggerContext.setTargetName(targetName);
        loggerContext.setOperateType(logOperateType.name());
        loggerContext.setOperateTypeName(Util.null2String(logOperateType.getLabelId()));
    }


    /**
     * Unlike the full assemble, this sets the old and new values unconditionally, so passing null
     * overwrites existing values.
     */
    public static void assemble(LoggerContext loggerContext, Long targetId, String targetName, Object oldValue, Object newValue, LogOperateType operateType, String groupId, LogProjectType logProjectType) {
        if (loggerContext == null) {
            return;
        }
        assemble(loggerContext, targetId, targetName, operateType, groupId, logProjectType);
        loggerContext.setOldValues(oldValue);
        loggerContext.setNewValues(newValue);
    }


    public static void assemble(LoggerContext loggerContext, Long targetId, String targetName, LogOperateType operateType, String groupId, LogProjectType logProjectType) {
        if (loggerContext == null) {
            return;
        }
        // Reuses the basic fill for the target. It then sets the operate type, its label and the
        // group id. The custom info is replaced only when a project type is given.
        assemble(loggerContext, targetId, targetName);
        loggerContext.setOperateType(operateType.name());
        loggerContext.setOperateTypeName(Util.null2String(operateType.getLabelId()));
        loggerContext.setGroupId(groupId);
        if (logProjectType != null) {
            Map<String, Object> logProject = new HashMap<>();
            logProject.put("project_type", logProjectType.name());
            // The label id is stored as returned here, not converted with null2String as in the
            // full assemble.
            logProject.put("project_type_name", logProjectType.getLabelId());
            loggerContext.setCustomInfo(logProject);
        }
    }

    /**
     * 填充日志主要内容
     */
    public static void assemble(LoggerContext loggerContext, Long targetId, String targetName, Object oldValue, Object newValue, LogOperateType operateType, String groupId, LogProjectType logProjectType, BelongModule belongModule) {
        if (loggerContext == null) {
            return;
        }
        // Same flow as the eight-argument version above, with belongModule passed through as a
        // fallback source for the project type.
        assemble(loggerContext, targetId, targetName, operateType, groupId, logProjectType, belongModule);
        loggerContext.setOldValues(oldValue);
        loggerContext.setNewValues(newValue);
    }

    /**
     * 填充日志主要内容
     */
    public static void assemble(LoggerContext loggerContext, Long targetId, String targetName, LogOperateType operateType, String groupId, LogProjectType logProjectType, BelongModule belongModule) {
        if (loggerContext == null) {
            return;
        }
        assemble(loggerContext, targetId, targetName);
        loggerContext.setOperateType(operateType.name());
        loggerContext.setOperateTypeName(Util.null2String(operateType.getLabelId()));
        loggerContext.setGroupId(groupId);
        // The explicit project type takes priority. belongModule is used for project_type only
        // when logProjectType is null. When both are null, the existing custom info is left
        // unchanged.
        if (logProjectType != null) {
            Map<String, Object> logProject = new HashMap<>();
            logProject.put("project_type", logProjectType.name());
            logProject.put("project_type_name", logProjectType.getLabelId());
            loggerContext.setCustomInfo(logProject);
        } else if (belongModule != null) {
            Map<String, Object> logProject = new HashMap<>();
            logProject.put("project_type", belongModule.name());
            logProject.put("project_type_name", belongModule.getLabelId());
            loggerContext.setCustomInfo(logProject);
        }
    }


    /**
     * 填充日志请求相关信息
     */
    public static void assembleRequest(LoggerContext loggerContext, String clientIp, String device, String requestUri, String requestUrl) {
        if (loggerContext == null) {
            return;
        }
        // All four request fields are copied directly, so null arguments clear earlier values.
        loggerContext.setClientIp(clientIp);
        loggerContext.setDevice(device);
        loggerContext.setRequestUri(requestUri);
        loggerContext.setRequestUrl(requestUrl);
    }

    /**
     * 快速生成LoggerContext
     */
    public static LoggerContext generate(Long targetId, String targetName, String terminalType, Long operator, String tenantKey, String operateType, String operateTypeName) {
        // Shortcut with no group id and no description. Module, function and interface names also
        // end up null further down the chain.
        return generate(targetId, targetName, terminalType, operator, tenantKey, null, operateType, operateTypeName, null);
    }

    public static LoggerContext generate(Long targetId, String targetName, String terminalType, Long operator, String tenantKey, String groupId, String operateType, String operateTypeName,
                                         String operateDesc) {
        // The numeric target id is turned into a string for the full generate. The terminal and
        // the description are set afterwards because the full generate has no parameters for them.
        LoggerContext loggerContext = generate(null, null, null, Util.null2String(targetId), targetName, operator, tenantKey, groupId, operateType, operateTypeName);
        loggerContext.setFromTerminal(terminalType);
        loggerContext.setOperatedesc(operateDesc);
        return loggerContext;
    }

    public static LoggerContext generate(String targetId, String targetName, Long operator, String tenantKey, String groupId, LogOperateType operateType, String ModuleName, String functionName, String interfaceName) {
        // Takes the operate type as an enum and passes on its constant name and its label id as a
        // string. The three naming parameters move to the front of the call.
        return generate(ModuleName, functionName, interfaceName, targetId, targetName, operator, tenantKey, groupId, operateType.name(), Util.null2String(operateType.getLabelId()));
    }

    public static LoggerContext generate(String moduleName, String functionName, String interfaceName, String targetId, String targetName, Long operator, String tenantKey, String groupId, String operateType, String operateTypeName) {
        // Shortcut with no link type and no link id.
        return generate(moduleName, functionName, interfaceName, targetId, targetName, operator, tenantKey, groupId, operateType, operateTypeName, null, null);
    }

    public static LoggerContext generate(String moduleName, String functionName, String interfaceName, String targetId, String targetName, Long operator, String tenantKey, String groupId, String operateType, String operateTypeName, String linkType, Long linkId) {
        LoggerContext loggerContext = new LoggerContext();
        if (targetId != null) {
            loggerContext.setTargetId(Util.null2String(targetId));
        }
        loggerContext.setTargetName(targetName);
        loggerContext.setOperator(Util.null2String(operator));
        loggerContext.setTenant_key(tenantKey);
        // The operator's display name is looked up through the Spring-managed ComInfoCache bean.
        // If the bean is absent, the operator is null or no employee record is found, operatorName
        // stays unset and the rest of the context is still built.
        ComInfoCache comInfoCache = EbuilderSpringUtils.getBean(ComInfoCache.class);
        if (comInfoCache != null && operator != null) {
            HrmEmployeeComInfo hrmEmployeeComInfo = comInfoCache.getCacheById(HrmEmployeeComInfo.class, operator);
            if (hrmEmployeeComInfo != null) {
                loggerContext.setOperatorName(hrmEmployeeComInfo.getUsername());
            }
        }
        // An empty group id is skipped. The link id uses the same -1 "no link" rule as the full
        // assemble.
        if (Util.isNotEmpty(groupId)) {
            loggerContext.setGroupId(groupId);
        }
        if (linkType != null) {
            loggerContext.setLink_type(linkType);
        }
        if (linkId != null) {
            if (linkId.longValue() != -1) {
                loggerContext.setLink_id(linkId);
            }
        }
        loggerContext.setOperateType(operateType);
        loggerContext.setOperateTypeName(operateTypeName);
        loggerContext.setModuleName(moduleName);
        loggerContext.setFunctionName(functionName);
        loggerContext.setInterfaceName(interfaceName);
        return loggerContext;
    }
}
