// Stand-in for the form server's component data type (not in this repository); members as the parts use them.
package com.zalmevel.form.dto;

public class FormComponentDto {
}
