package com.zalmevel.ebuilder.form.common.eventbus.message;

import lombok.Data;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import java.util.List;

@Data
public class ObjEventBusMessage {
    // AUTOFILLED
    private EventBusMessageType type;

    private String user;

    private Obj obj;

    private Obj originObj;

    private String employee;

    private List<String> systemFields;
}
