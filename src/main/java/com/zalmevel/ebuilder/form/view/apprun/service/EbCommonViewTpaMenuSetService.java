/*
 * Service contract for view third-party menu settings: one call reads the views allowed for an
 * object, the other saves a request's settings.
 */
package com.zalmevel.ebuilder.form.view.apprun.service;

import com.zalmevel.ebuilder.form.view.apprun.request.ViewTpaMenuSetRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

public interface EbCommonViewTpaMenuSetService {
    /**
     * The result comes back as a string-keyed map, not a typed object.
     */
    public Map<String, Object> getAllowTpaViewList(Long objId, String key, Integer integer, SimpleEmployee employee);

    public boolean saveOrUpdateAllow(ViewTpaMenuSetRequest request, SimpleEmployee employee);
}
