package com.zalmevel.ebuilder.form.client.service.flow;

import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * Tells whether the workflow card status notification is on for the user (served by the workflow module).
 */
public interface EbuilderFlowStatusNotifierRpc {

    /**
     * The result is a wrapper and may be null; unboxing it directly would throw.
     */
    Boolean StatusNotifier(SimpleEmployee user);
}
