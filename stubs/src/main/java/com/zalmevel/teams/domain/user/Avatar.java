// Stand-in for the platform's HRM server (teams): the avatar picture of an employee.
package com.zalmevel.teams.domain.user;

import lombok.Data;

import java.io.Serializable;

@Data
public class Avatar implements Serializable {

    private Long id;

    private String downloadUrl;

    /** The id of the small (size 5) picture. */
    private Long p5;
}
