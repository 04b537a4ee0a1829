/*
 * Keeps one shared Holder, created when the class is initialized and exposed as a static field.
 */
package util.holder

class Holder {
	companion object {
		@JvmField
		val instance = Holder()
	}
}
