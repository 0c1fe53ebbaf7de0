package com.zalmevel.ebuilder.coms.sdk.dao;

import lombok.Data;

/** LayoutComponentDao */
@Data
public class LayoutComponentDao {
}
