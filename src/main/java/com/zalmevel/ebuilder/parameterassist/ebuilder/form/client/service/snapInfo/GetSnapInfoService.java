/*
 * Returns the application id passed in, converted through StringUtils.toString; the list of ids is
 * never read.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.form.client.service.snapInfo;

import com.zalmevel.ebuilder.form.common.utils.StringUtils;

import java.util.List;

public class GetSnapInfoService {
	public static String getSnapInfo(List<String> listIds, String appId) {
        return StringUtils.toString(appId);
    }
}
