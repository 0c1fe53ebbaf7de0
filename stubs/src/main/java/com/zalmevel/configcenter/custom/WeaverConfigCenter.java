// Stand-in for the config-center client annotation (not in this repository); members as the parts use them.
package com.zalmevel.configcenter.custom;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the config-center property files a class reads. This program reads its settings from
 * application.yml, so the annotation only records them.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface WeaverConfigCenter {

    ConfigProperty[] sources() default {};

    @Target({})
    @Retention(RetentionPolicy.RUNTIME)
    @interface ConfigProperty {
        String dataId();

        String group() default "DEFAULT_GROUP";

        String refresh() default "false";
    }
}
