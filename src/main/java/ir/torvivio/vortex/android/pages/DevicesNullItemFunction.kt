package ir.torvivio.vortex.android.pages

// Default content type for list items: none.
object DevicesNullItemFunction : (Any) -> Nothing? {
    /**
     * Null for every item gives all items the same content type.
     */
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
