// Stand-in for the VK SDK: hears the answer of an API call on the main thread.
package com.vk.api.sdk;

public interface VKApiCallback<T> {
    void success(T result);

    void fail(Exception error);
}
