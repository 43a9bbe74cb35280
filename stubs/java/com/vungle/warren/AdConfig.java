// Stand-in for the Vungle SDK: the play settings type in playAd's signature (callers pass null).
package com.vungle.warren;

public class AdConfig {
}
