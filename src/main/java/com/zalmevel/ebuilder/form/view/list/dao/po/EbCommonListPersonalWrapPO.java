/*
 * Holds one user's wrap setting for one field of one list view, mapped to the ebdf_personal_wrap
 * table through MyBatis-Plus. Value semantics come from the hand-written equals, hashCode and
 * toString. All three read only the four fields declared here through their getters, so inherited
 * BaseEntity state does not affect equality or hashing. Two rows with the same list, field, user
 * and setting are equal even when their inherited ids differ.
 */
package com.zalmevel.ebuilder.form.view.list.dao.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

/**
 *  Description: 换行处理
 */
@TableName("ebdf_personal_wrap")
public class EbCommonListPersonalWrapPO extends BaseEntity {
    /**
     * 视图ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
    /**
     * 视图字段ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listFieldId;

    /**
     * 用户Id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long userId;

    /**
     * Stored as an unparsed string, and equality compares it as exact text.
     */
    private String wrapSetting;



    public Long getListId() {
        return listId;
    }

    public Long getListFieldId() {
        return listFieldId;
    }

    public Long getUserId() {
        return userId;
    }

    public String getWrapSetting() {
        return wrapSetting;
    }

    public void setListId(final Long listId) {
        this.listId = listId;
    }

    public void setListFieldId(final Long listFieldId) {
        this.listFieldId = listFieldId;
    }

    public void setUserId(final Long userId) {
        this.userId = userId;
    }

    public void setWrapSetting(final String wrapSetting) {
        this.wrapSetting = wrapSetting;
    }

    @Override
    public boolean equals(final Object o) {
        // The same reference returns true before any field is read.
        if (o == this) {
            return true;
        } else if (!(o instanceof EbCommonListPersonalWrapPO)) {
            return false;
        } else {
            final EbCommonListPersonalWrapPO other = (EbCommonListPersonalWrapPO) o;
            // canEqual lets a subclass that overrides it refuse equality with a plain instance,
            // which keeps equals symmetric in both directions.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Each field is compared null-safely: two nulls match, one null fails, and
                // otherwise the values' own equals decides.
                final Object this$listId = this.getListId();
                final Object other$listId = other.getListId();
                if (this$listId == null) {
                    if (other$listId != null) {
                        return false;
                    }
                } else if (!this$listId.equals(other$listId)) {
                    return false;
                }
                final Object this$listFieldId = this.getListFieldId();
                final Object other$listFieldId = other.getListFieldId();
                if (this$listFieldId == null) {
                    if (other$listFieldId != null) {
                        return false;
                    }
                } else if (!this$listFieldId.equals(other$listFieldId)) {
                    return false;
                }
                final Object this$userId = this.getUserId();
                final Object other$userId = other.getUserId();
                if (this$userId == null) {
                    if (other$userId != null) {
                        return false;
                    }
                } else if (!this$userId.equals(other$userId)) {
                    return false;
                }
                final Object this$wrapSetting = this.getWrapSetting();
                final Object other$wrapSetting = other.getWrapSetting();
                if (this$wrapSetting == null) {
                    if (other$wrapSetting != null) {
                        return false;
                    }
                } else if (!this$wrapSetting.equals(other$wrapSetting)) {
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * A subclass that adds fields should override this together with equals and hashCode.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof EbCommonListPersonalWrapPO;
    }

    /**
     * Uses the same four fields as equals, so equal objects always produce equal hash codes.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $listId = this.getListId();
        // Each step multiplies by 59 and adds the field's hash, using 43 for null. With all four
        // fields null the result is ((((1*59+43)*59+43)*59+43)*59+43) = 21100921, and larger
        // values wrap on int overflow.
        result = result * 59 + ($listId == null ? 43 : $listId.hashCode());
        final Object $listFieldId = this.getListFieldId();
        result = result * 59 + ($listFieldId == null ? 43 : $listFieldId.hashCode());
        final Object $userId = this.getUserId();
        result = result * 59 + ($userId == null ? 43 : $userId.hashCode());
        final Object $wrapSetting = this.getWrapSetting();
        result = result * 59 + ($wrapSetting == null ? 43 : $wrapSetting.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints only the four declared fields, not the inherited ones.
        return "EbCommonListPersonalWrapPO(listId=" + this.getListId() + ", listFieldId=" + this.getListFieldId() + ", userId=" + this.getUserId() + ", wrapSetting=" + this.getWrapSetting() + ")";
    }
}
