/*
 * Module platform with id 6, which the sorting test gives SortId 3 so that it sorts last.
 */
package com.evvenia.gup.sharesdk.fb;

import com.evvenia.gup.sharesdk.ThirdPartyLoginTest;

/** Test module platform (Facebook's platform id 6) for the platform-sorting test. */
public class MPlatformFB extends ThirdPartyLoginTest.ModulePlatform {
    public MPlatformFB() {
        super(6);
    }
}
