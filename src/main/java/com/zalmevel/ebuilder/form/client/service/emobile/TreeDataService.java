package com.zalmevel.ebuilder.form.client.service.emobile;

/**
 * Tree data of forms for the mobile components; an RPC service of the form server, looked up per
 * application (no caller uses a member of it yet).
 */
public interface TreeDataService {
}
