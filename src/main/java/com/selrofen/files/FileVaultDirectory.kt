/*
 * Builds an in-memory tree of folder and file nodes from a file vault proto. Folders are indexed
 * by uuid and linked to the subfolders they list. The root is the smallest-uuid folder that is
 * named "/" and listed by no other folder; if there is none, a new root is created. Files are
 * attached to their parent folder, to the root when that parent uuid is unknown, or to a generated
 * saved-from-messages folder when no parent is set. Nodes derive their path and depth by walking
 * parent links, using visited sets to stop on cycles.
 */
@file:JvmName("FileVaultDirectoryKt")

package com.selrofen.files

import android.content.Context
import com.google.protobuf.ByteString
import com.lanbetro.R
import com.selrofen.proto.FileVaultProto
import com.selrofen.proto.MessageProto
import java.util.UUID
import timber.log.Timber
import java.nio.ByteBuffer

/**
 * Wrapper around the underlying [FileVaultProto.FileVault] proto to enable easier traversal of directory structures
 */
class FileVaultDirectory(val fileVault: FileVaultProto.FileVault?, private val context: Context) {

    companion object {
        const val ROOT_DIRECTORY_NAME = "/"

        /**
         * This is generated randomly once per process, when the companion is initialized, so it is
         * the same for every directory built in that process.
         */
        val SAVED_FROM_MESSAGES_FOLDER_UUID = UUID.randomUUID().toByteString()

        /**
         * Each call gives the root a fresh random uuid, and this root is not added to folderNodes.
         */
        fun createRootFolder(): Node.Folder {
            return Node.Folder(
                FileVaultProto.FileVaultFolder.newBuilder().setUuid(UUID.randomUUID().toByteString()).setName(
                    ROOT_DIRECTORY_NAME
                ).build()
            )
        }
    }

    val rootFolderNode: Node.Folder

    /**
     * Keyed by folder uuid. After init it also holds the generated saved-from-messages folder.
     */
    val folderNodes: MutableMap<ByteString, Node.Folder>

    init {
        val folderNodeList = fileVault?.foldersList?.map { Node.Folder(it) } ?: emptyList()
        // If two folders share a uuid, associateBy keeps the later one.
        folderNodes = folderNodeList.associateBy { it.folder.uuid }.toMutableMap()
        Timber.d("FileVaultDirectory: detected ${folderNodes.size} folders")
        // This starts as a copy of all folders. Any folder listed as someone's subfolder is
        // removed, so only unreferenced folders remain.
        val rootFolderCandidates = folderNodes.toMutableMap()
        // Connect parents/children, identify root(s)
        for (folder in folderNodes.values) {
            folder.folder.subfoldersList.toList().forEach {
                // Subfolder uuids with no matching folder are skipped here, but they are still
                // removed from the candidates.
                folderNodes[it]?.apply {
                    folder.children.add(this.also { it.parent = folder })
                }
                rootFolderCandidates.remove(it)
            }
        }
        val rootFolderCandidatesWithRootFolderName = rootFolderCandidates.filterValues { it.folder.name == ROOT_DIRECTORY_NAME }
        // Picks the candidate with the smallest value under UUID.compareTo, so the choice is
        // deterministic when several folders are named "/".
        val rootFolderCandidateCreatedFirst = rootFolderCandidatesWithRootFolderName.entries.minByOrNull { it.value.folder.uuid.toUUID() }?.value
        val rootFolder = rootFolderCandidateCreatedFirst ?: createRootFolder()
        // This counts every unreferenced folder, whatever its name.
        if (rootFolderCandidates.size > 1) {
            Timber.d("FileVaultDirectory: detected ${rootFolderCandidates.size} root folders!")
        }

        rootFolderNode = rootFolder

        // Attach files to their parent folders; files without a parent folder go into the generated saved-from-messages folder
        Timber.d("FileVaultDirectory: associating ${fileVault?.filesList?.size ?: 0} files ")
        // A placeholder that only collects files. It is replaced by a copy that carries timestamps
        // once all files are known.
        val savedFromMessagesNode = createSavedFromMessagesFolderNode()
        fileVault?.filesList?.forEach {
            Node.File(it).also { fileNode ->
                val parentFolder = if (it.fileMetadata.hasParentFolder()) {
                    // The file names a parent folder, but no folder with that uuid exists.
                    folderNodes[it.fileMetadata.parentFolder] ?: rootFolderNode.also {
                        Timber.i("Detected Orphaned File ${fileNode.file.fileMetadata.guid} adding to root")
                    }
                } else {
                    savedFromMessagesNode
                }
                fileNode.parent = parentFolder
                parentFolder.children.add(fileNode)
            }
        }

        // Compute generated folder timestamps and add it as child of root
        val fileMetadataFromChildFiles = savedFromMessagesNode.children.mapNotNull { (it as? Node.File)?.file?.fileMetadata }
        // Each file contributes its modified time, else its pinned time, else 0, and the largest
        // wins. For example, files with modified 500 and pinned-only 300 give 500. With no files
        // the result is 0.
        val modifiedTimestamp = fileMetadataFromChildFiles.map {
            when {
                it.hasModifiedTimestamp() -> it.modifiedTimestamp
                it.hasPinnedTimestamp() -> it.pinnedTimestamp
                else -> 0L
            }
        }.maxOrNull() ?: 0L
        val createdTimestamp = fileMetadataFromChildFiles.map { it.pinnedTimestamp }.minOrNull() ?: 0L
        // The data-class copy shares the same children list and keeps isGeneratedFolder true. The
        // copy's parent starts as null, and its children still point at the placeholder, which is
        // why the next lines rewire both.
        val builtSavedFromMessagesNode = savedFromMessagesNode.copy(
            folder = createSavedFromMessagesBuilder()
                .setModifiedTimestamp(modifiedTimestamp)
                .setCreatedTimestamp(createdTimestamp)
                .build())
        rootFolderNode.children.add(builtSavedFromMessagesNode)
        builtSavedFromMessagesNode.parent = rootFolderNode
        builtSavedFromMessagesNode.children.forEach { it.parent = builtSavedFromMessagesNode }
        // This is added after the root is chosen, so the generated folder is never a root
        // candidate.
        folderNodes[SAVED_FROM_MESSAGES_FOLDER_UUID] = builtSavedFromMessagesNode
    }


