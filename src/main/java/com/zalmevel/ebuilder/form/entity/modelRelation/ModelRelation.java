/*
 * A serializable entity built on BaseEntity that holds display settings and relation settings for
 * a model relation. It has no logic of its own, only paired getters and setters for each field.
 */
package com.zalmevel.ebuilder.form.entity.modelRelation;

import com.zalmevel.common.base.entity.base.BaseEntity;

import java.io.Serializable;

public class ModelRelation extends BaseEntity implements Serializable {
    private String fieldShowType;   //显示设置
    /**
     * The flag-like settings are boxed Integers, so an unset value stays null and can be told
     * apart from zero.
     */
    private Integer showFieldName;   //显示字段名称
    private Integer bdgl11;   //关联1:1
    private Integer bdgl1n;   //关联1:N
    private Integer glbzd;   //关联表字段
    private Integer glcx;   //关联查询
    private Integer ys;   //颜色
    /**
     * Position and relation data are kept as opaque strings. Nothing here parses or validates
     * them, so their format is set by whoever reads and writes them.
     */
    private String positionInfo;   //位置
    private String relationInfo;  //关联关系


    public String getFieldShowType() {
        return fieldShowType;
    }

    public void setFieldShowType(String fieldShowType) {
        this.fieldShowType = fieldShowType;
    }

    public Integer getShowFieldName() {
        return showFieldName;
    }

    public void setShowFieldName(Integer showFieldName) {
        this.showFieldName = showFieldName;
    }

    public Integer getBdgl11() {
        return bdgl11;
    }

    public void setBdgl11(Integer bdgl11) {
        this.bdgl11 = bdgl11;
    }

    public Integer getBdgl1n() {
        return bdgl1n;
    }

    public void setBdgl1n(Integer bdgl1n) {
        this.bdgl1n = bdgl1n;
    }

    public Integer getGlbzd() {
        return glbzd;
    }

    public void setGlbzd(Integer glbzd) {
        this.glbzd = glbzd;
    }

    public Integer getGlcx() {
        return glcx;
    }

    public void setGlcx(Integer glcx) {
        this.glcx = glcx;
    }

    public Integer getYs() {
        return ys;
    }

    public void setYs(Integer ys) {
        this.ys = ys;
    }

    public String getPositionInfo() {
        return positionInfo;
    }

    public void setPositionInfo(String positionInfo) {
        this.positionInfo = positionInfo;
    }

    public String getRelationInfo() {
        return relationInfo;
    }

    public void setRelationInfo(String relationInfo) {
        this.relationInfo = relationInfo;
    }
}
