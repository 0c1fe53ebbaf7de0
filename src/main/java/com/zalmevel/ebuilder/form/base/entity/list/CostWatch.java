/*
 * Lets implementing types report timings from a stop watch kept per thread in a static
 * ThreadLocal, so all implementors on one thread share one watch. A caller stores a watch with
 * setStopWatch; getCost or prettyPrint then reads it and removes it in a finally block. Only the
 * first read after a store sees the timings, and later reads give null or an empty string.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalmevel.ebuilder.form.common.utils.EbStopWatch;
import com.zalmevel.ebuilder.form.common.utils.Util;

public interface CostWatch {
    public static final ThreadLocal<EbStopWatch> STOP_WATCH = new ThreadLocal<EbStopWatch>();

    @JsonIgnore
    @JSONField(serialize=false)
    public static EbStopWatch getStopWatch() {
        // The fallback watch is built on every call, since Java evaluates arguments first, and
        // this method does not put it into STOP_WATCH.
        return Util.emptyOr(STOP_WATCH.get(), new EbStopWatch());
    }

    @JsonIgnore
    @JSONField(serialize=false)
    public static EbStopWatch setStopWatch(EbStopWatch stopWatch) {
       STOP_WATCH.set(stopWatch);
       return stopWatch;
    }

    @JsonGetter
    @JSONField(serialize=false)
    public default EbStopWatch.TaskInfo getCost() {
        // Jackson writes this as property cost while fastjson skips it, so a Jackson write clears
        // the thread's watch; null when there is no watch or no task.
        try {
            EbStopWatch stopWatch = STOP_WATCH.get();
            if (stopWatch == null || stopWatch.getTaskCount() == 0) {
                return null;
            }
            return stopWatch.getTaskDetailInfo();
        } finally {
            STOP_WATCH.remove();
        }
    }

    /**
     * The timings of this thread's stop watch as text, one line a task; clears the holder.
     */
    public default String prettyPrint() {
        try {
            EbStopWatch stopWatch = STOP_WATCH.get();
            if (stopWatch == null || stopWatch.getTaskCount() == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder("StopWatch '").append(stopWatch.getId())
                    .append("': running time (millis) = ").append(stopWatch.getTotalTimeMillis()).append("\n");
            EbStopWatch.TaskInfo info = stopWatch.getTaskDetailInfo();
            if (info != null && info.getTaskDetail() != null) {
                for (EbStopWatch.TaskDetailInfo detail : info.getTaskDetail()) {
                    sb.append("[").append(detail.getTaskName()).append("]: timeMillis:[").append(detail.getTimeMillis())
                            .append("], count:[").append(detail.getCount()).append("], maxTimeMillis:[")
                            .append(detail.getMaxTimeMillis()).append("]\n");
                }
            }
            return sb.toString();
        } finally {
            STOP_WATCH.remove();
        }
    }
}
