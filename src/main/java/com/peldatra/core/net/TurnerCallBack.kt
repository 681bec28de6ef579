/*
 * Turns retrofit's two callbacks into onResponse with just the body and onFailure with code and
 * message. It does this through default methods, so implementers write only the two simpler
 * overloads.
 */
package com.peldatra.core.net

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A retrofit Callback that hands over the body of a successful response, or the HTTP code and
 * message of an error; a failure without a response gives a null code.
 */
interface TurnerCallBack<T> : Callback<T> {

    fun onResponse(res: T?)

    fun onFailure(code: Int?, message: String?)

    override fun onResponse(call: Call<T>, response: Response<T>) {
        // A success may still pass null, for example when the response has no body.
        if (response.isSuccessful) onResponse(response.body())
        else onFailure(response.code(), response.message())
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        // The message may be null for a throwable created without one.
        onFailure(null, t.message)
    }
}
