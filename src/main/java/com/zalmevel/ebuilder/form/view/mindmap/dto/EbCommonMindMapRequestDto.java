/*
 * Carries the parameters for renaming a mind map, and the mapper's updateMindMapNameVersion2 takes
 * it whole. The five-argument constructor fills the id, the name, the third-party flag, the user
 * and the name label id. The tenant key and the update time stay null until their setters are
 * called. The button service builds it with a SimpleEmployee that has only its tenant key set, so
 * a tenant must be read from the user unless setTenantKey was called.
 */
package com.zalmevel.ebuilder.form.view.mindmap.dto;

import com.zalmevel.teams.security.user.User;

import java.util.Date;

/**
 * 思维导图参数
 * 直接用来保存参数
 */
public class EbCommonMindMapRequestDto {
    //思维导图id
    private Long id;
    //思维导图名称
    private String mindMapName;
    //思维导图流程流程引入标识
    private Integer thirdPartyFlag;
    //操作对象
    private User user;
    //标题动态名称
    private Long nameLabelId;
    //租户标识
    private String tenantKey;
    //更新时间
    private Date updateTime;
    /**
     * No default constructor exists, so every instance is built through this one, and each of its
     * five values may be null.
     */
    public EbCommonMindMapRequestDto(Long id, String mindMapName, Integer thirdPartyFlag, User user, Long nameLabelId) {
        this.id = id;
        this.mindMapName = mindMapName;
        this.thirdPartyFlag = thirdPartyFlag;
        this.user = user;
        this.nameLabelId = nameLabelId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMindMapName() {
        return mindMapName;
    }

    public void setMindMapName(String mindMapName) {
        this.mindMapName = mindMapName;
    }

    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Long getNameLabelId() {
        return nameLabelId;
    }

    public void setNameLabelId(Long nameLabelId) {
        this.nameLabelId = nameLabelId;
    }

    /**
     * Separate from the tenant key on the user. The constructor never sets it.
     */
    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
