/*
 * Holds the import and export settings that the front end submits for one object, as a mutable
 * bean. Lombok's @Data supplies the getters and setters. The explicit equals, hashCode and
 * toString below take the place of the ones @Data would otherwise generate. Equality and hashing
 * are value-based over all 23 fields, so two instances built from the same request body compare
 * equal and land in the same hash bucket. Long ids are written to JSON as strings, and two fields
 * start with non-null defaults. A field added here must also be added to equals, hashCode and
 * toString, or two instances that differ only in that field will compare equal and print alike.
 */
package com.zalmevel.ebuilder.form.base.entity.impExp;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.TableField;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.component.util.IntegerBooleanTypeHandler;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.eteams.file.client.file.FileObj;
import lombok.Data;

import java.util.List;
import java.util.Map;

import javax.validation.constraints.Size;

/**
 * 导入导出设置的前端入参实体类
 */
@Data
public class ImpExpSettingInfo {

    /**
     * Compared in equals through List.equals, so both the element order and each Permission's own
     * equals matter. A null list only equals another null list.
     */
    private List<Permission> impExpPermissions;

    /**
     * ToStringSerializer writes this Long as a JSON string, for example "1234567890123456789"
     * rather than a bare number, so clients that parse numbers as doubles keep every digit.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * Written to JSON as a string, like objId.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long defaultListId;

    /**
     * Free-form map compared with Map.equals, so entry order does not matter but every value's own
     * equals does.
     */
    private Map<String, Object> layoutMap;

    /**
     * 自定义导出样式设置
     */
    private JSONObject customExpStyle;

    /**
     * Primitive, so a request that omits it leaves false. It is compared and hashed before all the
     * object fields.
     */
    private boolean expFilenameEnable;

    /**
     * An Integer rather than a boolean, so null, 0 and any other value are all distinct states in
     * equals and hashCode.
     */
    private Integer enableImpTemplate;

    /**
     * 如果开启自动命名，自动命名的规则
     */
    @Size(max = 200)
    private String expFilename;

    /**
     * Defaults to 0 rather than null. A fresh instance therefore hashes this field as Integer 0's
     * hash, which is 0, and not as the null marker 43.
     */
    private Integer thirdPartyFlag = 0;

    /**
     * Integer flag with no default. Null is a legal state and only equals null.
     */
    private Integer customFieldStateChange;

    private Integer exportDetails;

    /**
     * MyBatis-Plus reads and writes this column through IntegerBooleanTypeHandler. As a boxed
     * Boolean it can be null, unlike the primitive flags.
     */
    @TableField(typeHandler = IntegerBooleanTypeHandler.class)
    private Boolean enableImportCsv;

    /**
     * Starts as an empty ExportFolderAndZipDto, so the getter returns null only if a caller or
     * deserializer sets null explicitly. Its own equals and hashCode decide whether two settings
     * match on this field.
     */
    private ExportFolderAndZipDto exportFolderAndZip = new ExportFolderAndZipDto();

    /**
     * Has no default, so it is null until set, and equals then needs the other side to be null
     * too.
     */
    private ExportDataFileFieldDto exportDataFileFields;

    /**
     * Primitive boolean like expFilenameEnable, so it is false when absent.
     */
    private boolean showExportAttachment;

    /**
     * Compared with String.equals, which is case-sensitive.
     */
    private String importAdviceBeanName;

    /**
     * Boxed Boolean: null, TRUE and FALSE are three distinct states for equals and hashCode, and
     * the same holds for allowCustomImportTemplate.
     */
    private Boolean importTemplateRequired;

    private Boolean allowCustomImportTemplate;

    /**
     * Another Long id that is written to JSON as a string.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long exportTemplateFieldId;

    private String exportTemplateType;

    /**
     * Matched through FileObj's own equals and hashCode.
     */
    private FileObj exportTemplateFieldObj;

    private String exportAdviceBeanName;

    /**
     * Declared last but checked third in equals and hashed third, together with the other
     * primitive booleans.
     */
    private boolean rememberExportFields;


