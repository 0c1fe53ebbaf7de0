package com.zalmevel.ebuilder.form.common.base.tableType;

import com.zalmevel.ebuilder.form.common.annotation.TableType;
import com.zalmevel.ebuilder.form.common.enums.TableTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper;

import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * Picks, among the beans of a service type, the implementation marked @TableType for one table type:
 * ObjHelperBuilder.getBuilder(TableTypeEnum.physical).build(EbConditionBuildService.class).
 */
public class ObjHelperBuilder {

    private final TableTypeEnum tableType;

    private ObjHelperBuilder(TableTypeEnum tableType) {
        this.tableType = tableType;
    }

    public static ObjHelperBuilder getBuilder(TableTypeEnum tableType) {
        return new ObjHelperBuilder(tableType);
    }

    /**
     * The bean of the type whose class carries @TableType of this builder's table type, or null.
     */
    public <T> T build(Class<T> serviceType) {
        ApplicationContext context = ApplicationContextHelper.getApplicationContext();
        // With no context there is no bean to pick from, so null is returned rather than failing.
        if (context == null) {
            return null;
        }
        Map<String, T> beans = context.getBeansOfType(serviceType);
        for (T bean : beans.values()) {
            // The annotation is read from the target class, since a proxy's own class may not
            // carry it.
            TableType annotation = org.springframework.aop.support.AopUtils.getTargetClass(bean).getAnnotation(TableType.class);
            // The first match wins; if two beans carry the same table type, map order decides.
            if (annotation != null && annotation.value() == tableType) {
                return bean;
            }
        }
        return null;
    }
}
