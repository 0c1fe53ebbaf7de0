/*
 * Each public entry point logs first and then calls save, which inserts one row through
 * JdbcTemplate; a failed insert only logs a warning and does not reach the caller. The Throwable
 * overloads reduce to the string overload, passing the message and the full stack trace text. When
 * method and class are not given, they are taken from the top stack frame. ieType can be
 * overridden by a subclass to change both the ie_type column and the log tag.
 */
package com.zalmevel.ebuilder.common.packing.common.exception;

import lombok.extern.slf4j.Slf4j;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import javax.annotation.Resource;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records the failures and the progress steps of a packing (export) task in the table ebuilder_ie_exception_log
 * (and in the log), so that a failed task can be looked into.
 */
@Slf4j
@Component("packingExceptionLoggingTemplate")
public class ExceptionLoggingTemplate {

    /**
     * The eight placeholders bind in column order; create_time comes from the database clock.
     */
    protected static final String INSERT_SQL = "INSERT INTO ebuilder_ie_exception_log (task_id, service_name, method_name,"
            + " class_name, message, detail, log_type, ie_type, create_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)";

    @Resource
    private JdbcTemplate jdbcTemplate;

    protected String ieType() {
        return "export";
    }

    public void insertExceptionMessage(String taskId, String serviceName, String methodName, String className,
                                       String message, String detail, String logType) {
        log.error("[{} {}] task {} {}.{}: {} {}", ieType(), serviceName, taskId, className, methodName, message, detail);
        save(taskId, serviceName, methodName, className, message, detail, logType);
    }

    public void insertExceptionMessage(String taskId, String serviceName, String methodName, String className,
                                       Throwable e, String logType) {
        // A null Throwable records an empty message and an empty detail. A Throwable whose
        // getMessage() is null is stored as the text "null" through String.valueOf.
        insertExceptionMessage(taskId, serviceName, methodName, className, e == null ? "" : String.valueOf(e.getMessage()),
                stackTrace(e), logType);
    }

    public void insertExceptionMessage(String taskId, String serviceName, Throwable e, String logType) {
        // Uses frame 0, the innermost frame of the recorded stack trace. A null exception or an
        // empty stack trace leaves the method and class empty.
        StackTraceElement top = e == null || e.getStackTrace().length == 0 ? null : e.getStackTrace()[0];
        insertExceptionMessage(taskId, serviceName, top == null ? "" : top.getMethodName(),
                top == null ? "" : top.getClassName(), e, logType);
    }

    /** Records a progress step of the task. */
    public void inserExecutionProcess(String taskId, String serviceName, Object message) {
        log.info("[{} {}] task {}: {}", ieType(), serviceName, taskId, message);
        // Progress rows use log_type "process" with an empty method, class and detail; a null
        // message is stored as "null".
        save(taskId, serviceName, "", "", String.valueOf(message), "", "process");
    }

    private void save(String taskId, String serviceName, String methodName, String className, String message,
                      String detail, String logType) {
        try {
            jdbcTemplate.update(INSERT_SQL, taskId, serviceName, methodName, className, message, detail, logType, ieType());
        } catch (RuntimeException ex) {
            log.warn("could not record {} log of task {}: {}", ieType(), taskId, ex.getMessage());
        }
    }

    protected static String stackTrace(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
