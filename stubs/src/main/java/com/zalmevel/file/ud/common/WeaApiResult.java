// Stand-in for WeaApiResult of the file upload server (not in this repository); members as the parts use them.
package com.zalmevel.file.ud.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class WeaApiResult<T> {
    private int code;
    private String msg;
    private T data;

    public static <T> WeaApiResult<T> ok(T data) {
        return new WeaApiResult<>(200, "success", data);
    }
}
