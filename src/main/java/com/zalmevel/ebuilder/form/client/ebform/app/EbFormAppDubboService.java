/*
 * Contract for checking a login user's right on an id and for removing cached entries for a list
 * of ids, each returning a WeaResult<Boolean>.
 */
package com.zalmevel.ebuilder.form.client.ebform.app;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public interface EbFormAppDubboService {
    WeaResult<Boolean> checkRight(Long formId, SimpleEmployee loginUser);

    WeaResult<Boolean> removeCache(List<Long> appId, SimpleEmployee loginUser);//移除缓存
}
