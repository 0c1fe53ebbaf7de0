/*
 * Lists the two values that the layoutValidType field of a distribution can hold. By default
 * Jackson writes the constant name rather than its ordinal, so renaming a constant changes the
 * JSON that clients see.
 */
package com.zalmevel.ebuilder.form.common.entity.distribute;

public enum DisLayoutValidType {
	independenceSet,
	/**
	 * 跟随表单布局管理的权限
	 */
	onLayoutPermission;
}
