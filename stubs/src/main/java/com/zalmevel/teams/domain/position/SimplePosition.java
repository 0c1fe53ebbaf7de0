// Stand-in for the platform's HRM server (teams): a position (post) as the user directory hands it out.
package com.zalmevel.teams.domain.position;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import com.zalmevel.teams.core.entity.IdEntity;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class SimplePosition extends IdEntity {

    private String name;

    public SimplePosition(Long id, String name) {
        setId(id);
        this.name = name;
    }
}
