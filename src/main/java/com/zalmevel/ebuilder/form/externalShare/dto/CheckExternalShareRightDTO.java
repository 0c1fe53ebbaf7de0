/*
 * Request body for checking access to an external share, where the share id and terminal type are
 * required.
 */
package com.zalmevel.ebuilder.form.externalShare.dto;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class CheckExternalShareRightDTO {
    @NotNull
    private Long externalShareId;
    @NotNull
    private String terminalType;
    private String privatePassword;
    private Long externalId;
    private Long dataIndex;
}
