// Stand-in for RpcResponseEntity of the enterprise search server (not in this repository); members as the parts use them.
package com.zalmevel.esearch.data.api.entity.rest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** Whether a call to the search server was accepted, and how many items it took. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RpcResponseEntity {
    private boolean success;
    private int count;
}
