// Stand-in for FormDataImportRepeatRetryType of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.formdataimport.repeatretry;

public enum FormDataImportRepeatRetryType {
    };

    private Object description;
    private Object type;
}
