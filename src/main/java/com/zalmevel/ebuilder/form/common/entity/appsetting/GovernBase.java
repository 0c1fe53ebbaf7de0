/*
 * Serializable settings bean for task governance. It covers reporting by period and frequency,
 * issuing, signing, splitting, following, reopening, assignment, transfer, goal feedback, rating
 * and rejection options, plus a description and a string report permission. Most options are
 * nullable Integers, so an option can be unset, and unset options are left out of the JSON output.
 * The accessors read and write fields directly, and nothing here checks ranges or combinations of
 * values.
 */
package com.zalmevel.ebuilder.form.common.entity.appsetting;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GovernBase implements Serializable {


	/**
	 * Explicit stream version; serialized copies stay readable after compatible field additions
	 * only while this value is unchanged.
	 */
	private static final long serialVersionUID = 1631583300537L;
	
	/**
	 * Written as a JSON string so that 64-bit IDs stay exact in JavaScript.
	 */
	@JsonSerialize(using= ToStringSerializer.class)
	private Long id;
	/**
	 * These Integer switches have no defaults: an unset option stays null rather than 0. Callers
	 * that unbox one to int will get a NullPointerException.
	 */
	private Integer isReportByPeriod;
	private Integer reportFrequencyAnlz;
	private Integer isAutoIssue;
	private Integer isSign;
	private Integer isSplit;
	private Integer isFollow;
	private Integer isMainTaskReport;
	private Integer isDelete;
	private Integer reopen;
	private Integer isFinishUplevel;
	/**
	 * description and isattend are the only strings; every other option is a numeric code.
	 */
	private String description;
	private Integer showOrder;//任务显示方式
	private Integer taskReceiveObj;//任务下达对象
	private Integer isAssign;//是否转派
	private Integer isTransfer;//是否退回
	private Integer issuanceTime;//  跨级指标
	private Integer isFeedGoal;
	private Integer goalFeedArea;
	private Integer rateMode; 
	private Integer isFinishByPerson; //完成指标达成情况
	private Integer startMode; //启动任务下达方式
	private Integer lightTarget; //看到的目标
	private Integer isReject; //是否驳回汇报
	/**
	 * A String, unlike the numeric switches around it, so JSON carries it quoted.
	 */
	private String isattend; //汇报权限
	
	
	/**
	 * The lightTarget and startMode accessors come before the rest. Their order has no effect on
	 * Jackson, which binds by property name.
	 */
	public Integer getLightTarget() {
		return lightTarget;
	}

	public void setLightTarget(Integer lightTarget) {
		this.lightTarget = lightTarget;
	}

	public Integer getStartMode() {
		return startMode;
	}

	public void setStartMode(Integer startMode) {
		this.startMode = startMode;
	}

	/**
	 * Static, so Jackson does not treat it as a bean property and it does not appear in the JSON.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getIsReportByPeriod() {
		return this.isReportByPeriod;
	}

	public void setIsReportByPeriod(Integer isReportByPeriod) {
		this.isReportByPeriod = isReportByPeriod;
	}

	public Integer getReportFrequencyAnlz() {
		return this.reportFrequencyAnlz;
	}

	public void setReportFrequencyAnlz(Integer reportFrequencyAnlz) {
		this.reportFrequencyAnlz = reportFrequencyAnlz;
	}

	public Integer getIsAutoIssue() {
		return this.isAutoIssue;
	}

	public void setIsAutoIssue(Integer isAutoIssue) {
		this.isAutoIssue = isAutoIssue;
	}

	public Integer getIsSign() {
		return this.isSign;
	}

	public void setIsSign(Integer isSign) {
		this.isSign = isSign;
	}

	public Integer getIsSplit() {
		return this.isSplit;
	}

	public void setIsSplit(Integer isSplit) {
		this.isSplit = isSplit;
	}

	public Integer getIsFollow() {
		return this.isFollow;
	}

	public void setIsFollow(Integer isFollow) {
		this.isFollow = isFollow;
	}

	public Integer getIsMainTaskReport() {
		return this.isMainTaskReport;
	}

	public void setIsMainTaskReport(Integer isMainTaskReport) {
		this.isMainTaskReport = isMainTaskReport;
	}

	public Integer getIsDelete() {
		return this.isDelete;
	}

	public void setIsDelete(Integer isDelete) {
		this.isDelete = isDelete;
	}

	public Integer getReopen() {
		return this.reopen;
	}

	public void setReopen(Integer reopen) {
		this.reopen = reopen;
	}

	public Integer getIsFinishUplevel() {
		return this.isFinishUplevel;
	}

	public void setIsFinishUplevel(Integer isFinishUplevel) {
		this.isFinishUplevel = isFinishUplevel;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(Integer showOrder) {
		this.showOrder = showOrder;
	}

	public Integer getTaskReceiveObj() {
		return taskReceiveObj;
	}

	public void setTaskReceiveObj(Integer taskReceiveObj) {
		this.taskReceiveObj = taskReceiveObj;
	}

	public Integer getIsAssign() {
		return isAssign;
	}

	public void setIsAssign(Integer isAssign) {
		this.isAssign = isAssign;
	}

	public Integer getIssuanceTime() {
		return issuanceTime;
	}

	public void setIssuanceTime(Integer issuanceTime) {
		this.issuanceTime = issuanceTime;
	}

	public Integer getIsTransfer() {
		return isTransfer;
	}

	public void setIsTransfer(Integer isTransfer) {
		this.isTransfer = isTransfer;
	}

	public Integer getIsFeedGoal() {
		return isFeedGoal;
	}

	public void setIsFeedGoal(Integer isFeedGoal) {
		this.isFeedGoal = isFeedGoal;
	}

	public Integer getGoalFeedArea() {
		return goalFeedArea;
	}

	public void setGoalFeedArea(Integer goalFeedArea) {
		this.goalFeedArea = goalFeedArea;
	}

	/**
	 * The rateMode getter and setter are split around the isFinishByPerson pair, but both still
	 * bind to the same rateMode property.
	 */
	public Integer getRateMode() {
		return rateMode;
	}

	public Integer getIsFinishByPerson() {
		return isFinishByPerson;
	}

	public void setIsFinishByPerson(Integer isFinishByPerson) {
		this.isFinishByPerson = isFinishByPerson;
	}

	public void setRateMode(Integer rateMode) {
		this.rateMode = rateMode;
	}

	public Integer getIsReject() {
		return isReject;
	}

	public void setIsReject(Integer isReject) {
		this.isReject = isReject;
	}

	public String getIsattend() {
		return isattend;
	}

	/**
	 * Accepts any string, including an empty one; no check is made.
	 */
	public void setIsattend(String isattend) {
		this.isattend = isattend;
	}
	
	


}
