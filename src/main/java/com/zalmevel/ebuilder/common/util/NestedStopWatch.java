/*
 * Times named steps of a run as a tree of tasks and reports each task's cost in milliseconds.
 * Synchronous tasks nest like a stack. start makes the new task a child of the one running, and
 * stop finishes it, pushes it onto the completed stack and returns to its parent, so stops must
 * come in reverse order of starts. Async tasks get an explicit parent, live in a concurrent map
 * keyed by id, and are stopped by id. taskStatistical closes the async side, builds both kinds
 * into TaskInfo trees with children sorted by id, and adds the time since construction;
 * prettyPrint renders that result as JSON.
 */
package com.zalmevel.ebuilder.common.util;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalmevel.common.i18n.label.SystemEnv;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Getter;
import lombok.Setter;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.BooleanUtils;

/**
 * 嵌套的停点计时器
 *
 */
@SuppressWarnings({"unused", "AlibabaAvoidManuallyCreateThread", "AlibabaConstantFieldShouldBeUpperCase", "AlibabaClassNamingShouldBeCamel"})
public class NestedStopWatch implements Serializable {

    /**
     * 已完成的任务
     */
    private final Stack<Task> completedTasks;

    /**
     * 正在运行的任务
     */
    private Task runningTask;

    // One counter serves both synchronous and async tasks, so ids start at 1, are unique across
    // both kinds and rise in start order. taskStatistical sorts children by these ids.
    private AtomicInteger idOrder = new AtomicInteger( 0 );

    /**
     * 并发任务
     */
    private Map<Integer, Task> parallelTask = new ConcurrentHashMap<>();

    /**
     * 任务是否结束
     */
    private volatile AtomicBoolean taskEnd = new AtomicBoolean( false );


    /**
     * 开始时间
     */
    private final long startTimeNanoTime;

    /**
     * 构造函数。
     */
    public NestedStopWatch() {
        this.completedTasks = new Stack<>();
        // This is the reference point for the totalMillisecond that taskStatistical reports, so
        // the total counts from construction rather than from the first start.
        this.startTimeNanoTime = System.nanoTime();
    }

    /**
     * 开始一个任务
     *
     * @param name 任务名称
     */
    public void start(String name) {
        // Label id -1 marks a plain name, which currentTaskName returns unchanged.
        start( name, -1 );
    }

    /**
     * 开始一个任务
     */
    public void start(String name, long nameLabelId) {
        Task task = new Task();
        task.setTaskName( name );
        task.setTaskNameLabelId( nameLabelId );
        task.setTaskId( idOrder.incrementAndGet() );
        // The new task is only linked to its parent here and is held nowhere but runningTask until
        // stop pushes it. A started task that is never stopped therefore does not appear in the
        // statistics.
        if (this.runningTask != null && this.runningTask.isRunning) {
            // 当前运行的任务不为空，且正在运行，则将当前正在运行任务设置为父任务
            task.setParentTask( this.runningTask );
        }
        // 将当前任务设置为正在运行任务
        this.runningTask = task;
    }

    /**
     * 完成正在运行的任务
     */
    public void stop() {
        // With nothing running this does nothing, so an extra stop is ignored. Example: start A,
        // start B, stop, stop pushes B and then A, and leaves runningTask null.
        if (this.runningTask != null && this.runningTask.isRunning) {
            this.runningTask.stop();
            this.completedTasks.push( this.runningTask );
            // 将正在运行任务设置为当前任务的父任务
            this.runningTask = this.runningTask.getParentTask();
        }
    }

    /**
     * 开始一个异步任务
     *
     * @param name 任务名称
     */
    public Integer startAsyncTask(String name, Task parentTask) {
        // Once taskStatistical has run with async tasks present, taskEnd stays true and every new
        // async task is refused with id -1.
        if (taskEnd.get()) {
            //任务已经结束了
            return -1;
        }
        Task task = new Task();
        // The thread name is taken from the thread that calls this method.
        task.setTaskName( String.format( "任务名称：%s【异步任务】【%s】", name, Thread.currentThread().getName() ) );
        // runningTask is neither read nor changed here. The parent must therefore be passed in,
        // and an async task never becomes the parent of a later synchronous start.
        task.setParentTask( parentTask );
        task.setAsync( true );
        int taskId = idOrder.incrementAndGet();
        task.setTaskId( taskId );
        // The task stays in this map whether or not it is stopped; taskStatistical reads it from
        // here.
        parallelTask.put( taskId, task );
        return taskId;
    }

