package com.zalmevel.ebuilder.form.core.service;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

/**
 * Runs a list of update wrappers one after the other.
 */
public interface EbUpdateBatchService<T> extends IService<T> {

    /** True when every update changed a row. */
    default boolean updateBatch(List<UpdateWrapper<T>> wrappers) {
        boolean ok = true;
        for (UpdateWrapper<T> wrapper : wrappers) {
            // &= runs every update even after one fails; an empty list gives true.
            ok &= update(wrapper);
        }
        return ok;
    }
}
