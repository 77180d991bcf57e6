// Stand-in for ML Kit face detection. Rule: a face is a 4-connected region of bright pixels
// (luma >= 128) whose bounding box is at least minFaceSize of the image's width wide; the image is
// sampled on a grid of at most 128 cells a side. The task lists each face's bounding box.
package com.google.mlkit.vision.face

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.mlkit.vision.common.InputImage

/**
 * performanceMode is stored but findFaces never reads it, so every mode behaves the same here.
 */
class FaceDetectorOptions private constructor(val performanceMode: Int, val minFaceSize: Float) {
    class Builder {
        private var mode = PERFORMANCE_MODE_FAST
        private var minSize = 0.1f
        fun setPerformanceMode(mode: Int) = apply { this.mode = mode }
        fun setMinFaceSize(size: Float) = apply { minSize = size }
        fun build() = FaceDetectorOptions(mode, minSize)
    }

    companion object {
        const val PERFORMANCE_MODE_FAST = 1
    }
}

interface FaceDetector {
    /**
     * Answers bare bounding boxes, where ML Kit's detector answers Face objects that carry the
     * box.
     */
    fun process(image: InputImage): Task<List<Rect>>
}

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions): FaceDetector = object : FaceDetector {
        // The task completes before it is returned, unlike ML Kit, which detects on a background
        // executor.
        override fun process(image: InputImage): Task<List<Rect>> {
            val source = TaskCompletionSource<List<Rect>>()
            try {
                source.setResult(findFaces(image, options.minFaceSize))
            } catch (e: Exception) {
                source.setException(e)
            }
            return source.task
        }
    }

    internal fun findFaces(image: InputImage, minFaceSize: Float): List<Rect> {
        val step = maxOf(1, (maxOf(image.width, image.height) + 127) / 128)
        val cols = (image.width + step - 1) / step
        val rows = (image.height + step - 1) / step
        val bright = BooleanArray(cols * rows) { image.luma(it % cols * step, it / cols * step) >= 128 }
        val seen = BooleanArray(bright.size)
        val faces = ArrayList<Rect>()
        val stack = ArrayDeque<Int>()
        for (start in bright.indices) {
            if (!bright[start] || seen[start]) continue
            var (left, top, right, bottom) = intArrayOf(cols, rows, -1, -1)
            seen[start] = true
            stack.addLast(start)
            while (stack.isNotEmpty()) {
                val i = stack.removeLast()
                val x = i % cols
                val y = i / cols
                left = minOf(left, x); right = maxOf(right, x); top = minOf(top, y); bottom = maxOf(bottom, y)
                for (n in intArrayOf(if (x > 0) i - 1 else -1, if (x < cols - 1) i + 1 else -1, i - cols, i + cols)) {
                    if (n in bright.indices && bright[n] && !seen[n]) { seen[n] = true; stack.addLast(n) }
                }
            }
            val rect = Rect(left * step, top * step, minOf(image.width, (right + 1) * step), minOf(image.height, (bottom + 1) * step))
            if (rect.width() >= minFaceSize * image.width) faces.add(rect)
        }
        return faces
    }
}
