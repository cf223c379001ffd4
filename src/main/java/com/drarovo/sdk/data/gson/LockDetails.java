/*
 * Three private fields without accessors, reachable only through reflection such as Gson's.
 */
package com.drarovo.sdk.data.gson;

public class LockDetails {
    private Integer user_id;
    private String name;
    private String email;
}
