package com.zalmevel.ebuilder.form.base.entity.list;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.zalmevel.common.component.table.WeaTable;

/**
 * A WeaTable that Jackson writes without page, pageNum or null properties, carrying CostWatch
 * timings as cost.
 */
@JsonIgnoreProperties({"page", "pageNum"})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EbWeaTable<T> extends WeaTable<T> implements CostWatch {

}
