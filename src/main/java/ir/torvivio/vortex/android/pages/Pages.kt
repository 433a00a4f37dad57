/*
 * Lists the app's pages, each with a title, an icon glyph, a route and flags for active, admin or
 * navigation use.
 */
package ir.torvivio.vortex.android.pages

enum class Pages(
    val title: String,
    val icon: String,
    val route: String,
    val forActive: Boolean = false,
    val forAdmin: Boolean = false,
    val forNav: Boolean = true
) {
    DEVICES("لیست دستگاه ها", "\uf03a", "devices",forNav = false),
    SETTINGS("تنظیمات", "\uf085", "settings"),
    /**
     * The positional flags set forActive and forAdmin.
     */
    USERS("کاربران", "\uf0c0", "user",true, true),
    DEVICE("دستگاه", "\uf566", "device",true),
    REPORTS("گزارش", "\uf086", "report",true),
    INFO("درباره", "\uf2bb", "info",true)
}
