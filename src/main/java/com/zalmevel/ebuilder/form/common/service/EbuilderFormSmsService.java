package com.zalmevel.ebuilder.form.common.service;

import com.zalmevel.ebuilder.form.common.entity.common.StatusMsg;

/**
 * What the e-builder task server offers the form engine for text messages: sending one.
 */
public interface EbuilderFormSmsService {

    StatusMsg send(String[] args, String tel, String typeCode, String businessId, String tenantKey);
}