    private fun createSavedFromMessagesFolderNode(): Node.Folder {
        return Node.Folder(createSavedFromMessagesBuilder().build(), isGeneratedFolder = true)
    }

    private fun createSavedFromMessagesBuilder(): FileVaultProto.FileVaultFolder.Builder {
        return FileVaultProto.FileVaultFolder.newBuilder().apply {
            uuid = SAVED_FROM_MESSAGES_FOLDER_UUID
            name = context.getString(R.string.saved_from_messages_folder_name)
        }
    }

    /**
     * A folder's guid is its uuid rendered as a string. A file's guid is its metadata guid.
     */
    sealed class Node(
        var parent: Folder? = null,
        val guid: String,
    ) {
        private var cachedPath: String? = null

        fun getPath(): String {
            when {
                // The root always yields "/" and overwrites any cached value.
                this is Folder && this.isRoot() -> cachedPath = ROOT_DIRECTORY_NAME
                cachedPath == null -> cachedPath = getPath(mutableSetOf())
            }
            return cachedPath!!
        }

        /**
         * Only the file branch stores cachedPath. Folder paths are cached by the public getPath.
         * For example, under the root, "Docs" gives "/Docs" and its child "A" gives "/Docs/A". A
         * cycle contributes "", which truncates the path.
         */
        internal fun getPath(visitedFolders: MutableSet<ByteString>): String {
            cachedPath?.also { return it }

            if (this is Folder) {
                val name = this.folder.name

                return when {
                    visitedFolders.contains(this.folder.uuid) -> {
                        Timber.e("Cycle detected in folder directory structure!")
                        ""
                    }
                    parent?.isRoot() == true -> "/$name"
                    else -> {
                        visitedFolders.add(this.folder.uuid)
                        val pathToParent = this.parent?.getPath(visitedFolders) ?: ""
                        "$pathToParent/$name"
                    }
                }
            } else {
                // A file directly in the root gets "/name" rather than "//name".
                val pathToParent = if (this.parent?.isRoot() == true) "" else this.parent?.getPath(visitedFolders) ?: ""
                val name = (this as File).file.fileMetadata.name
                cachedPath = "$pathToParent/$name"
                return cachedPath!!
            }
        }

        fun getDepth() = getDepth(mutableSetOf())

        /**
         * Returns the number of parent links up to a node with no parent, so the root is 0 and its
         * children are 1. Revisiting a guid stops the count there with 0.
         */
        internal fun getDepth(visitedNodes: MutableSet<String>): Int {
            return when {
                visitedNodes.contains(guid) -> {
                    Timber.e("Cycle detected in folder directory structure!")
                    0
                }
                parent != null -> {
                    visitedNodes.add(guid)
                    1 + parent!!.getDepth(visitedNodes)
                }
                else -> 0
            }
        }

        data class Folder(
            val folder: FileVaultProto.FileVaultFolder,
            val children: MutableList<Node> = mutableListOf(),
            val isGeneratedFolder: Boolean = false
        ) : Node(guid = folder.uuid.toUUID().toString()) {

            fun isRoot(): Boolean {
                // A folder named "/" that has been attached under another folder is not a root.
                return this.parent == null && this.folder.name == ROOT_DIRECTORY_NAME
            }

            fun doesFolderNameExistInDirectory(folderName: String): Boolean {
                // Only direct child folders are checked, using an exact, case-sensitive name
                // match.
                return this.children.filterIsInstance<Folder>().any {
                    it.folder.name == folderName
                }
            }

        }

        data class File(
            val file: MessageProto.MessageBody.File
        ) : Node(guid = file.fileMetadata.guid)

    }
}

/**
 * Converts a [UUID] to [ByteString]
 */
fun UUID.toByteString(): ByteString {
    // ByteBuffer is big-endian by default, so the most significant bits fill bytes 0 to 7.
    val byteBuffer = ByteBuffer.wrap(ByteArray(16))
    byteBuffer.putLong(this.mostSignificantBits)
    byteBuffer.putLong(this.leastSignificantBits)
    return ByteString.copyFrom(byteBuffer.array())
}

/**
 * Converts a [UUID] [ByteString] to [UUID]
 */
fun ByteString.toUUID(): UUID {
    // Fewer than 16 bytes makes the long reads throw, and bytes after the first 16 are ignored.
    // Folder construction calls this for its guid.
    val buffer: ByteBuffer = this.asReadOnlyByteBuffer()
    val high = buffer.long
    val low = buffer.long
    return UUID(high, low)
}
