package com.zalmevel.ebuilder.form.common.exception;

import com.zalmevel.ebuilder.form.common.utils.Util;

/**
 * 长度限制异常
 */
public class LengthOutOfLimitException extends AppException {
    public LengthOutOfLimitException() {
        super("显示单位最多允许输入30个字符", 148919);
    }

    /**
     * A non-empty cause message replaces the default and drops the label. The cause is kept.
     */
    public LengthOutOfLimitException(Throwable cause) {
        super(cause, Util.emptyOr(cause.getMessage(), "显示单位最多允许输入30个字符"),
                Util.isNotEmpty(cause.getMessage()) ? -1 : 148919);
    }
}
