package com.selrofen.enterprise.adapters

import android.util.SparseArray
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.processors.PublishProcessor
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

abstract class DelegateRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private data class UpdateResult(
            val newList: List<Any>,
            val diffResult: DiffUtil.DiffResult,
            val runGeneration: Int,
            val doneCallback: () -> Unit
    )

    private data class UpdateRequest(
            val newList: List<Any>,
            val runGeneration: Int,
            val doneCallback: () -> Unit
    )

    var data: ArrayList<Any> = ArrayList()
        private set // only this class may replace the list
    val adapters = SparseArray<DelegateAdapter<RecyclerView.ViewHolder, Any>>()
    private val updates = PublishProcessor.create<UpdateRequest>()
    private var updateListener: Disposable? = null
    private var recyclerView: RecyclerView? = null

    // used to map which type being diff checked belongs to by key
    val typeDiffer = HashMap<Class<*>, DiffUtil.ItemCallback<*>>()

    // pagination vars
    var isLoadingPage = false
    var isCancelled = false

    // special event callbacks
    var onPageRequestedListener: () -> Unit = {}
    var onBottomReachedListener: () -> Unit = {}

    var nextPageOffset = 20


    // setup default scrolllistener to handle pagination and bottom list state
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val llm = recyclerView.layoutManager as? LinearLayoutManager

            if (llm != null) {
                val bottomPos = llm.findFirstCompletelyVisibleItemPosition()

                // In a reversed layout, position 0 sits at the visual bottom, so reaching the
                // bottom means the first fully visible item is 0.
                if (llm.reverseLayout) {
                    if (bottomPos == 0) {
                        onBottomReachedListener()
                    }
                } else {
                    // This fires on every scroll event while the last item is fully visible, not
                    // only once.
                    if (bottomPos == data.size - 1) {
                        onBottomReachedListener()
                    }
                }

                if (!isLoadingPage && !isCancelled) {
                    val topPosition = llm.findLastCompletelyVisibleItemPosition()
                    // Requests the next page once the last fully visible item is within
                    // nextPageOffset of the end. For example, with 50 items and an offset of 20,
                    // loading starts when position 29 is fully visible. isLoadingPage stays true
                    // until the listener side resets it, which prevents repeated requests while
                    // scrolling.
                    if (data.size > 0 && topPosition >= data.size - 1 - nextPageOffset) {
                        isLoadingPage = true
                        onPageRequestedListener()
                    }
                }
            }

            super.onScrolled(recyclerView, dx, dy)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        recyclerView?.addOnScrollListener(scrollListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Throws a NullPointerException when no adapter has been registered for viewType.
        return adapters.get(viewType).onCreateViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Routes to the payload overload with no payloads, which means a full bind.
        onBindViewHolder(holder, position, ArrayList())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val adapter = adapters.get(getItemViewType(position))
        val item = data[position]
        adapter.onBindViewHolder(holder, item, payloads)
    }

    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        return getViewType(item)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    open fun start() {
        isCancelled = false
        // With an empty list, the first page is requested right away instead of waiting for a
        // scroll.
        if (data.size == 0) {
            onPageRequestedListener()
        }

        // setup diffutil listener to queue data updates
        updateListener?.dispose()
        // Replaces any prior subscription so start() can be called repeatedly. Diffs run on io and
        // results are applied on the main thread, in arrival order.
        updateListener = updates
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMapIterable<UpdateResult> {
                    try {
                        listOf(computeDiff(it))
                    } catch (e: Exception) {
                        Timber.e(e)
                        emptyList<UpdateResult>()
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ latchResult(it) }, { Timber.e(it) })
    }

    open fun stop() {
        isCancelled = true
        // Disposing drops queued requests. The processor keeps no backlog, so setItems calls made
        // while stopped are lost for the diff path.
        updateListener?.dispose()
    }

    abstract fun getViewType(item: Any): Int

    inline fun <reified ViewHolder : RecyclerView.ViewHolder, reified Model> addAdapter(type: Int, adapter: DelegateAdapter<ViewHolder, Model>) {
        // This is an unchecked cast. The delegate must only receive items whose getViewType maps
        // to its type.
        adapters.put(type, adapter as DelegateAdapter<RecyclerView.ViewHolder, Any>)
    }

    open fun add(item: Any, position: Int = 0) {
        data.add(position, item)
        currentGeneration++
        notifyItemInserted(position)
    }

    fun addAll(items: List<Any>) {
        val startIndex = data.size
        data.addAll(items)
        currentGeneration++
        notifyItemRangeInserted(startIndex, items.size)
    }

    fun addAll(items: List<Any>, position: Int){
        data.addAll(position, items)
        currentGeneration++
        notifyItemRangeInserted(position, items.size)
    }

    open fun remove(item: Any) {
        val index = data.indexOf(item)
        if (index >= 0) {
            data.removeAt(index)
            currentGeneration++
            notifyItemRemoved(index)
        }
    }

    open fun removeAll(items: List<Any>) {
        // removeAll drops every element equal to any given item, so the whole set is refreshed
        // instead of individual positions.
        if(data.removeAll(items)) {
            currentGeneration++
            notifyDataSetChanged()
        }
    }

    open fun updateItem(item: Any) {
        val previousIndex = data.indexOf(item)
        if (previousIndex >= 0) {
            data[previousIndex] = item
            // indexOf uses equals, so the new index differs only when an earlier element is also
            // equal to item.
            val newIndex = data.indexOf(item)
            if (newIndex == previousIndex) {
                notifyItemChanged(previousIndex)
            } else {
                notifyItemMoved(previousIndex, newIndex)
                notifyItemChanged(newIndex)
            }
        }
    }

    private var currentGeneration: Int = 0

    @JvmOverloads
    open fun <T : Any> setItems(items: List<T>, callback: () -> Unit = {}) {
        when {
            // Nothing changes here, so the generation is left as is and a pending diff may still
            // apply.
            data.isEmpty() && items.isEmpty() -> {
                notifyDataSetChanged()
                callback()
            }
            data.isEmpty() && items.isNotEmpty() -> {
                // The empty-to-non-empty and non-empty-to-empty cases skip the diff queue and
                // still bump the generation, so any pending diff against the old list is ignored
                // when it arrives.
                currentGeneration++
                data = ArrayList(items)
                notifyItemRangeInserted(0, items.size)
                callback()
            }
            data.isNotEmpty() && items.isEmpty() -> {
                currentGeneration++
                val dataSize = data.size
                data = ArrayList()
                notifyItemRangeRemoved(0, dataSize)
                callback()
            }
            else -> {
                // Bumping the generation here invalidates any diff still in flight, even one
                // started before this call.
                currentGeneration++
                // send the new data to the queue. The updates processor will pick this up and handle it from here
                updates.onNext(UpdateRequest(items, currentGeneration, callback))
            }
        }
    }

    fun getAll(): List<Any> {
        // Returns a copy, so callers cannot mutate data behind the adapter's notifications.
        return ArrayList(data)
    }

    inline fun <reified Model> getAll(viewType: Int): List<Model> {
        return (ArrayList(data).filter { getViewType(it) == viewType }.map { it } as List<Model>).toList()
    }

    inline fun <reified Model> getAll(clazz: Class<Model>): List<Model> {
        return (ArrayList(data)
                .filter { clazz == it.javaClass }
                .map { it } as List<Model>).toList()
    }

    fun indexOf(item: Any): Int {
        return data.indexOf(item)
    }

    fun contains(item: Any): Boolean {
        return data.contains(item)
    }

    fun clear(){
        val size = data.size
        data.clear()
        currentGeneration++
        notifyItemRangeRemoved(0, size)
    }

    private fun computeDiff(request: UpdateRequest): UpdateResult {
        // Snapshots the current list on the io thread. The diff is computed against this copy, and
        // latchResult discards the result when a later setItems call or a direct list change has
        // bumped the generation.
        val list = data.toMutableList()
        val newList = request.newList
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return list.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val old = list[oldItemPosition]
                val new = newList[newItemPosition]
                return if (old.javaClass == new.javaClass) {
                    // for items of identical types let's run their item differs to make sure they match
                    // if no diff callback is added, fallback on hashCode comparison as it should be near enough
                    val clazz = old.javaClass
                    // Looks up an exact class match first, then the first registered supertype.
                    // HashMap order is unspecified, so with several matching supertypes the chosen
                    // callback is arbitrary.
                    val callback = (typeDiffer[clazz] as? DiffUtil.ItemCallback<Any>)
                            ?: typeDiffer.entries.firstOrNull { entry -> entry.key.isAssignableFrom(clazz) }?.value as? DiffUtil.ItemCallback<Any>
                    // Without a registered callback, identity falls back to hashCode. Two distinct
                    // items with equal hashes are then treated as the same item and shown as a
                    // change rather than a remove and insert.
                    callback?.areItemsTheSame(old, new) ?: (old.hashCode() == new.hashCode())
                } else {
                    // if the classes a different, they definitely cannot be the same item. Early return false
                    false
                }
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val old = list[oldItemPosition]
                val new = newList[newItemPosition]
                return if (old.javaClass == new.javaClass) {
                    // for items of identical types let's run their item differs to make sure they match
                    // if no diff callback is added, fallback on equality so the user can still benefit from it if they want
                    val clazz = old.javaClass
                    val callback = (typeDiffer[clazz] as? DiffUtil.ItemCallback<Any>)
                            ?: typeDiffer.entries.firstOrNull { entry -> entry.key.isAssignableFrom(clazz) }?.value as? DiffUtil.ItemCallback<Any>
                    callback?.areContentsTheSame(old, new) ?: (old == new)
                } else {
                    // if the classes a different, they definitely cannot be the same content. Early return false
                    false
                }
            }

            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                val old = list[oldItemPosition]
                val new = newList[newItemPosition]
                return if (old.javaClass == new.javaClass) {
                    val clazz = old.javaClass
                    val callback = (typeDiffer[clazz] as? DiffUtil.ItemCallback<Any>)
                            ?: typeDiffer.entries.firstOrNull { entry -> entry.key.isAssignableFrom(clazz) }?.value as? DiffUtil.ItemCallback<Any>
                    callback?.getChangePayload(old, new)
                } else false
            }

        })

        return UpdateResult(request.newList, result, request.runGeneration, request.doneCallback)
    }

    private fun latchResult(result: UpdateResult) {
        // Applies a diff only if neither a newer setItems call nor a direct list change has bumped
        // currentGeneration since the request was queued. Stale results are dropped without running their callback, so only
        // the latest list ever lands in data.
        if (result.runGeneration == currentGeneration) {
            // data is replaced before dispatching so that bind calls triggered by the dispatch
            // read positions from the new list the diff was computed against.
            data = ArrayList(result.newList)
            result.diffResult.dispatchUpdatesTo(this)
            // The done callback is suppressed after stop(), but the data swap and dispatch above
            // still happen.
            if (!isCancelled) result.doneCallback()
        }
    }

    fun <T> addDiffCallbackHandler(clazz: Class<T>, callback: DiffUtil.ItemCallback<in T>) {
        typeDiffer[clazz] = callback
    }

    fun <T> getDiffCallbackHandler(clazz: Class<T>): DiffUtil.ItemCallback<in T>? {
        return (typeDiffer[clazz] as? DiffUtil.ItemCallback<T>) ?: typeDiffer.entries.firstOrNull { entry -> entry.key.isAssignableFrom(clazz) }?.value as? DiffUtil.ItemCallback<T>
    }
}
