package com.zalmevel.ebuilder.coms.sdk.dao;

import lombok.Data;

/** LayoutComponentCustomDao */
@Data
public class LayoutComponentCustomDao {
}
