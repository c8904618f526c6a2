/*
 * Module platform with id 10; its SortId 1 ties with TapTap, and the lower id puts it first.
 */
package com.evvenia.gup.sharesdk.line;

import com.evvenia.gup.sharesdk.ThirdPartyLoginTest;

/** Test module platform (LINE's platform id 10) for the platform-sorting test. */
public class MPlatformLINE extends ThirdPartyLoginTest.ModulePlatform {
    public MPlatformLINE() {
        super(10);
    }
}
