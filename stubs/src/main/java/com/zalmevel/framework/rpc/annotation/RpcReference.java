// Stand-in for the platform's RPC framework: marks a field that is handed the service of another server. In this
// program every service is a bean of the same application; RpcReferenceBeanPostProcessor sets the field to it.
package com.zalmevel.framework.rpc.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface RpcReference {

    String group() default "";

    /** milliseconds; kept for the callers, the in-process call has no timeout */
    int timeout() default 0;
}
