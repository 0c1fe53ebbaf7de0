/*
 * Holds browser list settings, with Lombok accessors: title and quick-search fields, ordering
 * fields or SQL, and an all-form-data flag.
 */
package com.zalmevel.ebuilder.form.ebrowser.dto;

import java.util.List;

import lombok.Data;

@Data
public class EbBrowserListDto {

	private String browserTitleField;

	private String browserQuickSearchField;

	private List<String> orderFieldList;

	private String orderSql;

    private Boolean isAllFormData;

}
