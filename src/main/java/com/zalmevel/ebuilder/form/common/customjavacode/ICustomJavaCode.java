package com.zalmevel.ebuilder.form.common.customjavacode;

import java.util.Map;

/**
 * Implementations receive the caller's parameter map; the result type is left open.
 */
public interface ICustomJavaCode {

    /**
     * 执行定制java
     * @param param 参数
     * @return 执行结果
     */
    public Object execute(Map<String,Object> param);
}
