package com.zalmevel.ebuilder.form.client.service.tool;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;
import java.util.Set;

/**
 * 系统默认变量替换接口
 * 可处理变量有:
 * 登录账号: '{登录账号}'
 * 部门: '{部门}'
 * 总部: '{总部}'
 * 分部: '{分部}'
 * 上级: '{上级}'
 *
 */
public class DefaultSystemVariableParserServiceImpl implements SystemVariableParserService {

    /**
     * 该接口不提供默认实现
     *
     * @param strVar
     * @return
     */
    @Override
    public WeaResult<String> parse(String strVar,SimpleEmployee simpleEmployee) {
        //不提供默认实现
        return null;
    }

    /**
     * 批量替换自定义变量接口
     *
     * @param variableSet
     * @param simpleEmployee
     * @return
     */
    @Override
    public WeaResult<Map<String,String>> parse(Set<String> variableSet, SimpleEmployee simpleEmployee) {
        // Both overloads return null rather than a WeaResult, so callers must null-check. No
        // variable is ever replaced here.
        return null;
    }
}
