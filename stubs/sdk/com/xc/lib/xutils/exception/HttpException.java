// Stand-in for the com.xc.lib utility library: the failure of an HTTP call (an upload).
package com.xc.lib.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpException(Throwable cause) {
        super(cause);
    }
}
