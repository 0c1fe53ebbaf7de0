/*
 * Wraps a complete calendar-view request: the view settings, the condition editor payload, the
 * list of filter entries and a thirdPartyFlag. Jackson builds it through the no-argument
 * constructor and the setters.
 */
package com.zalmevel.ebuilder.form.view.calendar.request;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel("CalendarResource模型")
public class EbCommonCalendarResourceRequest {
	
	@ApiModelProperty(value = "日历视图参数")
    private EbCommonCalendarResourceBsRequest ebCommoncalendarResourceBsRequest;
	
	@ApiModelProperty(value = "日历视图条件参数")
    private EbCommonConditionEditorBsRequest ebCommonconditionEditorBsRequest;
	
	@ApiModelProperty(value = "日历视图筛选参数")
    private List<EbCommonCalendarFilterBsRequest> calendarFilterList;
	
	private Integer thirdPartyFlag;

	public Integer getThirdPartyFlag() {
		return thirdPartyFlag;
	}

	public void setThirdPartyFlag(Integer thirdPartyFlag) {
		this.thirdPartyFlag = thirdPartyFlag;
	}

	/**
	 * The accessor names drop the ebCommon prefix of the private fields, so the JSON properties
	 * are calendarResourceBsRequest and conditionEditorBsRequest, not the field names.
	 */
	public EbCommonCalendarResourceBsRequest getCalendarResourceBsRequest() {
		return ebCommoncalendarResourceBsRequest;
	}
	
	public void setCalendarResourceBsRequest(EbCommonCalendarResourceBsRequest calendarResourceBsRequest) {
		this.ebCommoncalendarResourceBsRequest = calendarResourceBsRequest;
	}
	
	public EbCommonConditionEditorBsRequest getConditionEditorBsRequest() {
		return ebCommonconditionEditorBsRequest;
	}
	
	public void setConditionEditorBsRequest(EbCommonConditionEditorBsRequest conditionEditorBsRequest) {
		this.ebCommonconditionEditorBsRequest = conditionEditorBsRequest;
	}

	public List<EbCommonCalendarFilterBsRequest> getCalendarFilterList() {
		return calendarFilterList;
	}

	public void setCalendarFilterList(List<EbCommonCalendarFilterBsRequest> calendarFilterList) {
		this.calendarFilterList = calendarFilterList;
	}

	/**
	 * Declared explicitly because the three-argument constructor would otherwise remove the
	 * implicit no-argument one that Jackson needs to create the object.
	 */
	public EbCommonCalendarResourceRequest() {
		super();
	}

	/**
	 * Leaves thirdPartyFlag null; callers that need it must set it separately.
	 */
	public EbCommonCalendarResourceRequest(EbCommonCalendarResourceBsRequest calendarResourceBsRequest,
			EbCommonConditionEditorBsRequest conditionEditorBsRequest,
			List<EbCommonCalendarFilterBsRequest> calendarFilterList) {
		super();
		this.ebCommoncalendarResourceBsRequest = calendarResourceBsRequest;
		this.ebCommonconditionEditorBsRequest = conditionEditorBsRequest;
		this.calendarFilterList = calendarFilterList;
	}
	
}
