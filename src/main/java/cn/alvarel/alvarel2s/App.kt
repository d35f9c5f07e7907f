package cn.alvarel.alvarel2s

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco

/** Sets up Fresco before any layout with a SimpleDraweeView is inflated. */
open class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Fresco.initialize(this)
    }
}
