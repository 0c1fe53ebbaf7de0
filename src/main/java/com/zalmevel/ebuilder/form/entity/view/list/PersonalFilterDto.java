/*
 * The shared base for personal-filter requests: a view type plus an ordered set of filter entries.
 * Equality includes BaseRequest state. Subclasses set the view type and add their own target id.
 */
package com.zalmevel.ebuilder.form.entity.view.list;

import com.zalmevel.ebuilder.form.entity.base.BaseRequest;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class PersonalFilterDto extends BaseRequest {

    private String viewType;
    /**
     * Starts empty, so a request with no filters serializes as an empty list rather than null.
     */
    private List<Filter> personalFilters = new ArrayList<>();

    @Data
    public static class Filter implements Serializable {
        private String listFilterId;
        private Integer showOrder;
        private String showName;
        private String showPosition;
        private String groupJson;
        /**
         * A primitive, so an absent value reads as false.
         */
        private boolean filterShow;
    }
}
