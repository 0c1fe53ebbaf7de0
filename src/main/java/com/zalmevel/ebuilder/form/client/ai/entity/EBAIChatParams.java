/*
 * Chat parameters from the AI library, subclassed with no members added.
 */
package com.zalmevel.ebuilder.form.client.ai.entity;

import com.zalmevel.ai.application.entity.param.chat.AIChatParams;

public class EBAIChatParams extends AIChatParams {

}
