/*
 * Carries the same like settings as LikeInfoEntity without its BaseEntity parent, with limitAnno
 * typed as Object and an extra noThirdParty flag. It has fields with getters and setters only.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import java.util.List;

/**
 * 点赞相关表字段
 */
public class LikeInfoEntityMul {
    // 微搭的点赞方法id
    private Long objId;
    // 是否启用微搭点赞 1-启用 0-不启用
    private Integer isEnableLike;
    // 启用点赞的按钮
    private List<Long> buttonIdList;
    // 列表ID
    private Long listId;
    // 业务id
    private Long dataId;

    // -1 -点踩  1-点赞 0-未点赞
    private int like;
    /**
     * No field here has a string serializer, so Jackson writes every id as a JSON number.
     */
    private Long appId;
    // 点赞限制
    private int likeLimit;
    // 点赞提示语
    private Object limitAnno;
    // 启用点赞限制 0默认 1针对单个用户 2针对全部用户
    private int enableLikeLimit;
    // 是否展示点赞列表 0-不展示 1-展示
    private int showLikeUser;

    /**
     * Declared below its accessors; it starts false, and the get prefix still gives Jackson
     * property noThirdParty.
     */
    public boolean getNoThirdParty() {
        return noThirdParty;
    }

    public void setNoThirdParty(boolean noThirdParty) {
        this.noThirdParty = noThirdParty;
    }

    // 不显示第三方点赞信息 只显示微搭点赞
    private boolean noThirdParty;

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
     * Starts at 0, which the field comment gives as not liked.
     */
    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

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

    /**
     * An Integer, so compare it with equals or check it for null first, since unboxing null throws
     * NullPointerException.
     */
    public Integer getIsEnableLike() {
        return isEnableLike;
    }

    public void setIsEnableLike(Integer isEnableLike) {
        this.isEnableLike = isEnableLike;
    }

    /**
     * Defaults to 0 and is not checked against enableLikeLimit here.
     */
    public int getLikeLimit() {
        return likeLimit;
    }

    public void setLikeLimit(int likeLimit) {
        this.likeLimit = likeLimit;
    }

    /**
     * Object, so Jackson writes whatever runtime value is stored, whether a string or a structure.
     */
    public Object getLimitAnno() {
        return limitAnno;
    }

    public void setLimitAnno(Object limitAnno) {
        this.limitAnno = limitAnno;
    }

    public int getEnableLikeLimit() {
        return enableLikeLimit;
    }

    public void setEnableLikeLimit(int enableLikeLimit) {
        this.enableLikeLimit = enableLikeLimit;
    }
}
