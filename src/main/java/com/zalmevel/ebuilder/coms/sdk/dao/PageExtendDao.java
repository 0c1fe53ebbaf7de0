package com.zalmevel.ebuilder.coms.sdk.dao;

import lombok.Data;

/** PageExtendDao */
@Data
public class PageExtendDao {
}
