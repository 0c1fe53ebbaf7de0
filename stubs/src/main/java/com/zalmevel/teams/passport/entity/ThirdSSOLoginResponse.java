// Stand-in for ThirdSSOLoginResponse of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.passport.entity;

import lombok.Data;

@Data
public class ThirdSSOLoginResponse {
    private String eteamsId;
}
