/*
 * Carries an app's settings in one request body. The menu, rights, message and visit-log settings
 * arrive as opaque strings, alongside a teamwork status and the manageDetach flag. No field has a
 * constraint and all use nullable types, so a client can omit any of them.
 */
package com.zalmevel.ebuilder.common.module.app.vo;

import com.zalmevel.ebuilder.common.vo.BaseVO;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("应用设置VO")
public class AppSettingVO extends BaseVO {


    @ApiModelProperty(value = "菜单设置")
    private String navigation;
    @ApiModelProperty(value = "权限设置")
    private String  rights;
    @ApiModelProperty(value = "消息设置")
    private  String messageInfo;
    @ApiModelProperty(value = "团队工作状态")
    private Integer teamworkStatus;
    /**
     * A Boolean rather than a boolean, so an omitted value stays null instead of reading as false.
     */
    @ApiModelProperty(value = "分权管理", dataType = "boolean")
    private Boolean manageDetach;
    @ApiModelProperty(value = "日志访问日志权限设置", dataType = "String")
    private String appVisitLogRights;

    public String getNavigation() {
        return navigation;
    }

    public void setNavigation(String navigation) {
        this.navigation = navigation;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    public String getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(String messageInfo) {
        this.messageInfo = messageInfo;
    }

    public Integer getTeamworkStatus() {
        return teamworkStatus;
    }

    public void setTeamworkStatus(Integer teamworkStatus) {
        this.teamworkStatus = teamworkStatus;
    }

    public Boolean getManageDetach() {
        return manageDetach;
    }

    public void setManageDetach(Boolean manageDetach) {
        this.manageDetach = manageDetach;
    }

    public String getAppVisitLogRights() {
        return appVisitLogRights;
    }

    public void setAppVisitLogRights(String appVisitLogRights) {
        this.appVisitLogRights = appVisitLogRights;
    }

    /**
     * Returns null, so this VO yields no entity through the BaseVO conversion, and any caller
     * using the result must handle null.
     */
    @Override
    public Object buildEntity() {
        return null;
    }
}
