// Stand-in for the kotterknife library (not served by any registry here): only the bindView
// delegate for RecyclerView.ViewHolder that the app calls, written from its callers.
package kotterknife

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Looks the view up in [RecyclerView.ViewHolder.itemView] on first access and keeps it; a missing
 * id throws, naming the property.
 */
fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
    LazyView(id)

private class LazyView<V : View>(private val id: Int) : ReadOnlyProperty<RecyclerView.ViewHolder, V> {
    private var view: V? = null

    override fun getValue(thisRef: RecyclerView.ViewHolder, property: KProperty<*>): V {
        view?.let { return it }
        @Suppress("UNCHECKED_CAST")
        val found = thisRef.itemView.findViewById<View>(id) as V?
            ?: throw IllegalStateException("View ID $id for '${property.name}' not found.")
        view = found
        return found
    }
}
