package render

import codec.FrameRenderer

/** The pipeline that draws a bound surface through [renderer]. */
class RenderPipeline(@JvmField val renderer: FrameRenderer)
