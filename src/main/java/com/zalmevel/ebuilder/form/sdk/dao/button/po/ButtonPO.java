package com.zalmevel.ebuilder.form.sdk.dao.button.po;

import lombok.Data;

@Data
public class ButtonPO {
    // AUTOFILLED
    private String creator;

    private String buttonKey;

    private Long id;
}
