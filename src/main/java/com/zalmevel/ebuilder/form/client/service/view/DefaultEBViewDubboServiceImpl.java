/*
 * Fallback view service: looking up views by object id yields null, and creating a view page does
 * nothing, for every input.
 */
package com.zalmevel.ebuilder.form.client.service.view;

import com.zalmevel.ebuilder.form.client.entity.view.BaseViewInfo;
import com.zalmevel.ebuilder.form.client.entity.view.ViewTypeEnum;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public class DefaultEBViewDubboServiceImpl implements EBViewDubboService {
    @Override
    public Map<ViewTypeEnum, List<BaseViewInfo>> getViewListByObjId(Long objId, SimpleEmployee simpleEmployee) {
        // Null rather than an empty map, whatever the object id or employee.
        return null;
    }

    /**
     * Creates no page and throws nothing.
     */
    @Override
    public void createViewPage(EbPageViewCreateDto ebPageViewCreateDto,SimpleEmployee simpleEmployee) {
    }
}
