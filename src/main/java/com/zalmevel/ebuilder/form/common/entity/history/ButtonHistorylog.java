package com.zalmevel.ebuilder.form.common.entity.history;

import lombok.Data;

@Data
public class ButtonHistorylog {
    // AUTOFILLED
    private Long oldId;

    private Long id;
}
