package com.zalmevel.ebuilder.form.core.domain.button;

import lombok.Data;

@Data
public class ButtonListEntity {

    private Long objId;
    private String user;
}
