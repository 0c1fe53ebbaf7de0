/*
 * Method-level annotation kept at runtime, so it can be read by reflection when the method runs;
 * an unset operationType is "" and an unset operateMode is OperateModeEnum.REMOTE.
 */
package com.zalmevel.ebuilder.form.remote.log;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * 标记需要记录远程操作日志的方法
 * </pre>
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RemoteOperationLog {
	String operationType() default "";

	OperateModeEnum operateMode() default OperateModeEnum.REMOTE;
}
