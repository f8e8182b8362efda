package br.com.evmevo.capex

/** Wraps a function as a [Runnable]. */
internal class FunctionRunnable(private val function: () -> Any) : Runnable {

    override fun run() {
        // The return value is discarded because Runnable.run returns nothing.
        function()
    }

}
