// Stand-in for BodyReaderRequestWrapper of the platform operation-log library (common.elog) (not in this repository); members as the parts use them.
package com.zalmevel.common.elog.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.elog.threadlocal.ElogThreadLocal;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the request body once, keeps it so that it can be read again, and, when it is a JSON object, puts it into
 * ElogThreadLocal for the operation log and the filters.
 */
public class BodyReaderRequestWrapper extends HttpServletRequestWrapper {
    private final byte[] body;

    public BodyReaderRequestWrapper(HttpServletRequest request) {
        super(request);
        try {
            this.body = request.getInputStream().readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                ElogThreadLocal.setRequestBody(JSON.parseObject(text));
            } catch (RuntimeException e) {
                ElogThreadLocal.setRequestBody(new JSONObject());
            }
        } else {
            ElogThreadLocal.setRequestBody(new JSONObject());
        }
    }

    @Override
    public ServletInputStream getInputStream() {
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener listener) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int read() {
                return in.read();
            }
        };
    }

    @Override
    public BufferedReader getReader() {
        return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
    }
}
