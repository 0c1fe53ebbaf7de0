// Stand-in for the platform's message-queue library: one message (queue name, payload, sender's tenant/user).
package com.zalmevel.common.async.bean;

import lombok.Data;

import java.io.Serializable;

@Data
public class AsyncBean<T> implements Serializable {

    private String queue;

    private T message;

    private String tenantKey;

    private String employeeId;
}
