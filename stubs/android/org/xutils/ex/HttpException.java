// Stand-in for xUtils3 (org.xutils), which is not served here: a reply that is not 2xx; the
// message "HTTP <code>: <body>" carries the code the screens look for in ex.toString().
package org.xutils.ex;

public class HttpException extends Exception {
    public HttpException(int code, String result) {
        super("HTTP " + code + ": " + result);
    }
}
