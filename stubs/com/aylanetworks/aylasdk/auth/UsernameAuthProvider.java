// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.auth;

/** Signs in with an e-mail address and a password. */
public class UsernameAuthProvider implements AylaAuthProvider {

    private final String email;
    private final String password;

    public UsernameAuthProvider(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
