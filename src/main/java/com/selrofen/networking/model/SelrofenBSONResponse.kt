package com.selrofen.networking.model

/**
 * the BSON response from a Selrofen service call
 */
sealed class SelrofenBSONResponse : SelrofenResponse()
