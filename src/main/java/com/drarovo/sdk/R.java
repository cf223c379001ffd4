package com.drarovo.sdk;

public final class R {

    private R() {

    }

}
