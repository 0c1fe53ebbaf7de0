// Stand-in for the CAS client's third-party sign-in (not in this repository): this program signs no one in through third
// parties; the module only holds a reference to the service.
package com.zalmevel.common.cas.client.impl;

import com.zalmevel.common.cas.client.third.WeaverThirdLoginService;
import org.springframework.stereotype.Service;

@Service
public class WeaverThirdLoginServiceImpl implements WeaverThirdLoginService {
}
