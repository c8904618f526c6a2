// Stand-in for the TapTap login SDK's AccessToken: the two fields the platform reads.
package com.taptap.sdk;

public class AccessToken {
    public String kid;
    public String mac_key;
}
