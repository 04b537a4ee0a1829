/*
 * Adapts a Kotlin function into a View.OnClickListener, passing it the clicked view.
 */
package app.main

import android.view.View

class LambdaClickListener(val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) = action(view)
}