    /**
     * 停止一个异步任务
     *
     * @param taskId 任务标识
     */
    public void stopAsyncTask(Integer taskId) {
        if (taskEnd.get()) {
            //任务已经结束了
            return;
        }
        Task task = parallelTask.get( taskId );
        // Unknown ids, including -1 from a refused start, and tasks that are already stopped are
        // ignored.
        if (task != null && task.isRunning) {
            task.stop();
        }
    }

    /**
     * 获取当前运行的任务名字；
     */
    public String currentTaskName() {
        if (this.runningTask != null) {
            // The label id is compared with -1, the value that start(name) sets. Otherwise the
            // label id and the name are passed to SystemEnv.getHtmlLabelName.
            if (Util.getLongValue( runningTask.getTaskNameLabelId() ) == -1) {
                return this.runningTask.getTaskName();
            } else {
                return SystemEnv.getHtmlLabelName( this.runningTask.getTaskNameLabelId(), this.runningTask.getTaskName() );
            }
        }
        return null;
    }

    /**
     * 漂亮的打印。
     *
     * @return {@link String }
     */
    public String prettyPrint(){
        return JSONUtil.stringify( taskStatistical() );
    }

    /**
     * task 统计。
     *
     * @return {@link TaskStatisticalInfo }
     */
    public TaskStatisticalInfo taskStatistical() {
        if (!this.parallelTask.isEmpty()) {
            // From this point startAsyncTask and stopAsyncTask no longer change async tasks. The
            // async tasks are pushed onto the completed stack in map order, after all the
            // synchronous ones.
            this.taskEnd.set( true );
            //有并发任务
            for (Map.Entry<Integer, Task> taskEntry : parallelTask.entrySet()) {
                //将任务添加到已完成的任务中
                this.completedTasks.push( taskEntry.getValue() );
            }
        }
        List<TaskInfo> taskInfoList = new ArrayList<>();
        Map<Integer, TaskInfo> taskIdMap = new HashMap<>();
        Deque<TaskInfo> childrenTaskStack = new ArrayDeque<>();
        // Stack iteration runs from bottom to top, which is push order. Top-level tasks therefore
        // appear in the order they finished, with async tasks last.
        for (Task task : this.completedTasks) {
            if (task.isRunning) {
                // An async task may still be running when the report is built, and such a task
                // gets cost -1 ns. A running synchronous task makes the whole report fail.
                if (BooleanUtils.isTrue( task.async )) {
                    task.setCost( -1L );
                } else {
                    throw new RuntimeException( String.format( "Task(%s) still running!", task ) );
                }
            }
            // Nanoseconds are converted to whole milliseconds by truncation. For example,
            // 2,700,000 ns becomes 2 ms.
            TaskInfo taskInfo = new TaskInfo( task.getTaskId(), task.getParentTask() == null ? null : task.getParentTask().getTaskId(), task.getTaskName(), (long) (task.getCost() * 1e-6) );
            taskIdMap.put( task.getTaskId(), taskInfo );
            if (task.getParentTask() == null) {
                // 顶级任务
                taskInfoList.add( taskInfo );
            } else {
                // Children wait until every task has a TaskInfo in taskIdMap. A child is therefore
                // found by its parent even when it was pushed before the parent, as happens with a
                // nested task that stops first.
                childrenTaskStack.push( taskInfo );
            }
        }
        // 处理嵌套任务
        while (!childrenTaskStack.isEmpty()) {
            TaskInfo childTask = childrenTaskStack.pop();
            TaskInfo parentTask = taskIdMap.get( childTask.getParentId() );
            // The parent is looked up among completed or async tasks only; a child whose parent
            // was never stopped has no entry here, and is reported as a top-level task.
            if (parentTask == null) {
                taskInfoList.add( childTask );
            } else {
                // Children are attached to the shared TaskInfo objects, so the tree is complete
                // regardless of order. A parent that is itself a child carries its own children
                // along when it is attached later.
                parentTask.getChildren().add( childTask );
            }
        }
        // Popping the deque reverses push order, so children are sorted back into start order
        // here. The top-level list is not sorted and keeps its completion order.
        this.sortChild( taskInfoList );
        // 任务总耗时毫秒
        Long totalTime = (long) ((System.nanoTime() - this.startTimeNanoTime) * 1e-6);
        TaskStatisticalInfo taskStatisticalInfo = new TaskStatisticalInfo();
        taskStatisticalInfo.setTaskDetails( taskInfoList );
        taskStatisticalInfo.setTotalMillisecond( totalTime );
        return taskStatisticalInfo;
    }

