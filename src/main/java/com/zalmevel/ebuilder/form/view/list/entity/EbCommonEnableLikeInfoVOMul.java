/*
 * Holds the like settings for a list view. The on/off and limit values are ints, limitAnno is
 * untyped, vformInfo is a string map, and there is a nested button-list object. Each is reached
 * only through plain getters and setters, which store what they are given without checks.
 */
package com.zalmevel.ebuilder.form.view.list.entity;

import java.util.Map;

public class EbCommonEnableLikeInfoVOMul {
    /**
     * Exposed through getEbuilderButtonListVo and setEbuilderButtonListVo, so bean-based tools see
     * a property named ebuilderButtonListVo rather than the field name.
     */
    private EbCommonEbuilderButtonListVoMul ebCommonebuilderButtonListVo;
    /**
     * The int fields start at 0 when no setter runs, so an unset value looks the same as an
     * explicit 0.
     */
    private int enableLike;

    private Object limitAnno;
    private int enableLikeLimit;
    private int likeLimit;

    private int showLikeUser;

    public int getShowLikeUser() {
        return showLikeUser;
    }

    public void setShowLikeUser(int showLikeUser) {
        this.showLikeUser = showLikeUser;
    }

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

    public int getLikeLimit() {
        return likeLimit;
    }

    public void setLikeLimit(int likeLimit) {
        this.likeLimit = likeLimit;
    }

    private Map<String, String> vformInfo;

    public EbCommonEbuilderButtonListVoMul getEbuilderButtonListVo() {
        return ebCommonebuilderButtonListVo;
    }

    public void setEbuilderButtonListVo(EbCommonEbuilderButtonListVoMul ebuilderButtonListVo) {
        this.ebCommonebuilderButtonListVo = ebuilderButtonListVo;
    }

    public int getEnableLike() {
        return enableLike;
    }

    public void setEnableLike(int enableLike) {
        this.enableLike = enableLike;
    }

    public Map<String, String> getVformInfo() {
        return vformInfo;
    }

    public void setVformInfo(Map<String, String> vformInfo) {
        this.vformInfo = vformInfo;
    }
}
