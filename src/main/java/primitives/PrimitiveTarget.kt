package primitives

/** The primitive type the registry's constructors build (the registry's key for them). */
interface PrimitiveTarget
