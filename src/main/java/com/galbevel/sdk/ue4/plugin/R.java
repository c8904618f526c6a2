package com.galbevel.sdk.ue4.plugin;

public final class R {

    private R() {
    }

    public static final class string {
        public static final int ue_plugin_lib_name = 0x7f0c01a2;

        private string() {
        }
    }

}
