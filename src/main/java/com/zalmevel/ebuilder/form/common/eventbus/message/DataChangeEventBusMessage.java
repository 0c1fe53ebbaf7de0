package com.zalmevel.ebuilder.form.common.eventbus.message;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.teams.security.user.User;
import java.util.List;

@Data
public class DataChangeEventBusMessage {
    // AUTOFILLED
    private Long objId;

    private EventBusMessageType type;

    private List<String> dataIdsAdd;

    private List<String> dataIdsUpdate;

    private Long addBatchId;

    private Long updateBatchId;

    private User user;

    private String exclocation;

    private String customJavaParam;

    private String from;

    private String traceId;

    private List<String> dataIdsDelete;

    private String employee;
}
