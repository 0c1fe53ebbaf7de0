/*
 * Provides null2String: null becomes an empty string, anything else its toString().
 */
package com.zalmevel.ebuilder.form.installer;

import org.springframework.stereotype.Component;

@Component
public class EbCommonImportPermissionUtil {

    public String null2String(Object s) {
        return s == null ? "" : s.toString();
    }
}
