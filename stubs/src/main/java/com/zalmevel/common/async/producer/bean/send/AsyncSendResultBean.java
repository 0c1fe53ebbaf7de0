// Stand-in for the platform's message-queue library: whether a message was accepted for delivery.
package com.zalmevel.common.async.producer.bean.send;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AsyncSendResultBean implements Serializable {

    private boolean status;

    private String msg;
}
