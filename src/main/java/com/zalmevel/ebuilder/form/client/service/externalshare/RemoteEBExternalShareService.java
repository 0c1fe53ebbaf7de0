package com.zalmevel.ebuilder.form.client.service.externalshare;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * External share links of form data; an RPC service of the form server.
 */
public interface RemoteEBExternalShareService {

    /**
     * Same parameter types as getSystemFormLevelExternalShareUrl, but this takes a form id and
     * that one an object id, so passing the wrong id still compiles.
     */
    ExternalShareRemoteDTO getSystemFormLevelExternalShareUrlByFormId(Long formId, Long dataId, SimpleEmployee user);

    /** The external share links of the object's data, one per data id. */
    List<ExternalShareRemoteDTO> getSystemFormLevelExternalShareUrlList(Long objId, List<Long> dataIds, SimpleEmployee user);

    ExternalShareRemoteDTO getSystemFormLevelExternalShareUrl(Long objId, Long dataId, SimpleEmployee user);

    /**
     * Takes only the data id, with no form or object id.
     */
    String getSystemExternalShareUrl(Long dataId, SimpleEmployee user);

    /** The link of a distribution of the object's data, with the given url parameters. */
    String getSystemDistributeUrl(Long objId, Long distributeId, Map<String, Object> params, SimpleEmployee user);
}
