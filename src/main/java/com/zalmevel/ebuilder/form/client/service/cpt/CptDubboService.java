/*
 * Declares a single remote call that builds a JSON object from a user and an apid.
 */
package com.zalmevel.ebuilder.form.client.service.cpt;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.teams.security.user.User;

/**
 * 资产远程调用
 *
 */
public interface CptDubboService {
    JSONObject initField(User user, Long apid);
}
