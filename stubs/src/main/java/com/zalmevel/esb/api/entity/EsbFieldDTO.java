// Stand-in for the ESB server's data type (not in this repository); members as the parts use them.
package com.zalmevel.esb.api.entity;

public class EsbFieldDTO {
}
