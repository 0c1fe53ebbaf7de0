/*
 * Repeats LikeInfoDTO's like fields, with limitAnno typed as Object and an added showLikeUser
 * value, but has no liker list, creator or label id; it has fields with getters and setters only.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

/**
 * 点赞的信息
 */
public class LikeInfoDTOMul {
    //点赞用户的数量
    private int likeCount = 0;
    // 点踩的数量
    private int dislikeCount = 0;
    // 本人是否点赞标识
    private Long likeId;
    //点赞的数据id
    private Long dataId;
    // 0-点踩 1-点赞 -1-未点赞
    private int likeInfo = -1;

    // 是否展示点赞人信息,默认否
    private int showLikeUser;

    /**
     * An int that reads 0 until set.
     */
    public int getShowLikeUser() {
        return showLikeUser;
    }

    public void setShowLikeUser(int showLikeUser) {
        this.showLikeUser = showLikeUser;
    }

    // 点赞受限提示语
    private Object limitAnno;
    // 是否可点赞
    private boolean canLike = true;
    // 是否启用点赞限制，0不启用,1启用单个用户点赞次数限制，2启用全员用户点赞次数限制
    private int enableLikeLimit;
    // 点赞限制次数
    private int likeLimit;

    /**
     * Starts at -1, while both counts start at 0.
     */
    public int getLikeInfo() {
        return likeInfo;
    }

    public void setLikeInfo(int likeInfo) {
        this.likeInfo = likeInfo;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public Long getLikeId() {
        return likeId;
    }

    public void setLikeId(Long likeId) {
        this.likeId = likeId;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    /**
     * Typed Object rather than String, so it holds whatever value a caller stores, and Jackson
     * writes it by its runtime type.
     */
    public Object getLimitAnno() {
        return limitAnno;
    }

    public void setLimitAnno(Object limitAnno) {
        this.limitAnno = limitAnno;
    }

    /**
     * Starts true; the is prefix gives JSON property canLike.
     */
    public boolean isCanLike() {
        return canLike;
    }

    public void setCanLike(boolean canLike) {
        this.canLike = canLike;
    }

    /**
     * Plain ints: neither enableLikeLimit nor likeLimit is checked here, and likeLimit defaults to
     * 0.
     */
    public int getEnableLikeLimit() {
        return enableLikeLimit;
    }

    public void setEnableLikeLimit(int enableLikeLimit) {
        this.enableLikeLimit = enableLikeLimit;
    }

    public int getLikeLimit() {
        return likeLimit;
    }

    public void setLikeLimit(int likeLimit) {
        this.likeLimit = likeLimit;
    }
}
