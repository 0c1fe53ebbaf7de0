/*
 * Supplies a list of example strings for an AiExampleRequest.
 */
package com.zalmevel.ebuilder.form.client.ai.advice;

import com.zalmevel.ebuilder.form.entity.ai.AiExampleRequest;

import java.util.List;

public interface IAiChatExample {
    List<String> getExamples(AiExampleRequest request);
}
