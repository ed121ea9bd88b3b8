package com.selrofen.registration

// Empty message just used to notify of logout
class LogoutEvent
