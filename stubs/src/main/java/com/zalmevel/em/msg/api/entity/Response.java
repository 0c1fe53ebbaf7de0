// Stand-in for Response of the EM messaging server (not in this repository); members as the parts use them.
package com.zalmevel.em.msg.api.entity;

import lombok.Data;

@Data
public class Response {
    private Object data;
}
