package com.zalmevel.ebuilder.form.data.service.esb;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.base.request.esb.RunEsbRequest;
import com.zalmevel.ebuilder.form.base.request.esb.RunVerifyEsbRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * Builds the parameter JSON for an ESB run or for its verification, both on behalf of the given
 * current operator.
 */
public interface EsbActionService {
    /**
     * esb 执行时相关json数据构建
     *
     * @param esbRequest
     * @param employee 当前操作人
     * @return 参数json参数
     */
    JSONObject runEsb(RunEsbRequest esbRequest,SimpleEmployee employee);

    /**
     * esb 验证时相关json数据构建
     *
     * @param esbRequest
     * @param employee 当前操作人
     * @return
     */
    JSONObject runVerifyEsb(RunVerifyEsbRequest esbRequest, SimpleEmployee employee);

}
