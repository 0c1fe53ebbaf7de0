// Stand-in for ClassifiedProtectionInitService of the data-security server (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.service;

public interface ClassifiedProtectionInitService {
}
