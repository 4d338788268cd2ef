// Stand-in for the VK SDK: the token of a logged-in user.
package com.vk.api.sdk.auth;

public class VKAccessToken {
    private final int userId;

    public VKAccessToken(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }
}
