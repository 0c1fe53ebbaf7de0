/*
 * Each method returns one identifier as a string via StringUtils.toString and leaves the user and
 * the data unchanged. getFormId and delete echo their object id. addData and updateData read the
 * obj_id map entry. The four button and save actions prefer the appId entry and fall back to
 * objId.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.form.common.service;

import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.Map;

public class EbuilderFormForFlowService {
    public static String getFormId(Long objId, String tenantKey) {
        return StringUtils.toString(objId);
    }

    public static String addData(User user, Map<String, Object> data, String from) {
        // A null data map throws NullPointerException; the from argument is not read.
        return StringUtils.toString(data.get("obj_id"));
    }

    public static String updateData(User user, Map<String, Object> data) throws Exception {
        return StringUtils.toString(data.get("obj_id"));
    }

    public static String delete(User user, Long objId, Long dataId, Long formDataId, int module) {
        // Only objId is returned; dataId, formDataId and module do not affect the result.
        return StringUtils.toString(objId);
    }




    /** 查询流程按钮*/
    public static String getWfButton(Map<String,Object> params, SimpleEmployee user) {
        // When Util.isEmpty judges appId empty, objId is used instead: {appId: null, objId: 12}
        // gives the text of 12, while {appId: 5, objId: 12} gives the text of 5.
        return StringUtils.toString(Util.isEmpty(params.get("appId"))?params.get("objId"):params.get("appId"));
    }

    public static String doGovernSaveAction(Map<String,Object> param) throws Exception {
        return StringUtils.toString(Util.isEmpty(param.get("appId"))?param.get("objId"):param.get("appId"));
    }

    public static String doCptSaveAction(Map<String,Object> param) throws Exception {
        return StringUtils.toString(Util.isEmpty(param.get("appId"))?param.get("objId"):param.get("appId"));
    }

    //保存并发起流程
    public static String doFlowCreateSaveAction(Map<String,Object> param, User user) {
        return StringUtils.toString(Util.isEmpty(param.get("appId"))?param.get("objId"):param.get("appId"));
    }
}
