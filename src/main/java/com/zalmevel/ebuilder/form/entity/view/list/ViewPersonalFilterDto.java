/*
 * A personal-filter request for a component on a page. It adds the page id and component id to the
 * shared fields and fixes the view type to view when built through the full constructor.
 */
package com.zalmevel.ebuilder.form.entity.view.list;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ViewPersonalFilterDto extends PersonalFilterDto {

    /**
     * The Long is emitted as a JSON string.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;

    private String compId;

    public ViewPersonalFilterDto() {
    }

    public ViewPersonalFilterDto(Long pageId, String compId, SimpleEmployee user) {
        this.setUserIfAbsent(user);
        this.pageId = pageId;
        this.compId = compId;
        // This must differ from the list variant's tableView, which is how the two kinds of
        // request are told apart.
        this.setViewType("view");
    }
}
