package com.zalmevel.ebuilder.form.client.service.externalshare;

import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * External share links of form data; an RPC service of the form server.
 */
public interface RemoteEBExternalShareService {

    ExternalShareRemoteDTO getSystemFormLevelExternalShareUrlByFormId(Long formId, Long dataId, SimpleEmployee user);
}
