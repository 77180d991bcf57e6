package settings

import android.content.Context
import android.content.SharedPreferences

/** The app's settings file number `id`, kept in shared preferences. */
class SettingsStore(context: Context, val id: Int) {
    val prefs: SharedPreferences = context.getSharedPreferences("settings_$id", Context.MODE_PRIVATE)
}
