// Stand-in for Google Play services CommonStatusCodes: the codes the sign-in result is checked for.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int INVALID_ACCOUNT = 5;
    public static final int NETWORK_ERROR = 7;
    public static final int INTERNAL_ERROR = 8;
}
