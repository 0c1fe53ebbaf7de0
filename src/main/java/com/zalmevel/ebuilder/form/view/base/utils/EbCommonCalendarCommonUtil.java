/*
 * Holds one shared public static string field, set to "contenteditable", on a Spring component.
 */
package com.zalmevel.ebuilder.form.view.base.utils;

import org.springframework.stereotype.Component;

/**
 * @ClassName : EbCommonCalendarCommonUtil
 */
@Component
public class EbCommonCalendarCommonUtil {

    public static  String dn_prefixContainsStr = "contenteditable";

}
