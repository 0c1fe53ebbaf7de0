// Stand-in for BusinessMenuPermit of the custom-app server (not in this repository); members as the parts use them.
package com.zalmevel.cusapp.entity;

import lombok.Data;

@Data
public class BusinessMenuPermit {
    private Boolean checkResult;
}
