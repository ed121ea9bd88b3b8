/*
 * Inputs for starting SSO authorization: a company identifier and a redirect URI.
 */
package com.selrofen.registration

data class SSOAuthorizationRequest(val companyID: String, val redirectUri: String)
