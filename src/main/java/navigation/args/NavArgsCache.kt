/*
 * Shared reflection cache: a one-element parameter-type array holding Bundle, and a map from
 * NavArgs classes to their Methods.
 */
package navigation.args

import android.os.Bundle

import androidx.collection.ArrayMap
import androidx.navigation.NavArgs

import java.lang.reflect.Method

import kotlin.reflect.KClass

internal object NavArgsCache {
	@JvmField
	val bundleTypes = arrayOf(Bundle::class.java)

	@JvmField
	val methodCache: ArrayMap<KClass<out NavArgs>, Method> = ArrayMap()

}
