/*
 * Contract a named advice bean implements, with one data hook and one event hook.
 */
package com.zalmevel.ebuilder.form.client.service.batch.advice;

import com.zalmevel.ebuilder.form.client.service.batch.dto.BaseAdviceDto;

public interface BaseDataAdvice<T extends BaseAdviceDto> {

    void dataAdvice(T req);

    void eventAdvice(T req);

}
