/*
 * Data-class event carrying a single user object, with equality based on that user.
 */
package com.selrofen.session.events

import com.lanbetro.interfaces.SelrofenUserInterface

data class UserUpdateEvent(val user: SelrofenUserInterface)
