/*
 * Contract for view-all user sources: load arguments first, then supply a title and filtered
 * users.
 */
package com.selrofen.enterprise.viewall.datasources

import android.content.Context
import android.os.Bundle

interface ViewAllUserDataSource {

    fun loadArguments(arguments: Bundle)

    fun getTitle(context: Context): String

    fun loadUsers(query: String?): List<ViewAllUserModel>
}
