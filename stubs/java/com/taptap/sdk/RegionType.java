// Stand-in for the TapTap login SDK's RegionType.
package com.taptap.sdk;

public enum RegionType {
    CN, IO
}