    /**
     * Returns true only when every field matches. The identity check short-circuits first, then
     * comes the type check, then canEqual lets a subclass refuse equality. Primitive booleans are
     * compared first because they are cheapest, then each object field is compared in a fixed
     * order that hashCode repeats.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ImpExpSettingInfo)) {
            return false;
        }
        final ImpExpSettingInfo other = (ImpExpSettingInfo) o;
        // Asking other.canEqual(this) rather than this.canEqual(other) consults the argument's
        // class. A subclass that overrides canEqual therefore rejects a plain ImpExpSettingInfo
        // from either side, which keeps a.equals(b) and b.equals(a) symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        if (this.isExpFilenameEnable() != other.isExpFilenameEnable()) {
            return false;
        }
        if (this.isShowExportAttachment() != other.isShowExportAttachment()) {
            return false;
        }
        if (this.isRememberExportFields() != other.isRememberExportFields()) {
            return false;
        }
        final Object this$objId = this.getObjId();
        final Object other$objId = other.getObjId();
        // This null-safe pattern repeats for every object field: both null counts as equal, one
        // null does not, and otherwise the check delegates to equals. Long.equals also requires
        // the other value to be a Long.
        if (this$objId == null ? other$objId != null : !this$objId.equals(other$objId)) {
            return false;
        }
        final Object this$defaultListId = this.getDefaultListId();
        final Object other$defaultListId = other.getDefaultListId();
        if (this$defaultListId == null ? other$defaultListId != null : !this$defaultListId.equals(other$defaultListId)) {
            return false;
        }
        final Object this$enableImpTemplate = this.getEnableImpTemplate();
        final Object other$enableImpTemplate = other.getEnableImpTemplate();
        if (this$enableImpTemplate == null ? other$enableImpTemplate != null : !this$enableImpTemplate.equals(other$enableImpTemplate)) {
            return false;
        }
        final Object this$thirdPartyFlag = this.getThirdPartyFlag();
        final Object other$thirdPartyFlag = other.getThirdPartyFlag();
        if (this$thirdPartyFlag == null ? other$thirdPartyFlag != null : !this$thirdPartyFlag.equals(other$thirdPartyFlag)) {
            return false;
        }
        final Object this$customFieldStateChange = this.getCustomFieldStateChange();
        final Object other$customFieldStateChange = other.getCustomFieldStateChange();
        if (this$customFieldStateChange == null ? other$customFieldStateChange != null : !this$customFieldStateChange.equals(other$customFieldStateChange)) {
            return false;
        }
        final Object this$exportDetails = this.getExportDetails();
        final Object other$exportDetails = other.getExportDetails();
        if (this$exportDetails == null ? other$exportDetails != null : !this$exportDetails.equals(other$exportDetails)) {
            return false;
        }
        final Object this$enableImportCsv = this.getEnableImportCsv();
        final Object other$enableImportCsv = other.getEnableImportCsv();
        if (this$enableImportCsv == null ? other$enableImportCsv != null : !this$enableImportCsv.equals(other$enableImportCsv)) {
            return false;
        }
        final Object this$importTemplateRequired = this.getImportTemplateRequired();
        final Object other$importTemplateRequired = other.getImportTemplateRequired();
        if (this$importTemplateRequired == null ? other$importTemplateRequired != null : !this$importTemplateRequired.equals(other$importTemplateRequired)) {
            return false;
        }
        final Object this$allowCustomImportTemplate = this.getAllowCustomImportTemplate();
        final Object other$allowCustomImportTemplate = other.getAllowCustomImportTemplate();
        if (this$allowCustomImportTemplate == null ? other$allowCustomImportTemplate != null : !this$allowCustomImportTemplate.equals(other$allowCustomImportTemplate)) {
            return false;
        }
        final Object this$exportTemplateFieldId = this.getExportTemplateFieldId();
        final Object other$exportTemplateFieldId = other.getExportTemplateFieldId();
        if (this$exportTemplateFieldId == null ? other$exportTemplateFieldId != null : !this$exportTemplateFieldId.equals(other$exportTemplateFieldId)) {
            return false;
        }
        final Object this$impExpPermissions = this.getImpExpPermissions();
        final Object other$impExpPermissions = other.getImpExpPermissions();
        if (this$impExpPermissions == null ? other$impExpPermissions != null : !this$impExpPermissions.equals(other$impExpPermissions)) {
            return false;
        }
        final Object this$layoutMap = this.getLayoutMap();
        final Object other$layoutMap = other.getLayoutMap();
        if (this$layoutMap == null ? other$layoutMap != null : !this$layoutMap.equals(other$layoutMap)) {
            return false;
        }
        final Object this$customExpStyle = this.getCustomExpStyle();
        final Object other$customExpStyle = other.getCustomExpStyle();
        if (this$customExpStyle == null ? other$customExpStyle != null : !this$customExpStyle.equals(other$customExpStyle)) {
            return false;
        }
        final Object this$expFilename = this.getExpFilename();
        final Object other$expFilename = other.getExpFilename();
        if (this$expFilename == null ? other$expFilename != null : !this$expFilename.equals(other$expFilename)) {
            return false;
        }
        final Object this$exportFolderAndZip = this.getExportFolderAndZip();
        final Object other$exportFolderAndZip = other.getExportFolderAndZip();
        if (this$exportFolderAndZip == null ? other$exportFolderAndZip != null : !this$exportFolderAndZip.equals(other$exportFolderAndZip)) {
            return false;
        }
        final Object this$exportDataFileFields = this.getExportDataFileFields();
        final Object other$exportDataFileFields = other.getExportDataFileFields();
        if (this$exportDataFileFields == null ? other$exportDataFileFields != null : !this$exportDataFileFields.equals(other$exportDataFileFields)) {
            return false;
        }
        final Object this$importAdviceBeanName = this.getImportAdviceBeanName();
        final Object other$importAdviceBeanName = other.getImportAdviceBeanName();
        if (this$importAdviceBeanName == null ? other$importAdviceBeanName != null : !this$importAdviceBeanName.equals(other$importAdviceBeanName)) {
            return false;
        }
        final Object this$exportTemplateType = this.getExportTemplateType();
        final Object other$exportTemplateType = other.getExportTemplateType();
        if (this$exportTemplateType == null ? other$exportTemplateType != null : !this$exportTemplateType.equals(other$exportTemplateType)) {
            return false;
        }
        final Object this$exportTemplateFieldObj = this.getExportTemplateFieldObj();
        final Object other$exportTemplateFieldObj = other.getExportTemplateFieldObj();
        if (this$exportTemplateFieldObj == null ? other$exportTemplateFieldObj != null : !this$exportTemplateFieldObj.equals(other$exportTemplateFieldObj)) {
            return false;
        }
        final Object this$exportAdviceBeanName = this.getExportAdviceBeanName();
        final Object other$exportAdviceBeanName = other.getExportAdviceBeanName();
        if (this$exportAdviceBeanName == null ? other$exportAdviceBeanName != null : !this$exportAdviceBeanName.equals(other$exportAdviceBeanName)) {
            return false;
        }
        // Reached only when all 23 fields matched.
        return true;
    }

    /**
     * A subclass that adds state should override this to test for its own type, alongside equals
     * and hashCode. As written, any ImpExpSettingInfo instance qualifies.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ImpExpSettingInfo;
    }

    /**
     * Folds the fields, in the same order as equals, into result = result * 59 + h. A true boolean
     * adds 79, false adds 97, a null object adds 43, and int overflow simply wraps. Example: with
     * all three booleans false, result goes 1 → 156 → 9301 → 548856, and a null objId then gives
     * 548856*59+43 = 32382547. Because both methods use the same fields, instances that are equal
     * always get equal hashes.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isExpFilenameEnable() ? 79 : 97);
        result = result * PRIME + (this.isShowExportAttachment() ? 79 : 97);
        result = result * PRIME + (this.isRememberExportFields() ? 79 : 97);
        final Object $objId = this.getObjId();
        result = result * PRIME + ($objId == null ? 43 : $objId.hashCode());
        final Object $defaultListId = this.getDefaultListId();
        result = result * PRIME + ($defaultListId == null ? 43 : $defaultListId.hashCode());
        final Object $enableImpTemplate = this.getEnableImpTemplate();
        result = result * PRIME + ($enableImpTemplate == null ? 43 : $enableImpTemplate.hashCode());
        final Object $thirdPartyFlag = this.getThirdPartyFlag();
        result = result * PRIME + ($thirdPartyFlag == null ? 43 : $thirdPartyFlag.hashCode());
        final Object $customFieldStateChange = this.getCustomFieldStateChange();
        result = result * PRIME + ($customFieldStateChange == null ? 43 : $customFieldStateChange.hashCode());
        final Object $exportDetails = this.getExportDetails();
        result = result * PRIME + ($exportDetails == null ? 43 : $exportDetails.hashCode());
        final Object $enableImportCsv = this.getEnableImportCsv();
        result = result * PRIME + ($enableImportCsv == null ? 43 : $enableImportCsv.hashCode());
        final Object $importTemplateRequired = this.getImportTemplateRequired();
        result = result * PRIME + ($importTemplateRequired == null ? 43 : $importTemplateRequired.hashCode());
        final Object $allowCustomImportTemplate = this.getAllowCustomImportTemplate();
        result = result * PRIME + ($allowCustomImportTemplate == null ? 43 : $allowCustomImportTemplate.hashCode());
        final Object $exportTemplateFieldId = this.getExportTemplateFieldId();
        result = result * PRIME + ($exportTemplateFieldId == null ? 43 : $exportTemplateFieldId.hashCode());
        final Object $impExpPermissions = this.getImpExpPermissions();
        result = result * PRIME + ($impExpPermissions == null ? 43 : $impExpPermissions.hashCode());
        final Object $layoutMap = this.getLayoutMap();
        result = result * PRIME + ($layoutMap == null ? 43 : $layoutMap.hashCode());
        final Object $customExpStyle = this.getCustomExpStyle();
        result = result * PRIME + ($customExpStyle == null ? 43 : $customExpStyle.hashCode());
        final Object $expFilename = this.getExpFilename();
        result = result * PRIME + ($expFilename == null ? 43 : $expFilename.hashCode());
        final Object $exportFolderAndZip = this.getExportFolderAndZip();
        result = result * PRIME + ($exportFolderAndZip == null ? 43 : $exportFolderAndZip.hashCode());
        final Object $exportDataFileFields = this.getExportDataFileFields();
        result = result * PRIME + ($exportDataFileFields == null ? 43 : $exportDataFileFields.hashCode());
        final Object $importAdviceBeanName = this.getImportAdviceBeanName();
        result = result * PRIME + ($importAdviceBeanName == null ? 43 : $importAdviceBeanName.hashCode());
        final Object $exportTemplateType = this.getExportTemplateType();
        result = result * PRIME + ($exportTemplateType == null ? 43 : $exportTemplateType.hashCode());
        final Object $exportTemplateFieldObj = this.getExportTemplateFieldObj();
        result = result * PRIME + ($exportTemplateFieldObj == null ? 43 : $exportTemplateFieldObj.hashCode());
        final Object $exportAdviceBeanName = this.getExportAdviceBeanName();
        result = result * PRIME + ($exportAdviceBeanName == null ? 43 : $exportAdviceBeanName.hashCode());
        return result;
    }

    /**
     * Lists all 23 fields in declaration order, not in equals order. Nested values print through
     * their own toString, so a large layoutMap or customExpStyle yields a long string.
     */
    @Override
    public String toString() {
        return "ImpExpSettingInfo(impExpPermissions=" + this.getImpExpPermissions() + ", objId=" + this.getObjId() + ", defaultListId=" + this.getDefaultListId() + ", layoutMap=" + this.getLayoutMap() + ", customExpStyle=" + this.getCustomExpStyle() + ", expFilenameEnable=" + this.isExpFilenameEnable() + ", enableImpTemplate=" + this.getEnableImpTemplate() + ", expFilename=" + this.getExpFilename() + ", thirdPartyFlag=" + this.getThirdPartyFlag() + ", customFieldStateChange=" + this.getCustomFieldStateChange() + ", exportDetails=" + this.getExportDetails() + ", enableImportCsv=" + this.getEnableImportCsv() + ", exportFolderAndZip=" + this.getExportFolderAndZip() + ", exportDataFileFields=" + this.getExportDataFileFields() + ", showExportAttachment=" + this.isShowExportAttachment() + ", importAdviceBeanName=" + this.getImportAdviceBeanName() + ", importTemplateRequired=" + this.getImportTemplateRequired() + ", allowCustomImportTemplate=" + this.getAllowCustomImportTemplate() + ", exportTemplateFieldId=" + this.getExportTemplateFieldId() + ", exportTemplateType=" + this.getExportTemplateType() + ", exportTemplateFieldObj=" + this.getExportTemplateFieldObj() + ", exportAdviceBeanName=" + this.getExportAdviceBeanName() + ", rememberExportFields=" + this.isRememberExportFields() + ")";
    }
}
