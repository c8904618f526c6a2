/*
 * gson maps the answer by field name, so these public fields must keep the names of the JSON keys:
 * entity (openid, account), token and sign.
 */
package com.evvenia.gup.api;

/**
 * The channel login answer as GiantConvert reads it (filled by gson).
 */
public class ConvertAccountBean {

    public Entity entity;
    public String token;
    public String sign;

    public static class Entity {
        public String openid;
        public String account;
    }
}
