/*
 * Parses the target id as JSON text and returns its "id" entry, falling back to "pageId" when that
 * is empty.
 */
package com.zalmevel.ebuilder.parameterassist.datasecurity.remote;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.datasecurity.entity.EncryptSecondAuth;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;

public class DSSecondAuthRemotingService {
    public static String getEncryptSecondAuthSetting(EncryptSecondAuth encryptSecondAuth){
        String targetId = encryptSecondAuth.getTargetId();
        // The target id must hold a JSON object. Text that is not valid JSON makes fastjson throw
        // here.
        JSONObject targetObj = JSONObject.parseObject(targetId);
        String id = StringUtils.toString(targetObj.get("id"));
        // For a target like {"pageId":"9"}, "id" is absent, so the "pageId" value is returned
        // instead.
        if(Util.isEmpty(id)){
            id = StringUtils.toString(targetObj.get("pageId"));
        }
        return id;
    }
}
