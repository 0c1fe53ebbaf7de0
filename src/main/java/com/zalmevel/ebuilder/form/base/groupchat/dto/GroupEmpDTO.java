package com.zalmevel.ebuilder.form.base.groupchat.dto;

import lombok.Data;

@Data
public class GroupEmpDTO {

    private Long cid;
    private Long id;
}
