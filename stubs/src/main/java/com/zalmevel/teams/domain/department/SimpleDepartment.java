// Stand-in for the platform's HRM server (teams): a department as the user directory hands it out.
package com.zalmevel.teams.domain.department;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import com.zalmevel.teams.core.entity.IdEntity;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class SimpleDepartment extends IdEntity {

    private String name;

    private Long subCompanyId;

    public SimpleDepartment(Long id) {
        setId(id);
    }

    public SimpleDepartment(Long id, String name) {
        setId(id);
        this.name = name;
    }
}
