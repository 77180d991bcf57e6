// Stand-in for the game SDK's loader of engine 5 packages: loads them as the engine 1 loader does.
package Y7

import java.io.File

class c_2(dir: File) : W7.b(dir)
