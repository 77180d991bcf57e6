package app.camera

import app.datasource.DataSourceFactory
import com.google.common.base.Supplier

/**
 * Makes media sources for one content type, reading through [dataSourceFactory]; this base
 * class serves plain (progressive) files.
 */
open class MediaSourceFactory(@JvmField val dataSourceFactory: DataSourceFactory?)

/** Holds a media source; null until one is set. */
class SourceHolder(@JvmField var source: Any?)

/**
 * Builds a factory per call: kinds 0 to 2 through [factoryClass]'s data-source constructor, kind 3
 * the progressive factory of [owner]'s data source.
 */
class FactorySupplier private constructor(
    private val factoryClass: Class<out MediaSourceFactory>?,
    private val owner: CaptureConfig?,
    private val dataSourceFactory: DataSourceFactory,
    private val kind: Int,
) : Supplier<MediaSourceFactory> {
    constructor(factoryClass: Class<out MediaSourceFactory>, dataSourceFactory: DataSourceFactory, kind: Int) :
        this(factoryClass, null, dataSourceFactory, kind)

    constructor(owner: CaptureConfig, dataSourceFactory: DataSourceFactory, kind: Int) : this(null, owner, dataSourceFactory, kind)

    override fun get(): MediaSourceFactory =
        if (kind == 3) MediaSourceFactory(dataSourceFactory)
        else factoryClass!!.getConstructor(DataSourceFactory::class.java).newInstance(dataSourceFactory)
}

/** Builds a factory per call through [factoryClass]'s no-argument constructor. */
class ConstructorSupplier(private val factoryClass: Class<out MediaSourceFactory>, private val kind: Int) : Supplier<MediaSourceFactory> {
    override fun get(): MediaSourceFactory = factoryClass.getConstructor().newInstance()
}
