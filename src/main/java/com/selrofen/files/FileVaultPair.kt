/*
 * Bundles a vault's info record with its folder tree; either may be null.
 */
package com.selrofen.files

import com.selrofen.proto.FileVaultProto
import com.selrofen.proto.MessageProto

data class FileVaultPair(val fileVaultInfo: MessageProto.MessageBody.Control.FileVaultInfo?, val fileVault: FileVaultProto.FileVault?)
