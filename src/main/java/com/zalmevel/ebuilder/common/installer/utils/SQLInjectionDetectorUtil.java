package com.zalmevel.ebuilder.common.installer.utils;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

import javax.annotation.Resource;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Looks for SQL injection in imported values (a statement appended after a quote or semicolon, comment tricks,
 * UNION SELECT). Values are always bound as parameters when written, so a hit is recorded for the task (exception
 * log) rather than stopping the import.
 */
@Slf4j
@Component
public class SQLInjectionDetectorUtil {

    /**
     * A statement keyword counts only after a quote or semicolon and before whitespace, so "';
     * drop table t" matches but "drop table t" does not. Tautologies such as ' or 1=1, ";--" and a
     * block comment before or/and also match.
     */
    private static final Pattern INJECTION = Pattern.compile(
            "('|;)\\s*(drop|delete|truncate|alter|update|insert|create|exec|execute)\\s"
                    + "|\\bunion\\s+(all\\s+)?select\\b|'\\s*or\\s+'?\\d+'?\\s*=\\s*'?\\d+|;\\s*--|/\\*.*\\*/\\s*(or|and)\\s",
            Pattern.CASE_INSENSITIVE);

    @Resource
    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    public boolean containsSql(Object value) {
        // Only String values are checked; numbers, maps, lists and null never count as a hit.
        return value instanceof String && INJECTION.matcher((String) value).find();
    }

    /** Records every value of the records that looks like SQL injection; answers whether any was found. */
    public boolean checkDataIsContainSql(List<Map<String, Object>> records, ExportConfig exportConfig, String serviceName,
                                        Object taskId, String tenantKey, Object employeeId) {
        if (records == null) {
            return false;
        }
        // The loop does not stop at the first hit, so every matching field of every record gets
        // its own exception log row.
        boolean found = false;
        for (Map<String, Object> record : records) {
            if (record == null) {
                continue;
            }
            for (Map.Entry<String, Object> e : record.entrySet()) {
                if (containsSql(e.getValue())) {
                    found = true;
                    String table = exportConfig == null ? "" : exportConfig.getTableName();
                    exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(taskId), serviceName, "checkDataIsContainSql",
                            getClass().getName(), "possible SQL injection in " + table + "." + e.getKey(),
                            "tenant " + tenantKey + ", employee " + employeeId, "sql_injection");
                }
            }
        }
        return found;
    }
}
