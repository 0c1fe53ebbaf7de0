package com.zalmevel.ebuilder.form.common.eventbus.message;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntityMulForPersonal;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

@Data
public class FilterEventBusMessage {
    private SearchFilterEntity searchFilter;

    private SearchFilterEntityMulForPersonal searchFilterPersonal;

    private EventBusMessageType type;

    private User user;

    private SearchFilterEntity originFilter;

    /** The employee the listeners act for: the user that the publishers set. */
    public SimpleEmployee getEmployee() {
        // A null user gives null. A user that is not a SimpleEmployee throws ClassCastException
        // here, not when it is set.
        return (SimpleEmployee) user;
    }
}
