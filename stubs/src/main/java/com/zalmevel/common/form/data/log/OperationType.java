// Stand-in for OperationType of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.data.log;

public enum OperationType {
    RESTFUL;
}
