// Stand-in for WeaverThirdLoginService of the platform common library (common.cas) (not in this repository); members as the parts use them.
package com.zalmevel.common.cas.client.third;

public interface WeaverThirdLoginService {
}
