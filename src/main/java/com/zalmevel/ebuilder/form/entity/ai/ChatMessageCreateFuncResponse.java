/*
 * A function reply that adds a localized action label and a flag saying whether creation is
 * allowed.
 */
package com.zalmevel.ebuilder.form.entity.ai;

import com.zalmevel.common.i18n.label.SystemEnv;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class ChatMessageCreateFuncResponse extends ChatMessageFuncResponse {

    /**
     * Each new instance resolves this label id through SystemEnv, with the given text as fallback.
     */
    private String funcOperationName = SystemEnv.getHtmlLabelName(220790L, "立即使用");
    private boolean canCreate;
}
