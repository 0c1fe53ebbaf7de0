package com.zalmevel.ebuilder.form.common.eventbus.message;

import lombok.Data;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;
import java.util.List;

@Data
public class ObjEventBusMessage {
    private EventBusMessageType type;

    private User user;

    private Obj obj;

    private Obj originObj;

    private List<String> systemFields;

    /** The employee who made the change (the listeners read the message's user under this name). */
    public SimpleEmployee getEmployee() {
        // Null when user is null or not a SimpleEmployee; there is no employee field, and @Data
        // adds no setter for it.
        return user instanceof SimpleEmployee ? (SimpleEmployee) user : null;
    }
}
