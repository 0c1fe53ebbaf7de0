/*
 * Carries one special module's license record: its display and application names, the plain and
 * encrypted license values, the owning service and group, and a multilingual label id, with Lombok
 * generating accessors, equals, hashCode and toString.
 */
package com.zalmevel.ebuilder.common.installer.dto.license;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

@Data
public class EbuilderSpecialModelLicenseCodeDTO implements Serializable {
    private static final long serialVersionUID = 250635209612800999L;

    @ApiModelProperty("专项名称")
    private String specialName;

    @ApiModelProperty("应用名称")
    private String appName;

    @ApiModelProperty("标识")
    private String license;

    @ApiModelProperty("加密标志")
    private String licenseCode;

    @ApiModelProperty("服务名")
    private String serviceName;

    @ApiModelProperty("群组")
    private String groupName;

    /**
     * Boxed Integer, so an unset label id stays null rather than 0.
     */
    @ApiModelProperty("多语言标志")
    private Integer specialNameLableid;

}
