/*
 * Internal service return value that pairs a result of type T with the stopwatch inherited from
 * TraceableDto.
 */
package com.zalmevel.ebuilder.common.dto.result;

import com.zalmevel.ebuilder.common.dto.TraceableDto;
import com.zalmevel.ebuilder.common.util.NestedStopWatch;

import java.io.Serializable;

/**
 * 内部统一返回
 */
public class ServiceResult<T> extends TraceableDto implements Serializable {

    private T result;

    public ServiceResult() {
    }

    public ServiceResult(T result) {
        this.result = result;
    }

    /**
     * The implicit super() has already created a fresh stopwatch, and this call replaces it with
     * the caller's, so the result carries the caller's timer instead.
     */
    public ServiceResult(T result, NestedStopWatch nestedStopWatch) {
        this.result = result;
        super.setNestedStopWatch(nestedStopWatch);
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
