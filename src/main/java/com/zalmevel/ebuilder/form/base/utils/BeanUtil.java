/*
 * Looks up a Spring bean by name through SpringConfigTool and casts it to the requested type.
 */
package com.zalmevel.ebuilder.form.base.utils;

public class BeanUtil {

    public static <T> T getBean(String name, Class<T> requiredType) {
        return (T) SpringConfigTool.getBean(name);
    }

}
