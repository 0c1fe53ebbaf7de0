/*
 * Fallback implementation in which checkRight and removeCache both return null instead of a
 * WeaResult, so callers have to handle a null response.
 */
package com.zalmevel.ebuilder.form.client.ebform.app;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public class DefaultEbFormAppDubboService implements EbFormAppDubboService{
    @Override
    public WeaResult<Boolean> checkRight(Long appId, SimpleEmployee loginUser) {
        return null;
    }

    @Override
    public WeaResult<Boolean> removeCache(List<Long> appIds, SimpleEmployee loginUser) {
        return null;
    }
}
