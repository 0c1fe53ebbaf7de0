/*
 * Signals missing employee information with fixed text and label id.
 */
package com.zalmevel.ebuilder.form.common.exception;

/**
 * 人员信息不存在异常
 */
public class EbNoEmployeeException extends AppException {
    public EbNoEmployeeException() {
        super("人员信息不存在!", 95690);
    }
}
