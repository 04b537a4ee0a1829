package app.network.call

import h.r.g0
import h.r.i0

class CreatorFactory<T>(val creator: () -> T) : i0.b {
    /**
     * The cast is unchecked: creator's value is returned whatever modelClass asks for.
     */
    override fun <T : g0> a(modelClass: Class<T>): T = creator() as T
}
