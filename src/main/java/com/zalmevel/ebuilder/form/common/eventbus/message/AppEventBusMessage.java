/*
 * Carries an app event for app listeners: its type, the app, the user, and a second app entity,
 * originApp.
 */
package com.zalmevel.ebuilder.form.common.eventbus.message;

import lombok.Data;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.teams.security.user.User;

@Data
public class AppEventBusMessage {
    private EventBusMessageType type;

    private AppEntity app;

    private User user;

    private AppEntity originApp;
}
