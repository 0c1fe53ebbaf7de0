/*
 * Serializable value bean holding two settings for comparing JSON-typed fields: the key whose
 * value is shown, and the separator used to split array items. equals, hashCode and toString are
 * built from both fields. canEqual lets a subclass refuse equality with this type.
 */
package com.zalmevel.ebuilder.common.installer.conflict.bean;

import java.io.Serializable;

/**
 * json解析规则
 *
 */
public class ConflictFieldSimpleJsonRule implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * json格式字段使用该key解析显示
     */
    private String showJsonKey;

    /**
     * 数据类型为json类型的数组的字段，对比时，使用该符号分割项（如array类型，采用分号【;】）
     */
    private String arraySplit;

    public String getShowJsonKey() {
        return this.showJsonKey;
    }

    public String getArraySplit() {
        return this.arraySplit;
    }

    public void setShowJsonKey(final String showJsonKey) {
        this.showJsonKey = showJsonKey;
    }

    public void setArraySplit(final String arraySplit) {
        this.arraySplit = arraySplit;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ConflictFieldSimpleJsonRule)) return false;
        final ConflictFieldSimpleJsonRule other = (ConflictFieldSimpleJsonRule) o;
        // Asking the other object as well keeps equals symmetric when a subclass overrides
        // canEqual.
        if (!other.canEqual((Object) this)) return false;
        final Object this$showJsonKey = this.getShowJsonKey();
        final Object other$showJsonKey = other.getShowJsonKey();
        // Compares in a null-safe way: two null keys count as equal, and a null key never equals a
        // non-null one.
        if (this$showJsonKey == null ? other$showJsonKey != null : !this$showJsonKey.equals(other$showJsonKey)) {
            return false;
        }
        final Object this$arraySplit = this.getArraySplit();
        final Object other$arraySplit = other.getArraySplit();
        // The separator is compared with the same null rule as the key.
        if (this$arraySplit == null ? other$arraySplit != null : !this$arraySplit.equals(other$arraySplit)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ConflictFieldSimpleJsonRule;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 59 plus its hash, and a null field contributes 43.
        // With both fields null, the result is (1 * 59 + 43) * 59 + 43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $showJsonKey = this.getShowJsonKey();
        result = result * PRIME + ($showJsonKey == null ? 43 : $showJsonKey.hashCode());
        final Object $arraySplit = this.getArraySplit();
        result = result * PRIME + ($arraySplit == null ? 43 : $arraySplit.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields are printed as the text "null".
        return "ConflictFieldSimpleJsonRule(showJsonKey=" + this.getShowJsonKey() + ", arraySplit=" + this.getArraySplit() + ")";
    }
}
