/*
 * Lists the filter's modes. OverlayController stores them by name, so renaming a constant stops a
 * stored value from being read back.
 */
package data

enum class FilterMode {
    Temperature,
    WarmToneLight,
    WarmToneDark,
}