    private void sortChild(Collection<TaskInfo> taskInfos) {
        for (TaskInfo taskInfo : taskInfos) {
            if (taskInfo.getChildren().size() > 1) {
                // Ascending task id matches start order, because every id comes from idOrder.
                taskInfo.getChildren().sort( (t1, t2) -> t1.getTaskId() - t2.getTaskId() );
                this.sortChild( taskInfo.getChildren() );
            }
        }
    }

    /**
     * 启动。
     *
     * @param stopWatch 停表
     * @param name      名字
     */
    public static void start(NestedStopWatch stopWatch, String name) {
        // Callers can time steps with an optional stopwatch, because a null stopwatch makes this
        // call do nothing.
        if (stopWatch != null) {
            stopWatch.start( name );
        }
    }

    /**
     * 停止。
     *
     * @param stopWatch 停表
     */
    public static void stop(NestedStopWatch stopWatch) {
        if (stopWatch != null) {
            stopWatch.stop();
        }
    }

    public Integer getIdOrder() {
        // Returns the last id issued, or -1 when no counter exists.
        if (idOrder == null) { return -1; }
        return idOrder.get();
    }

    public void setIdOrder(Integer idOrder) {
        // A null value resets the counter to 0, so the next task gets id 1 from incrementAndGet.
        // An existing counter object is updated in place.
        if (idOrder == null) {
            idOrder = 0;
        }
        if (this.idOrder != null) {
            this.idOrder.set( idOrder );
        } else {
            this.idOrder = new AtomicInteger( idOrder );
        }
    }

    // The live stack is returned, so changes the caller makes to it affect later reports.
    public Stack<Task> getCompletedTasks() {
        return completedTasks;
    }

    public Task getRunningTask() {
        return runningTask;
    }

    public void setRunningTask(Task runningTask) {
        this.runningTask = runningTask;
    }

    public Map<Integer, Task> getParallelTask() {
        return parallelTask;
    }

    public void setParallelTask(Map<Integer, Task> parallelTask) {
        this.parallelTask = parallelTask;
    }

    public AtomicBoolean getTaskEnd() {
        return taskEnd;
    }

    public void setTaskEnd(AtomicBoolean taskEnd) {
        this.taskEnd = taskEnd;
    }

    /**
     * 表示一个计时任务
     */
    public static class Task implements Serializable {

        /**
         * 父任务
         */
        @Setter
        private Task parentTask;

        /**
         * 任务名称
         */
        @Setter
        private String taskName;

        /**
         * 任务名称标签id
         */
        @Setter
        private Long taskNameLabelId;

        /**
         * 任务开始时间。
         */
        @Setter
        private Long startTime = System.nanoTime();

        /**
         * 任务结束时间。
         */
        @Setter
        private Long endTime = null;

        /**
         * 任务 Cost，单位：ns 纳秒。
         */
        @Setter
        private Long cost;

        /**
         * 是否正在运行。
         */
        @Setter
        private Boolean isRunning;

        /**
         * 任务 id。
         */
        @Setter
        private Integer taskId;

        /**
         * 是异步。
         */
        @Setter
        private Boolean async;

        /**
         * One formatter is shared by all tasks and groups digits in threes; for example, 1234567
         * is rendered as 1,234,567.
         */
        private static final DecimalFormat TIME_FORMATTER = new DecimalFormat("#,###");

        static {
            // 每3个数字增加一个逗号，如 1,000
            TIME_FORMATTER.setGroupingSize(3);
            TIME_FORMATTER.setDecimalSeparatorAlwaysShown(false);
        }


        /**
         * 实例化一个新任务。
         */
        public Task() {
            // Constructing a task starts it: the field initializer sets startTime from
            // System.nanoTime, and isRunning begins as true.
            this.taskName = "";
            this.isRunning = true;
        }

        public void stop() {
            // Only the first stop, or an end time set earlier through the setter, fixes endTime. A
            // repeated stop therefore keeps the original cost.
            if (this.endTime == null) {
                this.endTime = System.nanoTime();
            }
            this.isRunning = false;
            this.cost = this.endTime - this.startTime;
        }
        

