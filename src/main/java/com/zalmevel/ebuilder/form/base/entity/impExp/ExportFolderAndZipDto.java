/*
 * Request DTO saying whether object data files are exported and which folder and zip names to use,
 * copied from an import/export setting record or bound by Jackson.
 */
package com.zalmevel.ebuilder.form.base.entity.impExp;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImportExportSettingPO;
import com.zalmevel.ebuilder.form.entity.base.BaseRequest;
import lombok.Data;
import lombok.EqualsAndHashCode;

import javax.validation.constraints.Size;

@Data
@EqualsAndHashCode(callSuper = true)
public class ExportFolderAndZipDto extends BaseRequest {

    private Boolean enableExportDataFile;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * Bean validation limits the name to 400 characters, though the copying constructor does not
     * check it.
     */
    @Size(max = 400)
    private String folderName;

    private String zipName;

    /**
     * The setting must be non-null; id and names are copied unchanged and may be null.
     */
    public ExportFolderAndZipDto(ImportExportSettingPO setting) {
        // An empty flag on the setting becomes false.
        this.enableExportDataFile = Util.emptyOr(setting.getEnableExportDataFile(), false);
        this.objId = (setting.getObjId());
        this.folderName = (setting.getExportDataFileFolderName());
        this.zipName = (setting.getExportDataFileZipName());
    }

    public ExportFolderAndZipDto() {

    }
}
