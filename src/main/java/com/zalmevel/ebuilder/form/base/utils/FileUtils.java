package com.zalmevel.ebuilder.form.base.utils;

import lombok.Data;

@Data
public class FileUtils {

    private boolean validFileName;
}
