// Stand-in for Response of the EM messaging server (not in this repository); members as the parts use them.
package com.zalmevel.em.msg.api.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** The IM server's answer: a JSON text {"code":..., "data":...}. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Response {
    private String data;
}
