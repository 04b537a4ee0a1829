/*
 * A Kotlin no-argument function whose instances differ only in a selector fixed at construction,
 * and invoke returns a boxed Integer.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Shared body of several no-argument lambdas; every selector yields zero.
public final class ConstantFunction extends Lambda implements Function0
{

    public static final ConstantFunction ONE = new ConstantFunction(1);
    public static final ConstantFunction ZERO = new ConstantFunction(0);
    public final int selector;

    @Override
    public final Object invoke()
    {
        if(selector == 1)
            return Integer.valueOf(0);
        if(selector == 0)
            return Integer.valueOf(0);
        else
            throw null;
    }

    public ConstantFunction(int i)
    {
        // Passes arity 0 to the Kotlin Lambda base, matching Function0.
        super(0);
        selector = i;
    }
}
