package I2

enum class FilterMode {
    Temperature,
    WarmToneLight,
    WarmToneDark,
}
