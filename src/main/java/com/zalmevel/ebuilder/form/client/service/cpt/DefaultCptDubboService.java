/*
 * initField ignores both the user and the apid and returns null rather than a JSONObject.
 */
package com.zalmevel.ebuilder.form.client.service.cpt;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.teams.security.user.User;

public class DefaultCptDubboService implements CptDubboService {
    @Override
    public JSONObject initField(User user, Long apid) {
        return null;
    }
}
