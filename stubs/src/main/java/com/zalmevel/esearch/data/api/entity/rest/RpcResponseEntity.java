// Stand-in for RpcResponseEntity of the enterprise search server (not in this repository); members as the parts use them.
package com.zalmevel.esearch.data.api.entity.rest;

import lombok.Data;

@Data
public class RpcResponseEntity {
}
