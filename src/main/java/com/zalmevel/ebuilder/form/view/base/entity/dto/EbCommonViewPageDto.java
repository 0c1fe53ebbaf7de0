/*
 * Pairs a view id with its page id, the value the service returns when it adds a view designer.
 */
package com.zalmevel.ebuilder.form.view.base.entity.dto;

public class EbCommonViewPageDto{

	private Long viewId;

	private Long pageId;

	public EbCommonViewPageDto() {
	}
	public Long getViewId() {
		return viewId;
	}

	public void setViewId(Long viewId) {
		this.viewId = viewId;
	}

	public Long getPageId() {
		return pageId;
	}

	public void setPageId(Long pageId) {
		this.pageId = pageId;
	}
}
