/*
 * Keys a page-template lookup on the template id, giving "null" for a null id.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.designer.api.rest;

public class PageTemplateRest {

	public static String getById(Long pageTemplateId, String tenantKey) {
		return String.valueOf(pageTemplateId);
	}

}
