/*
 * Declares the kanban operations a view exposes: saving or updating and renaming a kanban for an
 * object and view, reading its info and preview columns, running a button event, and checking how
 * data is grouped.
 */
package com.zalmevel.ebuilder.form.view.kanban.service;

import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequestMul;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanInfoVo;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanPreviewVoMul;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;

/**
 *  Class     kanbanService
 *
 **/
public interface EbCommonKanbanService {

	void saveOrUpdate(SimpleEmployee employee,Long objId, Long viewId,String kanbanName);

	/**
	 * Same as the four-argument form, but with an explicit active flag in the same 1/0 sense as
	 * the group result's active field.
	 */
	void saveOrUpdate(SimpleEmployee employee, Long objId,Long viewId,String kanbanName, int active);

	KanbanInfoVo getInfo(SimpleEmployee user, Long viewId);

	void rename(Long objId,String kanbanName,SimpleEmployee employee);

	void rename(Long objId,String kanbanName, Long viewId,SimpleEmployee employee);

	/**
	 * Unlike the other methods, it takes the security User rather than a SimpleEmployee, and it
	 * returns a loosely typed result map.
	 */
	Map<String, Object> execute(User user, ButtonEventRequestMul request);

	List<KanbanPreviewVoMul> preview(SimpleEmployee user, Long viewId);

	Map<String, Object> checkDataGroup(SimpleEmployee user, Long viewId);
	
}
