/*
 * Reads and edits the signed-in user's profile over the shared Http builder. Each method sends one
 * request and reports back once through the consumer. Transport failures pass the server code and
 * message through, using -1 and "" when they are null.
 */
package com.brirolin.core.builtin.account

import androidx.core.util.Consumer
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret

class Detail {
    /**
     * GET v2/user, then parse the body into UserInfo; a body that does not parse also yields -1
     * with "error while parse", so -1 alone cannot tell a parse failure from a missing server
     * code.
     */
    fun require(consumer: Consumer<Resp<UserInfo>>) {
        Http.build()
                .path("v2/user")
                .get {
                    if (it.isSuccess) {
                        val resp = it.parse(UserInfo::class.java)
                        if (resp != null)
                            consumer.accept(Resp.success(resp))
                        else
                            consumer.accept(Resp.error(-1, "error while parse"))
                    } else {
                        consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                    }
                }
    }

    /**
     * Sends the new name as the "nickname" field of a PATCH and expects no body back.
     */
    fun modifyNickname(nickName: String, consumer: Consumer<Ret>) {
        Http.build()
                .path("v2/user/nickname")
                .param("nickname", nickName)
                .patch {
                    if (it.isSuccess) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                    }
                }
    }
}
