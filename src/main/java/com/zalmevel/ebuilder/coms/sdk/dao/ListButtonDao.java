package com.zalmevel.ebuilder.coms.sdk.dao;

import lombok.Data;

/** ListButtonDao */
@Data
public class ListButtonDao {
}
