/*
 * Returns the "appid" entry. A missing key gives the text "null".
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.form.client.service.archives;

import java.util.Map;

public class ArchivesCopyService {
    public static String startCopy(Map<String, Object> params){
        return params.get("appid") + "";
    }
}
