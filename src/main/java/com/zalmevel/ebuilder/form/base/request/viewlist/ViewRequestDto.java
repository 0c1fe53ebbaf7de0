package com.zalmevel.ebuilder.form.base.request.viewlist;

import com.zalmevel.teams.security.user.User;

import lombok.Data;

@Data
public class ViewRequestDto {

    private Long id;
    private String tenantKey;
    private Integer thirdPartyFlag;
    private User user;
    private String viewName;
}
