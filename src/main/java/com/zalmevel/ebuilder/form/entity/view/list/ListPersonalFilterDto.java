/*
 * A personal-filter request for a table list. It adds the list id to the shared filter fields and
 * fixes the view type to tableView when built with a list id and user.
 */
package com.zalmevel.ebuilder.form.entity.view.list;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ListPersonalFilterDto extends PersonalFilterDto {

    /**
     * The Long is written to JSON as a string.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;

    public ListPersonalFilterDto() {
    }

    public ListPersonalFilterDto(Long listId, SimpleEmployee user) {
        // The user goes through setUserIfAbsent rather than a plain setter.
        this.setUserIfAbsent(user);
        this.listId = listId;
        this.setViewType("tableView");
    }
}
