package com.brirolin.core.access.token

import androidx.core.util.Consumer
import com.brirolin.core.backend.service.auth.UnauthorizedDispatcher
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Resp
import com.brirolin.module.socket.PersistentConnection
import com.tg.appcommon.android.TGLog

/**
 * Access token of a user signed in elsewhere: configure() puts it on every request and checks it
 * against the server (v2/user), which answers with the user it belongs to. A checked token starts
 * the user's persistent connection; clear() ends it.
 */
object Authentication {
    const val TAG = "Authentication"

    @Volatile
    private var token: Token? = null

    @JvmStatic
    fun configure(accessToken: String, consumer: Consumer<Resp<Token>>) {
        TGLog.i(TAG, "[configure] ")
        token = null
        HttpConfigurations.getInstance().setUserToken(accessToken)
        Http.build().path("v2/user").get {
            if (it.isSuccess) {
                val t = it.parse(Token::class.java)
                if (t != null) {
                    token = t
                    HttpConfigurations.getInstance().setUserId(t.id ?: 0)
                    PersistentConnection.launch(t.id ?: 0)
                    consumer.accept(Resp.success(t))
                } else {
                    consumer.accept(Resp.error(-1, "error while parse"))
                }
            } else {
                consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
            }
        }
    }

    @JvmStatic
    fun getToken(): Token? = token

    @JvmStatic
    fun clear() {
        TGLog.i(TAG, "[clear] ")
        token = null
        PersistentConnection.destroy()
        HttpConfigurations.getInstance().setUserToken("")
        HttpConfigurations.getInstance().setUserId(0)
    }

    /**
     * The runnable is called whenever the server rejects the token (HTTP 401).
     */
    @JvmStatic
    fun observeOnVerificationFailed(runnable: Runnable) {
        UnauthorizedDispatcher.setListener { _, _ -> runnable.run() }
    }
}
