package com.selrofen.messaging

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenAPICode
import com.lanbetro.selrofen.SelrofenComposeCtx
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenKeyVerificationStatus
import com.lanbetro.selrofen.SelrofenMemberKeys
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenOutbox
import com.lanbetro.selrofen.SelrofenSession
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.selrofen.SelrofenUserValidator
import com.lanbetro.selrofen.SelrofenUserValidatorResult
import com.selrofen.proto.MessageProto
import com.selrofen.proto.MessageProto.MessageBody.UploadError.ErrorCode
import com.selrofen.util.logNetworkError
import timber.log.Timber

class SelrofenMessageUploadManager : MessageUploadManager {

	/**
	 * Validates a list of ConvoUsers against their keys using the getUserInfo.php
	 * endpoint in validation mode.
	 *
	 * @param recipients a list of ConvoUsers with keys to validate
	 * @param useTransitiveKeys whether to send the transitive key in the validation request
	 * @return an int response code and a list of SelrofenUserValidatorResult in the case of success.
	 *
	 * On failure the list is null
	 *
	 */
	private fun validateUsers(
		recipients: List<SelrofenConvoUser>,
		useTransitiveKeys: Boolean
	): Pair<Int, List<SelrofenUserValidatorResult>?> {
		// The cast throws ClassCastException if a recipient's user is not a SelrofenUser. This
		// happens outside the try, so it reaches the caller instead of yielding (-1, null).
		val users: Array<SelrofenUser?> = recipients.map { convoUser -> convoUser.user as SelrofenUser }.toTypedArray()
		val keys: Array<SelrofenMemberKeys?> = if (useTransitiveKeys) {
			recipients.map { convoUser ->
				SelrofenMemberKeys(convoUser.serverIDHash, convoUser.transitiveKey)
			}.toTypedArray()
		} else {
			// Without transitive keys an empty array is passed, not one null per recipient, so
			// keys and users differ in length here.
			arrayOfNulls(0)
		}

		try {
			val networkBenchmark = System.currentTimeMillis()
			val userValidator = SelrofenUserValidator(users, keys, false, false, true)
			val response = userValidator.makeServerCall(networkBenchmark)

			var apiCode: Int

			// On an unsuccessful or null response apiCode is never assigned, and control falls
			// through to the (-1, null) result at the end.
			if (response == null || !response.isSuccessful) {
				Timber.e("Unable to validate users. Server returned an http code " + response?.code)
				response?.close()
			} else {
				val processingBenchmark = System.currentTimeMillis()

				val responseData: ByteArray? = response.body?.bytes()
				apiCode = -1

				if (responseData != null && responseData.isNotEmpty()) {
					// A one-byte body is read as an API error code, e.g. "5" gives 5. A body of
					// two or more bytes is treated as validation data (code 0) without being
					// parsed for a code. An empty or null body leaves the code at -1.
					if (responseData.size < 2) {
						// try to get an api error code from the response
						apiCode = String(responseData).toInt()
					} else {
						// longer responses carry the validation data
						apiCode = 0
					}
				}

				if (apiCode == 0) {
					Timber.d("Benchmark getUserInfo.php Processing started: $processingBenchmark")
					val results = userValidator.processServerResponse(responseData)
					Timber.d("Benchmark getUserInfo.php Processing total time: " + (System.currentTimeMillis() - processingBenchmark))
					return Pair(apiCode, results.toList())
				} else {
					// we have an api error code, return it
					Timber.e("Unable to validate users. Server returned an Selrofen Api code $apiCode")
					return Pair(apiCode, null)
				}
			}
		} catch (e: Exception) {
			logNetworkError(e)
		}

		// Reached on HTTP failure or on any exception, including a one-byte body that is not a
		// digit. Callers can't tell these apart from an error code of -1.
		return Pair(-1, null)
	}

	/**
	 * Determines whether transitive keys should be included when validating
	 * the recipients of the outbox message.
	 *
	 * @return true if transitive keys should be validated
	 */
	private fun requiresTransitiveTrustValidation(
		convo: SelrofenConvoInterface,
		outbox: SelrofenOutbox
	): Boolean {
		// Room WTF messages don't include transitive keys
		if (outbox.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMWTF) {
			return false
		}

		// Neither do room key recovery requests
		if (outbox.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_REQUEST) {
			return false
		}

		// Group chats use transitive keys unless this is a key validation message
		var result = (!convo.isPrivateChat && outbox.msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION)

		// While the room is syncing, leave and delete messages skip transitive keys
		if (result && convo.isSyncing) {
			// Only reached when the convo is a group, the message is not key validation, and the
			// room is syncing. Leave and delete then turn transitive keys off.
			result = (outbox.messageType != SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_LEAVEROOM &&
				outbox.messageType != SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_DELETEROOM)
		}

		return result
	}

