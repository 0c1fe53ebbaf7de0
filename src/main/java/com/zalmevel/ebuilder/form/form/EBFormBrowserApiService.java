package com.zalmevel.ebuilder.form.form;

import lombok.Data;

@Data
public class EBFormBrowserApiService {
}
