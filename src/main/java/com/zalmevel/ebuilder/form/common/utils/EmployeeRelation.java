package com.zalmevel.ebuilder.form.common.utils;

public enum EmployeeRelation {
    chooseEmp, comp, compContainSub, dep, depContainSub, emp, subordinates, superior;
}
