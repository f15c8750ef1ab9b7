// Stand-in for xUtils3 (org.xutils), which is not served here: x.Ext.init and x.http() doing real
// HTTP with HttpURLConnection on background threads, callbacks on the main thread.
package org.xutils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class x {

    private static final Http HTTP = new Http();

    private x() {
    }

    public static Http http() {
        return HTTP;
    }

    public static class Ext {
        public static void init(Application app) {
        }
    }

    public static final class Http {
        private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "xutils-http");
            t.setDaemon(true);
            return t;
        });
        private final Handler main = new Handler(Looper.getMainLooper());

        public void get(RequestParams params, Callback.CommonCallback<String> callback) {
            request("GET", params, callback);
        }

        public void post(RequestParams params, Callback.CommonCallback<String> callback) {
            request("POST", params, callback);
        }

        private void request(final String method, final RequestParams params, final Callback.CommonCallback<String> callback) {
            executor.execute(() -> {
                String body = null;
                Throwable error = null;
                try {
                    body = params.execute(method);
                } catch (Throwable t) {
                    error = t;
                }
                final String result = body;
                final Throwable failure = error;
                main.post(() -> {
                    try {
                        if (failure == null) {
                            try {
                                callback.onSuccess(result);
                            } catch (Throwable t) {
                                callback.onError(t, true);
                            }
                        } else {
                            callback.onError(failure, false);
                        }
                    } finally {
                        callback.onFinished();
                    }
                });
            });
        }
    }
}
