package com.zalmevel.ebuilder.form.common.annotation;

import org.springframework.stereotype.Component;
import com.zalmevel.ebuilder.form.common.enums.TableTypeEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the table type a service implementation is built for (see ObjHelperBuilder); such an implementation is a
 * bean.
 */
@Component
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableType {

    /**
     * Readable at runtime through the RUNTIME retention. value() is not an array, so each class
     * names exactly one table type.
     */
    TableTypeEnum value();
}
