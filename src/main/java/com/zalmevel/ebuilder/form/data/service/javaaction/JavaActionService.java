package com.zalmevel.ebuilder.form.data.service.javaaction;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.base.request.javaaction.JavaActionRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * java动作接口类
 *
 */
public interface JavaActionService {
     /**
     * 执行java动作
     *
     */
    JSONObject doCustomAction(JavaActionRequest request,SimpleEmployee user);
}
