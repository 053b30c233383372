package base

import androidx.appcompat.app.AppCompatActivity

/** The app's activities besides the launcher. */
open class BaseActivity : AppCompatActivity()
