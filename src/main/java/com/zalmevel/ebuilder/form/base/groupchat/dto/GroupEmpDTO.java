package com.zalmevel.ebuilder.form.base.groupchat.dto;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * A member of a group chat to create: employee id (as IM uid), tenant user id (cid), name and the
 * roles (form fields) that brought the employee in.
 */
@Data
public class GroupEmpDTO {

    private String id;
    private Long cid;
    private String name;
    /**
     * Starts empty so that addRole needs no null check.
     */
    private List<String> roles = new ArrayList<>();

    public static GroupEmpDTO convertGroupEmpDTO(SimpleEmployee employee) {
        GroupEmpDTO dto = new GroupEmpDTO();
        // A null employee id stays null instead of becoming the text "null".
        dto.setId(employee.getEmployeeId() == null ? null : String.valueOf(employee.getEmployeeId()));
        dto.setCid(employee.getUserId());
        dto.setName(employee.getName());
        return dto;
    }

    /** Adds the role once. */
    public void addRole(String role) {
        // A null role is ignored; the list keeps first-added order and holds no duplicates.
        if (role != null && !roles.contains(role)) {
            roles.add(role);
        }
    }
}
