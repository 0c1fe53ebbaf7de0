package com.zalmevel.ebuilder.form.common.service;

import com.zalmevel.ebuilder.form.common.entity.common.KeyValue;
import com.zalmevel.ebuilder.form.common.entity.common.StatusMsg;

import java.util.List;

/**
 * What the e-builder task server offers the form engine for mail: the public mail accounts and
 * sending a mail.
 */
public interface EbuilderFormEmailService {

    List<KeyValue> getMailPublicAccountList(Long resourceId, String tenantKey);

    StatusMsg send(String subject, String contentHtml, String receiveMailAccounts, Long senderMailAccountId, String tenantKey);
}
