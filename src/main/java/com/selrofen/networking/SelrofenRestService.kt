/*
 * Maps each server service to its path prefix, several of which begin the routes declared in
 * SelrofenRestAPI.
 */
package com.selrofen.networking

enum class SelrofenRestService(val path: String) {
    MESSAGING("/117/src"),
    PUSH_DEVICE("/push-device"),
    SWITCHBOARD("/switchboard"),
    DIRECTORY("/directory"),
    FILE_SHARE("/files"),
    CLIENT_MANAGEMENT("/admin-api/client-management"),
    API("/api"),
    API_V1("/api/v1")
}
