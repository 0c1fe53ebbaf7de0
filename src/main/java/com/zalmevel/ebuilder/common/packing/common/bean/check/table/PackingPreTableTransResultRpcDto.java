/*
 * Serializable holder for a transfer check result: a cycle flag, three cache-location strings, a
 * WeaResult subclass, a message and a status flag. Lombok supplies the getters, builder and both
 * constructors, and the hand-written setters return this so calls can be chained.
 */
package com.zalmevel.ebuilder.common.packing.common.bean.check.table;

import com.zalmevel.common.base.entity.result.WeaResult;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * ?????????
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class PackingPreTableTransResultRpcDto implements Serializable {

    /**
     * Keeping this value fixed lets instances that were serialized earlier still deserialize after
     * compatible field changes; change it only when the serialized form must break.
     */
    private static final long serialVersionUID = -1869893239356302569L;
    private boolean needCycle;
    /**
     * ???????????
     */
    private String cycleCacheModule;
    /**
     * ???????????k
     */
    private String cycleCacheKey;
    /**
     * ???????????k
     */
    private String cycleCacheIndex;
    /**
     * ????????
     */
    private Class<? extends WeaResult> cycleCacheClass;
    /**
     * ???????????????Á???????
     */
    private String msg;

    private boolean transStatus;

    public PackingPreTableTransResultRpcDto setNeedCycle(final boolean needCycle) {
        this.needCycle = needCycle;
        return this;
    }

    public PackingPreTableTransResultRpcDto setCycleCacheModule(final String cycleCacheModule) {
        this.cycleCacheModule = cycleCacheModule;
        return this;
    }

    public PackingPreTableTransResultRpcDto setCycleCacheKey(final String cycleCacheKey) {
        this.cycleCacheKey = cycleCacheKey;
        return this;
    }

    public PackingPreTableTransResultRpcDto setCycleCacheIndex(final String cycleCacheIndex) {
        this.cycleCacheIndex = cycleCacheIndex;
        return this;
    }

    /**
     * The bounded wildcard accepts WeaResult or any subclass of it, so the stored class can be a
     * specific result type.
     */
    public PackingPreTableTransResultRpcDto setCycleCacheClass(final Class<? extends WeaResult> cycleCacheClass) {
        this.cycleCacheClass = cycleCacheClass;
        return this;
    }

    public PackingPreTableTransResultRpcDto setMsg(final String msg) {
        this.msg = msg;
        return this;
    }

    public PackingPreTableTransResultRpcDto setTransStatus(final boolean transStatus) {
        this.transStatus = transStatus;
        return this;
    }
}
