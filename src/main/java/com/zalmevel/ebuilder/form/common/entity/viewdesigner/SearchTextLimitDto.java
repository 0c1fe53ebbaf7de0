/*
 * Carries four search-limit settings for a text control, a word-search flag and three nullable
 * length caps, as a Serializable bean read and written through plain getters and setters. equals,
 * canEqual and hashCode all use the same four values, so two instances holding equal settings
 * behave as the same key in hash maps and sets.
 */
package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import java.io.Serializable;

/**
 * 视图组件上文本控件的配置限制信息
 */
public class SearchTextLimitDto implements Serializable {
    /**
     * 是否使用分词搜索
     */
    private boolean needWordSearch;
    /**
     * 模糊匹配限制长度
     */
    private Integer maxLength;
    /**
     * 分词搜索限制长度
     */
    private Integer maxWordLength;
    /**
     * 精确匹配限制长度
     */
    private Integer maxEqWordLength;

    public boolean isNeedWordSearch() {
        return needWordSearch;
    }

    /**
     * Returns null when the cap was never set, so unboxing the result into an int throws
     * NullPointerException.
     */
    public Integer getMaxLength() {
        return maxLength;
    }

    public Integer getMaxWordLength() {
        return maxWordLength;
    }

    public Integer getMaxEqWordLength() {
        return maxEqWordLength;
    }

    public void setNeedWordSearch(boolean needWordSearch) {
        this.needWordSearch = needWordSearch;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    public void setMaxWordLength(Integer maxWordLength) {
        this.maxWordLength = maxWordLength;
    }

    public void setMaxEqWordLength(Integer maxEqWordLength) {
        this.maxEqWordLength = maxEqWordLength;
    }

    /**
     * Compares field by field and treats two null caps as equal; the canEqual call lets a subclass
     * that overrides canEqual refuse equality with a plain instance, which keeps the relation
     * symmetric in both directions.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SearchTextLimitDto)) return false;
        SearchTextLimitDto other = (SearchTextLimitDto) o;
        if (!other.canEqual((Object) this)) return false;
        if (this.isNeedWordSearch() != other.isNeedWordSearch()) return false;
        Object this$maxLength = this.getMaxLength();
        Object other$maxLength = other.getMaxLength();
        if (this$maxLength == null ? other$maxLength != null : !this$maxLength.equals(other$maxLength)) return false;
        Object this$maxWordLength = this.getMaxWordLength();
        Object other$maxWordLength = other.getMaxWordLength();
        if (this$maxWordLength == null ? other$maxWordLength != null : !this$maxWordLength.equals(other$maxWordLength))
            return false;
        Object this$maxEqWordLength = this.getMaxEqWordLength();
        Object other$maxEqWordLength = other.getMaxEqWordLength();
        if (this$maxEqWordLength == null ? other$maxEqWordLength != null : !this$maxEqWordLength.equals(other$maxEqWordLength))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof SearchTextLimitDto;
    }

    /**
     * Folds each field into a running value with prime 59, using 79 or 97 for the flag and 43 for
     * a null cap; with the flag false and all caps null: 1*59+97=156, 156*59+43=9247,
     * 9247*59+43=545616, 545616*59+43=32191387.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isNeedWordSearch() ? 79 : 97);
        Object $maxLength = this.getMaxLength();
        result = result * PRIME + ($maxLength == null ? 43 : $maxLength.hashCode());
        Object $maxWordLength = this.getMaxWordLength();
        result = result * PRIME + ($maxWordLength == null ? 43 : $maxWordLength.hashCode());
        Object $maxEqWordLength = this.getMaxEqWordLength();
        result = result * PRIME + ($maxEqWordLength == null ? 43 : $maxEqWordLength.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "SearchTextLimitDto(needWordSearch=" + this.isNeedWordSearch() + ", maxLength=" + this.getMaxLength() + ", maxWordLength=" + this.getMaxWordLength() + ", maxEqWordLength=" + this.getMaxEqWordLength() + ")";
    }
}
