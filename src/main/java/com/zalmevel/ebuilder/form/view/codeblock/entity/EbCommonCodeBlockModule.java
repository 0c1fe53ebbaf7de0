/*
 * Pairs a PC ecode id with a mobile ecode id. Jackson writes both as JSON strings so long values
 * keep their precision, and Swagger documents both fields.
 */
package com.zalmevel.ebuilder.form.view.codeblock.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModelProperty;

public class EbCommonCodeBlockModule {

    @ApiModelProperty("pc端ecodeid")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long ecodeId;

    @ApiModelProperty("mobile端ecodeid")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long mobileEcodeId;

    public EbCommonCodeBlockModule() {}

    /**
     * Either id may be passed as null, for example when a view has code for only one platform.
     */
    public EbCommonCodeBlockModule(Long ecodeId, Long mobileEcodeId) {
        this.ecodeId = ecodeId;
        this.mobileEcodeId = mobileEcodeId;
    }

    public Long getEcodeId() {
        return ecodeId;
    }

    public void setEcodeId(Long ecodeId) {
        this.ecodeId = ecodeId;
    }

    public Long getMobileEcodeId() {
        return mobileEcodeId;
    }

    public void setMobileEcodeId(Long mobileEcodeId) {
        this.mobileEcodeId = mobileEcodeId;
    }
}
