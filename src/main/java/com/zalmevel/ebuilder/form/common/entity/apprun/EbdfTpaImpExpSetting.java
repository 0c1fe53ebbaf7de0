/*
 * Holds the import/export settings of one object, keyed by objId: a style string, a switch between
 * default and custom export file naming, and the naming rule itself. The class only stores values.
 * When writing, Jackson drops null fields; when reading, it ignores unknown properties. Anything
 * else comes from BaseEntity.
 */
package com.zalmevel.ebuilder.form.common.entity.apprun;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

import java.io.Serializable;

//数据导入导出设置
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EbdfTpaImpExpSetting extends BaseEntity implements Serializable {



    /**
     * Written as a JSON string, so IDs above 2^53 keep every digit in clients that parse JSON
     * numbers as doubles.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long objId;
    //导入导出样式
    private String customExpStyle;
    //导出文件命名：0默认/1是定制
    private Integer expFilenameEnable;
    //导出文件命名规则
    private String expFilename;

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public String getCustomExpStyle() {
        return customExpStyle;
    }

    public void setCustomExpStyle(String customExpStyle) {
        this.customExpStyle = customExpStyle;
    }

    public Integer getExpFilenameEnable() {
        return expFilenameEnable;
    }

    public void setExpFilenameEnable(Integer expFilenameEnable) {
        this.expFilenameEnable = expFilenameEnable;
    }

    public String getExpFilename() {
        return expFilename;
    }

    /**
     * expFilename is kept even when expFilenameEnable is not 1; nothing here clears or checks it.
     */
    public void setExpFilename(String expFilename) {
        this.expFilename = expFilename;
    }
}
