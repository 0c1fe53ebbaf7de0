package com.zalmevel.ebuilder.form.common.eventbus.message;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.entity.list.ListOrder;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;
import java.util.List;

@Data
public class OrderEventBusMessage {
    private List<ListOrder> viewOrders;

    private Long listId;

    private SimpleEmployee employee;

    private EventBusMessageType type;

    private List<ListOrder> originOrders;

    private User user;
}
