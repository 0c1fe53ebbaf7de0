/*
 * Contract for running custom Java code from a CustomJavaCodeDto, either with no result or with a
 * CustomJavaParam returned.
 */
package com.zalmevel.ebuilder.form.client.customjavacode.rest;

import com.zalmevel.ebuilder.form.client.entity.customjavacode.CustomJavaCodeDto;
import com.zalmevel.ebuilder.form.client.entity.customjavacode.CustomJavaParam;

public interface EbuilderObjActionRest {

	/**
	 * 执行自定义Java代码
	 *
	 * @param customJavaCodeDto 自定义Java代码DTO
	 */
	void excute(CustomJavaCodeDto customJavaCodeDto);


	/**
	 * 执行自定义Java代码并返回结果
	 *
	 * @param customJavaCodeDto 自定义Java代码DTO
	 * @return 执行结果
	 */
	default CustomJavaParam executeAction(CustomJavaCodeDto customJavaCodeDto){
		// Implementations that override only excute return null from here.
		return null;
	}
}
