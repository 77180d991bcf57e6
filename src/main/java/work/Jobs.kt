package work

/** Where jobs come from, by id. */
class JobSource(@JvmField val jobs: Map<String, Runnable>)

/** Where jobs are handed to run. */
class JobSink(@JvmField val run: (Runnable) -> Unit)
