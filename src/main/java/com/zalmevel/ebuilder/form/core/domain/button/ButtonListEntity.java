/*
 * Carries an object id and a SimpleEmployee user, with Lombok accessors.
 */
package com.zalmevel.ebuilder.form.core.domain.button;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import lombok.Data;

@Data
public class ButtonListEntity {

    private Long objId;
    private SimpleEmployee user;
}
