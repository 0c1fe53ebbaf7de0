/*
 * Copies a WeaResult into an e-builder response that can also carry a trace, which is the output
 * of NestedStopWatch.taskStatistical(). The success overloads chain into one another: a
 * ServiceResult is wrapped in WeaResult.success, then passed on as its own TraceableDto. Its
 * stopwatch is then read and summarised into the trace. A null DTO or null stopwatch skips the
 * trace and leaves it null.
 */
package com.zalmevel.ebuilder.common.dto.result;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.ebuilder.common.dto.TraceableDto;
import com.zalmevel.ebuilder.common.util.NestedStopWatch;

import java.io.Serializable;

/**
 * e-builder 使用的统一返回
 */
public class EBuilderWeaResult<T> extends WeaResult<T> implements Serializable {

    /**
     * 计时器统计结果的展示
     */
    private Object trace;

    /**
     * Copies code, data, fail flag, message, out error code and status one field at a time. A
     * WeaResult that reports failure keeps those flags here despite the method name.
     */
    public static <T> EBuilderWeaResult<T> success(WeaResult<T> weaResult) {
        EBuilderWeaResult<T> eBuilderWeaResult = new EBuilderWeaResult<>();
        eBuilderWeaResult.setCode(weaResult.getCode());
        eBuilderWeaResult.setData(weaResult.getData());
        eBuilderWeaResult.setFail(weaResult.isFail());
        eBuilderWeaResult.setMsg(weaResult.getMsg());
        eBuilderWeaResult.setOutErrorCode(weaResult.getOutErrorCode());
        eBuilderWeaResult.setStatus(weaResult.isStatus());
        return eBuilderWeaResult;
    }

    public static <T> EBuilderWeaResult<T> success(WeaResult<T> weaResult, NestedStopWatch nestedStopWatch) {
        EBuilderWeaResult<T> eBuilderWeaResult = success(weaResult);
        if (nestedStopWatch != null) {
            //设置trace
            eBuilderWeaResult.setTrace(nestedStopWatch.taskStatistical());
        }
        return eBuilderWeaResult;
    }

    /**
     * A TraceableDto built with createStopWatch false has a null stopwatch, and the next overload
     * then leaves the trace unset.
     */
    public static <T> EBuilderWeaResult<T> success(WeaResult<T> weaResult, TraceableDto traceableDto) {
        if (traceableDto != null) {
            return success(weaResult, traceableDto.getNestedStopWatch());
        }
        return success(weaResult);
    }

    /**
     * ServiceResult extends TraceableDto, so the call below resolves to the TraceableDto overload
     * with serviceResult as both data source and timer source.
     */
    public static <T> EBuilderWeaResult<T> success(ServiceResult<T> serviceResult) {
        WeaResult<T> weaResult = WeaResult.success(serviceResult.getResult());
        return success(weaResult, serviceResult);
    }

    /**
     * Code and message come from the enum, both flags are set to false and the trace stays null.
     */
    public static <T> EBuilderWeaResult<T> fail(WeaResultCodeEnum resultCodeEnum) {
        EBuilderWeaResult<T> eBuilderWeaResult = new EBuilderWeaResult<T>();
        eBuilderWeaResult.setCode(resultCodeEnum.getCode());
        eBuilderWeaResult.setMsg(resultCodeEnum.getMsg());
        eBuilderWeaResult.setStatus(false);
        eBuilderWeaResult.setFail(false);
        return eBuilderWeaResult;
    }

    public Object getTrace() {
        return trace;
    }

    public void setTrace(Object trace) {
        this.trace = trace;
    }
}
