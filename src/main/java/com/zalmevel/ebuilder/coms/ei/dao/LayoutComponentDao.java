package com.zalmevel.ebuilder.coms.ei.dao;

import lombok.Data;

/** LayoutComponentDao */
@Data
public class LayoutComponentDao {
}
