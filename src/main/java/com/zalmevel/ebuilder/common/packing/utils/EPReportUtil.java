package com.zalmevel.ebuilder.common.packing.utils;

import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import lombok.extern.slf4j.Slf4j;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The packing report: lines written by the import threads of one task, kept under the task's unique key while the
 * report switch of the thread is on (and written to the log).
 */
@Slf4j
public class EPReportUtil {

    /**
     * These are inheritable, so a thread created while they are set starts with the same switch,
     * key and error holder. A pooled thread created earlier does not get them.
     */
    private static final ThreadLocal<Boolean> WRITE_REPORT = new InheritableThreadLocal<>();
    private static final ThreadLocal<String> UNIQUE_KEY = new InheritableThreadLocal<>();
    private static final ThreadLocal<AtomicReference<String>> INTERRUPTED_ERROR = new InheritableThreadLocal<>();
    /**
     * Static and shared by all tasks: the lines of a key stay until endLog removes them.
     */
    private static final Map<String, List<String>> REPORTS = new ConcurrentHashMap<>();

    private EPReportUtil() {
    }

    public static void setPackingReportThreadLocal(Boolean writeReport) {
        WRITE_REPORT.set(writeReport);
    }

    public static Boolean isWriteReport() {
        // An unset switch counts as off.
        return Boolean.TRUE.equals(WRITE_REPORT.get());
    }

    public static void setPackingKeyThreadLocal(String uniqueKey) {
        UNIQUE_KEY.set(uniqueKey);
    }

    public static String getUniqueKey() {
        return UNIQUE_KEY.get();
    }

    /** The task id of the import is the report key. */
    public static void setServiceUniqueKey(EbuilderPackingContext context) {
        // A null context or task id leaves the key that was already set.
        if (context != null && context.getPackingTaskId() != null) {
            UNIQUE_KEY.set(String.valueOf(context.getPackingTaskId()));
        }
    }

    public static void setInterruptedErrorMessageThreadLocal(AtomicReference<String> errorMessage) {
        INTERRUPTED_ERROR.set(errorMessage);
    }

    public static AtomicReference<String> getInterruptedErrorMessageThreadLocal() {
        return INTERRUPTED_ERROR.get();
    }

    public static void packingLog(String message, Object detail) {
        packingLog(message, detail, false);
    }

    /** Adds a report line (message and detail); {@code always}: also where the report switch is off. */
    public static void packingLog(String message, Object detail, boolean always) {
        // A detail that is a packing context is left out of the line. A null message gives the
        // text "null".
        String line = detail == null || detail instanceof EbuilderPackingContext ? String.valueOf(message)
                : message + " " + detail;
        log.info("[packing report {}] {}", UNIQUE_KEY.get(), line);
        String key = UNIQUE_KEY.get();
        // Every line goes to the log, but it is kept in the report only once a key is set.
        if (key != null && (always || isWriteReport())) {
            // A synchronized list, since several threads of one task add lines to it.
            REPORTS.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>())).add(line);
        }
    }

    public static List<String> getReport(String uniqueKey) {
        List<String> lines = REPORTS.get(uniqueKey);
        // A copy, so callers can iterate it while other threads keep adding. An unknown key gives
        // an empty list.
        return lines == null ? Collections.emptyList() : new ArrayList<>(lines);
    }

    /** Ends the report of the task: its lines are written to the log and dropped. */
    public static void endLog(String uniqueKey) {
        // Only this call removes a task's lines from the static map.
        List<String> lines = REPORTS.remove(uniqueKey);
        if (lines != null) {
            log.info("[packing report {}] end, {} lines", uniqueKey, lines.size());
        }
    }

    /**
     * Pooled threads keep their values until this runs, and the next task on the thread would
     * otherwise see them.
     */
    public static void removeReportThreadLocal() {
        WRITE_REPORT.remove();
        UNIQUE_KEY.remove();
        INTERRUPTED_ERROR.remove();
    }
}
