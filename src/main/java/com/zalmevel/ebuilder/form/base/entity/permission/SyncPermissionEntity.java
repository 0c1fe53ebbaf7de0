/*
 * Holds an object id, a table name and type, a field mapping id, matrix mapping and condition
 * data, and a changed flag, as a bean that Jackson serialises. equals, hashCode and toString cover
 * all eight fields, including the deprecated map. Two instances are therefore equal only when
 * every field matches, the changed flag included.
 */
package com.zalmevel.ebuilder.form.base.entity.permission;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.util.Map;

public class SyncPermissionEntity {
    /**
     * ToStringSerializer writes objId as a JSON string, so 9007199254740993 goes out as
     * "9007199254740993" and readers that parse JSON numbers as doubles do not round it.
     * fieldMapping is written the same way.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private String tableName;
    private String tableType;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long fieldMapping;
    /**
     * Although deprecated, this map is still serialised, compared in equals, hashed and printed,
     * so a difference here alone makes two instances unequal.
     */
    @Deprecated
    private Map<String, String> matrixCondFieldMapping;
    private String matrixFieldMapping;
    private String matrixConditionData;
    /**
     * Starts false and changes only through setChanged.
     */
    private boolean changed = false;

    public Long getObjId() {
        return objId;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableType() {
        return tableType;
    }

    public Long getFieldMapping() {
        return fieldMapping;
    }

    @Deprecated
    public Map<String, String> getMatrixCondFieldMapping() {
        return matrixCondFieldMapping;
    }

    public String getMatrixFieldMapping() {
        return matrixFieldMapping;
    }

    public String getMatrixConditionData() {
        return matrixConditionData;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setObjId(final Long objId) {
        this.objId = objId;
    }

    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }

    public void setTableType(final String tableType) {
        this.tableType = tableType;
    }

    public void setFieldMapping(final Long fieldMapping) {
        this.fieldMapping = fieldMapping;
    }

    @Deprecated
    public void setMatrixCondFieldMapping(final Map<String, String> matrixCondFieldMapping) {
        this.matrixCondFieldMapping = matrixCondFieldMapping;
    }

    public void setMatrixFieldMapping(final String matrixFieldMapping) {
        this.matrixFieldMapping = matrixFieldMapping;
    }

    public void setMatrixConditionData(final String matrixConditionData) {
        this.matrixConditionData = matrixConditionData;
    }

    public void setChanged(final boolean changed) {
        this.changed = changed;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SyncPermissionEntity)) {
            return false;
        }
        SyncPermissionEntity other = (SyncPermissionEntity) o;
        // Asking the other object's canEqual keeps equals symmetric when a subclass overrides
        // canEqual to reject plain SyncPermissionEntity instances.
        if (!other.canEqual((Object) this)) {
            return false;
        }
        // The primitive flag is checked first, then each reference field with a null-aware test:
        // two nulls match, while a null and a non-null do not.
        if (this.isChanged() != other.isChanged()) {
            return false;
        }
        Object this$objId = this.getObjId();
        Object other$objId = other.getObjId();
        if (this$objId == null ? other$objId != null : !this$objId.equals(other$objId)) {
            return false;
        }
        Object this$fieldMapping = this.getFieldMapping();
        Object other$fieldMapping = other.getFieldMapping();
        if (this$fieldMapping == null ? other$fieldMapping != null : !this$fieldMapping.equals(other$fieldMapping)) {
            return false;
        }
        Object this$tableName = this.getTableName();
        Object other$tableName = other.getTableName();
        if (this$tableName == null ? other$tableName != null : !this$tableName.equals(other$tableName)) {
            return false;
        }
        Object this$tableType = this.getTableType();
        Object other$tableType = other.getTableType();
        if (this$tableType == null ? other$tableType != null : !this$tableType.equals(other$tableType)) {
            return false;
        }
        Object this$matrixCondFieldMapping = this.getMatrixCondFieldMapping();
        Object other$matrixCondFieldMapping = other.getMatrixCondFieldMapping();
        if (this$matrixCondFieldMapping == null ? other$matrixCondFieldMapping != null : !this$matrixCondFieldMapping.equals(other$matrixCondFieldMapping)) {
            return false;
        }
        Object this$matrixFieldMapping = this.getMatrixFieldMapping();
        Object other$matrixFieldMapping = other.getMatrixFieldMapping();
        if (this$matrixFieldMapping == null ? other$matrixFieldMapping != null : !this$matrixFieldMapping.equals(other$matrixFieldMapping)) {
            return false;
        }
        Object this$matrixConditionData = this.getMatrixConditionData();
        Object other$matrixConditionData = other.getMatrixConditionData();
        if (this$matrixConditionData == null ? other$matrixConditionData != null : !this$matrixConditionData.equals(other$matrixConditionData)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SyncPermissionEntity;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, so equal instances get equal hashes.
        // Constants stand in for values: 97 for false, 79 for true, 43 for any null field. With
        // changed false and every other field null, the result goes 1*59+97=156, then
        // 156*59+43=9247 for objId, and so on. int arithmetic wraps silently on overflow.
        int PRIME = 59;
        int result = 1;
        result = result * 59 + (this.isChanged() ? 79 : 97);
        Object $objId = this.getObjId();
        result = result * 59 + ($objId == null ? 43 : $objId.hashCode());
        Object $fieldMapping = this.getFieldMapping();
        result = result * 59 + ($fieldMapping == null ? 43 : $fieldMapping.hashCode());
        Object $tableName = this.getTableName();
        result = result * 59 + ($tableName == null ? 43 : $tableName.hashCode());
        Object $tableType = this.getTableType();
        result = result * 59 + ($tableType == null ? 43 : $tableType.hashCode());
        Object $matrixCondFieldMapping = this.getMatrixCondFieldMapping();
        result = result * 59 + ($matrixCondFieldMapping == null ? 43 : $matrixCondFieldMapping.hashCode());
        Object $matrixFieldMapping = this.getMatrixFieldMapping();
        result = result * 59 + ($matrixFieldMapping == null ? 43 : $matrixFieldMapping.hashCode());
        Object $matrixConditionData = this.getMatrixConditionData();
        result = result * 59 + ($matrixConditionData == null ? 43 : $matrixConditionData.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every field through its getter; the map prints through its own toString, and null
        // fields print as null.
        return "SyncPermissionEntity(objId=" + this.getObjId() + ", tableName=" + this.getTableName() + ", tableType=" + this.getTableType() + ", fieldMapping=" + this.getFieldMapping() + ", matrixCondFieldMapping=" + this.getMatrixCondFieldMapping() + ", matrixFieldMapping=" + this.getMatrixFieldMapping() + ", matrixConditionData=" + this.getMatrixConditionData() + ", changed=" + this.isChanged() + ")";
    }
}
