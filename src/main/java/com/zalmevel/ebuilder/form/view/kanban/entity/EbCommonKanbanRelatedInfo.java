/*
 * Pairs the id of a related-data field with the id of the record it points to; both start null and
 * change only through these accessors.
 */
package com.zalmevel.ebuilder.form.view.kanban.entity;

/**
 *  Class     KanbanRelatedInfo 关联数据
 *
 **/
public class EbCommonKanbanRelatedInfo {

	//关联数据字段id
	private String relatedFieldId;
	
	//关联数据dataId
	private Long relatedDataId;

	public String getRelatedFieldId() {
		return relatedFieldId;
	}

	public void setRelatedFieldId(String relatedFieldId) {
		this.relatedFieldId = relatedFieldId;
	}

	public Long getRelatedDataId() {
		return relatedDataId;
	}

	public void setRelatedDataId(Long relatedDataId) {
		this.relatedDataId = relatedDataId;
	}
}
