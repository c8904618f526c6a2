// Stand-in for the TapTap login SDK's LoginSdkConfig.
package com.taptap.sdk;

public class LoginSdkConfig {
    public RegionType regionType = RegionType.CN;
}
