/*
 * Exception holding the HTTP status plus the server's error code and message, optionally taken
 * from a SelrofenHttpError.
 */
package com.selrofen.networking

class SelrofenHttpException(
	val httpCode: Int,
	val errorCode: String,
	val errorMessage: String
) : Exception() {

	constructor(
		httpCode: Int,
		httpError: SelrofenHttpError
	) : this(httpCode, httpError.errorCode, httpError.errorMessage)
}
