// Stand-in for RemoteBaseSocketService of the platform common library (common.baseserver) (not in this repository); members as the parts use them.
package com.zalmevel.common.baseserver.loginuser;

public interface RemoteBaseSocketService {
}
