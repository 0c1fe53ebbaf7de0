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
public interface SystemVariableParserService {
    /**
     * 单个自定义变量替换接口
     * @param strVar
     * @return
     */
    WeaResult<String> parse(String strVar, SimpleEmployee simpleEmployee);

    /**
     * 批量替换自定义变量接口
     * @param strVarSet
     * @param simpleEmployee
     * @return
     */
    WeaResult<Map<String,String>> parse(Set<String> strVarSet, SimpleEmployee simpleEmployee);
}
