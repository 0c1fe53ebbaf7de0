/*
 * Neither method reads or sends mail: the account-list query returns its resource id as a string,
 * and send always returns the fixed long constant.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.form.common.service;

import com.zalmevel.ebuilder.form.common.utils.Util;

public class EbuilderFormEmailService {

    public static String getMailPublicAccountList(Long resourceId, String tenantKey) {
        return Util.null2String(resourceId);
    }

    public static String send(String subject, String contentHtml, String receiveMailAccounts, Long senderMailAccountId, String tenantKey) {
        return Util.null2String(10000000000000000L);
    }

}
