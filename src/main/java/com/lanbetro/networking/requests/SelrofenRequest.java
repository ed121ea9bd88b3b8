/*
 * Collects server request endpoint paths as string constants, each naming a PHP script, with one
 * placed under a v2/ prefix.
 */
package com.lanbetro.networking.requests;

public class SelrofenRequest {

    /*
        List of Server Requests
     */
    public static final String REQUEST_REGISTER_USER = "registerUser.php";
    public static final String REQUEST_PROVISION_USER = "provisionUser.php";
    public static final String REQUEST_DO_LOGIN = "doLogin.php";
    public static final String REQUEST_CHANGE_PASSWORD = "doChangePw.php";
    /**
     * Two user-info paths exist side by side: the v2/ one and the unprefixed one.
     */
    public static final String REQUEST_GET_USER_INFO_V2 = "v2/getUserInfo.php";
    public static final String REQUEST_GET_USER_INFO = "getUserInfo.php";
    public static final String REQUEST_REGISTER_USER_CHECK = "registerUserCheck.php";
    public static final String REQUEST_UPLOAD_KEY = "rotateKey.php";
}
