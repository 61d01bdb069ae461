/*
 * Generic reply envelope read by Gson: the payload of type T comes from the JSON key "result",
 * alongside code, message, name and timestamp, each exposed only through a getter.
 */
package com.meltelix.platform.flyControl.base;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public final class BaseResponse<T> {
    private int code;
    @SerializedName("result")
    private T data;
    private String message;
    private String name;
    private final Boolean success = Boolean.TRUE;
    private long timestamp;

    public final int getCode() {
        return this.code;
    }

    public final T getData() {
        return this.data;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getName() {
        return this.name;
    }

    public final Boolean getSuccess() {
        return this.success;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }
}
