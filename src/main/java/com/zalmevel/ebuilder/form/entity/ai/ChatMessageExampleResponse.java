/*
 * A function reply that carries example strings.
 */
package com.zalmevel.ebuilder.form.entity.ai;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class ChatMessageExampleResponse extends ChatMessageFuncResponse {

    private List<String> examples;
    /**
     * Set on its own, not derived from the examples list.
     */
    private boolean hasExample;
}
