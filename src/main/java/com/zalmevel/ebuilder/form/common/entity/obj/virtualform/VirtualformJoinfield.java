package com.zalmevel.ebuilder.form.common.entity.obj.virtualform;

import lombok.Data;

@Data
public class VirtualformJoinfield {
    // AUTOFILLED
    private String fieldid1;

    private String fieldid2;

    private Long id;
}
