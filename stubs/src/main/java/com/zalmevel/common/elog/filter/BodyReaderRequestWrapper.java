// Stand-in for BodyReaderRequestWrapper of the platform common library (common.elog) (not in this repository); members as the parts use them.
package com.zalmevel.common.elog.filter;

import lombok.Data;

@Data
public class BodyReaderRequestWrapper {
}
