// Stand-in for WeaApiResult of the file upload server (not in this repository); members as the parts use them.
package com.zalmevel.file.ud.common;

import lombok.Data;

@Data
public class WeaApiResult {
}
