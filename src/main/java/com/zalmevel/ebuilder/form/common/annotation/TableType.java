package com.zalmevel.ebuilder.form.common.annotation;

import com.zalmevel.ebuilder.form.common.enums.TableTypeEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the table type a service implementation is built for (see ObjHelperBuilder).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableType {

    TableTypeEnum value();
}
