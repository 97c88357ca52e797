package com.google.android.vending.licensing;

/** Stand-in for the licence library's response codes (the licence service is not rebuilt). */
public interface Policy {
    /**
     * Only the codes; the library's Policy also declares allowAccess and processServerResponse.
     */
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}
