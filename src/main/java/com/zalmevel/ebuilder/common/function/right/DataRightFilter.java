/*
 * Declares a single callback taking a list with source id, module and submodule.
 */
package com.zalmevel.ebuilder.common.function.right;

import java.util.List;

public interface DataRightFilter {

    void filter(List<?> objects, Long sourceId, String module, String submodule);

}
