// Stand-in for ComplexFieldService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.complex;

public interface ComplexFieldService {
    ComplexField getById(Long complexId);
}
