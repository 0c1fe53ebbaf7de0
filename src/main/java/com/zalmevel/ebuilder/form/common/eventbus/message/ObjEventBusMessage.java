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

    private SimpleEmployee employee;

    private List<String> systemFields;
}
