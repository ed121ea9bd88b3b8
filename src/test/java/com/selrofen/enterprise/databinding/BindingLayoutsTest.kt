/*
 * Finds each generated binding class on the test classpath by listing the package's directories,
 * then calls its static inflate through reflection against a set-up activity's inflater. Each
 * class's error is caught and kept, so one run reports every broken layout in the final
 * assertion's message instead of stopping at the first.
 */
package com.selrofen.enterprise.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Every layout that a binding class in the build binds inflates, and binds each view the binding declares. */
@RunWith(RobolectricTestRunner::class)
class BindingLayoutsTest {

    @Test
    fun everyBindingInflatesItsLayout() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val inflater = LayoutInflater.from(activity)
        // Each classpath root holding the package yields one URL, turned into a directory to list.
        val dirs = javaClass.classLoader!!.getResources("com/selrofen/enterprise/databinding/").toList().map { File(it.toURI()) }
        val bindings = dirs.flatMap { it.list()!!.toList() }.filter { it.endsWith("Binding.class") }
            .map { "com.selrofen.enterprise.databinding.${it.removeSuffix(".class")}" }
        assertTrue("no binding classes in the build", bindings.isNotEmpty())
        val failures = bindings.mapNotNull { name ->
            runCatching {
                val cls = Class.forName(name)
                // Layouts whose root is a merge tag get only the two-argument inflate, so its
                // absence picks that branch.
                val oneArg = cls.methods.any { it.name == "inflate" && it.parameterTypes.size == 1 }
                val binding = (if (oneArg) {
                    cls.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
                } else { // a <merge> layout's binding inflates into a parent
                    cls.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java).invoke(null, inflater, FrameLayout(activity))
                }) as ViewBinding
                assertTrue(binding.root != null)
            }.exceptionOrNull()?.let { "$name: ${(it.cause ?: it)}" }
        }
        // The joined failures become the message, one class and its cause per line.
        assertEquals(failures.joinToString("\n"), 0, failures.size)
    }
}
