/*
 * Info that carries no data; the base view model treats it as not registered.
 */
package com.selrofen.enterprise.newonboarding

class EmptyInfo : Info()
