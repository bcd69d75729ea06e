package com.brirolin.core.access.token;

import androidx.core.util.Consumer;

import com.brirolin.core.backend.service.auth.UnauthorizedDispatcher;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.core.backend.service.request.Http;
import com.brirolin.core.data.structure.Resp;
import com.brirolin.module.socket.PersistentConnection;
import com.tg.appcommon.android.TGLog;

/**
 * Access token of a user signed in elsewhere: configure() puts it on every request and checks it
 * against the server (v2/user), which answers with the user it belongs to. A checked token starts
 * the user's persistent connection; clear() ends it.
 */
public class Authentication {
    public static final String TAG = "Authentication";

    private static volatile Token token;

    public static void configure(String accessToken, Consumer<Resp<Token>> consumer) {
        TGLog.i(TAG, "[configure] ");
        token = null;
        HttpConfigurations.getInstance().setUserToken(accessToken);
        Http.build().path("v2/user").get(it -> {
            if (it.isSuccess()) {
                Token t = it.parse(Token.class);
                if (t != null) {
                    token = t;
                    HttpConfigurations.getInstance().setUserId(t.getId() == null ? 0 : t.getId());
                    PersistentConnection.launch(t.getId() == null ? 0 : t.getId());
                    consumer.accept(Resp.Companion.success(t));
                } else {
                    consumer.accept(Resp.Companion.error(-1, "error while parse"));
                }
            } else {
                consumer.accept(Resp.Companion.error(it.getCode() == null ? -1 : it.getCode(), it.getMessage() == null ? "" : it.getMessage()));
            }
        });
    }

    public static Token getToken() {
        return token;
    }

    public static void clear() {
        TGLog.i(TAG, "[clear] ");
        token = null;
        PersistentConnection.destroy();
        HttpConfigurations.getInstance().setUserToken("");
        HttpConfigurations.getInstance().setUserId(0);
    }

    /**
     * The runnable is called whenever the server rejects the token (HTTP 401).
     */
    public static void observeOnVerificationFailed(Runnable runnable) {
        UnauthorizedDispatcher.setListener((code, message) -> runnable.run());
    }
}
