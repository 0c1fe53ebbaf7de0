package com.zalmevel.ebuilder.form.core.service.personalization;

public interface EbdfPersonalListcolumnBaseService {
}
