/*
 * Holds like settings (enable flag, button ids, limits, display switch) and a single like value,
 * keyed by list, data, object and app ids. It has getters and setters only and extends BaseEntity.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

import java.util.List;

public class LikeInfoEntity extends BaseEntity {

    private Long objId;
    /**
     * An Integer, so it is null until set, while the int fields below default to 0.
     */
    private Integer isEnableLike;
    // 启用点赞的按钮
    private List<Long> buttonIdList;

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    /**
     * Null until set, so check it before iterating the button ids.
     */
    public List<Long> getButtonIdList() {
        return buttonIdList;
    }

    public void setButtonIdList(List<Long> buttonIdList) {
        this.buttonIdList = buttonIdList;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public Integer getIsEnableLike() {
        return isEnableLike;
    }

    public void setIsEnableLike(Integer isEnableLike) {
        this.isEnableLike = isEnableLike;
    }

    private Long listId;
    private Long dataId;
    // -1 -点踩  1-点赞 0-未点赞
    private int like;

    private Long appId;

    // 点赞限制
    private int likeLimit;
    // 点赞提示语
    private String limitAnno;

    // 是否展示点赞列表 0-不展示 1-展示
    private int showLikeUser;

    // 启用点赞限制 0默认 1针对单个用户 2针对全部用户
    private int enableLikeLimit;
    // 点赞限制提示语标签id
    @JsonSerialize(using = ToStringSerializer.class)
    private Long limitAnnoLabelId;

    /**
     * Starts at 0, which the field comment gives as not showing the list.
     */
    public int getShowLikeUser() {
        return showLikeUser;
    }

    public void setShowLikeUser(int showLikeUser) {
        this.showLikeUser = showLikeUser;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    /**
     * A new instance holds 0, which the field comment gives as not liked; LikeInfoDTO.likeInfo
     * uses a different code for that state.
     */
    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getLikeLimit() {
        return likeLimit;
    }

    public void setLikeLimit(int likeLimit) {
        this.likeLimit = likeLimit;
    }

    public String getLimitAnno() {
        return limitAnno;
    }

    public void setLimitAnno(String limitAnno) {
        this.limitAnno = limitAnno;
    }

    /**
     * Defaults to 0, and the count in likeLimit is also 0 until set.
     */
    public int getEnableLikeLimit() {
        return enableLikeLimit;
    }

    public void setEnableLikeLimit(int enableLikeLimit) {
        this.enableLikeLimit = enableLikeLimit;
    }

    /**
     * Only this id is written by Jackson as a JSON string; listId, dataId, objId and appId are
     * written as numbers.
     */
    public Long getLimitAnnoLabelId() {
        return limitAnnoLabelId;
    }

    public void setLimitAnnoLabelId(Long limitAnnoLabelId) {
        this.limitAnnoLabelId = limitAnnoLabelId;
    }

}
