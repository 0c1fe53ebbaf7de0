/*
 * Query for a browser over a virtual form: paging, keyword, shown and primary-key fields, chosen
 * ids, search and filter parameters, and sort order.
 */
package com.zalmevel.ebuilder.form.browser.utils.vform;

import lombok.Data;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import java.util.List;
import java.util.Map;

@Data
public class VformBrowserDTO {
    private Integer pageNo;

    private Integer pageSize;

    private String keyword;

    private String queryField;

    private List<QueryFieldDto> queryShowFields;

    private String primarykeyFiled;

    private List<String> ids;

    private Map<String, Object> searchParams;

    private String filterParams;

    private String orderFiled;

    /**
     * A primitive, so an unset sort direction reads as false.
     */
    private boolean asc;
}
