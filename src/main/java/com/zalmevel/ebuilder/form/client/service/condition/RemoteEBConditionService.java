package com.zalmevel.ebuilder.form.client.service.condition;

import com.zalmevel.ebuilder.form.client.entity.condition.EBConditionCheckDto;
import com.zalmevel.ebuilder.form.client.entity.condition.EBConditionCheckResult;

/**
 * 给跨模块使用的条件校验接口
 *
 */
public interface RemoteEBConditionService {


    /**
     * 说明：  条件校验 支持跨模块
     * 单独抽出来， 对外 屏蔽交叉模块使用的复杂度
     * @param conditionCheckDto 参数
     */
    EBConditionCheckResult checkCondtition(EBConditionCheckDto conditionCheckDto);

}
