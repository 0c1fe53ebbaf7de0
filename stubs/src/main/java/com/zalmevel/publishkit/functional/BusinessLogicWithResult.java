// Stand-in for BusinessLogicWithResult of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.functional;

import lombok.Data;

@Data
public class BusinessLogicWithResult {
}
