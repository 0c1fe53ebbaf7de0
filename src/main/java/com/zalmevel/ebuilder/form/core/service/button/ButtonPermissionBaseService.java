/*
 * Declares the service for ButtonPermissionPO rows, relying on EbBaseService alone.
 */
package com.zalmevel.ebuilder.form.core.service.button;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPermissionPO;

public interface ButtonPermissionBaseService extends EbBaseService<ButtonPermissionPO> {
}
