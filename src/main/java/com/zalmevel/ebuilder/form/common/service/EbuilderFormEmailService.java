package com.zalmevel.ebuilder.form.common.service;

import com.zalmevel.ebuilder.form.common.entity.common.KeyValue;
import com.zalmevel.ebuilder.form.common.entity.common.StatusMsg;

import java.util.List;

/**
 * What the e-builder task service (RPC group "ebuildertask") offers the form engine for mail: the
 * public mail accounts that may send, and sending a mail from one of them.
 */
public interface EbuilderFormEmailService {

    /** The public mail accounts (id and name) the user may send from. */
    List<KeyValue> getMailPublicAccountList(Long resourceId, String tenantKey);

    /** Sends an HTML mail to the given accounts (comma separated) from a public account. */
    StatusMsg send(String subject, String contentHtml, String receiveMailAccounts, Long senderMailAccountId, String tenantKey);
}
