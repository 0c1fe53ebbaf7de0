// Stand-in for the platform's authority server: the roles of a user.
package com.zalmevel.common.authority.cache;

import com.zalmevel.authority.api.entity.AuthRole;
import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Data
public class UserRoleCache implements Serializable {

    private List<AuthRole> roleList = new ArrayList<>();
}
