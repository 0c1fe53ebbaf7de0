// Stand-in for the platform's HRM server (teams): the account (login) that an employee belongs to.
package com.zalmevel.teams.api.user;

import lombok.Data;

import java.io.Serializable;

@Data
public class SimpleUser implements Serializable {

    private Long id;

    private String account;

    private String mobile;

    private String email;
}
