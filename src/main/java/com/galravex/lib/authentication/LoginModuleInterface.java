/*
 * SDKServiceUtil hands out SDKLoginManager through this interface, which holds only the uid lookup
 * and logout.
 */
package com.galravex.lib.authentication;

/**
 * The login module, as the SDK's other modules reach it.
 */
public interface LoginModuleInterface {
    /**
     * The uid of the stored login, empty when none.
     */
    String getUserId();

    void logout();
}
