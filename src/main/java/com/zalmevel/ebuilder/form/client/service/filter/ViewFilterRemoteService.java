package com.zalmevel.ebuilder.form.client.service.filter;

import com.zalmevel.ebuilder.form.entity.view.list.ViewPersonalFilterDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Map;

/**
 * Personal filters of list views; an RPC service of the form server.
 */
public interface ViewFilterRemoteService {

    ViewPersonalFilterDto getPersonalFilter(Long pageId, String compId, Map<String, Object> componentConfig, SimpleEmployee user);

    /**
     * Returns a ViewPersonalFilterDto, the same type that getPersonalFilter answers with.
     */
    ViewPersonalFilterDto savePersonalFilter(Map<String, Object> componentConfig, ViewPersonalFilterDto personalFilterDto, SimpleEmployee user);
}
