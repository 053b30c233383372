package tv.accedo.one.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.hallmarkchannel.awe.R

/**
 * The launcher activity: shows the splash while the app starts.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
