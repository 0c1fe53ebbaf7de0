/*
 * Builds and carries the message posted on the dataChange and dataChangeForThird buses, whose
 * listener interfaces both take it. The nested builder fills one message through its setters and
 * returns that same instance from build(). Users go through setUser, so the employee field follows
 * the user when it is a SimpleEmployee.
 */
package com.zalmevel.ebuilder.form.common.eventbus.message;

import com.zalmevel.ebuilder.form.client.entity.customjavacode.CustomJavaParam;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;
import lombok.Data;

import java.util.List;

/**
 * Data of a form was added, updated or deleted (ids as strings); exclocation tells whether the message
 * goes out before or after the change.
 */
@Data
public class DataChangeEventBusMessage {

    private Long objId;

    private EventBusMessageType type;

    /**
     * Ids as strings; the builder sets only the add and update lists, so dataIdsDelete is filled
     * through its setter.
     */
    private List<String> dataIdsAdd;

    private List<String> dataIdsUpdate;

    private List<String> dataIdsDelete;

    private Long addBatchId;

    private Long updateBatchId;

    private User user;

    /**
     * setUser with a user that is not a SimpleEmployee does not touch this field.
     */
    private SimpleEmployee employee;

    private String exclocation;

    private CustomJavaParam customJavaParam;

    /**
     * Like traceId, set only through its setter; the builder has no method for it.
     */
    private String from;

    private String traceId;

    /**
     * Sets the user, and the employee too when the user is one.
     */
    public void setUser(User user) {
        // Stored first, so even a null user is set; instanceof is false for null, leaving employee
        // as it was.
        this.user = user;
        if (user instanceof SimpleEmployee) {
            this.employee = (SimpleEmployee) user;
        }
    }

    /**
     * Chained builder; each build method calls the matching setter, so buildUser goes through
     * setUser and fills the employee too.
     */
    public static class DataChangeEventBusMessageBuilder {

        private final DataChangeEventBusMessage message = new DataChangeEventBusMessage();

        /**
         * Static factory; the builder holds no state beyond its message.
         */
        public static DataChangeEventBusMessageBuilder builder() {
            return new DataChangeEventBusMessageBuilder();
        }

        public DataChangeEventBusMessageBuilder buildObjId(Long objId) {
            message.setObjId(objId);
            return this;
        }

        public DataChangeEventBusMessageBuilder buildType(EventBusMessageType type) {
            message.setType(type);
            return this;
        }

        public DataChangeEventBusMessageBuilder buildUser(User user) {
            message.setUser(user);
            return this;
        }

        public DataChangeEventBusMessageBuilder buildExclocation(String exclocation) {
            message.setExclocation(exclocation);
            return this;
        }

        public DataChangeEventBusMessageBuilder buildAddBatchId(Long addBatchId) {
            message.setAddBatchId(addBatchId);
            return this;
        }

        public DataChangeEventBusMessageBuilder buildUpdateBatchId(Long updateBatchId) {
            message.setUpdateBatchId(updateBatchId);
            return this;
        }

        public DataChangeEventBusMessageBuilder buildCustomJavaParam(CustomJavaParam customJavaParam) {
            message.setCustomJavaParam(customJavaParam);
            return this;
        }

        public DataChangeEventBusMessageBuilder buildDataIdsAdd(List<String> dataIdsAdd) {
            message.setDataIdsAdd(dataIdsAdd);
            return this;
        }

        public DataChangeEventBusMessageBuilder buildDataIdsUpdate(List<String> dataIdsUpdate) {
            message.setDataIdsUpdate(dataIdsUpdate);
            return this;
        }

        /**
         * Returns the builder's own message, not a copy: further builder calls after build() keep
         * changing the message already handed out.
         */
        public DataChangeEventBusMessage build() {
            return message;
        }
    }
}
