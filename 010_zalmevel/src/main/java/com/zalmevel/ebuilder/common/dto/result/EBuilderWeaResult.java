/*
 * Rebuilds a WeaResult as this subclass by copying its code, data, fail flag, message, out error
 * code and status, then attaches the caller's stopwatch summary as a trace.
 */
package com.zalmevel.ebuilder.common.dto.result;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.dto.TraceableDto;
import com.zalmevel.ebuilder.common.util.NestedStopWatch;

import java.io.Serializable;

/**
 * e-builder接口信息结果类
 *
 */
public class EBuilderWeaResult<T> extends WeaResult<T> implements Serializable {

    /**
     * Holds whatever taskStatistical returns, and stays null when no stopwatch was present.
     */
    private Object trace;

    public static <T> EBuilderWeaResult<T> success(WeaResult<T> weaResult, TraceableDto traceableDto) {
        EBuilderWeaResult<T> result = new EBuilderWeaResult<>();
        result.setCode(weaResult.getCode());
        result.setData(weaResult.getData());
        result.setFail(weaResult.isFail());
        result.setMsg(weaResult.getMsg());
        result.setOutErrorCode(weaResult.getOutErrorCode());
        result.setStatus(weaResult.isStatus());
        NestedStopWatch nestedStopWatch = traceableDto.getNestedStopWatch();
        // The setter on TraceableDto can leave the stopwatch null; trace is then simply left
        // unset.
        if (nestedStopWatch != null) {
            result.setTrace(nestedStopWatch.taskStatistical());
        }
        return result;
    }

    public Object getTrace() {
        return trace;
    }

    public void setTrace(Object trace) {
        this.trace = trace;
    }
}
