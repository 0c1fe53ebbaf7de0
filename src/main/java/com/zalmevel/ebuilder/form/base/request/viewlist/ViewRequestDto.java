package com.zalmevel.ebuilder.form.base.request.viewlist;

import com.zalmevel.teams.security.user.User;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A view to rename: its id, new name, third-party flag and the user.
 */
@Data
@NoArgsConstructor
public class ViewRequestDto {

    private Long id;
    private String viewName;
    private Integer thirdPartyFlag;
    private User user;
    private String tenantKey;
    /** Label id of the name's translations. */
    private Long nameLabelId;

    public ViewRequestDto(Long id, String viewName, Integer thirdPartyFlag, User user, Long nameLabelId) {
        this.id = id;
        this.viewName = viewName;
        this.thirdPartyFlag = thirdPartyFlag;
        this.user = user;
        // tenantKey is taken from user once, at construction; setUser does not update it, and a
        // null user leaves it null.
        this.tenantKey = user == null ? null : user.getTenantKey();
        this.nameLabelId = nameLabelId;
    }
}
