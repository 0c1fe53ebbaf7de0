/*
 * Fallback implementation: excute does nothing, and executeAction defers to the interface default.
 */
package com.zalmevel.ebuilder.form.client.customjavacode.rest;

import com.zalmevel.ebuilder.form.client.entity.customjavacode.CustomJavaCodeDto;
import com.zalmevel.ebuilder.form.client.entity.customjavacode.CustomJavaParam;

public class DefaultEbuilderObjActionRest implements EbuilderObjActionRest {
	@Override
	public void excute(CustomJavaCodeDto customJavaCodeDto) {
	}

	@Override
	public CustomJavaParam executeAction(CustomJavaCodeDto customJavaCodeDto) {
		// Calls the interface's default body explicitly, which yields null.
		return EbuilderObjActionRest.super.executeAction(customJavaCodeDto);
	}
}
