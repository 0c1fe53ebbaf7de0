package com.zalmevel.ebuilder.common.installer.utils;

import org.springframework.stereotype.Component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Marks import tasks whose work token is finished (the task's queue message was handled, with or without success).
 */
@Component
public class InstallerTokenUtil {

    /**
     * Task id to the time it was marked. Only whether the key is present is read, and this class
     * never removes a mark, so a marked task stays finished.
     */
    private final Map<Long, Long> finished = new ConcurrentHashMap<>();

    public void setTaskTokenFinishMark(Long taskId) {
        if (taskId != null) {
            finished.put(taskId, System.currentTimeMillis());
        }
    }

    public boolean isTaskTokenFinished(Long taskId) {
        return taskId != null && finished.containsKey(taskId);
    }
}
