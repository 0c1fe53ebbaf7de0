/*
 * send returns businessId when Util.isNotEmpty accepts it, otherwise the fixed long constant as a
 * string; the remaining arguments go unread.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.form.common.service;

import com.zalmevel.ebuilder.form.common.utils.Util;

public class EbuilderFormSmsService {

    public static String send(String[] args, String tel, String typeCode, String businessId, String tenantKey) {
        return Util.isNotEmpty(businessId) ? businessId : Util.null2String(10000000000000000L);
    }

}
