/*
 * A reminder receiver: id plus email, mobile and one more contact field.
 */
package com.zalmevel.ebuilder.form.remind;

import lombok.Data;

@Data
public class ReceiverBean {
    private String id;

    private String email;

    private String mobile;

    private String wechat_employee;
}
