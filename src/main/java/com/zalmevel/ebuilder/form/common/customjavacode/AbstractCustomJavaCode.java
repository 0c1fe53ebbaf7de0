/*
 * Base for custom Java hooks: execute runs the subclass's doCustomJavaCode and marks failure with
 * a "flag" entry of "false".
 */
package com.zalmevel.ebuilder.form.common.customjavacode;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractCustomJavaCode implements ICustomJavaCode {

    /**
     * 执行定制java，结果含errmsg或出现异常时flag置为false
     * @param param 参数
     * @return 返回结果
     */
    @Override
    public Object execute(Map<String, Object> param) {

        Map<String, String> result = new HashMap<>();
        try {
            result = this.doCustomJavaCode(param);
            if (result.containsKey("errmsg"))
                result.put("flag", "false");
        } catch (Exception e) {
            // When doCustomJavaCode throws, result is still the empty map created above, so the
            // caller gets only {flag=false}; a successful run without errmsg gets no flag added.
            result.put("flag","false");
        }
        return result;
    }

    /**
     * 执行定制java的方法
     * @param param 参数
     * @return 返回结果，返回errmsg字段表示有错误
     */
    public abstract Map<String,String> doCustomJavaCode(Map<String, Object> param) throws Exception;

}
