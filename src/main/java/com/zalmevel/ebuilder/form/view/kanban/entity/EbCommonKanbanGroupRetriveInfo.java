/*
 * Holds the result of reading a kanban's grouping: an active flag alongside the multi-column group
 * settings and a single-column group. Each is exposed through plain getters and setters with no
 * checks.
 */
package com.zalmevel.ebuilder.form.view.kanban.entity;

import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanGroup;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanGroupMul;

/**
 *  Class     kanbanGroup 通用看板 查询结果
 *
 **/
public class EbCommonKanbanGroupRetriveInfo {
	
	// 1启用，0不启用
	int active;

	// 列集合信息
	private KanbanGroupMul kanbanGroupMul;

	// 单个列信息
	private KanbanGroup kanbanGroup;

	/**
	 * The field has package access, so code in this package can read or set it without this
	 * accessor, and nothing here limits it to 0 or 1.
	 */
	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public KanbanGroupMul getKanbanGroupMul() {
		return kanbanGroupMul;
	}

	public void setKanbanGroupMul(KanbanGroupMul kanbanGroupMul) {
		this.kanbanGroupMul = kanbanGroupMul;
	}

	public KanbanGroup getKanbanGroup() {
		return kanbanGroup;
	}

	public void setKanbanGroup(KanbanGroup kanbanGroup) {
		this.kanbanGroup = kanbanGroup;
	}
}
