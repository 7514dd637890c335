/*
 * Holds the requested scopes and whether an ID token is asked for, with its server client id; a
 * Builder copies an existing options object, adds the email scope or an ID-token request, then
 * builds new options.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.internal.Preconditions;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Google Sign-In's options ({@code com.google.android.gms:play-services-auth}, not
 * served here): the scopes asked for and the server client id an ID token is requested for.
 */
public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(new LinkedHashSet<>(java.util.Arrays.asList("openid", "profile")), false, null);

    final Set<String> scopes;
    final boolean idTokenRequested;
    final String serverClientId;

    private GoogleSignInOptions(Set<String> scopes, boolean idTokenRequested, String serverClientId) {
        this.scopes = Collections.unmodifiableSet(scopes);
        this.idTokenRequested = idTokenRequested;
        this.serverClientId = serverClientId;
    }

    /** Builds options from a starting set. */
    public static final class Builder {

        private final Set<String> scopes;
        private boolean idTokenRequested;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            Preconditions.checkNotNull(options);
            scopes = new LinkedHashSet<>(options.scopes);
            idTokenRequested = options.idTokenRequested;
            serverClientId = options.serverClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            Preconditions.checkNotEmpty(serverClientId);
            Preconditions.checkArgument(this.serverClientId == null || this.serverClientId.equals(serverClientId),
                    "two different server client ids provided");
            idTokenRequested = true;
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, idTokenRequested, serverClientId);
        }
    }
}
