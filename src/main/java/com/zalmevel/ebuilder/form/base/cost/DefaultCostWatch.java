/*
 * Times a unit of work with an EbStopWatch kept in the STOP_WATCH holder from CostWatch and
 * renders it as text. The id constructor or newInstance builds a new stopwatch and passes it to
 * CostWatch.setStopWatch. The instance prettyPrint then reads the holder, formats it and clears
 * it. The static prettyPrint formats a TaskInfo snapshot and never touches the holder.
 */
package com.zalmevel.ebuilder.form.base.cost;

import com.zalmevel.ebuilder.form.base.entity.list.CostWatch;
import com.zalmevel.ebuilder.form.common.utils.EbStopWatch;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCostWatch implements CostWatch {
    private static final Logger logger = LoggerFactory.getLogger(DefaultCostWatch.class);

    public DefaultCostWatch(){}
    /**
     * Only this constructor creates a stopwatch; the no-arg constructor leaves the holder as it
     * is.
     */
    public DefaultCostWatch(String stopWatchId) {
        CostWatch.setStopWatch(new EbStopWatch(stopWatchId));
    }

    public static DefaultCostWatch newInstance(String stopWatchId) {
        return new DefaultCostWatch(stopWatchId);
    }

    /**
     * A null snapshot gives "". Formatting errors are logged and the partial text is returned, so
     * a null detail list yields only the header. For example, id "save" with 12 ms in total, and
     * task "load" run twice for 5 ms with a max of 3, gives "StopWatch 'save': running time
     * (millis) = 12" and "[load]: timeMillis:[5], count:[2], maxTimeMillis:[3]", each ending in a
     * newline.
     */
    public static String prettyPrint(EbStopWatch.TaskInfo taskInfo) {
        StringBuilder sb = new StringBuilder();
        try {
            if (taskInfo == null) {
                return "";
            }
            String id = taskInfo.getId();
            String runningTime = Util.null2String(taskInfo.getTotalTimeMillis());
            sb.append("StopWatch '").append(id).append("'").append(": running time (millis) = ").append(runningTime).append("\n");
            List<EbStopWatch.TaskDetailInfo> taskDetail = taskInfo.getTaskDetail();
            for (EbStopWatch.TaskDetailInfo detailInfo : taskDetail) {
                sb.append("[").append(detailInfo.getTaskName()).append("]:")
                        .append(" timeMillis:[").append(detailInfo.getTimeMillis()).append("],")
                        .append(" count:[").append(detailInfo.getCount()).append("],")
                        .append(" maxTimeMillis:[").append(detailInfo.getMaxTimeMillis()).append("]")
                        .append("\n");
            }
        } catch (Exception e) {
            logger.error("prettyPrint err", e);
        }
        return sb.toString();
    }

    /**
     * A stopwatch with no recorded tasks is reported as null, the same as no stopwatch at all.
     * Unlike prettyPrint, this method does not clear the holder.
     */
    public EbStopWatch getStopWatch() {
        EbStopWatch stopWatch = STOP_WATCH.get();
        if (stopWatch == null || stopWatch.getTaskCount() == 0) {
            return null;
        }
        return stopWatch;
    }

    /**
     * Uses the same header and line format as the static version but reads the held stopwatch. It
     * skips the detail lines when the detail info or its list is empty, and it lets exceptions
     * propagate. The finally block clears the holder on every path, including the early "" return,
     * so a second call returns "".
     */
    public String prettyPrint() {
        StringBuilder sb = new StringBuilder();
        try {
            EbStopWatch stopWatch = STOP_WATCH.get();
            if (stopWatch == null || stopWatch.getTaskCount() == 0) {
                return "";
            }
            String id = stopWatch.getId();
            String runningTime = Util.null2String(stopWatch.getTotalTimeMillis());
            sb.append("StopWatch '").append(id).append("'").append(": running time (millis) = ").append(runningTime).append("\n");
            EbStopWatch.TaskInfo taskDetailInfo = stopWatch.getTaskDetailInfo();
            if (Util.isNotEmpty(taskDetailInfo) && Util.isNotEmpty(taskDetailInfo.getTaskDetail())) {
                List<EbStopWatch.TaskDetailInfo> taskDetail = taskDetailInfo.getTaskDetail();
                for (EbStopWatch.TaskDetailInfo detailInfo : taskDetail) {
                    sb.append("[").append(detailInfo.getTaskName()).append("]:")
                            .append(" timeMillis:[").append(detailInfo.getTimeMillis()).append("],")
                            .append(" count:[").append(detailInfo.getCount()).append("],")
                            .append(" maxTimeMillis:[").append(detailInfo.getMaxTimeMillis()).append("]")
                            .append("\n");
                }
            }
        } finally {
            STOP_WATCH.remove();
        }

        return sb.toString();
    }

}
