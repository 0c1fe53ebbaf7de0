// Stand-in for ImportEcodeDto of the ecode (front-end code) server (not in this repository); members as the parts use them.
package com.zalmevel.ecode.api.dto;

import lombok.Data;

@Data
public class ImportEcodeDto {
}
