// Stand-in for BaseEntity of the platform common library (common.ei) (not in this repository); members as the parts use them.
package com.zalmevel.common.ei.bean;

import lombok.Data;

@Data
public class BaseEntity {
}
