/*
 * Declares an empty class with no fields or methods.
 */
package com.zalmevel.ebuilder.form.factory;

public class PermissionInfo {
	
}
