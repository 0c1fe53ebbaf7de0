// Stand-in for AppException of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.crm.base;

import lombok.Data;

@Data
public class AppException {
}
