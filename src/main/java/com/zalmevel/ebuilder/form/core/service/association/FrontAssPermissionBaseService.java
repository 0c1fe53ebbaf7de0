/*
 * Declares the service for FrontAssPermissionPO rows; it adds no methods, so callers use only what
 * EbBaseService provides.
 */
package com.zalmevel.ebuilder.form.core.service.association;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.association.po.FrontAssPermissionPO;

public interface FrontAssPermissionBaseService extends EbBaseService<FrontAssPermissionPO> {
}
