/*
 * Shows saved files, photos and links in one RecyclerView by handing each item type to its own
 * delegate adapter, while this class adds a delete mode and live file-state updates. Delete mode
 * runs through a support action mode. Setting deleteMode starts or finishes that mode, and its
 * callback flips isDeleteMode, clears the selections and rebinds every row. Rows tapped in that
 * mode are collected in selectedFiles and selectedLinks for the remove action. Between start and
 * stop, file manager state and progress events are matched to rows by guid and turned into
 * partial-update notifications. A list extension at the end builds the photo or file models from
 * file protos.
 */
package com.selrofen.enterprise.chat.rooms

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.messages.model.MessagePartialUpdate
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.setVisible
import com.selrofen.files.FileManager
import com.selrofen.proto.LinkProto
import com.selrofen.proto.MessageProto
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import com.lanbetro.config.SelrofenConfig
import com.selrofen.enterprise.messages.model.AttachmentMetaData

class SavedItemsAdapter(
  private val context: Context,
  private val savedItemInteractor: SavedItemInteractor,
  private val fileManager: FileManager,
) : DelegateRecyclerAdapter() {

  /**
   * True only between onCreateActionMode and onDestroyActionMode. The bind methods read it to show
   * checkboxes and to install the toggle listener.
   */
  private var isDeleteMode = false
  /**
   * subscribe replaces this with a new CompositeDisposable each time, and unsubscribe disposes
   * whichever one is current.
   */
  var fileEventObservers: CompositeDisposable? = null
  private var actionMode: ActionMode? = null
  /**
   * Membership is tested with indexOf, so it relies on the proto's equals. Both lists are emptied
   * only when the action mode is destroyed.
   */
  val selectedFiles = ArrayList<MessageProto.MessageBody.File>()
  val selectedLinks = ArrayList<LinkProto.Link>()
  /**
   * Latest progress per file guid. This class only adds or overwrites entries, from the progress
   * subscription.
   */
  val fileProgress = HashMap<String, Long>()

  var deleteMode: Boolean
    get() = isDeleteMode
    set(deleteModeEnabled) {
      // The setter never writes isDeleteMode itself. true starts the action mode only when the
      // context is a BaseActivity, and the callback then sets the flag. false finishes the stored
      // mode, which runs onDestroyActionMode.
      if (deleteModeEnabled) {
        val ctx = this.context
        if (ctx is BaseActivity) {
          ctx.startSupportActionMode(actionModeCallback)
        }
      } else {
        actionMode?.finish()
      }
    }

  init {
    // The file and photo delegates are registered only when file management is disabled. The link
    // delegate is always registered.
    if (!PreferenceUtil.isFileManagementEnabled(context)) {
      addAdapter(TYPE_FILE, SavedFileAdapter(this, savedItemInteractor, context, fileManager))
      addAdapter(TYPE_PHOTO, SavedPhotoAdapter(this, savedItemInteractor, context, fileManager))
    }
    addAdapter(TYPE_LINK, SavedLinkAdapter(this, savedItemInteractor, context, fileManager))
  }

  override fun start() {
    super.start()
    subscribe()
  }

  override fun stop() {
    super.stop()
    unsubscribe()
  }

  /**
   * Returns the same keys the delegates were registered under in init. Any other item class
   * throws.
   */
  override fun getViewType(item: Any): Int {
    return when (item) {
      is SavedFileModel -> TYPE_FILE
      is SavedPhotoModel -> TYPE_PHOTO
      is SavedLinkModel -> TYPE_LINK
      else -> throw IllegalArgumentException("Unknown object: ${item::class.simpleName}")
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    val item = data[position]
    // SavedFileModel and SavedPhotoModel both reach this branch as SavedFilesModel. Delete-mode
    // state is applied before super passes the holder to the item's delegate.
    if (holder is SavedItemViewHolder && item is SavedFilesModel) {
      bindSavedFileLayout(holder, item)
    } else if (holder is SavedLinkViewHolder && item is SavedLinkModel) {
      bindSavedLinkLayout(holder, item)
    }
    super.onBindViewHolder(holder, position, payloads)
  }

  private fun bindSavedFileLayout(viewHolder: SavedItemViewHolder, item: SavedFilesModel) {
    viewHolder.deleteCheckBox?.setVisible(isDeleteMode)

    if (!isDeleteMode) {
      viewHolder.deleteCheckBox?.isChecked = false
    } else {
      // Each tap toggles the file. If it is found in selectedFiles it is removed and unchecked,
      // otherwise it is added and checked.
      viewHolder.itemView.setOnClickListener {
        val itemPosition = selectedFiles.indexOf(item.file)
        viewHolder.deleteCheckBox?.isChecked = itemPosition >= 0
        if (itemPosition >= 0) {
          selectedFiles.removeAt(itemPosition)
          viewHolder.deleteCheckBox?.isChecked = false
        } else {
          selectedFiles.add(item.file)
          viewHolder.deleteCheckBox?.isChecked = true
        }
      }
    }
  }

  /**
   * Same toggle as bindSavedFileLayout, applied to selectedLinks.
   */
  private fun bindSavedLinkLayout(viewHolder: SavedLinkViewHolder, item: SavedLinkModel) {
    viewHolder.deleteCheckBox?.setVisible(isDeleteMode)

    if (!isDeleteMode) {
      viewHolder.deleteCheckBox?.isChecked = false
    } else {
      viewHolder.itemView.setOnClickListener {
        val itemPosition = selectedLinks.indexOf(item.link)
        viewHolder.deleteCheckBox?.isChecked = itemPosition >= 0
        if (itemPosition >= 0) {
          selectedLinks.removeAt(itemPosition)
          viewHolder.deleteCheckBox?.isChecked = false
        } else {
          selectedLinks.add(item.link)
          viewHolder.deleteCheckBox?.isChecked = true
        }
      }
    }
  }

  private fun subscribe() {
    Timber.d("Subscribing to file events")
    val fileEventObservers = CompositeDisposable()
    this.fileEventObservers = fileEventObservers

    // Listen to the state events and be notified if a file state changes.
    fileEventObservers.add(fileManager.stateEvents()
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .map { (guid, _) ->
        // Retrieve file's index for update
        filterGuidIndexed(ArrayList(data), guid = guid).map { it.first }
      }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ positions ->
        // Notify updates to layout
        positions.forEach {
          // The FILE_STATE payload asks for a partial rebind of the row rather than a full one.
          notifyItemChanged(it, listOf(MessagePartialUpdate.FILE_STATE))
        }
      }, Timber::e))

    // Listen to progress events and be notified of download progresses
    // Buffer the events to prevent excessive updates
    fileEventObservers.add(fileManager.progressEvents()
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .buffer(100L, TimeUnit.MILLISECONDS, 500)
      .filter { it.isNotEmpty() }
      .map { events ->
        // Reduce the events to prevent event spamming
        events.sortedBy { it.second }.distinctBy { it.first }
      }
      .map { events ->
        // Update the progress of active downloads
        val positions = ArrayList<Int>()
        // A guid shown in several rows adds several positions, so each of those rows is refreshed.
        events.forEach { (guid, progress) ->
          fileProgress[guid] = progress
          filterGuidIndexed(data, guid = guid).forEach { (index, _) -> positions.add(index) }
        }
        positions
      }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ positions ->
        // Notify updates to layout
        positions.forEach { position ->
          try {
            // A failed notification is logged, and the remaining positions are still notified.
            notifyItemChanged(position, listOf(MessagePartialUpdate.FILE_STATE))
          } catch (ex: Exception) {
            Timber.e(ex)
          }

        }
      }, Timber::e))
  }

  private fun unsubscribe() {
    // Does nothing if subscribe has not run yet.
    fileEventObservers?.dispose()
  }

  // Helpers

  /**
   * Return the indexed items whose guid matches the provided guid.
   */
  private fun filterGuidIndexed(list: List<Any?>, guid: String): List<Pair<Int, Any?>> {
    // Indices refer to the list passed in. For example, given [file g1, link without image meta,
    // photo g1] and g1, it returns indices 0 and 2. A link whose linkImageMeta is null never
    // matches.
    return list
      .mapIndexed { index, any -> index to any }
      .filter { (_, any) ->
        return@filter when (any) {
          is SavedFileModel -> guid == any.metaData.guid
          is SavedPhotoModel -> guid == any.metaData.guid
          is SavedLinkModel -> guid == any.link.linkImageMeta?.guid
          else -> false
        }
      }
  }


  private val actionModeCallback = object : ActionMode.Callback {
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
      // The mode is stored so the deleteMode setter can finish it. The full rebind shows every
      // checkbox.
      isDeleteMode = true
      actionMode = mode
      menu.add(Menu.NONE, R.id.context_menu_remove, Menu.NONE, context.getString(R.string.saved_items_context_menu_remove))
      notifyDataSetChanged()
      return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
      // false tells the framework the menu was not changed.
      return false // Return false if nothing is done
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
      when (item.itemId) {
        R.id.context_menu_remove -> {
          // Passes both selection lists but leaves the action mode open, so the selections remain
          // until the mode is destroyed.
          savedItemInteractor.removeSavedFilesAndLinks(selectedFiles, selectedLinks)
          return true
        }
      }
      return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
      // The selections are cleared and every row is rebound, so checkboxes hide and uncheck.
      isDeleteMode = false
      selectedFiles.clear()
      selectedLinks.clear()
      actionMode = null
      notifyDataSetChanged()
    }
  }

  companion object {
    /**
     * View type keys shared by init and getViewType.
     */
    const val TYPE_FILE = 100
    const val TYPE_PHOTO = 200
    const val TYPE_LINK = 300
  }
}

/**
 * Extension that converts Protobuf objects into SavedFileModels.
 * Images no larger than the auto-download size limit become photo models, everything else
 * becomes a file model.
 * @return A list of SavedFileModels.
 */
fun List<MessageProto.MessageBody.File>.toSavedFilesModels(): List<SavedFilesModel> {
    // An item counts as a photo only if its mimetype starts with "image" and its size is at most
    // the auto-download limit. With a 5 MB limit, a 2 MB image/png becomes a SavedPhotoModel
    // carrying image metadata. A 6 MB image/png or any application/pdf becomes a SavedFileModel.
    return this.map { file ->
        val isPhoto = file.fileMetadata.mimetype.startsWith("image") &&
                file.fileMetadata.size <= SelrofenConfig.getMaxAutoDownloadSize()
        if (isPhoto) {
            SavedPhotoModel(file, AttachmentMetaData(file.fileMetadata, file.imageMetadata))
        } else {
            SavedFileModel(file, AttachmentMetaData(file.fileMetadata))
        }
    }
}
