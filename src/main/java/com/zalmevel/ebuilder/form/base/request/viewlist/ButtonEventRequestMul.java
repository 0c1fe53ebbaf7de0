/*
 * Unlike ButtonEventRequest, name and describe are maps here. It adds an id, ids as text, page
 * number and size, a batch flag and a source.
 */
package com.zalmevel.ebuilder.form.base.request.viewlist;

import java.util.Map;

import lombok.Data;

@Data
public class ButtonEventRequestMul {

    private Integer batchFlag;
    private Map<String, Object> describe;
    private String from;
    private Long id;
    private String ids;
    private Map<String, Object> name;
    private Long pageNo;
    private Long pageSize;
    private Integer thirdPartyFlag;
    private String type;
    private String viewType;
}
