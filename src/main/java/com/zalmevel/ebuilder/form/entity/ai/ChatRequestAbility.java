/*
 * Getters and setters for the ability, the system flag and the session id, so callers can handle
 * any implementing request alike.
 */
package com.zalmevel.ebuilder.form.entity.ai;

public interface ChatRequestAbility {
    /**
     * 大模型调用，使用的能力
     */
    String getAbility();

    void setAbility(String ability);

    /**
     * 当前操作人，是否为系统
     */
    boolean isSystem();

    void setSystem(boolean system);

    /**
     * 会话Id
     */
    String getSessionId();
    void setSessionId(String sessionId);

}