        /**
         * 获取此任务执行时间间隔(ns)
         *
         * @return 总执行时间
         */
        public long getDurationNanos() {
            // For a running task this is the time elapsed so far, so prettyPrint also works on
            // tasks that are not yet stopped.
            if (this.endTime != null) {
                return this.endTime - this.startTime;
            } else {
                return System.nanoTime() - this.startTime;
            }
        }

        /**
         * 生成任务执行时间报告，按指定的格式美化输出
         *
         * @param indentLevel 缩进的级数，1表示在前面加2个空格，2表示加4个空格，以此内推
         * @return 指定格式报表字符串
         */
        public String prettyPrint(int indentLevel) {

            StringBuilder sb = new StringBuilder();
            // indentLevel 2 gives four spaces. The duration printed here is in nanoseconds, unlike
            // the millisecond costs in TaskInfo.
            String indent = StringUtils.repeat("  ", indentLevel);
            sb.append(indent).append("Task(").append(taskName)
                    .append("): duration=").append(TIME_FORMATTER.format( getDurationNanos()))
                    .append("ns");
            return sb.toString();
        }

        @Override
        public String toString() {
            // taskStatistical uses this text in its message for a synchronous task that is still
            // running.
            return JSONUtil.stringify( this );
        }


        public Task getParentTask() {
            return parentTask;
        }

        public String getTaskName() {
            return taskName;
        }

        public Long getTaskNameLabelId() {
            return taskNameLabelId;
        }

        public Long getStartTime() {
            return startTime;
        }

        public Long getEndTime() {
            return endTime;
        }

        public Long getCost() {
            return cost;
        }

        public Boolean getIsRunning() {
            return isRunning;
        }

        public Integer getTaskId() {
            return taskId;
        }

        public Boolean getAsync() {
            return async;
        }

        /**
         * Trace of a remote call made while this task ran, attached so it shows with the task.
         */
        private Object attachTraceInfo;

        public Object getAttachTraceInfo() {
            return attachTraceInfo;
        }

        public void setAttachTraceInfo(Object attachTraceInfo) {
            this.attachTraceInfo = attachTraceInfo;
        }
    }

    // This is the result of taskStatistical: the root task nodes plus the total milliseconds since
    // the stopwatch was created.
    @Getter
    public static class TaskStatisticalInfo implements Serializable {

        private List<TaskInfo> taskDetails;

        private Long totalMillisecond;

        public void setTaskDetails(List<TaskInfo> taskDetails) {
            this.taskDetails = taskDetails;
        }

        public void setTotalMillisecond(Long totalMillisecond) {
            this.totalMillisecond = totalMillisecond;
        }
    }

    // This is the report node that taskStatistical builds. costTime is in milliseconds, and
    // parentId only links nodes together, because it is left out of the JSON.
    @Getter
    public static class TaskInfo implements Serializable {
        // 任务id
        @Setter
        private Integer taskId;
        // 任务父Id
        @Setter
        @JsonIgnore
        private Integer parentId;
        // 任务描述
        @Setter
        private String taskName;
        // 任务耗时
        @Setter
        private Long costTime;
        // 子任务
        @Setter
        private List<TaskInfo> children;

        public TaskInfo() {
            this.children = new ArrayList<>();
        }

        public TaskInfo(Integer taskId, Integer parentId, String taskName, Long costTime) {
            this.taskId = taskId;
            this.taskName = taskName;
            this.costTime = costTime;
            this.parentId = parentId;
            this.children = new ArrayList<>();
        }

        @Override
        public String toString() {
            return JSONUtil.stringify( this );
        }


    }

    /** The running task of the given stopwatch; null when there is no stopwatch. */
    public static Task getRunningTask(NestedStopWatch stopWatch) {
        return stopWatch == null ? null : stopWatch.getRunningTask();
    }

    /** Starts an async task on the given stopwatch; null when there is no stopwatch. */
    public static Integer startAsyncTask(NestedStopWatch stopWatch, String name, Task parentTask) {
        // Returns null when there is no stopwatch and -1 once async tasks are closed;
        // stopAsyncTask ignores both values.
        return stopWatch == null ? null : stopWatch.startAsyncTask( name, parentTask );
    }

    /** Stops an async task of the given stopwatch, if there is one. */
    public static void stopAsyncTask(NestedStopWatch stopWatch, Integer taskId) {
        if (stopWatch != null) {
            stopWatch.stopAsyncTask( taskId );
        }
    }
}
