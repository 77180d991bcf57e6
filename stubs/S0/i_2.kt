// Stand-in for the camera library's sequential executor: the project's serial executor over its base executor.
package S0

import app.executor.SerialExecutor
import java.util.concurrent.Executor

class i_2(base: Executor) : Executor by SerialExecutor(base)
