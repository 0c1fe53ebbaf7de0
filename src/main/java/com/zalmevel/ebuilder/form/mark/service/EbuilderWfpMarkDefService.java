/*
 * Service interface for EbuilderMarkDefEntity that only inherits EbBaseService operations,
 * declaring none of its own.
 */
package com.zalmevel.ebuilder.form.mark.service;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkDefEntity;

public interface EbuilderWfpMarkDefService extends EbBaseService<EbuilderMarkDefEntity> {
}