	/**
	 * removeUnverifiedUsers
	 *
	 * Removes recipients that have no transitive key
	 *
	 * @param recipients - mutable list of SelrofenConvoUsers sending to
	 * @return - list of the removed users or empty list
	 */
	private fun removeUnverifiedUsers(recipients: MutableList<SelrofenConvoUser>): List<SelrofenConvoUser> {
		val removedUsers = ArrayList<SelrofenConvoUser>()

		val it = recipients.iterator()
		while (it.hasNext()) {
			val recipient = it.next()

			// users without a transitive key can't be sent to
			if (recipient.transitiveKey == null || recipient.transitiveKey.isEmpty()) {
				Timber.e("Removing user with no transitive key: " + recipient.serverIDHash)
				removedUsers.add(recipient)
				// The removal is made through the iterator, so the caller's list is shrunk in
				// place while it is being walked.
				it.remove()
			}
		}

		return removedUsers
	}

	/**
	 * processValidatedUser
	 *
	 * Used to interpret results of user validation request.
	 *
	 * @param message - MessageContext, which is being sent
	 * @param uploadParams - MessageUploadParams sent to upload processor
	 * @param user - the recipient being validated
	 * @param apiCode - the selrofen api code, which was returned from server
	 * @param invalidatedUsers - the users which have invalid transitive keys
	 * @param errorCodes - receives an upload error for each rejected user
	 * @return true if the user can be sent to, false otherwise
	 */
	private fun processValidatedUser(
		message: SelrofenComposeCtx,
		uploadParams: MessageUploadParams,
		convo: SelrofenConvoInterface,
		user: SelrofenUserInterface,
		apiCode: SelrofenAPICode,
		invalidatedUsers: HashMap<String, SelrofenUserInterface>,
		errorCodes: HashMap<String, ErrorCode>
	): Boolean {
		try {
			Timber.i("Processing user validation result for ${user.serverIdHash} with apiCode ${apiCode.value}")

			val outboxMessage = message.outboxMessage
			val messageType = outboxMessage.messageType
			val msgClass = outboxMessage.msgClass

			// for key validation or recovery messages, reset apps that failed key verification to unverified
			if (msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION || SelrofenMsgType.isRecoveryType(messageType)) {
				for (app in user.apps) {
					if (app.keyVerificationStatusInt == SelrofenKeyVerificationStatus.KEY_VERIFICATION_FAILED.value) {
						app.setToUnverified()
					}
				}

				for (app in user.validatorApps) {
					if (app.keyVerificationStatusInt == SelrofenKeyVerificationStatus.KEY_VERIFICATION_FAILED.value) {
						app.setToUnverified()
					}
				}
			}

			// the self user having no other apps is still valid
			if (apiCode.value == 27) {
				if (user.isSelf) {
					Timber.i("User has no other apps, returning self user as valid")
					return true
				}
			}

			// map this code to a more specific error for the user
			if (apiCode.value == 2) {
				Timber.e("Unable to validate user, server returned a 2")

				// Checks run in this order, so a user who is both inactive and suspended gets
				// USER_NOT_ACTIVE.
				val error: ErrorCode = when {
					user.isActive == false -> ErrorCode.USER_NOT_ACTIVE
					user.hasDevices() == false -> ErrorCode.USER_NO_ACTIVE_DEVICES
					user.isSuspended == true -> ErrorCode.USER_SUSPENDED
					user.isNonFederated == true -> ErrorCode.NETWORK_FEDERATION_FAILED
					else -> ErrorCode.USER_VALIDATION_ERROR
				}

				Timber.d("User error mapped to ${error.name}")
				errorCodes[user.serverIdHash] = error
				return false
			}

			if (apiCode.value == 66) {
				Timber.e("Unable to validate user, server returned a 66")

				errorCodes[user.serverIdHash] = ErrorCode.NETWORK_FEDERATION_FAILED
				return false
			}

			if (apiCode.value == 67) {
				Timber.e("Unable to validate user, server returned a 67")

				errorCodes[user.serverIdHash] = ErrorCode.USER_VALIDATION_ERROR
				return false
			}

			if (apiCode.value == 72) {
				Timber.e("Unable to validate user, server returned a 72")

				errorCodes[user.serverIdHash] = ErrorCode.GUEST_FEDERATION_DISABLED
				return false
			}

			if (apiCode.value == 73) {
				Timber.e("Unable to validate user, server returned a 73")

				errorCodes[user.serverIdHash] = ErrorCode.GUEST_BLOCKED
				return false
			}

			if (apiCode.value == 74) {
				Timber.e("Unable to validate user, server returned a 74")

				errorCodes[user.serverIdHash] = ErrorCode.GUEST_SENDER_ASSOCIATION_FAILED
				return false
			}

			if (apiCode.value == 75) {
				Timber.e("Unable to validate user, server returned a 75")

				errorCodes[user.serverIdHash] = ErrorCode.GUEST_RECEIVER_ASSOCIATED_FAILED
				return false
			}

			// check if we have selected device key exchange, if so we need to filter down validator apps to just that one
			val selectedAppIDHash = uploadParams.recoveryResponseAppIDHash
			// This runs after the explicit error codes, so a rejected user is never filtered. It
			// also runs before the -34 check, so the pruning applies even when that user is
			// invalidated afterwards.
			if (!selectedAppIDHash.isNullOrEmpty()) {
				// the app id hash to keep
				val validatorApps = uploadParams.recoveryResponseAppIDHash

				// Apps are removed from user.validatorApps while it is being iterated.
				for (app in user.validatorApps) {
					if (app.serverAppID != validatorApps) {
						Timber.d("Removing app %s from recipient %s", app.serverAppID, user.primaryName)
						user.removeValidatorApp(app)
					} else {
						Timber.d("Sending to app %s for recipient %s", app.serverAppID, user.primaryName)
					}
				}

				// no valid apps found, return error
				if (user.validatorApps.isEmpty()) {
					Timber.e("Unable to validate user, user has no valid device")
					errorCodes[user.serverIdHash] = ErrorCode.USER_NO_ACTIVE_DEVICES
					return false
				}
			}

			// A -34 for anyone but the self user records them in invalidatedUsers and starts a
			// refresh of that user, but writes no entry to errorCodes. For the self user nothing
			// is recorded. In both cases the result is false. Key validation messages skip this
			// branch and reach the generic non-zero handling below.
			if ((apiCode.value == -34) && (msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION)) {
				if (!user.isSelf) {
					Timber.e("Processing -34 error for user %s", user.serverIdHash)
					invalidatedUsers[user.serverIdHash] = user

					// for group control messages, clear the user's public key from the active members
					if (!convo.isPrivateChat && msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
						try {
							Timber.i("Checking for invalid transitive keys for user %s in outgoing control message", user.serverIdHash)

							// The payload is parsed and rebuilt in place. A failure is logged and
							// swallowed, so the user stays invalidated with the original payload
							// unchanged.
							val messageBody = MessageProto.MessageBody.parseFrom(outboxMessage.messagePayload)
							val mb = messageBody.toBuilder()

							if (messageBody.hasControl()) {
								val control = messageBody.control
								val c = control.toBuilder()

								if (control.hasUpdate()) {
									val update = control.update
									val u = update.toBuilder()
									val activeMembers = update.activeMembersList
									val activeMembers2 = ArrayList<MessageProto.MessageBody.Control.RoomMember>()

									for (member in activeMembers) {
										if (member.idhash != user.serverIdHash) {
											activeMembers2.add(member)
										} else {
											Timber.i("Removing invalid transitive key for user %s in outgoing control message", user.serverIdHash)
											// The member is kept in the list with only its public
											// key cleared, so member order and count are
											// preserved.
											activeMembers2.add(member.toBuilder().clearPubkey().build())
										}
									}

									// rebuild the control message with the updated members
									u.clearActiveMembers()
									u.addAllActiveMembers(activeMembers2)

									c.clearUpdate()
									c.setUpdate(u)

									mb.clearControl()
									mb.setControl(c)

									// The payload is written to both the outbox row and the
									// compose context so the two stay in sync for the upload.
									val body = mb.build().toByteArray()
									outboxMessage.messagePayload = body
									outboxMessage.save()

									// update the payload reference in the message
									message.payload = body
								}
							}
						} catch (e: Exception) {
							Timber.e(e)
						}
					}

					// The active session is asserted non-null here. If it is missing, the outer
					// catch returns false.
					SelrofenSession.getActiveSession()!!.userStatusManager.refreshUsers(listOf(user), false, true) { }
				}

				return false
			} else if (apiCode.value != 0) {
				// The self user is still accepted under any other non-zero code.
				if (!user.isSelf) {
					Timber.e("Unable to validate user, got an unknown error: " + apiCode.value)
					errorCodes[user.serverIdHash] = ErrorCode.USER_VALIDATION_ERROR
					return false
				}
			}

			return true
		} catch (e: Exception) {
			Timber.e(e)
			return false
		}
	}
}
