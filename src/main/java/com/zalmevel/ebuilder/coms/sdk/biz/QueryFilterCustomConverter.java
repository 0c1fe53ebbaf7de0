package com.zalmevel.ebuilder.coms.sdk.biz;

import lombok.Data;

/** QueryFilterCustomConverter */
@Data
public class QueryFilterCustomConverter {
}
