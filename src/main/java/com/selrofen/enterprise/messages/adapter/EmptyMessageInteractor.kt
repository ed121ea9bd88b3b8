/*
 * Implements MessageInteractor with an empty body, so every member falls back to the interface's
 * defaults.
 */
package com.selrofen.enterprise.messages.adapter

class EmptyMessageInteractor : MessageInteractor
