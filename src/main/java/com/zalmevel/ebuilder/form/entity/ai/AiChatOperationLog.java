/*
 * A Lombok data record for one logged operation, built on BaseEntity; with callSuper set, equality
 * and hashing also compare the inherited fields.
 */
package com.zalmevel.ebuilder.form.entity.ai;

import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class AiChatOperationLog extends BaseEntity {

    private String opAbility;
    private String opFunction;
    private String opContent;
    private String businessId;
    /**
     * Boxed Long, so it is null until set.
     */
    private Long msgId;
    private String opPosition;
}
