/*
 * Contract for looking up a form object's attachment config by object id for a logged-in user.
 */
package com.zalmevel.ebuilder.form.client.ebform.form;

import com.zalmevel.common.form.setting.attachment.po.FormAttachmentConfig;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface EbFormFormDubboService {

    FormAttachmentConfig getFormAttachmentConfigByObjId(Long objId, SimpleEmployee loginUser);
}
