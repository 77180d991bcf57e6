package packages

/** What a preload fetches. */
enum class PreloadKind { PreloadPackageCore, PreloadPackageGamePackage }
