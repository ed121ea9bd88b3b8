/*
 * Actions the close-account fragments call on their host to record survey answers and close
 * accounts.
 */
package com.selrofen.enterprise.closeAccount

interface CloseAccountHelper {
    fun setCloseAccountSurveyResults(checkedResponses: List<Int>, openResponse: String)
    fun closeNonSSOAccount(password: String)
    fun closeSSOAccount()
}
