/*
 * Contract that the view manager hands out for each view type: creating, listing, renaming and
 * inspecting a view, plus execute, which runs a button event and returns its result map.
 */
package com.zalmevel.ebuilder.form.view.gantt.service;

import com.zalmevel.ebuilder.form.base.entity.viewlist.ViewList;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequestMul;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanInfoVo;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;

public interface EbCommonIViewService {
    void saveView(SimpleEmployee user, Long objId, Long id, String name);
    /**
     * The thirdPartyFlag overload stores that flag on the view; in the gantt implementation the
     * shorter form stores 0.
     */
    void saveView(SimpleEmployee user, Long objId, Long id, String name, int thirdPartyFlag);

    List<ViewList> getViewList(String tenantKey, Long objId);
    Map<String, Object> execute(User user, ButtonEventRequestMul buttonEventRequestMul);

    void rename(Long id, String viewName, SimpleEmployee user);
    void rename(Long id, String viewName, Long viewNameLabelId, SimpleEmployee user);

    KanbanInfoVo getInfo(SimpleEmployee simpleEmployee, Long viewId);
    Map<String, Object> preview(SimpleEmployee user, Long viewId);
}
