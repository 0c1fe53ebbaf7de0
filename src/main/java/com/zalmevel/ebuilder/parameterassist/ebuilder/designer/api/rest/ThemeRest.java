/*
 * Maps theme lookups to the default business id; themeId, objId and objType do not change the
 * returned value.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.designer.api.rest;

import com.zalmevel.ebuilder.common.enums.ObjType;
import com.zalmevel.ebuilder.common.util.EBBusinessUtil;

public class ThemeRest {

	public static String getThemeCssById(Long themeId, Long objId, ObjType objType) {
		return EBBusinessUtil.getDefaultBusinessId();
	}

	public static String getThemeById(Long themeId) {
		return EBBusinessUtil.getDefaultBusinessId();
	}
}
