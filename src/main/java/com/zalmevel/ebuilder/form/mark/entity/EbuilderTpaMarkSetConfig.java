package com.zalmevel.ebuilder.form.mark.entity;

import lombok.Data;

@Data
public class EbuilderTpaMarkSetConfig {
    // AUTOFILLED
    private Long belongId;

    private Integer opened;

    private Long objId;
}
