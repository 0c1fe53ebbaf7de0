// Stand-in for the platform's authority library: marks a controller's permission rule; publicPermission = open to
// every signed-in user. Nothing checks it in this program.
package com.zalmevel.common.authority.annotation;

import java.lang.annotation.*;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface WeaPermission {

    boolean publicPermission() default false;
}
