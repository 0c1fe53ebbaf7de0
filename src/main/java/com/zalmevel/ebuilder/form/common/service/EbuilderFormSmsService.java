package com.zalmevel.ebuilder.form.common.service;

import com.zalmevel.ebuilder.form.common.entity.common.StatusMsg;

/**
 * What the e-builder task service (RPC group "ebuildertask") offers the form engine for text
 * messages: sending a message of a template type to a phone number.
 */
public interface EbuilderFormSmsService {

    /** Sends the template message typeCode, filled with args, to tel for a business record. */
    StatusMsg send(String[] args, String tel, String typeCode, String businessId, String tenantKey);
}
