// Stand-in for the platform's operation-log (elog) library: names the module/function of a log table.
package com.zalmevel.common.elog.annotation;

import java.lang.annotation.*;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ElogTable {

    String module() default "";

    String function() default "";
}
