// Stand-in for FreeFormAssistService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form;

public interface FreeFormAssistService {
    FreeFormService buildFreeFormService(String module);
}
