// Stand-in for CameraX's video quirk: the encoder's default data space must not be passed to the codec.
package androidx.camera.video.internal.compat.quirk

class MediaCodecDefaultDataSpaceQuirk
