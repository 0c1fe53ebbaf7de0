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

    private EventBusMessageType type;

    private List<ListOrder> originOrders;

    private User user;

    /** The employee the listeners act for: the user that the publishers set. */
    public SimpleEmployee getEmployee() {
        // Same cast as in FilterEventBusMessage: null stays null, and a user of another type
        // throws ClassCastException.
        return (SimpleEmployee) user;
    }
}
