// Stand-in for MultilangsetBaseController2 of the platform common library (common.i18n) (not in this repository); members as the parts use them.
package com.zalmevel.common.i18n.multilangset.controller;

import lombok.Data;

@Data
public class MultilangsetBaseController2 {
}
