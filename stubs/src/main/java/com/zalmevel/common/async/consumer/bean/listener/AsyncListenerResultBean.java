// Stand-in for the platform's message-queue library: what a listener answers for one message.
package com.zalmevel.common.async.consumer.bean.listener;

import lombok.Data;

import java.io.Serializable;

@Data
public class AsyncListenerResultBean implements Serializable {

    private boolean status;
}
