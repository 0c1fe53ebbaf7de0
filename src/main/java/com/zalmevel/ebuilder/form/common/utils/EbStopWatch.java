package com.zalmevel.ebuilder.form.common.utils;

import lombok.Data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A stop watch that sums the time of tasks of the same name (count, total and longest run per name),
 * so a task timed inside a loop shows as one line.
 */
public class EbStopWatch {

    private final String id;

    private final Map<String, TaskDetailInfo> tasks = new LinkedHashMap<>();

    private String currentTaskName;

    private long startTimeMillis;

    private long totalTimeMillis;

    private long lastTaskTimeMillis;

    private int taskCount;

    public EbStopWatch() {
        this("");
    }

    public EbStopWatch(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void start(String taskName) {
        if (currentTaskName != null) {
            stop();
        }
        currentTaskName = taskName;
        startTimeMillis = System.currentTimeMillis();
    }

    public void stop() {
        if (currentTaskName == null) {
            return;
        }
        long time = System.currentTimeMillis() - startTimeMillis;
        TaskDetailInfo detail = tasks.computeIfAbsent(currentTaskName, name -> {
            TaskDetailInfo info = new TaskDetailInfo();
            info.setTaskName(name);
            return info;
        });
        detail.setCount(detail.getCount() + 1);
        detail.setTimeMillis(detail.getTimeMillis() + time);
        detail.setMaxTimeMillis(Math.max(detail.getMaxTimeMillis(), time));
        totalTimeMillis += time;
        lastTaskTimeMillis = time;
        taskCount++;
        currentTaskName = null;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public long getTotalTimeMillis() {
        return totalTimeMillis;
    }

    /** How long the last stopped task took. */
    public long getLastTaskTimeMillis() {
        return lastTaskTimeMillis;
    }

    public TaskInfo getTaskDetailInfo() {
        TaskInfo info = new TaskInfo();
        info.setId(id);
        info.setTotalTimeMillis(totalTimeMillis);
        info.setTaskDetail(new ArrayList<>(tasks.values()));
        return info;
    }

    @Data
    public static class TaskInfo {

        private String id;

        private long totalTimeMillis;

        private List<TaskDetailInfo> taskDetail;
    }

    @Data
    public static class TaskDetailInfo {

        private String taskName;

        private long timeMillis;

        private int count;

        private long maxTimeMillis;
    }
}
