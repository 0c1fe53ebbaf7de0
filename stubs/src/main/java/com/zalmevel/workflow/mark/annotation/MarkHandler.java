// Stand-in for MarkHandler of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.annotation;

import com.zalmevel.workflow.common.constant.ModuleType;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER})
public @interface MarkHandler {
    ModuleType moduleType();
}
