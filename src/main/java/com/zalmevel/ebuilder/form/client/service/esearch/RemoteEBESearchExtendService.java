package com.zalmevel.ebuilder.form.client.service.esearch;

import com.zalmevel.ebuilder.form.client.entity.esearch.EBESearchExtendDto;
import com.zalmevel.ebuilder.form.client.entity.esearch.EBESearchExtendReq;

/**
 * Full-text search extension that a module serves for form data (called over RPC).
 */
public interface RemoteEBESearchExtendService {

    /**
     * One request object in, one result out, so new inputs can go into EBESearchExtendReq without
     * changing this signature.
     */
    EBESearchExtendDto getEsearchExtend(EBESearchExtendReq req);
}
