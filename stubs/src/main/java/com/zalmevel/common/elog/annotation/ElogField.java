// Stand-in for the platform's operation-log (elog) library: describes a column of a log table.
package com.zalmevel.common.elog.annotation;

import com.zalmevel.common.elog.dto.DataTypeEnum;

import java.lang.annotation.*;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ElogField {

    String comment() default "";

    DataTypeEnum dataType() default DataTypeEnum.VARCHAR;

    String defaultValue() default "";
}
