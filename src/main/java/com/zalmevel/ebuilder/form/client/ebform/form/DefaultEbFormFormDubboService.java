/*
 * Default EbFormFormDubboService that ignores its arguments and returns null from the
 * attachment-config lookup, so callers must check for null.
 */
package com.zalmevel.ebuilder.form.client.ebform.form;

import com.zalmevel.common.form.setting.attachment.po.FormAttachmentConfig;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public class DefaultEbFormFormDubboService implements EbFormFormDubboService {
    @Override
    public FormAttachmentConfig getFormAttachmentConfigByObjId(Long objId, SimpleEmployee loginUser) {
        return null;
    }
}
